/*
 * Posts the first map passed to execute to the API-session endpoint on a background thread and
 * delivers the client's result to the callback on the UI thread, where the callback can read
 * status and content.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.Map;

/**
 * 
 * Get's the API Session tokens and the client's authentication token that goes along with all REST calls
 * 
 * 
 */
public class RESTGetSessionTask extends AsyncTask<Map<String, Object>, Void, RestResult> {
	
	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTGetSessionTask";
	
	/**
	 * A reference to the callback handler
	 */
	IRESTCallback callback = null;
	
	public RESTGetSessionTask(IRESTCallback callback) {
		this.callback = callback;
	}

	/**
	 * Handle the error message gracefully
	 * @param e
	 * @return
	 */
	private RestResult processError(Exception e) {
		
		// Builds an empty result with status 0 and null content; an exception with a null message
		// gets its stack trace printed instead of a log line.
		RestResult restResult = new RestResult();
		
		if (e.getMessage() == null) {
			e.printStackTrace();
		} else {
			Log.e(TAG, "RESTGetSessionTask: processError: getMessage: "
					+ e.getMessage());
		}
		
		return restResult;
		
	}	
	
	@Override
	protected RestResult doInBackground(Map<String, Object>... params) {
		
		RestResult restResult = null;
		
		// With a null or empty argument array the request is skipped and the callback receives
		// null, so callers must check for null as well as for status.
		if ((params == null) || (params.length == 0)) {
			restResult = null;
		} else {
			
			restResult = new RestResult();
			
			try {
				
				// Only the first map is sent; any further maps are ignored, and if the post throws
				// the callback gets status 0 and null content.
				Map<String, Object> requestParams = params[0];
				restResult = RestClient.doPost(GarmezaApi.INIT_API_SESSION_URL.getUri(), requestParams);
				
				if (GarmezaGlobals.debugLevel > 0) {
					Log.v(TAG, "RESTGetSessionTask:" + restResult.content);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "RESTGetSessionTask: processError: getMessage: "
						+ e.getMessage());
			}
			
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
