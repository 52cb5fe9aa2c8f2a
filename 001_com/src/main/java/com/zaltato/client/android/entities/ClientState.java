/*
 * Packs client status flags into one long bit mask and unpacks them again. Each ClientStateFlags
 * constant carries one bit value. longValue ORs a set of constants into a long.
 * setFlagsFromLongValue tests every constant against a long to rebuild an EnumSet, and printValues
 * runs the same test to log the matching constants. The class keeps no state of its own, so the
 * three static helpers need no setup and can be called in any order.
 */
package com.zaltato.client.android.entities;

import android.util.Log;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

	public class ClientState
	{
		/**
		 * values() and EnumSet iteration both follow this declaration order, so it fixes the order
		 * in which printValues logs and the order of the rebuilt set.
		 */
		public enum ClientStateFlags 
		{
			/**
			 * User is logged in to Facebook
			 */
			CLIENTSTATE_LOGGEDIN_FACEBOOK(1 << 0),

			/**
			 * User has logged on via Twitter
			 */
			CLIENTSTATE_LOGGEDIN_TWITTER(1 << 1),

			/**
			 * User has logged on via Foursquare
			 */
			CLIENTSTATE_LOGGEDIN_FOURSQUARE(1 << 2),

			/**
			 * User has logged on via RunKeeper
			 */
			CLIENTSTATE_LOGGEDIN_RUNKEEPER(1 << 3),

			/**
			 * User has turned on game center
			 */
			CLIENTSTATE_LOGGEDIN_GAMECENTER(1 << 4),

			DUMMY_BIT_1 (1 << 5),

			DUMMY_BIT_2 (1 << 6),

			DUMMY_BIT_3 (1 << 7),

			DUMMY_BIT_4 (1 << 8),

			DUMMY_BIT_5 (1 << 9),

			/**
			 * Is the crash reporter enabled
			 */
			CLIENTSTATE_ENABLED_CRASH_REPORTER (1 << 10),

			/**
			 * Is the event tracker enabled
			 */
			CLIENTSTATE_ENABLED_EVENT_TRACKER (1 << 11),
			/**
			 * Is Crittercism enabled
			 */
			CLIENTSTATE_ENABLED_CRITTERCISM (1 << 12),
			/**
			 * Is TestFlight enabled
			 */
			CLIENTSTATE_ENABLED_TESTFLIGHT (1 << 13),
			DUMMY_BIT_6 (1 << 14),
			/**
			 * User submitted exercise
			 */
			CLIENTSTATE_SUBMITTED_EXERCISE (1 << 15),

			/**
			 * User selected rewards
			 */
			CLIENTSTATE_SELECTED_REWARD (1 << 16),

			/**
			 * User redeemed rewards
			 */
			CLIENTSTATE_REDEEMED_REWARD (1 << 17),

			DUMMY_BIT_7 (1 << 18),

			DUMMY_BIT_8 (1 << 19),
			CLIENTSTATE_WARNING_LOW_MEMORY (1 << 20),

			DUMMY_BIT_9 (1 << 21),

			DUMMY_BIT_10 (1 << 22),
			DUMMY_BIT_11 (1 << 23),
			DUMMY_BIT_12 (1 << 24),

			/**
			 * Network is unreachable
			 */
			CLIENTSTATE_ERROR_NETWORK_UNREACHABLE (1 << 25),
			DUMMY_BIT_13 (1 << 25),
			DUMMY_BIT_14 (1 << 26),
			DUMMY_BIT_15 (1 << 27),
			DUMMY_BIT_16 (1 << 28),
			DUMMY_BIT_17 (1 << 29),
			DUMMY_BIT_18 (1 << 30),
			/**
			 * From bit 31 up, the shift uses the long literal 1l. An int 1 << 31 is negative and
			 * would widen to a long with bits 31 to 63 all set. An int 1 << 32 wraps back to 1,
			 * because int shifts use only the low five bits of the count.
			 */
			DUMMY_BIT_19 (1l << 31),
			/**
			 * UI is forced to unload
			 */
			CLIENTSTATE_UI_FORCED_UNLOAD (1l << 32),
			DUMMY_BIT_20 (1l << 33),
			DUMMY_BIT_21 (1l << 34),
			DUMMY_BIT_22 (1l << 35),
			DUMMY_BIT_23 (1l << 36),
			DUMMY_BIT_24 (1l << 37),
			CLIENTSTATE_UI_ADBANNER (1l << 38),
			CLIENTSTATE_UI_QRIOUSLY (1l << 39),
			CLIENTSTATE_UI_LOGIN (1l << 40),
			CLIENTSTATE_UI_MAIN (1l << 41),
			CLIENTSTATE_UI_FRIENDSLIST (1l << 42),
			CLIENTSTATE_UI_FRIENDSCOMPARE (1l << 43),
			CLIENTSTATE_UI_FRIENDDETAIL (1l << 44),
			CLIENTSTATE_UI_SETTINGS (1l << 45),
			CLIENTSTATE_UI_ENTEREXERCISE (1l << 46),
			CLIENTSTATE_UI_MOTION (1l << 47),
			CLIENTSTATE_UI_INACTIVITYWARNING (1l << 48),
			CLIENTSTATE_UI_SENDEXERCISE (1l << 49),
			CLIENTSTATE_UI_WINNINGS (1l << 50),
			CLIENTSTATE_UI_TUTORIAL (1l << 51),
			CLIENTSTATE_UI_TWITTERLOGIN (1l << 52),
			CLIENTSTATE_UI_MYSTUFF (1l << 53),
			CLIENTSTATE_UI_MEDALSLIST (1l << 54),
			CLIENTSTATE_UI_MEDALDETAILS (1l << 55),
			CLIENTSTATE_UI_REWARDSLIST (1l << 56),
			CLIENTSTATE_UI_REWARDDETAILS (1l << 57),
			CLIENTSTATE_UI_LEVEL (1l << 58),
			CLIENTSTATE_UI_BONUS (1l << 59),
			CLIENTSTATE_UI_CHECKIN (1l << 60),
			CLIENTSTATE_UI_TWITTER (1l << 61),
			DUMMY_BIT_25(1l << 62),
			/**
			 * 1l << 63 is the sign bit, so this value is negative. The mask tests below still
			 * match it because they compare with == rather than testing for a positive result.
			 */
			DUMMY_BIT_26(1l << 63);

			public final long flagValue;

			@SuppressWarnings("unused")
			private ClientStateFlags(long enumValue)
			{
				this.flagValue = enumValue;
			}

			public long getFlagsValue()
			{
				return flagValue;
			}
		}

		/**
		 * Example: a set holding CLIENTSTATE_LOGGEDIN_TWITTER and CLIENTSTATE_UI_MAIN gives 2 |
		 * 2^41 = 2199023255554. An empty set gives 0.
		 */
		public static long  longValue(Set<ClientStateFlags> flags)
		{
			long val = 0;
			
			for (ClientStateFlags flag : flags)
			{
				val |= flag.getFlagsValue();
			}
			
			return val; 
		} 
		
		public static void printValues(long value)
		{
			ClientStateFlags[] map = ClientStateFlags.values();
			int length = map.length;
			
			for ( int i = 0; i < length; i++ )
			{
				// A constant matches only when all of its bits are present in value, which for
				// these single-bit values is the same as a non-zero AND. For value 5 (bits 0 and
				// 2), the Facebook and Foursquare login flags are logged.
				if ( (value & map[i].getFlagsValue()) == map[i].getFlagsValue() )
				{
					Log.d("Zaltato", "Flag : " + map[i]);
				}
			}
		}
		
		/**
		 * This is the inverse of longValue. Value 0 yields an empty set, and -1 (every bit set)
		 * yields every constant. Bits that no constant claims are dropped.
		 */
		public static EnumSet<ClientStateFlags> setFlagsFromLongValue(long value)
		{
			EnumSet<ClientStateFlags> flagSet = EnumSet.noneOf(ClientStateFlags.class);
			
			EnumSet<ClientStateFlags> enumTypes = EnumSet.allOf(ClientStateFlags.class);
			
			Iterator<ClientStateFlags> itr = enumTypes.iterator();
			
			while ( itr.hasNext() )
			{
				ClientStateFlags item = itr.next();
				
				if ( (value & item.getFlagsValue()) == item.getFlagsValue() )
				{
					flagSet.add(item);
				}
			}
			
			return flagSet;
		}
	}
