/*
 * Protected fields hold last latitude, longitude and distance in meters.
 */
package com.zaltato.client.android.base;

public class BaseExerciseData {
	//UPLOAD
	protected double lastLocationLatitude;
	protected double lastLocationLongitude;
	protected int distanceInMeters;

}
