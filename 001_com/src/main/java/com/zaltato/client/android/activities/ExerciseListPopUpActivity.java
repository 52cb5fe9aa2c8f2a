/*
 * Shows exercises in a three-page ViewPager (All, Popular, Recent) and returns the exercise the
 * user picks to the calling activity through setResult. onCreate fills three shared fields through
 * fetchExerciseList: the full list from DataLayer, a popular list parsed from a gender-specific
 * text file, and a RecentExercises built against the full list. If a stored expected count is
 * larger than what was loaded and the network is reachable, RefreshExerciseListAsyncTask first
 * updates the list from the web and then rebuilds the view. The header buttons and the pager's
 * page-change listener keep currentTabSelected and the button backgrounds in step, and each
 * populate method rebuilds the adapter from the shared lists. Search intents arrive through
 * onNewIntent and either jump to the first prefix match or return an exact suggestion match at
 * once.
 */
package com.zaltato.client.android.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.ViewPageAdapterExeciseList;
import com.zaltato.client.android.components.ExerciseListItem;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.RecentExercises;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ExerciseListPopUpActivity extends ActionBarActivity {

	/**
	 * Search text from an ACTION_SEARCH intent, lowercased before matching; it is typed Object, so
	 * it is turned back into a String with toString at each use.
	 */
	private Object query;
	public boolean isPopularMoreTapped = false;
	ViewPageAdapterExeciseList mAdapter;
	ViewPager pager;
	Button btnAll, btnPopular, btnRecent;
	ImageView btnSearch, btnRefresh;
	String[] arrExercises;
	ListView lstExercises;
	/**
	 * A new task is created for every refresh because an AsyncTask instance can be executed only
	 * once.
	 */
	RefreshExerciseListAsyncTask exerciseRefeshThread;
	/**
	 * Makes onResume pick the starting page only on the first resume, so returning to the activity
	 * keeps the user's page.
	 */
	boolean isDefaultListShown = false;
	Handler handler = new Handler();
	/**
	 * Pager page index: 0 is All, 1 is Popular, 2 is Recent. Each populate method restores this
	 * page after it replaces the adapter.
	 */
	int currentTabSelected = 0;
	ProgressBar progress;

	RecentExercises recentExercises;

	ArrayList<Exercise> completeExerciseList;
	ArrayList<Exercise> popularExerciseList;

	List<ExerciseListItem> lstItems = new ArrayList<ExerciseListItem>();

	String enteredFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the count check below, which reads completeExerciseList.size().
		fetchExerciseList();
		setContentView(R.layout.exercise_list_pop_up);

		arrExercises = getResources().getStringArray(R.array.exercises_all);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnPopular = (Button) findViewById(R.id.btnPopular);
		btnRecent = (Button) findViewById(R.id.btnRecent);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnRefresh = (ImageView) findViewById(R.id.btnRefresh);

		progress = (ProgressBar) findViewById(R.id.progress);
		// The default of 0 turns the check off. Example: expected 120, 100 loaded and online
		// starts a web refresh; expected 0, or 120 loaded, shows the local list at once.
		int expectedCount = PreferenceHelper.getIntPreference(this, "exerciseActivityCount", "count", 0);
		if (expectedCount > 0 && completeExerciseList.size() < expectedCount && Funcs.isInternetReachable(this)) {
			// Only recolors the All and Recent headers while the refresh runs; the list fields are
			// left as they are.
			clearExercisesList();
			exerciseRefeshThread = new RefreshExerciseListAsyncTask();
			exerciseRefeshThread.execute();
		} else {
			showDefaultList();
		}
		setListeners();

	}

	/**
	 * Refresh exerciseList from web.
	 */
	private void RefreshExerciseList() {
		// The uuid defaults to an empty string when none is stored. DataLayer updates its own
		// copy, so callers must read getExerciseTypesList afterwards to see the new data.
		String uuid = PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid",
				"");
		getDataLayer().updateExerciseTypesList(uuid);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Only intents delivered to an already running instance reach here; the intent that
		// started the activity is not passed to handleIntent.
		handleIntent(intent);
	}

	/**
	 * If user Search query from search list or search suggestion list it is handeled by following method.
	 * 
	 * @param intent
	 *            .
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// A suggestion tap arrives as ACTION_VIEW with a data URI. The first row's
			// SUGGEST_COLUMN_TEXT_1 is lowercased and matched exactly against display names;
			// getColumnIndexOrThrow throws if that column is absent.
			Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
			if (cursor == null) {
				finish();
			} else {
				cursor.moveToFirst();
				int index = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
				String exerciseSelected = cursor.getString(index);
				if (exerciseSelected != null) {
					SearchSuggestionListOnClick(cursor.getString(index).toLowerCase());
				}
			}

		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A typed search is lowercased so that the prefix match in populateSearchResults
			// ignores case.
			query = intent.getStringExtra(SearchManager.QUERY);
			query = query.toString().toLowerCase();
			populateSearchResults(query.toString());
		} else {
			// Any other action falls back to rebuilding the full list.
			populateAllExercises();
		}

	}

	/**
	 * Suggestion searched exercise list items click events will be handled by this method.
	 * 
	 * @param text
	 */
	private void SearchSuggestionListOnClick(String text) {
		// Compares the lowercased display name to the already lowercased text, adds the match to
		// the recent list and returns it to the caller. Nothing happens while the full list is
		// null.
		if (completeExerciseList != null) {
			for (int i = 0; i < completeExerciseList.size(); i++) {
				if (completeExerciseList.get(i).displayName.toLowerCase().equals(text)) {
					try {
						if (recentExercises != null) {
							recentExercises.addRecentExercise(completeExerciseList.get(i));
						}
						recentExercises.finalize();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					returnResultAndFinish(completeExerciseList.get(i));
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED with no data lets the caller tell a dismissal from a choice.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Set click listeners.
	 */
	private void setListeners() {
		// Rebuilds the adapter through showPopularExercises, which also reloads an empty popular
		// list, and then moves the pager to page 0.
		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPopularExercises();
				selectAllButton();
			}
		});

		btnPopular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectPopularButton();
			}
		});

		btnRecent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectRecentButton();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSearchRequested();
			}
		});

		// Offline, only a toast is shown. Online, the full list is dropped, the pager moves to
		// Popular and a new refresh task starts, which ends on the All page.
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Funcs.isInternetReachable(ExerciseListPopUpActivity.this)) {
					completeExerciseList = null;
					selectPopularButton();
					exerciseRefeshThread = new RefreshExerciseListAsyncTask();
					exerciseRefeshThread.execute();
				} else {
					Toast.makeText(getApplicationContext(),
							Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The select methods set the header backgrounds and then the pager page. Before a populate
	 * method has assigned pager, setCurrentItem throws, the exception is swallowed and
	 * currentTabSelected keeps its old value.
	 */
	public void selectAllButton() {
		try {
			btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
			btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
			btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
			pager.setCurrentItem(0);
			currentTabSelected = 0;
		} catch (Exception e) {

		}
	}

	public void selectRecentButton() {
		try {
			btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
			btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
			btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
			pager.setCurrentItem(2);
			currentTabSelected = 2;
		} catch (Exception e) {

		}

	}

	public void selectPopularButton() {
		try {
			btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
			btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
			btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
			pager.setCurrentItem(1);
			currentTabSelected = 1;
		} catch (Exception e) {

		}

	}

	/**
	 * Changes only header colors. The selected and normal drawables set by the select methods
	 * later replace these colors.
	 */
	private void clearExercisesList() {
		btnAll.setBackgroundColor(getResources().getColor(R.color.primary_blue_disabled));
		btnRecent.setBackgroundColor(getResources().getColor(R.color.full_transparent));
	}

	/**
	 * Shows the default list.
	 */
	private void showDefaultList() {
		showAllExercises();
	}

	/**
	 * Displays popular exercise list, loading it only when it is empty.
	 */
	private void showPopularExercises() {
		// Only a list that exists but is empty is reloaded from the file. A null list is not
		// loaded, and the adapter is then not rebuilt.
		if (popularExerciseList != null) {
			if (popularExerciseList.size() < 1) {
				fetchPoularExerciseList();
			}
		}

		clearExercisesList();

		if (popularExerciseList != null)
			populatePopularExercises();
	}

	/**
	 * Reads exercise_popular_data.txt, parses it and sorts it by Exercise's natural order. On
	 * IOException popularExerciseList keeps its previous value.
	 */
	private void fetchPoularExerciseList() {
		ArrayList<Exercise> exerciseList = new ArrayList<Exercise>();
		try {

			String userSelectedPopularExercises = WebServiceHelper.INSTANCE.getDataFromTextFile(this, "exercise_popular_data.txt");

			HashMap<String, Object> responseMap = GsonHelper.INSTANCE.parse(userSelectedPopularExercises);
			exerciseList = parseExerciseList(responseMap);
			Collections.sort(exerciseList);
			popularExerciseList = exerciseList;
		} catch (IOException e) {

		}
	}

	/**
	 * Displays all exercises list.
	 */
	private void showAllExercises() {
		populateAllExercises();
	}

	/**
	 * This method is used to populate all available exercise list in ViewPager Largeview
	 */
	private void populateAllExercises() {
		// A new adapter is built from the current shared lists each time, with 0 passed as its
		// position argument. The pager is looked up again because the adapter replaces the
		// previous one.
		try {
			mAdapter = new ViewPageAdapterExeciseList(ExerciseListPopUpActivity.this, ExerciseListPopUpActivity.this, completeExerciseList,
					recentExercises, popularExerciseList, 0);
			pager = (ViewPager) findViewById(R.id.viewPager);
			pager.setAdapter(mAdapter);

			// Set Focus listener for ViewPager in page scrolling used to set the header selection
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					switch (position) {
						case 0:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							currentTabSelected = 0;
							break;

						case 1:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							currentTabSelected = 1;
							break;

						case 2:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							currentTabSelected = 2;
							break;

						default:
							break;
					}

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// Keeps the page the user was on instead of resetting to the adapter's first page.
			pager.setCurrentItem(currentTabSelected);
		} catch (Exception e) {

		}
	}

	/**
	 * This method is used to populate popular exercise list
	 */
	private void populatePopularExercises() {
		// Builds the same adapter and listener as populateAllExercises; the popular list is read
		// from the shared field.
		try {
			mAdapter = new ViewPageAdapterExeciseList(ExerciseListPopUpActivity.this, ExerciseListPopUpActivity.this, completeExerciseList,
					recentExercises, popularExerciseList, 0);
			pager = (ViewPager) findViewById(R.id.viewPager);
			pager.setAdapter(mAdapter);

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					switch (position) {
						case 0:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							currentTabSelected = 0;
							break;

						case 1:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							currentTabSelected = 1;
							break;

						case 2:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							currentTabSelected = 2;
							break;

						default:
							break;
					}

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			pager.setCurrentItem(currentTabSelected);
		} catch (Exception e) {

		}
	}

	/**
	 * This method is used to populate the exercise lists with the given position passed to the adapter
	 * 
	 * @param selectedTab
	 *            -position passed to the adapter
	 */
	private void populateRecentExercises(int selectedTab) {
		// selectedTab goes to the adapter unchanged. Search passes the index of the first match
		// here, or -1 when nothing matched.
		try {
			mAdapter = new ViewPageAdapterExeciseList(ExerciseListPopUpActivity.this, ExerciseListPopUpActivity.this, completeExerciseList,
					recentExercises, popularExerciseList, selectedTab);
			pager = (ViewPager) findViewById(R.id.viewPager);

			pager.setAdapter(mAdapter);

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					switch (position) {
						case 0:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							currentTabSelected = 0;
							break;

						case 1:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							currentTabSelected = 1;
							break;

						case 2:
							btnAll.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							btnRecent.setBackgroundResource(R.drawable.exercise_pop_up_header_selected);
							btnPopular.setBackgroundResource(R.drawable.exercise_pop_up_header_normal);
							currentTabSelected = 2;
							break;

						default:
							break;
					}

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			pager.setCurrentItem(currentTabSelected);
		} catch (Exception e) {

		}
	}

	/**
	 * This method is used to populate exer cise list when ever user searches for exercise using search box
	 * 
	 * @param query
	 *            -search query
	 */

	private void populateSearchResults(String query) {
		// Runs first so that currentTabSelected is 0 and the rebuilt pager opens on the All page.
		selectAllButton();
		boolean searchResultFound = false;
		int position = -1;
		// Only the first prefix match is kept because of the flag. Example: the query "pu" against
		// ["Plank", "Pull ups", "Push ups"] gives position 1. A null full list skips the rebuild
		// entirely.
		if (completeExerciseList != null) {
			for (int i = 0; i < completeExerciseList.size(); i++) {
				if (completeExerciseList.get(i).displayName.toLowerCase().startsWith(query) && !searchResultFound) {
					position = i;
					searchResultFound = true;
				}
			}
			populateRecentExercises(position);
		}
	}

	/**
	 * Chooses the popular file by gender: "f" in any case, or a null gender, reads the women file;
	 * any other value reads the men file. An IOException leaves the popular list empty rather than
	 * null.
	 */
	public void fetchExerciseList() {
		ArrayList<Exercise> exerciseList = new ArrayList<Exercise>();
		// Based on gender fetching the list.
		if (getDataLayer().getUserInfo().gender != null) {
			if (getDataLayer().getUserInfo().gender.equalsIgnoreCase("f")) { // Checking Female
				try {
					String userSelectedPopularExercises = WebServiceHelper.INSTANCE.getDataFromTextFile(this, "exercise_popular_women_data.txt");

					HashMap<String, Object> responseMap = GsonHelper.INSTANCE.parse(userSelectedPopularExercises);
					exerciseList = parseExerciseList(responseMap);
					Collections.sort(exerciseList);
				} catch (IOException e) {

				}

			} else {
				try {
					String userSelectedPopularExercises = WebServiceHelper.INSTANCE.getDataFromTextFile(this, "exercise_popular_men_data.txt");

					HashMap<String, Object> responseMap = GsonHelper.INSTANCE.parse(userSelectedPopularExercises);
					exerciseList = parseExerciseList(responseMap);
					Collections.sort(exerciseList);
				} catch (IOException e) {

				}
			}
		} else {
			try {
				String userSelectedPopularExercises = WebServiceHelper.INSTANCE.getDataFromTextFile(this, "exercise_popular_women_data.txt");

				HashMap<String, Object> responseMap = GsonHelper.INSTANCE.parse(userSelectedPopularExercises);
				exerciseList = parseExerciseList(responseMap);
				Collections.sort(exerciseList);
			} catch (IOException e) {

			}

		}

		// The full list always comes from DataLayer's cached copy, whatever happened with the
		// file.
		completeExerciseList = getDataLayer().getExerciseTypesList();
		popularExerciseList = exerciseList;
		// Recreated on every call, then synced against the new full list so the recent entries
		// match current exercises.
		recentExercises = new RecentExercises(this);
		recentExercises.updateRecentList(completeExerciseList);

	}

	public ArrayList<Exercise> parseExerciseList(HashMap<String, Object> json) {
		// Reads the "exerciseTypes" array from the parsed map; when it is missing, the result is
		// an empty list rather than null.
		ArrayList<HashMap<String, Object>> exerciseTypes = Funcs.castObjectToArrayListOfHashMaps(json.get("exerciseTypes"));

		ArrayList<Exercise> updatedExerciseList = new ArrayList<Exercise>();
		if (exerciseTypes != null) {
			for (int i = 0; i < exerciseTypes.size(); ++i) {
				Exercise exercise = new Exercise();
				HashMap<String, Object> locExerciseType = exerciseTypes.get(i);

				// Each field is read through the matching Funcs getter by its JSON key; how absent
				// keys are defaulted depends on those getters.
				exercise.name = Funcs.getStringValue(locExerciseType, Exercise.ExerciseJsonKeys.NAME.getValue());
				exercise.displayName = Funcs.getStringValue(locExerciseType, Exercise.ExerciseJsonKeys.DISPLAY_NAME.getValue());
				exercise.ac = Funcs.getFloatValue(locExerciseType, Exercise.ExerciseJsonKeys.AC.getValue());
				exercise.dc = Funcs.getFloatValue(locExerciseType, Exercise.ExerciseJsonKeys.DC.getValue());
				exercise.at = Funcs.getFloatValue(locExerciseType, Exercise.ExerciseJsonKeys.ACEELARATION_THRESHOLD.getValue());

				exercise.amt = Funcs.getIntValue(locExerciseType, Exercise.ExerciseJsonKeys.AMT.getValue());
				exercise.dmt = Funcs.getIntValue(locExerciseType, Exercise.ExerciseJsonKeys.DMT.getValue());
				exercise.dp = Funcs.getIntValue(locExerciseType, Exercise.ExerciseJsonKeys.DP.getValue());
				exercise.stepBased = Funcs.getBooleanValue(locExerciseType, Exercise.ExerciseJsonKeys.STEP_BASED.getValue());
				exercise.distanceBased = Funcs.getBooleanValue(locExerciseType, Exercise.ExerciseJsonKeys.DISTANCE_BASED.getValue());

				updatedExerciseList.add(exercise);
			}
		}

		return updatedExerciseList;
	}

	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	/**
	 * Async task to refresh exerciseList from web.
	 */
	protected class RefreshExerciseListAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception from the web update or the list read returns false, and
			// fetchExerciseList is then left to onPostExecute on the UI thread.
			try {
				RefreshExerciseList();
				if (completeExerciseList != null) {
					completeExerciseList.clear();
				}
				completeExerciseList = getDataLayer().getExerciseTypesList();
			} catch (Exception e) {
				return false;
			}
			// Reloads the popular list and the recent list as well, so all three lists reflect the
			// refreshed data.
			fetchExerciseList();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the local list is reloaded and a message is shown. The default list is
			// rebuilt either way.
			if (!result) {
				fetchExerciseList();
				Toast.makeText(getApplicationContext(),
						Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()), Toast.LENGTH_SHORT).show();
			}
			showDefaultList();
			try {
				// Restores the refresh button hidden in onPreExecute. Exceptions are swallowed so
				// the page change below still runs.
				progress.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
			// Every refresh ends on the All page, whatever page was shown before.
			selectAllButton();
		}

		@Override
		protected void onPreExecute() {
			// Hiding the refresh button while the spinner shows keeps the user from starting a
			// second task during this one.
			try {
				progress.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.GONE);
			} catch (Exception e) {

			}
			super.onPreExecute();
		}
	}

	/**
	 * Only name, display name, AT, DP and the distance flag are returned. The extra keys are
	 * case-sensitive and mix casing ("exerciseName" and "ExerciseDisplayName"), so the caller must
	 * use exactly these strings.
	 */
	public void returnResultAndFinish(Exercise exercise) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("exerciseName", exercise.name);
		returnIntent.putExtra("ExerciseDisplayName", exercise.displayName);
		returnIntent.putExtra("ExerciseAT", exercise.at);
		returnIntent.putExtra("ExerciseDP", exercise.dp);
		returnIntent.putExtra("ExerciseIsDistanceBased", exercise.distanceBased);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume only: build the full pager, then open Recent if more than one recent
		// exercise exists, otherwise Popular. Example: two recent entries open page 2; one entry
		// opens page 1.
		if (!isDefaultListShown) {
			populateAllExercises();
			if (recentExercises.recentExercises.size() > 1) {
				selectRecentButton();
			} else {
				selectPopularButton();
			}
			isDefaultListShown = true;
		}
	}

}
