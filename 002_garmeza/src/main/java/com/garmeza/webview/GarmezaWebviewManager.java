package com.garmeza.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;

/**
 * Interface between the Android system in Java, and the webview embedded thus.
 */
@SuppressLint("SetJavaScriptEnabled") public class GarmezaWebviewManager {
    private static final String TAG = "GarmezaWebview";
    private static final String WEBAPP_DATABASE = "cache_database";
    private static final String WEBAPP_JS_ANDROID_INTERFACE_INSTANCE = "android";

    private BrowserHook wvClient = null;                // Browser client
    private JsObject jsObject = null;
    private GarmezaWebView webview;              // Custom subclass
    private Activity hostActivity;
    private String webviewUrl = null;           // URL for the local WebviewManager
    private IGarmezaNativeWebapp responseHandler = null;         // Owner class for decoded JSON responses
    private Context context;

    GarmezaWebviewManager(Context context) {
        DebugLog("GarmezaWebviewManager:");
        this.context = context;
        this.hostActivity = null;
    }

    public GarmezaWebView getWebview() {
        return webview;
    }

    public void setWebview(WebView webview) {
        this.webview = (GarmezaWebView) webview;
    }

    /**
     * Apply garmeza-specific settings to the browser
     */
    @SuppressLint("JavascriptInterface") private void setWebviewSettings() {
        // ---------- Common settings for Kitkat and previous versions of android ----------
        webview.getSettings().setUseWideViewPort(true);

        // Fix for data storage in webview
        if (Build.VERSION.SDK_INT < 19) {
            webview.addJavascriptInterface(this, WEBAPP_JS_ANDROID_INTERFACE_INSTANCE);
            String cacheDataPath = context.getDir(WEBAPP_DATABASE, Context.MODE_PRIVATE).getPath();
            webview.getSettings().setDatabasePath(cacheDataPath);
        }

        // Viewport setting to fit content to screen
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.setInitialScale(1);

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        /* Added for webapp */
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // setAppCacheEnabled(true) dropped: WebSettings lost it in API 33 (AppCache was removed from WebView).
        webview.getSettings().setLoadsImagesAutomatically(true);
    }

    /**
     * Apply garmeza-specific settings to the browser (enables web contents debugging on Kitkat and later, debuggable builds only).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWebviewSettingsKitkat() {
        // Kitkat settings for javascript debugging
        if (Build.VERSION.SDK_INT >= 19
            && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            GarmezaWebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public void startWebview(String url, IGarmezaNativeWebapp responseHandler) {
        DebugLog("GarmezaWebviewManager: startWebview: %s", url);

        this.webviewUrl = url;
        this.responseHandler = responseHandler;

        loadWebview();
    }

    public void loadWebview() {
        this.context = GarmezaManager.getApp();

        webview = new GarmezaWebView(context); // replaces former webview
        wvClient = new BrowserHook(responseHandler);
        webview.setWebViewClient(wvClient);

        if (GarmezaGlobals.GARMEZA_ENABLE_JAVASCRIPT_INTERFACE) {
            jsObject = new JsObject();
            webview.addJavascriptInterface(jsObject, "AndroidInterface");
        }

        // Make invisible during loading
        webview.setVisibility(View.GONE);

        // ---------- Pre load settings ----------
        webview.getSettings().setDomStorageEnabled(true);

        if (webviewUrl == null) {
            Logs.e(TAG, "GarmezaWebviewManager: loadWebview: URL is invalid!");
        } else {
            webview.setVerticalScrollBarEnabled(true);
            webview.setHorizontalScrollBarEnabled(true);

            // Clear cache option (if enabled)
            if (GarmezaGlobals.WEBVIEW_CACHE_RESET_PERIOD_ENABLED) {
                // Get time since cache last cleared
                long time = System.currentTimeMillis(), lastTime = PreferencesHandler.getLong(
                    "GarmezaWebviewCacheLastResetTime", context);
                long timeDiffSec = (time - lastTime) / 1000;
                long timeDiffHr = timeDiffSec / 60 / 60;

                if (lastTime != 0 && timeDiffHr <= 24L) {
                    DebugLog("GarmezaWebviewManager: loadWebview: clearCache skipped - not enough time has elapsed %d hours",
                        timeDiffHr);

                    webview.clearCache(false);
                } else {
                    webview.clearCache(true);

                    PreferencesHandler.saveLong("GarmezaWebviewCacheLastResetTime", time, context);
                    DebugLog("GarmezaWebviewManager: loadWebview: clearCache at time %d", time);
                }
            } else {
                webview.clearCache(true);
            }

            setWebviewSettings();

            setWebviewSettingsKitkat();

            // ---------- Launch ----------
            if (GarmezaGlobals.getSequenceLogging()) {
                GarmezaGlobals.printSequence(TAG, "load(index.html) -------> ");
            }

            webview.loadUrl(webviewUrl);
        }
    }

    /**
     * Reattach a detached webview.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public GarmezaWebView attchWebview() {
        // If uninitialized, attempt a restart of the web webviewManager
        if (webview == null) {
            Logs.e(TAG, "GarmezaWebviewManager: attchWebview: webview is uninitialized!");

            this.startWebview(webviewUrl, responseHandler);
        }

        // Check parent exists
        if (webview.getParent() != null) {
            // Debugging output for web view swapping
            Logs.e(TAG, "GarmezaWebviewManager: attchWebview: This webview has a parent view still");
            // Detach it from the previous parent
            ((ViewGroup) webview.getParent()).removeAllViews();
        }

        // Set layout
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);
        webview.setVisibility(View.VISIBLE);

        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        webview.setLongClickable(true);
        // Consume long clicks
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                return true;
            }
        });

        webview.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        return webview;
    }

    /**
     * Detach webview - used to put it in the background
     */
    public void detachWebview() {
        if (webview == null) {
            Logs.e(TAG, "GarmezaWebviewManager: detachWebview: webview is uninitialized!");
        } else {
            webview.setVisibility(View.GONE);

            // Check parent exists
            if (webview != null) { // safety check
                ViewGroup parent = (ViewGroup) webview.getParent();

                if (parent != null) {
                    parent.removeAllViewsInLayout();
                }
            }

            webview.getSettings().setBuiltInZoomControls(false);
            webview.getSettings().setSupportZoom(false);
            webview.setLongClickable(false);

            DebugLog("GarmezaWebviewManager: detachWebview: This webview is detached/destroyed");
        }
    }

    public Activity getWebviewActivity() {
        return hostActivity;
    }

    public void setWebviewActivity(Activity activity) {
        hostActivity = activity;
    }

    public void onPause() {
        if (webview == null) {
            Logs.e(TAG, "GarmezaWebviewManager: onPause: webview is uninitialized!");
        } else {
            webview.onPause();
            webview.pauseTimers();
            webview.clearFocus();
        }
    }

    public void onResume() {
        if (webview == null) {
            Logs.e(TAG, "GarmezaWebviewManager: onResume: webview is uninitialized!");
        } else {
            webview.onResume();
            webview.resumeTimers();
            webview.requestFocus(View.FOCUS_DOWN);
        }
    }

    public void destroy() {
        DebugLog("GarmezaWebviewManager: destroy");

        if (webview == null) {
            Logs.e(TAG, "GarmezaWebview: destroy: webview is uninitialized!");
        } else {
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
    }

    public void reset() {
        // javascript has been reset
        Logs.e(TAG, "GarmezaWebviewManager: reset: JS has been restarted");
    }

    // ---------- Javascript interface java class ----------
    /**
     * JS object for AJAX communications
     */
    class JsObject {
        /**
         * Constructor
         */
        public JsObject() {
            Logs.i(TAG, "JsObject: AndroidInterface");
        }

        /**
         * Returns string representation of object
         *
         * @see java.lang.Object#toString()
         */
        @Override
        @JavascriptInterface public String toString() {
            return "JsObject";
        }

        /**
         * Function triggered by javascript AJAX
         *
         * @param data
         */
        @JavascriptInterface public void JSResponse(String data) {
            Logs.i(TAG, "AndroidInterface: " + data);

            wvClient.decodeJSON(data);
        }
    } // End java JS interface

    /********** Global helper function(s) **********/
    private static void DebugLog(String msg, Object... args) {
        // Debug logs only if global debug enabled
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
