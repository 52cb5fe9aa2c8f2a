/*
 * Shows the exercise picker, with Recent, Popular, All and Saved tabs, a search result list and a
 * strip of dates covering the past seven days and today. fetchData reads the popular list from a
 * bundled text file parsed as JSON and the complete list from the DataLayer, and loadData then
 * shows the default tab. Tapping an exercise opens the start dialog, which offers start or self
 * report for today and only self report for a past day. While an exercise is in progress, a tap
 * first warns about discarding it or switching away from it. Saved sessions can be submitted,
 * resumed, adjusted or deleted, and submission runs in SubmitExerciseAsyncTask. The static
 * selectedDateIndex (7 means today), completeExerciseList and recentExercises are the state that
 * nearly every handler reads.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.ExerciseListItem;
import com.zaltato.client.android.components.IndexableListView;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.RecentExercises;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.NotificationHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.StringMatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExerciseListActivity extends BaseActivity {

	/**
	 * Adapter for the All tab's IndexableListView, which holds only display names. It implements
	 * SectionIndexer so the fast-scroll index can jump to a letter. Section 0 is '#', which stands
	 * for names that start with a digit, and sections 1 to 26 are A to Z.
	 */
	private class ContentAdapter extends ArrayAdapter<String> implements SectionIndexer {
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ContentAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Walks from the requested section back toward '#' and returns the first item whose first
		 * character matches that section. For example, asking for 'C' when no name starts with C
		 * but one starts with B returns the first B item. If nothing matches in any section down
		 * to '#', the result is 0, the top of the list.
		 */
		public int getPositionForSection(int section) {
			// If there is no item for current section, previous section will be
			// selected
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					// Section 0 has no letter of its own, so an item matches when its first
					// character matches any of the digits 0 to 9.
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * The section array has the same order as mSections, so the index the view passes back to
		 * getPositionForSection is the letter's position: "#" is 0, "A" is 1 and "Z" is 26.
		 */
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}
	}

	public static boolean isExercisePaused = false;
	/**
	 * Static guard for the More row. addMoreButton resets it each time it draws the row, and the
	 * first tap sets it, so repeated taps on one row call showAllExercises only once.
	 */
	public static boolean isPopularMoreTapped = false;

	IndexableListView mListView;

	Handler handler = new Handler();
	LinearLayout layoutExerciseList;

	private NxrActionBarMenuHelper mActionBarHelper;

	RecentExercises recentExercises;

	/**
	 * The exercise the start dialog's buttons act on. It is assigned before the dialog is shown,
	 * so the listener reads the exercise that opened it.
	 */
	Exercise selectedExercise;
	/**
	 * Index into the saved-activity controller's list for the submit dialog. The dialog's listener
	 * and SubmitExerciseAsyncTask read this index, not a copy of the session.
	 */
	int selectedActivity;

	Button btnAll;
	Button btnPopular;
	Button btnRecent;

	Button btnSavedActivities;

	String[] arrPopularExercises;
	String[] arrExercises;
	LinearLayout dateScroller;

	/**
	 * Position in the date strip. Cells 0 to 6 are seven to one days ago and 7 is today. The field
	 * is static, so the choice outlives this instance. isToday, getSelectedDay and
	 * getSelectedMonth all derive from it by the offset index minus 7.
	 */
	static int selectedDateIndex = 7;
	HorizontalScrollView calendarScroller;
	private SavedActivitiesController savedActivitesController;
	TextView txtSavedActivities;

	/**
	 * Set once a resume has been triggered, so that fetchExerciseList does not open the same
	 * in-progress exercise a second time.
	 */
	boolean resumedExercise = false;
	RefreshExerciseListAsyncTask exerciseRefeshThread;
	/**
	 * Full catalogue from the DataLayer, which search, the All tab and the name lookups in the
	 * resume and adjust paths use. The popular list below comes from the bundled text file
	 * instead.
	 */
	ArrayList<Exercise> completeExerciseList;
	ArrayList<Exercise> popularExerciseList;
	private DrawerLayout mDrawerLayout;
	List<NXRMenuItem> mCustomMenuList;
	private ListView mDrawerListView;
	SlideMenuAdapter mCustomMenuAdapter;
	/**
	 * Taken from the "entered_from" extra and sent with the analytics event in
	 * openStartActivityDialog. It stays empty when the intent lacks that extra.
	 */
	String enteredFrom = "";
	private Menu mOptionsMenu;
	private Object query;
	/**
	 * Collects the rows built for the popular, recent and search lists. clearExercisesList removes
	 * those rows from the layout only, not from this list.
	 */
	List<ExerciseListItem> lstItems = new ArrayList<ExerciseListItem>();

	UserInfo userInfo;
	boolean isFirstTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The shared controller instance serves the saved-activity queries, listing, resume and
		// submission that the other methods make. onResume fetches it again on a worker thread.
		savedActivitesController = SavedActivitiesController.getInstance(this);

	}

	/**
	 * Handling intent data
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// showDefaultList and fetchExerciseList read getIntent(), which still returns the intent
		// that started the activity because setIntent is not called here. Only handleIntent sees
		// the new intent's extras.
		handleIntent(intent);
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.KILLED_BY_OS);

	}

	/**
	 * Chooses one of three paths. VIEW means a search suggestion was picked, so its text is
	 * matched exactly against display names. SEARCH means a typed query, so display names are
	 * filtered by substring. Any other action shows the default list, may resume a running
	 * exercise, and resets the date strip and the entered-from value from the extras.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			// A null cursor ends the activity. Otherwise only the first row is read, and
			// getColumnIndexOrThrow throws when the suggestion text column is absent.
			Cursor cursor = managedQuery(uri, null, null, null, null);
			if (cursor == null) {
				finish();
			} else {
				cursor.moveToFirst();
				int wIndex = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
				if (cursor.getString(wIndex) != null)
					SearchSuggestionListOnClick(cursor.getString(wIndex).toLowerCase());
			}
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// The query is lower-cased because populateSearchResults compares it with lower-cased
			// display names.
			query = intent.getStringExtra(SearchManager.QUERY).toLowerCase();
			populateSearchResults(query.toString());
			btnAll.setEnabled(true);
			btnPopular.setEnabled(true);
			btnRecent.setEnabled(true);
			btnSavedActivities.setEnabled(true);
		} else {
			showDefaultList();

			// Resume the exercise activity in progress from the saved data
			if (savedActivitesController.isActivityInProgress() && intent.getBooleanExtra("resumeExercise", false)) {
				// The resume happens only when the controller reports an exercise in progress and
				// the intent asks for it. loadCurrentActivity loads the saved state into the app's
				// exercise data and returns a name that is compared with Exercise.name, not with
				// displayName. On a match the exercise screen opens and this activity finishes.
				// With no match the list stays.
				String exerciseName = savedActivitesController.loadCurrentActivity(getZaltatoApplication().getExerciseDataInstance());
				resumedExercise = true;
				if (completeExerciseList != null) {
					for (Exercise exercise : completeExerciseList) {
						if (exercise.name.contentEquals(exerciseName)) {
							((ZaltatoApplication) getApplication()).showExerciseActivity(this, exercise, true);
							getZaltatoApplication().overridePendingTransitions(this);
							finish();
							return;
						}
					}
				}

			}

			// If user has came from calendar and has selected an past
			// day, we make that date as selected
			if (intent.hasExtra("dateIndex")) {
				// A missing or absent index falls back to 7, so the strip highlights today.
				selectedDateIndex = intent.getIntExtra("dateIndex", 7);
				initDateScroller(selectedDateIndex, true);
			} else {
				selectedDateIndex = 7;
				initDateScroller(selectedDateIndex, true);
			}

			// checking entered from
			if (intent.hasExtra("entered_from")) {
				enteredFrom = intent.getStringExtra("entered_from");
			}
		}
	}

	/**
	 * Binds the views, reads the user info that the submit task later sends with its analytics,
	 * selects the date cell from the "dateIndex" extra (7 when there is none) and builds the
	 * navigation drawer.
	 */
	@Override
	public void initComponents() {
		setContentView(R.layout.exercise_list);
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		layoutExerciseList = (LinearLayout) findViewById(R.id.layoutExerciseList);
		mListView = (IndexableListView) findViewById(R.id.listViewExercise);
		btnPopular = (Button) findViewById(R.id.btnPopular);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnRecent = (Button) findViewById(R.id.btnRecent);
		btnSavedActivities = (Button) findViewById(R.id.btnSavedActivities);
		txtSavedActivities = (TextView) findViewById(R.id.txtSavedActivities);
		userInfo = getDataLayer().getUserInfo();

		// If user has came from calendar and has selected an past day, we
		// make that date as selected
		if (getIntent().hasExtra("dateIndex")) {
			selectedDateIndex = getIntent().getIntExtra("dateIndex", 7);
			initDateScroller(selectedDateIndex, true);
		} else {
			selectedDateIndex = 7;
			initDateScroller(selectedDateIndex, true);
		}
		// checking entered from
		if (getIntent().hasExtra("entered_from")) {
			enteredFrom = getIntent().getStringExtra("entered_from");
		}
		initNavigationDrawerMenu();
	}

	@Override
	public void fetchData() {

		arrExercises = getResources().getStringArray(R.array.exercises_all);
		arrPopularExercises = getResources().getStringArray(R.array.exercises_popular);
		fetchExerciseList();
		// recentExercises is created only after fetchExerciseList. showDefaultList and the click
		// handlers therefore check it for null and fall back to the popular list.
		recentExercises = new RecentExercises(this);
	}

	/**
	 * Rebuilds the whole strip as 12 cells. Cells 0 to 7 are selectable and run from seven days
	 * ago to today, and cells 8 to 11 are the next four days in grey with no listener. The cell
	 * equal to date is drawn in orange. Finally, a runnable is posted that centres the selected
	 * cell, after 2000 ms when isDefaultList is true and after 10 ms otherwise.
	 */
	private void initDateScroller(int date, boolean isDefaultList) {

		dateScroller = (LinearLayout) findViewById(R.id.dateScroller);
		String[] arrDay = new String[] { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

		dateScroller.removeAllViews();

		// the past seven days and today, selectable
		for (int i = 0; i < 8; i++) {
			// Each cell has its own try, so an exception while building one cell skips only that
			// cell and leaves the others.
			try {
				// The offset is i minus 7: i = 0 is seven days back and i = 7 adds nothing, which
				// is today.
				Calendar cal = Calendar.getInstance(Locale.US);
				cal.add(Calendar.DATE, i - 7);

				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_date_scroller, null, false);

				TextView tvDay = (TextView) view.findViewById(R.id.day);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
				// SUN-to-SAT array.
				tvDay.setText("" + arrDay[cal.get(Calendar.DAY_OF_WEEK) - 1]);

				TextView tvDate = (TextView) view.findViewById(R.id.date);
				tvDate.setText("" + cal.get(Calendar.DATE));

				dateScroller.addView(view);

				View bottomLine = (View) view.findViewById(R.id.bottomLine);

				if (date == i) {
					tvDay.setTextColor(getResources().getColor(R.color.primary_orange));
					tvDate.setTextColor(getResources().getColor(R.color.primary_orange));

					bottomLine.setBackgroundColor(getResources().getColor(R.color.primary_orange));
				}

				// The tag carries the cell's index as a boxed Integer. The click handler turns it
				// back into selectedDateIndex through toString and parseInt.
				view.setTag(i);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							selectedDateIndex = Integer.parseInt(v.getTag().toString());

							// A click redraws the whole strip rather than restyling two cells, and
							// the recentring then runs after the short 10 ms delay.
							initDateScroller(selectedDateIndex, false);

						} catch (NumberFormatException e) {
						}
					}
				});

			} catch (Exception e) {
			}

		}

		// the next four days, shown greyed out and not selectable
		for (int i = 0; i < 4; i++) {
			// These future cells get no tag and no click listener, so selectedDateIndex can never
			// exceed 7.
			try {
				Calendar cal = Calendar.getInstance(Locale.US);
				cal.add(Calendar.DATE, i + 1);

				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_date_scroller, null, false);

				TextView tvDay = (TextView) view.findViewById(R.id.day);
				tvDay.setTextColor(getResources().getColor(R.color.light_grey));
				tvDay.setText("" + arrDay[cal.get(Calendar.DAY_OF_WEEK) - 1]);

				TextView tvDate = (TextView) view.findViewById(R.id.date);
				tvDate.setTextColor(getResources().getColor(R.color.light_grey));
				tvDate.setText("" + cal.get(Calendar.DATE));

				dateScroller.addView(view);

			} catch (Exception e) {
			}
		}

		calendarScroller = (HorizontalScrollView) findViewById(R.id.calendarScroller);

		Handler mHandler = new Handler();
		Runnable mTabSelector = new Runnable() {
			public void run() {
				final View item = dateScroller.getChildAt(selectedDateIndex);
				// Centres the selected cell in the viewport. For example, a cell with left 700 and
				// width 100 in a 500 wide scroller gives 700 - (500 - 100) / 2 = 500, which places
				// the cell at 200 to 300 of the visible 500. The runnable reads selectedDateIndex
				// when it runs, not the date argument.
				final int scrollPos = item.getLeft() - (calendarScroller.getWidth() - item.getWidth()) / 2;
				calendarScroller.smoothScrollTo(scrollPos, 0);
			}
		};

		if (isDefaultList) {
			mHandler.postDelayed(mTabSelector, 2000);
		} else
			mHandler.postDelayed(mTabSelector, 10);

	}

	/**
	 * Day of the month for the selected cell, using the same offset as the strip. For example, if
	 * today is day 10 of the month, index 5 gives day 8. Going back past day 1 moves into the
	 * previous month.
	 */
	private int getSelectedDay() {

		Calendar cal = Calendar.getInstance(Locale.US);
		cal.add(Calendar.DATE, selectedDateIndex - 7);

		return cal.get(Calendar.DATE);
	}

	/**
	 * Calendar.MONTH is zero-based, with January as 0, so the self-report screen receives the
	 * month in that form.
	 */
	private int getSelectedMonth() {

		Calendar cal = Calendar.getInstance(Locale.US);
		cal.add(Calendar.DATE, selectedDateIndex - 7);

		return cal.get(Calendar.MONTH);
	}

	/**
	 * Loads the popular list from the bundled text file and takes the complete list from the
	 * DataLayer. When an exercise is in progress and the intent carries resumeExercise, it opens
	 * that exercise once. Unlike handleIntent, this path does not call finish.
	 */
	private void fetchExerciseList() {

		boolean isActivityInProgress = false;
		boolean isRestored = false;
		// The local list shadows the field. When reading the file throws IOException, the field
		// still receives this empty list at the assignment below, so the popular field is not left
		// null by this method.
		ArrayList<Exercise> popularExerciseList = new ArrayList<Exercise>();
		try {
			String response = WebServiceHelper.INSTANCE.getDataFromTextFile(this, "exercise_popular_data.txt");
			HashMap<String, Object> hashMap = GsonHelper.INSTANCE.parse(response);
			popularExerciseList = parseExerciseList(hashMap);
			// The sort uses Exercise's own compareTo.
			Collections.sort(popularExerciseList);
		} catch (IOException e) {

		}

		this.completeExerciseList = getDataLayer().getExerciseTypesList();
		this.popularExerciseList = popularExerciseList;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Logger.writeLine("Threading Error");
		}

		try {
			// Any exception from the controller here is caught and logged, and
			// isActivityInProgress then stays false, so no resume is attempted.
			isActivityInProgress = savedActivitesController.isActivityInProgress();
		} catch (Exception e) {

			Logger.writeLine("Threading Error");
		}

		// Resume the exercise activity in progress from the saved data
		if (isActivityInProgress && !isRestored && !resumedExercise && getIntent().getBooleanExtra("resumeExercise", false)) {
			String exerciseName = savedActivitesController.loadCurrentActivity(getZaltatoApplication().getExerciseDataInstance());
			resumedExercise = true;
			if (completeExerciseList != null) {
				for (Exercise exercise : completeExerciseList) {
					// Each operand of the name comparison is null-checked, so an entry without a
					// name, or a saved state without one, skips the entry instead of throwing.
					if (exercise != null && exercise.name != null && exerciseName != null && exercise.name.contentEquals(exerciseName)) {
						((ZaltatoApplication) getApplication()).showExerciseActivity(this, exercise, true);
						getZaltatoApplication().overridePendingTransitions(this);
						break;
					}
				}
			}

		}
	}

	/**
	 * Retries reading the popular list, for when an earlier read left it empty. Here the field is
	 * replaced only after the file is read and parsed. On IOException the previous list stays.
	 */
	private void fetchPoularExerciseList() {

		ArrayList<Exercise> popularExerciseList = new ArrayList<Exercise>();
		try {
			String response = WebServiceHelper.INSTANCE.getDataFromTextFile(this, "exercise_popular_data.txt");
			HashMap<String, Object> hashMap = GsonHelper.INSTANCE.parse(response);
			popularExerciseList = parseExerciseList(hashMap);
			Collections.sort(popularExerciseList);
			this.popularExerciseList = popularExerciseList;
		} catch (IOException e) {

		}
	}

	/**
	 * Expects a map whose "exerciseTypes" entry is a list of maps, and builds one Exercise per map
	 * using the key names from Exercise.ExerciseJsonKeys. When the cast yields null, the result is
	 * an empty list rather than null.
	 */
	public ArrayList<Exercise> parseExerciseList(HashMap<String, Object> hashMap) {

		ArrayList<HashMap<String, Object>> exerciseArray = Funcs.castObjectToArrayListOfHashMaps(hashMap.get("exerciseTypes"));
		ArrayList<Exercise> exerciseList = new ArrayList<Exercise>();
		if (exerciseArray != null) {
			for (int i = 0; i < exerciseArray.size(); i++) {
				Exercise exercise = new Exercise();
				HashMap<String, Object> exerciseHash = exerciseArray.get(i);
				exercise.name = Funcs.getStringValue(exerciseHash, Exercise.ExerciseJsonKeys.NAME.getValue());
				exercise.displayName = Funcs.getStringValue(exerciseHash, Exercise.ExerciseJsonKeys.DISPLAY_NAME.getValue());
				exercise.ac = Funcs.getFloatValue(exerciseHash, Exercise.ExerciseJsonKeys.AC.getValue());
				exercise.dc = Funcs.getFloatValue(exerciseHash, Exercise.ExerciseJsonKeys.DC.getValue());
				exercise.at = Funcs.getFloatValue(exerciseHash, Exercise.ExerciseJsonKeys.ACEELARATION_THRESHOLD.getValue());
				exercise.amt = Funcs.getIntValue(exerciseHash, Exercise.ExerciseJsonKeys.AMT.getValue());
				exercise.dmt = Funcs.getIntValue(exerciseHash, Exercise.ExerciseJsonKeys.DMT.getValue());
				exercise.dp = Funcs.getIntValue(exerciseHash, Exercise.ExerciseJsonKeys.DP.getValue());
				exercise.stepBased = Funcs.getBooleanValue(exerciseHash, Exercise.ExerciseJsonKeys.STEP_BASED.getValue());
				exercise.distanceBased = Funcs.getBooleanValue(exerciseHash, Exercise.ExerciseJsonKeys.DISTANCE_BASED.getValue());
				exerciseList.add(exercise);
			}
		}
		return exerciseList;
	}

	@Override
	public void loadData() {

		showDefaultList();

	}

	/**
	 * Redraws the date strip first, which also recentres it. If Factory.killExerciseListActivity
	 * is set, the flag is cleared, the exercise data is reset and the activity finishes. Otherwise
	 * the controller is fetched on a worker thread and the badge is updated back on the UI thread.
	 */
	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		try {
			initDateScroller(selectedDateIndex, false);
		} catch (Exception e) {
		}

		FlurryHelper.startSession(this);
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		if (Factory.killExerciseListActivity) {
			Factory.killExerciseListActivity = false;
			getZaltatoApplication().getExerciseDataInstance().initializeExerciseData();
			finish();
		} else {

			new Thread(new Runnable() {
				public void run() {
					savedActivitesController = SavedActivitiesController.getInstance(ExerciseListActivity.this);
					// The handler was created in a field initializer, so it is bound to the main
					// thread. The posted block may therefore touch views, which the worker thread
					// may not.
					handler.post(new Runnable() {
						public void run() {

							// With no saved activities the badge is hidden but keeps its layout
							// space. Otherwise it shows the count.
							if (savedActivitesController.getNoOfSavedActivities() == 0) {

								txtSavedActivities.setVisibility(View.INVISIBLE);
							} else {

								txtSavedActivities.setText("" + savedActivitesController.getNoOfSavedActivities());
								txtSavedActivities.setVisibility(View.VISIBLE);
							}

							// The saved list is rebuilt here only when the Saved button is
							// disabled.
							if (!btnSavedActivities.isEnabled()) {
								populateSavedActivities();
							}
						}
					});
				}
			}).start();
		}

	}

	/**
	 * Each tab button clears the row layout, fills it with that tab's rows and restyles the four
	 * buttons.
	 */
	@Override
	public void setListeners() {
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllExercises();
			}
		});
		btnRecent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecentExercises();
			}
		});
		btnPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopularExercises();
			}
		});
		btnSavedActivities.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSavedActivities();
			}
		});
	}

	private void showAllExercises() {

		clearExercisesList();
		populateAllExercises();
		selectBtnAll();
	}

	private void showPopularExercises() {

		// An empty popular list triggers one more read of the bundled file before the rows are
		// drawn.
		if (popularExerciseList != null && popularExerciseList.size() < 1) {
			fetchPoularExerciseList();
		}
		clearExercisesList();
		if (popularExerciseList != null) {
			populatePopularExercises();
		}
		selectBtnPopular();
	}

	private void showRecentExercises() {

		clearExercisesList();
		populateRecentExercises();
		selectBtnRecent();
	}

	private void showSavedActivities() {

		clearExercisesList();
		populateSavedActivities();
		selectBtnSaved();
	}

	private void showDefaultList() {

		// now the default list is always the recent list, if there are no
		// recent ones then popular
		if (recentExercises != null) {
			// The default is the Recent tab when there is at least one recent exercise. Otherwise
			// it is the Popular tab, which is also used while recentExercises is still null.
			if (recentExercises.recentExercises.size() > 0) {
				showRecentExercises();
			} else {
				showPopularExercises();
			}
		} else {
			showPopularExercises();
		}

		// the caller may ask for the saved list to be shown first
		if (getIntent().hasExtra("showSaved") && getIntent().getExtras().getBoolean("showSaved")) {
			// When "showSaved" is true, the Saved tab replaces whatever was just drawn, because
			// showSavedActivities clears the layout first.
			showSavedActivities();
		}

	}

	/**
	 * Of the select methods, only selectBtnAll makes mListView visible. The other tabs draw into
	 * layoutExerciseList, and only the Saved tab hides the search menu item.
	 */
	private void selectBtnPopular() {

		setSearchMenu(true);
		mListView.setVisibility(View.GONE);
		btnPopular.setBackgroundResource(R.drawable.background_stats_tab_selected);
		btnPopular.setTextColor(Color.WHITE);
		btnAll.setBackgroundResource(R.drawable.background_medal_tab);
		btnAll.setTextColor(Color.BLACK);
		btnRecent.setBackgroundResource(R.drawable.background_medal_tab);
		btnRecent.setTextColor(Color.BLACK);
		btnSavedActivities.setBackgroundResource(R.drawable.background_activities_tab);
		btnSavedActivities.setTextColor(Color.BLACK);
	}

	private void selectBtnAll() {

		setSearchMenu(true);
		mListView.setVisibility(View.VISIBLE);
		btnPopular.setBackgroundResource(R.drawable.background_stats_tab);
		btnPopular.setTextColor(Color.BLACK);
		btnAll.setBackgroundResource(R.drawable.background_medal_tab_selected);
		btnAll.setTextColor(Color.WHITE);
		btnRecent.setBackgroundResource(R.drawable.background_medal_tab);
		btnRecent.setTextColor(Color.BLACK);
		btnSavedActivities.setBackgroundResource(R.drawable.background_activities_tab);
		btnSavedActivities.setTextColor(Color.BLACK);
	}

	private void selectBtnRecent() {

		setSearchMenu(true);
		mListView.setVisibility(View.GONE);
		btnPopular.setBackgroundResource(R.drawable.background_stats_tab);
		btnPopular.setTextColor(Color.BLACK);
		btnAll.setBackgroundResource(R.drawable.background_medal_tab);
		btnAll.setTextColor(Color.BLACK);
		btnRecent.setBackgroundResource(R.drawable.background_medal_tab_selected);
		btnRecent.setTextColor(Color.WHITE);
		btnSavedActivities.setBackgroundResource(R.drawable.background_activities_tab);
		btnSavedActivities.setTextColor(Color.BLACK);
	}

	private void selectBtnSaved() {

		setSearchMenu(false);
		mListView.setVisibility(View.GONE);
		btnPopular.setBackgroundResource(R.drawable.background_stats_tab);
		btnPopular.setTextColor(Color.BLACK);
		btnAll.setBackgroundResource(R.drawable.background_medal_tab);
		btnAll.setTextColor(Color.BLACK);
		btnRecent.setBackgroundResource(R.drawable.background_medal_tab);
		btnRecent.setTextColor(Color.BLACK);
		btnSavedActivities.setBackgroundResource(R.drawable.background_activities_tab_selected);
		btnSavedActivities.setTextColor(Color.WHITE);
	}

	/**
	 * Only the row layout is emptied. The All tab's ListView keeps its adapter and is merely
	 * hidden by the select methods.
	 */
	private void clearExercisesList() {

		layoutExerciseList.removeAllViews();
	}

	/**
	 * Progress is judged by a non-zero duration in the app's in-memory exercise data, not by the
	 * controller's isActivityInProgress.
	 */
	private boolean isActivityInProgress() {

		return getZaltatoApplication().getExerciseDataInstance().getExerciseDurationMillis() != 0;
	}

	private String getProgressActivityName() {

		// Loading from the file overwrites the app's in-memory exercise data with the saved state
		// before the display name is read. Every call to this method therefore reloads that data.
		savedActivitesController.loadExerciseDataFromFile(getExerciseData());
		return getExerciseData().getDisplayName();
	}

	private ExerciseData getExerciseData() {

		return ((ZaltatoApplication) getApplication()).getExerciseDataInstance();
	}

	/**
	 * Lists each exercise whose lower-cased display name contains the query. For example, "run"
	 * matches both "Running" and "Trail Run". The row tag is the index into completeExerciseList,
	 * not the row's position on screen.
	 */
	private void populateSearchResults(String query) {

		clearExercisesList();

		// NOTE search data from complete list of exercise
		for (int i = 0; i < completeExerciseList.size(); i++) {

			String exerciseDisplayName = completeExerciseList.get(i).displayName.toLowerCase();
			if (exerciseDisplayName.contains(query)) {
				ExerciseListItem exerciseListItem = new ExerciseListItem(this, null, completeExerciseList.get(i));

				exerciseListItem.txtItem.setTag(i);
				exerciseListItem.txtItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						// With an exercise in progress on a past day, the discard dialog appears.
						// On today the tapped exercise opens directly, without the name-change
						// warning that the tabs show. With nothing in progress, the start dialog
						// opens.
						if (isActivityInProgress()) {

							if (!isToday()) {
								checkDayChanged(v, completeExerciseList);
							} else {
								getZaltatoApplication().showExerciseActivity(ExerciseListActivity.this,
										completeExerciseList.get((Integer) v.getTag()), false);
								getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

								if (recentExercises != null) {
									recentExercises.addRecentExercise(completeExerciseList.get((Integer) v.getTag()));
								}

							}
						} else {
							openStartActivityDialog(completeExerciseList.get((Integer) v.getTag()), isToday());
						}

					}
				});
				layoutExerciseList.addView(exerciseListItem);
				lstItems.add(exerciseListItem);
			}
		}
	}

	private boolean isToday() {
		boolean isToday = false;

		// Index 7 is the last selectable cell of the strip, which is today.
		if (selectedDateIndex == 7) {
			isToday = true;

		}

		return isToday;
	}

	/**
	 * This method is called when user selects item from suggestion list
	 * 
	 * @param query
	 *            - user entered text to be searched
	 */
	private void SearchSuggestionListOnClick(String query) {

		// Compares whole lower-cased display names for equality. The loop continues after a match,
		// so every exercise with that exact name is acted on.
		for (int i = 0; i < completeExerciseList.size(); i++) {
			String exerciseDisplayName = completeExerciseList.get(i).displayName.toLowerCase();
			if (exerciseDisplayName.equals(query)) {

				Exercise exercise = completeExerciseList.get(i);
				if (isActivityInProgress()) {
					getZaltatoApplication().showExerciseActivity(this, exercise, false);
					getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);
					if (recentExercises != null) {
						recentExercises.addRecentExercise(exercise);
					}
				} else {
					openStartActivityDialog(exercise, isToday());
				}

			}
		}
	}

	private void populateAllExercises() {

		// A missing catalogue makes the activity finish and ask the app to show the list activity
		// again, passing on the resumeExercise extra.
		if (completeExerciseList == null) {
			finish();
			getZaltatoApplication().showExerciseListActivity(this, getIntent().getBooleanExtra("resumeExercise", false));
		} else {
			ArrayList<String> mItems = new ArrayList<String>();

			for (int i = 0; i < completeExerciseList.size(); i++) {
				// only the display title of each exercise is listed
				mItems.add(completeExerciseList.get(i).displayName);
			}
			// The adapter holds the names in the same order as completeExerciseList, so a clicked
			// position is also the index into that list.
			ContentAdapter adapter = new ContentAdapter(this, R.layout.item_list_text, mItems);

			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
					// If activity is in progress then display alert Dialog
					if (isActivityInProgress()) {
						if (!isToday()) {
							// The row view gets the position as its tag because checkDayChanged
							// and displayActivityNameChangeWarning read the index from the view's
							// tag, as they do for the other tabs.
							v.setTag(position);
							checkDayChanged(v, completeExerciseList);
						} else {

							v.setTag(position);

							displayActivityNameChangeWarning(completeExerciseList, v, false);

						}
					} // If activity is not in progress ,then open startActivity
					// Dialog for user input
					else {
						openStartActivityDialog(completeExerciseList.get(position), isToday());
					}
				}
			});
			mListView.setFastScrollEnabled(true);
		}

	}

	private void populatePopularExercises() {

		if (popularExerciseList.size() > 0) {
			for (int i = 0; i < popularExerciseList.size(); i++) {
				// Popular rows are built with the recent list as well, unlike the search rows. The
				// More row is appended even when the list is empty.
				ExerciseListItem exerciseListItem = new ExerciseListItem(this, null, popularExerciseList.get(i), recentExercises);

				exerciseListItem.txtItem.setTag(i);

				exerciseListItem.txtItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (isActivityInProgress()) {
							if (!isToday()) {
								checkDayChanged(v, popularExerciseList);
							} else {
								displayActivityNameChangeWarning(popularExerciseList, v, false);
							}

						} else {
							openStartActivityDialog(popularExerciseList.get((Integer) v.getTag()), isToday());
						}

					}
				});
				layoutExerciseList.addView(exerciseListItem);
				lstItems.add(exerciseListItem);

			}
		}

		addMoreButton();

	}

	/**
	 * Adds a final row, inflated from the same item layout, whose tap switches to the All tab.
	 * isPopularMoreTapped is reset here so the new row responds once.
	 */
	private void addMoreButton() {

		isPopularMoreTapped = false;

		View item = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_exercise_list_item, null, false);

		TextView txtItem = (TextView) item.findViewById(R.id.txtItem);
		txtItem.setText(Funcs.getValueFromString(R.string.exercise_list_more, getApplicationContext()));

		txtItem.setTextColor(Color.parseColor("#14CEFF"));
		txtItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPopularMoreTapped) {
					isPopularMoreTapped = true;
					showAllExercises();
				}
			}
		});
		layoutExerciseList.addView(item);
	}

	private void populateRecentExercises() {
		ExerciseListItem exerciseListItem;
		// Requires recentExercises to be non-null. The list is sorted in place before the rows are
		// built, so each tag is an index into the sorted list, which the click handler reads
		// again.
		if (recentExercises.recentExercises.size() > 0) {
			Collections.sort(recentExercises.recentExercises);
			for (int i = 0; i < recentExercises.recentExercises.size(); i++) {
				exerciseListItem = new ExerciseListItem(this, null, recentExercises.recentExercises.get(i), recentExercises);
				exerciseListItem.txtItem.setTag(i);
				exerciseListItem.txtItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (isActivityInProgress()) {
							if (!isToday()) {
								checkDayChanged(v, recentExercises.recentExercises);
							} else {

								// A null list together with isRecent set to true makes the warning
								// read the exercise from the recent list by the tag.
								displayActivityNameChangeWarning(null, v, true);

							}

						} else {

							openStartActivityDialog(recentExercises.recentExercises.get((Integer) v.getTag()), isToday());
						}

					}
				});
				layoutExerciseList.addView(exerciseListItem);
				lstItems.add(exerciseListItem);
			}
		}
		addMoreButton();
	}

	/**
	 * Shown when an exercise is in progress and a past day is selected. Yes discards the current
	 * exercise and then opens the start dialog, which still sees a past day and so goes straight
	 * to self report. No switches to today and opens the tapped exercise.
	 */
	private void checkDayChanged(final View v, final ArrayList<Exercise> exerciseList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(MessagesConstants.ACTIVITY_DISCARD_DIALOG_TEXT).setCancelable(true).setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				// start new exercise
				getZaltatoApplication().getExerciseDataInstance().initializeExerciseData();
				savedActivitesController.currentExerciseDiscardedOrFinished();
				openStartActivityDialog(exerciseList.get((Integer) v.getTag()), isToday());

			}
		}).setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				// Only the index is reset here. The strip itself is redrawn by initDateScroller in
				// onResume when the user returns.
				selectedDateIndex = 7;
				getZaltatoApplication().showExerciseActivity(ExerciseListActivity.this, exerciseList.get((Integer) v.getTag()), false);
				getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

				if (recentExercises != null) {

					recentExercises.addRecentExercise(exerciseList.get((Integer) v.getTag()));
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

	private void populateSavedActivities() {

		try {
			// If reading the saved list throws, the layout is not cleared, so the rows already
			// shown stay. Both exception clauses swallow the error.
			String[] savedActivitiesList = savedActivitesController.getSavedActivitiesList();
			clearExercisesList();
			for (int i = 0; i < savedActivitiesList.length; i++) {
				// The row tag is the index into the controller's saved list, which the submit
				// dialog and the async task use.
				ExerciseListItem exerciseListItem = new ExerciseListItem(this, null, savedActivitiesList[i], i);

				exerciseListItem.txtItem.setTag(i);
				exerciseListItem.txtItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						openSubmitActivityDialog((Integer) v.getTag());
					}
				});

				layoutExerciseList.addView(exerciseListItem);
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Resume is offered for a saved activity that ended within the last 15
	 * minutes, Adjust for an older one; neither while an activity is in
	 * progress
	 */

	private void openSubmitActivityDialog(final int index) {
		// The dialog's four buttons share one listener that switches on the view id. Every branch
		// that closes the dialog goes through cancel, and the dismiss listener then redraws the
		// saved list.
		final Dialog dlgActivitySubmit = new Dialog(this);
		dlgActivitySubmit.setContentView(R.layout.dialog_submit_saved_activity);
		dlgActivitySubmit.setTitle(MessagesConstants.SAVED_ACTIVITY_SUBMIT_DIALOG_TITLE);
		dlgActivitySubmit.setCancelable(true);
		dlgActivitySubmit.setCanceledOnTouchOutside(true);

		Button btnSubmitExercise = (Button) dlgActivitySubmit.findViewById(R.id.btnSubmitActivity);
		Button btnResumeSavedActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnResumeSavedActivity);
		Button btnAdjustSavedActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnAdjustSavedActivity);
		Button btnDeleteExercise = (Button) dlgActivitySubmit.findViewById(R.id.btnDeleteActivity);

		selectedActivity = index;

		ExerciseSession session = savedActivitesController.getActivity(selectedActivity);
		// The session's stored end time is parsed into a Date and set on a calendar so it can be
		// compared with the cut-off below.
		Date endTime = Funcs.convertDateFromString(session.endTime);
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(endTime);

		// The cut-off is now minus 15 minutes. A session that ended 20 minutes ago falls before it
		// and gets Adjust. One that ended 10 minutes ago gets Resume.
		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.add(Calendar.MINUTE, -15);

		if (isActivityInProgress()) {
			btnResumeSavedActivity.setVisibility(View.GONE);
			btnAdjustSavedActivity.setVisibility(View.GONE);
		} else if (calendarEnd.getTimeInMillis() < maxCalendar.getTimeInMillis()) {
			btnResumeSavedActivity.setVisibility(View.GONE);
			btnAdjustSavedActivity.setVisibility(View.VISIBLE);
		} else {
			btnResumeSavedActivity.setVisibility(View.VISIBLE);
			btnAdjustSavedActivity.setVisibility(View.GONE);
		}

		View.OnClickListener submitDialogClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Submit checks connectivity here and again inside submitExercise. Resume and
				// Adjust look up the catalogue entry whose Exercise.name equals the session's
				// exerciseActivity and pass the saved index on. Delete removes the entry by that
				// index.
				switch (v.getId()) {
				case R.id.btnSubmitActivity:

					if (Funcs.isInternetReachable(ExerciseListActivity.this)) {

						submitExercise(selectedActivity);

					} else {

						Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_InternetNotAvailabel, getApplicationContext()),
								ExerciseListActivity.this);
					}

					dlgActivitySubmit.cancel();
					break;
				case R.id.btnResumeSavedActivity:

					if (!isActivityInProgress()) {

						// NOTE: In this we override the data of exercise
						// activity from SavedActivity
						ExerciseSession session = savedActivitesController.getActivity(selectedActivity);
						String exerciseName = session.exerciseActivity;
						resumedExercise = true;
						if (completeExerciseList != null) {
							for (Exercise exercise : completeExerciseList) {
								if (exercise.name.contentEquals(exerciseName)) {
									((ZaltatoApplication) getApplication()).showExerciseActivity(ExerciseListActivity.this, exercise, true, selectedActivity);
									getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

									dlgActivitySubmit.cancel();
									clearExercisesList();
									populateSavedActivities();
									return;
								}
							}
						}
						// Reached when no catalogue entry matches the session's exercise name, or
						// when the catalogue is null. The dialog then closes without opening
						// anything.
						dlgActivitySubmit.cancel();
					}

					break;
				case R.id.btnAdjustSavedActivity:

					if (!isActivityInProgress()) {

						// NOTE: In this we override the data of exercise
						// activity from SavedActivity
						ExerciseSession session = savedActivitesController.getActivity(selectedActivity);
						String exerciseName = session.exerciseActivity;
						if (completeExerciseList != null) {
							for (Exercise exercise : completeExerciseList) {
								if (exercise.name.contentEquals(exerciseName)) {
									((ZaltatoApplication) getApplication()).showExerciseTimeAdjustSavedActivity(ExerciseListActivity.this, exercise, true, selectedActivity);
									getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

									dlgActivitySubmit.cancel();
									clearExercisesList();
									populateSavedActivities();
									return;
								}
							}
						}
						dlgActivitySubmit.cancel();
					}

					break;
				case R.id.btnDeleteActivity:
					savedActivitesController.deleteActivity(selectedActivity);
					dlgActivitySubmit.cancel();
					break;
				}
			}
		};

		// Runs after any close, including back and a touch outside, so a deletion or a resume is
		// reflected in the saved list at once.
		dlgActivitySubmit.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				clearExercisesList();
				populateSavedActivities();
			}
		});
		btnSubmitExercise.setOnClickListener(submitDialogClickListener);
		btnResumeSavedActivity.setOnClickListener(submitDialogClickListener);
		btnAdjustSavedActivity.setOnClickListener(submitDialogClickListener);
		btnDeleteExercise.setOnClickListener(submitDialogClickListener);

		dlgActivitySubmit.show();

	}

	private void openStartActivityDialog(Exercise exercise, boolean isToday) {

		// BEGIN-FLURRY-CODE

		Map<String, String> flurryParams = new HashMap<String, String>();
		// The analytics event records the chosen exercise's name and the entered_from value.
		flurryParams.put("activity", exercise.name);
		flurryParams.put("entered_from", enteredFrom);
		FlurryHelper.logEvent("V:Nxr.ChooseActivity", flurryParams);

		// END-FLURRY-CODE

		if (isToday) {

			// For today, the dialog offers Start, Self report and Cancel. For a past day no dialog
			// is built, and only self report is possible.
			final Dialog dlgActivityStart = new Dialog(this, R.style.ChoiceDialogue);
			dlgActivityStart.setContentView(R.layout.dialog_start_activity);
			dlgActivityStart.setCancelable(true);
			dlgActivityStart.setCanceledOnTouchOutside(true);
			Button btnStartExercise = (Button) dlgActivityStart.findViewById(R.id.btnStartActivity);
			Button btnSelfReportExercise = (Button) dlgActivityStart.findViewById(R.id.btnSelfReportActivity);

			Button btnCancel = (Button) dlgActivityStart.findViewById(R.id.btnCancel);
			TextView txt = (TextView) dlgActivityStart.findViewById(R.id.txtTitleName);

			// A null display name leaves the title that the layout defines.
			if (exercise.displayName != null) {

				txt.setText(Funcs.getSymbolizedExerciseDisplayName(exercise.displayName, ExerciseListActivity.this));

			}

			selectedExercise = exercise;

			View.OnClickListener startDialogClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case R.id.btnStartActivity:

						// NOTE: Print selected exercise-name for the saved case
						// of this exercise
						Logger.writeExerciseActivityNameLog("ExerciseListActivity", " ... in loadData() > exerciseTitle : " + selectedExercise.name);
						Logger.writeExerciseActivityNameLog("ExerciseListActivity", " ... in loadData() > exerciseDisplayTitle : " + selectedExercise.displayName);

						// Start opens the exercise screen and then records the exercise as recent.
						startExercise(selectedExercise);

						if (recentExercises != null) {
							recentExercises.addRecentExercise(selectedExercise);
						}
						dlgActivityStart.cancel();
						break;
					case R.id.btnSelfReportActivity:

						// Self report needs a connection. Without one a toast is shown, and the
						// dialog closes either way.
						if (Funcs.isInternetReachable(ExerciseListActivity.this)) {

							launchSelfReport(selectedExercise);

						} else {

							Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_InternetNotAvailabel, getApplicationContext()),
									ExerciseListActivity.this);
						}

						dlgActivityStart.cancel();
						break;
					case R.id.btnCancel:
						dlgActivityStart.cancel();
						break;
					}

				}
			};
			btnStartExercise.setOnClickListener(startDialogClickListener);
			btnSelfReportExercise.setOnClickListener(startDialogClickListener);
			btnCancel.setOnClickListener(startDialogClickListener);

			dlgActivityStart.show();
		} else {
			selectedExercise = exercise;
			// a past day can only be self reported
			if (Funcs.isInternetReachable(ExerciseListActivity.this)) {
				launchSelfReport(selectedExercise);
			} else {

				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_InternetNotAvailabel, getApplicationContext()), ExerciseListActivity.this);
			}

		}

	}

	private void startExercise(Exercise selectedExercise) {
		getZaltatoApplication().showExerciseActivity(ExerciseListActivity.this, selectedExercise, false);
		getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

	}

	private void launchSelfReport(Exercise selectedExercise) {

		// popular or recent or other exercise
		// add it to recent exercise list
		// no matter what
		if (recentExercises != null) {
			// The exercise is recorded as recent before the self-report screen opens, whichever
			// list it came from.
			recentExercises.addRecentExercise(selectedExercise);
		}

		// ContainerActivity receives the fragment selector 7 together with the exercise's name,
		// display name and the dp, at and distanceBased values it needs.
		Intent intent = new Intent(ExerciseListActivity.this, ContainerActivity.class).putExtra("open_fragment", 7);
		intent.putExtra("ExerciseName", selectedExercise.name);
		intent.putExtra("ExerciseDisplayName", selectedExercise.displayName);
		intent.putExtra("ExerciseDP", selectedExercise.dp);
		intent.putExtra("ExerciseAT", selectedExercise.at);
		intent.putExtra("ExerciseIsDistanceBased", selectedExercise.distanceBased);

		// The day and month come from selectedDateIndex, so a past-day report carries that day
		// rather than today.
		intent.putExtra("SelectedDay", getSelectedDay());
		intent.putExtra("SelectedMonth", getSelectedMonth());

		startActivity(intent);

	}

	private void submitExercise(int index) {

		if (Funcs.isInternetReachable(ExerciseListActivity.this)) {

			// The saved index is handed to the task, which reads and submits that session in the
			// background. The user cache is marked invalid right after the task starts, and again
			// when a submission succeeds.
			new SubmitExerciseAsyncTask(ExerciseListActivity.this).execute(index);
			CacheConstants.makeUserCacheInvaid();

		} else {

			Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_InternetNotAvailabel, getApplicationContext()), ExerciseListActivity.this);
		}
	}

	/**
	 * The constructor runs on the calling thread and shows a progress dialog. doInBackground reads
	 * and submits the session while reporting 20, 40, 80 and 99 percent. onPostExecute chooses the
	 * outcome from the two fields the background step set.
	 */
	private class SubmitExerciseAsyncTask extends AsyncTask<Integer, Integer, Void> {

		// Customization
		Dialog customProgress;
		TextView txtProgressInfo;
		ProgressBar progressBarHorizontal;
		/**
		 * Written on the background thread before each publishProgress and shown by
		 * onProgressUpdate on the UI thread.
		 */
		String progressMessage = "";
		/**
		 * Set when the response has no "serverError" key. A non-null value leads to the main
		 * screen with these results.
		 */
		HashMap<String, Object> _winnings;
		/**
		 * The string form of the response's "serverError" value, which selects the alert text.
		 */
		String errorCode;
		Context _context;

		public SubmitExerciseAsyncTask(Context context) {
			_context = context;
			// Errors while creating or showing the progress dialog are swallowed.
			try {
				FlurryHelper.startSession(ExerciseListActivity.this);
				customProgress = Funcs.getCustomProgressDialog(ExerciseListActivity.this);
				txtProgressInfo = (TextView) customProgress.findViewById(R.id.txtProgressInfo);

				progressBarHorizontal = (ProgressBar) customProgress.findViewById(R.id.progressBarHorizontal);
				customProgress.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Integer... params) {

			ExerciseSession session;

			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_1;
			publishProgress(20);

			session = savedActivitesController.getActivity(params[0]);

			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_2;
			publishProgress(40);

			// The stored "uuid" preference identifies the user to the submission.
			HashMap<String, Object> responseHash = savedActivitesController.submitSavedActivity(params[0].intValue(), _context,
					PreferenceHelper.getStringPreference(ExerciseListActivity.this, "UserPreferences", "uuid"));

			progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_3;
			publishProgress(80);

			// A null or empty response sets neither _winnings nor errorCode, which onPostExecute
			// reports as a connection error.
			if (responseHash != null) {
				if (responseHash.size() > 0) {
					Map<String, String> flurryParams = new HashMap<String, String>();
					// Exceptions while building the analytics parameters are ignored, so the
					// result handling below still runs.
					try {
						Logger.writeExerciseActivityNameLog("ExerciseListActivity", " ... in SubmitExerciseAsyncTask() > exerciseTitle : " + session.exerciseActivity);

						if (session != null) {
							flurryParams.put("activity", session.exerciseActivity);
						}

						flurryParams.put("name", userInfo.userID);
						flurryParams.put("secondsExercised", String.valueOf(session.secondsExercised));

					} catch (Exception e) {
					}
					if (responseHash.containsKey("serverError")) {
						errorCode = responseHash.get("serverError").toString();
					} else {
						_winnings = responseHash;
					}

					progressMessage = MessagesConstants.EXERCISE_SUBMIT_PROGRESS_STEP_4;
					publishProgress(99);
					FlurryHelper.logEvent("V:Nxr.SendData", flurryParams);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			progressBarHorizontal.setProgress(values[0]);
			txtProgressInfo.setText(progressMessage);
		}

		@Override
		protected void onPostExecute(Void gs) {
			FlurryHelper.endSession(ExerciseListActivity.this);
			customProgress.dismiss();

			// The outcomes are checked in order. Results go to the main screen, which finishes
			// this activity. The error codes 403 and 555 get their own alerts, and any other code
			// gets the generic one.
			if (_winnings != null) {
				getZaltatoApplication().showMainActivity(ExerciseListActivity.this, true, null, _winnings);
				CacheConstants.makeUserCacheInvaid();

				finish();
			} else if (errorCode != null) {
				if (errorCode.equals("403")) {
					Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN, MessagesConstants.ERROR_USER_ACCOUNT_TITLE,
							ExerciseListActivity.this);
				} else if (errorCode.equals("555")) {
					Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS, MessagesConstants.ERROR_SESSION_OVERLAPS_TITLE,
							ExerciseListActivity.this);
				} else {
					Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED, MessagesConstants.ERROR_TITLE, ExerciseListActivity.this);
				}
			} else {
				// Neither field was set, so the submission got no usable response.
				Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_CONNECTION_ERROR, MessagesConstants.ERROR_TITLE, ExerciseListActivity.this);
			}
		}

	}

	private void RefreshExerciseList() {

		// An empty string is sent when no "uuid" preference is stored.
		String userID = PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid", "");
		getDataLayer().updateExerciseTypesList(userID);

	}

	/**
	 * Shows the action bar progress, then has the DataLayer refresh the catalogue and reads it
	 * back. Any exception returns false. The result is handled in onPostExecute on the UI thread.
	 */
	protected class RefreshExerciseListAsyncTask extends AsyncTask<Void, Void, Boolean> {
		ArrayList<Exercise> refreshedExerciseList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				RefreshExerciseList();

				refreshedExerciseList = getDataLayer().getExerciseTypesList();
			} catch (Exception e) {
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception e) {
			}
			// Only a successful refresh replaces completeExerciseList, here on the UI thread that
			// reads it, and redraws. On failure the list cleared before the task started stays
			// empty.
			if (result) {
				if (completeExerciseList != null) {
					completeExerciseList.clear();
				}

				completeExerciseList = refreshedExerciseList;
				showDefaultList();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer menu is closed first. The back press goes no further in that case.
		if (mActionBarHelper.isMenuOpened()) {
			mActionBarHelper.closeMenu();
		} else {
			// The discard prompt appears only when an exercise is in progress and the
			// ZaltatoApplication.isExercising flag is false. Yes resets the data, notifies the
			// controller, clears notifications and stops the tracking service before leaving. No
			// stays on the list.
			if (isActivityInProgress() && ZaltatoApplication.isExercising == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(MessagesConstants.ACTIVITY_DISCARD_DIALOG_TEXT).setCancelable(true)
						.setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								getZaltatoApplication().getExerciseDataInstance().initializeExerciseData();
								savedActivitesController.currentExerciseDiscardedOrFinished();
								getZaltatoApplication().clearExerciseData();
								NotificationHelper.clearNotifications(ExerciseListActivity.this);
								getZaltatoApplication().stopBackgroundTrackingService(ExerciseListActivity.this);
								ExerciseListActivity.super.onBackPressed();
							}
						}).setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		// The kill flag is cleared so that a new instance's onResume does not finish immediately.
		Factory.killExerciseListActivity = false;
		NotificationHelper.clearNotifications(this);
		// finalize is called directly on recentExercises. Any Throwable it raises is caught and
		// logged, so destruction still completes.
		try {
			recentExercises.finalize();
		} catch (Throwable e) {
			Logger.writeLine("Could Not save recentExercises.ini");
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {

		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause(); // Always call the superclass method first
		FlurryHelper.endSession(this);
	}

	private DataLayer getDataLayer() {

		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {

		return ((ZaltatoApplication) getApplication());
	}

	/**
	 * Replaces the drawer's log-activity and see-history entries with a single log-past-activity
	 * entry, whose tap only closes the menu. It then wires the drawer layout, list, toggle and
	 * adapter into the helper and registers the helper with the base class.
	 */
	public void initNavigationDrawerMenu() {
		mActionBarHelper = new NxrActionBarMenuHelper(this);
		mCustomMenuList = mActionBarHelper.getMenuList();
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_log_activity);
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_see_history);
		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_log_activity, MenuConstants.MENU_LOG_PAST_ACTIVITY, 1, R.drawable.ic_custom_track,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActionBarHelper.closeMenu();
					}
				}));
		// get the drawer layout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// get the listview
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
		mDrawerListView.setItemsCanFocus(true);
		mDrawerLayout.setDrawerListener(mActionBarHelper.new ZaltatoDrawerListener(mActionBarHelper));
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mActionBarHelper.setMenuList(mCustomMenuList);
		mActionBarHelper.setDrawerListView(mDrawerListView);
		mActionBarHelper.setDrawerLayout(mDrawerLayout);
		mActionBarHelper.setDrawerToggle();

		mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);
		// The menu list is sorted after the adapter is built, and notifyDataSetChanged is called
		// at the end of this method.
		Collections.sort(mCustomMenuList);
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}
		if (mActionBarHelper.getHeaderView() != null) {

			mActionBarHelper.getHeaderView().setText(DisplayConstants.EXERCISE_LIST_HEADING);
		}
		super.setActionBarMenuHelper(mActionBarHelper);
		mCustomMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Refresh runs only with a connection. The list is cleared first, and the refresh task
		// redraws it when it succeeds.
		case R.id.menu_refresh:

			mActionBarHelper.closeMenu();
			if (Funcs.isInternetReachable(this)) {
				clearExercisesList();

				exerciseRefeshThread = new RefreshExerciseListAsyncTask();
				exerciseRefeshThread.execute();
			} else {
				Toast.makeText(getApplicationContext(), Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.custom_menu_search:
			onSearchRequested();
			break;

		default:
			// Other items go to the drawer toggle first and reach the base class only when the
			// toggle does not consume them.
			if (!(mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item))) {

				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The search item is added before the settings menu is inflated. Keeping the menu lets
		// setSearchMenu show or hide the item.
		menu.add(0, R.id.custom_menu_search, 0, "Search").setIcon(R.drawable.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mOptionsMenu = menu;
		if (mActionBarHelper != null) {
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		}
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	/**
	 * This method change the visibility of search menu on the basis of selected
	 * tab
	 * 
	 * @param isVisible
	 *            - true if search menu is visible
	 * 
	 */
	public void setSearchMenu(boolean isVisible) {
		// Before the options menu exists this call does nothing. Until then the item's visibility
		// does not follow the selected tab.
		if (mOptionsMenu != null) {
			MenuItem menuItem = mOptionsMenu.findItem(R.id.custom_menu_search);
			if (menuItem != null)
				menuItem.setVisible(isVisible);
		}
	}

	/**
	 * This method is called to display the alert for warning the change in
	 * activity
	 * 
	 * @param exerciseList
	 *            : Contains data of selected list[Recent/All/Popular/Search]
	 * @param v
	 *            : View of list item
	 * 
	 * @param isRecent
	 *            : boolean value showing if recent exercise is selected
	 */
	public void displayActivityNameChangeWarning(final ArrayList<Exercise> exerciseList, final View v, final boolean isRecent) {
		// Compares the in-progress exercise's display name with the tapped one. The same name
		// reopens it directly. A different name asks whether to switch: Yes opens the tapped
		// exercise, and No reopens the one in progress. Nothing happens when no display name can
		// be loaded.
		if (getProgressActivityName() != null) {

			Exercise exercise;
			if (isRecent) {
				exercise = recentExercises.recentExercises.get((Integer) v.getTag());
			} else {
				exercise = exerciseList.get((Integer) v.getTag());
			}

			// This second call reloads the saved file into the app's exercise data before the
			// display name is compared.
			if (getProgressActivityName().equals(exercise.displayName)) {
				if (isRecent) {
					getZaltatoApplication().showExerciseActivity(ExerciseListActivity.this, recentExercises.recentExercises.get((Integer) v.getTag()), false);
					getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

					if (recentExercises != null) {

						recentExercises.addRecentExercise(recentExercises.recentExercises.get((Integer) v.getTag()));
					}

				} else {
					getZaltatoApplication().showExerciseActivity(ExerciseListActivity.this, exerciseList.get((Integer) v.getTag()), false);
					getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

					if (recentExercises != null) {

						recentExercises.addRecentExercise(exerciseList.get((Integer) v.getTag()));
					}
				}

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(MessagesConstants.ACTIVITY_CHANGE_DIALOG_TEXT).setCancelable(true)
						.setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								// start new exercise
								if (isRecent) {
									getZaltatoApplication().showExerciseActivity(ExerciseListActivity.this,
											recentExercises.recentExercises.get((Integer) v.getTag()), false);
									getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

									if (recentExercises != null) {

										recentExercises.addRecentExercise(recentExercises.recentExercises.get((Integer) v.getTag()));
									}

								} else {
									getZaltatoApplication().showExerciseActivity(ExerciseListActivity.this, exerciseList.get((Integer) v.getTag()), false);
									getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);

									if (recentExercises != null) {

										recentExercises.addRecentExercise(exerciseList.get((Integer) v.getTag()));
									}
								}
							}
						}).setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								// go back to the exercise in progress
								String exerciseName = getProgressActivityName();
								// A null catalogue just closes the dialog.
								if (completeExerciseList != null) {
									for (Exercise exercise : completeExerciseList) {
										// The lookup here matches display names, whereas the
										// resume and adjust paths match Exercise.name.
										if (exercise.displayName.contentEquals(exerciseName)) {
											((ZaltatoApplication) getApplication()).showExerciseActivity(ExerciseListActivity.this, exercise, false);
											getZaltatoApplication().overridePendingTransitions(ExerciseListActivity.this);
											return;
										}
									}
								} else {
									dialog.cancel();
									return;
								}
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		}
	}
}
