/*
 * Hides the soft keyboard by setting the activity window's soft input mode to always hidden; any
 * failure is logged and swallowed.
 */
package eu.calrirex.ourhills.helper;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

public class KeyboardHelper {

	private static final String TAG = KeyboardHelper.class.getName();
	
	public static void hideKeyboard(Activity currentActivity) {
		try {
		    currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch(Exception e){
			e.printStackTrace();
		    Log.e(TAG, "Problem hide keyboard");
		}
	}
}
