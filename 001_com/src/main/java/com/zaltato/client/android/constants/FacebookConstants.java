package com.zaltato.client.android.constants;

/**
 * Facebook permissions the app asks for and the texts of its Facebook posts and invites.
 */
public class FacebookConstants {

	/**
	 * Arrays, because callers pass them as varargs or wrap them with Arrays.asList.
	 */
	public static final String[] READ_PERMISSIONS = {"public_profile", "email", "user_friends"};
	public static final String[] PUBLISH_PERMISSIONS = {"publish_actions"};

	/**
	 * The invite post: name, caption and description of the shared link. The description is also
	 * the text of the Google+ share.
	 */
	public static final String ADD_FRIEND_TITLE = "Join me on Zaltato";
	public static final String ADD_FRIEND_CAPTION = "Get rewarded for being active";
	public static final String ADD_FRIEND_DESCRIPTION = "Track your workouts, compete with friends and earn real rewards for staying active.";

	/**
	 * Description of the level-up story. It goes unencoded into a URL query, so it holds no
	 * '&', '=', '#' or '?'.
	 */
	public static final String POST_ACTION_EXERCISE_DESC = "Getting active and earning rewards with Zaltato";
}
