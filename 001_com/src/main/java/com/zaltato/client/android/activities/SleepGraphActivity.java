/*
 * Shows the user's sleep history as graphs over five spans, with a record button, a navigation
 * drawer and an optional reward sequence. Each onResume runs GetWeightListAsyncTask. It refreshes
 * sleep data through the DataLayer and hands the list to updateGraphAfterFetchingValues. That
 * method updates the shared button text, recomputes the startDate/currentDate window and rebuilds
 * the pager adapter, which receives this activity and the window. Tab buttons and page swipes keep
 * currentTabSelected and the tab highlight on pages 0 to 4. Reward vendors run in the order set by
 * rewardKeys, and the Kiip and MediaBrix callbacks move the flow on through rewardExecutionIndex.
 */
package com.zaltato.client.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.adapters.ViewPageAdapterSleepGraph;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.CustomViewPager;
import com.zaltato.client.android.components.MyChartForSleep;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.Sleep;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WaterInTake;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.KiipHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.SessionM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * Acts as its own MediaBrix listener, so the ad callbacks further down run on this activity and
 * share its reward fields.
 */
public class SleepGraphActivity extends BaseActivity implements IAdEventsListener {
	
	/**
	 * Set after the first reward pass in updateGraphAfterFetchingValues, so later resumes that
	 * reload the graph do not post reward events again.
	 */
	private boolean isRewardsShown = false;
	/**
	 * Read from the launching intent. When true, initComponents shows the ad straight away and
	 * updateGraphAfterFetchingValues does not start executeRewardsFlow.
	 */
	boolean isMediaBrixLoaded = false;
	String mCountyCode;
	
	/**
	 * Static, so every instance shares it; onCreate resets it to now, and its year, month and day
	 * go to the add-sleep screen.
	 */
	public static Calendar dateCal = Calendar.getInstance();
	
	UserInfo userInfo;
	/**
	 * Static and shared across instances; onDestroy clears it only when it still points at this
	 * activity's own view.
	 */
	public static Button btnRecordSleep;
	/**
	 * Static, so the label chosen after the last data load is applied again when setListeners runs
	 * in a new instance.
	 */
	public static String sleepBtnText = "Record Today's Sleep";
	Button bt1Week, bt1Month, bt3Month, bt6Month, bt1Year;
	CustomViewPager pager;
	ViewPageAdapterSleepGraph mAdapter;
	public static double sleep;
	/**
	 * Stays null until the first successful fetch; the tab buttons do nothing while it is null,
	 * because pager is assigned only after the data arrives.
	 */
	ArrayList<Sleep> completeSleepList;
	Calendar dateVar;
	/**
	 * Millisecond timestamps: startDate and currentDate bound the graph window, and
	 * lastRecordSleep is the day of the latest record.
	 */
	long startDate, currentDate, lastRecordSleep;
	LinearLayout recordButtonLayout;
	NXRRewardsManager nxr;
	
	private ListView mDrawerListView;
	private DrawerLayout mDrawerLayout;
	private NxrActionBarMenuHelper mActionBarHelper;
	private Menu mOptionsMenu;
	/**
	 * Passes each drawer event to the helper's toggle first, then lets the helper react to open
	 * and close.
	 */
	private class ZaltatoDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerOpened(View drawerView) {
			mActionBarHelper.getDrawerToggle().onDrawerOpened(drawerView);
			mActionBarHelper.onDrawerOpened();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mActionBarHelper.getDrawerToggle().onDrawerClosed(drawerView);
			mActionBarHelper.onDrawerClosed();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mActionBarHelper.getDrawerToggle().onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mActionBarHelper.getDrawerToggle().onDrawerStateChanged(newState);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setORientation(true);
		super.onCreate(savedInstanceState);
		// Initial window, used until data loads: currentDate is now and startDate is six days
		// earlier, e.g. the 20th gives the 14th. getLastRecoredDate later replaces both values.
		dateCal = Calendar.getInstance();
		dateVar = Calendar.getInstance();

		currentDate = dateVar.getTimeInMillis();
		lastRecordSleep = currentDate;
		dateVar.add(Calendar.DATE, -6);
		startDate = dateVar.getTimeInMillis();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the action bar and the record-button row, and portrait brings both back;
		// recordButtonLayout must already be set by initComponents.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getSupportActionBar().hide();
			recordButtonLayout.setVisibility(View.GONE);
		} else {
			recordButtonLayout.setVisibility(View.VISIBLE);
			getSupportActionBar().show();
		}
	}

	@Override
	public void initComponents() {
		// The fragment's graph layout inside this activity's own drawer.
		setContentView(R.layout.record_sleep_activity);
		recordButtonLayout = (LinearLayout) findViewById(R.id.ll_record_button_layout);
		bt1Week = (Button) findViewById(R.id.bt_Sleep_1W);
		bt1Month = (Button) findViewById(R.id.bt_Sleep_1M);
		bt3Month = (Button) findViewById(R.id.bt_Sleep_3M);
		bt6Month = (Button) findViewById(R.id.bt_Sleep_6M);
		bt1Year = (Button) findViewById(R.id.bt_Sleep_1Y);
		
		initNavigationDrawerMenu();
		nxr = new NXRRewardsManager(this);

		// Upper-cased here so the later "US" and "CA" checks match whatever case the helper
		// returns.
		mCountyCode = Funcs.getCountryCode(this).toUpperCase();
        // The reward path runs only when the caller asked for rewards, none have been shown yet,
        // and the instant-rewards preference is on.
        if(getIntent().hasExtra("showRewards") && !isRewardsShown && isInstantRewardsOn()) {
	        if(getIntent().hasExtra("isMediaBrixLoaded")){
	        	isMediaBrixLoaded = getIntent().getBooleanExtra("isMediaBrixLoaded", false);
	        }
	        
	        // A preloaded ad is shown at once, but only for US or CA users who have not bought the
	        // in-app purchase.
	        if(isMediaBrixLoaded) {
	        	if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) 
        			&& isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(SleepGraphActivity.this, "displayPrefs", "InAppPurchase")) {
	        		showMediabrixAd();
	        	}
	        } else {
				try{
					// Registers this activity as the listener. Its onStarted then loads the
					// "Android_Rewards" ad, and its onAdReady may show it.
					MediabrixAPI.getInstance().initialize(this, "http://mobile15.mediabrix.com/manifest", "YOUR_MEDIABRIX_APP_ID", this);
				} catch(Exception e) {
					
				} 
	        }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from an activity started here closes this screen, whatever the request
		// code.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onStop() {
		SessionM.getInstance().onActivityStop(this);
		super.onStop();
	}

	@Override
	public void onStart() {
		SessionM.getInstance().onActivityStart(this);
		super.onStart();
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);

		try{
			MediabrixAPI.getInstance().onDestroy(this);
		} catch(Exception e) {
			
		}
		
		// Another instance may have taken over the static button, so it is cleared only if it
		// still refers to this activity's view.
		if (btnRecordSleep == findViewById(R.id.btnRecordSleep)) {
			btnRecordSleep = null;
		}

		// Detaches the whole view tree before super.onDestroy.
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		mainLayout.removeAllViews();

		super.onDestroy();
	}

	@Override
	public void setListeners() {

		btnRecordSleep = (Button) findViewById(R.id.btnRecordSleep);
		// Uses the shared label so the button matches the latest known state of today's record.
		btnRecordSleep.setText(sleepBtnText);

		btnRecordSleep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes dateCal's fields to the add-sleep screen. Calendar.MONTH is zero-based,
				// so March arrives as 2.
				Factory.getApplication().showAddSleepActivity(SleepGraphActivity.this, dateCal.get(Calendar.YEAR),
						dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DATE), true);
			}
		});

		// Tabs map to pager pages 1W=0, 1M=1, 3M=2, 6M=3, 1Y=4. Each handler records the index and
		// highlights only its own button.
		bt1Week.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pager is null until setViewPageAdapter runs, so clicks before the first load are
				// ignored.
				if (completeSleepList != null) {
					pager.setCurrentItem(0);
					currentTabSelected = 0;
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab_selected);
					bt1Week.setTextColor(Color.WHITE);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});
		
		bt6Month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 3;
					pager.setCurrentItem(3);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
					bt6Month.setTextColor(Color.WHITE);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});

		bt1Month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 1;
					pager.setCurrentItem(1);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
					bt1Month.setTextColor(Color.WHITE);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});

		bt3Month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 2;
					pager.setCurrentItem(2);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
					bt3Month.setTextColor(Color.WHITE);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});

		bt1Year.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 4;
					pager.setCurrentItem(4);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab_selected);
					bt1Year.setTextColor(Color.WHITE);
				}
			}
		});

	}

	@Override
	public void loadData() {
		userInfo = getDataLayer().getUserInfo();
	}

	@Override
	public void fetchData() {
	}

	private void setViewPageAdapter() {
		try{
			// Must run after getLastRecoredDate, because the adapter receives the freshly computed
			// dateVar, startDate, currentDate and lastRecordSleep.
			mAdapter = new ViewPageAdapterSleepGraph(this.getApplicationContext(), this, completeSleepList, dateVar, startDate, currentDate, lastRecordSleep);
			pager = (CustomViewPager) findViewById(R.id.viewPagerCustom);
			pager.setChildId(R.id.graphView);
			pager.setAdapter(mAdapter);
			// Keeps the tab highlight and currentTabSelected in step when the user swipes instead
			// of tapping a tab.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
				@Override
				public void onPageScrollStateChanged(int state) {
	
				}
	
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
				}
	
				@Override
				public void onPageSelected(int position) {
					switch (position) {
						case 0:
							bt1Week.setBackgroundResource(R.drawable.background_stats_tab_selected);
							bt1Week.setTextColor(Color.WHITE);
							bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt1Month.setTextColor(Color.BLACK);
							bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt3Month.setTextColor(Color.BLACK);
							bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt6Month.setTextColor(Color.BLACK);
							bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
							bt1Year.setTextColor(Color.BLACK);
							currentTabSelected = 0;
							break;
	
						case 1:
							bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
							bt1Week.setTextColor(Color.BLACK);
							bt1Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
							bt1Month.setTextColor(Color.WHITE);
							bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt3Month.setTextColor(Color.BLACK);
							bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt6Month.setTextColor(Color.BLACK);
							bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
							bt1Year.setTextColor(Color.BLACK);
							currentTabSelected = 1;
							break;
	
						case 2:
							bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
							bt1Week.setTextColor(Color.BLACK);
							bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt1Month.setTextColor(Color.BLACK);
							bt3Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
							bt3Month.setTextColor(Color.WHITE);
							bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt6Month.setTextColor(Color.BLACK);
							bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
							bt1Year.setTextColor(Color.BLACK);
							currentTabSelected = 2;
							break;
							
						case 3:
							bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
							bt1Week.setTextColor(Color.BLACK);
							bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt1Month.setTextColor(Color.BLACK);
							bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt3Month.setTextColor(Color.BLACK);
							bt6Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
							bt6Month.setTextColor(Color.WHITE);
							bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
							bt1Year.setTextColor(Color.BLACK);
							currentTabSelected = 3;
							break;
	
						case 4:
							bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
							bt1Week.setTextColor(Color.BLACK);
							bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt1Month.setTextColor(Color.BLACK);
							bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt3Month.setTextColor(Color.BLACK);
							bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
							bt6Month.setTextColor(Color.BLACK);
							bt1Year.setBackgroundResource(R.drawable.background_activities_tab_selected);
							bt1Year.setTextColor(Color.WHITE);
							currentTabSelected = 4;
							break;
					}
				}
	
			});
	
			// The adapter is rebuilt on every data load, so this restores the span the user last
			// chose instead of going back to one week.
			pager.setCurrentItem(currentTabSelected);
		} catch(Exception exception){
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try{
			// MediaBrix and SessionM get their lifecycle calls here and in onPause; exceptions
			// from the ad SDK are dropped so resume carries on.
			MediabrixAPI.getInstance().onResume(this);
		} catch(Exception e) {
			
		}
		
		SessionM.getInstance().onActivityResume(this);
		ArrayList<WaterInTake> result = getDataLayer().getWaterInTakeList();
		// The sleep refresh starts only when the data layer returns a non-null water intake list.
		if(result != null){
			new GetWeightListAsyncTask().execute();
		}
	}
	
	@Override
	public void onPause() {
		
		try{
			MediabrixAPI.getInstance().onPause(this);
		} catch(Exception e) {
			
		}
		
		SessionM.getInstance().onActivityPause(this);
		super.onPause();
	}
	
	/**
	 * Derives the graph window from the latest Sleep returned for today's date key, or from
	 * now when there is none. The window ends one day after that record and starts five days
	 * before the end. For example, a record on the 10th gives currentDate on the 11th and
	 * startDate on the 6th.
	 */
	private void getLastRecoredDate() {
		
		// Asks for the latest sleep record using today's date formatted as a day key.
		Sleep lastSleep = getDataLayer().getLastSleep(Funcs.convertToStringFromDateWeightTrackingDay(new Date()));
		if (lastSleep != null) {
			// recordedDate is parsed with the yyyy-MM-dd pattern to get the record's midnight in
			// milliseconds.
			lastRecordSleep = Funcs.getFormatedDate(lastSleep.recordedDate, "yyyy-MM-dd").getTime();
		} else {
			lastRecordSleep = new Date().getTime();
		}
			
		dateVar.setTimeInMillis(lastRecordSleep);
		dateVar.add(Calendar.DATE, 1);
		
		currentDate = dateVar.getTimeInMillis();
		
		dateVar.setTimeInMillis(currentDate);
		dateVar.add(Calendar.DATE, -5);
		
		startDate = dateVar.getTimeInMillis();
	}

	/**
	 * A null result keeps the previous list and graph, but the reward block below still runs.
	 */
	private void updateGraphAfterFetchingValues(ArrayList<Sleep> result) {
		
		if (result != null) {
			completeSleepList = result;
			// The label switches to "Update" when today's day key already has at least one sleep
			// entry.
			if (isSleepedToday()) {
				sleepBtnText = "Update Today's Sleep";
			} else {
				sleepBtnText = "Record Today's Sleep";
			}
	
			// The static button may be null once its activity has been destroyed.
			if (btnRecordSleep != null) {
				btnRecordSleep.setText(sleepBtnText);
			}
			
			if (completeSleepList != null) {
				getLastRecoredDate();
				setViewPageAdapter();
			} else {
				TextView resultText = new TextView(this);
				resultText.setText("No data found !!!");
				resultText.setTextColor(getResources().getColor(R.color.dark_grey));
			}
		}
		
		// Runs once per instance. It builds the vendor list, optionally posts the "SleepTracker"
		// event through nxr, and starts the vendor sequence at index 0.
		if(getIntent().hasExtra("showRewards") && !isRewardsShown) {
			
			addKeysToRewardList();
			if(PreferenceHelper.getBooleanPreference(SleepGraphActivity.this, "displayPrefs", "mPoints")){
				try {
					if(nxr != null) {
						nxr.postEvent("SleepTracker");
						nxr.presentActivity();
					}
				} catch(Exception e) {
					
				}
			} 
			
			// When the caller reported a preloaded ad, initComponents already handled MediaBrix,
			// so the sequence is not started here.
			if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) 
    			&& isInstantRewardsOn() && !isMediaBrixLoaded && !PreferenceHelper.getBooleanPreference(SleepGraphActivity.this, "displayPrefs", "InAppPurchase")) {
				executeRewardsFlow(0);
        	}
	        
			isRewardsShown = true;
		}
	}
	
	/**
	 * True when the data layer returns a non-empty list for today's day key, and false for null or
	 * empty.
	 */
	private boolean isSleepedToday() {
		boolean isTrackedSleepToday = false;
		Calendar dateVarToday = Calendar.getInstance();

		ArrayList<Sleep> result = getDataLayer().getSleepList(Funcs.convertToStringFromDateWeightTrackingDay(dateVarToday.getTime()));

		if (result != null && result.size() > 0) {
			isTrackedSleepToday = true;
		}
		
		return isTrackedSleepToday;
	}

	/**
	 * Requires completeSleepList to be set. It builds parallel arrays in list order and draws them
	 * over the startDate to currentDate window.
	 */
	public View getGraphView(int visibility) {
		String[] date = new String[completeSleepList.size()];
		double[] sleep = new double[completeSleepList.size()];
		int i = 0;

		for (Sleep w : completeSleepList) {
			
			date[i] = w.recordedDate;
			
			// Metric users see hours and others see minutes, both rounded to whole numbers, e.g.
			// 7.6 hours gives 8 and 455.4 minutes gives 455.
			if (isMetric()) {
				sleep[i] = Math.round(w.sleepInHours);
			} else {
				sleep[i] = Math.round(w.sleepInMinutes);
			}
			i++;
		}

		MyChartForSleep graphView = new MyChartForSleep(this, date, sleep);		
		return graphView.getChartView(startDate, currentDate, visibility);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back closes an open drawer first; only a second press ends the analytics session and
		// leaves.
		if(mActionBarHelper.isMenuOpened()) {
			mActionBarHelper.closeMenu();
		} else {
			FlurryHelper.endSession(this);
			super.onBackPressed();
		}
	}
	
	boolean isMediabrixReadyToShow = false;
	boolean isMediabrixRewardReceived = false;
	boolean isKiipRedeemed = false;
	/**
	 * Index 0 to 4 of the selected span; tab clicks, page changes and setViewPageAdapter all read
	 * or write it.
	 */
	int currentTabSelected = 0;
	
	@Override
	public void onAdClosed(String name) {
		
		// The static bonus flag is set only if MediaBrix confirmed the reward before the ad
		// closed.
		if (isMediabrixRewardReceived) {
			UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = true;
		}
	}
	
	/**
	 * Kiip results for the reward sequence. A returned reward is shown; no reward or a failure
	 * moves on to the next vendor at rewardExecutionIndex, which executeRewardsFlow has already
	 * advanced.
	 */
	public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {
		// Request successful, reward returned
		@Override
		public void onFinished(Kiip kiip, final Poptart reward) {

			kiip.setOnContentListener(new Kiip.OnContentListener() {
				@Override
				public void onContent(Kiip kiip, String moment, int quantity, String receipt, String signature) {
					// Marks that Kiip delivered content for this moment.
					isKiipRedeemed = true;
				}
			});

			if (reward != null) {
				reward.show(SleepGraphActivity.this);

				reward.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
					}
				});
				
				reward.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			} else {
				// With keys [1,2], the Kiip step leaves rewardExecutionIndex at 1, so a missing
				// reward goes on to MediaBrix.
				executeRewardsFlow(rewardExecutionIndex);
			}
		}

		// Request failed
		@Override
		public void onFailed(Kiip kiip, Exception exception) {
			executeRewardsFlow(rewardExecutionIndex);
		}
	};
	
	@Override
	public void onAdReady(String name) {
		
		// Only the "Android_Rewards" zone counts. If the sequence reached MediaBrix before the ad
		// was ready, the ad is shown now.
		if("Android_Rewards".equals(name)){
			isMediabrixReadyToShow = true;
			if(doShowMediabrixAd){
				showMediabrixAd();
			}
		}
	}
	
	@Override
	public void onAdRewardConfirmation(String name) {
		// Read by onAdClosed to decide whether the bonus flag is set.
		isMediabrixRewardReceived = true;
	}
	
	@Override
	public void onAdUnavailable(String name) {
		
		// An unavailable ad skips to the next vendor, under the same country and purchase rules as
		// elsewhere.
		if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) 
			&& isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(SleepGraphActivity.this, "displayPrefs", "InAppPurchase")) {
			executeRewardsFlow(rewardExecutionIndex);
		}
	}
	
	@Override
	public void onStarted(String name) {
		// Loads the reward zone with text built from app settings once the SDK reports it has
		// started.
		HashMap<String, String> vars = createRewardsMbrixVars();
		MediabrixAPI.getInstance().load(this, "Android_Rewards", vars);
	}
	
	/**
	 * Replaces the helper's weight, water and sleep entries with versions whose click handlers
	 * belong to this screen, then wires the drawer views to the helper.
	 */
	public void initNavigationDrawerMenu() {

		mActionBarHelper = new NxrActionBarMenuHelper(this);
		mCustomMenuList = mActionBarHelper.getMenuList();
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_weight_tracking);
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_water_intake);
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_sleep);
		
		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_weight_tracking, MenuConstants.MENU_WEIGHT, 1, R.drawable.ic_menu_weight, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getZaltatoApplication().showWeightTrackingActivity(SleepGraphActivity.this);
			}
		}));
		
		mCustomMenuList.add(
				new NXRMenuItem(R.id.custom_menu_water_intake, MenuConstants.MENU_WATER_INTAKE, 1, R.drawable.ic_menu_record_water_dark, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Without the water-intake purchase flag (default false) the purchase
						// screen opens instead of the water tracker.
						if(!PreferenceHelper.getBooleanPreference(SleepGraphActivity.this, "displayPrefs", "waterIntakeInApp", false)) {
							getZaltatoApplication().showInAppPurchaseForWaterTrackingActivity(SleepGraphActivity.this);
						} else {
							getZaltatoApplication().showWaterTrackingActivity(SleepGraphActivity.this);
						}
					}
				}));
		
		mCustomMenuList.add(
				new NXRMenuItem(R.id.custom_menu_sleep, MenuConstants.MENU_SLEEP, 1, R.drawable.ic_menu_sleep_dark, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The user is already on the sleep screen, so this entry only closes the
						// drawer.
						mActionBarHelper.closeMenu();
					}
				}));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
		mDrawerListView.setItemsCanFocus(true);
		mDrawerLayout.setDrawerListener(new ZaltatoDrawerListener());
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		mActionBarHelper.setMenuList(mCustomMenuList);
		mActionBarHelper.setDrawerListView(mDrawerListView);
		mActionBarHelper.setDrawerLayout(mDrawerLayout);
		mActionBarHelper.setDrawerToggle();
		mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);

		// Sorting happens after the adapter is created; notifyDataSetChanged at the end makes the
		// list redraw.
		Collections.sort(mCustomMenuList);
		
		if(mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}

		if(mActionBarHelper.getHeaderView() != null) {
			// The header text is set only when the helper supplies a header view.
			mActionBarHelper.getHeaderView().setText(MessagesConstants.NAVIGATION_SLEEP_GRAPH);
		}
		
		super.setActionBarMenuHelper(mActionBarHelper);

		mCustomMenuAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {   

		// The drawer toggle handles the home button first; other items fall through to the base
		// class.
		if(mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(menuItem)) {
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}
	}
	
	SlideMenuAdapter mCustomMenuAdapter;
	List<NXRMenuItem> mCustomMenuList;
	/**
	 * Loads sleep records off the UI thread and shows action-bar progress while it runs.
	 */
	protected class GetWeightListAsyncTask extends AsyncTask<Void, Void, ArrayList<Sleep>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			}catch(Exception e){
				
			}
		}

		@Override
		protected ArrayList<Sleep> doInBackground(Void... params) {
			try{
				// A failed server update is ignored, and the locally stored sleep list is still
				// returned.
				String userId = PreferenceHelper.getStringPreference(SleepGraphActivity.this, "UserPreferences", "uuid");
				getDataLayer().updateSleep(userId);
			}catch(Exception e){
				
			}
			return getDataLayer().getSleepList();
		}

		@Override
		protected void onPostExecute(ArrayList<Sleep> result) {
			try{
				if(mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			}catch(Exception e){
				
			}
			// Runs on the UI thread, so the graph and button can be updated directly.
			updateGraphAfterFetchingValues(result);
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}
	
	private HashMap<String, String> createRewardsMbrixVars() {
    	HashMap<String, String> vars = new HashMap<String, String>();
		// With a MediaBrixBonus of "50", rewardText becomes "50 XP"; with none, a fixed label is
		// used.
		String MBBonus = ((ZaltatoApplication)getApplication()).getDataLayerInstance().getAppSettings().MediaBrixBonus;
		vars.put("achievementText", MessagesConstants.MEDIABRIX_MESSAGE_SLEEP);
		if(MBBonus != null) {
			vars.put("rewardText", MBBonus + " XP");
		} else {
			vars.put("rewardText", "Zaltato Reward");
		}
		
		return vars; 
    }
    
    private boolean isInstantRewardsOn() {
    	// Gates all the country-restricted reward paths.
    	return PreferenceHelper.getBooleanPreference(this, "displayPrefs", "kippRewards");
    }
    
    /**
     * Returns null for null userInfo. Otherwise the Facebook address is used when preferredEmail
     * is "fbEmailAddress", the regular address for any other value, and "" if preferredEmail is
     * null.
     */
    private String getUserEmailId(UserInfo userInfo) {
        String userEmailAddress = null;
        if(userInfo != null) {
        	String kiipDefaultEmail = userInfo.preferredEmail;
        	userEmailAddress = "";
        	try{
        		if(kiipDefaultEmail.equals("fbEmailAddress"))
        			userEmailAddress= userInfo.fbEmailAddress;
        		else
        			userEmailAddress = userInfo.emailAddress;
        	} catch (Exception e) {
        		
        	}
        }
        
        return userEmailAddress;
    }
    
    private void showMediabrixAd() {
    	// The same US/CA, instant-rewards and no-purchase checks are repeated here, so any caller
    	// may invoke it.
    	if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) 
			&& isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(SleepGraphActivity.this, "displayPrefs", "InAppPurchase")) {
    		MediabrixAPI.getInstance().show(this, "Android_Rewards");
    	}
    }
    
    private DataLayer getDataLayer() {
    	return getZaltatoApplication().getDataLayerInstance();
    }
    
    private ZaltatoApplication getZaltatoApplication() {
    	return ((ZaltatoApplication)getApplication());
    }
    
    private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();
    private int rewardExecutionIndex = 0;
    boolean doShowMediabrixAd = false;
    
    // Reads two-letter vendor codes ("kp" = Kiip, "mb" = MediaBrix) into reward keys
    private void addKeysToRewardList() {
    	// Each two-character pair is read case-insensitively and unknown pairs are skipped, e.g.
    	// "KPxxmb" gives keys [1,2].
    	String vendorSequence = PreferenceHelper.getStringPreference(this, "zaltatoRewards", "rewardVendorSequence");
    	if(vendorSequence != null) {
	    	int index = 0;
	    	
	    	for(int i=0; i<vendorSequence.length(); i+=2) {
	    		String sub = vendorSequence.substring(i, i+2);
	    		if(sub.toLowerCase().equals("kp")) {
	    			
	    			// With the list starting empty, index follows its end, so keys keep the
	    			// sequence order.
	    			rewardKeys.add(index, 1);
	    			index ++;
	    		} else if (sub.toLowerCase().equals("mb")) {
	    			
	    			rewardKeys.add(index, 2);
	    			index ++;
	    		}
	    	}
    	}
    }
    
    /**
     * Runs the vendor at rewardKeyIndex. An index past the end leaves rewardKey at 0, which resets
     * rewardExecutionIndex and ends the sequence. For example, keys [1,2] called with 2 stop the
     * flow.
     */
    public void executeRewardsFlow(int rewardKeyIndex) {
    	if(rewardKeys.size() > 0) {
    		int rewardKey = 0;
    		try{
    			rewardKey = rewardKeys.get(rewardKeyIndex);
    		} catch(IndexOutOfBoundsException e) {
    			
    		}
    		
    		switch(rewardKey) {
	    		case 0:
	    			rewardExecutionIndex = 0;
	    			break;
	    			
	    		case 1:
	    			String userEmailAddress = getUserEmailId(userInfo);
	    			
	    			// Submits a fixed score of 100 with the user's email; the result comes back
	    			// through mKiipRequestListener.
	    			KiipHelper.INSTANCE.submitScoreToLeaderBoard(this, userEmailAddress, "Zaltato", 100.0, mKiipRequestListener);
	    			rewardExecutionIndex++;
	    			break;
	    			
	    		case 2:
	    			// If the ad is not ready yet, the flag makes onAdReady show it once it loads.
	    			doShowMediabrixAd = true;
	    			rewardExecutionIndex++;
	    			if(isMediabrixReadyToShow) {
	    				doShowMediabrixAd = false;
	    				showMediabrixAd();
	    			}
	    			break;
	    			
	    		default:
	    			rewardExecutionIndex = 0;
	    			break;
    		}
    	} else {
    		rewardExecutionIndex = 0;
    	}
    }
    
    private boolean isMetric() {
		// Any stored value other than "English" (the default) counts as metric.
		String distance = PreferenceHelper.getStringPreference(this, "displayPrefs", "distance", "English");
		return !distance.equals("English");
	}
}
