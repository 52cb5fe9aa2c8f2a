/*
 * Runs a three-step onboarding screen whose step index, count, goes up by one on each Next tap.
 * Step 0 shows the track icon, the first tap reveals the earn icon and text, the second reveals
 * the connect icon and turns Next into Done, and the third tap ends the screen. The track icon
 * always opens a vertical menu, or starts an exercise already in progress. The earn and connect
 * icons respond only once count has reached their step. Each route toward the main screen goes
 * through showHomePage, which starts ContainerActivity with an open_fragment index and extras, and
 * this activity then finishes. Skip, Back and Done all set result code 333 before finishing.
 */
package com.zaltato.client.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.components.QuickAction;
import com.zaltato.client.android.components.QuickActionGrid;
import com.zaltato.client.android.components.QuickActionItemVertical;
import com.zaltato.client.android.components.QuickActionVertical;
import com.zaltato.client.android.components.QuickActionWidget;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;

import java.util.Calendar;
import java.util.Locale;

public class TutorialActivity extends ActionBarActivity {

	/**
	 * Earn and connect start hidden and are made visible by earnClicked and connectClicked.
	 */
	ImageView earn_image, track_image, connect_image;
	Button nextButton;
	Button skipButton;
	LinearLayout layout_icon_row;
	/**
	 * Built once in onCreate by prepareQuickActionGrid; onShowGrid shows this same instance each
	 * time.
	 */
	QuickActionGrid mGrid;

	/**
	 * Matched against actionId in the vertical menu's click listener to pick the action, so the
	 * three values only need to differ.
	 */
	private static final int ID_LOG = 1;
	private static final int ID_TRACK = 2;
	private static final int ID_SAVE = 3;

	/**
	 * Replaced by a new popup on each track-icon tap that reaches the menu branch.
	 */
	private QuickActionVertical quickAction;
	/**
	 * Tutorial step: 0 track, 1 earn, 2 connect. The Next listener advances it, and the earn and
	 * connect icon listeners read it to decide whether to respond.
	 */
	private int count = 0;

	/**
	 * Action item, displaying an icon and text.
	 */
	private static class MyQuickAction extends QuickAction {

		/**
		 * The multiply is white, so every channel is kept, and the add is white, which saturates
		 * each channel to full. Every visible pixel turns white while alpha is left as it is.
		 */
		private final static ColorFilter WHITE_CF = new LightingColorFilter(Color.WHITE, Color.WHITE);

		public MyQuickAction(Context ctx, int drawableId, int titleId) {
			super(ctx, buildDrawable(ctx, drawableId), titleId);
		}

		/**
		 * Static because it runs inside the argument list of the super(...) call, before the
		 * instance exists. The filter is applied before the drawable reaches the QuickAction
		 * constructor.
		 */
		private static Drawable buildDrawable(Context ctx, int drawableId) {
			Drawable d = ctx.getResources().getDrawable(drawableId);
			d.setColorFilter(WHITE_CF);
			return d;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);

		nextButton = (Button) findViewById(R.id.nextButton);
		skipButton = (Button) findViewById(R.id.skipButton);

		layout_icon_row = (LinearLayout) findViewById(R.id.layout_icon_row);

		/* handle the backward compatitibilty for the icon rows */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Below Honeycomb the gingerbread row layout is used, and otherwise the regular one.
			// In both cases the row is inflated with no parent and added to layout_icon_row
			// afterwards.
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
			View rowView = layoutInflater.inflate(R.layout.icon_row_ginger_bread, null, false);
			layout_icon_row.addView(rowView);
		} else {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
			View rowView = layoutInflater.inflate(R.layout.icon_row, null, false);
			layout_icon_row.addView(rowView);
		}

		// Forces the tutorial's action bar view to full width and to the action bar default height
		// from resources.
		View layoutAction = findViewById(R.id.actionbarViewTutorial);
		layoutAction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height)));

		((LinearLayout) findViewById(R.id.layoutImages)).setBackgroundColor(getResources().getColor(
				R.color.full_transparent));

		track_image = (ImageView) findViewById(R.id.track_image);
		earn_image = (ImageView) findViewById(R.id.earn_image);
		connect_image = (ImageView) findViewById(R.id.connect_image);
		earn_image.setVisibility(View.INVISIBLE);
		connect_image.setVisibility(View.INVISIBLE);

		// The same haveNoXP extra is read again in the earn icon listener. Here it only swaps the
		// earn icon for a locked image, chosen by API level in the same way as the icon row.
		boolean haveNoXP = this.getIntent().getExtras().getBoolean("haveNoXP");
		if (haveNoXP == true) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				earn_image.setImageResource(R.drawable.locked_earn_gb);
			else
				earn_image.setImageResource(R.drawable.locked_earn);
		}

		prepareQuickActionGrid();

		TextView txtDesc = (TextView) findViewById(R.id.txtDescriptionTutorial);
		// Html.fromHtml turns the <b> tags into bold spans. earnClicked replaces this text later.
		txtDesc.setText(Html.fromHtml("Start using Zaltato by <b>tracking</b> any activity you have done in the last <b>7 days</b>."));
		setListeners();

	}

	private void setListeners() {
		skipButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 333 is the result code used by Skip, Done and Back. The earn icon's direct
				// finish sets no result.
				setResult(333);
				finish();
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final int track = 0;
				final int earn = 1;
				final int connect = 2;

				// Trace: count 0 runs earnClicked and becomes 1; the next tap runs connectClicked
				// and becomes 2; the third tap finishes with 333. Each comparison therefore sees
				// the step being left, because the increment comes after.
				if (count == track) {
					earnClicked();
				} else if (count == earn) {
					connectClicked();
				} else if (count == connect) {
					setResult(333);
					finish();
				}
				count++;
			}
		});

		track_image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showQAVertical(v);
			}
		});

		earn_image.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				final int earn = 1;
				// The earn icon does nothing until the first Next tap and stays active for every
				// step after it.
				if (count >= earn) {
					boolean haveNoXP = getIntent().getExtras().getBoolean("haveNoXP");
					if (haveNoXP == true) {
						Intent intent = new Intent(TutorialActivity.this, LockedEarnOverlayActivity.class);
						startActivityForResult(intent, 0);
					} else {
						// Users who have XP leave the tutorial directly, without a result code.
						finish();
					}
				}

			}

		});

		connect_image.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				final int connect = 2;
				// Only exact step 2 opens the connect grid. Before that step the icon is hidden.
				if (count == connect) {
					onShowGrid(v);
				}

			}

		});

	}

	/**
	 * Third step: all three icons are visible and the arrow moves from earn to connect. The button
	 * reads Done, and its next tap reaches the finish branch in the Next listener.
	 */
	public void connectClicked() {

		track_image.setVisibility(View.VISIBLE);
		earn_image.setVisibility(View.VISIBLE);
		connect_image.setVisibility(View.VISIBLE);

		TextView connectText = (TextView) findViewById(R.id.connect);
		connectText.setVisibility(View.VISIBLE);

		ImageView earnArrow = (ImageView) findViewById(R.id.earn_image_arrow);
		ImageView connectArrow = (ImageView) findViewById(R.id.connect_image_arrow);
		earnArrow.setVisibility(View.INVISIBLE);
		connectArrow.setVisibility(View.VISIBLE);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitleTutorial);
		txtTitle.setText("Share your progress");

		TextView txtDesc = (TextView) findViewById(R.id.txtDescriptionTutorial);
		txtDesc.setText("Connect with friends and the Zaltato community to get tips and stay motivated.");

		Button btn = (Button) findViewById(R.id.nextButton);
		btn.setText("Done");

	}

	public void onShowGrid(View v) {
		mGrid.show(v);
	}

	/**
	 * Second step: the track and earn icons and their labels are revealed, and the arrow moves
	 * from track to earn.
	 */
	public void earnClicked() {

		track_image.setVisibility(View.VISIBLE);
		earn_image.setVisibility(View.VISIBLE);

		TextView trackText = (TextView) findViewById(R.id.track);
		TextView earnText = (TextView) findViewById(R.id.earn);
		trackText.setVisibility(View.VISIBLE);
		earnText.setVisibility(View.VISIBLE);

		ImageView trackArrow = (ImageView) findViewById(R.id.track_image_arrow);
		ImageView earnArrow = (ImageView) findViewById(R.id.earn_image_arrow);
		trackArrow.setVisibility(View.INVISIBLE);
		earnArrow.setVisibility(View.VISIBLE);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitleTutorial);
		txtTitle.setText("Earn Rewards");

		TextView txtDesc = (TextView) findViewById(R.id.txtDescriptionTutorial);
		txtDesc.setText(Html.fromHtml("The more workouts you <b>track</b>, the more <b>rewards</b> you can earn!"));

	}

	/**
	 * Exercise lookups by name in showQAVertical go through this application-wide data layer.
	 */
	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like Skip.
		setResult(333);
		finish();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return ((ZaltatoApplication) getApplication());
	}

	/**
	 * Grid positions 0 and 1 are mapped by mActionListener to home fragments 5 and 6.
	 */
	private void prepareQuickActionGrid() {
		mGrid = new QuickActionGrid(this);
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.chatter_icon, R.string.text_chatter));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.friends_icon, R.string.text_friends));
		mGrid.setOnQuickActionClickListener(mActionListener);
	}

	/**
	 * When a recorded activity is in progress, the menu is skipped and that exercise starts
	 * directly. Otherwise a menu of log, track and, if any exist, saved items is shown.
	 */
	private void showQAVertical(View v) {
		SavedActivitiesController savedObj = SavedActivitiesController.getInstance(this);
		if (savedObj != null && savedObj.isActivityInProgress()) {
			// The activity name comes from preferences, with an empty default. An empty name falls
			// back to DisplayConstants.currentActivity when that is non-null. The two menu
			// branches below resolve the name the same way.
			String activity = PreferenceHelper.getStringPreference(this, "exerciseActivityCount",
					"progressActivityName", "");
			if (activity.equals("") && DisplayConstants.currentActivity != null) {
				activity = DisplayConstants.currentActivity;
			}
			// startExercise returns without doing anything if the lookup gives null, so nothing
			// visible happens.
			startExercise(getDataLayer().searchExerciseType(activity));
		} else {
			QuickActionItemVertical pastActivity = new QuickActionItemVertical(ID_LOG,
					"Log Past Workout",
					getResources().getDrawable(R.drawable.ic_qa_past_activity));
			QuickActionItemVertical trackNow = new QuickActionItemVertical(ID_TRACK,
					"Workout Now",
					getResources().getDrawable(R.drawable.ic_qa_track));
			QuickActionItemVertical save = new QuickActionItemVertical(ID_SAVE,
					"View Saved Activities",
					getResources().getDrawable(R.drawable.ic_qa_save));

			quickAction = new QuickActionVertical(this, 1, false);
			pastActivity.setSticky(true);
			trackNow.setSticky(true);
			save.setSticky(true);

			// add action items into QuickAction
			quickAction.addActionItem(pastActivity);
			quickAction.addActionItem(trackNow);

			// The saved-activities item appears only when at least one saved activity exists.
			if (savedObj.getNoOfSavedActivities() > 0) {
				quickAction.addActionItem(save);
			}

			// Set listeners for action item clicks
			quickAction.setOnActionItemClickListener(new QuickActionVertical.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickActionVertical source, int position, int actionId) {

					if (actionId == ID_LOG) {
						// Launch the post exercise activity manually

						boolean isConnected = Funcs.isInternetReachable(TutorialActivity.this);
						// Logging a past workout needs connectivity. Without it a toast is shown
						// and the screen stays open. An exercise that cannot be found also leaves
						// the screen as it is.
						if (isConnected) {
							String activity = PreferenceHelper.getStringPreference(TutorialActivity.this,
									"exerciseActivityCount", "progressActivityName", "");
							if (activity.equals("") && DisplayConstants.currentActivity != null) {
								activity = DisplayConstants.currentActivity;
							}
							Exercise exercise = getDataLayer().searchExerciseType(activity);
							if (exercise != null) {
								launchSelfReport(exercise);
							}
						} else {
							Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_no_internet,
									getApplicationContext()), TutorialActivity.this);
						}
					} else if (actionId == ID_TRACK) {

						String activity = PreferenceHelper.getStringPreference(TutorialActivity.this,
								"exerciseActivityCount", "progressActivityName", "");
						if (activity.equals("") && DisplayConstants.currentActivity != null) {
							activity = DisplayConstants.currentActivity;
						}
						Exercise exercise = getDataLayer().searchExerciseType(activity);
						startExercise(exercise);
					} else if (actionId == ID_SAVE) {

						// Opens home fragment 4 with no extras, then closes the tutorial.
						showHomePage(new Bundle(), 4);
						finish();
					}
				}
			});

			quickAction.show(v);
		}
	}

	/**
	 * The flags start ContainerActivity in a new task if needed. CLEAR_TOP removes any activities
	 * above an existing instance. Indices used from this screen: 2 exercise, 4 saved, 5 and 6
	 * connect items, 7 self-report.
	 */
	private void showHomePage(Bundle args, int viewIndex) {
		Intent i = new Intent(this, ContainerActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtras(args);
		i.putExtra("open_fragment", viewIndex);

		Log.e("", "----> starting container");
		startActivity(i);
	}

	/**
	 * handles the click listener and redirects it to the respective places.
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// Both grid items tag entered_from the same way and differ only in the fragment index.
			// Positions other than 0 and 1 are ignored.
			if (position == 0) {
				Bundle arg = new Bundle();
				arg.putString("entered_from", "Connect menu");
				showHomePage(arg, 5);
				finish();
			} else if (position == 1) {
				Bundle arg = new Bundle();
				arg.putString("entered_from", "Connect menu");
				showHomePage(arg, 6);
				finish();
			}
		}
	};

	/**
	 * Copies the exercise fields into extras under fixed keys, sets Resume to false, and opens
	 * fragment 2. A null exercise is ignored.
	 */
	private void startExercise(Exercise exercise) {
		if (exercise == null) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("ExerciseName", exercise.name);
		args.putString("ExerciseDisplayName", exercise.displayName);
		args.putInt("ExerciseDP", exercise.dp);
		// The value is narrowed to float and then stored as a double, so it carries float
		// precision.
		args.putDouble("ExerciseAT", exercise.at.floatValue());
		args.putBoolean("ExerciseIsDistanceBased", exercise.distanceBased);

		args.putBoolean("Resume", false);
		showHomePage(args, 2);
		finish();
	}

	/**
	 * Builds the same exercise extras as startExercise, plus today's day and month, and opens
	 * fragment 7.
	 */
	private void launchSelfReport(Exercise exercise) {

		Calendar calendar = Calendar.getInstance(Locale.US);

		// Launch the post exercise activity manually
		Bundle args = new Bundle();
		args.putString("ExerciseName", exercise.name);
		args.putString("ExerciseDisplayName", exercise.displayName);
		args.putInt("ExerciseDP", exercise.dp);
		args.putDouble("ExerciseAT", exercise.at.floatValue());
		args.putBoolean("ExerciseIsDistanceBased", exercise.distanceBased);

		args.putInt("SelectedDay", calendar.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, so the third month of the year is stored as 2, while the
		// day of the month is stored as is.
		args.putInt("SelectedMonth", calendar.get(Calendar.MONTH));

		showHomePage(args, 7);
		finish();
	}
}
