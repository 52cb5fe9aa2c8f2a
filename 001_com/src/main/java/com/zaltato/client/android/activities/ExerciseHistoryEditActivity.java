/*
 * Lets the user change the start time, duration and distance of one recorded exercise session,
 * then resubmit it to the server or delete it there. initComponents reads the ExerciseHistoryItem
 * extra and fills the screen and the editable fields: timeStarted, hours, mins, the distance
 * digits and distanceInMeters. setListeners wires the rows to three update screens, and their
 * results come back through onActivityResult and overwrite those fields. After confirmation,
 * SubmitExerciseAsyncTask builds an ExerciseSession from the fields and sends it through Model,
 * while DeleteExerciseAsyncTask issues a delete call. Both tasks show a progress dialog, clear
 * cached history in the DataLayer on success, set static flags and finish the activity.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.EndLocation;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.ExerciseSessionEvent;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WeatherResponse;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.LocationHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.task.WeatherTask;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;

public class ExerciseHistoryEditActivity extends BaseActivity {

	/**
	 * Intent extra keys used both to send values to the update screens and to read their results
	 * in onActivityResult.
	 */
	public static final String HOURS = "hours";
	public static final String MINS = "mins";
	public static final String DISTANCE_TENS = "distanceTens";
	public static final String DISTANCE_DECIMALS = "distanceDecimals";
	public static final String DISTANCE_IN_METERS = "distanceInMeters";
	public static final String DATE_IN_MILLIS = "date";
	public static final String DISPLAY_TEXT_TIME_FINISH = "display";
	public static final String IS_DISTANCE_BASED = "isDistance";
	/**
	 * Defaults to miles; checkUnitOfDistance overwrites it from the stored display preference.
	 */
	private boolean showDistanceInMiles = true;
	/**
	 * Duration picked on the exercised-time screen, or filled from the recorded seconds when the
	 * submit button finds both still 0; SubmitExerciseAsyncTask adds them to timeStarted for the
	 * end time and multiplies them out for secondsExercised.
	 */
	public int hours = 0;
	public int mins = 0;
	/**
	 * Whole and tenth digits of the distance in the display unit; getCurrentDistance turns them
	 * back into meters.
	 */
	private int distanceTens = 0;
	private int distanceDecimals = 0;
	/**
	 * Seeded from the recorded session in initComponents, so an untouched distance is resubmitted
	 * as recorded.
	 */
	private long distanceInMeters = 0;
	/**
	 * Start of the session as parsed from the item, or the millisecond value returned by the
	 * start-time screen.
	 */
	public Date timeStarted;
	private NxrActionBarMenuHelper mActionBarHelper;
	ExerciseHistoryItem item;
	TextView txtStartTime, txtExercisedTime, txtStartTimetitle, txtDistance,
			txtDistanceLabel;
	Button btnDeleteActivity, btnSubmitactivity;
	TableRow distanceSeparator, distanceRow;
	Exercise exercise;
	float exerciseAccelarationThreshold;
	int exerciseInActivityGracePeriod;
	String exerciseDisplayTitle, exerciseTitle, timeFinishedDisplayText;
	UserInfo userInfo;
	TableRow tableRowExercizedTime;
	TableRow tableRowStartTime;
	LocationHelper locHelper;

	boolean drawableIndicator = false;
	String UUID = "";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	final int TIME_FINISHED_DIALOG = 11;
	final int TIME_EXERCISED_DIALOG = 22;
	final int DISTANCE_EXERCISED_DIALOG = 33;
	private boolean isSelfReported = true;

	/**
	 * Reads the "distance" key of the "displayPrefs" store, defaulting to "English"; a value that
	 * is neither "English" nor "Metric" leaves the flag as it was.
	 */
	private void checkUnitOfDistance() {
		String unit = PreferenceHelper.getStringPreference(
				ExerciseHistoryEditActivity.this,
				"displayPrefs", "distance", "English");
		if (unit.contentEquals("English")) {
			showDistanceInMiles = true;
		} else if (unit.contentEquals("Metric")) {
			showDistanceInMiles = false;
		}

	}

	/**
	 * Turns the picked whole and tenth parts into meters, rounded up. In miles, 3.5 /
	 * 0.000621371192 ≈ 5632.7, which gives 5633 m. In km, 3.5 gives 3500 m. The submit button
	 * uses this value only when distanceInMeters is 0, so recorded or returned meters are kept.
	 */
	private long getCurrentDistance() {
		float distance = 0;
		// Tens 3 and decimals 5 give 3.5; the float division keeps the tenth.
		distance = distanceTens + (float) distanceDecimals / 10;
		if (showDistanceInMiles)
			return (long) Math
					.ceil(distance / 0.000621371192);
		else
			return (long) Math
					.ceil(distance / 0.001);
	}

	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	/**
	 * Deserialises the JSON saved under "winnings" in the "winningsDetails" store; the delete task
	 * checks the result for null before use.
	 */
	private Winnings getWinningDetails() {
		Gson gson = new Gson();
		String winningsDetails = PreferenceHelper.getStringPreference(this,
				"winningsDetails",
				"winnings");
		return gson.fromJson(winningsDetails, Winnings.class);
	}

	/**
	 * Called at the end of initComponents and after every activity result, so the intent values
	 * and the location helper are read again each time.
	 */
	private void loadValues() {

		String timeDisplayText = "";
		if (hours > 0 && mins > 0)
			timeDisplayText = hours + "h " + mins + "m ";
		else if (hours > 0)
			timeDisplayText = hours + "h ";
		else if (mins > 0)
			timeDisplayText = mins + "m ";

		// Threshold and grace period come from the launching intent, with 0 when the extra is
		// absent.
		exerciseAccelarationThreshold = getIntent().getFloatExtra(
				"ExerciseAT", 0);
		exerciseInActivityGracePeriod = getIntent().getIntExtra("ExerciseDP",
				0);
		exerciseDisplayTitle = getIntent().getStringExtra("ExerciseDisplayName");
		// The stored uuid is later passed with the session to Model.submitExerciseSession.
		UUID = PreferenceHelper.getStringPreference(
				ExerciseHistoryEditActivity.this,
				"UserPreferences",
				"uuid", "");
		locHelper = new LocationHelper(ExerciseHistoryEditActivity.this);

	}

	/**
	 * Shown only after the submit button has a nonzero duration and the internet is reachable; OK
	 * starts the upload.
	 */
	private void showEditConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(MessagesConstants.ACTIVITY_EDIT_DIALOG_TEXT)
				.setCancelable(true)
				.setPositiveButton(MessagesConstants.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SubmitExerciseAsyncTask exerciseAsynctask = new SubmitExerciseAsyncTask(
										ExerciseHistoryEditActivity.this);
								// The string argument is not read by doInBackground.
								exerciseAsynctask.execute("");
								dialog.dismiss();
							}

						})
				.setNegativeButton(MessagesConstants.CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	@Override
	public void fetchData() {
	}

	@Override
	public void initComponents() {
		setContentView(R.layout.exercise_history_edit_activity);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtExercisedTime = (TextView) findViewById(R.id.txtExercizedTime);
		txtStartTimetitle = (TextView) findViewById(R.id.txtstarttimetitle);
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtDistanceLabel = (TextView) findViewById(R.id.txtDistanceLabel);
		btnDeleteActivity = (Button) findViewById(R.id.btndeleteactivity);
		btnSubmitactivity = (Button) findViewById(R.id.btnSubmitactivity);
		distanceSeparator = (TableRow) findViewById(R.id.distanceseparator);
		distanceRow = (TableRow) findViewById(R.id.distanceraw);
		tableRowExercizedTime = (TableRow) findViewById(R.id.tableRowExercizedTime);
		tableRowStartTime = (TableRow) findViewById(R.id.tableRowStartTime);
		// The lines below read item without a null check, so the launching intent must carry this
		// extra.
		if (getIntent().hasExtra("exerciseHistoryItem")) {
			item = (ExerciseHistoryItem) getIntent().getExtras().get(
					"exerciseHistoryItem");
			item.intializeStartDate();
		}
		// When the extra is absent, isSelfReported keeps its default of true.
		if (getIntent().hasExtra("isSelfReported")) {
			isSelfReported = getIntent().getBooleanExtra("isSelfReported", true);
			item.intializeStartDate();
		}

		txtDistance.setRawInputType(Configuration.KEYBOARD_12KEY);
		// The distance rows stay in their layout visibility for sessions that are not distance
		// based.
		if (item.isDistanceBased) {
			distanceSeparator.setVisibility(View.VISIBLE);
			distanceRow.setVisibility(View.VISIBLE);
		}
		txtDistance.setRawInputType(Configuration.KEYBOARD_12KEY);
		// Splits the recorded seconds for display: 5430 s gives 5430000 ms, 1 hour, leaving
		// 1830000 ms, which is 30 minutes, so "1 Hours 30 Minutes ".
		int secondsExercised = item.secondsExercised;
		txtStartTime.setText(item.getStartTime());
		long milliseconds = secondsExercised * 1000;
		long hours = 0, mins = 0;
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
			milliseconds = milliseconds - TimeUnit.HOURS.toMillis(hours);
			mins = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
			milliseconds = milliseconds - TimeUnit.MINUTES.toMillis(mins);
		} else {
			// Older platforms use plain division; here hours wrap at 24 because of the % 24.
			hours = milliseconds / (1000 * 60 * 60) % 24;
			mins = milliseconds / (1000 * 60) % 60;
		}
		StringBuilder sb = new StringBuilder(64);
		// Zero hours are left out, so 1200 s shows only "20 Minutes ".
		if (hours > 0) {
			sb.append(hours);
			sb.append(" Hours ");
		}
		sb.append(mins);
		sb.append(" Minutes ");
		txtExercisedTime.setText(sb.toString());
		exerciseTitle = item.exerciseActivity;
		checkUnitOfDistance();
		double distanceInDisplayUnit = 0;
		StringBuilder sbe = new StringBuilder();
		NumberFormat formatter = new DecimalFormat("#0.00");
		// Both branches set the same label; only the unit and the conversion differ. 5000 m shows
		// "3.11 miles" (5 km × 0.621371192 ≈ 3.107) or "5.00 km".
		if (showDistanceInMiles) {
			txtDistanceLabel.setText("Distance Tracked:");
			sbe.append(formatter.format((double) item.distanceInMeters / 1000
					* 0.621371192)
					+ " miles ");
			distanceInDisplayUnit = ((double) item.distanceInMeters / 1000)
					* 0.621371192;
		} else {
			txtDistanceLabel.setText("Distance Tracked:");
			sbe.append(formatter.format((double) item.distanceInMeters / 1000)
					+ " km ");
			distanceInDisplayUnit = ((double) item.distanceInMeters / 1000);
		}
		txtDistance.setText(sbe.toString());
		// Kept in meters so a distance that is not edited is submitted without a miles or km round
		// trip.
		distanceInMeters = (long) (item.distanceInMeters);
		distanceTens = (int) distanceInDisplayUnit;
		// distanceInDisplayUnit is in miles or km, as shown. The tenths digit is truncated, not
		// rounded: 2.47 becomes tens 2 and decimals 4.
		distanceDecimals = (int) ((distanceInDisplayUnit * 10) - (distanceTens * 10));
		String inputstart = item.startTime;
		Date d1 = new Date();
		// The pattern ends in a space because the T and Z of the stored time are each replaced by
		// a space, giving date, space, time, space.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		try {
			String date = inputstart.replace("T", " ").replace("Z", " ");
			d1 = sdf.parse(date);

		} catch (ParseException e) {
			// An unparsable start time falls back to the current moment.
			d1 = Calendar.getInstance().getTime();
		}
		timeStarted = d1;
		// Looks up the exercise type by the item's activity title through the DataLayer.
		exercise = getDataLayer().searchExerciseType(exerciseTitle);
		loadValues();
		userInfo = getDataLayer().getUserInfo();
		initNavigationDrawerMenu();
	}

	/**
	 * Creates the action bar helper with this screen's heading; the helper is kept in
	 * mActionBarHelper.
	 */
	public void initNavigationDrawerMenu() {
		mActionBarHelper = new NxrActionBarMenuHelper(this,
				DisplayConstants.EXERCISE_HISTORY_EDIT_HEADING, true);

	}

	@Override
	public void loadData() {

	}

	/**
	 * Applies the start time, exercised time or distance returned by the
	 * update screens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TIME_EXERCISED_DIALOG) {
				txtStartTimetitle.setText("Start Time:");
				// The hours, minutes and AM/PM flag only build the label; timeStarted itself comes
				// from the millisecond extra, or the current time if it is missing.
				int mHours = intent.getIntExtra(HOURS, 0);
				int mMins = intent.getIntExtra(MINS, 0);
				int pmTime = intent.getIntExtra("ampm", 0);
				long date = intent.getLongExtra(DATE_IN_MILLIS, Calendar.getInstance().getTimeInMillis());
				timeStarted = new Date(date);
				String hours = Integer.valueOf(mHours).toString();
				String mins = Integer.valueOf(mMins).toString();
				// Pads single digits: 9 and 5 become "09:05", followed by AM unless the ampm extra
				// is above 0.
				if (hours.length() <= 1)
					hours = "0" + hours;
				if (mins.length() <= 1)
					mins = "0" + mins;
				if (pmTime > 0)
					txtStartTime.setText(hours + ":" + mins + " PM");
				else
					txtStartTime.setText(hours + ":" + mins + " AM");
			} else if (requestCode == TIME_FINISHED_DIALOG) {
				// These overwrite the activity's duration fields, so the submit button uses them
				// instead of the recorded seconds.
				hours = intent.getIntExtra(HOURS, 0);
				mins = intent.getIntExtra(MINS, 0);
				timeFinishedDisplayText = (hours > 0 ? hours + " Hours " : "")
						+ mins + " Minutes ";
				txtExercisedTime.setText(timeFinishedDisplayText);
				// The label was already set from hours and mins above; the field then keeps the
				// returned display text instead.
				timeFinishedDisplayText = intent
						.getStringExtra(DISPLAY_TEXT_TIME_FINISH);

			} else if (requestCode == DISTANCE_EXERCISED_DIALOG) {
				distanceTens = intent.getIntExtra(DISTANCE_TENS, 0);
				distanceDecimals = intent.getIntExtra(DISTANCE_DECIMALS, 0);
				// A returned meter value replaces the recorded one; if the extra is missing it
				// becomes 0 and the submit button rebuilds meters from the digits.
				distanceInMeters = intent.getLongExtra(DISTANCE_IN_METERS, 0);
				checkUnitOfDistance();
				// The trailing "0" pads the single tenth digit: tens 3 and decimals 1 show "3.10
				// miles".
				if (showDistanceInMiles)
					txtDistance
							.setText(distanceTens + "." + distanceDecimals
									+ "0 miles");
				else
					txtDistance
							.setText(distanceTens + "." + distanceDecimals
									+ "0 km");
			}
		}
		loadValues();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes this screen without saving.
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Session end and start are paired with onPause and onResume, so every visible stretch of
		// the screen is its own session.
		FlurryHelper.endSession(ExerciseHistoryEditActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryHelper.startSession(ExerciseHistoryEditActivity.this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setListeners() {

		// The exercised-time row opens the duration screen under TIME_FINISHED_DIALOG, and the
		// start-time row opens the start screen under TIME_EXERCISED_DIALOG; onActivityResult
		// relies on this pairing.
		tableRowExercizedTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimeFinishedDialog();
			}
		});
		tableRowStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimeExercisedDialog();
			}
		});
		// Both the distance text and its row open the same distance screen.
		txtDistance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDistanceExerciseDialog();
			}
		});
		distanceRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDistanceExerciseDialog();
			}
		});

		btnDeleteActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ExerciseHistoryEditActivity.this);
				builder.setMessage(
						MessagesConstants.ACTIVITY_DELETE_DIALOG_TEXT)
						.setCancelable(true)
						.setPositiveButton(MessagesConstants.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Deletion starts on OK without an internet check; a
										// failed call is reported by the task's toast.
										dismissDialog();
										DeleteExerciseAsyncTask exerciseAsynctask = new DeleteExerciseAsyncTask(
												ExerciseHistoryEditActivity.this);
										exerciseAsynctask.execute("");
									}
								})
						.setNegativeButton(MessagesConstants.CANCEL,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}

		});
		btnSubmitactivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A zero meter value means neither the item nor the distance screen gave one, so
				// it is derived from the digits.
				if (distanceInMeters == 0)
					distanceInMeters = getCurrentDistance();
				if (hours != 0 || mins != 0) {
					if (Funcs
							.isInternetReachable(ExerciseHistoryEditActivity.this)) {
						showEditConfirmDialog();
					} else {
						Funcs.showShortToast(
								Funcs.getValueFromString(
										R.string.Toast_InternetNotAvailabel,
										getApplicationContext()),
								ExerciseHistoryEditActivity.this);
					}
				} else {
					// No time was picked, so fall back to the recorded duration
					int secondsExercised = item.secondsExercised;
					// 5430 s gives hours 1 and mins 90 − 60 = 30; the older branch gives 5430 /
					// 3600 = 1 and (5430 % 3600) / 60 = 30.
					if (android.os.Build.VERSION.SDK_INT >= 9) {
						hours = (int) TimeUnit.SECONDS
								.toHours(secondsExercised);
						mins = (int) (TimeUnit.SECONDS
								.toMinutes(secondsExercised) - TimeUnit.SECONDS
								.toHours(secondsExercised) * 60);
					} else {
						hours = secondsExercised / 3600;
						mins = (secondsExercised % 3600) / 60;
					}
					// A recorded duration under one minute still yields 0 and 0, which asks the
					// user for complete information.
					if (hours != 0 || mins != 0) {
						if (Funcs
								.isInternetReachable(ExerciseHistoryEditActivity.this)) {
							showEditConfirmDialog();
						} else {
							Funcs.showShortToast(
									Funcs.getValueFromString(
											R.string.Toast_InternetNotAvailabel,
											getApplicationContext()),
									ExerciseHistoryEditActivity.this);
						}
					} else {
						Funcs.showShortToast(
								Funcs.getValueFromString(
										R.string.Toast_Pleaseentercompleteinformation,
										getApplicationContext()),
								ExerciseHistoryEditActivity.this);
					}
				}
			}
		});
	}

	public void startDistanceExerciseDialog() {
		Intent iDistanceExercised = new Intent(ExerciseHistoryEditActivity.this,
				ExercisedDistanceUpdateActivity.class);
		// The distance screen starts from the digits currently shown, which may already hold an
		// earlier result.
		iDistanceExercised.putExtra(IS_DISTANCE_BASED, item.isDistanceBased);
		iDistanceExercised.putExtra(DISTANCE_TENS, distanceTens);
		iDistanceExercised.putExtra(DISTANCE_DECIMALS, distanceDecimals);
		// motionTracked is always the inverse of isSelfReported; the same rule is repeated for the
		// other two screens.
		if (isSelfReported) {
			iDistanceExercised.putExtra("motionTracked", false);
		} else {
			iDistanceExercised.putExtra("motionTracked", true);
		}
		startActivityForResult(iDistanceExercised, DISTANCE_EXERCISED_DIALOG);
	}

	/**
	 * Sends the item's start parts and its start and end times converted to the current zone for
	 * the start-time screen.
	 */
	public void startTimeExercisedDialog() {
		Intent iStartedTimeUpdate = new Intent(ExerciseHistoryEditActivity.this,
				StartTimeUpdateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("endTime", item.convertTimeToCurrentZone(item.endTime));
		bundle.putString("startTime",
				item.convertTimeToCurrentZone(item.startTime));
		bundle.putInt("startMonth", item.startMonth);
		bundle.putInt("startDate", item.startDate);
		bundle.putInt("startHours", item.startHours);
		bundle.putInt("startMins", item.startMins);
		bundle.putInt("startSecs", item.startSecs);
		bundle.putInt("startYear", item.startYear);
		if (isSelfReported) {
			bundle.putBoolean("motionTracked", false);
		} else {
			bundle.putBoolean("motionTracked", true);
		}
		iStartedTimeUpdate.putExtras(bundle);
		startActivityForResult(iStartedTimeUpdate, TIME_EXERCISED_DIALOG);
	}

	public void startTimeFinishedDialog() {
		Intent iTimeExercised = new Intent(ExerciseHistoryEditActivity.this,
				ExercisedTimeUpdateActivity.class);
		iTimeExercised.putExtra(IS_DISTANCE_BASED, item.isDistanceBased);
		// The duration screen receives the recorded seconds, not any duration already picked in
		// this screen.
		iTimeExercised.putExtra("secondsExercised", item.secondsExercised);
		if (isSelfReported) {
			iTimeExercised.putExtra("motionTracked", false);
		} else {
			iTimeExercised.putExtra("motionTracked", true);
		}
		startActivityForResult(iTimeExercised, TIME_FINISHED_DIALOG);
	}

	/**
	 * Deletes the session on the server in the background and routes the user back to the screen
	 * that opened this one.
	 */
	public class DeleteExerciseAsyncTask extends AsyncTask<String, Integer, Void> {

		ProgressBar progressBarHorizontal;
		String progressMessage = "";
		Dialog customProgress;
		TextView txtProgressInfo;
		String errorCode;
		boolean deleted = false;

		public DeleteExerciseAsyncTask(Context applicationContext) {
			// The progress dialog is built and shown on the calling thread; any failure here is
			// swallowed, leaving the dialog fields null.
			try {
				customProgress = Funcs
						.getCustomProgressDialog(applicationContext);
				txtProgressInfo = (TextView) customProgress
						.findViewById(R.id.txtProgressInfo);
				progressBarHorizontal = (ProgressBar) customProgress
						.findViewById(R.id.progressBarHorizontal);
				customProgress.show();
			} catch (Exception ex) {
			}
		}

		@Override
		protected Void doInBackground(String... arg0) {
			progressMessage = MessagesConstants.ACTIVITY_SUBMISSION_PROGRESS_TEXT;
			publishProgress(20);
			// The cache invalidation, the local history clearing and the navigation in
			// onPostExecute happen only when the server call succeeded; otherwise a toast says so.
			try {
				// The URL is the API endpoint plus "exerciseSession/" and the item id; the id is
				// also passed on its own.
				WebServiceHelper.INSTANCE
						.deleteFromWebService(
								APIConstants.API_ENDPOINT + "exerciseSession/"
										+ item.id, item.id);
				// Reached only when the call throws nothing; every exception leaves deleted false.
				deleted = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			publishProgress(99);
			if (deleted) {
				// The local 30-day activity cache is cleared so lists reload from the server.
				CacheConstants.makeUserCacheInvaid();
				getDataLayer().deleteLastThirtyDaysOfExerciseActivity();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			customProgress.dismiss();
			if (!deleted) {
				Funcs.showShortToast(Funcs.getValueFromString(
						R.string.Toast_CheckYOurInternet, getApplicationContext()), ExerciseHistoryEditActivity.this);
				return;
			}
			// Static flag set for the rest of the app once a delete has gone through.
			UserPreferencesConstants.DELETE_ACTIVITY = true;
			Bundle bundle = new Bundle();
			Intent intent = new Intent(ExerciseHistoryEditActivity.this,
					ContainerActivity.class);
			Winnings w = getWinningDetails();
			if (w != null) {
				// Stored winnings are cleared only when they belong to the deleted session.
				if (item.id.equals(w.exerciseID)) {
					PreferenceHelper
							.clearPreference(
									ExerciseHistoryEditActivity.this,
									"winningsDetails");
				}
			}
			// The first extra present decides the route: result 1 for the calendar, result 3 plus
			// a cleared-top ContainerActivity on its activity tab for the profile, and result 6
			// for the timeline. With none of these extras, ContainerActivity opens on the activity
			// tab.
			if (getIntent().hasExtra("fromCalendar")) {
				boolean fromCalendar = getIntent().getBooleanExtra(
						"fromCalendar", false);
				if (fromCalendar) {
					setResult(1);
				}
			} else if (getIntent().hasExtra("fromProfile")) {
				boolean fromProfile = getIntent().getBooleanExtra(
						"fromProfile", false);
				if (fromProfile) {
					setResult(3);
					bundle.putBoolean("activityTab", true);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Static flag set along with the container launch.
					Factory.killExerciseListActivity = true;
				}
			} else if (getIntent().hasExtra("fromTimeLine")) {
				boolean fromTimeLine = getIntent().getBooleanExtra(
						"fromTimeLine", false);
				if (fromTimeLine)
					setResult(6);
			} else {
				intent.putExtra("activityTab", true);
				startActivity(intent);
				Factory.killExerciseListActivity = true;
			}

			finish();
		}

		@Override
		protected void onProgressUpdate(Integer... aValues) {
			super.onProgressUpdate(aValues);
			progressBarHorizontal.setProgress(aValues[0]);
			txtProgressInfo.setText(progressMessage);
		}
	}

	/**
	 * Rebuilds an ExerciseSession from the edited fields, submits it through Model and reports the
	 * server's answer.
	 */
	public class SubmitExerciseAsyncTask extends
			AsyncTask<String, Integer, Void> {

		Context _context;
		Model _dataModel;
		ProgressBar progressBarHorizontal;
		String progressMessage = "";
		TextView txtProgressInfo;
		Dialog customProgress;
		HashMap<String, Object> _winnings;
		String errorCode;

		public SubmitExerciseAsyncTask(Context context) {
			_context = context;
			_dataModel = new Model(_context);
			try {
				// Opens a FlurryHelper session that onPostExecute closes.
				FlurryHelper.startSession(ExerciseHistoryEditActivity.this);
				customProgress = Funcs
						.getCustomProgressDialog(ExerciseHistoryEditActivity.this);
				txtProgressInfo = (TextView) customProgress
						.findViewById(R.id.txtProgressInfo);
				progressBarHorizontal = (ProgressBar) customProgress
						.findViewById(R.id.progressBarHorizontal);
				customProgress.show();
			} catch (Exception ex) {
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(String... arg0) {
			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_1;
			publishProgress(20);
			ExerciseSession exerciseSession = new ExerciseSession();
			exerciseSession.exerciseActivity = exerciseTitle;
			// Distance is sent only for distance-based items, truncated from long to int.
			if (item.isDistanceBased)
				exerciseSession.distanceInMeters = (int) distanceInMeters;
			else
				exerciseSession.distanceInMeters = 0;
			exerciseSession.stepCount = 0;
			exerciseSession.startTime = Funcs
					.getDateInGroovyFormat(timeStarted);
			String inputEnd = item.endTime;
			Date d1 = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss ");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Calendar originalEnd;
			originalEnd = Calendar.getInstance();
			// The recorded end time is parsed only for its seconds; if parsing fails, originalEnd
			// stays at the current time.
			try {
				originalEnd.setTime(sdf.parse(inputEnd.replace("T", " ").replace("Z", " ")));
			} catch (Exception e) {
			}
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeStarted);
			// With a start of 10:00:00, 1 hour, 30 minutes and an original end second of 15, the
			// end becomes 11:30:15.
			calendar.add(Calendar.HOUR, hours);
			calendar.add(Calendar.MINUTE, mins);
			calendar.set(Calendar.SECOND, originalEnd.get(Calendar.SECOND));
			exerciseSession.endTime = Funcs.getDateInGroovyFormat(calendar
					.getTime());
			exerciseSession.metricsFile = "";
			if(isSelfReported)
				exerciseSession.isSelfReported = 1;
			else
				exerciseSession.isSelfReported = 0;
			
			// 1 hour and 30 minutes give 3600 + 1800 = 5400 seconds.
			exerciseSession.secondsExercised = (hours * 60 * 60) + (mins * 60);
			exerciseSession.secondsWarped = 0;
			exerciseSession.startEnergy = 100;
			exerciseSession.stepCount = 0;
			exerciseSession.id = item.id;

			// Start, stop and inactivity events are added in this order; stop uses the computed
			// end and inactivity reuses the start time.
			ExerciseSessionEvent eventStart = new ExerciseSessionEvent();
			eventStart.duration = 0;
			eventStart.name = "start";
			eventStart.time = Funcs.getDateInGroovyFormat(timeStarted);
			exerciseSession.events.add(eventStart);
			ExerciseSessionEvent eventStop = new ExerciseSessionEvent();
			eventStop.duration = 0;
			eventStop.name = "stop";
			eventStop.time = Funcs.getDateInGroovyFormat(calendar.getTime());
			exerciseSession.events.add(eventStop);
			ExerciseSessionEvent eventInactivity = new ExerciseSessionEvent();
			eventInactivity.duration = 0;
			eventInactivity.name = "inactivity";
			eventInactivity.time = Funcs.getDateInGroovyFormat(timeStarted);
			exerciseSession.events.add(eventInactivity);

			android.location.Location l = locHelper.getLastKnownLocation();
			// An end location with a fresh id is always attached; it holds only zero coordinates
			// when no fix is used.
			exerciseSession.endLocation = new EndLocation();
			exerciseSession.endLocation.id = Funcs.getUUID();
			exerciseSession.endLocation.radius = 0;
			// Location and weather are only attached to sessions that started within the last 31 minutes
			if (l == null || timeStarted.getTime() + 31 * 60 * 1000 <= System.currentTimeMillis()) {
				exerciseSession.endLocation.latitude = 0d;
				exerciseSession.endLocation.longitude = 0d;
			} else {
				exerciseSession.endLocation.latitude = l.getLatitude();
				exerciseSession.endLocation.longitude = l.getLongitude();

				WeatherTask weatherTask = new WeatherTask(l.getLatitude(),
						l.getLongitude(), ExerciseHistoryEditActivity.this, null);
				// doInBackground is called directly, so the weather request runs on this task's
				// thread and its answer is used at once.
				WeatherResponse response = weatherTask.doInBackground();
				if (response != null) {
					ExerciseSessionEvent eventWeather = new ExerciseSessionEvent();
					eventWeather.name = "weather";
					eventWeather.temp = response
							.getTemperature();
					eventWeather.condition = response
							.getCondition();
					eventWeather.time = Funcs.getCurrentDateTime();
					exerciseSession.events.add(eventWeather);

				}
			}
			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_2;
			publishProgress(40);
			// A null or empty map leaves both _winnings and errorCode null, which onPostExecute
			// reports as a connection error.
			HashMap dataValues = _dataModel.submitExerciseSession(
					exerciseSession, UUID);
			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_3;
			publishProgress(80);
			if (dataValues != null && dataValues.size() > 0) {
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("activity", exerciseSession.exerciseActivity);
				flurryParams.put("name", userInfo.userID);
				flurryParams.put("secondsExercised",
						String.valueOf(exerciseSession.secondsExercised));

				// A serverError entry marks the submission as failed and keeps its code for the
				// alert; otherwise the whole map is kept as _winnings.
				if (dataValues.containsKey("serverError")) {
					errorCode = dataValues.get("serverError").toString();
					flurryParams.put("submissionStatus", "NO");
				} else {
					flurryParams.put("submissionStatus", "Yes");
					_winnings = dataValues;
					CacheConstants.makeUserCacheInvaid();
					SimpleDateFormat endSdf = new SimpleDateFormat("yyyy-MM-dd");
					String startDate = endSdf
							.format(Calendar.getInstance().getTime());
					String endDateLocal = endSdf.format((calendar.getTime()
							.getTime()));
					Date endDate = null, startDateFinal = null;
					try {
						startDateFinal = endSdf.parse(startDate);
						endDate = endSdf.parse(endDateLocal);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long diff = endDate.getTime() - startDateFinal.getTime();
					@SuppressWarnings("unused")
					int noOfDays = (int) (diff / (1000 * 60 * 60 * 24));

					// After a successful edit, the cached 30-day points and activity history are
					// dropped so they reload with the new values.
					getDataLayer().deleteLastThirtyDaysOfPointsHistory();
					getDataLayer().deleteLastThirtyDaysOfExerciseActivity();
				}

				progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_4;
				publishProgress(99);
				// The event is logged only when the server returned a non-empty map, whether it
				// succeeded or not.
				FlurryHelper.logEvent("V:Nxr.SendData", flurryParams);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			customProgress.dismiss();
			FlurryHelper.endSession(ExerciseHistoryEditActivity.this);
			// Success sets static edit flags and closes the screen; 403 and 555 have their own
			// alerts and any other code gets the generic one.
			if (_winnings != null) {
				DataLayer.activityEdited = true;
				Factory.killExerciseListActivity = true;
				UserPreferencesConstants.EDIT_ACTIVITY = true;
				finish();
			} else if (errorCode != null) {
				if (errorCode.equals("403")) {
					Funcs.showAlertDialog(
							MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN,
							MessagesConstants.ERROR_USER_ACCOUNT_TITLE,
							ExerciseHistoryEditActivity.this);
				} else if (errorCode.equals("555")) {
					Funcs.showAlertDialog(
							MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS,
							MessagesConstants.ERROR_SESSION_OVERLAPS_TITLE,
							ExerciseHistoryEditActivity.this);
				} else {
					Funcs.showAlertDialog(
							MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED,
							MessagesConstants.ERROR_TITLE,
							ExerciseHistoryEditActivity.this);
				}
			} else {
				Funcs.showAlertDialog(
						MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_CONNECTION_ERROR,
						MessagesConstants.ERROR_TITLE,
						ExerciseHistoryEditActivity.this);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... aValues) {
			super.onProgressUpdate(aValues);
			// Runs on the UI thread and shows the latest message set by doInBackground next to the
			// reported percentage.
			progressBarHorizontal.setProgress(aValues[0]);
			txtProgressInfo.setText(progressMessage);
		}
	}
}
