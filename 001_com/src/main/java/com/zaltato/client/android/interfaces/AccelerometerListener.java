/*
 * Callback receiving three-axis acceleration readings and shake events with their force.
 */
package com.zaltato.client.android.interfaces;

public interface AccelerometerListener 
{
	public void onAccelerationChanged(float x, float y, float z);

    public void onShake(float force);

}
