/*
 * Keys naming the dialogs the application can show.
 */
package eu.calrirex.ourhills.constants;

public enum DialogEnum {

	WELCOME,
	NO_GPS,
	EXIT_APPLICATION,
	ABOUT,
	PHOTO_SHARE;
}
