// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the editable profile of the current user.
package com.lorlanix.ui.profile;

public class UserSettings {
	private String firstName;
	private String lastName;
	private String metaData;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}
}
