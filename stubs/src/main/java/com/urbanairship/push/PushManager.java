// Stand-in for the Urban Airship SDK (not served by any registry): only the members this project calls.
// No push service is reachable here, so no channel is ever registered: getChannelId returns null.
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

public class PushManager {

    private NotificationFactory notificationFactory;
    private boolean userNotificationsEnabled;

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public String getChannelId() {
        return null;
    }
}
