/*
 * Holds one weight record in grams and pounds, with JSON key strings, and can be sorted by
 * weightId.
 */
package com.zaltato.client.android.entities;

public class Weight implements Comparable<Weight>
{
	public String weightId,recordedDate;
	public int weightInGrams,weightInPounds,offset;

	public Weight(){

	}

	public static enum WeightJsonKeys {

		WEIGHT_ID ( "weightId" ), 
		RECORDED_DATE ( "recordedDate" ), 
		OFFSET ( "offset" ), 
		WEIGHT_IN_GRAMS ( "weightInGrams" ),
		WEIGHT_IN_POUNDS( "weightInPounds" );

		String value;

		private WeightJsonKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}



	/**
	 * Compares ids character by character while ignoring case, so "W10" sorts before "w2" because
	 * '1' < '2'; null ids throw.
	 */
	@Override
	public int compareTo(Weight another) {
		return weightId.compareToIgnoreCase(another.weightId);
	}
}
