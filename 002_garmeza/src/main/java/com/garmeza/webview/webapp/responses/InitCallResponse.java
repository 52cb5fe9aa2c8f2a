/*
 * Checks the reply to the web app's init call and reports only failure. Any non-empty reply other
 * than true (case ignored), such as "false" or "0", calls onInitFailure. "TRUE" triggers nothing
 * here, and a null or empty reply is only logged.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.webview.webapp.WebApp;

/**
 * checks if response from init webapp call was successful
 *
 */
public class InitCallResponse extends GenericWebappResponse {


    private final String TAG = "InitCallResponse";
    private WebApp webapp = null;

    /**
     * @param theWebApp
     */
    public InitCallResponse(WebApp theWebApp) {
        webapp = theWebApp;
    }

    /**
     * Return result message from init call
     *
     * @param message
     */
    @Override
    public void onResponse(String message) {
        DebugLog("GarmezaEngine: initJS: InitJSCallback: onResponse: %s", message);

        if (message == null || message.length() == 0) {
            Logs.e(TAG, "GarmezaEngine: initJS: InitJSCallback: onResponse: invalid response: " + message);
        } else {
            if (!message.equalsIgnoreCase("true")) {
                webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getInitCallbackHanlder().onInitFailure();
            }
        }
    }

}
