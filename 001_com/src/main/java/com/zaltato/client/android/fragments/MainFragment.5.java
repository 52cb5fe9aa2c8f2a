package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.components.LoadMoreListView;
import com.zaltato.client.android.components.MySwipeRefreshLayout;
import com.zaltato.client.android.components.QuickActionVertical;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.googlefitdata.AlarmReceiver;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NotificationHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.interfaces.AchieveAction;
import com.zaltato.client.android.interfaces.NXRLevelGraphObject;
import com.zaltato.client.android.interfaces.OnBackPressedListener;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.MpointsCheckService;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sessionm.api.User;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Home screen fragment: it shows the timeline feed, the sticky header and avatar in the host
 * activity, level-up checks and rewards events. It expects to run inside a ContainerActivity.
 */
@SuppressWarnings("deprecation")
public class MainFragment extends Fragment{

    private View mainView;
    public static boolean isFrndActivityOpen = false;
    public static boolean isHomeButtonOnTracking = false;
    static ArrayList<Item> customFeedList;
    MyPinnedSectionListAdapter timeLineFeedAdapter;
    MySwipeRefreshLayout refreshLayout;
    ListView homeList;
    private NxrActionBarMenuHelper mActionBarHelper;
    SlideMenuAdapter mCustomMenuAdapter;
    ProfilePictureLoader profilePictureLoader;
    static ArrayList<ActivityFeed> activityFeedList;
    static com.zaltato.client.android.entities.User user;
    private static int previousUserLevel = -1;
    int currentVisibleItem = 0;
    int reloadThreshold = 120;
    public static boolean callsetUnclaimedAchivement =  false;
    LinearLayout sticky_header;
    boolean isLoadDataTaskInProgress = false;
    boolean doShowTutorial = false;
    boolean overlayflag = false;
    Model dataModelActivityFeed;
    boolean intentUsed = false;
    DisplayImageOptions imageLoaderDefaultOptions;
    boolean winnigsViewShownOneTime = false;
    boolean shouldDisplayLevelUpMessage = true;
    boolean levelPostedToFB = false;
    boolean isLevelupChecked = false;
    boolean performClick=false;
    private QuickActionVertical quickAction;
    private QuickActionVertical quickActionConnect;
    Bundle arguments;
    boolean isMediaBrixShown=false;
    public AlarmManager alarmManager;
    Intent alarmIntent;
    PendingIntent pendingIntent;
    AssetFileDescriptor descriptor2;
    SavedActivitiesController savedActivitiesController;
    MediaPlayer mediaPlayer2;
    ImageView avatarImageView;
    Animation animation = null;
    ImageButton mPointsImage;
    public static boolean userLoggedIn = false;
    boolean open_Log = false;
    boolean open_Earn = false;
    boolean open_Connect = false;
    int achivementValue = 0;
    boolean showMpointAnimation = false;
    private long dbUpdateTime;
    Context context;
    public static User mSessionmUser;
    public static Activity activityGarmeza;
    private NXRRewardsManager mNxrManager;
    Context mContext;
    FragmentActivity mActivity;
    DatabaseUpdateAsyncTaskLevelUp dbThread;
    Winnings winning;
    String TAG = "Google Fit";

    public class BaseBackPressedListener implements OnBackPressedListener {
        @Override
        public void doBack() {
            onBackPressed();
        }
    }
    
    /**
     * Stops MpointsCheckService first. Then, if an exercise is in progress, it asks before
     * discarding it; otherwise it finishes the host activity at once.
     */
    public void onBackPressed() {
    	// A failed stopService is ignored so that the back press still goes on to the discard
    	// check.
    	try {
    		mActivity.stopService(new Intent(mActivity, MpointsCheckService.class));
		} catch (Exception e) {
		}
        if(savedActivitiesController != null && savedActivitiesController.isActivityInProgress()){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(MessagesConstants.ACTIVITY_DISCARD_DIALOG_TEXT)
                    .setCancelable(true)
                    .setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
                        // Resets the exercise data, marks the exercise discarded, clears
                        // notifications and stops background tracking, all before finish, so no
                        // tracking state outlives the screen.
                        public void onClick(DialogInterface dialog, int id) {
                            ZaltatoApplication zaltatoApplication = getZaltatoApplication();
                            zaltatoApplication.getExerciseDataInstance().initializeExerciseData();
                            savedActivitiesController.currentExerciseDiscardedOrFinished();
                            getZaltatoApplication().clearExerciseData();
                            NotificationHelper.clearNotifications(mActivity);
                            getZaltatoApplication().stopBackgroundTrackingService(mActivity);
                            ((ContainerActivity) mActivity).finish();

                        }
                    })
                    .setNegativeButton(MessagesConstants.NO, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!ZaltatoApplication.isExercising) {

                            }
                            dialog.cancel();
                        }

                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
        else{
            ((ContainerActivity) mActivity).finish();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView =inflater.inflate(R.layout.main_new, null);
        arguments = getArguments();
        ((ContainerActivity) getActivity()).setOnBackPressedHome(new BaseBackPressedListener());
        sticky_header=(LinearLayout) getActivity().findViewById(R.id.sticky_header);
        mPointsImage=(ImageButton) getActivity().findViewById(R.id.mPointsImage);
        // A score submission resets every level-up flag, including the static previousUserLevel,
        // before checkLevelUp, so each submitted run is checked afresh.
        if(null != arguments && arguments.containsKey("SubmitScore")){
	        winnigsViewShownOneTime = false;
	        previousUserLevel = -1;
	        shouldDisplayLevelUpMessage = true;
	        levelPostedToFB =false;
	        isLevelupChecked = false;
	        checkLevelUp(arguments);	        
        }
	    userLoggedIn = true;
	    activityGarmeza = getActivity();
	    animation = AnimationUtils.loadAnimation(context, R.anim.list_scale_anim);
	    animation.setStartOffset(500);
	    // Any failure here is swallowed, so mediaPlayer2 can stay null or unprepared.
	    try {
	    	descriptor2 = getActivity().getAssets().openFd("bigappause_27_37.mp3");
	    	long startOffset = descriptor2.getStartOffset();
	    	long length = descriptor2.getLength();
	        mediaPlayer2 = new MediaPlayer();
	        mediaPlayer2.setDataSource(descriptor2.getFileDescriptor(), startOffset, length);
	        mediaPlayer2.prepare();
		} catch (Exception e) {
		}
	    initComponents();
	    winning = getWinningDetails();
	    initNavigationDrawerMenu();
	    if(!ZaltatoApplication.isExercising){
	    	ZaltatoApplication zaltatoApplication = 
	    	(ZaltatoApplication)getActivity().getApplication();
	        zaltatoApplication.getExerciseDataInstance().initializeExerciseData();
	    }
	    fetchAndLoadDataOnUIThread();
	    if(arguments.containsKey("showTutorial")){
	    	// intentUsed lets only one of showTutorial and performClick take effect. When both are
	    	// present, showTutorial wins because it is checked first.
	    	if(!intentUsed){
	    		intentUsed = true;
	    		doShowTutorial = true;
	    	}
	    }
	    if(arguments.containsKey("open_log")){
	    	open_Log = arguments.getBoolean("open_log",false);
	    }
	    if(arguments.containsKey("open_earn")){
	    	open_Earn = arguments.getBoolean("open_earn",false);
	    }
	    if(arguments.containsKey("open_connect")){
    		open_Connect = arguments.getBoolean("open_connect",false);
    	}
	    if(arguments.containsKey("open_calendar")){
	    	if(arguments.getBoolean("open_calendar")){
    			((ContainerActivity) getActivity()).navigateToCalendarPage(arguments);
	    	}
	    }
	    
		SharedPreferences mPrefs=PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isCEmailCheckOneTime = mPrefs.getBoolean("checkCorporateEmail", false);
		// The corporate email lookup runs only while "checkCorporateEmail" is false, which is also
		// its default.
		if(!isCEmailCheckOneTime){
			GetEmailAddressListAsyncTask emailtask = new GetEmailAddressListAsyncTask();
	        emailtask.execute();			
		}
		if(arguments.containsKey("performClick")){
			if(!intentUsed){
				intentUsed = true;
				performClick = true;
			}
		}
		
		mNxrManager = new NXRRewardsManager(mContext);
		mNxrManager.setCallBackHandler(handler);
        mSessionmUser = mNxrManager.getSessionUser();
		// The "visit" event is posted only when the mPoints display preference is on.
		if(PreferenceHelper.getBooleanPreference(mContext, "displayPrefs", "mPoints")){
			mNxrManager.postEvent("visit");
		}
		
		// "LaunchUsingWidget" needs both the m_points argument set to true and the mPoints
		// preference on.
		if(arguments.containsKey("m_points") 
				&& arguments.getBoolean("m_points",false) 
				&& PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "mPoints"))
		{
			mNxrManager.postEvent("LaunchUsingWidget");
		}
		
	    giveMpointsForWearable();
    	setUserAvatarWidthAndHeight();
    	initProfile();
    	
    return mainView;
    }
    /**
	 * Fetches the unclaimed achievement value again when it differs from the known one
	 *
	 */
    public void recheckAchievementValue(){
    	if(mSessionmUser != null){
			if(mSessionmUser.getUnclaimedAchievementValue() != achivementValue){
				getUnclaimedAchivement(mActivity);
			}	
		}
    }

    /**
     * The first trigger is 24 hours from now, for example 09:00 today becomes 09:00 tomorrow, and
     * it repeats every getInterval() ms. RTC_WAKEUP wakes the device. Because request code 0
     * yields a matching PendingIntent, a repeated call replaces the earlier alarm instead of
     * adding another.
     */
    public void setAlarm(){
    	 alarmManager =
    	(AlarmManager)mActivity. getSystemService(Context.ALARM_SERVICE);
    	 alarmIntent = new Intent(mActivity, AlarmReceiver.class);
    	 pendingIntent = PendingIntent.getBroadcast(mActivity, 0, alarmIntent, 0);
        
    	 Calendar cal = Calendar.getInstance();
    	 cal.add(Calendar.HOUR_OF_DAY, 24);
    	
    	 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,  cal.getTimeInMillis(), getInterval(), pendingIntent );
    	
    	    Log.i(TAG, "Alarms set every day."); 
    	}
    /**
     * Builds a new rewards manager, binds it to the same handler and refreshes the static session
     * user.
     */
    public void reinitSessionM() {
		mNxrManager = new NXRRewardsManager(mContext);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
	}

	@Override
    public void onDestroy() {
		// These views belong to the host activity, not to this fragment, so they are hidden here
		// or they would stay on screen after this fragment is gone.
		sticky_header.setVisibility(View.GONE);
	    avatarImageView.setVisibility(View.INVISIBLE);
	    mPointsImage.setVisibility(View.GONE);
	    SavedActivitiesController.getInstance(mActivity).writeActivityCrashed();
		if(activityFeedList!=null){
			for (int i = 0; i < activityFeedList.size(); i++) {
				ActivityFeed  activityFeed =activityFeedList.get(i);
				// Only "FBAd" entries hold a native ad that needs explicit destroy.
				if(activityFeed.type.equals("FBAd") && activityFeed.nativeAd!=null){
					activityFeed.nativeAd.destroy();
				}
			}
		}
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("", "-----> onDetach");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cache is invalidated before fetching so the task reloads fresh data. No new task
        // starts while the progress indicator shows.
        if(item.getItemId() == R.id.menu_refresh){
            mActionBarHelper.closeMenu();
            CacheConstants.makeUserCacheInvaid();
            if(Funcs.isInternetReachable(mActivity)	){
                if(!mActionBarHelper.isProgressShowing())
                    new GetTimeLineFeedTask().execute();
            }else{
                Toast.makeText(mActivity.getApplicationContext(),
                        Funcs.getValueFromString(
                                R.string.Toast_Noconnectionavailable,mActivity.getApplicationContext()),
                        Toast.LENGTH_SHORT).show();
            }
            return true;

        }else if (mActionBarHelper.getDrawerToggle() != null &&
                mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause() {
        try{
            mActivity.unregisterReceiver(receiver);
        }catch(Exception e){
            //already unregistered
        }
        FlurryHelper.endSession(mActivity);
        unregisterForUpdate();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();

        // A one-shot flag, cleared before use so the animation runs once per request.
        if(showMpointAnimation){
        	showMpointAnimation = false;
        	setCustomUnclaimedAchivement(ContainerActivity.activityGarmeza);
        }
        // Resumes an exercise that was in progress when the home button was pressed. An empty
        // stored name falls back to "Walking". The flag is cleared either way.
        if (isHomeButtonOnTracking) {
    			try {
					if(savedActivitiesController == null){
						savedActivitiesController = SavedActivitiesController.getInstance(mActivity);
					}
				} catch (Exception e1) {
				}
	            if(savedActivitiesController.isActivityInProgress()){
		        	String name = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount","progressActivityName", "");
		            if(name.equals("")){
		            	name="Walking";
		            }
		            startExercise(getDataLayer().searchExerciseType(name));
	            }
	            isHomeButtonOnTracking = false;
	    }
        // Registered on every resume and paired with the unregister in onPause.
        mActivity.registerReceiver(receiver, new IntentFilter("com.zaltato.client.android.services"));
        isFrndActivityOpen = false;
        if (UserPreferencesConstants.MEDIA_BRIX_INVITE_FRIEND){
            UserPreferencesConstants.MEDIA_BRIX_INVITE_FRIEND = false;
        }
        // Both flags are cleared even when offline, so no refresh is retried later.
        if (UserPreferencesConstants.EDIT_ACTIVITY || UserPreferencesConstants.DELETE_ACTIVITY) {
            CacheConstants.makeUserCacheInvaid();
            if (Funcs.isInternetReachable(mActivity)) {
                if (!mActionBarHelper.isProgressShowing())
                    new GetTimeLineFeedTask().execute();
            }
            UserPreferencesConstants.EDIT_ACTIVITY = false;
            UserPreferencesConstants.DELETE_ACTIVITY = false;
        }
        if(isWeightTrackedToday() && overlayflag)	{	
	        try{
	            timeLineFeedAdapter.notifyDataSetChanged();	
	        }catch(Exception e){
	
	        }
        }
        checkForPostsAndBonusPointsToBeGiven();
        // The menu rebuild, level-up database task and update registration run only after the
        // winnings view has been shown once.
        if(winnigsViewShownOneTime){

            initNavigationDrawerMenu();
            Factory.killExerciseListActivity = false;
            dbThread = new DatabaseUpdateAsyncTaskLevelUp();
            dbThread.execute();
            registerForUpdate();
        }
        try{
            // With performClick set, the quick action is left alone. Otherwise a shown MediaBrix
            // view keeps it open once and resets its own flag.
            if(!performClick){
            	if(quickAction!=null && !isMediaBrixShown){
            		quickAction.dismiss();
            	}else{
            		isMediaBrixShown=false;
            	}
            }
            if(quickActionConnect!=null){
            	quickActionConnect.dismiss();
            }
           	FlurryHelper.startSession(mActivity);
            FlurryHelper.logEvent("V:Main");
         } catch (Exception ex) {
         }
        // getInstance runs off the UI thread. The handler receives 159 whether or not it
        // succeeded.
        new Thread(new Runnable() {
            public void run() {
            	try {
            	    savedActivitiesController = SavedActivitiesController.getInstance(mActivity);
				} catch (Exception e) {
				}
            	handler.sendEmptyMessage(159);
            }
        }).start();
        if(mCustomMenuAdapter != null){
        	mCustomMenuAdapter.notifyDataSetChanged();
        }
        if(callsetUnclaimedAchivement){
        	setUnclaimedAchivement(mActivity);
        }	
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stores the active Facebook session in the saved state so it can be restored after
        // recreation.
        Session.saveSession(session, outState);
    }
    public  void onShowConnectOptions(View anchor) {
    	prepareQuickActionConnectOptions(anchor);
    }
    @Override
    public void onStop() {
        super.onStop();
        if(mActionBarHelper!=null){
			mActionBarHelper.closeMenu();
		}
	    
    }
    
    protected void populateOGAction(OpenGraphAction action,String RunUrl) {
 	   // Casts the action to AchieveAction and attaches a level object pointing at RunUrl.
 	   AchieveAction run = action.cast(AchieveAction.class);
 	   NXRLevelGraphObject runningPlace = GraphObject.Factory.create(NXRLevelGraphObject.class);
         runningPlace.setUrl(RunUrl);
         run.setLevel(runningPlace);
       }

    public void postLevelUp(){
    	// levelPostedToFB keeps a level change from being posted more than once.
    	if(user.getUserInfo().userLevelJustChanged && !levelPostedToFB){
    		postLevelChangedToFacebook();
    	}
    }

    public void refreshActionBarAvatar(){
    	if(avatarImageView != null){
    		if (Factory.getProfilePicUrl() != null) {
    			// The URL is set as the view tag before loading. Without a URL the profile picture
    			// loader supplies the avatar.
    			avatarImageView.setTag(Factory.getProfilePicUrl());
    			ImageLoader.getInstance().displayImage(Factory.getProfilePicUrl(), avatarImageView, imageLoaderDefaultOptions);
    		}
    		else{
    			profilePictureLoader.SetUserAvatarImage(avatarImageView);
    		}
    	}
    }

    public void scrollListToTop(){
        try{
            homeList.setSelection(0);
        }catch (Exception e){

        }

    }

    /**
     * dbThread exists only after the winnings branch of onResume has run. Before that the call
     * throws, and the exception is ignored.
     */
    public void registerForUpdate() {
        try {
            dbThread.activityIsRegistered = true;
        } catch (Exception e) {}
    }

    /**
     * Builds the feed adapter and installs the load-more and scroll listeners. Any exception is
     * printed and the list stays as it was.
     */
    public void populateTimeLineFeed(){

        dataModelActivityFeed = new Model(mActivity);
        calculateImageWidthAndHeight();
        try {
            customFeedList = prepareItems();
            timeLineFeedAdapter = new MyPinnedSectionListAdapter(mActivity, android.R.layout.simple_list_item_1,
                android.R.id.text1, customFeedList);
            homeList.setAdapter(timeLineFeedAdapter);
            timeLineFeedAdapter.notifyDataSetChanged();

            ((LoadMoreListView) homeList).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {                 
                    // The flag allows only one LoadDataTask at a time, whether it is started from
                    // load-more or from scrolling.
                    if (!isLoadDataTaskInProgress) {
                        isLoadDataTaskInProgress = true;
                        // From API 11, execute() runs tasks one after another, so the thread pool
                        // is named to let loads run alongside other tasks.
                        if (Build.VERSION.SDK_INT < 11) {
                            new LoadDataTask().execute();
                        } else {
                            new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            });
            dbUpdateTime = System.currentTimeMillis();
            homeList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
              	View firstVisibleView = null;
                	currentVisibleItem = firstVisibleItem;
                	// Pull-to-refresh is on only when item 0 sits exactly at the top. Item 0
                	// scrolled up by 10 px (top -10) turns it off.
                	if(firstVisibleItem == 0){
                		
                	firstVisibleView = homeList.getChildAt(0);
                	if (firstVisibleView != null) {
                        if (firstVisibleView.getTop() == 0)
                            refreshLayout.setEnabled(true);
                        else
                            refreshLayout.setEnabled(false);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                	}else{
                		refreshLayout.setEnabled(false);
                	}
                	
        			// Items 2 and 3 show the header and avatar. Item 1 shows only the header, and
        			// item 0 hides both; INVISIBLE keeps the layout space. From item 4 on,
        			// visibility is left as it was.
        			if(firstVisibleItem==2 || firstVisibleItem==3)
        			{
        				sticky_header.setVisibility(View.VISIBLE);
        				avatarImageView.setVisibility(View.VISIBLE);
        			}
        			else if(firstVisibleItem <= 1) {
        				if(firstVisibleItem == 0)
        					sticky_header.setVisibility(View.INVISIBLE);
        				else
        					sticky_header.setVisibility(View.VISIBLE);
        				avatarImageView.setVisibility(View.INVISIBLE);
        			}
        			else if(firstVisibleItem+visibleItemCount == reloadThreshold && totalItemCount >5){
                        if(!isLoadDataTaskInProgress){
                            isLoadDataTaskInProgress = true;
                            if (Build.VERSION.SDK_INT < 11) {
                                new LoadDataTask().execute();
                            } else {
                                new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view,int scrollState) {
                }
            });
                    
    }
    catch(Exception e){
        e.printStackTrace();
    }
    }
}
