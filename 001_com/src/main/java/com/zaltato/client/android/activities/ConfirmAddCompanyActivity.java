/*
 * Runs the screen where a user confirms a work email by typing the email and a verification code,
 * then moves on to the coworkers list. Each step is an AsyncTask whose onPostExecute may start the
 * next one. Resend runs AddCompanyTask, then SendOneTimePasswordTask, which stores a new
 * nonceString. Verify compares the inputs with email and nonceString and runs
 * AddEmailAddressAsyncTask, which either offers account restore or runs GetCoWorkersList. onResume
 * also runs CheckEmailAddressAsyncTask, which can start the same add-email step while
 * emailVerified is false.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAddCompanyActivity extends BaseActivity {

	Button btnVerifyMe, btnResendEmail;
	TextView txtSkip;
	EditText txtMail, txtVerify;
	/**
	 * Copied from the "from_connect" extra in onCreate and passed on unchanged to
	 * CompanyVerifiedPageActivity.
	 */
	private boolean fromConnect;
	/**
	 * Code the user must type into txtVerify; it starts from the "nonceString" intent extra and is
	 * replaced whenever SendOneTimePasswordTask gets a response holding "nonceString".
	 */
	String nonceString = null;
	/**
	 * Address shared by every task here; loaded from the "confirm_email" preference in
	 * setListeners and overwritten when the user resends.
	 */
	String email = null;
	/**
	 * Set by the resend button and read by SendOneTimePasswordTask, which has no mailId of its
	 * own; the mailId fields inside AddCompanyTask and GetCoWorkersList are separate copies.
	 */
	String mailId = null;

	/**
	 * Becomes true once the add-email request returns any non-null result, after which onResume
	 * stops polling verifyEmail.
	 */
	private boolean emailVerified = false;
	private NxrActionBarMenuHelper mActionBarHelper;

	/**
	 * Asks the server whether the address is already verified, and on "Verified" continues
	 * straight to the add-email step without the user typing a code.
	 */
	private class CheckEmailAddressAsyncTask extends AsyncTask<String, Void, String> {

		String emailAddressId = "";
		String response;

		@Override
		protected String doInBackground(String... params) {
			emailAddressId = params[0];

			try {
				String uuid = PreferenceHelper.getStringPreference(ConfirmAddCompanyActivity.this, "UserPreferences", "uuid");
				// If the address is still null, URLEncoder.encode throws; the empty outer catch
				// leaves response null, so onPostExecute does nothing.
				String emailAddressVerifyUrl = APIConstants.API_ENDPOINT + "verifyEmail?emailAddress=" + URLEncoder.encode(emailAddressId, "UTF-8");
				try {
					response = WebServiceHelper.INSTANCE.getFromWebService(emailAddressVerifyUrl, uuid);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {

			}

			return response;
		}

		@Override
		protected void onPostExecute(final String response) {

			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideActionBarProgress();
			} catch (Exception e) {
			}
			if (response != null) {
				// If you have a valid response and parse it

				try {
					JSONObject object = new JSONObject(response);
					if (object.has("message")) {
						String message = object.getString("message");
						// Any other message, or a missing "message" key, leaves the screen waiting
						// for manual verification.
						if (message.contentEquals("Verified")) {
							showCompanyVerifiedPage();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
	 * Hands the conflicting address to RestoreAccountActivity and closes this screen, so going
	 * back does not return here.
	 */
	private void restoreAccount(final String emailString) {
		Intent restoreAccountIntent = new Intent(this, RestoreAccountActivity.class);
		try {
			restoreAccountIntent.putExtra("emailToRestore", emailString);
		} catch (Exception e) {
		}

		startActivity(restoreAccountIntent);
		finish();
	}


	/**
	 * Posts the current email field to the emailAddress endpoint and maps the reply. Null means
	 * failure. The server's errorMessage is used only for status 555. Any other string is treated
	 * as success.
	 */
	protected class AddEmailAddressAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(final String response) {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideActionBarProgress();
			} catch (Exception e) {

			}


			if (response != null) {
				// Set before the conflict check, so a conflict also stops further onResume checks.
				emailVerified = true;
				if (response.equals(MessagesConstants.SETTINGS_EMAIL_EXISTS)) {
					// Ask for Conflict.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConfirmAddCompanyActivity.this);
					alertDialogBuilder.setMessage(MessagesConstants.EMAIL_CONFLICT_MESSAGE.replace("#UserEmailAddress#", email)).setCancelable(true).setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							restoreAccount(email);
						}
					}).setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});


					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();

				} else {
					// A plain success and a 555 error whose message is not the exists message both
					// end up here.
					new GetCoWorkersList(email).execute();
				}
			}
		}

		@Override
		protected String doInBackground(final String... emailString) {

			// The varargs argument is ignored; the body always uses the activity's email field.
			String url = APIConstants.API_ENDPOINT + "emailAddress/";

			final String uuid = PreferenceHelper.getStringPreference(ConfirmAddCompanyActivity.this, "UserPreferences", "uuid");
			String response;
			try {
				JSONObject emailAddressObject = new JSONObject();
				emailAddressObject.put("emailAddress", email);
				response = WebServiceHelper.INSTANCE.postOnWebService(url, emailAddressObject.toString(), uuid, true);
				JSONObject jObject = new JSONObject(response);

				// For example, {"error":{"statusCode":555,"errorMessage":"X"}} returns "X", while
				// the same error with statusCode 400 returns null and onPostExecute does nothing.
				if (jObject.has("error")) {
					response = null;
					JSONObject innerObject = jObject.getJSONObject("error");
					if (innerObject.has("statusCode")) {
						int statusCode = innerObject.getInt("statusCode");
						if (innerObject.has("errorMessage")) {
							String message = innerObject.getString("errorMessage");
							if (statusCode == 555 && message != null) {
								response = message;
							}
						}
					}
				}
			} catch (final Exception e) {
				response = null;
			}

			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				if (mActionBarHelper != null)
					mActionBarHelper.showActionBarProgress();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads the coworkers for the address, stores them in Factory, and on success opens
	 * CompanyVerifiedPageActivity.
	 */
	private class GetCoWorkersList extends AsyncTask<Void, Void, String> {

		ArrayList<Coworkers> responseArray = null;
		/**
		 * Starts as "" rather than null, so the contentEquals call in onPostExecute runs safely
		 * when the lookup fails.
		 */
		String response = "";
		String mailId = "";

		public GetCoWorkersList(String mailId) {
			this.mailId = mailId;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, Object> params1 = new HashMap<String, Object>();
				// The address is lower-cased before lookup, so typed capitals do not change the
				// query.
				params1.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(), mailId.toLowerCase(Locale.getDefault()));

				Model mModel = new Model();
				responseArray = mModel.getCoWorkersList(params1);
				if (responseArray != null) {
					response = "200";
					Factory.setCoworkers(responseArray);
				}
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(final String response) {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideActionBarProgress();
			} catch (Exception e) {
			}

			try {
				// "200" is set only when getCoWorkersList returned a non-null list, which also
				// guarantees responseArray is non-null for size().
				if (response.contentEquals("200")) {
					int size = responseArray.size();
					Intent intent = new Intent(ConfirmAddCompanyActivity.this, CompanyVerifiedPageActivity.class);
					intent.putExtra("from_connect", fromConnect);
					intent.putExtra("mail_id", email);
					// The count is sent as a String extra, for example "3", not as an int.
					intent.putExtra("arraySize", size + "");
					startActivity(intent);
					finish();

				} else {
					showInfoDialog("Please re-check your email.");
				}
			} catch (Exception e) {
				e.printStackTrace();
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
	 * Asks the server, through validateGroup, whether the typed address belongs to a known group;
	 * on "Success" it starts sending a new verification code.
	 */
	private class AddCompanyTask extends AsyncTask<Void, Void, String> {


		String response;
		String mailId = "";

		public AddCompanyTask(String mailId) {
			this.mailId = mailId;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String uuid = PreferenceHelper.getStringPreference(ConfirmAddCompanyActivity.this, "UserPreferences", "uuid");
				String emailAddressVerifyUrl = APIConstants.API_ENDPOINT + "validateGroup?emailAddress=" + URLEncoder.encode(mailId, "UTF-8");
				try {
					response = WebServiceHelper.INSTANCE.getFromWebService(emailAddressVerifyUrl, uuid);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// Only failures before the request, such as encoding, give ""; a failed request
				// leaves response null, which onPostExecute reports with a dialog.
				response = "";
			}

			return response;
		}

		@Override
		protected void onPostExecute(final String response) {

			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideActionBarProgress();
			} catch (Exception e) {
			}

			// No response when the request failed
			if (response == null) {
				showInfoDialog("Please re-check your email.");
				return;
			}

			try {
				// An empty response fails JSON parsing here, so only the stack trace is printed
				// and no dialog appears.
				JSONObject object = new JSONObject(response);
				String message = object.optString("message");
				if (message.contentEquals("Success")) {
					String url = Funcs.concactString(APIConstants.API_ENDPOINT, "clientAction");
					// The URL is passed as a task argument, but doInBackground builds its request
					// from the activity fields.
					new SendOneTimePasswordTask(ConfirmAddCompanyActivity.this).execute(url);
				} else {
					showInfoDialog("Please re-check your email.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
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
	 * commit writes synchronously, so the flag is stored before the next screen starts.
	 */
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private void showCompanyVerifiedPage() {
		new AddEmailAddressAsyncTask().execute();
	}

	/**
	 * Requests a new verification code with action "verifyGroup" and turns a reply containing
	 * "message" into "200".
	 */
	public class SendOneTimePasswordTask extends AsyncTask<String, Void, String> {

		Context context;

		public SendOneTimePasswordTask(Context ctx) {
			context = ctx;
			// Runs on the constructing thread, which here is the UI thread inside
			// AddCompanyTask.onPostExecute.
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.showProgressbar();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				HashMap<String, Object> params1 = new HashMap<String, Object>();
				params1.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(), mailId.toLowerCase(Locale.getDefault()));
				params1.put(APIConstants.APIJsonKeys.ACTION.getValue(), "verifyGroup");

				Model mModel = new Model();
				response = mModel.getTempPassword(params1);
				try {
					JSONObject object = new JSONObject(response);
					if (object.has("message")) {
						response = "200";
					}
					if (object.has("nonceString")) {
						// Overwrites the expected code from the background thread; the verify
						// button reads it afterwards on the UI thread.
						nonceString = object.getString("nonceString");
					}
				} catch (Exception e) {
					response = "";
				}
			} catch (Exception e) {
				response = "";
			}
			return response;
		}

		@Override
		protected void onPostExecute(final String response) {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideProgressBar();
			} catch (Exception e) {
			}
			// Both failure paths return "", so only a reply containing "message" shows the success
			// dialog.
			if (response.contentEquals("200")) {
				showSuccessDialog();
			} else {
				Funcs.showAlertDialog(MessagesConstants.ERROR_MAIL_VERIFICATION_DESCRIPTION, MessagesConstants.ERROR_MAIL_VERIFICATION_TITLE, context);
			}
		}
	}

	private void showSuccessDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConfirmAddCompanyActivity.this);
		alertDialogBuilder.setTitle(MessagesConstants.MAIL_VERIFICATION_TITLE);
		alertDialogBuilder.setMessage(MessagesConstants.MAIL_VERIFICATION).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Clears any previously typed code so the user enters the newly sent one.
				txtVerify.getText().clear();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	private void showInfoDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConfirmAddCompanyActivity.this);
		alertDialogBuilder.setMessage(message).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	public void initComponents() {
		setContentView(R.layout.confirm_add_company);
		btnVerifyMe = (Button) findViewById(R.id.btnVerifyMe);
		btnResendEmail = (Button) findViewById(R.id.btnResendEmail);
		txtSkip = (TextView) findViewById(R.id.txtSkip);
		String cancel = Funcs.getValueFromString(R.string.text_cancel, getApplicationContext());

		SpannableString spanString = new SpannableString(cancel);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		txtSkip.setText(spanString);
		mActionBarHelper = new NxrActionBarMenuHelper(this, MessagesConstants.NAVIGATION_COMPANY_GET_STARTED_SECOND, true,
				false);
	}

	@Override
	public void setListeners() {

		txtMail = (EditText) findViewById(R.id.txtMail);
		txtVerify = (EditText) findViewById(R.id.txtVerify);
		try {
			email = PreferenceHelper.getStringPreference(this, "displayPrefs", "confirm_email");
			nonceString = getIntent().getStringExtra("nonceString");
			txtMail.setText(email);
		} catch (Exception e) {

		}

		btnVerifyMe.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both comparisons ignore case and surrounding spaces; if nonceString is null,
				// equalsIgnoreCase returns false and the info dialog is shown.
				if (txtMail.getText().toString().trim().equalsIgnoreCase(email) && txtVerify.getText().toString().trim().equalsIgnoreCase(nonceString)) {
					new AddEmailAddressAsyncTask().execute();
				} else {
					showInfoDialog("Please re-check your email and verification code.");
				}
			}
		});

		btnResendEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (txtMail.getText() != null) {
					mailId = txtMail.getText().toString().trim();
				}
				// Replacing email makes later steps, such as the verify check and
				// GetCoWorkersList, use the newly typed address.
				if (mailId != null && mailId.trim().length() > 0) {
					email = mailId;
					new AddCompanyTask(mailId).execute();
				} else {
					showInfoDialog("Please re-check your email.");
				}
			}
		});

		txtSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks that the main screen should be shown, then returns to ContainerActivity,
				// clearing activities above it.
				savePreferences("ShowMainActivity", true);
				DisplayConstants.ShowDefaultFriendScreen = true;
				final Intent intent = new Intent(ConfirmAddCompanyActivity.this, ContainerActivity.class);
				intent.putExtra("performClick", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void loadData() {
	}

	@Override
	public void fetchData() {
	}

	@Override
	public void onBackPressed() {
		// Clears the flag set in onCreate; super is not called, and finish alone closes the
		// screen.
		DisplayConstants.ShowConfirmAddCompany = false;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("from_connect"))
			fromConnect = getIntent().getBooleanExtra("from_connect", false);

		// These global flags tell other screens that this confirm screen is now the one being
		// shown.
		DisplayConstants.ShowDefaultFriendScreen = false;
		DisplayConstants.ShowConfirmAddCompany = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, until the add-email step has succeeded once.
		if (!emailVerified) {
			new CheckEmailAddressAsyncTask().execute(email);
		}
	}
}
