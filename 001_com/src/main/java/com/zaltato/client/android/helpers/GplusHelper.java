package com.zaltato.client.android.helpers;

import android.content.Context;

/**
 * Whether the user's account is linked with Google+. The screens drive the PlusClient themselves
 * (SignUpExistingUserActivity, SocialNetworkSettingsActivity); once the server has accepted a
 * Google+ sign-in they save the account name here, and when the client reports a disconnect or a
 * failed connection they clear it.
 */
public class GplusHelper {

	private static final String PREF_NAME = "zaltatoGooglePlus";
	private static final String PREF_KEY_ACCOUNT_NAME = "accountName";

	public static void saveAccountName(Context context, String accountName) {
		PreferenceHelper.putStringPreference(context, PREF_NAME,
				PREF_KEY_ACCOUNT_NAME, accountName == null ? "" : accountName);
	}

	/**
	 * True while an account name is saved.
	 */
	public static boolean isConnected(Context context) {
		return !PreferenceHelper.getStringPreference(context, PREF_NAME,
				PREF_KEY_ACCOUNT_NAME, "").equals("");
	}

	/**
	 * Forgets the saved account name.
	 */
	public static void disConnect(Context context) {
		PreferenceHelper.putStringPreference(context, PREF_NAME,
				PREF_KEY_ACCOUNT_NAME, "");
	}
}
