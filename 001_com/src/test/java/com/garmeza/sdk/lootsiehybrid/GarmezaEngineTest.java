/*
 * Drives the native rewards SDK end to end under Robolectric, against rewards servers that AppHost
 * starts once per class. Most tests reach the home screen through home(), which lets the app's own
 * start run init. They then act on GarmezaEngine or Garmeza and wait with AppHost.settle before
 * checking both the client and the server's RewardsStore. serverUser links the two by looking up
 * the store's user for the current DataModel.userSessionToken, so it is only meaningful after init
 * has stored a token.
 */
package com.garmeza.sdk.lootsiehybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.garmeza.sdk.SdkProcess;
import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IGetSessionTokens;
import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.PreferencesHandler;
import com.garmeza.sdk.viewcontrollers.GarmezaPageBorderActivity;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.activities.ContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.rewards.RewardsStore;

/**
 * Native rewards SDK: the app's start initializes it against the rewards server;
 * achievements reported as the saved-list and self-report screens report them; session tokens,
 * location, session times, sign-out and the notification setting.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmezaEngineTest {

	/**
	 * Key under which the store registers this app; every lookup of the app and its users in the
	 * store goes through it.
	 */
	private static final String KEY = "YOUR_GARMEZA_APP_KEY";

	/**
	 * fresh runs here too, so that state left by an earlier test class in the same run does not
	 * carry in.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		SdkProcess.fresh();
	}

	@After
	public void endProcess() {
		SdkProcess.fresh();
	}

	@Test
	public void appStartInitializesTheSdkAsAGuestOfTheApp() {
		home();
		assertTrue(GarmezaEngine.isRunning());
		RewardsStore.User guest = serverUser();
		assertTrue(guest.guest);
		assertEquals("Zaltato", GarmezaEngine.getAppAchievements().get(0).id);
		// A new guest starts at 0 LP, and the start records a SessionStartTime activity for that
		// guest on the server.
		assertEquals(0, GarmezaEngine.getInstance().getUserAccount().totalLp);
		assertTrue(hasActivity(guest, "SessionStartTime"));
	}

	@Test
	public void switchedOffOrUnknownAppDoesNotStart() {
		Application app = RuntimeEnvironment.getApplication();
		// First case: a known key for which the server has the SDK switched off; finally restores
		// the flag, so later tests using KEY still start even if an assertion fails.
		AppHost.rewards.setSdkEnabled(KEY, false);
		try {
			// Resets before init so that this init starts from no engine state.
			SdkProcess.fresh();
			InitResult result = new InitResult();
			Garmeza.init(app, KEY, result);
			AppHost.settle(1500);
			assertEquals("failure", result.outcome);
			assertFalse(GarmezaEngine.isRunning());
		} finally {
			AppHost.rewards.setSdkEnabled(KEY, true);
		}

		// Second case: a key the server does not know also ends in onInitFailure and leaves the
		// engine stopped.
		SdkProcess.fresh();
		InitResult result = new InitResult();
		Garmeza.init(app, "NOT_A_REGISTERED_KEY", result);
		AppHost.settle(1500);
		assertEquals("failure", result.outcome);
		assertFalse(GarmezaEngine.isRunning());
	}

	@Test
	public void reachedAchievementCreditsItsPointsAndShowsThePopup() {
		Activity home = home();
		Events events = new Events();
		// The first report of Zaltato credits 100 LP both on the server and in the client's cached
		// account, and shows the popup text.
		Garmeza.AchievementReached(ContainerActivity.activityGarmeza, "Zaltato", "default", events);
		AppHost.settle(1000);

		assertTrue(events.list.contains("success"));
		assertEquals(100, serverUser().balance);
		assertEquals(100, GarmezaEngine.getInstance().getUserAccount().totalLp);
		assertTrue(AppHost.texts(home).contains("You've earned 100 Garmeza Points"));

		// Tapping the popup opens the rewards page.
		popup(home).performClick();
		assertEquals(GarmezaPageBorderActivity.class.getName(), AppHost.nextIntent(3000).getComponent().getClassName());

		// Marathon is expected to fail: the last callback recorded is failed and the balance stays
		// at 100, so no points were added.
		Garmeza.AchievementReached(ContainerActivity.activityGarmeza, "Marathon", "default", events);
		AppHost.settle(1000);
		assertEquals("failed", events.list.get(events.list.size() - 1));
		assertEquals(100, serverUser().balance);
	}

	@Test
	public void achievementReportedBeforeInitIsSentOnceInitCompletes() {
		// home() first, so the app's screens exist; fresh then clears the engine, so the report
		// arrives while no SDK is initialized.
		Activity host = home();
		SdkProcess.fresh();
		Events events = new Events();
		Garmeza.AchievementReached(host, "Zaltato", "default", events);
		// No callback has run yet; the report only completes after the init below.
		assertTrue(events.list.isEmpty());

		// A null init callback is accepted; the 3000 ms settle gives init and the waiting report
		// time to finish, after which the report succeeds and credits 100.
		Garmeza.init(RuntimeEnvironment.getApplication(), KEY, null);
		AppHost.settle(3000);
		assertTrue(events.list.contains("success"));
		assertEquals(100, serverUser().balance);
	}

	@Test
	public void sessionTokensAreTheServersOpenSessions() throws Exception {
		home();
		final String[] tokens = new String[1];
		// tokens[0] is read right after the call with no settle, so the callback is expected to
		// run synchronously; on failure the string failed is not JSON and the JSONObject
		// constructor would throw.
		GarmezaEngine.getSessionTokens(new IGetSessionTokens() {
			@Override
			public void onGarmezaGetSessionTokensSucess(String json) {
				tokens[0] = json;
			}

			@Override
			public void onGarmezaGetSessionTokensFailed() {
				tokens[0] = "failed";
			}
		});
		// The user token must match an open session on the server, and the API token must equal
		// the one in DataModel.
		JSONObject json = new JSONObject(tokens[0]);
		RewardsStore store = AppHost.rewards.getStore();
		assertNotNull(store.userOf(store.appOf(KEY), json.getString("userSessionToken")));
		assertEquals(DataModel.apiSessionToken, json.getString("apiSessionToken"));
	}

	@Test
	public void locationIsStoredEvenWithDecimalCommas() {
		home();
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma (52,5), so this checks that the
		// coordinates still reach the server as 52.5 and 13.25; finally restores the previous
		// default.
		Locale.setDefault(Locale.GERMANY);
		try {
			GarmezaEngine.setLocation(52.5f, 13.25f);
			AppHost.settle(1000);
		} finally {
			Locale.setDefault(locale);
		}
		// last() takes the newest stored location, which must belong to the current user.
		RewardsStore.Location location = last(AppHost.rewards.getStore().locations());
		assertEquals(serverUser().id, location.userId);
		assertEquals(52.5, location.lat, 0.0001);
		assertEquals(13.25, location.lng, 0.0001);
	}

	@Test
	public void pauseAndResumeReportSessionTimes() {
		home();
		// onPause must report both end time and duration; onResume then adds exactly one more
		// SessionStartTime, counted against the number before it because home() already logged
		// one.
		GarmezaEngine.getInstance().onPause();
		AppHost.settle(1000);
		RewardsStore.User guest = serverUser();
		assertTrue(hasActivity(guest, "SessionEndTime"));
		assertTrue(hasActivity(guest, "SessionDuration"));
		int starts = count(guest, "SessionStartTime");
		GarmezaEngine.getInstance().onResume();
		AppHost.settle(1000);
		assertEquals(starts + 1, count(guest, "SessionStartTime"));
	}

	@Test
	public void signOutEndsTheUserSession() {
		home();
		Application app = RuntimeEnvironment.getApplication();
		RewardsStore store = AppHost.rewards.getStore();
		// The token must be open on the server before sign-out, so the later null lookup shows
		// that the session was ended and not that it never existed.
		String token = DataModel.userSessionToken;
		assertNotNull(store.userOf(store.appOf(KEY), token));

		GarmezaEngine.signOut();
		AppHost.settle(1000);
		assertNull(store.userOf(store.appOf(KEY), token));
		// Sign-out must also clear the token saved in preferences and the engine's account.
		assertNull(PreferencesHandler.getString("com.garmeza.sdk.user_session_token", app));
		assertNull(GarmezaEngine.getInstance().getUserAccount());
	}

	@Test
	public void notificationSettingPicksTheOpeningPageOrTurnsThePopupOff() {
		Activity home = home();
		// With notifications disabled, the points are still credited but no popup text appears.
		GarmezaEngine.setNotificationConfiguration(GARMEZA_NOTIFICATION_CONFIGURATION.notify_to_disabled);
		Garmeza.AchievementReached(ContainerActivity.activityGarmeza, "Zaltato", "default", null);
		AppHost.settle(1000);
		assertEquals(100, serverUser().balance);
		assertFalse(AppHost.texts(home).contains("Garmeza Points"));

		// With the achievements setting, showRewardsPage opens on the achievements page: it shows
		// 100 / 100 LP for Zaltato and no reward such as WATER BOTTLE.
		GarmezaEngine.setNotificationConfiguration(GARMEZA_NOTIFICATION_CONFIGURATION.notify_to_achievementsPage);
		Garmeza.showRewardsPage(home);
		String page = AppHost.texts(AppHost.next(3000));
		assertTrue(page.contains("100 / 100 LP"));
		assertFalse(page.contains("WATER BOTTLE"));
	}

	/** From the launcher to the home screen, signed in, with the SDK's start finished. */
	private static Activity home() {
		AppHost.device();
		AppHost.signedInUser("Alex", "Walker");
		AppHost.start(AppHost.launcher());
		Activity home = AppHost.next(20000);
		AppHost.settle(1000);
		return home;
	}

	private static RewardsStore.User serverUser() {
		RewardsStore store = AppHost.rewards.getStore();
		// Returns whatever the store finds for the SDK's current token, so it follows the SDK's
		// session rather than one fixed user.
		return store.userOf(store.appOf(KEY), DataModel.userSessionToken);
	}

	private static boolean hasActivity(RewardsStore.User user, String metric) {
		return count(user, metric) > 0;
	}

	/**
	 * Counts every activity entry in the store with this user's id and this metric; entries of
	 * other users or metrics are skipped.
	 */
	private static int count(RewardsStore.User user, String metric) {
		int n = 0;
		for (RewardsStore.Activity a : AppHost.rewards.getStore().activity()) {
			if (a.userId.equals(user.id) && a.metric.equals(metric)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Throws on an empty list, so callers depend on at least one entry having been stored.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** The popup the SDK adds on top of the activity's content. */
	private static View popup(Activity activity) {
		// The popup is taken to be the last child added to the content frame, and the clickable
		// view the first child of that wrapper; anything added on top later would be picked
		// instead.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup wrapper = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		return wrapper.getChildAt(0);
	}

	/**
	 * Records each callback as a word in call order, so tests can check what arrived and which
	 * came last.
	 */
	private static final class Events implements IAchievementReached {
		final List<String> list = new ArrayList<String>();

		@Override
		public void onGarmezaBarExpanded() {
			list.add("expanded");
		}

		@Override
		public void onGarmezaSuccess() {
			list.add("success");
		}

		@Override
		public void onGarmezaFailed() {
			list.add("failed");
		}

		@Override
		public void onGarmezaBarClosed() {
			list.add("closed");
		}

		@Override
		public void onNotificationData(String data) {
			list.add("data");
		}
	}

	/**
	 * Holds only the latest outcome; null means that neither callback has run.
	 */
	private static final class InitResult implements IInitializationCallback {
		String outcome;

		@Override
		public void onInitSuccess() {
			outcome = "success";
		}

		@Override
		public void onInitFailure() {
			outcome = "failure";
		}
	}
}
