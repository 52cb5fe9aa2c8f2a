/*
 * Lets the user report a finished workout by hand, send it to the server or keep it on the device,
 * and then walk through a chain of reward ads. The user picks one of the last eight days in a date
 * strip. The exercise, duration, start time and distance come back from picker activities through
 * onActivityResult, which updates shared fields (hours, mins, startVal, timeStarted, distanceTens,
 * distanceDecimals). loadValues then redraws the form from those fields and showNextInputPopup
 * opens the next empty picker. Submitting builds an ExerciseSession in SubmitExerciseAsyncTask,
 * and a successful reply starts the vendor chain in executeRewardsFlow, whose callbacks end in
 * continueDialogDismissal. The Save menu item builds the same session but stores it locally
 * through saveActivity.
 */
package com.zaltato.client.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.lootsiehybrid.Garmeza;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.ExerciseListPopUpActivity;
import com.zaltato.client.android.activities.SelfReportDistanceActivity;
import com.zaltato.client.android.activities.SelfReportStartTimeActivity;
import com.zaltato.client.android.activities.SelfReportTotalTimeActivity;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.EndLocation;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.ExerciseSessionEvent;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WeatherResponse;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.KiipHelper;
import com.zaltato.client.android.helpers.LocationHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.MpointsCheckService;
import com.zaltato.client.android.task.WeatherTask;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.lorlanix.CommentUtils;
import com.lorlanix.entity.Comment;
import com.lorlanix.entity.Entity;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.comment.CommentAddListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class SelfReportFragment extends Fragment implements OnClickListener,
		InterstitialAdListener, IAchievementReached, IAdEventsListener {
	/**
	 * Obtained in onCreateView; saveActivity hands finished sessions to it for local storage.
	 */
	private SavedActivitiesController savedActivitiesController;
	/**
	 * Position of the chosen day in the date strip: 0 is seven days ago and 7 is today. It is
	 * static, so the strip's click handler and every instance share it, and isToday tests it
	 * against 7.
	 */
	static int selectedDateIndex = 7;
	HorizontalScrollView calendarScroller;
	LinearLayout dateScroller;
	TextView txtActivityName, txtProgressInfo;
	LocationHelper locHelper;
	EditText txtComment;
	UserInfo userInfo;
	View mainView;
	/**
	 * Day of month and month of the chosen strip item, recomputed from selectedDateIndex by
	 * setSelectedDay and setSelectedMonth; setStartTime uses them to date the start time.
	 */
	int selectedDay;
	int selectedMonth;
	ProgressBar progressBarHorizontal;
	TextView txtDistanceValue;
	TextView startTimeValueText;
	public Activity activity;
	Exercise exercise;
	Context mContext;
	FragmentActivity mActivity;
	/**
	 * Hour of day, 0 to 23, of the start time last returned by the start time picker; it is static
	 * like selectedDateIndex.
	 */
	static int selectedTimeIndex = 0;
	/**
	 * Start of the workout. onCreateView, setStartTime, the start time picker, getJustFinishedTime
	 * and setStartYear all reassign it, and every session built here takes its start time and end
	 * time from it.
	 */
	public Date timeStarted;

	TextView durationValueText;
	String timeStartededDisplayText;
	InterstitialAd interstitialAd;
	Dialog customProgress;

	/**
	 * Session kept after a successful submit so that later callbacks (Kiip, Mediabrix, timeout,
	 * onResume) can pass it to continueDialogDismissal.
	 */
	ExerciseSession _session;
	/**
	 * Both handlers post to the thread that creates the fragment. One drives the progress bar
	 * ticks during a submit, and the other fires the 10-second rewards timeout.
	 */
	final Handler handlerprogressvalue = new Handler();
	final Handler RewardsUpdateMaxTimeHandler = new Handler();

	/**
	 * While false, RewardsMaxTimeRunnable may still finish the flow. continueDialogDismissal sets
	 * it true, and so does onPause once rewards have started while the screen is on.
	 */
	boolean RewardsShowed = false;
	/**
	 * Set true in onPostExecute after a successful submit; onPause only marks rewards as shown
	 * once this is true.
	 */
	boolean RewardsInitializationStart = false;
	boolean isSubmitExerciseOnProcess = false;

	String mCountyCode;

	Button btnSubmitButton, btnCancel;

	public static final String EXERCISE_NAME = "exerciseName";
	public static final String DISPLAY_TEXT_TIME_FINISH = "display";
	public static final String DATE_IN_MILLIS = "date";
	public static final String IS_DISTANCE_BASED = "isDistance";
	public static final String HOURS = "hours";
	public static final String MINS = "mins";

	public static final String DISTANCE_TENS = "distanceTens";
	public static final String DISTANCE_DECIMALS = "distanceDecimals";
	public static final String DISTANCE_IN_METERS = "distanceInMeters";
	public static final String EXERCISE_AT = "ExerciseAT";
	public static final String EXERCISE_DP = "ExerciseDP";
	public static final String EXERCISE_DISPLAY_NAME = "ExerciseDisplayName";
	public static final String EXERCISE_IS_DISTANCE_BASED = "ExerciseIsDistanceBased";

	/**
	 * Request codes for the picker activities; onActivityResult branches on these same values.
	 */
	final int TIME_STARTED_DIALOG = 11;
	final int TIME_EXERCISED_DIALOG = 22;
	final int DISTANCE_EXERCISED_DIALOG = 33;
	final int EXERCISE_NAME_DIALOG = 44;
	Winnings winning;

	/**
	 * Start time in minutes after midnight, -1 until the user picks one; endVal is startVal plus
	 * the duration in minutes.
	 */
	int startVal = -1;
	int endVal = 0;
	int distanceVal = 0;
	public int hours = 0;
	public int mins = 0;
	// This is to make sure that distance is in miles by default
	private boolean showDistanceInMiles = true;
	/**
	 * Distance is held as a whole part and a single tenths digit, so 3 and 1 show as "3.1";
	 * getCurrentDistance turns the pair into metres at submit time.
	 */
	private boolean showDistanceToast = false;
	private boolean isActivityNameDialogShown = false;
	private int distanceTens = 0;
	private int distanceDecimals = 0;
	private long distanceInMeters = 0;
	/**
	 * Parsed from the step box at submit; a value that does not parse becomes 0.
	 */
	private int stepsCount = 0;
	String exerciseDisplayTitle = "";
	/**
	 * User id read from preferences in loadValues and sent with each submitted session.
	 */
	String UUID = "";
	String exerciseTitle;
	float exerciseAccelarationThreshold;
	int exerciseInActivityGracePeriod;

	/**
	 * Winnings map from the last successful submit; the rewards callbacks pass it to
	 * continueDialogDismissal.
	 */
	HashMap<String, Object> response_winnings;
	/**
	 * Records actions in continueDialogDismissal when the mPoints preference is on.
	 */
	NXRRewardsManager nxr;
	ExerciseSession session;
	Bundle arguments;
	private boolean isfirsttime = true;

	/********************* For Logic of Garmeza API ********************************************/
	private boolean garmezaCallisMade = false;
	/**
	 * Holds the winnings that were current when the Garmeza branch of continueDialogDismissal ran.
	 */
	private HashMap<String, Object> response_winnings_for_garmeza = null;

	/**
	 * Next position in rewardKeys for executeRewardsFlow. Each vendor step advances it before its
	 * result arrives.
	 */
	private int rewardExecutionIndex = 0;

	/**
	 * Set by the Kiip content listener; when the Kiip reward is dismissed it decides whether a
	 * Rejected event is also logged.
	 */
	boolean isKiipRedeemed = false;
	/**
	 * Vendor codes in the order the server listed them (1 Kiip, 2 Mediabrix, 4 Facebook), filled
	 * by addKeysToRewardList.
	 */
	private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();

	// Mediabrix variables
	boolean isMediabrixReadyToShow = false;
	/**
	 * Set when the chain reaches Mediabrix before its ad is ready, so onAdReady shows the ad, or
	 * onAdUnavailable moves on, once the answer arrives.
	 */
	boolean doShowMediabrixAd = false;
	/**
	 * Set by onAdUnavailable; if the chain reaches Mediabrix after this, it skips straight to the
	 * next vendor.
	 */
	boolean isMediaBrixUnAvailable = false;
	/**
	 * Set by onAdRewardConfirmation; onAdClosed then sends message 1 (bonus) instead of 0.
	 */
	boolean isMediabrixRewardReceived = false;
	/**
	 * Message 2 with no reward sequence needs two arrivals: the first sets this flag and the
	 * second finishes.
	 */
	boolean isDismissWinningsViewIfNoReward = false;
	/**
	 * Makes the main body of continueDialogDismissal run at most once per fragment, even though
	 * several callbacks may call it.
	 */
	private boolean isContinueDialodCalled = false;
	private boolean isOnPostExecute = false;
	/**
	 * Written on the background thread of the submit task and read by onProgressUpdate on the main
	 * thread, so the text shown is whatever was last stored when the update runs.
	 */
	String progressMessage = "";
	/**
	 * Set when the Facebook interstitial is dismissed; onResume then clears it and finishes the
	 * flow.
	 */
	boolean callDialogDismissal = false;

	/**
	 * Only RESULT_OK is handled; a cancelled picker leaves every field as it was. Each branch
	 * stores the returned values, highlights the first input still unfilled, and then loadValues
	 * redraws the whole form from the stored fields. Because the highlight checks read the
	 * on-screen text before loadValues refreshes it, they test the texts as they were before this
	 * result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == FragmentActivity.RESULT_OK) {
			if (requestCode == TIME_EXERCISED_DIALOG) {
				hours = data.getIntExtra(HOURS, 0);
				mins = data.getIntExtra(MINS, 0);
				// Example: a start of 7:00am (startVal 420) with 1 hr 30 min gives endVal 420 + 90
				// = 510.
				endVal = startVal + (hours * 60) + mins;
				if (txtActivityName
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_activityname))) {
					// The highlight order is activity name, then duration (hours and mins both
					// zero), then start time; when all are filled, every field returns to the
					// normal font.
					ChangeNextLogicalInput(txtActivityName);
				} else if (hours == 0 && mins == 0) {
					ChangeNextLogicalInput(durationValueText);
				} else if (startTimeValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_starttime))) {
					ChangeNextLogicalInput(startTimeValueText);
				} else {
					setNormalFontForAllInput();
				}

			} else if (requestCode == TIME_STARTED_DIALOG) {
				// Falls back to the current time if the picker sent no date.
				long timeInMillis = data.getLongExtra(DATE_IN_MILLIS,
						Calendar.getInstance().getTimeInMillis());
				timeStarted = new Date(timeInMillis);
				timeStartededDisplayText = data
						.getStringExtra(DISPLAY_TEXT_TIME_FINISH);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(timeStarted);

				// Calendar.HOUR runs 0 to 11, so PM adds 720 minutes. Example: 2:15pm gives 2 * 60
				// + 15 + 720 = 855.
				startVal = calendar.get(Calendar.HOUR) * 60
						+ calendar.get(Calendar.MINUTE);
				if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
					// pm
					startVal += 12 * 60;

				}
				endVal = startVal + (hours * 60) + mins;
				// Converts to a 0 to 23 hour: AM keeps HOUR as is, and PM adds 12, so 2pm gives
				// 14.
				selectedTimeIndex = calendar.get(Calendar.AM_PM) == Calendar.AM ? (calendar
						.get(Calendar.HOUR) == 12 ? 0 : calendar
						.get(Calendar.HOUR)) : (calendar.get(Calendar.HOUR) + 12);
				if (txtActivityName
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_activityname))) {
					ChangeNextLogicalInput(txtActivityName);
				} else if (durationValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_duration))) {
					ChangeNextLogicalInput(durationValueText);
				} else if (startVal == -1) {
					ChangeNextLogicalInput(startTimeValueText);
				} else {
					setNormalFontForAllInput();
				}
			} else if (requestCode == DISTANCE_EXERCISED_DIALOG) {
				// Rereading the unit preference here keeps the stored distance, its label and its
				// conversion to metres in the same unit the picker used.
				distanceTens = data.getIntExtra(DISTANCE_TENS, 0);
				distanceDecimals = data.getIntExtra(DISTANCE_DECIMALS, 0);
				distanceInMeters = data.getLongExtra(DISTANCE_IN_METERS, 0);
				checkUnitOfDistance();
			} else if (requestCode == EXERCISE_NAME_DIALOG) {

				// The exercise is looked up again by its internal name; the display title is shown
				// with a trailing space.
				exerciseTitle = data.getStringExtra(EXERCISE_NAME);
				exerciseDisplayTitle = data
						.getStringExtra(EXERCISE_DISPLAY_NAME);
				exerciseAccelarationThreshold = data.getFloatExtra(EXERCISE_AT,
						0);
				exerciseInActivityGracePeriod = data.getIntExtra(EXERCISE_DP, 0);
				exercise = getDataLayer().searchExerciseType(exerciseTitle);
				final TextView tv = (TextView) mainView
						.findViewById(R.id.txtActivityName);
				tv.setText(exerciseDisplayTitle + " ");
				tv.setTextColor(getResources().getColor(R.color.white));
				if (tv.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_activityname))) {
					ChangeNextLogicalInput(tv);
				} else if (durationValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_duration))) {
					ChangeNextLogicalInput(durationValueText);
				} else if (startTimeValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_starttime))) {
					ChangeNextLogicalInput(startTimeValueText);
				} else {
					setNormalFontForAllInput();
				}
				// Visibility of the distance row follows the picker's flag, not the exercise
				// object.
				boolean isDistanceBased = data.getBooleanExtra(
						EXERCISE_IS_DISTANCE_BASED, false);
				if (isDistanceBased) {
					((LinearLayout) mainView.findViewById(R.id.distanceBlock))
							.setVisibility(View.VISIBLE);
				} else {
					((LinearLayout) mainView.findViewById(R.id.distanceBlock))
							.setVisibility(View.GONE);
				}
				// The first time an exercise is picked, the self-report tip preference is set to
				// true.
				if (!PreferenceHelper.getBooleanPreference(mActivity,
						"displayPrefs",
						"showSelfReportTip")) {
					savePreference(
							"displayPrefs",
							"showSelfReportTip",
							true);
				}
			}
			// loadValues ends in showNextInputPopup, so after this result the next empty picker
			// can open on its own. For example, picking an exercise while the duration is still
			// unset opens the duration picker at once.
			loadValues();
		}
	}

	/**
	 * Resets all three inputs first, so at most one of them is ever shown at 24sp bold.
	 */
	private void ChangeNextLogicalInput(TextView nextInput) {
		setNormalFontForAllInput();
		nextInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		nextInput.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Returns the name, duration and start time inputs to 16sp normal.
	 */
	private void setNormalFontForAllInput() {
		txtActivityName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtActivityName.setTypeface(null, Typeface.NORMAL);
		durationValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		durationValueText.setTypeface(null, Typeface.NORMAL);
		startTimeValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		startTimeValueText.setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * Attached in onCreateView to the start time and duration texts. After each change the submit
	 * button turns grey if any of the three inputs still shows its default text, and red
	 * otherwise.
	 */
	class validationChecker implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (txtActivityName
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.selfreport_default_activityname))
					|| startTimeValueText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.selfreport_default_starttime))
					|| durationValueText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.selfreport_default_duration))) {
				((Button) mainView.findViewById(R.id.btnSubmit))
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.grey_button_bg_rounded));

			} else {
				((Button) mainView.findViewById(R.id.btnSubmit))
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.red_button_bg_rounded));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Keeps the host as both context and FragmentActivity; mActivity is the context used for most
	 * preference reads in this class.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		mActivity = (FragmentActivity) activity;

	}

	/**
	 * For Submit, an incomplete form only highlights the first missing input. A complete form
	 * computes distance, steps and start time, then rejects a future start, a zero duration or no
	 * network before running SubmitExerciseAsyncTask. The other ids open their pickers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (txtActivityName
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.selfreport_default_activityname))
					|| startTimeValueText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.selfreport_default_starttime))
					|| durationValueText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.selfreport_default_duration))) {
				// Missing inputs are flagged in the order name, duration, start time. The duration
				// check uses hours and mins rather than the displayed text.
				if (txtActivityName
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_activityname))) {
					txtActivityName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					txtActivityName.requestFocus();
					txtActivityName.setTextColor(getResources().getColor(
							R.color.red));
					// Grows the text to 1.5 times its size around its centre for 500 ms; a repeat
					// count of 1 plays it twice. The listener then restores the colour.
					ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					anim.setRepeatCount(1);
					AnimationListener listener = new Textchange_AnimationListener(
							txtActivityName);
					anim.setAnimationListener(listener);
					txtActivityName.startAnimation(anim);
					ChangeNextLogicalInput(txtActivityName);
				} else if ((hours == 0 && mins == 0)) {
					durationValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							16);
					durationValueText.requestFocus();
					durationValueText.setTextColor(getResources().getColor(
							R.color.red));
					ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					anim.setRepeatCount(1);
					AnimationListener listener = new Textchange_AnimationListener(
							durationValueText);
					anim.setAnimationListener(listener);
					durationValueText.startAnimation(anim);
					ChangeNextLogicalInput(durationValueText);
				} else if (startTimeValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_starttime))) {
					startTimeValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							16);
					startTimeValueText.requestFocus();
					startTimeValueText.setTextColor(getResources().getColor(
							R.color.red));
					ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					anim.setRepeatCount(1);
					AnimationListener listener = new Textchange_AnimationListener(
							startTimeValueText);
					anim.setAnimationListener(listener);
					startTimeValueText.startAnimation(anim);
					ChangeNextLogicalInput(startTimeValueText);
				} else {
					setNormalFontForAllInput();
				}
			} else {
				// Metres are recomputed from the tens and decimals at the moment of submitting.
				distanceInMeters = getCurrentDistance();
				EditText stepCount = (EditText) mainView
						.findViewById(R.id.txtStepCount);
				// A blank step box keeps whatever stepsCount already held.
				if (!stepCount.getText().toString().trim().equals("")) {
					try {
						stepsCount = Integer.parseInt(stepCount.getText()
								.toString().trim());
					} catch (NumberFormatException nfe) {
						stepsCount = 0;
					}
				}

				// setStartTime rebuilds timeStarted from startVal and the chosen day. When the
				// start text reads "just finished", the start becomes now minus the duration
				// instead.
				setStartTime();
				if (isJustFinished()) {
					timeStarted = getJustFinishedTime();
				}
				// Only today's workouts can be in the future; see isStartTimeFutureValue.
				if (isStartTimeFutureValue()) {
					showFutureTimeAlert();
				} else {

					if ((hours == 0 && mins == 0)) {
						Funcs.showShortToast(
								Funcs.getValueFromString(
										R.string.toast_enter_complete,
										getActivity().getApplicationContext()),
								this.getActivity());
					} else {
						if (Funcs.isInternetReachable(getActivity())) {

							// The task's constructor shows the progress dialog before execute runs
							// the network work off the main thread.
							isSubmitExerciseOnProcess = true;
							SubmitExerciseAsyncTask exerciseSubmitTask = new SubmitExerciseAsyncTask(
									getActivity());
							exerciseSubmitTask.execute("");

						} else {
							Funcs.showShortToast(
									Funcs.getValueFromString(
											R.string.toast_no_internet,
											getActivity()
													.getApplicationContext()),
									this.getActivity());
						}

					}
				}
			}
			break;
		case R.id.txtActivityName:
			exerciseNameDialog();
			break;

		case R.id.durationValueText:
			totalTimeExercisedDialog();
			break;

		// Rebuilding timeStarted first makes the picker open on the chosen day with the current
		// startVal.
		case R.id.startTimeValueText:
			setStartTime();
			timeStartedDialog();
			break;

		case R.id.txtDistanceValue:
			distanceExercisedDialog();
			break;
		}
	}

	/**
	 * Prefills the picker with the current distance; its answer returns under
	 * DISTANCE_EXERCISED_DIALOG.
	 */
	public void distanceExercisedDialog() {
		Intent disDialogIntent = new Intent(getActivity(),
				SelfReportDistanceActivity.class);
		disDialogIntent.putExtra(IS_DISTANCE_BASED, true);
		disDialogIntent.putExtra(DISTANCE_TENS, distanceTens);
		disDialogIntent.putExtra(DISTANCE_DECIMALS, distanceDecimals);
		disDialogIntent.putExtra("motionTracked", false);
		startActivityForResult(disDialogIntent, DISTANCE_EXERCISED_DIALOG);
	}

	/**
	 * Sends the current start time and duration to the picker; timeStarted must not be null here.
	 */
	public void timeStartedDialog() {
		Intent startTimeIntent = new Intent(getActivity(),
				SelfReportStartTimeActivity.class);
		startTimeIntent.putExtra(DATE_IN_MILLIS, timeStarted.getTime());
		startTimeIntent.putExtra(HOURS, hours);
		startTimeIntent.putExtra(MINS, mins);
		startActivityForResult(startTimeIntent, TIME_STARTED_DIALOG);
	}

	/**
	 * Both branches send IS_DISTANCE_BASED as false. When the exercise has a distance flag, the
	 * current hours, minutes and distance are also sent as prefill. If exercise is null, the
	 * NullPointerException is caught and the picker still opens without prefill.
	 */
	public void totalTimeExercisedDialog() {
		Intent totalTimeIntent = new Intent(getActivity(),
				SelfReportTotalTimeActivity.class);
		try {
			if (exercise.distanceBased != null) {
				totalTimeIntent.putExtra(IS_DISTANCE_BASED, false);
				// prefill the values of the Hours and Mins
				totalTimeIntent.putExtra(HOURS, hours);
				totalTimeIntent.putExtra(MINS, mins);
				totalTimeIntent.putExtra(DISTANCE_TENS, distanceTens);
				totalTimeIntent.putExtra(DISTANCE_DECIMALS, distanceDecimals);
			} else {
				totalTimeIntent.putExtra(IS_DISTANCE_BASED, false);
			}
		} catch (Exception ex) {
		}
		startActivityForResult(totalTimeIntent, TIME_EXERCISED_DIALOG);
	}

	/**
	 * Opens the exercise list; its choice comes back under EXERCISE_NAME_DIALOG.
	 */
	public void exerciseNameDialog() {
		Intent startTimeIntent = new Intent(getActivity(),
				ExerciseListPopUpActivity.class);
		startActivityForResult(startTimeIntent, EXERCISE_NAME_DIALOG);
	}

	/**
	 * Reads the distance unit preference, defaulting to "English". A value that is neither
	 * "English" nor "Metric" leaves showDistanceInMiles unchanged.
	 */
	private void checkUnitOfDistance() {
		String sysDistanceType = PreferenceHelper.getStringPreference(
				mActivity,
				"displayPrefs",
				"distance",
				"English");
		if (sysDistanceType
				.contentEquals("English")) {
			showDistanceInMiles = true;
		} else if (sysDistanceType
				.contentEquals("Metric")) {
			showDistanceInMiles = false;
		}
	}

	/**
	 * Converts the entered distance to metres. Miles divide by 0.000621371192, rounding up;
	 * kilometres are counted in whole tenths. Example: 3.1 miles gives ceil(4988.97) = 4989.
	 */
	private long getCurrentDistance() {
		float actualTens = distanceTens + distanceDecimals / 10f;
		long distanceInMeters;
		if (showDistanceInMiles) {
			distanceInMeters = (long) Math
					.ceil(actualTens / 0.000621371192);
		} else {
			// Kilometres use the tens and tenths digits directly: 5 and 3 give (50 + 3) * 100 =
			// 5300 m.
			distanceInMeters = (distanceTens * 10L + distanceDecimals) * 100L;
		}
		return distanceInMeters;
	}

	/**
	 * Splits startVal back into a 12-hour clock on the chosen day. Example: 855 gives hour 14,
	 * then 2 PM, minute 15, so 2:15pm. 720 gives hour 12, which is PM with HOUR set to 0, so noon.
	 * -1 gives hour 0 and minute 0, so midnight.
	 */
	private void setStartTime() {
		int startHour = 0;
		int startMin = 0;
		int startAMPM = 0;
		if (startVal >= 60) {
			startHour = startVal / 60;
		}
		if (startVal % 60 > 0) {
			startMin = startVal % 60;
		}
		if (startHour > 12) {
			startHour = startHour - 12;
			startAMPM = (startHour == 12) ? Calendar.AM : Calendar.PM;
		} else {
			startAMPM = (startHour == 12) ? Calendar.PM : Calendar.AM;
		}

		Calendar calendar = Calendar.getInstance();

		// Only month and day are set here; the year stays the current one until setStartYear
		// adjusts it.
		calendar.set(Calendar.MONTH, selectedMonth);
		calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

		calendar.set(Calendar.AM_PM, startAMPM);
		calendar.set(Calendar.HOUR, startHour == 12 ? 0 : startHour);
		calendar.set(Calendar.MINUTE, startMin);
		calendar.set(Calendar.MILLISECOND, 0);
		timeStarted = new Date(calendar.getTimeInMillis());
	}

	/**
	 * If a December date is selected while the current month is January, the
	 * start year is set to the previous year; otherwise the current year is
	 * kept.
	 */
	private void setStartYear() {
		Calendar now = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		start.setTime(timeStarted);
		if (start.get(Calendar.MONTH) == Calendar.DECEMBER
				&& now.get(Calendar.MONTH) == Calendar.JANUARY) {
			start.set(Calendar.YEAR, now.get(Calendar.YEAR) - 1);
			timeStarted = start.getTime();
		}
	}

	/**
	 * Formats timeStarted with a two-digit hour and minute plus am or pm; hour 0 prints as "12".
	 * Example: 14:05 gives "02:05pm".
	 */
	private void calculateTimeFinishedString() {
		if (timeStarted != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeStarted);

			timeStartededDisplayText = ((calendar.get(Calendar.HOUR) == 0) ? "12"
					: ((calendar.get(Calendar.HOUR) < 10) ? "0"
							+ calendar.get(Calendar.HOUR) : calendar
							.get(Calendar.HOUR) + ""))
					+ ":"
					+ ((calendar.get(Calendar.MINUTE) < 10) ? "0"
							+ calendar.get(Calendar.MINUTE) : calendar
							.get(Calendar.MINUTE) + "")
					+ ((calendar.get(Calendar.AM_PM) == Calendar.AM) ? "am"
							: "pm");
		}
	}

	/**
	 * Restores the colour after the warning animation. Other inputs turn orange, while the
	 * activity name keeps the red it was given.
	 */
	class Textchange_AnimationListener implements AnimationListener {
		TextView Currentfocus;

		public Textchange_AnimationListener(TextView txt) {
			Currentfocus = txt;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The activity name is the only input left red.
			if (Currentfocus.getId() != R.id.txtActivityName) {
				Currentfocus.setTextColor(getResources().getColor(
						R.color.primary_orange));
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * Adds a Save item that always shows in the action bar; choosing it runs the local save path.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem save_activity = menu.add(0,
				R.id.navigation_drawer_menu_save_activity, 0, "Save");
		save_activity.setIcon(R.drawable.save_ic);
		MenuItemCompat.setShowAsAction(save_activity,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Only the Save item has an action here; every item is still passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.navigation_drawer_menu_save_activity:
			CheckUserInputAndSaveActivity();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the same checks as Submit, but ends in saveActivity, which stores the session on the
	 * device. There is no network check on this path.
	 */
	private void CheckUserInputAndSaveActivity() {
		if (txtActivityName
				.getText()
				.toString()
				.equals(getResources().getString(
						R.string.selfreport_default_activityname))
				|| startTimeValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_starttime))
				|| durationValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_duration))) {
			if (txtActivityName
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.selfreport_default_activityname))) {
				txtActivityName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtActivityName.requestFocus();
				txtActivityName.setTextColor(getResources()
						.getColor(R.color.red));
				ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(500);
				anim.setRepeatCount(1);
				AnimationListener listener = new Textchange_AnimationListener(
						txtActivityName);
				anim.setAnimationListener(listener);
				txtActivityName.startAnimation(anim);
				ChangeNextLogicalInput(txtActivityName);
			} else if ((hours == 0 && mins == 0)) {
				durationValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				durationValueText.requestFocus();
				durationValueText.setTextColor(getResources().getColor(
						R.color.red));
				ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(500);
				anim.setRepeatCount(1);
				AnimationListener listener = new Textchange_AnimationListener(
						durationValueText);
				anim.setAnimationListener(listener);
				durationValueText.startAnimation(anim);
				ChangeNextLogicalInput(durationValueText);
			} else if (startTimeValueText
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.selfreport_default_starttime))) {
				startTimeValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				startTimeValueText.requestFocus();
				startTimeValueText.setTextColor(getResources().getColor(
						R.color.red));
				ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(500);
				anim.setRepeatCount(1);
				AnimationListener listener = new Textchange_AnimationListener(
						startTimeValueText);
				anim.setAnimationListener(listener);
				startTimeValueText.startAnimation(anim);
				ChangeNextLogicalInput(startTimeValueText);
			} else {
				setNormalFontForAllInput();
			}
		} else {
			// Distance, steps and start time are prepared exactly as in the Submit path.
			distanceInMeters = getCurrentDistance();
			EditText stepCount = (EditText) mainView
					.findViewById(R.id.txtStepCount);
			if (!stepCount.getText().toString().trim().equals("")) {
				try {
					stepsCount = Integer.parseInt(stepCount.getText()
							.toString().trim());
				} catch (NumberFormatException nfe) {
					stepsCount = 0;
				}
			}

			setStartTime();
			if (isJustFinished()) {
				timeStarted = getJustFinishedTime();
			}
			if (isStartTimeFutureValue()) {
				showFutureTimeAlert();
			} else {

				if ((hours == 0 && mins == 0)) {
					Funcs.showShortToast(
							Funcs.getValueFromString(
									R.string.toast_enter_complete, getActivity()
											.getApplicationContext()),
							this.getActivity());
				} else {
					saveActivity();
				}
			}
		}
	}

	/**
	 * Turns minutes after midnight into "h:mmam" or "h:mmpm", wrapping past midnight. Examples:
	 * 855 gives "2:15pm", 720 gives "12:00pm", 30 gives "12:30am", and 1500 (hour 25, taken back
	 * twice) gives "1:00am".
	 */
	private String convertToTime(int time) {
		int hours = 0;
		int mins = 0;
		String ampm = "";

		if (time >= 60) {
			hours = time / 60;
		}
		if (time % 60 > 0) {
			mins = time % 60;
		}
		if (hours > 12) {
			hours = hours - 12;
			ampm = (hours == 12) ? "am" : "pm";
			if (hours > 12) {
				hours = hours - 12;
				ampm = "am";
			}
		} else if (hours == 12) {
			ampm = "pm";
		} else {
			ampm = "am";
		}

		String mins_str = (mins < 10) ? "0" + mins : "" + mins;
		String hours_str = (hours == 0) ? "12" : hours + "";

		return hours_str + ":" + mins_str + ampm;

	}

	/**
	 * Formats a minute count and also stores the split in this.hours and this.mins. Example: 95
	 * gives hours 1 and mins 35, so "1hr 35min".
	 */
	private String convertToTotalTime(int timeInMins) {
		int hours = 0;
		int mins = 0;

		if (timeInMins >= 60) {
			hours = timeInMins / 60;
		}
		if (timeInMins % 60 > 0) {
			mins = timeInMins % 60;
		}

		String minStr = mins + "";
		String hoursStr = hours + "";

		this.mins = mins;
		this.hours = hours;

		if (hours == 0) {
			return minStr + "min";
		} else if (mins == 0) {
			return hoursStr + "hr";
		} else {
			return hoursStr + "hr " + minStr + "min";
		}

	}

	/**
	 * Returns false when exercise is null or its flag is null, since unboxing the null flag throws
	 * inside the try.
	 */
	private boolean isDistanceBased() {
		try {
			if (exercise.distanceBased) {
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Reads the data layer from the application object, so the fragment must be attached when this
	 * is called.
	 */
	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getActivity().getApplication())
				.getDataLayerInstance();
	}

	/**
	 * Redraws every input from the stored fields and reloads the user id, location helper and user
	 * info. It hides or clears the distance and step rows to match the exercise, initialises
	 * Mediabrix when instant rewards are on, and finally calls showNextInputPopup, which may open
	 * a picker.
	 */
	private void loadValues() {
		activity = getActivity();
		String totalTime = "";
		// Example: hours 1 and mins 0 give "1hr", and 0 hours 45 mins give "45min"; when both are
		// zero the default text is shown instead.
		if (hours == 0) {
			totalTime = mins + "min";
		} else if (mins == 0) {
			totalTime = hours + "hr";
		} else {
			totalTime = hours + "hr" + " " + mins + "min";
		}
		if (hours == 0 && mins == 0) {
			durationValueText.setText(getResources().getString(
					R.string.selfreport_default_duration));
		} else {
			durationValueText.setText(totalTime);
		}

		if (startVal == -1) {
			startTimeValueText.setText(getResources().getString(
					R.string.selfreport_default_starttime));
		} else
			startTimeValueText.setText("" + convertToTime(startVal));

		// Shows a label such as "3.1 km". A distance of 0.0 shows the default text.
		if (isDistanceBased()) {
			String unit = "";
			if ((distanceTens == 0 && distanceDecimals == 0)) {
				txtDistanceValue.setText(getResources().getString(
						R.string.selfreport_default_distance));
			} else {

				if (showDistanceInMiles) {
					unit = " miles";
				} else {
					unit = " km";
				}

				txtDistanceValue.setText(distanceTens + "." + distanceDecimals
						+ unit);
			}
		}
		calculateTimeFinishedString();

		final TextView tv = (TextView) mainView
				.findViewById(R.id.txtActivityName);
		// A null or empty title falls back to the default activity name.
		if (exerciseDisplayTitle != null) {

			if (exerciseDisplayTitle.equals("")) {
				tv.setText(getResources().getString(
						R.string.selfreport_default_activityname));
			} else {
				tv.setText(exerciseDisplayTitle + " ");
			}
		} else {
			tv.setText(getResources().getString(
					R.string.selfreport_default_activityname));
		}

		UUID = PreferenceHelper.getStringPreference(mActivity,
				"UserPreferences",
				"uuid", "");
		locHelper = new LocationHelper(mActivity);

		userInfo = getDataLayer().getUserInfo();

		// For an exercise that is not distance based, the row is hidden and all distance values
		// are zeroed so none is sent. A null exercise skips this through the catch.
		try {
			if (exercise.distanceBased != null) {
				if (!exercise.distanceBased) {
					((LinearLayout) mainView.findViewById(R.id.distanceBlock))
							.setVisibility(View.GONE);
					((TextView) mainView.findViewById(R.id.txtDistanceValue))
							.setText(Funcs.getValueFromString(
									R.string.SRA_Distance, getActivity()
											.getApplicationContext()));
					distanceTens = distanceDecimals = 0;
					distanceInMeters = 0;
				}
			}
		} catch (Exception ex) {

		}

		// The step row is shown only for step-based exercises; otherwise it is hidden and, when
		// the flag is false, its text is cleared.
		try {
			EditText txtStepCount = (EditText) mainView
					.findViewById(R.id.txtStepCount);
			View stepBlock = mainView.findViewById(R.id.stepBlock);
			stepBlock.setVisibility(View.GONE);
			if (exercise.stepBased != null) {
				if (exercise.stepBased) {
					stepBlock.setVisibility(View.VISIBLE);
				} else {
					txtStepCount.setText("");
				}
			}
		} catch (Exception ex) {

		}
		FlurryHelper.startSession(activity);
		// The country code gates the rewards chain and Garmeza, which only run for US and CA.
		mCountyCode = Funcs.getCountryCode(activity).toUpperCase();
		// Initialises Mediabrix with this fragment as listener, so onStarted loads the reward ad.
		// A failure is logged to Flurry as LoadFailed.
		if (isInstantRewardsOn()) {
			try {
				MediabrixAPI.getInstance().initialize(
						getActivity(),
						"http://mobile15.mediabrix.com/manifest",
						"YOUR_MEDIABRIX_APP_ID", this);
			} catch (Exception ex) {
				Map<String, String> paramPointsEarned = new HashMap<String, String>();
				paramPointsEarned.put("vendor", "Mb");
				FlurryHelper.logEvent("A:Rewards.Unit.LoadFailed",
						paramPointsEarned);
			}
		}
		showNextInputPopup();

	}

	/**
	 * Opens the first empty picker, checking the activity name before the duration. For the start
	 * time it only changes text: on today a default start becomes "just finished", and on another
	 * day "just finished" goes back to the default. It then colours the submit button the same way
	 * validationChecker does.
	 */
	private void showNextInputPopup() {

		if (txtActivityName.getText().toString().trim().equals("")
				|| txtActivityName
						.getText()
						.toString()
						.trim()
						.equals(getResources().getString(
								R.string.selfreport_default_activityname)
								.trim())) {
			exerciseNameDialog();
		} else if (durationValueText.getText().toString().trim().equals("")
				|| durationValueText
						.getText()
						.toString()
						.trim()
						.equals(getResources().getString(
								R.string.selfreport_default_duration).trim())) {
			totalTimeExercisedDialog();
		} else if (isToday()
				&& startTimeValueText
						.getText()
						.toString()
						.trim()
						.equals(getResources().getString(
								R.string.selfreport_default_starttime).trim())) {
			// This text makes isJustFinished true, so a submit dates the workout as now minus its
			// duration.
			startTimeValueText
					.setText(getResources().getString(
							R.string.selfreport_start_justfinished));
		} else if (!isToday()
				&& startTimeValueText
						.getText()
						.toString()
						.trim()
						.equals(getResources().getString(
								R.string.selfreport_start_justfinished).trim())) {
			startTimeValueText.setText(getResources().getString(
					R.string.selfreport_default_starttime));
		}

		if (txtActivityName
				.getText()
				.toString()
				.equals(getResources().getString(
						R.string.selfreport_default_activityname))
				|| startTimeValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_starttime))
				|| durationValueText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.selfreport_default_duration))) {
			((Button) mainView.findViewById(R.id.btnSubmit))
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.grey_button_bg_rounded));

		} else {
			((Button) mainView.findViewById(R.id.btnSubmit))
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.red_button_bg_rounded));
		}

	}

	private void ClearExerciseData() {
		getZaltatoApplication().clearExerciseData();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return ((ZaltatoApplication) getActivity().getApplication());
	}

	private ExerciseData getExerciseData() {
		return getZaltatoApplication().getExerciseDataInstance();
	}

	/**
	 * The order matters. Arguments must be present, initDateScroller runs before the inputs are
	 * looked up, and the inputs must be found before loadValues reads them. After loadValues, the
	 * duration, start time and distance texts are reset to their defaults and the activity name is
	 * highlighted.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.self_report_activity, null);

		setHasOptionsMenu(true);

		interstitialAd = new InterstitialAd(getActivity(),
				"YOUR_FACEBOOK_PLACEMENT_ID");
		interstitialAd.setAdListener(this);
		activity = getActivity();
		arguments = getArguments();
		btnSubmitButton = (Button) mainView.findViewById(R.id.btnSubmit);
		btnSubmitButton.setOnClickListener(this);

		// Reads the exercise, selected day and month (default 1 and 0) from the arguments;
		// initDateScroller later replaces day and month with values derived from
		// selectedDateIndex.
		exerciseTitle = arguments.getString("ExerciseName");
		checkUnitOfDistance();
		selectedDay = arguments.getInt("SelectedDay", 1);
		selectedMonth = arguments.getInt("SelectedMonth", 0);
		Calendar calendar = Calendar.getInstance();
		calendar.set(java.util.Calendar.MONTH, selectedMonth);
		calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
		// The first start time is the chosen date at the current clock time, minus hours and minus
		// 15 minutes.
		calendar.add(Calendar.HOUR, -hours);
		calendar.add(Calendar.MINUTE, -15);
		timeStarted = calendar.getTime();
		exercise = getDataLayer().searchExerciseType(exerciseTitle);
		// Clears the step and distance flags on the exercise returned by the lookup, which makes
		// loadValues hide both rows until an exercise is picked.
		if (exercise != null) {
			exercise.stepBased = false;
			exercise.distanceBased = false;
		}
		mins = 0;
		Calendar cal = Calendar.getInstance();
		// Converts the chosen date's day of year into a strip position; today's day of year is the
		// reference.
		selectedDateIndex = getSelectedDateIndex(calendar.get(Calendar.DAY_OF_YEAR), cal.get(Calendar.DAY_OF_YEAR));
		initDateScroller(selectedDateIndex, true);
		startTimeValueText = ((TextView) mainView.findViewById(R.id.startTimeValueText));
		durationValueText = ((TextView) mainView.findViewById(R.id.durationValueText));
		txtDistanceValue = ((TextView) mainView.findViewById(R.id.txtDistanceValue));
		txtActivityName = ((TextView) mainView.findViewById(R.id.txtActivityName));
		txtComment = ((EditText) mainView.findViewById(R.id.txtComment));

		Date dateOfWorkout = new Date();

		java.util.Calendar nowDateTime = java.util.Calendar.getInstance();
		long inMilliSeconds = arguments.getLong("date", -1);
		dateOfWorkout.setTime(inMilliSeconds);
		nowDateTime.setTime(dateOfWorkout);
		int hourOfWorkout = 0;

		if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
			hourOfWorkout = calendar.get(Calendar.HOUR) == 12 ? 0 : calendar
					.get(Calendar.HOUR);
		} else {
			hourOfWorkout = calendar.get(Calendar.HOUR) + 12;
		}

		if (isDistanceBased()) {
		}

		durationValueText.setOnClickListener(this);
		startTimeValueText.setOnClickListener(this);
		txtActivityName.setOnClickListener(this);
		txtDistanceValue.setOnClickListener(this);

		// Only the start time and duration texts get the validator; showNextInputPopup repeats the
		// same check after other changes.
		startTimeValueText.addTextChangedListener(new validationChecker());
		durationValueText.addTextChangedListener(new validationChecker());

		exerciseAccelarationThreshold = arguments.getFloat(EXERCISE_AT, 0);
		exerciseInActivityGracePeriod = arguments.getInt(EXERCISE_DP, 0);
		exerciseDisplayTitle = arguments.getString(EXERCISE_DISPLAY_NAME);

		nxr = new NXRRewardsManager(activity);
		savedActivitiesController = SavedActivitiesController
				.getInstance(getActivity());
		// loadValues may open the exercise picker before the placeholders below are written.
		loadValues();
		ChangeNextLogicalInput(txtActivityName);
		startTimeValueText
				.setText(getResources().getString(R.string.selfreport_default_starttime));
		durationValueText
				.setText(getResources().getString(R.string.selfreport_default_duration));
		txtDistanceValue
				.setText(getResources().getString(R.string.selfreport_default_distance));
		View stepBlock = mainView.findViewById(R.id.stepBlock);
		stepBlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText txtStepCount = (EditText) mainView
						.findViewById(R.id.txtStepCount);
				txtStepCount.requestFocus();
			}
		});
		txtActivityName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Stores the current unclaimed achievement value as the mPoints baseline. It comes from
		// the session user if there is one, otherwise from the stored achievement value. Right
		// after an app update the step is skipped once and the flag is cleared.
		if (!MainFragment.applicationUpdated) {
			if (MainFragment.mSessionmUser != null) {
				int mPoints = MainFragment.mSessionmUser
						.getUnclaimedAchievementValue();
				PreferenceHelper
						.putIntPPreference(mActivity, "winningsDetails",
								"last_mpoints", mPoints);
			} else {
				int mPoints = PreferenceHelper.getIntPreference(mActivity,
						"winningsDetails",
						"achievementvalue", 0);
				PreferenceHelper
						.putIntPPreference(mActivity, "winningsDetails",
								"last_mpoints", mPoints);
			}
		} else {
			MainFragment.applicationUpdated = false;
		}

		if (!MainFragment.isTester) {
			writeAchivementsDetails(getActivity());
		}
		return mainView;
	}

	/**
	 * Maps a day of year to a strip position from 0 to 7, wrapping over the new year with 365
	 * days. Examples: day 100 with today 103 gives 4, and day 364 with today 2 gives 7 - (1 + 2) =
	 * 4. Anything outside 0 to 7 falls back to 7 (today).
	 */
	private int getSelectedDateIndex(int day, int currentDay) {
		int index = 7;

		if (day > currentDay) {
			index = 7 - ((365 - day) + currentDay);
		} else {

			index = 7 - (currentDay - day);
		}

		if (index < 0 || index > 7) {
			return 7;
		} else {
			return index;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Passes the resume to Mediabrix and logs the screen view. If a Facebook interstitial was
	 * dismissed while the fragment was in the background, the flow is finished here.
	 */
	@Override
	public void onResume() {
		Log.e("", "-------> onresume");
		super.onResume();

		try {
			MediabrixAPI.getInstance().onResume(mActivity);
		} catch (Exception ex) {
		}
		FlurryHelper.startSession(getActivity());
		Map<String, String> paramPointsEarned = new HashMap<String, String>();
		paramPointsEarned.put("activity", exerciseTitle);
		FlurryHelper.logEvent("V:Nxr.SelfReport",
				paramPointsEarned);
		if (callDialogDismissal) {
			callDialogDismissal = false;
			continueDialogDismissal(response_winnings, _session);
		}
	}

	/**
	 * If the screen is on and the host is not finishing once rewards have begun, the pause is
	 * taken to mean a reward is on screen, so the 10-second timeout no longer finishes the flow.
	 */
	@Override
	public void onPause() {
		Log.e("", "-------> onPause");
		super.onPause();
		try {
			MediabrixAPI.getInstance().onPause(mActivity);
			PowerManager powerManager = (PowerManager) getActivity()
					.getSystemService(Context.POWER_SERVICE);
			if (powerManager.isScreenOn()) {
				if (!getActivity().isFinishing() && RewardsInitializationStart)
					RewardsShowed = true;
			}
		} catch (Exception ex) {
		}
		FlurryHelper.endSession(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * True when the start text shows the "just finished" string, ignoring surrounding spaces.
	 */
	private boolean isJustFinished() {
		return startTimeValueText
				.getText()
				.toString()
				.trim()
				.equals(getResources().getString(
						R.string.selfreport_start_justfinished).trim());
	}

	/**
	 * Example: at 10:00 with 1 hr 30 min, the start becomes 8:30.
	 */
	private Date getJustFinishedTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, -hours);
		calendar.add(Calendar.MINUTE, -mins);
		return new Date(calendar.getTimeInMillis());
	}

	/**
	 * Shows a cancelable warning whose OK button only closes it; the workout is not submitted.
	 */
	private void showFutureTimeAlert() {
		String warnMessage = MessagesConstants.WHEEL_PICKER_TIME_FUTURE_MESSAGE;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(warnMessage)
				.setCancelable(true)
				.setPositiveButton(MessagesConstants.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Only today's workouts are checked. The start is in the future if it is later than now minus
	 * the duration, meaning the workout would end after now. Example: at 10:00 with 1 hr, a start
	 * of 9:30 is past the 9:00 limit and is rejected.
	 */
	private boolean isStartTimeFutureValue() {
		boolean isfuture = false;
		if (isToday()) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeStarted);
			Calendar cal2 = Calendar.getInstance();
			cal2.add(Calendar.HOUR, -hours);
			cal2.add(Calendar.MINUTE, -mins);
			if (calendar.getTimeInMillis() > cal2.getTimeInMillis()) {
				isfuture = true;
			}
		}
		return isfuture;
	}

	/**
	 * Position 7 is the last strip item, today.
	 */
	private boolean isToday() {
		if (selectedDateIndex == 7) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the strip with eight selectable days (seven days ago up to today), then four greyed
	 * future days that have no click listener. It marks the selected item in orange, scrolls it to
	 * the centre after a delay, and recomputes selectedDay and selectedMonth.
	 */
	private void initDateScroller(int selectedIndex, boolean isFirst) {

		dateScroller = (LinearLayout) mainView.findViewById(R.id.dateScroller);
		String[] dayArr = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

		dateScroller.removeAllViews();

		for (int i = 0; i < 8; i++) {
			try {
				Calendar cal = Calendar.getInstance();
				// i runs from 0 to 7, so i - 7 runs from -7 to 0 and i = 7 is today.
				cal.add(Calendar.DATE, i - 7);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.item_date_scroller,
						null, false);
				TextView day = (TextView) view.findViewById(R.id.day);
				// DAY_OF_WEEK is 1 for Sunday, hence the minus 1.
				day.setText("" + dayArr[cal.get(Calendar.DAY_OF_WEEK) - 1]);
				TextView date = (TextView) view.findViewById(R.id.date);
				date.setText("" + cal.get(Calendar.DAY_OF_MONTH));
				dateScroller.addView(view);

				View bottomLine = (View) view.findViewById(R.id.bottomLine);
				if (selectedIndex == i) {
					day.setTextColor(getResources().getColor(
							R.color.primary_orange));
					date.setTextColor(getResources().getColor(
							R.color.primary_orange));
					bottomLine.setBackgroundColor(getResources().getColor(
							R.color.primary_orange));
				}

				// The tag stores the item's position so the click handler can read it back.
				view.setTag(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The new position is stored in the static field before the strip is
							// rebuilt, so the delayed scroll and the date setters read the new
							// day.
							int selectedDateIndex = Integer.parseInt(v.getTag()
									.toString());
							SelfReportFragment.selectedDateIndex = selectedDateIndex;

							initDateScroller(selectedDateIndex, false);
							showNextInputPopup();
						} catch (NumberFormatException e) {
						}
					}
				});
			} catch (Exception e) {

			}
		}

		// Upcoming days are shown greyed out and are not selectable
		for (int i = 0; i < 4; i++) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, i + 1);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.item_date_scroller,
						null, false);
				TextView day = (TextView) view.findViewById(R.id.day);
				day.setTextColor(getResources().getColor(R.color.light_grey));
				day.setText("" + dayArr[cal.get(Calendar.DAY_OF_WEEK) - 1]);
				TextView date = (TextView) view.findViewById(R.id.date);
				date.setTextColor(getResources().getColor(R.color.light_grey));
				date.setText("" + cal.get(Calendar.DAY_OF_MONTH));

				dateScroller.addView(view);

			} catch (Exception e) {

			}
		}

		calendarScroller = (HorizontalScrollView) mainView
				.findViewById(R.id.calendarScroller);

		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// Reads the static selectedDateIndex when it runs, not the method argument.
					// Example: a scroller 400 wide and an item 60 wide at left 420 scrolls to 420
					// - 170 = 250.
					View view = dateScroller.getChildAt(selectedDateIndex);
					int w1 = calendarScroller.getWidth();
					int w2 = view.getWidth();
					int left = view.getLeft() - (w1 - w2) / 2;
					calendarScroller.smoothScrollTo(left, 0);

				} catch (Exception e) {

				}
			}
		};
		// The longer first delay gives the layout time to measure the items before their widths
		// are read.
		if (isFirst) {
			handler.postDelayed(runnable, 2000);
		} else {
			handler.postDelayed(runnable, 10);
		}

		setSelectedDay();
		setSelectedMonth();
	}

	/**
	 * Example: index 5 is two days ago, so the month of that date is stored, which may be the
	 * previous month.
	 */
	private void setSelectedMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, selectedDateIndex - 7);
		selectedMonth = calendar.get(Calendar.MONTH);
	}

	private void setSelectedDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, selectedDateIndex - 7);
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Each run adds 2 to the bar until it reaches 90. A submit posts 50 runs 500 ms apart, so from
	 * 40 the bar can climb to 90 over about 25 seconds while the server call runs.
	 */
	public Runnable handlerprogress = new Runnable() {
		@Override public void run() {
			try{
				if (progressBarHorizontal.getProgress() < 90) {
					progressBarHorizontal.setProgress(progressBarHorizontal.getProgress() + 2);
				}
			}catch(Exception e){
				//Dialog tend to dimiss
			}
			
		}
	};

	/**
	 * Writes a boolean under the given preference file and key.
	 */
	private void savePreference(String preferenceLocation, String key,
			boolean value) {
		PreferenceHelper.putBooleanPreference(mActivity, preferenceLocation,
				key, value);
	}

	/**
	 * Posted 10 seconds after a successful submit. If no reward has been marked as shown by then,
	 * it fills the bar and finishes the flow; any exception is swallowed.
	 */
	public Runnable RewardsMaxTimeRunnable = new Runnable() {

		@Override public void run() {

			try{
				if (!RewardsShowed) {
					progressBarHorizontal.setProgress(100);
					continueDialogDismissal(response_winnings, _session);
				}
			}catch(Exception ex){

			}
		}
	};

	/**
	 * The constructor runs on the caller's thread and shows the progress dialog. doInBackground
	 * adds any comment, builds the session, fetches weather and submits. onPostExecute either
	 * starts the rewards chain or shows an error alert.
	 */
	public class SubmitExerciseAsyncTask extends AsyncTask<String, Integer, Void> {
		Context _context;
		Model _dataModel;

		public SubmitExerciseAsyncTask(Context context) {
			_context = context;
			_dataModel = new Model(_context);
			try{
				FlurryHelper.startSession(getActivity());
				customProgress = Funcs.getCustomProgressDialog(getActivity());
				txtProgressInfo = (TextView) customProgress.findViewById(R.id.txtProgressInfo);
				progressBarHorizontal = (ProgressBar) customProgress.findViewById(R.id.progressBarHorizontal);
				customProgress.show();
			}catch(Exception ex){


			}
		}

		HashMap<String, Object> _winnings;
		String errorCode;
		/**
		 * Progress goes to 20 here, 40 before the server call and 90 after a non-empty reply; the
		 * tick runnable fills the gap.
		 */
		@Override protected Void doInBackground(String... params) {
			progressMessage = Funcs.getValueFromString(
					R.string.SRA_PRO1, getActivity()
					.getApplicationContext());
			publishProgress(20);
			String commentString = null;
			// One generated id serves as both the session id and, converted to base64, the comment
			// entity key, so the comment is tied to this session.
			String socializeId = Funcs.getUUID();
			try{
				if (txtComment.getText() != null) {
					commentString = txtComment.getText().toString();
				}
				UserInfo userInfo = ((ZaltatoApplication) getActivity().getApplication()).getDataLayerInstance().getUserInfo();
				final Entity entity = Entity.newInstance(CustomBase64NXRScheme.convertHexUUIDToBase64String(socializeId) , userInfo.firstName+"'s "+exerciseDisplayTitle);
				if(commentString != null && !commentString.equals("")) {

					CommentUtils.addComment(getActivity(), entity, commentString, new CommentAddListener() {
						@Override
						public void onError(SocializeException error) {
						}
						@Override
						public void onCreate(Comment comment) {
						}


					});
				}
			}
			catch(Exception e){
			}


			session = new ExerciseSession();
			session.exerciseActivity = exerciseTitle;
			try {
				// Distance is sent only for distance-based exercises with a positive value; a null
				// exercise skips this through the catch.
				if (exercise.distanceBased && distanceInMeters > 0) {
					session.distanceInMeters = (int) distanceInMeters;
				}
			} catch (Exception ex) {

			}
			setStartYear();

			session.stepCount = stepsCount;
			// End time is start plus duration. Example: 8:30 plus 1 hr 30 min gives 10:00.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeStarted);
			calendar.add(Calendar.HOUR_OF_DAY, hours);
			calendar.add(Calendar.MINUTE, mins);

			session.endTime = Funcs.getDateInGroovyFormat(calendar.getTime());

			session.startTime = Funcs.getDateInGroovyFormat(timeStarted);

			session.metricsFile = "";

			session.isSelfReported = 1;

			// Example: 1 hr 30 min gives 3600 + 1800 = 5400 seconds.
			session.secondsExercised = (hours * 60 * 60) + mins * 60;
			session.secondsWarped = 0;
			session.startEnergy = 100;
			session.stepCount = stepsCount;
			session.id = socializeId;

			// Three zero-length events are added: start at the start time, stop at the end time,
			// and inactivity at the start time.
			ExerciseSessionEvent event;
			event = new ExerciseSessionEvent();
			event.duration = 0;
			event.name = "start";
			event.time = Funcs.getDateInGroovyFormat(timeStarted);

			session.events.add(event);

			event = new ExerciseSessionEvent();
			event.duration = 0;
			event.name = "stop";
			event.time = Funcs.getDateInGroovyFormat(calendar.getTime());

			session.events.add(event);

			event = new ExerciseSessionEvent();
			event.duration = 0;
			event.name = "inactivity";
			event.time = Funcs.getDateInGroovyFormat(timeStarted);

			session.events.add(event);
			Location location = locHelper.getLastKnownLocation();

			session.endLocation = new EndLocation();
			session.endLocation.id = Funcs.getUUID();
			session.endLocation.radius = 0;

			// Location and weather are only attached to recent workouts
			if (location != null
					&& ((timeStarted.getTime() + (31 * 60 * 1000)) > System
							.currentTimeMillis())) {
				// Workouts that started within the last 31 minutes take the last known location.
				// The weather lookup runs inline because this method is already off the main
				// thread.
				session.endLocation.latitude = location.getLatitude();
				session.endLocation.longitude = location.getLongitude();
				WeatherTask wt = new WeatherTask(location.getLatitude(),
						location.getLongitude(), getActivity(), null);
				WeatherResponse response = wt.doInBackground();
				if (response != null) {
					event = new ExerciseSessionEvent();
					event.name = "weather";
					event.temp = response.getTemperature();
					event.condition = response.getCondition();
					event.time = Funcs.getCurrentDateTime();
					session.events.add(event);
				}
			} else {
				session.endLocation.latitude = 0d;
				session.endLocation.longitude = 0d;
			}
			progressMessage = Funcs.getValueFromString( R.string.SRA_PRO2,
					_context.getApplicationContext());
			publishProgress(40);

			// Queues the 50 progress ticks before the blocking server call.
			for (int i=0;i<50;i++){
				handlerprogressvalue.postDelayed(handlerprogress, i*500);
			}			
			// A null or empty reply sets neither _winnings nor errorCode, so onPostExecute shows
			// the connection error.
			HashMap<String, Object> winnings = _dataModel.submitExerciseSession(session, UUID);
			progressMessage = Funcs.getValueFromString( R.string.SRA_PRO3,
					_context.getApplicationContext());
			if (winnings != null && winnings.size() > 0) {
				Map<String, String> paramPointsEarned = new HashMap<String, String>();
				paramPointsEarned.put("activity", session.exerciseActivity);
				paramPointsEarned.put("name", userInfo.userID);
				paramPointsEarned.put("secondsExercised", String.valueOf(session.secondsExercised));
				// A reply with a serverError key records its code for onPostExecute; any other
				// reply is treated as success.
				if (winnings.containsKey("serverError")) {
					paramPointsEarned.put("submissionStatus", "NO");
					errorCode = winnings.get("serverError").toString();

				} else {
					paramPointsEarned.put("submissionStatus", "Yes");
					_winnings =winnings;

					if(_winnings != null){
						// On success the user cache is marked invalid, the last eight days of
						// stored activity are cleared, and the map gains the display name, minutes
						// and self-reported flag before being parsed into winning.
						CacheConstants.makeUserCacheInvaid();
						((ZaltatoApplication) _context.getApplicationContext()).getDataLayerInstance().deleteLastEightDaysOfExerciseActivity();
						int totalExerciseTime = (hours * 60 * 60) + mins * 60;
						_winnings.put("ExerciseName", exerciseDisplayTitle);
						// Example: 5400 seconds gives 90 minutes.
						_winnings.put("NumberOfMinutesExercised",
								totalExerciseTime / 60);
						_winnings.put("isSelfReported", true);
						response_winnings = _winnings;
						_session = session;
						winning = new Model().parseWinnings(_winnings);
					}
				}
				progressMessage = Funcs.getValueFromString( R.string.SRA_PRO4,
						_context.getApplicationContext());
				publishProgress(90);
				FlurryHelper.logEvent(
						"V:Nxr.SendData",
						paramPointsEarned);
			}

			return null;
		}

		/**
		 * On success it sets a 10-second timeout and builds the vendor list. For US or CA users
		 * with instant rewards on and no in-app purchase, it starts the chain at 0. With rewards
		 * on and the in-app purchase flag set, only the timeout finishes. Elsewhere it finishes at
		 * once.
		 */
		@Override
		protected void onPostExecute(Void result) {
			FlurryHelper.endSession(getActivity());
			if (_winnings != null) {
				RewardsShowed = false;
				RewardsInitializationStart = true;
				RewardsUpdateMaxTimeHandler.postDelayed(RewardsMaxTimeRunnable,10000);
				addKeysToRewardList();
				if (mCountyCode != null
						&& (mCountyCode.equals("US") || mCountyCode.equals("CA"))) {
					if (isInstantRewardsOn()) {
						if (!PreferenceHelper.getBooleanPreference(mActivity,
								"displayPrefs",
								"InAppPurchase")){
							executeRewardsFlow(0);
						}
					} else {
						continueDialogDismissal(_winnings, session);
					}
				} else {
					continueDialogDismissal(_winnings, session);
				}

				// Stores the session as JSON, reformats its start and end into UTC ISO strings,
				// adds the exercise id, and saves the reparsed winnings and their raw text to
				// preferences.
				if(session != null){
					Gson gson = new Gson();
					PreferenceHelper.putStringPreference(mActivity, 
							"winningsDetails",
							"ExerciseSession", gson.toJson(session));
				}
				_winnings.put("startTime",Funcs.getFormatedDate(Funcs.getFormatedDate(session.startTime,"MM/dd/yyyy HH:mm:ss Z"),"yyyy-MM-dd'T'HH:mm:ss'Z'","Etc/UTC"));
				_winnings.put("endTime",Funcs.getFormatedDate(Funcs.getFormatedDate(session.endTime,"MM/dd/yyyy HH:mm:ss Z"),"yyyy-MM-dd'T'HH:mm:ss'Z'","Etc/UTC"));
				_winnings.put("exerciseId", session.id);
				winning = new Model().parseWinnings(_winnings);
				Gson gson = new Gson();
				PreferenceHelper.putStringPreference(mActivity, 
						"winningsDetails",
						"lastActivityID", session.id);
				PreferenceHelper.putStringPreference(mActivity, 
						"winningsDetails",
						"winnings_hash", _winnings.toString());
				PreferenceHelper.putStringPreference(mActivity, 
						"winningsDetails",
						"winnings", gson.toJson(winning));

			}else {
				// Each error case closes the progress dialog first. 403 shows the forbidden
				// message, 555 the overlapping-session message, any other code a general error,
				// and a missing code a connection error.
				if(errorCode != null){

					if(errorCode.equals("403")){
						try{
							customProgress.dismiss();
						}catch(Exception ex){

						}
						Funcs.showAlertDialog( MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN,MessagesConstants.ERROR_USER_ACCOUNT_TITLE, getActivity());
					}else 	if(errorCode.equals("555")){
						try{
							customProgress.dismiss();
						}catch(Exception ex){

						}
						Funcs.showAlertDialog( MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS,MessagesConstants.ERROR_SESSION_OVERLAPS_TITLE, getActivity());
					}
					else{
						try{
							customProgress.dismiss();
						}catch(Exception ex){

						}
						Funcs.showAlertDialog( MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED,MessagesConstants.ERROR_TITLE, getActivity());
					}
				}
				else{
					try{
						customProgress.dismiss();
					}catch(Exception ex){

					}
					Funcs.showAlertDialog( MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_CONNECTION_ERROR,MessagesConstants.ERROR_TITLE, getActivity());

				}
			}
		}
		/**
		 * Runs on the main thread; shows the published value together with the last stored
		 * message.
		 */
		@Override
		protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values);

			Log.d("", "--->Progress "+values[0]);
			// Update progress bar
			progressBarHorizontal.setProgress(values[0]);
			txtProgressInfo.setText(progressMessage);
		}

	}

	/**
	 * A Kiip failure, or a missing reward, moves on to the next vendor using the index already
	 * advanced by executeRewardsFlow. A shown reward finishes the flow through message 0 when it
	 * is dismissed.
	 */
	public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {
		@Override
		public void onFailed(Kiip manager, Exception exception) {
			Log.d("", "-----> in kiip call back");
			executeRewardsFlow(rewardExecutionIndex);
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinished(Kiip manager, final Poptart reward) {
			// Prepare the callback so we know if they viewed it
			manager.setOnContentListener(new Kiip.OnContentListener() {
				@Override
				public void onContent(Kiip kiip, final String transaction,
						final int quantity, final String name,
						final String signature) {
					// Marks the reward as redeemed so the dismiss handler skips the Rejected
					// event.
					isKiipRedeemed = true;
					Map<String, String> param = new HashMap<String, String>();
					param.put("vendor", "Kp");
					FlurryHelper.logEvent(
							"A:Rewards.Unit.Confirmed",
							param);
				}
			});
			// If we got the reward Poptart, then show it
			if (reward != null) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("vendor", "Kp");
				FlurryHelper.logEvent(
						"A:Rewards.Unit.Available", param);

				// The Poptart is only shown while the host is not finishing; its show and dismiss
				// listeners are set right after.
				if(!getActivity().isFinishing()){
					reward.show(activity);
				}
				reward.setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						Map<String, String> param = new HashMap<String, String>();
						param.put("vendor", "Kp");
						FlurryHelper.logEvent(
								"A:Rewards.Unit.Presented",
								param);

					}
				});

				reward.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						Map<String, String> param = new HashMap<String, String>();
						param.put("vendor", "Kp");
						FlurryHelper.logEvent(
								"A:Rewards.Unit.Dismissed",
								param);
						if (!isKiipRedeemed) {
							Map<String, String> param1 = new HashMap<String, String>();
							param1.put("vendor", "Kp");
							FlurryHelper.logEvent(
									"A:Rewards.Unit.Rejected",
									param1);
						}

						// Message 0 makes the handler call continueDialogDismissal, provided
						// instant rewards are still on.
						handler.sendEmptyMessage(0);

					}
				});
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("vendor", "Kp");
				FlurryHelper.logEvent(
						"A:Rewards.Unit.Unavailable", param);
				executeRewardsFlow(rewardExecutionIndex);
			}

		}
	};

	/**
	 * Reads the server's vendor string two characters at a time, ignoring case and skipping
	 * unknown codes. Example: "KpFbMb" gives [1, 4, 2]. When there is no string, a failure event
	 * is logged instead.
	 */
	private void addKeysToRewardList() {
		if (winning != null) {
			if (winning.rewards != null) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("vendorSequence", winning.rewards);
				FlurryHelper.logEvent("A:Rewards", param);

				// The sequence is made of two-letter vendor codes:
				// 1 = Kiip, 2 = Mediabrix, 4 = Facebook
				int j = 0;
				// Each match is inserted at position j, which starts at 0 and grows by one, so the
				// list keeps the order of the string.
				for (int i = 0; i < winning.rewards.length(); i = i + 2) {
					String vender = winning.rewards.substring(i, i + 2);
					if (vender.toLowerCase().equals("kp")){
						Log.d("", "---> got kiip");
						rewardKeys.add(j, 1);
						j++;
					}
					else if (vender.toLowerCase().equals("mb")){
						rewardKeys.add(j, 2);
						j++;
					}
					else if (vender.toLowerCase().equals("fb")){
						Log.d("", "---> got fb ad");
						rewardKeys.add(j, 4);
						j++;
					}
				}
			} else
				FlurryHelper.logEvent("T:Rewards.VendorSequenceFailed");

		}
	}

	/**
	 * Messages are acted on only while instant rewards are on. 0 finishes, 1 sets the Mediabrix
	 * bonus flag and finishes, and 2 either continues the chain or, with no reward sequence,
	 * finishes on its second arrival.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isInstantRewardsOn()) {
				if (msg.what == 0)
					continueDialogDismissal(response_winnings, _session);
				else if (msg.what == 1) {
					UserPreferencesConstants.MEDIA_BRIX_BONUS = true;
					continueDialogDismissal(response_winnings, _session);
				} else if (msg.what == 2) {
					if (winning.rewards == null && isInstantRewardsOn()) {
						if (isDismissWinningsViewIfNoReward)
							continueDialogDismissal(response_winnings, _session);
						else
							isDismissWinningsViewIfNoReward = true;
					} else
						executeRewardsFlow(rewardExecutionIndex);
				}
			}

		}
	};


	/**
	 * Every call clears the submit flag and stops MpointsCheckService. The rest runs once: the
	 * Garmeza call for US or CA users, action logging, closing the dialog, clearing exercise data
	 * and cache, and handing over to the host, which must be a ContainerActivity.
	 */
	public void continueDialogDismissal(HashMap<String, Object> winnings,
			ExerciseSession session) {
		MainFragment.cardAnimationGuard = true;
		isSubmitExerciseOnProcess = false;
		try {
			MpointsCheckService.shouldPublish = false;
			MainFragment.updateMpoints = false;
			getActivity().stopService(
					new Intent(getActivity(), MpointsCheckService.class));
		} catch (Exception e) {
		}
		if (!isContinueDialodCalled) {
			if (mCountyCode != null
					&& (mCountyCode.equals("US") || mCountyCode.equals("CA"))) {

				// Kept before the Garmeza call, which receives this fragment as its callback.
				response_winnings_for_garmeza = winnings;

				if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "showGarmeza")) {
					try {
						// The Garmeza call is made only on API 17 and above.
						if (Build.VERSION.SDK_INT > 16){

							Log.e("", "--------> onLootsiecalld");
							// Garmeza reports back through the onGarmeza callbacks of this class.
							Garmeza.AchievementReached(ContainerActivity.activityGarmeza, "Zaltato", "default",SelfReportFragment.this);
						}
					} catch (Exception e) {
					}
					garmezaCallisMade = true;
				} 
			}

			// With mPoints on, it logs a fixed action, the exercise name, each medal name and each
			// points entry.
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints")) {
				if (activity != null) {
					if (nxr != null) {
						nxr.logAction("Zaltato");
						if (session != null) {
							try {
								nxr.logAction(session.exerciseActivity);
							} catch (Exception ex) {

							}

						}
						if (winning != null) {
							ArrayList<Medal> medals = winning.medals;
							if (medals != null) {
								for (int i = 0; i < medals.size(); i++) {
									try {
										Medal medal = medals.get(i);
										if (medal.name != null)
											nxr.logAction(medal.name);
									} catch (Exception ex) {
									}
								}
							}
							ArrayList<PointsEarned> pointsEarnedList = winning.pointsEarnedList;
							if (pointsEarnedList != null) {
								for (int i = 0; i < pointsEarnedList.size(); i++) {
									try {
										PointsEarned pointsEarned = pointsEarnedList.get(i);
										if (pointsEarned.displayName != null) {
											// Spaces are removed and "&" becomes "And". Example:
											// "Early Bird & More" becomes "EarlyBirdAndMore".
											String eventName = pointsEarned.displayName.replaceAll("\\s+", "").replace("&","And");
											nxr.logAction(eventName);
										}
									} catch (Exception ex) {
									}
								}
							}
						}

						nxr.presentActivity();
					}
				}
			}

			// Set before the hand-over, so later timeout or ad callbacks skip this block.
			isContinueDialodCalled = true;
			try{
				customProgress.dismiss();
			}catch(Exception ex){

			}
			RewardsShowed = true;
			
			getExerciseData().initializeExerciseData();
			ClearExerciseData();
			CacheConstants.makeUserCacheInvaid();
			garmezaCallisMade =false;
			Factory.killExerciseListActivity = true;
			Log.e("", "-------> commiting frag");
			((ContainerActivity)getActivity()).submitActivity();
		}
	}

	/**
	 * Builds the same session as the submit task, without a progress dialog or server call, and
	 * saves it through SavedActivitiesController. It then shows a modal notice whose OK button
	 * restarts ContainerActivity with its stack cleared down to it.
	 */
	private void saveActivity() {

		String commentString = null;
		String socializeId = Funcs.getUUID();
		try{
			if (txtComment.getText() != null) {
				commentString = txtComment.getText().toString();
			}
			UserInfo userInfo = ((ZaltatoApplication) getActivity().getApplication()).getDataLayerInstance().getUserInfo();
			final Entity entity = Entity.newInstance(CustomBase64NXRScheme.convertHexUUIDToBase64String(socializeId) , userInfo.firstName+"'s "+exerciseDisplayTitle);
			if(commentString != null && !commentString.equals("")) {
				CommentUtils.addComment(getActivity(), entity, commentString, new CommentAddListener() {
					@Override
					public void onError(SocializeException error) { }

					@Override
					public void onCreate(Comment comment) { }
				});
			}
		}
		catch(Exception e){
		}


		session = new ExerciseSession();
		session.exerciseActivity = exerciseTitle;
		// This path also records the display title on the session.
		session.exerciseDisplayActivity = exerciseDisplayTitle;
		try {
			if (exercise.distanceBased && distanceInMeters > 0) {
				session.distanceInMeters = (int) distanceInMeters;
			}
		} catch (Exception ex) {

		}
		setStartYear();

		session.stepCount = stepsCount;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(timeStarted);
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		calendar.add(Calendar.MINUTE, mins);

		session.endTime = Funcs.getDateInGroovyFormat(calendar.getTime());
		session.startTime = Funcs.getDateInGroovyFormat(timeStarted);
		session.metricsFile = "";
		session.isSelfReported = 1;
		session.secondsExercised = (hours * 60 * 60) + mins * 60;
		session.secondsWarped = 0;
		session.startEnergy = 100;
		session.stepCount = stepsCount;
		session.id = socializeId;

		ExerciseSessionEvent event;
		event = new ExerciseSessionEvent();
		event.duration = 0;
		event.name = "start";
		event.time = Funcs.getDateInGroovyFormat(timeStarted);
		session.events.add(event);
		event = new ExerciseSessionEvent();
		event.duration = 0;
		event.name = "stop";
		event.time = Funcs.getDateInGroovyFormat(calendar.getTime());
		session.events.add(event);
		event = new ExerciseSessionEvent();
		event.duration = 0;
		event.name = "inactivity";
		event.time = Funcs.getDateInGroovyFormat(timeStarted);
		session.events.add(event);

		Location location = locHelper.getLastKnownLocation();
		session.endLocation = new EndLocation();
		session.endLocation.id = Funcs.getUUID();
		session.endLocation.radius = 0;

		if (location != null
				&& ((timeStarted.getTime() + (31 * 60 * 1000)) > System
						.currentTimeMillis())) {
			session.endLocation.latitude = location.getLatitude();
			session.endLocation.longitude = location.getLongitude();
			final WeatherTask wt = new WeatherTask(location.getLatitude(),
					location.getLongitude(), getActivity(), null);
			// The thread adds the weather event, if any, to this session before saving it, so the
			// save waits for the weather reply.
			final ExerciseSession weatherSession = session;
			// The weather call runs on a background thread, and the session is saved once it returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					WeatherResponse response = wt.doInBackground();
					if (response != null) {
						ExerciseSessionEvent weatherEvent = new ExerciseSessionEvent();
						weatherEvent.name = "weather";
						weatherEvent.temp = response.getTemperature();
						weatherEvent.condition = response.getCondition();
						weatherEvent.time = Funcs.getCurrentDateTime();
						weatherSession.events.add(weatherEvent);
					}
					savedActivitiesController.saveActivity(weatherSession);
				}
			}).start();
		} else {
			// Older workouts get no location or weather and are saved at once.
			session.endLocation.latitude = 0d;
			session.endLocation.longitude = 0d;
			savedActivitiesController.saveActivity(session);
		}



		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog alert;
		builder.setMessage("Please be sure to submit this before doing an app update, since our servers have no knowledge yet of this activity.");
		builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle extras = new Bundle();
				intent.putExtras(extras);
				Log.e("", "----> starting container");
				startActivity(intent);
			}
		});

		alert = builder.create();
		// The notice can only be left through its OK button.
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Instant rewards are switched by the "kippRewards" display preference.
	 */
	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "kippRewards");
	}

	/**
	 * When the preferred email field is "fbEmailAddress", the Facebook address is used; otherwise
	 * the regular address. Any exception on the way returns an empty string.
	 */
	private String getUserEmailId() {
		try {
			return (Factory.getUser().getUserInfo().preferredEmail
					.equals("fbEmailAddress")) ? Factory.getUser()
							.getUserInfo().fbEmailAddress : Factory.getUser()
							.getUserInfo().emailAddress;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Only the "Android_Rewards" pack counts. If the chain is already waiting on Mediabrix, the ad
	 * is shown at once.
	 */
	@Override
	public void onAdReady(String adPackId) {
		if ("Android_Rewards".equals(adPackId)) {
			isMediabrixReadyToShow = true;
			Map<String, String> param = new HashMap<String, String>();
			param.put("vendor", "Mb");
			FlurryHelper.logEvent(
					"A:Rewards.Unit.Available", param);
			if (doShowMediabrixAd) {
				showMediabrixAd();
			}
		}
	}

	/**
	 * Shows the loaded reward pack and logs it as presented.
	 */
	private void showMediabrixAd() {
		MediabrixAPI.getInstance().show(getActivity(), "Android_Rewards");
		Map<String, String> param = new HashMap<String, String>();
		param.put("vendor", "Mb");
		FlurryHelper.logEvent(
				"A:Rewards.Unit.Presented", param);
	}

	/**
	 * Called by Mediabrix after initialisation; it loads the reward pack with the texts from
	 * createRewardsMbrixVars.
	 */
	@Override
	public void onStarted(String adPackId) {

		HashMap<String, String> var = createRewardsMbrixVars();
		MediabrixAPI.getInstance().load(getActivity(), "Android_Rewards", var);
		Map<String, String> param = new HashMap<String, String>();
		param.put("vendor", "Mb");
		FlurryHelper.logEvent(
				"A:Rewards.Unit.Requested", param);
	}

	/**
	 * If the chain is waiting on Mediabrix, it moves to the next vendor; otherwise the flag makes
	 * the chain skip Mediabrix when it gets there.
	 */
	@Override
	public void onAdUnavailable(String adPackId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("vendor", "Mb");
		FlurryHelper.logEvent(
				"A:Rewards.Unit.Unavailable", param);

		isMediaBrixUnAvailable = true;
		if (doShowMediabrixAd) {
			executeRewardsFlow(rewardExecutionIndex);
		}
	}

	/**
	 * Walks the vendor list built by addKeysToRewardList; keyIndex is a position in rewardKeys. Each
	 * vendor case advances rewardExecutionIndex before its asynchronous result arrives, so the
	 * failure, error and dismissal callbacks that call back here with that index go to the next
	 * vendor. An empty list, or an index past the end (the key stays 0), resets the index and
	 * finishes through continueDialogDismissal. Example with keys [1, 4]: call(0) requests Kiip
	 * and the index becomes 1; if Kiip fails, call(1) loads the Facebook ad and the index becomes
	 * 2; if that errors, call(2) falls to the default and finishes.
	 */
	public void executeRewardsFlow(int keyIndex) {
		if (rewardKeys.size() > 0) {
			int key = 0;
			try {
				key = rewardKeys.get(keyIndex);

			} catch (IndexOutOfBoundsException ex) {
			}
			// 1 = Kiip, 2 = Mediabrix, 4 = Facebook
			switch (key) {

			case 1:

				Map<String, String> param = new HashMap<String, String>();
				param.put("vendor", "Kp");
				FlurryHelper.logEvent(
						"A:Rewards.Unit.Requested",
						param);

				// The leaderboard submission always sends a score of 100.00 under "Zaltato".
				// mKiipRequestListener carries the chain on from its result.
				String emailId = getUserEmailId();
				KiipHelper.INSTANCE.submitScoreToLeaderBoard(activity, emailId, "Zaltato", 100.00, mKiipRequestListener);
				Log.e("", "-----> kiip");
				rewardExecutionIndex++;
				break;

			case 2:
				Log.e("", "-----> in mediabrix");
				doShowMediabrixAd = true;
				rewardExecutionIndex++;
				if (isMediabrixReadyToShow) {
					doShowMediabrixAd = false;
					Log.d("", "-----> in mediabrix showing");
					showMediabrixAd();

				} else if (isMediaBrixUnAvailable) {
					executeRewardsFlow(rewardExecutionIndex);

				}
				break;

			case 4:
				Log.e("", "-----> showing fb ad");
				try{
					interstitialAd.loadAd();
				}catch(Exception ex){

				}
				rewardExecutionIndex++;
				break;

			default:
				rewardExecutionIndex = 0;
				continueDialogDismissal(response_winnings, _session);
				break;
			}
		} else {
			rewardExecutionIndex = 0;
			continueDialogDismissal(response_winnings, _session);
		}
	}

	/**
	 * The reward text uses the app's MediaBrix bonus setting, for example "50" gives "50 XP", and
	 * falls back to a fixed text when that setting is null.
	 */
	private HashMap<String, String> createRewardsMbrixVars() {
		HashMap<String, String> var = new HashMap<String, String>();

		String mediaBrixBonus = ((ZaltatoApplication) activity.getApplication()).getDataLayerInstance().getAppSettings().MediaBrixBonus;

		var.put("achievementText", "You rocked out that workout!");

		if (mediaBrixBonus != null) {
			var.put("rewardText", mediaBrixBonus + " XP");
		} else {
			var.put("rewardText", "Zaltato Reward");
		}
		return var;
	}

	@Override
	public void onNotificationData(String arg0) {

	}

	/**
	 * A confirmed reward sends message 1 (bonus), otherwise message 0 plus a Rejected event; a
	 * Dismissed event is logged in both cases.
	 */
	@Override
	public void onAdClosed(String adpackID) {
		if (isMediabrixRewardReceived) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
			Map<String, String> param = new HashMap<String, String>();
			param.put("vendor", "Mb");
			FlurryHelper.logEvent(
					"A:Rewards.Unit.Rejected", param);
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("vendor", "Mb");
		FlurryHelper.logEvent(
				"A:Rewards.Unit.Dismissed", param);
	}

	/**
	 * Only records the confirmation; onAdClosed acts on it.
	 */
	@Override
	public void onAdRewardConfirmation(String arg0) {
		isMediabrixRewardReceived = true;

		Map<String, String> param = new HashMap<String, String>();
		param.put("vendor", "Mb");
		FlurryHelper.logEvent(
				"A:Rewards.Unit.Confirmed", param);

	}

	@Override
	public void onGarmezaFailed() {
		Log.e("", "--------> onGarmezaFailed");
	}

	@Override
	public void onGarmezaSuccess() {

		Log.e("", "--------> onGarmezaSuccess");
	}

	@Override
	public void onGarmezaBarClosed() {

	}

	@Override
	public void onGarmezaBarExpanded() {

	}

	/**
	 * Only raises a flag; the flow finishes in onResume when the host is back in front.
	 */
	@Override
	public void onInterstitialDismissed(Ad ad) {
		Log.e("", "-----> ad dissmsd");
		callDialogDismissal = true;
	}

	/**
	 * A Facebook load error moves the chain on to the next vendor.
	 */
	@Override
	public void onError(Ad ad, AdError adError) {
		executeRewardsFlow(rewardExecutionIndex);

	}

	/**
	 * Shows the interstitial as soon as it has loaded.
	 */
	@Override
	public void onAdLoaded(Ad ad) {
		interstitialAd.show();

	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	/**
	 * Releases Mediabrix and the Facebook interstitial before the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		try {
			Log.e("", "------> onDestroy selfee");
			MediabrixAPI.getInstance().onDestroy(mActivity);
		} catch (Exception ex) {
		}
		interstitialAd.destroy();
		super.onDestroy();
	}


	/**
	 * Only does its reads when the mPoints preference is on and a session user exists; the results
	 * stay in local variables.
	 */
	public void writeAchivementsDetails(Activity mActivity) {
		if (PreferenceHelper.getBooleanPreference(mActivity,
				"displayPrefs",
				"mPoints")) {
			int lastUnclamiedPoints = PreferenceHelper.getIntPreference(mActivity,
					"winningsDetails",
					"last_mpoints", 0);
			if (MainFragment.mSessionmUser != null) {
				int unclaimedAchievementValue = MainFragment.mSessionmUser
						.getUnclaimedAchievementValue();
				MainFragment.mSessionmUser
						.getUnclaimedAchievementCount();
				MainFragment.mSessionmUser
						.getPointBalance();
				int newPoints = unclaimedAchievementValue - lastUnclamiedPoints;
			}
		}
	}

	/**
	 * Shows the same long toast twice in a row with the point balance and the unclaimed count and
	 * value; when no session user exists, one toast says so.
	 */
	public void ShowAchivementsToast(Activity mActivity) {
		if (PreferenceHelper.getBooleanPreference(mActivity,
				"displayPrefs",
				"mPoints")) {
			int lastUnclamiedPoints = PreferenceHelper.getIntPreference(mActivity,
					"winningsDetails",
					"last_mpoints", 0);
			if (MainFragment.mSessionmUser != null) {
				int unclaimedAchievementValue = MainFragment.mSessionmUser
						.getUnclaimedAchievementValue();
				int unclaimedAchievementCount = MainFragment.mSessionmUser
						.getUnclaimedAchievementCount();
				int pointsbalance = MainFragment.mSessionmUser
						.getPointBalance();
				int newPoints = unclaimedAchievementValue - lastUnclamiedPoints;

				// Two identical toasts are queued one after the other, which keeps the message on
				// screen longer.
				for (int i = 0; i < 2; i++) {
					Funcs.showLongToast("You have " + pointsbalance
							+ " mPoints to spend, and "
							+ unclaimedAchievementCount
							+ " achievements worth "
							+ unclaimedAchievementValue
									+ " mPOINTS to claim!", getActivity());
				}
			} else {
				Funcs.showLongToast(Funcs.getValueFromString(
						R.string.toast_sessionM_null,
						getActivity().getApplicationContext()), getActivity());
			}
		}
	}



}
