/*
 * Broadcast receiver that shows a long "Intent Detected." toast for any intent it receives,
 * without reading the intent's action or extras.
 */
package com.zaltato.client.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	
		Toast.makeText(context, "Intent Detected.", Toast.LENGTH_LONG).show();
	}
}
