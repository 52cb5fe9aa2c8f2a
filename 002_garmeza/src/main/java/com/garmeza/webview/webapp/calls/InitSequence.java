/*
 * Sends the webapp's one-time init call, built from device information plus the app key. It also
 * requests the 'sdk.enabled' API setting. start refuses to run without a webview manager or after
 * init has already been sent. getApiSettingJS additionally requires the webapp to report itself
 * initialized. Responses are handled by InitCallResponse and GetApiSettingsCallResponse, whose
 * behaviour is not defined here.
 */
package com.garmeza.webview.webapp.calls;

import com.garmeza.device.Device;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GetApiSettingsCallResponse;
import com.garmeza.webview.webapp.responses.InitCallResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSequence {


	private final static String TAG = "InitJS";
	private final String JSON_KEY_APPKEY = "appKey";
	
	private WebApp webapp;
	/**
	 * Set only after the init call has been issued; the second constructor lets a caller mark init
	 * as already sent, so start becomes a no-op.
	 */
	private boolean initJSCalled;

	public InitSequence(WebApp webapp) {
		this.webapp = webapp;
		initJSCalled = false;
	}
	
	public InitSequence(WebApp webapp, boolean alreadyCalled) {
		this.webapp = webapp;
		this.initJSCalled = alreadyCalled;
	}

	public void start () {
		
		DebugLog("GarmezaEngine: initJS:");		
		
		//is webview manage initialized?
		if (this.webapp.getGarmeza().getWebviewManager() == null) {
			Logs.e(TAG,"GarmezaEngine: initJS:  webviewmanager not initialized!");
			return;
		}
		
		if (initJSCalled == true) {
			Logs.e(TAG,"GarmezaEngine: initJS: was already called!");
			return;
		}
		
		Device device  = this.webapp.getGarmeza().getDevice();

		// The device is built first, with the location-service flag, so that its JSON
		// representation reflects the current settings.
		device.build(this.webapp.getGarmeza().getLocationSvcEnabled());

		JSONObject jsonobj = device.getJsonRepresentation();

		//add app key into device information
		try {
			// The app key is added to the device JSON object, so init receives a single object.
			jsonobj.put(JSON_KEY_APPKEY, this.webapp.getGarmeza().getAppKey());
			
			if (GarmezaGlobals.getSequenceLogging())
				GarmezaGlobals.printSequence(TAG, "Init ----> ");
		

			InitCallResponse callResponse = new InitCallResponse(this.webapp);
			this.webapp.getWebappHandler().callJSFunction("init" , jsonobj.toString(), callResponse);
			// The flag is set only after callJSFunction returns, so a JSONException leaves it
			// false and start can be retried.
			initJSCalled = true;
		
		} catch (JSONException e) {
			Logs.e(TAG,"GarmezaEngine: initJS: json exception: "+e);
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Requests the 'sdk.enabled' api setting from the webapp.
	 * Requires the webapp and the webview manager to be initialized.
	 */
	public void getApiSettingJS() {

		DebugLog("GarmezaEngine: getApiSettingJS:");

		if (!this.webapp.isWebappInitialized()) {
			Logs.e(TAG, "getApiSettingJS:  webapp is not initialized!");
			return;
		}

		// is webview manage initialized?
		if (this.webapp.getGarmeza().getWebviewManager() == null) {
			Logs.e(TAG, "getApiSettingJS:  webviewmanager not initialized!");
			return;
		}

		GetApiSettingsCallResponse callResponse = new GetApiSettingsCallResponse(this.webapp);
		// The argument is a quoted string literal rather than a JSON object, so the JS function
		// receives the setting name as a string.
		this.webapp.getWebappHandler().callJSFunction("getAPISetting", "'sdk.enabled'", callResponse);
		if (GarmezaGlobals.getSequenceLogging())
			GarmezaGlobals.printSequence(TAG, "ApiSettings ----> ");
	}

	/**
	 * Logs only when debugLevel is above 0.
	 */
	private void DebugLog (String formatString, Object... args) {
		
		if (GarmezaGlobals.debugLevel>0) {
			Logs.v(TAG, String.format(formatString, args));
		}
	}	
}
