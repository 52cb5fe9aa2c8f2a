package com.zaltato.client.android.googlefitdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltato.client.android.activities.GoogleFitConnectActivity;
import com.zaltato.client.android.helpers.PreferenceHelper;

/**
 * Daily Google Fit reminder, fired by the repeating alarm MainFragment.setAlarm() schedules. While
 * the Fit link is enabled on the server (connectToGoogleFit) and the user has agreed to sync
 * (reguestforaccessgooglefit, set by the Sync button of GoogleFitConnectActivity), it opens
 * GoogleFitConnectActivity, which connects to Fit, reads the last seven days and offers to log
 * what it found. "Not now" there clears the agreement, and later alarms then do nothing.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "Google Fit";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean fitEnabled = PreferenceHelper.getBooleanPreference(context,
				"zaltatoGoogleFitAccess", "connectToGoogleFit", false);
		boolean userAgreed = PreferenceHelper.getBooleanPreference(context,
				"zaltatoGoogleFitAccess", "reguestforaccessgooglefit", false);
		Log.i(TAG, "---> alarm received, fit enabled " + fitEnabled + ", user agreed " + userAgreed);
		if (!fitEnabled || !userAgreed)
			return;

		Intent fitIntent = new Intent(context, GoogleFitConnectActivity.class);
		fitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(fitIntent);
	}
}
