package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.google.gson.Gson;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.FacebookConnectActivity;
import com.zaltato.client.android.components.QuickActionItemVertical;
import com.zaltato.client.android.components.QuickActionVertical;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.ApplicationSettings;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.interfaces.AchieveAction;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class MainFragment extends Fragment {
	FragmentActivity mActivity;
	Context context;
	ListView homeList;
	private QuickActionVertical quickActionConnect;
	Winnings winning;
	boolean levelPostedToFB = false;

	/**
	 * Static, so every instance of this fragment shares it.
	 */
	static com.zaltato.client.android.entities.User user;

	static ArrayList<ActivityFeed> activityFeedList;

	ApplicationSettings appSettings;

	/**
	 * Each static flag is cleared before its bonus call, so a pending bonus is granted at most
	 * once per time the flag is set, even if this runs again.
	 */
	private void checkForPostsAndBonusPointsToBeGiven() {
		if (UserPreferencesConstants.EMAIL_SENT) {
			UserPreferencesConstants.EMAIL_SENT = false;
			bonusPointsForEmail();
		}

		if (UserPreferencesConstants.SMS_SENT) {
			UserPreferencesConstants.SMS_SENT = false;
			bonusPointsForSMS();
		}

		if (UserPreferencesConstants.TWEET_SENT) {
			UserPreferencesConstants.TWEET_SENT = false;
			bonusPointsForTwitter();
		}

		if (UserPreferencesConstants.FACEBOOK_SENT) {
			UserPreferencesConstants.FACEBOOK_SENT = false;
			bonusPointsForFacebook();
		}

		if (UserPreferencesConstants.RATED_APP) {
			UserPreferencesConstants.RATED_APP = false;
			bonusPointsForRating();
		}

		// MediaBrix bonus for self reporting weight
		if (UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT) {
			UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = false;
			bonusPointsForMediaBrixWeight();
		}

		// MediaBrix bonus for inviting a friend
		if (UserPreferencesConstants.MEDIA_BRIX_BONUS_INVITE_FRIEND) {
			UserPreferencesConstants.MEDIA_BRIX_BONUS_INVITE_FRIEND = false;
			bonusPointsForMediaBrixInviteFriend();
		}

		if (FacebookConnectActivity.postInvite) {
			FacebookConnectActivity.postInvite = false;
			connectToFacebookAndPostInvite();
		}
	}

	/**
	 * Starts a login only when none exists; this method posts nothing itself. Offline, it shows a
	 * toast instead.
	 */
	private void connectToFacebookAndPostInvite() {
		if (Funcs.isInternetReachable(mActivity)) {
			if (!FacebookHelper.isLoggedIn(mActivity)) {

				initFaceBookLogin();

			}

		} else {
			Toast.makeText(
					mActivity.getApplicationContext(),
					Funcs.getValueFromString(R.string.Toast_Noconnectionavailable,
							mActivity.getApplicationContext()),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A configured bonus of "50" gives "50 XP". Without one, a generic reward text is used.
	 */
	private HashMap<String, String> createRewardsMbrixVars() {
		HashMap<String, String> vars = new HashMap<String, String>();
		String inviteBonus = getZaltatoApplication().getDataLayerInstance().getAppSettings().MediaBrixInviteUserBonus;
		vars.put("achievementText", UserPreferencesConstants.MEDIA_BRIX_INVITE_FRIEND_MESSAGE);
		if (inviteBonus != null) {
			vars.put("rewardText", inviteBonus + " XP");
		} else {
			vars.put("rewardText", "Zaltato Reward");
		}
		return vars;
	}

	// The vendor sequence is a list of two-letter vendor codes; "mb" stands for MediaBrix.
	private boolean doLoadMediaBrix() {
		String vendorSequence = PreferenceHelper.getStringPreference(mActivity, "zaltatoRewards",
				"rewardVendorSequence");
		boolean loadMediaBrix = false;
		if (vendorSequence != null) {
			for (int i = 0; i < vendorSequence.length(); i += 2) {
				if (vendorSequence.substring(i, i + 2).toLowerCase().equals("mb")) {
					loadMediaBrix = true;
				}
			}
		}
		return loadMediaBrix;
	}

	/**
	 * Not cancelable, so only OK dismisses it, and that records widgetAlert as shown.
	 */
	private void ShowWidgetStatusAlert() {

		String alertMessage = Funcs.getValueFromString(R.string.Widget_Alert,
				mActivity.getApplicationContext());
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setMessage(alertMessage)
				.setPositiveButton(R.string.MSGCons_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						savePreferences("displayPrefs", "widgetAlert", true);
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Orders newest first, because the second date is compared to the first. A null sortTime
	 * counts as now, and an unparseable one makes the pair compare equal.
	 */
	public class CustomComparator implements Comparator<ActivityFeed> {
		@Override
		public int compare(ActivityFeed firstAcitivty, ActivityFeed secondActivity) {
			int returnValue = 0;
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			String firstAcititityDate;
			String secondActivityDate;
			try {
				firstAcititityDate = firstAcitivty.sortTime;
				secondActivityDate = secondActivity.sortTime;
				if (firstAcitivty.sortTime == null)
					firstAcititityDate = inputFormat.format(new Date());
				if (secondActivity.sortTime == null)
					secondActivityDate = inputFormat.format(new Date());

				Date firstActivityParsedDate = inputFormat.parse(firstAcititityDate);
				Date secondActivityParsedDate = inputFormat.parse(secondActivityDate);

				returnValue = secondActivityParsedDate.compareTo(firstActivityParsedDate);
			} catch (ParseException e) {

			}
			return returnValue;
		}
	}

	private static class Item {
		public final static int ITEM = 0;

		public Item(int type, String text) {

		}
	}

	/**
	 * Three fixed rows, then one row per feed entry, so a 5-entry feed gives 8 items.
	 * activityFeedList must not be null.
	 */
	private static ArrayList<Item> prepareItems() {
		ArrayList<Item> temp = new ArrayList<Item>();

		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				for (int j = 0; j < activityFeedList.size(); j++) {
					temp.add(new Item(Item.ITEM, "Item "));
				}

			} else {
				temp.add(new Item(Item.ITEM, "Item " + i));
			}

		}
		return temp;
	}

	/**
	 * Always three fixed rows.
	 */
	private static ArrayList<Item> prepareItemsProfile() {
		ArrayList<Item> temp = new ArrayList<Item>();

		for (int i = 0; i < 3; i++) {
			temp.add(new Item(Item.ITEM, "Item " + i));
		}
		return temp;
	}

	/**
	 * Only "activity" entries are kept. The comparator sorts newest first, so the last element has
	 * the earliest sortTime. An empty or null feed, or any other failure, yields null.
	 */
	private String getLastStartTime() {
		String lastTime = null;
		try {
			ArrayList<ActivityFeed> temp = new ArrayList<ActivityFeed>();
			try {
				for (int i = 0; i < activityFeedList.size(); i++) {
					if (activityFeedList.get(i).type.equals("activity")) {
						temp.add(activityFeedList.get(i));
					}
				}
			} catch (Exception e) {

			}
			Collections.sort(temp, new CustomComparator());
			ActivityFeed item = null;
			item = temp.get(temp.size() - 1);
			lastTime = item.startTime;
		} catch (Exception e) {

		}

		return lastTime;
	}

	private void fetchApplicationSettings() {
		appSettings = getDataLayer().getAppSettings();
		Factory.setApplicationSettings(appSettings);
	}

	private void setDefaultGreetingsText() {

		try {
			// verify if has internet
			if (Funcs.isInternetReachable(mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)))
				MessagesConstants.GREETING_TEXT.replace(
						"#NumberOfMinutes#",
						String.valueOf(appSettings.minimumExerciseTimeInMinutes));

			else
				MessagesConstants.GREETING_TEXT.replace(
						"#NumberOfMinutes#",
						String.valueOf(appSettings.minimumExerciseTimeInMinutes));
		} catch (Exception e) {

		}

	}

	/**
	 * 86,400 s × 1000 = 86,400,000 ms, one day, which fits in an int.
	 */
	private int getInterval() {
		int days = 86400 /* seconds in a day */
		* 1000; /* conversion to milliseconds */
		return days;
	}

	/**
	 * The context argument is not used; the application's data layer instance is returned.
	 */
	protected static DataLayer getDataLayer(Context context) {
		return Factory.getApplication().getDataLayerInstance();
	}

	/**
	 * Any failure while reading the list counts as not tracked.
	 */
	private boolean isWeightTrackedToday() {
		Calendar c = Calendar.getInstance();
		ArrayList<Weight> weights = null;
		try {
			weights = getDataLayer().getWeightList(
					Funcs.convertToStringFromDateWeightTrackingDay(c.getTime()));
			if (weights != null) {
				if (weights.size() > 0) {
					return true;
				}
			}
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * Uses the text after the first "=" as the package id, so "...details?id=com.x" gives "com.x".
	 * A URL without "=" opens this app's own store page.
	 */
	private void launchGPlayApp(String url) {

		Uri zaltatoMarketUri = Uri.parse("market://details?id=" + "com.zaltato.client.android");
		if (url.contains("=")) {
			String[] splitTemp = url.split("=");
			zaltatoMarketUri = Uri.parse("market://details?id=" + splitTemp[1]);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, zaltatoMarketUri);
		try {
			startActivityForResult(intent, 1111);
		} catch (Exception ex) {
			Funcs.openUrl(mActivity, url);
		}

	}

	private void launchSelfReport() {
	}

	private void goToWeightTracking() {
		Calendar c = Calendar.getInstance();
		getZaltatoApplication().showAddWeightActivity(mActivity, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
	}

	private void goToWaterInTakeActivity() {
		Calendar c = Calendar.getInstance();
		getZaltatoApplication()
				.showAddWaterInTakeActivity(mActivity, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
	}

	private void goToSleepModuleActivity() {
		Calendar c = Calendar.getInstance();
		getZaltatoApplication().showAddSleepActivity(mActivity, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
	}

	/**
	 * Upper bounds are exclusive, so 10 is "Agent" and 9 is "Acolyte". Anything below 2, including
	 * negatives, is "Novice", and 90 or more is "Rising Dragon".
	 */
	private String getLevelTitle(int level) {
		String res = "";

		if (level < 2)
			res = "Novice";
		else if (level < 10)
			res = "Acolyte";
		else if (level < 20)
			res = "Agent";
		else if (level < 30)
			res = "Captain";
		else if (level < 40)
			res = "Veteran";
		else if (level < 50)
			res = "Hero";
		else if (level < 60)
			res = "Champion";
		else if (level < 70)
			res = "Master";
		else if (level < 80)
			res = "Superhero";
		else if (level < 90)
			res = "Grand Master";
		else
			res = "Rising Dragon";

		return res;
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}

	/**
	 * Posts only when the active session is open and already has publish_actions. The Graph
	 * request runs off the main thread.
	 */
	private void postLevelChangedToFacebook() {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Check for publish permissions
			if (hasPublishPermission()) {

				new AsyncTask<Void, Void, Response>() {
					@Override
					protected Response doInBackground(Void... voids) {

						String body = FacebookConstants.POST_ACTION_EXERCISE_DESC;

						String uri = "http://www.fitness-app.example/fb-og-level.php?fb:app_id=YOUR_FACEBOOK_APP_ID&og:type=zaltato:level&og:title=Level "
								+ user.getUserInfo().userLevel
								+ "&fb:explicitly_shared=false&zaltato:designation="
								+ getLevelTitle(user.getUserInfo().userLevel)
								+ "&og:image=https://s3.amazonaws.com/nxr-images/step_win_rewards.png";
						uri += "&zaltato:value=" + user.getUserInfo().userLevel;
						uri += "&og:description=" + FacebookConstants.POST_ACTION_EXERCISE_DESC;
						uri += "&body=" + body;

						AchieveAction achieve = GraphObject.Factory
								.create(AchieveAction.class);
						populateOGAction(achieve, uri);

						Request achieveAction = new Request(Session.getActiveSession(),
								"me/zaltato:achieve", null, HttpMethod.POST);
						achieveAction.setGraphObject(achieve);

						return achieveAction.executeAndWait();
					}

					@Override
					protected void onPostExecute(Response res) {
						// Set once the request returns, whatever the response holds.
						levelPostedToFB = true;
					}
				}.execute();
			}

		}

	}

	/**
	 * Also stores the result in winning. If nothing is saved, the result is null.
	 */
	private Winnings getWinningDetails() {
		Gson gson = new Gson();
		winning = gson.fromJson(
				PreferenceHelper.getStringPreference(context, "winningsDetails", "winnings"),
				Winnings.class);

		return winning;
	}

	/**
	 * Drops a trailing ".0" from the double's text: 5.0 gives "5" and 5.5 stays "5.5".
	 */
	private String getPadValue(double value) {
		String actualValue = value + "";
		String pads = "";
		if (actualValue.substring(actualValue.length() - 1).equals("0"))
			pads = (int) value + "";
		else
			pads = value + "";
		return pads;
	}

	/**
	 * Rounds feet to one decimal and shows the digit after the point as the inch part. For
	 * example, 1.8 m gives 5.905, then 5.9, then "5' 9\" ". A zero fraction shows feet only, and
	 * any failure returns an empty string.
	 */
	private String convertMetersToFeetInchesString(float m) {
		double feetValue = m * 3.2808;
		String feet = "";
		String inch = "";
		try {

			DecimalFormat df = new DecimalFormat("#.#");
			double rounded = Double.valueOf(df.format(feetValue)).doubleValue();
			String inputField = rounded + "";
			String[] parseInfeetsInches = inputField.split("\\.");

			feet = parseInfeetsInches[0] + "' ";

			if (Integer.parseInt(parseInfeetsInches[1]) > 0) {
				inch = parseInfeetsInches[1] + "\" ";
			}

		} catch (Exception ex) {

		}

		return feet + inch;

	}

	/**
	 * Prefixes the covered time with " for ".
	 */
	public static String getListDisplayString(int trackedDays) {
		String rawDay = ActivityFeed.returnTimeCovered(trackedDays);
		String listDisplayString = " for " + rawDay;
		return listDisplayString + "";
	}

	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "kippRewards");
	}

	/**
	 * Null gives "0" and values below 1000 are shown as is. 1500 gives "1.5K", and 999999 gives
	 * "1000.0K".
	 */
	protected static String getCountText(Integer count) {
		DecimalFormat df = new DecimalFormat("##0.0K");
		String commentCount = "0";
		if (count != null) {
			int countValue = count;
			commentCount = countValue >= 1000 ? df.format(countValue / 1000f) : count.toString();
		}
		return commentCount;
	}

	/**
	 * Expects an ISO form such as yyyy-MM-ddTHH:mm:ssZ. T and Z become spaces to fit the pattern,
	 * including its trailing space, and the value is read as GMT. A parse failure returns the
	 * current time, and startTime must not be null.
	 */
	public static Date getStartDate(String startTime) {
		Date startDate = new Date();
		DateFormat sdfStartDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		sdfStartDate.setTimeZone(TimeZone.getTimeZone("GMT"));

		SimpleDateFormat sdfDateTime = new SimpleDateFormat("hh:mm a");
		sdfDateTime.setTimeZone(TimeZone.getDefault());
		startTime = startTime.replace("T", " ").replace("Z", " ");
		try {
			startDate = sdfStartDate.parse(startTime);
			sdfDateTime.format(startDate);

		} catch (ParseException e) {

		}
		return startDate;

	}

	private Activity getCurrentActivity() {
		return this.getActivity();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) mActivity.getApplication();
	}

	/**
	 * Scrolls the list back to the top before leaving for the rewards page.
	 */
	private void openEarnPage() {
		homeList.setSelection(0);
		try {
			getDataLayer().getWeightList().size();
		} catch (Exception ex) {

		}
		((ContainerActivity) mActivity).navigateToRewardPage();
	}

	/**
	 * The coworker item is added only when isCoWorker is set. It sits between the leaderboard and
	 * find-friends items.
	 */
	private void prepareQuickActionConnectOptions(View v) {
		// Action ids: 5 friend leaderboard, 6 find friends, 7 chatter, 8 coworker leaderboard
		QuickActionItemVertical friendLeaderboard = new QuickActionItemVertical(
				5, "Friend Leaderboard", mActivity
						.getResources().getDrawable(R.drawable.friends_icon));
		QuickActionItemVertical findFriends = new QuickActionItemVertical(
				6, "Find Friends", mActivity.getResources()
						.getDrawable(R.drawable.add_friends_icon));
		QuickActionItemVertical coWorkerLeaderBoard = new QuickActionItemVertical(
				8, "Coworker Leaderboard", mActivity
						.getResources().getDrawable(R.drawable.ic_coworker));
		QuickActionItemVertical doCheking = new QuickActionItemVertical(
				7, "Chat with Others", mActivity.getResources()
						.getDrawable(R.drawable.chatter_icon));

		quickActionConnect = new QuickActionVertical(mActivity,
				1, true);

		friendLeaderboard.setSticky(true);
		findFriends.setSticky(true);
		coWorkerLeaderBoard.setSticky(true);
		doCheking.setSticky(true);

		quickActionConnect.addActionItem(friendLeaderboard);
		if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "isCoWorker"))
			quickActionConnect.addActionItem(coWorkerLeaderBoard);

		quickActionConnect.addActionItem(findFriends);
		quickActionConnect.addActionItem(doCheking);

		quickActionConnect
				.setOnActionItemClickListener(new QuickActionVertical.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickActionVertical source, int pos, int actionId) {
						if (actionId == 5) {
							Bundle modalScreenBundle = new Bundle();
							modalScreenBundle.putString("entered_from", "Connect menu");
							((ContainerActivity) mActivity)
									.navigateToFriendsPage(modalScreenBundle);
						} else if (actionId == 6) {
							((ContainerActivity) mActivity).navigateToFindFriendsPage();
						} else if (actionId == 8) {
							// Coworkers who have not yet enabled the activity are sent to add
							// their company first.
							if (PreferenceManager.getDefaultSharedPreferences(mActivity)
									.getBoolean(
											"ShowCoworkersActivity",
											false)) {
								((ContainerActivity) mActivity).navigateToCoworkerPage();
							} else {
								Factory.getApplication().showAddCompanyActivity(mActivity,
										"Connect menu", true);
							}
						} else if (actionId == 7) {

							((ContainerActivity) mActivity).navigateToChatterPAge();
						}
						// Every choice, including an unknown id, closes the menu.
						quickActionConnect.dismiss();
					}
				});

		quickActionConnect.show(v);
	}

	/**
	 * The two-argument overloads write to the default shared preferences, and their first
	 * parameter is the key.
	 */
	private void savePreferences(String keyFile, String keyValue) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(keyFile, keyValue);
		editor.commit();
	}

	private void savePreferences(String fileName, String key, String value) {
		PreferenceHelper.putStringPreference(mActivity, fileName, key, value);
	}

	private void savePreferences(String fileName, boolean value) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(fileName, value);
		editor.commit();
	}

	private void savePreferences(String fileName, String key, boolean value) {
		PreferenceHelper.putBooleanPreference(mActivity, fileName, key, value);
	}

	private void savePreference(String fileName, String key, int value) {
		PreferenceHelper.putIntPPreference(mActivity, fileName, key, value);
	}

	/**
	 * The http link prefix is rewritten to the nxr scheme so both forms share the path handling
	 * below. A null or unparseable URL, or any other scheme, does nothing.
	 */
	private void proceedToActivtyBasedOnUrl(String urlString) throws IOException {

		if (urlString == null)
			return;
		else if (urlString.contains("http://links.example/nxr")) {
			urlString = urlString.replace("http://links.example/nxr", "nxr:/");

		}

		Uri uri;
		try {
			uri = android.net.Uri.parse(urlString);
		} catch (Exception e) {
			return;
		}

		String friendUUID = null;
		List<String> pathItems = uri.getPathSegments();

		// The third path segment is the friend id. A 22-character value is treated as base64 and
		// converted to a hex UUID; 22 base64 characters carry 132 bits, which covers a 128-bit
		// UUID.
		if (pathItems.size() > 2) {
			String valueString = pathItems.get(2);
			// If the friendField is base64 encoded string which is 22
			// digits, convert that and process.
			if (valueString.length() == 22) {
				valueString = CustomBase64NXRScheme.convertBase64StringToHexUUID(valueString);
			}
			friendUUID = valueString;
		}
		Log.e("", "--------> from notification");

		if (uri.getScheme().contentEquals("nxr")) {
			if (pathItems.get(0).contains("calendar")) {
				((ContainerActivity) mActivity).navigateToCalendarPage(new Bundle());
			} else if (pathItems.get(0).contains("profile")) {

				((ContainerActivity) mActivity).navigateToProfilePage(new Bundle());
			} else if (pathItems.get(0).contains("settings")) {
				((ContainerActivity) mActivity).navigateToSettingsPage();

			} else if (pathItems.get(0).contains("befriend")) {

				// the fragment holds the encoded address after "="
				String emailAddress = uri.getFragment().split("=", 2)[1];
				new String(CustomBase64NXRScheme.convertBase64StringToHexUUID(emailAddress));
				((ContainerActivity) mActivity).navigateToFriendsPage(new Bundle());
			} else if (pathItems.get(0).contains("friends")) {

				// Determine the URL path we are reading
				// so that we can choose how to proceed.
				Bundle selectedFriendBundle = new Bundle();
				// "compare" passes the id taken from the third segment, which is null if that
				// segment is absent. "average" passes the literal "average".
				if (pathItems.size() > 1) {
					if (pathItems.get(1).contains("compare")) {
						selectedFriendBundle.putString("friendUUID", friendUUID);

					} else if (pathItems.get(1).contains("average")) {
						selectedFriendBundle.putString("friendUUID", "average");
					}
				}
				((ContainerActivity) mActivity).navigateToFriendsPage(selectedFriendBundle);
			}
		}
	}

}
