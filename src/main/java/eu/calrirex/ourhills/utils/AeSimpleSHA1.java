/*
 * Hashes a string to the 40-character lower-case hex form of its 20-byte SHA-1 digest.
 */
package eu.calrirex.ourhills.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

	/**
	 * SHA-1 of the text's UTF-8 bytes as lower-case hex.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			// & 0xff makes the byte unsigned, so -1 becomes ff; %02x pads 10 to 0a.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
