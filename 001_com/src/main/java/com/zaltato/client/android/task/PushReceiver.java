/*
 * Handles push broadcasts. When SmartAlertUtils.handleBroadcastIntent returns true the intent is
 * consumed; otherwise a received push is ignored, and an opened push is reported to the
 * notification tracker on a background thread before the app is brought forward. A launch happens
 * only when another package's activity is on top or Factory has no current activity. It opens
 * SplashActivity in a new task and forwards the push's "url" extra.
 */
package com.zaltato.client.android.task;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zaltato.client.android.activities.SplashActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Logger;
import com.lorlanix.SmartAlertUtils;

import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	private static final String logTag = "UrbanAirshipPush";

	private void buildIntent(Intent launchIntent, String value) {
	}

	@SuppressWarnings("deprecation")
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private static void launchActivity(Context context, int notificationId) {
	}

	private static void launchLauncherActivity(Context context, String value) {

		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity. The
		// package's launch intent is reused with its component replaced by SplashActivity, and a
		// non-null value travels as the "url" extra.
		PackageManager packageManager = context.getPackageManager();
		Intent launchIntent = packageManager
				.getLaunchIntentForPackage("com.zaltato.client.android");
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		if (value != null)
			launchIntent.putExtra("url", value);
		launchIntent.setComponent(new ComponentName(context,
				SplashActivity.class));
		context.startActivity(launchIntent);
	}

	private static void resumeCurrentActivity(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		Intent launchIntent = pm
				.getLaunchIntentForPackage("com.zaltato.client.android");
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent((Factory.getCurrentActivity())
				.getComponentName());

		ctx.startActivity(launchIntent);
	}

	@Override
	public void onReceive(Context context, final Intent intent) {

		Log.e("PushReceiver", "--------> intent.getExtras() = " + intent.getExtras());

		if (SmartAlertUtils.handleBroadcastIntent(context, intent))
			return;

		// Logger.context is set only after the helper declines the intent, so a consumed intent
		// leaves it unchanged.
		Logger.context = context;

		String action = intent.getAction();

		if (action.equals("com.urbanairship.push.RECEIVED")) {

		} else if (action.equals("com.urbanairship.push.OPENED")) {

			// Values are captured as finals so the tracker thread can read them after onReceive
			// returns. A null value leaves its key out of the JSON, because org.json's put removes
			// the mapping for null.
			final String userId = PreferenceHelper.getStringPreference(context,
					"UserPreferences", "uuid");
			final String pushId = intent
					.getStringExtra("com.urbanairship.push.CANONICAL_PUSH_ID");
			final String urlParameter = intent.getStringExtra("url");

			// report the opened notification to the tracker in the background
			Thread reportOpenThread = new Thread() {
				public void run() {
					String notificationTrackerApi = APIConstants.NOTIFICATION_TRACKER;
					try {
						JSONObject RequestJsonObject = new JSONObject()
								.put("userID", userId).put("mID", pushId)
								.put("url", urlParameter);
						String requestJson = RequestJsonObject
								.toString();
						String response = WebServiceHelper.INSTANCE.putOnWebService(
								notificationTrackerApi, requestJson);
					} catch (Exception e) {

					}
				}
			};
			// The report runs independently of the launch below, and its reply and any failure are
			// discarded.
			reportOpenThread.start();
			if (isApplicationSentToBackground(context)) {
				try {
					launchLauncherActivity (context,intent.getStringExtra("url"));
				} catch (Exception e) {
					launchLauncherActivity (context,intent.getStringExtra("url"));
				}
			} else if (Factory.getCurrentActivity() == null) {
				launchLauncherActivity (context,intent.getStringExtra("url"));
			}
		}
	}
}
