/*
 * Takes the HTML returned by the web app for a notification and passes it to
 * showNotication_GetViewCSS on the achievement command sequence. A null or empty reply is only
 * logged, and the sequence stops there.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;

/**
 * Response for getViewHTML javacsript call
 *
 */
public class GetViewHtmlCallResponse extends GenericWebappResponse {

    private final String TAG = "GetViewHtmlCallResponse";
    private WebApp webapp = null;

    /**
     * @param theWebApp
     */
    public GetViewHtmlCallResponse(WebApp theWebApp) {
        webapp = theWebApp;
    }

    /**
     * Return message from const view
     *
     * @param message
     */
    @Override
    public void onResponse(String message) {
        DebugLog("GarmezaEngine: showNotification: GetViewHtmlCallback: onResponse: %s", message);

        // As with the CSS reply, the marker is printed before the reply is checked.
        if (GarmezaGlobals.getSequenceLogging()) {
            GarmezaGlobals.printSequence(TAG, "html <-----");
        }

        // HTML
        if (message == null || message.length() == 0) {
            Logs.e(TAG, "showNotification: GetViewHtmlCallback: onResponse: invalid response: " + message);
        } else {
            /* get Get CSS function call */
            webapp.getAchievementCmndSequence().showNotication_GetViewCSS(message);
        }
    }
}
