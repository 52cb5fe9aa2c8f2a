/*
 * Shows one saved exercise session, picked by its index in SavedActivitiesController, and lets the
 * user adjust its exercised time and distance, then submit or delete it. initComponents reads the
 * session and the intent extras and fills the date, start time, duration and distance rows.
 * Tapping the time or distance rows opens an editing activity, and its result arrives in
 * onActivityResult, where it is kept in the hours, mins and distance fields.
 * SubmitExerciseAsyncTask writes those edits into the shared session and hands it to the
 * controller with the stored uuid; on success it deletes the saved entry and returns to
 * ContainerActivity.
 */
package com.zaltato.client.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.LocationHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ExerciseTimeAdjustSavedActivity extends BaseActivity {

	/**
	 * The saved session being edited. It stays null unless a non-negative savedActivityIndex extra
	 * was given, and submit does nothing while it is null.
	 */
	ExerciseSession session;
	// Activity Object
	Exercise exercise;
	// Components

	TextView txtExerciseDate;

	TextView txtStartTime;

	TextView txtExercisedTime;

	TextView txtStartTimetitle;

	TextView txtDistance;

	TextView txtDistanceLabel;

	Button btnDeleteActivity;

	Button btnSubmit;

	TableRow distanceSeparator, distanceRow;
	TableRow tableRowExercizedTime;
	TableRow tableRowStartTime;

	// Values
	float exerciseAccelarationThreshold;

	int exerciseInActivityGracePeriod;

	String exerciseDisplayTitle;

	UserInfo userInfo;

	/**
	 * Hours and minutes chosen in ExercisedTimeUpdateActivity. Both stay 0 until that activity
	 * returns, and while both are 0 the session's original seconds are submitted unchanged.
	 */
	public int hours = 0;

	public int mins = 0;

	/**
	 * Whole and fractional parts of the distance last returned by the distance editor. They are
	 * passed back when the editor is reopened and are used to build the displayed distance text.
	 */
	private int distanceTens = 0;

	private int distanceDecimals = 0;

	private long distanceInMeters = 0;

	public Date timeStarted;

	LocationHelper locHelper;

	/** The m action bar helper. */
	private NxrActionBarMenuHelper mActionBarHelper;

	// Flags
	boolean drawableIndicator = false;

	String timeFinishedDisplayText, exerciseTitle;

	String UUID = "";

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	final int TIME_FINISHED_DIALOG = 11;

	final int TIME_EXERCISED_DIALOG = 22;

	final int DISTANCE_EXERCISED_DIALOG = 33;

	/**
	 * Set by checkUnitOfDistance from the display preference. It keeps its previous value if the
	 * preference is neither English nor Metric.
	 */
	private boolean showDistanceInMiles = true; // else metric values

	/**
	 * Extra keys shared by the intents sent to the editing activities and by the results read back
	 * from them.
	 */
	public final static String HOURS = "hours";

	public final static String MINS = "mins";

	public final static String IS_DISTANCE_BASED = "isDistance";

	public final static String DATE_IN_MILLIS = "date";

	public final static String DISPLAY_TEXT_TIME_FINISH = "display";

	public final static String DISTANCE_TENS = "distanceTens";

	public final static String DISTANCE_DECIMALS = "distanceDecimals";

	public final static String DISTANCE_IN_METERS = "distanceInMeters";

	/**
	 * While this is false, both editors are told motionTracked is true.
	 */
	private boolean isSelfReported = false;
	private boolean isDistanceBased = false;

	private SavedActivitiesController savedActivitiesController;
	private DataLayer getDataLayer(){
		return getZaltatoApplication().getDataLayerInstance();
    }
	private ZaltatoApplication getZaltatoApplication(){
		return (ZaltatoApplication) getApplication();
    }
	/**
	 * Position of the session in SavedActivitiesController. A value of -1 means none is selected
	 * or it has already been deleted, and it blocks both submit and delete.
	 */
	int savedActivityIndex = -1;

	@Override
	public void initComponents() {
		setContentView(R.layout.exercise_time_adjust_saved_activity);
		// Get all components
		txtExerciseDate = (TextView) findViewById(R.id.txtExerciseDate);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtExercisedTime = (TextView) findViewById(R.id.txtExercizedTime);
		txtStartTimetitle = (TextView) findViewById(R.id.txtstarttimetitle);
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtDistanceLabel = (TextView) findViewById(R.id.txtDistanceLabel);
		btnDeleteActivity = (Button) findViewById(R.id.btnDeleteActivity);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		distanceSeparator = (TableRow) findViewById(R.id.distanceseparator);
		distanceRow = (TableRow) findViewById(R.id.distanceraw);
		// distance row is no need to show first, it will be visible only if it
		// is distnacebased exercise

		tableRowExercizedTime = (TableRow) findViewById(R.id.tableRowExercizedTime);
		tableRowStartTime = (TableRow) findViewById(R.id.tableRowStartTime);

		mActionBarHelper = new NxrActionBarMenuHelper(this,
				DisplayConstants.EXERCISE_HISTORY_HEADING, true);
		savedActivitiesController = SavedActivitiesController.getInstance(this);

		// Without this extra, the distance rows keep the visibility set in the layout and
		// isDistanceBased stays false.
		if (getIntent().hasExtra("ExerciseIsDistanceBased")) {
			isDistanceBased = getIntent().getBooleanExtra(
					"ExerciseIsDistanceBased", true);
			txtDistance.setRawInputType(InputType.TYPE_CLASS_PHONE);
			// ---Show the distance row only for distance based exercises
			if (isDistanceBased) {
				distanceSeparator.setVisibility(View.VISIBLE);
				distanceRow.setVisibility(View.VISIBLE);
			} else {
				distanceSeparator.setVisibility(View.GONE);
				distanceRow.setVisibility(View.GONE);
			}
		}
		if (getIntent().hasExtra("savedActivityIndex")) {
			savedActivityIndex = getIntent().getIntExtra("savedActivityIndex",
					0);
			// A negative index leaves session null, so the rows keep their layout text and submit
			// is ignored.
			if (savedActivityIndex > -1) {
				session = savedActivitiesController
						.getActivity(savedActivityIndex);
				if (mActionBarHelper.getHeaderView() != null)
					mActionBarHelper.getHeaderView().setText(
							session.exerciseDisplayActivity);
				Date dateSent = new Date();
				DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
				DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
				timeFormat.setTimeZone(TimeZone.getDefault());
				// If startTime cannot be parsed, the exception is swallowed and both the date and
				// time fields keep their layout text.
				try {
					dateSent = Funcs.convertDateFromString(session.startTime);
					String time = timeFormat.format(dateSent);
					String date = dateFormat.format(dateSent);
					txtExerciseDate.setText(date);
					txtStartTime.setText(time);
				} catch (Exception e) {
				}

				// Example: 5400 seconds becomes 5,400,000 ms. toHours gives 1, and subtracting
				// 3,600,000 ms leaves 1,800,000, which is 30 minutes, so the row reads "1 Hours 30
				// Minutes ".
				long millis = session.secondsExercised * 1000;
				// These locals shadow the hours and mins fields, so the fields remain 0 until the
				// time editor returns.
				long hours = 0;
				long mins = 0;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

					hours = TimeUnit.MILLISECONDS.toHours(millis);
					millis -= TimeUnit.HOURS.toMillis(hours);
					mins = TimeUnit.MILLISECONDS.toMinutes(millis);

				} else {
					// On older platforms the hour count wraps modulo 24, so 25 hours would display
					// as 1.
					hours = (millis / (1000 * 60 * 60)) % 24;
					mins = (millis / (1000 * 60)) % 60;
				}
				StringBuilder stbTime = new StringBuilder(64);
				stbTime.append(hours);
				stbTime.append(" Hours ");

				stbTime.append(mins);
				stbTime.append(" Minutes ");
				txtExercisedTime.setText(stbTime.toString());
				if (isDistanceBased) {
					StringBuilder stbDistance = new StringBuilder();
					StringBuilder stbDistance2 = new StringBuilder();
					NumberFormat formatter = new DecimalFormat("#0.00");
					checkUnitOfDistance();
					int distance = 0;
					// A null stored distance is shown as 0.
					if (session.distanceInMeters != null) {
						distance = session.distanceInMeters;
					}
					if (showDistanceInMiles) {
						txtDistanceLabel
								.setText(Funcs
										.getValueFromString(
												R.string.exercise_time_adjst_Dis_track,
												getApplicationContext()));
						// Converts metres to miles via kilometres: 5000 m is 5.0 km, and times
						// 0.621371192 gives 3.1068…, which the #0.00 pattern formats as "3.11
						// miles ".
						stbDistance
								.append(formatter.format((distance / 1000d) * .621371192)
										+ " miles ");
						stbDistance2.append(formatter.format(distance / 1000d
								* .621371192));
					} else {
						txtDistanceLabel
								.setText(Funcs
										.getValueFromString(
												R.string.exercise_time_adjst_Dis_track,
												getApplicationContext()));
						// Metric display of the same input: 5000 m shows as "5.00 km ".
						stbDistance.append(formatter.format((distance / 1000d))
								+ " km ");
						stbDistance2.append(formatter.format((distance / 1000d)));
					}
					txtDistance.setText(stbDistance.toString());
				}

			}
		}
		// loadValues reads the remaining intent extras and the stored uuid, and creates the
		// LocationHelper.
		loadValues();
		userInfo = getDataLayer().getUserInfo();
	}

	@Override
	public void setListeners() {

		// Submit is ignored unless a session was loaded and has not been deleted.
		btnSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (session != null && savedActivityIndex != -1)
					submitExercise();
			}
		});

		// Both the text and its whole row open the time editor.
		txtExercisedTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startTimeFinishedDialog();

			}
		});

		tableRowExercizedTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startTimeFinishedDialog();

			}
		});

		// Both the distance text and its row open the distance editor.
		txtDistance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startDistanceExerciseDialog();
			}
		});

		distanceRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startDistanceExerciseDialog();
			}
		});

		// Removes the saved entry but keeps the screen open. Resetting the index stops later
		// submits and repeated deletes from reaching the controller. Any exception from the
		// controller is ignored.
		btnDeleteActivity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (savedActivityIndex != -1) {
						savedActivitiesController
								.deleteActivity(savedActivityIndex);
						savedActivityIndex = -1;
					}
				} catch (Exception e) {
				}
			}
		});

	}

	@Override
	public void loadData() {
	}

	@Override
	public void fetchData() {

	}

	// Private Functions
	private void loadValues() {
		if (hours > 0 && mins > 0) {
			StringBuilder stbTime = new StringBuilder();
			stbTime.append(hours);
			stbTime.append("h ");
			stbTime.append(mins);
			stbTime.append("m ");

		} else if (hours > 0) {
			StringBuilder stbTime = new StringBuilder();
			stbTime.append(hours);
			stbTime.append("h ");
		} else if (mins > 0) {
			StringBuilder stbTime = new StringBuilder();
			stbTime.append(mins);
			stbTime.append("m ");
		}

		// Set Exercise Values
		exerciseAccelarationThreshold = getIntent().getFloatExtra("ExerciseAT",
				0);
		exerciseInActivityGracePeriod = getIntent().getIntExtra("ExerciseDP",
				0);
		exerciseDisplayTitle = getIntent().getStringExtra("ExerciseDisplayName");
		UUID = PreferenceHelper.getStringPreference(this, "UserPreferences",
				"uuid", "");
		locHelper = new LocationHelper(this);
	}

	private void showHomePage(Bundle bundle) {
		final Intent nextScreen = new Intent(this, ContainerActivity.class);
		// NEW_TASK with CLEAR_TOP brings an existing ContainerActivity forward and removes the
		// activities above it. The bundle carries SubmitScore set to true.
		nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextScreen.putExtras(bundle);
		Log.e("", "----> starting container");
		startActivity(nextScreen);
	}

	/**
	 * Submit exercise.
	 */
	private void submitExercise() {
		// Without connectivity, only a toast is shown and the session is left untouched. The user
		// cache is invalidated as soon as the task starts, before its result is known.
		if (Funcs.isInternetReachable(this)) {
			new SubmitExerciseAsyncTask(this).execute();
			CacheConstants.makeUserCacheInvaid();
		} else
			Funcs.showShortToast(Funcs.getValueFromString(
					R.string.Toast_InternetNotAvailabel,
					getApplicationContext()), this);

	}

	/**
	 * The Class SubmitExerciseAsyncTask.
	 */
	private class SubmitExerciseAsyncTask extends
			AsyncTask<Integer, Integer, Void> {

		/** The _context. */
		Context _context;

		/** The progress message. */
		String progressMessage = "", errorCode;

		/** The custom Progress. */
		Dialog customProgress;

		/** The txt progress info. */
		TextView txtProgressInfo;

		/** The progress bar horizontal. */
		ProgressBar progressBarHorizontal;

		/**
		 * Holds the controller's result map only when that map is non-empty and has no serverError
		 * key. onPostExecute treats a non-null value as success.
		 */
		HashMap<String, Object> _winnings;

		/**
		 * Instantiates a new submit exercise async task.
		 * 
		 * @param context
		 *            the context
		 */
		public SubmitExerciseAsyncTask(Context context) {
			// Runs on the UI thread, since the task is built in submitExercise. It starts a Flurry
			// session, which onPostExecute ends, and shows the progress dialog whose views
			// onProgressUpdate later updates. Exceptions here are swallowed.
			this._context = context;
			try {

				FlurryHelper.startSession(ExerciseTimeAdjustSavedActivity.this);

				customProgress = Funcs
						.getCustomProgressDialog(ExerciseTimeAdjustSavedActivity.this);
				txtProgressInfo = (TextView) customProgress
						.findViewById(R.id.txtProgressInfo);
				progressBarHorizontal = (ProgressBar) customProgress
						.findViewById(R.id.progressBarHorizontal);
				customProgress.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// progressMessage is set before each publishProgress, so each message is shown with
			// its percentage: 20, 40, 80 and 99.
			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_1;
			publishProgress(20);

			// The edited time replaces the stored seconds only when it is non-zero. For example, 1
			// hour 30 minutes becomes 3600 + 1800 = 5400 seconds.
			if (hours != 0 || mins != 0) {
				session.secondsExercised = hours * 60 * 60 + mins * 60;
			}

			// A session that is not distance-based is sent with a distance of 0.
			if (!isDistanceBased)
				session.distanceInMeters = 0;

			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_2;
			publishProgress(40);
			// A blocking call on the background thread. The uuid comes from the same preference
			// that loadValues read.
			HashMap<String, Object> resultMap = savedActivitiesController
					.submitSavedActivity(
							session,
							_context,
							PreferenceHelper
									.getStringPreference(
											ExerciseTimeAdjustSavedActivity.this,
											"UserPreferences", "uuid"));
			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_3;
			publishProgress(80);

			// A null or empty map leaves both errorCode and _winnings null, which onPostExecute
			// reports as a connection error.
			if (resultMap != null && resultMap.size() > 0) {
				Map<String, String> analysisMap = new HashMap<String, String>();
				// Filling the analytics fields is best effort. An exception stops further keys
				// from being added, but the event is still logged with the keys already put.
				try {
					if (session != null)
						analysisMap.put("activity", session.exerciseActivity);
					analysisMap.put("name", userInfo.userID);
					analysisMap.put("secondsExercised",
							String.valueOf(session.secondsExercised));
				} catch (Exception e) {
				}

				if (resultMap.containsKey("serverError")) {
					errorCode = resultMap.get("serverError").toString();
				} else {
					_winnings = resultMap;
				}
				progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_4;

				publishProgress(99);
				FlurryHelper.logEvent("V:Nxr.SendData", analysisMap);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Ends the Flurry session started in the constructor.
			FlurryHelper.endSession(ExerciseTimeAdjustSavedActivity.this);
			customProgress.dismiss();
			if (_winnings != null) {
				try {

					// On success the saved copy is removed, unless the user has already deleted
					// it. ContainerActivity is then shown and this screen finishes.
					if (savedActivityIndex != -1) {
						savedActivitiesController
								.deleteActivity(savedActivityIndex);
					}

				} catch (Exception e) {
				}

				final Bundle submitBundle = new Bundle();
				submitBundle.putBoolean("SubmitScore", true);
				showHomePage(submitBundle);
				CacheConstants.makeUserCacheInvaid();
				finish();
			} else if (errorCode != null) {
				// The server error code picks the alert: 403 and 555 each have their own message,
				// and any other code gets a generic one.
				if (errorCode.equals("403"))
					Funcs.showAlertDialog(
							MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN,
							MessagesConstants.ERROR_USER_ACCOUNT_TITLE,
							ExerciseTimeAdjustSavedActivity.this);
				else if (errorCode.equals("555"))
					Funcs.showAlertDialog(
							MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS,
							MessagesConstants.ERROR_SESSION_OVERLAPS_TITLE,
							ExerciseTimeAdjustSavedActivity.this);
				else
					Funcs.showAlertDialog(
							MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED,
							MessagesConstants.ERROR_TITLE,
							ExerciseTimeAdjustSavedActivity.this);
			} else
				Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_CONNECTION_ERROR,
							MessagesConstants.ERROR_TITLE,
							ExerciseTimeAdjustSavedActivity.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread and reads progressMessage, which the background thread wrote
			// just before publishing.
			progressBarHorizontal.setProgress(values[0]);
			txtProgressInfo.setText(progressMessage);
		}
	}

	public void startTimeFinishedDialog() {
		// Passes the current seconds so the editor can start from them; motionTracked is the
		// inverse of isSelfReported. The result comes back under TIME_FINISHED_DIALOG.
		final Intent intent = new Intent(this, ExercisedTimeUpdateActivity.class);
		intent.putExtra(IS_DISTANCE_BASED, isDistanceBased);
		if (session != null)
			intent.putExtra("secondsExercised", session.secondsExercised);
		if (isSelfReported)
			intent.putExtra("motionTracked", false);
		else
			intent.putExtra("motionTracked", true);
		startActivityForResult(intent, TIME_FINISHED_DIALOG);

	}

	public void startDistanceExerciseDialog() {
		// Reopens the distance editor with the last returned parts, or 0 and 0 before any edit,
		// rather than with the session's stored distance.
		final Intent intent = new Intent(this,
				ExercisedDistanceUpdateActivity.class);
		intent.putExtra(DISTANCE_TENS, distanceTens);
		intent.putExtra(DISTANCE_DECIMALS, distanceDecimals);
		if (isSelfReported) {
			intent.putExtra("motionTracked", false);

		} else {
			intent.putExtra("motionTracked", true);
		}
		startActivityForResult(intent, DISTANCE_EXERCISED_DIALOG);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so earlier edits stay in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TIME_FINISHED_DIALOG: {
				// Stored in the fields that SubmitExerciseAsyncTask converts to seconds.
				hours = data.getIntExtra(HOURS, 0);
				mins = data.getIntExtra(MINS, 0);
				txtExercisedTime
						.setText(hours
								+ Funcs.getValueFromString(R.string.text_hours,
										getApplicationContext()) + mins
								+ Funcs.getValueFromString(
										R.string.text_minutes,
										getApplicationContext()));
				timeFinishedDisplayText = data
						.getStringExtra(DISPLAY_TEXT_TIME_FINISH);

				break;
			}
			case TIME_EXERCISED_DIALOG: {

				break;
			}
			case DISTANCE_EXERCISED_DIALOG: {
				distanceTens = data.getIntExtra(DISTANCE_TENS, 0);
				distanceDecimals = data.getIntExtra(DISTANCE_DECIMALS, 0);
				distanceInMeters = data.getLongExtra(DISTANCE_IN_METERS, 0);
				// The metre value is narrowed to int and written straight into the session, so it
				// is submitted without further edits. The display is rebuilt from the two parts:
				// tens 3 and decimals 5 read "3.5 miles" or "3.5 km".
				session.distanceInMeters = (int) distanceInMeters;
				checkUnitOfDistance();
				StringBuilder stbDistance = new StringBuilder();
				if (showDistanceInMiles) {
					stbDistance.append(distanceTens);
					stbDistance.append(".").append(distanceDecimals)
							.append(" miles");
				} else {
					stbDistance.append(distanceTens);
					stbDistance.append(".").append(distanceDecimals)
							.append(" km");
				}
				txtDistance.setText(stbDistance.toString());
				break;
			}
			}// switch
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with startSession in onResume.
		FlurryHelper.endSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		FlurryHelper.startSession(this);
	}

	private void checkUnitOfDistance() {
		// Defaults to English, meaning miles, when no preference is stored.
		String unit = PreferenceHelper.getStringPreference(this, "displayPrefs",
				"distance", "English");
		if (unit.contentEquals("English")) {
			showDistanceInMiles = true;
		} else if (unit.contentEquals("Metric")) {
			showDistanceInMiles = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {

		// The action bar home button closes this screen without submitting. Other items go to the
		// superclass.
		case android.R.id.home:
			finish();
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

}
