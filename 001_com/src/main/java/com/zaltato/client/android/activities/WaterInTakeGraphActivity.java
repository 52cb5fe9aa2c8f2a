/*
 * Shows the user's water intake history as a chart in a swipeable pager with five range tabs, and
 * after a logged intake runs a one-time instant-rewards sequence. On each resume, if the data
 * layer already returns a list, GetWeightListAsyncTask syncs entries for the stored user id in the
 * background and reloads the list. updateGraphAfterFetchingValues then sets the record-button
 * text, recomputes the date window in getLastRecoredDate and rebuilds the pager adapter. The tab
 * buttons and the pager's page listener both keep currentTabSelected and the button styling in
 * step. The rewards part parses a vendor sequence from preferences and walks it with
 * rewardExecutionIndex, advancing from the Kiip and MediaBrix callbacks.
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
import android.view.View.OnClickListener;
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
import com.zaltato.client.android.adapters.ViewPageAdapterWaterGraph;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.CustomViewPager;
import com.zaltato.client.android.components.MyChartForWaterIntake;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.NXRMenuItem;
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

public class WaterInTakeGraphActivity extends BaseActivity implements IAdEventsListener{

	/**
	 * Static, so it outlives this activity; onDestroy clears it only while it still refers to this
	 * instance's button, and updateGraphAfterFetchingValues null-checks it before setting text.
	 */
	public static Button btnRecordWeight;
	/**
	 * Reset to now in onCreate; its year, month and day are what the record button passes to the
	 * add-intake screen.
	 */
	public static Calendar dateCal = Calendar.getInstance();
	public static double waterInTake;
	/**
	 * Switched between the "Record" and "Update" labels by updateGraphAfterFetchingValues; static,
	 * so setListeners applies whichever label was computed last.
	 */
	public static String weightBtnText = "Record Today's Water Intake";
	
	ViewPageAdapterWaterGraph mAdapter;
	CustomViewPager pager;
	/**
	 * Stays null until the first background load finishes; the tab clicks do nothing while it is
	 * null, and getGraphView requires it to be set.
	 */
	ArrayList<WaterInTake> completeWaterInTakeList;
	/**
	 * Scratch calendar reused to derive startDate and currentDate; the adapter also receives it.
	 */
	Calendar dateVar;
	/**
	 * Millisecond bounds of the charted window handed to the adapter and to the chart;
	 * lastRecordWaterInTake is the date of the newest entry, or now when there is none.
	 */
	long startDate, currentDate, lastRecordWaterInTake;
	Button bt1Week,bt1Month,bt3Month,bt6Month,bt1Year;
	LinearLayout recordButtonLayout;
	private Menu mOptionsMenu;
	NXRRewardsManager nxr;
	String mCountyCode;
	
	//Custom Menu
	List<NXRMenuItem> mCustomMenuList;
	SlideMenuAdapter mCustomMenuAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private NxrActionBarMenuHelper mActionBarHelper;
	private boolean isRewardsShown = false;
	boolean isMediaBrixLoaded = false;
	/**
	 * Ordered reward vendor codes, 1 for Kiip and 2 for MediaBrix, filled from the
	 * "rewardVendorSequence" preference by addKeysToRewardList.
	 */
	private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();
	/**
	 * Index of the next vendor to try; bumped each time a vendor is started and reset to 0 once
	 * the sequence is exhausted or empty.
	 */
	private int rewardExecutionIndex = 0;
	/**
	 * Set when the flow reaches the MediaBrix step before the ad is ready, so onAdReady shows it
	 * as soon as it arrives.
	 */
	boolean doShowMediabrixAd = false;
	boolean isMediabrixReadyToShow = false;
	/**
	 * Set by onAdRewardConfirmation and read by onAdClosed.
	 */
	boolean isMediabrixRewardReceived = false;
	boolean isKiipRedeemed = false;
	UserInfo userInfo;
	
	/**
	 * Pager page index, 0 for one week up to 4 for one year; setViewPageAdapter restores it so a
	 * rebuild keeps the chosen range.
	 */
	int currentTabSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setORientation(true);
		super.onCreate(savedInstanceState);
		dateCal = Calendar.getInstance();
		dateVar = Calendar.getInstance(); 
		// Initial window until data loads: currentDate is now and startDate six days earlier at
		// the same time of day, so if today is the 16th the window starts on the 10th.
		currentDate = dateVar.getTimeInMillis();
		lastRecordWaterInTake = currentDate;
		//get the min.date
		dateVar.add(Calendar.DAY_OF_MONTH, -6);
		startDate = dateVar.getTimeInMillis();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the action bar and the record button row are hidden so the chart gets the
		// whole screen; portrait shows both again. Needs recordButtonLayout from initComponents.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.getSupportActionBar().hide();
			recordButtonLayout.setVisibility(View.GONE);
		}
		else{
			recordButtonLayout.setVisibility(View.VISIBLE);
			this.getSupportActionBar().show();
		}
	}

	@Override
	public void initComponents() {
		// The fragment's graph layout inside this activity's own drawer.
		setContentView(R.layout.record_water_intake_activity);
		recordButtonLayout = (LinearLayout) findViewById(R.id.ll_record_button_layout);
		bt1Week = (Button) findViewById(R.id.bt_WaterInTake_1W);
		bt1Month = (Button) findViewById(R.id.bt_WaterInTake_1M);
		bt3Month = (Button) findViewById(R.id.bt_WaterInTake_3M);
		bt6Month = (Button) findViewById(R.id.bt_WaterInTake_6M);
		bt1Year = (Button) findViewById(R.id.bt_WaterInTake_1Y);
		initNavigationDrawerMenu();
		nxr = new NXRRewardsManager(this);
		// Upper-cased so the later comparisons with "US" and "CA" match.
		mCountyCode = Funcs.getCountryCode(this).toUpperCase();
		// Rewards are considered only when the launching intent carries "showRewards", they have
		// not been shown yet in this instance and the "kippRewards" preference is on.
		if(getIntent().hasExtra("showRewards") && !isRewardsShown && isInstantRewardsOn()){
			//check if mb already loaded
			if(getIntent().hasExtra("isMediaBrixLoaded")){
				isMediaBrixLoaded = getIntent().getBooleanExtra("isMediaBrixLoaded", false);
			}
			// An ad preloaded by the caller is shown at once, but only for US or CA users without
			// the "InAppPurchase" preference; otherwise the SDK is initialised here with this
			// activity as listener and onStarted continues from there.
			if(isMediaBrixLoaded){
				//mediabrix already loaded. Show it.
				if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA") ) && isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(this, "displayPrefs", "InAppPurchase")) {
					//load show mediabrix ad
					showMediabrixAd();
				}
			}
			else{
			//Load Mediabrix Ad
				try{
					// Any exception is swallowed, so a failed initialisation only means no ad
					// callbacks arrive.
					MediabrixAPI.getInstance().initialize(this, "http://mobile15.mediabrix.com/manifest","YOUR_MEDIABRIX_APP_ID", this);
				}
				catch(Exception ex){
					
				}
				
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Any activity launched from here that returns RESULT_OK closes this screen too; the
		// request code is not checked.
		if(resultCode == RESULT_OK){
			finish();
		}
	}
	
/**
 * Forwards the stop to SessionM before the base class handles it.
 */
public void onStop(){
		
		SessionM.getInstance().onActivityStop(this);
		super.onStop();
	}
	
	/**
	 * Forwards the start to SessionM before the base class handles it.
	 */
	public void onStart(){
		SessionM.getInstance().onActivityStart(this);
		super.onStart();
	}
	
	@Override
	public void onDestroy()
	{
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		
		try{
			MediabrixAPI.getInstance().onDestroy(this);
		}
		catch (Exception e) {
		}
		
		// Compared with this activity's own view so the static is cleared only when it still
		// belongs to this instance.
		if (btnRecordWeight == findViewById(R.id.btnRecordWaterInTake)) {
			btnRecordWeight = null;
		}
		
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		mainLayout.removeAllViews();
		super.onDestroy();
	}

	@Override
	public void setListeners() {
		// Assigned to the static field so updateGraphAfterFetchingValues can relabel it after a
		// reload.
		btnRecordWeight = (Button)this.findViewById(R.id.btnRecordWaterInTake);
		btnRecordWeight.setText(weightBtnText);
		btnRecordWeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final true argument is passed through unchanged to the add-intake screen.
				Factory.getApplication().showAddWaterInTakeActivity(WaterInTakeGraphActivity.this, dateCal.get(Calendar.YEAR), 
						dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH), true );
			}
		});
		// Tab pages: 1W is 0, 1M is 1, 3M is 2, 6M is 3, 1Y is 4. Each handler moves the pager and
		// gives its own button the selected drawable with white text, while the others get the
		// plain drawable and black text. The null check also keeps pager from being used before
		// setViewPageAdapter has created it, since the list is set just before that call.
		bt1Week.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(completeWaterInTakeList != null){
					//set ViewPage Item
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
		bt6Month.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(completeWaterInTakeList != null){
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
		bt1Month.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(completeWaterInTakeList != null){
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
		bt3Month.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(completeWaterInTakeList != null){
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
		bt1Year.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(completeWaterInTakeList != null){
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
	public void fetchData() {
	}

	/**
	 * The userInfo read here supplies the email that executeRewardsFlow passes to Kiip.
	 */
	@Override
	public void loadData() {
		userInfo = getDataLayer().getUserInfo();
	}

	/**
	 * Rebuilds the adapter on every data load with the current list and window bounds. The page
	 * listener mirrors the tab buttons, and currentTabSelected is restored at the end. Any
	 * exception leaves the pager as it was.
	 */
	private void setViewPageAdapter(){
		try{
			mAdapter = new ViewPageAdapterWaterGraph(getApplicationContext(), this, completeWaterInTakeList, dateVar, startDate, currentDate, lastRecordWaterInTake);
			
			pager = (CustomViewPager) findViewById(R.id.viewPagerCustom);
			
			pager.setChildId(R.id.graphView);
			pager.setAdapter(mAdapter);
			
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int position) {
					
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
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
			pager.setCurrentItem(currentTabSelected);
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * A new background reload is started on every resume, but only when the data layer already
	 * returns a non-null list; otherwise the graph stays empty.
	 */
	public void onResume(){
		super.onResume();
		try{
			MediabrixAPI.getInstance().onResume(this);
		}
		catch (Exception e) {
		}
		SessionM.getInstance().onActivityResume(this);			
		ArrayList<WaterInTake> result;
	    result = getDataLayer().getWaterInTakeList();
	    
		if(result!= null){
			new GetWeightListAsyncTask().execute();
		}
	}
	
	public void onPause(){
		try{
			MediabrixAPI.getInstance().onPause(this);
		}catch(Exception e){
			
		}
		SessionM.getInstance().onActivityPause(this);
		super.onPause();
		
	}
	
	/**
	 * Moves the window to end one day after the newest entry. Example: with the newest entry on
	 * day D (parsed from yyyy-MM-dd, so midnight), currentDate is D+1 and startDate D-4 at
	 * midnight. With no entry, both are taken from the current time instead. This replaces the
	 * seven-day window set in onCreate.
	 */
	private void getLastRecoredDate(){
		WaterInTake lastRecordedWaterIntake;
		
		// get the last entry date from database.
		lastRecordedWaterIntake = getDataLayer().getLastWaterInTake(Funcs.convertToStringFromDateWeightTrackingDay(new Date()));
		if (lastRecordedWaterIntake != null)
			lastRecordWaterInTake = Funcs.getFormatedDate(lastRecordedWaterIntake.recordedDate, "yyyy-MM-dd").getTime();
		else
			lastRecordWaterInTake = new Date().getTime();
		
		//get the max.date
		dateVar.setTimeInMillis(lastRecordWaterInTake);
		dateVar.add(Calendar.DATE, 1);
		currentDate = dateVar.getTimeInMillis();

		//get the min.date
		dateVar.setTimeInMillis(currentDate);
		dateVar.add(Calendar.DAY_OF_MONTH, -5);
		startDate = dateVar.getTimeInMillis();
	}

	/**
	 * A null result skips the graph update but still reaches the rewards check below.
	 */
	private void updateGraphAfterFetchingValues(ArrayList<WaterInTake> result){
		if(result!= null){
			completeWaterInTakeList = result;
			// Queries the data layer for today's entries on the UI thread to choose the button
			// label.
			if(isWaterInTakeTrackedToday()){
				weightBtnText = "Update Today's Water Intake";
			}
			else{
				weightBtnText = "Record Today's Water Intake";
			}
			if (btnRecordWeight != null) {
				btnRecordWeight.setText(weightBtnText);
			}
			if (completeWaterInTakeList!= null){
				getLastRecoredDate();
				setViewPageAdapter();
			}
			else{//no data found text, not attached to the layout
				TextView resultText = new TextView(this);
				resultText.setText("No data found !!!");
				resultText.setTextColor(getResources().getColor(R.color.dark_grey));
			}
		}
		// check for instant rewards
		if (getIntent().hasExtra("showRewards") && !isRewardsShown) {// fetch rewards
			// add keys to list
			addKeysToRewardList();
			
			//check for m points
			if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "mPoints") && nxr != null) {
				try {
					nxr.postEvent("WaterIntakeLogged");
					nxr.presentActivity();
				} catch (Exception e) {
				}
			}
			// The vendor sequence starts at index 0 only when no ad was preloaded by the caller,
			// since that case is handled in initComponents.
			if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA") ) && isInstantRewardsOn() && !isMediaBrixLoaded && !PreferenceHelper.getBooleanPreference(this, "displayPrefs", "InAppPurchase")){
				executeRewardsFlow(0);
			}
			isRewardsShown = true;
		}
	}
	
	/**
	 * True when the data layer returns at least one entry for today's date string.
	 */
	private boolean isWaterInTakeTrackedToday(){
		boolean isTrackedInTakeToday = false;
		Calendar dateVarToday;
		ArrayList<WaterInTake> result;
		
		dateVarToday = Calendar.getInstance(); 
	    result = getDataLayer().getWaterInTakeList(Funcs.convertToStringFromDateWeightTrackingDay(dateVarToday.getTime()));
	    if (result != null && result.size() > 0)
	    	isTrackedInTakeToday = true;
	    return isTrackedInTakeToday;
	}
	
	public View getGraphView(int visibility) {

		// date and water are parallel arrays in list order. Ounces are rounded to whole values,
		// liters (worked out from the stored ounces) to three decimals.
		String[] date = new String[completeWaterInTakeList.size()];
		double[] water = new double[completeWaterInTakeList.size()];

		int i = 0;
		for (WaterInTake w : completeWaterInTakeList) {
			date[i] = w.recordedDate;
			// Example: 63.6 stored ounces chart as 64 in English units.
			if(!isMetric()){
				water[i] = Math.round(w.watetInTakeInOunces);
			}
			else{
				water[i] = AddWaterInTakeActivity.convertOuncesToLiters(w.watetInTakeInOunces);
			}
			i++;
		}

		MyChartForWaterIntake graphView = new MyChartForWaterIntake(this,date, water);
		return graphView.getChartView(startDate, currentDate, visibility);
	}
	
	/**
	 * Shows the action bar progress, syncs and reloads entries off the UI thread, then hides the
	 * progress and hands the list to updateGraphAfterFetchingValues on the UI thread.
	 */
	protected class GetWeightListAsyncTask extends AsyncTask<Void, Void, ArrayList<WaterInTake>>
	{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.showActionBarProgress();
				}
			}
			catch(Exception ex){
				
			}
		}
		
		@Override
		protected ArrayList<WaterInTake> doInBackground(Void... params)
		{
			// A failed sync is swallowed so the locally stored list is still returned below.
			try
			{
				String userId = PreferenceHelper.getStringPreference(WaterInTakeGraphActivity.this, "UserPreferences", "uuid");
				// Get updated water intake entries
				getDataLayer().updateWater(userId);
				
			} 
			catch(Exception ex)
			{
				
			}
			
			
			
			return getDataLayer().getWaterInTakeList();
		}
		
		@Override
		protected void onPostExecute(final ArrayList<WaterInTake> result)
		{
			try{
				if(mActionBarHelper != null){
					mActionBarHelper.hideActionBarProgress();
				}
			}
			catch(Exception ex){
				
			}
			updateGraphAfterFetchingValues(result);
		}
		
	}
	
	@Override
	public void onAdClosed(String arg0) {
		// Sets the shared bonus flag only if a reward was confirmed earlier in this instance.
		if(isMediabrixRewardReceived)
			UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = true;
	}

	@Override
	public void onAdReady(String target) {
		// Only the "Android_Rewards" target is handled; when the flow is already waiting on
		// MediaBrix, the ad is shown now.
		if("Android_Rewards".equals(target)) {
			isMediabrixReadyToShow = true;
			if(doShowMediabrixAd){
				showMediabrixAd();
			}
		}
	}

	@Override
	public void onAdRewardConfirmation(String arg0) {
		isMediabrixRewardReceived = true;		
	}

	@Override
	public void onAdUnavailable(String arg0) {
		// Continues the flow at the current index. If the flow was waiting on MediaBrix, the index
		// already points past it; if the flow has not started, it begins at index 0.
		if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA") ) && isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(this, "displayPrefs", "InAppPurchase")){
			executeRewardsFlow(rewardExecutionIndex);
		}
	}

	@Override
	public void onStarted(String arg0) {
		// After SDK initialisation this requests the rewards ad with the texts from
		// createRewardsMbrixVars; readiness arrives in onAdReady.
		HashMap<String, String> vars = createRewardsMbrixVars();
		MediabrixAPI.getInstance().load(this, "Android_Rewards", vars);		
	}
	
	/**
	 * Replaces the helper's default weight, water and sleep items with items carrying this
	 * screen's listeners. Water only closes the menu, since this is the water screen, and sleep
	 * opens the purchase screen unless the "sleepInApp" preference is true.
	 */
	public void initNavigationDrawerMenu(){
		mActionBarHelper = new NxrActionBarMenuHelper(this);

		// Get the custom menu list
		mCustomMenuList = mActionBarHelper.getMenuList();

		// Remove default weight, water and sleep menu items and set custom
		// listener
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_weight_tracking);
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_water_intake);
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_sleep);

		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_weight_tracking,
				MenuConstants.MENU_WEIGHT, 1, R.drawable.ic_menu_weight,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getZaltatoApplication().showWeightTrackingActivity(
								WaterInTakeGraphActivity.this);
					}
				}));
		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_water_intake,
				MenuConstants.MENU_WATER_INTAKE, 1,
				R.drawable.ic_menu_record_water_dark, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mActionBarHelper.closeMenu();
					}
				}));
		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_sleep,
				MenuConstants.MENU_SLEEP, 1, R.drawable.ic_menu_sleep_dark,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreferenceHelper.getBooleanPreference(WaterInTakeGraphActivity.this, "displayPrefs", "sleepInApp", false)) {
							getZaltatoApplication().showInAppPurchaseForSleepTrackingActivity(WaterInTakeGraphActivity.this);
						} else {
							getZaltatoApplication().showSleepTrackingActivity(WaterInTakeGraphActivity.this);
						}
					}
				}));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
		mDrawerListView.setItemsCanFocus(true);
		mDrawerLayout.setDrawerListener(new ZaltatoDrawerListener());
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		mActionBarHelper.setMenuList(mCustomMenuList);
		mActionBarHelper.setDrawerListView(mDrawerListView);
		mActionBarHelper.setDrawerLayout(mDrawerLayout);
		mActionBarHelper.setDrawerToggle();

		// The adapter gets the same list object that is sorted in place next, and
		// notifyDataSetChanged at the end refreshes it with the sorted order.
		mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);
		Collections.sort(mCustomMenuList);
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}
		if (mActionBarHelper.getHeaderView() != null) {
			mActionBarHelper
					.getHeaderView()
					.setText(
							MessagesConstants.NAVIGATION_WATER_INTAKE_GRAPH);
		}
		// Hands the helper to the base activity.
		super.setActionBarMenuHelper(mActionBarHelper);
		mCustomMenuAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance to consume the item.
		if (mActionBarHelper.getDrawerToggle() != null
				&& mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so this screen contributes no options entries.
		return true;
	}
	
	/**
	 * Example: a MediaBrixBonus of "50" gives a rewardText of "50 XP"; when it is null, the fixed
	 * reward text is used instead.
	 */
	private HashMap<String, String> createRewardsMbrixVars(){
		HashMap<String, String> vars = new HashMap<String, String>();
		String MBBonus = ((ZaltatoApplication) this.getApplication()).getDataLayerInstance().getAppSettings().MediaBrixBonus;
		vars.put("achievementText", MessagesConstants.MEDIABRIX_MESSAGE_WATER);
		if(MBBonus != null)
			vars.put("rewardText", MBBonus+" XP");
		else
			vars.put("rewardText", "Zaltato Reward");
		return vars;
	}
	
	/**
	 * This one preference gates all instant rewards on this screen.
	 */
	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(this, "displayPrefs", "kippRewards");
	}
	
	/**
	 * A null userInfo gives null. A preferredEmail of "fbEmailAddress" selects the Facebook
	 * address and any other value the regular one. A null preferredEmail throws inside the try and
	 * yields "".
	 */
	private String getUserEmailId(UserInfo userInfo){
		if( userInfo != null){
			String kiipDefaultEmail = userInfo.preferredEmail;
			try {
				return kiipDefaultEmail.equals("fbEmailAddress") ? userInfo.fbEmailAddress : userInfo.emailAddress;
			} catch (Exception e) {
				return "";
			}
		}
		else{
			return null;
		}
	}
	/**
	 * Repeats the region and preference gate so calls coming from ad callbacks obey it too.
	 */
	private void showMediabrixAd(){
		if(mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA") ) && isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(this, "displayPrefs", "InAppPurchase")){
			//load show mediabrix ad
			MediabrixAPI.getInstance().show(this, "Android_Rewards");
		}
	}
	
	private DataLayer getDataLayer()
	{
		return getZaltatoApplication().getDataLayerInstance();
	}
	
/**
 * Forwards each drawer event to the helper's toggle, and open and close also to the helper itself.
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
			mActionBarHelper.getDrawerToggle().onDrawerSlide(drawerView,
					slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mActionBarHelper.getDrawerToggle().onDrawerStateChanged(newState);
		}
	}
	
	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}
	
	
	/**
	 * Reads the string in two-character codes, so its length is expected to be even. Example:
	 * "kpmbkp" gives [1, 2, 1]; codes are case-insensitive and any other pair is skipped.
	 */
	private void addKeysToRewardList() {
		String vendorSequence = PreferenceHelper.getStringPreference(this, "zaltatoRewards", "rewardVendorSequence");
		if(vendorSequence != null) {
			int index = 0;
			for(int i = 0; i < vendorSequence.length(); i+=2 ) {
				String sub = vendorSequence.substring(i, i+2);
				if(sub.toLowerCase().equals("kp")) {
					rewardKeys.add(index,1);
					index = index+1;
				}
				else if (sub.toLowerCase().equals("mb")) {
					rewardKeys.add(index,2);
					index = index+1;
				}
			}
		}
	}
	
	/**
	 * Worked trace with keys [1, 2]: a call with 0 submits to Kiip and sets the index to 1. A Kiip
	 * failure or missing poptart calls again with 1, which starts MediaBrix and sets the index to
	 * 2. An unavailable ad calls with 2, the out-of-range get is caught, the key stays 0 and the
	 * default case resets the index to 0.
	 */
	public void executeRewardsFlow(int rewardKeyIndex) {
		
		if(rewardKeys.size() > 0){
			int rewardKey = 0;
			try{
				rewardKey = rewardKeys.get(rewardKeyIndex);
			}
			catch(IndexOutOfBoundsException ex){
			}
			
			switch (rewardKey) {
			case 1:// kiip
				String userEmailAddress = getUserEmailId(userInfo);
				// Submits a fixed score of 100 with the user's email; the outcome arrives in
				// mKiipRequestListener.
				KiipHelper.INSTANCE.submitScoreToLeaderBoard(this, userEmailAddress, "Zaltato", 100d, mKiipRequestListener);
				rewardExecutionIndex = rewardExecutionIndex +1;
				break;
			case 2:// mediabrix
				doShowMediabrixAd = true;
				rewardExecutionIndex = rewardExecutionIndex+1;
				// An ad that is already loaded is shown now; otherwise doShowMediabrixAd stays set
				// and onAdReady shows it later.
				if(isMediabrixReadyToShow){
					doShowMediabrixAd =false;
					showMediabrixAd();
				}
				break;
			default:
				// reward execution completed
				rewardExecutionIndex = 0;
				break;
			}
		}
		else{
			rewardExecutionIndex = 0;
		}
	}
	
	/**
	 * A failure or a missing poptart moves on to the next vendor. When a poptart is shown, nothing
	 * here advances the sequence further.
	 */
	public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {

		@Override
		public void onFailed(Kiip arg0, Exception arg1) {
			executeRewardsFlow(rewardExecutionIndex);
		}

		@Override
		public void onFinished(Kiip kiipInstance, Poptart poptart) {
			kiipInstance.setOnContentListener(new Kiip.OnContentListener() {
				public void onContent(Kiip kiip, String transaction,int amount, String message,
						String signature) {
					// Set when Kiip reports redeemed content.
					isKiipRedeemed = true; 
					
				}
			});
			
			if (poptart != null){
				poptart.show(WaterInTakeGraphActivity.this);
				
				poptart.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						
					}
				});
				poptart.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(final DialogInterface dialog) {
					}
				});
			}
			else{
				executeRewardsFlow(rewardExecutionIndex);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// The first back press closes an open drawer; only a press with the drawer closed ends the
		// Flurry session and leaves the screen.
		if (mActionBarHelper.isMenuOpened()) {
			mActionBarHelper.closeMenu();
		} else {
			FlurryHelper.endSession(this);
			super.onBackPressed();
		}
	}
/**
 * Any "distance" value other than "English", which is also the default, counts as metric.
 */
private boolean isMetric(){
	return !PreferenceHelper.getStringPreference(this, "displayPrefs", "distance", "English").equals("English");
}
}
