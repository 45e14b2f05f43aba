/*
 * Shared base for the app's screens. onCreate applies the saved language before the platform sets
 * up the activity, setContentView attaches the ad banner after the subclass's layout, and init
 * opens the database for subclasses that call it. For screens that implement BigAdInterface,
 * onResume starts a Timer whose first run is shortened by the seconds saved at the last onPause,
 * and onPause cancels it and saves the count again, so the interval runs on across screen changes.
 */
package eu.calrirex.ourhills.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;

import eu.calrirex.ourhills.constants.Constants;
import eu.calrirex.ourhills.database.DatabaseUtil;
import eu.calrirex.ourhills.helper.AdHelper;
import eu.calrirex.ourhills.timer.BigAdInterface;
import eu.calrirex.ourhills.timer.BigAdTimerTask;
import eu.calrirex.ourhills.utils.PreferencesUtil;

import java.util.Locale;
import java.util.Timer;

/**
 * Base of all activities: the language chosen in the settings, the database, the ad banner and
 * the timer of the big ad.
 */
public abstract class MyActivity extends Activity {

	/**
	 * The big ad shows after this many seconds spent on screens that can show it.
	 */
	private static final int BIG_AD_INTERVAL_SECONDS = 300;

	private AdView adView;
	private Timer bigAdTimer;
	private BigAdTimerTask bigAdTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that resources loaded afterwards, layouts included,
		// already use the chosen locale.
		applySelectedLanguage();
		super.onCreate(savedInstanceState);
	}

	/**
	 * The language saved by AppSettings; LANGUAGE_NOLANGUAGE keeps the phone's language.
	 */
	private void applySelectedLanguage() {
		String language;
		switch (PreferencesUtil.LoadSelectedLanguage(getApplicationContext())) {
		case Constants.LANGUAGE_SK:
			language = "sk";
			break;
		case Constants.LANGUAGE_CZ:
			language = "cs";
			break;
		case Constants.LANGUAGE_DE:
			language = "de";
			break;
		case Constants.LANGUAGE_EN:
			language = "en";
			break;
		default:
			// Any saved value not listed leaves the configuration untouched.
			return;
		}
		Configuration configuration = new Configuration(getResources().getConfiguration());
		configuration.setLocale(new Locale(language));
		getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
	}

	/**
	 * The banner starts once the layout is set, hidden until it has loaded.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Both panel methods treat a null adView as no banner.
		adView = AdHelper.showBannerAd(this);
		showAdPanel(false);
	}

	protected void init() {
		DatabaseUtil.initialize(getApplicationContext());
	}

	protected abstract void initDonateVersion();

	public void showAdPanel(boolean show) {
		if (adView != null) {
			adView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	protected boolean isAdPanelShown() {
		return adView != null && adView.getVisibility() == View.VISIBLE;
	}

	public void showBigAd() {
		// Posted to the UI thread, so this may be called from a background thread such as a
		// Timer's.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdHelper.showBigAdvert(MyActivity.this);
			}
		});
	}

	/**
	 * The big ad timer goes on from the time already spent on earlier screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this instanceof BigAdInterface) {
			bigAdTimerTask = new BigAdTimerTask(this);
			// startTime is moved back by the saved seconds. If elapsedTime then reports 120, the
			// first run comes after (300 - 120) * 1000 = 180000 ms and later runs every 300000 ms.
			// A saved count above 300 gives a delay of 0.
			bigAdTimerTask.startTime -= PreferencesUtil.LoadBigAdTimer(getApplicationContext()) * 1000L;
			long delay = Math.max(0, BIG_AD_INTERVAL_SECONDS - bigAdTimerTask.elapsedTime()) * 1000L;
			bigAdTimer = new Timer();
			bigAdTimer.schedule(bigAdTimerTask, delay, BIG_AD_INTERVAL_SECONDS * 1000L);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// bigAdTimer is only set on BigAdInterface screens, so only they save the count; it is
		// read here before the next onResume replaces the task.
		if (bigAdTimer != null) {
			bigAdTimer.cancel();
			bigAdTimer = null;
			PreferencesUtil.SaveBigAdTimer(getApplicationContext(), bigAdTimerTask.elapsedTime());
		}
	}
}
