/*
 * Reacts to a broadcast whose "ProfileImage" extra carries a profile image URL, and pushes that
 * URL to the server as the user's socializeImageUrl. onReceive stores the context, loads the
 * cached UserInfo from the application's DataLayer and calls updateProfilePicture. That method
 * first resyncs socializeID on a plain thread when it is stale, then drops empty, placeholder or
 * unchanged images, and finally hands the URL to updateSocialUrlAsync. The background task runs
 * updateSocializeURLToServer, which writes the shared userInfo, records success in preferences and
 * refreshes the DataLayer and Factory.
 */
package com.zaltato.client.android.socialize.SocializeListner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.lorlanix.UserUtils;
import com.lorlanix.util.StringUtils;

import org.json.JSONObject;

public class ProfilePictureUpdaterBroadcast extends BroadcastReceiver {
	/**
	 * These fields hold per-broadcast state set in onReceive. The helpers read them instead of
	 * taking parameters, so context must be assigned before any of them runs.
	 */
	String profilePicData;
	UserInfo userInfo;
	Context context;

	private DataLayer getDataLayer() throws Exception {
		return ((ZaltatoApplication) context.getApplicationContext())
				.getDataLayerInstance();
	}

	/**
	 * Returns true only when Model.updateUserInfo reports 1. Any other result leaves preferences,
	 * DataLayer and Factory untouched, although userInfo has already been changed in memory by
	 * then.
	 */
	private boolean updateSocializeURLToServer(String socializeImageUrl)
			throws Exception {
		boolean success = false;
		String userID = PreferenceHelper.getStringPreference(this.context,
				"UserPreferences", "uuid");
		userInfo.socializeImageUrl = socializeImageUrl;
		userInfo.imagePreference = "s";
		Model model = new Model();
		int result = model.updateUserInfo(userInfo, userID);
		if (result == 1) {
			success = true;
			PreferenceHelper.putBooleanPreference(this.context, "Socialize",
					"profilePicUpdated", true);
			// Refreshes the DataLayer's copy of the user only after a successful update, so later
			// readers of getUserInfo see the new image URL.
			getDataLayer().updateUserInfo(userID);
			Factory.setProfilePicUrl(socializeImageUrl);
		} else
			success = false;
		return success;
	}

	class updateSocialUrlAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... profileurl) {
			// Stays null when the update throws, so the task yields null rather than false on
			// failure.
			Boolean success = null;
			try {
				success = updateSocializeURLToServer(profileurl[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return success;
		}

	}

	public UserInfo getUserInfo() throws Exception {
		return (getDataLayer().getUserInfo());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Assigned first because getUserInfo reaches the DataLayer through this context. A
			// missing extras bundle or a DataLayer failure ends in the log below.
			this.context = context;
			Bundle extras = intent.getExtras();
			profilePicData = extras.getString("ProfileImage");
			this.userInfo = getUserInfo();
			updateProfilePicture();

		} catch (Exception e) {
			Log.d("Profile picture", "----->profile picture load error create"
					+ e.getMessage());
		}
	}

	public void updateProfilePicture() throws Exception {
		try {
			String socializeUserId = userInfo.socializeID;
			Long currentUserId = UserUtils.getCurrentUser(context).getId();
			// The server's socializeID is replaced, on a background thread, whenever it is missing
			// or differs from the current Socialize user. Failures are ignored, and socializeUserId
			// keeps its old value for the checks below.
			if ((socializeUserId == null)
					|| !(socializeUserId.equals(currentUserId.toString()))) {
				String uuid = PreferenceHelper.getStringPreference(context,
						"UserPreferences", "uuid");
				String userApi = APIConstants.USER_URL + uuid;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject RequestJsonObject = new JSONObject();
							RequestJsonObject.put("socializeID", currentUserId);
							String requestJson = RequestJsonObject.toString();
							String response = "";
							response = WebServiceHelper.INSTANCE.postOnWebService(userApi,
									requestJson);
							getDataLayer().updateUserInfo(uuid);
						} catch (Exception e) {

						}
					}
				}).start();

			}
			// Nothing further happens without both ids or without an image URL. A non-null
			// socializeUserId paired with a null currentUserId already fails at toString above and
			// lands in the catch.
			if ((socializeUserId == null) || (currentUserId == null)
					|| StringUtils.isEmpty(profilePicData))
				return;

			// skip the default Socialize placeholder images
			if (StringUtils
					.equals(
							"http://appmakr-clientimages.s3.amazonaws.com/02200248523.png",
							profilePicData)
					|| StringUtils
							.equals(
									"http://appmakr-clientimages.s3.amazonaws.com/36600558648.png",
									profilePicData))
				return;

			// An image equal to the one already stored is not resent, which avoids a redundant
			// server write.
			if ((userInfo.socializeImageUrl != null)
					&& userInfo.socializeImageUrl.equals(profilePicData)) {
				return;
			}

			// When offline, the update is dropped rather than queued, and the user only sees a
			// toast.
			if (Funcs.isInternetReachable(context.getApplicationContext())) {
				// call the asynch thread
				new updateSocialUrlAsync().execute(profilePicData);
			} else {
				Funcs.showLongToast(Funcs.getValueFromString(
						R.string.Toast_InternetConnectionRequried, context),
						context);
			}

		} catch (Exception e) {
			Log.d("Profile picture ", "----->error" + e.getMessage());
		}

	}

}
