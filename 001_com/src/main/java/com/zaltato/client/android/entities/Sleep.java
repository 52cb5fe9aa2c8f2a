/*
 * Holds one sleep record as public fields, with an enum of its JSON key strings, and orders
 * records by id.
 */
package com.zaltato.client.android.entities;

public class Sleep implements Comparable<Sleep>
{
	public String sleepId,recordedDate;
	public int sleepInHours,sleepInMinutes,offset,sleepInSeconds;


	public Sleep(){

	}
	
	public static enum SleepJsonKeys {
		
		SLEEP_ID ( "sleepId" ), 
		RECORDED_DATE ( "recordedDate" ), 
		OFFSET ( "offset" ), 
		SLEEP_IN_HOURS ( "sleepInHours" ),
		SLEEP_IN_MINUTES( "sleepInMinutes" );
		
		String value;
		
		private SleepJsonKeys(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}



	/**
	 * Ordering uses sleepId alone and ignores case, so "S1" and "s1" compare equal; a null id on
	 * either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Sleep another) {
		return sleepId.compareToIgnoreCase(another.sleepId);
	}
}
