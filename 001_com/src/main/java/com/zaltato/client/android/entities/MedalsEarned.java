/*
 * Plain holder for an earned medal's identifiers, names, image link and descriptions, plus a
 * newMedal flag that defaults to false.
 */
package com.zaltato.client.android.entities;

public class MedalsEarned {
	
	public String id;
	public String displayName;
	public String name;
	public String imageLink;
	public String shortDescription;
	public String longDescription;
	public String medalName;
	public boolean newMedal = false;

}
