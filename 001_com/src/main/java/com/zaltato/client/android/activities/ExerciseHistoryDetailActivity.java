/*
 * Shows the details of one recorded exercise session: start time on a clock, duration, XP split
 * into base and bonus in a pie chart, earned medals in a grid, and optional distance, speed,
 * calorie and step cards. initComponents takes one of two paths from the launching intent. With
 * "isload" it fills the header from string extras and then fetches the session by user and
 * exercise id; otherwise it draws a passed ExerciseHistoryItem at once and also starts a fetch.
 * Each background task replaces the shared item field, rebuilds its medal list, looks up the
 * exercise type into exDetails and then redraws every card, so the lookup must come before the
 * drawing. checkProfile, set by checkUser, decides which menu items appear and where a tap on the
 * avatar leads.
 */
package com.zaltato.client.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.ActivityDetailMedalAdapter;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.ClockView;
import com.zaltato.client.android.components.CustomGridView;
import com.zaltato.client.android.components.CustomPieChart;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.SocializeConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.MedalsEarned;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.socialize.SocializeListner.SocializeActionBarListner;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lorlanix.entity.Entity;
import com.lorlanix.ui.actionbar.ActionBarButton;
import com.lorlanix.ui.actionbar.ActionBarLayoutView;
import com.lorlanix.ui.actionbar.ActionBarOptions;
import com.lorlanix.ui.actionbar.ActionBarView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Almost all state lives in package-visible fields shared between the UI thread and the two
 * AsyncTask inner classes. The tasks read and write these fields only in onPreExecute and
 * onPostExecute, which run on the UI thread; RefreshActivityDetailsTask also reads item and
 * isMyProfile in doInBackground.
 */
public class ExerciseHistoryDetailActivity extends BaseActivity {
	String webLocationOfImages;
	ScrollView svCardHolder;
	ActionBarView socializeActionBarView;
	ProfilePictureLoader profilePictureLoader;

	ActivityDetailMedalAdapter medalAdapter;
	String userId, exerciseId;

	ClockView clockView;
	/**
	 * checkProgress is true only on the "isload" path. checkProfile is true when the shown user's
	 * id equals the stored "uuid" preference; it is set by checkUser during initComponents, before
	 * the options menu is built.
	 */
	private boolean checkProgress, checkProfile;
	/**
	 * Set while ShowActivityDetailsTask runs; onCreateOptionsMenu reads it to decide whether to
	 * show the action bar progress.
	 */
	private boolean detailsLoading;
	String excerciseName = "";
	TextView txtTotalXP;
	/* views */
	ImageView imgProfile, ivSpace;
	TextView txtSecondsActive, txtDate, txtWeekName, txtMonth,
			txtExerciseDetailName, txtAmorPm;
	CustomGridView gvMedals;
	ProgressBar progressLoading;
	LinearLayout llChartContainer, llDistanceCard, llStepCard,
			llCaloriesBurned, llSpeedCard, llDistStep;
	TextView txtDistanceCovered, txtCaloriesBurned, txtStepsCount, txtSpeed;
	ImageSize targetSize;
	String userName;

	private Menu mOptionsMenu;
	private NxrActionBarMenuHelper mActionBarHelper;
	DisplayImageOptions imageLoaderDefaultOptions;
	DisplayImageOptions medalImageLoaderDefaultOptions;
	/**
	 * The session being shown. On the "isload" path it stays null until ShowActivityDetailsTask
	 * succeeds, so code that reads it must allow for that state.
	 */
	ExerciseHistoryItem item;
	/**
	 * Holds a three-letter month abbreviation taken from the intent or from
	 * DisplayConstants.MONTH_NAMES. The month text on screen comes from getMonthName instead.
	 */
	String month;
	int date;
	ActionBarOptions options = new ActionBarOptions();
	Entity entity;
	Model dataModelActivityFeed;
	/**
	 * Read by RefreshActivityDetailsTask, which only asks the server for new data when this is
	 * true; an "isMyprofile" extra can override it.
	 */
	public boolean isMyProfile = true;
	private boolean isLastActivity;
	private boolean isOwnProfile;
	ArrayList<Exercise> exerciseList;
	/**
	 * The exercise type whose name matches item.exerciseActivity, found by fetchExerciseList. It
	 * stays null when no type matches, and then the step-card logic in the draw methods fails
	 * inside its try block and leaves that card as it was.
	 */
	Exercise exDetails;
	UserInfo userInfo;

	/**
	 * A Handler built with no Looper argument runs on the thread that created the activity, so
	 * this code can start another activity from here. Messages with any other "what" value are
	 * ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This message opens the permission request with request code 202, which onActivityResult
			// handles.
			case SocializeConstants.FACE_BOOK_PERMISSION_REQUIRED:
				getZaltatoApplication().showFacebookPermissionRequestActivity(
						ExerciseHistoryDetailActivity.this, 202);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets the layout, caches the views and builds two image-loader option sets: one with the
	 * avatar placeholder for the profile picture and one with the medal placeholder for the medal
	 * grid. It then reads the intent and takes one of the two loading paths. The navigation drawer
	 * comes last because its title uses userName, which is resolved just above it.
	 */
	@Override
	public void initComponents() {
		setContentView(R.layout.exercise_history_activity_detail);
		webLocationOfImages = getDataLayer().getAppSettings().webLocationOfImages;

		imgProfile = (ImageView) findViewById(R.id.imgProfile);

		txtSecondsActive = (TextView) findViewById(R.id.txtSecondsActive);
		txtExerciseDetailName = (TextView) findViewById(R.id.txtExerciseDetailName);
		txtWeekName = (TextView) findViewById(R.id.txtWeekname);
		txtMonth = (TextView) findViewById(R.id.txtmonthname);
		txtDate = (TextView) findViewById(R.id.txtdate);
		gvMedals = (CustomGridView) findViewById(R.id.gv_medals);
		txtAmorPm = (TextView) findViewById(R.id.txtAmorPm);
		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image)
				.build();
		medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_image_medal_small)
				.showImageOnFail(R.drawable.no_image_medal_small)
				.build();

		svCardHolder = (ScrollView) findViewById(R.id.sv_activity_detail_card);
		llStepCard = (LinearLayout) findViewById(R.id.steps_card);
		llChartContainer = (LinearLayout) findViewById(R.id.pi_chart_content);
		llDistanceCard = (LinearLayout) findViewById(R.id.distance_card);
		llSpeedCard = (LinearLayout) findViewById(R.id.speed_card);
		llCaloriesBurned = (LinearLayout) findViewById(R.id.calorie_card);
		llDistStep = (LinearLayout) findViewById(R.id.dist_step_layout);
		// The combined distance/step row starts hidden; the draw methods only ever make it
		// visible.
		llDistStep.setVisibility(View.GONE);

		clockView = (ClockView) findViewById(R.id.clockView1);
		socializeActionBarView = (ActionBarView) findViewById(R.id.socializeActionBar);
		txtTotalXP = (TextView) findViewById(R.id.txtTotalXP);
		txtDistanceCovered = (TextView) findViewById(R.id.txtDistanceCovered);
		txtStepsCount = (TextView) findViewById(R.id.txtStepCount);
		txtCaloriesBurned = (TextView) findViewById(R.id.txtColoriesBurned);
		progressLoading = (ProgressBar) findViewById(R.id.progress);
		txtSpeed = (TextView) findViewById(R.id.txtSpeed);

		profilePictureLoader = new ProfilePictureLoader(this);

		dataModelActivityFeed = new Model(this);

		// An "isload" intent carries ids and display strings instead of a full
		// ExerciseHistoryItem. The header is drawn from those strings, and everything else waits
		// for the fetched session.
		if (getIntent().hasExtra("isload")) {
			socializeActionBarView
					.setActionBarListener(SocializeActionBarListner.getActionBarListener());
			options.setBackgroundColor(Color.parseColor("#222222"));
			socializeActionBarView.setActionBarOptions(options);
			checkProgress = true;
			if (getIntent().hasExtra("userId")
					&& getIntent().hasExtra("exerciseId")) {
				userId = getIntent().getStringExtra("userId");
				if (getIntent().hasExtra("islastActivity")) {
					isLastActivity = getIntent().getBooleanExtra(
							"islastActivity", false);
				}
				// checkUser has to run before the options menu is created, because
				// onCreateOptionsMenu reads checkProfile.
				checkUser(userId);
				exerciseId = getIntent().getStringExtra("exerciseId");
				Bundle bdl = getIntent().getExtras();
				setContent(bdl.getString("exerciseName"),
						bdl.getString("secondsExercised"),
						bdl.getString("imageUrl"),
						bdl.getString("startTime"), bdl.getString("endTime"));
				if (Funcs.isInternetReachable(this)) {
					// Before API 11, execute() already runs tasks in parallel. From API 11,
					// execute() runs tasks one at a time, so the thread pool executor is passed to
					// keep this fetch from queuing behind other AsyncTasks.
					if (Build.VERSION.SDK_INT < 11) {
						new ShowActivityDetailsTask().execute(userId,
								exerciseId);
					} else {
						new ShowActivityDetailsTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, userId,
								exerciseId);
					}
				}
			}
		} else {
			checkProgress = false;
			if (getIntent().hasExtra("userInfo")) {
				userInfo = (UserInfo) getIntent().getSerializableExtra(
						"userInfo");
				// The user comes from a serialized "userInfo" extra when one is present, otherwise
				// from the signed-in user held by the DataLayer. Either way userInfo is non-null
				// from here on, which SetUserAvatarImage needs.
				checkUser(userInfo.userID);
			} else {
				userInfo = getDataLayer().getUserInfo();
				checkUser(userInfo.userID);
			}
			if (getIntent().hasExtra("islastActivity")) {
				isLastActivity = getIntent().getBooleanExtra("islastActivity",
						false);
			}

			if (getIntent().hasExtra("item")) {
				item = (ExerciseHistoryItem) getIntent().getExtras()
						.get("item");
			}
			if (getIntent().hasExtra("isMyprofile")) {
				isMyProfile = getIntent().getBooleanExtra("isMyprofile", true);
			}

			// The entity is built from both userInfo and item, so both must already be set. The
			// "item" extra is optional, though, and item can still be null here.
			entity = Funcs.getEntityFromExerciseItem(userInfo, item);

			Logger.activityStatusChanged(getLocalClassName(),
					Logger.ACTIVITY_STATUS.OPENING);
			socializeActionBarView.setEntity(entity);
			socializeActionBarView
					.setActionBarListener(SocializeActionBarListner.getActionBarListener());
			options.setBackgroundColor(Color.parseColor("#222222"));
			socializeActionBarView.setActionBarOptions(options);
			socializeActionBarView.refresh();

			imgProfile.setTag(userInfo.fbImageUrl);
			Bundle bdl = getIntent().getExtras();
			month = bdl.getString("month");
			// Keeps the first three characters, so "September" becomes "Sep". This requires a
			// "month" extra of at least three characters.
			month = month.substring(0, 3);
			// Must run before setData, because setData reads exDetails to decide whether to show
			// the step card.
			fetchExerciseList(item);
			setData();
			if (Funcs.isInternetReachable(this)) {
				if (Build.VERSION.SDK_INT < 11) {
					// Unlike the "isload" path, the ids here come from the already loaded user and
					// item, so item must not be null when the device is online.
					new ShowActivityDetailsTask().execute(userInfo.userID, item.id);
				} else {
					new ShowActivityDetailsTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, userInfo.userID, item.id);
				}
			}

		}
		// An explicit "userName" extra takes precedence. On the "isload" path userInfo is still
		// null, so without the extra userName stays null and the title falls back to the default.
		if (getIntent().hasExtra("userName")) {
			userName = getIntent().getExtras().getString("userName");
		} else if (userInfo != null) {
			userName = userInfo.firstName;
		}
		initNavigationDrawerMenu();
	}

	/**
	 * Scans the cached exercise types for the first one whose name equals eh.exerciseActivity
	 * exactly. If eh is null or nothing matches, exDetails keeps its earlier value.
	 */
	private void fetchExerciseList(ExerciseHistoryItem eh) {
		exerciseList = getDataLayer().getExerciseTypesList();
		if (eh != null) {
			for (Exercise exercise : exerciseList) {
				if (exercise.name.contentEquals(eh.exerciseActivity)) {
					exDetails = exercise;
					break;
				}

			}
		}
	}

	/**
	 * Compares against the stored "uuid" preference, which defaults to "". A null userId would
	 * throw here.
	 */
	public void checkUser(String userId) {
		if (userId.equals(PreferenceHelper.getStringPreference(this,
				"UserPreferences", "uuid", ""))) {
			checkProfile = true;
		} else {
			checkProfile = false;
		}
	}

	/**
	 * Binds the social action bar to the given entity and tags the avatar with the loaded user's
	 * image URL. Any exception is swallowed, so a failure here does not stop the rest of
	 * onPostExecute from drawing.
	 */
	public void initComponentsOnAsync(ExerciseHistoryItem res, UserInfo info,
			Entity ent) {
		try {
			socializeActionBarView.setEntity(ent);
			socializeActionBarView
					.setActionBarListener(SocializeActionBarListner.getActionBarListener());
			options.setBackgroundColor(Color.parseColor("#222222"));
			socializeActionBarView.setActionBarOptions(options);
			socializeActionBarView.refresh();
			imgProfile.setTag(info.fbImageUrl);
		} catch (Exception e) {
		}
	}

	/**
	 * Used only on the "isload" path, where every value arrives as a string extra. A null imageUrl
	 * shows the placeholder avatar; any other value starts an asynchronous load.
	 */
	private void setContent(String exerciseName, String secondsExercised,
			String imageUrl, String startTime, String endTime) {

		if (imageUrl == null) {
			imgProfile.setImageResource(R.drawable.no_avatar_image);
		} else {
			populateAvatarImage(imageUrl);
		}

		String te = "";
		try {
			// secondsExercised must be a decimal integer string. If parsing fails, the catch skips
			// the name, weekday, month and day texts below.
			te = ExerciseHistoryItem.returnTimeCoveredFormatted(Integer
					.valueOf(secondsExercised));
			SpannableString content = new SpannableString(exerciseName + " \n" + te);
			content.setSpan(new RelativeSizeSpan((float) 1.3), 0,
					exerciseName.length(), 0);

			txtExerciseDetailName.setText(exerciseName);

			txtWeekName.setText(getWeekName(getStartDate(startTime)));
			txtMonth.setText(getMonthName(getStartDate(startTime)));
			txtDate.setText("" + getStartDate(startTime).getDate());

		} catch (Exception e) {
		}

		// getStartDate reads the text as GMT and returns the current time if parsing fails.
		// getHours then reports device-local hours, so 13:05 local gives "pm" and a clock set to
		// 13:05.
		Date date = getStartDate(startTime);
		if (date.getHours() >= 12) {
			txtAmorPm.setText("pm");
		} else {
			txtAmorPm.setText("am");
		}
		clockView.setTime(date.getHours(), date.getMinutes(),
				date.getSeconds());
		// This second parse of secondsExercised is outside the try block, so a non-numeric value
		// is not caught here.
		txtSecondsActive
				.setText(""
						+ ExerciseHistoryItem
								.returnTimeCoveredFormatted((Integer
										.valueOf(secondsExercised))));
	}

	/**
	 * Draws the whole card set from item on the non-"isload" path. It uses getDateHeadingShort for
	 * the clock and isOwnProfile to choose the avatar source; setData(UserInfo) instead reads the
	 * startHours/Mins/Secs fields and uses checkProfile.
	 */
	private void setData() {

		SetUserAvatarImage();
		try {
			String te = ExerciseHistoryItem
					.returnTimeCoveredFormatted(item.secondsExercised);
			SpannableString content = new SpannableString(
					item.exerciseDisplayActivity + " \n" + te);
			content.setSpan(
					new RelativeSizeSpan((float) 1.3),
					0,
					item.exerciseDisplayActivity.length(),
					0);

			txtExerciseDetailName.setText(item.exerciseDisplayActivity);

			txtWeekName.setText(getWeekName(item.getDateHeadingShort()));
			txtMonth.setText(getMonthName(item.getDateHeadingShort()));
			txtDate.setText("" + item.startDate);

		} catch (Exception e) {
		}
		Date date = item.getDateHeadingShort();
		if (date.getHours() >= 12) {
			txtAmorPm.setText("pm");
		} else {
			txtAmorPm.setText("am");
		}
		clockView.setTime(date.getHours(), date.getMinutes(),
				date.getSeconds());
		txtSecondsActive
				.setText(""
						+ ExerciseHistoryItem
								.returnTimeCoveredFormatted(item.secondsExercised));
		// The numeric sum is formed before the string is joined, so 40 base and 10 bonus points
		// give 50 followed by " XP ".
		txtTotalXP
				.setText(item.pointsFromExercise + item.pointsFromBonuses
						+ " XP ");
		// Index 0 is base points and index 1 is bonus points; getPieChartView relies on this
		// order.
		double data[] = new double[] { item.pointsFromExercise,
				item.pointsFromBonuses };
		llChartContainer.removeAllViews();
		llChartContainer.addView(getPieChartView(data));

		// With no medals the grid keeps whatever adapter it had before.
		if (item.medalsList != null) {
			medalAdapter = new ActivityDetailMedalAdapter(this, item.medalsList,
					webLocationOfImages, medalImageLoaderDefaultOptions);
			gvMedals.setAdapter(medalAdapter);
			gvMedals.setExpanded(true);
			gvMedals.setOnItemClickListener(grdMedalsItemClicked);
		}
		StringBuilder distanceString = null;
		StringBuilder velocityString = null;
		// Any preference value other than "English" or "Metric" leaves both builders empty. The
		// card is then visible but blank whenever the distance is non-zero.
		String distanceUnit = PreferenceHelper.getStringPreference(this,
				"displayPrefs", "distance", "English");
		distanceString = new StringBuilder();
		velocityString = new StringBuilder();
		DecimalFormat df2 = new DecimalFormat(("#0.00"));
		if (distanceUnit.contentEquals("English")) {
			// Kilometres times 0.621371192 gives miles. For example, 5000 m is 5 km, which is
			// 3.106856 mi and shows as "3.11 mi".
			distanceString.append(df2.format((item.distanceInMeters / 1000.0) * .621371192)
					+ " mi");
			if (item.distanceInMeters > 0) {
				// Miles divided by hours. Continuing the example, 5000 m in 1800 s is 3.106856 mi
				// over 0.5 h, which shows as "6.21 mi/hr".
				double speedMPH = ((item.distanceInMeters / 1000.0) * .621371192) / (item.secondsExercised / 3600.0);
				velocityString.append(df2.format(speedMPH) + " mi/hr");
			}

		} else if (distanceUnit.contentEquals("Metric")) {
			distanceString.append(df2.format(item.distanceInMeters / 1000.0)
					+ " km");
			if (item.distanceInMeters > 0) {
				// The same 5000 m in 1800 s shows as "5.00 km" and "10.00 km/hr".
				double speedKMH = (item.distanceInMeters / 1000.0) / (item.secondsExercised / 3600.0);
				velocityString.append(df2.format(speedKMH) + " km/hr");
			}
		}

		// Zero distance hides both the distance and speed cards and puts the n/a string into their
		// text views.
		if (item.distanceInMeters == 0.0) {
			txtSpeed.setText(Funcs
					.getValueFromString(R.string.text_na, getApplicationContext()));
			llSpeedCard.setVisibility(View.GONE);
			llDistanceCard.setVisibility(View.GONE);
			txtDistanceCovered.setText(Funcs
					.getValueFromString(R.string.text_na, getApplicationContext()));
		} else {
			txtSpeed.setText(velocityString.toString());
			llSpeedCard.setVisibility(View.VISIBLE);
			llDistanceCard.setVisibility(View.VISIBLE);
			txtDistanceCovered.setText(distanceString.toString());
		}

		// Calories only show when the value is non-zero and the "showCalories" preference is true.
		// The text is filled in both branches of the preference check.
		if (item.caloriesBurned == 0.0) {
			llCaloriesBurned.setVisibility(View.GONE);
		} else {
			if (PreferenceHelper.getBooleanPreference(this, "displayPrefs",
					"showCalories")) {
				llCaloriesBurned.setVisibility(View.VISIBLE);
				txtCaloriesBurned.setText(getPadValue(item.caloriesBurned)
						+ Funcs.getValueFromString(
								R.string.exercise_detail_calories, getApplicationContext()));
			} else {
				llCaloriesBurned.setVisibility(View.GONE);
				txtCaloriesBurned.setText(getPadValue(item.caloriesBurned) + Funcs
						.getValueFromString(R.string.exercise_detail_calories, getApplicationContext()));
			}
		}

		// If exDetails is null, this throws and the catch leaves the step card in whatever state
		// it had before. A step count of zero or less also hides the card.
		try {
			if (exDetails.stepBased == false) {
				llStepCard.setVisibility(View.GONE);
			} else {
				if (item.stepCount <= 0) {
					llStepCard.setVisibility(View.GONE);
				} else {
					llStepCard.setVisibility(View.VISIBLE);
					txtStepsCount.setText(item.stepCount + Funcs
							.getValueFromString(R.string.exercise_detail_steps, getApplicationContext()));
				}
			}
		} catch (Exception e) {
		}
		// Together, the three checks below make the distance/step row visible whenever at least
		// one of the step or distance cards is visible. None of them hides the row, so it stays as
		// it was when both cards are gone.
		if (llStepCard.getVisibility() == View.GONE
				&& llDistanceCard.getVisibility() == View.VISIBLE) {
			llDistStep.setVisibility(View.VISIBLE);
		}
		if (llStepCard.getVisibility() == View.VISIBLE
				&& llDistanceCard.getVisibility() == View.GONE) {
			llDistStep.setVisibility(View.VISIBLE);
		}
		if (llStepCard.getVisibility() == View.VISIBLE
				&& llDistanceCard.getVisibility() == View.VISIBLE) {
			llDistStep.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Draws the same cards as setData() after ShowActivityDetailsTask has loaded the session. The
	 * differences are that the clock comes from the item's startHours, startMins and startSecs
	 * fields, and the avatar source is chosen by checkProfile.
	 */
	private void setData(UserInfo info) {
		SetUserAvatarImage(info);
		try {
			String te = ExerciseHistoryItem
					.returnTimeCoveredFormatted(item.secondsExercised);
			SpannableString content = new SpannableString(
					item.exerciseDisplayActivity + " \n" + te);
			content.setSpan(
					new RelativeSizeSpan((float) 1.3),
					0,
					item.exerciseDisplayActivity.length(),
					0);

			txtExerciseDetailName.setText(item.exerciseDisplayActivity);

			txtWeekName.setText(getWeekName(item.getDateHeadingShort()));
			txtMonth.setText(getMonthName(item.getDateHeadingShort()));
			txtDate.setText("" + item.startDate);

		} catch (Exception e) {
		}

		// startHours is on a 24-hour scale, so 12 through 23 give "pm". It is passed to the clock
		// as is.
		if (item.startHours >= 12) {
			txtAmorPm.setText("pm");
		} else {
			txtAmorPm.setText("am");
		}
		clockView.setTime(item.startHours, item.startMins, item.startSecs);
		txtSecondsActive
				.setText(""
						+ ExerciseHistoryItem
								.returnTimeCoveredFormatted(item.secondsExercised));
		txtTotalXP
				.setText(item.pointsFromExercise + item.pointsFromBonuses
						+ " XP ");
		double data[] = new double[] { item.pointsFromExercise,
				item.pointsFromBonuses };
		llChartContainer.removeAllViews();
		llChartContainer.addView(getPieChartView(data));

		if (item.medalsList != null) {
			medalAdapter = new ActivityDetailMedalAdapter(this, item.medalsList,
					webLocationOfImages, medalImageLoaderDefaultOptions);
			gvMedals.setAdapter(medalAdapter);
			gvMedals.setExpanded(true);
			gvMedals.setOnItemClickListener(grdMedalsItemClicked);
		}
		StringBuilder distanceString = null;
		StringBuilder velocityString = null;
		String distanceUnit = PreferenceHelper.getStringPreference(this,
				"displayPrefs", "distance", "English");
		distanceString = new StringBuilder();
		velocityString = new StringBuilder();
		DecimalFormat df2 = new DecimalFormat(("#0.00"));
		if (distanceUnit.contentEquals("English")) {
			distanceString.append(df2.format((item.distanceInMeters / 1000.0) * .621371192)
					+ " mi");
			if (item.distanceInMeters > 0) {
				double speedMPH = ((item.distanceInMeters / 1000.0) * .621371192) / (item.secondsExercised / 3600.0);
				velocityString.append(df2.format(speedMPH) + " mi/hr");
			}

		} else if (distanceUnit.contentEquals("Metric")) {
			distanceString.append(df2.format(item.distanceInMeters / 1000.0)
					+ " km");
			if (item.distanceInMeters > 0) {
				double speedKMH = (item.distanceInMeters / 1000.0) / (item.secondsExercised / 3600.0);
				velocityString.append(df2.format(speedKMH) + " km/hr");
			}
		}

		if (item.distanceInMeters == 0.0) {
			txtSpeed.setText(Funcs
					.getValueFromString(R.string.text_na, getApplicationContext()));
			llSpeedCard.setVisibility(View.GONE);
			llDistanceCard.setVisibility(View.GONE);
			txtDistanceCovered.setText(Funcs
					.getValueFromString(R.string.text_na, getApplicationContext()));
		} else {
			txtSpeed.setText(velocityString.toString());
			llSpeedCard.setVisibility(View.VISIBLE);
			llDistanceCard.setVisibility(View.VISIBLE);
			txtDistanceCovered.setText(distanceString.toString());
		}

		if (item.caloriesBurned == 0.0) {
			llCaloriesBurned.setVisibility(View.GONE);
		} else {
			if (PreferenceHelper.getBooleanPreference(this, "displayPrefs",
					"showCalories")) {
				llCaloriesBurned.setVisibility(View.VISIBLE);
				txtCaloriesBurned.setText(getPadValue(item.caloriesBurned)
						+ Funcs.getValueFromString(
								R.string.exercise_detail_calories, getApplicationContext()));
			} else {
				llCaloriesBurned.setVisibility(View.GONE);
				txtCaloriesBurned.setText(getPadValue(item.caloriesBurned) + Funcs
						.getValueFromString(R.string.exercise_detail_calories, getApplicationContext()));
			}
		}

		try {
			if (exDetails.stepBased == false) {
				llStepCard.setVisibility(View.GONE);
			} else {
				if (item.stepCount <= 0) {
					llStepCard.setVisibility(View.GONE);
				} else {
					llStepCard.setVisibility(View.VISIBLE);
					txtStepsCount.setText(item.stepCount + Funcs
							.getValueFromString(R.string.exercise_detail_steps, getApplicationContext()));
				}
			}
		} catch (Exception e) {
		}

		if (llStepCard.getVisibility() == View.GONE
				&& llDistanceCard.getVisibility() == View.VISIBLE) {
			llDistStep.setVisibility(View.VISIBLE);
		}
		if (llStepCard.getVisibility() == View.VISIBLE
				&& llDistanceCard.getVisibility() == View.GONE) {
			llDistStep.setVisibility(View.VISIBLE);
		}
		if (llStepCard.getVisibility() == View.VISIBLE
				&& llDistanceCard.getVisibility() == View.VISIBLE) {
			llDistStep.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Drops a trailing ".0" from the default double text: 250.0 prints as "250.0", which ends in
	 * '0', so it returns "250"; 250.5 returns "250.5".
	 */
	private String getPadValue(double a) {
		String val = "";
		String s = a + "";
		String tmp = s.substring(s.length() - 1);
		if (tmp.equals("0")) {
			val = (int) a + "";
		} else
			val = a + "";
		return val;
	}

	/**
	 * Called from setup and again after each task redraws the screen. Each setOn...Listener call
	 * replaces the previous listener, so repeated calls do not stack handlers.
	 */
	@Override
	public void setListeners() {
		imgProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user's own avatar opens the home container on activity tab 1. Any other
				// user's avatar opens their friend profile, but only when userId is set, which
				// happens only on the "isload" path.
				if (checkProfile) {
					Bundle bdl = new Bundle();
					bdl.putInt("activityTab", 1);
					showHomePage(bdl);
				} else {
					if (userId != null) {
						getZaltatoApplication().showFriendProfileActivity(
								ExerciseHistoryDetailActivity.this, userId, 1,
								true);
					}
				}
			}
		});

		svCardHolder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Rebinds the medal grid on every touch of the scroll view. Returning false lets
				// the ScrollView still scroll on the same event.
				if (medalAdapter != null) {
					medalAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});

		clockView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				ClockView clock = (ClockView) paramView;
				final Dialog popUpClock = new Dialog(
						ExerciseHistoryDetailActivity.this,
						R.style.WheelPickerTheme_Light);
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_clock_widget,
						null);
				TextView txtview = (TextView) layout
						.findViewById(R.id.tv_dialog_time);
				popUpClock.setContentView(layout);

				// Minutes are padded to two digits, so 5 becomes "05".
				String minute = clock.getMinute() < 10 ? "0"
						+ clock.getMinute() : "" + clock.getMinute();
				// Converts the clock's 24-hour value to 12-hour form: 13 becomes 1 and 0 becomes
				// 12, so 0:07 shows as "12:07" followed by the am/pm text.
				int hour = clock.getHour() > 12 ? clock.getHour() - 12 : clock
						.getHour();
				if (hour == 0) {
					hour = 12;
				}

				String hours = hour < 10 ? "0" + hour : "" + hour;
				txtview.setText(hours + ":" + minute + " "
						+ txtAmorPm.getText());

				Button button = (Button) layout
						.findViewById(R.id.bt_dialog_cancel);

				LinearLayout mainLayout = (LinearLayout) layout
						.findViewById(R.id.dialog_main);
				// Tapping the dialog's background layout or its cancel button dismisses it.
				mainLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popUpClock.dismiss();
					}
				});

				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popUpClock.dismiss();
					}
				});
				popUpClock.show();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 202 comes from the Handler above. This branch expects a non-null result intent,
		// because it reads "requestSatatus" from it.
		if (requestCode == 202) {
			boolean requestSatatus = data.getBooleanExtra("requestSatatus",
					false);

			if (resultCode == FacebookPermissionRequestActivity.RESULT_PERMISSION_GRANTED && requestSatatus == true) {
				if (SocializeActionBarListner.getActionBarView() != null) {
					SocializeActionBarListner.getActionBarView().refresh();
					ActionBarButton button = null;
					try {
						// After a successful grant, the shared action bar is refreshed and the
						// child at index 2 of its first child layout is clicked in code. If that
						// layout does not match, the exception is only printed.
						ActionBarLayoutView layout = (ActionBarLayoutView) SocializeActionBarListner
								.getActionBarView().getChildAt(0);
						if (layout != null) {
							button = (ActionBarButton) layout.getChildAt(2);
						}
						if (button != null) {
							button.performClick();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		// Runs for every result, whatever the request code: if the device is online, the user
		// cache is invalidated and the session is fetched again.
		if (Funcs.isInternetReachable(this)) {
			CacheConstants.makeUserCacheInvaid();
			new RefreshActivityDetailsTask().execute("");
		} else {
			Toast.makeText(
					getApplicationContext(),
					Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()),
					Toast.LENGTH_SHORT).show();
		}

		// These request codes match the edit launches in onOptionsItemSelected: 2 from the
		// calendar, 4 from the profile and 5 from the timeline. The first two pass their result
		// code back to the caller before finishing.
		if (requestCode == 2 && resultCode == 1) {
			setResult(1);
			finish();
		} else if (requestCode == 4 && resultCode == 3) {
			setResult(3);
			finish();
		} else if (requestCode == 5 && resultCode == 6) {
			finish();
		}

	}

	/**
	 * Turns an ISO-style UTC timestamp into local "hh:mm a" text. For example, a time part of
	 * 14:30:00 becomes "04:30 PM" on a device at GMT+2 in an English locale. If parsing fails, the
	 * text is returned with T and Z already turned into spaces.
	 */
	public String getEndTime(String endTime) {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat formatter1 = new SimpleDateFormat("hh:mm a");
		formatter1.setTimeZone(TimeZone.getDefault());

		// Replacing T and Z with spaces makes the text match the pattern, which ends with a space.
		String formatedDate = endTime.replace("T", " ").replace("Z", " ");
		try {
			date = formatter.parse(formatedDate);
			formatedDate = formatter1.format(date);
		} catch (ParseException e) {
		}

		return formatedDate;
	}

	/**
	 * Parses whatever timestamp it is given, start or end. 'T' and 'Z' become
	 * spaces so the text matches the pattern, including its trailing space. The text is read as
	 * GMT, and Date getters then report device-local time. If parsing fails, the current time is
	 * returned.
	 */
	public Date getStartDate(String timestamp) {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat formatter1 = new SimpleDateFormat("hh:mm a");
		formatter1.setTimeZone(TimeZone.getDefault());

		String formatedDate = timestamp.replace("T", " ").replace("Z", " ");
		try {
			date = formatter.parse(formatedDate);
			formatedDate = formatter1.format(date);
		} catch (ParseException e) {
		}

		return date;
	}

	/**
	 * Unlike getStartDate, this does no T/Z replacement and parses in the device's default time
	 * zone. A parse failure prints the stack trace and returns the current time.
	 */
	private Date getStartDateinDate(String startTime) {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		try {
			date = formatter.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Parses "hh:mm" as GMT; the date fields take the formatter's defaults, and a parse failure
	 * returns the current time.
	 */
	private Date getTime(String time) {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
		}
		return date;
	}

	private void makeAdjustmentsForLargeScreen() {
		gvMedals.setNumColumns(4);
	}

	protected void showMedalDetail(Medal medal) {

		Intent intent = new Intent(this, MedalDetailActivity.class);
		intent.putExtra("medal", medal);
		startActivity(intent);
	}

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return ((ZaltatoApplication) getApplication());
	}

	/**
	 * Full weekday name in the default locale, for example "Monday".
	 */
	private String getWeekName(Date date) {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");

		return simpleDateformat.format(date);

	}

	/**
	 * Full month name in the default locale. This differs from the three-letter month field.
	 */
	private String getMonthName(Date date) {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM");

		return simpleDateformat.format(date);

	}

	/**
	 * Combines the item's point entries and its medals into one list for the grid. Entries with a
	 * null or empty displayName are dropped, and medals are flagged newMedal. For example, two
	 * point entries (one unnamed) and one medal give a two-entry list whose last entry is new.
	 * item.pointsList must be non-null.
	 */
	private ArrayList<MedalsEarned> addMedalDetails() {
		ArrayList<MedalsEarned> medalsList = new ArrayList<MedalsEarned>();
		for (PointsEarned pe : item.pointsList) {
			MedalsEarned medalObj = new MedalsEarned();
			if (pe.displayName != null && !pe.displayName.equals("")) {
				medalObj.imageLink = pe.imageLink;
				medalObj.longDescription = pe.longDescription;
				medalObj.shortDescription = pe.shortDescription;
				medalObj.displayName = pe.displayName;
				medalObj.medalName = pe.medalName;

				medalsList.add(medalObj);
			}
		}
		if (item.medalsList != null && item.medalsList.size() > 0) {
			for (MedalsEarned me : item.medalsList) {
				MedalsEarned medalObj = new MedalsEarned();
				if (me.displayName != null && !me.displayName.equals("")) {
					medalObj.imageLink = me.imageLink;
					medalObj.longDescription = me.longDescription;
					medalObj.shortDescription = me.shortDescription;
					medalObj.displayName = me.displayName;
					medalObj.medalName = me.medalName;
					medalObj.newMedal = true;
					medalsList.add(medalObj);
				}
			}
		}
		return medalsList;
	}

	/**
	 * The grid position indexes item.medalsList, which both tasks replace with the combined list
	 * from addMedalDetails. An index out of range, or a list that is null, is swallowed by the
	 * catch.
	 */
	AdapterView.OnItemClickListener grdMedalsItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				MedalsEarned me = item.medalsList.get(position);
				Medal med = new Medal();
				med.displayName = me.displayName;
				med.imageLink = me.imageLink;
				med.longDescription = me.longDescription;
				// Medal uses name where MedalsEarned uses medalName.
				med.name = me.medalName;
				med.shortDescription = me.shortDescription;
				showMedalDetail(med);
			} catch (Exception ex) {

			}
		}

	};

	/**
	 * Left empty; loading is done in initComponents and the two background tasks.
	 */
	@Override
	public void loadData() {

	}

	/**
	 * Takes two string parameters: params[0] is the user id and params[1] is the exercise id. The
	 * user info and the session are loaded separately, and each failure is caught, leaving that
	 * value null.
	 */
	public class ShowActivityDetailsTask extends
			AsyncTask<String, Void, ExerciseHistoryItem> {
		UserInfo loadedUserInfo;

		@Override
		protected ExerciseHistoryItem doInBackground(String... params) {

			ExerciseHistoryItem result = null;
			if (dataModelActivityFeed != null) {
				try {
					loadedUserInfo = dataModelActivityFeed.getUserInfoOnly(params[0]);
				} catch (Exception ex) {

				}
			}

			try {
				result = getDataLayer().getExerciseSessionDetails(params[1],
						params[0]);
			} catch (Exception ex) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(ExerciseHistoryItem result) {
			detailsLoading = false;

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
				progressLoading.setVisibility(View.GONE);
			} catch (Exception ex) {

			}
			// The screen is redrawn only when both loads succeed; otherwise whatever is already
			// shown stays.
			if (result != null && loadedUserInfo != null) {
				item = result;
				item.medalsList = addMedalDetails();
				// startMonth is 1-based, so 3 reads index 2 of MONTH_NAMES and is then cut to
				// three letters.
				month = DisplayConstants.MONTH_NAMES[item.startMonth - 1];
				userInfo = loadedUserInfo;
				entity = Funcs.getEntityFromExerciseItem(userInfo, item);
				month = month.substring(0, 3);
				// The order matters. Listeners are re-bound, then the exercise type is looked up,
				// and only then does setData draw, because setData reads exDetails.
				initComponentsOnAsync(item, userInfo, entity);
				setListeners();
				fetchExerciseList(item);
				setData(userInfo);
				svCardHolder.smoothScrollTo(0, 0);
			}
		}

		@Override
		protected void onPreExecute() {
			detailsLoading = true;
			try {
				// An empty XP text means no session has been drawn yet, as on the "isload" path
				// where setContent never sets it. The spinner is shown only in that case.
				if (txtTotalXP.getText().toString().equals("")) {
					progressLoading.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * CLEAR_TOP with NEW_TASK brings an existing ContainerActivity to the front and clears the
	 * activities above it. The bundle's "activityTab" goes along with "open_fragment" set to 1.
	 */
	private void showHomePage(Bundle bdl) {
		Intent intent = new Intent(this, ContainerActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bdl);
		intent.putExtra("open_fragment", 1);
		Log.e("", "----> starting container");
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Refresh survives only when checkProfile is true and isOwnProfile also confirms the shown
		// user. This removal acts on the items already present after super.
		if (!checkProfile) {
			menu.removeItem(R.id.menu_refresh);
		} else if (!isOwnProfile()) {
			menu.removeItem(R.id.menu_refresh);
		}

		// The edit action is added for the user's own sessions only and is always shown in the
		// action bar.
		if (checkProfile) {
			MenuItem item = menu.add(0,
					R.id.navigation_drawer_menu_edit_activity, 0, "Edit");
			item.setIcon(R.drawable.ic_action_edit);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}

		mOptionsMenu = menu;
		if (mActionBarHelper != null) {
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		}

		if (checkProgress || checkProfile) {
			if (isLastActivity) {
				getMenuInflater().inflate(R.menu.menu_settings, menu);
			} else {
				getMenuInflater().inflate(R.menu.menu_settings, menu);
				try {
					// The progress indicator is restored here because the menu can be created
					// while ShowActivityDetailsTask is still running.
					if (mActionBarHelper != null && detailsLoading) {
						mActionBarHelper.showActionBarProgress();
					}
				} catch (Exception e) {

				}
			}
		} else {
			getMenuInflater().inflate(R.menu.menu_settings, menu);
		}
		return true;
	}

	public void initNavigationDrawerMenu() {
		// A known userName gives a title of the form "X's Activity"; otherwise the title is
		// "Activity Detail".
		String toolBarTitle = "Activity Detail";
		if (userName != null) {
			toolBarTitle = userName + "'s Activity";
		}
		mActionBarHelper = new NxrActionBarMenuHelper(this, toolBarTitle,
				true, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_refresh:
			if (Funcs.isInternetReachable(this)) {
				CacheConstants.makeUserCacheInvaid();
				new RefreshActivityDetailsTask().execute("");
			} else {
				Toast.makeText(
						getApplicationContext(),
						Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.navigation_drawer_menu_edit_activity:
			if (this.item != null) {
				Intent intent = new Intent(this,
						ExerciseHistoryEditActivity.class);

				// The distance flag is set on the item itself before it is sent, so the edit
				// screen receives it. The flag is never cleared here.
				if (exDetails != null && exDetails.distanceBased) {
					this.item.isDistanceBased = true;
				}

				intent.putExtra("exerciseHistoryItem", this.item);
				intent.putExtra("exerciseHistoryItem", this.item);
				if (this.item.isSelfReported) {
					intent.putExtra("isSelfReported", true);
				} else {
					intent.putExtra("isSelfReported", false);
				}
				// The request code records where the screen was opened from, so onActivityResult
				// can pass the result back or finish. A launch from anywhere else gets no result.
				if (getIntent().hasExtra("fromCalendar")) {
					intent.putExtra(
							"fromCalendar",
							getIntent().getBooleanExtra("fromCalendar", false));
					startActivityForResult(intent, 2);

				} else if (getIntent().hasExtra("fromProfile")) {
					intent.putExtra(
							"fromProfile",
							getIntent().getBooleanExtra("fromProfile", false));
					startActivityForResult(intent, 4);
				} else if (getIntent().hasExtra("fromTimeLine")) {
					intent.putExtra(
							"fromTimeLine",
							getIntent().getBooleanExtra("fromTimeLine", false));
					startActivityForResult(intent, 5);
				} else {
					startActivity(intent);
				}
			}
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Asks the server to update the current session and then reloads it by id. It only does this
	 * when isMyProfile is true and item is set; otherwise onPostExecute changes nothing except
	 * hiding the progress.
	 */
	public class RefreshActivityDetailsTask extends
			AsyncTask<String, Void, String> {
		ExerciseHistoryItem exerciseItem;

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			String cachedUserUuid = PreferenceHelper.getStringPreference(
					ExerciseHistoryDetailActivity.this, "UserPreferences",
					"uuid");
			// item and isMyProfile are read off the UI thread here. The uuid comes from the stored
			// "uuid" preference.
			if (isMyProfile && item != null) {
				getDataLayer().updateActivityDetails(item.id,
						cachedUserUuid);
				exerciseItem = getDataLayer().getExerciseSession(item.id);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception ex) {

			}

			if (exerciseItem != null) {
				item = exerciseItem;

				item.medalsList = addMedalDetails();

				month = DisplayConstants.MONTH_NAMES[item.startMonth - 1];
				month = month.substring(0, 3);

				initComponentsOnRefresh();
				setListeners();
				// This lookup runs before loadDataOnRefresh, which reads exDetails to decide the
				// step card.
				fetchExerciseList(exerciseItem);
				loadDataOnRefresh();
				svCardHolder.smoothScrollTo(0, 0);

			}

		}

		@Override
		protected void onPreExecute() {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Rebuilds the social entity from the current userInfo and the refreshed item, then reapplies
	 * the action bar settings; any exception is swallowed.
	 */
	public void initComponentsOnRefresh() {
		Entity ent = Funcs.getEntityFromExerciseItem(userInfo, item);
		try {
			socializeActionBarView.setEntity(ent);
			socializeActionBarView
					.setActionBarListener(SocializeActionBarListner.getActionBarListener());
			options.setBackgroundColor(Color.parseColor("#222222"));
			socializeActionBarView.setActionBarOptions(options);
			socializeActionBarView.refresh();
			imgProfile.setTag(userInfo.fbImageUrl);
		} catch (Exception e) {
		}
	}

	/**
	 * Redraws the cards after a refresh. Unlike setData, the header is not wrapped in a try block,
	 * so the item must have a non-null exerciseDisplayActivity. The clock also gets an explicit
	 * refreshView.
	 */
	public void loadDataOnRefresh() {
		SetUserAvatarImage();
		SpannableString content = new SpannableString(
				item.exerciseDisplayActivity + " \n"
						+ ExerciseHistoryItem.returnTimeCoveredFormatted(item.secondsExercised));
		content.setSpan(
				new RelativeSizeSpan((float) 1.3),
				0,
				item.exerciseDisplayActivity.length(),
				0);

		txtExerciseDetailName.setText(item.exerciseDisplayActivity);

		txtWeekName.setText(getWeekName(item.getDateHeadingShort()));
		txtMonth.setText(getMonthName(item.getDateHeadingShort()));
		txtDate.setText("" + item.startDate);

		Date date = item.getDateHeadingShort();
		if (date.getHours() >= 12) {
			txtAmorPm.setText("pm");
		} else {
			txtAmorPm.setText("am");
		}

		clockView.setTime(date.getHours(), date.getMinutes(), date.getSeconds());
		clockView.refreshView();
		txtSecondsActive.setText(""
				+ ExerciseHistoryItem
						.returnTimeCoveredFormatted((item.secondsExercised)));
		llChartContainer.removeAllViews();
		double data[] = new double[] { item.pointsFromExercise,
				item.pointsFromBonuses };
		llChartContainer.addView(getPieChartView(data));
		// The adapter is built even when medalsList is null, but it is attached only when the list
		// exists.
		medalAdapter = new ActivityDetailMedalAdapter(this, item.medalsList,
				webLocationOfImages, medalImageLoaderDefaultOptions);
		if (item.medalsList != null) {
			gvMedals.setAdapter(medalAdapter);
			gvMedals.setExpanded(true);
			gvMedals.setOnItemClickListener(grdMedalsItemClicked);
		}
		// Html.fromHtml renders the "XP" suffix as styled text after the point total.
		txtTotalXP
				.setText(Html
						.fromHtml((item.pointsFromExercise + item.pointsFromBonuses)
								+ "<font size='6' color='#f68621'> XP </font>"));

		StringBuilder distanceString = null;
		StringBuilder velocityString = null;
		String distanceUnit = PreferenceHelper.getStringPreference(this,
				"displayPrefs", "distance", "English");
		distanceString = new StringBuilder();
		velocityString = new StringBuilder();
		DecimalFormat df2 = new DecimalFormat(("#0.00"));
		if (distanceUnit.contentEquals("English")) {
			distanceString.append(df2.format((item.distanceInMeters / 1000.0) * .621371192)
					+ " mi");
			if (item.distanceInMeters > 0) {
				double speedMPH = ((item.distanceInMeters / 1000.0) * .621371192) / (item.secondsExercised / 3600.0);
				velocityString.append(df2.format(speedMPH) + " mi/hr");
			}

		} else if (distanceUnit.contentEquals("Metric")) {
			distanceString.append(df2.format(item.distanceInMeters / 1000.0)
					+ " km");
			if (item.distanceInMeters > 0) {
				double speedKMH = (item.distanceInMeters / 1000.0) / (item.secondsExercised / 3600.0);
				velocityString.append(df2.format(speedKMH) + " km/hr ");
			}
		}

		if (item.distanceInMeters == 0.0) {
			txtSpeed.setText(Funcs
					.getValueFromString(R.string.text_na, getApplicationContext()));
			llSpeedCard.setVisibility(View.GONE);
			llDistanceCard.setVisibility(View.GONE);
			txtDistanceCovered.setText(Funcs
					.getValueFromString(R.string.text_na, getApplicationContext()));
		} else {
			txtSpeed.setText(velocityString.toString());
			llSpeedCard.setVisibility(View.VISIBLE);
			llDistanceCard.setVisibility(View.VISIBLE);
			txtDistanceCovered.setText(distanceString.toString());
		}

		if (item.caloriesBurned == 0.0) {
			llCaloriesBurned.setVisibility(View.GONE);
		} else {
			if (PreferenceHelper.getBooleanPreference(this, "displayPrefs",
					"showCalories")) {
				llCaloriesBurned.setVisibility(View.VISIBLE);
				txtCaloriesBurned.setText(getPadValue(item.caloriesBurned)
						+ Funcs.getValueFromString(
								R.string.exercise_detail_calories, getApplicationContext()));
			} else {
				llCaloriesBurned.setVisibility(View.GONE);
				txtCaloriesBurned.setText(getPadValue(item.caloriesBurned) + Funcs
						.getValueFromString(R.string.exercise_detail_calories, getApplicationContext()));
			}
		}

		try {
			if (exDetails.stepBased == false) {
				llStepCard.setVisibility(View.GONE);
			} else {
				if (item.stepCount <= 0) {
					llStepCard.setVisibility(View.GONE);
				} else {
					llStepCard.setVisibility(View.VISIBLE);
					txtStepsCount.setText(item.stepCount + Funcs
							.getValueFromString(R.string.exercise_detail_steps, getApplicationContext()));
				}
			}
		} catch (Exception e) {
		}

		if (llStepCard.getVisibility() == View.GONE
				&& llDistanceCard.getVisibility() == View.VISIBLE) {
			llDistStep.setVisibility(View.VISIBLE);
		}
		if (llStepCard.getVisibility() == View.VISIBLE
				&& llDistanceCard.getVisibility() == View.GONE) {
			llDistStep.setVisibility(View.VISIBLE);
		}
		if (llStepCard.getVisibility() == View.VISIBLE
				&& llDistanceCard.getVisibility() == View.VISIBLE) {
			llDistStep.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void fetchData() {

	}

	/**
	 * Turns the "exerciseTypes" array of maps into Exercise objects, one per map, in order. Each
	 * field is read with the Funcs getter for its type, using the keys from
	 * Exercise.ExerciseJsonKeys. A missing array gives an empty list.
	 */
	public ArrayList<Exercise> parseExerciseList(HashMap<String, Object> jsonObj) {

		ArrayList<HashMap<String, Object>> etListGet = Funcs
				.castObjectToArrayListOfHashMaps(jsonObj.get("exerciseTypes"));

		ArrayList<Exercise> etList = new ArrayList<Exercise>();
		if (etListGet != null) {
			for (int i = 0; i < etListGet.size(); i++) {
				Exercise et = new Exercise();
				HashMap<String, Object> etMap = etListGet.get(i);
				et.name = Funcs.getStringValue(etMap,
						Exercise.ExerciseJsonKeys.NAME.getValue());
				et.displayName = Funcs.getStringValue(etMap,
						Exercise.ExerciseJsonKeys.DISPLAY_NAME.getValue());
				et.ac = Funcs.getFloatValue(etMap, Exercise.ExerciseJsonKeys.AC.getValue());
				et.dc = Funcs.getFloatValue(etMap, Exercise.ExerciseJsonKeys.DC.getValue());
				et.at = Funcs.getFloatValue(etMap, Exercise.ExerciseJsonKeys.ACEELARATION_THRESHOLD.getValue());
				et.amt = Funcs.getIntValue(etMap,
						Exercise.ExerciseJsonKeys.AMT.getValue());
				et.dmt = Funcs.getIntValue(etMap,
						Exercise.ExerciseJsonKeys.DMT.getValue());
				et.dp = Funcs.getIntValue(etMap, Exercise.ExerciseJsonKeys.DP.getValue());

				et.stepBased = Funcs.getBooleanValue(etMap, Exercise.ExerciseJsonKeys.STEP_BASED.getValue());
				et.distanceBased = Funcs.getBooleanValue(etMap, Exercise.ExerciseJsonKeys.DISTANCE_BASED.getValue());
				etList.add(et);
			}
		}
		return etList;
	}

	@Override
	public void onResume() {
		// The analytics session starts before super.onResume, and onPause ends it after
		// super.onPause.
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Calendar.Activity");

		Logger.activityStatusChanged(getLocalClassName(),
				Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();

	}

	@Override
	public void onPause() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);

		super.onPause();
		FlurryHelper.endSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		((LinearLayout) findViewById(R.id.mainLayout)).removeAllViews();
		super.onDestroy();

	}

	/**
	 * Uses the picture URL built from fbID when fbID is present, and fbImageUrl otherwise. The
	 * user's own profile is drawn by ProfilePictureLoader and any other profile is loaded
	 * asynchronously. userInfo must be non-null.
	 */
	private void SetUserAvatarImage() {
		String urlString = userInfo.fbImageUrl;

		if (userInfo.fbID != null) {
			try {
				URL fbAvatarUrl = new URL("https://graph.facebook.com/v2.1/"
						+ userInfo.fbID + "/picture");

				urlString = fbAvatarUrl.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (isOwnProfile()) {
			profilePictureLoader.SetUserAvatarImage(imgProfile);
		} else {
			populateAvatarImage(urlString);
		}
	}

	/**
	 * Compares the shown user's id with the stored "uuid" preference. If userInfo or its id is
	 * null, the stored value is compared with itself, so the result is true.
	 */
	public boolean isOwnProfile() {
		String cachedUuid = PreferenceHelper.getStringPreference(this,
				"UserPreferences", "uuid", "");
		String uuid = cachedUuid;
		try {
			uuid = userInfo.userID;
			if (uuid != null) {

			} else {
				uuid = cachedUuid;
			}
		} catch (Exception e) {
			uuid = cachedUuid;
		}
		if (uuid.equals(cachedUuid)) {
			return true;
		} else {
			return false;
		}
	}

	private void populateAvatarImage(String url) {
		try {

			// Large screens get a 70x70 decode target; others get 60x60.
			if (ScreenHelper.isLargeScreen(this)) {
				targetSize = new ImageSize(70, 70);
			} else {
				targetSize = new ImageSize(60, 60);
			}
			if (url != null) {
				ImageLoader.getInstance().loadImage(url, targetSize,
						imageLoaderDefaultOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								imgProfile.setImageBitmap(loadedImage);
							}

						});
			} else {
				imgProfile.setImageResource(R.drawable.no_avatar_image);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Same as SetUserAvatarImage() but chooses the source by checkProfile. It reads the userInfo
	 * field, which must be non-null.
	 */
	private void SetUserAvatarImage(UserInfo u) {

		String urlString = userInfo.fbImageUrl;

		if (userInfo.fbID != null) {
			try {
				URL fbAvatarUrl = new URL("https://graph.facebook.com/v2.1/"
						+ userInfo.fbID + "/picture");

				urlString = fbAvatarUrl.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (checkProfile) {
			profilePictureLoader.SetUserAvatarImage(imgProfile);
		} else {
			populateAvatarImage(urlString);
		}
	}

	/**
	 * data[0] is base XP and data[1] is bonus XP. They are labelled "Base" and "Bonus", and the
	 * pie starts at 90 degrees with no legend, panning or zoom.
	 */
	private View getPieChartView(double[] data) {
		int[] colors = new int[] { Color.parseColor("#FF8533"),
				Color.parseColor("#66CCFF") };
		String[] types = new String[] { "Base", "Bonus" };
		DefaultRenderer renderer = buildCategoryRenderer(colors);
		renderer.setInScroll(true);
		renderer.setPanEnabled(false);
		renderer.setShowLegend(false);
		renderer.setStartAngle(90);
		if (data[1] != 0.0) {
			// Zero values get no slice, so when base is zero the bonus is the first series. For
			// example, base 0 and bonus 20 give one slice at renderer index 0, which is then
			// recoloured with the bonus gradient.
			SimpleSeriesRenderer bonusRenderer = renderer.getSeriesRendererAt(data[0] != 0.0 ? 1 : 0);
			bonusRenderer.setColor(colors[1]);
			bonusRenderer.setGradientEnabled(true);
			bonusRenderer.setGradientStart(0, Color.parseColor("#66CCFF"));
			bonusRenderer.setGradientStop(0, Color.parseColor("#52A3CC"));

		}
		CategorySeries categorySeries = buildCategoryDataset("", data, types);
		CustomPieChart chart = new CustomPieChart(categorySeries, renderer);
		return new GraphicalView(this, chart);
	}

	/**
	 * Builds a category renderer to use the provided colors.
	 * 
	 * @param colors
	 *            the colors
	 * @return the category renderer
	 */
	private DefaultRenderer buildCategoryRenderer(int[] colors) {

		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsColor(Color.BLACK);
		renderer.setLabelsTextSize(getResources().getDimension(
				R.dimen.text_title_medium));
		renderer.setZoomEnabled(false);

		// Renderers are added in color order, so renderer i styles series i.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);

			renderer.addSeriesRenderer(r);
		}

		return renderer;
	}

	/**
	 * Builds a category series using the provided values, skipping zero
	 * values.
	 * 
	 * @param values
	 *            the values
	 * @param type
	 *            the labels for the values
	 * @return the category series
	 */
	private CategorySeries buildCategoryDataset(String title, double[] values,
			String[] type) {
		// The series name is fixed and the title argument is ignored.
		CategorySeries series = new CategorySeries("dd");
		for (int i = 0; i < values.length; i++) {
			if (values[i] != 0.0) {
				// The label shows the truncated integer, so 40.0 base points give "Base", a line
				// break and "40 XP".
				series.add(type[i] + "\n" + (int) values[i] + " XP", values[i]);
			}
		}
		return series;
	}
}
