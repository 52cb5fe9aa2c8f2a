/*
 * Builds the in-game button view from two chained webapp calls, keeping the returned HTML in a
 * field until the CSS arrives. start sets the activity context on the window manager before
 * anything is requested. The response handlers reach the next step through
 * webapp.getGarmezaButtonCmdSequence(), so the stored HTML is only present if that getter returns
 * this same instance. An empty response logs an error and ends the chain without any callback.
 */
package com.garmeza.webview.webapp.calls;

import android.app.Activity;

import com.garmeza.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;
import com.garmeza.window.GarmezaWindowManager;

import org.json.JSONObject;

/**
 * The chain runs getGarmezaButtonHtml, then getGarmezaButtonCSS, then showNotification_Final. Each
 * step is started by the previous response handler.
 */
public class GarmezaButtonSequence {

	private static final String TAG = GarmezaButtonSequence.class.getName();
	
	private WebApp webapp;
	
	/**
	 * Button HTML from the first response, held until showNotification_Final stores it for both
	 * orientations.
	 */
	private String html;
	
	public GarmezaButtonSequence (WebApp webapp) {
		
		this.webapp = webapp;
		html = null;
	}
	
	public void start (Activity activity) {
		
		DebugLog("GarmezaButtonSequence: start:");

		// The context is set at the start, before any response arrives, because
		// showNotification_Final does not receive an activity.
		this.webapp.getGarmeza().getLwm().setActivityContext(activity);

		// The HTML request carries an empty JSON object.
		JSONObject jsonobj = new JSONObject();

		if (GarmezaGlobals.getSequenceLogging())
			GarmezaGlobals.printSequence(TAG, "getGarmezaButtonHtml ----->");
		
	    GetGarmezaButtonHtmlCallResponse cbHandlerViewHTML = new GetGarmezaButtonHtmlCallResponse(webapp);
	    this.webapp.getWebViewManager().queueJSFunction("getGarmezaButtonHtml" , jsonobj, cbHandlerViewHTML);
	}
	
	public void getGarmezaButtonCSS(String html) {
		
		UpdateHTML(html);

		DebugLog("In Game hook location : %s", webapp.getGarmeza().getNotificationLocation());
		// For location "top" this gives {"id":"button","location":"top"}, with no orientation
		// because one CSS serves both orientations.
		String param ="{\"id\":\"button\",\"location\":\""+
					  			webapp.getGarmeza().getNotificationLocation()+"\"}"; 
		
		DebugLog("GarmezaButtonSequence: getGarmezaButtonCSS: json: %s", param);

    	if (GarmezaGlobals.getSequenceLogging())
    		GarmezaGlobals.printSequence(TAG, "getGarmezaButtonCSS ----->");

    	GetGarmezaButtonCSSCallResponse cbHandlerViewCSS = new GetGarmezaButtonCSSCallResponse(webapp);
    	this.webapp.getWebappHandler().callJSFunction("getGarmezaButtonCSS", param, cbHandlerViewCSS);
	}
	
	
	public void showNotification_Final(String css) {
		
		GarmezaEngine garmezaEngine = this.webapp.getGarmeza();
		GarmezaWindowManager lwm = garmezaEngine.getLwm();
		
		// When the hook window is disabled, the received CSS and the stored HTML are dropped and
		// nothing is shown.
		if (garmezaEngine.isInGameHookWindowEnabled()) {
			DebugLog("in game hook window enabled!");
			
			//the button uses the same html and css for both orientations
			lwm.storePortraitParameters(this.html, css);
			lwm.storeLandscapeParameters(this.html, css);
			
			lwm.prepareShowInAppNotification();
		}
	}

	private void UpdateHTML(String html) {
		this.html = html;
	}
	
	//Call back handler of the web app's getGarmezaButtonHtml call
	class GetGarmezaButtonHtmlCallResponse extends GenericWebappResponse {
		
		private WebApp webapp;

		public GetGarmezaButtonHtmlCallResponse (WebApp webapp) {
			super();
			this.webapp = webapp;
		}
		
		public void onResponse(String result) {

			DebugLog("GetGarmezaButtonHtmlCallback: onResponse: %s", result);
			
			if (GarmezaGlobals.getSequenceLogging())
				GarmezaGlobals.printSequence(TAG, "html <-----");
			
			if (result == null || result.length() == 0) {
				//no result
				Logs.e(TAG,"GetGarmezaButtonHtmlCallback: onResponse: invalid response: "+result);
				return;
			}
			else {
			
				// Passes the HTML to the next step, which stores it before requesting CSS.
				webapp.getGarmezaButtonCmdSequence().getGarmezaButtonCSS(result);
			}		
		}
	}
	
	//Call back handler of the web app's getGarmezaButtonCSS call
	class GetGarmezaButtonCSSCallResponse extends GenericWebappResponse {
		
		/**
		 * Shadows the outer TAG, so this handler's log lines carry "GetViewCSSCallResponse".
		 */
		private final String TAG = "GetViewCSSCallResponse";
		private WebApp webapp;

		public GetGarmezaButtonCSSCallResponse (WebApp webapp) {
			super();
			this.webapp = webapp;
		}
		
		public void onResponse(String result) {

			DebugLog(" GetGarmezaButtonCSSCallback: onResponse: %s" , result);

			if (GarmezaGlobals.getSequenceLogging())
				GarmezaGlobals.printSequence(TAG, "css <-----");
				
			
			if (result == null || result.length() == 0) {
				//no result
				Logs.e(TAG,"GetGarmezaButtonCSSCallback: onResponse: invalid response: "+result);
				return;
			}
			else {
			
				webapp.getGarmezaButtonCmdSequence().showNotification_Final(result);
			}
		}
	}
	
	/**
	 * This class logs only when debugLevel is above 1.
	 */
	private void DebugLog (String formatString, Object... args) {
		
		if (GarmezaGlobals.debugLevel>1) {
			Logs.v(TAG, String.format(formatString, args));
		}
	}
	
}
