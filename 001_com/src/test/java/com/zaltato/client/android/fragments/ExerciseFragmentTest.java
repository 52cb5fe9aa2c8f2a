/*
 * Drives the live workout tracker end to end under Robolectric. Helper hosts sign a user in, open
 * the tracking screen and pick an exercise, then feed it fake GPS fixes and accelerometer
 * readings. The main looper is advanced one simulated second at a time so the timer moves. Each
 * test checks what the screen, toasts, dialogs and notifications show, and what the stub backend
 * stored. Servers and the weather stub start once for the class, and each test begins on a fresh
 * phone and ends its process afterwards. The three private timing helpers share one pattern: run
 * the services, tick the looper once per second, then settle.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.TrackingHost;
import com.zaltato.client.android.WorkoutUi;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.ExerciseSubmitActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A workout tracked live, from the drawer's "Start activity" to the server. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		TrackingHost.startWeather();
	}

	@Before
	public void device() {
		TrackingHost.phone();
	}

	@After
	public void appEnds() {
		TrackingHost.endProcess();
	}

	@Test
	public void workoutIsTrackedPausedResumedAndSubmitted() {
		String me = AppHost.signedInUser("Alex", "Walker");
		// The station sits at the same place as the first GPS fix below, and its reading of 72 is
		// what the later weather toast must show.
		TrackingHost.weather.addStation(47.60, -122.33, "113", 72);
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Running");
		TrackingHost.runServices();
		assertTrue(AppHost.texts(home).startsWith("Running\n"));
		assertTrue(AppHost.backend.getStore().getStartedExercises(me).contains("Running"));

		// The two fixes are 0.001° of latitude apart at the same longitude, about 111 m in a
		// straight line. The app's stored figure is about 130 m, which the screen shows as 0.08
		// miles.
		TrackingHost.gpsFix(47.6000, -122.3300);
		TrackingHost.gpsFix(47.6010, -122.3300);
		// Seventy seconds of strong shaking makes the timer read 00:01:1x, meaning 70 to 79 s. It
		// also records at least 70 frames and counts under 10 s as inactive.
		shake(70);
		String tracked = AppHost.texts(home);
		assertTrue(tracked, tracked.contains("00:01:1"));
		assertTrue(tracked, tracked.contains("0.08\n miles"));
		assertTrue(ShadowToast.showedToast("72 °F, Sunny"));
		assertTrue(exerciseData().getFrameCount() >= 70);
		assertTrue("shaking counts as active", exerciseData().getTotalInActivityTime() < 10);

		// imgStart toggles pause and resume, and while paused, 30 idle seconds must leave the
		// timer text unchanged.
		home.findViewById(R.id.imgStart).performClick();
		String paused = timer(home);
		idle(30);
		assertEquals(paused, timer(home));
		home.findViewById(R.id.imgStart).performClick();
		idle(10);
		// After about 80 active seconds, past the one-minute minimum, stopping leads to the submit
		// screen instead of the resume-or-discard dialog.
		home.findViewById(R.id.imgDiscard).performClick();
		AppHost.settle(1000);

		Intent submit = shadowOf(home).getNextStartedActivity();
		assertEquals(ExerciseSubmitActivity.class.getName(), submit.getComponent().getClassName());
		Activity submitScreen = AppHost.start(submit);
		String summary = AppHost.texts(submitScreen);
		// The summary time is 70 shaken seconds plus 10 resumed seconds, giving 0:01:2x, with the
		// paused 30 s left out.
		assertTrue(summary, summary.startsWith("Running\n0:01:2"));
		assertTrue(summary, summary.contains("0.08 miles"));
		TrackingHost.tap(submitScreen, "Submit");
		AppHost.settle(2000);
		assertEquals(ContainerActivity.class.getName(), shadowOf(submitScreen).getNextStartedActivity().getComponent()
				.getClassName());

		// A window of one hour either side of now catches the session just submitted, and exactly
		// one such session must exist.
		JsonArray sessions = AppHost.backend.getStore().exerciseListJson(me, System.currentTimeMillis() - 3600000L,
				System.currentTimeMillis() + 3600000L);
		assertEquals(1, sessions.size());
		JsonObject session = sessions.get(0).getAsJsonObject();
		assertEquals("Running", session.get("exerciseActivity").getAsString());
		int seconds = session.get("secondsExercised").getAsInt();
		assertTrue("80 s tracked, the 30 s pause left out: " + seconds, seconds >= 80 && seconds < 90);
		float[] meters = new float[1];
		Location.distanceBetween(47.6000, -122.3300, 47.6010, -122.3300, meters);
		// The expected meters are recomputed from the same two fixes, scaled the way the assertion
		// does and floored. The stored integer must match that value exactly.
		assertEquals((int) Math.floor(meters[0] * 1.17), session.get("distanceInMeters").getAsInt());
		// Submitting also clears the started-exercise record that was created when tracking began.
		assertTrue(AppHost.backend.getStore().getStartedExercises(me).isEmpty());
	}

	@Test
	public void friendsWorkingOutNowAreShownWithTheMob() {
		String me = AppHost.signedInUser("Alex", "Walker");
		AppHost.backend.getStore().addExerciseType("Swimming", "Swimming", true, false, 300, 0.5);
		// The signed-in user must already have at least one friend, since get(0) takes the first.
		String friend = AppHost.backend.getStore().getFriendIds(me).get(0);
		String stranger = AppHost.backend.getStore().addUser("Sam", "Stranger", null);
		AppHost.backend.getStore().startExerciseSession(friend, "Yoga");
		// A stranger is also exercising, so the panel is checked to list only the friend's
		// session.
		AppHost.backend.getStore().startExerciseSession(stranger, "Swimming");
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Swimming");
		TrackingHost.runServices();

		// The friends panel shows how many friends are working out now, plus the friend's name
		// with their exercise indented below. It must leave out the stranger.
		home.findViewById(R.id.btnFriends).performClick();
		AppHost.settle(1500);
		String panel = AppHost.texts(home);
		assertTrue(panel, panel.contains("1 in your FlashFit Mob"));
		assertTrue(panel, panel.contains("Dana Friend"));
		assertTrue(panel, panel.contains("  Yoga"));
		assertFalse(panel, panel.contains("Sam Stranger"));
	}

	@Test
	public void stoppingBeforeTheMinimumTimeOffersResumeOrDiscard() {
		String me = AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Walking");
		TrackingHost.runServices();
		// The tracked time is only 20 seconds, below the one-minute minimum, and no station
		// reports near this fix, so no weather toast appears.
		TrackingHost.gpsFix(10.0, 10.0);
		idle(20);
		assertFalse("no weather where no station reports", ShadowToast.showedToast("72 °F, Sunny"));

		// Stopping early opens a custom dialog whose message names the minimum. Resume closes it,
		// and the timer keeps counting.
		home.findViewById(R.id.imgDiscard).performClick();
		Dialog stopped = ShadowDialog.getLatestDialog();
		assertEquals("An activity needs at least 1 minutes to count. Resume it, or discard it?",
				((TextView) stopped.findViewById(R.id.txtActivityStoppedMessage)).getText().toString());
		stopped.findViewById(R.id.btnResumeActivity).performClick();
		String resumed = timer(home);
		idle(5);
		assertFalse(resumed.equals(timer(home)));

		// The second stop chooses discard, which asks again through an AlertDialog. Confirming
		// ends the workout without storing any session.
		home.findViewById(R.id.imgDiscard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDiscardActivity).performClick();
		AlertDialog discard = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have an activity in progress. Discard it and start a new one?",
				shadowOf(discard).getMessage().toString());
		TrackingHost.confirm();
		TrackingHost.runServices();
		// A missing txtTimer means the tracking layout is gone.
		assertNull("back on the home screen", home.findViewById(R.id.txtTimer));
		assertEquals(0, AppHost.backend.getStore().exerciseListJson(me, System.currentTimeMillis() - 3600000L,
				System.currentTimeMillis() + 3600000L).size());
	}

	@Test
	public void gpsSwitchedOffIsPointedOutOnce() {
		AppHost.signedInUser("Alex", "Walker");
		TrackingHost.weather.addStation(47.60, -122.33, "113", 72);
		// The GPS provider is switched off before the screen opens, so the check at start finds it
		// disabled.
		shadowOf(TrackingHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Running");
		TrackingHost.runServices();
		idle(3);
		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("FYI, GPS must be enabled to get distance or to get weather-related medals.",
				shadowOf(warning).getMessage().toString());
		// Dismissing with the negative button keeps tracking running, and the screen keeps waiting
		// for a fix.
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.texts(home).contains("Waiting for GPS…"));

		// Pausing and resuming checks GPS again; the warning is not repeated.
		home.findViewById(R.id.imgStart).performClick();
		home.findViewById(R.id.imgStart).performClick();
		idle(3);
		// The latest AlertDialog is still the same object, which proves no new warning was built
		// after the pause and resume.
		assertEquals(warning, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void resumeOnTheSubmitScreenGoesOnWithTheSameExercise() {
		AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Running");
		TrackingHost.runServices();
		// Sixty-five seconds is past the one-minute minimum, so stopping opens the submit screen
		// rather than the too-short dialog.
		idle(65);
		home.findViewById(R.id.imgDiscard).performClick();
		AppHost.settle(1000);
		Intent submit = shadowOf(home).getNextStartedActivity();
		Activity submitScreen = AppHost.start(submit);
		TrackingHost.tap(submitScreen, "Resume");
		// This delivers the submit screen's result for its intent back to the tracking screen,
		// which then goes on with the same Running session.
		TrackingHost.returnResult(home, submit, submitScreen);

		String resumed = timer(home);
		// The motion is gentle, well below 1 g, yet the timer still advances, showing that the
		// resumed session is running.
		sway(10);
		assertTrue(AppHost.texts(home).startsWith("Running\n"));
		assertFalse(resumed.equals(timer(home)));
	}

	@Test
	public void workoutGoesOnInTheBackgroundAndComesBackFromItsNotification() {
		AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Running");
		TrackingHost.runServices();
		idle(20);

		home.onBackPressed();
		// Back during a workout offers choices in a list dialog. Item index 1 leaves the tracking
		// screen while the workout keeps going.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHost.settle(500);
		assertNull("back on the home screen", home.findViewById(R.id.txtTimer));
		idle(10);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
		// title view can be read.
		View card = ongoing.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(home));
		assertEquals("Running", ((TextView) card.findViewById(R.id.title)).getText().toString());

		// The saved intent behind the notification is handed to the existing activity through
		// onNewIntent, as a tap would do.
		Intent tapped = shadowOf(ongoing.contentIntent).getSavedIntent();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, tapped);
		AppHost.settle(500);
		idle(2);
		assertTrue(AppHost.texts(home).startsWith("Running\n"));
		// The zero-padded HH:MM:SS text compares correctly as a string. Twenty seconds before
		// leaving plus at least 10 after gives at least 00:00:30.
		assertTrue(timer(home), timer(home).compareTo("00:00:30") >= 0);
		// Coming back to the tracking screen removes the ongoing notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void workoutSavedForLaterIsListedOnTheHomeScreen() {
		AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Running");
		// Sixty-five seconds puts the workout past the minimum, so the submit screen opens.
		idle(65);
		home.findViewById(R.id.imgDiscard).performClick();
		AppHost.settle(1000);
		Activity submitScreen = AppHost.start(shadowOf(home).getNextStartedActivity());
		TrackingHost.tap(submitScreen, "Save for later");
		// Save for later starts a new screen, and that screen's saved-workouts view must list the
		// run.
		Activity again = AppHost.start(shadowOf(submitScreen).getNextStartedActivity());
		AppHost.settle(1500);
		WorkoutUi.logMenu(again, "View saved");
		assertTrue(AppHost.texts(again), AppHost.texts(again).contains(" of Running"));
	}

	@Test
	public void workoutSouthAndWestOfZeroGetsItsWeather() {
		AppHost.signedInUser("Alex", "Walker");
		// Both coordinates are negative and the fix below matches them. This checks that the signs
		// reach the weather lookup and the stored last location.
		TrackingHost.weather.addStation(-23.55, -46.63, "113", 72);
		Activity home = TrackingHost.openTrackingScreen();
		TrackingHost.pick(home, "Running");
		TrackingHost.runServices();
		TrackingHost.gpsFix(-23.55, -46.63);
		idle(2);
		assertTrue(ShadowToast.showedToast("72 °F, Sunny"));
		assertEquals(-46.63, exerciseData().getLastLocationLongitude(), 0.001);
	}

	private static String timer(Activity home) {
		// This throws if the tracking layout is no longer shown. For that reason the tests check
		// for a missing timer with findViewById directly.
		return ((TextView) home.findViewById(R.id.txtTimer)).getText().toString();
	}

	/** The phone is shaken hard for the given seconds: one reading a second. */
	private static void shake(int seconds) {
		TrackingHost.runServices();
		for (int second = 0; second < seconds; second++) {
			// Each second, the x reading alternates between +20 and -20 with 9.8 on y, and then
			// the main looper advances one second so timed work fires.
			TrackingHost.motion(second % 2 == 0 ? 20f : -20f, 9.8f, 0f);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// The final settle lets work queued by the last tick finish before the caller asserts.
		AppHost.settle(300);
	}

	/** The phone sways gently for the given seconds: one reading a second, well below 1 g. */
	private static void sway(int seconds) {
		TrackingHost.runServices();
		for (int second = 0; second < seconds; second++) {
			// The same loop as shake, but with readings of ±0.5 on x, so the motion stays far
			// below the shaking amplitude.
			TrackingHost.motion(second % 2 == 0 ? 0.5f : -0.5f, 9.8f, 0f);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		AppHost.settle(300);
	}

	private static void idle(int seconds) {
		TrackingHost.runServices();
		for (int second = 0; second < seconds; second++) {
			// Only time passes here, because no motion readings are fed, so activity detection
			// sees the phone at rest.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		AppHost.settle(300);
	}

	private static com.zaltato.client.android.constants.ExerciseData exerciseData() {
		// Reads the tracking state that the app keeps on its application object, so tests can
		// inspect frames, inactivity and last location directly.
		return ((ZaltatoApplication) RuntimeEnvironment.getApplication()).getExerciseDataInstance();
	}
}
