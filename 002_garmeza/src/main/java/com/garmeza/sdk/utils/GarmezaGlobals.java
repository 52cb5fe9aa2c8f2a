package com.garmeza.sdk.utils;

/**
 * Debug levels, feature switches and tuning constants shared by both SDKs (the native
 * com.garmeza.sdk one and the web-view com.garmeza one).
 *
 * The debug levels gate the SDK's own DebugLog helpers: 0 is off, 1 logs the main steps, 2 and
 * above adds detail. setLogLevel only moves the general debugLevel. The per-area levels stay 0
 * unless set directly, because debugNetworkLevel makes the REST client log the app secret,
 * session tokens and request bodies.
 */
public class GarmezaGlobals {

	private static final String SEQUENCE_TAG = "Garmeza Sequence";

	/**
	 * Log levels in increasing detail. The ordinal is the matching Logs.LOG_LEVEL value; errors
	 * and warnings are logged at every level.
	 */
	public enum GARMEZA_LOGGING_LEVEL {
		ERROR,
		WARNING,
		INFO,
		DEBUG,
		VERBOSE
	}

	public static int debugLevel = 0;
	public static int debugNetworkLevel = 0;
	public static int debugRenderLevel = 0;
	public static int debugJavascriptLevel = 0;
	public static int debugParserLevel = 0;
	public static int debugAnimationLevel = 0;

	/**
	 * Web-view SDK: true keeps the web app loaded for the whole session; false starts it on
	 * demand and destroys it after 15 s without replies (WebviewMonitor), which the web app's exit
	 * resumes.
	 */
	public static boolean webview_persistance_mode = false;
	/**
	 * Web-view SDK: true detaches the web view when WebviewActivity closes, so the persistent web
	 * app survives; false destroys it.
	 */
	public static boolean webview_activity_detach_mode = true;
	/**
	 * Web-view SDK: plays an infinite notification animation once, so the notification window
	 * (which closes when its animation ends) does not stay up for good.
	 */
	public static boolean webapp_3_0_compatible_notification_mode = true;

	/** Margins given in the notification CSS are applied by the native renderer. */
	public static final boolean GARMEZA_ENABLE_RENDERER_MARGINS = true;
	/** Pushes text sections down to 60% of the notification height when set. */
	public static final boolean GARMEZA_FORCE_TOP_OFFSET = false;
	public static final boolean WEBVIEW_CALL_JS_FUNCTION_ON_MAIN_THREAD = true;
	public static final boolean WEBVIEW_CALLBACKS_ON_MAIN_THREAD = true;
	/** When false the web view cache is cleared on every load, otherwise once a day. */
	public static final boolean WEBVIEW_CACHE_RESET_PERIOD_ENABLED = false;
	/** Exposes AndroidInterface.JSResponse(json) to the web app. */
	public static final boolean GARMEZA_ENABLE_JAVASCRIPT_INTERFACE = true;
	public static final boolean GARMEZA_ENABLE_DOWNLOAD_SPEED_TEST = false;

	private static boolean testBanner = false;
	/** Notification renderer: BannerHookRender when true, NativeRender's badge hook when false. */
	private static final boolean BANNER_HOOK = true;
	/** Registers the connectivity receiver so the web-view SDK follows network changes. */
	private static final boolean NETWORK_FEATURE = true;

	/**
	 * DEBUG sets debugLevel 1 and VERBOSE sets 2 (which also turns on the sequence log); lower
	 * levels set 0.
	 */
	public static void setLogLevel(GARMEZA_LOGGING_LEVEL level) {
		Logs.LOG_LEVEL = level.ordinal();
		if (level == GARMEZA_LOGGING_LEVEL.VERBOSE) {
			debugLevel = 2;
		} else if (level == GARMEZA_LOGGING_LEVEL.DEBUG) {
			debugLevel = 1;
		} else {
			debugLevel = 0;
		}
	}

	/**
	 * The sequence log traces the calls between the SDK and its web app.
	 */
	public static boolean getSequenceLogging() {
		return debugLevel > 1;
	}

	public static void printSequence(String tag, String message) {
		Logs.i(SEQUENCE_TAG, tag + ": " + message);
	}

	public static boolean getTestBanner() {
		return testBanner;
	}

	public static void setTestBanner(boolean value) {
		testBanner = value;
	}

	public static boolean getBannerHook() {
		return BANNER_HOOK;
	}

	public static boolean getNetworkFeature() {
		return NETWORK_FEATURE;
	}
}
