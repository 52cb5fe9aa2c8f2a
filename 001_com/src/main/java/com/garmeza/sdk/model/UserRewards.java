package com.garmeza.sdk.model;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rewards the user can redeem, as answered by the rewards endpoint: {"rewards":[...]}.
 * toJSONString gives the same shape, so the cached text parses back with parseFromJSON.
 */
public class UserRewards {
	private static String TAG = "Garmeza UserRewards";

	public ArrayList<Reward> rewards;

	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0)
		{
			Logs.v(TAG, String.format(format,args));
		}
	}

	public UserRewards()
	{
		this.rewards = new ArrayList<Reward>();
	}

	/**
	 * A missing "rewards" key throws before the list is replaced. A malformed reward is logged
	 * and skipped.
	 */
	public void parseFromJSON(JSONObject jsonObject) throws JSONException
	{
		JSONArray rewardsArray = jsonObject.getJSONArray("rewards");
		this.rewards = new ArrayList<Reward>();
		int count = rewardsArray.length();
		for (int i = 0; i < count; ++i) {
			try {
				Reward reward = new Reward();
				reward.parseFromJSON(rewardsArray.getJSONObject(i));
				this.rewards.add(reward);
				DebugLog("reward[%d] %s", i, reward.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * A reward that cannot be written is logged and left out.
	 */
	public String toJSONString()
	{
		JSONObject jsonObject = new JSONObject();
		JSONArray rewardsArray = new JSONArray();
		for (int i = 0; i < rewards.size(); i++) {
			try {
				rewardsArray.put(rewards.get(i).toJSON());
			} catch (JSONException e) {
				Logs.e(TAG, "toJSONString: reward " + rewards.get(i) + ": " + e.getMessage());
			}
		}
		try {
			jsonObject.put("rewards", rewardsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
