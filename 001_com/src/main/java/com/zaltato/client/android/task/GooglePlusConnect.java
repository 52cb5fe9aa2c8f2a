/*
 * Creates or restores a server account from a map of profile values, then routes the user.
 * doInBackground copies the googleID, names, email, gender and image URL into a request map with
 * device and locale details, calls Model.createUser and inspects the JSON reply. It returns "555"
 * for an email conflict, "" when an exception is caught, or otherwise the raw reply. onPostExecute
 * shows a restore dialog for "555", parses and stores the user for a reply, or shows an error
 * alert for "", then hides the progress bar the constructors showed.
 */
package com.zaltato.client.android.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import com.zaltato.client.android.activities.FacebookLoginActivity;
import com.zaltato.client.android.activities.NewUSerSplashActivity;
import com.zaltato.client.android.activities.RestoreAccountActivity;
import com.zaltato.client.android.activities.SignUpExistingUserActivity;
import com.zaltato.client.android.activities.SplashActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.exceptions.UserAlreadyExistsException;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;

import java.util.HashMap;

import org.json.JSONObject;

public class GooglePlusConnect extends
		AsyncTask<HashMap<String, Object>, Void, String> {

	Activity activity;
	EditText textEmailId;
	HashMap<String, Object> userValues;
	String accessToken = "";
	/**
	 * When false, the user is stored but no next screen is opened; the two-argument constructor
	 * keeps the default of true.
	 */
	private boolean gotoNextActivity = true;
	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Both are set in doInBackground and read in onPostExecute: emailId feeds the restore dialog,
	 * and accountStatus chooses between the restored and new-user screens.
	 */
	String emailId = null;
	String accountStatus = null;

	public GooglePlusConnect(Activity act,
			NxrActionBarMenuHelper mActionBarHelper) {
		activity = act;
		this.mActionBarHelper = mActionBarHelper;
		try {
			if (mActionBarHelper != null)
				mActionBarHelper.showProgressbar();
		} catch (Exception e) {
		}
	}

	public GooglePlusConnect(Activity act,
			NxrActionBarMenuHelper mActionBarHelper, boolean gotoNextActivity) {
		activity = act;
		this.gotoNextActivity = gotoNextActivity;
		this.mActionBarHelper = mActionBarHelper;
		try {
			if (mActionBarHelper != null)
				mActionBarHelper.showProgressbar();
		} catch (Exception e) {
		}

	}

	/**
	 * Opens RestoreAccountActivity with the conflicting email. It finishes the caller only when
	 * that is SignUpExistingUserActivity or FacebookLoginActivity, so any other caller stays on
	 * the back stack.
	 */
	private void RestoreAccount(final Activity activity, String email) {
		Intent restoreAccountIntent = new Intent(activity,
				RestoreAccountActivity.class);
		restoreAccountIntent.putExtra("emailToRestore", email);
		activity.startActivity(restoreAccountIntent);
		try {
			if (activity.getClass().getName()
					.equals(SignUpExistingUserActivity.class.getName())
					|| activity
							.getClass()
							.getName()
							.equals(FacebookLoginActivity.class
									.getName()))
				activity.finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the email into the #UserEmailAddress# slot of the conflict message. Yes runs
	 * RestoreAccount, and No only closes the dialog.
	 */
	private void showRestoreUserDialog(final Activity activity, final String email) {
		String alertMessage = MessagesConstants.EMAIL_CONFLICT_MESSAGE.replace(
				"#UserEmailAddress#", email);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 builder.setMessage(alertMessage)
		 .setCancelable(true)
			.setPositiveButton(
					MessagesConstants.YES,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							RestoreAccount(activity, email);
						}
					})
			.setNegativeButton(
					MessagesConstants.NO,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});

		// The dialog is skipped when the activity is finishing, since its window may already be
		// going away.
		if (!activity.isFinishing()) {
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}

	}

	@Override
	protected String doInBackground(HashMap<String, Object>... profileValues) {

		HashMap<String, Object> userValues = new HashMap<String, Object>();
		String userInfoSaveResponse = null;
		try {
			// googleID, first_name, last_name and googleImageUrl must be present. A missing one
			// throws from toString, and the whole call returns "".
			userValues.put("googleID", profileValues[0].get("googleID").toString());
			userValues.put(
					APIConstants.APIJsonKeys.CLIENT_APPLICATION_SETTINGS
							.getValue(), "y");
			userValues.put(APIConstants.APIJsonKeys.REWARD_OPTIONS.getValue(),
					"y");
			userValues.put(APIConstants.APIJsonKeys.FIRST_NAME.getValue(),
					profileValues[0].get("first_name").toString());
			userValues.put(APIConstants.APIJsonKeys.LAST_NAME.getValue(),
					profileValues[0].get("last_name").toString());
			// Only the email is optional; when it is absent it is sent as an empty string.
			String email = "";
			try {
				email = profileValues[0].get("email").toString();
			} catch (Exception e) {
			}
			userValues.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(),
					email);
			userValues.put("googleImageUrl", profileValues[0].get("googleImageUrl")
					.toString());

			userValues.put(APIConstants.APIJsonKeys.CLIENT_VERSION.getValue(),
					ApplicationConstants.APP_VERSION);
			userValues.put(APIConstants.APIJsonKeys.OS_VERSION.getValue(),
					Funcs.getOSVersion());
			userValues.put(APIConstants.APIJsonKeys.DEVICE_MODEL.getValue(),
					Funcs.getDeviceName());

			userValues.put(APIConstants.APIJsonKeys.LOCALE.getValue(),
					Funcs.getLocale());
			// Gender is sent only when supplied, and any value other than "m" is sent as "f".
			if (profileValues[0].get(APIConstants.APIJsonKeys.GENDER.getValue()) != null) {

				if (((String) profileValues[0].get(APIConstants.APIJsonKeys.GENDER
						.getValue())).contentEquals("m")) {
					userValues.put(
							APIConstants.APIJsonKeys.GENDER.getValue(), "m"
							);
				} else {
					userValues.put(
							APIConstants.APIJsonKeys.GENDER.getValue(), "f");
				}
			}
			userInfoSaveResponse = (new Model()).createUser(userValues);
			// Recorded before the reply is checked, so the conflict branch below still has the
			// address for the dialog.
			emailId = email;
			JSONObject jsonResponse = new JSONObject(userInfoSaveResponse);
			if (jsonResponse.has("error")) {
				int statusCode = jsonResponse.getJSONObject("error").getInt(
						"statusCode");
				// Only status 555 counts as a conflict. Any other error reply is returned
				// unchanged and reaches the parse branch of onPostExecute.
				if (statusCode == 555)
					throw new UserAlreadyExistsException(
							"User email already exists");
			} else if (jsonResponse.has("creationStatus")) {
				accountStatus = jsonResponse.getString("creationStatus");
			}

		} catch (UserAlreadyExistsException e) {
			userInfoSaveResponse = "555";
		} catch (Exception e) {
			e.printStackTrace();
			userInfoSaveResponse = "";
		}

		return userInfoSaveResponse;
	}

	protected void onPostExecute(String saveStatus) {

		if (saveStatus.contentEquals("555")) {

			if (emailId != null && activity != null) {
				showRestoreUserDialog(activity, emailId);
			}

		} else if (!(saveStatus.equals(""))) {

			// A reply that fails to parse is ignored here, and the branch below then acts on
			// whatever Factory.getUser() holds.
			try {
				Model model = new Model();
				Factory.setUser(model.parseUser(saveStatus));
			} catch (Exception e) {

			}
			if (Factory.getUser() != null) {
				// Push notification preferences are cleared before the new user's uuid and fbid
				// are stored, and the three sync flags are switched on.
				activity.getSharedPreferences("zaltatoPushNotificationPrefs",
						Context.MODE_PRIVATE).edit().clear().commit();
				PreferenceHelper.putStringPreference(activity,
						"UserPreferences", "uuid", Factory.getUser()
								.getUserInfo().userID);
				PreferenceHelper.putStringPreference(activity,
						"UserPreferences", "fbid", Factory.getUser()
								.getUserInfo().fbID);
				PreferenceHelper.putBooleanPreference(activity,
						"UserPreferences", "NameSyncWithFB", true);
				PreferenceHelper.putBooleanPreference(activity,
						"UserPreferences", "EmailSyncWithFB", true);
				PreferenceHelper.putBooleanPreference(activity,
						"UserPreferences", "GenderSyncWithFB", true);

				if (gotoNextActivity) {
					// A "RESTORED" creationStatus leads to SplashActivity, and anything else,
					// including none, leads to NewUSerSplashActivity. Both carry State 4 and
					// SHOWTUTORIAL "yes" and finish the current screen.
					if ((accountStatus != null)
							&& (accountStatus.equals("RESTORED"))) {
						Intent main = new Intent(activity, SplashActivity.class);
						main.putExtra("State", 4);
						main.putExtra("SHOWTUTORIAL", "yes");
						activity.startActivity(main);
						activity.finish();
					} else {
						Intent main = new Intent(activity,
								NewUSerSplashActivity.class);
						main.putExtra("State", 4);
						main.putExtra("SHOWTUTORIAL", "yes");
						activity.startActivity(main);
						activity.finish();
					}
				}
			}

		} else {
			Funcs.showAlertDialog(
					MessagesConstants.ERROR_USER_NOT_CREATED_DESCRIPTION,
					MessagesConstants.ERROR_USER_NOT_CREATED_TITLE, activity);

		}
		try {
			if (mActionBarHelper != null)
				mActionBarHelper.hideProgressBar();
		} catch (Exception e) {
		}
	}

}
