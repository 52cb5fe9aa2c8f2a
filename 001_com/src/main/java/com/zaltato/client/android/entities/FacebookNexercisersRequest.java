/*
 * Holds a combined string and a list of Facebook IDs, both set by the constructor and kept in
 * private fields.
 */
package com.zaltato.client.android.entities;

import java.util.ArrayList;

public class FacebookNexercisersRequest {
private ArrayList<String> facebookIDs = new ArrayList<String>();
private String combined;

public FacebookNexercisersRequest(String combined, ArrayList<String > facebookIDs){
	
	this.combined = combined;
	// The caller's list replaces the initializer's empty list, so this object holds the caller's
	// list itself.
	this.facebookIDs = facebookIDs;
	
}
}
