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

/**
 * Helper class for caching API responses in a file tied to a UUID
 *
 */
public class UUIDResponseCache {

	private final String UUID_RESPONSE_CACHE ="UUIDResponses.ini";
	
	File configFile;
	
	String receivedUUID; // UUID the cached responses belong to
	
	JSONObject json;
	
	public UUIDResponseCache(Context context,String uuid){
		
		this.configFile = new File(context.getFilesDir(), UUID_RESPONSE_CACHE);
		
		this.receivedUUID = uuid;
		
		if(!configFile.exists()) //if file doesn't already exist
			makeFile();
		else{ // if file already exists, and the UUID of request is different from the UUID
			  // of response newly stored then create new file.
			if(!matchUUIDFromFile()) {
				configFile.delete();
				json = null;
				makeFile();
			}
		}
	}

	//Helper function to get file content as String. 
	private String getContentFromConfigFile() {

		InputStream fIn = null;
		BufferedReader myReader = null;
		// Read errors are swallowed, so a missing or unreadable file yields an empty string.
		String buffer = "";
		try {
			fIn = new FileInputStream(configFile);
			if (fIn != null) {
				InputStreamReader isr = new InputStreamReader(fIn);

				try {
					// The buffer holds 500 * 1024 chars. If it cannot be allocated, myReader stays
					// null and the empty string is returned.
					myReader = new BufferedReader(isr, 500 * 1024);
				} catch (OutOfMemoryError e) {

				} catch (Exception e) {

				}
				if (myReader != null) {
					String aDataRow = "";
					while ((aDataRow = myReader.readLine()) != null) {
						// Lines are rejoined with "\n", so any non-empty result ends with a
						// newline.
						buffer += aDataRow + "\n";
					}
				}
				fIn.close();
			}
		} catch (Exception e) {
			//do nothing ...
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					//do nothing ...
				}
			}
		}

		return buffer;
	}

	/**
	 * Function to initialize the json object to be used for reading and writing data from config file
	 */
	private void loadJSON() {

		try {
			// The JSON is parsed only once per instance. Later reads and writes work on this
			// object, not on the file.
			if(json == null)
				json = new JSONObject(getContentFromConfigFile());
		} catch (JSONException e1) {
			Logger.writeLine("Cannot load JSON response");
		}

	}
	
	/**
	 *  function to create a new file 
	 */
	private void makeFile(){
		try {
			// createNewFile returns false for an existing file, so the starting {"uuid" : ...}
			// content is written only to a newly created file.
			if(configFile.createNewFile())
				storeContentInConfigFile("{\"uuid\""+" "+":"+" "+"\""+receivedUUID+"\"}");
		} catch (IOException e) {
			Logger.writeLine("Cannot Create UUID Cache File");
		}
	}
	
	/**
	 * function to check is the new uuid is same or not
	 * @return
	 */
	private boolean matchUUIDFromFile(){
		
		boolean decision =  false;
		
		try {
		
			 loadJSON();
			
			// A missing object, a missing "uuid" key or any exception all count as a mismatch.
			if (json != null && json.has("uuid") && json.getString("uuid").contentEquals(receivedUUID))
				decision =  true; 
			
		} catch (JSONException e) {
			//do nothing
			
		} catch (Exception e) {
			//do nothing
		}
		
		return decision;
		
	}

	/**
	 * Stores content in config file
	 * @param content
	 */
	private void storeContentInConfigFile(String content) {

		BufferedWriter bufferedWriter = null;

		try {
			bufferedWriter = new BufferedWriter(new FileWriter(configFile, false));
			bufferedWriter.write(content);
			bufferedWriter.close();
		} catch (IOException e) {
			Log.e("Zaltato", "Coudnt write config to file");
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					Log.e("Zaltato", "Coudnt write config to file");
				}
			}
		}

	}

	/**
	 * Function to get API call from file saved
	 * @param key 
	 * @return
	 */
	public String getDataForAPICall(String key){

		String value =  null;

		loadJSON();
		
		if(json.has(key)){
			try {
				value = json.getString(key);
			} catch (JSONException e) {
				Logger.writeLine("Cannot fetch stored response");
			}
		}

		return value;
	}

	/**
	 * Function to get API call from file saved, if it is not older than validPeriodMillis
	 * @param key 
	 * @param validPeriodMillis
	 * @return
	 */
	public String getDataForAPICall(String key, long validPeriodMillis) {

		String value = null;

		loadJSON();
		
		if (json.has(key)) {
			try {
				// Each value's write time is kept under the same key with "date" appended. If that
				// key is missing, the JSONException is caught and null is returned.
				long lastUpdateTime = json.getLong(key + "date");

				// A value is fresh when it was written within the last validPeriodMillis. With a
				// period of 60000, a value written 30000 ms ago is returned, while one written
				// 90000 ms ago gives null.
				if (System.currentTimeMillis() - validPeriodMillis < lastUpdateTime) {
					value = json.getString(key);
				}
			} catch (JSONException e) {
				Logger.writeLine("Cannot fetch stored response");
			}
		}

		return value;

	}
	
	/**
	 * Function to write API call response to file
	 * @param key
	 * @param value
	 */
	public void storeAPIResponseInFile(String key,String value){
		
		loadJSON();

		if (json.has(key)) {
			json.remove(key);
			json.remove(key + "date");
		}
		try {
			json.put(key, value);
			json.put(key + "date", System.currentTimeMillis());

			// The whole object replaces the file contents, indented by 2 spaces.
			storeContentInConfigFile(json.toString(2));
		} catch (JSONException e) {
			Logger.writeLine("Cannot store response");
		}
	}
	
}
