/*
 * Invisible helper screen: when launched it sets ListenerService.clearNotification, cancels the
 * notification with ListenerService.NOTIFICTIONTION_ID, logs any failure, and finishes without
 * showing a layout.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.zaltato.client.android.services.ListenerService;

public class ClearNotification extends Activity{
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		Log.e("", "---->delete intentet called");
		ListenerService.clearNotification = true;
		try
		{
			 NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
			 notificationManager.cancel(ListenerService.NOTIFICTIONTION_ID);
		}
		catch (Exception e) {
			Log.d("", "---->delete intentet called erro"+e.getMessage());
		}
		// finish() comes after the try/catch, so it runs even when the cancel throws, and the
		// screen does not linger.
		finish();
	}
}
