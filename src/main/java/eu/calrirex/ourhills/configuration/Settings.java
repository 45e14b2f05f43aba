/*
 * Empty device list: no device is marked to get test ads.
 */
package eu.calrirex.ourhills.configuration;

public class Settings {
	/**
	 * Ids of the devices that get test ads.
	 */
	public static final String[] GOOGLE_AD_TEST_DEVICES = {};
}
