/*
 * One email entry whose JSON keys are listed in EmailAddressJsonKeys. Entries are ordered by
 * address ignoring case.
 */
package com.zaltato.client.android.entities;

public class EmailAddress implements Comparable<EmailAddress>
{
	public enum EmailAddressJsonKeys {
		EMAIL_ADDRESS("emailAddress"),
		IS_PRIMARY("isPrimary"),
		EMAIL_ADDRESS_ID ("id"),
		STATUS ("status"),
		IS_CORPORATE("isCorporation");


	String value;

	private EmailAddressJsonKeys(String enumValue) {
		value = enumValue;
	}

	public String getValue() {
		return value;
	}	
	
	}
	
	public boolean isCorporation;
	public boolean isPrimary;
	public String id;
	public String emailAddress;
	public String status;
	
	@Override
	public int compareTo(EmailAddress address)
	{
		// For example, "Bob@x" sorts before "carol@y".
		int i = this.emailAddress.compareToIgnoreCase(address.emailAddress);
		return i;
	}

}
