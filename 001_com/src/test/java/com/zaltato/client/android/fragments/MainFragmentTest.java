/*
 * Robolectric tests of the home screen against the test backend, which is started once per class
 * and reset per test through AppHost's device setup. Each test seeds the backend store, follows
 * the launcher to the home intent with homeIntent, starts the container, settles, and reads the
 * rendered texts. The timeline test scrolls the list to two positions, because a ListView only
 * builds rows while they are in view. The invite test goes through the invite dialog, the mail
 * composer, a pause and resume, and a floating text screen, and checks lifetime XP on the server
 * after each step.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.WorkoutUi;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.FloatingTextDialog;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendStore;

/** The home timeline with the user's level and week, its empty state and its invite bonus. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	/**
	 * One hour in milliseconds, used to place the friend's run three hours before now.
	 */
	private static final long HOUR = 3600 * 1000L;

	@BeforeClass
	public static void servers() throws Exception {
		// Runs once for the whole class, so every test shares the same servers and the store they
		// hold.
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void homeShowsTheLevelTheWeekAndTheTimeline() {
		String me = AppHost.signedInUser("Alex", "Walker");
		BackendStore store = AppHost.backend.getStore();
		// The signed-in user's first friend; the feed assertions below expect this friend to show
		// up as Dana.
		String dana = store.getFriendIds(me).get(0);
		// 1500 seconds of running is shown in the feed as "for 25 min" (1500 / 60 = 25).
		store.addExerciseSession(dana, "Running", System.currentTimeMillis() - 3 * HOUR, 1500, 4000, 80);
		store.addMedal("EarlyBird", "Early Bird", "Worked out before 7", "Before 7 in the morning", "early.png", 20);
		store.awardMedal(dana, "EarlyBird", null);
		// Read before the screen opens, so the week total is checked against the server's own
		// figure rather than a fixed number.
		JsonObject level = store.levelInfoJson(me);

		ContainerActivity home = (ContainerActivity) AppHost.start(homeIntent());
		AppHost.settle(4000);
		String header = AppHost.texts(home);
		// AppHost.texts joins the rendered texts, so the name, level and remaining XP have to
		// appear on consecutive lines in this order.
		assertTrue(header, header.contains("Alex\nLevel 2\n250 XP to the next level"));
		assertTrue(header, header.contains("This week"));
		assertTrue(header, header.contains(level.get("thisWeekXP").getAsInt() + "\nXP"));

		// Rows further down are only built once they are scrolled into view, so the texts at
		// positions 3 and 7 are joined before checking.
		String feed = scrolledTexts(home, 3) + scrolledTexts(home, 7);
		assertTrue(feed, feed.contains("Dana won the Early Bird medal"));
		assertTrue(feed, feed.contains("Dana did Running\nfor 25 min"));
		// The Yoga and Walking rows are not added by this test; they come from AppHost's seeding
		// of the signed-in user.
		assertTrue(feed, feed.contains("You did Yoga\nfor 45 min"));
		assertTrue(feed, feed.contains("You did Walking\nfor 30 min"));
		assertTrue(feed, feed.contains("Alex reached level 2"));
	}

	@Test
	public void emptyTimelineShowsOnlyTheUserRows() {
		BackendStore store = AppHost.backend.getStore();
		// The store is built by hand here, with no friends and no sessions, so the timeline has
		// nothing to show.
		store.addExerciseType("Walking", "Walking", true, true, 300, 0.5);
		store.addExerciseType("Running", "Running", true, true, 120, 1.5);
		store.addExerciseType("Yoga", "Yoga", false, false, 600, 0.1);
		store.addLevel(1, 0);
		// Level 2 starts at 100 XP, so a new user with 0 XP sees "100 XP to the next level" (100 -
		// 0).
		store.addLevel(2, 100);
		String me = store.addUser("Nora", "New", null);
		// Writing the uuid preference signs the app in as this user without going through
		// signedInUser.
		PreferenceHelper.putStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid", me);

		ContainerActivity home = (ContainerActivity) AppHost.start(homeIntent());
		AppHost.settle(4000);
		ListView list = (ListView) home.findViewById(R.id.list);
		// Three rows and nothing else: the list holds only the user rows and no feed entries.
		assertEquals(3, list.getAdapter().getCount());
		String texts = AppHost.texts(home);
		assertTrue(texts, texts.contains("Nora\nLevel 1\n100 XP to the next level"));
		// Every session row reads "... did ...", so the absence of " did " shows that no workout
		// is listed.
		assertFalse(texts, texts.contains(" did "));
	}

	@Test
	public void inviteBannerPaysItsBonusOnceADay() {
		String me = AppHost.signedInUser("Alex", "Walker");
		AppHost.backend.getTimeline().addBanner(me, "Invite your friends", "invite.png", "inviteFriends");
		// A controller is kept so the test can pause and resume the screen, as happens when the
		// user comes back from the mail app.
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, homeIntent()).setup();
		ContainerActivity home = controller.get();
		AppHost.settle(4000);
		// Scrolls the list so the invite banner row is built.
		scrolledTexts(home, 3);

		inviteByMail(home);
		// The started intent wraps the mail intent in EXTRA_INTENT; the mail text is read from
		// that inner intent.
		Intent composer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String mail = composer.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(mail, mail.contains("http://invite.example/s/"));
		// The bonus message only appears after the screen is paused and resumed, that is, on the
		// return from the composer.
		controller.pause().resume();
		assertEquals("+10 XP for inviting friends by e-mail!", floatingText());
		// The figure includes the 10 XP just announced; the second invite below must leave it at
		// 160.
		assertEquals(160, lifetimeXP(me));

		inviteByMail(home);
		controller.pause().resume();
		// A second invite on the same day gets the refusal text and no extra XP.
		assertEquals("You already got this bonus today", floatingText());
		assertEquals(160, lifetimeXP(me));
	}

	/** The launcher's route to the home screen for the signed-in user. */
	private static Intent homeIntent() {
		// Starts the launcher and takes the first activity it starts within 20000 ms as the route
		// to the home screen.
		AppHost.start(AppHost.launcher());
		return AppHost.nextIntent(20000);
	}

	private static String scrolledTexts(ContainerActivity home, int position) {
		((ListView) home.findViewById(R.id.list)).setSelection(position);
		AppHost.settle(500);
		return AppHost.texts(home);
	}

	private static void inviteByMail(ContainerActivity home) {
		((View) WorkoutUi.find(home.findViewById(R.id.list), "Invite your friends").getParent()).performClick();
		AppHost.settle(300);
		Dialog invite = ShadowDialog.getLatestDialog();
		invite.findViewById(R.id.buttonEmailInvite).performClick();
		// Waits long enough for the composer to be started before the caller reads the next
		// started activity.
		AppHost.settle(1500);
	}

	private static String floatingText() {
		Intent intent = AppHost.nextIntent(5000);
		// The next started screen must be the floating text dialog; it is started by hand so its
		// message can be read.
		assertEquals(FloatingTextDialog.class.getName(), intent.getComponent().getClassName());
		return ((TextView) AppHost.start(intent).findViewById(R.id.txtMessage)).getText().toString();
	}

	private static int lifetimeXP(String userId) {
		// Reads the total from the server store rather than the screen, so it also counts XP the
		// UI has not yet shown.
		return AppHost.backend.getStore().levelInfoJson(userId).get("lifetimeXP").getAsInt();
	}
}
