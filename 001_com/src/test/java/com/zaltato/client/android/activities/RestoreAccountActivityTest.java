/*
 * Drives the account-restore flow end to end under Robolectric against stub servers that are
 * started once for the class. Each test seeds a user in the backend store, walks from the launcher
 * to the restore screen through askForPassword, and asks for a one-time password. It then checks
 * the dialog titles, which screen starts next, the uuid preference saved on the device and the
 * backend's record of the mailed password. device() runs before every test, and account() relies
 * on the store it captures, so account() may only be called inside a test.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendStore;

/** An account is restored on a fresh install with the one-time password the server mailed. */
@RunWith(RobolectricTestRunner.class)
public class RestoreAccountActivityTest {

	/**
	 * Backend store captured in device() before each test; account() seeds users into it.
	 */
	private BackendStore store;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
		// Read after AppHost.device() so that account() writes users to the backend this test runs
		// against.
		store = AppHost.backend.getStore();
		AppHost.catalogue();
	}

	@Test
	public void accountIsRestoredWithTheMailedPassword() {
		String account = account("Eve", "Stone", "eve.stone@example.com");
		// The address is typed in mixed case while the account holds it in lower case, so the
		// later lookup by the lower-case address shows the request matched the account despite the
		// case.
		Activity restore = askForPassword("Eve.Stone@example.com", false);
		AlertDialog sent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check your email", String.valueOf(shadowOf(sent).getTitle()));
		// The password is taken from the backend's mailed-password record, as a user would read it
		// from the email, not from anything the app shows.
		String password = AppHost.backend.getAccounts().getMailedPassword("eve.stone@example.com");

		((EditText) restore.findViewById(R.id.password_edt)).setText(password);
		restore.findViewById(R.id.restoreaccount_btn).performClick();
		// The restore button's intent is started by hand, and the screen it opens must then lead
		// on to ContainerActivity within 20 seconds.
		AppHost.start(AppHost.nextIntent(10000));
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(20000).getComponent().getClassName());
		// A successful restore stores the backend id that account() returned as the device's uuid
		// preference.
		assertEquals(account, PreferenceHelper.getStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid"));
		ZaltatoApplication app = (ZaltatoApplication) RuntimeEnvironment.getApplication();
		assertEquals("Stone", app.getDataLayerInstance().getUserInfo().lastName);
		// Once it has been used, the one-time password is gone from the backend's record.
		assertNull(AppHost.backend.getAccounts().getMailedPassword("eve.stone@example.com"));
	}

	@Test
	public void wrongPasswordAndUnknownEmailAreRefused() {
		account("Finn", "Hart", "finn.hart@example.com");
		// Goes through the existing-user screen, covering the second route to the restore screen.
		Activity restore = askForPassword("finn.hart@example.com", true);
		((EditText) restore.findViewById(R.id.password_edt)).setText("guess1");
		restore.findViewById(R.id.restoreaccount_btn).performClick();
		AppHost.settle(3000);
		AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Account not restored", String.valueOf(shadowOf(refused).getTitle()));
		// A refused restore starts no screen, leaves the uuid preference at its "" default and
		// keeps the mailed password valid for another try.
		assertNull(AppHost.nextIntent(500));
		assertEquals("", PreferenceHelper.getStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid", ""));
		assertNotNull(AppHost.backend.getAccounts().getMailedPassword("finn.hart@example.com"));

		((EditText) restore.findViewById(R.id.email_edt)).setText("nobody@example.com");
		// Asking for a password for an address no account has shows "Account not found" and mails
		// nothing for it.
		restore.findViewById(R.id.temp_password_btn).performClick();
		AppHost.settle(3000);
		AlertDialog unknown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Account not found", String.valueOf(shadowOf(unknown).getTitle()));
		assertNull(AppHost.backend.getAccounts().getMailedPassword("nobody@example.com"));
	}

	/**
	 * Adds the user with a null third argument, then sets its email through updateUser; returns
	 * the backend id that a restore is expected to save as uuid.
	 */
	private String account(String firstName, String lastName, String email) {
		String id = store.addUser(firstName, lastName, null);
		JsonObject fields = new JsonObject();
		fields.addProperty("emailAddress", email);
		store.updateUser(id, fields);
		return id;
	}

	/**
	 * From the app's start to the restore screen (directly, or through the existing-user screen),
	 * where the user asks for a one-time password.
	 */
	private static Activity askForPassword(String email, boolean viaExistingUser) {
		AppHost.start(AppHost.launcher());
		Activity signIn = AppHost.next(10000);
		// The two routes use buttons whose ids differ only in case: btnRestoreAccount on the first
		// screen and btnrestoreAccount on the existing-user screen.
		if (viaExistingUser) {
			signIn.findViewById(R.id.btnExistingUser).performClick();
			signIn = AppHost.next(5000);
			assertEquals(SignUpExistingUserActivity.class, signIn.getClass());
			signIn.findViewById(R.id.btnrestoreAccount).performClick();
		} else {
			signIn.findViewById(R.id.btnRestoreAccount).performClick();
		}
		Activity restore = AppHost.next(5000);
		((EditText) restore.findViewById(R.id.email_edt)).setText(email);
		restore.findViewById(R.id.temp_password_btn).performClick();
		// Gives the password request time to reach the stub server and its result dialog time to
		// appear before callers read it.
		AppHost.settle(3000);
		return restore;
	}
}
