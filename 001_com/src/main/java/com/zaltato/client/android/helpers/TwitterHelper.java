package com.zaltato.client.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.constants.TwitterConstants;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * The Twitter sign-in of the user and posting in their name. TwitterLoginActivity saves the OAuth
 * access token and screen name after the web sign-in; they are kept in the preferences file
 * TwitterConstants.PREF_NAME.
 */
public class TwitterHelper {

	/**
	 * Set by each screen before it uses this helper; its preferences are the ones read and
	 * written. The application context is used while it is null.
	 */
	public static Activity activity;

	public static boolean isLoggedIn() {
		return !getPreferences(null).getString(TwitterConstants.PREF_KEY_ACCESS_TOKEN, "").equals("");
	}

	/**
	 * The screen name saved at sign-in, or "".
	 */
	public static String getScreenName() {
		return getPreferences(null).getString(TwitterConstants.PREF_SCREEN_NAME, "");
	}

	public static void saveAccessToken(AccessToken accessToken, String screenName) {
		SharedPreferences.Editor editor = getPreferences(null).edit();
		editor.putString(TwitterConstants.PREF_KEY_ACCESS_TOKEN, accessToken.getToken());
		editor.putString(TwitterConstants.PREF_KEY_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
		editor.putString(TwitterConstants.PREF_SCREEN_NAME, screenName);
		editor.commit();
	}

	/**
	 * Forgets the token and screen name. The posting choices (postNew*) stay.
	 */
	public static void logout(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.remove(TwitterConstants.PREF_KEY_ACCESS_TOKEN);
		editor.remove(TwitterConstants.PREF_KEY_ACCESS_TOKEN_SECRET);
		editor.remove(TwitterConstants.PREF_SCREEN_NAME);
		editor.commit();
	}

	/**
	 * Posts the text as a status of the signed-in user. Blocks on the network, so callers run it
	 * off the main thread. Throws IllegalStateException when nobody is signed in, and
	 * TwitterException when Twitter refuses the status (e.g. "Status is a duplicate.") or cannot
	 * be reached.
	 */
	public static void tweet(String text) throws TwitterException {
		SharedPreferences preferences = getPreferences(null);
		String token = preferences.getString(TwitterConstants.PREF_KEY_ACCESS_TOKEN, "");
		String tokenSecret = preferences.getString(TwitterConstants.PREF_KEY_ACCESS_TOKEN_SECRET, "");
		if (token.equals(""))
			throw new IllegalStateException("Not signed in to Twitter");

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY, TwitterConstants.CONSUMER_SECRET_KEY);
		twitter.setOAuthAccessToken(new AccessToken(token, tokenSecret));
		twitter.updateStatus(text);
	}

	private static SharedPreferences getPreferences(Context context) {
		if (context == null)
			context = activity;
		if (context == null)
			context = ZaltatoApplication.mContext;
		return context.getSharedPreferences(TwitterConstants.PREF_NAME, Context.MODE_PRIVATE);
	}
}
