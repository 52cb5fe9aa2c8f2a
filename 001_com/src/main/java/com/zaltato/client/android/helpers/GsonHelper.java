package com.zaltato.client.android.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * JSON text to plain Java collections and objects to JSON text, with Gson.
 */
public enum GsonHelper {

	INSTANCE;

	private final Gson gson = new Gson();

	/**
	 * Parses a JSON object. Nested objects become HashMaps and arrays ArrayLists (callers cast to
	 * exactly these); strings stay Strings, booleans Booleans; whole numbers become Long and
	 * others Double, so toString() gives "1400000000000" rather than "1.4E12". A JSON null is
	 * null. Returns null when the text is null or not a JSON object (callers wrap a bare array
	 * under "dummy_key" first); malformed text throws JsonSyntaxException.
	 */
	public HashMap<String, Object> parse(String json) {
		if (json == null) {
			return null;
		}
		JsonElement root = new JsonParser().parse(json);
		if (!root.isJsonObject()) {
			return null;
		}
		return toMap(root.getAsJsonObject());
	}

	/**
	 * Gson's default form: fields that are null are left out.
	 */
	public String toJson(Object object) {
		return gson.toJson(object);
	}

	private HashMap<String, Object> toMap(JsonObject object) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			map.put(entry.getKey(), toValue(entry.getValue()));
		}
		return map;
	}

	private ArrayList<Object> toList(JsonArray array) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (JsonElement element : array) {
			list.add(toValue(element));
		}
		return list;
	}

	private Object toValue(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			return toMap(element.getAsJsonObject());
		}
		if (element.isJsonArray()) {
			return toList(element.getAsJsonArray());
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			return toNumber(primitive.getAsString());
		}
		return primitive.getAsString();
	}

	private Number toNumber(String text) {
		if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
			try {
				return Long.parseLong(text);
			} catch (NumberFormatException e) {
				// too large for a long
			}
		}
		return Double.parseDouble(text);
	}
}
