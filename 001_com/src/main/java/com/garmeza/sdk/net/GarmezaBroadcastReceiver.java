/*
 * Turns a push intent into an on-screen notification showing its title and message. It needs an
 * activity context from GarmezaEngine; without one it returns before reading any extras. One
 * static NotificationManager is shared by all instances: it is created on first use and afterwards
 * pointed at the current activity context. The payload is JSON text under the "com.parse.Data"
 * extra.
 */
package com.garmeza.sdk.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.viewcontrollers.NotificationManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmezaBroadcastReceiver {
	
	static final String TAG = "Garmeza GarmezaBroadcastReceiver";

	private static NotificationManager notificationManager = null;

	public void onReceive(Context context, Intent intent) {
		Logs.d(TAG, "onRecieve");
		// A missing application context is only logged; processing goes on.
		if (null == GarmezaEngine.getInstance().getApplicationContext()) {
			Logs.d(TAG,"WARNING: garmeza application context is null!");
		}
		Context alertContext = GarmezaEngine.getInstance().getActivityContext();
		if (null == alertContext) {
			Logs.d(TAG,"WARNING: garmeza activity context is null!");
			return;
		} else {
			// The manager is reused across calls, and updateContext keeps it tied to the latest
			// activity.
			if(notificationManager == null) {
				notificationManager = new NotificationManager(alertContext);
			} else {
				notificationManager.updateContext(alertContext);
			}
		}
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Logs every extra key.
			Iterator<String> itr = extras.keySet().iterator();
			while (itr.hasNext()){
				String key = itr.next();
				Logs.d(TAG, "Key is:"+key);
			}

			// Intents whose extras lack this key produce no notification.
			if (extras.containsKey("com.parse.Data")) {
				String extraString = extras.getString("com.parse.Data");
				try
		        {
		            JSONObject jsonData = new JSONObject(extraString); 
		                    
		            // A missing title or message becomes an empty string instead of failing the
		            // parse.
		            String title = "";
		            if (jsonData.has("title"))
		            {
		                title = jsonData.getString("title");
		            }
		                   
		            String message = "";
		            if (jsonData.has("message"))
		            {
		                message = jsonData.getString("message");
		            }
		            notificationManager.showNotification(title, message);
		        }
		        catch (JSONException e)
		        {
		        	Logs.e(TAG, "onRecieve: exception: " + e.getMessage());
		        }
			}
		} else {
			Logs.e(TAG,"onReceive: extras missing!");
		}
	}
}
