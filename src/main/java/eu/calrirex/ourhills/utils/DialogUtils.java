/*
 * Treats four overlay frames of the peak activity as dialogs keyed by dialog enum, and showing one
 * leaves it the only visible frame. The constructor looks each frame up by view id, so the
 * activity's layout must already be inflated. Every show or hide also reports to the activity
 * through globalDialogHandler, and the open dialog is found by scanning for the visible frame.
 */
package eu.calrirex.ourhills.utils;

import android.view.View;
import android.widget.FrameLayout;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.constants.DialogEnum;

import java.util.HashMap;
import java.util.Map;

public class DialogUtils {

	//zoznam dialogových okien
	private Map<DialogEnum, FrameLayout> peakActivityDialogMap;
	private PeakActivity activity;
	public DialogUtils(PeakActivity activity) {
		this.activity = activity;
		this.peakActivityDialogMap = new HashMap<DialogEnum, FrameLayout>();
		peakActivityDialogMap.put(DialogEnum.WELCOME,(FrameLayout) activity.findViewById(R.id.start_dialog));
		peakActivityDialogMap.put(DialogEnum.ABOUT,(FrameLayout) activity.findViewById(R.id.about_dialog));
		peakActivityDialogMap.put(DialogEnum.NO_GPS,(FrameLayout) activity.findViewById(R.id.gps_dialog));
		peakActivityDialogMap.put(DialogEnum.EXIT_APPLICATION,(FrameLayout) activity.findViewById(R.id.exit_application));
	}

	
	public void showDialog(DialogEnum dialogToShow) {
		// Hides all frames first; the false it reports to the activity is then replaced by the
		// true call below.
		hideDialog();
		activity.globalDialogHandler(true);
		peakActivityDialogMap.get(dialogToShow).setVisibility(View.VISIBLE);
	}

	public void hideDialog() {
		for (Map.Entry<DialogEnum, FrameLayout> hashEntity : peakActivityDialogMap.entrySet()) {
			hashEntity.getValue().setVisibility(View.GONE);
		}
		activity.globalDialogHandler(false);
	}


	public DialogEnum getCurrentOpenedDialog() {
		for (Map.Entry<DialogEnum, FrameLayout> hashEntity : peakActivityDialogMap.entrySet()) {
			FrameLayout dialogFrameLayout = hashEntity.getValue();
			if(dialogFrameLayout.getVisibility()==View.VISIBLE) {
				return hashEntity.getKey();
			}
		}
		return null;
	}


}
