/*
 * Robolectric tests of logging a past workout, on a 360x800dp screen with a quiet user created
 * before each test. fillForm drives the form the way a user would: exercise, duration taps
 * followed by Set, a day in the date scroller, then a start-time preset. submit taps Submit and
 * waits for the server's session count to grow by one. Server state is read with session() and
 * local(), which turns the server's UTC times into device-local text. The tests check that logged
 * workouts reach the server, calendar and profile, that refused forms send nothing, and the order
 * of reward steps in the log.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.WorkoutUi;
import com.zaltato.client.android.constants.MessagesConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendStore;

/** A past workout is logged from the drawer, checked, sent, and rewarded in the code's order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SelfReportFragmentTest {

	private BackendStore store;
	private String me;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void user() {
		store = AppHost.backend.getStore();
		me = WorkoutUi.quietUser("Alex", "Walker");
	}

	@Test
	public void loggedWorkoutsReachTheServerTheCalendarAndTheProfile() throws Exception {
		Activity container = WorkoutUi.home();
		// Running three days ago, Morning preset, 30 minutes.
		fillForm(container, 3, "Running", "Morning", "+30 min");
		WorkoutUi.tap(container, "Add distance");
		WorkoutUi.answer(container, "+5", "Set");
		submit(container);
		logPastWorkout(container, 4, "Walking", "Evening", "+30 min", "+15 min");

		JsonObject running = session("Running");
		// 30 minutes × 60 = 1800 seconds.
		assertEquals(1800, running.get("secondsExercised").getAsInt());
		// 8047 is the distance the server stores for the single "+5" tap.
		assertEquals(8047, running.get("distanceInMeters").getAsInt());
		assertTrue(running.get("isSelfReported").getAsBoolean());
		// The Morning preset gives a 09:00 local start; local() converts the server's UTC time
		// before comparing.
		assertEquals(day(3) + " 09:00", local(running.get("startTime").getAsString()));
		// Looked up by day as well, because quietUser's seeded sessions include a Walking workout
		// on another day.
		JsonObject walking = session("Walking", day(4));
		// (30 + 15) × 60 = 2700 seconds.
		assertEquals(2700, walking.get("secondsExercised").getAsInt());
		assertEquals(day(4) + " 19:00", local(walking.get("startTime").getAsString()));

		WorkoutUi.calendar(container);
		assertTrue(WorkoutUi.calendarDay(container, 3).contains("Running"));
		assertTrue(WorkoutUi.calendarDay(container, 4).contains("Walking"));

		WorkoutUi.drawer(container, "Profile");
		// 300 includes the 150 XP of quietUser's seeded workouts (60 + 90, per
		// ProfileFragmentTest), so the two logged workouts add 150.
		assertTrue(WorkoutUi.await(5000, () -> "300".equals(text(container, R.id.txtXPLifetime))));
	}

	@Test
	public void workoutWithoutAnExerciseIsRefused() {
		Activity container = WorkoutUi.home();
		openForm(container);
		Intent picker = WorkoutUi.started();
		// Cancelling the exercise picker leaves the form without an exercise.
		shadowOf(container).receiveResult(picker, Activity.RESULT_CANCELED, null);
		AppHost.settle(300);
		int before = store.exerciseListJson(me, 0, Long.MAX_VALUE).size();

		WorkoutUi.tap(container, "Submit");
		AppHost.settle(1000);

		TextView name = (TextView) container.findViewById(R.id.txtActivityName);
		assertEquals("Choose an activity", name.getText().toString());
		// The name field turns red to mark the missing exercise.
		assertEquals(container.getResources().getColor(R.color.red), name.getCurrentTextColor());
		// No screen is started within 500 ms, and the server's count below is unchanged.
		assertNull(AppHost.nextIntent(500));
		assertEquals(before, store.exerciseListJson(me, 0, Long.MAX_VALUE).size());
	}

	@Test
	public void workoutOverlappingALoggedOneIsRefused() {
		Calendar nineFifteen = dayAt(3, 9, 15);
		// Walking from 9:15 for 1800 s (until 9:45) overlaps the Morning run from 09:00 to 09:30
		// on the same day.
		store.addExerciseSession(me, "Walking", nineFifteen.getTimeInMillis(), 1800, 0, 60);
		Activity container = WorkoutUi.home();

		fillForm(container, 3, "Running", "Morning", "+30 min");
		WorkoutUi.tap(container, "Submit");
		assertTrue(WorkoutUi.await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));

		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MessagesConstants.ERROR_SESSION_OVERLAPS_TITLE, shadowOf(alert).getTitle().toString());
		// 3 sessions: quietUser's two plus the Walking added here; the refused run is not among
		// them.
		assertEquals(3, store.exerciseListJson(me, 0, Long.MAX_VALUE).size());
	}

	@Test
	public void rewardsAreOfferedInTheServersOrderAndTheReportStillEnds() {
		store.setRewardVendors("kpmbfb");
		Activity container = WorkoutUi.home();
		// Clears the log so only lines from this report are read below.
		ShadowLog.clear();
		logPastWorkout(container, 2, "Running", "Early", "+30 min");

		final FragmentManager fragments = ((FragmentActivity) container).getSupportFragmentManager();
		// The report has ended once the self_report fragment is gone and home is back.
		assertTrue(WorkoutUi.await(15000, () -> fragments.findFragmentByTag("self_report") == null
				&& fragments.findFragmentByTag("home") != null));
		List<String> steps = new ArrayList<String>();
		// Maps each log line to a step name in the order the lines were written, so the list shows
		// the order of the steps.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains("A:Rewards.Unit.Requested {vendor=Kp}")) {
				steps.add("kiip");
			} else if (item.msg.contains("-----> in mediabrix")) {
				steps.add("mediabrix");
			} else if (item.msg.contains("-----> showing fb ad")) {
				steps.add("audience network");
			} else if (item.msg.contains("--------> onLootsiecalld")) {
				steps.add("rewards sdk");
			} else if (item.msg.equals("action Zaltato from " + container.getClass().getSimpleName())) {
				steps.add("sessionm");
			}
		}
		assertEquals("[kiip, mediabrix, audience network, rewards sdk, sessionm]", steps.toString());
	}

	// ---- the form, as a user fills it ----

	private void openForm(Activity container) {
		WorkoutUi.logMenu(container, "Log past activity");
	}

	/** Opens the form and picks the exercise, the duration taps, the day and the start preset. */
	private void fillForm(Activity container, int daysAgo, String exercise, String start, String... duration) {
		openForm(container);
		WorkoutUi.answer(container, exercise);
		// Appends Set after the duration taps, so ("+30 min", "+15 min") becomes ("+30 min", "+15
		// min", "Set").
		String[] taps = new String[duration.length + 1];
		System.arraycopy(duration, 0, taps, 0, duration.length);
		taps[duration.length] = "Set";
		WorkoutUi.answer(container, taps);
		ViewGroup days = (ViewGroup) container.findViewById(R.id.dateScroller);
		// The scroller's child 7 - daysAgo is that day; for example, 3 days ago is child 4.
		WorkoutUi.tap(days.getChildAt(7 - daysAgo));
		WorkoutUi.tap(container, "Choose start time");
		WorkoutUi.answer(container, start, "Set");
	}

	private void logPastWorkout(Activity container, int daysAgo, String exercise, String start, String... duration) {
		fillForm(container, daysAgo, exercise, start, duration);
		submit(container);
	}

	/** Taps Submit and waits until the server holds one more workout. */
	private void submit(Activity container) {
		// Final so the lambda can use it; the wait succeeds only on exactly one new session.
		final int before = store.exerciseListJson(me, 0, Long.MAX_VALUE).size();
		WorkoutUi.tap(container, "Submit");
		assertTrue(WorkoutUi.await(10000, () -> store.exerciseListJson(me, 0, Long.MAX_VALUE).size() == before + 1));
		// The extra settle lets the app finish handling the submit response before the next step.
		AppHost.settle(1000);
	}

	// ---- what the server holds ----

	private JsonObject session(String exercise) {
		// Returns the first self-reported session of that exercise, which leaves out sessions
		// seeded on the server.
		for (JsonElement element : store.exerciseListJson(me, 0, Long.MAX_VALUE)) {
			JsonObject session = element.getAsJsonObject();
			if (session.get("exerciseActivity").getAsString().equals(exercise)
					&& session.get("isSelfReported").getAsBoolean()) {
				return session;
			}
		}
		throw new AssertionError("the server has no logged " + exercise);
	}

	private JsonObject session(String exercise, String day) throws Exception {
		for (JsonElement element : store.exerciseListJson(me, 0, Long.MAX_VALUE)) {
			JsonObject session = element.getAsJsonObject();
			if (session.get("exerciseActivity").getAsString().equals(exercise)
					&& local(session.get("startTime").getAsString()).startsWith(day)) {
				return session;
			}
		}
		throw new AssertionError("the server has no " + exercise + " on " + day);
	}

	/** "yyyy-MM-dd HH:mm" in the device's zone, from the server's UTC time. */
	private static String local(String iso) throws Exception {
		// The server's times end in a literal Z and are parsed as UTC, then formatted in the
		// default zone.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(utc.parse(iso));
	}

	private static String day(int daysAgo) {
		// Only the date part of the result is used.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dayAt(daysAgo, 12, 0).getTime());
	}

	/**
	 * Today minus daysAgo at the given hour and minute, in the default zone.
	 */
	private static Calendar dayAt(int daysAgo, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -daysAgo);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * Returns null when the view is absent, so await keeps polling until the profile is shown.
	 */
	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}
}
