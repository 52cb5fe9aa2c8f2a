/*
 * Holds the app's user-facing English strings as public static final String fields, grouped by the
 * screen or feature that shows them. They are compile-time constants, so the Java compiler copies
 * them into each class that uses them; a change here needs those classes rebuilt as well. Some
 * values are pieces joined with other text, so their leading and trailing spaces are part of the
 * value.
 */
package com.zaltato.client.android.constants;

/**
 * Texts shown to the user: dialog titles and messages, button labels, progress texts, screen
 * titles and list items. Placeholders written as #Name# are replaced by the caller. A few values
 * are also compared by callers, as noted where it matters.
 */
public class MessagesConstants {

	// Buttons
	public static final String OK = "OK";
	public static final String CANCEL = "Cancel";
	public static final String YES = "Yes";
	public static final String NO = "No";
	public static final String DISCARD = "Discard";
	public static final String LATER = "Later";
	public static final String RESUME = "Resume";
	public static final String POST = "Post";

	// Progress
	public static final String DIALOG_PROGRESS_GENERIC_TITLE = "Please wait";
	public static final String DIALOG_PROGRESS_GENERIC_TEXT = "Working on it...";
	public static final String LOADING = "Loading...";

	/** Start-up sync steps on the splash screen, in order. */
	public static final String PROGRESS_STEP_1 = "Loading your settings...";
	public static final String PROGRESS_STEP_2 = "Loading activity types...";
	public static final String PROGRESS_STEP_3 = "Loading your recent activities...";
	public static final String PROGRESS_STEP_4 = "Loading your profile...";
	public static final String PROGRESS_STEP_5 = "Loading your level...";
	public static final String PROGRESS_STEP_6 = "Almost done...";

	/** Steps of sending a finished or edited activity, in order. */
	public static final String EXERCISE_SUBMIT_PROGRESS_STEP_1 = "Preparing your activity...";
	public static final String EXERCISE_SUBMIT_PROGRESS_STEP_2 = "Sending your activity...";
	public static final String EXERCISE_SUBMIT_PROGRESS_STEP_3 = "Checking your points...";
	public static final String EXERCISE_SUBMIT_PROGRESS_STEP_4 = "Updating your history...";
	public static final String ACTIVITY_SUBMISSION_PROGRESS_TEXT = "Updating your activities...";

	public static final String USER_CREATION_FB_PROGRESS_TEXT = "Setting up your account with Facebook...";
	public static final String USER_RESTORE_FROM_FACEBOOK_IN_PROGRESS = "Connecting to Facebook...";
	public static final String USER_RECONNECT_TO_FACEBOOK = "Reconnecting to Facebook...";

	// Activities
	public static final String GREETING_TEXT = "Be active for at least #NumberOfMinutes# minutes to earn points.";
	/**
	 * RESUME_ONGOING_ACTIVITY and ACTIVITY_DISCARD_DIALOG_TEXT open with the same sentence but ask
	 * different questions, resume or discard, so they are not interchangeable.
	 */
	public static final String RESUME_ONGOING_ACTIVITY = "You have an activity in progress. Do you want to resume it?";
	public static final String ACTIVITY_CHANGE_DIALOG_TEXT = "Change the activity you are tracking?";
	public static final String ACTIVITY_DISCARD_DIALOG_TEXT = "You have an activity in progress. Discard it and start a new one?";
	public static final String ACTIVITY_DELETE_DIALOG_TEXT = "Delete this activity?";
	public static final String ACTIVITY_EDIT_DIALOG_TEXT = "Save the changes to this activity?";
	/**
	 * The text below asks "Resume it, or discard it?", the same choices as the RESUME and DISCARD
	 * labels above; changing one wording without the other leaves the question naming different
	 * choices.
	 */
	public static final String ACTIVITY_STOPPED_DIALOG_TITLE = "Activity stopped";
	/**
	 * Shares the #NumberOfMinutes# token with GREETING_TEXT, so both state the same minimum when
	 * the caller fills in the same number; the token must keep this exact spelling.
	 */
	public static final String ACTIVITY_STOPPED_DIALOG_NOT_COMPLETED_TEXT = "An activity needs at least #NumberOfMinutes# minutes to count. Resume it, or discard it?";
	public static final String SAVED_ACTIVITY_SUBMIT_DIALOG_TITLE = "Submit saved activity";

	/** Followed by the caller's own text, for example "from submission date up to 7 days for logged activities!". */
	public static final String WHEEL_PICKER_DATE_ADJUST_MESSAGE = "The start time can only be moved ";
	/** Followed by the allowed maximum, for example "1hr 15min!". */
	public static final String WHEEL_PICKER_TIME_ADJUST_MESSAGE = "The time cannot be raised above ";
	/**
	 * The two texts above end in a space because the caller's text follows straight after them.
	 * This one is complete and ends in a full stop.
	 */
	public static final String WHEEL_PICKER_TIME_FUTURE_MESSAGE = "The start time cannot be in the future.";

	// Errors
	public static final String ERROR_TITLE = "Error";
	/**
	 * The error texts are full sentences, each ending in a full stop, so they can be shown on
	 * their own under a title such as ERROR_TITLE.
	 */
	public static final String ERROR_INTERNET_NOT_FOUND = "No internet connection. Please connect and try again.";
	/**
	 * Like ERROR_DATALAYER_INCONSISTENT, this asks the user to reopen the app rather than to
	 * retry.
	 */
	public static final String ERROR_DISKSPACE_LOW = "There is not enough free storage on this device. Please free up some space and open the app again.";
	public static final String ERROR_DATALAYER_INCONSISTENT = "Your data could not be loaded. Please close the app and open it again.";
	public static final String ERROR_COULD_NOT_ADD_FRIEND = "The friend could not be added. Please try again later.";

	/**
	 * This text and the _CONNECTION_ERROR one share their first sentence and differ only in what
	 * they ask the user to check.
	 */
	public static final String ERROR_ACTIVITY_NOT_SUBMITTED = "Your activity could not be submitted. Please try again.";
	public static final String ERROR_ACTIVITY_NOT_SUBMITTED_CONNECTION_ERROR = "Your activity could not be submitted. Please check your internet connection and try again.";
	public static final String ERROR_USER_ACCOUNT_TITLE = "Account problem";
	/**
	 * The forbidden and overlap texts each say what to do next, restore the account or change the
	 * start time or duration.
	 */
	public static final String ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN = "Your account could not be verified, so the activity was not submitted. Please restore your account and try again.";
	public static final String ERROR_SESSION_OVERLAPS_TITLE = "Activities overlap";
	public static final String ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS = "This activity overlaps one you already logged, so it was not submitted. Please change its start time or duration.";

	public static final String ERROR_USER_NOT_CREATED_TITLE = "Sign-up failed";
	public static final String ERROR_USER_NOT_CREATED_DESCRIPTION = "Something went wrong while setting up your account. Please try again later.";
	public static final String ERROR_USER_NOT_FOUND_TITLE = "Account not found";
	/**
	 * ERROR_USER_NOT_FOUND speaks of an email address and ERROR_USER_NOT_RESTORED of a password,
	 * the same two things MAIL_VARIFYIED below asks the user for when restoring.
	 */
	public static final String ERROR_USER_NOT_FOUND = "No account was found for this email address.";
	public static final String ERROR_RESTORE_TITLE = "Restore failed";
	public static final String ERROR_USER_NOT_RESTORED = "Your account could not be restored. Please check the password and try again.";

	public static final String ERROR_MAIL_VERIFICATION_TITLE = "Verification failed";
	public static final String ERROR_MAIL_VERIFICATION_DESCRIPTION = "The verification code could not be sent to this address. Please check it and try again.";
	public static final String ERROR_TWITTER_CLOCK_SYNC = "Could not reach Twitter. Please check that the date and time on your device are correct and try again.";
	public static final String ERROR_TWITTER_COULD_NOT_CONNECT = "Could not connect to Twitter. Please try again later.";

	// E-mail addresses and account restore
	public static final String MAIL_VERIFICATION_TITLE = "Check your email";
	/**
	 * MAIL_VERIFICATION promises a code for the next screen, while MAIL_VARIFYIED promises a
	 * one-time password for restoring the account.
	 */
	public static final String MAIL_VERIFICATION = "We sent a verification code to your email address. Enter it on the next screen.";
	/**
	 * Same value as MAIL_VERIFICATION_TITLE, but a separate field, so either can change without
	 * the other.
	 */
	public static final String MAIL_VARIFYIED_TITLE = "Check your email";
	public static final String MAIL_VARIFYIED = "We sent a one-time password to your email address. Enter it to restore your account.";
	/**
	 * The errorMessage the server sends, with statusCode 555, when an added e-mail address already
	 * belongs to another account. Callers compare the server's text with this value.
	 */
	public static final String SETTINGS_EMAIL_EXISTS = "Email address already exists";
	/**
	 * #UserEmailAddress# is replaced by the caller. The text ends in a yes-or-no question,
	 * matching the YES and NO labels above.
	 */
	public static final String EMAIL_CONFLICT_MESSAGE = "The email address #UserEmailAddress# already belongs to another account. Do you want to restore that account?";

	// Friends
	public static final String ADD_FRIEND_CONFIRM_TITLE = "Add friend";
	/** Shown after the friend's name, followed by ADD_FRIEND_TIP_MESSAGE. */
	public static final String ADD_FRIEND_DIALOG_MESSAGE = " invited you to be friends. ";
	/**
	 * ADD_FRIEND_DIALOG_MESSAGE starts and ends with a space so the joined text reads "[name]
	 * invited you to be friends. Do you want to add this friend?".
	 */
	public static final String ADD_FRIEND_TIP_MESSAGE = "Do you want to add this friend?";
	/**
	 * The minimum of 2 characters stated here is repeated in the Twitter, first-name and last-name
	 * errors below, so a different minimum means changing all four texts together.
	 */
	public static final String FIND_FRIEND_INFO = "Find people by email address, Twitter name, first name or last name. Enter at least 2 characters.";
	public static final String FIND_FRIEND_INVALID_EMAIL = "Please enter a valid email address.";
	public static final String FIND_FRIEND_INVALID_TWITTER_NAME = "Please enter at least 2 characters of the Twitter name.";
	public static final String FIND_FRIEND_INVALID_FIRST_NAME = "Please enter at least 2 letters of the first name.";
	public static final String FIND_FRIEND_INVALID_LAST_NAME = "Please enter at least 2 letters of the last name.";
	/** Also the marker that a search can start; it must differ from the other FIND_FRIEND_ texts. */
	public static final String FIND_FRIEND_PEOPLE_FOUND = "People found";
	public static final String FIND_FRIEND_NO_RESULT_FOUND = "No people found.";
	public static final String POSTED_ON_FACEBOOK = "Posted on Facebook";
	/** The push text a nudged friend receives; #FirstName# is the sender's first name. */
	public static final String NUDGE_FRIEND_MESSAGE_TO_BE_SENT = "#FirstName# nudged you. Time to get moving!";
	/** The link in the nudge push; it opens the comparison with the sender, whose id is #UUID#. */
	public static final String NUDGE_FRIEND_URL_TO_BE_SENT = "nxr://appUser/friends/compare/#UUID#";
	/**
	 * Unlike the two nudge values above, which go into the push the friend receives, this text is
	 * worded for the user who sent the nudge.
	 */
	public static final String NUDGE_FRIEND_FAILED = "The nudge could not be sent. Please try again later.";
	public static final String GMT_INFO = "Times are shown in this time zone, given as its offset from GMT. Days and weeks are counted in it.";
	/**
	 * The monthly and 30-day titles are equal; only the descriptions differ, one counting this
	 * calendar month and the other the last 30 days.
	 */
	public static final String HOW_AM_I_RANKED_MONTHLY_INFO_TITLE = "How am I ranked?";
	public static final String HOW_AM_I_RANKED_MONTHLY_INFO_DESCRIPTION = "You are ranked by the XP you earned this calendar month, against your friends.";
	public static final String HOW_AM_I_RANKED_30_DAY_INFO_TITLE = "How am I ranked?";
	public static final String HOW_AM_I_RANKED_30_DAY_INFO_DESCRIPTION = "You are ranked by the XP you earned in the last 30 days, against your friends.";

	// Rewards
	public static final String MEDIABRIX_MESSAGE_WEIGHT = "You recorded your weight!";
	/**
	 * The three MEDIABRIX_ texts follow the pattern "You recorded your ...!", one each for weight,
	 * water and sleep, the same three things as the record screens titled at the end.
	 */
	public static final String MEDIABRIX_MESSAGE_WATER = "You recorded your water intake!";
	public static final String MEDIABRIX_MESSAGE_SLEEP = "You recorded your sleep!";
	/**
	 * Each rewards title puts a short heading before the colon and the explanation after it.
	 */
	public static final String INSTANT_REWARDS_TITLE = "Instant rewards: win rewards from our partners right after you finish an activity.";
	public static final String REWARDS_TITLE = "Rewards: earn points for being active and redeem them for rewards.";
	public static final String GARMEZA_REWARDS_TITLE = "Rewards page: unlock achievements as you stay active and redeem them on the rewards page.";

	// Social networks
	public static final String FACEBOOK_INFO_DIALOG_TITLE = "Facebook";
	/**
	 * The social-network texts come in title and description pairs; Google Fit has a second pair
	 * for the disconnected state.
	 */
	public static final String FACEBOOK_INFO_DIALOG_DESCRIPTION = "Connect Facebook to find your friends, invite them and share your achievements. We never post without asking you.";
	public static final String TWITTER_INFO_DIALOG_TITLE = "Twitter";
	public static final String TWITTER_INFO_DIALOG_DESCRIPTION = "Connect Twitter to tweet your medals and levels and to find friends by their Twitter name.";
	public static final String TWITTER_LOGGED_OUT = "Logged out of Twitter";
	public static final String FIT_INFO_DIALOG_TITLE = "Google Fit";
	public static final String FIT_INFO_DIALOG_DESCRIPTION = "Connect Google Fit to bring the activities it records into your history.";
	public static final String FIT_INFO_DIALOG_TITLE_DISCONNECT = "Google Fit disconnected";
	public static final String FIT_INFO_DIALOG_DESCRIPTION_DISCONNECT = "Activities from Google Fit will no longer be added to your history.";

	// Help page. The lists are dispatched by their displayed text, so every item must be distinct.
	public static final String SETTINGS_OPTION_TUTORIAL = "Tutorial";
	/**
	 * Changing one of these texts changes both what the row shows and the key that picks its
	 * action, so the comparison that dispatches it must change with it.
	 */
	public static final String SETTINGS_OPTION_FAQ = "FAQ";
	public static final String SETTINGS_OPTION_BLOG = "Blog";
	public static final String SETTINGS_OPTION_CONTACT_US = "Contact us";
	public static final String SETTINGS_OPTION_BUY_APPAREL = "Buy apparel";
	public static final String SETTINGS_OPTION_TWEET_ABOUT_US = "Tweet about us";
	public static final String SETTINGS_OPTION_SHARE_ON_FACEBOOK = "Share on Facebook";
	public static final String SETTINGS_OPTION_SHARE_ON_GOOGLE = "Share on Google+";
	public static final String SETTINGS_OPTION_TEXT_A_FRIEND = "Text a friend";
	public static final String SETTINGS_OPTION_TELL_STORY = "Tell us your story";
	public static final String FINE_PRINT_TERMS = "Terms of use";
	public static final String FINE_PRINT_PRIVACY = "Privacy policy";
	public static final String FEEDBACK_OTHER_TITLE = "Send feedback";
	/**
	 * The only text in the help group that is a full sentence rather than a label.
	 */
	public static final String FEEDBACK_OTHER_WARNING_MESSAGE = "Your email will include the app's log file to help us look into the problem.";

	// Screen titles
	public static final String NAVIGATION_COMPANY_GET_STARTED = "Get started";
	/**
	 * The three NAVIGATION_COMPANY_ titles are declared in the order of the steps they name: get
	 * started, verify the email, company verified.
	 */
	public static final String NAVIGATION_COMPANY_GET_STARTED_SECOND = "Verify your email";
	public static final String NAVIGATION_COMPANY_VERIFIED_PAGE = "Company verified";
	public static final String NAVIGATION_PROFILE_INFO = "Profile info";
	public static final String NAVIGATION_DISPLAY = "Display";
	public static final String NAVIGATION_NOTIFICATIONS = "Notifications";
	public static final String NAVIGATION_FRIENDS_AND_CHATTER = "Friends and chatter";
	public static final String NAVIGATION_SOCIAL_NETWORKS = "Social networks";
	public static final String NAVIGATION_REWARDS_SETTINGS = "Rewards";
	public static final String NAVIGATION_REWARD_DEVELOPER_SETTINGS = "Reward developer settings";
	public static final String NAVIGATION_DEVELOPER_DISPLAY = "Developer settings";
	public static final String NAVIGATION_RECORD_WEIGHT = "Record weight";
	public static final String NAVIGATION_RECORD_WATER_INTAKE = "Record water intake";
	public static final String NAVIGATION_RECORD_SLEEP = "Record sleep";
	/**
	 * The three graph titles capitalise "Graph", unlike the other titles, which are in sentence
	 * case.
	 */
	public static final String NAVIGATION_WEIGHT_GRAPH = "Weight Graph";
	public static final String NAVIGATION_WATER_INTAKE_GRAPH = "Water Graph";
	public static final String NAVIGATION_SLEEP_GRAPH = "Sleep Graph";
}
