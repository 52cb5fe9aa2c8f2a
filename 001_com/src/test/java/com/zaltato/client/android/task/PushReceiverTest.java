/*
 * Sends the push SDK's RECEIVED and OPENED broadcasts to this app, follows the launch that
 * results, and checks the open report the server recorded. Only OPENED may start an activity:
 * Splash gets the push url and passes it on to the home container. The count of recorded opens is
 * read before pushing, so the new report is the one found at that index.
 */
package com.zaltato.client.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.SplashActivity;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An opened push relaunches the app at Splash with its url and is reported to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void openedPushRelaunchesSplashAndIsTracked() {
		String me = AppHost.signedInUser("Alex", "Walker");
		int reported = AppHost.backend.getAccounts().getNotificationOpens().size();
		push("com.urbanairship.push.RECEIVED");
		assertNull(AppHost.nextIntent(1000));

		push("com.urbanairship.push.OPENED");

		Intent splash = AppHost.nextIntent(5000);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("nxr:/calendar", splash.getStringExtra("url"));
		AppHost.start(splash);
		// Splash is started by hand and must then start the home screen, carrying the same url.
		Intent home = AppHost.nextIntent(20000);
		assertEquals(ContainerActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("nxr:/calendar", home.getStringExtra("url"));

		List<JsonObject> opens = AppHost.backend.getAccounts().getNotificationOpens();
		assertEquals(reported + 1, opens.size());
		JsonObject open = opens.get(reported);
		assertEquals(me, open.get("userID").getAsString());
		assertEquals("push-42", open.get("mID").getAsString());
		assertEquals("nxr:/calendar", open.get("url").getAsString());
	}

	/** The push SDK's broadcast for push "push-42", which carries a url. */
	private static void push(String action) {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The category and package limit the broadcast to this app; the extras supply the push id,
		// which the report must carry as mID, and the url.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).addCategory(app).setPackage(app)
				.putExtra("com.urbanairship.push.CANONICAL_PUSH_ID", "push-42").putExtra("url", "nxr:/calendar"));
	}
}
