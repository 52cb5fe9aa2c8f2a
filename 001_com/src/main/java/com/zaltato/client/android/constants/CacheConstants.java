package com.zaltato.client.android.constants;

/**
 * Flags that say whether the cached copies of the user's data can still be used. Model sets a flag
 * to true after it has fetched and stored the data; while a flag is false the next read goes to the
 * server. All start false, so the first read after start-up always fetches.
 */
public class CacheConstants {

	/** The user record stored on disk. */
	public static boolean USER_INFO_VALID = false;
	/** The user object kept in memory by Factory. */
	public static boolean USER_INFO_IN_MEMORY_VALID = false;
	/** The user's level information. */
	public static boolean LEVEL_INFO_VALID = false;
	/** The current month's exercise sessions. */
	public static boolean EXERCISE_SESSION_INFO_VALID = false;
	/** The exercise sessions of the last 30 days. */
	public static boolean EXERCISE_SESSION_INFO_VALID_30DAYS = false;

	/**
	 * Called after anything that changes the user's activities or profile: every cached part of the
	 * user's data is fetched again on its next read.
	 */
	public static void makeUserCacheInvaid() {
		USER_INFO_VALID = false;
		USER_INFO_IN_MEMORY_VALID = false;
		LEVEL_INFO_VALID = false;
		EXERCISE_SESSION_INFO_VALID = false;
		EXERCISE_SESSION_INFO_VALID_30DAYS = false;
	}

	/**
	 * Called when points are awarded: the user record and level information, which hold the points,
	 * are fetched again. The cached exercise sessions stay valid.
	 */
	public static void makeUserPointsCacheInvalid() {
		USER_INFO_VALID = false;
		USER_INFO_IN_MEMORY_VALID = false;
		LEVEL_INFO_VALID = false;
	}
}
