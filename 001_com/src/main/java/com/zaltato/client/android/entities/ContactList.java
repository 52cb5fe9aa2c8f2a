package com.zaltato.client.android.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The phone contacts as one object, so the whole list can travel as a Serializable Intent extra
 * ("contacts") between the invite screens.
 */
public class ContactList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ContactModel> contactList;

	public ContactList() {

	}

	public List<ContactModel> getContactList() {
		return contactList;
	}

	public void setContactList(List<ContactModel> contactList) {
		this.contactList = contactList;
	}
}
