/*
 * Shows a side-by-side comparison of the signed-in user and one coworker: rank, XP earned, active
 * days, active time and medals. onCreate first runs initComponents to bind views, size the avatars
 * and read the stored uuid. It then runs loadData to draw what the intent and the local data layer
 * already hold, and starts LoadUserAsyncTask. In the background, fetchData requests the coworker's
 * record and merges the non-null fields into otherUser. It also sets the watch, friendship and
 * hide-toggle flags, which onPostExecute later reads on the UI thread to redraw the bars, the
 * nudge button, the watch toggle and the offsets. Taps either open the coworker's profile or
 * return to ContainerActivity with a "state" extra.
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
import com.zaltato.client.android.components.ProgressBarCoworkerCompare;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.EnabledFeatures;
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

public class CoworkerComparisionActivity extends BaseKiipActivity implements
		OnClickListener {

	private static final String TAG = "FriendComparisonActivity";
	/**
	 * Dialog id passed to showDialog from the remove-friend menu item and matched in
	 * onCreateDialog.
	 */
	private static final int DIALOG_REMOVE_FRIEND = 0;
	/**
	 * Message code checked by the handler that is registered with the rewards manager in
	 * initComponents.
	 */
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	/**
	 * Read from the intent only when no "friend" Parcelable is supplied; it is then used as the
	 * key for the data-layer lookup.
	 */
	String friendUUID;
	/**
	 * Ranks come from intent extras and stay 0 when absent; a friendRank of 0 is displayed as the
	 * N/A string instead of a number.
	 */
	int friendRank;
	int userRank;
	ImageView otherImage;
	ImageView youImage;
	RelativeLayout otherLayout;
	RelativeLayout youLayout;
	ImageView infoGMT;
	TextView otherGMT;
	TextView youGMT;
	TextView txtNotificationStatus, txtNotificationLabel;

	ProgressBarCoworkerCompare compareRank, compareXPEarned, compareDays,
			compareTime, compareMedal;

	/**
	 * The coworker being compared. It is taken from the intent or the data layer in loadData, then
	 * overwritten field by field in fetchData. When it is null, taps on the other side fall back
	 * to the home page.
	 */
	Coworkers otherUser;
	UserInfo otherUserInfo;
	UserInfo userInfo;
	UserInfo youUser;
	/**
	 * Own level data from the data layer; it supplies the "you" side of the XP, days and time
	 * bars.
	 */
	LevelInfo ownLevelInfo;
	/**
	 * Set only by fetchData, so it stays null until a background load succeeds; openFriendProfile
	 * refuses to open the profile while it is null.
	 */
	LevelInfo otherUserLevelInfo;
	DisplayImageOptions imageLoaderDefaultOptions;
	/**
	 * Filled by setUserAvatarWidthAndHeight; both stay 0 if the resolution lookup throws.
	 */
	private int avatarImageWidth, avatarImageHeight;
	TextView otherName;
	TextView txtOtherLastName;
	TextView youName;

	/**
	 * Decided in LoadUserAsyncTask.onPostExecute and passed to the nudge call: true only for
	 * mutual friends whose feature flags do not disable nudges.
	 */
	boolean enableNudge;
	Button nudgeFriend;
	ProfilePictureLoader profilePictureLoader;
	boolean avgFriends = false;
	/**
	 * Set true when fetchData throws and false when it completes; it controls whether the watch
	 * toggle and its two labels are shown.
	 */
	private boolean shouldHideNotificationToggle = false;

	protected ProgressDialog progressDialog = null;
	private NotificationButton notificationToggle;
	private NXRRewardsManager mNxrManager;
	User mSessionmUser;
	/**
	 * Watch and friendship flags are read from the top-level fetched user map, not from its
	 * userInfo part.
	 */
	private boolean isWatching;
	private boolean isWatched;
	private Activity mActivity;
	private boolean appUserIsFriendsWith;
	private boolean appUserIsFriendedBy;

	private NxrActionBarMenuHelper mActionBarHelper;
	private Menu mOptionsMenu;
	/**
	 * Stored uuid of the signed-in user, sent with the GET in fetchData.
	 */
	String userId = null;
	
	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) this.getApplication();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SESSIONM_ACHIEVEMENT_UPDATED:
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Both directions are required. For example, appUserIsFriendsWith true with
	 * appUserIsFriendedBy false gives false, which leaves the nudge button disabled.
	 */
	private boolean isMutualFriend() {
		return appUserIsFriendedBy && appUserIsFriendsWith;
	}

	/**
	 * Taps on the user's own medal score go to the home screen with state 2; the stat and activity
	 * listeners below use state 1.
	 */
	OnClickListener medalListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundles = new Bundle();
			bundles.putInt("state", 2);
			showHomePage(bundles);
		}
	};

	OnClickListener statListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundles = new Bundle();
			bundles.putInt("state", 1);
			showHomePage(bundles);

		}
	};

	OnClickListener activityListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundles = new Bundle();
			bundles.putInt("state", 1);
			showHomePage(bundles);

		}
	};

	/**
	 * Does nothing when offline. It needs both otherUser and otherUserLevelInfo, and the latter
	 * exists only after fetchData succeeds, so taps before the first load finishes show the retry
	 * toast. The profile opened is built from the otherUser and otherUserLevelInfo fields.
	 */
	private void openFriendProfile(String userID, int currentTabSelected) {
		if (Funcs.isInternetReachable(this)) {
			if (otherUser != null && otherUserLevelInfo != null) {
				getZaltatoApplication().showCoworkerProfileActivity( mActivity,
						otherUser, otherUserLevelInfo, currentTabSelected);
			} else {
				Toast.makeText(
						this,Funcs.getValueFromString(R.string.Toast_SomethingWentWrongTryAgain,getApplicationContext()),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * CLEAR_TOP brings an existing ContainerActivity in the back stack forward and clears the
	 * activities above it. The "open_fragment" extra of 1, together with the caller's "state",
	 * tells the container what to show.
	 */
	private void showHomePage(Bundle bundle) {
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		intent.putExtra("open_fragment", 1);
		Log.e("", "----> starting container");
		startActivity(intent);
	}

	/**
	 * The three listeners for the other user's scores open the coworker profile on tab 2 (medals),
	 * 1 (stats) or 3 (activity). When otherUser is null they fall back to the home page with the
	 * same state number.
	 */
	OnClickListener medalOtherListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (otherUser != null) {
				openFriendProfile(otherUser.userID, 2);
			} else {
				Bundle bundles = new Bundle();
				bundles.putInt("state", 2);
				showHomePage(bundles);
			}
		}
	};

	OnClickListener statOtherListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (otherUser != null) {
				openFriendProfile(otherUser.userID, 1);
			} else {
				Bundle bundles = new Bundle();
				bundles.putInt("state", 1);
				showHomePage(bundles);
			}

		}
	};

	OnClickListener activityOtherListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (otherUser != null) {
				openFriendProfile(otherUser.userID, 3);
			} else {

				Bundle bundles = new Bundle();
				bundles.putInt("state", 3);
				showHomePage(bundles);
			}

		}
	};

	/**
	 * A plain message dialog. The OK button has no action of its own and simply dismisses it; back
	 * and touches outside the dialog also close it.
	 */
	private void showInfoDialog(String message){
	 	 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	     //set up dialog
	     dialog.setCancelable(true);
	     dialog.setMessage(message); 
	     dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int i) {
	         }
	     });
	     
	     AlertDialog alertDialog = dialog.create();
	     alertDialog.setCanceledOnTouchOutside(true);
	     alertDialog.show();		
	}
	
	/**
	 * Opens tab 1 of the profile for the otherUser field.
	 */
	public void OpenOtherUserProfile(Coworkers otherUser) {
		openFriendProfile(this.otherUser.userID, 1);
	}

	/**
	 * NotificationButton callback methods
	 */
	private NotificationButton.ToggleCallbacks toggleCallbacks = new NotificationButton.ToggleCallbacks() {
		@Override
		public void onPreToggled() {
		}

		// Sends PUT to the watch URL for the other user to start watching, or DELETE to stop,
		// using the stored uuid. Any exception makes it return false, and that result is what
		// onPostToggled receives as successful.
		@Override
		public boolean toggle(boolean desiredState, String userId) {
			String mUserId = PreferenceHelper.getStringPreference(mActivity,
					"UserPreferences", "uuid");
			String url = APIConstants.WATCH_URL + otherUser.userID;
			boolean response = false;
			try {
				if (desiredState) {
					com.zaltato.client.android.helpers.WebServiceHelper.INSTANCE.putOnWebService(url, mUserId, "");
				} else {
					com.zaltato.client.android.helpers.WebServiceHelper.INSTANCE.deleteFromWebService(url, mUserId);
				}
				response = true;
			} catch (Exception e) {
			}
			return response;
		}

		// On failure only a toast appears and the status label keeps its old text. On success the
		// label becomes on in primary blue or off in black, which is the same styling the initial
		// load applies.
		@Override
		public void onPostToggled(boolean successful, boolean desiredState) {
			if (!successful) {
				String toastString = Funcs.getValueFromString(R.string.Toast_SomethingWentWrongTryAgain,getApplicationContext());
				Toast.makeText(mActivity, toastString, Toast.LENGTH_SHORT)
						.show();
			} else {
				String toastString;
				if (desiredState) {
					toastString = Funcs.getValueFromString(R.string.Toast_YouWillNotifiedUser,getApplicationContext());
					Toast.makeText(mActivity, toastString, Toast.LENGTH_SHORT)
							.show();
					txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_on,getApplicationContext()));
					txtNotificationStatus.setTextColor(getResources().getColor(R.color.primary_blue));
				} else {
					toastString = Funcs.getValueFromString(R.string.Toast_YouWontNotifiedUser,getApplicationContext());
					Toast.makeText(mActivity, toastString, Toast.LENGTH_SHORT)
							.show();
					txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_off,getApplicationContext()));
					txtNotificationStatus.setTextColor(Color.BLACK);
				}
			}
		}
	};
	
	/**
	 * Blocking network call, run from LoadUserAsyncTask.doInBackground. It requests the user
	 * record with level info, parses its "user" map and merges the result into otherUser, where
	 * only non-null fetched values replace the values already held. Any exception, whether from
	 * the network, parsing or a missing map, sets shouldHideNotificationToggle; fields assigned
	 * before the failure keep their new values.
	 */
	public void fetchData(){

		Model model = new Model(this);
		try{
			
			String urlString = APIConstants.USER_URL + otherUser.userID + "?levelInfo=y";
			String responseText = WebServiceHelper.INSTANCE.getFromWebService(urlString, userId);
			Log.d("","---->response " + responseText);
			
			HashMap<String, Object> userHashMap = Funcs.castObjectToHashMap(GsonHelper.INSTANCE.parse(responseText).get("user")); 
			
			// extract userHashMap	
			otherUserInfo = model.parseUserInfoCoworkers(Funcs.castObjectToHashMap(userHashMap.get("userInfo")));
			otherUserLevelInfo = model.parseLevelInfo(userHashMap);
			// Weekly and monthly totals are copied independently, so a record may update one
			// period and leave the other as loaded from the intent.
			if (otherUserLevelInfo.thisWeekActiveSeconds != null)
				otherUser.thisWeekActiveSeconds = otherUserLevelInfo.thisWeekActiveSeconds;
			if (otherUserLevelInfo.thisMonthActiveSeconds != null)
				otherUser.thisMonthActiveSeconds = otherUserLevelInfo.thisMonthActiveSeconds;
			if (otherUserLevelInfo.thisWeekActiveDays != null)
				otherUser.thisWeekActiveDays = otherUserLevelInfo.thisWeekActiveDays;
			if (otherUserLevelInfo.thisMonthActiveDays != null)
				otherUser.thisMonthActiveDays = otherUserLevelInfo.thisMonthActiveDays;
			if (otherUserLevelInfo.thisWeekXP != null)
				otherUser.thisWeekXP = otherUserLevelInfo.thisWeekXP;
			if (otherUserLevelInfo.thisMonthXP != null)
				otherUser.thisMonthXP = otherUserLevelInfo.thisMonthXP;
			// Challenge totals come last and override both periods. For example, thisWeekXP 120
			// with thisChallengeXP 300 leaves thisWeekXP and thisMonthXP both at 300.
			if (otherUserLevelInfo.thisChallengeActiveSeconds != null) {
				otherUser.thisWeekActiveSeconds = otherUserLevelInfo.thisChallengeActiveSeconds;
				otherUser.thisMonthActiveSeconds = otherUserLevelInfo.thisChallengeActiveSeconds;
			}
			if (otherUserLevelInfo.thisChallengeActiveDays != null) {
				otherUser.thisWeekActiveDays = otherUserLevelInfo.thisChallengeActiveDays;
				otherUser.thisMonthActiveDays = otherUserLevelInfo.thisChallengeActiveDays;
			}
			if (otherUserLevelInfo.thisChallengeXP != null) {
				otherUser.thisWeekXP = otherUserLevelInfo.thisChallengeXP;
				otherUser.thisMonthXP = otherUserLevelInfo.thisChallengeXP;
			}
			if (otherUserLevelInfo.thisMonthXP != null)
				;
			// Profile fields follow the same rule, where a null in the fetched userInfo keeps the
			// value that otherUser already had.
			if (otherUserInfo.fbID != null)
				otherUser.fbID = otherUserInfo.fbID;
			if (otherUserInfo.fbImageUrl != null)
				otherUser.fbImageUrl = otherUserInfo.fbImageUrl;
			if (otherUserInfo.firstName != null)
				otherUser.firstName = otherUserInfo.firstName;
			if (otherUserInfo.lastName != null)
				otherUser.lastName = otherUserInfo.lastName;
			if (otherUserInfo.middleName != null)
				otherUser.middleName = otherUserInfo.middleName;
			if (otherUserInfo.userID != null)
				otherUser.userID = otherUserInfo.userID;
			if (otherUserInfo.userLevel != null)
				otherUser.userLevel = otherUserInfo.userLevel;
			if (otherUserInfo.totalMedalCount != null)
				otherUser.totalMedalCount = otherUserInfo.totalMedalCount;
			if (otherUserInfo.userSettings != null)
				otherUser.userSettings = otherUserInfo.userSettings;
			
			isWatching = Funcs.getBooleanValue(userHashMap, "isWatching");
			isWatched = Funcs.getBooleanValue(userHashMap, "isWatched");
			appUserIsFriendsWith = Funcs.getBooleanValue(userHashMap,"appUserIsFriendsWith");
			appUserIsFriendedBy = Funcs.getBooleanValue(userHashMap,"appUserIsFriendedBy");		 
							 
			otherUser.setFriendInfo(otherUser);
			// Clearing the flag on success lets a later refresh show the toggle again after an
			// earlier failure.
			shouldHideNotificationToggle = false;
			
		} catch (Exception e) {
			shouldHideNotificationToggle = true;
		}
		
	}

	/**
	 * Background operation to load data
	 */
	private class LoadUserAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Start and stop times of one load, recorded in onPreExecute and onPostExecute.
		 */
		long startTimeMillis;
		long stopTimeMillis;
		long timeDelay;
		boolean response = false;

		protected void onPreExecute() {
			super.onPreExecute();
			// A failure to show the action-bar spinner does not stop the load.
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch(Exception e) {
				
			}
			startTimeMillis = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// When offline the fetch is skipped entirely, so flags and otherUserLevelInfo keep
			// their previous values; the task always reports true.
			if (Funcs.isInternetReachable(mActivity)) {
				fetchData();
			}
			response = true;
			return response;
		}

		/**
		 * This will update the UI at the end
		 */
		protected void onPostExecute(Boolean val) {
			// Runs on the UI thread after fetchData and redraws the bars from the merged otherUser
			// values.
			if (mActionBarHelper != null) {
				mActionBarHelper.hideActionBarProgress();
			}

			if (otherUser != null) {
				compareRank.setScores(userRank, friendRank, Funcs.getValueFromString(R.string.General_Rank,getApplicationContext()), true);
				if (friendRank == 0) {
					compareRank.setOtherScoreText(Funcs.getValueFromString(R.string.General_NA,getApplicationContext()));
				}
				compareXPEarned.setScores(ownLevelInfo.getXPFieldFromRankBy(mActivity),otherUser.getXPFieldFromRankBy(mActivity), Funcs.getValueFromString(R.string.General_XPEarned,getApplicationContext()), mActivity);
				compareDays.setScores(ownLevelInfo.getActiveDays(mActivity),otherUser.getActiveDays(mActivity), Funcs.getValueFromString(R.string.General_DaysNexercised,getApplicationContext()), mActivity);
				compareTime.setScores(ownLevelInfo.getActiveTime(mActivity),otherUser.getActiveTime(mActivity), Funcs.getValueFromString(R.string.General_TimeNexercised,getApplicationContext()), mActivity);
				// The time bar is scaled by seconds, but its labels are replaced with formatted
				// time strings for both sides.
				compareTime.setYouScoreText(ownLevelInfo.getZaltatoTime(mActivity));
				compareTime.setOtherScoreText(otherUser.getZaltatoTime(mActivity));
				// If either medal count is null, intValue throws and the medal bar keeps its
				// previous state.
				try {
					compareMedal.setScores(youUser.totalMedalCount.intValue(), otherUser.totalMedalCount.intValue(), Funcs.getValueFromString(R.string.General_Medals,getApplicationContext()), null);
				} catch (Exception e) {
				}
			}
			try {
				// The button is always made visible here, and only the enabled case gets the
				// non-disabled background. The feature flag wins over friendship, so even mutual
				// friends are disabled when nudges are turned off. The surrounding try covers a
				// null otherUser or a null flag set.
				if (otherUser.enabledFeaturesFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES)) {
					nudgeFriend.setVisibility(View.VISIBLE);
					nudgeFriend.setBackgroundResource(R.drawable.blue_zaltato_button_bg_rounded_disabled);
					enableNudge = false;
				} else {
					if (isMutualFriend()) {
						nudgeFriend.setBackgroundResource(R.drawable.blue_zaltato_button_bg_rounded);
						nudgeFriend.setVisibility(View.VISIBLE);
						enableNudge = true;
					} else {
						nudgeFriend.setVisibility(View.VISIBLE);
						nudgeFriend.setBackgroundResource(R.drawable.blue_zaltato_button_bg_rounded_disabled);
						enableNudge = false;
					}
				}
			} catch (Exception e) {
			}
			profilePictureLoader.SetUserAvatarImage(youImage);
			youName.setText(Funcs.getValueFromString(R.string.text_you,getApplicationContext()));
			if (shouldHideNotificationToggle) {
				notificationToggle.setVisibility(View.GONE);
				txtNotificationStatus.setVisibility(View.GONE);
				txtNotificationLabel.setVisibility(View.GONE);
			} else {
				notificationToggle.setVisibility(View.VISIBLE);
				txtNotificationStatus.setVisibility(View.VISIBLE);
				txtNotificationLabel.setVisibility(View.VISIBLE);
			}
			// Initialize watched state
			notificationToggle.setIsWatched(isWatched);
             
			if (isWatched) {
				txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_on,getApplicationContext()));
				txtNotificationStatus.setTextColor(getResources().getColor(R.color.primary_blue));
			} else {
				txtNotificationStatus.setText(Funcs.getValueFromString(R.string.text_off,getApplicationContext()));
				txtNotificationStatus.setTextColor(Color.BLACK);
			}
                        
        // Offsets are written only when known; otherwise the label keeps its layout text.
        if(otherUserInfo != null){
			if(otherUserInfo.offset!=null){
                otherGMT.setText(Funcs.getOffsetValue(otherUserInfo.offset));
			}
		}
                
        if(youUser.offset!= null)
		{
        	youGMT.setText(Funcs.getOffsetValue(youUser.offset));
		}
        

		infoGMT.setVisibility(View.VISIBLE);			
		// Listeners are attached only after a load completes, so taps before then do nothing; each
		// refresh sets the same listeners again.
		setListeners();
		stopTimeMillis = System.currentTimeMillis();
		timeDelay = stopTimeMillis - startTimeMillis;
		}
	}

	private class NudgeUserAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Model model = new Model(mActivity);
			// Sends the other user's id, the user's first name and the current enableNudge value.
			return model.nudgeUserCall(otherUser.userID, youUser.firstName,
					enableNudge);
		}

		@Override
		protected void onPostExecute(String response) {

			// A null response shows nothing. Text that is not JSON is shown as a short toast. An
			// "info" object with statusCode 200 shows its "message", or its "title" when there is
			// no message. An "error" object with statusCode 555 shows its "errorMessage". Any
			// other code shows nothing. For example, {"info":{"statusCode":200,"title":"Sent"}}
			// has no "message", so "Sent" is toasted.
			if (response != null) {
				if (isJSONValid(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("info")) {
							JSONObject infoJObject = jsonObject.getJSONObject("info");
							if (infoJObject.has("statusCode")) {
								int statusCode = infoJObject.getInt("statusCode");
								if (infoJObject.has("message")) {
									String message = infoJObject.getString("message");
									if (statusCode == 200 && message != null) {
										Funcs.showLongToast(message, mActivity);
									}
								} else if (infoJObject.has("title")) {
									String titleMessage = infoJObject.getString("title");
									if (statusCode == 200&& titleMessage != null) {
										Funcs.showLongToast(titleMessage,mActivity);
									}
								}
							}
						} else if (jsonObject.has("error")) {
							JSONObject errorJObject = jsonObject.getJSONObject("error");
							if (errorJObject.has("statusCode")) {
								int statusCode = errorJObject.getInt("statusCode");
								if (errorJObject.has("errorMessage")) {
									String errorMessage = errorJObject
											.getString("errorMessage");
									if (statusCode == 555 && errorMessage != null) {
										Funcs.showLongToast(errorMessage,mActivity);
									}
								}
							}
						}
					} catch (JSONException e) {

					}
				} else {
					Funcs.showShortToast(response, mActivity);
				}
			}
		}

	}

	/**
	 * Accepts only JSON objects; an array such as "[1]" returns false and would be shown as raw
	 * text.
	 */
	public boolean isJSONValid(String jsonString) {
		try {
			new JSONObject(jsonString);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; the nudge button is matched by its id.
		if (v == otherImage) {
			if (otherUser != null)
				OpenOtherUserProfile(otherUser);
		} else if (v == otherName || v == otherLayout) {
			if (otherUser != null) {
				openFriendProfile(otherUser.userID, 1);
			} else {
				Bundle bundles = new Bundle();
				bundles.putInt("state", 1);
				showHomePage(bundles);
			}
		} else if (v == youImage || v == youName || v == youLayout) {
			Bundle bundles = new Bundle();
			bundles.putInt("state", 1);
			showHomePage(bundles);
		} else if (v.getId() == R.id.btnNudgeUser) {
			new NudgeUserAsyncTask().execute();

		}
	}

	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	public void initComponents() {
		// Must run before loadData, which uses the bound views and the avatar size. It also sets
		// mActivity, which the tasks and callbacks use.
		setContentView(R.layout.coworker_comparision);
		mActivity = this;
		youImage = (ImageView) findViewById(R.id.imgYouImage);
		otherImage = (ImageView) findViewById(R.id.imgOtherImage);
		youName = (TextView) findViewById(R.id.txtYouName);
		otherName = (TextView) findViewById(R.id.txtOtherName);
		otherGMT = (TextView) findViewById(R.id.gmtOther);
		youGMT = (TextView) findViewById(R.id.gmtYou);
		txtOtherLastName = (TextView) findViewById(R.id.txtOtherLastName);
		youLayout = (RelativeLayout) findViewById(R.id.layoutYou);
		otherLayout = (RelativeLayout) findViewById(R.id.layoutOther);
		nudgeFriend = (Button) findViewById(R.id.btnNudgeUser);
		notificationToggle = (NotificationButton) findViewById(R.id.notificationToggle);
		txtNotificationStatus = (TextView) findViewById(R.id.txtNotificationStatus);
		txtNotificationLabel = (TextView) findViewById(R.id.txtNotificationLabel);

		compareRank = (ProgressBarCoworkerCompare) findViewById(R.id.progressItemRank);
		compareXPEarned = (ProgressBarCoworkerCompare) findViewById(R.id.progressItemXPEarned);
		compareDays = (ProgressBarCoworkerCompare) findViewById(R.id.progressItemDays);
		compareTime = (ProgressBarCoworkerCompare) findViewById(R.id.progressItemTime);
		compareMedal = (ProgressBarCoworkerCompare) findViewById(R.id.progressItemMedals);
		infoGMT = (ImageView) findViewById(R.id.infoGMT);  
		// Memory and disk caching, with the no-avatar drawable shown for an empty or failed URI.
		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image).build();
		profilePictureLoader = new ProfilePictureLoader(this, true);

		Intent intent = this.getIntent();
		avgFriends = intent.getBooleanExtra("avgFriends", false);

		// Stored uuid of the signed-in user, later sent with the GET in fetchData.
		userId = PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid");
		mNxrManager = new NXRRewardsManager(this);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();

		// The size must be known before it is applied to both avatar views and used in the picture
		// URL in loadData.
		setUserAvatarWidthAndHeight();
		youImage.getLayoutParams().width = avatarImageWidth;
		youImage.getLayoutParams().height = avatarImageHeight;
		otherImage.getLayoutParams().width = avatarImageWidth;
		otherImage.getLayoutParams().height = avatarImageHeight;
		
		initNavigationDrawerMenu();
	}

	public void initNavigationDrawerMenu() {
		mActionBarHelper = new NxrActionBarMenuHelper(CoworkerComparisionActivity.this);
		// The header text is set only when the helper provides a header view.
		if (mActionBarHelper.getHeaderView() != null) {
			mActionBarHelper.getHeaderView()
					.setText(DisplayConstants.FRIENDS_COMPARISON_HEADING);
		}
     
		
	}

	/**
	 * Draws what is available before any network call. A "friend" Parcelable in the intent is
	 * preferred; otherwise the coworker is looked up in the data layer by friendUUID, which is
	 * null when that extra is missing too. The nudge button stays invisible until the background
	 * load decides its state.
	 */
	public void loadData() {

		userInfo = getDataLayer().getUserInfo();
		youUser = getDataLayer().getUserInfo();
		ownLevelInfo = getDataLayer().getLevelInfo();
		Intent intent = getIntent();
		
		//If intent is sending the user information already we will use it otherwise go fetch it
		if (intent.hasExtra("friend")) {
			Log.d("", "---> inside friends");
			otherUser = intent.getParcelableExtra("friend");
		} else {
			if (intent.hasExtra("friendUUID")) {
				friendUUID = intent.getStringExtra("friendUUID");
			}
			otherUser = getDataLayer().getCoworkerInfo(friendUUID);
		}

		Log.d("", "---> outside friends");
		if (intent.hasExtra("userRank"))
			userRank = intent.getIntExtra("userRank", 0);
		if (intent.hasExtra("friendRank"))
			friendRank = intent.getIntExtra("friendRank", 0);
		if (otherUser != null) {
			compareRank.setScores(userRank, friendRank, Funcs.getValueFromString(R.string.General_Rank,getApplicationContext()), true);
			if (friendRank == 0) {
				compareRank.setOtherScoreText(Funcs.getValueFromString(R.string.General_NA,getApplicationContext()));
			}
			nudgeFriend.setVisibility(View.INVISIBLE);
			compareXPEarned.setScores(ownLevelInfo.getXPFieldFromRankBy(mActivity), otherUser.getXPFieldFromRankBy(mActivity), Funcs.getValueFromString(R.string.General_XPEarned,getApplicationContext()),
					mActivity);

			String fbImageUrl = otherUser.fbImageUrl;
			// When fbID is present, a picture URL sized to the avatar replaces fbImageUrl; if URL
			// construction fails, fbImageUrl is kept.
			if (otherUser.fbID != null) {
				try {
					URL newurl = new URL("https://graph.facebook.com/v2.1/"+ otherUser.fbID+ "/picture?width="+ avatarImageWidth+ "&height="+ avatarImageHeight);
					fbImageUrl = newurl.toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			ImageSize targetSize = new ImageSize(avatarImageWidth,avatarImageHeight);
			// Loading is asynchronous, and the bitmap is set into otherImage only from the
			// completion callback.
			ImageLoader.getInstance().loadImage(fbImageUrl,targetSize,imageLoaderDefaultOptions,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					otherImage.setImageBitmap(loadedImage);
				}
			});

			otherName.setText(otherUser.firstName);
			txtOtherLastName.setText(otherUser.lastName);
                        
			// On the first pass fetchData has not yet run, so the flag is still false and the
			// toggle starts out visible.
			if (shouldHideNotificationToggle) {
				notificationToggle.setVisibility(View.GONE);
				txtNotificationStatus.setVisibility(View.GONE);
				txtNotificationLabel.setVisibility(View.GONE);
			} else {
				notificationToggle.setVisibility(View.VISIBLE);
				txtNotificationStatus.setVisibility(View.VISIBLE);
				txtNotificationLabel.setVisibility(View.VISIBLE);
			}

			profilePictureLoader.SetUserAvatarImage(youImage);
		}
	}

	/*
	 * This method will get the width and height for user avatar image
	 */
	public void setUserAvatarWidthAndHeight() {
		// The helper returns width at index 0 and height at index 1; on any exception both sizes
		// stay 0.
		try {
			int widthHeight[] = Funcs
					.getFriendProfilePicResolution(CoworkerComparisionActivity.this);
			avatarImageWidth = widthHeight[0];
			avatarImageHeight = widthHeight[1];
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views and sizes first, then the cached data, then the network refresh.
		initComponents();
		loadData();
		new LoadUserAsyncTask().execute();

	}

	@Override
	public void onDestroy() {
		// Each lifecycle change is reported to Logger before the framework call.
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Left-side score taps go to the user's own pages and right-side taps to the coworker. Rank
	 * and XP use the stat listeners, days and time use the activity listeners, and medals use the
	 * medal listeners.
	 */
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

		// The watch toggle sends its changes through toggleCallbacks.
		notificationToggle.setToggleCallbacks(toggleCallbacks);
			
		
	    infoGMT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showInfoDialog(MessagesConstants.GMT_INFO);
			}
		});
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REMOVE_FRIEND:
			// Finishes the screen only when the remove call reports exactly true; false or null
			// keeps it open.
			dialog = FriendDialogUtils.getRemoveFriendDialog(mActivity,
					otherUser.userID,
					new FriendDialogUtils.SimpleFriendCallbacks() {
						@Override
						public void onPostExecute(Boolean isFinished) {
							if (isFinished != null && isFinished) {
								finish();
							}
						}
					});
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
		// for new / corp coworker dont show remove friend option
		if(!getIntent().hasExtra("isCorporate")){
			MenuItem removeFriendItem = menu.add(0, R.id.custom_menu_remove_friend, 0, "Remove Friend");
			removeFriendItem.setIcon(R.drawable.ic_remove);
			MenuItemCompat.setShowAsAction(removeFriendItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		
		mOptionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		case R.id.custom_menu_remove_friend:
			// The user cache is invalidated before the confirmation dialog appears, even if
			// removal is then cancelled.
			CacheConstants.makeUserCacheInvaid();
			showDialog(DIALOG_REMOVE_FRIEND);
			handled = true;
			break;
		case R.id.menu_refresh:
			// Offline refreshes only show a toast; online ones start a new LoadUserAsyncTask.
			if (Funcs.isInternetReachable(this)) {
				new LoadUserAsyncTask().execute();
			} else {
				Toast.makeText(getApplicationContext(),Funcs.getValueFromString(R.string.Toast_Noconnectionavailable,getApplicationContext()), Toast.LENGTH_SHORT).show();
			}
			handled = true;
			break;

		}

		// Items not matched here fall through to the base activity.
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
