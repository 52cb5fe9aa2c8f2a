/*
 * Lists the exercise sessions that SavedActivitiesController holds and opens a dialog per row to
 * submit, resume, adjust or delete that session. Submitting runs SubmitExerciseAsyncTask, which
 * uploads the session behind a progress dialog and turns a successful response into Winnings. For
 * US or CA users with instant rewards on and no InAppPurchase flag, a vendor sequence parsed from
 * the winnings is then stepped through by executeRewardsFlow, driven by Kiip, MediaBrix and
 * Facebook interstitial callbacks. Every path ends in continueDialogDismissal, which logs actions,
 * opens the main screen with the results and finishes. A 10-second timeout, back press and shared
 * boolean flags keep the flow from stalling, and a one-shot flag lets that ending run once.
 */
package com.zaltato.client.android.activities;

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
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.garmeza.Garmeza;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.ExerciseListItem;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.constants.MenuConstants;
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
import com.zaltato.client.android.fragments.MainFragment;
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
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.lorlanix.CommentUtils;
import com.lorlanix.entity.Comment;
import com.lorlanix.entity.Entity;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.comment.CommentAddListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * The activity is its own click listener, MediaBrix event listener and interstitial listener, so
 * every ad callback lands on this instance and can read and change the reward flags below.
 */
public class SavedListActivity extends BaseActivity implements View.OnClickListener, IAdEventsListener, InterstitialAdListener {
	
	/*
	 * This will have all the declaration that will be used through out the whole class
	 */
	
	LinearLayout layoutExerciseList;
	/**
	 * Upper-cased in onCreate. Only "US" and "CA" enter the rewards flow and the Garmeza call;
	 * every other value goes straight to dismissal.
	 */
	String mCountyCode;
	/**
	 * Exercise types from the data layer, loaded by fetchData. Resume and adjust match a saved
	 * session's exerciseActivity against these names; while it is null, neither can open a screen.
	 */
	ArrayList<Exercise> completeExerciseList;
	private SavedActivitiesController savedActivitesController;
	ExerciseSession session;
	UserInfo userInfo;
	public Activity activity;
	/**
	 * Position of the row whose dialog is open. The dialog's click handlers read this field rather
	 * than the index argument, so it must be set before they run.
	 */
	int selectedActivity;
	Dialog customProgress;
	/**
	 * Set on the background thread in doInBackground and passed to continueDialogDismissal by the
	 * timeout, back press and ad callbacks.
	 */
	ExerciseSession _session;
	/**
	 * Holds the parsed response only on success; it is null after a server error or an empty
	 * response.
	 */
	HashMap<String, Object> responseWinnings;
	public Winnings winning;
	
	/**
	 * Created with the activity on the main thread, so the 50 progress ticks posted from
	 * doInBackground run on the UI thread.
	 */
	final Handler handlerprogressvalue = new Handler();
	ProgressBar progressBarHorizontal;
	TextView txtProgressInfo;
	/**
	 * Runs RewardsMaxTimeRunnable 10 seconds after a successful submit. onDestroy removes it.
	 */
	final Handler RewardsUpdateMaxTimeHandler = new Handler();
	
	/**
	 * Becomes true when the rewards flow has ended or the activity pauses mid-flow. While it is
	 * true, neither the timeout nor back press forces dismissal.
	 */
	boolean RewardsShowed = false;
	/**
	 * Set in onPostExecute once a submit succeeds. It switches back press from being ignored to
	 * forcing dismissal.
	 */
	boolean RewardsInitializationStart = false;
	/**
	 * True from the start of an upload until it fails or continueDialogDismissal runs. While it is
	 * true and rewards have not started, back press does nothing.
	 */
	boolean isSubmitExerciseOnProcess = false;
	boolean resumedExercise = false;
	/**
	 * Position in rewardKeys of the next vendor to try. Each vendor case increments it before its
	 * async callback arrives, so a failing callback passes it back to move one step on.
	 */
	private int rewardExecutionIndex = 0;
	/**
	 * Set by Kiip's content listener. It is read when the poptart closes to tell a redeemed reward
	 * from a rejected one.
	 */
	boolean isKiipRedeemed = false;
	/**
	 * Vendor codes in the order the server listed them: 1 is Kiip, 2 is MediaBrix, 4 is the
	 * Facebook interstitial.
	 */
	private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();
	
	/**
	 * onAdReady sets this once the "Android_Rewards" unit has loaded. A MediaBrix step that finds
	 * it true shows the ad at once.
	 */
	boolean isMediabrixReadyToShow = false; 
	/**
	 * Set when the flow reaches a MediaBrix step. onAdReady or onAdUnavailable act on it later if
	 * the ad was not ready at that moment.
	 */
	boolean doShowMediabrixAd = false;
	/**
	 * Once onAdUnavailable has fired, later MediaBrix steps skip straight to the next vendor
	 * instead of waiting.
	 */
	boolean isMediaBrixUnAvailable = false;
	/**
	 * Set by onAdRewardConfirmation. onAdClosed uses it to send message 1 (bonus) instead of
	 * message 0.
	 */
	boolean isMediabrixRewardReceived = false;
	/**
	 * Used only by handler message 2 when there are no rewards. The first such message sets it,
	 * and the second one dismisses.
	 */
	boolean isDismissWinningsViewIfNoReward = false;
	
	/**
	 * One-shot guard. The timeout, back press and ad callbacks can all reach
	 * continueDialogDismissal, but only the first call opens the main screen and finishes.
	 */
	private boolean isContinueDialodCalled = false;
	private boolean isOnPostExecute = false;
	
	/**
	 * Written on the background thread just before each publishProgress and read in
	 * onProgressUpdate to label the bar.
	 */
	String progressMessage = "";
	
	/*NXR SDK Variable Defined*/
	NXRRewardsManager nxr;
	
	InterstitialAd interstitialAd;
	
	/* Start Custom Menu Initialization */
	private NxrActionBarMenuHelper mActionBarHelper;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	SlideMenuAdapter mCustomMenuAdapter;
	private Menu mOptionsMenu;
	
	List<NXRMenuItem> mCustomMenuList; 
	/* End Custom Menu Initialization */
	
	private boolean garmezaCallisMade = false;
	
	/**
	 * Keeps the response map handed to continueDialogDismissal for US and CA users.
	 */
	private HashMap<String, Object> responseWinningsForGarmeza = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resets MainFragment's self-report flag and sets up the per-activity rewards manager,
		// Flurry session and interstitial. Only then does it read the country code that gates
		// rewards.
		super.onCreate(savedInstanceState);
		MainFragment.submitScoreSelfReport=false;
		activity = this;
		nxr = new NXRRewardsManager(activity);
		
		FlurryHelper.startSession(activity);
		interstitialAd = new InterstitialAd (this, "YOUR_FACEBOOK_PLACEMENT_ID");
		interstitialAd.setAdListener(this);
		mCountyCode=Funcs.getCountryCode(activity).toUpperCase();
		
		// MediaBrix starts only when the kippRewards preference is on. Its onStarted callback then
		// loads the rewards unit. An initialization failure is only logged as a LoadFailed event,
		// and the screen keeps working.
		if(isInstantRewardsOn())
		{
			try
			{
				MediabrixAPI.getInstance().initialize(this, "http://mobile15.mediabrix.com/manifest","YOUR_MEDIABRIX_APP_ID", this);
			}
			catch(Exception ex)
			{
				Map<String, String> flurryParams = new HashMap<String, String>();
           		flurryParams.put("vendor", "Mb");
           		FlurryHelper.logEvent("A:Rewards.Unit.LoadFailed", flurryParams);
			}
		}
		
		// Records the current unclaimed achievement value as last_mpoints, from the live user if
		// one exists, otherwise from the saved achievementvalue. After an app update this is
		// skipped once and the flag is cleared, so the next creation records again.
		if(!MainFragment.applicationUpdated){
			if(MainFragment.mSessionmUser != null){
				int achivementValue=MainFragment.mSessionmUser.getUnclaimedAchievementValue();
				PreferenceHelper.putIntPPreference(this, "winningsDetails", "last_mpoints",achivementValue );
			}
			else {
				int achivementValue= PreferenceHelper.getIntPreference(this, "winningsDetails", "achievementvalue", 0);
				PreferenceHelper.putIntPPreference(this, "winningsDetails", "last_mpoints",achivementValue );	
			}
		}
		else{
			MainFragment.applicationUpdated=false;
		}
		// Testers get no achievement log line.
		if(!MainFragment.isTester)
			writeAchivementsDetails(this);

		savedActivitesController = SavedActivitiesController.getInstance(this);
	}

	@SuppressWarnings("unused")
	private void savePreference(String prefsName, String key, boolean value){
		PreferenceHelper.putBooleanPreference(this, prefsName, key, value);
	}

	/**
	 * Only runs when the mPoints display preference is set. With a live user, the loop shows the
	 * same long toast two times in a row and writes one log line. Without a user, it shows the
	 * null-user toast instead.
	 */
	public void ShowAchivementsToast(Activity activity){
		if(PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints")){
			int achivementValue=0, unclamiedMpoints=0,achivementCout=0,pointBalance=0;
			unclamiedMpoints= PreferenceHelper.getIntPreference(activity, "winningsDetails", "last_mpoints", 0);

			if(MainFragment.mSessionmUser != null){
				achivementValue=MainFragment.mSessionmUser.getUnclaimedAchievementValue();
				achivementCout=MainFragment.mSessionmUser.getUnclaimedAchievementCount();
				pointBalance=MainFragment.mSessionmUser.getPointBalance();
				int diff=achivementValue-unclamiedMpoints;
				for (int i=0;i<2;i++)
					Funcs.showLongToast("You have " +pointBalance + " mPoints to spend, and " + achivementCout+" achievements worth "+achivementValue + " mPOINTS to claim!", this);
				Logger.writemPointsLog("SavedListActivity", "You have " +pointBalance + " mPoints to spend, and " + achivementCout+" achievements worth "+achivementValue + " mPOINTS to claim! " );
			}
			else{
				Funcs.showLongToast(Funcs.getValueFromString(R.string.toast_sessionM_null, getApplicationContext()), this);
				Logger.writemPointsLog("SavedListActivity", "SessionM user null! " );
			}
		}
	}

	/**
	 * Same checks as ShowAchivementsToast, but it only writes the log line and shows no toast.
	 */
	public void writeAchivementsDetails(Activity activity){
		if(PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints")){
			int achivementValue=0, achivementCout=0,pointBalance=0, unclamiedMpoints=0;
			unclamiedMpoints= PreferenceHelper.getIntPreference(activity, "winningsDetails", "last_mpoints", 0);
			if(MainFragment.mSessionmUser != null){
				achivementValue=MainFragment.mSessionmUser.getUnclaimedAchievementValue();
				achivementCout=MainFragment.mSessionmUser.getUnclaimedAchievementCount();
				pointBalance=MainFragment.mSessionmUser.getPointBalance();
				int diff=achivementValue-unclamiedMpoints;

				Logger.writemPointsLog("SavedListActivity", "You have " +pointBalance + " mPoints to spend, and " + achivementCout+" achievements worth "+achivementValue + " mPOINTS to claim! " );
			}
			else{
				Logger.writemPointsLog("SavedListActivity", "SessionM user null! " );
			}
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void initComponents() {
		// Inflates the list container that populateSavedActivities fills. It then caches the user
		// info that the upload task reads for the Flurry name parameter.
		setContentView(R.layout.saved_list);
		layoutExerciseList = (LinearLayout) findViewById(R.id.layoutExerciseList);
		userInfo = getDataLayer().getUserInfo();
		initNavigationDrawerMenu();
	}

	private void clearExercisesList() {
		/*
		 * This method will clear up the exercises list.
		 * */
		layoutExerciseList.removeAllViews();
	}

	private void populateSavedActivities() {
		/*
		 * This method will clear up the saved exercise list and list up all the exercises that are saved 
		 * with an attached save tag to it.
		 * */
		try{
			// The list is read before the rows are cleared, so if reading throws, the old rows
			// stay on screen. A throw after clearing leaves the list empty or partly built, and
			// both exception types are swallowed.
			String[] savedActivitiesList = savedActivitesController.getSavedActivitiesList();

			clearExercisesList();
			for (int i=0; i < savedActivitiesList.length; i++) {
				ExerciseListItem exerciseListItem = new ExerciseListItem(SavedListActivity.this, null, savedActivitiesList[i],i);
				// The row position is the controller index passed to getActivity, submitExercise
				// and deleteActivity. The list must therefore be rebuilt after any change, which
				// onDismiss and onResume do.
				exerciseListItem.txtItem.setTag(i);	// Set tag is how we figure out which activity was selected for resume/submission
				exerciseListItem.txtItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSubmitActivityDialog((Integer)v.getTag());
					}
				});
				layoutExerciseList.addView(exerciseListItem);
			}
		}
		catch(NullPointerException e){
		}
		catch(Exception e){
		}
	}

	@Override
	public void setListeners() {

	}

	@Override
	public void loadData() {
	}

	@Override
	public void fetchData() {
		fetchExerciseList();
	}

	@Override
	public void onResume() {
		// Rebuilds the rows on every resume, so sessions changed on the resume or adjust screens
		// show up on return. The MediaBrix SDK is told about each lifecycle change.
		super.onResume();
		MediabrixAPI.getInstance().onResume(this);
		populateSavedActivities();
	}

	@Override
	public void onPause() {
		super.onPause();
		MediabrixAPI.getInstance().onPause(this);
        // A pause while the screen is on and the activity is not finishing, during the rewards
        // flow, counts as a reward having been shown. That stops the 10-second timeout and back
        // press from dismissing underneath it.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (isScreenOn)
        {  
      	  if(!this.isFinishing())
      	  {
      		  if(RewardsInitializationStart)
      		  {
      			  RewardsShowed = true;
      		  }
      	  }
      	 
        } 
		FlurryHelper.endSession(this);
	}

	@Override
	public void onDestroy() {
		// Removes pending progress ticks, the rewards timeout and queued handler messages, so none
		// of them reach continueDialogDismissal or the views after teardown.
		MediabrixAPI.getInstance().onDestroy(this);
		handlerprogressvalue.removeCallbacks(handlerprogress);
		RewardsUpdateMaxTimeHandler.removeCallbacks(RewardsMaxTimeRunnable);
		handler.removeCallbacksAndMessages(null);
		if(interstitialAd != null)
			interstitialAd.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {

		// While an upload runs and rewards have not started, back press is swallowed completely,
		// so super is not called either.
		if(isSubmitExerciseOnProcess && !RewardsInitializationStart)
			return;
		try
		{
			// During the rewards flow, back press completes the bar and dismisses, unless a reward
			// was already shown. Exceptions are swallowed, for example when the progress bar was
			// never created, and super.onBackPressed still runs afterwards.
			if(RewardsInitializationStart)
    		{
				if(RewardsShowed == false)
				{
					progressBarHorizontal.setProgress(100);
					Log.d("Rewards", "------->Killed Activity by handler");
					continueDialogDismissal(responseWinnings, _session);
				}
    		}
			else if(!isSubmitExerciseOnProcess)
			{
					finish();
			}
		}
		catch(Exception ex)
		{
			
		}
		
		super.onBackPressed();
	}


	private void fetchExerciseList() {
		// Called from fetchData. Resume and adjust use this list to map a saved session name to
		// its exercise type.
		completeExerciseList = getDataLayer().getExerciseTypesList();
	}

// *******************************************************************************
// Popup dialog to submit/
// *******************************************************************************

	private void openSubmitActivityDialog(final int index) {
		// A new dialog is built for each row tap. The controller's session at this index decides
		// which of resume or adjust is offered.
		final Dialog dlgActivitySubmit = new Dialog(this);
		dlgActivitySubmit.setContentView(R.layout.dialog_submit_saved_activity);
		dlgActivitySubmit.setTitle(MessagesConstants.SAVED_ACTIVITY_SUBMIT_DIALOG_TITLE);
		dlgActivitySubmit.setCancelable(true);
		dlgActivitySubmit.setCanceledOnTouchOutside(true);

		final Button btnSubmitExercise = (Button) dlgActivitySubmit.findViewById(R.id.btnSubmitActivity);
		final Button btnResumeSavedActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnResumeSavedActivity);
		final Button btnAdjustSavedActivity = (Button) dlgActivitySubmit.findViewById(R.id.btnAdjustSavedActivity);
		final Button btnDeleteExercise = (Button) dlgActivitySubmit.findViewById(R.id.btnDeleteActivity);
		selectedActivity = index;
		try {
			session = savedActivitesController.getActivity(selectedActivity);

			// If the end time cannot be parsed, the catch below leaves the buttons as the layout
			// defines them.
			Date endTime = Funcs.convertDateFromString(session.endTime);
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.setTime(endTime);

			Calendar maxCalendar = Calendar.getInstance();
			// Cutoff is now minus 15 minutes. With a session ending at 10:00 and the time now
			// 10:20, the cutoff is 10:05, so the end is older: resume is hidden and adjust is
			// shown. At 10:10 the cutoff is 09:55, so resume is shown and adjust hidden.
			maxCalendar.add(Calendar.MINUTE, -15);

			//If activity in progress hide both resume and adjust times button. Otherwise if session is about to be older than
			//15min, hide the resume option. Show adjust times buttton only in that case. 
			if(isActivityInProgress()){
				btnResumeSavedActivity.setVisibility(View.GONE);
				btnAdjustSavedActivity.setVisibility(View.GONE);
			}else
			if(calendarEnd.getTimeInMillis() < maxCalendar.getTimeInMillis()){
				btnResumeSavedActivity.setVisibility(View.GONE);
				btnAdjustSavedActivity.setVisibility(View.VISIBLE);
			}else{

				btnResumeSavedActivity.setVisibility(View.VISIBLE);
				btnAdjustSavedActivity.setVisibility(View.GONE);
			}

			// Self-reported sessions never offer resume, whatever the age check above decided.
			if(session.isSelfReported == 1){

				btnResumeSavedActivity.setVisibility(View.GONE);
			}
		} catch (Exception e) { e.printStackTrace(); }

		// One listener serves all four buttons and branches on the view id. Closing the dialog
		// with cancel fires the OnDismissListener below, which rebuilds the list.
		View.OnClickListener submitActivityDialog = new View.OnClickListener(){
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onClick(View v) {

				switch(v.getId()){

				case R.id.btnSubmitActivity:
					// Without a connection only a toast is shown. The dialog closes in both cases.
					if(Funcs.isInternetReachable(SavedListActivity.this))
						submitExercise(selectedActivity);
					else
					{
						Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_no_internet, getApplicationContext()), SavedListActivity.this);
					}
					
					dlgActivitySubmit.cancel();
					break;

				case R.id.btnResumeSavedActivity:
					// Does nothing while another exercise has a nonzero duration. The dialog then
					// stays open.
					if(!isActivityInProgress())
					{
						boolean exerciseListFound = false;

						ExerciseSession session = savedActivitesController.getActivity(selectedActivity);
						// The saved comment for this session is dropped before resuming. This
						// local session shadows the field of the same name.
						deleteSocializeComment(session.id);
						String exerciseName = session.exerciseActivity;

						resumedExercise = true;

						if(completeExerciseList != null) {
							for (Exercise exercise : completeExerciseList) {
								// Matches by exact name. The first match opens the exercise screen
								// in resume mode with the saved index.
								if (exercise.name.contentEquals(exerciseName)) {
									getZaltatoApplication().showExerciseActivity(SavedListActivity.this, exercise, true, selectedActivity);
									getZaltatoApplication().overridePendingTransitions(SavedListActivity.this);
									dlgActivitySubmit.cancel();
									exerciseListFound = true;
									clearExercisesList();
									populateSavedActivities();
									break;
								}
							}
						}

						// If no exercise type matches, or the list was never loaded, the dialog
						// just closes.
						if(!exerciseListFound)
							dlgActivitySubmit.cancel();
					}
					break;
				// Same lookup as resume, but it opens the time-adjust screen and keeps the saved
				// comment.
				case R.id.btnAdjustSavedActivity:
					if(!isActivityInProgress())
					{
						boolean exerciseListFound = false;

						ExerciseSession session = savedActivitesController.getActivity(selectedActivity);
						String exerciseName = session.exerciseActivity;

						if(completeExerciseList != null) {
							for (Exercise exercise : completeExerciseList) {
								if (exercise.name.contentEquals(exerciseName)) {
									getZaltatoApplication().showExerciseTimeAdjustSavedActivity(SavedListActivity.this, exercise, true, selectedActivity);
									getZaltatoApplication().overridePendingTransitions(SavedListActivity.this);
									dlgActivitySubmit.cancel();
									exerciseListFound = true;
									clearExercisesList();
									populateSavedActivities();
									break;
								}
							}
						}
						if(!exerciseListFound)
							dlgActivitySubmit.cancel();
					}
					break;
				case R.id.btnDeleteActivity:
					/*
					 * Override click event for delete exercise button.
					 * */


					AlertDialog.Builder builder = new AlertDialog.Builder(SavedListActivity.this);
					// Asks for confirmation first. On yes, the session is read before it is
					// deleted so that its id is still available for removing the stored comment;
					// any failure there is ignored.
					builder.setMessage(MessagesConstants.ACTIVITY_DELETE_DIALOG_TEXT)
					.setCancelable(true)
					.setPositiveButton(MessagesConstants.YES,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								ExerciseSession session = savedActivitesController.getActivity(selectedActivity);
								savedActivitesController.deleteActivity(selectedActivity);
								deleteSocializeComment(session.id);
							} catch (Exception e) { }
							// Cancelling the submit dialog triggers onDismiss, which rebuilds the
							// rows so that the indices match the controller again.
							dlgActivitySubmit.cancel();
						}
					})
					.setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {	}
					});
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
					break;
				}
			}
		};

		// Runs however the dialog closes (button, back or an outside touch) and rebuilds the rows
		// from the controller.
		dlgActivitySubmit.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				clearExercisesList();
				populateSavedActivities();	
			}

		});

		// Set the button listeners
		btnSubmitExercise.setOnClickListener(submitActivityDialog);
		btnResumeSavedActivity.setOnClickListener(submitActivityDialog); 

		btnAdjustSavedActivity.setOnClickListener(submitActivityDialog); 

		btnDeleteExercise.setOnClickListener(submitActivityDialog);

		dlgActivitySubmit.show();
	}


	/**
	 * Connectivity is checked again here, because the dialog's check and this call can be far
	 * apart. Comment posting and its failures never block the upload below.
	 */
	private void submitExercise(int index) {
		if(Funcs.isInternetReachable(this)) 
		{
			try {
				ExerciseSession exerciseSession = savedActivitesController.getActivity(index);

				// Read comment from dialog prompt if available and post it as activity comment onto Socialize
				String commentText = PreferenceHelper.getStringPreference(this, "exerciseComment", exerciseSession.id, "");
				deleteSocializeComment(exerciseSession.id);

				UserInfo info = ((ZaltatoApplication)getApplication()).getDataLayerInstance().getUserInfo();

				// The entity key is the session's hex UUID re-encoded in base 64. The entity name
				// reads as the first name plus "'s" plus the activity display name.
				String key = CustomBase64NXRScheme.convertHexUUIDToBase64String(exerciseSession.id);
				String name = info.firstName+"'s "+exerciseSession.exerciseDisplayActivity;

				Entity entity = Entity.newInstance(key, name);
				// Only if comment exists for exercise, post it onto Socialize as activity comment
				if (commentText != null && !commentText.equals("")){
					CommentUtils.addComment(this, entity, commentText, new CommentAddListener() {
						@Override
						public void onError(SocializeException error) {
							
						}
						@Override
						public void onCreate(Comment result) {
							
						}
					});
				}

			} catch (Exception e) { }

			// Blocks back press from finishing while the upload runs. It is cleared in
			// continueDialogDismissal, or when the submit fails.
			isSubmitExerciseOnProcess = true;
			// The task's constructor shows the progress dialog on this thread before execute moves
			// the upload to the background.
			new SubmitExerciseAsyncTask(this)
			.execute(index);

			// The user cache is marked invalid as soon as the task starts, without waiting for its
			// result.
			CacheConstants.makeUserCacheInvaid();
		} 
		else
		{
			Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_no_internet, getApplicationContext()), this);
		}
	}

	/**
	 * Removes the session's key from the private "exerciseComment" preferences. Commit writes it
	 * at once, and any error is ignored.
	 */
	private void deleteSocializeComment(String exerciseSessionId) {
		try{
			SharedPreferences settings = getSharedPreferences("exerciseComment", MODE_PRIVATE);
			settings.edit().remove(exerciseSessionId).commit();
		} catch (Exception e) {}
	}


	/*******************************************************************************************************************************
	 * START : ASYNC CLASS TO SHOW PROGRESS
	 *******************************************************************************************************************************/

	private class SubmitExerciseAsyncTask extends AsyncTask<Integer, Integer, Void> {
		Context _context;
		/**
		 * Set only when the response holds a "serverError" entry.
		 */
		String errorCode;
		/**
		 * Non-null only for a response without "serverError". onPostExecute treats that as
		 * success.
		 */
		HashMap<String, Object> _winnings;
		ExerciseSession session;

		public SubmitExerciseAsyncTask(Context context) {
			// Builds the progress dialog and stores its bar and label in activity fields, where
			// onProgressUpdate, handlerprogress, the timeout and back press all use them.
			_context = context;
			try{
				FlurryHelper.startSession(SavedListActivity.this);
				//Initialize the Dialog....

				customProgress = Funcs.getCustomProgressDialog(SavedListActivity.this);
				txtProgressInfo = (TextView) customProgress.findViewById(R.id.txtProgressInfo);
				progressBarHorizontal = (ProgressBar) customProgress.findViewById(R.id.progressBarHorizontal);
				customProgress.show();
			}catch (Exception e) {

			}

		}

		@Override
		protected Void doInBackground(Integer... params) {
			progressMessage = Funcs.getValueFromString(R.string.SRA_PRO1, getApplicationContext());
			// Publishes fixed steps: 20 after the first message, 40 once the session is read, 90
			// after the response.
			publishProgress(20);

			session = savedActivitesController.getActivity(params[0]);

			progressMessage = Funcs.getValueFromString(R.string.SRA_PRO2, getApplicationContext());
			publishProgress(40);

			// Queues 50 ticks 500 ms apart on the main thread while the upload below blocks. Each
			// tick adds 2 below 90, so from 40 the bar reaches 90 after 25 ticks, about 12 seconds
			// in; later ticks change nothing.
			for(int i = 0; i < 50; i++)
			{
				handlerprogressvalue.postDelayed(handlerprogress, i * 500);
			}

			// Blocking upload of the session at this index, sent with the uuid from the
			// UserPreferences file.
			HashMap<String, Object> responseHash = savedActivitesController.submitSavedActivity(params[0], _context, PreferenceHelper.getStringPreference(SavedListActivity.this, "UserPreferences", "uuid"));

			progressMessage = Funcs.getValueFromString(R.string.SRA_PRO3, getApplicationContext());
			// A null or empty response skips this block, leaving both _winnings and errorCode
			// null. onPostExecute then shows the connection error.
			if (responseHash != null && responseHash.size() > 0) {
				Map<String, String> flurryParams = new HashMap<String, String>();
				try{

					Logger.writeExerciseActivityNameLog("ExerciseListActivity"," ... in SubmitExerciseAsyncTask() > exerciseTitle : " + session.exerciseActivity);

					if(session!=null)
						flurryParams.put("activity", session.exerciseActivity);
					flurryParams.put("name", userInfo.userID);
					flurryParams.put("secondsExercised", String.valueOf(session.secondsExercised));
				}catch(Exception ex){
				}
				// Any "serverError" entry makes this an error response. Otherwise the whole map is
				// the winnings, and responseWinnings receives the same map or null.
				if(responseHash.containsKey("serverError"))
				{
					errorCode = responseHash.get("serverError").toString();
				}
				else
					_winnings = responseHash;					

				responseWinnings = _winnings;
				_session = session;
				progressMessage = Funcs.getValueFromString(R.string.SRA_PRO4, getApplicationContext());
				publishProgress(90);
				FlurryHelper.logEvent("V:Nxr.SendData", flurryParams);
			}	

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBarHorizontal.setProgress(values[0]);
			txtProgressInfo.setText(progressMessage);


		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. Only a failed submit clears isSubmitExerciseOnProcess here;
			// on success it stays set until continueDialogDismissal.
			FlurryHelper.endSession(SavedListActivity.this);
			if (_winnings == null)
				isSubmitExerciseOnProcess = false;
			if (_winnings != null) {
				RewardsShowed = false;
				RewardsInitializationStart = true;
				// From now on, if no reward has been shown within 10 seconds,
				// RewardsMaxTimeRunnable dismisses on its own.
				RewardsUpdateMaxTimeHandler.postDelayed(RewardsMaxTimeRunnable, 10000);
				// exercise completed successfully!
				_winnings.put("startTime", Funcs.getFormatedDate(Funcs.getFormatedDate(session.startTime,	"MM/dd/yyyy HH:mm:ss Z"),"yyyy-MM-dd'T'HH:mm:ss'Z'", "Etc/UTC"));
				_winnings.put("endTime", Funcs.getFormatedDate(Funcs.getFormatedDate(session.endTime,"MM/dd/yyyy HH:mm:ss Z"),"yyyy-MM-dd'T'HH:mm:ss'Z'", "Etc/UTC"));
				_winnings.put("exerciseId", session.id);
				Model _model = new Model();
				winning = _model.parseWinnings(_winnings);
				addKeysToRewardList();
				
				// Premium US and CA users with instant rewards on get neither the rewards flow nor
				// a direct dismissal here. Their exit comes from the 10-second timeout or from
				// back press.
				if(mCountyCode!=null && (mCountyCode.equals("US")||mCountyCode.equals("CA")))
				{
					if(isInstantRewardsOn())
					{
						if(!PreferenceHelper.getBooleanPreference(SavedListActivity.this, "displayPrefs", "InAppPurchase"))
						{
							Logger.writemPointsLog("", "---> Not a premium user, executing rewards flow");
							executeRewardsFlow(0);
						}
						else
						{
							Logger.writemPointsLog("", "---> A premium user, rewards are blocked");
						}
					}
					else
					{
						continueDialogDismissal(responseWinnings, _session);
					}
				}
				else
				{
					continueDialogDismissal(responseWinnings, _session);
				}

				// These preference writes run even when the branch above has already called
				// finish, because finish only schedules the teardown.
				if(session!=null){
					Gson gson= new Gson();
					PreferenceHelper.putStringPreference(SavedListActivity.this, "winningsDetails", "ExerciseSession", gson.toJson(session));
				}
				Gson gson= new Gson();
				PreferenceHelper.putStringPreference(SavedListActivity.this, "winningsDetails", "lastActivityID", session.id);
				PreferenceHelper.putStringPreference(SavedListActivity.this, "winningsDetails", "winnings_hash", _winnings.toString());
				PreferenceHelper.putStringPreference(SavedListActivity.this, "winningsDetails", "winnings", gson.toJson(winning));
			}  		
			else if(errorCode != null)
			{
				// Each server error closes the progress dialog and shows a matching alert. "403"
				// is the forbidden-account message and "555" the session-overlap message; any
				// other code gets the generic alert.
				if(errorCode.equals("403"))
				{
					try{customProgress.dismiss();}catch(Exception e){}
					Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_FORBIDDEN, MessagesConstants.ERROR_USER_ACCOUNT_TITLE, SavedListActivity.this);

				}
				else if(errorCode.equals("555"))
				{
					try{customProgress.dismiss();}catch(Exception e){}
					Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_SESSION_OVERLAPS, MessagesConstants.ERROR_SESSION_OVERLAPS_TITLE, SavedListActivity.this);
				
				}
				else
				{
					try{customProgress.dismiss();}catch(Exception e){}
					Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED, MessagesConstants.ERROR_TITLE, SavedListActivity.this);
				}
			}
			else
			{
				// Reached when the response was null or empty, which is reported as a connection
				// error.
				try{customProgress.dismiss();}catch(Exception e){}
				Funcs.showAlertDialog(MessagesConstants.ERROR_ACTIVITY_NOT_SUBMITTED_CONNECTION_ERROR, MessagesConstants.ERROR_TITLE, SavedListActivity.this);
			}
		}
	}

	private boolean isActivityInProgress() {
		// An exercise counts as in progress whenever the shared exercise data has a nonzero
		// duration.
		return getZaltatoApplication().getExerciseDataInstance().getExerciseDurationMillis() != 0;
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication)getApplication();
	}

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication)getApplication()).getDataLayerInstance();
	}

// *******************************************************************************
// END Popup dialog to submit/resume/delete
// *******************************************************************************
	
	public void initNavigationDrawerMenu()
    {
        // Rebuilds the drawer. The saved-activity and history entries are removed, and a
        // saved-activity entry is added back whose click only closes the menu, since this screen
        // already shows that list.
        mActionBarHelper = new NxrActionBarMenuHelper(this);
        mCustomMenuList = mActionBarHelper.getMenuList();
        mActionBarHelper.removefromMenuItem(R.id.custom_menu_saved_activity);
        mActionBarHelper.removefromMenuItem(R.id.custom_menu_see_history);
        mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_saved_activity, MenuConstants.MENU_VIEW_SAVED, 1, R.drawable.ic_custom_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	mActionBarHelper.closeMenu();
			}
		}));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
        mDrawerListView.setItemsCanFocus(true);
        // ZaltatoDrawerListener is an inner class of the helper, so it is created through this
        // helper instance.
        mDrawerLayout.setDrawerListener(mActionBarHelper.new ZaltatoDrawerListener(mActionBarHelper));
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mActionBarHelper.setMenuList(mCustomMenuList);
        mActionBarHelper.setDrawerListView(mDrawerListView);
        mActionBarHelper.setDrawerLayout(mDrawerLayout);
        mActionBarHelper.setDrawerToggle();
        
        // Custom Menu Adapter
        mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);
        Collections.sort(mCustomMenuList);
        if (mDrawerListView != null) {
            mDrawerListView.setAdapter(mCustomMenuAdapter);
            mDrawerListView.setFastScrollEnabled(true);
            mDrawerListView.setSmoothScrollbarEnabled(true);
        }
        if (mActionBarHelper.getHeaderView() != null) {
            mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(R.string.SLA_SavedActivities, getApplicationContext()));
        }
        super.setActionBarMenuHelper(mActionBarHelper);
        mCustomMenuAdapter.notifyDataSetChanged();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at each menu item, so the home button opens the
        // drawer before the base class sees it.
        if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    return true;
	}
	
	/**
	 * Instant rewards are controlled by the kippRewards flag in displayPrefs.
	 */
	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(this, "displayPrefs", "kippRewards");
	}
	
	private void addKeysToRewardList() {

		// Reads the vendor string two characters at a time, ignoring case. For "KPmbfb" it appends
		// 1, 2 and 4. Unrecognised pairs are skipped, and a null string only logs
		// VendorSequenceFailed, which leaves the list empty.
		if(winning != null)
		{
			if(winning.rewards != null)
			{
				Map<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("vendorSequence", winning.rewards);
                FlurryHelper.logEvent("A:Rewards", flurryParams);
				int index = 0;
				for (int i = 0; i < winning.rewards.length(); i+=2) {
					String sub = winning.rewards.substring(i, i+2);
					if(sub.toLowerCase().equals("kp"))
					{
						rewardKeys.add(index, 1);
						index++;
					}
					else if(sub.toLowerCase().equals("mb"))
					{
						rewardKeys.add(index, 2);
						index++;
					}
					else if(sub.toLowerCase().equals("fb"))
					{
						Log.d("", "---> got fb ad");
						rewardKeys.add(index, 4);
						index++;
					}
				}	
			}
			else
			{
				FlurryHelper.logEvent("T:Rewards.VendorSequenceFailed");
			}
		}
}
	
	public void executeRewardsFlow(int rewardKeyIndex) {
		
		// An empty key list dismisses at once. An index past the end leaves rewardKey at 0, which
		// falls to the default case, resets the index and dismisses. For keys [1, 2], Kiip runs
		// first; its failure calls index 1, MediaBrix, whose close sends a handler message that
		// dismisses.
		if(rewardKeys.size() > 0)
		{
			int rewardKey = 0;
			try
			{
				rewardKey = rewardKeys.get(rewardKeyIndex);
			}
			catch (IndexOutOfBoundsException ex)
			{
				
			}
			
			switch(rewardKey)
			{
			// Kiip submits a score of 100 under the user's chosen email. mKiipRequestListener then
			// either shows a poptart or moves on.
			case 1:
				Map<String, String> flurryParamsKp = new HashMap<String, String>();
        		flurryParamsKp.put("vendor", "Kp");
        		FlurryHelper.logEvent("A:Rewards.Unit.Requested", flurryParamsKp);
				String userEmailAddress = getUserEmailId();
				KiipHelper.INSTANCE.submitScoreToLeaderBoard(activity, userEmailAddress, "Zaltato", 100.0, mKiipRequestListener);
				rewardExecutionIndex++;
				break;
			// MediaBrix shows at once if ready. If it is known to be unavailable, the flow skips
			// ahead. Otherwise it waits for onAdReady or onAdUnavailable, with doShowMediabrixAd
			// marking that a step is pending.
			case 2:
				doShowMediabrixAd = true;
				rewardExecutionIndex++;
				if(isMediabrixReadyToShow)
				{
					doShowMediabrixAd = false;
					showMediabrixAd();
				}
				else
				{
					if(isMediaBrixUnAvailable)
					{
						executeRewardsFlow(rewardExecutionIndex);
					}
				}
				break;
			// Only starts loading. onAdLoaded shows the ad, onError moves to the next vendor, and
			// onInterstitialDismissed ends the flow.
			case 4:
				Log.d("", "-----> showing fb ad");
			    interstitialAd.loadAd();
			    rewardExecutionIndex++;
				break;
			default:
				rewardExecutionIndex = 0;
				continueDialogDismissal(responseWinnings, _session);
				break;
			}
		}
		else
		{
			rewardExecutionIndex = 0;
			continueDialogDismissal(responseWinnings, _session);
		}
	}
	
	public Runnable handlerprogress = new Runnable() {
		public void run() 
		{
			try
			{
				// Adds 2 to the bar while it is below 90, leaving the last 10 for the response and
				// for dismissal. Exceptions are swallowed, for example before the bar exists.
				if(progressBarHorizontal.getProgress() <90)
				{
					int progress=progressBarHorizontal.getProgress();
					progress=progress+2;
					progressBarHorizontal.setProgress(progress);
				}	
			}
			catch(Exception ex)
			{

			}

		}
	};

	public Runnable RewardsMaxTimeRunnable = new Runnable() {
		public void run() 
		{
			try
			{
				// Fires 10 seconds after a successful submit. Unless a reward was shown or the
				// activity paused meanwhile, it fills the bar and dismisses.
				if(RewardsShowed == false)
				{
					progressBarHorizontal.setProgress(100);
					Log.d("Rewards", "------->Killed Activity by handler");
					continueDialogDismissal(responseWinnings, _session);
				}	
			}
			catch(Exception ex)
			{

			}

		}
	};
	
	public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {

        @Override
        public void onFailed(Kiip kiip, Exception exception) {
        	// A failed Kiip request moves straight to the next vendor in the sequence.
        	executeRewardsFlow(rewardExecutionIndex);
        }

        @SuppressLint("NewApi")
		@Override
        public void onFinished(Kiip kiip, Poptart poptart) {

        	// The content listener only records redemption, so the dismiss listener can log a
        	// rejection when nothing was redeemed.
        	kiip.setOnContentListener(new Kiip.OnContentListener()
        	{
        		@Override
        		public void onContent(Kiip kiip, String id, int quantity, String itemName, String data)
        		{
        			// Your user has redeemed their reward for an item. 
        			isKiipRedeemed = true;
        			Map<String, String> flurryParams = new HashMap<String, String>();
                	flurryParams.put("vendor", "Kp");
                    FlurryHelper.logEvent("A:Rewards.Unit.Confirmed", flurryParams);
        		}
        	});

        	if(poptart != null)
        	{
        		Map<String, String> flurryParamsKp = new HashMap<String, String>();
        		flurryParamsKp.put("vendor", "Kp");
        		FlurryHelper.logEvent("A:Rewards.Unit.Available", flurryParamsKp);

        		// The poptart is shown only if the activity is not finishing. Its show and dismiss
        		// listeners are attached after that call.
        		if(!isFinishing())
        			poptart.show(activity);
        		
        		poptart.setOnShowListener(new DialogInterface.OnShowListener()
            	{
					@Override
					public void onShow(DialogInterface dialog)
					{	
						Map<String, String> flurryParamsKp = new HashMap<String, String>();
		        		flurryParamsKp.put("vendor", "Kp");
		        		FlurryHelper.logEvent("A:Rewards.Unit.Presented", flurryParamsKp);
					}
            		
            	});
        		
        		
        		poptart.setOnDismissListener(new DialogInterface.OnDismissListener()
        	{
        			@Override
        			public void onDismiss(DialogInterface dialog)
        			{
        				Map<String, String> flurryParamsKp = new HashMap<String, String>();
                		flurryParamsKp.put("vendor", "Kp");
                		FlurryHelper.logEvent("A:Rewards.Unit.Dismissed", flurryParamsKp);
                		
        				if(!isKiipRedeemed)
                		{
        					Map<String, String> flurryParams = new HashMap<String, String>();
                    		flurryParams.put("vendor", "Kp");
                            FlurryHelper.logEvent("A:Rewards.Unit.Rejected", flurryParams);
                		}

        				// Message 0 ends the whole flow through continueDialogDismissal. After a
        				// shown Kiip poptart, later vendors in the sequence are not tried.
        				handler.sendEmptyMessage(0);
        			}
        	});
        }
        else
        {
        	Map<String, String> flurryParamsKp = new HashMap<String, String>();
        	flurryParamsKp.put("vendor", "Kp");
        	FlurryHelper.logEvent("A:Rewards.Unit.Unavailable", flurryParamsKp);
        	
        	// No poptart available means the flow moves on to the next vendor.
        	executeRewardsFlow(rewardExecutionIndex);
        }

        }
    };
    
    Handler handler = new Handler()
	{
    	public void handleMessage(Message msg) 
    	{
    		// Every message is ignored unless the kippRewards preference is on. Message 0
    		// dismisses, message 1 first sets the MediaBrix bonus flag, and message 2 either moves
    		// on or, when there are no rewards, dismisses on its second arrival.
    		if(isInstantRewardsOn())
			{
    		if(msg.what == 0)
    		{
    			continueDialogDismissal(responseWinnings, _session);
    		}
    		else if(msg.what == 1)
    		{
    			UserPreferencesConstants.MEDIA_BRIX_BONUS = true;
    			continueDialogDismissal(responseWinnings, _session);
    		}
    		else if(msg.what == 2)
    		{
    			if(winning.rewards == null && isInstantRewardsOn())
    			{
    				if(isDismissWinningsViewIfNoReward)
    					continueDialogDismissal(responseWinnings, _session);
    				else
    					isDismissWinningsViewIfNoReward = true;
    			}
    			else
    			{
    				executeRewardsFlow(rewardExecutionIndex);	
    			}
    		}
			}
    	}
	};
	
    /*****Start - Facebook Interstitial Ad *****/
    
    
    @Override
	public void onAdClicked(Ad arg0) {
	}
	@Override
	public void onAdLoaded(Ad arg0) {
		
		// The interstitial is shown as soon as it has loaded.
		interstitialAd.show();
	}
	
	@Override
	public void onClick(View arg0) {
	}
	@Override
	public void onError(Ad arg0, AdError arg1) {
		// A load failure moves the flow to the next vendor.
		executeRewardsFlow(rewardExecutionIndex);
    }
	@Override
	public void onInterstitialDismissed(Ad arg0) {
		// Closing the interstitial ends the flow, whatever vendors remain.
		continueDialogDismissal(responseWinnings, _session);
	}
	
	@Override
	public void onInterstitialDisplayed(Ad arg0) {
	}
	
	/***** End - Facebook Interstitial Ad *****/
    
//  *******************************************************************************  
//  Function for MediaBrixAd
//  ******************************************************************************* 
   @Override
   public void onAdClosed(String target)
   {
	   // A confirmed reward sends message 1 so the bonus flag is set before dismissing. Otherwise
	   // message 0 dismisses and the close is logged as a rejection. Both paths log Dismissed.
	   if(isMediabrixRewardReceived)
		{
			handler.sendEmptyMessage(1);
		}
		else
		{
			handler.sendEmptyMessage(0);
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("vendor", "Mb");
			FlurryHelper.logEvent("A:Rewards.Unit.Rejected", flurryParams);
		}
	   
	   Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("vendor", "Mb");
		FlurryHelper.logEvent("A:Rewards.Unit.Dismissed", flurryParams);
   }
   
   @Override
   public void onAdReady(String target)
   {
      // Only the "Android_Rewards" target counts. If a MediaBrix step is already waiting, the ad
      // is shown now.
      if ("Android_Rewards".equals(target))
      {
    	  isMediabrixReadyToShow = true;
    	  Map<String, String> flurryParams = new HashMap<String, String>();
  		flurryParams.put("vendor", "Mb");
  		FlurryHelper.logEvent("A:Rewards.Unit.Available", flurryParams);
    	  if(doShowMediabrixAd)
    	  {
    		  showMediabrixAd();  
    	  }
      }
   }
   
   @Override
   public void onAdRewardConfirmation(String target)
   {
	  // Read when the ad closes to choose between a bonus dismissal and a plain one.
	  isMediabrixRewardReceived = true;
    	
      Map<String, String> flurryParams = new HashMap<String, String>();
   	flurryParams.put("vendor", "Mb");
   	FlurryHelper.logEvent("A:Rewards.Unit.Confirmed", flurryParams);
   }
   
   @Override
   public void onAdUnavailable(String target)
   {
      Map<String, String> flurryParams = new HashMap<String, String>();
   	flurryParams.put("vendor", "Mb");
   	FlurryHelper.logEvent("A:Rewards.Unit.Unavailable", flurryParams);
   	// Marks MediaBrix as unavailable for the later steps. If a step is already waiting on it, the
   	// flow moves on now.
   	isMediaBrixUnAvailable = true;
   	if(doShowMediabrixAd)
	  {
		  executeRewardsFlow(rewardExecutionIndex);
	  }
   	
   }
   
   @Override
   public void onStarted(String target)
   {
      // Once the SDK has started, it loads the "Android_Rewards" unit with the texts built below.
      HashMap<String, String> vars = createRewardsMbrixVars();
      MediabrixAPI.getInstance().load(this, "Android_Rewards", vars);
      
      Map<String, String> flurryParams = new HashMap<String, String>();
	  flurryParams.put("vendor", "Mb");
	  FlurryHelper.logEvent("A:Rewards.Unit.Requested", flurryParams);
   }
   
   
   private HashMap<String, String> createRewardsMbrixVars() {
		
		HashMap<String, String> vars = new HashMap<String, String>();
		
		// Uses the MediaBrixBonus app setting in the reward text, so "50" becomes "50 XP". A null
		// setting falls back to "Zaltato Reward".
		String mbBonus = ((ZaltatoApplication)activity.getApplication()).getDataLayerInstance().getAppSettings().MediaBrixBonus;
		
		vars.put("achievementText", "You rocked out that workout!");
		if(mbBonus != null)
		{
			vars.put("rewardText", mbBonus+" XP");
		}
		else
		{
			vars.put("rewardText", "Zaltato Reward");
		}
		
		return vars;
	}
   
   private void showMediabrixAd()
   {
	   // Logged as Presented right after the show call, without waiting for a display callback.
	   MediabrixAPI.getInstance().show(SavedListActivity.this, "Android_Rewards");
	   Map<String, String> flurryParams = new HashMap<String, String>();
   	flurryParams.put("vendor", "Mb");
   	FlurryHelper.logEvent("A:Rewards.Unit.Presented", flurryParams);
   }
	     
//  *******************************************************************************  
//  End Function for MediaBrixAd
//  *******************************************************************************   
   

	public void continueDialogDismissal(HashMap<String, Object> responseWinnings, ExerciseSession session)
	{
		// These lines run on every call, even after the one-shot guard has tripped. The upload
		// flag is cleared and the mPoints check service is told not to publish and is stopped.
		MainFragment.cardAnimationGuard = true;
		isSubmitExerciseOnProcess = false;
		try {
			MpointsCheckService.shouldPublish = false;
			MainFragment.updateMpoints=false;
			stopService(new Intent(this, MpointsCheckService.class));
		} catch (Exception e1) { }
		if(!isContinueDialodCalled)
		{
			// With mPoints on, logs one action for the app, one for the session's activity, one
			// per named medal and one per points entry. Then nxr presents its view.
			if(PreferenceHelper.getBooleanPreference(SavedListActivity.this, "displayPrefs", "mPoints"))
			{
				if(activity!=null && nxr!=null){
					nxr.logAction("Zaltato");
					Logger.writemPointsLog("SavedListActivity", "nxr logAction Zaltato");
					if(session!=null){
						try {
							nxr.logAction(session.exerciseActivity);
							Logger.writemPointsLog("SavedListActivity", "nxr logAction " + session.exerciseActivity);
						} catch (Exception e) {	}
					}
					if(winning!=null){
						ArrayList<Medal> medals=winning.medals;
						if(medals!=null){
							for(int i=0; i<medals.size(); i++){
								Medal med=medals.get(i);
								try {
									if(med.name!=null){	
										nxr.logAction(med.name);
										Logger.writemPointsLog("SavedListActivity", "nxr logAction " + med.name);
									}
								} catch (Exception e) {	}
							}
						}
						ArrayList<PointsEarned> pointsEarnedList= winning.pointsEarnedList;
						if(pointsEarnedList!=null)
							for(int i=0; i<pointsEarnedList.size(); i++){
								PointsEarned pointsearned=pointsEarnedList.get(i);
								try {
									if(pointsearned.displayName!=null){
										// Removes all whitespace and replaces "&" with "And", so
										// "Calories & Steps" is logged as "CaloriesAndSteps". A
										// failure on one entry skips only that entry.
										String noSpaces=pointsearned.displayName.replaceAll("\\s+","");
										String actionName =noSpaces.replace("&","And");

										nxr.logAction(actionName);
										Logger.writemPointsLog("SavedListActivity", "nxr logAction " + actionName);
									}
								} catch (Exception e) {	}
							}
					}
					nxr.presentActivity();
				}
			}
			
			// Only US and CA users keep the response map and may trigger Garmeza, which also needs
			// the showGarmeza preference.
			if(mCountyCode!=null && (mCountyCode.equals("US")||mCountyCode.equals("CA")))
			{
				responseWinningsForGarmeza = responseWinnings;
				if(PreferenceHelper.getBooleanPreference(SavedListActivity.this, "displayPrefs", "showGarmeza"))
				{
					try{
						// Garmeza is called only above API 16 and only while it is running. Any
						// failure is ignored.
						if ((Build.VERSION.SDK_INT > 16) && (Garmeza.isRunning())) {
							Garmeza.AchievementReached(MainFragment.activityGarmeza, "Zaltato");
						}
					}
					catch(Exception e){}
					garmezaCallisMade = true;
				}	
			}
			// The guard is set before the progress dialog closes and the main screen opens, so any
			// later caller skips straight past this block.
			isContinueDialodCalled = true;
			try{customProgress.dismiss();}catch(Exception e){}

			RewardsShowed = true;
			
			// The main screen gets the session and response passed as arguments, not the fields.
			// Exercise data is then reset, the user cache marked invalid and the activity
			// finished.
			getZaltatoApplication().showMainActivity(SavedListActivity.this, true, session, responseWinnings);
			getExerciseData().initializeExerciseData();
			ClearExerciseData();
			CacheConstants.makeUserCacheInvaid();
			garmezaCallisMade = false;
			Factory.killExerciseListActivity = true;
			finish();
		}
	}
	
	private void ClearExerciseData() {
		getZaltatoApplication().clearExerciseData();
	}

	private ExerciseData getExerciseData() {
		return getZaltatoApplication().getExerciseDataInstance();
	}
	private String getUserEmailId(){
		// A preferredEmail of "fbEmailAddress" selects that address, and any other value selects
		// emailAddress. A null preferredEmail throws inside the try, so the result is then an
		// empty string.
		String kiipDefaultEmail = Factory.getUser().getUserInfo().preferredEmail;

		String userEmailAddress = "";
		try{
			if(kiipDefaultEmail.equals("fbEmailAddress"))
				userEmailAddress = Factory.getUser().getUserInfo().fbEmailAddress;
			else
				userEmailAddress = Factory.getUser().getUserInfo().emailAddress;
		}catch(Exception e){}

		return userEmailAddress;
	}
}
