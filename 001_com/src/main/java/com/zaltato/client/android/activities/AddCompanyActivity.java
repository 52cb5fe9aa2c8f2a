/*
 * Screen where the user enters an e-mail address to verify a company as a group. initComponents
 * loads an e-mail address list through Model and sends each primary address to the validateGroup
 * endpoint. On "Success", btnAlReady appears, and tapping it copies that address into the field.
 * The send button validates the trimmed address, checks it against the same endpoint with
 * AddCompanyTask and, on "Success", chains SendOneTimePasswordTask. That task requests a
 * verifyGroup action and opens ConfirmAddCompanyActivity with the returned nonceString and the
 * from_connect flag read in onCreate. The mailId and nonceString fields carry state between the
 * click handler and these tasks.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.EmailAddress;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.TextViewWatcher;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AddCompanyActivity} lets the user verify a company e-mail address
 * so that the company can be added as a group.
 * 
 */
public class AddCompanyActivity extends BaseActivity {

	Button btnSendVerification, btnAlReady;
	TextView tvSkip;
	boolean isEmailValidated = false;
	EditText txtEmail;
	/**
	 * Set by the send button to the trimmed input. SendOneTimePasswordTask reads this field, not
	 * the copy held by AddCompanyTask.
	 */
	String mailId = null;
	/**
	 * Holds whichever list entry GetEmailAddressListAsyncTask visited last.
	 */
	EmailAddress emailAddress;
	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Written on the background thread of SendOneTimePasswordTask when the reply carries it, then
	 * read on the UI thread when ConfirmAddCompanyActivity is started. Stays null otherwise.
	 */
	String nonceString = null;
	/**
	 * False unless the launching intent carries a from_connect extra. It is forwarded unchanged to
	 * ConfirmAddCompanyActivity.
	 */
	boolean fromConnect = false;

	@Override
	public void initComponents() {
		setContentView(R.layout.add_company);
		btnSendVerification = (Button) findViewById(R.id.btnSendVerification);
		tvSkip = (TextView) findViewById(R.id.btnSkip);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		btnAlReady = (Button) findViewById(R.id.btnAlready);
		// Hidden until a primary address passes validateGroup in CheckEmailTask.
		btnAlReady.setVisibility(View.GONE);

		String skipString = Funcs.getValueFromString(R.string.text_cancel,
				getApplicationContext());
		SpannableString content = new SpannableString(skipString);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tvSkip.setText(content);

		// Starts the address lookup before the action bar helper is created. The check tasks it
		// spawns test mActionBarHelper for null before use.
		new GetEmailAddressListAsyncTask().execute();
		mActionBarHelper = new NxrActionBarMenuHelper(this,
				MessagesConstants.NAVIGATION_COMPANY_GET_STARTED, true, false);
	}

	/**
	 * Displays an informative message to the user when called.
	 * 
	 * @param message
	 *            Specifies a {@link String} value which represents the message
	 *            which is to be shown as an information to the user.
	 */

	private void showInfoDialog(String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = dialogBuilder.create();
		// The dialog also closes on back or on a touch outside it, with no other effect.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Displays a dialog with a confirmation message when called; confirming
	 * opens {@link ConfirmAddCompanyActivity}.
	 */
	private void showSuccessDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(MessagesConstants.MAIL_VERIFICATION_TITLE);
		dialogBuilder.setMessage(MessagesConstants.MAIL_VERIFICATION);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// This local shadows the mailId field and takes the current field text, or
						// stays empty if reading it throws.
						String mailId = "";
						try {
							mailId = txtEmail.getText().toString().trim();
						} catch (Exception e) {
						}

						Intent i = new Intent(AddCompanyActivity.this,
								ConfirmAddCompanyActivity.class);
						i.putExtra("mail_id", mailId);
						i.putExtra("nonceString", nonceString);
						i.putExtra("from_connect", fromConnect);
						startActivity(i);
						finish();
					}
				});
		AlertDialog successDialog = dialogBuilder.create();
		successDialog.setCanceledOnTouchOutside(true);
		successDialog.show();

	}

	/**
	 * Sets Error message and request focus for entity.
	 * 
	 * @param textField
	 *            {@link EditText} for which error message has to be shown.
	 * @param messageResourceId
	 *            Resource id representing user friendly error message to be
	 *            shown
	 **/
	private void setError(final TextView textField, final int messageResourceId) {
		// The error icon and message show on the field itself, and requestFocus moves the cursor
		// there.
		textField.setError(super.getString(messageResourceId));
		textField.requestFocus();
	}

	/**
	 * Checks that the entered e-mail address is valid.
	 * 
	 * @return a boolean flag indicating whether it is a valid input or an
	 *         invalid input.
	 */
	private boolean verifyData() {
		boolean isVerified = true;
		// The address is checked and sent trimmed.
		if (!TextViewWatcher.isValidEmail(txtEmail.getText().toString().trim())) {
			isVerified = false;
			setError(txtEmail, R.string.msg_error_invalid_email);

		}
		return isVerified;

	}

	@Override
	public void loadData() {
	}

	@Override
	public void setListeners() {

		btnSendVerification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An invalid address gets both the inline field error from verifyData and this
				// dialog. A valid one starts AddCompanyTask with the trimmed text.
				if (verifyData()) {
					if (txtEmail.getText() != null) {
						mailId = txtEmail.getText().toString().trim();
					}

					AddCompanyTask action = new AddCompanyTask(mailId);
					action.execute();
				} else {
					showInfoDialog("Please re-check your email.");
				}

			}
		});

		btnAlReady.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// on click of btnAlReady sets the emailId in tag to the
				// edittext
				final String mailId = v.getTag().toString();
				txtEmail.setText(mailId);

			}
		});
		tvSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text turns the button grey, and an empty field restores the cling_button_bg
				// drawable.
				if (s.length() > 0) {
					btnAlReady.setBackgroundColor(getResources().getColor(
							R.color.grey));

				} else {
					btnAlReady.setBackgroundResource(R.drawable.cling_button_bg);
				}
			}
		});

	}

	/**
	 * Background process checking whether an e-mail address belongs to a
	 * group.
	 * 
	 */
	private class CheckEmailTask extends AsyncTask<Void, Void, String> {

		String response, mailId = "";

		public CheckEmailTask( String mailId) {

			this.mailId = mailId;

		}

		@Override
		protected String doInBackground(final Void... params) {
			try {
				String endPoint = APIConstants.API_ENDPOINT + "validateGroup?" + "emailAddress="
						+ URLEncoder.encode(mailId, "UTF-8");
				response = WebServiceHelper.INSTANCE.getFromWebService(
						endPoint, true);
				Log.e("res", response);
			} catch (HttpResponseException e) {
				// An HTTP error status returns its message as the result. Any other failure leaves
				// response null, and onPostExecute then does nothing.
				response = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPreExecute() {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception e) {
			}

		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception e) {
			}

			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);

					// A reply without a message key leaves the button as it was, and "Success"
					// must match exactly, including case. With several primary addresses each
					// reply overwrites the button, so the last one processed decides.
					if (obj.has("message")) {
						if (obj.getString("message").contentEquals("Success")) {
							btnAlReady.setVisibility(View.VISIBLE);
							btnAlReady.setTag(mailId);
						} else {
							btnAlReady.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Sends the same validateGroup request as CheckEmailTask, for the typed address when the user
	 * taps send. Its reply decides whether the one-time password step starts.
	 */
	private class AddCompanyTask extends AsyncTask<Void, Void, String> {

		String response, mailId = "";

		public AddCompanyTask( String mailId) {

			this.mailId = mailId;

		}

		@Override
		protected String doInBackground(final Void... params) {
			try {
				String endPoint = APIConstants.API_ENDPOINT + "validateGroup?"
						+ "emailAddress=" + URLEncoder.encode(mailId, "UTF-8");
				try {
					response = WebServiceHelper.INSTANCE.getFromWebService(
							endPoint, true);
					Log.e("res", response);
				} catch (HttpResponseException e) {
					response = e.getMessage();
					e.printStackTrace();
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
				// Only a failure outside the inner try, such as the UTF-8 encoding call, lands
				// here and yields an empty response.
				response = "";
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception e) {
			}
			try {
				if (result != null) {

					// Parses the reply into message and a display text that starts as the generic
					// error. For {"error":{"statusCode":555,"errorMessage":"Try later"}} the
					// dialog shows "Try later"; with statusCode 400 it shows the generic text. A
					// missing statusCode throws, and the exception is only printed.
					JSONObject obj = new JSONObject(result);
					String message = "";
					int statusCode = 0;
					String errorMessage = "Oops!.An error occurred. Please try again later.";
					if (obj.has("message")) {
						message = obj.getString("message");
					}
					if (obj.has("error")) {
						JSONObject errObject = obj.getJSONObject("error");
						statusCode = errObject.getInt("statusCode");
						if (errObject.has("errorMessage")) {
							String mMessage = errObject
									.getString("errorMessage");
							// only status 555 carries a message meant for the user
							if (statusCode == 555 && mMessage != null) {
								errorMessage = mMessage;
							}
						}

					}

					// Only an exact "Success" continues to the one-time password request.
					if (message.contentEquals("Success")) {
						final String postedValue = "clientAction";

						String getEndPoint = Funcs.concactString(
								APIConstants.API_ENDPOINT, postedValue);

						SendOneTimePasswordTask task = new SendOneTimePasswordTask(
								AddCompanyActivity.this);
						task.execute(getEndPoint);
					} else {
						showInfoDialog(errorMessage);
					}
				} else {
					showInfoDialog("Oops!.An error occurred. Please try again later.");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the verifyGroup action for the stored mailId. When the reply parses, it moves on to
	 * ConfirmAddCompanyActivity; otherwise it shows the verification error alert.
	 */
	public class SendOneTimePasswordTask extends
			AsyncTask<String, Void, String> {

		Context context;

		public SendOneTimePasswordTask(Context context) {

			this.context = context;

			// The progress bar is shown here in the constructor rather than in onPreExecute. The
			// constructor runs on the UI thread inside AddCompanyTask.onPostExecute.
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception e) {
			}

		}

		@Override
		protected String doInBackground(final String...getEndPoint ) {
			String result = "";

			try {
				HashMap<String, Object> inputMap = new HashMap<String, Object>();

				inputMap.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(),
						mailId.toLowerCase(Locale.getDefault()));
				inputMap.put(APIConstants.APIJsonKeys.ACTION.getValue(), "verifyGroup");
				result = new Model().getTempPassword(inputMap);
				try {

					JSONObject ob = new JSONObject(result);
					// Any reply carrying a message key becomes "200", the value onPostExecute
					// tests for. A reply without that key is returned as is and ends in the error
					// alert. For {"message":"sent","nonceString":"n1"} the result is "200" and
					// nonceString becomes "n1". Unparseable replies become an empty string.
					if (ob.has("message")) {
						result = "200";
					}

					if (ob.has("nonceString")) {
						nonceString = ob.getString("nonceString");
					}

				} catch (Exception e) {
					result = "";
				}
			} catch (Exception e) {
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception e) {
			}

			if (result.contentEquals("200")) {

				Intent i = new Intent(AddCompanyActivity.this,
						ConfirmAddCompanyActivity.class);
				// The trimmed address is stored under confirm_email in the displayPrefs file
				// instead of being passed as an extra.
				PreferenceHelper.putStringPreference(context, "displayPrefs",
						"confirm_email", txtEmail.getText().toString().trim());
				i.putExtra("nonceString", nonceString);
				i.putExtra("from_connect", fromConnect);
				startActivity(i);
				finish();

			} else {

				// Errored

				Funcs.showAlertDialog(
						MessagesConstants.ERROR_MAIL_VERIFICATION_DESCRIPTION,
						MessagesConstants.ERROR_MAIL_VERIFICATION_TITLE,
						context);
			}
		}

	}

	/**
	 * Shows a spinner dialog while Model loads the address list, then starts one CheckEmailTask
	 * per primary entry. A null list starts none.
	 */
	protected class GetEmailAddressListAsyncTask extends
			AsyncTask<Void, Void, ArrayList<EmailAddress>> {

		ProgressDialog dialog;

		@Override
		protected ArrayList<EmailAddress> doInBackground(final Void... params) {
			Model model = new Model(AddCompanyActivity.this);
			return model.getEmailPreferenceList();
		}

		@Override
		protected void onPostExecute(
				final ArrayList<EmailAddress> emailAddressList) {
			// The dialog created in onPreExecute is dismissed before the list is examined.
			dialog.dismiss();
			if (emailAddressList != null) {
				for (int i = 0; i < emailAddressList.size(); i++) {
					emailAddress = emailAddressList.get(i);

					if (emailAddress.isPrimary) {
						CheckEmailTask task = new CheckEmailTask(
								emailAddress.emailAddress);
						task.execute();

					}

				}
			}

		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(AddCompanyActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here after super.onCreate. Without the extra, fromConnect stays false.
		if (getIntent().hasExtra("from_connect")) {
			fromConnect = getIntent().getBooleanExtra("from_connect", false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar home button closes the screen, just as the cancel link does.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void fetchData() {

	}

}
