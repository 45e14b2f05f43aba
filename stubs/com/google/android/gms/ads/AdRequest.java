/* Stand-in for Google Mobile Ads' AdRequest and its Builder (the ad service is not rebuilt). */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
	private final List<String> testDevices;

	private AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	@Override
	public String toString() {
		return "ad request, test devices " + testDevices;
	}

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		/**
		 * Drops the extras, unlike Google Mobile Ads, which sends them with requests.
		 */
		public Builder addNetworkExtras(AdMobExtras extras) {
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
