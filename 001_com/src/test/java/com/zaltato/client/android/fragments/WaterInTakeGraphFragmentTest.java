/*
 * Checks that the water graph stays behind a purchase screen until the store lists water_intake as
 * owned, and that ounces are then recorded, plotted and deleted through the entry screen.
 * Ownership is reset both before and after each test because it outlives a test. The helpers open
 * the entry screen from the graph's record button, step the date back one day per tap, type the
 * amount, submit and return to the graph. A last test reads the fragment's graph view directly to
 * see the plotted unit follow the distance preference.
 */
package com.zaltato.client.android.fragments;

import static com.zaltato.client.android.fragments.LogScreens.daysAgo;
import static com.zaltato.client.android.fragments.LogScreens.keys;
import static com.zaltato.client.android.fragments.LogScreens.tap;
import static com.zaltato.client.android.fragments.LogScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddWaterInTakeActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.InAppPurchaseForWaterTrackingActivity;
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.billing.BillingStore;

/** Water tracking is sold; once the user owns it, water intake is recorded, graphed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class WaterInTakeGraphFragmentTest {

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
	}

	@Test
	public void waterOpensThePurchaseScreenUntilOwnedThenRecordsGraphsAndDeletes() {
		String me = AppHost.signedInUser("Alex", "Walker");
		AppHost.backend.getStore().setRole(me, "Tester");
		ActivityController<ContainerActivity> home = LogScreens.home();
		LogScreens.tapDrawer(home.get(), "Water Graph");
		InAppPurchaseForWaterTrackingActivity purchase = LogScreens.started(home, InAppPurchaseForWaterTrackingActivity.class);

		// Bought elsewhere (another device of the user): the store now lists it as owned.
		BillingStore.setOwned("water_intake", true);
		// Upgrade is tapped only after ownership is set; backing out and tapping the drawer again
		// then reaches the graph instead of the purchase screen.
		tap(purchase, R.id.btnUpgrade);
		LogScreens.back(home, purchase);
		LogScreens.tapDrawer(home.get(), "Water Graph");

		// 16 ounces today and 24 yesterday; the plot lists them oldest first, and today's entry
		// makes the button read Update.
		record(home, 0, "16");
		record(home, 1, "24");
		assertEquals(Arrays.asList(daysAgo(1) + "=24.0", daysAgo(0) + "=16.0"), LogScreens.plotted(home.get()));
		assertEquals("Update Today's Water Intake", text(home.get(), R.id.btnRecordWaterInTake));

		// The entry screen opens on today, so Delete removes the 16-ounce entry; the server keeps
		// yesterday's 24 exactly as entered, and the button goes back to Record.
		AddWaterInTakeActivity delete = open(home);
		tap(delete, R.id.btnDelete);
		LogScreens.back(home, delete);

		assertEquals(new TreeMap<String, Integer>(Collections.singletonMap(daysAgo(1), 24)),
				AppHost.backend.getHealth().getEntries("waterIntake", me));
		assertEquals(Arrays.asList(daysAgo(1) + "=24.0"), LogScreens.plotted(home.get()));
		assertEquals("Record Today's Water Intake", text(home.get(), R.id.btnRecordWaterInTake));
	}

	@Test
	public void emptyWaterIntakeIsRefused() {
		String me = AppHost.signedInUser("Alex", "Walker");
		BillingStore.setOwned("water_intake", true);
		ActivityController<ContainerActivity> home = LogScreens.home();
		LogScreens.tapDrawer(home.get(), "Water Graph");

		AddWaterInTakeActivity add = open(home);
		tap(add, R.id.btnSubmit);
		AppHost.settle(500);
		assertEquals("Please enter your water intake", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(AppHost.backend.getHealth().getEntries("waterIntake", me).isEmpty());
	}

	@Test
	public void graphPlotsOuncesForImperialAndLitersForMetric() {
		AppHost.signedInUser("Alex", "Walker");
		BillingStore.setOwned("water_intake", true);
		ActivityController<ContainerActivity> home = LogScreens.home();
		LogScreens.tapDrawer(home.get(), "Water Graph");
		record(home, 0, "24");

		// The fragment is looked up by its tag, and its first graph view is given a 400 by 300
		// layout before its plotted points are read.
		WaterInTakeGraphFragment water = (WaterInTakeGraphFragment) home.get().getSupportFragmentManager().findFragmentByTag("water_track");
		assertEquals(Arrays.asList(daysAgo(0) + "=24.0"), LogScreens.plotted(laidOut(water.getGraphView(0))));
		// Switching the distance preference to Metric changes the plotted unit: 24 US fluid ounces
		// are about 709.8 ml, shown as 0.71 liters. The graph view is fetched from the fragment
		// again after the switch.
		PreferenceHelper.putStringPreference(home.get(), "displayPrefs", "distance", "Metric");
		assertEquals(Arrays.asList(daysAgo(0) + "=0.71"), LogScreens.plotted(laidOut(water.getGraphView(0))));
	}

	private static GraphicalView laidOut(View graph) {
		// The layout gives the chart a size to draw in; the cast assumes the fragment hands back a
		// GraphicalView.
		graph.layout(0, 0, 400, 300);
		return (GraphicalView) graph;
	}

	private static AddWaterInTakeActivity open(ActivityController<ContainerActivity> home) {
		tap(home.get(), R.id.btnRecordWaterInTake);
		return LogScreens.started(home, AddWaterInTakeActivity.class);
	}

	private static void record(ActivityController<ContainerActivity> home, int daysBack, String ounces) {
		AddWaterInTakeActivity add = open(home);
		// Each minus tap moves one day earlier; Submit on the button means that day holds no entry
		// yet.
		for (int i = 0; i < daysBack; i++) {
			tap(add, R.id.iv_Date_minus);
		}
		assertEquals("Submit", text(add, R.id.btnSubmit));
		keys(add, ounces);
		tap(add, R.id.btnSubmit);
		LogScreens.back(home, add);
	}
}
