package com.zaltato.client.android.entities;

import android.content.Context;
import android.util.Log;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Singleton over the SavedActivities directory and its config file. getInstance and init build it
 * on first use, and clearInstance drops it so the next call reads everything from disk again.
 */
public class SavedActivitiesController {

	private File savedActivitiesDir;
	private SavedActivitiesConfigFile configFile;
	private static SavedActivitiesController instance = null;
	private Context mContext;
	
	/**
	 * The directory has to exist before the config file is opened inside it, so createDir runs
	 * before loadConfigFile.
	 */
	private SavedActivitiesController(Context context) {
		createDir(context);
		loadConfigFile(savedActivitiesDir);
		mContext = context;
	}
	

	public static void clearInstance() {
		instance = null;
	}
	
	/**
	 * creates a dir where all the Saved Activities reside, if the directory doenst already exist
	 * @param context
	 */
	private void createDir(Context context) {
		savedActivitiesDir = new File(context.getFilesDir(), "SavedActivities");
		if(!savedActivitiesDir.isDirectory()) {
			savedActivitiesDir.mkdir();
		}
	}
	
	/**
	 * returns datalayer instance
	 * @return
	 */
	private DataLayer getDataLayer() {
		return ((ZaltatoApplication)mContext).getDataLayerInstance();
	}
	
	/**
	 * returns instance of SavedActivitiesController
	 * 
	 * @param context
	 * @return
	 */
	public static SavedActivitiesController getInstance(Context context) {
		// This check is not synchronized. Only the context from the first call is kept, and
		// contexts passed later are ignored.
		if(instance == null) {
			instance = new SavedActivitiesController(context);
		}
		return instance;
	}
		
	/**
	 * open/creates a new configFile
	 * @param dir
	 */
	private void loadConfigFile(File dir) {
		configFile = new SavedActivitiesConfigFile(dir);
	}
	
	/**
	 * Follows the same first-call rule as getInstance but returns nothing.
	 */
	public static void init(Context context) {
		if(instance== null) {
			instance = new SavedActivitiesController(context);
		}
	}
	
	
	/**
	 * saves current activity to file with the given values
	 * @param exerciseName
	 * @param exerciseDisplayName
	 * @param exerciseData
	 */
	public void saveCurrentActivity(String exerciseName, String exerciseDisplayName, ExerciseData exerciseData) {
		configFile.saveCurrentActivity(exerciseName, exerciseDisplayName, exerciseData);
	}
	
	/**
	 * loads the current activity saved in the config file into the given ExerciseData
	 * @param exerciseData
	 * @return
	 */
	public String loadCurrentActivity(ExerciseData exerciseData) {
		return configFile.loadCurrentActivity(exerciseData);
	}

	public void currentExerciseDiscardedOrFinished() {
		Logger.writeLine("Current Activity Discarded");
		configFile.currentExerciseDiscardedOrFinished();
	}


	/**
	 * returns list of all activities that have been saved
	 * @return
	 */
	public String[] getSavedActivitiesList() {
		return configFile.getSavedActivitiesList();
	}
	
	/**
	 * returns an activity from the given index from list of all activities that have been saved
	 * @param index
	 * @return
	 */
	public ExerciseSession getActivity(int index) {
		
		// Any exception from the config file, such as an index out of range, comes back as null
		// instead of being thrown.
		ExerciseSession activity = null;
		
		try {
			activity = configFile.getActivity(index);
		}
		catch(Exception e) {
			//do nothing
		}
		return activity;
	}

	/**
	 * deletes an activity from the given index from list of all activities that have been saved
	 * @param index
	 */
	public void deleteActivity(int index) {
		
		try {
			// The entry is removed from the config file first. The metrics file is deleted only
			// when a file name comes back, and every exception is swallowed, so the caller gets no
			// failure signal.
			String fileNameToDelete = configFile.deleteActivity(index);
			
			if(fileNameToDelete!= null) {
				//delete file from the disk
				File file = new File(savedActivitiesDir, fileNameToDelete);
				Funcs.deleteFile(file);
			}
		}
		catch(Exception e) {
			//do nothing
		}
	}
		
	/**
	 * returns whether an activity is in progress or not(this does not mean that the user is doing the exercise right now,
	 * just that the user was in the middle of an exercise and it didnt finish
	 * @return
	 */
	public boolean isActivityInProgress() {
		return configFile.isActivityInProgress();
	}
	
	/**
	 * if the app crashed in the middle of an exercise, will return true
	 * @return
	 */
	public boolean isActivityCrashed() {
		return configFile.isActivityCrashed();
	}
	
	/**
	 * write that an activity crashed
	 */
	public void writeActivityCrashed() {
		configFile.writeActivityCrashed();
	}
	
	/**
	 * function which loads datamembers from config file to ExerciseData object retrived as parameter of this function
	 * @param exerciseData
	 */
	public void loadExerciseDataFromFile(ExerciseData exerciseData) {
				
		SavedActivitiesConfigData  configData = configFile.getConfigData();

		// Only the timing values and display name are restored. All other ExerciseData state keeps
		// its current value.
		exerciseData.setExerciseDurationMillis(configData.getExerciseDuartionMillis()			);
		exerciseData.setExercisePausedDuration(configData.getPausedDuration()					);
		exerciseData.setExercisePauseTimeMillis(configData.getPauseTimeMillis()					);
		exerciseData.setExerciseStartTime(configData.getStartTimeMillis()						);
		exerciseData.setLastFileModifyMillis(configData.getFileModificationTimeMillis()			);
		exerciseData.setDisplayName(configData.getCurrentExerciseDisplayName());
	}
	
	/**
	 * adds a saved activity to the list of saved activities and writes to disk
	 * @param exerciseSession
	 */
	public void saveActivity(ExerciseSession exerciseSession) {
		// The config file is updated before the metrics file is moved into the saved directory.
		configFile.saveActivity(exerciseSession);
		moveFile(exerciseSession.metricsFile);
	}
	
	/**
	 * Moves the metrics file from the private storage area to saved activities area
	 * @param metricsFileName
	 */
	private void moveFile(String metricsFileName)
	{
		File destFile = new File(savedActivitiesDir, metricsFileName);
		File srcFile = new File(mContext.getFilesDir(), metricsFileName);
		
		// If the empty destination file cannot be created, the method returns here and the source
		// file is left in place.
		if(!destFile.exists())
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				Log.e("Zaltato", "Saved Activities Controller could not create Activity file");
				return;
			}
		
		try {
			Funcs.copyFile(srcFile, destFile);
		} catch (IOException e) {
			Log.e("Zaltato", "Saved Activities Controller could not Move Activity file");
			return;
		}
		srcFile.delete();
	}

	/**
	 * function to resume a saved session
	 * @param exerciseSession
	 */
	public void resumeSavedSession(ExerciseSession exerciseSession) {
		configFile.resumeSavedSession(exerciseSession);
	}
	
	/**
	 * submits the saved activity at the given index; on success deletes its metrics file
	 * and posts a reward event for every full 15 minutes exercised
	 * @param index
	 * @param context
	 * @param accessToken
	 * @return
	 */
	public HashMap<String, Object> submitSavedActivity(int index, Context context, String accessToken) {
		Model model = new Model(context);
		ExerciseSession savedSession = configFile.getSavedActivity(index);
		HashMap<String, Object> result = null;
		
		if(savedSession != null) {
			result = model.submitExerciseSession(savedSession, accessToken);
			
			// A null result means the submit did not go through. In that case the session is
			// written back to the saved list below.
			if(result != null) {
				uploadFileToAmazon(savedSession.metricsFile);
				
				//delete session from disk
				File file = new File(savedActivitiesDir.getAbsolutePath() + "/" + savedSession.metricsFile);
				Funcs.deleteFile(file);
				
				result.put("ExerciseName", savedSession.exerciseDisplayActivity);
				// Integer division drops partial minutes, so 150 seconds reports 2.
				result.put("NumberOfMinutesExercised", savedSession.secondsExercised/60);
				
				if(savedSession.secondsExercised > 0)
				{
					// One reward event is posted per full 900 seconds (15 minutes). For example,
					// 2000 seconds gives 2 events and 899 seconds gives none.
					int mPoints = savedSession.secondsExercised / 900;
					// Rewards are posted only when the "mPoints" preference under "displayPrefs"
					// is true.
					if(mPoints > 0 && PreferenceHelper.getBooleanPreference(context, "displayPrefs", "mPoints")) {
						NXRRewardsManager nxrRewardsManager = new NXRRewardsManager(context);
						for( int i = 0 ; i < mPoints; i++) 
							nxrRewardsManager.postEvent("MotionTrack15");
					}
				}
			}
			else {
				configFile.saveActivity(savedSession);//if not uploaded save it again
			}
		}
		return result;
	}
	
	/**
	 * submits the given activity; on success deletes its metrics file
	 * and posts a reward event for every full 15 minutes exercised
	 * @param exerciseSession
	 * @param context
	 * @param accessToken
	 * @return
	 */
	public HashMap<String, Object> submitSavedActivity(ExerciseSession exerciseSession, Context context, String accessToken) {
		// Follows the same flow as the index-based overload, but the caller supplies the session.
		// A null session returns null without submitting.
		Model model = new Model(context);
		HashMap<String, Object> result = null;
		
		if(exerciseSession != null) {
			result = model.submitExerciseSession(exerciseSession, accessToken);
			
			if(result != null) {
				uploadFileToAmazon(exerciseSession.metricsFile);
				
				//delete session from disk
				File file = new File(savedActivitiesDir.getAbsolutePath() + "/" + exerciseSession.metricsFile);
				Funcs.deleteFile(file);
				
				result.put("ExerciseName", exerciseSession.exerciseDisplayActivity);
				result.put("NumberOfMinutesExercised", exerciseSession.secondsExercised/60);
				
				if(exerciseSession.secondsExercised > 0)
				{
					int mPoints = exerciseSession.secondsExercised / 900;
					if(mPoints > 0 && PreferenceHelper.getBooleanPreference(context, "displayPrefs", "mPoints")) {
						NXRRewardsManager nxrRewardsManager = new NXRRewardsManager(context);
						for( int i = 0 ; i < mPoints; i++) 
							nxrRewardsManager.postEvent("MotionTrack15");
					}
				}
			}
			else {
				configFile.saveActivity(exerciseSession);//if not uploaded save it again
			}
		}
		return result;
	}
	
	/**
	 * placeholder for uploading the metrics file; currently does nothing
	 * @param metricsFileName
	 */
	public void uploadFileToAmazon(String metricsFileName) {
	}
	
	/**
	 * gets the number of saved activities
	 * @return
	 */
	public int getNoOfSavedActivities() {
		return configFile.getNoOfSavedActivities(); 
	}
}
