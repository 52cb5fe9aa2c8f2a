/*
 * Takes the CSS returned by the web app for a notification and passes it to showNotification_Final
 * on the web app's achievement command sequence. A null or empty reply is logged and the sequence
 * goes no further.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;

/**
 * Response for getViewCSS javascript calls
 *
 */
public class GetViewCSSCallResponse extends GenericWebappResponse {

    private final String TAG = "GetViewCSSCallResponse";
    private WebApp webapp = null;

    /**
     * @param theWebApp
     */
    public GetViewCSSCallResponse(WebApp theWebApp) {
        webapp = theWebApp;
    }

    /**
     * Return message from javascript call
     *
     * @param message
     */
    @Override
    public void onResponse(String message) {
        DebugLog("  GetViewCSSCallback: onResponse: %s", message);

        // The marker is printed before the reply is checked, so it appears even for an empty
        // reply.
        if (GarmezaGlobals.getSequenceLogging()) {
            GarmezaGlobals.printSequence(TAG, "css <-----");
        }

        if (message == null || message.length() == 0) {
            Logs.e(TAG, "showNotification: GetViewCSSCallback: onResponse: invalid response: " + message);
        } else {
            /* load css and html */
            webapp.getAchievementCmndSequence().showNotification_Final(message);
        }
    }
}
