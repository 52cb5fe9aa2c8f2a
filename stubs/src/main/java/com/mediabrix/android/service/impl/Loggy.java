// Stand-in for the MediaBrix SDK (not served by any registry): only the members this project calls.
package com.mediabrix.android.service.impl;

import android.util.Log;

public final class Loggy {

    private static final String TAG = "MediaBrix";

    private Loggy() {
    }

    public static void activity(String message, Exception e) {
        Log.w(TAG, message, e);
    }
}
