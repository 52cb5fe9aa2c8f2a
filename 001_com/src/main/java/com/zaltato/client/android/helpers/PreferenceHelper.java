/*
 * Wraps Android SharedPreferences in static calls: each call opens the named file in private mode,
 * then either reads one value with a fallback or writes one value and commits. No state is kept
 * between calls. Every write uses commit(), which blocks the caller until the file is written and
 * returns a success flag that is ignored here. Boolean and string writes also log the file, key
 * and value at debug level.
 */
package com.zaltato.client.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceHelper
{
	// ==========================================================
	// Constants
	// ==========================================================

	private static final String DEBUG_TAG = "Zaltato - Preferences";

	/**
	 * Removes every key in the file in one synchronous commit.
	 */
	public static void clearPreference(Context mContext, String filename)
	{
		
		SharedPreferences.Editor pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		pref.clear();
		pref.commit();
	}

	/**
	 * An absent key reads as false, and a key stored with another type makes getBoolean throw
	 * ClassCastException.
	 */
	public static boolean getBooleanPreference(Context mContext, String filename, String key)
	{
		SharedPreferences pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		boolean result = pref.getBoolean(key, false);

		return result;
	}
	
	public static boolean getBooleanPreference(Context mContext, String filename, String key, boolean dflt)
	{
		SharedPreferences pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		boolean result = pref.getBoolean(key, dflt);

		return result;
	}
	
	public static int getIntPreference(Context ctx, String filename, String key, int dflt) {
		SharedPreferences pref = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return pref.getInt(key, dflt);
	}
	
	public static long getLongPreference(Context ctx, String filename, String key, long dflt) {
		SharedPreferences pref = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return pref.getLong(key, dflt);
	}
	
	/**
	 * An absent key reads as an empty string rather than null, so a missing key and a stored empty
	 * value look the same.
	 */
	public static String getStringPreference(Context mContext, String filename, String key)
	{
		SharedPreferences pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		String result = pref.getString(key, "");

		return result;
	}

	public static String getStringPreference(Context mContext, String filename, String key, String defaultVal)
	{
		SharedPreferences pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		String result = pref.getString(key, defaultVal);

		return result;
	}

	public static void putBooleanPreference(Context mContext, String filename, String key, boolean val)
	{
		Log.d(DEBUG_TAG, "Changing " + filename + " -- Key : " + key + " -- value -- " + val);
		
		SharedPreferences.Editor pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		pref.putBoolean(key, val);
		pref.commit();
	}

	public static void putIntPPreference(Context mContext, String filename, String key, int val)
	{
		SharedPreferences.Editor pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		pref.putInt(key, val);
		pref.commit();
	}
	
	/**
	 * This overload takes no key: the value is stored under a key equal to the file name, so it
	 * can only be read back with that name as the key.
	 */
	public static void putLongPreference(Context mContext, String filename, long val)
	{
		SharedPreferences.Editor pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		pref.putLong(filename, val);
		pref.commit();
	}
	public static void putLongPreference(Context mContext, String filename, String key, long val)
	{
		SharedPreferences.Editor pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		pref.putLong(key, val);
		pref.commit();
	}
	
	/**
	 * Passing null as val removes the key, because SharedPreferences treats a null string put as a
	 * remove.
	 */
	public static void putStringPreference(Context context, String filename, String key, String val)
	{
		Log.d(DEBUG_TAG, "Changing " + filename + " -- Key : " + key + " -- value -- " + val);
		
		SharedPreferences.Editor pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		pref.putString(key, val);
		pref.commit();
	}
}
