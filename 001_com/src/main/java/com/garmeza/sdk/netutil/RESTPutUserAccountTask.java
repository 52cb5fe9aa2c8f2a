/*
 * Updates the user account by sending the first string passed to execute as a PUT body to the
 * user-account endpoint on a background thread, and hands the result to the callback on the UI
 * thread.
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
 * Update's the user's Account
 * 
 * 
 */
public class RESTPutUserAccountTask extends AsyncTask<String, Void, RestResult> {

	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTPostUserSessionEmailOnlyTask";

	/**
	 * The callback handler 
	 */
	IRESTCallback callback = null;
	
	public RESTPutUserAccountTask(IRESTCallback callback) {
		this.callback = callback;
	}

	@Override
	protected RestResult doInBackground(String... params) {

		RestResult restResult = null;
		
		// With no string the request is skipped and the callback receives null.
		if ((params == null) || (params.length == 0)) {
			restResult = null;
		} else {
			
			restResult = new RestResult();
			
			try {
				
				String postData = params[0];
				// The client's result replaces the placeholder; if doPut throws, the placeholder
				// is returned with status 0 and null content.
				restResult = RestClient.doPut(GarmezaApi.USER_ACCOUNT_URL.getUri(), postData);
				
				if (GarmezaGlobals.debugLevel > 0) {
					Log.v(TAG, "RESTPutUserAccountTask:" + restResult.content);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "RESTPutUserAccountTask: processError: getMessage: "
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
