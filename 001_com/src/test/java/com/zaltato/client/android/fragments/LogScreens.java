package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps shared by the weight, water, sleep, purchase and Google Fit tests: reaching the home
 * screen from the launcher, the drawer, screens started for a result, and reading a graph.
 */
public final class LogScreens {

	private LogScreens() {
	}

	/** Launches the app as the signed-in user; the splash opens the home screen. */
	public static ActivityController<ContainerActivity> home() {
		AppHost.start(AppHost.launcher());
		Intent intent = AppHost.nextIntent(20000);
		assertNotNull("the splash opened no screen", intent);
		ActivityController<ContainerActivity> home = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		AppHost.settle(500);
		return home;
	}

	/** Opens the drawer's Log group if needed and taps the entry with this title. */
	public static void tapDrawer(Activity activity, String title) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_view_drawer_menu);
		if (!tapRow(drawer, title)) {
			assertNotNull("no drawer entry Log", tapRow(drawer, "Log") ? "" : null);
			AppHost.settle(200);
			assertNotNull("no drawer entry " + title, tapRow(drawer, title) ? "" : null);
		}
		AppHost.settle(500);
	}

	private static boolean tapRow(ListView drawer, String title) {
		ListAdapter adapter = drawer.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, drawer);
			TextView text = (TextView) row.findViewById(R.id.row_title);
			if (text != null && title.equals(text.getText().toString())) {
				row.performClick();
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits until the app starts an activity of the given class (other starts are passed over),
	 * pauses and stops the caller as the system does, and brings the new one up.
	 */
	public static <T extends Activity> T started(ActivityController<?> caller, Class<T> type) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Intent intent = AppHost.nextIntent(end - System.currentTimeMillis());
			if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
				caller.pause().stop();
				T activity = type.cast(AppHost.start(intent));
				AppHost.settle(300);
				return activity;
			}
		}
		throw new AssertionError("the app did not open " + type.getSimpleName());
	}

	/** Waits until the started activity finishes and hands its result back to the caller. */
	public static void back(ActivityController<? extends Activity> caller, Activity started) {
		long end = System.currentTimeMillis() + 10000;
		while (!started.isFinishing() && System.currentTimeMillis() < end) {
			AppHost.settle(50);
		}
		if (!started.isFinishing()) {
			throw new AssertionError(started.getClass().getSimpleName() + " did not close");
		}
		caller.restart();
		shadowOf(caller.get()).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		caller.resume();
		AppHost.settle(500);
	}

	public static void tap(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	/** Types a number on the entry screens' keypad. */
	public static void keys(Activity activity, String number) {
		int[] digits = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
				R.id.btn7, R.id.btn8, R.id.btn9 };
		for (char c : number.toCharArray()) {
			tap(activity, c == '.' ? R.id.btnDecimal : digits[c - '0']);
		}
	}

	/** Erases the entry field with the keypad's back key. */
	public static void erase(Activity activity) {
		TextView field = (TextView) activity.findViewById(R.id.edtNumbers);
		while (field.getText().length() > 0) {
			tap(activity, R.id.btnBack);
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A day counted back from today, as "yyyy-MM-dd". */
	public static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
	}

	/**
	 * The points the graph on screen shows, as "yyyy-MM-dd=value": each point drawn is touched
	 * and the graph asked which one it is.
	 */
	public static List<String> plotted(Activity activity) {
		GraphicalView graph = shownGraph(activity.getWindow().getDecorView());
		assertNotNull("no graph on screen", graph);
		return plotted(graph);
	}

	/** The points a graph shows, read as above; a graph built off screen must be laid out first. */
	public static List<String> plotted(GraphicalView graph) {
		final List<float[]> marks = new ArrayList<float[]>();
		graph.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				marks.add(new float[] { cx, cy });
			}
		});
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		List<String> points = new ArrayList<String>();
		for (float[] mark : marks) {
			graph.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mark[0], mark[1], 0));
			SeriesSelection point = graph.getCurrentSeriesAndPoint();
			points.add(day.format(new Date((long) point.getXValue())) + "=" + point.getValue());
		}
		return points;
	}

	private static GraphicalView shownGraph(View view) {
		if (view instanceof GraphicalView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			return (GraphicalView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				GraphicalView found = shownGraph(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
