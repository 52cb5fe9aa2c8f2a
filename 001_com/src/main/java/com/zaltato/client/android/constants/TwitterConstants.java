package com.zaltato.client.android.constants;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.MyDecyptor;

public class TwitterConstants
{
   // Various Twitter sharing constants
   public static final String POST_XP_TWEET = "#I_FINISHED# #NumberOfMinutes# minutes of ##ExerciseName# and earned #XPEarned# experience points (XP)! #NexTrack by #Zaltato http://link.example/r";
   public static final String POST_MEDAL_TWEET = "I just earned the #MedalName# medal on #NexTrack by #Zaltato #MedalLink#";

   // Various Preferences keys
   public static final String PREF_KEY_ACCESS_TOKEN = "twitterAccessToken";
   public static final String PREF_KEY_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";
   public static final String PREF_SCREEN_NAME = "screenName";
   public static final String PREF_KEY_POST_NEW_XP = "postNewXPEarned";
   /**
    * Plural "Medals", unlike the Socialize key "postNewMedalEarned".
    */
   public static final String PREF_KEY_POST_NEW_MEDAL = "postNewMedalsEarned";

   // Invite tweet, callback URL and consumer keys
   public static final String ADD_FRIEND_TWEET = "Download #NexTrack by #Zaltato (http://short.example/fitgame) and get rewarded for being active! #fitness #wellness #health";
   public static final String CALLBACK_URL =  "twitterapp://connect";
   /**
    * Runs once, on first access to CONSUMER_KEY, CONSUMER_SECRET_KEY or PREF_NAME, and reads
    * ZaltatoApplication.mContext at that moment. Literal constants are inlined and do not
    * trigger it.
    */
   public static final String CONSUMER_KEY = MyDecyptor.getSignature(Funcs.getValueFromString(R.string.twit_cons, ZaltatoApplication.mContext));
   public static final String CONSUMER_SECRET_KEY = MyDecyptor.getSignature(Funcs.getValueFromString(R.string.twit_sec, ZaltatoApplication.mContext));
   // Preferences name, derived from the consumer secret
   public static final String PREF_NAME = CONSUMER_SECRET_KEY + "3";
}
