package com.zaltato.client.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ContactModel;
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites co-workers to the company challenge by e-mail. The list holds the phone contacts whose
 * e-mail address is at the user's company domain, taken from "mail_id" (the confirmed work
 * address) or the stored displayPrefs/confirm_email; without a domain, every contact with an
 * e-mail address.
 * <ul>
 * <li>From the company-verified page ("mail_id", "from_connect"), Done ends onboarding like that
 * page's skip: ShowMainActivity is stored and the home screen opens, or the container's fragment 3
 * when it came from the connect menu.</li>
 * <li>From the co-workers screen ("entered_from"), Done just returns.</li>
 * </ul>
 */
public class InviteCoworkersActivity extends BaseInviteContactsActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite_coworkers;
	}

	@Override
	protected String getHeading() {
		return getString(R.string.invite_coworkers_heading);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		btnInviteSms.setVisibility(View.GONE);
	}

	@Override
	protected List<ContactModel> loadContacts() {
		String mailId = getIntent().getStringExtra("mail_id");
		if (mailId == null || mailId.equals(""))
			mailId = PreferenceHelper.getStringPreference(this, "displayPrefs", "confirm_email", "");
		String domain = mailId != null && mailId.contains("@") ? mailId.substring(mailId.indexOf('@')).toLowerCase() : null;

		List<ContactModel> coworkers = new ArrayList<ContactModel>();
		if (DisplayConstants.CONTACT_LIST == null || DisplayConstants.CONTACT_LIST.getContactList() == null)
			return coworkers;
		for (ContactModel contact : DisplayConstants.CONTACT_LIST.getContactList()) {
			String email = contact.getEmail();
			if (email == null || email.equals(""))
				continue;
			if (domain == null || email.toLowerCase().endsWith(domain))
				coworkers.add(contact);
		}
		return coworkers;
	}

	@Override
	protected void onDone() {
		if (getIntent().hasExtra("mail_id")) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putBoolean("ShowMainActivity", true);
			editor.commit();
			DisplayConstants.ShowDefaultFriendScreen = false;
			Intent intent = new Intent(this, ContainerActivity.class);
			if (getIntent().getBooleanExtra("from_connect", false)) {
				intent.putExtra("open_fragment", 3);
			} else {
				intent.putExtra("performClick", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			startActivity(intent);
		}
		finish();
	}
}
