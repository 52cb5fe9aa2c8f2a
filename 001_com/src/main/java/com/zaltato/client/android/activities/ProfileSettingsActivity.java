/*
 * Lets the user identified by the stored uuid edit first name, last name and gender, and manage
 * the email addresses tied to the account through a remote API. Each onResume re-reads userInfo
 * from the DataLayer, fills the fields, rebuilds the email radio list through
 * GetEmailAddressListAsyncTask and rebinds the click handlers. Every server call runs in an
 * AsyncTask whose onPostExecute updates the screen and often starts the next task: adding an
 * address passes a local check and then a server check, and deleting one first asks whether it is
 * verified, then deletes it, reloads the list and saves the profile again. The fields
 * isEmailListLoaded, isEmailValidated and enteredEmail carry state between these callbacks, and
 * the save task reads the userInfo and firstNameChanged values that updateUserInfo sets just
 * before starting it.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseKiipActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.EmailAddress;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.TextViewWatcher;
import com.lorlanix.UserUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingsActivity extends BaseKiipActivity {

	EditText txtFirstName, txtLastName;
	RadioButton rdbMale, rdbFemale;
	Button btnUpdate, btnLogOut, btnDeleteAccount, btnChatterSettings;
	RadioGroup radioGroupGender, radioGroupEmailPreference;
	/**
	 * Re-read from the DataLayer on every resume. updateUserInfo overwrites its name, gender and
	 * email fields before the save task sends it, so it holds the edited values even when the save
	 * fails.
	 */
	UserInfo userInfo;
	private NxrActionBarMenuHelper mActionBarHelper;
	ImageView addEmail;
	RelativeLayout mainLayout;
	/**
	 * Created once in initComponents and reused for every add-email click. Each click resets its
	 * content view, so its buttons are rebound every time.
	 */
	Dialog dialog;
	/**
	 * Id tag of the address last long-clicked or checked, stored as a string built from "" plus
	 * the tag.
	 */
	String emailAddrIdValue="";
	/**
	 * corpEmailId and corpEmailAddress are filled by showInfoDialog so that its Yes handler can
	 * still read them after the dialog is built.
	 */
	String corpEmailId = "";
	String corpEmailAddress = "";
	TextView emailAddrValue;
	TextView textDeleteNote;
	String originalFirtName,originalLastName,originalEmail,originalGender;
	/**
	 * Set by updateUserInfo before SaveSettingsAsynTask starts. The task reads it on its
	 * background thread to decide whether to request a new shortened link.
	 */
	boolean firstNameChanged = false;
	/**
	 * Kept false while GetEmailAddressListAsyncTask marks the primary address, so that
	 * programmatic check does not start UpdateEmailAddressAsyncTask. Every caller sets it back to
	 * false before starting a reload.
	 */
	boolean isEmailListLoaded=false;
	/**
	 * Set to true only by the confirm button of the validate-email dialog. The next OK press with
	 * the same text then adds the address without asking the server again.
	 */
	boolean isEmailValidated=false;
	/**
	 * Last text submitted from the add-email dialog. ValidEmailTask reads it, and so does the
	 * changed-text check in the OK handler.
	 */
	String enteredEmail="";

	/**
	 * Hands the address to RestoreAccountActivity as the emailToRestore extra, then finishes this
	 * screen so it is not left on the back stack.
	 */
	private void RestoreAccount(String emailAddr){
		final Intent i = new Intent(ProfileSettingsActivity.this, RestoreAccountActivity.class);
		try{
			i.putExtra("emailToRestore", emailAddr);
		}catch(Exception e){
			
		}
		
		startActivity(i);
		finish();
		
	}
	
	/**
	 * Called on every resume, so userInfo is read again each time the screen comes back. It may be
	 * null, and loadData checks for that.
	 */
	public void fetchData() {
		userInfo = getDataLayer().getUserInfo();
	}

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication(){
		return ((ZaltatoApplication) getApplication());
	}
	
	/**
	 * Runs once from onCreate. It inflates the layout, binds the views, and creates both the
	 * reusable add-email dialog and the action-bar helper whose progress indicators the tasks show
	 * and hide.
	 */
	public void initComponents() {
		setContentView(R.layout.settings_profile_info);
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.STARTED);

		btnUpdate = (Button) findViewById(R.id.btnUpdateUserOverview);
		btnChatterSettings = (Button)findViewById(R.id.chatterSettings);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		
		radioGroupEmailPreference = (RadioGroup) findViewById(R.id.radioGroupEmailPreference);
		radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupGender);

		rdbFemale = (RadioButton) findViewById(R.id.radioGroupOptionFemale);
		rdbMale = (RadioButton) findViewById(R.id.radioGroupOptionMale);
		
		addEmail=(ImageView)findViewById(R.id.addEmail);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		textDeleteNote = (TextView)findViewById(R.id.textDeleteNote);
		 dialog  = new Dialog(this,R.style.ChoiceDialogue);
		 mActionBarHelper = new NxrActionBarMenuHelper(ProfileSettingsActivity.this, MessagesConstants.NAVIGATION_PROFILE_INFO, true,true);
	}

	public void loadData() {
		
		// finish() does not end this method, so the populate calls below still run. The name and
		// gender calls wrap their work in try/catch, so a null userInfo leaves those fields as the
		// layout set them.
		if (userInfo == null) {

			Toast.makeText(
					ProfileSettingsActivity.this,
					Funcs.getValueFromString(R.string.toast_internet_reqrd,
							getApplicationContext()),
					Toast.LENGTH_LONG).show();
			finish();

		}

		populateUserTextualInfo();
		// The email list loads asynchronously, so the radio group fills in after the name and
		// gender fields.
		populateUserEmailPreference();
		populateUserGender();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.FINISHED);
		// Clears the children of mainLayout before the base class tears the activity down.
		ViewGroup vg = (ViewGroup) (findViewById(R.id.mainLayout));
		vg.removeAllViews();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPause() {
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		FlurryHelper.endSession(this);
	}

	@Override
	public void onResume() {
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.RESUMED);
		// fetchData must run before loadData, which reads userInfo. setListeners runs after the
		// views are filled and replaces any handlers set on an earlier resume.
		fetchData();
		loadData();
		setListeners();
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Settings.Profile");
		super.onResume();
	}

	public void setListeners() {
		addEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Setting the content view inflates a fresh layout, so the EditText and both
				// buttons below are new objects and get new listeners each time the dialog opens.
				dialog.setContentView(R.layout.dialog_add_email);

				final EditText txtEmail = (EditText) dialog.findViewById(R.id.txtEmail);
				final Button setPicker = (Button) dialog.findViewById(R.id.setPicker);
				setPicker.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if(isEmailValidated)
						{
							if(!enteredEmail.equals(txtEmail.getText().toString())){
							    isEmailValidated=false;
							}
						}
						enteredEmail= txtEmail.getText().toString();
						boolean response = verifyData(enteredEmail);
				
						// A locally invalid address only gets an error mark on the field, and no
						// request is made.
						if (response == false) {
							setError(txtEmail, R.string.msg_error_invalid_email);
						} else {
							
							// A confirmed address is added directly and the flag is cleared, so
							// the next address starts unconfirmed. Otherwise ValidEmailTask asks
							// the server, and its onPostExecute either adds the address or shows
							// the confirm dialog.
							if(isEmailValidated){
								new AddEmailAddressAsyncTask().execute(enteredEmail);
								dialog.dismiss();
								isEmailValidated=false;
								}
							else
								new ValidEmailTask().execute();
							
						}
					}
				});

				Button cancelPicker = (Button) dialog.findViewById(R.id.cancelPicker);
				cancelPicker.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();

					}
				});

				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// The window attributes are copied after show() and then widened to full screen
				// width, with the height wrapping the content.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				params.copyFrom(window.getAttributes());
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
				
			}
			
		});
		
		addEmail.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_add_email,
						getApplicationContext()),ProfileSettingsActivity.this);
				// Returning false leaves the long press unconsumed, so the click listener can
				// still open the dialog when the finger lifts.
				return false;
			}
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves only when both names pass TextViewWatcher.isValidPersonName. Otherwise
				// verifyData has already marked the failing fields.
				if (verifyData()) {
					updateUserInfo();
				}
			} 
		});

		btnChatterSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				UserUtils.showUserSettingsForResult(ProfileSettingsActivity.this, 1347);
			}
		});
	
	}
	
	private void populateUserTextualInfo() {

		try {

			txtFirstName.setText(userInfo.firstName);
			txtLastName.setText(userInfo.lastName);

			// A first name of anonymous or a last name of user, compared after lowercasing,
			// selects all text on focus so that typing replaces it. SaveSettingsAsynTask turns
			// this off once a real name has been saved.
			if(userInfo.firstName.toLowerCase().equals("anonymous"))
			{
				txtFirstName.setSelectAllOnFocus(true);
			}
			if(userInfo.lastName.toLowerCase().equals("user"))
			{
				txtLastName.setSelectAllOnFocus(true);
			}

		} catch (Exception e) {

		}
	}

	private void populateUserEmailPreference() {
		// Cleared before the reload so that the setChecked calls marking the primary address in
		// onPostExecute do not send an update request.
		isEmailListLoaded=false;
		new GetEmailAddressListAsyncTask().execute();
		
	}
	private void populateUserGender() {
		try {
			// Only f, in either case, checks Female, and any other value, including an empty
			// string, checks Male. A null gender throws inside the try, so the radio state stays
			// as the layout set it.
			if (userInfo.gender.equalsIgnoreCase("f")) {
				rdbFemale.setChecked(true);
			} else {
				rdbMale.setChecked(true);
			}
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Checks both names without stopping at the first failure, so each bad field gets its own
	 * error. Each setError also requests focus, so when both fail the focus ends on the last name.
	 */
	private boolean verifyData() {
		boolean valid = true;

		if (TextViewWatcher.isValidPersonName(txtFirstName.getText()
				.toString()) == false) {
			setError(txtFirstName, R.string.msg_error_invalid_first_name);
			valid = false;
		}

		if (TextViewWatcher.isValidPersonName(txtLastName.getText().toString()) == false) {
			setError(txtLastName, R.string.msg_error_invalid_last_name);
			valid = false;
		}

		return valid;
	}
	private boolean verifyData(String email) {
		
		boolean valid = TextViewWatcher.isValidEmail(email);
		

		return valid;
	}
	private boolean isValidateUserInfoProvided() {
		boolean gatedValue = false;
		boolean bypassFirstName = false;
		boolean bypassLastName = false;
		String firstName = txtFirstName.getText().toString();
		String lastName = txtLastName.getText().toString();

		if (firstName.trim().length() == 0) {
			bypassFirstName = true;
			String msgToDisplay = Funcs.getValueFromString(R.string.toast_first_name_empty,
					getApplicationContext());
			Funcs.showShortToast(msgToDisplay,ProfileSettingsActivity.this);
		}else if(lastName.trim().length() == 0) {
			bypassLastName = true;
			String msgToDisplay = Funcs.getValueFromString(R.string.toast_last_name_empty,
					getApplicationContext());
			Funcs.showShortToast(msgToDisplay,ProfileSettingsActivity.this);
		}

		if (bypassFirstName == false && bypassLastName == false) {
			gatedValue = true;
		}

		return gatedValue;
	}

	/**
	 * Compares the fields with the stored userInfo to set the three sync-flag preferences, then
	 * copies the edits into userInfo and starts the save task, which sends that object.
	 */
	private void updateUserInfo() {
		boolean bypassNameSyncWithFB = false, bypassGenderSyncWithFB = false;

		if (txtFirstName.getText().toString().equals(userInfo.firstName)){
			firstNameChanged = false;
		}else{
			firstNameChanged = true;
			
		}

		// NameSyncWithFB is true only when neither name changed. Example: with stored Ann Lee,
		// fields Ann and Lee give true, while Ann and Leigh give false.
		if (firstNameChanged==false && txtLastName.getText().toString()
				.equals(userInfo.lastName)){
			bypassNameSyncWithFB = true;
		}

		// Gender is m unless Female is checked, which writes back the same codes that
		// populateUserGender reads.
		String genderCode = "m";
		if (rdbFemale.isChecked()) {
			genderCode = "f";
		}
		
		if (genderCode.equals(userInfo.gender)) {
			bypassGenderSyncWithFB = true;
		}

		PreferenceHelper.putBooleanPreference(this, "UserPreferences",
				"NameSyncWithFB", bypassNameSyncWithFB);
		// EmailSyncWithFB is always written as false, whatever was edited.
		PreferenceHelper.putBooleanPreference(this, "UserPreferences",
				"EmailSyncWithFB", false);
		PreferenceHelper.putBooleanPreference(this, "UserPreferences",
				"GenderSyncWithFB", bypassGenderSyncWithFB);

		userInfo.firstName = txtFirstName.getText().toString();
		userInfo.lastName = txtLastName.getText().toString();
		// Addresses on this screen change only through the emailAddress tasks. Here both email
		// fields on userInfo are set to null before the save task sends it.
		userInfo.emailAddress = null;
		userInfo.fbEmailAddress = null;
		userInfo.gender = genderCode;
		
		// Built on the UI thread, so the constructor can show the progress bar before the
		// background work begins.
		new SaveSettingsAsynTask(ProfileSettingsActivity.this, 
				new Model(ProfileSettingsActivity.this)).execute();
	}

	private void setError(TextView txtField, int msgId) {
		String error = getString(msgId);
		txtField.setError(error);
		// Focus moves to the field so the error popup is shown right away.
		txtField.requestFocus();
	}
	// SETTINGS SAVE TASK
	private class SaveSettingsAsynTask extends AsyncTask<Void, Void, Void> {
		Model dataModel;
		Context context;
		/**
		 * onPostExecute counts only 1 as success. Every other value, including the initial 0,
		 * shows the not-saved toast.
		 */
		int userInfoUpdateStatus = 0;

		public SaveSettingsAsynTask(Context context, Model dataModel) {
			super();
			this.dataModel = dataModel;
			this.context = context;
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception ex) {

			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The uuid falls back to an empty string when the preference is missing.
			String uuid = PreferenceHelper.getStringPreference(
					ProfileSettingsActivity.this, "UserPreferences", "uuid", "");
			userInfoUpdateStatus = new Model().updateUserInfo(userInfo, uuid);
			// Only a successful update refreshes the DataLayer's local copy for the same uuid.
			if (userInfoUpdateStatus == 1) {
				getDataLayer().updateUserInfoOnly(uuid);
			}

			// A changed first name requests a new shortened link, whether or not the profile
			// update succeeded. Any failure in this branch leaves the save result unchanged.
			if(firstNameChanged){
				//Request bit.ly for new URL
				String bitLyResponse;
				JSONObject bitLyJsonObject = null;
				String bitLyLink = "";
				String text = "";
				String text2 = "";

				String finWebRefCode = "";
				
				text = Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_LINK, getApplicationContext());
				String uuidBase64 = null;
				try {
					// If the uuid cannot be converted, the task returns before the link request.
					// userInfoUpdateStatus is already set, so onPostExecute still reports the save
					// result.
					uuidBase64 = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
				} catch (IOException e) {
					return null;
				}
				// The = padding of the Base64 value is percent-encoded as %3D.
				String uuid64 = uuidBase64.replace("=", "%3D");
				text2 = text.replace("#Base64UUID#", uuid64);
				
				if(userInfo != null){
					if(userInfo.firstName != null){
						text2 = text2.replace("#firstName#", userInfo.firstName);
					}
					if(userInfo.fbImageUrl != null){
						try {
							// The image URL is encoded twice. Example: a b/c becomes a+b%2Fc after
							// the first pass and a%2Bb%252Fc after the second.
							finWebRefCode = URLEncoder.encode(URLEncoder.encode(userInfo.fbImageUrl,"UTF-8"),"UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				}
				
				try {
					// The reply must be a JSON object with a link field, which is stored as
					// shortenedUrl. Any error, including a missing field, is printed and skipped,
					// so the previously stored link stays in place.
					bitLyResponse= new Model(ProfileSettingsActivity.this).getBitlyUrl(uuid64, userInfo.firstName, finWebRefCode);

					bitLyJsonObject = new JSONObject(bitLyResponse);

					bitLyLink = bitLyJsonObject.getString("link");
					
					PreferenceHelper.putStringPreference(ProfileSettingsActivity.this, "UserPreferences", "shortenedUrl", bitLyLink);
				} catch (Exception ex) {
					ex.printStackTrace(); 
				}
			}
			
			return null;
		}

		// Updating Activity after getting response back from the server
		protected void onPostExecute(Void data) {
			if (mActionBarHelper != null) {
				mActionBarHelper.hideProgressBar();
			}

			if (userInfoUpdateStatus == 1) { // success
				Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_setting_savd,
						getApplicationContext()),ProfileSettingsActivity.this);
				
				String firstName = txtFirstName.getText().toString();
				String lastName = txtLastName.getText().toString();

				// Select-all stays on only while a name still equals its placeholder. Once a real
				// name is saved, focusing the field no longer selects it.
				if(!firstName.toLowerCase().equals("anonymous"))
				{
					txtFirstName.setSelectAllOnFocus(false);
				}
				if(!lastName.toLowerCase().equals("user"))
				{
					txtLastName.setSelectAllOnFocus(false);
				}
			} else {
				// fail
				Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_setting_not_savd,
						getApplicationContext()),ProfileSettingsActivity.this);
			}
		}
	}
	
	/**
	 * Task for checking the entered email address with the server.
	 */
	private class ValidEmailTask extends AsyncTask<Void,Void,String> {
		
		/**
		 * Asks the server to validate the entered email address.
		 */
		@Override
		protected String doInBackground(Void... params) {
			// Any exception, such as an encoding or network error, leaves the response empty.
			String url = APIConstants.API_ENDPOINT + "validateEmail";
			String response="";
			try{
			
			url = url + "/?email="+URLEncoder.encode(enteredEmail, "UTF-8");
			response =getDataLayer().validateEmail(url);
			
			}catch(Exception e1){
			}
			return response;
		}
/**
 * Adds the email if the response is a JSON object, otherwise asks the user to confirm it.
 */
		@Override
		protected void onPostExecute(String response) {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideProgressBar();
				}
			}catch(Exception ex){
				
			}
			try {
				// Example: the empty string returned after a failed request cannot be parsed, so
				// the user sees the confirm dialog instead of an immediate add.
				JSONObject jsonUid = new JSONObject(response);
				new AddEmailAddressAsyncTask().execute(enteredEmail);
				dialog.dismiss();
			} catch (JSONException e) {
				showValidateEmailDialog(enteredEmail);	
			}
			
		}
		/**
		 * Showing progress bar until data load
		 */
		@Override
		protected void onPreExecute() {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showProgressbar();
				}
			}catch(Exception ex){
				
			}
		}
		
}
	/**
	 * Makes an existing address primary by posting its text with isPrimary set to true to the same
	 * emailAddress endpoint the add task uses.
	 */
	protected class UpdateEmailAddressAsyncTask extends AsyncTask<String,Void,String>{
		String respnse="";
		String emailAddr="";
		@Override
		protected String doInBackground(String... params) {
			emailAddr = params[0];
			String url = APIConstants.API_ENDPOINT + "emailAddress/";
			String uuid = PreferenceHelper.getStringPreference(ProfileSettingsActivity.this, "UserPreferences", "uuid");
			try{
					JSONObject jsonResObj = new JSONObject();
					jsonResObj.put("emailAddress", emailAddr);
		        	jsonResObj.put("isPrimary", true);
		        	respnse	= WebServiceHelper.INSTANCE.postOnWebService(url, jsonResObj.toString(), uuid, true);
		        	JSONObject jsonUid = new JSONObject(respnse);
		        	// An error object with statusCode 555 and an errorMessage is replaced by the
		        	// message text. Any other error reply is returned as the raw JSON.
		        	if(jsonUid.has("error")){
		        		jsonUid  = jsonUid.getJSONObject("error");
							if(jsonUid.has("statusCode")){
								int statusCode = jsonUid.getInt("statusCode");
								if(jsonUid.has("errorMessage")){
									String statusMessage = jsonUid.getString("errorMessage");
		        					if(statusCode == 555){
		        						if(statusMessage != null){
		        							respnse = statusMessage;
		        						}
		        					}
		        				}
		        			}
		        			
		        	}
		        	
				}catch(Exception e){
					// A failure becomes a string starting with exception, which onPostExecute
					// cannot parse as JSON.
					respnse = "exception"+e.getMessage();
				}
				return respnse;
		}
		
		@Override
		protected void onPostExecute(String response) {
			boolean updated;
			try{
				// Success means the reply parses as JSON with no error key. Example: a 555 reply
				// was turned into plain message text above, so it fails to parse and counts as not
				// updated.
				updated = !new JSONObject(response).has("error");
			}catch(Exception ex){
				updated = false;
			}
			if(!updated){
				Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_setting_not_savd,
						getApplicationContext()),ProfileSettingsActivity.this);
				isEmailListLoaded=false;
				// The reload checks again whichever address the server marks as primary, replacing
				// the color change the check listener made before the request finished.
				new GetEmailAddressListAsyncTask().execute();
			}
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideActionBarProgress();
				}
			}catch(Exception ex){
				
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showActionBarProgress();
				}
			}catch(Exception ex){
				
			}
		}
		
}
	/**
	 * Deletes by id. params[0] is the tag from the list's radio button, and it is placed in the
	 * URL path.
	 */
	protected class DeleteEmailAddressAsyncTask extends AsyncTask<String,Void,String>{
		String emailAddr="";
		@Override
		protected String doInBackground(String... params) {
			emailAddr = params[0];
			String response="";
			String url = APIConstants.API_ENDPOINT + "emailAddress/"+emailAddr;
			String uuid = PreferenceHelper.getStringPreference(ProfileSettingsActivity.this, "UserPreferences", "uuid");
			try {
				// An exception is printed and leaves response empty, which the JSON parse in
				// onPostExecute rejects without showing a toast.
				response = WebServiceHelper.INSTANCE.deleteFromWebService(url, uuid);
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}catch (Exception e) {
					
					e.printStackTrace();
				}
				return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideActionBarProgress();
				}
			}catch(Exception ex){
				
			}
			if(response != null){
			try {
				JSONObject jsonObject = new JSONObject(response);
					// Shows the server's message field as a toast. A reply that is not JSON or has
					// no message field shows nothing.
					Funcs.showShortToast(""+jsonObject.getString("message"),ProfileSettingsActivity.this);
				} catch (JSONException e) {
				}
			}
			// Cleared before the reload so that re-marking the primary does not send an update.
			isEmailListLoaded=false;
			new GetEmailAddressListAsyncTask().execute();
			// After a delete, the list is reloaded and, when the names are valid, the name and gender
			// are saved again through updateUserInfo. That save can request a new share link if the
			// first-name field differs from the stored name.
			if (verifyData()) {
				updateUserInfo();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showActionBarProgress();
				}
			}catch(Exception ex){
				
			}
		}	
}
	protected class DeleteCorpEmailAddressAsyncTask extends AsyncTask<String,Void,String>{
		
		@Override
		protected String doInBackground(String... params) {
			String emailAddr = params[0];
			String response="";
			// Same as the plain delete, but with verified=true added to the query. It is reached
			// only from showInfoDialog, after the server reported the address as Verified.
			String url = APIConstants.API_ENDPOINT + "emailAddress/" + emailAddr + "?verified=true";
			String uuid = PreferenceHelper.getStringPreference(ProfileSettingsActivity.this, "UserPreferences", "uuid");
			try {
				response = WebServiceHelper.INSTANCE.deleteFromWebService(url, uuid);
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}catch (Exception e) {
					
					e.printStackTrace();
				}
				return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideActionBarProgress();
				}
			}catch(Exception ex){
				
			}
			if(response != null){
			try {
				JSONObject jsonObject = new JSONObject(response);
					Funcs.showShortToast(""+jsonObject.getString("message"), ProfileSettingsActivity.this);
				} catch (JSONException e) {
				}
			}
			isEmailListLoaded=false;
			new GetEmailAddressListAsyncTask().execute();
			// Same follow-up as the plain delete: reload the list, then save the profile fields when
			// they are valid.
			if (verifyData()) {
				updateUserInfo();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showActionBarProgress();
				}
			}catch(Exception ex){
				
			}
		}
}
	/**
	 * Posts a new address without isPrimary. The 555 handling matches the update task and turns
	 * that error into its message text.
	 */
	protected class AddEmailAddressAsyncTask extends AsyncTask<String,Void,String>{
		String respnse="";
		String emailAddress="";
		@Override
		protected String doInBackground(String... params) {
			emailAddress = params[0];
			String url = APIConstants.API_ENDPOINT + "emailAddress/";
			String uuid = PreferenceHelper.getStringPreference(ProfileSettingsActivity.this, "UserPreferences", "uuid");
				try{
					JSONObject jsonResObj = new JSONObject();
		        	jsonResObj.put("emailAddress", emailAddress);
		        	respnse	= WebServiceHelper.INSTANCE.postOnWebService(url, jsonResObj.toString(), uuid, true);
		        	JSONObject jsonUid = new JSONObject(respnse);
		        	if(jsonUid.has("error")){
		        		jsonUid  = jsonUid.getJSONObject("error");
							if(jsonUid.has("statusCode")){
								int statusCode = jsonUid.getInt("statusCode");
								if(jsonUid.has("errorMessage")){
									String statusMessage = jsonUid.getString("errorMessage");
		        					if(statusCode == 555){
		        						if(statusMessage != null){
		        							respnse = statusMessage;
		        						}
		        					}
		        				}
		        			}
		        			
		        	}
				}catch(Exception e){
					respnse = "exception"+e.getMessage();
				}
				return respnse;
		}
		@Override
		protected void onPostExecute(String response) {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideActionBarProgress();
				}
			}catch(Exception ex){
				
			}
			if(response!=null){
				// An exact match with SETTINGS_EMAIL_EXISTS opens a dialog that offers to restore
				// the account owning that address. Yes leaves this screen through RestoreAccount,
				// and No only closes the dialog.
				if(response.equals(MessagesConstants.SETTINGS_EMAIL_EXISTS))
				{

					final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileSettingsActivity.this);
					//set dialog message
					String conflictMessage = MessagesConstants.EMAIL_CONFLICT_MESSAGE;
					 // The #UserEmailAddress# placeholder in the template is replaced with the
					 // address just submitted.
					 String newConflictMessage = conflictMessage.replace("#UserEmailAddress#", emailAddress);

					builder.setMessage(newConflictMessage)
					.setCancelable(true)
					.setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {

							RestoreAccount(emailAddress);
						}
					})
					.setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});

					final AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
				else
				{
					// Any other reply, whether success or error, reloads the list so it matches
					// the server.
					isEmailListLoaded=false;
					new GetEmailAddressListAsyncTask().execute();
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showActionBarProgress();
				}
			}catch(Exception ex){
				
			}
		}
}
	
	/**
	 * Runs after a delete is confirmed. It asks the server whether the address is verified so that
	 * the matching delete task is chosen.
	 */
	private class CheckEmailAddressAsyncTask extends AsyncTask<String,Void,String>{
		String response;
		String emailAddress="";
		String emailId="";
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the address text and params[1] is the id tag from the list's radio
			// button, as passed on long-click. The id, held in emailId, is what the delete tasks
			// put into the URL.
			emailAddress= params[0];
			emailId=params[1];
			String url = APIConstants.API_ENDPOINT + "verifyEmail";
			try{
					
				   String uuid = PreferenceHelper.getStringPreference(ProfileSettingsActivity.this, "UserPreferences", "uuid");
				   // The address text is URL-encoded into the query, while the id stays in emailId
				   // for the delete URL.
				   url+="?emailAddress="+URLEncoder.encode(emailAddress, "UTF-8");
				   Log.d("","--->"+url);
		        try {
					response=WebServiceHelper.INSTANCE.getFromWebService(url, uuid);
				} catch (JSONException e) {
					
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
				
					e.printStackTrace();
				}catch (Exception e) {
					
					e.printStackTrace();
				}
		       
			}catch(Exception e){
				
			}
			Log.d("","--->"+response);
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideActionBarProgress();
				}
			}catch(Exception ex){
				
			}
			try{
				Log.d("","--->emailid"+emailId);
		    if(response!=null)
			{
				JSONObject jsonUid = new JSONObject(response);
				// Only a message of exactly Verified leads to the corporate-group warning. A
				// different message, no message, a null reply or unparsable JSON all go straight
				// to the plain delete.
				if(jsonUid.has("message"))
				{
					if(jsonUid.getString("message").contentEquals("Verified")){
						showInfoDialog(emailId,emailAddress);
					}
					else
					{
						new DeleteEmailAddressAsyncTask().execute(emailId);
					}
				}
				else
				{
					new DeleteEmailAddressAsyncTask().execute(emailId);
				}
				
			}else
				new DeleteEmailAddressAsyncTask().execute(emailId);
			}catch (JSONException e) {
				e.printStackTrace();
				new DeleteEmailAddressAsyncTask().execute(emailId);
			}
		}
		@Override
		protected void onPreExecute() {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showProgressbar();
				}
			}catch(Exception ex){
				
			}
		}
		
}
	
	/**
	 * Rebuilds the email radio group from Model.getEmailPreferenceList, wiring check and
	 * long-press handlers to each address and then marking the primary one.
	 */
	protected class GetEmailAddressListAsyncTask extends AsyncTask<Void, Void, ArrayList<EmailAddress>>{

		@Override
		protected ArrayList<EmailAddress> doInBackground(Void... params) {

			return new Model(ProfileSettingsActivity.this).getEmailPreferenceList();
		}
		
		@Override
		protected void onPostExecute(ArrayList<EmailAddress> result) {
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideActionBarProgress();
				}
			}catch(Exception ex){
				
			}
			// The old buttons are removed first, so a null result leaves the group empty.
			radioGroupEmailPreference.removeAllViews();
			if(result != null)
			{
				// Every listener reaches this array through radioButtons, so a check on any button
				// can recolor all buttons from the same build.
				RadioButton emailAddr[] = new RadioButton[result.size()];
			
				for(int i=0;i<result.size();i++)
				{
					final RadioButton[] radioButtons = emailAddr;
					final EmailAddress email=result.get(i);
					 emailAddr[i] = new RadioButton(ProfileSettingsActivity.this);
					 emailAddr[i].setText(email.emailAddress);
					 // The address id goes into the tag, and the long-click and check handlers
					 // read it back as a string.
					 emailAddr[i].setTag(email.id);
					  
					
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
						// A 12 dp bottom margin converted to pixels. Example: a density of 2.0
						// gives 24 px, and 1.5 gives 18 px.
						params.bottomMargin = (int) (12 * getApplicationContext().getResources().getDisplayMetrics().density);
						emailAddr[i].setLayoutParams(params);
						emailAddr[i].setButtonDrawable(R.drawable.btn_radio_holo_light);
						emailAddr[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
						emailAddr[i].setTextColor(getResources().getColor(R.color.black));
						
						// Long-press delete is offered only when there is more than one address,
						// so the last address cannot be removed from this list.
						if(result.size()>1)
						{
							emailAddr[i].setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									
									// Saved in fields so that the Yes handler, which runs later,
									// can read them.
									emailAddrIdValue = "" + v.getTag();
									emailAddrValue = (TextView) v;
									
									final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileSettingsActivity.this);
									//set dialog message
									
									builder.setMessage("Are you sure you want to delete this email?")
									.setCancelable(true)
									.setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											
											// Sends the pressed button's address text and id tag
											// to the verify check, which then picks the delete
											// task.
											new CheckEmailAddressAsyncTask().execute(emailAddrValue.getText().toString(),emailAddrIdValue);
										}
									})
									.setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.cancel();
										}
									});
									
									final AlertDialog alert = builder.create();
							        alert.setCanceledOnTouchOutside(true);
							        alert.show();
									
							        return true;
								}
							});
						}
						
						emailAddr[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// find which radio button is selected
								if(isChecked && isEmailListLoaded){
									emailAddrIdValue="" + buttonView.getTag();
									String emailAddrValueForOverview = buttonView.getText().toString();
									Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_update_email,
											getApplicationContext()),ProfileSettingsActivity.this);
									
									// Only the address text is sent, marked isPrimary. The toast
									// is shown before the request finishes; a failure is reported
									// and the list reloaded in the task's onPostExecute.
									new UpdateEmailAddressAsyncTask().execute(emailAddrValueForOverview);
							
									// The checked button turns blue and every other button turns
									// black, while the RadioGroup unchecks the rest.
									for(int i = 0; i < radioButtons.length; i++){
										if(radioButtons[i].equals(buttonView)){
											radioButtons[i].setTextColor(Color.parseColor("#33CCFF"));
										}else{
											radioButtons[i].setTextColor(Color.parseColor("#000000"));
										}
									}
									
								}
								
							}
						});
					
						radioGroupEmailPreference.addView(emailAddr[i]);
					
				}
				// A second pass marks the primary once all buttons are in the group.
				// isEmailListLoaded is still false here, so these setChecked calls only select and
				// color. A null isPrimary leaves the black color set in the first pass.
				for(int i=0;i<result.size();i++)
				{
					final EmailAddress email = result.get(i);
					Boolean isPrimary=email.isPrimary;
					if(isPrimary!=null){
					if(isPrimary){
						emailAddr[i].setChecked(true);
						emailAddr[i].setTextColor(Color.parseColor("#33CCFF"));
						
					}else {
						emailAddr[i].setTextColor(Color.parseColor("#000000"));
					}
					}
				}
				
				// From here on, a check the user makes sends an update request.
				isEmailListLoaded=true;
				// Shows the note about deleting emails when there is more than one.
				if(result.size()>1)
				{
					textDeleteNote.setText(Funcs.getValueFromString(R.string.PSA_Tapandhold,
							getApplicationContext()));
				}
				else
				{
					textDeleteNote.setText(Funcs.getValueFromString(R.string.PSA_EmailAddress,
							getApplicationContext()));
				}
			}
			// The add button is shown after every load, even when the list is null.
			addEmail.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showActionBarProgress();
				}
			}catch(Exception ex){
				
			}
		}
	
}
	/**
	 * The dialog is for verify email address
	 * @param email
	 */
	private void showValidateEmailDialog(String email) {
		// A new Dialog local to this method, separate from the reusable add-email dialog, which
		// stays open behind it.
		final Dialog dialog = new Dialog(ProfileSettingsActivity.this, R.style.WheelPickerTheme_Light);
		
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.dialog_show_validate_email_msg, null);
		TextView tvDialogTime = (TextView) convertView.findViewById(R.id.tv_dialog_time);
		dialog.setContentView(convertView);
		// The REPLACE placeholder in the resource text is replaced with the address.
		tvDialogTime.setText(Funcs.getValueFromString(R.string.PSA_AreYouSure,
					getApplicationContext()).replace("REPLACE", email));
		Button dialogButton = (Button) convertView.findViewById(R.id.bt_dialog_cancel);
		RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.dialog_main);
		// Tapping the root layout closes the dialog without confirming the address.
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialogButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The button with the cancel id is the one that confirms: it sets
				// isEmailValidated, so pressing OK again with unchanged text adds the address
				// without another server check.
				isEmailValidated=true;
				
				}
		});
		
		dialog.show();
	
	}
	
	private void showInfoDialog(String emailId,String email) {
		corpEmailId=emailId;
		
	    corpEmailAddress=email;
	    final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileSettingsActivity.this);
		//set dialog message
		
		builder.setMessage("Deleting this email will remove you from your current corporate group. Delete this email?")
		.setCancelable(true)
		.setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				
				String coEmail = PreferenceManager.getDefaultSharedPreferences(ProfileSettingsActivity.this).getString("EmailCoworkers", null);
				
				// When the address being removed matches the EmailCoworkers default preference,
				// ShowCoworkersActivity is turned off first. The verified delete runs in both
				// branches.
				if(coEmail!=null && coEmail.equals(corpEmailAddress)){
					
					savePreferences("ShowCoworkersActivity", false);
					// The verified variant appends ?verified=true to the same emailAddress/ path.
					// corpEmailId holds the id, and corpEmailAddress holds the address text used in
					// the comparison above.
					new DeleteCorpEmailAddressAsyncTask().execute(corpEmailId);
				}else{
					new DeleteCorpEmailAddressAsyncTask().execute(corpEmailId);
				}
				dialog.dismiss();
				}
		})
		.setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
			// No runs nothing, and the AlertDialog closes itself after a button press.
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		
		final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
	  }
		
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes the change synchronously on the calling thread, which here is the UI
		// thread.
		editor.commit();
	}
}
