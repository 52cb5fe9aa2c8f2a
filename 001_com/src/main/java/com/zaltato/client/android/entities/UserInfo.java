/*
 * Holds a user's profile as public, mostly boxed fields that stay null until assigned. It also
 * provides JSON key names, role checks and locale-aware number formatting. It can be built empty
 * or seeded from a Friend or Coworkers. It is Serializable, but the three EnumSet flag fields are
 * transient, so only the Long clientState, systemSettings and userSettings survive serialization.
 * SystemFlags.setFlagsFromLongValue turns a long like these back into its EnumSet.
 */
package com.zaltato.client.android.entities;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.EnumSet;
import java.util.Locale;

public class UserInfo implements Serializable
{
	/**
	 * This id is fixed, and changing it makes earlier serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	
	public String userID;
	public Integer userLevel;
	public Boolean userLevelJustChanged;
	public String firstName;
	public String middleName;
	public String lastName;
	public String accountStatus;
	public String gender;
	public String fbID;
	public String googleID;
	public String emailAddress;
	public String fbEmailAddress;
	public String preferredEmail;
	public String fbImageUrl;
	public String googleImageUrl;
	public String socializeImageUrl;
	public String imagePreference;
	public String twitterUserName;
	public Integer totalMedalCount;
	public String weekWorkoutString;
	public String lastExerciseDate;
	public String  userWeekRank;
	public String  userMonthRank;
	public transient EnumSet<ClientState.ClientStateFlags> clientSettingsFlags;
	public transient EnumSet<SystemFlags.SystemFeatureFlags> systemFeatureFlags;
	public Long clientState;
	public Long systemSettings; 
	public transient EnumSet<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags;
	public Long userSettings;
	public String socializeID;
	public String userCreationDate;
	public String userLastUpdated;
	public String osVersion;
	public String deviceModel;
	public Integer allowsSearchByName;
	public Integer allowsSearchByTwitter;
	public Integer allowsSearchByEmail;
	public String role;
	/**
	 * These are the role strings that isDeveloper and isTester match against.
	 */
	public static final String ROLE_USER = "user";
	public static final String ROLE_DEVELOPER = "Developer";
	public static final String ROLE_TESTER = "Tester";
	public String clientVersion;
	public String offset;
	public String locale;
	public String localDate;
	
	
	
	public UserInfo()
	{
		
	}
		/**
		 * Copies the id, level, fbID, names, fbImageUrl and socializeID from the coworker; every
		 * other field stays null.
		 */
		public UserInfo(Coworkers coworker, String lastModified)
		{
			userID = coworker.userID;
			userLevel = coworker.userLevel;
			fbID = coworker.fbID;
			firstName = coworker.firstName;
			lastName = coworker.lastName;
			middleName = coworker.middleName;
			fbImageUrl = coworker.fbImageUrl;
			socializeID = coworker.socializeID;
			
	}
		
		/**
		 * Makes the same field copy as the Coworkers constructor, taken from a Friend.
		 */
		public UserInfo(Friend friend)
		{
			userID = friend.userID;
			userLevel = friend.userLevel;
			fbID = friend.fbID;
			firstName = friend.firstName;
			lastName = friend.lastName;
			middleName = friend.middleName;
			fbImageUrl = friend.fbImageUrl;
			socializeID = friend.socializeID;
			
	}
		

	

	/**
	 * Constant names do not always follow the field names; for example, IMAGE_PREFERENCE_URL maps
	 * to "imagePreference".
	 */
	public static enum UserInfoJsonKeys{
		
		USER_ID ("userID"),
		USER_LEVEL ("userLevel"),
		USER_LEVEL_JUST_CHANGED ("userLevelJustChanged"),
		FIRST_NAME ("firstName"),
		MIDDLE_NAME ("middleName"),
		LAST_NAME ("lastName"),
		ACCOUNT_STATUS ("accountStatus"),
		GENDER ("gender"),
		FB_ID ("fbID"),
		GOOGLE_ID ("googleID"),
		EMAIL_ADDRESS ("emailAddress"),
		FB_EMAIL_ADDRESS ("fbEmailAddress"),
		PREFERRED_EMAIL ("preferredEmail"),
		FB_IMAGE_URL ("fbImageUrl"),
		SOCIALIZE_IMAGE_URL ("socializeImageUrl"),
		GOOGLE_IMAGE_URL ("googleImageUrl"),
		IMAGE_PREFERENCE_URL ("imagePreference"),
		TWITTER_USER_NAME ("twitterUserName"),
		TOTAL_MEDAL_COUNT ("totalMedalCount"),
		ROLE ("role"),
		CLIENT_VERSION("clientVersion"),
		
		USER_SETTINGS ("userSettings"),
		CLIENT_SETTINGS ("clientSettings"),
		SYSTEM_SETTINGS ("systemSettings"),
		SOCIALIZE_ID ("socializeID"),
		USER_CREATION_DATE ("userCreationDate"),
		OS_VERSION ("osVersion"),
		DEVICE_MODEL ("deviceModel"),
		ALLOW_SEARCH_BY_NAME ("allowsSearchByName"),
		ALLOW_SEARCH_BY_TWITTER ("allowsSearchByTwitter"),
		ALLOW_SEARCH_BY_EMAIL ("allowsSearchByEmail"),
		USER_LAST_UPDATED("userLastUpdated"),
		LAST_EXERCISE_DATE("lastExerciseDate"),
		OFFSET("offset"),
		LOCALE("locale"),
		USER_WEEK_RANK("userWeekRank"),
		USER_MONTH_RANK("userMonthRank"),
		WEEK_WORKOUT_STRING("weekWorkoutString");

		String value;
		
		private UserInfoJsonKeys(String value){
				this.value = value;
			}
		
		public  String getValue(){
			return value;
		}
	}


		/**
		 * A null role returns false instead of throwing, and contentEquals needs an exact,
		 * case-sensitive match, so "developer" is not a developer.
		 */
		public boolean isDeveloper(){

			return (role != null && role.contentEquals(ROLE_DEVELOPER));
		}


		public boolean isTester(){

			return (role != null && role.contentEquals(ROLE_TESTER));
		}
		/**
		 * Groups digits by the device's default locale, so 1234567 gives "1,234,567" in an English
		 * locale and "1.234.567" in a German one.
		 */
		public static String getNumberInCommaSepratedFormat(int value){


			NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

			String seperatedNumber = format.format(value);

			return seperatedNumber;

		}
		/**
		 * Uses the same grouping but keeps at most one fraction digit, rounded half-even by
		 * NumberFormat; for example, 1234.56f becomes "1,234.6" in an English locale.
		 */
		public static String getNumberInCommaSepratedFormat(float value){


			NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

			format.setMaximumFractionDigits(1);
			String seperatedNumber = format.format(value);

			return seperatedNumber;

		}
}
