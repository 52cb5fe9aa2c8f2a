/*
 * Checks the notification settings screen, which is opened through SettingsPage and laid out on a
 * tall w400dp-h1200dp screen. The first test turns medal alerts off and takes the screen through
 * pause, stop and destroy. The choice must then be in the local preferences and in the server's
 * user settings bit, and a reopened screen must show it, with daily reports still on. The second
 * test sets up a watched friend and a chatter room on the backend, taps the friend's toggle to
 * unwatch them, then taps the room's toggle to subscribe to new comments. tapButtonIn reaches into
 * the custom toggles to click their visible button.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorlanix.SocialStore;
import com.lorlanix.notifications.SubscriptionType;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.components.Switch;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The medal alerts choice is kept on the device and on the server and comes back after a
 * restart; a watched friend is unwatched and a chatter room subscribed from the same screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class NotificationsSettingsActivityTest {

	/** EnabledFeaturesFlags.USERPREF_DISABLE_MEDAL_NOTIF: set while medal alerts are off. */
	private static final long NO_MEDAL_ALERTS = 1L << 3;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void medalAlertsChoiceIsStoredAndReadBackAfterARestart() {
		String me = AppHost.signedInUser("Alex", "Walker");
		ActivityController<NotificationsSettingsActivity> screen = openNotifications();
		Switch medalAlerts = (Switch) screen.get().findViewById(R.id.btnMedalAlerts);
		// Medal alerts start switched on for a new user.
		assertTrue(medalAlerts.isChecked());

		medalAlerts.performClick();
		// The screen goes through pause, stop and destroy before the checks, so they see what was
		// stored at whichever lifecycle step stores it.
		screen.pause().stop().destroy();
		AppHost.settle(2000);
		assertFalse(PreferenceHelper.getBooleanPreference(RuntimeEnvironment.getApplication(),
				"zaltatoPushNotificationPrefs", "medalAlerts", true));
		// Only bit 3 (value 8) of the server's settings is checked; any other bits are ignored.
		assertEquals(NO_MEDAL_ALERTS, DisplaySettingsActivityTest.userSettings(me) & NO_MEDAL_ALERTS);

		screen = openNotifications();
		assertFalse(((Switch) screen.get().findViewById(R.id.btnMedalAlerts)).isChecked());
		// Reopening reads the choice back, and turning medal alerts off leaves daily reports on.
		assertTrue(((Switch) screen.get().findViewById(R.id.btnDailyReports)).isChecked());
		assertEquals(NO_MEDAL_ALERTS, DisplaySettingsActivityTest.userSettings(me) & NO_MEDAL_ALERTS);
	}

	@Test
	public void watchedFriendIsUnwatchedAndARoomSubscribed() throws Exception {
		String me = AppHost.signedInUser("Alex", "Walker");
		// Takes the user's first friend from the store; the first row checked below is expected to
		// be this friend, Dana Friend.
		String dana = AppHost.backend.getStore().getFriendIds(me).get(0);
		// The friend is marked as watched on the server before the screen opens, so the screen has
		// a watched friend to show.
		WebServiceHelper.INSTANCE.putOnWebService(APIConstants.WATCH_URL + dana, me, "");
		AppHost.backend.getSocial().addChatterTopic("Running club", "All about running",
				"running", 1, "Sports");
		NotificationsSettingsActivity screen = openNotifications().get();

		TableRow friend = (TableRow) ((TableLayout) screen.findViewById(R.id.friendsNotificationsSettings)).getChildAt(0);
		assertEquals("Dana Friend", ((TextView) friend.findViewById(R.id.friend_name)).getText().toString());
		tapButtonIn(friend.findViewById(R.id.friend_notification_status));
		AppHost.settle(1500);
		// After the tap the server lists no watched ids for the user.
		assertTrue(AppHost.backend.getSocial().getWatchedIds(me).isEmpty());
		assertEquals("You will no longer be told when they work out.", ShadowToast.getTextOfLatestToast());

		TableLayout rooms = (TableLayout) screen.findViewById(R.id.socializeNotificationsSettings);
		// Row 0 of the rooms table is a header reading Rooms, so the first room is at row 1.
		assertEquals("Rooms", ((TextView) rooms.getChildAt(0).findViewById(R.id.chatter_entity_header)).getText().toString());
		TableRow room = (TableRow) rooms.getChildAt(1);
		assertEquals("Running club", ((TextView) room.findViewById(R.id.chatter_entity)).getText().toString());
		tapButtonIn(room.findViewById(R.id.chatter_entity_subcription_status));
		AppHost.settle(500);
		// Subscribing records a NEW_COMMENTS subscription for the room's topic.
		assertTrue(SocialStore.isSubscribed("http://app.example/running", SubscriptionType.NEW_COMMENTS));
	}

	private static ActivityController<NotificationsSettingsActivity> openNotifications() {
		Intent intent = SettingsPage.open("Notifications");
		ActivityController<NotificationsSettingsActivity> controller = Robolectric
				.buildActivity(NotificationsSettingsActivity.class, intent).setup();
		// Settles for 2000 after setup, before the caller reads the screen.
		AppHost.settle(2000);
		return controller;
	}

	/** The toggles draw their own button; taps land on the visible child. */
	private static void tapButtonIn(View toggle) {
		// The toggle must be a ViewGroup; only its first child that is both visible and clickable
		// is clicked.
		ViewGroup group = (ViewGroup) toggle;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getVisibility() == View.VISIBLE && group.getChildAt(i).isClickable()) {
				group.getChildAt(i).performClick();
				return;
			}
		}
		// A toggle with no visible clickable child fails the test here instead of passing
		// silently.
		throw new AssertionError("nothing to tap in " + toggle);
	}
}
