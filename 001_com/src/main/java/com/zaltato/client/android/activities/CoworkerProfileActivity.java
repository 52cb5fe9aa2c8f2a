/*
 * Shows a coworker's profile or the signed-in user's own profile: a header with name, level title,
 * lifetime XP and avatar, and a three-page pager for stats, medals and activity, whose tab labels
 * follow the selected page. Intent extras pick the profile: a parcelable "friend" with
 * "levelInfo", a "userId" string, or neither, which means the user's own profile. RefreshTask runs
 * fetchData off the main thread to load the user and exercise history into static fields, then
 * loadData fills the header and rebuilds the pager adapter on the main thread; LoadMoreTask
 * appends older history pages. The highlight flags, set by tab clicks or the "state" extra, decide
 * what fetchData loads. A rewards manager posts to the handler, which can play a points animation.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.ViewPageAdapterCoworkers;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.SessionmConstants;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.Reward;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.FriendDialogUtils;
import com.zaltato.client.android.utils.FriendDialogUtils.SimpleFriendCallbacks;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lorlanix.UserUtils;
import com.lorlanix.entity.User;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.user.UserGetListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CoworkerProfileActivity extends BaseActivity {

	private static final String TAG = "FriendProfileActivity";

	/**
	 * Values for the optional "state" intent extra read in initComponents; each selects the tab of
	 * the same name when the screen opens.
	 */
	public static final int LOAD_STATS_TAB = 1;
	public static final int LOAD_MEDALS_TAB = 2;
	public static final int LOAD_ACTIVITY_TAB = 3;

	/**
	 * Avatar size in pixels, filled by setUserAvatarWidthAndHeight and put into the picture
	 * request URL; they stay 0 if that lookup fails.
	 */
	private int avatarImageHeight;
	private int avatarImageWidth;

	Coworkers friend;

	/**
	 * Static, so the loaded user and exercise history are shared by every instance of this
	 * activity until onDestroy sets them to null.
	 */
	static com.zaltato.client.android.entities.User user;
	UserInfo userInfo;
	LevelInfo levelInfo;
	ArrayList<Medal> medals;
	ArrayList<Reward> rewards;
	static ArrayList<ExerciseHistoryItem> exerciseHistoryList;

	ViewPageAdapterCoworkers mAdapter;
	ViewPager pager;
	/**
	 * Read by the activity tab click handler: while false, a click on that tab starts a refresh
	 * even when history is already loaded.
	 */
	boolean isGMTTextLoaded = false;
	public int currentVisibleItem = 0;

	TextView txtUserFirstName;
	TextView txtUserLastName;
	TextView txtXPLifetime;
	TextView txtTitle;
	TextView txtUserLevel;
	TextView txtTabBarItemMedals;
	TextView txtTabBarItemStats;
	TextView txtTabBarItemActivity;
	TextView txtTabBarItemRewards;
	ImageView imgUserAvatar;
	RelativeLayout layoutUserOverview;
	LinearLayout layoutTabs;
	LayoutInflater layoutInflater;
	DisplayMetrics dm = new DisplayMetrics();
	private NXRRewardsManager mNxrManager;
	private Menu mOptionsMenu;
	private NxrActionBarMenuHelper mActionBarHelper;

	public SwipeRefreshLayout refreshLayout;

	/**
	 * Exactly one of the three flags is true at a time; each highlight method and the page
	 * listener set all three together, and fetchData reads them to decide what to load.
	 */
	boolean medalsHighlight = false;
	boolean activityHighlight = false;
	boolean statsHighlight = true;
	/**
	 * Pager page index: 0 stats, 1 medals, 2 activity. populateStats restores this page after it
	 * builds a new adapter.
	 */
	int currentTabSelected = 0;

	static TableRow tableRowWeekly1, tableRowWeekly2, tableRowWeekly3, tableRowWeekly4, tableRowWeekly5, tableRowWeekly6;
	static TableRow tableRowMonthly1, tableRowMonthly2, tableRowMonthly3, tableRowMonthly4, tableRowMonthly5, tableRowMonthly6;
	static TableRow tableRowToday1, tableRowToday2, tableRowToday3, tableRowToday4, tableRowToday5, tableRowToday6;
	static TableRow tableRowNext1, tableRowNext2;

	/**
	 * isLoading is true while LoadMoreTask runs; isDataAvailable turns false when a load-more page
	 * comes back empty and true again after a full refresh.
	 */
	public boolean isLoading = false;
	public boolean isDataAvailable = true;

	static ImageButton plusBtnWeekly;
	static ImageButton plusMonthlyBtn;
	static ImageButton plusBtnTodays;
	static ImageButton plusNextBtn;
	RelativeLayout mainLayout;

	/**
	 * Id passed to the data model; an empty string means the signed-in user's own profile (see
	 * isOwnProfile).
	 */
	String profileForUserId;

	Model dataModel;

	/**
	 * End time of the history item that the last load-more request started from, kept so the same
	 * page is not asked for twice.
	 */
	String lastEndTime;

	String webLocationOfImages;

	DisplayImageOptions imageLoaderDefaultOptions;
	DisplayImageOptions medalImageLoaderDefaultOptions;

	protected static final int DIALOG_REMOVE_FRIEND = 0;

	ImageSize targetSize;
	/**
	 * Private message code; the handler's case for it has an empty body, so only the shared
	 * custom-achievement code does anything.
	 */
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	private static final int UPDATE_NO_DATA_MESSAGE = 199;

	/**
	 * Handles callbacks from the rewards manager and shows the points
	 * animation when there are unclaimed achievements.
	 * 
	 * Registered in onCreate with
	 * mNxrManager.setCallBackHandler(handler);
	 */

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Both cases read the "mPoints" display preference first, so the points animation
			// never plays while that preference is off.
			switch (msg.what) {
			case SESSIONM_ACHIEVEMENT_UPDATED:
				if (PreferenceHelper.getBooleanPreference(CoworkerProfileActivity.this, "displayPrefs", "mPoints")) {
				}
				break;
			case SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED:
				if (PreferenceHelper.getBooleanPreference(CoworkerProfileActivity.this, "displayPrefs", "mPoints")) {
					// call method to show unclaimed achievement
					setUnclaimedAchivement(CoworkerProfileActivity.this);
				}
				break;
			}
		}

	};

	com.sessionm.api.User mSessionmUser;

	// ========== Get call back Func to get the friend's profile ======

	private final UserGetListener userGetListener = new UserGetListener() {

		@Override
		public void onError(SocializeException error) {

		}

		// Called after the avatar click lookup succeeds; it opens the profile screen of the
		// returned user.
		@Override
		public void onGet(User user) {
			UserUtils.showUserProfile(CoworkerProfileActivity.this, user);
		}
	};

	//============= User ID ============
	private String showProfileForUserId() {
		// Returns the "userId" extra, or an empty string when there are no extras or no such key,
		// which isOwnProfile treats as the user's own profile.
		Bundle b = getIntent().getExtras();

		if (null != b) {
			if (b.containsKey("userId")) {
				return b.getString("userId");
			}
		}

		return "";
	}

	/**
	 * Full reload: the constructor runs on the thread that creates the task, so the spinners turn
	 * on before the background fetch starts.
	 */
	public class RefreshTask extends AsyncTask<String, Void, String> {

		public RefreshTask() {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.setRefreshActionButtonState(true);
				}
			} catch (Exception e) {

			}
			refreshLayout.setRefreshing(true);
		}

		@Override
		protected String doInBackground(String... params) {
			fetchData();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// A full refresh resets the end-of-history flag that an empty load-more page may have
			// cleared.
			isDataAvailable = true;

			refreshLayout.setRefreshing(false);

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.setRefreshActionButtonState(false);
				}
			} catch (Exception e) {

			}

			// If the activity is finishing or destroyed when the fetch ends, the views are not
			// touched.
			if (!isFinishing() && layoutTabs != null) {
				// loadData touches views, so it runs only while the activity is live and its views
				// are still bound; onDestroy sets layoutTabs to null.
				loadData();

				if (activityHighlight)
					handler.sendEmptyMessage(UPDATE_NO_DATA_MESSAGE);
			}

		}
	}

	/**
	 * Appends the next page of exercise history, counted back from the end time of the last item
	 * in the list, then rebuilds the pager.
	 */
	public class LoadMoreTask extends AsyncTask<String, Void, String> {

		public LoadMoreTask(Context context) {

			if (mActionBarHelper != null) {
				mActionBarHelper.setRefreshActionButtonState(true);
			}

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// The last item after the reverse sort is the cursor for the next page. An empty
				// or null list throws here; the catch below only prints it, and onPostExecute
				// still runs.
				ExerciseHistoryItem eh = exerciseHistoryList.get(exerciseHistoryList.size() - 1);
				String endTime = eh.endTime;

				// The request is skipped when the cursor equals the previous one; repeated scroll
				// triggers at the same end of the list would otherwise fetch the same page again.
				if (null != lastEndTime) {
					if (!lastEndTime.equals(endTime)) {
						lastEndTime = endTime;

						doUpdateMoreData(endTime); // Its updating more
					}
				}
				else {
					lastEndTime = endTime;

					doUpdateMoreData(endTime); // For very first time
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			if (mActionBarHelper != null) {
				mActionBarHelper.setRefreshActionButtonState(false);
			}

			isLoading = false;

			// Builds a new adapter over the grown history list so the new items appear.
			populateStats();

			FlurryHelper.startSession(CoworkerProfileActivity.this);
			FlurryHelper.logEvent("T:load.more.profile.activities.friends");
			FlurryHelper.endSession(CoworkerProfileActivity.this);

		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}
	}

	/**
	 * Runs on the LoadMoreTask background thread; afterDate is the end time of the current last
	 * item.
	 */
	private void doUpdateMoreData(String afterDate) {
		loadExerciseHistoryListPast30daysFromGivenDate(afterDate);
	}

	public void callLoadMoreTask() {
		new LoadMoreTask(CoworkerProfileActivity.this).execute("");
	}

	/**
	 * Maps a level to a title in steps of ten: level 1 gives "Novice", 2 to 9 "Acolyte", 25 gives
	 * "Captain" (first test true is < 30), 85 gives "Grand Master", and 90 or above "Rising
	 * Dragon".
	 */
	private String getLevelTitle(int userLevel) {
		String title = "Rising Dragon";

		if (userLevel < 2) {
			title = "Novice";
		}
		else if (userLevel < 10) {
			title = "Acolyte";
		}
		else if (userLevel < 20) {
			title = "Agent";
		}
		else if (userLevel < 30) {
			title = "Captain";
		}
		else if (userLevel < 40) {
			title = "Veteran";
		}
		else if (userLevel < 50) {
			title = "Hero";
		}
		else if (userLevel < 60) {
			title = "Champion";
		}
		else if (userLevel < 70) {
			title = "Master";
		}
		else if (userLevel < 80) {
			title = "Superhero";
		}
		else if (userLevel < 90) {
			title = "Grand Master";
		}
		else {
			title = "Rising Dragon";
		}

		return title;

	}

	/**
	 * The three highlight methods set the flags, tab colours and currentTabSelected before moving
	 * the pager. If the pager is not bound yet, that last call throws into the empty catch, but
	 * the state set before it remains, and populateStats later opens the saved page.
	 */
	private void highlightActivityTab() {

		try {
			medalsHighlight = false;
			activityHighlight = true;
			statsHighlight = false;

			txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
			txtTabBarItemStats.setTextColor(Color.BLACK);

			txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
			txtTabBarItemMedals.setTextColor(Color.BLACK);

			txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab_selected);
			txtTabBarItemActivity.setTextColor(Color.WHITE);

			currentTabSelected = 2;

			pager.setCurrentItem(2);

		} catch (Exception e) {
		}

	}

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

			currentTabSelected = 1;

			pager.setCurrentItem(1);

		} catch (Exception e) {
		}

	}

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

			currentTabSelected = 0;

			pager.setCurrentItem(0);

		} catch (Exception e) {
		}

	}

	/**
	 * True only for a non-null empty id, which happens when there is no friend extra and no
	 * "userId" extra; a null id gives false.
	 */
	private boolean isOwnProfile() {

		try {
			if (null != profileForUserId)
				if (profileForUserId.length() == 0) {
					return true;
				}
		} catch (Exception e) {

		}

		return false;
	}

	private void loadExerciseHistoryList(Model model) {
		// Loads the past month of history for this profile, with the time offset taken from the
		// signed-in user's info; callers check that user is not null first.
		exerciseHistoryList = model.getExerciseHistoryListForPastMonth(profileForUserId, Funcs.getOffsetValue(user.getUserInfo().offset));
		if (null != exerciseHistoryList) {
			// Collections.reverseOrder reverses the items' natural ordering, so the list is kept
			// newest-first if that ordering is by time.
			Collections.sort(exerciseHistoryList, Collections.reverseOrder());
		}
	}

	private void loadExerciseHistoryListPast30daysFromGivenDate(String afterDate) {// append to list

		// Assumes user and dataModel were set by an earlier fetchData; a failure here ends in the
		// LoadMoreTask catch.
		ArrayList<ExerciseHistoryItem> moreHistoryItems = dataModel.getExerciseHistoryListForPastMonthFromGivenDate(profileForUserId, afterDate, Funcs.getOffsetValue(user.getUserInfo().offset));

		if (null != moreHistoryItems) {
			Collections.sort(moreHistoryItems, Collections.reverseOrder());
			// An empty page marks the history as exhausted; items are sorted within the page only
			// and appended after the existing ones.
			if (moreHistoryItems.size() == 0) {
				isDataAvailable = false;
			}

			for (int i = 0; i < moreHistoryItems.size(); i++) {
				exerciseHistoryList.add(moreHistoryItems.get(i));
			}

		}

	}

	private void makeAdjustmentsForLargeScreen() {

	}

	private void populateAvatarImage() {
		String imgURL = null;		
		String fbID = null;

		// Without a friend extra the picture comes from the loaded user; with one it comes from
		// the friend's fields.
		if (null == friend) {
			imgURL = user.getUserInfo().fbImageUrl;				
			fbID = user.getUserInfo().fbID;
		}
		else {
			imgURL = friend.fbImageUrl;
			fbID = friend.fbID;					
		}

		// When a Facebook id exists, the stored image URL is replaced by a Graph API picture
		// request sized to avatarImageWidth by avatarImageHeight, e.g. width=200 and height=200
		// for a 200 by 200 avatar.
		if (fbID != null) {							
			try {
				imgURL = new URL("https://graph.facebook.com/v2.1/" + fbID + "/picture?width=" + this.avatarImageWidth + "&height=" + this.avatarImageHeight).toString();
			} catch (MalformedURLException e) {				
				e.printStackTrace();
			}							
		}


		try {
			// Loads asynchronously with the avatar options; on an empty URI or a failure the
			// options fall back to the no-avatar drawable, and only a successful load sets the
			// bitmap here.
			ImageLoader.getInstance().loadImage(imgURL, imageLoaderDefaultOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {


				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {					
					imgUserAvatar.setImageBitmap(bitmap);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

			});

		} catch (Exception e) {
			Log.e("Zaltato", "" + e.getMessage());
		}
	}

	/**
	 * Rebuilds the pager from scratch on every call, as loadData and LoadMoreTask do, with a new
	 * adapter bound to the current level info, user and history list.
	 */
	private void populateStats() {

		try {
			// Level info comes from the intent extras for a friend; otherwise it falls back to the
			// cached own user or the loaded user.
			if (levelInfo == null) {
				if (isOwnProfile()) {
					levelInfo = Factory.getUser().getLevelInfo();
				}
				else {
					levelInfo = user.getLevelInfo();
				}
			}
			mAdapter = new ViewPageAdapterCoworkers(this, CoworkerProfileActivity.this, levelInfo, isOwnProfile(), user, webLocationOfImages, friend, exerciseHistoryList);
			// Binds the Adapter to the ViewPager
			pager = (ViewPager) findViewById(R.id.viewPager);
			pager.setAdapter(mAdapter);

			pager.setOnPageChangeListener(new OnPageChangeListener() {

				public void onPageScrollStateChanged(int state) {

				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				// Keeps the tab labels and flags in step when the user swipes between pages, as
				// the highlight methods do for taps.
				public void onPageSelected(int position) {

					switch (position) {
					case 0:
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
					}

				}
			});

			// Reopens the page that was selected before the adapter was replaced, so a refresh
			// does not jump back to stats.
			pager.setCurrentItem(currentTabSelected);
		} catch (Exception e) {
		}

	}

	private void populateUserOverviewInfo() {

		try {
			// With no friend extra, header data comes from the cached user for one's own profile
			// or from the loaded user otherwise. With a friend, names and level come from the
			// friend, and lifetime XP comes from the levelInfo extra.
			if (friend == null) {
				if (isOwnProfile()) {
					userInfo = Factory.getUser().getUserInfo();
					levelInfo = Factory.getUser().getLevelInfo();
				}
				else {
					userInfo = user.getUserInfo();
					levelInfo = user.getLevelInfo();
				}
				txtUserFirstName.setText(userInfo.firstName);
				txtUserLastName.setText(userInfo.lastName);

				setTextOnTextView(txtXPLifetime, levelInfo.lifetimeXP.intValue());
				setTextOnTextView(txtTitle, getLevelTitle(userInfo.userLevel.intValue()));
				setTextOnTextView(txtUserLevel, userInfo.userLevel.intValue());

			}
			else {
				txtUserFirstName.setText(friend.firstName);
				txtUserLastName.setText(friend.lastName);
				setTextOnTextView(txtXPLifetime, levelInfo.lifetimeXP.intValue());
				setTextOnTextView(txtTitle, getLevelTitle(friend.userLevel.intValue()));
				setTextOnTextView(txtUserLevel, friend.userLevel.intValue());
			}

			// Runs last, so any exception in the text steps above also skips the avatar load; the
			// catch only logs it.
			populateAvatarImage();

		} catch (Exception e) {
			Log.e("NexTrack", "" + e.getMessage());
		}

	}

	private void setTextOnTextView(TextView t, float f, String val) {
		try {
			// Two decimals then a unit, e.g. 3.14159f with "km" gives "3.14 km".
			t.setText(new DecimalFormat("#0.00").format(f) + " " + val);
		} catch (Exception e) {
		}
	}

	private void setTextOnTextView(TextView t, int i) {
		try {
			// Grouped integer, e.g. 12345 gives "12,345"; the grouping mark follows the default
			// locale.
			t.setText(String.format("%,d", i));
		} catch (Exception e) {
		}
	}

	private void setTextOnTextView(TextView t, String val) {
		try {
			t.setText(val);
		} catch (Exception e) {

		}
	}

	/**
	 * The dialog closes on its OK button, the back button or a touch outside it.
	 */
	private void showInfoDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(message);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}

		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Makes the points image visible and starts its frame animation
	 * after a short delay.
	 */
	private void showMPointsAnimation() {

		// The view is looked up on every call; the two runnables below use the mPointsImage and
		// frameAnimation fields set here.
		mPointsImage = (ImageView) findViewById(R.id.mPointsImage);
		mPointsImage.setVisibility(View.VISIBLE);
		mPointsImage.setBackgroundResource(R.drawable.animation_list);

		frameAnimation = (AnimationDrawable) mPointsImage.getBackground();
		//wait 500 milliseconds to start
		new Handler().postDelayed(mPointsAnimationStartTask, 500);
	}

	/**
	 * When animation finishes hide the view.
	 */
	private Runnable mPointsAnimationEndTask = new Runnable() {
		public void run() {
			frameAnimation.stop();
			mPointsImage.setVisibility(View.GONE);
		}
	};

	/**
	 * Runs 500 ms after showMPointsAnimation and queues the end task, so the animation shows for
	 * about four seconds and the view then goes.
	 */
	private Runnable mPointsAnimationStartTask = new Runnable() {
		public void run() {
			frameAnimation.start();

			//after starting the animation we'll play it for 4 seconds
			new Handler().postDelayed(mPointsAnimationEndTask, 4 * 1000);
		}
	};

	ImageView mPointsImage;
	AnimationDrawable frameAnimation;

	/**
	 * Shows the points animation when points are enabled and the session
	 * user has unclaimed achievements.
	 * 
	 * @param activity
	 */
	public void setUnclaimedAchivement(Activity activity) {
		// Builds its own rewards manager and plays the animation only when the session user has at
		// least one unclaimed achievement.
		if (PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints")) {
			NXRRewardsManager mNxrManager = new NXRRewardsManager(CoworkerProfileActivity.this);
			if (mNxrManager.getSessionUser().getUnclaimedAchievementCount() > 0) {
				//show the pinata
				showMPointsAnimation();
			}
		}
	}

	private void showMedalDetail(Medal medal) {
		Intent i = new Intent(CoworkerProfileActivity.this, MedalDetailActivity.class);
		i.putExtra("medal", medal);
		startActivity(i);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case DIALOG_REMOVE_FRIEND:
			// The target id is the friend's id when one was passed, otherwise the loaded user's
			// id. After the removal task completes, the remove item is taken off the action bar.
			dialog = FriendDialogUtils.getRemoveFriendDialog(
					this,
					(friend == null) ? user.getUserInfo().userID : friend.userID,
					new SimpleFriendCallbacks() {

						@Override
						public void onPostExecute(Boolean result) {
							if (mActionBarHelper != null) {
								mActionBarHelper.removefromMenuItem(R.id.custom_menu_remove_friend);
							}
						}
					}
					);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		Bundle bundle = getIntent().getExtras();
		// Any "isCorporate" extra hides the remove action. Otherwise it is added when "isFriend"
		// is true, or when "isFriend" is absent; only an explicit false leaves it out.
		if (!getIntent().hasExtra("isCorporate")) {

			if (bundle != null && bundle.containsKey("isFriend")) {
				if (bundle.getBoolean("isFriend")) {
					menu.add(0, R.id.custom_menu_remove_friend, 0, "Remove Friend").setIcon(R.drawable.ic_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
			else {
				menu.add(0, R.id.custom_menu_remove_friend, 0, "Remove Friend").setIcon(R.drawable.ic_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		// The action bar helper keeps this menu so it can later toggle the refresh button and
		// remove items.
		mOptionsMenu = menu;
		if (mActionBarHelper != null) {
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		case R.id.custom_menu_remove_friend:

			showDialog(DIALOG_REMOVE_FRIEND);
			result = true;
			break;

		case R.id.menu_refresh:
			mActionBarHelper.closeMenu();
			//to force refresh
			CacheConstants.makeUserCacheInvaid();

			new RefreshTask().execute("");

			result = true;
			break;

		default:
			// Items not handled above go to the drawer toggle first, then to the base class.
			if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
				result = true;
			}
			else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;

	}

	/**
	 * Runs on the RefreshTask background thread. Reads the friend from the extras again, picks the
	 * profile id, and loads the user when there is no friend, on the medals tab, or on the
	 * activity tab while no user is loaded yet.
	 */
	@Override
	public void fetchData() {

		Bundle extras = getIntent().getExtras();

		try {
			// Extras may be null; the empty catch then leaves friend unchanged and the id falls
			// back to showProfileForUserId.
			if (extras.containsKey("friend")) {
				friend = (Coworkers) extras.getParcelable("friend");
				levelInfo = (LevelInfo) extras.getParcelable("levelInfo");
			}
		} catch (Exception e) {

		}

		if (friend == null) {
			profileForUserId = showProfileForUserId();
		}
		else {
			profileForUserId = friend.userID;
		}

		dataModel = new Model(this);

		if (friend == null || medalsHighlight || (activityHighlight && user == null)) {

			if (isOwnProfile()) {
				// The shared cached user is reused only while the cache is valid; after the
				// refresh invalidation it is reloaded and stored back into Factory for other
				// screens.
				if (CacheConstants.USER_INFO_IN_MEMORY_VALID) {
					user = Factory.getUser();
				}
				else {
					user = null;
				}

				if (user == null) {
					user = dataModel.getUserCompleteInfo(profileForUserId);
					Factory.setUser(user);
				}

			}
			else {

				try {
					user = dataModel.getUserCompleteInfo(profileForUserId);
				} catch (Exception e) {
				}
			}
		}

		// History needs a loaded user for its time offset, and is loaded only without a friend or
		// while the activity tab is selected.
		if ((friend == null || activityHighlight) && user != null) {
			loadExerciseHistoryList(dataModel);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Fills the shared DisplayMetrics with the screen size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		webLocationOfImages = getDataLayer().getAppSettings().webLocationOfImages;

		mNxrManager = new NXRRewardsManager(CoworkerProfileActivity.this);
		//don't forget after you create a new manager you should connect
		//a handler to get callbacks
		mNxrManager.setCallBackHandler(handler);

		// Keeps the session user from the manager made here, separate from the managers that
		// onResume and setUnclaimedAchivement create.
		mSessionmUser = mNxrManager.getSessionUser();

		initNavigationDrawerMenu();

	}

	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	@Override
	public void initComponents() {

		setContentView(R.layout.friend_profile);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_profile);
		refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green, R.color.primary_orange, R.color.primary_green);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		txtUserFirstName = (TextView) findViewById(R.id.txtUserFirstName);
		txtUserLastName = (TextView) findViewById(R.id.txtUserLastName);
		txtXPLifetime = (TextView) findViewById(R.id.txtXPLifetime);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtUserLevel = (TextView) findViewById(R.id.txtUserLevel);
		txtTabBarItemMedals = (TextView) findViewById(R.id.txtTabItemMedals);
		txtTabBarItemStats = (TextView) findViewById(R.id.txtTabItemStats);
		txtTabBarItemActivity = (TextView) findViewById(R.id.txtTabItemActivity);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		layoutUserOverview = (RelativeLayout) findViewById(R.id.layoutUserOverview);
		layoutTabs = (LinearLayout) findViewById(R.id.layoutTabs);
		layoutInflater = LayoutInflater.from(this);

		if (ScreenHelper.isLargeScreen(this)) {
			makeAdjustmentsForLargeScreen();
		}

		//setup avatar image dimentions
		setUserAvatarWidthAndHeight();

		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.no_avatar_image)
		.showImageOnFail(R.drawable.no_avatar_image)
		.build();

		medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.no_image_medal_small)
		.showImageOnFail(R.drawable.no_image_medal_small)
		.build();

		// The "state" extra picks the opening tab before any data loads, so fetchData sees the
		// matching highlight flag. Missing extras throw into the empty catch.
		Bundle b = getIntent().getExtras();

		try {
			if (b.containsKey("state")) {
				int state = b.getInt("state");
				if (state == LOAD_STATS_TAB) {
					highlightStatsTab();
				}
				if (state == LOAD_MEDALS_TAB) {
					highlightMedalsTab();
				}
				if (state == LOAD_ACTIVITY_TAB) {
					highlightActivityTab();
				}

			}
			// The friend and its level info are read here too, so the header branch in
			// populateUserOverviewInfo has them even before the first fetch.
			if (b.containsKey("friend")) {
				friend = (Coworkers) b.getParcelable("friend");
				levelInfo = (LevelInfo) b.getParcelable("levelInfo");
			}

		} catch (Exception e) {

		}

	}

	public void initNavigationDrawerMenu() {

		mActionBarHelper = new NxrActionBarMenuHelper(this);

		if (mActionBarHelper.getHeaderView() != null) {
			// Sets the drawer header text to the Friends page title when the helper has a header
			// view.
			mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(com.zaltato.client.android.R.string.page_title_Friends, this.getApplicationContext()));
		}
	}

	@Override
	public void onResume() {

		FlurryHelper.startSession(this);

		Map<String, String> myParams = new HashMap<String, String>();

		UserInfo ui = null;

		// For one's own profile the name and id come from the cached user; for others only once a
		// user is loaded, otherwise the event is logged with no parameters.
		if (isOwnProfile())
			ui = Factory.getUser().getUserInfo();
		else {
			if (user != null) {
				ui = user.getUserInfo();
			}
		}

		if (ui != null) {
			myParams.put("displayName", ui.firstName + " " + ui.lastName);
			myParams.put("uuid", ui.userID);
		}

		FlurryHelper.logEvent("V:Friends.Details", myParams);

		super.onResume();

		// With points enabled, each resume creates a manager bound to this handler and posts a
		// profile-visit event, whose callback may trigger the points animation.
		if (PreferenceHelper.getBooleanPreference(CoworkerProfileActivity.this, "displayPrefs", "mPoints")) {
			NXRRewardsManager mNxrManager = new NXRRewardsManager(CoworkerProfileActivity.this);
			//don't forget after you create a new manager you should connect
			//a handler to get callbacks
			mNxrManager.setCallBackHandler(handler);
			mNxrManager.postEvent("VisitFriendProfile");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {

		// Closes the analytics session opened in onResume.
		FlurryHelper.endSession(this);

		super.onPause();

	}

	@Override
	public void onDestroy() {

		try {
			mAdapter = null;
			// Detaching the adapter drops the pager's hold on its pages; the catch covers a pager
			// that was never bound.
			pager.setAdapter(null);
		} catch (Exception e) {

		}

		try {
			setContentView(null);
		} catch (Exception e) {

			Log.e("Mem", "" + e.getLocalizedMessage());
			Log.e("Mem", "" + e.getMessage());
		}

		try {
			getWindowManager().removeViewImmediate(this.findViewById(R.id.mainLayout));
		} catch (Exception e) {
			Log.e("Mem", "" + e.getLocalizedMessage());
			Log.e("Mem", "" + e.getMessage());
		}

		progressDialog = null;

		txtUserFirstName = null;
		txtUserLastName = null;
		txtXPLifetime = null;
		txtTitle = null;
		txtUserLevel = null;

		txtTabBarItemStats = null;
		txtTabBarItemRewards = null;
		txtTabBarItemMedals = null;
		txtTabBarItemActivity = null;
		imgUserAvatar = null;
		layoutUserOverview = null;
		layoutTabs = null;
		layoutInflater = null;
		medals = null;
		rewards = null;

		// These are static, so clearing them also affects any other live instance of this screen.
		exerciseHistoryList = null;
		user = null;
		dm = null;
		handler = null;
		uiUpdater = null;

		mainLayout.removeAllViews();
		mainLayout = null;

		super.onDestroy();
	}

	@Override
	public void setListeners() {

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {

				// Pull-to-refresh invalidates the cached user first, so own-profile data is
				// reloaded rather than taken from memory.
				CacheConstants.makeUserCacheInvaid();
				new RefreshTask().execute("");

			}
		});

		refreshLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Shows the pull-down hint while the finger moves and restores the title on
				// release or cancel; returning false leaves the gesture to the swipe layout.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mActionBarHelper.showPullDownMessage();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mActionBarHelper.hidePullDownMessage(Funcs.getValueFromString(com.zaltato.client.android.R.string.MenuHelper_Friends, CoworkerProfileActivity.this.getApplicationContext()), CoworkerProfileActivity.this.getResources().getDimension(R.dimen.actionbar_title_text_size));
				}

				return false;
			}

		});

		imgUserAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Without a loaded user, a UserInfo is built from the friend. The app-scoped
					// id must parse as a long; a non-numeric id is caught and ignored, and a null
					// one skips the lookup.
					if (user == null) {
						userInfo = new UserInfo(friend, "");
					}
					else {
						userInfo = user.getUserInfo();
					}

					String appScopedUserID = userInfo.socializeID;
					if (appScopedUserID != null) {
						long longID = Long.parseLong(appScopedUserID);
						UserUtils.getUser(CoworkerProfileActivity.this, longID, userGetListener);
					}

				} catch (NumberFormatException nfe) {

				}

			}
		});

		txtTabBarItemMedals.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlightMedalsTab();
				// Starts a full refresh when the medals list is null or empty; the medals flag set
				// just before makes fetchData load the user.
				if (medals == null) {
					new RefreshTask().execute("");
				}
				else {
					if (medals.size() < 1) {
						new RefreshTask().execute("");
					}
				}

			}
		});

		txtTabBarItemStats.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlightStatsTab();
			}
		});

		txtTabBarItemActivity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlightActivityTab();

				// Refreshes when history is null or empty, or when isGMTTextLoaded is still false.
				if (exerciseHistoryList == null) {
					new RefreshTask().execute("");
				}
				else {
					if (exerciseHistoryList.size() < 1) {
						new RefreshTask().execute("");
					}
					else {
						if (!isGMTTextLoaded) {
							new RefreshTask().execute("");
						}
					}
				}
			}
		});

	}

	/**
	 * Must run on the main thread after fetchData: it shows the header and tabs, then fills the
	 * header and rebuilds the pager.
	 */
	public void loadData() {

		layoutUserOverview.setVisibility(View.VISIBLE);
		layoutTabs.setVisibility(View.VISIBLE);

		populateUserOverviewInfo();

		populateStats();

	}

	public void setProfileInfoButtonListener(View v) {

		// v must contain a profile_info view; its click logs an analytics event and shows the
		// scoring help text from the app settings.
		View view = v.findViewById(R.id.profile_info);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, String> myParams = new HashMap<String, String>();
				myParams.put("source", "Friend Profile");
				FlurryHelper.logEvent("A:InformationTapped", myParams);

				showInfoDialog(getDataLayer().getAppSettings().ScoringInfo);

			}
		});

	}

	public void setUserAvatarWidthAndHeight() {
		try {
			// Index 0 is taken as the width and index 1 as the height; on any failure both keep
			// their previous values, 0 at first.
			int dimensions[] = Funcs.getProfilePicResolution(this);

			avatarImageWidth = dimensions[0];
			avatarImageHeight = dimensions[1];
		} catch (Exception e) {

		}
	}


}
