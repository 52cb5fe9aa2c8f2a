/*
 * Clears this app's posted notifications in one call.
 */
package com.zaltato.client.android.helpers;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

	/**
	 * Removes every notification this app has posted.
	 */
	public static void clearNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// If the notification service is unavailable, the method does nothing.
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
