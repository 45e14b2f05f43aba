/*
 * Checks the main camera screen: which peak labels appear around a GPS fix, where they sit for a
 * given heading, and how the elevation range, calibration bar, GPS state, dialogs and menu change
 * the screen. Each test builds a PhoneHost first, then a PeakActivity, and then feeds it fixes and
 * headings, which PhoneHost delivers by running the main looper. The labels helper reads positions
 * back from the layout margins of each label's point view, so the asserts work in screen pixels.
 * The fix is Tatranská Lomnica at 900 m, in reach of the High Tatras peaks that are named.
 */
package eu.calrirex.ourhills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.calrirex.ourhills.activity.AppSettings;
import eu.calrirex.ourhills.activity.CompassActivity;
import eu.calrirex.ourhills.activity.Donate;
import eu.calrirex.ourhills.activity.MapScreenActivity;
import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.gui.StrokedTextView;
import eu.calrirex.ourhills.object.Peak;
import eu.calrirex.ourhills.utils.PeaksListUtils;
import eu.calrirex.ourhills.utils.PreferencesUtil;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PeakActivityTest {
	// Tatranská Lomnica, below the east of the High Tatras
	private static final double LAT = 49.165;
	private static final double LON = 20.28;

	private PhoneHost phone;

	@Before
	public void setUp() {
		phone = new PhoneHost();
	}

	/**
	 * Closes the welcome dialog, since while any dialog is open every label is kept out of view.
	 */
	private PeakActivity start() {
		PeakActivity activity = Robolectric.buildActivity(PeakActivity.class).setup().get();
		activity.findViewById(R.id.start_dialog_ok).performClick();
		return activity;
	}

	/** Each label's name with the x of its point; x is null while the peak is out of view. */
	private static Map<String, Integer> labels(PeakActivity activity) {
		// A LinkedHashMap keeps the labels in child order; two labels with the same name would
		// leave only the later one.
		Map<String, Integer> labels = new LinkedHashMap<String, Integer>();
		ViewGroup peaks = (ViewGroup) activity.findViewById(R.id.peak_activity_peaks);
		for (int i = 0; i < peaks.getChildCount(); i++) {
			if (peaks.getChildAt(i) instanceof StrokedTextView) {
				// Each label is followed by two sibling views, and the second one, at i + 2, is
				// the point whose margins give the position.
				RelativeLayout.LayoutParams point = (RelativeLayout.LayoutParams) peaks.getChildAt(i + 2).getLayoutParams();
				// A left margin over 4000 is how an out-of-view label is parked; otherwise the
				// point's centre is its left margin plus half its width.
				labels.put(((TextView) peaks.getChildAt(i)).getText().toString(), point.leftMargin > 4000 ? null : point.leftMargin + point.width / 2);
			}
		}
		return labels;
	}

	@Test
	public void labelsThePeaksAroundTheFixAndFollowTheHeading() {
		PeakActivity activity = start();
		assertEquals(activity.getString(R.string.peakActivity_searchGPS), ((TextView) activity.findViewById(R.id.peak_activity_status)).getText().toString());

		phone.fix(LAT, LON, 900);
		// Facing the bearing from the fix to this point should put Lomnický štít at the screen's
		// centre.
		int bearing = Math.round(PhoneHost.location(LAT, LON).bearingTo(PhoneHost.location(49.1954, 20.2135)));
		phone.face(bearing);
		Map<String, Integer> facing = labels(activity);
		assertTrue(facing.containsKey("Lomnický štít"));
		assertFalse(facing.containsKey("Zobor"));
		int width = activity.getWindow().getDecorView().getWidth();
		// The label's centre may be off by up to a fortieth of the window width, for example 27
		// pixels on a 1080-pixel-wide window.
		assertEquals(width / 2, facing.get("Lomnický štít"), width / 40);

		phone.face(bearing - 10);
		// Turning 10 degrees to the left must move the label right by more than a tenth of the
		// width.
		assertTrue(labels(activity).get("Lomnický štít") > facing.get("Lomnický štít") + width / 10);
		phone.face(bearing + 180);
		// Facing away, the label stays in the map with a null position rather than being removed.
		assertNull(labels(activity).get("Lomnický štít"));
	}

	@Test
	public void hiddenPeaksAreDropped() {
		PeakActivity activity = start();
		phone.fix(LAT, LON, 900);
		// Every peak within 20 km at any elevation up to 9000 m, with the default 20 km setting;
		// the screen must show fewer than this, because hidden ones are dropped.
		int found = PeaksListUtils.findPeaksByDinstanceAndElevation(new LatLng(LAT, LON), 0, 20000, 0, 9000, 20).size();
		assertTrue(labels(activity).size() > 3);
		assertTrue(labels(activity).size() < found);
	}

	@Test
	public void gpsOffShowsTheStatusAndOffersTheLocationSettings() {
		phone.setGps(false);
		PeakActivity activity = Robolectric.buildActivity(PeakActivity.class).setup().get();
		assertEquals(activity.getString(R.string.peakActivity_noGPS), ((TextView) activity.findViewById(R.id.peak_activity_status)).getText().toString());
		// With GPS off the GPS dialog takes the place of the welcome dialog.
		assertTrue(activity.findViewById(R.id.gps_dialog).isShown());
		assertFalse(activity.findViewById(R.id.start_dialog).isShown());

		activity.findViewById(R.id.gps_dialog_settings).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.findViewById(R.id.gps_dialog).isShown());

		// Enabling the provider while the activity is open switches the status back to searching,
		// without any fix.
		phone.setGps(true);
		assertEquals(activity.getString(R.string.peakActivity_searchGPS), ((TextView) activity.findViewById(R.id.peak_activity_status)).getText().toString());
	}

	@Test
	public void calibrationIsKeptOnlyWithTheSetting() {
		PeakActivity activity = start();
		((SeekBar) activity.findViewById(R.id.peak_activity_calibration)).setProgress(200);
		// The calibration is (progress − 150) / 10 degrees: 200 gives 5, the default 150 gives 0,
		// and 20 gives −13.
		assertEquals(5f, activity.getCalibrationValue(), 0.001f);
		activity = start();
		assertEquals(0f, activity.getCalibrationValue(), 0.001f);
		// Without the keep setting a new activity starts back at progress 150, ignoring the 200
		// set before.
		assertEquals(150, ((SeekBar) activity.findViewById(R.id.peak_activity_calibration)).getProgress());

		// The setting is saved before the bar moves, so progress 20 is kept and restored by the
		// next start.
		PreferencesUtil.SaveKeepCalibration(activity, true);
		((SeekBar) activity.findViewById(R.id.peak_activity_calibration)).setProgress(20);
		activity = start();
		assertEquals(-13f, activity.getCalibrationValue(), 0.001f);
		assertEquals(20, ((SeekBar) activity.findViewById(R.id.peak_activity_calibration)).getProgress());
	}

	@Test
	public void aNewElevationRangeDropsThePeaksOutsideIt() {
		PeakActivity activity = start();
		phone.fix(LAT, LON, 900);
		assertTrue(labels(activity).containsKey("Lomnický štít"));
		// The first child of the elevation view is the bar whose thumbs are dragged.
		View bar = ((ViewGroup) activity.findViewById(R.id.peak_activity_elevation)).getChildAt(0);

		// the upper thumb dragged from 9000 m down to 2600 m
		float right = bar.getWidth() - bar.getHeight() / 2f;
		// The test takes the track to run from half the bar's height to its width minus half its
		// height, spanning 0 to 9000 m; with width 1000 and height 100 the target is 50 + 900 ·
		// 2600 / 9000 = 310.
		float to = bar.getHeight() / 2f + (bar.getWidth() - bar.getHeight()) * 2600f / 9000f;
		PhoneHost.touch(bar, MotionEvent.ACTION_DOWN, right);
		PhoneHost.touch(bar, MotionEvent.ACTION_MOVE, to);
		assertEquals("2600 m", ((TextView) activity.findViewById(R.id.max_elevation_value)).getText().toString());
		assertTrue(labels(activity).containsKey("Lomnický štít"));
		// During the drag only the text follows the thumb; the saved maximum and the labels stay
		// as they were until the finger lifts.
		assertEquals(9000, PreferencesUtil.LoadMaxElevation(activity));

		PhoneHost.touch(bar, MotionEvent.ACTION_UP, to);
		// On release the new maximum is saved and the labels are filtered again, so peaks above
		// 2600 m disappear and lower ones such as Slavkovský štít stay.
		assertEquals(2600, PreferencesUtil.LoadMaxElevation(activity));
		assertFalse(labels(activity).containsKey("Lomnický štít"));
		assertTrue(labels(activity).containsKey("Slavkovský štít"));
		for (String name : labels(activity).keySet()) {
			assertFalse(name, name.equals("Gerlachovský štít") || name.equals("Ľadový štít") || name.equals("Pyšný štít"));
		}
	}



	@Test
	public void tappingALabelOpensTheMapOnThatPeakWithTheFix() {
		PeakActivity activity = start();
		phone.fix(LAT, LON, 900);
		ViewGroup peaks = (ViewGroup) activity.findViewById(R.id.peak_activity_peaks);
		// The first child of the peaks group is taken to be a label.
		TextView label = (TextView) peaks.getChildAt(0);
		label.performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapScreenActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(label.getText().toString(), ((Peak) intent.getSerializableExtra(MapScreenActivity.INTENT_KEY_SELECTED_PEAK)).getName());
		assertEquals(LAT, (Double) intent.getSerializableExtra(MapScreenActivity.INTENT_KEY_CURRENT_LOCATION_LAT), 1e-9);
		assertEquals(LON, (Double) intent.getSerializableExtra(MapScreenActivity.INTENT_KEY_CURRENT_LOCATION_LON), 1e-9);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theMenuOpensEachScreen() {
		int[] buttons = { R.id.menu_map, R.id.menu_compass, R.id.menu_settings, R.id.menu_donate };
		Class<?>[] screens = { MapScreenActivity.class, CompassActivity.class, AppSettings.class, Donate.class };
		for (int i = 0; i < buttons.length; i++) {
			PeakActivity activity = start();
			activity.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// These screens open from the menu before any fix, so no location extras go with them.
			assertFalse(intent.hasExtra(MapScreenActivity.INTENT_KEY_CURRENT_LOCATION_LAT));
		}
		PeakActivity activity = start();
		activity.findViewById(R.id.menu_about).performClick();
		assertTrue(activity.findViewById(R.id.about_dialog).isShown());
	}

	@Test
	public void backAsksToExitAndTheDialogHoldsTheLabels() {
		// This test does not use start(), because it needs the welcome dialog still open when the
		// fix and heading arrive.
		ActivityController<PeakActivity> controller = Robolectric.buildActivity(PeakActivity.class).setup();
		PeakActivity activity = controller.get();
		assertTrue(activity.findViewById(R.id.start_dialog).isShown());
		phone.fix(LAT, LON, 900);
		phone.face(300);
		// while a dialog is open the labels stay out of view
		assertFalse(labels(activity).isEmpty());
		for (Integer x : labels(activity).values()) {
			assertNull(x);
		}

		activity.findViewById(R.id.start_dialog_ok).performClick();
		// The first back press only opens the exit dialog; "no" closes it and keeps the activity
		// alive.
		activity.onBackPressed();
		assertTrue(activity.findViewById(R.id.exit_application).isShown());
		activity.findViewById(R.id.exit_application_no).performClick();
		assertFalse(activity.findViewById(R.id.exit_application).isShown());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		activity.findViewById(R.id.exit_application_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBannerShowsOnceLoaded() {
		PeakActivity activity = start();
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.peak_activity_root);
		// The banner is taken to be the root's last child, and its text is checked to be "Ad".
		View banner = root.getChildAt(root.getChildCount() - 1);
		assertEquals("Ad", ((TextView) banner).getText().toString());
		assertTrue(banner.isShown());
		assertTrue(activity.getCurrentAdHeight() > 0);
	}
}
