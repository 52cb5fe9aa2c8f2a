/*
 * Shows the signed-in user's profile: a header with name, level, level title, lifetime XP and
 * avatar, and a three-page ViewPager for stats, medals and activity whose tab labels are restyled
 * to match the page shown. Profile data comes from the DataLayer into the static user object,
 * which is also handed to Factory, and into the static exerciseHistoryList, which holds up to
 * thirty days of sessions sorted in reverse natural order. RefreshTask and LoadMoreTask run
 * DataLayer update and read calls in the background, then rebuild the header and pager on the UI
 * thread through populateUserOverviewInfo and populateStats. The views bound in initComponents
 * must exist before setListeners, fetchAndLoadDataOnUIThread or either task runs. The screen also
 * hosts a navigation drawer and an options menu, and can post the user's level as a Facebook Open
 * Graph action.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.adapters.ViewPageAdapterOwn;
import com.zaltato.client.android.base.DatabaseLoaderBaseActivity;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.Reward;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.interfaces.AchieveAction;
import com.zaltato.client.android.interfaces.NXRLevelGraphObject;
import com.zaltato.client.android.interfaces.RefreshLayoutListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lorlanix.UserUtils;
import com.lorlanix.entity.User;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.user.UserGetListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class ProfileActivity extends DatabaseLoaderBaseActivity {
	// Constants -----------------------------------------------------
	private static final String TAG = "ProfileActivity";
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	// Fields-----------------------------------------------------------
	static com.zaltato.client.android.entities.User user;
	public static final int LOAD_STATS_TAB = 1;
	public static final int LOAD_MEDALS_TAB = 2;
	public static final int LOAD_ACTIVITY_TAB = 3;
	public static boolean activityEdited = false;
	RelativeLayout mainLayout;
	TextView txtUserLevel;
	TextView txtUserFirstName;
	TextView txtUserLastName;
	TextView txtTitle;
	TextView txtXPLifetime;
	TextView txtTabBarItemMedals;
	TextView txtTabBarItemStats;
	TextView txtTabBarItemActivity;
	TextView txtTabBarItemRewards;
	LinearLayout layoutTabs;
	RelativeLayout layoutUserOverview;
	ArrayList<Medal> medals;
	ArrayList<Reward> rewards;
	LayoutInflater layoutInflater;
	ViewPageAdapterOwn mAdapter;
	ViewPager pager;
	String profileForUserId;
	public SwipeRefreshLayout refreshLayout;
	ProgressDialog PD;
	ImageSize targetSize;
	ImageButton imgUserAvatar;
	DisplayImageOptions medalImageLoaderDefaultOptions;
	int xpEarned;
	int reloadThreshold = 120;
	private boolean isLastActivity = false;
	/**
	 * Set true in LoadMoreTask.onPreExecute and false in its onPostExecute;
	 * refreshCallback.isLoading exposes it to the pager adapter while a page of older activity is
	 * being fetched.
	 */
	public boolean isLoading = false;
	/**
	 * Cleared by doUpdateMoreData when a page of older sessions comes back empty, which marks the
	 * end of the history; RefreshTask.onPostExecute sets it again so paging can resume after a
	 * full refresh.
	 */
	public boolean isDataAvailable = true;
	/**
	 * Pager page index: 0 stats, 1 medals, 2 activity. populateStats restores this page after
	 * building a new adapter, so it must follow every tab change.
	 */
	int currentTabSelected = 0;
	public int currentVisibleItem = 0;
	UserInfo userInfo;
	/**
	 * Static, so it is shared by every instance of this screen. The sort after each read puts it
	 * in reverse natural order of ExerciseHistoryItem, and LoadMoreTask appends older pages to its
	 * end, so the last element is where the next page starts.
	 */
	static ArrayList<ExerciseHistoryItem> exerciseHistoryList;
	static TableRow tableRowToday1;
	static TableRow tableRowToday2;
	static TableRow tableRowToday3;
	static TableRow tableRowToday4;
	static TableRow tableRowToday5;
	static TableRow tableRowToday6;
	static ImageButton plusBtnTodays;
	static TableRow tableRowWeekly1;
	static TableRow tableRowWeekly2;
	static TableRow tableRowWeekly3;
	static TableRow tableRowWeekly4;
	static TableRow tableRowWeekly5;
	static TableRow tableRowWeekly6;
	static ImageButton plusBtnWeekly;
	static TableRow tableRowMonthly1;
	static TableRow tableRowMonthly2;
	static TableRow tableRowMonthly3;
	static TableRow tableRowMonthly4;
	static TableRow tableRowMonthly5;
	static TableRow tableRowMonthly6;
	static ImageButton plusMonthlyBtn;
	static TableRow tableRowNext1;
	static TableRow tableRowNext2;
	static ImageButton plusNextBtn;
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * At most one of these three flags is true once a tab has been chosen. RefreshTask reads them
	 * to decide what to reload; while all three are false, a refresh reloads nothing and only
	 * redraws.
	 */
	boolean medalsHighlight = false;
	boolean activityHighlight = false;
	boolean statsHighlight = false;
	String SocilaizeAvatarImage = null;
	String webLocationOfImages;
	boolean levelPostedToFB = false;
	/**
	 * Status text for the activity page, read and written by the adapter through refreshCallback;
	 * updateUIAfterDbUpdate sets it from the last exercise date, and highlightActivityTab gives it
	 * a loading message while it is still null.
	 */
	public String activityStatus = null;

	ProfilePictureLoader profilePictureLoader;

	/**
	 * Filled from the "entered_from" intent extra and sent as a parameter of the stats-tab
	 * analytics event; it stays empty when the extra is absent.
	 */
	String enteredFrom = "";
	// Sessionm
	com.sessionm.api.User mSessionmUser;
	private Menu mOptionsMenu;
	public boolean isLoadComplete = true;

	// Callback handler for the rewards manager
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int i = msg.what;
		}
	};

	private void makeAdjustmentsForLargeScreen() {
		// empty method
	}

	/**
	 * Fills dm with the display metrics and caches the image base location before any content is
	 * built. The Kiip session start sits inside a catch-all, so any failure leaves the screen
	 * working without it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.webLocationOfImages = getDataLayer().getAppSettings().webLocationOfImages;

		try
		{

			Kiip.getInstance().startSession(new Kiip.Callback() {

				@Override
				public void onFailed(Kiip kiip, Exception exception) {

				}

				@Override
				public void onFinished(Kiip kiip, Poptart poptart) {
					// A null poptart means there is nothing to show for this session.
					if (poptart != null)
					{

						poptart.show(ProfileActivity.this);

					}

				}
			});
		} catch (Exception e)
		{

		}
		NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, getApplicationContext());
	}

	@Override
	public void fetchData() {

	}

	/**
	 * Reads only what the DataLayer already holds and issues no update calls. The spinner it turns
	 * on stays on until updateUIAfterDbUpdate or RefreshTask.onPostExecute stops it. The static
	 * user is created on first use and then reused.
	 */
	public void fetchAndLoadDataOnUIThread() {
		NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, getApplicationContext());
		refreshLayout.setRefreshing(true);
		DataLayer dataLayer = getDataLayer();
		if (user == null)
			user = new com.zaltato.client.android.entities.User();
		user.setUserInfo(dataLayer.getUserInfo());

		user.setLevelInfo(dataLayer.getLevelInfo());
		user.setRewards(dataLayer.getRewardsList());
		// populateUserOverviewInfo takes LevelInfo from Factory.getUser(), so the user must be
		// published here for the header to show the level just set.
		Factory.setUser(user);
		// Saves default display preferences before anything is shown, so later reads of them find
		// a value.
		saveDisplaySettingsInSharedPrefsIfNotPresent();
		layoutTabs.setVisibility(View.VISIBLE);
		layoutUserOverview.setVisibility(View.VISIBLE);
		populateUserOverviewInfo();
		populateStats();
	}

	/**
	 * Cursor of the last page LoadMoreTask asked for; when the same cursor comes up again the task
	 * skips the request, so the same page is never appended twice.
	 */
	String lastEndTime;

	/**
	 * Prunes local history older than thirty days, asks the DataLayer to update user info, level
	 * info and the last thirty days of sessions for the stored uuid, then reloads every part of
	 * user and the history list. It posts its UI work through runOnUiThread, so it can be called
	 * from a background thread. The static user must already exist, because setMedals runs before
	 * the null check below.
	 */
	public void updateQueries() {
		Log.d("Something wronh", "-------->comes in quesry");
		getDataLayer().deleteMoreThanThirtyDaysOfExerciseActivity();
		getDataLayer().deleteMoreThanThirtyDaysOfPointsHistory();
		// The update calls below depend on this id; it is the empty string when no uuid has been
		// stored.
		profileForUserId = this.getStoredUuid();
		user.setMedals(getDataLayer().getMedalsList());
		// Gives an early redraw with the fresh medals and whatever history list is already loaded,
		// before the slower update calls run.
		runOnUiThread(new Runnable() {
			public void run() {
				populateStats();
			}
		});
		// Read once before the update and again after it; only the second read reflects the
		// updated sessions.
		exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
		Collections.sort(exerciseHistoryList, Collections.reverseOrder());
		getDataLayer().updateUserInfo(profileForUserId);
		getDataLayer().updateLevelInfo(profileForUserId);
		getDataLayer().updateExerciseSessionsForPast30Days(profileForUserId);
		DataLayer dataLayer = getDataLayer();
		if (user == null)
			user = new com.zaltato.client.android.entities.User();
		user.setUserInfo(dataLayer.getUserInfo());
		user.setMedals(dataLayer.getMedalsList());
		user.setLevelInfo(dataLayer.getLevelInfo());
		user.setRewards(dataLayer.getRewardsList());
		exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
		Collections.sort(exerciseHistoryList, Collections.reverseOrder());

	}

	/**
	 * Works from userInfo, re-read from the data layer after the update, not from the freshly
	 * reloaded user.
	 */
	public void updateUIAfterDbUpdate() {
		refreshLayout.setRefreshing(false);
		userInfo = getUserInfo();
		// With no user info or no last exercise date, the status falls back to the generic
		// no-activity text.
		if (userInfo != null && userInfo.lastExerciseDate != null)
		{

			try {

				// The stored date is parsed as yyyy-MM-dd and formatted again using the user's
				// offset, then placed into the PA_Noactivity30 template with String.format. A
				// ParseException is only printed and leaves activityStatus as it was; any other
				// exception gives the generic text.
				SimpleDateFormat requestformat = new SimpleDateFormat("yyyy-MM-dd");
				Date d;
				try {

					d = requestformat.parse(this.userInfo.lastExerciseDate);
					String Datestring;
					Datestring = Funcs.getFormatedDate(d, "yyyy-MM-dd", userInfo.offset);
					this.activityStatus = String.format(
							Funcs.getValueFromString(R.string.PA_Noactivity30, getApplicationContext()), Datestring);

				} catch (ParseException e) {

					e.printStackTrace();
				}

			} catch (Exception e) {

				this.activityStatus = Funcs.getValueFromString(R.string.PA_Noactivity, getApplicationContext());
			}

		} else {
			this.activityStatus = Funcs.getValueFromString(R.string.PA_Noactivity, getApplicationContext());
		}
		populateUserOverviewInfo();
		populateStats();
		// mActionBarHelper is only set in initNavigationDrawerMenu, hence the null check.
		if (mActionBarHelper != null) {
			mActionBarHelper.hideActionBarProgress();
		}
	}

	@Override
	public void initComponents() {
		// setContentView has to come first: every findViewById here, and the drawer lookups in
		// initNavigationDrawerMenu, resolve against this layout.
		setContentView(R.layout.profile);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_profile);
		refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green, R.color.primary_orange,
				R.color.primary_green);
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		txtUserFirstName = (TextView) findViewById(R.id.txtUserFirstName);
		txtUserLastName = (TextView) findViewById(R.id.txtUserLastName);
		txtXPLifetime = (TextView) findViewById(R.id.txtXPLifetime);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtUserLevel = (TextView) findViewById(R.id.txtUserLevel);
		txtTabBarItemMedals = (TextView) findViewById(R.id.txtTabItemMedals);
		txtTabBarItemStats = (TextView) findViewById(R.id.txtTabItemStats);
		txtTabBarItemActivity = (TextView) findViewById(R.id.txtTabItemActivity);
		imgUserAvatar = (ImageButton) findViewById(R.id.imgUserAvatar);
		layoutUserOverview = (RelativeLayout) findViewById(R.id.layoutUserOverview);
		layoutTabs = (LinearLayout) findViewById(R.id.layoutTabs);

		layoutInflater = LayoutInflater.from(this);

		if (ScreenHelper.isLargeScreen(this)) {
			// Make layout adjusts if this is a large-scale display (eg. Nexus 7)
			makeAdjustmentsForLargeScreen();
		}

		medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_image_medal_small)
				.showImageOnFail(R.drawable.no_image_medal_small)

				.build();
		profilePictureLoader = new ProfilePictureLoader(this);

		// The rewards manager gets the handler for its callbacks and supplies the SessionM user
		// that the drawer listener later passes to refreshOnOpen.
		mNxrManager = new NXRRewardsManager(this);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
		initNavigationDrawerMenu();

		if (getIntent().hasExtra("entered_from")) {
			enteredFrom = getIntent().getStringExtra("entered_from");
		}

		String str = Funcs.getValueFromString(R.string.PA_Learnmoreabout, getApplicationContext());

		SpannableString spanntxt = new SpannableString(str);
		spanntxt.setSpan(new UnderlineSpan(), 0, str.length(), 0);

		userInfo = getUserInfo();

	}

	/**
	 * Returns the empty string when no uuid has been saved.
	 */
	private String getStoredUuid() {
		return PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid", "");
	}

	@Override
	public void loadData() {
	}

	/**
	 * Sets the flags first, then restyles the tabs and switches to page 0. pager is only assigned
	 * in populateStats; before that, setCurrentItem throws, and the catch leaves the flags set but
	 * currentTabSelected and the page unchanged. The analytics event then records where the user
	 * came from.
	 */
	private void highlightStatsTab() {
		try {
			medalsHighlight = false;
			activityHighlight = false;
			statsHighlight = true;
			txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab_selected);
			txtTabBarItemStats.setTextColor(Color.WHITE);
			txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
			txtTabBarItemMedals.setTextColor(Color.BLACK);
			txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
			txtTabBarItemActivity.setTextColor(Color.BLACK);
			pager.setCurrentItem(0);
			currentTabSelected = 0;
		} catch (Exception e) {

		}
		FlurryHelper.startSession(this);
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("entered_from", enteredFrom);
		FlurryHelper.logEvent("V:Profile.Stats", flurryParams);
		FlurryHelper.endSession(this);
	}

	private void highlightActivityTab() {
		// Gives the activity page a loading message until updateUIAfterDbUpdate or the adapter
		// supplies a real status.
		if (activityStatus == null)
		{
			activityStatus = Funcs.getValueFromString(R.string.PA_Gettingyourhistoryfor, getApplicationContext());
		}

		try {
			txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
			txtTabBarItemStats.setTextColor(Color.BLACK);
			txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
			txtTabBarItemMedals.setTextColor(Color.BLACK);
			txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab_selected);
			txtTabBarItemActivity.setTextColor(Color.WHITE);
			medalsHighlight = false;
			activityHighlight = true;
			statsHighlight = false;
			// As in highlightStatsTab, a pager that does not exist yet makes this throw; here the
			// flags are already set, but currentTabSelected is left unchanged.
			pager.setCurrentItem(2);
			currentTabSelected = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Profile.Activity");
		FlurryHelper.endSession(this);
	}

	/**
	 * Same pattern as highlightStatsTab for page 1, with an analytics event that has no
	 * parameters.
	 */
	private void highlightMedalsTab() {
		try {
			medalsHighlight = true;
			activityHighlight = false;
			statsHighlight = false;
			txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
			txtTabBarItemStats.setTextColor(Color.BLACK);
			txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab_selected);
			txtTabBarItemMedals.setTextColor(Color.WHITE);
			txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
			txtTabBarItemActivity.setTextColor(Color.BLACK);
			pager.setCurrentItem(1);
			currentTabSelected = 1;
		} catch (Exception e) {

		}

		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Profile.Medals");
		FlurryHelper.endSession(this);
	}

	@Override
	public void setListeners() {
		// Pull-to-refresh invalidates the user cache before RefreshTask runs, so the reload does
		// not come back from the cache.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				CacheConstants.makeUserCacheInvaid();
				new RefreshTask(ProfileActivity.this).execute("");
			}
		});
		refreshLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the gesture to SwipeRefreshLayout. The listener only
				// shows the pull-down hint while the finger moves and restores the Profile title
				// on release or cancel.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mActionBarHelper.showPullDownMessage();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mActionBarHelper.hidePullDownMessage(Funcs.getValueFromString(R.string.MenuHelper_Profile,
							getApplicationContext()), getResources().getDimension(R.dimen.actionbar_title_text_size));
				}
				return false;
			}
		});
		imgUserAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The social ID must parse as a long; a null ID skips the lookup, and a
					// non-numeric one is caught and only printed. The result arrives in
					// userGetListener.
					String socializeID = user.getUserInfo().socializeID;
					if (socializeID != null) {
						long userId = Long.parseLong(socializeID);
						UserUtils.getUser(ProfileActivity.this, userId, userGetListener);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		txtTabBarItemMedals.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				highlightMedalsTab();
			}
		});
		txtTabBarItemStats.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swipe refresh is turned off on the stats tab; it comes back only when the
				// adapter calls refreshCallback.setEnabled.
				refreshLayout.setEnabled(false);
				highlightStatsTab();
			}
		});
		txtTabBarItemActivity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				highlightActivityTab();

				// RefreshTask is built after highlightActivityTab has set activityHighlight, so it
				// takes the activity branch, or the full reload while user is still null. It runs
				// only when there is no history yet.
				if (exerciseHistoryList == null
						|| exerciseHistoryList.size() < 1)
				{
					new RefreshTask(ProfileActivity.this).execute("");
				}

			}
		});
	}

	String NomedalData = "";

	private void showMedalDetail(Medal Medal) {
		Intent intent = new Intent(this, MedalDetailActivity.class);
		// The medal travels as an intent extra under the key "medal".
		intent.putExtra("medal", Medal);
		this.startActivity(intent);
	}

	/**
	 * Names and level come from the static user, but LevelInfo comes from Factory.getUser(), so
	 * the two must be the same object. Any exception, such as user still being null, leaves the
	 * header as it was. Integer values pass through the grouped overload, so level 1234 shows as
	 * "1,234" in a locale that groups with commas.
	 */
	private void populateUserOverviewInfo() {
		try {
			UserInfo userInfo = user.getUserInfo();
			LevelInfo levelInfo = Factory.getUser().getLevelInfo();

			txtUserFirstName.setText(userInfo.firstName);
			txtUserLastName.setText(userInfo.lastName);
			setTextOnTextView(txtXPLifetime, levelInfo.lifetimeXP);
			setTextOnTextView(txtTitle, getLevelTitle(userInfo.userLevel));
			setTextOnTextView(txtUserLevel, userInfo.userLevel);
			profilePictureLoader.SetUserAvatarImage(imgUserAvatar);
		} catch (Exception e) {
		}

	}

	/**
	 * Builds a new adapter from the current user and history list each time, so every data change
	 * is shown by rebuilding the pager rather than by notifying the old adapter. Any exception is
	 * swallowed and leaves the previous pager in place.
	 */
	private void populateStats()
	{
		try {
			mAdapter = new ViewPageAdapterOwn(this, this, user, webLocationOfImages, exerciseHistoryList, refreshCallback);
			pager = (ViewPager) findViewById(R.id.viewPager);
			pager.setAdapter(mAdapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				// Keeps the tab styles, currentTabSelected and the highlight flags in step when
				// the user swipes between pages instead of tapping a tab.
				@Override
				public void onPageSelected(int position) {
					// highlight as per selected page

					switch (position) {
					case 0:
						// Page Stats
						txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab_selected);
						txtTabBarItemStats.setTextColor(Color.WHITE);
						txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
						txtTabBarItemMedals.setTextColor(Color.BLACK);
						txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
						txtTabBarItemActivity.setTextColor(Color.BLACK);
						currentTabSelected = 0;
						medalsHighlight = false;
						activityHighlight = false;
						statsHighlight = true;
						break;
					case 1:
						// Page Medals

						txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
						txtTabBarItemStats.setTextColor(Color.BLACK);
						txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab_selected);
						txtTabBarItemMedals.setTextColor(Color.WHITE);
						txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
						txtTabBarItemActivity.setTextColor(Color.BLACK);
						currentTabSelected = 1;
						medalsHighlight = true;
						activityHighlight = false;
						statsHighlight = false;
						break;

					case 2:
						// Page Activity
						txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
						txtTabBarItemStats.setTextColor(Color.BLACK);
						txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
						txtTabBarItemMedals.setTextColor(Color.BLACK);
						txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab_selected);
						txtTabBarItemActivity.setTextColor(Color.WHITE);
						currentTabSelected = 2;
						medalsHighlight = false;
						activityHighlight = true;
						statsHighlight = false;
						break;

					default:
						break;
					}
				}

			});

			// Without this, the fresh adapter would open on the first page and lose the tab the
			// user was on.
			pager.setCurrentItem(currentTabSelected);
			// Checked on every rebuild, so while the launching intent carries activityTab=true
			// each refresh brings the activity tab back to the front.
			if (getIntent().hasExtra("activityTab")) {
				boolean fetchLatest = getIntent().getBooleanExtra("activityTab", false);
				if (fetchLatest) {
					this.highlightActivityTab();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Finds the profile_info icon inside the given view and makes it log an analytics event and
	 * show the ScoringInfo text from the app settings. Any failure on tap is swallowed.
	 */
	public void setProfileInfoButtonListener(View item) {
		ImageView profile_info = (ImageView) item.findViewById(R.id.profile_info);
		profile_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Map<String, String> flurryParams = new HashMap<String, String>();
					flurryParams.put("source", "Profile");
					FlurryHelper.logEvent("A:InformationTapped", flurryParams);

					showInfoDialog(getDataLayer().getAppSettings().ScoringInfo);
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * The OK button, the back key and a tap outside all just dismiss the dialog.
	 */
	private void showInfoDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Each range is checked in ascending order, so the first upper bound the level is below wins.
	 * For example 1 gives Novice, 2 and 9 give Acolyte, 10 gives Agent, 79 gives Superhero, and 80
	 * or above gives Grand Master; zero and negative levels give Novice.
	 */
	private String getLevelTitle(int Level) {
		String levelTitle;
		if (Level < 2) {
			levelTitle = "Novice";
		} else if (Level < 10) {
			levelTitle = "Acolyte";
		} else if (Level < 20) {
			levelTitle = "Agent";
		} else if (Level < 30) {
			levelTitle = "Captain";
		} else if (Level < 40) {
			levelTitle = "Veteran";
		} else if (Level < 50) {
			levelTitle = "Hero";
		} else if (Level < 60) {
			levelTitle = "Champion";
		} else if (Level < 70) {
			levelTitle = "Master";
		} else if (Level < 80) {
			levelTitle = "Superhero";
		} else {
			levelTitle = "Grand Master";
		}

		return levelTitle;
	}

	/**
	 * Loads the next older page of exercise sessions and appends it to exerciseHistoryList. The
	 * adapter starts it through refreshCallback.callLoadMoretask, and it can reach the end of the
	 * history by clearing isDataAvailable.
	 */
	public class LoadMoreTask extends AsyncTask<String, Void, String> {

		public LoadMoreTask(Context context) {
			if (mActionBarHelper != null) {
			}

		}

		@Override
		protected void onPreExecute() {

			ProfileActivity.this.isLoading = true;
			NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, getApplicationContext());

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The last element is the oldest session, given the reverse sort. An empty list
				// throws IndexOutOfBoundsException here and a null list throws
				// NullPointerException; both are caught, so nothing is loaded.
				String time = exerciseHistoryList.get(exerciseHistoryList.size() - 1).endTime;
				Calendar cal = Calendar.getInstance();
				// The endTime has the form yyyy-MM-ddTHH:mm:ssZ; removing Z and T gives
				// "yyyy-MM-dd HH:mm:ss" for parsing. The date is then moved back one calendar day
				// and written again in the original form.
				Date date = Funcs.getFormatedDate(time.replace("Z", "").replace("T", " "), "yyyy-MM-dd HH:mm:ss");

				cal.setTime(date);
				cal.add(Calendar.DATE, -1);

				time = Funcs.getFormatedDate(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", null);

				if (lastEndTime != null) {
					if (lastEndTime.equals(time) == false)
					{
						lastEndTime = time;
						doUpdateMoreData(time);
					}

				} else {
					lastEndTime = time;
					doUpdateMoreData(time);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread: it stops the progress indicators, clears isLoading and
			// rebuilds the pager so the appended sessions appear.
			if (mActionBarHelper != null) {
				mActionBarHelper.hideActionBarProgress();
				mActionBarHelper.setRefreshActionButtonState(false);
			}
			ProfileActivity.this.isLoading = false;
			ProfileActivity.this.populateStats();

			if (exerciseHistoryList != null)
			{
			}
			FlurryHelper.startSession(ProfileActivity.this);
			FlurryHelper.logEvent("T:load.more.profile.activities.user");
			FlurryHelper.endSession(ProfileActivity.this);

		}

	}

	/**
	 * The constructor runs on the thread that creates the task and turns on the swipe spinner
	 * there, so the task must be created on the UI thread.
	 */
	public class RefreshTask extends AsyncTask<String, Void, String> {

		public RefreshTask(Context context) {
			ProfileActivity.this.refreshLayout.setRefreshing(true);

			NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, getApplicationContext());

		}

		@Override
		protected String doInBackground(String... params) {
			// The stats and medals tabs, or the activity tab before any user exists, get a full
			// reload of user info, level, medals, rewards and the history list; the history is
			// only re-read here, without the thirty-day session update.
			if (statsHighlight || medalsHighlight || (activityHighlight && user == null)) {
				getDataLayer().updateUserInfo(profileForUserId);
				getDataLayer().updateLevelInfo(profileForUserId);

				exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
				Collections.sort(exerciseHistoryList, Collections.reverseOrder());

				DataLayer dataLayer = getDataLayer();
				if (user == null)
					user = new com.zaltato.client.android.entities.User();
				try {
					user.setUserInfo(dataLayer.getUserInfo());
					user.setMedals(dataLayer.getMedalsList());

					user.setLevelInfo(dataLayer.getLevelInfo());

					user.setRewards(dataLayer.getRewardsList());

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (activityHighlight) {
				try {
					getDataLayer().updateExerciseSessionsForPast30Days(profileForUserId);
					exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
					Collections.sort(exerciseHistoryList, Collections.reverseOrder());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// A full refresh replaces the history list, so paging may resume even if an earlier
			// page had reached the end.
			isDataAvailable = true;
			ProfileActivity.this.refreshLayout.setRefreshing(false);

			ProfileActivity.this.populateUserOverviewInfo();
			ProfileActivity.this.populateStats();
			if (exerciseHistoryList != null)
			{
			}

		}
	}

	/** What the pager adapter asks of this screen: swipe-to-refresh, paging and the status text. */
	private final RefreshLayoutListener refreshCallback = new RefreshLayoutListener() {
		public void setCurrentVisibleItem(int itemPosition) { currentVisibleItem = itemPosition; }
		public void setActivityStatus(String validity) { activityStatus = validity; }
		public String getActivityStatus() { return activityStatus; }
		public void setEnabled() { refreshLayout.setEnabled(true); }
		public void setDisabled() { refreshLayout.setEnabled(false); }
		// Each call starts a new LoadMoreTask; the adapter can check isLoading and isDataAvailable
		// through this same callback.
		public void callLoadMoretask() { callLoadMoreTask(); }
		public boolean isRefreshing() { return refreshLayout.isRefreshing(); }
		public boolean isLoading() { return isLoading; }
		public boolean isDataAvailable() { return isDataAvailable; }
	};

	public void callLoadMoreTask() {
		new LoadMoreTask(this).execute();

	}

	/**
	 * Runs on LoadMoreTask's background thread. It updates and reads the sessions from the given
	 * time back thirty days, sorts them in reverse natural order and appends them to the shared
	 * list without removing duplicates. An empty page sets isDataAvailable to false.
	 */
	private void doUpdateMoreData(String time)
	{
		try {
			getDataLayer().updateExerciseSessionsForGivenTimeToPast30Days(profileForUserId, time);
			ArrayList<ExerciseHistoryItem> tempList = getDataLayer().getPastExerciseSessionForGivenTimeToPast30Days(time);

			Collections.sort(tempList, Collections.reverseOrder());
			if (tempList != null)
			{
				if (tempList.size() == 0)
				{
					isDataAvailable = false;
				}
				for (int i = 0; i < tempList.size(); i++)
				{
					exerciseHistoryList.add(tempList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the defaults "Weekly" for xpRankBy and "English" for distance only when the stored
	 * value is blank after trimming, so choices the user already saved are kept.
	 */
	private void saveDisplaySettingsInSharedPrefsIfNotPresent() {
		String xpRankBy = PreferenceHelper.getStringPreference(this, "displayPrefs",
				"xpRankBy");
		String distanceMeasurement = PreferenceHelper.getStringPreference(this, "displayPrefs",
				"distance");

		if (xpRankBy.trim().length() == 0) {
			PreferenceHelper.putStringPreference(this, "displayPrefs", "xpRankBy",
					"Weekly");
		}
		if (distanceMeasurement.trim().length() == 0) {
			PreferenceHelper.putStringPreference(this, "displayPrefs", "distance",
					"English");
		}
	}

	private boolean isLast30DaysSelectedInDisplaySettings() {
		String xpRankBy = PreferenceHelper.getStringPreference(this, "displayPrefs",
				"xpRankBy");
		// Lower-cases with the default locale, so any capitalisation of "Last 30 Days" matches.
		return (xpRankBy.toLowerCase(Locale.getDefault()).equals("last 30 days"));
	}

	// region "Utility methods"
	private void setTextOnTextView(TextView txtView, String value) {
		try {
			txtView.setText(value);
		} catch (Exception e) {
		}

	}

	private void setTextOnTextView(TextView txtView, int value) {
		try {
			// "%,d" adds the locale's grouping separator, so 12345 shows as "12,345" in a locale
			// that groups with commas.
			String strValue = String.format("%,d", value);
			txtView.setText(strValue);
		} catch (Exception e) {
		}

	}

	private void setTextOnTextView(TextView txtView, float value, String uomCode) {
		try {
			// Always two decimals and at least one integer digit: 3.14159 with unit "mi" gives
			// "3.14 mi", and 0.5 gives "0.50 mi".
			NumberFormat nf = new DecimalFormat("#0.00");
			txtView.setText(nf.format(value) + " " + uomCode);
		} catch (Exception e) {
		}

	}

	@Override
	public void onPause() {

		// The Flurry session is ended before the base class pauses.
		FlurryHelper.endSession(this);
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
	}

	@Override
	public void onResume() {
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();

	}

	@Override
	public void onStop() {

		super.onStop();
		// Closes the drawer menu so it is not still open when the screen comes back.
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
	}


	@Override
	public void onDestroy() {
		try {
			// Kiip shutdown errors are ignored so that the rest of the teardown still runs.
			Kiip.getInstance().endSession(null);

		} catch (Exception e) {
		}
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		mAdapter = null;
		// Detaches the adapter from the pager when the screen is destroyed.
		pager.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Posts only when there is an open Facebook session with publish_actions. It builds the level
	 * object's address with query parameters for level number, title, value, image and
	 * description, wraps it in an achieve action and sends a blocking POST on a background thread.
	 */
	private void postLevelChangedToFacebook() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			if (hasPublishPermission()) {
				AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
					@Override
					protected Response doInBackground(Void... voids) {
						String objectId = "http://www.fitness-app.example/fb-og-level.php?fb:app_id=YOUR_FACEBOOK_APP_ID&og:type=zaltato:level";
						String title = "&og:title=" + "Level " + user.getUserInfo().userLevel
								+ "&fb:explicitly_shared=false" + "&zaltato:designation="
								+ getLevelTitle(user.getUserInfo().userLevel)
								+ "&og:image=https://images.fitness-app.example/step_win_rewards.png"
								+ "&zaltato:value=" + user.getUserInfo().userLevel + "&og:description="
								+ FacebookConstants.POST_ACTION_EXERCISE_DESC + "&body="
								+ FacebookConstants.POST_ACTION_EXERCISE_DESC;
						objectId += title;

						// Create an Open Graph Object with an action
						AchieveAction achieveAction = GraphObject.Factory.create(AchieveAction.class);
						populateOGAction(achieveAction, objectId);

						// Store the action in the parameters of the Request object
						Request request = new Request(Session.getActiveSession(), "me/zaltato:achieve", null,
								HttpMethod.POST);
						request.setGraphObject(achieveAction);
						return request.executeAndWait();
					}

					@Override
					protected void onPostExecute(Response response) {
						// onPostActionResponse sets levelPostedToFB whatever the response holds;
						// errors are not checked.
						onPostActionResponse(response);
					}
				};

				task.execute();
			}
		}
	}

	/**
	 * Casts the action to AchieveAction, creates a level graph object that points at objectId and
	 * attaches it to the action as its level.
	 */
	protected void populateOGAction(OpenGraphAction action, String objectId) {
		AchieveAction achieveAction = action.cast(AchieveAction.class);

		// Add the object to Open Graph
		NXRLevelGraphObject level = GraphObject.Factory.create(NXRLevelGraphObject.class);
		level.setUrl(objectId);

		// Set the object for the achieve
		achieveAction.setLevel(level);
	}

	private void onPostActionResponse(Response response) {
		levelPostedToFB = true;
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// Reads the active session at call time; a missing session counts as having no permission.
		return session != null && session.getPermissions().contains("publish_actions");
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drawer menu if it is open; only when it is closed does the screen
		// pop its name from Factory's activity stack and finish.
		if (mActionBarHelper.isMenuOpened())
		{
			mActionBarHelper.closeMenu();
		}
		else {
			if (Factory.getActivityStackSize() > 0) {
				Factory.popActivityName();
			}
			super.onBackPressed();
		}
	}

	SlideMenuAdapter mCustomMenuAdapter;
	List<NXRMenuItem> mCustomMenuList;
	private NxrActionBarMenuHelper mActionBarHelper;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private NXRRewardsManager mNxrManager;

	/*
	 * Initializes the slider/custom menu adapter and sets listeners
	 */
	public void initNavigationDrawerMenu() {
		// The helper is created before the drawer views are handed to it, and it is registered
		// with the base class at the end, which is what lets onBackPressed, onStop and the refresh
		// code reach it.
		mActionBarHelper = new NxrActionBarMenuHelper(this);
		mCustomMenuList = mActionBarHelper.getMenuList();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
		mDrawerListView.setItemsCanFocus(true);
		mDrawerLayout.setDrawerListener(new ZaltatoDrawerListener());
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mActionBarHelper.setMenuList(mCustomMenuList);
		mActionBarHelper.setDrawerListView(mDrawerListView);
		mActionBarHelper.setDrawerLayout(mDrawerLayout);
		mActionBarHelper.setDrawerToggle();

		mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);
		// The menu list is sorted after the adapter is built; notifyDataSetChanged at the end
		// makes the list view redraw from the adapter.
		Collections.sort(mCustomMenuList);

		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}

		if (mActionBarHelper.getHeaderView() != null) {
			mActionBarHelper.getHeaderView().setText(
					Funcs.getValueFromString(R.string.PA_Profile, getApplicationContext()));
		}
		super.setActionBarMenuHelper(mActionBarHelper);

		mCustomMenuAdapter.notifyDataSetChanged();

	}

	/**
	 * Called when DrawerOpen/DrawerClose is triggered
	 * 
	 */
	private class ZaltatoDrawerListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
			// Each drawer event goes to the helper's toggle first. On opening, the menu entries
			// are also refreshed using the SessionM user from the rewards manager.
			mActionBarHelper.getDrawerToggle().onDrawerOpened(drawerView);
			mActionBarHelper.onDrawerOpened();
			mActionBarHelper.refreshOnOpen(mSessionmUser, mCustomMenuList, mCustomMenuAdapter, true);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mActionBarHelper.getDrawerToggle().onDrawerClosed(drawerView);
			mActionBarHelper.onDrawerClosed();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mActionBarHelper.getDrawerToggle().onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mActionBarHelper.getDrawerToggle().onDrawerStateChanged(newState);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.navigation_drawer_menu_view_history:
			Factory.getApplication().showCalendarAcitivity(this, "Profile Page");
			break;
		// Same path as pull-to-refresh: close the menu, invalidate the user cache, then reload in
		// RefreshTask.
		case R.id.menu_refresh:
			mActionBarHelper.closeMenu();
			CacheConstants.makeUserCacheInvaid();
			new RefreshTask(this).execute("");
			break;
		default:
			// Unknown items go first to the drawer toggle, when one exists, and only then to the
			// base class.
			handled = mActionBarHelper.getDrawerToggle() != null
					&& mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The history item is added before the settings menu is inflated, and the menu is handed
		// to the helper so it can change the menu items later.
		menu.add(0, R.id.navigation_drawer_menu_view_history, 0, "View History")
				.setIcon(R.drawable.ic_custom_calendar_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mOptionsMenu = menu;
		if (mActionBarHelper != null) {
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		}
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	/**
	 * Returns what the DataLayer currently holds, without asking it to update.
	 */
	public UserInfo getUserInfo() {

		DataLayer dataLayer = getDataLayer();

		return dataLayer.getUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 4 && resultCode == 3) {
			this.finish();
		}
	}

	// Avatar And Social Onclicks

	private final UserGetListener userGetListener = new UserGetListener() {

		@Override
		public void onGet(User socializeUser) {
			// Opens the social profile of the user the avatar tap looked up; lookup errors are
			// ignored.
			UserUtils.showUserProfile(ProfileActivity.this, socializeUser);
		}

		@Override
		public void onError(SocializeException error) {

		}

	};

}
