/*
 * Keeps a static reward list and id map that all instances share. getModel returns that same list
 * object and rebuilds it only when it is empty, its size differs from the current rewards, or a
 * current reward id is missing from the map.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.annotation.TargetApi;

import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(11)
public class BaseRewardsFragment extends UpdatableListFragment
{
	private static String TAG = "Garmeza BaseRewardsFragment";
	/**
	 * Same object every time getModel returns, so callers holding it see each rebuild in place.
	 */
	static List<RewardListEntryModel> list = new ArrayList<RewardListEntryModel>();
	static HashMap<String, RewardListEntryModel> rewardListEntryModelHashMap = new HashMap<String, RewardListEntryModel>();

	protected RewardListEntryModel get(String text)
	{
		return new RewardListEntryModel(text);
	}
	
	/**
	 * Clears both collections, then refills them in reward order. The map is keyed by reward id,
	 * and a later duplicate id overwrites the earlier one.
	 */
	private void updateList()
	{
		rewardListEntryModelHashMap.clear();
		list.clear();
		
		for (int i = 0; i < DataModel.userRewards.rewards.size(); i++)
		{
			Reward reward = DataModel.userRewards.rewards.get(i);
			RewardListEntryModel rewardListEntryModel = new RewardListEntryModel(reward);
			list.add(rewardListEntryModel);
			rewardListEntryModelHashMap.put(reward.id, rewardListEntryModel);
		}
	}

	protected List<RewardListEntryModel> getModel()
	{
		// With null rewards, the last built list is returned unchanged.
		if (DataModel.userRewards == null)
		{
			Logs.e(TAG, "RewardsActivity: userRewards is null!");
		}
		else
		{
    		Logs.d(TAG, "getModel Rewards: " + DataModel.userRewards.rewards.size());

    		if (list.size() == 0)
    		{
    			updateList();
    		}
    		else
    		{
    			boolean needToUpdate = false;
    			
    			if (DataModel.userRewards.rewards.size() != list.size())
    			{
    				needToUpdate = true;
    			}

    			// The loop stops at the first unknown id. For example, cached ids A and B against
    			// new ids A and C have equal size, but C is missing, so the list is rebuilt; a
    			// reward with a known id but changed fields does not trigger a rebuild.
    			for (int i = 0; i < DataModel.userRewards.rewards.size() && !needToUpdate; i++)
    			{
    				Reward reward = DataModel.userRewards.rewards.get(i);
    				if (!rewardListEntryModelHashMap.containsKey(reward.id))
    				{
    					needToUpdate = true;
    				}
    			}
    					
    			if (needToUpdate)
    			{
    				updateList();
    			}
    		}
		}

		return list;
	}

}
