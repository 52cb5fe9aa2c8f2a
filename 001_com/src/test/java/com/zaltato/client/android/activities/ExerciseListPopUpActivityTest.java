/*
 * Drives the exercise picker that the tracking screen starts, under Robolectric, with servers
 * started once for the class and the phone set up before each test. Each test signs a user in,
 * opens the tracking screen, takes the intent it started and builds the picker from it through
 * open(), which checks the target class first. Picks come back to the tracking screen through
 * returnResult, and its text then starts with the picked name. Search is driven without any
 * dialog: suggestions() queries the search provider directly, and suggestionPicked() builds the
 * VIEW intent a tapped suggestion would send, which is handed to the running picker with
 * newIntent. The tests also cover a search with no match, a suggestion whose row is gone, and
 * refreshing while offline and then online.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.TrackingHost;
import com.zaltato.client.android.providers.ExerciseSearchProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The exercise picker of the tracking screen, by its lists and by search. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListPopUpActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		TrackingHost.phone();
	}

	@After
	public void appEnds() {
		// Runs after each test, whether it passed or failed.
		TrackingHost.endProcess();
	}

	@Test
	public void exerciseIsPickedFromTheListThenBySearch() {
		AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		// getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
		// only activities started after this one.
		Intent request = shadowOf(home).getNextStartedActivity();
		ActivityController<ExerciseListPopUpActivity> picker = open(request);
		String lists = AppHost.texts(picker.get());
		// The whole screen text is the failure message, so a failed check shows what the picker
		// did display.
		assertTrue(lists, lists.contains("Running\nWalking\nYoga\n"));
		assertTrue(lists, lists.contains("You have no recent exercises yet."));

		TrackingHost.tap(picker.get(), "All");
		TrackingHost.tapListItem(picker.get(), "Yoga");
		// The pick is reported through the result intent, with the exercise name under
		// exerciseName.
		assertEquals("Yoga", shadowOf(picker.get()).getResultIntent().getStringExtra("exerciseName"));
		// The picker's result goes back to the tracking screen for the request that started it;
		// only then does the tracking screen's text change.
		TrackingHost.returnResult(home, request, picker.get());
		assertTrue(AppHost.texts(home).startsWith("Yoga\n"));

		// A tap on the title opens the picker again; the exercise just used is now recent.
		TrackingHost.tap(home, "Yoga");
		// A new request is taken, because the first one was already removed from the queue at the
		// start of the test.
		request = shadowOf(home).getNextStartedActivity();
		picker = open(request);
		// After one pick the recent list is no longer empty, so its empty-state line is gone.
		assertFalse(AppHost.texts(picker.get()).contains("You have no recent exercises yet."));

		TrackingHost.tap(picker.get(), "All");
		picker.get().findViewById(R.id.btnSearch).performClick();
		// RU in capitals still gives exactly one row, Running, so for these names the provider's
		// matching ignores case, and Walking and Yoga do not match.
		Cursor suggestions = suggestions("RU");
		assertEquals(1, suggestions.getCount());
		assertEquals("Running", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The VIEW intent reaches the picker that is already running, as it would when the user
		// taps a suggestion in the search dialog.
		picker.newIntent(suggestionPicked(suggestions));
		AppHost.settle(500);
		assertEquals("Running", shadowOf(picker.get()).getResultIntent().getStringExtra("exerciseName"));
		// Running is reported as distance-based; the default of false passed here would hide a
		// missing extra.
		assertEquals(true, shadowOf(picker.get()).getResultIntent().getBooleanExtra("ExerciseIsDistanceBased", false));
		TrackingHost.returnResult(home, request, picker.get());
		// Yoga is being tracked already, so the change is confirmed first.
		TrackingHost.confirm();
		assertTrue(AppHost.texts(home).startsWith("Running\n"));
	}

	@Test
	public void searchWithoutAMatchSuggestsNothingAndPicksNothing() {
		AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		ActivityController<ExerciseListPopUpActivity> picker = open(shadowOf(home).getNextStartedActivity());

		// With no match the provider returns a null cursor rather than an empty one.
		assertNull(suggestions("zumba"));
		// A submitted search, as opposed to a tapped suggestion, carries the typed text under
		// SearchManager.QUERY.
		Intent submitted = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zumba")
				.setClass(RuntimeEnvironment.getApplication(), ExerciseListPopUpActivity.class);
		picker.newIntent(submitted);
		AppHost.settle(500);
		assertFalse(picker.get().isFinishing());
		// The picker stays open on its first page, index 0, when nothing matches.
		assertEquals(0, ((ViewPager) picker.get().findViewById(R.id.viewPager)).getCurrentItem());

		// A suggestion whose row is gone closes the picker without a pick.
		picker.newIntent(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ExerciseSearchProvider.CONTENT_URI, "99"))
				.setClass(RuntimeEnvironment.getApplication(), ExerciseListPopUpActivity.class));
		assertTrue(picker.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
	}

	@Test
	public void refreshBringsTheServersNewExercisesOnlyWhenOnline() {
		AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		ActivityController<ExerciseListPopUpActivity> picker = open(shadowOf(home).getNextStartedActivity());
		// Rowing is added on the server only after the picker has opened, so only a refresh can
		// bring it onto the screen.
		AppHost.backend.getStore().addExerciseType("Rowing", "Rowing", true, false, 120, 1.0);

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored at the second refresh.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the device look offline, so the refresh shows the
		// no-connection toast and the list does not change.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		picker.get().findViewById(R.id.btnRefresh).performClick();
		assertEquals(picker.get().getString(R.string.Toast_Noconnectionavailable), ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.texts(picker.get()).contains("Rowing"));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		picker.get().findViewById(R.id.btnRefresh).performClick();
		AppHost.settle(2000);
		// Rowing appears just before Running, so the refreshed list keeps these four names in
		// alphabetical order.
		assertTrue(AppHost.texts(picker.get()).contains("Rowing\nRunning\nWalking\nYoga\n"));
	}

	private static ActivityController<ExerciseListPopUpActivity> open(Intent request) {
		// Fails here if the tracking screen started something other than the picker, before any
		// activity is built.
		assertEquals(ExerciseListPopUpActivity.class.getName(), request.getComponent().getClassName());
		// setup() takes the picker through create, start and resume, so its views exist once this
		// returns.
		ActivityController<ExerciseListPopUpActivity> picker = Robolectric.buildActivity(ExerciseListPopUpActivity.class,
				request).setup();
		AppHost.settle(500);
		return picker;
	}

	/** The suggestions the search dialog asks the provider for, as res/xml/searchable.xml sets it up. */
	private static Cursor suggestions(String typed) {
		// Builds the provider's suggestion URI with the framework's suggest-query path and a limit
		// query parameter of 50.
		Uri uri = Uri.parse("content://" + ExerciseSearchProvider.AUTHORITY).buildUpon()
				.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendQueryParameter("limit", "50").build();
		// The typed text is the only selection argument, matching the single placeholder in the
		// selection.
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] { typed },
				null);
	}

	/** The intent the search dialog sends when the user taps the first suggestion. */
	private static Intent suggestionPicked(Cursor suggestions) {
		// Reads the data id of the cursor's current row; the search framework appends this id to
		// the intent data, hence withAppendedPath on CONTENT_URI.
		String id = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		return new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ExerciseSearchProvider.CONTENT_URI, id))
				.setClass(RuntimeEnvironment.getApplication(), ExerciseListPopUpActivity.class);
	}
}
