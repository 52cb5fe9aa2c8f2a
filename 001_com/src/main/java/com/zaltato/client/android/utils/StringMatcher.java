package com.zaltato.client.android.utils;

/**
 * Matching of list items against the section letters of an indexed list.
 */
public class StringMatcher {

	/**
	 * Whether value starts with keyword, ignoring case. A null value or keyword never matches.
	 */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null) {
			return false;
		}
		if (keyword.length() > value.length()) {
			return false;
		}
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
