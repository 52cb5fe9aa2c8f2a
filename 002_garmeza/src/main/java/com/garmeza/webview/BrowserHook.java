package com.garmeza.webview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.webview.webapp.WebApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web view client of the web app, and the decoder of its messages to the native side.
 *
 * A message is the JSON text {"function":"name","args":[...]} ("args" may be left out). The web
 * app sends it either through AndroidInterface.JSResponse(json) (GarmezaWebviewManager.JsObject,
 * which calls decodeJSON) or by navigating to WebApp.GARMEZA_JS_BRIDGE_PREFIX followed by the
 * URL-encoded JSON, which shouldOverrideUrlLoading catches. Either way the function runs on the
 * main thread.
 */
public class BrowserHook extends WebViewClient {
	private static final String TAG = "BrowserHook";

	private IGarmezaNativeWebapp responseHandler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public BrowserHook(IGarmezaNativeWebapp responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		DebugLog("BrowserHook: onPageFinished: %s", url);
		if (responseHandler != null) {
			responseHandler.webViewFinishedLoading(url);
		}
	}

	/**
	 * Bridge URLs are consumed here and never loaded; every other URL loads in the web view.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith(WebApp.GARMEZA_JS_BRIDGE_PREFIX)) {
			decodeJSON(Uri.decode(url.substring(WebApp.GARMEZA_JS_BRIDGE_PREFIX.length())));
			return true;
		}
		return false;
	}

	/**
	 * Decodes one message and hands it to the native web app handler. May be called from the
	 * JavaScript bridge thread.
	 */
	public void decodeJSON(String json) {
		DebugLog("BrowserHook: decodeJSON: %s", json);
		final String functionName;
		final JSONArray args;
		try {
			JSONObject message = new JSONObject(json);
			functionName = message.getString("function");
			JSONArray given = message.optJSONArray("args");
			args = (given != null) ? given : new JSONArray();
		} catch (JSONException e) {
			Logs.e(TAG, "BrowserHook: decodeJSON: invalid message: " + e.getMessage());
			return;
		}
		if (responseHandler == null) {
			Logs.e(TAG, "BrowserHook: decodeJSON: no handler for " + functionName);
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			responseHandler.callAndroidFunction(functionName, args);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					responseHandler.callAndroidFunction(functionName, args);
				}
			});
		}
	}

	private static void DebugLog(String msg, Object... args) {
		if (GarmezaGlobals.debugJavascriptLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
}
