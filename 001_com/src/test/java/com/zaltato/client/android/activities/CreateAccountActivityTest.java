/*
 * Runs the e-mail sign-up from the launcher through the sign-in screen to the form that fill
 * completes, then checks the screens that follow and what the stub backend and the device
 * preferences hold afterwards. The cases cover a new address, an address already on record,
 * mistakes the form flags before creating anything, and the first run that a later launch opens.
 * device() sets up the device, a fresh process and the catalogue before each test.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendStore;

/** A new user signs up by e-mail from the sign-in screen that Splash opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	private BackendStore store;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
		SocialUi.freshProcess();
		store = AppHost.backend.getStore();
		AppHost.catalogue();
	}

	@Test
	public void newUserSignsUpByEmailAndReachesHome() {
		Activity form = fill("Ann", "Lee", "ann.lee@example.com");
		form.findViewById(R.id.btnCreateAccount).performClick();

		// A new account goes to the welcome splash, which greets the user by the first name typed.
		Activity welcome = AppHost.next(10000);
		assertEquals(NewUSerSplashActivity.class, welcome.getClass());
		assertTrue(AppHost.texts(welcome).contains("Welcome, Ann!"));
		// Exactly one user record is created for the address, and it holds the last name typed.
		List<String> ids = store.findUsers("emailAddress", "ann.lee@example.com");
		assertEquals(1, ids.size());
		assertEquals("Lee", store.getUserFields(ids.get(0)).get("lastName").getAsString());

		welcome.findViewById(R.id.btnContinue).performClick();
		// The screen that Continue starts is brought up by hand so that it can route on to the
		// container; the device's stored uuid then equals the new user's id.
		AppHost.start(AppHost.nextIntent(5000));
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(20000).getComponent().getClassName());
		assertEquals(ids.get(0), PreferenceHelper.getStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid"));
		ZaltatoApplication app = (ZaltatoApplication) RuntimeEnvironment.getApplication();
		assertEquals("Ann", app.getDataLayerInstance().getUserInfo().firstName);
	}

	@Test
	public void takenEmailOffersToRestoreThatAccount() {
		// The owner's address is stored in lower case while the form gets mixed case, so the clash
		// must be found regardless of case; the dialog quotes the address as typed.
		String owner = store.addUser("Ben", "Ray", null);
		JsonObject email = new JsonObject();
		email.addProperty("emailAddress", "ben.ray@example.com");
		store.updateUser(owner, email);

		Activity form = fill("Benjamin", "Ray", "Ben.Ray@example.com");
		form.findViewById(R.id.btnCreateAccount).performClick();
		AppHost.settle(3000);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("Ben.Ray@example.com already belongs to another account"));
		// The refused sign-up still leaves exactly one user with the address.
		assertEquals(1, store.findUsers("emailAddress", "ben.ray@example.com").size());

		// Accepting the offer starts account restore, which must mail a password to the stored
		// lower-case address.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent restore = AppHost.nextIntent(3000);
		assertEquals(RestoreAccountActivity.class.getName(), restore.getComponent().getClassName());
		AppHost.start(restore);
		AppHost.settle(3000);
		assertNotNull(AppHost.backend.getAccounts().getMailedPassword("ben.ray@example.com"));
	}

	@Test
	public void mistakesAreCaughtBeforeTheAccountIsCreated() {
		// Two mistakes at once: a digit in the first name and doubled dots in the address. The
		// name error shows first, on its field, before any dialog.
		Activity form = fill("C4rl", "Diaz", "carl..diaz@example.com");
		form.findViewById(R.id.btnCreateAccount).performClick();
		AppHost.settle(1000);
		assertEquals(form.getString(R.string.msg_error_invalid_first_name),
				String.valueOf(((EditText) form.findViewById(R.id.txtFirstName)).getError()));

		// The server cannot confirm an address with doubled dots: the user confirms it first.
		((EditText) form.findViewById(R.id.txtFirstName)).setText("Carl");
		form.findViewById(R.id.btnCreateAccount).performClick();
		AppHost.settle(3000);
		// With the name fixed, the address brings up a custom dialog for the user to confirm, and
		// no user exists yet.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.tv_dialog_time)).getText().toString()
				.contains("carl..diaz@example.com is correct?"));
		assertTrue(store.findUsers("emailAddress", "carl..diaz@example.com").isEmpty());

		// Clicking bt_dialog_cancel leads on to the welcome splash, and a user is then created
		// with the address as typed.
		confirm.findViewById(R.id.bt_dialog_cancel).performClick();
		assertEquals(NewUSerSplashActivity.class, AppHost.next(10000).getClass());
		assertEquals(1, store.findUsers("emailAddress", "carl..diaz@example.com").size());
	}

	/** The next start opens the first run: challenge co-workers, the mailed code, the company page. */
	@Test
	public void newUserJoinsTheCompanyChallengeOnTheFirstRun() {
		// Registers a company group for the new user's domain before the sign-up.
		AppHost.backend.getSocial().addCompanyGroup("acme.example", "Acme");
		fill("Ann", "Lee", "ann@acme.example").findViewById(R.id.btnCreateAccount).performClick();
		AppHost.next(10000).findViewById(R.id.btnContinue).performClick();
		AppHost.start(AppHost.nextIntent(5000));
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(20000).getComponent().getClassName());

		// The second launch after sign-up opens the challenge screen, which shows the domain with
		// a capital first letter.
		AppHost.start(AppHost.launcher());
		Activity challenge = AppHost.next(20000);
		assertTrue(AppHost.texts(challenge), AppHost.texts(challenge).contains("Acme.example"));
		SocialUi.tap(challenge, R.id.btnChallenge);
		Activity confirm = AppHost.next(5000);
		SocialUi.type(confirm, R.id.txtVerify, AppHost.backend.getSocial().getMailedPassword("ann@acme.example"));
		SocialUi.tap(confirm, "Verify");
		Activity verified = AppHost.next(5000);
		assertEquals(CompanyVerifiedPageActivity.class, verified.getClass());
		SocialUi.tap(verified, "Skip this step");
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(5000).getComponent().getClassName());

		// Once the address is verified, a further launch goes straight to the container.
		AppHost.start(AppHost.launcher());
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(20000).getComponent().getClassName());
	}

	/** On the first run's co-worker page, a friend without Facebook shows no other friend's picture. */
	@Test
	public void friendWithoutFacebookShowsNoOtherFriendsPictureOnTheFirstRun() {
		fill("Kim", "Lee", "kim@acme.example").findViewById(R.id.btnCreateAccount).performClick();
		AppHost.next(10000).findViewById(R.id.btnContinue).performClick();
		AppHost.start(AppHost.nextIntent(5000));
		AppHost.nextIntent(20000);
		String me = store.findUsers("emailAddress", "kim@acme.example").get(0);
		// Two friends are added after sign-up: one with a Facebook id and one without.
		store.addFriend(me, store.addUser("Eve", "Book", "1001"));
		store.addFriend(me, store.addUser("Dana", "Friend", null));
		// Eve's Facebook picture is already in the image cache.
		Bitmap eve = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// The cache key is built from the picture URL and the 60 by 60 size, so the loader finds
		// this bitmap only when it asks for that URL at that size.
		ImageLoader.getInstance().getMemoryCache().put(MemoryCacheUtil.generateKey(
				"https://graph.facebook.com/v2.1/1001/picture?width=60&height=60", new ImageSize(60, 60)), eve);

		AppHost.start(AppHost.launcher());
		Activity challenge = AppHost.next(20000);
		GridView grid = (GridView) challenge.findViewById(R.id.gridAvatar);
		// The grid holds three entries, and each must show the cached bitmap exactly when its
		// Friend has a Facebook id; the friend's first name serves as the assertion message.
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object shown = ((ImageView) grid.getChildAt(i).findViewById(R.id.imgAvatarGridItem)).getDrawable();
			boolean showsEve = shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == eve;
			assertEquals(((Friend) grid.getItemAtPosition(i)).firstName, ((Friend) grid.getItemAtPosition(i)).fbID != null, showsEve);
		}
	}

	/** From the app's start to the e-mail sign-up form, filled in. */
	private static Activity fill(String firstName, String lastName, String email) {
		// Each call launches the app again and starts from the sign-in screen.
		AppHost.start(AppHost.launcher());
		Activity signIn = AppHost.next(10000);
		signIn.findViewById(R.id.btnEmailSignUp).performClick();
		// The fields are only filled in; callers press the create button themselves.
		Activity form = AppHost.next(5000);
		((EditText) form.findViewById(R.id.txtFirstName)).setText(firstName);
		((EditText) form.findViewById(R.id.txtLastName)).setText(lastName);
		((EditText) form.findViewById(R.id.txtEmail)).setText(email);
		return form;
	}
}
