/*
 * Exercises the find-friends screen under Robolectric. A search by name or e-mail leads to a
 * friend request recorded in the stub backend, invalid input is refused, and an empty result
 * offers invites. The invites test registers a fake contacts provider and runs the contact-loading
 * service by hand. It then checks the intents built for text, e-mail, Twitter and contacts. Each
 * test starts and ends with a fresh process, and picks up the backend's store and social routes
 * before running.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.InviteContactFriendsInappActivity;
import com.zaltato.client.android.activities.TwitterLoginActivity;
import com.zaltato.client.android.services.LoadingContactService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStore;
import stubs.backend.SocialRoutes;

/** Searching for people, sending a friend request, and invites by text, e-mail, Twitter and contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FindFriendsFragmentTest {

	private BackendStore store;
	private SocialRoutes social;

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
	}

	@After
	public void endProcess() {
		SocialUi.freshProcess();
	}

	/** The phone's address book: two people, one with a number, one with an e-mail address. */
	public static class Phonebook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// MatrixCursor takes the caller's projection, so each added row must carry as many
			// values as there are requested columns. That means two values for the contact list
			// and one for a phone or e-mail lookup.
			MatrixCursor cursor = new MatrixCursor(projection);
			String path = uri.toString();
			if (path.equals(ContactsContract.Contacts.CONTENT_URI.toString())) {
				cursor.addRow(new Object[] { "1", "Pat Neighbour" });
				cursor.addRow(new Object[] { "2", "Robin Colleague" });
			} else if (path.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()) && "1".equals(args[0])) {
				cursor.addRow(new Object[] { "555-0101" });
			} else if (path.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString()) && "2".equals(args[0])) {
				cursor.addRow(new Object[] { "robin@acme.example" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Only queries return data here; the other operations change nothing and report no
			// rows.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ContainerActivity findFriends() {
		ContainerActivity home = SocialUi.home();
		SocialUi.drawer(home, "Friends");
		// Opens the Friends section from the drawer, then its add-friend menu item, and waits for
		// the search screen to load.
		shadowOf(home).clickMenuItem(R.id.custom_menu_add_friend);
		AppHost.settle(2000);
		return home;
	}

	@Test
	public void aUserIsFoundAndSentAFriendRequest() {
		String me = AppHost.signedInUser("Alex", "Walker");
		String sam = store.addUser("Sam", "Quickfoot", null);
		// This user shares the first-name prefix but not the last-name prefix, so exactly one
		// result must show.
		store.addUser("Samantha", "Quickly", null);
		ContainerActivity home = findFriends();
		SocialUi.type(home, R.id.textFirstName, "Sam");
		SocialUi.type(home, R.id.textLastName, "Quickf");
		SocialUi.tap(home, "Search");
		assertTrue(AppHost.texts(home), AppHost.texts(home).contains("1 results"));

		SocialUi.tap(home, "Add friend");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming sends the request, after which the backend lists the signed-in user as the
		// found user's first pending requester.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(2000);
		assertEquals("A friend request was sent to Sam Quickfoot.", ShadowToast.getTextOfLatestToast());
		assertEquals(me, social.getPendingRequesters(sam).get(0));
	}

	@Test
	public void badAddressIsRefusedAndNobodyFoundOffersInvites() {
		String me = AppHost.signedInUser("Alex", "Walker");
		String sam = store.addUser("Sam", "Blockwell", null);
		// The only user with this last name is blocked in the setup, so the name search below must
		// come back empty.
		social.block(sam, me);
		ContainerActivity home = findFriends();
		// An address without an @ is rejected on the field itself, before any search runs.
		SocialUi.type(home, R.id.textEmailAddress, "sam.example");
		SocialUi.tap(home, "Search");
		assertEquals("Please enter a valid email address.", ((EditText) home.findViewById(R.id.textEmailAddress)).getError());

		// Clearing the e-mail field lets the search run on the last name alone.
		SocialUi.type(home, R.id.textEmailAddress, "");
		SocialUi.type(home, R.id.textLastName, "Blockwell");
		SocialUi.tap(home, "Search");
		assertTrue(AppHost.texts(home), AppHost.texts(home).contains("No one matches your search. Invite your friends instead!"));
	}

	@Test
	public void invitesGoOutByTextEMailTwitterAndContacts() throws Exception {
		AppHost.signedInUser("Alex", "Walker");
		ProviderInfo contacts = new ProviderInfo();
		// Registering the fake under the contacts authority routes ContactsContract queries to
		// Phonebook.
		contacts.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Phonebook.class).create(contacts);
		ContainerActivity home = findFriends();
		Intent loader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LoadingContactService.class.getName(), loader.getComponent().getClassName());
		// Robolectric only records the service that the screen started, so the test builds and
		// runs it here for the contact list to load.
		Robolectric.buildService(LoadingContactService.class, loader).create().startCommand(0, 1);

		SocialUi.tap(home, "Invite by text message");
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The invite code after /s/ must consist of word characters.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches(
				"Work out with me on this app and let's compete: http://invite\\.example/s/\\w+"));

		SocialUi.tap(home, "Invite by e-mail");
		// The e-mail is wrapped in a chooser, so the real send intent is read from its
		// EXTRA_INTENT.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Work out with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm getting fit with this app. Join me and add me as a friend: http://invite.example/s/"));

		SocialUi.tap(home, "Invite on Twitter");
		Activity twitter = AppHost.next(5000);
		assertEquals(TwitterLoginActivity.class, twitter.getClass());
		// With no reachable Twitter service, the login screen ends up showing a connection error
		// dialog.
		AppHost.settle(5000);
		assertEquals("Could not reach Twitter. Please check that the date and time on your device are correct and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		SocialUi.tap(home, "Invite from contacts");
		Activity invite = AppHost.next(5000);
		assertEquals(InviteContactFriendsInappActivity.class, invite.getClass());
		ListView list = (ListView) invite.findViewById(R.id.listContacts);
		// Both phonebook contacts are listed. Checking the first one, which has a number, makes
		// the SMS go to that number.
		assertEquals(2, list.getCount());
		((CheckBox) list.getChildAt(0).findViewById(R.id.chkSelected)).setChecked(true);
		SocialUi.tap(invite, "Invite by SMS");
		Intent text = shadowOf(invite).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:555-0101"), text.getData());
	}
}
