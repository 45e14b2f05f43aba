package eu.calrirex.ourhills.timer;

import android.app.Activity;

import eu.calrirex.ourhills.utils.PreferencesUtil;

import java.util.TimerTask;

/**
 * Timer task that shows the big ad when its activity supports it, then restarts the elapsed-time
 * count.
 */
public class BigAdTimerTask extends TimerTask {


	private Activity activity;
	public long startTime = 0;

	public BigAdTimerTask(Activity activity) {
		this.activity = activity;
		startTime = System.currentTimeMillis();
	}

	/*
	 * VRATI O KOLKO SEKUND JE AKTIVITA OTVORENA
	 */

	public int elapsedTime() {
		// The cast applies to the millisecond difference before the division, e.g. 90500 ms gives
		// 90 seconds.
		return (int) (System.currentTimeMillis() - startTime) / 1000;

	}

	/**
	 * Timer calls this on its own thread, so showBigAd runs off the UI thread.
	 */
	@Override
	public void run() {
		// ak aktivita vie zobrazit velku reklamu, zobraz ju a vynuluj casovac
		if (activity instanceof BigAdInterface) {
			((BigAdInterface) activity).showBigAd();
			// Both the stored timer and startTime are reset so the next interval counts from this
			// ad.
			PreferencesUtil.SaveBigAdTimer(activity.getApplicationContext(), 0);
			startTime = System.currentTimeMillis();
		}

	}
}
