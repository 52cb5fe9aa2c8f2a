/*
 * Sends a DELETE with an empty body to the sign-out endpoint on a background thread, then hands
 * the result to the callback on the UI thread; any arguments passed to execute are ignored.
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
 * Performs a REST DELETE to sign out
 * 
 * 
 */
public class RESTDeleteUserSessionTask extends AsyncTask<String, Void, RestResult> {
	
	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTDeleteUserSessionTask";
	
	/**
	 * A reference to the callback handler
	 */
	IRESTCallback callback = null;
	
	public RESTDeleteUserSessionTask(IRESTCallback callback) {
		this.callback = callback;
	}

	@Override
	protected RestResult doInBackground(String... params) {
		
		RestResult restResult = new RestResult();
		
		try {
			
			// The client's result replaces the placeholder; if the call throws, the placeholder is
			// returned with status 0 and null content.
			restResult = RestClient.doDelete(GarmezaApi.SIGN_OUT_URL.getUri(), "");
			
			if (GarmezaGlobals.debugLevel > 0) {
				Log.v(TAG, "RESTDeleteUserSessionTask:" + restResult.content);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "RESTDeleteUserSessionTask: processError: getMessage: "
					+ e.getMessage());
		}
		
		return restResult;
	}

	@Override
	protected void onPostExecute(RestResult restResult) {
		// A null callback turns the task into fire and forget, and the result is dropped.
		if (callback != null) {
			callback.restResult(restResult);
		}
	}

}
