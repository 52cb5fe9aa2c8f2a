package com.zaltato.client.android.constants;

/**
 * Values known only once the app runs.
 */
public class ApplicationConstants {

	/**
	 * The app's version name. ZaltatoApplication writes it through reflection at start-up from the
	 * package's versionName, so it must stay public, static and not final. Until then it is empty.
	 */
	public static String APP_VERSION = "";
}
