/*
 * Wraps a list of Item entries that the getter returns and the setter replaces outright.
 */
package com.zaltato.client.android.entities;

import java.util.ArrayList;

public class FriendsList {
	ArrayList<Item> frnds = new ArrayList<Item>();

	public ArrayList<Item> getFrnds() {
		return frnds;
	}

	public void setFrnds(ArrayList<Item> frnds) {
		this.frnds = frnds;
	}
}
