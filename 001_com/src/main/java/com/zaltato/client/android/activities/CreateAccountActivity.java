/*
 * Collects a first name, last name and email, checks them locally and then with the server, and
 * creates the user account, saving the returned user id in preferences. When Google Play services
 * are present, each creation attempt also opens a Google+ client for the typed email. That
 * client's callbacks, the resolution flow and onActivityResult share the flags saveUserConnection,
 * ResultionforRequest, connected and failWronguser. Together they decide when to upload the
 * profile image URL and when to start the splash screen held in pendingIntent. Network work runs
 * in three AsyncTask inner classes, and their onPostExecute steps drive the flow forward on the UI
 * thread. An email the server already knows (status 555) leads to an offer to restore that account
 * instead.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ApplicationSettings;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.exceptions.UserAlreadyExistsException;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.TextViewWatcher;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registers itself for clicks and for both Google Play services callback interfaces, so the
 * PlusClient built in NewUserCreationWithNameAndEmailTask reports back to this activity.
 */
public class CreateAccountActivity extends BaseActivity implements
		View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * onActivityResult handles this code exactly like REQUEST_CODE_SIGN_IN.
	 */
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

	/**
	 * The resolution calls below pass this code, so their results come back to
	 * onActivityResult under it.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;

	private NxrActionBarMenuHelper mActionBarHelper;

	EditText txtFirstName, txtLastName, txtEmail;

	/**
	 * Splash screen intent built after a successful creation; whichever Google+ path ends first
	 * starts it and finishes this activity.
	 */
	Intent pendingIntent;
	/**
	 * Id of the created user; UpdateImageURlToServer posts nothing while it is null or empty.
	 */
	String UserID;
	private PlusClient mPlusClient;
	/**
	 * Last failed connection, kept so CheckgooglePlusAndMovetoNext can start its resolution once
	 * the account exists.
	 */
	private ConnectionResult mConnectionResult;

	Button btnCreateAccount;

	/**
	 * Copies of the field texts taken in createAccount; the background tasks and dialogs read
	 * these, not the views.
	 */
	String firstName, lastName, email;

	/**
	 * Reset whenever the typed email differs from the last one ignoring case, so a changed email
	 * is validated again.
	 */
	boolean isEmailValidated = false;
	boolean googleplusAvailable = false;
	ApplicationSettings appSettings;

	/**
	 * True only between a successful creation and moving on; it tells the Google+ callbacks that
	 * they should finish the flow rather than just record state.
	 */
	private boolean saveUserConnection = false;

	/**
	 * Set before any resolution is launched and not reset anywhere here, so at most one resolution
	 * starts per activity instance.
	 */
	boolean ResultionforRequest = false;

	/**
	 * Set when a connection failure has no resolution, letting CheckgooglePlusAndMovetoNext move
	 * on at once.
	 */
	boolean failWronguser = false;
	/**
	 * Set when the client connected with a profile before the account existed, so the image can be
	 * uploaded right after creation.
	 */
	boolean connected = false;

	/**
	 * Called once the account exists: it uploads the image if already connected, starts the stored
	 * resolution if one is pending, or moves on after an unresolvable failure. Otherwise it does
	 * nothing and leaves the next connection callback to finish the step.
	 */
	private void CheckgooglePlusAndMovetoNext(Intent inten) {
		if (connected) {
			String imgUrl = mPlusClient.getCurrentPerson().getImage().getUrl();
			updateGplusImageinServer aSyncTask = new updateGplusImageinServer();
			aSyncTask.execute(imgUrl);
		} else if ((mConnectionResult != null)
				&& (mConnectionResult.hasResolution())
				&& (!ResultionforRequest)) {
			// Set before launching so that a later onConnectionFailed cannot start a second
			// resolution.
			ResultionforRequest = true;
			try {
				mConnectionResult.startResolutionForResult(
						CreateAccountActivity.this, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException ex) {
				ex.printStackTrace();
				// If the resolution cannot be launched, the flow skips Google+ and goes straight
				// to the splash screen.
				saveUserConnection = false;
				startActivity(pendingIntent);
				finish();
			}
		} else if (failWronguser) {
			startActivity(pendingIntent);
			finish();
		}
	}

	/**
	 * Hands the conflicting email to the restore screen as "emailToRestore" and closes this one.
	 */
	private void RestoreAccount() {
		Intent intent = new Intent(this, RestoreAccountActivity.class);
		intent.putExtra("emailToRestore", email);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs on the background thread of updateGplusImageinServer and posts {"googleImageUrl": url}
	 * to USER_URL followed by the user id. Any failure is swallowed, so the caller moves on either
	 * way.
	 */
	private void UpdateImageURlToServer(String imgUrl) {
		try {
			String aSyncTaskUrl;
			if (UserID != null && !UserID.equals("")) {
				aSyncTaskUrl = APIConstants.USER_URL + UserID;
				JSONObject imgObjJson = new JSONObject();
				imgObjJson.put("googleImageUrl", imgUrl);
				String jsonstring =imgObjJson.toString();
				WebServiceHelper.INSTANCE.postOnWebService(aSyncTaskUrl, jsonstring , UserID);
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Runs only when verifyData passes. A validated email goes straight to creation; otherwise
	 * ValidEmailTask checks it first.
	 */
	private void createAccount() {
		if (verifyData()) {
			// Each trimmed name needs at least two characters and the email more than one: "Jo"
			// passes, while "J" stops here with no error shown.
			if (txtFirstName.getText().toString() != null
					&& txtLastName.getText().toString() != null
					&& txtEmail.getText().toString() != null
					&& txtFirstName.getText().toString().trim().length() > 1
					&& txtLastName.getText().toString().trim().length() > 1
					&& txtEmail.getText().toString().length() > 1) {
				firstName = txtFirstName.getText().toString();
				lastName = txtLastName.getText().toString();
				// Runs before email is overwritten so that the old and new values can be compared.
				if (email == null || !email.equalsIgnoreCase(txtEmail.getText().toString())) {
					isEmailValidated = false;
				}
				email = txtEmail.getText().toString();
				String strURL = Funcs.concactString(
						APIConstants.API_ENDPOINT, "createUser");
				if (isEmailValidated) {
					NewUserCreationWithNameAndEmailTask createUserTask = new NewUserCreationWithNameAndEmailTask(
							CreateAccountActivity.this);
					createUserTask.execute(strURL);
				} else {
					ValidEmailTask validEmail = new ValidEmailTask();
					validEmail.execute();

				}

			}
		}
	}

	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	/**
	 * Shows the resource text as the field's error and moves focus to it.
	 */
	private void setError(TextView textView, int resourceId) {
		textView.setError(getString(resourceId));
		textView.requestFocus();
	}

	/**
	 * Fills the email into the #UserEmailAddress# placeholder; Yes leads to RestoreAccount, while
	 * No only closes the dialog.
	 */
	private void showRestoreUserDialog(String email) {

		String message = MessagesConstants.EMAIL_CONFLICT_MESSAGE.replace("#UserEmailAddress#",email);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true)
				.setPositiveButton(MessagesConstants.YES, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
				            	// go to restore account module
								RestoreAccount();
							}
						})
				.setNegativeButton(MessagesConstants.NO,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// Show the message
		if (!isFinishing()) {
			// Built and shown only while the activity is not finishing, since the dialog needs the
			// activity's live window.
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();

		}
	}

	/**
	 * Asks the user to confirm an email that the server reported as invalid or could not check.
	 * Confirming creates the user anyway, while Edit returns focus to the email field.
	 */
	private void showValidateEmailDialog(String email) {
		Dialog confirmEmailDialog = new Dialog(this, R.style.WheelPickerTheme_Light);
		LayoutInflater inflater = this.getLayoutInflater();
		View rootView = inflater.inflate(
				R.layout.dialog_show_validate_email_msg, null);
		TextView tv_dialog_time = (TextView) rootView
				.findViewById(R.id.tv_dialog_time);
		confirmEmailDialog.setContentView(rootView);
		// The message is the "are you sure" string, then the email, then the "if correct" string.
		tv_dialog_time
				.setText(Funcs.getValueFromString(
						R.string.create_accnt_are_you_sure,
						getApplicationContext())
						+ email
						+ Funcs.getValueFromString(
								R.string.create_accnt_if_crct,
								getApplicationContext()));
		Button bt_dialog_cancel = (Button) rootView
				.findViewById(R.id.bt_dialog_cancel);
		Button btnEdit = (Button) rootView.findViewById(R.id.btnEdit);
		RelativeLayout dialog_main = (RelativeLayout) rootView
				.findViewById(R.id.dialog_main);
		// Tapping the dialog's root layout just dismisses it without creating anything.
		dialog_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmEmailDialog.dismiss();
			}
		});
		// Despite its id, this button confirms: it marks the email validated and starts creation.
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmEmailDialog.dismiss();
				// Lets a later retry with the same email skip ValidEmailTask.
				isEmailValidated = true;
				String strURL = Funcs.concactString(
						APIConstants.API_ENDPOINT, "createUser");
				NewUserCreationWithNameAndEmailTask createUserTask = new NewUserCreationWithNameAndEmailTask(
						CreateAccountActivity.this);
				createUserTask.execute(strURL);
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmEmailDialog.dismiss();
				txtEmail.requestFocus();
			}
		});
		confirmEmailDialog.show();
	}

	/**
	 * Every check runs even after one fails, so each bad field gets its own error and the result
	 * is false if any check failed. Focus ends on the last field touched.
	 */
	private boolean verifyData() {
		boolean bIsValid = true;

		// Each name is tested twice, by a general person-name rule and then by a field-specific
		// one.
		if (!TextViewWatcher.isValidPersonName(txtFirstName.getText()
				.toString().trim())) {
			setError(txtFirstName, R.string.msg_error_invalid_first_name);
			bIsValid = false;
		} else {
			txtFirstName.setError(null);
			txtFirstName.requestFocus();
		}
		if (!TextViewWatcher.isValidFirstName(txtFirstName.getText().toString()
				.trim())) {
			setError(txtFirstName, R.string.msg_error_invalid_first_name);
			bIsValid = false;
		} else {
			txtFirstName.setError(null);
			txtFirstName.requestFocus();
		}
		if (!TextViewWatcher.isValidPersonName(txtLastName.getText().toString()
				.trim())) {
			setError(txtLastName, R.string.msg_error_invalid_last_name);
			bIsValid = false;
		} else {
			txtLastName.setError(null);
			txtLastName.requestFocus();
		}
		if (!TextViewWatcher.isValidLastName(txtLastName.getText().toString()
				.trim())) {
			setError(txtLastName, R.string.msg_error_invalid_last_name);
			bIsValid = false;
		} else {
			txtLastName.setError(null);
			txtLastName.requestFocus();
		}

		// Unlike the name checks, a valid email does not clear an earlier error here.
		if (!TextViewWatcher.isValidEmail(txtEmail.getText().toString().trim())) {
			setError(txtEmail, R.string.msg_error_invalid_email);
			bIsValid = false;
		}
		return bIsValid;
	}

	/**
	 * Refreshes application settings for the stored uuid (empty if none is stored) and publishes
	 * them on Factory, but only when the internet is reachable.
	 */
	@Override
	public void fetchData() {

		String uuid = PreferenceHelper.getStringPreference(this, "UserPreferences",
				"uuid", "");
		if (Funcs.isInternetReachable(this)) {
			this.getDataLayer().updateApplicationSettings(uuid);
			appSettings = getDataLayer().getAppSettings();
			Factory.setApplicationSettings(appSettings);
		}

	}

	/**
	 * Binds the views and action bar, then records whether Google Play services are available.
	 * That flag decides later whether creating an account involves Google+ at all.
	 */
	@Override
	public void initComponents() {
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.STARTED);
		Logger.context = getApplicationContext();
		setContentView(R.layout.create_account_activity);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		btnCreateAccount = (Button) findViewById(R.id.btnCreateAccount);
		mActionBarHelper = new NxrActionBarMenuHelper(this,
				DisplayConstants.CREATE_ACCOUNT_HEADING, true, true);
		if (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
			googleplusAvailable = true;
		} else {
			googleplusAvailable = false;
		}

	}

	/**
	 * With RESULT_OK and an idle client, the activity reconnects and onConnected carries on.
	 * Any other outcome moves on if an account was just created.
	 */
	@Override
	public void onActivityResult(int requestcode, int resultcode,
			Intent intent) {
		super.onActivityResult(requestcode, resultcode, intent);
		if ((requestcode == REQUEST_CODE_SIGN_IN)
				|| (requestcode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES)) {
			if ((resultcode == RESULT_OK)
					&& (!mPlusClient.isConnected())
					&& (!mPlusClient.isConnecting())) {
				mPlusClient.connect();
			} else if (saveUserConnection && pendingIntent != null) {
				// Cleared before starting the splash screen so that later callbacks do not start
				// it again.
				saveUserConnection = false;
				startActivity(pendingIntent);
				finish();
			}
		}
	}

	@Override
	public void loadData() {
	}

	/**
	 * Back, like the home button, returns to FacebookLoginActivity and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this,
				FacebookLoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnCreateAccount:
			// Without a connection the user only sees an alert and nothing is sent.
			if (Funcs.isInternetReachable(getApplicationContext())) {
				createAccount();
			} else {
				Funcs.showAlertDialog(
						MessagesConstants.ERROR_INTERNET_NOT_FOUND, "Error",
						CreateAccountActivity.this);
			}

			break;
		}
	}

	/**
	 * With the account created and a profile available, it uploads the image and then moves on. If
	 * no profile is available, it moves on without one. Before creation it only records that a
	 * profile is available.
	 */
	@Override
	public void onConnected(Bundle data) {
		try {
			if ((mPlusClient.getCurrentPerson() != null) && (saveUserConnection)) {
				String imgUrl = mPlusClient.getCurrentPerson().getImage()
						.getUrl();
				updateGplusImageinServer aSyncTask = new updateGplusImageinServer();
				aSyncTask.execute(imgUrl);
			} else if (saveUserConnection && pendingIntent != null) {
				saveUserConnection = false;
				startActivity(pendingIntent);
				finish();
			} else if (mPlusClient.getCurrentPerson() != null) {
				connected = true;
			}
		} catch (Exception ex) {
			if (saveUserConnection && pendingIntent != null) {
				saveUserConnection = false;
				startActivity(pendingIntent);
				finish();
			}
		}
	}

	/**
	 * Stores the result every time. After creation it launches the resolution once or moves on.
	 * Before creation a result with a resolution is only kept for CheckgooglePlusAndMovetoNext,
	 * and one without a resolution sets failWronguser.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnectionResult = result;
		try {
			if ((mConnectionResult != null)
					&& (mConnectionResult.hasResolution())
					&& (saveUserConnection) && (!ResultionforRequest)) {
				ResultionforRequest = true;
				mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
			} else if (pendingIntent != null && saveUserConnection) {
				startActivity(pendingIntent);
				finish();
			} else if (mConnectionResult != null
					&& mConnectionResult.hasResolution()) {

			} else {
				failWronguser = true;
			}
		} catch (IntentSender.SendIntentException ex) {
			// Only the first branch can throw, and it needs saveUserConnection, so pendingIntent
			// is already built here.
			startActivity(pendingIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Reconnects straight away whenever the client reports a disconnect.
	 */
	@Override
	public void onDisconnected() {
		if (mPlusClient != null) {
			mPlusClient.connect();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			startActivity(new Intent(this,
					FacebookLoginActivity.class));
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The client exists only after a creation attempt, so the first start connects nothing.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mPlusClient != null) {
			mPlusClient.connect();
		}
	}

	@Override
	public void onStop() {
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public void setListeners() {
		btnCreateAccount.setOnClickListener(this);
	}

	/**
	 * Asks the server to validate email. A failed request yields "", which onPostExecute cannot
	 * parse, so it shows the confirm dialog.
	 */
	private class ValidEmailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String url = APIConstants.API_ENDPOINT + "validateEmail";
			String dataString = "";
			try {
				// The email is URL-encoded, so "name+tag" is sent as "name%2Btag".
				String urlParam = url + "/?email=" + URLEncoder.encode(email, "UTF-8");
				dataString = getDataLayer().validateEmail(urlParam);
			} catch (Exception e) {
			}
			return dataString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideProgressBar();
			} catch (Exception e) {
			}
			try {
				JSONObject webRespTemp = new JSONObject(result);
				// An "error" key means the server rejected the email, so the user must confirm it
				// before creation goes ahead.
				if (webRespTemp.has("error")) {
					showValidateEmailDialog(email);
				} else {
					String strURL = Funcs.concactString(
							APIConstants.API_ENDPOINT, "createUser");
					NewUserCreationWithNameAndEmailTask createUserTask = new NewUserCreationWithNameAndEmailTask(
							CreateAccountActivity.this);
					createUserTask.execute(strURL);
				}
			} catch (Exception e) {
				// response is not valid JSON: ask the user to confirm the email
				showValidateEmailDialog(email);
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.showProgressbar();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Creates the user on the server and, on success, stores the user and leads into the Google+
	 * step or straight to the splash screen.
	 */
	public class NewUserCreationWithNameAndEmailTask extends
			AsyncTask<String, Void, String> {

		Context context;

		/**
		 * The constructor runs on the creating thread, here the UI thread, so the progress bar and
		 * a fresh PlusClient for the typed email are set up before execute.
		 */
		public NewUserCreationWithNameAndEmailTask(Context _context) {
			context = _context;
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.showProgressbar();

			} catch (Exception ex) {

			}
			
			try {
				if (googleplusAvailable) {
				if (mPlusClient != null) {
					// An older client is disconnected first so that only the client for the
					// current email reports callbacks.
					mPlusClient.disconnect();
				}
				mPlusClient = new PlusClient.Builder(
							CreateAccountActivity.this,
							CreateAccountActivity.this,
							CreateAccountActivity.this).setAccountName(email)
							.build();
				mPlusClient.connect();
			}
			} catch (Exception ex) {

			}
		
		}

		@Override
		protected String doInBackground(String... params) {
			String userJSON = "";
			try {
				HashMap<String, Object> userMap = new HashMap<String, Object>();
				userMap.put(
						APIConstants.APIJsonKeys.CLIENT_APPLICATION_SETTINGS
								.getValue(), "n");
				userMap.put(APIConstants.APIJsonKeys.REWARD_OPTIONS.getValue(),
						"n");
				userMap.put(APIConstants.APIJsonKeys.CLIENT_VERSION.getValue(),
						ApplicationConstants.APP_VERSION);
				userMap.put(APIConstants.APIJsonKeys.OS_VERSION.getValue(),
						Funcs.getOSVersion());
				userMap.put(APIConstants.APIJsonKeys.DEVICE_MODEL.getValue(),
						Funcs.getDeviceName());
				userMap.put(APIConstants.APIJsonKeys.LOCALE.getValue(),
						Funcs.getLocale());
				userMap.put(APIConstants.APIJsonKeys.FIRST_NAME.getValue(),
						firstName);
				userMap.put(APIConstants.APIJsonKeys.LAST_NAME.getValue(),
						lastName);
				userMap.put(
						APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(),
						email);
				// PREFERRED_EMAIL is set to the key string of EMAIL_ADDRESS, not to the address
				// itself.
				userMap.put(
						APIConstants.APIJsonKeys.PREFERRED_EMAIL.getValue(),
						APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue());

				userJSON = new Model().createUser(userMap);
				JSONObject webRespTemp = new JSONObject(userJSON);
				// Status 555 becomes the sentinel "555" and any other error becomes "", so
				// onPostExecute only ever sees "555", "" or a user JSON.
				if (webRespTemp.has("error")) {
					if (webRespTemp.getJSONObject("error").getInt("statusCode") == 555) {
						throw new UserAlreadyExistsException(
								"User email already exists");
					}
					userJSON = "";
				}
			} catch (UserAlreadyExistsException e) {
				userJSON = "555";
			} catch (Exception e) {
				userJSON = "";
			}
			return userJSON;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideProgressBar();
			} catch (Exception e) {
			}
			// "555" means the email already has an account, so the user is offered a restore
			// instead.
			if (result.contentEquals("555")) {
				showRestoreUserDialog(email);
			} else if (!result.equals("")) {
				User user = new Model().parseUser(result);
				Factory.setUser(user);
				// Saves the new uuid and clears the stored Facebook token, fbid and uid, so the
				// new email account replaces any Facebook login.
				if (Factory.getUser() != null) {
					UserID = user.getUserInfo().userID;
					PreferenceHelper.putStringPreference(CreateAccountActivity.this, "UserPreferences",
							"uuid", user.getUserInfo().userID);
					PreferenceHelper.putStringPreference(CreateAccountActivity.this, "YOUR_FACEBOOK_APP_ID",
							"accessToken", "");
					PreferenceHelper.putStringPreference(CreateAccountActivity.this, "fbid", "fbid", "");
					PreferenceHelper.putStringPreference(CreateAccountActivity.this, "YOUR_FACEBOOK_APP_ID",
							"uid", "");
				}
				// create the intent and call
				Intent i = new Intent(CreateAccountActivity.this,
						NewUSerSplashActivity.class);
				i.putExtra("State", 3);
				i.putExtra("SHOWTUTORIAL", "yes");
				i.putExtra("emailAddress", email);
				pendingIntent = i;
				// From here on the Google+ callbacks know they must finish the flow.
				saveUserConnection = true;
				// Without Play services no client was built, so nothing would ever move on except
				// this.
				if (!googleplusAvailable) {
					saveUserConnection = false;
					startActivity(pendingIntent);
					finish();
				} else {
					CheckgooglePlusAndMovetoNext(i);
				}

			} else {
				// Shown for "", which covers both network failures and non-555 server errors.
				Funcs.showAlertDialog(
						MessagesConstants.ERROR_USER_NOT_CREATED_DESCRIPTION,
						MessagesConstants.ERROR_USER_NOT_CREATED_TITLE,
						context);
			}
		}
	}

	/**
	 * Uploads the Google+ image URL off the UI thread, then moves on to the splash screen.
	 */
	class updateGplusImageinServer extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... strURL) {
			UpdateImageURlToServer(strURL[0]);
			// Always true, since UpdateImageURlToServer swallows its own failures.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Moves on whatever the upload's outcome was.
			saveUserConnection = false;
			startActivity(pendingIntent);
			finish();
			super.onPostExecute(result);
		}
	}
}
