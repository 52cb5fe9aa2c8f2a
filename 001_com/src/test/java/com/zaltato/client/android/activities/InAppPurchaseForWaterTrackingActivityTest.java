/*
 * Checks how in-app purchases unlock water tracking, using BillingStore to decide which products
 * the store lists as owned. The owned flags are static, so unpaid() resets all three before and
 * after each test. When everything is owned, the home screen stores all three unlock flags in
 * displayPrefs, and Water Graph shows its record button without starting the purchase screen. When
 * nothing is owned, Water Graph starts the purchase screen. Upgrade then unlocks nothing until the
 * store lists water_intake as owned; after that it finishes the screen, stores the flag and shows
 * a thank-you dialog.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.fragments.LogScreens;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.billing.BillingStore;

/** The home screen asks the store what the user owns; the purchase screen unlocks only what is owned. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseForWaterTrackingActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
		unpaid();
	}

	/** What the store lists as owned lives as long as the process; each test starts unpaid. */
	@After
	public void unpaid() {
		BillingStore.setOwned("water_intake", false);
		BillingStore.setOwned("sleep_module", false);
		BillingStore.setOwned("block_ads", false);
	}

	@Test
	public void homeScreenUnlocksWhatTheStoreListsAsOwned() {
		AppHost.signedInUser("Alex", "Walker");
		// Ownership is set before the home screen is built, so it is in place from the start.
		BillingStore.setOwned("water_intake", true);
		BillingStore.setOwned("sleep_module", true);
		BillingStore.setOwned("block_ads", true);
		ActivityController<ContainerActivity> home = LogScreens.home();

		assertTrue(pref(home.get(), "waterIntakeInApp"));
		assertTrue(pref(home.get(), "sleepInApp"));
		assertTrue(pref(home.get(), "removeAds"));
		LogScreens.tapDrawer(home.get(), "Water Graph");
		assertTrue(home.get().findViewById(R.id.btnRecordWaterInTake).isShown());
		Intent next = AppHost.nextIntent(500);
		// Either nothing was started or the started activity is not a purchase screen.
		assertTrue(next == null || !next.getComponent().getClassName().contains("InAppPurchase"));
	}

	@Test
	public void upgradeWithoutPayingUnlocksNothingUntilTheStoreListsIt() {
		AppHost.signedInUser("Alex", "Walker");
		ActivityController<ContainerActivity> home = LogScreens.home();
		assertFalse(pref(home.get(), "waterIntakeInApp"));
		LogScreens.tapDrawer(home.get(), "Water Graph");
		InAppPurchaseForWaterTrackingActivity purchase = LogScreens.started(home, InAppPurchaseForWaterTrackingActivity.class);

		// The store's purchase screen is left without paying.
		LogScreens.tap(purchase, R.id.btnUpgrade);
		AppHost.settle(500);
		assertFalse(purchase.isFinishing());
		// The progress view is hidden again after the failed purchase.
		assertEquals(View.GONE, purchase.findViewById(R.id.progress).getVisibility());
		assertFalse(pref(purchase, "waterIntakeInApp"));

		// Now the store lists water_intake as owned, so the next Upgrade tap finds the purchase.
		BillingStore.setOwned("water_intake", true);
		LogScreens.tap(purchase, R.id.btnUpgrade);
		AppHost.settle(500);
		assertTrue(purchase.isFinishing());
		assertTrue(pref(purchase, "waterIntakeInApp"));
		TextView message = null;
		// Scans every dialog shown so far and keeps the last one that is still showing and has a
		// txtDialog view.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.txtDialog) != null) {
				message = (TextView) dialog.findViewById(R.id.txtDialog);
			}
		}
		assertEquals("Water tracking is unlocked. Thank you!", message.getText().toString());
	}

	private static boolean pref(Context context, String key) {
		// A missing key reads as false, which counts as not unlocked.
		return PreferenceHelper.getBooleanPreference(context, "displayPrefs", key, false);
	}
}
