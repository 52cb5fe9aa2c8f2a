/*
 * Two sign-up paths and three plain redirects all start in onClick. The Facebook path runs through
 * onFacebookSignUp and the session callback into createFacebookUser, which starts
 * FacebookSignUpTask; the Google+ path connects the PlusClient and, in onConnected, hands the
 * profile to GooglePlusConnect. Three flags, shared between button taps and the asynchronous
 * callbacks, gate both paths, so late or repeated callbacks do nothing. FacebookSignUpTask reads
 * the profile and posts it on a background thread, then on the main thread stores the new user's
 * ids and opens the next screen.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.GplusHelper;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.task.GooglePlusConnect;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * First screen of a user without an account id (SplashActivity sends them here). Signs up with
 * Facebook or Google+, or opens e-mail sign-up (CreateAccountActivity), the existing-user screen
 * (SignUpExistingUserActivity) or account restore (RestoreAccountActivity). A new account goes on
 * to NewUSerSplashActivity, a restored one to SplashActivity.
 */
public class FacebookLoginActivity extends BaseActivity implements View.OnClickListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * onActivityResult matches this code for the Google+ resolution, and still passes every result
	 * on to uiHelper.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;

	Button btnFacebookSignUp, btnGooglePlusSignUp, btnEmailSignUp, btnExistingUser, btnRestoreAccount;
	private NxrActionBarMenuHelper mActionBarHelper;
	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Built once in initComponents; connected on a Google+ tap or after a resolved failure,
	 * disconnected in onStop.
	 */
	private PlusClient mPlusClient;

	/**
	 * Set when the user taps the Google+ button; the Google+ callbacks act only while it is set.
	 */
	private boolean saveUserConnection = false;

	/**
	 * Set when the user taps the Facebook button, so a cached session that opens by itself signs
	 * nobody up.
	 */
	private boolean facebookLoginStarted = false;

	/**
	 * Keeps one Facebook sign-up per tap, since the session reports its state more than once.
	 */
	private boolean facebookUserRequested = false;

	@Override
	public void fetchData() {
	}

	@Override
	public void initComponents() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		Logger.context = getApplicationContext();
		setContentView(R.layout.activity_facebook_login);

		btnFacebookSignUp = (Button) findViewById(R.id.btnFacebookSignUp);
		btnGooglePlusSignUp = (Button) findViewById(R.id.btnGooglePlusSignUp);
		btnEmailSignUp = (Button) findViewById(R.id.btnEmailSignUp);
		btnExistingUser = (Button) findViewById(R.id.btnExistingUser);
		btnRestoreAccount = (Button) findViewById(R.id.btnRestoreAccount);

		uiHelper = new UiLifecycleHelper(this, statusCallback);

		// Only the button's visibility depends on Play services; the client below is built either
		// way, but only a tap connects it.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)
			btnGooglePlusSignUp.setVisibility(View.VISIBLE);
		else
			btnGooglePlusSignUp.setVisibility(View.GONE);

		// This activity is both the connection listener and the failure listener, so onConnected
		// and onConnectionFailed receive this client's results.
		mPlusClient = new PlusClient.Builder(this, this, this).build();
		// Also serves as the progress indicator for FacebookSignUpTask and is handed to
		// GooglePlusConnect.
		mActionBarHelper = new NxrActionBarMenuHelper(this, getString(R.string.facebook_login_heading), true);
	}

	@Override
	public void setListeners() {
		btnFacebookSignUp.setOnClickListener(this);
		btnGooglePlusSignUp.setOnClickListener(this);
		btnEmailSignUp.setOnClickListener(this);
		btnExistingUser.setOnClickListener(this);
		btnRestoreAccount.setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// uiHelper is created in initComponents, so it must already exist here or this call throws
		// a NullPointerException.
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFacebookSignUp:
			// Offline taps get an alert dialog, and no session work starts.
			if (Funcs.isInternetReachable(getApplicationContext()))
				onFacebookSignUp();
			else
				Funcs.showAlertDialog(MessagesConstants.ERROR_INTERNET_NOT_FOUND, "Error", this);
			break;
		case R.id.btnGooglePlusSignUp:
			if (Funcs.isInternetReachable(getApplicationContext())) {
				// Set before connect() so the callbacks, including those that follow a resolution
				// retry, know they belong to this tap.
				saveUserConnection = true;
				mPlusClient.connect();
			} else {
				Funcs.showAlertDialog(MessagesConstants.ERROR_INTERNET_NOT_FOUND, "Error", this);
			}
			break;
		case R.id.btnEmailSignUp:
			// Each of these redirects finishes this screen, so back does not return to it.
			startActivity(new Intent(this, CreateAccountActivity.class));
			finish();
			break;
		case R.id.btnExistingUser:
			startActivity(new Intent(this, SignUpExistingUserActivity.class));
			finish();
			break;
		case R.id.btnRestoreAccount:
			startActivity(new Intent(this, RestoreAccountActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * An already open session signs up at once; otherwise the session is opened with the read
	 * permissions and the callback signs up once it is open. The unopened session that
	 * UiLifecycleHelper made active is opened itself: replacing it would close it, and its callback
	 * would report the closing as a failed login.
	 */
	private void onFacebookSignUp() {
		// Resetting facebookUserRequested lets a fresh tap sign up again after an earlier attempt
		// set it.
		facebookLoginStarted = true;
		facebookUserRequested = false;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Set before the direct call so a later OPENED report through the callback does not
			// start a second sign-up.
			facebookUserRequested = true;
			createFacebookUser(session.getAccessToken());
		} else if (session != null && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback)
					.setPermissions(Arrays.asList(FacebookConstants.READ_PERMISSIONS)));
		} else {
			// With no session or a closed one, openActiveSession creates a new active session and,
			// because the flag is true, may show the Facebook login UI.
			Session.openActiveSession(this, true, Arrays.asList(FacebookConstants.READ_PERMISSIONS), statusCallback);
		}
	}

	private void createFacebookUser(String accessToken) {
		// The token is stored before the task runs, so it stays stored even when sign-up then
		// fails.
		FacebookHelper.saveAccessToken(this, accessToken);
		new FacebookSignUpTask(this).execute(accessToken);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Reports that arrive before any tap, such as a cached session opening through
			// UiLifecycleHelper, stop here.
			if (!facebookLoginStarted)
				return;
			// A state can be reported several times (for example OPENED, then
			// OPENED_TOKEN_UPDATED); only the first open one signs up.
			if (state.isOpened() && !facebookUserRequested) {
				facebookUserRequested = true;
				createFacebookUser(session.getAccessToken());
			}
			// A cancelled login needs no message; any other failure is shown.
			if (exception != null && !(exception instanceof FacebookOperationCanceledException)) {
				// Any failure to show the toast is ignored.
				try {
					Funcs.showShortToast(exception.getMessage(), FacebookLoginActivity.this);
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle data) {
		// A null person returns before the flag is cleared, so a later onConnected can still send
		// the profile.
		Person currentPerson = mPlusClient.getCurrentPerson();
		if (currentPerson == null || !saveUserConnection)
			return;
		// Cleared first, so another onConnected for the same tap sends nothing.
		saveUserConnection = false;

		HashMap<String, Object> userData = new HashMap<String, Object>();
		userData.put("googleID", currentPerson.getId());
		userData.put("first_name", currentPerson.getName().getGivenName());
		userData.put("last_name", currentPerson.getName().getFamilyName());
		userData.put("googleImageUrl", currentPerson.getImage().getUrl());
		// Only MALE and FEMALE map to "m" and "f"; any other gender leaves the key out.
		if (currentPerson.hasGender()) {
			if (currentPerson.getGender() == Person.Gender.MALE)
				userData.put(APIConstants.APIJsonKeys.GENDER.getValue(), "m");
			else if (currentPerson.getGender() == Person.Gender.FEMALE)
				userData.put(APIConstants.APIJsonKeys.GENDER.getValue(), "f");
		}
		// The account name is sent as the e-mail and also saved through GplusHelper.
		String accountName = mPlusClient.getAccountName();
		userData.put("email", accountName);

		GplusHelper.saveAccountName(this, accountName);
		new GooglePlusConnect(this, mActionBarHelper).execute(userData);
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * After a tap on the Google+ button, a resolvable failure starts its resolution; any other
	 * failure ends the attempt with a message.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures outside a tap-started attempt are ignored.
		if (!saveUserConnection)
			return;
		if (result != null && result.hasResolution()) {
			try {
				// Returning keeps saveUserConnection set, so onActivityResult can retry connect()
				// once the resolution finishes.
				result.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
				return;
			} catch (IntentSender.SendIntentException e) {
			}
		}
		// Reached with no resolution or when starting it throws; the attempt ends here.
		saveUserConnection = false;
		Funcs.showShortToast(getString(R.string.plus_generic_error), this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SIGN_IN) {
			// Retry only when the resolution succeeded and the client is idle; any other outcome
			// clears the flag, so later Google+ callbacks do nothing.
			if (resultCode == RESULT_OK && !mPlusClient.isConnected() && !mPlusClient.isConnecting())
				mPlusClient.connect();
			else
				saveUserConnection = false;
		}
		// uiHelper receives every result, including REQUEST_CODE_SIGN_IN ones, and handles the
		// Facebook login result.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onStop() {
		// Disconnected each time the screen stops; the next Google+ tap connects it again.
		mPlusClient.disconnect();
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Reads the Facebook profile from the Graph API and creates the Zaltato user from it (POST
	 * facebookUser). The result is the server's reply, or "" on any failure.
	 */
	private class FacebookSignUpTask extends AsyncTask<String, Void, String> {
		Activity activity;

		FacebookSignUpTask(Activity activity) {
			this.activity = activity;
			// The progress bar is shown on the thread that builds the task, before execute()
			// starts the background work.
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.showProgressbar();
			} catch (Exception ex) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// params[0] is the access token; only these five profile fields are requested.
				String graphUrl = Funcs.concactString("https://graph.facebook.com/v2.1/",
						"me?fields=first_name,gender,last_name,email,picture&access_token=", params[0]);
				String response = WebServiceHelper.INSTANCE.getFromWebServiceForFacebook(graphUrl);
				// A missing id, first_name or last_name makes toString() throw; the catch turns
				// that into the "" result.
				HashMap<String, Object> fbUser = GsonHelper.INSTANCE.parse(response);

				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put(APIConstants.APIJsonKeys.FB_ID.getValue(), fbUser.get("id").toString());
				values.put(APIConstants.APIJsonKeys.CLIENT_APPLICATION_SETTINGS.getValue(), "y");
				values.put(APIConstants.APIJsonKeys.REWARD_OPTIONS.getValue(), "y");
				values.put(APIConstants.APIJsonKeys.FIRST_NAME.getValue(), fbUser.get("first_name").toString());
				values.put(APIConstants.APIJsonKeys.LAST_NAME.getValue(), fbUser.get("last_name").toString());
				// E-mail can be absent from the profile, and is then sent as "".
				values.put(APIConstants.APIJsonKeys.FB_EMAIL_ADDRESS.getValue(),
						fbUser.get("email") != null ? fbUser.get("email").toString() : "");

				// The raw response is parsed again as JSON to read the nested picture.data.url;
				// when either level is missing, the image key is left out.
				JSONObject picture = new JSONObject(response).optJSONObject("picture");
				if (picture != null && picture.optJSONObject("data") != null)
					values.put(APIConstants.APIJsonKeys.FB_IMAGE_URL.getValue(),
							picture.optJSONObject("data").optString("url"));

				values.put(APIConstants.APIJsonKeys.CLIENT_VERSION.getValue(), ApplicationConstants.APP_VERSION);
				values.put(APIConstants.APIJsonKeys.OS_VERSION.getValue(), Funcs.getOSVersion());
				values.put(APIConstants.APIJsonKeys.DEVICE_MODEL.getValue(), Funcs.getDeviceName());
				values.put(APIConstants.APIJsonKeys.LOCALE.getValue(), Funcs.getLocale());
				// Anything starting with "m" becomes "m" and every other value becomes "f"; for
				// example "male" gives "m", "female" gives "f".
				Object gender = fbUser.get(APIConstants.APIJsonKeys.GENDER.getValue());
				if (gender != null)
					values.put(APIConstants.APIJsonKeys.GENDER.getValue(),
							gender.toString().startsWith("m") ? "m" : "f");

				result = new Model().createFacebookUser(values, "");
			} catch (Exception e) {
				// Network, parse and missing-field failures all end as "", which onPostExecute
				// treats as not created.
				result = "";
			}
			return result;
		}

		/**
		 * A reply with an "error" object, or none at all, shows the not-created alert. Otherwise
		 * the new user's ids are stored and the next screen opens.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideProgressBar();
			} catch (Exception ex) {
			}

			String creationStatus = null;
			try {
				// A non-JSON result, including "", throws here and is reset to "".
				JSONObject reply = new JSONObject(result);
				// An "error" key wins over "creationStatus"; such a reply is handled like no
				// reply.
				if (reply.has("error"))
					result = "";
				else if (reply.has("creationStatus"))
					creationStatus = reply.getString("creationStatus");
			} catch (Exception e) {
				result = "";
			}

			// Factory holds the user globally; parseUser may still leave it null, which the next
			// check catches.
			if (!result.equals(""))
				Factory.setUser(new Model().parseUser(result));

			// Both a rejected reply and an unparsable user show the same not-created alert, and
			// this screen stays open for another try.
			if (result.equals("") || Factory.getUser() == null) {
				Funcs.showAlertDialog(MessagesConstants.ERROR_USER_NOT_CREATED_DESCRIPTION,
						MessagesConstants.ERROR_USER_NOT_CREATED_TITLE, activity);
				return;
			}

			// Push-notification preferences are wiped before the new user's ids are written.
			activity.getSharedPreferences("zaltatoPushNotificationPrefs", Activity.MODE_PRIVATE).edit().clear().commit();
			PreferenceHelper.putStringPreference(activity, "UserPreferences", "uuid", Factory.getUser().getUserInfo().userID);
			// Only the uuid and fbid are stored here; all three sync flags start true for a
			// Facebook account.
			PreferenceHelper.putStringPreference(activity, "UserPreferences", "fbid", Factory.getUser().getUserInfo().fbID);
			PreferenceHelper.putBooleanPreference(activity, "UserPreferences", "NameSyncWithFB", true);
			PreferenceHelper.putBooleanPreference(activity, "UserPreferences", "EmailSyncWithFB", true);
			PreferenceHelper.putBooleanPreference(activity, "UserPreferences", "GenderSyncWithFB", true);

			Intent next;
			// Only the exact string "RESTORED" goes to SplashActivity; a missing or different
			// status goes to NewUSerSplashActivity, and both get the same extras.
			if ("RESTORED".equals(creationStatus))
				next = new Intent(activity, SplashActivity.class);
			else
				next = new Intent(activity, NewUSerSplashActivity.class);
			next.putExtra(SplashActivity.STATE, SplashActivity.STATE_CREATE_FROM_FACEBOOK);
			next.putExtra("SHOWTUTORIAL", "yes");
			activity.startActivity(next);
			// Finishing here keeps back from returning to the sign-up screen.
			activity.finish();
		}
	}
}
