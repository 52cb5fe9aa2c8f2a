package com.zaltato.client.android.constants;

/**
 * In-app billing settings.
 */
public class InAppConstants {

	/**
	 * The app's base64-encoded public licence key from the store console, used to check purchase
	 * signatures. A placeholder here, like the app's other third-party keys.
	 */
	public static final String INAPP_PURCHASE_KEY = "YOUR_INAPP_PURCHASE_KEY";
}
