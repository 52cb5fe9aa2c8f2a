package com.zaltato.client.android.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zaltato.client.android.interfaces.AccelerometerListener;

/**
 * Feeds the accelerometer to one AccelerometerListener: every reading as x, y, z in m/s^2, and a
 * shake when the acceleration changes by more than SHAKE_THRESHOLD between two readings. The
 * sensor is reached through AccelerometerService's context, so AccelerometerService must have been
 * created before startListening.
 */
public class AccelerometerManager {

	/** Change of acceleration, in m/s^2 between two readings, that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 25f;
	/** At most one shake is reported in this many milliseconds. */
	private static final long SHAKE_INTERVAL = 1000;

	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	private static boolean running = false;

	private static float lastX, lastY, lastZ;
	private static boolean hasLast = false;
	private static long lastShakeTime = 0;

	public static boolean isListening() {
		return running;
	}

	/**
	 * Registers for accelerometer readings. Does nothing (and isListening stays false) when the
	 * device has no accelerometer; a second call replaces the listener.
	 */
	public static void startListening(AccelerometerListener accelerometerListener) {
		if (running)
			stopListening();

		Context context = AccelerometerService.getContext();
		if (context == null)
			return;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null)
			return;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			return;

		listener = accelerometerListener;
		hasLast = false;
		running = sensorManager.registerListener(sensorEventListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		running = false;
		try {
			if (sensorManager != null)
				sensorManager.unregisterListener(sensorEventListener);
		} catch (Exception e) {
		}
		listener = null;
	}

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			AccelerometerListener current = listener;
			if (current == null)
				return;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			if (hasLast) {
				float force = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
				long now = System.currentTimeMillis();
				if (force > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
					lastShakeTime = now;
					current.onShake(force);
				}
			}
			lastX = x;
			lastY = y;
			lastZ = z;
			hasLast = true;

			current.onAccelerationChanged(x, y, z);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
