/*
 * Checks the help screen's actions under Robolectric. Each test opens Help from the drawer, throws
 * away the activities the home screen already started, taps a row in one of the settings lists,
 * and inspects the next intent the app starts. The feedback mail must carry the right subject,
 * body and an existing log file. Texting a friend must carry the invite link. A tweet without a
 * Twitter account must lead to the login screen, and the privacy row must start an intent with its
 * link.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.TwitterLoginActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Help's feedback mail carries the log, sharing by text carries the invite link, a tweet needs Twitter, and links open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class HelpFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
		// External storage reports as mounted in every test, and the feedback test then expects
		// the attached log file to exist on disk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void feedbackMailCarriesTheLog() {
		AppHost.signedInUser("Alex", "Walker");
		ContainerActivity home = openHelp();

		tapItem(home, R.id.listViewOtherSettings, "Contact us");
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.btnFeedback).performClick();
		assertEquals("Your email will include the app's log file to help us look into the problem.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissing the note about the log with its negative button goes on to send the mail.
		// That mail arrives inside a chooser, so it is read from EXTRA_INTENT.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Intent mail = started(3000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("[feedback@app.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Feedback about the Android app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Tell us what you think of the app:\n\n"));
		// After the prompt line, the body must include the app version and the last exercise date.
		assertTrue(body, body.contains("NexTrack v") && body.contains("Last Exercise Date:"));
		Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached Uri must point at a real file, not just a path.
		assertTrue(log.toString(), new File(log.getPath()).isFile());
	}

	@Test
	public void textingAFriendSendsTheInviteLink() {
		AppHost.signedInUser("Alex", "Walker");
		ContainerActivity home = openHelp();

		tapItem(home, R.id.listViewUserSettings, "Text a friend");
		Intent sms = started(3000);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String text = sms.getStringExtra("sms_body");
		assertTrue(text, text.matches("Work out with me on this app and let's compete: http://invite\\.example/s/\\S+"));
	}

	@Test
	public void tweetWithoutTwitterAccountAsksToSignInAndLinksOpen() {
		AppHost.signedInUser("Alex", "Walker");
		ContainerActivity home = openHelp();

		tapItem(home, R.id.listViewUserSettings, "Tweet about us");
		// Accepting the sign-in prompt opens Twitter login with a flag asking it to tweet after
		// signing in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent signIn = started(1000);
		assertEquals(TwitterLoginActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue(signIn.getBooleanExtra("SubmitAddFriendTweetAfterLogin", false));

		tapItem(home, R.id.listViewFinePrint, "Privacy policy");
		// The privacy row's intent is read from the activity shadow because it starts from the
		// home screen directly.
		assertEquals("http://www.app.example/privacy", shadowOf(home).getNextStartedActivity().getDataString());
	}

	private static ContainerActivity openHelp() {
		ContainerActivity home = SocialUi.home();
		SocialUi.drawerRow(home, "Help").performClick();
		AppHost.settle(1000);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HelpFragment);
		// Drains every intent already queued, so that started() afterwards only sees what the
		// tapped row launches.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the home screen started on its own is not this test's business
		}
		return home;
	}

	/** The next activity the app starts, also one given by action alone (a chooser, a text message). */
	private static Intent started(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Settles in 50 ms steps until an intent shows up or the deadline passes. The application
		// shadow is read so that intents started from any context are seen.
		while (System.currentTimeMillis() < end) {
			AppHost.settle(50);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		throw new AssertionError("nothing started");
	}

	/** Taps the row of the list that shows the text. */
	private static void tapItem(ContainerActivity home, int listId, String text) {
		ListView list = (ListView) home.findViewById(listId);
		// Only children that are laid out are searched. The child index is passed as both position
		// and id, which matches the adapter position only while the list is not scrolled.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
				list.performItemClick(list.getChildAt(i), i, i);
				AppHost.settle(500);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}
}
