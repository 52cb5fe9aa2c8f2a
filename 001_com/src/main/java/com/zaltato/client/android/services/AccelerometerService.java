/*
 * Collects accelerometer readings from AccelerometerManager, with the service as listener, and
 * rebroadcasts the latest x, y and z every second as BROADCAST_ACTION intents. Listening starts in
 * onCreate. The broadcast loop starts on onStart or onStartCommand and ends in onDestroy or
 * stopService.
 */
package com.zaltato.client.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.zaltato.client.android.R;
import com.zaltato.client.android.interfaces.AccelerometerListener;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.util.Date;

public class AccelerometerService extends Service implements
		AccelerometerListener {

	public static final String BROADCAST_ACTION = "com.zaltato.services.client.android.AccelerometerService.updated";

	private static final int UI_UPDATE_INTERVAL = 1000;

	private static final String TAG = "BroadcastService";

	private final Handler handler = new Handler();
	Intent intent;
	int counter = 0;
	float x, y, z;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		// The static context lets other code reach the running service through getContext.
		CONTEXT = this;
		intent = new Intent(BROADCAST_ACTION);
		AccelerometerManager.startListening(this);
	}

	@Override
	public void onDestroy() {
		Logger.serviceStatusChanged("AccelerometerService",
				Logger.SERVICE_STATUS.FINISHED);
		AccelerometerManager.stopListening();

		handler.removeCallbacks(sendUpdatesToUI);
	}

	private static Context CONTEXT;

	public static Context getContext() {
		return CONTEXT;
	}

	@Override
	public void onShake(float force) {
		Toast.makeText(
				this,
				Funcs.getValueFromString(R.string.Toast_close,
						getApplicationContext()) + force, 1000).show();
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
		// Only the newest values are kept. Each tick sends whatever is stored at that moment, so
		// readings between ticks are not sent.
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Broadcasts the latest readings every UI_UPDATE_INTERVAL milliseconds.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			broadcastData();
			// Reposting itself keeps the loop going until removeCallbacks is called.
			handler.postDelayed(this, UI_UPDATE_INTERVAL);
		}
	};

	private void broadcastData() {

		intent.putExtra("time", new Date().toLocaleString());
		// readings in units of g
		intent.putExtra("x", x / 9.81);
		intent.putExtra("y", y / 9.81);
		intent.putExtra("z", z / 9.81);
		sendBroadcast(intent);
	}

	/**
	 * This stops only the broadcasts; the accelerometer listener stays registered until onDestroy.
	 */
	public void stopService() {
		handler.removeCallbacks(sendUpdatesToUI);
	}

	private class ExerciseMessenger extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Logger.serviceStatusChanged("AccelerometerService",
				Logger.SERVICE_STATUS.RUNNING);

		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, UI_UPDATE_INTERVAL); // 1 second
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {

		Logger.serviceStatusChanged("AccelerometerService",
				Logger.SERVICE_STATUS.RUNNING);

		// Removing pending posts first means a repeated start command restarts the one-second loop
		// instead of running several loops at once.
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, UI_UPDATE_INTERVAL); // 1 second

		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

}
