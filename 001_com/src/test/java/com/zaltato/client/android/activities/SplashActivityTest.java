/*
 * Tests where the app goes from its start. SplashActivity sends a device without a user to
 * Facebook sign-in and a known user to ContainerActivity after loading data from the stub server.
 * It turns a befriend link into a confirm dialog and a friend request, and after a Facebook
 * sign-up it shows the default friends on the next start only once. Each test starts intents by
 * hand through AppHost and waits for the next one with a timeout.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.services.LoadingContactService;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app starts, the splash routes a new user to sign-in, syncs a known one and handles befriend links. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
		SocialUi.freshProcess();
	}

	@Test
	public void newUserIsSentToSignIn() {
		AppHost.start(AppHost.launcher());
		Activity next = AppHost.next(10000);
		// With no user stored on the device, the launcher leads to FacebookLoginActivity.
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
		// The data layer must hold every exercise type the backend store has, counted against the
		// store itself.
		assertEquals(AppHost.backend.getStore().getExerciseTypeCount(), data.getExerciseTypesList().size());
	}

	@Test
	public void befriendLinkSendsTheFriendRequest() throws Exception {
		String me = AppHost.signedInUser("Alex", "Walker");
		String stranger = AppHost.backend.getStore().addUser("Sam", "Stranger", null);
		// The befriend link carries the stranger's id after "#id=", converted from its hex UUID
		// form by CustomBase64NXRScheme.
		Uri link = Uri.parse("nxr://appUser/befriend#id=" + CustomBase64NXRScheme.convertHexUUIDToBase64String(stranger));
		// setClass sends the VIEW intent straight to SplashActivity rather than resolving it
		// through intent filters.
		AppHost.start(new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		AppHost.settle(3000);

		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog sends the request; after it settles, the backend lists the
		// stranger among the user's friends.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(3000);
		assertTrue(AppHost.backend.getStore().getFriendIds(me).contains(stranger));
	}

	/** After a Facebook sign-up the next start shows the default friends; their invite's Done ends the first run. */
	@Test
	public void facebookSignUpPassesTheDefaultFriendsAndTheirInviteOnTheFirstRun() {
		AppHost.signedInUser("Fay", "Book");
		// Starts the new-user splash as a Facebook sign-up with the tutorial flag and taps
		// Continue.
		SocialUi.tap(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), NewUSerSplashActivity.class)
				.putExtra(SplashActivity.STATE, SplashActivity.STATE_CREATE_FROM_FACEBOOK).putExtra("SHOWTUTORIAL", "yes")), R.id.btnContinue);
		// The intent Continue produced is started by hand and must lead on to home.
		AppHost.start(AppHost.nextIntent(5000));
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(20000).getComponent().getClassName());

		AppHost.start(AppHost.launcher());
		// The second launch shows the default friends instead of going home.
		Activity friends = AppHost.next(20000);
		assertEquals(ShowDefaultFriendsActivity.class, friends.getClass());
		// The contact-loading service is created and sent one start command before Invite is
		// tapped.
		Robolectric.buildService(LoadingContactService.class).create().startCommand(0, 1);
		AppHost.settle(1000);
		SocialUi.tap(friends, R.id.btnInvite);
		Activity invite = AppHost.next(5000);
		assertEquals(InviteFriendsActivity.class, invite.getClass());
		SocialUi.tap(invite, R.id.btnDone);
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(5000).getComponent().getClassName());

		// A third launch goes straight home, so the default-friends screen is shown only once.
		AppHost.start(AppHost.launcher());
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(20000).getComponent().getClassName());
	}
}
