/*
 * Drives the Google Fit connect screen that the home screen starts, on a device made to look as if
 * the Fit app is installed. Fit history is faked through Fitness.HistoryApi, and forgetFit clears
 * it and the static GoogleFitConstants.mClient both before and after each test, because that state
 * outlives a single test. One test syncs, checks which workouts are listed and logged, logs them,
 * goes back home and fires the daily alarm, which must open the Fit screen again. Another opens a
 * second Fit screen and leaves it while it is connecting, and the first screen must still finish
 * its sync. The last declines with Not now, after which the daily alarm must not open the Fit
 * screen.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.fragments.LogScreens;
import com.zaltato.client.android.googlefitdata.AlarmReceiver;
import com.zaltato.client.android.googlefitdata.GoogleFitConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The home screen offers Google Fit; after the user agrees, the workouts Fit holds are listed and logged. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitConnectActivityTest {

	/**
	 * Times in milliseconds: MINUTE is 60,000 and DAY is 86,400,000.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void deviceWithGoogleFit() {
		AppHost.device();
		// Clearing here as well as in @After removes anything left in the process by an earlier
		// test class.
		forgetFit();
		PackageInfo fit = new PackageInfo();
		fit.packageName = "com.google.android.apps.fitness";
		fit.applicationInfo = new ApplicationInfo();
		fit.applicationInfo.packageName = fit.packageName;
		// The package is registered with the shadow package manager, so a lookup of the Fit
		// package name succeeds.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
	}

	/** The Fit client and the Fit history live as long as the process; each test starts without them. */
	@After
	public void forgetFit() {
		Fitness.HistoryApi.clear();
		GoogleFitConstants.mClient = null;
	}

	@Test
	public void fitWorkoutsAreListedAndLoggedOnceTheUserAgrees() {
		AppHost.signedInUser("Alex", "Walker");
		// All segments are placed relative to now, so they always fall within the past three days
		// whenever the test runs.
		long now = System.currentTimeMillis();
		Fitness.HistoryApi.insertActivitySegment("running", now - 3 * DAY, now - 3 * DAY + 20 * MINUTE, TimeUnit.MILLISECONDS);
		Fitness.HistoryApi.insertActivitySegment("still", now - 2 * DAY, now - 2 * DAY + 60 * MINUTE, TimeUnit.MILLISECONDS);
		// Walking, a day ago, lasts 30 minutes, and the step data point below covers the same
		// window with 3000 steps.
		Fitness.HistoryApi.insertActivitySegment("walking", now - DAY, now - DAY + 30 * MINUTE, TimeUnit.MILLISECONDS);
		Fitness.HistoryApi.insertDataPoint(new DataPoint(DataType.TYPE_STEP_COUNT_DELTA,
				now - DAY, now - DAY + 30 * MINUTE, TimeUnit.MILLISECONDS, 3000));

		ActivityController<ContainerActivity> home = LogScreens.home();
		GoogleFitConnectActivity fit = LogScreens.started(home, GoogleFitConnectActivity.class);
		LogScreens.tap(fit, R.id.btnSync);
		AppHost.settle(1500);

		assertEquals("Your Google Fit workouts", LogScreens.text(fit, R.id.txtTitle));
		// Three segments are inserted but only two are counted, so the still segment is not
		// offered as a workout.
		assertEquals("We found 2 workouts in Google Fit that you can log.", LogScreens.text(fit, R.id.txtDescription));
		List<String> rows = rows((ListView) fit.findViewById(R.id.lstActivity));
		assertEquals(2, rows.size());
		// Walking, from one day ago, comes before Running, from three days ago, so the newest
		// workouts are listed first.
		assertTrue(rows.get(0), rows.get(0).startsWith("30 mins of Walking, "));
		assertTrue(rows.get(1), rows.get(1).startsWith("20 mins of Running, "));
		assertTrue(logged("Type: steps:values :3000"));
		// The duration is logged in milliseconds: 30 * MINUTE is 1,800,000.
		assertTrue(logged("Type: duration:values :" + 30 * MINUTE));

		// After the sync the same button is relabelled, and the second tap on it logs the
		// workouts.
		assertEquals("Log now", LogScreens.text(fit, R.id.btnSync));
		LogScreens.tap(fit, R.id.btnSync);
		LogScreens.back(home, fit);
		// Back on the home screen, the fragment tagged self_report is present.
		assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("self_report"));

		// The daily reminder opens the Fit screen again.
		fireDailyAlarm();
		assertEquals(GoogleFitConnectActivity.class.getName(), AppHost.nextIntent(2000).getComponent().getClassName());
	}

	@Test
	public void theScreenOpenedAgainGetsTheWorkoutsAfterTheFirstWasLeftWhileConnecting() {
		AppHost.signedInUser("Alex", "Walker");
		long now = System.currentTimeMillis();
		Fitness.HistoryApi.insertActivitySegment("running", now - DAY, now - DAY + 20 * MINUTE, TimeUnit.MILLISECONDS);

		ActivityController<ContainerActivity> home = LogScreens.home();
		GoogleFitConnectActivity first = LogScreens.started(home, GoogleFitConnectActivity.class);
		// A second instance is started from the first screen's intent, tapped, and left with back
		// while it is still connecting.
		GoogleFitConnectActivity again = (GoogleFitConnectActivity) AppHost.start(first.getIntent());
		LogScreens.tap(again, R.id.btnSync);
		again.onBackPressed();
		LogScreens.tap(first, R.id.btnSync);
		AppHost.settle(1500);

		assertEquals("Your Google Fit workouts", LogScreens.text(first, R.id.txtTitle));
		// The first screen shows the workouts and its button is enabled again, so the abandoned
		// second screen did not leave it stuck.
		assertTrue(first.findViewById(R.id.btnSync).isEnabled());
	}

	@Test
	public void notNowDeclinesAndTheDailyAlarmThenOpensNothing() {
		AppHost.signedInUser("Alex", "Walker");
		ActivityController<ContainerActivity> home = LogScreens.home();
		GoogleFitConnectActivity fit = LogScreens.started(home, GoogleFitConnectActivity.class);
		LogScreens.tap(fit, R.id.btnNotnow);
		assertTrue(fit.isFinishing());
		// The preference key is used exactly as the app stores it; after Not now it reads false,
		// against a default of true.
		assertFalse(PreferenceHelper.getBooleanPreference(fit, "zaltatoGoogleFitAccess", "reguestforaccessgooglefit", true));

		fireDailyAlarm();
		Intent next = AppHost.nextIntent(1000);
		// Either nothing is started or something other than the Fit screen is started.
		assertTrue(next == null || !next.getComponent().getClassName().equals(GoogleFitConnectActivity.class.getName()));
	}

	private static void fireDailyAlarm() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Takes the next scheduled alarm and checks that its PendingIntent targets AlarmReceiver
		// before firing it.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull("no daily alarm", alarm);
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		try {
			// send() fires the PendingIntent as if the alarm time had come.
			alarm.operation.send();
		} catch (PendingIntent.CanceledException e) {
			// The checked exception becomes an AssertionError, so callers do not have to declare
			// it.
			throw new AssertionError(e);
		}
		AppHost.settle(300);
	}

	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row for each position;
			// only the activity name text is kept.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txtActivityName)).getText().toString());
		}
		return texts;
	}

	private static boolean logged(String text) {
		// Only entries logged under the "Google Fit" tag are scanned, and a substring match is
		// enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Google Fit")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
