/*
 * Checks the profile settings screen: name and gender saved on the server, and e-mail addresses
 * added, verified, made primary and removed. Each test opens the screen through SettingsPage.
 * typeEmail drives the add dialog, and addresses and emailButton read the addresses shown as radio
 * buttons. Server state is read over HTTP from the test backend: serverEmail lists the user's
 * addresses by uuid, and followMailLink calls the verification endpoint as the mail link would.
 * Dialogs are answered through the latest alert dialog, so each confirm acts on whatever dialog
 * was shown last.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Name and gender, and e-mail addresses added, verified and removed from the profile settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ProfileSettingsActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void emailAddressIsAddedVerifiedAndRemoved() throws Exception {
		String me = AppHost.signedInUser("Alex", "Walker");
		ProfileSettingsActivity profile = openProfile();

		// Both adds must succeed, and they are listed in the order they were added.
		addEmail(profile, "alex@mail.example");
		addEmail(profile, "alex.walker@work.example");
		assertEquals("[alex@mail.example, alex.walker@work.example]", addresses(profile).toString());
		assertEquals("Tap an address to make it your main one. Tap and hold an address to delete it.",
				((TextView) profile.findViewById(R.id.textDeleteNote)).getText().toString());
		// An added address stays unverified on the server until its verification link is followed.
		assertEquals("unverified", serverEmail(me, "alex.walker@work.example").get("status").getAsString());

		// The code is taken from the backend, as it would arrive in the verification mail.
		String code = AppHost.backend.getSocial().getVerificationCode("alex.walker@work.example");
		followMailLink("alex.walker@work.example", code);
		assertEquals("verified", serverEmail(me, "alex.walker@work.example").get("status").getAsString());

		emailButton(profile, "alex.walker@work.example").performLongClick();
		// This answers the first delete dialog, and a second one follows.
		confirm();
		AppHost.settle(1500);
		// Deleting a verified address asks a second time, warning that it will remove the user
		// from their corporate group.
		assertEquals("Deleting this email will remove you from your current corporate group. Delete this email?",
				messageOf(ShadowAlertDialog.getLatestAlertDialog()));
		confirm();
		AppHost.settle(2000);
		assertEquals("[alex@mail.example]", addresses(profile).toString());
		assertNull(serverEmail(me, "alex.walker@work.example"));
		// After the delete, the remaining address is the primary one on the server.
		assertTrue(serverEmail(me, "alex@mail.example").get("isPrimary").getAsBoolean());
	}

	@Test
	public void holdingAnAddressToDeleteItDoesNotMakeItTheMainOne() {
		String me = AppHost.signedInUser("Alex", "Walker");
		ProfileSettingsActivity profile = openProfile();
		addEmail(profile, "alex@mail.example");
		addEmail(profile, "alex.walker@work.example");
		RadioButton other = emailButton(profile, "alex.walker@work.example");

		// A real touch is held past the long-press timeout, plus 500 ms, on the main looper, so
		// the press turns into a long press.
		touch(other, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		touch(other, MotionEvent.ACTION_UP);
		AppHost.settle(1500);
		// The delete dialog is declined with its negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle(1500);
		// The address held down is not selected, and the primary address on the server is
		// unchanged.
		assertFalse(emailButton(profile, "alex.walker@work.example").isChecked());
		assertTrue(serverEmail(me, "alex@mail.example").get("isPrimary").getAsBoolean());
	}

	@Test
	public void nameAndGenderAreSavedOnTheServer() {
		String me = AppHost.signedInUser("Alex", "Walker");
		ProfileSettingsActivity profile = openProfile();
		assertEquals("Alex", ((EditText) profile.findViewById(R.id.txtFirstName)).getText().toString());

		((EditText) profile.findViewById(R.id.txtFirstName)).setText("Alexandra");
		profile.findViewById(R.id.radioGroupOptionFemale).performClick();
		profile.findViewById(R.id.btnUpdateUserOverview).performClick();
		AppHost.settle(2000);
		assertEquals("Your settings are saved.", ShadowToast.getTextOfLatestToast());
		JsonObject fields = AppHost.backend.getStore().getUserFields(me);
		assertEquals("Alexandra", fields.get("firstName").getAsString());
		// Choosing the female option saves the gender as "f" on the server.
		assertEquals("f", fields.get("gender").getAsString());

		((EditText) profile.findViewById(R.id.txtLastName)).setText("W4lker");
		profile.findViewById(R.id.btnUpdateUserOverview).performClick();
		AppHost.settle(1000);
		assertEquals("Enter your last name (letters only).",
				((EditText) profile.findViewById(R.id.txtLastName)).getError().toString());
		assertEquals("Walker", AppHost.backend.getStore().getUserFields(me).get("lastName").getAsString());
	}

	@Test
	public void invalidAddressIsRefused() {
		String me = AppHost.signedInUser("Alex", "Walker");
		ProfileSettingsActivity profile = openProfile();

		// With no dot after the @, the address is refused in the dialog: the field shows an error,
		// and nothing is added on screen or on the server.
		Dialog dialog = typeEmail(profile, "alex@mail");
		assertEquals("Enter a valid e-mail address.",
				((EditText) dialog.findViewById(R.id.txtEmail)).getError().toString());
		assertTrue(addresses(profile).isEmpty());
		assertNull(serverEmail(me, "alex@mail"));
	}

	@Test
	public void addressOfAnotherAccountOffersToRestoreIt() {
		AppHost.signedInUser("Alex", "Walker");
		// A second account owns the address already, and its address is verified on the server.
		String sam = AppHost.backend.getStore().addUser("Sam", "Other", null);
		AppHost.backend.getSocial().addVerifiedEmail(sam, "sam@mail.example");
		ProfileSettingsActivity profile = openProfile();

		typeEmail(profile, "sam@mail.example");
		assertEquals("The email address sam@mail.example already belongs to another account. Do you want to restore that account?",
				messageOf(ShadowAlertDialog.getLatestAlertDialog()));
		// The address is not added while the restore question is open.
		assertTrue(addresses(profile).isEmpty());
		confirm();
		// Confirming starts RestoreAccountActivity and passes the address under emailToRestore.
		Intent restore = AppHost.nextIntent(2000);
		assertEquals(RestoreAccountActivity.class.getName(), restore.getComponent().getClassName());
		assertEquals("sam@mail.example", restore.getStringExtra("emailToRestore"));
	}

	private static ProfileSettingsActivity openProfile() {
		Intent intent = SettingsPage.open("Profile");
		ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class, intent).setup().get();
		AppHost.settle(2000);
		return profile;
	}

	/** Taps the add button, types the address and taps Add; returns the add dialog. */
	private static Dialog typeEmail(ProfileSettingsActivity profile, String address) {
		profile.findViewById(R.id.addEmail).performClick();
		// Takes the dialog the add button just opened, the latest one Robolectric recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtEmail)).setText(address);
		dialog.findViewById(R.id.setPicker).performClick();
		AppHost.settle(2000);
		return dialog;
	}

	private static void addEmail(ProfileSettingsActivity profile, String address) {
		typeEmail(profile, address);
		// Fails at once if the address did not show up in the list.
		assertTrue(addresses(profile).contains(address));
	}

	private static List<String> addresses(ProfileSettingsActivity profile) {
		RadioGroup group = (RadioGroup) profile.findViewById(R.id.radioGroupEmailPreference);
		List<String> addresses = new ArrayList<String>();
		// Reads the text of each radio button in the group in child order, one per address.
		for (int i = 0; i < group.getChildCount(); i++) {
			addresses.add(((RadioButton) group.getChildAt(i)).getText().toString());
		}
		return addresses;
	}

	private static RadioButton emailButton(ProfileSettingsActivity profile, String address) {
		RadioGroup group = (RadioGroup) profile.findViewById(R.id.radioGroupEmailPreference);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((RadioButton) group.getChildAt(i)).getText().toString().equals(address)) {
				return (RadioButton) group.getChildAt(i);
			}
		}
		// An address that is not shown fails the test here.
		throw new AssertionError("no address " + address);
	}

	private static void touch(View view, int action) {
		// Builds an event with down time 0, the current uptime, and the view's centre as x and y;
		// it is recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getWidth() / 2f,
				view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void confirm() {
		// Clicks the positive button of the dialog shown last.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The user's address as the server lists it, or null. */
	private static JsonObject serverEmail(String userId, String address) {
		try {
			// Sends the user's id in the uuid header and reads the JSON answer, whose "emails"
			// array is searched for the address.
			HttpURLConnection connection = (HttpURLConnection) new URL(api("emailAddress")).openConnection();
			connection.setRequestProperty("uuid", userId);
			JsonObject answer = new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8"))
					.getAsJsonObject();
			for (JsonElement entry : answer.getAsJsonArray("emails")) {
				if (entry.getAsJsonObject().get("emailAddress").getAsString().equals(address)) {
					return entry.getAsJsonObject();
				}
			}
			// An address the server does not list gives null, not an exception.
			return null;
		} catch (IOException e) {
			// Wraps an I/O failure in an unchecked exception so the test helpers need not declare
			// it.
			throw new IllegalStateException(e);
		}
	}

	/** Opens the link of the verification mail, as the user's browser would. */
	private static void followMailLink(String address, String code) throws Exception {
		// The address is URL-encoded because it contains an @; the code is appended as it is.
		HttpURLConnection connection = (HttpURLConnection) new URL(api("verifyEmail?emailAddress="
				+ URLEncoder.encode(address, "UTF-8") + "&code=" + code)).openConnection();
		// Opening the stream sends the request; HttpURLConnection throws on an error status, so
		// such failures surface here before the status is checked.
		InputStream in = connection.getInputStream();
		in.close();
		assertEquals(200, connection.getResponseCode());
	}

	private static String api(String path) {
		// Builds a URL under /api/ on the test backend's port.
		return "http://127.0.0.1:" + AppHost.backend.getPort() + "/api/" + path;
	}
}
