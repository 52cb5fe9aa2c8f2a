/*
 * Plain holder for a friend request: requester id, names, image URL, status and fbID.
 */
package com.zaltato.client.android.entities;

public class FriendRequest {
	public String requesterId;
	public String firstName;
	public String lastName;
	public String imageUrl;
	public String status;
	public String fbID;
	
	/**
	 * Each constant returns, through getValue, the JSON key for one field.
	 */
	public enum FriendRequestJsonKeys {
		REQUESTER_ID("requesterId"),
		FIRST_NAME("firstName"),
		LAST_NAME("lastName"),
		IMAGE_URL("imageUrl"),
		STATUS("status"),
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
