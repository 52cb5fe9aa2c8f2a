/*
 * Draws the home-screen widget: a Sunday-first strip of the current week, an XP count and several
 * tap targets. Every broadcast the provider receives is routed to onUpdate, which reads the
 * workout string, XP count and uuid from the "UserPreferences" store and builds one RemoteViews
 * per placed instance. Taps open OpenCalendarActivity, OpenLogActivity, ContainerActivity,
 * OpenConnectActivity or SplashActivity, depending on whether a uuid is stored. A tap on the
 * widget body broadcasts an update back to this provider.
 */
package com.zaltato.client.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.OpenCalendarActivity;
import com.zaltato.client.android.activities.OpenConnectActivity;
import com.zaltato.client.android.activities.OpenLogActivity;
import com.zaltato.client.android.activities.SplashActivity;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.utils.Funcs;

import java.util.Calendar;

public class MyWidgetProvider extends AppWidgetProvider {

	private static final String ACTION_CLICK = "ACTION_CLICK";
	// Tick mark on days of week
	int daysImageArray[] = { R.id.img_sunday, R.id.img_monday, R.id.img_tuesday,
			R.id.img_wednesday, R.id.img_thursday, R.id.img_friday, R.id.img_saturday };
	// last week xp
	int lastWeekXP;
	/**
	 * Both fields are reloaded at the start of each onUpdate and are read only within that pass.
	 */
	String weekWorkoutString;


	/**
	 * Ids 0, 1 and 2 each build the same kind of activity PendingIntent: request code 0 with
	 * FLAG_UPDATE_CURRENT, so a matching existing one keeps its identity but takes the new extras.
	 * Any other id returns null.
	 */
	private PendingIntent createPendingIntent(Context context, int id,
			Intent startActivityIntent) {

		PendingIntent pendingIntent = null;

		switch (id) {
		case 0:
			pendingIntent = PendingIntent.getActivity(context, 0,
					startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			break;
		case 1:
			pendingIntent = PendingIntent.getActivity(context, 0,
					startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			break;
		case 2:
			pendingIntent = PendingIntent.getActivity(context, 0,
					startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;

		default:
			break;
		}
		return pendingIntent;
	}

	/**
	 * Treats every broadcast addressed to this provider as an update, including the body-tap
	 * broadcast built in onUpdate. Nothing happens when no instance is placed, and any exception
	 * is discarded.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);

			ComponentName cn = new ComponentName(context,
					MyWidgetProvider.class);
			if (cn != null) {
				int[] mAppWidgetIds = mgr.getAppWidgetIds(cn);
				if (mAppWidgetIds != null && mAppWidgetIds.length > 0) {
					onUpdate(context, mgr, mAppWidgetIds);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			weekWorkoutString = PreferenceHelper.getStringPreference(context, "UserPreferences",
					UserPreferencesConstants.WEEK_WORKOUT_STRING);
			// The XP count falls back to 0. The uuid is compared with equals below, so it must be
			// non-null for the update to continue.
			lastWeekXP = PreferenceHelper.getIntPreference(context, "UserPreferences",
					UserPreferencesConstants.LAST_WEEK_XP, 0);
			String uuid = PreferenceHelper.getStringPreference(context, "UserPreferences",
					"uuid");
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(12);
			textPaint.setColor(Color.BLACK);
			textPaint.setTextAlign(Paint.Align.LEFT);

			ComponentName thisWidget = new ComponentName(context,
					MyWidgetProvider.class);

			// fetching current day of week
			Calendar calendar = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the order of
			// daysImageArray, so index dayOfWeek - 1 is today.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : allWidgetIds) {
				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(), R.layout.widget_layout);
				// Days before today get tile_img, and today and later get white_bg. On a Wednesday
				// dayOfWeek is 4, so Sunday to Tuesday (indices 0 to 2) are tiled and 3 to 6 are
				// blank.
				for (int i = 0; i < 7; i++) {
					if (i < dayOfWeek - 1) {
						remoteViews.setImageViewResource(daysImageArray[i],
								R.drawable.tile_img);

					} else {
						remoteViews.setImageViewResource(daysImageArray[i],
								R.drawable.white_bg);

					}
				}

				// setting tick marks for days

				if (!weekWorkoutString.equals("")) {
					// weekWorkoutString is read Sunday-first, one character per day, up to today.
					// Days beyond the end of a shorter string get no tick. A null string throws,
					// and the outer catch stops the update.
					for (int i = 0; i < 7; i++) {
						if (i < dayOfWeek && i < weekWorkoutString.length()) {
							// A 'Y' before today swaps the tile for tile_tick_img, a 'Y' on today
							// gets ic_tick_mark, and later days stay blank. With "YNYYY" on a
							// Wednesday, Sunday and Tuesday get tile_tick_img and Wednesday gets
							// ic_tick_mark. The fifth 'Y' is skipped because index 4 is not below
							// 4.
							if (weekWorkoutString.charAt(i) == 'Y'
									&& i < dayOfWeek - 1) {
								remoteViews.setImageViewResource(
										daysImageArray[i],
										R.drawable.tile_tick_img);

							}
							else if(weekWorkoutString.charAt(i) == 'Y')
							{
								remoteViews.setImageViewResource(
										daysImageArray[i],
										R.drawable.ic_tick_mark);
							}
						}
					}
				}

				// setting last week xp
				remoteViews.setTextViewText(
						R.id.tv_Last_XP,
						Funcs.getValueFromString(R.string.MyWP_This, context)
								+ lastWeekXP
								+ Funcs.getValueFromString(
										R.string.MyWp_XP, context));

				Intent startActivityIntentLog = null;
				Intent startActivityIntentLogo = null;
				Intent startActivityIntentEarn = null;
				Intent startActivityIntentConnect = null;
				Intent startActivityIntentWeek = null;

				// if no user uuid is stored, goto splash
				if (uuid.equals("")) {
					// Without a uuid, every target opens SplashActivity with no extras.
					startActivityIntentLog = new Intent(context,
							SplashActivity.class);
					startActivityIntentEarn = new Intent(context,
							SplashActivity.class);
					startActivityIntentConnect = new Intent(context,
							SplashActivity.class);
					startActivityIntentLogo = new Intent(context,
							SplashActivity.class);
					startActivityIntentWeek = new Intent(context,
							SplashActivity.class);
				} else {
					// With a uuid, the week strip opens OpenCalendarActivity with these three
					// extras, and the logo opens SplashActivity carrying only m_points.
					Bundle bundle = new Bundle();
					bundle.putBoolean("from_calendar", true);
					bundle.putString("entered_from", "Profile Page");
					bundle.putBoolean("open_calendar", true);
					startActivityIntentWeek = new Intent(context,
							OpenCalendarActivity.class);
					startActivityIntentWeek.putExtras(bundle);
					startActivityIntentLog = new Intent(context,
							OpenLogActivity.class);
					startActivityIntentLogo = new Intent(context,
							SplashActivity.class);
					startActivityIntentEarn = new Intent(context,
							ContainerActivity.class);
					startActivityIntentConnect = new Intent(context,
							OpenConnectActivity.class);


					// extras telling each target screen what to open
					startActivityIntentLog.putExtra("open_log", true);
					startActivityIntentConnect.putExtra("open_connect", true);
					startActivityIntentEarn.putExtra("open_earn", true);
					startActivityIntentLog.putExtra("m_points", true);
					startActivityIntentConnect.putExtra("m_points", true);
					startActivityIntentEarn.putExtra("m_points", true);
					// If a ContainerActivity is already in the task, every activity above it is
					// closed before it is shown.
					startActivityIntentEarn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityIntentLogo.putExtra("m_points", true);

				}
				// The week strip, logo and log button use slot 0, earn uses slot 1 and connect
				// uses slot 2. All three slots differ only in the intent they wrap.
				remoteViews
						.setOnClickPendingIntent(R.id.ll_widget_this_week,
								createPendingIntent(context, 0,
										startActivityIntentWeek));
				remoteViews.setOnClickPendingIntent(R.id.iv_widget_logo,
						createPendingIntent(context, 0, startActivityIntentLogo));

				remoteViews.setOnClickPendingIntent(R.id.bottom_of_widget_log,
						createPendingIntent(context, 0, startActivityIntentLog));
				remoteViews.setOnClickPendingIntent(R.id.bottom_of_widget_earn,
						createPendingIntent(context, 1,
								startActivityIntentEarn));
				remoteViews
						.setOnClickPendingIntent(
								R.id.bottom_of_widget_connect,
								createPendingIntent(context, 2,
										startActivityIntentConnect));

				// tapping the widget broadcasts an update to redraw it
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				// Request code 0 with FLAG_UPDATE_CURRENT keeps a single broadcast PendingIntent
				// and refreshes its widget ids on each pass.
				Intent myIntent = new Intent(context, MyWidgetProvider.class);
				myIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				PendingIntent pending = PendingIntent.getBroadcast(context, 0,
						myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				remoteViews.setOnClickPendingIntent(R.id.ll_widgetLeyout,pending);
				// Updating by ComponentName pushes these views to every instance of the provider.
				// Each pass of the loop, which visits all placed ids, therefore redraws all of
				// them identically.
				manager.updateAppWidget(thisWidget, remoteViews);

			}
		} catch (Exception e) {
			// A failure ends the whole update, and views pushed by earlier passes stay on screen.
			Log.e("MyWidgetProvider", "Widget update failed", e);
		}

	}

}
