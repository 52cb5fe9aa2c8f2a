package com.zaltato.client.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** What the workout, history and profile tests do on screen, as a user would. */
public final class WorkoutUi {

	/** userSettings bit of the user's "sounds off" setting (EnabledFeatures.USERPREF_SOUNDS). */
	private static final long SOUNDS_OFF = 1L << 52;

	private WorkoutUi() {
	}

	/**
	 * A signed-in user (AppHost.signedInUser) whose sounds are off: the home screen plays an
	 * applause after a submit from an asset this project lacks.
	 */
	public static String quietUser(String firstName, String lastName) {
		String me = AppHost.signedInUser(firstName, lastName);
		JsonObject settings = new JsonObject();
		settings.addProperty("userSettings", SOUNDS_OFF);
		AppHost.backend.getStore().updateUser(me, settings);
		return me;
	}

	/** Launches the app and brings up the home screen the splash opens. */
	public static Activity home() {
		AppHost.device();
		AppHost.start(AppHost.launcher());
		Activity container = AppHost.start(AppHost.nextIntent(20000));
		AppHost.settle(2000);
		return container;
	}

	/** Taps the drawer rows with these titles, one after the other. */
	public static void drawer(Activity container, String... rows) {
		View drawer = container.findViewById(R.id.list_view_drawer_menu);
		for (String row : rows) {
			tap(view(drawer, row));
			AppHost.settle(500);
		}
	}

	/** Opens the history calendar with the calendar icon of the drawer's Profile row. */
	public static void calendar(Activity container) {
		View profileRow = (View) view(container.findViewById(R.id.list_view_drawer_menu), "Profile").getParent();
		tap(profileRow.findViewById(R.id.row_icon_1));
		AppHost.settle(1000);
	}

	/** Taps an entry of the drawer's Log group, opening the group first when it is closed. */
	public static void logMenu(Activity container, String entry) {
		if (find(container.findViewById(R.id.list_view_drawer_menu), entry) == null) {
			drawer(container, "Log");
		}
		drawer(container, entry);
	}

	/** The first view under root showing exactly this text, visible or not; fails when none does. */
	public static View view(View root, String text) {
		View found = find(root, text);
		assertNotNull("no view shows \"" + text + "\"", found);
		return found;
	}

	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view, or the nearest parent that takes taps. */
	public static void tap(View view) {
		View target = view;
		while (target != null && !target.isClickable()) {
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		assertNotNull("nothing to tap at " + view, target);
		target.performClick();
		AppHost.settle(200);
	}

	public static void tap(Activity activity, String text) {
		tap(view(activity.getWindow().getDecorView(), text));
	}

	/** The activity the app started last, or fails. */
	public static Intent started() {
		Intent intent = AppHost.nextIntent(3000);
		assertNotNull("no screen was started", intent);
		return intent;
	}

	/**
	 * Brings up the picker screen the caller just started, taps the given texts in it and hands
	 * its result back to the caller. Returns the picker.
	 */
	public static Activity answer(Activity caller, String... taps) {
		Intent request = started();
		Activity picker = AppHost.start(request);
		AppHost.settle(300);
		for (String text : taps) {
			tap(picker, text);
		}
		returnResult(caller, request, picker);
		return picker;
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	public static void returnResult(Activity caller, Intent request, Activity finished) {
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppHost.settle(500);
	}

	/** Taps the lower (next value) or upper (previous value) row of a number picker. */
	public static void stepPicker(View picker, boolean up, int times) {
		float x = picker.getWidth() / 2f;
		float y = picker.getHeight() * (up ? 5f : 1f) / 6f;
		for (int i = 0; i < times; i++) {
			long now = SystemClock.uptimeMillis();
			picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/**
	 * On the calendar: shows the month of the day some days ago, taps that day and returns the
	 * exercises its list shows, one a line (empty when none shows within a few seconds).
	 */
	public static String calendarDay(Activity container, int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
		String month = monthFormat.format(day.getTime());
		String shownMonth = ((TextView) container.findViewById(R.id.txtMonth)).getText().toString();
		if (!month.equals(shownMonth)) {
			boolean earlier;
			try {
				earlier = day.getTime().before(monthFormat.parse(shownMonth));
			} catch (ParseException e) {
				throw new AssertionError(e);
			}
			tap(container.findViewById(earlier ? R.id.btnPrevMonth : R.id.btnNextMonth));
		}
		final ViewGroup main = (ViewGroup) container.findViewById(R.id.mainLayout);
		GridView grid = (GridView) main.getChildAt(0);
		int first = 0;
		while (!"1".equals(((TextView) grid.getChildAt(first)).getText().toString())) {
			first++;
		}
		final View cell = grid.getChildAt(first + day.get(Calendar.DAY_OF_MONTH) - 1);
		final StringBuilder shown = new StringBuilder();
		await(15000, () -> {
			cell.performClick();
			AppHost.settle(300);
			shown.setLength(0);
			ViewGroup list = (ViewGroup) main.getChildAt(1);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView exercise = (TextView) list.getChildAt(i).findViewById(R.id.txtExercise);
				if (exercise != null) {
					shown.append(exercise.getText()).append('\n');
				}
			}
			return shown.length() > 0;
		});
		return shown.toString();
	}

	/** Taps the workout of this name in the calendar's day list and brings up the screen it opens. */
	public static Activity calendarWorkout(Activity container, String exercise) {
		ViewGroup main = (ViewGroup) container.findViewById(R.id.mainLayout);
		ListView list = (ListView) main.getChildAt(1);
		View row = view(list, exercise);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
		Activity opened = AppHost.start(started());
		AppHost.settle(2000);
		return opened;
	}

	/** Runs the app until the condition holds, for at most the given time. */
	public static boolean await(long millis, Check check) {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			AppHost.settle(200);
		}
		return true;
	}

	public interface Check {
		boolean holds();
	}

	public static String texts(Activity activity) {
		return AppHost.texts(activity);
	}
}
