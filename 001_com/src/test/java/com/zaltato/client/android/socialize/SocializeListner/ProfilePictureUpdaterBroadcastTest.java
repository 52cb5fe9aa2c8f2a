package com.zaltato.client.android.socialize.SocializeListner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorlanix.UserUtils;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.ZaltatoApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new picture from the social SDK's profile goes to the server and into the local user.
 * The SDK's broadcast is explicit (the receiver has no intent filter), so it is handed to a new
 * receiver as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureUpdaterBroadcastTest {

	private ZaltatoApplication app;
	private String socialId;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() throws Exception {
		AppHost.device();
		app = (ZaltatoApplication) RuntimeEnvironment.getApplication();
		socialId = UserUtils.getCurrentUser(app).getId().toString();
	}

	@Test
	public void newPictureIsStoredOnTheServerAndLocally() {
		String me = linkedUserAtHome("Alex", "Walker");
		pictureChanged("http://images.example.com/alex-2.png");
		JsonObject stored = AppHost.backend.getStore().getUserFields(me);
		assertEquals("http://images.example.com/alex-2.png", stored.get("socializeImageUrl").getAsString());
		assertEquals("s", stored.get("imagePreference").getAsString());
		assertEquals("http://images.example.com/alex-2.png", app.getDataLayerInstance().getUserInfo().socializeImageUrl);
	}

	@Test
	public void sdkPlaceholderPictureIsNotSent() {
		String me = linkedUserAtHome("Bea", "Young");
		pictureChanged("http://appmakr-clientimages.s3.amazonaws.com/02200248523.png");
		assertFalse(AppHost.backend.getStore().getUserFields(me).has("socializeImageUrl"));
	}

	/** A user whose account the server already links to the social SDK's user, synced by Splash. */
	private String linkedUserAtHome(String firstName, String lastName) {
		String me = AppHost.signedInUser(firstName, lastName);
		JsonObject linked = new JsonObject();
		linked.addProperty("socializeID", socialId);
		AppHost.backend.getStore().updateUser(me, linked);
		AppHost.start(AppHost.launcher());
		AppHost.nextIntent(20000);
		return me;
	}

	private void pictureChanged(String url) {
		new ProfilePictureUpdaterBroadcast().onReceive(app, new Intent().putExtra("ProfileImage", url));
		AppHost.settle(3000);
	}
}
