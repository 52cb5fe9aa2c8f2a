package com.zaltato.client.android.constants;

/**
 * ExerciseConstants class provides constants for exercise session
 * 
 */
public class ExerciseConstants {

	public static final String PREF_NAME = "exerciseActivityCount";
	/**
	 * Key for the exercise count kept in the PREF_NAME store.
	 */
	public static final String EXERCISE_TOTAL_COUNT = "count";

	public static final String EXERCISE_DATA = "ExerciseData";

	public static final String PREF_KEY_EXERCISE_START_ID = "sessionStartId";

	// Minimum required duration of exercise in seconds to save Exercise
	public static final int EXERCISE_MINIMUM_DURATION_REQUIRED_IN_SECONDS = 5;

	// Saved Exercise with Friends
	public static final String EXERCISE_PREFERENCES = "ExercisePreferences";
	/**
	 * These keys belong to EXERCISE_PREFERENCES, a different store from PREF_NAME above.
	 */
	public static final String PREF_KEY_EXERCISE_FRIENDS_LIST = "friendsList";
	public static final String PREF_KEY_IS_EXERCISE_FRIENDS_SAVED = "isSaved";
	public static final String PREF_KEY_EXERCISE_PROGRESS_ACTIVITY_NAME = "progressActivityName";
}
