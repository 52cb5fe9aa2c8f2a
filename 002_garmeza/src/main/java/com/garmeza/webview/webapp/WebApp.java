/*
 * Bridges a WebView's JavaScript and native Android code in both directions. Calls from JavaScript
 * arrive at callAndroidFunction, which picks an action by exact function name: logging, closing or
 * showing the webview, closing a notification, recording init state, setting orientation,
 * achievement results or opening a store page. Calls to JavaScript are appended by queueJSFunction
 * to a list. A GarmezaJSCommandQueue thread, started by setWebappState(ENABLED), takes commands
 * from that list one at a time and hands each back through callJSFunction to the
 * WebAppCallHandler. The state goes to INITIALIZING when a page finishes loading and an
 * InitSequence starts, then to INITIALIZED or DISABLED when JavaScript reports "initialized".
 */
package com.garmeza.webview.webapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.WebviewActivity;
import com.garmeza.webview.WebviewManager;
import com.garmeza.webview.webapp.calls.AchievementReachedSequence;
import com.garmeza.webview.webapp.calls.GetSessionTokensSequence;
import com.garmeza.webview.webapp.calls.InitSequence;
import com.garmeza.webview.webapp.calls.GarmezaButtonSequence;
import com.garmeza.webview.webapp.calls.WebAppCallHandler;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApp implements IGarmezaNativeWebapp
{
	// Webapp Access Point 
	private WebviewManager wvm = null;
	/**
	 * Taken from the WebviewManager in the constructor, so the manager must already hold its
	 * engine at that point.
	 */
	private GarmezaEngine garmeza = null;
	/**
	 * Holds the callbacks still waiting for a reply; the queue thread reads its size each pass and
	 * clears it after waiting too long.
	 */
	private WebAppCallHandler webappHandler = null;

	// Flags
	private boolean webappInitialized = false;
	/**
	 * Also read by the queue thread, which lets pending callbacks hold back dispatch only while
	 * this is ENABLED.
	 */
	private GARMEZA_WEBAPP_STATE webappState = GARMEZA_WEBAPP_STATE.DISABLED;

	// Command sequences
	private InitSequence initCmdSequence;	
	private AchievementReachedSequence achievementReachedCmdSequence;
	private GarmezaButtonSequence garmezaButtonCmdSequence;
	private GetSessionTokensSequence getSessionTokensCmdSequence;
	
	// command queue
	private ArrayList<JSCommand> webappComQueue = new ArrayList<JSCommand>();
	
	// command queue thread
	private Thread webappComThread = null;	
	/**
	 * Kept so destroy can signal this runnable to stop; the Thread reference alone cannot do that.
	 */
	private GarmezaJSCommandQueue runnableQueue = null; 

	private static final String TAG = "WebApp";

	/**
	 * Names of functions in the web app's JavaScript, passed as the functionName of queued
	 * commands.
	 */
	public static final String JS_FUNAME_GETSESSIONTOKENS		= "getSessionTokens";
	public static final String JS_FUNAME_INIT                   = "init";
	public static final String JS_FUNAME_GETVIEWHTML 			= "getViewHTML";
	public static final String JS_FUNAME_GETLOOTSIEBUTTONHTML 	= "getGarmezaButtonHtml";
	public static final String JS_FUNAME_GETLOOTSIEBUTTONCSS 	= "getGarmezaButtonCSS";
	public static final String JS_FUNAME_GETCSSELEMENTS		    = "getCSSElements";
	public static final String JS_FUNAME_GETVIEWCSS 			= "getViewCSS";
	public static final String JS_FUNAME_ACHIEVEMENTREACHED		    = "achievementReached";
	public static final String JS_FUNAME_REGISTERUSER           = "registerUser";
	public static final String JS_FUNAME_SETRENDERINGMODE       = "setRenderingMode";
	public static final String JS_FUNAME_GETAPISETTING      = "getAPISetting";
	public static final String JS_FUNAME_APPSTOREURL = "appStoreURL";
	public static final String JS_FUNAME_SENDUSERACTIVITY		    = "sendUserActivity";
	public static final String JS_FUNAME_GETUSERACHIEVEMENTS        = "getUserAchievements";
	public static final String JS_FUNAME_INITREWARD              = "initrewards";
	public static final String JS_FUNAME_OPENPAGE              = "openPage";
	public static final String JS_FUNAME_SETLOCATION              = "setLocation";
	public static final String JS_FUNAME_GETUSERREWARDS              = "getUserRewards";

	/**
	 * Incoming names that JavaScript calls back with after an achievementReached request.
	 */
	public static final String JS_FUNAME_ACHIEVEMENTCONFIRMED	= "achievementConfirmed";
	public static final String JS_FUNAME_ACHIEVEMENTFAILED		= "achievementFailed";
	
	// move to common global!
	public static final String GARMEZA_JS_BRIDGE_PREFIX = "https://garmeza-bridge/";
	
	/**
	 * appStoreURL reads the package name from this query parameter and appends it to the market
	 * URI, or to the web URL if no app handles the market scheme.
	 */
	public static final String WEBAPP_PACKAGE_KEY  	  = "id";
	public static final String WEBAPP_MARKET_URI      = "market://details?id=";
	public static final String WEBAPP_MARKET_URL      = "http://play.google.com/store/apps/details?id=";
	public static final String WEBAPP_ANDROID_INTERFACE = "android";
	public static final String WEBAPP_PREKITKAT_JSCMD_FUNCTION_NAME = "commandAppend";
	
	public static final String JS_CMD_LIST_ARG  = "{}";
	public static final String SHOW_NOTIFICATION_ARG = "{\"id\":\"notification\"}";
	public static final String SDK_ENABLED = "'sdk.enabled'";
	public static final String MSG_TRUE = "true";
	public static final String MSG_FALSE = "false";
	
	public static final String LOCATION_DEFAULT  	  = "default";

	/**
	 * Incoming function names matched in callAndroidFunction; any name not listed there is ignored
	 * without a log.
	 */
	public static final String JS_FUNCTION_LOG = "log";
	public static final String JS_FUNCTION_DEBUG = "debug";
	public static final String JS_FUNCTION_WARN = "warn";
	public static final String JS_FUNCTION_ERROR = "error";

	public static final String JS_FUNCTION_EXIT = "exit";
	public static final String JS_FUNCTION_SHOWLOOTSIE = "showWebView";
	public static final String JS_FUNCTION_INITIALIZED = "initialized";
	public static final String JS_FUNCTION_CLOSE_NOTIFICATION = "closeNotification";
	
	public enum GARMEZA_WEBAPP_STATE {
		DISABLED,
		INITIALIZING,	
		INITIALIZED,
		ENABLED,
		
		;
		/**
		 * Gives the name with only its first letter capitalised, e.g. "INITIALIZING" becomes "I" +
		 * "nitializing" = "Initializing".
		 */
		@Override
		@SuppressLint("DefaultLocale")
		public String toString() {
			String string = super.toString();
			return string.substring(0, 1) + string.substring(1).toLowerCase();
		}
	}	
	
	public static final boolean PRE_CACHE_REWARD_IMAGES_OPTION = false;
	private ArrayList<String> rewardImageUrls = new ArrayList<String>();
	
	public WebApp(WebviewManager wvm)
	{
		// wvm must not be null, because getGarmeza is called on it on the next line.
		this.wvm = wvm;
		this.garmeza = this.wvm.getGarmeza();
		this.webappInitialized = false;		
		this.webappState = GARMEZA_WEBAPP_STATE.DISABLED;
		this.webappHandler = new WebAppCallHandler(this);
	}
	
	/**
	 * Post WebApp Javascript functions
	 */
	public void queueJSFunction(String functionName, JSONObject json, GenericWebappResponse callback) 
	{
		DebugLog("WebApp: queueJSFunction: "+functionName+" "+Utilities.getThreadSignature());		
		// Only appended here; the queue thread takes the oldest entry (index 0) at most once per
		// one-second pass, so commands run in the order they were queued.
		JSCommand jsCommand = new JSCommand(functionName,json,callback);
		webappComQueue.add(jsCommand);		
	}
	
	/**
	 * Empty queue
	 */
	public void clearCmdQ() 
	{
		// Drops queued commands and pending callbacks together, so no reply can reach a callback
		// whose command context is gone.
		webappComQueue.clear();
		webappHandler.clearCallbacks();
	}
	
	/**
	 * Clean up on destruction
	 */
	public void destroy()
	{
		// Returns without waiting: the thread sees the flag only at the top of its loop, so it may
		// still send one more command and then finish its current one-second sleep. Nulling the
		// field lets a later ENABLED start a new thread.
		if (webappComThread != null) {
			if (GarmezaGlobals.getSequenceLogging()) {
				GarmezaGlobals.printSequence(TAG, "stop JSCommandQueue");					
			}
			runnableQueue.finishQueue();
			webappComThread = null;
		}
	}

	// ------------------------------------------------
	// From webapp to android functions
	// ------------------------------------------------

	/**
	 * Call an Android Java API function from WebView
	 */
	@Override
	public void callAndroidFunction(String functionName, JSONArray args) 
	{
		DebugJSLog1(" Webapp calling native function %s", functionName);	
	
		// Checked first because the exit and appStoreURL branches call through wvm.
		if (this.wvm == null)
		{
			Logs.e(TAG, "WebApp: callNativeFunction: pointer to WebviewManager is null!");
			return;
		}
	
		try 
		{
			// Reading args.getString(0) throws JSONException when args is empty; the catch at the
			// end logs it and the call does nothing more.
			if (functionName.compareTo(JS_FUNCTION_LOG) == 0)
			{
				DebugJSLog("<<<javascript<<<: %s", args.getString(0));
				if (GarmezaGlobals.getSequenceLogging()) {
					GarmezaGlobals.printSequence(TAG, "log <-----");					
				}
			}
			else if (functionName.compareTo(JS_FUNCTION_DEBUG) == 0)
			{
				DebugJSLog("<<<javascript<<<(DEBUG): %s", args.getString(0));				
			} 
			else if (functionName.compareTo(JS_FUNCTION_WARN) == 0)
			{
				DebugJSLog("<<<javascript<<<(WARN): %s", args.getString(0));				
			} 
			else if (functionName.compareTo(JS_FUNCTION_ERROR) == 0)
			{
				DebugJSLog("<<<javascript<<<(ERROR): %s", args.getString(0));				
			} 
			else if (functionName.compareTo(JS_FUNCTION_EXIT) == 0)
			{
				DebugJSLog1("WebApp: javascript command: exiting webapp", "");
				if (GarmezaGlobals.getSequenceLogging()) {
					GarmezaGlobals.printSequence(TAG, "exit<-----");					
				}
				// Resume monitor and close webview
				this.garmeza.getWebviewManager().getWebviewMonitor().resumeMonitor();
				this.garmeza.closeWebviewActivity();
			}
			else if (functionName.compareTo(JS_FUNCTION_SHOWLOOTSIE) == 0)
			{
				DebugJSLog1("WebApp: javascript command: showWebView");
				if (GarmezaGlobals.getSequenceLogging()) {
					GarmezaGlobals.printSequence(TAG, "showWebView<-----");					
				}
				// Show webview unless the webview activity is already in front
				Activity activity =  this.garmeza.getLwm().getActivityContext();
				// Without an activity context there is nothing to launch from, so the call stops
				// here.
				if (activity == null) {
					Logs.e(TAG, "Error: activity context of GarmezaWindowManager is invalid!");
					return;
				}
				// If the webview activity is already in front, nothing is launched, so a repeated
				// showWebView does not stack a second one.
				if ( !(activity instanceof WebviewActivity) )
				{
					DebugLog("WebApp: javascript command: showWebView not by webviewactivity ");
					GarmezaManager.showWebViewFromWebapp(activity);					
				} 
			}
			else if (functionName.compareTo(JS_FUNCTION_CLOSE_NOTIFICATION) == 0)
			{
				if (GarmezaGlobals.getSequenceLogging()) {
					GarmezaGlobals.printSequence(TAG, "closeNotification<-----");					
				}
				// A failure to close is only logged, so it doesn't reach the outer JSONException
				// handler or the caller.
				try {					
					this.garmeza.getLwm().closeWindow();
				} catch (Exception e) {
					DebugLog("WebApp: javascript command: closeNotification failure: "+e.getMessage());
				}
				
			}
			else if (functionName.compareTo(JS_FUNCTION_INITIALIZED) == 0)
			{				
				// An "initialized" call with no arguments changes neither the flag nor the state.
				if (args.length() > 0) 
				{
					webappInitialized = args.getBoolean(0);
					// isWebappInitialized logs an error whenever the flag is false, so the log
					// only appears on the false branch.
					if (isWebappInitialized()) {
						webappState = GARMEZA_WEBAPP_STATE.INITIALIZED;
						if (GarmezaGlobals.getSequenceLogging()) {
							Logs.e(TAG, "initialized true <-------  ");
						}				
						
						// fail safe restart on npe
						if (this.initCmdSequence == null) {
							DebugLog("initCmdSequence is null. kill/resume with cache case");
							this.initCmdSequence = new InitSequence(this, true);
						}
						initCmdSequence.getApiSettingJS();
					}
					else 
					{
						if (GarmezaGlobals.getSequenceLogging()) {
							Logs.e(TAG, "initialized false <-------  ");
						}

						webappState = GARMEZA_WEBAPP_STATE.DISABLED;
					}
				}
			} 
			else if (functionName.compareTo(JS_FUNAME_SETRENDERINGMODE ) == 0)
			{
				// The orientation string goes to the engine without any check of its value.
				String orientation = args.getString(0);
				
				this.garmeza.setScreenOrientation(orientation);				
			} 
			else if (functionName.compareTo(JS_FUNAME_ACHIEVEMENTCONFIRMED) == 0)
			{
				// The global success callback runs first, even when no sequence exists to show the
				// notification.
				this.garmeza.getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler().onSucess();
				
				DebugJSLog1("WebApp: javascript command: achievementConfirmed");
				// Show the achievement notification
				if (this.achievementReachedCmdSequence == null) {
					Logs.e(TAG, "Achievement Reached sequence is NULL :Should Never Happen.. ");
				}
				else {					
					this.achievementReachedCmdSequence.showNotification();
				}
			} 
			else if (functionName.compareTo(JS_FUNAME_ACHIEVEMENTFAILED) == 0)
			{				
				this.garmeza.getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler().onfail();
				DebugJSLog1("WebApp: javascript command: achievementFailed");
			} 
			else if (functionName.compareTo(JS_FUNAME_APPSTOREURL) == 0)
			{
				// Opening the store needs the webview activity as the launch context; without it
				// the call returns.
				if (this.wvm.getWebviewActivity() == null) return;
				
				DebugJSLog1("WebApp: javascript command: appStoreURL");

				String url = args.getString(0);
				Uri uri = Uri.parse(url);
				String keyString = uri.getQueryParameter(WEBAPP_PACKAGE_KEY);

				try 
				{
		            this.wvm.getWebviewActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBAPP_MARKET_URI + keyString)));
		        } 
				catch (ActivityNotFoundException anfe) 
		        {
		        	this.wvm.getWebviewActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBAPP_MARKET_URL + keyString)));
		        }
			}
		} 
		catch (JSONException e) {
			Logs.e(TAG, "JSONException: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	// ---------------------------------------------------------------
	// WebApp Setup Functions
	// ---------------------------------------------------------------
	@Override
	public void webViewFinishedLoading(String url)
	{
		DebugLog("WebApp: webViewDidFinishLoad: %s", url);
		if (GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "url loaded <-----");					
		}

		// Each finished page load starts over from DISABLED. The flag was just set false, so the
		// block below always runs and a new InitSequence replaces any earlier one.
		webappInitialized = false;		
		webappState = GARMEZA_WEBAPP_STATE.DISABLED;
		if (!webappInitialized) 
		{
			initCmdSequence = null;
			webappState = GARMEZA_WEBAPP_STATE.INITIALIZING;
			initCmdSequence = new InitSequence(this);
			initCmdSequence.start();
		}				
	}

	/**
	 * When an achievement is reached
	 */
	public void initiateAchievementReachedCmd(Activity activity, String jsonResponse)
	{						
		// Each call replaces the previous sequence; achievementConfirmed shows the notification of
		// the most recent one.
		achievementReachedCmdSequence = null;
		achievementReachedCmdSequence = new AchievementReachedSequence(this);
		achievementReachedCmdSequence.start(activity, jsonResponse);

	}

	/**
	 * For a normal show event
	 */
	public void initiateGarmezaButtonCmd(Activity activity)
	{		
		// As with achievements, a new button sequence replaces the old one on every show.
		garmezaButtonCmdSequence = null;
		garmezaButtonCmdSequence = new GarmezaButtonSequence(this);
		garmezaButtonCmdSequence.start(activity);		
	}
	
	/**
	 * For getting Session Tokens
	 */
	public void initiateGetSessionTokensCmd()
	{		
		// Each request starts a fresh sequence; the getter returns only the latest one.
		getSessionTokensCmdSequence = null;
		getSessionTokensCmdSequence = new GetSessionTokensSequence(this);
		getSessionTokensCmdSequence.start();		
	}

	// Setter Getter functions
	public boolean isWebappInitialized() 
	{
		if (!webappInitialized){
			Logs.e(TAG, "WebApp is not Initialized properly!");
		}
		return webappInitialized;
	}	
	
	public GARMEZA_WEBAPP_STATE getWebappState() {
		return webappState;
	}	
	
	public void setWebappState(GARMEZA_WEBAPP_STATE webappState) 
	{
		// The state is stored before the thread starts, so the thread's first pass already sees
		// ENABLED. Commands queued earlier stay in the shared list and go out once the thread
		// runs.
		this.webappState = webappState;
		// A call with ENABLED builds a new queue and starts a thread only when none is running.
		// Only destroy calls finishQueue.
		if (this.webappState == GARMEZA_WEBAPP_STATE.ENABLED
				&& (webappComThread == null || !webappComThread.isAlive())) 
		{
			// Start dispatching queued JS commands
			runnableQueue = new GarmezaJSCommandQueue(this.wvm, this.webappComQueue);
			
			webappComThread = new Thread(runnableQueue);
			webappComThread.start();			
			
			if (GarmezaGlobals.getSequenceLogging()) {
				GarmezaGlobals.printSequence(TAG, "start JSCommandQueue: "+webappComQueue.size());					
			}
		}		
	}
	
	/**
	 * Verbose log, written only when GarmezaGlobals.debugLevel is above 0; msg is used as the
	 * format string for args.
	 */
	private void DebugLog(String msg, Object ... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg,args));
		}
	}
	
	/**
	 * Written only when debugLevel is above 1.
	 */
	private void DebugLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 1) {
			Logs.v(TAG, String.format(msg,args));
		}
	}
	
	/**
	 * JavaScript-side messages use debugJavascriptLevel, so they can be turned on apart from
	 * native logging.
	 */
	private void DebugJSLog(String msg, Object ... args) {
		if (GarmezaGlobals.debugJavascriptLevel > 0) {
			Logs.v(TAG, String.format(msg,args));
		}
	}
	
	private void DebugJSLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugJavascriptLevel > 1) {
			Logs.v(TAG, String.format(msg,args));
		}
	}
	
	public GarmezaEngine getGarmeza() {
		return garmeza;
	}

	/**
	 * Called when the init sequence completes, so the "initialized" branch knows to build a new
	 * one.
	 */
	public void initCmdDone() {
		initCmdSequence = null;
	}
	
	public AchievementReachedSequence getAchievementCmndSequence() {
		return achievementReachedCmdSequence;
	}
	
	public GarmezaButtonSequence getGarmezaButtonCmdSequence() {
		return garmezaButtonCmdSequence;
	}
	
	public GetSessionTokensSequence getSessionTokensCmdSequence() {
		return getSessionTokensCmdSequence;
	}
	
	public WebviewManager getWebViewManager(){
		return wvm;
	}
	
	/**
	 * The queue thread reaches the handler through this getter to count and clear pending
	 * callbacks.
	 */
	public WebAppCallHandler getWebappHandler() {
		return webappHandler;
	}	
	
	// called by the command queue to dispatch queued commands
	public void callJSFunction(String functionName, String args, GenericWebappResponse callback)
	{		
		// Called on the UI thread from the queue task's onPostExecute, so the handler always gets
		// JavaScript calls on that thread.
		webappHandler.callJSFunction(functionName, args, callback);
	}
	
}
