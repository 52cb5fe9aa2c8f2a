/*
 * Sends calls from Java into the web app loaded in the WebView and routes each result back to a
 * GenericWebappResponse. callJSFunction picks a path by API level. Below KitKat it loads a
 * javascript: URL that passes the result to onData, and parks the callback in callbackList until
 * that reply arrives. From KitKat on it uses evaluateJavascript, whose ValueCallback decodes the
 * JSON value and calls the caller's callback directly without touching the list. On the older path
 * onData and deliverToFirstCallback pair replies with callbacks strictly first in, first out.
 */
package com.garmeza.webview.webapp.calls;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.WebviewManager;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to call functions in the webapp, pass the responses using onData
 *
 */
public class WebAppCallHandler {

    private static final String TAG = "WebAppCallHandler";

    private WebApp webapp;

    /**
     * View used for webview calls
     */
    private WebviewManager wvm;

    /**
     * Pending callbacks of the pre-KitKat path, in call order; deliverToFirstCallback always
     * consumes index 0, so the nth reply reaching onData goes to the nth queued entry.
     */
    private List<GenericWebappResponse> callbackList = null;

    /**
     * Default constructor
     *
     * @param webapp
     */
    public WebAppCallHandler(WebApp webapp) {
        this.webapp = webapp;
        wvm = this.webapp.getWebViewManager();
        callbackList = new ArrayList<GenericWebappResponse>();
    }

    /**
     * Return count of callback list.
     *
     * @return
     */
    public int getCallbackListSize() {
        // Only the pre-KitKat path adds entries, so on KitKat and later this stays 0.
        return callbackList.size();
    }

    /**
     * Call function in webapp: workaround because each version of WebView has different method to call javascript functions from Java.
     *
     * @param function
     * @param args
     * @param callback
     * @return
     */
    public String callJSFunction(String function, String args, GenericWebappResponse callback) {
        DebugJSLog("callJSFunction: %s (%s)", function, args);

        // Every pre-KitKat call must queue an entry even when the caller wants no result;
        // otherwise each later reply would go to the callback of an earlier call. The default
        // instance only logs the reply.
        if (callback == null) {
            callback = new GenericWebappResponse(); // used for logging if not set
        }

        // The command name is only read back for the debug listing in deliverToFirstCallback.
        callback.setInputCmd(function);

        // evaluateJavascript is only available from API 19
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            callJsFunction_preKitkat(function, args, callback);
        } else {
            return callJSFunction_Kitkat(function, args, callback);
        }

        // Both paths return the empty string; the real result only ever reaches the callback,
        // never the caller.
        return "";
    }

    /**
     * Calls the function through a javascript: url; the result comes back through onData
     */
    private void callJsFunction_preKitkat(String function, String args, GenericWebappResponse callback) {
        // Arguments are pasted in as JavaScript source, so callers pass ready-made literals:
        // function f with args "1,'x'" yields javascript:android.onData(f(1,'x')).
        final String webAppFunction = "javascript:android.onData(" + function + "(" + args + "))";

        // The entry is queued before the URL is loaded, so it exists before any reply can reach
        // deliverToFirstCallback.
        callbackList.add(callback); // store callback and define onData javascript callback

        // With this flag set the URL is loaded on the main thread, directly when already there and
        // otherwise through a task; with it cleared the load happens on whichever thread called.
        if (GarmezaGlobals.WEBVIEW_CALL_JS_FUNCTION_ON_MAIN_THREAD) {
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                if (wvm.getWebview() != null) {
                    wvm.getWebview().loadUrl(webAppFunction);
                } else {
                    Logs.e(TAG, "WebAppCallHandler: callJsFunction_preKitkat webview is invalid!");
                }
            } else {
                // doInBackground does nothing; the task exists only so that onPostExecute, which
                // AsyncTask runs on the UI thread, performs the load there.
                class RunOnUIThreadTask extends AsyncTask<String, Void, String> {
                    @Override
                    protected String doInBackground(String... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        DebugJSLog("WebAppCallHandler: callJsFunction_preKitkat called from thread: %s", Utilities.getThreadSignature());
                        if (wvm.getWebview() != null) {
                            wvm.getWebview().loadUrl(webAppFunction);
                        } else {
                            Logs.e(TAG, "WebAppCallHandler: callJsFunction_preKitkat webview is invalid!");
                        }
                    }
                }

                new RunOnUIThreadTask().execute("");
            }
        } else {
            wvm.getWebview().loadUrl(webAppFunction);
        }
    }

    @JavascriptInterface
    public void onData(String message) {
        DebugJSLog("WebAppCallHandler: JavascriptInterface: onData: %s", message);

        // A missing message and the results null (any case) and undefined (exact case) all become
        // "", so "NULL" becomes "" but "Undefined" is passed on unchanged.
        if (message == null) {
            Logs.e(TAG, "WebAppCallHandler: JavascriptInterface: onData: NULL Message");
            message = "";
        }
        if (message != null) {
            if (message.equalsIgnoreCase("") ||
                    message.equalsIgnoreCase("null") ||
                    message.compareTo("undefined") == 0) {
                message = "";
            }
        }
        // With this flag set, replies arriving on another thread are handed to the UI thread, so
        // the callbacks then run only there.
        if (GarmezaGlobals.WEBVIEW_CALLBACKS_ON_MAIN_THREAD) {
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                deliverToFirstCallback(message);
            } else {
                DebugJSLog("WebAppCallHandler: onData called from non ui thread: %s", Utilities.getThreadSignature());

                class RunOnUIThreadTask extends AsyncTask<String, Void, String> {
                    String messageInThread = null;

                    public RunOnUIThreadTask(String message) {
                        messageInThread = message; // parameter
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        deliverToFirstCallback(messageInThread);
                    }
                }

                new RunOnUIThreadTask(message).execute(""); //post request on UI thread

            }
        } else {
            deliverToFirstCallback(message);
        }
    }

    /**
     * Passes the message to the oldest stored callback and removes it
     *
     * @param message
     */
    private void deliverToFirstCallback(String message) {
        try {
            DebugJSLog("WebAppCallHandler: JavascriptInterface: callbacks: %d", callbackList.size());

            for (int i = 0; i < callbackList.size(); i++) {
                GenericWebappResponse callback = callbackList.get(i);
                if (callback != null) {
                    DebugJSLog("WebAppCallHandler: JavascriptInterface: callback[%d]: %s -> %s", i, callback.getInputCmd(), callback.getClass().getName());
                } else {
                    DebugJSLog("WebAppCallHandler: JavascriptInterface: callback[%d]: is null!", i);
                }
            }

            // Index 0 is the oldest entry; it is removed even when null, so a null entry still
            // consumes one reply. If onResponse throws, the catch skips the removal and the same
            // entry is first again for the next reply.
            if (callbackList.size() > 0) {
                IGarmezaWebappResponse callback = callbackList.get(0);
                if (callback != null) {
                    callback.onResponse(message);
                }
                callbackList.remove(0);
            } else {
                // A reply that finds the queue empty, such as one arriving after clearCallbacks,
                // is only logged and dropped.
                DebugJSLog("WebAppCallHandler: JavascriptInterface: no callback exists for message");
            }
        } catch (Exception e) {
            Logs.e(TAG, "WebAppCallHandler: JavascriptInterface: excecption " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each call gets a fresh ValueCallback instead of a callbackList entry, so replies on this
     * path need no ordering.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String callJSFunction_Kitkat(final String function, final String args, final IGarmezaWebappResponse garmezaCallback) {
        DebugJSLog("callJSFunction_Kitkat: %s (%s)", function, args);

        class Callback implements ValueCallback<String> {
            String jscommand = "unknown";

            public void setInputCmd(String theCmd) {
                jscommand = theCmd;
            }

            @Override
            public void onReceiveValue(String arg0) {
                DebugJSLog1("WebviewManager: callJSFunction_Kitkat: ValueCallback: onReceiveValue: %s", arg0);
                if (garmezaCallback != null) {

                	/* evaluateJavascript returns a JSON value: a string comes as a JSON string literal and
                	 * is decoded by the JSON parser; any other value keeps this plain unescaping */
                    String decoded = arg0.replaceAll("\\\\\"", "\"")
                            .replaceAll("^\"", "")
                            .replaceAll("\"$", "")
                            .replaceAll("\\\\u003C", "<")
                            .replaceAll("\\\\u003E", ">")
                            .replaceAll("\\\\n", "\n");
                    try {
                        // Only a value starting with a quote is parsed as a JSON string: the
                        // literal "a\nb" becomes a, a newline, b. Values such as true, 42 or null
                        // skip this, and the unescaping above leaves them as they are.
                        if (arg0.startsWith("\"")) {
                            decoded = (String) new JSONTokener(arg0).nextValue();
                        }
                    } catch (JSONException e) {
                        // not a complete string literal: the unescaped value above is kept
                    }

                    // Level 1 shows at most the first 20 characters of the decoded value; the next
                    // line logs it in full only from level 2.
                    DebugJSLog("WebviewManager: callJSFunction_Kitkat: ValueCallback: onReceiveValue: %s -> decoded: %s ...", jscommand, decoded.substring(0, Math.min(decoded.length(), 20)));
                    DebugJSLog1("WebviewManager: callJSFunction_Kitkat: ValueCallback: onReceiveValue: %s -> decoded: %s", jscommand, decoded);

                    garmezaCallback.onResponse(decoded);
                }
            }
        }

        // One instance serves both branches. It captures garmezaCallback, so the result goes
        // straight to the caller.
        final Callback callback = new Callback();
        // Unlike the pre-KitKat path, this one always moves to the UI thread, whatever
        // WEBVIEW_CALL_JS_FUNCTION_ON_MAIN_THREAD says.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            DebugJSLog("WebviewManager: callJSFunction_Kitkat called from UI thread: %s", Utilities.getThreadSignature());
            // The command name is set only on this branch, so results of calls started off the UI
            // thread are logged as unknown.
            callback.setInputCmd(function);
            if (wvm.getWebview() != null) {
                wvm.getWebview().evaluateJavascript(function + "(" + args + ")", callback);
            } else {
                Logs.e(TAG, "WebAppCallHandler: callJSFunction_Kitkat webview is invalid!");
            }
        } else {
            class RunOnUIThreadTask extends AsyncTask<String, Void, String> {
                @Override
                protected String doInBackground(String... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    DebugJSLog("WebviewManager: callJSFunction_Kitkat called from thread: %s", Utilities.getThreadSignature());
                    if (wvm.getWebview() != null) {
                        wvm.getWebview().evaluateJavascript(function + "(" + args + ")", callback);
                    } else {
                        Logs.e(TAG, "WebAppCallHandler: callJSFunction_Kitkat webview is invalid!");
                    }
                }
            }

            new RunOnUIThreadTask().execute("");
        }

        return "";
    }

    /**
     * Logs when GarmezaGlobals.debugJavascriptLevel is above 0
     */
    private static void DebugJSLog(String format, Object... args) {
        if (GarmezaGlobals.debugJavascriptLevel > 0) {
            Logs.v(TAG, String.format(format, args));
        }
    }

    /**
     * Logs when GarmezaGlobals.debugJavascriptLevel is above 1
     */
    private void DebugJSLog1(String logMESSAGE, Object... args) {
        if (GarmezaGlobals.debugJavascriptLevel > 1) {
            Logs.v(TAG, String.format(logMESSAGE, args));
        }
    }

    /**
     * Clear callback list
     */
    public void clearCallbacks() {
        // After clearing, a reply still owed to a call made before clearing goes to the next entry
        // queued afterwards, or is dropped if there is none.
        callbackList.clear();
    }
}
