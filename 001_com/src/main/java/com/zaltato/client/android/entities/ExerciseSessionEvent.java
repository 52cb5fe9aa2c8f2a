/*
 * Models one event within an exercise session, read from and written to JSON for ExerciseSession.
 * An event named "weather" carries a condition and a temperature; any other event carries a
 * duration. The JSONObject constructor requires only name and reads the other keys when present.
 * getJson and getHashMap both branch on the name, so name must be set before either is called.
 */
package com.zaltato.client.android.entities;

import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseSessionEvent implements Serializable 
{

	private static final long serialVersionUID = 1L;
	public Integer 			 duration;
	public String            name; 
	public String            temp;
	public String 			 time;
	public String            condition;
	
	public static enum ExerciseSessionEventJsonKeys
	{
		NAME("name"),
		TIME("time"),
		TEMP("temperature"),
		CONDITION("condition"),
		DURATION("duration");
		
		String value;   
  
        private ExerciseSessionEventJsonKeys(String value) 
        {  
            this.value = value;  
        }  
        public String getValue()  
        {  
            return value;  
        }
	}
	
	
	public static String createEqualsToString(String key, String value)
	{
		String modifiedKey = key.replaceAll(" ", "");
		return new StringBuilder(quoteText(modifiedKey)).append(":").append(value).toString();
	}
	
	public static String quoteText(String value)
	{
		return value == null ? "\"null\"" : JSONObject.quote(value);
	}
	
	public ExerciseSessionEvent ()
	{
	
	}
	
	/**
	 * name is read first and is required. If it is missing, the exception is logged and every
	 * field stays null.
	 */
	public ExerciseSessionEvent (JSONObject json)
	{
		try {
			name = json.getString(ExerciseSessionEventJsonKeys.NAME.getValue());
			if (json.has(ExerciseSessionEventJsonKeys.TIME.getValue()))
				time = json.getString(ExerciseSessionEventJsonKeys.TIME.getValue());
			if (json.has(ExerciseSessionEventJsonKeys.TEMP.getValue()))
				temp = json.getString(ExerciseSessionEventJsonKeys.TEMP.getValue());
			if (json.has(ExerciseSessionEventJsonKeys.DURATION.getValue()))
				duration = json.getInt(ExerciseSessionEventJsonKeys.DURATION.getValue());
			if (json.has(ExerciseSessionEventJsonKeys.CONDITION.getValue()))
				condition = json.getString(ExerciseSessionEventJsonKeys.CONDITION.getValue());
		} catch (JSONException e) 
		{
			Logger.writeLine("Error while restoring Saved Activites from ConfigFile -" + ExerciseSessionEvent.class.getSimpleName());
		}
	}
	
	public HashMap<String, Object> getHashMap()
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		result = putValueInHashMap(result, ExerciseSessionEventJsonKeys.NAME.getValue(), name);
		// A "weather" event maps name, condition, time and temperature. Any other event maps name,
		// time and duration, so condition is dropped for it and duration for a weather event.
		// Unset values are stored as null.
		if (name.contentEquals("weather"))
		{
			result = putValueInHashMap(result, ExerciseSessionEventJsonKeys.CONDITION.getValue(), condition);
		}
		result = putValueInHashMap(result, ExerciseSessionEventJsonKeys.TIME.getValue(), time);
		if (name.contentEquals("weather"))
		{
			result = putValueInHashMap(result, ExerciseSessionEventJsonKeys.TEMP.getValue(), temp);
		}
		else
		{
			result = putValueInHashMap(result, ExerciseSessionEventJsonKeys.DURATION.getValue(), duration);
		}
		return result;
	}
	 
	
	public String getJson()
	{
		// quoteText(null) would give "null" in quotes, but the contentEquals below throws first
		// when name is null.
		String name_result =  Funcs.concactString(createEqualsToString(ExerciseSessionEventJsonKeys.NAME.getValue(), quoteText(name)), ","); 
		String name_condition = "";
		if (name.contentEquals("weather"))
		{
			name_condition = Funcs.concactString(createEqualsToString(ExerciseSessionEventJsonKeys.CONDITION.getValue(), quoteText(condition)), ",");
		}
		
		String time_result = Funcs.concactString(createEqualsToString(ExerciseSessionEventJsonKeys.TIME.getValue(), quoteText(time)), ",");
		
		String name_value =  "" ;
		if (name.contentEquals("weather"))
		{
			name_value =  createEqualsToString(ExerciseSessionEventJsonKeys.TEMP.getValue(), quoteText(temp));
		} 
		else
		{
			// A null duration becomes the bare word null here, and a null temp becomes quoted
			// "null"; both are caught by the check below.
			name_value =  createEqualsToString(ExerciseSessionEventJsonKeys.DURATION.getValue() , String.valueOf(duration)); 
		}
		// An unset temp or duration gives a last fragment that contains the text null. That
		// fragment is dropped, and the fragment before it (condition for "weather" events, else
		// time) is rebuilt without its comma. Example: a null duration
		// gives {"name":"x","time":"t"}.
		if (name_value.contains("null"))
		{
			name_value = "";
			if (name.contentEquals("weather"))
				name_condition = createEqualsToString(ExerciseSessionEventJsonKeys.CONDITION.getValue(), quoteText(condition));
			else
				time_result = Funcs.concactString(createEqualsToString(ExerciseSessionEventJsonKeys.TIME.getValue(), quoteText(time)), "" );
		}
		
		// Fields come out in the order name, time, condition, then temperature or duration. A
		// weather event with temp "20" gives
		// {"name":"weather","time":"t","condition":"c","temperature":"20"}.
		String json = Funcs.concactString("{" ,name_result, time_result, name_condition, name_value, "}") ;
		return json;
	}
	
	 /**
	  * A null obj is stored as plain null; only an exception from put stores JSONObject.NULL.
	  */
	 public HashMap<String, Object> putValueInHashMap(HashMap<String, Object> mp, String key, Object obj)
	    {
	    	try{
	    		mp.put(key, obj);
	    	}
	    	catch (Exception e)
	    	{
	    		mp.put(key, JSONObject.NULL);
	    	}
	    	return mp;
	    }
}
