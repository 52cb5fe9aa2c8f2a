/*
 * Activity with popup, menu and close handlers that only log. Each takes the View or MenuItem
 * argument that Android passes to click and menu callbacks.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.garmeza.sdk.utils.Logs;

public class BasePageBorderActivity extends Activity
{
	private static String TAG = "Garmeza BasePageBorderActivity";

	public void showPopup(View menu)
	{
		Logs.d(TAG, "showPopup");
	}

	public void onClickMenuAccount(MenuItem item)
	{
		Logs.d(TAG, "onClickMenuAccount");
	}

	public void onClickMenuAchievements(MenuItem item)
	{
		Logs.d(TAG, "onClickMenuAchievements");
	}

	public void onClickMenuRewards(MenuItem item)
	{
		Logs.d(TAG, "onClickMenuRewards");
	}

	public void onClickMenuTerms(MenuItem item)
	{
		// Logs under the text "onClickTerms", so search the logs for that text.
		Logs.d(TAG, "onClickTerms");
	}

	public void onClickMenuVersionInfo(MenuItem item)
	{
		Logs.d(TAG, "onClickMenuVersionInfo");
	}

	public void onClickClose(View view)
	{
		Logs.d(TAG, "onClickClose");
	}
}
