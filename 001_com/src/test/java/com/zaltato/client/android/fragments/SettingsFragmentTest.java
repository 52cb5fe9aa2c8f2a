/*
 * Drives the Settings list in Robolectric, with servers started once per class and a device reset
 * before each test. The first test walks three parallel arrays by index: the row label, the screen
 * class a click on that row must launch, and a text that screen must show once started. Each
 * screen is finished and settled before the next row is clicked. The second test opens the rules
 * screen directly and taps Home in its drawer.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.DeveloperSettingsActivity;
import com.zaltato.client.android.activities.DisplaySettingsActivity;
import com.zaltato.client.android.activities.FriendsAndChatterSettingsActivity;
import com.zaltato.client.android.activities.NotificationsSettingsActivity;
import com.zaltato.client.android.activities.ProfileSettingsActivity;
import com.zaltato.client.android.activities.RewardPreferenceSettingsActivity;
import com.zaltato.client.android.activities.RulesAndRegulationsActivity;
import com.zaltato.client.android.activities.SettingsPage;
import com.zaltato.client.android.activities.SocialNetworkSettingsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Settings page lists the settings screens and each one opens and shows its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SettingsFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void eachSettingsScreenOpensFromTheSettingsPage() {
		String me = AppHost.signedInUser("Alex", "Walker");
		// The Tester role and the rules text are set on the server before the list is built; the
		// expected rows end with Developer settings, and the rules screen must show the second
		// line of this text.
		AppHost.backend.getStore().setRole(me, "Tester");
		AppHost.backend.getStore().setApplicationSetting("RulesAndRegulations", "Be fair.\nLog only what you did.");
		ListView list = SettingsPage.list();

		// The three arrays must stay equal in length and in list order, since index i of each
		// describes row i; for example, row 6 "Rules and regulations" must launch
		// RulesAndRegulationsActivity and show "Log only what you did."
		String[] rows = { "Profile", "Social networks", "Display", "Notifications", "Friends and chatter",
				"Reward programs", "Rules and regulations", "Developer settings" };
		Class<?>[] screens = { ProfileSettingsActivity.class, SocialNetworkSettingsActivity.class,
				DisplaySettingsActivity.class, NotificationsSettingsActivity.class,
				FriendsAndChatterSettingsActivity.class, RewardPreferenceSettingsActivity.class,
				RulesAndRegulationsActivity.class, DeveloperSettingsActivity.class };
		String[] shows = { "First name", "Google Fit", "Distance", "Daily reports", "Allow friend requests",
				"Instant rewards", "Log only what you did.", "Production" };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getAdapter().getItem(i));
			// The click passes no view, only position and id i; the intent the list fires is
			// checked by class name before that screen is started by hand.
			list.performItemClick(null, i, i);
			Intent intent = AppHost.nextIntent(3000);
			assertEquals(rows[i], screens[i].getName(), intent.getComponent().getClassName());
			Activity screen = AppHost.start(intent);
			AppHost.settle(1500);
			String texts = AppHost.texts(screen);
			assertTrue(rows[i] + ": " + texts, texts.contains(shows[i]));
			screen.finish();
			AppHost.settle(500);
		}
	}

	@Test
	public void drawerHomeOnTheRulesScreenLeavesTheScreenRunning() {
		AppHost.signedInUser("Alex", "Walker");
		Activity rules = AppHost.start(SettingsPage.open("Rules and regulations"));
		AppHost.settle(1500);
		ListView drawer = (ListView) rules.findViewById(R.id.list_view_drawer_menu);
		// Home is found by its row title among the drawer rows currently laid out; the test passes
		// only if tapping it leaves the rules screen unfinished.
		View home = null;
		for (int i = 0; i < drawer.getChildCount(); i++) {
			if ("Home".equals(((TextView) drawer.getChildAt(i).findViewById(R.id.row_title)).getText().toString())) {
				home = drawer.getChildAt(i);
			}
		}
		home.performClick();
		AppHost.settle(1000);
		assertFalse(rules.isFinishing());
	}
}
