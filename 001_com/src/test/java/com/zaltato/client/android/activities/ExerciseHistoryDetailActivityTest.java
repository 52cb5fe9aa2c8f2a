/*
 * Runs Robolectric tests of the workout detail and edit screens against the local backend that
 * AppHost starts once per class. Each test seeds a user with two workouts and opens one from two
 * days ago through home, calendar and day. Edits are reached through the detail's menu. Every
 * screen the app asks to start is brought up by hand from the intent WorkoutUi.started returns,
 * and results are handed back with WorkoutUi.returnResult. Outcomes are checked both as on-screen
 * text and as JSON in the BackendStore.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import java.util.Calendar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.WorkoutUi;
import com.zaltato.client.android.constants.MessagesConstants;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStore;

/** A workout's detail shows its figures, chart and medals; its edit is stored, its delete removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ExerciseHistoryDetailActivityTest {

	/**
	 * The backend's data, read and changed directly to seed medals and sessions and to check what
	 * the screens stored.
	 */
	private BackendStore store;
	/**
	 * Id of the seeded user; every store lookup in these tests is keyed by it.
	 */
	private String me;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void user() {
		store = AppHost.backend.getStore();
		// Walking 30 min (2.4 km, 60 XP) two days ago and Yoga 45 min yesterday.
		me = WorkoutUi.quietUser("Alex", "Walker");
	}

	@Test
	public void detailShowsTheFiguresTheChartAndTheMedal() {
		// The last argument gives the medal 20 bonus points.
		store.addMedal("EarlyBird", "Early Bird", "Worked out early", "You worked out before 7am.", "EarlyBird.png", 20);
		// Awarding it against the Walking session's id ties the medal to that workout.
		store.awardMedal(me, "EarlyBird", walking().get("id").getAsString());

		Activity detail = detail("Walking");
		String shown = WorkoutUi.texts(detail);
		assertTrue(shown, shown.contains("Walking\n"));
		assertTrue(shown, shown.contains("30 min\n"));
		// 2.4 km is 2400 / 1609.344 ≈ 1.49 mi, and covering that in 30 min gives 1.49 × 2 ≈ 2.98
		// mi/hr.
		assertTrue(shown, shown.contains("1.49 mi\n"));
		assertTrue(shown, shown.contains("2.98 mi/hr\n"));
		// Matches the session's 60 XP plus the medal's 20.
		assertTrue(shown, shown.contains("80 XP"));
		ViewGroup chart = (ViewGroup) detail.findViewById(R.id.pi_chart_content);
		assertEquals(1, chart.getChildCount());
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);

		// The points awarded (exercise time, the medal's bonus) and the medal earned, marked new.
		GridView awards = (GridView) detail.findViewById(R.id.gv_medals);
		// Three cells: the time points, the medal's bonus and, at index 2, the medal itself.
		assertEquals(3, awards.getChildCount());
		assertEquals(View.VISIBLE, awards.getChildAt(2).findViewById(R.id.tvNewMedal).getVisibility());
		// Tapping the cell at position 1 opens the medal's screen, which is then started from the
		// app's intent.
		awards.performItemClick(awards.getChildAt(1), 1, 1);
		Activity medal = AppHost.start(WorkoutUi.started());
		AppHost.settle(500);
		assertTrue(WorkoutUi.texts(medal).contains("Early Bird"));
	}

	@Test
	public void editedDurationIsStored() {
		Activity edit = editScreen(detail("Walking"));
		WorkoutUi.tap(edit.findViewById(R.id.tableRowExercizedTime));
		Intent request = WorkoutUi.started();
		Activity duration = AppHost.start(request);
		AppHost.settle(300);
		// Steps the minute scroller down ten times, taking 30 min to 20.
		WorkoutUi.stepPicker(duration.findViewById(R.id.minuteScroller), false, 10);
		WorkoutUi.tap(duration, "Set");
		// Hands the picker's result back to the edit screen as the system would.
		WorkoutUi.returnResult(edit, request, duration);
		assertTrue(WorkoutUi.texts(edit).contains("20 Minutes"));

		WorkoutUi.tap(edit, "Save changes");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MessagesConstants.ACTIVITY_EDIT_DIALOG_TEXT, shadowOf(confirm).getMessage().toString());
		// Only this confirmation saves; the edit screen finishes once the server has answered.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(WorkoutUi.await(10000, edit::isFinishing));
		// 20 min is 1200 s; the distance is left as it was.
		assertEquals(1200, walking().get("secondsExercised").getAsInt());
		assertEquals(2400, walking().get("distanceInMeters").getAsInt());
		// The time points follow the new duration: 60 for 30 min scales to 40 for 20 min.
		assertEquals(40, walking().getAsJsonArray("pointsAwarded").get(0).getAsJsonObject().get("amount").getAsInt());
		// Still two sessions: the save changed the Walking one instead of adding another.
		assertEquals(2, store.exerciseListJson(me, 0, Long.MAX_VALUE).size());
	}

	@Test
	public void deletedWorkoutLeavesTheServerAndTheDetail() {
		Activity detail = detail("Walking");
		Activity edit = editScreen(detail);
		WorkoutUi.tap(edit, "Delete workout");
		AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MessagesConstants.ACTIVITY_DELETE_DIALOG_TEXT, shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(WorkoutUi.await(10000, edit::isFinishing));
		// walking() returns null once no Walking session is left in the store.
		assertNull(walking());
		// Result code 1 is what the edit screen hands back after a delete.
		assertEquals(1, shadowOf(edit).getResultCode());
		// Only the Yoga session is left.
		assertEquals(1, store.exerciseListJson(me, 0, Long.MAX_VALUE).size());
	}

	@Test
	public void refusedDeleteKeepsTheEditScreenAndSaysSo() {
		Activity edit = editScreen(detail("Walking"));
		// Removed meanwhile from another device: the server answers the delete with 404.
		store.deleteSession(walking().get("id").getAsString());
		WorkoutUi.tap(edit, "Delete workout");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String retry = edit.getString(R.string.Toast_CheckYOurInternet);
		// Waits for the failed delete's toast instead of a finish.
		assertTrue(WorkoutUi.await(10000, () -> retry.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void eveningStartTimeOpensAtItsHourAndSetKeepsIt() {
		Calendar evening = Calendar.getInstance();
		evening.add(Calendar.DATE, -2);
		evening.set(Calendar.HOUR_OF_DAY, 19);
		evening.set(Calendar.MINUTE, 30);
		// A Running session of 20 min, 3000 m and 40 points at 19:30 two days ago, so it shares
		// the calendar day with Walking.
		store.addExerciseSession(me, "Running", evening.getTimeInMillis(), 1200, 3000, 40);
		Activity edit = editScreen(detail("Running"));
		WorkoutUi.tap(edit.findViewById(R.id.tableRowStartTime));
		// Accepts the time picker unchanged, so the row must still show hour 19, written in
		// 12-hour form.
		WorkoutUi.answer(edit, "Set");
		assertTrue(WorkoutUi.texts(edit), WorkoutUi.texts(edit).contains("07:30 PM"));
	}

	@Test
	public void commentsOpenTheCommentScreenAndTheCountFollows() {
		Activity detail = detail("Walking");
		WorkoutUi.tap(detail, "0 Comments");
		Activity comments = AppHost.start(WorkoutUi.started());
		SocialUi.first(comments.getWindow().getDecorView(), EditText.class).setText("Nice pace");
		WorkoutUi.tap(comments, "Post comment");
		assertTrue(WorkoutUi.texts(comments).contains(": Nice pace"));
		comments.finish();
		// Gives the detail window focus again, as coming back to it would, before its count is
		// read.
		detail.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		assertTrue(WorkoutUi.texts(detail), WorkoutUi.texts(detail).contains("1 Comments"));
	}

	/** The detail of the workout of this name two days ago, opened from the calendar. */
	private Activity detail(String exercise) {
		// Each call starts from the home screen, opens the calendar, picks the day two back and
		// then the workout by name.
		Activity container = WorkoutUi.home();
		WorkoutUi.calendar(container);
		WorkoutUi.calendarDay(container, 2);
		return WorkoutUi.calendarWorkout(container, exercise);
	}

	private Activity editScreen(Activity detail) {
		// The edit screen is reached from the detail's menu entry; its intent is then started and
		// given 500 ms to load.
		shadowOf(detail).clickMenuItem(R.id.navigation_drawer_menu_edit_activity);
		Activity edit = AppHost.start(WorkoutUi.started());
		AppHost.settle(500);
		return edit;
	}

	private JsonObject walking() {
		// Searches every session of the user, from time 0 to Long.MAX_VALUE, and returns the first
		// Walking one.
		for (JsonElement element : store.exerciseListJson(me, 0, Long.MAX_VALUE)) {
			if (element.getAsJsonObject().get("exerciseActivity").getAsString().equals("Walking")) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}
}
