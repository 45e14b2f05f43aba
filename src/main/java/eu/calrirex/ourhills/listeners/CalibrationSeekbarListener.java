/*
 * Turns seek bar progress into a calibration offset for PeakActivity.
 */
package eu.calrirex.ourhills.listeners;

import android.widget.SeekBar;

import eu.calrirex.ourhills.activity.PeakActivity;

import java.math.BigDecimal;

public class CalibrationSeekbarListener implements SeekBar.OnSeekBarChangeListener{

	private PeakActivity peakActivity;
	
	public CalibrationSeekbarListener(PeakActivity activity) {
		peakActivity = activity;
	}
	
	/**
	 * Building from Float.toString keeps the float's decimal form, so half-up rounding works on
	 * those digits rather than on binary noise.
	 */
	public static float round(float d, int decimalPlace) {
	    BigDecimal bd = new BigDecimal(Float.toString(d));
	    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
	    return bd.floatValue();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Each step is 0.1 and progress 150 is zero: 0 gives -15.0 and 37 gives -11.3; fromUser is
		// ignored, so programmatic changes apply too.
		float val = (progress / 10f) -  15f;
		
		peakActivity.setCalibrationValue(round(val, 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
