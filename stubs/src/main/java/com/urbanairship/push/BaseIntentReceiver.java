// Stand-in for the Urban Airship SDK (not served by any registry): only the members this project calls.
// Hands the push intents it receives to the callbacks. The actions are the ones the project's
// PushReceiver also listens for (RECEIVED, OPENED), plus the channel and action-button events.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_ACTION_OPENED = "com.urbanairship.push.ACTION_OPENED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_ACTION_ID = "com.urbanairship.push.ACTION_ID";
    public static final String EXTRA_LAUNCH_ACTIVITY = "com.urbanairship.push.LAUNCH_ACTIVITY";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.CHANNEL_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        PushMessage message = new PushMessage(intent.getExtras());
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if (ACTION_PUSH_RECEIVED.equals(action)) {
            // A push shown as a notification carries its id; one without an id stayed in the background.
            if (notificationId == -1) {
                onBackgroundPushReceived(context, message);
            } else {
                onPushReceived(context, message, notificationId);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, message, notificationId);
        } else if (ACTION_NOTIFICATION_ACTION_OPENED.equals(action)) {
            onNotificationActionOpened(context, message, notificationId,
                    intent.getStringExtra(EXTRA_ACTION_ID),
                    intent.getBooleanExtra(EXTRA_LAUNCH_ACTIVITY, false));
        } else if (ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            if (channelId == null) {
                onChannelRegistrationFailed(context);
            } else {
                onChannelRegistrationSucceeded(context, channelId);
            }
        }
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
            String actionId, boolean isForeground);
}
