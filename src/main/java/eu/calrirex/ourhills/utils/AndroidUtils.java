/*
 * Hides the soft keyboard tied to a given text field, using the input method service obtained from
 * the supplied context.
 */
package eu.calrirex.ourhills.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AndroidUtils {

	
	
	public static void hideKeyboard(EditText myEditText,Context context){
		InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

	}
}
