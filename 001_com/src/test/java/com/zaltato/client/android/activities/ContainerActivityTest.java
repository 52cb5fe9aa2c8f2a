/*
 * Checks the container screen's navigation: each drawer row either swaps the fragment in
 * frame_container or starts another activity, and back first returns to the home fragment and then
 * finishes the activity. Swaps are read from the fragment manager after a settle, and started
 * activities are read from the application's queue of started intents. Each test signs in a user
 * before it brings up the home screen.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.fragments.CalendarFragment;
import com.zaltato.client.android.fragments.ChatterFragment;
import com.zaltato.client.android.fragments.ExerciseFragment;
import com.zaltato.client.android.fragments.FindFriendsFragment;
import com.zaltato.client.android.fragments.FriendsFragment;
import com.zaltato.client.android.fragments.HelpFragment;
import com.zaltato.client.android.fragments.MainFragment;
import com.zaltato.client.android.fragments.ProfileFragment;
import com.zaltato.client.android.fragments.RewardSettingsFragment;
import com.zaltato.client.android.fragments.SelfReportFragment;
import com.zaltato.client.android.fragments.SettingsFragment;
import com.zaltato.client.android.fragments.WeightTrackingFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The host screen and its drawer, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ContainerActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
		// A new process: no screen has set a back handler yet.
		ContainerActivity.onBackPressedListener = null;
	}

	@Test
	public void eachDrawerEntryOpensItsScreen() {
		String me = AppHost.signedInUser("Alex", "Walker");
		// The same bit that AddCompanyActivityTest sets as the co-worker flag; the Co-workers row
		// tapped below needs it.
		AppHost.backend.getStore().setSystemSettings(me, 1L << 55);
		ContainerActivity home = SocialUi.home();
		assertEquals(MainFragment.class, shown(home).getClass());

		// Log is a group, so it is tapped first to show Log past activity before that row is
		// tapped.
		tap(home, SocialUi.drawerRow(home, "Log"));
		tap(home, SocialUi.drawerRow(home, "Log past activity"));
		assertEquals(SelfReportFragment.class, shown(home).getClass());
		tap(home, SocialUi.drawerRow(home, "Weight Graph"));
		assertEquals(WeightTrackingFragment.class, shown(home).getClass());
		tap(home, SocialUi.drawerRow(home, "Water Graph"));
		// The water, sleep and co-worker rows start activities instead of swapping the fragment,
		// so they are checked through the next started intent.
		assertEquals(InAppPurchaseForWaterTrackingActivity.class.getName(), started().getComponent().getClassName());
		tap(home, SocialUi.drawerRow(home, "Sleep Graph"));
		assertEquals(InAppPurchaseForSleepTrackingActivity.class.getName(), started().getComponent().getClassName());
		tap(home, SocialUi.drawerRow(home, "Co-workers"));
		assertEquals(AddCompanyActivity.class.getName(), started().getComponent().getClassName());

		// rows and screens are parallel arrays: row i must bring up the fragment class at index i,
		// and the row title serves as the assertion message.
		String[] rows = { "Profile", "Earn rewards", "Chatter", "Friends", "Settings", "Help", "Home", "Start activity" };
		Class<?>[] screens = { ProfileFragment.class, RewardSettingsFragment.class, ChatterFragment.class,
				FriendsFragment.class, SettingsFragment.class, HelpFragment.class, MainFragment.class,
				ExerciseFragment.class };
		for (int i = 0; i < rows.length; i++) {
			tap(home, SocialUi.drawerRow(home, rows[i]));
			assertEquals(rows[i], screens[i], shown(home).getClass());
		}
		// The icon in the row_icon_1 slot of a row opens a different screen from the row itself:
		// the calendar on Profile, friend search on Friends.
		tap(home, SocialUi.drawerRow(home, "Profile").findViewById(R.id.row_icon_1));
		assertEquals(CalendarFragment.class, shown(home).getClass());
		tap(home, SocialUi.drawerRow(home, "Friends").findViewById(R.id.row_icon_1));
		assertEquals(FindFriendsFragment.class, shown(home).getClass());
	}

	@Test
	public void backReturnsHomeAndThenLeaves() {
		AppHost.signedInUser("Alex", "Walker");
		ContainerActivity home = SocialUi.home();
		tap(home, SocialUi.drawerRow(home, "Chatter"));
		assertEquals(ChatterFragment.class, shown(home).getClass());

		// The first back from another fragment returns to the home fragment and resets the header
		// title, and it doesn't finish the activity.
		home.onBackPressed();
		AppHost.settle(1000);
		assertEquals(MainFragment.class, shown(home).getClass());
		assertEquals("Home", home.mActionBarHelper.getHeaderView().getText().toString());
		assertFalse(home.isFinishing());
		// Back while the home fragment shows finishes the activity.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/**
	 * Clicks the given view itself and then settles; unlike WorkoutUi.tap it doesn't climb to a
	 * clickable parent.
	 */
	private static void tap(ContainerActivity home, View view) {
		view.performClick();
		AppHost.settle(700);
	}

	private static Fragment shown(ContainerActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static Intent started() {
		// Takes the next intent started in this application off Robolectric's queue, so each check
		// must follow the tap that started its activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}
}
