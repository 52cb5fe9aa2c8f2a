/*
 * Posts a string body, the first argument to execute, to the user-achievements endpoint on a
 * background thread and delivers the client's result to the callback on the UI thread.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * 
 * POST the achievements back up
 * 
 * 
 */
public class RESTPostUserAchievementsTask extends AsyncTask<String, Void, RestResult> {

	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTPostUserAchievementsTask";
	
	/**
	 * The callback handler 
	 */
	IRESTCallback callback = null;
	
	public RESTPostUserAchievementsTask(IRESTCallback callback) {
		this.callback = callback;
	}

	@Override
	protected RestResult doInBackground(String... params) {
		
		RestResult restResult = null;
		
		// Called with no string, the task sends nothing and the callback gets null.
		if ((params == null) || (params.length == 0)) {
			restResult = null;
		} else {
			
			restResult = new RestResult();
			
			try {
				
				String postData = params[0];
				// The client's result replaces the placeholder; if the post throws, the
				// placeholder with status 0 and null content is returned instead.
				restResult = RestClient.doPost(GarmezaApi.USER_ACHIEVEMENTS_URL.getUri(), postData);
				
				if (GarmezaGlobals.debugLevel > 0) {
					Log.v(TAG, "RESTPostUserAchievementsTask:" + restResult.content);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "RESTGetSessionTask: processError: getMessage: "
						+ e.getMessage());
			}
			
		}
		
		return restResult;
		
	}
	
	protected void onPostExecute(RestResult restResult) {
		if (callback != null) {
			callback.restResult(restResult);
		}
	}	

}
