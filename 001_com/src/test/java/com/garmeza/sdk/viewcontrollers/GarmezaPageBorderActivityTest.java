/*
 * Exercises the native rewards page end to end. rewardsPage goes from the launcher to home,
 * optionally earns the Zaltato achievement, opens Earn rewards, taps its rewards row and returns
 * the page activity. menu switches pages through the page's popup menu, and redeem works a row of
 * the rewards list. Results are checked through the page's texts, the latest toast and the rewards
 * server's store, with SdkProcess.fresh resetting the SDK before the class and after each test.
 */
package com.garmeza.sdk.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeza.sdk.R;
import com.garmeza.sdk.SdkProcess;
import com.garmeza.sdk.lootsiehybrid.Garmeza;
import com.garmeza.sdk.model.DataModel;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.activities.ContainerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.rewards.RewardsStore;

/**
 * Native rewards SDK: the rewards page the app opens from its Earn rewards screen, its five
 * pages, redeeming a reward by e-mail, merging a guest's points into an account and updating the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmezaPageBorderActivityTest {

	/**
	 * Key the store uses to find this app's users by e-mail.
	 */
	private static final String KEY = "YOUR_GARMEZA_APP_KEY";

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		SdkProcess.fresh();
	}

	@After
	public void endProcess() {
		SdkProcess.fresh();
	}

	@Test
	public void earnRewardsOpensThePageWithRewardsAndAchievementsAndItsFivePages() {
		// Without earned points, the page greets the guest and lists both rewards with their
		// costs.
		Activity page = rewardsPage(false);
		String rewards = AppHost.texts(page);
		assertTrue(rewards.contains("Welcome, Guest"));
		assertTrue(rewards.contains("WATER BOTTLE\n100 LP"));
		assertTrue(rewards.contains("GYM DAY PASS\n250 LP"));

		// Each menu call switches pages and returns the whole screen's text; the achievements page
		// must not show rewards, and the rewards page shows them again afterwards.
		String achievements = menu(page, R.id.menu_achievments);
		assertTrue(achievements.contains("ZALTATO\nKeep a list or report your day in the app\n100 LP"));
		assertFalse(achievements.contains("WATER BOTTLE"));
		assertTrue(menu(page, R.id.menu_version_info).contains("API URL: " + AppHost.rewards.getBaseUrl()));
		assertTrue(menu(page, R.id.menu_terms).contains("Terms and Conditions"));
		assertTrue(menu(page, R.id.menu_account).contains("Total Garmeza Points: 0 LP"));
		assertTrue(menu(page, R.id.menu_rewards).contains("WATER BOTTLE"));

		// Tapping btn closes the page; isFinishing confirms that finish was requested.
		page.findViewById(R.id.btn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void redeemingARewardByEmailSpendsItsCost() {
		Activity page = rewardsPage(true);
		// The page starts with 100 LP earned and the water bottle costs 100, so the balance ends
		// at 0 both on the server and on the page.
		redeem(page, "WATER BOTTLE", "redeem@example.com");
		assertEquals("Redeem Success\nlp 100", ShadowToast.getTextOfLatestToast());

		RewardsStore store = AppHost.rewards.getStore();
		// The newest redemption is the one just made, stored with the reward's id and the typed
		// address.
		RewardsStore.Redemption redemption = store.redemptions().get(store.redemptions().size() - 1);
		assertEquals("water-bottle", redemption.rewardId);
		assertEquals("redeem@example.com", redemption.email);
		assertEquals(0, store.userByEmail(KEY, "redeem@example.com").balance);
		assertEquals("0 LP", ((TextView) page.findViewById(R.id.rewardPageUserPoints)).getText().toString());
	}

	@Test
	public void badAddressAndTooExpensiveRewardAreRefused() {
		// rewardsPage(true) gives 100 LP. An address without a top-level domain is refused as
		// invalid, and the 250 LP gym pass then fails on cost. The redemption count is unchanged,
		// and the user stored under that address keeps 100.
		Activity page = rewardsPage(true);
		int redemptions = AppHost.rewards.getStore().redemptions().size();
		redeem(page, "WATER BOTTLE", "refused@example");
		assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());

		redeem(page, "GYM DAY PASS", "refused@example.com");
		assertEquals("Redeem Failure", ShadowToast.getTextOfLatestToast());
		assertEquals(redemptions, AppHost.rewards.getStore().redemptions().size());
		assertEquals(100, AppHost.rewards.getStore().userByEmail(KEY, "refused@example.com").balance);
	}

	@Test
	public void mergingAddsTheGuestsPointsToTheAccount() {
		// Sam starts with 40 LP and the guest earns 100, so merging into Sam's address gives 40 +
		// 100 = 140; the SDK's session token then belongs to Sam, and the page greets Sam Lee.
		RewardsStore.User sam = AppHost.rewards.addUser(KEY, "merge@example.com", "Sam", "Lee", 40);
		Activity page = rewardsPage(true);
		// Opens the account page so that its fields exist before they are filled.
		menu(page, R.id.menu_account);
		((EditText) page.findViewById(R.id.accountSettingsEditTextEmail)).setText("merge@example.com");
		page.findViewById(R.id.accountSettingsMergePointsButton).performClick();
		AppHost.settle(1500);

		assertEquals("Register Email Success", ShadowToast.getTextOfLatestToast());
		assertEquals(140, sam.balance);
		RewardsStore store = AppHost.rewards.getStore();
		assertEquals(sam, store.userOf(store.appOf(KEY), DataModel.userSessionToken));
		assertTrue(menu(page, R.id.menu_rewards).contains("Welcome, Sam Lee\n140 LP"));
	}

	@Test
	public void accountUpdateIsStored() {
		// The update fills first name, last name and the second e-mail field; the stored user must
		// take these values and no longer be a guest.
		Activity page = rewardsPage(false);
		menu(page, R.id.menu_account);
		((EditText) page.findViewById(R.id.accountSettingsEditTextFirstName)).setText("Alex");
		((EditText) page.findViewById(R.id.accountSettingsEditTextLastName)).setText("Walker");
		((EditText) page.findViewById(R.id.accountSettingsEditTextEmail2)).setText("update@example.com");
		page.findViewById(R.id.accountSettingsUpdateInfoButton).performClick();
		AppHost.settle(1500);

		assertEquals("Update User Account Success", ShadowToast.getTextOfLatestToast());
		RewardsStore.User user = AppHost.rewards.getStore().userByEmail(KEY, "update@example.com");
		assertEquals("Alex", user.firstName);
		assertEquals("Walker", user.lastName);
		assertFalse(user.guest);
	}

	@Test
	public void percentSignsInTypedTextAreNotReadAsLogFormats() {
		Activity page = rewardsPage(false);
		menu(page, R.id.menu_account);
		((EditText) page.findViewById(R.id.accountSettingsEditTextEmail)).setText("50%off@example.com");
		page.findViewById(R.id.accountSettingsMergePointsButton).performClick();
		assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.accountSettingsEditTextFirstName)).setText("Alex%");
		((EditText) page.findViewById(R.id.accountSettingsEditTextEmail2)).setText("percent@example.com");
		page.findViewById(R.id.accountSettingsUpdateInfoButton).performClick();
		AppHost.settle(1500);
		assertEquals("Alex%", AppHost.rewards.getStore().userByEmail(KEY, "percent@example.com").firstName);
	}

	/**
	 * From the launcher to home, then Earn rewards and its rewards row, as a user goes; with
	 * earned, the achievement the saved-list screen sends has been reached first (100 LP).
	 */
	private static Activity rewardsPage(boolean earned) {
		AppHost.device();
		AppHost.signedInUser("Alex", "Walker");
		AppHost.start(AppHost.launcher());
		ContainerActivity home = (ContainerActivity) AppHost.next(20000);
		AppHost.settle(1000);
		// With earned set, Zaltato is reported before the page opens, so the page starts at 100 LP
		// instead of 0.
		if (earned) {
			Garmeza.AchievementReached(ContainerActivity.activityGarmeza, "Zaltato", "default", null);
			AppHost.settle(1000);
		}
		// navigateToRewardPage shows the Earn rewards screen; its rewards row then starts the
		// SDK's page, which next waits up to 3 s to appear.
		home.navigateToRewardPage();
		AppHost.settle(500);
		home.findViewById(com.zaltato.client.android.R.id.rewardsGarmezaLinear).performClick();
		Activity page = AppHost.next(3000);
		AppHost.settle(500);
		return page;
	}

	/** Picks a page from the page menu and returns what the screen shows then. */
	private static String menu(Activity page, int item) {
		// imageButton opens the page menu; the item is fired through Robolectric's latest
		// PopupMenu, and the 300 ms settle lets the page switch.
		page.findViewById(R.id.imageButton).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
		AppHost.settle(300);
		return AppHost.texts(page);
	}

	/** Redeem on the reward's row, the address typed in, Send. */
	private static void redeem(Activity page, String reward, String email) {
		ListFragment rewards = (ListFragment) page.getFragmentManager().findFragmentById(R.id.rewardsFragment);
		ListView list = rewards.getListView();
		// Only rows currently laid out as list children are searched, so the reward must be on
		// screen; otherwise the call fails with no row.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.rewardName)).getText().toString().equals(reward)) {
				// redeemButton is tapped only while the redeem area is hidden, so a row that is
				// already open is not tapped again.
				if (row.findViewById(R.id.RedeemLayout).getVisibility() != View.VISIBLE) {
					row.findViewById(R.id.redeemButton).performClick();
				}
				((EditText) row.findViewById(R.id.editTextEmail)).setText(email);
				row.findViewById(R.id.sendRewardButton).performClick();
				// The settle gives the redeem request time to answer before callers read the toast
				// or the store.
				AppHost.settle(1500);
				return;
			}
		}
		throw new AssertionError("no row " + reward);
	}
}
