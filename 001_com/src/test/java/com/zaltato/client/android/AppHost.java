package com.zaltato.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import com.zaltato.client.android.activities.SplashActivity;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.backend.BackendServer;
import stubs.backend.BackendStore;
import stubs.rewards.RewardsServer;
import stubs.webapp.WebAppServer;

/** Runs the app in Robolectric against the stand-in servers, as a user would reach it. */
public final class AppHost {
	public static BackendServer backend;
	public static RewardsServer rewards;
	public static WebAppServer webapp;

	private AppHost() {
	}

	/** Starts the stand-in servers on free loopback ports and points the app's settings at them. */
	public static synchronized void startServers() throws Exception {
		if (backend != null) {
			return;
		}
		backend = new BackendServer(0);
		backend.start();
		rewards = new RewardsServer(0);
		rewards.addZaltatoApp("YOUR_GARMEZA_APP_KEY");
		rewards.start();
		webapp = new WebAppServer(0, rewards.getBaseUrl());
		webapp.start();
		System.setProperty("zaltato.api.endpoint", "http://127.0.0.1:" + backend.getPort() + "/api/");
		System.setProperty("garmeza.api.base", rewards.getBaseUrl());
		System.setProperty("garmeza.index.url", webapp.getIndexUrl());
	}

	/** The server's exercise catalogue and levels, which every account syncs. */
	public static void catalogue() {
		BackendStore store = backend.getStore();
		store.addExerciseType("Walking", "Walking", true, true, 300, 0.5);
		store.addExerciseType("Running", "Running", true, true, 120, 1.5);
		store.addExerciseType("Yoga", "Yoga", false, false, 600, 0.1);
		for (int level = 1; level <= 10; level++) {
			store.addLevel(level, (level - 1) * (level - 1) * 100);
		}
	}

	/**
	 * A user the server knows, with exercise types, levels, a friend and two past workouts. The
	 * app is signed in as that user. Returns the user's id.
	 */
	public static String signedInUser(String firstName, String lastName) {
		BackendStore store = backend.getStore();
		catalogue();
		String me = store.addUser(firstName, lastName, null);
		String friend = store.addUser("Dana", "Friend", null);
		store.addFriend(me, friend);
		long day = 24L * 60 * 60 * 1000;
		store.addExerciseSession(me, "Walking", System.currentTimeMillis() - 2 * day, 1800, 2400, 60);
		store.addExerciseSession(me, "Yoga", System.currentTimeMillis() - day, 2700, 0, 90);
		PreferenceHelper.putStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid", me);
		return me;
	}

	/** The launcher's intent, as the home screen sends it. */
	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
	}

	/** The device as a phone has it: free storage on the data partition. */
	public static void device() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// No Google Play services: nothing answers the advertising-id service the ad SDK binds to.
		shadowOf(RuntimeEnvironment.getApplication())
				.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** Runs the main looper, its clock and background tasks for about the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app starts another activity and brings that one up, or returns null. */
	public static Activity next(long timeoutMillis) {
		Intent intent = nextIntent(timeoutMillis);
		return intent == null ? null : start(intent);
	}

	/** Waits until the app starts another activity and returns its intent, or null. */
	public static Intent nextIntent(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			settle(50);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return intent;
			}
		}
		return null;
	}

	/** Brings an activity up from an intent, as the system would. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts the user sees on a screen, one per line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
