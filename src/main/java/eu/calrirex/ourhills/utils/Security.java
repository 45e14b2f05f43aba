/*
 * Reports whether the donate version is active by comparing the key stored through PreferencesUtil
 * with one derived from Build.MODEL and Build.PRODUCT. A stored key therefore only matches on a
 * device with the same values.
 */
package eu.calrirex.ourhills.utils;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class Security {

	/**
	 * Returns true when debug is set or the stored key matches this device's key.
	 */
	public static boolean isDonateVersion(Context context, boolean debug) {
		if (debug)
			return true;
		
		String lastKey = PreferencesUtil.LoadDonateVersionKey(context);
		
		// A missing key returns false without deriving anything.
		if (lastKey == null)
			return false;
		
		String correctKey = generateDonateKey();
		return correctKey.equals(lastKey);
	}
	
	public static String generateDonateKey() {
		String deviceName = Build.MODEL;
		String deviceBuildSerial = Build.PRODUCT;
		String temp = "examplemaker" + deviceName +  deviceBuildSerial + "findthehill";
		
		try {
			return AeSimpleSHA1.SHA1(temp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Reached only when the digest call throws; this fixed string then becomes the expected
		// key.
		return "donateVersionOurHillsExamplemaker";
	}

}
