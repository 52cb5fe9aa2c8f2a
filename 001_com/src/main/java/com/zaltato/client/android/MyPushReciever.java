/*
 * Receives Urban Airship push events through the library's BaseIntentReceiver callbacks. Only a
 * push that reaches onPushReceived has an effect: its alert text and notification id are written
 * to the error log. Channel registration results and background pushes are ignored.
 */
package com.zaltato.client.android;

import android.content.Context;
import android.util.Log;

import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class MyPushReciever extends BaseIntentReceiver {



    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        Log.e("", "----->  Received push notification. Alert: "
                + message.getAlert() + ". Notification ID: " + notificationId);
    }

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {

        // Both open callbacks return false and take no action of their own on a tapped
        // notification or action button.
        return false;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String internalActionId, boolean isLaunchActivity) {
        return false;
    }
}
