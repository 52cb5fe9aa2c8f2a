/*
 * Tests the co-workers board and the level-info parcel it relies on. The first test gives the user
 * the co-workers system flag and puts users in company groups through verified email domains. It
 * checks that only same-company users are ranked, then goes from the board to the comparison
 * screen, nudges, and opens the profile. The second test round-trips LevelInfo through a Parcel
 * and reads its monthly active days.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.CoworkerComparisionActivity;
import com.zaltato.client.android.activities.CoworkerProfileActivity;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStore;
import stubs.backend.SocialRoutes;

/** The company board of verified co-workers, comparing, nudging and a co-worker's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class CoworkersFragmentTest {

	/** The system flag that gives a user the co-workers menu (SystemFlags.USERPREF_COWORKER_STUFF). */
	private static final long COWORKER_PROGRAM = 1L << 55;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void coworkersAreRankedComparedNudgedAndShown() {
		BackendStore store = AppHost.backend.getStore();
		SocialRoutes social = AppHost.backend.getSocial();
		String me = AppHost.signedInUser("Alex", "Walker");
		// Bit 55 in the system settings adds the Co-workers row to the drawer.
		store.setSystemSettings(me, COWORKER_PROGRAM);
		String kim = store.addUser("Kim", "Coder", null);
		String lee = store.addUser("Lee", "Elsewhere", null);
		// Kim's session of 1800 s shows as "(30min)"; its last argument, 200, matches the 200 XP
		// on the board.
		store.addExerciseSession(kim, "Running", System.currentTimeMillis() - 3600000L, 1800, 4000, 200);
		social.addCompanyGroup("acme.example", "Acme");
		social.addCompanyGroup("other.example", "Other");
		// Verified emails put the user and Kim in acme.example and Lee in other.example, so Lee
		// never appears on the board.
		social.addVerifiedEmail(me, "alex@acme.example");
		social.addVerifiedEmail(kim, "kim@acme.example");
		social.addVerifiedEmail(lee, "lee@other.example");
		ContainerActivity home = SocialUi.home();
		SocialUi.drawer(home, "Co-workers");

		String board = AppHost.texts(home);
		// Kim ranks first with the Acolyte level and 200 XP, and the signed-in user is second,
		// shown as "You".
		assertTrue(board, board.contains("1\nKim Coder\nAcolyte\n200\nXP\n(30min)\n2\nYou\n"));
		assertFalse(board, board.contains("Lee"));

		SocialUi.tap(home, "Kim Coder");
		Activity compare = AppHost.next(5000);
		AppHost.settle(2000);
		assertEquals(CoworkerComparisionActivity.class, compare.getClass());
		SocialUi.tap(compare, "Nudge");
		assertEquals("Kim Coder was nudged.", ShadowToast.getTextOfLatestToast());
		// The nudge is stored for Kim with the sender's id under fromUUID.
		assertEquals(me, social.getNudges(kim).get(0).get("fromUUID").getAsString());
		SocialUi.tap(compare, R.id.imgOtherImage);
		Activity profile = AppHost.next(5000);
		AppHost.settle(2000);
		assertEquals(CoworkerProfileActivity.class, profile.getClass());
		assertTrue(AppHost.texts(profile), AppHost.texts(profile).contains("Kim\nCoder"));
	}

	/** A co-worker's level info reaches the profile screen parcelled; monthly active days must survive. */
	@Test
	public void monthlyActiveDaysSurviveTheParcel() {
		LevelInfo sent = new LevelInfo();
		sent.thisMonthActiveDays = 12;
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// The parcel is rewound to position 0 so createFromParcel reads from where writeToParcel
		// began.
		parcel.setDataPosition(0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With xpRankBy set to Monthly, getActiveDays returns the monthly count, so the 12 written
		// must come back as 12.
		PreferenceHelper.putStringPreference(activity, "displayPrefs", "xpRankBy", "Monthly");
		assertEquals(12, LevelInfo.CREATOR.createFromParcel(parcel).getActiveDays(activity));
	}
}
