/*
 * Builds a set of feature flags from several locally stored preference groups, turns it into a
 * long, and sends it with the user's record to the server when it differs from what the record
 * holds. doInBackground reads the stored uuid and passes it to savePreferencesOnServer. That
 * method calls createEnumSetFromPreferences, refreshes the Twitter screen name when logged in, and
 * compares both the flag value and the image preference with the record given to the constructor.
 * The server call is made only when at least one of them changed, and the passed UserInfo object
 * is itself updated before sending.
 */
package com.zaltato.client.android.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltato.client.android.constants.TwitterConstants;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.EnabledFeatures.EnabledFeaturesFlags;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Logger;

import java.util.EnumSet;
import java.util.Set;

public class UpdatePreferencesOnServer extends AsyncTask<Void,Integer, Integer>
{
	/**
	 * Context for every preference lookup and for the Model that performs the update; it is also
	 * handed to TwitterHelper through a static field.
	 */
	Activity callingActivity;
	
	/**
	 * Record the new settings are compared with and sent in; it is changed in place, so the
	 * caller's object sees the new image preference and screen name.
	 */
	UserInfo currentUserInfo;
	public UpdatePreferencesOnServer(Activity callingActivity,UserInfo userInfo)
	{
		this.callingActivity=callingActivity;
		this.currentUserInfo=userInfo;
	}
	/**
	 * Always returns null, so a result handler receives nothing; the whole compare-and-send step,
	 * including the call to Model, runs here in the background part of AsyncTask.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		String uuid= PreferenceHelper.getStringPreference( callingActivity, "UserPreferences" ,"uuid","");
		savePreferencesOnServer(uuid);
		return null;
	}
	/**
	 * Each preference below clears one flag (the weight unit clears two); e.g. if dailyReports is
	 * true, USERPREF_DISABLE_DAILY_REPORT_NOTIF is removed, while if it is false or never stored
	 * (default false) that flag stays set.
	 */
	private Set<EnabledFeaturesFlags> createEnumSetFromPreferences()
	{
		// Starts with every flag set; each preference clears its flag when it is in the matching state
		Set<EnabledFeaturesFlags> flags=EnumSet.allOf(EnabledFeaturesFlags.class);
		
		boolean dailyReports=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoPushNotificationPrefs" ,"dailyReports", false);
		if(dailyReports)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_DAILY_REPORT_NOTIF);
		}
		boolean leaderBoard=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoPushNotificationPrefs" ,"leaderboard", false);
		if(leaderBoard)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_LEADERBOARD_NOTIF);
		}
		boolean coWorker=PreferenceHelper.getBooleanPreference(callingActivity, "zaltatoPushNotificationPrefs" ,"allowCoWOrkerPush", false);
		if(coWorker)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_COWORKER_PUSH);
		}
		boolean followers=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoPushNotificationPrefs" ,"friends/followers", false);
		if(followers)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_NOTIF);
		}
		boolean medalAlerts=PreferenceHelper.getBooleanPreference(callingActivity,"zaltatoPushNotificationPrefs" ,"medalAlerts", false);
		if(medalAlerts)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_MEDAL_NOTIF);
		}
		boolean inappAlerts=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoPushNotificationPrefs" ,"in-appAlerts", false);
		if(inappAlerts)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_IN_APP_ALERTS_NOTIF);
			
		}
		boolean nudges=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoPushNotificationPrefs" ,"allowNudges", false);
		if(nudges)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES);
			
		}
		
		boolean appPromotions=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoEmailNotificationPrefs" ,"apppromotionEmail", false);
		if(appPromotions)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_UNSUBSCRIBEFROMEMAILS);
		}
		
		boolean coWorkerEmail=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoEmailNotificationPrefs" ,"allowCoWOrkerEmail", false);
		if(coWorkerEmail)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_COWORKER_EMAIL);
		}
		
		boolean friendsFollowers=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoEmailNotificationPrefs" ,"friends/followers", false);
		if(friendsFollowers)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_EMAIL);
		}
		
		// Unlike the other boolean preferences this one defaults to true, so when it has never
		// been stored the friend request flag is removed.
		boolean friendRequests=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoFriendRequestPrefs" ,"allowFriendRequests", true);
		if(friendRequests)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS);
		}
		
		boolean kiipRewards=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoTutorialKippPrefs" ,"triggerKiip", false);
		if(kiipRewards)
		{
			flags.remove(EnabledFeaturesFlags.PREF_DISABLE_KIIP_ON_TUTORIAL_COMPLETION);
		}
		
		boolean kippRewards=PreferenceHelper.getBooleanPreference( callingActivity, "displayPrefs" ,"kippRewards", false);
		if(kippRewards)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_KIIP_REWARDS);
		}
		
		boolean showGarmeza=PreferenceHelper.getBooleanPreference( callingActivity, "displayPrefs" ,"showGarmeza", false);
		if(showGarmeza)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_GARMEZA);
		}
		
		//google fit
		boolean googleFit=PreferenceHelper.getBooleanPreference( callingActivity, "zaltatoGoogleFitAccess" ,"connectToGoogleFit", false);
		if(googleFit)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_GOOGLEFIT);
		}
		
		boolean mPoints=PreferenceHelper.getBooleanPreference( callingActivity, "displayPrefs" ,"mPoints", false);
		if(mPoints)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_DISABLE_MPOINTS);
		}
		
		boolean coworker=PreferenceHelper.getBooleanPreference( callingActivity, "displayPrefs" ,"coworker", false);
		if(coworker)
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_COWORKER);
		}
		
		boolean showCalories=PreferenceHelper.getBooleanPreference( callingActivity, "displayPrefs" ,"showCalories", false);
		if(showCalories)
		{
			Log.e("","----> removd calories");
			flags.remove(EnabledFeaturesFlags.USERPREF_CALORIES);
		}
		
		boolean showsounds=PreferenceHelper.getBooleanPreference( callingActivity, "displayPrefs" ,"showsounds", false);
		if(showsounds)
		{
			
			flags.remove(EnabledFeaturesFlags.USERPREF_SOUNDS);
		}
		
		
		// Only the exact, case-sensitive string "Weekly", which is also the default, clears the
		// ranking flag; any other stored value keeps it set.
		String rankBy=PreferenceHelper.getStringPreference( callingActivity, "displayPrefs" ,"xpRankBy", "Weekly");
		if(rankBy.equals("Weekly"))
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_RANKING);
		}
	
		// "Pounds", the default, clears both weight flags together; any other stored unit keeps
		// both set.
		String weightUnit=PreferenceHelper.getStringPreference( callingActivity, "displayPrefs" ,"weight", "Pounds");
		if(weightUnit.equals("Pounds"))
		{
			flags.remove(EnabledFeaturesFlags.USERPREF_WEIGHT);
			flags.remove(EnabledFeaturesFlags.USERPREF_WEIGHT1);
		}

		// The four autopost checks are inverted: the flag is removed when the preference is false,
		// so these flags stay in the set only while autoposting is switched on.
		boolean twitterPostNewMedals=PreferenceHelper.getBooleanPreference( callingActivity, TwitterConstants.PREF_NAME, "postNewMedalsEarned", false);
		if(!twitterPostNewMedals)
			flags.remove(EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_MEDALS);
		
		boolean twitterPostNewPoints=PreferenceHelper.getBooleanPreference( callingActivity, TwitterConstants.PREF_NAME, "postNewXPEarned", false);
		if(!twitterPostNewPoints)
			flags.remove(EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_POINTS);
		
		boolean fbPostNewMedals=PreferenceHelper.getBooleanPreference( callingActivity, "YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned", false);
		if(!fbPostNewMedals)
			flags.remove(EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_MEDALS);
		
		boolean fbPostNewPoints=PreferenceHelper.getBooleanPreference( callingActivity, "YOUR_FACEBOOK_APP_ID", "postNewXPEarned", false);
		if(!fbPostNewPoints)
			flags.remove(EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_POINTS);
		
		return flags;
	}

		/**
		 * The flag long computed first serves both as the value compared with the record and as
		 * the value sent to the server.
		 */
		private void savePreferencesOnServer(String uuid) {
			Set<EnabledFeaturesFlags> enabledFeatureEnum=createEnumSetFromPreferences();
			long xpreferences=EnabledFeatures.longValue(enabledFeatureEnum);
			UserInfo userInfoToUpdate=this.currentUserInfo;
			// isLoggedIn and getScreenName take no arguments, so the activity they work with is
			// placed on TwitterHelper's static field before they are called.
			TwitterHelper.activity = callingActivity;
			if(TwitterHelper.isLoggedIn())
			{
				// Any exception from getScreenName is swallowed and the record keeps its previous
				// twitterUserName.
				try
				{
					userInfoToUpdate.twitterUserName= TwitterHelper.getScreenName() ;
				}
				catch(Exception ex)
				{
					
				}
			}
				
			
			   // With no record there is nothing to compare with, so nothing is sent.
			   if(userInfoToUpdate==null)
			   {
				   Log.e("null" ,"-------> no update");
			   }
			   else
			   {
				   boolean isNeedToUpdate=false;
				   // Current image preference, "" when never stored; compared with the record's
				   // value below.
				   String updatedImagePreference=PreferenceHelper.getStringPreference(callingActivity, "displayPrefs", "imagePreference", "");
				   
				   // A record with no image preference always counts as changed; Factory's profile
				   // picture URL is reset to null here and in the next branch, that is whenever
				   // the image preference differs.
				   if(userInfoToUpdate.imagePreference==null)
				   {
					   isNeedToUpdate=true;
					   
					   Log.e("" ,"-------> update needed");
					   Factory.setProfilePicUrl(null);
					   
				   }
				   else if(!userInfoToUpdate.imagePreference.equals(updatedImagePreference))
				   {
					   isNeedToUpdate=true;
					   Log.e("" ,"-------> update needed");
					   Factory.setProfilePicUrl(null);
				   }
				   // E.g. if one notification toggle was flipped since the record was loaded, the
				   // long built from the flags no longer matches userSettings and an update is
				   // sent.
				   if(userInfoToUpdate.userSettings!=xpreferences)
				   {
					   isNeedToUpdate=true;
					   Log.e("" ,"-------> update needed user setting change");
				   }
				   if(isNeedToUpdate)
				   {
					   Log.e("" ,"-------> calling updating");
					   // Assigned before the call so the record sent carries the new image
					   // preference; userSettings is not assigned here but passed separately as
					   // xpreferences.
					   userInfoToUpdate.imagePreference = updatedImagePreference;
					   new Model(callingActivity).updateUserInfo(userInfoToUpdate, uuid, xpreferences);	
					   Logger.writeLine("Updating preferences on the server."); 
				   }
				   else
				   {
					    Log.e("" ,"-------> no update");
				   }
				
			   }
			   
			
		}

}
