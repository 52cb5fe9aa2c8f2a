// Stand-in for the MediaBrix SDK (not served by any registry): only the members this project calls.
// initialize starts the SDK and reports onStarted; no ad ever fills here, so load reports
// onAdUnavailable for the zone and show displays nothing. Callbacks go, on the main thread, to the
// listener given at initialize, until the activity that gave it is destroyed.
package com.mediabrix.android.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class MediabrixAPI {

    private static MediabrixAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity listenerActivity;
    private IAdEventsListener listener;

    private MediabrixAPI() {
    }

    public static synchronized MediabrixAPI getInstance() {
        if (instance == null) {
            instance = new MediabrixAPI();
        }
        return instance;
    }

    public void initialize(Activity activity, String manifestUrl, final String appId, IAdEventsListener listener) {
        this.listenerActivity = activity;
        this.listener = listener;
        final IAdEventsListener started = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MediabrixAPI.this.listener == started && started != null) {
                    started.onStarted(appId);
                }
            }
        });
    }

    public void load(Activity activity, final String zone, HashMap<String, String> vars) {
        final IAdEventsListener unavailable = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == unavailable && unavailable != null) {
                    unavailable.onAdUnavailable(zone);
                }
            }
        });
    }

    public void show(Activity activity, String zone) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (activity == listenerActivity) {
            listenerActivity = null;
            listener = null;
        }
    }
}
