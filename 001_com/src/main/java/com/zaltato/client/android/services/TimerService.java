/*
 * Keeps an elapsed-time notification refreshed about once a second, reading and writing static
 * state held on ListenerService. Each start command spawns a thread that runs
 * updateTimerTaskCustom once; that run reposts itself through timerHandlerCustom while
 * RUNNINGNOTIFICATION is set. When not paused, each tick recomputes currentMillis and either
 * rebuilds the notification text or counts down a cleared period.
 */
package com.zaltato.client.android.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;

import com.zaltato.client.android.activities.ClearNotification;

import java.util.concurrent.TimeUnit;

public class TimerService extends Service
{
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the service, so
	 * reposted runs execute there.
	 */
	private Handler timerHandlerCustom = new Handler();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Thread notifyingThread = new Thread(null, updateTimerTaskCustom, "NotifyingServiceNew");
		// Start the thread running
		notifyingThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private Runnable updateTimerTaskCustom = new Runnable()
	{
		public void run()
		{
			// Removing pending posts before reposting keeps at most one queued run, even when
			// several start commands have launched threads.
			timerHandlerCustom.removeCallbacks(updateTimerTaskCustom);
			if (ListenerService.RUNNINGNOTIFICATION)
			{
				// Reposting happens before the pause check, so ticks continue while paused; once
				// RUNNINGNOTIFICATION is false, the chain stops.
				timerHandlerCustom.postDelayed(updateTimerTaskCustom, 1000);

				if (!ListenerService.PauseTimer)
				{
					// For example, CurrentPausedTime 5000 with 3000 ms since msgRecievedTime gives
					// 8000.
					ListenerService.currentMillis = ListenerService.CurrentPausedTime
							+ (SystemClock.elapsedRealtime() - ListenerService.msgRecievedTime);

					if (!ListenerService.clearNotification)
					{
						updateTime();
					}
					else
					{
						// Keep the notification cleared for up to 15 minutes
						if (ListenerService.clearNotificationTimer < 15 * 60 * 1000)
						{
							// Each tick adds 1000, matching the repost delay, so after 900 ticks
							// the else branch turns updates back on.
							ListenerService.clearNotificationTimer = ListenerService.clearNotificationTimer + 1000;

						}
						else
						{
							ListenerService.clearNotification = false;
							ListenerService.clearNotificationTimer = 0;
						}
					}
				}
			}
		}
	};

	public void updateTime()
	{

		ListenerService.mNotifyBuilder.setContentText(Html
				.fromHtml(getFormattedTime(ListenerService.currentMillis)));
		// Dismissing the notification opens ClearNotification.
		Intent deleteIntent = new Intent(getApplicationContext(), ClearNotification.class);
		PendingIntent deletePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		ListenerService.mNotifyBuilder.setDeleteIntent(deletePendingIntent);
		ListenerService.mNotificationManager.notify(ListenerService.NOTIFICTIONTION_ID, ListenerService.mNotifyBuilder
				.build());

	}

	private String getFormattedTime(long milliSeconds)
	{
		String formatted_text = null;
		String dividing_factor_1 = ":";
		String dividing_factor_2 = ":";
		// For example, 3,725,000 ms gives 3725 s, then hours 1, remainder 125, minutes 2 and
		// seconds 5, shown as "01:02:05".
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
		int hours = seconds / 3600;
		int minutes;
		seconds = seconds % 3600;
		minutes = seconds / 60;
		seconds = seconds % 60;

		// A zero unit stays a plain "00" until a larger unit is nonzero; for 65 s the hours part
		// is plain "00:" and "01:05" is colored.
		String secondStr = (seconds > 0 ? String.format(
				"<font color='#F37021'>%02d</font>", seconds) : "00");
		String minuteStr = "00";
		String hourStr = "00";

		if (minutes > 0)
		{
			dividing_factor_2 = "<font color='#F37021'>" + ":" + "</font>";
			minuteStr = "<font color='#F37021'>" + String.format("%02d", minutes) + "</font>";
			if (seconds == 0)
			{
				secondStr = "<font color='#F37021'>00</font>";
			}
		}

		if (hours > 0)
		{
			dividing_factor_1 = "<font color='#F37021'>" + ":" + "</font>";
			dividing_factor_2 = "<font color='#F37021'>" + ":" + "</font>";
			hourStr = "<font color='#F37021'>" + String.format("%02d", hours) + "</font>";
			if (seconds == 0)
			{
				secondStr = "<font color='#F37021'>00</font>";
			}
			if (minutes == 0)
			{
				minuteStr = "<font color='#F37021'>00</font>";
			}
		}

		formatted_text = hourStr + dividing_factor_1 + minuteStr + dividing_factor_2 + secondStr;
		return formatted_text;
	}
}
