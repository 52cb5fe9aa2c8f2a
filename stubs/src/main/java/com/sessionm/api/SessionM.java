// Stand-in for the SessionM SDK (not served by any registry): only the members this project calls.
// No loyalty service is reachable here: the session never opens and the portal is never shown.
// getInstance, startSession and setAutopresentMode are declared here because the application
// looks them up by name with getDeclaredMethod.
package com.sessionm.api;

import android.app.Activity;
import android.content.Context;

public class SessionM {

    public enum ActivityType {
        PORTAL
    }

    private static SessionM instance;

    private String appKey;
    private boolean autopresentMode;

    private SessionM() {
    }

    public static synchronized SessionM getInstance() {
        if (instance == null) {
            instance = new SessionM();
        }
        return instance;
    }

    public void startSession(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setAutopresentMode(boolean autopresentMode) {
        this.autopresentMode = autopresentMode;
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    /** Returns whether the activity was shown; without a session there is nothing to show. */
    public boolean presentActivity(ActivityType type) {
        return false;
    }
}
