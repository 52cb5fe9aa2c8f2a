/*
 * Records one finished exercise session, with start and end times held as UTC text of the form
 * yyyy-MM-ddTHH:mm:ssZ, and turns them into display strings in the device time zone.
 * intializeStartDate must run before compareTo is used, because it parses startTime into the local
 * date and time fields that the comparison reads. It also splits the earned points into exercise
 * and bonus totals. Sessions move between components as a Parcel through writeToParcel and the
 * CREATOR-backed constructor, which must keep the same field order. The static duration formatters
 * turn a count of seconds into short labels for list rows.
 */
package com.zaltato.client.android.entities;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ExerciseHistoryItem implements Parcelable, Comparable<ExerciseHistoryItem> {
	public int startEnergy;
	public float distanceInMeters;
	public float caloriesBurned;
	public String exerciseActivity;
	public String exerciseDisplayActivity;
	public String metricsFile;
	public int secondsWarped; 
	public String endTime;
	public int stepCount;
	public String id;
	public int secondsExercised;
	public String startTime;
	public ArrayList<PointsEarned> pointsList;
	public ArrayList<MedalsEarned> medalsList;
	public boolean isDistanceBased;
	public boolean isSelfReported;
	
	/**
	 * This block is set by intializeStartDate. Of it, only startDate, pointsFromExercise and
	 * pointsFromBonuses go through the parcel, so after unparceling the other fields stay 0 until
	 * intializeStartDate runs again.
	 */
	public int startDate;
	public int startMonth;
	public int startYear;
	public int startHours;
	public int startMins;
	public int startSecs;
	public int pointsFromExercise;
	public int pointsFromBonuses;
	
	public Weight headingWeight = null;
	
	/**
	 * Reads in the exact order writeToParcel writes. caloriesBurned, pointsList, medalsList and
	 * headingWeight are not carried and start as 0 or null. Both flags are encoded inversely, with
	 * 0 meaning true.
	 */
	public ExerciseHistoryItem(Parcel in){
		startEnergy = in.readInt();
		distanceInMeters = in.readFloat();
		caloriesBurned = 0;
		exerciseActivity = in.readString();
		exerciseDisplayActivity = in.readString();
		metricsFile = in.readString();
		secondsWarped = in.readInt();
		endTime = in.readString();
		stepCount = in.readInt();
		id = in.readString();
		secondsExercised = in.readInt();
		startTime = in.readString();		
		startDate = in.readInt();	
		pointsFromExercise = in.readInt();
		pointsFromBonuses = in.readInt();
		if(in.readInt() == 0)
			isDistanceBased = true;		
		else
			isDistanceBased = false;
		if(in.readInt() == 0)
			isSelfReported = true;	
		else
			isSelfReported = false;
	}
		
	public ExerciseHistoryItem(){		
		
	}
		
	public void intializeStartDate()
	{
		// Both totals are reset first, so a repeated call does not add the points twice.
		pointsFromExercise =0;
		pointsFromBonuses = 0;
		// Works on the local-time form of startTime, so a session near midnight UTC can land on a
		// different local day.
		String convertedStartTime = convertTimeToCurrentZone(startTime);
		String[] dateComponents = convertedStartTime.split("T");
		String[] dayMonthYear = dateComponents[0].split("-");		
		startDate = Integer.parseInt(dayMonthYear[2]);
		startMonth = Integer.parseInt(dayMonthYear[1]);
		startYear = Integer.parseInt(dayMonthYear[0]);
		// Strips the trailing Z so the seconds parse. For a time part of 07:05:09Z this gives
		// hours 7, minutes 5 and seconds 9.
		dateComponents[1] = dateComponents[1].replace("Z", "");
		String[] hoursMinsSecs = dateComponents[1].split(":");
		startHours = Integer.parseInt(hoursMinsSecs[0]);
		startMins = Integer.parseInt(hoursMinsSecs[1]);
		startSecs = Integer.parseInt(hoursMinsSecs[2]);
		
		if(pointsList != null && pointsList.size() > 0)
		{
			for(PointsEarned pointsEarned: pointsList)
			{
				// Points whose imageLink contains ExerciseTime count as exercise points. Every
				// other entry, including one with a null imageLink, counts as a bonus.
				if(pointsEarned.imageLink != null && pointsEarned.imageLink.contains("ExerciseTime"))
					pointsFromExercise += pointsEarned.amount.intValue();
				else
					pointsFromBonuses += pointsEarned.amount.intValue();
			}
		}
	}
	
	/**
	 * T and Z are turned into spaces so the text fits the GMT pattern with its trailing space.
	 * After formatting in the default zone, the first space becomes T again and the next becomes
	 * Z, keeping the shape that intializeStartDate splits on. On a parse failure, the text with
	 * spaces is returned as is.
	 */
	public String convertTimeToCurrentZone(String sTime)
	{
		Date parsed = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		SimpleDateFormat formatToReturn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		formatToReturn.setTimeZone(TimeZone.getDefault());
		
		try {
			sTime = sTime.replace("T", " ");
			sTime = sTime.replace("Z", " ");
			parsed = format.parse(sTime);
			sTime = formatToReturn.format(parsed);
			sTime = sTime.replaceFirst(" ", "T");
			sTime = sTime.replaceFirst(" ", "Z");
		} catch (ParseException e) {				
			
		}
		return sTime;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(startEnergy);
		out.writeFloat(distanceInMeters);
		out.writeString(exerciseActivity);
		out.writeString(exerciseDisplayActivity);
		out.writeString(metricsFile);
		out.writeInt(secondsWarped);
		out.writeString(endTime);
		out.writeInt(stepCount);
		out.writeString(id);
		out.writeInt(secondsExercised);
		out.writeString(startTime);
		out.writeInt(startDate);
		out.writeInt(pointsFromExercise);
		out.writeInt(pointsFromBonuses);
		// Flags are written as 0 for true and 1 for false, and the Parcel constructor reads them
		// the same way.
		if(isDistanceBased)
			out.writeInt(0);
		else
			out.writeInt(1);
		if(isSelfReported)
			out.writeInt(0);
		else
			out.writeInt(1);
	}
	
	/**
	 * Orders by year, then month, day, hour, minute and second, as set by intializeStartDate. An
	 * item whose fields were never set has all of them at 0, so it sorts before any item with a
	 * positive year.
	 */
	@Override
	public int compareTo(ExerciseHistoryItem another) {
		int result = 0;
		// myvalue is >
		if(startYear > another.startYear)
		{
			result = 1;
		} // another is >
		else if (startYear < another.startYear)
		{
			result = -1;
		}		
		else
		{
			// equal year
			if(startMonth > another.startMonth)
			{
				result = 1;
			}
			else if(startMonth < another.startMonth)
			{
				result = -1;
			}
			else
			{
				//equal months
				if(startDate > another.startDate)
				{
					result = 1;
				}
				else if(startDate < another.startDate)
				{
					result = -1;
				}
				else
				{
					//equal dates
					if(startHours > another.startHours)
					{
						result = 1;
					}
					else if(startHours < another.startHours)
					{
						result = -1;
					}
					else
					{
						// equal hours
						if(startMins > another.startMins)
						{
							result = 1;
						}
						else if(startMins < another.startMins)
						{
							result = -1;
						}
						else
						{
							//equal mins
							if(startSecs > another.startSecs)
							{
								result = 1;
							}
							else if(startSecs < another.startSecs)
							{
								result = -1;
							}
							else
							{
								result = 0;
							}
						}						
					}					
				}
					
			}
		}
		
		return result;
	}
	
	/**
	 * Whole minutes are kept and the leftover seconds are dropped. 3725 gives 1 hour and 2
	 * minutes, shown as 1:02 hr; 600 gives 10 min; 300 gives 05 min; anything under 60 seconds
	 * gives N/A.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String returnTimeCovered(int totalSeconds)
	{
		int seconds = totalSeconds % 60;
		totalSeconds /= 60;
		int mins = totalSeconds;
		
		int hrs = mins / 60;
		mins = mins % 60;
		StringBuilder sb = new StringBuilder();
		if(hrs > 0)
		{
			// Hours and mins 
			sb.append(hrs);
			if(mins > 0 && mins < 10)
				sb.append(":0" + mins + " hr");
			else if(mins >= 10)
			{
				sb.append(":" + mins + " hr");
			}
			else
			{
				sb.append(":00 hr");
			}
		}
		else
		{
			if(mins > 0)
			{
				if(mins < 10)
					sb.append("0" + mins + " min");
				else
					sb.append(mins + " min");
			}
		}	
		
		if(sb.length() == 0)
		{
			sb.append("N/A");
		}
		return sb.toString();
	}
	
	/**
	 * Uses the same split into hours and minutes, but without padding. 3725 gives 1 hr 2 min, 3600
	 * gives 1 hr, and anything under 60 seconds gives an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String returnTimeCoveredFormatted(int totalSeconds)
	{
		int seconds = totalSeconds % 60;
		totalSeconds /= 60;
		int mins = totalSeconds;
		
		int hrs = mins / 60;
		mins = mins % 60;
		StringBuilder sb = new StringBuilder();
		if(hrs > 0)
		{
			// Hours and mins 
			sb.append(hrs + " hr");
			if(mins > 0)
				sb.append(" ");
		}
		if(mins > 0)
		{
				sb.append(mins + " min");
		}
		
		return sb.toString();
	}
	
	public String getListDurationString()
	{
		StringBuilder sb = new StringBuilder();
			sb.append(returnTimeCovered(secondsExercised));
		return sb.toString();
	}
	
	public String getListActivityString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(exerciseDisplayActivity);	
		return sb.toString();
	}
	
	public String getListTimeString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getStartTime());
		
		return sb.toString();
	}
	
	/**
	 * Joins the start clock time, the duration label and the display activity, for example 07:05
	 * AM - 1:02 hr of Running.
	 */
	public String getListDisplayString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getStartTime());
		sb.append(" - ");
		sb.append(returnTimeCovered(secondsExercised) + " of ");
		sb.append(exerciseDisplayActivity);	
		return sb.toString();
	}
	
	/**
	 * Same as getListDisplayString, but uses the exerciseActivity name instead of the display
	 * name.
	 */
	public String getListString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getStartTime());
		sb.append(" - ");
		sb.append(returnTimeCovered(secondsExercised) + " of ");
		sb.append(exerciseActivity);	
		return sb.toString();
	}
	
	/**
	 * Parses endTime as GMT and prints it as a 12-hour clock time with AM/PM in the device time
	 * zone. If parsing fails, the text with T and Z replaced by spaces is returned.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getEndTime()
	{
		Date parsed = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		SimpleDateFormat formatToReturn = new SimpleDateFormat("hh:mm a");
		formatToReturn.setTimeZone(TimeZone.getDefault());
		
		String sTime = endTime;
		
		try {
			sTime = sTime.replace("T", " ");
			sTime = sTime.replace("Z", " ");
			parsed = format.parse(sTime);
			sTime = formatToReturn.format(parsed);
		} catch (ParseException e) {	
			
		}
		return sTime;
	}
	
	/**
	 * Same conversion as getEndTime, applied to startTime.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getStartTime()
	{
		Date parsed = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		SimpleDateFormat formatToReturn = new SimpleDateFormat("hh:mm a");
		formatToReturn.setTimeZone(TimeZone.getDefault());
		
		String sTime = startTime;
		
		try {
			sTime = sTime.replace("T", " ");
			sTime = sTime.replace("Z", " ");
			parsed = format.parse(sTime);
			sTime = formatToReturn.format(parsed);
		} catch (ParseException e) {				
			
		}
		return sTime;
	}
	
	/**
	 * Gives a day heading in the device zone: weekday, month, day of month and year, followed by a
	 * trailing space.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDateHeading()
	{
		Date parsed = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
				
		SimpleDateFormat formatToReturn = new SimpleDateFormat("EEE, MMM d yyyy ");
		formatToReturn.setTimeZone(TimeZone.getDefault());
		
		String sTime = startTime;
		
		try {
			sTime = sTime.replace("T", " ");
			sTime = sTime.replace("Z", " ");
			parsed = format.parse(sTime);
			sTime = formatToReturn.format(parsed);
		} catch (ParseException e) {				
			
		}
		return sTime;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getDateHeading(String requiredFormat)
	{
		Date parsed = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
				
		SimpleDateFormat formatToReturn = new SimpleDateFormat("EEE, MMM d yyyy ");
		
		String sTime = startTime;
		
		try {
			sTime = sTime.replace("T", " ");
			sTime = sTime.replace("Z", " ");
			parsed = format.parse(sTime);
			sTime = formatToReturn.format(parsed);
		} catch (ParseException e) {				
			
		}
		return sTime;
	}
	
	/**
	 * Returns the parsed instant itself. If parsing fails, it returns the Date created at the
	 * start, which holds the current time.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date getDateHeadingShort()
	{
		String sTime = startTime;
		Date parsed = new Date();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		SimpleDateFormat formatToReturn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		formatToReturn.setTimeZone(TimeZone.getDefault());		
		
		try {
			sTime = sTime.replace("T", " ");
			sTime = sTime.replace("Z", " ");
			parsed = format.parse(sTime);
			sTime = formatToReturn.format(parsed);
		} catch (ParseException e) {				
			
		}
		return parsed;
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator<ExerciseHistoryItem> CREATOR = 
    		new Parcelable.Creator<ExerciseHistoryItem>() {
        public ExerciseHistoryItem createFromParcel(Parcel in) {
            return new ExerciseHistoryItem(in);
        }

        public ExerciseHistoryItem[] newArray(int size) {
            return new ExerciseHistoryItem[size];
        }
    };
    
	/**
	 * Key names for an item's JSON form. The two flags use the names isSelfReported and
	 * isDistanceBased.
	 */
	public static enum ExerciseHistroyItemJsonKeys{
		START_ENERGY("startEnergy"),
		DISTANCE("distanceInMeters"),
		EXERCISE_ACTIVITY("exerciseActivity"),
		EXERCISE_DISPLAY_ACTIVITY("exerciseDisplayActivity"),
		METRICS_FILE("metricsFile"),
		SECONDS_WARPED("secondsWarped"),
		END_TIME("endTime"),
		STEP_COUNT("stepCount"),
		ID("id"),
		SECONDS_EXERCISED("secondsExercised"),
		START_TIME("startTime"),
		POINTS_AWARDED("pointsAwarded"),
		SELF_REPORTED("isSelfReported"),
		DISTANCE_BASED("isDistanceBased");
		
		String value;
		ExerciseHistroyItemJsonKeys(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
}
