/*
 * Exercises the social-networks settings screen, which is opened through the Settings page row and
 * built with Robolectric. One test registers a Google Fit package, then toggles the Fit button.
 * After each pause it checks the device preference and bit 25 of the server's user settings. The
 * other test taps Twitter, Facebook and the Fit install button and checks only the intents they
 * start and the unchanged button text.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Google Fit switch is kept on the device and on the server; Twitter and Facebook start
 * their sign-in, which nobody completes here, and a device without Google Fit is sent to install it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SocialNetworkSettingsActivityTest {

	/** EnabledFeaturesFlags.USERPREF_GOOGLEFIT: set while Google Fit is not connected. */
	private static final long NO_GOOGLE_FIT = 1L << 25;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void googleFitSwitchIsStoredOnTheDeviceAndTheServer() {
		String me = AppHost.signedInUser("Alex", "Walker");
		// Registers a package under Google Fit's name with the shadow package manager, so the
		// screen finds Fit installed and starts GoogleFitConnectActivity when it opens.
		PackageInfo fit = new PackageInfo();
		fit.packageName = "com.google.android.apps.fitness";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
		ActivityController<SocialNetworkSettingsActivity> screen = openSocialNetworks();
		assertEquals(GoogleFitConnectActivity.class.getName(), AppHost.nextIntent(1000).getComponent().getClassName());
		Button connect = (Button) screen.get().findViewById(R.id.btnConnectGoogleFit);
		assertEquals("Disconnect Google Fit", connect.getText().toString());

		// Disconnecting flips the button text at once and shows the confirming dialog.
		connect.performClick();
		assertEquals("Connect Google Fit", connect.getText().toString());
		assertEquals("Activities from Google Fit will no longer be added to your history.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pausing the screen and letting work settle comes before both checks of the stored value.
		screen.pause();
		AppHost.settle(1500);
		// The default passed is true, so a preference that was never written would fail this
		// check.
		assertFalse(PreferenceHelper.getBooleanPreference(RuntimeEnvironment.getApplication(),
				"zaltatoGoogleFitAccess", "connectToGoogleFit", true));
		assertEquals(NO_GOOGLE_FIT, DisplaySettingsActivityTest.userSettings(me) & NO_GOOGLE_FIT);

		// Reconnecting flips the text back, starts no connect screen within 500 ms, and clears the
		// server bit after the next pause.
		screen.resume();
		connect.performClick();
		assertEquals("Disconnect Google Fit", connect.getText().toString());
		assertNull(AppHost.nextIntent(500));
		screen.pause();
		AppHost.settle(1500);
		// A result of 0 after masking means bit 25 is clear, so Google Fit counts as connected
		// again.
		assertEquals(0, DisplaySettingsActivityTest.userSettings(me) & NO_GOOGLE_FIT);
	}

	@Test
	public void networksStartTheirSignInAndNobodySignsIn() {
		AppHost.signedInUser("Alex", "Walker");
		SocialNetworkSettingsActivity screen = openSocialNetworks().get();
		// Google+ button and the Facebook settings block are both hidden on this screen.
		assertEquals(View.GONE, screen.findViewById(R.id.btnConnectGplus).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layoutFacebookSettings).getVisibility());

		screen.findViewById(R.id.btnConnectTwitter).performClick();
		Intent twitter = AppHost.nextIntent(1000);
		assertEquals(TwitterLoginActivity.class.getName(), twitter.getComponent().getClassName());
		// The Twitter sign-in is asked to return to the social-networks screen once login
		// finishes.
		assertTrue(twitter.getBooleanExtra("ShowSocialNetworksActivityAfterLogin", false));

		screen.findViewById(R.id.btnConnectFacebook).performClick();
		// The Facebook login activity is started, but no sign-in completes, so the button keeps
		// its connect text.
		assertEquals("com.facebook.LoginActivity", AppHost.nextIntent(1000).getComponent().getClassName());
		assertEquals("Connect with Facebook", ((Button) screen.findViewById(R.id.btnConnectFacebook)).getText().toString());

		screen.findViewById(R.id.btnInstallGoogleFit).performClick();
		// This test registers no Fit package, and its store intent is read from the activity's
		// shadow rather than through AppHost.nextIntent.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.google.android.apps.fitness",
				store.getDataString());
	}

	/**
	 * Opens the screen from the "Social networks" settings row and lets its start-up work settle
	 * before handing the controller back, so tests can pause and resume it.
	 */
	private static ActivityController<SocialNetworkSettingsActivity> openSocialNetworks() {
		Intent intent = SettingsPage.open("Social networks");
		ActivityController<SocialNetworkSettingsActivity> controller = Robolectric
				.buildActivity(SocialNetworkSettingsActivity.class, intent).setup();
		AppHost.settle(1500);
		return controller;
	}
}
