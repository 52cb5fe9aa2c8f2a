/*
 * Converts between a long holding feature bits and an EnumSet of SystemFeatureFlags, where each
 * flag owns one bit mask. longValue ORs the masks of a set together, setFlagsFromLongValue tests
 * every mask against a long, and printValues logs each flag that a long contains.
 */
package com.zaltato.client.android.entities;

import android.util.Log;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

public class SystemFlags {
	
	
	public enum SystemFeatureFlags {
		/**
		 * This is the single flag and it uses bit 55, so its mask is 1L << 55 = 36028797018963968.
		 */
		USERPREF_COWORKER_STUFF(1L <<55);
		
		public final long flagValue;
		
		SystemFeatureFlags(long value) {
	        this.flagValue = value;
	    }
		public long getFlagsValue(){
			return this.flagValue;
		}
	};
	
	/**
	 * An empty set gives 0, and because OR ignores order the result depends only on which flags
	 * are present.
	 */
	public static long longValue(Set<SystemFeatureFlags> systemFeatureFlags){
		
		long returnValue= 0;	
		
		for (Iterator<SystemFeatureFlags> it = systemFeatureFlags.iterator(); it.hasNext();) {
			SystemFeatureFlags element = it.next();
			returnValue |= element.getFlagsValue();
		}	
		return returnValue;
		}
	

	/**
	 * Bits that match no flag are dropped, so (1L << 55) | 1 yields just USERPREF_COWORKER_STUFF.
	 */
	public static EnumSet<SystemFeatureFlags> setFlagsFromLongValue(long systemFeatureValue){  
	   
		EnumSet<SystemFeatureFlags> systemFeatureFlags;
		
		systemFeatureFlags = EnumSet.noneOf(SystemFeatureFlags.class);
	    EnumSet<SystemFeatureFlags> allFlags = EnumSet.allOf(SystemFeatureFlags.class);
	    
	    for (Iterator<SystemFeatureFlags> it = allFlags.iterator(); it.hasNext();) {
	        SystemFeatureFlags element = it.next();
	        long flagValue = element.getFlagsValue();
	        // The whole mask must be present, which for a single-bit mask means that bit is set.
	        if ((systemFeatureValue & flagValue) == flagValue) {
	            systemFeatureFlags.add(element);
	        }
	    }
	    return systemFeatureFlags;
	}
	
	public static void printValues(long value) {
		SystemFeatureFlags[] disflags = SystemFeatureFlags.values();

		for (int flag = 0; flag < disflags.length; flag++) {
			if ((value & disflags[flag].getFlagsValue()) == disflags[flag].getFlagsValue()) {
				Log.e("Zaltato", "Flag : " + disflags[flag]);
			}
		}
	}
}
