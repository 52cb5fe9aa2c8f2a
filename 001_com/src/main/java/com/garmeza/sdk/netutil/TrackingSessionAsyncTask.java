/*
 * Posts session start, end and duration metrics on a background thread, choosing the work from the
 * single string passed to execute. A start saves the current time in seconds to preferences and
 * posts it. A pause or destroy posts the end time and then the seconds elapsed since that saved
 * start. Each post builds a map with a metric name, a value of "1" and a time. It calls
 * DataModel.updateNetworkForced with the activity URL plus the metric name, then sends the map
 * with RestClient.doPost. Failures are caught and logged, so one failed post does not stop the
 * next.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;

import java.util.HashMap;
import java.util.Map;

public class TrackingSessionAsyncTask extends AsyncTask<String, Void, Void> {
	
	private static String TAG = "Garmeza TrackingSessionAsyncTask";

	/**
	 * Reads the start timestamp saved by markSessionStart and posts the difference from now. For
	 * example, a stored start of 1000 and a pause at 1060 posts a time of "60". When the stored
	 * value is 0, nothing is posted.
	 */
	private void markSessionDuration() {
		long storedSessionStartTime = PreferencesHandler.getLong("com.garmeza.sdk.GARMEZA_SESSION_BEGIN_TIMESTAMP", GarmezaEngine.getInstance().getApplicationContext());
		// Whole seconds, the same unit markSessionStart saves, so the subtraction below compares
		// like with like.
		long currentTime_SEC = (System.currentTimeMillis() / 1000);
		if (storedSessionStartTime != 0) {
			long sessionDuration_SEC = currentTime_SEC - storedSessionStartTime;
			try {
				Map<String, Object> trackParams = new HashMap<String, Object>();
				trackParams.put("metric", "SessionDuration");
				trackParams.put("value", "1");
				trackParams.put("time", String.valueOf(sessionDuration_SEC));
				DataModel.updateNetworkForced(GarmezaApi.USER_ACTIVITY_URL.toString() + ":SessionDuration");
				RestResult response = RestClient.doPost(GarmezaApi.USER_ACTIVITY_URL.getUri(), trackParams);
				if (GarmezaGlobals.debugLevel > 1) {
					Log.v(TAG, "GarmezaImpl: onPause: PostUserActivity: response: " + response.content);
				}
			} catch (Exception e) {
				Log.v(TAG, "GarmezaImpl: onPause: PostUserActivity: ResponseException:" + e.getMessage());
			}
		}
	}

	private void markSessionEnd() {
		long storedSessionStartTime = PreferencesHandler.getLong("com.garmeza.sdk.GARMEZA_SESSION_BEGIN_TIMESTAMP", GarmezaEngine.getInstance().getApplicationContext());
		long currentTime_SEC = (System.currentTimeMillis() / 1000);
		try {
			Map<String, Object> trackParams = new HashMap<String, Object>();
			trackParams.put("metric", "SessionEndTime");
			trackParams.put("value", "1");
			trackParams.put("time", String.valueOf(currentTime_SEC));
			DataModel.updateNetworkForced(GarmezaApi.USER_ACTIVITY_URL.toString() + ":SessionEndTime");
			RestResult response = RestClient.doPost(GarmezaApi.USER_ACTIVITY_URL.getUri(), trackParams);
			if (GarmezaGlobals.debugLevel > 1) {
				Log.v(TAG, "GarmezaImpl: onPause: PostUserActivity: response: " + response.content);
			}
		} catch (Exception e) {
			Log.v(TAG, "GarmezaImpl: onPause: PostUserActivity: ResponseException:" + e.getMessage());
		}
	}

	private void markSessionStart() {
		long currentTime_SEC = (System.currentTimeMillis() / 1000);
		// The timestamp is saved before the post, so a later duration can still be computed even
		// if this post fails.
		PreferencesHandler.saveLong("com.garmeza.sdk.GARMEZA_SESSION_BEGIN_TIMESTAMP", currentTime_SEC, GarmezaEngine.getInstance().getApplicationContext());
		try {
			Map<String, Object> trackParams = new HashMap<String, Object>();
			trackParams.put("metric", "SessionStartTime");
			trackParams.put("value", "1");
			trackParams.put("time", String.valueOf(currentTime_SEC));
			DataModel.updateNetworkForced(GarmezaApi.USER_ACTIVITY_URL.toString() + ":SessionStartTime");
			RestResult response = RestClient.doPost(GarmezaApi.USER_ACTIVITY_URL.getUri(), trackParams);
			if (GarmezaGlobals.debugLevel > 1) {
				Log.v(TAG, "GarmezaImpl: onResume: PostUserActivity: response: " + response.content);
			}
		} catch (Exception e) {
			Log.v(TAG, "GarmezaImpl: onResume: PostUserActivity: ResponseException:" + e.getMessage());
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		if (GarmezaGlobals.debugLevel > 1) {
			Log.v(TAG, "SDK_TrackingSessionAsyncTask: token: " + params[0]);
		}
		// Only the first argument is read, and it must be present and non-null; an empty array or
		// null string throws here. Tokens are compared ignoring case, and any other token does
		// nothing.
		String token = params[0];
		if (token.equalsIgnoreCase("onPause")) {
			// End is posted before duration, so the duration is measured from a slightly later
			// current time.
			markSessionEnd();
			markSessionDuration();
		} else if (token.equalsIgnoreCase("onResume")) {
			markSessionStart();
		} else if (token.equalsIgnoreCase("onDestroy")) {
			// Network stats are saved before the two posts that follow.
			DataModel.saveNetworkStats();
			markSessionEnd();
			markSessionDuration();
		} else if (token.equalsIgnoreCase("startSession")) {
			markSessionStart();
		}
		return null;
	}
	
    @Override
    protected void onPostExecute(Void result) {
    	if (GarmezaGlobals.debugLevel > 1) {
    		Log.v(TAG, "SDK_TrackingSessionAsyncTask: finish");
    	}
    }

}
