/*
 * Robolectric tests that reach the map screen the way a user would. PeakActivity is built and its
 * welcome dialog closed. The map is then opened either by tapping a peak label once a GPS position
 * is set or from the menu, and the captured intent starts MapScreenActivity. What the map shows is
 * read back from log entries under the GoogleMap tag and from the map's camera position, while
 * PhoneHost supplies positions, headings and touches. The tests cover the map type, centring and
 * rotation, search by name, and search by area around the position or around a tapped point.
 */
package eu.calrirex.ourhills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import eu.calrirex.ourhills.activity.MapScreenActivity;
import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.database.dao.PeakDAO;
import eu.calrirex.ourhills.object.Peak;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapScreenActivityTest {
	/**
	 * The position that openMap(true) sets, and the expected centre of the area circle.
	 */
	private static final double LAT = 49.165;
	private static final double LON = 20.28;

	private PhoneHost phone;

	@Before
	public void setUp() {
		phone = new PhoneHost();
	}

	/** The map as the peak view opens it: by tapping a label after a fix, or from the menu. */
	private MapScreenActivity openMap(boolean withFix) {
		PeakActivity peakActivity = Robolectric.buildActivity(PeakActivity.class).setup().get();
		// Closes the welcome dialog, which shows while its preference is set.
		peakActivity.findViewById(R.id.start_dialog_ok).performClick();
		if (withFix) {
			// After this position the peaks layout holds labels, and tapping the first one opens
			// the map with that peak.
			phone.fix(LAT, LON, 900);
			((ViewGroup) peakActivity.findViewById(R.id.peak_activity_peaks)).getChildAt(0).performClick();
		} else {
			peakActivity.findViewById(R.id.menu_map).performClick();
		}
		// Both ways end in openActivity, so the map intent is the next started activity.
		Intent intent = shadowOf(peakActivity).getNextStartedActivity();
		// Logs from the peak screen are dropped so that shown() sees only the map's.
		ShadowLog.clear();
		return Robolectric.buildActivity(MapScreenActivity.class, intent).setup().get();
	}

	private static GoogleMap map(MapScreenActivity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** What the map shows now: the markers and circles logged since it was last cleared. */
	private static List<String> shown() {
		List<String> shown = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
			// Entries are replayed in order: a marker, then a clear, then a circle leaves only the
			// circle.
			if (item.msg.equals("clear")) {
				shown.clear();
			} else if (item.msg.startsWith("marker ") || item.msg.startsWith("circle ")) {
				shown.add(item.msg);
			}
		}
		return shown;
	}

	private static List<String> rows(MapScreenActivity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row reads name|elevation, with the elevation text carrying its unit, as in
			// Kriváň|2494 followed by unit_mnm.
			rows.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("peaklist_peakname") + "|" + ((Map<?, ?>) list.getAdapter().getItem(i)).get("peaklist_peakelevation"));
		}
		return rows;
	}

	@Test
	public void openedFromALabelShowsThePositionAndThePeak() {
		MapScreenActivity activity = openMap(true);
		List<String> shown = shown();
		// One marker for the current position, listed first, and one with the peak icon.
		assertEquals(2, shown.size());
		assertTrue(shown.get(0), shown.get(0).startsWith("marker " + activity.getString(R.string.map_screen_activity_current_position)));
		assertTrue(shown.get(1), shown.get(1).contains("icon " + R.drawable.peak_marker));
		CameraPosition camera = map(activity).getCameraPosition();
		assertEquals(LAT, camera.target.latitude, 1e-9);
		// The map opens at zoom 10 on the position; centring later zooms to 12.
		assertEquals(10f, camera.zoom, 0f);

		((RadioButton) activity.findViewById(R.id.radio_satellite)).performClick();
		assertEquals("map type " + GoogleMap.MAP_TYPE_SATELLITE, ShadowLog.getLogsForTag("GoogleMap").get(ShadowLog.getLogsForTag("GoogleMap").size() - 1).msg);

		activity.findViewById(R.id.map_screen_centermap).performClick();
		assertEquals(12f, map(activity).getCameraPosition().zoom, 0f);

		((ToggleButton) activity.findViewById(R.id.map_screen_rotate_map)).setChecked(true);
		// With rotation on, a heading of 200 degrees turns the map to within 1 degree of it;
		// turning rotation off sets the bearing back to 0.
		phone.face(200);
		assertEquals(200f, map(activity).getCameraPosition().bearing, 1f);
		((ToggleButton) activity.findViewById(R.id.map_screen_rotate_map)).setChecked(false);
		assertEquals(0f, map(activity).getCameraPosition().bearing, 0f);

		activity.findViewById(R.id.menu_back).performClick();
		// Back starts PeakActivity again.
		assertEquals(PeakActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAFixCentringSaysSo() {
		MapScreenActivity activity = openMap(false);
		// Without a position nothing is drawn, and centring only shows the no-location toast.
		assertTrue(shown().isEmpty());
		activity.findViewById(R.id.map_screen_centermap).performClick();
		assertEquals(activity.getString(R.string.map_screen_activity_alert_no_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchByName() {
		MapScreenActivity activity = openMap(false);
		((ToggleButton) activity.findViewById(R.id.map_screen_search)).setChecked(true);
		assertTrue(activity.findViewById(R.id.map_screen_searchblock).isShown());
		EditText name = (EditText) activity.findViewById(R.id.peak_search_peakname);
		ListView suggestions = (ListView) activity.findViewById(R.id.peak_search_list);

		name.setText("Ve");
		// Two letters give no suggestions; the third letter shows four matching names.
		assertFalse(suggestions.isShown());
		name.setText("Veľ");
		assertTrue(suggestions.isShown());
		List<String> rows = rows(activity, R.id.peak_search_list);
		assertEquals(4, rows.size());
		for (String row : rows) {
			assertTrue(row, row.startsWith("Veľký "));
		}
		// Picking row 1 copies its name into the field, hides the list and adds a marker with that
		// name as the last map item.
		suggestions.performItemClick(null, 1, 1);
		assertEquals(rows.get(1).split("\\|")[0], name.getText().toString());
		assertFalse(suggestions.isShown());
		assertTrue(shown().get(shown().size() - 1).startsWith("marker " + name.getText()));

		name.setText("Kriváň");
		// DONE with a known name centres the camera on that peak.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(49.1623, map(activity).getCameraPosition().target.latitude, 1e-6);
		int logged = ShadowLog.getLogsForTag("GoogleMap").size();
		// An unknown name neither moves the camera nor adds a map log entry.
		name.setText("Nowhere");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(49.1623, map(activity).getCameraPosition().target.latitude, 1e-6);
		assertEquals(logged, ShadowLog.getLogsForTag("GoogleMap").size());

		// The delete button empties the name field.
		activity.findViewById(R.id.peak_search_delete).performClick();
		assertEquals("", name.getText().toString());
	}

	@Test
	public void searchByAreaAroundTheFix() {
		MapScreenActivity activity = openMap(true);
		((ToggleButton) activity.findViewById(R.id.map_screen_search_distance)).setChecked(true);
		assertTrue(activity.findViewById(R.id.map_screen_searchblock_distance).isShown());
		PhoneHost.idle();
		TextView count = (TextView) activity.findViewById(R.id.map_screen_search_result_count);
		// More than 10 peaks lie inside the starting circle of 20000 m around the position.
		int all = Integer.parseInt(count.getText().toString());
		assertTrue(all > 10);
		assertTrue(shown().contains("circle 20000.0 m around lat/lng: (" + LAT + "," + LON + ") stroke 1.0 #ffe53935"));

		// the upper distance thumb dragged from 20 km to 6 km: only the peaks within 6 km stay
		View bar = ((ViewGroup) activity.findViewById(R.id.map_screen_activity_areasearchgroup_distanceseeker)).getChildAt(0);
		// Thumb centres are inset by half the bar's height and travel over the width minus the
		// height, so 6 of 20 km is 0.3 of that span: width 600 and height 48 give 24 + 552 * 0.3 =
		// 189.6.
		float to = bar.getHeight() / 2f + (bar.getWidth() - bar.getHeight()) * 6f / 20f;
		// Touching down at the right end picks the upper thumb, the nearer one.
		PhoneHost.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
		PhoneHost.touch(bar, MotionEvent.ACTION_UP, to);
		assertEquals("6 " + activity.getString(R.string.unit_km), ((TextView) activity.findViewById(R.id.map_screen_activity_areasearchgroup_maxdistance)).getText().toString());
		List<String> rows = rows(activity, R.id.map_screen_activity_areasearchgroup_list);
		// The list and the count agree, they hold fewer peaks than before, and each row lies
		// within 6000 m by Location.distanceTo.
		assertEquals(rows.size(), Integer.parseInt(count.getText().toString()));
		assertTrue(rows.size() > 1 && rows.size() < all);
		Location here = PhoneHost.location(LAT, LON);
		for (String row : rows) {
			Peak peak = new PeakDAO().findPeakByName(row.split("\\|")[0]);
			assertTrue(row, here.distanceTo(PhoneHost.location(peak.getLat(), peak.getLon())) <= 6000);
		}
		List<String> byName = new ArrayList<String>(rows);
		java.util.Collections.sort(byName, String.CASE_INSENSITIVE_ORDER);
		// Rows come sorted by name, ignoring case.
		assertEquals(byName, rows);

		activity.findViewById(R.id.map_screen_activity_areasearchgroup_buttons_table).performClick();
		assertTrue(activity.findViewById(R.id.map_screen_searchblock_distance_table).isShown());
		// The table view sorts by elevation ascending first; unchecking the toggle sorts
		// descending, with 2634 m on top.
		activity.findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation_off).performClick();
		assertTrue(elevations(activity).get(0) <= elevations(activity).get(1));
		((ToggleButton) activity.findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation)).setChecked(false);
		assertTrue(elevations(activity).get(0) >= elevations(activity).get(1));
		assertEquals(2634, (int) elevations(activity).get(0));

		// Clearing empties the list, unchecks area search and leaves one item on the map.
		activity.findViewById(R.id.map_screen_activity_areasearchgroup_buttons_clear).performClick();
		assertTrue(rows(activity, R.id.map_screen_activity_areasearchgroup_list).isEmpty());
		assertFalse(((ToggleButton) activity.findViewById(R.id.map_screen_search_distance)).isChecked());
		assertEquals(1, shown().size());
	}

	@Test
	public void searchByAreaWithoutAFixTakesTheTappedPoint() {
		MapScreenActivity activity = openMap(false);
		// the user finds Kriváň by name, so the map shows it
		EditText name = (EditText) activity.findViewById(R.id.peak_search_peakname);
		name.setText("Kriváň");
		// Finding Kriváň by name centres the map on it, so the tapped point lies near it.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);

		((ToggleButton) activity.findViewById(R.id.map_screen_search_distance)).setChecked(true);
		// Without a position the custom position is preselected, with a warning shown and no
		// count.
		assertTrue(((RadioButton) activity.findViewById(R.id.map_screen_position_custom)).isChecked());
		assertTrue(activity.findViewById(R.id.map_screen_position_custom_warning).isShown());
		assertEquals("", ((TextView) activity.findViewById(R.id.map_screen_search_result_count)).getText().toString());

		// a tap 100 px right of the centre, at zoom 12: 100 / (256 * 2^12) of 360 degrees east
		View view = activity.getFragmentManager().findFragmentById(R.id.map).getView();
		float x = view.getWidth() / 2f + 100;
		float y = view.getHeight() / 2f;
		PhoneHost.touch(view, MotionEvent.ACTION_DOWN, x, y);
		PhoneHost.touch(view, MotionEvent.ACTION_UP, x, y);
		// At zoom 12 the world is 256 * 4096 = 1048576 px wide, so 100 px is 36000 / 1048576 ≈
		// 0.0343 degrees east of the centre longitude 19.9996, which gives about 20.034.
		double lon = 19.9996 + 100 * 360 / (256 * Math.pow(2, 12));
		assertFalse(activity.findViewById(R.id.map_screen_position_custom_warning).isShown());
		assertEquals(activity.getString(R.string.map_screen_activity_search_area_position_custom_msg) + " 49.162 | " + String.format("%.3f", lon),
				((TextView) activity.findViewById(R.id.map_screen_position_custom_label)).getText().toString());
		assertTrue(shown().get(shown().size() - 1).startsWith("circle 20000.0 m around lat/lng: (49.162"));
		// The 20 km circle around the tapped point includes Kriváň but not Chopok.
		assertTrue(rows(activity, R.id.map_screen_activity_areasearchgroup_list).contains("Kriváň|2494 " + activity.getString(R.string.unit_mnm)));
		assertFalse(rows(activity, R.id.map_screen_activity_areasearchgroup_list).contains("Chopok|2024 " + activity.getString(R.string.unit_mnm)));

		// a later tap moves nothing
		PhoneHost.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		PhoneHost.touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(((TextView) activity.findViewById(R.id.map_screen_position_custom_label)).getText().toString().endsWith(String.format("%.3f", lon)));
	}

	private static List<Integer> elevations(MapScreenActivity activity) {
		List<Integer> elevations = new ArrayList<Integer>();
		for (String row : rows(activity, R.id.map_screen_activity_areasearchgroup_list)) {
			// Takes the number before the first space of the elevation column, such as 2494 from
			// 2494 followed by its unit.
			elevations.add(Integer.parseInt(row.split("\\|")[1].split(" ")[0]));
		}
		return elevations;
	}



}
