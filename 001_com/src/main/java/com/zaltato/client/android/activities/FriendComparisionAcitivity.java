/*
 * Shows the app user and one other user side by side, with progress-bar comparisons of rank, XP,
 * active days, active time and medals, and controls to nudge, watch or remove that user. onCreate
 * builds the views, then loadData fills them from the local data layer and the launching intent,
 * then LoadUserAsyncTask calls fetchData off the main thread to refresh the other user from the
 * web service. fetchData writes shared fields (otherUser, otherUserInfo, otherUserLevelInfo, the
 * friendship and watch flags, shouldHideNotificationToggle) that the task's onPostExecute then
 * reads to redraw the screen. The click listeners set in this class are attached only in that
 * onPostExecute, after the first load finishes.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseKiipActivity;
import com.zaltato.client.android.components.NotificationButton;
import com.zaltato.client.android.components.ProgressBarFriendCompare;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.FriendDialogUtils;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sessionm.api.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendComparisionAcitivity extends BaseKiipActivity implements
		OnClickListener {

	/**
	 * Id passed to showDialog by the remove-friend menu item and matched in onCreateDialog.
	 */
	private static final int DIALOG_REMOVE_FRIEND = 0;
	private static final String TAG = "FriendComparisonActivity";
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;

	// Friendship state between the app user and the other user
	private boolean appUserIsFriendedBy;
	/**
	 * Both flags come from the user response in fetchData; isMutualFriend needs both true, and
	 * that result decides whether nudging is enabled.
	 */
	private boolean appUserIsFriendsWith;

	// Avatar images
	private int avatarImageWidth;
	/**
	 * Pixel size for both avatars, set by setUserAvatarWidthAndHeight and left at 0 if that lookup
	 * throws; it sizes both image views and the remote picture request.
	 */
	private int avatarImageHeight;
	ImageView youImage;
	ImageView otherImage;

	// This will be true if called from the average friend activity.
	boolean avgFriends = false;
	private NotificationButton notificationToggle;

	// Labels, etc
	TextView youName;
	TextView otherName;

	RelativeLayout youLayout;
	RelativeLayout otherLayout;

	Button nudgeFriend;

	// Other user
	Friend otherUser;

	// Data
	UserInfo youUser;
	/**
	 * Set only by a successful fetchData; onPostExecute reads otherUserInfo for the other user's
	 * time offset, and openFriendProfile needs otherUserLevelInfo.
	 */
	UserInfo otherUserInfo;
	LevelInfo otherUserLevelInfo;
	LevelInfo ownLevelInfo;

	// Ranks
	int friendRank;
	/**
	 * Read from intent extras; 0 is the default when an extra is missing and is shown as the
	 * not-available text instead of a number.
	 */
	int userRank;

	// Progress bars
	ProgressBarFriendCompare compareRank, compareDays, compareTime, compareMedal,
			compareXPEarned;
	DisplayImageOptions imageLoaderDefaultOptions;

	private Activity mActivity;
	TextView otherGMT;
	TextView youGMT;

	private NXRRewardsManager mNxrManager;
	/**
	 * Passed to the rewards manager in initComponents as its callback handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SESSIONM_ACHIEVEMENT_UPDATED:

			}
		}
	};

	User mSessionmUser;

	private NxrActionBarMenuHelper mActionBarHelper;

	private Menu mOptionsMenu;

	/**
	 * Set by LoadUserAsyncTask from the feature flags and mutual friendship, then sent with each
	 * nudge request.
	 */
	boolean enableNudge;

	private boolean isWatching;
	/**
	 * isWatched comes from fetchData and sets the starting state of the notification toggle and
	 * its on/off label.
	 */
	private boolean isWatched;

	// The NXR ID of the friend who you are comparing yourself against
	String friendUUID;
	/**
	 * The app user's uuid from preferences, passed with the user request in fetchData.
	 */
	String userId = null;
	ImageView infoGMT;
	TextView txtNotificationStatus, txtNotificationLabel, txtOtherLastName;
	ProfilePictureLoader profilePictureLoader;
	/**
	 * Set true when fetchData throws and false when it completes; loadData and LoadUserAsyncTask
	 * hide the toggle and its two labels while it is true. It starts false, so the toggle is
	 * visible before the first fetch.
	 */
	private boolean shouldHideNotificationToggle = false;

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	/**
	 * True only when each side has friended the other.
	 */
	private boolean isMutualFriend() {
		if (appUserIsFriendedBy && appUserIsFriendsWith)
			return true;
		else
			return false;
	}

	protected ProgressDialog progressDialog = null;

	/**
	 * Opens the home page with state 2 from the app user's medal score; the listeners below differ
	 * only in the state value or, for the other user's scores, open a friend profile tab when
	 * otherUser is known.
	 */
	OnClickListener medalListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			args.putInt("state", 2);
			showHomePage(args);
		}
	};

	OnClickListener statListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			args.putInt("state", 1);
			showHomePage(args);
		}
	};

	OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			args.putInt("state", 1);
			showHomePage(args);
		}
	};

	OnClickListener medalOtherListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (otherUser != null)
				openFriendProfile(otherUser.userID, FriendProfileActivity.LOAD_MEDALS_TAB);
			else {
				Bundle args = new Bundle();
				args.putInt("state", 2);
				showHomePage(args);
			}
		}
	};

	OnClickListener statOtherListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (otherUser != null)
				openFriendProfile(otherUser.userID, FriendProfileActivity.LOAD_STATS_TAB);
			else {
				Bundle args = new Bundle();
				args.putInt("state", 1);
				showHomePage(args);
			}
		}
	};

	OnClickListener activityOtherListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (otherUser != null)
				openFriendProfile(otherUser.userID, FriendProfileActivity.LOAD_ACTIVITY_TAB);
			else {
				Bundle args = new Bundle();
				args.putInt("state", 3);
				showHomePage(args);
			}

		}
	};

	/**
	 * friendUserId is not read; the profile is built from otherUser and otherUserLevelInfo.
	 * otherUserLevelInfo is set only by a successful fetchData, so before that the user sees a
	 * try-again toast instead. When offline this returns with no message.
	 */
	private void openFriendProfile(String friendUserId, int tab) {
		if(!Funcs.isInternetReachable(this))
			return;

		if (otherUser != null && otherUserLevelInfo != null)
			getZaltatoApplication().showFriendProfileActivity(mActivity, otherUser, otherUserLevelInfo, tab);
		else
			Toast.makeText(
					this,
					Funcs.getValueFromString(R.string.Toast_SomethingWentWrongTryAgain, getApplicationContext()),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a cancellable message dialog whose single OK button only dismisses it; used by the
	 * time-offset info icon.
	 */
	private void showInfoDialog(String string) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(string);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
					}
				});

		AlertDialog aDialog = builder.create();
		aDialog.setCanceledOnTouchOutside(true);
		aDialog.show();
	}

	/**
	 * CLEAR_TOP brings an existing ContainerActivity forward and finishes the activities above it
	 * instead of stacking a new copy; the caller's extras travel with open_fragment set to 1.
	 */
	private void showHomePage(Bundle args) {
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(args);
		intent.putExtra("open_fragment", 1);
		Log.e("", "----> starting container");
		startActivity(intent);
	}

	/**
	 * The friend argument is not read; this always opens otherUser's stats tab, so callers check
	 * otherUser for null first, as onClick does.
	 */
	public void OpenOtherUserProfile(Friend friend) {
		openFriendProfile(otherUser.userID, FriendProfileActivity.LOAD_STATS_TAB);
	}
	
	// Called when loading
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initComponents must run before loadData, since loadData writes into its views and uses
		// the avatar size it sets; loadData must run before the task, since fetchData builds its
		// URL from otherUser.
		super.onCreate(savedInstanceState);
		initComponents();
		loadData();

		new LoadUserAsyncTask().execute();

	}

	/**
	 * Shared data layer held by the application object; loadData reads the app user's data and,
	 * without a friend extra, the friend's data from it.
	 */
	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	/**
	 * Runs on the LoadUserAsyncTask worker thread and does network I/O, so it must not be called
	 * on the main thread. Any exception, including one from a null otherUser, ends it early and
	 * marks the toggle hidden; fields assigned before the failure keep their new values.
	 */
	public void fetchData() {

		Model model = new Model(this);

		try {
			// Requests the other user with level info, e.g. id abc gives USER_URL followed by
			// abc?levelInfo=y, passing the app user's stored uuid.
			String response = WebServiceHelper.INSTANCE.getFromWebService(
					APIConstants.USER_URL + this.otherUser.userID
							+ "?levelInfo=y", userId);

			HashMap<String, Object> responseMap = Funcs.castObjectToHashMap(GsonHelper.INSTANCE
					.parse(response).get("user"));

			otherUserInfo = model.parseUserInfo(Funcs
					.castObjectToHashMap(responseMap.get("userInfo")));
			otherUserLevelInfo = model.parseLevelInfo(responseMap);

			// Each value is copied only when the server sent it, so a field missing from the
			// response keeps what the intent or data layer supplied.
			if (otherUserLevelInfo.thisWeekActiveSeconds != null) {
				otherUser.thisWeekActiveSeconds = otherUserLevelInfo.thisWeekActiveSeconds;
			}
			if (otherUserLevelInfo.thisMonthActiveSeconds != null) {
				otherUser.thisMonthActiveSeconds = otherUserLevelInfo.thisMonthActiveSeconds;
			}
			if (otherUserLevelInfo.thisWeekActiveDays != null) {
				otherUser.thisWeekActiveDays = otherUserLevelInfo.thisWeekActiveDays;
			}
			if (otherUserLevelInfo.thisMonthActiveDays != null) {
				otherUser.thisMonthActiveDays = otherUserLevelInfo.thisMonthActiveDays;
			}

			if (otherUserLevelInfo.thisWeekXP != null) {
				otherUser.thisWeekXP = otherUserLevelInfo.thisWeekXP;
			}
			if (otherUserLevelInfo.thisMonthXP != null) {
				otherUser.thisMonthXP = otherUserLevelInfo.thisMonthXP;
			}

			if (otherUserInfo.fbID != null) {
				otherUser.fbID = otherUserInfo.fbID;
			}
			if (otherUserInfo.fbImageUrl != null) {
				otherUser.fbImageUrl = otherUserInfo.fbImageUrl;
			}
			if (otherUserInfo.firstName != null) {
				otherUser.firstName = otherUserInfo.firstName;
			}
			if (otherUserInfo.lastName != null) {
				otherUser.lastName = otherUserInfo.lastName;
			}

			if (otherUserInfo.middleName != null) {
				otherUser.middleName = otherUserInfo.middleName;
			}
			if (otherUserInfo.userID != null) {
				otherUser.userID = otherUserInfo.userID;
			}
			if (otherUserInfo.userLevel != null) {
				otherUser.userLevel = otherUserInfo.userLevel;
			}
			if (otherUserInfo.totalMedalCount != null) {
				otherUser.totalMedalCount = otherUserInfo.totalMedalCount;
			}
			if (otherUserInfo.userSettings != null) {
				otherUser.userSettings = otherUserInfo.userSettings;
			}
			
			
			isWatching = Funcs.getBooleanValue(responseMap,"isWatching");
			isWatched = Funcs.getBooleanValue(responseMap,"isWatched");
			appUserIsFriendsWith = Funcs.getBooleanValue(responseMap,"appUserIsFriendsWith");
			appUserIsFriendedBy = Funcs.getBooleanValue(responseMap,"appUserIsFriendedBy");

			// Called after all copies above, so it receives the merged object.
			otherUser.setFriendInfo(otherUser);
			shouldHideNotificationToggle = false;

		}catch(Exception e){
			// A failed fetch hides the watch toggle until a later fetch succeeds.
			shouldHideNotificationToggle = true;
		}
	}
	
	/**
	 * Must run first in onCreate, because setContentView here creates every view the other methods
	 * use.
	 */
	public void initComponents() {

		setContentView(R.layout.freind_comparision);
		mActivity = this;

		youImage = (ImageView) findViewById(R.id.imgYouImage);
		otherImage = (ImageView) findViewById(R.id.imgOtherImage);
		youName = (TextView) findViewById(R.id.txtYouName);
		otherName = (TextView) findViewById(R.id.txtOtherName);

		otherGMT = (TextView)findViewById(R.id.gmtOther);
		youGMT = (TextView)findViewById(R.id.gmtYou);

		txtOtherLastName = (TextView)findViewById(R.id.txtOtherLastName);

		youLayout = (RelativeLayout) findViewById(R.id.layoutYou);
		otherLayout = (RelativeLayout) findViewById(R.id.layoutOther);
		nudgeFriend = (Button) findViewById(R.id.btnNudgeUser);
		notificationToggle = (NotificationButton) findViewById(R.id.notificationToggle);
		txtNotificationStatus = (TextView)findViewById(R.id.txtNotificationStatus);
		txtNotificationLabel = (TextView)findViewById(R.id.txtNotificationLabel);
		
		compareRank = (ProgressBarFriendCompare) findViewById(R.id.progressItemRank);
		compareXPEarned = (ProgressBarFriendCompare) findViewById(R.id.progressItemXPEarned);
		compareDays = (ProgressBarFriendCompare) findViewById(R.id.progressItemDays);
		compareTime = (ProgressBarFriendCompare) findViewById(R.id.progressItemTime);
		compareMedal = (ProgressBarFriendCompare) findViewById(R.id.progressItemMedals);

		infoGMT = (ImageView)findViewById(R.id.infoGMT);

		// Avatars are cached in memory and on disk; an empty URL or a failed load uses the
		// no-avatar drawable.
		this.imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image).build();

		profilePictureLoader = new ProfilePictureLoader(this, true);

		avgFriends = getIntent().getBooleanExtra("avgFriends", false);
		this.userId = PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid");	
		mNxrManager = new NXRRewardsManager(this);
		mNxrManager.setCallBackHandler(handler);

		mSessionmUser = mNxrManager.getSessionUser();

		// Both image views get the same size, which loadData then reuses for the picture request.
		setUserAvatarWidthAndHeight();
		youImage.getLayoutParams().width = avatarImageWidth;
		youImage.getLayoutParams().height = avatarImageHeight;
		
		otherImage.getLayoutParams().width = avatarImageWidth;
		otherImage.getLayoutParams().height = avatarImageHeight;

		initNavigationDrawerMenu();

	}

	public void initNavigationDrawerMenu()
	{
		mActionBarHelper = new NxrActionBarMenuHelper(this);
		// The header title is set only when the helper provides a header view.
		if(mActionBarHelper.getHeaderView()!=null) {

			mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(R.string.page_title_frnds_compare, getApplicationContext()));
		}
	}

	/**
	 * True only when the text parses as a JSON object; a JSON array or plain text returns false.
	 */
	public boolean isJSONValid(String test) {    
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}

	// Loads information
	public void loadData() {

		// The app user's data comes from the data layer; the other user comes from a parcelable
		// friend extra if present, otherwise from a data-layer lookup of friendUUID, which stays
		// null when that extra is absent too.
		youUser = getDataLayer().getUserInfo();
		ownLevelInfo = getDataLayer().getLevelInfo();

		Intent intent = getIntent();
		if (intent.hasExtra("friend")) {
			otherUser = (Friend) intent.getParcelableExtra("friend");
		} else {
			if (intent.hasExtra("friendUUID"))
				friendUUID = intent.getStringExtra("friendUUID");
			otherUser = getDataLayer().getFriendInfo(friendUUID);
		}

		if (intent.hasExtra("userRank"))
			userRank = intent.getIntExtra("userRank", 0);
		if (intent.hasExtra("friendRank")) {
			friendRank = intent.getIntExtra("friendRank", 0);
		}
		Log.e("", "----> userRank=" + userRank);
		Log.e("", "----> friendRank=" + friendRank);
		// Everything below needs otherUser; runs before any fetch, so shouldHideNotificationToggle
		// is still false here and the toggle is shown.
		if (otherUser != null) {
			
			compareRank.setScores(userRank, friendRank,
					Funcs.getValueFromString(R.string.General_Rank, getApplicationContext()), true);
			// Example: userRank 4 and friendRank 0 set the bar from 4 and 0, then replace the
			// friend's score text with the not-available string.
			if(userRank == 0)
				compareRank.setYouScoreText(Funcs.getValueFromString(R.string.General_NA, getApplicationContext()));
			if(friendRank == 0)
				compareRank.setOtherScoreText(Funcs.getValueFromString(R.string.General_NA, getApplicationContext()));
			// Hidden until the friendship state has been loaded
			nudgeFriend.setVisibility(View.INVISIBLE);
			compareXPEarned.setScores(
					ownLevelInfo.getXPFieldFromRankBy(mActivity),
					otherUser.getXPFieldFromRankBy(mActivity),
					Funcs.getValueFromString(R.string.General_XPEarned, getApplicationContext()), mActivity);

			


			String userImageUrl = otherUser.fbImageUrl;
			// A non-null fbID replaces fbImageUrl with a graph picture URL sized to the avatar,
			// e.g. 200 by 200 gives picture?width=200&height=200; otherwise fbImageUrl is used as
			// is.
			if (otherUser.fbID != null)
			{
				try {
					userImageUrl = new URL("https://graph.facebook.com/v2.1/" + otherUser.fbID + "/picture?width="+avatarImageWidth+"&height="+avatarImageHeight).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			
			ImageSize imageSize = new ImageSize(avatarImageWidth, avatarImageHeight);
			// loadImage has no target view, so the bitmap reaches otherImage only through
			// onLoadingComplete; imageSize bounds the decoded bitmap.
			ImageLoader.getInstance().loadImage(userImageUrl, imageSize, imageLoaderDefaultOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                	otherImage.setImageBitmap(loadedImage);
				}
			});

			otherName.setText(otherUser.firstName);
			txtOtherLastName.setText(otherUser.lastName);

			if(shouldHideNotificationToggle){
				notificationToggle.setVisibility(View.GONE);
				txtNotificationStatus.setVisibility(View.GONE);
				txtNotificationLabel.setVisibility(View.GONE);
			}
			else{
				notificationToggle.setVisibility(View.VISIBLE);
				txtNotificationStatus.setVisibility(View.VISIBLE);
				txtNotificationLabel.setVisibility(View.VISIBLE);
			}
			
			profilePictureLoader.SetUserAvatarImage(youImage);

		

		}

	}

	
	/**
	 * Any exception leaves both sizes at their previous values, which are 0 on the first call.
	 */
	public void setUserAvatarWidthAndHeight() {
		try {
			int[] resolution = Funcs.getFriendProfilePicResolution(this);
			avatarImageWidth = resolution[0]; 
			avatarImageHeight = resolution[1]; 
		} catch (Exception e) {
		}
	}

	
	/**
	 * Sends a nudge for otherUser with the app user's first name and the current enableNudge flag
	 * off the main thread, then toasts the server's answer.
	 */
	private class NudgeUserAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Model model = new Model(mActivity);
			String result = model.nudgeUserCall(otherUser.userID, youUser.firstName, enableNudge);
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			// A null response shows nothing and a non-JSON one is shown raw as a short toast. JSON
			// with info toasts its text only for statusCode 200; JSON with error toasts
			// errorMessage only for statusCode 555; parse errors are swallowed silently.
			if(response != null)
			{
				if(isJSONValid(response))
				{
					try
					{
						JSONObject jObj = new JSONObject(response);
						if (jObj.has("info"))
						{
							JSONObject info_obj = jObj.getJSONObject("info");
							if (info_obj.has("statusCode"))
							{
								int statuscode = info_obj.getInt("statusCode");
								// message takes precedence; title is read only when message is
								// absent, e.g. an info object with statusCode 200 and title T
								// toasts T.
								if (info_obj.has("message"))
								{
									String message = info_obj.getString("message");
									if (statuscode == 200 && message != null)
									{
										Funcs.showLongToast(message, mActivity);
									}
								}
								else if(info_obj.has("title"))
								{
									String title = info_obj.getString("title");
									if (statuscode == 200 && title != null)
									{
										Funcs.showLongToast(title, mActivity);
									}
								}
							}
						}

						else if (jObj.has("error"))
						{
							JSONObject error_obj = jObj.getJSONObject("error");
							if (error_obj.has("statusCode"))
							{
								int statusCode = error_obj.getInt("statusCode");
								if (error_obj.has("errorMessage"))
								{
									String errorMessage = error_obj.getString("errorMessage");
									if (statusCode == 555 && errorMessage != null)
									{
										Funcs.showLongToast(errorMessage, mActivity);
									}
								}
							}
						}
					}
					catch (JSONException e)
					{
					}
				}
				else
				{
					Funcs.showShortToast(response, mActivity);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference, except the nudge button, matched by id. The other user's
		// image, name and panel open the stats tab when otherUser is known; the app user's views
		// always open the home page with state 1.
		if (v == otherImage) {
			if (otherUser != null)
				OpenOtherUserProfile(otherUser);
		} else if (v == otherName || v == otherLayout) {
			if (otherUser != null)
				openFriendProfile(otherUser.userID, FriendProfileActivity.LOAD_STATS_TAB);
			else {
				Bundle args = new Bundle();
				args.putInt("state", 1);
				showHomePage(args);
			}
		} else if (v == youImage || v == youName || v == youLayout) {
			Bundle args = new Bundle();
			args.putInt("state", 1);
			showHomePage(args);
		} else if (v.getId() == R.id.btnNudgeUser) {
			new NudgeUserAsyncTask().execute();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// With no otherUser no dialog is created. The activity keeps a created dialog per id, so
		// the userID captured below is the one at first use.
		case DIALOG_REMOVE_FRIEND:
			if (otherUser == null)
				break;
			dialog = FriendDialogUtils.getRemoveFriendDialog(mActivity, otherUser.userID, new FriendDialogUtils.SimpleFriendCallbacks() {
				@Override
				public void onPostExecute(Boolean result) {
					// Closes the screen only on an explicit true result; null or false keeps it
					// open.
					if(result != null && result == true)
						finish();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Only allow removing friends if it is NOT a corporate friend
		if(!this.getIntent().hasExtra("isCorporate"))
		{
			// Added before menu_settings is inflated, so the remove item precedes the settings
			// items.
			MenuItemCompat.setShowAsAction(menu.add(0, R.id.custom_menu_remove_friend, 0, "Remove Friend").setIcon(R.drawable.ic_remove), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		// Kept and handed to the action bar helper so both work with the same menu.
		mOptionsMenu = menu; 
		
		if (mActionBarHelper != null)
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			FriendComparisionAcitivity.this.finish();
			break;
		case R.id.custom_menu_remove_friend:
			// The user cache is marked invalid before the dialog opens, so it stays invalid even
			// if the user cancels.
			CacheConstants.makeUserCacheInvaid();
			showDialog(DIALOG_REMOVE_FRIEND);
			break;
		case R.id.menu_refresh:
			// Refresh reruns the whole load; offline it only shows a toast.
			if (Funcs.isInternetReachable(this))
				new LoadUserAsyncTask().execute();
			else 
				Toast.makeText(this.getApplicationContext(), 
						Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
			break;
		}

		return itemSelected;
	}
	
	@Override
	public void onPause() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	// Sets all the listeners
	public void setListeners() {

		otherImage.setOnClickListener(this);
		otherName.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		youImage.setOnClickListener(this);
		youName.setOnClickListener(this);
		youLayout.setOnClickListener(this);
		nudgeFriend.setOnClickListener(this);
		compareRank.setListenerForYouScore(statListener);
		compareRank.setListenerForOtherScore(statOtherListener);
		compareXPEarned.setListenerForYouScore(statListener);
		compareXPEarned.setListenerForOtherScore(statOtherListener);
		compareDays.setListenerForYouScore(activityListener);
		compareDays.setListenerForOtherScore(activityOtherListener);
		compareTime.setListenerForYouScore(activityListener);
		compareTime.setListenerForOtherScore(activityOtherListener);
		compareMedal.setListenerForYouScore(medalListener);
		compareMedal.setListenerForOtherScore(medalOtherListener);
		notificationToggle.setToggleCallbacks(toggleCallbacks );
		
		infoGMT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showInfoDialog(MessagesConstants.GMT_INFO);
			}
		});
	}

	/**
	 * Checked sends a PUT with an empty body to the watch URL for otherUser and unchecked sends a
	 * DELETE; the userID argument is not read, and the uuid is read again from preferences on each
	 * toggle.
	 */
	private NotificationButton.ToggleCallbacks toggleCallbacks = new NotificationButton.ToggleCallbacks() {

		// Watches or unwatches the other user on the server
		@Override
		public boolean toggle(boolean isChecked, String userID) {
			// record stays false if either request throws; the catch swallows the error and
			// onPostToggled then shows the retry toast.
			boolean record = false;
			String userId = PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid");	
			String url = APIConstants.WATCH_URL + otherUser.userID;
			try {
				if (isChecked) {
					WebServiceHelper.INSTANCE.putOnWebService(url, userId, "");
				} else {
					WebServiceHelper.INSTANCE.deleteFromWebService(url, userId);
				}
				record = true;
			} catch (Exception e) {}
			
			return record;
		}

		@Override
		public void onPreToggled() {
		}

		@Override
		public void onPostToggled(boolean record, boolean isChecked) {
			// On success the label follows the new state: checked gives on in primary blue,
			// unchecked gives off in black; on failure only a toast is shown and the label is
			// unchanged.
			if (record) {
				if (isChecked) {
					Toast.makeText(mActivity, Funcs.getValueFromString(R.string.Toast_YouWillNotifiedUser, getApplicationContext()),
							Toast.LENGTH_SHORT).show();
					txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_on, getApplicationContext()));
					txtNotificationStatus.setTextColor(getResources().getColor(R.color.primary_blue));
				} else {
					Toast.makeText(mActivity, Funcs.getValueFromString(R.string.Toast_YouWontNotifiedUser, getApplicationContext()),
							Toast.LENGTH_SHORT).show();
					txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_off, getApplicationContext()));
					txtNotificationStatus.setTextColor(Color.BLACK);
					
				}
			} else {
				Toast.makeText(mActivity, Funcs.getValueFromString(R.string.Toast_SomethingWentWrongTryAgain, getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * Started from onCreate and from the refresh menu item. doInBackground returns true even
	 * offline or after a failed fetch, so onPostExecute always redraws with whatever the fields
	 * hold.
	 */
	private class LoadUserAsyncTask extends AsyncTask<Void, Void, Boolean> {

		boolean response = false;
		long startTimeMillis, stopTimeMillis, timeDelay;
		@Override
		protected Boolean doInBackground(Void... params) {
			// Raises the worker thread to maximum priority for the fetch.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			if (Funcs.isInternetReachable(mActivity))
				fetchData();

			response = true;

			return response;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Hide the progress indicator in the action bar
			if(mActionBarHelper != null)
				mActionBarHelper.hideActionBarProgress();
			
			// Only update the scores if we have the friend's data
			if (otherUser != null)
			{
				// Update columns for prog bars
				compareRank.setScores(userRank, friendRank, Funcs.getValueFromString(R.string.General_Rank, getApplicationContext()), true);
				if(userRank == 0)
					compareRank.setYouScoreText(Funcs.getValueFromString(R.string.General_NA, getApplicationContext()));
				if(friendRank == 0)
					compareRank.setOtherScoreText(Funcs.getValueFromString(R.string.General_NA, getApplicationContext()));
				compareXPEarned.setScores(ownLevelInfo.getXPFieldFromRankBy(mActivity), otherUser.getXPFieldFromRankBy(mActivity), Funcs.getValueFromString(R.string.General_XPEarned, getApplicationContext()), mActivity);
				compareDays.setScores(ownLevelInfo.getActiveDays(mActivity), otherUser.getActiveDays(mActivity), Funcs.getValueFromString(R.string.General_DaysNexercised, getApplicationContext()), mActivity);
				compareTime.setScores(ownLevelInfo.getActiveTime(mActivity), otherUser.getActiveTime(mActivity), Funcs.getValueFromString(R.string.General_TimeNexercised, getApplicationContext()), mActivity);
				compareTime.setYouScoreText(ownLevelInfo.getZaltatoTime(mActivity));
				compareTime.setOtherScoreText(otherUser.getZaltatoTime(mActivity));
				// totalMedalCount is an Integer that may be null; a null one throws in intValue
				// and the catch skips the medal bar without stopping the rest of the redraw.
				try {
					compareMedal.setScores(youUser.totalMedalCount.intValue(), otherUser.totalMedalCount.intValue(), Funcs.getValueFromString(R.string.General_Medals, getApplicationContext()), null);
				} catch (Exception e) {
				}
			}
				
			// Nudging is only enabled for mutual friends who have not disabled nudges
			try {
					// Exceptions, such as from a null otherUser or null flag set, are swallowed
					// and leave the button's visibility unchanged. A button shown as disabled
					// still has its click listener and sends the nudge with enableNudge false.
					if (otherUser.enabledFeaturesFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES) || !isMutualFriend())
					{	
						nudgeFriend.setVisibility(View.VISIBLE);
						nudgeFriend.setBackgroundResource(R.drawable.blue_zaltato_button_bg_rounded_disabled);
						enableNudge = false;
					}
					else
					{
						nudgeFriend.setBackgroundResource(R.drawable.blue_zaltato_button_bg_rounded);
						nudgeFriend.setVisibility(View.VISIBLE);
						enableNudge = true;
					}
			} catch (Exception e) {
			}
			
			profilePictureLoader.SetUserAvatarImage(youImage);

			youName.setText(Funcs.getValueFromString(R.string.text_you, getApplicationContext()));

			if(shouldHideNotificationToggle){
				notificationToggle.setVisibility(View.GONE);
				txtNotificationStatus.setVisibility(View.GONE);
				txtNotificationLabel.setVisibility(View.GONE);
			}
			else{
				notificationToggle.setVisibility(View.VISIBLE);
				txtNotificationStatus.setVisibility(View.VISIBLE);
				txtNotificationLabel.setVisibility(View.VISIBLE);
			}
			
			
			// Follows isWatched from the last successful fetch; it stays false if no fetch has
			// succeeded.
			notificationToggle.setIsWatched(isWatched);

			if(isWatched){
				txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_on, getApplicationContext()));
				txtNotificationStatus.setTextColor(getResources().getColor(R.color.primary_blue));

			}
			else{
				txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_off,getApplicationContext() ));
				txtNotificationStatus.setTextColor(Color.BLACK);
				
			}


			// otherUserInfo exists only after a successful fetch, so otherwise the other user's
			// offset text is left unchanged.
			if(otherUserInfo != null && otherUserInfo.offset != null)
				otherGMT.setText(Funcs.getOffsetValue(otherUserInfo.offset));

			if(youUser.offset != null)
				youGMT.setText(Funcs.getOffsetValue(youUser.offset));

			infoGMT.setVisibility(View.VISIBLE);

			// Later refreshes set the same view click listeners again, which replaces rather than
			// adds them.
			setListeners();
			stopTimeMillis = System.currentTimeMillis();
			// Elapsed load time in milliseconds, measured from onPreExecute.
			timeDelay = stopTimeMillis - startTimeMillis;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Show the progress indicator at the top while we load things
			try {
				// Exceptions from showing the progress indicator are swallowed so the load still
				// starts.
				if(mActionBarHelper != null)
					mActionBarHelper.showActionBarProgress();
			} catch (Exception e) {
			}
			
			startTimeMillis = System.currentTimeMillis();
		}



	}

}
