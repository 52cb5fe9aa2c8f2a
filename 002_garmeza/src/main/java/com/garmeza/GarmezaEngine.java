/*
 * Keeps the state of one SDK session between the static API and the web app. The constructor
 * builds the callback manager and registers the init callback. It then either fetches the index
 * json or reuses the saved URL, and in both cases the work is posted to run later. start() must
 * run before most other methods, because it creates the device, webview, render, window and
 * orientation objects they use. Achievement, token, user and location requests are handed to the
 * webview manager as JS calls. displayWebview disables the window manager while WebviewActivity is
 * shown, and closeWebviewActivity turns it back on.
 */
package com.garmeza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.garmeza.callbacks.LootiseCallbackManager;
import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IGetSessionTokens;
import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.callbacks.ILogData;
import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.device.Device;
import com.garmeza.device.GarmezaScreenOrientation;
import com.garmeza.net.DownloadSpeedTest;
import com.garmeza.net.IndexJsonParsing;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;
import com.garmeza.webview.WebviewActivity;
import com.garmeza.webview.WebviewManager;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;
import com.garmeza.window.GarmezaWindowManager;

import org.json.JSONObject;

/**
 * Holds the webview, render and window managers for one Garmeza session; the constructor either
 * starts an index json fetch or calls start() with the saved URL.
 */
public class GarmezaEngine {

	private static final String TAG = "Garmeza Engine";

	/**
	 * Set only by start(); the download speed test thread and getWebAppURL read it.
	 */
	private String webAppUrl = null;

	/**
	 * Null until start(), startWebviewManager or displayWebview creates it, so methods that use
	 * wvm without a check need start() to have run.
	 */
	private WebviewManager wvm = null;
	private NativeRenderManager renderManager = null;
	private GarmezaWindowManager lwm = null;
	private LootiseCallbackManager globalCallbackHandler;
	private GarmezaScreenOrientation screenOrientation;

	private Device device;

	/**
	 * Reset to false each time startWebviewManager creates a manager; becomes true only through
	 * setWebappLoaded.
	 */
	private boolean webappLoaded = false;
	/**
	 * Overwritten by every achievementReached call, where a null position resets it to
	 * Garmeza.DEFAULT_POSITION.
	 */
	private String notificationLocation;
	/**
	 * When false, achievementReached and getSessionTokens fail their callback at once, and
	 * getUserAchievements, showGarmezaButton and hideGarmezaButton do nothing; sendUserActivity,
	 * setLocation, registerUserEmail and callJS do not read it.
	 */
	private boolean sdkEnabled = true;
	private boolean locationSvcEnabled = true;
	private boolean inGameHookWindowEnabled;
	
	private GarmezaManager garmezaManager;

	GarmezaEngine(GarmezaManager manager, IInitializationCallback cb) {
		DebugLog("GarmezaEngine:");
		this.garmezaManager = manager;
		this.notificationLocation = Garmeza.DEFAULT_POSITION;
		inGameHookWindowEnabled = true;
		registerCallbackHandlers();
		// registerCallbackHandlers must run first, because it creates the globalCallbackHandler
		// used on this line.
		globalCallbackHandler.getInitCallbackHanlder().register(cb);
		long currentTime = System.currentTimeMillis();
		long lastCheckTime = PreferencesHandler.getLong("GarmezaIndexJsonLastCheckTime", manager.getAppContext());
		// Elapsed hours since the last index json check
		long difference = currentTime - lastCheckTime;
		// Integer division truncates to whole hours: 12.9 hours (46,440,000 ms) gives 12, which is
		// not greater than 12, so a fetch needs at least 13 whole hours; a negative difference, as
		// after the clock moves back, skips it.
		difference = difference / 1000 / 60 / 60;
		// A saved time of zero counts as never checked, so it always fetches.
		if(lastCheckTime == 0 || difference > 12) {
			// The time is saved before the fetch starts, so a fetch that fails still waits out the
			// next interval.
			PreferencesHandler.saveLong("GarmezaIndexJsonLastCheckTime", currentTime, manager.getAppContext());
			DebugLog("GarmezaEngine: index json check at time %d", currentTime);
			// Both branches post to a Handler bound to the calling thread's Looper, so the work
			// runs after this constructor returns rather than inside it.
			new Handler().post(new Runnable() {
				public void run() {
					new IndexJsonParsing(manager.getAppContext()).start();
				}
			});
		} else {
			DebugLog("GarmezaEngine: index json check skipped - not enough time has elapsed %d hours", difference);
			new Handler().post(new Runnable() {
				public void run() {
					// start receives whatever URL is stored under this key, with no check here.
					String url = PreferencesHandler.getString("GarmezaIndexJsonURL", manager.getAppContext());
					DebugLog("GarmezaEngine: starting using saved URL: %s", url);
					// Goes through the GarmezaManager singleton, so start() runs on the engine
					// that the manager holds, not necessarily on this one.
					GarmezaManager.getInstance().start(url);
				}
			});
		}
	}
	
	/**
	 * Objects are created in order: device, webview manager, render manager, the window manager
	 * taken from it, then orientation; until this runs they stay null.
	 */
	void start(String urlString) {
		if(GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "LEG-->SDK:Init");
		}
		
		webAppUrl = urlString;
		// The thread reads the webAppUrl field when it runs, not the argument.
		if (GarmezaGlobals.GARMEZA_ENABLE_DOWNLOAD_SPEED_TEST) {
            Thread runner = new Thread(new Runnable() {
                public void run() {
                    DownloadSpeedTest.testDownloadSpeed(webAppUrl);
                }
            });
            runner.start();
        }

		// Create the device
		device = new Device(this);
		// Create the Webview manager
		startWebviewManager();
		// Create the native render manager and its window manager
		renderManager = new NativeRenderManager(GarmezaManager.getApp());

		// The window manager comes from the render manager, so renderManager must exist first.
		lwm = renderManager.getLootiseWindowManager();
		
		
		// Setup screen orientation
		screenOrientation = new GarmezaScreenOrientation();
	}

	/**
	 * Replaces any existing manager and marks the web app unloaded until setWebappLoaded(true) is
	 * called.
	 */
	public void startWebviewManager() {
		webappLoaded = false;
		wvm = new WebviewManager(this);
	}

	private void registerCallbackHandlers() {
		// Create and register the callback handlers
		globalCallbackHandler = new LootiseCallbackManager();
		globalCallbackHandler.register();
	}

	/**
	 * After this globalCallbackHandler is null, so no callback can be registered again.
	 */
	private void unRegisterCallbackHandlers() {
		globalCallbackHandler.destroyAllHandlers();
		globalCallbackHandler = null;
	}


	/**
	 * Creates a WebviewManager if none exists, disables the window manager and launches
	 * WebviewActivity; closeWebviewActivity reverses the last two steps.
	 */
	public void displayWebview(Activity callingActivity) {
		if(wvm == null) {
			wvm = new WebviewManager(this);
		}
		
		DebugLog("GarmezaEngine: WebviewActivity called by %s", callingActivity.getLocalClassName());

		Intent iWebActivity = new Intent(GarmezaManager.getApp(), WebviewActivity.class);

		// Disable window manager
		GarmezaManager.getInstance().getGarmeza().getLwm().disableLWM();

		// The start goes through the activity's base context, not the activity, so NEW_TASK is
		// required; CLEAR_TOP reuses an existing WebviewActivity in the task by clearing what lies
		// above it.
		iWebActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		iWebActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		
		callingActivity.getBaseContext().startActivity(iWebActivity);

	}

	/**
	 * Stores the running activity so closeWebviewActivity can finish it later.
	 */
	public void saveCurrentlyRunningWebActivity(Activity activity) {
		if (wvm != null && activity != null) {
			wvm.setWebviewActivity(activity);
		} else {
			Logs.e(TAG, "WebviewManager is down or calling webview activity is null");
		}
	}

	public WebviewManager getWebviewManager() {
		return wvm;
	}

	public GarmezaWindowManager getLwm() {
		return lwm;
	}

	public Application getApp() {
		return GarmezaManager.getApp();
	}
	
	public String getAppKey() {
		return garmezaManager.getAppKey();
	}

	public LootiseCallbackManager getGarmezaGlobalCallbackHandler() {
		return globalCallbackHandler;
	}

	/**
	 * Returns true once the call is queued, not when the web app answers; the answer reaches the
	 * caller only through callback.
	 */
	boolean getUserAchievements(final IGarmezaWebappResponse callback) {
		boolean success = false;
		DebugLog("GarmezaEngine: getUserAchievements:");
		
		if (!sdkEnabled) {
        	DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
        } else {
        	// We're always expecting a JSON object
			JSONObject cParams = new JSONObject();
			
			// Adapts the caller's IGarmezaWebappResponse to the GenericWebappResponse type that
			// queueJSFunction takes, and passes the response string through unchanged.
			class EncapsulatedWebappResponse extends GenericWebappResponse {
				IGarmezaWebappResponse callback = null;
	        	
	        	public EncapsulatedWebappResponse(IGarmezaWebappResponse callback) {
	        		this.callback = callback;
	        	}
	        	
				@Override
				public void onResponse(String response) {
					callback.onResponse(response);
				}
			}
				
			// Add the JSCallback object
			EncapsulatedWebappResponse cb = new EncapsulatedWebappResponse(callback);
		
			// cParams is an empty object because getUserAchievements sends no arguments.
			wvm.queueJSFunction("getUserAchievements", cParams, cb);
			success = true;
        }
		
		return success;
	}
	
	/**
	 * Always returns true; wvm must already exist.
	 */
	boolean sendUserActivity(JSONObject cParams) {
		boolean success = false;
		DebugLog("GarmezaEngine: sendUserActivity:");
		
		wvm.queueJSFunction("sendUserActivity", cParams, null);
		success = true;
		
		return success;
	}

	boolean setLocation(final JSONObject cParams) {
		boolean success = false;
		DebugLog("GarmezaEngine: setLocation");
		
		if(GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "set location ----->");
		}
		
		wvm.queueJSFunction("setLocation", cParams, null);
		success = true;
		
		return success;
	}

	
	
	/**
	 * Passes a null position, which the four-argument overload turns into
	 * Garmeza.DEFAULT_POSITION.
	 */
	void achievementReached(Activity activity, String identifier, IAchievementReached cbHandler) {
		DebugLog("GarmezaEngine: achievementReached: %s", identifier);
		achievementReached(activity, identifier, null, cbHandler);
	}
	
	
	public void achievementReached(Activity activity, String identifier, String position, final IAchievementReached cbHandler) {
		DebugLog("GarmezaEngine: achievementReached: %s", identifier);
		if(position == null) {
			notificationLocation = Garmeza.DEFAULT_POSITION;
		} else {
			notificationLocation = position;
		}
		// Registered before the sdkEnabled check so that onfail can reach the callback; if wvm or
		// its web app is null, nothing is sent and no callback method is called.
		globalCallbackHandler.getAchievementReachedCBHandler().register(cbHandler);
        if (!sdkEnabled) {
        	DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
        	globalCallbackHandler.getAchievementReachedCBHandler().onfail(); /* Inform the registered callback of the failure */
        } else {
        	if(wvm != null) {
				if(wvm.getWebapp() != null) {
					wvm.getWebapp().initiateAchievementReachedCmd(activity, identifier);
				}
			}
		}
	}
	
	
	public void registerUserEmail(final String emailId) {
		DebugLog("GarmezaEngine: registerUserEmail: %s", emailId);
		
		// JSONObject.quote escapes the address, so an input of a"b becomes {"email":"a\"b"}.
		String jsonString = "{\"email\":" + JSONObject.quote(emailId) + "}";
		DebugLog("GarmezaButtonSequence: getGarmezaButtonCSS: json: %s", jsonString);
		
		if(GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "registerUser ----->");
		}

		// Calls the web app directly instead of queueing, so the web app must already exist.
		wvm.getWebapp().getWebappHandler().callJSFunction("registerUser",
				jsonString, null);
		
	}
	
	public void getSessionTokens(final IGetSessionTokens cbHandler) {
		DebugLog("GarmezaEngine: getSessionTokens");
		globalCallbackHandler.getSessionTokensCBHandler().register(cbHandler);
        if (!sdkEnabled) {
        	DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
        	globalCallbackHandler.getSessionTokensCBHandler().onGarmezaGetSessionTokensFailed(); /* Inform the registered callback of the failure */
        } else {
        	// Here a missing manager or web app fails the callback instead of being ignored.
        	if (wvm != null && wvm.getWebapp() != null) {
        		wvm.getWebapp().initiateGetSessionTokensCmd();
        	} else {
        		globalCallbackHandler.getSessionTokensCBHandler().onGarmezaGetSessionTokensFailed();
        	}
		}
	}
	
	public void showGarmezaButton(Activity activity) {
		DebugLog("GarmezaEngine: showGarmezaButton:");
		
		if (!sdkEnabled) {
        	DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
        } else {
        	// Uses wvm and its web app without a check, so start() must have run.
        	wvm.getWebapp().initiateGarmezaButtonCmd(activity);
		}
	}
	
	public void hideGarmezaButton(Activity activity) {
		DebugLog("GarmezaEngine: hideGarmezaButton:");
		
		if (!sdkEnabled) {
        	DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
        } else {
        	try {
				// Any exception from closing the window, a null window manager included, is only
				// logged.
				getLwm().closeWindow();
			} catch (Exception e) {
				DebugLog("GarmezaEngine: hideGarmezaButton failure: %s", e.getMessage());
			}
		}
	}
	

	public void setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL logLevel) {
		GarmezaGlobals.setLogLevel(logLevel);
	}
	
	public String getLogBuffer() {
		return Logs.getBufferDump();
	}
	
	public void setLogCallback(ILogData logData) {
		Logs.setLogCallback(logData);
	}
	

	
	public void onConfigurationChanged(Activity activity) {
		if (lwm != null) {
			lwm.onConfigurationChanged(activity);
		}
	}

	/**
	 * Finishes the saved activity, clears the webview callbacks, reports the close to the
	 * achievement handler and re-enables the window manager. If wvm or the saved activity is null,
	 * it returns early and the window manager stays disabled.
	 */
	public void closeWebviewActivity() {
		if(wvm == null) {
			Logs.e(TAG, "WebView Manager is NULL.This can never happen!!");
			return;
		}
		if(wvm.getWebviewActivity() == null) {
			Logs.e(TAG, "WebView Activity is NULL.Some thing is wrong!! May be its system performance issue!");
			return;
		}
		wvm.getWebviewActivity().finish();
		wvm.setWebviewActivity(null);
		wvm.clearCallbacks();
		
		globalCallbackHandler.getAchievementReachedCBHandler().onclose();
		GarmezaManager.getInstance().getGarmeza().getLwm().enableLWM();
	}

	/**
	 * Each piece between semicolons becomes its own call with empty JSON arguments; "a;b" calls a
	 * then b, and split drops a trailing empty piece.
	 */
	public void callJS(String js) {
		DebugLog("GarmezaEngine: callJS: %s", js);
		String[] jsCmds = js.split(";");
		for(int i = 0; i < jsCmds.length; i++) {
			DebugLog("GarmezaEngine: callJS: %s", jsCmds[i]);
			wvm.getWebapp().getWebappHandler().callJSFunction(jsCmds[i], "{}", null);
		}
	}

	public NativeRenderManager getRenderManager() {
		return renderManager;
	}

	public GarmezaManager getGarmezaManager() {
		return garmezaManager;
	}
	
	public String getNotificationLocation() {
		return notificationLocation;
	}

	public void setNotificationLocation(String notificationLocation) {
		this.notificationLocation = notificationLocation;
	}

	/**
	 * Needs start() to have run, because wvm and renderManager are used without checks.
	 */
	void terminate() {
		// Destroy the webview
		wvm.destroy();
		renderManager.destroy();
		unRegisterCallbackHandlers();
	}

	public boolean isWebappLoaded() {
		if (!webappLoaded)
			Logs.e(TAG, "WebApp is not loaded properly!");
		return webappLoaded;
	}

	public void setWebappLoaded(boolean webappLoaded) {
		this.webappLoaded = webappLoaded;
	}
	
	/**
	 * Ignored until start() creates screenOrientation; the String overload below behaves the same.
	 */
	public void setScreenOrientation(int requestedOrientation){
		if(screenOrientation != null)
		screenOrientation.setRequestedScreenOrientation(requestedOrientation);
	}
	
	public void setConfiguration(Garmeza.GARMEZA_CONFIGURATION configuration) {
		// toString uses the enum override, so ENABLE_GPS logs as Enable_gps; a null configuration
		// throws here, before the switch runs.
		DebugLog("GarmezaEngine: setConfiguration: %s", configuration.toString());
		switch (configuration) {
		case DEFAULT:
			locationSvcEnabled = true;
			inGameHookWindowEnabled = true;
			break;
		case ENABLE_GPS:
			locationSvcEnabled = true;
			break;
		case ENABLE_IN_GAME_HOOK_WINDOW:
			inGameHookWindowEnabled = true;
			break;
		case DISABLE_GPS:
			locationSvcEnabled = false;
			break;
		case DISABLE_IN_GAME_HOOK_WINDOW:
			inGameHookWindowEnabled = false;
			break;
		default:
			break;
		}
	}
	
	public boolean isInGameHookWindowEnabled() {
		return inGameHookWindowEnabled;
	}

	public void setInGameHookWindowEnabled(boolean inGameHookWindowEnabled) {
		this.inGameHookWindowEnabled = inGameHookWindowEnabled;
	}

	public void setScreenOrientation(String orientation){
		if(screenOrientation != null)
		screenOrientation.setRequestedScreenOrientation(orientation);
	}
	
	
	
	public void renderWebviewWith(Activity webviewActivity) {
		if(screenOrientation != null)
			screenOrientation.renderScreenWith(webviewActivity);
	}


	
	/**
	 * Returns SCREEN_AUTO when start() has not yet created the orientation object.
	 */
	public int getScreenOrientation() {
		if(screenOrientation == null) {
			Logs.e(TAG, "Orientation class is not running. never happen ever !!");
			return GarmezaScreenOrientation.SCREEN_AUTO;
		}
		
		return screenOrientation.getOrientationState();
		
	}
	
	private void DebugLog(String msg, Object... params) {
		if(GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg, params));
		}
	}

	public String getWebAppURL() {
		return webAppUrl;
	}
	public boolean getLocationSvcEnabled() {
		return locationSvcEnabled;
	}

	public void setSDKEnabled(boolean sdkEnabled) {
		this.sdkEnabled = sdkEnabled;
		
	}

	public boolean getSDKEnabled() {
		return sdkEnabled;
	}

	public Device getDevice() {
		return device;
	}
	
}
