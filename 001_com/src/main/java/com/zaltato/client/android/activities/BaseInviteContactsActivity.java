/*
 * Keeps each contact's selection inside its ContactModel: the adapter's check boxes write it, and
 * the two invite actions read it back from the same contacts list. The SMS action joins the
 * selected numbers into one smsto: URI, and the e-mail action collects the selected addresses into
 * EXTRA_EMAIL. loadData must run after fetchData, since the adapter is built over whichever list
 * is current at that moment.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ContactModel;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the three contact invite screens: the phone contacts (as loaded by
 * LoadingContactService) with a check box each, and buttons that invite the checked ones by SMS
 * or e-mail with the user's invite link. Sending sets UserPreferencesConstants.SMS_SENT or
 * EMAIL_SENT, which the friends screens turn into invite bonus points. Subclasses give the layout,
 * title and contacts, and what "Done" does.
 */
public abstract class BaseInviteContactsActivity extends BaseActivity implements View.OnClickListener {

	ListView listContacts;
	TextView txtNoContacts;
	Button btnInviteSms, btnInviteEmail, btnDone;
	protected NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Shared by the adapter and both invite actions; within this class it is replaced only in
	 * fetchData.
	 */
	protected List<ContactModel> contacts = new ArrayList<ContactModel>();
	private ContactAdapter adapter;

	protected abstract int getLayoutId();

	protected abstract String getHeading();

	/**
	 * Runs off the main thread.
	 */
	protected abstract List<ContactModel> loadContacts();

	protected abstract void onDone();

	protected ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	@Override
	public void fetchData() {
		List<ContactModel> loaded = loadContacts();
		// A null result keeps the current list, which starts empty, so a failed load still shows
		// the no-contacts text.
		if (loaded != null)
			contacts = loaded;
	}

	@Override
	public void initComponents() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		setContentView(getLayoutId());
		listContacts = (ListView) findViewById(R.id.listContacts);
		txtNoContacts = (TextView) findViewById(R.id.txtNoContacts);
		btnInviteSms = (Button) findViewById(R.id.btnInviteSms);
		btnInviteEmail = (Button) findViewById(R.id.btnInviteEmail);
		btnDone = (Button) findViewById(R.id.btnDone);
		mActionBarHelper = new NxrActionBarMenuHelper(this, getHeading(), true);
	}

	@Override
	public void setListeners() {
		btnInviteSms.setOnClickListener(this);
		btnInviteEmail.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// ArrayAdapter wraps this list itself rather than a copy, so ticks made in the rows are
		// what inviteBySms and inviteByEmail see.
		adapter = new ContactAdapter(contacts);
		listContacts.setAdapter(adapter);
		txtNoContacts.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInviteSms:
			inviteBySms();
			break;
		case R.id.btnInviteEmail:
			inviteByEmail();
			break;
		case R.id.btnDone:
			onDone();
			break;
		default:
			break;
		}
	}

	/**
	 * Blank text counts as empty: "  " gives false, so a contact whose only number is spaces is
	 * skipped for SMS.
	 */
	private static boolean hasText(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * The shortened link stored by the find-friends screen, else the invite link template filled
	 * with the user's id and first name.
	 */
	protected String getInviteLink() {
		String link = PreferenceHelper.getStringPreference(this, "UserPreferences", "shortenedUrl", "");
		// A blank stored link falls through to building one from the template.
		if (hasText(link))
			return link;
		link = getString(R.string.EmailC_ADD_FRIEND_LINK);
		// Any exception while filling the placeholders is swallowed, and the link is returned with
		// whatever placeholders are still unreplaced.
		try {
			String uuid = PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid");
			// '=' padding from the Base64 id is written as %3D because the value is placed inside
			// a link.
			link = link.replace("#Base64UUID#", CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid).replace("=", "%3D"));
			UserInfo userInfo = getZaltatoApplication().getDataLayerInstance().getUserInfo();
			// Without a first name the #firstName# placeholder stays in the text.
			if (userInfo != null && userInfo.firstName != null)
				link = link.replace("#firstName#", userInfo.firstName);
		} catch (Exception e) {
		}
		return link;
	}

	private void inviteBySms() {
		StringBuilder numbers = new StringBuilder();
		for (ContactModel contact : contacts) {
			// Selected contacts without a number are skipped silently; the toast appears only when
			// none qualifies.
			if (contact.isSelected() && hasText(contact.getNumber())) {
				// The separator goes only between entries: numbers A and B give "smsto:A;B".
				if (numbers.length() > 0)
					numbers.append(";");
				numbers.append(contact.getNumber());
			}
		}
		if (numbers.length() == 0) {
			Funcs.showShortToast(getString(R.string.invite_select_contacts_with_number), this);
			return;
		}
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
		smsIntent.putExtra("sms_body", getString(R.string.APPC_ZALTATO_SMS_TEXT) + " " + getInviteLink());
		try {
			// If no app handles smsto:, the toast is shown and SMS_SENT stays unset, so no bonus
			// follows.
			startActivity(smsIntent);
		} catch (Exception e) {
			Funcs.showShortToast(getString(R.string.Toast_SMSapplicationnotavailable), this);
			return;
		}
		// Set once the messaging app opens, whether or not the user actually sends the message.
		UserPreferencesConstants.SMS_SENT = true;
	}

	private void inviteByEmail() {
		ArrayList<String> addresses = new ArrayList<String>();
		for (ContactModel contact : contacts) {
			if (contact.isSelected() && hasText(contact.getEmail()))
				addresses.add(contact.getEmail());
		}
		if (addresses.isEmpty()) {
			Funcs.showShortToast(getString(R.string.invite_select_contacts_with_email), this);
			return;
		}
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[addresses.size()]));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.EmailC_ADD_FRIEND_SUBJECT));
		emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.EmailC_ADD_FRIEND_BODY) + getInviteLink());
		startActivity(Intent.createChooser(emailIntent, getString(R.string.invite_send_email)));
		// Set once the chooser is started, whether or not any mail is sent.
		UserPreferencesConstants.EMAIL_SENT = true;
	}

	private class ContactAdapter extends ArrayAdapter<ContactModel> {

		ContactAdapter(List<ContactModel> items) {
			// The layout id given here is not used for rows, because getView inflates the row
			// itself.
			super(BaseInviteContactsActivity.this, R.layout.item_invite_contact, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused as it is, so every view in it is rebound below.
			if (row == null)
				row = LayoutInflater.from(getContext()).inflate(R.layout.item_invite_contact, parent, false);

			final ContactModel contact = getItem(position);
			CheckBox chkSelected = (CheckBox) row.findViewById(R.id.chkSelected);
			TextView txtContactName = (TextView) row.findViewById(R.id.txtContactName);
			TextView txtContactDetail = (TextView) row.findViewById(R.id.txtContactDetail);

			txtContactName.setText(contact.getName());
			// Shows the number when there is one, else the e-mail address.
			txtContactDetail.setText(hasText(contact.getNumber()) ? contact.getNumber() : contact.getEmail());
			// The listener is cleared first, since a recycled row still carries the previous one.
			chkSelected.setOnCheckedChangeListener(null);
			chkSelected.setChecked(contact.isSelected());
			chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Stored in the model, so the tick survives row recycling and reaches the
					// invite actions.
					contact.setSelected(isChecked);
				}
			});
			return row;
		}
	}
}
