/*
 * Checks that the sleep graph stays behind a purchase screen until the store lists the sleep
 * module as owned, and that hours are then recorded, plotted and deleted through the entry screen.
 * Ownership is reset both before and after each test because it outlives a test. The helpers open
 * the entry screen from the graph's record button and step the date back one day per tap. They
 * then type the hours, submit, and return to the graph, so each step starts from the graph.
 */
package com.zaltato.client.android.fragments;

import static com.zaltato.client.android.fragments.LogScreens.daysAgo;
import static com.zaltato.client.android.fragments.LogScreens.keys;
import static com.zaltato.client.android.fragments.LogScreens.tap;
import static com.zaltato.client.android.fragments.LogScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddSleepActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.InAppPurchaseForSleepTrackingActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.billing.BillingStore;

/** Sleep tracking is sold; once the user owns it, hours of sleep are recorded, graphed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SleepGraphFragmentTest {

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
		BillingStore.setOwned("sleep_module", false);
	}

	@Test
	public void sleepOpensThePurchaseScreenUntilOwnedThenRecordsGraphsAndDeletes() {
		String me = AppHost.signedInUser("Alex", "Walker");
		AppHost.backend.getStore().setRole(me, "Tester");
		ActivityController<ContainerActivity> home = LogScreens.home();
		LogScreens.tapDrawer(home.get(), "Sleep Graph");
		InAppPurchaseForSleepTrackingActivity purchase = LogScreens.started(home, InAppPurchaseForSleepTrackingActivity.class);

		// Bought elsewhere (another device of the user): the store now lists it as owned.
		BillingStore.setOwned("sleep_module", true);
		// Upgrade is tapped only after ownership is set; after backing out, the drawer is tapped
		// again so it reaches the graph instead of the purchase screen.
		tap(purchase, R.id.btnUpgrade);
		LogScreens.back(home, purchase);
		LogScreens.tapDrawer(home.get(), "Sleep Graph");

		// Today gets 7.5 hours and yesterday 6; the plot lists days oldest first, so yesterday
		// leads, and having an entry for today turns the button to Update.
		record(home, 0, "7.5");
		record(home, 1, "6");
		assertEquals(Arrays.asList(daysAgo(1) + "=6.0", daysAgo(0) + "=7.5"), LogScreens.plotted(home.get()));
		assertEquals("Update Today's Sleep", text(home.get(), R.id.btnRecordSleep));

		// With no day stepped back the entry screen opens on today, so Delete removes the 7.5
		// entry; the server keeps only yesterday, stored as 360 for 6 hours, and the button
		// returns to Record.
		AddSleepActivity delete = open(home);
		tap(delete, R.id.btnDelete);
		LogScreens.back(home, delete);

		assertEquals(new TreeMap<String, Integer>(Collections.singletonMap(daysAgo(1), 360)),
				AppHost.backend.getHealth().getEntries("sleep", me));
		assertEquals(Arrays.asList(daysAgo(1) + "=6.0"), LogScreens.plotted(home.get()));
		assertEquals("Record Today's Sleep", text(home.get(), R.id.btnRecordSleep));
	}

	@Test
	public void emptySleepIsRefused() {
		String me = AppHost.signedInUser("Alex", "Walker");
		BillingStore.setOwned("sleep_module", true);
		ActivityController<ContainerActivity> home = LogScreens.home();
		LogScreens.tapDrawer(home.get(), "Sleep Graph");

		AddSleepActivity add = open(home);
		tap(add, R.id.btnSubmit);
		AppHost.settle(500);
		assertEquals("Please enter your sleep", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(AppHost.backend.getHealth().getEntries("sleep", me).isEmpty());
	}

	private static AddSleepActivity open(ActivityController<ContainerActivity> home) {
		tap(home.get(), R.id.btnRecordSleep);
		return LogScreens.started(home, AddSleepActivity.class);
	}

	private static void record(ActivityController<ContainerActivity> home, int daysBack, String hours) {
		AddSleepActivity add = open(home);
		// Each tap on the minus arrow moves the date one day earlier, so daysBack 1 records
		// yesterday; the button must read Submit, meaning that day has no entry yet.
		for (int i = 0; i < daysBack; i++) {
			tap(add, R.id.iv_Date_minus);
		}
		assertEquals("Submit", text(add, R.id.btnSubmit));
		keys(add, hours);
		tap(add, R.id.btnSubmit);
		LogScreens.back(home, add);
	}
}
