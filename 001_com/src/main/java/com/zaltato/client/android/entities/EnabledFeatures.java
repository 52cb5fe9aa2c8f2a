package com.zaltato.client.android.entities;

import android.util.Log;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

public class EnabledFeatures {
	/**
	 * Constants are not declared in bit order, and some bits (for example 0, 1 and 5) have no
	 * constant. Each constant must keep a distinct single bit. Any constant at bit 31 or above
	 * must use 1l.
	 */
	public enum EnabledFeaturesFlags 
	{

		
		/**
		 * Disable Notification for friend / follower request notification
		 */
		USERPREF_DISABLE_FRIEND_FOLLOWER_NOTIF(1 << 2),
		
		/**
		 * Disable Notification medal push notification
		 */
		USERPREF_DISABLE_MEDAL_NOTIF(1 << 3),
		
		/**
		 * Disable Notification For leaderboard changes push notification
		 */
		USERPREF_DISABLE_LEADERBOARD_NOTIF(1 << 4),
		
		/**
		 * Disable Daily report notification
		 */
		USERPREF_DISABLE_DAILY_REPORT_NOTIF(1 << 6),
		
		
		/**
		 * In app alerts Notification
		 */
		USERPREF_IN_APP_ALERTS_NOTIF(1 << 7),
		
		
		/**
		 * Disable Nudges
		 */
		USERPREF_DISABLE_NUDGES(1l << 38),
		
		
		/**
		 * Ranking
		 */
		USERPREF_RANKING(1l << 41),
		
		/**
		 * Zaltato Personal Weight Data
		 */
		USERPREF_WEIGHT(1 << 21),
		
		/**
		 * Zaltato Personal Weight Data
		 */
		USERPREF_WEIGHT1(1l << 50),
		
		/**
		 * Coworker
		 */
		USERPREF_COWORKER(1l << 35),
		
		/**
		 * Coworker push notification
		 */
		USERPREF_COWORKER_PUSH(1l << 36),
		
		/**
		 * Coworker email
		 */
		USERPREF_COWORKER_EMAIL(1l << 37),
		
		/**
		 * Garmeza
		 */
		USERPREF_GARMEZA(1l << 39),
		
		/**
		 * GoogleFit
		 */
		USERPREF_GOOGLEFIT(1 << 25),
		
		/**
		 * calories 
		 */
		USERPREF_CALORIES(1l << 51),
		
		/**
	 	* sounds
		 */
		USERPREF_SOUNDS(1l << 52),
		
		/**
		 * Auto Post to Facebook When New Medal is Received
		 */
		USERPREF_FB_AUTOPOST_MEDALS(1 << 8),
		
		/**
		 * Auto Post to Facebook When New Points are Received
		 */
		USERPREF_FB_AUTOPOST_POINTS(1 << 9),
		
		
		/**
		 * Auto Post to Facebook When New Rewards are Received
		 */
		USERPREF_FB_AUTOPOST_REWARDS(1 << 10),
		
		/**
		 * Auto Post to Twitter When New Medal is Received
		 */
		USERPREF_TWITTER_AUTOPOST_MEDALS(1 << 12),
		
		/**
		 * Auto Post to Twitter When New Points are Received
		 */
		USERPREF_TWITTER_AUTOPOST_POINTS(1 << 13),
		
		
		/**
		 * Auto Post to Twitter When New Rewards are Received
		 */
		USERPREF_TWITTER_AUTOPOST_REWARDS(1 << 14),
		
		/**
		 * Disable Notification friend / follower email
		 */
		USERPREF_DISABLE_FRIEND_FOLLOWER_EMAIL(1 << 22),
		
		/**
		 * Disable chatter friend requests
		 */
		USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS(1l << 49),
		
		/**
		 * Disable Kiip on tutorial completion
		 */
		PREF_DISABLE_KIIP_ON_TUTORIAL_COMPLETION(1l << 47),
		
		/**
		 * Disable Kiip Rewards
		 */
		USERPREF_DISABLE_KIIP_REWARDS(1l << 44),
		
		/**
		 * Disable MPoints
		 */
		USERPREF_DISABLE_MPOINTS(1l << 45),
		
		/**
		 *Unsubscribe from all emails
		 */
		USERPREF_UNSUBSCRIBEFROMEMAILS(1 << 23)
		;
		

		
		
		public final long flagValue;
		
		
		private EnabledFeaturesFlags(long enumValue) 
		{
			this.flagValue = enumValue;
		}

		public long getFlagsValue()
		{
			return flagValue;
		}
	}

	/**
	 * ORs the bits of each flag. An empty set gives 0, and a null set throws on iteration.
	 */
	public static long  longValue( Set<EnabledFeaturesFlags> flags) 
	{
		long val = 0;
		
		for (EnabledFeaturesFlags flag : flags) 
		{
			val |= flag.getFlagsValue();
		}
		
		return val; 
		
	} 
	
	public static void printValues(long value)
	{
		EnabledFeaturesFlags[] map = EnabledFeaturesFlags.values();
		int length = map.length;
		
		for ( int i = 0; i < length; i++) 
		{
			if ( (value & map[i].getFlagsValue()) != 0 )
				Log.d("Zaltato", "Flag : " + map[i]);
		}
	}
	
	/**
	 * Bits with no constant are dropped, so longValue(setFlagsFromLongValue(v)) can differ from v.
	 * Example: (1 << 3) | (1l << 38) gives USERPREF_DISABLE_MEDAL_NOTIF and
	 * USERPREF_DISABLE_NUDGES.
	 */
	public static EnumSet<EnabledFeaturesFlags> setFlagsFromLongValue(long value)
	{
		EnumSet<EnabledFeaturesFlags> flagSet = EnumSet.noneOf(EnabledFeaturesFlags.class);
		
		EnumSet<EnabledFeaturesFlags> enumTypes = EnumSet.allOf(EnabledFeaturesFlags.class);
		
		Iterator<EnabledFeaturesFlags> itr = enumTypes.iterator();
		
		while ( itr.hasNext() )
		{
			EnabledFeaturesFlags item = itr.next();
			
			// This is a single-bit test only because each flagValue is one nonzero bit.
			if ( (value & item.getFlagsValue()) == item.getFlagsValue() )
			{
				flagSet.add(item);
			}
		}
		
		return flagSet;
	}
}
