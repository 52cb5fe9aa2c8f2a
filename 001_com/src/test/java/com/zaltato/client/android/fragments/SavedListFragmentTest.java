/*
 * Robolectric tests of workouts saved for later. Before each test a quiet user is created and the
 * process-wide SavedActivitiesController is cleared. Three tests create a saved Running workout
 * through the past-workout form with saveRunningFromTheForm, then open it from the saved list with
 * openSavedWorkout and adjust, submit or delete it. The fourth saves a tracked ExerciseSession
 * straight into the controller and resumes it. What reached the server is read with running(), and
 * what is still saved is read with saved(). The adjust flow starts the duration picker for a
 * result, which returnResult hands back to the adjust screen.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.WorkoutUi;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.utils.Funcs;

import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendStore;

/** A workout saved for later is listed, resumed, adjusted, submitted or deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedListFragmentTest {

	/**
	 * Backend store and signed-in user id, set fresh before each test.
	 */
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
		// The saved list is kept by a process-wide controller; each test's app has its own files.
		SavedActivitiesController.clearInstance();
	}

	@Test
	public void savedWorkoutIsAdjustedAndSubmitted() {
		Activity container = saveRunningFromTheForm();
		// The row text follows from the form: Evening start at 7 PM and 30 + 15 = 45 minutes of
		// Running.
		openSavedWorkout(container, "07:00 PM 45m of Running");
		WorkoutUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAdjustSavedActivity));
		Activity adjust = AppHost.start(WorkoutUi.started());
		AppHost.settle(500);
		assertTrue(WorkoutUi.texts(adjust).contains("0 Hours 45 Minutes"));

		WorkoutUi.tap(adjust.findViewById(R.id.tableRowExercizedTime));
		// The request is kept so returnResult can deliver the picker's result to the adjust screen
		// that asked for it.
		Intent request = WorkoutUi.started();
		Activity duration = AppHost.start(request);
		AppHost.settle(300);
		// Steps the minute wheel down 15 from the saved 45, giving the 30 minutes checked below.
		WorkoutUi.stepPicker(duration.findViewById(R.id.minuteScroller), false, 15);
		WorkoutUi.tap(duration, "Set");
		WorkoutUi.returnResult(adjust, request, duration);
		assertTrue(WorkoutUi.texts(adjust).contains("0 hr 30 min"));

		WorkoutUi.tap(adjust, "Submit");
		// Polls up to 10000 ms because the submit reaches the server asynchronously.
		assertTrue(WorkoutUi.await(10000, () -> running() != null));
		// 30 minutes × 60 = 1800 seconds.
		assertEquals(1800, running().get("secondsExercised").getAsInt());
		// Submitting removes the workout from the saved list.
		assertEquals(0, saved().getNoOfSavedActivities());
	}

	@Test
	public void trackedWorkoutSavedMinutesAgoIsResumed() {
		ExerciseSession tracked = new ExerciseSession();
		tracked.id = Funcs.getUUID();
		tracked.exerciseActivity = "Walking";
		tracked.exerciseDisplayActivity = "Walking";
		// Starts 25 minutes ago and ends 5 minutes ago; the 1200 seconds exercised match that
		// 20-minute span.
		tracked.startTime = Funcs.getDateInGroovyFormat(new Date(System.currentTimeMillis() - 25 * 60000L));
		tracked.endTime = Funcs.getDateInGroovyFormat(new Date(System.currentTimeMillis() - 5 * 60000L));
		tracked.secondsExercised = 1200;
		// Saved straight into the controller, with no form involved, before the home screen opens.
		saved().saveActivity(tracked);
		Activity container = WorkoutUi.home();

		WorkoutUi.logMenu(container, "View saved");
		WorkoutUi.tap(((ViewGroup) container.findViewById(R.id.layoutExerciseList)).getChildAt(0).findViewById(R.id.txtItem));
		Dialog options = ShadowDialog.getLatestDialog();
		// For this tracked workout the options offer Resume and hide Adjust, the reverse of the
		// form-made workout's options.
		assertEquals(View.VISIBLE, options.findViewById(R.id.btnResumeSavedActivity).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.btnAdjustSavedActivity).getVisibility());
		WorkoutUi.tap(options.findViewById(R.id.btnResumeSavedActivity));

		Fragment exercise = ((FragmentActivity) container).getSupportFragmentManager().findFragmentByTag("ExerciseFragment");
		assertTrue(exercise.getArguments().getBoolean("Resume"));
		assertEquals("Walking", exercise.getArguments().getString("ExerciseName"));
		// Index 0 is the only saved workout; -1 as the default would show the argument was
		// missing.
		assertEquals(0, exercise.getArguments().getInt("resumeSavedActivityIndex", -1));
	}

	@Test
	public void raisingTheSavedDurationIsRefusedAndDeleteRemovesTheWorkout() {
		Activity container = saveRunningFromTheForm();
		openSavedWorkout(container, "07:00 PM 45m of Running");
		WorkoutUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAdjustSavedActivity));
		Activity adjust = AppHost.start(WorkoutUi.started());
		AppHost.settle(500);
		WorkoutUi.tap(adjust.findViewById(R.id.tableRowExercizedTime));
		Activity duration = AppHost.start(WorkoutUi.started());
		AppHost.settle(300);
		// Steps the wheel up 5 to 50 minutes, more than the saved 45, which the picker refuses.
		WorkoutUi.stepPicker(duration.findViewById(R.id.minuteScroller), true, 5);
		WorkoutUi.tap(duration, "Set");
		AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The refusal message ends with the saved duration, and the picker stays open.
		assertEquals(MessagesConstants.WHEEL_PICKER_TIME_ADJUST_MESSAGE + "0hr 45min!", shadowOf(refused).getMessage().toString());
		assertTrue(!duration.isFinishing());

		// The container is still on the saved list, so openSavedWorkout taps the row directly
		// without reopening the list.
		openSavedWorkout(container, "07:00 PM 45m of Running");
		WorkoutUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteActivity));
		AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MessagesConstants.ACTIVITY_DELETE_DIALOG_TEXT, shadowOf(sure).getMessage().toString());
		// Confirms the deletion.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(500);

		assertEquals(0, saved().getNoOfSavedActivities());
		assertEquals(0, ((ViewGroup) container.findViewById(R.id.layoutExerciseList)).getChildCount());
		// The deleted workout never reached the server.
		assertEquals(null, running());
	}

	@Test
	public void aWorkoutDeletedOnTheAdjustScreenIsNotSubmitted() {
		Activity container = saveRunningFromTheForm();
		openSavedWorkout(container, "07:00 PM 45m of Running");
		WorkoutUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAdjustSavedActivity));
		Activity adjust = AppHost.start(WorkoutUi.started());
		AppHost.settle(500);
		WorkoutUi.tap(adjust.findViewById(R.id.btnDeleteActivity));
		// Submitting after deleting on the adjust screen must send nothing; the settle gives any
		// request time to arrive before the checks.
		WorkoutUi.tap(adjust.findViewById(R.id.btnSubmit));
		AppHost.settle(3000);

		assertEquals(null, running());
		assertEquals(0, saved().getNoOfSavedActivities());
	}

	/** Fills the past-workout form (Running, 3 days ago, 7pm, 45 min) and saves it from the menu. */
	private Activity saveRunningFromTheForm() {
		Activity container = WorkoutUi.home();
		WorkoutUi.logMenu(container, "Log past activity");
		WorkoutUi.answer(container, "Running");
		WorkoutUi.answer(container, "+30 min", "+15 min", "Set");
		// Child 4 of the date scroller is three days ago, by the 7 - daysAgo rule in
		// SelfReportFragmentTest.fillForm.
		WorkoutUi.tap(((ViewGroup) container.findViewById(R.id.dateScroller)).getChildAt(4));
		WorkoutUi.tap(container, "Choose start time");
		WorkoutUi.answer(container, "Evening", "Set");

		// Saving goes through the menu and a confirmation dialog. The app then starts a new
		// screen, which is returned as the container for the later steps.
		shadowOf(container).clickMenuItem(R.id.navigation_drawer_menu_save_activity);
		AppHost.settle(500);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity again = AppHost.start(WorkoutUi.started());
		AppHost.settle(1500);
		assertEquals(1, saved().getNoOfSavedActivities());
		return again;
	}

	private void openSavedWorkout(Activity container, String row) {
		// Opens the saved list only when it is not already on screen.
		if (container.findViewById(R.id.layoutExerciseList) == null) {
			WorkoutUi.logMenu(container, "View saved");
		}
		WorkoutUi.tap(WorkoutUi.view(container.findViewById(R.id.layoutExerciseList), row));
	}

	private SavedActivitiesController saved() {
		return SavedActivitiesController.getInstance(RuntimeEnvironment.getApplication());
	}

	private JsonObject running() {
		// The time range 0 to Long.MAX_VALUE covers every session; the first Running entry is
		// returned, or null when there is none.
		for (JsonElement element : store.exerciseListJson(me, 0, Long.MAX_VALUE)) {
			if (element.getAsJsonObject().get("exerciseActivity").getAsString().equals("Running")) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
