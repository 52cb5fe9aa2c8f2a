/*
 * Shows a transparent overlay where only the track icon responds. A tap on it resumes a workout
 * already in progress. Otherwise it opens a vertical quick-action menu with log past, workout now,
 * saved activities and record weight. Each choice either starts ContainerActivity with a Bundle
 * and an "open_fragment" code (2 track, 4 saved, 7 self report) or opens weight entry, and then
 * finishes. A tap on the overlay background just closes it.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.components.QuickActionItemVertical;
import com.zaltato.client.android.components.QuickActionVertical;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;

import java.util.Calendar;
import java.util.Locale;

public class LockedEarnOverlayActivity extends ActionBarActivity {
	LinearLayout layout_icon_row;
	LinearLayout overlayLayout;
	/**
	 * The onItemClick listener compares these ids to pick the branch.
	 */
	private static final int ID_LOG = 1;
	private static final int ID_TRACK = 2;
	private static final int ID_SAVE = 3;
	private static final int ID_WEIGHT = 4;

	/**
	 * Kept in a field so onResume can dismiss a menu still showing.
	 */
	private QuickActionVertical quickAction;
	
	
	/**
	 * Attached to the overlay's root layout, so a background tap closes the overlay.
	 */
	private View.OnClickListener dismissOverlayListenser = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	ImageView track_image;
	TextView track;
	private View.OnClickListener trackListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			showQAVertical(v);
		}
	}; 
	
	private void showQAVertical(View view) {
			SavedActivitiesController sac = SavedActivitiesController
					.getInstance(this);
			// A workout already in progress skips the menu and resumes it directly.
			if (sac != null && sac.isActivityInProgress()) {
				String activityName = PreferenceHelper.getStringPreference(
						this, "exerciseActivityCount",
						"progressActivityName", "");

				// The stored name is read from "progressActivityName" in "exerciseActivityCount".
				// An empty value falls back to DisplayConstants.currentActivity when that is set.
				// Example: "" with currentActivity "Running" gives "Running".
				if ((activityName.equals(""))
						&& (DisplayConstants.currentActivity != null)) {
					activityName = DisplayConstants.currentActivity;
				}

				// searchExerciseType may return null, in which case startExercise returns without
				// doing anything.
				Exercise exercise = getDataLayer().searchExerciseType(
						activityName);
				startExercise(exercise);
			} else {
				QuickActionItemVertical logpastActivity = new QuickActionItemVertical(
						ID_LOG, "Log Past Workout", getResources().getDrawable(
								R.drawable.ic_qa_past_activity));
				QuickActionItemVertical trackNow = new QuickActionItemVertical(
						ID_TRACK, "Workout Now", getResources().getDrawable(
								R.drawable.ic_qa_track));
				QuickActionItemVertical viewSaved = new QuickActionItemVertical(
						ID_SAVE, "View Saved Activities", getResources()
								.getDrawable(R.drawable.ic_qa_save));
				QuickActionItemVertical weightEntry = new QuickActionItemVertical(
						ID_WEIGHT, "Record Weight", getResources().getDrawable(
								R.drawable.ic_qa_weight));
				
				quickAction = new QuickActionVertical(
						LockedEarnOverlayActivity.this, 1, false);
				logpastActivity.setSticky(true);
				trackNow.setSticky(true);
				viewSaved.setSticky(true);
				weightEntry.setSticky(true);
				quickAction.addActionItem(logpastActivity);
				quickAction.addActionItem(trackNow);

				// The saved-activities entry appears only when at least one is saved, so the menu
				// has three or four items.
				if (sac.getNoOfSavedActivities() > 0) {
					quickAction.addActionItem(viewSaved);
				}
				quickAction.addActionItem(weightEntry);

				quickAction
						.setOnActionItemClickListener(new QuickActionVertical.OnActionItemClickListener() {
							public void onItemClick(
									QuickActionVertical source, int pos,
									int actionId) {

								if (actionId == ID_LOG) {
									// Logging a past workout needs the internet; without it a
									// toast is shown and the overlay stays open.
									if (Funcs
											.isInternetReachable(LockedEarnOverlayActivity.this)) {
										String activityName = PreferenceHelper
												.getStringPreference(
														LockedEarnOverlayActivity.this,
														"exerciseActivityCount",
														"progressActivityName",
														"");

										if ((activityName.equals(""))
												&& (DisplayConstants.currentActivity != null)) {
											activityName = DisplayConstants.currentActivity;
										}
										Exercise exercise = getDataLayer()
												.searchExerciseType(activityName);

										launchSelfReport(exercise);
									} else {
										Funcs.showShortToast(
												Funcs.getValueFromString(R.string.Toast_InternetNotAvailabel, getApplicationContext()),
												LockedEarnOverlayActivity.this);

									}
								} else if (actionId == ID_TRACK) {
									String activityName = PreferenceHelper
											.getStringPreference(
													LockedEarnOverlayActivity.this,
													"exerciseActivityCount",
													"progressActivityName",
													"");

									if ((activityName.equals(""))
											&& (DisplayConstants.currentActivity != null)) {
										activityName = DisplayConstants.currentActivity;
									}

									Exercise exercise = getDataLayer()
											.searchExerciseType(activityName);

									startExercise(exercise);
								} else if (actionId == ID_WEIGHT) {
									goToWeightTracking();
								} else if (actionId == ID_SAVE) {
									Bundle bundle = new Bundle();

									// The saved-activities page gets only the fragment code, with
									// an empty bundle.
									showHomePage(bundle, 4);
									finish();
								}

							}
						});

				quickAction.show(view);

			}

		}
	
	/**
	 * A null exercise does nothing and the overlay stays. The at value is narrowed to float and
	 * then widened to double, so 3.5 stays exact while 0.1 picks up float rounding. Resume is
	 * false, so tracking starts fresh.
	 */
	private void startExercise(Exercise et) {
		if (et == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("ExerciseName", et.name);
		bundle.putString("ExerciseDisplayName", et.displayName);
		bundle.putInt("ExerciseDP", et.dp);
		bundle.putDouble("ExerciseAT", et.at.floatValue());
		bundle.putBoolean("ExerciseIsDistanceBased",
				et.distanceBased);
		bundle.putBoolean("Resume", false);


		// Code 2 opens the tracking fragment, and finish then removes the overlay.
		showHomePage(bundle, 2);
		finish();

	}
	

	private void goToWeightTracking() {
		// Today's date is used. Calendar.MONTH is zero-based, so March gives 2.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		ZaltatoApplication zaltato = getZaltatoApplication();

		zaltato
				.showAddWeightActivity(this, year, month, day , false);

		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (quickAction!=null) {
			quickAction.dismiss();
		}
	}

	 private void launchSelfReport(Exercise et) {
			if (et == null) {
				return;
			}
			// SelectedDay is the day of the month and SelectedMonth is zero-based. No year is
			// passed, so the self report gets only the day and month.
			Calendar date = Calendar.getInstance(Locale.US);
			Bundle bundle = new Bundle();
			bundle.putString("ExerciseName", et.name);
			bundle.putString("ExerciseDisplayName", et.displayName);
			bundle.putInt("ExerciseDP", et.dp);
			bundle.putDouble("ExerciseAT", et.at.floatValue());
			bundle.putBoolean("ExerciseIsDistanceBased", et.distanceBased);
			bundle.putInt("SelectedDay", date.get(Calendar.DATE));
			bundle.putInt("SelectedMonth", date.get(Calendar.MONTH));
			showHomePage(bundle, 7);
			finish();
		}
	 
	 private void showHomePage(Bundle b, int openFragment) {
			Intent intent = new Intent(this, ContainerActivity.class);
			// CLEAR_TOP closes activities above an existing ContainerActivity, and the new intent
			// with its extras goes to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(b);
			intent.putExtra("open_fragment", openFragment);
			Log.e("", "----> starting container");
			startActivity(intent);
		}
	 
	 private ZaltatoApplication getZaltatoApplication() {
			return (ZaltatoApplication) getApplication();
		}
	 
	 protected DataLayer getDataLayer() {
			return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.locked_earn_overlay);
		layout_icon_row = (LinearLayout) findViewById(R.id.layout_icon_row);
		overlayLayout = (LinearLayout) findViewById(R.id.overlayLayout);

		View layout;
		// Devices older than Honeycomb get a different icon row layout. Both versions are added
		// into layout_icon_row.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.icon_row_ginger_bread, null,
					false);
			layout_icon_row.addView(layout);
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.icon_row, null, false);
			layout_icon_row.addView(layout);

		}

		// The action bar placeholder is sized from the abs__action_bar_default_height dimension.
		findViewById(R.id.actionbarView).setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						getResources()
								.getDimensionPixelSize(
										R.dimen.abs__action_bar_default_height)));

		
		// fetching the trackable icon, that should be enabled every time
		LinearLayout layoutImages = (LinearLayout) findViewById(R.id.layoutImages);
		layoutImages.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		track_image = (ImageView) findViewById(R.id.track_image);
		track = (TextView) findViewById(R.id.track);
		 
		track_image.setOnClickListener(trackListener);
		track.setOnClickListener(trackListener);
		overlayLayout.setOnClickListener(dismissOverlayListenser);
		
		// INVISIBLE hides the earn and connect icons but keeps their space, so the row layout
		// stays the same while only track is usable.
		findViewById(R.id.earn_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.connect_image).setVisibility(View.INVISIBLE);
		
	}
}
