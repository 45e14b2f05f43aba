/*
 * Integer language codes 1 to 4, with -1 marking that no language is set.
 */
package eu.calrirex.ourhills.constants;

public abstract class Constants {
	
	public static final int LANGUAGE_SK = 1;
	public static final int LANGUAGE_CZ = 2;
	public static final int LANGUAGE_DE = 3;
	public static final int LANGUAGE_EN = 4;
	public static final int LANGUAGE_NOLANGUAGE = -1;

}
