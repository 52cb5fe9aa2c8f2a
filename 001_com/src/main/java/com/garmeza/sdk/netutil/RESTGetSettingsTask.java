/*
 * Requests the app settings with a GET that carries the first map passed to execute, on a
 * background thread, and passes the result to the callback on the UI thread.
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
 * Get's the settings for this app
 * 
 * 
 */
public class RESTGetSettingsTask extends AsyncTask<Map<String, Object>, Void, RestResult> {
	
	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTGetSettingsTask";
	
	/**
	 * A reference to the callback handler
	 */
	IRESTCallback callback = null;

	/**
	 * Handle the error message gracefully
	 * @param e
	 * @return
	 */
	private RestResult processError(Exception e) {
		
		// Gives back a fresh result with status 0 and null content, logging the message or, when
		// the message is null, printing the stack trace.
		RestResult restResult = new RestResult();
		
		if (e.getMessage() == null) {
			e.printStackTrace();
		} else {
			Log.e(TAG, "RESTGetSettingsTask: processError: getMessage: "
					+ e.getMessage());
		}
		
		return restResult;
		
	}	
	
	public RESTGetSettingsTask(IRESTCallback callback) {
		this.callback = callback;
	}

	@Override
	protected RestResult doInBackground(Map<String, Object>... params) {
		
		RestResult restResult = null;
		
		// No map at all yields a null result, which is still handed to the callback.
		if ((params == null) || (params.length == 0)) {
			restResult = null;
		} else {
			
			restResult = new RestResult();
			
			try {
				
				Map<String, Object> requestParams = params[0];
				restResult.content = RestClient.doGet(GarmezaApi.SETTINGS_URL.getUri(), requestParams);
				// 200 is assumed once doGet returns rather than taken from the response; if it
				// throws, status stays 0 and content null.
				restResult.status = 200;
				
				if (GarmezaGlobals.debugLevel > 0) {
					Log.v(TAG, "RESTGetSettingsTask:" + restResult.content);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "RESTGetSettingsTask: processError: getMessage: "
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
