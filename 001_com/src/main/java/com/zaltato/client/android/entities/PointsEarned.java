/*
 * Plain holder for one points award, with an enum giving the JSON key for each field. compareTo
 * negates the amount comparison, so sorting puts the largest amount first.
 */
package com.zaltato.client.android.entities;

public class PointsEarned implements Comparable<PointsEarned>{
	
	public static enum PointsEarnedJsonKeys
	{
		SHORT_DESCRIPTION("shortDescription"),
		LONG_DESCRIPTION("longDescription"),
		IMAGE_LINK("imageLink"),
		DISPLAY_NAME("displayName"),
		MEDAL_NAME("medalName"),
		AMOUNT("amount");
		
		String value;
		
		private PointsEarnedJsonKeys(String value)
		{
			this.value = value;
		}
		
		public String getValue()
		{
			return this.value;
		}
	}
	
	public String shortDescription;
	public String longDescription;
	public String imageLink;
	public String displayName;
	public String medalName;
	public Integer amount;
	
	@Override
	public int compareTo(PointsEarned another) {
		// Example: amounts 5 and 10 give -(-1) = 1, so 10 sorts ahead of 5.
		return -amount.compareTo(another.amount);
	}

}
