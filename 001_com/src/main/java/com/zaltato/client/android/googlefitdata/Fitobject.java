package com.zaltato.client.android.googlefitdata;

import com.google.android.gms.fitness.data.Value;

/**
 * One activity segment read from Google Fit: the activity, its time span, and the fields of the
 * data points summed for that segment.
 */
public class Fitobject {

	/** The Fit activity name, e.g. "walking"; null if the bucket had none. */
	public String Activityname;
	/** -1 while the activity is not mapped to an app exercise. */
	public int ActivityCode;

	/** Names and values of the fields of the last data point read, index for index. */
	public String[] Field;
	public Value[] Value;

	/** Start and end as text in GoogleFitConstants.DATE_FORMAT, and in epoch milliseconds. */
	public String startTime;
	public String endTime;
	public long startTimeInMillis;
	public long endTimeInMillis;

	public long exerciseDuartionMillis;
	public int secondsExercised;
	public int stepCount;
	public int distanceInMeters;

	public Fitobject() {

	}
}
