/*
 * Builds the notification for each Urban Airship push message. getNextId draws a fresh id from
 * NotificationIDGenerator for every message. createNotification uses the message's alert text as
 * title, collapsed text and expanded big text, with the app icon, and sets auto-cancel so a tap
 * dismisses it.
 */
package com.zaltato.client.android.utils;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zaltato.client.android.R;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.NotificationIDGenerator;

public class MyNotificationFactory extends NotificationFactory {

    public MyNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public int getNextId(PushMessage message) {
        return NotificationIDGenerator.nextID();
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
    	
    	 NotificationCompat.Builder b = new NotificationCompat.Builder(getContext())
         .setContentTitle(message.getAlert())
         .setStyle(new NotificationCompat.BigTextStyle()
         .bigText(message.getAlert()))
         .setContentText(message.getAlert())
         .setAutoCancel(true)
         .setSmallIcon(R.drawable.icon);
    	 

         // Attaches the action extender the base factory creates from this message and id before
         // the notification is built.
         b.extend(createNotificationActionsExtender(message, notificationId));
         
         Notification notification = b.build();
        return notification;
    }
}
