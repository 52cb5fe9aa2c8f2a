/*
 * Keeps a running exercise timer in an ongoing foreground notification and saves the activity in
 * the background about once a minute. A track action records exercise details in static fields,
 * takes the ExerciseData shared through the application and launches updateTimerTask. That task
 * recomputes the duration, adds inactive time, redraws the notification via updateStatus and
 * reschedules itself every 500 ms on timerHandler. A stop action sets isCancel, removes pending
 * ticks, cancels the notification and stops the service. Because isProccessing is static, a second
 * track action is ignored until a stop action clears it.
 */
package com.zaltato.client.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.entities.SavedActivitiesController;

import java.util.concurrent.TimeUnit;

public class CustomTrackingNotification extends Service {

	private static final String TAG = CustomTrackingNotification.class.getSimpleName();

	/**
	 * Volatile because the first tick runs on a separate thread while the stop action sets the
	 * flag on the main thread.
	 */
	private static volatile boolean isCancel = false;
	private static boolean isProccessing = false;
	
	NotificationManager mNotificationManager;
	NotificationCompat.Builder mNotifyBuilder;
	Intent intentLocationService;
	Intent intentSensorService;

	private boolean firstTime = true;
	int notifyID = 1;
	int numMessages = 0;
	ExerciseData exerciseData;
	private Handler timerHandler = new Handler();
	public SavedActivitiesController savedActivitiesController;
	/**
	 * Holds the exercise duration at the last successful save; it is compared with the current
	 * duration to decide when to save again.
	 */
	private volatile long fileModificationTimeMillis = 0;
	boolean isInactive;
	/**
	 * Guards the save thread, so a new save starts only after the previous one has finished.
	 */
	volatile boolean allowSavingActivity = true;

	PowerManager.WakeLock wakeLock;
	RemoteViews remoteViews;

	private float[] gravity = {0.0f, 0.0f, 0.0f};
	final float alpha = 0.9f;
	boolean isExerciseStarted = false;

	/**
	 * Constants to grab intent Extras
	 */
	public static final String ACTION_KEY = "com.zaltato.client.android.action";
	public static final String ACTION_TRACK_IN_BACKGROUND = "com.zaltato.client.android.track";
	public static final String ACTION_STOP_BACKGROUND_TRACKING = "com.zaltato.client.android.stop";

	/**
	 * Exercise Information
	 */
	public static String exTitle;
	public static String exDisplayTitle;
	public static int exInactivityGracePeriod;
	public static float exAccelarationThreshold;
	public static boolean isExTrackDistance;
	
	private ExerciseData getExerciseData(){
		return exerciseData;
	}
	
	// Formats the duration as HH:MM:SS, highlighting the non-zero leading parts
	private String getFormattedTime(long timeInMillis){
		String timerDotColor = "#F37021";
		String coloredColon = "<font color='" + timerDotColor + "'>:</font>";
		String coloredZero = "<font color='" + timerDotColor + "'>00</font>";

		String hoursColon = ":";
		String minutesColon = ":";

		// Example: 3725000 ms gives 3725 s, so hours = 1, minutes = 2, seconds = 5, and every part
		// and both colons are coloured: 01:02:05. For 65000 ms, the hours stay a plain 00 followed
		// by a plain colon, and only 01:05 is coloured.
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMillis);
		int hours = seconds / 3600;
		seconds = seconds % 3600;
		int minutes = seconds / 60;
		seconds = seconds % 60;

		String sSeconds = "00";
		String sMinutes = "00";
		String sHours = "00";

		if (seconds > 0) {
			sSeconds = String.format("<font color='" + timerDotColor + "'>%02d</font>", seconds);
		}

		if (minutes > 0) {
			minutesColon = coloredColon;
			sMinutes = String.format("<font color='" + timerDotColor + "'>%02d</font>", minutes);
			// A zero below a non-zero leading part is coloured too, so 60000 ms shows a coloured
			// 01, colon and 00.
			if (seconds == 0) {
				sSeconds = coloredZero;
			}
		}

		if (hours > 0) {
			minutesColon = coloredColon;
			hoursColon = coloredColon;
			sHours = String.format("<font color='" + timerDotColor + "'>%02d</font>", hours);
			if (seconds == 0) {
				sSeconds = coloredZero;
			}
			if (minutes == 0) {
				sMinutes = coloredZero;
			}
		}
		
		String finalTime = sHours + hoursColon + sMinutes + minutesColon + sSeconds;
		return finalTime;
	}

	private void setExerciseData(ExerciseData exerciseData) {
		((ZaltatoApplication)getApplication()).setExerciseData(exerciseData);
	}

	private void updateStatus(Spanned status) {
		
		mNotificationManager.cancel(notifyID);

		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.custom_track_exercise_notification_layout);

		// Each redraw stamps the shared ExerciseData with the current elapsed-realtime and writes
		// it back to the application.
		getExerciseData().setLastFileModifyMillis(SystemClock.elapsedRealtime());
		setExerciseData(getExerciseData());

		// The builder keeps these settings, so they are applied once per service instance.
		if (firstTime) {
			mNotifyBuilder.setContentText("You've received new messages.");
			mNotifyBuilder.setAutoCancel(false);
			mNotifyBuilder.setContent(remoteViews);
			mNotifyBuilder.setSmallIcon(R.drawable.notification_icon);
			mNotifyBuilder.setOngoing(true);
			mNotifyBuilder.setOnlyAlertOnce(true);
			firstTime = false;
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		mNotifyBuilder.setContentIntent(contentIntent);
		
		remoteViews.setImageViewResource(R.id.imgIcon,
				R.drawable.notification_icon);

		// removeCallbacks drops every pending post of updateTimerTask, so this post and the one at
		// the end of run do not pile up across ticks.
		timerHandler.removeCallbacks(updateTimerTask);
		timerHandler.postDelayed(updateTimerTask, 500);

		mNotifyBuilder.setContentText(status);

		remoteViews.setTextViewText(R.id.title, exDisplayTitle);
		remoteViews.setTextViewText(R.id.text, status);
		Notification builtNotification = mNotifyBuilder.build();
		// The custom RemoteViews is set directly on the built notification, and the flags keep it
		// from being swiped away.
		builtNotification.contentView = remoteViews;
		builtNotification.flags = builtNotification.flags
				| Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_FOREGROUND_SERVICE;
		
		// Calling startForeground with the same id on every tick replaces the notification content
		// and keeps the service in the foreground.
		startForeground(notifyID, builtNotification);
	}

	private Runnable updateTimerTask = new Runnable() {
		public void run() {
			// Checked first, so a tick that was already queued when the stop action arrived ends
			// the service instead of redrawing.
			if(isCancel){
				stopSelf();
				return;
			}
			
			// Locked on the shared ExerciseData, which the save thread also locks, so a save never
			// sees a half-updated duration.
			synchronized (getExerciseData()) {
				long lastDuration = getExerciseData().getExerciseDurationMillis();
				// The duration is elapsed realtime since the start minus the time spent paused.
				getExerciseData().setExerciseDurationMillis(SystemClock.elapsedRealtime() - getExerciseData().getExerciseStartTime() - getExerciseData().getExercisePausedDuration());

				if (isInactive) {
					// Example: durations of 10000 ms and then 10500 ms add 0.5 s to the total
					// inactive time.
					long leadDuration = getExerciseData().getExerciseDurationMillis() - lastDuration;
					double leadDurationInUnits = (double) leadDuration / 1000;
					
					getExerciseData().setTotalInActivityTime(getExerciseData().getTotalInActivityTime() + leadDurationInUnits);
				}
			}
			updateStatus(Html.fromHtml(getFormattedTime(getExerciseData().getExerciseDurationMillis())));

			// True once the duration is more than 60000 ms past the last saved duration.
			// fileModificationTimeMillis starts at 0, so the first save happens after the first
			// minute.
			boolean isRefreshTime = (getExerciseData().getExerciseDurationMillis() - fileModificationTimeMillis) > 60000;

			if (isRefreshTime) {
				if (allowSavingActivity) {
					allowSavingActivity = false;
					Thread thread = new Thread(new Runnable() {
						public void run() {
							try{
								synchronized (getExerciseData()) {
									savedActivitiesController.saveCurrentActivity(exTitle, exDisplayTitle, getExerciseData());
									// Set only after saveCurrentActivity returns, so a failed save
									// is retried on the next tick.
									fileModificationTimeMillis = getExerciseData().getExerciseDurationMillis();
								}
							}catch(Exception e){
								Log.e(TAG, "Saving the current activity failed", e);
							}
							// Reset whether or not the save failed, so later ticks can start
							// another save.
							allowSavingActivity = true;
						}
					});
					thread.start();
				}
			}

			// Runs are spaced 500 ms apart, measured from the end of this run.
			timerHandler.postAtTime(this, SystemClock.uptimeMillis() + 500);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		savedActivitiesController = SavedActivitiesController.getInstance(this);
		mNotifyBuilder = new NotificationCompat.Builder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent arrives when the system restarts the service, and nothing is tracked then.
		if (intent == null) {
			return START_NOT_STICKY;
		}

		String action = intent.getStringExtra(ACTION_KEY);

		if (!TextUtils.isEmpty(action)) {

			if (action.equals(ACTION_TRACK_IN_BACKGROUND)) {
				// A track action during a run is ignored, so its extras don't replace the current
				// exercise details.
				if(!isProccessing){
					if (intent.hasExtra("ExerciseDisplayName")) {
						exDisplayTitle = intent	.getStringExtra("ExerciseDisplayName");
					} else {
						exDisplayTitle = "Exercise";
					}

					if (intent.hasExtra("ExerciseName")) {
						exTitle = intent.getStringExtra("ExerciseName");
					} else {
						exTitle = "Exercise";
					}

					// These three settings are overwritten only when the extra is present;
					// otherwise the static value from an earlier run stays.
					if (intent.hasExtra("ExerciseDP")) {
						CustomTrackingNotification.exInactivityGracePeriod = intent.getIntExtra("ExerciseDP", 0);
					}

					if (intent.hasExtra("ExerciseAT")) {
						CustomTrackingNotification.exAccelarationThreshold = intent.getFloatExtra("ExerciseAT",	0f);
					}

					if (intent.hasExtra("ExerciseIsDistanceBased")) {
						CustomTrackingNotification.isExTrackDistance = intent.getBooleanExtra("ExerciseIsDistanceBased", false);
					}

					
					exerciseData = ((ZaltatoApplication)getApplication()).getExerciseDataInstance();
					
					isProccessing = true;
					isCancel = false;
					// The first tick runs on this new thread. Its reposts go to timerHandler,
					// which is bound to the thread that constructed the service, so later ticks
					// run there.
					new Thread(null, updateTimerTask,"NotifyingService").start();
				}

			} else if (action.equals(ACTION_STOP_BACKGROUND_TRACKING)) {
				isCancel = true;
				isProccessing = false;
				
				timerHandler.removeCallbacks(updateTimerTask);
				mNotificationManager.cancel(notifyID);
				
				stopSelf();				
				
			}
		}

		return Service.START_NOT_STICKY;
	}

}
