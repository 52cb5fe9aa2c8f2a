package com.garmeza.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small helper over the default shared preferences, the store where both SDKs also keep the app
 * key. Used for cached server answers, tokens and timestamps.
 */
public class PreferencesHandler {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns null when the key was never saved (or was cleared).
	 */
	public static String getString(String key, Context context) {
		return getPrefs(context).getString(key, null);
	}

	public static void saveString(String key, String value, Context context) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Returns 0 when the key was never saved (or was cleared).
	 */
	public static long getLong(String key, Context context) {
		return getPrefs(context).getLong(key, 0L);
	}

	public static void saveLong(String key, long value, Context context) {
		getPrefs(context).edit().putLong(key, value).apply();
	}

	public static void clearPref(String key, Context context) {
		getPrefs(context).edit().remove(key).apply();
	}
}
