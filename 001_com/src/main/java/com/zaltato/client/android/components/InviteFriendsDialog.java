/*
 * Offers invite channels from a title-less dialog: SMS, email, Twitter, Facebook and contacts. The
 * public activity field must be assigned before the dialog is shown, because onCreate, the
 * preference reads and the Flurry calls use it. The SMS, email and Facebook buttons run
 * CreateBitlyUrlTask with options 1, 0 and 2. That task resolves a share link off the UI thread
 * and then dispatches to the mail composer, the SMS intent or the Facebook hand-off. Successful
 * sends set static flags in UserPreferencesConstants.
 */
package com.zaltato.client.android.components;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Session;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.FacebookConnectActivity;
import com.zaltato.client.android.activities.InviteContactFriendsInappActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteFriendsDialog extends Dialog implements
		android.view.View.OnClickListener {

	Handler handler;
	DialogInterface.OnDismissListener dismissListener;
	boolean posted = true;
	public Activity activity;
	Context con;
	Model modelData;
	private UserInfo mUserInfo;
	/**
	 * This flag is static, so it is shared by every instance. It starts true, so the first link
	 * request in a process always asks the server for a fresh short link.
	 */
	static boolean imageUrlChanged = true;
	public InviteFriendsDialog(Context con, Handler handler, UserInfo userInfo, OnDismissListener dismissListener) {
		super(con);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.handler = handler;
		this.dismissListener=dismissListener;
		this.mUserInfo = userInfo;
		modelData = new Model(con);
		this.con=con;
	}

	private Activity getCurrentActivity() {
		return activity;
	}

	/**
	 * This requires an active Facebook session whose granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	private void inviteFriends(int apiCall) {
		new CreateBitlyUrlTask().execute(apiCall);
	}

	private class CreateBitlyUrlTask extends AsyncTask<Integer, Void, String> {
		int option = 0;

		protected String doInBackground(Integer... apiCall) {
			option = apiCall[0];
			String uuid = PreferenceHelper.getStringPreference(activity,
					"UserPreferences",
					"uuid");
			String shortenedUrl = PreferenceHelper.getStringPreference(activity,
					"UserPreferences",
					"shortenedUrl");
			String longUrl = Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_LINK, con);
			// The cached short link is reused unless it is missing, empty, or imageUrlChanged is
			// set.
			if (shortenedUrl == null || shortenedUrl.equals("") || imageUrlChanged) {
				String base64UUID = null;
			 
			try {
				base64UUID = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the stored hex UUID cannot be converted, this returns the cached link or else the
			// raw template, with its placeholders still unfilled.
			if (base64UUID == null) {
				return (shortenedUrl == null || shortenedUrl.equals("")) ? longUrl : shortenedUrl;
			}
			// Only the '=' padding is percent-escaped before the value is substituted into the
			// template.
			base64UUID = base64UUID.replace("=", "%3D");
			// Falls back to the long link when shortening fails
			shortenedUrl = longUrl.replace("#Base64UUID#", base64UUID);
			String encoded = "";
			if (mUserInfo != null) {
				
				if (mUserInfo.firstName != null) {
					shortenedUrl = shortenedUrl.replace("#firstName#", mUserInfo.firstName);
				}
								
				if (mUserInfo.fbImageUrl != null) {
					
						try {
							// The URL is encoded twice, so a ':' becomes %3A and then %253A.
							encoded = URLEncoder.encode(URLEncoder.encode(mUserInfo.fbImageUrl,"UTF-8"),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				
				}
			}
			
			try {
				final Model modelData = new Model(activity);
				// A null mUserInfo throws here and is caught below, so the filled template link is
				// returned.
				String response = modelData.getBitlyUrl(base64UUID,mUserInfo.firstName,encoded);
				JSONObject respJson = new JSONObject(response);
			
					// A successful response must carry a link field. The link is cached in
					// preferences and the flag is cleared, so later calls reuse it.
					shortenedUrl = respJson.getString("link");
					PreferenceHelper.putStringPreference(activity,
					"UserPreferences",
					"shortenedUrl", shortenedUrl);
					imageUrlChanged = false;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			}
			return shortenedUrl;

		}

		protected void onPostExecute(String shortenedUrl) {
			// Option values match the onClick calls: 0 opens the email composer, 1 opens the SMS
			// intent and 2 hands off to Facebook.
			if (option == 0) {
				Funcs.openMailComposer(getContext(),"",
						Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_SUBJECT, con),
						Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_BODY, con) + shortenedUrl);
				UserPreferencesConstants.EMAIL_SENT = true;
			} else if (option == 1) {
				openSmsIntent(shortenedUrl);
			} else if (option == 2) {
				postToFacebook(shortenedUrl);
			}
		}
	}

	private void openSmsIntent(String shareUrl) {
		String uuid = PreferenceHelper.getStringPreference(activity,
				"UserPreferences",
				"uuid");
		String b64UUID = null;
		try {
			b64UUID = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
		} catch (IOException e) {
		}
		if (b64UUID != null)
			b64UUID = b64UUID.replace("=", "%3D");
		final String message = Funcs.getValueFromString(R.string.APPC_ZALTATO_SMS_TEXT, con) + " "
				+ shareUrl;
		// ACTION_VIEW with the sms MIME type opens a messaging app with the body prefilled. If no
		// app handles it, startActivity throws, a toast is shown, and SMS_SENT stays unset.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("sms_body", message); 
		smsIntent.setType("vnd.android-dir/mms-sms");
		try{
		getContext().startActivity(smsIntent);
		}catch(Exception e){
			if(activity!=null)
				Toast.makeText(activity, 
					Funcs.getValueFromString(R.string.Toast_SMSapplicationnotavailable, activity),
					Toast.LENGTH_LONG).show();
			return;
		}		
		UserPreferencesConstants.SMS_SENT = true;
	}

	/**
	 * This only sets the static postInvite flag on FacebookConnectActivity and closes the dialog.
	 * The link is not passed on.
	 */
	private void postToFacebook(String shareUrl) {
		FacebookConnectActivity.postInvite = true;
		InviteFriendsDialog.this.dismiss();
		// The caller's listener is never registered with setOnDismissListener, so dismiss() does
		// not trigger it and it is called directly. It must accept a null dialog.
		dismissListener.onDismiss(null);
	}

	/**
	 * TwitterHelper receives the activity before any check. Without a connection a toast is shown.
	 * Logged-in users post directly, and everyone else is sent to the Twitter login activity.
	 */
	private void postToTwitter() {
		TwitterHelper.activity=activity;
		if (Funcs.isInternetReachable(getContext())) {
		if (TwitterHelper.isLoggedIn()) {
			new PostToTwitterAsyncTask().execute();

		} else {
			((ZaltatoApplication) activity.getApplication()).showTwitterLoginActivity(activity, false, true);

		}
		}else{
			Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnecttoTwitter, getContext()), getContext());
		}
		
	}

	private class PostToTwitterAsyncTask extends AsyncTask<Void, Void, String> {
ProgressDialog _progressDialog;
		boolean tweeted = true;
		/**
		 * The progress dialog is shown when the task is constructed, on the UI thread. Dismissing
		 * it fires the caller's dismiss listener. If showing it fails, tweeted is cleared, so
		 * TWEET_SENT is never set for this task.
		 */
		public PostToTwitterAsyncTask() {
			
			try{
			_progressDialog = ProgressDialog.show(getContext(), MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE, MessagesConstants.LOADING);
			_progressDialog.setOnDismissListener(dismissListener);
			}catch(Exception e){
				tweeted = false;
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Posts a fixed promotional text. Any exception leaves tweeted false, and
				// TWEET_SENT is set only when the post succeeded.
				TwitterHelper.tweet("Download #NexTrack by #Zaltato (http://invite.example/fitgame) and get rewarded for being active! #fitness #wellness #health");
				
			} catch (Exception e) {
				tweeted = false;
			}
			if (tweeted) {
				UserPreferencesConstants.TWEET_SENT = true;

			}
			return null;
		}

		protected void onPostExecute(String result) {
			_progressDialog.dismiss();
			
		}

	}

	protected void bonusPointsForEmail() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
				"InvitedViaEmail");
		String postData = JsonCreator.INSTANCE.createJson(map).toString();
	}

	@SuppressWarnings("unused")
	protected String bonusPointsForFacebook() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
				"InvitedViaFacebook");
		String postData = JsonCreator.INSTANCE.createJson(map).toString();
		String response = modelData.bonusPointsCall(postData);
		return response;
	}

	protected void bonusPointsForSMS() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
				"InvitedViaSMS");
		String postData = JsonCreator.INSTANCE.createJson(map).toString();
	}

	@SuppressWarnings("unused")
	protected String bonusPointsForTwitter() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
				"InvitedViaTwitter");
		String postData = JsonCreator.INSTANCE.createJson(map).toString();
		String response = modelData.bonusPointsCall(postData);
		return response;
	}

	/**
	 * Each share button logs an A:InviteFriends event with its channel and the calling activity's
	 * class name, ends the Flurry session, and then starts that channel. The try blocks let a
	 * failed class-name lookup only drop the source entry. The contact button needs a non-null
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		Map<String, String> map;
		switch (v.getId()) {
		case R.id.buttonTextMessage:
			map = new HashMap<String, String>();
			map.put("channel", "TextMessage");
			try {
				map.put("source", activity.getLocalClassName());
			} catch (Exception e) {
			}

			FlurryHelper.logEvent("A:InviteFriends", map);
			FlurryHelper.endSession(activity);
			
			inviteFriends(1);
			break;
		case R.id.buttonEmailInvite:
			map = new HashMap<String, String>();
			map.put("channel", "Email");
			try {
				map.put("source", activity.getLocalClassName());
			} catch (Exception e) {
			}
			
			FlurryHelper.logEvent("A:InviteFriends", map);
			FlurryHelper.endSession(activity);
			inviteFriends(0);
			break;
		case R.id.buttonTwitterInvite:
			map = new HashMap<String, String>();
			map.put("channel", "Twitter");
			try {
				map.put("source", activity.getLocalClassName());
			} catch (Exception e) {
			}
			FlurryHelper.logEvent("A:InviteFriends", map);	
			FlurryHelper.endSession(activity);
			postToTwitter();
			break;
		case R.id.buttonFacebookInvite:
			map = new HashMap<String, String>();
			map.put("channel", "Facebook");
			try {
				map.put("source", activity.getLocalClassName());
			} catch (Exception e) {
			}
			
			FlurryHelper.logEvent("A:InviteFriends", map);
			FlurryHelper.endSession(activity);
			inviteFriends(2);
			break;
		case R.id.buttonContactInvite:
			Intent inAppInviteList = new Intent(activity, InviteContactFriendsInappActivity.class);
			activity.startActivity(inAppInviteList);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested before setContentView, as Android requires. The Flurry
		// session started here is ended by whichever share button is pressed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_friend_dialog);
		((Button) findViewById(R.id.buttonTextMessage)).setOnClickListener(this);
		((Button) findViewById(R.id.buttonEmailInvite)).setOnClickListener(this);
		((Button) findViewById(R.id.buttonTwitterInvite)).setOnClickListener(this);
		((Button) findViewById(R.id.buttonFacebookInvite)).setOnClickListener(this);
		((Button) findViewById(R.id.buttonContactInvite)).setOnClickListener(this);
		FlurryHelper.startSession(activity);
	}

}
