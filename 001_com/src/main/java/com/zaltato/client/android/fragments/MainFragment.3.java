package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.components.QuickActionItemVertical;
import com.zaltato.client.android.components.QuickActionVertical;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;
import java.util.HashMap;

public class MainFragment extends Fragment {
	FragmentActivity mActivity;
	int delay = 0;
	boolean submitScore = false;
	public static boolean submitScoreSelfReport = false;
	boolean winnigsViewShownOneTime = false;
	boolean shouldDisplayLevelUpMessage = true;
	Context mContext;
	boolean isMediaBrixShown = false;
	PointsEarned mediaBrixPoint;
	/**
	 * Static, so the last known level survives across instances of this fragment; -1 means no
	 * level has been recorded yet.
	 */
	private static int previousUserLevel = -1;

	ImageButton mPointsImage;
	static com.zaltato.client.android.entities.User user;
	Winnings winning;
	private QuickActionVertical quickAction;

	String mPointsMsg = "";
	public boolean animateProgress = false;
	public boolean isUserLevelUp = false;
	public int prevLevel = 0;
	SavedActivitiesController savedActivitiesController;
	static UserInfo userInfo;
	public static User mSessionmUser;
	private NXRRewardsManager mNxrManager;
	int achivementValue = 0;
	public static boolean maxMPoints = false;
	int mPoints = 0;
	int unclamiedMpoints = 0;
	int balance = 0;
	int achivementCout = 0;
	int totalNoOfActivitiesoftheday = 0;

	/**
	 * Reads the background as an AnimationDrawable, so it must run only after showMPointsAnimation
	 * has set R.drawable.animation_list; that is why the start is posted 500 ms after the
	 * background is set.
	 */
	private Runnable mPointsAnimationStartTask = new Runnable() {
		public void run() {
			// Start the animation and schedule its end after five seconds.
			frameAnimation = (AnimationDrawable) mPointsImage.getBackground();
			frameAnimation.start();
			// This Handler binds to the looper of the thread running this task, which is the main
			// looper it was posted to, so the end task also runs on the UI thread.
			new Handler()
					.postDelayed(mPointsAnimationEndTask, 5000L);
		}
	};

	/**
	 * The bonus request runs on a new thread so the network call stays off the caller's thread.
	 * Only a response of at least two characters is forwarded to the handler, as message 4 with
	 * key "ToastMessage"; null or shorter responses are dropped silently. The other bonusPointsFor
	 * methods follow the same pattern and differ only in the source value and the call used.
	 */
	protected void bonusPointsForEmail() {

		Runnable myrun = new Runnable() {

			@Override
			public void run() {

				Model model = new Model(mActivity);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaEmail");

				String response = model.bonusPointsCall(JsonCreator.INSTANCE
						.createJson(params).toString());

				if (response != null && response.length() >= 2) {

					Message msg = new Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("ToastMessage", response);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}

	protected void bonusPointsForFacebook() {

		Runnable myrun = new Runnable() {

			@Override
			public void run() {

				Model model = new Model(mActivity);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaFacebook");

				String response = model.bonusPointsCall(JsonCreator.INSTANCE
						.createJson(params).toString());

				if (response != null && response.length() >= 2) {

					Message msg = new Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("ToastMessage", response);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}

	protected void bonusPointsForRating() {

		Runnable myrun = new Runnable() {

			@Override
			public void run() {

				Model model = new Model(mActivity);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "RatedApp");

				String response = model.bonusPointsCall(JsonCreator.INSTANCE
						.createJson(params).toString());

				if (response != null && response.length() >= 2) {

					Message msg = new Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("ToastMessage", response);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}

	protected void bonusPointsForTwitter() {

		Runnable myrun = new Runnable() {

			@Override
			public void run() {

				Model model = new Model(mActivity);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaTwitter");

				String response = model.bonusPointsCall(JsonCreator.INSTANCE
						.createJson(params).toString());

				if (response != null && response.length() >= 2) {

					Message msg = new Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("ToastMessage", response);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}

	protected void bonusPointsForSMS() {

		Runnable myrun = new Runnable() {

			@Override
			public void run() {

				Model model = new Model(mActivity);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaSMS");

				String response = model.bonusPointsCall(JsonCreator.INSTANCE
						.createJson(params).toString());

				if (response != null && response.length() >= 2) {

					Message msg = new Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("ToastMessage", response);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}

	protected void bonusPointsForMediaBrixInviteFriend() {

		Runnable myrun = new Runnable() {

			@Override
			public void run() {

				Model model = new Model(mActivity);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(APIConstants.APIJsonKeys.SOURCE.getValue(),
						"MediaBrixInviteUserBonus");
				String response = model.bonusPointsCallMediaBrixWeight(JsonCreator.INSTANCE
						.createJson(params).toString());

				if (response != null && response.length() >= 2) {

					Message msg = new Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("ToastMessage", response);
					msg.setData(bundle);
					// Set before sendMessage, so it is already true when message 4 is handled. It
					// is set only when a usable response arrives.
					isMediaBrixShown = true;
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}
	
	
	protected void bonusPointsForMediaBrixWeight() {

		Runnable myrun = new Runnable() {

			@Override
			public void run() {

				Model model = new Model(mActivity);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(APIConstants.APIJsonKeys.SOURCE.getValue(),"MediaBrixBonus");

				String response = model.bonusPointsCallMediaBrixWeight(JsonCreator.INSTANCE
						.createJson(params).toString());

				if (response != null && response.length() >= 2) {

					Message msg = new Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("ToastMessage", response);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}

	/**
	 * Runs on the calling thread with no worker thread, so the caller waits for the network call.
	 * The result is only staged in mediaBrixPoint; updateWinning is what stores it.
	 */
	protected void bonusPointsForMediaBrixActivity() {


		Model model = new Model(mActivity);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "MediaBrixBonus");

		int response = model.bonusPointsCallMediaBrixActivity(JsonCreator.INSTANCE
				.createJson(params).toString());
		mediaBrixPoint = new PointsEarned();
		// The returned int is stored as-is, with no range check.
		mediaBrixPoint.amount=response;
		mediaBrixPoint.displayName="Bonus";
		mediaBrixPoint.medalName="Bonus";
		mediaBrixPoint.longDescription="Congrats! This is a bonus provided by one of our sponsors!";
		mediaBrixPoint.shortDescription="";
		mediaBrixPoint.imageLink="bonus";
		
}


	/**
	 * Only reads the stored uuid and returns "" when none is saved; nothing is shown.
	 */
	private String showProfileForUserId() {
		String userID = PreferenceHelper.getStringPreference(mActivity,
				"UserPreferences", "uuid", "");

		return userID;
	}

	/**
	 * Records the level before the new score is applied so showLevelUpMessage has a baseline to
	 * compare against. It runs only while submitScore is set and the shared one-time flag is
	 * clear.
	 */
	private void showWinningsView() {
		if (submitScore && !winnigsViewShownOneTime) {
			previousUserLevel = user.getUserInfo().userLevel;
			prevLevel = user.getUserInfo().userLevel;

			winnigsViewShownOneTime = true;
			submitScore = false;

		}

	}

	/**
	 * Shares winnigsViewShownOneTime with showWinningsView, so whichever runs first blocks the
	 * other. Unlike that method, it leaves prevLevel unchanged.
	 */
	private void showWinningsViewSelfReport() {
		if (submitScoreSelfReport && !winnigsViewShownOneTime) {
			previousUserLevel = user.getUserInfo().userLevel;

			winnigsViewShownOneTime = true;
			submitScoreSelfReport = false;

		}

	}
	

	/**
	 * Method used to start the given exercise
	 * @param exercise
	 */
	private void startExercise(Exercise exercise) {
		// A null exercise is ignored and nothing starts.
		if (exercise != null) {
			Bundle bundle = new Bundle();
			bundle.putString("ExerciseName", exercise.name);
			bundle.putString("ExerciseDisplayName", exercise.displayName);
			bundle.putInt("ExerciseDP", exercise.dp);
			// The value passes through float precision before being stored as a double; a Double
			// 0.1 becomes 0.10000000149011612.
			bundle.putDouble("ExerciseAT", exercise.at.floatValue());
			bundle.putBoolean("ExerciseIsDistanceBased", exercise.distanceBased);
			bundle.putBoolean("Resume", false);
			((ContainerActivity) mActivity).startExercise(bundle);
		}
	}

	private void trackWalkingActivity() {
		((ContainerActivity) mActivity).trackActivity();
		quickAction.dismiss();

	}

	/**
	 * Adds the earned points to the winnings and stores them in the preferences.
	 */
	private void updateWinning(PointsEarned earned) {
		Gson gson = new Gson();
		if (earned != null) {
			getWinningDetails().pointsEarnedList.add(earned);
			PreferenceHelper.putStringPreference(mContext, "winningsDetails",
					"winnings", gson.toJson(winning));
			// Cleared after saving so the same staged bonus is not appended twice. A null argument
			// leaves both the preferences and mediaBrixPoint untouched.
			mediaBrixPoint = null;
		}
	}

	/**
	 * Method used to display alert for resuming an OnGoing/Paused activity
	 */
	private void showDialogToResumeOnGoingActivity() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(MessagesConstants.RESUME_ONGOING_ACTIVITY)
				.setCancelable(true)
				.setPositiveButton(MessagesConstants.RESUME,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								((ZaltatoApplication) mActivity
										.getApplication())
										.showExerciseListActivity(mActivity,
												true);
							}
						})
				.setNegativeButton(MessagesConstants.DISCARD,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (savedActivitiesController != null) {
									savedActivitiesController
											.currentExerciseDiscardedOrFinished();
								}
							}
						})
				.setNeutralButton(MessagesConstants.LATER,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setIcon(android.R.drawable.alert_dark_frame);

		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

	}

	/**
	 * Method used to mark a level up and post the level up reward event.
	 * 
	 */
	private void showLevelUpMessage() {
		// Any exception here, such as a missing user or user info, is swallowed and no level-up is
		// flagged.
		try{
			UserInfo userInfo = user.getUserInfo();

			if (shouldDisplayLevelUpMessage) {
				animateProgress = true;
			}

			// A level-up counts only when the server marks the level as just changed and it rose
			// above an already recorded level; with previousUserLevel still -1, the first
			// observation never counts. For example, recorded 4 and now 5 counts, recorded -1 and
			// now 5 does not.
			if (userInfo.userLevelJustChanged && shouldDisplayLevelUpMessage) {
				if (userInfo.userLevel > previousUserLevel
						&& previousUserLevel != -1) {
					isUserLevelUp = true;
					// Clearing the flag limits this fragment instance to one level-up, and it also
					// stops animateProgress from being set again.
					shouldDisplayLevelUpMessage = false;
					previousUserLevel = userInfo.userLevel;

					// The reward event is posted only when mPoints are enabled; its result is
					// delivered to the fragment's handler.
					if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints")){
						NXRRewardsManager mNxrManager = new NXRRewardsManager(mActivity);
						mNxrManager.setCallBackHandler(handler);
						mNxrManager.postEvent("LevelUp");
					}
				}

			}
		}catch(Exception e){
			
		}

	}

	/**
	 * Reads the static user. Any exception, including a missing user, yields false.
	 */
	private boolean zeroLifeTimeXP() {
		boolean zeroLifeTimeXP = false;
		try{
				if (user.getLevelInfo().lifetimeXP == 0) {
					zeroLifeTimeXP = true;
				}
			}
		catch(Exception e){
			
		}
		return zeroLifeTimeXP;
	}

	/**
	 * Reads the user from Factory, not the static field. Any exception yields false.
	 */
	private boolean zeroTodayActiveSeconds() {
		boolean zeroTodayActiveSeconds = false;
		try{
			if (Factory.getUser().getLevelInfo().todayActiveSeconds == 0) {
				zeroTodayActiveSeconds = true;
			}
		}catch(Exception e){
			
		}
		return zeroTodayActiveSeconds;
	}

	/**
	 * Method used to display the mPoints animation.
	 * 
	 */

	private void showMPointsAnimation() {
		// A missing image only logs. The background is set before the delayed start so the start
		// task finds an AnimationDrawable.
		if (mPointsImage != null) {
			mPointsImage.setVisibility(View.VISIBLE);
			mPointsImage.setBackgroundResource(R.drawable.animation_list);
			mPointsImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
				}
			});
			new Handler(Looper.getMainLooper()).postDelayed(
					mPointsAnimationStartTask, 500);

		} else {
			Log.e("", "-----> mpoint image null");
		}
	}

	/**
	 * Shown only when mPoints are enabled. When mSessionmUser is non-null, mNxrManager must
	 * already be set, because it is used without a null check.
	 */
	public void ShowAchivementsToast(Activity activity) {
		if (PreferenceHelper.getBooleanPreference(activity,
				"displayPrefs", "mPoints")) {
			if (mSessionmUser != null) {
				String mSessionMStatus = mNxrManager.getSessionMUserStatus();

				if (delay == 0) {

					mPointsMsg = "You got " + mPoints + " mPoints!!. "
							+ "Now you have " + balance
							+ " mPoints to spend, and " + achivementCout
							+ " achievements worth " + achivementValue
							+ " mPOINTS to claim!" + "\n\n"
							+ "post-submit-unclaimed-mpoints: "
							+ achivementValue + " \n\n"
							+ "pre-submit-unclaimed-mpoints: "
							+ unclamiedMpoints + " \n\n"
							+ "card-displayed-mpoints: " + mPoints + " \n\n"
							+ "sessionM-state: " + mSessionMStatus + " \n\n"
							+ "number-of-activities: "
							+ totalNoOfActivitiesoftheday + " \n\n"
							+ "max-mPoints: " + maxMPoints;
				} else {
					// Differs from the message above only in the trailing delay line, which is
					// added when delay is non-zero.
					mPointsMsg = "You got "
							+ mPoints
							+ " mPoints!!. "
							+ "Now you have "
							+ balance
							+ " mPoints to spend, and "
							+ achivementCout
							+ " achievements worth "
							+ achivementValue
							+ " mPOINTS to claim!"
							+ "\n\n"
							+ "post-submit-unclaimed-mpoints: "
							+ achivementValue
							+ " \n\n"
							+ "pre-submit-unclaimed-mpoints: "
							+ unclamiedMpoints
							+ " \n\n"
							+ "card-displayed-mpoints: "
							+ mPoints
							+ " \n\n"
							+ "sessionM-state: "
							+ mSessionMStatus
							+ " \n\n"
							+ "number-of-activities: "
							+ totalNoOfActivitiesoftheday
							+ " \n\n"
							+ "max-mPoints: "
							+ maxMPoints
							+ " \n\n"
							+ "delay: "
							+ delay;
				}

				
				 // The long toast is shown twice in a row.
				 for (int i = 0; i < 2; i++) { Funcs.showLongToast(mPointsMsg,
				 mActivity); }
				 

			} else {
				Funcs.showLongToast("SessionM user null!", mActivity);
			}

		}
	}

	/**
	 * When an activity is in progress, it resumes directly and no menu is shown.
	 */
	private void showQAVertical(View anchor) {

		try {
			if (savedActivitiesController == null) {
				savedActivitiesController = SavedActivitiesController
						.getInstance(mActivity);
			}
		} catch (Exception e) {

		}

		if (savedActivitiesController.isActivityInProgress()) {
			String activityName = PreferenceHelper.getStringPreference(
					mActivity, "exerciseActivityCount",
					"progressActivityName", "");

			// An empty stored name falls back to "Walking".
			if (activityName.equals("")) {
				activityName = "Walking";
			}
			startExercise(getDataLayer().searchExerciseType(activityName));
		} else {
			QuickActionItemVertical pastActivity = new QuickActionItemVertical(
					1,
					"Log Past Workout",
					mActivity.getResources().getDrawable(
							R.drawable.ic_qa_past_activity));
			QuickActionItemVertical workoutNow = new QuickActionItemVertical(
					2, "Workout Now", mActivity
							.getResources().getDrawable(R.drawable.ic_qa_track));
			QuickActionItemVertical viewSavedActivity = new QuickActionItemVertical(
					4,
					"View Saved Activities", mActivity
							.getResources().getDrawable(R.drawable.ic_qa_save));
			QuickActionItemVertical addWeightEntry = new QuickActionItemVertical(
					3, "Record Weight",
					mActivity.getResources().getDrawable(
							R.drawable.ic_qa_weight));


			QuickActionItemVertical addWaterEntry = new QuickActionItemVertical(
					7, "Record Water Intake",
					mActivity.getResources().getDrawable(
							R.drawable.ic_qa_record_water));
			
			QuickActionItemVertical addSleepEntry = new QuickActionItemVertical(
					9, "Record Sleep",mActivity.getResources().getDrawable(R.drawable.ic_qa_sleep));

			
			quickAction = new QuickActionVertical(mActivity,
					1, false);

			pastActivity.setSticky(true);
			workoutNow.setSticky(true);
			viewSavedActivity.setSticky(true);
			addWeightEntry.setSticky(true);
			addWaterEntry.setSticky(true);
			addSleepEntry.setSticky(true);
			quickAction.addActionItem(pastActivity);
			quickAction.addActionItem(workoutNow);
			// The saved-activities item is added only when something is saved, so item positions
			// shift; the listener therefore dispatches on actionId, never on pos.
			if (savedActivitiesController.getNoOfSavedActivities() > 0) {
				quickAction.addActionItem(viewSavedActivity);
			}
			quickAction.addActionItem(addWeightEntry);
			quickAction.addActionItem(addWaterEntry);
			quickAction.addActionItem(addSleepEntry);

			// setup the action item click listener
			quickAction
					.setOnActionItemClickListener(new QuickActionVertical.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickActionVertical source,
								int pos, int actionId) {

							// The ids 1, 2, 3, 4, 7 and 9 must match the ids given to the items
							// above.
							if (actionId == 1) {
								quickAction.dismiss();
								// Self-report needs a connection; when offline the menu is still
								// dismissed and only a toast is shown.
								if (Funcs
										.isInternetReachable(mActivity)) {
									((ContainerActivity) mActivity)
											.navigateToSelfReport();
								} else {
									Funcs.showShortToast(Funcs
											.getValueFromString(
													R.string.Toast_InternetNotAvailabel,
													mActivity
															.getApplicationContext()),
											mActivity);
								}

							} else if (actionId == 2) {

								trackWalkingActivity();

							} else if (actionId == 3) {

								quickAction.dismiss();
								((ContainerActivity) mActivity)
										.navigateToWeightGraph();

							} else if (actionId == 4) {
								quickAction.dismiss();
								((ContainerActivity) mActivity)
										.navigateToSavedListPage();

							} else if (actionId == 7) {
								// The menu is dismissed only when the water module is already
								// enabled. Otherwise it stays open while the purchase flow starts.
								if (PreferenceHelper.getBooleanPreference(
										mActivity,
										"displayPrefs",
										"waterIntakeInApp", false)) {
									quickAction.dismiss();
									((ContainerActivity) mActivity)
											.navigateToWaterGraph();

								} else {
									InAppPurchaseForWaterIntake();
								}

								

							} else if (actionId == 9) {
								// Same rule as water intake: the menu stays open while the
								// purchase flow starts.
								if (PreferenceHelper.getBooleanPreference(
										mActivity,
										"displayPrefs",
										"sleepInApp", false)) {
									quickAction.dismiss();
									((ContainerActivity) mActivity)
											.navigateToSleepGraph();

								} else {
									InAppPurchaseSleepModule();
								}
							}
						}
					});
			quickAction.show(anchor);
		}
	}

	/**
	 * Holds its feed entry so that an ad error can remove that exact entry from activityFeedList.
	 */
	class adListener implements AdListener {

		public adListener(ActivityFeed activityFeed) {

			this.activityFeed = activityFeed;
		}

		ActivityFeed activityFeed;

		@Override
		public void onAdClicked(Ad ad) {

		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Refreshes the list so the row can render the ad that just loaded.
			timeLineFeedAdapter.notifyDataSetChanged();
			Log.d("adListener", "------>" + activityFeed.nativeAd.getAdTitle());
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Log.d("adListener", "------>error=" + error.getErrorMessage());
			try {
				// drop the feed entry when no ad could be filled
				if (error.getErrorCode() == 1001) {
					activityFeedList.remove(activityFeed);
					timeLineFeedAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.d("catch", "------>error=" + e.getMessage());
			}
		}

	}

	/**
	 * The ad is attached to the feed entry before loading so the listener can reach it. loadAd
	 * returns at once; the ad returned here is not loaded yet, and its result arrives through the
	 * listener.
	 */
	private NativeAd showNativeAd(ActivityFeed activityFeed) {
		activityFeed.nativeAd = new NativeAd(getActivity(),
				"YOUR_PLACEMENT_ID");
		Log.d("Add ", "------>add initialize");
		activityFeed.nativeAd.setAdListener(new adListener(activityFeed));
		activityFeed.nativeAd.loadAd();
		return activityFeed.nativeAd;
	}
}
