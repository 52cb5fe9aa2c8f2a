/*
 * Keeps the screen orientation requested for the web app as an int code and applies it to an
 * Activity. renderScreenWith() maps SCREEN_PORTRAIT and SCREEN_LANDSCAPE to the matching
 * ActivityInfo constants and any other value to sensor rotation. The string setter turns the web
 * app's words into codes and then delegates to the int setter.
 */
package com.garmeza.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class GarmezaScreenOrientation {

	private static final String TAG = "GarmezaScreenOrientation";
	public static int SCREEN_PORTRAIT = 1;
	public static int SCREEN_LANDSCAPE = 2;
	public static int SCREEN_AUTO = 4;

	private String WEBAPP_SCREEN_PORTRAIT = "portrait";
	private String WEBAPP_SCREEN_LANDSCAPE = "landscape";
	private String WEBAPP_SCREEN_AUTO = "automatic";

	/**
	 * Starts as SCREEN_AUTO; the int setter stores any value without checking it.
	 */
	private int reqScreenOrientation;

	public GarmezaScreenOrientation() {
		reqScreenOrientation = SCREEN_AUTO;
	}

	public int getOrientationState() {
		return reqScreenOrientation;
	}

	public void setRequestedScreenOrientation(int requestValue) {
		DebugLog(
				"GarmezaScreenOrientation: Orientation requested set to %d",
				requestValue);
		reqScreenOrientation = requestValue;
	}

	/**
	 * By default auto mode is set
	 */
	public void setRequestedScreenOrientation(String orientation) {
		DebugLog(
				"GarmezaScreenOrientation: Webapp requested Orientation : %s",
				orientation);
		// Matching ignores case, so "Landscape" gives SCREEN_LANDSCAPE. An unrecognised word
		// leaves SCREEN_AUTO, and a null argument throws NullPointerException at the first
		// equalsIgnoreCase call.
		int mode = SCREEN_AUTO;
		if (orientation.equalsIgnoreCase(WEBAPP_SCREEN_PORTRAIT)) {

			mode = SCREEN_PORTRAIT;
		} else if (orientation.equalsIgnoreCase((WEBAPP_SCREEN_LANDSCAPE))) {

			mode = SCREEN_LANDSCAPE;
		} else if (orientation.equalsIgnoreCase(WEBAPP_SCREEN_AUTO)) {

			mode = SCREEN_AUTO;
		}

		setRequestedScreenOrientation(mode);
	}

	public void renderScreenWith(Activity activity) {
		if (activity == null)
			Logs.e(TAG,
					"Activity context null , No further action is required for rendering");
		else if (reqScreenOrientation == SCREEN_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (reqScreenOrientation == SCREEN_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Reached for SCREEN_AUTO and for any other stored value, such as 3.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	private void DebugLog(String string, java.lang.Object... args) {

		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(string, args));
		}
	}

}
