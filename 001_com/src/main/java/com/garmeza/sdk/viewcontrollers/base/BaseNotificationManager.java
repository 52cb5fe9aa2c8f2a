/*
 * Holds a context for notifications. Both showNotification variants only log in this class, and
 * updateContext replaces the stored context.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.content.Context;

import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.utils.Logs;

public class BaseNotificationManager
{
	private static String TAG = "Garmeza BaseNotificationManager";
	/**
	 * Null when built with the no-argument constructor until updateContext sets it.
	 */
	protected Context           mContext;

	public BaseNotificationManager()
	{
	}

	public BaseNotificationManager(Context context)
	{
		mContext = context;
	}

	public void showNotification(Achievement achievement, int rewardedPoints)
	{
		Logs.d(TAG, "showNotification");
	}

	public void showNotification(String title, String text)
	{
		Logs.d(TAG, "showNotification:");
	}

	public void updateContext(Context context)
	{
		mContext = context;
	}
}
