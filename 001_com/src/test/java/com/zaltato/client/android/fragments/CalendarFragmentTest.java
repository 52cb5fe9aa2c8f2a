package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.WorkoutUi;

import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The history calendar shows each workout on its day, lists the month and logs a missed day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CalendarFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void user() {
		// Walking 30 min two days ago and Yoga 45 min yesterday.
		WorkoutUi.quietUser("Alex", "Walker");
	}

	@Test
	public void workoutsShowOnTheirDaysAndInTheMonthsList() {
		Activity container = WorkoutUi.home();
		WorkoutUi.calendar(container);

		assertEquals("Walking\n", WorkoutUi.calendarDay(container, 2));
		assertEquals("Yoga\n", WorkoutUi.calendarDay(container, 1));
		assertEquals("", WorkoutUi.calendarDay(container, 3));

		((AppCompatActivity) container).getSupportActionBar().setSelectedNavigationItem(1);
		AppHost.settle(1000);
		View list = container.findViewById(R.id.lstActivity);
		assertEquals(View.VISIBLE, list.getVisibility());
		String shown = AppHost.texts(container);
		assertTrue(shown, WorkoutUi.find(list, "Walking") != null && WorkoutUi.find(list, "Yoga") != null);
	}

	@Test
	public void aMissedDayOpensThePastWorkoutFormOnThatDay() {
		Activity container = WorkoutUi.home();
		WorkoutUi.calendar(container);
		WorkoutUi.calendarDay(container, 3);

		WorkoutUi.tap(container.findViewById(R.id.btnLogActivityCalendar));
		Fragment form = ((FragmentActivity) container).getSupportFragmentManager().findFragmentByTag("self_report");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		assertEquals(day.get(Calendar.DAY_OF_MONTH), form.getArguments().getInt("SelectedDay"));
		assertEquals(day.get(Calendar.MONTH), form.getArguments().getInt("SelectedMonth"));
		// The form starts 15 minutes before now on that day, so in the first quarter hour after
		// midnight its date scroller marks the day before.
		Calendar start = (Calendar) day.clone();
		start.add(Calendar.MINUTE, -15);
		assertEquals(start.get(Calendar.DATE) == day.get(Calendar.DATE) ? 4 : 3, SelfReportFragment.selectedDateIndex);
	}
}
