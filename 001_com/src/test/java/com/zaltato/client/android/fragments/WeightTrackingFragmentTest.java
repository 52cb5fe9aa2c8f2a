/*
 * Drives the weight graph from the home container: entries are made through the entry screen, and
 * the results are compared both with the server's stored grams and with the plotted pounds. The
 * open helper taps the graph's record button and steps the date back one day per tap; record then
 * types pounds and submits. Every step returns to the graph before the next, so the graph always
 * reflects the latest server state. Other tests cover refusal of empty input, the three-digit
 * limit, the Tester role needed for Delete, and the ideal-weight alert raised when a Google Fit
 * height is stored.
 */
package com.zaltato.client.android.fragments;

import static com.zaltato.client.android.fragments.LogScreens.daysAgo;
import static com.zaltato.client.android.fragments.LogScreens.keys;
import static com.zaltato.client.android.fragments.LogScreens.tap;
import static com.zaltato.client.android.fragments.LogScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddWeightActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Weights are recorded, edited and deleted from the weight graph, which shows what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class WeightTrackingFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void weightsAreAddedEditedDeletedAndGraphed() {
		String me = AppHost.signedInUser("Alex", "Walker");
		// Testers and developers may delete entries.
		AppHost.backend.getStore().setRole(me, "Tester");
		ActivityController<ContainerActivity> home = LogScreens.home();
		LogScreens.tapDrawer(home.get(), "Weight Graph");

		// Three days are recorded newest first (today 80.5, yesterday 81, two days ago 82), and
		// the plot lists them oldest first.
		record(home, 0, "80.5");
		record(home, 1, "81");
		record(home, 2, "82");
		assertEquals(Arrays.asList(daysAgo(2) + "=82.0", daysAgo(1) + "=81.0", daysAgo(0) + "=80.5"),
				LogScreens.plotted(home.get()));
		// After these entries, the preference zaltatoRewards/rewardVendorSequence must equal the
		// server's vendor sequence.
		assertEquals(AppHost.backend.getHealth().getVendorSequence(), PreferenceHelper.getStringPreference(
				home.get(), "zaltatoRewards", "rewardVendorSequence"));

		// Today already has a value, so the screen opens with Update; the old text is erased
		// before 79.5 is typed, so the two values are not joined.
		AddWeightActivity edit = open(home, 0);
		assertEquals("Update", text(edit, R.id.btnSubmit));
		LogScreens.erase(edit);
		keys(edit, "79.5");
		tap(edit, R.id.btnSubmit);
		LogScreens.back(home, edit);

		// One day back opens yesterday's 81 entry, and Delete removes it, leaving two days ago and
		// today.
		AddWeightActivity delete = open(home, 1);
		tap(delete, R.id.btnDelete);
		LogScreens.back(home, delete);

		Map<String, Integer> grams = AppHost.backend.getHealth().getEntries("weight", me);
		assertEquals(Arrays.asList(daysAgo(2), daysAgo(0)), new ArrayList<String>(grams.keySet()));
		List<String> server = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : grams.entrySet()) {
			// The server stores whole grams; dividing by 453.592 grams per pound and rounding to a
			// tenth gives pounds back, so 79.5 lb is about 36061 g, which converts back to 79.5.
			server.add(entry.getKey() + "=" + Math.round(entry.getValue() / 453.592 * 10) / 10.0);
		}
		assertEquals(Arrays.asList(daysAgo(2) + "=82.0", daysAgo(0) + "=79.5"), server);
		assertEquals(server, LogScreens.plotted(home.get()));
		assertEquals("Update Today's Weight", text(home.get(), R.id.btnRecordWeight));
	}

	@Test
	public void emptyWeightIsRefusedAndOnlyTestersMayDelete() {
		String me = AppHost.signedInUser("Alex", "Walker");
		ActivityController<ContainerActivity> home = LogScreens.home();
		LogScreens.tapDrawer(home.get(), "Weight Graph");

		AddWeightActivity add = open(home, 0);
		tap(add, R.id.btnSubmit);
		assertEquals("Please enter your weight", ShadowToast.getTextOfLatestToast());
		AppHost.settle(500);
		assertFalse(add.isFinishing());
		assertTrue(AppHost.backend.getHealth().getEntries("weight", me).isEmpty());

		// No more than 1000 pounds: a fourth digit of 999 is not taken.
		keys(add, "9999");
		assertEquals("999", text(add, R.id.edtNumbers));
		LogScreens.erase(add);
		keys(add, "150");
		tap(add, R.id.btnSubmit);
		LogScreens.back(home, add);

		// Without the Tester role, the reopened entry shows Update but its Delete button is GONE.
		AddWeightActivity again = open(home, 0);
		assertEquals("Update", text(again, R.id.btnSubmit));
		assertEquals(View.GONE, again.findViewById(R.id.btnDelete).getVisibility());
	}

	@Test
	public void heightFromGoogleFitGivesTheIdealWeight() {
		String me = AppHost.signedInUser("Alex", "Walker");
		ActivityController<ContainerActivity> home = LogScreens.home();
		// The height in meters, as the Google Fit import keeps it.
		PreferenceHelper.putStringPreference(home.get(), "displayPrefs", "googleFitDataHeight", "1.75");
		LogScreens.tapDrawer(home.get(), "Weight Graph");

		AddWeightActivity add = open(home, 0);
		keys(add, "150");
		tap(add, R.id.btnSubmit);
		// Submitting 150 lb with a stored height first asks about that height; confirming leads to
		// the ideal-weight alert, whose range of 125.0 - 168.0 contains 150.
		shownDialog("Google Fit has your height").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(1000);

		AlertDialog ideal = shownDialog("Your ideal weight");
		assertEquals("Your ideal weight is 125.0 - 168.0 Pounds\nYour weight is in your ideal range.",
				shadowOf(ideal).getMessage().toString());
		ideal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LogScreens.back(home, add);
		assertEquals(Arrays.asList(daysAgo(0)), new ArrayList<String>(
				AppHost.backend.getHealth().getEntries("weight", me).keySet()));
	}

	/** The alert on screen whose message starts so (the home screen may show its own alerts meanwhile). */
	private static AlertDialog shownDialog(String start) {
		// Searches every dialog shown so far, not only the latest, keeping those still showing
		// whose message starts with the given text; if none match, it fails with an
		// AssertionError.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith(start)) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no alert " + start);
	}

	/** Opens the entry screen from the graph and steps back the given number of days. */
	private static AddWeightActivity open(ActivityController<ContainerActivity> home, int daysBack) {
		tap(home.get(), R.id.btnRecordWeight);
		AddWeightActivity add = LogScreens.started(home, AddWeightActivity.class);
		for (int i = 0; i < daysBack; i++) {
			tap(add, R.id.iv_Date_minus);
		}
		return add;
	}

	private static void record(ActivityController<ContainerActivity> home, int daysBack, String pounds) {
		AddWeightActivity add = open(home, daysBack);
		// Submit on the button means the chosen day has no weight yet, so each call adds a new day
		// rather than editing one.
		assertEquals("Submit", text(add, R.id.btnSubmit));
		keys(add, pounds);
		tap(add, R.id.btnSubmit);
		LogScreens.back(home, add);
	}
}
