package com.zaltato.client.android.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class MpointsCheckService extends IntentService {
	public static final String NOTIFICATION = "com.zaltato.client.android.services";
	public static final String RESULT = "result";
	public static final String DELAY = "delay";

	public static boolean shouldPublish = true;
	private int result = Activity.RESULT_CANCELED;
	final Handler mHandler = new Handler();

	// Need handler for callbacks to the UI thread

	/**
	 * A constructor is required, and must call the super
	 * IntentService(String) constructor with a name for the worker thread.
	 */
	public MpointsCheckService() {
		super("MpointsCheckService");
	}
	
	private Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			for (int i = 0; i < 6; i++) {
				final int delay = i;
				try {
					Thread.sleep(60000);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (shouldPublish) {
								if (delay == 5)
									publishResultsForFinish(result, delay);
								else
									publishResults(result, delay);
							}
						}
					});
					
				} catch (Exception e) {
				}
			}
		}
	});

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (thread.getState() == Thread.State.NEW)
			thread.start();
		
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}
	

	/**
	 * 
	 * @see android.app.Service#onStart(Intent, int)
	 */
	@Override
	@Deprecated
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void publishResults(int result, int delay) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULT, Activity.RESULT_OK);
		intent.putExtra(DELAY, delay);
		sendBroadcast(intent);

	}
	
	private void publishResultsForFinish(int result, int delay) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULT, Activity.RESULT_OK);
		intent.putExtra(DELAY, delay);
		sendBroadcast(intent);

	}

}
