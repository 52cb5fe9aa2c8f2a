/*
 * Checks that switching off instant rewards on the reward-programs screen sets bit 44 of the
 * user's settings on the server and hides the instant-rewards block on the earn page. The screen
 * is built from the intent that the Settings row produces, then torn down so the change can be
 * sent. The server value is read back through DisplaySettingsActivityTest.userSettings.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.components.Switch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Instant rewards switched off in the reward programs reach the server and leave the earn page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class RewardPreferenceSettingsActivityTest {

	/** EnabledFeaturesFlags.USERPREF_DISABLE_KIIP_REWARDS: set while instant rewards are off. */
	private static final long NO_INSTANT_REWARDS = 1L << 44;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void instantRewardsSwitchedOffLeaveTheEarnPage() {
		// The returned user id is what the server check below looks up.
		String me = AppHost.signedInUser("Alex", "Walker");
		Intent intent = SettingsPage.open("Reward programs");
		ActivityController<RewardPreferenceSettingsActivity> screen = Robolectric
				.buildActivity(RewardPreferenceSettingsActivity.class, intent).setup();
		AppHost.settle(1500);
		Switch instantRewards = (Switch) screen.get().findViewById(R.id.btnInstantRewardPreference);
		assertTrue(instantRewards.isChecked());

		instantRewards.performClick();
		// The server value is only checked after the screen has been paused, stopped and destroyed
		// and background work has settled; the assertion depends on that order.
		screen.pause().stop().destroy();
		AppHost.settle(1500);
		// Masking keeps only bit 44, so the result equals NO_INSTANT_REWARDS when that bit is set,
		// whatever the other bits hold.
		assertEquals(NO_INSTANT_REWARDS, DisplaySettingsActivityTest.userSettings(me) & NO_INSTANT_REWARDS);

		ContainerActivity home = SocialUi.home();
		SocialUi.drawerRow(home, "Earn rewards").performClick();
		AppHost.settle(1000);
		// The earn page hides only the instant-rewards block; the other rewards block stays
		// visible.
		assertEquals(View.GONE, home.findViewById(R.id.instantRewardsLinear).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rewardsGarmezaLinear).getVisibility());
	}
}
