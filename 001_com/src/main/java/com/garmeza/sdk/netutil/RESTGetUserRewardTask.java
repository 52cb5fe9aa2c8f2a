/*
 * Fetches the user's reward with a GET that sends no parameters, on a background thread, and hands
 * the result to the callback on the UI thread; arguments to execute are ignored.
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
 * Get's the user's 'reward'
 * 
 * 
 */
public class RESTGetUserRewardTask extends AsyncTask<String, Void, RestResult> {
	
	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTGetUserRewardTask";
	
	/**
	 * Callback handler
	 */
	IRESTCallback callback = null;
	
	public RESTGetUserRewardTask(IRESTCallback callback) {
		this.callback = callback;
	}

	/**
	 * Handle the error message gracefully
	 * @param e
	 * @return
	 */
	private RestResult processError(Exception e) {
		
		// Produces an empty result with status 0 and null content, logging the exception message
		// or printing the stack trace when that message is null.
		RestResult restResult = new RestResult();
		
		if (e.getMessage() == null) {
			e.printStackTrace();
		} else {
			Log.e(TAG, "RESTGetUserRewardTask: processError: getMessage: "
					+ e.getMessage());
		}
		
		return restResult;
		
	}	
	
	@Override
	protected RestResult doInBackground(String... params) {
		
		RestResult restResult = new RestResult();
		
		try {
			
			restResult.content = RestClient.doGet(GarmezaApi.REWARD_URL.getUri(), null);
			// 200 reflects only that doGet returned without throwing; on an exception the result
			// keeps status 0 and null content.
			restResult.status = 200;
			
			if (GarmezaGlobals.debugLevel > 0) {
				Log.v(TAG, "RESTGetUserRewardTask:" + restResult.content);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "RESTGetUserRewardTask: processError: getMessage: "
					+ e.getMessage());
		}
		
		return restResult;
	}

	@Override
	protected void onPostExecute(RestResult restResult) {
		if (callback != null) {
			callback.restResult(restResult);
		}
	}

}
