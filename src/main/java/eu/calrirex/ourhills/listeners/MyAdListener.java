/*
 * Banner ad listener: a loaded ad makes the owning activity show its ad panel, and all other ad
 * events are ignored.
 */
package eu.calrirex.ourhills.listeners;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;

import eu.calrirex.ourhills.activity.CompassActivity;
import eu.calrirex.ourhills.activity.MapScreenActivity;
import eu.calrirex.ourhills.activity.PeakActivity;

public class MyAdListener extends AdListener{

	private Context context;
	private Activity activity;
	
	/**
	 * Takes the application context from the activity, so the activity must be non-null.
	 */
	public MyAdListener(Activity activity) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
	}

	@Override
	public void onAdLeftApplication() {
	}

	/**
	 * Only PeakActivity, MapScreenActivity and CompassActivity react; for any other activity a
	 * loaded ad changes nothing.
	 */
	@Override
	public void onAdLoaded() {
		
		if (activity instanceof PeakActivity) {
			((PeakActivity) activity).showAdPanel(true);
		} else if (activity instanceof MapScreenActivity) {
			((MapScreenActivity) activity).showAdPanel(true);
		} else if (activity instanceof CompassActivity) {
			((CompassActivity) activity).showAdPanel(true);
		}
	}

	@Override
	public void onAdOpened() {
	}

}
