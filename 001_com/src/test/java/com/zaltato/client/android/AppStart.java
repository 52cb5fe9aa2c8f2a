package com.zaltato.client.android;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the stand-in servers, lets
 * Robolectric create the Application from the manifest, launches the launcher activity, follows
 * the screens it opens and prints each screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Test
	public void start() {
		AppHost.device();
		if (!Boolean.getBoolean("newUser")) {
			AppHost.signedInUser("Alex", "Walker");
		}
		Activity screen = AppHost.start(AppHost.launcher());
		for (int i = 0; screen != null && i < 6; i++) {
			AppHost.settle(3000);
			System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
			System.out.print(AppHost.texts(screen));
			screen = AppHost.next(10000);
		}
	}
}
