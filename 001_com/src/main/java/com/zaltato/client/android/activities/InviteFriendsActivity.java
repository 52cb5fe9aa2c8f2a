package com.zaltato.client.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ContactList;
import com.zaltato.client.android.entities.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding step after the default friends screen: invites phone contacts by SMS or e-mail.
 * Extras: "contacts" (ContactList; the loaded DisplayConstants.CONTACT_LIST when absent),
 * "ShowDefaultFriendsActivity" and "friendsCount". Opened from ShowDefaultFriendsActivity (which
 * finishes), Done ends onboarding like that screen's skip: ShowMainActivity is stored and the
 * home screen opens. Otherwise Done just returns.
 */
public class InviteFriendsActivity extends BaseInviteContactsActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite_friends;
	}

	@Override
	protected String getHeading() {
		return getString(R.string.invite_friends_heading);
	}

	@Override
	protected List<ContactModel> loadContacts() {
		ContactList contactList = (ContactList) getIntent().getSerializableExtra("contacts");
		if (contactList == null)
			contactList = DisplayConstants.CONTACT_LIST;
		if (contactList != null && contactList.getContactList() != null)
			return contactList.getContactList();
		return new ArrayList<ContactModel>();
	}

	@Override
	protected void onDone() {
		if (getIntent().getBooleanExtra("ShowDefaultFriendsActivity", false)) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putBoolean("ShowMainActivity", true);
			editor.commit();
			DisplayConstants.ShowDefaultFriendScreen = true;
			Intent intent = new Intent(this, ContainerActivity.class);
			intent.putExtra("performClick", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
}
