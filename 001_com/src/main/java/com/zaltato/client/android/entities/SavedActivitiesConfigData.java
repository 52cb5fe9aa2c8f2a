/*
 * Holds the state behind the saved-activities file: a sorted list of saved exercise sessions and,
 * while an activity is in progress, that activity's timing, distance, location, frame count,
 * encoded exercise bytes and session. The constructor parses file text into these fields, and
 * getJsonStringForCrashedActivity writes them back under the same keys, so the read and write
 * sides must stay in step. saveActivityInProgress copies live values out of an ExerciseData, and
 * loadActivityInProgress pushes the stored values back into one. The list-view helpers turn each
 * saved session into a display line of local start time, duration and activity name.
 */
package com.zaltato.client.android.entities;

import android.os.SystemClock;
import android.util.Log;

import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.SavedActivitiesConstants;
import com.zaltato.client.android.utils.Base64;
import com.zaltato.client.android.utils.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedActivitiesConfigData {

    /**
     * State of the activity in progress
     */

    private long startTimeMillis;
    /**
     * pausedDuration is stored under TIME_OFFSET, pauseTimeMillis under M_START_TIME and
     * exerciseDuartionMillis under SECONDS_ELAPSED, so the key names do not match the field names.
     */
    private long pausedDuration;
    private long pauseTimeMillis;
    private long exerciseDuartionMillis;

    /**
     * Set from SystemClock.elapsedRealtime() in saveActivityInProgress, so it counts from device
     * boot rather than wall-clock time; it is zeroed when the activity ends.
     */
    private long lastFileModificationTimeMillis;

    private double totalInActivityTime;

    private long frameCount;

    private double lastLocationLatitude;

    private double lastLocationLongitude;

    private int distanceInMeters;

    /**
     * One string holding every chunk of the live exercise data encoded in turn;
     * loadActivityInProgress decodes it as a single byte array and adds it as one entry.
     */
    private String exerciseData;
    private String exerciseName;
    private String exerciseDisplayName;

    /**
     * Session of the activity in progress; it is written under EXERCISE_SESSION only when it is
     * non-null.
     */
    private ExerciseSession exerciseSession;

    /**
     * Starts true and is cleared only when the CONFIG_FILE flag reads true; a failed in-progress
     * restore sets it again.
     */
    boolean isCorrupt = true;

    /**
     * Saved Activities Specific
     */

    boolean isActivityInProgress = false;

    /**
     * Replaced by a fresh list in loadSessionsListFromJson and sorted only at load time;
     * addActivity appends to the end without sorting again.
     */
    ArrayList<ExerciseSession> savedActivitiesList = new ArrayList<ExerciseSession>();

    /**
     * Parses the file text. On a JSONException the method returns early with isCorrupt true.
     * Fields set before the failure keep their values, and savedActivitiesList stays empty if
     * parsing failed before the list key was reached.
     */
    public SavedActivitiesConfigData(String restoredConfigData) {
        Logger.writeLine("Data Loaded Directly From File --- ConfigData Constructor Called");
        try {
            JSONObject savedActivitiesJSON = new JSONObject(restoredConfigData);
            // A missing or non-boolean flag throws and lands in the catch, leaving isCorrupt true.
            if (savedActivitiesJSON.getBoolean(SavedActivitiesConstants.ConfigFileDataJSONKeys.CONFIG_FILE.getValue())) {
                isCorrupt = false;
            }
            loadSessionsListFromJson(savedActivitiesJSON.getJSONArray(SavedActivitiesConstants.ConfigFileDataJSONKeys.SAVED_ACTIVITIES_LIST.getValue()));
            // Uses ExerciseSession's natural order. The indexes taken by getActivity and
            // getAndRemoveActivity refer to this order, which is also the order of the list-view
            // strings.
            Collections.sort(savedActivitiesList);
            isActivityInProgress = savedActivitiesJSON.getBoolean(SavedActivitiesConstants.ConfigFileDataJSONKeys.IS_ACTIVITY_IN_PROGRESS.getValue());

            // When nothing is in progress, the timing values are reset to 0 instead of being read.
            if (isActivityInProgress) {
                loadActivityInProgressFromJson(savedActivitiesJSON);
            } else {
                currentActivityDiscardedOrFinished();
            }
        } catch (JSONException jsonError) {
            isCorrupt = true;
            return;
        }

    }

    /**
     * Adds a new ExerciseSession built from the given one's getJson() rather than the given object
     * itself; any exception while building it is swallowed and the list is left unchanged.
     */
    public void addActivity(ExerciseSession exerciseSession) {
        try {
            savedActivitiesList.add(new ExerciseSession(exerciseSession.getJson()));
        } catch (Exception constructorExecpetion) {

        }
    }

    /**
     * Clears the in-progress flag and the five timing values. Name, distance, location, frame
     * count, encoded data and session keep their old values, but they are not written while the
     * flag is false.
     */
    public void currentActivityDiscardedOrFinished() {
        this.isActivityInProgress = false;
        this.exerciseDuartionMillis = 0;
        this.startTimeMillis = 0;
        this.pausedDuration = 0;
        this.pauseTimeMillis = 0;
        this.lastFileModificationTimeMillis = 0;
    }

    /**
     * Returns null only when the list is empty; with a non-empty list, an out-of-range index
     * throws IndexOutOfBoundsException.
     */
    public ExerciseSession getActivity(int activityIndex) {
        if (savedActivitiesList.size() > 0) {
            return savedActivitiesList.get(activityIndex);
        } else {
            return null;
        }
    }

    /**
     * Returns the removed session, or null when the list is empty or the index is out of range,
     * because the get throws before anything is removed and the exception is caught.
     */
    public ExerciseSession getAndRemoveActivity(int activityIndex) {
        ExerciseSession exerciseSession = null;
        if (savedActivitiesList.size() > 0) {
            try {
                exerciseSession = savedActivitiesList.get(activityIndex);
                savedActivitiesList.remove(activityIndex);
            } catch (Exception ex) {

            }

        }
        return exerciseSession;
    }

    public String getCurrentExerciseDisplayName() {
        return this.exerciseDisplayName;
    }

    public String getCurrentExerciseName() {
        return this.exerciseName;
    }

    public long getExerciseDuartionMillis() {
        return this.exerciseDuartionMillis;
    }

    public long getFileModificationTimeMillis() {
        return this.lastFileModificationTimeMillis;
    }

    /**
     * Normal save: the same JSON as the crash variant, with the crashed flag false.
     */
    public String getJsonStringForConfigFile() {
        return getJsonStringForCrashedActivity(false);
    }

    /**
     * Builds the whole file content, indented by 2 spaces. CONFIG_FILE is always true so the
     * constructor accepts the text, and the in-progress keys are added only while
     * isActivityInProgress is true, matching the constructor, which reads them only in that case.
     * A JSONException gives an empty string, which fails to parse on the next load and leaves the
     * data corrupt.
     */
    String getJsonStringForCrashedActivity(boolean isActivityCrashed) {
        JSONObject savedActivitiesConfig = new JSONObject();
        String jsonString = "";
        try {
            savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.CONFIG_FILE.getValue(), true);
            savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.IS_ACTIVITY_IN_PROGRESS.getValue(), this.isActivityInProgress);
            savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.SAVED_ACTIVITIES_LIST.getValue(), this.returnSessionsListAsJson());
            savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.IS_ACTIVITY_CRASHED.getValue(), isActivityCrashed);

            if (this.isActivityInProgress) {
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.START_TIME.getValue(), this.startTimeMillis);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.M_START_TIME.getValue(), this.pauseTimeMillis);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.TIME_OFFSET.getValue(), this.pausedDuration);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.SECONDS_ELAPSED.getValue(), this.exerciseDuartionMillis);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.FILE_MODIFICATION_TIME.getValue(), this.lastFileModificationTimeMillis);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.TOTAL_IN_ACTIVITY_TIME.getValue(), this.totalInActivityTime);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.FRAME_COUNT.getValue(), this.frameCount);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.LAST_LOCATION_LATITUDE.getValue(), this.lastLocationLatitude);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.LAST_LOCATION_LONGITUDE.getValue(), this.lastLocationLongitude);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.DISTACNE_IN_METERS.getValue(), this.distanceInMeters);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_DATA.getValue(), this.exerciseData);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_NAME.getValue(), this.exerciseName);
                savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_DISPLAY_NAME.getValue(), this.exerciseDisplayName);
                // A session that is null or fails to serialize is left out; on the next load the
                // getJSONObject for that key then throws and the data is marked corrupt.
                if (exerciseSession != null) {
                    try {
                        savedActivitiesConfig.put(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_SESSION.getValue(), this.exerciseSession.getJsonObject());
                    } catch (Exception e) {
                    }
                }
            }
            jsonString = savedActivitiesConfig.toString(2);
        } catch (JSONException jsonException) {
            return "";
        }
        return jsonString;
    }

    public long getPauseTimeMillis() {
        return this.pauseTimeMillis;
    }

    public long getPausedDuration() {
        return this.pausedDuration;
    }

    public long getStartTimeMillis() {
        return this.startTimeMillis;
    }

    public boolean isActivityInProgress() {
        return this.isActivityInProgress;
    }

    /**
     * Pushes the stored in-progress state into the live ExerciseData. The decoded bytes are added
     * to its existing chunk list while holding that list's lock, the same lock
     * saveActivityInProgress holds while encoding. A decode failure is only logged, so every other
     * value is still set.
     */
    public void loadActivityInProgress(ExerciseData currentExerciseData) {
        Logger.writeLine("Data Loaded Into ExerciseData --- ConfigData loadActivityInProgress Called");
        this.isActivityInProgress = true;
        currentExerciseData.setExerciseStartTime(this.startTimeMillis);
        currentExerciseData.setExercisePausedDuration(this.pausedDuration);
        currentExerciseData.setExerciseDurationMillis(this.exerciseDuartionMillis);
        currentExerciseData.setExercisePauseTimeMillis(this.pauseTimeMillis);
        currentExerciseData.setLastFileModifyMillis(this.lastFileModificationTimeMillis);
        currentExerciseData.setTotalInActivityTime(this.totalInActivityTime);
        synchronized (currentExerciseData.getExerciseData()) {
            try {
                if (exerciseData != null) {
                    currentExerciseData.getExerciseData().add(Base64.decode(exerciseData));
                }
            } catch (IOException e) {
                Logger.writeLine("Could Not Decode byte Array from config File");
            }
        }

        currentExerciseData.setFrameCount(this.frameCount);
        currentExerciseData.setLastLocationLatitude(this.lastLocationLatitude);
        currentExerciseData.setLastLocationLongitude(this.lastLocationLongitude);
        currentExerciseData.setDistanceInMeters(this.distanceInMeters);
        currentExerciseData.setExerciseSession(this.exerciseSession);
    }

    /**
     * Copies only the five timing values from the resumed session; name, distance, location,
     * encoded data and session keep whatever this object held before and are written with them on
     * the next save.
     */
    public void resumeSavedActivity(ExerciseSession resumedExerciseSession) {
        this.isActivityInProgress = true;
        this.exerciseDuartionMillis = resumedExerciseSession.exerciseDuartionMillis;
        this.startTimeMillis = resumedExerciseSession.startTimeMillis;
        this.pausedDuration = resumedExerciseSession.pausedDuration;
        this.pauseTimeMillis = resumedExerciseSession.pauseTimeMillis;
        this.lastFileModificationTimeMillis = resumedExerciseSession.lastFileModificationTimeMillis;
    }

    /**
     * Element i of the result describes savedActivitiesList element i, so a list position can be
     * passed straight to getActivity or getAndRemoveActivity.
     */
    public String[] returnListViewStringsForSavedActivities() {
        String[] list = new String[savedActivitiesList.size()];

        for (int activityIndex = 0; activityIndex < savedActivitiesList.size(); activityIndex++) {

            list[activityIndex] = getListViewStringForSavedActivity(savedActivitiesList.get(activityIndex));
        }

        return list;
    }

    /**
     * Encodes each chunk on its own and concatenates the results in list order with no separator;
     * an empty chunk list gives an empty string.
     */
    private String getCurrentExerciseDataInBase64(ExerciseData exerciseData) {
        StringBuilder byteArrayStringBuilder = new StringBuilder();
        for (int byteArrayIndex = 0; byteArrayIndex < exerciseData.getExerciseData().size(); byteArrayIndex++) {
            byteArrayStringBuilder.append(Base64.encodeBytes(exerciseData.getExerciseData().get(byteArrayIndex)));
        }
        return byteArrayStringBuilder.toString();
    }

    /**
     * A null list counts as 0.
     */
    public int returnNoOfListViewStringsForSavedActivities() {
        if (savedActivitiesList == null) {
            return 0;
        }
        return savedActivitiesList.size();
    }

    /**
     * Snapshots the live state and stamps the modification time with elapsedRealtime. The chunk
     * list is locked while it is encoded, so loadActivityInProgress cannot add to it
     * mid-iteration.
     */
    public void saveActivityInProgress(String exerciseName, String exerciseDisplayName, ExerciseData exerciseData) {
        this.isActivityInProgress = true;
        this.exerciseName = exerciseName;
        this.exerciseDisplayName = exerciseDisplayName;
        this.startTimeMillis = exerciseData.getExerciseStartTime();
        this.exerciseDuartionMillis = exerciseData.getExerciseDurationMillis();
        this.pausedDuration = exerciseData.getExercisePausedDuration();
        this.pauseTimeMillis = exerciseData.getExercisePauseTimeMillis();
        this.lastFileModificationTimeMillis = SystemClock.elapsedRealtime();
        this.distanceInMeters = exerciseData.getDistanceInMeters();
        this.totalInActivityTime = exerciseData.getTotalInActivityTime();

        synchronized (exerciseData.getExerciseData()) {
            this.exerciseData = getCurrentExerciseDataInBase64(exerciseData);
        }
        this.frameCount = exerciseData.getFrameCount();
        this.lastLocationLatitude = exerciseData.getLastLocationLatitude();
        this.lastLocationLongitude = exerciseData.getLastLocationLongitude();
        this.exerciseSession = exerciseData.getExerciseSession();
    }

    private SavedActivitiesConfigData newInstance(SavedActivitiesConfigData savedActivitiesConfigData) throws CloneNotSupportedException {
        SavedActivitiesConfigData instance = (SavedActivitiesConfigData) this.clone();

        return null;
    }

    /**
     * Reads the keys written by the in-progress branch of getJsonStringForCrashedActivity. A
     * missing or mistyped key stops the read at that point, so earlier fields hold new values and
     * later ones keep their previous values, and the data is marked corrupt.
     */
    private void loadActivityInProgressFromJson(JSONObject savedActivitiesJSON) {
        try {
            this.exerciseName = savedActivitiesJSON.getString(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_NAME.getValue());
            this.exerciseDisplayName = savedActivitiesJSON.getString(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_DISPLAY_NAME.getValue());
            this.startTimeMillis = savedActivitiesJSON.getLong(SavedActivitiesConstants.ConfigFileDataJSONKeys.START_TIME.getValue());
            this.pauseTimeMillis = savedActivitiesJSON.getLong(SavedActivitiesConstants.ConfigFileDataJSONKeys.M_START_TIME.getValue());
            this.pausedDuration = savedActivitiesJSON.getLong(SavedActivitiesConstants.ConfigFileDataJSONKeys.TIME_OFFSET.getValue());
            this.exerciseDuartionMillis = savedActivitiesJSON.getLong(SavedActivitiesConstants.ConfigFileDataJSONKeys.SECONDS_ELAPSED.getValue());
            this.lastFileModificationTimeMillis = savedActivitiesJSON.getLong(SavedActivitiesConstants.ConfigFileDataJSONKeys.FILE_MODIFICATION_TIME.getValue());
            this.distanceInMeters = savedActivitiesJSON.getInt(SavedActivitiesConstants.ConfigFileDataJSONKeys.DISTACNE_IN_METERS.getValue());
            // Read back as the double it was written as.
            this.totalInActivityTime = savedActivitiesJSON.getDouble(SavedActivitiesConstants.ConfigFileDataJSONKeys.TOTAL_IN_ACTIVITY_TIME.getValue());
            this.frameCount = savedActivitiesJSON.getLong(SavedActivitiesConstants.ConfigFileDataJSONKeys.FRAME_COUNT.getValue());

            this.lastLocationLatitude = savedActivitiesJSON.getDouble(SavedActivitiesConstants.ConfigFileDataJSONKeys.LAST_LOCATION_LATITUDE.getValue());
            this.lastLocationLongitude = savedActivitiesJSON.getDouble(SavedActivitiesConstants.ConfigFileDataJSONKeys.LAST_LOCATION_LONGITUDE.getValue());
            this.exerciseData = savedActivitiesJSON.getString(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_DATA.getValue());
            this.exerciseSession = new ExerciseSession(savedActivitiesJSON.getJSONObject(SavedActivitiesConstants.ConfigFileDataJSONKeys.EXERCISE_SESSION.getValue()).toString());
        } catch (JSONException jsonException) {
            Logger.writeLine("Coudnt Restore Activity In progress form Config File");
            this.isCorrupt = true;
            return;
        }
    }

    /**
     * Entries that are not JSON objects are skipped, so the list can be shorter than the array;
     * each kept entry is rebuilt from its own text.
     */
    private void loadSessionsListFromJson(JSONArray savedActivitiesJSONArray) {
        savedActivitiesList = new ArrayList<ExerciseSession>();
        JSONObject sessionObject;
        ExerciseSession sessionMetrics;

        for (int sessionsIndex = 0; sessionsIndex < savedActivitiesJSONArray.length(); sessionsIndex++) {

            try {
                sessionObject = savedActivitiesJSONArray.getJSONObject(sessionsIndex);
            } catch (JSONException jsonException) {
                continue;
            }
            sessionMetrics = new ExerciseSession(sessionObject.toString());

            this.savedActivitiesList.add(sessionMetrics);
        }
    }

    /**
     * The trailing space in the time pattern separates the time from the duration. For example, a
     * 09:05 AM local start, 3725 seconds and display name Run give "09:05 AM 1h 2m of Run".
     */
    private String getListViewStringForSavedActivity(ExerciseSession exerciseSession) {
        String listViewString = "";

        listViewString += getStartTime(exerciseSession.startTime);
        listViewString += returnTimeCovered(exerciseSession.secondsExercised) + " of " + exerciseSession.exerciseDisplayActivity;

        return listViewString;
    }

    /**
     * The stored timestamp has T and Z replaced by spaces, is parsed with a GMT-based pattern, and
     * is then formatted as hours and minutes in the device's default zone. On a parse failure the
     * error is logged and the rewritten text is returned as it is.
     */
    private String getStartTime(String exerciseSessionStartTime) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a ");
        timeFormat.setTimeZone(TimeZone.getDefault());
        String formatedTime = exerciseSessionStartTime.replace("T", " ");
        formatedTime = formatedTime.replace("Z", " ");
        try {
            formatedTime = timeFormat.format(dateFormat.parse(formatedTime));
        } catch (ParseException e) {
            Log.e("Saved Activity Controller", "" + e.getMessage());
        }

        return formatedTime;
    }

    /**
     * The try wraps the whole loop, so a session whose getJsonObject throws ends the loop, and
     * that session and every later one are left out of the written list.
     */
    private JSONArray returnSessionsListAsJson() {
        JSONArray sessionsList = new JSONArray();
        try {
            for (ExerciseSession sessionMetric : this.savedActivitiesList) {
                sessionsList.put(sessionMetric.getJsonObject());
            }
        } catch (Exception e) {

        }
        return sessionsList;
    }

    /**
     * Counts whole minutes only and drops leftover seconds: 3725 s is 62 min, giving "1h 2m"; 3600
     * s gives "1h "; anything under 60 s gives an empty string.
     */
    private String returnTimeCovered(int exerciseDurationSeconds) {
        int hours;
        int minutes;

        int durationInMinutes = exerciseDurationSeconds / 60;

        hours = durationInMinutes / 60;
        minutes = durationInMinutes % 60;

        StringBuilder duration = new StringBuilder();

        if (hours > 0) duration.append(hours + "h ");
        if (minutes > 0) duration.append(minutes + "m");

        return duration.toString();
    }

}
