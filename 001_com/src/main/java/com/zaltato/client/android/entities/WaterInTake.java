/*
 * Holds one water intake record, with amounts in quarts, liters and ounces as ints, plus JSON key
 * strings, and orders records by id.
 */
package com.zaltato.client.android.entities;

public class WaterInTake implements Comparable<WaterInTake> {

	public String watetInTakeId,recordedDate;
	public int watetInTakeInQuarts,watetInTakeInLiters,offset,watetInTakeInOunces;

	public WaterInTake(){

	}

	public static enum WaterInTakeJsonKeys {

		WATER_IN_TAKE_ID ( "waterIntakeId" ), 
		RECORDED_DATE ( "recordedDate" ), 
		OFFSET ( "offset" ), 
		WATER_INTAKE_IN_OUNCES ( "waterIntakeInOunces" ),
		WATER_INTAKE_IN_LITERS( "waterIntakeInLiters" ),
		WATER_INTAKE_IN_QUARTS( "waterIntakeInQuarts" );


		String value;

		private WaterInTakeJsonKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}



	/**
	 * Ordering uses watetInTakeId alone and ignores case, so "W1" equals "w1"; a null id on either
	 * side throws NullPointerException.
	 */
	@Override
	public int compareTo(WaterInTake another) {
		return watetInTakeId.compareToIgnoreCase(another.watetInTakeId);
	}
}
