/*
 * Holds one friend's profile and activity figures as public fields; DataLayer appends each filled
 * copy to ApplicationConstants.friendsList.
 */
package com.lorlanix.zaltato.data;

/**
 * A plain copy of a friend's row, filled field by field by DataLayer.
 */
public class Friend
{
	public String userID;
	public Integer userLevel;
	public String fbID;
	public String firstName;
	public String lastName;
	public String middleName;
	public String fbImageUrl;
	/**
	 * These counters are Integer, not int, so code reading them must allow for null before
	 * unboxing.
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
	public Integer monthTimeInSeconds;
	public Integer weekTimeInSeconds;
	public Long userSettings;
}
