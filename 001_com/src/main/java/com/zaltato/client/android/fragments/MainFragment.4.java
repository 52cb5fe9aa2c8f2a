package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.Session;
import com.zaltato.client.android.MyWidgetProvider;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.TutorialActivity;
import com.zaltato.client.android.components.MySwipeRefreshLayout;
import com.zaltato.client.android.components.QuickActionVertical;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.InAppConstants;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.googlefitdata.Fitobject;
import com.zaltato.client.android.googlefitdata.GoogleFitConstants;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.inapputils.IabHelper;
import com.zaltato.client.android.inapputils.IabResult;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.services.MpointsCheckService;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sessionm.api.User;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class MainFragment extends Fragment {

	private String webLocationOfImages;
	ProfilePictureLoader profilePictureLoader;
	MySwipeRefreshLayout refreshLayout;
	int requiredImageWidth=480, requiredImageHeight=300;
	int mScreenWidth;
	private long dbUpdateTime;
	DisplayImageOptions imageLoaderDefaultOptions;
	DisplayImageOptions largeImageLoaderDefaultOptions,medalImageLoaderDefaultOptions;

	static LayoutInflater layoutInflater;
	public static User mSessionmUser;
	static UserInfo userInfo;
	public static boolean isTester = false;
	public static boolean maxMPoints = false;
	public static boolean cardAnimationGuard = false;
	Context mContext;
	FragmentActivity mActivity;

	boolean open_Earn=false;
	boolean open_Connect;

	Context context;
	private NXRRewardsManager mNxrManager;
	private NxrActionBarMenuHelper mActionBarHelper;
	private View mainView;
	private QuickActionVertical quickAction;
	ImageView avatarImageView;
	ExerciseSession exerciseSession;
	ListView homeList;
	MyPinnedSectionListAdapter timeLineFeedAdapter;
	TextView txtPromotionalBannerTitle;
	HashMap<String, Object> winningsHashMap;
	boolean overlayflag = false;
	boolean submitScore = false;
	boolean performClick = false;
	boolean open_Log = false;
	int achivementValue = 0;
	int mPoints = 0;
	int unclamiedMpoints = 0;
	int balance = 0;
	int achivementCout = 0;

	public static boolean showcard = false;
	
	private String exerciseDisplayName="Walking", exerciseName="Walking";
	private int ExerciseDP = 20;
	private float ExerciseAT = 0.02F;
	private boolean ExerciseIsDistanceBased = true;
	public int REQUESTCODE_EXERCISE_DIALOG = 44;
	String TAG = "Google Fit";
	private boolean authInProgress = false;
	
	
	
	// Picks the banner image size that fits the current screen width
	public void calculateImageWidthAndHeight() {
		mScreenWidth = ScreenHelper.getScreenWidth(mActivity);
		// Each step falls through to the next, so the "< 700" and "< 420" tests always hold when
		// reached. All sizes except the widest keep a 1.6 ratio. A 360-wide screen gets 320x200,
		// and anything under 310 gets 240x150.
		if (mScreenWidth >= 1000) {
			requiredImageWidth = 1000;
			requiredImageHeight = 650;
		} else if (mScreenWidth >= 700) {
			requiredImageWidth = 720;
			requiredImageHeight = 450;
		} else if (mScreenWidth >= 420 && mScreenWidth < 700) {
			requiredImageWidth = 480;
			requiredImageHeight = 300;
		} else if (mScreenWidth >= 310 && mScreenWidth < 420) {
			requiredImageWidth = 320;
			requiredImageHeight = 200;
		} else {
			requiredImageWidth = 240;
			requiredImageHeight = 150;
		}
	}

	public boolean checkGoogleFitAppInstalled() {
		Log.d(TAG, "------>Comes in correclty");
		boolean GoogleFitinstalled = false;
		try {
			mActivity.getPackageManager().getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);

			Log.d(TAG, "------>package name got it");
			GoogleFitinstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			GoogleFitinstalled = false;
			Log.d(TAG, "------>package name not get");
		}catch(Exception e){

		}
		return GoogleFitinstalled;
	}
	
	public void checkLevelUp(){
		setUser();
		showWinningsViewSelfReport();
		showcard = true;
	}

	public void checkLevelUp(Bundle data){
		setUser();
		fetchData(data);
		showWinningsView();
		// The card is only flagged when cardAnimationGuard is set. The self-report overload above
		// always sets it.
		if(cardAnimationGuard)
		{
			showcard = true;
		}
	}

	public boolean checkWidgetStatus(){
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(mActivity);
		ComponentName componentName = new ComponentName(mActivity, MyWidgetProvider.class);
		int widgetIds[] = widgetManager.getAppWidgetIds(componentName);
		// Returns true for zero widgets and for two or more. Only exactly one placed widget gives
		// false.
		if (widgetIds.length != 1) {
			return true;
		}else{
			return false;
		}
	}

	public int compareToDay(Date Day1,Date Day2){
		// yyyyMMdd is fixed-width digits, so string order matches day order. Two times on the same
		// GMT day compare as 0 whatever their hours. Only the sign is meaningful, not the
		// magnitude.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		String str1 = sdf.format(Day1);
		String str2 = sdf.format(Day2);
		return str1.compareTo(str2);
	}

	protected void displayDialog(){
		try{
			scrollListToTop();
			Intent intent = new Intent(mActivity,TutorialActivity.class);
			Bundle datatoSend = new Bundle();
			// haveNoXP is sent so the tutorial knows whether the user has any lifetime XP.
			if(zeroLifeTimeXP())
				datatoSend.putBoolean("haveNoXP", true);
			else
				datatoSend.putBoolean("haveNoXP", false);

			intent.putExtras(datatoSend);
			startActivityForResult(intent, 13);
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	public void fetchAndLoadDataOnUIThread() {
		fetchApplicationSettings();

		try {
			userInfo = getDataLayer().getUserInfo();
			// isTester is static and only ever set to true here, so it stays true for the process
			// once any tester or developer user loads.
			if(userInfo.isTester() || userInfo.isDeveloper())
				isTester = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		setDefaultGreetingsText();

		// Handler binds to the calling thread's Looper, so this must run on a thread that has one.
		// The timeline fetch starts 2000 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				new GetTimeLineFeedTask().execute();

			}
		},2000);

	}


	/**
	 * To retrive a Current date in long format
	 * @return long The current date in mill seconds
	 * */
	public long getCurrentDateInMillis(){
		// Milliseconds since the epoch do not depend on the calendar's zone, so GMT here does not
		// change the value.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT")) ;
		return utc.getTimeInMillis();
	}



	protected DataLayer getDataLayer() {
		return (((ZaltatoApplication) mActivity.getApplication())
				.getDataLayerInstance());
	}
	boolean doShowTutorial = false;
	boolean checkTutorial = false;
	public void fetchData(Bundle data){
		try{
			submitScore = data.getBoolean("SubmitScore");
			winningsHashMap = Funcs.castObjectToHashMap(data.getSerializable("Winnings"));
			exerciseSession = (ExerciseSession) data.getSerializable("ExerciseSession");
		}catch(Exception e){
			submitScore = false;
		}
	}

	
	public ArrayList<Fitobject> getGoogleFitActivityList() {

		return (((ZaltatoApplication) mActivity.getApplication())
				.getGoogleFitActivityList());
	}




	public void giveMpointsForWearable() {
		  boolean bData = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "achievements", "AchievementWearable", false);
		  boolean bData1 = PreferenceHelper.getBooleanPreference(mContext.getApplicationContext(), "achievements", "AchievementWearableReceived", false);
		  // Posts AndroidWear only when the wearable achievement is set, has not yet been
		  // received, and the mPoints display preference is on.
		  if(bData && !bData1 && PreferenceHelper.getBooleanPreference(mContext, "displayPrefs", "mPoints")){
		  mNxrManager.postEvent("AndroidWear");
		  PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "achievements", "AchievementWearableReceived", true);
		  }
		 }


	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes must match the callers. Code 13 is the tutorial from displayDialog, 44 is
		// the exercise picker, and 1 is Google Fit sign-in. Anything unmatched goes to the
		// Facebook session.
		if(requestCode == 1111){
			FlurryHelper.endSession(mActivity);
		}else if(requestCode==13 && resultCode==333){
			// The tutorial result code 333 clears the tutorial flag and re-attaches the adapter.
			checkTutorial = false;
			try {
				homeList.setAdapter(timeLineFeedAdapter);
				timeLineFeedAdapter.notifyDataSetChanged();
			} catch (Exception e) {}
		}else if(requestCode==REQUESTCODE_EXERCISE_DIALOG && resultCode==Activity.RESULT_OK){

			// Missing extras fall back to null, 0 or false rather than keeping the previous
			// exercise.
			exerciseDisplayName = data.getStringExtra("ExerciseDisplayName");
			exerciseName = data.getStringExtra("exerciseName");
			ExerciseDP = data.getIntExtra("ExerciseDP", 0);
			ExerciseAT = data.getFloatExtra("ExerciseAT", 0);
			ExerciseIsDistanceBased = data.getBooleanExtra("ExerciseIsDistanceBased", false);
			
			timeLineFeedAdapter.notifyDataSetChanged();
		}else if(requestCode==1) {
            authInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!GoogleFitConstants.mClient.isConnecting() && !GoogleFitConstants.mClient.isConnected()) {
                    GoogleFitConstants.mClient.connect();
                }
            }
        } else if(requestCode == 5005){
			if(resultCode==Activity.RESULT_OK){
				if(quickAction != null){
					quickAction.dismiss();
				}
				((ContainerActivity)mActivity).navigateToSelfReport();
			}
		}else{
			// Results without data are not forwarded to the Facebook session.
			if(data!=null){
				Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode,data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		context =  getActivity();
		// The host must be a FragmentActivity. Other methods further cast it to ContainerActivity.
		mActivity = (FragmentActivity) activity;

		Log.e("","-----> onAttach");
	}



	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	IabHelper mHelper;




	public void initComponents() {
		refreshLayout = (MySwipeRefreshLayout) mainView.findViewById(R.id.swipe_container);
		
		refreshLayout.setColorSchemeResources(R.color.primary_blue,
				R.color.primary_green, R.color.primary_orange, R.color.primary_green);
		
		homeList = (ListView) mainView.findViewById(R.id.list);
		homeList.setItemsCanFocus(true);

		exerciseDisplayName = "Walking";
		exerciseName = "Walking";
		

		  dbUpdateTime=130000000;
		txtPromotionalBannerTitle = (TextView) mainView
				.findViewById(R.id.txtPromotionalBanner);

		profilePictureLoader = new ProfilePictureLoader(getActivity());

		// Large images get no placeholder. Avatars and medals below each fall back to their own
		// drawable on an empty URI or a failed load.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)

				.build();
		largeImageLoaderDefaultOptions = defaultOptions;

		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image).build();
		imageLoaderDefaultOptions = defaultOptions;
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_image_medal_small)
				.showImageOnFail(R.drawable.no_image_medal_small)
				.build();
		medalImageLoaderDefaultOptions=defaultOptions;

		layoutInflater = LayoutInflater.from(getActivity());

		try {
			webLocationOfImages = ((ZaltatoApplication) getActivity()
					.getApplication()).getDataLayerInstance().getAppSettings().webLocationOfImages;
		} catch (Exception e) {}

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The user cache is invalidated before the fetch, so the new task does not reuse
				// old data.
				CacheConstants.makeUserCacheInvaid();

				if (Funcs.isInternetReachable(mContext)) {
					// A swipe while the progress indicator is showing does not start a second feed
					// task.
					if(!mActionBarHelper.isProgressShowing()){
					new GetTimeLineFeedTask().execute();
					}
				} else {
					Toast.makeText(
							mActivity.getApplicationContext(),
							Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, mActivity.getApplicationContext()),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		Runnable hidePullDownRunnable = new Runnable() {

			@Override
			public void run() {
				mActionBarHelper.hidePullDownMessage(Funcs.getValueFromString(R.string.MenuHelper_Home, mActivity.getApplicationContext()), getResources().getDimension(R.dimen.actionbar_title_text_size));
			}
		};

		Runnable showPullDownRunnable = new Runnable() {

			@Override
			public void run() {
				mActionBarHelper.showPullDownMessage();
			}
		};

		refreshLayout.setOnActionDown(showPullDownRunnable);
		refreshLayout.setOnActionUp(hidePullDownRunnable);

		try{
			Log.e("", "---> mainFragemnt initcomponent");
			// The in-app inventory is only queried while the queryInventory preference is false.
			if(!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "queryInventory", false)){
				Log.e("", "---> PREF_KEY_INAPP_QUERY_INVENTORY");
				
				String base64EncodedPublicKey = InAppConstants.INAPP_PURCHASE_KEY;
				mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
				
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				   public void onIabSetupFinished(IabResult result) {
				      // The inventory is queried only after setup succeeds.
				      if (result.isSuccess()) {
				    	  Log.e("", "---> onIabSetupFinished");
				          mHelper.queryInventoryAsync(mGotInventoryListener);
				      }
				      if (mHelper == null) return;
				    }
				});
				
				mHelper.enableDebugLogging(false);
			}

		}catch(Exception e){}
	}



	public void initFaceBookLogin() {
		try{
			Session session = Session.getActiveSession();
			if (session == null) {
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
			// A session that is neither opened nor closed is opened for read with the configured
			// permissions. Otherwise openActiveSession is asked to allow the login UI.
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(getCurrentActivity())
						.setCallback(statusCallback).setPermissions(
								Arrays.asList(FacebookConstants.READ_PERMISSIONS)));
			} else {
				Session.openActiveSession(getCurrentActivity(), true, statusCallback);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public void initNavigationDrawerMenu() {

		mActionBarHelper = ((ContainerActivity) mActivity).mActionBarHelper;
		avatarImageView = mActionBarHelper.getAvatarImageView();
	}

	public void initProfile() {
		
		setUser();
		
						
				if (null != Factory.getProfilePicUrl()) {
					avatarImageView.setTag(Factory.getProfilePicUrl());
					ImageLoader.getInstance().displayImage(Factory.getProfilePicUrl(),
							avatarImageView, imageLoaderDefaultOptions);
				} else {
					profilePictureLoader.SetUserAvatarImage(avatarImageView);
				}
				
				setButtonListeners();
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Each flag is cleared before it is acted on, so the pending menu opens at
						// most once per request. Failures are swallowed.
						if(performClick || open_Log){
							performClick = false;
							open_Log=false;
							try{
								
								View v = (View) mainView.findViewById(R.id.track_image);
							showQAVertical(v);
							
							}catch(Exception e){
								
							}
						}
					}
				}, 1000);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The connect options open only when no overlay is showing.
						if(open_Connect && overlayflag==false){
							open_Connect=false;
							View v = (View) mainView.findViewById(R.id.connect_image);
						onShowConnectOptions(v);
						}
					}
				}, 1000);
				
				
				
				try{
					// checkTutorial is set before the adapter is built. onActivityResult clears it
					// when the tutorial returns 333.
					if(doShowTutorial){
					checkTutorial = true;
					}else checkTutorial = false;
				timeLineFeedAdapter = new MyPinnedSectionListAdapter(mActivity,
						android.R.layout.simple_list_item_1, android.R.id.text1,
						prepareItemsProfile());
				
				homeList.setAdapter(timeLineFeedAdapter);
				
				
				}catch(Exception e){}
				if(doShowTutorial){
					displayDialog();
					// The tutorial is a one-shot. The flag is cleared after it is launched.
					doShowTutorial = false;
				}
				if(open_Earn){
					open_Earn = false;
					openEarnPage();
				}
	}



	public void maxActivityCountCheck() {
		String todayDate = Funcs.convertStringFromDate(new Date());
		String lastSavedDate = PreferenceHelper.getStringPreference(mActivity, "winningsDetails", "last_saved_date", "");
		int countValue = PreferenceHelper.getIntPreference(mActivity, "winningsDetails", "count",1);
		// This is a per-day counter. The empty default never matches today, so the first call
		// resets the count to 1. Calls on the same day count 1, 2, 3, and from the third call on
		// maxMPoints is true.
		if(lastSavedDate.equals(todayDate)){
			countValue+=1;
			PreferenceHelper.putIntPPreference(mActivity, "winningsDetails", "count",countValue);
		}else{
			lastSavedDate = todayDate;
			PreferenceHelper.putStringPreference(mActivity, "winningsDetails", "last_saved_date", lastSavedDate);
			countValue = 1;
			PreferenceHelper.putIntPPreference(mActivity, "winningsDetails", "count", 1);
		}
			if(countValue>2) maxMPoints = true;
			else maxMPoints = false;
	}

	public void getUnclaimedAchivement(Activity mActivity2) {
		
		if(PreferenceHelper.getBooleanPreference(mActivity2, "displayPrefs", "mPoints")){
			unclamiedMpoints = PreferenceHelper.getIntPreference(
					mActivity2,
					"winningsDetails",
					"last_mpoints", 0);
		if (mSessionmUser != null) {
			achivementValue = mSessionmUser.getUnclaimedAchievementValue();
			// mPoints is the unclaimed achievement value minus the last_mpoints preference. For
			// example, 150 unclaimed and 100 stored gives 50. A negative difference is clamped to
			// 0 below.
			mPoints = achivementValue - unclamiedMpoints;
			achivementCout = mSessionmUser.getUnclaimedAchievementCount();
			balance=mSessionmUser.getPointBalance();
			if (mPoints == 0) {
				unclamiedMpoints = PreferenceHelper.getIntPreference(
						mActivity2,
						"winningsDetails",
						"last_mpoints", 0);
				// Re-reads last_mpoints and the achievement value after a zero result and takes
				// the difference again. Only the difference is kept, so the outcome is still value
				// minus last_mpoints.
				achivementValue = mSessionmUser.getUnclaimedAchievementValue();
				mPoints = achivementValue - unclamiedMpoints;
			}
			if (mPoints < 0) {
				unclamiedMpoints = PreferenceHelper.getIntPreference(
						mActivity2,
						"winningsDetails",
						"last_mpoints", 0);
				achivementValue = mSessionmUser.getUnclaimedAchievementValue();
				mPoints = achivementValue - unclamiedMpoints;
				if (mPoints < 0) {
					mPoints = 0;
				}
			}

		} else {

			// Retries SessionM setup while there is no user. If mSessionmUser is still null after
			// both attempts, mPoints, balance and the count keep their earlier values.
			reinitSessionM();

			if (mPoints == 0||mPoints<0) {
				reinitSessionM();
				unclamiedMpoints = PreferenceHelper.getIntPreference(
						mActivity2,
						"winningsDetails",
						"last_mpoints", 0);
				if (mSessionmUser != null) {
					achivementValue = mSessionmUser
							.getUnclaimedAchievementValue();
					mPoints = achivementValue - unclamiedMpoints;
					achivementCout = mSessionmUser
							.getUnclaimedAchievementCount();
					balance=mSessionmUser.getPointBalance();

					if (mPoints == 0) {
						unclamiedMpoints = PreferenceHelper.getIntPreference(
								mActivity2,
								"winningsDetails",
								"last_mpoints", 0);
						achivementValue = mSessionmUser
								.getUnclaimedAchievementValue();
						mPoints = achivementValue - unclamiedMpoints;
					}
					if (mPoints < 0) {
						unclamiedMpoints = PreferenceHelper.getIntPreference(
								mActivity2,
								"winningsDetails",
								"last_mpoints", 0);
						achivementValue = mSessionmUser
						.getUnclaimedAchievementValue();
						mPoints = achivementValue - unclamiedMpoints;
						if (mPoints < 0) {
						mPoints = 0;
						}
					}

				}
			}
			
		}
		

		

		// For testers or developers, a zero result starts MpointsCheckService with shouldPublish
		// set.
		if (isTester) {
			if(mPoints==0){
			MpointsCheckService.shouldPublish=true;
			mActivity.startService(new Intent(mActivity,MpointsCheckService.class));
			}
		}
		// achievementvalue is only stored when positive, so a zero result leaves the previous
		// stored value in place.
		if (achivementValue > 0) {
			PreferenceHelper
					.putIntPPreference(
							mActivity2,
							"winningsDetails",
							"achievementvalue",
							achivementValue);

		}
		}
		
		// Runs whether or not the mPoints preference is on. When the block above was skipped, this
		// stores whatever mPoints already held. It writes through the field mActivity, while the
		// reads above use the parameter.
		PreferenceHelper.putIntPPreference(mActivity, "winningsDetails", "last_saved_mpoints", mPoints);
		setUnclaimedAchivement(mActivity);
		
	}

}
