/*
 * Holds one activity-feed entry and the static helpers that turn times into display text.
 * getTimeString and getTimeStringForFitDate take an elapsed duration in milliseconds and a moment
 * in epoch milliseconds, then choose between "Just now", a month count, "Over a year ago" and a
 * day label built by DayOfTheWeek or DayOfTheWeekForFitDate, which share the suffix table and
 * isYesterday. getEndTime turns a UTC time string into epoch milliseconds, and compareTo orders
 * entries newest first by sortTime.
 */
package com.zaltato.client.android.entities;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.facebook.ads.NativeAd;
import com.zaltato.client.android.utils.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// Feed entity with public fields, no setters and getters
public class ActivityFeed implements Comparable<ActivityFeed>{
	
	/**
	 * Counts and times are held as text, so likeCount and commentCount must be parsed before any
	 * arithmetic.
	 */
	public String type;
	public String exerciseId;
	public String userId;
	public String startTime;
	public String endTime;
	/**
	 * compareTo parses this with pattern yyyy-MM-dd'T'HH:mm:ss in the default time zone; any text
	 * after the seconds is ignored by the parse.
	 */
	public String sortTime;
	public String exerciseActivity;
	public String secondsExercised;
	public String firstName;
	public String imageLink;
	public String linkURL;
	public String id;
	public String fbID;
	public String likeCount;
	public String commentCount;
	public String label;
	public boolean isLiked;
	public boolean isUserLiked =false;
	public boolean isCommented;
	/**
	 * Facebook native ad object carried with the entry; it has no key in ActivityFeedJsonKeys.
	 */
	public NativeAd nativeAd;
	public boolean istFeed=false;
	
	/**
	 * Units are seconds, to match duration after getTimeString divides it by 1000: month is 30
	 * days, 2,592,000, and year is 365 days, 31,536,000.
	 */
	public static final long minute = 60;
	public static final long hour = minute * 60;
	public static final long day = hour * 24;
	public static final long month = day * 30;
	public static final long year = day * 365;

   /**
    * Indexed directly by day of month 1 to 31, so slot 0 is unused; day 22 gives "nd" and day 11
    * gives "th".
    */
   public static String [] suffixes = 
	{
	    "th","st","nd","rd","th","th","th","th","th","th",
	    "th","th","th","th","th","th","th","th","th","th",
	    "th","st","nd","rd","th","th","th","th","th","th",
	    "th","st"
	};

	/**
	 * Moves a copy of now back one day and compares year and day of year, so the last day of
	 * December counts as yesterday on the first of January.
	 */
	private static boolean isYesterday(Calendar c) {
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DAY_OF_YEAR, -1);
		return y.get(Calendar.YEAR) == c.get(Calendar.YEAR) && y.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}
	
	
	/**
	 * Builds a 12-hour time string, then picks "Today", "Yesterday", a weekday name with ordinal
	 * day, or a days-ago count for timeInMillis.
	 */
	public static String DayOfTheWeek(int days, int hours, int minutes, long timeInMillis)
	{
		Calendar c = Calendar.getInstance();
		
		// this takes mili seconds
		c.setTimeInMillis(timeInMillis);
		int date = c.get(Calendar.DAY_OF_MONTH);
		NumberFormat twoDigits = new DecimalFormat("00");
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute= c.get(Calendar.MINUTE);
		String suff = suffixes[date];
		String daySuffix = date + suff;
		StringBuilder  Time = new StringBuilder();
		
		// Hour 0 becomes 12 am, hour 12 stays 12 pm and hour 14 becomes 2 pm; minutes are padded
		// to two digits, so 14:05 gives "2:05 pm".
		if (hour >= 12)
		{
				if (hour - 12==0){
					Time.append(12);
					Time.append(":");
					Time.append(twoDigits.format(minute));
					Time.append(" pm");
				}
				else{
					Time.append(hour - 12); 
					Time.append(":");
					Time.append(twoDigits.format(minute));
					Time.append(" pm");
				}
		}else{
			if (hour==0){
				Time.append(12);
				Time.append(":"); 
				Time.append(twoDigits.format(minute));
				Time.append(" am");
			}else{
				Time.append(hour); 
				Time.append(":");
				Time.append(twoDigits.format(minute));
				Time.append(" am");
			}
		}
		
		// The week test subtracts day-of-month numbers: with today the 20th and c the 15th the
		// difference is 5, giving a label such as "Monday the 15th, 2:05 pm", while c on the 10th
		// gives 10 and so "10 days ago".
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH) <= 7) {
			if (DateUtils.isToday(timeInMillis)) {
				return "Today, " + Time;
			} else  if (isYesterday(c)){
				return "Yesterday, " + Time;
			} else{
				CharSequence dow =  android.text.format.DateFormat.format("EEEE", c.getTime());				
				return dow + " the " + daySuffix + ", " + Time;
			}
			
		} else {
			return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH) + " days ago";
		}
	}
	
	
	/**
	 * Same as DayOfTheWeek, except that a moment within the week but before yesterday is labelled
	 * with the short month name instead of the weekday, such as "Mar 15th, 2:05 pm".
	 */
	public static String DayOfTheWeekForFitDate(int days, int hours, int minutes, long timeInMillis)
	{
		Calendar c = Calendar.getInstance();
		
		// this takes mili seconds
		c.setTimeInMillis(timeInMillis);
		int date = c.get(Calendar.DAY_OF_MONTH);
		String month_name = new SimpleDateFormat("MMM").format(c.getTime()); 
		NumberFormat twoDigits = new DecimalFormat("00");
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute= c.get(Calendar.MINUTE);
		String suff = suffixes[date];
		String daySuffix = date + suff;
		StringBuilder  Time = new StringBuilder();
		
		if (hour >= 12)
		{
				if (hour - 12==0){
					Time.append(12);
					Time.append(":");
					Time.append(twoDigits.format(minute));
					Time.append(" pm");
				}
				else{
					Time.append(hour - 12); 
					Time.append(":");
					Time.append(twoDigits.format(minute));
					Time.append(" pm");
				}
		}else{
			if (hour==0){
				Time.append(12);
				Time.append(":"); 
				Time.append(twoDigits.format(minute));
				Time.append(" am");
			}else{
				Time.append(hour); 
				Time.append(":");
				Time.append(twoDigits.format(minute));
				Time.append(" am");
			}
		}
		
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH) <= 7) {
			if (DateUtils.isToday(timeInMillis)) {
				return "Today, " + Time;
			} else  if (isYesterday(c)){
				return "Yesterday, " + Time;
			} else{
				return month_name + " " + daySuffix + ", " + Time;
			}
			
		} else {
			return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH) + " days ago";
		}
	}
	
	 /**
	  * Accepts text shaped yyyy-MM-ddTHH:mm:ssZ. T and Z become spaces to fit the pattern, which
	  * is read as GMT, and the epoch milliseconds are returned. On a parse failure the stack trace
	  * is printed and the time of the call is returned; a null timeVal throws before the try.
	  */
	 public static Long getEndTime(String timeVal)
	   {
	      Date date = new Date();
	      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	      formatter.setTimeZone(TimeZone.getTimeZone("GMT"));     
	      String dtStart = timeVal;
	      dtStart = dtStart.replace("T"," ");
	      dtStart = dtStart.replace("Z"," ");

	      try
	      {
	         date = formatter.parse(dtStart);
	      }
	      catch (ParseException e)
	      {
	         e.printStackTrace();
	      }
	      catch (Exception e)
	      {
	         e.printStackTrace();
	      }
	      return date.getTime();
	   }

	/**
	 * duration is elapsed milliseconds, cut to seconds. Under 60, negatives included, gives "Just
	 * now"; a year or more gives "Over a year ago"; over 30 days gives a whole month count, so
	 * 5,184,000,000 ms is 60 days and "2 months ago". Anything else gets the DayOfTheWeek label
	 * for timestamp, and exactly 30 days lands there too because the month test is strict.
	 */
	public static String getTimeString(long duration, long timestamp)
	{
		StringBuilder time = new StringBuilder();
		duration /= 1000;
		
		long days_ = timestamp / (1000 * 60 * 60 * 24);
		int days = (int) days_;
		
		long hours_ = (timestamp - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60);
		int hours = (int) hours_;
		
		long minutes_ = (timestamp - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
		int minutes = (int) minutes_;
		
		if(duration >= 60 && duration < year ) {
			if(duration > month) {
				long numMonths = duration / month;
				String monthString = "month ago";
				if(numMonths > 1) {
					monthString = "months ago";
				}
				time.append(numMonths);
				time.append(" ");
				time.append(monthString);
			} else {
				long numDays = duration / day;
				time.append(DayOfTheWeek(days, hours, minutes, timestamp));
			}
		}else if(duration < 60) {
			time.append("Just now");
		} else {
			time.append("Over a year ago");
		}
		return time.toString();
	}
	
	/**
	 * Same thresholds as getTimeString, but the day label comes from DayOfTheWeekForFitDate.
	 */
	public static String getTimeStringForFitDate(long duration, long timestamp)
	{
		StringBuilder time = new StringBuilder();
		duration /= 1000;
		
		long days_ = timestamp / (1000 * 60 * 60 * 24);
		int days = (int) days_;
		
		long hours_ = (timestamp - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60);
		int hours = (int) hours_;
		
		long minutes_ = (timestamp - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
		int minutes = (int) minutes_;
		
		if(duration >= 60 && duration < year ) {
			if(duration > month) {
				long numMonths = duration / month;
				String monthString = "month ago";
				if(numMonths > 1) {
					monthString = "months ago";
				}
				time.append(numMonths);
				time.append(" ");
				time.append(monthString);
			} else {
				long numDays = duration / day;
				time.append(DayOfTheWeekForFitDate(days, hours, minutes, timestamp));
			}
		}else if(duration < 60) {
			time.append("Just now");
		} else {
			time.append("Over a year ago");
		}
		return time.toString();
	}
	/**
	 * Formats whole hours and minutes and leaves out leftover seconds: 3900 gives "1 hour 5 min",
	 * 3600 gives "1 hour", and anything under 60 gives an empty string.
	 */
	public static String returnTimeCovered (final int sec ){
	    int seconds = sec % 60;
	    int minutes = sec / 60;
	    final int hours = minutes / 60;
	    minutes = minutes % 60;
	    StringBuilder timeCovered = new StringBuilder();
	    if (hours > 0 && minutes > 0){
	    	timeCovered.append(hours + " hour ");
	    }
	    else if(hours > 0) {
	    	timeCovered.append(hours + " hour");
	    }
	    	if(minutes > 0) {
	    		timeCovered.append(minutes + " min" );
		    }
		return timeCovered.toString();
	
	 }
	@Override
	public int compareTo(ActivityFeed otherFeed) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				
		try {
			final Date d1 = formatter.parse(sortTime);
			final Date d2 = formatter.parse(otherFeed.sortTime);
			return d2.compareTo(d1);
		} catch (ParseException e) {
			Logger.writeLine("Could Not Parse Date - " + getClass().getSimpleName());
			return 0;
		}		
	}
	
	/**
	 * Each key string equals the name of one field above, for example ACTIVITY_NAME is
	 * "exerciseActivity"; nativeAd and istFeed have no key.
	 */
	public enum ActivityFeedJsonKeys {
		TYPE("type"),
		EXERCISE_ID("exerciseId"),
		USER_ID("userId"),
		START_TIME("startTime"),
		END_TIME("endTime"),
		SORT_TIME("sortTime"),
		ACTIVITY_NAME("exerciseActivity"),
		SECONDS_EXERCISED("secondsExercised"),
		FIRST_NAME("firstName"),
		IMAGE_LINK("imageLink"),
		LINK_URL("linkURL"),
		ID("id"),
		IS_LIKED("isLiked"),
		IS_USER_LIKED("isUserLiked"),
		IS_COMMENTED("isCommented"),
		LIKE_COUNT("likeCount"),
		COMMENT_COUNT("commentCount"),
		FB_ID("fbID"),
		LABEL("label");
		
		String value;
		
		ActivityFeedJsonKeys(String value){
			this.value = value;
		}
		
		public String getValue(){
			return value;
		}
	}
	
	

}
