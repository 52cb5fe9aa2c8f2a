// Stand-in for the Urban Airship SDK (not served by any registry): only the members this project calls.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sharedAirship;

    private final Application application;
    private final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
    }

    /**
     * This stub only keeps the arguments; Urban Airship's takeOff also starts its services, push
     * among them.
     */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        sharedAirship = new UAirship(application, options);
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("takeOff must be called before shared()");
        }
        return sharedAirship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
