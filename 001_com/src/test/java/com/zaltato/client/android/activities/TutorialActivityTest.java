/*
 * Tests the tutorial that ContainerActivity opens after a sign-up. firstStart mimics the sign-up
 * screens by starting SplashActivity with the Facebook state and SHOWTUTORIAL, waits for home,
 * then builds TutorialActivity from the intent home started. The tests page through the tutorial
 * with its next button, use the popup menus its images open, and check the haveNoXP extra, the
 * locked-earn overlay and which screens start.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.WorkoutUi;
import com.zaltato.client.android.fragments.FriendsFragment;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStore;

/** The tutorial a new account gets on its first start, and the locked-earn overlay. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void tutorialRunsOnFirstStartAndLeadsToFriends() {
		AppHost.signedInUser("Alex", "Walker");
		TutorialActivity tutorial = firstStart();
		// A user made by signedInUser gets haveNoXP false; the default passed is true, so a
		// missing extra would fail.
		assertFalse(tutorial.getIntent().getBooleanExtra("haveNoXP", true));
		String first = AppHost.texts(tutorial);
		// The message argument shows every text on screen if the check fails.
		assertTrue(first, first.contains("Track your workouts\nStart using Zaltato by tracking any activity you have done in the last 7 days."));

		tutorial.findViewById(R.id.nextButton).performClick();
		assertTrue(AppHost.texts(tutorial).contains("Earn Rewards"));
		tutorial.findViewById(R.id.nextButton).performClick();
		assertTrue(AppHost.texts(tutorial).contains("Share your progress"));
		// On the third page the next button reads Done.
		assertEquals("Done", ((Button) tutorial.findViewById(R.id.nextButton)).getText().toString());

		tutorial.findViewById(R.id.connect_image).performClick();
		// The menu the image opens is read from the application's latest popup window.
		View grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) WorkoutUi.find(grid, "Friends").getParent()).performClick();
		Intent friends = AppHost.nextIntent(3000);
		// open_fragment 6 makes home show FriendsFragment in frame_container, checked once home
		// has started and settled.
		assertEquals(6, friends.getIntExtra("open_fragment", 0));
		ContainerActivity home = (ContainerActivity) AppHost.start(friends);
		AppHost.settle(1000);
		assertEquals(FriendsFragment.class,
				home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
	}

	@Test
	public void earnStaysLockedWithoutXP() {
		BackendStore store = AppHost.backend.getStore();
		// This user is added straight to the store rather than through signedInUser, so exercise
		// types and two levels (level 2 at 100) are seeded here, and the uuid preference is set by
		// hand.
		store.addExerciseType("Walking", "Walking", true, true, 300, 0.5);
		store.addExerciseType("Running", "Running", true, true, 120, 1.5);
		store.addExerciseType("Yoga", "Yoga", false, false, 600, 0.1);
		store.addLevel(1, 0);
		store.addLevel(2, 100);
		String me = store.addUser("Nora", "New", null);
		PreferenceHelper.putStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid", me);
		TutorialActivity tutorial = firstStart();
		// The default passed is false, so only a real haveNoXP true passes, the case for a user
		// without XP.
		assertTrue(tutorial.getIntent().getBooleanExtra("haveNoXP", false));

		tutorial.findViewById(R.id.earn_image).performClick();
		// On the first page the earn image starts nothing; only after next does it open the
		// overlay.
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		tutorial.findViewById(R.id.nextButton).performClick();
		tutorial.findViewById(R.id.earn_image).performClick();
		Activity overlay = AppHost.start(shadowOf(tutorial).getNextStartedActivity());
		assertEquals(LockedEarnOverlayActivity.class, overlay.getClass());
		assertTrue(AppHost.texts(overlay).contains("Rewards are locked"));
		// Tapping anywhere on the overlay finishes it.
		overlay.findViewById(R.id.overlayLayout).performClick();
		assertTrue(overlay.isFinishing());
	}

	@Test
	public void workoutNowWithNoStoredActivityKeepsTheTutorial() {
		AppHost.signedInUser("Alex", "Walker");
		TutorialActivity tutorial = firstStart();
		tutorial.findViewById(R.id.track_image).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) WorkoutUi.find(menu, "Workout Now").getParent()).performClick();
		// With no stored activity, Workout Now starts nothing and the tutorial stays open.
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		assertFalse(tutorial.isFinishing());
	}

	/** Signs up as the sign-up screens do (Splash with SHOWTUTORIAL) and returns the tutorial the home opens. */
	private static TutorialActivity firstStart() {
		Intent signedUp = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra(SplashActivity.STATE, SplashActivity.STATE_CREATE_FROM_FACEBOOK).putExtra("SHOWTUTORIAL", "yes");
		AppHost.start(signedUp);
		// Splash must lead to ContainerActivity, which then starts TutorialActivity within 5
		// seconds.
		assertEquals(ContainerActivity.class, AppHost.next(20000).getClass());
		Intent tutorial = AppHost.nextIntent(5000);
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// The tutorial is built from home's intent so that its extras, such as haveNoXP, are the
		// ones home set.
		return Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
	}
}
