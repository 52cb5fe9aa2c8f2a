/*
 * Robolectric tests of the earn-rewards page on a tall 400x1200dp screen. The servers start once
 * per class, and SdkProcess.fresh is called before the first test and after each test, so every
 * test begins from it. openEarnRewards reaches the page from the home drawer and drains every
 * activity the home screen started on its own, so later checks see only the intents the earn page
 * starts. The tests cover the page texts and links, the help menu's FAQ and help-desk mail, and
 * the effect of an owned ad block.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmeza.sdk.SdkProcess;
import com.garmeza.sdk.viewcontrollers.GarmezaPageBorderActivity;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.activities.ContainerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.billing.BillingStore;

/**
 * The earn page shows the reward programmes, opens the rewards SDK's page, and its help
 * reaches the rewards FAQ and the mPOINTS help desk; a bought ad block takes instant rewards off.
 * SessionM has no session here, so no points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class RewardSettingsFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		// Also called after every test, so the rewards SDK state does not carry over between
		// tests.
		SdkProcess.fresh();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@After
	public void endProcess() {
		SdkProcess.fresh();
	}

	@Test
	public void earnPageShowsTheProgrammesAndOpensTheRewardsPage() {
		AppHost.signedInUser("Alex", "Walker");
		ContainerActivity home = openEarnRewards();

		String texts = AppHost.texts(home);
		// With no points session, the page shows the fallback message instead of a total.
		assertTrue(texts, texts.contains("We are unable to show your mPOINTS total right now, but we keep counting them for you."));
		assertTrue(texts, texts.contains("Please log in to your mPOINTS account."));
		assertTrue(texts, texts.contains("Win instant rewards just by working out."));
		assertTrue(texts, texts.contains("New! Unlock achievements as you stay active and trade them for real rewards on the rewards page."));
		assertTrue(texts, texts.contains("Visit the Garmeza rewards portal"));

		home.findViewById(R.id.mPointsClick).performClick();
		AppHost.settle(500);
		// With no points session, tapping the points row starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		home.findViewById(R.id.rewardsClickGarmeza).performClick();
		// The portal row must start the rewards SDK's page within 5000 ms.
		assertEquals(GarmezaPageBorderActivity.class.getName(), AppHost.nextIntent(5000).getComponent().getClassName());
	}

	@Test
	public void helpOffersTheFaqAndTheMpointsHelpDesk() {
		AppHost.signedInUser("Alex", "Walker");
		ContainerActivity home = openEarnRewards();

		// The help menu item opens an options dialog, and the latest dialog is taken as that
		// dialog.
		shadowOf(home).clickMenuItem(R.id.custom_menu_help_reward);
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.btnFAQ).performClick();
		assertEquals("http://fitapp.example/androidRewardsFAQ", shadowOf(home).getNextStartedActivity().getDataString());

		// The menu is clicked again because the FAQ choice closed the options dialog.
		shadowOf(home).clickMenuItem(R.id.custom_menu_help_reward);
		options = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, options.findViewById(R.id.btnMpoints).getVisibility());
		options.findViewById(R.id.btnMpoints).performClick();
		Dialog helpDesk = ShadowDialog.getLatestDialog();
		View form = helpDesk.getWindow().getDecorView();
		// The help desk form is searched for its first text field, since the dialog's layout ids
		// are not used here.
		EditText question = findEditText(form);
		question.setText("My points are gone.");
		clickText(form, "Send");

		// The started intent is a chooser; the mail itself travels in its EXTRA_INTENT.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[support@app.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("mPoints Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body starts with the typed question and a blank line, and then reports the
		// unregistered points state.
		assertTrue(body, body.startsWith("My points are gone.\n\n") && body.contains("MP : unregistered"));
	}

	@Test
	public void boughtAdBlockTakesTheInstantRewardsOff() {
		AppHost.signedInUser("Alex", "Walker");
		// The owned flag is reset in the finally block, so a failed assertion does not leave the
		// ad block owned for later tests.
		BillingStore.setOwned("block_ads", true);
		try {
			ContainerActivity home = openEarnRewards();
			assertEquals(View.GONE, home.findViewById(R.id.instantRewardsLinear).getVisibility());
			shadowOf(home).clickMenuItem(R.id.custom_menu_help_reward);
			// The options dialog is checked as well, because the instant-rewards entry in help
			// must go away together with the section on the page.
			assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnKipp).getVisibility());
		} finally {
			BillingStore.setOwned("block_ads", false);
		}
	}

	private static ContainerActivity openEarnRewards() {
		ContainerActivity home = SocialUi.home();
		SocialUi.drawerRow(home, "Earn rewards").performClick();
		AppHost.settle(1000);
		// The check confirms the drawer row actually replaced the content fragment before any text
		// is read.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof RewardSettingsFragment);
		// Each call removes one started intent from the queue, so the loop ends once the queue is
		// empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the home screen started on its own is not this test's business
		}
		return home;
	}

	private static EditText findEditText(View view) {
		// Depth-first search in child order that returns the first EditText, or null when the tree
		// has none.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void clickText(View view, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches case-insensitive contained text; get(0) throws when no view
		// matches, and otherwise clicks the first match in tree order.
		view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
