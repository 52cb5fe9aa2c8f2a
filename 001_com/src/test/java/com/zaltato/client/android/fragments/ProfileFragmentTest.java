/*
 * Robolectric tests of the user's own profile on a fixed 360x800dp screen, with servers started
 * once per class. Each test creates users through WorkoutUi.quietUser and the backend store, opens
 * the home screen, goes to Profile through the drawer, and waits for the lifetime XP figure before
 * checking anything else. The Activity and Medals tabs are then switched inside the view pager to
 * check the workout list, the medal tiles, the medal detail screen, and the empty-state texts for
 * a user with nothing logged.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.WorkoutUi;
import com.zaltato.client.android.activities.MedalDetailActivity;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendStore;

/** The own profile shows level, lifetime and period totals, medals and the workout list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ProfileFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Test
	public void profileShowsLevelTotalsMedalsAndWorkouts() {
		BackendStore store = AppHost.backend.getStore();
		// Walking 30 min (60 XP) two days ago, Yoga 45 min (90 XP) yesterday, and a medal (20 XP).
		String me = WorkoutUi.quietUser("Alex", "Walker");
		store.addMedal("EarlyBird", "Early Bird", "Worked out early", "You worked out before 7am.", "EarlyBird.png", 20);
		store.awardMedal(me, "EarlyBird", null);
		JsonObject level = store.levelInfoJson(me);
		Activity container = WorkoutUi.home();

		WorkoutUi.drawer(container, "Profile");
		// 170 = 60 + 90 + 20, the two seeded workouts plus the medal. The check polls for up to
		// 5000 ms instead of reading once, because the figure is not yet on screen when the drawer
		// closes.
		assertTrue(WorkoutUi.await(5000, () -> "170".equals(text(container, R.id.txtXPLifetime))));
		assertEquals("Alex", text(container, R.id.txtUserFirstName));
		assertEquals("2", text(container, R.id.txtUserLevel));
		View pager = container.findViewById(R.id.viewPager);
		// "%,d" adds grouping separators the way the screen formats the totals, for example 1,234.
		assertEquals(String.format("%,d", level.get("thisWeekXP").getAsInt()), text(pager, R.id.txtThisWeekXP));
		assertEquals(String.format("%,d", level.get("thisMonthXP").getAsInt()), text(pager, R.id.txtThisMonthXP));

		// The tab contents live in the view pager, so the lookups below search the pager and not
		// the whole activity.
		WorkoutUi.tap(container.findViewById(R.id.txtTabItemActivity));
		assertNotNull(WorkoutUi.find(pager, "Walking"));
		assertNotNull(WorkoutUi.find(pager, "Yoga"));

		WorkoutUi.tap(container.findViewById(R.id.txtTabItemMedals));
		View tile = WorkoutUi.view(pager, "Early Bird");
		// Climbs from the tile's text to the view that is a direct child of the grid, because
		// performItemClick needs that item view and its position.
		while (!(tile.getParent() instanceof AdapterView)) {
			tile = (View) tile.getParent();
		}
		AdapterView<?> medals = (AdapterView<?>) tile.getParent();
		medals.performItemClick(tile, medals.getPositionForView(tile), 0);
		// Robolectric does not launch started activities itself, so the intent the medal tap sent
		// is started by hand.
		Activity medal = AppHost.start(WorkoutUi.started());
		AppHost.settle(500);
		assertEquals(MedalDetailActivity.class, medal.getClass());
		assertTrue(WorkoutUi.texts(medal).contains("You worked out before 7am."));
	}

	@Test
	public void userWithoutWorkoutsOrMedalsIsToldSo() {
		BackendStore store = AppHost.backend.getStore();
		// The server as AppHost seeds it (exercises, levels, a friend), signed in as a newcomer.
		String friend = WorkoutUi.quietUser("Alex", "Walker");
		String newcomer = store.addUser("Nora", "New", null);
		store.addFriend(newcomer, friend);
		JsonObject quiet = new JsonObject();
		quiet.addProperty("userSettings", 1L << 52);
		store.updateUser(newcomer, quiet);
		// Writing the uuid preference makes the app sign in as the newcomer instead of the seeded
		// user.
		PreferenceHelper.putStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid", newcomer);
		Activity container = WorkoutUi.home();

		WorkoutUi.drawer(container, "Profile");
		assertTrue(WorkoutUi.await(5000, () -> "0".equals(text(container, R.id.txtXPLifetime))));
		View pager = container.findViewById(R.id.viewPager);
		WorkoutUi.tap(container.findViewById(R.id.txtTabItemMedals));
		// The empty texts are checked per tab, since each tab fills the pager with its own
		// content.
		assertNotNull(WorkoutUi.find(pager, "No medals yet."));
		WorkoutUi.tap(container.findViewById(R.id.txtTabItemActivity));
		assertNotNull(WorkoutUi.find(pager, "No activity yet."));
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Returns null when the view is missing, so the await loops above keep polling while the
	 * profile is still loading instead of throwing.
	 */
	private static String text(View root, int id) {
		View view = root.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}
}
