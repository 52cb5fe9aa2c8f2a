package com.zaltato.client.android.constants;

/**
 * Titles of the navigation drawer's rows. Rows are told apart by their R.id, not by these texts;
 * the drawer shows the text and the action bar shows it as the page title.
 */
public class MenuConstants {
	public static final String MENU_HOME = "Home";
	public static final String MENU_PROFILE = "Profile";
	public static final String MENU_SEE_HISTORY = "History";
	public static final String MENU_COLLAPSE_LOG = "Log";
	public static final String MENU_LOG_PAST_ACTIVITY = "Log past activity";
	public static final String MENU_WEIGHT = "Weight";
	public static final String MENU_WATER_INTAKE = "Water";
	public static final String MENU_SLEEP = "Sleep";
	public static final String MENU_START_ACTIVITY = "Start activity";
	public static final String MENU_VIEW_SAVED = "View saved";
	public static final String MENU_EARN_REWARDS = "Earn rewards";
	public static final String MENU_MPOINTS = "mPOINTS";
	public static final String MENU_CHATTER = "Chatter";
	public static final String MENU_FRIENDS = "Friends";
	public static final String MENU_FIND_FRIENDS = "Find friends";
	public static final String MENU_CO_WORKER = "Co-workers";
	/**
	 * The spacer row. The drawer draws a row with an empty title as blank space.
	 */
	public static final String MENU_BLANK = "";
	public static final String MENU_SETTINGS = "Settings";
	public static final String MENU_HELP_CENTER = "Help";
	public static final String MENU_GPLUS = "Google +1";
}
