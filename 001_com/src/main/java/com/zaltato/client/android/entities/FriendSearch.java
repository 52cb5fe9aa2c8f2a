/*
 * Holds one friend-search result with id, first and last name, image URL and fbID.
 */
package com.zaltato.client.android.entities;

public class FriendSearch implements Comparable<FriendSearch> {
	
	public String id;
	public String firstName;
	public String lastName;
	public String imageUrl;
	public String fbID;

	/**
	 * Sorts alphabetically by first name, ignoring case; a null firstName on this object throws.
	 */
	@Override
	public int compareTo(FriendSearch another) {
		return this.firstName.compareToIgnoreCase(another.firstName);
	}
	
	public enum FriendRequestJsonKeys {
		FRIEND_ID("friendId"),
		FIRST_NAME("firstName"),
		LAST_NAME("lastName"),
		IMAGE_URL("imageUrl"),
		FB_ID("fbID");
		
		String value;
		private FriendRequestJsonKeys(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		} 
	}
}
