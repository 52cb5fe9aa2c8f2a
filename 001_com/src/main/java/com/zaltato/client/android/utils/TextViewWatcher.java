package com.zaltato.client.android.utils;

import java.util.regex.Pattern;

/**
 * Checks of the text typed into the sign-up and profile forms.
 */
public class TextViewWatcher {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** Letters of any script, with single spaces, apostrophes, hyphens or periods between them. */
	private static final Pattern PERSON_NAME = Pattern.compile("^\\p{L}[\\p{L} '.-]*$");

	private static final int MAX_NAME_LENGTH = 50;

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Non-empty, made of letters, spaces, apostrophes, hyphens and periods, and starting with a
	 * letter.
	 */
	public static boolean isValidPersonName(String name) {
		return name != null && PERSON_NAME.matcher(name).matches();
	}

	/**
	 * A valid person name of at most 50 characters.
	 */
	public static boolean isValidFirstName(String firstName) {
		return isValidPersonName(firstName) && firstName.length() <= MAX_NAME_LENGTH;
	}

	/**
	 * A valid person name of at most 50 characters.
	 */
	public static boolean isValidLastName(String lastName) {
		return isValidPersonName(lastName) && lastName.length() <= MAX_NAME_LENGTH;
	}
}
