/*
 * Shows the user's profile screen: a header with name, level title, level and lifetime XP, above a
 * three-page ViewPager of stats, medals and activity inside a swipe-to-refresh layout. onResume
 * first fills the header and pager from the DataLayer's stored data on the UI thread. It then
 * starts DatabaseUpdateAsyncTask, which refreshes that data in the background and redraws the
 * views only if the fragment is still registered, meaning onPause has not run since. The static
 * user and exerciseHistoryList are shared between the UI thread and the background tasks.
 * RefreshTask reloads according to the highlighted tab, and LoadMoreTask appends older activity
 * when the pager adapter asks through RefreshCallBack.
 */
package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.MedalDetailActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.adapters.ViewPageAdapterOwn;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.Reward;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.interfaces.AchieveAction;
import com.zaltato.client.android.interfaces.NXRLevelGraphObject;
import com.zaltato.client.android.interfaces.RefreshLayoutListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sessionm.api.SessionM;
import com.lorlanix.UserUtils;
import com.lorlanix.entity.User;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.user.UserGetListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class ProfileFragment extends android.support.v4.app.Fragment{

	ImageButton imgUserAvatar;
	RelativeLayout layoutUserOverview;
	LinearLayout layoutTabs;
	TextView txtUserFirstName;
	TextView txtUserLastName;
	TextView txtXPLifetime;
	TextView txtTitle;
	TextView txtUserLevel;
	TextView txtTabBarItemMedals;
	TextView txtTabBarItemStats;
	TextView txtTabBarItemActivity;
	
	ProgressDialog PD;
	
	RelativeLayout mainLayout ;
	
	ArrayList<Medal> medals;
	
	Bundle arguments;
	
    /**
     * Static, so it outlives this instance; onCreateView sets it and onDestroy clears it only when
     * it still belongs to this fragment's activity.
     */
    static LayoutInflater layoutInflater = null;
    String webLocationOfImages;
    
    UserInfo userInfo;
    /**
     * Filled with the default display's metrics in onCreateView.
     */
    DisplayMetrics dm = new DisplayMetrics();
	ImageSize targetSize;
	
	ArrayList<Reward> rewards;
	
	/**
	 * Only one of these three flags is true once a tab has been chosen, by a tab click or a pager
	 * swipe. RefreshTask reads them to decide what to reload; before any tab is chosen all three
	 * are false.
	 */
	boolean medalsHighlight = false;
	boolean activityHighlight = false;
	boolean statsHighlight = false;
	
	String SocilaizeAvatarImage = null;
	
	boolean levelPostedToFB = false;

	DisplayImageOptions medalImageLoaderDefaultOptions;
	ProfilePictureLoader profilePictureLoader;
	
		static TableRow tableRowToday1;
		static TableRow tableRowToday2;
		static TableRow tableRowToday3;
		static TableRow tableRowToday4;
		static TableRow tableRowToday5;
		static TableRow tableRowToday6;
		static TableRow tableRowWeekly1;
		static TableRow tableRowWeekly2;
		static TableRow tableRowWeekly3;
		static TableRow tableRowWeekly4;
		static TableRow tableRowWeekly5;
		static TableRow tableRowWeekly6;
		static TableRow tableRowMonthly1;
		static TableRow tableRowMonthly2;
		static TableRow tableRowMonthly3;
		static TableRow tableRowMonthly4;
		static TableRow tableRowMonthly5;
		static TableRow tableRowMonthly6;
		static TableRow tableRowNext1;
		static TableRow tableRowNext2;
		static ImageButton plusBtnTodays;
		static ImageButton plusBtnWeekly;
		static ImageButton plusMonthlyBtn;
		static ImageButton plusNextBtn;
		
		
	private NXRRewardsManager mNxrManager;
	com.sessionm.api.User mSessionmUser;

	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	
	// Callback handler passed to the rewards manager; messages are read but not acted on
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      int what = msg.what;
	    }
	};
	
	
	
	private static final String TAG = "ProfileActivity";
	
	Activity activity;

	/**
	 * Tab ids are 1-based while pager pages are 0-based, so the page is the id minus one: stats
	 * 1→0, medals 2→1, activity 3→2.
	 */
	public static final int LOAD_MEDALS_TAB=2;
	public static final int LOAD_STATS_TAB=1;
	public static final int LOAD_ACTIVITY_TAB=3;
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * A new task is created on every onResume; registerForUpdate and unregisterForUpdate flip its
	 * flag, and both throw NullPointerException while it is still null, which is why onResume and
	 * onPause wrap them in try/catch.
	 */
	DatabaseUpdateAsyncTask dbThread;
	
	/**
	 * Static and created lazily by whichever loader runs first; it is read on the UI thread and
	 * written by background tasks.
	 */
	static com.zaltato.client.android.entities.User user;
	/**
	 * Kept in the reverse of ExerciseHistoryItem's natural order; LoadMoreTask treats its last
	 * element as the oldest entry.
	 */
	static ArrayList<ExerciseHistoryItem> exerciseHistoryList;
	
	/**
	 * Set from the stored "uuid" preference by updateQueries and passed to every server update; it
	 * stays null until that method has run.
	 */
	String profileForUserId;
	
	public SwipeRefreshLayout refreshLayout;
	
	RefreshLayoutListener callback;
	
	ViewPageAdapterOwn mAdapter;
	ViewPager pager;
	/**
	 * Zero-based pager index; populateStats restores it after replacing the adapter, so the chosen
	 * tab survives a reload.
	 */
	int currentTabSelected=0;
	
	View mainView;
	public int currentVisibleItem=0;
	

		
	//showing progress bar on action bar
	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * True from LoadMoreTask.onPreExecute until its onPostExecute; the adapter reads it through
	 * RefreshCallBack.isLoading.
	 */
	public boolean isLoading=false;
	/**
	 * Cleared when a load-more returns no rows, and set again by a full refresh or by
	 * updateUIAfterDbUpdate.
	 */
	public boolean isDataAvailable=true;
	
	FragmentActivity mActivity;
	
	SlideMenuAdapter mCustomMenuAdapter;
	List<NXRMenuItem> mCustomMenuList;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	
	/**
	 * Copied from the "entered_from" argument and sent with the stats-tab analytics event.
	 */
	String enteredFrom="";
	
	public boolean isLoadComplete=true;
	int xpEarned;

	/**
	 * Opens the fetched user's profile screen; errors from the lookup are ignored.
	 */
	private final UserGetListener userGetListener = new UserGetListener() {
		@Override
		public void onError(SocializeException error) {
		}

		@Override
		public void onGet(User user) {
			UserUtils.showUserProfile(mActivity, user);	
		}
	};

	/**
	 * Uses mActivity, which is only set in onAttach, so this and getDataLayer fail before the
	 * fragment is attached.
	 */
	private ZaltatoApplication getZaltatoApplication() {
		return ((ZaltatoApplication) mActivity.getApplication());
	}

	private DataLayer getDataLayer() {
		return this.getZaltatoApplication().getDataLayerInstance();
	}

	/**
	 * Each title covers a band of levels with an exclusive upper bound: level 1 or any negative
	 * value gives "Novice", 2 to 9 "Acolyte", 10 "Agent", 89 "Grand Master", and 90 or above
	 * "Rising Dragon".
	 */
	private String getLevelTitle(int userLevel)
	{
		if(userLevel<2)
			return "Novice";
		else if (userLevel<10)
			return "Acolyte";
		else if(userLevel<20)
			return "Agent";
		else if(userLevel<30)
			return "Captain";
		else if(userLevel<40)
			return "Veteran";
		else if(userLevel<50)
			return "Hero";
		else if(userLevel<60)
			return "Champion";
		else if(userLevel<70)
			return "Master";
		else if(userLevel<80)
			return "Superhero";
		else if(userLevel<90)
			return "Grand Master";
		else 
			return "Rising Dragon";
	}

	/**
	 * Wires up the views and third-party sessions only; data is loaded later in onResume, after
	 * onAttach has set mActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.profile, null);
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
		
		mainLayout = (RelativeLayout) mainView.findViewById(R.id.mainLayout);
		
		refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe_container_profile);
		refreshLayout.setColorSchemeResources(R.color.primary_blue,
				R.color.primary_green,
				R.color.primary_orange,
				R.color.primary_green);
		
		activity = getActivity();
		arguments = getArguments();
		
		txtUserFirstName = (TextView) mainView.findViewById(R.id.txtUserFirstName);
		txtUserLastName = (TextView) mainView.findViewById(R.id.txtUserLastName);
		txtXPLifetime = (TextView) mainView.findViewById(R.id.txtXPLifetime);
		txtTitle = (TextView) mainView.findViewById(R.id.txtTitle);
		txtUserLevel = (TextView) mainView.findViewById(R.id.txtUserLevel);
		txtTabBarItemMedals = (TextView) mainView.findViewById(R.id.txtTabItemMedals);
		txtTabBarItemStats = (TextView) mainView.findViewById(R.id.txtTabItemStats);
		txtTabBarItemActivity = (TextView) mainView.findViewById(R.id.txtTabItemActivity);
		imgUserAvatar = (ImageButton) mainView.findViewById(R.id.imgUserAvatar);
		layoutUserOverview = (RelativeLayout) mainView.findViewById(R.id.layoutUserOverview);
		layoutTabs = (LinearLayout) mainView.findViewById(R.id.layoutTabs);
		
        layoutInflater = LayoutInflater.from(getActivity());

        if(ScreenHelper.isLargeScreen(getActivity()))
        	makeAdjustmentsForLargeScreen();
        
		medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.no_image_medal_small)
		.showImageOnFail(R.drawable.no_image_medal_small)
		.build();
		
		profilePictureLoader = new ProfilePictureLoader(getActivity());

		mNxrManager = new NXRRewardsManager(getActivity());
        mNxrManager.setCallBackHandler(handler);
        mSessionmUser = mNxrManager.getSessionUser();
        
        
        // getString is called directly on arguments, so the fragment must be created with an
        // arguments Bundle or view creation throws here.
        enteredFrom=arguments.getString("entered_from");
        
        
        String learnMoreText = Funcs.getValueFromString(R.string.PA_Learnmoreabout,getActivity().getApplicationContext());
        SpannableString content = new SpannableString(learnMoreText);
        content.setSpan(new UnderlineSpan(), 0, learnMoreText.length(), 0);
        
        userInfo = getUserInfo();
        getActivity().getWindowManager()
		.getDefaultDisplay().getMetrics(dm);
        // The base image location is handed to every ViewPageAdapterOwn that populateStats
        // creates.
        webLocationOfImages = getDataLayer().getAppSettings().webLocationOfImages;
        
        // Start a Kiip session and show any poptart it hands back
        try
        {
        	// Any exception while starting the session is swallowed by the outer catch, so view
        	// creation continues without it.
        	Kiip.getInstance().startSession(new Kiip.Callback() {
				
				@Override
				public void onFinished(Kiip kiip, Poptart poptart) {
					if(poptart!=null)
						poptart.show(getActivity());
				}
				
				@Override
				public void onFailed(Kiip kiip, Exception e) {
				}
			});
	    	
        }
    	catch(Exception e)
    	{    		
    	}
    	
    	
		NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, getActivity().getApplicationContext());
		// Must come after the findViewById calls above, because it attaches listeners to those
		// views.
		setListeners();
		
        return mainView;		
	}

	
	
	private void makeAdjustmentsForLargeScreen() {
	}

	
	/**
	 * Runs synchronously on the UI thread from onResume, using only data the DataLayer already
	 * holds. It rebuilds the static user and publishes it through Factory.setUser;
	 * populateUserOverviewInfo reads level info back from Factory.getUser().
	 */
	public void fetchAndLoadDataOnUIThread() {
	 
		Log.e("", "---> fetchAndLoadDataOnUIThread()");
		
		NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, mActivity.getApplicationContext());
		
		// The spinner stays on until updateUIAfterDbUpdate or RefreshTask.onPostExecute turns it
		// off.
		refreshLayout.setRefreshing(true);
        
		DataLayer dataLayer = getDataLayer();
        
    	if(user==null) user = new com.zaltato.client.android.entities.User();
        user.setUserInfo(dataLayer.getUserInfo());
        user.setLevelInfo(dataLayer.getLevelInfo());
        user.setRewards(dataLayer.getRewardsList());
        Factory.setUser(user);
        
        // Fills in default display preferences before the views that depend on them are built.
        saveDisplaySettingsInSharedPrefsIfNotPresent();
		
			layoutTabs.setVisibility(ImageView.VISIBLE);
			layoutUserOverview.setVisibility(ImageView.VISIBLE);
			populateUserOverviewInfo();
			
			populateStats();
	} 

	public UserInfo getUserInfo() {
		return getDataLayer().getUserInfo();
	}
	
	private boolean isLast30DaysSelectedInDisplaySettings() {
		String SelectedTimeInterval = PreferenceHelper.getStringPreference(mActivity, "displayPrefs", "xpRankBy").toLowerCase(Locale.getDefault());

		return SelectedTimeInterval.equals("last 30 days");
	}

	/**
	 * Formats with at least one integer digit and exactly two decimals, rounding half-even: 3.456f
	 * with units "km" shows "3.46 km", and 0.5f shows "0.50 km". Any exception leaves the field
	 * unchanged.
	 */
	private void setTextOnTextView(TextView field, float value, String units) {
		try {
			DecimalFormat df = new DecimalFormat("#0.00");

			field.setText(
					df.format(value) + " " + units
					); 
			
		} catch (Exception e) {
		}
	}

	/**
	 * Adds grouping separators for the default locale, so 12345 shows as "12,345" in an English
	 * locale.
	 */
	private void setTextOnTextView(TextView field, int value) {
		try {
			field.setText(String.format("%,d", value));
		} catch (Exception e) {
		}
	}

	private void setTextOnTextView(TextView field, String value) {
		try {
			field.setText(value);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads user info from the static user but level info from Factory.getUser(), which is the
	 * same object once fetchAndLoadDataOnUIThread has run. Any exception, such as missing info, is
	 * swallowed and leaves the fields set so far. Lifetime XP is truncated to an int before
	 * display.
	 */
	private void populateUserOverviewInfo() {
		
		try {
			UserInfo userInfo = user.getUserInfo();
			com.zaltato.client.android.entities.LevelInfo levelInfo = com.zaltato.client.android.model.Factory.getUser().getLevelInfo();
			
			txtUserFirstName.setText(userInfo.firstName);
			txtUserLastName.setText(userInfo.lastName);
			
			setTextOnTextView(txtXPLifetime,levelInfo.lifetimeXP.intValue());
			setTextOnTextView(txtTitle, getLevelTitle(userInfo.userLevel));
			setTextOnTextView(txtUserLevel, userInfo.userLevel);
			
			profilePictureLoader.SetUserAvatarImage(imgUserAvatar);
		} catch (Exception e) {
		}
	}

	/**
	 * Marks the level as posted whatever the response holds; the response is not inspected.
	 */
	private void onPostActionResponse(Response response) {
		
		levelPostedToFB = true;
		
	}

	/**
	 * False when there is no active session or the session lacks the "publish_actions" permission.
	 */
	private  boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null &&
	           session.getPermissions().contains("publish_actions");
	}

	/**
	 * Casts the generic action to AchieveAction and attaches a level object whose URL is the given
	 * string.
	 */
	protected void populateOGAction(OpenGraphAction action, String level) {
		AchieveAction achieveAction = action.cast(AchieveAction.class);
		NXRLevelGraphObject nxrLevelAchievement = GraphObject.Factory.create(NXRLevelGraphObject.class);
		nxrLevelAchievement.setUrl(level);;
		achieveAction.setLevel(nxrLevelAchievement);
	}
	
	/**
	 * Returns without posting unless a session is open and has publish permission. Otherwise it
	 * builds the level URL and posts an achieve action with executeAndWait on a background thread,
	 * and onPostExecute then sets levelPostedToFB.
	 */
	private void postLevelChangedToFacebook() {
		
		
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened() || hasPublishPermission() == false) {
			return; 
		}
		
		new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... voids) {
				// The level number and its getLevelTitle text are joined into the query string:
				// level 12 gives "Level 12" as the title and "Agent" as the designation.
				String location = "http://www.fitness.example/fb-og-level.php?fb:app_id=YOUR_FACEBOOK_APP_ID" 
						+ "&og:type=zaltato:level&og:title=Level " + user.getUserInfo().userLevel
						+ "&fb:explicitly_shared=false"
						+ "&zaltato:designation=" + getLevelTitle(user.getUserInfo().userLevel) 
						+ "&og:image=https://images.example/step_win_rewards.png"
						+ "&zaltato:value=" + user.getUserInfo().userLevel
						+ "&og:description=" +  FacebookConstants.POST_ACTION_EXERCISE_DESC
						+ "&body=" +  FacebookConstants.POST_ACTION_EXERCISE_DESC;
				
				AchieveAction achieveAction = GraphObject.Factory.create(AchieveAction.class);

				populateOGAction(achieveAction, location);
				
				Request request = new Request(Session.getActiveSession(),
						"me/zaltato:achieve", null, HttpMethod.POST);  
					request.setGraphObject(achieveAction); 
				return request.executeAndWait();
			}

			@Override 
			protected void onPostExecute(Response response) {
				onPostActionResponse(response);
			}

		}.execute();
	}
	
	
	/**
	 * Builds a new adapter on every call from the current user, history list and image location,
	 * so each reload redraws all three pages. It then restores currentTabSelected, and any
	 * exception is only printed.
	 */
	private void populateStats() {
		try{
			Log.e("", "---> setting adapetr");
			mAdapter = new ViewPageAdapterOwn(getActivity().getApplicationContext(), getActivity(), user, webLocationOfImages, exerciseHistoryList, new RefreshCallBack());
			pager =(ViewPager)mainView.findViewById(R.id.viewPager);
	        pager.setAdapter(mAdapter);
	        // Keeps the tab text views and highlight flags in step when the user swipes between
	        // pages rather than tapping a tab.
	        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					
					switch (position) {
					case 0:
						txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab_selected);
						txtTabBarItemStats.setTextColor(Color.WHITE);
						txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
						txtTabBarItemMedals.setTextColor(Color.BLACK);
						txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
						txtTabBarItemActivity.setTextColor(Color.BLACK);
						
						currentTabSelected=LOAD_STATS_TAB-1;
						medalsHighlight = false;
						activityHighlight = false;
						statsHighlight = true;
						
						break;
					case 1:
						txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
						txtTabBarItemStats.setTextColor(Color.BLACK);
						txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab_selected);
						txtTabBarItemMedals.setTextColor(Color.WHITE);
						txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
						txtTabBarItemActivity.setTextColor(Color.BLACK);
						
						currentTabSelected=LOAD_MEDALS_TAB-1;
						medalsHighlight = true;
						activityHighlight = false;
						statsHighlight = false;

						break;
					case 2:
						txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
						txtTabBarItemStats.setTextColor(Color.BLACK);
						txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
						txtTabBarItemMedals.setTextColor(Color.BLACK);
						txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab_selected);
						txtTabBarItemActivity.setTextColor(Color.WHITE);
						
						currentTabSelected=LOAD_ACTIVITY_TAB-1;
						medalsHighlight = false;
						activityHighlight = true;
						statsHighlight = false;
						
						break;
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		    // Restores the page the user had before the adapter was replaced.
		    pager.setCurrentItem(currentTabSelected);
		    Log.e("", "---> setting adapetr stage1");
		    // The arguments do not change, so while "activityTab" is true every rebuild jumps to
		    // the activity tab and logs its analytics event again.
		    if (arguments.getBoolean("activityTab", false)) {
		    	if (arguments.getBoolean("activityTab", false)) {	    		
			    	highlightActivityTab();
		    	}
			}		    

			Log.e("", "---> setting adapetr stage3");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
	}

	
	/**
	 * An exception in the view and pager updates is swallowed, but the analytics event is still
	 * logged afterwards.
	 */
	private void highlightStatsTab() {
		 try {
			 medalsHighlight = false;
			 activityHighlight = false;
			 statsHighlight = true;
				
			 txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab_selected);
			 txtTabBarItemStats.setTextColor(Color.WHITE);
			 txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
			 txtTabBarItemMedals.setTextColor(Color.BLACK);
			 txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
			 txtTabBarItemActivity.setTextColor(Color.BLACK);

			 pager.setCurrentItem(LOAD_STATS_TAB-1);
			 
			 currentTabSelected = LOAD_STATS_TAB-1;
		} catch (Exception e) {
		}
		FlurryHelper.startSession(mActivity);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("entered_from", enteredFrom);
		
		FlurryHelper.logEvent("V:Profile.Stats", params);
		FlurryHelper.endSession(mActivity);
	}


	private void highlightMedalsTab() {
		 try {
			 medalsHighlight = true;
			 activityHighlight = false;
			 statsHighlight = false;
				
			 txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
			 txtTabBarItemStats.setTextColor(Color.BLACK);
			 txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab_selected);
			 txtTabBarItemMedals.setTextColor(Color.WHITE);
			 txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
			 txtTabBarItemActivity.setTextColor(Color.BLACK);
			 
			 pager.setCurrentItem(LOAD_MEDALS_TAB-1);
			 currentTabSelected = LOAD_MEDALS_TAB-1;
			 
		} catch (Exception e) {
		}
		
		FlurryHelper.startSession(mActivity);
		FlurryHelper.logEvent("V:Profile.Medals");
		FlurryHelper.endSession(mActivity);
	}

	/**
	 * Needs dbThread to exist, which is only true after onResume has created it.
	 */
	public void registerForUpdate() {
		dbThread.activityIsRegistered = true;
	}

	public void unregisterForUpdate() {
		dbThread.activityIsRegistered = false;
	}
	
	private boolean isLastActivity = false;
	
	/**
	 * Called on the UI thread from DatabaseUpdateAsyncTask.onPostExecute, and only while
	 * registered. It stops the spinner, sets activityStatus, then redraws the header and pager
	 * from the static user that updateQueries refreshed.
	 */
	public void updateUIAfterDbUpdate() {
		
		Log.e("", "---> updateUIAfterDbUpdate()");
		
		refreshLayout.setRefreshing(false);
		
		// Reads the latest userInfo from the data layer. The date must be
		// yyyy-MM-dd. A ParseException is only logged and leaves activityStatus as it was; any
		// other failure falls back to the no-activity text.
		isDataAvailable = true;
		userInfo = getUserInfo();
		if (userInfo != null && userInfo.lastExerciseDate != null){
			try {
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					
					Date date = dateFormat.parse(userInfo.lastExerciseDate);
					String ActivityDate=Funcs.getFormatedDate(date, "yyyy-MM-dd", userInfo.offset);
					activityStatus = String.format(Funcs.getValueFromString(R.string.PA_Noactivity30, mActivity.getApplicationContext()),ActivityDate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				activityStatus = Funcs.getValueFromString(R.string.PA_Noactivity, mActivity.getApplicationContext());
			}
		}
		else {
			activityStatus = Funcs.getValueFromString(R.string.PA_Noactivity, mActivity.getApplicationContext());
		}
		
		populateUserOverviewInfo();
		
		populateStats();

		if (mActionBarHelper != null)
			mActionBarHelper.hideActionBarProgress();
	}

	/**
	 * Runs on the background thread of DatabaseUpdateAsyncTask. It trims local data older than
	 * thirty days and reads the uuid, then refreshes medals and asks the UI thread to redraw with
	 * them. It then updates user, level and exercise data for that uuid and reloads the user
	 * fields and sorted history from the DataLayer.
	 */
	public void updateQueries() {
		Log.e("", "-------->updateQueries");
		
		getDataLayer().deleteMoreThanThirtyDaysOfExerciseActivity();
		getDataLayer().deleteMoreThanThirtyDaysOfPointsHistory();
		
		profileForUserId = showProfileForUserId();
		
		// user is non-null here because onResume calls fetchAndLoadDataOnUIThread before starting
		// this task.
		user.setMedals(getDataLayer().getMedalsList());
		

		// The runnable runs later on the UI thread, so it may see either the previous history list
		// or the one assigned just below.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				populateStats();

			}
		});
		exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
		Collections.sort(exerciseHistoryList, Collections.reverseOrder());
		
		getDataLayer().updateUserInfo(profileForUserId);
		getDataLayer().updateLevelInfo(profileForUserId);
		getDataLayer().updateExerciseSessionsForPast30Days(profileForUserId);
		
        DataLayer dataLayer = getDataLayer();
    	if(user==null) user = new com.zaltato.client.android.entities.User();
        user.setUserInfo(dataLayer.getUserInfo());
        user.setMedals(dataLayer.getMedalsList());
        user.setLevelInfo(dataLayer.getLevelInfo());
        user.setRewards(dataLayer.getRewardsList());
        exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
    	Collections.sort(exerciseHistoryList, Collections.reverseOrder());
	}

	/**
	 * Gives the pager adapter control over the swipe layout and load-more, and shares the loading,
	 * data-available and activity-status values with it.
	 */
	class RefreshCallBack implements RefreshLayoutListener{

		@Override
		public void setDisabled() {
			refreshLayout.setEnabled(false);
		}

		@Override
		public void setEnabled() {
			refreshLayout.setEnabled(true);
		}

		@Override
		public void setCurrentVisibleItem(int index) {
			currentVisibleItem = index;
		}

		@Override
		public void callLoadMoretask() {
			callLoadMoreTask();
			
		}
		@Override
		public boolean isLoading() {
			return isLoading;
		}

		@Override
		public boolean isRefreshing() {
			return refreshLayout.isRefreshing();
		}

		@Override
		public void setActivityStatus(String DisplayText) {
			activityStatus = DisplayText;
			
		}

		@Override
		public String getActivityStatus() {
			return activityStatus;
		}
		
		@Override
		public boolean isDataAvailable()
		{
			return isDataAvailable;
		}
		
	}
	
	/**
	 * Text for the activity page; highlightActivityTab, updateUIAfterDbUpdate and the adapter,
	 * through RefreshCallBack, all set it.
	 */
	public String activityStatus=null;
	/**
	 * Sets the placeholder status text only when none has been set yet, so an existing status is
	 * kept.
	 */
	private void highlightActivityTab() {
		
		if(activityStatus==null)
			activityStatus= Funcs.getValueFromString(R.string.PA_Gettingyourhistoryfor, mActivity.getApplicationContext());
		
		try {
			txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab);
			txtTabBarItemStats.setTextColor(Color.BLACK);
			txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
			txtTabBarItemMedals.setTextColor(Color.BLACK);
			txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab_selected);
			txtTabBarItemActivity.setTextColor(Color.WHITE);
			
			medalsHighlight = false;
			 activityHighlight = true;
			 statsHighlight = false;

			pager.setCurrentItem(LOAD_ACTIVITY_TAB-1);
			currentTabSelected=LOAD_ACTIVITY_TAB-1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		FlurryHelper.startSession(mActivity);
		FlurryHelper.logEvent("V:Profile.Activity");
		FlurryHelper.endSession(mActivity);
	}

	/**
	 * A pull to refresh invalidates the user cache before starting RefreshTask. The touch listener
	 * returns false, so the layout still handles every gesture itself.
	 */
	public void setListeners() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				CacheConstants.makeUserCacheInvaid();
				
				new RefreshTask(mActivity).execute("");
			}
		});

		refreshLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        }
				return false;
			}
		});

		imgUserAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A null id skips the lookup; a non-numeric id is printed and ignored.
					String socializeID = user.getUserInfo().socializeID;
					if (socializeID != null) {
						long userID = Long.parseLong(socializeID);
						UserUtils.getUser(mActivity, userID, userGetListener);
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		});
		txtTabBarItemMedals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightMedalsTab();
			}
		});

		txtTabBarItemStats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swipe-to-refresh is turned off whenever the stats tab is tapped.
				refreshLayout.setEnabled(false);
				highlightStatsTab();
			}
		});
		txtTabBarItemActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightActivityTab();
				
				// Tapping the activity tab also starts a refresh when there is no history yet,
				// whether the list is null or empty.
				if(exerciseHistoryList == null || exerciseHistoryList.size() < 1) {
					
					new RefreshTask(mActivity).execute("");
	        	}
			}
		});
	}

	/**
	 * Returns the stored "uuid" preference, or "" if it has not been saved.
	 */
	private String showProfileForUserId() {
		return PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid", "");
	}

	private void showMedalDetail(Medal medal){
		Intent medalDetailIntent=new Intent(getActivity(), MedalDetailActivity.class);
		medalDetailIntent.putExtra("medal", medal);
		startActivity(medalDetailIntent);
	}
	
	 /**
	  * The dialog can be dismissed by back, an outside touch or OK, and OK does nothing else.
	  */
	 private void showInfoDialog(String message) {
		 	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	        builder.setMessage(message);
	        builder.setCancelable(true);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	        });
	        AlertDialog dialog = builder.create();
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.show();
	    }
	
	/**
	 * A blank or whitespace-only value counts as missing and is replaced, with "Weekly" for the
	 * ranking period and "English" for distance units.
	 */
	private void saveDisplaySettingsInSharedPrefsIfNotPresent() {
		
		String xp_rank_by = PreferenceHelper.getStringPreference(mActivity, "displayPrefs", "xpRankBy");
		String stateMeasurement = PreferenceHelper.getStringPreference(mActivity, "displayPrefs", "distance");
		
		if (xp_rank_by.trim().length() == 0) {
			PreferenceHelper.putStringPreference(mActivity, "displayPrefs", "xpRankBy", "Weekly");
		}
		
		if (stateMeasurement.trim().length() == 0) {
			PreferenceHelper.putStringPreference(mActivity, "displayPrefs", "distance", "English");
		}
	}
	
	private Menu mOptionsMenu;
	
	/**
	 * Logs the tap and shows the scoring info from app settings; any failure, including missing
	 * settings, is ignored.
	 */
	public void setProfileInfoButtonListener(View mainView) {
		ImageView profileInfomationIcon = (ImageView) mainView.findViewById(R.id.profile_info);
		profileInfomationIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("source", "Profile");
					FlurryHelper.logEvent("A:InformationTapped", params);
					showInfoDialog(getDataLayer().getAppSettings().ScoringInfo);
				}
				catch(Exception e)
				{
				}
			}
		});
		
	}
	
	/**
	 * Most methods rely on mActivity, so they can only run between this call and detachment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = (FragmentActivity) activity;
	}
	
	@Override
	public void onStart() {
	    SessionM.getInstance().onActivityStart(mActivity);
	    super.onStart();
	}

	@Override
	public void onStop() {
	    SessionM.getInstance().onActivityStop(mActivity);
	    super.onStop();
	    
	    if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
		
	}
	
	/**
	 * The cached data is drawn first, then the background update starts, then the task is
	 * registered. registerForUpdate still runs before the task can call updateUIAfterDbUpdate,
	 * because onPostExecute is posted to this same UI thread.
	 */
	@Override
	public void onResume() {
		AppEventsLogger.activateApp(mActivity, "YOUR_FACEBOOK_APP_ID");
		SessionM.getInstance().onActivityResume(mActivity);
		super.onResume(); 
		
		fetchAndLoadDataOnUIThread();
		
		dbThread = new DatabaseUpdateAsyncTask();
		dbThread.execute();
		
		try
		{
			registerForUpdate();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Unregistering means a task that finishes after the pause skips its UI update.
	 */
	@Override
	public void onPause() {
		
		try {
			FlurryHelper.endSession(mActivity);
		} catch (Exception e) {
		}
		
		SessionM.getInstance().onActivityPause(mActivity);
		super.onPause();
		
		try
		{
		unregisterForUpdate();
		}
		catch (Exception e) {
		}
		
	}
	
	/**
	 * Releases the adapter and, if it is this activity's, the static inflater, so neither keeps
	 * references past destruction.
	 */
	@Override
	public void onDestroy() {
		try {
			Kiip.getInstance().endSession(null);
		} catch (Exception e) {
		}
		mAdapter = null;
		if (layoutInflater != null && layoutInflater.getContext() == mActivity)
			layoutInflater = null;
		pager.setAdapter(null);
		super.onDestroy();
	}
	
	public void callLoadMoreTask(){
		new LoadMoreTask(mActivity).execute();
	}
	
	String NomedalData="";
	/**
	 * Loads exercise history older than what is already shown. The adapter triggers it through
	 * RefreshCallBack.callLoadMoretask.
	 */
	public class LoadMoreTask extends AsyncTask<String, Void, String> {
		
			public LoadMoreTask(Context context) {
				Log.e("", "-------->LoadMoreTask");
				if(mActionBarHelper != null)
				{
				}
			}
			@Override
			protected String doInBackground(String... params) {
				Log.e("", "-------->doInBackground");
				try {
					// An empty list makes this index -1; the resulting exception is caught below
					// and nothing is loaded.
					String endTime = exerciseHistoryList.get(exerciseHistoryList.size()-1).endTime;
					
					// Load the day before the oldest entry already shown
					Calendar c = Calendar.getInstance();
					// The "T" and "Z" are stripped so the time parses as yyyy-MM-dd HH:mm:ss, one
					// calendar day is subtracted, and the result is formatted back with "T" and
					// "Z".
					Date endData=Funcs.getFormatedDate(endTime.replace("Z", "").replace("T", " "),"yyyy-MM-dd HH:mm:ss");
					c.setTime(endData); 
					c.add(Calendar.DATE, -1);
					endData=c.getTime();
					
					String newEndTime=Funcs.getFormatedDate(endData, "yyyy-MM-dd'T'HH:mm:ss'Z'", null);
					
					// A boundary equal to the previous one is skipped, so repeated requests for
					// the same point do not fetch or append the same rows twice.
					if(lastEndTime !=null)
					{
						if(!lastEndTime.equals(newEndTime))
						{
							lastEndTime=newEndTime;
							doUpdateMoreData(newEndTime);
						}
					}
					else
					{
						lastEndTime=newEndTime;
						doUpdateMoreData(newEndTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return "";
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				Log.e("", "-------->onPostExecute");
				
				if(mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
			    	mActionBarHelper.setRefreshActionButtonState(false);
				}
				isLoading = false;
				
				// Rebuilds the pager so the appended entries appear, and logs analytics only while
				// the fragment is still added.
				populateStats();
				
				if(isAdded()) {
					FlurryHelper.startSession(mActivity);
					FlurryHelper.logEvent("T:load.more.profile.activities.user");
					FlurryHelper.endSession(mActivity);
				}
			}
			
			@Override
			protected void onPreExecute() {
				isLoading = true;
				NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, mActivity.getApplicationContext());
			}
	}
	
	
	/**
	 * Asks the DataLayer to update sessions for the window ending at endData, reads that window
	 * back, sorts it, and appends it to exerciseHistoryList. The new rows are added after the
	 * existing ones, not merged into their order. An empty result clears isDataAvailable.
	 */
	private void doUpdateMoreData(String endData){
		Log.e("", "-------->doUpdateMoreData");
		try
		{
			getDataLayer().updateExerciseSessionsForGivenTimeToPast30Days(profileForUserId, endData);			
			ArrayList<ExerciseHistoryItem> arrayList = getDataLayer().getPastExerciseSessionForGivenTimeToPast30Days(endData);
			Collections.sort(arrayList, Collections.reverseOrder());
			
			if(arrayList != null) {
				
				if(arrayList.size()==0)
					isDataAvailable=false;
				
				for (int i = 0; i < arrayList.size(); i++) {
					exerciseHistoryList.add(arrayList.get(i));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Only LoadMoreTask assigns it, so a full refresh does not reset it.
	 */
	String lastEndTime;
	/**
	 * The constructor runs on the calling UI thread and starts the spinner before the background
	 * work begins.
	 */
	public class RefreshTask extends AsyncTask<String, Void, String> {
		public RefreshTask(Context context) {
			Log.e("", "-------->RefreshTask");
				refreshLayout.setRefreshing(true);
				NomedalData = Funcs.getValueFromString(R.string.PA_Loadingmedals, mActivity.getApplicationContext());
		}
			@Override
			protected String doInBackground(String... params) {
				
				Log.e("", "-------->RefreshTask doin");
				// Stats, medals, or activity with no user yet get a full reload of user and level
				// info plus local history. The activity tab with an existing user only updates and
				// rereads exercise sessions. With no flag set, as before any tab has been chosen,
				// nothing is reloaded.
				if(statsHighlight || medalsHighlight || (activityHighlight && user == null)) {
			        getDataLayer().updateUserInfo(profileForUserId);
					getDataLayer().updateLevelInfo(profileForUserId);
					
					exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
			    	Collections.sort(exerciseHistoryList, Collections.reverseOrder());
			    	
			    	DataLayer layer = getDataLayer();
			    	if(user==null) user = new com.zaltato.client.android.entities.User();
			    	try
					{
			    	user.setUserInfo(layer.getUserInfo());
			        user.setMedals(layer.getMedalsList());
			        user.setLevelInfo(layer.getLevelInfo());
			        user.setRewards(layer.getRewardsList());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(activityHighlight) {
					try {
						getDataLayer().updateExerciseSessionsForPast30Days(profileForUserId);
						exerciseHistoryList = getDataLayer().getPastExerciseSessionFor30Days();
						Collections.sort(exerciseHistoryList, Collections.reverseOrder());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				return "";
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				Log.e("", "-------->RefreshTask onPostExecute");
				// Clears the "no more data" state because the history list was rebuilt, then stops
				// the spinner and redraws.
				isDataAvailable = true;
				
				refreshLayout.setRefreshing(false);
				
				populateUserOverviewInfo();
				populateStats();
				if (exerciseHistoryList != null) {
				}
			}
	}
	
	/**
	 * Its flag is written and read only on the UI thread. A false result leaves every view
	 * unchanged, including the spinner started by fetchAndLoadDataOnUIThread.
	 */
	private class DatabaseUpdateAsyncTask extends AsyncTask<Void, Void, Boolean> {
		  boolean activityIsRegistered;

		  @Override
		  protected Boolean doInBackground(Void... v) {
			  
			  Log.e("", "--->DatabaseUpdateAsyncTask doInBackground");
			try {
				updateQueries();
			} catch (Exception e) {
				return false;
			}
			  
		    return true;
		  }
		  
		  @Override
		  protected void onPostExecute(Boolean result) {
		    if(activityIsRegistered && result) updateUIAfterDbUpdate();
		  }
		  
	}
	
	//Options Menu
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// History opens the calendar page through ContainerActivity, so the host must be that
		// class. Refresh invalidates the cache and starts RefreshTask. Any other item goes to the
		// superclass.
		boolean handled = false;
		    
		switch (item.getItemId()) {
	    case R.id.navigation_drawer_menu_view_history:
	    	
	    	Bundle bundle = new Bundle();
			bundle.putString("entered_from", "Profile Page");
			((ContainerActivity)mActivity).navigateToCalendarPage(bundle);
	      handled = true;
	      break;
	      
	    case R.id.menu_refresh:
	    	
	    	mActionBarHelper.closeMenu();
			
			CacheConstants.makeUserCacheInvaid();
			new RefreshTask(mActivity).execute("");

		    handled = true;

	      break;
	    }
	    
	    if(!handled) handled = super.onOptionsItemSelected(item);
	    
	    return handled;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu iMenu, MenuInflater inflater) {
		// Adds one item, the history calendar, always shown as an action button.
		MenuItemCompat.setShowAsAction(iMenu.add(0, R.id.navigation_drawer_menu_view_history, 0, "View History")
        .setIcon(R.drawable.ic_custom_calendar_white),
        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
    	super.onCreateOptionsMenu(iMenu,inflater);
	}
}
