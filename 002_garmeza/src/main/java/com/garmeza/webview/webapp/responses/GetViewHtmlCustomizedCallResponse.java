package com.garmeza.webview.webapp.responses;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.webview.webapp.WebApp;

/**
 * Response for the getViewHtml (with languageId included) javascript call
 *
 */
public class GetViewHtmlCustomizedCallResponse extends GenericWebappResponse {

    /**
     * This is the same tag as GetViewHtmlCallResponse, so both classes log under one name.
     */
    private final String TAG = "GetViewHtmlCallResponse";
    private WebApp webapp = null;

    /**
     * @param theWebApp
     */
    public GetViewHtmlCustomizedCallResponse(WebApp theWebApp) {
        webapp = theWebApp;
    }

    /**
     * Return message from const view
     *
     * @param message
     */
    @Override
    public void onResponse(String message) {
        DebugLog("GarmezaEngine: showNotification: GetViewHtmlCustomizedCallResponse: onResponse: %s", message);

        // A valid result is not passed anywhere. Only null or empty produces an error log.
        if (message == null || message.length() == 0) {
            Logs.e(TAG, "showNotification: GetViewHtmlCustomizedCallResponse: onResponse: invalid response: " + message);
        }
    }
}
