/*
 * Posts a location string, the first argument to execute, to the user-location endpoint on a
 * background thread; there is no callback, and the result is only logged when the debug level is
 * above 0.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * 
 * Post the user's location
 * 
 * 
 */
public class RESTPostUserLocationTask extends AsyncTask<String, Void, RestResult> {
	
	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTPostUserLocationTask";
	
	public RESTPostUserLocationTask() {
		
	}

	@Override
	protected RestResult doInBackground(String... params) {
		
		RestResult restResult = null;
		
		// Without a string the request is skipped and the task ends with null.
		if ((params == null) || (params.length == 0)) {
			restResult = null;
		} else {
			
			restResult = new RestResult();
			
			try {
				
				String postData = params[0];
				restResult = RestClient.doPost(GarmezaApi.USER_LOCATION_URL.getUri(), postData);
				
				if (GarmezaGlobals.debugLevel > 0) {
					Log.v(TAG, "RESTPostUserLocationTask:" + restResult.content);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "RESTPostUserLocationTask: processError: getMessage: "
						+ e.getMessage());
			}
			
		}
		
		return restResult;
	}

	/**
	 * Left empty, so the result is discarded and callers get no word of whether the post
	 * succeeded.
	 */
	@Override
	protected void onPostExecute(RestResult restResult) {
	}

}
