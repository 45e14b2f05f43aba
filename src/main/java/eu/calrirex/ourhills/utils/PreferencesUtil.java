/*
 * Persists the app's user settings in one private SharedPreferences file named by PREFS_NAME,
 * through a static Save/Load pair per key. Every save opens a fresh editor, writes one value and
 * commits it, and commit() writes synchronously, so the value is stored when the call returns.
 * Every load reads the same file and falls back to a hard-coded default when the key was never
 * written or Clear has wiped the file. Any Context works, since all methods resolve the same file
 * by name.
 */
package eu.calrirex.ourhills.utils;

import android.content.Context;
import android.content.SharedPreferences;

import eu.calrirex.ourhills.constants.Constants;

public class PreferencesUtil {
	/**
	 * Changing this name makes every stored setting read back as its default, because the old file
	 * is no longer opened.
	 */
	public static final String PREFS_NAME = "ourHillsPrefs";
	/**
	 * Each key string is the stored identity of its setting, so renaming one orphans the saved
	 * value. Some keys carry a "settings." prefix and some don't, so they must stay exactly as
	 * written.
	 */
	public static final String SHOW_START_DIALOG = "settings.show_start_dialog";
	public static final String MIN_DISTANCE = "min_distance";
	public static final String MAX_DISTANCE = "max_distance";
	public static final String MIN_ELEVATION = "min_elevation";
	public static final String MAX_ELEVATION = "max_elevation";
	public static final String SETTINGS_SELECTED_LANGUAGE = "settings_selected_language";
	public static final String SHOW_DISTANCE = "show_distance";
	public static final String SHOW_ELEVATION = "show_elevation";
	public static final String DONATE_VERSION_KEY = "donate_version_key";
	public static final String BIG_AD_TIMER = "big_ad_timer";
	public static final String CALIBRATION_VALUE = "calibration_value";
	public static final String MAX_DISTANCE_MAX = "settings.max_distance_max";
	public static final String SEARCH_GPS_IN_BG = "settings.search_gps_in_background";
	public static final String KEEP_CALIBRATION_VALUE = "settings.keep_calibration";

	/**
	 * Looked up by name on every call rather than held in a field, so no Context is kept between
	 * calls.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Removes every key, after which each Load method returns its default, e.g. LoadMaxDistance
	 * gives 7 and LoadShowStartDialog gives true.
	 */
	public static void Clear(Context context) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.clear();
		editor.commit();
	}

	public static void SaveShowStartDialog(Context context, boolean show) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(SHOW_START_DIALOG, show);
		editor.commit();
	}

	public static boolean LoadShowStartDialog(Context context) {
		// Defaults to true, so the dialog counts as enabled until SaveShowStartDialog(context,
		// false) has been stored.
		return getSharedPreferences(context).getBoolean(SHOW_START_DIALOG,
				true);
	}

	public static void SaveMinDistance(Context context, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(MIN_DISTANCE, value);
		editor.commit();
	}

	public static int LoadMinDistance(Context context) {
		// Default 1 when unset; with LoadMaxDistance defaulting to 7, a fresh install reads the
		// range 1 to 7.
		return getSharedPreferences(context).getInt(MIN_DISTANCE, 1);
	}

	public static void SaveMaxDistance(Context context, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(MAX_DISTANCE, value);
		editor.commit();
	}

	public static int LoadMaxDistance(Context context) {
		return getSharedPreferences(context).getInt(MAX_DISTANCE, 7);
	}

	public static void SaveMinElevation(Context context, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(MIN_ELEVATION, value);
		editor.commit();
	}

	public static int LoadMinElevation(Context context) {
		return getSharedPreferences(context).getInt(MIN_ELEVATION, 0);
	}

	public static void SaveMaxElevation(Context context, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(MAX_ELEVATION, value);
		editor.commit();
	}

	public static int LoadMaxElevation(Context context) {
		// With LoadMinElevation's default of 0, an unset elevation range reads as 0 to 9000.
		return getSharedPreferences(context).getInt(MAX_ELEVATION, 9000);
	}

	public static void SaveSelectedLanguage(Context context, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(SETTINGS_SELECTED_LANGUAGE, value);
		editor.commit();
	}

	public static int LoadSelectedLanguage(Context context) {
		return getSharedPreferences(context).getInt(SETTINGS_SELECTED_LANGUAGE,
				Constants.LANGUAGE_NOLANGUAGE);
	}

	public static void SaveShowDistance(Context context, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(SHOW_DISTANCE, value);
		editor.commit();
	}

	public static boolean LoadShowDistance(Context context) {
		return getSharedPreferences(context).getBoolean(SHOW_DISTANCE, false);
	}

	public static void SaveShowElevation(Context context, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(SHOW_ELEVATION, value);
		editor.commit();
	}

	public static boolean LoadShowElevation(Context context) {
		return getSharedPreferences(context).getBoolean(SHOW_ELEVATION, true);
	}

	public static void SaveDonateVersionKey(Context context, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putString(DONATE_VERSION_KEY, value);
		editor.commit();
	}

	public static String LoadDonateVersionKey(Context context) {
		// Returns null when no key was ever saved; Security.isDonateVersion relies on that null to
		// return false without deriving a key.
		return getSharedPreferences(context).getString(DONATE_VERSION_KEY, null);
	}

	public static void SaveBigAdTimer(Context context, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(BIG_AD_TIMER, value);
		editor.commit();
	}

	public static int LoadBigAdTimer(Context context) {
		// Reads 0 on a fresh install or after Clear.
		return getSharedPreferences(context).getInt(BIG_AD_TIMER, 0);
	}

	public static void SaveCalibrationValue(Context context, float value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putFloat(CALIBRATION_VALUE, value);
		editor.commit();
	}

	public static float LoadCalibrationValue(Context context) {
		// Reads 0 when no calibration was saved; the KEEP_CALIBRATION_VALUE flag is stored under
		// its own key and does not change this read.
		return getSharedPreferences(context).getFloat(CALIBRATION_VALUE, 0);
	}

	public static void SaveMaxDistanceMaxValue(Context context, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(MAX_DISTANCE_MAX, value);
		editor.commit();
	}

	public static int LoadMaxDistanceMaxValue(Context context) {
		// Default 20, above LoadMaxDistance's default of 7.
		return getSharedPreferences(context).getInt(MAX_DISTANCE_MAX, 20);
	}
	
	public static void SaveSearchGpsInBackground(Context context, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(SEARCH_GPS_IN_BG, value);
		editor.commit();
	}

	public static boolean LoadSearchGpsInBackground(Context context) {
		// Defaults to true when never saved, like the start dialog and elevation flags.
		return getSharedPreferences(context).getBoolean(SEARCH_GPS_IN_BG, true);
	}
	
	public static void SaveKeepCalibration(Context context, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(KEEP_CALIBRATION_VALUE, value);
		editor.commit();
	}

	public static boolean LoadKeepCalibration(Context context) {
		return getSharedPreferences(context).getBoolean(KEEP_CALIBRATION_VALUE, false);
	}
}
