/*
 * Mixes fixed preference keys and int message codes with mutable static fields that act as
 * process-wide state. The boolean flags and non-final strings can be changed by any caller and
 * last only as long as the process.
 */
package com.zaltato.client.android.constants;

public class UserPreferencesConstants
{
	/**
	 * Preferences store name followed by final key strings.
	 */
	public static final String USER_PREFERENCES = "UserPreferences";
	public static final String LAST_DAILY_LOGIN_BONUS_TIME = "lastDailyLoginBonus";
	public static final String USER_UUID = "uuid";
	public static final String USER_SHORTENED_URL = "shortenedUrl";
	public static final String USER_FBID = "fbid";
	public static final String NAME_SYNC_WITH_FB = "NameSyncWithFB";
	public static final String EMAIL_SYNC_WITH_FB = "EmailSyncWithFB";
	public static final String GENDER_SYNC_WITH_FB = "GenderSyncWithFB";

	/**
	 * Not final, so these strings can be reassigned at runtime; LAST_WEEK_XP holds "thisWeekXP",
	 * so go by the value, not the name.
	 */
	public static String MEDIA_BRIX_INVITE_FRIEND_MESSAGE = "You invited friends!";
	public static String MEDIA_BRIX_INVITE_COWORKERS_MESSAGE = "You invited coworkers!";
	public static String WEEK_WORKOUT_STRING = "weekWorkoutString";
	public static String LAST_WEEK_XP = "thisWeekXP";
	/**
	 * All flags start false on each process start, since nothing in this class saves them.
	 */
	public static boolean SMS_SENT = false;
	public static boolean EMAIL_SENT = false;
	public static boolean TWEET_SENT = false;
	public static boolean FACEBOOK_SENT = false;
	public static boolean RATED_APP  = false;
	public static boolean MEDIA_BRIX_BONUS = false;
	public static boolean MEDIA_BRIX_BONUS_WEIGHT = false;
	public static boolean MEDIA_BRIX_BONUS_INVITE_FRIEND = false;
	public static boolean MEDIA_BRIX_INVITE_FRIEND = false;
	public static boolean EDIT_ACTIVITY = false;
	public static boolean DELETE_ACTIVITY = false;
	/**
	 * Distinct int codes 2 through 6.
	 */
	final public static int SMS_IS_SENT = 2;
	final public static int EMAIL_IS_SENT = 3;
	final public static int SHOW_MESSAGE = 4;
	final public static int SHOW_SIMPLE_MESSAGE = 5;
	final public static int POST_FACEBOOK_INVITE = 6;
	final static public String TOAST_MESSAGE = "ToastMessage";
}
