/*
 * Shows a ranked list of the user's coworkers by points earned in the current week or month, with
 * the user's own row pinned at the top or bottom while it is scrolled out of view. onCreateView
 * reads cached rows from the data layer in fetchData, appends the user, and loadData sorts them
 * into friendsSorted and binds FriendsListAdapter. onResume, pull-to-refresh, a returning
 * friend-request screen and handler message 5 start DatabaseUpdateAsyncTask, which refreshes the
 * data layer off the UI thread and then re-reads and rebinds. Inviting coworkers waits for a
 * contact-loading service, polled every 100 ms by a runnable behind a progress popup. The static
 * friends, friendsSorted, userPosition and userInfo fields are shared by every instance and by the
 * adapter, so they must be filled before any row is drawn.
 */
package com.zaltato.client.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.FacebookConnectActivity;
import com.zaltato.client.android.activities.FacebookPermissionRequestActivity;
import com.zaltato.client.android.activities.FacebookShareAppActivity;
import com.zaltato.client.android.activities.InviteCoworkersActivity;
import com.zaltato.client.android.adapters.CoworkersSearchSuggestionAdapter;
import com.zaltato.client.android.components.InviteFriendsDialog;
import com.zaltato.client.android.components.TransparentPanel;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.LoadingContactService;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sessionm.api.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoworkersFragment extends Fragment {

	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	/**
	 * Request code for the friend-requests screen; onActivityResult matches it to start a fresh
	 * database refresh when that screen returns.
	 */
	private static final int FRIEND_REQUEST_CODE = 1001;
	public static int excep = 0;
	private NxrActionBarMenuHelper mActionBarHelper;
	private NXRRewardsManager mNxrManager;
	/**
	 * Epoch milliseconds of the last successful refresh, restored from Factory in onCreateView and
	 * saved back after each refresh, so the six-minute check in onResume works across fragment
	 * instances.
	 */
	private long dbUpdateTime;
	/**
	 * Avatar size in pixels from Funcs, used both in the picture URL and as the ImageLoader target
	 * size; both stay 0 if the lookup throws.
	 */
	private int avatarImageWidth;
	private int avatarImageHeight;
	SwipeRefreshLayout refreshLayout;
	LevelInfo levelInfo;
	/**
	 * Coworker rows as read from the data layer, plus the current user appended by
	 * addUserToArrayList. Being static, it is shared by all instances of this fragment.
	 */
	static ArrayList<Coworkers> friends;
	/**
	 * Sorted copy of friends rebuilt by populateFriendsList; adapter positions, sticky rows and
	 * rank lookups all index into this list.
	 */
	static ArrayList<Coworkers> friendsSorted;
	/**
	 * Index of the current user in friendsSorted, set by prepareItems. It selects the
	 * sticky-header view type and the row copied into the sticky views; it keeps its old value
	 * when the user is not in the list.
	 */
	static int userPosition;
	TextView txtFriendRequestCount;
	TextView txtProgressInfo;
	TextView txtProgressTitle;
	TextView txtProgressContent;
	RelativeLayout relativeLayouFriendsCount;
	RelativeLayout relativeLayouNoCoworkers;
	EditText facebookWallPostEditText;
	TextView titleBar;
	/**
	 * Search suggestion adapter, assigned only in onsearchMenuSelected; until then it is null,
	 * which is why its notifyDataSetChanged calls sit inside try blocks.
	 */
	ArrayAdapter<Coworkers> mAdapter;
	Button btnInviteCoworkers;
	ProgressBar progressBarHorizontal;
	private Menu mOptionsMenu;
	DisplayImageOptions imageLoaderDefaultOptions;
	
	ProfilePictureLoader profilePictureLoader;

	String thisChallengeXp = "";
	String thisTimeInSeconds = "";

	/**
	 * Facebook session callback that requests publish permission or reconnects once a session
	 * opens.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Ranking period read from the "xpRankBy" preference, "Weekly" by default; "Monthly" switches
	 * the XP field, time field and title shown.
	 */
	String rankBy = "";

	HashMap<String, Object> userFacebookData;

	Intent intentFacebookWallPost;

	InviteFriendsDialog inviteFriendsDialog;

	boolean keepWaiting;

	TransparentPanel popup;
	private Animation animShow, animHide;
	/**
	 * The most recently started refresh task. Each refresh replaces this reference,
	 * registerForUpdate and unregisterForUpdate act on it, and onStop cancels it.
	 */
	DatabaseUpdateAsyncTask dbThread;

	/**
	 * Set once the "friendUUID" intent extra has been acted on, so the comparison screen is not
	 * opened again from the same instance.
	 */
	boolean intentUsed = false;
	String mPointsMenuText = "mPOINTS";
	/**
	 * First visible list row, kept by the scroll listener; a refresh copies it to
	 * previousVisibleItem and scrolls back to it after rebinding.
	 */
	int currentVisibleItem = 0;
	int previousVisibleItem = 0;

	String enteredFrom = "";

	/**
	 * True when onResume finds the keyguard in restricted input mode; that case forces a refresh
	 * even when the data is recent.
	 */
	boolean locked = false;
	
	/**
	 * The order matters: initComponents finds the views that initPopup and loadData use, and
	 * fetchData fills userInfo and friends before openActivityBasedOnIntent and loadData read
	 * them.
	 */
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.coworkers, null);

		// Reuses the stored refresh time, so reopening the screen within six minutes of a refresh
		// does not start another one.
		dbUpdateTime = Factory.getCoworkersScreenLastUpdateTime();

		activity = getActivity();

		initComponents(mainView);

		initPopup();

		fetchData();
		openActivityBasedOnIntent();
		loadData();

		setListeners();

		return mainView;
	}

	/**
	 * Loads the popup animations and shows the contact-loading popup only when contacts are not
	 * loaded yet and a load is already under way; then the polling runnable starts updating its
	 * progress.
	 */
	private void initPopup() {
		popup.setVisibility(View.GONE);
		animShow = AnimationUtils.loadAnimation(getActivity(),
				R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(getActivity(),
				R.anim.popup_hide);

		if (DisplayConstants.CONTACT_LIST == null
				&& DisplayConstants.contactIsLoadingOnCoworkersActivity) {
			popup.setVisibility(View.VISIBLE);
			popup.startAnimation(animShow);
			handlerContacts.post(runnable);
		}
	}

	/**
	 * Handles a "friendUUID" extra once: a value containing "average" opens the ranking
	 * explanation, and any other value is looked up as a coworker and opens the comparison screen,
	 * which returns early when no coworker is found.
	 */
	private void openActivityBasedOnIntent() {
		if (!intentUsed && getActivity().getIntent().hasExtra("friendUUID")) {
			String uuid = getActivity().getIntent().getStringExtra("friendUUID");
			if (uuid.contains("average")) {
				calculateAverages();
			} else {
				Coworkers selectedFriend = getDataLayer()
						.getCoworkerInfo(uuid);
				openFriendComparision(selectedFriend);
			}
			intentUsed = true;
		}
	}

	/*
	 * Initialize the components on the screen
	 */
	public void initComponents(View v) {

		refreshLayout =  (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container_coworker);
		refreshLayout.setColorSchemeResources(R.color.primary_blue,R.color.primary_green,
				R.color.primary_orange,R.color.primary_green);

			
		homeList = (ListView) v.findViewById(R.id.list);

		// Shared display options: the no-avatar drawable is shown while loading, on failure and
		// for an empty URI, and results are cached in memory and on disk.
		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image)
				.showStubImage(R.drawable.no_avatar_image).build();
		
		profilePictureLoader = new ProfilePictureLoader(getActivity(), true);

		txtFriendRequestCount = (TextView) v
				.findViewById(R.id.txtFriendRequestCount);
		relativeLayouFriendsCount = (RelativeLayout) v
				.findViewById(R.id.friendsCountLayout);
		relativeLayouNoCoworkers = (RelativeLayout) v
				.findViewById(R.id.noCoworkersLayout);
		titleBar = (TextView) v.findViewById(R.id.titleBar);
		btnInviteCoworkers = (Button) v
				.findViewById(R.id.btnInviteCoworkers);

		popup = (TransparentPanel) v.findViewById(R.id.popup_window);

		txtProgressInfo = (TextView) v
				.findViewById(R.id.txtProgressInfo);
		progressBarHorizontal = (ProgressBar) v
				.findViewById(R.id.progressBar);
		txtProgressTitle = (TextView) v
				.findViewById(R.id.txtProgressTitle);
		txtProgressContent = (TextView) v
				.findViewById(R.id.txtProgressContent);

		// Starts contact loading as soon as the screen opens when no contact list exists yet, so
		// the list may be ready by the time the user taps invite.
		if (DisplayConstants.CONTACT_LIST == null) {
			getActivity().startService(
					new Intent(getActivity(), LoadingContactService.class));
		}

		layoutInflater = LayoutInflater.from(getActivity());

		// The rewards manager reports back through the same handler that receives bonus-point and
		// reload messages.
		mNxrManager = new NXRRewardsManager(getActivity());
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
		
		initNavigationDrawerMenu();
		
		setUserAvatarWidthAndHeight();

		// The "entered_from" extra is sent with the screen-view analytics event in onResume.
		if (getActivity().getIntent().hasExtra("entered_from")) {
			enteredFrom = getActivity().getIntent().getStringExtra(
					"entered_from");
		}

	}

	/**
	 * Reads the friend picture resolution as a width and height pair; any exception leaves both
	 * sizes unchanged.
	 */
	public void setUserAvatarWidthAndHeight() {

		try {
			int[] imgResolution = Funcs.getFriendProfilePicResolution(getActivity());

			avatarImageWidth = imgResolution[0];
			avatarImageHeight = imgResolution[1];
			
			
		} catch (Exception e) {
		}
		
		
	}

	/**
	 * Screen width in pixels: API 13 and later read it through Display.getSize, older releases
	 * through the older getWidth call.
	 */
	@SuppressLint("NewApi")
	public static int getWidth(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		return width;
	}

	/**
	 * Background refresh. doInBackground calls updateQueries and turns any exception into false.
	 * onPostExecute always stops the spinner, but reloads only when the refresh succeeded and the
	 * fragment is still registered; a result arriving after onPause is dropped and dbUpdateTime
	 * stays old, so a later onResume will refresh again.
	 */
	protected class DatabaseUpdateAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		boolean activityIsRegistered = false;

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {
				updateQueries();
			} catch (Exception e) {
				return false;
			}

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			refreshLayout.setRefreshing(false);

			if (activityIsRegistered && result) {
				// Rebinding through loadData installs a new adapter, which resets the scroll, so
				// the first visible row is saved first and restored below.
				previousVisibleItem = currentVisibleItem;
				fetchData();
				updateUIAfterDbUpdate();
				// save the time of the db update
				dbUpdateTime = System.currentTimeMillis();
				Factory.setCoworkersScreenLastUpdateTime(dbUpdateTime);

				// Row 0 is already the position a fresh adapter shows, so only a later row needs
				// setSelection.
				if (previousVisibleItem > 0)
					homeList.setSelection(previousVisibleItem);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the pull-to-refresh spinner for refreshes started in code as well as by a
			// swipe.
			refreshLayout.setRefreshing(true);
		}

	}

	/**
	 * Rebinds the list and titles, then toggles the empty-state layout from the new friends size.
	 */
	private void updateUIAfterDbUpdate() {
		loadData();
		CheckCoworkersCount();
	}

	/**
	 * Clears the flag so onPostExecute of the current task skips the reload; called from onPause.
	 */
	public void unregisterForUpdate() {
		if (dbThread != null) {
			dbThread.activityIsRegistered = false;
		}
	}

	/**
	 * Called right after each execute so the task's result is applied when it finishes.
	 */
	public void registerForUpdate() {
		if (dbThread != null) {
			dbThread.activityIsRegistered = true;
		}
	}

	/**
	 * Borrows the action bar helper from the host, which must be a ContainerActivity or the cast
	 * throws, sets a single-line title in the configured size, and hands the helper back to the
	 * activity.
	 */
	public void initNavigationDrawerMenu() {
		mActionBarHelper = ((ContainerActivity) getActivity()).mActionBarHelper;
		if(mActionBarHelper.getHeaderView() != null)
		{
			mActionBarHelper.getHeaderView().setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.actionbar_settings_title_text_size));	
			mActionBarHelper.getHeaderView().setSingleLine(true);
			mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(R.string.page_title_Friends,getActivity().getApplicationContext()));
		
		}
		((ContainerActivity)getActivity()).setActionBarMenuHelper(mActionBarHelper);
	}

	public void initFaceBookLogin(){
	}

	private void openFacebookWallPostDialog(boolean show) {
		initFaceBookLogin();
	}

	private void clearListItemsSelection() {
	}

	/**
	 * Keeps the activity for preference reads and the search focus listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Removes pending polling ticks so the runnable stops touching this fragment's views once they
	 * are destroyed.
	 */
	@Override
	public void onDestroyView() {
		handlerContacts.removeCallbacks(runnable);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each resume records the keyguard state, closes the action bar menu, starts an analytics
	 * session, posts pending invite rewards and decides whether to refresh.
	 */
	@Override
	public void onResume() {

		super.onResume();
		
		KeyguardManager myKM = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        if( myKM.inKeyguardRestrictedInputMode()) {
            locked = true;
        } else {
            locked = false;
        }

		
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}

		FlurryHelper.startSession(getActivity());

		Map<String, String> logEventParms = new HashMap<String, String>();
		logEventParms.put("entered_from", enteredFrom);

		FlurryHelper.logEvent("V:Friends", logEventParms);

		clearListItemsSelection();

		rankBy = PreferenceHelper.getStringPreference(getActivity(),
				"displayPrefs", "xpRankBy", "Weekly");

		// previousRankBy was set by fetchData, which runs earlier in onCreateView. When the period
		// changed, the stored time becomes an old epoch value, so the six-minute test below is
		// true and a refresh is forced.
		if (!previousRankBy.equals(rankBy))
			dbUpdateTime = 130000000;
		checkForPostsAndBonusPointsToBeGiven();

		// update the screen only if the time difference between last
		// screen update and now is more than 6 minutes
		if (System.currentTimeMillis() - dbUpdateTime > 6 * 60 * 1000) {

			dbThread = new DatabaseUpdateAsyncTask();
			dbThread.execute();
			registerForUpdate();
		} else {
			if (locked) {
				dbThread = new DatabaseUpdateAsyncTask();
				dbThread.execute();
				registerForUpdate();
			} else {
				// Recent data is kept; only the search adapter, if it exists, is told to redraw.
				try {
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
			}

		}


	}

	/**
	 * Stops the analytics session and detaches the pending refresh before the fragment pauses.
	 */
	@Override
	public void onPause() {
		FlurryHelper.endSession(getActivity());
		unregisterForUpdate();
		super.onPause();
	}

	/**
	 * Cancelling with interruption means onPostExecute does not run for that task; the reference
	 * is cleared so registerForUpdate cannot reach it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
		if (dbThread != null) {
			dbThread.cancel(true);
			dbThread = null;
		}
	}

	/**
	 * Keeps the active Facebook session in the saved state bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session.saveSession(Session.getActiveSession(), outState);
	}
	
	/**
	 * Converts dp to pixels using the horizontal dpi over the 160 dpi baseline, rounded. Example:
	 * 10 dp at 320 xdpi gives 20 px.
	 */
	public int dpToPx(int dp) {
        float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

	/**
	 * Ranking period seen by the last fetchData; onResume compares it with the current preference.
	 */
	String previousRankBy;
	User mSessionmUser;

	/**
	 * Each static flag marks an invite sent by one channel; it is reset here before use, so each
	 * invite posts one "InviteFriend" event, and only when the "mPoints" preference is on. Two
	 * channels flagged at once post two events.
	 */
	private void checkForPostsAndBonusPointsToBeGiven() {

		if (UserPreferencesConstants.EMAIL_SENT) {
			UserPreferencesConstants.EMAIL_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(),
					"displayPrefs", "mPoints")) {
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
			}
		}
		if (UserPreferencesConstants.SMS_SENT) {
			UserPreferencesConstants.SMS_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(),
					"displayPrefs", "mPoints")) {
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
			}
		}
		if (UserPreferencesConstants.TWEET_SENT) {
			UserPreferencesConstants.TWEET_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(),
					"displayPrefs", "mPoints")) {
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
			}
		}
		if (UserPreferencesConstants.FACEBOOK_SENT) {
			UserPreferencesConstants.FACEBOOK_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(),
					"displayPrefs", "mPoints")) {
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
			}
		}

		// A pending Facebook invite, flagged by the connect screen, is consumed and then shared or
		// asked for permission.
		if (FacebookConnectActivity.postInvite) {
			FacebookConnectActivity.postInvite = false;
			connectToFacebookAndPostInvite();
		}

	}

	/**
	 * Pending friend requests, read by fetchData; loadData writes the label only when it is above
	 * zero.
	 */
	int friendRequestCount = 0;

	/**
	 * Runs on the AsyncTask worker thread. Coworkers, user info, level info and friend requests
	 * are refreshed in turn for the stored "uuid" (empty when missing); any exception stops the
	 * rest and makes the task report false.
	 */
	private void updateQueries() {

		String userUUID = PreferenceHelper.getStringPreference(getActivity(),
				"UserPreferences", "uuid", "");

		getDataLayer().updateNexercisersFromCoworkers(userUUID, getActivity());
		getDataLayer().updateUserInfo(userUUID);
		getDataLayer().updateLevelInfo(userUUID);
		getDataLayer().updateNexerciserFriendRequests(userUUID);

		// The lists are read again in onPostExecute, on the UI thread, so the UI shows the new
		// rows.
	}

	/**
	 * Every read and update goes through the single data layer held by the application object.
	 */
	protected DataLayer getDataLayer() {

		ZaltatoApplication app = (ZaltatoApplication) getActivity()
				.getApplication();

		return app.getDataLayerInstance();

	}

	/**
	 * Reads the user, level, coworker list and request count from the local store. A failed list
	 * read leaves friends unchanged; the request count keeps its old value on any exception.
	 */
	public void fetchData() {

		userInfo = getDataLayer().getUserInfo();
		levelInfo = getDataLayer().getLevelInfo();

		try {
			friends = getDataLayer().getCoworkersList();
			try {
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			friendRequestCount = getDataLayer()
					.getExerciseFriendRequestsCount();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		rankBy = PreferenceHelper.getStringPreference(getActivity(),
				"displayPrefs", "xpRankBy", "Weekly");
		// Snapshot for onResume's period check.
		previousRankBy = rankBy;
		// The user is appended only when there is at least one coworker, so an empty list keeps
		// the empty-state layout and a header count of zero.
		if (friends.size() > 0) {
			addUserToArrayList(friends);
		}

	}

	/**
	 * Adds the current user as a Coworkers row unless a row matches by userID, or by fbID when
	 * both ids are non-null. Example: a row with the user's fbID but another userID still counts
	 * as present.
	 */
	private void addUserToArrayList(ArrayList<Coworkers> friendList) {

		Coworkers currentUser = new Coworkers(userInfo, levelInfo);

		// check if the user already exists in the list
		boolean userAlreadyPresent = false;
		for (int i = 0; i < friendList.size(); i++) {
			Coworkers friend = friendList.get(i);

			if (friend.userID.contentEquals(currentUser.userID)) {
				userAlreadyPresent = true;
			} else if (friend.fbID != null && currentUser.fbID != null
					&& friend.fbID.contentEquals((currentUser.fbID))) {
				userAlreadyPresent = true;
			}
		}

		if (!userAlreadyPresent) // add only if it is not already present
			friendList.add(currentUser);
	}

	/**
	 * Collects each map's "uid" value as a string, in list order; every map must have a non-null
	 * "uid" or toString throws.
	 */
	private ArrayList<String> getFacebookNexercisers(
			ArrayList<HashMap<String, Object>> nexercisers) {
		ArrayList<String> facebookIds = new ArrayList<String>();
		for (int i = 0; i < nexercisers.size(); i++) {
			facebookIds.add(nexercisers.get(i).get("uid").toString());
		}
		return facebookIds;
	}

	/**
	 * Matches the friend's fbID against each row with compareTo; any exception, such as a null
	 * fbID, ends the search with false.
	 */
	private boolean isFacebookFriendAlreadyPresent(Friend friend) {
		try {
			if (friends != null && friend != null) {
				for (int i = 0; i < friends.size(); i++) {
					if (friend.fbID.compareTo(friends.get(i).fbID) == 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Rebinds the list, then updates the request label, the header count and the ranking period
	 * title.
	 */
	public void loadData() {

		populateFriendsList();

		if (FacebookHelper.isLoggedIn(getActivity())) {
		}

		if (friendRequestCount > 0) {
			showFriendsCountView();
			txtFriendRequestCount.setText(friendRequestCount
					+ " friend requests");
		} else {
			hideFriendsCountView();
			txtFriendRequestCount.setText("");

		}

		// The header counts coworkers only: friends includes the user appended by fetchData, so
		// five rows show "4".
		if (friends.size() > 0) {
			if(mActionBarHelper.getHeaderView() != null)
				mActionBarHelper.getHeaderView().setText(String.valueOf(friends.size() - 1) 
					+ Funcs.getValueFromString(R.string.coworker_page_cowrkrs, getActivity().getApplicationContext()));
		} else {
			if(mActionBarHelper.getHeaderView() != null)
				mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(R.string.coworker_page_cowrkrs, getActivity().getApplicationContext()));

		}

		// With ShowRankDates the title is the stored start and end dates; otherwise the month
		// label, or the week label followed by the app settings WeekLabel. A failed settings read
		// leaves the previous title.
		if (DisplayConstants.ShowRankDates) {
			String StartRankDate = PreferenceHelper.getStringPreference(
					activity, "displayPrefs", "startDate");
			String EndRankDate = PreferenceHelper.getStringPreference(activity,
					"displayPrefs", "endDate");
			titleBar.setText(StartRankDate + " - " + EndRankDate);

		} else if (rankBy.equals("Monthly")) {
			
			titleBar.setText(Funcs.getValueFromString(R.string.coworker_page_rank_mnth, getActivity().getApplicationContext()));
		} else {
			try {

				String weekNo = getDataLayer().getAppSettings().WeekLabel;

				titleBar.setText(Funcs.getValueFromString(R.string.coworker_page_rank_week, getActivity().getApplicationContext()) + weekNo);

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Shows the empty-state layout when friends has no rows, including the current user.
	 */
	public void CheckCoworkersCount() {
		if (friends.size() > 0) {
			relativeLayouNoCoworkers.setVisibility(View.GONE);
		} else {
			relativeLayouNoCoworkers.setVisibility(View.VISIBLE);
		}
	}

	private void showFriendsCountView() {
		relativeLayouFriendsCount.setVisibility(View.GONE);
	}

	private void hideFriendsCountView() {
		relativeLayouFriendsCount.setVisibility(View.GONE);
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getActivity().getApplication();
	}

	/**
	 * Reads two display preferences, builds friendsSorted, installs a fresh adapter, resets the
	 * sticky rows and installs the scroll listener that drives them.
	 */
	public void populateFriendsList() {

		thisChallengeXp = PreferenceHelper.getStringPreference(getActivity(),
				"displayPrefs", "thisChallengeXp", "");

		thisTimeInSeconds = PreferenceHelper.getStringPreference(getActivity(),
				"displayPrefs", "displayPrefs", "timeInSeconds");

		// Sort the list

		friendsSorted = new ArrayList<Coworkers>();

		try {

			// Sorting after each add still leaves the final list in the Coworkers natural order;
			// an exception keeps whatever rows were added so far.
			for (int i = 0; i < friends.size(); i++) {

				friendsSorted.add(friends.get(i));
				Collections.sort(friendsSorted);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// prepareItems must run after friendsSorted is built, because it also sets
			// userPosition; its Item list only gives the adapter its row count.
			final FriendsListAdapter adapter = new FriendsListAdapter(
					getActivity(), android.R.layout.simple_list_item_1,
					android.R.id.text1, prepareItems());
			
			homeList.setAdapter(adapter);
			homeList.setItemsCanFocus(true);

			// A new adapter means new data, so both sticky rows are refilled the next time they
			// are shown.
			isTopStickyRowLoaded = false;
			isBottomStickyRowLoaded = false;

			// The "showCase" preference is set true the first time the list has rows.
			if (adapter.getCount() > 0) {
				if (!PreferenceHelper.getBooleanPreference(getActivity(),
						"displayPrefs", "showCase")) {
					savePreferences("displayPrefs", "showCase", true);
				}
			}
			homeList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					
				}

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {

					try {

						currentVisibleItem = firstVisibleItem;

						// Disable pull-to-refresh when the
						// list
						// is not at the top
						if (firstVisibleItem == 0) {

							View mView = homeList.getChildAt(0);

							if (mView != null) {

								if (mView.getTop() == 0) {
									refreshLayout.setEnabled(true);
								} else
									refreshLayout.setEnabled(false);

							}

						} else
							refreshLayout.setEnabled(false);
						// An empty list has no user row to pin.
						if (totalItemCount == 0)
							return;

						// The user's row is at or above the top edge, so the top sticky copy shows
						// and the bottom one hides. Example: userPosition 7 and first visible row
						// 8 show the top row.
						if (firstVisibleItem >= userPosition) {

							mainView.findViewById(R.id.top_row).setVisibility(
									View.VISIBLE);

							if (!isTopStickyRowLoaded) {
								setStickyRow(mainView
										.findViewById(R.id.top_row));
								isTopStickyRowLoaded = true;

								mainView.findViewById(R.id.top_row)
										.findViewById(
												R.id.viewDropShadowBottom)
										.setVisibility(View.VISIBLE);

							}

							mainView.findViewById(R.id.bottom_row)
									.setVisibility(View.GONE);

						} else {

							mainView.findViewById(R.id.top_row).setVisibility(
									View.GONE);

							// Below the top: the bottom copy hides when the user's row is above
							// the last visible row or the whole list fits on screen. Example:
							// userPosition 20 with rows 0 to 9 visible shows the bottom copy.
							int lastVisibleItem = view
									.getLastVisiblePosition();

							if (lastVisibleItem > userPosition
									|| (firstVisibleItem == 0 && lastVisibleItem == totalItemCount - 1)) {

								mainView.findViewById(R.id.bottom_row)
										.setVisibility(View.GONE);

							} else {

								mainView.findViewById(R.id.bottom_row)
										.setVisibility(View.VISIBLE);

								// Each sticky view is filled once per adapter; later scrolls only
								// toggle visibility.
								if (!isBottomStickyRowLoaded) {
									setStickyRow(mainView
											.findViewById(R.id.bottom_row));
									isBottomStickyRowLoaded = true;

									mainView.findViewById(R.id.bottom_row)
											.findViewById(
													R.id.viewDropShadowTop)
											.setVisibility(View.VISIBLE);

								}

							}

						}

					} catch (Exception e) {
					}

				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean isTopStickyRowLoaded = false;
	boolean isBottomStickyRowLoaded = false;

	/**
	 * Builds one placeholder Item per sorted row and records the user's index in userPosition as
	 * it goes.
	 */
	private static ArrayList<Item> prepareItems() {
		ArrayList<Item> items = new ArrayList<Item>();
		

		for (int i = 0; i < friendsSorted.size(); i++) {
			
			if (friendsSorted.get(i).userID.equals(userInfo.userID)) {
				userPosition = i;
			}
			items.add(new Item(0, "Item " + i));
		}
				
		return items;
	}

	/**
	 * Row data comes from friendsSorted by position, not from the Item list. The user's row has
	 * its own view type, so it is recycled only into another user row, although both types inflate
	 * the same layout.
	 */
	private class FriendsListAdapter extends ArrayAdapter<Item> {

		private final List<Item> list;
		private final Activity context;

		public FriendsListAdapter(Activity context, int resource,
				int textViewResourceId, List<Item> list) {
			super(context, resource, textViewResourceId, list);
			this.context = context;
			this.list = list;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return (position == userPosition) ? TYPE_STICKY_HEADER
					: TYPE_NORMAL_ROW;
		}

		private static final int TYPE_NORMAL_ROW = 0;
		private static final int TYPE_STICKY_HEADER = 1;
		private static final int TYPE_MAX_COUNT = 2;

		/**
		 * Inflates a row and caches its child views in a ViewHolder tag the first time, then
		 * reuses the holder for recycled rows.
		 */
		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			View rowView = null;
			ViewHolder holder;
			final int currentType = getItemViewType(position);

			if (view == null) {
				holder = new ViewHolder();
				switch (currentType) {
				case TYPE_NORMAL_ROW:
					rowView = layoutInflater.inflate(
							R.layout.item_friends_list_grey, parent, false);

					holder.txtName = (TextView) rowView
							.findViewById(R.id.txtName);
					holder.txtLevel = (TextView) rowView
							.findViewById(R.id.txtLevel);
					holder.txtXP = (TextView) rowView
							.findViewById(R.id.txtXP);
					holder.txtRank = (TextView) rowView
							.findViewById(R.id.txtRank);
					holder.imgXPChange = (ImageView) rowView
							.findViewById(R.id.imgXPChangeIndicator);
					holder.imageView = (ImageView) rowView
							.findViewById(R.id.imgThumbnail);
					holder.app_icon = (ImageView) rowView
							.findViewById(R.id.app_icon);
					holder.xp_unit_text = (TextView) rowView
							.findViewById(R.id.xp_unit_text);
					holder.txtActiveTime = (TextView) rowView
							.findViewById(R.id.txtActiveTime);

					break;

				case TYPE_STICKY_HEADER:
					rowView = layoutInflater.inflate(
							R.layout.item_friends_list_grey, parent, false);

					
					holder.txtName = (TextView) rowView
							.findViewById(R.id.txtName);
					holder.txtLevel = (TextView) rowView
							.findViewById(R.id.txtLevel);
					holder.txtXP = (TextView) rowView
							.findViewById(R.id.txtXP);
					holder.txtRank = (TextView) rowView
							.findViewById(R.id.txtRank);
					holder.imgXPChange = (ImageView) rowView
							.findViewById(R.id.imgXPChangeIndicator);
					holder.imageView = (ImageView) rowView
							.findViewById(R.id.imgThumbnail);
					holder.app_icon = (ImageView) rowView
							.findViewById(R.id.app_icon);
					holder.xp_unit_text = (TextView) rowView
							.findViewById(R.id.xp_unit_text);
					holder.txtActiveTime = (TextView) rowView
							.findViewById(R.id.txtActiveTime);
					break;

				}

				rowView.setTag(holder);
			} else {
				rowView = view;
				holder = (ViewHolder) rowView.getTag();
			}

			// Rows are read by position from friendsSorted, so that list and the adapter's item
			// count must stay the same length.
			final Coworkers friendAtPosition = friendsSorted
					.get(position);
			
			// A row with XP in the current period shows rank position + 1, XP with grouping (12345
			// becomes "12,345") and active time; seconds are divided by 60 first, so 5400 s
			// becomes 90 minutes for getMinsInHHMMM. With zero XP only the level title stays.
			if (friendAtPosition.getXPFieldFromRankBy(rankBy) != 0) {

				holder.txtRank
						.setText(String.valueOf(position + 1));

				String xp = String
						.format("%,d",
								friendAtPosition
										.getXPFieldFromRankBy(rankBy));

				holder.txtXP.setText(xp);
				int activeTime = friendAtPosition
						.getTimeInSecondsFieldFromRankBy(rankBy);
				String timeHHMM = Funcs.getMinsInHHMMM(activeTime / 60);
				holder.txtActiveTime.setText("(" + timeHHMM + ")");

				try {

					String levelTitle = Funcs
							.getLevelTitle(friendAtPosition.userLevel);
					holder.txtLevel.setText(levelTitle);

				} catch (Exception e) {

				}

				holder.xp_unit_text.setText(Funcs
						.getValueFromString(R.string.text_xp, getActivity()
								.getApplicationContext()));

			} else {

				String levelTitle = Funcs
						.getLevelTitle(friendAtPosition.userLevel);

				holder.txtRank.setText("");
				holder.txtXP.setText("");
				holder.txtLevel.setText(levelTitle);
				holder.xp_unit_text.setText("");
				holder.txtActiveTime.setText("");

			}

			// The row's Coworkers goes in the name tag for FriendProfilePictureTask, and the
			// position lets that task detect recycling.
			holder.txtName.setTag(friendAtPosition);
			holder.position = position;

			// The user's own row gets black rank text, the icon and the "you" label; other rows
			// get the full name and gray rank.
			if ((friendAtPosition.userID).equals(userInfo.userID)) {
				holder.txtRank.setTextColor(Color.BLACK);
				holder.app_icon.setVisibility(View.VISIBLE);
				holder.txtName.setText(Funcs.getValueFromString(
						R.string.text_you,
						getActivity().getApplicationContext()));
			} else {
				holder.txtName.setText(friendAtPosition.firstName + " "
						+ friendAtPosition.lastName);
				holder.txtRank.setTextColor(Color.GRAY);
				holder.app_icon.setVisibility(View.GONE);
			}

			// The placeholder is set first so a recycled row does not keep the previous person's
			// picture while the new one loads.
			holder.imageView.setImageResource(R.drawable.no_avatar_image);

			new FriendProfilePictureTask(position, holder).execute();

			// A coworker with XP in the current period opens the comparison with both ranks
			// computed, a coworker without XP opens it through the two-argument overload, and the
			// user's own row shows the ranking explanation.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int friendPointsThisWeek = 0;

					if (rankBy.equals("Monthly")) {
						friendPointsThisWeek = friendAtPosition.thisMonthXP;
					} else {
						friendPointsThisWeek = friendAtPosition.thisWeekXP;
					}

					if (!friendAtPosition.userID.equals(userInfo.userID)
							&& friendPointsThisWeek > 0) {
						openFriendComparision(friendAtPosition);
					} else if (!friendAtPosition.userID
							.equals(userInfo.userID)) {
						openFriendComparision(friendAtPosition, 0);
					} else {
						calculateAverages();
					}
				}
			});

			// The user's own avatar opens the profile page with state 1; any other avatar opens
			// that coworker's profile.
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (friendAtPosition.userID.equals(userInfo.userID)) {
						Bundle bundle = new Bundle();
						bundle.putInt("state", 1);
						((ContainerActivity) getActivity())
								.navigateToProfilePage(bundle);
					} else
						getZaltatoApplication()
								.showFriendProfileFromCoworkersActivity(
										getActivity(), friendAtPosition.userID,
										1);
				}
			});

			return rowView;
		}

		private class ViewHolder {
			TextView txtName;
			TextView txtLevel;
			TextView txtXP;
			TextView txtRank;
			TextView xp_unit_text;
			ImageView imgXPChange;
			ImageView imageView;
			ImageView app_icon;
			int position;
			TextView txtActiveTime;
		}

		/**
		 * doInBackground does no work, so the picture is chosen in onPostExecute on the UI thread;
		 * the coworker is captured from the name tag when the task is created.
		 */
		private class FriendProfilePictureTask extends
				AsyncTask<Void, Void, String> {
			private int mPosition;
			private ViewHolder mHolder;
			private Coworkers mFriend;

			public FriendProfilePictureTask(int position, ViewHolder holder) {
				mPosition = position;
				mHolder = holder;
				mFriend = (Coworkers) holder.txtName
						.getTag();
			}

			@Override
			protected String doInBackground(Void... params) {
				return "";
			}

			@Override
			protected void onPostExecute(String picture) {
				// skip if the row has been recycled for another position
				if (mHolder.position == mPosition) {
					// The user's own avatar comes from the profile picture loader; others go
					// through populateAvatarImage with their Facebook id.
					if (mFriend.userID.equals(userInfo.userID)) {
						profilePictureLoader.SetUserAvatarImage(mHolder.imageView);
					} else {
						populateAvatarImage(mFriend.fbImageUrl,
								mHolder.imageView, mFriend.fbID);
					}
				}
			}
		}
	}

	/**
	 * Opens the comparison screen with the user's rank and 0 as the coworker's rank; it does
	 * nothing for the user's own row, and exceptions are swallowed.
	 */
	private void openFriendComparision(Coworkers friend, int friendRank) {
		try {

			if (!friend.userID.equals(userInfo.userID)) {
				getZaltatoApplication()
						.showCoworkerComparisionFromCoworkersScreenActivity(
								getActivity(),
								friend, getUserRank(), 0, false);

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Opens the comparison screen with 1-based ranks for the user and the coworker, returning
	 * early for null or for the user's own row.
	 */
	private void openFriendComparision(Coworkers friend) {
		try {

			if (friend == null) {
				return;
			}

			if (!friend.userID.contentEquals(userInfo.userID)) {

				getZaltatoApplication()
						.showCoworkerComparisionFromCoworkersScreenActivity(
								getActivity(),
								friend, getUserRank(), getFriendRank(
										friend.userID), false);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openFriendRequests() {
		getZaltatoApplication().showFriendRequestsActivity(getActivity(),
				FRIEND_REQUEST_CODE);
	}

	/**
	 * 1-based position of the coworker in friendsSorted. A null or empty list gives 1, and an id
	 * not found gives size + 1. Example: the third row gives 3.
	 */
	private int getFriendRank(String friendUuid) {
		int position = 1;
		if (friendsSorted == null || friendsSorted.size() <= 0)
			return position;
		else {
			for (int i = 0; i < friendsSorted.size(); i++) {

				if (friendsSorted.get(i).userID.equals(friendUuid)) {
					return position;
				}

				position++;

			}
		}
		return position;
	}

	/**
	 * Same 1-based search for the current user's userID.
	 */
	private int getUserRank() {

		int position = 1;
		if (friendsSorted == null || friendsSorted.size() <= 0)
			return position;
		else {

			for (int i = 0; i < friendsSorted.size(); i++) {

				if (friendsSorted.get(i).userID
						.equals(userInfo.userID)) {
					return position;
				}

				position++;

			}

			return position;

		}

	}

	/**
	 * Sizes the list to show every row without scrolling: each child view is measured
	 * unconstrained, heights are summed and a divider is added between each pair. Example: three
	 * 50 px rows with 2 px dividers give 154 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, null, listView);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Fills a sticky row view with the current user's data from friendsSorted at userPosition,
	 * using the same rank, XP and time rules as list rows.
	 */
	private void setStickyRow(View parentView) {

		Coworkers userExerciseFriend = friendsSorted.get(userPosition);
		String nickName = userExerciseFriend.firstName + " "
				+ userExerciseFriend.lastName;

		String fbImageUrl = userExerciseFriend.fbImageUrl;
		int xp = 0;

		TextView txtName = (TextView) parentView.findViewById(R.id.txtName);
		TextView txtLevel = (TextView) parentView.findViewById(R.id.txtLevel);
		TextView txtXP = (TextView) parentView.findViewById(R.id.txtXP);
		TextView txtRank = (TextView) parentView.findViewById(R.id.txtRank);
		ImageView imgXPChangeIndicator = (ImageView) parentView
				.findViewById(R.id.imgXPChangeIndicator);
		ImageView imgPictureURL = (ImageView) parentView
				.findViewById(R.id.imgThumbnail);
		ImageView app_icon = (ImageView) parentView
				.findViewById(R.id.app_icon);
		TextView xp_unit_text = (TextView) parentView
				.findViewById(R.id.xp_unit_text);
		TextView actTime = (TextView) parentView
				.findViewById(R.id.txtActiveTime);

		// The rank is written before the XP check, and the zero-XP branches below blank it again.
		txtRank.setText(String.valueOf(userPosition + 1));
		

		try {

			String levelTitle = Funcs.getLevelTitle(userExerciseFriend.userLevel);
			txtLevel.setText(levelTitle);

		} catch (Exception e) {

		}

		xp_unit_text.setText(Funcs.getValueFromString(R.string.text_xp,
				getActivity().getApplicationContext()));

		int activeTime = userExerciseFriend
				.getTimeInSecondsFieldFromRankBy(rankBy);
		String timeHHMM = Funcs.getMinsInHHMMM(activeTime / 60);
		actTime.setText("(" + timeHHMM + ")");

		// Both branches blank rank, XP, unit, level and time when the period XP is zero; the
		// ShowRankDates branch also swallows exceptions.
		if (DisplayConstants.ShowRankDates) {
			try {

				if (userExerciseFriend.getXPFieldFromRankBy(rankBy) != 0) {
					xp = userExerciseFriend.getXPFieldFromRankBy(rankBy);
					txtXP.setText(String.format("%,d", xp));

				} else {

					txtXP.setText("");
					txtRank.setText("");
					xp_unit_text.setText("");
					txtLevel.setText("");
					actTime.setText("");
				}

			} catch (Exception e) {

			}

		} else if (userExerciseFriend.getXPFieldFromRankBy(rankBy) != 0) {

			xp = userExerciseFriend.getXPFieldFromRankBy(rankBy);
			txtXP.setText(String.format("%,d", xp));

		} else {

			txtXP.setText("");
			txtRank.setText("");
			xp_unit_text.setText("");
			txtLevel.setText("");
			actTime.setText("");
		}

		if (userExerciseFriend.userID.equals(userInfo.userID)) {
			txtRank.setTextColor(Color.BLACK);
			app_icon.setVisibility(View.VISIBLE);
			txtName.setText(Funcs.getValueFromString(R.string.text_you,
					getActivity().getApplicationContext()));

			profilePictureLoader.SetUserAvatarImage(imgPictureURL);

		} else {
			txtName.setText(nickName);
			populateAvatarImage(fbImageUrl, imgPictureURL,
					userExerciseFriend.fbID);
		}

		// The sticky avatar always opens the user's profile page, since the row is always the
		// user's.
		imgPictureURL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("state", 1); // user profile
				((ContainerActivity) getActivity()).navigateToProfilePage(bundle);
			}
		});

		// Tapping the sticky row shows the ranking explanation dialog.
		parentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calculateAverages();
			}
		});
	}

	/**
	 * Shows only the ranking explanation dialog.
	 */
	private void calculateAverages() {

		showRankingWindow();

	}

	/**
	 * When a Facebook id exists, the passed URL is replaced by a Graph picture URL sized to the
	 * avatar dimensions. The view is tagged with the final URL before loading; a null URL shows
	 * the placeholder.
	 */
	private void populateAvatarImage(String usePhotoUrl,
			final ImageView imageView, String facebookId) {

		if(facebookId != null){
			try {
				usePhotoUrl = new URL("https://graph.facebook.com/v2.1/"
						+ facebookId + "/picture?width=" + avatarImageWidth
						+ "&height=" + avatarImageHeight).toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		
		}
		
		
		try {

			imageView.setTag(usePhotoUrl);
			// The bitmap is decoded to fit the avatar size rather than the full picture size.
			ImageSize targetSize = new ImageSize(avatarImageWidth, avatarImageHeight); // result Bitmap will be fit to this size
			if (usePhotoUrl != null) {
				ImageLoader.getInstance().loadImage(usePhotoUrl, targetSize, imageLoaderDefaultOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								 imageView.setImageResource(R.drawable.no_avatar_image);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								imageView.setImageResource(R.drawable.no_avatar_image);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

										// check the tag before setting the
										// image, the view may have been reused
										if (imageView.getTag() != null) {
											// Applies the bitmap only if the view's tag still
											// equals this URI, so a view reused for another person
											// keeps its own picture.
											if (imageView.getTag().equals(imageUri)) {
												imageView.setImageBitmap(loadedImage);
											}
										} else {
											imageView.setImageResource(R.drawable.no_avatar_image);
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								});
			} else {
				imageView.setImageResource(R.drawable.no_avatar_image);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the invite screen, marking this screen as its entry point.
	 */
	public void showInviteCoworkersActivity() {
		Intent intent = new Intent(getActivity(), InviteCoworkersActivity.class);
		intent.putExtra("entered_from", "CoworkersActivity");
		startActivity(intent);
	}
	
	/**
	 * Asks the server for invite bonus points on a new thread with source "InvitedViaEmail". A
	 * reply of two or more characters goes to the handler as message 4 and is shown on the UI
	 * thread.
	 */
	protected void bonusPointsForEmail() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				Model mModel = new Model(getActivity());
				HashMap<String, Object> inviteCoworkers = new HashMap<String, Object>();
				inviteCoworkers.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
						"InvitedViaEmail");
				String jsonData = JsonCreator.INSTANCE
						.createJson(inviteCoworkers).toString();
				String NotificationBonusMsg = mModel
						.bonusPointsCall(jsonData);
				if (NotificationBonusMsg != null
						&& NotificationBonusMsg.length() >= 2) {
					Message m = new Message();
					m.what = 4;
					Bundle bd = new Bundle();
					bd.putString("ToastMessage", NotificationBonusMsg);
					m.setData(bd);
					handler.sendMessage(m);
				}

			}
		};
		new Thread(r).start();
	}

	/**
	 * Same bonus request with source "InvitedViaSMS".
	 */
	protected void bonusPointsForSMS() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				Model mModel = new Model(getActivity());
				HashMap<String, Object> inviteCoworkers = new HashMap<String, Object>();
				inviteCoworkers.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
						"InvitedViaSMS");
				String jsonData = JsonCreator.INSTANCE
						.createJson(inviteCoworkers).toString();
				String NotificationBonusMsg = mModel
						.bonusPointsCall(jsonData);
				if (NotificationBonusMsg != null
						&& NotificationBonusMsg.length() >= 2) {
					Message m = new Message();
					m.what = 4;
					Bundle bd = new Bundle();
					bd.putString("ToastMessage", NotificationBonusMsg);
					m.setData(bd);
					handler.sendMessage(m);
				}

			}
		};
		new Thread(r).start();
	}

	/**
	 * Same bonus request with source "InvitedViaFacebook".
	 */
	protected void bonusPointsForFacebook() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				Model mModel = new Model(getActivity());
				HashMap<String, Object> inviteCoworkers = new HashMap<String, Object>();
				inviteCoworkers.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
						"InvitedViaFacebook");
				String jsonData = JsonCreator.INSTANCE
						.createJson(inviteCoworkers).toString();
				String NotificationBonusMsg = mModel
						.bonusPointsCall(jsonData);
				if (NotificationBonusMsg != null
						&& NotificationBonusMsg.length() >= 2) {
					Message m = new Message();
					m.what = 4;
					Bundle bd = new Bundle();
					bd.putString("ToastMessage", NotificationBonusMsg);
					m.setData(bd);
					handler.sendMessage(m);
				}

			}
		};
		new Thread(r).start();
	}

	/**
	 * Same bonus request with source "InvitedViaTwitter".
	 */
	protected void bonusPointsForTwitter() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				Model mModel = new Model(getActivity());
				HashMap<String, Object> inviteCoworkers = new HashMap<String, Object>();
				inviteCoworkers.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
						"InvitedViaTwitter");
				String jsonData = JsonCreator.INSTANCE
						.createJson(inviteCoworkers).toString();
				String NotificationBonusMsg = mModel
						.bonusPointsCall(jsonData);
				if (NotificationBonusMsg != null
						&& NotificationBonusMsg.length() >= 2) {
					Message m = new Message();
					m.what = 4;
					Bundle bd = new Bundle();
					bd.putString("ToastMessage", NotificationBonusMsg);
					m.setData(bd);
					handler.sendMessage(m);
				}

			}
		};
		new Thread(r).start();
	}

	/**
	 * When offline, shows a toast. Otherwise it calls initFaceBookLogin when logged out, opens the
	 * share screen (result 302) when the share dialog is available, or asks for publish permission
	 * (result 202) when that is missing. A logged-in session with permission and no share dialog
	 * takes no action.
	 */
	private void connectToFacebookAndPostInvite() {
		if (Funcs.isInternetReachable(getActivity())) {
			if (!FacebookHelper
					.isLoggedIn(getActivity())) {
				
				initFaceBookLogin();
			} 
			else if (FacebookDialog.canPresentShareDialog(
					getActivity().getApplicationContext(),
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				
				getZaltatoApplication().showFacebookShareAppActivity(
						getActivity(), 302);

			} else if (!hasPublishPermission()) {
				((ZaltatoApplication) getActivity().getApplication())
						.showFacebookPermissionRequestActivity(
								getActivity(),
								202);

			}
		} else
			Toast.makeText(
					getActivity().getApplicationContext(),
					Funcs.getValueFromString(
							R.string.Toast_Noconnectionavailable, getActivity()
									.getApplicationContext()),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * True only with an active session whose granted permissions include "publish_actions".
	 */
	private boolean hasPublishPermission() {

		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Once the session opens, a missing publish permission starts the permission screen
			// (result 202); with it, ConnectToFacebook reconnects the account using the session
			// token and reports back through the handler.
			if (state.isOpened()) {

				try {

					String accessToken = session.getAccessToken();

					if (!hasPublishPermission()) {

						getZaltatoApplication()
								.showFacebookPermissionRequestActivity(
										getActivity(),
										202);

					} else {

						ConnectToFacebook c = new ConnectToFacebook(getActivity(), getDataLayer().getUserInfo(), handler, accessToken, true, MessagesConstants.USER_RECONNECT_TO_FACEBOOK);
						c.execute();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Session errors are printed and shown as a toast; a toast failure is ignored.
			if (exception != null) {
				exception.printStackTrace();
				try {
					Funcs.showShortToast(exception.getLocalizedMessage(), getActivity());
				} catch (Exception e) {
				}

			}

		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Log.e("", "---> menu inflated");
		
		// The menu is cleared first so the two items are not added again each time the menu is
		// rebuilt.
		menu.clear();
		
		MenuItem addFriendMenu = menu.add(Menu.NONE, R.id.custom_menu_add_friend, Menu.NONE, "Add friend")
				.setIcon(R.drawable.ic_action_add_friend);
		MenuItem searchMenu = menu.add(Menu.NONE, R.id.custom_menu_search, Menu.NONE, "Search")
				.setIcon(R.drawable.search);
		
		MenuItemCompat.setShowAsAction(
				addFriendMenu,
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Search collapses into its action view, inflated from action_search, which
		// onsearchMenuSelected treats as an AutoCompleteTextView.
		MenuItemCompat.setShowAsAction(
				searchMenu,
				MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		MenuItemCompat.setActionView(searchMenu, R.layout.action_search);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	Activity activity;

	AutoCompleteTextView autoSearchFriends;

	/**
	 * Turns the search action view into a suggestion box over friends, including the user's row,
	 * when there is at least one row.
	 */
	@SuppressLint("NewApi")
	private void onsearchMenuSelected(MenuItem menuItem) {

		if (friends.size() > 0) {
			mAdapter = new CoworkersSearchSuggestionAdapter(getActivity(),
					R.layout.friend_suggestion_row, friends);

			autoSearchFriends = (AutoCompleteTextView) MenuItemCompat
					.getActionView(menuItem);

			// The suggestions span the full width.
			autoSearchFriends.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// Suggestions appear after one typed character.
			autoSearchFriends.setThreshold(1);
			autoSearchFriends.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			autoSearchFriends
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (!hasFocus) {
								InputMethodManager inputManager = (InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(
										autoSearchFriends.getWindowToken(), 0);
							}
						}
					});
			autoSearchFriends
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						// Hides the keyboard and clears the box, then opens the comparison for a
						// coworker or the ranking dialog for the user; any failure also falls back
						// to the ranking dialog.
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							InputMethodManager inputManager = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									autoSearchFriends.getWindowToken(), 0);

							autoSearchFriends.setText("");

							autoSearchFriends.dismissDropDown();

							try {

								Coworkers selectedFriend = (Coworkers) (parent
										.getAdapter().getItem(position));

								if (!selectedFriend.userID.equals(userInfo.userID))
									openFriendComparision(selectedFriend);
								else
									calculateAverages();

							} catch (Exception e) {
								calculateAverages();
							}
						}
					});

			try {

				// simulate a tap so that the search field gets the focus
				Handler mH = new Handler();
				// After 200 ms a synthetic down and up at (0, 0) are sent to the search box, so it
				// takes focus without the user tapping it.
				mH.postDelayed(new Runnable() {
					public void run() {
						autoSearchFriends.dispatchTouchEvent(MotionEvent
								.obtain(SystemClock.uptimeMillis(), SystemClock
										.uptimeMillis(),
										MotionEvent.ACTION_DOWN, 0, 0, 0));

						autoSearchFriends.dispatchTouchEvent(MotionEvent
								.obtain(SystemClock.uptimeMillis(), SystemClock
										.uptimeMillis(), MotionEvent.ACTION_UP,
										0, 0, 0));

					}
				}, 200);

			} catch (Exception e) {
			}
		}

	}

	 /**
	  * Search and add-friend return the base class result; other items return true when the drawer
	  * toggle handles them, and the base class result otherwise.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	       
		 Log.e("", "--- menu clicked");
		 
	        switch (item.getItemId()){
	       
	        case R.id.custom_menu_search:
	        	// Invalidates the user cache before the suggestion list is built.
	        	CacheConstants.makeUserCacheInvaid();
				onsearchMenuSelected(item);
	            return super.onOptionsItemSelected(item);

	            
	        case R.id.custom_menu_add_friend:
	        	 
	        	// showPromptCoworkerActivity acts as a busy flag: while contacts load it stays
	        	// true and repeated taps do nothing, and it is cleared when the invite screen
	        	// opens or the polling runnable sees loading finish.
	        	if (!DisplayConstants.showPromptCoworkerActivity) {
						try {
							DisplayConstants.showPromptCoworkerActivity = true;
							if (DisplayConstants.CONTACT_LIST == null) {
								popup.setVisibility(View.VISIBLE);
								popup.startAnimation(animShow);
								handlerContacts.post(runnable);
								
								
							} else {

								popup.setVisibility(View.GONE);
								try {
									getActivity()
											.stopService(
													new Intent(
															getActivity(),
															LoadingContactService.class));
								} catch (Exception e) {

								}
								DisplayConstants.showPromptCoworkerActivity = false;
								showInviteCoworkersActivity();
							}

						} catch (Exception e) {
						}

					}
	        		
	    		return super.onOptionsItemSelected(item);
		 
	            
	        default:
	        	 if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle()
                         .onOptionsItemSelected(item)) {
                }
	                else
	                	return super.onOptionsItemSelected(item);	
	            
	        }   
	        
	        return true;
	    }

	/**
	 * Pull-to-refresh invalidates the user cache and refreshes when online, or shows a
	 * no-connection toast.
	 */
	public void setListeners() {

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				CacheConstants.makeUserCacheInvaid();
				if (Funcs.isInternetReachable(getActivity())) {
					dbThread = new DatabaseUpdateAsyncTask();
					dbThread.execute();
					registerForUpdate();
				} else {
					Toast.makeText(
							getActivity().getApplicationContext(),
							Funcs.getValueFromString(
									R.string.Toast_Noconnectionavailable,
									getActivity().getApplicationContext()),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Shows the pull-down hint in the action bar while dragging and restores the title and
		// coworker count when the finger lifts; returning false lets SwipeRefreshLayout still
		// handle the touch.
		refreshLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mActionBarHelper.showPullDownMessage();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mActionBarHelper.hidePullDownMessage(
							Funcs.getValueFromString(R.string.MenuHelper_Coworkers,
									getActivity().getApplicationContext()),
							getResources().getDimension(R.dimen.actionbar_settings_title_text_size));

					if (friends.size() > 0) {
						if (mActionBarHelper.getHeaderView() != null)
							mActionBarHelper.getHeaderView().setText(String.valueOf(friends.size() - 1)
									+ Funcs.getValueFromString(R.string.coworker_page_cowrkrs, getActivity().getApplicationContext()));
					} else {
						mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(R.string.coworker_page_cowrkrs, getActivity().getApplicationContext()));
					}
				}
				return false;
			}
		});

		// Same invite flow as the add-friend menu item: wait behind the popup while contacts load,
		// otherwise stop the loading service and open the invite screen.
		btnInviteCoworkers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean showPrompt = DisplayConstants.showPromptCoworkerActivity;
				try {
					if (!showPrompt) {
						DisplayConstants.showPromptCoworkerActivity = true;
						if (DisplayConstants.CONTACT_LIST == null) {
							popup.setVisibility(View.VISIBLE);
							popup.startAnimation(animShow);
							handlerContacts.post(runnable);
						} else {
							popup.setVisibility(View.GONE);
							try {
								getActivity().stopService(
										new Intent(getActivity(),
												LoadingContactService.class));
							} catch (Exception e) {
							}
							DisplayConstants.showPromptCoworkerActivity = false;
							showInviteCoworkersActivity();
						}
					}
				} catch (Exception e) {
				}
			}
		});

		// Tapping the request count opens the friend-requests screen, whose result triggers a
		// refresh.
		relativeLayouFriendsCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFriendRequests();
			}
		});
	}
	 
	/**
	 * Placeholder list entry; the constructor keeps nothing, as only the count of items matters to
	 * the adapter.
	 */
	private static class Item {
		public static final int ITEM = 0;

		public Item(int type, String text) {
		}

	}

	/**
	 * Cancellable dialog with an OK button that only closes it; a tap outside closes it too.
	 */
	private void showInfoDialog(String title, String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setCancelable(true);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = ad.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void savePreferences(String fileName, String key, boolean value) {
		PreferenceHelper.putBooleanPreference(getActivity(), fileName, key, value);
	}
	
	/**
	 * Explains the ranking period, reading the period preference into a local that shadows the
	 * field; the stored date range takes priority when ShowRankDates is set.
	 */
	public void showRankingWindow() {

		String ranking_text = "";

		String rankBy = PreferenceHelper.getStringPreference(getActivity(), "displayPrefs", "xpRankBy", "Weekly");

		if (DisplayConstants.ShowRankDates) {
			String StartRankDate = PreferenceHelper.getStringPreference(activity, "displayPrefs", "startDate");
			String EndRankDate = PreferenceHelper.getStringPreference(activity, "displayPrefs", "endDate");
			ranking_text = "Your rank is determined by how many eXercise Points (XP) you earned during the following time period: " + StartRankDate + " - " + EndRankDate + ".";
		} else {
			ranking_text = !rankBy.equals("Monthly") ? "Your rank is determined by how many eXercise Points (XP) you earned this week (Sunday through Saturday)." : "Your rank is determined by how many eXercise Points (XP) you earned this calendar month.";
		}

		showInfoDialog("How am I ranked ?", ranking_text);

	}

	/**
	 * A friend-request result refreshes when online, 202 reconnects Facebook after permission is
	 * granted, 302 confirms a share, and any other code goes to the active Facebook session.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FRIEND_REQUEST_CODE) {
			if (Funcs.isInternetReachable(getActivity())) {

				dbThread = new DatabaseUpdateAsyncTask();
				dbThread.execute();
				registerForUpdate();

			} else {
				Toast.makeText(
						getActivity().getApplicationContext(),
						Funcs.getValueFromString(
								R.string.Toast_Noconnectionavailable,
								getActivity().getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 202) {
			// Permission counts as granted only with RESULT_PERMISSION_GRANTED and requestSatatus true.
			boolean isFacebookPermissionChanged = data.getBooleanExtra(
					"requestSatatus", false);

			// Both the granted result code and a true "requestSatatus" extra are needed before
			// ConnectToFacebook runs with the stored token.
			if (resultCode == FacebookPermissionRequestActivity.RESULT_PERMISSION_GRANTED
					&& isFacebookPermissionChanged) {

				try {

					String accessToken = FacebookHelper
							.getAccessToken(getActivity());

					ConnectToFacebook c = new ConnectToFacebook(getActivity(), getDataLayer().getUserInfo(), handler, accessToken, true, MessagesConstants.USER_RECONNECT_TO_FACEBOOK);
					c.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
		} else if (requestCode == 302) {
			boolean isFacebookPermissionChanged = data.getBooleanExtra(
					"requestSatatus", false);

			// The success toast needs both RESULT_SHARED and a true "requestSatatus" extra.
			if (resultCode == FacebookShareAppActivity.RESULT_SHARED
					&& isFacebookPermissionChanged) {
				Toast.makeText(
						getActivity(),
						Funcs.getValueFromString(
								R.string.Toast_SuccessfullyShared,
								getActivity().getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Session.getActiveSession().onActivityResult(getActivity(),
					requestCode, resultCode, data);
		}
	}

	ListView homeList;
	
	LayoutInflater layoutInflater;
	View mainView;

	/**
	 * Static like friends; the adapter, rank lookups and prepareItems compare rows with its
	 * userID.
	 */
	static UserInfo userInfo;

	/**
	 * Receives results from the bonus threads, the rewards manager and ConnectToFacebook, and
	 * handles them on the looper of the thread that builds the fragment.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			
			case 4: // bonus points message
				((ZaltatoApplication)getActivity().getApplication()).showFloatingTextActivity(getActivity(), (msg.getData().getString("ToastMessage")));
				
				break;

			case 5: // reload the coworkers list
				Toast.makeText(
						getActivity(),
						msg.getData().getString("ToastMessage"),
						Toast.LENGTH_SHORT).show();

				// A refresh starts, then friends is emptied and rebound at once, so the list and
				// the header count show zero rows until the refresh's onPostExecute reads the data
				// again.
				dbThread = new DatabaseUpdateAsyncTask();
				dbThread.execute();
				registerForUpdate();
				friends.clear();
				loadData();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Copies of the loading service's counts, used for the progress bar.
	 */
	long totalContacts = 0;
	long contactsSize = 0;
	
	boolean loadingComplete = false;
	
	
	final Handler handlerContacts = new Handler();

	/**
	 * Each tick shows the next loaded contact name and the share of contacts loaded. Example: 50
	 * of 200 loaded gives a ratio of 0.25 and progress 25.
	 */
	public Runnable runnable = new Runnable() {

		public void run() {

			totalContacts = DisplayConstants.totalContacts;
			contactsSize = DisplayConstants.contacts != null ? DisplayConstants.contacts.size() : 0;

			if (DisplayConstants.CONTACT_LIST != null)// the contacts have been
														// loaded completely
			{
				loadingComplete = true;
			} else {

				DisplayConstants.contactIsLoadingOnCoworkersActivity = true;

				// A new tick is posted until CONTACT_LIST is set. Once `no` catches up with the
				// loaded count, ticks show no new name and just poll again.
				if (no < contactsSize) {

					txtProgressInfo.setText(Funcs.getValueFromString(R.string.IFA_LoadingContacts, getActivity().getApplicationContext()) + " "+ DisplayConstants.contacts.get(no).getName());

					double ratio = 1.0 * contactsSize / totalContacts;
					progress = (int) (ratio * 100);
					progressBarHorizontal.setProgress(progress);

					handlerContacts.postDelayed(runnable, 100);
					no += 1;

					// The loaded count is refreshed after a tick when the service has added more
					// contacts.
					if (DisplayConstants.contacts.size() > contactsSize) {
						contactsSize = DisplayConstants.contacts.size();
					}

				} else {
					handlerContacts.postDelayed(runnable, 100);
				}

			}

			try {

				// When loading finishes, the popup hides, the service stops and the busy flag
				// clears; no further tick is posted, so polling ends.
				if (loadingComplete) {
					DisplayConstants.contactIsLoadingOnCoworkersActivity = false;
					popup.setVisibility(View.GONE);

					getActivity()
							.stopService(
									new Intent(getActivity(),
											LoadingContactService.class));
					DisplayConstants.showPromptCoworkerActivity = false;

				}
			} catch (Exception e) {
			}

		}
	};
	String progressMessage = "";
	int progress = 0;
	/**
	 * Index of the next contact name to show; it is not reset, so it carries over between popups
	 * within one fragment instance.
	 */
	int no = 0;
	int index = 0;

}
