/*
 * Shows the user's recorded weights as a chart in a swipeable pager of five time ranges (1 week,
 * 1, 3 and 6 months, 1 year), with a button to record or update today's weight and a side drawer
 * menu. On each resume a background task refreshes the weight list from the DataLayer.
 * updateGraphAfterFetchingValues then sets the button text, works out the chart's date window and
 * rebuilds the pager. After a weight is logged (a "showRewards" intent extra), it also starts a
 * one-time rewards chain that tries Kiip and Mediabrix in the order set by a stored vendor
 * sequence. The range buttons and pager page changes keep the highlighted button and
 * currentTabSelected in step.
 */
package com.zaltato.client.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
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
import com.zaltato.client.android.adapters.ViewPageAdapterWeightGraph;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.CustomViewPager;
import com.zaltato.client.android.components.MyChart;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Weight;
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

public class WeightTrackingActivity extends BaseActivity implements IAdEventsListener {

    /**
     * Static, so its value is shared by every instance; reset to now in onCreate, and its year,
     * month and day are passed to the add-weight screen when the record button is tapped.
     */
    public static Calendar dateCal = Calendar.getInstance();
    /**
     * Static so a newly created instance starts with the last chosen text; switched between
     * "Record" and "Update" by updateGraphAfterFetchingValues, depending on whether a weight
     * exists for today.
     */
    public static String weightBtnText = "Record Today's Weight";
    public static double weight;
    /**
     * Static reference to the record button of the most recent instance; onDestroy clears it only
     * when it still points at this instance's own button.
     */
    public static Button btnRecordWeight;
    UserInfo userInfo;
    Button bt1Week;
    Button bt1Month;
    Button bt3Month;
    Button bt6Month;
    Button bt1Year;
    TextView tvHeight;
    /**
     * Null until the first background load returns a non-null list; the range button handlers and
     * getGraphView depend on it being set.
     */
    ArrayList<Weight> completeWeightList;
    CustomViewPager pager;
    ViewPageAdapterWeightGraph mAdapter;
    /**
     * Reused calendar for date arithmetic; it is also handed to the pager adapter, so later
     * changes to it happen on that same object.
     */
    Calendar dateVar;
    /**
     * startDate and currentDate bound the chart's visible window in epoch milliseconds;
     * lastRecordWeight is the day of the latest recorded weight, or now when there is none.
     */
    long startDate;
    long currentDate;
    long lastRecordWeight;
    String mCountyCode;
    LinearLayout recordButtonLayout;
    private boolean isRewardsShown = false;
    boolean isMediaBrixLoaded = false;
    /**
     * Vendor codes parsed from the stored sequence: 1 means Kiip, 2 means Mediabrix.
     * rewardExecutionIndex is the position in this list to try next.
     */
    private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();
    private int rewardExecutionIndex = 0;
    /**
     * Handshake with the ad callbacks: doShowMediabrixAd means the chain asked for the ad, and
     * isMediabrixReadyToShow means onAdReady has fired; the ad is shown as soon as both are true.
     */
    boolean doShowMediabrixAd = false;
    boolean isMediabrixReadyToShow = false;
    boolean isMediabrixRewardReceived = false;
    boolean isKiipRedeemed = false;
    private ListView mDrawerListView;
    private DrawerLayout mDrawerLayout;         // drawer_layout
    SlideMenuAdapter mCustomMenuAdapter;
    List<NXRMenuItem> mCustomMenuList;
    private NxrActionBarMenuHelper mActionBarHelper;
    private Menu mOptionsMenu;
    NXRRewardsManager nxr;
    /**
     * Pager page index of the selected range: 0 is 1 week, 1 is 1 month, 2 is 3 months, 3 is 6
     * months, 4 is 1 year.
     */
    int currentTabSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation setting is applied before super.onCreate runs.
        setORientation(true);
        super.onCreate(savedInstanceState);
        dateCal = Calendar.getInstance();
        dateVar = Calendar.getInstance();
        // Default window before any data loads: currentDate is now and startDate is six days
        // earlier, so the range covers seven calendar days including today.
        currentDate = dateVar.getTimeInMillis();
        lastRecordWeight = currentDate;

        dateVar.add(Calendar.DATE, -6);
        startDate = dateVar.getTimeInMillis();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recordButtonLayout is assigned in initComponents; in landscape both the action bar and
        // the record button are hidden so the chart gets the whole screen, and portrait brings
        // them back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /**** Switching off ActionBar in Landscape mode ****/
            getSupportActionBar().hide();
            recordButtonLayout.setVisibility(View.GONE);
        } else {
            /**** Switching on ActionBar in Portrait mode ****/
            recordButtonLayout.setVisibility(View.VISIBLE);
            getSupportActionBar().show();
        }

    }

    /****
     * initComponents() should have all the Android UI related works.
     *****/
    @Override
    public void initComponents() {
        // The fragment's graph layout inside this activity's own drawer.
        setContentView(R.layout.weight_tracking_activity);
        recordButtonLayout = (LinearLayout) findViewById(R.id.ll_record_button_layout);
        tvHeight = (TextView) findViewById(R.id.tv_height);

        bt1Week = (Button) findViewById(R.id.bt_Weightgraph_1W);
        bt1Month = (Button) findViewById(R.id.bt_Weightgraph_1M);
        bt3Month = (Button) findViewById(R.id.bt_Weightgraph_3M);
        bt6Month = (Button) findViewById(R.id.bt_Weightgraph_6M);
        bt1Year = (Button) findViewById(R.id.bt_Weightgraph_1Y);

        initNavigationDrawerMenu();

        nxr = new NXRRewardsManager(this);

        // The upper-cased country code is kept so the rewards checks can compare it with "US" and
        // "CA".
        mCountyCode = Funcs.getCountryCode(this).toUpperCase();

        //Mediabrix ad initialization when rewards are to be shown.
        if (getIntent().hasExtra("showRewards") && !isRewardsShown
                && isInstantRewardsOn()) {
            if (getIntent().hasExtra("isMediaBrixLoaded")) {
                isMediaBrixLoaded = getIntent().getBooleanExtra("isMediaBrixLoaded", false);
            }
            // When the caller reports Mediabrix already loaded, the ad is shown straight away;
            // otherwise the SDK is initialized with this activity as its listener, so onStarted
            // later loads the rewards target and onAdReady can show it. Any initialization
            // exception is swallowed.
            if (isMediaBrixLoaded) {
                showMediabrixAd();
            } else {
                try {
                    MediabrixAPI.getInstance()
                            .initialize(this,
                                    "http://mobile15.mediabrix.com/manifest",
                                    "YOUR_MEDIABRIX_APP_ID", this);
                } catch (Exception e) {

                }
            }
        }

        // Height text comes from preferences: metres plus " mtrs" when metric, a feet/inches
        // string otherwise. An empty stored value leaves the height view as it is.
        if (isMetric()) {
            String heightMtrs = PreferenceHelper.getStringPreference(this,
                    "displayPrefs", "googleFitDataHeight", "");
            // Getting height Information from Google Fit.
            if (!heightMtrs.equalsIgnoreCase("")) {
                String heightInfo = Funcs.getValueFromString(R.string.GF_HeightInfo1, getApplicationContext()) + heightMtrs + " mtrs";
                tvHeight.setText(heightInfo);
            }
        } else {
            String heightFtInches = PreferenceHelper.getStringPreference(this,
                    "displayPrefs",
                    "googleFitDataHeightFtInches", "");
            if (!heightFtInches.equalsIgnoreCase("")) {
                String heightInfoFt = Funcs.getValueFromString(R.string.GF_HeightInfo1, getApplicationContext()) + heightFtInches;
                tvHeight.setText(heightInfoFt);
            }
        }

    }

    @Override
    public void fetchData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result returned as RESULT_OK closes this screen as well.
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

        try {
            MediabrixAPI.getInstance().onDestroy(this);
        } catch (Exception ex) {
            // Don't need to do anything here - Mediabrix probably wasn't properly initialized
        }

        // Because the field is static, a newer instance may already have replaced it; clearing it
        // only when it is this activity's own button avoids wiping another instance's reference.
        if (btnRecordWeight == findViewById(R.id.btnRecordWeight)) {
            btnRecordWeight = null;
        }

        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        mainLayout.removeAllViews();

        super.onDestroy();
    }

    @Override
    public void loadData() {
        userInfo = getDataLayer().getUserInfo();
    }

    /****
     * setListener() should have all the logic related to setting listeners to
     * UI components such as button click, progress bar ,etc.
     *****/
    @Override
    public void setListeners() {
        // Assigns the static button and applies the current static text, so an earlier "Update
        // Today's Weight" carries over to this instance.
        btnRecordWeight = (Button) findViewById(R.id.btnRecordWeight);
        btnRecordWeight.setText(weightBtnText);
        btnRecordWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the add-weight screen for the date held in dateCal, with the final
                // argument passed as true.
                Factory.getApplication().showAddWeightActivity(
                        WeightTrackingActivity.this, dateCal.get(Calendar.YEAR),
                        dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DATE), true);
            }
        });


        // Each range button selects its pager page and restyles all five buttons, with white text
        // on the selected one. Clicks are ignored until completeWeightList is set, which happens
        // just before setViewPageAdapter creates the pager.
        bt1Week.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (completeWeightList != null) {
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


        // The 6-month button maps to page 3, not page 4; the year button uses page 4.
        bt6Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeWeightList != null) {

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
                if (completeWeightList != null) {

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
                if (completeWeightList != null) {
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
                if (completeWeightList != null) {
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




    /**
     * Builds the adapter with the current list and date window, then attaches it to the custom
     * pager. Because it runs on every data refresh, the pager is recreated and setCurrentItem
     * restores the range chosen before. Any exception here is swallowed, which leaves the pager
     * unchanged.
     */
    private void setViewPageAdapter() {
        // The pager relays touch input to the graph view identified by setChildId
        try {
            mAdapter = new ViewPageAdapterWeightGraph(getApplicationContext(),
                    this, completeWeightList, dateVar, startDate, currentDate,
                    lastRecordWeight);
            pager = (CustomViewPager) findViewById(R.id.viewPagerCustom);
            // The graph view's id is given to the custom pager so it can tell the chart's touch
            // area apart from swipes.
            pager.setChildId(R.id.graphView);
            pager.setAdapter(mAdapter);

            // Keeps the button highlight and currentTabSelected in sync when the user swipes
            // between pages instead of tapping a button; the cases use the same index mapping as
            // the button handlers.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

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

            // Reopens the range that was selected before the adapter was rebuilt; this is 0, one
            // week, on the first load.
            pager.setCurrentItem(currentTabSelected);
        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            MediabrixAPI.getInstance().onResume(this);
        } catch (Exception ex) {
            // Don't need to do anything here - Mediabrix probably wasn't properly initialized
        }
        SessionM.getInstance().onActivityResume(this);

        // The list is read once on the UI thread just to decide whether to refresh: only a
        // non-null local list starts the background task, so with no local list the graph is not
        // built on resume.
        ArrayList<Weight> result = getDataLayer().getWeightList();
        if (result != null) {
            new GetWeightListAsyncTask().execute();
        }
    }

    @Override
    public void onPause() {
        try {
            MediabrixAPI.getInstance().onPause(this);
        } catch (Exception ex) {
            // Don't need to do anything here - Mediabrix probably wasn't properly initialized
        }
        SessionM.getInstance().onActivityPause(this);
        super.onPause();
    }

    /**
     * Tries the reward vendor at rewardKeyIndex and advances rewardExecutionIndex so the callbacks
     * can fall through to the next vendor. An index past the end leaves rewardKey at 0, which
     * resets the index. Example: keys [1,2]; call 0 runs Kiip and sets the index to 1; if Kiip
     * fails, call 1 requests Mediabrix and sets it to 2; if no ad is available, call 2 hits the
     * default case and resets it to 0.
     */
    public void executeRewardsFlow(int rewardKeyIndex) {
        if (rewardKeys.size() > 0) {

            int rewardKey = 0;
            try {
                rewardKey = rewardKeys.get(rewardKeyIndex);
            } catch (
                    java.lang.IndexOutOfBoundsException e
                    )

            {

            }

            switch (rewardKey) {


                case 1: // Kiip

                    // The email may be null (no user info) or empty (preferred email unset);
                    // either way it is passed to the score submission as it is.
                    String userEmailAddress = getUserEmailId(userInfo);

                    KiipHelper.INSTANCE.submitScoreToLeaderBoard(this, userEmailAddress, "Zaltato", 100D, mKiipRequestListener);
                    rewardExecutionIndex++;
                    break;

                case 2: // Mediabrix

                    doShowMediabrixAd = true;
                    rewardExecutionIndex++;

                    // When the ad is not ready yet, doShowMediabrixAd stays true so onAdReady
                    // shows it later.
                    if (isMediabrixReadyToShow) {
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


    /**
     * Kiip callbacks for the score submission: a failure, or a finish with no poptart, moves the
     * chain on to the next vendor. Once a poptart is shown, nothing here advances the chain
     * further.
     */
    public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {

        @Override
        public void onFailed(Kiip kiip, Exception exception) {

            executeRewardsFlow(rewardExecutionIndex);

        }

        @Override
        public void onFinished(Kiip kiip, Poptart poptart) {

            //unit here is the name of the reward
            //quantity here is the value of the reward
            kiip.setOnContentListener(new Kiip.OnContentListener() {

                @Override
                public void onContent(final Kiip kiip, String unit, int quantity, String transactionId, String signature) {
                    isKiipRedeemed = true;
                }
            });
            if (poptart != null) {
                poptart.show(WeightTrackingActivity.this);
                poptart.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                    }
                });

                poptart.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            } else {
                executeRewardsFlow(rewardExecutionIndex);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Back first closes an open side menu; only when it is closed is the analytics session
        // ended and the activity left.
        if (mActionBarHelper.isMenuOpened()) {
            mActionBarHelper.closeMenu();
        } else {
            FlurryHelper.endSession(this);
            super.onBackPressed();
        }

    }

    /**
     * Sets the chart window from the latest recorded weight, parsed as "yyyy-MM-dd", or from now
     * when none exists. currentDate becomes that day plus one and startDate becomes currentDate
     * minus five. Example: last weight on day D gives a window from D-4 to D+1.
     */
    private void getLastRecoredDate() {
        Weight wt = getDataLayer().getLastWeight(Funcs.convertToStringFromDateWeightTrackingDay(new Date()));
        if (wt != null) {
            lastRecordWeight = Funcs.getFormatedDate(wt.recordedDate, "yyyy-MM-dd").getTime();
        } else {
            lastRecordWeight = new Date().getTime();
        }

        dateVar.setTimeInMillis(lastRecordWeight);
        dateVar.add(Calendar.DATE, 1);
        currentDate = dateVar.getTimeInMillis();
        dateVar.setTimeInMillis(currentDate);
        dateVar.add(Calendar.DATE, -5);
        startDate = dateVar.getTimeInMillis();

    }

    /**
     * Runs on the UI thread after each background load. With a non-null result it refreshes the
     * button text and rebuilds the chart. The rewards block runs whether or not the result is
     * null, but only once per instance because of isRewardsShown, even though onResume repeats the
     * load.
     */
    private void updateGraphAfterFetchingValues(ArrayList<Weight> result) {
        if (result != null) {
            completeWeightList = result;
            if (isWeightTrackedToday()) {
                weightBtnText = "Update Today's Weight";
            } else {
                weightBtnText = "Record Today's Weight";
            }
            if (btnRecordWeight != null) {
                btnRecordWeight.setText(weightBtnText);
            }
            if (completeWeightList != null) {
                getLastRecoredDate();
                setViewPageAdapter();
            } else {
                TextView resultText = new TextView(this);
                resultText.setText("No data found !!!");
                resultText.setTextColor(getResources().getColor(R.color.dark_grey));

            }
        }

        // Rewards happen only when the caller passed "showRewards". Points are posted when the
        // "mPoints" preference is on.
        if (getIntent().hasExtra("showRewards") && !isRewardsShown) {

            addKeysToRewardList();

            if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "mPoints") && nxr != null) {
                try {
                    nxr.postEvent("WeightLogged");
                    nxr.presentActivity();
                } catch (Exception ex) {

                }
            }

            // The vendor chain starts only for US or CA users with instant rewards on and no
            // in-app purchase. It is skipped when Mediabrix was already loaded, because
            // initComponents has shown that ad already.
            if ((mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) && isInstantRewardsOn()) && !isMediaBrixLoaded && !PreferenceHelper.getBooleanPreference(this, "displayPrefs", "InAppPurchase")) {
                executeRewardsFlow(0);
            }

            isRewardsShown = true;
        }
    }

    private boolean isWeightTrackedToday() {
        boolean isTrackedWeightToday = false;
        // get today
        Calendar dateVarToday = Calendar.getInstance();

        // Today counts as tracked when the list for today's day string is non-null and non-empty.
        ArrayList<Weight> wt = getDataLayer().getWeightList(Funcs.convertToStringFromDateWeightTrackingDay(dateVarToday.getTime()));
        if (wt != null && wt.size() > 0) {
            isTrackedWeightToday = true;
        }

        return isTrackedWeightToday;
    }

    /**
     * Unit choice comes from the "weight" preference, which defaults to "Pounds"; any other stored
     * value counts as metric.
     */
    private boolean isMetric() {
        String weight = PreferenceHelper.getStringPreference(this,
                "displayPrefs", "weight", "Pounds");
        if (weight.equals("Pounds")) {
            return false;
        }
        return true;

    }

    /**
     * Builds the chart for the current window from the whole list as parallel date and weight
     * arrays, in list order, converting grams to the user's unit. completeWeightList must be
     * non-null, and the visibility argument is passed through to the chart.
     */
    public View getGraphView(int visibility) {
        String[] date = new String[completeWeightList.size()];
        double[] weight = new double[completeWeightList.size()];

        int i = 0;
        for (Weight w : completeWeightList) {
            date[i] = w.recordedDate;
            if (isMetric()) {
                weight[i] = convertGramsToKg(w.weightInGrams);
            } else {
                weight[i] = convertGramsToPounds(w.weightInGrams);
            }
            i++;
        }

        MyChart graphView = new MyChart(this, date, weight);
        return graphView.getChartView(startDate, currentDate, visibility);
    }

    /**
     * Rounds to one decimal: 72345 g gives 72.345, times 10 is 723.45, which rounds to 723, so
     * 72.3 kg.
     */
    private double convertGramsToKg(int gVal) {
        float kVal = gVal / 1000.0f;
        return Math.round(kVal * 10.0) / 10.0;

    }

    /**
     * Same rounding in pounds: 72345 g / 453.592 is about 159.49, times 10 is about 1594.9, which
     * rounds to 1595, so 159.5 lb.
     */
    private double convertGramsToPounds(int gVal) {
        float pVal = gVal / 453.592f;
        return Math.round(pVal * 10.0) / 10.0;
    }

    /**
     * Replaces the helper's default weight, water and sleep entries with versions for this screen,
     * wires the drawer views into the helper and registers the helper with the base class.
     */
    public void initNavigationDrawerMenu() {

        // Create side nav bar helper
        mActionBarHelper = new NxrActionBarMenuHelper(this);

        mCustomMenuList = mActionBarHelper.getMenuList();

        //remove menu items
        mActionBarHelper.removefromMenuItem(R.id.custom_menu_weight_tracking);
        mActionBarHelper.removefromMenuItem(R.id.custom_menu_water_intake);
        mActionBarHelper.removefromMenuItem(R.id.custom_menu_sleep);

        // custom menu item for WEIGHT_TRACKING
        mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_weight_tracking,
                MenuConstants.MENU_WEIGHT, 1, R.drawable.ic_menu_weight,
                new View.OnClickListener() {

                    // This screen is already the weight screen, so the entry only closes the menu.
                    @Override
                    public void onClick(View v) {
                        mActionBarHelper.closeMenu();
                    }
                }));

        // custom menu item for WATER_INTAKE
        mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_water_intake,
                MenuConstants.MENU_WATER_INTAKE, 1, R.drawable.ic_menu_record_water_dark,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Water and sleep tracking open only when their purchase preference is
                        // set; otherwise the matching in-app purchase screen is shown instead.
                        if (!PreferenceHelper.getBooleanPreference(WeightTrackingActivity.this, "displayPrefs", "waterIntakeInApp", false)) {
                            getZaltatoApplication().showInAppPurchaseForWaterTrackingActivity(WeightTrackingActivity.this);
                            return;
                        }
                        getZaltatoApplication().showWaterTrackingActivity(WeightTrackingActivity.this);

                    }
                }));

        // custom menu item for SLEEP
        mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_sleep,
                MenuConstants.MENU_SLEEP, 1, R.drawable.ic_menu_sleep_dark,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!PreferenceHelper.getBooleanPreference(WeightTrackingActivity.this, "displayPrefs", "sleepInApp", false)) {
                            getZaltatoApplication().showInAppPurchaseForSleepTrackingActivity(WeightTrackingActivity.this);
                            return;
                        }
                        getZaltatoApplication().showSleepTrackingActivity(WeightTrackingActivity.this);

                    }
                }));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);

        mDrawerListView.setItemsCanFocus(true);

        // Drawer events are forwarded to the helper's toggle and open/close hooks by
        // ZaltatoDrawerListener.
        mDrawerLayout.setDrawerListener(new ZaltatoDrawerListener());
        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        mActionBarHelper.setMenuList(mCustomMenuList);
        mActionBarHelper.setDrawerListView(mDrawerListView);
        mActionBarHelper.setDrawerLayout(mDrawerLayout);
        mActionBarHelper.setDrawerToggle();

        mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);

        // The list is sorted by NXRMenuItem's own ordering after the adapter is built on it, and
        // notifyDataSetChanged at the end asks the adapter to redraw.
        Collections.sort(mCustomMenuList);

        if (mDrawerListView != null) {
            mDrawerListView.setAdapter(mCustomMenuAdapter);
            mDrawerListView.setFastScrollEnabled(true);
            mDrawerListView.setSmoothScrollbarEnabled(true);
        }
        if (mActionBarHelper.getHeaderView() != null)
            mActionBarHelper.getHeaderView().setText(MessagesConstants.NAVIGATION_WEIGHT_GRAPH);
        super.setActionBarMenuHelper(mActionBarHelper);
        mCustomMenuAdapter.notifyDataSetChanged();

    }

    /**
     * Relays every drawer event to the helper's drawer toggle; open and close also notify the
     * helper itself. getDrawerToggle must be non-null by this point, which setDrawerToggle in
     * initNavigationDrawerMenu is there to set up.
     */
    private class ZaltatoDrawerListener implements
            DrawerLayout.DrawerListener {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to handle the item, such as the home button;
        // otherwise the base class handles it.
        return (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper
                .getDrawerToggle().onOptionsItemSelected(item)) ? true : super
                .onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onAdClosed(String adTarget) {

        // The bonus flag is set only when a reward confirmation arrived before the ad closed.
        if (isMediabrixRewardReceived) {
            UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = true;
        }

    }


    @Override
    public void onAdReady(String target) {

        // Only the "Android_Rewards" target counts; when the chain has already asked for the ad,
        // it is shown at once.
        if ("Android_Rewards".equals(target)) {
            isMediabrixReadyToShow = true;
            if (doShowMediabrixAd) {
                showMediabrixAd();

            }
        }


    }

    @Override
    public void onAdRewardConfirmation(String adTarget) {
        isMediabrixRewardReceived = true;
    }

    @Override
    public void onAdUnavailable(String adTarget) {

        // With no ad available, the chain moves on to the next vendor, under the same country,
        // rewards and purchase checks that start the flow.
        if ((mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) && isInstantRewardsOn()) && !PreferenceHelper.getBooleanPreference(this, "displayPrefs", "InAppPurchase")) {
            executeRewardsFlow(rewardExecutionIndex);
        }

    }

    @Override
    public void onStarted(String adTarget) {
        // Called once the SDK has started; loading the rewards target here is what later leads to
        // onAdReady.
        HashMap<String, String> vars = createRewardsMbrixVars();
        MediabrixAPI.getInstance().load(this, "Android_Rewards", vars);

    }

    /**
     * Ad texts: the achievement message plus the configured bonus as "<bonus> XP", e.g. "50"
     * becomes "50 XP", or a fixed reward label when no bonus is set.
     */
    private HashMap<String, String> createRewardsMbrixVars() {

        HashMap<String, String> vars = new HashMap<String, String>();
        String MBBonus = ((ZaltatoApplication) this.getApplication()).getDataLayerInstance().getAppSettings().MediaBrixBonus;
        vars.put("achievementText", MessagesConstants.MEDIABRIX_MESSAGE_WEIGHT);
        if (MBBonus != null) {
            vars.put("rewardText", MBBonus + " XP");
        } else {
            vars.put("rewardText", "Zaltato Reward");
        }
        return vars;
    }


    private boolean isInstantRewardsOn() {
        return PreferenceHelper.getBooleanPreference(this, "displayPrefs", "kippRewards");
    }


    /**
     * Picks the Facebook address when preferredEmail is "fbEmailAddress" and the main address
     * otherwise. Returns null when there is no user info, and "" when the lookup throws, for
     * example when preferredEmail is null.
     */
    private String getUserEmailId(UserInfo userInfo) {
        String userEmailAddress;
        if (userInfo != null) {
            String kiipDefaultEmail = userInfo.preferredEmail;
            userEmailAddress = "";
            try {
                if (kiipDefaultEmail.equals("fbEmailAddress")) {
                    userEmailAddress = userInfo.fbEmailAddress;
                } else {
                    userEmailAddress = userInfo.emailAddress;
                }
            } catch (Exception e) {

            }


        } else {
            userEmailAddress = null;
        }
        return userEmailAddress;
    }

    private void showMediabrixAd() {

        // Shows the ad only for US or CA users with instant rewards on and no in-app purchase, so
        // both callers respect the same gate.
        if ((mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA"))
                && isInstantRewardsOn()) && !PreferenceHelper.getBooleanPreference(this, "displayPrefs", "InAppPurchase")) {
            MediabrixAPI.getInstance().show(this, "Android_Rewards");
        }
    }


    private DataLayer getDataLayer() {
        return getZaltatoApplication().getDataLayerInstance();
    }

    private ZaltatoApplication getZaltatoApplication() {
        return (ZaltatoApplication) getApplication();
    }

    /**
     * Reads the stored sequence two characters at a time, case-insensitively: "kp" adds Kiip (1),
     * "mb" adds Mediabrix (2), and other pairs are skipped. Example: "MBkp" gives [2,1]. A missing
     * preference adds nothing, which leaves the chain empty.
     */
    private void addKeysToRewardList() {

        String vendorSequence = PreferenceHelper.getStringPreference(this, "zaltatoRewards", "rewardVendorSequence");
        if (vendorSequence != null) {
            int index = 0;
            for (int i = 0; i < vendorSequence.length(); i += 2) {
                String sub = vendorSequence.substring(i, i + 2);
                if (sub.toLowerCase().equals("kp")) {

                    // Kiip
                    rewardKeys.add(index, 1);
                    index++;

                } else if (sub.toLowerCase().equals("mb")) {
                    // Mediabrix
                    rewardKeys.add(index, 2);
                    index++;
                }

            }
        }
    }

    /**
     * Shows action bar progress, refreshes the user's weights from the DataLayer in the
     * background, then hides the progress and rebuilds the graph on the UI thread.
     */
    protected class GetWeightListAsyncTask extends AsyncTask<Void, Void, ArrayList<Weight>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.showActionBarProgress();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected ArrayList<Weight> doInBackground(Void... params) {
            // Update user weight
            try {
                // A failed update is swallowed, so the list already stored locally is still
                // returned and drawn.
                String userId = PreferenceHelper
                        .getStringPreference(
                                WeightTrackingActivity.this,
                                "UserPreferences",
                                "uuid");
                getDataLayer().updateWeight(userId);
            } catch (Exception e) {

            }
            return getDataLayer().getWeightList();
        }

        @Override
        protected void onPostExecute(ArrayList<Weight> result) {
            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.hideActionBarProgress();
                }
            } catch (Exception e) {
            }
            updateGraphAfterFetchingValues(result);
        }
    }
}
