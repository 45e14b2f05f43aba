/*
 * Receives location fixes and provider changes from the platform location service and passes them
 * to PeakActivity. Each new fix is logged and handed to useNewLocation. Enabling or disabling the
 * GPS provider shows a searching or no-GPS message through setErrorMsg, while other providers are
 * ignored there. Status changes are only logged.
 */
package eu.calrirex.ourhills.sensor;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.activity.PeakActivity;

/**
 * MyLocationListener This LocationListener listen for changing location from GPS/Wifi
 */
public class MyLocationListener implements LocationListener {

	private PeakActivity activity;
	public static boolean isListening = false;

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public MyLocationListener(Activity activity) {
		// The cast throws ClassCastException unless the given activity is a PeakActivity.
		this.activity = (PeakActivity) activity;
	}

	@Override
	public void onLocationChanged(Location location) {

		// Called when a new location is found by a location provider
		Log.i("GPS", "onLocationChanged " + location.getProvider() + ":" + location.getLatitude() + ", " + location.getLongitude() + " (" + location.getAltitude() + ")");
		activity.useNewLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("GPS", "onStatusChanged " + provider + ":" + status + " extras:" + extras);

	}

	@Override
	public void onProviderEnabled(String provider) {
		// Only the GPS provider changes the message; network or other providers leave it as it is.
		if (provider.equals(LocationManager.GPS_PROVIDER)) activity.setErrorMsg(activity.getResources().getString(R.string.peakActivity_searchGPS));
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) activity.setErrorMsg(activity.getResources().getString(R.string.peakActivity_noGPS));
	}

}
