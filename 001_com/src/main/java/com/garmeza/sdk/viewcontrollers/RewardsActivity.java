/*
 * Shows the rewards list and the user's point total. onCreate sets the layout, installs a
 * RewardArrayAdapter when getModel returns entries, and writes DataModel.user.totalLp into the
 * static rewardPoints view; updateActivity looks the view up again and refreshes the same text.
 * finish reports onGarmezaBarClosed to the engine callback, so closing with the button and leaving
 * for the achievements screen both report it.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garmeza.sdk.R;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BaseRewardsActivity;
import com.garmeza.sdk.viewcontrollers.base.RewardArrayAdapter;

import java.util.List;

public class RewardsActivity extends BaseRewardsActivity
{
	final static String TAG = "Garmeza RewardsActivity";
	/**
	 * Static, so it is shared by every instance. onDestroy clears it only while it still points at
	 * this activity's view, so a reference set by a newer instance is kept.
	 */
	static TextView rewardPoints = null;

	@Override
	public void finish()
	{
		// notify that the garmeza bar is being closed
		GarmezaEngine.getInstance().getCallback().onGarmezaBarClosed();

		// call the parent method
		super.finish();
	}

	public void onClickClose(View view)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{	
			Logs.d(TAG, "onClickClose");
		}

		// close this activity
		finish();
	}

	public void onClickDetails(View view)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{	
			Logs.d(TAG, "onClickDetails");
		}
	}

	public void onClickMenuAchievements(MenuItem menuItem)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{	
			Logs.d(TAG, "onClickMenuAchievements");
		}

		// start the Achievements activity for results
		startActivityForResult(new Intent(RewardsActivity.this, AchievementsActivity.class), 1);
		
		// finish this activity as it is overtaken
		finish();
	}

	public void onClickMenuRewards(MenuItem menuItem)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{	
			Logs.d(TAG, "onClickMenuRewards");
		}
	}

	public void onClickMenuVersionInfo(MenuItem menuItem)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{	
			Logs.d(TAG, "onClickMenuVersionInfo");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// display the rewardinfo screen
		setContentView(R.layout.com_garmeza_rewards);

		List<RewardListEntryModel> rewardsList = this.getModel();

		// With an empty model no adapter is set, and the list stays unbound.
		if (rewardsList.size() > 0)
		{
			RewardArrayAdapter adapter = new RewardArrayAdapter(RewardsActivity.this, rewardsList);
			setListAdapter(adapter);
		}

		rewardPoints = (TextView) findViewById(R.id.rewardPageUserPoints); 

		if (rewardPoints != null)
		{
			// The total is shown with an " LP" suffix; for example, totalLp 120 gives "120 LP".
			rewardPoints.setText(String.valueOf(DataModel.user.totalLp) + " LP");
		}
		else
		{
			Logs.e(TAG, "onCreate: rewardPoints not found!");
		}
	}

	@Override
	public void onDestroy()
	{
		if (rewardPoints != null && rewardPoints == findViewById(R.id.rewardPageUserPoints))
			rewardPoints = null;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}	

	@Override
	public void onRestart()
	{
		super.onRestart();
	}	

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}	

	@Override
	public void onStop()
	{
		super.onStop();
	}

	public void showPopup(View view)
	{
		// Together with the check inside showPopupMenuHoneycomb, the menu appears only when
		// SDK_INT is above 14.
		if (android.os.Build.VERSION.SDK_INT > 11)
		{
			showPopupMenuHoneycomb(view);
		}
	}

	@TargetApi(14)
	public void showPopupMenuHoneycomb(View view)
	{
		if (android.os.Build.VERSION.SDK_INT > 14)
		{		
			PopupMenu popup = new PopupMenu(this, view);

			// Returning false reports every menu item click as unhandled here.
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item)
				{
					return false;
				}
			});	

			popup.inflate(R.menu.com_garmeza_menu);
			popup.show();	
		}	
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateActivity()
	{
		if (GarmezaGlobals.debugLevel > 0)
		{	
			Logs.d(TAG, "updateActivity: " + String.valueOf(DataModel.user.totalLp) + " LP");
		}

		// Resolves the id by name through RUtil, and not through R.id as onCreate does.
		rewardPoints = (TextView) findViewById(RUtil.getId(this, "rewardPageUserPoints")); 

		if (rewardPoints != null)
		{
			rewardPoints.setText(String.valueOf(DataModel.user.totalLp) + " LP");
			rewardPoints.invalidate();
		}
		else
		{
			Logs.e(TAG, "onCreate: rewardPoints not found!");
		}
	}
}
