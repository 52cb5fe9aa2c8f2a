/*
 * Keeps a local SQLite copy of one user's fitness data and refreshes it from a web service. The
 * data covers profile, level, exercise sessions with their points, medals, weight, water, sleep,
 * friends, coworkers, chatter topics and app settings. Update methods fetch JSON through the
 * shared WebServiceHelper, where any failure becomes a null response, and turn it into
 * ContentValues with DataLayerFormatConverter. They then either drop, recreate and refill a table,
 * or upsert the single row at _id 1. Read methods map rows back to entity objects and mostly catch
 * database errors, returning null or an empty list. All database work uses the db handle opened by
 * the constructor, which stays null if opening fails.
 */
package com.zaltato.client.android.model;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.ApplicationSettings;
import com.zaltato.client.android.entities.Coworkers;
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
import com.zaltato.client.android.entities.Reward;
import com.zaltato.client.android.entities.RewardOption;
import com.zaltato.client.android.entities.Sleep;
import com.zaltato.client.android.entities.SummaryCard;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WaterInTake;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.lorlanix.facebook.Util;
import com.lorlanix.zaltato.data.ApplicationConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLayer {
	/**
	 * Process-wide singleton: each constructor call passes its own context to setContext on this
	 * same shared instance, so every DataLayer talks to the network through one helper object.
	 */
	WebServiceHelper webServiceHelper;
	/**
	 * The single database handle used by every query and write in this class; deleteDataBase
	 * replaces it with a fresh handle obtained from mainDb.
	 */
	SQLiteDatabase db;
	/**
	 * Open helper that owns schema creation and upgrades; it is kept after construction so
	 * deleteDataBase can reopen the database once the file has been removed.
	 */
	ZaltatoSQLiteDatabase mainDb;
	Model dataModel;
	/**
	 * Context used for preference writes and for exercise-type conversion; getUserInfo checks it
	 * for null before touching preferences.
	 */
	Context mContext;
	/**
	 * Static, so one flag is shared by every instance. When true, the next
	 * updateExerciseSessionsForPast30Days asks for the full 30-day window instead of only sessions
	 * after the newest stored start time, and resets it to false.
	 */
	public static boolean activityEdited = false;
	/**
	 * Converts grams to kilograms rounded to two decimals: divide by 1000, scale by 100, round,
	 * scale back. For 68349 g that is 68.349, then 6834.9, rounded to 6835, giving 68.35; 72500 g
	 * gives exactly 72.5.
	 */
	private double convertGramsToKg(int value) {
		return (Math.round((value/1000f)*100.00))/100.00;
	}

	
	/**
	 * Projection map handed to SQLiteQueryBuilder in query(); requested column names are looked up
	 * here and replaced by the SQL on the right-hand side, so search callers can ask for
	 * suggestion columns the FTS table does not physically have.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	/**
	 * The suggestion text column maps to itself because the FTS table's only column has that same
	 * name (suggest_text_1). The three id columns all alias the FTS rowid, so a suggestion cursor
	 * gets an _id, an intent data id and a shortcut id that are the same row number; asking for
	 * _id yields "rowid AS _id".
	 */
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(BaseColumns._ID, "rowid AS " +
				BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
				SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}
	/**
	 * Opens the database through the helper, which creates or upgrades it on first use, then wires
	 * up the shared web helper and a Model. Any exception while opening is ignored, which leaves
	 * db null for every later call in this class.
	 */
	private DataLayer(Context context) {
		try {
			mainDb = new ZaltatoSQLiteDatabase(context);
			db = mainDb.getWritableDatabase();
		} catch(Exception e) {
			
		}
		webServiceHelper = WebServiceHelper.INSTANCE;
		webServiceHelper.setContext(context);
		mContext = context;
		dataModel = new Model(context);
	}
	/**
	 * Factory used instead of the private constructor; every call builds a new instance with its
	 * own helper and its own database handle rather than reusing an existing one.
	 */
	public static DataLayer init(final Context context){	
		return new DataLayer(context);
	}
	/**
	 * Drops and recreates nine tables (medals, levelInfo, exerciseList, weight, waterIntake,
	 * sleep, pointsAwarded, exerciseFriends, coWorkers), so they come back empty. userInfo,
	 * clientApplicationSettings, exerciseTypes, the search table, chatterTopics,
	 * userPreWorkoutReward and exerciseFriendRequests keep their rows. Exceptions from execSQL are
	 * not caught here and reach the caller.
	 */
	public void recreateTablesExeceptUserInfo() {
		db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("medals"));
		// Each CREATE statement in this method is repeated in onCreate, onUpgrade and the
		// per-table refresh methods. A column change has to be made in every copy, otherwise the
		// table's shape depends on which path last built it.
		db.execSQL(
				"CREATE TABLE \"medals\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"timesAwarded\" INTEGER NOT NULL  DEFAULT 0, \"id\" VARCHAR, \"userID\" VARCHAR, \"userMedalID\" VARCHAR, \"userName\" VARCHAR, \"isNew\" VARCHAR, \"medal_id\" VARCHAR, \"medal_displayName\" VARCHAR, \"medal_imageLink\" VARCHAR, \"medal_longDescription\" VARCHAR, \"medal_shortDescription\" VARCHAR, \"medal_name\" VARCHAR)");
		db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("levelInfo"));
		db.execSQL(
				"CREATE TABLE \"levelInfo\" ( \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,  \"beginningPointsNextLevel\" INTEGER ,  \"beginningPointsThisLevel\" INTEGER ,  \"pointsToNextLevel\" INTEGER ,  \"lifetimeXP\" INTEGER ,  \"thisMonthXP\" INTEGER ,  \"thisMonthActiveSeconds\" INTEGER ,  \"thisMonthDistanceMeters\" INTEGER ,  \"lastMonthXP\" INTEGER ,  \"lastMonthActiveSeconds\" INTEGER ,  \"lastMonthDistanceMeters\" INTEGER ,  \"thisWeekXP\" INTEGER ,  \"thisWeekActiveSeconds\" INTEGER ,  \"thisWeekDistanceMeters\" INTEGER ,  \"lastWeekXP\" INTEGER ,  \"lastWeekActiveSeconds\" INTEGER ,  \"lastWeekDistanceMeters\" INTEGER ,  \"yesterdayXP\" INTEGER ,  \"yesterdayActiveSeconds\" INTEGER ,  \"yesterdayDistanceMeters\" INTEGER ,  \"todayXP\" INTEGER ,  \"todayActiveSeconds\" VARCHAR ,  \"todayDistanceMeters\" INTEGER, \"thisWeekActiveDays\" INTEGER, \"thisMonthActiveDays\" INTEGER, \"averagePointsPerWorkout\" INTEGER, \"estimatedWorkoutsToNextLevel\" INTEGER ,  \"thisChallengeXP\" INTEGER,  \"thisChallengeActiveSeconds\" INTEGER,  \"thisChallengeActiveDays\" INTEGER,  \"thisChallengeDistanceMeters\" INTEGER)");
		db.execSQL(
				DataLayerQueryBuilder.getQueryForDropTable("exerciseList"));
		db.execSQL(
				"CREATE TABLE \"exerciseList\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"id\" VARCHAR ,  \"startTime\" DATETIME ,  \"endTime\" DATETIME ,  \"secondsExercised\" INTEGER NOT NULL Default 0 ,  \"secondsActive\" VARCHAR NOT NULL Default 0 ,  \"exerciseActivity\" VARCHAR ,\"exerciseDisplayActivity\" VARCHAR ,  \"startEnergy\" NUMERIC NOT NULL Default 0 ,  \"metricsFile\" VARCHAR ,  \"secondsWarped\" INTEGER ,  \"stepCount\" INTEGER ,  \"distanceInMeters\" INTEGER ,  \"distanceClimbedInMeters\" INTEGER ,  \"submitTime\" DATETIME, \"isSelfReported\" VARCHAR ,  \"isDistanceBased\" VARCHAR,\"caloriesBurned\" INTEGER) ");
		// All three health tables are dropped before any is recreated; none of these statements
		// depends on another table, so the order among them does not affect the result.
		db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("weight"));
		db
				.execSQL(DataLayerQueryBuilder
						.getQueryForDropTable("waterIntake"));
		db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("sleep"));
		db.execSQL(
				"CREATE TABLE \"weight\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"weightId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"weightInGrams\" INTEGER NOT NULL Default 0 ,  \"weightInPounds\" INTEGER NOT NULL Default 0 ) ");
		db.execSQL(
				"CREATE TABLE \"waterIntake\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"waterIntakeId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInLiters\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInOunces\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInQuarts\" INTEGER NOT NULL Default 0) ");
		db.execSQL(
				"CREATE TABLE \"sleep\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"sleepId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"sleepInHours\" INTEGER NOT NULL Default 0 ,  \"sleepInMinutes\" INTEGER NOT NULL Default 0 ,  \"sleepInSeconds\" INTEGER NOT NULL Default 0) ");
		db.execSQL(
				DataLayerQueryBuilder.getQueryForDropTable("pointsAwarded"));
		// pointsAwarded rows link to a session only through exerciseListId, the local _id of an
		// exerciseList row. There is no foreign key, so clearing one of the two tables without the
		// other leaves points without a session or sessions without points.
		db.execSQL(
				"CREATE TABLE \"pointsAwarded\" (  \"exerciseListId\" INTEGER NOT NULL ,  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"amount\" NUMERIC NOT NULL Default 0 ,  \"shortDescription\" VARCHAR ,  \"longDescription\" VARCHAR ,  \"source\" VARCHAR ,  \"imageLink\" VARCHAR ,  \"displayName\" VARCHAR,  \"medalName\" VARCHAR) ");
		db.execSQL(
				DataLayerQueryBuilder.getQueryForDropTable("exerciseFriends"));
		db.execSQL(
				"CREATE TABLE \"exerciseFriends\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"userID\" VARCHAR NOT NULL ,  \"firstName\" VARCHAR ,  \"middleName\" VARCHAR ,  \"lastName\" VARCHAR ,  \"fbID\" VARCHAR ,  \"fbImageUrl\" VARCHAR ,  \"userLevel\" INTEGER NOT NULL Default 0 ,  \"thisWeekXP\" INTEGER NOT NULL Default 0,  \"thisMonthXP\" INTEGER NOT NULL Default 0 , \"socializeID\" NUMERIC NOT NULL Default 0,  \"monthTimeInSeconds\" INTEGER NOT NULL Default 0,  \"weekTimeInSeconds\" INTEGER NOT NULL Default 0   )");
		db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("coWorkers"));
		db.execSQL(
				"CREATE TABLE \"coWorkers\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"userID\" VARCHAR NOT NULL ,  \"firstName\" VARCHAR ,  \"middleName\" VARCHAR ,  \"lastName\" VARCHAR ,  \"fbID\" VARCHAR ,  \"fbImageUrl\" VARCHAR ,  \"userLevel\" INTEGER NOT NULL Default 0 ,  \"thisWeekXP\" INTEGER NOT NULL Default 0,  \"thisMonthXP\" INTEGER NOT NULL Default 0 , \"socializeID\" NUMERIC NOT NULL Default 0,  \"monthTimeInSeconds\" INTEGER NOT NULL Default 0,  \"weekTimeInSeconds\" INTEGER NOT NULL Default 0   )");
	}

	/**
	 * Returns true when the session query yields at least one row. Callers pass the session's
	 * server "id" field, so this is how the sync code decides between inserting a session and
	 * updating or skipping it.
	 */
	private boolean doesExerciseExist(String id) {
		Cursor cursor;
		boolean isRecordExist = false;
		cursor = db.rawQuery(DataLayerQueryBuilder
				.getQueryToGetExerciseSession(id), null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				isRecordExist = true;
			} else {
				isRecordExist = false;
			}
		} else {
			isRecordExist = false;
		}
		cursor.close();
		return isRecordExist;
	}

	/**
	 * Callers pass the local exerciseList _id as text. A true result means pointsAwarded already
	 * holds rows for that session, which storePointsEarnedListOnAcityUpdate then deletes before
	 * reinserting.
	 */
	private boolean doesPointExistForSession(String id) {
		Cursor cursor;
		boolean isRecordExist = false;
		cursor = db.rawQuery(DataLayerQueryBuilder
				.getQueryToGetExerciseSessionPoint(id), null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				isRecordExist = true;
			} else {
				isRecordExist = false;
			}
		} else {
			isRecordExist = false;
		}
		cursor.close();
		return isRecordExist;
	}
	
	/**
	 * Checks exerciseFriends by Facebook id; storeFriendsList uses it to keep one row per fbID
	 * within a single refresh.
	 */
	private boolean doesFriendExists(String fbid) {
		Cursor cursor;
		boolean isRecordExist = false;
		cursor = db.rawQuery(DataLayerQueryBuilder
				.getQueryToGetFindFriends(fbid), null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				isRecordExist = true;
			} else {
				isRecordExist = false;
			}
		} else {
			isRecordExist = false;
		}
		cursor.close();
		return isRecordExist;
	}
	

	/**
	 * Maps a server session id to the local _id of its exerciseList row, or null when the session
	 * is not stored. updateActivityDetails uses it to link refreshed points to the existing row.
	 */
	private String getLocalExerciseSessionId(String sessionId) {
		String localId = null;
		Cursor cursor;
		cursor = db.rawQuery(DataLayerQueryBuilder
				.getQueryToGetExerciseSession(sessionId), null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				localId = DataLayerFormatConverter.getIdOfExercise(cursor);
			}
		}
		cursor.close();
		return localId;
	}

	/**
	 * Row count of the friend-request table, or 0 when counting fails. The table is created only
	 * by updateExerciseFriendRequests, so before the first refresh the query errors and 0 comes
	 * back.
	 */
	public int getExerciseFriendRequestsCount() {
		int count = 0;
		try {
			count = DataLayerFormatConverter.returnNumberOfRowsForATable(db,
					"exerciseFriendRequests");
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return count;
	}
	
	/**
	 * GET wrapper shared by most update methods. Every failure is logged and turned into null, so
	 * callers read null as "leave local data unchanged". itemLogInfo only labels the log lines.
	 */
	private String getResponseFromWebService(String api, String itemLogInfo){
		String responseString = null;
		try {
			responseString = webServiceHelper.getFromWebService(api);
			// Reached only when the call returned without throwing, so a URI whose request failed
			// is not written to this log.
			Log.e("","--->apiURI "+api);
		} catch (ClientProtocolException e1) {
			Logger.writeLine("Possible Error: Incorrect Query");
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		} catch (IOException e1) {
			Logger.writeLine("Possible Error: Internet Connection not present");
			Logger
					.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		} catch (Exception e1) {
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		}
		return responseString;
	}
	
	/**
	 * Same as the two-argument form but passes isSearch through to the helper. It is used for
	 * friend search and for the sleep, water and weight histories.
	 */
	private String getResponseFromWebService(String api, String itemLogInfo, boolean isSearch){
		String responseString = null;
		try {
			responseString = webServiceHelper.getFromWebService(api,isSearch);
		} catch (ClientProtocolException e1) {
			Logger.writeLine("Possible Error: Incorrect Query");
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		} catch (IOException e1) {
			Logger.writeLine("Possible Error: Internet Connection not present");
			Logger
					.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		} catch (Exception e1) {
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		}
		return responseString;
	}

	/**
	 * POST counterpart of getResponseFromWebService with the same null-on-failure rule; postData
	 * is handed to postOnWebService unchanged.
	 */
	private String getPostResponseFromWebService(String api,
			String postData, String itemLogInfo) {
		String responseString = null;
		try {
			responseString = webServiceHelper
					.postOnWebService(api, postData);
		} catch (ClientProtocolException e1) {
			Logger.writeLine("Possible Error: Incorrect Query");
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		} catch (IOException e1) {
			Logger.writeLine("Possible Error: Internet Connection not present");
			Logger
					.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		} catch (Exception e1) {
			Logger.writeLine("Cannot get response to update " + itemLogInfo);
		}
		return responseString;
	}
	
	/**
	 * Fills the sleep table from a history response. updateSleep drops and recreates the table
	 * just before calling this, so rows are only appended here and never matched against existing
	 * ones.
	 */
	private void insertValuesToSleep(String json)
	{
		JSONObject object;
		try 
		{
			object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("sleepHistory");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				
				ContentValues values =  new ContentValues();
				JSONObject sleepJson = jsonArray.getJSONObject(i);
				// Each entry wraps its fields in a nested object, so the expected shape is
				// {"sleepHistory":[{"sleep":{...}}, ...]}. An entry without it throws out of the
				// loop: the entries after it are not stored, while rows already inserted remain.
				JSONObject jsObj = sleepJson.getJSONObject("sleep");
				
				// The SleepJsonKeys values serve both as JSON keys and as column names, so each
				// must match a column in the sleep CREATE statement. A field that is absent or
				// JSON null is left out of the values, and the column takes its default (0 for the
				// numeric ones).
				if(!jsObj.isNull(Sleep.SleepJsonKeys.SLEEP_ID.getValue()))
				{
					values.put(Sleep.SleepJsonKeys.SLEEP_ID.getValue(),
							jsObj.getString(Sleep.SleepJsonKeys.SLEEP_ID.getValue()));
				}
				
				if(!jsObj.isNull(Sleep.SleepJsonKeys.RECORDED_DATE.getValue()))
				{
					values.put(Sleep.SleepJsonKeys.RECORDED_DATE.getValue(),
							jsObj.getString(Sleep.SleepJsonKeys.RECORDED_DATE.getValue()));
				}
				
				if(!jsObj.isNull(Sleep.SleepJsonKeys.OFFSET.getValue()))
				{
					values.put(Sleep.SleepJsonKeys.OFFSET.getValue(),
							jsObj.getInt(Sleep.SleepJsonKeys.OFFSET.getValue()));
				}
				
				// Seconds are never copied, so sleepInSeconds keeps its default of 0 in every row
				// written here.
				if(!jsObj.isNull(Sleep.SleepJsonKeys.SLEEP_IN_HOURS.getValue()))
				{
					values.put(Sleep.SleepJsonKeys.SLEEP_IN_HOURS.getValue(),
							jsObj.getInt(Sleep.SleepJsonKeys.SLEEP_IN_HOURS.getValue()));
				}
				
				if(!jsObj.isNull(Sleep.SleepJsonKeys.SLEEP_IN_MINUTES.getValue()))
				{
					values.put(Sleep.SleepJsonKeys.SLEEP_IN_MINUTES.getValue(),
							jsObj.getInt(Sleep.SleepJsonKeys.SLEEP_IN_MINUTES.getValue()));
				}
				
				// A failing insert is logged and the loop moves on to the next entry.
				try {
					db.insert("sleep", null, values);

				} catch (Exception e1) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write PreWorkoutReward Content Values to Database.");
				}
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}catch (Exception e) {
		}

	}
	
	/**
	 * Fills waterIntake from {"waterIntakeHistory":[{"waterIntake":{...}}]}. Only id, date, offset
	 * and ounces are copied, so the liters and quarts columns keep their default of 0.
	 */
	private void insertValuesToWater(String json)
	{
		JSONObject object;
		try 
		{
			object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("waterIntakeHistory");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				
				ContentValues values =  new ContentValues();
				JSONObject waterInTakeJson = jsonArray.getJSONObject(i);
				JSONObject jsObj = waterInTakeJson.getJSONObject("waterIntake");
				
				// Same present-and-not-null rule as the sleep loader; the WaterInTakeJsonKeys
				// values must equal the column names of waterIntake.
				if(!jsObj.isNull(WaterInTake.WaterInTakeJsonKeys.WATER_IN_TAKE_ID.getValue()))
				{
					values.put(WaterInTake.WaterInTakeJsonKeys.WATER_IN_TAKE_ID.getValue(),
							jsObj.getString(WaterInTake.WaterInTakeJsonKeys.WATER_IN_TAKE_ID.getValue()));
				}
				
				if(!jsObj.isNull(WaterInTake.WaterInTakeJsonKeys.RECORDED_DATE.getValue()))
				{
					values.put(WaterInTake.WaterInTakeJsonKeys.RECORDED_DATE.getValue(),
							jsObj.getString(WaterInTake.WaterInTakeJsonKeys.RECORDED_DATE.getValue()));
				}
				
				if(!jsObj.isNull(WaterInTake.WaterInTakeJsonKeys.OFFSET.getValue()))
				{
					values.put(WaterInTake.WaterInTakeJsonKeys.OFFSET.getValue(),
							jsObj.getInt(WaterInTake.WaterInTakeJsonKeys.OFFSET.getValue()));
				}
				
				if(!jsObj.isNull(WaterInTake.WaterInTakeJsonKeys.WATER_INTAKE_IN_OUNCES.getValue()))
				{
					values.put(WaterInTake.WaterInTakeJsonKeys.WATER_INTAKE_IN_OUNCES.getValue(),
							jsObj.getInt(WaterInTake.WaterInTakeJsonKeys.WATER_INTAKE_IN_OUNCES.getValue()));
				}
							
				try {
					db.insert("waterIntake", null, values);

				} catch (Exception e1) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write PreWorkoutReward Content Values to Database.");
				}
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}catch (Exception e) {
		}

	}
	
	/**
	 * Fills weight from {"weightHistory":[{"weight":{...}}]} and then saves the ideal weight range
	 * as two display strings in the displayPrefs preferences.
	 */
	private void isertValuesToWeight(String json)
	{
		JSONObject object;
		try 
		{
			object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("weightHistory");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				
				ContentValues values =  new ContentValues();
				JSONObject jsonWeight = jsonArray.getJSONObject(i);
				JSONObject jsObj = jsonWeight.getJSONObject("weight");
				
				if(!jsObj.isNull(Weight.WeightJsonKeys.WEIGHT_ID.getValue()))
				{
					values.put(Weight.WeightJsonKeys.WEIGHT_ID.getValue(),
							jsObj.getString(Weight.WeightJsonKeys.WEIGHT_ID.getValue()));
				}
				
				if(!jsObj.isNull(Weight.WeightJsonKeys.RECORDED_DATE.getValue()))
				{
					values.put(Weight.WeightJsonKeys.RECORDED_DATE.getValue(),
							jsObj.getString(Weight.WeightJsonKeys.RECORDED_DATE.getValue()));
				}
				
				if(!jsObj.isNull(Weight.WeightJsonKeys.OFFSET.getValue()))
				{
					values.put(Weight.WeightJsonKeys.OFFSET.getValue(),
							jsObj.getInt(Weight.WeightJsonKeys.OFFSET.getValue()));
				}
				
				
				// Grams and pounds are both stored as the server sent them; neither is computed
				// from the other here.
				if(!jsObj.isNull(Weight.WeightJsonKeys.WEIGHT_IN_GRAMS.getValue()))
				{
					values.put(Weight.WeightJsonKeys.WEIGHT_IN_GRAMS.getValue(),
							jsObj.getInt(Weight.WeightJsonKeys.WEIGHT_IN_GRAMS.getValue()));
				}
							
				if(!jsObj.isNull(Weight.WeightJsonKeys.WEIGHT_IN_POUNDS.getValue()))
				{
					values.put(Weight.WeightJsonKeys.WEIGHT_IN_POUNDS.getValue(),
							jsObj.getInt(Weight.WeightJsonKeys.WEIGHT_IN_POUNDS.getValue()));
				}
				try {
					db.insert("weight", null, values);

				} catch (Exception e1) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write PreWorkoutReward Content Values to Database.");
				}
			}
			// Both ideal-weight arrays are read as a two-element [low, high] range after the loop.
			// If either key is missing, the JSONException comes after all rows are inserted, so
			// the rows stay. The preference strings are then left as they were, or only the KG one
			// changes when just the pounds array is missing.
			JSONArray jsonArrIdealWeightInGrams = object.getJSONArray("idealWeightInGrams");
			Log.i("idealweight", "arr length =  "+ jsonArrIdealWeightInGrams.length());
			
			// With [60000, 72500] this stores "60.0 - 72.5 KG", because convertGramsToKg returns a
			// double, which prints with at least one decimal.
			savePreferences("displayPrefs", "idealWeightStringKG", convertGramsToKg(jsonArrIdealWeightInGrams.getInt(0)) + " - " + convertGramsToKg(jsonArrIdealWeightInGrams.getInt(1)) + " KG");
			JSONArray jsonArrIdealWeightInPounds = object.getJSONArray("idealWeightInPounds");
			Log.i("idealweight", "idealWeightInPounds arr length =  "+ jsonArrIdealWeightInPounds.length());
			// Pounds are printed as integers, so [132, 160] gives "132 - 160 Pounds".
			savePreferences("displayPrefs", "idealWeightStringPounds", jsonArrIdealWeightInPounds.getInt(0) + " - " + jsonArrIdealWeightInPounds.getInt(1) + " Pounds");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}catch (Exception e) {
		}

	}
	
	
	
	
	/**
	 * Converts every entry or none. Any failure replaces the list with null, so callers get either
	 * all points or null, never a partial list.
	 */
	private ArrayList<PointsEarned> parsePointsEarnedFromJsonArray(
			JSONArray arr) {
		PointsEarned pointsEarned;
		ArrayList<PointsEarned> pointsList = new ArrayList<PointsEarned>();
		try {
			for (int i = 0; i < arr.length(); i++) {
				pointsEarned = DataLayerFormatConverter
						.convertJSONPointAwardedToObject(arr.getJSONObject(i));
				pointsList.add(pointsEarned);
			}
		} catch (Exception e) {
			pointsList = null;
		}
		return pointsList;
	}

	/**
	 * Same all-or-null rule as parsePointsEarnedFromJsonArray, applied to medal entries.
	 */
	private ArrayList<MedalsEarned> parseMedalsEarnedFromJsonArray(JSONArray arr) {
		MedalsEarned medalEarned;
		ArrayList<MedalsEarned> medalList = new ArrayList<MedalsEarned>();
		try {
			for (int i = 0; i < arr.length(); i++) {
				medalEarned = DataLayerFormatConverter
						.convertJSONMedalsEarnedToObject(arr.getJSONObject(i));
				medalList.add(medalEarned);
			}
		} catch (Exception e) {
			medalList = null;
		}
		return medalList;
	}

	/**
	 * An empty array leaves the stored medals untouched. Otherwise the table is rebuilt and
	 * refilled, so medals missing from the new response disappear locally.
	 */
	private void storeMedalsList(final JSONArray arr) {
		ContentValues cvStores = null;
		if (arr.length() > 0) {
			db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("medals"));
			db.execSQL(
					"CREATE TABLE \"medals\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"timesAwarded\" INTEGER NOT NULL  DEFAULT 0, \"id\" VARCHAR, \"userID\" VARCHAR, \"userMedalID\" VARCHAR, \"userName\" VARCHAR, \"isNew\" VARCHAR, \"medal_id\" VARCHAR, \"medal_displayName\" VARCHAR, \"medal_imageLink\" VARCHAR, \"medal_longDescription\" VARCHAR, \"medal_shortDescription\" VARCHAR, \"medal_name\" VARCHAR)");
			for (int i = 0; i < arr.length(); i++) {
				try {
					cvStores = DataLayerFormatConverter
							.convertJSONMedalToContentValues(arr
									.getJSONObject(i));
				} catch (JSONException e) {
					Logger.writeLine("Possible Error: Incorrect Reponse");
					Logger
							.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
					Logger.writeLine("Possible Error: Incorrect Index.");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for medals.");
					// A malformed entry is skipped. Any other conversion failure returns at once,
					// leaving only the medals inserted so far in the freshly emptied table.
					continue;
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Type Conversion Error");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for medals.");
					return;
				}
				try {
					db.insert("medals", null, cvStores);
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write userInfo Content Values to Database.");
					// An insert failure ends the loop, so the medals after it are not stored.
					break;
				}
			}
		}
	}

	private void storeRewardsList(final JSONArray arr) {
		if (arr.length() > 0) {
		}
	}

	/**
	 * Inserts the awarded points for one session; id is the local exerciseList _id written into
	 * each row's exerciseListId. A null or empty array does nothing. Unlike the update variant it
	 * never deletes, so two calls with the same id would store the points twice. Its callers here
	 * call it only right after inserting a new session row.
	 */
	private void storePointsEarnedList(final JSONArray arr, String id,
			SQLiteDatabase dbToInsertTo) {
		ContentValues cvStores = null;
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				try {
					cvStores = DataLayerFormatConverter
							.convertJSONPointAwardedToContentValues(arr
									.getJSONObject(i), id);
				} catch (JSONException e) {
					Logger.writeLine("Possible Error: Incorrect Reponse");
					Logger
							.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
					Logger.writeLine("Possible Error: Incorrect Index.");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for medals.");
					continue;
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Type Conversion Error");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for medals.");
					return;
				}
				try {
					dbToInsertTo
							.insert("pointsAwarded", null, cvStores);
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write userInfo Content Values to Database.");
					break;
				}
			}
		}
	}

	/**
	 * Replaces rather than appends: existing points for the session are deleted first, so a
	 * refreshed session ends up with exactly the points of the latest response. The delete only
	 * happens when the new array is non-empty; a null or empty array keeps the old points.
	 */
	private void storePointsEarnedListOnAcityUpdate(final JSONArray arr,
			String id, SQLiteDatabase dbToInsertTo) {
		ContentValues cvStores = null;
		if (arr != null && arr.length() > 0) {
			try{
			// A failure in the existence check or the delete is ignored, and the inserts below
			// still run.
			if(doesPointExistForSession(id)){
				dbToInsertTo.delete("pointsAwarded", "exerciseListId=?",  new String[]{id});
			}}catch(Exception e){
				
			}
			for (int i = 0; i < arr.length(); i++) {
				try {
					cvStores = DataLayerFormatConverter
							.convertJSONPointAwardedToContentValues(arr
									.getJSONObject(i), id);
				} catch (JSONException e) {
					Logger.writeLine("Possible Error: Incorrect Reponse");
					Logger
							.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
					Logger.writeLine("Possible Error: Incorrect Index.");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for medals.");
					continue;
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Type Conversion Error");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for medals.");
					return;
				}
				try {
					dbToInsertTo
							.insert("pointsAwarded", null, cvStores);
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write userInfo Content Values to Database.");
					break;
				}
			}
		}
	}

	/**
	 * Stores one string preference in the named preferences file through PreferenceHelper.
	 */
	private void savePreferences(String fileName, String key, String value) {
		PreferenceHelper.putStringPreference(mContext, fileName, key,
				value);
	}

	/**
	 * Empties the friend-request table by dropping and recreating it; nothing is fetched here.
	 * updateNexerciserFriendRequests calls it only after the new response has parsed, then inserts
	 * the fresh requests. Any SQL error is ignored.
	 */
	public void updateExerciseFriendRequests() {
		try {
			db
					.execSQL(DataLayerQueryBuilder
							.getQueryForDropTable("exerciseFriendRequests"));
			db
					.execSQL(
							"CREATE TABLE \"exerciseFriendRequests\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"requesterId\" VARCHAR NOT NULL ,"+
							"\"firstName\" VARCHAR ,  \"lastName\" VARCHAR ,  \"imageUrl\" VARCHAR , \"status\" VARCHAR , \"fbID\" VARCHAR )");
		} catch (SQLiteException e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Empties exerciseFriends the same way. The friend refresh methods call it once a response has
	 * arrived and before parsing it.
	 */
	public void updateExerciseFriends() {
		try {
			db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("exerciseFriends"));
			db
					.execSQL(
							"CREATE TABLE \"exerciseFriends\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"userID\" VARCHAR NOT NULL ,  \"firstName\" VARCHAR ,  \"middleName\" VARCHAR ,  \"lastName\" VARCHAR ,  \"fbID\" VARCHAR ,  \"fbImageUrl\" VARCHAR ,  \"userLevel\" INTEGER NOT NULL Default 0 ,  \"thisWeekXP\" INTEGER NOT NULL Default 0,  \"thisMonthXP\" INTEGER NOT NULL Default 0 , \"socializeID\" NUMERIC NOT NULL Default 0,  \"monthTimeInSeconds\" INTEGER NOT NULL Default 0,  \"weekTimeInSeconds\" INTEGER NOT NULL Default 0   )");
		} catch (SQLiteException e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Empties coWorkers, which onCreate never creates. This method and
	 * recreateTablesExeceptUserInfo are the places it gets created, so coworker reads before
	 * either has run find no table and return empty results.
	 */
	public void updateCoworkers() {
		try {
			db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("coWorkers"));
			db
					.execSQL(
							"CREATE TABLE \"coWorkers\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"userID\" VARCHAR NOT NULL ,  \"firstName\" VARCHAR ,  \"middleName\" VARCHAR ,  \"lastName\" VARCHAR ,  \"fbID\" VARCHAR ,  \"fbImageUrl\" VARCHAR ,  \"userLevel\" INTEGER NOT NULL Default 0 ,  \"thisWeekXP\" INTEGER NOT NULL Default 0,  \"thisMonthXP\" INTEGER NOT NULL Default 0 , \"socializeID\" NUMERIC NOT NULL Default 0,  \"monthTimeInSeconds\" INTEGER NOT NULL Default 0,  \"weekTimeInSeconds\" INTEGER NOT NULL Default 0   )");
		} catch (SQLiteException e) {

		} catch (Exception e) {

		}
	}
	/**
	 * Each array element must carry a "userInfo" object, which becomes one coWorkers row; rows are
	 * not checked for duplicates. A malformed element is skipped, any other conversion error stops
	 * the whole store, and an insert failure ends the loop.
	 */
	private void storeCoworkersList(final JSONArray jsonArray, SQLiteDatabase db, String UID) {
		ContentValues cv = null;
		for (int i =0; i<jsonArray.length(); i++) {
			try {
				cv = DataLayerFormatConverter
						.convertJSONCoworkerToContentValues(jsonArray.getJSONObject(i).getJSONObject("userInfo"));
				jsonArray.getJSONObject(i).getJSONObject("userInfo");
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Incorrect Reponse");
				Logger
						.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
				Logger.writeLine("Possible Error: Incorrect Index.");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for friend.");
				continue;
			} catch (Exception e) {
				Logger.writeLine("Possible Error: Type Conversion Error");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for friend.");
				return;
			}
			try {
				db.insert("coWorkers", null, cv);
			} catch (Exception e) {
				Logger.writeLine("Possible Error: Where clause is invalid");
				Logger
						.writeLine("Cannot write userInfo Content Values to Database.");
				break;
			}
		}
	}
	
	
	/**
	 * Like storeCoworkersList, but it skips an element whose fbID is already in exerciseFriends,
	 * so repeated entries in one response end up as a single row.
	 */
	private void storeFriendsList(final JSONArray jsonArray, SQLiteDatabase db) {
		ContentValues cv = null;
		for (int i =0; i<jsonArray.length(); i++) {
			try {
				cv = DataLayerFormatConverter
						.convertJSONFriendToContentValues(jsonArray.getJSONObject(i).getJSONObject("userInfo"));
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Incorrect Reponse");
				Logger
						.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
				Logger.writeLine("Possible Error: Incorrect Index.");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for friend.");
				continue;
			} catch (Exception e) {
				Logger.writeLine("Possible Error: Type Conversion Error");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for friend.");
				return;
			}
			try {
				// If reading fbID throws, for example because the key is absent, the catch below
				// ends the loop and the rest of the list is not stored.
				if(!doesFriendExists(jsonArray.getJSONObject(i).getJSONObject("userInfo").getString("fbID")))
				db.insert("exerciseFriends", null, cv);
			} catch (Exception e) {
				Logger.writeLine("Possible Error: Where clause is invalid");
				Logger
						.writeLine("Cannot write userInfo Content Values to Database.");
				break;
			}
		}
	}

	/**
	 * Upserts the single profile row: insert into an empty table, otherwise update the row with
	 * _id 1. The code relies on the first insert into the freshly created table getting _id 1. A
	 * conversion failure leaves the stored profile unchanged.
	 */
	public void storeUserInfo(final JSONObject userInfoJson) {
		ContentValues cv;
		try {
			cv = DataLayerFormatConverter
					.convertResponseToContentValues(userInfoJson);
		} catch (JSONException e) {
			Logger.writeLine("Possible Error: Incorrect Reponse");
			Logger
					.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
			Logger
					.writeLine("Cannot parse JSON response to Content Values for userinfo.");
			return;
		} catch (Exception e) {
			Logger.writeLine("Possible Error: Type Conversion Error");
			Logger
					.writeLine("Cannot parse JSON response to Content Values for userinfo.");
			return;
		}
		try {
			if (DataLayerFormatConverter.returnNumberOfRowsForATable(db,
					"userInfo") == 0) {
				db.insert("userInfo", null, cv);

			} else {
				db.update("userInfo", cv, "_id=1", null);
			}

		} catch (Exception e) {
			Logger.writeLine("Possible Error: Where clause is invalid");
			Logger.writeLine("Cannot write userInfo Content Values to Database.");
		}
	}

	/**
	 * Open helper that owns the on-disk schema: onCreate builds every table of a new file, and
	 * onUpgrade rebuilds most of them when crossing version 31.
	 */
	private class ZaltatoSQLiteDatabase extends SQLiteOpenHelper {

		public ZaltatoSQLiteDatabase(Context context) {
			// Name and version come from DataLayerConstants. Raising DATABASE_VERSION makes
			// SQLiteOpenHelper call onUpgrade the next time an existing file is opened.
			super(context, DataLayerConstants.DATABASE_NAME, null, DataLayerConstants.DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// userInfo is treated as holding one row, addressed as _id 1 by storeUserInfo,
			// getUserInfo and isDbForUser.
			db.execSQL("CREATE TABLE \"userInfo\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ,\"userID\" VARCHAR,\"userLevel\" INTEGER,\"userLevelJustChanged\" BOOL,\"firstName\" VARCHAR,\"middleName\" VARCHAR,\"lastName\" VARCHAR,\"accountStatus\" BOOL,\"gender\" CHAR,\"fbID\" VARCHAR,\"emailAddress\" VARCHAR,\"fbEmailAddress\" VARCHAR,\"preferredEmail\" VARCHAR,\"fbImageUrl\" VARCHAR,\"twitterUserName\" VARCHAR, \"totalMedalCount\" INTEGER DEFAULT 0, \"role\" VARCHAR,\"clientVersion\" VARCHAR, \"enabledFeatures\" INTEGER, \"clientState\" INTEGER, \"userSettings\" INTEGER, \"systemSettings\" INTEGER, \"userCreationDate\" VARCHAR, \"socializeID\" INTEGER,\"allowsSearchByName\" INTEGER,\"allowsSearchByTwitter\" INTEGER,\"allowsSearchByEmail\" INTEGER,\"googleID\" VARCHAR,\"socializeImageUrl\" VARCHAR,\"googleImageUrl\" VARCHAR,\"imagePreference\" VARCHAR,\"userLastUpdated\" VARCHAR,\"lastExerciseDate\" VARCHAR,\"offset\" VARCHAR,\"userWeekRank\" VARCHAR,\"userMonthRank\" VARCHAR,\"weekWorkoutString\" VARCHAR)");
			db.execSQL("CREATE TABLE \"medals\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"timesAwarded\" INTEGER NOT NULL  DEFAULT 0, \"id\" VARCHAR, \"userID\" VARCHAR, \"userMedalID\" VARCHAR, \"userName\" VARCHAR, \"isNew\" VARCHAR, \"medal_id\" VARCHAR, \"medal_displayName\" VARCHAR, \"medal_imageLink\" VARCHAR, \"medal_longDescription\" VARCHAR, \"medal_shortDescription\" VARCHAR, \"medal_name\" VARCHAR)");
			db.execSQL("CREATE TABLE \"levelInfo\" ( \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,  \"beginningPointsNextLevel\" INTEGER ,  \"beginningPointsThisLevel\" INTEGER ,  \"pointsToNextLevel\" INTEGER ,  \"lifetimeXP\" INTEGER ,  \"thisMonthXP\" INTEGER ,  \"thisMonthActiveSeconds\" INTEGER ,  \"thisMonthDistanceMeters\" INTEGER ,  \"lastMonthXP\" INTEGER ,  \"lastMonthActiveSeconds\" INTEGER ,  \"lastMonthDistanceMeters\" INTEGER ,  \"thisWeekXP\" INTEGER ,  \"thisWeekActiveSeconds\" INTEGER ,  \"thisWeekDistanceMeters\" INTEGER ,  \"lastWeekXP\" INTEGER ,  \"lastWeekActiveSeconds\" INTEGER ,  \"lastWeekDistanceMeters\" INTEGER ,  \"yesterdayXP\" INTEGER ,  \"yesterdayActiveSeconds\" INTEGER ,  \"yesterdayDistanceMeters\" INTEGER ,  \"todayXP\" INTEGER ,  \"todayActiveSeconds\" VARCHAR ,  \"todayDistanceMeters\" INTEGER, \"thisWeekActiveDays\" INTEGER, \"thisMonthActiveDays\" INTEGER, \"averagePointsPerWorkout\" INTEGER, \"estimatedWorkoutsToNextLevel\" INTEGER ,  \"thisChallengeXP\" INTEGER,  \"thisChallengeActiveSeconds\" INTEGER,  \"thisChallengeActiveDays\" INTEGER,  \"thisChallengeDistanceMeters\" INTEGER)");
			db.execSQL("CREATE TABLE \"userPreWorkoutReward\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, \"id\" VARCHAR ,\"rewardBonusPoints\" INTEGER ,\"moreDetailsUrl\" VARCHAR ,\"moreDisplayInfo\" VARCHAR ,\"previewLabel\" VARCHAR ,\"imageLink\" VARCHAR ,\"name\" VARCHAR ,\"displayName\" VARCHAR ,\"rewardID\" VARCHAR ,\"displayIndex\" INTEGER ,\"rewardType\" VARCHAR )");
			db.execSQL("CREATE TABLE \"clientApplicationSettings\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, \"ExerciseAutoSessionRecoveryTime\" INTEGER ,\"doUseQriously\" VARCHAR ,\"AnonymousUserTitle\" VARCHAR ,\"PointsForSourceBugReported\" INTEGER ,\"VerticalSpeedLimit\" DOUBLE ,\"RewardIsFake\" VARCHAR ,\"WebLocationOfImages\" VARCHAR ,\"InternalServerErrorCode\" INTEGER ,\"SuccessStatusCode\" INTEGER ,\"NoRewardsImage\" VARCHAR ,\"UserRoleDeveloper\" VARCHAR ,\"WarningErrorStatusCode\" INTEGER ,\"BonusForPostToTwitter\" INTEGER ,\"NXTwitterHashTagShort\" VARCHAR ,\"RedemptionCountdownInSeconds\" INTEGER ,\"PointsForSourceRatedApp\" INTEGER ,\"HorizontalGPSAccuracyThreshold\" VARCHAR ,\"BonusForPostToFacebook\" INTEGER ,\"MinimumExerciseTimeInMinutes\" INTEGER ,\"UnrecoverableErrorStatusCode\" INTEGER ,\"TwitterMaximumLength\" INTEGER ,\"NXTwitterHashTagLong\" VARCHAR ,\"HorizontalSpeedLimit\" DOUBLE ,\"MaxUsersObtainedErrorStatusCode\" INTEGER ,\"UserRoleTester\" VARCHAR ,\"PointsForSourceInvited\" INTEGER ,\"PostedPointsMessageEnd\" VARCHAR ,\"VerticalGPSAccuracyThreshold\" DOUBLE ,\"RulesAndRegulations\" VARCHAR ,\"TwitterLocalSearchInMiles\" INTEGER ,\"AnonymousUserMessage\" VARCHAR ,\"doShowAds\" VARCHAR ,\"RewardIsReal\" VARCHAR ,\"BackgroundWarningDelay\" VARCHAR,\"earnPageText\" VARCHAR,\"WeekLabel\" VARCHAR,\"ScoringInfo\" VARCHAR,\"MediaBrixBonus\" VARCHAR,\"NewUserIntro\" VARCHAR,\"storeLink\" VARCHAR, \"MediaBrixInviteUserBonus\" VARCHAR)");
			db.execSQL("CREATE TABLE \"exerciseList\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"id\" VARCHAR ,  \"startTime\" DATETIME ,  \"endTime\" DATETIME ,  \"secondsExercised\" INTEGER NOT NULL Default 0 ,  \"secondsActive\" VARCHAR NOT NULL Default 0 ,  \"exerciseActivity\" VARCHAR ,\"exerciseDisplayActivity\" VARCHAR ,  \"startEnergy\" NUMERIC NOT NULL Default 0 ,  \"metricsFile\" VARCHAR ,  \"secondsWarped\" INTEGER ,  \"stepCount\" INTEGER ,  \"distanceInMeters\" INTEGER ,  \"distanceClimbedInMeters\" INTEGER ,  \"submitTime\" DATETIME, \"isSelfReported\" VARCHAR ,  \"isDistanceBased\" VARCHAR,\"caloriesBurned\" INTEGER) ");
			db.execSQL("CREATE TABLE \"weight\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"weightId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"weightInGrams\" INTEGER NOT NULL Default 0 ,  \"weightInPounds\" INTEGER NOT NULL Default 0 ) ");
			db.execSQL("CREATE TABLE \"waterIntake\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"waterIntakeId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInLiters\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInOunces\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInQuarts\" INTEGER NOT NULL Default 0) ");
			db.execSQL("CREATE TABLE \"sleep\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"sleepId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"sleepInHours\" INTEGER NOT NULL Default 0 ,  \"sleepInMinutes\" INTEGER NOT NULL Default 0 ,  \"sleepInSeconds\" INTEGER NOT NULL Default 0) ");
			db.execSQL("CREATE TABLE \"pointsAwarded\" (  \"exerciseListId\" INTEGER NOT NULL ,  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"amount\" NUMERIC NOT NULL Default 0 ,  \"shortDescription\" VARCHAR ,  \"longDescription\" VARCHAR ,  \"source\" VARCHAR ,  \"imageLink\" VARCHAR ,  \"displayName\" VARCHAR,  \"medalName\" VARCHAR) ");
			db.execSQL("CREATE TABLE \"exerciseFriends\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"userID\" VARCHAR NOT NULL ,  \"firstName\" VARCHAR ,  \"middleName\" VARCHAR ,  \"lastName\" VARCHAR ,  \"fbID\" VARCHAR ,  \"fbImageUrl\" VARCHAR ,  \"userLevel\" INTEGER NOT NULL Default 0 ,  \"thisWeekXP\" INTEGER NOT NULL Default 0,  \"thisMonthXP\" INTEGER NOT NULL Default 0 , \"socializeID\" NUMERIC NOT NULL Default 0,  \"monthTimeInSeconds\" INTEGER NOT NULL Default 0,  \"weekTimeInSeconds\" INTEGER NOT NULL Default 0   )");
			// UNIQUE(name) ON CONFLICT REPLACE means inserting a type whose name is already stored
			// deletes the old row and inserts the new one. A list with repeated names therefore
			// keeps the last entry for each name.
			db.execSQL("CREATE TABLE \"exerciseTypes\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, \"dc\" DOUBLE NOT NULL Default 0,\"amt\" DOUBLE NOT NULL Default 0 ,\"stepsBased\" INTEGER NOT NULL Default 0 ,\"name\" VARCHAR ,\"displayName\" VARCHAR ,\"at\" DOUBLE NOT NULL Default 0  ,\"dmt\" DOUBLE NOT NULL Default 0  ,\"ac\" DOUBLE NOT NULL Default 0  ,\"distanceBased\" INTEGER NOT NULL Default 0 ,\"dp\" INTEGER NOT NULL Default 0 ,\"custom\" DOUBLE NOT NULL Default 0, UNIQUE(\"name\") ON CONFLICT REPLACE)");
			// FTS3 virtual table with one column, suggest_text_1, which is the value of
			// SearchManager.SUGGEST_COLUMN_TEXT_1. getWordMatches runs MATCH queries against it,
			// and its rowid serves as the id in search results.
			db.execSQL("CREATE VIRTUAL TABLE exerciseTypeSearch USING fts3 (suggest_text_1);");
			db.execSQL("CREATE TABLE \"chatterTopics\" (  \"name\" VARCHAR ,  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"details\" VARCHAR ,  \"entity\" VARCHAR ,  \"ordering\" INTEGER , \"subscribed\" BOOL ,  \"visibility\" INTEGER ,  \"type\" VARCHAR ) ");
		
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The rebuild runs only when the old version is below 31 and the target is 31 or later.
			// For any other pair of versions the schema is left untouched.
			if ((oldVersion < 31) && (newVersion >= 31)) {
				// Every table rebuilt in this block comes back empty. medals and
				// userPreWorkoutReward are left as they are, and coWorkers and
				// exerciseFriendRequests are not touched.
				String query = "DROP TABLE IF EXISTS  \"exerciseTypes\";";
				db.execSQL(query);
				query = "CREATE TABLE \"exerciseTypes\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, \"dc\" DOUBLE NOT NULL Default 0,\"amt\" DOUBLE NOT NULL Default 0 ,\"stepsBased\" INTEGER NOT NULL Default 0 ,\"name\" VARCHAR ,\"displayName\" VARCHAR ,\"at\" DOUBLE NOT NULL Default 0  ,\"dmt\" DOUBLE NOT NULL Default 0  ,\"ac\" DOUBLE NOT NULL Default 0  ,\"distanceBased\" INTEGER NOT NULL Default 0 ,\"dp\" INTEGER NOT NULL Default 0 ,\"custom\" DOUBLE NOT NULL Default 0, UNIQUE(\"name\") ON CONFLICT REPLACE)";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"exerciseList\";";
				db.execSQL(query);
				query = "CREATE TABLE \"exerciseList\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"id\" VARCHAR ,  \"startTime\" DATETIME ,  \"endTime\" DATETIME ,  \"secondsExercised\" INTEGER NOT NULL Default 0 ,  \"secondsActive\" VARCHAR NOT NULL Default 0 ,  \"exerciseActivity\" VARCHAR ,\"exerciseDisplayActivity\" VARCHAR ,  \"startEnergy\" NUMERIC NOT NULL Default 0 ,  \"metricsFile\" VARCHAR ,  \"secondsWarped\" INTEGER ,  \"stepCount\" INTEGER ,  \"distanceInMeters\" INTEGER ,  \"distanceClimbedInMeters\" INTEGER ,  \"submitTime\" DATETIME, \"isSelfReported\" VARCHAR ,  \"isDistanceBased\" VARCHAR,\"caloriesBurned\" INTEGER) ";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"weight\";";
				db.execSQL(query);
				query = "CREATE TABLE \"weight\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"weightId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"weightInGrams\" INTEGER NOT NULL Default 0 ,  \"weightInPounds\" INTEGER NOT NULL Default 0 ) ";
				db.execSQL(query);
				// The drop names waterInTake while the create names waterIntake. SQLite compares
				// table names without regard to case, so both statements refer to the same table.
				query = "DROP TABLE IF EXISTS  \"waterInTake\";";
				db.execSQL(query);
				query = "CREATE TABLE \"waterIntake\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"waterIntakeId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInLiters\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInOunces\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInQuarts\" INTEGER NOT NULL Default 0) ";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"sleep\";";
				db.execSQL(query);
				query = "CREATE TABLE \"sleep\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"sleepId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"sleepInHours\" INTEGER NOT NULL Default 0 ,  \"sleepInMinutes\" INTEGER NOT NULL Default 0 ,  \"sleepInSeconds\" INTEGER NOT NULL Default 0) ";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"pointsAwarded\";";
				db.execSQL(query);
				query = "CREATE TABLE \"pointsAwarded\" (  \"exerciseListId\" INTEGER NOT NULL ,  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"amount\" NUMERIC NOT NULL Default 0 ,  \"shortDescription\" VARCHAR ,  \"longDescription\" VARCHAR ,  \"source\" VARCHAR ,  \"imageLink\" VARCHAR ,  \"displayName\" VARCHAR,  \"medalName\" VARCHAR) ";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"exerciseTypeSearch\";";
				db.execSQL(query);
				query = "CREATE VIRTUAL TABLE exerciseTypeSearch USING fts3 (suggest_text_1);";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"chatterTopics\";";
				db.execSQL(query);
				query = "CREATE TABLE \"chatterTopics\" (  \"name\" VARCHAR ,  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"details\" VARCHAR ,  \"entity\" VARCHAR ,  \"ordering\" INTEGER , \"subscribed\" BOOL ,  \"visibility\" INTEGER ,  \"type\" VARCHAR ) ";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"clientApplicationSettings\";";
				db.execSQL(query);
				query = "CREATE TABLE \"clientApplicationSettings\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, \"ExerciseAutoSessionRecoveryTime\" INTEGER ,\"doUseQriously\" VARCHAR ,\"AnonymousUserTitle\" VARCHAR ,\"PointsForSourceBugReported\" INTEGER ,\"VerticalSpeedLimit\" DOUBLE ,\"RewardIsFake\" VARCHAR ,\"WebLocationOfImages\" VARCHAR ,\"InternalServerErrorCode\" INTEGER ,\"SuccessStatusCode\" INTEGER ,\"NoRewardsImage\" VARCHAR ,\"UserRoleDeveloper\" VARCHAR ,\"WarningErrorStatusCode\" INTEGER ,\"BonusForPostToTwitter\" INTEGER ,\"NXTwitterHashTagShort\" VARCHAR ,\"RedemptionCountdownInSeconds\" INTEGER ,\"PointsForSourceRatedApp\" INTEGER ,\"HorizontalGPSAccuracyThreshold\" VARCHAR ,\"BonusForPostToFacebook\" INTEGER ,\"MinimumExerciseTimeInMinutes\" INTEGER ,\"UnrecoverableErrorStatusCode\" INTEGER ,\"TwitterMaximumLength\" INTEGER ,\"NXTwitterHashTagLong\" VARCHAR ,\"HorizontalSpeedLimit\" DOUBLE ,\"MaxUsersObtainedErrorStatusCode\" INTEGER ,\"UserRoleTester\" VARCHAR ,\"PointsForSourceInvited\" INTEGER ,\"PostedPointsMessageEnd\" VARCHAR ,\"VerticalGPSAccuracyThreshold\" DOUBLE ,\"RulesAndRegulations\" VARCHAR ,\"TwitterLocalSearchInMiles\" INTEGER ,\"AnonymousUserMessage\" VARCHAR ,\"doShowAds\" VARCHAR ,\"RewardIsReal\" VARCHAR ,\"BackgroundWarningDelay\" VARCHAR,\"earnPageText\" VARCHAR,\"WeekLabel\" VARCHAR,\"ScoringInfo\" VARCHAR,\"MediaBrixBonus\" VARCHAR,\"NewUserIntro\" VARCHAR,\"storeLink\" VARCHAR, \"MediaBrixInviteUserBonus\" VARCHAR)";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"userInfo\";";
				db.execSQL(query);
				query = "CREATE TABLE \"userInfo\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ,\"userID\" VARCHAR,\"userLevel\" INTEGER,\"userLevelJustChanged\" BOOL,\"firstName\" VARCHAR,\"middleName\" VARCHAR,\"lastName\" VARCHAR,\"accountStatus\" BOOL,\"gender\" CHAR,\"fbID\" VARCHAR,\"emailAddress\" VARCHAR,\"fbEmailAddress\" VARCHAR,\"preferredEmail\" VARCHAR,\"fbImageUrl\" VARCHAR,\"twitterUserName\" VARCHAR, \"totalMedalCount\" INTEGER DEFAULT 0, \"role\" VARCHAR,\"clientVersion\" VARCHAR, \"enabledFeatures\" INTEGER, \"clientState\" INTEGER, \"userSettings\" INTEGER, \"systemSettings\" INTEGER, \"userCreationDate\" VARCHAR, \"socializeID\" INTEGER,\"allowsSearchByName\" INTEGER,\"allowsSearchByTwitter\" INTEGER,\"allowsSearchByEmail\" INTEGER,\"googleID\" VARCHAR,\"socializeImageUrl\" VARCHAR,\"googleImageUrl\" VARCHAR,\"imagePreference\" VARCHAR,\"userLastUpdated\" VARCHAR,\"lastExerciseDate\" VARCHAR,\"offset\" VARCHAR,\"userWeekRank\" VARCHAR,\"userMonthRank\" VARCHAR,\"weekWorkoutString\" VARCHAR)";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"levelInfo\";";
				db.execSQL(query);
				query = "CREATE TABLE \"levelInfo\" ( \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,  \"beginningPointsNextLevel\" INTEGER ,  \"beginningPointsThisLevel\" INTEGER ,  \"pointsToNextLevel\" INTEGER ,  \"lifetimeXP\" INTEGER ,  \"thisMonthXP\" INTEGER ,  \"thisMonthActiveSeconds\" INTEGER ,  \"thisMonthDistanceMeters\" INTEGER ,  \"lastMonthXP\" INTEGER ,  \"lastMonthActiveSeconds\" INTEGER ,  \"lastMonthDistanceMeters\" INTEGER ,  \"thisWeekXP\" INTEGER ,  \"thisWeekActiveSeconds\" INTEGER ,  \"thisWeekDistanceMeters\" INTEGER ,  \"lastWeekXP\" INTEGER ,  \"lastWeekActiveSeconds\" INTEGER ,  \"lastWeekDistanceMeters\" INTEGER ,  \"yesterdayXP\" INTEGER ,  \"yesterdayActiveSeconds\" INTEGER ,  \"yesterdayDistanceMeters\" INTEGER ,  \"todayXP\" INTEGER ,  \"todayActiveSeconds\" VARCHAR ,  \"todayDistanceMeters\" INTEGER, \"thisWeekActiveDays\" INTEGER, \"thisMonthActiveDays\" INTEGER, \"averagePointsPerWorkout\" INTEGER, \"estimatedWorkoutsToNextLevel\" INTEGER ,  \"thisChallengeXP\" INTEGER,  \"thisChallengeActiveSeconds\" INTEGER,  \"thisChallengeActiveDays\" INTEGER,  \"thisChallengeDistanceMeters\" INTEGER)";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS  \"exerciseFriends\";";
				db.execSQL(query);
				query = "CREATE TABLE \"exerciseFriends\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"userID\" VARCHAR NOT NULL ,  \"firstName\" VARCHAR ,  \"middleName\" VARCHAR ,  \"lastName\" VARCHAR ,  \"fbID\" VARCHAR ,  \"fbImageUrl\" VARCHAR ,  \"userLevel\" INTEGER NOT NULL Default 0 ,  \"thisWeekXP\" INTEGER NOT NULL Default 0,  \"thisMonthXP\" INTEGER NOT NULL Default 0 , \"socializeID\" NUMERIC NOT NULL Default 0,  \"monthTimeInSeconds\" INTEGER NOT NULL Default 0,  \"weekTimeInSeconds\" INTEGER NOT NULL Default 0   )";
				db.execSQL(query);

			}
		}

	}

	/**
	 * Looks up one search row by its FTS rowid, passed as text.
	 */
	public Cursor getKeyWord(String rowId, String[] columns) {
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] { rowId };

		return query(selection, selectionArgs, columns);
	}

	/**
	 * Prefix search on the FTS column: "ru" is sent as "ru*", which matches any indexed token
	 * starting with those letters.
	 */
	public Cursor getWordMatches(String query, String[] columns) {
		String selection = SearchManager.SUGGEST_COLUMN_TEXT_1 + " MATCH ?";
		String[] selectionArgs = new String[] { query + "*" };

		return query(selection, selectionArgs, columns);
	}

	/**
	 * Shared by both search lookups; the projection map turns the requested columns into rowid
	 * aliases. An empty result is closed and reported as null, so callers must test for null
	 * rather than for an empty cursor. A returned cursor is already on its first row and is the
	 * caller's to close.
	 */
	private Cursor query(String selection, String[] selectionArgs,
			String[] columns) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("exerciseTypeSearch");
		builder.setProjectionMap(mColumnMap);
		Cursor cursor = builder.query(db, columns, selection, selectionArgs,
				null, null, null);
		if (cursor == null) {
			return null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}
	
	/**
	 * Reads the profile row _id 1, or returns null when it is absent or the query fails. As a side
	 * effect it refreshes two preferences from the row, keeping them in step with the stored
	 * profile on every call.
	 */
	public UserInfo getUserInfo(){
		UserInfo userInfo = null;
		Cursor cursor = null;
		try{
			cursor = db.query("userInfo", null, "_id=1", null, null, null, null);
			if(cursor.moveToFirst()){
				userInfo = DataLayerFormatConverter.convertCursorDataToUserInfoObject(cursor);
				cursor.close();
			}
			else{
				cursor.close();
				return null;
			}
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		if (mContext != null && userInfo != null) {
			// The comparison ignores case, so "Hold" or "HOLD" also turns posting to chatter off;
			// any other status turns it on.
			if (userInfo.accountStatus.toLowerCase().equals("hold")) {
				PreferenceHelper.putBooleanPreference(mContext,
						"chatterPref", "post_to_chatter", false);
			} else {
				PreferenceHelper.putBooleanPreference(mContext,
						"chatterPref", "post_to_chatter", true);
			}

			// A null image preference leaves the stored preference unchanged rather than clearing
			// it.
			if (userInfo.imagePreference != null) {
				PreferenceHelper.putStringPreference(
						mContext, "displayPrefs",
						"imagePreference", userInfo.imagePreference);
			}
		}
		return userInfo;
	}
	
	/**
	 * Same as getUserInfo, but it selects the userInfo row by userID instead of _id 1, and writes
	 * the same two preferences from whichever row it finds.
	 */
	public UserInfo getUserInfoCoworker(String coworkerId){
		UserInfo userInfo = null;
		Cursor cursor = null;
		try{
			cursor = db.query("userInfo", null, "userID=?", new String[] { coworkerId }, null, null, null);
			if(cursor.moveToFirst()){
				userInfo = DataLayerFormatConverter.convertCursorDataToUserInfoObject(cursor);
				cursor.close();
			}
			else{
				cursor.close();
				return null;
			}
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		if (mContext != null && userInfo != null) {
			if (userInfo.accountStatus.toLowerCase().equals("hold")) {
				PreferenceHelper.putBooleanPreference(mContext,
						"chatterPref", "post_to_chatter", false);
			} else {
				PreferenceHelper.putBooleanPreference(mContext,
						"chatterPref", "post_to_chatter", true);
			}

			if (userInfo.imagePreference != null) {
				PreferenceHelper.putStringPreference(
						mContext, "displayPrefs",
						"imagePreference", userInfo.imagePreference);
			}
		}
		return userInfo;
	}
	
	/**
	 * First exerciseFriends row with the given userID, or null when none matches or the query
	 * fails.
	 */
	public Friend getFriendInfo(String friendId) {
		Friend friendInfo = null;
		Cursor cursor = null;
		try {
			cursor = db.query("exerciseFriends", null,
					"userID=?", new String[] { friendId }, null, null, null);
			if (cursor.moveToFirst()) {
				friendInfo = DataLayerFormatConverter
						.convertCursorDataToFriend(cursor);
				cursor.close();
			} else {
				cursor.close();
				return null;
			}
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return friendInfo;

	}
	/**
	 * First coWorkers row with the given userID, or null; also null when the coWorkers table has
	 * not been created yet.
	 */
	public Coworkers getCoworkerInfo(String coworkerId){
		Coworkers coworkerInfo = null;
		Cursor cursor = null;
		try{
			cursor = db.query("coWorkers", null, "userID=?", new String[] { coworkerId }, null, null, null);
			if(cursor.moveToFirst()){
				coworkerInfo = DataLayerFormatConverter.convertCursorDataToCoworker(cursor);
				cursor.close();
			}
			else{
				cursor.close();
				return null;
			}
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return coworkerInfo;
		
	}
	
	/**
	 * Reads settings row _id 1, the only row updateApplicationSettings writes; null when absent or
	 * on error.
	 */
	public ApplicationSettings getAppSettings() {
		ApplicationSettings appSettings = null;
		Cursor cursor = null;
		try {
			cursor = db.query("clientApplicationSettings", null, "_id=1", null, null, null, null);
			if (cursor.moveToFirst()) {
				appSettings = DataLayerFormatConverter.convertCursorDataToAppSettingsObject(cursor);
				cursor.close();
			} else {
				cursor.close();
				appSettings = null;
			}
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return appSettings;
	}
	
	/**
	 * All stored topics in the table's own row order; an error returns whatever was read before
	 * it.
	 */
	public ArrayList<NXRTopic> getChatterTopics() {
		ArrayList<NXRTopic> nxrTopicList = new ArrayList<NXRTopic>();
		Cursor cursor = null;
		try {
			cursor = db.query("chatterTopics", null,
					null, null, null, null, null);
			while (cursor.moveToNext()) {
				NXRTopic NXRtopic = DataLayerFormatConverter
						.convertCursorDataToChatterTopic(cursor);
				nxrTopicList.add(NXRtopic);
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.d("", "----> erro in gettting " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("", "----> erro in gettting " + e.getMessage());
		}
		return nxrTopicList;
	}
	
	/**
	 * Returns the stored friends and also appends a converted copy of each to the static
	 * ApplicationConstants.friendsList. This method only appends and never clears that list, so
	 * each call adds one more copy per friend.
	 */
	public ArrayList<Friend> getExerciseFriendsList(){
		ArrayList<Friend> friendsList = new ArrayList<Friend>();
		new com.lorlanix.zaltato.data.Friend();
		Cursor cursor = null;
		try{
			cursor = db.query("exerciseFriends", null, null, null, null, null, null);
			while(cursor.moveToNext()){
				Friend friend = DataLayerFormatConverter.convertCursorDataToFriend(cursor);
				friendsList.add(friend);

				com.lorlanix.zaltato.data.Friend sockfriend = new com.lorlanix.zaltato.data.Friend();
				sockfriend.fbID = friend.fbID;
				sockfriend.fbImageUrl = friend.fbImageUrl;
				sockfriend.firstName = friend.firstName;
				sockfriend.lastName = friend.lastName;
				sockfriend.lifetimeXP = friend.lifetimeXP;
				sockfriend.middleName = friend.middleName;
				sockfriend.monthTimeInSeconds = friend.monthTimeInSeconds;
				sockfriend.socializeID = friend.socializeID;
				sockfriend.thisMonthActiveDays = friend.thisMonthActiveDays;
				sockfriend.thisMonthActiveSeconds = friend.thisMonthActiveSeconds;
				sockfriend.thisMonthXP = friend.thisMonthXP;
				sockfriend.thisWeekActiveDays = friend.thisWeekActiveDays;
				sockfriend.thisWeekActiveSeconds = friend.thisWeekActiveSeconds;
				sockfriend.thisWeekXP = friend.thisWeekXP;
				sockfriend.totalMedalCount = friend.totalMedalCount;
				sockfriend.userID = friend.userID;
				sockfriend.userLevel = friend.userLevel;
				sockfriend.userSettings = friend.userSettings;
				sockfriend.weekTimeInSeconds = friend.weekTimeInSeconds;
				sockfriend.yesterdayXP = friend.yesterdayXP;
				// The copy carries the friend's ids, names, XP, time, level and settings fields
				// into the data-package Friend type held by that shared list.
				ApplicationConstants.friendsList.add(sockfriend);
			}
			
			cursor.close();
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		
		return friendsList;
	}
	
	public ArrayList<Coworkers> getCoworkersList(){
		ArrayList<Coworkers> coworkersList = new ArrayList<Coworkers>();
		Cursor cursor = null;
		try{
			cursor = db.query("coWorkers", null, null, null, null, null, null);
			while(cursor.moveToNext()){
				Coworkers coworkers = DataLayerFormatConverter.convertCursorDataToCoworker(cursor);
				coworkersList.add(coworkers);
			}
			
			cursor.close();
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		
		return coworkersList;
	}
	
	/**
	 * Returns the stored pre-workout rewards in the order built below; if the table query fails,
	 * the list is empty.
	 */
	public ArrayList<RewardOption> getRewardOptionsList() {

		ArrayList<RewardOption> rewOptionsList = new ArrayList<RewardOption>();
		Cursor cursor = null;
		ArrayList<RewardOption> finRewOptionlist = new ArrayList<RewardOption>();
		try {
			cursor = db.query(
					"userPreWorkoutReward", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				RewardOption rewOption = DataLayerFormatConverter
						.convertCursorDataToReward(cursor);
				rewOptionsList.add(rewOption);
			}
			cursor.close();
			try {
				// Ascending by displayIndex. The partition below depends on this, because it keeps
				// the sorted order for the entries it moves.
				Collections.sort(rewOptionsList, new Comparator<RewardOption>() {
					public int compare(RewardOption left, RewardOption right) {
						return left.displayIndex > right.displayIndex ? 1 : (left.displayIndex < right.displayIndex ?
								-1 : 0);
					}
				});
				// Indexes 0..99 keep their order at the front, 100+ go to the end, the rest are shuffled in between
				int k = 0;
				// Example: sorted indexes [-5, -1, 0, 3, 120, 150]. 0 and 3 go to the front (k
				// becomes 2), 120 and 150 are appended, and [-5, -1] remain. After the shuffle
				// they are inserted at position 2, giving 0, 3, then -5 and -1 in random order,
				// then 120, 150. So only negative indexes end up shuffled.
				for (int i = 0; i < rewOptionsList.size(); i++) {
					if (rewOptionsList.get(i).displayIndex >= 0
							&& rewOptionsList.get(i).displayIndex <= 99) {
						finRewOptionlist.add(k, rewOptionsList.get(i));
						k += 1;
						// Removing while iterating shifts later items left, so i is stepped back
						// to visit the element that moved into slot i.
						rewOptionsList.remove(i);
						i--;
					} else if (rewOptionsList.get(i).displayIndex >= 100) {
						finRewOptionlist.add(finRewOptionlist.size(),
								rewOptionsList.get(i));
						rewOptionsList.remove(i);
						i--;
					}
				}
				Collections.shuffle(rewOptionsList);
				// k counts the 0..99 entries moved so far; it is both their insertion point and
				// the point where the shuffled remainder is spliced in.
				finRewOptionlist.addAll(k, rewOptionsList);
			} catch (Exception e) {

			}
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return finRewOptionlist;
	}
	
	/**
	 * Reads level row _id 1, or returns null when it is absent or the query fails.
	 */
	public LevelInfo getLevelInfo(){
		LevelInfo levelInfo = null;
		Cursor cursor = null;
		try{
			cursor = db.query("levelInfo", null, "_id=1", null, null, null, null);
			if(cursor.moveToFirst()){
				levelInfo = DataLayerFormatConverter.convertCursorDataToLevelInfo(cursor);
				cursor.close();
			}
			else{
				cursor.close();
				return null;
			}
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return levelInfo;
	}
	
	public ArrayList<Reward> getRewardsList(){
		ArrayList<Reward> rewardsList = new ArrayList<Reward>();
		
		
		return rewardsList;
	}
	
	/**
	 * All medals, sorted by Medal's own natural ordering.
	 */
	public ArrayList<Medal> getMedalsList(){
		ArrayList<Medal> medalsList = new ArrayList<Medal>();
		Cursor cursor = null;
		try{
			cursor = db.query("medals", null, null, null, null, null, null);
			while(cursor.moveToNext()){
				Medal medal = DataLayerFormatConverter.convertCursorDataToMedal(cursor);
				medalsList.add(medal);
			}
			cursor.close();
			Collections.sort(medalsList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return medalsList;
	}
	
	/**
	 * All stored friend requests; the list is empty before the table has been created.
	 */
	public ArrayList<FriendRequest> getExerciseFriendRequestsList(){
		ArrayList<FriendRequest> friendRequestList = new ArrayList<FriendRequest>();
		Cursor cursor = null;
		try{
			cursor = db.query("exerciseFriendRequests", null, null, null, null, null, null);
			while(cursor.moveToNext()){
				FriendRequest friendRequest = DataLayerFormatConverter.convertCursorDataToFriendRequest(cursor);
				friendRequestList.add(friendRequest);
			}
			cursor.close();
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return friendRequestList;
	}
	
	/**
	 * Reads all types, removes duplicates with a HashSet (using Exercise's equals and hashCode),
	 * then sorts. The sort is needed because copying through the set loses any order.
	 */
	public ArrayList<Exercise> getExerciseTypesList(){
		ArrayList<Exercise> exerciseTypeList = new ArrayList<Exercise>();
		Cursor cursor = null;
		try{
			cursor = db.query("exerciseTypes", null, null, null, null, null, null, null);
			while(cursor.moveToNext()){
				Exercise exerciseType = DataLayerFormatConverter.convertCursorDataToExerciseType(cursor);
				exerciseTypeList.add(exerciseType);
			}
			cursor.close();
			HashSet<Exercise> hashSet = new HashSet<Exercise>();
			hashSet.addAll(exerciseTypeList);
			exerciseTypeList.clear();
			exerciseTypeList.addAll(hashSet);
			Collections.sort(exerciseTypeList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return exerciseTypeList;
	}
	
	/**
	 * Display name for a type name, or null when the name is unknown; the session sync stores that
	 * null as the display activity. Names are unique in exerciseTypes, so at most one row matches.
	 */
	public String getExerciseDisplayName(String exerciseName) {
		String displayName = null;
		Cursor cursor = null;
		try {
			cursor = db.query("exerciseTypes", new String[] { "displayName" }, "name=?",
					new String[] { exerciseName }, null, null, null);
			while (cursor.moveToNext()) {
				displayName = cursor.getString(cursor.getColumnIndex("displayName"));
			}
			cursor.close();
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return displayName;
	}
	
	/**
	 * Full type record for a name, or null when no row matches or the query fails.
	 */
	public Exercise searchExerciseType(String exerciseName) {
		Exercise exercise = null;
		Cursor cursor = null;
		try {
			cursor = db.query("exerciseTypes", null, "name=?",
					new String[] { exerciseName }, null, null, null);
			while (cursor.moveToNext()) {
				exercise = DataLayerFormatConverter.convertCursorDataToExerciseType(cursor);
			}
			cursor.close();
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return exercise;
	}
	
	/**
	 * All water entries, de-duplicated through a HashSet by WaterInTake's equals and hashCode,
	 * then sorted by its natural order.
	 */
	public ArrayList<WaterInTake> getWaterInTakeList(){
		ArrayList<WaterInTake> waterInTakeList = new ArrayList<WaterInTake>();
		Cursor cursor = null;
		try{
			cursor = db.query("waterIntake", null, null, null, null, null, null, null);
			while(cursor.moveToNext()){
				WaterInTake waterInTake = DataLayerFormatConverter.convertCursorDataToWater(cursor);
				waterInTakeList.add(waterInTake);
			}
			cursor.close();
			HashSet<WaterInTake> hashSet = new HashSet<WaterInTake>();
			hashSet.addAll(waterInTakeList);
			waterInTakeList.clear();
			waterInTakeList.addAll(hashSet);
			Collections.sort(waterInTakeList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return waterInTakeList;
	}
	
	/**
	 * Same de-duplicate-then-sort approach, applied to weight entries.
	 */
	public ArrayList<Weight> getWeightList(){
		ArrayList<Weight> weightList = new ArrayList<Weight>();
		Cursor cursor = null;
		try{
			cursor = db.query("weight", null, null, null, null, null, null, null);
			while(cursor.moveToNext()){
				Weight weight = DataLayerFormatConverter.convertCursorDataToWeight(cursor);
				weightList.add(weight);
			}
			cursor.close();
			HashSet<Weight> hashSet = new HashSet<Weight>();
			hashSet.addAll(weightList);
			weightList.clear();
			weightList.addAll(hashSet);
			Collections.sort(weightList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return weightList;
	}
	
	/**
	 * Same de-duplicate-then-sort approach, applied to sleep entries.
	 */
	public ArrayList<Sleep> getSleepList(){
		ArrayList<Sleep> sleepList = new ArrayList<Sleep>();
		Cursor cursor = null;
		try{
			cursor = db.query("sleep", null, null, null, null, null, null, null);
			while(cursor.moveToNext()){
				Sleep sleep = DataLayerFormatConverter.convertCursorDataToSleep(cursor);
				sleepList.add(sleep);
			}
			cursor.close();
			HashSet<Sleep> hashSet = new HashSet<Sleep>();
			hashSet.addAll(sleepList);
			sleepList.clear();
			sleepList.addAll(hashSet);
			Collections.sort(sleepList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return sleepList;
	}
	
	
	
	/**
	 * Returns the raw timeline JSON for the user, or null on any failure or when the web helper is
	 * missing; parseTimeLineFeed turns it into feed items.
	 */
	public String getActivityFeedList (String uID, boolean resetDB)
	{
		
		String apiURI = DataLayerQueryBuilder.getTimeLineListWebCall(false);
		String response = null;
		try {
			if(webServiceHelper != null)
			{
				response = webServiceHelper.getFromWebService(apiURI, uID);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * The given time goes into the startTime parameter and endTime is always 0. For example,
	 * endTime 1500 gives "timeline?startTime=1500&endTime=0" after API_ENDPOINT. Null on any
	 * failure.
	 */
	public String getActivityFeedList (String uID, long endTime)
	{
		
		String apiURI = APIConstants.API_ENDPOINT +  "timeline?startTime="+endTime+"&endTime="+0;
		String response = null;
		try {
			if(webServiceHelper != null)
			{
				response = webServiceHelper.getFromWebService(apiURI, uID);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	
	/**
	 * Raw search response for the name, or null when the request fails.
	 */
	public String getFriendSearchList(String friendName) {
		String apiURI = DataLayerQueryBuilder.getsearchFriendWebCall(friendName);
		String response = null;
		try {
			response = getResponseFromWebService(apiURI, "User Info", true);
		} catch (Exception e) {

		}
		return response;
	}
	
	/**
	 * Converts each search result with the converter and drops entries it returns as null. Any
	 * exception stops the loop and returns the results gathered so far.
	 */
	public ArrayList<FriendSearch> parseSearchFriend(JSONArray arr){
		ArrayList<FriendSearch> searchFriends = new ArrayList<FriendSearch>();
		try{
			
		if((arr != null) && (arr.length() > 0))
		{
			for(int i = 0; i < arr.length(); i++){
				
			FriendSearch friendSearch = DataLayerFormatConverter.parseJSONSearchFriendToSearchFriendObject(arr.getJSONObject(i));
			
			if(friendSearch != null)	
				searchFriends.add(friendSearch);
			}
		}
		}catch(Exception e){}
		return searchFriends;
	}
	
	/**
	 * Same conversion as parseSearchFriend, applied to a list of existing friends.
	 */
	public ArrayList<FriendSearch> parseExistingFriend(JSONArray arr){
		ArrayList<FriendSearch> searchFriends = new ArrayList<FriendSearch>();
		try{
		if((arr != null) && (arr.length() > 0))
		{
			for(int i = 0; i < arr.length(); i++){
				
			FriendSearch friendSearch = DataLayerFormatConverter.parseJSONSearchFriendToSearchFriendObject(arr.getJSONObject(i));
			if(friendSearch != null)
				searchFriends.add(friendSearch);
			}
		}
		}catch(Exception e){
		}		
		return searchFriends;
	}
	
	/**
	 * Today's session count from exerciseList as computed by DataLayerFormatConverter, or 0 on
	 * error.
	 */
	public int getTodaysAcitivityCount()
	{
		int count = 0;
		try {
			count = DataLayerFormatConverter.returnTodaysExerciseCount(db,
					"exerciseList");
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		 return count;
	}
	
	/**
	 * Returns the raw response, or the exception's message when the request fails. The caller
	 * always gets a string or a null message and has to tell the two cases apart by content.
	 */
	public String validateEmail(String uri)
	{
		String responseString;
		try{
		responseString = webServiceHelper.getFromWebService(uri);
		}catch(Exception e){
			responseString = e.getMessage();
		}
		return responseString;
	}

	/**
	 * GET on WATCH_URL with the user id appended. Each "watching" entry that has a "userInfo"
	 * object becomes one FriendWatch, and others are skipped. Any failure returns the entries
	 * collected up to that point, possibly none.
	 */
	public ArrayList<FriendWatch> getWatchingFriendsList(String uID) {
		ArrayList<FriendWatch> watchingFriends = new ArrayList<FriendWatch>();
		try {
			String response = webServiceHelper.getFromWebService(
					APIConstants.WATCH_URL+uID, uID);
			JSONObject jsonObj = new JSONObject(response);
			if (response != null) {
				if (jsonObj.has("watching")) {
					try {
						JSONArray watchingArray = jsonObj
								.getJSONArray("watching");
						for (int i = 0; i < watchingArray.length(); i++) {
							if (watchingArray.getJSONObject(i).has("userInfo")){
							FriendWatch watchingFriend = DataLayerFormatConverter
									.parseJSONWatchingFriendToWatchingFriendObject(watchingArray
											.getJSONObject(i).getJSONObject(
													"userInfo"));

							watchingFriends.add(watchingFriend);
							}
						}
					} catch (JSONException e) {

					}

				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
		return watchingFriends;
	}
	/**
	 * Entries whose recordedDate equals recDate exactly as text, so the argument has to be in the
	 * same format the server stored.
	 */
	public ArrayList<Sleep> getSleepList(String recDate){
		ArrayList<Sleep> sleepList = new ArrayList<Sleep>();
		Cursor cursor = null;
		try{
			cursor = db.query("sleep", null, "recordedDate=?", new String[] { recDate }, null, null, null, null);
			while(cursor.moveToNext()){
				Sleep sleep = DataLayerFormatConverter.convertCursorDataToSleep(cursor);
				sleepList.add(sleep);
			}
			cursor.close();
			HashSet<Sleep> hashSet = new HashSet<Sleep>();
			hashSet.addAll(sleepList);
			sleepList.clear();
			sleepList.addAll(hashSet);
			Collections.sort(sleepList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return sleepList;
	}
	
	
	/**
	 * Latest sleep entry recorded on or before recDate: rows are sorted ascending by recordedDate
	 * and the cursor jumps to the last one. The comparison is on text, so it follows date order
	 * only when both sides use the same fixed-width, year-first format. Null when nothing
	 * qualifies.
	 */
	public Sleep getLastSleep(String recDate) {
		Sleep lastSleep = null;
		ArrayList<Sleep> sleepList = new ArrayList<Sleep>();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"sleep",
					null, "recordedDate<=?", new String[] { recDate }, null, null,
					"recordedDate", null);
			
			if (cursor.moveToLast()) {
				Sleep sleep = DataLayerFormatConverter
						.convertCursorDataToSleep(cursor);
				sleepList.add(sleep);
				lastSleep = sleepList.get(0);
			} else
				lastSleep = null;
			cursor.close();
		} catch (SQLiteException e) {
			Log.e("error", e.toString());
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		return lastSleep;
	}
	
	/**
	 * Latest water entry on or before recDate, found the same way as in getLastSleep.
	 */
	public WaterInTake getLastWaterInTake(String recDate) {
		WaterInTake lastWaterInTake = null;
		ArrayList<WaterInTake> waterInTakeList = new ArrayList<WaterInTake>();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"waterIntake",
					null, "recordedDate<=?", new String[] { recDate }, null, null,
					"recordedDate", null);
			if (cursor.moveToLast()) {
				WaterInTake waterInTake = DataLayerFormatConverter
						.convertCursorDataToWater(cursor);
				waterInTakeList.add(waterInTake);
				lastWaterInTake = waterInTakeList.get(0);
			} else
				lastWaterInTake = null;
			cursor.close();
		} catch (SQLiteException e) {
			Log.e("error", e.toString());
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		return lastWaterInTake;
	}
	
	
	/**
	 * Latest weight entry on or before date, found the same way as in getLastSleep.
	 */
	public Weight getLastWeight(String date) {
		Weight lastWeight = null;
		ArrayList<Weight> weightList = new ArrayList<Weight>();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"weight",
					null, "recordedDate<=?", new String[] { date }, null, null,
					"recordedDate", null);
			
			if (cursor.moveToLast()) {
				Weight weight = DataLayerFormatConverter
						.convertCursorDataToWeight(cursor);
				weightList.add(weight);
				lastWeight = weightList.get(0);
			} else
				lastWeight = null;
			cursor.close();
		} catch (SQLiteException e) {
			Log.e("error", e.toString());
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		return lastWeight;
	}
	
	/**
	 * Water entries for one date, matched exactly as text, then de-duplicated and sorted.
	 */
	public ArrayList<WaterInTake> getWaterInTakeList(String recDate){
		ArrayList<WaterInTake> waterInTakeList = new ArrayList<WaterInTake>();
		Cursor cursor = null;
		try{
			cursor = db.query("waterIntake", null, "recordedDate=?", new String[] { recDate }, null, null, null, null);
			while(cursor.moveToNext()){
				WaterInTake waterInTake = DataLayerFormatConverter.convertCursorDataToWater(cursor);
				waterInTakeList.add(waterInTake);
			}
			cursor.close();
			HashSet<WaterInTake> hashSet = new HashSet<WaterInTake>();
			hashSet.addAll(waterInTakeList);
			waterInTakeList.clear();
			waterInTakeList.addAll(hashSet);
			Collections.sort(waterInTakeList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return waterInTakeList;
	}
	
	/**
	 * Weight entries for one date, matched exactly as text, then de-duplicated and sorted.
	 */
	public ArrayList<Weight> getWeightList(String recDate){
		ArrayList<Weight> weightList = new ArrayList<Weight>();
		Cursor cursor = null;
		try{
			cursor = db.query("weight", null, "recordedDate=?", new String[] { recDate }, null, null, null, null);
			while(cursor.moveToNext()){
				Weight weight = DataLayerFormatConverter.convertCursorDataToWeight(cursor);
				weightList.add(weight);
			}
			cursor.close();
			HashSet<Weight> hashSet = new HashSet<Weight>();
			hashSet.addAll(weightList);
			weightList.clear();
			weightList.addAll(hashSet);
			Collections.sort(weightList);
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return weightList;
	}
	
	/**
	 * Loads one stored session by server id together with its points. The session row gives the
	 * local _id, which keys the pointsAwarded lookup. Null when the session is not stored.
	 */
	public ExerciseHistoryItem getExerciseSession(String sessionId) {
		ExerciseHistoryItem exerciseItem = null;
		Cursor cursor = null;
		try {
			cursor = db.query("exerciseList", null, "id=?", new String[] { sessionId }, null, null, null);
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				String localId = DataLayerFormatConverter.getIdOfExercise(cursor);
				// The local id is concatenated into the selection; it comes from the row just
				// read, not from the caller.
				Cursor pointsCursor = db.query("pointsAwarded", null, "exerciseListId=" + localId, null, null, null,
						null);
				exerciseItem = DataLayerFormatConverter.convertCursorDataToExerciseHistoryItem(cursor);
				exerciseItem.pointsList = DataLayerFormatConverter.convertCursorDataToPointEarnedList(pointsCursor);
				exerciseItem.intializeStartDate();
				pointsCursor.close();
			}
			cursor.close();
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return exerciseItem;
	}
	
	/**
	 * Reads every stored session with its points. There is no date filter here; the 30-day bound
	 * comes from the pruning queries run after each sync. Returns null only if the first query
	 * fails, otherwise the list read so far.
	 */
	public ArrayList<ExerciseHistoryItem> getPastExerciseSessionFor30Days() {
		ArrayList<ExerciseHistoryItem> exerciseList = null;
		Cursor cursor = null;
		try {
			cursor = db.query("exerciseList", null, null, null, null, null, null);
			exerciseList = new ArrayList<ExerciseHistoryItem>();
			while (cursor.moveToNext()) {
				String localId = DataLayerFormatConverter.getIdOfExercise(cursor);
				Cursor pointsCursor = db.query("pointsAwarded", null, "exerciseListId=" + localId, null, null, null,
						null);
				ExerciseHistoryItem exerciseItem = DataLayerFormatConverter.convertCursorDataToExerciseHistoryItem(cursor);
				exerciseItem.pointsList = DataLayerFormatConverter.convertCursorDataToPointEarnedList(pointsCursor);
				exerciseItem.intializeStartDate();
				exerciseList.add(exerciseItem);
				pointsCursor.close();
			}
			cursor.close();
			return exerciseList;
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return exerciseList;
	}
	
	/**
	 * Sessions whose startTime sorts before the given value as text, each with its points. Same
	 * null and partial-list rules as getPastExerciseSessionFor30Days.
	 */
	public ArrayList<ExerciseHistoryItem> getPastExerciseSessionForGivenTimeToPast30Days(String startTime) {
		ArrayList<ExerciseHistoryItem> exerciseList = null;
		Cursor cursor = null;
		try {
			cursor = db.query("exerciseList", null, "startTime<?", new String[] { startTime }, null, null, null);
			exerciseList = new ArrayList<ExerciseHistoryItem>();
			while (cursor.moveToNext()) {
				String localId = DataLayerFormatConverter.getIdOfExercise(cursor);
				Cursor pointsCursor = db.query("pointsAwarded", null, "exerciseListId=" + localId, null, null, null,
						null);
				ExerciseHistoryItem exerciseItem = DataLayerFormatConverter.convertCursorDataToExerciseHistoryItem(cursor);
				exerciseItem.pointsList = DataLayerFormatConverter.convertCursorDataToPointEarnedList(pointsCursor);
				exerciseItem.intializeStartDate();
				exerciseList.add(exerciseItem);
				pointsCursor.close();
			}
			cursor.close();
			return exerciseList;
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return exerciseList;
	}
	
	/**
	 * True when the stored profile belongs to userID, false when there is no profile row. Database
	 * errors are not caught here and reach the caller.
	 */
	public boolean isDbForUser(String userID) {
		Cursor cursor = db.query("userInfo", null, "_id=1", null, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return false;
		}
		boolean isForUser = DataLayerFormatConverter.convertCursorDataToUserInfoObject(cursor).userID.contentEquals(userID);
		cursor.close();
		return isForUser;
	}
	
	/**
	 * Consistent means exactly one row in each single-row table and at least 3 exercise types.
	 * These are the tables that updateAll fills through updateUserInfo, updateLevelInfo,
	 * updateApplicationSettings and updateExerciseTypesList. A second profile row, for instance,
	 * makes this false.
	 */
	public boolean isDbInConsistentState() {
		return DataLayerFormatConverter.returnNumberOfRowsForATable(db, "userInfo") == 1
				&& DataLayerFormatConverter.returnNumberOfRowsForATable(db, "levelInfo") == 1
				&& DataLayerFormatConverter.returnNumberOfRowsForATable(db, "clientApplicationSettings") == 1
				&& DataLayerFormatConverter.returnNumberOfRowsForATable(db, "exerciseTypes") >= 3;
	}
	
	/**
	 * First column of the first row of the builder's latest-session query, or null when there are
	 * no sessions or the query fails.
	 */
	public String getLatestExerciseSession(){
		String latestId = null;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(DataLayerQueryBuilder.getExerciseSessionOrderByLatest(), null);
			if(cursor.moveToFirst()){
				latestId = cursor.getString(0);
			}
			cursor.close();
		}catch(SQLiteException e){
		}catch(Exception e){
		}
		return latestId;
	}
	
	/**
	 * Modification time of the database file in milliseconds since the epoch; File.lastModified
	 * returns 0 when the file does not exist.
	 */
	public long getDbLastUpdateTime() {
		long lastUpdateTime = 0;
		File dbFile = new File(db.getPath());
		lastUpdateTime = dbFile.lastModified();
		return lastUpdateTime;
	}

	/**
	 * Closes the shared handle if it is open. Every other method needs it open again afterwards,
	 * which deleteDataBase arranges.
	 */
	public void closeDataBase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Wipes all local data by deleting the database file, then reopens through the helper, which
	 * finds no file, creates a new one and runs onCreate. If reopening fails, the error is ignored
	 * and db stays the closed handle.
	 */
	public void deleteDataBase() {
		closeDataBase();
		if (db != null) {
			File dbFile = new File(db.getPath());
			// The path is read from the closed handle, and the file must be gone before reopening,
			// or the helper would simply open the old data again.
			dbFile.delete();
		}
		try {
			db = mainDb.getWritableDatabase();
		} catch (SQLiteDiskIOException e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Deletes the stored request for friendId; SQL errors reach the caller.
	 */
	public void deleteFriendRequest(String friendId) {
		db.execSQL(DataLayerQueryBuilder
				.deleteQueryFromFriendRequests(friendId));
	}

	/**
	 * Runs the builder's delete for points beyond 30 days; SQL errors are not caught.
	 */
	public void deleteMoreThanThirtyDaysOfPointsHistory() {
		db.execSQL(DataLayerQueryBuilder
				.getDeleteQueryForMoreThan30DaysOfPoints());
	}

	public void deleteMoreThanThirtyDaysOfExerciseActivity() {
		db
				.execSQL(DataLayerQueryBuilder
						.getDeleteQueryForMoreThan30DaysOfExerciseSessions());
	}

	/**
	 * Runs the builder's past-30-days points delete; SQL errors reach the caller.
	 */
	public void deleteLastThirtyDaysOfPointsHistory() {
		db.execSQL(DataLayerQueryBuilder
				.getDeleteQueryForPast30DaysOfPoints());
	}

	public void deleteLastThirtyDaysOfExerciseActivity() {
		db
				.execSQL(DataLayerQueryBuilder
						.getDeleteQueryForPast30DaysOfExerciseSessions());
	}

	public void deleteLastEightDaysOfExerciseActivity() {
		db
				.execSQL(DataLayerQueryBuilder
						.getDeleteQueryForPast8DaysOfExerciseSessions());
	}

	/**
	 * Fetches settings and upserts the single row: insert when the table is empty, update _id 1
	 * otherwise. No response or a conversion failure leaves the stored settings unchanged.
	 */
	public void updateApplicationSettings(String userID) {
		ContentValues cv = null;
		String apiURI = DataLayerQueryBuilder
				.getApplicationSettingsWebCall(userID);
		String response = getResponseFromWebService(apiURI,
				"Application Settings");
		if (response != null) {
			try {
				cv = DataLayerFormatConverter
						.convertAppSettingsJSONToContentValues(response);
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Incorrect Reponse");
				Logger
						.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for ApplicationSettings.");
				return;
			} catch (Exception e) {
				Logger.writeLine("Possible Error: Type Conversion Error");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for ApplicationSettings.");
				return;
			}
			try {
				if (DataLayerFormatConverter
						.returnNumberOfRowsForATable(
								db,
								"clientApplicationSettings") == 0) {
					db
							.insert("clientApplicationSettings", null, cv);
				} else {
					db.update("clientApplicationSettings", cv, "_id=1", null);
				}

			} catch (Exception e) {
				Logger.writeLine("Possible Error: Where clause is invalid");
				Logger
						.writeLine("Cannot write ApplicationSettings Content Values to Database.");
			}
		}
	}

	/**
	 * Rebuilds exerciseTypes and its search table from the server. A null response changes
	 * nothing. Once a response exists, both tables are dropped and recreated even if it lacks an
	 * "exerciseTypes" array, and in that case they stay empty.
	 */
	public void updateExerciseTypesList(String userID) {
		ContentValues cv = null;
		JSONArray jsonArr = null;
		String response = getResponseFromWebService(DataLayerQueryBuilder.getExerciseTypesWebCall(userID), "Exercise Types");
		if (response != null) {
			try {
				JSONObject restResponse = new JSONObject(response);
				jsonArr = restResponse.getJSONArray("exerciseTypes");
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger.writeLine("Cannot get response to update RewardOptions. Shoudnt Reach Here.");
			}
			// The whole rebuild is skipped when db has been closed, for example by closeDataBase.
			if (db.isOpen()) {
				try {
					db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("exerciseTypes"));
					String create = "CREATE TABLE \"exerciseTypes\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, \"dc\" DOUBLE NOT NULL Default 0,\"amt\" DOUBLE NOT NULL Default 0 ,\"stepsBased\" INTEGER NOT NULL Default 0 ,\"name\" VARCHAR ,\"displayName\" VARCHAR ,\"at\" DOUBLE NOT NULL Default 0  ,\"dmt\" DOUBLE NOT NULL Default 0  ,\"ac\" DOUBLE NOT NULL Default 0  ,\"distanceBased\" INTEGER NOT NULL Default 0 ,\"dp\" INTEGER NOT NULL Default 0 ,\"custom\" DOUBLE NOT NULL Default 0, UNIQUE(\"name\") ON CONFLICT REPLACE)";
					db.execSQL(create);
					db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("exerciseTypeSearch"));
					db.execSQL("CREATE VIRTUAL TABLE exerciseTypeSearch USING fts3 (suggest_text_1);");
				} catch (Exception e1) {

				}

				// Inserts rely on the name uniqueness rule, so repeated names keep the last entry.
				// A non-JSON conversion error or an insert failure returns early, leaving only the
				// types stored so far and the search table empty.
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						try {
							cv = DataLayerFormatConverter
									.convertJSONExerciseTypeToContentValues(jsonArr
											.getJSONObject(i), mContext);
						} catch (JSONException e) {
							Logger.writeLine("Possible Error: Incorrect Reponse");
							Logger.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
							Logger.writeLine("Possible Error: Incorrect Index.");
							Logger.writeLine("Cannot parse JSON response to Content Values for reward.");
						} catch (Exception e) {
							Logger.writeLine("Possible Error: Type Conversion Error");
							Logger.writeLine("Cannot parse JSON response to Content Values for reward.");
							return;
						}
						try {
								db.insert("exerciseTypes", null, cv);
						} catch (Exception e) {
							Logger.writeLine("Possible Error: Where clause is invalid");
							Logger.writeLine("Cannot write PreWorkoutReward Content Values to Database.");
							return;
						}
					}
					try{
						// Runs the builder's statement into the search table once, after every
						// type has been inserted.
						db.execSQL(DataLayerQueryBuilder.insertIntoSearchTableFromExerciseType());
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}
		}
	}
	
	/**
	 * Server-side activity count read from the "count" field, or 0 when there is no response, the
	 * field is missing, or the JSON fails to parse.
	 */
	public int getActivityTotalCount() {
		int count = 0;
		String countActivity = getResponseFromWebService(DataLayerQueryBuilder.getActivityCountCall(), "Activty Count");
		if (countActivity != null) {
			try {
				JSONObject jsonObject = new JSONObject(countActivity);
				if (jsonObject.has("count")) {
					String countText = jsonObject.getString("count");
					if (countText != null) {
						count = Integer.parseInt(countText);
					}
				}
				
			} catch (JSONException e) {

			}

		}
		return count;
	}
	
	/**
	 * Refreshes one session by server id: upsert its exerciseList row, then replace its points.
	 * The update path reuses the existing local _id and the insert path takes the new row id, so
	 * the points link to the row that holds the session. The two pruning statements at the end run
	 * whatever happened before, since they sit outside the try.
	 */
	public void updateActivityDetails(String id, String userID) {
		String apiURI = DataLayerQueryBuilder.getExerciseDetailsWebCall(id);
		try {

			String response = webServiceHelper.getFromWebService(apiURI,
					userID);
			JSONObject jsonObject = new JSONObject(response);
			JSONObject resultObj = jsonObject.getJSONObject("exerciseSession");
			ContentValues cv = null;
			JSONArray pointsArr = null;
			long lastRecordId = 0;

			if (resultObj.has("id")) {
				try {
					cv = DataLayerFormatConverter
							.convertJSONExerciseHistoryItemToContentValues(resultObj);
					if (resultObj.has("exerciseActivity")) {
						// The display name comes from the local exerciseTypes table, so it is null
						// for types not stored yet.
						cv.put("exerciseDisplayActivity", getExerciseDisplayName(resultObj.getString("exerciseActivity")));
					}
					if (resultObj.has("pointsAwarded")) {
						pointsArr = resultObj.getJSONArray("pointsAwarded");
					}

				} catch (Exception e) {

				}
				try {
					// The local _id is looked up before the update so it is known for the points;
					// the update itself matches by server id.
					if (doesExerciseExist(resultObj.getString("id"))) {
						String localId = getLocalExerciseSessionId(resultObj
								.getString("id"));
						db.update("exerciseList", cv, "id=?",
								new String[] { resultObj.getString("id") });
						// parseLong throws on a null localId, and the catch turns that into an
						// early return before any points are written.
						lastRecordId = Long.parseLong(localId);
					} else {
						lastRecordId = db.insert("exerciseList", null, cv);
					}
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger.writeLine("Cannot write ApplicationSettings Content Values to Database.");
					return;
				}
				try {
					storePointsEarnedListOnAcityUpdate(pointsArr, lastRecordId+"", db);
				} catch (Exception e) {
					Logger
							.writeLine("Possible Error: Type Conversion Error");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for medals.");
					return;
				}

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// SQL errors from these two pruning statements are not caught and reach the caller.
		db.execSQL(DataLayerQueryBuilder.getQueryToDeletePointsAwardedForGreaterThanPast30Days());
		db.execSQL(DataLayerQueryBuilder.getQueryToDeleteExerciseSessionsForGreaterThanPast30Days());
	}

	
	/**
	 * Fetches the profile without medals and stores it. Returns true once the "user" object
	 * parses, even when it has no "userInfo", and false when there is no response or it does not
	 * parse.
	 */
	public boolean updateUserInfoOnly(String userID) {
		boolean isSuccess = false;
		String response = getResponseFromWebService(DataLayerQueryBuilder.getUserInfoWebCall(userID), "User Info");
		if (response != null) {
			try {
				JSONObject restResponse = new JSONObject(response);
				JSONObject userResponse = restResponse.getJSONObject("user");
				if (userResponse.has("userInfo")) {
					storeUserInfo(userResponse.getJSONObject("userInfo"));
				}
				isSuccess = true;

			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger.writeLine("Cannot get response to update UserInfo. Shoudnt Reach Here.");

			}

		}
		return isSuccess;
	}

	/**
	 * Fetches the profile with medals and stores each part present: the profile is upserted, and
	 * medals replace the table when the array is non-empty. A parse failure leaves everything
	 * unchanged.
	 */
	public void updateUserInfo(String userID) {
		String response = null;
		String apiURI = DataLayerQueryBuilder.getUserInfoWebCallWithMedals(userID);
		try {
			response = getResponseFromWebService(apiURI, "User Info");
		} catch (Exception e) {

		}
		if (response != null) {
			try {
				JSONObject restResponse = new JSONObject(response);
				JSONObject userResponse = restResponse.getJSONObject("user");
				if (userResponse.has("userInfo")) {
					storeUserInfo(userResponse.getJSONObject("userInfo"));
				}
				if (userResponse.has("medals")) {
					storeMedalsList(userResponse.getJSONArray("medals"));
				}
				if (userResponse.has("rewards")) {
					storeRewardsList(userResponse.getJSONArray("rewards"));
				}

			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger.writeLine("Cannot get response to update UserInfo. Shoudnt Reach Here.");

			}

		}
	}

	/**
	 * Fetches level data and upserts row _id 1 the same way as updateApplicationSettings. No
	 * response or a conversion failure leaves the stored row unchanged.
	 */
	public void updateLevelInfo(String userID) {
		ContentValues cv = null;
		String response = getResponseFromWebService(DataLayerQueryBuilder.getLevelInfoWebCall(userID), "LevelInfo");
		if (response != null) {
			try {
				cv = DataLayerFormatConverter
						.convertLevelInfoJSONToContentValues(response);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.writeLine("Possible Error: Incorrect Reponse");
				Logger
						.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for userinfo.");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.writeLine("Possible Error: Type Conversion Error");
				Logger
						.writeLine("Cannot parse JSON response to Content Values for userinfo.");
				return;
			}
			try {
				if (DataLayerFormatConverter
						.returnNumberOfRowsForATable(
								db,
								"levelInfo") == 0) {
					db.insert("levelInfo", null, cv);
				} else {
					db.update("levelInfo", cv, "_id=1", null);
				}

			} catch (Exception e) {
				Logger.writeLine("Possible Error: Where clause is invalid");
				Logger
						.writeLine("Cannot write userInfo Content Values to Database.");
			}
		}
	}

	/**
	 * Replaces the stored friend requests with the server list. The table is emptied only after
	 * the "friendRequests" array parses, so a bad response keeps the old requests. Returns true
	 * only when every entry was processed; a type error or insert failure returns false with the
	 * table partly filled.
	 */
	public boolean updateNexerciserFriendRequests(String userID) {
		String response = null;
		String apiURI = DataLayerQueryBuilder
				.getNxercisersFriendRequestsWebCall(userID);
		response = getResponseFromWebService(apiURI, "friendRequest");
		boolean isSuccess = false;
		Log.e("req", "-----> " + response);
		if (response != null) {
			JSONArray jsonArr = null;
			try {
				JSONObject restResponse = new JSONObject(response);
				jsonArr = restResponse
						.getJSONArray("friendRequests");
				updateExerciseFriendRequests();

			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Friend Requests. Shoudnt Reach Here.");
				return isSuccess;
			}
			ContentValues cv = null;
			// Each entry maps to one row; a malformed entry is skipped, and any other conversion
			// error returns false.
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					cv = DataLayerFormatConverter
							.convertJSONFriendRequestToContentValues(jsonArr
									.getJSONObject(i));
				} catch (JSONException e) {
					Logger.writeLine("Possible Error: Incorrect Reponse");
					Logger
							.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
					Logger.writeLine("Possible Error: Incorrect Index.");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for Friend requests.");
					continue;
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Type Conversion Error");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for Friend requests.");
					return isSuccess;
				}
				try {
					db.insert("exerciseFriendRequests", null, cv);
				} catch (Exception e) {
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write Friend requests Content Values to Database.");
					return isSuccess;
				}
			}
			// Reached after the loop even when some entries were skipped as malformed JSON.
			return true;

		}
		return isSuccess;
	}

	/**
	 * Replaces chatter topics from CHATTER_URL. Old topics are deleted only when the response has
	 * a "topics" key; without it the method returns and keeps them. A non-JSON conversion error or
	 * insert failure stops the load partway, with only some topics stored.
	 */
	public void updateNexerciserChatterTopics(String userID) {
		String response = null;
		String apiURI = APIConstants.CHATTER_URL;
		JSONObject restResponse = null;
		try {
			response = webServiceHelper.getFromWebService(apiURI, userID);
			restResponse = new JSONObject(response);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (restResponse != null) {
			if (restResponse.has("topics")) {
				try {
					db.execSQL(DataLayerQueryBuilder.deleteQueryForAllChatterTopics());
				} catch (SQLiteException e) {

				} catch (Exception e) {

				}
			}
			JSONArray jsonArr = null;
			try {
				jsonArr = restResponse.getJSONArray("topics");

			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Friend Requests. Shoudnt Reach Here.");
				return;
			}
			ContentValues cv = null;
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					cv = DataLayerFormatConverter
							.convertJSONChatterTopicToContentValues(jsonArr
									.getJSONObject(i));
				} catch (JSONException e) {
					Log.e("","---->error happens"+e.getMessage());
					Logger.writeLine("Possible Error: Incorrect Reponse");
					Logger
							.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
					Logger.writeLine("Possible Error: Incorrect Index.");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for Friend requests.");
					continue;
				} catch (Exception e) {
					Log.e("","---->error happens"+e.getMessage());
					Logger.writeLine("Possible Error: Type Conversion Error");
					Logger
							.writeLine("Cannot parse JSON response to Content Values for Friend requests.");
					return;
				}
				try {
					Log.e("", "---->its comes in");
					db.insert("chatterTopics", null, cv);
				} catch (Exception e) {
					Log.e("","---->error happens"+e.getMessage());
					Logger.writeLine("Possible Error: Where clause is invalid");
					Logger
							.writeLine("Cannot write Friend requests Content Values to Database.");
					return;
				}
			}

		}
	}

	/**
	 * Runs a Facebook FQL query for the signed-in user's friends and hands the parsed result to
	 * DataLayerFormatConverter. Does nothing when not logged in. A failed request leaves the
	 * response as the empty string, and whatever the parse or extraction then throws is caught.
	 */
	public void getFacebookFriends(String userID, Context ctx) {
		if (FacebookHelper.isLoggedIn(ctx)) {
			String accessToken = FacebookHelper
					.getAccessToken(ctx);
			Bundle bundle = new Bundle();
			bundle.putString("format", "json");
			bundle
					.putString(
							"query",
							"SELECT name,uid FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
			bundle.putString("access_token", accessToken);
			String fqlResponse  = "";
			try {
				fqlResponse = Util.openUrl("https://api.facebook.com/method/fql.query", "GET", bundle);
				// Wraps the raw reply in a one-key object, so a reply [{...}] becomes {"dummy_key"
				// : [{...}]} before GsonHelper parses it.
				fqlResponse = "{\"dummy_key\" : "+ fqlResponse+ "}";
			} catch (ClientProtocolException e1) {
				Logger.writeLine("Possible Error: Incorrect Query");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
			} catch (IOException e1) {
				Logger.writeLine("Possible Error: Internet Connection not present");
				Logger
						.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
			} catch (Exception e1) {
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
			}
			try {
			    DataLayerFormatConverter.extractFbFriendsFromFacebookResponse(GsonHelper.INSTANCE.parse(fqlResponse));
			    } catch (java.lang.ClassCastException e)
			    {
			    }
			    catch (Exception e)
				{
			    }
		}
	}
	
	

	/**
	 * Same query as getFacebookFriends, restricted to friends who use the app (is_app_user = 1);
	 * the extracted ids go into a local list.
	 */
	public void getFacebookNexercisers(String userID, Activity activity) {
		String response = null;
		ArrayList<String> fbUserIds = new ArrayList<String>();
		if (FacebookHelper.isLoggedIn(activity)) {
			String accessToken = FacebookHelper
					.getAccessToken(activity);
			Bundle bundle = new Bundle();
			bundle.putString("format", "json");
			bundle
					.putString(
							"query",
							"SELECT name,uid FROM user WHERE is_app_user = 1 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
			bundle.putString("access_token", accessToken);
			response = "";
			try {
				response = Util.openUrl("https://api.facebook.com/method/fql.query", "GET", bundle);
				response = "{\"dummy_key\" : "+ response+ "}";
			} catch (ClientProtocolException e1) {
				Logger.writeLine("Possible Error: Incorrect Query");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
			} catch (IOException e1) {
				Logger.writeLine("Possible Error: Internet Connection not present");
				Logger
						.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
			} catch (Exception e1) {
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
			}
			try
			{
		    fbUserIds = DataLayerFormatConverter.extractFbUserIdsFromFacebookResponse(GsonHelper.INSTANCE.parse(response));
		    fbUserIds.size();
		    } catch (java.lang.ClassCastException e)
		    {
		    }
			catch (Exception e)
			{
		    }
		}
	}

	/**
	 * Full refresh in a fixed order. Session sync looks up display names in exerciseTypes, which
	 * is refreshed last here, so sessions stored in this pass get display names from the types
	 * kept by the previous refresh.
	 */
	public void updateAll( String userID) {
		updateUserInfo(userID);
		updateLevelInfo(userID);
		updateExerciseSessionsForPast30Days(userID);
		updateApplicationSettings(userID);


		updateExerciseTypesList(userID);
	}

	/**
	 * Posts the body the builder makes from timeStamp and inserts only sessions whose server id is
	 * not stored; existing sessions are not updated. Points are stored only for newly inserted
	 * rows, and no pruning runs here.
	 */
	public void updateExerciseSessionsForGivenTimeToPast30Days(String userID,
			String timeStamp) {
		String postData = DataLayerQueryBuilder.getPostDataForExerciseSessionWebCallFromGivenTimeToPast30Days(timeStamp);
		String apiURI = DataLayerQueryBuilder.getExerciseSessionsWebCall(userID);
		String response = null;
		JSONArray jsonArr = null;
		try {
			response = getPostResponseFromWebService(apiURI, postData,
					"Exercise History item");
		} catch (Exception e) {

		}
		if (response != null) {
			try {
				JSONObject restResponse = new JSONObject(response);
				jsonArr = restResponse.getJSONArray("exerciseList");
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger.writeLine("Cannot get response to update  Exercise History Item. Shoudnt Reach Here.");
			}

			ContentValues cv = null;
			if (jsonArr != null) {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONArray pointsArr = null;
					try {
						cv = DataLayerFormatConverter
								.convertJSONExerciseHistoryItemToContentValues(jsonArr
										.getJSONObject(i));
						if (jsonArr.getJSONObject(i).has("exerciseActivity")) {
							cv.put("exerciseDisplayActivity", getExerciseDisplayName(jsonArr.getJSONObject(i).getString("exerciseActivity")));
						}
						if (jsonArr.getJSONObject(i).has("pointsAwarded")) {
							pointsArr = jsonArr.getJSONObject(i)
									.getJSONArray("pointsAwarded");
						}

					} catch (JSONException e) {
						Logger.writeLine("Possible Error: Incorrect Reponse");
						Logger
								.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
						Logger.writeLine("Possible Error: Incorrect Index.");
						Logger
								.writeLine("Cannot parse JSON response to Content Values for Exercise History Item.");
						continue;
					} catch (Exception e) {
						Logger.writeLine("Possible Error: Type Conversion Error");
						Logger
								.writeLine("Cannot parse JSON response to Content Values for  Exercise History Item.");
						return;
					}
					long lastRecordId = 0;
					try {
						// insert returns the new row id, or -1 on failure; the check below stores
						// points only for a positive id.
						if (!doesExerciseExist(jsonArr.getJSONObject(i)
								.getString("id"))) {
							lastRecordId = db
									.insert("exerciseList", null, cv);
						}
					} catch (Exception e) {
						Logger
								.writeLine("Possible Error: Where clause is invalid");
						Logger
								.writeLine("Cannot write ApplicationSettings Content Values to Database.");
						return;
					}
					// lastRecordId stays 0 for sessions already stored, so their points are not
					// inserted a second time.
					if (lastRecordId > 0) {
						storePointsEarnedList(pointsArr, lastRecordId+"", db);
					}

				}
			}
		}
	}

	/**
	 * Incremental session sync. With sessions stored and no edit pending, it asks only for
	 * sessions from the newest stored start time to today. When activityEdited is set or nothing
	 * is stored, it asks for the full 30 days. New sessions are inserted with their points, then
	 * both tables are pruned.
	 */
	public void updateExerciseSessionsForPast30Days(String userID) {
		String postData = null;
		// Reads the builder's max-start-time query; a null value means exerciseList holds no start
		// time.
		Cursor cursor = db.rawQuery(DataLayerQueryBuilder.getQueryForMaxStartTimeFromExerciseList(), null);
		if(cursor.moveToFirst())
		{
			String lastStartTime = cursor.getString(0);
			if(lastStartTime != null)
			{
				Log.e("", "---> lastStartTime != null "+ lastStartTime);
				// The flag is cleared as soon as the full window is chosen, before the request is
				// made, so a failed request does not ask for the full window again next time.
				if(activityEdited)
				{
					postData = DataLayerQueryBuilder.getPostDataForExerciseSessionWebCallForPast30Days();
					activityEdited = false;
				}
				else
				{
					postData = DataLayerQueryBuilder.getPostDataForExerciseSessionWebCallFromGivenTimeToToday(lastStartTime);
				}
			}
			else
			{
				Log.e("", "---> lastStartTime else");
				// No stored start time, so nothing is known locally and the whole 30-day window is
				// requested.
				postData = DataLayerQueryBuilder
				.getPostDataForExerciseSessionWebCallForPast30Days();
			}
		}
		Log.e("", "---> postData "+ postData);
		cursor.close();
		String apiURI = DataLayerQueryBuilder
				.getExerciseSessionsWebCall(userID);
		Log.e("", "---> apiURI "+apiURI);
		String response = null;
		JSONArray jsonArr = null;
		try {
			response = getPostResponseFromWebService(apiURI, postData,
					"Exercise History item");
			Log.e("", "---> response "+response);
		} catch (Exception e) {

		}
		
		if (response != null) {
			try {
				JSONObject restResponse = new JSONObject(response);
				jsonArr = restResponse.getJSONArray("exerciseList");
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger.writeLine("Cannot get response to update  Exercise History Item. Shoudnt Reach Here.");
			}
			ContentValues cv = null;
			if (jsonArr != null) {
				Log.d("", "---> jsonArr "+jsonArr.length());
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONArray pointsArr = null;
					try {
						cv = DataLayerFormatConverter.convertJSONExerciseHistoryItemToContentValues(jsonArr.getJSONObject(i));
						
						if (jsonArr.getJSONObject(i).has("exerciseActivity")) {
							Log.e("", "---> has exerciseActivity");
							cv.put("exerciseDisplayActivity", getExerciseDisplayName(jsonArr.getJSONObject(i).getString("exerciseActivity")));
						}
						if (jsonArr.getJSONObject(i).has("pointsAwarded")) {
							pointsArr = jsonArr.getJSONObject(i).getJSONArray("pointsAwarded");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Logger.writeLine("Possible Error: Incorrect Reponse");
						Logger.writeLine("Possible Error: Parsing values not foreseen, change Parsing algorithm.");
						Logger.writeLine("Possible Error: Incorrect Index.");
						Logger.writeLine("Cannot parse JSON response to Content Values for Exercise History Item.");
						continue;
					} catch (Exception e) {
						e.printStackTrace();
						Logger.writeLine("Possible Error: Type Conversion Error");
						Logger.writeLine("Cannot parse JSON response to Content Values for  Exercise History Item.");
						return;
					}
					long lastRecordId = 0;
					try {
						// Even on a full-window request, sessions already stored by server id are
						// left as they are; only missing ones are inserted.
						if (doesExerciseExist(jsonArr.getJSONObject(i).getString("id"))) {
							Log.e("", "---> no need to update");
						} else {
							Log.e("", "---> need to update");
							lastRecordId = db.insert("exerciseList", null, cv);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.writeLine("Possible Error: Where clause is invalid");
						Logger
								.writeLine("Cannot write ApplicationSettings Content Values to Database.");
						return;
					}
					if (lastRecordId > 0) {
						storePointsEarnedList(pointsArr, lastRecordId+"", db);
					}

				}
			}
			// Pruning runs only when a response arrived; the points statement runs before the
			// sessions statement.
			db.execSQL(DataLayerQueryBuilder.getQueryToDeletePointsAwardedForGreaterThanPast30Days());
			db.execSQL(DataLayerQueryBuilder.getQueryToDeleteExerciseSessionsForGreaterThanPast30Days());
		}
	}

	/**
	 * Requests the signed-in user's entries (uuid header) twelve months back from now. The sleep
	 * table is dropped and refilled only when a response arrived. A response that does not parse
	 * leaves it empty.
	 */
	public void updateSleep(String userID)
	{
		// Both ends of the window are formatted by Funcs.convertStringFromDate and sent as the
		// startDate and endDate query parameters.
		Calendar cal = Calendar.getInstance();
		String endDateString = Funcs.convertStringFromDate(cal.getTime());
		cal.add(Calendar.MONTH, -12);
		String startDateString = Funcs.convertStringFromDate(cal.getTime());
		String apiURI = APIConstants.API_ENDPOINT + "sleep" 
		+ "?startDate=" + startDateString + "&endDate=" + endDateString;
		Log.e("", "---> apiURI "+ apiURI);
		String response = getResponseFromWebService(apiURI, "sleep", true);
		Log.e("", "---> updateWater response "+response);
		if (response != null) {
			if (db.isOpen()) {
				try {
					db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("sleep"));
					db.execSQL("CREATE TABLE \"sleep\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"sleepId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"sleepInHours\" INTEGER NOT NULL Default 0 ,  \"sleepInMinutes\" INTEGER NOT NULL Default 0 ,  \"sleepInSeconds\" INTEGER NOT NULL Default 0) ");
				} catch (Exception e1) {
				}
				insertValuesToSleep(response);
			}
		}
	}
	
	/**
	 * Water counterpart of updateSleep. Twelve months of entries are fetched, and the table is
	 * dropped and refilled only when a response arrived; a response that fails to parse leaves the
	 * table empty.
	 */
	public void updateWater(String userID)
	{
		Calendar cal = Calendar.getInstance();
		String endDateString = Funcs.convertStringFromDate(cal.getTime());
		cal.add(Calendar.MONTH, -12);
		String startDateString = Funcs.convertStringFromDate(cal.getTime());
		String apiURI = APIConstants.API_ENDPOINT + "waterIntake" 
		+ "?startDate=" + startDateString + "&endDate=" + endDateString;
		Log.e("", "---> apiURI "+ apiURI);
		String response = getResponseFromWebService(apiURI, "waterIntake", true);
		Log.e("", "---> updateWater response "+response);
		if (response != null) {
			if (db.isOpen()) {
				try {
					db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("waterIntake"));
					db.execSQL("CREATE TABLE \"waterIntake\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"waterIntakeId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInLiters\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInOunces\" INTEGER NOT NULL Default 0 ,  \"waterIntakeInQuarts\" INTEGER NOT NULL Default 0) ");
				} catch (Exception e1) {
				}
				insertValuesToWater(response);
			}
		}
	}
	
	/**
	 * Weight counterpart of updateSleep. isertValuesToWeight also refreshes the two ideal-weight
	 * preference strings from the same response.
	 */
	public void updateWeight(String userID)
	{
		Calendar cal = Calendar.getInstance();
		String endDateString = Funcs.convertStringFromDate(cal.getTime());
		cal.add(Calendar.MONTH, -12);
		String startDateString = Funcs.convertStringFromDate(cal.getTime());
		String apiURI = APIConstants.API_ENDPOINT + "weight" + "?startDate=" + startDateString + "&endDate=" + endDateString;
		Log.e("", "updateWeight apiURI "+ apiURI);
		String response = getResponseFromWebService(apiURI, "Weight", true);
		Log.e("", "updateWeight response "+response);
		if (response != null) {
			if (db.isOpen()) {
				try {
					db.execSQL(DataLayerQueryBuilder.getQueryForDropTable("weight"));
					db.execSQL("CREATE TABLE \"weight\" (  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,  \"weightId\" VARCHAR ,  \"recordedDate\" DATETIME ,  \"offset\" INTEGER NOT NULL Default 0 ,  \"weightInGrams\" INTEGER NOT NULL Default 0 ,  \"weightInPounds\" INTEGER NOT NULL Default 0 ) ");
				} catch (Exception e1) {
				}
				isertValuesToWeight(response);
			}
		}
	}

	/**
	 * Reads the ids of the user's app-using Facebook friends (none when not logged in), posts them
	 * to the friends endpoint with the ranking window, and stores the returned array. A failed
	 * Facebook request returns before anything is posted.
	 */
	public void updateNexercisers(String uID, Activity activity) {
		String response = null;
		JSONArray jsonArr = null;
		ArrayList<String> fbUserIds = new ArrayList<String>();
		if (FacebookHelper.isLoggedIn(activity)) {
			String accessToken = FacebookHelper
					.getAccessToken(activity);
			Bundle bundle = new Bundle();
			bundle.putString("format", "json");
			bundle
					.putString(
							"query",
							"SELECT name,uid FROM user WHERE is_app_user = 1 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
			bundle.putString("access_token", accessToken);
			response = "";
			try {
				response = Util.openUrl("https://api.facebook.com/method/fql.query", "GET", bundle);
				response = "{\"dummy_key\" : "+ response+ "}";
				
			} catch (ClientProtocolException e1) {
				Logger.writeLine("Possible Error: Incorrect Query");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
				return;
			} catch (IOException e1) {
				Logger.writeLine("Possible Error: Internet Connection not present");
				Logger
						.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
				return;
			} catch (Exception e1) {
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
				return;
			}
			try
			{
		    fbUserIds = DataLayerFormatConverter.extractFbUserIdsFromFacebookResponse(GsonHelper.INSTANCE.parse(response));
		    } catch (java.lang.ClassCastException e)
		    {
		    }
			catch(Exception e)
			{
		    }
		}
		String webServiceAPI = DataLayerQueryBuilder.getNxercisersFriendsWebCall(uID);
		// "Monthly" in the xpRankBy preference selects thisMonth; any other value, including the
		// "Weekly" default, selects thisWeek.
		if(PreferenceHelper.getStringPreference(activity, "displayPrefs", "xpRankBy", "Weekly").equals("Monthly"))
		{
			webServiceAPI += "?activityWindow=thisMonth";
		}
		else
		{
			webServiceAPI += "?activityWindow=thisWeek";
		}
		String postForData = null;
		try {
			postForData = DataLayerQueryBuilder
					.getPostDataForNexercisersFriendCall(fbUserIds);
		} catch (JSONException e) {
			Logger.writeLine("Possible Error: fb Response Incorrect");
			Logger.writeLine("Cannot get response to update Nexercisers");
			return;
		}
		response = getPostResponseFromWebService(webServiceAPI, postForData,
				"Nexercisers");
		if (response != null) {
			Log.d("", "---> response friends "+response);
			// The table is emptied as soon as a response exists, so a response that is not a JSON
			// array leaves it empty.
			updateExerciseFriends();
			try {
				jsonArr = new JSONArray(response);
				storeFriendsList(jsonArr, db);
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Nexercisers. Shoudnt Reach Here.");
			}
		}

	}
	/**
	 * Coworker variant of updateNexercisers: same Facebook step and ranking window, but the body
	 * comes from the coworkers builder and the response may carry rank dates. The coWorkers table
	 * is recreated empty once a response arrives.
	 */
	public void updateNexercisersFromCoworkers(String uID, Activity activity) {
		String response = null;
		ArrayList<String> fbUserIds = new ArrayList<String>();
		if (FacebookHelper.isLoggedIn(activity)) {
			String accessToken = FacebookHelper
					.getAccessToken(activity);
			Bundle bundle = new Bundle();
			bundle.putString("format", "json");
			bundle
					.putString(
							"query",
							"SELECT name,uid FROM user WHERE is_app_user = 1 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
			bundle.putString("access_token", accessToken);
			response = "";
			try {
				response = Util.openUrl("https://api.facebook.com/method/fql.query", "GET", bundle);
				response = "{\"dummy_key\" : "+ response+ "}";
				
			} catch (ClientProtocolException e1) {
				Logger.writeLine("Possible Error: Incorrect Query");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
				return;
			} catch (IOException e1) {
				Logger.writeLine("Possible Error: Internet Connection not present");
				Logger
						.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
				return;
			} catch (Exception e1) {
				Logger
						.writeLine("Cannot get response to update Nexercisers From Facebook Response");
				return;
			}
			try
			{
		    fbUserIds = DataLayerFormatConverter.extractFbUserIdsFromFacebookResponse(GsonHelper.INSTANCE.parse(response));
		    } catch (java.lang.ClassCastException e)
		    {
		    }
			catch (Exception e)
			{
		    }
		}
		String webServiceAPI = DataLayerQueryBuilder.getNxercisersFriendsWebCall(uID);
		if(PreferenceHelper.getStringPreference(activity, "displayPrefs", "xpRankBy", "Weekly").equals("Monthly"))
		{
			webServiceAPI += "?activityWindow=thisMonth";
		}
		else
		{
			webServiceAPI += "?activityWindow=thisWeek";
		}
		String postForData = null;
		try {
			postForData = DataLayerQueryBuilder
					.getPostDataForNexercisersCoworkersCall(fbUserIds);
		} catch (JSONException e) {
			Logger.writeLine("Possible Error: fb Response Incorrect");
			Logger.writeLine("Cannot get response to update Nexercisers");
			return;
		}
		response = getPostResponseFromWebService(webServiceAPI, postForData,
				"Nexercisers");
		if (response != null) {
			updateCoworkers();
			try {
				Log.e("","---> response  "+response);
				JSONObject allCoworkerLists = new JSONObject(response);
				// Either date key switches the static DisplayConstants.ShowRankDates on; a
				// response with neither key switches it off.
				if(allCoworkerLists.has("startDate")||allCoworkerLists.has("endDate")){
					Log.d("", "---> Inside if condition");
					DisplayConstants.ShowRankDates = true;
					if(allCoworkerLists.has("startDate")){
						String startDate = allCoworkerLists.getString("startDate");
						// Only the part before "T" is kept; it is parsed as yyyy-MM-dd and turned
						// into a month-and-day string by Funcs before being saved.
						String[] splitDate = startDate.split("T");
						splitDate[0].toString().substring(5);
						startDate = Funcs.getMonthandDate(Funcs.getFormatedDate(Funcs.getFormatedDate(splitDate[0], "yyyy-MM-dd"), "yyyy-MM-dd", null));
						PreferenceHelper.putStringPreference(activity, "displayPrefs", "startDate", startDate);
					}
					if(allCoworkerLists.has("endDate")){
						String endDate = allCoworkerLists.getString("endDate");
						String[] splitDate = endDate.split("T");
						splitDate[0].toString().substring(5);
						endDate = Funcs.getMonthandDate(Funcs.getFormatedDate(Funcs.getFormatedDate(splitDate[0], "yyyy-MM-dd"), "yyyy-MM-dd", null));
						PreferenceHelper.putStringPreference(activity, "displayPrefs", "endDate", endDate);
					}
					
					storeCoworkersList(allCoworkerLists.getJSONArray("users"), db, uID);
				}else{
					Log.d("", "---> Inside else condition");
					DisplayConstants.ShowRankDates = false;
					storeCoworkersList(allCoworkerLists.getJSONArray("users"), db, uID);
				}
			}catch (JSONException e) {
				// A response that is not an object with "users" is retried as a bare array of
				// users; if that also fails, the table stays empty.
				try {
					storeCoworkersList(new JSONArray(response), db, uID);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Posts the friends request with an empty id list, since this method has no Facebook step, and
	 * expects an object whose "users" array is stored. The table is emptied once a response
	 * exists, so a malformed one leaves it empty.
	 */
	public void updateFriends(String uID, Activity activity) {
		String response = null;
		JSONObject jsonObj = null;
		JSONArray jsonArr = null;
		ArrayList<String> fbUserIds = new ArrayList<String>();
		
		String webServiceAPI = DataLayerQueryBuilder.getNxercisersFriendsWebCall(uID);
		if(PreferenceHelper.getStringPreference(activity, "displayPrefs", "xpRankBy", "Weekly").equals("Monthly"))
		{
			webServiceAPI += "?activityWindow=thisMonth";
		}
		else
		{
			webServiceAPI += "?activityWindow=thisWeek";
		}
		String postForData = null;
		try {
			postForData = DataLayerQueryBuilder
					.getPostDataForNexercisersFriendCall(fbUserIds);
		} catch (JSONException e) {
			Logger.writeLine("Possible Error: fb Response Incorrect");
			Logger.writeLine("Cannot get response to update Nexercisers");
			return;
		}
		response = getPostResponseFromWebService(webServiceAPI, postForData,
				"Nexercisers");
		if (response != null) {
			updateExerciseFriends();
			try {
				jsonObj = new JSONObject(response);
				jsonArr = jsonObj.getJSONArray("users");
				storeFriendsList(jsonArr, db);
			} catch (JSONException e) {
				Logger.writeLine("Possible Error: Internet Weak, Socket Timeout, incomplete response");
				Logger
						.writeLine("Cannot get response to update Nexercisers. Shoudnt Reach Here.");
			}
		}
	}
	
	/**
	 * Refills only the static ApplicationConstants.friendsList from exerciseFriends. Like
	 * getExerciseFriendsList, it appends without clearing, so each call adds another copy per
	 * friend.
	 */
	public void updateSocializeFriendsList() {
		ArrayList<Friend> friendsList = new ArrayList<Friend>();
		new com.lorlanix.zaltato.data.Friend();
		Cursor cursor = null;
		try{
			cursor = db.query("exerciseFriends", null, null, null, null, null, null);
			while(cursor.moveToNext()){
				Friend friend = DataLayerFormatConverter.convertCursorDataToFriend(cursor);
				friendsList.add(friend);
				com.lorlanix.zaltato.data.Friend sockfriend = new com.lorlanix.zaltato.data.Friend();
				sockfriend.fbID = friend.fbID;
				sockfriend.fbImageUrl = friend.fbImageUrl;
				sockfriend.firstName = friend.firstName;
				sockfriend.lastName = friend.lastName;
				sockfriend.lifetimeXP = friend.lifetimeXP;
				sockfriend.middleName = friend.middleName;
				sockfriend.monthTimeInSeconds = friend.monthTimeInSeconds;
				sockfriend.socializeID = friend.socializeID;
				sockfriend.thisMonthActiveDays = friend.thisMonthActiveDays;
				sockfriend.thisMonthActiveSeconds = friend.thisMonthActiveSeconds;
				sockfriend.thisMonthXP = friend.thisMonthXP;
				sockfriend.thisWeekActiveDays = friend.thisWeekActiveDays;
				sockfriend.thisWeekActiveSeconds = friend.thisWeekActiveSeconds;
				sockfriend.thisWeekXP = friend.thisWeekXP;
				sockfriend.totalMedalCount = friend.totalMedalCount;
				sockfriend.userID = friend.userID;
				sockfriend.userLevel = friend.userLevel;
				sockfriend.userSettings = friend.userSettings;
				sockfriend.weekTimeInSeconds = friend.weekTimeInSeconds;
				sockfriend.yesterdayXP = friend.yesterdayXP;
				ApplicationConstants.friendsList.add(sockfriend);
			}
			
			cursor.close();
		}catch(SQLiteException e){
		}catch(Exception e){
		}
	}

	/**
	 * Parses {"exerciseSession":{...}} into an item without touching the database. Returns null
	 * when the JSON fails or there is no "id". Missing "pointsAwarded" or "medalsAwarded" arrays
	 * leave those lists as the converter set them; an array that fails to convert sets its list to
	 * null.
	 */
	public ExerciseHistoryItem parseExerciseHistoryItem(String jsonExerciseHistoryItem) {
		JSONArray pointsArr = null;
		JSONArray medalsArr = null;
		ExerciseHistoryItem exerciseItem = null;
		JSONObject exerciseSession = null;
		try {
			exerciseSession = new JSONObject(jsonExerciseHistoryItem);
			JSONObject resultObj = exerciseSession
					.getJSONObject("exerciseSession");
			if (resultObj.has("id")) {
				try {
					exerciseItem = DataLayerFormatConverter
							.convertJsonDataToExerciseHistoryItem(resultObj);
					if(exerciseItem.exerciseActivity != null)
					{
						// The display name comes from the local exerciseTypes table, so it is null
						// for types not stored there.
						exerciseItem.exerciseDisplayActivity = getExerciseDisplayName(exerciseItem.exerciseActivity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					pointsArr = resultObj.getJSONArray("pointsAwarded");
					exerciseItem.pointsList = parsePointsEarnedFromJsonArray(pointsArr);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					medalsArr = resultObj.getJSONArray("medalsAwarded");
					exerciseItem.medalsList = parseMedalsEarnedFromJsonArray(medalsArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				exerciseItem.intializeStartDate();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exerciseItem;
	}
	
	/**
	 * Fetches one session's details and parses them; an empty response or any failure gives null.
	 */
	public ExerciseHistoryItem getExerciseSessionDetails(String id, String userID) {
		ExerciseHistoryItem exerciseItem = null;
		String response = null;
		String apiURI = DataLayerQueryBuilder.getExerciseDetailsWebCall(id);
		try {
			Log.d("", "------> api ="+ apiURI);
			Log.d("", "------> uid ="+ userID);
			response = webServiceHelper.getFromWebService(apiURI,
					userID);
			if (response.length() > 0) {
				exerciseItem = parseExerciseHistoryItem(response);
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return exerciseItem;
	}
	
	/**
	 * Converts the "timeline" array into feed items, skipping entries the converter returns as
	 * null. A null response throws inside the try and yields an empty list; any other error
	 * returns the items gathered so far.
	 */
	public ArrayList<ActivityFeed> parseTimeLineFeed(String response)
	{
		ArrayList<ActivityFeed> feedList = new ArrayList<ActivityFeed>();
		try{
			if(!response.equals("") && response != null)
			{
				JSONObject jsResp = new JSONObject(response);
				JSONArray jsArray = jsResp.getJSONArray("timeline");
				if((jsArray != null) && (jsArray.length() > 0))
				{
					for(int j = 0; j < jsArray.length(); j++)
					{
						ActivityFeed activityFeed = DataLayerFormatConverter.parseJSONTimeLineFeedToActivityFeedObject(jsArray.getJSONObject(j));
						if(activityFeed != null)
							feedList.add(activityFeed);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return feedList; 
	}
	
	/**
	 * Always returns a card. Sections fill in order thisWeek, lastWeek, thisMonth, lastMonth, and
	 * the first missing key stops the rest, leaving those fields at their defaults. Week sections
	 * read summaryCard, while month sections read activeDays instead.
	 */
	public SummaryCard parseSummaryCard(String summResponse) {
		SummaryCard card = new SummaryCard();
		try {
			if(!summResponse.equals("") && summResponse != null){
				JSONObject jsObj = new JSONObject(summResponse);
				JSONObject jsThisWeekSummary = jsObj.getJSONObject("thisWeek");

				card.thisWeekSummaryCard = jsThisWeekSummary.getString("summaryCard");
				card.thisWeekRank = jsThisWeekSummary.getString("rank");
				card.thisWeekXp = jsThisWeekSummary.getInt("xp");
				card.thisWeekActiveSeconds = jsThisWeekSummary.getInt("activeSeconds");

				JSONObject jsLastWeekSummary = jsObj.getJSONObject("lastWeek");
				card.lastWeekSummaryCard = jsLastWeekSummary.getString("summaryCard");
				card.lastWeekRank = jsLastWeekSummary.getString("rank");
				card.lastWeekXp = jsLastWeekSummary.getInt("xp");
				card.lastWeekActiveSeconds = jsLastWeekSummary.getInt("activeSeconds");

				JSONObject jsThisMonthSummary = jsObj.getJSONObject("thisMonth");
				card.thisMonthActiveDays = jsThisMonthSummary.getInt("activeDays");
				card.thisMonthRank = jsThisMonthSummary.getString("rank");
				card.thisMonthXp = jsThisMonthSummary.getInt("xp");
				card.thisMonthActiveSeconds = jsThisMonthSummary.getInt("activeSeconds");

				JSONObject jsLastMonthSummary = jsObj.getJSONObject("lastMonth");
				card.lastMonthActiveDays = jsLastMonthSummary.getInt("activeDays");
				card.lastMonthRank = jsLastMonthSummary.getString("rank");
				card.lastMonthXp = jsLastMonthSummary.getInt("xp");
				card.lastMonthActiveSeconds = jsLastMonthSummary.getInt("activeSeconds");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return card;
	}
	
}
