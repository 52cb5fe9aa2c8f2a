package com.garmeza.callbacks.model;

import org.json.JSONArray;

/**
 * Native side of the web app bridge. BrowserHook decodes the web app's messages into
 * callAndroidFunction calls and reports finished page loads.
 */
public interface IGarmezaNativeWebapp {
	/**
	 * The web app asks for a native function by name, with its arguments.
	 */
	public void callAndroidFunction(String functionName, JSONArray args);

	public void webViewFinishedLoading(String url);
}
