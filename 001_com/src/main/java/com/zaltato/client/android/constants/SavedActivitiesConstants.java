package com.zaltato.client.android.constants;

/**
 * Keys of the saved-activities config file.
 */
public class SavedActivitiesConstants {

	/**
	 * getValue() gives the key as it is written to and read from the config file's JSON. Changing
	 * a key makes files written before unreadable.
	 */
	public static enum ConfigFileDataJSONKeys {
		CONFIG_FILE("configFile"),
		SAVED_ACTIVITIES_LIST("savedActivitiesList"),
		IS_ACTIVITY_IN_PROGRESS("isActivityInProgress"),
		IS_ACTIVITY_CRASHED("isActivityCrashed"),
		START_TIME("startTimeMillis"),
		M_START_TIME("pauseTimeMillis"),
		TIME_OFFSET("pausedDuration"),
		SECONDS_ELAPSED("exerciseDurationMillis"),
		FILE_MODIFICATION_TIME("lastFileModificationTimeMillis"),
		TOTAL_IN_ACTIVITY_TIME("totalInActivityTime"),
		FRAME_COUNT("frameCount"),
		LAST_LOCATION_LATITUDE("lastLocationLatitude"),
		LAST_LOCATION_LONGITUDE("lastLocationLongitude"),
		DISTACNE_IN_METERS("distanceInMeters"),
		EXERCISE_DATA("exerciseData"),
		EXERCISE_NAME("exerciseName"),
		EXERCISE_DISPLAY_NAME("exerciseDisplayName"),
		EXERCISE_SESSION("exerciseSession");

		String value;

		private ConfigFileDataJSONKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
