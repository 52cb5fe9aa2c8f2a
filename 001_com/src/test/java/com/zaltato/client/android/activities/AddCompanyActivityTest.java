/*
 * Drives the co-worker sign-up through the screens against the stub backend, and checks both what
 * the screens show and what the backend holds as mailed codes and verified addresses. device()
 * sets up every test the same way: a signed-in user who has the co-worker flag, and a company
 * group registered for one domain. codeScreen walks from the drawer through the e-mail entry to
 * whatever screen sending the code opens. The servers start once for the class; freshProcess runs
 * before and after each test.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendStore;
import stubs.backend.SocialRoutes;

/** Joining the company challenge by confirming a work e-mail with the code the server mails. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AddCompanyActivityTest {

	/** The system flag that gives a user the co-workers menu (SystemFlags.USERPREF_COWORKER_STUFF). */
	private static final long COWORKER_PROGRAM = 1L << 55;

	/**
	 * Handles into the stub backend, fetched again in device() for each test; me is the id of the
	 * signed-in user that every flow acts as.
	 */
	private BackendStore store;
	private SocialRoutes social;
	private String me;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		SocialUi.freshProcess();
		AppHost.device();
		store = AppHost.backend.getStore();
		social = AppHost.backend.getSocial();
		me = AppHost.signedInUser("Alex", "Walker");
		// This flag gives the user the drawer's Co-workers row, which codeScreen and the first
		// test tap.
		store.setSystemSettings(me, COWORKER_PROGRAM);
		// Registers a company for the acme.example domain only, so addressOfNoCompanyIsRefused can
		// use an address on another domain.
		social.addCompanyGroup("acme.example", "Acme");
	}

	@After
	public void endProcess() {
		SocialUi.freshProcess();
	}

	/** From the home screen's drawer: Co-workers asks for the work e-mail first, and sends the code. */
	private Activity codeScreen(ContainerActivity home, String workMail) {
		SocialUi.drawer(home, "Co-workers");
		Activity add = AppHost.next(5000);
		// The class is checked before typing, so a wrong screen fails here and not at a missing
		// field.
		assertEquals(AddCompanyActivity.class, add.getClass());
		SocialUi.type(add, R.id.txtEmail, workMail);
		SocialUi.tap(add, "Send verification code");
		// Returns the screen that sending the code starts; the refusal test doesn't use this
		// helper because it expects a dialog instead.
		return AppHost.next(5000);
	}

	@Test
	public void workMailIsVerifiedWithTheMailedCodeAndCoworkersAppear() {
		// A second user with a verified address at the same domain is the one co-worker that the
		// verified page must list.
		String kim = store.addUser("Kim", "Coder", null);
		social.addVerifiedEmail(kim, "kim@acme.example");
		ContainerActivity home = SocialUi.home();
		Activity confirm = codeScreen(home, "alex@acme.example");
		assertEquals(ConfirmAddCompanyActivity.class, confirm.getClass());
		// The stub keeps the code it mailed, so the test reads it back from there.
		String code = social.getMailedPassword("alex@acme.example");

		// Enters the real code plus one (123456 becomes 123457), which must bring up the refusal
		// dialog and leave the address unverified.
		SocialUi.type(confirm, R.id.txtVerify, String.valueOf(Integer.parseInt(code) + 1));
		SocialUi.tap(confirm, "Verify");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please re-check your email and verification code.", shadowOf(refused).getMessage());
		// Dismissing the dialog leaves the same confirm screen ready to take the right code.
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(social.isVerified(me, "alex@acme.example"));

		SocialUi.type(confirm, R.id.txtVerify, code);
		SocialUi.tap(confirm, "Verify");
		Activity verified = AppHost.next(5000);
		assertEquals(CompanyVerifiedPageActivity.class, verified.getClass());
		String shown = AppHost.texts(verified);
		assertTrue(shown, shown.contains("We found 1 of your co-workers on the app.\nKim"));
		assertTrue(social.isVerified(me, "alex@acme.example"));
		// After verification the stub no longer holds a mailed code for the address.
		assertNull(social.getMailedPassword("alex@acme.example"));

		SocialUi.tap(verified, "Skip this step");
		// Skipping starts the container; the drawer of the home screen already open then lists the
		// co-worker by full name.
		assertEquals(ContainerActivity.class.getName(), AppHost.nextIntent(5000).getComponent().getClassName());
		SocialUi.drawer(home, "Co-workers");
		assertTrue(AppHost.texts(home), AppHost.texts(home).contains("Kim Coder"));
	}

	@Test
	public void codeSentAgainToTheAddressWithTheKeyboardsTrailingSpaceVerifies() {
		Activity confirm = codeScreen(SocialUi.home(), "walker@acme.example");
		// The address field gets a trailing space, as a keyboard may add, yet the code stored for
		// the trimmed address must still verify.
		SocialUi.type(confirm, R.id.txtMail, "walker@acme.example ");
		SocialUi.tap(confirm, R.id.btnResendEmail);
		// Accepts the dialog that the resend shows before the code is entered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SocialUi.type(confirm, R.id.txtVerify, social.getMailedPassword("walker@acme.example"));
		SocialUi.tap(confirm, "Verify");
		assertEquals(CompanyVerifiedPageActivity.class, AppHost.next(5000).getClass());
		assertTrue(social.isVerified(me, "walker@acme.example"));
	}

	@Test
	public void addressOfNoCompanyIsRefused() {
		ContainerActivity home = SocialUi.home();
		SocialUi.drawer(home, "Co-workers");
		Activity add = AppHost.next(5000);
		SocialUi.type(add, R.id.txtEmail, "alex@mail.example");
		SocialUi.tap(add, "Send verification code");

		// The refusal names the domain taken from the address, and no code is mailed to it.
		assertEquals("No company on record uses mail.example. Please use your work e-mail address.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(social.getMailedPassword("alex@mail.example"));
	}

	@Test
	public void appStartedAgainReturnsToTheUnfinishedCodeStep() {
		ContainerActivity home = SocialUi.home();
		Activity confirm = codeScreen(home, "alex@acme.example");
		assertEquals(ConfirmAddCompanyActivity.class, confirm.getClass());

		// Launching again while the code step is unfinished routes straight to the code screen,
		// which still shows the address entered before.
		AppHost.start(AppHost.launcher());
		Intent next = AppHost.nextIntent(20000);
		assertEquals(ConfirmAddCompanyActivity.class.getName(), next.getComponent().getClassName());
		Activity again = AppHost.start(next);
		assertTrue(AppHost.texts(again), AppHost.texts(again).contains("alex@acme.example"));
	}
}
