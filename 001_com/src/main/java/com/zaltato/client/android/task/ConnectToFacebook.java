/*
 * Connects a Facebook access token to the app's server account on a background thread.
 * doInBackground fetches the Graph profile, posts it to the facebookUser endpoint, parses the
 * returned user and compares its userID with the stored "uuid" preference. On a match it updates
 * the current user; otherwise it switches the local data over to the server's user. onPreExecute
 * shows a progress dialog and onPostExecute dismisses it; only the two success codes go on to
 * connectWithFacebookInApp and, with postInvite set, postOnFacebookWall. Outcomes reach the caller
 * as handler Messages carrying a "ToastMessage" string. The feature-flag set is also mirrored into
 * several SharedPreferences groups.
 */
package com.zaltato.client.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.FacebookConnectActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.TwitterConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ClientState;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.EnabledFeatures.EnabledFeaturesFlags;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;
import com.lorlanix.api.SocializeSession;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.SocializeAuthListener;
import com.lorlanix.networks.facebook.FacebookUtils;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.HttpResponseException;

/**
 * Runs the Facebook connect flow off the UI thread. It reads the profile from the Graph API, posts
 * it to the Zaltato facebookUser endpoint, and reconciles the returned user id with the stored
 * uuid. On success it links Socialize and, if postInvite is set, posts to the wall. doInBackground
 * returns one of the codes below.
 */
public class ConnectToFacebook extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Result codes shared by doInBackground, onPostExecute and the toast switches. onPostExecute
	 * acts only on SUCCESFULL and SUCCESFULL_RESTORE. SUCCESFULL_RESTORE is also reused as
	 * Message.what on every handler message this class sends.
	 */
	private static final int SUCCESFULL = 0;
	private static final int ERROR_CODE_INVALID_ACCESS_TOKEN = 1;
	private static final int ERROR_CODE_INVALID_FACEBOOK_RESPONSE = 2;
	private static final int ERROR_CODE_INVALID_ZALTATO_RESPONSE = 3;
	private static final int ERROR_CODE_CANNOT_UPDATE = 4;
	private static final int SUCCESFULL_RESTORE = 5;

	/**
	 * The caller's user record. updateUserInfo assigns this reference and mutates it without
	 * copying, so the caller's object receives the Facebook fields and loses its read-only fields.
	 */
	UserInfo currentUserInfo;
	Activity callingActivity;
	private String mCountyCode; 
	/**
	 * Decides which callback sends the result toast. When true, the link listener stays silent and
	 * the wall-post callback reports instead, so the user gets one toast rather than two.
	 */
	boolean postInvite = false;
	 String progressMessage;                       
	 String accessToken = "";

    /**
     * Receives every result Message; it must be non-null whenever a toast is sent.
     */
    Handler callingThreadHandler;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so the task has to be started with
     * execute() for the dialog to exist when the result arrives.
     */
    ProgressDialog _progressDialog;
    
    /**
     * The parsed Graph profile. doInBackground sets it, and getResponseFromZaltato and
     * updateUserInfo read it afterwards. It stays null when the fetch failed or Graph returned an
     * "error" object.
     */
    public HashMap<String, Object> facebookGraphAPIResponse;
	
    /**
     * Uses the restore-in-progress text for the dialog; otherwise it matches the six-argument
     * constructor.
     */
    public ConnectToFacebook(Activity callingActivity,  UserInfo currentUserInfo, Handler callingThreadHandler, String accessToken, boolean postInvite){
    	this.callingActivity = callingActivity;
    	this.currentUserInfo=currentUserInfo;
    	this.callingThreadHandler = callingThreadHandler;
    	this.accessToken = accessToken;
    	this.postInvite = postInvite;
		mCountyCode = Funcs.getCountryCode(callingActivity);
		progressMessage = MessagesConstants.USER_RESTORE_FROM_FACEBOOK_IN_PROGRESS;
    }
    
    public ConnectToFacebook(Activity callingActivity,  UserInfo currentUserInfo, Handler callingThreadHandler, String accessToken, boolean postInvite, String progressMessage) {
    	this.callingActivity = callingActivity;
    	this.currentUserInfo=currentUserInfo;
    	this.callingThreadHandler = callingThreadHandler;
    	this.accessToken = accessToken;
    	this.postInvite = postInvite;
		mCountyCode = Funcs.getCountryCode(callingActivity);
		this.progressMessage = progressMessage;
	
    }

	/**
	 * Runs on the UI thread after a successful result. It stores the token, then starts
	 * FacebookUtils.linkForWrite with the publish permissions. The listener methods fire later, so
	 * any toast they send arrives after this method has returned.
	 */
	private void connectWithFacebookInApp(final int result)
    {
        // The token is stored before linking, so it is saved even if the link later fails or is
        // cancelled.
        FacebookHelper.saveAccessToken(callingActivity, accessToken);

		FacebookUtils.linkForWrite(callingActivity, accessToken, false,
                new SocializeAuthListener() {

                    @Override
                    public void onAuthFail(SocializeException error)
                    {
                    }
                    @Override
                    public void onAuthSuccess(SocializeSession session)
                    {
                        //Show message or toast of successful Socialize Authentication
                        if(!postInvite)
                        {
                            String toastMessage = "";
                            // The only callers pass a success code, so in practice one of the
                            // first two cases is picked. Any unlisted code would leave the message
                            // empty, and it would still be sent.
                            switch (result) {
                                case SUCCESFULL:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_UserConnectedSuccesfully, callingActivity);
                                    break;
                                case SUCCESFULL_RESTORE:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_UserRestoredSuccesfully, callingActivity);
                                    break;
                                case ERROR_CODE_INVALID_ACCESS_TOKEN:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_CannotgetAccessToken, callingActivity);
                                    break;
                                case ERROR_CODE_INVALID_FACEBOOK_RESPONSE:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_CannotgetFacebookResponse, callingActivity);
                                    break;
                                case ERROR_CODE_INVALID_ZALTATO_RESPONSE:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_CannotreachZaltatoServers, callingActivity);
                                    break;
                                case ERROR_CODE_CANNOT_UPDATE:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_CannotreachZaltatoServers, callingActivity);
                                    break;
                            }

                            Message message = new Message();
                            // The receiver cannot tell outcomes apart by what, because it is the
                            // same for every message; only the ToastMessage text differs.
                            message.what = SUCCESFULL_RESTORE;
                            Bundle bundle = new Bundle();
                            bundle.putString("ToastMessage", toastMessage);
                            message.setData(bundle);

                            callingThreadHandler.sendMessage(message);
                        }

                    }
                    @Override
                    public void onError(SocializeException error)
                    {
                        //Show some error message
                        if(!postInvite)
                        {
                            String toastMessage = "";
                            switch (result) {
                                case SUCCESFULL:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_UserConnectedSuccesfully, callingActivity);
                                    break;
                                case SUCCESFULL_RESTORE:
                                    toastMessage = Funcs.getValueFromString(R.string.Toast_UserRestoredSuccesfully, callingActivity);
                                    break;
                            }

                            // A Socialize error still reports the Zaltato success. An empty
                            // string means result was not a success code, and then nothing is
                            // sent.
                            if(!toastMessage.equals(""))
                            {
                                Message message = new Message();
                                message.what = SUCCESFULL_RESTORE;
                                Bundle bundle = new Bundle();
                                bundle.putString("ToastMessage", toastMessage);
                                message.setData(bundle);

                                callingThreadHandler.sendMessage(message);
                            }
                        }
                    }
                    @Override
                    public void onCancel()
                    {
                        // Do nothing
                    }
                },
                FacebookConstants.PUBLISH_PERMISSIONS);

        // Runs as soon as the link request has been started, without waiting for its listener. It
        // reads the flags from the DataLayer's user info, which processResponse asked the
        // DataLayer to update. This call overwrites the preferences written earlier during
        // parseUserInfo.
        saveEnabledFeaturesInSharedPreferences(getDataLayer().getUserInfo().enabledFeaturesFlags);
    }
	
	/**
	 * Requires the activity's Application to be a ZaltatoApplication, which owns the single
	 * DataLayer instance; any other Application type fails the cast.
	 */
	private DataLayer getDataLayer(){
		return  ((ZaltatoApplication) callingActivity.getApplication()).getDataLayerInstance();
	}
	
    /**
     * Returns null when verifyFacebookGraphData rejects the profile, otherwise whatever
     * createFacebookUser returns ("" on failure). doInBackground maps both to
     * ERROR_CODE_INVALID_ZALTATO_RESPONSE.
     */
    private String getResponseFromZaltato(){
		HashMap<String, Object> facebookUser = new HashMap<String, Object>();
    	String userInfo = null;
    	boolean valid = verifyFacebookGraphData(facebookGraphAPIResponse);
		
    	if(valid){
			facebookUser.put(APIConstants.APIJsonKeys.FB_ID.getValue(), facebookGraphAPIResponse.get("id").toString());
			facebookUser.put(APIConstants.APIJsonKeys.CLIENT_APPLICATION_SETTINGS.getValue(), "y");
			facebookUser.put(APIConstants.APIJsonKeys.REWARD_OPTIONS.getValue(), "y");
			// first_name, last_name, email and picture were checked non-null by
			// verifyFacebookGraphData just above, so these toString calls have values to work on.
			facebookUser.put(APIConstants.APIJsonKeys.FIRST_NAME.getValue(), facebookGraphAPIResponse.get("first_name").toString());
			facebookUser.put(APIConstants.APIJsonKeys.LAST_NAME.getValue(), facebookGraphAPIResponse.get("last_name").toString());
			facebookUser.put(APIConstants.APIJsonKeys.FB_EMAIL_ADDRESS.getValue(), facebookGraphAPIResponse.get("email").toString());
			facebookUser.put(APIConstants.APIJsonKeys.FB_IMAGE_URL.getValue(), facebookGraphAPIResponse.get("picture").toString());

			// Gender is optional. When absent, no gender key is sent. "male" maps to "m" and any
			// other value maps to "f", so "female" gives "f" and "custom" also gives "f".
			if(facebookGraphAPIResponse.get(APIConstants.APIJsonKeys.GENDER.getValue()) != null){
				if(((String) facebookGraphAPIResponse.get(APIConstants.APIJsonKeys.GENDER.getValue())).contentEquals("male")){
					facebookUser.put(APIConstants.APIJsonKeys.GENDER.getValue(), "m");
				}else{
					facebookUser.put(APIConstants.APIJsonKeys.GENDER.getValue(), "f");
				}
			}

			userInfo = createFacebookUser(facebookUser);
		}
		return userInfo;
	}

    /**
     * The parameters shadow the fields of the same names. The method returns null for a null or
     * empty token, for any exception while fetching or parsing, and for a Graph body that carries
     * an "error" object.
     */
    private HashMap<String, Object> getUserDataFromFacebook(Activity callingActivity,String accessToken){
    	HashMap<String, Object> userData = null;
    	try {

	    	if(accessToken != null){
	    		if(accessToken.equals("") == false){

	    			// The fields requested here are the keys that verifyFacebookGraphData,
	    			// getResponseFromZaltato and updateUserInfo read.
	    			String webServiceURL = Funcs.concactString("https://graph.facebook.com/v2.1/", "me?fields=first_name,last_name,email,gender,picture&access_token=", accessToken);

	    			String jsonString = WebServiceHelper.INSTANCE.getFromWebServiceForFacebook(webServiceURL);
	    			// If parse yields null, isErrorInFacebookResponse throws when it dereferences
	    			// the map, and the catch below turns that into a null return.
	    			userData = GsonHelper.INSTANCE.parse(jsonString);
					// Return null if error found in the response
					if(isErrorInFacebookResponse(userData)) userData = null;
	    		}
	    	}
	    	return userData;
    	} catch (Exception e) {
	    	e.printStackTrace();
		} 
    	return null;
	}
    
    /**
     * Graph reports failures as an "error" object. The body counts as an error only when
     * Funcs.castObjectToHashMap returns non-null for the value under "error", so a missing key
     * passes.
     */
    private boolean isErrorInFacebookResponse(HashMap<String, Object> facebookUser) {
		Object obj = facebookUser.get("error");
		boolean isError = Funcs.castObjectToHashMap(obj) != null;
		return isError;
	}
    
    @SuppressWarnings("unchecked")
	private User parseUser(String jsonString) {
    	HashMap<String, Object> baseDTOValues;
    	User user = null;
    	try {
    		baseDTOValues = GsonHelper.INSTANCE.parse(jsonString);

    	}
    	catch(Exception jpe) {
    		return user;
    	}
    	user = new User();
    	HashMap<String, Object> userInfoHashMap = (HashMap<String, Object>)baseDTOValues.get("user");
    	HashMap<String, Object> userInfoDataHashMap = (HashMap<String, Object>)userInfoHashMap.get("userInfo");
    	user.setUserInfo(parseUserInfo(userInfoDataHashMap));
    	return user;
    }
    
    /**
     * Copies each field by its UserInfoJsonKeys key. The two packed long fields are decoded inside
     * try blocks, so a missing or bad value leaves only that pair unset while the remaining fields
     * still load.
     */
    private UserInfo parseUserInfo(HashMap<String, Object> userInfoDataHashMap) {
    	UserInfo userInfo = new UserInfo();
    	userInfo.accountStatus = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.ACCOUNT_STATUS.getValue()));
    	try{
    		userInfo.clientState = (Funcs.getLongValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.CLIENT_SETTINGS.getValue()));
    		// The raw clientState and its decoded flag set are assigned together inside one try
    		// block, so the flags are only set when the long value was read.
    		userInfo.clientSettingsFlags = ClientState.setFlagsFromLongValue(userInfo.clientState);
    	}catch (Exception e) {
    		
		}
    	userInfo.clientVersion = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.CLIENT_VERSION.getValue()));
    	userInfo.emailAddress = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.EMAIL_ADDRESS.getValue()));
    	userInfo.fbEmailAddress = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.FB_EMAIL_ADDRESS.getValue()));
    	userInfo.preferredEmail = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.PREFERRED_EMAIL.getValue()));

    	try{
    		userInfo.userSettings = (Funcs.getLongValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.USER_SETTINGS.getValue()));
    		userInfo.enabledFeaturesFlags = EnabledFeatures.setFlagsFromLongValue(userInfo.userSettings);
    	}catch (Exception e) {
    		
		}

        // This preference write happens during parsing, on the background thread, before
        // processResponse decides whether the update succeeds. The stored preferences therefore
        // follow the server's flags even when the result is later ERROR_CODE_CANNOT_UPDATE.
        saveEnabledFeaturesInSharedPreferences(userInfo.enabledFeaturesFlags);

    	userInfo.fbID = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.FB_ID.getValue()));
    	userInfo.fbImageUrl = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.FB_IMAGE_URL.getValue()));
    	userInfo.firstName = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.FIRST_NAME.getValue()));
    	userInfo.lastName = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.LAST_NAME.getValue()));
    	userInfo.gender = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.GENDER.getValue()));
    	userInfo.middleName = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.MIDDLE_NAME.getValue()));

    	userInfo.role = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.ROLE.getValue()));
    	userInfo.socializeID = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.SOCIALIZE_ID.getValue()));
    	// Unlike the two long fields above, this read is not wrapped in a try. An exception here
    	// propagates to doInBackground, which leaves user null and reports an invalid server
    	// response.
    	userInfo.systemSettings =(Funcs.getLongValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.SYSTEM_SETTINGS.getValue()));
    	userInfo.userCreationDate = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.USER_CREATION_DATE.getValue()));
    	userInfo.totalMedalCount = (Funcs.getIntValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.TOTAL_MEDAL_COUNT.getValue()));
    	userInfo.twitterUserName = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.TWITTER_USER_NAME.getValue()));
    	userInfo.userID = (Funcs.getStringValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.USER_ID.getValue()));
    	userInfo.userLevel = (Funcs.getIntValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.USER_LEVEL.getValue()));
    	userInfo.userLevelJustChanged = (Funcs.getBooleanValue(userInfoDataHashMap, UserInfo.UserInfoJsonKeys.USER_LEVEL_JUST_CHANGED.getValue()));
    	return userInfo;
	}
    
    /**
     * It clears the static FacebookConnectActivity.postInvite flag, builds the feed story
     * parameters and posts them to me/feed through the active Session asynchronously. The result
     * toast is sent from the request callback, not from this method.
     */
    private void postOnFacebookWall(final int result) {
    	
        // This only reflects whether building and starting the request threw. The Graph outcome
        // arrives later in the callback and never changes it. With no active session nothing is
        // posted and no toast is sent, yet the flag below is still set.
        boolean facebookSuccess = true;
        FacebookConnectActivity.postInvite = false;
        Bundle postParams = new Bundle();
        postParams.putString("name", FacebookConstants.ADD_FRIEND_TITLE);
        postParams.putString("caption", FacebookConstants.ADD_FRIEND_CAPTION);
        postParams.putString("description", FacebookConstants.ADD_FRIEND_DESCRIPTION);
        postParams.putString("message", "");
        postParams.putString("link", "http://www.zaltato.com");
        postParams.putString("picture", "https://s3.amazonaws.com/nxr-images/zaltato_icon_250x250.png");

		try {
			
			 Request.Callback callback= new Request.Callback() {
		    		
				public void onCompleted(Response response) {
		        	// A Graph error is shown straight from the callback using the application
		        	// context, independently of the handler message.
		        	FacebookRequestError error = response.getError();
		            // A Graph error is toasted directly, and then the result toast below is still
		            // sent. That toast describes the Zaltato result, not the wall post.
		            if (error != null) {
		            	Toast.makeText(callingActivity.getApplicationContext(),
		                                error.getErrorMessage(),
		                                Toast.LENGTH_SHORT).show();
		            } 
		            // onPostExecute calls this method only with postInvite set, so this branch
		            // runs on completion whatever the Graph error was.
		            if(postInvite)
		            {
                        String toastMessage = "";
                        // Both success codes map to the same shared text; the error cases only
                        // matter if another caller passes an error code.
                        switch (result) {
                            case SUCCESFULL:
                                toastMessage = Funcs.getValueFromString(R.string.Toast_SuccessfullyShared, callingActivity);
                                break;
                            case ERROR_CODE_INVALID_ACCESS_TOKEN:
                                toastMessage = Funcs.getValueFromString(R.string.Toast_CannotgetAccessToken, callingActivity);
                                break;
                            case ERROR_CODE_INVALID_FACEBOOK_RESPONSE:
                                toastMessage = Funcs.getValueFromString(R.string.Toast_CannotgetFacebookResponse, callingActivity);
                                break;
                            case ERROR_CODE_INVALID_ZALTATO_RESPONSE:
                                toastMessage = Funcs.getValueFromString(R.string.Toast_CannotreachZaltatoServers, callingActivity);
                                break;
                            case ERROR_CODE_CANNOT_UPDATE:
                                toastMessage = Funcs.getValueFromString(R.string.Toast_CannotreachZaltatoServers, callingActivity);
                                break;
                            case SUCCESFULL_RESTORE:
                                toastMessage = Funcs.getValueFromString(R.string.Toast_SuccessfullyShared, callingActivity);
                                break;
                        }

                        Message message = new Message();
                        message.what = SUCCESFULL_RESTORE;
                        Bundle bundle = new Bundle();
                        bundle.putString("ToastMessage", toastMessage);
                        message.setData(bundle);

                        callingThreadHandler.sendMessage(message);
                    }

                }
		        
			};

			// With no active Session, the request is skipped silently.
			Session session = Session.getActiveSession();

			if (session != null) {
			
				// Make the request
				Request request = new Request(
						session, 
						"me/feed", 
						postParams, 
						HttpMethod.POST, 
						callback);
			
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		 }catch (Exception e) {
			facebookSuccess = false;
		 }

		if(facebookSuccess){
			// This is a process-wide static flag, so it stays set for the rest of the process.
			UserPreferencesConstants.FACEBOOK_SENT = true;
		}

    }
  
	// Returns 1 when the user was updated, 2 when restored from another account, 0 on failure
	private int processResponse(String fromServer, String uuidFromPreference){
		// Starts at 1 (updated) and changes only on the restore path or on a failure.
		int toReturn = 1;
		// Matching ids mean the server returned the account already stored on this device. For
		// example, stored "abc" and server "abc" take the update path. With no stored uuid (""),
		// createFacebookUser posts without one, the server's id differs, and the restore path
		// below runs, so a first connection reports SUCCESFULL_RESTORE.
		if(fromServer.contentEquals(uuidFromPreference)){
			int result = updateUserInfo(uuidFromPreference);
			// updateUserInfo returns 2 for serialization or HTTP-status failures and 0 for others.
			// Only 1 counts as success here, so both of those give 0.
			if(result == 1){
				//update dataLayer to get new user info
				getDataLayer().updateUserInfoOnly(uuidFromPreference);
			}else{
				toReturn = 0;
			}
		}else{
			//must clear database if request for uuid returns something other than existing user in preferences
			boolean success = getDataLayer().updateUserInfoOnly(fromServer);
			
			if(success){
				//update preference information uuid 
				PreferenceHelper.putStringPreference(callingActivity, "UserPreferences", "uuid", fromServer);

				getDataLayer().recreateTablesExeceptUserInfo();
				getDataLayer().updateApplicationSettings(fromServer);
				
				//clear Twitter login if assigned
				TwitterHelper.activity = callingActivity;
				// TwitterHelper.activity is assigned just before logout, so logout runs with this
				// activity set.
				TwitterHelper.logout(callingActivity);

				toReturn = 2;
			}else{
				toReturn = 0;
			}
		}
		
		return toReturn;
	}

	/**
	 * Both flags are disable flags, so presence writes false and absence writes true to the
	 * "displayPrefs" file.
	 */
	private void saveDisplayEnabledFeaturesInSharedPreferences(final Set<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags){
		Context activityContext = callingActivity.getApplicationContext();
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_KIIP_REWARDS)){
			PreferenceHelper.putBooleanPreference(activityContext, "displayPrefs", "kippRewards", false);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, "displayPrefs", "kippRewards", true);
		}
		
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_MPOINTS)){
			PreferenceHelper.putBooleanPreference(activityContext, "displayPrefs", "mPoints", false);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, "displayPrefs", "mPoints", true);
		}
		
	}
	/**
	 * Writes every preference group from one flag set. It is called from parseUserInfo and again
	 * from connectWithFacebookInApp, and the second call wins.
	 */
	private void saveEnabledFeaturesInSharedPreferences(final Set<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags){
		saveFacebookEnabledFeaturesInSharedPreferences(enabledFeaturesFlags);
		saveTwitterEnabledFeaturesInSharedPreferences(enabledFeaturesFlags);
		saveNotificationsEnabledFeaturesInSharedPreferences(enabledFeaturesFlags);
		saveFriendRequestEnabledFeaturesInSharedPreferences(enabledFeaturesFlags);
		saveTutorialKiipEnabledFeaturesInSharedPreferences(enabledFeaturesFlags);
		saveDisplayEnabledFeaturesInSharedPreferences(enabledFeaturesFlags);
	}
	
	/**
	 * These are enable flags, so presence writes true. The preference file name
	 * "YOUR_FACEBOOK_APP_ID" is used as it stands.
	 */
	private void saveFacebookEnabledFeaturesInSharedPreferences(final Set<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags){
		Context activityContext = callingActivity.getApplicationContext();
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_MEDALS)){
			PreferenceHelper.putBooleanPreference(activityContext, "YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned", true);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, "YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned", false);			
		}
		
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_POINTS)){
			PreferenceHelper.putBooleanPreference(activityContext, "YOUR_FACEBOOK_APP_ID", "postNewXPEarned", true);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, "YOUR_FACEBOOK_APP_ID", "postNewXPEarned", false);
		}		
	}

	/**
	 * The flag set is ignored, and allowFriendRequests is written as true every time.
	 */
	private void saveFriendRequestEnabledFeaturesInSharedPreferences(final Set<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags){
		Context activityContext = callingActivity.getApplicationContext();
		
		//Friend Requests are set always 'true' for Push Notifications.
		PreferenceHelper.putBooleanPreference(activityContext, "zaltatoFriendRequestPrefs", "allowFriendRequests", true);		
	}
	
	/**
	 * Each flag checked here turns its push setting off when present and on when absent. For
	 * example, a set containing only USERPREF_DISABLE_NUDGES writes allowNudges false and the
	 * other push keys true.
	 */
	private void saveNotificationsEnabledFeaturesInSharedPreferences(final Set<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags){
		Context activityContext = callingActivity.getApplicationContext();
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_DAILY_REPORT_NOTIF)){
			PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "dailyReports", false);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "dailyReports", true);
		}
		
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_LEADERBOARD_NOTIF)){
			PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "leaderboard", false);			
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "leaderboard", true);
		}
        if (enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_NOTIF)) {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "friends/followers", false);
        } else {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "friends/followers", true);
        }
        if (enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_MEDAL_NOTIF)) {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "medalAlerts", false);
        } else {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "medalAlerts", true);
        }
        // USERPREF_IN_APP_ALERTS_NOTIF is read the same way as the disable flags: present writes
        // false.
        if (enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_IN_APP_ALERTS_NOTIF)) {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "in-appAlerts", false);
        } else {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "in-appAlerts", true);
        }
        if (enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES)) {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "allowNudges", false);
        } else {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoPushNotificationPrefs", "allowNudges", true);
        }

		//Email settings
        if (enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_EMAIL)) {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoEmailNotificationPrefs", "friends/followers", false);
        } else {
            PreferenceHelper.putBooleanPreference(activityContext, "zaltatoEmailNotificationPrefs", "friends/followers", true);
        }
	}
	
	/**
	 * A present PREF_DISABLE_KIIP_ON_TUTORIAL_COMPLETION writes triggerKiip false, and an absent
	 * one writes true.
	 */
	private void saveTutorialKiipEnabledFeaturesInSharedPreferences(final Set<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags){
		Context activityContext = callingActivity.getApplicationContext();
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.PREF_DISABLE_KIIP_ON_TUTORIAL_COMPLETION)){
			PreferenceHelper.putBooleanPreference(activityContext, "zaltatoTutorialKippPrefs", "triggerKiip", false);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, "zaltatoTutorialKippPrefs", "triggerKiip", true);
		}
	}
	/**
	 * These are enable flags like the Facebook ones, and they are stored under the Twitter
	 * preference file with the same two key names.
	 */
	private void saveTwitterEnabledFeaturesInSharedPreferences(final Set<EnabledFeatures.EnabledFeaturesFlags> enabledFeaturesFlags){
		Context activityContext = callingActivity.getApplicationContext();
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_MEDALS)){
			PreferenceHelper.putBooleanPreference(activityContext, TwitterConstants.PREF_NAME, "postNewMedalsEarned", true);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, TwitterConstants.PREF_NAME, "postNewMedalsEarned", false);			
		}
		
		if(enabledFeaturesFlags.contains(EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_POINTS)){
			PreferenceHelper.putBooleanPreference(activityContext, TwitterConstants.PREF_NAME, "postNewXPEarned", true);
		}else{
			PreferenceHelper.putBooleanPreference(activityContext, TwitterConstants.PREF_NAME, "postNewXPEarned", false);
		}
	}

	
	/**
	 * Clears the server-owned fields on the same object it returns. Because updateUserInfo passes
	 * currentUserInfo itself, the caller's record loses these values as well.
	 */
	private UserInfo setUserInfoReadOnlyFieldsToNull(UserInfo userInfoToSend){
		userInfoToSend.accountStatus = null;
		userInfoToSend.role = null;
		userInfoToSend.systemSettings = null;
		userInfoToSend.totalMedalCount = null;
		userInfoToSend.userID = null;
		userInfoToSend.userLevel = null;
		userInfoToSend.userLevelJustChanged = null;

		return userInfoToSend;
	}
	
	/**
	 * Posts with the stored uuid when there is one, and without it when the stored value is "".
	 * Any exception is swallowed and gives "", which doInBackground reports as
	 * ERROR_CODE_INVALID_ZALTATO_RESPONSE.
	 */
	public String createFacebookUser(HashMap<String, Object> paramsToSend) {
		String userInfoUrl = APIConstants.API_ENDPOINT + "facebookUser";
		// The parameters are serialized before the try, so a failure in JsonCreator is not
		// swallowed here and propagates to the caller.
		String json =  JsonCreator.INSTANCE.createJson(paramsToSend).toString();
		String userInfo = "";
		String uuid = PreferenceHelper.getStringPreference(callingActivity, "UserPreferences", "uuid");
		try {
			if (uuid.equals("")) {
				userInfo = WebServiceHelper.INSTANCE.postOnWebService(userInfoUrl, json);
			} else {
				userInfo = WebServiceHelper.INSTANCE.postOnWebService(
						userInfoUrl, json, uuid);
			}
		} catch (Exception e) {
		}
		return userInfo;
	}
    
	@Override
	protected Integer doInBackground(Void... arg0) {
		// The default covers both the null and the empty token cases, which skip every step below.
		int result = ERROR_CODE_INVALID_ACCESS_TOKEN;
		if(accessToken != null){
			if(accessToken.contentEquals("") == false){
				//Get JSON response from facebook
				facebookGraphAPIResponse = getUserDataFromFacebook(callingActivity, accessToken);
				if(facebookGraphAPIResponse == null){
					result = ERROR_CODE_INVALID_FACEBOOK_RESPONSE;
				}else{
					//get JSON response from zaltato and save it to the string
					String userInfo = getResponseFromZaltato();
					
					//invalid response if string is null or empty
					if(userInfo == null){
						result = ERROR_CODE_INVALID_ZALTATO_RESPONSE;
					}else if(userInfo.contentEquals("")){
						result = ERROR_CODE_INVALID_ZALTATO_RESPONSE;
					}else{
						User user = null;
						try {
							user = parseUser(userInfo);
						} catch (Exception e) {
						}
						// A body that does not parse into a user with an id is an invalid response.
						if(user == null || user.getUserInfo() == null || user.getUserInfo().userID == null){
							return ERROR_CODE_INVALID_ZALTATO_RESPONSE;
						}
						String uuidFromServer = user.getUserInfo().userID;
						// This is the same preference createFacebookUser read to decide whether to
						// send a uuid, and processResponse compares against it.
						String uuidFromPreference = PreferenceHelper.getStringPreference(callingActivity, "UserPreferences", "uuid");
						int resultToSet = processResponse(uuidFromServer, uuidFromPreference);
							
						
							// Translates processResponse's 1 into SUCCESFULL, 2 into
							// SUCCESFULL_RESTORE and 0 into ERROR_CODE_CANNOT_UPDATE.
							if(resultToSet == 1){
								result = SUCCESFULL;
							}else if(resultToSet == 2){
								result = SUCCESFULL_RESTORE;
							}else{
								result = ERROR_CODE_CANNOT_UPDATE;
							}
						}
					}
			}
		}
		return result;
	}

    @Override
    protected void onPostExecute(Integer result){
        // Runs on the UI thread. For error codes nothing follows the dismissal, so no handler
        // message is sent for them.
        _progressDialog.dismiss();

        if (result == ConnectToFacebook.SUCCESFULL){
            connectWithFacebookInApp(result);
            // The link and the wall post both finish asynchronously, so the order in which their
            // callbacks run is not fixed.
            if(postInvite) postOnFacebookWall(result);
        }
        else if(result == ConnectToFacebook.SUCCESFULL_RESTORE){
            connectWithFacebookInApp(result);
            if (postInvite) postOnFacebookWall(result);
        }
    }

    @Override
    protected void onPreExecute(){
        // The title is a shared constant; the message is the constructor's progressMessage.
        _progressDialog = ProgressDialog.show(callingActivity, MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE, progressMessage);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {}

	/**
	 * Returns 1 on success, and also when there is no Graph profile, because nothing is sent then.
	 * It returns 2 when JSON serialization fails or the server answers with an HTTP error status,
	 * and 0 for any other failure. It copies the Graph fields into currentUserInfo, stamps version
	 * and date, clears read-only fields and posts to user/<uuid>.
	 */
	public int updateUserInfo(String uuid) {
		int success = 1;
		if(facebookGraphAPIResponse != null){
    		// This is an alias, not a copy; every assignment below changes the caller's
    		// currentUserInfo.
    		UserInfo userInfoToSend = currentUserInfo;
    		userInfoToSend.fbID = (Funcs.getStringValue(facebookGraphAPIResponse, "id"));
    	   	userInfoToSend.firstName = (Funcs.getStringValue(facebookGraphAPIResponse, "first_name"));
    	   	userInfoToSend.lastName = (Funcs.getStringValue(facebookGraphAPIResponse, "last_name"));

    	   	userInfoToSend.fbEmailAddress = (Funcs.getStringValue(facebookGraphAPIResponse, "email"));
    	   	String gender = Funcs.getStringValue(facebookGraphAPIResponse, "gender");
    	   	// Unlike getResponseFromZaltato, a missing gender defaults to "m" here.
    	   	if(gender != null){
    		   	if(gender.equals("male"))
    		   		userInfoToSend.gender = "m";
    		   	else
    		   		userInfoToSend.gender = "f";
    	   	}
    	   	else
    	   		userInfoToSend.gender = "m";
    	   	
    	   	userInfoToSend.fbImageUrl = (Funcs.getStringValue(facebookGraphAPIResponse, "picture"));
    	   	// Re-encodes the current flag set into userSettings so the uploaded number matches the
    	   	// flags. When the flags are null, the old userSettings is sent unchanged.
    	   	if(userInfoToSend.enabledFeaturesFlags != null){
    	   		userInfoToSend.userSettings = EnabledFeatures.longValue(userInfoToSend.enabledFeaturesFlags);
    	   	}
    	   	
    	   	
    	   	userInfoToSend.osVersion = Funcs.getOSVersion();
    	   	userInfoToSend.clientVersion = ApplicationConstants.APP_VERSION;
    	   	userInfoToSend.localDate = Funcs.getCurrentDateTime();
    		
    		// For uuid "abc", this is API_ENDPOINT followed by "user/abc".
    		String url = APIConstants.API_ENDPOINT + "user/" + uuid;
    		
    		userInfoToSend = setUserInfoReadOnlyFieldsToNull(userInfoToSend);
    		String jsonToUpload = null;
			try {
				jsonToUpload = GsonHelper.INSTANCE.toJson(userInfoToSend);
			} catch (Exception e) {
				success = 2;
				
				return success;
			}

    		try {
    			// The response body is not read; only whether the call threw decides the result.
    			WebServiceHelper.INSTANCE.postOnWebService(url, jsonToUpload);
			} catch (HttpResponseException hre) {
				success = 2;
			} catch (Exception e) {
				success = 0;
			}
	    }
		return success;
	}

    /**
     * All four checks run, and any missing key makes the result false; gender is optional here and
     * is handled by the callers.
     */
    public boolean verifyFacebookGraphData(HashMap<String, Object> facebookGraph){
    	boolean valid = true;
    	if(facebookGraph.get("first_name") == null) valid = false;
    	if(facebookGraph.get("last_name") == null) valid = false;
    	if(facebookGraph.get("email") == null) valid = false;
    	if(facebookGraph.get("picture") == null) valid = false;
    	
    	
    	return valid;
    }

}
