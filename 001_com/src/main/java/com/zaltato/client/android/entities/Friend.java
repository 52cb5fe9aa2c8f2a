/*
 * Holds one friend's profile and XP and activity stats, filled from a UserInfo plus LevelInfo
 * pair, copied from another Friend by setFriendInfo, or rebuilt from a Parcel. The natural
 * ordering and several getters read the shared "xpRankBy" preference under "displayPrefs" (default
 * "Weekly"). "Monthly" selects the month fields and any other value the week fields. Nullable
 * Integer stats go through null-to-zero guards, so a missing value counts as 0 in both ranking and
 * display. Only ten fields travel through the Parcel, and they must be written and read in the
 * same order.
 */
package com.zaltato.client.android.entities;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;

import java.util.EnumSet;

public class Friend implements Parcelable, Comparable<Friend> {
	
	/**
	 * Compares friends by last name, used when both XP values are 0.
	 * 
	 * @param compareTo Friend
	 * @return int sorted compare value.
	 */
	private int compareToLastName(Friend compareTo) {
		return this.lastName.compareToIgnoreCase(compareTo.lastName);
	}
	
	/**
	 * Puts higher weekly XP first by negating the ascending Integer compare: 120 against 80 gives
	 * 1, returned as -1, so the 120 friend sorts ahead. Null XP counts as 0. Last name decides
	 * only when both values are 0, so equal non-zero XP returns 0. Any exception, such as a null
	 * lastName on this friend, is swallowed and yields 0.
	 */
	private int compareToWeeklyXP(Friend compareTo) {
		
		int retVal = 0;
		try {
			int thisXP = this.thisWeekXP == null ? 0 : this.thisWeekXP;
			int otherXP = compareTo.thisWeekXP == null ? 0 : compareTo.thisWeekXP;
			if(thisXP == 0 && otherXP == 0) {
				retVal = compareToLastName(compareTo);
			} else {
				int weeklyXP = Integer.valueOf(thisXP).compareTo(otherXP);
				retVal = -weeklyXP;
			}
		} catch (Exception e) {}
		return retVal;
	}
	
	/**
	 * Same ordering as the weekly comparison but on thisMonthXP: higher first, and last name only
	 * when both are 0 or null.
	 */
	private int compareToMonthlyXp(Friend compareTo) {
		
		int retVal = 0;
		try {
			int thisXP = this.thisMonthXP == null ? 0 : this.thisMonthXP;
			int otherXP = compareTo.thisMonthXP == null ? 0 : compareTo.thisMonthXP;
			if(thisXP == 0 && otherXP == 0) {
				retVal = compareToLastName(compareTo);
			} else {
				int monthlyXP = Integer.valueOf(thisXP).compareTo(otherXP);
				retVal = -monthlyXP;
			}
		} catch (Exception e) {}
		return retVal;
	}
	
	/**
	 * The ranking period is looked up on every comparison, so a sort follows whatever the
	 * preference holds while it runs. If the lookup throws, the pair compares as equal (0).
	 */
	@Override
	public int compareTo(Friend compareTo) {
		
		int retval = 0;
		try {
			String rankBy = PreferenceHelper.getStringPreference(
					Factory.getCurrentActivity(), 
					"displayPrefs",
					"xpRankBy",
					"Weekly");
			
			if (rankBy.equals("Monthly"))
				retval = compareToMonthlyXp(compareTo);
			else
				retval = compareToWeeklyXP(compareTo);
			
		} catch (Exception e) {}
		return retval;
	}

	/**
	 * Returns this month's or this week's active-day count according to the preference; a null or
	 * negative count comes back as 0.
	 */
	public int getActiveDays(Activity contextActivity){
		String rankBy = PreferenceHelper.getStringPreference(
				contextActivity,
				"displayPrefs",
				"xpRankBy",
				"Weekly");

		if (rankBy.equals("Monthly"))
			return (int) handleException(this.thisMonthActiveDays);
		else
			return (int) handleException(this.thisWeekActiveDays);
	}

	
	/**
	 * Returns whole minutes for the chosen period, with leftover seconds dropped: 150 active
	 * seconds gives 2.
	 */
	public int getActiveTime(Activity contextActivity){
		String rankBy = PreferenceHelper.getStringPreference(
				contextActivity,
				"displayPrefs",
				"xpRankBy",
				"Weekly");
		
		if (rankBy.equals("Monthly"))
			return (int)getActiveTimeInMinutes(this.thisMonthActiveSeconds);
		else 
			return (int)getActiveTimeInMinutes(this.thisWeekActiveSeconds);
	}
	
	/**
	 * Null or non-positive input gives 0; otherwise the seconds are divided by 60 as integers, so
	 * 119 gives 1.
	 */
	public Integer getActiveTimeInMinutes(Integer time) {
		Integer retval = 0;
		try {
			
			int timeInSeconds = 0;
			if (time != null && time > 0 )
				timeInSeconds = time;
			retval = timeInSeconds / 60;
		} catch (Exception e) {}
		
		return retval;
	}
	
	/**
	 * Return Zaltato Time Active in "Hh Mm" format
	 * 
	 * @param contextActivity
	 * @return
	 */
	public String getZaltatoTime(Activity contextActivity){
		// getActiveTime never returns a negative value, so 135 minutes splits into 2 hours and 15
		// and prints "2h 15m", while 45 prints "45m" with no hour part.
		int totalMinutes = getActiveTime(contextActivity);  
		int timeInHours = 0;
		if (totalMinutes > 0){
			timeInHours = totalMinutes / 60; 
		}
		int timeInMinutes = totalMinutes % 60;
		if(timeInHours == 0){
			return timeInMinutes + "m";
		}else{
			return timeInHours + "h " + timeInMinutes + "m";
		}
	}
	
	/**
	 * Unlike the Activity overloads, the caller passes the period string, which must be non-null
	 * because equals is called on it. The result is monthTimeInSeconds or weekTimeInSeconds,
	 * clamped to 0 when null or negative.
	 */
	public int getTimeInSecondsFieldFromRankBy(String rankBy){
		if (rankBy.equals("Monthly"))
			return (int) handleException(this.monthTimeInSeconds);
		else
			return (int) handleException(this.weekTimeInSeconds);	
	}

	public int getXPFieldFromRankBy(Activity contextActivity) {
		String rankBy = PreferenceHelper.getStringPreference(
				contextActivity, 
				"displayPrefs",
				"xpRankBy",
				"Weekly");
		
		if (rankBy.equals("Monthly"))
			return (int) handleException(this.thisMonthXP);
		else
			return (int) handleException(this.thisWeekXP);
	}
	
	/**
	 * Same month/week choice as the Activity overload, without reading the preference; rankBy must
	 * be non-null.
	 */
	public int getXPFieldFromRankBy(String rankBy){
		if (rankBy.equals("Monthly"))
			return (int) handleException(this.thisMonthXP);
		else
			return (int) handleException(this.thisWeekXP);	
	}

    // Returns the value if positive, otherwise 0
    private Integer handleException(Integer time) {
    	
    	Integer retVal = 0;
    	
    	try {
	        if(time != null &&  time > 0)
	        	retVal = time;
        } catch (Exception e) {}
    	return retVal;
    }
    
    /**
     * Copies the given friend's info into this one
     * @param friend
     */
    public void setFriendInfo(Friend friend) {
    	// lifetimeXP and yesterdayXP are not copied and keep this object's previous values.
    	userID = friend.userID;
    	userLevel = friend.userLevel;
    	fbID = friend.fbID;
    	firstName = friend.firstName;
    	lastName = friend.lastName;
    	middleName = friend.middleName;
    	fbImageUrl = friend.fbImageUrl;
    	thisWeekXP = friend.thisWeekXP;
    	thisMonthXP = friend.thisMonthXP;
    	thisWeekActiveSeconds = friend.thisWeekActiveSeconds;
    	thisMonthActiveSeconds = friend.thisMonthActiveSeconds;
    	thisWeekActiveDays = friend.thisWeekActiveDays;
    	thisMonthActiveDays = friend.thisMonthActiveDays;
    	totalMedalCount = friend.totalMedalCount;
    	socializeID = friend.socializeID;
    	monthTimeInSeconds = friend.monthTimeInSeconds;
    	weekTimeInSeconds = friend.weekTimeInSeconds;
    	// userSettings is assigned before the flags are derived from it. If deriving throws,
    	// userSettings holds the new value while enabledFeaturesFlags keeps its old one.
    	try {
		    userSettings = friend.userSettings;
    		enabledFeaturesFlags = EnabledFeatures.setFlagsFromLongValue(friend.userSettings);
	    } catch (Exception e) {}
    }
    
	public String userID;
	public Integer userLevel;
	public String fbID;
	public String firstName;
	public String lastName;
	public String middleName;
	public String fbImageUrl;
	/**
	 * Stats are nullable Integers; the getters and comparators treat null as 0.
	 */
	public Integer thisMonthXP;
	public Integer thisWeekXP;
	public Integer lifetimeXP;
	public Integer yesterdayXP;
	public Integer thisWeekActiveSeconds;
	public Integer thisMonthActiveSeconds;
	public Integer thisWeekActiveDays;
	public Integer thisMonthActiveDays;
	public Integer totalMedalCount;
	public String socializeID;
	/**
	 * The UserInfo/LevelInfo constructor fills these from the active-second counts, so there they
	 * equal thisMonthActiveSeconds and thisWeekActiveSeconds.
	 */
	public Integer monthTimeInSeconds;
	public Integer weekTimeInSeconds;
	public Long userSettings;
	public transient EnumSet<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags;// do not persist
	
	public Friend() {}
	
	/**
	 * Reads back the ten values that writeToParcel writes, in the same order. userLevel and both
	 * XP values come back as 0, never null, and all other fields stay null.
	 */
	public Friend(Parcel in) {
		userID = in.readString();
		userLevel = in.readInt();
		fbID = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		middleName = in.readString();
		fbImageUrl = in.readString();
		thisWeekXP = in.readInt();
		thisMonthXP = in.readInt();
		socializeID = in.readString();
	}
	
	/**
	 * Both arguments must be non-null. userSettings and enabledFeaturesFlags are not set by this
	 * constructor.
	 */
	public Friend(UserInfo userInfo, LevelInfo levelInfo) {
	    this.userID = userInfo.userID;
	    this.userLevel = userInfo.userLevel;
	    this.fbID = userInfo.fbID;
	    this.firstName = userInfo.firstName;
	    this.lastName = userInfo.lastName;
	    this.middleName = userInfo.middleName;
	    this.fbImageUrl = userInfo.fbImageUrl;
	    this.lifetimeXP = levelInfo.lifetimeXP;
	    this.thisWeekXP = levelInfo.thisWeekXP;
	    this.thisMonthXP = levelInfo.thisMonthXP;
	    this.thisWeekActiveSeconds = levelInfo.thisWeekActiveSeconds;
	    this.thisMonthActiveSeconds = levelInfo.thisMonthActiveSeconds;
	    this.thisWeekActiveDays = levelInfo.thisWeekActiveDays;
	    this.thisMonthActiveDays = levelInfo.thisMonthActiveDays;
	    this.yesterdayXP = levelInfo.yesterdayXP;
	    this.totalMedalCount = userInfo.totalMedalCount;
	    this.socializeID = userInfo.socializeID;
	    this.monthTimeInSeconds = levelInfo.thisMonthActiveSeconds;
	    this.weekTimeInSeconds = levelInfo.thisWeekActiveSeconds;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null Integers are written as 0 because writeInt takes a primitive. The write order is the
	 * layout that Friend(Parcel) reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userID);
		dest.writeInt(userLevel == null ? 0 : userLevel);
		dest.writeString(fbID);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(middleName);
		dest.writeString(fbImageUrl);
		dest.writeInt(thisWeekXP == null ? 0 : thisWeekXP);
		dest.writeInt(thisMonthXP == null ? 0 : thisMonthXP);
		dest.writeString(socializeID);
	}
	
	/**
	 * Android rebuilds parcelled friends through this field, which calls the Parcel constructor.
	 */
	public static final Creator<Friend> CREATOR = new Creator<Friend>() {
		public Friend createFromParcel(Parcel in) {
			return new Friend(in);
		}

		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};
	
	/**
	 * Each constant returns, through getValue, the JSON key for one Friend field.
	 */
	public enum FriendsJsonKeys {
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
		MONTH_TIME_INSECONDS("monthTimeInSeconds"),
		WEEK_TIME_INSECONDS("weekTimeInSeconds");
		
		String value;
		private FriendsJsonKeys(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		} 
	}
}
