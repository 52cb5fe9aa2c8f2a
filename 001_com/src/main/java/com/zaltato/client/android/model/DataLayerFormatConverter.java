/*
 * Converts app data between three forms: JSON objects from server responses, ContentValues rows
 * for SQLite, and entity objects rebuilt from Cursor rows. Most converters name each key and
 * column by hand. The reflective ones (app settings, level info, user info, friend) instead match
 * JSON keys or cursor column names against an entity class's public fields, ignoring case, and let
 * the field's declared type choose the JSON getter or Cursor getter. Cursor converters read
 * whatever row the cursor is on; the list variants step forward with moveToNext and leave closing
 * the cursor to the caller. A few methods also fill static collections in DisplayConstants, and
 * two count table rows with raw queries.
 */
package com.zaltato.client.android.model;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.ApplicationSettings;
import com.zaltato.client.android.entities.ContactModel;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.FriendRequest;
import com.zaltato.client.android.entities.FriendSearch;
import com.zaltato.client.android.entities.FriendWatch;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.MedalsEarned;
import com.zaltato.client.android.entities.NXRTopic;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.RewardOption;
import com.zaltato.client.android.entities.Sleep;
import com.zaltato.client.android.entities.SystemFlags;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WaterInTake;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, so callers convert without creating an instance.
 */
public class DataLayerFormatConverter
{
	public static int ter = 0;

	/**
	 * Copies one JSON key into values under the same name, using the entity field's Java type to
	 * pick the JSON getter. When primitiveType is null (no field matched the key) or is a type not
	 * listed below, such as an object or array field, nothing is put, so that key never reaches
	 * the database.
	 */
	private static void addValueFromJsonToContentValuesAccordingToType(Type primitiveType, ContentValues values,
			JSONObject exerciseListJsonObject, String columnName) throws JSONException
	{

		// For org.json, isNull is true both for an explicit JSON null and for a missing key, so
		// either case leaves the column out of values instead of writing a null.
		if (!exerciseListJsonObject.isNull(columnName))
		{
			// int and long fields both go in as Long through getLong, and float and double fields
			// both go in as Double through getDouble, so ContentValues holds only the wider types.
			if (primitiveType == boolean.class || primitiveType == Boolean.class)
			{
				try
				{
					// getBoolean accepts a JSON boolean or the strings "true"/"false" in any case;
					// anything else throws JSONException, which sends control to the fallback
					// below.
					values.put(columnName, exerciseListJsonObject.getBoolean(columnName));
				}
				catch (JSONException e)
				{
					// The fallback uses the value's text form, so a number 1 becomes "1" here.
					String rawValue = exerciseListJsonObject.get(columnName).toString();
					// "yes" in any case maps to true; otherwise Boolean.parseBoolean is true only
					// for "true" in any case. Traced: "YES" gives true, "no" gives false, and 1
					// gives "1" and then false.
					values.put(columnName, (rawValue.equalsIgnoreCase("yes")) ? true : Boolean.parseBoolean(rawValue));
				}
			}
			else if (primitiveType == int.class || primitiveType == Integer.class)
				values.put(columnName, exerciseListJsonObject.getLong(columnName));
			else if (primitiveType == long.class || primitiveType == Long.class)
				values.put(columnName, exerciseListJsonObject.getLong(columnName));
			else if (primitiveType == float.class || primitiveType == Float.class)
				values.put(columnName, exerciseListJsonObject.getDouble(columnName));
			else if (primitiveType == double.class || primitiveType == Double.class)
			{
				// A JSON integer such as 3 is also accepted here and stored as 3.0.
				values.put(columnName, exerciseListJsonObject.getDouble(columnName));
			}
			else if (primitiveType == String.class)
			{
				values.put(columnName, exerciseListJsonObject.getString(columnName));
			}
		}
	}

	/**
	 * Expects result to be JSON text whose root holds an object under "clientApplicationSettings";
	 * a missing or non-object value makes getJSONObject throw JSONException to the caller. Each
	 * key of that object becomes a column named exactly as the key is spelled, and keys with no
	 * ApplicationSettings field of the same name, case aside, are dropped.
	 */
	public static ContentValues convertAppSettingsJSONToContentValues(String result) throws JSONException
	{
		ContentValues values = new ContentValues();
		// getFields returns only public fields, inherited ones included, so a private field can
		// never be matched and its key would be dropped.
		Field[] applicationSettingFields = ApplicationSettings.class.getFields();
		JSONObject root = new JSONObject(result);
		JSONObject appSettingsObject = root.getJSONObject("clientApplicationSettings");
		// Key order does not matter, because each key becomes its own column and no key is read
		// twice.
		Iterator<String> orderedKeys = appSettingsObject.keys();
		while (orderedKeys.hasNext())
		{

			String columnName = orderedKeys.next();

			// Null here means the key matched no field, and the next call then skips the key.
			Type primitiveType = searchAndReturnPrimitveType(applicationSettingFields, columnName);

			addValueFromJsonToContentValuesAccordingToType(primitiveType, values, appSettingsObject, columnName);
		}

		return values;
	}

	/**
	 * Fills a new ApplicationSettings from the row the cursor is already on, so the caller must
	 * position it first with moveToFirst or moveToNext. Each column with a same-named public field
	 * is set; columns without a field are ignored, and fields without a column keep whatever value
	 * the ApplicationSettings constructor gave them.
	 */
	public static ApplicationSettings convertCursorDataToAppSettingsObject(Cursor result)
	{
		ApplicationSettings appSettings = new ApplicationSettings();
		String[] columnNames = result.getColumnNames();
		Field[] appSettingsFields = ApplicationSettings.class.getFields();
		for (String columnName : columnNames)
		{
			// A reflection failure on one column is caught inside the loop, so the remaining
			// columns are still copied and only that field keeps its default.
			try
			{
				// Names come from the cursor itself, so the later getColumnIndex lookup by the
				// same name always finds the column.
				Field infoField = searchAndReturnFieldIgnoringCase(appSettingsFields, columnName);
				if (infoField != null)
					setValueInFieldFromCursorAccordingToItsType(infoField, result, columnName, appSettings);
			}
			catch (SecurityException e)
			{
			}
			catch (IllegalArgumentException e)
			{
				// The exception is only logged and the loop goes on with the next column.
				Logger.writeLine("Possible Error: Incorrect Field identification logic");
				Logger.writeLine("Field cannot be set in While parsing cusor to userInfo");
			}
			catch (IllegalAccessException e)
			{
			}

		}
		return appSettings;
	}

	/**
	 * Reads one topic from the current row by fixed column names, unlike the reflective converters
	 * that adapt to whatever columns the query returned.
	 */
	public static NXRTopic convertCursorDataToChatterTopic(Cursor result)
	{
		NXRTopic topic = new NXRTopic();
		topic.setName(result.getString(result.getColumnIndex("name")));
		topic.setDetails(result.getString(result.getColumnIndex("details")));
		topic.setEntity(result.getString(result.getColumnIndex("entity")));
		topic.setOrdering(result.getInt(result.getColumnIndex("ordering")));
		// The flag is stored as a number; any value above zero counts as subscribed, so 1 or 2
		// gives true while 0 or a negative value gives false.
		topic.setSubscribed(result.getInt(result.getColumnIndex("subscribed")) > 0);
		topic.setType(result.getString(result.getColumnIndex("type")));

		return topic;
	}

	/**
	 * Walks the cursor with moveToNext from wherever it currently is. A fresh cursor sits before
	 * the first row, so all rows are read; if the caller has already moved to row k, reading
	 * starts at row k+1. An empty cursor gives an empty list.
	 */
	public static ArrayList<NXRTopic> convertCursorDataToChatterTopicList(Cursor result)
	{

		ArrayList<NXRTopic> topicList = new ArrayList<NXRTopic>();
		while (result.moveToNext())
		{
			NXRTopic topic = convertCursorDataToChatterTopic(result);
			topicList.add(topic);

		}

		return topicList;
	}

	/**
	 * Reads a coworker row by fixed names; the columns are the same set that
	 * convertJSONCoworkerToContentValues writes, apart from the alternate JSON keys that method
	 * folds into them.
	 */
	public static Coworkers convertCursorDataToCoworker(Cursor result)
	{
		Coworkers coworker = new Coworkers();
		coworker.middleName = result.getString(result.getColumnIndex("middleName"));
		coworker.lastName = result.getString(result.getColumnIndex("lastName"));
		coworker.socializeID = result.getString(result.getColumnIndex("socializeID"));
		coworker.fbID = result.getString(result.getColumnIndex("fbID"));
		coworker.fbImageUrl = result.getString(result.getColumnIndex("fbImageUrl"));
		coworker.userID = result.getString(result.getColumnIndex("userID"));
		// Level, XP and time columns are read as ints; the other columns as strings.
		coworker.userLevel = result.getInt(result.getColumnIndex("userLevel"));
		coworker.firstName = result.getString(result.getColumnIndex("firstName"));
		coworker.thisWeekXP = result.getInt(result.getColumnIndex("thisWeekXP"));
		coworker.thisMonthXP = result.getInt(result.getColumnIndex("thisMonthXP"));
		coworker.monthTimeInSeconds = result.getInt(result.getColumnIndex("monthTimeInSeconds"));
		coworker.weekTimeInSeconds = result.getInt(result.getColumnIndex("weekTimeInSeconds"));

		return coworker;
	}

	/**
	 * Reads an exercise history row by fixed names. caloriesBurned is read as a float, and the two
	 * flags are read as text and parsed, matching the "true"/"false" strings that
	 * convertJSONExerciseHistoryItemToContentValues stores.
	 */
	public static ExerciseHistoryItem convertCursorDataToExerciseHistoryItem(Cursor result)
	{
		ExerciseHistoryItem history = new ExerciseHistoryItem();
		history.stepCount = result.getInt(result.getColumnIndex("stepCount"));
		history.secondsWarped = result.getInt(result.getColumnIndex("secondsWarped"));
		history.distanceInMeters = result.getInt(result.getColumnIndex("distanceInMeters"));
		history.caloriesBurned = result.getFloat(result.getColumnIndex("caloriesBurned"));
		history.secondsExercised =
				result.getInt(result.getColumnIndex("secondsExercised"));
		history.endTime = result.getString(result.getColumnIndex("endTime"));
		history.id = result.getString(result.getColumnIndex("id"));
		history.startTime = result.getString(result.getColumnIndex("startTime"));
		history.exerciseActivity =
				result.getString(result.getColumnIndex("exerciseActivity"));
		history.exerciseDisplayActivity =
				result.getString(result.getColumnIndex("exerciseDisplayActivity"));
		history.startEnergy = result.getInt(result.getColumnIndex("startEnergy"));
		history.metricsFile = result.getString(result.getColumnIndex("metricsFile"));
		// Boolean.parseBoolean itself does not throw and maps null to false, so the catch only
		// handles failures from reading the cursor columns.
		try{
		// Only the text "true", case aside, yields true; "1" or "yes" yields false.
		history.isDistanceBased =
				Boolean.parseBoolean(result.getString(result
						.getColumnIndex("isDistanceBased")));
		history.isSelfReported =
		Boolean.parseBoolean(result.getString(result
				.getColumnIndex("isSelfReported")));
		}
		catch(Exception e)
		{
			// Both flags are reset together, so a failure while reading isSelfReported also clears
			// an isDistanceBased value already read.
			history.isDistanceBased = false;
			history.isSelfReported = false;
		}
		

		return history;
	}

	/**
	 * Reads an exercise type row by fixed names. The two flag columns hold integers, and only
	 * exactly 1 means true, so a stored 2 reads as false.
	 */
	public static Exercise convertCursorDataToExerciseType(Cursor result)
	{
		Exercise exerciseType = new Exercise();
		// dc, at and ac are read as float, narrowing the double values that
		// convertJSONExerciseTypeToContentValues stores.
		exerciseType.dc = result.getFloat(result.getColumnIndex("dc"));
		exerciseType.amt = result.getInt(result.getColumnIndex("amt"));
		int isStepBased = result.getInt(result.getColumnIndex("stepsBased"));
		// A Boolean put into ContentValues is stored by SQLite as 1 or 0, which this comparison
		// turns back into true or false.
		exerciseType.stepBased = isStepBased == 1 ? true : false;
		exerciseType.name = result.getString(result.getColumnIndex("name"));
		exerciseType.displayName = result.getString(result.getColumnIndex("displayName"));
		exerciseType.at = result.getFloat(result.getColumnIndex("at"));
		exerciseType.dmt = result.getInt(result.getColumnIndex("dmt"));
		exerciseType.ac = result.getFloat(result.getColumnIndex("ac"));

		int isDistanceBased = result.getInt(result.getColumnIndex("distanceBased"));
		exerciseType.distanceBased = isDistanceBased == 1 ? true : false;

		exerciseType.dp = result.getInt(result.getColumnIndex("dp"));

		return exerciseType;
	}

	/**
	 * Same walk as the topic list: starts after the cursor's current position and gives an empty
	 * list for an empty cursor; the caller keeps ownership of the cursor.
	 */
	public static ArrayList<Exercise> convertCursorDataToExerciseTypesList(Cursor result)
	{

		ArrayList<Exercise> exerciseTypeList = new ArrayList<Exercise>();
		while (result.moveToNext())
		{
			Exercise exerciseType = convertCursorDataToExerciseType(result);
			exerciseTypeList.add(exerciseType);
		}

		return exerciseTypeList;
	}

	/**
	 * Fixed-name friend reader covering the same columns as the coworker reader;
	 * convertCursorDataToFriendObject is the reflective alternative that follows whatever columns
	 * the query returns.
	 */
	public static Friend convertCursorDataToFriend(Cursor result)
	{
		Friend friend = new Friend();
		friend.middleName = result.getString(result.getColumnIndex("middleName"));
		friend.lastName = result.getString(result.getColumnIndex("lastName"));
		friend.socializeID = result.getString(result.getColumnIndex("socializeID"));
		friend.fbID = result.getString(result.getColumnIndex("fbID"));
		friend.fbImageUrl = result.getString(result.getColumnIndex("fbImageUrl"));
		friend.userID = result.getString(result.getColumnIndex("userID"));
		friend.userLevel = result.getInt(result.getColumnIndex("userLevel"));
		friend.firstName = result.getString(result.getColumnIndex("firstName"));
		friend.thisWeekXP = result.getInt(result.getColumnIndex("thisWeekXP"));
		friend.thisMonthXP = result.getInt(result.getColumnIndex("thisMonthXP"));
		friend.monthTimeInSeconds = result.getInt(result.getColumnIndex("monthTimeInSeconds"));
		friend.weekTimeInSeconds = result.getInt(result.getColumnIndex("weekTimeInSeconds"));

		return friend;
	}

	/**
	 * Reflective friend reader: every column whose name matches a public Friend field, case aside,
	 * is copied, so extra columns in the query are skipped instead of being misread.
	 */
	public static Friend convertCursorDataToFriendObject(Cursor result)
	{
		Friend friend = new Friend();
		String[] columnNamesInFriend = result.getColumnNames();
		Field[] friendFields = Friend.class.getFields();
		for (String columnName : columnNamesInFriend)
		{
			try
			{
				// A column with no matching field returns null and is skipped.
				Field friendField = searchAndReturnFieldIgnoringCase(friendFields, columnName);
				if (friendField != null)
					setValueInFieldFromCursorAccordingToItsType(friendField, result, columnName, friend);
			}
			catch (SecurityException e)
			{
			}
			catch (IllegalArgumentException e)
			{
				// Logged and skipped; the loop continues with the next column.
				Logger.writeLine("Possible Error: Incorrect Field identification logic");
				Logger.writeLine("Field cannot be set in While parsing cusor to userInfo");
			}
			catch (IllegalAccessException e)
			{
			}

		}

		return friend;
	}

	/**
	 * Reads a friend request from the current row; the columns match those written by
	 * convertJSONFriendRequestToContentValues.
	 */
	public static FriendRequest convertCursorDataToFriendRequest(Cursor result)
	{
		FriendRequest friendRequest = new FriendRequest();
		friendRequest.requesterId = result.getString(result.getColumnIndex("requesterId"));
		friendRequest.firstName = result.getString(result.getColumnIndex("firstName"));
		
		friendRequest.lastName = result.getString(result.getColumnIndex("lastName"));
		friendRequest.imageUrl = result.getString(result.getColumnIndex("imageUrl"));
		friendRequest.status = result.getString(result.getColumnIndex("status"));
		friendRequest.fbID = result.getString(result.getColumnIndex("fbID"));

		return friendRequest;
	}

	/**
	 * Collects one request per remaining row, starting after the cursor's current position.
	 */
	public static ArrayList<FriendRequest> convertCursorDataToFriendRequestList(Cursor result)
	{
		ArrayList<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
		FriendRequest friendRequestObject;
		while (result.moveToNext())
		{
			friendRequestObject = convertCursorDataToFriendRequest(result);
			friendRequests.add(friendRequestObject);
		}
		return friendRequests;
	}

	/**
	 * Reflective reader for LevelInfo; its columns come from the keys that
	 * convertLevelInfoJSONToContentValues copies, so a key with a matching field round-trips by
	 * name.
	 */
	public static LevelInfo convertCursorDataToLevelInfo(Cursor result)
	{
		LevelInfo levelInfo = new LevelInfo();
		String[] columnNamesInLevelInfo = result.getColumnNames();
		Field[] levelInfoFields = LevelInfo.class.getFields();
		for (String columnName : columnNamesInLevelInfo)
		{
			try
			{
				// Matching ignores case, so a column stored as "Level" would still set a field
				// named "level".
				Field infoField = searchAndReturnFieldIgnoringCase(levelInfoFields, columnName);
				if (infoField != null)
					setValueInFieldFromCursorAccordingToItsType(infoField, result, columnName, levelInfo);
			}
			catch (SecurityException e)
			{
			}
			catch (IllegalArgumentException e)
			{
				Logger.writeLine("Possible Error: Incorrect Field identification logic");
				Logger.writeLine("Field cannot be set in While parsing cusor to LevelInfo");
			}
			catch (IllegalAccessException e)
			{
			}

		}
		return levelInfo;
	}

	/**
	 * Medal detail columns carry a "medal_" prefix, as written by convertJSONMedalToContentValues,
	 * while timesAwarded is read without one.
	 */
	public static Medal convertCursorDataToMedal(Cursor result)
	{
		Medal medalInCursor = new Medal();
		medalInCursor.displayName = result.getString(result.getColumnIndex("medal_displayName"));
		medalInCursor.id = result.getString(result.getColumnIndex("medal_id"));
		medalInCursor.imageLink = result.getString(result.getColumnIndex("medal_imageLink"));
		medalInCursor.longDescription = result.getString(result.getColumnIndex("medal_longDescription"));
		medalInCursor.name = result.getString(result.getColumnIndex("medal_name"));
		medalInCursor.shortDescription = result.getString(result.getColumnIndex("medal_shortDescription"));
		medalInCursor.timesAwarded = result.getInt(result.getColumnIndex("timesAwarded"));
		return medalInCursor;
	}

	/**
	 * Reads an earned-points row; the source and exerciseListId columns written by
	 * convertJSONPointAwardedToContentValues are not read back.
	 */
	public static PointsEarned convertCursorDataToPointEarned(Cursor result)
	{

		PointsEarned points = new PointsEarned();

		points.amount = result.getInt(result.getColumnIndex("amount"));
		points.shortDescription = result.getString(result.getColumnIndex("shortDescription"));
		points.imageLink = result.getString(result.getColumnIndex("imageLink"));
		points.longDescription = result.getString(result.getColumnIndex("longDescription"));
		points.displayName = result.getString(result.getColumnIndex("displayName"));
		points.medalName = result.getString(result.getColumnIndex("medalName"));

		return points;
	}

	/**
	 * One entry per remaining row, read in cursor order.
	 */
	public static ArrayList<PointsEarned> convertCursorDataToPointEarnedList(Cursor result)
	{
		ArrayList<PointsEarned> earnedList = new ArrayList<PointsEarned>();
		PointsEarned earnedPoint;
		while (result.moveToNext())
		{
			earnedPoint = convertCursorDataToPointEarned(result);
			earnedList.add(earnedPoint);
		}
		return earnedList;
	}

	/**
	 * The column "rewardID" fills rewardId and "id" fills id, so the row has two separate
	 * identifiers; displayIndex is read as an int although the JSON converter stores it from
	 * getString.
	 */
	public static RewardOption convertCursorDataToReward(Cursor result)
	{
		RewardOption reward = new RewardOption();
		reward.rewardBonusPoints = result.getInt(result.getColumnIndex("rewardBonusPoints"));
		reward.rewardId = result.getString(result.getColumnIndex("rewardID"));
		reward.rewardType = result.getString(result.getColumnIndex("rewardType"));

		reward.displayIndex = result.getInt(result.getColumnIndex("displayIndex"));
		reward.displayName = result.getString(result.getColumnIndex("displayName"));
		reward.id = result.getString(result.getColumnIndex("id"));
		reward.imageLink = result.getString(result.getColumnIndex("imageLink"));
		reward.moreDetailsUrl = result.getString(result.getColumnIndex("moreDetailsUrl"));
		reward.moreDisplayInfo =
				result.getString(result.getColumnIndex("moreDisplayInfo"));
		reward.previewLabel = result.getString(result.getColumnIndex("previewLabel"));
		reward.name = result.getString(result.getColumnIndex("name"));

		return reward;
	}

	/**
	 * Reads a sleep entry with hours and minutes as two separate integer columns.
	 */
	public static Sleep convertCursorDataToSleep(Cursor result)
	{
		Sleep sleep = new Sleep();
		sleep.sleepId = result.getString(result.getColumnIndex("sleepId"));
		sleep.recordedDate = result.getString(result.getColumnIndex("recordedDate"));
		sleep.offset = result.getInt(result.getColumnIndex("offset"));
		sleep.sleepInHours = result.getInt(result.getColumnIndex("sleepInHours"));
		sleep.sleepInMinutes = result.getInt(result.getColumnIndex("sleepInMinutes"));
		Log.e("", "---> sleep in min" + sleep.sleepInMinutes);

		return sleep;
	}

	/**
	 * Reflective UserInfo reader that also derives the feature flag objects after all columns are
	 * copied.
	 */
	public static UserInfo convertCursorDataToUserInfoObject(Cursor result)
	{
		UserInfo userInfo = new UserInfo();
		String[] columnNamesInUserInfo = result.getColumnNames();
		Field[] userInfoFields = UserInfo.class.getFields();
		for (String columnName : columnNamesInUserInfo)
		{
			try
			{
				Field infoField = searchAndReturnFieldIgnoringCase(userInfoFields, columnName);
				if (infoField != null)
					setValueInFieldFromCursorAccordingToItsType(infoField, result, columnName, userInfo);
			}
			catch (SecurityException e)
			{
			}
			catch (IllegalArgumentException e)
			{
				Logger.writeLine("Possible Error: Incorrect Field identification logic");
				Logger.writeLine("Field cannot be set in While parsing cusor to userInfo");
			}
			catch (IllegalAccessException e)
			{
			}
		}
		// Runs after the loop because userSettings and systemSettings must be filled from their
		// columns first; called earlier, the flags would be decoded from the fields' initial
		// values.
		userInfo.enabledFeaturesFlags = EnabledFeatures.setFlagsFromLongValue(userInfo.userSettings);
		userInfo.systemFeatureFlags = SystemFlags.setFlagsFromLongValue(userInfo.systemSettings);
		return userInfo;
	}

	/**
	 * Column names differ from the field names here, so each column is mapped to its field
	 * explicitly.
	 */
	public static WaterInTake convertCursorDataToWater(Cursor result)
	{
		WaterInTake water = new WaterInTake();
		water.watetInTakeId = result.getString(result.getColumnIndex("waterIntakeId"));
		water.recordedDate = result.getString(result.getColumnIndex("recordedDate"));
		water.offset = result.getInt(result.getColumnIndex("offset"));
		water.watetInTakeInOunces = result.getInt(result.getColumnIndex("waterIntakeInOunces"));
		water.watetInTakeInLiters = result.getInt(result.getColumnIndex("waterIntakeInLiters"));
		water.watetInTakeInQuarts = result.getInt(result.getColumnIndex("waterIntakeInQuarts"));

		return water;
	}

	/**
	 * Reads a weight entry with both grams and pounds as integer columns.
	 */
	public static Weight convertCursorDataToWeight(Cursor result)
	{
		Weight weight = new Weight();
		weight.weightId = result.getString(result.getColumnIndex("weightId"));
		weight.recordedDate = result.getString(result.getColumnIndex("recordedDate"));
		weight.offset = result.getInt(result.getColumnIndex("offset"));
		weight.weightInGrams = result.getInt(result.getColumnIndex("weightInGrams"));
		weight.weightInPounds = result.getInt(result.getColumnIndex("weightInPounds"));

		return weight;
	}

	/**
	 * Copies each topic key only when present and not null, every value taken as a string. The
	 * keys left out are simply absent from values, so an insert leaves those columns at their
	 * defaults and an update leaves them unchanged. visibility is stored although
	 * convertCursorDataToChatterTopic never reads it.
	 */
	public static ContentValues convertJSONChatterTopicToContentValues(JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();
		if (!json.isNull("name"))
			values.put("name", json.getString("name"));
		if (!json.isNull("details"))
			values.put("details", json.getString("details"));
		if (!json.isNull("entity"))
			values.put("entity", json.getString("entity"));
		if (!json.isNull("ordering"))
			values.put("ordering", json.getString("ordering"));
		if (!json.isNull("subscribed"))
			values.put("subscribed", json.getString("subscribed"));
		if (!json.isNull("visibility"))
			values.put("visibility", json.getString("visibility"));
		if (!json.isNull("type"))
			values.put("type", json.getString("type"));

		return values;

	}

	/**
	 * Builds coworker values where later puts replace earlier ones under the same key.
	 * thisChallengeXP first fills both thisWeekXP and thisMonthXP, and timeInSeconds first fills
	 * both week and month times; the explicit keys then override. Traced:
	 * {"thisChallengeXP":50,"thisWeekXP":20} gives thisWeekXP "20" and thisMonthXP "50".
	 */
	public static ContentValues convertJSONCoworkerToContentValues(JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();
		if (!json.isNull("middleName"))
			values.put("middleName", json.getString("middleName"));
		if (!json.isNull("lastName"))
			values.put("lastName", json.getString("lastName"));
		// socializeID is stored as a number via getLong, which throws JSONException if the value
		// is text that is not a number.
		if (!json.isNull("socializeID"))
			values.put("socializeID", json.getLong("socializeID"));
		if (!json.isNull("fbID"))
			values.put("fbID", json.getString("fbID"));
		if (!json.isNull("fbImageUrl"))
			values.put("fbImageUrl", json.getString("fbImageUrl"));
		if (!json.isNull("userID"))
			values.put("userID", json.getString("userID"));
		if (!json.isNull("userLevel"))
			values.put("userLevel", json.getInt("userLevel"));
		if (!json.isNull("firstName"))
			values.put("firstName", json.getString("firstName"));
		
		// Fallback: one challenge total feeds both the weekly and the monthly XP columns.
		if (!json.isNull("thisChallengeXP"))
			values.put("thisWeekXP", json.getString("thisChallengeXP"));
		if (!json.isNull("thisChallengeXP"))
			values.put("thisMonthXP", json.getString("thisChallengeXP"));
		

		// These come after the fallback on purpose, so a specific weekly or monthly value wins
		// over the challenge total.
		if (!json.isNull("thisWeekXP"))
			values.put("thisWeekXP", json.getString("thisWeekXP"));
		if (!json.isNull("thisMonthXP"))
			values.put("thisMonthXP", json.getString("thisMonthXP"));
		// Same fallback pattern for time: one timeInSeconds fills both columns until a specific
		// key replaces it.
		if (!json.isNull("timeInSeconds"))
			values.put("weekTimeInSeconds", json.getInt("timeInSeconds"));
		if (!json.isNull("timeInSeconds"))
			values.put("monthTimeInSeconds", json.getInt("timeInSeconds"));
		if (!json.isNull("weekTimeInSeconds"))
			values.put("weekTimeInSeconds", json.getInt("weekTimeInSeconds"));
		if (!json.isNull("monthTimeInSeconds"))
			values.put("monthTimeInSeconds", json.getInt("monthTimeInSeconds"));

		return values;
	}

	/**
	 * Copies an exercise history object key by key, skipping missing or null keys. Besides the
	 * columns the cursor reader uses, it stores submitTime, distanceClimbedInMeters and
	 * secondsActive.
	 */
	public static ContentValues convertJSONExerciseHistoryItemToContentValues(JSONObject exerciseHistory)
			throws JSONException
	{
		ContentValues contentValues = new ContentValues();
		if (!exerciseHistory.isNull("stepCount"))
		{
			contentValues.put("stepCount",
					exerciseHistory.getInt("stepCount"));
		}
		if (!exerciseHistory.isNull("secondsWarped"))
		{
			contentValues.put("secondsWarped",
					exerciseHistory.getInt("secondsWarped"));
		}

		if (!exerciseHistory.isNull("distanceInMeters"))
			contentValues.put("distanceInMeters",
					exerciseHistory.getInt("distanceInMeters"));
		// getInt on a fractional JSON number drops the fraction, so 12.7 calories is stored as 12.
		if (!exerciseHistory.isNull("caloriesBurned"))
			contentValues.put("caloriesBurned",
					exerciseHistory.getInt("caloriesBurned"));
		else
			Log.e("", "---> calories no");
		// returnTodaysExerciseCount matches this column against the current UTC date prefix, so
		// rows without submitTime are never counted as today's.
		if (!exerciseHistory.isNull("submitTime"))
			contentValues.put("submitTime",
					exerciseHistory.getString("submitTime"));
		if (!exerciseHistory.isNull("secondsExercised"))
			contentValues.put("secondsExercised",
					exerciseHistory.getInt("secondsExercised"));

		if (!exerciseHistory.isNull("endTime"))
			contentValues.put("endTime",
					exerciseHistory.getString("endTime"));
		if (!exerciseHistory.isNull("id"))
			contentValues.put("id", exerciseHistory.getString("id"));
		if (!exerciseHistory.isNull("startTime"))

			contentValues.put("startTime",
					exerciseHistory.getString("startTime"));

		if (!exerciseHistory.isNull("exerciseActivity"))

			contentValues.put("exerciseActivity",
					exerciseHistory.getString("exerciseActivity"));

		if (!exerciseHistory.isNull("startEnergy"))

			contentValues.put("startEnergy",
					exerciseHistory.getInt("startEnergy"));

		if (!exerciseHistory.isNull("distanceClimbedInMeters"))

			contentValues.put("distanceClimbedInMeters",
					exerciseHistory.getInt("distanceClimbedInMeters"));
		if (!exerciseHistory.isNull("secondsActive"))

			contentValues.put("secondsActive",
					exerciseHistory.getInt("secondsActive"));

		if (!exerciseHistory.isNull("metricsFile"))

			contentValues.put("metricsFile",
					exerciseHistory.getString("metricsFile"));
		// Stored as text: a JSON true becomes "true", which convertCursorDataToExerciseHistoryItem
		// parses back to true.
		if (!exerciseHistory.isNull("isDistanceBased"))

			contentValues.put("isDistanceBased",
					exerciseHistory.getString("isDistanceBased"));
		if (!exerciseHistory.isNull("isSelfReported"))

			contentValues.put("isSelfReported",
					exerciseHistory.getString("isSelfReported"));

		return contentValues;
	}

	/**
	 * Produces a search suggestion row; SUGGEST_COLUMN_TEXT_1 is the column the Android search
	 * framework shows as the suggestion's first line. Without displayName the result is empty.
	 */
	public static ContentValues convertJSONExerciseSearchTypeToContentValues(JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();
		if (!json.isNull("displayName"))
		{
			values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, json.getString("displayName"));
		}
		return values;
	}

	/**
	 * Copies exercise type keys, skipping missing or null ones. stepsBased and distanceBased go
	 * through getBoolean, which throws JSONException unless the value is a boolean or
	 * "true"/"false". custom is stored but not read by convertCursorDataToExerciseType.
	 */
	public static ContentValues convertJSONExerciseTypeToContentValues(JSONObject json, Context context)
			throws JSONException
	{

		ContentValues values = new ContentValues();
		if (!json.isNull("dc"))
			values.put("dc", json.getDouble("dc"));
		if (!json.isNull("amt"))
			values.put("amt", json.getInt("amt"));
		if (!json.isNull("stepsBased"))
			values.put("stepsBased", json.getBoolean("stepsBased"));
		if (!json.isNull("name"))
			values.put("name", json.getString("name"));
		// The stored display name is the text returned by Funcs.getSymbolizedExerciseDisplayName
		// for the given context, not the raw JSON string.
		if (!json.isNull("displayName"))
			values.put(
					"displayName",
					Funcs.getSymbolizedExerciseDisplayName(json.getString("displayName"),
							context));
		if (!json.isNull("at"))
			values.put("at", json.getDouble("at"));
		if (!json.isNull("dmt"))
			values.put("dmt", json.getInt("dmt"));
		if (!json.isNull("ac"))
			values.put("ac", json.getDouble("ac"));
		if (!json.isNull("distanceBased"))
			values.put("distanceBased", json.getBoolean("distanceBased"));
		if (!json.isNull("dp"))
			values.put("dp", json.getInt("dp"));
		if (!json.isNull("custom"))
			values.put("custom", json.getDouble("custom"));

		return values;
	}

	/**
	 * Copies friend request keys as strings, each only when present and not null.
	 */
	public static ContentValues convertJSONFriendRequestToContentValues(JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();
		if (!json.isNull("requesterId"))
			values.put("requesterId", json.getString("requesterId"));
		if (!json.isNull("firstName"))
			values.put("firstName", json.getString("firstName"));
		if (!json.isNull("lastName"))
			values.put("lastName", json.getString("lastName"));
		if (!json.isNull("imageUrl"))
			values.put("imageUrl", json.getString("imageUrl"));
		if (!json.isNull("status"))
			values.put("status", json.getString("status"));
		if (!json.isNull("fbID"))
			values.put("fbID", json.getString("fbID"));

		return values;
	}

	/**
	 * Same mapping as the coworker converter without the challenge and timeInSeconds fallbacks;
	 * socializeID again goes in as a long.
	 */
	public static ContentValues convertJSONFriendToContentValues(JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();
		if (!json.isNull("middleName"))
			values.put("middleName", json.getString("middleName"));
		if (!json.isNull("lastName"))
			values.put("lastName", json.getString("lastName"));
		if (!json.isNull("socializeID"))
			values.put("socializeID", json.getLong("socializeID"));
		if (!json.isNull("fbID"))
			values.put("fbID", json.getString("fbID"));
		if (!json.isNull("fbImageUrl"))
			values.put("fbImageUrl", json.getString("fbImageUrl"));
		if (!json.isNull("userID"))
			values.put("userID", json.getString("userID"));
		if (!json.isNull("userLevel"))
			values.put("userLevel", json.getInt("userLevel"));
		if (!json.isNull("firstName"))
			values.put("firstName", json.getString("firstName"));
		if (!json.isNull("thisWeekXP"))
			values.put("thisWeekXP", json.getString("thisWeekXP"));
		if (!json.isNull("thisMonthXP"))
			values.put("thisMonthXP", json.getString("thisMonthXP"));
		if (!json.isNull("weekTimeInSeconds"))
			values.put("weekTimeInSeconds", json.getInt("weekTimeInSeconds"));
		if (!json.isNull("monthTimeInSeconds"))
			values.put("monthTimeInSeconds", json.getInt("monthTimeInSeconds"));

		return values;
	}

	/**
	 * Unlike most converters here, every key is required: a missing key, or a missing "medal"
	 * object, throws JSONException and no values are returned.
	 */
	public static ContentValues convertJSONMedalToContentValues(JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();

		values.put("timesAwarded", json.getInt("timesAwarded"));
		values.put("isNew", json.getString("isNew"));
		values.put("id", json.getString("id"));
		values.put("userID", json.getString("userID"));
		values.put("userMedalID", json.getString("userMedalID"));
		values.put("userName", json.getString("userName"));
		JSONObject medalDetails = json.getJSONObject("medal");
		// medal columns are prefixed with "medal_"; the nested JSON keys are not
		values.put("medal_id", medalDetails.getString("medal_id".replace("medal_", "")));
		values.put("medal_displayName", medalDetails.getString("medal_displayName".replace("medal_", "")));
		values.put("medal_imageLink", medalDetails.getString("medal_imageLink".replace("medal_", "")));
		values.put("medal_longDescription", medalDetails.getString("medal_longDescription".replace("medal_", "")));
		values.put("medal_shortDescription", medalDetails.getString("medal_shortDescription".replace("medal_", "")));
		values.put("medal_name", medalDetails.getString("medal_name".replace("medal_", "")));
		return values;
	}

	/**
	 * The caller's id is always put; the descriptive keys are added only when present and not
	 * null.
	 */
	public static ContentValues convertJSONMedalsEarnedToContentValues(JSONObject json, String id)
			throws JSONException
	{
		ContentValues values = new ContentValues();
		values.put("id", id);
		if (!json.isNull("name"))
			values.put("name", json.getString("name"));
		if (!json.isNull("displayName"))
			values.put("displayName", json.getString("displayName"));
		if (!json.isNull("shortDescription"))
			values.put("shortDescription", json.getString("shortDescription"));
		if (!json.isNull("longDescription"))
			values.put("longDescription", json.getString("longDescription"));
		if (!json.isNull("imageLink"))
			values.put("imageLink", json.getString("imageLink"));

		return values;
	}

	/**
	 * Reads from the nested "medal" object, which must exist or getJSONObject throws; each of its
	 * keys is optional.
	 */
	public static MedalsEarned convertJSONMedalsEarnedToObject(JSONObject json) throws JSONException
	{
		MedalsEarned medal = new MedalsEarned();
		JSONObject medalsEarned = json.getJSONObject("medal");
		if (!medalsEarned.isNull("id"))
			medal.id = medalsEarned.getString("id");
		if (!medalsEarned.isNull("name"))
			medal.name = medalsEarned.getString("name");
		if (!medalsEarned.isNull("displayName"))
			medal.displayName = medalsEarned.getString("displayName");
		if (!medalsEarned.isNull("shortDescription"))
			medal.shortDescription = medalsEarned.getString("shortDescription");
		if (!medalsEarned.isNull("longDescription"))
			medal.longDescription = medalsEarned.getString("longDescription");
		if (!medalsEarned.isNull("imageLink"))
			medal.imageLink = medalsEarned.getString("imageLink");

		return medal;
	}

	/**
	 * exerciseListId from the caller links each row to its exercise list; amount is required and
	 * throws JSONException if absent, while the other keys are optional.
	 */
	public static ContentValues convertJSONPointAwardedToContentValues(JSONObject json, String exerciseListId)
			throws JSONException
	{

		ContentValues values = new ContentValues();
		values.put("exerciseListId", exerciseListId);
		values.put("amount", json.getInt("amount"));
		if (!json.isNull("source"))
			values.put("source", json.getString("source"));
		if (!json.isNull("shortDescription"))
			values.put("shortDescription", json.getString("shortDescription"));
		if (!json.isNull("imageLink"))
			values.put("imageLink", json.getString("imageLink"));
		if (!json.isNull("longDescription"))
			values.put("longDescription", json.getString("longDescription"));
		if (!json.isNull("displayName"))
			values.put("displayName", json.getString("displayName"));
		if (!json.isNull("medalName"))
			values.put("medalName", json.getString("medalName"));
		return values;
	}

	/**
	 * Object form of the points award; here amount is optional too, staying at the PointsEarned
	 * default when missing.
	 */
	public static PointsEarned convertJSONPointAwardedToObject(JSONObject json) throws JSONException
	{
		PointsEarned points = new PointsEarned();

		if (!json.isNull("amount"))
			points.amount = json.getInt("amount");
		if (!json.isNull("shortDescription"))
			points.shortDescription = json.getString("shortDescription");
		if (!json.isNull("imageLink"))
			points.imageLink = json.getString("imageLink");
		if (!json.isNull("longDescription"))
			points.longDescription = json.getString("longDescription");
		if (!json.isNull("displayName"))
			points.displayName = json.getString("displayName");
		if (!json.isNull("medalName"))
			points.medalName = json.getString("medalName");

		return points;
	}

	/**
	 * rewardBonusPoints, displayIndex, id, rewardID and rewardType are required and throw
	 * JSONException when absent; the display and link keys are optional.
	 */
	public static ContentValues convertJSONRewardToContentValues(JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();
		values.put("rewardBonusPoints", json.getInt("rewardBonusPoints"));
		values.put("displayIndex", json.getString("displayIndex"));
		values.put("id", json.getString("id"));
		if (!json.isNull("moreDetailsUrl"))
			values.put("moreDetailsUrl",
					json.getString("moreDetailsUrl"));
		if (!json.isNull("moreDisplayInfo"))
			values.put("moreDisplayInfo",
					json.getString("moreDisplayInfo"));
		if (!json.isNull("previewLabel"))
			values.put("previewLabel",
					json.getString("previewLabel"));
		if (!json.isNull("imageLink"))
			values.put("imageLink", json.getString("imageLink"));
		if (!json.isNull("name"))
			values.put("name", json.getString("name"));
		if (!json.isNull("displayName"))
			values.put("displayName", json.getString("displayName"));
		values.put("rewardID", json.getString("rewardID"));
		values.put("rewardType", json.getString("rewardType"));

		return values;
	}

	/**
	 * Builds the history item straight from JSON, with no database step. caloriesBurned goes
	 * through getInt, so 12.7 becomes 12, and each flag goes through its string form, so JSON true
	 * gives true while "yes" gives false.
	 */
	public static ExerciseHistoryItem convertJsonDataToExerciseHistoryItem(JSONObject exerciseHistory)
			throws JSONException
	{
		ExerciseHistoryItem exerciseHistoryObject = new ExerciseHistoryItem();
		if (!exerciseHistory.isNull("stepCount"))
		{
			exerciseHistoryObject.stepCount = exerciseHistory.getInt("stepCount");
		}
		if (!exerciseHistory.isNull("secondsWarped"))
		{
			exerciseHistoryObject.secondsWarped = exerciseHistory.getInt("secondsWarped");
		}

		if (!exerciseHistory.isNull("distanceInMeters"))
			exerciseHistoryObject.distanceInMeters =
					exerciseHistory.getInt("distanceInMeters");
		if (!exerciseHistory.isNull("caloriesBurned"))
			exerciseHistoryObject.caloriesBurned = exerciseHistory.getInt("caloriesBurned");

		if (!exerciseHistory.isNull("secondsExercised"))
			exerciseHistoryObject.secondsExercised =
					exerciseHistory.getInt("secondsExercised");

		if (!exerciseHistory.isNull("endTime"))
			exerciseHistoryObject.endTime = exerciseHistory.getString("endTime");
		if (!exerciseHistory.isNull("id"))
			exerciseHistoryObject.id = exerciseHistory.getString("id");
		if (!exerciseHistory.isNull("startTime"))

			exerciseHistoryObject.startTime = exerciseHistory.getString("startTime");

		if (!exerciseHistory.isNull("exerciseActivity"))

			exerciseHistoryObject.exerciseActivity =
					exerciseHistory.getString("exerciseActivity");
		if (!exerciseHistory.isNull("startEnergy"))

			exerciseHistoryObject.startEnergy = exerciseHistory.getInt("startEnergy");
		if (!exerciseHistory.isNull("metricsFile"))
			exerciseHistoryObject.metricsFile = exerciseHistory.getString("metricsFile");
		if (!exerciseHistory.isNull("isDistanceBased"))
			exerciseHistoryObject.isDistanceBased =
					Boolean.parseBoolean(exerciseHistory.getString("isDistanceBased"));
		if (!exerciseHistory.isNull("isSelfReported"))

			exerciseHistoryObject.isSelfReported =
					Boolean.parseBoolean(exerciseHistory.getString("isSelfReported"));

		return exerciseHistoryObject;
	}

	/**
	 * Same reflective pattern as the app settings converter, but reading the root's "levelInfo"
	 * object and matching against LevelInfo's public fields.
	 */
	public static ContentValues convertLevelInfoJSONToContentValues(String result) throws JSONException
	{
		ContentValues values = new ContentValues();
		Field[] levelInfoSettingFields = LevelInfo.class.getFields();
		JSONObject root = new JSONObject(result);
		JSONObject levelInfoObject = root.getJSONObject("levelInfo");
		Iterator<String> orderedKeys = levelInfoObject.keys();
		while (orderedKeys.hasNext())
		{

			String columnName = orderedKeys.next();

			Type primitiveType = searchAndReturnPrimitveType(levelInfoSettingFields, columnName);

			addValueFromJsonToContentValuesAccordingToType(primitiveType, values, levelInfoObject, columnName);
		}

		return values;
	}

	/**
	 * Reflective conversion over the top-level keys of the response itself, with no wrapper
	 * object; only keys matching a public UserInfo field are kept.
	 */
	public static ContentValues convertResponseToContentValues(JSONObject serverResponse) throws JSONException
	{
		ContentValues values = new ContentValues();
		Field[] userInfoFields = UserInfo.class.getFields();
		Iterator<String> orderedKeys = serverResponse.keys();
		while (orderedKeys.hasNext())
		{

			String columnName = orderedKeys.next();

			Type primitiveType = searchAndReturnPrimitveType(userInfoFields, columnName);

			addValueFromJsonToContentValuesAccordingToType(primitiveType, values, serverResponse, columnName);
		}

		return values;
	}

	/**
	 * Expects the map's "dummy_key" entry to be a list of maps, each with "uid" and "name". Each
	 * entry is appended to the static DisplayConstants.contacts list without clearing it first, so
	 * a repeated call adds the same people again. A wrong shape throws ClassCastException, and a
	 * missing entry or key throws NullPointerException.
	 */
	public static void extractFbFriendsFromFacebookResponse(HashMap<String, Object> response)
			throws ClassCastException
	{
		ArrayList<Object> arrayListOfObjects = (ArrayList<Object>) response.get("dummy_key");

		String uid, name;
		ContactModel model;
		for (int i = 0; i < arrayListOfObjects.size(); i++)
		{
			uid = ((HashMap<String, Object>) arrayListOfObjects.get(i)).get("uid").toString();
			name = ((HashMap<String, Object>) arrayListOfObjects.get(i)).get("name").toString();
			model = new ContactModel();
			model.setName(name);
			// The full name is passed; setStartLetter decides what it keeps.
			model.setStartLetter(name);
			model.setSelected(false);
			model.setEmail("");
			model.setFbId(uid);
			Log.e("fb id", uid);
			DisplayConstants.contacts.add(model);
		}
	}

	/**
	 * Returns only how many entries the "dummy_key" list holds; a missing entry throws
	 * NullPointerException.
	 */
	public static int extractFbNexercisersFromFacebookResponse(HashMap<String, Object> response)
			throws ClassCastException
	{
		ArrayList<Object> arrayListOfObjects = (ArrayList<Object>) response.get("dummy_key");
		return arrayListOfObjects.size();
	}

	/**
	 * Collects each entry's "uid" text in list order and also publishes the list and its size
	 * through DisplayConstants, replacing whatever those static fields held before.
	 */
	public static ArrayList<String> extractFbUserIdsFromFacebookResponse(HashMap<String, Object> response)
			throws ClassCastException
	{
		ArrayList<Object> arrayListOfObjects = (ArrayList<Object>) response.get("dummy_key");

		ArrayList<String> fbUserIDs = new ArrayList<String>();

		for (int i = 0; i < arrayListOfObjects.size(); i++)
		{
			fbUserIDs.add(((HashMap<String, Object>) arrayListOfObjects.get(i)).get("uid").toString());
		}

		DisplayConstants.fbUserIds = fbUserIDs;
		DisplayConstants.count = arrayListOfObjects.size();
		return fbUserIDs;
	}

	/**
	 * Reads the BaseColumns._ID column of the current row as a string.
	 */
	public static String getIdOfExercise(Cursor rowsCursor)
	{
		return rowsCursor.getString(rowsCursor.getColumnIndex(BaseColumns._ID));
	}

	/**
	 * The JSON "id" goes into exerciseId, and secondsExercised is kept as a string rather than a
	 * number.
	 */
	public static ActivityFeed parseJSONActivityFeedToActivityFeedObject(JSONObject activityFeed) throws JSONException
	{
		ActivityFeed feed = new ActivityFeed();
		if (!activityFeed.isNull("type"))
			feed.type = activityFeed.getString("type");
		if (!activityFeed.isNull("id"))
			feed.exerciseId = activityFeed.getString("id");
		if (!activityFeed.isNull("userID"))
			feed.userId = activityFeed.getString("userID");
		if (!activityFeed.isNull("startTime"))
			feed.startTime = activityFeed.getString("startTime");
		if (!activityFeed.isNull("endTime"))
			feed.endTime = activityFeed.getString("endTime");
		if (!activityFeed.isNull("exerciseActivity"))
			feed.exerciseActivity = activityFeed.getString("exerciseActivity");

		if (!activityFeed.isNull("secondsExercised"))
			feed.secondsExercised = activityFeed.getString("secondsExercised");
		return feed;

	}

	/**
	 * The JSON key "friendId" fills the object's id field.
	 */
	public static FriendSearch parseJSONSearchFriendToSearchFriendObject(JSONObject friend) throws JSONException
	{
		FriendSearch searchFriend = new FriendSearch();
		if (!friend.isNull("friendId"))
			searchFriend.id = friend.getString("friendId");
		if (!friend.isNull("firstName"))
			searchFriend.firstName = friend.getString("firstName");
		if (!friend.isNull("lastName"))
			searchFriend.lastName = friend.getString("lastName");
		if (!friend.isNull("imageUrl"))
			searchFriend.imageUrl = friend.getString("imageUrl");
		if (!friend.isNull("fbID"))
			searchFriend.fbID = friend.getString("fbID");
		return searchFriend;

	}

	/**
	 * Returns null for any type other than "activity" or "banner", and also for any exception
	 * inside the block. If "type" is missing, the field keeps its initial value; if that is null,
	 * the equals call throws and the catch turns the result into null.
	 */
	public static ActivityFeed parseJSONTimeLineFeedToActivityFeedObject(JSONObject activityFeed) throws JSONException
	{
		ActivityFeed timeLineFeed = new ActivityFeed();
		try
		{
			if (!activityFeed.isNull("type"))
				timeLineFeed.type = activityFeed.getString("type");
			// Activity entries keep the JSON "id" in exerciseId, while banner entries below keep
			// it in id.
			if (timeLineFeed.type.equals("activity"))
			{
				if (!activityFeed.isNull("id"))
					timeLineFeed.exerciseId = activityFeed.getString("id");
				if (!activityFeed.isNull("userID"))
					timeLineFeed.userId = activityFeed.getString("userID");
				if (!activityFeed.isNull("startTime"))
					timeLineFeed.startTime = activityFeed.getString("startTime");
				if (!activityFeed.isNull("endTime"))
					timeLineFeed.endTime = activityFeed.getString("endTime");
				if (!activityFeed.isNull("exerciseActivity"))
					timeLineFeed.exerciseActivity = activityFeed.getString("exerciseActivity");
				if (!activityFeed.isNull("secondsExercised"))
					timeLineFeed.secondsExercised = activityFeed.getString("secondsExercised");
				if (!activityFeed.isNull("firstName"))
					timeLineFeed.firstName = activityFeed.getString("firstName");
				if (!activityFeed.isNull("imageLink"))
					timeLineFeed.imageLink = activityFeed.getString("imageLink");
				if (!activityFeed.isNull("fbID"))
					timeLineFeed.fbID = activityFeed.getString("fbID");

			}
			else if (timeLineFeed.type.equals("banner"))
			{
				if (!activityFeed.isNull("startTime"))
					timeLineFeed.startTime = activityFeed.getString("startTime");
				if (!activityFeed.isNull("endTime"))
					timeLineFeed.endTime = activityFeed.getString("endTime");
				if (!activityFeed.isNull("linkURL"))
					timeLineFeed.linkURL = activityFeed.getString("linkURL");
				if (!activityFeed.isNull("imageLink"))
					timeLineFeed.imageLink = activityFeed.getString("imageLink");
				if (!activityFeed.isNull("id"))
					timeLineFeed.id = activityFeed.getString("id");
				if (!activityFeed.isNull("label"))
					timeLineFeed.label = activityFeed.getString("label");
			}
			else
				return null;
			// Reached only for the two handled types, so both kinds carry sortTime.
			if (!activityFeed.isNull("sortTime"))
				timeLineFeed.sortTime = activityFeed.getString("sortTime");
		}
		catch (Exception e)
		{
			timeLineFeed = null;
		}
		return timeLineFeed;
	}

	/**
	 * Copies the four optional keys, each only when present and not null.
	 */
	public static FriendWatch parseJSONWatchingFriendToWatchingFriendObject(JSONObject friend) throws JSONException
	{
		FriendWatch watchingFriend = new FriendWatch();
		if (!friend.isNull("id"))
			watchingFriend.id = friend.getString("id");
		if (!friend.isNull("firstName"))
			watchingFriend.firstName = friend.getString("firstName");
		if (!friend.isNull("middleName"))
			watchingFriend.middleName = friend.getString("middleName");
		if (!friend.isNull("lastName"))
			watchingFriend.lastName = friend.getString("lastName");
		return watchingFriend;

	}

	/**
	 * Runs the count query from DataLayerQueryBuilder and returns the first column of its first
	 * row. Any exception yields 0, so a return of 0 can mean an empty table or a failed query.
	 */
	public static int returnNumberOfRowsForATable(SQLiteDatabase database, String tableName)
	{
		int rowCount = 0;

		try
		{
			String countQuery = DataLayerQueryBuilder.getQueryForCountOfRowsInTable(tableName);
			Cursor cursor = database.rawQuery(countQuery, null);

			try
			{
				// moveToFirst is false when the query returns no rows, leaving the count at 0.
				if (cursor.moveToFirst())
				{
					// COUNT returns a single row with the count in column 0.
					rowCount = cursor.getInt(0);
				}
			}
			finally
			{
				// The inner finally closes the cursor even if reading the count throws; if
				// rawQuery itself throws, no cursor exists to close.
				cursor.close();
			}

		}
		catch (SQLiteException sqle)
		{

		}
		catch (Exception e)
		{
		}
		return rowCount;
	}

	/**
	 * Counts rows whose submitTime text starts with the string from Funcs.getCurrentUTCDate, using
	 * a LIKE prefix match. Errors return 0 the same way as returnNumberOfRowsForATable.
	 */
	public static int returnTodaysExerciseCount(SQLiteDatabase database, String tableName)
	{
		int rowCount = 0;

		String countQuery = null;
		Cursor cursor = null;

		try
		{

			// The trailing % makes any submitTime beginning with today's date string match,
			// whatever time follows it.
			countQuery =
					"SELECT COUNT (*) FROM " + tableName + " where submitTime  like '"
							+ Funcs.getCurrentUTCDate() + "%'";
			cursor = database.rawQuery(countQuery, null);

			if (cursor.moveToFirst())
			{
				rowCount = cursor.getInt(0);
			}

		}
		catch (SQLiteException sqle)
		{
		}
		catch (Exception e)
		{
		}
		finally
		{
			// cursor stays null when building the query or rawQuery throws, hence the check before
			// closing.
			if (cursor != null)
				cursor.close();
		}
		return rowCount;
	}

	/**
	 * Linear scan returning the first field whose name equals columnName ignoring case, in the
	 * order the array holds them, or null when none matches.
	 */
	private static Field searchAndReturnFieldIgnoringCase(Field[] fields, String columnName)
	{
		Field matchedField = null;
		for (Field field : fields)
		{
			if (columnName.compareToIgnoreCase(field.getName()) == 0)
			{
				matchedField = field;
				break;
			}
		}
		return matchedField;
	}

	/**
	 * Same case-insensitive scan as searchAndReturnFieldIgnoringCase, but returns the field's
	 * declared class; null tells addValueFromJsonToContentValuesAccordingToType to skip the key.
	 */
	private static Type searchAndReturnPrimitveType(Field[] fields, String columnName)
	{
		Type primitiveType = null;
		for (Field infoField : fields)
		{
			if (columnName.compareToIgnoreCase(infoField.getName()) == 0)
			{
				primitiveType = infoField.getType();
				break;
			}
		}
		return primitiveType;
	}

	/**
	 * Reads columnName from the cursor's current row and stores it into target's field, picking
	 * the getter and setter from the field's declared type. Primitive fields use the typed setters
	 * such as setInt, and wrapper fields use set with the boxed value. Booleans are true only for
	 * a stored 1. A field of any other type is left untouched.
	 */
	private static void setValueInFieldFromCursorAccordingToItsType(Field infoField, Cursor result,
			String columnName, Object target) throws IllegalArgumentException, IllegalAccessException
	{
		Type primitiveType = infoField.getType();
		if (primitiveType == boolean.class)
			infoField.setBoolean(target,
					result.getInt(result.getColumnIndex(columnName)) == 1 ? true : false);
		else if (primitiveType == Boolean.class)
			infoField.set(target,
					result.getInt(result.getColumnIndex(columnName)) == 1 ? true : false);
		else if (primitiveType == int.class)
			infoField.setInt(target, result.getInt(result.getColumnIndex(columnName)));
		else if (primitiveType == Integer.class)
			infoField.set(target, result.getInt(result.getColumnIndex(columnName)));
		else if (primitiveType == long.class)
			infoField.setLong(target, result.getLong(result.getColumnIndex(columnName)));
		else if (primitiveType == Long.class)
			infoField.set(target, result.getLong(result.getColumnIndex(columnName)));
		else if (primitiveType == float.class)
			infoField.setFloat(target, result.getFloat(result.getColumnIndex(columnName)));
		else if (primitiveType == Float.class)
			infoField.set(target, result.getFloat(result.getColumnIndex(columnName)));
		else if (primitiveType == double.class)
			infoField.setDouble(target, result.getDouble(result.getColumnIndex(columnName)));
		else if (primitiveType == Double.class)
			infoField.set(target, result.getDouble(result.getColumnIndex(columnName)));
		else if (primitiveType == String.class)
			infoField.set(target, result.getString(result.getColumnIndex(columnName)));
	}
}
