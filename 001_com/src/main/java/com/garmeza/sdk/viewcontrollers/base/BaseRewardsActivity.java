/*
 * Builds a fresh reward entry list for an activity from the user's rewards on every call. The
 * second entry is marked selected when there is more than one.
 */
package com.garmeza.sdk.viewcontrollers.base;

import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class BaseRewardsActivity extends UpdatableListActivity
{
	private String TAG = "Garmeza BaseRewardsActivity";

	/**
	 * Creates a text-only entry, such as a header row.
	 */
	protected RewardListEntryModel get(String text)
	{
		return new RewardListEntryModel(text);
	}

	protected List<RewardListEntryModel> getModel()
	{
		List<RewardListEntryModel> model = new ArrayList<RewardListEntryModel>();

		// Only userRewards itself is checked; its rewards list is assumed non-null.
		if (DataModel.userRewards == null)
		{
			Logs.e(TAG, "RewardsActivity: userRewards is null!");
		}
		else
		{
			Logs.d(TAG, "getModel Rewards: " + DataModel.userRewards.rewards.size());


			for (int i = 0; i < DataModel.userRewards.rewards.size(); i++)
			{
				Reward reward = DataModel.userRewards.rewards.get(i);

				RewardListEntryModel rewardListEntryModel = new RewardListEntryModel(reward);
				model.add(rewardListEntryModel);
			}

			// With 0 or 1 rewards, nothing is selected.
			if (model.size() > 1)
				model.get(1).setSelected(true);
		}

		return model;
	}

	@Override
	public void updateActivity()
	{
		Logs.d(TAG, "updateActivity:");
	}
}
