/*
 * One sample of three double values, x, y and z.
 */
package com.zaltato.client.android.entities;

public class MetricsFileMotionFrame{

	public double x;
	public double y;
	public double z;
}
