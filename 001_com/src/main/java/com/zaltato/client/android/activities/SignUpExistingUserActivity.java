/*
 * Lets an existing user sign back in through Facebook or Google+, or opens a separate
 * restore-account screen. Facebook session changes reach SessionStatusCallback, which starts
 * FacebookUserCreationTask once a token is available. That task reads the profile from the Graph
 * API and may first ask for an email in a dialog. It then hands the map to FacebookUserUpdateTask,
 * which registers the user, stores ids in preferences and opens the splash screen. The Google+
 * path connects PlusClient in onStart, and onConnected sends the profile to GooglePlusConnect only
 * after the Google+ button has set saveUserConnection.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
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
import com.zaltato.client.android.constants.DisplayConstants;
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
import com.zaltato.client.android.utils.TextViewWatcher;
import com.lorlanix.api.SocializeSession;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.SocializeAuthListener;
import com.lorlanix.networks.facebook.FacebookUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * class have implementation of GPlus and Facebook login. 
 */
public class SignUpExistingUserActivity extends BaseActivity implements View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	
	/**
	 * Bound in initComponents; setListeners dereferences them, so it needs initComponents to have
	 * run first.
	 */
	ImageButton btnFbLogin,btnrestoreAccount;
	ImageButton gplaySignInButton;
	private NxrActionBarMenuHelper mActionBarHelper;
	private PlusClient mPlusClient;
	/**
	 * Last failure reported by onConnectionFailed and never cleared here; while it is set and the
	 * client is not connected, the Google+ button starts its resolution instead of calling connect
	 * again.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * DIALOG_GET_GOOGLE_PLAY_SERVICES and REQUEST_CODE_SIGN_IN both equal 1, but one is a dialog
	 * id for showDialog and the other a request code for onActivityResult, so they never meet in
	 * the same switch.
	 */
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    private static final int REQUEST_CODE_SIGN_IN = 1;
	
	private UiLifecycleHelper uiHelper;
	/**
	 * One instance is shared by uiHelper and every Facebook open request, so its createUser and
	 * accessToken fields keep their values from one state change to the next.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set by handler on message 1; the next onPause then finishes the activity.
	 */
	boolean closeActivity=false;
	/**
	 * Raised when the first opened state lacks publish_actions; while it is true the first branch
	 * of the callback is skipped, so a later OPENED_TOKEN_UPDATED state falls to the second
	 * branch.
	 */
	private boolean newPermissionRequest = false;
	/**
	 * Set only by the Google+ button; until then onConnected ignores the automatic connection made
	 * in onStart, so merely opening the screen sends no account data.
	 */
	private boolean saveUserConnection = false;
	
	@Override
	public void fetchData() {

	}

	/**
	 * The Google+ button is shown only when Play Services report SUCCESS, but the PlusClient is
	 * built in every case because onStart, onStop and the click handler all use it.
	 */
	@Override
	public void initComponents() {
		
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		Logger.context = getApplicationContext();
		setContentView(R.layout.sign_up_existing_user_activity);
		
		btnFbLogin	=	(ImageButton)	findViewById(R.id.facebookLoginBtn);
		btnrestoreAccount = (ImageButton) findViewById(R.id.btnrestoreAccount);

		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		// uiHelper gets statusCallback, so session changes delivered through the forwarded
		// lifecycle calls reach the same callback as the explicit open requests.
		uiHelper= new UiLifecycleHelper(this, statusCallback);
		
		gplaySignInButton   =  (ImageButton)  findViewById(R.id.gplaySignInButton);
		
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)
		    gplaySignInButton.setVisibility(View.VISIBLE);
		else
			gplaySignInButton.setVisibility(View.GONE);
		
		// This activity is both the connection and the failure listener, so every connect ends in
		// onConnected or onConnectionFailed.
		mPlusClient = new PlusClient.Builder(this, this, this).build();
		// The helper also hosts the progress bar shown and hidden by both tasks, and is passed on
		// to GooglePlusConnect.
		mActionBarHelper  = new NxrActionBarMenuHelper(this, DisplayConstants.SIGN_UP_EXISTING_HEADING, true, true);
	}

	@Override
	public void loadData() {
		
	}
	
	
	@Override
	public void setListeners() {
		btnFbLogin.setOnClickListener(this);
		btnrestoreAccount.setOnClickListener(this);
		gplaySignInButton.setOnClickListener(this);
	}
	/**
	 * Reconnects the PlusClient after a resolved sign-in or Google Play Services request,
	 * then passes the result on to the Facebook lifecycle helper.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		
		// Both Google request codes lead to a reconnect, and only when the result is OK and the
		// client is neither connected nor connecting, so a repeated result does not start a second
		// connect.
		switch (requestCode){
			case REQUEST_CODE_SIGN_IN:
			case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
				if (responseCode == RESULT_OK && !mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
					mPlusClient.connect();
				}
				break;
		}
		
		// Every result, the Google ones included, is also forwarded to the Facebook helper so a
		// login dialog it started can complete.
		uiHelper.onActivityResult(requestCode,responseCode, intent);
	}

	@Override
	public void onBackPressed() {
		// Back returns to FacebookLoginActivity and finishes this screen rather than leaving it on
		// the stack.
		super.onBackPressed();
		startActivity(new Intent(this, FacebookLoginActivity.class));
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnrestoreAccount:
				// Restoring needs the network; without it an alert is shown and no screen is
				// opened.
				if (Funcs.isInternetReachable(getApplicationContext())) {
					RestoreAccount();
				} else {
					Funcs.showAlertDialog(MessagesConstants.ERROR_INTERNET_NOT_FOUND, "Error", this);
				}
				break;
			case R.id.facebookLoginBtn:
				onFacebookLogin();
				break;
				
			case R.id.gplaySignInButton:
				// Marks that this connection was asked for, so onConnected will send the profile.
				saveUserConnection = true;
				// Check that the device is running a version of Google Play
                // Services that is up to date.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                    // Google Play Services needs to be updated.
                    showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
                } else {
                    // Three cases: an already connected client sends the profile at once through
                    // onConnected(null); with no stored failure a fresh connect starts; otherwise
                    // the stored failure is resolved by an intent whose result returns to
                    // onActivityResult under REQUEST_CODE_SIGN_IN.
                    try {
                        if (mPlusClient.isConnected()) {
                            onConnected(null);
                        } else if (mConnectionResult == null) {
                            mPlusClient.connect();
                        } else {
                        	mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
                        }
                    } catch (IntentSender.SendIntentException e) {
                    }
                }
				break;
		}
	}

	/**
	 * Decides from each session state whether the login is ready, then starts the profile fetch.
	 * createUser is never reset, so after the first ready state any later call with a non-null
	 * token, such as a token update, starts another FacebookUserCreationTask.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		private boolean createUser = false;
		String accessToken = "";
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			
			// First opened state: the token is saved and the user is created either way, but
			// without publish_actions the permission flag is raised so this branch is skipped on
			// later calls.
			if (state.isOpened() && !newPermissionRequest) {
				try {
					accessToken = session.getAccessToken();
					FacebookHelper.saveAccessToken(SignUpExistingUserActivity.this, accessToken);						
						if(hasFacebookPublishPermission()) {
							newPermissionRequest = false;
							createUser = true;
						}
						else {
							newPermissionRequest = true;
							createUser = true;
						}
				} catch (Exception ex) { ex.printStackTrace(); }
				
			} else if (state == SessionState.OPENED_TOKEN_UPDATED && newPermissionRequest) {
				// A token update after the flag was raised clears it and takes the refreshed
				// token.
				newPermissionRequest = false;
				createUser = true;
				accessToken = session.getAccessToken();
			} else if((exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)
					&& state.isOpened() && !createUser && newPermissionRequest) {
				// A cancelled or refused authorization on a still-open session, with the flag
				// raised and no creation started yet, keeps the flag but creates the user with the
				// current token.
				newPermissionRequest = true;
				createUser = true;
				accessToken = session.getAccessToken();
			}
			
			if(createUser) {
				try {
					// The Graph request asks for first and last name, gender, email and picture;
					// it goes with the server endpoint for Facebook users and the token to the
					// creation task.
					if(accessToken != null)
					{
						String FB_USER_URL = Funcs.concactString("https://graph.facebook.com/v2.1/",
									"me?fields=first_name,gender,last_name,email,picture&access_token=",accessToken);
						String url = Funcs.concactString(APIConstants.API_ENDPOINT, "facebookUser");
						new FacebookUserCreationTask(SignUpExistingUserActivity.this).execute(FB_USER_URL,url,accessToken);
					}
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			
			// Any session error is shown as a short toast, whichever branch ran above.
			if (exception != null) {
				try {
					Funcs.showShortToast(exception.getMessage(), SignUpExistingUserActivity.this);
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * When the installed Facebook app has a version name starting with 1. or 2., an unopened
	 * active session is opened for reading with single sign-on suppressed and no permission list;
	 * with no active session, or one already open, that branch does nothing. Other versions, or a
	 * missing app, go to initFaceBookLogin.
	 */
	private void onFacebookLogin() {
		PackageManager mPackageManager = getPackageManager();
		try {
			String fbAppVersion = mPackageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_CONFIGURATIONS).versionName;
			if(fbAppVersion.startsWith("1.") ||
					fbAppVersion.startsWith("2.")) {
				Session mFBSession = Session.getActiveSession();
				if(mFBSession != null && !mFBSession.isOpened()) {	
					// A closed session cannot be reopened, so a new one replaces it as the active
					// session before opening.
					if (!mFBSession.isOpened() && !mFBSession.isClosed()) {
						mFBSession.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));	
					} else {
						mFBSession = new Session(this);
						Session.setActiveSession(mFBSession);
						mFBSession.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
					}
				}
			} else {
				initFaceBookLogin();
			}
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			initFaceBookLogin();
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null if Play Services became available since showDialog was called; a
        // recoverable error gets the platform dialog whose result comes back under
        // REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES and reconnects in onActivityResult; any other
        // error gets a plain cancellable alert.
        switch (id) {
        case DIALOG_GET_GOOGLE_PLAY_SERVICES:
            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (errorCode == ConnectionResult.SUCCESS) {
                return null;
            }

            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                return GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
            }

            // Not recoverable error
            return new AlertDialog.Builder(this).setMessage(R.string.plus_generic_error).setCancelable(true).create();

        default:
            return super.onCreateDialog(id);
        }
    }
    
	@Override
	public void onConnected(Bundle arg0) {
		// Runs for every connection, including the one from onStart, but sends data only once the
		// button has set saveUserConnection and a current person is available.
		if (mPlusClient.getCurrentPerson() != null && saveUserConnection) 
		{	
			Person currentPerson = mPlusClient.getCurrentPerson();
			Person.Name personName = currentPerson.getName();
			String googleName = personName.getGivenName();
			String googleLastName = personName.getFamilyName();
			personName.getMiddleName();
			// -1 stands for no gender; only MALE and FEMALE map to m and f, and any other value
			// leaves the gender key out of the map.
			int genderId = -1;
			if(currentPerson.hasGender())
				genderId =  currentPerson.getGender();
			
			String googleId = currentPerson.getId();
			// The account name from the client is sent as the email.
			String googleEmailId = mPlusClient.getAccountName();
			String googleImageUrl = currentPerson.getImage().getUrl();
		   
			HashMap<String, Object> userData = new HashMap<String, Object>();
		   userData.put("googleID", googleId);
		   userData.put("first_name", googleName);
		   userData.put("last_name", googleLastName);
		   userData.put("googleImageUrl", googleImageUrl);
		   if(genderId!=-1){
			   if(genderId==Person.Gender.MALE){
				   userData.put(APIConstants.APIJsonKeys.GENDER.getValue(), "m");
			   }else if(genderId==Person.Gender.FEMALE){
				   userData.put(APIConstants.APIJsonKeys.GENDER.getValue(), "f");
			   }
		   }
		   userData.put("email", googleEmailId);
		   
		   // The account name is stored before GooglePlusConnect runs with the map and the action
		   // bar helper.
		   GplusHelper.saveAccountName(this,googleEmailId);
		   new GooglePlusConnect(this,mActionBarHelper).execute(userData);
		}
	}
	
	@Override
	public void onDisconnected() {
		 mPlusClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        mConnectionResult = result;
	}
	
	/**
	 * Reuses the active session or creates one and makes it active. A session neither open nor
	 * closed is opened for reading with the read permissions; otherwise the SDK's
	 * openActiveSession is asked to open one with its login UI allowed. Any exception is only
	 * printed.
	 */
	public void initFaceBookLogin()
	{
		try {
			Session mFBSession = Session.getActiveSession();
			if(mFBSession == null) mFBSession = new Session(this);
			
			Session.setActiveSession(mFBSession);
			if (!mFBSession.isOpened() && !mFBSession.isClosed()) {
				mFBSession.openForRead(new Session.OpenRequest(this)
				.setCallback(statusCallback)
				.setPermissions(Arrays.asList(FacebookConstants.READ_PERMISSIONS)));	
			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
						
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	@Override
	public void onResume() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();
		// The Facebook helper needs each lifecycle call forwarded to keep its session in step with
		// the activity.
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the helper store session state so it can be restored with the activity.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();	
		uiHelper.onPause();
		// Finishes the screen once handler has received message 1.
		if(closeActivity)
			this.finish();
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				startActivity(new Intent(this, FacebookLoginActivity.class));
				finish();
				return true;
	
			default:
				return super.onOptionsItemSelected(item);
		}
	}
    
	/**
	 * Returns false, puts the invalid-email error on the field and focuses it when the text fails
	 * TextViewWatcher.isValidEmail; the email dialog calls it before accepting a typed address.
	 */
	private boolean verifyData(EditText txtMail) {
		boolean verify = true;
		String error="";
		
		if(!TextViewWatcher.isValidEmail(txtMail.getText().toString()))
		{
			error= getResources().getString(R.string.msg_error_invalid_email);
			txtMail.setError(error);
			txtMail.requestFocus();
			verify= false;
		}	

		return verify;
	}
	
	/**
	 * Runs the Graph request off the main thread, builds the map sent to the server, and either
	 * passes it on at once or first asks for an email. The constructor shows the progress bar so
	 * it appears as soon as the task is created; onPostExecute hides it.
	 */
	public class FacebookUserCreationTask extends AsyncTask<String, Void, HashMap<String, Object>> {
		Activity activity;
		HashMap<String,Object> userValues;
		EditText textEmailId;
		String accessToken = "";
		public FacebookUserCreationTask(Activity activity) {
			this.activity = activity;
			try{
				if(mActionBarHelper!=null)
					mActionBarHelper.showProgressbar();
			}catch(Exception ex){}
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... data) {
			
			// data[0] is the Graph URL and data[2] the token, in the order SessionStatusCallback
			// passes them.
			String FB_USER_URL = data[0];
			accessToken = data[2];
			HashMap<String, Object> values = new HashMap<String, Object>();
			// On any exception null is returned, so onPostExecute sends nothing to the server.
			try {
				String response = WebServiceHelper.INSTANCE.getFromWebServiceForFacebook(FB_USER_URL);
				// id, first_name, last_name and picture must be present, while a missing email
				// becomes an empty string and brings up the email dialog later.
				HashMap fbUser = GsonHelper.INSTANCE.parse(response);

				values.put(APIConstants.APIJsonKeys.FB_ID.getValue(),fbUser.get("id").toString());
				// Both settings flags are always sent as y.
				values.put(APIConstants.APIJsonKeys.CLIENT_APPLICATION_SETTINGS.getValue(),"y");
				values.put(APIConstants.APIJsonKeys.REWARD_OPTIONS.getValue(),"y");
				values.put(APIConstants.APIJsonKeys.FIRST_NAME.getValue(),fbUser.get("first_name").toString());
				values.put(APIConstants.APIJsonKeys.LAST_NAME.getValue(),fbUser.get("last_name").toString());
				String email="";
				try{
				email= fbUser.get("email").toString();
				}catch(Exception ex){
					email="";
				}
				values.put(APIConstants.APIJsonKeys.FB_EMAIL_ADDRESS.getValue(),email);
				
				// When the picture value's text contains is_silhouette, the URL is read again from
				// the raw JSON at picture.data.url, and stays null if that path is absent;
				// otherwise the picture value's text form is stored as is.
				if(fbUser.get("picture").toString().contains("is_silhouette")) {
					String url = null;
					try {
						JSONObject fbUserObj = new JSONObject(response);
						if(fbUserObj.has("picture") && fbUserObj.getJSONObject("picture").has("data"))
							url = fbUserObj.getJSONObject("picture").getJSONObject("data").getString("url");
					}catch(Exception ex){}
					values.put(APIConstants.APIJsonKeys.FB_IMAGE_URL.getValue(),url);
					
				} else {
					values.put(APIConstants.APIJsonKeys.FB_IMAGE_URL.getValue(),fbUser.get("picture").toString());
				}
				
				// Client version, OS version, device model and locale go with every request.
				values.put(APIConstants.APIJsonKeys.CLIENT_VERSION.getValue(), ApplicationConstants.APP_VERSION);
				values.put(APIConstants.APIJsonKeys.OS_VERSION.getValue(), Funcs.getOSVersion());
				values.put(APIConstants.APIJsonKeys.DEVICE_MODEL.getValue(), Funcs.getDeviceName());
				values.put(APIConstants.APIJsonKeys.LOCALE.getValue(), Funcs.getLocale());
				
				// A gender of exactly m is kept; every other present value is sent as f, and an
				// absent one leaves the key out.
				if(fbUser.get(APIConstants.APIJsonKeys.GENDER.getValue()) != null) {
					if(((String)fbUser.get(APIConstants.APIJsonKeys.GENDER.getValue())).contentEquals("m")){
						values.put(APIConstants.APIJsonKeys.GENDER.getValue(),"m");
					} else {
						values.put(APIConstants.APIJsonKeys.GENDER.getValue(),"f");
					}
				}
				
			} catch (Exception e) { return null; }
			return values;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			if(result!=null) {
				String email =null;
				if(result.containsKey(APIConstants.APIJsonKeys.FB_EMAIL_ADDRESS.getValue()))
				email=result.get(APIConstants.APIJsonKeys.FB_EMAIL_ADDRESS.getValue()).toString();
				userValues=result;
			// With a non-empty email, or when the activity is finishing, the map goes straight to
			// FacebookUserUpdateTask; otherwise a dialog collects the email first.
			if(email!=null && !email.equals("")||isFinishing()) {
				new FacebookUserUpdateTask(activity,accessToken,result).execute();
			} else {
				// Back can cancel the dialog but a touch outside cannot; however it closes, the
				// dismiss listener starts FacebookUserUpdateTask, so the update runs even if no
				// email was typed.
				final Dialog dlgFBEmail= new Dialog(activity, R.style.AdDialog);
				dlgFBEmail.setTitle("Update email");
				dlgFBEmail.setContentView(R.layout.dialog_facebook_email);
				dlgFBEmail.setCancelable(true);
				dlgFBEmail.setCanceledOnTouchOutside(false);
		
				textEmailId  		= (EditText)dlgFBEmail.findViewById(R.id.fbEmailId);
				Button buttonOkay = (Button)dlgFBEmail.findViewById(R.id.fbEmailUpdate);
		
				View.OnClickListener buttonClickListener=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						
							case R.id.fbEmailUpdate:
								// An invalid address leaves the dialog open and shows a toast.
								boolean isValidUser=verifyData(textEmailId);
								if(isValidUser) {
									String fbIdValue = "";
									try {
										fbIdValue = userValues.get(APIConstants.APIJsonKeys.FB_ID.getValue()).toString();
									} catch(Exception e) { }
									
									// With no Facebook id the typed address goes under the plain
									// email key; otherwise it replaces the Facebook email key.
									if(fbIdValue.equals("") || fbIdValue==null) {
										userValues.remove(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue());
										userValues.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(),textEmailId.getText().toString());
									} else {
										userValues.remove(APIConstants.APIJsonKeys.FB_EMAIL_ADDRESS.getValue());
										userValues.put(APIConstants.APIJsonKeys.FB_EMAIL_ADDRESS.getValue(),textEmailId.getText().toString());
									}
									// Cancelling closes the dialog, which fires the dismiss
									// listener and sends userValues with the typed email.
									dlgFBEmail.cancel();
								} else {
									Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_enter_email, getApplicationContext()), SignUpExistingUserActivity.this);
								}
								break;
		
							default:
								dlgFBEmail.cancel();
								break;
						}
					}
				};
			
				dlgFBEmail.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) {
						new FacebookUserUpdateTask(activity,accessToken,userValues).execute();
					}
				});

				buttonOkay.setOnClickListener(buttonClickListener);
				dlgFBEmail.show();
			}
		}
		// Hidden in both paths, even while the email dialog is still open; FacebookUserUpdateTask
		// shows it again in onPreExecute.
		try{
			if(mActionBarHelper!=null)
				mActionBarHelper.hideProgressBar();
		}catch(Exception ex){}
	}
	}

	/**
	 * Sends the prepared map with the stored uuid to the server through Model.createFacebookUser.
	 * A non-empty reply is parsed into the current user, ids and sync flags are saved, and the
	 * splash screen opens in its create-from-Facebook state. Any exception becomes an empty reply,
	 * which shows the user-not-created alert instead.
	 */
	public class FacebookUserUpdateTask extends AsyncTask<String, Void, String> {
		Activity activity;
		HashMap<String,Object> userValues;
		ProgressDialog progressDialog = null;
		String accessToken = "";
		public FacebookUserUpdateTask(Activity activity,String accessToken,HashMap<String,Object> map) {
			this.activity = activity ;
			userValues= map;
			this.accessToken = accessToken;
		}

		@Override
		protected String doInBackground(String... data) {
			String response = "";
			try {
				String uuid = PreferenceHelper.getStringPreference(activity, "UserPreferences", "uuid");
				response = new Model().createFacebookUser(userValues,uuid);
			} catch (Exception e) {
				response = "";
				e.printStackTrace();
			}			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("")){
					// If parsing gives no user, the preference updates are skipped but the splash
					// screen still opens.
					Factory.setUser( new Model().parseUser(result));

					if(Factory.getUser()!= null) {
						SharedPreferences sharedPPreferences = activity.getSharedPreferences("zaltatoPushNotificationPrefs", Activity.MODE_PRIVATE);
						// Push-notification preferences are cleared before the new user's ids are
						// written.
						sharedPPreferences.edit().clear().commit();
						PreferenceHelper.putStringPreference(activity, "UserPreferences", "uuid", Factory.getUser().getUserInfo().userID);
						PreferenceHelper.putStringPreference(activity, "UserPreferences", "fbid", Factory.getUser().getUserInfo().fbID);
						// All three sync-with-Facebook flags start as true for a Facebook account.
						PreferenceHelper.putBooleanPreference(activity, "UserPreferences", "NameSyncWithFB", true);
						PreferenceHelper.putBooleanPreference(activity, "UserPreferences", "EmailSyncWithFB", true);
						PreferenceHelper.putBooleanPreference(activity, "UserPreferences", "GenderSyncWithFB", true);
						
						FacebookHelper.saveAccessToken(activity, accessToken);
						
						// Links the token for write with the publish permissions; every listener
						// callback is empty, so the outcome does not change the flow.
						FacebookUtils.linkForWrite(activity, accessToken, false, new SocializeAuthListener() {
							@Override
							public void onError(SocializeException error) { }
							@Override
							public void onCancel() { }
							@Override
							public void onAuthSuccess(SocializeSession session) { }
							@Override
							public void onAuthFail(SocializeException error) { }
						}, FacebookConstants.PUBLISH_PERMISSIONS);
					}
					// The splash screen gets the create-from-Facebook state and SHOWTUTORIAL set
					// to yes, and this activity finishes.
					Intent splashIntent = new Intent(activity, SplashActivity.class);
					splashIntent.putExtra(SplashActivity.STATE, SplashActivity.STATE_CREATE_FROM_FACEBOOK);
					splashIntent.putExtra("SHOWTUTORIAL", "yes");
					activity.startActivity(splashIntent);
					activity.finish();
			}
			else
			{
				Funcs.showAlertDialog(MessagesConstants.ERROR_USER_NOT_CREATED_DESCRIPTION, MessagesConstants.ERROR_USER_NOT_CREATED_TITLE, activity);
			}
			try{
				if(mActionBarHelper!=null)
					mActionBarHelper.hideProgressBar();
			}catch(Exception ex){}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
			// Shows the bar again, since the creation task hid it before this task started.
			if(mActionBarHelper!=null)
				mActionBarHelper.showProgressbar();
			}catch(Exception ex){}
		}
	}
	
	/**
	 * Message 1 shows a check-mail toast and sets closeActivity so the next onPause finishes the
	 * screen; message 2 shows a not-restored toast; other values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_Check_mail, getApplicationContext()), SignUpExistingUserActivity.this);	
				closeActivity=true;
			} else if (msg.what == 2){
				Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_user_not_restored, getApplicationContext()), SignUpExistingUserActivity.this);
			}
		}
	};

	@Override
	public void onStart() {
		// Connecting on every start makes onConnected run without any button press, which is why
		// saveUserConnection gates sending data.
		super.onStart();
        // Connect to Google Plus for Android
        mPlusClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnect from Google Plus for Android
        mPlusClient.disconnect();
        // Pairs with the connect in onStart so the client is connected only while the activity is
        // visible.
        super.onStop();
    }
    
	private void createAccount() {
		
		Intent intent = new Intent(this,CreateAccountActivity.class);
	
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * Opens the restore screen and finishes this one, so back from there does not come here.
	 */
	private void RestoreAccount() {
		
		Intent intent = new Intent(this,RestoreAccountActivity.class);
		
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * False with no active session; otherwise checks the granted permission list for
	 * publish_actions.
	 */
	private boolean hasFacebookPublishPermission() {
		Session activeSession = Session.getActiveSession();
		return activeSession != null && activeSession.getPermissions().contains("publish_actions");
	}

}
