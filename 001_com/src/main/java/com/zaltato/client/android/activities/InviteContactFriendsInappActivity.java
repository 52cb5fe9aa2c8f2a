package com.zaltato.client.android.activities;

import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites phone contacts to the app by SMS or e-mail, from the find-friends screens, the invite
 * dialog and the contacts-loaded prompt. The contacts are the ones LoadingContactService left in
 * DisplayConstants.CONTACT_LIST. Done returns to the calling screen (the find-friends screens reset
 * their search form when it comes back).
 */
public class InviteContactFriendsInappActivity extends BaseInviteContactsActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite_contact_friends_inapp;
	}

	@Override
	protected String getHeading() {
		return getString(R.string.invite_contacts_heading);
	}

	@Override
	protected List<ContactModel> loadContacts() {
		if (DisplayConstants.CONTACT_LIST != null && DisplayConstants.CONTACT_LIST.getContactList() != null)
			return DisplayConstants.CONTACT_LIST.getContactList();
		return new ArrayList<ContactModel>();
	}

	@Override
	protected void onDone() {
		finish();
	}
}
