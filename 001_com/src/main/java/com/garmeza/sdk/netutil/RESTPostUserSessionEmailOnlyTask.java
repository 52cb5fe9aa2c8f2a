/*
 * Signs a user in by email by posting the first string passed to execute to the email-only session
 * endpoint on a background thread, then hands the client's result to the callback on the UI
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
 * POST task to sign in a user only by email
 * 
 * 
 */
public class RESTPostUserSessionEmailOnlyTask extends AsyncTask<String, Void, RestResult> {

	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTPostUserSessionEmailOnlyTask";
	
	/**
	 * The callback handler 
	 */
	IRESTCallback callback = null;
	
	public RESTPostUserSessionEmailOnlyTask(IRESTCallback callback) {
		this.callback = callback;
	}

	@Override
	protected RestResult doInBackground(String... params) {
		
		RestResult restResult = null;
		
		// A null or empty argument array skips the request, and the callback receives null.
		if ((params == null) || (params.length == 0)) {
			restResult = null;
		} else {
			
			restResult = new RestResult();
			
			try {
				
				String postData = params[0];
				// The client's result replaces the placeholder unless the post throws, in which
				// case the callback gets status 0 and null content.
				restResult = RestClient.doPost(GarmezaApi.USER_SESSION_EMAIL_ONLY_URL.getUri(), postData);
				
				if (GarmezaGlobals.debugLevel > 0) {
					Log.v(TAG, "RESTPostUserSessionEmailOnlyTask:" + restResult.content);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "RESTPostUserSessionEmailOnlyTask: processError: getMessage: "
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
