/*
 * Activities implementing this receive showBigAd calls from the timer task's run.
 */
package eu.calrirex.ourhills.timer;

public interface BigAdInterface {
	public void showBigAd();


}
