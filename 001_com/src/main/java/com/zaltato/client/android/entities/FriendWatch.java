/*
 * Holds one watched friend's id and first, middle and last names.
 */
package com.zaltato.client.android.entities;

public class FriendWatch implements Comparable<FriendWatch> {
	
	public String id;
	public String firstName;
	public String lastName;
	public String middleName;

	@Override
	public int compareTo(FriendWatch another) {
		return this.firstName.compareToIgnoreCase(another.firstName);
	}
	
	public enum FriendRequestJsonKeys {
		FRIEND_ID("id"),
		FIRST_NAME("firstName"),
		LAST_NAME("lastName"),
		MIDDLE_NAME("middleName");
		
		String value;
		private FriendRequestJsonKeys(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		} 
	}
}
