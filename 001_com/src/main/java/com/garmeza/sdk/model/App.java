/*
 * Holds an app's settings and achievement list as read from a JSON object, and can write most of
 * them back as a JSON string. parseFromJSON builds an Achievement for each array element and turns
 * R/G/B sub-objects into packed Android color ints; toJSONString reverses this through
 * Achievement.toJson and parseColorToJSON. Debug output goes through DebugLog, which only formats
 * and logs when GarmezaGlobals.debugLevel is above zero.
 */
package com.garmeza.sdk.model;

import android.graphics.Color;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App {

	private static String TAG = "Garmeza App";
	
	public int achievable_lp = 0;
	public int total_lp_earned = 0;
	public ArrayList<Achievement> achievements = new ArrayList<Achievement>();
	public String name = null;
	public String notification = null;
	public String orientation = null;
	public int text_color;
	public int background_color;
	public int pos_x;
	public int pos_y;
	
	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0){
			Logs.v(TAG, String.format(format, args));
		}
	}	
	
	/**
	 * Each missing channel counts as 0, so {"R":255} gives Color.rgb(255, 0, 0), opaque red.
	 */
	private int parseColorFromJSON(JSONObject jsonObject) throws JSONException {
		int r=0, g=0, b=0;
		
		if(jsonObject.has("R"))
			r =jsonObject.getInt("R");
		if(jsonObject.has("G"))
			g =jsonObject.getInt("G");
		if(jsonObject.has("B"))
			b =jsonObject.getInt("B");
		
		DebugLog("color[%d,%d,%d]", r, g, b);
		
		return Color.rgb(r, g, b);
	}
	
	/**
	 * Splits a packed color into channel values with masks and shifts; for 0xFF336699, R is 0x33
	 * (51), G is 0x66 (102) and B is 0x99 (153). Only R, G and B are put into the result.
	 */
	private JSONObject parseColorToJSON(int colorInt) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		int a = (colorInt & 0xFF000000) >> 24;
		jsonObject.put("R", (colorInt & 0x00FF0000) >> 16);
		jsonObject.put("G", (colorInt & 0x0000FF00) >> 8);
		jsonObject.put("B", (colorInt & 0x000000FF));
		
		return jsonObject;
	}
	
	/**
	 * achievable_lp, total_lp_earned, name and achievements are required, and a missing one throws
	 * before any later field is set.
	 */
	public void parseFromJSON(JSONObject jsonObj) throws JSONException {

		this.achievable_lp = jsonObj.getInt("achievable_lp");
		DebugLog("achievable_lp %d", this.achievable_lp);
		
		this.total_lp_earned = jsonObj.getInt("total_lp_earned");
		DebugLog("total_lp_earned %d", this.total_lp_earned);
		
		this.name =jsonObj.getString("name");
		DebugLog("name %s", this.name);
		
		JSONArray jsonArray = jsonObj.getJSONArray("achievements");
		// The list is replaced, not appended to, and an element that fails to parse is logged and
		// skipped while the rest still load.
		this.achievements = new ArrayList<Achievement>();
		for(int i=0;i< jsonArray.length();i++) {
			try {
				JSONObject achievementJsonObj = jsonArray.getJSONObject(i);
				Achievement achievement = new Achievement();
				achievement.parseFromJSON(achievementJsonObj);
				this.achievements.add(achievement);
				DebugLog("achievement[%d] %s", i, achievement.toString());
			} catch (JSONException e) {
				String errMsg = "App: parseFromJSON: exception: " + e.getMessage();
				Logs.e(TAG, errMsg);
				e.printStackTrace();
			}
		}
		
		if (jsonObj.has("orientation")) {
			this.orientation =jsonObj.getString("orientation");
			DebugLog("orientation: %s", this.orientation);
		}
		
		// When a color key is absent, text falls back to black and background to white.
		if (jsonObj.has("text_color")) {
			DebugLog("text_color");
			this.text_color = parseColorFromJSON(jsonObj.getJSONObject("text_color"));
		} else {
			Logs.w(TAG, "text_color not found!");
			this.text_color = Color.BLACK;
		}
		
		if (jsonObj.has("background_color")) {
			DebugLog("background_color");
			this.background_color = parseColorFromJSON(jsonObj.getJSONObject("background_color"));
		} else {
			Logs.w(TAG, "background_color not found!");
			this.background_color = Color.WHITE;
		}
	}
	
	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		
		// A JSONException is caught here, so the returned string holds whatever was put before the
		// failure.
		try {
			jsonObject.put("achievable_lp", this.achievable_lp);
			jsonObject.put("total_lp_earned", this.total_lp_earned);
			jsonObject.put("name", this.name);
			
			/* achievements array */
			JSONArray achievementsArray = new JSONArray();
			for(int i=0; i < achievements.size(); i++) {
				JSONObject achievementJSONObject = achievements.get(i).toJson();
				achievementsArray.put(i, achievementJSONObject);
			}
			
			jsonObject.put("achievements", achievementsArray);
			
			jsonObject.put("text_color", parseColorToJSON(this.text_color));
			jsonObject.put("background_color", parseColorToJSON(this.background_color));
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
}
