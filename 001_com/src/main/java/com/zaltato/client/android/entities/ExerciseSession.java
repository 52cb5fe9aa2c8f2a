/*
 * Models one recorded exercise session and converts it between JSON and Java forms. The string
 * constructor parses stored JSON into the public fields and hands the nested endLocation object
 * and each events element to EndLocation and ExerciseSessionEvent. getJson does the reverse by
 * building JSON text by hand from key:value fragments, and getJsonObject parses that text again.
 * getHashMap gives a map view of part of the fields, with each event turned into its own map.
 * compareTo orders sessions by their parsed startTime, latest first.
 */
package com.zaltato.client.android.entities;

import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseSession implements Serializable, Comparable<ExerciseSession> {

	private static final long serialVersionUID = 1L;
	public EndLocation 				endLocation;
	public List<ExerciseSessionEvent> 	events;
	/**
	 * Neither getJson nor getHashMap writes this field, and the string constructor resets it to
	 * "", so it does not survive a round trip through JSON.
	 */
	public String 	            		endLocationHash; 
	public String	                 	endTime;
	public String 	              		exerciseActivity;
	public String                		exerciseDisplayActivity;
	public String                		id;
	public String						metricsFile;
	public Integer						secondsExercised;
	public Integer						secondsWarped;
	public Integer						distanceInMeters;
	public Integer						stepCount;
	public Integer						startEnergy;
	public String 						startTime;
	public long   						exerciseDuartionMillis;
	public long 						startTimeMillis; 
	public long 						pausedDuration;
	public long 						pauseTimeMillis; 
	public long 						lastFileModificationTimeMillis;
	public double 						totalInActivityTime;
	public Integer 						isSelfReported = 0 ;

	/**
	 * Each constant's value is the JSON key used both by the string constructor and by getJson and
	 * getHashMap. Changing a value changes what is written and what is read, so JSON stored under
	 * the old key would fail to restore that field and every field the constructor reads after it.
	 */
	public static enum ExerciseSessionJsonKeys
	{
		END_LOCATION("endLocation"),
		EVENTS("events"),
		END_TIME("endTime"),
		EXERCISE_ACTIVITY("exerciseActivity"),
		EXERCISE_DISPLAY_ACTIVITY("exerciseDisplayActivity"),
		METRICS_FILE("metricsFile"),
		SECONDS_EXERCISED("secondsExercised"),
		SECONDS_WARPED("secondsWarped"),
		START_ENERGY("startEnergy"),
		START_TIME("startTime"),
		/**
		 * SELF_REPORTED and IS_SELFREPORTED carry the same key text. getJson writes with the first
		 * and the string constructor reads with the second, so the two must stay equal.
		 */
		SELF_REPORTED("isSelfReported"),
		DISTANCE_IN_METERS("distanceInMeters"),
		STEP_COUNT("stepCount"),
		EXERCISE_DURATION_MILLIS("exerciseDuartionMillis"),
		START_TIME_MILLIS("startTimeMillis"),
		PAUSED_DURATION("pausedDuration"),
		PAUSED_TIME("pauseTimeMillis"),
		LAST_FILE_MODIFICATION_TIME("lastFileModificationTimeMillis"),
		TOTAL_INACTIVITY_TIME("totalInActivityTime"),
		IS_SELFREPORTED("isSelfReported"),
		ID("id");
		
		
		
		String value;   
  
        private ExerciseSessionJsonKeys(String value) 
        {  
            this.value = value;  
        }  
       
        public String getValue()  
        {  
            return value;  
        }  
	}
	
	
	/**
	 * Removes spaces from the key, quotes it and appends a colon and the value unchanged, so the
	 * value must already be JSON text. For example, key "end Time" with value "\"x\"" gives
	 * "endTime":"x".
	 */
	public static String createEqualsToString(String key, String value)
	{
		String modifiedKey = key.replaceAll(" ", "");
		return new StringBuilder(quoteText(modifiedKey)).append(":").append(value).toString();
	}
	
	/**
	 * Wraps the value in double quotes, escaped as JSON text. A null value gives the quoted text "null".
	 */
	public static String quoteText(String value)
	{
		return value == null ? "\"null\"" : JSONObject.quote(value);
	}
	
	/**
	 * Resets every field to the constructor's defaults. events is emptied in place rather than
	 * replaced, so any other holder of the same list sees it empty too, and it must not be null
	 * here.
	 */
	public void clear()
	{
		endLocation                 = new EndLocation();
		events                      .clear(); 
		exerciseDisplayActivity     = "";
		isSelfReported              = 0;
		endLocationHash             = "";
		endTime                     = "";
		exerciseActivity            = "";
		id                          = "";
		metricsFile                 = "";
		secondsExercised            = 0;
		secondsWarped				= 0;
		startEnergy					= 0;
		distanceInMeters            = 0;
		stepCount					= 0;
		startTime                   = "";
		exerciseDuartionMillis      = (long) 0;
		startTimeMillis             = (long) 0; 
		pausedDuration              = (long) 0;
		pauseTimeMillis             = (long) 0; 
		lastFileModificationTimeMillis       = (long) 0; 
		totalInActivityTime         = 0; 
	}
	
	/**
	 * Starts every string at "" and every number at 0, so a fresh session serializes with empty
	 * strings and zeros instead of null.
	 */
	public ExerciseSession ()
	{
		endLocation                 = new EndLocation();
		events                      = new ArrayList<ExerciseSessionEvent>();
		endLocationHash             = "";
		endTime                     = "";
		exerciseActivity            = "";
		exerciseDisplayActivity     = "";
		id                          = "";
		metricsFile                 = "";
		secondsExercised            = 0;
		secondsWarped				= 0;
		startEnergy					= 0;
		distanceInMeters            = 0;
		stepCount					= 0;
		startTime                   = "";
		exerciseDuartionMillis      = (long) 0;
		startTimeMillis             = (long) 0; 
		pausedDuration              = (long) 0;
		pauseTimeMillis             = (long) 0; 
		lastFileModificationTimeMillis       = (long) 0; 
		totalInActivityTime         = 0; 
	}
	
	/**
	 * Fields are read in order. The first missing or mistyped key throws, which is logged, and
	 * every field after it keeps the empty or zero value set by the default constructor.
	 */
	public ExerciseSession (String json)
	{
		this();
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			// endLocation and events are read first, so a missing nested object or events array
			// leaves every scalar field at its default.
			endLocation = new EndLocation(jobj.getJSONObject(ExerciseSessionJsonKeys.END_LOCATION.getValue()));
			events = new ArrayList<ExerciseSessionEvent>();
			JSONArray jarr = jobj.getJSONArray(ExerciseSessionJsonKeys.EVENTS.getValue());
			for (int i = 0 ; i < jarr.length() ; i++)
			{
				// getJSONObject throws when an element is not an object, which ends parsing here.
				// Errors inside an element are caught and logged by the ExerciseSessionEvent
				// constructor instead, so that event is still added, only partly filled.
				events.add(new ExerciseSessionEvent(jarr.getJSONObject(i)));
			}
			
			endTime                     = jobj.getString(ExerciseSessionJsonKeys.END_TIME.getValue());
			exerciseActivity            = jobj.getString(ExerciseSessionJsonKeys.EXERCISE_ACTIVITY.getValue());
			exerciseDisplayActivity     = jobj.getString(ExerciseSessionJsonKeys.EXERCISE_DISPLAY_ACTIVITY.getValue());
			id                          = jobj.getString(ExerciseSessionJsonKeys.ID.getValue());
			metricsFile                 = jobj.getString(ExerciseSessionJsonKeys.METRICS_FILE.getValue());
			startTime                   = jobj.getString(ExerciseSessionJsonKeys.START_TIME.getValue());
			
			secondsExercised 			= jobj.getInt(ExerciseSessionJsonKeys.SECONDS_EXERCISED.getValue());
			secondsWarped 				= jobj.getInt(ExerciseSessionJsonKeys.SECONDS_WARPED.getValue());
			startEnergy 				= jobj.getInt(ExerciseSessionJsonKeys.START_ENERGY.getValue());
			// distanceInMeters is the only optional key. When it is absent the field keeps its
			// default of 0.
			if (jobj.has(ExerciseSessionJsonKeys.DISTANCE_IN_METERS.getValue()))
				distanceInMeters 			= jobj.getInt(ExerciseSessionJsonKeys.DISTANCE_IN_METERS.getValue());
			stepCount 					= jobj.getInt(ExerciseSessionJsonKeys.STEP_COUNT.getValue());
			exerciseDuartionMillis      = jobj.getLong(ExerciseSessionJsonKeys.EXERCISE_DURATION_MILLIS.getValue());
			startTimeMillis             = jobj.getLong(ExerciseSessionJsonKeys.START_TIME_MILLIS.getValue()); 
			pausedDuration              = jobj.getLong(ExerciseSessionJsonKeys.PAUSED_DURATION.getValue());
			pauseTimeMillis             = jobj.getLong(ExerciseSessionJsonKeys.PAUSED_TIME.getValue()); 
			lastFileModificationTimeMillis       = jobj.getLong(ExerciseSessionJsonKeys.LAST_FILE_MODIFICATION_TIME.getValue());
			// The field is a double and is read with getDouble, so a stored 12.5 comes back as 12.5.
			totalInActivityTime         = jobj.getDouble(ExerciseSessionJsonKeys.TOTAL_INACTIVITY_TIME.getValue());
			isSelfReported 				= jobj.getInt(ExerciseSessionJsonKeys.IS_SELFREPORTED.getValue());
			// No key for this field is read from the JSON; it is set back to "" on every restore.
			endLocationHash             = "";
		} catch (JSONException e) {
			// The error is only logged, so the caller receives a partly filled session with no
			// other sign of failure.
			Logger.writeLine("Error while restoring Saved Activites from ConfigFile -" + ExerciseSession.class.getSimpleName());
		}	
	}

	@Override 
    public int compareTo(ExerciseSession es) {

        // The pattern expects month/day/year, 24-hour time and a numeric zone offset. A new
        // formatter is made on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");

        int compare = 0;
        try {
            Date initialDate = formatter.parse(this.startTime);
            Date otherDate = formatter.parse(es.startTime);
            // The other session's date is compared against this one, which reverses the natural
            // order. If this session started earlier, the result is positive and it sorts after
            // the later one.
            compare = otherDate.compareTo(initialDate);
        } catch (ParseException e) 
        {
        	// When either startTime does not parse, compare stays 0 and the two sessions count as
        	// equal.
        	Logger.writeLine("Could Not Parse Date - " + getClass().getSimpleName());
        }

        return compare;
    }
	
	 /**
	  * The map holds endLocation as a nested map, events as a list of maps, and the string and
	  * Integer fields. The millisecond fields, totalInActivityTime and isSelfReported are not
	  * included.
	  */
	 public HashMap<String, Object> getHashMap()
	 {
		 HashMap<String, Object> result = new HashMap<String, Object>(); 
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.END_LOCATION.getValue(), endLocation.getHashMap());
		 	result = putValueInHashMap(result, ExerciseSessionJsonKeys.END_TIME.getValue(), endTime);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.EXERCISE_ACTIVITY.getValue(), exerciseActivity);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.EXERCISE_DISPLAY_ACTIVITY.getValue(), exerciseDisplayActivity);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.ID.getValue(), id);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.METRICS_FILE.getValue(), metricsFile);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.SECONDS_EXERCISED.getValue(), secondsExercised);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.SECONDS_WARPED.getValue(), secondsWarped);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.START_ENERGY.getValue(), startEnergy);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.START_TIME.getValue(), startTime);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.DISTANCE_IN_METERS.getValue(), distanceInMeters);
			result = putValueInHashMap(result, ExerciseSessionJsonKeys.STEP_COUNT.getValue(), stepCount);
			// Any exception while converting events, such as an event whose name is null, replaces
			// the whole events entry with JSONObject.NULL instead of a partial list.
			try
			{
				ArrayList<HashMap<String, Object>> eventList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0 ; i< events.size() ; i++)
				{
					eventList.add(events.get(i).getHashMap());
				}
				result.put(ExerciseSessionJsonKeys.EVENTS.getValue(), eventList);
			}
			catch (Exception e)
			{
				result = putNull(result, ExerciseSessionJsonKeys.EVENTS.getValue());
			}
		 return result;
	 }
	 
	 /**
	  * Every fragment is a quoted key, a colon and a value already in JSON form, followed by a
	  * comma except for the last one written. Strings go through quoteText so they are quoted and
	  * escaped. Numbers go through String.valueOf, so a null Integer appears as the bare word
	  * null.
	  */
	 public String getJson()
	 {
		 String endLocationJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.END_LOCATION.getValue() , endLocation.getJson()), ",");
		 String eventsString = "";
		 // A comma is added after every event but the last, so three events give a,b,c.
		 for (int i =0 ; i < events.size() ; i++)
		 {
			 eventsString = Funcs.concactString(eventsString , events.get(i).getJson());
			 if (i < events.size()-1)
				 eventsString = Funcs.concactString(eventsString , ",");
			 
		 }
		 // An empty events list still writes "events":[].
		 eventsString = Funcs.concactString("[" ,eventsString ,"]" );
		 eventsString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.EVENTS.getValue(), eventsString), ",");

		 String endTimeJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.END_TIME.getValue(), quoteText(endTime)), ","); 
		 String exerciseActivityJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.EXERCISE_ACTIVITY.getValue(), quoteText(exerciseActivity)), ",");
		 String exerciseDisplayActivityJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.EXERCISE_DISPLAY_ACTIVITY.getValue(), quoteText(exerciseDisplayActivity)), ",");
		 String idJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.ID.getValue(), quoteText(id)), ",");
		 String metricsFileJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.METRICS_FILE.getValue(), quoteText(metricsFile)), ",");
		 String secondsExercisedJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.SECONDS_EXERCISED.getValue(), String.valueOf(secondsExercised)), ",");
		 String secondsWarpedJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.SECONDS_WARPED.getValue(), String.valueOf(secondsWarped)), ",");
		 String stepCountJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.STEP_COUNT.getValue(), String.valueOf(stepCount)), ",");
		 String startEnergyJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.START_ENERGY.getValue(), String.valueOf(startEnergy)), ",");
		 String startTimeJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.START_TIME.getValue(), quoteText(startTime)), ",");
		 String exerciseDuartionJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.EXERCISE_DURATION_MILLIS.getValue(), String.valueOf(exerciseDuartionMillis)), ",");
		 String startTimeMillisJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.START_TIME_MILLIS.getValue(), String.valueOf(startTimeMillis)), ",");
		 String pausedDurationJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.PAUSED_DURATION.getValue(), String.valueOf(pausedDuration)), ",");
		 String pausedTimeJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.PAUSED_TIME.getValue(), String.valueOf(pauseTimeMillis)), ",");
		 String lastFileModificationTimeJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.LAST_FILE_MODIFICATION_TIME.getValue(), String.valueOf(lastFileModificationTimeMillis)), ",");
		 // The double is written with String.valueOf, so a value of 0 appears as 0.0.
		 String totalInActivityTimeJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.TOTAL_INACTIVITY_TIME.getValue(), String.valueOf(totalInActivityTime)), ",");
		 String distanceInMetersString = "";
		 String isSelfReportedJsonString ;
		 // A null distance is treated the same as zero.
		 if (distanceInMeters != null && distanceInMeters > 0)
		 {
			 // A positive distance is written after isSelfReported, so isSelfReported needs the
			 // trailing comma. The distance fragment is last and ends with a space instead of a
			 // comma.
			 isSelfReportedJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.SELF_REPORTED.getValue(), ""+ isSelfReported), ",");
			 distanceInMetersString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.DISTANCE_IN_METERS.getValue(), String.valueOf(distanceInMeters)), " ");
			 
		 }
		 else
		 {
			 // With no positive distance, isSelfReported is the last fragment and takes no comma,
			 // giving ...,"isSelfReported":0}.
			 isSelfReportedJsonString = Funcs.concactString(createEqualsToString(ExerciseSessionJsonKeys.SELF_REPORTED.getValue(), ""+ isSelfReported), "");
		 }
		 String  result ;

		 // The two lists differ only in the final distance fragment. A distance of 0 or less is
		 // left out entirely and restores as 0 through the constructor's has() check.
		 if (!distanceInMetersString.equals(""))
		 {
		 result=  Funcs.concactString(
				 "{", endLocationJsonString ,
				 eventsString ,
				 endTimeJsonString ,
				 exerciseActivityJsonString ,
				 exerciseDisplayActivityJsonString ,
				 idJsonString ,
				 metricsFileJsonString ,
				 secondsExercisedJsonString ,
				 secondsWarpedJsonString ,
				 startEnergyJsonString ,
				 startTimeJsonString ,
				 stepCountJsonString ,
				 exerciseDuartionJsonString ,
				 startTimeMillisJsonString , 
				 pausedDurationJsonString ,
				 pausedTimeJsonString , 
				 lastFileModificationTimeJsonString ,
				 totalInActivityTimeJsonString ,
				 isSelfReportedJsonString ,
				 distanceInMetersString ,
				 "}");
		 }
		 else
		 {
			 result=  Funcs.concactString(
					 "{", endLocationJsonString ,
					 eventsString ,
					 endTimeJsonString ,
					 exerciseActivityJsonString ,
					 exerciseDisplayActivityJsonString ,
					 idJsonString ,
					 metricsFileJsonString ,
					 secondsExercisedJsonString ,
					 secondsWarpedJsonString ,
					 startEnergyJsonString ,
					 startTimeJsonString ,
					 stepCountJsonString ,
					 exerciseDuartionJsonString ,
					 startTimeMillisJsonString , 
					 pausedDurationJsonString ,
					 pausedTimeJsonString , 
					 lastFileModificationTimeJsonString ,
					 totalInActivityTimeJsonString ,
					 isSelfReportedJsonString ,
					 "}");
		 }
		 return result;
	 
	 }
	 
	 /**
	  * Returns null when the text from getJson does not parse, because the exception is swallowed,
	  * so callers must check for null.
	  */
	 public JSONObject getJsonObject()
	 {
		 JSONObject result = null;
		 try
		 {
			 result = new JSONObject(getJson()); 
		 }
		 catch (JSONException e)
		 {
			 
		 }
		 return result;
	 }
	 
	 /**
	  * JSONObject.NULL is stored rather than Java null, so the key is present with an explicit
	  * JSON null. The same map is returned.
	  */
	 public HashMap<String, Object> putNull(HashMap<String, Object> mp, String key)
	    {
	    	mp.put(key, JSONObject.NULL);
	    	return mp;
	    }
	    
	    /**
	     * The map is returned so calls can be chained by reassignment. A null obj is stored as
	     * plain null; only an exception from put stores JSONObject.NULL.
	     */
	    public HashMap<String, Object> putValueInHashMap(HashMap<String, Object> mp, String key, Object obj)
	    {
	    	try{
	    		mp.put(key, obj);
	    	}
	    	catch (Exception e)
	    	{
	    		mp = putNull(mp, key);
	    	}
	    	return mp;
	    }
}
