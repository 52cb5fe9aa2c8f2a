/*
 * Keeps the state of one exercise run in a single mutable object: timing values, a frame counter,
 * location and update timestamps, recorded byte chunks and the ExerciseSession. Each call to
 * init() builds a new, separate object, so sharing relies on callers passing the same reference.
 * initializeExerciseData resets a run in place.
 */
package com.zaltato.client.android.constants;

import android.os.SystemClock;

import com.zaltato.client.android.base.BaseExerciseData;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.utils.Logger;

import java.util.ArrayList;

/**
 * Holds the exercise data shared among services and activities
 */
public class ExerciseData extends BaseExerciseData {
	private String DisplayName;

	private long exerciseDurationMillis;
	private long exercisePausedDuration;
	private long exerciseStartTime;
	private long exercisePauseTimeMillis;

	private double totalInActivityTime;

	private long frameCount;

	private long lastLocationModifyMillis;
	private long lastFileModifyMillis;

	private long lastWeatherUpdate;

	private ArrayList<byte[]> exerciseData = new ArrayList<>();
	private ExerciseSession exerciseSession = new ExerciseSession();

	/**
	 * Private, so init() is the only way to build one, and it returns a new instance on every
	 * call.
	 */
	private ExerciseData() {
	}

	public static ExerciseData init() {
		return new ExerciseData();
	}

	public String getDisplayName() {
		return DisplayName;
	}

	/**
	 * distanceInMeters, lastLocationLatitude and lastLocationLongitude are not declared here; they
	 * come from BaseExerciseData, and this class only reads and writes them.
	 */
	public int getDistanceInMeters() {
		return distanceInMeters;
	}
	/**
	 * Returns the live list, not a copy, so a caller that adds to it changes this object's data
	 * directly.
	 */
	public ArrayList<byte[]> getExerciseData() {
		return exerciseData;
	}

	public long getExerciseDurationMillis() {
		return exerciseDurationMillis;
	}

	public long getExercisePauseTimeMillis() {
		return exercisePauseTimeMillis;
	}

	public long getExercisePausedDuration() {
		return exercisePausedDuration;
	}

	public ExerciseSession getExerciseSession() {
		return exerciseSession;
	}

	public long getExerciseStartTime() {
		return exerciseStartTime;
	}

	public long getFrameCount() {
		return frameCount;
	}

	public long getLastFileModifyMillis() {
		return lastFileModifyMillis;
	}

	public double getLastLocationLatitude() {
		return lastLocationLatitude;
	}

	public double getLastLocationLongitude() {
		return lastLocationLongitude;
	}

	public long getLastLocationModifyTime() {
		return lastLocationModifyMillis;
	}

	public long getLastWeatherUpdate() {
		return lastWeatherUpdate;
	}

	public double getTotalInActivityTime() {
		return totalInActivityTime;
	}

	/**
	 * lastLocationModifyMillis, lastFileModifyMillis and lastWeatherUpdate are not touched here,
	 * so their old values carry into the next run.
	 */
	public void initializeExerciseData() {
		DisplayName = "";
		exerciseDurationMillis = 0;
		exercisePausedDuration = 0;
		exerciseStartTime = 0;
		exercisePauseTimeMillis = 0;
		totalInActivityTime = 0;

		frameCount = 0;

		lastLocationLatitude = 0;
		lastLocationLongitude = 0;
		distanceInMeters = 0;
		// Null checks are needed because the setters accept null. clear() empties the existing
		// objects instead of replacing them, so any other holder of these references sees them
		// emptied too.
		if (exerciseSession != null) {
			exerciseSession.clear();
		}
		if (exerciseData != null) {
			exerciseData.clear();
		}
		Logger.writeLine("Exercise Data Initalized");
	}

	public void setDisplayName(String DisplayName) {
		this.DisplayName = DisplayName;

	}

	public void setDistanceInMeters(int distanceInMeters) {
		this.distanceInMeters = distanceInMeters;
	}

	/**
	 * Stores the caller's list itself, so later changes made through either reference show in
	 * both.
	 */
	public void setExerciseData(ArrayList<byte[]> exerciseData) {
		this.exerciseData = exerciseData;
	}

	public void setExerciseDurationMillis(long exerciseDurationMillis) {
		this.exerciseDurationMillis = exerciseDurationMillis;
	}

	public void setExercisePauseTimeMillis(long exercisePauseTimeMillis) {
		this.exercisePauseTimeMillis = exercisePauseTimeMillis;
	}

	public void setExercisePausedDuration(long exercisePausedDuration) {
		this.exercisePausedDuration = exercisePausedDuration;
	}

	public void setExerciseSession(ExerciseSession exercise) {
		this.exerciseSession = exercise;
	}

	public void setExerciseStartTime(long exerciseStartTime) {
		this.exerciseStartTime = exerciseStartTime;
	}

	public void setFrameCount(long frameCount) {
		this.frameCount = frameCount;
	}

	public void setLastFileModifyMillis(long lastFileModifyMillis) {
		this.lastFileModifyMillis = lastFileModifyMillis;
	}

	public void setLastLocationLatitude(double lastLocationLatitude) {
		this.lastLocationLatitude = lastLocationLatitude;
	}

	public void setLastLocationLongitude(double lastLocationLongitude) {
		this.lastLocationLongitude = lastLocationLongitude;
	}

	/**
	 * Takes no argument and stamps elapsedRealtime, milliseconds since boot including deep sleep.
	 * This value only compares with other elapsedRealtime readings, not with wall-clock times.
	 */
	public void setLastLocationModifyTime() {
		lastLocationModifyMillis = SystemClock.elapsedRealtime();
	}

	public void setLastWeatherUpdate(long lastWeatherUpdate) {
		this.lastWeatherUpdate = lastWeatherUpdate;
	}

	public void setTotalInActivityTime(double totalInActivityTime) {
		this.totalInActivityTime = totalInActivityTime;
	}
}
