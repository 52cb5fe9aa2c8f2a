/*
 * Keeps the saved-activities state in a JSON file inside a given directory and mirrors it in a
 * SavedActivitiesConfigData. The constructor creates the file with an empty structure if it is
 * absent and then loads it. After that, each mutating method first changes configData and then
 * rewrites the whole file from it, so the file follows memory and is never merged. Reads go
 * through configData, except isActivityCrashed, which rereads the file for the crash flag and then
 * clears the flag on disk.
 */
package com.zaltato.client.android.entities;

import android.util.Log;

import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.SavedActivitiesConstants;
import com.zaltato.client.android.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedActivitiesConfigFile {

    File configFile;
    /**
     * Assigned only in loadConfigDataFromFile, which runs once per instance from the constructor.
     */
    SavedActivitiesConfigData configData;

    /**
     * On first use, creates the file with an empty structure, then loads it. If creation fails,
     * the load reads "", leaving the data marked corrupt with an empty list.
     */
    public SavedActivitiesConfigFile(File configFilePath) {
        configFile = new File(configFilePath, "saved_activities-v2_27.ini");

        if (!configFile.exists()) {
            makeConfigFile();
        }

        loadConfigDataFromFile();

    }

    /**
     * Zeros the in-progress state and rewrites the file, which drops the in-progress keys from it.
     */
    public void currentExerciseDiscardedOrFinished() {
        this.configData.currentActivityDiscardedOrFinished();
        updateConfigFile();
    }

    /**
     * Returns the removed session's metricsFile name, or null when nothing was removed; in that
     * case reading the field throws, and that is caught before the file would be rewritten.
     */
    public String deleteActivity(int activityIndex) {
        ExerciseSession deletedExercisesession = null;
        String activityMetricsFileToDelete = null;
        try {
            // the removed session may be null
            deletedExercisesession = configData.getAndRemoveActivity(activityIndex);
            activityMetricsFileToDelete = deletedExercisesession.metricsFile;
            updateConfigFile();
        } catch (Exception e) {

        }

        return activityMetricsFileToDelete;
    }

    public ExerciseSession getActivity(int i) {
        return this.configData.getActivity(i);
    }

    public SavedActivitiesConfigData getConfigData() {
        return configData;
    }

    /**
     * Reads the file line by line, adding a newline after each line. Any exception is logged and
     * whatever was read so far is returned, so a missing file gives an empty string. The stream is
     * closed both in the try and in the finally.
     */
    private String getContentFromConfigFile() {
        Logger.writeLine("Reading config file");
        String ret = "";

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(configFile);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(inputStreamReader);
                } catch (OutOfMemoryError outOfMemoryError) {
                } catch (Exception exectpion) {

                }
                String receiveString = "";

                if (bufferedReader != null) {
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        try {
                            ret = ret + receiveString + "\n";
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }

                inputStream.close();
            }
        } catch (Exception e) {
            Logger.writeLine("Coundt Read config file " + e.getLocalizedMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return ret;
    }

    public int getNoOfSavedActivities() {
        return this.configData.returnNoOfListViewStringsForSavedActivities();
    }

    public String[] getSavedActivitiesList() {
        return this.configData.returnListViewStringsForSavedActivities();
    }

    /**
     * Removes the session before returning it, so resuming an activity takes it off the saved list
     * on disk at once.
     */
    public ExerciseSession getSavedActivity(int activityIndex) {
        ExerciseSession activityToResume = this.configData.getAndRemoveActivity(activityIndex);
        updateConfigFile();
        return activityToResume;
    }

    /**
     * Parses the file as it is on disk, rewrites it with the crash flag false, then reads the flag
     * from the parsed copy, so a true flag is reported only once. Text that is not JSON skips the
     * rewrite and gives false; a missing flag gives false after the rewrite.
     */
    public boolean isActivityCrashed() {
        boolean isActivityCrashed = false;

        try {
            JSONObject configFileData = new JSONObject(getContentFromConfigFile());

            writeActivityCrashed(false);
            isActivityCrashed = configFileData.getBoolean(SavedActivitiesConstants.ConfigFileDataJSONKeys.IS_ACTIVITY_CRASHED.getValue());

        } catch (JSONException e) {

        }

        return isActivityCrashed;
    }

    public boolean isActivityInProgress() {
        return configData.isActivityInProgress();
    }

    /**
     * Copies the stored in-progress state into the live ExerciseData, rewrites the file, and
     * returns the stored exercise name.
     */
    public String loadCurrentActivity(ExerciseData currentExerciseData) {
        this.configData.loadActivityInProgress(currentExerciseData);
        updateConfigFile();
        return (this.configData.getCurrentExerciseName());
    }

    private void loadConfigDataFromFile() {
        this.configData = new SavedActivitiesConfigData(getContentFromConfigFile());
    }

    /**
     * createNewFile returns false when the file already exists, and then nothing is written; an
     * IOException is only logged.
     */
    private void makeConfigFile() {
        try {
            boolean can_make_new_file = configFile.createNewFile();
            if (can_make_new_file) {
                JSONObject initialConfigData = new JSONObject();
                try {
                    initialConfigData.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.CONFIG_FILE.getValue(), true);
                    initialConfigData.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.SAVED_ACTIVITIES_LIST.getValue(), new JSONArray());
                    initialConfigData.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.IS_ACTIVITY_IN_PROGRESS.getValue(), false);
                    storeContentInConfigFile(initialConfigData.toString(2));
                } catch (JSONException e) {

                }
            }
        } catch (IOException e) {
            Logger.writeLine("Cannot Create Config File");
        }
    }

    public void resumeSavedSession(ExerciseSession resumedExerciseSession) {
        this.configData.resumeSavedActivity(resumedExerciseSession);
        updateConfigFile();
    }

    public void saveActivity(ExerciseSession exerciseSession) {
        this.configData.addActivity(exerciseSession);
        updateConfigFile();
    }

    public void saveCurrentActivity(String exerciseName, String exerciseDisplayName, ExerciseData exerciseData) {
        this.configData.saveActivityInProgress(exerciseName, exerciseDisplayName, exerciseData);
        updateConfigFile();
    }

    /**
     * Opens the file in overwrite mode, so every call replaces the whole content rather than
     * appending to it.
     */
    private void storeContentInConfigFile(String contentToWrite) {
        Logger.writeLine("Config file written");
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(configFile, false));
            writer.write(contentToWrite);
            writer.close();
        } catch (IOException ex) {
            Log.e("Zaltato", "Coudnt write config to file");
            Logger.writeLine("Coudnt write config to file");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    private void updateConfigFile() {
        String jsonStringValue = this.configData.getJsonStringForConfigFile();
        storeContentInConfigFile(jsonStringValue);
    }

    /**
     * Marks the file as crashed while keeping the rest of the current state; the next
     * isActivityCrashed call reports it and clears it.
     */
    public void writeActivityCrashed() {
        writeActivityCrashed(true);
    }

    private void writeActivityCrashed(boolean isActivityCrashed) {
        String jsonStringValue = this.configData.getJsonStringForCrashedActivity(isActivityCrashed);
        storeContentInConfigFile(jsonStringValue);
    }

}
