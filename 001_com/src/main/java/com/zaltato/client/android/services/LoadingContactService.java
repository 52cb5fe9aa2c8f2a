package com.zaltato.client.android.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.zaltato.client.android.activities.ContactsLoadingDialogActivity;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ContactList;
import com.zaltato.client.android.entities.ContactModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the phone's contacts in the background for the invite screens.
 * <ul>
 * <li>At the start, DisplayConstants.contacts becomes a new list and DisplayConstants.totalContacts
 * the number of contacts; each contact with a phone number or an e-mail address is then added to
 * that list as it is read. The screens' loading popups show this progress.</li>
 * <li>At the end, DisplayConstants.CONTACT_LIST holds all of them, sorted. A non-null CONTACT_LIST
 * is how every screen knows loading has finished, and the service is not started again after
 * that.</li>
 * <li>If the user tapped an invite button while loading (a DisplayConstants.showPrompt* flag is
 * set), that flag is cleared and ContactsLoadingDialogActivity asks whether to go on to the
 * matching invite screen.</li>
 * </ul>
 * Without contacts access the list is empty. A load, once begun, runs to its end even if the
 * service is stopped meanwhile; the service stops itself when done.
 */
public class LoadingContactService extends Service {

	private static volatile boolean loading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DisplayConstants.CONTACT_LIST != null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (!loading) {
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						loadContacts();
					} finally {
						loading = false;
					}
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void loadContacts() {
		List<ContactModel> contacts = Collections.synchronizedList(new ArrayList<ContactModel>());
		DisplayConstants.contacts = contacts;
		DisplayConstants.totalContacts = 0;

		ContentResolver resolver = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
					null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
			if (cursor != null) {
				DisplayConstants.totalContacts = cursor.getCount();
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					if (name == null || name.trim().length() == 0)
						continue;
					String number = readFirst(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
					String email = readFirst(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							ContactsContract.CommonDataKinds.Email.ADDRESS,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
					if (number.equals("") && email.equals(""))
						continue;

					ContactModel model = new ContactModel();
					model.setName(name);
					model.setStartLetter(name);
					model.setNumber(number);
					model.setEmail(email);
					model.setSelected(false);
					contacts.add(model);
				}
			}
		} catch (RuntimeException e) {
			// no contacts access (SecurityException) or no contacts provider: loading ends with
			// what was read so far
		} finally {
			if (cursor != null)
				cursor.close();
		}

		List<ContactModel> sorted;
		synchronized (contacts) {
			sorted = new ArrayList<ContactModel>(contacts);
		}
		Collections.sort(sorted);
		ContactList contactList = new ContactList();
		contactList.setContactList(sorted);
		DisplayConstants.CONTACT_LIST = contactList;

		promptIfWaiting();
		stopSelf();
	}

	/**
	 * The first value of the column among the rows of that contact, or "".
	 */
	private static String readFirst(ContentResolver resolver, android.net.Uri uri, String column,
			String contactIdColumn, String contactId) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { column }, contactIdColumn + " = ?",
					new String[] { contactId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				String value = cursor.getString(0);
				if (value != null)
					return value.trim();
			}
		} catch (SecurityException e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}

	/**
	 * A set showPrompt flag means the user asked for an invite screen while loading and may still
	 * be waiting; the dialog offers to go on to it.
	 */
	private void promptIfWaiting() {
		String shouldGo = null;
		if (DisplayConstants.showPrompt) {
			DisplayConstants.showPrompt = false;
			shouldGo = "InviteContactFriendsInappActivity";
		} else if (DisplayConstants.showPromptCoworkerActivity) {
			DisplayConstants.showPromptCoworkerActivity = false;
			shouldGo = "InviteCoworkersActivity";
		} else if (DisplayConstants.showPromptCompanyVerifiedPageActivity) {
			DisplayConstants.showPromptCompanyVerifiedPageActivity = false;
			shouldGo = "InviteCoworkersActivityCVPA";
		} else if (DisplayConstants.showPromptShowDefaultFriendsActivity) {
			DisplayConstants.showPromptShowDefaultFriendsActivity = false;
			shouldGo = "InviteFriendsActivitySDFA";
		}
		if (shouldGo == null)
			return;

		Intent intent = new Intent(getApplicationContext(), ContactsLoadingDialogActivity.class);
		intent.putExtra("should_go", shouldGo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}
}
