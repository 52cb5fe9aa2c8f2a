/*
 * Keeps one process-wide manager that owns a GarmezaEngine and gates calls to it behind a
 * readiness check. init stores the Application and app key, then builds the single instance; its
 * constructor reads the key back from default preferences and refreshes network state through a
 * NetworkChecker. It creates the engine only when the OS is KitKat or later and the cached network
 * flag is true. The static hooks mostly test isRunning (instance present, network flag true,
 * engine non-null), and many defer the engine call through a Handler post. onDestroy clears the
 * engine, receiver and instance, and restart can rebuild them while the Application is still
 * stored.
 */
package com.garmeza;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IGetSessionTokens;
import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.net.NetworkChecker;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.GarmezaWebView;
import com.garmeza.webview.WebviewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmezaManager {

    private final static String TAG = GarmezaManager.class.getName();
    /**
     * Static so the static hooks and getApp can reach it without an instance. Every init call sets
     * it, even when the instance already exists, and terminate leaves it in place, so restart
     * still has a context.
     */
    private static Application garmezaAppcontext = null;
    private SharedPreferences garmezaPrefs = null;
    /**
     * Stays null until the pre-initialization checks pass, and terminate sets it back to null;
     * isRunning treats null as not running.
     */
    private GarmezaEngine garmeza = null;
    /**
     * The single instance, created by init or restart and cleared by terminate.
     */
    private static GarmezaManager garmezaManager = null;
    /**
     * Cached flag read by isRunning, changed only through setConnected (updateNetWorkStatus calls
     * it). It can therefore differ from the live network state between updates.
     */
    private static boolean isConnected = false;
    private NetworkChecker network;

    /**
     * Set true once the checks pass; nothing in this class sets it back to false.
     */
    public static boolean preInitPass = false;
    /**
     * Holds the callback from the latest init call. It reaches the engine only when the engine is
     * constructed, so an init call after the engine exists does not pass its callback on.
     */
    private static IInitializationCallback initcb = null;
    private static final String APP_KEY = "appkey";
    /**
     * Filled from preferences in initializeGarmezaEngine, not taken straight from init's argument.
     */
    private String appKey = null;


    /**
     * Reached only from init and restart, after garmezaAppcontext has been set.
     */
    private GarmezaManager() {
        DebugLog("GarmezaManager");
        initializeGarmezaEngine();
    }

    /**
     * The context must be stored before setApplicationKey, which opens the default preferences of
     * garmezaAppcontext. A second call replaces the context, key and callback but does not rerun
     * engine setup. If the first attempt failed its checks, for example while offline, the engine
     * stays null until restart.
     */
    public static void init(Application app, String appKey, IInitializationCallback cb) {

        garmezaAppcontext = app;
        setApplicationKey(appKey);
        initcb = cb;
        if (garmezaManager != null) {
            GarmezaManager.DebugLog("Garmeza is already initialized");
        } else {
            garmezaManager = new GarmezaManager();
        }
    }

    public Application getAppContext() {
        return GarmezaManager.garmezaAppcontext;
    }

    /**
     * Reuses the existing instance when there is one and reruns initializeGarmezaEngine. That
     * refreshes the network flag and creates the engine only if none exists, so a call made after
     * a failed check can bring the engine up once the network is back.
     */
    public static void restart() {

        if (garmezaAppcontext == null) {
            Logs.e(TAG, "App context is null .We cannot restart Garmeza Manager at this point.");
        } else {
            if (garmezaManager == null) {
                Logs.e(TAG, "Lm is null,so fresh starting");
                garmezaManager = new GarmezaManager();
            }
            garmezaManager.initializeGarmezaEngine();
        }
    }


    /**
     * Runs the checks in order: OS level first, then the cached network flag. For example, on API
     * 18 it returns false even when online.
     */
    private boolean preInitializationChecks() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logs.e(TAG, "Garmeza Engine cannot be started as the device OS is not in the acceptable range ");
            return false;
        }
        // The flag read here was refreshed by updateNetWorkStatus just before
        // initializeGarmezaEngine calls this method.
        if (!isInternetAvailable()) {
            Logs.e(TAG, "Garmeza Engine cannot be started as net is down ");
            return false;

        }
        preInitPass = true;
        return true;

    }

    public static boolean isInternetAvailable() {
        return isConnected;

    }

    public static void setConnected(boolean isConnected) {
        GarmezaManager.isConnected = isConnected;
    }

    /**
     * Creates the checker and registers its receiver only once. Later calls just copy the
     * checker's current state into the static flag.
     */
    public void updateNetWorkStatus() {

        if (network == null) {
            GarmezaManager.DebugLog("Network checker is NULL, creating new one ");
            // getApp returns the static context, so init or restart must already have set it.
            network = new NetworkChecker(getApp());
            registerNetworkReceiver();
        }

        GarmezaManager.setConnected(network.isInternetAvailable());
        GarmezaManager.DebugLog("Updated network status : " + isConnected);
    }

    public void registerNetworkReceiver() {
        // Registration also needs the global network feature switch; when that switch is off, the
        // receiver is not registered.
        if (GarmezaGlobals.getNetworkFeature() && (network != null)) {
            network.registerNetworkReceiver();
        }
    }

    public void unRegisterNetworkReceiver() {
        if (network != null) {
            network.unRegisterNetworkReceiver();

        }

    }

	/* Public Static Hook Functions*/
	/*
	 * Notify Garmeza that the user has accomplished something in
	 * game that deserves an award.
	 */

    public static void AchievementReached(final Activity activity, final String achievementId) {
        // If the webapp is not loaded, the method only logs. The achievement is still posted and
        // sent if the SDK is running when the runnable executes.
        DebugLog("AchievementReached: %s", achievementId);

        if (!isWebAppLoaded()) {
            Logs.e(TAG, "AchievementReached:Garmeza SDK is not running, we'll queue this achievement");
        }

        // The handler posts to the main Looper. Unlike the four-argument overload,
        // this one does no thread check first. isRunning() and getInstance() are looked up when
        // the runnable runs, not when it is posted.
        final Handler garmezaDebugHandler = new Handler(Looper.getMainLooper());
        garmezaDebugHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog("GarmezaManager: handler starting Achievement reached in game hook");
                if (!isRunning()) {
                    return;
                }
                // On this path the location and callback passed to the engine are both null.
                getInstance().getGarmeza().achievementReached(activity, achievementId, null, null);
            }
        });

    }

    /**
     * The background step does nothing. AsyncTask runs onPostExecute on the main thread, where the
     * four-argument hook is called again and, now on the main looper, takes its posting branch.
     */
    private static void AchievementReachedFromBackgroundThread(final Activity activity, final String achievementId, final String location, final IAchievementReached cb) {

        class AchbievementReachedTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                return null;
            }

            @Override
            protected void onPostExecute(String status) {

                DebugLog("GarmezaEngine: AchievementReached(inner): %s %s", achievementId, Utilities.getThreadSignature());
                AchievementReached(activity, achievementId, location, cb);
            }
        }

        // doInBackground ignores the string argument.
        new AchbievementReachedTask().execute("");

    }

    /**
     * Checks isRunning once, before branching. The runnable posted below does not check again.
     */
    public static void AchievementReached(final Activity activity, final String achievementId, final String location, final IAchievementReached cb) {
        DebugLog("AchievementReached: %s", achievementId);

        if (!isRunning()) {
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logs.w(TAG, "GarmezaManager: AchievementReached:" + achievementId
                    + " function not called on the main thread!");
            AchievementReachedFromBackgroundThread(activity, achievementId, location, cb);
        } else {
            // new Handler() binds to the current thread's looper, which the check above has shown
            // to be the main looper.
            final Handler garmezaDebugHandler = new Handler();

            if (!isWebAppLoaded()) {
                DebugLog("AchievementReached:Garmeza SDK is not running, we'll queue this achievement");
            }

            garmezaDebugHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog("GarmezaManager: handler starting Achievement reached in game hook");
                    getInstance().getGarmeza().achievementReached(activity, achievementId, location, cb);
                }
            });
        }

    }

    public static void onConfigurationChanged(Activity activity) {
        if (!isRunning()) {
            return;
        }

        getInstance().getGarmeza().onConfigurationChanged(activity);

    }

    /*
     * Set User Information
     */
    public static void registerUserEmail(String email) {
        DebugLog("GarmezaManager: registerUserEmail: %s", email);
        getInstance().getGarmeza().registerUserEmail(email);
    }

    /**
     * Off the main thread it reports failure through cb at once instead of switching threads as
     * AchievementReached does. On the main thread the running check happens inside the runnable,
     * so a failure reaches cb later, not during this call. cb may be null.
     */
    public static void getSessionTokens(final IGetSessionTokens cb) {

        DebugLog("GarmezaManager: getSessionTokens");

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logs.w(TAG, "GarmezaManager: getSessionTokens function not called on the main thread!");

            if (cb != null) {
                cb.onGarmezaGetSessionTokensFailed();
            }

            return;
        }

        // Binds to the main looper, since the thread check above returned early otherwise.
        final Handler garmezaDebugHandler = new Handler();

        if (!isWebAppLoaded()) {
            Logs.e(TAG, "GarmezaManager: getSessionTokens: Garmeza SDK is not running, we'll queue this achievement");
        }

        garmezaDebugHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog("GarmezaManager: handler starting Achievement reached in game hook");
                if (!isRunning()) {
                    if (cb != null) {
                        cb.onGarmezaGetSessionTokensFailed();
                    }
                    return;
                }
                getInstance().getGarmeza().getSessionTokens(cb);
            }
        });

    }

    /*
     * Show our WebView
     */
    public static void showWebView(final Activity activity) {

        // Does nothing if the webapp is not loaded; otherwise it posts the work through a Handler
        // on the calling thread's looper. The try covers only the load check and the post, not the
        // body of the runnable, which runs later.
        DebugLog("GarmezaManager: showWebView");

        Handler garmezaDebugHandler = new Handler();

        try {
            if (!isWebAppLoaded()) {
                Logs.e(TAG, "showWebView:WebApp not loaded, No action is taken at this moment returning back");
                return;
            }

            garmezaDebugHandler.post(new Runnable() {
                @Override
                public void run() {

                    DebugLog("GarmezaManager:  Handler starting the lootsiewebview");

                    if (GarmezaGlobals.getSequenceLogging() == true) {
                        GarmezaGlobals.printSequence(TAG, "openPage ----->");
                    }

                    JSONObject jObj = new JSONObject();
                    // Queues openPage with an empty JSON object and no callback before the view is
                    // displayed.
                    getInstance().getGarmeza().getWebviewManager().queueJSFunction("openPage", jObj, null);
                    getInstance().garmeza.displayWebview(activity);
                }
            });

        } catch (Exception e) {
            Logs.e(TAG, "showWebView: unknown Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same gating and posting as showWebView, but it does not queue openPage.
     */
    public static void showWebViewFromWebapp(final Activity activity) {

        DebugLog("GarmezaManager: showWebViewFromWebapp");

        Handler garmezaDebugHandler = new Handler();

        try {
            if (!isWebAppLoaded()) {
                Logs.e(TAG, "showWebView:WebApp not loaded, No action is taken at this moment returning back");
                return;
            }

            garmezaDebugHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog("GarmezaManager: Handler starting the lootsiewebview");
                    getInstance().garmeza.displayWebview(activity);
                }
            });

        } catch (Exception e) {
            Logs.e(TAG, "showWebView: unknown Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void showGarmezaButton(Activity activity) {

        DebugLog("GarmezaManager: showGarmezaButton");
        // Calls the engine directly, with no isRunning check.
        getInstance().getGarmeza().showGarmezaButton(activity);

    }

    public static void hideGarmezaButton(Activity activity) {

        DebugLog("GarmezaManager: showGarmezaButton");
        // Calls the engine directly, with no isRunning check.
        getInstance().getGarmeza().hideGarmezaButton(activity);

    }

    public static void setRenderingMode(int mode) {

        if (!isRunning()) {
            Logs.e(TAG, "setRenderingMode:Garmeza SDK is not running OOPS!! NoAction is required!! ");
            return;
        }
        // The int mode goes unchanged to the engine's setScreenOrientation.
        getInstance().getGarmeza().setScreenOrientation(mode);

    }

    public static void setConfiguration(Garmeza.GARMEZA_CONFIGURATION configuration) {
        if (!isRunning()) {
            Logs.e(TAG, "setConfiguration SDK is not running OOPS!! NoAction is required!! ");
            return;
        }
        getInstance().getGarmeza().setConfiguration(configuration);
    }

    /**
     * Checks three things in order and logs an error at the first failure. Example: the instance
     * and engine exist but the network flag is false, so this returns false and every gated hook
     * does nothing while offline, even though the engine is still alive.
     */
    public static boolean isRunning() {

        if (getInstance() == null) {
            Logs.e(TAG, "Garmeza Manager is not running !!!");
            return false;
        }

        if (!isInternetAvailable()) {
            Logs.e(TAG, "Internet is down!!!");
            return false;
        }

        if (getInstance().getGarmeza() == null) {
            Logs.e(TAG, "Garmeza Engine is not running !!!");
            return false;
        }

        return true;
    }

    public static GarmezaManager getInstance() {
        return garmezaManager;
    }

    /**
     * In persistence mode it uses the engine's own loaded state when running and falls through to
     * false otherwise. Outside persistence mode it is simply isRunning.
     */
    private static boolean isWebAppLoaded() {

        if (isRunning() && GarmezaGlobals.webview_persistance_mode == true)
            return getInstance().getGarmeza().isWebappLoaded();

        else if (GarmezaGlobals.webview_persistance_mode == false)
            return (isRunning() ? true : false);


        return false;
    }

    /**
     * Safe to call repeatedly: once terminate has cleared the instance, later calls return at
     * once.
     */
    public static void onDestroy() {
        if (getInstance() == null) {
            return;
        }

        getInstance().terminate();
    }

    public static void setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL level) {

        DebugLog("setLogLevel");

        // The level reaches the engine only while running, so a call made while offline is
        // dropped.
        if (!isRunning()) {
            return;
        }

        getInstance().getGarmeza().setLogLevel(level);
    }

    public static String getLogBuffer() {
        // Returns null, not an empty string, when the SDK is not running.
        if (!isRunning()) {
            return null;
        }

        return getInstance().getGarmeza().getLogBuffer();

    }

    /**
     * Steps run in order: read the key, load prefs, refresh the network flag, then the checks. The
     * engine is built at most once per instance, and an existing engine is kept. Both preference
     * reads need garmezaAppcontext to be set.
     */
    private void initializeGarmezaEngine() {

        appKey = getApplicationKey();
        garmezaPrefs = PreferenceManager.getDefaultSharedPreferences(garmezaAppcontext);
        updateNetWorkStatus();

        if (preInitializationChecks()) {
            GarmezaManager.DebugLog("Garmeza pre-initialization checks are met.Initializing Garmeza Engine");

            if (garmeza == null) {
                garmeza = new GarmezaEngine(this, initcb);
            }
        }

    }

    /**
     * The engine field is read when the runnable runs, not when it is posted. The Handler uses the
     * calling thread's looper.
     */
    public void start(final String webappURL) {

        final Handler garmezaDebugHandler = new Handler();
        garmezaDebugHandler.post(new Runnable() {

            @Override
            public void run() {
                DebugLog("GarmezaManager: started garmeza handler");
                garmeza.start(webappURL);
            }

        });

    }

    public void getUserAchievements(IGarmezaWebappResponse cb) {
        DebugLog("getUserAchievements");
        // Outside persistence mode the engine is only called while running. In the other branch
        // the check logs, and the engine is called whenever the SDK is running.
        if (GarmezaGlobals.webview_persistance_mode == false && isRunning()) {
            garmeza.getUserAchievements(cb);
        } else {
            if (!isRunning() || !isWebAppLoaded()) {
                Logs.e(TAG, "Either Garmeza is not up and running or Webapp is not loaded!!Not taking any further action");
            }
            if (!isRunning()) {
                return;
            }

            garmeza.getUserAchievements(cb);

        }
    }

    /**
     * Builds {metric, time, value: 1}, where time is Unix seconds cast to int; for example
     * 1,700,000,000,123 ms becomes 1,700,000,000. A JSONException is printed and the object is
     * sent with whatever fields were set.
     */
    private void sendSessionTime(String metric) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("metric", metric);
            jObj.put("time", (int) (System.currentTimeMillis() / 1000L));
            jObj.put("value", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendUserActivity(jObj);
    }

    public void onPause() {
        // Marks the session end. Like onResume, it is dropped when the engine is null.
        sendSessionTime("SessionEndTimestamp");
    }

    public void onResume() {
        // Marks the session start, using the same metric payload shape as onPause.
        sendSessionTime("SessionBeginTimestamp");
    }

    private void sendUserActivity(JSONObject jObj) {
        DebugLog("sendUserActivity");
        // Only a null engine stops the send here; the network flag is not consulted.
        if (garmeza == null) {
            return;
        }
        garmeza.sendUserActivity(jObj);
    }

    public void setLocation(JSONObject jObj) {
        DebugLog("setLocation");
        garmeza.setLocation(jObj);
    }


    public void saveWebviewActivity(Activity activity) {
        DebugLog("saveWebviewActivity");

        // Saves the activity only while isRunning holds.
        if (!isRunning()) {
            Logs.e(TAG, "saveWebviewActivity:Garmeza Engine not running , No action is taken at this moment returning back");
            return;
        }

        garmeza.saveCurrentlyRunningWebActivity(activity);

    }

    /**
     * Returns null when not running or when the engine has no webview manager; otherwise it
     * returns the result of attachWebview.
     */
    public GarmezaWebView getWebview() throws Exception {

        if (!isRunning()) {
            Logs.e(TAG, "getWebview:Garmeza Engine not running , No action is taken at this moment returning back");
            return null;
        }

        return (garmeza.getWebviewManager() != null) ? garmeza.getWebviewManager().attachWebview() : null;

    }

    public void detachWebview() {

        if (!isRunning()) {
            Logs.e(TAG, "detachWebview: Garmeza Engine not running , No action is taken at this moment returning back");
            return;
        }

        // Detaching happens only when the global detach mode is on; otherwise the call only logs.
        if (!GarmezaGlobals.webview_activity_detach_mode) {
            GarmezaManager.DebugLog("GarmezaManager: detachWebview disabled - cannot detach!");
        } else {
            garmeza.getWebviewManager().detachWebview();
        }
    }

    public void destroyWebview() {

        if (!isRunning()) {
            Logs.e(TAG, "destroyWebview: Garmeza Engine not running , No action is taken at this moment returning back");
            return;
        }

        // Gated only by isRunning, with no detach-mode check.
        garmeza.getWebviewManager().destroy();
    }

    public WebviewManager getWebviewManager() {

        if (!isRunning()) {
            Logs.e(TAG, "getWebviewManager:Garmeza Engine not running , No action is taken at this moment returning back");
            return null;
        }

        // Returns null rather than the engine's manager when the SDK is not running.
        return garmeza.getWebviewManager();
    }

    public NativeRenderManager getNativeRenderManager() {

        if (!isRunning()) {
            Logs.e(TAG, "getNativeRenderManager:Garmeza Engine not running , No action is taken at this moment returning back");
            return null;
        }

        // Like getWebviewManager, returns null when not running.
        return garmeza.getRenderManager();
    }

    public GarmezaEngine getGarmeza() {
        return garmeza;
    }

    /**
     * The engine is terminated first, then the receiver is unregistered while network is still
     * set, and only then are the fields cleared. Clearing garmezaManager makes getInstance return
     * null, so isRunning fails, while garmezaAppcontext and the connected flag are kept for
     * restart.
     */
    private void terminate() {
        if (garmezaManager.garmeza != null) {
            garmezaManager.garmeza.terminate();
        }
        unRegisterNetworkReceiver();
        garmeza = null;
        garmezaManager = null;
        network = null;
    }


    public static Application getApp() {
        return garmezaAppcontext;
    }

    public String getAppKey() {
        return appKey;
    }


	/* The application key is kept in the default shared preferences.
	 */

    private static String getApplicationKey() {
        // Returns null when no key has been stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(garmezaAppcontext);
        return prefs.getString(APP_KEY, null);
    }

    /**
     * commit() writes synchronously, so the getApplicationKey call in initializeGarmezaEngine,
     * reached right after this from init, already sees the new key.
     */
    private static void setApplicationKey(String appKey) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(garmezaAppcontext).edit();
        // Per SharedPreferences, putting a null value has the same effect as removing the key.
        ed.putString(APP_KEY, appKey);
        ed.commit();
    }


    /**
     * Null until initializeGarmezaEngine has run on this instance.
     */
    public SharedPreferences getGarmezaPrefs() {
        return garmezaPrefs;
    }


    /**
     * Formats and logs only when debugLevel is above 0, so messages cost nothing otherwise. fmt
     * goes through String.format, so it must be a valid format string.
     */
    private static void DebugLog(String fmt, Object... args) {
        if (GarmezaGlobals.debugLevel > 0)
            Logs.v(TAG, String.format(fmt, args));
    }

    /**
     * Same as DebugLog, but it needs debugLevel above 1.
     */
    private void DebugLog1(String fmt, Object... args) {
        if (GarmezaGlobals.debugLevel > 1)
            Logs.v(TAG, String.format(fmt, args));
    }


}
