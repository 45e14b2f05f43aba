/*
 * Drives the compass, settings and donate screens under Robolectric through a fresh PhoneHost per
 * test, then checks what each screen shows, what it saves through PreferencesUtil and which screen
 * it opens next. Each test builds its activity only after PhoneHost has set the sensors, display
 * rotation and store, because the activity reads them as it starts. The donate tests switch the
 * bound billing service between none and the unpaid one, and use a hand-made activity result for a
 * completed buy. The last test polls the main looper until the interstitial ad logs.
 */
package eu.calrirex.ourhills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Surface;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import eu.calrirex.ourhills.activity.AppSettings;
import eu.calrirex.ourhills.activity.CompassActivity;
import eu.calrirex.ourhills.activity.Donate;
import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.utils.PreferencesUtil;
import eu.calrirex.ourhills.utils.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private PhoneHost phone;

	@Before
	public void setUp() {
		phone = new PhoneHost();
	}

	/**
	 * Leaving a screen means both that the next started intent names the expected class and that
	 * this activity is finishing; a screen that opens the next one but stays alive fails here.
	 */
	private static void assertOpens(Activity activity, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theCompassFollowsTheSensors() {
		CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		phone.face(100);
		assertEquals("100", ((TextView) activity.findViewById(R.id.compas_activity_value)).getText().toString());
		// The outer rose turns against the heading, so a heading of 100 gives a rotation of -100,
		// checked to within half a degree.
		assertEquals(-100f, activity.findViewById(R.id.compas_activity_outside).getRotation(), 0.5f);
		phone.face(10);
		assertEquals("10", ((TextView) activity.findViewById(R.id.compas_activity_value)).getText().toString());

		// reverse landscape gives no heading: the rose stays as it was, with no crash
		phone.setRotation(Surface.ROTATION_270);
		// The rotation is set before a new activity is built, so this activity starts under
		// ROTATION_270 rather than the default ROTATION_90.
		activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		phone.face(100);
		assertEquals("", ((TextView) activity.findViewById(R.id.compas_activity_value)).getText().toString());

		activity.onBackPressed();
		assertOpens(activity, PeakActivity.class);
	}

	@Test
	public void theSettingsAreSaved() {
		AppSettings activity = Robolectric.buildActivity(AppSettings.class).setup().get();
		EditText maxDistance = (EditText) activity.findViewById(R.id.appSettings_max_distance_edittext);
		// The field starts at 20, the maximum distance the activity reads from the preferences.
		assertEquals("20", maxDistance.getText().toString());
		maxDistance.setText("35");
		assertEquals(35, ((SeekBar) activity.findViewById(R.id.appSettings_max_distance_seekbar)).getProgress());
		assertEquals(35, PreferencesUtil.LoadMaxDistanceMaxValue(activity));
		// 70 is over the limit, so both the field and the saved value become 50; the earlier 35
		// was taken as typed and also moved the seek bar.
		maxDistance.setText("70");
		assertEquals("50", maxDistance.getText().toString());
		assertEquals(50, PreferencesUtil.LoadMaxDistanceMaxValue(activity));

		((ToggleButton) activity.findViewById(R.id.appsettings_search_gps_in_bg)).toggle();
		((ToggleButton) activity.findViewById(R.id.appsettings_keep_calibration)).toggle();
		((ToggleButton) activity.findViewById(R.id.appsettings_show_start_dialog)).toggle();
		// Each toggle flips its default once, so these three asserts show the defaults are true,
		// false and true.
		assertFalse(PreferencesUtil.LoadSearchGpsInBackground(activity));
		assertTrue(PreferencesUtil.LoadKeepCalibration(activity));
		assertFalse(PreferencesUtil.LoadShowStartDialog(activity));

		activity.findViewById(R.id.appsettings_lang_de).performClick();
		// Picking a language restarts the screen; the returned intent is fed back into a new build
		// so the German header comes from that restart.
		Intent reopen = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppSettings.class.getName(), reopen.getComponent().getClassName());
		activity = Robolectric.buildActivity(AppSettings.class, reopen).setup().get();
		assertEquals("Einstellungen", ((TextView) activity.findViewById(R.id.appsettings_header)).getText().toString());
		activity.findViewById(R.id.appsettings_lang_sk).performClick();
		// This build gets no intent, so the Slovak header and the switched-off start dialog can
		// only come from saved preferences.
		activity = Robolectric.buildActivity(AppSettings.class).setup().get();
		assertEquals("Nastavenia", ((TextView) activity.findViewById(R.id.appsettings_header)).getText().toString());
		assertFalse(((ToggleButton) activity.findViewById(R.id.appsettings_show_start_dialog)).isChecked());

		activity.findViewById(R.id.appsettings_header).performClick();
		assertOpens(activity, PeakActivity.class);
	}

	@Test
	public void aBuyWithoutTheBillingServiceShowsTheError() {
		// With no binder registered, binding to the store yields no service, and a buy must end in
		// the problem dialog.
		phone.setStore(null);
		Donate activity = Robolectric.buildActivity(Donate.class).setup().get();
		assertFalse(activity.findViewById(R.id.donate_buttons_layout).isShown());
		activity.findViewById(R.id.donate_show_donate_btn).performClick();
		assertTrue(activity.findViewById(R.id.donate_google_play_5).isShown());

		activity.findViewById(R.id.donate_google_play_5).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.donate_alert_title), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(activity.getString(R.string.donate_alert_problem)));
		// The problem text ends in a space, so the dialog message is that text with more appended.
		assertTrue(activity.getString(R.string.donate_alert_problem).endsWith(" "));

		activity.findViewById(R.id.donate_back_btn).performClick();
		assertOpens(activity, PeakActivity.class);
	}

	@Test
	public void theUnpaidStoreSellsNothingAndAPaidResultThanks() {
		// PhoneHost registers the unpaid billing service by default, so this buy starts nothing
		// and shows no dialog.
		Donate activity = Robolectric.buildActivity(Donate.class).setup().get();
		activity.findViewById(R.id.donate_show_donate_btn).performClick();
		activity.findViewById(R.id.donate_google_play_10).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(Security.isDonateVersion(activity, false));

		// the store's answer to a buy, as only a test can give it here
		Intent request = new Intent();
		// Robolectric's receiveResult finds the request code through this same Intent object, so
		// the request must first be started here.
		activity.startActivityForResult(request, 1001);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		assertEquals(activity.getString(R.string.donate_alert_thanks), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Security.isDonateVersion(activity, false));
	}

	@Test
	public void theBigAdShowsOnTheTimer() throws InterruptedException {
		// The timer is saved at 299 before the compass screen starts and reads it.
		PreferencesUtil.SaveBigAdTimer(phone.app, 299);
		Robolectric.buildActivity(CompassActivity.class).setup();
		long until = System.currentTimeMillis() + 5000;
		// The ad posts its log from queued work, so the loop sleeps and runs the main looper in
		// 100 ms steps, giving up after five seconds.
		while (ShadowLog.getLogsForTag("InterstitialAd").isEmpty() && System.currentTimeMillis() < until) {
			Thread.sleep(100);
			PhoneHost.idle();
		}
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		// Exactly one ad log and a timer back at 0 show that the ad fired once and the counter was
		// reset.
		assertEquals(0, PreferencesUtil.LoadBigAdTimer(phone.app));
	}
}
