/*
 * Gathers process-wide display state for the app's pages: mutable static flags that steer which
 * screen or prompt shows, shared contact lists and counters, fixed preference keys and values, and
 * headings read from string resources. The mutable fields are plain statics with no locking or
 * persistence. Every activity and task therefore reads and writes the same copies, and a process
 * restart returns them to their initial values. The resource-backed fields resolve through
 * ZaltatoApplication.mContext during class initialization, so the first real use of this class has
 * to come after that context is set.
 */
package com.zaltato.client.android.constants;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.ContactList;
import com.zaltato.client.android.entities.ContactModel;
import com.zaltato.client.android.utils.Funcs;

import java.util.ArrayList;
import java.util.List;

/**
 * DisplayConstants class, to provide constants for managing display of pages
 * 
 */
public class DisplayConstants {

	/**
	 * Each Show flag starts false and is only an in-memory switch. Whatever code sets one to true
	 * also has to clear it, since nothing in this class ever resets it.
	 */
	public static boolean ShowDefaultFriendScreen = false;
	public static boolean ShowConfirmAddCompany = false;
	public static boolean ShowCompanyVerifiedPage = false;
	public static boolean ShowChallengeCoworkerPage = false;
    public static boolean ShowRankDates = false;

	/**
	 * CONTACT_LIST and contactList further down are two separate fields that differ only in case.
	 * Both start null, and writing one leaves the other unchanged.
	 */
	public static ContactList CONTACT_LIST;
	
	/**
	 * A general loading flag plus three that name specific activities. They are independent, so
	 * setting one does not change the others, and all start false.
	 */
	public static boolean contactIsLoading = false;
	public static boolean contactIsLoadingOnCoworkersActivity = false;
	public static boolean contactIsLoadingOnCompanyVerifiedPageActivity = false;
	public static boolean contactIsLoadingOnShowDefaultFriendsActivity = false;
	
	/**
	 * Same pattern as the loading flags: one general prompt flag and three activity-specific ones,
	 * each false until set.
	 */
	public static boolean showPrompt = false;
	public static boolean showPromptCoworkerActivity = false;
	public static boolean showPromptCompanyVerifiedPageActivity = false;
	public static boolean showPromptShowDefaultFriendsActivity = false;

	/**
	 * PREF_NAME and every PREF_KEY_ or PREF_VALUE_ string below is a constant variable initialized
	 * by a literal. The compiler copies its value into callers, so reading it does not trigger
	 * class initialization or touch mContext.
	 */
	public static final String PREF_NAME = "displayPrefs";

	/**
	 * Stored values are compared as exact text, so changing any of these one-letter strings stops
	 * it matching entries already saved under the old value.
	 */
	public static final String PREF_VALUE_FB = "f";
	public static final String PREF_VALUE_GP = "g";
	public static final String PREF_VALUE_SZ = "s";
	
	/**
	 * Both strings end with a space, so a word appended directly stays separated, e.g. "This Week
	 * " + "Steps" gives "This Week Steps".
	 */
	public static final String FRIEND_COMPARISION_DISPLAY_THIS_WEEK = "This Week ";
	public static final String FRIEND_COMPARISION_DISPLAY_THIS_MONTH = "This Month ";

	/**
	 * Unit values are matched exactly as written, including the singular "Minute" beside "Hours"
	 * and "Seconds"; a saved value only matches the same spelling and case.
	 */
	public static final String PREF_VALUE_HOURS_SLEEP = "Hours";
	public static final String PREF_VALUE_MINUTES_SLEEP = "Minute";
	public static final String PREF_VALUE_SECONDS_SLEEP = "Seconds";

	public static final String PREF_VALUE_LITERS_WATER = "Liters";
	public static final String PREF_VALUE_OUNCES_WATER = "Ounces";

	public static final String PREF_VALUE_METRIC = "Metric";
	public static final String PREF_VALUE_ENGLISH = "English";

	public static final String PREF_VALUE_POUNDS = "Pounds";
	public static final String PREF_VALUE_KILOGRAMS = "Kilograms";

	public static final String PREF_VALUE_WEEKLY = "Weekly";
	/**
	 * The name says calendar month but the stored text is "Monthly", and that text is what saved
	 * values are compared against.
	 */
	public static final String PREF_VALUE_CALENDER_MONTH = "Monthly";

	public static final String PREF_KEY_WIDGET_ALERT = "widgetAlert";

	public static final String PREF_KEY_CO_Worker = "coworker";

	public static final String PREF_KEY_IS_CO_WORKER = "isCoWorker";
	/**
	 * The co-worker setting is kept as the text "on" or "off" rather than a boolean, so readers
	 * compare against these two strings and must handle a missing value themselves.
	 */
	public static final String PREF_CO_WORKER_ON = "on";
	public static final String PREF_CO_WORKER_OFF = "off";

	public static final String PREF_KEY_CONFRIM_EMAIL = "confirm_email";
	public static final String PREF_KEY_FROM_CONNECT = "from_connect";

	public static final String PREF_KEY_HIDE_TUTORIAL = "ptr_tutorial";

	public static final String PREF_KEY_WATCH_SELF_REPORT_TIP = "showSelfReportTip";
	public static final String PREF_KEY_WATCH_TRACK_TIP = "showTrackTip";
	public static final String PREF_KEY_WATCH_SHOWCASE_VIEW = "showCase";
	
	public static final String PREF_KEY_PROFILE_PIC = "imagePreference";
	public static final String PREF_KEY_WEB_LOCATION_OF_IMAGES = "webLocationOfImages";

	public static final String PREF_KEY_SOUNDS = "showsounds";
	public static final String PREF_KEY_INAPP = "InAppPurchase";
	public static final String PREF_KEY_INAPP_REMOVE_ADS = "removeAds";
	public static final String PREF_KEY_INAPP_SLEEP = "sleepInApp";
	public static final String PREF_KEY_INAPP_WATER_INTAKE = "waterIntakeInApp";

	public static final String PREF_KEY_MPOINTS = "mPoints";
	public static final String PREF_KEY_MPOINTS_COUNT = "mPointsCount";

	public static final String PREF_KEY_KIIP_REWARDS = "kippRewards";

	public static final String PREF_KEY_SLEEP = "sleep";
	public static final String PREF_KEY_WATER_INTAKE = "waterIntake";

	public static final String PREF_KEY_XP_RANK_BY = "xpRankBy";

	public static final String PREF_KEY_RANK_START_DATE = "startDate";
	public static final String PREF_KEY_RANK_END_DATE = "endDate";

	public static final String PREF_KEY_THIS_TIME_IN_SEC = "timeInSeconds";
	public static final String PREF_KEY_THIS_CHALLLENGE_XP = "thisChallengeXp";

	public static final String PREF_KEY_VERSION_UPDATED = "VersionUpdated";

	public static final String PREF_KEY_DISTANCE = "distance";
	public static final String PREF_KEY_CALORIES = "showCalories";
	public static final String PREF_KEY_WEIGHT = "weight";
	public static final String PREF_KEY_GOOGLE_FIT_LOG = "googlefitreminder";
	
	public static final String PREF_KEY_GOOGLE_FIT_DATA_HEIGHT = "googleFitDataHeight";
	public static final String PREF_KEY_GOOGLE_FIT_DATA_HEIGHT_FTINCHES = "googleFitDataHeightFtInches";

	public static final String PREF_KEY_IDEAL_WEIGHT_STRING_KG = "idealWeightStringKG";
	public static final String PREF_KEY_IDEAL_WEIGHT_STRING_POUNDS = "idealWeightStringPounds";

	public static final String PREF_KEY_INAPP_QUERY_INVENTORY = "queryInventory";

	/**
	 * Every initializer from here runs once, when the class first loads, and reads
	 * ZaltatoApplication.mContext. If any member of this class is touched before mContext is
	 * set, class initialization fails. A locale change after loading is not reflected here.
	 * MONTH_NAMES is not final and can be replaced.
	 */
	public static String MONTH_NAMES[] = ZaltatoApplication.mContext.getResources().getStringArray(R.array.General_MONTH_NAMES);
	/**
	 * Though final, each heading is set by a method call rather than a literal, so it is not a
	 * compile-time constant and reading it initializes the class. If that first initialization
	 * throws, the class is marked erroneous and every later use throws NoClassDefFoundError.
	 */
	public static final String HOME_HEADING = Funcs.getValueFromString(R.string.DispCons_HOME_HEADING, ZaltatoApplication.mContext);
	public static final String CHATTER_HEADING = Funcs.getValueFromString(R.string.DispCons_CHATTER_HEADING, ZaltatoApplication.mContext);
	public static final String FRIENDS_HEADING = Funcs.getValueFromString(R.string.DispCons_FRIENDS_HEADING, ZaltatoApplication.mContext);
	public static final String COWORKERS_HEADING = Funcs.getValueFromString(R.string.DispCons_COWORKERS_HEADING, ZaltatoApplication.mContext);
	public static final String PROFILE_HEADING = Funcs.getValueFromString(R.string.DispCons_PROFILE_HEADING, ZaltatoApplication.mContext);
	public static final String CALENDER_HEADING = Funcs.getValueFromString(R.string.DispCons_CALENDER_HEADING, ZaltatoApplication.mContext);
	public static final String CREATE_ACCOUNT_HEADING = Funcs.getValueFromString(R.string.DispCons_CREATE_ACCOUNT_HEADING, ZaltatoApplication.mContext);
	public static final String EXERCISE_HEADING = Funcs.getValueFromString(R.string.DispCons_EXERCISE_HEADING, ZaltatoApplication.mContext);
	public static final String EXERCISE_HISTORY_HEADING = Funcs.getValueFromString(R.string.DispCons_EXERCISE_HISTORY_HEADING, ZaltatoApplication.mContext);
	public static final String EXERCISE_HISTORY_EDIT_HEADING = Funcs.getValueFromString(R.string.DispCons_EXERCISE_HISTORY_EDIT_HEADING, ZaltatoApplication.mContext);
	public static final String EXERCISE_LIST_HEADING = Funcs.getValueFromString(R.string.DispCons_EXERCISE_LIST_HEADING, ZaltatoApplication.mContext);
	public static final String SAVED_LIST_HEADING = Funcs.getValueFromString(R.string.DispCons_SAVED_LIST_HEADING, ZaltatoApplication.mContext);
	public static final String LOG_PAST_HEADING = Funcs.getValueFromString(R.string.DispCons_LOG_PAST_HEADING, ZaltatoApplication.mContext);
	public static final String FACEBOOK_LOGIN_HEADING = Funcs.getValueFromString(R.string.DispCons_FACEBOOK_LOGIN_HEADING, ZaltatoApplication.mContext);
	public static final String SIGN_UP_EXISTING_HEADING = Funcs.getValueFromString(R.string.DispCons_SIGN_UP_EXISTING_HEADING, ZaltatoApplication.mContext);
	public static final String FRIENDS_COMPARISON_HEADING = Funcs.getValueFromString(R.string.DispCons_FRIENDS_COMPARISON_HEADING, ZaltatoApplication.mContext);
	public static final String FRIENDS_PROFILE_HEADING = Funcs.getValueFromString(R.string.DispCons_FRIENDS_PROFILE_HEADING, ZaltatoApplication.mContext);
	public static final String FRIENDS_REQUEST_HEADING = Funcs.getValueFromString(R.string.DispCons_FRIENDS_REQUEST_HEADING, ZaltatoApplication.mContext);
	public static final String RESTORE_ACCOUNT_HEADING = Funcs.getValueFromString(R.string.DispCons_RESTORE_ACCOUNT_HEADING, ZaltatoApplication.mContext);
	public static final String SELF_REPORT_HEADING = Funcs.getValueFromString(R.string.DispCons_SELF_REPORT_HEADING, ZaltatoApplication.mContext);
	public static final String SETTINGS_HEADING = Funcs.getValueFromString(R.string.DispCons_SETTINGS_HEADING, ZaltatoApplication.mContext);
	public static final String HELP_CENTER_HEADING = Funcs.getValueFromString(R.string.DispCons_HELP_CENTER_HEADING, ZaltatoApplication.mContext);
	
	/**
	 * Resolved from a MenuCons_ resource rather than a DispCons_ one, but loaded at the same
	 * moment as the headings above.
	 */
	public static final String FIND_FRIENDS = Funcs.getValueFromString(R.string.MenuCons_FIND_FRIENDS, ZaltatoApplication.mContext);

	/**
	 * The three lists start empty and are not final. Code can either mutate the shared instance or
	 * replace it, and any holder of the old reference keeps seeing the old list after a
	 * replacement.
	 */
	public static List<ContactModel> contacts = new ArrayList<>();
	public static List<ContactModel> facebookFriends = new ArrayList<>();
	public static List<ContactModel> facebookNexercisers = new ArrayList<>();
	public static ContactList contactList;
	/**
	 * count is an int while totalContacts is a long; both start at zero and have no bounds or
	 * reset kept here.
	 */
	public static int count = 0;
	public static long totalContacts = 0;
	public static ArrayList<String> fbUserIds = new ArrayList<>();
	/**
	 * Starts null until some caller stores a value, so a comparison has to allow for null, e.g. by
	 * calling equals on a known string rather than on this field.
	 */
	public static String currentActivity = null;
	
}
