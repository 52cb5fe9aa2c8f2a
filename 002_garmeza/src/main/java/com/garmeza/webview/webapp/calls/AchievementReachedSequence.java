/*
 * Drives the achievement notification as a chain of asynchronous webapp calls, each response
 * handler starting the next step through webapp.getAchievementCmndSequence(). With the in-game
 * hook window enabled, showNotification requests portrait HTML, then landscape HTML, then portrait
 * CSS, then landscape CSS, and each step stores the previous result in a field before sending its
 * own request. showNotification_Final then hands all four strings to the window manager. Because
 * the chain goes back through the webapp getter, the fields only build up across steps on the
 * instance that getter returns. The ctx set by start is read in showNotification_Final, so start
 * must run before the chain finishes.
 */
package com.garmeza.webview.webapp.calls;

import android.app.Activity;

import com.garmeza.GarmezaEngine;
import com.garmeza.parser.NativeParser;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;
import com.garmeza.webview.webapp.responses.GetViewHtmlCustomizedCallResponse;
import com.garmeza.window.GarmezaWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

//this class handles the achievement reached call to webapp and its various responses
public class AchievementReachedSequence {

	private final String TAG = "AchievementReachedSequence";
	
	/**
	 * Activity captured by start; read only in showNotification_Final, where it is logged and
	 * given to the window manager before the notification is prepared.
	 */
	private Activity ctx;
	private WebApp webapp;
	/**
	 * The four view strings below start as null and are filled one per chain step, in the order
	 * portrait HTML, landscape HTML, portrait CSS, landscape CSS.
	 */
	private String htmlPortrait;
	private String htmlLandscape;
	
	private String cssPortrait;
	private String cssLandscape;
	
	private final String JSONKEY_ID = "id";
	/**
	 * Opening of the request JSON that the chain steps complete. For example, location "bottom"
	 * and portrait give {"id":"notification","location":"bottom","orientation":"portrait"} once
	 * the postfix closes the object.
	 */
	private final String WEBAPP_GETVIEWCSS_ID_PREFIX = "{\"id\":\"notification\",\"location\":\"";
	private final String WEBAPP_GETVIEWCSS_ID_POSTFIX = "\"}";
	
	public AchievementReachedSequence (WebApp webapp) {
		
		this.webapp = webapp;
		this.htmlPortrait = null;
		this.htmlLandscape = null;
		this.cssPortrait = null;
		this.cssLandscape = null;
	}
	
	//start achievement reached sequence.
	//queues the achievementReached call to the webapp with the achievement id
	public void start (Activity activity, String achievementId) {

		DebugLog("AchievementReachedSequence: start: %s", achievementId);

		this.ctx = activity;
		
		//prepare JSON with the achievement id and call javascript function
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put(JSONKEY_ID, achievementId);
		}	
		catch (JSONException e)
		{
			// If the id cannot be put into the JSON, the global achievement-reached failure
			// callback fires and nothing is queued.
			this.webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler().onfail();
			e.printStackTrace();
			return;
		}		
		
		if (GarmezaGlobals.getSequenceLogging())
			GarmezaGlobals.printSequence(TAG, "achievementReached ----->");
		

		// No response handler is passed, so this call does not itself lead on to showNotification.
		this.webapp.getWebViewManager().queueJSFunction("achievementReached" , jsonobj, null);	
	}
	
	//first call in the notification chain. with the in game hook window enabled the portrait html
	//is requested, otherwise the css elements of the notification
	public void showNotification () {

		// Both handlers are built up front, but each branch below uses only one of them.
		GetViewHtmlPortraitCallResponse  cbHandlerViewHTMLPortrait = new GetViewHtmlPortraitCallResponse(webapp);
		GetViewHtmlCustomizedCallResponse cbHandlerGetCSSElements = new GetViewHtmlCustomizedCallResponse(webapp);
		String param ="";
	    

	    // With the hook window disabled, the four-step HTML/CSS chain is skipped, and
	    // getCSSElements goes to a handler whose continuation is not defined in this class.
	    if (webapp.getGarmeza().isInGameHookWindowEnabled()) {
	    	
	    	if (GarmezaGlobals.getSequenceLogging())
	    		GarmezaGlobals.printSequence(TAG, "getViewHTML ----->");
	    	
	    	// Only the location varies between calls; the orientation text is spliced between the
	    	// location and the postfix.
	    	param	= WEBAPP_GETVIEWCSS_ID_PREFIX + 
	    			  webapp.getGarmeza().getNotificationLocation() + 
	    			  "\",\"orientation\":\"portrait"   +
	    			  WEBAPP_GETVIEWCSS_ID_POSTFIX;
	    	
	    	this.webapp.getWebappHandler().callJSFunction("getViewHTML", param, cbHandlerViewHTMLPortrait);
	    }
	    else {
    		if (GarmezaGlobals.getSequenceLogging())
    			GarmezaGlobals.printSequence(TAG, "getCSSElements ----->");
	    	
	    	// This request carries a fixed id and no location or orientation.
	    	this.webapp.getWebappHandler().callJSFunction("getCSSElements","{\"id\":\"notification\"}",cbHandlerGetCSSElements);
	    }
	}
	
	//this is called after we call getviewhtml for portrait
	public void showNotication_GetViewHtmlLandscape (String htmlPortrait) {
		
		// The portrait HTML must be stored now, because this object cannot request it again later
		// in the chain.
		UpdateHTMLPortrait(htmlPortrait);
		
		GetViewHtmlLandscapeCallResponse  cbHandlerViewHTMLLandscape = new GetViewHtmlLandscapeCallResponse(webapp);
		
    	if (GarmezaGlobals.getSequenceLogging())
    		GarmezaGlobals.printSequence(TAG, "getViewHTML ----->");
    	
    	String param = WEBAPP_GETVIEWCSS_ID_PREFIX + 
    				   this.webapp.getGarmeza().getNotificationLocation() + 
    				   "\",\"orientation\":\"landscape"   +
    				   WEBAPP_GETVIEWCSS_ID_POSTFIX;

    	this.webapp.getWebappHandler().callJSFunction("getViewHTML", param, cbHandlerViewHTMLLandscape);	    	
	}


	// deprecated: only logs an error, the portrait and landscape variants are used instead
	public void showNotication_GetViewCSS (String htmlLandscape) {
		// Only logs an error; it stores nothing and does not continue the chain.
		Logs.e(TAG, TAG + ": ERROR: showNotication_GetViewCSS has been deprecated! Use showNotication_GetViewCSSPortrait and showNotication_GetViewCSSLandscape isntead!");
	}
	
	// this function is called after we get getViewHTML landscape call back
	public void showNotication_GetViewCSSPortrait (String htmlLandscape) {

    	// The landscape HTML from the previous step is kept before the CSS requests begin.
    	UpdateHTMLLandscape(htmlLandscape);
    	
    	DebugLog("AchievementReachedSequence: In Game hook location : %s", webapp.getGarmeza().getNotificationLocation());

    	// This is the same JSON as the portrait getViewHTML request; only the called JS function
    	// differs.
    	String param = WEBAPP_GETVIEWCSS_ID_PREFIX + 
    				   this.webapp.getGarmeza().getNotificationLocation() + 
						"\",\"orientation\":\"portrait"   +
    				   WEBAPP_GETVIEWCSS_ID_POSTFIX;

    	DebugLog("AchievementReachedSequence: showNotification: getViewCSS: json: %s"  , param);
    	
    	if (GarmezaGlobals.getSequenceLogging())
    		GarmezaGlobals.printSequence(TAG, "getViewCSS ----->");
    	
    	GetViewCSSPortraitCallResponse cbHandlerViewCSS = new GetViewCSSPortraitCallResponse(webapp);
    	this.webapp.getWebappHandler().callJSFunction("getViewCSS", param, cbHandlerViewCSS);
	}

	// this function is called after we get getViewCSSPortrait callback
	public void showNotication_GetViewCSSLandscape (String cssPortrait) {

    	// The portrait CSS is stored so that showNotification_Final can pass it to the window
    	// manager with the portrait HTML.
    	UpdateCSSPortrait(cssPortrait);
    	
    	DebugLog("AchievementReachedSequence: In Game hook location : %s", webapp.getGarmeza().getNotificationLocation());

    	String param = WEBAPP_GETVIEWCSS_ID_PREFIX +
    				   this.webapp.getGarmeza().getNotificationLocation() +
				       "\",\"orientation\":\"landscape"   +
    				   WEBAPP_GETVIEWCSS_ID_POSTFIX;

    	DebugLog("AchievementReachedSequence: showNotification: getViewCSS: json: %s"  , param);
    	
    	if (GarmezaGlobals.getSequenceLogging()) 
    		GarmezaGlobals.printSequence(TAG, "getViewCSS ----->");
    	
    	GetViewCSSLandscapeCallResponse cbHandlerViewCSS = new GetViewCSSLandscapeCallResponse(webapp);
    	this.webapp.getWebappHandler().callJSFunction("getViewCSS", param, cbHandlerViewCSS);
	}

	
	//this function is called after we get CSS landscape call back
	public void showNotification_Final (String cssLandscape) {
		// The parameter is both stored in the field and passed directly on the landscape line, so
		// both hold the same value.
		UpdateCSSLandscape(cssLandscape);
		
		GarmezaEngine garmezaEngine = this.webapp.getGarmeza();
		GarmezaWindowManager lwm = garmezaEngine.getLwm();
		
		//update whatever we got
		lwm.storePortraitParameters(this.htmlPortrait, this.cssPortrait);
		lwm.storeLandscapeParameters(this.htmlLandscape, cssLandscape);
		
		if (garmezaEngine.isInGameHookWindowEnabled()) {
			DebugLog("AchievementReachedSequence: in game hook window enabled!");

			// When the window manager is disabled, nothing is shown and the strings just stored
			// stay unused here.
			if (lwm.isEnabled()) {
				DebugLog("AchievementReachedSequence: context: %s", ctx.toString());

				// The activity context must be set before prepareShowInAppNotification so the
				// window can attach to the activity from start.
				this.webapp.getGarmeza().getLwm().setActivityContext(ctx);

				lwm.prepareShowInAppNotification();

			} else {
				DebugLog("AchievementReachedSequence: lwm has been disabled - webapp may be using context");
			}
		}
		else {
			DebugLog("AchievementReachedSequence: showNotification_Final in game hook window disabled!");
			// Without the hook window, only the portrait pair is rendered.
			showNotificationWithoutInGameHookWindow(this.htmlPortrait, this.cssPortrait);
		}
		
	}
	
	//using native achievement
	public void showNotificationWithoutInGameHookWindow (String html, String css) {
		
		// The parser takes the engine's render manager, and parse builds the native view from the
		// HTML and CSS strings.
		NativeParser parser = new NativeParser(this.webapp.getGarmeza().getRenderManager());
		parser.parse(html,css);
		DebugLog("AchievementReachedSequence: json from getstuff: %s",parser.getStuff());
	}
	
	
	private void UpdateHTMLPortrait(String html) {
		this.htmlPortrait = html;
	}

	private void UpdateHTMLLandscape(String html) {
		this.htmlLandscape = html;
	}

	private void UpdateCSSPortrait(String css) {
		this.cssPortrait = css;
	}

	private void UpdateCSSLandscape(String css) {
		this.cssLandscape = css;
	}

	
	//Call back handler of the web app's get html landscape call
	class GetViewHtmlLandscapeCallResponse extends GenericWebappResponse {
		
		private WebApp webapp;

		public GetViewHtmlLandscapeCallResponse (WebApp webapp) {
			super();
			this.webapp = webapp;
		}
		
		public void onResponse(String result) {
			// Logs at most the first 20 characters; Math.min keeps substring in range, so a
			// 5-character result logs all 5.
			DebugLog("AchievementReachedSequence: GetViewHtmlLandscapeCallback: onResponse: %s ..." , result.substring(0, Math.min(result.length(), 20)));
			// The full response is logged only when debugLevel is above 1.
			DebugLog1("AchievementReachedSequence:  GetViewHtmlLandscapeCallback: onResponse: %s" , result);
			
			if (GarmezaGlobals.getSequenceLogging()) {
				GarmezaGlobals.printSequence(TAG, "html <-----");
			}
			
			// An empty result ends the chain here; only an error is logged, and no failure
			// callback fires.
			if (result == null || result.length() == 0) {
				//no result
				Logs.e(TAG,"showNotification: GetViewHtmlLandscapeCallback: onResponse: invalid response: "+result);
				return;
			}

			else {
				//landscape html received, request the portrait css next
				this.webapp.getAchievementCmndSequence().showNotication_GetViewCSSPortrait(result);
				
			}		
		}
	}
	
	//Call back handler of the web app's get html portrait call
	class GetViewHtmlPortraitCallResponse extends GenericWebappResponse {
		
		private WebApp webapp;

		public GetViewHtmlPortraitCallResponse (WebApp webapp) {
			super();
			this.webapp = webapp;
		}
		
		public void onResponse(String result) {
			DebugLog("AchievementReachedSequence: GetViewHtmlPortraitCallback: onResponse: %s ..." , result.substring(0, Math.min(result.length(), 20)));
			DebugLog1("AchievementReachedSequence: GetViewHtmlPortraitCallback: onResponse: %s" , result);
			
			if (GarmezaGlobals.getSequenceLogging())
				GarmezaGlobals.printSequence(TAG, "html <-----");

			
			if (result == null || result.length() == 0) {
				//no result
				Logs.e(TAG,"showNotification: GetViewHtmlPortraitCallback: onResponse: invalid response: "+result);
				return;
			}

			else {
				//portrait html received, request the landscape html next
				this.webapp.getAchievementCmndSequence().showNotication_GetViewHtmlLandscape(result);
				
			}		
		}
	}	
	
	//Call back handler of the web app's get css portrait call
	class GetViewCSSPortraitCallResponse extends GenericWebappResponse {
		
		/**
		 * Shadows the outer TAG, so the sequence log lines from this handler carry
		 * "GetViewCSSCallResponse".
		 */
		private final String TAG = "GetViewCSSCallResponse";
		private WebApp webapp;

		public GetViewCSSPortraitCallResponse (WebApp webapp) {
			super();
			this.webapp = webapp;
		}
		
		public void onResponse(String result) {
			DebugLog("AchievementReachedSequence: GetViewCSSPortraitCallback: onResponse: %s ..." , result.substring(0, Math.min(result.length(), 20)));
			DebugLog1("AchievementReachedSequence: GetViewCSSPortraitCallback: onResponse: %s" , result);

			if (GarmezaGlobals.getSequenceLogging())
				GarmezaGlobals.printSequence(TAG, "css <-----");

			
			if (result == null || result.length() == 0) {
				//no result
				Logs.e(TAG,"showNotification: GetViewCSSPortraitCallback: onResponse: invalid response: "+result);
				return;
			}
			else {
				//portrait css received, request the landscape css next
				this.webapp.getAchievementCmndSequence().showNotication_GetViewCSSLandscape(result);
			}
		}
	}
	
	//Call back handler of the web app's get css land scape call
	class GetViewCSSLandscapeCallResponse extends GenericWebappResponse {
		
		/**
		 * Shadows the outer TAG in the same way as the portrait CSS handler.
		 */
		private final String TAG = "GetViewCSSCallResponse";
		private WebApp webapp;

		public GetViewCSSLandscapeCallResponse (WebApp webapp) {
			super();
			this.webapp = webapp;
		}
		
		public void onResponse(String result) {
			DebugLog("AchievementReachedSequence: GetViewCSSLandscapeCallback: onResponse: %s ..." , result.substring(0, Math.min(result.length(), 20)));
			DebugLog1("AchievementReachedSequence: GetViewCSSLandscapeCallback: onResponse: %s",result);

			if (GarmezaGlobals.getSequenceLogging())
				GarmezaGlobals.printSequence(TAG, "css <-----");
				
			
			if (result == null || result.length() == 0) {
				//no result
				Logs.e(TAG,"showNotification: GetViewCSSLandscapeCallback: onResponse: invalid response: "+result);
				return;
			}
			else {
				//landscape css received, all parts are available to show the notification
				this.webapp.getAchievementCmndSequence().showNotification_Final(result);
			}
		}
	}

	/**
	 * Returns null until the portrait HTML step has run.
	 */
	public String getHtmlPortrait() {
		return this.htmlPortrait;
	}

	public String getHtmlLandscape() {
		return this.htmlLandscape;
	}
	
	/**
	 * Logs only when debugLevel is above 0; String.format runs only inside the check.
	 */
	private void DebugLog (String formatString, Object... args) {
		
		if (GarmezaGlobals.debugLevel>0) {
			Logs.v(TAG, String.format(formatString, args));
		}
	}
	
	/**
	 * Same as DebugLog, but requires debugLevel above 1, for full response dumps.
	 */
	private void DebugLog1 (String formatString, Object... args) {
		
		if (GarmezaGlobals.debugLevel>1) {
			Logs.v(TAG, String.format(formatString, args));
		}
	}
	
}
