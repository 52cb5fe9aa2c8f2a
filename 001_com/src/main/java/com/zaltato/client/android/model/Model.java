/*
 * Acts as the client's gateway to the REST backend. Each public method builds a URL from
 * APIConstants.API_ENDPOINT, often appending the current user's UUID, sends it through the shared
 * WebServiceHelper singleton, and turns the JSON reply into entity objects using GsonHelper maps
 * and typed Funcs getters. Several reads (application settings, level info, complete user info,
 * exercise history, pre-workout rewards) go through file caches with a three-minute freshness
 * window, fall back to a cached copy of any age when offline, and work with static validity flags
 * in CacheConstants that this class sets after a fresh fetch. Many methods swallow exceptions and
 * report failure as null, an empty string, an empty list or a small integer status, so callers
 * must check return values. Cache, connectivity and DataLayer access need an instance built with a
 * Context.
 */
package com.zaltato.client.android.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ApplicationSettings;
import com.zaltato.client.android.entities.ApplicationSettings.ApplicationSettingsJsonKeys;
import com.zaltato.client.android.entities.ClientState;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.EmailAddress;
import com.zaltato.client.android.entities.EmailAddress.EmailAddressJsonKeys;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.EnabledFeatures.EnabledFeaturesFlags;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.Exercise.ExerciseJsonKeys;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.ExerciseHistoryItem.ExerciseHistroyItemJsonKeys;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.ExerciseSessionCache;
import com.zaltato.client.android.entities.FacebookNexercisersRequest;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.LevelInfo.LevelInfoJsonKeys;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.Medal.MedalJsonKeys;
import com.zaltato.client.android.entities.MonthlyExerciseSessionCache;
import com.zaltato.client.android.entities.NonUUIDResponseCache;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.PointsEarned.PointsEarnedJsonKeys;
import com.zaltato.client.android.entities.Reward;
import com.zaltato.client.android.entities.Reward.RewardJsonKeys;
import com.zaltato.client.android.entities.RewardOption;
import com.zaltato.client.android.entities.RewardOption.RewardOptionJsonKeys;
import com.zaltato.client.android.entities.UUIDResponseCache;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.UserInfo.UserInfoJsonKeys;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.CustomResponseHandler;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.urbanairship.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is only the context plus shared helpers; there is no per-instance result cache,
 * so repeated calls depend on the file caches and the CacheConstants flags for reuse.
 */
public class Model {

	/**
	 * Set only by the Context constructor. getDataLayer, the response caches and the connectivity
	 * checks all dereference it, so an instance made with the no-argument constructor cannot use
	 * those paths.
	 */
	public Context context;

	/**
	 * Shared singleton used to turn HashMaps into JSON request bodies.
	 */
	JsonCreator jsonCreator = JsonCreator.INSTANCE;

	/**
	 * Shared singleton, so the context set on it by the Context constructor is seen by every other
	 * user of the helper; the most recently constructed Model decides it.
	 */
	WebServiceHelper webServiceHelper = WebServiceHelper.INSTANCE;

	/**
	 * Serializes entity objects such as FacebookNexercisersRequest and UserInfo into request
	 * bodies and performs the copy in updateUserInfo; by Gson's default, fields that are null are
	 * left out of its output.
	 */
	Gson gson = new Gson();

	/**
	 * Leaves context null; suitable only for calls that never reach context, such as parsers that
	 * don't look up exercise display names through getDataLayer.
	 */
	public Model() {

	}

	/**
	 * Stores the context and also hands it to the shared WebServiceHelper, which changes the
	 * helper's context for all of its callers.
	 */
	public Model(Context context) {

		this.context = context;
		webServiceHelper.setContext(context);

	}

	private String getApplicationMode() {

		return "prod";

	}

	private DataLayer getDataLayer() {

		// The application context must be the app's own Application subclass; the cast throws
		// ClassCastException otherwise, and the DataLayer it returns is the single instance held
		// by the application object.
		final ZaltatoApplication application = (ZaltatoApplication) context
				.getApplicationContext();

		return application.getDataLayerInstance();

	}

	private String getDeviceID() {
		return "";
	}

	/**
	 * Builds the startDate/endDate body for a one-month listExerciseSessions query. monthNumber is
	 * compared against Date.getMonth in getExerciseHistoryList, so it is zero-based. Example:
	 * monthNumber 4, year Y gives start from (4, Y) and end from (5, Y); monthNumber 11 gives end
	 * from (12, Y + 1), and how that month value is rendered is left to
	 * Funcs.getDateInGroovyFormat.
	 */
	private HashMap<String, String> getHashMapForMonth(int monthNumber,
			int year) {

		final HashMap<String, String> map = new HashMap<String, String>();

		String startDateString = Funcs
				.getDateInGroovyFormat(monthNumber, year);
		String endDateString = Funcs.getDateInGroovyFormat(monthNumber + 1,
				monthNumber == 11 ? year + 1 : year);

		map.put("startDate", startDateString);
		map.put("endDate", endDateString);

		return map;

	}

	/**
	 * Builds a rolling window rather than a calendar month: endDate is the current moment and
	 * startDate is exactly 30 days earlier, both formatted by Funcs.getDateInGroovyFormat.
	 */
	private HashMap<String, String> getHashMapForPastMonth() {

		final HashMap<String, String> map = new HashMap<String, String>();

		Calendar calendar = Calendar.getInstance();

		Date endDate = calendar.getTime();
		// The end time is captured before this subtraction because Calendar.add mutates the same
		// calendar object; reading it afterwards would give the start time twice.
		calendar.add(Calendar.DATE, -30);

		Date startDate = calendar.getTime();

		String startDateString = Funcs.getDateInGroovyFormat(startDate);
		String endDateString = Funcs.getDateInGroovyFormat(endDate);

		map.put("startDate", startDateString);
		map.put("endDate", endDateString);

		return map;

	}

	private int getIntegerIfValueExists(String inputString) {

		return inputString.length() == 0 ? 0 : Integer.valueOf(inputString);

	}

	/**
	 * Returns the signed-in user's ID from Factory.getUser, or an empty string when that user has
	 * no UserInfo yet. Many URLs below append this value, so before sign-in they end in a bare
	 * slash-terminated path.
	 */
	private String getUUID() {

		final User currentUser = Factory.getUser();

		return currentUser.getUserInfo() != null ? currentUser.getUserInfo().userID
				: "";

	}

	/**
	 * Static helper that just concatenates the API endpoint with the given suffix; it needs no
	 * instance or context.
	 */
	public static String getWebserviceCallUrl(String suffixToBeAppended) {

		String endPoint = APIConstants.API_ENDPOINT;

		return endPoint + suffixToBeAppended;

	}

	/**
	 * A Graph API reply counts as an error when it carries an "error" object that Funcs can cast
	 * to a map; its contents are not inspected.
	 */
	private boolean isErrorInFacebookResponse(
			HashMap<String, Object> mapToBeChecked) {

		HashMap<String, Object> errorMap = Funcs
				.castObjectToHashMap(mapToBeChecked.get("error"));

		return errorMap != null;

	}

	/**
	 * Every setting is read from the nested clientApplicationSettings object, not from the top
	 * level of the reply. Each value comes through a typed Funcs getter keyed by the matching
	 * ApplicationSettingsJsonKeys entry, so what an absent key produces is decided by that getter.
	 */
	private ApplicationSettings parseApplicationSettingsJSON(
			HashMap<String, Object> mapCreatedFromJSON) {

		HashMap<String, Object> clientSettingsMap = Funcs
				.castObjectToHashMap(mapCreatedFromJSON
						.get("clientApplicationSettings"));

		ApplicationSettings objectToBeReturned = new ApplicationSettings();

		objectToBeReturned.internalServerErrorCode = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.INTERNAL_SERVER_ERROR_CODE
						.getValue());

		objectToBeReturned.maxUsersObtainedErrorStatusCode = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.MAX_USER_OBTAINED_ERROR_STATUS_CODE
						.getValue());

		objectToBeReturned.successStatusCode = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.SUCCESS_STATUS_CODE.getValue());

		objectToBeReturned.unrecoverableErrorStatusCode = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.UNRECOVERABLE_ERROR_STATUS_CODE
						.getValue());

		objectToBeReturned.warningErrorStatusCode = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.WARNING_ERROR_STATUS_CODE.getValue());

		objectToBeReturned.anonymousUserMessage = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.ANONYMOUS_USER_MESSAGE.getValue());

		objectToBeReturned.anonymousUserTitle = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.ANONYMOUS_USER_TITLE.getValue());

		objectToBeReturned.noRewardsMessage = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.NO_REWARDS_IMAGE.getValue());

		objectToBeReturned.pointsForSourceBugReported = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.POINTS_FOR_SOURCE_BUG_REPORTED
						.getValue());

		objectToBeReturned.pointsForSourceInvited = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.POINTS_FOR_SOURCE_INVITED
						.getValue());
		objectToBeReturned.pointsForSourceRatedApp = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.POINTS_FOR_SOURCE_RATED_APP
						.getValue());

		objectToBeReturned.postedPointsMessageEnd = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.POSTED_POINTS_MESSAGE_END
						.getValue());

		objectToBeReturned.simpleGeoCategorySearch = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.SIMPLE_GEO_CATEGORY_SEARCH
						.getValue());

		objectToBeReturned.simpleGeoTextSearch = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.SIMPLE_GEO_TEXT_SEARCH.getValue());

		objectToBeReturned.bonusForPostToTwitter = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.BONUS_POST_TO_TWITTER.getValue());

		objectToBeReturned.NXTwitterHashTagLong = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.NX_TWITTER_HASH_TAG_LONG.getValue());

		objectToBeReturned.NXTwitterHashTagShort = Funcs
				.getStringValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.NX_TWITTER_HASH_TAG_SHORT
								.getValue());

		objectToBeReturned.twitterLocalSearchInMiles = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.TWITTER_LOCAL_SEARCH_IN_MILES
						.getValue());

		objectToBeReturned.twitterMaximumLength = Funcs
				.getIntValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.TWITTER_MAX_LENGTH
								.getValue());

		objectToBeReturned.bonusForPostToFacebook = Funcs
				.getIntValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.BONUS_FOR_POST_TO_FACEBOOK
								.getValue());

		objectToBeReturned.exerciseAutoSessionRecoveryTime = Funcs
				.getIntValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.EXERCISE_AUTO_SESSION_RECOVERY_TIME
								.getValue());

		objectToBeReturned.exerciseTermsAndConditions = Funcs
				.getStringValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.EXERCISE_TERM_AND_CONDITIONS
								.getValue());

		objectToBeReturned.minimumExerciseTimeInMinutes = Funcs
				.getIntValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.MINIMUM_EXERCISE_TIME_IN_MINUTES
								.getValue());

		objectToBeReturned.horizontalGPSAccuracyThreshold = Funcs
				.getIntValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.HORIZONTAL_GPS_ACCURACY_THRESHOLD
								.getValue());

		objectToBeReturned.horizontalSpeedLimit = Funcs.getFloatValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.HORIZONTAL_SPEED_LIMIT.getValue());

		objectToBeReturned.verticalGPSAccuracyThreshold = Funcs
				.getIntValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.VERTICAL_GPS_ACCURACY_THRESHOLD
								.getValue());

		objectToBeReturned.verticalSpeedLimit = Funcs.getFloatValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.VERTICAL_SPEED_LIMIT.getValue());

		objectToBeReturned.backgroundWarningDelay = Funcs
				.getIntValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.BACKGROUND_WARNING_DISPLAY
								.getValue());

		objectToBeReturned.doShowAds = Funcs
				.getBooleanValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.DO_SHOW_ADS.getValue());

		objectToBeReturned.doUseQriously = Funcs
				.getBooleanValue(clientSettingsMap,
						ApplicationSettingsJsonKeys.DO_USE_QRIOUSLY.getValue());

		objectToBeReturned.rewardIsFake = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.REWARD_IS_FAKE.getValue());

		objectToBeReturned.rewardIsReal = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.REWARD_IS_REAL.getValue());

		objectToBeReturned.rulesAndRegulations = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.RULES_AND_REGULATIONS.getValue());

		objectToBeReturned.userRoleDeveloper = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.USER_ROLE_DEVELOPER.getValue());

		objectToBeReturned.userRoleTester = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.USER_ROLE_TESTER.getValue());

		objectToBeReturned.webLocationOfImages = Funcs.getStringValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.WEB_LOCATION_OF_IMAGES.getValue());

		objectToBeReturned.redemptionCountdownInSeconds = Funcs.getIntValue(
				clientSettingsMap,
				ApplicationSettingsJsonKeys.REDEMPTION_COUNTDOWN_IN_SECONDS
						.getValue());

		return objectToBeReturned;

	}

	/**
	 * Turns the "users" array of the group-members reply into Coworkers objects. A null input
	 * yields null rather than an empty list, while an empty input yields an empty list.
	 */
	private ArrayList<Coworkers> parseCoWorkers(
			final ArrayList<HashMap<String, Object>> coworkersArrayListOfHashmaps) {

		ArrayList<Coworkers> coworkersArrayListTBReturned = null;
		if (coworkersArrayListOfHashmaps != null
				&& coworkersArrayListOfHashmaps.size() >= 0) {

			coworkersArrayListTBReturned = new ArrayList<Coworkers>();
			for (int i = 0; i < coworkersArrayListOfHashmaps.size(); i++) {
				try {
					// Each array element wraps the person's fields in a nested "userInfo" object;
					// only that inner map is read.
					HashMap<String, Object> coworkerUserInfoMap = Funcs
							.castObjectToHashMap(coworkersArrayListOfHashmaps
									.get(i).get("userInfo"));
					final Coworkers coworkers = new Coworkers();
					coworkers._ID = Funcs.getStringValue(coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys._ID.getValue());
					coworkers.firstName = Funcs.getStringValue(
							coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.FIRST_NAME.getValue());
					coworkers.lastName = Funcs.getStringValue(
							coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.LAST_NAME.getValue());
					coworkers.middleName = Funcs.getStringValue(
							coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.MIDDLE_NAME.getValue());
					coworkers.fbID = Funcs.getStringValue(coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.FB_ID.getValue());
					coworkers.fbImageUrl = Funcs.getStringValue(
							coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.FB_IMAGE_URL.getValue());
					coworkers.userID = Funcs.getStringValue(coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.USER_ID.getValue());
					coworkers.offSet = Funcs.getStringValue(coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.OFFSET.getValue());
					coworkers.socializeID = Funcs.getStringValue(
							coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.SOCIALIZE_ID
									.getValue());
					coworkers.thisWeekXP = Funcs.getIntValue(
							coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.THIS_WEEK_XP
									.getValue());
					coworkers.userLevel = Funcs.getIntValue(
							coworkerUserInfoMap,
							Coworkers.CoworkersJsonKeys.USER_LEVEL.getValue());

					coworkersArrayListTBReturned.add(coworkers);

				} catch (Exception e) {
					// A malformed element is dropped and parsing continues, so the result can be
					// shorter than the input array without any signal to the caller.
					continue;
				}

			}

		}

		return coworkersArrayListTBReturned;
	}

	/**
	 * Assembles a full User from a user/{id}?medals=y&rewards=y reply: userInfo, medals and
	 * rewards come from the nested "user" object, while the level info is fetched separately.
	 */
	private User parseCompleteUserInfo(String jsonString, final String userID) {

		User userToBeReturned = new User();

		final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
				.parse(jsonString);

		HashMap<String, Object> userMap = Funcs
				.castObjectToHashMap(mapCreatedFromJSON.get("user"));

		userToBeReturned.setUserInfo(parseUserInfo(Funcs
				.castObjectToHashMap(userMap.get("userInfo"))));

		userToBeReturned.setMedals(parseMedals(Funcs
				.castObjectToArrayListOfHashMaps(userMap.get("medals"))));
		userToBeReturned.setRewards(parseRewards(Funcs
				.castObjectToArrayListOfHashMaps(userMap.get("rewards"))));

		// getLevelInfo makes its own cache lookup or network request, so building a complete user
		// costs a second call; a null LevelInfo is stored as is.
		final LevelInfo levelInfo = getLevelInfo(userID);
		userToBeReturned.setLevelInfo(levelInfo);

		return userToBeReturned;

	}

	/**
	 * Reads the array placed under "dummy_key" by getFacebookNexercisersInfo, which wraps the
	 * server's bare JSON array in an object so GsonHelper can parse it as a map.
	 */
	private ArrayList<Friend> parseFacebookNexercisersJSON(
			HashMap<String, Object> haashMapFromJsonString) {

		final ArrayList<Friend> objectToBeReturned = new ArrayList<Friend>();

		// A missing key leaves the list null and the method returns an empty list; a value of the
		// wrong type fails the unchecked casts only when elements are used, and that exception
		// reaches the caller's catch.
		final ArrayList<HashMap<String, Object>> friendsArrayOfHashMaps = (ArrayList<HashMap<String, Object>>) haashMapFromJsonString
				.get("dummy_key");

		if (friendsArrayOfHashMaps != null) {

			for (int i = 0; i < friendsArrayOfHashMaps.size(); i++) {

				final Friend friend = new Friend();

				final HashMap<String, Object> userInfoMap = (HashMap<String, Object>) friendsArrayOfHashMaps
						.get(i).get("userInfo");

				friend.fbID = Funcs.getStringValue(userInfoMap,
						Friend.FriendsJsonKeys.FB_ID.getValue());
				friend.userID = Funcs.getStringValue(userInfoMap,
						Friend.FriendsJsonKeys.USER_ID.getValue());
				friend.firstName = Funcs.getStringValue(userInfoMap,
						Friend.FriendsJsonKeys.FIRST_NAME.getValue());
				friend.lastName = Funcs.getStringValue(userInfoMap,
						Friend.FriendsJsonKeys.LAST_NAME.getValue());
				friend.fbImageUrl = Funcs.getStringValue(userInfoMap,
						Friend.FriendsJsonKeys.FB_IMAGE_URL.getValue());
				friend.thisWeekXP = Funcs.getIntValue(userInfoMap,
						Friend.FriendsJsonKeys.THIS_WEEK_XP.getValue());
				friend.userLevel = Funcs.getIntValue(userInfoMap,
						Friend.FriendsJsonKeys.USER_LEVEL.getValue());
				friend.socializeID = Funcs.getStringValue(userInfoMap,
						Friend.FriendsJsonKeys.SOCIALIZE_ID.getValue());
				// Unlike parseUserFriends, this parser also fills the month and week
				// active-seconds totals.
				friend.monthTimeInSeconds = Funcs.getIntValue(userInfoMap,
						Friend.FriendsJsonKeys.MONTH_TIME_INSECONDS.getValue());
				friend.weekTimeInSeconds = Funcs.getIntValue(userInfoMap,
						Friend.FriendsJsonKeys.WEEK_TIME_INSECONDS.getValue());

				objectToBeReturned.add(friend);

			}

		}

		return objectToBeReturned;

	}

	/**
	 * Builds PointsEarned entries with the plain Funcs getters. It is all or nothing: any
	 * exception, including a null array, discards the partial list and returns null.
	 */
	private ArrayList<PointsEarned> parsePointsEarned(
			final ArrayList<HashMap<String, Object>> array) {

		ArrayList<PointsEarned> objectToBeReturned = new ArrayList<PointsEarned>();

		try {
			for (int index = 0; index < array.size(); index++) {

				HashMap<String, Object> hashMapContainingObjectData = Funcs
						.castObjectToHashMap(array.get(index));

				PointsEarned pointsEarned = new PointsEarned();
				pointsEarned.amount = Funcs.getIntValue(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.AMOUNT.getValue());
				pointsEarned.shortDescription = Funcs
						.getStringValue(hashMapContainingObjectData,
								PointsEarnedJsonKeys.SHORT_DESCRIPTION
										.getValue());
				pointsEarned.displayName = Funcs
						.getStringValue(hashMapContainingObjectData,
								PointsEarnedJsonKeys.DISPLAY_NAME.getValue());
				pointsEarned.imageLink = Funcs.getStringValue(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.IMAGE_LINK.getValue());
				pointsEarned.longDescription = Funcs
						.getStringValue(hashMapContainingObjectData,
								PointsEarnedJsonKeys.LONG_DESCRIPTION
										.getValue());
				pointsEarned.medalName = Funcs.getStringValue(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.MEDAL_NAME.getValue());

				objectToBeReturned.add(pointsEarned);

			}
		} catch (Exception e) {
			objectToBeReturned = null;

		}

		return objectToBeReturned;

	}

	/**
	 * Same fields as parsePointsEarned, but read with the Funcs ...FromMap getter family; it is
	 * used for the pointsAwarded arrays inside exercise history items, and any exception likewise
	 * returns null.
	 */
	private ArrayList<PointsEarned> parsePointsEarnedFromMap(
			final ArrayList<HashMap<String, Object>> array) {

		ArrayList<PointsEarned> objectToBeReturned = new ArrayList<PointsEarned>();

		try {
			for (int index = 0; index < array.size(); index++) {

				HashMap<String, Object> hashMapContainingObjectData = Funcs
						.castObjectToHashMap(array.get(index));

				PointsEarned pointsEarned = new PointsEarned();
				pointsEarned.amount = Funcs.getIntValueFromMap(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.AMOUNT.getValue());
				pointsEarned.shortDescription = Funcs.getStringValueFromMap(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.SHORT_DESCRIPTION.getValue());
				pointsEarned.displayName = Funcs.getStringValueFromMap(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.DISPLAY_NAME.getValue());
				pointsEarned.imageLink = Funcs.getStringValueFromMap(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.IMAGE_LINK.getValue());
				pointsEarned.longDescription = Funcs
						.getStringValueFromMap(hashMapContainingObjectData,
								PointsEarnedJsonKeys.LONG_DESCRIPTION
										.getValue());
				pointsEarned.medalName = Funcs.getStringValueFromMap(
						hashMapContainingObjectData,
						PointsEarnedJsonKeys.MEDAL_NAME.getValue());

				objectToBeReturned.add(pointsEarned);

			}
		} catch (Exception e) {
			objectToBeReturned = null;

		}

		return objectToBeReturned;

	}

	/**
	 * Parses the raw JSON text and delegates, so malformed JSON and missing arrays surface as
	 * exceptions for the caller to handle.
	 */
	private List<RewardOption> parsePreWorkoutRewardOptions(String jsonString) {

		final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
				.parse(jsonString);

		return parsePreWorkoutRewardOptionsJSON(mapCreatedFromJSON);

	}

	/**
	 * Each entry of the rewardOptions array holds its data under a nested "reward" object. There
	 * is no try here: a missing rewardOptions array or a bad element throws to the caller.
	 */
	private List<RewardOption> parsePreWorkoutRewardOptionsJSON(
			HashMap<String, Object> mapCreatedFromJSON) {

		ArrayList<HashMap<String, Object>> rewardOptionsList = (ArrayList<HashMap<String, Object>>) mapCreatedFromJSON
				.get("rewardOptions");

		final List<RewardOption> objectToBeReturned = new ArrayList<RewardOption>();

		for (int i = 0; i < rewardOptionsList.size(); i++) {
			final RewardOption rewardOption = new RewardOption();

			final HashMap<String, Object> map = rewardOptionsList.get(i);

			final HashMap<String, Object> rewardMap = Funcs
					.castObjectToHashMap(map.get("reward"));

			rewardOption.displayName = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.DISPLAY_NAME.getValue());
			rewardOption.id = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.ID.getValue());
			rewardOption.imageLink = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.IMAGE_LINK.getValue());
			rewardOption.moreDetailsUrl = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.MORE_DETAILS_URL.getValue());
			rewardOption.moreDisplayInfo = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.MORE_DISPLAY_INFO.getValue());
			rewardOption.rewardType = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.REWARD_TYPE.getValue());
			rewardOption.name = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.NAME.getValue());
			rewardOption.rewardBonusPoints = Funcs.getIntValue(rewardMap,
					RewardOptionJsonKeys.REWARD_BONUS_POINTS.getValue());
			rewardOption.rewardId = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.REWARD_ID.getValue());
			rewardOption.displayIndex = Funcs.getIntValue(rewardMap,
					RewardOptionJsonKeys.DISPLAY_INDEX.getValue());
			rewardOption.previewLabel = Funcs.getStringValue(rewardMap,
					RewardOptionJsonKeys.PREVIEW_LABEL.getValue());

			objectToBeReturned.add(rewardOption);

		}

		return objectToBeReturned;

	}

	/**
	 * Each array element holds its fields under a nested "reward" object. Any exception, including
	 * a null array, makes the whole result null rather than returning the rewards parsed so far.
	 */
	private ArrayList<Reward> parseRewards(
			final ArrayList<HashMap<String, Object>> array) {

		ArrayList<Reward> objectToBeReturned = new ArrayList<Reward>();

		try {
			for (int index = 0; index < array.size(); index++) {

				HashMap<String, Object> hashMapContainingObjectData = Funcs
						.castObjectToHashMap(array.get(index).get("reward"));

				Reward rewardToBeAdded = new Reward();

				rewardToBeAdded.businessName = Funcs
						.getStringValue(hashMapContainingObjectData,
								RewardJsonKeys.BUSINESS_NAME.getValue());
				rewardToBeAdded.description = Funcs
						.getStringValue(hashMapContainingObjectData,
								RewardJsonKeys.DESCRIPTION.getValue());
				rewardToBeAdded.discountString = Funcs
						.getStringValue(hashMapContainingObjectData,
								RewardJsonKeys.DISCOUNT_STRING.getValue());
				rewardToBeAdded.displayIndex = Funcs.getIntValue(
						hashMapContainingObjectData,
						RewardJsonKeys.DISPLAY_INDEX.getValue());
				rewardToBeAdded.displayName = Funcs
						.getStringValue(hashMapContainingObjectData,
								RewardJsonKeys.BUSINESS_NAME.getValue());
				rewardToBeAdded.expireOnDate = Funcs
						.getStringValue(hashMapContainingObjectData,
								RewardJsonKeys.BUSINESS_NAME.getValue());
				rewardToBeAdded.expireXHoursAfterChosen = Funcs.getIntValue(
						hashMapContainingObjectData,
						RewardJsonKeys.EXPIRE_X_HOURS_AFTER_CHOSEN.getValue());
				rewardToBeAdded.flags = Funcs.getIntValue(
						hashMapContainingObjectData,
						RewardJsonKeys.FLAGS.getValue());
				rewardToBeAdded.id = Funcs.getStringValue(
						hashMapContainingObjectData,
						RewardJsonKeys.ID.getValue());
				rewardToBeAdded.imageLink = Funcs.getStringValue(
						hashMapContainingObjectData,
						RewardJsonKeys.IMAGE_LINK.getValue());
				rewardToBeAdded.isLive = Funcs.getBooleanValue(
						hashMapContainingObjectData,
						RewardJsonKeys.IS_LIVE.getValue());
				rewardToBeAdded.moreDetailsUrl = Funcs.getStringValue(
						hashMapContainingObjectData,
						RewardJsonKeys.MORE_DETAILS_URL.getValue());
				rewardToBeAdded.moreDisplayInfo = Funcs
						.getStringValue(hashMapContainingObjectData,
								RewardJsonKeys.MORE_DISPLAY_INFO.getValue());
				rewardToBeAdded.name = Funcs.getStringValue(
						hashMapContainingObjectData,
						RewardJsonKeys.NAME.getValue());
				rewardToBeAdded.previewLabel = Funcs
						.getStringValue(hashMapContainingObjectData,
								RewardJsonKeys.PREVIEW_LABEL.getValue());
				rewardToBeAdded.realOrFake = Funcs.getStringValue(
						hashMapContainingObjectData,
						RewardJsonKeys.REAL_OR_FAKE.getValue());
				rewardToBeAdded.rewardBonusPoints = Funcs
						.getIntValue(hashMapContainingObjectData,
								RewardJsonKeys.REWARD_BONUS_POINTS.getValue());
				rewardToBeAdded.rewardLevel = Funcs.getIntValue(
						hashMapContainingObjectData,
						RewardJsonKeys.REWARD_LEVEL.getValue());
				rewardToBeAdded.rewardRedeemedBonusPoints = Funcs
						.getIntValue(hashMapContainingObjectData,
								RewardJsonKeys.REWARD_REDEEMED_BONUS_POINTS
										.getValue());
				rewardToBeAdded.rewardType = Funcs.getStringValue(
						hashMapContainingObjectData,
						RewardJsonKeys.REWARD_TYPE.getValue());

				objectToBeReturned.add(rewardToBeAdded);

			}
		} catch (Exception e) {
			objectToBeReturned = null;

		}

		return objectToBeReturned;

	}

	/**
	 * Turns the exerciseFriends array into Friend objects. A null input returns null; a failing
	 * element is skipped and the rest are kept.
	 */
	private ArrayList<Friend> parseUserFriends(
			ArrayList<HashMap<String, Object>> userInfoWithFriendsMapArray) {

		ArrayList<Friend> friendsArrayList = null;
		if (userInfoWithFriendsMapArray != null
				&& userInfoWithFriendsMapArray.size() >= 0) {

			friendsArrayList = new ArrayList<Friend>();
			for (int i = 0; i < userInfoWithFriendsMapArray.size(); i++) {
				try {
					HashMap<String, Object> friendUserInfoMap = Funcs
							.castObjectToHashMap(userInfoWithFriendsMapArray
									.get(i).get("userInfo"));
					final Friend friend = new Friend();
					friend.firstName = Funcs.getStringValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.FIRST_NAME.getValue());
					friend.lastName = Funcs.getStringValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.LAST_NAME.getValue());
					friend.middleName = Funcs.getStringValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.MIDDLE_NAME.getValue());
					friend.fbID = Funcs.getStringValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.FB_ID.getValue());
					friend.fbImageUrl = Funcs.getStringValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.FB_IMAGE_URL.getValue());
					friend.userID = Funcs.getStringValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.USER_ID.getValue());
					friend.socializeID = Funcs.getStringValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.SOCIALIZE_ID.getValue());
					friend.thisWeekXP = Funcs.getIntValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.THIS_WEEK_XP.getValue());
					friend.userLevel = Funcs.getIntValue(friendUserInfoMap,
							Friend.FriendsJsonKeys.USER_LEVEL.getValue());
					friendsArrayList.add(friend);
				} catch (Exception e) {
					continue;
				}

			}

		}

		return friendsArrayList;

	}

	private void saveEnabledFeaturesInSharedPreferences(
			Set<EnabledFeaturesFlags> preferencesFlags) {

	}

	/**
	 * Clears the fields the server owns so that, with Gson leaving nulls out, they are not sent in
	 * user update requests. It mutates and returns the same object, so pass a copy when the
	 * original must stay intact.
	 */
	private UserInfo setUserInfoReadOnlyFieldsToNull(
			final UserInfo userInfoToBeChecked) {

		userInfoToBeChecked.accountStatus = null;
		userInfoToBeChecked.role = null;
		userInfoToBeChecked.systemSettings = null;
		userInfoToBeChecked.totalMedalCount = null;
		userInfoToBeChecked.userID = null;
		userInfoToBeChecked.userLevel = null;
		userInfoToBeChecked.userLevelJustChanged = null;

		return userInfoToBeChecked;

	}

	// -------------------------//

	public String bonusPointsCall(String powerWordAndReasonHashmapasString) {

		// Posts a bonus-point claim for the current user and turns the reply's "point" object into
		// a display string. Returns an empty string when the post fails, the reply is too short or
		// its JSON is malformed.
		String webServiceCallURL = APIConstants.API_ENDPOINT + "point/"
				+ getUUID();

		String successString = "";

		try {

			// The user-points cache is invalidated before the request, so later reads refetch
			// points even if this post fails.
			CacheConstants.makeUserPointsCacheInvalid();

			String returnedValue = webServiceHelper.postOnWebService(
					webServiceCallURL, powerWordAndReasonHashmapasString);

			// A reply of two characters or fewer, such as an empty object "{}", is treated as no
			// award.
			if ((returnedValue == null) || (returnedValue.length() <= 2))
				return "";

			JSONObject pointObject;
			String pointString = null;
			int pointValue = 0;
			try {
				pointObject = new JSONObject(returnedValue)
						.getJSONObject("point");

				try {

					// A missing or non-integer amount is ignored and leaves pointValue at 0, which
					// then selects the zero-amount cases below.
					pointValue = pointObject.getInt("amount");

				} catch (JSONException e) {
				}

				if (pointObject.has("displayName")) {

					pointString = pointObject.getString("displayName");

				}

				// stays null when none of the cases below applies
				successString = null;

				// Example with displayName: {"amount":50,"displayName":"Got %d XP"} gives "Got 50
				// XP"; amount 0 with displayName "No bonus" gives "No bonus#red#", a marker
				// appended for the caller to detect.
				if (pointObject.has("displayName")) {

					if ((pointString != null) && (pointValue == 0)) {

						successString = pointString + "#red#";

					} else if ((pointString == null) && (pointValue == 0)) {

						successString = "";

					} else if ((pointString == null) && (pointValue > 0)) {

						successString = "+" + pointValue + " XP!";

					} else if ((pointString != null) && (pointValue != 0)) {

						successString = pointString.replace("%d", ""
								+ pointValue);

					}

				} else {

					// Without displayName, pointString is still null here: amount 50 gives "+50
					// XP!", amount 0 gives an empty string, and a negative amount matches none of
					// the cases.
					if ((pointString == null) && (pointValue == 0)) {

						successString = "";

					} else if ((pointString == null) && (pointValue > 0)) {

						successString = "+" + pointValue + " XP!";

					} else if ((pointString != null) && (pointValue == 0)) {

						successString = pointString + "#red#";

					} else if ((pointString != null) && (pointValue != 0)) {

						successString = "+" + pointValue + " XP! "
								+ pointString;

					}

				}
			} catch (JSONException e) {

				// A reply without a "point" object lands here and yields an empty string.
				successString = "";
			}
		} catch (Exception e) {

		}
		return successString;
	}

	public int bonusPointsCallMediaBrixActivity(String postDataString) {

		// Same request as bonusPointsCall but returns the awarded amount as a number. Returns 0 on
		// failure, on a short reply, when amount is absent, and when the amount is zero or
		// negative.
		String webServiceCallURL = APIConstants.API_ENDPOINT + "point/"
				+ getUUID();

		int successint = 0;

		try {

			// Invalidated before posting, as in bonusPointsCall, so cached point totals are
			// refetched afterwards.
			CacheConstants.makeUserPointsCacheInvalid();
			String returnedValue = webServiceHelper.postOnWebService(
					webServiceCallURL, postDataString);

			if ((returnedValue == null) || (returnedValue.length() <= 2))
				return 0;

			JSONObject pointObject;
			int pointValue = 0;
			try {
				pointObject = new JSONObject(returnedValue)
						.getJSONObject("point");

				try {

					pointValue = pointObject.getInt("amount");

				} catch (JSONException e) {
				}

				// Only a positive amount is reported; for example amount 25 returns 25, while
				// amount 0 or -5 returns 0.
				if (pointObject.has("amount")) {

					if (pointValue > 0)

						 successint = pointValue ;
				} 

			} catch (JSONException e) {

				successint = 0;
			}
		} catch (Exception e) {

		}
		return successint;
	}

	
	public String bonusPointsCallMediaBrixWeight(String postDataString) {

		// Same request again, returning "+N XP!" for a positive amount, for example amount 10
		// gives "+10 XP!". A failure, a short reply or malformed JSON returns an empty string.
		String webServiceCallURL = APIConstants.API_ENDPOINT + "point/"
				+ getUUID();

		String successString = "";

		try {

			CacheConstants.makeUserPointsCacheInvalid();
			
			String returnedValue = webServiceHelper.postOnWebService(
					webServiceCallURL, postDataString);

			if ((returnedValue == null) || (returnedValue.length() <= 2))
				return "";

			JSONObject pointObject;
			int pointValue = 0;
			try {
				pointObject = new JSONObject(returnedValue)
						.getJSONObject("point");

				try {

					pointValue = pointObject.getInt("amount");

				} catch (JSONException e) {
				}

				// stays null when the response has no amount
				successString = null;

				// An amount of zero or less produces an empty string rather than null.
				if (pointObject.has("amount")) {

					if (pointValue > 0)

						 successString = "+" + pointValue + " XP!";
					else
						 successString = "";
				} 

			} catch (JSONException e) {

				successString = "";
			}
		} catch (Exception e) {

		}
		return successString;
	}

	
	
	// ---------------------------//

	public String createFacebookUser(HashMap<String, Object> dataMap,
			String respponseType) {

		// Posts the given map as JSON to facebookUser and returns the raw reply text, or an empty
		// string if anything throws.
		String returnedValue = "";

		try {
			String webservCallURL = APIConstants.API_ENDPOINT
					+ "facebookUser";

			String postDataString = jsonCreator.createJson(dataMap).toString();
			// An empty respponseType selects the two-argument post; any other value is passed to
			// the three-argument overload. A null respponseType throws here and the method returns
			// an empty string.
			if(respponseType.equals(""))
			returnedValue = WebServiceHelper.INSTANCE.postOnWebService(
					webservCallURL, postDataString);
			else
			returnedValue = WebServiceHelper.INSTANCE.postOnWebService(webservCallURL, postDataString,
			respponseType);

			
		} catch (Exception e) {
		}
		return returnedValue;
	}

	// ----------------------------//
	public String createUser(HashMap<String, Object> dataMap) {

		// Posts the map as JSON to createUser using a CustomResponseHandler and returns the raw
		// reply, or an empty string on any failure.
		String returnedValue = "";

		try {
			String webservCallURL = APIConstants.API_ENDPOINT
					+ "createUser";
			String postDataString = jsonCreator.createJson(dataMap).toString();

			returnedValue = WebServiceHelper.INSTANCE.postOnWebService(
					webservCallURL, postDataString,
					new CustomResponseHandler());

			
		} catch (Exception e) {
		}
		return returnedValue;
	}

	// ----------------------------//

	public HashMap<String, Object> getAWSCredentials() {
		// Fetches the appKey reply and returns a map with "awsKey" and "awsSecret", each passed
		// through CustomBase64NXRScheme.convertBase64ValueToString. Returns null when the fetch or
		// any parsing step fails.
		String webServiceCallURL = APIConstants.API_ENDPOINT
				+ "appKey";

		String stringReceivedFromWebService = null;

		HashMap<String, Object> credentialsHashMap = null;
		try {

			stringReceivedFromWebService = WebServiceHelper.INSTANCE
					.getFromWebServiceAWS(webServiceCallURL);
		}

		catch (HttpResponseException exception) {

		}

		catch (Exception exception) {

		}

		// A failed fetch leaves the reply string null; constructing the JSONObject from it then
		// throws and the result becomes null, so no separate null check is needed.
		try {

			credentialsHashMap = new HashMap<String, Object>();
			JSONObject keysObject = new JSONObject(stringReceivedFromWebService)
					.getJSONObject("keys");
			String awsKey = CustomBase64NXRScheme.convertBase64ValueToString(keysObject
					.getString("accessKey"));
			String awsSecret = CustomBase64NXRScheme.convertBase64ValueToString(keysObject
					.getString("secretKey"));

			credentialsHashMap.put("awsKey", awsKey);
			credentialsHashMap.put("awsSecret", awsSecret);

		}

		catch (Exception exception) {

			credentialsHashMap = null;

		} finally {

			// Returning from finally discards any exception still in flight, so this method never
			// throws to its caller.
			return credentialsHashMap;

		}

	}

	// -----------------------------------//

	/**
	 * Returns the application settings, read from the cache when a fresh copy
	 * is present, otherwise from the server (or from a stale cache copy when
	 * offline).
	 * 
	 * @return the application settings, or null if they could not be obtained
	 */

	public ApplicationSettings getApplicationSettings() {

		ApplicationSettings objectToBeReturnedAppSettings = null;

		String urlOfCallMade = "";

		NonUUIDResponseCache cache = new NonUUIDResponseCache(context);

		// 3 * 60 * 1000 = 180000 ms; a cached reply older than this is ignored on this first
		// lookup.
		final long _3_MINUTES_IN_MILLISECONDS = 3 * 60 * 1000;

		String applicationSettingApiResponseFromCache = cache.getDataForAPICall(
				"applicationSettings",
				_3_MINUTES_IN_MILLISECONDS);

		// This cache-hit parse sits outside the try, so an exception from parsing the cached text
		// reaches the caller.
		if (applicationSettingApiResponseFromCache != null) {

			objectToBeReturnedAppSettings = parseApplicationSettingsJSON(GsonHelper.INSTANCE
					.parse(applicationSettingApiResponseFromCache));

		} else {

			try {

				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// Offline, the cache is read again without an age limit, so a stale copy is better
				// than nothing; if none exists the method returns null.
				if (Funcs.isInternetReachable(connectivityManager) == false) {

					applicationSettingApiResponseFromCache = cache
							.getDataForAPICall("applicationSettings");

					if (applicationSettingApiResponseFromCache != null) {

						objectToBeReturnedAppSettings = parseApplicationSettingsJSON(GsonHelper.INSTANCE
								.parse(applicationSettingApiResponseFromCache));

						
					}

				} else {

					urlOfCallMade = APIConstants.API_ENDPOINT
							+ "applicationSettings/" + getUUID();

					String stringReceivedFromWebService = null;

					stringReceivedFromWebService = webServiceHelper
							.getFromWebService(urlOfCallMade);

					// The reply is stored under the fixed key "applicationSettings" before its
					// length is checked, so the next call within three minutes reads whatever the
					// server returned.
					cache.storeAPIResponseInFile("applicationSettings",
							stringReceivedFromWebService);

					if (stringReceivedFromWebService.length() > 0) {
						objectToBeReturnedAppSettings = parseApplicationSettingsJSON(GsonHelper.INSTANCE
								.parse(stringReceivedFromWebService));
					}

				}

			} catch (Exception exception) {

			}

		}

		return objectToBeReturnedAppSettings;

	}

	// -------------------------------//

	public String getBitlyUrl(String id, String firstName, String imageUrl) {

		// Requests a short link for the given id, first name and image URL from the shortLink
		// endpoint and returns the reply body as the link. The values are concatenated into the
		// query string as given; any failure returns an empty string.
		String bitlyUrl = "";

		try {
			String strUrl = APIConstants.API_ENDPOINT
					+ "shortLink?id=" + id + "&fn="
					+ firstName + "&image=" + imageUrl;
			bitlyUrl = webServiceHelper.getFromWebService(strUrl);
			
		} catch (Exception e) {

		}
		return bitlyUrl;
	}

	// --------------------------------//

	public ArrayList<Coworkers> getCoWorkersList(HashMap<String, Object> dataMap) {
		// Posts the map as JSON to nexGroupMembers and parses the "users" array with
		// parseCoWorkers. Returns null on failure or an empty reply, and null or a list from
		// parseCoWorkers otherwise.
		ArrayList<Coworkers> arrayToBeReturned = null;
		try {
			String webServiceCallURL = APIConstants.API_ENDPOINT
					+ "nexGroupMembers";

			String postDataString = jsonCreator.createJson(dataMap).toString();
			Log.d("", "---->url"+webServiceCallURL+" postdata"+postDataString);

			String returnedValue = WebServiceHelper.INSTANCE
					.postOnWebService(webServiceCallURL, postDataString,
							new CustomResponseHandler());
			Log.d("", "--->"+returnedValue);
			

			if (returnedValue.length() > 0) {
				HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
						.parse(returnedValue);
				// The unchecked cast only trusts the reply shape; a missing "users" key gives
				// null, which parseCoWorkers turns into a null result.
				ArrayList<HashMap<String, Object>> userInfoWithFriendsArrayList = (ArrayList<HashMap<String, Object>>) mapCreatedFromJSON
						.get("users");
				arrayToBeReturned = parseCoWorkers(userInfoWithFriendsArrayList);
			}

		} catch (Exception e) {
		}

		return arrayToBeReturned;
	}

	// ------------------------------------//

	public ArrayList<EmailAddress> getEmailPreferenceList() {

		// Fetches the emailAddress endpoint and parses its "emails" array; returns null when the
		// reply is empty or anything throws.
		try {
			String webServiceCallURL = APIConstants.API_ENDPOINT
					+ "emailAddress";

			// Uses the overload of getFromWebService that takes a boolean flag; the plain overload
			// is used elsewhere in this class.
			String returnedValue = webServiceHelper
					.getFromWebService(webServiceCallURL, true);

			if (returnedValue.length() > 0) {
				final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
						.parse(returnedValue);

				return parseEmailAddressList(mapCreatedFromJSON);

			}

		} catch (Exception e) {
		}

		return null;
	}

	// ----------------------------------//

	public ArrayList<ExerciseHistoryItem> getExerciseHistoryList(
			int monthNumber, int year) {

		// Returns the current user's exercise sessions for one month, or null when no data can be
		// obtained. Only the current month is cached, under the key "exerciseSessionmonth"; other
		// months are always fetched and need the network.
		String processedData = null;

		MonthlyExerciseSessionCache exerciseSessionMonthCache = new MonthlyExerciseSessionCache(context, getUUID());

		Date date = Calendar.getInstance().getTime();

		// Date.getMonth is zero-based (0 to 11) and Date.getYear counts from 1900, hence the 1900
		// added on the next line; monthNumber must use the same zero-based scale to match.
		int currentMonth = date.getMonth();

		int currentYear = date.getYear() + 1900;

		try {

			if (Funcs.isInternetReachable(context)) {

				// The cached copy is read only when asking for the current month and the
				// EXERCISE_SESSION_INFO_VALID flag is still set, and only if it is under three
				// minutes old.
				if ((currentMonth == monthNumber) && (currentYear == year) && CacheConstants.EXERCISE_SESSION_INFO_VALID) {

				
					processedData = exerciseSessionMonthCache
							.getDataForAPICall("exerciseSessionmonth",3*60*1000);

				}

				if (processedData == null) {

					String webServiceCallURL = APIConstants.API_ENDPOINT
							+ "listExerciseSessions/" + getUUID();

					HashMap<String, String> dataHashMap = getHashMapForMonth(
							monthNumber, year);

					String postDataString = jsonCreator.createJson(dataHashMap)
							.toString();

					// The listing is requested with a PUT carrying the startDate/endDate body from
					// getHashMapForMonth.
					processedData = webServiceHelper
							.putOnWebService(webServiceCallURL, postDataString);

					// Only the current month's reply is cached and flagged valid, so a past month
					// is fetched fresh on every call.
					if ((currentMonth == monthNumber)
							&& (currentYear == year)) {

						exerciseSessionMonthCache.storeAPIResponseInFile(
								"exerciseSessionmonth",
								processedData);
						CacheConstants.EXERCISE_SESSION_INFO_VALID = true;

					}

				}

			} else {

				// Offline, the current month comes from the cache regardless of age or flag; any
				// other month has no source and ends with a null result.
				if ((currentMonth == monthNumber) && (currentYear == year)) {

					processedData = exerciseSessionMonthCache.getDataForAPICall("exerciseSessionmonth");

				} else {

					processedData = null;

				}

			}

			// Null data from any branch, like a parse failure, ends in the catch below and the
			// method returns null; an empty reply also returns null.
			if (processedData.length() > 0) {
				final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE.parse(processedData);

				return parseExerciseHistoryList(mapCreatedFromJSON);

			}

		} catch (Exception e) {

		}

		return null;

	}

	// -----------------------------------------------//

	public ArrayList<ExerciseHistoryItem> getExerciseHistoryListForPastMonth(
			String userID, final String offSet) {

		// Returns the last 30 days of exercise sessions for userID, or for the current user when
		// userID is null or at most one character long. Own data is parsed with
		// parseExerciseHistoryList; another user's data goes to parseFriendsExerciseHistoryList
		// with offSet applied to start times.
		String processedData = null;

		ExerciseSessionCache exerciseSessionMonthCache = new ExerciseSessionCache(
				context, getUUID());

		try {

			// Normalizing userID first matters: every later branch compares it to getUUID to
			// decide between cached own data and an uncached lookup of someone else.
			if (userID == null) {

				userID = getUUID();

			} else if (userID.length() <= 1) {

				userID = getUUID();

			}

			// Offline, only the current user's data can be served, from the
			// "exerciseSession30days" cache at any age; an offline request for another user still
			// takes the network branch.
			if (Funcs.isInternetReachable(context) == false
					&& userID.contentEquals(getUUID())) {

				
				processedData = exerciseSessionMonthCache.getDataForAPICall("exerciseSession30days");

			} else {

				// A cached copy under three minutes old is used only for the current user and only
				// while EXERCISE_SESSION_INFO_VALID_30DAYS is set.
				if (CacheConstants.EXERCISE_SESSION_INFO_VALID_30DAYS
						&& userID.contentEquals(getUUID())) {

					
					processedData = exerciseSessionMonthCache.getDataForAPICall("exerciseSession30days",3*60*1000);

				}

				if (processedData == null) {

					String webServiceCall = APIConstants.API_ENDPOINT
							+ "listExerciseSessions/";

					webServiceCall += userID;

					HashMap<String, String> dataHashMap = getHashMapForPastMonth();

					String postDataString = jsonCreator
							.createJson(dataHashMap).toString();

					processedData = webServiceHelper.putOnWebService(
							webServiceCall, postDataString);

					// Only the current user's reply is cached, and the validity flag is set at the
					// same time so the next call within three minutes reads the cache.
					if (userID.contentEquals(getUUID())) {

						CacheConstants.EXERCISE_SESSION_INFO_VALID_30DAYS = true;
						exerciseSessionMonthCache
								.storeAPIResponseInFile(
										"exerciseSession30days",
										processedData);

					}

				}
			}

			if (processedData.length() > 0) {

				final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
						.parse(processedData);

				// equals here matches the contentEquals checks above for String arguments, so the
				// same user decision is made in both places.
				if (userID.equals(getUUID())) {
					return parseExerciseHistoryList(mapCreatedFromJSON);
				} else {
					return parseFriendsExerciseHistoryList(mapCreatedFromJSON,
							offSet);
				}

			}
		} catch (Exception e) {
			// Any failure, including a null reply, returns an empty list rather than null; null is
			// returned only for an empty reply.
			return new ArrayList<ExerciseHistoryItem>();
		}

		return null;

	}

	
	
	// -----------------------------------------------//

		public ArrayList<ExerciseHistoryItem> getExerciseHistoryListForPastMonthFromGivenDate(
				String userID,final String from_date, final String offSet) {

			// Same flow as getExerciseHistoryListForPastMonth, but the 30-day window ends at
			// from_date instead of now, and its body comes from DataLayerQueryBuilder.
			String processedData = null;

			ExerciseSessionCache exerciseSessionMonthCache = new ExerciseSessionCache(
					context, getUUID());

			try {

				if (userID == null) {

					userID = getUUID();

				} else if (userID.length() <= 1) {

					userID = getUUID();

				}

				if (Funcs.isInternetReachable(context) == false
						&& userID.contentEquals(getUUID())) {

					
					// The cache key is suffixed with from_date so windows ending on different
					// dates are stored separately and never overwrite one another.
					processedData = exerciseSessionMonthCache.getDataForAPICall("exerciseSession30days" + from_date);

				} else {

					// This reads the shared 30-day validity flag but, unlike the past-month
					// method, never sets it, so cached windows here are used only after that
					// method has set the flag.
					if (CacheConstants.EXERCISE_SESSION_INFO_VALID_30DAYS
							&& userID.contentEquals(getUUID())) {

						
						processedData = exerciseSessionMonthCache.getDataForAPICall("exerciseSession30days" + from_date,3*60*1000);

					}

					if (processedData == null) {

						String webServiceCall = APIConstants.API_ENDPOINT
								+ "listExerciseSessions/";

						webServiceCall += userID;

						// The PUT body is produced by DataLayerQueryBuilder from from_date rather
						// than by getHashMapForPastMonth.
						String postDataString = DataLayerQueryBuilder.getPostDataForExerciseSessionWebCallFromGivenTimeToPast30Days(from_date);

						processedData = webServiceHelper.putOnWebService(
								webServiceCall, postDataString);

						if (userID.contentEquals(getUUID())) {

							exerciseSessionMonthCache
									.storeAPIResponseInFile(
											"exerciseSession30days" + from_date,
											processedData);

						}

					}
				}

				if (processedData.length() > 0) {

					final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
							.parse(processedData);

					if (userID.equals(getUUID())) {
						return parseExerciseHistoryList(mapCreatedFromJSON);
					} else {
						return parseFriendsExerciseHistoryList(mapCreatedFromJSON,
								offSet);
					}

				}
			} catch (Exception e) {
				// As in the past-month version, failures return an empty list and an empty reply
				// returns null.
				return new ArrayList<ExerciseHistoryItem>();
			}

			return null;

		}
		
		
		
	// ------------------------------------//

	public ArrayList<Exercise> getExerciseList() {

		try {
			String webServiceCallURL = APIConstants.API_ENDPOINT
					+ "exerciseActivity/*";

			String returnedValue = webServiceHelper
					.getFromWebService(webServiceCallURL);

			if (returnedValue.length() > 0) {
				final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
						.parse(returnedValue);
				return parseExerciseList(mapCreatedFromJSON);

			}

		} catch (Exception e) {
		}

		return null;
	}

	// ---------------------------------//

	public ArrayList<Friend> getFacebookNexercisersInfo(
			ArrayList<String> fbIDArray) {

		// Posts the given Facebook IDs to nexercisers/{uuid} and returns the matching users as
		// Friend objects. Returns null on failure or an empty reply.
		ArrayList<Friend> nexFriendsArrayList = null;
		try {
			String webServiceCallURL = APIConstants.API_ENDPOINT
					+ "nexercisers/" + getUUID();

			// The request object pairs the literal flag "y" with the ID list and is serialized
			// with Gson.
			FacebookNexercisersRequest facebookNexercisersRequest = new FacebookNexercisersRequest(
					"y", fbIDArray);

			String postDataString = gson.toJson(facebookNexercisersRequest);

			String returnedValue = webServiceHelper.postOnWebService(
					webServiceCallURL, postDataString);

			if (returnedValue.length() > 0) {

				// the response is a bare JSON array, so it is wrapped in an object before parsing
				String convertionString = "{\"dummy_key\" : " + returnedValue
						+ "}";

				return parseFacebookNexercisersJSON(GsonHelper.INSTANCE
						.parse(convertionString));

			}
		} catch (Exception e) {

		}

		return nexFriendsArrayList;

	}

	// --------------------------------//

	public LevelInfo getLevelInfo(String userID) {

		// Returns the level and XP statistics for userID, with an empty userID meaning the current
		// user's URL. The full request URL doubles as the cache key in the per-user
		// UUIDResponseCache; returns null on any failure.
		LevelInfo objectToBeReturned = null;

		UUIDResponseCache cache = new UUIDResponseCache(context, getUUID());

		try {

			String levelInfoWebServiceCall = "";

			// An empty userID targets the current user's URL, but the cache checks below compare
			// userID itself with getUUID, so with an empty ID they don't match and no cache is
			// read or written.
			if (userID.length() == 0)
				levelInfoWebServiceCall = APIConstants.API_ENDPOINT
						+ "levelInfo/" + getUUID();

			else
				levelInfoWebServiceCall = APIConstants.API_ENDPOINT
						+ "levelInfo/" + userID;

			ConnectivityManager connectivityManaer = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Offline and for the current user, the cached reply of any age is parsed; if none is
			// cached the parse fails and the method returns null.
			if (Funcs.isInternetReachable(connectivityManaer) == false
					&& userID.contentEquals(getUUID())) {

				String levelInfoString = cache
						.getDataForAPICall(levelInfoWebServiceCall);
				objectToBeReturned = parseLevelInfo(GsonHelper.INSTANCE
						.parse(levelInfoString));

				return objectToBeReturned;

			} else {

				final long _3_MINUTES_IN_MILLISECONDS = 60 * 3 * 1000;

				String levelInfoString = cache.getDataForAPICall(
						levelInfoWebServiceCall, _3_MINUTES_IN_MILLISECONDS);
				// The fresh copy is used only when it is under three minutes old, LEVEL_INFO_VALID
				// is set and the request is for the current user; otherwise the server is asked.
				if (levelInfoString != null
						&& CacheConstants.LEVEL_INFO_VALID
						&& userID.contentEquals(getUUID())) {

					objectToBeReturned = parseLevelInfo(GsonHelper.INSTANCE
							.parse(levelInfoString));

					return objectToBeReturned;

				} else {

					levelInfoString = webServiceHelper
							.getFromWebService(levelInfoWebServiceCall);
					if (levelInfoString.length() > 0) {
						// Only the current user's level info is cached, and the validity flag is
						// set alongside it so the next call can use the cache.
						if (userID.contentEquals(getUUID())) {
							cache.storeAPIResponseInFile(levelInfoWebServiceCall,
									levelInfoString);
							CacheConstants.LEVEL_INFO_VALID = true;

						}

						objectToBeReturned = parseLevelInfo(GsonHelper.INSTANCE
								.parse(levelInfoString));
						return objectToBeReturned;

					}

				}

			}

		} catch (HttpResponseException exception) {

			// An HTTP error status and any other failure both end with null.
			return null;
		} catch (Exception exception) {

		}

		return null;
	}

	// ---------------------------------//

	public List<RewardOption> getPreWorkoutRewardOptions() {

		// Returns the current user's pre-workout reward options. A fresh cached copy is used
		// first, then the network, then a cached copy of any age when offline; null when none of
		// these succeeds.
		NonUUIDResponseCache cache = new NonUUIDResponseCache(context);

		String urlOfCallMade;

		String ApiResponseFromCache = null;

		String stringReceivedFromWebService = null;

		final long _3_MINUTES_IN_MILLISECONDS = 3 * 60 * 1000;

		ApiResponseFromCache = cache.getDataForAPICall(
				"userPreWorkoutReward",
				_3_MINUTES_IN_MILLISECONDS);

		if (ApiResponseFromCache != null) {

			// This cache-hit parse is outside the try, so an exception from parsing the cached
			// text reaches the caller.
			return parsePreWorkoutRewardOptions(ApiResponseFromCache);

		} else {

			try {

				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (Funcs.isInternetReachable(connectivityManager)) {

					urlOfCallMade = APIConstants.API_ENDPOINT
							+ "userPreWorkoutReward/" + getUUID();

					stringReceivedFromWebService = webServiceHelper
							.getFromWebService(urlOfCallMade);

					// The reply is cached under the fixed key "userPreWorkoutReward" before its
					// length is checked.
					cache.storeAPIResponseInFile(
							"userPreWorkoutReward",
							stringReceivedFromWebService);

					if (stringReceivedFromWebService.length() > 0) {

						return parsePreWorkoutRewardOptions(stringReceivedFromWebService);

					}

				} else {

					ApiResponseFromCache = cache
							.getDataForAPICall("userPreWorkoutReward");

					if (ApiResponseFromCache != null) {

						return parsePreWorkoutRewardOptions(ApiResponseFromCache);

					}

				}

			} catch (Exception exception) {

			}

		}

		return null;
	}

	// ------------------------------------//

	public String getTempPassword(HashMap<String, Object> tempPasswordHashMap) {

		// Posts the map as JSON to clientAction with a CustomResponseHandler and returns the raw
		// reply, or an empty string on failure.
		String returnedValue = "";

		try {
			String webservCallURL = APIConstants.API_ENDPOINT
					+ "clientAction";
			String postDataString = jsonCreator.createJson(tempPasswordHashMap)
					.toString();

			returnedValue = WebServiceHelper.INSTANCE.postOnWebService(
					webservCallURL, postDataString,
					new CustomResponseHandler());

			
		} catch (Exception e) {
		}
		return returnedValue;

	}

	// ---------------------------------//

	public User getUserCompleteInfo(String userID) {

		// Returns a complete User (info, medals, rewards, level info) for userID, with an empty
		// userID meaning the current user's URL. Follows the same cache rules as getLevelInfo,
		// keyed by the full request URL; returns null when nothing could be obtained.
		User objectToBeReturned = null;

		UUIDResponseCache cache = new UUIDResponseCache(context, getUUID());

		try {

			String userInfoWebServiceCall = "";

			if (userID.length() == 0)
				userInfoWebServiceCall = APIConstants.API_ENDPOINT
						+ "user/" + getUUID() + "?medals=y&rewards=y";

			else
				userInfoWebServiceCall = APIConstants.API_ENDPOINT
						+ "user/" + userID + "?medals=y&rewards=y";

			ConnectivityManager connectivityManaer = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Offline and for the current user, the cached reply of any age is used;
			// parseCompleteUserInfo then also asks getLevelInfo, which uses its own offline cache.
			if (Funcs.isInternetReachable(connectivityManaer) == false
					&& userID.contentEquals(getUUID())) {

				objectToBeReturned = parseCompleteUserInfo(cache
						.getDataForAPICall(userInfoWebServiceCall), userID);

			} else {

				final long _3_MINUTES_IN_MILLISECONDS = 60 * 3 * 1000;

				String userInfoString = cache.getDataForAPICall(
						userInfoWebServiceCall, _3_MINUTES_IN_MILLISECONDS);

				// A cached copy is used only when under three minutes old, USER_INFO_VALID is set
				// and the request is for the current user.
				if (userInfoString != null && CacheConstants.USER_INFO_VALID
						&& userID.contentEquals(getUUID())) {

					objectToBeReturned = parseCompleteUserInfo(userInfoString,
							userID);

				} else {

					userInfoString = webServiceHelper
							.getFromWebService(userInfoWebServiceCall);
					if (userInfoString.length() > 0) {
						if (userID.contentEquals(getUUID())) {
							// Both the file-cache flag and the in-memory flag are marked valid
							// when the current user's data is refreshed; other users' data sets
							// neither.
							CacheConstants.USER_INFO_VALID = true;
							CacheConstants.USER_INFO_IN_MEMORY_VALID = true;

							cache.storeAPIResponseInFile(userInfoWebServiceCall,
									userInfoString);
						}

						objectToBeReturned = parseCompleteUserInfo(
								userInfoString, userID);

					}

				}

			}
		} catch (Exception e) {

		}

		return objectToBeReturned;

	}

	// -----------------------------------//

	public HashMap<String, Object> getUserDataFromFacebook(Context context) {

		// Reads the stored Facebook access token and asks the Graph API for the signed-in person's
		// name, email, gender and picture. Returns the parsed reply, or null when there is no
		// token, the reply carries an error, or anything throws.
		HashMap<String, Object> objectToBeReturned = null;
		try {

			// The token comes from the shared preference named "YOUR_FACEBOOK_APP_ID" under key
			// "accessToken", with an empty string as the default meaning no token.
			String accessTokenReceived = PreferenceHelper
					.getStringPreference(context, "YOUR_FACEBOOK_APP_ID", "accessToken", "");

			if (accessTokenReceived.equals("") == false) {

				// The Graph API version and requested fields are fixed in the URL; the token is
				// appended unencoded.
				String facebookCallURL = Funcs
						.concactString(
								"https://graph.facebook.com/v2.1/",
								"me?fields=first_name,last_name,email,gender,picture&access_token=",
								accessTokenReceived);

				String response = WebServiceHelper.INSTANCE.getFromWebServiceForFacebook(facebookCallURL);

				objectToBeReturned = GsonHelper.INSTANCE.parse(response);

				// An error reply falls through to the final return, so the parsed error map is
				// never handed to the caller.
				if (isErrorInFacebookResponse(objectToBeReturned) == false) {

					return objectToBeReturned;

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	// ---------------------------------------//

	public ArrayList<Friend> getUserFriends() {

		// Returns the current user's friends from the friend endpoint, parsed from the
		// "exerciseFriends" array. There is no cache: offline, failure and an empty reply all
		// return null.
		ArrayList<Friend> objectToBeReturned = null;

		try {

			ConnectivityManager connectivityManaer = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (Funcs.isInternetReachable(connectivityManaer) == false) {

				objectToBeReturned = null;

			} else {

				String userFriendWebServiceCall = APIConstants.API_ENDPOINT
						+ "friend/" + getUUID();

				String friendsDataString = webServiceHelper
						.getFromWebService(userFriendWebServiceCall);

				if (friendsDataString.length() > 0) {

					ArrayList<HashMap<String, Object>> userInfoWithFriendsArrayList = (ArrayList<HashMap<String, Object>>) GsonHelper.INSTANCE
							.parse(friendsDataString).get("exerciseFriends");

					objectToBeReturned = parseUserFriends(userInfoWithFriendsArrayList);

				}

			}

		} catch (Exception e) {

		}
		return objectToBeReturned;

	}

	// --------------------------------------//
	public String getUserID(String accessToken) {

		// Requests the user ID for an access token from clientAction/{token} using the helper's
		// UUID-specific getter.
		String objectToBeReturned = "";

		try {

			String webServiceCall = APIConstants.API_ENDPOINT
					+ "clientAction/";

			webServiceCall += accessToken;
			// Setting null before the call means a thrown exception returns null, not the initial
			// empty string.
			objectToBeReturned = null;
			return objectToBeReturned = webServiceHelper
					.getUUIDFromWebService(webServiceCall);

		} catch (Exception e) {

		}
		 
		return objectToBeReturned;
	}

	// ---------------------------------//

	public UserInfo getUserInfo(String userId) {

		// Fetches user/{id}?medals=y&rewards=y without caching and parses only the userInfo part,
		// ignoring medals and rewards. A failed fetch returns null.
		String urlOfCallMade = APIConstants.API_ENDPOINT
				+ "user/" + userId
				+ "?medals=y&rewards=y";

		String stringReceivedFromWebService = null;

		UserInfo userInfoSentBack;

		try {

			stringReceivedFromWebService = webServiceHelper
					.getFromWebService(urlOfCallMade);
		}

		catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		if (stringReceivedFromWebService == null)
			return null;

		// Parsing is outside the try, so a reply without a "user" or "userInfo" object throws to
		// the caller instead of returning null.
		final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
				.parse(stringReceivedFromWebService);

		HashMap<String, Object> userMap = Funcs
				.castObjectToHashMap(mapCreatedFromJSON.get("user"));

		HashMap<String, Object> userInfoMap = Funcs
				.castObjectToHashMap(userMap.get("userInfo"));

		userInfoSentBack = parseUserInfo(userInfoMap);

		return userInfoSentBack;

	}

	// -------------------------------------//

	public UserInfo getUserInfoOnly(String Uuid) {

		// Same as getUserInfo but requests user/{id} without the medals and rewards query; parse
		// errors likewise reach the caller.
		String urlOfCallMade = APIConstants.API_ENDPOINT
				+ "user/" + Uuid;

		String stringReceivedFromWebService = null;

		UserInfo userInfoSentBack = null;

		try {

			stringReceivedFromWebService = webServiceHelper
					.getFromWebService(urlOfCallMade);
		}

		catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (stringReceivedFromWebService != null) {
			final HashMap<String, Object> mapCreatedFromJSON = GsonHelper.INSTANCE
					.parse(stringReceivedFromWebService);

			HashMap<String, Object> userMap = Funcs
					.castObjectToHashMap(mapCreatedFromJSON.get("user"));

			HashMap<String, Object> userInfoMap = Funcs
					.castObjectToHashMap(userMap.get("userInfo"));

			userInfoSentBack = parseUserInfo(userInfoMap);

			return userInfoSentBack;
		} else
			return null;

	}

	// --------------------------//

	public String getWeightTrackingHistory() {

		// Returns the raw reply of the weight endpoint with no parsing or caching.
		String weightHistoryResponse = null;

		try {

			String webServiceCall = APIConstants.API_ENDPOINT
					+ "weight";

			weightHistoryResponse = webServiceHelper
					.getFromWebService(webServiceCall);
		}

		catch (Exception e) { // failures are ignored, callers get null
		}

		return weightHistoryResponse;

	}

	// ----------------------------- ---------//

	public String getWeightTrackingHistory(String weightEffectiveDate) {
		String webServiceCall;
		String weightHistoryResponse = null;

		try {
			// Using the same date for start and end limits the reply to that single day.
			webServiceCall = APIConstants.API_ENDPOINT
					+ "weight?startDate=" + weightEffectiveDate
					+ "&endDate=" + weightEffectiveDate;

			weightHistoryResponse = webServiceHelper
					.getFromWebService(webServiceCall);

		}

		catch (Exception e) { // failures are ignored, callers get null
		}

		return weightHistoryResponse;
	}

	// ------------------------------------//

	public boolean isErrorInAPIResponse(
			HashMap<String, Object> mapToBeChecked) {

		// Decides whether a parsed reply is an error. No "error" object means success; an error
		// object with statusCode 200 and title "Success" also means success. Example:
		// {"error":{"statusCode":200,"title":"Success"}} gives false, while statusCode 500 gives
		// true.
		Integer statusCode;

		String title;

		HashMap<String, Object> hashMapError = Funcs
				.castObjectToHashMap(mapToBeChecked.get("error"));

		if (hashMapError == null) {

			return false;

		} else {

			statusCode = Funcs.getIntValue(hashMapError, "statusCode");
			title = Funcs.getStringValue(hashMapError, "title");

			try {

				// A missing statusCode makes the Integer null and unboxing it throws, as does a
				// null title; the catch then leads to true, so incomplete error objects count as
				// errors.
				if ((statusCode == 200) && (title.equals("Success"))) {

					return false;

				}

			} catch (Exception e) {

			}

			return true;

		}
	}

	// --------------------------------//

	public boolean isExerciseSessionOverlap(
			HashMap<String, Object> mapToBeChecked) {

		// True only when the reply's error object has statusCode 200 and title "ExerciseSession
		// Overlap"; no error object, other titles or missing fields all give false.
		Integer statusCode;

		String title;

		HashMap<String, Object> hashMapError = Funcs
				.castObjectToHashMap(mapToBeChecked.get("error"));

		if (hashMapError == null) {

			return false;

		} else {

			statusCode = Funcs.getIntValue(hashMapError, "statusCode");
			title = Funcs.getStringValue(hashMapError, "title");

			try {

				if ((statusCode == 200) && (title.equals("ExerciseSession Overlap"))) {

					return true;

				}

			} catch (Exception e) {

			}

			return false;

		}
	}

	// ---------------------------- //

	public String nudgeUserCall(String UUID, String name, boolean isFacebook) {

		// Sends a push notification to the user toUUID on behalf of the current user. Returns the
		// reply text, the HTTP error message, or NUDGE_FRIEND_FAILED for any other failure.
		String webServiceCallURL = APIConstants.API_ENDPOINT + "pushNotification/" + getUUID();

		String postDataString = null;

		try {

			JSONObject jsonObject = new JSONObject();

			// The #FirstName# placeholder in the message template is replaced by the given name,
			// and #UUID# in the URL template by the sender's own UUID.
			jsonObject.put("message", MessagesConstants.NUDGE_FRIEND_MESSAGE_TO_BE_SENT.replace("#FirstName#", name));
			jsonObject.put("mID", "socialNudge");
			jsonObject.put("url", MessagesConstants.NUDGE_FRIEND_URL_TO_BE_SENT.replace("#UUID#", getUUID()));
			jsonObject.put("UUID", getUUID());
			jsonObject.put("toUUID", UUID);

			postDataString = jsonObject.toString();

		} catch (JSONException e) {
		}

		try {

			// isFacebook selects the plain PUT; otherwise the overload with a true flag is used.
			return isFacebook ? WebServiceHelper.INSTANCE.putOnWebService(webServiceCallURL, postDataString)
			        : WebServiceHelper.INSTANCE.putOnWebService(webServiceCallURL, postDataString, true);

		} catch (HttpResponseException exception) {

			// For an HTTP error status the exception message itself becomes the return value, so
			// callers cannot distinguish it from a reply by type.
			return exception.getMessage();

		} catch (Exception exception) {

		}

		return MessagesConstants.NUDGE_FRIEND_FAILED;

	}

	// --------------------------------//

	public ArrayList<EmailAddress> parseEmailAddressList(
			final HashMap<String, Object> mapCreatedFromJSON) {

		// Parses the "emails" array; a missing array gives an empty list rather than null.
		final ArrayList<HashMap<String, Object>> emailAddressArray = Funcs
				.castObjectToArrayListOfHashMaps(mapCreatedFromJSON
						.get("emails"));

		final ArrayList<EmailAddress> objectToBeReturned = new ArrayList<EmailAddress>();

		if (emailAddressArray != null) {

			for (int index = 0; index < emailAddressArray.size(); index++) {

				final EmailAddress emailAddress = new EmailAddress();

				final HashMap<String, Object> emailAddressHashMap = emailAddressArray
						.get(index);

				emailAddress.emailAddress = Funcs.getStringValue(
						emailAddressHashMap,
						EmailAddressJsonKeys.EMAIL_ADDRESS.getValue());

				emailAddress.status = Funcs.getStringValue(
						emailAddressHashMap,
						EmailAddressJsonKeys.STATUS.getValue());

				// The getter is called twice so a missing isPrimary, and below isCorporate,
				// defaults to false instead of assigning null.
				if (Funcs.getBooleanValue(emailAddressHashMap,
						EmailAddressJsonKeys.IS_PRIMARY.getValue()) != null) {
					emailAddress.isPrimary = Funcs
							.getBooleanValue(emailAddressHashMap,
									EmailAddressJsonKeys.IS_PRIMARY.getValue());
				} else {
					emailAddress.isPrimary = false;
				}

				if (Funcs.getBooleanValue(emailAddressHashMap,
						EmailAddressJsonKeys.IS_CORPORATE.getValue()) != null) {
					emailAddress.isCorporation = Funcs.getBooleanValue(
							emailAddressHashMap,
							EmailAddressJsonKeys.IS_CORPORATE.getValue());
				} else {
					emailAddress.isCorporation = false;
				}
				emailAddress.id = Funcs.getStringValue(emailAddressHashMap,
						EmailAddressJsonKeys.EMAIL_ADDRESS_ID.getValue());
				objectToBeReturned.add(emailAddress);

			}

		}
		return objectToBeReturned;

	}

	// ----------------------------------//

	public ArrayList<ExerciseHistoryItem> parseExerciseHistoryList(
			final HashMap<String, Object> mapCreatedFromJSON) {

		// Parses the "exerciseList" array into history items for the current user, keeping server
		// start times as they are. The array is used without a null check; both fetch methods call
		// this inside a try.
		final ArrayList<HashMap<String, Object>> historyArrayList = Funcs
				.castObjectToArrayListOfHashMaps(mapCreatedFromJSON
						.get("exerciseList"));

		final ArrayList<ExerciseHistoryItem> objectToBeReturned = new ArrayList<ExerciseHistoryItem>();

		for (int index = 0; index < historyArrayList.size(); index++) {

			final ExerciseHistoryItem exerciseHistoryItem = new ExerciseHistoryItem();

			final HashMap<String, Object> exerciseHistoryHashMap = historyArrayList
					.get(index);

			exerciseHistoryItem.distanceInMeters = Funcs
					.getIntValueFromMap(
							exerciseHistoryHashMap,
							ExerciseHistroyItemJsonKeys.DISTANCE.getValue());

			exerciseHistoryItem.endTime = Funcs.getStringValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.END_TIME.getValue());

			exerciseHistoryItem.startTime = Funcs.getStringValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.START_TIME.getValue());

			exerciseHistoryItem.id = Funcs
					.getStringValueFromMap(
							exerciseHistoryHashMap,
							ExerciseHistroyItemJsonKeys.ID.getValue());

			exerciseHistoryItem.exerciseActivity = Funcs
					.getStringValueFromMap(
							exerciseHistoryHashMap,
							ExerciseHistroyItemJsonKeys.EXERCISE_ACTIVITY
									.getValue());

			// The display name comes from the application's DataLayer, so this parser needs a
			// context-backed instance.
			exerciseHistoryItem.exerciseDisplayActivity = getDataLayer()
					.getExerciseDisplayName(exerciseHistoryItem.exerciseActivity);

			exerciseHistoryItem.metricsFile = Funcs
					.getStringValueFromMap(
							exerciseHistoryHashMap,
							ExerciseHistroyItemJsonKeys.METRICS_FILE.getValue());

			exerciseHistoryItem.secondsExercised = Funcs
					.getIntValueFromMap(
							exerciseHistoryHashMap,
							ExerciseHistroyItemJsonKeys.SECONDS_EXERCISED
									.getValue());

			exerciseHistoryItem.secondsWarped = Funcs
					.getIntValueFromMap(
							exerciseHistoryHashMap,
							ExerciseHistroyItemJsonKeys.SECONDS_WARPED
									.getValue());

			exerciseHistoryItem.distanceInMeters = Funcs
					.getIntValueFromMap(
							exerciseHistoryHashMap,
							ExerciseHistroyItemJsonKeys.DISTANCE.getValue());

			exerciseHistoryItem.stepCount = Funcs.getIntValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.STEP_COUNT.getValue());

			// Point awards embedded in each session are parsed with the FromMap getters; a failure
			// there gives a null pointsList for that item without affecting the others.
			exerciseHistoryItem.pointsList = parsePointsEarnedFromMap(Funcs
					.castObjectToArrayListOfHashMaps(exerciseHistoryHashMap.get("pointsAwarded")));

			// Runs after startTime is set, so whatever it derives sees the final start time.
			exerciseHistoryItem.intializeStartDate();

			objectToBeReturned.add(exerciseHistoryItem);

		}

		return objectToBeReturned;

	}

	// --------------------------------------//

	public ArrayList<Exercise> parseExerciseList(
			HashMap<String, Object> exerciseHashMap) {

		// Parses the "exerciseTypes" array into Exercise objects; a missing array yields an empty
		// list.
		ArrayList<HashMap<String, Object>> exerciseArrayList = Funcs
				.castObjectToArrayListOfHashMaps(exerciseHashMap
						.get("exerciseTypes"));

		ArrayList<Exercise> objectToBeReturned = new ArrayList<Exercise>();

		if (exerciseArrayList != null) {

			for (int index = 0; index < exerciseArrayList.size(); index++) {

				Exercise exercise = new Exercise();

				HashMap<String, Object> exerciseHashMapTemp = exerciseArrayList
						.get(index);

				exercise.name = Funcs.getStringValue(exerciseHashMapTemp,
						ExerciseJsonKeys.NAME.getValue());

				exercise.displayName = Funcs.getStringValue(exerciseHashMapTemp,
						ExerciseJsonKeys.DISPLAY_NAME.getValue());
				exercise.ac = Funcs.getFloatValue(exerciseHashMapTemp,
						ExerciseJsonKeys.AC.getValue());
				exercise.dc = Funcs.getFloatValue(exerciseHashMapTemp,
						ExerciseJsonKeys.DC.getValue());
				exercise.at = Funcs.getFloatValue(exerciseHashMapTemp,
						ExerciseJsonKeys.ACEELARATION_THRESHOLD.getValue());

				exercise.amt = Funcs.getIntValue(exerciseHashMapTemp,
						ExerciseJsonKeys.AMT.getValue());

				exercise.dmt = Funcs.getIntValue(exerciseHashMapTemp,
						ExerciseJsonKeys.DMT.getValue());

				exercise.dp = Funcs.getIntValue(exerciseHashMapTemp,
						ExerciseJsonKeys.DP.getValue());
				exercise.stepBased = Funcs.getBooleanValue(exerciseHashMapTemp,
						ExerciseJsonKeys.STEP_BASED.getValue());
				exercise.distanceBased = Funcs.getBooleanValue(
						exerciseHashMapTemp,
						ExerciseJsonKeys.DISTANCE_BASED.getValue());
				objectToBeReturned.add(exercise);

			}

		}

		return objectToBeReturned;

	}

	// -------------//

	public ArrayList<ExerciseHistoryItem> parseFriendsExerciseHistoryList(
			final HashMap<String, Object> mapCreatedFromJSON,
			final String OffSet) {

		// Same as parseExerciseHistoryList, but shifts each start time by the friend's offset
		// before the start date is initialized.
		final ArrayList<HashMap<String, Object>> historyArrayList = Funcs
				.castObjectToArrayListOfHashMaps(mapCreatedFromJSON
						.get("exerciseList"));

		final ArrayList<ExerciseHistoryItem> objectToBeReturned = new ArrayList<ExerciseHistoryItem>();

		for (int index = 0; index < historyArrayList.size(); index++) {

			final ExerciseHistoryItem exerciseHistoryItem = new ExerciseHistoryItem();

			final HashMap<String, Object> exerciseHistoryHashMap = historyArrayList
					.get(index);

			exerciseHistoryItem.distanceInMeters = Funcs.getIntValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.DISTANCE.getValue());

			exerciseHistoryItem.endTime = Funcs.getStringValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.END_TIME.getValue());

			exerciseHistoryItem.startTime = Funcs.getStringValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.START_TIME.getValue());

			// The shift must happen before intializeStartDate below, which otherwise would work
			// from the unshifted server time.
			exerciseHistoryItem.startTime = Funcs.adjustGMTTime(
					exerciseHistoryItem.startTime, OffSet);

			exerciseHistoryItem.id = Funcs.getStringValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.ID.getValue());

			exerciseHistoryItem.exerciseActivity = Funcs.getStringValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.EXERCISE_ACTIVITY.getValue());

			exerciseHistoryItem.exerciseDisplayActivity = getDataLayer()
					.getExerciseDisplayName(exerciseHistoryItem.exerciseActivity);

			exerciseHistoryItem.metricsFile = Funcs.getStringValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.METRICS_FILE.getValue());

			exerciseHistoryItem.secondsExercised = Funcs.getIntValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.SECONDS_EXERCISED.getValue());

			exerciseHistoryItem.secondsWarped = Funcs.getIntValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.SECONDS_WARPED.getValue());

			exerciseHistoryItem.distanceInMeters = Funcs.getIntValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.DISTANCE.getValue());

			exerciseHistoryItem.stepCount = Funcs.getIntValueFromMap(
					exerciseHistoryHashMap,
					ExerciseHistroyItemJsonKeys.STEP_COUNT.getValue());

			exerciseHistoryItem.pointsList = parsePointsEarnedFromMap(Funcs
					.castObjectToArrayListOfHashMaps(exerciseHistoryHashMap.get("pointsAwarded")));

			exerciseHistoryItem.intializeStartDate();

			objectToBeReturned.add(exerciseHistoryItem);

		}

		return objectToBeReturned;

	}

	// ---------------------------------//

	public LevelInfo parseLevelInfo(final HashMap<String, Object> respo) {

		// Copies the nested "levelInfo" object into a LevelInfo field by field; absent keys get
		// whatever Funcs.getIntValue returns for them.
		final HashMap<String, Object> levelInfo = Funcs
				.castObjectToHashMap(respo.get("levelInfo"));

		final LevelInfo objectToBeReturned = new LevelInfo();

		objectToBeReturned.beginningPointsNextLevel = Funcs.getIntValue(
				levelInfo,
				LevelInfoJsonKeys.BEGNINNING_POINTS_NEXT_LEVEL.getValue());

		objectToBeReturned.beginningPointsThisLevel = Funcs.getIntValue(
				levelInfo,
				LevelInfoJsonKeys.BEGINNING_POINTS_THIS_LEVEL.getValue());

		objectToBeReturned.pointsToNextLevel = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.POINTS_TO_NEXT_LEVEL.getValue());

		// lifetime

		objectToBeReturned.lifetimeXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.LIFETIME_XP.getValue());

		// this month

		objectToBeReturned.thisMonthXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_MONTH_XP.getValue());

		objectToBeReturned.thisMonthActiveSeconds = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_MONTH_ACTIVE_SECONDS.getValue());

		objectToBeReturned.thisMonthDistanceMeters = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_MONTH_DISTANCE_IN_METERS.getValue());

		// last month

		objectToBeReturned.lastMonthXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.LAST_MONTH_XP.getValue());

		objectToBeReturned.lastMonthActiveSeconds = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.LAST_MONTH_ACTIVE_SECONDS.getValue());

		objectToBeReturned.lastMonthDistanceMeters = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.LAST_MONTH_DISTANCE_IN_METERS.getValue());

		// last week
		objectToBeReturned.lastWeekXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.LAST_WEEK_XP.getValue());

		objectToBeReturned.lastWeekActiveSeconds = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.LAST_WEEK_ACTIVE_SECONDS.getValue());

		objectToBeReturned.lastWeekDistanceMeters = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.LAST_WEEK_DISTANCE_METERS.getValue());

		// this week
		objectToBeReturned.thisWeekXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_WEEK_XP.getValue());

		objectToBeReturned.thisWeekActiveSeconds = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_WEEK_ACTIVE_SECONDS.getValue());

		objectToBeReturned.thisWeekDistanceMeters = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_WEEK_DISTANCE_IN_METERS.getValue());

		// yesterday
		objectToBeReturned.yesterdayXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.YESTERDAY_XP.getValue());

		objectToBeReturned.yesterdayActiveSeconds = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.YESTERDAY_ACTIVE_SECONDS.getValue());

		objectToBeReturned.yesterdayDistanceMeters = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.YESTERDAY_DISTANCE_METERS.getValue());

		// today

		objectToBeReturned.todayXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.TODAY_XP.getValue());

		objectToBeReturned.todayActiveSeconds = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.TODAY_ACTIVE_SECONDS.getValue());

		objectToBeReturned.todayDistanceMeters = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.TODAY_DISTANCE_METERS.getValue());

		// days of active workouts

		objectToBeReturned.thisWeekActiveDays = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_WEEK_ACTIVE_DAYS.getValue());

		objectToBeReturned.thisMonthActiveDays = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_MONTH_ACTIVE_DAYS.getValue());

		// workout related values

		objectToBeReturned.estimatedWorkoutsToNextLevel = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.ESTIMATED_WORKOUT_TO_NEXT_LEVEL.getValue());

		objectToBeReturned.averagePointsPerWorkout = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.AVERAGE_POINTS_PER_WORKOUT.getValue());

		// challenge related values

		objectToBeReturned.thisChallengeXP = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_CHALLENGE_XP.getValue());

		objectToBeReturned.thisChallengeActiveSeconds = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_CHALLENGE_ACTIVE_SECONDS.getValue());

		objectToBeReturned.thisChallengeActiveDays = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_CHALLENGE_ACTIVE_DAYS.getValue());

		objectToBeReturned.thisChallengeDistanceMeters = Funcs.getIntValue(levelInfo,
				LevelInfoJsonKeys.THIS_CHALLENGE_ACTIVE_DISTANCE.getValue());

		return objectToBeReturned;

	}

	// ----------------------------------//
	public ArrayList<Medal> parseMedals(
			final ArrayList<HashMap<String, Object>> array) {

		// Parses a medals array where each element nests medal data under "medal" and holds the
		// award count beside it. The list is sorted by Medal's natural order; any exception,
		// including a null array, returns null.
		ArrayList<Medal> objectToBeReturned = new ArrayList<Medal>();

		try {
			for (int index = 0; index < array.size(); index++) {

				HashMap<String, Object> hashMapContainingMedalData = array
						.get(index);

				HashMap<String, Object> hashMapContainingMedalObjectData = Funcs
						.castObjectToHashMap(hashMapContainingMedalData
								.get("medal"));

				Medal medal = new Medal();
				medal.bonus = Funcs.getIntValue(hashMapContainingMedalObjectData,
						MedalJsonKeys.BONUS.getValue());
				medal.displayName = Funcs.getStringValue(
						hashMapContainingMedalObjectData,
						MedalJsonKeys.DISPLAY_NAME.getValue());
				medal.id = Funcs.getStringValue(
						hashMapContainingMedalObjectData,
						MedalJsonKeys.ID.getValue());
				// timesAwarded is read from the outer element, not from the nested medal object
				// like the other fields.
				medal.timesAwarded = Funcs.getIntValue(hashMapContainingMedalData,
						MedalJsonKeys.TIMES_AWARDED.getValue());
				medal.imageLink = Funcs.getStringValue(
						hashMapContainingMedalObjectData,
						MedalJsonKeys.IMAGE_LINK.getValue());
				medal.location = Funcs.getStringValue(
						hashMapContainingMedalObjectData,
						MedalJsonKeys.LOCATION.getValue());
				medal.longDescription = Funcs.getStringValue(
						hashMapContainingMedalObjectData,
						MedalJsonKeys.LONG_DESCRIPTION.getValue());
				medal.name = Funcs.getStringValue(
						hashMapContainingMedalObjectData,
						MedalJsonKeys.NAME.getValue());
				medal.shortDescription = Funcs.getStringValue(
						hashMapContainingMedalObjectData,
						MedalJsonKeys.SHORT_DESCRIPTION.getValue());
				objectToBeReturned.add(medal);

			}

			if (objectToBeReturned.size() > 0) {
				Collections.sort(objectToBeReturned);
			}
		} catch (Exception e) {
			// One bad element discards the whole list, so callers see null rather than a partial
			// set of medals.
			objectToBeReturned = null;

		}

		return objectToBeReturned;

	}

	// ------------------------------------//

	public User parseUser(String jsonString) {

		// Builds a User holding only userInfo from a JSON reply. Returns null when the text can't
		// be parsed or when "user" or "userInfo" is missing.
		User objectToBeReturned = null;

		HashMap<String, Object> mapCreatedFromJSON;

		try {

			mapCreatedFromJSON = GsonHelper.INSTANCE.parse(jsonString);

		} catch (Exception e) {

			return objectToBeReturned;

		}

		objectToBeReturned = new User();

		HashMap<String, Object> userMap = (HashMap<String, Object>) mapCreatedFromJSON
				.get("user");

		if (userMap == null || userMap.get("userInfo") == null)
			return null;

		HashMap<String, Object> userInfoMap = (HashMap<String, Object>) userMap
				.get("userInfo");

		objectToBeReturned.setUserInfo(parseUserInfo(userInfoMap));

		return objectToBeReturned;

	}

	// ----------------------------------//
	public UserInfo parseUserInfo(final HashMap<String, Object> hashMapFromJSON) {

		// Maps a userInfo object onto UserInfo. The two bit-flag fields are decoded inside their
		// own try blocks, so a missing or bad value leaves those fields at their defaults while
		// the rest of the parse continues.
		UserInfo userInfoToBeReturned = new UserInfo();

		userInfoToBeReturned.accountStatus = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.ACCOUNT_STATUS.getValue());

		try {
			userInfoToBeReturned.clientState = Funcs.getLongValue(hashMapFromJSON,
					UserInfoJsonKeys.CLIENT_SETTINGS.getValue());

			// clientState is a bit field whose flags ClientState.setFlagsFromLongValue expands
			// into clientSettingsFlags; if reading the long fails, the flag set is not built
			// either.
			userInfoToBeReturned.clientSettingsFlags = ClientState
					.setFlagsFromLongValue(userInfoToBeReturned.clientState);

		} catch (Exception e) {

		}

		userInfoToBeReturned.clientVersion = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.CLIENT_VERSION.getValue());

		userInfoToBeReturned.emailAddress = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.EMAIL_ADDRESS.getValue());

		userInfoToBeReturned.fbEmailAddress = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FB_EMAIL_ADDRESS.getValue());

		userInfoToBeReturned.preferredEmail = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.PREFERRED_EMAIL.getValue());

		/*
		 * User preference flags sent by the server
		 */
		try {
			// userSettings becomes enabledFeaturesFlags the same way; updateUserInfo later
			// converts these flags back into userSettings before sending.
			userInfoToBeReturned.userSettings = Funcs.getLongValue(hashMapFromJSON,
					UserInfoJsonKeys.USER_SETTINGS.getValue());

			userInfoToBeReturned.enabledFeaturesFlags = EnabledFeatures
					.setFlagsFromLongValue(userInfoToBeReturned.userSettings);

		} catch (Exception e) {

		}

		saveEnabledFeaturesInSharedPreferences(userInfoToBeReturned.enabledFeaturesFlags);
		
		
		userInfoToBeReturned.fbID = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FB_ID.getValue());

		userInfoToBeReturned.fbImageUrl = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FB_IMAGE_URL.getValue());

		userInfoToBeReturned.firstName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FIRST_NAME.getValue());

		userInfoToBeReturned.lastName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.LAST_NAME.getValue());

		userInfoToBeReturned.gender = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.GENDER.getValue());

		userInfoToBeReturned.middleName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.MIDDLE_NAME.getValue());

		userInfoToBeReturned.role = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.ROLE.getValue());

		userInfoToBeReturned.socializeID = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.SOCIALIZE_ID.getValue());

		userInfoToBeReturned.systemSettings = Funcs.getLongValue(hashMapFromJSON,
				UserInfoJsonKeys.SYSTEM_SETTINGS.getValue());

		userInfoToBeReturned.userCreationDate = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_CREATION_DATE.getValue());

		userInfoToBeReturned.totalMedalCount = Funcs.getIntValue(hashMapFromJSON,
				UserInfoJsonKeys.TOTAL_MEDAL_COUNT.getValue());

		userInfoToBeReturned.twitterUserName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.TWITTER_USER_NAME.getValue());

		userInfoToBeReturned.userID = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_ID.getValue());

		userInfoToBeReturned.userLevel = Funcs.getIntValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_LEVEL.getValue());

		userInfoToBeReturned.userLevelJustChanged = Funcs.getBooleanValue(
				hashMapFromJSON, UserInfoJsonKeys.USER_LEVEL_JUST_CHANGED
						.getValue());

		userInfoToBeReturned.offset = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.OFFSET.getValue());

		userInfoToBeReturned.userWeekRank = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_WEEK_RANK.getValue());

		userInfoToBeReturned.userMonthRank = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_MONTH_RANK.getValue());

		userInfoToBeReturned.weekWorkoutString = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.WEEK_WORKOUT_STRING.getValue());

		return userInfoToBeReturned;
	}

	// ------------------------------//

	public UserInfo parseUserInfoCoworkers(
			final HashMap<String, Object> hashMapFromJSON) {

		// Mirrors parseUserInfo key for key, so a change to the userInfo fields usually has to be
		// made in both methods.
		UserInfo userInfoToBeReturned = new UserInfo();

		userInfoToBeReturned.accountStatus = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.ACCOUNT_STATUS.getValue());

		try {
			userInfoToBeReturned.clientState = Funcs.getLongValue(hashMapFromJSON,
					UserInfoJsonKeys.CLIENT_SETTINGS.getValue());

			userInfoToBeReturned.clientSettingsFlags = ClientState
					.setFlagsFromLongValue(userInfoToBeReturned.clientState);

		} catch (Exception e) {

		}

		userInfoToBeReturned.clientVersion = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.CLIENT_VERSION.getValue());

		userInfoToBeReturned.emailAddress = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.EMAIL_ADDRESS.getValue());

		userInfoToBeReturned.fbEmailAddress = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FB_EMAIL_ADDRESS.getValue());

		userInfoToBeReturned.preferredEmail = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.PREFERRED_EMAIL.getValue());

		/*
		 * User preference flags sent by the server
		 */
		try {
			userInfoToBeReturned.userSettings = Funcs.getLongValue(hashMapFromJSON,
					UserInfoJsonKeys.USER_SETTINGS.getValue());

			userInfoToBeReturned.enabledFeaturesFlags = EnabledFeatures
					.setFlagsFromLongValue(userInfoToBeReturned.userSettings);

		} catch (Exception e) {

		}

		saveEnabledFeaturesInSharedPreferences(userInfoToBeReturned.enabledFeaturesFlags);
		
		
		userInfoToBeReturned.fbID = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FB_ID.getValue());

		userInfoToBeReturned.fbImageUrl = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FB_IMAGE_URL.getValue());

		userInfoToBeReturned.firstName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.FIRST_NAME.getValue());

		userInfoToBeReturned.lastName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.LAST_NAME.getValue());

		userInfoToBeReturned.gender = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.GENDER.getValue());

		userInfoToBeReturned.middleName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.MIDDLE_NAME.getValue());

		userInfoToBeReturned.role = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.ROLE.getValue());

		userInfoToBeReturned.socializeID = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.SOCIALIZE_ID.getValue());

		userInfoToBeReturned.systemSettings = Funcs.getLongValue(hashMapFromJSON,
				UserInfoJsonKeys.SYSTEM_SETTINGS.getValue());

		userInfoToBeReturned.userCreationDate = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_CREATION_DATE.getValue());

		userInfoToBeReturned.totalMedalCount = Funcs.getIntValue(hashMapFromJSON,
				UserInfoJsonKeys.TOTAL_MEDAL_COUNT.getValue());

		userInfoToBeReturned.twitterUserName = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.TWITTER_USER_NAME.getValue());

		userInfoToBeReturned.userID = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_ID.getValue());

		userInfoToBeReturned.userLevel = Funcs.getIntValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_LEVEL.getValue());

		userInfoToBeReturned.userLevelJustChanged = Funcs.getBooleanValue(
				hashMapFromJSON, UserInfoJsonKeys.USER_LEVEL_JUST_CHANGED
						.getValue());

		userInfoToBeReturned.offset = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.OFFSET.getValue());

		userInfoToBeReturned.userWeekRank = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_WEEK_RANK.getValue());

		userInfoToBeReturned.userMonthRank = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.USER_MONTH_RANK.getValue());

		userInfoToBeReturned.weekWorkoutString = Funcs.getStringValue(hashMapFromJSON,
				UserInfoJsonKeys.WEEK_WORKOUT_STRING.getValue());

		return userInfoToBeReturned;
	}

	// ------------------------------//

	public Winnings parseWinnings(final HashMap<String, Object> respo) {

		// Builds the post-workout summary from a map. ExerciseName and NumberOfMinutesExercised
		// must be present, because their toString calls throw on a missing key; the other keys are
		// optional.
		Winnings winnings = new Winnings();

		String rewards = null;

		ArrayList<HashMap<String, Object>> pointsForExerciseJson = Funcs
				.castObjectToArrayListOfHashMaps(respo.get(Winnings.WinningsJsonKeys.POINTS_FOR_EXERCISE.getValue()));

		ArrayList<HashMap<String, Object>> medalJson = Funcs
				.castObjectToArrayListOfHashMaps(respo.get(Winnings.WinningsJsonKeys.NEW_MEDALS.getValue()));

		ArrayList<HashMap<String, Object>> pointsEarnedJson = Funcs
				.castObjectToArrayListOfHashMaps(respo.get(Winnings.WinningsJsonKeys.POINTS_FOR_EXERCISE.getValue()));
		
		
		try {
			if (respo.containsKey("rewards")) {

				// The rewards value is turned back into text and reparsed with org.json so the
				// "vendors" entry can be read as a string; a parse failure only leaves rewards
				// null.
				JSONObject postRewardsObject = new JSONObject(respo.get("rewards").toString());
	
				if (postRewardsObject.has("vendors")) {
	
					rewards = postRewardsObject.getString("vendors");
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		

		if (respo.containsKey("exerciseSession")) {
			HashMap<String, Object> exerciseSession = (HashMap<String, Object>) respo
					.get("exerciseSession");

			// caloriesBurned is converted through its string form and defaults to "0", so a
			// missing value gives 0.0 and a non-numeric one throws NumberFormatException.
			winnings.caloriesBurned = Double.parseDouble(exerciseSession
					.containsKey("caloriesBurned") ? exerciseSession
					.get("caloriesBurned") + "" : "0");
		}

		winnings.medals = parseMedals(medalJson != null ? medalJson
				: new ArrayList<HashMap<String, Object>>());
		// Sorted here by Medal's natural order; parseMedals never returns null for a non-null
		// list, since an empty one is substituted above.
		Collections.sort(winnings.medals);

		winnings.pointsEarnedList = parsePointsEarned(pointsEarnedJson != null ? pointsEarnedJson
				: new ArrayList<HashMap<String, Object>>());
		Collections.sort(winnings.pointsEarnedList);

		winnings.exerciseName = respo.get("ExerciseName").toString();

		// The minutes value is parsed from its string form, so a value such as "30.0" would throw
		// NumberFormatException.
		winnings.numberOfMinutesExercised = Integer.parseInt(respo.get(
				"NumberOfMinutesExercised").toString());

		// Only the presence of the key matters: even an isSelfReported of false marks the winnings
		// as self-reported.
		if (respo.containsKey("isSelfReported")) {
			winnings.isSelfReported = true;
		}
		
		winnings.rewards = rewards;
		
		if (respo.containsKey("startTime")) {
		
		winnings.startTime = respo.get("startTime").toString();
		
		}
		
		if (respo.containsKey("endTime")) {
		winnings.endTime = respo.get("endTime").toString();
		}
		
		if (respo.containsKey("exerciseId")) {
			
			winnings.exerciseID = respo.get("exerciseId").toString();
		}

		return winnings;

	}

	// ----------------------------------//

	public boolean restoreUser(String emailAddress) {

		// Asks the server to restore the account for the given email by posting a UserInfo holding
		// only that address. Returns true whenever the post does not throw; the reply body is not
		// examined.
		UserInfo userInfo = new UserInfo();
		userInfo.emailAddress = emailAddress;

		String serviceEndPointurl = APIConstants.API_ENDPOINT
				+ "restoreUser";

		String userInfoInJsonForm = gson.toJson(userInfo);

		try {
			String response = webServiceHelper.postOnWebService(serviceEndPointurl,
					userInfoInJsonForm);

			return true;

		} catch (Exception exception) {
			exception.printStackTrace();

			return false;
		}

	}

	// -----------------------------------------//

	public void submitDeviceTokenToZaltato(String apid, String uuid) {

		// Registers a push-notification device ID for the user by posting it to user/{uuid}. Does
		// nothing when uuid is null, and failures are only logged.
		String webServiceCallURL = APIConstants.API_ENDPOINT + "user/" + uuid;

		String postDataString;

		if (uuid != null) {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			jsonArray.put(apid);

			try {
				jsonObject.put(APIConstants.APIJsonKeys.APID.getValue(),
						jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Every quote and backslash is stripped from the JSON text, so {"K":["A"]} is sent as
			// {K:[A]}; the receiving side must accept that form.
			postDataString = jsonObject.toString().replace("\"", "")
					.replace("\\", "");

			try {

				String returnedValue = webServiceHelper.postOnWebService(
						webServiceCallURL, postDataString)
						+ " ";

			} catch (Exception e) {
				Logger.error("Could Not send device token to zaltato");
			}

		}

	}

	// --------------------------------//

	public HashMap<String, Object> submitExerciseSession(ExerciseSession exerciseSession,String userID ) {

		// Posts a finished exercise session to exerciseSession/{userID}. Returns the parsed reply
		// when it holds no error, or a map whose "serverError" entry signals a failure; returns
		// null for other errors or an empty reply.
		String webServiceCallURL = APIConstants.API_ENDPOINT
				+ "exerciseSession/" + userID;

		String postDataString = exerciseSession.getJson();
		HashMap<String, Object> mapToBeReturned = null;

		try {

			String returnedValue = webServiceHelper.postOnWebService(
					webServiceCallURL, postDataString);

			if (returnedValue.length() > 0) {

				mapToBeReturned = new HashMap<String, Object>();

				try {
					mapToBeReturned = GsonHelper.INSTANCE.parse(returnedValue);
					if (isErrorInAPIResponse(mapToBeReturned) == false)
						return mapToBeReturned;
					else {

						// An overlap reply is reported as "serverError" with the String "555",
						// while an HTTP failure below stores the Integer status code, so callers
						// must handle both types under the same key.
						if (isExerciseSessionOverlap(mapToBeReturned)) {

							HashMap<String, Object> hashMapError = new HashMap<String, Object>();

							hashMapError.put("serverError", "555");

							return hashMapError;

						}

					}

				} catch (Exception e) {

				}

			}

		} catch (HttpResponseException exception) {

			mapToBeReturned = new HashMap<String, Object>();

			// The HTTP status code of the failed request is returned to the caller instead of
			// null.
			mapToBeReturned.put("serverError", exception.getStatusCode());

			return mapToBeReturned;

		} catch (Exception exception) {

		}

		return null;

	}

	// ----------------------------------//

	public int updateUserAppVersion(String UUID) {
		// 1 = success, 2 = HTTP error response, 0 = any other failure
		int userUpdateAppVersionStatus = 2;

		// A new UserInfo is sent holding only the local time, OS version, app version, device
		// model and locale, so the update touches only those fields among those set here.
		UserInfo userInfo = new UserInfo();

		userInfo.localDate = Funcs.getCurrentDateTime();
		userInfo.osVersion  = Funcs.getOSVersion();

		userInfo.clientVersion = ApplicationConstants.APP_VERSION;
		userInfo.deviceModel  = Funcs.getDeviceName();

		userInfo.locale  = Funcs.getLocale();

		String webServiceCallURL = APIConstants.API_ENDPOINT + "user/" + UUID;
		// The fresh object already has no server-owned values; clearing them again keeps this
		// request in step with updateUserInfo.
		UserInfo userInfoToBeUpdated = setUserInfoReadOnlyFieldsToNull(userInfo);
		String userInfoInJsonForm = new Gson().toJson(userInfoToBeUpdated);

		try {
			String userInfoString = webServiceHelper.postOnWebService(
					webServiceCallURL, userInfoInJsonForm);

			userUpdateAppVersionStatus = 1;

		} catch (HttpResponseException exception) {
			userUpdateAppVersionStatus = 2;
		} catch (Exception e) {

			userUpdateAppVersionStatus = 0;
		}

		return userUpdateAppVersionStatus;
	}

	// ---------------------------------//

	public int updateUserInfo(final UserInfo userInfo, final String userID) {

		// The caller's flag set is folded back into userSettings first, so edits made to
		// enabledFeaturesFlags reach the server; without flags the existing userSettings is sent
		// unchanged.
		if(userInfo.enabledFeaturesFlags!=null)
		userInfo.userSettings = EnabledFeatures.longValue(userInfo.enabledFeaturesFlags);

		// 1 = success, 2 = HTTP error response, 0 = any other failure
		int userInfoUpdateStatus = 2;

		userInfo.localDate = Funcs.getCurrentDateTime();
		userInfo.osVersion  = Funcs.getOSVersion();

		userInfo.clientVersion = ApplicationConstants.APP_VERSION;
		userInfo.deviceModel  = Funcs.getDeviceName();

		userInfo.locale = Funcs.getLocale();

		String webServiceCallURL = APIConstants.API_ENDPOINT + "user/" + userID;
		// The Gson round trip makes a copy, so clearing the read-only fields below does not touch
		// the caller's object, although the device and version fields above were already written
		// into it.
		UserInfo userInfoToBeUpdated = gson.fromJson(gson.toJson(userInfo), UserInfo.class);

		userInfoToBeUpdated = setUserInfoReadOnlyFieldsToNull(userInfoToBeUpdated);
		String userInfoInJsonForm = new Gson().toJson(userInfoToBeUpdated);

		try {
			String userInfoString = webServiceHelper.postOnWebService(
					webServiceCallURL, userInfoInJsonForm);

			userInfoUpdateStatus = 1;

		} catch (HttpResponseException exception) {

			userInfoUpdateStatus = 2;

		} catch (Exception e) {

			userInfoUpdateStatus = 0;

		}

		return userInfoUpdateStatus;

	}
	
	//----------
	
	
	public int updateUserInfo(final UserInfo userInfo, final String userID,long userSettingsToBeSet) {

		// 1 = success, 2 = HTTP error response, 0 = any other failure
		int userInfoUpdateStatus = 2;

		userInfo.localDate = Funcs.getCurrentDateTime();
		// This overload replaces userSettings with the given value instead of deriving it from
		// enabledFeaturesFlags.
		userInfo.userSettings = userSettingsToBeSet;
		userInfo.osVersion  = Funcs.getOSVersion();

		userInfo.clientVersion = ApplicationConstants.APP_VERSION;
		userInfo.deviceModel  = Funcs.getDeviceName();

		userInfo.locale = Funcs.getLocale();

		String webServiceCallURL = APIConstants.API_ENDPOINT + "user/" + userID;
		UserInfo userInfoToBeUpdated = gson.fromJson(gson.toJson(userInfo), UserInfo.class);

		userInfoToBeUpdated = setUserInfoReadOnlyFieldsToNull(userInfoToBeUpdated);
		String userInfoInJsonForm = new Gson().toJson(userInfoToBeUpdated);

		try {
			String userInfoString = webServiceHelper.postOnWebService(
					webServiceCallURL, userInfoInJsonForm);

			userInfoUpdateStatus = 1;

			// Storing the user info returned by the server in the data base

			JSONObject userJsonObject;
			try {
				userJsonObject = new JSONObject(userInfoString)
						.getJSONObject("user");

				// On success, the userInfo in the server's reply is stored through the DataLayer
				// so the local copy matches what the server saved.
				DataLayer dataLayer = getDataLayer();
				if (userJsonObject.has("userInfo")) {

					dataLayer.storeUserInfo(userJsonObject.getJSONObject("userInfo"));

				}
			} catch (JSONException e) {

				// A reply that can't be parsed still counts as a successful update, because the
				// post itself succeeded; only the local store is skipped.
				userInfoUpdateStatus = 1;

			}

		} catch (HttpResponseException exception) {

			userInfoUpdateStatus = 2;

		} catch (Exception e) {

			userInfoUpdateStatus = 0;

		}

		return userInfoUpdateStatus;

	}
	
	//---------
}
