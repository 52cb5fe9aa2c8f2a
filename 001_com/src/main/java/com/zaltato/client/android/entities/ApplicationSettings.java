/*
 * Holds application settings as public nullable fields, with ApplicationSettingsJsonKeys listing
 * the JSON key strings for them. The class has no parsing logic: the empty constructor leaves
 * every field null until some caller assigns it, and the enum's getValue supplies the exact key
 * text to read.
 */
package com.zaltato.client.android.entities;

public class ApplicationSettings
{
	/**
	 * Boxed Integer, not int, so an unset value stays null; unboxing one into an int before it is
	 * assigned throws NullPointerException.
	 */
	public Integer 	maxUsersObtainedErrorStatusCode,
			unrecoverableErrorStatusCode,
			successStatusCode,
			internalServerErrorCode,
			warningErrorStatusCode,
			pointsForSourceBugReported,
			pointsForSourceInvited,
			bonusForPostToFacebook,
			bonusForPostToTwitter,
			pointsForSourceRatedApp,
			exerciseAutoSessionRecoveryTime,
			minimumExerciseTimeInMinutes,
			horizontalGPSAccuracyThreshold,
			verticalGPSAccuracyThreshold,
			backgroundWarningDelay,
			twitterLocalSearchInMiles,
			redemptionCountdownInSeconds,
			twitterMaximumLength;
	/**
	 * Also boxed, and null until assigned.
	 */
	public Float	horizontalSpeedLimit,
			verticalSpeedLimit;
	/**
	 * Boolean with three states: true, false, or null when never set; a test such as if
	 * (doShowAds) throws on null.
	 */
	public Boolean doUseQriously,
			doShowAds;
	/**
	 * Text settings, null until assigned.
	 */
	public String 	noRewardsMessage,
			anonymousUserMessage,
			anonymousUserTitle,
			simpleGeoCategorySearch,
			simpleGeoTextSearch,
			postedPointsMessageEnd,
			NXTwitterHashTagLong,
			NXTwitterHashTagShort,
			userRoleDeveloper,
			userRoleTester,
			rulesAndRegulations,
			webLocationOfImages,
			exerciseTermsAndConditions,
			rewardIsFake,
			rewardIsReal,
			earnPageText,
			WeekLabel,
			ScoringInfo,
			MediaBrixInviteUserBonus,
			MediaBrixBonus,
			NewUserIntro,
			storeLink;
	
	
	
	/**
	 * Assigns nothing, so every field above starts null.
	 */
	public ApplicationSettings()
	{
		
	}
	
	/**
	 * Most key strings are the field name with a capital first letter, such as
	 * MaxUsersObtainedErrorStatusCode for maxUsersObtainedErrorStatusCode. Four start lower case,
	 * such as doShowAds and storeLink, so take keys from getValue rather than deriving them from
	 * field names.
	 */
	public enum ApplicationSettingsJsonKeys {
		INTERNAL_SERVER_ERROR_CODE("InternalServerErrorCode"),
		MAX_USER_OBTAINED_ERROR_STATUS_CODE("MaxUsersObtainedErrorStatusCode"),
		SUCCESS_STATUS_CODE("SuccessStatusCode"),
		UNRECOVERABLE_ERROR_STATUS_CODE("UnrecoverableErrorStatusCode"),
		WARNING_ERROR_STATUS_CODE("WarningErrorStatusCode"),
		ANONYMOUS_USER_MESSAGE("AnonymousUserMessage"),
		ANONYMOUS_USER_TITLE("AnonymousUserTitle"),
		NO_REWARDS_IMAGE("NoRewardsImage"),
		POINTS_FOR_SOURCE_BUG_REPORTED("PointsForSourceBugReported"),
		POINTS_FOR_SOURCE_INVITED("PointsForSourceInvited"),
		POINTS_FOR_SOURCE_RATED_APP("PointsForSourceRatedApp"),
		POSTED_POINTS_MESSAGE_END("PostedPointsMessageEnd"),
		SIMPLE_GEO_CATEGORY_SEARCH("SimpleGeoCategorySearch"),
		SIMPLE_GEO_TEXT_SEARCH("SimpleGeoTextSearch"),
		BONUS_POST_TO_TWITTER("BonusForPostToTwitter"),
		NX_TWITTER_HASH_TAG_LONG("NXTwitterHashTagLong"),
		NX_TWITTER_HASH_TAG_SHORT("NXTwitterHashTagShort"),
		TWITTER_LOCAL_SEARCH_IN_MILES("TwitterLocalSearchInMiles"),
		TWITTER_MAX_LENGTH("TwitterMaximumLength"),
		BONUS_FOR_POST_TO_FACEBOOK("BonusForPostToFacebook"),
		EXERCISE_AUTO_SESSION_RECOVERY_TIME("ExerciseAutoSessionRecoveryTime"),
		EXERCISE_TERM_AND_CONDITIONS("exerciseTermsAndConditions"),
		MINIMUM_EXERCISE_TIME_IN_MINUTES("MinimumExerciseTimeInMinutes"),
		HORIZONTAL_GPS_ACCURACY_THRESHOLD("HorizontalGPSAccuracyThreshold"),
		HORIZONTAL_SPEED_LIMIT("HorizontalSpeedLimit"),
		VERTICAL_GPS_ACCURACY_THRESHOLD("VerticalGPSAccuracyThreshold"),
		VERTICAL_SPEED_LIMIT("VerticalSpeedLimit"),
		/**
		 * The constant name says DISPLAY, but its key is "BackgroundWarningDelay", matching the
		 * field backgroundWarningDelay.
		 */
		BACKGROUND_WARNING_DISPLAY("BackgroundWarningDelay"),
		DO_SHOW_ADS("doShowAds"),
		DO_USE_QRIOUSLY("doUseQriously"),
		REWARD_IS_FAKE("RewardIsFake"),
		REWARD_IS_REAL("RewardIsReal"),
		RULES_AND_REGULATIONS("RulesAndRegulations"),
		USER_ROLE_DEVELOPER("UserRoleDeveloper"),
		USER_ROLE_TESTER("UserRoleTester"),
		WEB_LOCATION_OF_IMAGES("WebLocationOfImages"),
		REDEMPTION_COUNTDOWN_IN_SECONDS("RedemptionCountdownInSeconds"),
		EARN_PAGE_TEXT("EarnPageText"),
		WEEK_LABEL("WeekLabel"),
		SCORING_INFO("ScoringInfo"),
		MEDIABRIX_BONUS("MediaBrixBonus"),
		MEDIABRIX_INVITE_USER_BONUS("MediaBrixInviteUserBonus"),
		NEW_USER_INTRO("NewUserIntro"),
		STORE_LINK("storeLink");
		
		String value;
		
		ApplicationSettingsJsonKeys(String value){
			this.value = value;
		}
		
		public String getValue(){
			return value;
		}
	}
	
}
