/*
 * Shows the user's recorded weights as a graph with five swipeable time ranges, opens an entry
 * screen for today's weight, and runs a chain of reward offers after a successful entry.
 * onCreateView wires the views and starts GetWeightListAsyncTask, whose onPostExecute feeds
 * updateGraphAfterFetchingValues; that method sets the record button label, computes the date
 * window and rebuilds the pager adapter. onActivityResult only marks rewards as due and starts the
 * same refresh, so the reward chain begins once fresh data is shown. Vendors run in the order of a
 * stored sequence string. The Kiip and MediaBrix callbacks move rewardExecutionIndex on to the
 * next vendor when one fails or has nothing to show, and lifecycle events are forwarded to
 * MediaBrix and SessionM.
 */
package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddWeightActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.ViewPageAdapterWeightGraph;
import com.zaltato.client.android.components.CustomViewPager;
import com.zaltato.client.android.components.MyChart;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.helpers.KiipHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.SessionM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class WeightTrackingFragment extends Fragment implements IAdEventsListener  {

    public static double weight;
    /**
     * Static, so the label survives recreation of the fragment; setListeners applies it before the
     * refresh decides between the record and update wording.
     */
    public static String weightBtnText = "Record Today's Weight";
    /**
     * Day handed to AddWeightActivity as year, month and day; reset to the current moment in each
     * onCreateView and shared by all instances because it is static.
     */
    public static Calendar dateCal = Calendar.getInstance();
    /**
     * Static and shared between instances; onDestroy clears it only while it still points at this
     * instance's button.
     */
    public static Button btnRecordWeight;
    Activity mActvity;
    /**
     * startDate and currentDate bound the graph's visible window in epoch milliseconds and are
     * passed to the adapter and to MyChart.
     */
    long startDate;
    long currentDate;
    /**
     * Assigned only in setViewPageAdapter, so it stays null until the first weight list arrives.
     */
    CustomViewPager pager;
    Bundle arguments;
    ViewPageAdapterWeightGraph mAdapter;
    Button bt1Week, bt1Month, bt3Month, bt6Month, bt1Year;
    /**
     * Scratch calendar used to compute the window; after getLastRecoredDate it holds startDate,
     * and it is handed to the adapter in that state.
     */
    Calendar dateVar;
    TextView tvHeight;
    LinearLayout recordButtonLayout;
    /**
     * Epoch milliseconds of the last recorded weight day, or the current time when DataLayer has
     * no entry.
     */
    long lastRecordWeight;
    NXRRewardsManager nxr;
    UserInfo userInfo;
    /**
     * Last list read from DataLayer; the range buttons do nothing while it is null.
     */
    ArrayList<Weight> completeWeightList;
    private Menu mOptionsMenu;

    /**
     * Set once the reward block in updateGraphAfterFetchingValues has run, and nothing here resets
     * it, so rewards run at most once per fragment instance.
     */
    private boolean isRewardsShown = false;
    /**
     * True when AddWeightActivity reports the MediaBrix ad already loaded; the ad is then shown
     * directly and the vendor chain is not started.
     */
    boolean isMediaBrixLoaded = false;
    /**
     * Vendor order parsed by addKeysToRewardList, where 1 means Kiip and 2 means MediaBrix.
     */
    private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();
    /**
     * Index of the next vendor to try; executeRewardsFlow increments it before the vendor answers,
     * so failure callbacks resume at the following entry.
     */
    private int rewardExecutionIndex = 0;
    /**
     * Set when the chain reaches MediaBrix before the ad is ready, so onAdReady shows it once
     * loaded.
     */
    boolean doShowMediabrixAd = false;
    boolean isMediabrixReadyToShow = false;
    /**
     * Set by onAdRewardConfirmation and read by onAdClosed to grant the bonus.
     */
    boolean isMediabrixRewardReceived = false;
    boolean isKiipRedeemed= false;
    /**
     * Upper-case country code; only US and CA enable the instant reward offers.
     */
    String mCountyCode;
    /**
     * Page of the selected range, 0 for one week through 4 for one year; reapplied after each
     * adapter rebuild so a refresh keeps the user's range.
     */
    int currentTabSelected = 0;
    /**
     * Raised by onActivityResult when the entry screen asks for rewards, and cleared after
     * updateGraphAfterFetchingValues handles it.
     */
    boolean showRewards = false;
    View mainView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Logger.writemPointsLog("", "WeightTrackingFragment onAttach");
        // The host must be a ContainerActivity or this cast throws. mActvity is taken from
        // ContainerActivity.activityGarmeza, not from the activity argument, and every preference,
        // DataLayer and SDK call uses it.
        ContainerActivity ca = (ContainerActivity) activity;
        mActvity = ContainerActivity.activityGarmeza;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compares against this view's own button, so a newer instance that already replaced the
        // shared static keeps its button.
        if (mainView != null && btnRecordWeight == mainView.findViewById(R.id.btnRecordWeight)) {
            btnRecordWeight = null;
        }
    }

    /**
     * Derives the graph window from the last weight DataLayer returns for today's day key.
     * Example: if that entry falls on day D, currentDate becomes D+1 and startDate D-4, five days
     * earlier. With no entry, the window is anchored to the current time instead.
     */
    private void getLastRecoredDate() {
        // get last record date
        DataLayer dataLayer = getDataLayer();
        Weight lastRecordedWeight = dataLayer.getLastWeight(Funcs
                .convertToStringFromDateWeightTrackingDay(new Date()));
        if (lastRecordedWeight != null) {

            // The stored date string is parsed with a day-only pattern, so the window edges fall
            // on the start of a day.
            lastRecordWeight = Funcs.getFormatedDate(
                    lastRecordedWeight.recordedDate, "yyyy-MM-dd").getTime();
        } else {
            lastRecordWeight = new Date().getTime();
        }

        dateVar.setTimeInMillis(lastRecordWeight);
        dateVar.add(Calendar.DATE, 1);
        currentDate = dateVar.getTimeInMillis();

        // Reloads currentDate so the subtraction starts from the new end of the window, not from
        // the last entry.
        dateVar.setTimeInMillis(currentDate);
        dateVar.add(Calendar.DATE, -5);
        startDate = dateVar.getTimeInMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.writemPointsLog("", "WeightTrackingFragment onCreateView");

        // current Date
        dateCal = Calendar.getInstance();

        dateVar = Calendar.getInstance();
        // Default window before data arrives: currentDate is now and startDate six days earlier,
        // seven days counting today.
        currentDate = dateVar.getTimeInMillis();

        // last record data
        lastRecordWeight = currentDate;

        // current Date of 7 days
        dateVar.add(Calendar.DATE, -6);
        startDate = dateVar.getTimeInMillis();

        mainView = inflater.inflate(R.layout.weight_tracking, null);
        recordButtonLayout = (LinearLayout) mainView
                .findViewById(R.id.ll_record_button_layout);
        tvHeight = (TextView) mainView.findViewById(R.id.tv_height);

        bt1Week = (Button) mainView.findViewById(R.id.bt_Weightgraph_1W);
        bt1Month = (Button) mainView.findViewById(R.id.bt_Weightgraph_1M);
        bt3Month = (Button) mainView.findViewById(R.id.bt_Weightgraph_3M);
        bt6Month = (Button) mainView.findViewById(R.id.bt_Weightgraph_6M);
        bt1Year = (Button) mainView.findViewById(R.id.bt_Weightgraph_1Y);


        nxr = new NXRRewardsManager(mActvity);


        mCountyCode = Funcs.getCountryCode(mActvity).toUpperCase();

        loadData();
        // setListeners depends on mainView and the range buttons looked up above.
        setListeners();

        // The refresh starts only when DataLayer already holds a list; its result is handled on
        // the main thread in onPostExecute.
        if (getDataLayer().getWeightList() != null) {
            new GetWeightListAsyncTask().execute();
        }

        // Metric users see the stored height with a metres suffix, others a preformatted
        // feet-and-inches string; an empty preference leaves the label as the layout set it.
        if (isMetric()){
            String height = PreferenceHelper.getStringPreference(mActvity,
                    "displayPrefs",
                    "googleFitDataHeight", "");
            if(!height.equalsIgnoreCase("")) {
                height = Funcs.getValueFromString(R.string.GF_HeightInfo1, mActvity)+height+" mtrs";
                tvHeight.setText(height);
            }
        } else {
            String height = PreferenceHelper.getStringPreference(mActvity,
                    "displayPrefs",
                    "googleFitDataHeightFtInches", "");
            if(!height.equalsIgnoreCase("")) {
                height = Funcs.getValueFromString(R.string.GF_HeightInfo1, mActvity)+height;
                tvHeight.setText(height);
            }
        }


        try {

            // Registers this fragment as the ad listener, so onStarted later loads the reward
            // placement; any SDK exception is ignored and the view is still returned.
            MediabrixAPI.getInstance().initialize(mActvity,
                    "http://mobile15.mediabrix.com/manifest", "YOUR_MEDIABRIX_APP_ID", this);
        } catch (Exception e) {
        }

        Logger.writemPointsLog("", "WeightTrackingFragment onCreateView ends");
        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.writemPointsLog("", "WeightTrackingFragment onActivityResult");



        if (resultCode == Activity.RESULT_OK) {
            Logger.writemPointsLog("", "WeightTrackingFragment RESULT_OK");

            // The presence of the extra, not its value, requests rewards, and only while no reward
            // round has run for this instance.
            if((data.hasExtra("showRewards")) && !isRewardsShown) {
                showRewards = true;

                if (isInstantRewardsOn()) {
                    if (data.hasExtra("isMediaBrixLoaded")) {
                        isMediaBrixLoaded = data.getBooleanExtra("isMediaBrixLoaded", false);
                    }
                    // A preloaded ad is shown at once; otherwise the SDK is initialized again, and
                    // updateGraphAfterFetchingValues starts the vendor chain after the refresh.
                    if(isMediaBrixLoaded) {
                        showMediabrixAd();
                    } else {
                        try {
                            Logger.writemPointsLog("", "WeightTrackingFragment else");

                            MediabrixAPI.getInstance().initialize(mActvity,
                                    "http://mobile15.mediabrix.com/manifest", "YOUR_MEDIABRIX_APP_ID", this);
                        } catch (Exception e) {
                        }
                    }
                }
            }


        }

        if (getDataLayer().getWeightList() != null) {
            new GetWeightListAsyncTask().execute();
        }


    }

    @Override
    public void onAdClosed(String placementId) {
       // The bonus flag is a global static and is set only when a reward confirmation arrived
       // before the ad closed.
       if(isMediabrixRewardReceived) {
           UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = true;
       }
    }

    @Override
    public void onAdReady(String placementId) {
        // appropriate response for placementId
        if( "Android_Rewards".equals( placementId ) ) {
            isMediabrixReadyToShow = true;
            if(doShowMediabrixAd) {
                showMediabrixAd();
            }
        }
    }

    @Override
    public void onAdRewardConfirmation(String placementId) {
        isMediabrixRewardReceived = true;
    }

    @Override
    public void onAdUnavailable(String placementId) {
        // With no MediaBrix ad the chain moves on under the same country, instant-reward and
        // purchase gates used elsewhere; rewardExecutionIndex already points past MediaBrix.
        if (mCountyCode != null
                && ((mCountyCode.equals("US")) || mCountyCode
                .equals("CA"))
                && isInstantRewardsOn()
                && (!PreferenceHelper.getBooleanPreference(
                mActvity, "displayPrefs",
                "InAppPurchase"))) {
            executeRewardsFlow(rewardExecutionIndex);
        }
    }

    @Override
    public void onPause() {
        // MediaBrix failures are ignored, and SessionM is paused before super.onPause runs.
        try {

            MediabrixAPI.getInstance().onPause(mActvity);
        } catch (Exception e) {

        }
        SessionM.getInstance().onActivityPause(mActvity);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resume order mirrors onPause: super first, then MediaBrix, whose failures are
            // ignored, then SessionM.
            MediabrixAPI.getInstance().onResume(mActvity);
        } catch (Exception e) {


        }
        SessionM.getInstance().onActivityResume(mActvity);
    }

    @Override
    public void onStarted(String placementId) {

        // Runs once the SDK has started and loads the reward placement with its achievement and
        // reward texts, so showMediabrixAd can show it later.
        HashMap<String, String> templateVariables = createRewardsMbrixVars();
        MediabrixAPI.getInstance().load(mActvity, "Android_Rewards", templateVariables );

    }

    @Override
    public void onStart() {
        SessionM.getInstance().onActivityStart(mActvity);
        super.onStart();
    }

    @Override
    public void onStop() {
        SessionM.getInstance().onActivityStop(mActvity);
        super.onStop();
    }

    /**
     * Only the exact value Pounds, which is also the default when unset, counts as imperial; any
     * other stored unit is treated as metric.
     */
    private boolean isMetric() {
        String weightUnit = PreferenceHelper.getStringPreference(mActvity,
                "displayPrefs",
                "weight", "Pounds");

        if (weightUnit.equals("Pounds"))
            return false;

        return true;
    }

    /**
     * Converts and rounds to one decimal. Example: 70000 g / 453.592 gives 154.32, and 1543.2
     * rounds to 1543, so the result is 154.3. The divisor is a float, so the quotient has float
     * precision before rounding.
     */
    private double convertGramsToPounds(int weightInGrams) {
        double result;

        result = weightInGrams / 453.592f;
        result = (double) Math.round(result * 10) / 10;

        return result;

    }

    /**
     * Rounds to one decimal. Example: 70250 g gives 70.25 kg, 702.5 rounds to 703, and the result
     * is 70.3.
     */
    private double convertGramsToKg(int weightInGrams) {
        return (Math.round(weightInGrams / 1000.0f * 10.0) / 10.0);
    }

    /**
     * True when DataLayer holds at least one entry for today's day key; decides between the record
     * and update wording.
     */
    private boolean isWeightTrackedToday() {

        Calendar calForDate = Calendar.getInstance();
        DataLayer dataLayer = getDataLayer();
        ArrayList<Weight> dayList = dataLayer.getWeightList(Funcs
                        .convertToStringFromDateWeightTrackingDay(calForDate
                                .getTime())
        );

        if (dayList != null && dayList.size() > 0) {
            return true;
        }

        return false;

    }

    public void loadData() {

        // Cached for getUserEmailId when the Kiip vendor runs.
        userInfo = getDataLayer().getUserInfo();

    }

    public void setListeners() {

        // Kept in the static field so updateGraphAfterFetchingValues can relabel it after a
        // refresh.
        btnRecordWeight = (Button) mainView.findViewById(R.id.btnRecordWeight);
        btnRecordWeight.setText(weightBtnText);
        btnRecordWeight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // The fragment starts the activity itself, so the result comes back to this
                // fragment's onActivityResult; request code 125 is not checked there.
                Intent i = new Intent(getActivity(), AddWeightActivity.class);
                i.putExtra("year", dateCal.get(Calendar.YEAR));
                i.putExtra("month", dateCal.get(Calendar.MONTH));
                i.putExtra("day", dateCal.get(Calendar.DAY_OF_MONTH));
                WeightTrackingFragment.this.startActivityForResult(i, 125);

            }
        });

        // Each range button selects its pager page and restyles all five buttons. The null check
        // also guards pager, which exists only after the first list arrives.
        bt1Week.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
        // Six months is page 3, although its listener is set before those of the one and three
        // month buttons.
        bt6Month.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
     * Called from onPostExecute on the main thread with the current DataLayer list. A null list
     * leaves the graph untouched, but pending rewards below still run.
     */
    private void updateGraphAfterFetchingValues(ArrayList<Weight> weightList) {
        Logger.writemPointsLog("", "WeightTrackingFragment updateGraphAfterFetchingValues  ");
        if (weightList != null) {
            completeWeightList = weightList;


            if (isWeightTrackedToday()) {
                weightBtnText = "Update Today's Weight";
            } else {
                weightBtnText = "Record Today's Weight";
            }
            if (btnRecordWeight != null) {
                btnRecordWeight.setText(weightBtnText);
            }

            if (completeWeightList != null) {

                // The window must be computed before the adapter is built, because the adapter
                // receives startDate, currentDate and lastRecordWeight.
                getLastRecoredDate();

                setViewPageAdapter();

            } else {
                TextView text = new TextView(mActvity);
                text.setText("No data found !!!");
                text.setTextColor(getResources().getColor(R.color.dark_grey));
            }

        }

        // Runs once per entry result; both flags are flipped at the end so later refreshes skip
        // it.
        if(showRewards && !isRewardsShown) {

            // Fills rewardKeys from the stored sequence before the chain reads it.
            addKeysToRewardList();

            // With the mPoints preference on, posts a WeightLogged event and presents the rewards
            // manager's activity; its failures are ignored.
            if( PreferenceHelper
                    .getBooleanPreference(
                            mActvity,
                            "displayPrefs",
                            "mPoints")
                    && nxr != null ) {

                try {
                    nxr.postEvent("WeightLogged");
                    nxr.presentActivity( );

                } catch (Exception ex) {

                }
            }


            // Starts the chain at the first vendor only when no MediaBrix ad was preloaded, since
            // onActivityResult already showed a preloaded one.
            if (mCountyCode != null
                    && ((mCountyCode.equals("US")) || mCountyCode
                    .equals("CA"))

                    && isInstantRewardsOn()
                    && !isMediaBrixLoaded
                    && (!PreferenceHelper
                    .getBooleanPreference(mActvity,
                            "displayPrefs",
                            "InAppPurchase"))) {

                // Starts at index 0 regardless of rewardExecutionIndex; the callbacks then carry
                // the chain on.
                executeRewardsFlow(0);
            }

            isRewardsShown = true;
            showRewards = false;
        }

        Logger.writemPointsLog("", "WeightTrackingFragment updateGraphAfterFetchingValues  ends");
    }

    /**
     * Rebuilds the adapter on every refresh with the current list and window; any exception is
     * swallowed and the pager keeps its earlier state.
     */
    private void setViewPageAdapter() {
        try {
            mAdapter = new ViewPageAdapterWeightGraph(mActvity.getApplicationContext(),
                    mActvity, completeWeightList, dateVar, startDate, currentDate, lastRecordWeight);

            pager = (CustomViewPager) mainView.findViewById(R.id.viewPagerCustom);

            pager.setChildId(R.id.graphView);
            pager.setAdapter(mAdapter);

            // keep the range buttons in sync with the swiped page
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int index) {

                    // Indices 0 to 4 stand for one week, one month, three months, six months and
                    // one year.
                    switch (index) {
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

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Restores the range the user had selected before the rebuild.
            pager.setCurrentItem(currentTabSelected);

        } catch (Exception e) {

        }

    }

    /**
     * Runs DataLayer.updateWeight for the stored uuid off the main thread, then redraws from
     * DataLayer on the main thread.
     */
    protected class GetWeightListAsyncTask extends
            AsyncTask<Void, Void, ArrayList<Weight>> {

        @Override
        protected void onPreExecute() {
            Logger.writemPointsLog("", "WeightTrackingFragment GetWeightListAsyncTask onPreExecute");
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Weight> doInBackground(Void... params) {

            Logger.writemPointsLog("", "WeightTrackingFragment GetWeightListAsyncTask doInBackground");

            try {
                String uuid = PreferenceHelper.getStringPreference(mActvity,
                        "UserPreferences",
                        "uuid");
                // Failures are only logged; onPostExecute still redraws from whatever DataLayer
                // holds.
                getDataLayer().updateWeight(uuid);

            } catch (Exception ex) {
                Logger.writemPointsLog("", "WeightTrackingFragment GetWeightListAsyncTask doInBackground exception");
            }
            // Returns no list; onPostExecute reads it from DataLayer and does not use its
            // argument.
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<Weight> weightList) {

            try {
                Logger.writemPointsLog("", "WeightTrackingFragment GetWeightListAsyncTask onPostExecute ");
                // Any exception from the redraw, including from the reward block, is swallowed.
                updateGraphAfterFetchingValues(getDataLayer().getWeightList());

            } catch (Exception e) {

            }
        }

    }

    /**
     * Reaches the application through mActvity, so it needs onAttach to have run first.
     */
    private DataLayer getDataLayer() {
        return getZaltatoApplication().getDataLayerInstance();
    }

    private ZaltatoApplication getZaltatoApplication() {
        return (ZaltatoApplication) mActvity.getApplication();
    }



    private void showMediabrixAd() {
        Logger.writemPointsLog("", "WeightTrackingFragment showMediabrixAd()");
        // Shows the reward placement only under the country, instant-reward and no-purchase gates.
        if (mCountyCode != null
                && ((mCountyCode.equals("US")) || mCountyCode
                .equals("CA"))

                && isInstantRewardsOn()
                && (!PreferenceHelper
                .getBooleanPreference(mActvity,
                        "displayPrefs",
                        "InAppPurchase"))) {

            MediabrixAPI.getInstance().show(mActvity, "Android_Rewards");

        }
    }

    /**
     * Returns null for null userInfo; otherwise fbEmailAddress when preferredEmail is
     * fbEmailAddress, else emailAddress. If preferredEmail is null the exception is swallowed and
     * an empty string is returned.
     */
    private String getUserEmailId(UserInfo userInfo) {
        String emailId;

        if (userInfo != null) {
            emailId = "";
            try {

                if (userInfo.preferredEmail.equals("fbEmailAddress")) {
                    emailId = userInfo.fbEmailAddress;
                } else {
                    emailId = userInfo.emailAddress;
                }
            } catch (Exception ex) {

            }

        } else {
            emailId = null;
        }
        return emailId;
    }

    //For Kiip SDK Code
    public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {
        // implement the listener which notifies you of state changes in poptart ads. (e.g. loading, showing, dismissing, etc.)
        @Override
        public void onFailed(Kiip kiip, Exception exception) {
            // Called when poptart failed to load, show or maybe even crashed.
            Logger.writemPointsLog("", "WeightTrackingFragment mKiipRequestListener onFailed");
            // A failed Kiip attempt hands over to the next vendor; rewardExecutionIndex already
            // points past Kiip.
            executeRewardsFlow(rewardExecutionIndex);
        }

        @Override
        public void onFinished(Kiip kiip, Poptart poptart) {
            // Called when poptart is ready to show.
            kiip.setOnContentListener(new Kiip.OnContentListener() {
                @Override
                public void onContent
                        (Kiip kiip, String transaction, int quantity, String name, String id) {

                    Logger.writemPointsLog("", "WeightTrackingFragment mKiipRequestListener onFinished");
                    isKiipRedeemed = true;
                }
            });
            // A null poptart means nothing to show, so the chain continues as it does on failure.
            if (poptart != null) {
                // OPTIONAL: setup the callbacks
                poptart.show(mActvity);
                poptart.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                    }
                });
                poptart.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
            } else {
                Logger.writemPointsLog("", "WeightTrackingFragment mKiipRequestListener else");
                executeRewardsFlow(rewardExecutionIndex);
            }
        }
    };

    /**
     * Reads the stored sequence two characters at a time, ignoring case. Example: KPmbxx yields
     * keys 1 then 2, and xx is skipped. Keys are inserted at positions 0, 1, 2 and so on; a null
     * preference adds nothing.
     */
    private void addKeysToRewardList() {
        String rewardSequenceCombined = PreferenceHelper.getStringPreference(mActvity,
                "zaltatoRewards",
                "rewardVendorSequence");
        if(rewardSequenceCombined!= null) {
            int i = 0;
            // the sequence is a run of two-letter vendor keys: "kp" for Kiip, "mb" for MediaBrix
            for (int j = 0; j < rewardSequenceCombined.length(); j+=2) {
                String currentSequence = rewardSequenceCombined.substring(j, j+2);
                if (currentSequence.toLowerCase().equals("kp")) {
                    rewardKeys.add(i, 1);
                    i++;
                } else if (currentSequence.toLowerCase().equals("mb")) {
                    rewardKeys.add(i, 2);
                    i++;
                }
            }
        }
    }

    /**
     * Builds parallel date and weight arrays from completeWeightList in list order, converted to
     * the user's unit, and lets MyChart draw them for the current window and the given period.
     * completeWeightList must be set before this is called.
     */
    public View getGraphView(int timePeriod) {

        String[] dates = new String[completeWeightList.size()]; // x values

        double[] weights = new double[completeWeightList.size()];
        int i = 0;
        for (Weight w : completeWeightList) {

            dates[i] = w.recordedDate;
            if (isMetric()) {
                weights[i] = convertGramsToKg(w.weightInGrams);
            } else {
                weights[i] = convertGramsToPounds(w.weightInGrams);
            }
            i++;
        }
        MyChart lineChart = new MyChart(mActvity, dates, weights);

        return lineChart.getChartView(startDate, currentDate, timePeriod);
    }

    /**
     * Runs the vendor at index. Example with keys 1 then 2: index 0 submits a Kiip score and moves
     * the index to 1; if Kiip fails, its callback calls this with 1, which arms MediaBrix and
     * moves the index to 2; if MediaBrix has no ad, onAdUnavailable calls this with 2 and the
     * chain ends.
     */
    public void executeRewardsFlow(int index) {

            if(rewardKeys.size() > 0) {
                int rewardKey=0;
                try {
                    rewardKey = rewardKeys.get(index);
                } catch (IndexOutOfBoundsException iob) {

                }
                // An index past the end leaves rewardKey at 0, so the default branch resets the index
                // to 0 and the chain stops.
                switch (rewardKey) {
                    // Kiip
                    case 1:
                            String emailId = getUserEmailId(userInfo);
                            // Submits a fixed leaderboard name and a score of 100 with
                            // mKiipRequestListener, whose callbacks continue the chain.
                            KiipHelper.INSTANCE.submitScoreToLeaderBoard(mActvity, emailId, "Zaltato", 100d, mKiipRequestListener);
                            rewardExecutionIndex++;

                        break;
                    // MediaBrix
                    case 2:
                            doShowMediabrixAd = true;
                            rewardExecutionIndex++;
                            // If the ad is not ready yet, doShowMediabrixAd stays true and
                            // onAdReady shows it once loaded.
                            if(isMediabrixReadyToShow) {
                                doShowMediabrixAd = false;
                                showMediabrixAd();
                            }
                        break;
                    default:
                        rewardExecutionIndex = 0;

                }
            } else {
                // With no keys nothing runs and the index returns to the start.
                rewardExecutionIndex = 0;
            }

    }

    /**
     * Template values for the MediaBrix placement. rewardText is the MediaBrixBonus setting plus
     * XP, such as 50 XP for 50, or a fixed fallback label when the setting is null.
     */
    private HashMap<String, String> createRewardsMbrixVars() {
        String rewardsXp;
        HashMap<String, String> templateVariables = new HashMap<String, String>();
        templateVariables.put("achievementText",
                MessagesConstants.MEDIABRIX_MESSAGE_WEIGHT);
        rewardsXp = ((ZaltatoApplication) mActvity.getApplication())
                .getDataLayerInstance().getAppSettings().MediaBrixBonus;

        if (rewardsXp != null) {
            templateVariables.put("rewardText", rewardsXp + " XP");
        } else {
            templateVariables.put("rewardText", "Zaltato Reward");
        }
        return templateVariables;

    }

    /**
     * Reads the kippRewards display preference, which gates every instant reward path in this
     * fragment.
     */
    private boolean isInstantRewardsOn() {
        boolean isOn = false;
        isOn = PreferenceHelper.getBooleanPreference(mActvity,
                "displayPrefs",
                "kippRewards");
        return isOn;
    }



}
