package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.GoogleFitConnectActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.adapters.ViewPageAdapter;
import com.zaltato.client.android.components.InviteFriendsDialog;
import com.zaltato.client.android.components.MySwipeRefreshLayout;
import com.zaltato.client.android.components.QuickActionVertical;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.ApplicationSettings;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.SummaryCard;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.googlefitdata.GoogleFitConstants;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.inapputils.IabHelper;
import com.zaltato.client.android.inapputils.IabResult;
import com.zaltato.client.android.inapputils.Inventory;
import com.zaltato.client.android.inapputils.Purchase;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.plattysoft.leonids.ParticleSystem;
import com.sessionm.api.PortalButton;
import com.sessionm.api.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFragment extends Fragment {

    private static class Item {
        public static final int ITEM = 0;

        public Item(int type, String text) {
        }

    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            // The opened state and the exception are checked separately. A single call can
            // therefore both start the Facebook connect and show a toast.
            if (state.isOpened()) {

                try {
                    String AccessToken = session.getAccessToken();
                    // The access token and this fragment's handler go to ConnectToFacebook. Any
                    // error while starting it is only printed.
                    new ConnectToFacebook(MainFragment.this.getCurrentActivity(), MainFragment.this.getDataLayer().getUserInfo(), handler, AccessToken, false).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (exception != null)
                try {
                    Funcs.showShortToast(exception.getMessage(), MainFragment.this.getCurrentActivity());
                } catch (Exception e) {
                }
        }
    }

    private static final int ID_CHATTER = 7;
    private static final int ID_CO_WORKER = 8;
    private static final int ID_FIND_FRIENDS = 6;
    private static final int ID_FRIENDS = 5;
    private static final int ID_LOG = 1;
    private static final int ID_SAVE = 4;
    private static final int ID_SLEEP = 9;
    private static final int ID_TRACK = 2;
    private static final int ID_WATER_INTAKE = 7;
    private static final int ID_WEIGHT = 3;

    // Animation handler notifications
    private static final int STARTANIMATION = 180;

    public static Activity activityGarmeza;
    public static User mSessionmUser;

    /**
     * Ownership is looked up by these strings, so they must match the product ids configured for
     * in-app billing.
     */
    static final String SKU_PREMIUM_AD = "block_ads";
    static final String SKU_PREMIUM_WATER = "water_intake";
    static final String SKU_PREMIUM_SLEEP = "sleep_module";

    /**
     * These statics are shared by every instance of the fragment. They keep their values across
     * recreation of the fragment for as long as the process lives.
     */
    public static boolean isFrndActivityOpen = false;
    public static boolean isHomeButtonOnTracking = false;
    public static boolean submitScoreSelfReport = false;
    private static int previousUserLevel = -1;
    public static boolean isTester = false;
    public static boolean isVisibleforall = true;
    public static boolean istLoading = false;
    public static boolean showcard = false;
    public static boolean maxMPoints = false;
    private static boolean storeSessionM = false;

    public static boolean callsetUnclaimedAchivement = false;
    public static boolean cardAnimationGuard = false;
    public static boolean updateMpoints = false;
    public static boolean applicationUpdated = false;

    public static boolean keySound = false;

    public static boolean userLoggedIn = false;
    LinearLayout sticky_header;
    int currentVisibleItem = 0;
    int reloadThreshold = 120;
    int delay = 0;
    int extDelay = 0;
    boolean isLoadDataTaskInProgress = false;
    boolean doShowTutorial = false;
    boolean checkTutorial = false;
    boolean overlayflag = false;
    boolean doPopulatedListView = false;
    boolean showToastForWeight = false;
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    ParticleSystem centerp;
    ParticleSystem leftp;
    ParticleSystem rightp;

    int requiredImageWidth = 480;
    int requiredImageHeight = 300;

    ViewPageAdapter mAdapter;
    private int avatarImageWidth;
    private int avatarImageHeight;
    ImageView avatarImageView;
    private long dbUpdateTime;

    TranslateAnimation slideAnimation;
    boolean intentUsed = false;
    boolean isMediabrixRewardReceived = false;
    boolean checkOverlay = false;

    Winnings winning;
    HashMap<String, Object> winningsHashMap;
    /**
     * Index 0 is Sunday and index 6 is Saturday, so the order of these ids must not change.
     */
    int[] daysImageArray = {R.id.img_sunday, R.id.img_monday,
            R.id.img_tuesday, R.id.img_wednesday, R.id.img_thursday,
            R.id.img_friday, R.id.img_saturday};

    ExerciseSession exerciseSession;

    String profileForUserId;
    long PrefMilli = 0;

    Handler animHandler;
    DisplayImageOptions imageLoaderDefaultOptions;
    DisplayImageOptions largeImageLoaderDefaultOptions;
    DisplayImageOptions medalImageLoaderDefaultOptions;
    ProfilePictureLoader profilePictureLoader;
    FragmentActivity mActivity;
    Context mContext;
    Bundle arguments;
    private View mainView;
    View loadingFooter;
    boolean submitScore = false;

    static UserInfo userInfo;
    static com.zaltato.client.android.entities.User user;
    static ArrayList<ActivityFeed> activityFeedList;
    Model dataModelActivityFeed;
    PointsEarned mediaBrixPoint;
    HashMap<String, Object> userFacebookData;
    ListView homeList;
    MySwipeRefreshLayout refreshLayout;

    MyPinnedSectionListAdapter timeLineFeedAdapter;
    static ArrayList<Item> customFeedList;
    boolean winnigsViewShownOneTime = false;
    boolean shouldDisplayLevelUpMessage = true;
    boolean isLevelupChecked = false;

    boolean doRefreshAfterCheckingLevelup = false;

    private String webLocationOfImages;

    InviteFriendsDialog inviteFriendsDialog;
    int syncWithFbStatus;

    String lastActivityStartTime;
    ArrayList<String> exerciseList;
    boolean performClick = false;
    boolean isMediaBrixShown = false;

    static LayoutInflater layoutInflater;
    FrameLayout layerOne;
    Context context;
    ImageButton mPointsImage;
    PortalButton mpoints;
    ImageView overlayClose;

    DatabaseUpdateAsyncTaskLevelUp dbThread;
    static ArrayList<ExerciseHistoryItem> exerciseHistoryList;
    boolean levelPostedToFB = false;
    public int currentTab = 2;
    int mPoints = 0;
    String mPointsMsg = "";
    Animation animation = null;
    boolean open_Log = false;
    boolean open_Connect;
    boolean open_Earn;
    public boolean animateProgress = false;
    public boolean isUserLevelUp = false;
    public int userLastProgress = 0;
    public int prevLevel = 0;
    public int Mpointdata = 0;
    int achivementValue = 0;
    int unclamiedMpoints = 0;
    int balance = 0;
    int achivementCout = 0;
    AssetFileDescriptor descriptor2;
    MediaPlayer mediaPlayer2;
    TextView txtPromotionalBannerTitle;
    static TextView txtUnclaimedAchivements;
    LinearLayout sectionLayerTwo;
    SummaryCard summaryCard;

    ApplicationSettings appSettings;

    public AlarmManager alarmManager;
    Intent alarmIntent;
    PendingIntent pendingIntent;

    double height;
    double weight;
    long unixTime;
    int mScreenWidth;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    SlideMenuAdapter mCustomMenuAdapter;
    List<NXRMenuItem> mCustomMenuList;
    private Menu mOptionsMenu;

    /**
     * Message codes for the handler. They must stay distinct from each other and from 4, 5, 180
     * and 189, which the same switch uses.
     */
    private static final int SAVED_ACTIVITY_CONTROLLER_READY = 159;
    private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;

    SavedActivitiesController savedActivitiesController;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message paramMessage) {
            // Cases 4 and 5 both read the ToastMessage extra. Case 4 shows it as floating text
            // through the application, and case 5 shows it as a plain toast.
            switch (paramMessage.what) {
                case 4:
                    ((ZaltatoApplication) mActivity.getApplication())
                            .showFloatingTextActivity(mActivity,
                                    paramMessage.getData()
                                            .getString("ToastMessage"));
                    break;

                case 5:
                    Toast.makeText(mActivity,
                            paramMessage.getData().getString("ToastMessage"),
                            3000).show();
                    break;

                case SAVED_ACTIVITY_CONTROLLER_READY:
                    // intentUsed makes the launch arguments act once, even if this message arrives
                    // again. goToFriends takes precedence over url. intentUsed is set before the
                    // url call, so after a swallowed IOException the url is not tried again.
                    if (arguments != null) {
                        if (arguments.getInt("goToFriends", 0) == 1
                                && !intentUsed) {
                            intentUsed = true;
                            ((ContainerActivity) mActivity).navigateToFriendsPage(new Bundle());
                        } else if (arguments.containsKey("url")
                                && !intentUsed) {
                            try {
                                intentUsed = true;
                                proceedToActivtyBasedOnUrl(arguments
                                        .getString("url"));
                            } catch (IOException e) {
                            }
                        }
                    }
                    break;
                // Animate Progress Bar
                case STARTANIMATION:

                    // The adapter reads the winning start date from a static field, so the date is
                    // copied there before the animation starts. A null winning or start time keeps
                    // the previous date.
                    if (winning != null && winning.startTime != null) {
                        ViewPageAdapter.winningDate = winning.startTime;
                    }
                    start_tickanimation();
                    break;

                case SESSIONM_ACHIEVEMENT_UPDATED:
                    try {
                        // Nothing happens unless the mPoints display preference is on. Any
                        // exception raised along the way is swallowed.
                        boolean isM = PreferenceHelper.getBooleanPreference(ContainerActivity.containerContext, "displayPrefs", "mPoints");
                        if (isM) {
                            setUnclaimedAchivement(ContainerActivity.activityGarmeza);
                            // storeSessionM is static, so its value is shared by every instance of
                            // this fragment.
                            if (!storeSessionM)
                                new StoreSessionMDataAsyncTask().execute();
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 189:
                    boolean shouldAnimateItem = PreferenceHelper.getBooleanPreference(ContainerActivity.containerContext, "displayPrefs", "mPoints");

                    if (shouldAnimateItem) {
                        // This message only turns the flag on and never clears it.
                        showMpointAnimation = true;
                    }

                    break;
            }
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            Bundle bundle = i.getExtras();
            // A broadcast without extras is ignored.
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                extDelay = bundle.getInt("delay");
                // -1 is Activity.RESULT_OK. The delay extra acts as a counter. Below 5, the list
                // is rebound and refreshed and the counter moves on, so delay 2 gives delay 3. At
                // 5 or more, both counters reset to 0 and updateMpoints is turned off.
                if (resultCode == -1) {
                    if (extDelay < 5) {
                        delay = extDelay + 1;
                        try {
                            updateMpoints = true;
                            // Any failure here, such as a list that is not yet inflated, is
                            // swallowed so the receiver never throws.
                            homeList.setAdapter(timeLineFeedAdapter);
                            timeLineFeedAdapter.notifyDataSetChanged();
                            homeList.smoothScrollToPosition(3);
                        } catch (Exception e) {
                        }

                    } else {
                        updateMpoints = false;
                        delay = 0;
                        extDelay = 0;
                    }
                }
            }
        }
    };


    int totalNoOfActivitiesoftheday = 0;
    private NxrActionBarMenuHelper mActionBarHelper;

    // The exercise display name
    private String exerciseDisplayName = "Walking";
    // The exercise name
    private String exerciseName = "Walking";
    private int ExerciseDP = 20;
    private float ExerciseAT = 0.02f;
    private boolean ExerciseIsDistanceBased = true;
    public int REQUESTCODE_EXERCISE_DIALOG = 44;

    IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // When inventory is null, the first getPurchase throws into the empty catch. No
            // premium flag is set, but queryInventory is still saved as true.
            if (inventory != null) {
                Log.e("", "---> onQueryInventoryFinished");
            }
            try {

                boolean mIsPremiumForAd;
                // Each SKU counts as owned only when a purchase exists and its payload passes
                // verifyDeveloperPayload. A missing or unverified purchase leaves the stored
                // preference as it was, since nothing is set to false here.
                Purchase premiumPurchaseForAd = inventory.getPurchase(SKU_PREMIUM_AD);
                mIsPremiumForAd = (premiumPurchaseForAd != null && verifyDeveloperPayload(premiumPurchaseForAd));
                if (mIsPremiumForAd) {
                    setInstantRewardPreference(mIsPremiumForAd);
                }


                boolean mIsPremiumForWater;
                Purchase premiumPurchaseForWater = inventory.getPurchase(SKU_PREMIUM_WATER);
                mIsPremiumForWater = (premiumPurchaseForWater != null && verifyDeveloperPayload(premiumPurchaseForWater));
                Log.e("", "---> onQueryInventoryFinished mIsPremiumForWater " + mIsPremiumForWater);
                if (mIsPremiumForWater) {
                    setWaterIntakePreference(mIsPremiumForWater);
                }


                boolean mIsPremiumForSleep;
                Purchase premiumPurchaseForSleep = inventory.getPurchase(SKU_PREMIUM_SLEEP);
                mIsPremiumForSleep = (premiumPurchaseForSleep != null && verifyDeveloperPayload(premiumPurchaseForSleep));
                if (mIsPremiumForSleep) {
                    setSleepModulePreference(mIsPremiumForSleep);
                }


            } catch (Exception e) {
            }

            savePreferences("displayPrefs", "queryInventory", true);


        }
    };
    boolean showMpointAnimation = false;
    private NXRRewardsManager mNxrManager;
    private QuickActionVertical quickAction;
    private QuickActionVertical quickActionConnect;

    String TAG = "Google Fit";

    private boolean authInProgress = false;

    /**
     * Decides between the Google Fit prompt and the widget alert. The Fit path runs only on API 14
     * or later, with Google Fit installed and connectToGoogleFit set. When Fit is installed but
     * that flag is false, neither prompt is shown. Every other case falls through to the widget
     * alert, which appears only while widgetAlert has not yet been recorded.
     */
    private void CheckAndStartConnectGoogleFIt() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            boolean flagForIstalledGoogleFit = checkGoogleFitAppInstalled();
            if (flagForIstalledGoogleFit) {
                boolean flagForActivationConnectWithGoogleFit = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "zaltatoGoogleFitAccess", "connectToGoogleFit", false);
                if (flagForActivationConnectWithGoogleFit) {
                    boolean maxReachedFlag = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "zaltatoGoogleFitAccess", "connectToGoogleFitBlock", false);
                    if (!maxReachedFlag) {
                        // The block flag is stored before any prompt is shown. This branch
                        // therefore runs at most once while that preference stays true, and later
                        // calls go to the widget alert instead.
                        savePreferences("zaltatoGoogleFitAccess", "connectToGoogleFitBlock", true);
                        boolean flagForToUpdateUser = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "zaltatoGoogleFitAccess", "alertgoogleaccess", false);
                        // Until alertgoogleaccess is set the user has not answered, so the alarm
                        // is scheduled and the user is asked. Once it is set,
                        // reguestforaccessgooglefit decides between connecting and asking again.
                        if (!flagForToUpdateUser) { // now ask users to update or not
                            Log.i("fit-setAlarm", "---> set Alarm calling ");
                            setAlarm();
                            ShowGoogleFitConnectActivity(false, 0);
                        } else if (flagForToUpdateUser) {
                            flagForToUpdateUser = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "zaltatoGoogleFitAccess", "reguestforaccessgooglefit", false);
                            if (flagForToUpdateUser) { //user said yes go for it
                                ConnectWithGoogleFit();
                            } else {
                                ShowGoogleFitConnectActivity(false, 0);
                            }

                        }
                    } else { // fit block already set, so fall back to the widget flow
                        if (checkWidgetStatus()) {
                            boolean isShown = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "displayPrefs", "widgetAlert", false);
                            if (!isShown) {
                                ShowWidgetStatusAlert();

                            }
                        }
                    }
                }
            } else {
                if (checkWidgetStatus()) {
                    boolean isShown = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "displayPrefs", "widgetAlert", false);
                    if (!isShown) {
                        ShowWidgetStatusAlert();

                    }
                }
            }
        } else {
            if (checkWidgetStatus()) {
                boolean isShown = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "displayPrefs", "widgetAlert", false);
                if (!isShown) {
                    ShowWidgetStatusAlert();

                }
            }
        }
    }

    private void ConnectWithGoogleFit() {

        // Create the Google API Client
        if (GoogleFitConstants.mClient == null) {
            GoogleFitConstants.mClient = new GoogleApiClient.Builder(mActivity)
                    .addApi(Fitness.API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {

                                @Override
                                public void onConnected(Bundle bundle) {
                                    Log.i(TAG, "------>google fit Connected!!!");

                                    new ReadGoogleFitData().execute("");
                                }

                                @Override
                                public void onConnectionSuspended(int i) {
                                    // If your connection to the sensor gets lost at some point,
                                    // you'll be able to determine the reason and react to it here.
                                    if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                        Log.i(TAG, "------>google fit Connection lost.  Cause: Network Lost.");
                                    } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                        Log.i(TAG,
                                                "------>google fit Connection lost.  Reason: Service Disconnected");
                                    }
                                }
                            }
                    )
                    .addOnConnectionFailedListener(
                            new GoogleApiClient.OnConnectionFailedListener() {
                                // Called whenever the API client fails to connect.
                                @Override
                                public void onConnectionFailed(ConnectionResult result) {
                                    Log.i(TAG, "-------->google fit Connection failed. Cause: " + result.toString());
                                    // A failure without a resolution only shows the Play services
                                    // error dialog, and no retry is made here.
                                    if (!result.hasResolution()) {
                                        // Show the localized error dialog
                                        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivity, 0).show();
                                        return;
                                    }
                                    // The failure has a resolution. Resolve it.
                                    // Called typically when the app is not yet authorized, and an authorization
                                    // dialog is displayed to the user.
                                    if (!authInProgress) {
                                        try {
                                            Log.i(TAG, "-------->Attempting to resolve failed connection");
                                            authInProgress = true;
                                            result.startResolutionForResult(mActivity,
                                                    1);
                                        } catch (IntentSender.SendIntentException e) {
                                            Log.e(TAG,
                                                    "----->Exception while starting resolution activity", e);
                                        }
                                    }

                                }
                            }
                    )
                    .build();
        }


        // A client that is already connected reads at once. Otherwise connect() is called and the
        // read is left to onConnected.
        if (GoogleFitConstants.mClient != null && GoogleFitConstants.mClient.isConnected()) {
            new ReadGoogleFitData().execute("");
        } else {
            GoogleFitConstants.mClient.connect();
        }

    }


    private void InAppPurchaseForWaterIntake() {
        getZaltatoApplication().showInAppPurchaseForWaterTrackingActivity(mActivity);
    }

    private void InAppPurchaseSleepModule() {
        getZaltatoApplication().showInAppPurchaseForSleepTrackingActivity(mActivity);
    }


    /**
     * hasPermission and size travel as extras. 5005 identifies this launch when its result comes
     * back.
     */
    private void ShowGoogleFitConnectActivity(boolean hasPermission, int size) {
        Intent intent = new Intent(mActivity, GoogleFitConnectActivity.class);
        intent.putExtra("hasPermission", hasPermission);
        intent.putExtra("size", size);
        startActivityForResult(intent, 5005);
    }


    /**
     * The background of mPointsImage must be an AnimationDrawable, or the cast fails. The frames
     * run for 5000 ms before the end task stops them and hides the button.
     */
    private Runnable mPointsAnimationStartTask = new Runnable() {
        @Override
        public void run() {
            frameAnimation = (AnimationDrawable) mPointsImage.getBackground();
            frameAnimation.start();
            // new Handler() binds to the looper of the thread running this task, so the end task
            // runs on that same thread.
            new Handler().postDelayed(mPointsAnimationEndTask, 5000);

        }
    };

    AnimationDrawable frameAnimation;

    /**
     * Must only run after the start task, which is where frameAnimation is set.
     */
    private Runnable mPointsAnimationEndTask = new Runnable() {
        @Override
        public void run() {
            frameAnimation.stop();
            mPointsImage.setVisibility(View.GONE);

        }
    };

}
