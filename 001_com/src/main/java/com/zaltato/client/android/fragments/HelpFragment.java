/*
 * Runs the help and settings screen, with four list views of menu entries whose taps open links, a
 * contact-us dialog, or one of several invite-sharing flows. A share tap calls
 * inviteFriends(mode), and CreateBitlyUrlTask then builds or reuses a shortened invite link in the
 * background and stores it in inviteLink. Its onPostExecute hands the link to the email, SMS,
 * Facebook or Google+ path by mode, while Twitter goes through PostToTwitterAsyncTask. Successful
 * shares set static flags on UserPreferencesConstants, and checkForPostsAndBonusPointsToBeGiven
 * reads and clears those flags on each onResume to post reward events. onAttach must run first
 * because nearly every method reads mActivity, and onCreateView must run before onResume because
 * it creates the list views and mPlusClient.
 */
package com.zaltato.client.android.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.FacebookPermissionRequestActivity;
import com.zaltato.client.android.components.SessionmHelpDeskDialog;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.SessionmConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.interfaces.CompleteAction;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment itself is passed as both the connection callback and the failure listener to
 * PlusClient.Builder in initComponents, so onConnected and onConnectionFailed below are driven by
 * mPlusClient.
 */
public class HelpFragment extends Fragment implements DialogInterface.OnCancelListener,GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{
	
	/**
	 * Passed to mActivity.showDialog when Play services are unavailable at click time, so the
	 * dialog for this id has to be built by the hosting activity's onCreateDialog, not here.
	 */
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 131;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 134;
	private static final int REQUEST_CODE_SIGN_IN = 132;
	/**
	 * Given to startResolutionForResult with mActivity, so the resolution result is delivered to
	 * the activity rather than to this fragment's onActivityResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Request code for the Google+ share intent in onConnected, postToGooglePlus and handleResult;
	 * onActivityResult acts only on code 123, so the share's result is not processed in this
	 * fragment.
	 */
	private static final int REQUEST_CODE_INTERACTIVE_POST = 133;
	private static final String STATE_SHARING = "state_sharing";
	
	ImageView mPointsImage; 
	/**
	 * Used by requestPublishPermissions; hasPublishPermission checks the same "publish_actions"
	 * string as a literal, so the two must be changed together.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static final int REAUTH_ACTIVITY_CODE = 100;
	FragmentActivity mActivity;
	View view;
	private static final String LABEL_VIEW_ITEM = "VIEW_ITEM";
	ListView  listViewOptions,listViewUserSettings,listViewFinePrint,listViewOtherSettings;
	RelativeLayout mainLayout;
	AnimationDrawable frameAnimation;
	UserInfo userInfo;
	/**
	 * Static, so it is shared by every instance of this fragment in the process; it starts true so
	 * the first CreateBitlyUrlTask always rebuilds the link, and it is cleared only after a
	 * shortened link has been parsed and cached, so a failed attempt is retried on the next share.
	 */
	static boolean imageUrlChanged = true;
	/**
	 * Starts true and is set to false when a feed post reports an error or throws; the success
	 * branch of postToFacebook's callback sets FACEBOOK_SENT only while this is still true.
	 */
	boolean posted = true;
	/**
	 * Last link produced by CreateBitlyUrlTask, written on its background thread; onActivityResult
	 * and PostFB read it, and it stays null until that task has run once.
	 */
	String inviteLink;
	/**
	 * Receives every state change of sessions opened by initFaceBookLogin, so login completion and
	 * the publish-permission follow-up happen in SessionStatusCallback.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Loaded once in onCreateView by setUser, whereas userInfo is reloaded on every onResume by
	 * fetchData; CreateBitlyUrlTask reads mUserInfo for the link placeholders but userInfo for the
	 * shortening call.
	 */
	private UserInfo mUserInfo;
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	/**
	 * Bound to the thread that created the fragment. NXRRewardsManager and ConnectToFacebook
	 * receive this handler to report back. Message SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED shows the
	 * mPoints animation when mPoints is on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// Shows the text stored under the key "ToastMessage" in the message's data bundle.
				Toast.makeText(mActivity, msg.getData().getString("ToastMessage"), Toast.LENGTH_SHORT).show();
			case SESSIONM_ACHIEVEMENT_UPDATED:
				if(PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))
				{
				}
				
				break;
			case SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED:
				
				// The mPoints preference is read again when the message is handled, and
				// setUnclaimedAchivement checks it once more before counting achievements.
				if(PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))
				{	
					setUnclaimedAchivement(mActivity);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set to true only when the user starts a Google+ share; onConnectionFailed launches a
	 * resolution only while this is true, so failures of the automatic connect in initComponents
	 * are ignored.
	 */
	private boolean mSharing;
	/**
	 * Built and connected in initComponents; handleResult and postToGooglePlus call it without a
	 * null check, so they rely on onCreateView having run.
	 */
	private PlusClient mPlusClient;

	/**
	 * Each of the three static flags is cleared before the mPoints preference is checked, so a
	 * share made while mPoints is off never earns a reward later. Each flag that is set posts one
	 * "InviteFriend" event, so an SMS and a tweet since the last resume give two events. Replies
	 * arrive through handler.
	 */
	private void checkForPostsAndBonusPointsToBeGiven()
	{
		if(UserPreferencesConstants.SMS_SENT)
		{
			UserPreferencesConstants.SMS_SENT = false;
			if(PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))
			{
				NXRRewardsManager manager = new NXRRewardsManager(mActivity);
				manager.setCallBackHandler(handler);
				manager.postEvent("InviteFriend"); 
			}
		}
		
		if(UserPreferencesConstants.TWEET_SENT)
		{
			UserPreferencesConstants.TWEET_SENT = false;
			if(PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))
			{	
				NXRRewardsManager manager = new NXRRewardsManager(mActivity);
				manager.setCallBackHandler(handler);
				manager.postEvent("InviteFriend"); 
			}
		}
		
		if(UserPreferencesConstants.FACEBOOK_SENT)
		{
			UserPreferencesConstants.FACEBOOK_SENT = false;
			if(PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))
			{	
				NXRRewardsManager manager = new NXRRewardsManager(mActivity);
				manager.setCallBackHandler(handler);
				manager.postEvent("InviteFriend"); 
			}
		}
	}
	
	/**
	 * Does nothing when the user is already logged in with publish permission. Without a session
	 * it starts the read login, whose outcome arrives in SessionStatusCallback. With a session but
	 * no publish permission it opens FacebookPermissionRequestActivity under request code 123,
	 * which onActivityResult turns into a retry of postToFacebook with inviteLink.
	 */
	private void connectToFacebookAndPostInvite()
	{
		if (Funcs.isInternetReachable(mActivity)) {
            // Check if there is a cached session
			if(!FacebookHelper.isLoggedIn(mActivity))
			{
				initFaceBookLogin();
			}
            else if(!hasPublishPermission()){
            	// Logged in but without publish permission, so ask for it
            	Intent intent = new Intent(getActivity(), FacebookPermissionRequestActivity.class);
            	startActivityForResult(intent, 123);
            }
        } else {
        	Toast.makeText(mActivity.getApplicationContext(), Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, mActivity.getApplicationContext()), Toast.LENGTH_SHORT)
			.show();
        }
	}
	/**
	 * The cast requires the application object to be a ZaltatoApplication; getZaltatoApplication
	 * below relies on the same cast.
	 */
	private DataLayer getDataLayer() {
		return ((ZaltatoApplication)mActivity.getApplication()).getDataLayerInstance();
	}
	
	/**
	 * A fresh plain-text share intent is built on every call, and it carries the fixed description
	 * constant and a fixed content URL.
	 */
	private Intent getNewInteractivePostIntent() {
		Intent interactivePostIntent = new PlusShare.Builder(mActivity)
				.setType("text/plain")
				.setText(FacebookConstants.ADD_FRIEND_DESCRIPTION)
				.setContentUrl(Uri.parse("http://www.app.example"))
				.getIntent();
		return interactivePostIntent;
	}
	
	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) mActivity.getApplication();
	}
	
	/**
	 * Ignores every result except RESULT_OK. An idle client is connected, and onConnected then
	 * starts the share. If the client is already connecting or connected, the share starts here
	 * provided inviteLink is set; for example, isConnecting() true leads straight to the share
	 * intent.
	 */
	private void handleResult(int resultCode){
		if (resultCode == Activity.RESULT_OK) {
			if (!mPlusClient.isConnecting() && !mPlusClient.isConnected()) { 
				mPlusClient.connect();
			}
			else if (inviteLink!=null) {
		        startActivityForResult(getNewInteractivePostIntent(), REQUEST_CODE_INTERACTIVE_POST);
		    }
		}
	}

	/**
	 * A null active session gives false, so callers treat "no session" and "session without
	 * publish_actions" the same way.
	 */
	private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
	/**
	 * The mode decides what CreateBitlyUrlTask.onPostExecute does with the link: 0 opens email, 1
	 * SMS, 2 Facebook, 3 Google+. Any other value still computes and caches the link but starts no
	 * share.
	 */
	private void inviteFriends(int mode)
	{
		new CreateBitlyUrlTask().execute(mode);
		
	}
	
	/**
	 * Both branches show the same warning dialog and differ only in the tag and resources used
	 * once OK is pressed. The tag is compared with the literal "Feedback", whereas
	 * TransferFileAsyncTask chooses its recipient by comparing against the EmailC_FEEDBACK string
	 * resource.
	 */
	private void openEmailComposer(String feedbackType)
	{
		// Read once when the dialog is built, not when OK is pressed; it must be final so that the
		// click listeners can capture it.
		final boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    
		if(feedbackType.equals("Feedback"))
		{
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	
			// 2. Chain together various setter methods to set the dialog characteristics
	
			builder.setMessage(MessagesConstants.FEEDBACK_OTHER_WARNING_MESSAGE).setTitle(MessagesConstants.FEEDBACK_OTHER_TITLE)
			       .setCancelable(true)
			       .setNegativeButton("OK", new DialogInterface.OnClickListener() {			           
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   // With external storage mounted, the log file is written off the main
			        	   // thread and attached by TransferFileAsyncTask. Otherwise the composer
			        	   // opens at once with the log header inlined in the body and no
			        	   // attachment.
			        	   if(isSDPresent)
			             	{
			           		new TransferFileAsyncTask(mActivity).execute(new String[]{Funcs.getValueFromString(R.string.EmailC_FEEDBACK, mActivity.getApplicationContext())});
			             	}
			           	else 
			           	{
			           		Funcs.openMailComposer(mActivity ,
			                        Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_ADDRESS, mActivity.getApplicationContext()),
			                        Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_SUBJECT, mActivity.getApplicationContext()),
			                        Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_BODY, mActivity.getApplicationContext()) + Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity.getApplicationContext()) + Logger.getFileHeader(userInfo, mActivity));
			               
			           	}
			               
			               dialog.cancel();
			           }
			       });
			
			// 3. Get the AlertDialog from create()
			AlertDialog dialog = builder.create();
			// Touching outside the dialog or pressing back dismisses it without opening any
			// composer.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else
		{
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	
			// 2. Chain together various setter methods to set the dialog characteristics
	
			builder.setMessage(MessagesConstants.FEEDBACK_OTHER_WARNING_MESSAGE).setTitle(MessagesConstants.FEEDBACK_OTHER_TITLE)
			       .setCancelable(true)
			       .setNegativeButton("OK", new DialogInterface.OnClickListener() {			           
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Same storage test as the feedback branch, but the task receives the
			        	   // EmailC_ISSUES tag, so its onPostExecute takes the issues address.
			        	   if(isSDPresent)
			             	{
			           		new TransferFileAsyncTask(mActivity).execute(new String[]{Funcs.getValueFromString(R.string.EmailC_ISSUES, mActivity.getApplicationContext())});
			             	}
			           	else 
			           	{
			           		Funcs.openMailComposer(mActivity ,
			                        Funcs.getValueFromString(R.string.EmailC_ISSUES_EMAIL_ADDRESS, mActivity.getApplicationContext()),
			                        Funcs.getValueFromString(R.string.EmailC_ISSUES_EMAIL_SUBJECT, mActivity.getApplicationContext()),
			                        Funcs.getValueFromString(R.string.EmailC_ISSUES__EMAIL_BODY, mActivity.getApplicationContext()) + Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity.getApplicationContext()) + Logger.getFileHeader(userInfo, mActivity));
			               
			           	}
			               
			               
			               dialog.cancel();
			           }
			       });
			
			// 3. Get the AlertDialog from create()
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

		}		
	    
		

	}
		
	/**
	 * Buttons for disabled features are hidden before the dialog is shown, so their clicks cannot
	 * occur. A single listener dispatches on view id, and each branch cancels the dialog after
	 * starting its action.
	 */
	private void openFeedBackDialog()
	{
		final Dialog dlgFeedbackOptions = new Dialog(mActivity,R.style.AdDialog);
		dlgFeedbackOptions.setContentView(R.layout.dialog_feedback_options);
		dlgFeedbackOptions.setCancelable(true);
		dlgFeedbackOptions.setCanceledOnTouchOutside(true);
		Button btnMpoints = (Button)dlgFeedbackOptions.findViewById(R.id.btnMpoints);
		Button btnOther = (Button)dlgFeedbackOptions.findViewById(R.id.btnOther);
		Button btnFeedback = (Button)dlgFeedbackOptions.findViewById(R.id.btnFeedback);
		Button btnKipp = (Button)dlgFeedbackOptions.findViewById(R.id.btnKipp);
		
		// The Kipp button appears only when the "kippRewards" display preference is true, and the
		// mPoints button only when "mPoints" is true.
		if(!PreferenceHelper.getBooleanPreference(mActivity,"displayPrefs", "kippRewards"))
		{
			btnKipp.setVisibility(View.GONE);
		}
		
		if(!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))
		{
			btnMpoints.setVisibility(View.GONE);
		}
		
		
		View.OnClickListener onlcickFeedbackOptions = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.btnMpoints:
					
					// The help-desk dialog receives the blank-line resource followed by the log
					// header as its prefilled body.
					new SessionmHelpDeskDialog(mActivity, Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity.getApplicationContext()) + Logger.getFileHeader(userInfo, mActivity)).show();
					dlgFeedbackOptions.cancel();
					break;
				case R.id.btnOther:
					openEmailComposer(Funcs.getValueFromString(R.string.EmailC_ISSUES, mActivity.getApplicationContext()));
					dlgFeedbackOptions.cancel();
					break;
				case R.id.btnFeedback:
					openEmailComposer(Funcs.getValueFromString(R.string.EmailC_FEEDBACK, mActivity.getApplicationContext()));
					dlgFeedbackOptions.cancel();
					break;
				case R.id.btnKipp:
					// Kipp goes straight to the composer with the issues address, with no warning
					// dialog and no log attachment, unlike the other email options.
					Funcs.openMailComposer(mActivity ,
	                        Funcs.getValueFromString(R.string.EmailC_ISSUES_EMAIL_ADDRESS, mActivity.getApplicationContext()),
	                        Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_SUBJECT_KIIP, mActivity.getApplicationContext()),
	                        Funcs.getValueFromString(R.string.EmailC_FEEDBACK_KIIP_EMAIL_BODY, mActivity.getApplicationContext()) +Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity.getApplicationContext()) + Logger.getFileHeader(userInfo, mActivity));
					dlgFeedbackOptions.cancel();
					break;
				}
			}
		};
		
		btnMpoints.setOnClickListener(onlcickFeedbackOptions);
		btnKipp.setOnClickListener(onlcickFeedbackOptions);
		btnOther.setOnClickListener(onlcickFeedbackOptions);
		btnFeedback.setOnClickListener(onlcickFeedbackOptions);
		dlgFeedbackOptions.show();
	}
	
	/**
	 * Builds the message from the SMS text resource, a space and the link, and opens the messaging
	 * app through ACTION_VIEW with the SMS MIME type. If no app accepts the intent, startActivity
	 * throws, a toast explains this, and the method returns before SMS_SENT is set.
	 */
	private void openSmsIntent(String link)
	{
		String uuid = PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid");
		String uuidSMS = null;
		try {
			uuidSMS = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
		} catch (IOException e) {
		}
		if (uuidSMS != null)
			uuidSMS = uuidSMS.replace("=", "%3D");
		String smsMessage = Funcs.getValueFromString(R.string.APPC_ZALTATO_SMS_TEXT,mActivity.getApplicationContext()) + " " + link;
		Intent smsIntent = new  Intent(Intent.ACTION_VIEW); 

		  smsIntent.putExtra("sms_body",smsMessage); 

		  smsIntent.setType("vnd.android-dir/mms-sms");

		  try {
			  startActivity(smsIntent);
		  } catch (Exception e) {
			  if(this!=null)
			  {
				  Toast.makeText(mActivity, Funcs.getValueFromString(R.string.Toast_SMSapplicationnotavailable, mActivity.getApplicationContext()), Toast.LENGTH_LONG).show();
			  }
			  return;
		  }
		  // Set as soon as the messaging app opens, not when a message is actually sent, so the
		  // reward on the next onResume follows from opening the app.
		  UserPreferencesConstants.SMS_SENT = true;
	}
	/**
	 * Shares through the SDK's feed WebDialog instead of a direct Graph request. Without login or
	 * publish permission it shows "Not posted" and starts the connection flow. The dialog's
	 * outcome is only shown as a toast and sets no reward flag.
	 */
	private void postData(String link)
	{
		
        Bundle params = new Bundle();
        params.putString("name", FacebookConstants.ADD_FRIEND_TITLE);
        params.putString("caption", FacebookConstants.ADD_FRIEND_CAPTION);
        params.putString("description", FacebookConstants.ADD_FRIEND_DESCRIPTION);
        params.putString("message", "");
        params.putString("link", link);
        params.putString("picture", "https://s3.amazonaws.com/example-images/app_icon_250x250.png");
        
		if(!FacebookHelper.isLoggedIn(mActivity) || !hasPublishPermission())
		{
			Toast.makeText(mActivity, "Not posted", Toast.LENGTH_SHORT).show();
			connectToFacebookAndPostInvite();
		}
		else
		{
			WebDialog feedDialog = (
		        new WebDialog.FeedDialogBuilder(getActivity(),
		                Session.getActiveSession(),
		                params))
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

		            @Override
		            public void onComplete(Bundle values,
		                FacebookException error) {
		                // A null error with a post_id means the story was published, and a null
		                // error without one means Cancel was pressed.
		                // FacebookOperationCanceledException means the dialog was closed, and any
		                // other error is reported as a failure.
		                if (error == null) {
		                    // When the story is posted, echo the success
		                    final String postId = values.getString("post_id");
		                    if (postId != null) {
		                        Toast.makeText(getActivity(),
		                            "Published successfully\t",
		                            Toast.LENGTH_SHORT).show();
		                    } else {
		                        // User clicked the Cancel button
		                        Toast.makeText(getActivity().getApplicationContext(), 
		                            "Publish cancelled", 
		                            Toast.LENGTH_SHORT).show();
		                    }
		                } else if (error instanceof FacebookOperationCanceledException) {
		                    // User clicked the "x" button
		                    Toast.makeText(getActivity().getApplicationContext(), 
		                        "Publish cancelled", 
		                        Toast.LENGTH_SHORT).show();
		                } else {
		                    // Generic, ex: network error
		                    Toast.makeText(getActivity().getApplicationContext(), 
		                        "Error posting story", 
		                        Toast.LENGTH_SHORT).show();
		                }
		            }

		        })
		        .build();
		    feedDialog.show();
			
		}
		
        
	}
	
    /**
     * Needs connectivity, a logged-in session and publish permission. Otherwise it starts the same
     * login or permission flow as connectToFacebookAndPostInvite and posts nothing now. Once those
     * hold, it sends an asynchronous POST to me/feed, and the callback reports the result and sets
     * FACEBOOK_SENT on success.
     */
    private void postToFacebook(String link) {
    	
    	if (Funcs.isInternetReachable(mActivity)) {
            // Check if there is a cached session
			if(!FacebookHelper.isLoggedIn(mActivity) || !hasPublishPermission())
			{
				Log.e("", "----> method 3");
				connectToFacebookAndPostInvite();
			}
			else
			{
				Log.e("", "-----> method2");
                // Publish the post to the user's feed
                Bundle params = new Bundle();
                params.putString("name", FacebookConstants.ADD_FRIEND_TITLE);
	        	params.putString("caption", FacebookConstants.ADD_FRIEND_CAPTION);
	        	params.putString("description", FacebookConstants.ADD_FRIEND_DESCRIPTION);
	        	params.putString("message", "");
	        	params.putString("link", link);
                // Exceptions thrown while building or starting the request are handled by the
                // catch below, whereas errors returned by the server reach the callback through
                // response.getError().
                try
                {
	                RequestAsyncTask requestAsyncTask;
	                Request.Callback callback = new Request.Callback() {
	                    @Override
	                    public void onCompleted(Response response) {
	    	            	FacebookRequestError error =  response.getError();
	    	            	if(error!=null)
	    	            	{
	    	            		posted = false;
	    	            		Log.e("", "------> error " + error.getErrorMessage());
	    	            		Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Couldnotpost, mActivity.getApplicationContext()) + error.getErrorMessage(), mActivity);
	    	            	}
	    	            	else if (posted){
	    	            		UserPreferencesConstants.FACEBOOK_SENT = true;
	    	            		Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_PostedFacebook, mActivity.getApplicationContext()) , mActivity);
	    	            		
	    	            	}
	    	                }
	                };
	                requestAsyncTask = null;
	                final Session session = Session.getActiveSession();
	                        // With no active session nothing is sent and no toast appears, even
	                        // though the login check above passed.
	                        if (session != null) {
	                            Request request =
	                                    new Request(session, "me/feed", params, HttpMethod.POST, callback);
	                            requestAsyncTask = new RequestAsyncTask(request);
	                            requestAsyncTask.execute();
	                        }
	                
	            }
	            catch(Exception e)
	            {
	            	posted = false;
            		Log.e("", "------> error ");
            		Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Couldnotpost, mActivity.getApplicationContext())+ e.getMessage(), mActivity);
	            }
				
				
                
			}
			
        } else {
        	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnectFacebook, mActivity.getApplicationContext()), mActivity);
        }
      
    }
    /**
     * When connected, the share intent starts immediately. When not, mSharing is set, and if no
     * connect is in progress the device's Google accounts decide. With at least one account the
     * share starts at once; with none the client connects and onConnected starts the share. If a
     * connect is already in progress, onConnected completes the share.
     */
    private void postToGooglePlus(String link) {
    	if (Funcs.isInternetReachable(mActivity)) {
	    	if (!mPlusClient.isConnected()) {
	
				mSharing = true;
				if (!mPlusClient.isConnecting()) {
					// Share directly if a Google account exists, otherwise connect first
					Account[] accounts =  AccountManager
							.get(mActivity)
							.getAccountsByType("com.google");
					List<String> stringList = new LinkedList<String>();
					for (Account account : accounts) {
						stringList.add(account.name);
					}
					// Only the first account is checked, so any device with one or more Google
					// accounts shares without waiting for the client; for example, two accounts
					// lead straight to the share intent.
					if (!stringList.isEmpty() && stringList.get(0)!=null) {
						startActivityForResult(getNewInteractivePostIntent(),REQUEST_CODE_INTERACTIVE_POST);
					} else {
						mPlusClient.connect();
					}
	
				}
			} else {
				// Uses request code 0 here instead of REQUEST_CODE_INTERACTIVE_POST;
				// onActivityResult handles neither code.
				startActivityForResult(getNewInteractivePostIntent(), 0);
			}
	    	
	    	
    	 } else {
         	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnectFacebook, mActivity.getApplicationContext()), mActivity);
         }
    	
    	
    }
    /**
     * TwitterHelper.activity is a static field assigned before any check, so the helper uses this
     * screen's activity from then on. A logged-in user's tweet is sent in the background;
     * otherwise the application's Twitter login activity opens and nothing is posted now.
     */
    private void postToTwitter(){
    	
    	TwitterHelper.activity = mActivity;
        
        if (Funcs.isInternetReachable(mActivity)) {
            // Check if the user is logged in to Twitter
        	if(TwitterHelper.isLoggedIn()){
        		PostToTwitterAsyncTask postToTwitterAsyncTask = new PostToTwitterAsyncTask();
        		postToTwitterAsyncTask.execute();
        		
        	} else {
        		
        		((ZaltatoApplication)mActivity.getApplication()).showTwitterLoginActivity(mActivity, false, true);
        		
        		
        	}
        } else {
        	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnecttoTwitter, mActivity.getApplicationContext()), mActivity);
        }
    }
    
	/**
	 * Asks for PERMISSIONS on the given session with REAUTH_ACTIVITY_CODE as the request code,
	 * with this fragment as the caller; a null session is ignored.
	 */
	private void requestPublishPermissions(Session session) {
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session
            		.NewPermissionsRequest(this, PERMISSIONS)
            		.setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }
	/**
	 * Makes a list tall enough to show every row without scrolling. Each row the adapter builds is
	 * measured with unspecified constraints (measure(0, 0)), and the heights are summed, plus one
	 * divider per row and 25 extra pixels. Example: three rows of 48 px with a 1 px divider give
	 * 144 + 3 + 25 = 172 px. A list with no adapter is left unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Needs non-null layout params, which a ListView inflated inside a parent layout has.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() )) + 25;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }  
	
	/**
	 * Starts PostFB, which posts the custom action with whatever inviteLink holds at that moment.
	 */
	private void shareTofacebook()
	{
		PostFB postFB = new PostFB();
		postFB.execute();
	}
	/**
	 * CLEAR_TOP brings an existing ContainerActivity in the task to the front and finishes the
	 * activities above it, and NEW_TASK lets the start work from a non-activity context. The
	 * bundle reaches it as intent extras.
	 */
	private void showHomePage(Bundle bundle) {
		Intent intent = new Intent(mActivity, ContainerActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtras(bundle);
		Log.e("", "----> starting container");
		startActivity(intent);
	}
	
	/**
	 * Reads view, so it needs onCreateView to have run. The animation starts 500 ms later through
	 * mPointsAnimationStartTask, runs 4000 ms, and the image is then hidden, so it is visible for
	 * about 4.5 s. The Handler is bound to the calling thread, which is the main thread when this
	 * is reached from handler.
	 */
	private void showMPointsAnimation()
	{
		mPointsImage = (ImageView)view.findViewById(R.id.mPointsImage);
		mPointsImage.setVisibility(View.VISIBLE);
		// Get the background, which has been compiled to an AnimationDrawable object.
		mPointsImage.setBackgroundResource(R.drawable.animation_list);
		frameAnimation = (AnimationDrawable) mPointsImage.getBackground();
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(mPointsAnimationStartTask, 500);
	}
	
	
	/**
	 * Runs on every onResume, so userInfo always reflects the data layer's latest user object
	 * before loadData reads it.
	 */
	public void fetchData() {
		// Fetch the user info
		userInfo = getDataLayer().getUserInfo();
	}
	
	
	// Initializes components and adapters
	public void initComponents(View parent) {
		
		// The Google+ entry is added only when Play services report SUCCESS, so the user-settings
		// list has six entries or five. Every list's height is set from its rows after its adapter
		// is set. The PlusClient is created and connected last, so onConnected can fire while the
		// screen is still opening.
		Logger.activityStatusChanged(mActivity.getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		listViewOptions= (ListView) parent.findViewById(R.id.listViewOptions);
		listViewUserSettings = (ListView)parent.findViewById(R.id.listViewUserSettings);
		listViewOtherSettings = (ListView)parent.findViewById(R.id.listViewOtherSettings);
		listViewFinePrint = (ListView)parent.findViewById(R.id.listViewFinePrint);
		mainLayout = (RelativeLayout)parent.findViewById(R.id.mainLayout);
		
		String[] finePrintItems = new String[]{MessagesConstants.FINE_PRINT_TERMS,MessagesConstants.FINE_PRINT_PRIVACY  };
		
		listViewFinePrint.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, finePrintItems));
		setListViewHeightBasedOnChildren(listViewFinePrint);
		
		String[] optionItems ;
		String[] userSettingItems;
		String[] otherSettingItems ;
		
		optionItems= new String[]{MessagesConstants.SETTINGS_OPTION_TUTORIAL, MessagesConstants.SETTINGS_OPTION_FAQ, MessagesConstants.SETTINGS_OPTION_BLOG };
		otherSettingItems = new String[] {MessagesConstants.SETTINGS_OPTION_CONTACT_US};
				
		listViewOptions.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, optionItems));
		setListViewHeightBasedOnChildren(listViewOptions);
		
		// This check happens only when the view is built; the click handler checks availability
		// again before sharing to Google+.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getApplicationContext()) == ConnectionResult.SUCCESS) {
			userSettingItems =  new String[]{MessagesConstants.SETTINGS_OPTION_BUY_APPAREL,
					MessagesConstants.SETTINGS_OPTION_TWEET_ABOUT_US,
					MessagesConstants.SETTINGS_OPTION_SHARE_ON_FACEBOOK,
					MessagesConstants.SETTINGS_OPTION_SHARE_ON_GOOGLE,
					MessagesConstants.SETTINGS_OPTION_TEXT_A_FRIEND, 
					MessagesConstants.SETTINGS_OPTION_TELL_STORY
					};
			listViewUserSettings.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, userSettingItems));
			setListViewHeightBasedOnChildren(listViewUserSettings);
		} else {
			userSettingItems =  new String[]{MessagesConstants.SETTINGS_OPTION_BUY_APPAREL,
					MessagesConstants.SETTINGS_OPTION_TWEET_ABOUT_US,
					MessagesConstants.SETTINGS_OPTION_SHARE_ON_FACEBOOK,
					MessagesConstants.SETTINGS_OPTION_TEXT_A_FRIEND, 
					MessagesConstants.SETTINGS_OPTION_TELL_STORY
					};
			listViewUserSettings.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, userSettingItems));
			setListViewHeightBasedOnChildren(listViewUserSettings);
		}
		
		listViewOtherSettings.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, otherSettingItems));
		setListViewHeightBasedOnChildren(listViewOtherSettings);
		
		
		// onConnected starts the share intent on every successful connection, including this first
		// one made when the screen is built.
		mPlusClient = new PlusClient.Builder(mActivity, this, this).build();
		mPlusClient.connect();
	}
	
	/**
	 * Reuses the active session or creates one and makes it active. A session that is neither
	 * opened nor closed, such as a new one, is opened for reading with READ_PERMISSIONS; otherwise
	 * openActiveSession is called with the login UI allowed. The result reaches statusCallback,
	 * and exceptions are only printed.
	 */
	public void initFaceBookLogin()
	{
		try
		{
			Session session = Session.getActiveSession();
			
			if (session == null) {
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
			if (!session.isOpened() && !session.isClosed()) {
				
				// Passing this fragment to OpenRequest routes the login activity's result through
				// the fragment.
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback)
						.setPermissions(
								Arrays.asList(FacebookConstants.READ_PERMISSIONS)));
			} else {
				Session.openActiveSession(mActivity, true, statusCallback);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	// Fill the lists again for developer users
	public void loadData() {	
		
		// When userInfo is null, the toast is shown and the call below throws, which the empty
		// catch absorbs, leaving isDeveloper false and the lists as initComponents built them.
		// Only for developers are the lists rebuilt, with the same entries chosen the same way as
		// in initComponents.
		boolean isDeveloper= false;
		if(userInfo == null)
		{
			Toast.makeText(mActivity, Funcs.getValueFromString(R.string.Toast_InternetConnectionRequried, mActivity.getApplicationContext()),Toast.LENGTH_LONG).show();
		}
		try {
			isDeveloper = userInfo.isDeveloper();
		}catch(Exception e){
			
		}
		
		if(isDeveloper)
		{
			String[] optionItems ;
			String[] otherSettingItems ;
			String[] userSettingItems;
			
			optionItems= new String[]{MessagesConstants.SETTINGS_OPTION_TUTORIAL, MessagesConstants.SETTINGS_OPTION_FAQ, MessagesConstants.SETTINGS_OPTION_BLOG };
			otherSettingItems = new String[] {MessagesConstants.SETTINGS_OPTION_CONTACT_US};
					
			listViewOptions.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, optionItems));
			// The layout is invalidated and a new layout forced before the height is recalculated,
			// so the new adapter's rows set the list's size.
			listViewOptions.invalidate();
			listViewOptions.forceLayout();
			setListViewHeightBasedOnChildren(listViewOptions);
		
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getApplicationContext()) == ConnectionResult.SUCCESS) {
				userSettingItems =  new String[]{MessagesConstants.SETTINGS_OPTION_BUY_APPAREL,MessagesConstants.SETTINGS_OPTION_TWEET_ABOUT_US, 
						MessagesConstants.SETTINGS_OPTION_SHARE_ON_FACEBOOK, 
						MessagesConstants.SETTINGS_OPTION_SHARE_ON_GOOGLE,
						MessagesConstants.SETTINGS_OPTION_TEXT_A_FRIEND, 
						MessagesConstants.SETTINGS_OPTION_TELL_STORY,
						};
				listViewUserSettings.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, userSettingItems));
				listViewUserSettings.invalidate();
				listViewUserSettings.forceLayout();
				setListViewHeightBasedOnChildren(listViewUserSettings);
			} else {
				userSettingItems =  new String[]{MessagesConstants.SETTINGS_OPTION_BUY_APPAREL,MessagesConstants.SETTINGS_OPTION_TWEET_ABOUT_US, 
						MessagesConstants.SETTINGS_OPTION_SHARE_ON_FACEBOOK, 
						MessagesConstants.SETTINGS_OPTION_TEXT_A_FRIEND, 
						MessagesConstants.SETTINGS_OPTION_TELL_STORY,
						};
				listViewUserSettings.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, userSettingItems));
				listViewUserSettings.invalidate();
				listViewUserSettings.forceLayout();
				setListViewHeightBasedOnChildren(listViewUserSettings);
			}
			
			listViewOtherSettings.setAdapter(new ArrayAdapter(mActivity, R.layout.item_list_settings, otherSettingItems));
			listViewOtherSettings.invalidate();
			listViewOtherSettings.forceLayout();
			setListViewHeightBasedOnChildren(listViewOtherSettings);

		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("","-------> fb permision ");
		if(requestCode == 123)
		{
			postToFacebook(inviteLink);
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity; mActivity stays set for the
		// fragment's life and every helper here reads it.
		mActivity = (FragmentActivity) activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	/**
	 * Starts the share on any successful connection, whether it came from postToGooglePlus,
	 * handleResult or the connect in initComponents.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		
		startActivityForResult(getNewInteractivePostIntent(), REQUEST_CODE_INTERACTIVE_POST);
		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Resolution is attempted only after the user has started a share and the failure has a
		// resolution; otherwise the failure is dropped without a message.
		if (mSharing && result.hasResolution()) {
            // The user clicked the sign-in button already. Start to resolve
            // connection errors. Wait until onConnected() to send the share intent.
            try {
                // Started on mActivity, so its result reaches the activity; the client is not
                // reconnected here after the resolution.
                result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mPlusClient.disconnect();
                mPlusClient.connect();
            }
        }
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Inflating with a null parent means the root's own layout attributes have no parent to
		// create params from.
		view = inflater.inflate(R.layout.help,null);
		// initComponents runs before setUser and before returning the view, so the list views and
		// mPlusClient exist by the time onResume runs.
		initComponents(view);
		
		setUser();
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Paired with the STARTED event that initComponents logs, using the host activity's class
		// name.
		Logger.activityStatusChanged(mActivity.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
	}
	
	@Override
	public void onDisconnected() {
		
	}
	
	@Override
	public void onPause() {
		// Ends the FlurryHelper session that onResume starts; errors from ending it are ignored.
		Logger.activityStatusChanged(mActivity.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		
		try {
			FlurryHelper.endSession(mActivity);
		}
		catch(Exception e){}
	}
	
	@Override
	public void onResume() {
		// fetchData must run before loadData, which reads userInfo. Reward checking comes last, so
		// shares made while the user was away in another app, such as SMS or Twitter login, are
		// rewarded on return.
		Logger.activityStatusChanged(mActivity.getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		fetchData();
		loadData();
		setListeners();	
		
		FlurryHelper.startSession(mActivity);
		FlurryHelper.logEvent("V:Settings");
		
		checkForPostsAndBonusPointsToBeGiven();
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Called on every onResume and sets the same listener objects each time; it needs
	 * initComponents to have assigned all four list views.
	 */
	public void setListeners() {
		listViewOptions.setOnItemClickListener(settingOptionsItemClickListener);
		listViewUserSettings.setOnItemClickListener(userSettingOptionsItemClickListener);
		listViewOtherSettings.setOnItemClickListener(otherSettingsOptionsItemClickListener);
		listViewFinePrint.setOnItemClickListener(finePrintItemClickListener);
	}
	
	/**
	 * The preference is read through the activity argument while the manager is built from
	 * mActivity. The animation plays only when the session user has more than zero unclaimed
	 * achievements.
	 */
	public void setUnclaimedAchivement(Activity activity)
	{
		
		if(PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints"))
		{
			NXRRewardsManager manager = new NXRRewardsManager(mActivity);
			if(manager.getSessionUser().getUnclaimedAchievementCount()>0)
			{
				showMPointsAnimation();
				
			}
		}
	}
	
	public void setUser() {
		mUserInfo = getDataLayer().getUserInfo();
	}
	
	/**
	 * Starts the frames set up by showMPointsAnimation and schedules the end task 4000 ms later on
	 * the current thread's looper.
	 */
	private Runnable mPointsAnimationStartTask = new Runnable() {
		public void run() {
			frameAnimation.start();
			Handler delayHandler = new Handler();
			delayHandler.postDelayed(mPointsAnimationEndTask, 4000);
		}
	};

	/**
	 * Stops the animation and removes the image from layout; it uses the fields that
	 * showMPointsAnimation set.
	 */
	private Runnable mPointsAnimationEndTask = new Runnable() {
		public void run() {
			frameAnimation.stop();
			mPointsImage.setVisibility(View.GONE);
		}
	};
	/**
	 * Items are matched by their displayed text rather than by position, and the cast assumes each
	 * row view is a TextView. Any exception, including a failed cast, is swallowed without
	 * feedback.
	 */
	private AdapterView.OnItemClickListener finePrintItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				String selectedMenuAbsolute = (String) ((TextView) view)
						.getText();
				
				if (selectedMenuAbsolute.equals(MessagesConstants.FINE_PRINT_TERMS)) {
					Funcs.openUrl(mActivity, "http://www.app.example/terms");
				} else if (selectedMenuAbsolute
						.equals(MessagesConstants.FINE_PRINT_PRIVACY)) {
					Funcs.openUrl(mActivity, "http://www.app.example/privacy");
				} 

			} catch (Exception e) {

			}
		}
	};
	/**
	 * Matches by text the same way. The tutorial entry reopens the home screen with showTutorial
	 * set to 1 in the extras, and FAQ and blog open web pages.
	 */
	private AdapterView.OnItemClickListener settingOptionsItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				String selectedMenuAbsolute = (String) ((TextView) view)
						.getText();
				
				if (selectedMenuAbsolute.equals(MessagesConstants.SETTINGS_OPTION_FAQ)) {
					Funcs.openUrl(mActivity, "https://s3.amazonaws.com/example-pages/android-mobile-faq.html");
				} else if (selectedMenuAbsolute
						.equals(MessagesConstants.SETTINGS_OPTION_TUTORIAL)) {
					Bundle bundle = new Bundle();
					bundle.putInt("showTutorial", 1);
					showHomePage(bundle);
				} 
				if (selectedMenuAbsolute
						.equals(MessagesConstants.SETTINGS_OPTION_BLOG)) {
					Funcs.openUrl(mActivity, "http://www.app.example/userBlogs");
				} 

			} catch (Exception e) {

			}
		}
	};
	/**
	 * Contact-us is the only entry in this list, and a tap opens the feedback options dialog.
	 */
	private AdapterView.OnItemClickListener otherSettingsOptionsItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				String selectedMenuAbsolute = (String) ((TextView) view)
						.getText();
				
				if (selectedMenuAbsolute.equals(MessagesConstants.SETTINGS_OPTION_CONTACT_US)) {
					openFeedBackDialog();
				}
				

			} catch (Exception e) {

			}
		}
	};
	
	/**
	 * Dispatches on the row text. Tweet asks for confirmation first, and Facebook, Google+ and
	 * text-a-friend go through inviteFriends with modes 2, 3 and 1. The story and store entries
	 * open URLs, and the store URL is skipped when the application settings hold no link.
	 */
	private AdapterView.OnItemClickListener userSettingOptionsItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				final String selectedMenuAbsolute = (String) ((TextView) view)
						.getText();

				if (selectedMenuAbsolute
						.equals(MessagesConstants.SETTINGS_OPTION_TWEET_ABOUT_US)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		        	// The same tweet text is hardcoded in PostToTwitterAsyncTask, which is what
		        	// actually gets posted, so a change must be made in both places.
		        	String tweet = "Download #FitTrack by #FitApp (http://short.example/fitgame) and get rewarded for being active! #fitness #wellness #health";
					builder.setMessage(tweet).setCancelable(true).setPositiveButton(MessagesConstants.POST, new DialogInterface.OnClickListener() {
		           
		           @Override
				public void onClick(DialogInterface dialog, int id) {
		               postToTwitter();
		           }
		       })
		       .setNegativeButton(MessagesConstants.CANCEL, new DialogInterface.OnClickListener() {
		           
		           @Override
				public void onClick(DialogInterface dialog, int id) {
		               //Cancel Click Event
		           }
		       });
		        
		        final AlertDialog alert = builder.create();
		        alert.setCanceledOnTouchOutside(true);
		        alert.show();
				}
				else
					if (selectedMenuAbsolute
							.equals(MessagesConstants.SETTINGS_OPTION_SHARE_ON_FACEBOOK)) {
						inviteFriends(2);
						
					}
				else
					if (selectedMenuAbsolute
							.equals(MessagesConstants.SETTINGS_OPTION_SHARE_ON_GOOGLE)) {
						// Availability is checked again at click time, because the list entry was
						// added based on the state when the view was built.
						int status = GooglePlayServicesUtil
								.isGooglePlayServicesAvailable(mActivity);
						if (status != ConnectionResult.SUCCESS) {
							mActivity.showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
						} else {
							inviteFriends(3);
						}
					}
		
				else
					if (selectedMenuAbsolute
							.equals(MessagesConstants.SETTINGS_OPTION_TEXT_A_FRIEND)) {
						inviteFriends(1);
					}
					else if (selectedMenuAbsolute
							.equals(MessagesConstants.SETTINGS_OPTION_TELL_STORY)) {
						
						Funcs.openUrl(mActivity, "http://www.app.example/2014/05/want-hear-story/");
							
					}
			
					else if (selectedMenuAbsolute
							.equals(MessagesConstants.SETTINGS_OPTION_BUY_APPAREL)) {
						
						String storeLink = Factory.getApplicationSettings().storeLink;
						if (storeLink!=null) {
							Funcs.openUrl(mActivity, storeLink);
						}
							
					}
				

			} catch (Exception e) {

			}
		}
	};
	
	
	/**
	 * In the background it returns the cached shortened link unless no link is cached or
	 * imageUrlChanged is set. Otherwise it fills the template URL's placeholders, appends "&z=1",
	 * requests a shortened link through Model and caches it. It writes inviteLink as it goes, and
	 * onPostExecute then sends the result to the share method for the chosen mode.
	 */
	private class CreateBitlyUrlTask extends AsyncTask<Integer, Void, String>{

		public CreateBitlyUrlTask(){
			
		}
		
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes writes in the
		 * background step visible to onPostExecute. The default of 0 selects email.
		 */
		int option = 0;
		
		@Override
		protected String doInBackground(Integer... params) {
			option = params[0];
			String uuid = PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid");
			String link = PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "shortenedUrl");
	    	String longUrl = Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_LINK, mActivity.getApplicationContext());
	    	
	    	
        	if (link == null || link.equals("") || imageUrlChanged) {
        		String base64Uuid = null;
        		try {
        			base64Uuid = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
        		} catch (IOException e) {
        		}
        		// If the uuid cannot be converted, the cached link is used if there is one, and
        		// otherwise the template is returned with its placeholders unfilled;
        		// imageUrlChanged stays set.
        		if (base64Uuid == null) {
        			inviteLink = (link == null || link.equals("")) ? longUrl : link;
        			return inviteLink;
        		}
    			// Padding characters are escaped so they survive as a query value; for example
    			// "ab==" becomes "ab%3D%3D".
    			base64Uuid = base64Uuid.replace("=", "%3D");

	            longUrl = longUrl.replace("#Base64UUID#", base64Uuid);
	            String userImageUrl = "";
	            if(mUserInfo!=null)
	            {
		            if(mUserInfo.firstName!=null)
		    		{
		    			longUrl = longUrl.replace("#firstName#", mUserInfo.firstName);
		    		}
		            
		            if(mUserInfo.fbImageUrl!=null)
		    		{
		            	try {
		            		
		            		// double encoding of the image url
		            		userImageUrl = URLEncoder.encode(mUserInfo.fbImageUrl, "UTF-8");
		            		userImageUrl = URLEncoder.encode(userImageUrl, "UTF-8");
		            		
		            		longUrl = longUrl.replace("#imageURL#",userImageUrl);
		            	}catch(UnsupportedEncodingException e) {
		            		e.printStackTrace();
		            	}
		    		}
	            }
	    		longUrl = longUrl + "&z=1";
		        
	            
	            try {
	            	Model model = new Model(mActivity);
	            	// Sends the escaped uuid, userInfo's first name and the doubly encoded image
	            	// URL, which is an empty string when there is no image. If this call, the JSON
	            	// parse or a null userInfo throws, longUrl remains the filled template and
	            	// nothing is cached.
	            	String result = model.getBitlyUrl(base64Uuid,userInfo.firstName,userImageUrl);
	            	JSONObject resultJson = new JSONObject(result);
	    			longUrl = resultJson.getString("link");
	    			PreferenceHelper.putStringPreference(mActivity, "UserPreferences", "shortenedUrl", longUrl);
	            	imageUrlChanged = false;
	    		}
	    		catch(Exception e) {
	    			e.printStackTrace();
	    		}
            }else{
            	longUrl = link;
            }
        	inviteLink = longUrl;
			return longUrl;
		}
		
		@Override
		protected void onPostExecute(String link)
		{
			// Runs on the main thread with the link from doInBackground; modes outside 0 to 3 do
			// nothing.
			if (option == 0) {
				Funcs.openMailComposer(mActivity ,
						"",
                        Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_SUBJECT, mActivity.getApplicationContext()),
                        Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_BODY, mActivity.getApplicationContext()) + link);
				UserPreferencesConstants.EMAIL_SENT =true;
			}
			else if (option == 1) {
				openSmsIntent(link);	
			}
			else if (option == 2) {
				postToFacebook(link);	
			}
			else if (option == 3) {
				postToGooglePlus(link);	
			}
			
		}
	}
	/**
	 * tweeted and isDuplicate are set during doInBackground and read in onPostExecute to choose
	 * one of three toasts. TWEET_SENT is set from the background thread only when the tweet call
	 * returns without throwing.
	 */
	private class PostToTwitterAsyncTask extends AsyncTask<Void, Void, String>{

		boolean tweeted = true;
		boolean isDuplicate = false;
		public PostToTwitterAsyncTask(){
			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
	        try{
	        	String tweet = "Download #FitTrack by #FitApp (http://short.example/fitgame) and get rewarded for being active! #fitness #wellness #health";
	            TwitterHelper.tweet(tweet);
	        } 
	        catch(Exception e){
	        	e.printStackTrace();
	        	tweeted = false;
	        	// A duplicate is recognised only by this substring in the exception's text, so a
	        	// change in the helper's error wording would turn it into the generic failure
	        	// toast.
	        	if(e.toString().contains("Status is a duplicate."))
	        	{
	        		isDuplicate= true;
	        	}
	        }
	        if(tweeted)
	        {
	        	UserPreferencesConstants.TWEET_SENT = true;
	        }
	        return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if (tweeted) {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_PostedonTwitter, mActivity.getApplicationContext()), mActivity);
			}	
            else if (isDuplicate){
            	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Statusduplicate, mActivity.getApplicationContext()), mActivity);
            }
            else 
            {
            	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnecttoTwitter, mActivity.getApplicationContext()), mActivity);
            }
		}
	}
	/**
	 * Posts the custom action with the current inviteLink and the fixed picture through a blocking
	 * executeAndWait on the background thread. The response is only logged, so success or failure
	 * is not shown to the user. It relies on an active session.
	 */
	private class PostFB extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) {
			Bundle postParams = new Bundle();
	        postParams.putString("name", FacebookConstants.ADD_FRIEND_TITLE);
	    	postParams.putString("caption", FacebookConstants.ADD_FRIEND_CAPTION);
	    	postParams.putString("description", FacebookConstants.ADD_FRIEND_DESCRIPTION);
	    	postParams.putString("link", inviteLink);
	    	String picUrl = "https://s3.amazonaws.com/example-images/app_icon_250x250.png";
	    	postParams.putString("picture", picUrl);
			
	    	CompleteAction completeAction = GraphObject.Factory
	    		    .create(CompleteAction.class);
	    	
	    	 Request request = new Request(
		    	    Session.getActiveSession(),
		    	    "me/zaltato:complete",
		    	    postParams,
		    	    HttpMethod.POST);	
	
	    	request.setGraphObject(completeAction);
	    	Response response = request.executeAndWait(); 
	    	Log.e("","---> frm fb "+ response.toString());
			
			return null;
		}
	
	}
	
	
	/**
	 * Writes the mPoints log to external storage in the background and attaches the returned URI
	 * to the email. The tag passed to execute chooses the recipient: text equal to the
	 * EmailC_FEEDBACK resource gets the feedback address, and anything else the issues address.
	 */
	private class TransferFileAsyncTask extends AsyncTask<String, Void, Uri> {
		String option;
		Context context;
		
		public TransferFileAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Uri doInBackground(String... emapParams) {
			Uri logFileUri = null;
			option = emapParams[0];
			// Runs off the main thread because it writes a file; the URI it returns goes to
			// onPostExecute and is attached as it is.
			logFileUri = Logger.writemPointsLogFileToExternalStorage(Logger.getCompleteFileURImPointsLog());
			return logFileUri;
		}
		
		@Override
		protected void onPostExecute(Uri uri) {
			if(option.equals(Funcs.getValueFromString(R.string.EmailC_FEEDBACK, mActivity.getApplicationContext()))) {
				Funcs.openMailComposer(mActivity,
						Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_ADDRESS, mActivity),
						Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_SUBJECT, mActivity),
						Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_BODY, mActivity)+ Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity) +Logger.getFileHeader(userInfo, mActivity), uri);
			}
			else {

				Funcs.openMailComposer(mActivity ,
						Funcs.getValueFromString(R.string.EmailC_ISSUES_EMAIL_ADDRESS, mActivity.getApplicationContext()),
						Funcs.getValueFromString(R.string.EmailC_ISSUES_EMAIL_SUBJECT, mActivity.getApplicationContext()),
				        Funcs.getValueFromString(R.string.EmailC_ISSUES__EMAIL_BODY, mActivity.getApplicationContext()) + Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity.getApplicationContext()) + Logger.getFileHeader(userInfo, mActivity), uri );
			}
		}
	
	}
		
	/**
	 * For an opened session, a missing publish permission leads to the application's permission
	 * request activity with code 202. Otherwise ConnectToFacebook runs with the access token and
	 * reports back through handler. Any exception passed in is printed and its message shown as a
	 * toast, independently of the state branch.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session openedSession, SessionState state,
				Exception exception) {

			if (state.isOpened()) {
				try {
					String fbAccessTokenStr = openedSession.getAccessToken();
					// Checks the global active session rather than openedSession, which is the
					// same object when the login came from initFaceBookLogin, since that method
					// made it active.
					if(hasPublishPermission()==false){
						getZaltatoApplication().showFacebookPermissionRequestActivity(mActivity, 202); 
					}
					else{						
						new ConnectToFacebook(mActivity, getDataLayer().getUserInfo(), handler, fbAccessTokenStr, true, MessagesConstants.USER_RECONNECT_TO_FACEBOOK).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (exception != null) {
				exception.printStackTrace();
				try {
					Funcs.showShortToast(exception.getLocalizedMessage(),
							mActivity);
				} catch (Exception e) {
				}
			}
		}
	}	
	
	

}
