/*
 * Owns the lifecycle of the webapp's webview: creates it on demand, forwards lifecycle and display
 * calls to a GarmezaWebviewManager, and tears it down. The constructor posts startWebview to its
 * handler; startWebview and queueJSFunction both create a GarmezaWebviewManager and call
 * initializeLocalWebView, which loads the engine's webapp URL with the WebApp as response handler.
 * Outside persistence mode a WebviewMonitor thread destroys everything after a quiet period;
 * receivedJSResponse restarts its timer and attachWebview suspends it. Most methods only log when
 * garmezaWeb is null, so they do nothing before a start or after destroy.
 */
package com.garmeza.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONObject;

public class WebviewManager {
    private static final String TAG = WebviewManager.class.getName();
    private GarmezaEngine garmeza;
    private IGarmezaNativeWebapp mResponseHandler = null;
    private WebApp webapp;
    private WebView webview = null;
    /**
     * Null before a start and after destroy; most methods treat it as the sign that no webview
     * exists.
     */
    GarmezaWebviewManager garmezaWeb = null;
    private Context context = null;
    private Handler handler = null;

    private WebviewMonitor garmezaMonitor = null;
    private Thread garmezaMonitorThread = null;

    public WebviewManager(GarmezaEngine garmezaEngine) {
        DebugLog("WebviewManager:");
        this.context = GarmezaManager.getApp();
        garmeza = garmezaEngine;
        webapp = new WebApp(this);

        // This allows us to run code on the UI thread
        handler = new Handler();
        // The Handler is bound to the constructing thread's looper, so startWebview runs later on
        // that thread, and it only proceeds when that is the main thread.
        handler.post(new Runnable() { // Wants to run inside the Main UI thread
            @Override public void run() {
                startWebview();
            }
        });
    }

    /**
     * Start webview, called by constructor
     */
    public void startWebview() {
        if (garmeza != null) {
            // An Android WebView has to be created on the main thread; any other caller gets only
            // an error log and no webview.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Logs.e(TAG, "WebViewManager: startWebview:" + garmeza.getWebAppURL()
                    + " ERROR function not called on the main thread!");
            } else if (!GarmezaManager.isInternetAvailable()) {
                Logs.e(TAG, "WebViewManager: Internet not available .Webview is not going to start!! Aborted");
            } else {
                if (!GarmezaGlobals.webview_persistance_mode) {
                    long time = System.currentTimeMillis(), lastTime = PreferencesHandler.getLong(
                        "GarmezaWebviewLastEventTime", context);
                    long timeDiffSec = (time - lastTime) / 1000, timeDiffHr = timeDiffSec / 60 / 60;
                    // Starts only on a first event or within 5 seconds of the last recorded one.
                    // For example, a time saved 3 s earlier gives timeDiffSec 3, so the webview
                    // starts and the time is refreshed; one saved 10 s earlier is skipped and left
                    // as it is.
                    if (lastTime == 0 || timeDiffSec < 5L) {
                        PreferencesHandler.saveLong("GarmezaWebviewLastEventTime", time, context);
                        DebugLog("GarmezaWebviewManager: startWebview: event at time %d", time);

                        garmezaWeb = new GarmezaWebviewManager(context);

                        // Spawn webview based on garmezaWebapp URL
                        this.initializeLocalWebView();
                    } else {
                        DebugLog(
                            "GarmezaWebviewManager: startWebview: skipped - too much time has elapsed since last cmd %d timeDiffSec",
                            timeDiffSec);
                    }
                } else {
                    // Persistence mode starts with no time check, and initializeLocalWebView then
                    // starts no timeout monitor.
                    garmezaWeb = new GarmezaWebviewManager(context);

                    // Spawn webview based on garmezaWebapp URL
                    this.initializeLocalWebView();
                }
            }
        }
    }

    /**
     * Note this is a subcall for startWebview
     */
    private void initializeLocalWebView() {
        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: initializeLocalWebView: garmezaWeb isn't initialized!");
        } else {
            // Loads the engine's webapp URL; webapp becomes the response handler passed to the
            // webview's BrowserHook client.
            garmezaWeb.startWebview(garmeza.getWebAppURL(), webapp);
            // startWebview builds a new webview each time, so this reference has to be refreshed
            // after every start.
            webview = garmezaWeb.getWebview();

            // Add javascript interface here for older (pre-kitkat) android devices OS
            if(Build.VERSION.SDK_INT < 19){
                // On these devices GarmezaWebviewManager has already registered itself under the
                // same name during startWebview; this call comes after it and binds the name to
                // the webapp handler.
                webview.addJavascriptInterface(webapp.getWebappHandler(), "android");
            }

            // Start the timeout monitor when not in persistance mode
            if (garmezaMonitor == null && !GarmezaGlobals.webview_persistance_mode) {
                garmezaMonitor = new WebviewMonitor();
                garmezaMonitor.setWebviewManager(this);
                garmezaMonitorThread = new Thread(garmezaMonitor);
                garmezaMonitorThread.start();
            }
        }
    }

    /**
     * Load a url into the webview
     *
     * @param url
     */
    public void loadurl(String url) {
        if (GarmezaGlobals.getSequenceLogging()) {
            GarmezaGlobals.printSequence(TAG, "load url ----->");
        }
        // Needs a started webview: webview is null before initializeLocalWebView and after
        // destroy.
        webview.loadUrl(url);
    }

    /**
     * When javascript successfully returns a response
     */
    public void receivedJSResponse() {
        // Each JS response pushes the monitor's deadline back, so the webview stays alive while
        // the webapp keeps answering.
        if (garmezaMonitor != null) {
            garmezaMonitor.resetTimeout();
        }
    }

    public void destroy() {
        DebugLog("WebviewManager: destroy");

        if (GarmezaGlobals.getSequenceLogging()) {
            GarmezaGlobals.printSequence(TAG, "destroy webview ---->");
        }

        // Pending commands are dropped before the webapp is destroyed; the webapp field itself is
        // kept, and later queueJSFunction calls go to the same object.
        if (webapp != null) {
            webapp.clearCmdQ();
            webapp.destroy();
        }

        if (garmezaMonitor != null) {
            // finishMonitor makes the monitor loop exit at its next one-second check; the thread
            // reference is simply dropped, not joined.
            garmezaMonitor.finishMonitor();
            garmezaMonitor = null;
            garmezaMonitorThread = null;
        }

        // Nulling garmezaWeb is what lets queueJSFunction and startWebview build a new webview
        // later.
        if (garmezaWeb != null) {
            garmezaWeb.destroy();

            garmezaWeb = null;
            webview = null;
        } else {
            Logs.e(TAG, "WebviewManager: destroy: webview is uninitialized!");
        }
    }

    /**
     * Get webview
     */
    public GarmezaWebView attachWebview() {
        DebugLog("WebviewManager: attchWebview");

        GarmezaWebView webview = null;

        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: attchWebview: webview is uninitialized!");
        } else {
            // Suspends timeouts since display is engaged
            if (!GarmezaGlobals.webview_persistance_mode && garmezaMonitor != null) {
                garmezaMonitor.suspendMonitor();
            }

            webview = garmezaWeb.attchWebview();
        }

        return webview;
    }

    /**
     * Release the webview
     */
    public void detachWebview() {
        DebugLog("WebviewManager: detachWebview");

        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: detachWebview: webview is uninitialized!");
        } else {
            garmezaWeb.detachWebview();
        }
    }

    public WebviewMonitor getWebviewMonitor() {
        return garmezaMonitor;
    }

    public void onPause() {
        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: onPause: webview is uninitialized!");
        } else {
            garmezaWeb.onPause();
        }
    }

    public void onResume() {
        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: onResume: webview is uninitialized!");
        } else {
            garmezaWeb.onResume();
        }
    }

    public Activity getWebviewActivity() {
        Activity hostActivity = null;

        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: onResume: webview is uninitialized!");
        } else {
            hostActivity = garmezaWeb.getWebviewActivity();
        }

        return hostActivity;
    }

    public WebApp getWebapp() {
        return webapp;
    }

    public WebView getWebview() {
        return webview;
    }

    public void setWebapp(WebApp webApp) {
        webapp = webApp;
    }

    public void setWebviewActivity(Activity activity) {
        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: setWebviewActivity: webview is uninitialized!");
        } else {
            garmezaWeb.setWebviewActivity(activity);
        }
    }

    /**
     * Destroys only the inner webview; unlike destroy, it leaves garmezaWeb, the cached webview
     * reference and the monitor set.
     */
    public void onDestroy() {
        if (garmezaWeb == null) {
            Logs.e(TAG, "WebviewManager: onDestroy: webview is uninitialized!");
        } else {
            garmezaWeb.destroy();
        }
    }

    public IGarmezaNativeWebapp getmResponseHandler() {
        return mResponseHandler;
    }

    public void setmResponseHandler(IGarmezaNativeWebapp mResponseHandler) {
        this.mResponseHandler = mResponseHandler;
    }

    /**
     * Used to get the parent handler
     */
    public GarmezaEngine getGarmeza() {
        return garmeza;
    }

    /**
     * Call a JS function on the webapp - no callback
     *
     * @param functionName
     * @param data
     * @return
     */
    public String callJSFunction(String functionName, JSONObject data, GenericWebappResponse respObj) {
        // data has to be non-null, since both the log arguments and the webapp call use
        // data.toString().
        DebugJSLog("callJSFunction: %s (%s)", functionName, data.toString());

        // Pass command to the webapp
        webapp.callJSFunction(functionName, data.toString(), respObj);
        // The result is always an empty string; the response object is handed to the webapp
        // instead.
        return "";
    }

    /**
     * Queue a JS function on the webapp, starting the webview if needed
     *
     * @param functionName
     * @param data
     */
    public void queueJSFunction(final String functionName, final JSONObject data, final GenericWebappResponse respObj) {
        DebugJSLog("queueJSFunction: %s (%s)", functionName, data.toString());

        // Add command to our queue
        webapp.queueJSFunction(functionName, data, respObj);

        // Additionally if needed, initialize the webview for this command
        if (!GarmezaGlobals.webview_persistance_mode && garmezaWeb == null) {
            // Initialize the webview
            long time = System.currentTimeMillis();
            // The command is already queued; outside persistence mode a missing webview is created
            // here at once, without startWebview's 5-second check, and the saved time keeps that
            // check open for a startWebview call within the next 5 seconds.
            PreferencesHandler.saveLong("GarmezaWebviewLastEventTime", time, context);
            DebugLog("GarmezaWebviewManager: queueJSFunction -> startWebview: event at time %d", time);

            garmezaWeb = new GarmezaWebviewManager(context);

            // Spawn webview based on garmezaWebapp URL
            this.initializeLocalWebView();
        }
    }

    public void clearCallbacks() {
        // Drops queued commands but leaves the webview and the monitor running.
        webapp.clearCmdQ();
    }

    /********** Global helper function(s) **********/
    private void DebugLog(String msg, Object... args) {
        // Debug logs only if global debug enabled
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

    /**
     * A more verbose variant, logged only when the debug level is above 1.
     */
    private void DebugLog1(String msg, Object... args) {
        // Debug logs only if global debug level is above 1
        if (GarmezaGlobals.debugLevel > 1) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

    // ---------- More detailed javascript logging ----------
    /**
     * Separated log to allow for javascript-only logging to be turned on or off (via debugJavascriptLevel flag).
     */
    private void DebugJSLog(String msg, Object... args) {
        // Debug logs only if javascript debug enabled
        if (GarmezaGlobals.debugJavascriptLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
