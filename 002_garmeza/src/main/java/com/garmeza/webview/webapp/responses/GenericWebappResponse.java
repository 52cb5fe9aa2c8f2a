package com.garmeza.webview.webapp.responses;

import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * generic webapp response class: used for logging if debug level is at least 1
 */
public class GenericWebappResponse implements IGarmezaWebappResponse {
    private final String TAG = "GenericWebappResponse";

    /**
     * Default command name
     */
    String jscommand = "unknown";

    /**
     * Return result from javascript call
     *
     * @param message
     */
    @Override
    public void onResponse(String message) {
        // The base class only logs. Subclasses override this to act on the result, and calls made
        // without a callback end here.
        DebugLog("GarmezaEngine: GenericWebappResponse: onResponse: %s", message);
    }

    /**
     * Webapp command name
     *
     * @param theCmd
     */
    public void setInputCmd(String theCmd) {
        // Set by callJSFunction to the function name before each call.
        jscommand = theCmd;
    }

    /**
     * Webapp command name
     *
     * @return
     */
    public String getInputCmd() {
        return jscommand;
    }

    /**
     * Debug method
     * See GarmezaGlobals::debugLevel for more information
     *
     * @param format
     * @param args
     */
    protected void DebugLog(String format, Object... args) {
        // This checks debugLevel, not the handler's debugJavascriptLevel.
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(format, args));
        }
    }

}
