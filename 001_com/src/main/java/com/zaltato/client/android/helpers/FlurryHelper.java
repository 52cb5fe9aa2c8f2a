package com.zaltato.client.android.helpers;

import java.util.Map;

import android.content.Context;
import android.util.Log;

/**
 * Analytics. Flurry is an outside analytics service that no registry serves, so this stands in
 * for it: sessions and events are only written to the log, nothing is sent anywhere.
 */
public class FlurryHelper {

	private static final String TAG = "FlurryHelper";

	/**
	 * Screens start a session in onStart and end it in onStop, and the next screen starts before
	 * the previous one stops, so the open sessions are counted.
	 */
	private static int openSessions = 0;

	public static synchronized void startSession(Context context) {
		openSessions++;
		Log.d(TAG, "startSession " + (context != null ? context.getClass().getSimpleName() : "") + " open=" + openSessions);
	}

	public static synchronized void endSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		Log.d(TAG, "endSession " + (context != null ? context.getClass().getSimpleName() : "") + " open=" + openSessions);
	}

	public static synchronized boolean isSessionActive() {
		return openSessions > 0;
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}

	public static void logEventNotTimed(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event (not timed) " + eventId + " " + parameters);
	}
}
