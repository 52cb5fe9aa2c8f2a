/*
 * Lists the saved, unsubmitted exercise sessions held by SavedActivitiesController. Tapping one
 * opens a dialog to submit, resume, adjust or delete it. Submitting posts any stored comment, then
 * runs SubmitExerciseAsyncTask, which sends the session in the background while a progress dialog
 * fills. On success it parses the winnings and saves them under the "winningsDetails" preferences.
 * For US or CA users with instant rewards on, executeRewardsFlow then works through a vendor list
 * built from the winnings: Kiip, MediaBrix or a Facebook interstitial, one step at a time, with
 * each SDK callback moving to the next step. The successful path finishes in
 * continueDialogDismissal, either from a reward callback or from a 10-second timeout; it logs
 * mPoints actions, may call Garmeza, clears exercise data and hands control back to
 * ContainerActivity.
 */
package com.zaltato.client.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.lootsiehybrid.Garmeza;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.components.ExerciseListItem;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.KiipHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.MpointsCheckService;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.lorlanix.CommentUtils;
import com.lorlanix.entity.Comment;
import com.lorlanix.entity.Entity;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.comment.CommentAddListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * The fragment itself is the listener for the Facebook interstitial, Garmeza and MediaBrix
 * callbacks. Its own View.OnClickListener body is empty, because list rows and dialog buttons get
 * separate listeners.
 */
public class SavedListFragment extends Fragment implements View.OnClickListener, InterstitialAdListener, IAchievementReached, IAdEventsListener
{

    /**
     * Created in onCreateView. continueDialogDismissal logs mPoints actions only when both this
     * and activity are non-null.
     */
    NXRRewardsManager nxr;

	/**
	 * Position of the tapped entry in the array from getSavedActivitiesList. All four dialog
	 * buttons read this field, so they act on the same entry.
	 */
	int selectedActivity;	
	private SavedActivitiesController savedActivitesController;
	/**
	 * Set when the options dialog opens. onResume passes this field to continueDialogDismissal.
	 */
	ExerciseSession session;
	ArrayList<Exercise> completeExerciseList;
	UserInfo userInfo;
	
	LinearLayout layoutExerciseList;
	
	FragmentActivity mActivity;
	View mainView;

	/**
	 * Set by SubmitExerciseAsyncTask only when the server returned a non-empty result. The reward
	 * callbacks and the timeout pass it to continueDialogDismissal.
	 */
	ExerciseSession _session;
	
	private NxrActionBarMenuHelper mActionBarHelper;
	private Menu mOptionsMenu;
	
    private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	SlideMenuAdapter mCustomMenuAdapter;
	List<NXRMenuItem> mCustomMenuList;

    InterstitialAd interstitialAd;
	/**
	 * Built in the SubmitExerciseAsyncTask constructor. The progress bar and text view are looked
	 * up inside it, and later code dismisses it from several places, each inside its own try.
	 */
	Dialog customProgress;
	ProgressBar progressBarHorizontal;
	TextView txtProgressInfo;
	public Activity activity;
	/**
	 * Raw server map for the last submit. It is null when the server answered with a "serverError"
	 * entry, because it is copied from _winnings, which stays null in that case.
	 */
	HashMap<String,Object> response_winnings;
    public Winnings winning;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment. The
	 * runnables that doInBackground posts here therefore run on that thread, not on the background
	 * thread.
	 */
	final Handler handlerprogressvalue = new Handler();
	/**
	 * Carries the 10-second RewardsMaxTimeRunnable posted after a successful submit.
	 */
	final Handler RewardsUpdateMaxTimeHandler = new Handler();


	/**
	 * RewardsShowed becomes true when a reward screen pauses the fragment (see onPause) or when
	 * continueDialogDismissal runs; the timeout checks it. RewardsInitializationStart is set in
	 * onPostExecute, so onPause counts only pauses after a successful submit.
	 */
	boolean RewardsShowed = false;
	boolean RewardsInitializationStart = false;
	/**
	 * Set just before the task starts and cleared on every call to continueDialogDismissal.
	 */
	boolean isSubmitExerciseOnProcess=false;
	boolean resumedExercise=false;
	String mCountyCode;


	//Kiip Rewards Variables and Mediabrix Variables
    private int rewardExecutionIndex = 0;    
	boolean isKiipRedeemed = false; 
	/**
	 * Vendor codes in server order: 1 Kiip, 2 MediaBrix, 4 Facebook interstitial.
	 */
	private ArrayList <Integer> rewardKeys = new ArrayList<Integer>(); 
	/**
	 * isMediabrixReadyToShow and isMediaBrixUnAvailable record what the SDK has reported.
	 * doShowMediabrixAd marks that the flow is waiting on MediaBrix, so a later onAdReady shows
	 * the ad or a later onAdUnavailable skips to the next vendor.
	 */
	boolean isMediabrixReadyToShow = false;
	boolean doShowMediabrixAd = false;
	boolean isMediaBrixUnAvailable = false;
	boolean isMediabrixRewardReceived = false;
	/**
	 * Used by handler message 2 when winnings carry no rewards string: the first such message sets
	 * it and the second one ends the flow.
	 */
	boolean isDismissWinningsViewIfNoReward=false;
	private boolean isContinueDialodCalled = false;

	private boolean isOnPostExecute = false;  
	
	/**
	 * Written in doInBackground right before each publishProgress and read in onProgressUpdate.
	 * The text shown is whatever was written last.
	 */
	String progressMessage="";
	//Garmeza
	private boolean garmezaCallisMade=false;
	
    private HashMap<String,Object> response_winnings_for_garmeza= null;

    /**
     * Set when the Facebook interstitial is dismissed. onResume consumes it and runs
     * continueDialogDismissal there.
     */
    boolean callDialogDismissal = false;

    
    //////////////////////-----------------COMMON START ------------------//////////////////////////////
    
	private class SubmitExerciseAsyncTask  extends AsyncTask<Integer,Integer,Void> 
	{
		/**
		 * On a non-empty server result exactly one of errorCode and _winnings is set. If the
		 * result is null or empty, both stay null, and onPostExecute reports that as a connection
		 * error.
		 */
		String errorCode;
		HashMap<String, Object> _winnings;
		ExerciseSession session;
		Context _context;
		
		public SubmitExerciseAsyncTask(Context context) {
			this._context = context;
			// set up progress dialog
			try
			{
				// Start initializing session for flurry...
				FlurryHelper.startSession(mActivity);				
				// Any failure building or showing the dialog is swallowed, so the submission still
				// goes ahead.
				customProgress = Funcs.getCustomProgressDialog(mActivity);
				txtProgressInfo = (TextView) customProgress.findViewById(R.id.txtProgressInfo);
				progressBarHorizontal = (ProgressBar) customProgress.findViewById(R.id.progressBarHorizontal);
				customProgress.show();
			}
			catch (Exception e)
			{
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// submit data to server
			progressMessage = Funcs.getValueFromString(R.string.SRA_PRO1, mActivity.getApplicationContext());
			publishProgress(20);
			
			session = savedActivitesController.getActivity(params[0]);
			progressMessage = Funcs.getValueFromString(R.string.SRA_PRO2, mActivity.getApplicationContext());
			publishProgress(40);
	
			// Schedules 50 ticks at 500 ms intervals, covering 0 to 24.5 s, so the bar creeps
			// forward during the blocking submit. For example, starting from 40, the 25th tick (at
			// 12 s) brings it to 90 and the later ticks change nothing.
			for (int i=0;i<50;i++)
			{
				handlerprogressvalue.postDelayed(handlerprogress, i * 500);
			}		
			
			// Blocking server call, given the index, the context and the "uuid" string from
			// "UserPreferences". Below, a null or empty map is treated as a failure with no error
			// code.
			HashMap<String, Object> result = savedActivitesController.submitSavedActivity(params[0],_context,PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid"));
			progressMessage = Funcs.getValueFromString(R.string.SRA_PRO3, mActivity.getApplicationContext());						
				if (result != null && result.size() > 0) {
					// parameters for the send-data event
					Map<String, String> paramMap = new HashMap<String, String>(); 
					// The Flurry parameters are built inside a try. A null session or userInfo
					// only drops the remaining entries; the event is still logged below.
					try{
						if(session != null)
						{
							paramMap.put("activity", session.exerciseActivity);
						}
						paramMap.put("name", userInfo.userID);
						paramMap.put("secondsExercised", String.valueOf(session.secondsExercised));						
					} 
                    catch(Exception e)
                    {			
                    }
					
					if (result.containsKey("serverError")) 
					{
						errorCode = result.get("serverError").toString();
					} 
					else 
					{ 
						_winnings = result;
					}
					// Copies the result and session to fragment fields so reward callbacks that
					// fire after this task has finished can still reach them.
					response_winnings = _winnings;
					_session=session;
					progressMessage = Funcs.getValueFromString(R.string.SRA_PRO4, mActivity.getApplicationContext());						
					publishProgress(90);
					FlurryHelper.logEvent("V:Nxr.SendData", paramMap);
				}
				
		
			return null;
		}
	
	
		@Override
		protected void onPostExecute(Void result) {
			// Closes the Flurry session opened in the constructor.
			FlurryHelper.endSession(mActivity);
			
			if (_winnings != null) {

				                // Arms the reward timeout: unless something sets RewardsShowed
				                // within 10 s, RewardsMaxTimeRunnable ends the flow itself.
				                RewardsShowed = false;
								RewardsInitializationStart = true;
								RewardsUpdateMaxTimeHandler.postDelayed(RewardsMaxTimeRunnable, 10 * 1000);  								
								// Each time is read with the stored pattern "MM/dd/yyyy HH:mm:ss
								// Z" by the inner call, then written by the outer call in the
								// "yyyy-MM-dd'T'HH:mm:ss'Z'" pattern in the Etc/UTC zone.
								_winnings.put("startTime",Funcs.getFormatedDate(
										Funcs.getFormatedDate(session.startTime, "MM/dd/yyyy HH:mm:ss Z"),
										"yyyy-MM-dd'T'HH:mm:ss'Z'", "Etc/UTC"));
								_winnings.put("endTime", Funcs.getFormatedDate(
										Funcs.getFormatedDate(session.endTime, "MM/dd/yyyy HH:mm:ss Z"),
										"yyyy-MM-dd'T'HH:mm:ss'Z'", "Etc/UTC"));
								// Added to the map before parseWinnings reads it.
								_winnings.put("exerciseId", session.id);

								winning = new Model().parseWinnings(_winnings);
																
	                            // Must run before executeRewardsFlow(0), which reads the keys
	                            // built here.
	                            addKeysToRewardList();	                            
	                            // Cases: US or CA with instant rewards on and InAppPurchase false
	                            // starts the reward flow. US or CA with rewards on and
	                            // InAppPurchase true calls neither branch, so the 10-second
	                            // timeout ends it. US or CA with rewards off, or any other
	                            // country, ends at once.
	                            if (mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")))
								{
	                            		if (isInstantRewardsOn() == true)
	                            		{
											if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "InAppPurchase") == false)
											{
												executeRewardsFlow(0);
											}
	                            		}
	                            		else
	                            		{	                            			
	                            			continueDialogDismissal(response_winnings,_session);
	                            		}
								}
	                            else
	                            {
	    							continueDialogDismissal(response_winnings,_session);
	                            }
								// Persists, under "winningsDetails", the session as JSON, its id,
								// the map's toString and the parsed Winnings as JSON.
								if(session != null)
									{
									Gson gson = new Gson();
								PreferenceHelper.putStringPreference(mActivity, "winningsDetails", "ExerciseSession", gson.toJson(session));
								}																	
							Gson gson = new Gson();
			                PreferenceHelper.putStringPreference(mActivity, "winningsDetails", "lastActivityID", session.id);
							PreferenceHelper.putStringPreference(mActivity, "winningsDetails", "winnings_hash", _winnings.toString());
							PreferenceHelper.putStringPreference(mActivity, "winningsDetails", "winnings", gson.toJson(winning));			 									 			
										
			} else
			{
				// Maps failures to messages: 403 is forbidden, 555 is overlapping sessions, any
				// other code gives the generic message, and no code at all gives the connection
				// message. Each branch dismisses the progress dialog before showing its alert.
				if (errorCode != null) {
					if (errorCode.equals("403"))
					{
						try
						{
							customProgress.dismiss();	
						}
						catch (Exception e)
						{
						}
						Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN,
								MessagesConstants.ERROR_USER_ACCOUNT_TITLE, mActivity);

					}
					else
						if (errorCode.equals("555"))
					{
						try
						{
							customProgress.dismiss();	
						}
						catch (Exception e)
						{
						}
						Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS,
								MessagesConstants.ERROR_SESSION_OVERLAPS_TITLE, mActivity);

					} else {
						try
						{
							customProgress.dismiss();	
						}
						catch (Exception e)
						{
						}
						Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED,
								MessagesConstants.ERROR_TITLE, mActivity);
					}
				} else {
					// for connection error..
					try
					{
						customProgress.dismiss();	
					}
					catch (Exception e)
					{
					}
					Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_CONNECTION_ERROR,
							MessagesConstants.ERROR_TITLE, mActivity);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			// Runs on the UI thread and shows the latest bar value and the shared progressMessage.
			progressBarHorizontal.setProgress(values[0]);
			txtProgressInfo.setText(progressMessage);
		}
	}
	
	/**
	 * Adds 2 per tick, but only while the bar is below 90. Ticks alone never complete the bar;
	 * only the timeout sets it to 100.
	 */
	public Runnable handlerprogress = new Runnable() {
		public void run() {
			try
			{
				if(progressBarHorizontal.getProgress() < 90)
				{
					progressBarHorizontal.setProgress(progressBarHorizontal.getProgress()+2);	
				}
			}
			catch(Exception e)
			{
				
			}

		}
	};
	
	
    /**
     * Posted 10 s after a successful submit. If RewardsShowed is already true it does nothing,
     * leaving the end of the flow to the reward callbacks.
     */
    public Runnable RewardsMaxTimeRunnable = new Runnable() {
		 
		@Override
		public void run() {
			try
			{
				if(RewardsShowed == false)
				{
					progressBarHorizontal.setProgress(100);
					Log.d("Rewards", "------->Killed Activity by handler");
					continueDialogDismissal(response_winnings,_session);
	            }
			}
			catch(Exception e)
			{
				
			}
		}
	};

	/**
	 * Receives the result of the leaderboard request made in reward case 1. rewardExecutionIndex
	 * was already advanced there, so onFailed moves straight to the next vendor.
	 */
	public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {

		@Override
		public void onFailed(Kiip kiip, Exception exception) {
			executeRewardsFlow(rewardExecutionIndex);
		}

		@Override
		@SuppressLint("NewApi")
		public void onFinished(Kiip kiip, Poptart poptart) {
			// Marks redemption so the dismiss listener logs a rejection only when nothing was
			// redeemed.
			kiip.setOnContentListener(new Kiip.OnContentListener() {
				@Override
				public void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature) {
					isKiipRedeemed = true;
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("vendor", "Kp");
					FlurryHelper.logEvent("A:Rewards.Unit.Confirmed", paramMap);
				}
			});
			if (poptart != null)
			{
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("vendor", "Kp");
				FlurryHelper.logEvent("A:Rewards.Unit.Available", paramMap);
				// The poptart is shown on the activity field only while the host activity is not
				// finishing. The show and dismiss listeners are attached after show() is called.
				if (!mActivity.isFinishing())
				{
					poptart.show(activity);
				}
				poptart.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("vendor", "Kp");
						FlurryHelper.logEvent("A:Rewards.Unit.Presented", paramMap);
					}
				});
				poptart.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("vendor", "Kp");
						FlurryHelper.logEvent("A:Rewards.Unit.Dismissed", paramMap);
						if (!isKiipRedeemed)
						{
							Map<String, String> rejectedMap = new HashMap<String, String>();
							rejectedMap.put("vendor", "Kp");
							FlurryHelper.logEvent("A:Rewards.Unit.Rejected", rejectedMap);
						}
						// Message 0 makes the handler call continueDialogDismissal on the
						// handler's thread.
						handler.sendEmptyMessage(0);
					}
				});
			}
			else
			{
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("vendor", "Kp");
				FlurryHelper.logEvent("A:Rewards.Unit.Unavailable", paramMap);
				// No poptart came back, so the flow moves on to the next vendor.
				executeRewardsFlow(rewardExecutionIndex);
			}
		}
	};

	// 0: reward closed, 1: MediaBrix reward received, 2: continue with the next reward
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is ignored while the instant-rewards preference is off.
			if (isInstantRewardsOn())
			{
				if (msg.what == 0)
				{
					continueDialogDismissal(response_winnings,_session);
				}
				else if (msg.what == 1)
				{
					UserPreferencesConstants.MEDIA_BRIX_BONUS = true;
					continueDialogDismissal(response_winnings,_session);
				}
				else if (msg.what == 2)
				{
					// With no rewards string, the first message 2 sets
					// isDismissWinningsViewIfNoReward and a second one ends the flow. With a
					// rewards string it tries the next vendor.
					if (winning.rewards == null && isInstantRewardsOn())
					{
						if (isDismissWinningsViewIfNoReward)
						{
							continueDialogDismissal(response_winnings,_session);
						}
						else
						{
							isDismissWinningsViewIfNoReward = true;
						}
					}
					else
					{
						executeRewardsFlow(rewardExecutionIndex);
					}
				}
			}
		}
	};
	 
    //////////////////////-----------------COMMON ENDS ------------------//////////////////////////////
    
    @Override
	public void onError(final Ad ad, AdError error) {
		// Ad error callback
		executeRewardsFlow(rewardExecutionIndex);
	   }

	/**
	 * The interstitial loaded by reward case 4 is shown as soon as it loads. A load error reaches
	 * onError above, which moves to the next vendor.
	 */
	@Override
	public void onAdLoaded(Ad ad) {
		// show ad
		interstitialAd.show();
	   }

	@Override
	public void onAdClicked(Ad ad) {
		// Ad clicked callback
	   }

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		
	}


	/**
	 * Does not end the flow here; onResume sees the flag and calls continueDialogDismissal.
	 */
	@Override
	public void onInterstitialDismissed(Ad ad) 
	{
		// Interstitial dismissed callback		
		callDialogDismissal=true;
	}

	/**
	 * Only the "Android_Rewards" placement counts. If case 2 is already waiting, the ad is shown
	 * now; otherwise case 2 shows it when reached.
	 */
	@Override
	public void onAdReady(String name) {
		if ("Android_Rewards".equals(name)) {
			isMediabrixReadyToShow = true;
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("vendor", "Mb");
			FlurryHelper.logEvent("A:Rewards.Unit.Available", paramMap);
			
			if (doShowMediabrixAd == true) {			
				showMediabrixAd();
			}		

		}
	}

 	/**
 	 * Lets a later case 2 skip MediaBrix at once. If case 2 is already waiting, the flow advances
 	 * here.
 	 */
 	@Override
 	public void onAdUnavailable(String placement) {
 		Map<String, String> paramMap = new HashMap<String, String>();
 		paramMap.put("vendor", "Mb");
 		FlurryHelper.logEvent("A:Rewards.Unit.Unavailable", paramMap);
 		isMediaBrixUnAvailable = true;
 		if (doShowMediabrixAd == true) {			
 				// Means mediabrix is called earlier and no ad is found
 				// we will goto next reward option
 			executeRewardsFlow(rewardExecutionIndex);
 		}	
 	}
	
	
	/** error callback methods **/
	@Override
    public void onGarmezaSuccess() {
	}
	/**
	 * These IAchievementReached callbacks are empty, so the outcome of Garmeza.AchievementReached
	 * never changes the flow.
	 */
	@Override
    public void onGarmezaFailed() {
	}
	@Override
    public void onGarmezaBarClosed() {
	}
	@Override
    public void onGarmezaBarExpanded() {
	}
	// callback when achievement is reached
	@Override
	public void onNotificationData(String result) {
	}
	
    /**
     * Texts passed with the MediaBrix load. For example, a MediaBrixBonus of "50" gives the
     * rewardText "50 XP"; a null bonus gives a fixed text.
     */
    private HashMap<String,String> createRewardsMbrixVars()
	 {
	 		HashMap <String,String> map = new HashMap<String,String>();
	 		String bonusValue = ((ZaltatoApplication) activity.getApplication())
	 									.getDataLayerInstance().getAppSettings().MediaBrixBonus;
	 		map.put("achievementText", "You rocked out that workout!");
	 		if(bonusValue != null)
	 		{
	 			map.put("rewardText", bonusValue+" XP"); 
	 		}
	 		else
	 		{
	 			map.put("rewardText", "Zaltato Reward"); 	
	 		}
	 		return map;
	 		
	 }

	/**
	 * Only records the confirmation. onAdClosed later reads it to choose which handler message to
	 * send.
	 */
	@Override
	public void onAdRewardConfirmation(String placement) 
	{
		isMediabrixRewardReceived = true;
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("vendor", "Mb");
		FlurryHelper.logEvent("A:Rewards.Unit.Confirmed", paramMap);		
	}

	/**
	 * Starts loading the rewards placement with the texts above; load exceptions are swallowed.
	 * Ready or unavailable is reported later through onAdReady or onAdUnavailable.
	 */
	@Override
	public void onStarted(String placement) {
		HashMap <String,String> map = createRewardsMbrixVars();
		
		try {
			MediabrixAPI.getInstance().load(mActivity, "Android_Rewards",map);
		} catch (Exception e) {
		}		
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("vendor", "Mb");
		FlurryHelper.logEvent("A:Rewards.Unit.Requested", paramMap);
	}
	

	/**
	 * If a reward was confirmed, sends message 1, which sets MEDIA_BRIX_BONUS before ending.
	 * Otherwise sends message 0 and logs a rejection. Dismissed is logged in both cases.
	 */
	@Override
	public void onAdClosed(String placement) {
		if (isMediabrixRewardReceived)
		{
			handler.sendEmptyMessage(1);
		}
		else
		{
			handler.sendEmptyMessage(0);
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("vendor", "Mb");
			FlurryHelper.logEvent("A:Rewards.Unit.Rejected", paramMap);
		}
		
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("vendor", "Mb");
		FlurryHelper.logEvent("A:Rewards.Unit.Dismissed", paramMap);
	}
	
	/**
	 * Rebuilds the saved list on each resume, then consumes the flag set when the Facebook
	 * interstitial was dismissed.
	 */
	public void onResume() {
		super.onResume();		
		try
		{
			MediabrixAPI.getInstance().onResume(mActivity);
		}catch(Exception e) {
		}
		populateSavedActivities();
		
        if(callDialogDismissal){
        	callDialogDismissal=false;
        	continueDialogDismissal(response_winnings,session);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		try
		{
			MediabrixAPI.getInstance().onPause(mActivity);
			// leaving while the screen is on during the rewards flow counts as rewards shown
			if (((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE)).isScreenOn() && !mActivity.isFinishing()
					&& RewardsInitializationStart)
			{
				RewardsShowed = true;
			}
		}catch(Exception e) {
		}
		FlurryHelper.endSession(mActivity);
	}

	/**
	 * MediaBrix is told before the fragment's own teardown.
	 */
	@Override
	public void onDestroy() {
		try
		{
			MediabrixAPI.getInstance().onDestroy(mActivity);
		}catch(Exception e) {
		}
		super.onDestroy();
	}
	
	
	/**
	 * Runs before onCreateView, so mActivity is already set for everything onCreateView uses.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		return;		
	}

	
	/**
	 * Returns the Facebook address when preferredEmail equals "fbEmailAddress", otherwise
	 * emailAddress. A null preferredEmail throws inside the try and yields "".
	 */
	private String getUserEmailId()
	{
		String userName = ""; 
		String preferredEmail = Factory.getUser().getUserInfo().preferredEmail;		
		try
		{
			if(preferredEmail.equals("fbEmailAddress"))
			{
				userName = Factory.getUser().getUserInfo().fbEmailAddress;
			}
			else{
					
				userName  = Factory.getUser().getUserInfo().emailAddress;
			}
		}catch(Exception e)
		{
			
		}
		return userName;
		
	}
	
	private ExerciseData getExerciseData() 
	{	
			return getZaltatoApplication().getExerciseDataInstance();
	}
	
	private void ClearExerciseData() 
	{
			getZaltatoApplication().clearExerciseData();
	}
	
	private ZaltatoApplication getZaltatoApplication() 
	{
			return (ZaltatoApplication) mActivity.getApplication();
	}
	
	/**
	 * A nonzero recorded duration means an exercise is running. The dialog then hides resume and
	 * adjust, and their handlers do nothing.
	 */
	private boolean isActivityInProgress() 
	{
		return getZaltatoApplication().getExerciseDataInstance().getExerciseDurationMillis() != 0l;
	}
	
	
	public void initNavigationDrawerMenu()
	{
	}
	
	/**
	 * Removes the comment stored under the activity id in the "exerciseComment" file. commit()
	 * writes synchronously.
	 */
	private void deleteSocializeComment(String activityID)
	{
		try
		{
			SharedPreferences prefs = mActivity.getSharedPreferences("exerciseComment", Context.MODE_PRIVATE);
			prefs.edit().remove(activityID).commit();
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Builds the options dialog for one saved entry. Which of resume and adjust is visible depends
	 * on how long ago the session ended.
	 */
	private void openSubmitActivityDialog(int selectedActivityID)
	{
		final Dialog dlgActivitySubmit = new Dialog(mActivity);
		dlgActivitySubmit.setContentView(R.layout.dialog_submit_saved_activity);
		dlgActivitySubmit.setTitle(MessagesConstants.SAVED_ACTIVITY_SUBMIT_DIALOG_TITLE);
		dlgActivitySubmit.setCancelable(true);
		dlgActivitySubmit.setCanceledOnTouchOutside(true);
		
		
		Button btnSubmitActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnSubmitActivity);
		Button btnResumeSavedActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnResumeSavedActivity);
		Button btnAdjustSavedActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnAdjustSavedActivity);
		Button btnDeleteActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnDeleteActivity);		
		selectedActivity = selectedActivityID;
		
		
		try
		{
			// Example: if the session ended at 10:00 and it is now 10:20, the cutoff is 10:05 and
			// 10:00 is earlier, so only adjust is shown. At 10:10 the cutoff is 9:55, so only
			// resume is shown. A failed lookup or date parse leaves both buttons at their layout
			// defaults.
			session = savedActivitesController.getActivity(selectedActivity);				
			Date endDatetime = Funcs.convertDateFromString(session.endTime);			

			Calendar cal=Calendar.getInstance();
			cal.setTime(endDatetime);
			
			Calendar calCutTime = Calendar.getInstance();
			calCutTime.add(Calendar.MINUTE, -15);
			
			if (isActivityInProgress())
			{
				btnResumeSavedActivity.setVisibility(View.GONE);
				btnAdjustSavedActivity.setVisibility(View.GONE);
			}
			else
				if (cal.getTimeInMillis() < calCutTime.getTimeInMillis())
				{
					btnResumeSavedActivity.setVisibility(View.GONE);
					btnAdjustSavedActivity.setVisibility(View.VISIBLE);
				}
				else
				{
					btnResumeSavedActivity.setVisibility(View.VISIBLE);
					btnAdjustSavedActivity.setVisibility(View.GONE);
				}
			
			
			// This check runs last, so a self-reported session never offers resume.
			if(session.isSelfReported == 1)
			{
				btnResumeSavedActivity.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				Log.e("","------> btn clkd");
				switch (v.getId()) {
				// Submitting also closes the dialog. Without a connection only a toast is shown.
				case R.id.btnSubmitActivity:
					if (Funcs.isInternetReachable(mActivity))
					{
						submitExercise(selectedActivity);		
					}
					else {
						Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_no_internet, mActivity.getApplicationContext()), mActivity);
					}
					
					dlgActivitySubmit.cancel();
					break;

				// Deletes the stored comment first, then finds the exercise type whose name
				// matches the saved session. It starts it with Resume true and the saved index, so
				// the exercise screen continues this entry. If no type matches, the dialog just
				// closes.
				case R.id.btnResumeSavedActivity:
					if (!isActivityInProgress()) {
						Bundle intentParams;
						ExerciseSession sessionForName = savedActivitesController
								.getActivity(selectedActivity);
						deleteSocializeComment(sessionForName.id);					
						String exerciseActivity = sessionForName.exerciseActivity;

						resumedExercise = true;
						if (completeExerciseList != null) 
						{
							for (Exercise e : completeExerciseList) 
							{
								Log.e("","------> going startd");
								if (e.name.contentEquals(exerciseActivity)) 
								{
									intentParams = new Bundle();

									intentParams.putString("ExerciseName",e.name);
									intentParams.putString("ExerciseDisplayName",e.displayName);
									intentParams.putInt("ExerciseDP",e.dp);
									intentParams.putDouble("ExerciseAT",e.at.floatValue());
									intentParams.putBoolean("ExerciseIsDistanceBased",	e.distanceBased);
									intentParams.putBoolean("Resume", true); // Passing whether the exercise is being resumed or not
									intentParams.putBoolean("showExerciseDialog",false);
									intentParams.putInt("resumeSavedActivityIndex",	selectedActivity);
									((ContainerActivity) mActivity).startExercise(intentParams);
									
									getZaltatoApplication().overridePendingTransitions(mActivity);
									dlgActivitySubmit.cancel();
									clearExercisesList();
									populateSavedActivities();
									
									return;
								}
							}
						}						
						else
						{
							Log.e("","------> not startd");
						}
						
						dlgActivitySubmit.cancel();
					}
					else
					{
						Log.e("","------> not resume");
					}

					break;

				// Like resume, but opens the time-adjust screen for the matching exercise type and
				// saved index.
				case R.id.btnAdjustSavedActivity:
					if (!isActivityInProgress()) {
						ExerciseSession sessionForName = savedActivitesController.getActivity(selectedActivity);
						String exerciseActivity = sessionForName.exerciseActivity;

						if (completeExerciseList != null) {
							for (Exercise e : completeExerciseList) {
								if (e.name.contentEquals(exerciseActivity)) {
									((ZaltatoApplication) mActivity.getApplication()).showExerciseTimeAdjustSavedActivity(mActivity, e, true, selectedActivity);
									getZaltatoApplication().overridePendingTransitions(mActivity);
									dlgActivitySubmit.cancel();
									clearExercisesList();
									populateSavedActivities();
									return;
								}
							}
						}
						dlgActivitySubmit.cancel();
					}

					break;
				// Asks for confirmation first. The session is read before deletion so its id is
				// still known when the stored comment is removed.
				case R.id.btnDeleteActivity:
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(MessagesConstants.ACTIVITY_DELETE_DIALOG_TEXT)
                                .setCancelable(true)
                                .setPositiveButton(MessagesConstants.YES,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) 
                                           {                                                        
                                                try 
                                               {
                                                    ExerciseSession sessionForName = savedActivitesController.getActivity(selectedActivity);
                                                    savedActivitesController.deleteActivity(selectedActivity);
                                                    deleteSocializeComment(sessionForName.id);
                                                }
                                                catch (Exception e) 
                                                {
                                                }
                                                dlgActivitySubmit.cancel();
                                            }
                                        })
                                .setNegativeButton(MessagesConstants.NO,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) 
                                            {
                                            }
                                        });

                        
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                    }
					break;
				default:
					break;
				}
			}
		};


		// Any close, whether by a button or by cancelling, rebuilds the list, so row index tags
		// match the controller's order after a delete.
		dlgActivitySubmit.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				clearExercisesList();
				populateSavedActivities();
			}
		});
		
		
		btnSubmitActivity.setOnClickListener(clickListener);
		btnResumeSavedActivity.setOnClickListener(clickListener);
		btnAdjustSavedActivity.setOnClickListener(clickListener);
		btnDeleteActivity.setOnClickListener(clickListener);				
		dlgActivitySubmit.show();
	}

	/**
	 * Clears and re-adds one row per saved entry. A null list or any exception leaves the list as
	 * it was when the exception was thrown.
	 */
	private void populateSavedActivities()
	{		
		try
		{
			String[] activitiesList = savedActivitesController.getSavedActivitiesList();		
			clearExercisesList();
			
			for (int i=0; i<activitiesList.length; i++)
			{
				ExerciseListItem exerciseItem = new ExerciseListItem(mActivity,
						null, activitiesList[i], i);
				// The tag holds the row index, which is read back as an Integer when the row is
				// clicked.
				exerciseItem.txtItem.setTag(i);
				exerciseItem.txtItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// open the options dialog for the saved activity at index "v.getTag()"
						openSubmitActivityDialog((Integer) v.getTag());
					}
				});
				
				layoutExerciseList.addView(exerciseItem);
			}			
		}
		catch(NullPointerException e)
		{
		}
		catch(Exception e)
		{
		}		
	}
	
	
	/**
	 * Reads the rewards string two characters at a time, ignoring case, and appends codes. For
	 * example, "KpMbFb" gives [1, 2, 4], and "Kpxxmb" gives [1, 2] because an unknown pair is
	 * skipped. A null rewards string is logged as a failed vendor sequence.
	 */
	private void addKeysToRewardList()
	{
		if(winning != null){
			if(winning.rewards != null){
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("vendorSequence", winning.rewards); 
				FlurryHelper.logEvent("A:Rewards", paramMap);
			    int count =0;
				for(int i=0;i < winning.rewards.length();)
				{
				String vendor = winning.rewards.substring(i,i+2);
				if(vendor.toLowerCase().equals("kp"))
				{
					rewardKeys.add(count,1);
					count++;
				}
				else if (vendor.toLowerCase().equals("mb"))
				{
					rewardKeys.add(count,2);
					count++;
				}
				else if (vendor.toLowerCase().equals("fb"))
				{
					
					Log.d("","---> got fb ad");
					rewardKeys.add(count,4);
					count++;
				}
				i+=2;
			    }
			}
			else {
				FlurryHelper.logEvent("T:Rewards.VendorSequenceFailed");	
			}
		}
	}
	
    /**
     * Runs the vendor at keyIndex and returns; SDK callbacks then call back in with
     * rewardExecutionIndex. Example with keys [1, 2]: index 0 asks Kiip and sets the index to 1; a
     * Kiip failure calls with 1, which is MediaBrix. If MediaBrix is unavailable, index 2 is out
     * of range, the key stays 0, and the default case ends the flow.
     */
    public void executeRewardsFlow(int keyIndex)
	{
    	int rewardKey = 0;    	
    
    	if(rewardKeys.size()>0)
    	{
    		try
    		{
    			rewardKey = rewardKeys.get(keyIndex);	
    		}catch(IndexOutOfBoundsException e)
    		{
    			
    		}
    		
    		
    		switch (rewardKey) {
			case 1:
				    Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("vendor", "Kp");
					FlurryHelper.logEvent("A:Rewards.Unit.Requested", paramMap);
					
                    String userEmail = getUserEmailId();
                    
      			    KiipHelper.INSTANCE.submitScoreToLeaderBoard(activity,userEmail,"Zaltato", 100.0, mKiipRequestListener);
					rewardExecutionIndex++;
					break;
				case 2:
					doShowMediabrixAd = true;
					rewardExecutionIndex++;
					
					// Three cases: a ready ad is shown now, a known-unavailable ad is skipped by
					// recursing, and otherwise the flow waits for onAdReady or onAdUnavailable.
					if (isMediabrixReadyToShow == true)
			        {	
						doShowMediabrixAd = false;
						showMediabrixAd();
			        }
			        else if(isMediaBrixUnAvailable == true)
			        {
			        	//That means, mediabirx cant found ads, so goto next reward.
			        	executeRewardsFlow(rewardExecutionIndex);
			        }				
					break;
				case 4: 					
					  Log.d("","-----> showing fb ad");
					  // The ad is shown from onAdLoaded; its dismissal is finished in onResume.
					  interstitialAd.loadAd();
					  rewardExecutionIndex++;
					  break;
				// An unknown code or an index past the end resets the index and ends the flow.
				default:
					rewardExecutionIndex = 0;
					continueDialogDismissal(response_winnings,_session);
					break;
			 }
    		
		}
		else{
			rewardExecutionIndex = 0;
            continueDialogDismissal(response_winnings,_session);
		}
    	
	}
    
	 /**
	  * Ends the submission: logs mPoints actions, may call Garmeza, dismisses the progress dialog,
	  * clears exercise data and hands off to the container. The timeout runnable, the handler, the
	  * reward flow and onResume can all reach it, so everything after the isContinueDialodCalled
	  * check runs once per fragment instance.
	  */
	 public void continueDialogDismissal(final HashMap<String,Object> response_winnings_for_garmeza, final ExerciseSession session)
	 {
		 	// These resets and the service stop run on every call; everything after the
		 	// isContinueDialodCalled check runs at most once.
		 	MainFragment.cardAnimationGuard=true;
	        isSubmitExerciseOnProcess=false;

	        try
	        {
	        	MpointsCheckService.shouldPublish = false;
	        	MainFragment.updateMpoints = false;
	        	mActivity.stopService(new Intent(mActivity,MpointsCheckService.class));
	        }catch(Exception e)
	        {
	        	
	        }
	 		
	 		if(isContinueDialodCalled == false){	 		
	        
	 		 // Logs "Zaltato", the activity name, each medal name and each points entry as mPoints
	 		 // actions, then presents them.
	 		 if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints") == true)
	           {
	               if(activity != null && nxr != null)
	               {
	                   nxr.logAction("Zaltato");

	                   if(session != null)
	                   {

	                       try
	                       {
	                           nxr.logAction(session.exerciseActivity);
	                       }
	                       catch (Exception e)
	                       {
	                     }

	                   }
	                   if (winning != null)
	                   {
	                       ArrayList<Medal> medals = winning.medals;
	                       if (medals != null)
	                       {
	                           for(int i = 0; i < medals.size(); i++)
	                           {
	                               Medal m = medals.get(i);
	                               try
	                               {
	                                   if(m.name != null)
	                                   {
	                                       nxr.logAction(m.name);
	                                   }
	                               }
	                               catch(Exception e)
	                               {

	                               }
	                           }
	                       }

	                       ArrayList<PointsEarned> PointsEarnedList = winning.pointsEarnedList;
	                       if(PointsEarnedList != null)
	                       {
	                           for(int i = 0; i < PointsEarnedList.size(); i++)
	                           {
	                               PointsEarned p = PointsEarnedList.get(i);
	                               try
	                               {
	                                   if(p.displayName != null)
	                                   {
	                                       // For example, "Early Bird & More" first loses its
	                                       // whitespace, becoming "EarlyBird&More", then becomes
	                                       // "EarlyBirdAndMore".
	                                       String action = p.displayName.replaceAll("\\s+","");
	                                       action = action.replace("&", "And");
	                                       nxr.logAction(action);
	                                   }
	                               }
	                               catch(Exception e)
	                               {

	                               }
	                           }
	                       }
	                   }

	                   nxr.presentActivity();
	               }
	           }	 	
	        
	 		if(mCountyCode != null)
	    	{
	    		if(mCountyCode.equals("US") || mCountyCode.equals("CA"))
	    		{
	    			// The parameter shadows the field of the same name, so this assignment copies
	    			// the argument into the field.
	    			this.response_winnings_for_garmeza = response_winnings_for_garmeza; 
	    			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "showGarmeza") == true)
                    {
                        try
                        {
                            // Garmeza is only called on API level 17 and above. garmezaCallisMade
                            // is still set when the call is skipped or throws.
                            if (Build.VERSION.SDK_INT>16)
                            {
                            	Log.e("","--------> onLootsiecalld");
                                Garmeza.AchievementReached(ContainerActivity.activityGarmeza,"Zaltato", "default", this);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                        garmezaCallisMade = true;
                    }           
	    			
	    		}
	    	}
	 		isContinueDialodCalled = true;
	 		 
	 		try
			 {
				customProgress.dismiss();
			}
			catch(Exception e)
			{
				
			}
	 		// Setting RewardsShowed here makes a pending timeout runnable do nothing.
	 		RewardsShowed = true;
			// Exercise data is reset and the user cache invalidated before ContainerActivity takes
			// over with submitActivity.
			getExerciseData().initializeExerciseData();
			ClearExerciseData();
			CacheConstants.makeUserCacheInvaid();
			garmezaCallisMade = false;
			Factory.killExerciseListActivity = true;
            ((ContainerActivity) mActivity).submitActivity();
	 		}
	    }
	 
	 
	 /**
	  * Shows the rewards placement and logs it as Presented. Its close is reported through
	  * onAdClosed.
	  */
	 private void showMediabrixAd()
	    {
	    	String zone = "Android_Rewards";        	
			MediabrixAPI.getInstance().show(mActivity, zone);
			
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("vendor", "Mb");
			FlurryHelper.logEvent("A:Rewards.Unit.Presented", paramMap);
	    }
	 	 
	 //////////////////////-----------------COMMON ENDS ------------------//////////////////////////////
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Sets up the rewards SDKs, records the mPoints baseline and gets the controller. The list
		// itself is filled in onResume.
		mainView = inflater.inflate(R.layout.saved_list, null);
		MainFragment.submitScoreSelfReport=false;
        activity = this.getActivity();
        nxr = new NXRRewardsManager(activity);
            
        FlurryHelper.startSession(activity);
        // The listener is this fragment; the ad is loaded only by reward case 4.
        interstitialAd = new InterstitialAd(mActivity, "YOUR_FACEBOOK_PLACEMENT_ID");

        interstitialAd.setAdListener(this);
        mCountyCode=Funcs.getCountryCode(activity);
        // Upper-cased so the "US" and "CA" checks match a lower-case code.
        mCountyCode=mCountyCode.toUpperCase();
        // Stores the last_mpoints baseline: the session user's unclaimed achievement value, or the
        // stored "achievementvalue" (default 0) when there is no session user. After an app update
        // it only clears the flag and keeps the old baseline.
        if(!MainFragment.applicationUpdated)
        {
         if(MainFragment.mSessionmUser != null){
         int totalpoints=MainFragment.mSessionmUser.getUnclaimedAchievementValue();
         PreferenceHelper.putIntPPreference(mActivity, "winningsDetails", "last_mpoints", totalpoints);
         }else{
        int achievementvalue=PreferenceHelper.getIntPreference(mActivity, "winningsDetails", "achievementvalue",0);
         PreferenceHelper.putIntPPreference(mActivity, "winningsDetails", "last_mpoints", achievementvalue);
         }
        }
        else{
         MainFragment.applicationUpdated=false;
        }			

         if(!MainFragment.isTester){
         writeAchivementsDetails(mActivity);
         }
		
		// Must be set before onResume calls populateSavedActivities.
		savedActivitesController = SavedActivitiesController.getInstance(mActivity);

		initComponents();

		fetchExerciseList();		
		
		
		// MediaBrix is started only when instant rewards are on. An initialization exception is
		// logged as LoadFailed.
		if (isInstantRewardsOn() == true)
		{
		
			try {
				MediabrixAPI.getInstance().initialize(mActivity, "http://mobile15.mediabrix.com/manifest", "YOUR_MEDIABRIX_APP_ID", this);
				
			} catch (Exception e) {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("vendor", "Mb");
				FlurryHelper.logEvent("A:Rewards.Unit.LoadFailed", paramMap);
			}
		}
			

		return mainView;
	}

	/**
	 * Reads the container layout and the user info; userInfo is later used for the Flurry name
	 * parameter.
	 */
	public void initComponents() {

		layoutExerciseList = (LinearLayout) mainView.findViewById(R.id.layoutExerciseList);
		userInfo = getDataLayer().getUserInfo();
		
		initNavigationDrawerMenu();
	}




	private void clearExercisesList() {
		layoutExerciseList.removeAllViews();
	}

	private void fetchExerciseList() {
		completeExerciseList = getDataLayer().getExerciseTypesList();
	}
	
	

	/**
	 * Reads the "kippRewards" flag in "displayPrefs", which gates the reward flow, the handler and
	 * MediaBrix setup.
	 */
	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "kippRewards");
	}

	@Override
	public void onClick(View v) {

	}
	
	private  void savePreference(String PREF_NAME,String key,boolean value){					
	    PreferenceHelper.putBooleanPreference(mActivity, PREF_NAME, key, value);
	  }
	
	/**
	 * Posts the session's stored comment, if any, then starts the upload. The comment step is in
	 * its own try, so a failure there still lets the task start.
	 */
	private void submitExercise(int activityNumber) {

		if (Funcs.isInternetReachable(mActivity))
		{
			try
			{
				ExerciseSession session = savedActivitesController.getActivity(activityNumber);
				
				String activityID = session.id;
							
				String comment = PreferenceHelper.getStringPreference(mActivity, "exerciseComment", activityID, "");				
				deleteSocializeComment(activityID);

				

				UserInfo user=((ZaltatoApplication) mActivity.getApplication()).getDataLayerInstance().getUserInfo();
				String name= user.firstName+"'s "+session.exerciseDisplayActivity;
				
				// The entity key is the activity id converted from hex UUID to Base64. The name is
				// the user's first name followed by "'s " and the activity's display name.
				Entity entity = Entity.newInstance(CustomBase64NXRScheme.convertHexUUIDToBase64String(activityID), name);							
			 		
				// This unbraced if governs the addComment call, so a comment is posted only when
				// one was stored. Its listener ignores both outcomes.
				if(comment!=null && !comment.equals(""))

				CommentUtils.addComment(mActivity,entity, comment, new CommentAddListener() {

					@Override
					public void onError(SocializeException error) {

					}

					@Override
					public void onCreate(Comment comment) {

					}
				});
			}
			catch(Exception e)
			{
				
			}
			
			
			isSubmitExerciseOnProcess=true;	
			new SubmitExerciseAsyncTask(mActivity).execute(activityNumber);
			CacheConstants.makeUserCacheInvaid();		// make cache invalid
		}
		else
		{
			Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_no_internet, mActivity.getApplicationContext()), mActivity);			
		}
	}

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) mActivity.getApplication()).getDataLayerInstance();
	}
        
     ///-------------------mPoints tracking------- //
     
     public void ShowAchivementsToast(Activity activity)
     {
     	// Runs only with the mPoints preference on. It shows the balance, achievement count and
     	// value from the session user twice, or a fallback toast when there is none.
     	if (PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints") == true)
         {
     		int mpointslastcall=PreferenceHelper.getIntPreference(activity, "winningsDetails", "last_mpoints", 0);     	     	
             	if(MainFragment.mSessionmUser != null){
     	        
     	        int totalpoints=MainFragment.mSessionmUser.getUnclaimedAchievementValue();
     	        int achivementscount=MainFragment.mSessionmUser.getUnclaimedAchievementCount();
     	        int mPointsbanlance=MainFragment.mSessionmUser.getPointBalance();
     	        int netmpointsEarned=totalpoints - mpointslastcall;
     	        	String TOAST_NEW_SCORE="";
     	        for(int i=0;i<2;i++)
     	        { 
     	        	TOAST_NEW_SCORE="You have "+mPointsbanlance+" mPoints to spend, and "+achivementscount+" achievements worth "+totalpoints+" mPOINTS to claim!";
     	        	Funcs.showLongToast(TOAST_NEW_SCORE, mActivity);
     	        }     	        
     	       }
     	       else{
     	       Funcs.showLongToast(Funcs.getValueFromString(R.string.toast_sessionM_null, mActivity.getApplicationContext()), mActivity);   	       
     	       }      	     
         }
         
     }
     
     public void writeAchivementsDetails(Activity activity)
     {
     	// Runs only with the mPoints preference on. Reads the stored baseline and the session
     	// user's figures inside a try, so an exception there is swallowed.
     	if (PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints") == true)
         {
     		try
         	{
     	   int total=PreferenceHelper.getIntPreference(activity, "winningsDetails", "last_mpoints", 0);
     	    
     	    	if(MainFragment.mSessionmUser != null){
     	        int totalpoints=MainFragment.mSessionmUser.getUnclaimedAchievementValue();
     	        int achivementscount=MainFragment.mSessionmUser.getUnclaimedAchievementCount();
     	        int mPointsbanlance=MainFragment.mSessionmUser.getPointBalance();
     	        int netmpointsEarned= totalpoints - total;
     	           	
     	        }
         	}
         	catch (Exception e)
         	{
         		
         	}
         }
     }
}
