/*
 * Fetches the app object with a GET that sends no query parameters, on a background thread, and
 * delivers it to the callback on the UI thread; the arguments to execute are ignored.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * This gets the app json object
 * 
 * 
 */
public class RESTGetAppTask extends AsyncTask<String, Void, RestResult> {

	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTGetAppTask";
	
	/**
	 * The callback handler
	 */
	IRESTCallback callback = null;
	
	public RESTGetAppTask(IRESTCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Process THIS error message problem
	 * @param e
	 * @return
	 */
	private RestResult processError(Exception e) {
		
		// Returns a fresh result with status 0 and null content; a message-less exception has its
		// stack trace printed instead of a log line.
		RestResult restResult = new RestResult();
		
		if (e.getMessage() == null) {
			e.printStackTrace();
		} else {
			Log.e(TAG, "RESTGetAppTask: processError: getMessage: "
					+ e.getMessage());
		}
		
		return restResult;
		
	}	

	@Override
	protected RestResult doInBackground(String... params) {
		
		RestResult restResult = new RestResult();
		
		try {
			
			restResult.content = RestClient.doGet(GarmezaApi.INIT_APP_URL.getUri(), null);
			// Set by hand, not read from the response: reaching this line only means doGet
			// returned without throwing, while an exception leaves status 0 and content null.
			restResult.status = 200;
			
			if (GarmezaGlobals.debugLevel > 0) {
				Log.v(TAG, "RESTGetAppTask:" + restResult.content);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "RESTGetAppTask: processError: getMessage: "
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
