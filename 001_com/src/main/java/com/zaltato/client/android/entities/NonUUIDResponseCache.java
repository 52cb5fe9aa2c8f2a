/*
 * Caches API response strings in one JSON file in the app's files directory, with no identifier
 * check on the contents. The constructor only makes sure the file exists, seeded with an empty
 * object. The file is parsed lazily into one JSONObject on the first read or store and kept for
 * the instance's lifetime. Each stored response gets a companion key of the API name plus "date"
 * holding the save time in milliseconds, and every store rewrites the full object to disk. The
 * two-argument lookup returns a response only while it is younger than the given grace period.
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

public class NonUUIDResponseCache {

	private final String NON_UUID_RESPONSE_CACHE = "nonUUIDResponses.ini";
	File configFile;
	JSONObject json;
	
	
	public NonUUIDResponseCache(Context c){
		configFile = new File(c.getFilesDir(),NON_UUID_RESPONSE_CACHE);
		if(!configFile.exists()){
			makeFile();
		}
	}
	
	private String getContentFromConfigFile()
    {
            // Read failures are swallowed, so an absent or unreadable file yields the text read so
            // far, often empty, and loadJSON then falls back to an empty object.
            String content = "";
            InputStream in = null;
            try {
                    in = new FileInputStream(configFile);
                    if ( in != null ) {
                            InputStreamReader streamReader = new InputStreamReader( in );
                            // The buffer holds 200*1024 characters. It only affects how reads are
                            // batched, since readLine still returns longer lines whole.
                            BufferedReader reader = new BufferedReader( streamReader , 200*1024);
                            String str;

                            while ((str = reader.readLine()) != null) {
                                    content += str + "\n" ;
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

            return content;
    }

	private void loadJSON() {
		try {
			// Parsed once per instance. If parsing fails, json becomes an empty object.
			if (json == null) {
				String contentForJSON = getContentFromConfigFile();
				json = new JSONObject(contentForJSON);
			}
		} catch (JSONException e) {
			json = new JSONObject();
			Logger.writeLine("Invalid Data from JSON");
		}
	}

	private void makeFile() {
		try {
			boolean fileCreated = configFile.createNewFile();
			if (fileCreated) {
				// The empty object is written only when this call created the file, so a freshly
				// created file parses as an empty object.
				storeContentInConfigFile("{}");
			}

		} catch (IOException e) {
			Logger.writeLine("Cannot Create NonUUID Cache File");
		}
	}

	private void storeContentInConfigFile(String configData) {
		BufferedWriter writer = null;
		try {
			// Passing false truncates the file, so each write replaces it with the full serialized
			// object.
			writer = new BufferedWriter(new FileWriter(
					configFile, false));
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

				// Example: with a grace period of 60000 ms and a save at time T, at T+30000 the
				// test is T-30000 < T, so the response is returned. At T+60000 the test is T < T,
				// which is false, so null is returned. A missing date key throws and is logged,
				// which also returns null.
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
			// The output is indented two spaces per level, and every other cached API goes back
			// into the file along with this one.
			String updatedContentForConfig = json.toString(2);
			storeContentInConfigFile(updatedContentForConfig);
		}
		catch (JSONException e) {
			Logger.writeLine("Cannot store response");
		}
		
	}
	

}
