/*
 * One timestamped position sample of latitude, longitude and altitude, all doubles.
 */
package com.zaltato.client.android.entities;

public class MetricsFileLocationFrame{
	public double timestamp;
	public double latitude;
	public double longitude;
	public double altitude;
}
