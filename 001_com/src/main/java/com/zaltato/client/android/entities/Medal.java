/*
 * Describes a medal with its bonus, display text, image link, location and award count, with JSON
 * keys given by MedalJsonKeys. It is Serializable and sorts alphabetically by display name.
 */
package com.zaltato.client.android.entities;

import java.io.Serializable;

public class Medal implements Serializable, Comparable<Medal> {
	/**
	 * A fixed value lets serialized medals be read back as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public Integer bonus;
	public String displayName;
	public String imageLink;
	public String location;
	public String name;
	public String longDescription;
	public String shortDescription;
	public Integer timesAwarded;
	
	public enum MedalJsonKeys {
		BONUS ("bonus"),
		ID ("id"),
		DISPLAY_NAME ("displayName"),
		IMAGE_LINK ("imageLink"),
		LOCATION ("location"),
		NAME ("name"),
		LONG_DESCRIPTION ("longDescription"),
		SHORT_DESCRIPTION ("shortDescription"),
		TIMES_AWARDED ("timesAwarded");
		
		String value;
		private MedalJsonKeys(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		} 
	}
	
	/**
	 * Compares displayName ignoring case; a null displayName on this medal throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Medal another) {
		int result = this.displayName.compareToIgnoreCase(another.displayName);
		return result;
	}
}
