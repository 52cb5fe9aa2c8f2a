/*
 * Runs a screen for finding friends and inviting people. onCreateView binds the views, starts the
 * contact loading service when the shared contact list is not ready, prepares the loading popup
 * and wires the listeners. A search goes from validateSearch, which builds the query, to
 * SearchFriendAsyncTask, which draws rows whose buttons start InviteFriendTask. Invites go out by
 * SMS, email, Facebook, Twitter or the contact list. SMS, email and Facebook first get a cached
 * short link from CreateBitlyUrlTask. Channel success flags in UserPreferencesConstants are later
 * turned into reward events by checkForPostsAndBonusPointsToBeGiven. The contact popup is fed by a
 * polling runnable on handlerContacts that reads shared DisplayConstants state, and userInfo,
 * loaded in onResume, gates the invite buttons.
 */
package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.FacebookConnectActivity;
import com.zaltato.client.android.activities.FacebookPermissionRequestActivity;
import com.zaltato.client.android.activities.FacebookShareAppActivity;
import com.zaltato.client.android.activities.InviteContactFriendsInappActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.components.InviteFriendsDialog;
import com.zaltato.client.android.components.TransparentPanel;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.FriendSearch;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.LoadingContactService;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsFragment extends Fragment
{
	/**
	 * Static, so every instance of this fragment shares it, and it starts true in each process.
	 * While it is true, CreateBitlyUrlTask ignores any cached short link and asks for a new one.
	 * It is set false only after a shortened link has been stored.
	 */
	static boolean imageUrlChanged = true;
	AnimationDrawable frameAnimation;
	Button inviteContactsBtn;
	Button inviteTextBtn;
	Button inviteEmailBtn;
	Button inviteTwitterBtn;
	Button inviteFacebookBtn;
	Button searchFriendButton;
	Button searchAgainButton;
	
	ImageView searchInfo;
	
	EditText textEmailAddress;
	EditText textTwitterName;
	EditText textFirstName;
	EditText textLastName;
	
	TextView txtResultCount;
	
	InviteFriendsDialog inviteFriendsDialog;

	LinearLayout linearResult;
	LinearLayout linearSearchList;
	
	TableLayout tableSearch;
	
	/**
	 * Loaded by DatabaseUpdateAsyncTask from onResume. Until it is non-null, the text, email,
	 * Twitter and Facebook invite buttons ignore taps.
	 */
	UserInfo userInfo;
	
	View mainView;
	
	ProgressBar pbHeaderProgress;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	
	SlideMenuAdapter mCustomMenuAdapter;
	List<NXRMenuItem> mCustomMenuList;
	
	/**
	 * Contact loading panel and its widgets, shown while the polling runnable waits for the shared
	 * contact list.
	 */
	TransparentPanel popup;
	ProgressBar progressBarHorizontal;
	TextView txtProgressTitle, txtProgressContent, txtProgressInfo;
	
	private Animation animHide, animShow;
	
	/**
	 * Set true just before each feed post and false on any failure. The success toast and the
	 * FACEBOOK_SENT flag in the request callback depend on it still being true.
	 */
	boolean posted = true;
	
	/**
	 * Handles Facebook session changes started by initFaceBookLogin. Once the session is open it
	 * either asks for publish permission under REQUEST_CODE_FACEBOOK, whose result returns in
	 * onActivityResult, or connects the account at once. An exception reported with the state
	 * change is shown as a short toast.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,Exception exception) {
			if (state.isOpened()) {
				try {
					String access_token = session.getAccessToken();
					
					// Without publish_actions the connect step is deferred to the
					// REQUEST_CODE_FACEBOOK branch of onActivityResult, which runs it only if
					// permission is granted.
					if(!hasPublishPermission())
						getZaltatoApplication().showFacebookPermissionRequestActivity(getActivity(), REQUEST_CODE_FACEBOOK);
					else{
						new ConnectToFacebook(getActivity(), getDataLayer().getUserInfo(), handler, access_token,true,MessagesConstants.USER_RECONNECT_TO_FACEBOOK).execute();				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
			if(exception != null){
				 exception.printStackTrace();
				 try {
						// Guarded because getActivity() returns null if the fragment has been
						// detached before the callback fires.
						Funcs.showShortToast(exception.getLocalizedMessage(), getActivity());
					} catch (Exception e) {
					}
			}	
		}		
	};
	
	// Invitation link
	public String inviteLInk;
	
	/**
	 * Built once in initcomponents and shared by every avatar load: placeholder image, memory and
	 * disk caching.
	 */
	DisplayImageOptions imageLoaderDefaultOptions;
	
	/**
	 * Target pixel size from Funcs.getFriendProfilePicResolution. It stays 0 if that lookup
	 * throws. It is used both in the Facebook picture URL and as the image loader's minimum size.
	 */
	private int avatarImageWidth;
	private int avatarImageHeight;
	
	/**
	 * Time of the last userInfo load in milliseconds. Starting at 130000000 means the first
	 * onResume sees a gap far above the 360000 ms threshold, so the load runs on the first resume.
	 */
	private long dbUpdateTime;
	
	FragmentActivity mActivity;
	
	/**
	 * Last percentage pushed to the horizontal progress bar by the polling runnable.
	 */
	int progress = 0;
	
	String progressMessage = "";
	
	private NxrActionBarMenuHelper mActionBarHelper;
	
	/**
	 * no indexes the next contact name to show in the loading popup. It keeps counting across
	 * polls and is never reset, so each name is shown once per fragment instance.
	 */
	int no = 0, i = 0;
	
	/**
	 * Snapshots of the shared list size and the expected total, taken on each poll; their ratio
	 * drives the progress bar.
	 */
	long contactsSize = 0, totalContacts = 0;
	
	/**
	 * loadingComplete turns true once CONTACT_LIST is set and is never reset, so any later poll
	 * goes straight to teardown.
	 */
	boolean loadingComplete = false,keepWaiting; 
	
	/**
	 * Request codes routed in onActivityResult. The publish permission activity uses the literal
	 * 123 instead of a named constant.
	 */
	private static final int REQUEST_CODE_FACEBOOK = 202;
	private static final int REQUEST_INVITE_FRIENDS = 999;
	private static final int REQUEST_CODE_SHOW_FACEBOOK_DIALOG = 302;
	
	// Invitation channels handled by CreateBitlyUrlTask
	private static final int INVITE_OPTION_EMAIL = 0;
	/**
	 * Passed as the single argument of CreateBitlyUrlTask and compared in its onPostExecute to
	 * pick the channel that receives the link.
	 */
	private static final int INVITE_OPTION_SMS = 1;
	private static final int INVITE_OPTION_FACEBOOK = 2;
	
	/**
	 * Handler for the contact polling runnable, bound to the looper of the thread that creates the
	 * fragment. onDestroyView removes its pending posts.
	 */
	final Handler handlerContacts = new Handler();
	public Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	
        	// Polls the shared contact loader every 100 ms. Each pass shows one more name (index
        	// no) when one is available and posts itself again. Once CONTACT_LIST is
        	// set the loop ends and the popup and service are shut down.
        	totalContacts = DisplayConstants.totalContacts;
        	// A null shared list counts as size 0, so the branch below waits instead of indexing
        	// into it.
        	contactsSize = DisplayConstants.contacts == null ? 0 : DisplayConstants.contacts.size();
			if (DisplayConstants.CONTACT_LIST!=null) {
				loadingComplete = true;
			}else{
				// Marks loading as in progress, so that initPopup in a later view of this fragment
				// reopens the popup.
				DisplayConstants.contactIsLoading = true;
				// If no has reached the current list size while CONTACT_LIST is still null, this
				// pass shows no new name and simply polls again.
				if (no<contactsSize) {
					
					// no is below contactsSize, which was read from this same list, so the index
					// exists.
					txtProgressInfo.setText(Funcs.getValueFromString(R.string.IFA_LoadingContacts, getActivity().getApplicationContext())+ " "+DisplayConstants.contacts.get(no).getName());
					// Percentage of the expected total loaded so far; for example, 50 of 200
					// contacts gives (int)(50/200.0*100) = 25. With totalContacts at 0 the double
					// division gives NaN or infinity, which the int cast turns into 0 or
					// Integer.MAX_VALUE.
					progress=(int)(1*contactsSize/(double)totalContacts*100);
					progressBarHorizontal.setProgress(progress);
					// The repost comes before no advances, so the next pass shows the following
					// name 100 ms later.
					handlerContacts.postDelayed(runnable, 100);
					no++;
					
					// Picks up contacts added while this pass ran; the next pass reads the size
					// again in any case.
					if(DisplayConstants.contacts.size()>contactsSize)
        			{
        				contactsSize = DisplayConstants.contacts.size();
        				
        			}
					
				} else {
					handlerContacts.postDelayed(runnable, 100);
				}
			}
        	// Teardown runs once loading is complete. The try also absorbs failures when
        	// getActivity() is null after detaching.
        	try {
        		if(loadingComplete){
        			DisplayConstants.contactIsLoading = false;
        			pbHeaderProgress.setVisibility(View.GONE);
    	    		popup.setVisibility(View.GONE);
    	    		getActivity().stopService(new Intent(getActivity(), LoadingContactService.class));
    	    		// Clearing showPrompt lets the contacts button open the invite screen on its
    	    		// next tap.
    	    		DisplayConstants.showPrompt =  false;
            	}
			} catch (Exception e) {
			}       	
        }
    };
		
	public void initNavigationDrawerMenu()
    {
	
    }
	
	
	/**
	 * Must run after mainView is inflated, since every lookup goes through it. initPopup and
	 * setListeners then rely on the fields bound here.
	 */
	private void initcomponents() {
		dbUpdateTime = 130000000L;
		setUserAvatarWidthAndHeight();
		
		// The placeholder avatar is shown while an image loads, for an empty URI and on failure.
		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)			
			.showImageForEmptyUri(R.drawable.no_avatar_image)
			.showImageOnFail(R.drawable.no_avatar_image)
			.showStubImage(R.drawable.no_avatar_image)
			.build();
		
		searchFriendButton = (Button)mainView.findViewById(R.id.searchFriendButton);
		inviteContactsBtn = (Button)mainView.findViewById(R.id.inviteContactsBtn);
		inviteTextBtn = (Button)mainView.findViewById(R.id.inviteTextBtn);
		inviteEmailBtn = (Button)mainView.findViewById(R.id.inviteEmailBtn);
		inviteTwitterBtn = (Button)mainView.findViewById(R.id.inviteTwitterBtn);
		inviteFacebookBtn = (Button)mainView.findViewById(R.id.inviteFacebookBtn);
		
		textEmailAddress = (EditText)mainView.findViewById(R.id.textEmailAddress);
		textTwitterName = (EditText)mainView.findViewById(R.id.textTwitterName);
		textFirstName = (EditText)mainView.findViewById(R.id.textFirstName);
		textLastName = (EditText)mainView.findViewById(R.id.textLastName);

		searchInfo = (ImageView)mainView.findViewById(R.id.searchInfo);
		
		txtResultCount = (TextView)mainView.findViewById(R.id.txtResultCount);
		linearResult = (LinearLayout)mainView.findViewById(R.id.linearResult);
		
		searchAgainButton = (Button)mainView.findViewById(R.id.searchAgainButton);
		
		tableSearch = (TableLayout)mainView.findViewById(R.id.tableSearch);
		linearSearchList = (LinearLayout)mainView.findViewById(R.id.linearSearchList);
		
		pbHeaderProgress = (ProgressBar)mainView.findViewById(R.id.pbHeaderProgress);
		
		//Contact loading popup
		popup = (TransparentPanel)mainView.findViewById(R.id.popup_window);
		txtProgressInfo = (TextView)mainView.findViewById(R.id.txtProgressInfo);
		progressBarHorizontal = (ProgressBar)mainView.findViewById(R.id.progressBar);
		
		//Find Friends
		txtProgressTitle = (TextView)mainView.findViewById(R.id.txtProgressTitle);
		txtProgressContent = (TextView)mainView.findViewById(R.id.txtProgressContent);
		
		// Starts the loader service only when the shared list is missing. The polling runnable and
		// the contacts button stop it once the list exists.
		if(DisplayConstants.CONTACT_LIST==null){
			getActivity().startService(new Intent(getActivity(), LoadingContactService.class));
		}
		
		initNavigationDrawerMenu();
	}

	/**
	 * Reuses the active Facebook session or creates and registers a new one. A session that is
	 * neither opened nor closed is opened for read with READ_PERMISSIONS. Any other session goes
	 * through openActiveSession with the login UI allowed. In both cases statusCallback gets the
	 * resulting state change.
	 */
	public void initFaceBookLogin()
	{
		try 
		{
			Session session = Session.getActiveSession();
			if (session == null) {
				session = new Session(getActivity());
			}
			Session.setActiveSession(session);
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(getActivity())
						.setCallback(statusCallback)
						.setPermissions(Arrays.asList(FacebookConstants.READ_PERMISSIONS)));
			} else {
				Session.openActiveSession(getActivity(), true, statusCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
		
	private void setListeners() 
	{	
		// Each of the four fields runs validateSearch on the keyboard's search action. Any other
		// action returns false, so the default editor handling proceeds.
		textEmailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			    @Override	       
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	validateSearch();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		textTwitterName.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			    @Override	       
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	validateSearch();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		textFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			    @Override	       
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	validateSearch();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		textLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			    @Override	       
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	validateSearch();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// Restores the search form and clears old results. The no-results view and the
		// REQUEST_INVITE_FRIENDS result run the same four steps.
		searchAgainButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0){
				
				tableSearch.setVisibility(View.VISIBLE);
				searchFriendButton.setVisibility(View.VISIBLE);
				linearResult.setVisibility(View.GONE);
				linearSearchList.removeAllViews();
			}
		});
				
		searchFriendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0){		
				validateSearch();
			}
		});
		
		searchInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showInfoDialog(MessagesConstants.FIND_FRIEND_INFO);			
			}
		});
		
		// showPrompt keeps a second tap from starting another flow while one is active. When the
		// list is not ready, the popup and polling runnable take over and the runnable later
		// clears showPrompt, so a further tap opens the invite screen. When the list is ready, the
		// service is stopped and the invite screen opens at once.
		inviteContactsBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				try {

					boolean showPrompt = DisplayConstants.showPrompt; 
					
					if (showPrompt == false) {

						DisplayConstants.showPrompt = true;
				    
						if(DisplayConstants.CONTACT_LIST==null){
				    		pbHeaderProgress.setVisibility(View.VISIBLE);
				    		popup.setVisibility(View.VISIBLE);
			    			popup.startAnimation(animShow); 
				    		handlerContacts.post(runnable);
			    		}else{
			    			pbHeaderProgress.setVisibility(View.GONE);
							popup.setVisibility(View.GONE);
							try {
								getActivity().stopService(new Intent(getActivity(), LoadingContactService.class));
							} catch (Exception e) {
							}
							DisplayConstants.showPrompt =  false;
							Intent intent=new Intent(getActivity(), InviteContactFriendsInappActivity.class);
							getActivity().startActivity(intent);
			    		}
					}
				} catch (Exception e) {
				}			
			}
		});		
		
		inviteTextBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Every invite channel logs an InviteFriends analytics event with its channel name
				// and the host activity's class name, ends the analytics session and then
				// continues. The source entry is left out if looking up the activity throws.
				if (userInfo != null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("channel", "TextMessage");
					try {
						map.put("source", getActivity().getLocalClassName());
					} catch (Exception e) {
					}
					FlurryHelper.logEvent("A:InviteFriends",map);
					FlurryHelper.endSession(getActivity());
					// SMS, email and Facebook first obtain the invite link through
					// CreateBitlyUrlTask, which opens the channel when it finishes.
					inviteFriends(INVITE_OPTION_SMS);	
				}				
			}
		});
		
		inviteEmailBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {	
				if (userInfo != null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("channel", "Email");
					try {
						map.put("source", getActivity().getLocalClassName());
					} catch (Exception e) {
					}
					FlurryHelper.logEvent("A:InviteFriends",map);
					FlurryHelper.endSession(getActivity());					
					inviteFriends(INVITE_OPTION_EMAIL);
				}
			}
		});
		
		inviteTwitterBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if (userInfo != null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("channel", "Twitter");
					try {
						map.put("source", getActivity().getLocalClassName());
					} catch (Exception e) {
					}
					FlurryHelper.logEvent("A:InviteFriends",map);
					FlurryHelper.endSession(getActivity());				
					// Twitter needs no link from CreateBitlyUrlTask; postToTwitter posts a fixed
					// text.
					postToTwitter();		
				}
			}
		});
		
		inviteFacebookBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if (userInfo != null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("channel", "Facebook");
					try {
						map.put("source", getActivity().getLocalClassName());
					} catch (Exception e) {
					}
					FlurryHelper.logEvent("A:InviteFriends",map);
					FlurryHelper.endSession(getActivity());		
					inviteFriends(INVITE_OPTION_FACEBOOK);
				}
			}
		});
	}
	
	private void removeError(TextView widget) 
	{
		widget.setError(null);
	}
	
	/**
	 * Shows the error on the field and moves focus to it, so when several fields fail, the last
	 * one checked keeps the focus.
	 */
	private void setError(TextView widget, String message) 
	{
		widget.setError(message);
		widget.requestFocus();
	}
	
	/**
	 * Logs the tap as an analytics event with a fixed source, then shows a cancellable message
	 * dialog whose OK button only closes it.
	 */
	private void showInfoDialog(String message){
		
		Map<String, String> map = new HashMap<String, String>();
		String from = "Find Friends";
		
		map.put("source", from);
		FlurryHelper.logEvent("A:InformationTapped", map);
		AlertDialog.Builder info = new AlertDialog.Builder(getActivity());
		info.setCancelable(true);
		info.setMessage(message);
		info.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int which) {
	       }
	    });
    final AlertDialog alert = info.create();
    alert.setCanceledOnTouchOutside(true);
    alert.show();
	}
	
	/**
	 * Builds an "&"-joined query from every filled field, with URL-encoded values. For example,
	 * email "a@b" and first name "Jo" give "emailAddress=a%40b&firstName=Jo". Each filled field
	 * needs at least two characters, and the email needs an '@'. Any failing field shows its error
	 * and blocks the search.
	 */
	private void validateSearch()
	{
		String searchValue  = "";
		// Holds the outcome of the last non-empty field checked. With error still false, it equals
		// FIND_FRIEND_PEOPLE_FOUND exactly when at least one field was filled, and stays
		// FIND_FRIEND_NO_RESULT_FOUND on an empty form.
		String message = MessagesConstants.FIND_FRIEND_NO_RESULT_FOUND;
		boolean error = false;
				
		// A one-character email fails the length check. A longer one must also contain '@': "ab"
		// fails and "a@" passes.
		if (!textEmailAddress.getText().toString().equals("")){	
			if (textEmailAddress.getText().toString().length()<2)
			{
				message = MessagesConstants.FIND_FRIEND_INVALID_EMAIL;
				setError(textEmailAddress, message);
				error = true;
			}
			else
			{
				if (textEmailAddress.getText().toString().contains("@"))
				{
					message = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
					searchValue = "emailAddress=" + encodeSearchValue(textEmailAddress.getText().toString());
					removeError(textEmailAddress);
				}
				else
				{
					message = MessagesConstants.FIND_FRIEND_INVALID_EMAIL;
					setError(textEmailAddress, message);
					error = true;
				}
			}
		}		
		
		if (!textTwitterName.getText().toString().equals("")){	
			if (textTwitterName.getText().toString().length()<2)
			{
				message = MessagesConstants.FIND_FRIEND_INVALID_TWITTER_NAME;
				setError(textTwitterName, message);
				error = true;
			}
			else
			{
				message = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
					
				// Adds '&' only when an earlier field has already put a pair in the query.
				if (!searchValue.equals(""))
					searchValue = searchValue + "&";
				
				searchValue = searchValue + "twitterName="+ encodeSearchValue(textTwitterName.getText().toString());
				removeError(textTwitterName);
			}
		}	

		if (!textFirstName.getText().toString().equals("")){	
			if (textFirstName.getText().toString().length()<2)
			{
				message = MessagesConstants.FIND_FRIEND_INVALID_FIRST_NAME;
				setError(textFirstName, message);
				error = true;
			}
			else
			{
				message = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
					
				if (!searchValue.equals(""))
					searchValue = searchValue + "&";
				
				searchValue = searchValue + "firstName="+ encodeSearchValue(textFirstName.getText().toString());
				removeError(textFirstName);
			}
		}
		
		if (!textLastName.getText().toString().equals("")){	
			if (textLastName.getText().toString().length()<2)
			{
				message = MessagesConstants.FIND_FRIEND_INVALID_LAST_NAME;
				setError(textLastName, message);
				error = true;
			}
			else
			{
				message = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
					
				if (!searchValue.equals(""))
					searchValue = searchValue + "&";
				
				searchValue = searchValue + "lastName="+ encodeSearchValue(textLastName.getText().toString());
				removeError(textLastName);
			}
		}
		
		// Old results are cleared before every attempt, including a blocked one.
		linearSearchList.removeAllViews();
		
		
		if (error == false)
		{
			// Skipped when every field is empty, so an empty form just leaves the list blank.
			if (message.equals(MessagesConstants.FIND_FRIEND_PEOPLE_FOUND))
				new SearchFriendAsyncTask(searchValue).execute();
		}
		else
		{

			// On any validation error the no-result text stands in place of results, next to the
			// field errors.
			TextView noResults = new TextView(getActivity());
			noResults.setText(Funcs.getValueFromString(R.string.find_frnds_no_result, getActivity().getApplicationContext()));
			noResults.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_title_large));
			noResults.setTextColor(getResources().getColor(R.color.dark_grey));
			
			linearSearchList.addView(noResults);
		}
	}
	
	/**
	 * Java requires every platform to support UTF-8, so the fallback that returns the raw value is
	 * not reached.
	 */
	private String encodeSearchValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	//Invite Friends
	private void inviteFriends(int requestcode){
		// requestcode is one of the INVITE_OPTION values; the task fetches or reuses the link and
		// then opens that channel.
		new CreateBitlyUrlTask().execute(requestcode);     
	}
	
	/**
	 * Produces the invite link on a background thread and opens the chosen channel on the main
	 * thread. The link is cached in the shortenedUrl entry of the UserPreferences preferences and
	 * reused until imageUrlChanged is set again.
	 */
	private class CreateBitlyUrlTask extends AsyncTask<Integer, Void, String>
	{ 
		protected ProgressDialog progressDialog = null;
		int requestcode = 0;
		
		 protected String doInBackground(Integer... args)
		 { 
			 // Kept on the task because onPostExecute only receives the link and must still know
			 // which channel to open.
			 requestcode = args[0];	 
			 
			String uuid = PreferenceHelper
					.getStringPreference(getActivity(),
							"UserPreferences",
							"uuid");
			
			String shortenedUrl = PreferenceHelper
					.getStringPreference(getActivity(),
							"UserPreferences",
							"shortenedUrl");
			
			String shareInviteFriendLinkNotes = Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_LINK,getActivity().getApplicationContext());
			
			// Checking if url already exists then no need to shorten again
			if (shortenedUrl == null || shortenedUrl.equals("")||imageUrlChanged) 
			{
				String contentNotes = null;
				try {
					contentNotes = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
				} catch (IOException e) {
				}
				// Without the encoded uuid no link can be built. The cached link is returned if
				// there is one, and otherwise the unfilled template string.
				if (contentNotes == null)
					return (shortenedUrl == null || shortenedUrl.equals("")) ? shareInviteFriendLinkNotes : shortenedUrl;
				// Percent-encodes every '=' in the encoded uuid as %3D so it can sit inside a URL
				// query.
				contentNotes = contentNotes.replace("=", "%3D");
				// Fills the #Base64UUID# placeholder of the template string, and the #firstName#
				// placeholder when a first name is known.
				String nxrurl = shareInviteFriendLinkNotes.replace("#Base64UUID#",contentNotes);
				String fbImageUrl="";
				if(userInfo !=null){
					if (userInfo.firstName != null) {
						nxrurl = nxrurl.replace("#firstName#", userInfo.firstName);	
					}	
					if(userInfo.fbImageUrl !=null){
						try {
							// Encoded twice, so a '/' becomes %2F and then %252F; the value is
							// still encoded after one decoding step.
							fbImageUrl = URLEncoder.encode(URLEncoder.encode(userInfo.fbImageUrl, "UTF-8"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Asks the model for a short link and takes its link field. On any failure in this
				// block the filled-in long link is returned instead, and neither the cache nor
				// imageUrlChanged changes.
				try {
						Model m = new Model(getActivity());
						String body = m.getBitlyUrl(contentNotes, userInfo.firstName, fbImageUrl);						
				        JSONObject jObject = new JSONObject(body);
						nxrurl = jObject.getString("link");
						PreferenceHelper.putStringPreference(getActivity(),"UserPreferences","shortenedUrl",nxrurl);
						imageUrlChanged = false;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				return nxrurl;
			}
			else
			{
				return shortenedUrl;
			}
	    }
	 
		 protected void onPostExecute(String body){         		 
			 	try {
			 		// Guarded because progressDialog stays null if creating it failed in
			 		// onPreExecute.
			 		progressDialog.dismiss();
				} catch (Exception e) {
				}
			 	
				if (requestcode == INVITE_OPTION_EMAIL)
				{
					Funcs.openMailComposer(getActivity(), "", Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_SUBJECT,getActivity().getApplicationContext()), Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_BODY,getActivity().getApplicationContext()) + body);
					// EMAIL_SENT is set as soon as the composer opens. The reward for it is posted
					// the next time checkForPostsAndBonusPointsToBeGiven runs.
					UserPreferencesConstants.EMAIL_SENT = true;
				}
				else if (requestcode == INVITE_OPTION_SMS)
				{
					openSmsIntent(body);
				}
				else if (requestcode == INVITE_OPTION_FACEBOOK)
				{
					// The link is kept in inviteLInk because postToFacebook, reached later through
					// onActivityResult code 123, posts this same link.
					inviteLInk = body;
					facebookRequset();					
				}
		 }
		 
		 protected void onPreExecute() {
			
			 super.onPreExecute();
			 try {
					// Runs on the main thread before doInBackground, so the dialog is up while the
					// link is fetched.
					progressDialog = Funcs.getProgressDialog(getActivity());
				} catch (Exception e) {
				}
			}
	}
	
	/**
	 * Opens the messaging app prefilled with the SMS text, a space and the link. SMS_SENT is set
	 * only when the activity starts. If no app handles the intent, a toast is shown and the flag
	 * stays unset.
	 */
	private void openSmsIntent(String urlToBeSent)
	{
		String uuid = PreferenceHelper.getStringPreference(getActivity(), "UserPreferences", "uuid");	
		
		String base64UUID = null;
		try {
			base64UUID = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
		} catch (IOException e1) 
		{
		}
		if (base64UUID != null)
			base64UUID = base64UUID.replace("=", "%3D");
		
		String smsMessage = Funcs.getValueFromString(R.string.APPC_ZALTATO_SMS_TEXT,getActivity().getApplicationContext()) + " " +urlToBeSent;
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("sms_body",smsMessage); 
		smsIntent.setType("vnd.android-dir/mms-sms");
		
		try
		{
			getActivity().startActivity(smsIntent);
		}
		catch(Exception ex)
		{
			Toast.makeText(getActivity(), Funcs.getValueFromString(R.string.Toast_SMSapplicationnotavailable, getActivity().getApplicationContext()), Toast.LENGTH_LONG).show();
			return;
		}
		
		UserPreferencesConstants.SMS_SENT = true;
	}
	
	/**
	 * Opens a Facebook requests dialog on the active session, with mActivity as host and the
	 * caption from FacebookConstants as its message.
	 */
	private void facebookRequset() {
		
		  Bundle params = new Bundle();
		  params.putString("title","Send a Request");
		  params.putString("message",FacebookConstants.ADD_FRIEND_CAPTION);
		  
		  WebDialog dialog = new WebDialog.RequestsDialogBuilder(mActivity,
		          Session.getActiveSession(), params).setOnCompleteListener(
		          new WebDialog.OnCompleteListener() {

		              @Override
		              public void onComplete(Bundle values,
		                      FacebookException error) {
		            	  Log.e("","---------> completed");
		                  if (error != null) {
		                          Toast.makeText(mActivity,
		                                  "Request sent!", 
		                                  Toast.LENGTH_SHORT).show();
		                  }
		              }

		          }).build();
		  dialog.show();
	}
	
	/**
	 * False when there is no active session; otherwise checks the session's granted permissions
	 * for publish_actions.
	 */
	private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
	
	/**
	 * Posts the invite link to the user's feed when logged in with publish permission. Otherwise
	 * it hands over to connectToFacebookAndPostInvite, which first gets the login or the
	 * permission. Without a network connection only a toast is shown.
	 */
	private void postToFacebook(String postToLink)
	{
		if (Funcs.isInternetReachable(mActivity)) 
		{	
			if(!FacebookHelper.isLoggedIn(mActivity) || !hasPublishPermission()){
				Log.e("","----> method 3");
				connectToFacebookAndPostInvite();
			}else{
				Log.e("","-----> method2");
				posted = true;
				Bundle params = new Bundle();
				 params.putString("name", FacebookConstants.ADD_FRIEND_TITLE);
				    params.putString("caption", FacebookConstants.ADD_FRIEND_CAPTION);
				    params.putString("description", FacebookConstants.ADD_FRIEND_DESCRIPTION);
				    params.putString("message", "");
				    params.putString("link", postToLink);
				    
			try {	   
			    // Runs when the feed request finishes. Success sets FACEBOOK_SENT for a later
			    // reward and shows a toast; an error shows its message.
			    Request.Callback callBack = new Request.Callback() 
			    {
					@Override
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();
			            
			            if(error != null) {
			            	posted = false;
			            	Log.e("","------> error "+error.getErrorMessage());
			            	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Couldnotpost, mActivity.getApplicationContext())+error.getErrorMessage(), mActivity);
			            } else {
			            	
			            	if(posted){
			            		UserPreferencesConstants.FACEBOOK_SENT = true;
				            	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_PostedFacebook, mActivity.getApplicationContext()), mActivity);
			            	}
			            }
					}
				};
				
		        // The request is sent only while an active session exists. Without one, nothing is
		        // posted and no toast appears.
		        Session sessionn = Session.getActiveSession();        
		        if(sessionn != null)
		        {    
		        	Request request = new Request(sessionn, "me/feed", params, HttpMethod.POST, callBack);
		        	RequestAsyncTask task = new RequestAsyncTask(request);
		        	task.execute();
		        }
				} catch (Exception e) {
					posted = false;
	            	Log.e("","------> error ");
	            	Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Couldnotpost, mActivity.getApplicationContext())+e.getMessage(), mActivity);
				}
			}			
		}
		else
		{
			Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnectFacebook, mActivity.getApplicationContext()), mActivity);
		}
	}
	
	/**
	 * TwitterHelper.activity is set first so the helper has the current activity. When the user is
	 * not logged in, the login activity opens instead of posting.
	 */
	private void postToTwitter()
	{
		TwitterHelper.activity = getActivity();
		if (Funcs.isInternetReachable(getActivity()))
		{
			if (TwitterHelper.isLoggedIn())
			{
				new PostToTwitterAsyncTask().execute();
			}
			else
			{
				getZaltatoApplication().showTwitterLoginActivity(getActivity(), false, true);
			}
		}
		else
		{
			Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnecttoTwitter, getActivity().getApplicationContext()), getActivity());
		}
	}
	
	//Show progress Dialog
		private class PostToTwitterAsyncTask extends AsyncTask<Void, Void, String>
		{
			/**
			 * tweeted starts true and turns false on any failure. isDuplicate separates a repeated
			 * status from other failures when choosing the toast.
			 */
			ProgressDialog _progressDialog;
			boolean tweeted = true;
			boolean isDuplicate = false;
			/**
			 * Runs on the calling thread, the click handler, so the progress dialog and the reward
			 * check happen before the tweet. If either throws, tweeted is false from the start and
			 * the result is reported as a failure.
			 */
			public PostToTwitterAsyncTask()
			{
				try 
				{
					_progressDialog = ProgressDialog.show(getActivity(), MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE, MessagesConstants.LOADING);
					checkForPostsAndBonusPointsToBeGiven();
				}
				catch(Exception ex)
				{
					tweeted = false;	
				}
			}

			@Override
			protected String doInBackground(Void... params) 
			{
				try
				{
					// Posts a fixed text. An exception whose text contains "Status is a
					// duplicate." marks the failure as a duplicate.
					TwitterHelper.tweet("Download #NexTrack by #Zaltato (http://invite.example/fitgame) and get rewarded for being active! #fitness #wellness #health");
				}
				catch(Exception ex)
				{
					tweeted = false;
					if(ex.toString().contains("Status is a duplicate."))
						isDuplicate = true;
				}
				
				if(tweeted)
				{
					// TWEET_SENT is read and cleared by checkForPostsAndBonusPointsToBeGiven on
					// its next run, which posts the reward event.
					UserPreferencesConstants.TWEET_SENT = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) 
			{				
				_progressDialog.dismiss();
				if(tweeted)
				{
					Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_PostedonTwitter, getActivity().getApplicationContext()), getActivity());	
				}
				else
				{
					if(isDuplicate)
						Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Statusduplicate, getActivity().getApplicationContext()), getActivity());
					else
						Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CouldnotconnecttoTwitter, getActivity().getApplicationContext()), getActivity());
				}
			}
			
		}
		
		/**
		 * Each channel flag is cleared when read, even with the mPoints preference off. Only with
		 * mPoints on does a set flag post one InviteFriend event, so one call can post up to four
		 * events. Reward results come back through handler. A pending postInvite from
		 * FacebookConnectActivity then restarts the Facebook connect flow.
		 */
		private void checkForPostsAndBonusPointsToBeGiven() {
			if (UserPreferencesConstants.EMAIL_SENT) {
				UserPreferencesConstants.EMAIL_SENT = false;
				if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints")) {
					NXRRewardsManager rewardsManager = new NXRRewardsManager(getActivity());
					rewardsManager.setCallBackHandler(handler);
					rewardsManager.postEvent("InviteFriend");
				}
			}
			if (UserPreferencesConstants.SMS_SENT) {
				UserPreferencesConstants.SMS_SENT = false;
				if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints")) {
					NXRRewardsManager rewardsManager = new NXRRewardsManager(getActivity());
					rewardsManager.setCallBackHandler(handler);
					rewardsManager.postEvent("InviteFriend");
				}
			}
			if (UserPreferencesConstants.TWEET_SENT) {
				UserPreferencesConstants.TWEET_SENT = false;
				if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints")) {
					NXRRewardsManager rewardsManager = new NXRRewardsManager(getActivity());
					rewardsManager.setCallBackHandler(handler);
					rewardsManager.postEvent("InviteFriend");
				}
			}
			if (UserPreferencesConstants.FACEBOOK_SENT) {
				UserPreferencesConstants.FACEBOOK_SENT = false;
				if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints")) {
					NXRRewardsManager rewardsManager = new NXRRewardsManager(getActivity());
					rewardsManager.setCallBackHandler(handler);
					rewardsManager.postEvent("InviteFriend");
				}
			}
			if (FacebookConnectActivity.postInvite) {
				FacebookConnectActivity.postInvite = false;
				connectToFacebookAndPostInvite();
			}
		}

		/**
		 * Not logged in: starts login, which continues through statusCallback. Logged in without
		 * publish permission: opens the permission activity with request 123, whose result makes
		 * onActivityResult call postToFacebook. Logged in with permission: nothing happens here.
		 */
		private void connectToFacebookAndPostInvite() {
			if (Funcs.isInternetReachable(getActivity())) {
				if (!FacebookHelper.isLoggedIn(getActivity())) {
					initFaceBookLogin();
				} else if (!hasPublishPermission()) {
					startActivityForResult(new Intent(getActivity(), FacebookPermissionRequestActivity.class), 123);
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(), Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getActivity().getApplicationContext()), Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Sends a friend request for one search result in the background and shows the server's
		 * message. userId is read from the uuid preference when the task is built, on the calling
		 * thread.
		 */
		private class InviteFriendTask extends AsyncTask<Void, Void, String> {
			String response;
			
			private final String friendId;
			
			protected final String userId;
			
			public InviteFriendTask(Activity activity, String friendId) {
				super();
				this.friendId = friendId;
				userId = PreferenceHelper.getStringPreference(getActivity(),
						"UserPreferences",
						"uuid");
			}
			
			@Override
			protected String doInBackground(Void... args) {
				Map<String, String> map = new HashMap<String, String>();			
					
				map.put("channel", "Search result");
				try {
					map.put("source", "FindFriends screen");
				} catch (Exception e) {
				}
				// Logged from the background thread, before the request is sent.
				FlurryHelper.logEvent("A:InviteFriends",map);
	
				
				try {
					String webServiceURL = APIConstants.SOCIAL_BEFRIEND_URL + "123456789";
	
					JSONObject postJson = new JSONObject();
		
					// The body pairs a befriend URL built from the Base64 form of the user's uuid
					// with the target friendID. Any exception, including a failed conversion,
					// gives an empty response.
					String objectRep = "nxr://appUser/befriend#uuid="+CustomBase64NXRScheme.convertHexUUIDToBase64String(userId);
					postJson.put("url", objectRep);
					postJson.put("friendID", friendId);
	
					response = WebServiceHelper.INSTANCE.postOnWebService(webServiceURL, postJson.toString(),userId);
	
				} catch (Exception e) {
					response = "";
				}
				return response;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				try {
					if(mActionBarHelper!=null){
							mActionBarHelper.hideProgressBar();
					}
				} catch (Exception e) {
				}
				
				// An empty or null response means the request did not complete. A non-empty one is
				// parsed and its message field, if present, is shown; text that is not JSON is
				// ignored.
				if(result == null || result.equals(""))
				{
					Funcs.showLongToast(Funcs.getValueFromString(R.string.Toast_Friendrequestfailed, getActivity().getApplicationContext()), getActivity());
					
				}
				else
				{
					try {
						JSONObject resultJSON = new JSONObject(result);
						
						if (resultJSON.has("message"))
						{
							String message = resultJSON.getString("message");
	
							Funcs.showLongToast(message, getActivity());
						}
					} catch (JSONException e) {
					}				}
			}
			@Override
			protected void onPreExecute() {
				try {
					// Shown only when an action bar helper is set; failures while showing it are
					// ignored.
					if(mActionBarHelper!=null)
						mActionBarHelper.showProgressbar();
				} catch (Exception e) {
				}
				
			}
		}
	
	
	/**
	 * Reloads userInfo from the data layer off the main thread. onPostExecute stamps dbUpdateTime
	 * whatever the result, so after a failed load the next try also waits for the 360000 ms
	 * window.
	 */
	protected class DatabaseUpdateAsyncTask extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params){
			try{
				userInfo = getDataLayer().getUserInfo();
			}
			catch (Exception e){
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result){
			dbUpdateTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Runs the friend search for the query from validateSearch and draws the results.
	 * doInBackground fills friendList, existingFriendList and errorText, and onPostExecute reads
	 * them on the main thread.
	 */
	protected class SearchFriendAsyncTask extends AsyncTask<Void, Void, Boolean>{
		String searchValue = "";
		ArrayList<FriendSearch> friendList = null;
		ArrayList<FriendSearch> existingFriendList = null;
		String errorText = null;
		SearchFriendAsyncTask(String searchValue)
		{
			this.searchValue = searchValue;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				if(mActionBarHelper!=null)
					mActionBarHelper.showProgressbar();
			} catch (Exception e) {
			}
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params){
			
			try{
				
				// The reply may carry notYetFriends, existingFriends and error together; each key
				// present is parsed on its own.
				String result = getDataLayer().getFriendSearchList(searchValue);
				JSONObject rootJSONObject = new JSONObject(result);
				
				if (rootJSONObject.has("notYetFriends"))
				{
					JSONArray notYetFriendsList = rootJSONObject.getJSONArray("notYetFriends");
					friendList = getDataLayer().parseSearchFriend(notYetFriendsList);
				}
				
				if (rootJSONObject.has("existingFriends"))
				{
					JSONArray existingFriendsList = rootJSONObject.getJSONArray("existingFriends");
					existingFriendList = getDataLayer().parseExistingFriend(existingFriendsList);
				}
				
				if (rootJSONObject.has("error"))
				{
					JSONObject errorResult = rootJSONObject.getJSONObject("error");

					int statusCode = 0;
					
					if (errorResult.has("statusCode"))
					{
						statusCode = errorResult.getInt("statusCode");
						
						if (errorResult.has("errorMessage"))
						{
							String errorMessage = errorResult.getString("errorMessage");
							
							// Only status code 555 with a message sets errorText. Any other error
							// leaves it null, and the result count is shown.
							if (statusCode == 555 && errorMessage != null)
								errorText = errorMessage;
						}
					}
				}
				
			}		
			catch (Exception e){
				// A failure anywhere (request, JSON or parsing) shows the same no-results view.
				errorText = MessagesConstants.FIND_FRIEND_NO_RESULT_FOUND;
				return false;
			}

			return true;
		}
		@Override
		protected void onPostExecute(Boolean result){
			try {
				if(mActionBarHelper!=null){
						mActionBarHelper.hideProgressBar();	
				}
				// Hides the keyboard; the try also covers a null current focus.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);	
			} catch (Exception e) {
			}
			
			
			// Rows are rebuilt from scratch on each result.
			linearSearchList.removeAllViews();
		
			if (friendList != null)
			{
				// Not-yet friends get an invite button that opens the confirmation dialog for that
				// friend's id.
				for (int i=0; i<friendList.size(); i++)
				{	
					final FriendSearch friend = friendList.get(i);
					
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.item_friend_search, null, false);

					TextView name = (TextView)view.findViewById(R.id.textName);
					name.setText(friend.firstName + " " + friend.lastName);

					ImageView imageView = (ImageView)view.findViewById(R.id.friendImage);
					populateAvatarImage(friend.imageUrl, imageView, friend.fbID);
					
					Button inviteButton = (Button)view.findViewById(R.id.inviteButton);
					inviteButton.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View arg0) {
							Dialog dialog = getInviteFriendDialog(getActivity(), friend.id);
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					});
					linearSearchList.addView(view);
				}
			}
			
			if (existingFriendList != null)
			{		
				// The header is added only when at least one existing friend is present.
				if(existingFriendList.size()>0){
					TextView textExist = new TextView(getActivity());
					textExist.setText(Funcs.getValueFromString(R.string.find_frnds_exist_frnds, getActivity().getApplicationContext()));
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0,5,0,0);
					textExist.setLayoutParams(params);
					
					textExist.setTextColor(getResources().getColor(R.color.dark_grey));
					textExist.setBackgroundColor(getResources().getColor(R.color.off_white));
					
					textExist.setPadding(10, 10, 10, 10);
					textExist.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
					
					linearSearchList.addView(textExist);	
				}
																
				for (int i=0; i<existingFriendList.size(); i++)
				{	
					final FriendSearch friend = existingFriendList.get(i);
					
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.item_friend_search, null, false);

					TextView name = (TextView)view.findViewById(R.id.textName);
					name.setText(friend.firstName + " " + friend.lastName);

					ImageView imageView = (ImageView)view.findViewById(R.id.friendImage);
					populateAvatarImage(friend.imageUrl, imageView, friend.fbID);
					
					Button inviteButton = (Button)view.findViewById(R.id.inviteButton);
					// Existing friends cannot be invited again; tapping the row opens their
					// profile instead.
					inviteButton.setVisibility(View.GONE);
					view.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View arg0) {
							
							getZaltatoApplication().showFriendProfileActivity(getActivity(), friend.id, 1);
						}
					});
					linearSearchList.addView(view);
				}
			}
			
			// With errorText set, the no-results view replaces the form. Its message becomes
			// errorText only when that text contains "Too many results"; otherwise the layout's
			// own text stays.
			if (errorText != null)
			{
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.item_no_results_found, null, false);

				TextView textMessage = (TextView)view.findViewById(R.id.textMessage);
				if (errorText.contains("Too many results"))
				{
					textMessage.setText(errorText);
				}
				
				Button inviteBtn = (Button)view.findViewById(R.id.inviteButton);
				Button searchAgainBtn = (Button)view.findViewById(R.id.searchAgainBtn);
				
				inviteBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
						
						// The fields are cleared first, so the form is empty when the user comes
						// back from the invite screen.
						textEmailAddress.getText().clear();
						textTwitterName.getText().clear();
						textFirstName.getText().clear();
						textLastName.getText().clear();
						
						Intent intent=new Intent(getActivity(), InviteContactFriendsInappActivity.class);
						getActivity().startActivityForResult(intent, REQUEST_INVITE_FRIENDS);
					}
				}); 		
				
				searchAgainBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
						
						tableSearch.setVisibility(View.VISIBLE);
						searchFriendButton.setVisibility(View.VISIBLE);
						linearResult.setVisibility(View.GONE);
						linearSearchList.removeAllViews();
					}
				});
				
				tableSearch.setVisibility(View.GONE);
				searchFriendButton.setVisibility(View.GONE);
				
				linearSearchList.addView(view);
				
			}
			else
			{
				// Counts existing plus not-yet friends: 2 existing and 3 not-yet give "5 results".
				// A null list adds nothing.
				int count = 0;
				try {
					linearResult.setVisibility(View.VISIBLE);
					tableSearch.setVisibility(View.GONE);
					
					if (existingFriendList != null)
						count = count + existingFriendList.size();
							
					if (friendList != null)
						count = count + friendList.size();

				} catch (Exception e) {
				}	

				
				searchFriendButton.setVisibility(View.GONE);
				txtResultCount.setText(count + " " + "results");
			}
		}
	}
	
	/**
	 * Routes activity results. 123 posts the saved invite link. REQUEST_CODE_FACEBOOK connects the
	 * account once permission is granted. REQUEST_CODE_SHOW_FACEBOOK_DIALOG records a share and
	 * runs the reward check. REQUEST_INVITE_FRIENDS restores the search form. The action bar
	 * progress is hidden for every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Checked apart from the else-if chain; 123 matches none of the other codes.
		if(requestCode==123){
			postToFacebook(inviteLInk);
		}
		if (requestCode == REQUEST_CODE_FACEBOOK) {
			// Success is RESULT_PERMISSION_GRANTED together with the requestSatatus extra set to true.
			boolean status = data.getBooleanExtra("requestSatatus", false);
			if (resultCode == FacebookPermissionRequestActivity.RESULT_PERMISSION_GRANTED
					&& status) {
				try {
					String access_token = FacebookHelper .getAccessToken(getActivity());
					new ConnectToFacebook(getActivity(), getDataLayer().getUserInfo(), handler, access_token,true, MessagesConstants.USER_RECONNECT_TO_FACEBOOK).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (requestCode == REQUEST_CODE_SHOW_FACEBOOK_DIALOG) {
			boolean status = data.getBooleanExtra("requestSatatus", false);
			if (resultCode == FacebookShareAppActivity.RESULT_SHARED	&& status) {
				Funcs.showShortToast(MessagesConstants.POSTED_ON_FACEBOOK,getActivity());
				
				// Set just before the reward check, so this share is rewarded at once when mPoints
				// is on.
				UserPreferencesConstants.FACEBOOK_SENT = true;
				
				checkForPostsAndBonusPointsToBeGiven();
			}
		}
		else if (requestCode == REQUEST_INVITE_FRIENDS)
		{
			tableSearch.setVisibility(View.VISIBLE);
			searchFriendButton.setVisibility(View.VISIBLE);
			linearResult.setVisibility(View.GONE);
			linearSearchList.removeAllViews();
		}
		if (mActionBarHelper!=null){
			mActionBarHelper.hideActionBarProgress();
		}
	}
	
	/**
	 * Builds a confirmation dialog. Only its positive button starts InviteFriendTask for friendId;
	 * Cancel just closes it.
	 */
	public Dialog getInviteFriendDialog(final Activity myActivity,final String friendId) {

		  DialogInterface.OnClickListener reviewButton = new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		       new InviteFriendTask(myActivity, friendId).execute();
		   }
		  };


		  return new AlertDialog.Builder(myActivity)
		  .setCancelable(true)
		  .setTitle("Add friend?")
		  .setMessage(
		    "Are you sure you want to send a friend request to this user? Upon confirmation you will see them in your friends list."
		  )
		  .setPositiveButton("Send Request", reviewButton)
		  .setNegativeButton("Cancel", null)
		  .create();
		 
	}
	
	/**
	 * Both helpers cast the host activity's Application, so they work only while the fragment is
	 * attached.
	 */
	private DataLayer getDataLayer(){
		return ((ZaltatoApplication) this.getActivity().getApplication()).getDataLayerInstance();
	}
	
	private ZaltatoApplication getZaltatoApplication(){
		return ((ZaltatoApplication) this.getActivity().getApplication());
	}

	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host must be a FragmentActivity or this cast throws. mActivity serves the Facebook
		// dialog and feed paths.
		this.mActivity = (FragmentActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Inflated without a parent. The three init steps then run in order: views are bound, the
		// popup uses those views, and the listeners attach to them.
		mainView = inflater.inflate(R.layout.find_friends, null);
		
		initcomponents();
		initPopup();
		setListeners();
		
		return mainView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		FlurryHelper.startSession(getActivity());
		FlurryHelper.logEvent("V:FindFriends");	
		
		// Reloads userInfo when more than 360000 ms, that is six minutes, have passed since the
		// last load.
		long timeSinceLastUpdate = System.currentTimeMillis() - dbUpdateTime;
				
		if (timeSinceLastUpdate > 360000L){
			new DatabaseUpdateAsyncTask().execute();
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onDestroyView(){
		// Stops contact polling so no pending pass updates views that are being destroyed.
		handlerContacts.removeCallbacks(runnable);
		super.onDestroyView();
	}
	
	@Override
	public void onStop(){
		FlurryHelper.endSession(getActivity());
		super.onStop();
		
		if (mActionBarHelper!=null)
		{
			// Closes the action bar menu when leaving the screen, after ending the analytics
			// session.
			mActionBarHelper.closeMenu();
		}
	}
	
	ImageView mPointsImage;
	/**
	 * Shows the achievement animation when the mPoints preference is on and the rewards user has
	 * at least one unclaimed achievement.
	 */
	public void setUnclaimedAchivement(Activity activity){
		if (PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints")) {
			NXRRewardsManager rewardsManager = new NXRRewardsManager(getActivity());
			if (rewardsManager.getSessionUser().getUnclaimedAchievementCount() > 0) {
				showMPointsAnimation();
			}
		}
	}
	
	/**
	 * The frame animation in the image's background starts 500 ms after this call and runs 5000 ms
	 * more before mPointsAnimationEndTask stops it and hides the image.
	 */
	private void showMPointsAnimation() {
		mPointsImage = (ImageView) mainView.findViewById(R.id.mPointsImage);
		mPointsImage.setVisibility(View.VISIBLE);
		mPointsImage.setBackgroundResource(R.drawable.animation_list);
		frameAnimation=(AnimationDrawable) mPointsImage.getBackground();
		new Handler().postDelayed(mPointsAnimationStartTask, 500);
	}
	
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	private static final int SESSIONM_USER_UPDATED = 189;
	private static final int FLOATING_TOAST_MESSAGE = 4;
	private static final int TOAST_MESSAGE = 5;
	/**
	 * Receives messages from ConnectToFacebook and the rewards manager. A user update rechecks
	 * unclaimed achievements. The two toast codes read their text from the ToastMessage entry of
	 * the message bundle: one shows a standard toast, the other uses the application's floating
	 * text activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SESSIONM_ACHIEVEMENT_UPDATED:
				if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints")) {
				}
				break;
			case SESSIONM_USER_UPDATED:
				if (PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints")) {
					setUnclaimedAchivement(getActivity());
				}
				break;
				
			case TOAST_MESSAGE:
				Toast.makeText(getActivity(), msg.getData().getString("ToastMessage"), Toast.LENGTH_SHORT).show();
				
				break;
			case FLOATING_TOAST_MESSAGE:
				((ZaltatoApplication) getActivity().getApplication()).showFloatingTextActivity(getActivity(), msg.getData().getString("ToastMessage"));

				break;
			default:
				break;
		
			}
		}
	};
	
	private Runnable mPointsAnimationStartTask = new Runnable() {
		
		@Override
		public void run() {
			frameAnimation.start();
			new Handler().postDelayed(mPointsAnimationEndTask, 5000);
		}
	};
	
	private Runnable mPointsAnimationEndTask = new Runnable() {
		
		@Override
		public void run() {
			frameAnimation.stop();
			mPointsImage.setVisibility(View.GONE);
		}
	};
	
	
	public void setUserAvatarWidthAndHeight(){
		try {
			// iconPx holds the width, then the height. On any exception both keep their current
			// values, which are 0 at first.
			int iconPx[] = Funcs.getFriendProfilePicResolution(getActivity());
			avatarImageWidth = iconPx[0];
			avatarImageHeight = iconPx[1];
		} catch (Exception e) {
		}					
	}
	
	private void populateAvatarImage(String imageUrl, final ImageView imageView, String facebookId){
		
				// A non-null Facebook id replaces imageUrl with the Graph API picture URL at the
				// avatar size; width 100 and height 100 give a URL ending in
				// picture?width=100&height=100.
				if(facebookId!=null){
					try {
						URL fbImageURL = new URL("https://graph.facebook.com/" + "v2.1" + "/" + facebookId + "/picture?width="+avatarImageWidth+"&height="+avatarImageHeight);
						imageUrl = fbImageURL.toString();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				try {
					// The URL is stored as the view's tag, so a finished load is applied only
					// while the view still expects that URL; a null tag gets the placeholder.
					imageView.setTag(imageUrl);				
					ImageSize minImageSize = new ImageSize(avatarImageWidth, avatarImageHeight);
					ImageLoader.getInstance().loadImage(imageUrl, minImageSize, imageLoaderDefaultOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String url, View view) {
							imageView.setImageResource(R.drawable.no_avatar_image);
						}

						@Override
						public void onLoadingComplete(String url, View view,Bitmap bitmap) {
							
							if(imageView.getTag() != null) {

								if(imageView.getTag().equals(url)){
									imageView.setImageBitmap(bitmap);
								}
							}else{
								imageView.setImageResource(R.drawable.no_avatar_image);
							}						

						}
						@Override
						public void onLoadingFailed(String url, View view,FailReason reason) {
							imageView.setImageResource(R.drawable.no_avatar_image);
						}
						@Override
						public void onLoadingCancelled(String url, View view) {

						}
					});
				} catch (Exception e) {

				}
	}
	
	/**
	 * The popup starts hidden. If an earlier run left contactIsLoading set and the list is still
	 * null, the popup is shown again. Polling resumes only when a partial contacts list already
	 * exists.
	 */
	private void initPopup() 
	{
		pbHeaderProgress.setVisibility(View.GONE);
		popup.setVisibility(View.GONE);
		animShow = AnimationUtils.loadAnimation( getActivity(), R.anim.popup_show);
	    animHide = AnimationUtils.loadAnimation( getActivity(), R.anim.popup_hide);
	    
	    if(DisplayConstants.CONTACT_LIST==null){
	    	if(DisplayConstants.contactIsLoading){
	    		pbHeaderProgress.setVisibility(View.VISIBLE);
	    		popup.setVisibility(View.VISIBLE);
	    		popup.startAnimation(animShow);
	    		if(DisplayConstants.contacts!=null){
	        		handlerContacts.post(runnable);
	        	}	
	    	}
	    }
	    
	}
	
	
	
}
