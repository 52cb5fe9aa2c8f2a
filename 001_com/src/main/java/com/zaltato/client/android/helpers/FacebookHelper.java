package com.zaltato.client.android.helpers;

import android.content.Context;

import com.facebook.Session;

/**
 * The Facebook sign-in state. The access token is kept in the preferences file named after the
 * Facebook app id, under "accessToken" (Model reads it there, and the social settings screen
 * clears it there on logout).
 */
public class FacebookHelper {

	private static final String PREF_NAME = "YOUR_FACEBOOK_APP_ID";
	private static final String PREF_KEY_ACCESS_TOKEN = "accessToken";

	/**
	 * Signed in when the active Facebook session is open, or when a token was saved earlier (the
	 * session is then reopened from it, see SplashActivity).
	 */
	public static boolean isLoggedIn(Context context) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
			return true;
		return !getAccessToken(context).equals("");
	}

	/**
	 * The saved token, or "" when none is saved.
	 */
	public static String getAccessToken(Context context) {
		return PreferenceHelper.getStringPreference(context, PREF_NAME,
				PREF_KEY_ACCESS_TOKEN, "");
	}

	/**
	 * Saves the token; "" (or null) forgets it.
	 */
	public static void saveAccessToken(Context context, String accessToken) {
		PreferenceHelper.putStringPreference(context, PREF_NAME,
				PREF_KEY_ACCESS_TOKEN, accessToken == null ? "" : accessToken);
	}
}
