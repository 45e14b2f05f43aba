/*
 * Creates and loads Google Mobile Ads. It handles a full-screen interstitial, which is shown as
 * soon as it loads, and banners. A banner is either taken from an existing layout view or built in
 * code and attached at the bottom of a parent layout. Every request goes through buildAdRequest,
 * which registers the test devices from Settings. Banners get a MyAdListener, so the owning
 * activity reveals its ad panel once an ad arrives.
 */
package eu.calrirex.ourhills.helper;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import eu.calrirex.ourhills.configuration.Settings;
import eu.calrirex.ourhills.listeners.MyAdListener;
import eu.calrirex.ourhills.utils.ScreenUtils;

public class AdHelper {

	private static final String TAG = AdHelper.class.getName();

	public static void showBigAdvert(Context context) {
		// Create the interstitial.
		final InterstitialAd mInterstitial = new InterstitialAd(context);
		mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		
		// loadAd returns before the ad is ready, so showing happens in the load callback, guarded
		// by isLoaded.
		mInterstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();	
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
		
		// Create ad request.
		AdRequest adRequest = buildAdRequest(null);
		
		// Begin loading your interstitial.
		mInterstitial.loadAd(adRequest);
	}
	
	/**
	 * Expects adViewId to name an AdView already in the activity layout; the view is configured
	 * and loaded, not added.
	 */
	public static AdView createBannerAd(Activity activity, int adViewId) {
		// Initiate a generic request to load it with an ad
		
		AdView adView = (AdView) activity.findViewById(adViewId);
		adView.setAdListener(new MyAdListener(activity));
		AdRequest adRequest = buildAdRequest(null);
		adView.loadAd(adRequest);
		
		return adView;
	}
	
	public static AdView showBannerAd(Activity activity) {
		return showBannerAd(activity, true, null);
	}
	
	public static AdView showBannerAd(Activity activity, ViewGroup parentView) {
		return showBannerAd(activity, true, parentView);
	}
	
	/**
	 * 
	 * @param activity
	 * @param load
	 * @param adParentLayout - null == default
	 * @return
	 */
	public static AdView showBannerAd(Activity activity, boolean load, ViewGroup adParentLayout)  {
		Context context = activity.getApplicationContext();
		
		// With no parent given, the banner goes into the first child of the activity's content
		// view.
		if (adParentLayout == null) {
			adParentLayout = findActivityRootLayout(activity);
		}
		
		AdView adView = new AdView(context);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new MyAdListener(activity));
		
	
		// The banner spans the full width and wraps its height, pinned to the bottom; the
		// alignment rule only takes effect when the parent is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,  
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		
		adParentLayout.addView(adView, params);
		
		// With load false the banner is attached but stays empty until the caller loads it.
		if (load) {
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = buildAdRequest(null);
			adView.loadAd(adRequest);
		}
		
		return adView;
	}
	
	public static AdRequest buildAdRequest(AdMobExtras networkExtras){
			AdRequest.Builder adBuilder = new AdRequest.Builder();
		
		if(networkExtras != null){
			adBuilder.addNetworkExtras(networkExtras);
		}
		
		// Each configured test device id is registered on every request.
		for (String deviceId : Settings.GOOGLE_AD_TEST_DEVICES) {
			adBuilder.addTestDevice(deviceId);
		}
		
		return adBuilder.build();
	}
	
	private static ViewGroup findActivityRootLayout(Activity activity) {
		return ((ViewGroup)((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}
	
	public static int countAdHeight(Context context) {
	    int scrHeight = ScreenUtils.getScreenResolution(context).y;
		
		int adHeight;
		// Bands for the y value: below 400 gives 35, 400 to 599 gives 50, 600 to 720 gives 65,
		// above 720 gives 90, so a 480 screen yields 50.
		if (scrHeight < 400) {
			adHeight = 35;
		} else if (scrHeight >= 400 && scrHeight < 600) {
			adHeight = 50;
		} else if (scrHeight >= 600 && scrHeight <= 720) {
			adHeight = 65;
		} else {
			adHeight = 90;
		}
		
		return adHeight;
	}
}
