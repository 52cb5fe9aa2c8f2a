/*
 * Keeps a list of recently used exercises, capped at 15 when adding, and persists it as JSON in a
 * file under the app's files directory. The constructor creates the file with an empty
 * exerciseTypes array if needed, then reads it and has Model.parseExerciseList build the list from
 * the map that GsonHelper produces. Each change through addRecentExercise or updateRecentList
 * rewrites the whole file from the in-memory list via getConfigDataForFile, and finalize writes it
 * once more.
 */
package com.zaltato.client.android.entities;

import android.content.Context;
import android.util.Log;

import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentExercises {
	private final String RECENT_ACTIVITIES_FILENAME = "recentExercises.ini";
	File configFile;

	public ArrayList<Exercise> recentExercises;

	Model dataModel;

	public RecentExercises(Context c){
		configFile = new File(c.getFilesDir(),RECENT_ACTIVITIES_FILENAME);
		if(!configFile.exists()){
			makeRecentFile();
		}
		recentExercises = new ArrayList<Exercise>();
		// The model is created before loadConfigDataFromFile because that call needs it to parse
		// the list.
		dataModel = new Model(c);
		loadConfigDataFromFile();
	}


	private String getConfigDataForFile(){
		JSONObject dataToStore = new JSONObject();
		JSONArray exerciseArray = new JSONArray();
		// This fallback text is returned if serializing any exercise throws, so the written text
		// is then an empty list rather than a partial array.
		String configString = "{\"exerciseTypes\": " +"[]}";
		try{
			for(Exercise ex: recentExercises){
				exerciseArray.put(ex.getJSONObject());
			}
			dataToStore.put("exerciseTypes", exerciseArray);
			configString = dataToStore.toString();
		}
		catch(JSONException ex){

		}
		return configString;
	}


	private String getContentFromConfigFile()
	{
		String content = "";
		InputStream in = null;
		try {
			in = new FileInputStream(configFile);
			if ( in != null ) {
				InputStreamReader streamReader = new InputStreamReader( in );
				BufferedReader reader = new BufferedReader( streamReader );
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

	private void loadConfigDataFromFile()
	{
		String configContent = getContentFromConfigFile();
		HashMap<String, Object> data = GsonHelper.INSTANCE.parse(configContent);
		recentExercises = dataModel.parseExerciseList(data);
	}

	private void makeRecentFile()
	{
		try {
			// The return value is ignored, so the empty list is written whether or not the file
			// already existed.
			configFile.createNewFile();
			// A new file starts as the empty list, which loadConfigDataFromFile can parse.
			storeContentInConfigFile("{\"exerciseTypes\": []}");
		} catch (IOException e) {
			Logger.writeLine("Cannot Create Recent Exercises File");
		}
	}

	private void storeContentInConfigFile(String configData){
		BufferedWriter writer = null;
		try {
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

	public void addRecentExercise(Exercise ex){
		
		//check for duplicate
		for(Exercise singleEx : recentExercises){
			// Duplicates are decided by name using contentEquals. A repeated exercise stays at its
			// current position and nothing is written.
			if(singleEx.name.contentEquals(ex.name)){
				return;
			}
		}
		
		recentExercises.add(ex);
		// if overflow, remove from top
		if(recentExercises.size()>15){
			recentExercises.remove(0);
		}
		// The whole list is serialized and overwrites the file on every accepted add.
		storeContentInConfigFile(getConfigDataForFile());
	}
	/**
	 * The list is written to the file after each change and also when the garbage collector finalizes this object, whose
	 * timing the JVM does not guarantee.
	 */
	@Override
	public void finalize() throws Throwable {
		String dataForFile = getConfigDataForFile();
		storeContentInConfigFile(dataForFile);
		super.finalize();
	}
	
	public void updateRecentList(ArrayList<Exercise> newExerciseList){
		// Keeps only the old entries whose displayName matches some entry of the new list, in
		// their old order, and does not add entries that are new to newExerciseList. Example: old
		// [A,B,C] and new [C,A,D] give [A,C].
		ArrayList<Exercise> tempList = new ArrayList<Exercise>();
		for(Exercise oldEx: recentExercises){
			for(Exercise newEx: newExerciseList){
				if(oldEx.displayName.equals(newEx.displayName)){
					tempList.add(oldEx);
					break;
				}
			}
		}
		recentExercises = tempList;
		storeContentInConfigFile(getConfigDataForFile());
	}
}
