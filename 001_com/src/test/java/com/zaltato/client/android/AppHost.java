package com.zaltato.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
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
		rewards.start();
		webapp = new WebAppServer(0, rewards.getBaseUrl());
		webapp.start();
		System.setProperty("zaltato.api.endpoint", "http://127.0.0.1:" + backend.getPort() + "/api/");
		System.setProperty("garmeza.api.base", rewards.getBaseUrl());
		System.setProperty("garmeza.index.url", webapp.getIndexUrl());
	}

	/** Runs the main looper and lets background tasks finish, for about the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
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
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			settle(50);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return start(intent);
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
