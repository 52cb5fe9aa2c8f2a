/*
 * Holds the fixed recipients, subjects and body texts for the app's feedback, issue,
 * account-deletion and invite emails, with no mutable state. Every field is a literal except the
 * one subject that appends ApplicationConstants.APP_VERSION.
 */
package com.zaltato.client.android.constants;

/**
 * EmailConstants class provides constants for the email strings sent from the
 * app
 * 
 */
public class EmailConstants {
	public static final String FEEDBACK_EMAIL_ADDRESS = "support@fitapp.example";
	public static final String FEEDBACK_EMAIL_ADDRESS_CC = "support@fitapp.example";
	public static final String FEEDBACK_EMAIL_ADDRESS_TEST = "qa.test@mail.example";
	public static final String FEEDBACK_EMAIL_ADDRESS_MPOINTS = "support@getmpoints.com";
	public static final String FEEDBACK_EMAIL_ADDRESS_KIIP = "support@kiip.me";
	public static final String FEEDBACK_EMAIL_ADDRESS_POCKET_CHANGE = "support@fitapp.example";

	public static final String FEEDBACK_EMAIL_SUBJECT = "Feedback";
	/**
	 * Joined at compile time only if APP_VERSION is itself a constant variable. Otherwise this
	 * field is computed when the class initializes, which first initializes ApplicationConstants.
	 */
	public static final String FEEDBACK_EMAIL_SUBJECT_MPOINTS = "mPOINTS Support in NexTrack App " + ApplicationConstants.APP_VERSION;
	public static final String FEEDBACK_EMAIL_SUBJECT_KIIP = "Instant Rewards Support in NexTrack App";
	public static final String FEEDBACK_EMAIL_SUBJECT_POCKET_CHANGE = "Pocket Change Support in NexTrack App";

	public static final String FEEDBACK_EMAIL_BODY = "Please type your feedback here ..";
	public static final String FEEDBACK_MPOINTS_EMAIL_BODY = "Please type your feedback here ..";
	public static final String FEEDBACK_POCKET_CHANGE_EMAIL_BODY = "Please type your feedback here ..";
	/**
	 * Unlike the short bodies, this one prefills guiding questions. The two literals join with no
	 * separator, so the space after "spam folder)? " is what keeps the sentences apart.
	 */
	public static final String FEEDBACK_KIIP_EMAIL_BODY = "Please describe your issue as much as possible. For instance, are you missing a reward even after checking your email (including your spam folder)? "
			+ "Or did a reward fail to load? Or is a reward causing issues with the app? Or do you just have a general question? Or something else? ...";
	public static final String FEEDBACK = "Feedback";

	public static final String ISSUES__EMAIL_BODY = "Please type your feedback here ..";
	public static final String ISSUES_EMAIL_ADDRESS = "support@fitapp.example";
	public static final String ISSUES_EMAIL_SUBJECT = "Issues";
	public static final String ISSUES = "Issues";

	public static final String ISSUES_DELETE_EMAIL_SUBJECT = "Issue deleting account";
	public static final String ISSUES_EMAIL_DELETE_BODY = "I tried to delete my account and got an error. Please delete it for me and let me know when it is done. I am sure I want my account deleted.";

	/**
	 * Eight newlines leave blank room to type above the separator line. The trailing newline puts
	 * any text appended after it on its own line.
	 */
	public static final String EMAIL_BODY_NEW_LINES = "\n\n\n\n\n\n\n\n----- Do not change info below -----\n";

	public static final String ADD_FRIEND_SUBJECT = "Check out this new app!";
	/**
	 * The #Base64UUID#, #firstName# and #imageURL# tokens stay literal in this string; nothing
	 * here replaces or URL-encodes them.
	 */
	public static final String ADD_FRIEND_LINK = "http://fitapp.example/_d?id=#Base64UUID#&fn=#firstName#&imageURL=#imageURL#";

	/**
	 * Ends with a colon and a newline, so a link appended directly starts on its own line.
	 */
	public static final String ADD_FRIEND_BODY = "Hey There!\n\nI just discovered this mobile app that's a fun and exciting way to get motivated, lose weight, and stay in shape."
			+ " We can work together (or compete against each other), earn rewards, defeat challenges, and track our progress effortlessly. We can even win free stuff!\n\nUse this link to connect with me:\n";

}
