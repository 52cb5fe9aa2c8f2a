package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltato.client.android.R;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.ExerciseSessionEvent;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.NotificationHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Opened by ExerciseFragment (startActivityForResult) when a tracked exercise is stopped; the
 * exercise is then saved as the activity in progress. It shows the exercise and offers:
 * <ul>
 * <li>Submit: POST exerciseSession/{uuid}, then home with the winnings ("SubmitScore",
 * "Winnings", "ExerciseSession"). A failed submit leaves it in the saved list.</li>
 * <li>Save for later: moves it to the saved list and goes home.</li>
 * <li>Resume: RESULT_OK with the extras it got, so the fragment loads the activity in progress and
 * resumes it.</li>
 * <li>Discard: after a confirmation, drops it and goes home.</li>
 * </ul>
 * Back returns RESULT_CANCELED and leaves the exercise paused on the tracking screen.
 */
public class ExerciseSubmitActivity extends BaseActivity implements View.OnClickListener {

	TextView txtExerciseName, txtDuration, txtDistance;
	Button btnSubmit, btnSaveForLater, btnResume, btnDiscard;
	private NxrActionBarMenuHelper mActionBarHelper;
	private SavedActivitiesController savedActivitiesController;

	String exerciseName;
	String exerciseDisplayName;
	boolean isDistanceBased;

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	private ExerciseData getExerciseData() {
		return getZaltatoApplication().getExerciseDataInstance();
	}

	@Override
	public void fetchData() {
	}

	@Override
	public void initComponents() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		setContentView(R.layout.activity_exercise_submit);
		txtExerciseName = (TextView) findViewById(R.id.txtExerciseName);
		txtDuration = (TextView) findViewById(R.id.txtDuration);
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSaveForLater = (Button) findViewById(R.id.btnSaveForLater);
		btnResume = (Button) findViewById(R.id.btnResume);
		btnDiscard = (Button) findViewById(R.id.btnDiscard);

		exerciseName = getIntent().getStringExtra("ExerciseName");
		exerciseDisplayName = getIntent().getStringExtra("ExerciseDisplayName");
		isDistanceBased = getIntent().getBooleanExtra("ExerciseIsDistanceBased", false);

		savedActivitiesController = SavedActivitiesController.getInstance(this);
		mActionBarHelper = new NxrActionBarMenuHelper(this, getString(R.string.exercise_submit_heading), true);
	}

	@Override
	public void setListeners() {
		btnSubmit.setOnClickListener(this);
		btnSaveForLater.setOnClickListener(this);
		btnResume.setOnClickListener(this);
		btnDiscard.setOnClickListener(this);
	}

	/**
	 * Duration as h:mm:ss; distance in miles or km after the "distance" display preference, shown
	 * only for distance-based exercises.
	 */
	@Override
	public void loadData() {
		txtExerciseName.setText(exerciseDisplayName != null ? exerciseDisplayName : exerciseName);

		long seconds = getExerciseData().getExerciseDurationMillis() / 1000;
		txtDuration.setText(String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60));

		if (isDistanceBased) {
			double km = getExerciseData().getDistanceInMeters() / 1000d;
			DecimalFormat formatter = new DecimalFormat("#0.00");
			String distanceDisplayType = PreferenceHelper.getStringPreference(this, "displayPrefs", "distance", "English");
			if (distanceDisplayType.equals("English"))
				txtDistance.setText(getString(R.string.exercise_submit_distance_miles, formatter.format(km * 0.6213f)));
			else
				txtDistance.setText(getString(R.string.exercise_submit_distance_km, formatter.format(km)));
			txtDistance.setVisibility(View.VISIBLE);
		} else {
			txtDistance.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (Funcs.isInternetReachable(getApplicationContext()))
				new SubmitExerciseTask().execute(buildSession());
			else
				Funcs.showAlertDialog(MessagesConstants.ERROR_INTERNET_NOT_FOUND, "Error", this);
			break;
		case R.id.btnSaveForLater:
			savedActivitiesController.saveActivity(buildSession());
			finishCurrentExercise();
			goHome(null, null);
			break;
		case R.id.btnResume:
			Intent data = new Intent();
			if (getIntent().getExtras() != null)
				data.putExtras(getIntent().getExtras());
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btnDiscard:
			confirmDiscard();
			break;
		default:
			break;
		}
	}

	private void confirmDiscard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(MessagesConstants.ACTIVITY_DISCARD_DIALOG_TEXT).setCancelable(true)
				.setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finishCurrentExercise();
						goHome(null, null);
					}
				}).setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * The finished session from the tracked data: the start event and start time set when
	 * tracking began, a stop event now, the seconds exercised and, for distance-based exercises,
	 * the distance. The timing fields let the saved list resume it.
	 */
	private ExerciseSession buildSession() {
		ExerciseData data = getExerciseData();
		ExerciseSession session = data.getExerciseSession() != null ? data.getExerciseSession() : new ExerciseSession();
		if (session.events == null)
			session.events = new ArrayList<ExerciseSessionEvent>();

		long durationMillis = data.getExerciseDurationMillis();
		Date now = new Date();
		session.exerciseActivity = exerciseName;
		session.exerciseDisplayActivity = exerciseDisplayName;
		if (session.startTime == null || session.startTime.equals(""))
			session.startTime = Funcs.getDateInGroovyFormat(new Date(now.getTime() - durationMillis));
		session.endTime = Funcs.getDateInGroovyFormat(now);
		session.secondsExercised = (int) (durationMillis / 1000);
		session.distanceInMeters = isDistanceBased ? data.getDistanceInMeters() : 0;
		if (session.id == null || session.id.equals(""))
			session.id = Funcs.getUUID();
		if (session.metricsFile == null)
			session.metricsFile = "";

		ExerciseSessionEvent event = new ExerciseSessionEvent();
		event.duration = 0;
		event.name = "stop";
		event.time = session.endTime;
		session.events.add(event);

		session.exerciseDuartionMillis = durationMillis;
		session.startTimeMillis = data.getExerciseStartTime();
		session.pausedDuration = data.getExercisePausedDuration();
		session.pauseTimeMillis = data.getExercisePauseTimeMillis();
		session.lastFileModificationTimeMillis = data.getLastFileModifyMillis();
		session.totalInActivityTime = data.getTotalInActivityTime();
		return session;
	}

	/**
	 * Ends the activity in progress and resets the shared exercise state.
	 */
	private void finishCurrentExercise() {
		savedActivitiesController.currentExerciseDiscardedOrFinished();
		getExerciseData().initializeExerciseData();
		getZaltatoApplication().clearExerciseData();
		NotificationHelper.clearNotifications(this);
		PreferenceHelper.putStringPreference(this, "exerciseActivityCount", "progressActivityName", "");
	}

	/**
	 * Restarts ContainerActivity on its home fragment (CLEAR_TOP without SINGLE_TOP, so the
	 * tracking screen goes). With winnings, home gets them as a submitted score.
	 */
	private void goHome(ExerciseSession session, HashMap<String, Object> winnings) {
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("open_fragment", 0);
		if (winnings != null) {
			intent.putExtra("SubmitScore", true);
			intent.putExtra("Winnings", winnings);
			intent.putExtra("ExerciseSession", session);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Submits through SavedActivitiesController, which keeps the session in the saved list when
	 * the server does not take it. The reply is either the winnings or a "serverError" code.
	 */
	private class SubmitExerciseTask extends AsyncTask<ExerciseSession, Void, HashMap<String, Object>> {
		ProgressDialog progressDialog;
		ExerciseSession session;

		@Override
		protected void onPreExecute() {
			btnSubmit.setEnabled(false);
			try {
				progressDialog = Funcs.getProgressDialog(ExerciseSubmitActivity.this);
			} catch (Exception e) {
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(ExerciseSession... params) {
			session = params[0];
			String uuid = PreferenceHelper.getStringPreference(ExerciseSubmitActivity.this, "UserPreferences", "uuid");
			return savedActivitiesController.submitSavedActivity(session, ExerciseSubmitActivity.this, uuid);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			finishCurrentExercise();

			if (result != null && result.size() > 0 && !result.containsKey("serverError")) {
				result.put("startTime", Funcs.getFormatedDate(Funcs.getFormatedDate(session.startTime, "MM/dd/yyyy HH:mm:ss Z"),
						"yyyy-MM-dd'T'HH:mm:ss'Z'", "Etc/UTC"));
				result.put("endTime", Funcs.getFormatedDate(Funcs.getFormatedDate(session.endTime, "MM/dd/yyyy HH:mm:ss Z"),
						"yyyy-MM-dd'T'HH:mm:ss'Z'", "Etc/UTC"));
				result.put("exerciseId", session.id);
				Winnings winning = new Model().parseWinnings(result);

				Gson gson = new Gson();
				PreferenceHelper.putStringPreference(ExerciseSubmitActivity.this, "winningsDetails", "ExerciseSession", gson.toJson(session));
				PreferenceHelper.putStringPreference(ExerciseSubmitActivity.this, "winningsDetails", "lastActivityID", session.id);
				PreferenceHelper.putStringPreference(ExerciseSubmitActivity.this, "winningsDetails", "winnings_hash", result.toString());
				PreferenceHelper.putStringPreference(ExerciseSubmitActivity.this, "winningsDetails", "winnings", gson.toJson(winning));
				CacheConstants.makeUserCacheInvaid();
				goHome(session, result);
				return;
			}

			// Not submitted: the session stays in the saved list; the message says why.
			String errorCode = result != null && result.containsKey("serverError") ? result.get("serverError").toString() : null;
			String message;
			if ("403".equals(errorCode))
				message = MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN;
			else if ("555".equals(errorCode))
				message = MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS;
			else
				message = MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED;
			Funcs.showShortToast(message, ExerciseSubmitActivity.this);
			goHome(null, null);
		}
	}
}
