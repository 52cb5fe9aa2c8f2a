/*
 * Shows the signed-in user's friends as a leaderboard ranked by weekly or monthly XP, with search,
 * friend-request and Facebook invite actions. onCreateView runs initComponents, then fetchData,
 * which reads the user, level, friends and request count from the DataLayer and appends the user
 * to the friends list. It then runs openActivityBasedOnIntent, then loadData, which sorts a copy
 * into friendsSorted and binds FriendsListAdapter, and finally setListeners. Refreshes run in
 * DatabaseUpdateAsyncTask, whose result is applied only while the task is registered; onResume
 * registers new tasks and onPause unregisters them. The static friend lists, userPosition and
 * userInfo are shared by the adapter, the two pinned rows that keep the user's own row visible,
 * and the rank helpers.
 */
package com.zaltato.client.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.zaltato.client.android.adapters.FriendsSearchSuggestionAdapter;
import com.zaltato.client.android.components.InviteFriendsDialog;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends Fragment {

	/**
	 * txtFriendRequestCount is the text inside the pending-request banner; titleBar shows which
	 * ranking period is in use.
	 */
	TextView txtFriendRequestCount, titleBar;
	/**
	 * Passed to every Facebook session open in initFaceBookLogin, so each login outcome ends in
	 * SessionStatusCallback.call.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	LayoutInflater layoutInflater;
	/**
	 * friends holds the DataLayer list with the current user appended by addUserToArrayList;
	 * friendsSorted is a sorted copy rebuilt by populateFriendsList. Both are static, so every
	 * instance shares them and the static prepareItems can read them.
	 */
	static ArrayList<Friend> friends, friendsSorted; // To maintain original
														// list as well as
														// sorted list.
	static int userPosition; // This is the current user's position in the
								// sorted list.
	String rankBy = "";
	InviteFriendsDialog inviteFriendsDialog;	
	Intent intentFacebookWallPost;
	Activity activity;
	EditText facebookWallPostEditText;
	private ZaltatoApplication getZaltatoApplication() {
		return ((ZaltatoApplication) getActivity().getApplication());
	}
	/**
	 * Static so that the static prepareItems can compare IDs with it when it locates the user's
	 * row.
	 */
	static UserInfo userInfo;
	LevelInfo levelInfo;
	public static int excep = 0;
	User mSessionmUser;
	View mainView;
	HashMap<String, Object> userFacebookData;
	DisplayImageOptions imageLoaderDefaultOptions;
	/**
	 * The refresh task that is currently running, if any; onStop cancels it and clears this
	 * reference.
	 */
	DatabaseUpdateAsyncTask dbThread;
	/**
	 * Makes sure the friendUUID argument is acted on at most once for this fragment instance.
	 */
	boolean intentUsed = false;
	int friendRequestCount = 0;
	
	RelativeLayout relativeLayouFriendsCount;
	/**
	 * When the friend requests screen returns with this code, onActivityResult starts a refresh.
	 */
	private static final int FRIEND_REQUEST_CODE = 1001;

	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Avatar size from Funcs.getFriendProfilePicResolution, used both in the Graph picture URL and
	 * as the loader's target size; it stays 0 if that lookup throws.
	 */
	private int avatarImageHeight;
	private int avatarImageWidth;
	ListView homeList;
	private NXRRewardsManager mNxrManager;
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	private Menu mOptionsMenu;
	String mPointsMenuText = "mPOINTS";
	/**
	 * Time in milliseconds of the last applied refresh. It starts at 0, so on the first onResume
	 * the current time minus 0 exceeds the 360000 ms threshold and a refresh starts.
	 */
	private long dbUpdateTime;
	/**
	 * The rankBy value read by the last fetchData; onResume compares it with the stored preference
	 * to detect a change of period.
	 */
	String previousRankBy;
	/**
	 * Each pinned row is bound by setStickyRow at most once per adapter; populateFriendsList
	 * resets both flags whenever it builds a new adapter.
	 */
	boolean isTopStickyRowLoaded = false;
	boolean isBottomStickyRowLoaded = false;

	/**
	 * The first visible row, updated on every scroll; onPostExecute copies it to
	 * previousVisibleItem so the list can return to the same row after a refresh.
	 */
	int currentVisibleItem = 0;
	int previousVisibleItem = 0;
	String enteredFrom = "";
	Bundle arguments;
	/**
	 * The search suggestion adapter. It stays null until the search item is first selected, which
	 * is why notifyDataSetChanged calls on it are wrapped in try blocks.
	 */
	ArrayAdapter<Friend> mAdapter;
	AutoCompleteTextView autoSearchFriends;
	SwipeRefreshLayout refreshLayout;

	/**
	 * Both items are always shown in the action bar. The search item collapses into the
	 * R.layout.action_search action view, which onsearchMenuSelected later casts to
	 * AutoCompleteTextView, so that layout must contain one.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears whatever the host activity or a previous call added, so the two items are not
		// added twice.
		menu.clear();
		MenuItem add_friend = menu.add(0, R.id.custom_menu_add_friend, 0, "Add friend")
				.setIcon(R.drawable.ic_action_add_friend);
		MenuItem search = menu.add(0, R.id.custom_menu_search, 0, "Search").setIcon(R.drawable.search);

		MenuItemCompat.setShowAsAction(add_friend, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(search,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		MenuItemCompat.setActionView(search, R.layout.action_search);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Runs each time the search item is selected and builds a fresh suggestion adapter over
	 * friends, which also contains the current user. Picking a suggestion hides the keyboard,
	 * clears the text, then opens a comparison for another friend or the ranking dialog for the
	 * user.
	 */
	private void onsearchMenuSelected(MenuItem item) {

		// The search is set up only when at least one friend is loaded. A threshold of 1 shows
		// suggestions after the first character.
		if (friends.size() > 0) {
			mAdapter = new FriendsSearchSuggestionAdapter(getActivity(), R.layout.friend_suggestion_row, friends);
			autoSearchFriends = (AutoCompleteTextView) MenuItemCompat.getActionView(item);
			autoSearchFriends.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			autoSearchFriends.setThreshold(1);
			autoSearchFriends.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			autoSearchFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoSearchFriends.getWindowToken(), 0);
					autoSearchFriends.setText("");
					autoSearchFriends.dismissDropDown();
					Friend friend;
					try {
					 // The position is relative to the filtered suggestions, so the friend is read
					 // from the view's own adapter and not from friends.
					 friend = (Friend) parent.getAdapter().getItem(position);
						if (friend.userID != userInfo.userID) {					
							openFriendComparision(friend);	
						}					
						else {
							calculateAverages();
						} 

					} catch (Exception e) {						
						// Any failure while reading or opening the chosen friend falls back to the
						// ranking explanation dialog.
						calculateAverages();
					}
					
				}
			});

			try {
				// Simulate a tap so the suggestion drop-down opens right away
				new Handler().postDelayed(new Runnable() {
					public void run() {
						autoSearchFriends.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
						autoSearchFriends.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					}
				}, 200);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both custom items first invalidate the user cache. Any other item goes to the drawer toggle
	 * first and to super only if the toggle does not consume it; the method returns true for items
	 * it handles itself.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.custom_menu_search: {
			CacheConstants.makeUserCacheInvaid();
			onsearchMenuSelected(item);
			break;
		}

		case R.id.custom_menu_add_friend: {
			CacheConstants.makeUserCacheInvaid();
			showAddFriendsDialog();
			break;
		}
		default: {

			// The helper may have no drawer toggle, so it is null-checked before use.
			if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
				break;
			}
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		}
		return retValue;
	}

	@SuppressLint("NewApi")
	public static int getWidth(Context mContext) {
		int width = 0;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		return width;
	}

	/**
	 * Must run before fetchData and loadData, because they write into the views and the helper
	 * found here. It also needs arguments to be set first, which onCreateView does just before
	 * calling it.
	 */
	public void initComponents(View v) {

		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_friends);
		// Set the Material Design Colors
		refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green, R.color.primary_orange,
				R.color.primary_green);
		homeList = (ListView) v.findViewById(R.id.list);
		// Avatars are cached in memory and on disk, and the no-avatar drawable is shown while
		// loading, for a missing URI and on failure.
		imageLoaderDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image).showImageOnFail(R.drawable.no_avatar_image)
				.showStubImage(R.drawable.no_avatar_image).build();
		profilePictureLoader = new ProfilePictureLoader(getActivity(), true);
		txtFriendRequestCount = (TextView) v.findViewById(R.id.txtFriendRequestCount);
		relativeLayouFriendsCount = (RelativeLayout) v.findViewById(R.id.friendsCountLayout);

		titleBar = (TextView) v.findViewById(R.id.titleBar);

		layoutInflater = LayoutInflater.from(getActivity());
		mNxrManager = new NXRRewardsManager(getActivity());
		// handler is a field initialised with the fragment, so it is already set here; the rewards
		// manager reports back through it.
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
		initNavigationDrawerMenu();
		setUserAvatarWidthAndHeight();

		// enteredFrom is sent with the V:Friends analytics event in onResume.
		if (arguments != null && arguments.containsKey("entered_from")) {
			enteredFrom = arguments.getString("entered_from");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.friends, null);
		arguments = getArguments();
		setHasOptionsMenu(true);
		activity = getActivity();
		initComponents(mainView);
		fetchData();
		openActivityBasedOnIntent();
		loadData();
		setListeners();
		return mainView;
	}

	/**
	 * Reloads the user, level, friends, request count and ranking period. It runs at creation and
	 * on the UI thread after each successful refresh. A DataLayer failure is printed and leaves
	 * the previous value in place.
	 */
	public void fetchData() {

		userInfo = getDataLayer().getUserInfo();
		levelInfo = getDataLayer().getLevelInfo();

		try {
			friends = getDataLayer().getExerciseFriendsList();

			try {
				// Throws and is ignored while the search adapter does not exist yet.
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			friendRequestCount = getDataLayer().getExerciseFriendRequestsCount();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Defaults to Weekly. Only the exact value Monthly is checked elsewhere, so any other
		// value is treated as weekly.
		rankBy = PreferenceHelper.getStringPreference(getActivity(), "displayPrefs",
				"xpRankBy", "Weekly");
		// Snapshot that onResume compares with the preference to force a refresh when the period
		// changes.
		previousRankBy = rankBy;

		// The user is added only to a non-empty list, so with no friends both lists stay empty and
		// no header count is shown.
		if (friends.size() > 0)
			addUserToArrayList(friends);

	}

	/**
	 * Removes every entry that matches the user by userID, or by Facebook ID when both sides have
	 * one, then appends a fresh Friend built from userInfo and levelInfo. It changes the passed
	 * list in place; for example [A, staleMe, B] becomes [A, B, me]. Sorting later moves the user
	 * to the right rank.
	 */
	private void addUserToArrayList(ArrayList<Friend> list) {

		Friend currentUser = new Friend(userInfo, levelInfo);
		for (int i = 0; i < list.size(); i++) {
			Friend f = list.get(i);
			if (f.userID.contentEquals(currentUser.userID)) {
				list.remove(f);
				// Stepping i back keeps the loop on the element that shifted into slot i after the
				// removal.
				i--;
			} else if (f.fbID != null && currentUser.fbID != null) {
				if (f.fbID.contentEquals(currentUser.fbID)) {
					list.remove(f);
					i--;
				}
			}
		}

		list.add(currentUser);

	}

	/**
	 * Rebuilds the list through populateFriendsList, then updates the request banner, the action
	 * bar header and the period title from the fields that fetchData filled.
	 */
	public void loadData() {

		populateFriendsList();

		if (FacebookHelper.isLoggedIn(getActivity())) {

		}
		if (friendRequestCount > 0) {
			if (friendRequestCount == 1) {
				// The banner text is the count followed by the resource string, for example 3
				// pending requests give "3" plus friends_page_frnds_rqst.
				showFriendsCountView();
				txtFriendRequestCount.setText(friendRequestCount
						+ Funcs.getValueFromString(R.string.friends_page_frnds_rqst,
								getActivity().getApplicationContext()));
			} else {
				showFriendsCountView();
				txtFriendRequestCount.setText(friendRequestCount
						+ Funcs.getValueFromString(R.string.friends_page_frnds_rqst,
								getActivity().getApplicationContext()));
			}
		} else {
			hideFriendsCountView();
			txtFriendRequestCount.setText("");
		}
		// The count excludes the appended user: five entries in friends show "4 friends". The
		// header is left unchanged when friends is empty.
		if (friends.size() > 0)
			if (mActionBarHelper.getHeaderView() != null)
				mActionBarHelper.getHeaderView().setText(String.valueOf(friends.size() - 1) + " friends");

		if (rankBy.equals("Monthly"))
			titleBar.setText(Funcs.getValueFromString(R.string.friends_page_rank_mnth,
					getActivity().getApplicationContext()));
		else {
			try {
				// The weekly title is the resource text followed by WeekLabel from the app
				// settings; if reading the settings throws, the title keeps its previous text.
				String weekLable = getDataLayer().getAppSettings().WeekLabel;
				titleBar.setText(Funcs.getValueFromString(R.string.friends_page_rank_week,
						getActivity().getApplicationContext())
						+ weekLable);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Funcs returns {width, height}; if it throws, both fields keep their earlier values, which
	 * start at 0.
	 */
	public void setUserAvatarWidthAndHeight() {

		int widthHeight[] = new int[2];

		try {
			widthHeight = Funcs.getFriendProfilePicResolution(getActivity());
			avatarImageWidth = widthHeight[0];
			avatarImageHeight = widthHeight[1];

		} catch (Exception e) {

		}

	}

	/**
	 * Sizes a ListView to show all rows without scrolling. Each row is measured with both measure
	 * specs at 0, which is UNSPECIFIED, and the row heights are added to the dividers between
	 * rows. Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. With an
	 * empty adapter the count minus one is −1, so the height becomes minus one divider.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, null, listView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Rows carry no data. FriendsListAdapter.getView reads friendsSorted by position, so the item
	 * list only has to be as long as friendsSorted.
	 */
	private static class Item {
		public final static int ITEM = 0;
	
		public Item(int type, String text) {
		}
	}

	/**
	 * Builds one Item per sorted friend and records userPosition, which getItemViewType and the
	 * pinned rows use. When no index matches, userPosition keeps its previous value.
	 */
	private static ArrayList<Item> prepareItems() {
		ArrayList<Item> items = new ArrayList<Item>();		
		for (int i = 0; i < friendsSorted.size(); i++) {
			if (friendsSorted.get(i).userID == userInfo.userID) {
				userPosition = i;
			}
			items.add(new Item(Item.ITEM, "Item " + i));
		}
		return items;
	}

	/**
	 * A background thread sends {SOURCE: "InvitedViaFacebook"} through Model.bonusPointsCall. A
	 * reply of at least two characters goes to handler as message 4, which shows it as floating
	 * text on the UI thread. The SMS, Twitter and email variants below differ only in the source
	 * string.
	 */
	protected void bonusPointsForFacebook() {

		Runnable r = new Runnable() {

			@Override
			public void run() {
				Model model = new Model(getActivity());
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaFacebook");
				String json = JsonCreator.INSTANCE.createJson(data).toString();
				String response = model.bonusPointsCall(json);

				// A null, empty or one-character reply is dropped, and no message is sent.
				if (response != null && response.length() >= 2) {
					Message msg = new Message();
					msg.what = 4;
					Bundle b = new Bundle();
					b.putString("ToastMessage", response);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Same flow as bonusPointsForFacebook with the source InvitedViaSMS.
	 */
	protected void bonusPointsForSMS() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Model model = new Model(getActivity());
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaSMS");
				String json = JsonCreator.INSTANCE.createJson(data).toString();
				String response = model.bonusPointsCall(json);

				if (response != null && response.length() >= 2) {
					Message msg = new Message();
					msg.what = 4;
					Bundle b = new Bundle();
					b.putString("ToastMessage", response);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Same flow as bonusPointsForFacebook with the source InvitedViaTwitter.
	 */
	protected void bonusPointsForTwitter() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Model model = new Model(getActivity());
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaTwitter");
				String json = JsonCreator.INSTANCE.createJson(data).toString();
				String response = model.bonusPointsCall(json);
				if (response != null && response.length() >= 2) {
					Message msg = new Message();
					msg.what = 4;
					Bundle b = new Bundle();
					b.putString("ToastMessage", response);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Same flow as bonusPointsForFacebook with the source InvitedViaEmail.
	 */
	protected void bonusPointsForEmail() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Model model = new Model(getActivity());
				HashMap<String, Object> data = new HashMap<String, Object>();
				
				data.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaEmail");
				
				String json = JsonCreator.INSTANCE.createJson(data).toString();
				
				String response = model.bonusPointsCall(json);

				if (response != null && response.length() >= 2) {
					Message msg = new Message();
					msg.what = 4;
					Bundle b = new Bundle();
					b.putString("ToastMessage", response);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Fills a pinned top or bottom row with friendsSorted[userPosition] using the same fields as a
	 * list row. Clicking the row shows the ranking dialog; clicking the thumbnail opens the user's
	 * own profile with state 1.
	 */
	private void setStickyRow(View rowView) {
		Friend friend = friendsSorted.get(userPosition);
		TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
		TextView txtLevel = (TextView) rowView.findViewById(R.id.txtLevel);
		TextView txtXP = (TextView) rowView.findViewById(R.id.txtXP);
		TextView txtRank = (TextView) rowView.findViewById(R.id.txtRank);
		ImageView imgXPChangeIndicator = (ImageView) rowView.findViewById(R.id.imgXPChangeIndicator);
		ImageView imgThumbnail = (ImageView) rowView.findViewById(R.id.imgThumbnail);
		ImageView imgAppIcon = (ImageView) rowView.findViewById(R.id.app_icon);
		TextView xpUnitText = (TextView) rowView.findViewById(R.id.xp_unit_text);
		TextView activeTime = (TextView) rowView.findViewById(R.id.txtActiveTime);

		// Ranks are one-based: userPosition 0 shows rank 1.
		txtRank.setText(String.valueOf(userPosition + 1));
		try {
			String levelText = Funcs.getLevelTitle(friend.userLevel);
			txtLevel.setText(levelText);
		} catch (Exception e) {
		}
		xpUnitText.setText("XP");		
		// The period time is converted from seconds to whole minutes before formatting; for
		// example 5400 s becomes 90 minutes.
		activeTime.setText("(" + Funcs.getMinsInHHMMM(friend.getTimeInSecondsFieldFromRankBy(rankBy) / 60) + ")");

		if (friend.getXPFieldFromRankBy(rankBy) != 0) {
			// %,d adds the locale's grouping separator, so 12345 is shown as 12,345 in an English
			// locale.
			String formattedXP = String.format("%,d", friend.getXPFieldFromRankBy(rankBy));
			txtXP.setText(formattedXP);	
		} else {
			txtXP.setText("");
			txtRank.setText("");
			xpUnitText.setText("");
			txtLevel.setText("");
			activeTime.setText("");
		}

		if (friend.userID == userInfo.userID) {
			txtRank.setTextColor(Color.BLACK);
			imgAppIcon.setVisibility(View.VISIBLE);
			txtName.setText(Funcs.getValueFromString(R.string.text_you, getActivity().getApplicationContext()));
			profilePictureLoader.SetUserAvatarImage(imgThumbnail);
		} else {
			txtName.setText(friend.firstName + " " + friend.lastName);
			populateAvatarImage(friend.fbImageUrl, imgThumbnail, friend.fbID);
		}

		imgThumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("state", 1);
				((ContainerActivity) getActivity()).navigateToProfilePage(b);
			}
		});

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calculateAverages();
			}
		});
	}

	/**
	 * Starts the Facebook login flow through initFaceBookLogin.
	 */
	private void openFacebookWallPostDialog(boolean isFacebookConnected) {

		initFaceBookLogin();

	}

	/**
	 * Reuses the active Facebook session or creates one for this activity and makes it active. A
	 * session that is neither opened nor closed is opened for read with READ_PERMISSIONS;
	 * otherwise openActiveSession is called with login UI allowed. Both paths report to
	 * statusCallback.
	 */
	public void initFaceBookLogin() {
		try {

			Session session = Session.getActiveSession();
			if (session == null) {
				session = new Session(getActivity());
			}
			Session.setActiveSession(session);
			if (!session.isOpened() && !session.isClosed()) {

				Session.OpenRequest openRequest = new Session.OpenRequest(getActivity()).setCallback(statusCallback);
				openRequest.setPermissions(Arrays.asList(FacebookConstants.READ_PERMISSIONS));
				session.openForRead(openRequest);

			} else {
				Session.openActiveSession(getActivity(), true, statusCallback);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once the session is open, a user without publish_actions is sent to the permission request
	 * screen with code 202, which onActivityResult handles. Otherwise ConnectToFacebook starts
	 * with the token and reports to handler with the reconnect message.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {

			if (state.isOpened()) {

				String accessToken;
				try {

					accessToken = session.getAccessToken();

					if (!hasPublishPermission()) {
						getZaltatoApplication().showFacebookPermissionRequestActivity(getActivity(), 202);

					} else {

						ConnectToFacebook connectToFB = new ConnectToFacebook(getActivity(), getDataLayer().getUserInfo(),
								handler, accessToken, true, MessagesConstants.USER_RECONNECT_TO_FACEBOOK);
						connectToFB.execute();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Errors are reported whether or not the session opened; a toast failure, for example
			// with no attached activity, is ignored.
			if (exception != null) {
				exception.printStackTrace();
				try {
					Funcs.showShortToast(exception.getLocalizedMessage(), getActivity());
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Loads the current user's own avatar, as opposed to friends' pictures, which go through
	 * populateAvatarImage; created in initComponents.
	 */
	ProfilePictureLoader profilePictureLoader;

	/**
	 * Reads the ranking period straight from preferences into a local that hides the field, so the
	 * message follows the stored setting even before fetchData runs again.
	 */
	public void showRankingWindow() {

		String title = "How am I ranked ?";
		String message = "";
		String rankBy = PreferenceHelper.getStringPreference(getActivity(), "displayPrefs",
				"xpRankBy", "Weekly");

		if (rankBy.equals("Monthly"))
			message = "Your rank is determined by how many eXercise Points (XP) you earned this calendar month.";
		else
			message = "Your rank is determined by how many eXercise Points (XP) you earned this week (Sunday through Saturday).";

		showInfoDialog(title, message);

	}

	/**
	 * Every path that selects the user's own entry ends here and shows the ranking explanation.
	 */
	private void calculateAverages() {

		showRankingWindow();
	}

	/**
	 * True only when an active session exists and its granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {

		Session session = Session.getActiveSession();
		if (session != null && session.getPermissions().contains("publish_actions")) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * The activity is started for a result so that onActivityResult can refresh the list when it
	 * returns with FRIEND_REQUEST_CODE.
	 */
	private void openFriendRequests() {

		((ZaltatoApplication) getActivity().getApplication()).showFriendRequestsActivity(getActivity(),
				FRIEND_REQUEST_CODE);
	}

	private void showFriendsCountView() {
		relativeLayouFriendsCount.setVisibility(View.VISIBLE);
	}

	private void hideFriendsCountView() {
		relativeLayouFriendsCount.setVisibility(View.GONE);
	}

	/**
	 * The banner opens friend requests. A swipe clears the user cache and, when online, starts and
	 * registers a refresh, otherwise it shows a no-connection toast. Touches on the refresh layout
	 * show the pull-down hint while moving and restore the title and friend count when the finger
	 * lifts or the gesture is cancelled.
	 */
	public void setListeners() {

		relativeLayouFriendsCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFriendRequests();
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				CacheConstants.makeUserCacheInvaid();
				if (Funcs.isInternetReachable(getActivity())) {
					dbThread = new DatabaseUpdateAsyncTask();
					dbThread.execute();
					// Registration happens right after execute. onPostExecute is posted to the UI
					// thread, so it cannot run before this flag is set.
					registerForUpdate();
				} else
					Toast.makeText(getActivity().getApplicationContext(),
							Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getActivity().getApplicationContext()),
							Toast.LENGTH_SHORT).show();
			}
		});
		refreshLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mActionBarHelper.showPullDownMessage();

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

					mActionBarHelper.hidePullDownMessage(Funcs.getValueFromString(R.string.MenuHelper_Friends,
							getActivity().getApplicationContext()), getResources().getDimension(
							R.dimen.actionbar_title_text_size));
					// Same count as loadData, the list size minus the appended user, here with the
					// resource suffix.
					if (friends.size() > 0) {
						if (mActionBarHelper.getHeaderView() != null) {
							mActionBarHelper
									.getHeaderView()
									.setText(
											String.valueOf(friends.size() - 1)
													+ Funcs.getValueFromString(R.string.friends_page_frnds,
															getActivity().getApplicationContext()));
						}
					} else {
						mActionBarHelper
								.getHeaderView()
								.setText(
										Funcs.getValueFromString(R.string.friends_page_frnds, getActivity()
												.getApplicationContext()));
					}

				}
				// Returning false lets the SwipeRefreshLayout still receive and handle the touch.
				return false;
			}
		});

	}

	/**
	 * Scales by the horizontal physical dpi over DENSITY_DEFAULT (160): 10 dp at an xdpi of 320
	 * gives 20 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Adapter over placeholder Items whose row content comes from friendsSorted at the same
	 * position. It declares two view types so the user's row at userPosition is recycled only with
	 * rows of its own type, although both types inflate the same layout.
	 */
	private class FriendsListAdapter extends ArrayAdapter<Item> {

		private static final int TYPE_MAX_COUNT = 2;
		private static final int TYPE_NORMAL_ROW = 0;
		private final List<Item> list;
		private final Activity context;
		private static final int TYPE_STICKY_HEADER = 1;

		public FriendsListAdapter(Activity context, int resource, int textViewResourceId, List<Item> list) {

			super(context, resource, textViewResourceId, list);
			this.context = context;
			this.list = list;

		}

		@Override
		public int getItemViewType(int position) {
			// The user's row is its own type, which keeps a recycled row from being reused for it.
			boolean isStickyRow = position == userPosition;
			return isStickyRow ? TYPE_STICKY_HEADER : TYPE_NORMAL_ROW;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType can return, which is 0 and
			// 1.
			return TYPE_MAX_COUNT;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final Friend friend;

			ViewHolder viewHolder;
			View rowView = null;
			final int rowType = getItemViewType(position);
			// A new row gets a ViewHolder stored as its tag, and a recycled row gets its holder
			// back from the tag, so view lookups happen only once per row.
			if (view == null) {
				viewHolder = new ViewHolder();
				switch (rowType) {

				case TYPE_STICKY_HEADER:
					rowView = layoutInflater.inflate(R.layout.item_friends_list_grey, parent, false);
					viewHolder.txtName = (TextView) rowView.findViewById(R.id.txtName);
					viewHolder.txtLevel = (TextView) rowView.findViewById(R.id.txtLevel);
					viewHolder.txtXP = (TextView) rowView.findViewById(R.id.txtXP);
					viewHolder.txtRank = (TextView) rowView.findViewById(R.id.txtRank);
					viewHolder.imgXPChange = (ImageView) rowView.findViewById(R.id.imgXPChangeIndicator);
					viewHolder.imageView = (ImageView) rowView.findViewById(R.id.imgThumbnail);
					viewHolder.app_icon = (ImageView) rowView.findViewById(R.id.app_icon);
					viewHolder.xp_unit_text = (TextView) rowView.findViewById(R.id.xp_unit_text);
					viewHolder.txtActiveTime = (TextView) rowView.findViewById(R.id.txtActiveTime);
					break;
				case TYPE_NORMAL_ROW:
					rowView = layoutInflater.inflate(R.layout.item_friends_list_grey, parent, false);
					viewHolder.txtName = (TextView) rowView.findViewById(R.id.txtName);
					viewHolder.txtLevel = (TextView) rowView.findViewById(R.id.txtLevel);
					viewHolder.txtXP = (TextView) rowView.findViewById(R.id.txtXP);
					viewHolder.txtRank = (TextView) rowView.findViewById(R.id.txtRank);
					viewHolder.imgXPChange = (ImageView) rowView.findViewById(R.id.imgXPChangeIndicator);
					viewHolder.imageView = (ImageView) rowView.findViewById(R.id.imgThumbnail);
					viewHolder.app_icon = (ImageView) rowView.findViewById(R.id.app_icon);
					viewHolder.xp_unit_text = (TextView) rowView.findViewById(R.id.xp_unit_text);
					viewHolder.txtActiveTime = (TextView) rowView.findViewById(R.id.txtActiveTime);
					break;
				default:
				}

				// getItemViewType returns only 0 or 1, so one of the cases above has always set
				// rowView by this point.
				rowView.setTag(viewHolder);

			} else {
				rowView = view;
				viewHolder = (ViewHolder) view.getTag();
			}

			friend = friendsSorted.get(position);

			// Friends with no XP in the period show only a name and picture, with rank, XP, level
			// and time blanked.
			if (friend.getXPFieldFromRankBy(rankBy) != 0) {
				viewHolder.txtRank.setText(String.valueOf(position + 1));
				String formattedXP = String.format("%,d", friend.getXPFieldFromRankBy(rankBy));
				viewHolder.txtXP.setText(formattedXP);
				viewHolder.txtActiveTime.setText("("
						+ Funcs.getMinsInHHMMM(friend.getTimeInSecondsFieldFromRankBy(rankBy) / 60) + ")");
				try {
					String levelText = Funcs.getLevelTitle(friend.userLevel);
					viewHolder.txtLevel.setText(levelText);
				} catch (Exception e) {
				}
				viewHolder.xp_unit_text.setText("XP");
			} else {
				viewHolder.txtRank.setText("");
				viewHolder.txtXP.setText("");
				viewHolder.txtLevel.setText("");
				viewHolder.xp_unit_text.setText("");				
				viewHolder.txtActiveTime.setText("");
			}

			// The friend and position are stored on the holder so FriendProfilePictureTask can
			// capture them now and later tell whether the row was rebound.
			viewHolder.txtName.setTag(friend);
			viewHolder.position = position;

			if (friend.userID.equals(userInfo.userID)) {
				viewHolder.txtRank.setTextColor(Color.BLACK);
				viewHolder.app_icon.setVisibility(View.VISIBLE);
				viewHolder.txtName.setText(Funcs.getValueFromString(R.string.text_you, getActivity()
						.getApplicationContext()));
			} else {
				viewHolder.txtName.setText(friend.firstName + " " + friend.lastName);
			}
			// The placeholder is shown first so a recycled row does not keep the previous friend's
			// picture while the new one loads.
			viewHolder.imageView.setImageResource(R.drawable.no_avatar_image);
			new FriendProfilePictureTask(position, viewHolder).execute();

			// Another friend with XP above 0 in the period opens a comparison with a computed
			// rank, another friend with 0 XP uses the rank-0 overload, and the user's own row
			// shows the ranking dialog.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int periodXP = 0;
					if (rankBy.equals("Monthly"))
						periodXP = friend.thisMonthXP;
					else
						periodXP = friend.thisWeekXP;
					if (!friend.userID.equals(userInfo.userID) && periodXP > 0) {
						openFriendComparision(friend);
					} else if (!friend.userID.equals(userInfo.userID)) {
						openFriendComparision(friend, 0);
					} else {
						calculateAverages();
					}
				}
			});

			// The user's own thumbnail opens the profile page with state 1; any other thumbnail
			// opens that friend's profile activity.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (friend.userID.equals(userInfo.userID)) {
						Bundle b = new Bundle();
						b.putInt("state", 1);
						((ContainerActivity) getActivity()).navigateToProfilePage(b);
					} else {
						getZaltatoApplication().showFriendProfileActivity(getActivity(), friend.userID, 1);
					}

				}
			});

			return rowView;

		}

		/**
		 * doInBackground does no work; the task only delays the picture load until onPostExecute
		 * on the UI thread. By then the holder may belong to another row, which the position check
		 * detects.
		 */
		private class FriendProfilePictureTask extends AsyncTask<Void, Void, String> {

			private ViewHolder mHolder;
			private int mPosition;
			private Friend mFriend;

			public FriendProfilePictureTask(int position, ViewHolder holder) {
				this.mPosition = position;
				this.mHolder = holder;
				this.mFriend = (Friend) holder.txtName.getTag();
			}

			@Override
			protected String doInBackground(Void... params) {
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				// Skip if the row has been recycled for another position
				if (mHolder.position != mPosition)
					return;
				// The user's picture comes from profilePictureLoader and every other friend's from
				// populateAvatarImage.
				if (mFriend.userID.equals(userInfo.userID))
					profilePictureLoader.SetUserAvatarImage(mHolder.imageView);
				else
					populateAvatarImage(mFriend.fbImageUrl, mHolder.imageView, mFriend.fbID);

			}

		}

		/**
		 * Caches a row's views; position is the row last bound into it, which
		 * FriendProfilePictureTask compares with the position it captured.
		 */
		private class ViewHolder {

			TextView txtName;
			TextView txtLevel;
			TextView txtXP;
			TextView txtRank;
			ImageView imgXPChange;
			ImageView imageView;
			int position;
			TextView txtActiveTime;
			ImageView app_icon;
			TextView xp_unit_text;
		}
	}

	/**
	 * When a Facebook ID is present, a Graph picture URL with the avatar size replaces fbImageUrl;
	 * for example, ID 123 at 100×100 gives .../123/picture?width=100&height=100. The view is
	 * tagged with the URL so that a late result for a view retagged since is ignored. A null URL
	 * shows the placeholder.
	 */
	private void populateAvatarImage(String fbImageUrl, final ImageView imageView, String fbId) {

		String url = fbImageUrl;
		if (fbId != null) {
			URL facebookImageURL;
			try {
				facebookImageURL = new URL("https://graph.facebook.com/v2.1/" + fbId + "/picture?" + "width="
						+ avatarImageWidth + "&height=" + avatarImageHeight);
				url = facebookImageURL.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		try {
			imageView.setTag(url);
			ImageSize targetSize = new ImageSize(avatarImageWidth, avatarImageHeight);

			if (url != null) {
				ImageLoader.getInstance().loadImage(url, targetSize, imageLoaderDefaultOptions,
						new ImageLoadingListener() {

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

								// The image is applied only when the view's tag still equals the
								// loaded URI; a view with no tag gets the placeholder.
								if (imageView.getTag() != null) {
									if (imageView.getTag().equals(imageUri)) {
										imageView.setImageBitmap(loadedImage);
									}
								} else {
									imageView.setImageResource(R.drawable.no_avatar_image);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								imageView.setImageResource(R.drawable.no_avatar_image);
							}
						});

			} else {
				imageView.setImageResource(R.drawable.no_avatar_image);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Ignores friendRank and passes a rank of 0, which matches what getFriendRank gives a friend
	 * with no XP this period.
	 */
	private void openFriendComparision(Friend friend, int friendRank) {
		try {
			if (!friend.userID.equals(userInfo.userID)) {
				(getZaltatoApplication()).showFriendComparisionActivity(getActivity(), friend, getUserRank(), 0,
						false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Ignores a null friend and the user's own entry, and otherwise opens the comparison screen
	 * with both ranks. Exceptions are printed and the screen stays where it is.
	 */
	private void openFriendComparision(Friend friend) {

		try {

			if (friend != null) {
				if (!friend.userID.contentEquals(userInfo.userID)) {
					getZaltatoApplication().showFriendComparisionActivity(getActivity(), friend, getUserRank(),
							getFriendRank(friend), false);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the friend's one-based position in friendsSorted, matched by userID, or 0 when their
	 * XP for the period is not positive. Example: [A, B, C] with C at 50 XP gives 3. A friend
	 * absent from the list gives size + 1, here 4, and a null or empty list gives 1.
	 */
	private int getFriendRank(Friend friend) {
		int rank = 1;
		int periodXP = 0;
		if (rankBy.equals("Monthly"))
			periodXP = friend.thisMonthXP;
		else
			periodXP = friend.thisWeekXP;
		if (periodXP > 0) {
			if (friendsSorted != null && friendsSorted.size() > 0) {
				for (int i = 0; i < friendsSorted.size(); i++) {
					if (friendsSorted.get(i).userID.equals(friend.userID)) {
						return rank;
					}
					rank++;
				}
			}
		} else {
			rank = 0;
		}

		return rank;
	}

	/**
	 * Same rule as getFriendRank, using levelInfo's period XP and the user's own ID: 0 XP gives 0,
	 * otherwise the one-based position.
	 */
	private int getUserRank() {

		int rank = 1;
		int periodXP = 0;
		if (rankBy.equals("Monthly"))
			periodXP = levelInfo.thisMonthXP;
		else
			periodXP = levelInfo.thisWeekXP;
		if (periodXP > 0) {
			if (friendsSorted != null && friendsSorted.size() > 0) {
				for (int i = 0; i < friendsSorted.size(); i++) {
					if (friendsSorted.get(i).userID.equals(userInfo.userID))
						return rank;
					rank++;
				}
			}
		} else {
			rank = 0;
		}

		return rank;
	}

	private void clearListItemsSelection() {
	}

	/**
	 * A friendUUID argument containing average shows the ranking dialog; any other value is looked
	 * up in the DataLayer and opens a comparison. intentUsed is set only when the key is present.
	 */
	private void openActivityBasedOnIntent() {

		String friendID = "";
		if (intentUsed)
			return;
		if (arguments != null) {
			if (arguments.containsKey("friendUUID")) {

				friendID = arguments.getString("friendUUID");
				if (friendID.contains("average"))
					calculateAverages();
				else {

					Friend f = getDataLayer().getFriendInfo(friendID);
					openFriendComparision(f);
				}
				intentUsed = true;
			}
		}

	}

	/**
	 * Stores a boolean preference under the given file and key.
	 */
	private void savePreferences(final String key, final String keyName, final boolean value) {
		PreferenceHelper.putBooleanPreference(getActivity(), key, keyName, value);
	}

	/**
	 * FRIEND_REQUEST_CODE triggers a refresh when online. Code 202 reconnects to Facebook only
	 * when the result is RESULT_PERMISSION_GRANTED and the extra is true. Code 302 shows a toast
	 * only when the result is RESULT_SHARED and the extra is true. Every other code goes to the
	 * active Facebook session, which handles login results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FRIEND_REQUEST_CODE) {
			if (Funcs.isInternetReachable(getActivity())) {
				dbThread = new DatabaseUpdateAsyncTask();
				dbThread.execute();
				registerForUpdate();
			} else
				Toast.makeText(getActivity().getApplicationContext(),
						Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getActivity().getApplicationContext()),
						Toast.LENGTH_SHORT).show();
		} else if (requestCode == 202) {
			boolean status = data.getBooleanExtra("requestSatatus", false);

			// Success is recognised only when the result code equals RESULT_PERMISSION_GRANTED and the
			// requestSatatus extra is true.
			if (resultCode == FacebookPermissionRequestActivity.RESULT_PERMISSION_GRANTED && status) {

				try {
					String accessToken = FacebookHelper.getAccessToken(getActivity());
					ConnectToFacebook connectToFB = new ConnectToFacebook(getActivity(), getDataLayer().getUserInfo(),
							handler, accessToken, true, MessagesConstants.USER_RECONNECT_TO_FACEBOOK);
					connectToFB.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == 302) {
			boolean status = data.getBooleanExtra("requestSatatus", false);

			if (resultCode == FacebookShareAppActivity.RESULT_SHARED && status) {
				Toast.makeText(getActivity(),
						Funcs.getValueFromString(R.string.Toast_SuccessfullyShared, getActivity().getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}

	}

	/**
	 * Created with the fragment, so it runs on the thread that built the fragment, the UI thread.
	 * Message 4 shows bonus point text as floating text. Message 5 shows a toast, starts and
	 * registers a refresh, then empties and redraws the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case 4:
				// Bonus points response from the server
				((ZaltatoApplication) getActivity().getApplication()).showFloatingTextActivity(getActivity(),
						msg.getData().getString("ToastMessage"));
				break;

			case 5:

				Toast.makeText(FriendsFragment.this.getActivity(), msg.getData().getString("ToastMessage"),
						Toast.LENGTH_SHORT).show();
				dbThread = new DatabaseUpdateAsyncTask();
				dbThread.execute();
				registerForUpdate();

				// friends is emptied before loadData, so the list shows no rows until the
				// refresh's onPostExecute refills it through fetchData.
				friends.clear();
				loadData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A cancelled AsyncTask calls onCancelled in place of onPostExecute, so a stopped fragment
	 * never applies refresh results.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (dbThread != null) {
			dbThread.cancel(true);
			dbThread = null;
		}
	}

	/**
	 * Unregistering makes a refresh that finishes while paused skip onPostExecute's data and UI
	 * work, except turning off the spinner.
	 */
	@Override
	public void onPause() {
		FlurryHelper.endSession(getActivity());
		unregisterForUpdate();
		super.onPause();
	}

	/**
	 * Logs the screen view with entered_from and consumes any pending invite flags. It starts a
	 * refresh when the ranking period changed or when more than DATABASE_UPDATE_THRESHOLD_TIME has
	 * passed since the last applied refresh; otherwise it only notifies the search adapter.
	 */
	@Override
	public void onResume() {
		super.onResume();

		FlurryHelper.startSession(getActivity());

		Map<String, String> flurryEventParams = new HashMap<String, String>();
		flurryEventParams.put("entered_from", enteredFrom);
		FlurryHelper.logEvent("V:Friends", flurryEventParams);

		clearListItemsSelection();
		rankBy = PreferenceHelper.getStringPreference(getActivity(), "displayPrefs",
				"xpRankBy", "Weekly");
		// Force a refresh when the ranking period has changed
		if (!previousRankBy.equals(rankBy))
			dbUpdateTime = 130000000L;
		checkForPostsAndBonusPointsToBeGiven();
		// With a threshold of 360000 ms, a last refresh 200000 ms ago keeps the current data,
		// 400000 ms ago starts a new task, and the forced 130000000 value always exceeds it.
		if ((System.currentTimeMillis() - dbUpdateTime) > DatabaseUpdateAsyncTask.DATABASE_UPDATE_THRESHOLD_TIME) {
			dbThread = new DatabaseUpdateAsyncTask();
			dbThread.execute();
			registerForUpdate();

		} else {
			try {
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Each static flag is cleared before it is acted on, so each one is handled once. With the
	 * mPoints preference on, each set flag posts one InviteFriend event, up to four per call. The
	 * postInvite flag starts the Facebook share flow.
	 */
	private void checkForPostsAndBonusPointsToBeGiven() {

		if (UserPreferencesConstants.EMAIL_SENT) {
			UserPreferencesConstants.EMAIL_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints"))
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
		}
		if (UserPreferencesConstants.SMS_SENT) {
			UserPreferencesConstants.SMS_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints"))
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
		}
		if (UserPreferencesConstants.TWEET_SENT) {
			UserPreferencesConstants.TWEET_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints"))
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
		}
		if (UserPreferencesConstants.FACEBOOK_SENT) {
			UserPreferencesConstants.FACEBOOK_SENT = false;
			if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints"))
				new NXRRewardsManager(getActivity()).postEvent("InviteFriend");
		}
		if (FacebookConnectActivity.postInvite) {
			FacebookConnectActivity.postInvite = false;
			connectToFacebookAndPostInvite();
		}

	}

	/**
	 * Offline shows a toast. When not logged in, login starts and the session callback continues
	 * from there. When logged in, the share dialog activity (code 302) is preferred; without it, a
	 * user lacking publish permission goes to the permission request (code 202), and one who has
	 * it gets no action here.
	 */
	private void connectToFacebookAndPostInvite() {
		if (Funcs.isInternetReachable(getActivity())) {
			if (!FacebookHelper.isLoggedIn(getActivity())) {
				initFaceBookLogin();
			} else {
				if (FacebookDialog.canPresentShareDialog(getActivity().getApplicationContext(),
						FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					getZaltatoApplication().showFacebookShareAppActivity(getActivity(), 302);
				} else if (!hasPublishPermission()) {
					getZaltatoApplication().showFacebookPermissionRequestActivity(getActivity(), 202);
				}
			}
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getActivity().getApplicationContext()),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the active Facebook session into the state bundle so the Facebook SDK can restore it
	 * with the fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Collects the uid value of each map as a string, in order; each map must contain uid, or
	 * toString throws.
	 */
	private ArrayList<String> getFacebookNexercisers(ArrayList<HashMap<String, Object>> fbNexercisers) {

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < fbNexercisers.size(); i++) {
			HashMap<String, Object> map = fbNexercisers.get(i);
			String fbId = (map.get("uid").toString());
			list.add(fbId);
		}

		return list;
	}

	/**
	 * Returns true when any loaded friend has the same Facebook ID. A null list, a null argument
	 * or any exception from comparing, such as a missing fbID, gives false.
	 */
	private boolean isFacebookFriendAlreadyPresent(Friend data) {
		boolean return_value = false;
		try {
			if (friends == null) {
				return false;
			} else if (data == null) {
				return false;
			} else {

				for (int i = 0; i < friends.size(); i++) {
					if (data.fbID.compareTo(friends.get(i).fbID) == 0) {
						return true;
					}

				}
				return_value = false;
			}
		} catch (Exception e) {
			return_value = false;
		}
		return return_value;
	}

	/**
	 * Copies friends into a new friendsSorted, ordered by Friend's natural ordering. It builds the
	 * adapter through prepareItems, which also sets userPosition, resets the pinned-row flags,
	 * sets showCase the first time the list has rows, and installs the scroll listener that drives
	 * pull-to-refresh and the pinned rows.
	 */
	public void populateFriendsList() {

		friendsSorted = new ArrayList<Friend>();

		try {
			for (int x = 0; x < friends.size(); x++) {
				friendsSorted.add(friends.get(x));
				// Sorting after each add leaves the list in the same final order as one sort at
				// the end.
				Collections.sort(friendsSorted);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The layout and text view IDs go to ArrayAdapter's constructor, but getView is
			// overridden and builds every row itself.
			final FriendsListAdapter adapter = new FriendsListAdapter(getActivity(),android.R.layout.simple_list_item_1, android.R.id.text1, prepareItems());			
			homeList.setAdapter(adapter);

			homeList.setItemsCanFocus(true);
			isTopStickyRowLoaded = false;
			isBottomStickyRowLoaded = false;

			if (adapter.getCount() > 0 && !PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "showCase"))
				savePreferences("displayPrefs", "showCase", true);

			homeList.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					try {
						
						currentVisibleItem = firstVisibleItem;
						Log.i("==================", "================== currentVisibleItem : " + currentVisibleItem);
		
						// Pull-to-refresh only when the list is scrolled to the very top
						if (firstVisibleItem == 0) {

							// Refresh is enabled only when the first row's top edge is exactly at
							// the list top. With no rows, getChildAt returns null and the catch
							// below ends the callback.
							if (homeList.getChildAt(0).getTop() == 0)	
								refreshLayout.setEnabled(true);				
							else
								refreshLayout.setEnabled(false);			
						} else {
		
							refreshLayout.setEnabled(false);				
						}

						// Keep the current user's row pinned at the top or bottom while it is scrolled out of view
						if (totalItemCount != 0)
							if (firstVisibleItem >= userPosition) {
								View topRowView = mainView.findViewById(R.id.top_row);
								topRowView.setVisibility(View.VISIBLE);
								// Bound only once per adapter, because the row's content does not
								// change until populateFriendsList builds a new adapter and resets
								// this flag.
								if (!isTopStickyRowLoaded) {
									setStickyRow(topRowView);
									isTopStickyRowLoaded = true;
									topRowView.findViewById(R.id.viewDropShadowBottom).setVisibility(View.VISIBLE);

								}
								mainView.findViewById(R.id.bottom_row).setVisibility(View.GONE);
							} else {
								mainView.findViewById(R.id.top_row).setVisibility(View.GONE);
		
								int lastVisiblePosition = view.getLastVisiblePosition();
		
								if (lastVisiblePosition > userPosition
										|| (firstVisibleItem == 0 && lastVisiblePosition == totalItemCount - 1)) {
									mainView.findViewById(R.id.bottom_row).setVisibility(View.GONE);
								} else {
									View bottomRowView = mainView.findViewById(R.id.bottom_row);
									bottomRowView.setVisibility(View.VISIBLE);
									if (!isBottomStickyRowLoaded) {
										setStickyRow(bottomRowView);
										isBottomStickyRowLoaded = true;

										bottomRowView.findViewById(R.id.viewDropShadowTop).setVisibility(View.VISIBLE);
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

	/**
	 * Dismissable by back, by touching outside or by OK, whose listener does nothing beyond the
	 * default dismiss.
	 */
	private void showInfoDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		AlertDialog d = builder.create();
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	/**
	 * onPreExecute shows the spinner, doInBackground runs updateQueries on a worker thread and
	 * returns false on any exception, and onPostExecute hides the spinner. Only when the task is
	 * registered and succeeded does it reload the data, rebuild the list, record the time here and
	 * in Factory, and scroll back.
	 */
	protected class DatabaseUpdateAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written by registerForUpdate and unregisterForUpdate and read in onPostExecute, all on
		 * the UI thread.
		 */
		boolean activityIsRegistered = false;		

		protected void onPreExecute() {
			refreshLayout.setRefreshing(true);		
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				updateQueries();
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			refreshLayout.setRefreshing(false);
			if (activityIsRegistered && result) {
				previousVisibleItem = currentVisibleItem;
				fetchData();
				updateUIAfterDbUpdate();
				dbUpdateTime = System.currentTimeMillis();
				Factory.setFriendScreenLastUpdateTime(dbUpdateTime);
				// loadData installs a new adapter that starts at the top, so only a nonzero saved
				// row needs restoring.
				if (previousVisibleItem > 0)
					homeList.setSelection(previousVisibleItem);
			}

		}

		/**
		 * 360000 ms is six minutes; onResume compares it with the time since dbUpdateTime.
		 */
		private static final long DATABASE_UPDATE_THRESHOLD_TIME = 360000;
	}

	/**
	 * Redraws the list, banner, header and title from the data fetchData just reloaded.
	 */
	private void updateUIAfterDbUpdate() {

		loadData();
	}

	/**
	 * The order matters. The server data is written into the DataLayer here, then onPostExecute
	 * calls fetchData on the UI thread to re-read it into the fields that loadData displays. The
	 * uuid defaults to "" when no preference is stored.
	 */
	private void updateQueries() {
		String uuid = PreferenceHelper.getStringPreference(getActivity(), "UserPreferences",
				"uuid", "");
		// Runs on the worker thread. An exception in any step skips the later updates and makes
		// doInBackground return false.
		getDataLayer().updateNexercisers(uuid, getActivity());
		getDataLayer().updateUserInfo(uuid);
		getDataLayer().updateLevelInfo(uuid);
		getDataLayer().updateNexerciserFriendRequests(uuid);			
	}

	/**
	 * Makes the running refresh skip its data and UI work when it finishes; called from onPause.
	 */
	public void unregisterForUpdate() {

		if (dbThread != null)
			dbThread.activityIsRegistered = false;

	}

	/**
	 * Lets the running refresh apply its results; called right after each execute.
	 */
	public void registerForUpdate() {

		if (dbThread != null)
			dbThread.activityIsRegistered = true;
	}

	/**
	 * The DataLayer is shared through the application and needs an attached activity to reach it.
	 */
	protected DataLayer getDataLayer() {
		return (((ZaltatoApplication) getActivity().getApplication()).getDataLayerInstance());
	}

	/**
	 * The host must be a ContainerActivity; its shared helper owns the action bar header and
	 * pull-down message this fragment updates.
	 */
	public void initNavigationDrawerMenu() {

		mActionBarHelper = ((ContainerActivity) getActivity()).mActionBarHelper;
	}

	/**
	 * Hands navigation to the host ContainerActivity's find friends page.
	 */
	public void showAddFriendsDialog() {
		((ContainerActivity) getActivity()).navigateToFindFriendsPage();
	}
}
