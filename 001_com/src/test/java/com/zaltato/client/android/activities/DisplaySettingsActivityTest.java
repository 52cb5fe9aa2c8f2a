/*
 * Checks that the weight unit chosen on the display settings screen reaches both a device
 * preference and the user's userSettings on the stub backend, and that a newly built screen reads
 * kilograms back. Each screen is built with Robolectric's activity controller from the intent that
 * the Settings page yields. The first screen is paused, stopped and destroyed, and the stored unit
 * is checked only after that.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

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

/** A changed weight unit is kept on the device and on the server and comes back after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class DisplaySettingsActivityTest {

	/** EnabledFeaturesFlags.USERPREF_WEIGHT: set while the user weighs in kilograms. */
	private static final long KILOGRAMS = 1L << 21;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void weightUnitIsStoredAndReadBackAfterARestart() {
		String me = AppHost.signedInUser("Alex", "Walker");
		ActivityController<DisplaySettingsActivity> display = openDisplaySettings();
		RadioButton pounds = (RadioButton) display.get().findViewById(R.id.radioGroupOptionPounds);
		RadioButton kilograms = (RadioButton) display.get().findViewById(R.id.radioGroupOptionKilograms);
		// A newly signed-in user starts with pounds selected.
		assertTrue(pounds.isChecked());

		kilograms.performClick();
		display.pause().stop().destroy();
		AppHost.settle(2000);
		assertEquals("Kilograms", PreferenceHelper.getStringPreference(RuntimeEnvironment.getApplication(),
				"displayPrefs", "weight", ""));
		// Masking with the kilograms bit isolates it from the other userSettings bits, so the
		// result equals KILOGRAMS only while that bit is set.
		assertEquals(KILOGRAMS, userSettings(me) & KILOGRAMS);

		// A second controller builds a new screen, which must show kilograms checked and pounds
		// unchecked while the server bit stays set.
		display = openDisplaySettings();
		assertTrue(((RadioButton) display.get().findViewById(R.id.radioGroupOptionKilograms)).isChecked());
		assertFalse(((RadioButton) display.get().findViewById(R.id.radioGroupOptionPounds)).isChecked());
		assertEquals(KILOGRAMS, userSettings(me) & KILOGRAMS);
	}

	/** From the app's start through the Settings page to the display settings. */
	private static ActivityController<DisplaySettingsActivity> openDisplaySettings() {
		Intent intent = SettingsPage.open("Display");
		ActivityController<DisplaySettingsActivity> controller = Robolectric
				.buildActivity(DisplaySettingsActivity.class, intent).setup();
		AppHost.settle(1500);
		return controller;
	}

	static long userSettings(String userId) {
		// Gson's get returns null for a missing field, so this throws if the user has no
		// userSettings.
		return AppHost.backend.getStore().getUserFields(userId).get("userSettings").getAsLong();
	}
}
