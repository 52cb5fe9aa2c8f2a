package com.zaltato.client.android.model;

import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds SQL statements and web service URLs as plain strings. Values are concatenated into the
 * text, not bound as parameters.
 */
public class DataLayerQueryBuilder 
{
	/**
	 * Doubles the double quotes of a value placed inside a double-quoted SQL term.
	 * @param value
	 * @return
	 */
	private static String escapeQuotes(String value)
	{
		// Doubling keeps the value inside its double-quoted term, so a"b becomes a""b. Null stays
		// null, and concatenating it yields the text null.
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/**
	 * This function is used to get the Query for get last exercise session from database.
	 * @return
	 */
	public static String getExerciseSessionOrderByLatest() 
	{
		// Returns the newest session first by endTime. Rows with equal endTime come back in no
		// fixed order.
		return "SELECT id FROM exerciseList order by  endTime DESC";
	}
	
	public static String insertIntoSearchTableFromExerciseType()
	{
		return "INSERT INTO exerciseTypeSearch ( suggest_text_1) SELECT displayName FROM exerciseTypes;";
	}
	
	/**
	 * This function builds the query to get the count of rows in given table.
	 * @param tableName
	 * @return
	 */
	public static String getQueryForCountOfRowsInTable(String tableName)
	{
		// The table name is inserted unquoted, so it must be a known table name, never user input.
		return "SELECT COUNT (*) FROM " +tableName;
	}
	
	/**
	 * This function builds the query to get ids of friends from local database.
	 * @param fbId
	 * @return
	 */
	public static String getQueryToGetFindFriends(String fbId)
	{
		// The fbID value sits between double quotes, and escapeQuotes stops an embedded quote from
		// closing the term early.
		return "SELECT _id FROM exerciseFriends WHERE \"fbID\"=\"" + escapeQuotes(fbId) + "\"";
	}
	
	/**
	 * This function builds the query to get ids of exerciseSessions from local database 
	 * with the given web service id.
	 * @param id
	 * @return
	 */
	public static String getQueryToGetExerciseSession(String id)
	{
		return "SELECT _id FROM exerciseList WHERE \"id\"=\"" + escapeQuotes(id) + "\"";
	}
	
	public static String getQueryToGetExerciseSessionPoint(String id)
	{
		// Matches exerciseListId against the given value as text inside double quotes.
		return "SELECT _id FROM pointsAwarded WHERE \"exerciseListId\"=\"" + escapeQuotes(id) + "\"";
	}



	/**
	 * This function builds the query for exercise types web call
	 * 
	 * @return
	 */
	public static String getExerciseTypesWebCall(String params) 
	{
		return APIConstants.API_ENDPOINT + "exerciseActivity/*";
	}
	
	
	/**
	 * This function builds the query for level info of the given user.
	 * @return
	 */
	public static String getLevelInfoWebCall(String userId)
	{
		// The user id is appended without URL encoding, so it must contain only path-safe
		// characters. The same rule applies to the other id-based calls below.
		return APIConstants.API_ENDPOINT + "levelInfo/"+userId;
	}

	public static String getUserInfoWebCall(String userId)
	{
		return APIConstants.API_ENDPOINT + "user/"+userId;
	}

	/**
	 * This function builds the query for application settings of the given page.
	 * 
	 * @return
	 */
	public static String getApplicationSettingsWebCall(String page) 
	{
		return APIConstants.API_ENDPOINT + "applicationSettings/" + page;
	}

	public static String getActivityCountCall()
	{
		return APIConstants.API_ENDPOINT+"exerciseActivity/count";
	}
	/**
	 * Function builds the query for Pre Workout Reward for day
	 * 
	 * @return
	 */
	public static String getPreWorkOutRewardWebCall(String userId) 
	{
		return APIConstants.API_ENDPOINT + "userPreWorkoutReward/" + userId;
	}

	/**
	 * Function builds the query to delete all friend requests from local
	 * database
	 * 
	 * @return
	 */
	public static String deleteQueryForAllFriendRequests() 
	{
		return "DELETE FROM exerciseFriendRequests WHERE 1";
	}
	
	/**
	 * Function builds the query to delete all chatter topics from local database
	 * 
	 * @return
	 */
	public static String deleteQueryForAllChatterTopics() 
	{
		return "DELETE FROM chatterTopics WHERE 1";
	}
	
	/**
	 * Function builds the query to delete all friend requests with given
	 * requesterId from local database
	 * 
	 * @return
	 */
	public static String deleteQueryFromFriendRequests(String requesterId) 
	{
		return "DELETE FROM exerciseFriendRequests WHERE \"requesterId\"=\"" + escapeQuotes(requesterId) + "\"";
	}

	/**
	 * Function to get all nexercisers friends of the user
	 * 
	 * @return
	 */
	public static String getExerciseFriendsWebCall(String userId) 
	{
		return APIConstants.API_ENDPOINT + "friend/" + userId;
	}

	/**
	 * This function builds the query to get all user nexercisers friends
	 * 
	 * @return
	 */
	public static String getNxercisersFriendsWebCall(String userId) 
	{
		return APIConstants.API_ENDPOINT + "nexercisers/" + userId;
	}

	/**
	 * This function builds the query to get all user nexercisers friend
	 * requests
	 * 
	 * @return
	 */
	public static String getNxercisersFriendRequestsWebCall(String userId) 
	{
		return APIConstants.API_ENDPOINT + "friendRequest/" + userId;
	}

	/**
	 * function returns the web address to search friends
	 * 
	 * @return
	 */
	public static String getsearchFriendWebCall(String searchQuery) 
	{
		// The search text goes straight after "?", so the caller must pass an already encoded
		// query string.
		return APIConstants.API_ENDPOINT + "user/?" + searchQuery;
	}
	
	/**
	 * This function builds the query to get details of a created exercise session by its id
	 * 
	 * @return
	 */
	public static String getExerciseDetailsWebCall(String exerciseSessionId) 
	{
		return APIConstants.API_ENDPOINT + "exerciseSession/" + exerciseSessionId;
	}
	
	/**
	 * function returns the url for web call to get exercise sessions
	 * 
	 * @param userId
	 * @return
	 */
	public static String getExerciseSessionsWebCall(String userId) 
	{
		return APIConstants.API_ENDPOINT + "listExerciseSessions/" + userId;
	}
	
	/**
	 * Function returns the url for web call to get details of given user
	 * 
	 * @param userId
	 * @return
	 */
	public static String getUserInfoWebCallWithMedals(String userId) 
	{
		return APIConstants.API_ENDPOINT + "user/" + userId + "/?medals=y";
	}

	/**
	 * Function returns the url for web call to get details of given user
	 * 
	 * @param userId
	 * @return
	 */
	public static String getUserInfoWebCallWithMedalsAndRewards(String userId) 
	{
		return APIConstants.API_ENDPOINT + "user/" + userId + "/?medals=y&rewards=y";
	}

	/**
	 * Function returns the url for web call to get data for recent timeline
	 * 
	 * @return
	 */
	public static String getTimeLineListWebCall(boolean isAll) 
	{
		// The since value 86400 equals 24 hours counted in seconds. The false branch sends no
		// since parameter at all.
		if (isAll)
			return APIConstants.API_ENDPOINT + "timeline?since=86400";
		else
			return APIConstants.API_ENDPOINT + "timeline";
	}

	private static String getDateForPast30thDay()
	{
		// To get the starting date of last 30 days
	    Calendar c = Calendar.getInstance();   // this takes current date
	    // Calendar.add rolls over month boundaries, so 30 days before March 15 in a non-leap year
	    // is February 13.
	    c.add(Calendar.DAY_OF_MONTH, -30);
	    
	    return Funcs.getDateInGroovyFormat(c.getTime());
	}
	
	/**
	 * Function builds the query to delete the rows of exercise list table from
	 * database where the start time of exercise session is before 30 days
	 * 
	 * @return
	 */
	public static String getDeleteQueryForMoreThan30DaysOfExerciseSessions() 
	{
		// To get the starting date of last 30 days
		Calendar c = Calendar.getInstance();   // this takes current date
		c.add(Calendar.DAY_OF_MONTH, -30);
		Date targetDate = c.getTime();
		
		// The pattern ends with a space, giving two spaces to replace. The first becomes T and the
		// trailing one becomes Z, so "yyyy-MM-dd HH:mm:ss " turns into "yyyy-MM-ddTHH:mm:ssZ".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String targetDateParam = sdf.format(targetDate).replaceFirst(" ", "T").replaceFirst(" ", "Z");
		
		// SQLite compares the values as text. That matches time order only while stored startTime
		// values use the same fixed-width layout. Because < is strict, a row exactly at the cutoff
		// is kept.
		return "DELETE FROM exerciseList WHERE startTime <\"" + targetDateParam + "\"";
	}
	
	/**
	 * Function builds the query to delete the rows of points awarded table from
	 * database
	 * 
	 * @return
	 */
	public static String getDeleteQueryForMoreThan30DaysOfPoints() 
	{
		// To get the starting date of last 30 days
		Calendar c = Calendar.getInstance();   // this takes current date
		c.add(Calendar.DAY_OF_MONTH, -30);
		Date targetDate = c.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String targetDateParam = sdf.format(targetDate).replaceFirst(" ", "T").replaceFirst(" ", "Z");
		
		// Run this before the exerciseList delete above. Its subquery reads exerciseList, and once
		// those sessions are gone it matches nothing.
		return "DELETE FROM pointsAwarded"
				+ " WHERE exerciseListId"
				+ " IN (SELECT _id FROM exerciseList"
				+ " WHERE startTime <\"" + targetDateParam + "\")";
	}
	
	/**
	 * Function builds the query to delete the rows of exercise list table from
	 * database where the start time of exercise session is within the last 30 days
	 * 
	 * @return
	 */
	public static String getDeleteQueryForPast30DaysOfExerciseSessions() 
	{
		// To get the starting date of last 30 days
		Calendar c = Calendar.getInstance();   // this takes current date
		c.add(Calendar.DAY_OF_MONTH, -30);
		Date targetDate = c.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String targetDateParam = sdf.format(targetDate).replaceFirst(" ", "T").replaceFirst(" ", "Z");
		
		// Because > is strict, a row exactly at the cutoff survives both this and the older-than
		// delete.
		return "DELETE FROM exerciseList WHERE startTime >\"" + targetDateParam + "\"";
	}
	
	/**
	 * Function builds the query to delete the rows of points awarded table from
	 * database
	 * 
	 * @return
	 */
	public static String getDeleteQueryForPast30DaysOfPoints() 
	{
		// To get the starting date of last 30 days
		Calendar c = Calendar.getInstance();   // this takes current date
		c.add(Calendar.DAY_OF_MONTH, -30);
		Date targetDate = c.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String targetDateParam = sdf.format(targetDate).replaceFirst(" ", "T").replaceFirst(" ", "Z");
		
		return "DELETE FROM pointsAwarded"
				+ " WHERE exerciseListId"
				+ " IN (SELECT _id FROM exerciseList"
				+ " WHERE startTime >\"" + targetDateParam + "\")";
	}
	
	/**
	 * Function builds the query to delete the rows of exercise list table from
	 * database where the start time of exercise session is within the last 8 days
	 * 
	 * @return
	 */
	public static String getDeleteQueryForPast8DaysOfExerciseSessions() 
	{
		// To get the starting date of last 8 days
		Calendar c = Calendar.getInstance();   // this takes current date
		// DAY_OF_YEAR and DAY_OF_MONTH both shift by whole days when added, so this moves back 8
		// days across any month boundary.
		c.add(Calendar.DAY_OF_YEAR, -8);
		Date targetDate = c.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String targetDateParam = sdf.format(targetDate).replaceFirst(" ", "T").replaceFirst(" ", "Z");
		
		return "DELETE FROM exerciseList WHERE startTime >\"" + targetDateParam + "\"";
	}
	
	/**
	 * Query to delete the rows from exerciseList table for time greater than past 30 days
	 */
	public static String getQueryToDeleteExerciseSessionsForGreaterThanPast30Days()
	{
		// Here the cutoff text comes from Funcs.getDateInGroovyFormat, not the local formatter
		// above. The stored startTime must share that layout for the text comparison to hold.
		return "DELETE FROM exerciseList WHERE startTime < \""+getDateForPast30thDay()+"\"";
	}
	
	/**
	 * Query to delete the rows from pointsAwarded table for exerciseSession for time greater than past 30 days
	 */
	public static String getQueryToDeletePointsAwardedForGreaterThanPast30Days()
	{
		// Same order rule as the other points deletes: run it before the matching exerciseList
		// delete.
		return "DELETE FROM pointsAwarded WHERE exerciseListId IN (SELECT _id FROM exerciseList WHERE startTime < \""+getDateForPast30thDay()+"\")";
	}
	
	/**
	 * Query to get the max end time from exerciseList
	 */
	public static String getQueryForMaxStartTimeFromExerciseList()
	{
		// Returns the latest endTime. An empty table yields a single NULL value.
		return "SELECT MAX (endTime) FROM exerciseList"; 
	}

	/**
	 * Function builds the query to drop a table from SQLite database
	 * 
	 * @return
	 */
	public static String getQueryForDropTable(String tableName) 
	{
		// The table name is concatenated unquoted. IF EXISTS makes dropping a missing table a
		// no-op.
		return "DROP TABLE IF EXISTS " + tableName;
	}
	
	/**
	 * function generates the JSON string to be sent with web service Post
	 * request sent for Nexercisers friends
	 * 
	 * @param friendFacebookIdList
	 * @return
	 * @throws JSONException
	 */
	public static String getPostDataForNexercisersFriendCall(ArrayList<String> friendFacebookIdList) 
			throws JSONException 
	{
		JSONObject postData = new JSONObject();

		// combined
		postData.put("combined", "y");

		// facebookIDs
		postData.put("facebookIDs", new JSONArray(friendFacebookIdList));

		return postData.toString();
	}
	
	/**
	 * function generates the JSON string to be sent with web service Post
	 * request sent for Nexercisers coworkers
	 * 
	 * @param coworkerFacebookIdList
	 * @return
	 * @throws JSONException
	 */
	public static String getPostDataForNexercisersCoworkersCall(ArrayList<String> coworkerFacebookIdList) 
			throws JSONException 
	{
		JSONObject postData = new JSONObject();

		// combined
		postData.put("combined", "y");
		
		// corporateFriends
		postData.put("corporateFriends", "y");

		// facebookIDs
		postData.put("facebookIDs", new JSONArray(coworkerFacebookIdList));

		return postData.toString();
	}
	
	/**
	 * function generates the JSON string to be sent with web service Post
	 * request sent for exercise sessions of the last 30 days
	 * 
	 * @return
	 */
	public static String getPostDataForExerciseSessionWebCallForPast30Days()
	{
		// nowDate is captured before c is moved back, because add mutates c in place.
		Calendar c = Calendar.getInstance();
		Date nowDate = c.getTime();
		
		c.add(Calendar.DAY_OF_MONTH, -30);
		String startDate = Funcs.getDateInGroovyFormat(c.getTime());
		
		String endDate = Funcs.getDateInGroovyFormat(nowDate);
		
		JSONObject postData = new JSONObject();
		// If a JSONException occurs, whatever was already put is still returned.
		try {
			// start date
			postData.put("startDate", startDate);
			
			// end date
			postData.put("endDate", endDate);
		} catch (JSONException e) {
			
		}

		return postData.toString();
	}
	
	private static Date convertStringToDate(String receivedDateString)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String startDateString = receivedDateString;
		// Every T and Z becomes a space, matching the pattern's trailing space. A null argument
		// throws here.
		startDateString = startDateString.replace("T", " ").replace("Z", " ");
		
		Date startDate = null;
		
		try
		{
			// On a parse failure this returns null. The callers then pass null to
			// Calendar.setTime, which throws NullPointerException.
			startDate = sdf.parse(startDateString);
		}
		catch (ParseException e)
		{
			Logger.writeLine("Could Not Parse Date - DataLayer");
		}
		
		return startDate;
	}
	
	/**
	 * function generates the JSON string to be sent with web service Post
	 * request sent for exercise sessions from the given time back to 30 days before it
	 * 
	 * @return
	 */
	public static String getPostDataForExerciseSessionWebCallFromGivenTimeToPast30Days(String receivedDateString)
	{
		Calendar c = Calendar.getInstance();
		
		c.add(Calendar.HOUR_OF_DAY, c.getTimeZone().getRawOffset()/1000/3600);
		c.add(Calendar.DAY_OF_YEAR, 1);
		
		c.setTime(convertStringToDate(receivedDateString));
		String endDate = Funcs.getDateInGroovyFormat(c.getTime());
		
		// Adds the raw UTC offset in whole hours, ignoring daylight saving. An offset of +5:30 is
		// 19800000 ms, which /1000/3600 truncates to 5.
		c.add(Calendar.HOUR_OF_DAY, c.getTimeZone().getRawOffset()/1000/3600);
		// The start is 30 days before the received time after its hour shift.
		c.add(Calendar.DAY_OF_YEAR, -30);
		String startDate = Funcs.getDateInGroovyFormat(c.getTime());
		
		JSONObject postData = new JSONObject();
		try {
			// start date
			postData.put("startDate", startDate);
			
			// end date
			postData.put("endDate", endDate);
		} catch (JSONException e) {
			
		}

		return postData.toString();
	}
	
	public static String getPostDataForExerciseSessionWebCallFromGivenTimeToToday(String receivedDateString)
	{
		Calendar c = Calendar.getInstance();
		
		// The end is now, plus the raw offset hours, plus one day.
		c.add(Calendar.HOUR_OF_DAY, c.getTimeZone().getRawOffset()/1000/3600);
		c.add(Calendar.DAY_OF_YEAR, 1);
		String endDate = Funcs.getDateInGroovyFormat(c.getTime());
		
		c.setTime(convertStringToDate(receivedDateString));
		// The start is the received time plus 2 minutes, shifted by the offset hours, then moved 2
		// days back. With a +2h offset that is received + 2 min + 2 h - 2 days.
		c.add(Calendar.MINUTE, 2);
		
		c.add(Calendar.HOUR_OF_DAY, c.getTimeZone().getRawOffset()/1000/3600);
		c.add(Calendar.DAY_OF_YEAR, -2);
		String startDate = Funcs.getDateInGroovyFormat(c.getTime());
		
		JSONObject postData = new JSONObject();
		try {
			// start date
			postData.put("startDate", startDate);
			
			// end date
			postData.put("endDate", endDate);
		} catch (JSONException e) {
			
		}

		return postData.toString();
	}
}
