/*
 * Keeps process-wide session state and a per-caller record of network use, counting requests and
 * cache hits and persisting them as JSON in preferences. updateNetwork decides, per caller key,
 * whether a request should go out now or whether an earlier one within the engine's cache duration
 * is recent enough, and updates that caller's entry either way. init resets the map and reloads it
 * from preferences, saveNetworkStats writes it back, and getNetworkStats renders it as text. All
 * of this state is static and shared by every caller.
 */
package com.garmeza.sdk.model;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModel {
	public static String apiSessionToken = null;
	public static String userSessionToken = null;
	public static App app = null;
	public static User user = null;
	public static UserRewards userRewards = null;
	/**
	 * Maps a caller name to its use counters; null until init, restoreNetworkStats or
	 * updateNetwork creates it.
	 */
	private static HashMap<String, NetworkUseEntry> networkStats = null;
	
	// When false, every updateNetwork call counts as a network request.
	public static boolean networkCacheEnabled = true;
	private static String TAG = "Garmeza DataModel";

	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugNetworkLevel > 0){
			Logs.v(TAG, String.format(format, args));
		}
	}	

	/**
	 * Per-caller counters: counter is how many calls were allowed through, timestamp the Unix time
	 * in seconds of the last one, and cacheHits how many calls got false.
	 */
	static class NetworkUseEntry {
		public int counter = 0;
		public Long timestamp = (long)0;
		public int cacheHits = 0;
		
		public void extractDataFromJsonObj(JSONObject jsonObj) throws JSONException {
			this.timestamp = jsonObj.getLong("timestamp");
			this.counter = jsonObj.getInt("counter");
			this.cacheHits = jsonObj.getInt("cacheHits");
		}	
		
		public JSONObject toJSONObj() throws JSONException {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("timestamp", this.timestamp);
			jsonObj.put("counter", this.counter);
			jsonObj.put("cacheHits", this.cacheHits);
			return jsonObj;
		}
	}
	
	/**
	 * Expects networkStats to exist already, so init or updateNetwork must run first.
	 */
	public static ArrayList<String> getNetworkStats() {
		ArrayList<String> ret = new ArrayList<String>();
		
		Iterator<Entry<String, NetworkUseEntry>> it = networkStats.entrySet().iterator();
		
		while(it.hasNext())
		{
			Map.Entry<String, NetworkUseEntry> pairs = it.next();
			NetworkUseEntry entry = pairs.getValue();
			String line = pairs.getKey() + " counter: " + entry.counter + " cacheHits: " + entry.cacheHits;
			if (GarmezaGlobals.debugNetworkLevel > 0){
				Logs.d(TAG, "getNetworkStats: " + line);
			}
			ret.add(line);
		}
		
		return ret;
	}
	
	/**
	 * Starts from an empty map before restoring, so entries held only in memory and not yet saved
	 * are dropped.
	 */
	public static void init() {
		if ( null == dataModelInstance){
			dataModelInstance = new DataModel();
		}
		
		networkStats = new HashMap<String, NetworkUseEntry>();
		restoreNetworkStats();
	}
	
	public static void restoreNetworkStats() {
		
		if (null == networkStats) {
			Logs.d(TAG, "restoreNetworkStats: networkStats is null!");
			networkStats = new HashMap<String, NetworkUseEntry>();
		}
		
		if (GarmezaGlobals.debugNetworkLevel > 0){
			Logs.d(TAG, "restoreNetworkStats:");
		}
		
		// Needs GarmezaEngine's instance and application context to be available, since the stored
		// JSON is read through that context.
		String networkStatsStr = PreferencesHandler.getString("com.garmeza.sdk.networkStats", GarmezaEngine.getInstance().getApplicationContext());
		
		if (null == networkStatsStr) {
			Logs.e(TAG, "restoreNetworkStats: error key is missing from PreferencesHandler!");
			return;
		}
		
		try {
			// Stored entries overwrite matching keys in the map; if one entry fails to parse, the
			// entries read before it stay and the rest are skipped.
			JSONObject jsonObj = new JSONObject(networkStatsStr);
			// names() is null for an empty object
			for (int i = 0; jsonObj.names() != null && i < jsonObj.names().length(); i++) {
				String key = jsonObj.names().getString(i);
				JSONObject valObj = jsonObj.getJSONObject(key);
				
				NetworkUseEntry value = new NetworkUseEntry();
				value.extractDataFromJsonObj(valObj);
				
				if (GarmezaGlobals.debugNetworkLevel > 0){
					Logs.d(TAG, "restoreNetworkStats: key = " + key + " timestamp: " + value.timestamp + " counter: " + value.counter + " cacheHits: " + value.cacheHits);
				}
				
		    	networkStats.put(key, value);		    	
			}
		} catch (JSONException e) {
			Logs.e(TAG, "restoreNetworkStats: exception: " + e.getMessage());
		}
	}
	
	/**
	 * Serializes every entry under its caller key into one JSON object and stores it under the
	 * same preference key that restoreNetworkStats reads.
	 */
	public static void saveNetworkStats() {
		String storeJsonStr = "";

		JSONObject storeJsonObj = new JSONObject();
		try {
			Iterator<Entry<String, NetworkUseEntry>> it = networkStats.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, NetworkUseEntry> pairs = it.next();
				NetworkUseEntry entry = pairs.getValue();
				
				if (GarmezaGlobals.debugNetworkLevel > 0){
					Logs.d(TAG, "saveNetworkStats: Key = " + pairs.getKey() + " timestamp: " + entry.timestamp + " counter: " + entry.counter + " cacheHits: " + entry.cacheHits);
				}
				
				JSONObject storeValueObj = entry.toJSONObj();
				storeJsonObj.put(pairs.getKey(), storeValueObj);
			}
			
			storeJsonStr = storeJsonObj.toString();
			
		} catch (JSONException e) {
			Logs.e(TAG, "saveNetworkStats: exception: " + e.getMessage());
		}
		
		PreferencesHandler.saveString("com.garmeza.sdk.networkStats", storeJsonStr, GarmezaEngine.getInstance().getApplicationContext());
	}
	
	public static boolean updateNetwork(String caller) {
		return updateNetwork(caller, false);
	}
	
	/**
	 * Returns false only on a cache hit: caching enabled, an entry exists for caller, and no more
	 * than the cache duration has passed since its timestamp. Every other path bumps counter,
	 * stamps the current time and returns true.
	 */
	private static boolean updateNetwork(String caller, boolean force) {
		boolean ret = true;
		
		DataModel dataModel = dataModelInstance;
		
		if (null == networkStats) {
			Logs.d(TAG, "updateNetwork: networkStats is null!");
			networkStats = new HashMap<String, NetworkUseEntry>();
			restoreNetworkStats();
		}
		
		// get current unix timestamp
		Long tStamp = System.currentTimeMillis() / 1000;
		
		NetworkUseEntry dataEntry;
		
		// Forced calls ignore the cache and never count a cache hit.
		if (force) {
			
			if (false == networkStats.containsKey(caller)) {
				dataEntry = new NetworkUseEntry();
			} else {
				dataEntry = networkStats.get(caller);
			}

			dataEntry.counter = dataEntry.counter + 1;
			dataEntry.timestamp = tStamp;
	    	networkStats.put(caller, dataEntry);		    	
			
			if (GarmezaGlobals.debugNetworkLevel > 0){
				Logs.d(TAG, "updateNetwork: " + caller + " true bc forced" + " (count=" + dataEntry.counter + ")");
			}		
			
			
		} else {
		
			if (true == networkStats.containsKey(caller) && true == networkCacheEnabled) {
				dataEntry = networkStats.get(caller);
		    	Long elapsedTime = tStamp - dataEntry.timestamp;
		    	long cacheTimeSec = GarmezaEngine.getInstance().getCacheDuration();
		    	// With a 300 s duration and a timestamp of 1000, a call at 1200 gives 200 and
		    	// counts a cache hit, as would exactly 300; a call at 1301 gives 301, counts a
		    	// request and moves the timestamp to 1301.
		    	if (elapsedTime > cacheTimeSec) {
		    		dataEntry.counter = dataEntry.counter + 1;
		    		dataEntry.timestamp = tStamp;
			    	networkStats.put(caller, dataEntry);		    	
		    		ret = true;
					if (GarmezaGlobals.debugNetworkLevel > 0){
						Logs.d(TAG, "updateNetwork: " + caller + " true bc elapsedTime: " + elapsedTime);
					}		
		    	} else {
		    		dataEntry.cacheHits = dataEntry.cacheHits + 1;
			    	networkStats.put(caller, dataEntry);
			    	ret = false;
					if (GarmezaGlobals.debugNetworkLevel > 0){
						Logs.d(TAG, "updateNetwork: " + caller + " false");
					}
		    	}
			} else {
				
				// Reached when caching is disabled or the caller is new; a new caller's first call
				// leaves counter at 1 and cacheHits at 0.
				if (false == networkStats.containsKey(caller)) {
					dataEntry = new NetworkUseEntry();
				} else {
					dataEntry = networkStats.get(caller);
				}
				
				dataEntry.counter = dataEntry.counter + 1;
				dataEntry.timestamp = tStamp;
		    	networkStats.put(caller, dataEntry);		    	
				
				if (false == networkCacheEnabled) {
					if (GarmezaGlobals.debugNetworkLevel > 0){
						Logs.d(TAG, "updateNetwork: " + caller + " true bc network cache is disabled" + " (count=" + dataEntry.counter + ")");
					}		
				}	else {
					if (GarmezaGlobals.debugNetworkLevel > 0){
						Logs.d(TAG, "updateNetwork: " + caller + " true bc key missing" + " (count=" + dataEntry.counter + ")");
					}
				}			
			} // else key missing
		} // else force
		
		return ret;
	}	
	
	public static boolean updateNetworkForced(String caller) {
		return updateNetwork(caller, true);
	}

	private static DataModel dataModelInstance = null;

}
