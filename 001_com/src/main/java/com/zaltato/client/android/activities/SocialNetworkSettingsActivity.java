/*
 * Settings screen where the user links or unlinks Facebook, Twitter, Google+ and Google Fit, and
 * chooses whether new medals and XP are posted automatically. onCreate builds the views through
 * initComponents. Each onResume reloads userInfo, redraws every connect button, sets the switches
 * from stored preferences and only then attaches the switch listeners. Switch and Fit changes are
 * written both to local preferences and to userInfo.enabledFeaturesFlags, which onPause and
 * onUserLeaveHint send to the server. Facebook login runs through the SDK session and
 * statusCallback into ConnectToFacebook, which reports back through handler. Google+ sign-in runs
 * through onActivityResult, PlusClient.connect, onConnected and the GooglePlusUpdate task.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseKiipActivity;
import com.zaltato.client.android.components.Switch;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.TwitterConstants;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.GplusHelper;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.task.UpdatePreferencesOnServer;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.SessionM;
import com.lorlanix.networks.facebook.FacebookUtils;
import com.lorlanix.networks.twitter.TwitterUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class SocialNetworkSettingsActivity extends BaseKiipActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	
	 /* Request code used to invoke sign in user interactions. */
	  private static final int REQUEST_CODE_SIGN_IN = 1;
	  /**
	   * Dialog id for showDialog/onCreateDialog. It has the same value as REQUEST_CODE_SIGN_IN,
	   * but dialog ids and activity request codes are separate, so the two never clash.
	   */
	  private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
	  /**
	   * Passed to the Play services error dialog, so a successful repair reaches onActivityResult
	   * and triggers a reconnect there.
	   */
	  private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

	 // Client used to interact with Google APis
	  private PlusClient mPlusClient;
	 
	  // Last failed connection result, used to start the sign-in resolution
	  private ConnectionResult mConnectionResult;

	/**
	 * Built in initComponents and handed to GooglePlusUpdate, which shows its progress bar while
	 * the profile upload runs.
	 */
	private NxrActionBarMenuHelper mActionBarHelper;
	
	private Twitter twitter;
	 WebView twitterSite;
	 HashMap<String, Object> userFacebookData;
	 
	/**
	 * Replaced from the data layer on every resume. The switches and the Fit button edit its
	 * feature flags, and onPause and onUserLeaveHint upload it.
	 */
	UserInfo userInfo;

	TableLayout layoutFacebookSettings, layoutTwitterSettings,layoutGoogleFit;
	ListView listViewSocialNetworks;

	Intent alarmIntent;
	public AlarmManager alarmManager;
	PendingIntent pendingIntent;
	NXRRewardsManager nxr;

	Switch btnFacebookPostNewMedals, btnFacebookPostNewXP;
	Switch btnTwitterPostNewMedals, btnTwitterPostNewXP;

	Button btnConnectFacebook, btnConnectTwitter,btnConnectGplus,btnConnectGoogleFit,btnInstallGoogleFit;
	ImageView imgInfoFacebook, imgInfoTwitter,imgInfoFit;
	Intent intentFacebook;

	/**
	 * Handles messages posted back to the UI thread. Code 5 carries a result text under
	 * "ToastMessage"; code 4 carries text shown in the floating text activity.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Shows the text, then redraws the buttons so the Facebook state matches the new
			// session. Only the two success texts, compared case-insensitively, post the
			// "FBConnect" reward event. A null text skips both checks.
			case 5:
				Toast.makeText(SocialNetworkSettingsActivity.this, msg.getData().getString("ToastMessage"), Toast.LENGTH_LONG).show();
				updateSocialNetworksConnectionStatus();
				if (msg.getData().getString("ToastMessage") != null && msg.getData().getString("ToastMessage").equalsIgnoreCase("User Connected Succesfully")) {
					if (nxr != null) {
						try {
							nxr.postEvent("FBConnect");
							// Any failure from the reward manager is swallowed, so a reward
							// problem never stops the connection flow.
							nxr.presentActivity();
						} catch (Exception ex) {

						}
					}
				}

				else if (msg.getData().getString("ToastMessage") != null && msg.getData().getString("ToastMessage").equalsIgnoreCase("User Restored Succesfully")) {
					if (nxr != null) {
						try {
							nxr.postEvent("FBConnect");
							nxr.presentActivity();
						} catch (Exception ex) {

						}
					}
				}

				break;

			// Passes the message text unchanged to the application object, which opens the
			// floating text activity over this screen.
			case 4:
				Bundle bndl = msg.getData();
				String toastMsg = bndl.getString("ToastMessage");
				ZaltatoApplication application = (ZaltatoApplication) getApplication();
				application.showFloatingTextActivity(SocialNetworkSettingsActivity.this, toastMsg);

				break;
			}

		}
	};

	/**
	 * Toggles the Facebook link. When logged in it logs out and redraws; otherwise it starts the
	 * SDK login. Any exception, including a device with no active network (getActiveNetworkInfo
	 * then returns null), ends in the connection-refused toast.
	 */
	private View.OnClickListener FacebookonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			android.net.ConnectivityManager connectionMgr;
			android.net.NetworkInfo mNwInfo = null;
			try {
				connectionMgr = (ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				mNwInfo = connectionMgr.getActiveNetworkInfo();
				// NetworkInfo.State is an enum, so toString gives its constant name and only the
				// CONNECTED state passes.
				if (mNwInfo.getState().toString().equals("CONNECTED")) {
					if (FacebookHelper.isLoggedIn(SocialNetworkSettingsActivity.this)) {
						logoutFacebook();
						// Redraws right after logout so the button flips to "connect" and the
						// Facebook switches are hidden.
						updateSocialNetworksConnectionStatus();
					} else {

						// Login finishes asynchronously. The button is redrawn later, by handler
						// case 5 after ConnectToFacebook reports back.
						initFaceBookLogin();
					}

				}

				else {
					// Network is down
					Toast.makeText(getApplicationContext(), Funcs.getValueFromString(R.string.toast_no_internet, getApplicationContext()), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), Funcs.getValueFromString(R.string.toast_connectn_refused, getApplicationContext()), Toast.LENGTH_SHORT).show();

			}

		}

	};

	/**
	 * Gives the anonymous listeners and the session callback a plain reference to this activity.
	 */
	private Activity getCurrentActivity() {
		return this;
	}

	/**
	 * Toggles the Twitter link. Logout happens in place with a toast. Login is handed to the
	 * application's Twitter login activity. The same network check and exception fallback apply as
	 * for Facebook.
	 */
	private View.OnClickListener TwitterButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			android.net.ConnectivityManager connectionMgr;
			android.net.NetworkInfo mNwInfo = null;
			try {
				connectionMgr = (ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				mNwInfo = connectionMgr.getActiveNetworkInfo();
				if (mNwInfo.getState().toString().equals("CONNECTED")) {
					if (TwitterHelper.isLoggedIn()) {
						logoutTwitter();
						updateSocialNetworksConnectionStatus();
						Funcs.showShortToast(MessagesConstants.TWITTER_LOGGED_OUT, SocialNetworkSettingsActivity.this);

					} else {
						getZaltatoApplication().showTwitterLoginActivity(SocialNetworkSettingsActivity.this, true, false);
					}
				}

				else {
					// Network is down
					Toast.makeText(getApplicationContext(), Funcs.getValueFromString(R.string.toast_no_internet, getApplicationContext()), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), Funcs.getValueFromString(R.string.toast_connectn_refused, getApplicationContext()), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) this.getApplication();
	}

	/**
	 * Reuses the SDK's active session or creates one, and registers it as active so
	 * onActivityResult can forward login results to it.
	 */
	public void initFaceBookLogin() {
		Session session = null;
		try {
			session = Session.getActiveSession();
			if (session == null) {
				session = new com.facebook.Session(this);
			}
			com.facebook.Session.setActiveSession(session);
			// A fresh session is neither open nor closed, so it opens with the configured read
			// permissions. A session that is already open or closed goes through
			// Session.openActiveSession with login UI allowed instead.
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(getCurrentActivity()).setCallback(statusCallback).setPermissions(Arrays.asList(FacebookConstants.READ_PERMISSIONS)));
			} else {
				Session.openActiveSession(getCurrentActivity(), true, statusCallback);
			}
		} catch (Exception ex) {
			// Failures are only printed, so the user gets no feedback if login cannot start.
			ex.printStackTrace();
		}

	}

	/**
	 * Receives every SDK session state change for this screen's login.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Each open state starts a ConnectToFacebook task with the fresh access token and the
			// handler, so the task can post its outcome as a handler message.
			if (state.isOpened()) {
				try {
					String fb_token = session.getAccessToken();
					ConnectToFacebook connectToFacebook = new ConnectToFacebook(SocialNetworkSettingsActivity.this, getDataLayer().getUserInfo(), handler, fb_token, false);
					connectToFacebook.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any SDK error message is shown as a toast, whatever the state. A toast failure is
			// ignored.
			if (exception != null) {
				try {
					Funcs.showShortToast(exception.getMessage(), getCurrentActivity());
				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * One shared callback instance, used by both login paths in initFaceBookLogin.
	 */
	private SessionStatusCallback statusCallback = new SessionStatusCallback();

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	/**
	 * Empties the stored access token and uid first, so the local record is cleared even if
	 * closing the SDK session fails.
	 */
	private void logoutFacebook() {
		PreferenceHelper.putStringPreference(this, "YOUR_FACEBOOK_APP_ID", "accessToken", "");
		PreferenceHelper.putStringPreference(this, "YOUR_FACEBOOK_APP_ID", "uid", "");
		boolean successLogout = true;
		try {
			Session session = Session.getActiveSession();
			// With no active session this call throws. The catch then shows the failure toast and
			// suppresses the success toast below.
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} catch (Exception e) {
			successLogout = false;
			Funcs.showShortToast("Logout failed - " + e.getMessage(), this);
		}
		try {
			// This is only for socialize now
			FacebookUtils.unlink(this);
		} catch (Exception e) {

		}
		if (successLogout == true)
			Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_logout_fb, getApplicationContext()), this);
	}

	/**
	 * Logs out through TwitterHelper, unlinks the Twitter account if one is linked, then wipes web
	 * view cookies so a later web login starts without the old cookies.
	 */
	private void logoutTwitter() {
		TwitterHelper.activity = this;
		TwitterHelper.logout(SocialNetworkSettingsActivity.this);
		try {
			if (TwitterUtils.isLinked(this)) {
				TwitterUtils.unlink(this);
			}
		} catch (Exception e) {
		}
		// The sync manager instance is created before CookieManager is used, which older Android
		// versions require.
		CookieSyncManager.createInstance(SocialNetworkSettingsActivity.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Sets the four switches from the Facebook and Twitter preference files. It runs before
	 * setListeners in loadData, so on the first resume this does not write the values back.
	 */
	private void populateSettings() {
		btnFacebookPostNewMedals.setChecked(PreferenceHelper.getBooleanPreference(this, "YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned"));
		btnFacebookPostNewXP.setChecked(PreferenceHelper.getBooleanPreference(this, "YOUR_FACEBOOK_APP_ID", "postNewXPEarned"));
		btnTwitterPostNewMedals.setChecked(PreferenceHelper.getBooleanPreference(this, TwitterConstants.PREF_NAME, "postNewMedalsEarned"));
		btnTwitterPostNewXP.setChecked(PreferenceHelper.getBooleanPreference(this, TwitterConstants.PREF_NAME, "postNewXPEarned"));
	}

	/**
	 * Writes one boolean to the named preference file. All Fit, Facebook and Twitter switch state
	 * goes through here.
	 */
	private void savePreferences(String preferenceName, String key, boolean value) {
		PreferenceHelper.putBooleanPreference(this, preferenceName, key, value);
	}

	/**
	 * Clears the fields the server owns, on the object passed in, which is then returned.
	 * GooglePlusUpdate does this before serialising, so these values are not posted.
	 */
	private UserInfo setUserInfoReadOnlyFieldsToNull(UserInfo objMyUserInfo) {
		objMyUserInfo.accountStatus = null;
		objMyUserInfo.role = null;
		objMyUserInfo.systemSettings = null;
		objMyUserInfo.totalMedalCount = null;
		objMyUserInfo.userID = null;
		objMyUserInfo.userLevel = null;
		objMyUserInfo.userLevelJustChanged = null;
		return objMyUserInfo;
	}

	/**
	 * Redraws every connect button from current login state. Blue with "disconnect" means
	 * connected; grey with "connect" means not. The Facebook and Twitter option tables are shown
	 * only while that network is linked.
	 */
	private void updateSocialNetworksConnectionStatus() {
		// facebook
		if (FacebookHelper.isLoggedIn(SocialNetworkSettingsActivity.this)) {
			btnConnectFacebook.setText(Funcs.getValueFromString(R.string.SNSA_DisconnectFromFB, getApplicationContext()));
			btnConnectFacebook.setBackgroundDrawable((getResources().getDrawable(R.drawable.blue_button_bg_rounded)));
			layoutFacebookSettings.setVisibility(View.VISIBLE);
		} else {
			btnConnectFacebook.setText(Funcs.getValueFromString(R.string.SNSA_ConnectwithFacebook, getApplicationContext()));
			btnConnectFacebook.setBackgroundDrawable((getResources().getDrawable(R.drawable.grey_button_bg_rounded)));
			layoutFacebookSettings.setVisibility(View.GONE);
		}
		if (TwitterHelper.isLoggedIn()) {
			btnConnectTwitter.setText(Funcs.getValueFromString(R.string.SNSA_DisconnectfromTwitter, getApplicationContext()));
			btnConnectTwitter.setBackgroundDrawable((getResources().getDrawable(R.drawable.blue_button_bg_rounded)));
			layoutTwitterSettings.setVisibility(View.VISIBLE);
		} else {
			btnConnectTwitter.setText(Funcs.getValueFromString(R.string.SNSA_ConnectwithTwitter, getApplicationContext()));
			btnConnectTwitter.setBackgroundDrawable((getResources().getDrawable(R.drawable.grey_button_bg_rounded)));
			layoutTwitterSettings.setVisibility(View.GONE);
		}
		if (GplusHelper.isConnected(SocialNetworkSettingsActivity.this)) {
			btnConnectGplus.setText(Funcs.getValueFromString(R.string.SNSA_DisconnectGoogle, getApplicationContext()));
			btnConnectGplus.setBackgroundDrawable((getResources().getDrawable(R.drawable.blue_button_bg_rounded)));
			
		} else {
			btnConnectGplus.setText(Funcs.getValueFromString(R.string.SNSA_ConnectGoogle, getApplicationContext()));
			btnConnectGplus.setBackgroundDrawable((getResources().getDrawable(R.drawable.grey_button_bg_rounded)));
		}
		
		// Re-reads the Fit flag from preferences on every redraw, so the field follows the stored
		// value rather than any earlier in-memory change.
		googleFitConnect = PreferenceHelper.getBooleanPreference(this, "zaltatoGoogleFitAccess", "connectToGoogleFit");
		
		if(googleFitConnect)
		{
			btnConnectGoogleFit.setText(Funcs.getValueFromString(R.string.SNSA_DisconnectGoogleFit, getApplicationContext()));
			btnConnectGoogleFit.setBackgroundDrawable((getResources().getDrawable(R.drawable.blue_button_bg_rounded)));
		} else {
			btnConnectGoogleFit.setText(Funcs.getValueFromString(R.string.SNSA_ConnectGoogleFit, getApplicationContext()));
			btnConnectGoogleFit.setBackgroundDrawable((getResources().getDrawable(R.drawable.grey_button_bg_rounded)));
		}
		
		// The connect button appears only when the Fit app is installed; otherwise an install
		// button replaces it.
		if (checkGoogleFitAppInstalled())
		{
			btnInstallGoogleFit.setVisibility(View.GONE);
			btnConnectGoogleFit.setVisibility(View.VISIBLE);
			// Opens the Fit connect activity at most once while the block flag is false. The flag
			// is set before launching, so later redraws skip it; nothing in this file clears it.
			if(googleFitConnect && !PreferenceHelper.getBooleanPreference(getApplicationContext(), "zaltatoGoogleFitAccess", "connectToGoogleFitBlock", false))
			{
				savePreferences("zaltatoGoogleFitAccess", "connectToGoogleFitBlock", true);
					ShowGoogleFitConnectActivity(false, 0);
			}
		}
		else
		{
			btnInstallGoogleFit.setText(Funcs.getValueFromString(R.string.SNSA_InstallGoogleFit, getApplicationContext()));
			btnInstallGoogleFit.setBackgroundDrawable((getResources().getDrawable(R.drawable.grey_button_bg_rounded)));
			btnConnectGoogleFit.setVisibility(View.GONE);
			btnInstallGoogleFit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Detects the Fit app by package name. getPackageInfo throws NameNotFoundException when the
	 * package is absent, which yields false.
	 */
	public boolean checkGoogleFitAppInstalled() 
	{
		PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo("com.google.android.apps.fitness",PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    	app_installed = false;
	    }
	    
	    return app_installed;
	}

	/**
	 * Sets the layout and binds every view and listener. Everything later (redraws, switches,
	 * PlusClient callbacks) depends on the references set here, so it must run before onResume.
	 */
	public void initComponents() {
		setContentView(R.layout.social_network_settings);

		// Sets up a Twitter client with the app's consumer credentials. It also gives
		// TwitterHelper this activity as its static activity reference.
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY, TwitterConstants.CONSUMER_SECRET_KEY);
		TwitterHelper.activity = this;

		// map references
		btnConnectFacebook = (Button) findViewById(R.id.btnConnectFacebook);
		imgInfoFacebook = (ImageView) findViewById(R.id.imgInfoFacebook);
		btnConnectTwitter = (Button) findViewById(R.id.btnConnectTwitter);
		imgInfoFit = (ImageView) findViewById(R.id.imgInfoFit);
		imgInfoTwitter = (ImageView) findViewById(R.id.imgInfoTwitter);	
		
		layoutGoogleFit = (TableLayout) findViewById(R.id.layoutGoogleFit);
		btnConnectGplus = (Button) findViewById(R.id.btnConnectGplus);
		btnConnectGoogleFit = (Button) findViewById(R.id.btnConnectGoogleFit);
		btnInstallGoogleFit = (Button) findViewById(R.id.btnInstallGoogleFit);
		// API level 14 is Ice Cream Sandwich. The Fit row is shown only from that level up.
		if (Build.VERSION.SDK_INT >= 14 /*Build.VERSION_CODES.ICE_CREAM_SANDWICH*/) {
			layoutGoogleFit.setVisibility(View.VISIBLE);
		}else{
			layoutGoogleFit.setVisibility(View.GONE);
		}
		nxr = new NXRRewardsManager(SocialNetworkSettingsActivity.this);
		 int googlePlayEnable=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext());
		 // The Google+ button is hidden whenever Play services are not usable.
		 if(googlePlayEnable==ConnectionResult.SUCCESS){
			 btnConnectGplus.setVisibility(View.VISIBLE);
		 }else{
			 btnConnectGplus.setVisibility(View.GONE);
		 }
		
		// Button actions
		btnConnectTwitter.setOnClickListener(TwitterButtonListener);
		imgInfoTwitter.setOnClickListener(TwitterInfoButtonListener);
		btnConnectFacebook.setOnClickListener(FacebookonListener);
		imgInfoFacebook.setOnClickListener(FacebookInfoButtonListener);
		
		btnConnectGplus.setOnClickListener(GplusButtonListener);
		btnConnectGoogleFit.setOnClickListener(GoogleFitButtonListener);
		btnInstallGoogleFit.setOnClickListener(GoogleFitInstallButtonListener);
		
		imgInfoFit.setOnClickListener(GoogleFitInfoButtonListener);

		btnFacebookPostNewMedals = (Switch) findViewById(R.id.btnFacebookPostNewMedals);
		btnFacebookPostNewXP = (Switch) findViewById(R.id.btnFacebookPostNewXP);

		btnTwitterPostNewMedals = (Switch) findViewById(R.id.btnTwitterPostNewMedals);
		btnTwitterPostNewXP = (Switch) findViewById(R.id.btnTwitterPostNewXP);

		layoutFacebookSettings = (TableLayout) findViewById(R.id.layoutFacebookSettings);
		layoutTwitterSettings = (TableLayout) findViewById(R.id.layoutTwitterSettings);

		mActionBarHelper = new NxrActionBarMenuHelper(this, MessagesConstants.NAVIGATION_SOCIAL_NETWORKS, true, true);		
		
		// This activity serves as both the connection callback and the failure listener, so
		// connect results arrive in onConnected, onConnectionFailed and onDisconnected.
		mPlusClient = new PlusClient.Builder(this, this, this).build();
	}
	
	/**
	 * Opens the Fit app's Play Store page through Funcs.openUrl.
	 */
	private View.OnClickListener GoogleFitInstallButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url="https://play.google.com/store/apps/details?id=com.google.android.apps.fitness";
			Funcs.openUrl(SocialNetworkSettingsActivity.this, url);
		}
	};
	
	/**
	 * Delegates to the application object. This screen always passes false and 0.
	 */
	private void ShowGoogleFitConnectActivity(boolean openGoogleFit, int goalSteps) {
		ZaltatoApplication application = (ZaltatoApplication) getApplication();
		application.showGoogleFitConnectActivity(SocialNetworkSettingsActivity.this, openGoogleFit, goalSteps);
	}
	
	/**
	 * Toggles Fit access. The feature flag is flipped from the old googleFitConnect value before
	 * the preference and field change. If userInfo is still null, only the local preference
	 * changes.
	 */
	private View.OnClickListener GoogleFitButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(userInfo!=null)
			{
				if(googleFitConnect)
					userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GOOGLEFIT);
				else
					userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GOOGLEFIT);
			}
			
			if(googleFitConnect)
			{
				// Disconnecting saves false, redraws and explains the change in a dialog. The
				// block flag stays set.
				savePreferences("zaltatoGoogleFitAccess", "connectToGoogleFit", false);
				googleFitConnect=false;
				updateSocialNetworksConnectionStatus();
				Funcs.showAlertDialog(MessagesConstants.FIT_INFO_DIALOG_DESCRIPTION_DISCONNECT, MessagesConstants.FIT_INFO_DIALOG_TITLE_DISCONNECT, SocialNetworkSettingsActivity.this);
			}
			else
			{
				savePreferences("zaltatoGoogleFitAccess", "connectToGoogleFit", true);
				googleFitConnect=true;
				updateSocialNetworksConnectionStatus();
				// Connecting follows the same once-only rule as the redraw. Because
				// updateSocialNetworksConnectionStatus already sets the flag when the app is
				// installed, this branch launches only when the redraw did not.
				if(!PreferenceHelper.getBooleanPreference(getApplicationContext(), "zaltatoGoogleFitAccess", "connectToGoogleFitBlock", false))
				{
					savePreferences("zaltatoGoogleFitAccess", "connectToGoogleFitBlock", true);
					ShowGoogleFitConnectActivity(false, 0);
				}
			}
		}
	};
	
	/**
	 * Set when the user asks to sign in, so onConnected uploads the profile only for user-started
	 * sign-ins and not for the automatic connect in onStart.
	 */
	private boolean saveUserConnection = false;
	/**
	 * Set only for a user-started disconnect, so the "logged out" toast appears once, in whichever
	 * of onConnectionFailed or onDisconnected runs first.
	 */
	private boolean displayMessage=false;
	/**
	 * Mirrors the stored Fit preference; updateSocialNetworksConnectionStatus refreshes it.
	 */
	private boolean googleFitConnect=false;
	
	/**
	 * When connected, it clears the default account and reconnects. With no account left, the
	 * client reports a connection failure, which marks Google+ disconnected and shows the logout
	 * toast.
	 */
	private View.OnClickListener GplusButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			android.net.ConnectivityManager connectionMgr;
			android.net.NetworkInfo mNwInfo = null;
			try {
				connectionMgr = (ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				mNwInfo = connectionMgr.getActiveNetworkInfo();
				if (mNwInfo.getState().toString().equals("CONNECTED")) {
					if (GplusHelper.isConnected(SocialNetworkSettingsActivity.this)) {
						displayMessage=true;
						mPlusClient.clearDefaultAccount();
						mPlusClient.disconnect();
						mPlusClient.connect();
						updateSocialNetworksConnectionStatus();

					} else {
						// Stops here and shows the Play services dialog when services are missing
						// or outdated.
						int playServicesStatus=GooglePlayServicesUtil.isGooglePlayServicesAvailable(SocialNetworkSettingsActivity.this);
						if (playServicesStatus!= ConnectionResult.SUCCESS) {
							SocialNetworkSettingsActivity.this.showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
							return;
						}
						if (!mPlusClient.isConnected()) {
						     // Send the user's profile to the server once connected.
							saveUserConnection = true;
							try {
								// Uses the last failure stored by onConnectionFailed to show the
								// account picker or consent screen. The result returns with
								// REQUEST_CODE_SIGN_IN.
								mConnectionResult.startResolutionForResult(SocialNetworkSettingsActivity.this, REQUEST_CODE_SIGN_IN);
							} catch (IntentSender.SendIntentException e) {
								// Fetch a new result to start.
								mPlusClient.connect();
							}
						}

					}
				}

				else {
					// Network is down
					Toast.makeText(getApplicationContext(), Funcs.getValueFromString(R.string.toast_no_internet, getApplicationContext()), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), Funcs.getValueFromString(R.string.toast_connectn_refused, getApplicationContext()), Toast.LENGTH_SHORT).show();
			}

		}

	};
	
	/**
	 * For both Google codes, a successful result starts a connect unless one is already in
	 * progress. onConnected then uploads the profile if saveUserConnection is set.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			if (responseCode == RESULT_OK && !mPlusClient.isConnected()&& !mPlusClient.isConnecting()) {
				mPlusClient.connect();
			}
		}
		// Every result that carries an intent is passed to the active Facebook session, if there is
		// one, whatever the request code.
		if (intent != null && Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
	}

	/**
	 * Builds the Play services dialog for showDialog. It returns null if services became available
	 * meanwhile, and a plain error message when the problem cannot be fixed by the user.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		  switch (id) {
		   case DIALOG_GET_GOOGLE_PLAY_SERVICES:
		    int playServicesStatus=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		    if (playServicesStatus != ConnectionResult.SUCCESS) {
		     if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus)) {
		      return GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
		     } else {
		      return new AlertDialog.Builder(this).setMessage(R.string.plus_generic_error)
		        .setCancelable(true).create();
		     }
		    }
		    return null;
		   default:
		    return super.onCreateDialog(id);
		  }
		 }

	private View.OnClickListener FacebookInfoButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Funcs.showAlertDialog(MessagesConstants.FACEBOOK_INFO_DIALOG_DESCRIPTION, MessagesConstants.FACEBOOK_INFO_DIALOG_TITLE, SocialNetworkSettingsActivity.this);
		}
	};

	private View.OnClickListener TwitterInfoButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Funcs.showAlertDialog(MessagesConstants.TWITTER_INFO_DIALOG_DESCRIPTION, MessagesConstants.TWITTER_INFO_DIALOG_TITLE, SocialNetworkSettingsActivity.this);
		}
	};
	
	private View.OnClickListener GoogleFitInfoButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Funcs.showAlertDialog(MessagesConstants.FIT_INFO_DIALOG_DESCRIPTION, MessagesConstants.FIT_INFO_DIALOG_TITLE, SocialNetworkSettingsActivity.this);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Removes every child of the main layout before the base class tears the activity down.
	 */
	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		mainLayout.removeAllViews();
		super.onDestroy();
	}

	/**
	 * Ends the helper analytics session started in onResume when leaving with Back.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		FlurryHelper.endSession(this);
	}

	/**
	 * The action bar home item closes the screen. Any other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			handled = true;
			break;

		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * Reloads data and listeners on every resume, so values changed on other screens show up here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SessionM.getInstance().onActivityResume(SocialNetworkSettingsActivity.this);
		loadData();
		setListeners();
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Settings.Social");
		// Resets the static login flag on each resume.
		if ((Factory.userJustLoggedIntoFacebook == true)) {
			Factory.userJustLoggedIntoFacebook = false;
		}
	}

	/**
	 * Takes a fresh userInfo from the data layer, then redraws the buttons and sets the switches.
	 */
	public void loadData() {
		userInfo = getDataLayer().getUserInfo();

		updateSocialNetworksConnectionStatus();
		populateSettings();
	}

	/**
	 * Each switch writes its preference immediately and adds or removes the matching feature flag
	 * on userInfo. The server sees the flags only when the preferences upload runs on pause or
	 * leave.
	 */
	public void setListeners() {
		// All listeners

		btnFacebookPostNewMedals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savePreferences("YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned", isChecked);
				if (isChecked == true) {
					userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_MEDALS);
				} else {
					userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_MEDALS);
				}
			}
		});

		btnFacebookPostNewXP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savePreferences("YOUR_FACEBOOK_APP_ID", "postNewXPEarned", isChecked);
				if (isChecked == true) {
					userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_POINTS);
				} else {
					userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_POINTS);
				}
			}
		});

		btnTwitterPostNewMedals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savePreferences(TwitterConstants.PREF_NAME, "postNewMedalsEarned", isChecked);
				if (isChecked == true) {
					userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_MEDALS);
				} else {
					userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_MEDALS);
				}
			}
		});

		btnTwitterPostNewXP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savePreferences(TwitterConstants.PREF_NAME, "postNewXPEarned", isChecked);
				if (isChecked == true) {
					userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_POINTS);
				} else {
					userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_POINTS);
				}
			}
		});
	}

	/**
	 * Uploads userInfo, including switch and Fit flag changes, each time the screen pauses.
	 */
	@Override
	public void onPause() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		SessionM.getInstance().onActivityPause(this);
		FlurryHelper.endSession(this);
		new UpdatePreferencesOnServer(SocialNetworkSettingsActivity.this, userInfo).execute();
	}

	/**
	 * Disconnects the Google client to pair with the connect in onStart.
	 */
	@Override
	public void onStop() {
		
		SessionM.getInstance().onActivityStop(this);
		mPlusClient.disconnect();
		super.onStop();
	}

	/**
	 * Connects on every start. A user who has never signed in gets onConnectionFailed, whose
	 * result is kept for the sign-in button.
	 */
	@Override
	public void onStart() {
		SessionM.getInstance().onActivityStart(this);
		super.onStart();
		mPlusClient.connect();
	    // Connect with Google Play Services.
	  }
	
	/**
	 * Also uploads the preferences when the user leaves with Home. In that case onPause follows,
	 * so the upload task can run twice.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		new UpdatePreferencesOnServer(SocialNetworkSettingsActivity.this, userInfo).execute();
	}
	/**
	 * Uploads the Google+ profile gathered in onConnected to the user endpoint, then finishes the
	 * sign-in on the UI thread according to the server reply.
	 */
	public class GooglePlusUpdate extends AsyncTask<HashMap<String, Object>, Void, String>{
		
		private NxrActionBarMenuHelper mActionBarHelper;
		Activity activity;
		EditText textEmailId;
		String emailId=null;
		
		HashMap<String, Object> userValues;
		UserInfo currentUserInfo;
		String accessToken="";
		/**
		 * Both constructors show the action bar progress bar at once. onPostExecute hides it on
		 * every path.
		 */
		public GooglePlusUpdate(Activity pActivity, NxrActionBarMenuHelper actionHelper) {
			activity = pActivity;
			mActionBarHelper = actionHelper;
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception ex) {
			}
		}
		
		public GooglePlusUpdate(Activity pActivity, NxrActionBarMenuHelper actionHelper, boolean isHide) {
			activity = pActivity;
			mActionBarHelper = actionHelper;
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception ex) {
			}
		}
		@Override
		protected String doInBackground(HashMap<String, Object>... params) {

			String url = "";
			UserInfo currentUserInfo;
			String jsonUserInfo = null;
			String jsonResult = "";
			try {
				HashMap<String, Object> socialValues = params[0];
				currentUserInfo= getDataLayer().getUserInfo();
				currentUserInfo.googleID = socialValues.get("googleID").toString();
				currentUserInfo.firstName = socialValues.get("first_name").toString();
				currentUserInfo.googleImageUrl = socialValues.get("googleImageUrl").toString();
				try {
					currentUserInfo.emailAddress = socialValues.get("email").toString();
					emailId=currentUserInfo.emailAddress;	
					
				} catch (Exception e) {
				}
				
				// Gender is set only when the key holds a value, so a null entry keeps the stored
				// gender. Any value other than "m" becomes "f".
				if (socialValues.get(APIConstants.APIJsonKeys.GENDER.getValue()) != null) {
					if (((String) socialValues.get(APIConstants.APIJsonKeys.GENDER.getValue())).contentEquals("m"))
							currentUserInfo.gender="m";
					else
						currentUserInfo.gender="f";
				}
				
				String uuid = PreferenceHelper.getStringPreference(activity, "UserPreferences", "uuid");
				// Turns the flag set into a long for userSettings, so the flags go up with the
				// profile.
				if (currentUserInfo.enabledFeaturesFlags != null) {
					currentUserInfo.userSettings = EnabledFeatures.longValue(currentUserInfo.enabledFeaturesFlags);
				}
				currentUserInfo.osVersion = Funcs.getOSVersion();
				currentUserInfo.clientVersion = ApplicationConstants.APP_VERSION;
				currentUserInfo.localDate = Funcs.getCurrentDateTime();
				// The user is addressed by the uuid stored in the "UserPreferences" file.
				url = APIConstants.API_ENDPOINT + "user/" + uuid;
				currentUserInfo = setUserInfoReadOnlyFieldsToNull(currentUserInfo);
				try {
					jsonUserInfo = GsonHelper.INSTANCE.toJson(currentUserInfo);
				} catch (Exception e1) {
				}
				try {
					// Authenticated with the outer activity's userInfo.userID. Any failure leaves
					// jsonResult as "", which onPostExecute treats as a failed account creation.
					jsonResult = WebServiceHelper.INSTANCE.postOnWebService(url, jsonUserInfo, userInfo.userID, true);
				} catch (HttpResponseException e) {
				} catch (Exception e) {
				}
			} catch (Exception ex) {

			}
			return jsonResult;
		}
		@Override
		protected void onPostExecute(String loginResult) {		
			// An empty reply shows the user-not-created dialog. Success requires a "user" object
			// that contains "userInfo"; only then is the email saved as the Google account and a
			// success toast shown.
			if(!loginResult.equals("")){
				try{
					JSONObject loginJson=new JSONObject(loginResult);
					if(loginJson.has("user")){
						if(loginJson.getJSONObject("user").has("userInfo")){
							GplusHelper.saveAccountName(SocialNetworkSettingsActivity.this, emailId);
							updateSocialNetworksConnectionStatus();
							Funcs.showLongToast(Funcs.getValueFromString(R.string.toast_login_success, getApplicationContext()), SocialNetworkSettingsActivity.this);
						}
					}else if(loginJson.has("error")){
						    // On a server error, displayMessage is cleared before the account is
						    // dropped, so the disconnect callbacks show only the server's message
						    // and not a second logout toast.
						    JSONObject errorObj=loginJson.getJSONObject("error");
						    if(errorObj.has("errorMessage")){
						    	displayMessage=false;
						    	mPlusClient.clearDefaultAccount();
						    	mPlusClient.disconnect();
						    	Funcs.showLongToast(errorObj.getString("errorMessage").toString(), SocialNetworkSettingsActivity.this);						    	
						    }
					}
				}catch(Exception e){		
				}
			}else{
				Funcs.showAlertDialog(MessagesConstants.ERROR_USER_NOT_CREATED_DESCRIPTION,
						  MessagesConstants.ERROR_USER_NOT_CREATED_TITLE, activity);
			}
			
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception ex) {
			}
		}
	}
	/**
	 * Stores the result for the sign-in button, marks Google+ disconnected and redraws. A
	 * user-started disconnect also gets a toast.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		 mConnectionResult = connectionResult;
		 GplusHelper.disConnect(SocialNetworkSettingsActivity.this);		
		updateSocialNetworksConnectionStatus();
		 if (displayMessage) {
			 displayMessage=false;
		   Funcs.showShortToast("You have been logged out of Google+", this);
		  }
	}
	/**
	 * Acts only for user-started sign-ins that return a profile. The person's data goes into a map
	 * for GooglePlusUpdate. Example: gender MALE becomes "m", FEMALE becomes "f", and no gender
	 * gives a null entry.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (mPlusClient.getCurrentPerson() != null&&saveUserConnection) {
			Person currentPerson = mPlusClient.getCurrentPerson();
			com.google.android.gms.plus.model.people.Person.Name personName = currentPerson.getName();
			String personFirstName = personName.getGivenName();
			String personLastName = personName.getFamilyName();
			int personGenderType = -1;
			if (currentPerson.hasGender()) {
				personGenderType = currentPerson.getGender();
			}
			String googleId = currentPerson.getId();
			String email = mPlusClient.getAccountName();
			String googleImageUrl = currentPerson.getImage().getUrl();
			HashMap<String, Object> googData = new HashMap<String, Object>();
			googData.put("googleID", googleId);
			googData.put("first_name", personFirstName);
			googData.put("last_name", personLastName);
			googData.put("googleImageUrl", googleImageUrl);
			if (personGenderType != -1) {
				if (personGenderType == Person.Gender.MALE)
					googData.put(APIConstants.APIJsonKeys.GENDER.getValue(), "m");
				else if (personGenderType == Person.Gender.FEMALE)
					googData.put(APIConstants.APIJsonKeys.GENDER.getValue(), "f");
			} else {
				googData.put(APIConstants.APIJsonKeys.GENDER.getValue(), null);
			}
			googData.put("email", email);
			// No upload runs before loadData has set userInfo, so a connect that completes earlier
			// is ignored.
			if(userInfo!=null )
				new GooglePlusUpdate(SocialNetworkSettingsActivity.this,mActionBarHelper,false).execute(new HashMap[] { googData });

		}	 
	}
	/**
	 * Same cleanup as a failed connection, but the toast text comes from the string resources.
	 */
	@Override
	public void onDisconnected() {
		 GplusHelper.disConnect(SocialNetworkSettingsActivity.this);		
			updateSocialNetworksConnectionStatus();
			 if (displayMessage) {
				 displayMessage=false;
				   
				 Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_logout_google, getApplicationContext()), this);
				  }
	}
}
