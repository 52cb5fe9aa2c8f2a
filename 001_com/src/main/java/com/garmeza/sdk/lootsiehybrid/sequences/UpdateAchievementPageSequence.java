/*
 * Fetches the user's achievements and then opens the achievements page. start requests them, and
 * the callback parses a 200 response into DataModel.user, creating the model if it is absent. Only
 * after that does it launch GarmezaPageBorderActivity, passing the notification configuration as a
 * string extra. Any other status, or a parse failure, ends the sequence without opening the page.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import android.content.Intent;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GARMEZA_NOTIFICATION_CONFIGURATION;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.netutil.RESTGetUserAchievementsTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.viewcontrollers.GarmezaPageBorderActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAchievementPageSequence {
	
	private static String TAG = "Garmeza UpdateAchievementPageSequence";

	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}
	
	public static void GetUserAchievements() {

		DebugLog("UpdateAchievementPageSequence: GetUserAchievements");

		IRESTCallback cb = new IRESTCallback() {
			@Override
			public void restResult(RestResult result) {
				GetUserAchievementsResult(result);
			}
		};
		
		// Receives the achievements URL string before the request task is created and run.
		DataModel.updateNetworkForced(GarmezaApi.USER_ACHIEVEMENTS_URL.toString());
		
		RESTGetUserAchievementsTask task = new RESTGetUserAchievementsTask(cb);
		task.execute("test");
	}

	public static void GetUserAchievementsResult(RestResult result) {
		// Statuses other than 200 are ignored without any message or page.
		if (result.status == 200) {

					// parse user achievements
					try {
						JSONObject userObject = new JSONObject(result.content);
						if (DataModel.user == null) {
							DataModel.user = new User();
						}
						DataModel.user.parseFromJSONUserAchievementsInfo(userObject);
					
						DebugLog("User achievements: %d", DataModel.user.achievements.size());
						DebugLog("User achievedLp: %d", DataModel.user.achievedLp);
						DebugLog("User totalLp: %d", DataModel.user.totalLp);
						
						// Reached only after the parse succeeds, so the page opens on freshly
						// parsed achievement data.
						showAchievementsPage();
					}
					catch (JSONException ex) {
						Logs.e(TAG, "GetUserAchievementsResult: exception: " + ex.getMessage());
					}
				}
	}

	public static void start() {
		GetUserAchievements();		
	}
	
	public static void showAchievementsPage() {
		Intent intent;

		intent = new Intent(GarmezaEngine.getInstance()
				.getActivityContext(), GarmezaPageBorderActivity.class);

		// The configuration must not be null, because toString is called on it for both the log
		// and the extra.
		GARMEZA_NOTIFICATION_CONFIGURATION config = GarmezaEngine
				.getInstance().getNotificationConfiguration();

		DebugLog("UpdateAchievementPageSequence: showAchievementsPage: GARMEZA_NOTIFICATION_CONFIGURATION: %s",
				config.toString());
		// Passed as a string under the key GARMEZA_NOTIFICATION_CONFIGURATION, so the receiving
		// activity must read it back under the same key.
		intent.putExtra(
				"GARMEZA_NOTIFICATION_CONFIGURATION",
				config.toString());
		GarmezaEngine.getInstance().getActivityContext()
				.startActivity(intent);
	}
}
