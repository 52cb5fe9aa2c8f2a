/*
 * Turns the web app's reply to the settings call into the SDK's enabled state. A reply of true in
 * any case enables the SDK, marks the web app loaded, reports init success and sets the ENABLED
 * state. Any other non-empty reply disables the SDK and reports init failure.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;

/**
 * Used to respond to javascript getAPI settings call
 *
 */
public class GetApiSettingsCallResponse extends GenericWebappResponse {

    private final String TAG = "GetApiSettingsCallResponse";

    private WebApp webapp = null;

    /**
     * @param theWebApp
     */
    public GetApiSettingsCallResponse(WebApp theWebApp) {
        webapp = theWebApp;
    }

    /**
     * Return message: is API enabled or not
     *
     * @param message
     */
    @Override
    public void onResponse(String message) {
        DebugLog("GarmezaEngine: getApiSettingJS: onResponse: %s", message);

        // A null, empty or "null" reply only logs the SDK as disabled; no init callback fires and
        // initCmdDone is not called. The KitKat path passes the text null through unchanged.
        if (message == null ||
                message.equalsIgnoreCase("null") ||
                message.length() == 0) {
            Logs.e(TAG, "getApiSettingJS: invalid response: " + message);
            GarmezaGlobals.printSequence(TAG, "sdk Disabled <-----");
        } else {
            /* Check enabled flag: if true call onInitSuccess, otherwise onInitFailure */
            if (message.equalsIgnoreCase("true")) {
                // The flags are set before onInitSuccess runs, while the ENABLED state is set only
                // after it returns.
                webapp.getGarmeza().setSDKEnabled(true);
                webapp.getGarmeza().setWebappLoaded(true);

                webapp.getGarmeza().getGarmezaGlobalCallbackHandler()
                        .getInitCallbackHanlder()
                        .onInitSuccess();

                webapp.setWebappState(WebApp.GARMEZA_WEBAPP_STATE.ENABLED);

                if (GarmezaGlobals.getSequenceLogging()) {
                    GarmezaGlobals.printSequence(TAG, "sdk Enabled <-----");
                }
            } else {
                webapp.getGarmeza().setSDKEnabled(false);

                webapp.getGarmeza().getGarmezaGlobalCallbackHandler()
                        .getInitCallbackHanlder()
                        .onInitFailure();

                if (GarmezaGlobals.getSequenceLogging()) {
                    GarmezaGlobals.printSequence(TAG, "sdk Disabled <-----");
                }

            }

            // Reached for both true and other replies, so initCmdDone follows either init
            // callback.
            webapp.initCmdDone();
        }
    }
}
