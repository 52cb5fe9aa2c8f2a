/*
 * Fetches session tokens from the webapp with one queued call. A non-empty response is forwarded
 * through webapp.getSessionTokensCmdSequence() as raw JSON to the global success callback. An
 * empty response triggers the failure callback instead.
 */
package com.garmeza.webview.webapp.calls;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONObject;

public class GetSessionTokensSequence {

	private static final String TAG = GetSessionTokensSequence.class.getName();
	
	private WebApp webapp;
	
	private String html;
	
	public GetSessionTokensSequence (WebApp webapp) {
		
		this.webapp = webapp;
		html = null;
	}
	
	public void start () {

	    GetSessionTokensCallResponse cbHandler = new GetSessionTokensCallResponse(webapp);

		JSONObject jsonobj = new JSONObject();
		// The request carries an empty JSON object; the handler decides which callback fires.
		this.webapp.getWebViewManager().queueJSFunction("getSessionTokens" , jsonobj, cbHandler);
	}
	
	public void getSessionTokensResponse(String json) {

		 // The response string is passed on unparsed; the callback handler receives the JSON text
		 // as-is.
		 this.webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getSessionTokensCBHandler().onGarmezaGetSessionTokensSucess(json);
	}
	
	
	//Call back handler of the web app's getSessionTokens call
	class GetSessionTokensCallResponse extends GenericWebappResponse {
		
		private WebApp webapp;

		public GetSessionTokensCallResponse (WebApp webapp) {
			super();
			this.webapp = webapp;
		}
		
		public void onResponse(String result) {

			DebugLog("GetSessionTokensCallResponse: onResponse: %s", result);
			
			if (GarmezaGlobals.getSequenceLogging())
				GarmezaGlobals.printSequence(TAG, "html <-----");

			
			if (result == null || result.length() == 0) {
				//no result
				Logs.e(TAG,"GetSessionTokensCallResponse: onResponse: invalid response: "+result);
				
				// Unlike the notification sequences, an empty response reports failure to the
				// caller's callback before returning.
				webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getSessionTokensCBHandler().onGarmezaGetSessionTokensFailed();

				return;
			}
			else {
			
				webapp.getSessionTokensCmdSequence().getSessionTokensResponse(result);
			}		
		}
	}
	
	
	/**
	 * Logs only when debugLevel is above 0.
	 */
	private void DebugLog (String formatString, Object... args) {
		
		if (GarmezaGlobals.debugLevel>0) {
			Logs.v(TAG, String.format(formatString, args));
		}
	}
	
	
}
