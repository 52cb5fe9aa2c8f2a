/*
 * Represents a coworker's profile and XP and activity totals. An instance is filled from UserInfo
 * plus LevelInfo, copied from another instance, or sent between Android components as a
 * Parcelable. Ranking and display helpers read the "xpRankBy" display preference (default
 * "Weekly") and use monthly fields when it is "Monthly", weekly fields otherwise. compareTo uses
 * that choice to sort by descending XP, falling back to last name. Only a subset of fields
 * survives parceling.
 */
package com.zaltato.client.android.entities;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;

import java.util.EnumSet;

public class Coworkers implements Parcelable, Comparable<Coworkers>
{
	public String userID;
	public Integer userLevel;
	public Integer lifetimeXP;
	public String fbID;
	public String firstName;
	public String lastName;
	public String middleName;
	public Integer thisWeekXP;
	public Integer thisMonthXP;
	public Integer yesterdayXP;
	public Integer thisWeekActiveSeconds;
	public Integer thisMonthActiveSeconds;
	public Integer thisWeekActiveDays;
	public Integer thisMonthActiveDays;
	public String fbImageUrl;
	public String _ID;
	
	public Integer monthTimeInSeconds;
	public Integer weekTimeInSeconds;
	
	public String offSet;
	public Integer totalMedalCount;
	public Long userSettings;
	/**
	 * transient keeps this set out of Java serialization. setFriendInfo rebuilds it from
	 * userSettings.
	 */
	public transient EnumSet<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags;
	public String socializeID;

	public Coworkers()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every later value. Fields that are never written stay null after unparceling,
	 * such as lifetimeXP, the active seconds and days, and userSettings.
	 */
	public Coworkers(Parcel incomingData)
	{
		userID = incomingData.readString();
		userLevel = incomingData.readInt();
		fbID = incomingData.readString();
		firstName = incomingData.readString();
		lastName = incomingData.readString();
		middleName = incomingData.readString();
		fbImageUrl = incomingData.readString();
		thisWeekXP = incomingData.readInt();
		thisMonthXP = incomingData.readInt();
		socializeID = incomingData.readString();
	}

	/**
	 * monthTimeInSeconds and weekTimeInSeconds are copied from the same LevelInfo active-seconds
	 * values as thisMonthActiveSeconds and thisWeekActiveSeconds. _ID, offSet and userSettings
	 * stay null.
	 */
	public Coworkers(UserInfo userInfo, LevelInfo  levelInfo)
	{
		userID = userInfo.userID;
		userLevel = userInfo.userLevel;
		fbID = userInfo.fbID;
		firstName = userInfo.firstName;
		lastName = userInfo.lastName;
		middleName = userInfo.middleName;
		fbImageUrl = userInfo.fbImageUrl;
		lifetimeXP = levelInfo.lifetimeXP;
		thisWeekXP = levelInfo.thisWeekXP;
		thisMonthXP = levelInfo.thisMonthXP;
		thisWeekActiveSeconds = levelInfo.thisWeekActiveSeconds;
		thisMonthActiveSeconds = levelInfo.thisMonthActiveSeconds;
		thisWeekActiveDays = levelInfo.thisWeekActiveDays;
		thisMonthActiveDays = levelInfo.thisMonthActiveDays;
		yesterdayXP = levelInfo.yesterdayXP;
		totalMedalCount=userInfo.totalMedalCount;
		socializeID = userInfo.socializeID;
		monthTimeInSeconds = levelInfo.thisMonthActiveSeconds;
		weekTimeInSeconds = levelInfo.thisWeekActiveSeconds;
	}

	/**
	 * JSON key names for the fields. Two differ from the field names: _ID uses "id", and OFFSET
	 * uses "offset" for the offSet field.
	 */
	public enum CoworkersJsonKeys
	{
		_ID("id"),
		USER_ID("userID"),
		USER_LEVEL("userLevel"),
		FIRST_NAME("firstName"),
		LAST_NAME("lastName"),
		MIDDLE_NAME("middleName"),
		FB_ID("fbID"),
		FB_IMAGE_URL("fbImageUrl"),
		THIS_WEEK_XP("thisWeekXP"),
		THIS_MONTH_XP("thisMonthXP"),
		SOCIALIZE_ID("socializeID"),
		OFFSET ("offset"),
		MONTH_TIME_INSECONDS("monthTimeInSeconds"),
		WEEK_TIME_INSECONDS("weekTimeInSeconds");
		
		String value;

		private CoworkersJsonKeys(String enumValue)
		{
			value = enumValue;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static final Parcelable.Creator<Coworkers> CREATOR = new Parcelable.Creator<Coworkers>()
	{
		@Override
		public Coworkers createFromParcel(Parcel in)
		{
			return new Coworkers(in);
		}

		@Override
		public Coworkers[] newArray(int size)
		{
			return new Coworkers[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(userID);
		// A null userLevel, thisWeekXP or thisMonthXP is written as 0.
		out.writeInt(userLevel == null ? 0 : userLevel);
		out.writeString(fbID);
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(middleName);
		out.writeString(fbImageUrl);
		out.writeInt(thisWeekXP == null ? 0 : thisWeekXP);
		out.writeInt(thisMonthXP == null ? 0 : thisMonthXP);
		out.writeString(socializeID);
	}

	/**
	 * Any exception, including one thrown while reading the preference, makes the pair compare as
	 * equal (0).
	 */
	public int compareTo(Coworkers incomingCoworkers)
	{
		int result = 0;
		try
		{
			Activity currentActivity = Factory.getCurrentActivity();
			String rankBy = PreferenceHelper.getStringPreference(currentActivity,"displayPrefs", "xpRankBy", "Weekly");
			if (rankBy.equals("Monthly"))
			{
				result = compareToMonthlyXp(incomingCoworkers);
			}
			else
			{
				result = compareToWeeklyXP(incomingCoworkers);
			}
		}
		catch (Exception e)
		{

		}
		return result;
	}

	/**
	 * Negating Integer.compareTo gives descending order: 120 against 80 returns -1, so higher XP
	 * sorts first. Only when both values are 0 does it fall back to last name. A null XP or last
	 * name throws inside the try and yields 0.
	 */
	private int compareToMonthlyXp(Coworkers incomingCoworkers)
	{
		int result = 0;
		try
		{
			if (thisMonthXP.intValue() == 0 && incomingCoworkers.thisMonthXP.intValue() == 0)
			{
				Log.e("by ", "name");
				result = compareToLastName(incomingCoworkers);
			}
			else
			{
				Log.e("by ", "rank");
				result = -this.thisMonthXP.compareTo(incomingCoworkers.thisMonthXP);
			}
		}
		catch (Exception e)
		{

		}
		return result;
	}

	/**
	 * Same rule as compareToMonthlyXp, applied to thisWeekXP and without logging.
	 */
	private int compareToWeeklyXP(Coworkers incomingCoworkers)
	{
		int result = 0;
		try
		{
			if (thisWeekXP.intValue() == 0 && incomingCoworkers.thisWeekXP.intValue() == 0)
			{
				result = compareToLastName(incomingCoworkers);
			}
			else
			{
				result = -this.thisWeekXP.compareTo(incomingCoworkers.thisWeekXP);
			}
		}
		catch (Exception e)
		{

		}
		return result;

	}

	/**
	 * Ascending and case-insensitive, so "adams" sorts before "Brown".
	 */
	private int compareToLastName(Coworkers incomingFriendInfo)
	{
		return this.lastName.compareToIgnoreCase(incomingFriendInfo.lastName);
	}

	public int getActiveDays(Activity currentActivity)
	{
		int activeDays = 0;
		String rankBy = PreferenceHelper.getStringPreference(currentActivity,"displayPrefs", "xpRankBy", "Weekly");
		if (rankBy.equals("Monthly"))
		{
			activeDays = handleException(thisMonthActiveDays);
		}
		else
		{
			activeDays = handleException(thisWeekActiveDays);
		}
		return activeDays;
	}

	public int getActiveTime(Activity currentActivity)
	{
		int activeTime = 0;
		String rankBy = PreferenceHelper.getStringPreference(currentActivity,"displayPrefs", "xpRankBy", "Weekly");
		if (rankBy.equals("Monthly"))
		{
			activeTime = getActiveTimeInMinutes(thisMonthActiveSeconds);
		}
		else
		{
			activeTime = getActiveTimeInMinutes(thisWeekActiveSeconds);
		}
		return activeTime;
	}

	/**
	 * Null or non-positive seconds give 0. Otherwise integer division truncates, so 125 seconds
	 * gives 2 minutes.
	 */
	public Integer getActiveTimeInMinutes(Integer activeSeconds)
	{
		Integer activeMinutes = 0;
		try
		{
			if (activeSeconds != null && activeSeconds > 0)
				activeMinutes = activeSeconds / 60;
		}
		catch (Exception e)
		{
			activeMinutes = 0;
		}
		return activeMinutes;
	}

	/**
	 * Example: 135 minutes gives "2h 15m", 45 gives "45m", and 0 gives "0m".
	 */
	public String getZaltatoTime(Activity currentActivity)
	{
		int activeTime = getActiveTime(currentActivity);
		int activeHours = 0;

		if (activeTime > 0)
			activeHours = (activeTime / 60);

		int activeMinutes = (activeTime % 60);

		String timeString;

		if (activeHours == 0)
			timeString = activeMinutes + "m";
		else
			timeString = activeHours + "h " + activeMinutes + "m";

		return timeString;
	}

	/**
	 * Maps null or negative values to 0 and returns positive values unchanged.
	 */
	private Integer handleException(Integer numberToTest)
	{
		try
		{
			if (numberToTest == null || numberToTest <= 0)
				numberToTest = 0;
		}
		catch (Exception ne)
		{
			numberToTest = 0;
		}
		return numberToTest;
	}

	/**
	 * Copies every field of friendInfo except lifetimeXP and yesterdayXP, which keep this object's
	 * current values.
	 */
	public void setFriendInfo(Coworkers friendInfo)
	{
		this._ID=friendInfo._ID;
		this.userID = friendInfo.userID;
		this.userLevel = friendInfo.userLevel;
		this.fbID = friendInfo.fbID;
		this.firstName = friendInfo.firstName;
		this.lastName = friendInfo.lastName;
		this.middleName = friendInfo.middleName;
		this.fbImageUrl = friendInfo.fbImageUrl;
		this.thisWeekXP = friendInfo.thisWeekXP;
		this.thisMonthXP = friendInfo.thisMonthXP;
		this.thisWeekActiveSeconds = friendInfo.thisWeekActiveSeconds;
		this.thisMonthActiveSeconds = friendInfo.thisMonthActiveSeconds;
		this.thisWeekActiveDays = friendInfo.thisWeekActiveDays;
		this.thisMonthActiveDays = friendInfo.thisMonthActiveDays;
		this.totalMedalCount=friendInfo.totalMedalCount;
		this.offSet = friendInfo.offSet;
		this.socializeID = friendInfo.socializeID;
		this.monthTimeInSeconds = friendInfo.monthTimeInSeconds;
		this.weekTimeInSeconds = friendInfo.weekTimeInSeconds;
		// userSettings is assigned first. If it is null, unboxing it for setFlagsFromLongValue
		// throws, and the catch leaves enabledFeaturesFlags unchanged.
		try
		{
			this.userSettings = friendInfo.userSettings;
			this.enabledFeaturesFlags = EnabledFeatures.setFlagsFromLongValue(friendInfo.userSettings);
		}
		catch (Exception e)
		{
			
		}
	}

	public int getXPFieldFromRankBy(Activity currentActivity)
	{
		int xp;
		String rankBy = PreferenceHelper.getStringPreference(currentActivity,"displayPrefs", "xpRankBy", "Weekly");
		if (rankBy.equals("Monthly"))
		{
			xp = handleException(thisMonthXP);
		}
		else
		{
			xp = handleException(thisWeekXP);
		}
		return xp;
	}

	/**
	 * Same choice as the Activity overload, but rankBy is passed in, so no preference is read. Any
	 * value other than "Monthly" selects thisWeekXP.
	 */
	public int getXPFieldFromRankBy(String rankBy)
	{
		int xp;
		if (rankBy.equals("Monthly"))
		{
			xp = handleException(thisMonthXP);
		}
		else
		{
			xp = handleException(thisWeekXP);
		}
		return xp;
	}
	
	/**
	 * Reads monthTimeInSeconds or weekTimeInSeconds, not the active-seconds fields, with null or
	 * negative values mapped to 0.
	 */
	public int getTimeInSecondsFieldFromRankBy(String rankBy)
	{
		int seconds;
		if (rankBy.equals("Monthly"))
		{
			seconds = handleException(monthTimeInSeconds);
		}
		else
		{
			seconds = handleException(weekTimeInSeconds);
		}
		return seconds;
	}
	

}
