/*
 * Signs in a guest by posting no parameters to the guest sign-in endpoint on a background thread,
 * then hands the result to the callback on the UI thread; arguments to execute are ignored.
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
 * POST to the server to sign in a user - anonymously i.e. SIGN IN GUEST
 * 
 * 
 */
public class RESTPostUserSessionGuestTask extends AsyncTask<String, Void, RestResult> {
	
	/**
	 * The TAG for LogCat
	 */
	private final static String TAG = "Garmeza.RESTPostUserSessionGuestTask";
	
	/**
	 * Callback handler
	 */
	IRESTCallback callback = null;

	public RESTPostUserSessionGuestTask(IRESTCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Handle the error message gracefully
	 * @param e
	 * @return
	 */
	private RestResult processError(Exception e) {
		
		// Returns an empty result with status 0 and null content, logging the message or printing
		// the stack trace when the message is null.
		RestResult restResult = new RestResult();
		
		if (e.getMessage() == null) {
			e.printStackTrace();
		} else {
			Log.e(TAG, "RESTPostUserSessionGuestTask: processError: getMessage: "
					+ e.getMessage());
		}
		
		return restResult;
		
	}

	@Override
	protected RestResult doInBackground(String... params) {
		
		RestResult restResult = new RestResult();
		
		try {
			
			// The cast picks the map overload of doPost, since a bare null would match the String
			// overload too and not compile; the client's result replaces the placeholder unless
			// the call throws.
			restResult = RestClient.doPost(GarmezaApi.SIGN_IN_GUEST_URL.getUri(), (Map<String, Object>)null);
			
			if (GarmezaGlobals.debugLevel > 0) {
				Log.v(TAG, "RESTPostUserSessionGuestTask:" + restResult.content);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "RESTPostUserSessionGuestTask: processError: getMessage: "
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
