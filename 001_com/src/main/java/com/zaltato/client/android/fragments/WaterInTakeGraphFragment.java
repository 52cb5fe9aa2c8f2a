/*
 * Shows the user's recorded water intake as a chart in a five-page pager (one week, one month,
 * three months, six months, one year) and, after a new entry is saved, runs a one-time chain of
 * reward offers. onCreateView sets a default seven-day window and starts the Mediabrix SDK with
 * this fragment as its listener. Each onResume starts GetWeightListAsyncTask, whose result reaches
 * updateGraphAfterFetchingValues; that method sets the record button label, moves the date window
 * and rebuilds the pager. The record button opens AddWaterInTakeActivity for a result, and
 * onActivityResult only raises showRewards. The next finished reload builds rewardKeys and calls
 * executeRewardsFlow, and the Kiip and Mediabrix callbacks then move rewardExecutionIndex along
 * the key list until an index runs past its end.
 */
package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddWaterInTakeActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.adapters.ViewPageAdapterWaterGraph;
import com.zaltato.client.android.components.CustomViewPager;
import com.zaltato.client.android.components.MyChartForWaterIntake;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WaterInTake;
import com.zaltato.client.android.helpers.KiipHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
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
import java.util.List;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * Implements IAdEventsListener so that Mediabrix events (onStarted, onAdReady, onAdUnavailable,
 * onAdRewardConfirmation, onAdClosed) come back to this instance, which passes itself to
 * initialize. Several fields are static, so every instance shares their values and they survive
 * view recreation.
 */
public class WaterInTakeGraphFragment extends Fragment implements IAdEventsListener {

    Activity activity;
    /**
     * Date sent to AddWaterInTakeActivity by the record button; onCreateView resets it to the
     * current moment each time the view is built.
     */
    public static Calendar dateCal = Calendar.getInstance();
    public static double waterInTake;
    ArrayList<WaterInTake> completeWaterInTakeList;
    View mainView;
    LinearLayout recordButtonLayout;
    /**
     * Static so the label set in updateGraphAfterFetchingValues reaches the button; onDestroyView
     * clears it only when it still points at this fragment's own button.
     */
    public static Button btnRecordWeight;
    Button bt1Week, bt1Month, bt3Month, bt6Month, bt1Year;
    /**
     * Label last computed by updateGraphAfterFetchingValues; because it is static, setListeners
     * shows it on a newly built button before the next reload finishes.
     */
    public static String weightBtnText = "Record Today's Water Intake";
    /**
     * Shared Calendar used as scratch space when the date window is derived; the same instance is
     * also handed to ViewPageAdapterWaterGraph.
     */
    Calendar dateVar;
    private NxrActionBarMenuHelper mActionBarHelper;
    UserInfo userInfo;

    /**
     * Milliseconds since the epoch: startDate and currentDate bound the charted window, and
     * lastRecordWaterInTake holds the date of the record found by getLastRecoredDate, or the
     * current moment when there is none.
     */
    long startDate, currentDate, lastRecordWaterInTake;


    /**
     * Set once the reward chain has been tried in this instance, so later reloads and results do
     * not start it again.
     */
    private boolean isRewardsShown = false;
    boolean isMediaBrixLoaded = false;
    private Menu mOptionsMenu;
    private DrawerLayout mDrawerLayout;
    SlideMenuAdapter mCustomMenuAdapter;
    private ListView mDrawerListView;
    List<NXRMenuItem> mCustomMenuList;
    /**
     * Reward keys in vendor order, 1 for Kiip and 2 for Mediabrix, filled by addKeysToRewardList.
     */
    private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();
    /**
     * Index into rewardKeys of the next reward to try; the Kiip and Mediabrix failure callbacks
     * pass it back to executeRewardsFlow.
     */
    private int rewardExecutionIndex = 0;
    NXRRewardsManager nxr;
    /**
     * Set when the chain reaches a Mediabrix key before the ad is ready, so onAdReady shows the ad
     * when it arrives.
     */
    boolean doShowMediabrixAd = false;
    /**
     * Becomes true in onAdReady for the rewards zone; executeRewardsFlow then shows the ad at once
     * instead of waiting.
     */
    boolean isMediabrixReadyToShow = false;
    /**
     * Set by onAdRewardConfirmation and read in onAdClosed to publish the bonus flag.
     */
    boolean isMediabrixRewardReceived = false;
    boolean isKiipRedeemed = false;
    String mCountyCode;
    Activity mActivity;
    Context mContext;
    ViewPageAdapterWaterGraph mAdapter;
    CustomViewPager pager;
    /**
     * Pager page index from 0 (one week) to 4 (one year); setViewPageAdapter restores it so a
     * reload keeps the chosen period.
     */
    int currentTabSelected = 0;
    /**
     * Raised by onActivityResult and consumed by updateGraphAfterFetchingValues after the next
     * reload.
     */
    boolean showRewards = false;

    /**
     * Builds rewardKeys from the stored vendor sequence, reading two characters per step. Codes
     * match in any letter case and unknown codes are skipped, so "KPxxmb" gives [1, 2]. A null
     * preference leaves the list untouched.
     */
    private void addKeysToRewardList() {
        // The sequence is a run of two-letter vendor codes: "kp" = Kiip, "mb" = Mediabrix
        String rewardVendorSequence = PreferenceHelper.getStringPreference(mActivity, "zaltatoRewards", "rewardVendorSequence");
        if (rewardVendorSequence != null) {
            int counter = 0;
            for (int startPos = 0; startPos < rewardVendorSequence.length(); startPos += 2) {
                String vendorName = rewardVendorSequence.substring(startPos, startPos + 2);
                if (vendorName.toLowerCase().equals("kp")) {
                    // counter counts only recognised codes, so each key is inserted right after
                    // the previous one and vendor order is kept.
                    rewardKeys.add(counter, 1);
                    counter++;
                } else if (vendorName.toLowerCase().equals("mb")) {
                    rewardKeys.add(counter, 2);
                    counter++;
                }
            }
        }
    }

    /**
     * Builds the variables passed to the Mediabrix load call in onStarted: the achievement text,
     * plus a reward text taken from the app settings bonus. A bonus of "50" gives "50 XP", and a
     * null bonus falls back to a fixed label.
     */
    private HashMap<String, String> createRewardsMbrixVars() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   createRewardsMbrixVars starts");
        HashMap<String, String> mbrixVars = null;
        mbrixVars = new HashMap<String, String>();
        String bonus = null;
        bonus = getDataLayer().getAppSettings().MediaBrixBonus;
        mbrixVars.put("achievementText", MessagesConstants.MEDIABRIX_MESSAGE_WATER);
        if (bonus != null) {
            mbrixVars.put("rewardText", bonus + " XP");
        } else {
            mbrixVars.put("rewardText", "Zaltato Reward");
        }
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   createRewardsMbrixVars ends");
        return mbrixVars;
    }

    /**
     * keyIndex is an index into rewardKeys. An index past the end leaves
     * key at 0, so the default branch resets rewardExecutionIndex and the chain stops. For
     * example, with rewardKeys [1, 2], index 2 ends the chain.
     */
    public void executeRewardsFlow(int keyIndex) {
        // An empty key list, for example when no vendor sequence is stored, ends the chain and
        // resets the index.
        if (rewardKeys.size() > 0) {
            int key = 0;
            try {
                // An index past the end is caught here and leaves key at 0.
                key = rewardKeys.get(keyIndex);
            } catch (IndexOutOfBoundsException ex) {

            }
            switch (key) {
                case 1:
                    Logger.writemPointsLog("", "WaterInTakeGraphFragment executeRewardsFlow KIIP_KEY");
                    String emailAddress = getUserEmailId(userInfo);
                    // Submits a fixed score of 100.0 for the user's email; mKiipRequestListener
                    // gets the outcome, and only its failure and no-poptart paths call back into
                    // this method.
                    KiipHelper.INSTANCE.submitScoreToLeaderBoard(getActivity(), emailAddress, "Zaltato", 100.0, mKiipRequestListener);
                    // Advanced before the asynchronous result arrives, so that a callback resumes
                    // at the following key.
                    rewardExecutionIndex++;
                    break;
                case 2:
                    Logger.writemPointsLog("", "WaterInTakeGraphFragment executeRewardsFlow MEDIABRIX_KEY");
                    // Records that an ad is wanted; if the SDK is not ready yet, onAdReady checks
                    // this flag and shows the ad later.
                    doShowMediabrixAd = true;
                    rewardExecutionIndex++;
                    // When the ad is already loaded it is shown now, and the pending flag is
                    // cleared so onAdReady does not show it a second time.
                    if (isMediabrixReadyToShow) {
                        doShowMediabrixAd = false;
                        showMediabrixAd();
                    }
                    break;
                default:
                    Logger.writemPointsLog("", "WaterInTakeGraphFragment executeRewardsFlow default");
                    // Resets the index so that a later chain starts again from the first key.
                    rewardExecutionIndex = 0;
                    break;
            }
        } else {
            Logger.writemPointsLog("", "WaterInTakeGraphFragment executeRewardsFlow else");
            rewardExecutionIndex = 0;
        }
    }

    /**
     * Receives the result of the Kiip score submission made in executeRewardsFlow. A failure, or a
     * finished request with no poptart, moves the chain on to the next key; a shown poptart leaves
     * the chain where it is.
     */
    public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {
        @Override
        public void onFailed(Kiip kiip, Exception exception) {
            Logger.writemPointsLog("", "WaterInTakeGraphFragment   mKiipRequestListener onFailed");
            // rewardExecutionIndex was already advanced before the request, so this tries the
            // following vendor; with keys [1, 2] it goes on to Mediabrix.
            executeRewardsFlow(rewardExecutionIndex);
        }

        @Override
        public void onFinished(Kiip kiip, Poptart poptart) {

            // The content listener marks isKiipRedeemed when the user takes the offered content.
            kiip.setOnContentListener(new Kiip.OnContentListener() {
                @Override
                public void onContent(Kiip kiip, String transaction,
                                      int quantity, String name, String message) {
                    Logger.writemPointsLog("", "WaterInTakeGraphFragment   mKiipRequestListener onFinished");
                    isKiipRedeemed = true;

                }
            });

            if (poptart != null) {
                // Shown on mActivity, the activity taken in onAttach.
                poptart.show(mActivity);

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
                Logger.writemPointsLog("", "WaterInTakeGraphFragment   mKiipRequestListener else");
                executeRewardsFlow(rewardExecutionIndex);
            }
        }
    };

    /**
     * Builds a chart view from completeWaterInTakeList, which must be loaded first, as parallel
     * arrays of record dates and amounts. Amounts are whole ounces in English units, so 8.6 ounces
     * plots as 9, and liters otherwise. The chart covers startDate to currentDate for the given
     * period.
     */
    public View getGraphView(int timePeriod) {

        String xLabels[] = new String[completeWaterInTakeList.size()];
        double yValues[] = new double[completeWaterInTakeList.size()];

        int i = 0;
        for (WaterInTake waterInTake : completeWaterInTakeList) {
            xLabels[i] = waterInTake.recordedDate;
            if (!isMetric()) {
                // Math.round gives a long, which widens back to double for the chart.
                yValues[i] = Math.round(waterInTake.watetInTakeInOunces);
            } else {
                // Only ounces are stored, so liters are worked out from them, to three decimals.
                yValues[i] = AddWaterInTakeActivity.convertOuncesToLiters(waterInTake.watetInTakeInOunces);
            }
            i++;
        }
        MyChartForWaterIntake myChart = new MyChartForWaterIntake(mActivity, xLabels, yValues);
        View graphView = null;

        graphView = myChart.getChartView(startDate, currentDate, timePeriod);

        return graphView;
    }

    /**
     * Looks up the five period tab buttons and creates the rewards manager; it must run before
     * setListeners, which attaches handlers to these buttons.
     */
    public void initComponents(View mainView) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment initComponents starts");

        recordButtonLayout = (LinearLayout) mainView.findViewById(R.id.ll_record_button_layout);
        bt1Week = (Button) mainView.findViewById(R.id.bt_WaterInTake_1W);
        bt1Month = (Button) mainView.findViewById(R.id.bt_WaterInTake_1M);
        bt3Month = (Button) mainView.findViewById(R.id.bt_WaterInTake_3M);
        bt6Month = (Button) mainView.findViewById(R.id.bt_WaterInTake_6M);
        bt1Year = (Button) mainView.findViewById(R.id.bt_WaterInTake_1Y);
        nxr = new NXRRewardsManager(getActivity());
        // Upper-cased so the "US" and "CA" checks for ad rewards match whatever case the helper
        // returns.
        mCountyCode = Funcs.getCountryCode(getActivity()).toUpperCase();
        Logger.writemPointsLog("", "WaterInTakeGraphFragment initComponents ends");

    }

    /**
     * Fills userInfo, which executeRewardsFlow passes to getUserEmailId; until this runs, that
     * helper gets null and returns null.
     */
    public void loadData() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  loadData starts");
        userInfo = getDataLayer().getUserInfo();
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  loadData ends");

    }

    /**
     * Any OK result is handled, whatever its request code. Rewards are only flagged here. The flow
     * itself starts after the next data reload, and only if this instance has not yet tried its
     * rewards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult starts");
        if (resultCode == Activity.RESULT_OK) {
            Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult RESULT_OK");
            if (data != null) {
                Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult data!=null");
                if (data.hasExtra("showRewards") && !isRewardsShown) {
                    Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult showRewards !isRewardsShown");
                    showRewards = true;
                    if (isInstantRewardsOn()) {
                        Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult isInstantRewardsOn");
                        if (data.hasExtra("isMediaBrixLoaded")) {
                            Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult hasextra isMediaBrixLoaded");
                            // Remembered in the field, so once the adding screen reports a loaded
                            // ad, the later reward chain skips its own call to executeRewardsFlow.
                            isMediaBrixLoaded = data.getBooleanExtra("isMediaBrixLoaded", false);

                        }
                        // When the adding screen has already loaded the ad, it is shown straight
                        // away. The same country, instant-rewards and no-in-app-purchase
                        // conditions used elsewhere apply.
                        if (isMediaBrixLoaded) {
                            Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult isMediaBrixLoaded");
                            if (mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) && isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "InAppPurchase")) {
                                Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult showMediabrixAd() calling");
                                showMediabrixAd();
                            }
                        } else {
                            try {
                                Logger.writemPointsLog("", "WaterInTakeGraphFragment onActivityResult showMediabrixAd() calling");
                                // Starting the SDK here leads to onStarted, which loads the
                                // rewards zone, and then to onAdReady or onAdUnavailable; any
                                // exception from the SDK is ignored.
                                MediabrixAPI.getInstance().initialize(mActivity, "http://mobile15.mediabrix.com/manifest", "YOUR_MEDIABRIX_APP_ID", this);
                            } catch (Exception ex) {

                            }
                        }

                    }

                }
            }

        }
    }

    /**
     * Once the user closes an ad for which a reward was confirmed, this sets a global flag for
     * other screens to read; closing does not advance the reward chain.
     */
    @Override
    public void onAdClosed(String zone) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onAdClosed starts");
        if (isMediabrixRewardReceived) {
            UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = true;
        }

        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onAdClosed ends");
    }

    @Override
    public void onAdReady(String zone) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onAdReady starts");
        // Only the rewards zone loaded in onStarted counts; events for other zones are ignored.
        if ("Android_Rewards".equals(zone)) {

            isMediabrixReadyToShow = true;
            if (doShowMediabrixAd) {
                showMediabrixAd();
            }
        }
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onAdReady ends");
    }

    @Override
    public void onAdRewardConfirmation(String arg0) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onAdRewardConfirmation ");
        isMediabrixRewardReceived = true;

    }

    /**
     * When no ad can be shown, the chain moves on to the next key under the same conditions that
     * allow ads, so with keys [2, 1] Kiip is tried next. Before addKeysToRewardList has run,
     * rewardKeys is empty and the call only resets the index.
     */
    @Override
    public void onAdUnavailable(String zone) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onAdUnavailable starts");

        if (mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) && isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "InAppPurchase")) {
            executeRewardsFlow(rewardExecutionIndex);

        }
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onAdUnavailable ends");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.writemPointsLog("", "WaterInTakeGraphFragment onAttach starts");
        mContext = getActivity();
        ContainerActivity containerActivity = (ContainerActivity) activity;
        mActivity = ContainerActivity.activityGarmeza;
        Logger.writemPointsLog("", "WaterInTakeGraphFragment onAttach ends");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment onCreateView starts");

        // Inflated with a null root, so no layout parameters from the container are applied to the
        // layout's root.
        mainView = inflater.inflate(R.layout.record_water_intake, null);
        dateCal = Calendar.getInstance();
        dateVar = Calendar.getInstance();
        // Default window before any data arrives: currentDate is now and startDate is six days
        // earlier, seven days in all. getLastRecoredDate replaces both after a load.
        currentDate = dateVar.getTimeInMillis();
        lastRecordWaterInTake = currentDate;
        dateVar.add(Calendar.DAY_OF_MONTH, -6);
        startDate = dateVar.getTimeInMillis();
        // initComponents must come first because setListeners attaches handlers to the buttons it
        // finds.
        initComponents(mainView);
        setListeners();

        try {
            // Passes this fragment as the listener, so onStarted follows; SDK exceptions are
            // ignored and the screen works without ads.
            MediabrixAPI.getInstance().initialize(mActivity, "http://mobile15.mediabrix.com/manifest", "YOUR_MEDIABRIX_APP_ID", this);
        } catch (Exception ex) {

        }
        Logger.writemPointsLog("", "WaterInTakeGraphFragment onCreateView ends");
        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Only clears the shared static button if it is still this view's button, so a newer
        // instance that has already set its own is not affected.
        if (mainView != null && btnRecordWeight == mainView.findViewById(R.id.btnRecordWaterInTake)) {
            btnRecordWeight = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onDestroy starts");
        // Reports the hosting activity's class as finished to the logger; relies on mActivity
        // being set in onAttach.
        Logger.activityStatusChanged(mActivity.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onDestroy ends");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onPause starts");
        try {
            // Forwards the pause to the Mediabrix and SessionM SDKs with the host activity;
            // Mediabrix errors are ignored.
            MediabrixAPI.getInstance().onPause(mActivity);
        } catch (Exception ex) {

        }
        SessionM.getInstance().onActivityPause(mActivity);
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onPause ends");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onResume starts");
        super.onResume();
        try {
            MediabrixAPI.getInstance().onResume(mActivity);

        } catch (Exception ex) {

        }
        SessionM.getInstance().onActivityResume(mActivity);

        // Reloads only when the data layer already holds a list; otherwise the chart and the
        // reward flow wait for a later resume.
        if (getDataLayer().getWaterInTakeList() != null) {
            new GetWeightListAsyncTask().execute();
        }
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onResume ends");
    }

    @Override
    public void onStart() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onStart starts");

        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onStart ends");
        super.onStart();
    }

    /**
     * Mediabrix callback after initialize; it loads the rewards zone with the texts from
     * createRewardsMbrixVars, and the outcome arrives in onAdReady or onAdUnavailable.
     */
    @Override
    public void onStarted(String zone) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onStarted starts");
        HashMap<String, String> mbrixVars = null;
        mbrixVars = createRewardsMbrixVars();

        MediabrixAPI.getInstance().load(mActivity, "Android_Rewards", mbrixVars);
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   onStarted ends");
    }

    @Override
    public void onStop() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onStop starts");

        Logger.writemPointsLog("", "WaterInTakeGraphFragment  onStop ends");
        super.onStop();
    }

    /**
     * Refreshes water data for the stored user id in the background and hands the data layer's
     * list to updateGraphAfterFetchingValues on the UI thread. A failed refresh is swallowed, so
     * the list already held is still shown.
     */
    protected class GetWeightListAsyncTask extends AsyncTask<Void, Void, ArrayList<WaterInTake>> {

        @Override
        protected ArrayList<WaterInTake> doInBackground(Void... params) {
            Logger.writemPointsLog("", "WaterInTakeGraphFragment  GetWeightListAsyncTask doInBackground");
            try {
                String uuid = PreferenceHelper.getStringPreference(mActivity, "UserPreferences", "uuid");
                // The refresh is keyed by the uuid saved in user preferences.
                getDataLayer().updateWater(uuid);
            } catch (Exception ex) {
            }

            Logger.writemPointsLog("", "WaterInTakeGraphFragment  GetWeightListAsyncTask doInBackground ends");
            // Read after the update so the result includes any newly fetched records; it may be
            // null, which updateGraphAfterFetchingValues tolerates.
            return getDataLayer().getWaterInTakeList();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.writemPointsLog("", "WaterInTakeGraphFragment  GetWeightListAsyncTask onPreExecute");
            try {
                // Progress is shown here and hidden in onPostExecute; both calls are skipped while
                // the helper is null.
                if (mActionBarHelper != null) {
                    mActionBarHelper.showActionBarProgress();
                }
            } catch (Exception ex) {

            }
        }

        @Override
        protected void onPostExecute(ArrayList<WaterInTake> result) {
            Logger.writemPointsLog("", "WaterInTakeGraphFragment  GetWeightListAsyncTask onPostExecute starts");
            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.hideActionBarProgress();
                }
            } catch (Exception ex) {

            }
            updateGraphAfterFetchingValues(result);
            Logger.writemPointsLog("", "WaterInTakeGraphFragment  GetWeightListAsyncTask onPostExecute ends");
        }
    }

    /**
     * Goes through mActivity, so it can only be used after onAttach.
     */
    private DataLayer getDataLayer() {
        return getZaltatoApplication().getDataLayerInstance();
    }

    private ZaltatoApplication getZaltatoApplication() {
        return ((ZaltatoApplication) mActivity.getApplication());
    }

    /**
     * The instant-rewards switch from display preferences, checked before ads are shown or the
     * reward chain is started.
     */
    private boolean isInstantRewardsOn() {
        return PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "kippRewards");
    }

    /**
     * Metric unless the distance preference is exactly "English", which is also the default when
     * nothing is stored, so any other stored value selects liters.
     */
    private boolean isMetric() {
        String value = PreferenceHelper.getStringPreference(mActivity, "displayPrefs",
                "distance", "English");
        boolean isMetric = true;
        if (value.equals("English")) isMetric = false;

        return isMetric;
    }

    /**
     * Rebuilds the pager adapter from the loaded list and the current date window, then keeps the
     * period tabs in step with swipes. Any exception is swallowed, so the chart can stay unbuilt
     * without an error.
     */
    private void setViewPageAdapter() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment  setViewPageAdapter starts");

        try {
            mAdapter = new ViewPageAdapterWaterGraph(mActivity.getApplicationContext(), mActivity, completeWaterInTakeList, dateVar, startDate, currentDate, lastRecordWaterInTake);

            pager = (CustomViewPager) mainView.findViewById(R.id.viewPagerCustom);
            // Tells the custom pager which child view holds the chart.
            pager.setChildId(R.id.graphView);
            pager.setAdapter(mAdapter);

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Pages 0 to 4 are one week, one month, three months, six months and one year;
                    // each case highlights the matching tab, greys the others and stores the page
                    // in currentTabSelected.
                    switch (arg0) {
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
                        default:
                            break;
                    }
                }
            });

            // Restores the previously chosen period after the adapter is replaced on each reload.
            pager.setCurrentItem(currentTabSelected);
        } catch (Exception exception) {
        }

        Logger.writemPointsLog("", "WaterInTakeGraphFragment  setViewPageAdapter ends");
    }

    /**
     * Wires the record button and the five tab buttons; needs mainView and the tabs found by
     * initComponents.
     */
    public void setListeners() {

        Logger.writemPointsLog("", "WaterInTakeGraphFragment  setListeners starts");


        btnRecordWeight = (Button) mainView.findViewById(R.id.btnRecordWaterInTake);
        // Uses the static label so the button shows the last known wording, either record or
        // update, before the reload corrects it.
        btnRecordWeight.setText(weightBtnText);


        btnRecordWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, AddWaterInTakeActivity.class);
                // Month is the zero-based Calendar value, so January is sent as 0.
                intent.putExtra("year", dateCal.get(Calendar.YEAR));
                intent.putExtra("month", dateCal.get(Calendar.MONTH));
                intent.putExtra("day", dateCal.get(Calendar.DAY_OF_MONTH));
                intent.putExtra("isWired", true);
                // Request code 125; onActivityResult does not check it and reacts to any OK
                // result.
                startActivityForResult(intent, 125);
            }
        });

        bt1Week.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pager exists only after the first load reaches setViewPageAdapter, so taps
                // before then do nothing.
                if (completeWaterInTakeList != null) {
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

        // Maps to page 3, while the three-month tab maps to page 2; the pages follow pager order,
        // not the order in which these listeners are set.
        bt6Month.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (completeWaterInTakeList != null) {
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
                if (completeWaterInTakeList != null) {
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
                if (completeWaterInTakeList != null) {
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
                if (completeWaterInTakeList != null) {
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

        Logger.writemPointsLog("", "WaterInTakeGraphFragment  setListeners ends");
    }

    /**
     * Shows the rewards zone only for US or Canadian users with instant rewards on and no in-app
     * purchase; otherwise the call does nothing and the chain is not advanced.
     */
    private void showMediabrixAd() {
        if (mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) && isInstantRewardsOn() && !PreferenceHelper.getBooleanPreference(getActivity(), "displayPrefs", "InAppPurchase")) {
            Logger.writemPointsLog("", "WaterInTakeGraphFragment   showMediabrixAd ");
            MediabrixAPI.getInstance().show(getActivity(), "Android_Rewards");
        }
    }


    /**
     * Takes the result of GetWeightListAsyncTask. A non-null list updates the button label, moves
     * the date window and rebuilds the pager. Then, if a saved entry raised showRewards and
     * rewards have not run in this instance, it posts the logging event and starts the reward
     * chain, whether or not the list was null.
     */
    private void updateGraphAfterFetchingValues(ArrayList<WaterInTake> waterInTakeList) {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   updateGraphAfterFetchingValues starts");

        if (waterInTakeList != null) {
            this.completeWaterInTakeList = waterInTakeList;

            if (isWaterInTakeTrackedToday()) {
                weightBtnText = "Update Today's Water Intake";
            } else {
                weightBtnText = "Record Today's Water Intake";
            }

            if (btnRecordWeight != null) {
                btnRecordWeight.setText(weightBtnText);
            }

            if (completeWaterInTakeList != null) {
                // Must run before setViewPageAdapter, which passes startDate, currentDate and
                // lastRecordWaterInTake to the adapter.
                getLastRecoredDate();
                setViewPageAdapter();


            } else {
                TextView tv = new TextView(mActivity);
                tv.setText("No data found !!!");
                tv.setTextColor(getResources().getColor(R.color.dark_grey));
            }
        }

        if (showRewards && !isRewardsShown) {
            addKeysToRewardList();
            // The points event is sent only when the "mPoints" display preference is set; errors
            // from the rewards manager are ignored.
            if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints")) {
                if (nxr != null) {
                    try {
                        nxr.postEvent("WaterIntakeLogged");

                        nxr.presentActivity();
                    } catch (Exception ex) {

                    }
                }
            }
            // Skipped when onActivityResult reported an already loaded Mediabrix ad, since that
            // path shows the ad itself; otherwise the chain starts from the first key.
            if (mCountyCode != null && (mCountyCode.equals("US") || mCountyCode.equals("CA")) && isInstantRewardsOn() && !isMediaBrixLoaded && !PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "InAppPurchase")) {
                executeRewardsFlow(0);
            }
            // Set even when the conditions above fail, so the chain is tried at most once per
            // fragment instance.
            isRewardsShown = true;
            showRewards = false;
        }
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   updateGraphAfterFetchingValues ends");
    }

    /**
     * True when the data layer returns at least one entry for today's date, formatted by the same
     * helper used for tracking days. The result picks the "Update" or "Record" button label.
     */
    private boolean isWaterInTakeTrackedToday() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   isWaterInTakeTrackedToday starts");
        boolean isWaterInTakeTracked = false;

        String strCurrentDate = null;
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        strCurrentDate = Funcs.convertToStringFromDateWeightTrackingDay(currentDate);

        ArrayList<WaterInTake> waterInTakeList = getDataLayer().getWaterInTakeList(strCurrentDate);

        if (waterInTakeList != null && waterInTakeList.size() > 0) {
            isWaterInTakeTracked = true;
        } else {
            isWaterInTakeTracked = false;
        }
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   isWaterInTakeTrackedToday ends");
        return isWaterInTakeTracked;

    }

    /**
     * Returns null for a null userInfo. Otherwise it returns the fb address when preferredEmail
     * names that field, and the plain address in every other case. An exception, such as one from
     * a null preferredEmail, leaves the empty string as the result.
     */
    private String getUserEmailId(UserInfo userInfo) {

        if (userInfo == null) {
            return null;
        }

        String emailId = "";

        try {
            if (userInfo.preferredEmail.equals("fbEmailAddress")) {
                emailId = userInfo.fbEmailAddress;
            } else {
                emailId = userInfo.emailAddress;
            }
        } catch (Exception ex) {

        }

        return emailId;
    }


    /**
     * Moves the chart window to the record that getLastWaterInTake returns for today's date
     * string. If that record is on day D, currentDate becomes D+1 and startDate D-4; with no
     * record, D is the current moment.
     */
    private void getLastRecoredDate() {
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   getLastRecoredDate starts");

        String strCurrentDate = null;
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        strCurrentDate = Funcs.convertToStringFromDateWeightTrackingDay(today);
        WaterInTake waterintake = getDataLayer().getLastWaterInTake(strCurrentDate);

        if (waterintake != null) {
            // The record's date text is parsed as year-month-day.
            lastRecordWaterInTake = Funcs.getFormatedDate(waterintake.recordedDate, "yyyy-MM-dd").getTime();
        } else {
            lastRecordWaterInTake = new Date().getTime();
        }

        dateVar.setTimeInMillis(lastRecordWaterInTake);
        dateVar.add(Calendar.DAY_OF_MONTH, 1);
        currentDate = dateVar.getTimeInMillis();
        dateVar.setTimeInMillis(currentDate);
        dateVar.add(Calendar.DAY_OF_MONTH, -5);
        startDate = dateVar.getTimeInMillis();
        Logger.writemPointsLog("", "WaterInTakeGraphFragment   getLastRecoredDate ends");
    }

}
