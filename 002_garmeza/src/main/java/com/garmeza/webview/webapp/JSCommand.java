package com.garmeza.webview.webapp;

import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONObject;

/**
 * One queued call into the web app: functionName(json), with the callback that gets the returned
 * value (null for none).
 */
public class JSCommand {
	public String functionName;
	public JSONObject json;
	public GenericWebappResponse callback;

	public JSCommand(String functionName, JSONObject json, GenericWebappResponse callback) {
		this.functionName = functionName;
		this.json = json;
		this.callback = callback;
	}
}
