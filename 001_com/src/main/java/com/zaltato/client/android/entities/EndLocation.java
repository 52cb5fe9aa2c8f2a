/*
 * Holds an end location as an id, a longitude/latitude pair and a radius, read from a JSONObject
 * whose keys come from EndLocationJsonKeys. The same keys drive both outputs: getJson builds
 * object text through createEqualsToString and quoteText, and getHashMap puts each field into a
 * map.
 */
package com.zaltato.client.android.entities;

import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EndLocation implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String id;
	public Double longitude;
	public Double latitude;
	public Integer radius;
	
	public EndLocation(){
		
	}
	
	/**
	 * Reads the four fields in order. If a key is missing or has the wrong type, the JSONException
	 * is logged. That field and every later one stay null, while fields already read keep their
	 * values.
	 */
	public EndLocation(JSONObject source) {
		try {
			id = source.getString(EndLocationJsonKeys.ID.getValue());
			longitude = source.getDouble(EndLocationJsonKeys.LONGITUDE.getValue());
			latitude = source.getDouble(EndLocationJsonKeys.LATITUDE.getValue());
			radius = source.getInt(EndLocationJsonKeys.RADIUS.getValue());
		} catch (JSONException e) {
			Logger.writeLine("EndLocation cant be read from the ConfigFile");
		}
	}
	
	/**
	 * Pieces come out in the order id, radius, latitude, longitude and are passed to
	 * Funcs.concactString. The numbers go through String.valueOf, so a null number appears as bare
	 * null, while a null id becomes the quoted text from quoteText.
	 */
	public String getJson(){
		return Funcs.concactString(
				"{",
			 Funcs.concactString(createEqualsToString(EndLocationJsonKeys.ID.getValue(), quoteText(id)), ","),
			 Funcs.concactString(createEqualsToString(EndLocationJsonKeys.RADIUS.getValue(), String.valueOf(radius)), ","),
			 Funcs.concactString(createEqualsToString(EndLocationJsonKeys.LATITUDE.getValue(), String.valueOf(latitude)), ","),
			 createEqualsToString(EndLocationJsonKeys.LONGITUDE.getValue(), String.valueOf(longitude)),
			"}"
				);
	}
	
	public HashMap<String, Object> getHashMap() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values = putValueInHashMap(values, EndLocationJsonKeys.ID.getValue(), id);
		values = putValueInHashMap(values, EndLocationJsonKeys.LONGITUDE.getValue(), longitude);
		values = putValueInHashMap(values, EndLocationJsonKeys.LATITUDE.getValue(), latitude);
		values = putValueInHashMap(values, EndLocationJsonKeys.RADIUS.getValue(), radius);
		return values;
	}
	
	public HashMap<String, Object> putValueInHashMap(HashMap<String, Object> values, String key, Object value) {
		try {
			values.put(key, value);
		} catch(Exception e) {
			values.put(key, JSONObject.NULL);
		}
		return values;
	}
	
	/**
	 * Spaces are removed from the key before quoting, so key "my key" with value 5 yields
	 * "mykey":5.
	 */
	public static String createEqualsToString(String key, String value) {
		String modifiedKey = key.replaceAll(" ", "");
		return new StringBuilder(quoteText(modifiedKey)).append(":").append(value).toString();
	}
	
	/**
	 * JSONObject.quote escapes the text and wraps it in double quotes. A null is turned into the
	 * quoted word null, not a JSON null.
	 */
	public static String quoteText(String str) {
		return str == null ? "\"null\"" : JSONObject.quote(str);
	}
	
	public static enum EndLocationJsonKeys {
		ID("id"),
		LONGITUDE("longitude"),
		LATITUDE("latitude"),
		RADIUS("radius");
		
		String value;
		EndLocationJsonKeys(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
}
