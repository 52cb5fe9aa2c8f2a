package com.zaltato.client.android.helpers;

import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the JSON body of a request from a map.
 */
public enum JsonCreator {

	INSTANCE;

	/**
	 * Nested maps and collections become JSON objects and arrays; a null value is written as JSON
	 * null.
	 */
	public JSONObject createJson(Map<String, ?> map) {
		return new JSONObject(map);
	}
}
