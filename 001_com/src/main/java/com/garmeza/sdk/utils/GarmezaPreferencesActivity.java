/*
 * A preference screen activity that logs its lifecycle calls through Logs and defines three
 * preference listeners. One flags a pending sync when a value changes, one opens a web page for
 * certain preference keys, and one cancels a notification when a value changes.
 */
package com.garmeza.sdk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class GarmezaPreferencesActivity extends PreferenceActivity {
	
	private static String TAG = "Garmeza GarmezaPreferencesActivity";

    /**
     * Set by syncToggle and read in onPause; nothing in this class resets it to false.
     */
    private boolean shouldForceSync = false;

    Preference.OnPreferenceChangeListener syncToggle = new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object o) {
				Logs.v(TAG, "onPreferenceChange");
				shouldForceSync = true;
				// Returning true lets the preference store the new value.
				return true;
			}
		};
    
    Preference.OnPreferenceClickListener urlClick = new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Logs.v(TAG, "onPreferenceClick");
				Intent intent = null;
				// The key is checked against "tos", "privacy" and "changes"; other keys open
				// nothing. A preference with a null key throws here.
				if (preference.getKey().equals("tos"))
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.last.fm/legal/terms")); 
				if (preference.getKey().equals("privacy"))
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.last.fm/legal/privacy")); 
				if (preference.getKey().equals("changes"))
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.last.fm/group/Last.fm+Android/forum/114391/_/589152"));
				if (intent != null)
					startActivity(intent);
				// False reports the click as not handled, so default preference handling still
				// runs.
				return false;
			}
		};
    
    Preference.OnPreferenceChangeListener scrobbletoggle = new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object o) {
				Logs.v(TAG, "onPreferenceChange");
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification posted under id 1338 before the change is accepted.
				nm.cancel(1338);
				return true;
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Logs.v(TAG, "onCreate");
	}
	
	@Override
	public void onPause() {
    	super.onPause();
    	Logs.v(TAG, "onPause");
        if (shouldForceSync) {
        }
     }

	@Override
	public void onResume() {
    	super.onResume();
    	Logs.v(TAG, "onResume");
     }
    
}
