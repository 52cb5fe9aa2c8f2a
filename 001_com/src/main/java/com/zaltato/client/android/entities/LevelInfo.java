/*
 * Holds a user's level progress and their XP, active seconds, distance and active-day totals, as
 * nullable Integers. The totals cover today, yesterday, this and last week, this and last month,
 * and a challenge. The object travels through a Parcel as thirty ints in one fixed order, with
 * null written as 0, and LevelInfoJsonKeys gives the JSON key for each field. Display helpers pick
 * the week or month figures from the "xpRankBy" preference in "displayPrefs" (default "Weekly";
 * "Monthly" selects the month). They clamp null or negative values to 0 and format minutes as an
 * hours-and-minutes string.
 */
package com.zaltato.client.android.entities;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltato.client.android.helpers.PreferenceHelper;

public class LevelInfo implements Parcelable {
			 
	public Integer beginningPointsNextLevel;
	public Integer beginningPointsThisLevel;
	public Integer pointsToNextLevel;
	
	public Integer lifetimeXP;
	
	public Integer thisMonthXP;
	public Integer thisMonthActiveSeconds;
	public Integer thisMonthDistanceMeters;
	public Integer thisMonthActiveDays;
	
	public Integer lastMonthXP;
	public Integer lastMonthActiveSeconds;
	public Integer lastMonthDistanceMeters;
	
	public Integer thisWeekXP;
	public Integer thisWeekActiveSeconds;
	public Integer thisWeekDistanceMeters;
	public Integer thisWeekActiveDays;
	
	public Integer lastWeekXP;
	public Integer lastWeekActiveSeconds;
	public Integer lastWeekDistanceMeters;
	
	public Integer yesterdayXP;
	public Integer yesterdayActiveSeconds;
	public Integer yesterdayDistanceMeters;
	
	public Integer todayXP;
	public Integer todayActiveSeconds;
	public Integer todayDistanceMeters;

	public Integer averagePointsPerWorkout;
	public Integer estimatedWorkoutsToNextLevel;

    public Integer thisChallengeXP;
    public Integer thisChallengeActiveSeconds;
    public Integer thisChallengeDistanceMeters;
    public Integer thisChallengeActiveDays;
	
	/**
	 * Each constant returns, through getValue, the JSON key string for one LevelInfo field.
	 */
	public enum LevelInfoJsonKeys {
		BEGNINNING_POINTS_NEXT_LEVEL ("beginningPointsNextLevel"),
		BEGINNING_POINTS_THIS_LEVEL ("beginningPointsThisLevel"),
		POINTS_TO_NEXT_LEVEL ("pointsToNextLevel"),
		LIFETIME_XP ("lifetimeXP"),
		THIS_MONTH_XP ("thisMonthXP"),
		THIS_MONTH_ACTIVE_SECONDS ("thisMonthActiveSeconds"),
		THIS_MONTH_DISTANCE_IN_METERS ("thisMonthDistanceMeters"),
		LAST_MONTH_XP ("lastMonthXP"),
		LAST_MONTH_ACTIVE_SECONDS ("lastMonthActiveSeconds"),
		LAST_MONTH_DISTANCE_IN_METERS ("lastMonthDistanceMeters"),
		THIS_WEEK_XP ("thisWeekXP"),
		THIS_WEEK_ACTIVE_SECONDS ("thisWeekActiveSeconds"),
		THIS_WEEK_DISTANCE_IN_METERS ("thisWeekDistanceMeters"),		
		LAST_WEEK_XP ("lastWeekXP"),
		LAST_WEEK_ACTIVE_SECONDS ("lastWeekActiveSeconds"),
		LAST_WEEK_DISTANCE_METERS ("lastWeekDistanceMeters"),
		YESTERDAY_XP ("yesterdayXP"),
		YESTERDAY_ACTIVE_SECONDS ("yesterdayActiveSeconds"),
		YESTERDAY_DISTANCE_METERS ("yesterdayDistanceMeters"),
		TODAY_XP ("todayXP"),
		TODAY_ACTIVE_SECONDS ("todayActiveSeconds"),
		TODAY_DISTANCE_METERS ("todayDistanceMeters"),
		THIS_WEEK_ACTIVE_DAYS ("thisWeekActiveDays"),
		THIS_MONTH_ACTIVE_DAYS ("thisMonthActiveDays"),
		AVERAGE_POINTS_PER_WORKOUT ("averagePointsPerWorkout"),
		ESTIMATED_WORKOUT_TO_NEXT_LEVEL ("estimatedWorkoutsToNextLevel"),
		THIS_CHALLENGE_XP ("thisChallengeXP"),
		THIS_CHALLENGE_ACTIVE_SECONDS ("thisChallengeActiveSeconds"),
		THIS_CHALLENGE_ACTIVE_DAYS ("thisChallengeActiveDays"),
		THIS_CHALLENGE_ACTIVE_DISTANCE ("thisChallengeDistanceMeters");
		
		
		String value;
		private LevelInfoJsonKeys(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		} 

	}

	/**
	 * Reads must mirror the order in writeToParcel.
	 */
	public LevelInfo(Parcel in) {
		 
		// Every field comes back non-null, because a null that was written arrives as 0.
		// thisWeekActiveDays and thisMonthActiveDays are placed outside their groups in this
		// order, so moving either one means moving the matching write too.
		beginningPointsNextLevel = in.readInt();
		beginningPointsThisLevel = in.readInt();
		pointsToNextLevel = in.readInt();
		lifetimeXP = in.readInt();
		thisMonthXP = in.readInt();
		thisMonthActiveSeconds = in.readInt();
		thisMonthDistanceMeters = in.readInt();
		lastMonthXP = in.readInt();
		lastMonthActiveSeconds = in.readInt();
		lastMonthDistanceMeters = in.readInt();
		thisWeekXP = in.readInt();
		thisWeekActiveSeconds = in.readInt();
		thisWeekDistanceMeters = in.readInt();
		lastWeekXP = in.readInt();
		lastWeekActiveSeconds = in.readInt();
		lastWeekDistanceMeters = in.readInt();	
		yesterdayXP = in.readInt();
		yesterdayActiveSeconds = in.readInt();
		yesterdayDistanceMeters = in.readInt();
		todayXP = in.readInt();
		todayActiveSeconds = in.readInt();
		todayDistanceMeters = in.readInt();
		thisWeekActiveDays = in.readInt();
		averagePointsPerWorkout = in.readInt();
		estimatedWorkoutsToNextLevel = in.readInt();
		thisMonthActiveDays = in.readInt();
		thisChallengeXP = in.readInt();
		thisChallengeActiveSeconds = in.readInt();
		thisChallengeDistanceMeters = in.readInt();
		thisChallengeActiveDays = in.readInt();
	}
	
	/**
	 * Leaves every field null until it is filled.
	 */
	public LevelInfo() {
	}

	
	/**
	 * Returns this month's or this week's active days according to the preference; 0 when the
	 * value is null or negative.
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
	 * Returns active seconds for the chosen period as whole minutes: 3599 seconds gives 59.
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
	 * Null or non-positive input yields 0; otherwise the seconds are divided by 60 and the
	 * remainder is dropped.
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
		// Non-positive values short-circuit to "0m".
		int totalMinutes = getActiveTime(contextActivity);  
		if (totalMinutes > 0){
			return getZaltatoTime(totalMinutes);
		}
		return "0m";
	}
	
	/**
	 * Splits minutes into hours and a remainder: 135 gives "2h 15m" and 60 gives "1h 0m". Anything
	 * under an hour omits the hour part, so 59 gives "59m".
	 */
	public static String getZaltatoTime(int minutes) {
		int timeInHours = 0;
		if (minutes > 0){
			timeInHours = minutes / 60; 
		}
		int timeInMinutes = minutes % 60;
		if(timeInHours == 0){
			return timeInMinutes + "m";
		}else{
			return timeInHours + "h " + timeInMinutes + "m";
		}
	}
	
	/**
	 * Always prints an hour part, unlike getZaltatoTime: 45 gives "0h 45m" and 135 gives "2h 15m".
	 */
	public String getMinsInHHMM(int mins) {
		int hours = mins/60;
		int minutes = mins%60;
		return hours + "h " + minutes + "m";
	}

	/**
	 * Reads the preference on each call and returns month or week XP, clamped to 0 when null or
	 * negative.
	 */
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
	 * The caller passes the period directly; it must be non-null because equals is called on it.
	 */
	public int getXPFieldFromRankBy(String rankBy){
		if (rankBy.equals("Monthly"))
			return (int) handleException(this.thisMonthXP);
		else
			return (int) handleException(this.thisWeekXP);	
	}

	/**
     * Returns the value if it is positive.
     *  
     * @param time value to check
     * @return the value if positive, else 0
     */
    private Integer handleException(Integer time) {
    	Integer retVal = 0;
    	try {
	        if(time != null && time > 0)
	        	retVal = time;
        } catch (Exception e) {}
    	return retVal;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Each Integer goes through intOrZero because writeInt takes a primitive and unboxing null
		// would throw. The order of these calls is the layout that LevelInfo(Parcel) reads.
		dest.writeInt(intOrZero(beginningPointsNextLevel));
		dest.writeInt(intOrZero(beginningPointsThisLevel));
		dest.writeInt(intOrZero(pointsToNextLevel));
		dest.writeInt(intOrZero(lifetimeXP));
		dest.writeInt(intOrZero(thisMonthXP));
		dest.writeInt(intOrZero(thisMonthActiveSeconds));
		dest.writeInt(intOrZero(thisMonthDistanceMeters));
		dest.writeInt(intOrZero(lastMonthXP));
		dest.writeInt(intOrZero(lastMonthActiveSeconds));
		dest.writeInt(intOrZero(lastMonthDistanceMeters));
		dest.writeInt(intOrZero(thisWeekXP));
		dest.writeInt(intOrZero(thisWeekActiveSeconds));
		dest.writeInt(intOrZero(thisWeekDistanceMeters));
		dest.writeInt(intOrZero(lastWeekXP));
		dest.writeInt(intOrZero(lastWeekActiveSeconds));
		dest.writeInt(intOrZero(lastWeekDistanceMeters));
		dest.writeInt(intOrZero(yesterdayXP));
		dest.writeInt(intOrZero(yesterdayActiveSeconds));
		dest.writeInt(intOrZero(yesterdayDistanceMeters));
		dest.writeInt(intOrZero(todayXP));
		dest.writeInt(intOrZero(todayActiveSeconds));
		dest.writeInt(intOrZero(todayDistanceMeters));
		dest.writeInt(intOrZero(thisWeekActiveDays));
		dest.writeInt(intOrZero(averagePointsPerWorkout));
		dest.writeInt(intOrZero(estimatedWorkoutsToNextLevel));
		dest.writeInt(intOrZero(thisMonthActiveDays));
		dest.writeInt(intOrZero(thisChallengeXP));
		dest.writeInt(intOrZero(thisChallengeActiveSeconds));
		dest.writeInt(intOrZero(thisChallengeDistanceMeters));
		dest.writeInt(intOrZero(thisChallengeActiveDays));
	}

	private static int intOrZero(Integer value) {
		return value != null ? value : 0;
	}
	
	/**
	 * Android rebuilds a LevelInfo from a Parcel through this field, which calls the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<LevelInfo> CREATOR = new Parcelable.Creator<LevelInfo>() {
		public LevelInfo createFromParcel(Parcel in) {
			return new LevelInfo(in);
		}

		public LevelInfo[] newArray(int size) {
			return new LevelInfo[size];
		}
	};

}
