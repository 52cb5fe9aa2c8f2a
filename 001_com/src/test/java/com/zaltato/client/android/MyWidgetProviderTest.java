package com.zaltato.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.OpenCalendarActivity;
import com.zaltato.client.android.activities.OpenConnectActivity;
import com.zaltato.client.android.activities.OpenLogActivity;
import com.zaltato.client.android.activities.SplashActivity;
import com.zaltato.client.android.fragments.CalendarFragment;
import com.zaltato.client.android.fragments.RewardSettingsFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget shows the week's XP and its taps open the matching screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWidgetProviderTest.WidgetManager.class)
public class MyWidgetProviderTest {

	/** Robolectric leaves updateAppWidget(ComponentName, …) out; it updates each of the provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Hands the views to the int[] overload with every id getAppWidgetIds reports for this
			// provider; with no widgets the array is empty and nothing is updated.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void widgetShowsTheWeekAndOpensTheScreens() {
		String me = AppHost.signedInUser("Alex", "Walker");
		AppHost.start(AppHost.launcher());
		// The splash starts the home screen, which next brings up; settle then gives the home
		// screen time to sync before the widget is added.
		AppHost.next(20000);
		AppHost.settle(4000);
		View widget = addWidget();
		// The expected number comes from the store's level info for this user, so the XP the two
		// seeded workouts earn is not written into the test.
		int xp = AppHost.backend.getStore().levelInfoJson(me).get("thisWeekXP").getAsInt();
		assertEquals("This week: " + xp + " XP", ((TextView) widget.findViewById(R.id.tv_Last_XP)).getText().toString());

		Activity home = follow(widget, R.id.bottom_of_widget_log, OpenLogActivity.class);
		// The Log target ends with a popup on the home screen, so its texts are read from the
		// latest PopupWindow.
		assertTrue(popupTexts().contains("Log Past Workout"));
		home = follow(addWidget(), R.id.bottom_of_widget_connect, OpenConnectActivity.class);
		assertTrue(popupTexts().contains("Friend Leaderboard"));
		home = follow(addWidget(), R.id.ll_widget_this_week, OpenCalendarActivity.class);
		assertEquals(CalendarFragment.class, shown(home));

		// The Earn target is not checked for a trampoline: next brings up whatever activity
		// starts, and settle lets its fragment attach.
		addWidget().findViewById(R.id.bottom_of_widget_earn).performClick();
		home = AppHost.next(3000);
		AppHost.settle(2000);
		assertEquals(RewardSettingsFragment.class, shown(home));
		addWidget().findViewById(R.id.iv_widget_logo).performClick();
		// Only the started intent's class is compared; the splash itself is not brought up.
		assertEquals(SplashActivity.class.getName(), AppHost.nextIntent(3000).getComponent().getClassName());
	}

	@Test
	public void signedOutWidgetOpensTheSplash() {
		// No user is signed in here, so the widget starts from no stored uuid.
		View widget = addWidget();
		assertEquals("This week: 0 XP", ((TextView) widget.findViewById(R.id.tv_Last_XP)).getText().toString());
		widget.findViewById(R.id.bottom_of_widget_log).performClick();
		assertEquals(SplashActivity.class.getName(), AppHost.nextIntent(3000).getComponent().getClassName());
	}

	/** Puts a new widget on the home screen; the provider draws it. */
	private static View addWidget() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidget gives the provider a new widget id with this layout, and getViewFor returns
		// the view built from the RemoteViews it received.
		return widgets.getViewFor(widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout));
	}

	/** Taps a widget target, goes through its trampoline and brings up the home it opens. */
	private static Activity follow(View widget, int target, Class<?> trampoline) {
		widget.findViewById(target).performClick();
		Intent intent = AppHost.nextIntent(3000);
		assertEquals(trampoline.getName(), intent.getComponent().getClassName());
		// The trampoline must run so that it starts the home screen, which the next line waits
		// for.
		AppHost.start(intent);
		Activity home = AppHost.next(3000);
		assertEquals(ContainerActivity.class, home.getClass());
		AppHost.settle(2500);
		return home;
	}

	private static Class<?> shown(Activity home) {
		return ((ContainerActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass();
	}

	private static String popupTexts() {
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		StringBuilder out = new StringBuilder();
		collect(popup.getContentView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			// Unlike AppHost.collect, this appends every TextView, hidden or empty, without
			// trimming.
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
