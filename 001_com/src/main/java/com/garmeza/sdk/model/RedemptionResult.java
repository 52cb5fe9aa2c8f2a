/*
 * Holds the totals returned for a reward redemption, filled from a JSON object and printed to the
 * debug log.
 */
package com.garmeza.sdk.model;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionResult {

	private static String TAG = "Garmeza RedemptionResult";
	public int totalLp;
	public int rewardRedemptionId;
	public int lp;
	
	public RedemptionResult() {
		this.totalLp = 0;
		this.rewardRedemptionId = 0;
		this.lp = 0;
	}
	
	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0){
			Logs.v(TAG, String.format(format, args));
		}
	}	
	
	/**
	 * All three keys are required; a missing one throws with earlier fields already overwritten.
	 */
	public void parseFromJSON(JSONObject jsonObj) throws JSONException {
		this.totalLp = jsonObj.getInt("total_lp");
		this.rewardRedemptionId = jsonObj.getInt("reward_redemption_id");
		this.lp =jsonObj.getInt("lp");
	}
	
	/**
	 * Logs nothing unless GarmezaGlobals.debugLevel is above zero.
	 */
	public void print() {
		DebugLog("RedemptionResult: totalLp: %d",this.totalLp);
		DebugLog("RedemptionResult: rewardRedemptionId: %d",this.rewardRedemptionId);
		DebugLog("RedemptionResult: lp: %d",this.lp);
	} 
}
