/*
 * Holds achieved and total points plus the achievement list from one JSON payload. The constructor
 * starts with an empty list. parseFromJSON requires the achieved_lp, total_lp and achievements
 * keys and throws JSONException if one is missing. Fields set before the failing key keep their
 * new values.
 */
package com.garmeza.sdk.model;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAchievements {
	private static String TAG = "Garmeza UserAchievements";


	public ArrayList<Achievement> achievements;
	public int achieved_lp = 0;
	public int total_lp = 0;

	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0)
		{
			Logs.v(TAG, String.format(format,args));
		}
	}
	
	public UserAchievements()
	{
		this.achievements = new ArrayList<Achievement>();
	}
	
	public void parseFromJSON(JSONObject jsonObject) throws JSONException
	{
		this.achieved_lp = jsonObject.getInt("achieved_lp");
		DebugLog("achieved_lp %d", this.achieved_lp);
		this.total_lp = jsonObject.getInt("total_lp");
		DebugLog("total_lp %d", this.total_lp);
		JSONArray achvs =  jsonObject.getJSONArray("achievements");
		// Each call builds a new list, so parsing twice does not append duplicates.
		this.achievements = new ArrayList<Achievement>();
		int achvcount = achvs.length();
		for (int i = 0; i < achvcount; ++i) {
			// An entry that fails to parse is skipped and its stack trace printed, and the loop
			// goes on.
			try {
				JSONObject achvobj = achvs.getJSONObject(i);
				Achievement achv = new Achievement();
				achv.parseFromJSON(achvobj);
				this.achievements.add(achv);
				DebugLog("achievement[%d] %s", i, achv.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}		
		}
	}
}
