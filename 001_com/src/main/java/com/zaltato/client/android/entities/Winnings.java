/*
 * Holds the results of one exercise session: its timing, minutes, calories, points, medals and
 * rewards; isSelfReported starts as false.
 */
package com.zaltato.client.android.entities;

import java.util.ArrayList;

public class Winnings{
	public String exerciseID;
	public String exerciseName;
	public boolean isSelfReported = false;
	public String rewards;
	public double caloriesBurned;	 
	public ArrayList<PointsEarned> pointsEarnedList;
	public ArrayList<Medal> medals;
	public String startTime;
	public String endTime;
	public int numberOfMinutesExercised;
	
	/**
	 * Each constant carries the JSON key that getValue returns; for example, CALORIES gives
	 * caloriesBurned.
	 */
	public enum WinningsJsonKeys {
		POINTS_FOR_EXERCISE("pointsForExercise"),
		NEW_MEDALS("newMedals"),
		REWARDS("rewards"),
		EXERCISESESSION("exerciseSession"),
		CALORIES("caloriesBurned");
		
		String value = null;
		
		WinningsJsonKeys(String str) {
			value = str;
		}
		public String getValue() {
			return value;
		};

	}
}
