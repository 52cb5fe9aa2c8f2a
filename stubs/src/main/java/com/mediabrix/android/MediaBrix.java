// Stand-in for the MediaBrix SDK (not served by any registry): only the members this project calls.
// No ad service is reachable here: an ad controller's request always fails (no fill).
package com.mediabrix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mediabrix.android.service.MediaBrixServiceListener;
import com.mediabrix.android.service.mdos.network.AdController;

import java.util.HashMap;

public final class MediaBrix {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static MediaBrixServiceListener serviceListener;
    private static HashMap<String, String> mbrixVars = new HashMap<String, String>();

    private MediaBrix() {
    }

    public static void deviceInit(Context context, String manifestUrl, String appId, boolean testMode) {
    }

    public static void engineStart(Context context) {
    }

    public static void engineStop(Context context) {
    }

    public static synchronized void setServiceListener(Context context, MediaBrixServiceListener listener) {
        serviceListener = listener;
    }

    public static synchronized void setMbrixVars(Context context, HashMap<String, String> vars) {
        mbrixVars = new HashMap<String, String>(vars);
    }

    /** Reports, on the main thread, that no ad loaded for these targets (no fill here). */
    public static void initAdController(Context context, HashMap<String, String> targets) {
        final AdController controller = new AdController(targets);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaBrixServiceListener listener;
                synchronized (MediaBrix.class) {
                    listener = serviceListener;
                }
                if (listener != null) {
                    listener.onAdDidFail(controller);
                }
            }
        });
    }
}
