package com.garmeza.sdk.lootsiehybrid;

import android.app.Activity;
import android.app.Application;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Static entry point of the native SDK for the host app. Each method forwards to GarmezaEngine;
 * an unexpected exception is logged and never reaches the app.
 */
public class Garmeza {

	private static final String TAG = "Garmeza";

	/**
	 * Starts the SDK. The app may also call this by reflection, with exactly these parameter
	 * types.
	 *
	 * @param app the Application instance
	 * @param key the application key registered for the app
	 * @param cb told about the result of the initialization; may be null
	 */
	public static void init(Application app, String key, IInitializationCallback cb) {
		try {
			GarmezaEngine.init(app, key, cb);
		} catch (Exception e) {
			Logs.e(TAG, "init: unexpected exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Best called before init.
	 */
	public static void setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL level) {
		try {
			GarmezaEngine.setLogLevel(level);
		} catch (Exception e) {
			Logs.e(TAG, "setLogLevel: unexpected exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The activity the SDK shows its pages and notifications over. Kept also when init failed;
	 * ignored only before init has been called.
	 */
	public static void setActivityContext(Activity activity) {
		try {
			GarmezaEngine engine = GarmezaEngine.getInstance();
			if (engine == null) {
				Logs.e(TAG, "setActivityContext: init has not been called");
				return;
			}
			engine.setActivityContext(activity);
		} catch (Exception e) {
			Logs.e(TAG, "setActivityContext: unexpected exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Opens the rewards page over the given activity once the SDK is running.
	 */
	public static void showRewardsPage(Activity activity) {
		try {
			GarmezaEngine.showRewardsPage(activity);
		} catch (Exception e) {
			Logs.e(TAG, "showRewardsPage: unexpected exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reports a reached achievement; before the SDK is initialized it is queued and sent
	 * afterwards.
	 *
	 * @param activity the current activity
	 * @param achievementId the achievement's id as defined for the app
	 * @param extra not used
	 * @param callback told about success or failure and the notification; may be null
	 */
	public static void AchievementReached(Activity activity, String achievementId, String extra, IAchievementReached callback) {
		try {
			GarmezaEngine.AchievementReached(activity, achievementId, extra, callback);
		} catch (Exception e) {
			Logs.e(TAG, "AchievementReached: unexpected exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
