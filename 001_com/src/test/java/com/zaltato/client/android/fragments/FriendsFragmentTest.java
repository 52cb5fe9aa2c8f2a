/*
 * Walks the friends screens under Robolectric against the stub backend. A seeded friend request is
 * either accepted or ignored. After acceptance, the friend's board row, comparison screen, nudge,
 * workout alerts, profile and block are each checked on screen and in the backend's store and
 * social routes. Each test gets a fresh device and picks up the store and social routes before
 * running.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.FriendComparisionAcitivity;
import com.zaltato.client.android.activities.FriendProfileActivity;
import com.zaltato.client.android.activities.FriendRequestsActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStore;
import stubs.backend.SocialRoutes;

/** Friend requests, the friends board, comparing, nudging, a friend's profile and blocking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FriendsFragmentTest {

	private BackendStore store;
	private SocialRoutes social;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
		store = AppHost.backend.getStore();
		social = AppHost.backend.getSocial();
	}

	@Test
	public void acceptedFriendIsComparedNudgedShownAndBlocked() {
		String me = AppHost.signedInUser("Alex", "Walker");
		String sam = store.addUser("Sam", "Runner", null);
		// This seeds one Running session from an hour ago. On the board row below, 1200 s shows as
		// (20min) and the last value as 80 XP.
		store.addExerciseSession(sam, "Running", System.currentTimeMillis() - 3600000L, 1200, 3000, 80);
		social.addFriendRequest(sam, me);
		ContainerActivity home = SocialUi.home();
		SocialUi.drawer(home, "Friends");
		assertTrue(AppHost.texts(home), AppHost.texts(home).contains("1 pending friend request(s)"));

		SocialUi.tap(home, R.id.friendsCountLayout);
		Activity requests = AppHost.next(5000);
		assertEquals(FriendRequestsActivity.class, requests.getClass());
		SocialUi.tap(requests, "Accept");
		// Accepting makes the friendship two-way and removes the pending request.
		assertTrue(store.getFriendIds(me).contains(sam) && store.getFriendIds(sam).contains(me));
		assertTrue(social.getPendingRequesters(me).isEmpty());
		requests.finish();

		// Reopening the drawer reloads the board so that it includes the new friend's row.
		SocialUi.drawer(home, "Friends");
		assertTrue(AppHost.texts(home), AppHost.texts(home).contains("Sam Runner\nNovice\n80\nXP\n(20min)"));
		SocialUi.tap(home, "Sam Runner");
		Activity compare = AppHost.next(5000);
		AppHost.settle(2000);
		assertEquals(FriendComparisionAcitivity.class, compare.getClass());
		assertTrue(AppHost.texts(compare), AppHost.texts(compare).contains("XP earned\nThis Week"));
		SocialUi.tap(compare, "Nudge");
		assertEquals("Sam Runner was nudged.", ShadowToast.getTextOfLatestToast());
		assertEquals("Alex nudged you. Time to get moving!", social.getNudges(sam).get(0).get("message").getAsString());
		((ViewGroup) compare.findViewById(R.id.notificationToggle)).getChildAt(1).performClick();
		AppHost.settle(2000);
		assertEquals(Arrays.asList(sam), social.getWatchedIds(me));
		assertTrue(AppHost.texts(compare), AppHost.texts(compare).contains("Tell me when they work out\nOn"));
		compare.finish();

		// The name's text view sits inside the row, so the test climbs its parents until one
		// contains the thumbnail.
		View row = (View) SocialUi.find(home.getWindow().getDecorView(), "Sam Runner").getParent();
		while (row.findViewById(R.id.imgThumbnail) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.imgThumbnail).performClick();
		Activity profile = AppHost.next(5000);
		AppHost.settle(2000);
		assertEquals(FriendProfileActivity.class, profile.getClass());
		assertTrue(AppHost.texts(profile), AppHost.texts(profile).contains("Sam\nRunner"));

		shadowOf(profile).clickMenuItem(R.id.custom_menu_remove_friend);
		// Blocking from the remove-friend dialog records the block and removes the friendship in
		// both directions.
		SocialUi.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Block");
		assertTrue(social.isBlocked(me, sam));
		assertFalse(store.getFriendIds(me).contains(sam) || store.getFriendIds(sam).contains(me));
	}

	@Test
	public void ignoredRequestMakesNoFriendship() {
		String me = AppHost.signedInUser("Alex", "Walker");
		String sam = store.addUser("Sam", "Runner", null);
		social.addFriendRequest(sam, me);
		ContainerActivity home = SocialUi.home();
		SocialUi.drawer(home, "Friends");
		SocialUi.tap(home, R.id.friendsCountLayout);
		Activity requests = AppHost.next(5000);
		SocialUi.tap(requests, "Ignore");

		// Ignoring empties the request list without creating a friendship on either side.
		assertTrue(AppHost.texts(requests), AppHost.texts(requests).contains("No pending friend requests."));
		assertTrue(social.getPendingRequesters(me).isEmpty());
		assertFalse(store.getFriendIds(me).contains(sam));
	}
}
