/*
 * Keeps a JSON file named ExerciseSession.ini in the app's files directory that caches API
 * responses for one uuid. The constructor keeps the file only when its "uuid" entry equals the
 * given uuid. Otherwise, or when the file is missing, it writes a new file holding just that uuid.
 * Responses are stored under a caller's key, with a second key+"date" entry holding the store time
 * in milliseconds, and a getter can reject entries older than a given age. The file is parsed once
 * into the json field, and every store rewrites the whole file from that copy.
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

public class ExerciseSessionCache {
	
	private final String UUID_RESPONSE_CACHE = "ExerciseSession.ini";
	File 						 	configFile;
	JSONObject 		 	json;
	String 					receivedUUID;
	
	public ExerciseSessionCache (Context context, String uuid)
	{
		super();
		configFile = new File(context.getFilesDir(), UUID_RESPONSE_CACHE);
		receivedUUID = uuid;
		if (!configFile.exists())	
		{
			makeFile();
		}
		else
		{ 
			Boolean matchResult = matchUUIDFromFile();
			if (!matchResult)
			{
				configFile.delete();
				// matchUUIDFromFile has already loaded the old content. Clearing json makes the
				// next loadJSON read the new file instead.
				json = null;
				makeFile();
			}
		}
	}
	
	private String getContentFromConfigFile ()
	{
		// Returns "" when the file cannot be read. loadJSON then fails to parse it and falls back
		// to an empty object.
		String config = "";
		InputStream instream = null;
		try {
			instream = new FileInputStream(configFile);
			if (instream != null)
	        {
	        // prepare the file for reading
	        InputStreamReader inputreader = new InputStreamReader(instream);
	        BufferedReader buffreader = new BufferedReader(inputreader, 200* 1024);

	        String line;

	        // read every line of the file into the line-variable, on line at the time
	        while (( line = buffreader.readLine()) != null) 
	        {
	        	config += line + "\n";
	        }

	        // close the file again 
	        instream.close();
	        return config;
	        }} catch (Exception ex) {
	        	Logger.writeLine("Cannot read UUID cache file");
	        } finally {
	        	if (instream != null)
	        	{
	        		try {
	        			instream.close();
	        		} catch (IOException e) {}
	        	}
	        }
	        		return config;
	}
	/**
	 * Parses the file once and keeps the object, so later reads and writes use the in-memory copy.
	 * If parsing fails, json becomes an empty object.
	 */
	private void loadJSON ()
	{
		try
		{
			if (json == null) {
				json =  new JSONObject(getContentFromConfigFile());
			}
		} catch (JSONException e)
		{
			Logger.writeLine("Cannot load JSON response");
			json = new JSONObject();
		}
	}
	private void makeFile ()
	{
		try 
		{
			// createNewFile returns false when the file already exists, and then no default
			// content is written.
			boolean created = configFile.createNewFile();
			if (created)
			{
				// The uuid is placed between the quotes as is, giving {"uuid" : "<uuid>"}.
				String defaultValues = "{\"uuid\" : \"" + receivedUUID + "\"}";
				storeContentInConfigFile(defaultValues);
			}	
			
		} catch (IOException e){
			
		Logger.writeLine("Cannot Create UUID Cache File");
	}
}
	
	private boolean matchUUIDFromFile()
	{
		boolean result = false;
		try
		{
			loadJSON();
			// A missing "uuid" key throws, leaving result false, so the constructor deletes and
			// recreates the file.
			String cacheUUID = json.getString("uuid");
			if (cacheUUID.contentEquals(this.receivedUUID))
				result = true;
		}catch (JSONException e)
		{
			
		}
		return result;
	}
	
	private void storeContentInConfigFile(String content)
	{
		BufferedWriter out = null;
		try
		{
			// open the file for writing
			out = new BufferedWriter(new FileWriter(configFile, false));

			// write the content to a file
			out.write(content);

			// close the file
			out.close();
		}
		catch (java.io.IOException e)
		{
			Log.e("Zaltato", "Coudnt write config to file");
		}
		finally
		{
			if (out != null)
			{
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}
	
	public String getDataForAPICall (String key)
	{
		String result = null;
		loadJSON();
		if (!(json.has(key)))
		{
			// An absent key returns null without logging, unlike a value that cannot be read as a
			// string.
			return null;
		}
		try {
			result = json.getString(key);
		} catch (JSONException e) {
			Logger.writeLine("Cannot fetch stored response");
		}
		return result;
	}
	
	public String getDataForAPICall (String key, long time)
	{
		String result = null;
		loadJSON();
		if (!(json.has(key)))
		{
			return null;
		}
		try {
			long responseTime = json.getLong(key+ "date");
			// time is a maximum age in milliseconds. With time 60000, a response stored 30 seconds
			// ago is returned and one stored 90 seconds ago gives null. A missing key+"date" entry
			// throws, is logged, and gives null.
			if ((System.currentTimeMillis() - time) < responseTime)
				result = json.getString(key);
		} catch (JSONException e) {
			Logger.writeLine("Cannot fetch stored response");
		}
		return result;
	}
	
	public void storeAPIResponseInFile (String key, String response)
	{
		loadJSON();
		// drop the previous response before storing the new one
		if (json.has(key))
		{
			json.remove(key);
			json.remove(key+"date");
		}
		try {
			json.put(key, response);
			json.put(key+"date", System.currentTimeMillis());
			// The whole object, uuid included, is written with two-space indentation, overwriting
			// the file.
			storeContentInConfigFile(json.toString(2));
		} catch (JSONException e) {
			Logger.writeLine("Cannot store response");
		}
	}

}
