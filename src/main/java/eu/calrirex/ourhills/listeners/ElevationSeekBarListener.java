/*
 * Ties the elevation range seek bar to PeakActivity. While the user drags, it only refreshes the
 * min and max labels and the activity's fields. When the values settle, it also saves both bounds
 * to preferences. It then reruns useNewLocation with the location captured at construction, if
 * there is one.
 */
package eu.calrirex.ourhills.listeners;

import android.location.Location;
import android.widget.TextView;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.android.custom.component.RangeSeekBar;
import eu.calrirex.ourhills.utils.PreferencesUtil;

public class ElevationSeekBarListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

	private PeakActivity peakActivity;
	private Location location;
	
	public ElevationSeekBarListener(PeakActivity activity, Location location) {
		peakActivity = activity;
		this.location = location;
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
		((TextView) peakActivity.findViewById(R.id.min_elevation_value)).setText(minValue + " " + peakActivity.getString(R.string.unit_m));
		((TextView) peakActivity.findViewById(R.id.max_elevation_value)).setText(maxValue + " " + peakActivity.getString(R.string.unit_m));
		
		// Both bounds are set on the activity before useNewLocation runs below, so the recompute
		// sees the new range.
		peakActivity.minElevation = minValue;
		PreferencesUtil.SaveMinElevation(peakActivity, minValue);
		peakActivity.maxElevation = maxValue;
		PreferencesUtil.SaveMaxElevation(peakActivity, maxValue);
		
		// Without a location there is nothing to recompute, so the new range is only stored.
		if (location != null) {
			peakActivity.useNewLocation(location);
		}
	}

	@Override
	public void onRangeSeekBarCurrenDragValuesChanged(RangeSeekBar<?> bar,
			Integer absoluteMinValue, Integer absoluteMaxValue) {

		// Labels and fields change only when a bound actually moved, and nothing is persisted
		// during a drag.
		if (peakActivity.minElevation != absoluteMinValue || peakActivity.maxElevation != absoluteMaxValue) {
			((TextView) peakActivity.findViewById(R.id.min_elevation_value)).setText(absoluteMinValue + " " + peakActivity.getString(R.string.unit_m));
			((TextView) peakActivity.findViewById(R.id.max_elevation_value)).setText(absoluteMaxValue + " " + peakActivity.getString(R.string.unit_m));
		
			peakActivity.minElevation = absoluteMinValue;
			peakActivity.maxElevation = absoluteMaxValue;
		}		
	}
}
