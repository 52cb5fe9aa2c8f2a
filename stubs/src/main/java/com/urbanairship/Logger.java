// Stand-in for the Urban Airship SDK (not served by any registry): only the members this project calls.
package com.urbanairship;

import android.util.Log;

public final class Logger {

    private static final String TAG = "UALib";

    private Logger() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
