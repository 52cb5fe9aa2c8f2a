package com.zaltato.client.android.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sessionm.api.SessionM;
import com.sessionm.api.User;
import com.zaltato.client.android.constants.SessionmConstants;

/**
 * The app's side of the SessionM rewards ("mPoints"): logs the user's actions, shows the portal and
 * tells the screen's handler when achievements wait to be claimed
 * (SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED). Logger loads this class by name, builds
 * it with (Context) and calls the static getSessionMUserStatus().
 */
public class NXRRewardsManager {

	private static final String TAG = "NXRRewardsManager";

	/**
	 * The user of the SessionM session. The SessionM SDK here opens no session, so this user stays
	 * without points or achievements.
	 */
	private static final User sessionUser = new User();

	private final Context context;
	private Handler callBackHandler;

	public NXRRewardsManager(Context context) {
		this.context = context;
	}

	public void setCallBackHandler(Handler handler) {
		callBackHandler = handler;
	}

	public User getSessionUser() {
		return sessionUser;
	}

	/**
	 * Logs one action towards the user's achievements.
	 */
	public void logAction(String action) {
		Log.d(TAG, "action " + action + " from " + (context != null ? context.getClass().getSimpleName() : ""));
	}

	/**
	 * Logs the event, then tells the handler if achievements now wait to be claimed.
	 */
	public void postEvent(String event) {
		logAction(event);
		if (callBackHandler != null && sessionUser.getUnclaimedAchievementCount() > 0) {
			callBackHandler.sendEmptyMessage(SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED);
		}
	}

	/**
	 * Shows the SessionM portal; returns whether it was shown.
	 */
	public boolean presentActivity() {
		return SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
	}

	/**
	 * The user's state for logs and debug messages: "ineligible" after SessionM refused the device
	 * (error 3), else "logged-in", "registered" or "unregistered".
	 */
	public static String getSessionMUserStatus() {
		if (SessionmConstants.SessionM_Eligibility == 3) {
			return "ineligible";
		}
		if (sessionUser.isLoggedIn()) {
			return "logged-in";
		}
		if (sessionUser.isRegistered()) {
			return "registered";
		}
		return "unregistered";
	}
}
