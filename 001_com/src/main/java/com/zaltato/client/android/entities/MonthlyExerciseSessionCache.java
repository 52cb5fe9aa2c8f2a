/*
 * Caches API response strings in a JSON file in the app's files directory, tied to one UUID. The
 * constructor creates the file holding only that UUID, or, when an existing file's stored uuid
 * differs, deletes and recreates it, so responses cached under another UUID are dropped. Reads and
 * writes go through one JSONObject that loadJSON parses lazily and keeps for the life of the
 * instance, and each store rewrites the whole file from it. Every response is saved with a
 * companion key of the API name plus "date" holding the save time in milliseconds, which the
 * two-argument lookup checks against a grace period.
 */
package com.zaltato.client.android.entities;

import android.content.Context;
import android.util.Log;

import com.zaltato.client.android.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyExerciseSessionCache {

	private final String UUID_RESPONSE_CACHE = "MonthlyExerciseSession.ini";
	File configFile;
	String receivedUUID;
	JSONObject json;
	
	public MonthlyExerciseSessionCache(Context c, String UUID){
		configFile = new File(c.getFilesDir(),UUID_RESPONSE_CACHE);
		receivedUUID = UUID;
		if(!configFile.exists()){
			makeFile();
		}
		else
		{
			if(!matchUUIDFromFile()){
				configFile.delete();
				// matchUUIDFromFile has already parsed the old file into json, so clearing it
				// makes the next loadJSON read the recreated file instead of the stale data.
				json = null;
				makeFile();
			}
		}
	}
	
	private String getContentFromConfigFile()
	{
		StringBuilder content = new StringBuilder();
		InputStream in = null;
		try {
			in = new FileInputStream(configFile);
			if ( in != null ) {
				InputStreamReader streamReader = new InputStreamReader( in );
				// Each line gets a newline appended. Any exception while reading is swallowed, so
				// a missing or unreadable file yields whatever was read so far, possibly an empty
				// string, which loadJSON then turns into an empty object.
				BufferedReader reader = new BufferedReader( streamReader, 50*1024 );
				String str;

				while ((str = reader.readLine()) != null) {
					content.append(str + "\n" );
				} 
				in.close();
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		return content.toString();
	}
	
	private void loadJSON(){
		try {
			// The file is parsed only once per instance, and later changes are made to this same
			// object by storeAPIResponseInFile.
			if(json==null){
			json = new JSONObject(getContentFromConfigFile());
			}
		} catch (JSONException e) {
			json = new JSONObject();
			Logger.writeLine("Cannot load JSON response");
		}
	}
	private void makeFile()
	{
		try {
			boolean fileCreated = configFile.createNewFile();
			if(fileCreated){
			// This is written only when createNewFile reports that it made the file, so an
			// existing file is not overwritten here. The UUID is concatenated into the JSON text
			// as it is.
			storeContentInConfigFile("{\"uuid\" : \"" + receivedUUID + "\"}");
			}

		} catch (IOException e) {
			Logger.writeLine("Cannot Create UUID Cache File");
		}
	}

	private boolean matchUUIDFromFile(){
		boolean result = false;
		try {
			loadJSON();
			// getString throws if there is no uuid key. That exception is caught and leaves the
			// result false, so a file without a uuid is treated as a mismatch and replaced.
			String stored_uuid = json.getString("uuid");
			
			if(stored_uuid !=null && receivedUUID != null){
				if(stored_uuid.contentEquals(receivedUUID)){
					result = true;
				}
			}
		} catch (JSONException e) {
			
		}
		return result;
	}
	
	private void storeContentInConfigFile(String configData){
		BufferedWriter writer = null;
		try {
			// Passing false overwrites the file, so the file holds the full serialized object
			// rather than appended fragments.
			writer = new BufferedWriter( new FileWriter(configFile,false) );  
			writer.write(configData);
			writer.close();
		} catch (IOException e) {
			Log.e("FitnessApp", "Coudnt write config to file");
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	//cache with date ignored
	public String getDataForAPICall(String apiName){
		String result = null;
		loadJSON();
		// has is checked first so that an absent key returns null without logging.
		if(json.has(apiName)){
			try {
				result = json.getString(apiName);
			} catch (JSONException e) {
				Logger.writeLine("Cannot fetch stored response");
			}
		}
		
		return result;
	}
	
	//cache with date treated
	public String getDataForAPICall(String apiName, long gracePeriodForLoadingCache){
		String result = null;
		loadJSON();
		if(json.has(apiName)){
			try {
				long timeStoredAt = json.getLong(apiName+"date");

				// Example: with a grace period of 3600000 ms and an entry saved 1800000 ms ago,
				// now minus grace is earlier than the save time, so the cached string is returned.
				// At 3600000 ms or older it returns null. A missing date key throws and is logged,
				// which also gives null.
				if(System.currentTimeMillis() - gracePeriodForLoadingCache < timeStoredAt){
					result = json.getString(apiName);
				}

			} catch (JSONException e) {
				Logger.writeLine("Cannot fetch stored response");
			}
		}
		
		return result;
	}
	
	public void storeAPIResponseInFile(String apiName, String response){
		loadJSON();
		if(json.has(apiName)){
			json.remove(apiName);
			json.remove(apiName+"date");
		}
		try{
			json.put(apiName, response);
			json.put(apiName+"date", System.currentTimeMillis());
			// The uuid is written on every store so that the file keeps matching the UUID this
			// instance was built with.
			json.put("uuid", receivedUUID);
			// The output is indented two spaces per level, and the whole object, including every
			// other cached API, is written back.
			String updatedContentForConfig = json.toString(2);
			storeContentInConfigFile(updatedContentForConfig);
		}catch (JSONException e) {
			Logger.writeLine("Cannot store response");
		}
	}
}
