/*
 * Holds one user's profile and loyalty points, filled from two separate JSON payloads: account
 * info through parseFromJSONUserAccountInfo and points plus achievements through
 * parseFromJSONUserAchievementsInfo. Both parsers write totalLp, so whichever runs last decides
 * it. getDisplayName builds a printable name and can write into firstName as a side effect. print
 * logs every field through DebugLog and reads achievements.size(), which needs the achievements
 * parser to have run first.
 */
package com.garmeza.sdk.model;

import android.text.TextUtils;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a user in the Garmeza system. The user may be a guest.
 */

public class User {
	private static String TAG = "Garmeza User";


	public static final String FIRST_NAME = "FIRST_NAME";
	public static final String LAST_NAME = "LAST_NAME";
	public static final String EMAIL = "EMAIL";
	public static final String IS_GUEST = "IS_GUEST";
	public static final String TOTAL_LP = "TOTAL_LP";
	public static final String OLD_LP = "OLD_LP";
	public static final String PHOTO_URL = "PHOTO_URL";
	public static final String ACHIEVED_LP = "ACHIEVED_LP";
	public static final String ACHIEVEMENTS = "ACHIEVEMENTS";
	public static final String RESEND_ACHIEVEMENTS = "RESEND_ACHIEVEMENTS";

	public String firstName;
	public String lastName;
	public String email;
	public int totalLp = 0;
	public int oldLp = 0;
	public int achievedLp;
	public List<Achievement> achievements;
	public String city;
	public int zipcode;
	public boolean isGuest = false;
	public String userimg;

	/**
	 * Formats and logs only when GarmezaGlobals.debugLevel is above 0, so the format work is
	 * skipped otherwise.
	 */
	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0)
		{
			Logs.v(TAG, String.format(format,args));
		}
	}

	/**
	 * Never returns null: null, empty or unparseable text gives an empty list.
	 */
	private static List<Achievement> strToAchievements(String achievements) {
		LinkedList<Achievement> list = new LinkedList<Achievement>();

		if (achievements != null && achievements.length() > 0)
		{
			try {
				JSONArray achvs = new JSONArray(achievements);
				int achvcount = achvs.length();
				// Each entry has its own try, so one bad element is skipped and the rest are still
				// added.
				for (int i = 0; i < achvcount; ++i) {
					try {
						JSONObject achvobj = achvs.getJSONObject(i);
						Achievement achv = new Achievement();
						achv.parseFromJSON(achvobj);
						list.add(achv);
						DebugLog("achievement[%d] %s", i, achv.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}		
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public User()
	{
		super();
	}

	/**
	 * get user's name so it can be displayed in a GUI
	 */
	public String getDisplayName()
	{
		if (TextUtils.isEmpty(this.firstName) && TextUtils.isEmpty(this.lastName))
		{
			//try to return something meaningful from the email address
			if (!TextUtils.isEmpty(this.email))
			{
				String tmp = this.email;
				int pos = tmp.indexOf("@");
				if (pos > 0)
				{
					this.firstName = tmp.substring(0, pos);
				}
			}
		}

		// A space goes in only when both parts are present: "Ann" and "Lee" give "Ann Lee", while
		// only "Lee" gives "Lee".
		return (TextUtils.isEmpty(this.firstName) ? "" : this.firstName) + (!TextUtils.isEmpty(this.firstName) && !TextUtils.isEmpty(this.lastName)?" ":"")
				+ (TextUtils.isEmpty(this.lastName) ? "" : this.lastName);
	}

	/**
	 * parse user information from JSON based structure.
	 * 
	 * @param jsonObject parameter with user information to parse
	 * @throws JSONException
	 */
	public void parseFromJSONUserAccountInfo(JSONObject jsonObject) throws JSONException
	{
		// getString, getBoolean and getInt throw JSONException on a missing key. Fields assigned
		// before the failing key keep their new values.
		this.lastName = jsonObject.getString("last_name");
		this.firstName = jsonObject.getString("first_name");
		this.email = jsonObject.getString("email");
		this.isGuest = jsonObject.getBoolean("is_guest");
		this.totalLp = jsonObject.getInt("total_lp");
		this.city = jsonObject.getString("city");

		// zipcode is optional: if it is absent or null, the previous value stays (0 on a new
		// object).
		if (jsonObject.has("zipcode") && !jsonObject.isNull("zipcode"))
		{
			this.zipcode = jsonObject.getInt("zipcode");
		}

		String userImg = jsonObject.getString("photo_url");

		// A JSON null in photo_url comes back from getString as the text "null". This check leaves
		// userimg unchanged in that case.
		if (!"null".equalsIgnoreCase(userImg))
		{
			this.userimg = userImg;
		}
	}

	public void parseFromJSONUserAchievementsInfo(JSONObject jsonObject) throws JSONException
	{
		this.achievedLp = jsonObject.getInt("achieved_lp");
		this.totalLp = jsonObject.getInt("total_lp");
		// The array is turned back into text and reparsed, so bad entries are skipped as in
		// strToAchievements.
		this.achievements = strToAchievements(jsonObject.getJSONArray("achievements").toString());
	}

	public void print()
	{
		DebugLog("user: firstname: %s", firstName);
		DebugLog("user: lastname: %s", lastName);
		DebugLog("user: email: %s", email);
		DebugLog("user: achievedLp: %d", achievedLp);
		DebugLog("user: totalLp: %d", totalLp);
		DebugLog("user: oldLp: %d", oldLp);
		DebugLog("user: city: %s", city);
		DebugLog("user: zipcode: %s", zipcode);
		DebugLog("user: isGuest: %b", isGuest);
		DebugLog("user: userimg: %s", userimg);
		DebugLog("user: achievements: %d", achievements.size());
	}
}
