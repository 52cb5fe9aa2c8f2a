/*
 * Runs the app's launch screen: it works out why it was started, brings the local data store up to
 * date with the backend, and then hands off to the main container screen or to a login or
 * onboarding screen. onCreate either reopens a remembered Facebook session, whose status callback
 * resumes the launch, or goes straight to connectToSocialiaze and continueLaunching.
 * continueLaunching runs detectState and, 500 ms later on the UI thread,
 * performOperationsOnBaseOfState. Each sync path ends by posting uiUpdater, which calls postInit;
 * postInit may ask for an email and then runs SystemSettingTask to choose the next screen. Fields
 * such as stateOfSplashLaunch, updateUI, hasFriendAdded and the static showTutorial and info carry
 * decisions between these steps and threads, and feature flags travel both ways between the
 * server's bitmask on UserInfo and several SharedPreferences files.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.SessionmConstants;
import com.zaltato.client.android.constants.TwitterConstants;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.SystemFlags;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.fragments.MainFragment;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.TextViewWatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sessionm.api.BaseActivity;
import com.sessionm.api.SessionM;
import com.lorlanix.Socialize;
import com.lorlanix.UserUtils;
import com.lorlanix.android.ioc.IOCContainer;
import com.lorlanix.api.SocializeSession;
import com.lorlanix.auth.AuthProviderType;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.SocializeAuthListener;
import com.lorlanix.listener.SocializeInitListener;
import com.lorlanix.listener.user.UserGetListener;
import com.lorlanix.listener.user.UserSaveListener;
import com.lorlanix.networks.facebook.FacebookUtils;
import com.lorlanix.ui.profile.UserSettings;
import com.lorlanix.util.StringUtils;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses the SessionM BaseActivity, so every lifecycle callback below also forwards to
 * SessionM, and onSessionFailed is overridden here. The activity is the single owner of the launch
 * state machine, and nearly all of its methods run either on the UI thread or on the background
 * threads and AsyncTasks it starts itself.
 */
public class SplashActivity extends BaseActivity {

    /**
     * The same callback instance is handed to UiLifecycleHelper and to session.open in onCreate,
     * so a Facebook session opening from either route resumes the launch through
     * SessionStatusCallback.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Holds one of the STATE_* values. Zero means no launch reason has been chosen yet, and
     * detectState relies on that zero to notice when more than one launch reason matches.
     */
    private int stateOfSplashLaunch = 0;
    /**
     * Gates onBackPressed. It is set to true only on the error screens (low disk space, an
     * inconsistent database after sync, or a failed friend add), so the user can leave only from
     * one of those states.
     */
    private boolean canBeClosed = false;
    private boolean canClearSocializeCache = true;
    /**
     * Records which sync path must post uiUpdater. startExpensiveOperation sets it to true only
     * for the FetchDataAsyncTask path, and whoever posts clears it first, so postInit is queued
     * once per launch rather than twice.
     */
    private boolean updateUI = false;
    private boolean newPermissionRequest = false;

    /**
     * Created during construction, which happens on the main thread, so every post and postDelayed
     * on this handler runs on the UI thread. That is why uiUpdater can touch views even when it is
     * posted from worker threads.
     */
    protected Handler handler = new Handler ();
    /**
     * Forwards lifecycle and activity-result events to the Facebook SDK; it must be created in
     * onCreate before any of the other overrides call it.
     */
    private UiLifecycleHelper uiHelper;
    ProgressBar progressBar;
    ProgressBar progressBarHorizontal;
    TextView txtSplashInfo;
    TextView txtProgressInfo;
    ImageView bannerImage;
    DisplayImageOptions defaultOptions;
    /**
     * Assigned only in showUpdateEmailDialog; verifyData reads it, so verifyData must not be
     * called before that dialog exists.
     */
    EditText textEmailId;
    /**
     * Taken from the "m_points" extra in onCreate and passed on unchanged as "m_points" to every
     * ContainerActivity intent that SystemSettingTask builds.
     */
    private boolean hasMPoints = false;

    /**
     * Taken from the separate "mPoints" extra; when true, postInit posts an "FBConnect" event
     * through nxr before anything else.
     */
    private boolean mPoints = false;
  
    
    /**
     * Sends a friend link for profileID on the backend by posting the JSON body {"friendID":
     * friendProfileID} to the "friend" service URL with "/" and profileID appended. For example,
     * profileID "a1" gives the friend URL followed by "/a1". The method returns true only when the
     * post throws nothing, and every failure collapses to false. It does network I/O, so it is
     * called only from AddFriendAsyncTask.doInBackground.
     */
    private boolean addFreind(String profileID,String friendProfileID){
    	
    	boolean result = false;
    	
    	String url = Model.getWebserviceCallUrl("friend")+"/"+profileID;
    	
    	JSONObject arguments = new JSONObject();
    	try {
			// If building the JSON fails, the key is silently missing and the request still goes
			// out with an empty object.
			arguments.put("friendID", friendProfileID);
		} catch (Exception e1) {
		}
    	
    	
    	try {
			WebServiceHelper.INSTANCE.postOnWebService(url,arguments.toString());
			result = true;
		} catch (ClientProtocolException e) {
		
		} catch (IOException e) {
			
		} catch (Exception e) {
		}
    	
    	
    	return result;
    }
    
    /**
     * Handles a befriend deep link: the scheme must be "nxr", the host must contain "appUser", and
     * the first path segment must be "befriend". The friend's id is carried in the URI fragment as
     * key=value, and the value is turned into a hex UUID by CustomBase64NXRScheme. The result is
     * stored in friendUUID, and FriendRequestUserInfoAsyncTask then looks the friend up and asks
     * the user to confirm.
     */
    private void addFriend(){
    	Uri uri = getIntent().getData();
        String scheme = uri.getScheme();
        List<String> params = uri.getPathSegments();

	        if (scheme.contentEquals("nxr")) {
	
	    	   	try {
		       		String host = uri.getHost().toString();
		       		if (host.contains("appUser") && params.get(0).contentEquals("befriend")) {
		        		String fragment = uri.getFragment();
		        		
		        		// Splitting with a limit of 2 keeps everything after the first '=' intact,
		        		// so '=' padding inside the encoded value survives. For example, "k=ab=="
		        		// splits into "k" and "ab==".
		        		friendUUID =new String(CustomBase64NXRScheme.convertBase64StringToHexUUID(fragment.split("=", 2)[1]));
		        		String myid=PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid", "");
		        		
		            	// performOperationsOnBaseOfState calls this method only in the add-friend
		            	// state, so this check passes on that route and guards against calls from
		            	// any other state.
		            	if (stateOfSplashLaunch == STATE_ADD_FRIEND_FROM_NXR_SCHEME) {
		            		new FriendRequestUserInfoAsyncTask(myid,friendUUID).execute();
		            	}
		        	}
	       	} catch (Exception ex) {
	       		Logger.writeLine("Cannot get uri data from nxr scheme.");
	        	}
	        } else {
	         	// Logger needs a context set before writeLine, so it is assigned here as in the
	         	// other logging branches.
	         	Logger.context = this;
	           	Logger.writeLine("Incorrect Logic to update prefrences while restoring User from nxr scheme.");
	        }
    }
    
    // Placeholder HockeyApp app id: the SDK refuses any id that is not 32 hex digits.
    private static final String HOCKEYAPP_APP_ID = "00000000000000000000000000000000";

    /**
     * Registers the HockeyApp crash reporter for this activity; onResume calls it, so registration
     * repeats on every resume.
     */
    private void checkForCrashes() {
        CrashManager.register(this, HOCKEYAPP_APP_ID);
        
    }

    /**
     * Registers the HockeyApp update checker on every resume; onPause undoes it with
     * UpdateManager.unregister.
     */
    private void checkForUpdates() {
		UpdateManager.register(this, HOCKEYAPP_APP_ID);
	}
    
    /**
     * Wipes the local database and then starts the sync. The order matters, because
     * startExpensiveOperation chooses between the quick refresh and the full download from the
     * database's consistency state, and that check must see the data after the delete.
     */
    private void fetchCompleteDatabase() {
        getDataLayer().deleteDataBase();
        startExpensiveOperation();
    }

    /**
     * True only when an active Facebook session exists and has been granted "publish_actions".
     * connectToSocialiaze uses this to choose between linking Socialize for write or for read.
     */
    private boolean hasFacebookPublishPermission() {
        Session session = Session.getActiveSession();
        return (session != null && session.getPermissions().contains("publish_actions"));
    }
    
    /**
     * The application may return null here; detectState treats a null data layer as the
     * insufficient-space case before anything else calls into it.
     */
    private DataLayer getDataLayer() {
        return getZaltatoApplication().getDataLayerInstance();
    }

    private ZaltatoApplication getZaltatoApplication() {
        return ((ZaltatoApplication) this.getApplication());
    }
    
    /**
     * Computes the free space on the data partition as block size times available blocks. Both
     * factors are cast to long before multiplying so large partitions do not overflow int. The
     * threshold is 15*1024*1024 = 15,728,640 bytes; for example, 4096-byte blocks with 3840
     * available gives exactly 15,728,640, which passes because the check is >=.
     */
    private boolean isDiskSpaceEnough() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
        return (bytesAvailable >= (15*1024*1024));
    }

    /**
     * Runs on the UI thread 500 ms after continueLaunching, and dispatches on the state that
     * detectState chose. The launch and default cases go to showNextScreen, the account-creation
     * and restore cases do a full resync, and the add-friend case starts the friend flow.
     */
    private void performOperationsOnBaseOfState() {
        switch (stateOfSplashLaunch) {
            case STATE_LAUNCH:
                showNextScreen();
                break;
            // A newly created account, whether plain or from Facebook, gets a full resync because
            // nothing local belongs to it yet.
            case STATE_CREATE_NEW_USER:
                fetchCompleteDatabase();
                
                break;
            case STATE_CREATE_FROM_FACEBOOK:
                fetchCompleteDatabase();
                break;
            case STATE_RESTORE_FROM_NXR_SCHEME:
                // A restore that arrives as a raw link (intent data present, no "RESTORE" extra)
                // first asks the user to confirm. A restore that carries the "RESTORE" extra skips
                // the dialog and switches accounts right away. The dialog's Yes button repeats the
                // two calls below.
                if (getIntent().getData() != null && !getIntent().hasExtra("RESTORE")) {
                    confirmRestoreFromLink();
                    break;
                }
                updatePreferences();
                fetchCompleteDatabase();
                break;
            case STATE_INSUFFICIENT_SPACE:
                // Shown both for too little disk space and for a null data layer. The spinner is
                // hidden and back is enabled, because no further step runs from this state.
                txtSplashInfo.setText(MessagesConstants.ERROR_DISKSPACE_LOW);
                txtSplashInfo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                canBeClosed = true;
                break;
            case STATE_ADD_FRIEND_FROM_NXR_SCHEME:
            	addFriend();
            	break;            	
            default:
                // Also reached when stateOfSplashLaunch is still 0, meaning no launch reason
                // matched in detectState.
                showNextScreen();
                break;

        }
    }

    /**
     * The dialog is not cancelable, so the launch pauses until a button is pressed. "No" keeps the
     * current account and continues as a normal launch; "Yes" overwrites the stored uuid and
     * rebuilds the database.
     */
    private void confirmRestoreFromLink() {
        new AlertDialog.Builder(this)
                .setMessage("Switch this app to the account from this link?")
                .setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showNextScreen();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updatePreferences();
                        fetchCompleteDatabase();
                    }
                })
                .show();
    }

    /**
     * Sends the Urban Airship channel id, together with the stored user uuid, to the backend
     * through Model. It is called only from background work (FetchDataAsyncTask.doInBackground and
     * the second thread in fetchData) because it does network I/O.
     */
    private void registerForPushNotifications() {
        String id = UAirship.shared().getPushManager().getChannelId();
        String myid=PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid", "");
        Model model = new Model();
        model.submitDeviceTokenToZaltato(id,myid);
    }


    /**
     * Copies display-related bits from the server's feature flag set into preferences. Each flag
     * maps to one preference key: presence writes one value and absence writes the other. For
     * example, USERPREF_WEIGHT present gives "Kilograms" and absent gives "Pounds";
     * USERPREF_RANKING present gives "Monthly" and absent gives "Weekly".
     * createEnumSetFromPreferences applies the inverse mapping, so any change here must be
     * mirrored there.
     */
    private void saveDisplayEnabledFeaturesInSharedPreferences(Set<EnabledFeatures.EnabledFeaturesFlags> featuresFlags){
        Context applicationContext = getZaltatoApplication().getApplicationContext();

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_KIIP_REWARDS)){
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "kippRewards", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "kippRewards", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GARMEZA)){
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "showGarmeza", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "showGarmeza", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GOOGLEFIT)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoGoogleFitAccess", "connectToGoogleFit", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoGoogleFitAccess", "connectToGoogleFit", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MPOINTS)){
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "mPoints", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "mPoints", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_WEIGHT)){
            // The weight unit is stored as a string and read back by createEnumSetFromPreferences
            // using a string comparison, so these exact spellings are part of the round trip.
            PreferenceHelper.putStringPreference(applicationContext, "displayPrefs", "weight", "Kilograms");
        }
        else {
            PreferenceHelper.putStringPreference(applicationContext, "displayPrefs", "weight", "Pounds");
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER)){
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "coworker", false);
        }
        else {
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "coworker", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_CALORIES)){
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "showCalories", false);
        }
        else {
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "showCalories", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_SOUNDS)){
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "showsounds", false);
        }
        else {
            PreferenceHelper.putBooleanPreference(applicationContext, "displayPrefs", "showsounds", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_RANKING)){
            // This write always happens, so after one call "xpRankBy" exists in displayPrefs. The
            // sync code tests for that key to decide between pulling flags from the server and
            // pushing local flags to it.
            PreferenceHelper.putStringPreference(applicationContext, "displayPrefs", "xpRankBy", "Monthly");
        }
        else{
            PreferenceHelper.putStringPreference(applicationContext, "displayPrefs", "xpRankBy", "Weekly");
        }
    }

    /**
     * Applies every flag group from the server's UserInfo to local preferences, including the
     * system flags. It runs only when displayPrefs has no "xpRankBy" yet; because
     * saveDisplayEnabledFeaturesInSharedPreferences always writes that key, every later sync takes
     * the savePreferencesOnServer branch instead.
     */
    private void saveEnabledFeaturesInSharedPreferences(UserInfo info){
        saveFacebookEnabledFeaturesInSharedPreferences(info.enabledFeaturesFlags);
        saveTwitterEnabledFeaturesInSharedPreferences(info.enabledFeaturesFlags);
        saveNotificationsEnabledFeaturesInSharedPreferences(info.enabledFeaturesFlags);
        saveFriendRequestEnabledFeaturesInSharedPreferences(info.enabledFeaturesFlags);
        saveTutorialKiipEnabledFeaturesInSharedPreferences(info.enabledFeaturesFlags);
        saveDisplayEnabledFeaturesInSharedPreferences(info.enabledFeaturesFlags);
        saveSystemflags(info.systemFeatureFlags);
    }

    /**
     * Twitter auto-post flags have positive meaning: a present flag writes true into the Twitter
     * preference file.
     */
    private void saveTwitterEnabledFeaturesInSharedPreferences(Set<EnabledFeatures.EnabledFeaturesFlags> featuresFlags){
        Context applicationContext = getZaltatoApplication().getApplicationContext();

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_MEDALS)){
            PreferenceHelper.putBooleanPreference(applicationContext, TwitterConstants.PREF_NAME, "postNewMedalsEarned", true);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, TwitterConstants.PREF_NAME, "postNewMedalsEarned", false);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_POINTS)){
            PreferenceHelper.putBooleanPreference(applicationContext, TwitterConstants.PREF_NAME, "postNewXPEarned", true);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, TwitterConstants.PREF_NAME, "postNewXPEarned", false);
        }
    }

    /**
     * Same positive mapping as the Twitter flags, but stored in the preference file that
     * createEnumSetFromPreferences and updatePreferences use for Facebook data.
     */
    private void saveFacebookEnabledFeaturesInSharedPreferences(Set<EnabledFeatures.EnabledFeaturesFlags> featuresFlags){
        Context applicationContext = getZaltatoApplication().getApplicationContext();

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_MEDALS)){
            PreferenceHelper.putBooleanPreference(applicationContext, "YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned", true);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned", false);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_POINTS)){
            PreferenceHelper.putBooleanPreference(applicationContext, "YOUR_FACEBOOK_APP_ID", "postNewXPEarned", true);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "YOUR_FACEBOOK_APP_ID", "postNewXPEarned", false);
        }
    }

    /**
     * Most of these flags are "disable" flags, so presence writes false and absence writes true.
     * The push preferences and the email preferences live in two separate files, and both files
     * hold a key named "friends/followers".
     */
    private void saveNotificationsEnabledFeaturesInSharedPreferences(Set<EnabledFeatures.EnabledFeaturesFlags> featuresFlags){
        Context applicationContext = getZaltatoApplication().getApplicationContext();

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_DAILY_REPORT_NOTIF)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "dailyReports", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "dailyReports", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_LEADERBOARD_NOTIF)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "leaderboard", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "leaderboard", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_PUSH)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "allowCoWOrkerPush", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "allowCoWOrkerPush", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_NOTIF)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "friends/followers", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "friends/followers", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MEDAL_NOTIF)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "medalAlerts", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "medalAlerts", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_IN_APP_ALERTS_NOTIF)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "in-appAlerts", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "in-appAlerts", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "allowNudges", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoPushNotificationPrefs", "allowNudges", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_UNSUBSCRIBEFROMEMAILS)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoEmailNotificationPrefs", "apppromotionEmail", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoEmailNotificationPrefs", "apppromotionEmail", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_EMAIL)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoEmailNotificationPrefs", "allowCoWOrkerEmail", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoEmailNotificationPrefs", "allowCoWOrkerEmail", true);
        }

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_EMAIL)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoEmailNotificationPrefs", "friends/followers", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoEmailNotificationPrefs", "friends/followers", true);
        }
    }

    /**
     * Ignores the flags and always writes true. As a result, createEnumSetFromPreferences drops
     * USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS unless some other screen later changes this
     * preference.
     */
    private void saveFriendRequestEnabledFeaturesInSharedPreferences(Set<EnabledFeatures.EnabledFeaturesFlags> featuresFlags) {
        PreferenceHelper.putBooleanPreference(getZaltatoApplication().getApplicationContext(), "zaltatoFriendRequestPrefs", "allowFriendRequests", true);
    }

    /**
     * A present PREF_DISABLE_KIIP_ON_TUTORIAL_COMPLETION flag turns the tutorial trigger off;
     * otherwise it is on.
     */
    private void saveTutorialKiipEnabledFeaturesInSharedPreferences(Set<EnabledFeatures.EnabledFeaturesFlags> featuresFlags){
        Context applicationContext = getZaltatoApplication().getApplicationContext();

        if (featuresFlags.contains(EnabledFeatures.EnabledFeaturesFlags.PREF_DISABLE_KIIP_ON_TUTORIAL_COMPLETION)){
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoTutorialKippPrefs", "triggerKiip", false);
        }
        else{
            PreferenceHelper.putBooleanPreference(applicationContext, "zaltatoTutorialKippPrefs", "triggerKiip", true);
        }
    }

    /**
     * Writes "isCoWorker" from the system flags held in UserInfo. SystemSettingTask.onPostExecute
     * writes the same key again later from freshly fetched server settings, so that later value is
     * the one that remains.
     */
    private void saveSystemflags(Set<SystemFlags.SystemFeatureFlags> featuresFlags){
    	Log.e("", "----> save Sys flag");
		if (featuresFlags.contains(SystemFlags.SystemFeatureFlags.USERPREF_COWORKER_STUFF)) {
			PreferenceHelper.putBooleanPreference(this, "displayPrefs", "isCoWorker", true);			
		} else {
			PreferenceHelper.putBooleanPreference(this, "displayPrefs", "isCoWorker", false);
			
		}
		
	}

    /**
     * Pushes the local preference state back to the backend. It builds the flag set, packs it into
     * a long with EnabledFeatures.longValue, and sends it with the cached UserInfo. A stored
     * Twitter screen name replaces the one in UserInfo when it is non-empty. With no cached
     * UserInfo nothing is sent. It runs on background threads only.
     */
    private void savePreferencesOnServer(String userID) {
    	Log.e("", "-------> save preference");
    	
		Set<EnabledFeatures.EnabledFeaturesFlags> savedFlags = createEnumSetFromPreferences();
		Model model = new Model(this);
		long featureIntValue = EnabledFeatures.longValue(savedFlags);
		UserInfo user = getDataLayer().getUserInfo();
		if (user != null) {
			String twitterUserName = PreferenceHelper.getStringPreference(this, TwitterConstants.PREF_NAME, "screenName");
			if (twitterUserName != null && !twitterUserName.contentEquals("")) {
				user.twitterUserName = twitterUserName;
			}
			model.updateUserInfo(user, userID, featureIntValue);
		}
	}

	/**
	 * Rebuilds the server flag set from preferences. It starts with every enum constant set and
	 * removes each flag whose preference says the opposite, so any constant with no rule below
	 * stays set. For example, on empty preferences "dailyReports" defaults to false and keeps
	 * USERPREF_DISABLE_DAILY_REPORT_NOTIF; "allowFriendRequests" defaults to true and drops
	 * USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS; "xpRankBy" defaults to "Weekly" and drops
	 * USERPREF_RANKING; and "weight" defaults to "Pounds" and drops both weight bits.
	 */
	private Set<EnabledFeatures.EnabledFeaturesFlags> createEnumSetFromPreferences(){
        Set<EnabledFeatures.EnabledFeaturesFlags> featuresFlags = EnumSet.allOf(EnabledFeatures.EnabledFeaturesFlags.class);

        if (PreferenceHelper.getBooleanPreference(this, "zaltatoPushNotificationPrefs", "dailyReports", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_DAILY_REPORT_NOTIF);
        }

        if (PreferenceHelper.getBooleanPreference(this, "zaltatoPushNotificationPrefs", "leaderboard", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_LEADERBOARD_NOTIF);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoPushNotificationPrefs", "allowCoWOrkerPush", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_PUSH);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoPushNotificationPrefs", "friends/followers", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_NOTIF);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoPushNotificationPrefs", "medalAlerts", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MEDAL_NOTIF);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoPushNotificationPrefs", "in-appAlerts", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_IN_APP_ALERTS_NOTIF);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoPushNotificationPrefs", "allowNudges", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoEmailNotificationPrefs", "apppromotionEmail", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_UNSUBSCRIBEFROMEMAILS);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoEmailNotificationPrefs", "allowCoWOrkerEmail", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_EMAIL);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoEmailNotificationPrefs", "friends/followers", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_EMAIL);
        }
        // This is the only rule here with a true default, so a missing preference counts as friend
        // requests being allowed.
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoFriendRequestPrefs", "allowFriendRequests", true)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoTutorialKippPrefs", "triggerKiip", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.PREF_DISABLE_KIIP_ON_TUTORIAL_COMPLETION);
        }
        if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "kippRewards", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_KIIP_REWARDS);
        }
        if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "showGarmeza")){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GARMEZA);
        }
        if (PreferenceHelper.getBooleanPreference(this, "zaltatoGoogleFitAccess", "connectToGoogleFit")){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GOOGLEFIT);
        }
        if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "mPoints", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MPOINTS);
        }
        // A missing key defaults to "Weekly", which clears the ranking bit; only "Monthly" or any
        // other stored value keeps it set.
        if (PreferenceHelper.getStringPreference(this, "displayPrefs", "xpRankBy", "Weekly").equals("Weekly")){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_RANKING);
        }
        if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "coworker")){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER);
        }
        if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "showCalories")){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_CALORIES);
        }
        if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "showsounds")){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_SOUNDS);
        }
        // "Pounds" clears both weight bits. Any other unit leaves both set, including
        // USERPREF_WEIGHT1, which the save side never reads.
        if ("Pounds".equals(PreferenceHelper.getStringPreference(this, "displayPrefs", "weight", "Pounds"))){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_WEIGHT);
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_WEIGHT1);
        }
        // The auto-post flags have positive meaning, so the test is negated: a flag is removed
        // when its preference is false or missing.
        if (!PreferenceHelper.getBooleanPreference(this, TwitterConstants.PREF_NAME, "postNewMedalsEarned", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_MEDALS);
        }
        if (!PreferenceHelper.getBooleanPreference(this, TwitterConstants.PREF_NAME, "postNewXPEarned", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_TWITTER_AUTOPOST_POINTS);
        }

        if (!PreferenceHelper.getBooleanPreference(this, "YOUR_FACEBOOK_APP_ID", "postNewMedalsEarned", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_MEDALS);
        }
        if (!PreferenceHelper.getBooleanPreference(this, "YOUR_FACEBOOK_APP_ID", "postNewXPEarned", false)){
            featuresFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_FB_AUTOPOST_POINTS);
        }

        return featuresFlags;
    }

    /**
     * Launch reasons stored in stateOfSplashLaunch. STATE is the intent extra key through which
     * callers pass 3, 4 or 5; 0 means unset, and no constant uses 2.
     */
    public static final int STATE_LAUNCH = 1;
    public static final String STATE = "State";
    public static final int STATE_CREATE_NEW_USER = 3;
    public static final int STATE_CREATE_FROM_FACEBOOK = 4;
    public static final int STATE_RESTORE_FROM_NXR_SCHEME = 5;
    public static final int STATE_INSUFFICIENT_SPACE = 6;
    public static final int STATE_ADD_FRIEND_FROM_NXR_SCHEME = 7;

    /**
     * Switches the app to another account. With a "RESTORE" extra of "yes", the new uuid comes
     * from the "UUID" extra. Without that extra, it comes from an nxr link whose host is exactly
     * "appUser" and whose fragment is key=uuid. Both routes clear the push notification
     * preferences and blank the stored Facebook ids and token, so the restored account starts
     * without the previous Facebook identity.
     */
    private void updatePreferences() {
        Uri uri = getIntent().getData();
        if (getIntent().hasExtra("RESTORE")) {
            if (getIntent().getStringExtra("RESTORE").contentEquals("yes")) {
                SharedPreferences prefs = getSharedPreferences(
                        "zaltatoPushNotificationPrefs", MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                // commit writes synchronously, so the cleared push preferences are on disk before
                // the new uuid is stored and the resync reads them.
                ed.clear();
                ed.commit();
                String uid=getIntent().getStringExtra("UUID");
                PreferenceHelper.putStringPreference(this,"UserPreferences","uuid",uid);
                PreferenceHelper.putStringPreference(this,"fbid","fbid","");
                PreferenceHelper.putStringPreference(this, "YOUR_FACEBOOK_APP_ID", "accessToken","");
                PreferenceHelper.putStringPreference(this, "YOUR_FACEBOOK_APP_ID", "uid","");
            }
        }
        else {
            // Reached only when the intent has data, because performOperationsOnBaseOfState calls
            // this without the extra only after checking getIntent().getData().
            String scheme = uri.getScheme();
            if (scheme.contentEquals("nxr")) {

                try {
                    String host = uri.getHost().toString();
                    if (host.equals("appUser")) {
                        String fragment = uri.getFragment();
                        // The value after the first '=' is taken and trimmed. For example, "id=
                        // abc " gives "abc". Unlike addFriend, the value is used as a plain uuid
                        // and is not decoded.
                        String uuid = fragment.split("=")[1].trim();
                        SharedPreferences prefs = getSharedPreferences(
                                "zaltatoPushNotificationPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.clear();
                        ed.commit();
                        PreferenceHelper.putStringPreference(this,"UserPreferences","uuid", uuid);
                        PreferenceHelper.putStringPreference(this,"fbid","fbid","");
                        PreferenceHelper.putStringPreference(this, "YOUR_FACEBOOK_APP_ID", "accessToken","");
                        PreferenceHelper.putStringPreference(this, "YOUR_FACEBOOK_APP_ID", "uid","");
                    }
                } catch (Exception ex) {
                    Logger.writeLine("Cannot get uri data from nxr scheme.");
                }
            } else {
                Logger.context = this;
                Logger.writeLine("Incorrect Logic to update prefrences while restoring User from nxr scheme.");
            }
        }
    }

    /**
     * Picks the launch reason. Low disk space or a null data layer wins outright. Otherwise the
     * checks run in a fixed order (deep link path, then the STATE extra values 3, 4 and 5, then
     * ACTION_MAIN), and each match overwrites the previous one, so the last match wins. For
     * example, a launcher intent that also carries STATE=3 first sets 3, then the ACTION_MAIN
     * check sees a nonzero state, sets hasError and switches to STATE_LAUNCH.
     */
    private void detectState() throws Exception {
        boolean hasError = false;
        if (getDataLayer() == null) {
            stateOfSplashLaunch = STATE_INSUFFICIENT_SPACE;
        }
        else if (!isDiskSpaceEnough()) {
            stateOfSplashLaunch = STATE_INSUFFICIENT_SPACE;
        }
        else {

            if (getIntent().getData()!=null){
            	
            	// A nonzero state at this point means an earlier detectState call on this same
            	// instance already chose a state.
            	if (stateOfSplashLaunch != 0) {
                    hasError = true;
                }
            	 List<String> params = getIntent().getData().getPathSegments();
            	 // A link with no path segments throws from get(0). continueLaunching catches that
            	 // and falls back to STATE_LAUNCH.
            	 if(params.get(0).contentEquals("setID"))
            		 stateOfSplashLaunch = STATE_RESTORE_FROM_NXR_SCHEME;
            	 else
            		 if(params.get(0).contentEquals("befriend"))
            			 stateOfSplashLaunch = STATE_ADD_FRIEND_FROM_NXR_SCHEME;
            			 

            }
              	
            if (getIntent().getIntExtra(STATE, 0) == STATE_CREATE_NEW_USER) {
                if (stateOfSplashLaunch != 0) {
                    hasError = true;
                }
                stateOfSplashLaunch = STATE_CREATE_NEW_USER;
            }
            if (getIntent().getIntExtra(STATE, 0) == STATE_CREATE_FROM_FACEBOOK) {
                if (stateOfSplashLaunch != 0) {
                    hasError = true;
                }
                stateOfSplashLaunch = STATE_CREATE_FROM_FACEBOOK;
            }
            if (getIntent().getIntExtra(STATE, 0) == STATE_RESTORE_FROM_NXR_SCHEME) {
                if (stateOfSplashLaunch != 0) {
                    hasError = true;
                }
                stateOfSplashLaunch = STATE_RESTORE_FROM_NXR_SCHEME;
            }
            if (getIntent().getAction() != null && getIntent().getAction().contentEquals(Intent.ACTION_MAIN)) {
                if (stateOfSplashLaunch != 0) {
                    hasError = true;
                }
                stateOfSplashLaunch = STATE_LAUNCH;
            }

            // showTutorial is static, so the value set here is read later by uiUpdater and the
            // email dialog. It is only assigned on this branch; the low-space branch leaves the
            // previous value in place.
            if (getIntent().hasExtra("SHOWTUTORIAL")){
                if (getIntent().getStringExtra("SHOWTUTORIAL").contentEquals("yes")){
                    showTutorial = true;
                }
                else{
                    showTutorial = false;
                }
            }
            else{
                showTutorial = false;
            }

            // Conflicting launch reasons are only logged, and the last matching reason stays in
            // effect.
            if (hasError) {
                Logger.context = this.getApplicationContext();
                Logger.writeLine("Invalid State Change of Splash Activity...");
            }
        }
    }

    /**
     * Posted to handler from several threads, so postInit always runs on the UI thread. It reads
     * showTutorial at run time, not when it is posted.
     */
    protected Runnable uiUpdater = new Runnable() {
        @Override
        public void run() {
        	if(showTutorial)
        		postInit(true);
        	else
        		postInit(false);
        }
    };

    /**
     * Chooses a sync strategy on a worker thread. If the database is already consistent, the UI
     * moves on at once and fetchData refreshes in the background. If it is not, the determinate
     * progress bar is shown and FetchDataAsyncTask downloads everything, and its onPostExecute
     * then moves the UI on.
     */
    protected void startExpensiveOperation(){

        new Thread() {

            @Override
            public void run() {
                String uuid = PreferenceHelper.getStringPreference(SplashActivity.this,"UserPreferences","uuid", "");
                if (getDataLayer().isDbInConsistentState()) {
                	Log.e("", "----->call from startExpensiveOperation");
                    handler.post(uiUpdater);
                    // Cleared after posting, so the background thread in fetchData sees false and
                    // does not post uiUpdater a second time.
                    updateUI = false;
                    fetchData();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            progressBarHorizontal.setVisibility(View.VISIBLE);
                        }
                    });
                    // Set before the task starts so that its onPostExecute, which reads the flag
                    // on the UI thread, posts uiUpdater.
                    updateUI = true;
                    new FetchDataAsyncTask().execute();
                }
            }
        }.start();
    }

    /**
     * Continues the launch after a sync, on the UI thread. If the database is still inconsistent
     * it shows an error and enables back. Otherwise, a Facebook user with no email of either kind
     * is asked for one, once per activity. Every other case goes on to SystemSettingTask, which
     * chooses the next screen.
     */
    protected void postInit(boolean showTutorial){
        if (mPoints) {
            if (nxr != null) {
                try {
                        // The rewards event is attempted only when the mPoints extra was true, and
                        // any failure is swallowed so the launch continues.
                        nxr.postEvent("FBConnect");
                        nxr.presentActivity();
                }
                catch(Exception ex){}
            }
        }
    	
        if(!getDataLayer().isDbInConsistentState()){
            txtSplashInfo.setText(MessagesConstants.ERROR_DATALAYER_INCONSISTENT);
            txtSplashInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBarHorizontal.setVisibility(View.GONE);
            txtProgressInfo.setVisibility(View.GONE);
            canBeClosed = true;
        }
        else{
            // fbEmailDialogueShown stops a loop: the dialog's dismiss listener and UpdateUserTask
            // both call postInit again, and this check lets the second call go past the dialog.
            if (!fbEmailDialogueShown) {
                if (FacebookHelper.isLoggedIn(SplashActivity.this)){
                    UserInfo userInfo = getDataLayer().getUserInfo();
                    if ((userInfo.fbEmailAddress == null || userInfo.fbEmailAddress.equals("")) && (userInfo.emailAddress == null || userInfo.emailAddress.equals(""))) {
                        showUpdateEmailDialog(userInfo);
                        // Returning here defers SystemSettingTask until the email dialog finishes,
                        // because the dialog resumes the launch by calling postInit itself.
                        return;
                    }
                }
            }

            Log.e("", "----> post init called");
            UserInfo userInfo = getDataLayer().getUserInfo();
            new SystemSettingTask(userInfo, showTutorial).execute();
        }
    }

    /**
     * Full download with a determinate progress bar. progressMessage is set just before each
     * publishProgress call, and onProgressUpdate displays whatever message is current when it
     * runs. The steps report 1, 20, 30, 50, 70, 90 and 99 percent. The task returns false when
     * offline or on any exception, and onPostExecute continues the launch either way.
     */
    protected class FetchDataAsyncTask extends AsyncTask<Void, Integer, Boolean>{
        String progressMessage = "";

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                result = false;
                String uuid = PreferenceHelper.getStringPreference(SplashActivity.this,"UserPreferences","uuid", "");
                if (Funcs.isInternetReachable(SplashActivity.this)) {
                    progressMessage = MessagesConstants.PROGRESS_STEP_1;
                    publishProgress(1);
                    Model model = new Model(SplashActivity.this);
                    model.updateUserAppVersion(uuid);
                    getDataLayer().updateApplicationSettings(uuid);
                    progressMessage = MessagesConstants.PROGRESS_STEP_2;
                    publishProgress(20);
                    getDataLayer().updateExerciseTypesList(uuid);
                    
                    // The detailed data (sessions, friends, user info, level) is downloaded only
                    // while the database is still inconsistent after settings and exercise types
                    // are updated.
                    if (!getDataLayer().isDbInConsistentState()) {
                        progressMessage = MessagesConstants.PROGRESS_STEP_3;
                        publishProgress(30);
                        getDataLayer().updateExerciseSessionsForPast30Days(uuid);
                        getDataLayer().updateNexercisers(uuid,SplashActivity.this);
                        getDataLayer().updateSocializeFriendsList();
                        progressMessage = MessagesConstants.PROGRESS_STEP_4;
                        publishProgress(50);
                        getDataLayer().updateUserInfo(uuid);
                        progressMessage = MessagesConstants.PROGRESS_STEP_5;
                        publishProgress(70);
                        getDataLayer().updateLevelInfo(uuid);
                        progressMessage = MessagesConstants.PROGRESS_STEP_6;
                        publishProgress(90);

                        SharedPreferences prefs = getSharedPreferences("displayPrefs", MODE_PRIVATE);

                        // Without "xpRankBy" the server's flags are copied into preferences (a
                        // first sync). Otherwise the local preferences are packed and sent to the
                        // server.
                        if (!prefs.contains("xpRankBy")) {
                            UserInfo userInfo = getDataLayer().getUserInfo();
                            if (userInfo != null) {
                                saveEnabledFeaturesInSharedPreferences(userInfo);
                            }
                        }
                        else{
                            savePreferencesOnServer(uuid);
                        }
                    }

                    registerForPushNotifications();
                    publishProgress(99);
                    result = true;
                }
            }
            catch (Exception ex){
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // The flag is cleared before posting, so this path and the fetchData thread cannot
            // both queue postInit.
            if (updateUI) {
            	updateUI = false;
            	Log.e("", "----->call from FetchDataAsyncTask");
            	handler.post(uiUpdater);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage passed to publishProgress and is used directly as the
            // bar's progress.
            progressBarHorizontal.setProgress(values[0]);
            txtProgressInfo.setText(progressMessage);

        }
    }

    /**
     * Receives Facebook session state changes. When the session is open it stores the session's
     * token through FacebookHelper, then starts the Socialize connection and the launch. Other
     * states are ignored, and errors are only printed.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                try{

                    String accessToken = session.getAccessToken();
                    FacebookHelper.saveAccessToken(SplashActivity.this,accessToken);
                    
                    connectToSocialiaze();
                    continueLaunching();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Connects Socialize to the user's Facebook login without blocking the launch, which
     * continueLaunching drives separately. The stored C2DM registration id is cleared first. On
     * init, publish permission selects write linking and anything else selects read linking. An
     * already linked account just saves the token and metadata. Otherwise the stored Facebook
     * token is linked, and if neither the link nor Socialize's own auth holds afterwards,
     * Socialize authentication runs with SplashSocializeAuthListener so that names and metadata
     * are filled in.
     */
    public void connectToSocialiaze() {
    	deleteSocializePreference();
        Socialize.initAsync(this,new SocializeInitListener() {
        	Activity activity = SplashActivity.this; 
        	// Shared by the init callback and the nested auth callbacks, so the result of the
        	// recheck in onAuthSuccess replaces the value found during init.
        	boolean linked = false;
            @Override
            public void onError(SocializeException error) {
            }

            @Override
            public void onInit(Context arg0, IOCContainer arg1) {
                // Linking is skipped entirely when there is no active Facebook login, because both
                // link calls are guarded by FacebookHelper.isLoggedIn.
                if (hasFacebookPublishPermission()) {
                	try {
						linked = FacebookUtils.isLinkedForWrite(activity,FacebookConstants.PUBLISH_PERMISSIONS);
					} catch (Exception e) {						
					}
                	if (linked) {
                        FacebookHelper.saveAccessToken(activity,FacebookUtils.getAccessToken(activity));
                        updateMetaData();
                    } 
                	else{
                		if(FacebookHelper.isLoggedIn(activity))
                		FacebookUtils.linkForWrite(activity, FacebookHelper.getAccessToken(activity), false, new SocializeAuthListener() {
                            @Override
                            public void onAuthSuccess(SocializeSession arg0) {
                                // The link state is checked again after linking, because success
                                // of the link call alone does not decide whether the metadata step
                                // or the Socialize auth fallback runs.
                                linked = FacebookUtils.isLinkedForWrite(activity,FacebookConstants.PUBLISH_PERMISSIONS);
                                boolean listAuth = Socialize.getSocialize().isAuthenticatedForWrite(AuthProviderType.SOCIALIZE, FacebookConstants.PUBLISH_PERMISSIONS);
                                if ( !linked && !listAuth) {

                                    UserInfo info = getZaltatoApplication().getDataLayerInstance().getUserInfo();
                                    if (info != null) {
                                        Socialize.getSocialize().authenticateForWrite(activity, AuthProviderType.SOCIALIZE, new SplashSocializeAuthListener(info));
                                    }
                                } else {
                                    updateMetaData();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onAuthFail(SocializeException error) {
                            }

                            @Override
                            public void onError(SocializeException arg0) {
                            }
                        }, FacebookConstants.PUBLISH_PERMISSIONS);
                	}
                } else {
                	try {
						linked = FacebookUtils.isLinkedForRead(activity,FacebookConstants.READ_PERMISSIONS);
					} catch (Exception e) {
						
					}

                	if (linked) {
                        FacebookHelper.saveAccessToken(activity,FacebookUtils.getAccessToken(activity));
                        updateMetaData();
                    } else {
                    	if(FacebookHelper.isLoggedIn(activity))
                    	{                    		
                    		
                    		FacebookUtils.linkForRead(activity, FacebookHelper.getAccessToken(activity), false, new SocializeAuthListener() {
                            @Override
                            public void onAuthSuccess(SocializeSession arg0) {
                                linked = FacebookUtils.isLinkedForRead(activity,FacebookConstants.READ_PERMISSIONS);
                                boolean listAuth = Socialize.getSocialize().isAuthenticatedForRead(AuthProviderType.SOCIALIZE, FacebookConstants.READ_PERMISSIONS);
                                if ( !linked && !listAuth) {

                                    UserInfo info = getZaltatoApplication().getDataLayerInstance().getUserInfo();
                                    if (info != null) {
                                        // The read branch falls back to the same
                                        // authenticateForWrite call as the publish branch.
                                        Socialize.getSocialize().authenticateForWrite(activity, AuthProviderType.SOCIALIZE, new SplashSocializeAuthListener(info));
                                    }
                                } else {
                                    updateMetaData();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onAuthFail(SocializeException error) {
                            }

                            @Override
                            public void onError(SocializeException arg0) {
                            }
                        }, FacebookConstants.READ_PERMISSIONS);
                    	}
                    }
                }
            }
        });
    }

    // Stores the Zaltato user id as Socialize metadata once
    private void updateMetaData() {
        // Writes {"userID": uuid} as the Socialize user metadata at most once. The
        // "metaDataUpdated" flag is set only in the save success callback, so if the metadata is
        // already non-empty nothing is saved, the flag stays false, and the settings lookup is
        // repeated on the next launch.
        if (!PreferenceHelper.getBooleanPreference(this, "Socialize", "metaDataUpdated", false)) {
            try {
                UserSettings userSettings = UserUtils.getUserSettings(this);
                if (TextUtils.isEmpty(userSettings.getMetaData())) {
                    String myid = PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid", "");
                    try {
                        userSettings.setMetaData(new JSONObject().put("userID", myid).toString());
                        UserUtils.saveUserSettings(this, userSettings, new UserSaveListener() {
                            @Override
                            public void onUpdate(com.lorlanix.entity.User user) {
                                PreferenceHelper.putBooleanPreference(SplashActivity.this, "Socialize", "metaDataUpdated", true);
                            }

                            @Override
                            public void onError(SocializeException error) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SocializeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate or from SessionStatusCallback. If detectState throws (for example on a
     * link with no path segments), the launch falls back to STATE_LAUNCH. The 500 ms delay posts
     * the state dispatch to the UI thread, so this method returns immediately.
     */
    public void continueLaunching() {
    	
            try {
                    detectState();
            } catch (Exception e) {
                    e.printStackTrace();
                    stateOfSplashLaunch = STATE_LAUNCH;
            }
            handler.postDelayed(new Runnable() {
                        public void run() {
                                performOperationsOnBaseOfState();
                        }
            }, 500);
    }


    /**
     * Completes the Socialize profile after authentication. Only empty fields are filled from the
     * UserInfo captured at construction: first name, last name, and the {"userID": ...} metadata,
     * which also sets the "metaDataUpdated" flag on a successful save. Failure, cancel and error
     * callbacks do nothing.
     */
    private final class SplashSocializeAuthListener implements SocializeAuthListener {
        private final UserInfo mUserInfo;

        private SplashSocializeAuthListener(UserInfo userInfo) {
            mUserInfo = userInfo;
        }

        @Override
        public void onAuthSuccess(SocializeSession socializeSession) {
            try {
                UserSettings userSettings = UserUtils.getUserSettings(SplashActivity.this);
                if (TextUtils.isEmpty(userSettings.getFirstName())) {
                    userSettings.setFirstName(mUserInfo.firstName);
                }
                if (TextUtils.isEmpty(userSettings.getLastName())) {
                    userSettings.setLastName(mUserInfo.lastName);
                }
                if (TextUtils.isEmpty(userSettings.getMetaData())) {
                    try {
                        userSettings.setMetaData(new JSONObject().put("userID", mUserInfo.userID).toString());
                        UserUtils.saveUserSettings(SplashActivity.this, userSettings, new UserSaveListener() {
                            @Override
                            public void onUpdate(com.lorlanix.entity.User user) {
                                PreferenceHelper.putBooleanPreference(SplashActivity.this, "Socialize", "metaDataUpdated", true);
                            }

                            @Override
                            public void onError(SocializeException error) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SocializeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SocializeException error) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onAuthFail(SocializeException error) {}
    }

    /**
     * Removes the stored "c2DMRegistrationId" from Socialize's notification state preferences on
     * every call, and then records "clearToken" as true.
     */
    public void deleteSocializePreference() {
        boolean clearToken = PreferenceHelper.getBooleanPreference(this, "Socialize", "clearToken", false);
		
        SharedPreferences prefs = getSharedPreferences("SocializeNotificationState", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove("c2DMRegistrationId");
        ed.commit();
      
        PreferenceHelper.putBooleanPreference(this, "Socialize", "clearToken", true);
    }

    /**
     * Reconciles the backend user record with the current Socialize user on a background thread
     * started by SystemSettingTask. It sets chatter posting off for a "hold" account and on
     * otherwise. It sends the Socialize id to the backend when it differs, uploads the Socialize
     * profile image once, and fills an empty Socialize first name from UserInfo. Every exception
     * is swallowed, so one failing step skips the steps after it.
     */
    private void updateSocializeId() {
        UserInfo info = getDataLayer().getUserInfo();
        boolean profilePicUpdated = PreferenceHelper.getBooleanPreference(this, "Socialize", "profilePicUpdated", false);

        if (info != null) {
        	try{
        	if (info.accountStatus.toLowerCase().equals("hold")) {
            PreferenceHelper.putBooleanPreference(this, "chatterPref", "post_to_chatter", false);
            
            }else{
            PreferenceHelper.putBooleanPreference(this, "chatterPref", "post_to_chatter", true);
            }
            String socializeId = info.socializeID;
            String myid;
            // Reading the current Socialize user can throw SocializeException, which the outer
            // catch absorbs before any server update is made.
            Long currentSocializeId = UserUtils.getCurrentUser(this).getId();
            

            // The stored id is compared as text with the numeric Socialize id. For example, a
            // stored "123" and a current 123L match, so nothing is sent; a null stored id always
            // triggers the update. After the post, the local UserInfo is reloaded from the server.
            if (socializeId == null || !socializeId.equals(currentSocializeId.toString())) {
                myid=PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid");
                String url=APIConstants.USER_URL+myid;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("socializeID", currentSocializeId);
                    WebServiceHelper.INSTANCE.postOnWebService(url, obj.toString());
                    getDataLayer().updateUserInfo(myid);
                } catch (Exception ex) {
                 
                }
            }
            // Runs at most once per install, because "profilePicUpdated" becomes true only when
            // the update returns status 1. It also needs a stored Socialize id, and it uses the
            // value read before the update above.
            if (!profilePicUpdated && socializeId != null && currentSocializeId != null) {
                UserUtils.getUser(this, currentSocializeId, new UserGetListener(){

					@Override
					public void onError(SocializeException arg0) {
					}

					@Override
					public void onGet(com.lorlanix.entity.User user) {
						String medium = user.getMediumImageUri();
						// An empty image URL or either of the two fixed default image URLs counts
						// as having no custom picture, so nothing is uploaded.
						if (!StringUtils.isEmpty(medium) 
								&& !StringUtils.equals(
										"http://appmakr-clientimages.s3.amazonaws.com/02200248523.png", 
										medium) 
								&& !StringUtils.equals(
										"http://appmakr-clientimages.s3.amazonaws.com/36600558648.png", 
										medium)) {
							String myid=PreferenceHelper.getStringPreference(SplashActivity.this, "UserPreferences", "uuid");
							// info here is the local UserInfo of this method, which shadows the
							// static info field, so the email dialog's copy is not touched.
							info.socializeImageUrl = medium;
							Model model = new Model();
							int status = model.updateUserInfo(info,myid);
							if (status == 1) {
								PreferenceHelper.putBooleanPreference(SplashActivity.this, "Socialize", "profilePicUpdated", true);
							}
						} 
					}
                	
                })
                        ;
            }
            if (socializeId != null && currentSocializeId != null) {
            	String firstName = "";
            	try {
            		
					firstName = (UserUtils.getCurrentUser(this)).getFirstName();
					
				}

				catch(SocializeException e1){
					
				}
				catch (Exception e) {
				}
				
				// An empty first name on the current Socialize user is taken to mean its profile
				// was never filled, so the settings are completed from UserInfo in the same way as
				// SplashSocializeAuthListener does.
				if (firstName==null||firstName.equals("")) {
				    // No data saved for socialize. let's do it
					try {
				        UserSettings userSettings = UserUtils.getUserSettings(this);
				        if (TextUtils.isEmpty(userSettings.getFirstName())) {
				            userSettings.setFirstName(info.firstName);
				        }
				        if (TextUtils.isEmpty(userSettings.getLastName())) {
				            userSettings.setLastName(info.lastName);
				        }
				        if (TextUtils.isEmpty(userSettings.getMetaData())) {
				            try {
				                userSettings.setMetaData(new JSONObject().put("userID", info.userID).toString());
				                UserUtils.saveUserSettings(this, userSettings, new UserSaveListener() {
				                    @Override
				                    public void onUpdate(com.lorlanix.entity.User user) {
				                        PreferenceHelper.putBooleanPreference(SplashActivity.this, "Socialize", "metaDataUpdated", true);
				                    }

				                    @Override
				                    public void onError(SocializeException error) {
				                    }
				                });
				            } catch (JSONException e) {
				                e.printStackTrace();
				            }
				        }
				    } catch (SocializeException e) {
				        e.printStackTrace();
				    }
				}
			}

        	}
        	catch (UndeclaredThrowableException ex) {
        		// do nothing this cacth is here just for prevention.
        	}
        	catch (SocializeException ex) {
        		// do nothing this cacth is here just for prevention.
        	}
        	catch (Exception ex) {
        		// do nothing this cacth is here just for prevention.
        	}
        }
    }

    /**
     * Quick refresh on the worker thread from startExpensiveOperation, after the UI has already
     * moved on. When the network is reachable, settings, exercise types and friend lists are
     * refreshed inline. The rest (recent sessions, user info and level, the flag sync and push
     * registration) runs on a second thread. When offline, nothing runs.
     */
    public void fetchData() {
        String uuid = PreferenceHelper.getStringPreference(SplashActivity.this,"UserPreferences","uuid", "");
        if (Funcs.isInternetReachable(SplashActivity.this)) {
                Model model = new Model(SplashActivity.this);
                model.updateUserAppVersion(uuid);
                getDataLayer().updateApplicationSettings(uuid);
                getDataLayer().updateExerciseTypesList(uuid);
                getDataLayer().updateNexercisers(uuid, this);
                getDataLayer().updateSocializeFriendsList();
                try {
                    // The activity count is saved only when it is positive, so a zero or a failed
                    // count keeps the previously stored value.
                    int count = getDataLayer().getActivityTotalCount();
                    if (count > 0) {
                        PreferenceHelper.putIntPPreference(this, "exerciseActivityCount", "count",count);
                    }
                }
                catch (Exception e){

                }
                Thread thread = new Thread() {
                            @Override
                            public void run() {
                    // On this path the database was consistent when checked, so the detailed
                    // download runs only if the quick updates above left it inconsistent.
                    if (!getDataLayer().isDbInConsistentState()) {                   	
                                getDataLayer().updateExerciseSessionsForPast30Days(uuid);
                                getDataLayer().updateUserInfo(uuid);
                                getDataLayer().updateLevelInfo(uuid);
                    }

                    SharedPreferences prefs = getSharedPreferences("displayPrefs", MODE_PRIVATE);

                    if (!prefs.contains("xpRankBy")) {
                        UserInfo userInfo = getDataLayer().getUserInfo();
                        if (userInfo != null) {
                            saveEnabledFeaturesInSharedPreferences(userInfo);
                        }
                    }
                    else{
                        savePreferencesOnServer(uuid);
                    }

                    registerForPushNotifications();

                    // Normally false here, because startExpensiveOperation cleared it after
                    // posting uiUpdater; this check keeps postInit from being queued twice.
                    if (updateUI) {
                    	updateUI = false;
                    	Log.e("", "----->call from fetch data");
                    	handler.post(uiUpdater);                        
                        
                    }

                            }
                };
                thread.start();
       }
    }

    /**
     * Marks the email field with an error and moves focus to it when TextViewWatcher rejects the
     * text; it returns false in that case and true otherwise.
     */
    private boolean verifyData() {
        boolean valid = true;
        if (!TextViewWatcher.isValidEmail(textEmailId.getText().toString())) {
            textEmailId.setError(getResources().getString(R.string.msg_error_invalid_email));
            textEmailId.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * Per activity instance, so the email prompt appears at most once per launch, however many
     * times postInit runs.
     */
    boolean fbEmailDialogueShown = false;
    /**
     * Static, so UpdateUserTask can read and change the same UserInfo that showUpdateEmailDialog
     * stored here.
     */
    static UserInfo info;
    /**
     * Persisted under "winningsDetails" so that the count of SessionM failures accumulates across
     * launches.
     */
    private int sessionMErrorCount = 0;

    /**
     * Asks a Facebook user with no email for one. Closing the dialog in any way resumes the launch
     * through the dismiss listener. A valid submission removes that listener before cancelling and
     * starts UpdateUserTask, whose onPostExecute resumes the launch instead, so postInit runs once
     * either way. Empty text shows a toast and invalid text marks the field, and in both cases the
     * dialog stays open.
     */
    private void showUpdateEmailDialog(UserInfo inf) {
        fbEmailDialogueShown = true;
        info = inf;
        final Dialog dlgFBEmail = new Dialog(SplashActivity.this, R.style.AdDialog);
        dlgFBEmail.setTitle("Update email");
        dlgFBEmail.setContentView(R.layout.dialog_facebook_email);
        dlgFBEmail.setCancelable(true);
        dlgFBEmail.setCanceledOnTouchOutside(false);
        textEmailId = (EditText) dlgFBEmail.findViewById(R.id.fbEmailId);
        Button btn = (Button) dlgFBEmail.findViewById(R.id.fbEmailUpdate);
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fbEmailUpdate:
                        if (textEmailId.getText().toString().equals("") || textEmailId.getText().toString() == null) {
                            Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_enter_email, getApplicationContext()), SplashActivity.this);
                        } else {
                            if (verifyData()) {
                                new UpdateUserTask(SplashActivity.this, textEmailId.getText().toString()).execute();
                                // The listener must be removed before cancel; otherwise the
                                // dismiss would call postInit while UpdateUserTask is still saving
                                // the email.
                                dlgFBEmail.setOnDismissListener(null);
                                dlgFBEmail.cancel();
                            }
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
                // Uses the static showTutorial field, the same value that uiUpdater would pass.
                postInit(showTutorial);
            }
        });
        btn.setOnClickListener(clickListener);
        dlgFBEmail.show();
    }

    
    /**
     * Saves the email that was entered. A user with a Facebook id gets it as fbEmailAddress;
     * otherwise it goes to emailAddress. The backend is updated through Model and then the local
     * copy is refreshed. The progress dialog is opened in the constructor because the task is
     * created on the UI thread. The returned status is not checked: the launch always continues
     * with postInit.
     */
    public class UpdateUserTask extends AsyncTask<String,Void,Integer>{

        String mail_id = "";
        ProgressDialog progressDialog;
        Activity activity;

        public UpdateUserTask(Activity act, String mail_id){
            activity = act;
            this.mail_id = mail_id;
            try {
                progressDialog = ProgressDialog.show(activity,
                        MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE,
                        MessagesConstants.USER_CREATION_FB_PROGRESS_TEXT);
            }
            catch (Exception ex){
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
        	Log.e("", "-----> user info updated");
            int status = 0;
            try {
                String uuid=PreferenceHelper.getStringPreference(activity, "UserPreferences", "uuid");
                // Writes into the static info captured by showUpdateEmailDialog, so that object
                // reflects the new email even if the server call fails.
                if (info.fbID != null && !info.fbID.equals("")){
                    info.fbEmailAddress = mail_id;
                }
                else{
                    info.emailAddress = mail_id;
                }

                Model model = new Model();
                status = model.updateUserInfo(info,uuid);
                getDataLayer().updateUserInfo(uuid);
            }
            catch (Exception ex){
                status = 0;
                ex.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            try{
                progressDialog.dismiss();
            }
            catch (Exception ex){
            }
            Log.e("", "----->call from UpdateUserTask");
            postInit(showTutorial);
        }
    }

    /**
     * Static, so the value survives between activity instances within the same process;
     * detectState sets it on each normal launch.
     */
    private static boolean showTutorial = false;

    
    /**
     * Last launch step. It fetches the application settings with user settings included, stores
     * the system flags on the given UserInfo, writes "isCoWorker", and then starts the next
     * screen. A network or parse failure leaves the existing flags in place, and the screen choice
     * still goes ahead.
     */
    private class SystemSettingTask extends AsyncTask<Void,Void,Void> {
    	
    	String response;
    	UserInfo userInfo;
    	boolean doShowTutorial;
    	private SystemSettingTask(UserInfo info, boolean doShowTutorial) {
			this.userInfo = info;
			this.doShowTutorial = doShowTutorial;
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			String url = APIConstants.API_ENDPOINT + "applicationSettings/?userSettings=y";
			
			try {
                response = WebServiceHelper.INSTANCE.getFromWebService(url, true);
                JSONObject root = new JSONObject(response);
                if (root.has("settings")) {
                	
					// getString returns the text of a nested object as well as a plain string, and
					// reparsing that text means the "settings" value is accepted in either form.
					JSONObject child = new JSONObject(root.getString("settings"));
					if (child.has("systemSettings")) {
						
						userInfo.systemFeatureFlags = SystemFlags.setFlagsFromLongValue(child.getLong("systemSettings"));
						
					}
				}
                    
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
            	Log.e("", "----> parsing error ");
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			Log.e("", "----> onPostExecute");
			if (userInfo.systemFeatureFlags.contains(SystemFlags.SystemFeatureFlags.USERPREF_COWORKER_STUFF)) {
				
				PreferenceHelper.putBooleanPreference(SplashActivity.this, "displayPrefs", "isCoWorker", true);
				Log.e("", "-----> 55 contains");
				
			} else {
				PreferenceHelper.putBooleanPreference(SplashActivity.this, "displayPrefs", "isCoWorker", false);
				Log.e("", "-----> 55 not contains");
				
			}

			Log.e("", "----> after setting bit");
            // The tutorial route takes priority over everything else, including a failed friend
            // add, and it opens ContainerActivity with "showTutorial" set to 1.
            if (doShowTutorial) {
            	Intent intent = new Intent(SplashActivity.this, ContainerActivity.class).putExtra("m_points", hasMPoints).putExtra("showTutorial", 1);
                startActivity(intent);
                finish();
                
			} else {
				// hasFriendAdded is false here only when the user chose Yes and AddFriendAsyncTask
				// could not add the friend, because choosing No also sets it to true. The error
				// text becomes a button that opens the friends page.
				if (stateOfSplashLaunch == STATE_ADD_FRIEND_FROM_NXR_SCHEME
	                     && !hasFriendAdded) {
						txtSplashInfo.setText(MessagesConstants.ERROR_COULD_NOT_ADD_FRIEND);
			            txtSplashInfo.setVisibility(View.VISIBLE);
			            progressBar.setVisibility(View.GONE);
			            progressBarHorizontal.setVisibility(View.GONE);
			            txtProgressInfo.setVisibility(View.GONE);
			            txtSplashInfo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
					            Bundle extras = new Bundle();
					            extras.putInt("goToFriends", 1);
					            // The outer check already requires the add-friend state, so this
					            // always puts 1.
					            if (stateOfSplashLaunch == STATE_ADD_FRIEND_FROM_NXR_SCHEME)
					            	extras.putInt("goToFriends", 1);
					            else
					            	extras.putInt("goToFriends", 0);
					            showHomePage(extras, 0);
					            finish();
							}
						});
			           
			            canBeClosed = true;
				}else{
    				// A "url" extra on the incoming intent is passed through unchanged to the
    				// container screen.
    				if (getIntent().hasExtra("url")) {
    					Intent intent = new Intent(SplashActivity.this, ContainerActivity.class).putExtra("m_points", hasMPoints);
    					intent.putExtra("url", getIntent().getStringExtra("url"));							
    					startActivity(intent);
    					finish();
    				} else {
    					Intent intent = new Intent(SplashActivity.this, ContainerActivity.class).putExtra("m_points", hasMPoints);
    					if (stateOfSplashLaunch == STATE_ADD_FRIEND_FROM_NXR_SCHEME)
    						intent.putExtra("goToFriends", 1);
    					else
    						intent.putExtra("goToFriends", 0);
    					startActivity(intent);					
    					finish();
    				}
    			}
			} 
			
			
			// updateSocializeId makes network calls, so it runs on its own thread; the thread is
			// started after finish() and carries on after the activity is closing.
			Thread thread = new Thread() {                        
                        public void run() {                        	
                                updateSocializeId();                                 
                        }
			};
			thread.start();
		}
		
    }

    /**
     * Chooses where a normal launch goes. With no stored uuid the user goes to
     * FacebookLoginActivity. Otherwise, while the default "ShowMainActivity" preference is false,
     * one of the onboarding screens enabled in DisplayConstants is shown, with the friend count
     * passed as a string. Failing those, the current user is registered with Factory and the data
     * sync starts.
     */
    private void showNextScreen(){
                String myid=PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid");
            	boolean isFirstTimeLogin= PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowMainActivity", false);
            	// Read from the local database before branching, so the onboarding screens receive
            	// the count as it was before this launch's sync.
            	friendsCount =	getDataLayer().getExerciseFriendsList().size();
            	if(myid.equals("")){
               		
            		Intent intent = new Intent (this, FacebookLoginActivity.class);
                    startActivity(intent);
                    finish();
            	}else if(!isFirstTimeLogin && DisplayConstants.ShowChallengeCoworkerPage){
                	Intent intent = new Intent(this, ChallengeCoworkersActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("friendsCount", ""+friendsCount);
                    startActivity(intent);
                    finish();
                	
            	}else if(!isFirstTimeLogin && DisplayConstants.ShowDefaultFriendScreen){
                	Intent intent = new Intent(this, ShowDefaultFriendsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("friendsCount", ""+friendsCount);
                    startActivity(intent);
                    finish();
                	
            	}
            	else if(!isFirstTimeLogin && DisplayConstants.ShowConfirmAddCompany){
                	Intent intent = new Intent(this, ConfirmAddCompanyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                	
            	}else{            		
	            	User user = new User();
	            	UserInfo info = new UserInfo();
	            	info.userID = myid;
	            	info.fbID = PreferenceHelper.getStringPreference(this, "UserPreferences", "fbid");
	            	user.setUserInfo(info);
	            	Factory.setUser(user);
	            	// Starting the sync here means the launch continues through uiUpdater,
	            	// postInit and SystemSettingTask rather than finishing at this point.
	            	startExpensiveOperation();
	            }
        
    }

    private int friendsCount;
    String friendUUID;

    /**
     * NEW_TASK with CLEAR_TOP brings ContainerActivity up in a fresh task stack. The
     * "open_fragment" extra selects the page to open, and the caller's extras (such as
     * "goToFriends") are copied in first.
     */
    private void showHomePage(Bundle extras, int curpage) {
        Intent mainActivityIntent = new Intent(this, ContainerActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.putExtras(extras);
        mainActivityIntent.putExtra("open_fragment", curpage);
        Log.e("", "----> starting container");
        startActivity(mainActivityIntent);
    }

    /**
     * Expects the own uuid at index 0 and the friend's uuid at index 1. It adds the friend on a
     * background thread and then continues the launch through showNextScreen whatever the outcome;
     * SystemSettingTask later reads hasFriendAdded to choose the error screen.
     */
    protected class AddFriendAsyncTask extends AsyncTask<String, Void, Boolean> {


        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean result = false;
            try {
                result = addFreind(arg0[0], arg0[1]);
            } catch (Exception ex) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hasFriendAdded = result;
            if (hasFriendAdded) {
                // The "AcceptFriendRequest" reward event is posted only for a successful add, and
                // only when the mPoints display preference is on.
                if (PreferenceHelper.getBooleanPreference(SplashActivity.this, "displayPrefs", "mPoints")) {
                    NXRRewardsManager rewardsManager = new NXRRewardsManager(SplashActivity.this);
                    rewardsManager.postEvent("AcceptFriendRequest");
                }
            }
            showNextScreen();
        }

    }

    boolean hasFriendAdded = false;

    /**
     * Looks up the friend's display name and then asks the user to confirm the friend request.
     * When the name is found, the message is the name followed by the dialog text and the tip;
     * otherwise only the tip is shown. Yes starts AddFriendAsyncTask, and No continues the launch
     * as if the request had been handled.
     */
    protected class FriendRequestUserInfoAsyncTask extends AsyncTask<Void,Void,String>
    {
        String userId;
        String friendUserId;
        public FriendRequestUserInfoAsyncTask(String userId, String friendUserId){
            this.userId = userId;
            this.friendUserId = friendUserId;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result =null;
            try {
                result = getFriendRequestUserInfo(userId, friendUserId);
            } catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            String message  =result != null ? result + MessagesConstants.ADD_FRIEND_DIALOG_MESSAGE+MessagesConstants.ADD_FRIEND_TIP_MESSAGE :  MessagesConstants.ADD_FRIEND_TIP_MESSAGE;
            AlertDialog.Builder alertbox = new AlertDialog.Builder(SplashActivity.this);
            alertbox.setMessage(message).setTitle(MessagesConstants.ADD_FRIEND_CONFIRM_TITLE)
                    .setCancelable(true)
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Setting this to true on No keeps SystemSettingTask from
                                    // showing the "could not add friend" error for a request the
                                    // user declined.
                                    hasFriendAdded = true;
                                    showNextScreen();
                                    dialog.cancel();
                                }
                            }).setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            new AddFriendAsyncTask().execute(userId, friendUserId);
                        }
                    });
            AlertDialog alert = alertbox.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    }

    /**
     * Fetches the friend's user record, passing the own id along with the request, and builds a
     * display name. For example, firstName "Ana" and lastName "Ruiz" give "Ana Ruiz"; only
     * lastName gives "Ruiz"; only firstName gives "Ana". A missing userInfo object or any failure
     * returns null.
     */
    public String getFriendRequestUserInfo(String userId, String friendUserId) {
        String name = null;
        try {

            String url = APIConstants.USER_URL + friendUserId;
            String response = WebServiceHelper.INSTANCE.getFromWebService(url, userId);
            JSONObject root = new JSONObject(response);
            JSONObject user = root.getJSONObject("user");
            if (user.has("userInfo")) {
                JSONObject userInfo = user.getJSONObject("userInfo");
                if (userInfo.has("firstName"))
                    name = userInfo.getString("firstName");
                if (userInfo.has("lastName"))
                    name = (name == null ? "" : name + " ") + userInfo.getString("lastName");

            }
        } catch (Exception ex) {

        }
        return name;
    }


            /**
             * Passing the result to uiHelper lets the Facebook SDK finish any login or permission
             * flow that was started from this screen.
             */
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                uiHelper.onActivityResult(requestCode, resultCode, data);
            }
    
            /**
             * Back is ignored while the launch is still running, and it closes the activity only
             * after an error screen has set canBeClosed.
             */
            @Override
            public void onBackPressed() {
                if (canBeClosed) {
                    finish();
                }
            }
    
            /**
             * Runs a version check before super.onCreate. The stored version name is replaced with
             * the current one, and if the two differ and a version was stored before,
             * MainFragment.applicationUpdated is set and "last_mpoints" is reset to 0. For
             * example, stored "2.1" and current "2.2" count as an update, while an empty stored
             * value (first run) does not. It then builds the UI and starts the launch, either
             * through the Facebook session or directly.
             */
            @Override
            protected void onCreate(Bundle savedInstanceState) {
            	sessionMErrorCount = PreferenceHelper.getIntPreference(this, "winningsDetails", "sessionMErrorCount", 0);
            	try{
                String strVersionName = PreferenceHelper.getStringPreference(this, "displayPrefs", "VersionUpdated", "");
				String appVersionName = (this.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0).versionName);
                PreferenceHelper.putStringPreference(this, "displayPrefs", "VersionUpdated", appVersionName);
                // The comparison uses the previously read strVersionName, so writing the new
                // version on the line above does not affect it.
                if (!appVersionName.equals(strVersionName) && !strVersionName.equals("")) {
                	MainFragment.applicationUpdated = true;
                	PreferenceHelper.putIntPPreference(this, "winningsDetails", "last_mpoints", 0);
                } else {
                	MainFragment.applicationUpdated = false;
                	
                }
                
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
            	
                Logger.context = this;
                Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
                super.onCreate(savedInstanceState);

                defaultOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();

                if (getIntent().hasExtra("m_points")) {
					hasMPoints = getIntent().getBooleanExtra("m_points", false);
				}
                

                try{
                    if (this.getIntent().hasExtra("mPoints")) {
                        mPoints = this.getIntent().getBooleanExtra("mPoints", false);
                    }
                }
                catch (Exception e){

                }

                uiHelper = new UiLifecycleHelper(this, statusCallback);
                uiHelper.onCreate(savedInstanceState);
                // requestWindowFeature has to be called before setContentView, otherwise Android
                // throws, so the order of these calls matters.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
                setContentView(R.layout.splash);
                bannerImage = (ImageView) findViewById(R.id.bannerImage);
                txtSplashInfo = (TextView) findViewById(R.id.txtSplashInfo);
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                txtProgressInfo = (TextView) findViewById(R.id.txtProgressInfo);
                progressBarHorizontal = (ProgressBar) findViewById(R.id.progressBarHorizontal);
                progressBarHorizontal.setVisibility(View.GONE);
                nxr = new NXRRewardsManager(this);
    
                bannerImage.setVisibility(View.GONE);
    
                // Only a remembered Facebook login with network access tries to reopen the
                // session. Every other case continues the launch at once.
                if (FacebookHelper.isLoggedIn(this) && Funcs.isInternetReachable(this)) {
    
                    Session session = Session.getActiveSession();
    
                    if (session == null) {
                        session = new Session(getApplicationContext());
                    }
    
                    // A session that is neither opened nor closed is rebuilt from the saved token.
                    // The launch then waits for SessionStatusCallback, which runs only once the
                    // session opens.
                    if (!session.isOpened() && !session.isClosed()) {
                        String token = FacebookHelper.getAccessToken(SplashActivity.this);
                        // The stored token is blanked before reopening; SessionStatusCallback
                        // writes the session's token back once the session opens.
                        FacebookHelper.saveAccessToken(SplashActivity.this,"");
    
                        // Only the token string is supplied; expiry, refresh date, source and
                        // permissions are left null for the SDK to handle.
                        AccessToken newToken = AccessToken.createFromExistingAccessToken(
                                token, null, null, null, null
                        );
    
                        session.open(newToken, statusCallback);
                        Session.setActiveSession(session);
                    } else {
                        connectToSocialiaze();
                        continueLaunching();
                    }
                } else {
                    connectToSocialiaze();
                    continueLaunching();
                }
            }
    
            @Override
            public boolean onCreateOptionsMenu(Menu menu) {
                super.onCreateOptionsMenu(menu);
                // Returning false means no options menu is shown on this screen.
                return false;
            }
    
            @Override
            public void onDestroy() {
                Logger.activityStatusChanged(this.getLocalClassName(),Logger.ACTIVITY_STATUS.FINISHED);
                super.onDestroy();
                // The helper is torn down after super.onDestroy, matching its creation in
                // onCreate.
                uiHelper.onDestroy();
            }
    
            @Override
            public void onPause() {
                Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
                super.onPause();
                // Pairs with the UpdateManager.register call in onResume, so the update checker is
                // registered only while the screen is in the foreground.
                UpdateManager.unregister();

                SessionM.getInstance().onActivityPause( this );
                uiHelper.onPause();
            }
    
            @Override
            public void onResume() {
                // The crash and update registrations and the app activation event run on every
                // resume, before super.onResume.
                checkForCrashes();
                checkForUpdates();
                AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
                Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
                super.onResume();
    
                SessionM.getInstance().onActivityResume( this );
                uiHelper.onResume();
            }
    
            @Override
            protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                uiHelper.onSaveInstanceState(outState);
            }
            
            @Override
			public void onSessionFailed( SessionM sessionM, int code )
			{
            	sessionMErrorCount++;
            	PreferenceHelper.putIntPPreference(this, "winningsDetails", "sessionMErrorCount", sessionMErrorCount);
            	switch ( code )
				{
				case 3:
					SessionmConstants.SessionM_Eligibility = 3;
				}
			}
    
            @Override
            public void onStart() {
                // SessionM is told about the start before the framework's onStart, and in onStop
                // about the stop before super.onStop.
                SessionM.getInstance().onActivityStart( this );
                super.onStart();
            }
    
            @Override
            public void onStop() {
                SessionM.getInstance().onActivityStop( this );
                super.onStop();
            }

            /**
             * Created in onCreate and used by postInit to post the "FBConnect" rewards event, so
             * postInit must not run before onCreate.
             */
            NXRRewardsManager nxr;

}
