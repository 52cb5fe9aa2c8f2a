// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): a user of the social service.
package com.lorlanix.entity;

public class User {
	private final Long id;
	private final String firstName;
	private final String mediumImageUri;

	public User(Long id, String firstName, String mediumImageUri) {
		this.id = id;
		this.firstName = firstName;
		this.mediumImageUri = mediumImageUri;
	}

	public Long getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMediumImageUri() {
		return mediumImageUri;
	}
}
