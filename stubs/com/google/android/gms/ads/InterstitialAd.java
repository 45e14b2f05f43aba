/* Stand-in for Google Mobile Ads' InterstitialAd (the ad service is not rebuilt): it loads at once and logs that it would show. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only logs; Google Mobile Ads shows the ad full screen.
	 */
	public void show() {
		Log.i("InterstitialAd", "interstitial ad would show now");
	}
}
