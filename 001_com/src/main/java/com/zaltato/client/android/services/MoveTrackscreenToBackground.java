/*
 * Runs an exercise session in the background as a foreground service; the ACTION_KEY extra of each
 * start intent either begins tracking or stops it. Starting reads the exercise settings from
 * extras, takes the shared ExerciseData from the application, starts the accelerometer and
 * location services, registers receivers for their broadcasts and starts a half-second timer task.
 * Sensor and location broadcasts are appended as little-endian values to the session's byte list.
 * The periodic saver also locks on that same list. Each timer tick recomputes elapsed time, adds
 * up inactive time, refreshes the ongoing notification and, about once per minute of exercise
 * time, saves the session on a separate thread. Stopping cancels the timer, notification, wake
 * lock and data services.
 */
package com.zaltato.client.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.entities.ExerciseSessionEvent;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.WeatherResponse;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.PrimitiveToByteArrayReadWriteUtil;
import com.zaltato.client.android.interfaces.WeatherListener;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Implements WeatherListener so that weather results reaching weatherDetailRecieved are recorded
 * as events of the current session.
 */
public class MoveTrackscreenToBackground extends Service implements
		WeatherListener {

	/**
	 * onStartCommand reads this extra, and its value must equal one of the two action constants
	 * below; any other value leaves the service unchanged.
	 */
	public static final String ACTION_KEY = "com.zaltato.client.android.action";
	public static final String ACTION_TRACK_IN_BACKGROUND = "com.zaltato.client.android.track";
	public static final String ACTION_STOP_BACKGROUND_TRACKING = "com.zaltato.client.android.stop";

	private static final String TAG = MoveTrackscreenToBackground.class
			.getSimpleName();
	/**
	 * Lets updateStatus set the builder's fixed properties (icon, content view, ongoing) only on
	 * its first call; later calls change only the intent and text.
	 */
	private boolean firstTime = true;

	NotificationCompat.Builder mNotifyBuilder;
	NotificationManager mNotificationManager;
	RemoteViews remoteViews;
	/**
	 * The same id is used for cancel and for startForeground, so each tick replaces one
	 * notification.
	 */
	int notifyID = 1;
	int numMessages = 0;

	/**
	 * Static, so it survives across service instances; while true, further track actions are
	 * ignored, and only the stop action clears it.
	 */
	private static boolean isProccessing = false;
	/**
	 * Checked at the top of each timer tick; when true the tick calls stopSelf and does not post
	 * itself again.
	 */
	private static boolean isCancel = false;

	private Handler timerHandler = new Handler();

	// settings
	String exerciseTitle;
	String exerciseDisplayTitle;
	int exerciseInactivityGracePeriod;
	/**
	 * Compared in updateGraph against the filtered acceleration magnitude to decide whether the
	 * user is inactive.
	 */
	float exerciseAccelarationThreshold;
	/**
	 * Written by updateGraph when a sensor broadcast arrives and read by the timer task on its
	 * next tick.
	 */
	boolean isInactive;
	/**
	 * Exercise duration at the last successful save; a new save starts once the duration runs more
	 * than 60000 ms past it.
	 */
	private long fileModificationTimeMillis = 0;
	/**
	 * Blocks overlapping save threads: cleared before a save thread starts and set back when it
	 * ends, even if saving failed.
	 */
	boolean allowSavingActivity = true;
	public SavedActivitiesController savedActivitiesController;

	// variables
	private float[] gravity = new float[] { 0, 0, 0 };
	/**
	 * Weight kept from the previous gravity estimate, so each sample contributes 0.1. Example:
	 * gravity 0 and sample x = 9.8 give gravity 0.98 and linear acceleration 8.82.
	 */
	final float alpha = (float) 0.9; /*
									 * constants used for accelerometer
									 * processing
									 */

	ExerciseData exerciseData;
	boolean isExerciseTrackDistance = false;
	boolean isExerciseStarted = false;
	Intent intentSensorService;
	Intent intentLocationService;

	private Runnable updateTimerTask = new Runnable() {
		@Override
		public void run() {

			if (isCancel) {
				stopSelf();
				return;
			}

			// Kept so the delta below covers only the time since the previous tick.
			long oldDuration = getExerciseData().getExerciseDurationMillis();
			// Duration uses elapsedRealtime, which keeps counting in deep sleep, so the stored
			// start time must come from the same clock.
			getExerciseData().setExerciseDurationMillis(
					SystemClock.elapsedRealtime()
							- getExerciseData().getExerciseStartTime()
							- getExerciseData().getExercisePausedDuration());

			if (isInactive) {
				// get a time delta from last known duration.

				long delta = getExerciseData().getExerciseDurationMillis()
						- oldDuration;
				// Inactivity is kept in seconds as a double; a 500 ms tick while inactive adds
				// 0.5.
				getExerciseData().setTotalInActivityTime(
						getExerciseData().getTotalInActivityTime()
								+ ((double) delta / (double) 1000));
			}

			// updateStatus also schedules the next run of this task on timerHandler.
			updateStatus(Html
					.fromHtml(getFormattedTime(getExerciseData()
							.getExerciseDurationMillis())));

			// Example: last save at 30000 ms and duration 90001 ms give 60001 > 60000, so a save
			// starts.
			if (((getExerciseData().getExerciseDurationMillis()
					- fileModificationTimeMillis) > 60000) && allowSavingActivity) {

				allowSavingActivity = false;

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Locking on the byte list keeps sensor and location receivers from
							// appending while the session is written out.
							synchronized (getExerciseData().getExerciseData()) {
								savedActivitiesController.saveCurrentActivity(
										exerciseTitle, exerciseDisplayTitle,
										getExerciseData());
								Log.e("", "---> saveExerciseData");
								saveExerciseData(getExerciseData());
								// Reached only if both saves succeed; after a failure the next
								// tick over the threshold tries again.
								fileModificationTimeMillis = getExerciseData()
										.getExerciseDurationMillis();
							}
						} catch (Exception e) {
							// no need to handle it.
						}

						allowSavingActivity = true;
					}
				}).start();

			}
			// timerHandler is built when the service object is created, so after the first run on
			// the worker thread, later runs execute on that handler's looper.
			timerHandler.postAtTime(this, SystemClock.uptimeMillis() + 500);
		}
	};

	private BroadcastReceiver sensorBroadcastReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateGraph(intent);
		}
	};

	private BroadcastReceiver locationBroadcastReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Location broadcasts without a latitude extra are ignored.
			if (intent.hasExtra("latitude"))
				updateLocation(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both service intents are built here, so the null branches in startServices do not run
		// after a normal create.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		intentSensorService = new Intent(MoveTrackscreenToBackground.this,
				AccelerometerService.class);
		intentLocationService = new Intent(MoveTrackscreenToBackground.this,
				LocationService.class);
		savedActivitiesController = SavedActivitiesController
				.getInstance(MoveTrackscreenToBackground.this);
		mNotifyBuilder = new NotificationCompat.Builder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, an empty action or an unknown action falls through to the return without
		// side effects.
		if (intent != null) {
			String action = intent.getStringExtra(ACTION_KEY);

			if (!TextUtils.isEmpty(action)) {
				if (action.equals(ACTION_TRACK_IN_BACKGROUND)) {

					// A second track action while tracking is ignored, so settings from its extras
					// are not applied.
					if (!MoveTrackscreenToBackground.isProccessing) {

						if (intent.hasExtra("ExerciseDisplayName"))
							exerciseDisplayTitle = intent
									.getStringExtra("ExerciseDisplayName");
						else
							exerciseDisplayTitle = "Exercise";

						if (intent.hasExtra("ExerciseName"))
							exerciseTitle = intent.getStringExtra("ExerciseName");
						else
							exerciseTitle = "Exercise";

						// When an extra is absent the field keeps its previous value, 0 on a fresh
						// instance.
						if (intent.hasExtra("ExerciseDP"))
							exerciseInactivityGracePeriod = intent.getIntExtra(
									"ExerciseDP", 0);

						if (intent.hasExtra("ExerciseAT"))
							exerciseAccelarationThreshold = intent
									.getFloatExtra("ExerciseAT", 0);

						// The flag is copied into the location service intent before startServices
						// sends it.
						if (intent.hasExtra("ExerciseIsDistanceBased")) {
							isExerciseTrackDistance = intent.getBooleanExtra(
									"ExerciseIsDistanceBased", false);
							intentLocationService
									.putExtra("ExerciseIsDistanceBased",
											isExerciseTrackDistance);
						}

						// Must be set before the timer thread and receivers start, because they
						// dereference getExerciseData without null checks.
						exerciseData = ((ZaltatoApplication) getApplication())
								.getExerciseDataInstance();

						MoveTrackscreenToBackground.isProccessing = true;
						// set this to true to stop the timer task
						MoveTrackscreenToBackground.isCancel = false;

						// The first tick runs on this new thread; isCancel was cleared just before
						// so it does not stop at once.
						Thread thread = new Thread(null, updateTimerTask,
								"NotifyingService");
						thread.start();

						acquireWakeLock();
						startServices();
						LocationService.isPause = false;
					}
				} else if (action.equals(ACTION_STOP_BACKGROUND_TRACKING)) {

					// Flags are set first so that a tick already running stops itself instead of
					// posting again.
					isCancel = true;
					isProccessing = false;
					releaseWakeLock();
					timerHandler.removeCallbacks(updateTimerTask);

					// Cancel all previously posted notification from app
					mNotificationManager.cancel(notifyID);

					// stop background services for getting location and sensor
					stopServices();

					// Exercise is no longer running in background
					ZaltatoApplication.isExerciseRunInBackground = false;
					stopSelf();
				}
			}
		}

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until another start intent arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Stores accelerometer samples and updates the inactivity state. Stops the
	 * data services if storing fails.
	 * 
	 * @param data
	 */
	private void updateGraph(Intent data) {

		double g_x = data.getDoubleExtra("x", 0);
		double g_y = data.getDoubleExtra("y", 0);
		double g_z = data.getDoubleExtra("z", 0);

		double[] acceleration = { g_x, g_y, g_z };

		// Low-pass filter per axis that tracks the slowly changing gravity part of the signal.
		gravity[0] = (float) (alpha * gravity[0] + (1 - alpha) * acceleration[0]);
		gravity[1] = (float) (alpha * gravity[1] + (1 - alpha) * acceleration[1]);
		gravity[2] = (float) (alpha * gravity[2] + (1 - alpha) * acceleration[2]);

		// Subtracting the gravity estimate leaves the linear acceleration, which is both measured
		// and stored.
		acceleration[0] = acceleration[0] - gravity[0];
		acceleration[1] = acceleration[1] - gravity[1];
		acceleration[2] = acceleration[2] - gravity[2];

		// Euclidean magnitude rounded to two decimals by Funcs.roundTwoDecimals.
		float accellationForce = Funcs
				.roundTwoDecimals((float) Math.sqrt((Math.pow(acceleration[0],
						2)
						+ Math.pow(acceleration[1], 2) + Math.pow(
						acceleration[2], 2))));

		// At or below the threshold counts as inactive; with a threshold of 0 only a magnitude of
		// exactly 0 does.
		if (exerciseAccelarationThreshold >= accellationForce) {
			isInactive = true;
		} else {
			isInactive = false;
		}

		try {
			// Each frame appends x, y and z in that order and raises the frame count by one, so
			// the list holds three entries per frame.
			synchronized (getExerciseData().getExerciseData()) {
				getExerciseData()
						.getExerciseData()
						.add(PrimitiveToByteArrayReadWriteUtil
								.toBytaLittleEndian(acceleration[0]));
				getExerciseData()
						.getExerciseData()
						.add(PrimitiveToByteArrayReadWriteUtil
								.toBytaLittleEndian(acceleration[1]));
				getExerciseData()
						.getExerciseData()
						.add(PrimitiveToByteArrayReadWriteUtil
								.toBytaLittleEndian(acceleration[2]));
				getExerciseData().setFrameCount(
						getExerciseData().getFrameCount() + 1);
			}
		} catch (Exception e) {
			// to handle exception.
			// so far it is tested both kills and stops services
			stopServices();
		}
	}

	/**
	 * Stores a location update. Stops the data services if storing fails.
	 * 
	 * @param data
	 */

	private void updateLocation(Intent data) {
		double timeStamp = 0.0;
		float altitude = 0;
		float distance = 0;
		// 999.9 is the default when an extra is missing; coordinates are stored only if both
		// differ from it.
		double latitude = 999.9;
		double longitude = 999.9;
		latitude = data.getDoubleExtra("latitude", 999.9);
		longitude = data.getDoubleExtra("longitude",
				999.9);
		altitude = data.getFloatExtra("altitude", 0);
		timeStamp = data.getDoubleExtra("timeStamp", 0);
		distance = data.getFloatExtra("distance", 0);
		// distance + 17%
		distance = (float) (distance * 1.17);

		Logger.writeLine("Location Update received latitude:" + latitude
				+ " longitude:" + longitude);

		Logger.writeLine("Distance for location Change: " + distance);

		// Zero, NaN and infinite distances add nothing; the value is floored before the int cast.
		if (distance != 0 && !Float.isNaN(distance)
				&& distance != Float.NEGATIVE_INFINITY
				&& distance != Float.POSITIVE_INFINITY)
			getExerciseData().setDistanceInMeters(
					(int) (getExerciseData().getDistanceInMeters() + Math
							.floor(distance)));
		// Updated on every location broadcast, including those without valid coordinates.
		getExerciseData().setLastLocationModifyTime();

		if (latitude != 999.9 && longitude != 999.9) {
			getExerciseData().setLastLocationLatitude(latitude);
			getExerciseData().setLastLocationLongitude(longitude);
		}

		if (latitude != 999.9 && longitude != 999.9) {
			try {
				// Each location entry appends altitude, timestamp, latitude and longitude in that
				// order.
				synchronized (getExerciseData().getExerciseData()) {
					getExerciseData()
							.getExerciseData()
							.add(PrimitiveToByteArrayReadWriteUtil
									.toBytaLittleEndian(altitude));
					getExerciseData()
							.getExerciseData()
							.add(PrimitiveToByteArrayReadWriteUtil
									.toBytaLittleEndian(timeStamp));
					getExerciseData()
							.getExerciseData()
							.add(PrimitiveToByteArrayReadWriteUtil
									.toBytaLittleEndian(latitude));
					getExerciseData()
							.getExerciseData()
							.add(PrimitiveToByteArrayReadWriteUtil
									.toBytaLittleEndian(longitude));
				}
			} catch (Exception e) {
				// to handle exception.
				// so far it is tested both kills and stops services
				stopServices();
			}

		}
	}

	/**
	 * Starts all required services
	 */
	private void startServices() {
		if (intentSensorService == null) {
			intentSensorService = new Intent(MoveTrackscreenToBackground.this,
					AccelerometerService.class);
			intentLocationService.putExtra("ExerciseIsDistanceBased",
					isExerciseTrackDistance);

		}

		if (intentLocationService == null)
			intentLocationService = new Intent(getApplicationContext(),
					LocationService.class);

		startService(intentSensorService);
		startService(intentLocationService);
		// Unregistering first ensures the receivers are never registered twice when this runs
		// again.
		unRegisterServiceDataReceivers();
		registerServiceDataReceivers();
	}

	/**
	 * Stops all required services
	 */
	private void stopServices() {
		// Each stopService is guarded separately so a failure stopping one service still lets the
		// other be stopped.
		unRegisterServiceDataReceivers();
		try {
			stopService(intentSensorService);
		} catch (Exception e) {
		} finally {
			try {
				stopService(intentLocationService);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * UnRegister service data receivers
	 */
	private void unRegisterServiceDataReceivers() {
		try {
			// unregisterReceiver throws when the receiver is not registered; that is swallowed so
			// the second unregister still runs.
			unregisterReceiver(sensorBroadcastReciever);
		} catch (Exception e) {
		} finally {
			try {
				unregisterReceiver(locationBroadcastReciever);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets up service data receivers
	 */
	private void registerServiceDataReceivers() {
		registerReceiver(sensorBroadcastReciever, new IntentFilter(
				"com.zaltato.services.client.android.AccelerometerService.updated"));
		registerReceiver(locationBroadcastReciever, new IntentFilter(
				"com.zaltato.services.client.android.LocationService.updated"));
	}

	/**
	 * Access to exercise data. Make sure that you have exercise data not null
	 * before using.
	 */
	private ExerciseData getExerciseData() {
		// Null until the first track action sets exerciseData.
		return exerciseData;
	}

	/**
	 * Saves exercise data.
	 */
	private void saveExerciseData(ExerciseData exerciseData) {
		Log.e("", "---> inside saveExerciseData");
		try {
			// Gson writes the whole ExerciseData as JSON into the "ExerciseData" key of the
			// "ExercisePreferences" preferences.
			Gson gson = new Gson();
			PreferenceHelper.putStringPreference(this,
					"ExercisePreferences",
					"ExerciseData", gson.toJson(exerciseData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setExerciseData(ExerciseData exercisedata) {
		((ZaltatoApplication) getApplication()).setExerciseData(exercisedata);
	}

	// ==================== Timer method, used for updating elapsed time on
	// status bar ==================== //
	private String getFormattedTime(long timeDuration) {
		String hours = "00", mins = "00", secs = "00";
		String hoursSep = ":", minSep = ":";
		// Example: 3725000 ms gives 3725 s, so hour 1, remainder 125, min 2, sec 5, and every part
		// of "01:02:05" is colored.
		int rawTime = (int) TimeUnit.MILLISECONDS.toSeconds(timeDuration);
		int hour = rawTime / 3600;
		int remainder = rawTime % 3600;
		int min = remainder / 60;
		int sec = remainder % 60;

		if (sec > 0)
			secs = String.format("<font color='#F37021'>%02d</font>", sec);
		else
			secs = "00";

		if (min > 0) {
			minSep = "<font color='#F37021'>" + ":" + "</font>";
			mins = String.format("<font color='#F37021'>%02d</font>", min);
			if (sec == 0)
				secs = "<font color='#F37021'>" + "00" + "</font>";
		}

		// Zero units below the highest nonzero unit are colored too; leading zero units stay
		// plain, e.g. 65 s keeps only the hours part "00:" uncolored.
		if (hour > 0) {
			minSep = "<font color='#F37021'>" + ":" + "</font>";
			hoursSep = "<font color='#F37021'>" + ":" + "</font>";
			hours = String.format("<font color='#F37021'>%02d</font>", hour);
			if (sec == 0)
				secs = "<font color='#F37021'>" + "00" + "</font>";
			if (min == 0)
				mins = "<font color='#F37021'>" + "00" + "</font>";
		}

		return hours + hoursSep + mins + minSep + secs;
	}

	// ==================== This method is used for updating the status
	// notification ==================== //
	private void updateStatus(Spanned time) {
		try {

			// Cancel all previously posted notification
			mNotificationManager.cancel(notifyID);
			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.custom_track_exercise_notification_layout);

			// The session is stamped and handed back to the application on every tick.
			getExerciseData().setLastFileModifyMillis(
					SystemClock.elapsedRealtime());
			setExerciseData(getExerciseData());

			Intent i = new Intent(getApplicationContext(),
					ContainerActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing ContainerActivity to the front instead
			// of stacking a new one; the extras carry the stop action value and current settings.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("com.zaltato.client.android.action",
					"com.zaltato.client.android.stop");
			bundle.putString("ExerciseName", exerciseTitle);
			bundle.putString("ExerciseDisplayName", exerciseDisplayTitle);
			bundle.putInt("ExerciseDP", exerciseInactivityGracePeriod);
			bundle.putDouble("ExerciseAT", exerciseAccelarationThreshold);
			bundle.putBoolean("ExerciseIsDistanceBased", isExerciseTrackDistance);
			i.putExtra("from_background", true);
			i.putExtras(bundle);

			PendingIntent resultPendingIntent;

			// FLAG_CANCEL_CURRENT replaces the previous pending intent, so the notification always
			// carries the latest extras.
			resultPendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, i,
					PendingIntent.FLAG_CANCEL_CURRENT);

			if (firstTime) {
				mNotifyBuilder.setContentText("You've received new messages.");
				mNotifyBuilder.setAutoCancel(false);
				mNotifyBuilder.setContent(remoteViews);
				mNotifyBuilder.setSmallIcon(R.drawable.notification_icon);
				mNotifyBuilder.setOngoing(true);
				mNotifyBuilder.setOnlyAlertOnce(true);
				firstTime = false;
			}

			mNotifyBuilder.setContentIntent(resultPendingIntent);

			remoteViews.setImageViewResource(R.id.imgIcon,
					R.drawable.notification_icon);

			// Removing pending copies first keeps this call from adding a duplicate of its own
			// post.
			timerHandler.removeCallbacks(updateTimerTask);
			timerHandler.postDelayed(updateTimerTask, 500);

			mNotifyBuilder.setContentText(time);
			remoteViews.setTextViewText(R.id.title, exerciseDisplayTitle);
			remoteViews.setTextViewText(R.id.text, time);

			Notification notification = mNotifyBuilder.build();
			// The content view is set on the built notification as well as on the builder.
			notification.contentView = remoteViews;
			notification.flags |= Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR
					| Notification.FLAG_FOREGROUND_SERVICE;

			// Calling startForeground with the same id each tick keeps the service in the
			// foreground and updates its notification.
			startForeground(notifyID, notification);
		} catch (Exception e) {
		}
	}

	// ==================== Called with weather details, which are added
	// to the exercise session as an event ==================== //
	@Override
	public void weatherDetailRecieved(WeatherResponse weather) {

		ExerciseSessionEvent event;

		// A null weather response adds no event.
		if (weather != null) {
			event = new ExerciseSessionEvent();
			event.name = "weather";
			event.temp = weather.getTemperature();
			event.condition = weather.getCondition();
			event.time = Funcs.getCurrentDateTime();

			getExerciseData().getExerciseSession().events.add(event);

		}
	}

	PowerManager.WakeLock wakeLock;

	/**
	 * Registers a screen-off receiver, then takes a new wake lock that keeps the screen dimly on;
	 * ON_AFTER_RELEASE keeps it on briefly after release.
	 */
	private void acquireWakeLock() {

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		try {
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
		}

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock replaces the field on each call.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

        if (wakeLock == null) {
            return;
        }
        
        if (!wakeLock.isHeld()) 
        	wakeLock.acquire();
        

    }
	
	 private void releaseWakeLock()
	    {
	        // The screen-off receiver is unregistered only when the lock is still held; any
	        // exception is swallowed.
	        if (wakeLock == null) {
	            return;
	        }
	        if (wakeLock.isHeld()) {
	        	try
	        	{
	        		unregisterReceiver(mReceiver);
	        		wakeLock.release();
	        	} catch (Exception e)
	        	{
	        		if (e != null && e.getMessage() != null)
	        		{
	        			
	        		}
	        	}
	        }


	    }

	public BroadcastReceiver mReceiver  = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
	        // On screen off, the data receivers are unregistered and registered again.
	        if(intent.getAction().equals(
	                Intent.ACTION_SCREEN_OFF)) {
	        	unRegisterServiceDataReceivers();
	        	registerServiceDataReceivers();
	        }
		}
	};
}
