/*
 * Keeps the screen orientation the SDK wants, as code 1 for portrait, 2 for landscape or 4 for
 * automatic, and applies it to an activity on request. The value can be set directly as a code or
 * from a web app's word. renderScreenWith must be called afterwards for a change to reach the
 * screen.
 */
package com.garmeza.sdk.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class ScreenOrientationManager {
    private static final String TAG = "GarmezaScreenOrientation";
    public static int SCREEN_PORTRAIT = 1;
    public static int SCREEN_LANDSCAPE = 2;
    public static int   SCREEN_AUTO	= 4;
    private int reqScreenOrientation;
    private String WEBAPP_SCREEN_PORTRAIT = "portrait";
    private String WEBAPP_SCREEN_LANDSCAPE = "landscape";
    private String WEBAPP_SCREEN_AUTO = "automatic";

    /**
     * Starts in automatic mode until a setter is called.
     */
    public ScreenOrientationManager() {
        reqScreenOrientation = SCREEN_AUTO;
    }
    private void DebugLog(String fmt, Object... s) {
        if (GarmezaGlobals.debugLevel > 0)
            Logs.v(TAG, String.format(fmt, s));
    }

    public int getOrientationState() {
        return reqScreenOrientation;
    }

    /**
     * A null activity is logged and ignored, leaving the stored request unapplied.
     */
    public void renderScreenWith(Activity activity) {
        if (activity == null) {
            Logs.e(TAG,
                    "Activity context null , No further action is required for rendering");
            return;
        }
        if (reqScreenOrientation == SCREEN_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (reqScreenOrientation == SCREEN_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    public void setRequestedScreenOrientation(int orientationState) {
        DebugLog("GarmezaScreenOrientation: Orientation requested set to %d", orientationState);
        this.reqScreenOrientation = orientationState;
    }

    /**
     * Words match case-insensitively, so "Portrait" works; an unknown word falls back to
     * automatic, and a null string throws NullPointerException.
     */
    public void setRequestedScreenOrientation(String orientationState) {
        DebugLog("GarmezaScreenOrientation: Webapp requested Orientation : %s", orientationState);
        setRequestedScreenOrientation(orientationState.equalsIgnoreCase(WEBAPP_SCREEN_PORTRAIT) ? SCREEN_PORTRAIT
                : orientationState.equalsIgnoreCase(WEBAPP_SCREEN_LANDSCAPE) ? SCREEN_LANDSCAPE
                        : orientationState.equalsIgnoreCase(WEBAPP_SCREEN_AUTO) ? SCREEN_AUTO : SCREEN_AUTO);
    }
}
