package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J01/J02: the app starts, the splash routes a new user to sign-in, syncs a known one and handles befriend links. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void newUserIsSentToSignIn() {
		AppHost.start(AppHost.launcher());
		Activity next = AppHost.next(10000);
		assertEquals(FacebookLoginActivity.class, next.getClass());
	}

	@Test
	public void knownUserIsSyncedFromTheServerAndReachesHome() {
		AppHost.signedInUser("Alex", "Walker");
		AppHost.start(AppHost.launcher());
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(20000).getComponent().getClassName());

		DataLayer data = ((ZaltatoApplication) RuntimeEnvironment.getApplication()).getDataLayerInstance();
		UserInfo user = data.getUserInfo();
		assertEquals("Alex", user.firstName);
		assertEquals(AppHost.backend.getStore().getExerciseTypeCount(), data.getExerciseTypesList().size());
	}

	@Test
	public void befriendLinkSendsTheFriendRequest() throws Exception {
		String me = AppHost.signedInUser("Alex", "Walker");
		String stranger = AppHost.backend.getStore().addUser("Sam", "Stranger", null);
		Uri link = Uri.parse("nxr://appUser/befriend#id=" + CustomBase64NXRScheme.convertHexUUIDToBase64String(stranger));
		AppHost.start(new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		AppHost.settle(3000);

		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(3000);
		assertTrue(AppHost.backend.getStore().getFriendIds(me).contains(stranger));
	}
}
