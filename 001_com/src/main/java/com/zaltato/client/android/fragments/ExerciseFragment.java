/*
 * Runs one tracked exercise session on screen: the start, pause, resume and stop buttons, a live
 * timer, distance, speed and pace readouts, a scrolling accelerometer graph and a panel of friends
 * doing the same activity. Sensor and location services broadcast samples that the receivers
 * append as little-endian bytes to the application-wide ExerciseData, while updateTimerTask
 * advances the duration and saves a snapshot through SavedActivitiesController about every minute
 * of exercise time. onCreateView wires the views, reads the arguments and then runs fetchData on a
 * worker thread before loadData runs on the main thread, and loadData picks one of five ways to
 * start or resume. The button tags act as the session's state machine, and the static flags
 * ZaltatoApplication.isExercising, isExerciseRunInBackground and LocationService.isPause are
 * shared with the services. Stopping pauses and saves, then opens the submit screen, and leaving
 * the screen hands tracking to a background service.
 */
package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.ExerciseListPopUpActivity;
import com.zaltato.client.android.activities.ExerciseSubmitActivity;
import com.zaltato.client.android.activities.TrackTipOverlayActivity;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.ExerciseSessionEvent;
import com.zaltato.client.android.entities.Item;
import com.zaltato.client.android.entities.RecentExercises;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WeatherResponse;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.LocationHelper;
import com.zaltato.client.android.helpers.NotificationHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.PrimitiveToByteArrayReadWriteUtil;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.interfaces.MenuItemChangeListener;
import com.zaltato.client.android.interfaces.OnBackPressedListener;
import com.zaltato.client.android.interfaces.WeatherListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.AccelerometerManager;
import com.zaltato.client.android.services.AccelerometerService;
import com.zaltato.client.android.services.CustomTrackingNotification;
import com.zaltato.client.android.services.LocationService;
import com.zaltato.client.android.task.ExcerciseSessionStart;
import com.zaltato.client.android.task.WeatherTask;
import com.zaltato.client.android.utils.CustomAsyncTask;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.zaltato.client.android.wearablemessagin.WearableBroadcasteReciever;
import com.zaltato.client.android.wearablemessagin.WearableExerciseMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lorlanix.CommentUtils;
import com.lorlanix.entity.Entity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFragment extends Fragment implements WeatherListener {

	/**
	 * Upper limits, in meters of reported accuracy, for each GPS reception band in
	 * getGPSReception; an accuracy above MAX_METERS_BAD falls into NONE.
	 */
	private static final int MAX_METERS_GOOD = 20;
	private static final int MAX_METERS_OK = 40;
	private static final int MAX_METERS_WEAK = 60;
	private static final int MAX_METERS_BAD = 100;

	/**
	 * Values for mPassFilter; initComponents sets it to PASS_FILTER_HIGH.
	 */
	private static final int PASS_FILTER_RAW = 0;
	private static final int PASS_FILTER_HIGH = 2;

	Context mContext;
	LayoutInflater layoutInflater;

	/**
	 * Bundle keys for the exercise settings, read from the fragment arguments and from result
	 * intents; EXERCISE_DP carries the inactivity grace period as an int and EXERCISE_AT the
	 * acceleration threshold.
	 */
	public static final String EXERCISE_NAME = "exerciseName";
	public static final String EXERCISE_DISPLAY_NAME = "ExerciseDisplayName";
	public static final String EXERCISE_DP = "ExerciseDP";
	public static final String EXERCISE_AT = "ExerciseAT";
	public static final String EXERCISE_IS_DISTANCE_BASED = "ExerciseIsDistanceBased";

	/**
	 * These strings equal the literal extra names that onActivityResult reads from the
	 * distance-adjust and time-adjust results.
	 */
	public static final String DISTANCE_DECIMALS = "distanceDecimals";
	public static final String DISTANCE_IN_METERS = "distanceInMeters";
	public static final String DISTANCE_TENS = "distanceTens";
	public static final String HOURS = "hours";
	public static final String MINS = "mins";
	public static final String IS_DISTANCE_BASED = "isDistance";

	/**
	 * Static, so every instance shares it. callWeatherAPI sets it, updateLocation starts a request
	 * only while it is false, and showActivityStoppedDialog clears it right after issuing its own
	 * request.
	 */
	public static Boolean IsWeatherCall = false;
	/**
	 * Broadcast action that receiver listens for once onResume registers it; the intent's "action"
	 * extra chooses pause, stop or resume.
	 */
	public static String EXERCISE_ACTION = "com.zaltato.client.android.services.exercise";

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	final int TIME_ADJUST_DIALOG = 22;
	final int EXERCISE_SUBMIT_PAGE = 23;
	final int DISTANCE_ADJUST_DIALOG = 33;
	final int TIP_OVERLAY = 44;
	final int EXERCISE_NAME_DIALOG = 55;

	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Views
	 */
	TextView txtExerciseTitle;
	TextView txtTimer;

	TextView txtSpeed;
	TextView txtDistance;
	TextView txtPace;
	TextView txtGPSMessage;
	LinearLayout llDistanceCard;
	LinearLayout llNotes;

	// friends related
	ImageView imgDiscard;
	ImageView imgStart;
	ImageView btnFriends;
	LinearLayout linearFriends;
	View dummyBg;
	TextView dummyView1;
	TextView dummyView2;
	ListView friendsList;
	TextView noFriendText;
	FragmentActivity mActivity;
	private Menu mOptionsMenu;
	private int gpsResourceId;
	/**
	 * Created in onCreate and again on demand in startServices, and set to null in onDestroy after
	 * the services are stopped.
	 */
	Intent intentSensorService;
	Intent intentCustomNotificationService;
	Intent intentLocationService;

	private static final int GPS_ENABLE_REQUEST_CODE = 999;
	/**
	 * Icon that onCreateOptionsMenu gives the GPS item. toImageResource and setGpsMenu keep it
	 * current, so a rebuilt menu shows the latest reception state.
	 */
	int menuIcon = R.drawable.gps_off;

	/**
	 * Set by startExercise; after the user comes back from the location settings, onActivityResult
	 * resumes only when it is true.
	 */
	boolean isExerciseTrackDistance;
	boolean isExerciseStarted;
	/**
	 * Makes onResume open the exercise picker, or start straight away, only once for each fragment
	 * instance.
	 */
	boolean isActivityNameDialogShown;

	TextView mobCountText;
	ImageView infoButton;

	/**
	 * Result codes from the tip overlay. Both start the exercise, and RESULT_START_AND_OPEN_POP_UP
	 * also opens the exercise picker afterwards.
	 */
	final int RESULT_START = 1;
	final int RESULT_START_AND_OPEN_POP_UP = 2;

	Dialog dlgActivityNotCompleted;

	Bundle arguments;

	/**
	 * Last values returned by the distance-adjust screen; distanceInMeters replaces the tracked
	 * distance and the other two are shown as "tens.decimals".
	 */
	private int distanceTens = 0;
	private int distanceDecimals = 0;
	private long distanceInMeters = 0;

	boolean isActivityBeingSubmitted;
	String errorCode;

	private int avatarImageWidth;
	private int avatarImageHeight;

	/**
	 * Exercise properties
	 */
	int exerciseInactivityGracePeriod;
	float exerciseAccelarationThreshold;
	/**
	 * Exercise properties end
	 */

	/**
	 * Exercise Session starts
	 */
	UserInfo userInfo;
	ExerciseSession session;
	boolean isInactive;
	/**
	 * Minimum session length, set off the main thread by fetchData.
	 * showExerciseStopConfirmationDialog unboxes it, so fetchData must have run before the stop
	 * button is used.
	 */
	public Integer minimumExerciseTimeInMinutes;
	ArrayList<Item> resultList;
	HashMap<String, Object> _winnings;
	String _fileName;
	FileOutputStream fileOutputStream;
	NXRRewardsManager nxr;

	/**
	 * Exercise Session ends
	 */

	boolean btnFriendsClickable = false;

	/**
	 * Read from the arguments in onCreate. onResume uses startExerciseFromWearable once to skip
	 * the picker, and showExerciseDialog decides between the picker and an immediate start.
	 */
	public boolean startExerciseFromWearable = false;
	public boolean showExerciseDialog = true;

	/**
	 * Exercise saving controller
	 */
	public SavedActivitiesController savedActivitiesController;
	/**
	 * Exercise duration at the last completed save. updateTimerTask saves again once the duration
	 * is more than 60000 ms past this value.
	 */
	private long fileModificationTimeMillis = 0;
	/**
	 * Marks data loaded from a saved file. The next resume then counts the time since the file's
	 * last modification as paused time and clears the flag.
	 */
	private boolean isExerciseLoadedFromFile = false;
	/**
	 * Set just before this fragment opens another screen, so that onPause does not treat leaving
	 * as going to the background; onPause clears it again.
	 */
	private boolean isHomeButtonPressed = false;
	PowerManager.WakeLock wakeLock;

	private static final String TAG = "Accelerometer Graph";

	/**
	 * Main-thread handler that runs updateTimerTask.
	 */
	private Handler timerHandler = new Handler();
	private GraphView mGraphView;

	LocationManager mLocationManager;

	/**
	 * mCurrents holds the latest gravity-removed axis values. A clone of it is queued for every
	 * sample, and mHistory is read by GraphView's drawing thread while the sensor receiver
	 * appends, which ConcurrentLinkedQueue allows.
	 */
	private float[] mCurrents = new float[4];
	private ConcurrentLinkedQueue<float[]> mHistory = new ConcurrentLinkedQueue<float[]>();

	/**
	 * Slot 3 of mLowPassFilters holds a smoothed raw magnitude; mGraphs turns each of the four
	 * drawn series on or off, and mAngleColors gives their colors.
	 */
	private float[] mLowPassFilters = { 0f, 0f, 0f, 0f };
	private boolean[] mGraphs = new boolean[] { true, true, true, true };
	private int[] mAngleColors = new int[4];

	/**
	 * Running per-axis estimate of gravity. Each sample keeps alpha (0.9) of the old estimate and
	 * takes 0.1 of the new reading, and updateGraph subtracts the estimate from the sample.
	 */
	private float[] gravity = new float[] { 0, 0, 0 };
	final float alpha = 0.9f;

	ProfilePictureLoader profilePictureLoader;

	/**
	 * Loop flag for GraphView's drawing thread. stopGraph clears it so the loop ends after the
	 * current frame, and startGraph sets it and launches a new thread.
	 */
	private boolean mDrawRoop = true;
	private int mBGColor;
	private int mStringColor;
	private int mZeroLineColor;
	/**
	 * Computed by the drawing thread from the surface width. While it is still 0, every sample
	 * evicts the previous one, so the history holds at most one entry.
	 */
	private int mMaxHistorySize;
	/**
	 * Pause between frames; 20 ms caps drawing at about 50 frames a second.
	 */
	private int mDrawDelay = 20; // ms
	/**
	 * Horizontal spacing of samples in pixels, and vertical pixels per unit of acceleration; the
	 * zero line sits mZeroLineY plus mZeroLineYOffset from the top.
	 */
	private int mLineWidth = 25; // dot width
	private int mGraphScale = 40; // dot height per 1G
	private int mZeroLineY = 60; // zero point Y
	private int mZeroLineYOffset = 0;
	private int mPassFilter = PASS_FILTER_RAW; // 0:RAW, 1:LOW,
												// 2:HIGH
	private float mFilterRate = 0.1f; // filter coefficient

	final int INTERVAL_AT_WHICH_ACTIVITY_IS_SAVED_IN_SECONDS = 60000;
	long timerForSaveActivitySeconds = System.currentTimeMillis();
	/**
	 * Guards against overlapping save threads. It is cleared before a save thread starts and set
	 * again when the thread ends; the timer saves only while it is true.
	 */
	boolean allowSavingActivity = true;

	/**
	 * Random id for each fragment; onSocializeClick converts it to base64 to key the comment
	 * thread.
	 */
	private String exerciseId = Funcs.getUUID();
	/**
	 * Server session id delivered through idHandler and stored in preferences; workoutFriendTask
	 * reads it back from preferences rather than from this field.
	 */
	private String sessionStartId = null;

	boolean adBeingDisplayed = false;
	private boolean hasUserInteraction = false;
	/**
	 * Start time of the last friends fetch. The initial value marks "never fetched", and the
	 * friends button tests for it explicitly before reusing a list that is less than 15 s old.
	 */
	private long dbUpdateTime = 130000000;
	private int mobCount = 0;

	DisplayImageOptions imageLoaderDefaultOptions;
	ProgressDialog progressDialog = null;
	/**
	 * Whether the start button is clicked automatically 500 ms after the exercise is chosen. It is
	 * cleared when the tip overlay opens, so the overlay's result starts the exercise instead.
	 */
	boolean trackExerciseOnTrack = true;
	/**
	 * Keeps the criteria-met branch of showActivityStoppedDialog from submitting twice; onPause
	 * resets it.
	 */
	boolean isExericseStopped = false;
	boolean isFirstTimeDialog = false;
	/**
	 * Set when tracking moves to the background service. onDestroy then stops only the sensor
	 * service and leaves the location service running.
	 */
	boolean isTrackBackground = false;

	/**
	 * Resets the application-level exercise data; startExercise calls this before it records a new
	 * start time.
	 */
	private void ClearExerciseData() {
		((ZaltatoApplication) mActivity.getApplication())
				.clearExerciseData();
	}

	/**
	 * Registers mReceiver for screen-off events (a registration error is ignored) and then takes a
	 * dim-screen wake lock. releaseWakeLock undoes both only while the lock is held, so the two
	 * calls must stay paired.
	 */
	private void acquireWakeLock() {

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

		try {
			mActivity.registerReceiver(mReceiver, filter);
		} catch (Exception e) {
		}

		wakeLock = ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, TAG);
		if (wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
	}

	/**
	 * Records the request time and runs WeatherTask asynchronously with the last known
	 * coordinates; the answer arrives in weatherDetailRecieved.
	 */
	private void callWeatherAPI() {
		IsWeatherCall = true;
		getExerciseData().setLastWeatherUpdate(SystemClock.elapsedRealtime());
		new CustomAsyncTask<>(
				new WeatherTask(getExerciseData().getLastLocationLatitude(),
						getExerciseData().getLastLocationLongitude(),
						mActivity, this), mActivity, false).execute();

	}

	/**
	 * When the GPS provider is off, the menu icon switches to off at once. After 2 s the GPS
	 * dialog appears, unless the "triggerAlert" preference has been set to false by an earlier
	 * answer to that dialog.
	 */
	private void checkGpsEnabled() {

		boolean enable = mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

		if (!enable) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						boolean show = PreferenceHelper.getBooleanPreference(
								mActivity, "zaltatoGPSAlertPrefs",
								"triggerAlert", true);

						if (show)
							showGPSDisabledDialog();

					} catch (Exception e) {
					}
				}
			}, 2000);

			setGpsMenu(R.drawable.gps_off);
		}
	}

	/**
	 * Tears a session down without submitting it. unregisterReceiver(receiver) is not guarded and
	 * throws if receiver is not registered, so this may run only after onResume has registered it.
	 */
	private void discardExerciseAndSwitchToExerciseList() {

		if (!FlurryHelper.isSessionActive())
			FlurryHelper.startSession(mActivity);

		Map<String, String> params = new HashMap<String, String>();
		params.put("source", "Motion tracking screen");

		FlurryHelper.logEvent("A:DiscardActivity", params);

		releaseWakeLock();

		// The controller marks the saved activity as ended before the services stop, so a crash
		// recovery will not offer it again.
		savedActivitiesController.currentExerciseDiscardedOrFinished();
		stopGraph();
		unRegisterServiceDataReceivers();

		stopServices();
		mActivity.unregisterReceiver(receiver);
		NotificationHelper.clearNotifications(mActivity);

		// Resets the shared data in place and then clears the application copy, leaving no start
		// time for a later resume to pick up.
		getExerciseData().initializeExerciseData();

		ClearExerciseData();
		getZaltatoApplication().stopBackgroundTrackingService(mActivity);

		Factory.killExerciseListActivity = false;

		FlurryHelper.endSession(mActivity);

		PreferenceHelper.putStringPreference(mActivity, "exerciseActivityCount",
				"progressActivityName", "");

		if (android.os.Build.VERSION.SDK_INT > 16)
			((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
					.submitActivity("");

		// Clearing the listener first lets the container perform its default back action instead
		// of routing the press back to this fragment.
		ContainerActivity.onBackPressedListener = null;
		mActivity.onBackPressed();

	}

	/**
	 * Returns the host activity's "ExerciseName" extra, or "" when it is absent;
	 * sortByActivityName uses it to group friends.
	 */
	private String getActivityName() {
		Bundle activityExtrasBundle = mActivity.getIntent().getExtras();
		boolean isActivityNameSet = mActivity.getIntent().hasExtra(
				"ExerciseName");

		String exerciseDisplayTitle = "";
		if (isActivityNameSet) {
			exerciseDisplayTitle = activityExtrasBundle.getString("ExerciseName");

		}
		return exerciseDisplayTitle;
	}

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) mActivity.getApplication())
				.getDataLayerInstance();
	}

	private ExerciseData getExerciseData() {
		return ((ZaltatoApplication) mActivity.getApplication())
				.getExerciseDataInstance();
	}

	/**
	 * Builds an HTML "hh:mm:ss" string. A part is colored once it or any larger unit is nonzero,
	 * and the rest stay plain; for example 3725000 ms is 3725 s, giving hours 1, minutes 2 and
	 * seconds 5, so every part is colored "01:02:05".
	 */
	private String getFormattedTime(long milliseconds) {

		String hoursSeparator = ":";
		String minutesSeparator = ":";
		String formatHours = "";
		String formatMinutes = "";
		String formatSeconds = "";
		String zeroSeconds = "00";

		// The cast to int keeps up to about 596 hours of seconds exact.
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds);

		int hours = seconds / 3600;
		int remainder = seconds % 3600;
		int minutes = remainder / 60;
		int sec = remainder % 60;

		/* display leading zeroes */
		if (sec > 0)
			formatSeconds = String.format("<font color='#F37021'>%02d</font>",
					sec);
		else
			formatSeconds = zeroSeconds;

		if (minutes > 0) {
			minutesSeparator = "<font color='#F37021'>:</font>";
			formatMinutes = String.format("<font color='#F37021'>%02d</font>",
					minutes);

			if (sec == 0)
				formatSeconds = "<font color='#F37021'>00</font>";

		} else
			formatMinutes = "00";

		if (hours > 0) {

			minutesSeparator = "<font color='#F37021'>:</font>";
			hoursSeparator = "<font color='#F37021'>:</font>";
			formatHours = String.format("<font color='#F37021'>%02d</font>",
					hours);

			// Once the hours are nonzero, zero minutes and seconds are colored as well, so 3600000
			// ms shows a fully colored "01:00:00".
			if (sec == 0)
				formatSeconds = "<font color='#F37021'>00</font>";
			if (minutes == 0)
				formatMinutes = "<font color='#F37021'>00</font>";

		} else
			formatHours = "00";

		return formatHours + hoursSeparator + formatMinutes + minutesSeparator + formatSeconds;
	}

	/**
	 * Maps the accuracy radius to a band, with each bound inclusive: 15 gives GOOD, 35 gives OK,
	 * 100 gives BAD and 100.5 gives NONE.
	 */
	private GPSReception getGPSReception(float meters) {

		if (meters <= MAX_METERS_GOOD) {
			return GPSReception.GOOD;
		} else if (meters <= MAX_METERS_OK && meters > MAX_METERS_GOOD) {
			return GPSReception.OK;
		} else if (meters <= MAX_METERS_WEAK && meters > MAX_METERS_OK) {
			return GPSReception.WEAK;
		} else if (meters <= MAX_METERS_BAD && meters > MAX_METERS_WEAK) {
			return GPSReception.BAD;
		} else {
			return GPSReception.NONE;
		}

	}

	private ZaltatoApplication getZaltatoApplication() {
		return ((ZaltatoApplication) mActivity.getApplication());
	}

	/**
	 * Reads a timestamp in the form "yyyy-MM-ddTHH:mm:ssZ" as GMT by turning T and Z into spaces,
	 * then formats it as local "hh:mm a". On a parse failure the string is returned with those
	 * replacements.
	 */
	public static String getTime(String date) {

		Date date2 = new Date();

		DateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		DateFormat localTimeZone = new SimpleDateFormat("hh:mm a");
		TimeZone homeTimeZone = TimeZone.getDefault();
		localTimeZone.setTimeZone(homeTimeZone);

		String cDate = date.replace("T", " ");
		cDate = cDate.replace("Z", " ");

		try {
			date2 = gmtFormat.parse(cDate);
			cDate = localTimeZone.format(date2);
		} catch (ParseException e) {
		}

		return cDate;
	}

	/**
	 * Truncates the fractional part to two digits without rounding, for example 3.75 gives floor
	 * 3, a fraction of 0.75 and a result of 75.
	 */
	public static int getTwoDigitsAfterDecimal(double unitsDouble) {
		double units = 0;
		double tens = 0;
		double remainderOne = 0;
		units = Math.floor(unitsDouble);
		tens = unitsDouble - units;
		remainderOne = tens * 100;
		int remainder = (int) Math.floor(remainderOne);

		return remainder;
	}

	/**
	 * The tags on imgStart ("Start", "Pause", "Resume") and imgDiscard ("Discard", "Stop") are the
	 * session's state. These helpers read them, and initComponents must set them before any click.
	 */
	private boolean isDiscardImageSet() {
		return imgDiscard.getTag().toString().contentEquals("Discard");
	}

	/**
	 * The "English" setting, which is also the default, means miles; any other value, "Metric"
	 * included, means kilometers.
	 */
	private boolean isDistanceInMiles() {
		String distance = PreferenceHelper.getStringPreference(mActivity, "displayPrefs",
				"distance", "English");
		if (distance.contentEquals("English"))
			return true;
		else if (distance.contentEquals("Metric"))
			return false;

		return false;
	}

	private boolean isPauseImageSet() {
		return imgStart.getTag().toString().contentEquals("Pause");
	}

	private boolean isResumeImageSet() {
		return imgStart.getTag().toString().contentEquals("Resume");
	}

	private boolean isStartImageSet() {
		return imgStart.getTag().toString().contentEquals("Start");
	}

	private boolean isStopImageSet() {
		return imgDiscard.getTag().toString().contentEquals("Stop");
	}

	/**
	 * Acts only while a session is live in the foreground. It stops local tracking, saves a
	 * snapshot if none is in progress, starts the background tracking service with the same
	 * settings and leaves the screen.
	 */
	private void moveTrackingToBackground(boolean moveToBackground) {
		if (ZaltatoApplication.isExercising
				&& !ZaltatoApplication.isExerciseRunInBackground) {

			setExerciseData(getExerciseData());
			
			releaseWakeLock();
			stopGraph();
			LocationService.isPause = true;
			stopServices();

			if (AccelerometerManager.isListening())
				AccelerometerManager.stopListening();
			
			// Timer callbacks stop only for a session that has a start time; a session that never
			// started has nothing to save.
			if (getExerciseData().getExerciseStartTime() > 0) {
				timerHandler.removeCallbacks(updateTimerTask);
				if (!savedActivitiesController.isActivityInProgress()) {
					allowSavingActivity = true;
					if (allowSavingActivity) {
						allowSavingActivity = false;
						Thread t = new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									String exerciseName = txtExerciseTitle.getTag()
											.toString();
									String exerciseDisplayName = txtExerciseTitle
											.getText().toString();

									savedActivitiesController
											.saveCurrentActivity(exerciseName,
													exerciseDisplayName,
													getExerciseData());
							
								} catch (Exception e) {
								}
							}
						});
						t.start();
					}
				}
			}

			// The background service needs the exercise name from the title tag. Without a tag no
			// service starts, but the screen is still closed below.
			if(txtExerciseTitle.getTag() != null ) {
				
				ZaltatoApplication.isExerciseRunInBackground = true;
				isTrackBackground = true;

				getZaltatoApplication().startBackgroundTrackingService(mActivity,
						txtExerciseTitle.getTag().toString(), txtExerciseTitle
								.getText().toString(),
								exerciseInactivityGracePeriod, exerciseAccelarationThreshold,
								isExerciseTrackDistance);
			}

			ContainerActivity.onBackPressedListener = null;
			((ContainerActivity)mActivity).onBackPressed();

		}
	}

	/**
	 * Set while pauseExercise runs and cleared at the end of resumeExercise.
	 */
	boolean isFromPause = false;

	/**
	 * Pauses the session. Callers switch the button image afterwards, so the Resume check below
	 * still sees the pre-pause state and skips the work when the session is already paused.
	 */
	private void pauseExercise() {

		LocationService.isPause = true;
		isFromPause = true;
		
		if (android.os.Build.VERSION.SDK_INT > 16)
			((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
					.Pause(txtExerciseTitle.getText().toString(),
							getExerciseData().getExerciseDurationMillis());

		if (!isResumeImageSet()) {

			ZaltatoApplication.isExercising = false;
			// This pause start is folded into the paused duration by resumeExercise, which keeps
			// paused time out of the timer.
			getExerciseData().setExercisePauseTimeMillis(SystemClock.elapsedRealtime());

			stopServices();
			stopGraph();

			timerHandler.removeCallbacks(updateTimerTask);

			allowSavingActivity = true;
			
			if (allowSavingActivity) {
				allowSavingActivity = false;
				// The snapshot is saved both to the controller and as Gson JSON in preferences,
				// which resumeExercise and restoreLostActivityDetails read back.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							String exerciseName = txtExerciseTitle.getTag()
									.toString();
							String exerciseDisplayName = txtExerciseTitle
									.getText().toString();
							savedActivitiesController.saveCurrentActivity(
									exerciseName, exerciseDisplayName,
									getExerciseData());
							saveExerciseData(getExerciseData());
							NotificationHelper.clearNotifications(mActivity);

							getZaltatoApplication()
									.stopBackgroundTrackingService(mActivity);
						} catch (Exception e) {

						}
						allowSavingActivity = true;
						fileModificationTimeMillis = getExerciseData().getExerciseDurationMillis();
					}
				});
				t.start();
			}

		}

	}

	/**
	 * When fbId is present, the given URL is replaced by a profile-picture URL sized to the avatar
	 * dimensions. The view's tag is set to the URL before loading, and a finished load is shown
	 * only if the tag still matches, so a recycled row never shows another friend's picture.
	 */
	private void populateAvatarImage(String imageURL, ImageView profIm,
			String fbId) {

		if (fbId != null) {
			URL imageURL1 = null;
			try {
				imageURL1 = new URL("https://graph.facebook.com/v2.1/" + fbId
						+ "/picture?"
						+ "width=" + avatarImageWidth + "&height="
						+ avatarImageHeight);
				imageURL = imageURL1.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		try {
			final ImageView imageView = profIm;

			imageView.setTag(imageURL);
			ImageSize targetSize = new ImageSize(avatarImageWidth,
					avatarImageHeight);

			if (imageURL != null) {
				ImageLoader.getInstance().loadImage(imageURL, targetSize,
						imageLoaderDefaultOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}

							@Override
							public void onLoadingComplete(
									String imageLoadedFor, View arg1,
									Bitmap loadedBitmap) {
								if (imageView.getTag() != null) {
									if (imageView.getTag().equals(
											imageLoadedFor)) {
										imageView.setImageBitmap(loadedBitmap);
									}
								} else {

									imageView
											.setImageResource(R.drawable.no_avatar_image);
								}
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								imageView.setImageResource(R.drawable.no_avatar_image);

							}

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								imageView.setImageResource(R.drawable.no_avatar_image);
							}
						});
			} else
				imageView.setImageResource(R.drawable.no_avatar_image);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the mobCount field as a side effect and builds one Item for each friend. A JSON error
	 * returns the items parsed so far; a missing mobCount returns an empty list and leaves the
	 * count unchanged.
	 */
	private ArrayList<Item> prepareItems(String result) {

		ArrayList<Item> listItem = new ArrayList<Item>();

		JSONObject jobj;
		try {
			jobj = new JSONObject(result);

			mobCount = jobj.getInt("mobCount");

			JSONArray jarray = jobj.getJSONArray("friends");

			if (jarray != null) {

				for (int i = 0; i < jarray.length(); i++) {

					JSONObject object = jarray.getJSONObject(i);

					try {
						new URL("https://graph.facebook.com/v2.1/"
								+ object.getString("fbID") + "/picture?"
								+ "width=" + avatarImageWidth + "&height=" + avatarImageHeight).toString();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					Item item = new Item(object.getString("firstName"),
							object.getString("lastName"),
							object.getString("imageUrl"),
							object.getString("fbID"), null,
							object.getString("activityName"),
							object.getString("startTime"));
					listItem.add(item);
				}
			}

		} catch (JSONException e) {
		}

		return listItem;
	}

	/**
	 * Must be paired with unRegisterServiceDataReceivers. The screen-off receiver calls both in
	 * turn to register them again.
	 */
	private void registerServiceDataReceivers() {

		mActivity.registerReceiver(sensorBroadcastReciever, new IntentFilter(
				"com.zaltato.services.client.android.AccelerometerService.updated"));

		mActivity.registerReceiver(locationBroadcastReciever, new IntentFilter(
				"com.zaltato.services.client.android.LocationService.updated"));
	}

	/**
	 * Unregisters the screen-off receiver before releasing the lock, and ignores any error from
	 * either step.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {

			try {

				mActivity.unregisterReceiver(mReceiver);
				wakeLock.release();

			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
				}
			}
		}
	}

	/**
	 * Copies the stored snapshot into the live data. Time since the file was saved, or else since
	 * the recorded pause began, is added to the paused duration; for example a stored paused
	 * duration of 20000 with a pause 60000 ms ago becomes 80000. Any failure, such as a missing
	 * snapshot, leaves the data unchanged.
	 */
	private void restoreLostActivityDetails() {

		ExerciseData eData = null;
		try {

			Gson gson = new Gson();
			String exerciseActivityData = PreferenceHelper.getStringPreference(mActivity.getApplicationContext(),
					"ExercisePreferences", "ExerciseData");

			eData = gson.fromJson(exerciseActivityData, ExerciseData.class);

			getExerciseData().setExerciseSession(eData.getExerciseSession());
			getExerciseData().setExerciseDurationMillis(eData.getExerciseDurationMillis());
			getExerciseData().setExerciseStartTime(eData.getExerciseStartTime());
			getExerciseData().setTotalInActivityTime(eData.getTotalInActivityTime());
			getExerciseData().setDistanceInMeters(eData.getDistanceInMeters());

			if (isExerciseLoadedFromFile && eData.getLastFileModifyMillis() > 10) {
				isExerciseLoadedFromFile = false;
				long stoppedTime = SystemClock.elapsedRealtime() - eData.getLastFileModifyMillis();

				getExerciseData().setExercisePausedDuration(
						eData.getExercisePausedDuration() + stoppedTime);

			} else if (eData.getExercisePauseTimeMillis() != 0) {
				getExerciseData().setExercisePausedDuration(eData
						.getExercisePausedDuration()
						+ (SystemClock.elapsedRealtime() - eData
								.getExercisePauseTimeMillis()));
				getExerciseData().setExercisePauseTimeMillis(0);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Resume activity
	 */
	private void resumeExercise() {
		LocationService.isPause = false;

		getExerciseData().setLastLocationModifyTime();

		ZaltatoApplication.isExercising = true;
		if (android.os.Build.VERSION.SDK_INT > 16)
			((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
					.ResumeActivity(txtExerciseTitle.getText().toString(),
							getExerciseData().getExerciseDurationMillis());
		if (isExerciseLoadedFromFile && getExerciseData().getLastFileModifyMillis() > 10) {
			isExerciseLoadedFromFile = false;
			long stoppedTime = SystemClock.elapsedRealtime()
					- getExerciseData().getLastFileModifyMillis();

			getExerciseData().setExercisePausedDuration(
					getExerciseData().getExercisePausedDuration() + stoppedTime);

		} else if (getExerciseData().getExercisePauseTimeMillis() != 0) {
			getExerciseData().setExercisePausedDuration(getExerciseData().getExercisePausedDuration()
					+ (SystemClock.elapsedRealtime() - getExerciseData().getExercisePauseTimeMillis()));
			getExerciseData().setExercisePauseTimeMillis(0);
		}

		// Restore lost data of exercise
		try {
			Gson gson = new Gson();
			String exerciseActivityData = PreferenceHelper.getStringPreference(mActivity.getApplicationContext(),
					"ExercisePreferences", "ExerciseData");

			ExerciseData eData = gson.fromJson(exerciseActivityData, ExerciseData.class);

			// A start time of 0 or less means the session has no start yet. If the stored
			// snapshot's start time differs from the current one, the snapshot is restored;
			// otherwise timing starts now.
			if (getExerciseData().getExerciseStartTime() <= 0) {
				if (eData != null) {
					if (getExerciseData().getExerciseStartTime() != eData.getExerciseStartTime())
						restoreLostActivityDetails();
					else
						getExerciseData().setExerciseStartTime(SystemClock.elapsedRealtime());
				} else
					getExerciseData().setExerciseStartTime(SystemClock.elapsedRealtime());
			}
		} catch (Exception e) {

		}

		startServices();
		timerHandler.removeCallbacks(updateTimerTask);
		// Removing any pending tick first keeps only one timer loop running; the first tick comes
		// after 100 ms.
		timerHandler.postDelayed(updateTimerTask, 100);

		startGraph();
		// Closes the stop dialog if it is still shown, such as when a broadcast resumes the
		// session behind it.
		if (isdialogOpened && dlgActivityNotCompleted != null)

			dlgActivityNotCompleted.cancel();

		isFromPause = false;
	}

	/**
	 * Takes the saved session at the given index and deletes it from the controller before
	 * loading, so it cannot be offered twice. A null distance becomes 0.
	 */
	private void resumeSavedActivity(int savedActivityIndex) {

		ExerciseSession exerciseSession = savedActivitiesController
				.getActivity(savedActivityIndex);

		savedActivitiesController.deleteActivity(savedActivityIndex);

		getExerciseData().setExerciseSession(exerciseSession);
		getExerciseData().setExerciseDurationMillis(exerciseSession.exerciseDuartionMillis);
		getExerciseData().setExerciseStartTime(exerciseSession.startTimeMillis);
		getExerciseData().setExercisePauseTimeMillis(exerciseSession.pauseTimeMillis);
		getExerciseData().setExercisePausedDuration(exerciseSession.pausedDuration);
		getExerciseData().setLastFileModifyMillis(exerciseSession.lastFileModificationTimeMillis);
		getExerciseData().setTotalInActivityTime(exerciseSession.totalInActivityTime);

		int distanceInMeters = 0;
		if (exerciseSession.distanceInMeters != null)
			distanceInMeters = exerciseSession.distanceInMeters;

		getExerciseData().setDistanceInMeters(distanceInMeters);

		isExerciseLoadedFromFile = true;

		txtTimer.setText(Html.fromHtml(getFormattedTime(exerciseSession.secondsExercised * 1000)));
		if (android.os.Build.VERSION.SDK_INT > 16)
			((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
					.StartActivity(txtExerciseTitle.getText().toString(),
							exerciseSession.secondsExercised * 1000, isExerciseTrackDistance);
		
		// An argument of 0 refreshes the distance, speed and pace from the stored values without
		// adding distance.
		calculateSpeedAndUpdateTimer(0);
		setResumeImage();
		setStopImage();

		resumeExercise();
		setPauseImage();

		checkGpsEnabled();
	}

	private void saveBooleanPreference(String fileName, String bKey,
			boolean value) {
		PreferenceHelper.putBooleanPreference(mActivity, fileName, bKey, value);
	}

	/**
	 * Writes the whole ExerciseData as Gson JSON under ExercisePreferences/ExerciseData; a failure
	 * is only printed.
	 */
	private void saveExerciseData(ExerciseData eData) {
		try {
			Gson gson = new Gson();
			PreferenceHelper.putStringPreference(mActivity, "ExercisePreferences", "ExerciseData",
					gson.toJson(eData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void savePreference(String fileName, String bKey, boolean value) {
		PreferenceHelper.putBooleanPreference(mActivity, fileName, bKey, value);
	}

	/**
	 * Turns the GPS-disabled alert off for good; both buttons of that dialog call this.
	 */
	private void savePreferences() {
		PreferenceHelper.putBooleanPreference(mActivity, "zaltatoGPSAlertPrefs", "triggerAlert",
				false);
	}

	private void saveStringPreference(String fileName, String sKey,
			String sValue) {
		PreferenceHelper.putStringPreference(mActivity, fileName, sKey, sValue);
	}

	/**
	 * Writes static fields that CustomTrackingNotification reads, so a running notification shows
	 * a renamed exercise.
	 */
	private void setCustomNotificationData(String exerciseName,
			String exerciseDisplayName, int ExerciseDP, float ExerciseAT,
			boolean isDistanceBased) {
		CustomTrackingNotification.exTitle = exerciseName;
		CustomTrackingNotification.exDisplayTitle = exerciseDisplayName;
		CustomTrackingNotification.exInactivityGracePeriod = ExerciseDP;
		CustomTrackingNotification.exAccelarationThreshold = ExerciseAT;
		CustomTrackingNotification.isExTrackDistance = isDistanceBased;
	}

	private void setExerciseData(ExerciseData exerciseData) {
		((ZaltatoApplication) mActivity.getApplication())
				.setExerciseData(exerciseData);
	}

	/**
	 * On failure the title falls back to a string resource and the tag keeps its old value. The
	 * exercise comes from the bundle loadData works on (the submit screen's on a resume), or the
	 * fragment's arguments before onCreate has set it.
	 */
	private void setExerciseTitle() {
		try {
			Bundle extras = arguments != null ? arguments : getArguments();

			String exerciseName = extras.getString("ExerciseName");
			String exerciseDisplayName = extras
					.getString(EXERCISE_DISPLAY_NAME);
			exerciseAccelarationThreshold = (float) extras
					.getDouble(EXERCISE_AT);
			exerciseInactivityGracePeriod = extras.getInt(EXERCISE_DP);

			isExerciseTrackDistance = extras.getBoolean(EXERCISE_IS_DISTANCE_BASED);
			
			if(isExerciseTrackDistance) {
				llNotes.setVisibility(View.VISIBLE);
			}else {
				llNotes.setVisibility(View.INVISIBLE);
			}

			txtExerciseTitle.setText(exerciseDisplayName);
			txtExerciseTitle.setTag(exerciseName);

		} catch (Exception e) {

			txtExerciseTitle.setText(Funcs.getValueFromString(R.string.exercise_name, mActivity.getApplicationContext()));
		}
	}

	/**
	 * Sets the initial GPS icon: off when the provider is disabled, and otherwise the no-fix
	 * indicator until a location broadcast reports accuracy.
	 */
	private void setGpsIcon() {

		boolean enable = mLocationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

		if (!enable)
			setGpsMenu(R.drawable.gps_off);
		else
			setGpsMenu(R.drawable.gps_indicator_disabled);

	}

	/**
	 * Each set*Image method changes the drawable, the accessibility text and the tag together;
	 * only the tag is read when deciding state.
	 */
	private void setPauseImage() {
		imgStart.setImageDrawable(mActivity.getResources().getDrawable(
				R.drawable.exercise_pause_btn));
		imgStart.setContentDescription(Funcs.getValueFromString(R.string.Exercise_pause, mActivity.getApplicationContext()));
		imgStart.setTag("Pause");
	}

	private void setResumeImage() {
		imgStart.setImageDrawable(mActivity.getResources().getDrawable(
				R.drawable.exercise_resume_btn));
		imgStart.setContentDescription(Funcs.getValueFromString(R.string.Exercise_resume, mActivity.getApplicationContext()));
		imgStart.setTag("Resume");
	}

	private void setStopImage() {
		imgDiscard.setImageDrawable(mActivity.getResources().getDrawable(
				R.drawable.exercise_stop_btn));
		imgDiscard.setContentDescription(Funcs.getValueFromString(R.string.Exercise_stop, mActivity.getApplicationContext()));
		imgDiscard.setTag("Stop");
	}

	/**
	 * True while the stop dialog is up, which stops a second one from stacking. It is cleared when
	 * the dialog is dismissed and in onPause.
	 */
	boolean isdialogOpened = false;

	/**
	 * Handles two cases. Below the minimum time, the session pauses and a dialog offers resume or
	 * discard (after a confirmation). At or above it, the session stops and the submit screen
	 * opens, once per isExericseStopped.
	 */
	private void showActivityStoppedDialog(boolean exerciseCriteriaCompleted) {
		isdialogOpened = true;
		dlgActivityNotCompleted = new Dialog(mActivity, R.style.PauseDialog);

		dlgActivityNotCompleted.setContentView(R.layout.dialog_submit_activity);

		dlgActivityNotCompleted.setTitle(MessagesConstants.ACTIVITY_STOPPED_DIALOG_TITLE);
		dlgActivityNotCompleted.setCancelable(true);
		dlgActivityNotCompleted.setCanceledOnTouchOutside(true);

		TextView txtStoppedMessage = (TextView) dlgActivityNotCompleted
				.findViewById(R.id.txtActivityStoppedMessage);

		TextView txtNotDone = (TextView) dlgActivityNotCompleted
				.findViewById(R.id.txtNotDone);

		Button btnDiscardActivity = (Button) dlgActivityNotCompleted
				.findViewById(R.id.btnDiscardActivity);

		Button btnResumeActivity = (Button) dlgActivityNotCompleted
				.findViewById(R.id.btnResumeActivity);

		if (exerciseCriteriaCompleted == false) {
			txtNotDone.setVisibility(View.GONE);
			// The "#NumberOfMinutes#" placeholder is filled with the minimum, for example 10.
			txtStoppedMessage
					.setText(MessagesConstants.ACTIVITY_STOPPED_DIALOG_NOT_COMPLETED_TEXT
							.replace("#NumberOfMinutes#",
									String.valueOf(minimumExerciseTimeInMinutes)));
			btnResumeActivity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgActivityNotCompleted.cancel();
					resumeExercise();
					setPauseImage();
				}
			});
			
			dlgActivityNotCompleted.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					isdialogOpened = false;
				}
			});

			btnDiscardActivity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The session is marked as not exercising before the confirmation is shown,
					// and this holds even if the user then answers No.
					ZaltatoApplication.isExercising=false;
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder
							.setMessage(
									MessagesConstants.ACTIVITY_DISCARD_DIALOG_TEXT)
							.setCancelable(true)
							.setPositiveButton(MessagesConstants.YES,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Dismisses progressDialog, if there is one, before
											// the tracking is torn down.
											dismissDialog();
											dlgActivityNotCompleted.dismiss();
											discardExerciseAndSwitchToExerciseList();
										}
									})
							.setNegativeButton(MessagesConstants.NO,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}

									});

					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
			});

			// immediately pause the exercise, so when dialog is displayed
			// then exercise is already paused
			pauseExercise();
			dlgActivityNotCompleted.show();

		} else {

			if (!isExericseStopped) {
				// Weather is requested only with a stored position; (0, 0) counts as no position.
				if (getExerciseData().getLastLocationLatitude() != 0
						|| getExerciseData().getLastLocationLongitude() != 0) {
					callWeatherAPI();
					// Cleared right after the request, so updateLocation may start another one.
					IsWeatherCall = false;
				}

				stopTrackingAndGoToSubmitActivity();

				isExericseStopped = true;
			}
		}

	}
	/**
	 * Pauses first so that the duration is frozen before the check. With a minimum of 10 the limit
	 * is 600000 ms, so 599000 ms opens the not-completed dialog and 600000 ms submits.
	 */
	private void showExerciseStopConfirmationDialog() {
		pauseExercise();

		setResumeImage();

		if(!isdialogOpened)
		showActivityStoppedDialog(getExerciseData().getExerciseDurationMillis() >= minimumExerciseTimeInMinutes * 60000);
	}

	/**
	 * Offers Discard, Track in Background or Cancel, but only while a session is running or saved
	 * as in progress. Track in Background resumes a paused session first, because
	 * moveTrackingToBackground acts only while isExercising is true.
	 */
	private void showExitDialog() {

		final String items[] = { "Discard Activity", "Track in Background",
				"Cancel" };

		ContextThemeWrapper ctw;
		if (Build.VERSION.SDK_INT >= 11) {
			ctw = new ContextThemeWrapper(mActivity, android.R.style.Theme_DeviceDefault_Dialog);
		} else {
			ctw = new ContextThemeWrapper(mActivity,
					R.style.Zaltato_Sherlock_Light);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("Options")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Discard activity
							discardExerciseAndSwitchToExerciseList();
							dialog.cancel();

						}
						else if (which == 1) {
							// Track in BG
							if (isResumeImageSet()) {
								resumeExercise();
								setPauseImage();
							}
							moveTrackingToBackground(true);
							dialog.cancel();

						}
						else if (which == 2) {
							dialog.cancel();

						}
					}
				}).setCancelable(true);

		SavedActivitiesController savedActivitiesController = SavedActivitiesController
				.getInstance(mActivity);

		
		if ((ZaltatoApplication.isExercising || savedActivitiesController
				.isActivityInProgress())) {

			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();

		}
	}

	/**
	 * Both buttons turn the alert off for good. Ok opens the location settings under
	 * GPS_ENABLE_REQUEST_CODE and sets isHomeButtonPressed, so onPause does not move tracking to
	 * the background.
	 */
	private void showGPSDisabledDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(
				"FYI, GPS must be enabled to get distance or to get weather-related medals.")
				.setCancelable(true)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								savePreferences();
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								isHomeButtonPressed = true;
								startActivityForResult(intent,
										GPS_ENABLE_REQUEST_CODE);
							}
						});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						savePreferences();
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

	private void showInfoDialog(String message) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
		dlg.setCancelable(true);
		dlg.setMessage(message);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = dlg.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

	/**
	 * Runs two passes that keep the input order: friends doing the current activity come first,
	 * then the rest. For the current activity "Run", the list [Bike A, Run B, Run C] becomes [Run
	 * B, Run C, Bike A].
	 */
	private ArrayList<Item> sortByActivityName(ArrayList<Item> itemList) {

		ArrayList<Item> list = new ArrayList<Item>();
		String activityName = getActivityName();

		for (int i = 0; i < itemList.size(); i++) {
			Item item = itemList.get(i);

			if (item.activityName.equals(activityName)) {
				list.add(item);
			}

		}

		for (int i = 0; i < itemList.size(); i++) {
			Item item = itemList.get(i);

			if (!item.activityName.equals(activityName)) {
				list.add(item);
			}

		}
		return list;
	}

	/**
	 * Start of activity
	 */
	private void startExercise() {

		LocationService.isPause = false;

		ClearExerciseData();
		getExerciseData().setLastLocationModifyTime();

		ZaltatoApplication.isExercising = true;
		isExerciseStarted = true;

		getExerciseData().setExerciseStartTime(SystemClock.elapsedRealtime());
		getExerciseData().setDisplayName(txtExerciseTitle.getText().toString());
		// Asks the server for a session in the background; its id comes back through idHandler,
		// which then loads the friends.
		new CustomAsyncTask<>(
				new ExcerciseSessionStart(new Date(System.currentTimeMillis()), mActivity, txtExerciseTitle.getTag().toString(), idHandler),
				mActivity, false).execute();

		if (android.os.Build.VERSION.SDK_INT > 16)
			((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
					.StartActivity(txtExerciseTitle.getText().toString(),
							getExerciseData().getExerciseDurationMillis(), isExerciseTrackDistance);
		isInactive = false;

		timerHandler.removeCallbacks(updateTimerTask);
		// The first timer tick comes after 100 ms.
		timerHandler.postDelayed(updateTimerTask, 100);

		if (getExerciseData().getLastLocationLatitude() != 0	|| getExerciseData().getLastLocationLongitude() != 0)
			callWeatherAPI();

		startGraph();
		acquireWakeLock();

		ExerciseSessionEvent event = new ExerciseSessionEvent();
		event.name = "start";
		event.time = Funcs.getCurrentDateTime();

		// Each session begins with a "start" event whose time also becomes the session start time,
		// and with a start energy of 100.
		getExerciseData().getExerciseSession().events.add(event);
		getExerciseData().getExerciseSession().startTime = event.time;
		getExerciseData().getExerciseSession().startEnergy = 100;

		getExerciseData().setFrameCount(0);
		if (getExerciseData().getExerciseData() == null)
			getExerciseData().setExerciseData(new ArrayList<>());

		startServices();
		timerForSaveActivitySeconds = System.currentTimeMillis();

	}

	/**
	 * Start of activity
	 */
	private void startExerciseFromWearable() {

		arguments = getArguments();

		String exerciseName = arguments
				.getString(EXERCISE_NAME);
		String exerciseDisplayName = arguments
				.getString(EXERCISE_DISPLAY_NAME);
		exerciseAccelarationThreshold = arguments.getFloat(
				EXERCISE_AT, 0);
		exerciseInactivityGracePeriod = arguments.getInt(
				EXERCISE_DP, 0);

		DisplayConstants.currentActivity = exerciseName;
		saveStringPreference("exerciseActivityCount","progressActivityName",exerciseName);

		txtExerciseTitle.setText(exerciseDisplayName);
		txtExerciseTitle.setTag(exerciseName);

		isExerciseTrackDistance = mActivity.getIntent().getBooleanExtra(
				EXERCISE_IS_DISTANCE_BASED, false);

		if (!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs",
				"showTrackTip")) {
			savePreference("displayPrefs", "showTrackTip", true);

			Intent intent = new Intent(mActivity, TrackTipOverlayActivity.class);

			intent.putExtra("activityName", exerciseDisplayName);
			isHomeButtonPressed = true;
			startActivityForResult(intent, TIP_OVERLAY);
			trackExerciseOnTrack = false;
			isFirstTimeDialog = true;
		} else {

			trackExerciseOnTrack = true;
			if (!savedActivitiesController.isActivityInProgress()) {

				if (trackExerciseOnTrack) {

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isPauseImageSet())
								imgStart.performClick();
						}
					}, 500);

				}
			}
			try {
				Exercise newExercise;
				newExercise = getDataLayer().searchExerciseType(exerciseName);
				RecentExercises recentExercises = new RecentExercises(mActivity);
				if (recentExercises != null)
					recentExercises.addRecentExercise(newExercise);
				recentExercises.finalize();
			} catch (Throwable e) {
			}

			new CustomAsyncTask<>(
					new ExcerciseSessionStart(new Date(System
							.currentTimeMillis()), mActivity,exerciseName, idHandler),
					mActivity, false).execute();
		}
		
		if(isExerciseTrackDistance) {
			llNotes.setVisibility(View.VISIBLE);
		}else {
			llNotes.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Acts only when drawing has stopped; surfaceCreated sets the flag and starts a new drawing
	 * thread.
	 */
	private void startGraph() {
		if (!mDrawRoop) {
			mDrawRoop = true;
			mGraphView.surfaceCreated(mGraphView.getHolder());
		}
	}

	/**
	 * Needs a non-null title tag for the notification service. The broadcast receivers are
	 * registered last, after all three services are started.
	 */
	private void startServices() {
		LocationService.isPause = false;
		// Sensor data updation service
		if (intentSensorService == null)
			intentSensorService = new Intent(mActivity, AccelerometerService.class);

		if (intentLocationService == null)
			intentLocationService = new Intent(mActivity.getApplicationContext(),
					LocationService.class);

		mActivity.startService(intentSensorService);
		
		 getZaltatoApplication().startCustomNotificationService(mActivity,
		 txtExerciseTitle.getTag().toString(), txtExerciseTitle
		 .getText().toString(),
				exerciseInactivityGracePeriod, exerciseAccelarationThreshold,
				isExerciseTrackDistance);
		 
		// Location data updation service
		mActivity.startService(intentLocationService);

		registerServiceDataReceivers();
	}

	private void stopGraph() {
		mDrawRoop = false;

	}

	/**
	 * The receivers are unregistered first so that no sample arrives mid-teardown. The location
	 * service is stopped in finally, so it stops even if an earlier step throws.
	 */
	private void stopServices() {
		unRegisterServiceDataReceivers();
		LocationService.isPause = true;
		try {

			NotificationHelper.clearNotifications(mActivity);

			getZaltatoApplication().stopCustomNotificationService(mActivity);

			mActivity.stopService(intentSensorService);

		} catch (Exception e) {

		} finally {
			try {
				mActivity.stopService(intentLocationService);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Records the pause start to freeze the duration, tears tracking down and saves on a worker
	 * thread. The worker then sends message 2, so the submit screen opens on the main thread.
	 * receiver must be registered, because unregistering it is not guarded.
	 */
	private void stopTrackingAndGoToSubmitActivity() {

		if (ZaltatoApplication.isExercising) {
			ZaltatoApplication.isExercising = false;

			getExerciseData().setExercisePauseTimeMillis(SystemClock.elapsedRealtime());

		}
		stopGraph();
		stopServices();
		releaseWakeLock();

		if (AccelerometerManager.isListening())
			AccelerometerManager.stopListening();

		timerHandler.removeCallbacks(updateTimerTask);

		if (android.os.Build.VERSION.SDK_INT > 16)
			((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
					.StopActivity();

		mActivity.unregisterReceiver(receiver);


		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String exerciseName = null;
					String exerciseDisplayName = null;
					// The names fall back to the host intent extras when the title has none; the
					// save is skipped if either is still missing.
					if (txtExerciseTitle.getTag() != null)
						exerciseName = txtExerciseTitle.getTag().toString();
					else {
						if (mActivity.getIntent().hasExtra(
								"ExerciseName"))
							exerciseName = mActivity.getIntent()
									.getStringExtra(
											"ExerciseName");
					}

					if (txtExerciseTitle.getText() != null)
						exerciseDisplayName = txtExerciseTitle.getText()
								.toString();
					else {

						if (mActivity
								.getIntent()
								.hasExtra(
										"ExerciseDisplayName"))
							exerciseDisplayName = mActivity.getIntent()
									.getStringExtra(
											"ExerciseDisplayName");
					}

					if (exerciseName != null && exerciseDisplayName != null)
						savedActivitiesController.saveCurrentActivity(
								exerciseName, exerciseDisplayName,
								getExerciseData());
					
					NotificationHelper.clearNotifications(mActivity);

					getZaltatoApplication().stopBackgroundTrackingService(
							mActivity);

					Message msg = new Message();
					msg.what = 2;
					messageHandler.sendMessage(msg);

				} catch (Exception e) {

				}
			}

		});
		t.start();
	}

	/**
	 * Also stores the chosen icon in menuIcon. OK and WEAK share the medium icon, and BAD shows
	 * the no-fix indicator.
	 */
	private int toImageResource(GPSReception gpsReception) {
		int imageResource = R.drawable.gps_indicator_full_strength;
		android.util.Log.e("", "----> gps rec " + gpsReception.toString());
		switch (gpsReception) {
		case GOOD:
			imageResource = R.drawable.gps_indicator_full_strength;
			menuIcon = R.drawable.gps_indicator_full_strength;
			break;
		case OK:
			imageResource = R.drawable.gps_indicator_strength_medium;
			menuIcon = R.drawable.gps_indicator_strength_medium;
			break;
		case WEAK:
			imageResource = R.drawable.gps_indicator_strength_medium;
			menuIcon = R.drawable.gps_indicator_strength_medium;
			break;
		case BAD:
			imageResource = R.drawable.gps_indicator_disabled;
			menuIcon = R.drawable.gps_indicator_disabled;
			break;
		case NONE:
			imageResource = R.drawable.gps_off;
			menuIcon = R.drawable.gps_off;
			break;
		default:
			imageResource = R.drawable.gps_off;
			menuIcon = R.drawable.gps_off;
			break;
		}

		return imageResource;
	}

	/**
	 * Each receiver is unregistered in its own try, so one that is not registered does not stop
	 * the other from being removed.
	 */
	private void unRegisterServiceDataReceivers() {
		try {

			mActivity.unregisterReceiver(sensorBroadcastReciever);

		} catch (Exception e) {

		} finally {
			try {
				mActivity.unregisterReceiver(locationBroadcastReciever);

			} catch (Exception ex) {
			}

		}

	}

	/**
	 * For x = 9.8 with a gravity estimate of 0, the estimate becomes 0.98 and the stored sample
	 * 8.82. The rounded magnitude of the three axes is then compared with the threshold.
	 */
	private void updateGraph(Intent intent) {
		double x = intent.getDoubleExtra("x", 0);
		double y = intent.getDoubleExtra("y", 0);
		double z = intent.getDoubleExtra("z", 0);

		float newX = (float) x;
		float newY = (float) y;
		float newZ = (float) z;

		gravity[0] = (float) (alpha * gravity[0] + (1 - alpha) * x);
		gravity[1] = (float) (alpha * gravity[1] + (1 - alpha) * y);
		gravity[2] = (float) (alpha * gravity[2] + (1 - alpha) * z);

		x = x - gravity[0];
		y = y - gravity[1];
		z = z - gravity[2];

		mCurrents[0] = (float) x;
		mCurrents[1] = (float) y;
		mCurrents[2] = (float) z;

		float facceleration = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)
				+ Math.pow(z, 2));

		facceleration = Funcs.roundTwoDecimals(facceleration);

		// Equal values count as inactive; a threshold of 0.5 marks 0.50 as inactive and 0.51 as
		// active.
		if (exerciseAccelarationThreshold >= facceleration) {
			isInactive = true;
		} else {
			isInactive = false;
		}

		try {
			// Synchronized on the byte list because the save threads serialize it at the same
			// time. One frame is one x, y, z triple, and the frame count records how many there
			// are.
			synchronized (getExerciseData().getExerciseData()) {
				getExerciseData().getExerciseData().add(PrimitiveToByteArrayReadWriteUtil.toBytaLittleEndian(x));
				getExerciseData().getExerciseData().add(PrimitiveToByteArrayReadWriteUtil.toBytaLittleEndian(y));
				getExerciseData().getExerciseData().add(PrimitiveToByteArrayReadWriteUtil.toBytaLittleEndian(z));
				getExerciseData().setFrameCount(getExerciseData().getFrameCount() + 1);
			}
		} catch (Exception e) {
			// Any failure to append, such as a null list, stops the services.
			stopServices();
		}

		float amplitude = new Double(Math.abs(Math.sqrt(Math.pow(newX, 2)
				+ Math.pow(newY, 2) + Math.pow(newZ, 2)))).floatValue();

		// Exponential smoothing with mFilterRate 0.1, for example an old value of 9.0 and a new
		// magnitude of 10.0 give 9.1.
		mLowPassFilters[3] = (amplitude * mFilterRate)
				+ ((1 - mFilterRate) * mLowPassFilters[3]);

		// Drops the oldest entry so the history never grows past what the graph width can show.
		synchronized (this) {
			if (mHistory.size() >= mMaxHistorySize) {
				mHistory.poll();
			}
		}

		// A clone is queued because mCurrents is overwritten by every sample.
		mHistory.add(mCurrents.clone());

	}

	/**
	 * Uses 999.9 to mean a missing coordinate. The "distance" extra is scaled by a fixed factor,
	 * and only a nonzero finite value is floored and added to the total; for example 3.0 becomes
	 * 3.51 and adds 3 m.
	 */
	private void updateLocation(Intent intent) {
		double latitude = intent.getDoubleExtra("latitude", 999.9);
		double longitude = intent.getDoubleExtra("longitude", 999.9);
		float altitude = intent.getFloatExtra("altitude", 0);
		double timeStamp = intent.getDoubleExtra("timeStamp", 0);
		float speed = (float) (intent.getFloatExtra("distance", 0) * 1.17);

		if (speed != 0 && !Float.isNaN(speed)
				&& speed != Float.NEGATIVE_INFINITY
				&& speed != Float.POSITIVE_INFINITY) {

			getExerciseData().setDistanceInMeters((int) (getExerciseData().getDistanceInMeters()
					+ Math.floor(speed)));
			calculateSpeedAndUpdateTimer(speed);
		}

		// Every fix with an accuracy extra refreshes the GPS icon through the reception bands.
		if (intent.hasExtra("accuracy"))
			setGpsMenu(toImageResource(getGPSReception(intent.getFloatExtra(
					"accuracy", 0))));

		getExerciseData().setLastLocationModifyTime();

		// (0, 0) is not stored as a position and does not trigger weather, but it still goes into
		// the byte stream below.
		if (latitude != 999.9 && longitude != 999.9) {
			if (latitude != 0 || longitude != 0) {
				getExerciseData().setLastLocationLatitude(latitude);
				getExerciseData().setLastLocationLongitude(longitude);

				if (!IsWeatherCall)
					callWeatherAPI();
			}
		}

		// put location info in bytes
		if (latitude != 999.9 && longitude != 999.9) {
			try {
				// A location frame is altitude, timestamp, latitude and longitude, appended under
				// the same lock as the sensor frames.
				synchronized (getExerciseData().getExerciseData()) {
					getExerciseData().getExerciseData().add(PrimitiveToByteArrayReadWriteUtil.toBytaLittleEndian(altitude));
					getExerciseData().getExerciseData().add(PrimitiveToByteArrayReadWriteUtil.toBytaLittleEndian(timeStamp));
					getExerciseData().getExerciseData().add(PrimitiveToByteArrayReadWriteUtil.toBytaLittleEndian(latitude));
					getExerciseData().getExerciseData().add(PrimitiveToByteArrayReadWriteUtil.toBytaLittleEndian(longitude));
				}

			} catch (Exception e) {
				stopServices();
			}
		}

	}

	/**
	 * Handles pause, stop and resume commands sent on EXERCISE_ACTION. The isAdded check ignores
	 * them while the fragment is detached; "stop" discards a session that never started and
	 * otherwise runs the stop flow.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("action").equals("pause")) {
				if (ExerciseFragment.this.isAdded()) {
					pauseExercise();
					setResumeImage();
				}

			} else if (intent.getStringExtra("action").equals("stop")) {
				if (ExerciseFragment.this.isAdded()) {
					if (isDiscardImageSet()) {
						discardExerciseAndSwitchToExerciseList();
					} else if (isStopImageSet()) {
						showExerciseStopConfirmationDialog();
					}
				}

			} else if (intent.getStringExtra("action").equals("resume")) {
				if (ExerciseFragment.this.isAdded()) {
					resumeExercise();
					setPauseImage();
				}
			}

		}
	};

	/**
	 * Created with the looper of the thread that builds the fragment; the worker thread in
	 * onCreateView posts uiUpdater through it so that loadData runs there.
	 */
	Handler handler = new Handler();

	Runnable uiUpdater = new Runnable() {

		@Override
		public void run() {
			loadData();
		}
	};

	/*
	 * Motion tracking code
	 */

	private Runnable updateTimerTask = new Runnable() {

		public void run() {
			if (ZaltatoApplication.isExercising) {

				long time = getExerciseData().getExerciseDurationMillis();
				getExerciseData().setExerciseDurationMillis(SystemClock.elapsedRealtime()
						- getExerciseData().getExerciseStartTime()
						- getExerciseData().getExercisePausedDuration());

				if (isInactive) {
					// The time since the last tick counts toward inactivity in seconds, so a 500
					// ms tick while inactive adds 0.5.
					long deltaTime = getExerciseData().getExerciseDurationMillis() - time;
					getExerciseData()
							.setTotalInActivityTime(Double.valueOf(getExerciseData().getTotalInActivityTime())
									+ (Double.valueOf(deltaTime) / 1000));
				}
				// Exercise timer text
				txtTimer.setText(Html.fromHtml(getFormattedTime(getExerciseData().getExerciseDurationMillis())));

				// With the last save at 60000, a duration of 120500 is 60500 past it and starts a
				// save; allowSavingActivity keeps a slow save from overlapping the next one.
				if (getExerciseData().getExerciseDurationMillis()- fileModificationTimeMillis > 60000 && allowSavingActivity) {
					allowSavingActivity = false;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String exerciseName = txtExerciseTitle.getTag()
										.toString();
								String exerciseDisplayName = txtExerciseTitle
										.getText().toString();

								// Holding the byte-list lock makes the sensor and location
								// receivers wait until serialization is done.
								synchronized (getExerciseData().getExerciseData()) {
									savedActivitiesController.saveCurrentActivity(
											exerciseName, exerciseDisplayName,
											getExerciseData());
									saveExerciseData(getExerciseData());
								}
							} catch (Exception e) {
							}
							allowSavingActivity = true;
							fileModificationTimeMillis = getExerciseData().getExerciseDurationMillis();
						}
					});
					t.start();

					Toast.makeText(
							mActivity,
							Funcs.getValueFromString(R.string.Toast_Youractivityissaved, mActivity.getApplicationContext()),
							3000).show();
				}

				timerHandler.postAtTime(this,
						SystemClock.uptimeMillis() + 500);
			}
		}
	};

	private BroadcastReceiver sensorBroadcastReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			updateGraph(intent);

		}
	};

	/**
	 * A broadcast without a latitude is treated as an accuracy of 100 m, which shows the BAD icon.
	 */
	private BroadcastReceiver locationBroadcastReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("", "------> gps onReceive");
			if (intent.hasExtra("latitude"))
				updateLocation(intent);
			else
				setGpsMenu(toImageResource(getGPSReception(100.0f)));
		}
	};

	/**
	 * Runs work from worker threads on the main thread: what 0 shows the weather toast from the
	 * bundle, 1 resumes a minimized session after 1 s, and 2 opens the submit screen.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Toast toast;
			switch (msg.what) {
			case 0:
				toast = Toast.makeText(mActivity, msg.getData().getString("ToastMessage"),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, 80);
				toast.show();

				break;

			case 1:
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						resumeMinimizedActivity();

					}
				}, 1000);

				break;

			case 2:

				try {
					Intent toExerciseSubmit = new Intent(mActivity,
							ExerciseSubmitActivity.class);

					// The extras use the keys that setExerciseTitle reads, with ExerciseAT put as
					// a double to match its getDouble.
					toExerciseSubmit.putExtra("ExerciseName", txtExerciseTitle.getTag().toString());
					toExerciseSubmit.putExtra("ExerciseDisplayName",
							txtExerciseTitle.getText().toString());
					toExerciseSubmit.putExtra("ExerciseDP",exerciseInactivityGracePeriod);
					toExerciseSubmit.putExtra("ExerciseAT",(double) exerciseAccelarationThreshold);
					toExerciseSubmit.putExtra("ExerciseIsDistanceBased",isExerciseTrackDistance);
					startActivityForResult(toExerciseSubmit, EXERCISE_SUBMIT_PAGE);

				} catch (Exception e) {
					Funcs.showShortToast("Error in selecting activity !", mActivity);
				}

				FlurryHelper.endSession(mActivity);
				break;

			default:
				break;
			}

		}
	};

	
	/**
	 * Receives the server session id in msg.obj, enables and shows the friends button, stores the
	 * id in preferences and starts a friends fetch for the current exercise.
	 */
	Handler idHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// get our argument
			sessionStartId = (String) msg.obj;
			btnFriendsClickable = true;
			btnFriends.setVisibility(View.VISIBLE);
			
			btnFriends.setImageResource(R.drawable.ic_custom_friends_icon_blue);
			
			try {
				saveStringPreference("exerciseActivityCount", "sessionStartId", sessionStartId);
			} catch (Exception e) {
			}
			
			String exerciseName = "";
			try {
				exerciseName = txtExerciseTitle.getTag().toString();

			} catch (Exception ex) {

			}
			new workoutFriendTask(new Date(System.currentTimeMillis()),
					mActivity, exerciseName).execute();
		}
	};

	/**
	 * On screen-off, unregisters and registers the service receivers again.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				unRegisterServiceDataReceivers();
				registerServiceDataReceivers();
			}
		}
	};

	/**
	 * Downloads each friend's imageUrl, scales it to the avatar size and stores it as base64 JPEG
	 * (quality 100) in proImage on the same Item objects the adapter holds. Bad URLs, I/O errors
	 * and undecodable images skip that friend.
	 */
	private class FlashFitImageLoadTask extends AsyncTask<Void, Void, Void> {

		ArrayList<Item> resultList;
		ImageSize targetSize;

		public FlashFitImageLoadTask(ArrayList<Item> arrayList) {
			resultList = arrayList;
			targetSize = new ImageSize(avatarImageWidth, avatarImageHeight);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < resultList.size(); i++) {

				try {
					String imageUrl=resultList.get(i).imageUrl;
					URL newurl = new URL(imageUrl);

					InputStream in = newurl.openStream();
					Bitmap decoded = BitmapFactory.decodeStream(in);
					in.close();
					if (decoded == null)
						continue;

					Bitmap bitmap = Bitmap.createScaledBitmap(decoded, avatarImageWidth,
							avatarImageHeight, false);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] b = baos.toByteArray();
					String imageEncoded = Base64.encodeToString(b,
							Base64.DEFAULT);

					
					resultList.get(i).proImage = imageEncoded;

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Sends the mob count and the friends list as JSON to the wearable once the images are
			// in.
			if (android.os.Build.VERSION.SDK_INT > 16
					&& ZaltatoApplication.wearableExerciseMessage != null) {
				Gson gson = new Gson();

				((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
						.FlashMobUpdate("" + mobCount, gson.toJson(resultList));

			}

		
		}
	}

	/**
	 * Fetches the friends list in the background and fills the panel when done.
	 */
	public class workoutFriendTask extends AsyncTask<String, Void, String> {

		Activity activity;
		Date startTime;
		String excerciseName;
		LocationHelper locationHelper;
		final int VALID_LOCATION_TIME_PERIOD = 10;

		public workoutFriendTask(Date startTime, Activity activity,
				String excerciseName) {
			try {
				FlurryHelper.startSession(mActivity);
				this.excerciseName = excerciseName;
				this.startTime = startTime;
				this.activity = activity;
				locationHelper = new LocationHelper(activity);
			} catch (Exception e) {

			}

		}

		@Override
		protected String doInBackground(String... params) {
			FlurryHelper.logEvent("V:FriendsWorkingOutWith");
			dbUpdateTime = System.currentTimeMillis();
			String result = null;
			try {

				// Reuses the cached list only when it is non-empty, the session is over 5 minutes
				// long and an earlier fetch past 5 minutes has set isSaved. Any other case asks
				// the server again.
				if (!PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount",
						"friendsList").equals("")
						&& getExerciseData().getExerciseDurationMillis() > 5 * 60 * 1000
						&& PreferenceHelper.getBooleanPreference(mActivity,
								"exerciseActivityCount", "isSaved")) {
					result = PreferenceHelper.getStringPreference(mActivity,
							"exerciseActivityCount", "friendsList");
				} else {

					sessionStartId = PreferenceHelper.getStringPreference(mActivity,
							"exerciseActivityCount", "sessionStartId");

					String url = Model
							.getWebserviceCallUrl("exerciseSessionStart");
					String token = PreferenceHelper.getStringPreference(activity, "UserPreferences",
							"uuid");
					// A PUT of {"getFriends":"y"} to the session URL, authorized with the stored
					// uuid, returns the list, which is cached as friendsList.
					url = url + "/" + sessionStartId;

					JSONObject jObject = new JSONObject();
					try {
						jObject.put("getFriends", "y");

						result = WebServiceHelper.INSTANCE
								.putOnWebService(url, token,
										jObject.toString());

						saveStringPreference("exerciseActivityCount",
								"friendsList", result);

					} catch (JSONException e) {
						e.printStackTrace();

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Once past 5 minutes, setting isSaved makes later fetches reuse this cache.
					if (getExerciseData().getExerciseDurationMillis() > 5 * 60 * 1000)
						saveBooleanPreference("exerciseActivityCount", "isSaved",
								true);
				}
			} catch (Exception ex) {

			}

			return result;
		}

		/**
		 * Parses the result (which also sets mobCount), sorts it with Item's own ordering, then
		 * puts the current activity first and binds the adapter. A null or empty result shows the
		 * no-friends text.
		 */
		@Override
		public void onPostExecute(String result) {
			try {
				FlurryHelper.endSession(mActivity);
				if (result != null) {

					resultList = prepareItems(result);
					mobCountText
							.setText(mobCount
									+ Funcs.getValueFromString(R.string.exercise_flash_fit, mActivity.getApplicationContext()));

					if (resultList.size() > 0) {

						Collections.sort(resultList);
						resultList = sortByActivityName(resultList);
						FriendsListAdapter ad = new FriendsListAdapter(
								mActivity, android.R.layout.simple_list_item_1,
								android.R.id.text1, resultList);

						friendsList.setVisibility(View.VISIBLE);
						noFriendText.setVisibility(View.GONE);
						friendsList.setAdapter(ad);

						// for loading image in background

						FlashFitImageLoadTask imageLoadTask = new FlashFitImageLoadTask(
								resultList);
						imageLoadTask.execute();

					} else {
						// show msg for no friends

						noFriendText.setVisibility(View.VISIBLE);
						noFriendText.setText(Funcs.getValueFromString(R.string.exercise_no_frnds, mActivity.getApplicationContext()));
						friendsList.setVisibility(View.GONE);
					}
				} else {
					// show msg for no friends

					noFriendText.setVisibility(View.VISIBLE);
					noFriendText.setText(Funcs.getValueFromString(R.string.exercise_no_frnds, mActivity.getApplicationContext()));

					friendsList.setVisibility(View.GONE);
				}
			} catch (Exception ex) {

			}

		}

	}

	public enum GPSReception {

		GOOD, OK, WEAK, BAD, NONE
	}

	/**
	 * Dismisses the progress dialog if there is one; the error when none exists is ignored.
	 */
	protected void dismissDialog() {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}

	}

	/**
	 * Opens the exercise picker; its result is handled by the EXERCISE_NAME_DIALOG branches of
	 * onActivityResult.
	 */
	public void exerciseNameDialog() {
		Intent toPopUpActivity = new Intent(mActivity, ExerciseListPopUpActivity.class);
		isHomeButtonPressed = true;
		startActivityForResult(toPopUpActivity, EXERCISE_NAME_DIALOG);
	}

	/**
	 * Runs on the worker thread that onCreateView starts, before loadData is posted.
	 */
	public void fetchData() {

		minimumExerciseTimeInMinutes = getZaltatoApplication()
				.getDataLayerInstance().getAppSettings().minimumExerciseTimeInMinutes;
	}

	/**
	 * Finds the views and sets the state tags that every click handler reads. It also prepares the
	 * session and its events list, builds the graph and restores the friends button from a stored
	 * session id.
	 */
	public void initComponents(View rootView) {

		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image)
				.showStubImage(R.drawable.no_avatar_image).build();


		profilePictureLoader = new ProfilePictureLoader(getActivity(), true);

		txtExerciseTitle = (TextView) rootView.findViewById(R.id.txtExerciseName);
		txtTimer = (TextView) rootView.findViewById(R.id.txtTimer);

		imgDiscard = (ImageView) rootView.findViewById(R.id.imgDiscard);
		imgStart = (ImageView) rootView.findViewById(R.id.imgStart);

		btnFriends = (ImageView) rootView.findViewById(R.id.btnFriends);
		linearFriends = (LinearLayout) rootView.findViewById(R.id.linearFriends);
		dummyBg = rootView.findViewById(R.id.dummyBg);
		dummyView1 = (TextView) rootView.findViewById(R.id.dummyView1);
		dummyView2 = (TextView) rootView.findViewById(R.id.dummyView2);
		friendsList = (ListView) rootView.findViewById(R.id.friendsList);
		noFriendText = (TextView) rootView.findViewById(R.id.noFriendText);

		mobCountText = (TextView) rootView.findViewById(R.id.mobCountText);
		infoButton = (ImageView) rootView.findViewById(R.id.infoButton);
		layoutInflater = LayoutInflater.from(getActivity());
		

		txtSpeed = (TextView) rootView.findViewById(R.id.txtSpeed);
		txtDistance = (TextView) rootView.findViewById(R.id.txtDistance);
		txtPace = (TextView) rootView.findViewById(R.id.txtPace);
		txtGPSMessage = (TextView) rootView.findViewById(R.id.txtGpsMessage);
		llDistanceCard = (LinearLayout) rootView
				.findViewById(R.id.llDistanceCard);

		llNotes = (LinearLayout) rootView
                .findViewById(R.id.notes);

		imgStart.setTag("Start");
		imgDiscard.setTag("Discard");
		// The events list is created together with the session because startExercise and
		// weatherDetailRecieved add to it.
		if (getExerciseData().getExerciseSession() == null) {
			getExerciseData().setExerciseSession(new ExerciseSession());
			getExerciseData().getExerciseSession().events = new ArrayList<ExerciseSessionEvent>();
		}

		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.frameLayoutGraph);
		Resources res = getResources();
		mStringColor = res.getColor(R.color.string);
		mBGColor = res.getColor(R.color.white);
		mZeroLineColor = res.getColor(R.color.zero_line);
		mAngleColors[0] = res.getColor(R.color.primary_green);
		mAngleColors[1] = res.getColor(R.color.primary_blue);
		mAngleColors[2] = res.getColor(R.color.primary_orange);
		mAngleColors[3] = res.getColor(R.color.light_grey);
		mGraphView = new GraphView(getActivity());
		mGraphView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		// Index 0 puts the graph first among the layout's children, so the other views are drawn
		// over it.
		layout.addView(mGraphView, 0);

		mGraphs[0] = true;
		mGraphs[1] = true;
		mGraphs[2] = true;
		mGraphs[3] = true;
		mPassFilter = PASS_FILTER_HIGH;

		savedActivitiesController = SavedActivitiesController.getInstance(getActivity());
		userInfo = getDataLayer().getUserInfo();
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		
		if (!PreferenceHelper
                .getStringPreference(getActivity(), "exerciseActivityCount", "sessionStartId").equals("")) {
			
			btnFriendsClickable = true;
			btnFriends.setImageResource(R.drawable.ic_custom_friends_icon_blue);
		}
		
		setUserAvatarWidthAndHeight();

		// START exercise title and exercise settings
		setExerciseTitle();

		arguments = getArguments();
		// A wearable "pause" request pauses at once but leaves the Pause image on the start
		// button.
		if (arguments != null && arguments.getString("WearableAction") != null && arguments.getString("WearableAction").equals("pause")) {

			pauseExercise();
			setPauseImage();
		}
	}
	
	/**
	 * Shows the exercise title as the drawer status; the host must be a ContainerActivity whose
	 * helper is already set.
	 */
	public void initNavigationDrawerMenu()
	{
		
		mActionBarHelper = ((ContainerActivity)mActivity).mActionBarHelper;
        

        if(txtExerciseTitle.getText().toString() != null)
        	mActionBarHelper.setExerciseStatus(txtExerciseTitle.getText().toString());

	}

	/**
	 * Chooses how to begin, in this order: a wearable start, a handoff from a background session,
	 * resuming an in-progress session, resuming a saved session by index, or a first start.
	 * onCreate must have set arguments first, since it is read without a null check.
	 */
	public void loadData() {

		setExerciseTitle();
		
		initNavigationDrawerMenu();
		
		setGpsIcon();

		// When Tracking popup has to be shown. When next button is pressed
		if (arguments.getBoolean("startExerciseFromWearable", false)) {
			startExerciseFromWearable();
		}
		// Moving existing runnning sessions to background and creating a new
		// ExerciseFragment
		else if (arguments
				.containsKey("com.zaltato.client.android.action")
				|| ZaltatoApplication.isExerciseRunInBackground) {

				allowSavingActivity = true;
				if (allowSavingActivity) {
					allowSavingActivity = false;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								String exerciseName = arguments.getString("ExerciseName");
								String exerciseDisplayName = arguments.getString("ExerciseDisplayName");

								savedActivitiesController.saveCurrentActivity(
										exerciseName, exerciseDisplayName,
										getExerciseData());

								NotificationHelper.clearNotifications(mActivity);
								getZaltatoApplication()
										.stopBackgroundTrackingService(mActivity);

								Message msg = new Message();
								msg.what = 1;
								messageHandler.sendMessage(msg);

							} catch (Exception e) {

							}
							allowSavingActivity = true;
							fileModificationTimeMillis = getExerciseData().getExerciseDurationMillis();
						}
					});
					t.start();
				}

		}
		// When an already running exercise is resumed
		else if (savedActivitiesController.isActivityInProgress()
				&& !ZaltatoApplication.isExerciseRunInBackground) {

			savedActivitiesController.loadExerciseDataFromFile(getExerciseData());
			if (savedActivitiesController.isActivityCrashed())
				Toast.makeText(
						mActivity,
						Funcs.getValueFromString(R.string.Toast_Nexerciserecoveredfromcrashed_, mActivity.getApplicationContext()),Toast.LENGTH_SHORT).show();
			isExerciseLoadedFromFile = true;
			txtTimer.setText(Html.fromHtml(getFormattedTime(getExerciseData().getExerciseDurationMillis())));
			calculateSpeedAndUpdateTimer(0);

			setResumeImage();
			setStopImage();

			// The session resumes only if its last moment lies within the past 2 minutes. With
			// start 0, duration 300000 and no pause the end is 300000; at 400000 the limit 280000
			// is below it, so it resumes, but at 500000 it stays paused.
			if (arguments.getBoolean("Resume", false)) {

				// resume already started exercise.
				long current_time = SystemClock.elapsedRealtime();
				long limitTime = current_time - 120000;

				long exerciseEndTime = getExerciseData().getExerciseDurationMillis()
						+ getExerciseData().getExercisePausedDuration()
						+ getExerciseData().getExerciseStartTime();

				if (current_time >= getExerciseData().getExerciseStartTime() && limitTime < exerciseEndTime) {
					resumeExercise();
					setPauseImage();
				}

				
			} else {
				resumeExercise();
				setPauseImage();
			}

		}
		// When the exercise is resumed from the overlay activity
		else if (arguments.containsKey("resumeSavedActivityIndex")) {
			int savedActivityIndex = 0;
			savedActivityIndex = arguments.getInt("resumeSavedActivityIndex",
					0);

			if (savedActivityIndex > -1)
				resumeSavedActivity(savedActivityIndex);
		}
		// Starting 1st time
		else {
			// The start button is clicked after 500 ms only when nothing is in progress and the
			// auto-start flag is set.
			if (!savedActivitiesController.isActivityInProgress()) {

				if (trackExerciseOnTrack) {

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							imgStart.performClick();

						}
					}, 500);

				}
			}
		}
	}

	/**
	 * Handles the results of every screen this fragment opens. After submitting, the returned
	 * extras replace arguments and loadData runs again with them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == EXERCISE_SUBMIT_PAGE) {

			if (resultCode == Activity.RESULT_OK) {

				arguments = data.getExtras();
				loadData();
			}

		}

		// Logs the new GPS state, sets the icon and shows a toast, then resumes a started session.
		if (requestCode == GPS_ENABLE_REQUEST_CODE) {

			boolean enable = mLocationManager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

			if (enable) {

				if (!FlurryHelper.isSessionActive())
					FlurryHelper.startSession(mActivity);

				Map<String, String> params = new HashMap<String, String>();
				params.put("state", "On");

				FlurryHelper.logEvent("A.Nxr.ToggleGPS", params);

				setGpsMenu(R.drawable.gps_indicator_disabled);
				Toast.makeText(
						mActivity,
						Funcs.getValueFromString(R.string.Toast_GPSenabledsuccessfully, mActivity.getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			} else {

				if (!FlurryHelper.isSessionActive())
					FlurryHelper.startSession(mActivity);

				Map<String, String> params = new HashMap<String, String>();
				params.put("state", "Off");

				FlurryHelper.logEvent("A.Nxr.ToggleGPS", params);

				setGpsMenu(R.drawable.gps_off);
				Toast.makeText(
						mActivity,
						Funcs.getValueFromString(R.string.Toast_GPSdisabledsuccessfully, mActivity.getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			}

			if (isExerciseStarted) {
				resumeExercise();
				setPauseImage();
			}
		} else if (requestCode == TIME_ADJUST_DIALOG) {
			if (resultCode == Activity.RESULT_OK) {
				Calendar c = Calendar.getInstance();
				long time = getExerciseData().getExerciseDurationMillis();

				Date date = new Date();
				date.setTime(time);
				c.setTime(date);

				long deltaTime = time
						- (((data.getIntExtra("hours", 0) * 3600) + (data
								.getIntExtra("mins", 0) * 60)) * 1000);
				time = (((data.getIntExtra("hours", 0) * 3600) + (data
						.getIntExtra("mins", 0) * 60)) * 1000);

				long pauseTime = getExerciseData().getExercisePauseTimeMillis();
				pauseTime -= deltaTime;
				getExerciseData().setExercisePauseTimeMillis(pauseTime);

				txtTimer.setText(Html.fromHtml(getFormattedTime(time)));

				resumeExercise();
				setPauseImage();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pauseExercise();
						setResumeImage();

					}
				}, 1000);

			}
		} else if (requestCode == DISTANCE_ADJUST_DIALOG) {
			// The chosen meters replace the tracked distance, and the chosen value is shown as
			// "tens.decimals"; for example 3 and 5 show "3.5 miles " or "3.5 km ".
			if (resultCode == Activity.RESULT_OK) {
				distanceTens = data.getIntExtra("distanceTens", 0);
				distanceDecimals = data.getIntExtra("distanceDecimals", 0);
				distanceInMeters = data.getLongExtra("distanceInMeters",
						(long) 0);

				getExerciseData().setDistanceInMeters((int) distanceInMeters);

				if (isDistanceInMiles()) {

					txtSpeed.setText(distanceTens + "." + distanceDecimals
							+ " miles ");
				} else {
					txtSpeed.setText(distanceTens + "." + distanceDecimals
							+ " km ");
				}

			}
		} else if (requestCode == TIP_OVERLAY) {
			if (resultCode == RESULT_START) {
				checkGpsEnabled();
				startExercise();
				setPauseImage();
				setStopImage();
			} else if (resultCode == RESULT_START_AND_OPEN_POP_UP) {
				checkGpsEnabled();
				startExercise();
				setPauseImage();
				setStopImage();
				exerciseNameDialog();
			}

		} else if (requestCode == EXERCISE_NAME_DIALOG
				&& resultCode == Activity.RESULT_CANCELED) {

			if (getExerciseData().getExerciseDurationMillis() <= 0) {

				Bundle activityExtrasBundle = mActivity.getIntent().getExtras();
				String exerciseName = "";
				String exerciseDisplayName = "";
				if (activityExtrasBundle != null) {
					exerciseName = activityExtrasBundle
							.getString("ExerciseName");
					exerciseDisplayName = activityExtrasBundle
							.getString("ExerciseDisplayName");
				}

				if (!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs",
						"showTrackTip")) {
					savePreference("displayPrefs", "showTrackTip", true);

					Intent intent = new Intent(mActivity,
							TrackTipOverlayActivity.class);

					intent.putExtra("activityName", exerciseDisplayName);
					isHomeButtonPressed = true;

					startActivityForResult(intent, TIP_OVERLAY);
					trackExerciseOnTrack = false;
					isFirstTimeDialog = true;
				}

				else {

					trackExerciseOnTrack = true;
					if (!savedActivitiesController.isActivityInProgress()) {
						if (trackExerciseOnTrack) {

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (!isPauseImageSet())
										imgStart.performClick();

								}
							}, 500);

						}
					}

					try {
						Exercise newExercise;
						newExercise = getDataLayer().searchExerciseType(
								exerciseName);
						RecentExercises recentExercises = new RecentExercises(
								mActivity);
						if (recentExercises != null)
							recentExercises.addRecentExercise(newExercise);
						recentExercises.finalize();
					} catch (Throwable e) {
					}
					new CustomAsyncTask<>(
							new ExcerciseSessionStart(new Date(System
									.currentTimeMillis()), mActivity,exerciseName, idHandler),
							mActivity, false).execute();

				}

			}
		} else if (requestCode == EXERCISE_NAME_DIALOG
				&& resultCode == Activity.RESULT_OK) {

			final String exerciseTitle = data.getStringExtra("exerciseName");
			final String exerciseDisplayTitle = data
					.getStringExtra("ExerciseDisplayName");

			// A name that differs only in case, such as "running" for "Running", or a session with
			// no time yet, is applied without asking. Any other change needs confirmation.
			if (txtExerciseTitle.getText().toString().trim()
					.equalsIgnoreCase(exerciseDisplayTitle)
					|| getExerciseData().getExerciseDurationMillis() <= 0) {
				exerciseAccelarationThreshold = data.getFloatExtra(
						EXERCISE_AT, 0);
				exerciseInactivityGracePeriod = data.getIntExtra(
						EXERCISE_DP, 0);

				DisplayConstants.currentActivity = exerciseTitle;
				saveStringPreference("exerciseActivityCount",
						"progressActivityName", exerciseTitle);

				txtExerciseTitle.setText(exerciseDisplayTitle);
				txtExerciseTitle.setTag(exerciseTitle);

				isExerciseTrackDistance = data.getBooleanExtra(
						EXERCISE_IS_DISTANCE_BASED,
						false);

				if (!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs",
						"showTrackTip")) {
					savePreference("displayPrefs", "showTrackTip", true);

					Intent intent = new Intent(mActivity,
							TrackTipOverlayActivity.class);

					intent.putExtra("activityName", exerciseDisplayTitle);
					isHomeButtonPressed = true;

					startActivityForResult(intent, TIP_OVERLAY);
					trackExerciseOnTrack = false;
					isFirstTimeDialog = true;
				}

				else {

					trackExerciseOnTrack = true;
					if (!savedActivitiesController.isActivityInProgress()) {
						if (trackExerciseOnTrack) {

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (!isPauseImageSet())
										imgStart.performClick();

								}
							}, 500);

						}
					}

					try {
						Exercise newExercise;
						newExercise = getDataLayer().searchExerciseType(
								exerciseTitle);
						RecentExercises recentExercises = new RecentExercises(
								mActivity);
						if (recentExercises != null)
							recentExercises.addRecentExercise(newExercise);
						recentExercises.finalize();
					} catch (Throwable e) {
					}

					new CustomAsyncTask<>(
							new ExcerciseSessionStart(new Date(System
									.currentTimeMillis()), mActivity,
									exerciseTitle, idHandler),
							mActivity, false).execute();

				}

			}

			else {

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(MessagesConstants.ACTIVITY_CHANGE_DIALOG_TEXT)
						.setCancelable(true)
						.setPositiveButton(MessagesConstants.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// A confirmed change updates the settings, the stored name
										// and the title, then tells the wearable and the
										// notification before starting the session.
										exerciseAccelarationThreshold = data
												.getFloatExtra(
														EXERCISE_AT,
														0);
										exerciseInactivityGracePeriod = data
												.getIntExtra(
														EXERCISE_DP,
														0);


										DisplayConstants.currentActivity = exerciseTitle;

										saveStringPreference(
												"exerciseActivityCount",
												"progressActivityName",
												exerciseTitle);

										txtExerciseTitle
												.setText(exerciseDisplayTitle);
										txtExerciseTitle.setTag(exerciseTitle);

										isExerciseTrackDistance = data
												.getBooleanExtra(
														EXERCISE_IS_DISTANCE_BASED,
														false);

										if (isExerciseTrackDistance) {
											llNotes.setVisibility(View.VISIBLE);
										} else {
											llNotes.setVisibility(View.INVISIBLE);
										}

										if (android.os.Build.VERSION.SDK_INT > 16)
											((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
													.ChageActivity(
															txtExerciseTitle
																	.getText()
																	.toString(),
															getExerciseData()
																	.getExerciseDurationMillis(),
															isExerciseTrackDistance);
										setCustomNotificationData(
												txtExerciseTitle.getTag()
														.toString(),
												txtExerciseTitle.getText()
														.toString(),
												exerciseInactivityGracePeriod,
												exerciseAccelarationThreshold,
												isExerciseTrackDistance);

										if (!PreferenceHelper
												.getBooleanPreference(mActivity
														.getApplicationContext(),
														"displayPrefs",
														"showTrackTip")) {

											savePreference("displayPrefs",
													"showTrackTip", true);

											Intent intent = new Intent(
													mActivity,
													TrackTipOverlayActivity.class);

											intent.putExtra("activityName",
													exerciseDisplayTitle);
											isHomeButtonPressed = true;

											startActivityForResult(intent,
													TIP_OVERLAY);
											trackExerciseOnTrack = false;
											isFirstTimeDialog = true;
										}

										else {

											trackExerciseOnTrack = true;
											if (!savedActivitiesController
													.isActivityInProgress()) {
												if (trackExerciseOnTrack) {

													Handler handler = new Handler();
													handler.postDelayed(
															new Runnable() {

																@Override
																public void run() {
																	if (!isPauseImageSet())
																		imgStart.performClick();

																}
															}, 500);

												}
											}

											try {
												Exercise newExercise;
												newExercise = getDataLayer()
														.searchExerciseType(
																exerciseTitle);
												RecentExercises recentExercises = new RecentExercises(
														mActivity);
												if (recentExercises != null)
													recentExercises
															.addRecentExercise(newExercise);
												recentExercises.finalize();
											} catch (Throwable e) {
											}

											new CustomAsyncTask<>(
													new ExcerciseSessionStart(
															new Date(
																	System.currentTimeMillis()),
															mActivity,
															exerciseTitle,
															idHandler),
															mActivity.getApplicationContext(), false).execute();

										}

									}
								})
						.setNegativeButton(MessagesConstants.CANCEL,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});

				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();

			}

			// In the confirmation case this still shows the old flag, because the dialog has not
			// been answered yet; the OK handler sets the visibility again.
			if(isExerciseTrackDistance) {
				llNotes.setVisibility(View.VISIBLE);
			}else {
				llNotes.setVisibility(View.INVISIBLE);
			}
			
		}

	}
	
	/**
	 * Keeps the host activity in mActivity, which nearly every method uses.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = getActivity();
		mActivity = (FragmentActivity) activity;
	
	}

	
	
	/**
	 * Closes the friends panel or the menu if open, otherwise shows the exit dialog
	 */
	public void onBackPressed() {
		
		if (linearFriends.getVisibility() == View.VISIBLE) {
			linearFriends.setVisibility(View.GONE);
			dummyBg.setVisibility(View.GONE);
		} else {
			if (mActionBarHelper.isMenuOpened()) {
				mActionBarHelper.closeMenu();

			} else {
				showExitDialog();
		
			}
		}
	}


	/**
	 * A plain method, not a lifecycle override, called from onCreateView after initComponents. It
	 * writes showTrackTip as true before loadData, so the overlay branches that need it to be
	 * false are skipped while that value stands.
	 */
	protected void onCreate() {

		intentSensorService = new Intent(getActivity(), AccelerometerService.class);
		intentLocationService = new Intent(getActivity(), LocationService.class);
		intentCustomNotificationService = new Intent(getActivity(),
				CustomTrackingNotification.class);
		savePreference("displayPrefs", "showTrackTip", true);

		isTrackBackground = false;
		
		/*
		 * Set exercise parameters from properties available in bundle
		 */
		arguments = getArguments();
		exerciseAccelarationThreshold = arguments.getFloat(EXERCISE_AT);
		exerciseInactivityGracePeriod = arguments.getInt(EXERCISE_DP);
		isExerciseTrackDistance = arguments.getBoolean(EXERCISE_IS_DISTANCE_BASED);

		startExerciseFromWearable = arguments.getBoolean(
				"startExerciseFromWearable", false);
		showExerciseDialog = arguments.getBoolean("showExerciseDialog", true);

	}

	/**
	 * Adds the GPS item with the current menuIcon and keeps the menu so setGpsMenu can change the
	 * icon later.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// add the gps icon
		Log.e("", "-----> menu in fragment");
		MenuItemCompat.setShowAsAction(
				menu.add(0, R.id.action_bar_gps_status, 1, "GPS").setIcon(menuIcon),
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		mOptionsMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	View mainView;
	
	/**
	 * The order matters: initComponents finds the views and sets the title, onCreate reads the
	 * arguments, and setListeners attaches the handlers. The worker thread loads the settings and
	 * then posts loadData to the main thread.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.exercise, null);
		setHasOptionsMenu(true);
		initComponents(mainView);
		onCreate();
		setListeners();
		
		((ContainerActivity)getActivity()).setOnBackPressedListener(new BaseBackPressedListener());
		((ContainerActivity)getActivity()).modifyMenuItems(new MenuChangeListener());
		
		
		new Thread() {

			@Override
			public void run() {


				fetchData();

				handler.post(uiUpdater);
			}
		}.start();

		return mainView;
	}
	
	/**
	 * If the host is not finishing, tracking is handed to the background service first. A
	 * backgrounded session keeps its location service and stops only the sensor service.
	 */
	@Override
	public void onDestroy() {

		boolean fromActivityFinish = mActivity.isFinishing();
		
		if (fromActivityFinish == false)
		{
			moveTrackingToBackground(true);
		}

		if(isTrackBackground == false)
			stopServices();
		else {
			try {
				mActivity.stopService(intentSensorService);
			} catch( Exception ex) {}
		}
		
		intentSensorService = null;
		intentLocationService = null;
		try {
			mActivity.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * The GPS item opens the location settings. Other items go to the drawer toggle, then to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			
			case R.id.action_bar_gps_status:

				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				isHomeButtonPressed = true;
				startActivityForResult(intent, GPS_ENABLE_REQUEST_CODE);
				break;
			
			default:
			
				if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
					return true;
				}
				return super.onOptionsItemSelected(item);
	       
		}
		
		return true;
	}

	/**
	 * While the screen is on, leaving a started session for any screen not opened by this fragment
	 * moves tracking to the background. With the screen off, tracking stays in the foreground.
	 */
	@Override
	public void onPause() {
		isdialogOpened = false;
		isExericseStopped = false;
		try {
			if (((PowerManager)(mActivity.getSystemService(Context.POWER_SERVICE))).isScreenOn()) {
				if (!mActivity.isFinishing()) {
					if (getExerciseData().getExerciseDurationMillis() > 0) {

						if (isHomeButtonPressed == false) {

							moveTrackingToBackground(false);
						}
					}
					isHomeButtonPressed = false;
				}
			}
		} catch (Exception e) {
		}

		FlurryHelper.endSession(mActivity);

		super.onPause();

	}

	/**
	 * The first resume with nothing in progress opens the picker, skips it once for a wearable
	 * start, or starts at once. receiver is registered on every resume.
	 */
	@Override
	public void onResume() {
		Log.e("", "---> onResume");
		if (!savedActivitiesController.isActivityInProgress()
				&& !mActivity.getIntent().hasExtra("resumeSavedActivityIndex")
				&& !isActivityNameDialogShown && !isFirstTimeDialog) {

			isActivityNameDialogShown = true;
			trackExerciseOnTrack = false;
			if (showExerciseDialog) {

				if (!startExerciseFromWearable)
					exerciseNameDialog();
				else
					startExerciseFromWearable = false;
			} else {
				showExerciseDialog = true;
				checkGpsEnabled();
				startExercise();
				setPauseImage();
				setStopImage();
			}

		}

		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("activity", arguments.getString("ExerciseName"));
			FlurryHelper.startSession(mActivity);
			FlurryHelper.logEvent("V:Nxr.Motion", params);

		} catch (Exception ex) {

		}
		mActivity.registerReceiver(receiver,new IntentFilter(EXERCISE_ACTION));
		super.onResume();
	}

	/**
	 * Opens a comment thread keyed by the base64 form of exerciseId and titled with the user's
	 * first name and the exercise; an IOException skips it.
	 */
	public void onSocializeClick(View v) {
		if (!FlurryHelper.isSessionActive())
			FlurryHelper.startSession(mActivity);

		FlurryHelper.logEvent("A:ExerciseNotesTapped");

		try {
			UserInfo userInfo = ((ZaltatoApplication) mActivity
					.getApplication()).getDataLayerInstance().getUserInfo();
			com.lorlanix.entity.Entity entity = Entity.newInstance(
					CustomBase64NXRScheme.convertHexUUIDToBase64String(exerciseId),
					userInfo.firstName + "'s " + txtExerciseTitle.getText());
			CommentUtils.showCommentView(mActivity, entity);
		} catch (IOException e) {
		}

		FlurryHelper.endSession(mActivity);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "MainActivity.onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reloads the session from file and then obeys the host intent: "Stop" discards or runs the
	 * stop flow, "Pause" stays paused, and otherwise the session resumes. A FlashFit "Action" also
	 * fetches friends.
	 */
	public void resumeMinimizedActivity() {
		savedActivitiesController.loadExerciseDataFromFile(getExerciseData());
		if (savedActivitiesController.isActivityCrashed())
			Toast.makeText(
					mActivity,
					Funcs.getValueFromString(R.string.Toast_Nexerciserecoveredfromcrashed_, mActivity.getApplicationContext()),
					Toast.LENGTH_SHORT).show();
		isExerciseLoadedFromFile = true;
		txtTimer.setText(Html.fromHtml(getFormattedTime(getExerciseData().getExerciseDurationMillis())));
		calculateSpeedAndUpdateTimer(0);
		setResumeImage();
		setStopImage();

		if (mActivity.getIntent().getBooleanExtra("Stop", false)) {
			if (isDiscardImageSet()) {
				discardExerciseAndSwitchToExerciseList();
			} else if (isStopImageSet()) {
				showExerciseStopConfirmationDialog();
			}
		} else if (!mActivity.getIntent().getBooleanExtra("Pause", false)) {
			resumeExercise();
			setPauseImage();
		} else {
			pauseExercise();
		}

		// get friends
		if (mActivity.getIntent().hasExtra("Action")) {
			if (mActivity.getIntent().getStringExtra("Action").equals(WearableBroadcasteReciever.flashfit)) {
				String exerciseName = "";
				try {
					exerciseName = txtExerciseTitle.getTag().toString();

				} catch (Exception ex) {
				}
				new workoutFriendTask(
						new Date(System.currentTimeMillis()), mActivity,
						exerciseName).execute();
			}

		}
	}

	/**
	 * Stores the icon for the next menu rebuild, changes the item if the menu exists and asks the
	 * host to redraw the menu on the main thread. The host must be an ActionBarActivity.
	 */
	public void setGpsMenu(int iconResourceId) {

		menuIcon = iconResourceId;
		gpsResourceId = iconResourceId;

		if (mOptionsMenu != null) {
			MenuItem item = mOptionsMenu.findItem(R.id.action_bar_gps_status);
			if (item != null) {
				Log.e("", "----> menu updated");
				item.setIcon(iconResourceId);
				
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.e("", "----> runOnUiThread");
						((ActionBarActivity) mActivity).supportInvalidateOptionsMenu();
						
					}
				});
				
			}
		}
	}

	/**
	 * The start button cycles Start, then Pause, then Resume and back to Pause; the discard button
	 * acts only when it shows Stop.
	 */
	public void setListeners() {

		imgDiscard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isStopImageSet())
					showExerciseStopConfirmationDialog();

			}
		});

		imgStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPauseImageSet()) {
					pauseExercise();
					setResumeImage();
				} else if (isResumeImageSet()) {
					checkGpsEnabled();
					resumeExercise();
					setPauseImage();
				} else {
					checkGpsEnabled();
					startExercise();
					setPauseImage();
					setStopImage();
				}
			}
		});

		btnFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("", "----->clicker called");
				
				if (btnFriendsClickable) {

					ScrollView scroll = (ScrollView)mainView.findViewById(R.id.exerciseScrollView);
					scroll.fullScroll(View.FOCUS_UP);
					scroll.pageScroll(View.FOCUS_UP);
					

					linearFriends.setVisibility(View.VISIBLE);
					dummyBg.setVisibility(View.VISIBLE);

					// Within 15 s of the last fetch starting, the panel shows the current list
					// without fetching again. For example a click 10 s after a fetch reuses the
					// list, and one 20 s after fetches again.
					if (System.currentTimeMillis() - dbUpdateTime <= 15*1000
							&& dbUpdateTime != 130000000) {

						if (friendsList.getCount() > 0) {
							friendsList.setVisibility(View.VISIBLE);
							noFriendText.setVisibility(View.GONE);
						} else {
							// show msg for no friends
							friendsList.setVisibility(View.GONE);
							noFriendText.setVisibility(View.VISIBLE);
							noFriendText
									.setText(Funcs.getValueFromString(R.string.exercise_no_frnds, mActivity.getApplicationContext()));

						}

					} else {
						friendsList.setVisibility(View.GONE);
						noFriendText.setVisibility(View.VISIBLE);
						noFriendText.setText(Funcs.getValueFromString(R.string.exercise_loading, mActivity.getApplicationContext()));

						String exerciseName = "";
						try {
							exerciseName = txtExerciseTitle.getTag().toString();

						} catch (Exception ex) {

						}
						new workoutFriendTask(new Date(System
								.currentTimeMillis()), mActivity, exerciseName)
								.execute();

					}
				} else {

					// Before a session id exists, a click only sends the wearable a count of -1
					// with the current list.
					Gson gson = new Gson();

					if (android.os.Build.VERSION.SDK_INT > 16)
						((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
								.FlashMobUpdate("-1", gson.toJson(resultList));
				}
			}
		});

		dummyBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				linearFriends.setVisibility(View.GONE);
				dummyBg.setVisibility(View.GONE);
			}
		});
		
		dummyView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linearFriends.setVisibility(View.GONE);
				dummyBg.setVisibility(View.GONE);
			}
		});
		
		dummyView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linearFriends.setVisibility(View.GONE);
				dummyBg.setVisibility(View.GONE);
			}
		});
		
		linearFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showInfoDialog("People anywhere doing the same activity as you, at the same time, are part of FlashFit Mob.");
				} catch (Exception ex) {

				}
			}
		});

		txtExerciseTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exerciseNameDialog();
			}
		});

	}

	/**
	 * If the resolution cannot be read, both dimensions stay 0.
	 */
	public void setUserAvatarWidthAndHeight() {
		try {
			int[] resolution = Funcs.getFriendProfilePicResolution(mActivity);
			avatarImageWidth = resolution[0];
			avatarImageHeight = resolution[1];
		} catch (Exception e) {
		}

	}

	/**
	 * Stores a progress dialog from Funcs.getProgressDialog; errors are ignored.
	 */
	protected void showDialog() {

		try {
			progressDialog = Funcs.getProgressDialog(mActivity);

		} catch (Exception e) {

		}

	}

	/**
	 * Adapter for the friends panel. Rows are inflated once and their views cached in a
	 * ViewHolder; each row shows the name, the local start time with the activity, and the avatar.
	 */
	private class FriendsListAdapter extends ArrayAdapter<Item> {

		private final List<Item> list;

		public FriendsListAdapter(Activity context, int resource,
				int textViewResourceId, List<Item> list) {
			super(context, resource, textViewResourceId, list);
			this.list = list;

		}

		private static final int TYPE_MAX_COUNT = 2;
		private static final int TYPE_NORMAL_ROW = 0;
		private static final int TYPE_STICKY_HEADER = 1;

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row uses the same type, so recycled views always share the same layout.
			return TYPE_NORMAL_ROW;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder will buffer the assess to the individual fields of the
			// row
			// layout

			ViewHolder holder;
			// Recycle existing view if passed as parameter
			// This will save memory and time on Android
			// This only works if the base layout for all classes are the same
			View rowView = convertView;

			if (rowView == null) {
				holder = new ViewHolder();
				rowView = layoutInflater.inflate(R.layout.item_friend_workout,
						parent, false);

				holder.txtName = (TextView) rowView.findViewById(R.id.textName);
				holder.textWorkout = (TextView) rowView
						.findViewById(R.id.textWorkout);

				holder.imageView = (ImageView) rowView
						.findViewById(R.id.friendImage);

				rowView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// fill data
			holder.txtName.setText(list.get(position).firstName + " "
					+ list.get(position).lastName);

			holder.textWorkout.setText(getTime(list.get(position).startTime)
					+ "  " + list.get(position).activityName);


			populateAvatarImage(list.get(position).imageUrl,
					holder.imageView, list.get(position).fbID);

			return rowView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView txtName;
			TextView textWorkout;

		}
	}

	/**
	 * Draws the acceleration history on its own thread: each frame it locks the surface, clears it
	 * and joins consecutive samples with line segments, aligned to the right edge.
	 */
	private class GraphView extends SurfaceView implements SurfaceHolder.Callback,
			Runnable {

		private SurfaceHolder mHolder;
		private Thread mThread;

		public GraphView(Context context) {
			super(context);
			Log.i(TAG, "GraphView.GraphView()");
			mHolder = getHolder();
			mHolder.addCallback(this);
			setFocusable(true);
			requestFocus();
		}

		@Override
		public void run() {
			Log.i(TAG, "GraphView.run()");

			int x;
			final int width = getWidth();
			float lastX = width;
			float lastValues[] = new float[4];
			// For example a width of 1080 gives (1080 + 20) / 25 = 44 samples.
			mMaxHistorySize = (width + 20) / mLineWidth;

			final Paint strPaint = new Paint();
			strPaint.setColor(mStringColor);
			strPaint.setAntiAlias(true);
			strPaint.setTextSize(14);

			final Paint zeroLinePaint = new Paint();
			zeroLinePaint.setColor(mZeroLineColor);
			zeroLinePaint.setAntiAlias(true);

			final Paint paints[] = new Paint[4];
			for (int j = 0; j < paints.length; j++) {
				paints[j] = new Paint();
				paints[j].setColor(mAngleColors[j]);
				paints[j].setAntiAlias(true);
				paints[j].setStrokeWidth(2);
			}

			while (mDrawRoop) {
				Canvas canvas = mHolder.lockCanvas();
				// A null canvas means the surface is gone, so the loop ends.
				if (canvas == null) {
					break;
				}
				canvas.drawColor(mBGColor);

				final float y0 = mZeroLineY + mZeroLineYOffset;

				synchronized (mHolder) {
					float y20Up = y0 - (20 * mGraphScale);
					float y10Up = y0 - (10 * mGraphScale);

					float y10Down = y0 + (10 * mGraphScale);
					float y20Down = y0 + (20 * mGraphScale);

					if (mHistory.size() > 1) {
						Iterator<float[]> it = mHistory.iterator();
						// With 44 samples and a width of 1080, the first x is 1080 - 1100 = -20,
						// so the oldest segment starts just off screen.
						x = (width - (mHistory.size() * mLineWidth));
						lastX = x + mLineWidth;
						if (it.hasNext()) {
							float[] items = it.next();
							for (int k = 0; k < 4; k++) {
								float vy = y0 - (items[k] * mGraphScale);
								lastValues[k] = vy;
							}
							while (it.hasNext()) {
								items = it.next();
								for (int k = 0; k < 4; k++) {
									float vy = y0 - (items[k] * mGraphScale);
									float lastY = lastValues[k];
									if (mGraphs[k]) {
										// Each segment runs from the previous sample at x to the
										// current one at x + mLineWidth, and values are scaled by
										// mGraphScale around y0.
										canvas.drawLine(lastX, vy, x, lastY, paints[k]);
									}
									lastValues[k] = vy;
								}
								x = (int) lastX;
								lastX += mLineWidth;
							}
						}
					}
				}

				try {
					mHolder.unlockCanvasAndPost(canvas);
				} catch (IllegalArgumentException ilae) {
					// If a frame cannot be posted, the session is paused.
					pauseExercise();
				} catch (Exception ilae) {
					pauseExercise();
				}
				try {
					Thread.sleep(mDrawDelay);
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i(TAG, "GraphView.surfaceChanged()");
		}

		/**
		 * Also called directly by startGraph, and each call starts a new drawing thread.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "GraphView.surfaceCreated()");
			mDrawRoop = true;
			mThread = new Thread(this);
			mThread.start();
		}

		/**
		 * Clears the loop flag and waits for the drawing thread to end, retrying after interrupts,
		 * so nothing draws on a destroyed surface.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "GraphView.surfaceDestroyed()");
			mDrawRoop = false;

			boolean joined = false;
			while (!joined) {
				try {
					mThread.join();
					joined = true;
				} catch (InterruptedException e) {
				}
			}
			mThread = null;
		}
	}

	/**
	 * Ignores a null response. Otherwise it posts a toast with the temperature and condition
	 * (default "0" and "Unknown") to the main thread and adds a "weather" event to the session.
	 */
	@Override
	public void weatherDetailRecieved(WeatherResponse weatherResponse) {
		if (weatherResponse != null) {
			ExerciseSessionEvent event = new ExerciseSessionEvent();
			event.name = "weather";
			event.temp = weatherResponse.getTemperature();
			event.condition = weatherResponse.getCondition();
			event.time = Funcs.getCurrentDateTime();

			try {

				Message msg = new Message();
				msg.what = 0;

				Bundle bundel = new Bundle();

				String temperature = event.temp != null ? event.temp : "0";
				String condition = event.condition != null ? event.condition
						: "Unknown";
				bundel.putString(
						"ToastMessage",
						temperature
								+ Funcs.getValueFromString(R.string.Toast_degreesF, mActivity.getApplicationContext()) + condition);

				msg.setData(bundel);

				messageHandler.sendMessage(msg);

			} catch (Exception ex) {

			}

			getExerciseData().getExerciseSession().events.add(event);
		}

	}

	/**
	 * Shows the total distance, and when it is positive, the average speed and pace from distance
	 * and duration. For example 5000 m in 30 minutes gives 10.00 km/hr and 6.00 min/km, or 6.21
	 * mi/hr and 9.66 min/mi in miles.
	 */
	public void calculateSpeedAndUpdateTimer(double speed) {

		double speedKph = (speed / 1000);
		double speedMph = (speed / 1000) * 0.6213f;

		txtGPSMessage.setVisibility(View.GONE);
		llDistanceCard.setVisibility(View.VISIBLE);

		String distanceDisplayType = PreferenceHelper.getStringPreference(mActivity, "displayPrefs",
				"distance", "English");

		NumberFormat formatter = new DecimalFormat("#0.00");

		if (distanceDisplayType.contentEquals("English")) {
			// time in hrs
			speed = speedMph
					/ ((SystemClock.elapsedRealtime() - getExerciseData()
							.getLastLocationModifyTime()) / (60 * 60 * 1000));

			// The distance text converts with 0.6213, so 5000 m reads "3.11".
			double totalDistance = ((double) (getExerciseData().getDistanceInMeters()) / 1000f) * 0.6213f;

			txtDistance.setText(formatter
					.format((((double) (getExerciseData().getDistanceInMeters()) / 1000f) * 0.6213f))
					+ "\n miles");

			if (speed == Double.NaN)
				speed = 0;

			try {
				if (getExerciseData().getDistanceInMeters() > 0) {

					float distanceFloat = Float.parseFloat("" + getExerciseData().getDistanceInMeters()) / 1000;
					distanceFloat *= 0.6213712f;

					float timeFloat = Float.parseFloat("" + getExerciseData().getExerciseDurationMillis());
					timeFloat /= 3600000;

					double newSpeed = (double) (distanceFloat / timeFloat);
				
					if (newSpeed == Double.NaN)
						newSpeed = 0;

					if (newSpeed == Double.POSITIVE_INFINITY)
						newSpeed = 0;

					if (newSpeed == Double.NEGATIVE_INFINITY)
						newSpeed = 0;

					// Pace is 60 divided by the speed, giving minutes per unit of distance.
					double pace = 60f / Float.parseFloat("" + newSpeed);

					txtSpeed.setText(formatter.format(newSpeed) + "\n mi/hr");

					txtPace.setText(formatter
							.format(pace) + " \n min/mi");

					if (android.os.Build.VERSION.SDK_INT > 16)
						((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
								.sendSpeedDistance(txtDistance.getText()
										.toString(), txtSpeed.getText()
										.toString());

				}
			} catch (Exception ex) {

			}

		} else if (distanceDisplayType.contentEquals("Metric")) {

			// time in hrs
			speed = speedKph
					/ ((SystemClock.elapsedRealtime() - getExerciseData()
							.getLastLocationModifyTime()) / (60 * 60 * 1000));

			double totalDistance = (double) getExerciseData().getDistanceInMeters() / 1000f;

			txtDistance.setText(formatter
					.format((double) (getExerciseData().getDistanceInMeters()) / 1000f) + " km");

			if (speed == Double.NaN)
				speed = 0;

			try {
				if (getExerciseData().getDistanceInMeters() > 0) {

					float distanceFloat = Float.parseFloat("" + getExerciseData().getDistanceInMeters()) / 1000;

					float timeFloat = Float.parseFloat("" + getExerciseData().getExerciseDurationMillis());
					timeFloat /= 3600000;

					double newSpeed = (double) (distanceFloat / timeFloat);

					double pace = 60f / Float.parseFloat("" + newSpeed);

					txtSpeed.setText(formatter.format(newSpeed) + " \n km/hr");

					txtPace.setText(formatter.format(pace) + " \n min/km");

					if (android.os.Build.VERSION.SDK_INT > 16)
						((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage)
								.sendSpeedDistance(txtDistance.getText()
										.toString(), txtSpeed.getText()
										.toString());

				}
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Registered with the container in onCreateView so that the back key reaches this fragment's
	 * onBackPressed.
	 */
	public class BaseBackPressedListener implements OnBackPressedListener {

		@Override
		public void doBack() {
			onBackPressed();
		}

	}
	

	/**
	 * Registered with the container so that a menu change refreshes the drawer's exercise status.
	 */
	public class MenuChangeListener implements MenuItemChangeListener {

		@Override
		public void changeMenuItem() {
			initNavigationDrawerMenu();
			
		}

	}
}
