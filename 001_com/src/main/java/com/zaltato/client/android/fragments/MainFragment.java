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
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.gson.Gson;
import com.lorlanix.CommentUtils;
import com.lorlanix.EntityUtils;
import com.lorlanix.LikeUtils;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;
import com.lorlanix.entity.Like;
import com.lorlanix.entity.UserEntityStats;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.entity.EntityGetListener;
import com.lorlanix.listener.like.LikeAddListener;
import com.lorlanix.listener.like.LikeDeleteListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sessionm.api.SessionM;
import com.zaltato.client.android.MyWidgetProvider;
import com.zaltato.client.android.activities.AddProfilePictureActivity;
import com.zaltato.client.android.activities.AlertMessageActivity;
import com.zaltato.client.android.activities.ExerciseListPopUpActivity;
import com.zaltato.client.android.activities.FacebookConnectActivity;
import com.zaltato.client.android.activities.MedalDetailActivity;
import com.zaltato.client.android.activities.TutorialActivity;
import com.zaltato.client.android.adapters.IstFeedMedalAdapter;
import com.zaltato.client.android.components.CustomGridView;
import com.zaltato.client.android.components.LoadMoreListView;
import com.zaltato.client.android.components.ProgressBarAnimation;
import com.zaltato.client.android.components.QuickActionItemVertical;
import com.zaltato.client.android.components.TextProgressBar;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.InAppConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.SessionmConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.EmailAddress;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.googlefitdata.AlarmReceiver;
import com.zaltato.client.android.googlefitdata.Fitobject;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.NotificationHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.interfaces.AchieveAction;
import com.zaltato.client.android.interfaces.NXRLevelGraphObject;
import com.zaltato.client.android.interfaces.OnBackPressedListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.services.MpointsCheckService;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class MainFragment extends Fragment {

    /**
     * Row element for MyPinnedSectionListAdapter. The constructor keeps neither argument, so only
     * the number of items in the list matters. getView reads the actual content from
     * activityFeedList by position, and the item itself carries no data.
     */
    private static class Item {
        public static final int ITEM = 0;

        public Item(int type, String text) {
        }

    }

    /**
     * Facebook session callback passed to openForRead and openActiveSession in initFaceBookLogin.
     * Once the session is open, it hands the access token to ConnectToFacebook together with the
     * current user info and the fragment handler, so results can come back as handler messages.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            if (state.isOpened()) {

                try {
                    String AccessToken = session.getAccessToken();
                    // The final false argument is passed through to ConnectToFacebook unchanged.
                    // Any failure while starting the task, for example a detached fragment with no
                    // activity, is printed and otherwise ignored.
                    new ConnectToFacebook(MainFragment.this.getCurrentActivity(), MainFragment.this.getDataLayer().getUserInfo(), handler, AccessToken, false).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This check does not depend on the session state, so an exception is shown as a short
            // toast even when the session also reports that it is open.
            if (exception != null)
                try {
                    Funcs.showShortToast(exception.getMessage(), MainFragment.this.getCurrentActivity());
                } catch (Exception e) {
                }
        }
    }

    /**
     * Action IDs for the two quick-action menus. The connect menu uses ID_FRIENDS,
     * ID_FIND_FRIENDS, ID_CO_WORKER and ID_CHATTER. The track menu uses ID_LOG, ID_TRACK, ID_SAVE,
     * ID_WEIGHT, ID_WATER_INTAKE and ID_SLEEP. Each menu's click listener compares actionId only
     * against the IDs of its own menu.
     */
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

    /**
     * Static reference to the hosting activity, set in onCreateView. Because it is static, it
     * outlives a single fragment instance until the next onCreateView replaces it.
     */
    public static Activity activityGarmeza;
    /**
     * SessionM user fetched from NXRRewardsManager in onCreateView and again in reinitSessionM. It
     * can be null, and most readers check for that before reading achievement counts or the point
     * balance.
     */
    public static User mSessionmUser;

    /**
     * Product IDs looked up in the purchase inventory by mGotInventoryListener. Each SKU owned
     * turns on its matching display preference: ad removal, water intake or sleep module.
     */
    static final String SKU_PREMIUM_AD = "block_ads";
    static final String SKU_PREMIUM_WATER = "water_intake";
    static final String SKU_PREMIUM_SLEEP = "sleep_module";

    /**
     * Guard for the this-week click in the adapter's initProfile, so a quick double tap opens the
     * friends page only once. onResume clears it again.
     */
    public static boolean isFrndActivityOpen = false;
    /**
     * When true, onResume resumes the exercise in progress (if there is one) and then clears the
     * flag.
     */
    public static boolean isHomeButtonOnTracking = false;
    /**
     * Set elsewhere after a self-reported workout is submitted. showWinningsViewSelfReport
     * consumes it once and resets it.
     */
    public static boolean submitScoreSelfReport = false;
    /**
     * Level recorded before a refresh. -1 means nothing has been recorded yet, and in that case
     * showLevelUpMessage never reports a level up. onCreateView resets it whenever arguments carry
     * SubmitScore.
     */
    private static int previousUserLevel = -1;
    /**
     * Set in fetchAndLoadDataOnUIThread for tester or developer accounts. It adds debug text to
     * the mPoints dialog and can start MpointsCheckService when no mPoints were found.
     */
    public static boolean isTester = false;
    /**
     * Starts true. Together with isTester, it selects the branches that show the numeric mPoints
     * value on the winnings card instead of the plain label.
     */
    public static boolean isVisibleforall = true;
    /**
     * While true, getView starts the reveal animation on the winnings card contents. The animation
     * listener turns it off again when the animation starts and when it ends.
     */
    public static boolean istLoading = false;
    /**
     * Marks that the winnings card should be revealed with the tick animation. GetTimeLineFeedTask
     * checks it to scroll and send STARTANIMATION, and start_tickanimation or tickanimation clear
     * it afterwards.
     */
    public static boolean showcard = false;
    /**
     * Recomputed by maxActivityCountCheck. It becomes true from the third counted workout on the
     * same day, and while it is true the card shows the unregistered-user mPoints message.
     */
    public static boolean maxMPoints = false;
    /**
     * Set while StoreSessionMDataAsyncTask runs, so the handler does not start a second upload
     * before the first one finishes.
     */
    private static boolean storeSessionM = false;

    /**
     * Asks the next onResume to refresh the unclaimed-achievement badge. setUnclaimedAchivement
     * clears it.
     */
    public static boolean callsetUnclaimedAchivement = false;
    /**
     * checkLevelUp(Bundle) sets showcard only while this is true, and GetTimeLineFeedTask awards
     * the pending bonus only while it is true. start_tickanimation clears it once the tick
     * animation begins.
     */
    public static boolean cardAnimationGuard = false;
    /**
     * Set by the broadcast receiver. While it is true, binding the winnings card rereads the
     * SessionM unclaimed value and can raise the displayed mPoints.
     */
    public static boolean updateMpoints = false;
    public static boolean applicationUpdated = false;

    /**
     * Forces the tick sound to play even when the showsounds preference is off.
     */
    public static boolean keySound = false;

    /**
     * Set true on every onCreateView and never cleared in this class.
     */
    public static boolean userLoggedIn = false;
    LinearLayout sticky_header;
    /**
     * First visible row index, kept by the scroll listener. It is used to restore the scroll
     * position after the adapter is rebuilt. GetTimeLineFeedTask sets it to 3 when it scrolls to
     * the winnings card.
     */
    int currentVisibleItem = 0;
    /**
     * Value that firstVisibleItem + visibleItemCount must equal for the scroll listener to start
     * LoadDataTask. Both tasks recompute it after loading, roughly to three quarters of the list.
     */
    int reloadThreshold = 120;
    /**
     * Counters driven by the broadcast receiver. delay also appears in the mPoints debug texts
     * when it is not zero.
     */
    int delay = 0;
    int extDelay = 0;
    /**
     * Prevents overlapping LoadDataTask runs. Both the load-more listener and the scroll listener
     * set it before starting a task, and the task clears it at the end of doInBackground.
     */
    boolean isLoadDataTaskInProgress = false;
    /**
     * Set from the showTutorial argument in onCreateView. initProfile consumes it, opens the
     * tutorial and resets it.
     */
    boolean doShowTutorial = false;
    boolean checkTutorial = false;
    /**
     * Read by initProfile, which opens the connect menu only while it is false, and by onResume,
     * which refreshes the list only while it is true. This class never sets it.
     */
    boolean overlayflag = false;
    boolean doPopulatedListView = false;
    boolean showToastForWeight = false;
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    ParticleSystem centerp;
    ParticleSystem leftp;
    ParticleSystem rightp;

    /**
     * Target size for banner images, 480x300 by default. calculateImageWidthAndHeight replaces it
     * according to the screen width, and getView passes it as the ImageSize when loading banners.
     */
    int requiredImageWidth = 480;
    int requiredImageHeight = 300;

    ViewPageAdapter mAdapter;
    /**
     * Avatar size from setUserAvatarWidthAndHeight. It is used as the width and height query
     * values of the Facebook picture URL for friends' feed rows.
     */
    private int avatarImageWidth;
    private int avatarImageHeight;
    ImageView avatarImageView;
    private long dbUpdateTime;

    TranslateAnimation slideAnimation;
    /**
     * Makes the one-shot argument actions run at most once per fragment instance. These are
     * goToFriends, url, showTutorial and performClick. The flag is shared, so whichever action
     * claims it first wins and the others are skipped.
     */
    boolean intentUsed = false;
    boolean isMediabrixRewardReceived = false;
    boolean checkOverlay = false;

    /**
     * Winnings of the latest workout, deserialized from the winningsDetails preferences by
     * getWinningDetails. It feeds the winnings card title, XP, medals and the local replacement of
     * the server feed entry.
     */
    Winnings winning;
    HashMap<String, Object> winningsHashMap;
    /**
     * Day tiles ordered Sunday first, so Calendar.DAY_OF_WEEK - 1 indexes them directly. For
     * example, Wednesday (4) maps to index 3.
     */
    int[] daysImageArray = {R.id.img_sunday, R.id.img_monday,
            R.id.img_tuesday, R.id.img_wednesday, R.id.img_thursday,
            R.id.img_friday, R.id.img_saturday};

    /**
     * Exercise session taken from the SubmitScore arguments in fetchData. The winnings card share
     * button passes it to showWinningsActivity.
     */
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

    /**
     * Static user info loaded in fetchAndLoadDataOnUIThread. Feed rows compare userId against it
     * to show "You" and to pick the viewer's own avatar and profile.
     */
    static UserInfo userInfo;
    /**
     * Static user assembled by setUser and updateLevelUpQueries from the DataLayer user info and
     * level info. The same instance is reused so that every holder sees updates.
     */
    static com.zaltato.client.android.entities.User user;
    /**
     * Static feed shown by the adapter. List row n (n >= 3) shows activityFeedList index n - 3,
     * because rows 0 to 2 are the fixed header rows.
     */
    static ArrayList<ActivityFeed> activityFeedList;
    Model dataModelActivityFeed;
    PointsEarned mediaBrixPoint;
    HashMap<String, Object> userFacebookData;
    ListView homeList;
    MySwipeRefreshLayout refreshLayout;

    MyPinnedSectionListAdapter timeLineFeedAdapter;
    /**
     * Items backing the adapter: three header rows plus one per feed entry, built by prepareItems.
     */
    static ArrayList<Item> customFeedList;
    /**
     * Set once showWinningsView has recorded the level for a submitted score. The next onResume
     * then runs DatabaseUpdateAsyncTaskLevelUp, whose onPostExecute clears it.
     */
    boolean winnigsViewShownOneTime = false;
    /**
     * Allows showLevelUpMessage to run its level-up check once. onCreateView resets it to true
     * when arguments carry SubmitScore.
     */
    boolean shouldDisplayLevelUpMessage = true;
    boolean isLevelupChecked = false;

    /**
     * Set in the level-up task's onPostExecute, and immediately used there to start a fresh
     * GetTimeLineFeedTask before being cleared.
     */
    boolean doRefreshAfterCheckingLevelup = false;

    /**
     * Base URL for images, read from the app settings in initComponents. It is passed to
     * IstFeedMedalAdapter for the medal grid.
     */
    private String webLocationOfImages;

    InviteFriendsDialog inviteFriendsDialog;
    int syncWithFbStatus;

    String lastActivityStartTime;
    ArrayList<String> exerciseList;
    boolean performClick = false;
    boolean isMediaBrixShown = false;

    LayoutInflater layoutInflater;
    FrameLayout layerOne;
    Context context;
    ImageButton mPointsImage;
    PortalButton mpoints;
    ImageView overlayClose;

    /**
     * Latest level-up refresh task. registerForUpdate and unregisterForUpdate switch its
     * activityIsRegistered flag so that UI work is skipped while the fragment is paused.
     */
    DatabaseUpdateAsyncTaskLevelUp dbThread;
    static ArrayList<ExerciseHistoryItem> exerciseHistoryList;
    /**
     * Set after the level Graph request completes, whatever its response. postLevelUp checks it so
     * the same level change is posted only once per fragment instance.
     */
    boolean levelPostedToFB = false;
    /**
     * Selected week-summary tab and pager page. Indices follow initialiseTabHost: 0 last month, 1
     * last week, 2 this week, 3 this month.
     */
    public int currentTab = 2;
    /**
     * mPoints earned by the latest workout as shown on the card. getUnclaimedAchivement computes
     * it as the SessionM unclaimed value minus the stored last_mpoints, never below zero.
     */
    int mPoints = 0;
    String mPointsMsg = "";
    Animation animation = null;
    boolean open_Log = false;
    boolean open_Connect;
    boolean open_Earn;
    /**
     * Set by showLevelUpMessage. The next profile row binding then animates the XP bar from
     * userLastProgress and clears it again.
     */
    public boolean animateProgress = false;
    public boolean isUserLevelUp = false;
    public int userLastProgress = 0;
    /**
     * Level recorded by showWinningsView. It is passed to ProgressBarAnimation so the animation
     * knows where the level started.
     */
    public int prevLevel = 0;
    public int Mpointdata = 0;
    /**
     * Counters filled from SessionM in getUnclaimedAchivement. unclamiedMpoints holds the
     * last_mpoints baseline, which is used both for the computation and for the debug texts.
     */
    int achivementValue = 0;
    int unclamiedMpoints = 0;
    int balance = 0;
    int achivementCout = 0;
    /**
     * Sound played when the tick animation starts. It is prepared once from the app assets in
     * onCreateView.
     */
    AssetFileDescriptor descriptor2;
    MediaPlayer mediaPlayer2;
    TextView txtPromotionalBannerTitle;
    /**
     * Static badge for the unclaimed achievement count. It is bound each time the icon row is
     * inflated, so it always points to the latest icon row.
     */
    static TextView txtUnclaimedAchivements;
    LinearLayout sectionLayerTwo;
    SummaryCard summaryCard;

    ApplicationSettings appSettings;

    /**
     * Alarm that wakes AlarmReceiver once a day. setAlarm schedules it during the first Google Fit
     * prompt.
     */
    public AlarmManager alarmManager;
    Intent alarmIntent;
    PendingIntent pendingIntent;

    /**
     * Latest height in meters read from Google Fit. It is stored in displayPrefs together with a
     * feet-and-inches form.
     */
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
     * and 189 (SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED), which the same switch uses.
     */
    private static final int SAVED_ACTIVITY_CONTROLLER_READY = 159;
    private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;

    SavedActivitiesController savedActivitiesController;

    /**
     * Main message dispatcher. It is bound to the looper of the thread that creates the fragment,
     * so background threads post here to touch views. What 4 shows floating text through the
     * application, 5 shows a plain toast, and both read the text from the ToastMessage bundle key.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message paramMessage) {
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

                // Sent from onResume once SavedActivitiesController is ready. goToFriends takes
                // priority over url, and intentUsed stops either action from repeating on later
                // resumes.
                case SAVED_ACTIVITY_CONTROLLER_READY:
                    if (arguments != null) {
                        if (arguments.getInt("goToFriends", 0) == 1
                                && !intentUsed) {
                            intentUsed = true;
                            ((ContainerActivity) mActivity).navigateToFriendsPage(new Bundle());
                        } else if (arguments.containsKey("url")
                                && !intentUsed) {
                            try {
                                intentUsed = true;
                                // The url argument routes to a page through
                                // proceedToActivtyBasedOnUrl. An IOException declared by that call
                                // is ignored.
                                proceedToActivtyBasedOnUrl(arguments
                                        .getString("url"));
                            } catch (IOException e) {
                            }
                        }
                    }
                    break;
                // Animate Progress Bar
                case STARTANIMATION:

                    // The winning date is copied to ViewPageAdapter before the tick animation
                    // starts, so the pager can mark the workout day.
                    if (winning != null && winning.startTime != null) {
                        ViewPageAdapter.winningDate = winning.startTime;
                    }
                    start_tickanimation();
                    break;

                // Posted by NXRRewardsManager. It only acts when the mPoints preference is on. It
                // then refreshes the badge and uploads the SessionM counters unless an upload is
                // already running.
                case SESSIONM_ACHIEVEMENT_UPDATED:
                    try {
                        boolean mPointsOn = PreferenceHelper.getBooleanPreference(ContainerActivity.containerContext, "displayPrefs", "mPoints");
                        if (mPointsOn) {
                            setUnclaimedAchivement(ContainerActivity.activityGarmeza);
                            if (!storeSessionM)
                                new StoreSessionMDataAsyncTask().execute();
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Only records the request here. onResume later calls
                // setCustomUnclaimedAchivement, which also plays the mPoints button animation.
                case SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED:
                    boolean shouldAnimateItem = PreferenceHelper.getBooleanPreference(ContainerActivity.containerContext, "displayPrefs", "mPoints");

                    if (shouldAnimateItem) {
                        showMpointAnimation = true;
                    }

                    break;
            }
        }
    };
    /**
     * Receiver registered in onResume for the "com.zaltato.client.android.services" action and
     * unregistered in onPause. Only RESULT_OK broadcasts with extras have any effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            Bundle bundle = i.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                extDelay = bundle.getInt("delay");
                // The delay extra acts as a counter. Below 5, the list
                // is rebound and refreshed and the counter moves on, so delay 2 gives delay 3. At
                // 5 or more, both counters reset to 0 and updateMpoints is turned off.
                if (resultCode == Activity.RESULT_OK) {
                    if (extDelay < 5) {
                        delay = extDelay + 1;
                        try {
                            updateMpoints = true;
                            // The adapter is set again before notifying, then the list scrolls to
                            // row 3, the first feed row, where the winnings card sits when one
                            // exists.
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


    /**
     * Appears only in the debug text built by ShowAchivementsToast.
     */
    int totalNoOfActivitiesoftheday = 0;
    private NxrActionBarMenuHelper mActionBarHelper;

    // The exercise display name
    private String exerciseDisplayName = "Walking";
    // The exercise name
    private String exerciseName = "Walking";
    private int ExerciseDP = 20;
    private float ExerciseAT = 0.02f;
    private boolean ExerciseIsDistanceBased = true;
    /**
     * Request code for the exercise picker. It must differ from the other codes handled in
     * onActivityResult: 1, 13, 1111 and 5005.
     */
    public int REQUESTCODE_EXERCISE_DIALOG = 44;

    /**
     * Billing helper. initComponents creates it only while the queryInventory preference is still
     * false.
     */
    IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Inventory callback. Each owned SKU turns on its preference, and nothing here turns one
        // off. A null inventory makes the first lookup throw, and the catch skips the remaining
        // SKUs.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (inventory != null) {
                Log.e("", "---> onQueryInventoryFinished");
            }
            try {

                boolean mIsPremiumForAd;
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

            // Stored outside the try, so a failed or partial query still marks the inventory as
            // queried and initComponents does not set up billing again.
            savePreferences("displayPrefs", "queryInventory", true);


        }
    };
    /**
     * Set by the custom achievement message and consumed by the next onResume.
     */
    boolean showMpointAnimation = false;
    private NXRRewardsManager mNxrManager;
    /**
     * Track menu built by showQAVertical. onResume and onActivityResult dismiss it.
     */
    private QuickActionVertical quickAction;
    /**
     * Connect menu rebuilt by prepareQuickActionConnectOptions every time it is shown.
     */
    private QuickActionVertical quickActionConnect;

    String TAG = "Google Fit";

    /**
     * True while a Google Fit resolution dialog is running, so a second connection failure does
     * not start another one. It is cleared when request code 1 returns.
     */
    private boolean authInProgress = false;

    /**
     * Decides between the Google Fit prompt and the widget alert; GetTimeLineFeedTask.onPreExecute
     * calls it on every feed load. The Fit branch needs API 14 or later, the Fit app installed and
     * the connectToGoogleFit preference on. Otherwise, or once the block flag is set, it shows the
     * widget alert when checkWidgetStatus is true and widgetAlert is not yet stored. When Fit is
     * installed but connectToGoogleFit is off, nothing is shown.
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
                        // The block flag is stored before any prompt, so this branch runs only
                        // once. Later calls take the widget branch until something else clears the
                        // flag.
                        savePreferences("zaltatoGoogleFitAccess", "connectToGoogleFitBlock", true);
                        boolean flagForToUpdateUser = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "zaltatoGoogleFitAccess", "alertgoogleaccess", false);
                        // alertgoogleaccess false means the user was not asked yet. In that case
                        // the daily alarm is scheduled and the connect screen opens without
                        // permission and with a count of 0.
                        if (!flagForToUpdateUser) { // now ask users to update or not
                            Log.i("fit-setAlarm", "---> set Alarm calling ");
                            setAlarm();
                            ShowGoogleFitConnectActivity(false, 0);
                        } else if (flagForToUpdateUser) {
                            // After the user has answered, reguestforaccessgooglefit decides
                            // between reading data directly and showing the connect screen again.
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

    /**
     * Makes sure a Google Fit client exists and reads data through ReadGoogleFitData. The client
     * is stored statically in GoogleFitConstants and shared, and it asks for activity and location
     * read access plus body write access.
     */
    private void ConnectWithGoogleFit() {

        // Create the Google API Client, unless a connected one can be reused; any other is dropped
        // so that its callbacks reach this fragment.
        if (GoogleFitConstants.mClient == null || !GoogleFitConstants.mClient.isConnected()) {
            if (GoogleFitConstants.mClient != null) {
                GoogleFitConstants.mClient.disconnect();
            }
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
                                        // Suspension is only logged. The client is not reconnected
                                        // here.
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
                                    // A failure without a resolution shows the Play services error
                                    // dialog and stops there.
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
                                            // The resolution is started with request code 1.
                                            // onActivityResult handles that code by clearing
                                            // authInProgress and reconnecting on RESULT_OK.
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


        // A client that is already connected reads right away. Otherwise connect() is called, and
        // onConnected starts the read once the connection is established.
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
     * Opens the Google Fit connect screen. hasPermission and size tell it whether data was read
     * and how many activities were found. Request code 5005 leads to the self-report page on
     * RESULT_OK.
     */
    private void ShowGoogleFitConnectActivity(boolean hasPermission, int size) {
        Intent intent = new Intent(mActivity, GoogleFitConnectActivity.class);
        intent.putExtra("hasPermission", hasPermission);
        intent.putExtra("size", size);
        startActivityForResult(intent, 5005);
    }


    /**
     * Starts the frame animation that showMPointsAnimation placed as the button background. After
     * 5 seconds it schedules the end task, which stops that same drawable through the shared
     * frameAnimation field and hides the button.
     */
    private Runnable mPointsAnimationStartTask = new Runnable() {
        @Override
        public void run() {
            frameAnimation = (AnimationDrawable) mPointsImage.getBackground();
            frameAnimation.start();
            new Handler().postDelayed(mPointsAnimationEndTask, 5000);

        }
    };

    AnimationDrawable frameAnimation;

    private Runnable mPointsAnimationEndTask = new Runnable() {
        @Override
        public void run() {
            frameAnimation.stop();
            mPointsImage.setVisibility(View.GONE);

        }
    };


	/**
	 * Awards pending bonus points for actions completed on other screens. Each static flag is
	 * cleared before its request starts, so one completed action leads to one request even if this
	 * method runs again. onResume and the invite dialog's dismiss listener call it.
	 */
	private void checkForPostsAndBonusPointsToBeGiven() {
		if (UserPreferencesConstants.EMAIL_SENT) {
			UserPreferencesConstants.EMAIL_SENT = false;
			bonusPointsForEmail();
		}

		if (UserPreferencesConstants.SMS_SENT) {
			UserPreferencesConstants.SMS_SENT = false;
			bonusPointsForSMS();
		}

		if (UserPreferencesConstants.TWEET_SENT) {
			UserPreferencesConstants.TWEET_SENT = false;
			bonusPointsForTwitter();
		}

		if (UserPreferencesConstants.FACEBOOK_SENT) {
			UserPreferencesConstants.FACEBOOK_SENT = false;
			bonusPointsForFacebook();
		}

		if (UserPreferencesConstants.RATED_APP) {
			UserPreferencesConstants.RATED_APP = false;
			bonusPointsForRating();
		}

		// MediaBrix bonus for self reporting weight
		if (UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT) {
			UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = false;
			bonusPointsForMediaBrixWeight();
		}

		// MediaBrix bonus for inviting a friend
		if (UserPreferencesConstants.MEDIA_BRIX_BONUS_INVITE_FRIEND) {
			UserPreferencesConstants.MEDIA_BRIX_BONUS_INVITE_FRIEND = false;
			bonusPointsForMediaBrixInviteFriend();
		}

		if (FacebookConnectActivity.postInvite) {
			FacebookConnectActivity.postInvite = false;
			// A posted invite only triggers Facebook login here. Once the session opens,
			// SessionStatusCallback starts ConnectToFacebook.
			connectToFacebookAndPostInvite();
		}
	}

	/**
	 * Shows a no-connection toast when offline. When already logged in, nothing further happens in
	 * this method.
	 */
	private void connectToFacebookAndPostInvite() {
		if (Funcs.isInternetReachable(mActivity)) {
			if (!FacebookHelper.isLoggedIn(mActivity)) {

				initFaceBookLogin();

			}

		} else {
			Toast.makeText(
					mActivity.getApplicationContext(),
					Funcs.getValueFromString(R.string.Toast_Noconnectionavailable,
							mActivity.getApplicationContext()),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the reward texts for the invite-friend bonus. For example, an invite bonus setting of
	 * "50" gives rewardText "50 XP". Without the setting, a fixed reward label is used.
	 */
	private HashMap<String, String> createRewardsMbrixVars() {
		HashMap<String, String> vars = new HashMap<String, String>();
		String inviteBonus = getZaltatoApplication().getDataLayerInstance().getAppSettings().MediaBrixInviteUserBonus;
		vars.put("achievementText", UserPreferencesConstants.MEDIA_BRIX_INVITE_FRIEND_MESSAGE);
		if (inviteBonus != null) {
			vars.put("rewardText", inviteBonus + " XP");
		} else {
			vars.put("rewardText", "Zaltato Reward");
		}
		return vars;
	}

	// The vendor sequence is a list of two-letter vendor codes; "mb" stands for MediaBrix.
	private boolean doLoadMediaBrix() {
		String vendorSequence = PreferenceHelper.getStringPreference(mActivity, "zaltatoRewards",
				"rewardVendorSequence");
		boolean loadMediaBrix = false;
		if (vendorSequence != null) {
			// Steps two characters at a time. For example, "fbmb" checks "fb" and then "mb" and
			// returns true. A null sequence returns false.
			for (int i = 0; i < vendorSequence.length(); i += 2) {
				if (vendorSequence.substring(i, i + 2).toLowerCase().equals("mb")) {
					loadMediaBrix = true;
				}
			}
		}
		return loadMediaBrix;
	}

	/**
	 * Shows the widget alert, which cannot be cancelled, so only OK closes it. OK stores
	 * widgetAlert, and CheckAndStartConnectGoogleFIt does not show the alert again after that.
	 */
	private void ShowWidgetStatusAlert() {

		String alertMessage = Funcs.getValueFromString(R.string.Widget_Alert,
				mActivity.getApplicationContext());
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setMessage(alertMessage)
				.setPositiveButton(R.string.MSGCons_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						savePreferences("displayPrefs", "widgetAlert", true);
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Orders feed entries newest first by sortTime. A null sortTime counts as the current time,
	 * and a parse failure makes the two entries compare equal. A new formatter is created for
	 * every comparison.
	 */
	public class CustomComparator implements Comparator<ActivityFeed> {
		@Override
		public int compare(ActivityFeed firstAcitivty, ActivityFeed secondActivity) {
			int returnValue = 0;
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			String firstAcititityDate;
			String secondActivityDate;
			try {
				firstAcititityDate = firstAcitivty.sortTime;
				secondActivityDate = secondActivity.sortTime;
				if (firstAcitivty.sortTime == null)
					firstAcititityDate = inputFormat.format(new Date());
				if (secondActivity.sortTime == null)
					secondActivityDate = inputFormat.format(new Date());

				Date firstActivityParsedDate = inputFormat.parse(firstAcititityDate);
				Date secondActivityParsedDate = inputFormat.parse(secondActivityDate);

				returnValue = secondActivityParsedDate.compareTo(firstActivityParsedDate);
			} catch (ParseException e) {

			}
			return returnValue;
		}
	}

	/**
	 * Builds the adapter items: rows 0, 1 and 2, then one item for each feed entry. For example,
	 * 10 feed entries give 13 items. activityFeedList must not be null.
	 */
	private static ArrayList<Item> prepareItems() {
		ArrayList<Item> items = new ArrayList<Item>();

		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				for (int j = 0; j < activityFeedList.size(); j++) {
					items.add(new Item(Item.ITEM, "Item "));
				}

			} else {
				items.add(new Item(Item.ITEM, "Item " + i));
			}

		}
		return items;
	}

	/**
	 * Only the three header rows. initProfile binds this before the feed arrives, so the header is
	 * visible while loading.
	 */
	private static ArrayList<Item> prepareItemsProfile() {
		ArrayList<Item> items = new ArrayList<Item>();

		for (int i = 0; i < 3; i++) {
			items.add(new Item(Item.ITEM, "Item " + i));
		}
		return items;
	}

	/**
	 * Keeps only entries of type "activity" and sorts them newest first, so the last one is the
	 * oldest activity. LoadDataTask uses its start time as the cursor for the next older page.
	 * With no activities the index lookup throws, and null is returned.
	 */
	private String getLastStartTime() {
		String lastTime = null;
		try {
			ArrayList<ActivityFeed> temp = new ArrayList<ActivityFeed>();
			try {
				for (int i = 0; i < activityFeedList.size(); i++) {
					if (activityFeedList.get(i).type.equals("activity")) {
						temp.add(activityFeedList.get(i));
					}
				}
			} catch (Exception e) {

			}
			Collections.sort(temp, new CustomComparator());
			ActivityFeed item = null;
			item = temp.get(temp.size() - 1);
			lastTime = item.startTime;
		} catch (Exception e) {

		}

		return lastTime;
	}

	/**
	 * The settings are also cached in Factory, because getView builds banner URLs from
	 * Factory.getApplicationSettings.
	 */
	private void fetchApplicationSettings() {
		appSettings = getDataLayer().getAppSettings();
		Factory.setApplicationSettings(appSettings);
	}

	private void setDefaultGreetingsText() {

		try {
			// verify if has internet
			if (Funcs.isInternetReachable(mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)))
				MessagesConstants.GREETING_TEXT.replace(
						"#NumberOfMinutes#",
						String.valueOf(appSettings.minimumExerciseTimeInMinutes));

			else
				MessagesConstants.GREETING_TEXT.replace(
						"#NumberOfMinutes#",
						String.valueOf(appSettings.minimumExerciseTimeInMinutes));
		} catch (Exception e) {

		}

	}

	/**
	 * 86,400 seconds times 1000 gives 86,400,000 ms, the daily repeat interval used by setAlarm.
	 */
	private int getInterval() {
		int millisPerDay = 86400 /* seconds in a day */
		* 1000; /* conversion to milliseconds */
		return millisPerDay;
	}

	/**
	 * The context argument is not used. The data layer comes from the Factory application.
	 */
	protected static DataLayer getDataLayer(Context context) {
		return Factory.getApplication().getDataLayerInstance();
	}

	/**
	 * True when at least one weight entry exists under today's tracking-day key. A null list or
	 * any exception counts as not tracked.
	 */
	private boolean isWeightTrackedToday() {
		Calendar c = Calendar.getInstance();
		ArrayList<Weight> weights = null;
		try {
			weights = getDataLayer().getWeightList(
					Funcs.convertToStringFromDateWeightTrackingDay(c.getTime()));
			if (weights != null) {
				if (weights.size() > 0) {
					return true;
				}
			}
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * Opens the Play Store details page. A link containing "=" uses the text after the first "="
	 * as the package. For example, a link ending in id=some.package opens some.package. Without
	 * "=", the app's own package is used. If no activity can open the market URI, the link is
	 * opened as a web URL instead.
	 */
	private void launchGPlayApp(String url) {

		Uri zaltatoMarketUri = Uri.parse("market://details?id=" + "com.zaltato.client.android");
		if (url.contains("=")) {
			String[] splitTemp = url.split("=");
			zaltatoMarketUri = Uri.parse("market://details?id=" + splitTemp[1]);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, zaltatoMarketUri);
		try {
			// Request code 1111 ends the FlurryHelper session in onActivityResult when the store
			// returns.
			startActivityForResult(intent, 1111);
		} catch (Exception ex) {
			Funcs.openUrl(mActivity, url);
		}

	}

	private void launchSelfReport() {
	}

	/**
	 * Opens weight entry for today. Calendar.MONTH is zero based and is passed as is, so January
	 * is 0.
	 */
	private void goToWeightTracking() {
		Calendar c = Calendar.getInstance();
		getZaltatoApplication().showAddWeightActivity(mActivity, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
	}

	private void goToWaterInTakeActivity() {
		Calendar c = Calendar.getInstance();
		getZaltatoApplication()
				.showAddWaterInTakeActivity(mActivity, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
	}

	private void goToSleepModuleActivity() {
		Calendar c = Calendar.getInstance();
		getZaltatoApplication().showAddSleepActivity(mActivity, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
	}

	/**
	 * Maps a level to its title by brackets of ten above level 1. For example, 1 is Novice, 9 is
	 * Acolyte, 25 is Captain and 95 is Rising Dragon. Zero or negative levels also give Novice.
	 */
	private String getLevelTitle(int level) {
		String res = "";

		if (level < 2)
			res = "Novice";
		else if (level < 10)
			res = "Acolyte";
		else if (level < 20)
			res = "Agent";
		else if (level < 30)
			res = "Captain";
		else if (level < 40)
			res = "Veteran";
		else if (level < 50)
			res = "Hero";
		else if (level < 60)
			res = "Champion";
		else if (level < 70)
			res = "Master";
		else if (level < 80)
			res = "Superhero";
		else if (level < 90)
			res = "Grand Master";
		else
			res = "Rising Dragon";

		return res;
	}

	/**
	 * True only when an active session exists and has been granted publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}

	/**
	 * Posts the user's current level as an achieve action. It only runs for an open session with
	 * publish permission, and otherwise nothing is sent. The request runs in an AsyncTask and
	 * waits for its response there.
	 */
	private void postLevelChangedToFacebook() {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Check for publish permissions
			if (hasPublishPermission()) {

				new AsyncTask<Void, Void, Response>() {
					@Override
					protected Response doInBackground(Void... voids) {

						String body = FacebookConstants.POST_ACTION_EXERCISE_DESC;

						// The object URL carries the level number, its title from getLevelTitle
						// and a fixed image as query values. The user must already be set, because
						// user.getUserInfo() is read here.
						String uri = "http://www.fitness-app.example/fb-og-level.php?fb:app_id=YOUR_FACEBOOK_APP_ID&og:type=zaltato:level&og:title=Level "
								+ user.getUserInfo().userLevel
								+ "&fb:explicitly_shared=false&zaltato:designation="
								+ getLevelTitle(user.getUserInfo().userLevel)
								+ "&og:image=https://s3.amazonaws.com/nxr-images/step_win_rewards.png";
						uri += "&zaltato:value=" + user.getUserInfo().userLevel;
						uri += "&og:description=" + FacebookConstants.POST_ACTION_EXERCISE_DESC;
						uri += "&body=" + body;

						AchieveAction achieve = GraphObject.Factory
								.create(AchieveAction.class);
						populateOGAction(achieve, uri);

						Request achieveAction = new Request(Session.getActiveSession(),
								"me/zaltato:achieve", null, HttpMethod.POST);
						achieveAction.setGraphObject(achieve);

						return achieveAction.executeAndWait();
					}

					@Override
					protected void onPostExecute(Response res) {
						// levelPostedToFB is set whatever the response, so a failed post is not
						// retried by postLevelUp.
						levelPostedToFB = true;
					}
				}.execute();
			}

		}

	}

	/**
	 * Reads the winnings JSON stored under winningsDetails/winnings, stores the result in the
	 * winning field and returns it. With nothing stored, Gson returns null.
	 */
	private Winnings getWinningDetails() {
		Gson gson = new Gson();
		winning = gson.fromJson(
				PreferenceHelper.getStringPreference(context, "winningsDetails", "winnings"),
				Winnings.class);

		return winning;
	}

	/**
	 * Drops a trailing zero decimal. For example, 12.0 gives "12" and 12.5 gives "12.5".
	 */
	private String getPadValue(double value) {
		String actualValue = value + "";
		String pads = "";
		if (actualValue.substring(actualValue.length() - 1).equals("0"))
			pads = (int) value + "";
		else
			pads = value + "";
		return pads;
	}

	/**
	 * Rounds the meters to whole inches and splits them into feet and inches. For example,
	 * 1.8 m gives 70.9 inches, which rounds to 71 and becomes "5' 11\" ". Zero inches show
	 * feet only.
	 */
	private String convertMetersToFeetInchesString(float m) {
		long totalInches = Math.round(m * 3.2808 * 12);
		String feet = (totalInches / 12) + "' ";
		String inch = "";
		if (totalInches % 12 > 0) {
			inch = (totalInches % 12) + "\" ";
		}
		return feet + inch;
	}

	/**
	 * Prefixes " for " to the time text from ActivityFeed.returnTimeCovered. The winnings card
	 * passes its minute value times 60, while activity rows pass secondsExercised as it is.
	 */
	public static String getListDisplayString(int trackedDays) {
		String rawDay = ActivityFeed.returnTimeCovered(trackedDays);
		String listDisplayString = " for " + rawDay;
		return listDisplayString + "";
	}

	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "kippRewards");
	}

	/**
	 * Short count text for likes and comments. 999 gives "999", 1500 gives "1.5K" and null gives
	 * "0".
	 */
	protected static String getCountText(Integer count) {
		DecimalFormat df = new DecimalFormat("##0.0K");
		String commentCount = "0";
		if (count != null) {
			int countValue = count;
			commentCount = countValue >= 1000 ? df.format(countValue / 1000f) : count.toString();
		}
		return commentCount;
	}

	/**
	 * Parses a server time such as yyyy-MM-ddTHH:mm:ssZ as GMT. T and Z become spaces, so the
	 * trailing space in the pattern matches the replaced Z. On a parse failure the current date is
	 * returned.
	 */
	public static Date getStartDate(String startTime) {
		Date startDate = new Date();
		DateFormat sdfStartDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		sdfStartDate.setTimeZone(TimeZone.getTimeZone("GMT"));

		SimpleDateFormat sdfDateTime = new SimpleDateFormat("hh:mm a");
		sdfDateTime.setTimeZone(TimeZone.getDefault());
		startTime = startTime.replace("T", " ").replace("Z", " ");
		try {
			startDate = sdfStartDate.parse(startTime);
			sdfDateTime.format(startDate);

		} catch (ParseException e) {

		}
		return startDate;

	}

	private Activity getCurrentActivity() {
		return this.getActivity();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) mActivity.getApplication();
	}

	/**
	 * Scrolls the list back to the top before opening the rewards page.
	 */
	private void openEarnPage() {
		homeList.setSelection(0);
		try {
			getDataLayer().getWeightList().size();
		} catch (Exception ex) {

		}
		((ContainerActivity) mActivity).navigateToRewardPage();
	}

	/**
	 * Builds and shows the connect menu at the given anchor. The coworker item is added only when
	 * isCoWorker is on.
	 */
	private void prepareQuickActionConnectOptions(View v) {
		QuickActionItemVertical friendLeaderboard = new QuickActionItemVertical(
				ID_FRIENDS, "Friend Leaderboard", mActivity
						.getResources().getDrawable(R.drawable.friends_icon));
		QuickActionItemVertical findFriends = new QuickActionItemVertical(
				ID_FIND_FRIENDS, "Find Friends", mActivity.getResources()
						.getDrawable(R.drawable.add_friends_icon));
		QuickActionItemVertical coWorkerLeaderBoard = new QuickActionItemVertical(
				ID_CO_WORKER, "Coworker Leaderboard", mActivity
						.getResources().getDrawable(R.drawable.ic_coworker));
		QuickActionItemVertical chatWithOthers = new QuickActionItemVertical(
				ID_CHATTER, "Chat with Others", mActivity.getResources()
						.getDrawable(R.drawable.chatter_icon));

		quickActionConnect = new QuickActionVertical(mActivity,
				LinearLayout.VERTICAL, true);

		friendLeaderboard.setSticky(true);
		findFriends.setSticky(true);
		coWorkerLeaderBoard.setSticky(true);
		chatWithOthers.setSticky(true);

		quickActionConnect.addActionItem(friendLeaderboard);
		if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "isCoWorker"))
			quickActionConnect.addActionItem(coWorkerLeaderBoard);

		quickActionConnect.addActionItem(findFriends);
		quickActionConnect.addActionItem(chatWithOthers);

		quickActionConnect
				.setOnActionItemClickListener(new QuickActionVertical.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickActionVertical source, int pos, int actionId) {
						if (actionId == ID_FRIENDS) {
							Bundle modalScreenBundle = new Bundle();
							modalScreenBundle.putString("entered_from", "Connect menu");
							((ContainerActivity) mActivity)
									.navigateToFriendsPage(modalScreenBundle);
						} else if (actionId == ID_FIND_FRIENDS) {
							((ContainerActivity) mActivity).navigateToFindFriendsPage();
						} else if (actionId == ID_CO_WORKER) {
							// ShowCoworkersActivity is set by GetEmailAddressListAsyncTask when a
							// corporate address is found. Without it, a coworker tap opens the
							// add-company flow.
							if (PreferenceManager.getDefaultSharedPreferences(mActivity)
									.getBoolean(
											"ShowCoworkersActivity",
											false)) {
								((ContainerActivity) mActivity).navigateToCoworkerPage();
							} else {
								Factory.getApplication().showAddCompanyActivity(mActivity,
										"Connect menu", true);
							}
						} else if (actionId == ID_CHATTER) {

							((ContainerActivity) mActivity).navigateToChatterPAge();
						}
						quickActionConnect.dismiss();
					}
				});

		quickActionConnect.show(v);
	}

	/**
	 * Writes a string into the default SharedPreferences. The first argument is the key and the
	 * second the value.
	 */
	private void savePreferences(String keyFile, String keyValue) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(keyFile, keyValue);
		editor.commit();
	}

	/**
	 * String, boolean and int variants with a file name go through PreferenceHelper and write to
	 * that named preference file.
	 */
	private void savePreferences(String fileName, String key, String value) {
		PreferenceHelper.putStringPreference(mActivity, fileName, key, value);
	}

	/**
	 * Writes a boolean into the default SharedPreferences under the given key.
	 */
	private void savePreferences(String fileName, boolean value) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(fileName, value);
		editor.commit();
	}

	private void savePreferences(String fileName, String key, boolean value) {
		PreferenceHelper.putBooleanPreference(mActivity, fileName, key, value);
	}

	private void savePreference(String fileName, String key, int value) {
		PreferenceHelper.putIntPPreference(mActivity, fileName, key, value);
	}

	/**
	 * Routes a deep link to a page. Web links with the known link prefix are rewritten to the nxr
	 * scheme so that both forms are handled the same way. A null or unparsable link does nothing.
	 */
	private void proceedToActivtyBasedOnUrl(String urlString) throws IOException {

		if (urlString == null)
			return;
		else if (urlString.contains("http://links.example/nxr")) {
			urlString = urlString.replace("http://links.example/nxr", "nxr:/");

		}

		Uri uri;
		try {
			uri = android.net.Uri.parse(urlString);
		} catch (Exception e) {
			return;
		}

		String friendUUID = null;
		List<String> pathItems = uri.getPathSegments();

		// The third path segment, when present, carries a friend id. A 22-character value is taken
		// as a base64 id and converted to a hex UUID first.
		if (pathItems.size() > 2) {
			String valueString = pathItems.get(2);
			// If the friendField is base64 encoded string which is 22
			// digits, convert that and process.
			if (valueString.length() == 22) {
				valueString = CustomBase64NXRScheme.convertBase64StringToHexUUID(valueString);
			}
			friendUUID = valueString;
		}
		Log.e("", "--------> from notification");

		// Only nxr links are routed. The first path segment picks the page by substring match, in
		// the order calendar, profile, settings, befriend, friends.
		if (uri.getScheme().contentEquals("nxr")) {
			if (pathItems.get(0).contains("calendar")) {
				((ContainerActivity) mActivity).navigateToCalendarPage(new Bundle());
			} else if (pathItems.get(0).contains("profile")) {

				((ContainerActivity) mActivity).navigateToProfilePage(new Bundle());
			} else if (pathItems.get(0).contains("settings")) {
				((ContainerActivity) mActivity).navigateToSettingsPage();

			} else if (pathItems.get(0).contains("befriend")) {

				// the fragment holds the encoded address after "="
				String emailAddress = uri.getFragment().split("=", 2)[1];
				new String(CustomBase64NXRScheme.convertBase64StringToHexUUID(emailAddress));
				((ContainerActivity) mActivity).navigateToFriendsPage(new Bundle());
			} else if (pathItems.get(0).contains("friends")) {

				// Determine the URL path we are reading
				// so that we can choose how to proceed.
				Bundle selectedFriendBundle = new Bundle();
				// friends/compare passes the friend id to the friends page, and friends/average
				// passes "average". Any other second segment opens the page with an empty bundle.
				if (pathItems.size() > 1) {
					if (pathItems.get(1).contains("compare")) {
						selectedFriendBundle.putString("friendUUID", friendUUID);

					} else if (pathItems.get(1).contains("average")) {
						selectedFriendBundle.putString("friendUUID", "average");
					}
				}
				((ContainerActivity) mActivity).navigateToFriendsPage(selectedFriendBundle);
			}
		}
	}

	/**
	 * Requests the email invite bonus on a new thread, because bonusPointsCall does network work.
	 * A response of at least two characters is posted as message 4, and the handler shows it as
	 * floating text on its own thread.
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

	/**
	 * Same flow as the email bonus, with source InvitedViaFacebook.
	 */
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

	/**
	 * Same flow, with source RatedApp. Banner clicks that open a store link set RATED_APP.
	 */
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

	/**
	 * Same flow, with source InvitedViaTwitter.
	 */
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

	/**
	 * Same flow, with source InvitedViaSMS.
	 */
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

	/**
	 * Uses the weight bonus endpoint with source MediaBrixInviteUserBonus. It sets
	 * isMediaBrixShown before posting, so the next onResume leaves the track menu open once.
	 */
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
					// The flag is written from this worker thread and read in onResume on the UI
					// thread.
					isMediaBrixShown = true;
					handler.sendMessage(msg);

				}
			}
		};
		Thread mythread = new Thread(myrun);

		mythread.start();
	}
	
	
	/**
	 * Same pattern as the invite bonus, with source MediaBrixBonus, for a self-reported weight.
	 */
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
	 * Runs synchronously, because GetTimeLineFeedTask calls it from doInBackground. The returned
	 * amount becomes a Bonus PointsEarned, which updateWinning then appends to the stored
	 * winnings.
	 */
	protected void bonusPointsForMediaBrixActivity() {


		Model model = new Model(mActivity);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "MediaBrixBonus");

		int response = model.bonusPointsCallMediaBrixActivity(JsonCreator.INSTANCE
				.createJson(params).toString());
		mediaBrixPoint = new PointsEarned();
		mediaBrixPoint.amount=response;
		mediaBrixPoint.displayName="Bonus";
		mediaBrixPoint.medalName="Bonus";
		mediaBrixPoint.longDescription="Congrats! This is a bonus provided by one of our sponsors!";
		mediaBrixPoint.shortDescription="";
		mediaBrixPoint.imageLink="bonus";
		
}


	/**
	 * Returns the stored user uuid, or "" when none is stored.
	 */
	private String showProfileForUserId() {
		String userID = PreferenceHelper.getStringPreference(mActivity,
				"UserPreferences", "uuid", "");

		return userID;
	}

	/**
	 * Records the level before the post-submit refresh, once per submitted score. For example,
	 * level 4 is recorded here. If the refreshed userLevel is 5 and marked as just changed,
	 * showLevelUpMessage reports a level up.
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
	 * Self-report variant. It records only previousUserLevel, not prevLevel.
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
		// A null exercise, for example when no type matched the search, does nothing. The AT value
		// goes through floatValue before being stored as a double.
		if (exercise != null) {
			Bundle bundle = new Bundle();
			bundle.putString("ExerciseName", exercise.name);
			bundle.putString("ExerciseDisplayName", exercise.displayName);
			bundle.putInt("ExerciseDP", exercise.dp);
			bundle.putDouble("ExerciseAT", exercise.at.floatValue());
			bundle.putBoolean("ExerciseIsDistanceBased", exercise.distanceBased);
			bundle.putBoolean("Resume", false);
			((ContainerActivity) mActivity).startExercise(bundle);
		}
	}

	/**
	 * Starts tracking through the container and closes the track menu.
	 */
	private void trackWalkingActivity() {
		((ContainerActivity) mActivity).trackActivity();
		quickAction.dismiss();

	}

	/**
	 * Adds the earned points to the winnings and stores them in the preferences.
	 */
	private void updateWinning(PointsEarned earned) {
		// The winnings are read again from preferences, the entry is appended and the JSON is
		// written back, so the card shows the bonus on the next binding. mediaBrixPoint is cleared
		// so the same bonus is not added twice.
		Gson gson = new Gson();
		if (earned != null) {
			getWinningDetails().pointsEarnedList.add(earned);
			PreferenceHelper.putStringPreference(mContext, "winningsDetails",
					"winnings", gson.toJson(winning));
			mediaBrixPoint = null;
		}
	}

	/**
	 * Method used to display alert for resuming an OnGoing/Paused activity
	 */
	private void showDialogToResumeOnGoingActivity() {
		// Resume opens the exercise list in resume mode, Discard marks the saved exercise
		// discarded or finished, and Later only closes the dialog.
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
		try{
			UserInfo userInfo = user.getUserInfo();

			if (shouldDisplayLevelUpMessage) {
				animateProgress = true;
			}

			// A level up needs the server flag userLevelJustChanged, a recorded previous level
			// that is not -1, and a higher current level. Once detected,
			// shouldDisplayLevelUpMessage turns false, so this runs once.
			if (userInfo.userLevelJustChanged && shouldDisplayLevelUpMessage) {
				if (userInfo.userLevel > previousUserLevel
						&& previousUserLevel != -1) {
					isUserLevelUp = true;
					shouldDisplayLevelUpMessage = false;
					previousUserLevel = userInfo.userLevel;

					// The LevelUp reward event is posted only while mPoints are enabled. Replies
					// reach the fragment handler.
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
	 * True when the user has no lifetime XP. It decides the tutorial's haveNoXP flag and whether
	 * the icon row shows the badge. Errors count as false.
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
	 * Same pattern for today's active seconds, read from Factory's user.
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
		// Shows the mPoints button, opens the SessionM portal on tap, and starts the frame
		// animation after 500 ms on the main looper.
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
	 * Debug summary of the mPoints counters. It shows only when mPoints are enabled. The delay
	 * counter is appended when it is not zero. The text is shown as two consecutive long toasts.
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

				
				 for (int i = 0; i < 2; i++) { Funcs.showLongToast(mPointsMsg,
				 mActivity); }
				 

			} else {
				Funcs.showLongToast("SessionM user null!", mActivity);
			}

		}
	}

	/**
	 * Shows the track menu at the anchor. When an activity is already in progress, the menu is
	 * skipped and that activity resumes. An empty stored name falls back to Walking.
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

			if (activityName.equals("")) {
				activityName = "Walking";
			}
			startExercise(getDataLayer().searchExerciseType(activityName));
		} else {
			QuickActionItemVertical pastActivity = new QuickActionItemVertical(
					ID_LOG,
					"Log Past Workout",
					mActivity.getResources().getDrawable(
							R.drawable.ic_qa_past_activity));
			QuickActionItemVertical workoutNow = new QuickActionItemVertical(
					ID_TRACK, "Workout Now", mActivity
							.getResources().getDrawable(R.drawable.ic_qa_track));
			QuickActionItemVertical viewSavedActivity = new QuickActionItemVertical(
					ID_SAVE,
					"View Saved Activities", mActivity
							.getResources().getDrawable(R.drawable.ic_qa_save));
			QuickActionItemVertical addWeightEntry = new QuickActionItemVertical(
					ID_WEIGHT, "Record Weight",
					mActivity.getResources().getDrawable(
							R.drawable.ic_qa_weight));


			QuickActionItemVertical addWaterEntry = new QuickActionItemVertical(
					ID_WATER_INTAKE, "Record Water Intake",
					mActivity.getResources().getDrawable(
							R.drawable.ic_qa_record_water));
			
			QuickActionItemVertical addSleepEntry = new QuickActionItemVertical(
					ID_SLEEP, "Record Sleep",mActivity.getResources().getDrawable(R.drawable.ic_qa_sleep));

			
			quickAction = new QuickActionVertical(mActivity,
					LinearLayout.VERTICAL, false);

			pastActivity.setSticky(true);
			workoutNow.setSticky(true);
			viewSavedActivity.setSticky(true);
			addWeightEntry.setSticky(true);
			addWaterEntry.setSticky(true);
			addSleepEntry.setSticky(true);
			quickAction.addActionItem(pastActivity);
			quickAction.addActionItem(workoutNow);
			// View Saved Activities appears only when at least one saved activity exists.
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

							// Log Past Workout needs a connection. Without one, a toast is shown
							// and the self-report page stays closed.
							if (actionId == ID_LOG) {
								quickAction.dismiss();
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

							} else if (actionId == ID_TRACK) {

								trackWalkingActivity();

							} else if (actionId == ID_WEIGHT) {

								quickAction.dismiss();
								((ContainerActivity) mActivity)
										.navigateToWeightGraph();

							} else if (actionId == ID_SAVE) {
								quickAction.dismiss();
								((ContainerActivity) mActivity)
										.navigateToSavedListPage();

							} else if (actionId == ID_WATER_INTAKE) {
								// Water and sleep open their graphs only after the matching
								// purchase preference is on. Otherwise the purchase screen opens,
								// and the menu stays open.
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

								

							} else if (actionId == ID_SLEEP) {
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
	 * Ties native ad callbacks to their feed entry. When the ad loads, the list is refreshed so
	 * the ad content shows. A no-fill error removes the entry from activityFeedList.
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
			timeLineFeedAdapter.notifyDataSetChanged();
			Log.d("adListener", "------>" + activityFeed.nativeAd.getAdTitle());
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Log.d("adListener", "------>error=" + error.getErrorMessage());
			try {
				// drop the feed entry when no ad could be filled
				if (error.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
					activityFeedList.remove(activityFeed);
					timeLineFeedAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.d("catch", "------>error=" + e.getMessage());
			}
		}

	}

	/**
	 * Creates a native ad for the feed entry, starts loading it and returns it. The result arrives
	 * later through adListener.
	 */
	private NativeAd showNativeAd(ActivityFeed activityFeed) {
		activityFeed.nativeAd = new NativeAd(getActivity(),
				"YOUR_PLACEMENT_ID");
		Log.d("Add ", "------>add initialize");
		activityFeed.nativeAd.setAdListener(new adListener(activityFeed));
		activityFeed.nativeAd.loadAd();
		return activityFeed.nativeAd;
	}
	
	
	
	// Picks the banner image size that fits the current screen width
	public void calculateImageWidthAndHeight() {
		mScreenWidth = ScreenHelper.getScreenWidth(mActivity);
		// For example, 800 px gives 720x450, 360 px gives 320x200 and 300 px gives 240x150.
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

	/**
	 * True when the Google Fit app package is installed. Any lookup error other than
	 * NameNotFoundException also returns false.
	 */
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
	
	/**
	 * Self-report path: refreshes the user, records the level and always asks for the card reveal.
	 */
	public void checkLevelUp(){
		setUser();
		showWinningsViewSelfReport();
		showcard = true;
	}

	/**
	 * Score-submit path: reads SubmitScore and the winnings from the bundle before recording the
	 * level. The reveal is requested only while cardAnimationGuard is set.
	 */
	public void checkLevelUp(Bundle data){
		setUser();
		fetchData(data);
		showWinningsView();
		if(cardAnimationGuard)
		{
			showcard = true;
		}
	}

	/**
	 * Returns true unless exactly one home-screen widget of this app is placed. For example, 0 or
	 * 2 widgets both give true, and the caller then shows the widget alert.
	 */
	public boolean checkWidgetStatus(){
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(mActivity);
		ComponentName componentName = new ComponentName(mActivity, MyWidgetProvider.class);
		int widgetIds[] = widgetManager.getAppWidgetIds(componentName);
		if (widgetIds.length != 1) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Compares two dates by their GMT calendar day. The fixed-width yyyyMMdd strings sort like the
	 * dates, so the result is negative, zero or positive, and zero means the same GMT day.
	 */
	public int compareToDay(Date Day1,Date Day2){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		String str1 = sdf.format(Day1);
		String str2 = sdf.format(Day2);
		return str1.compareTo(str2);
	}

	/**
	 * Opens the tutorial at the top of the list with request code 13. haveNoXP tells it whether
	 * the user has any XP. A result of 333 rebinds the list in onActivityResult.
	 */
	protected void displayDialog(){
		try{
			scrollListToTop();
			Intent intent = new Intent(mActivity,TutorialActivity.class);
			Bundle datatoSend = new Bundle();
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



	/**
	 * Loads settings and user info, sets the tester flag, then starts the feed load two seconds
	 * later. The posted runnable only starts the task, which does its work in the background.
	 */
	public void fetchAndLoadDataOnUIThread() {
		fetchApplicationSettings();

		try {
			userInfo = getDataLayer().getUserInfo();
			if(userInfo.isTester() || userInfo.isDeveloper())
				isTester = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		setDefaultGreetingsText();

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
		// The time zone has no effect on getTimeInMillis, which always counts from the epoch.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT")) ;
		return utc.getTimeInMillis();
	}



	protected DataLayer getDataLayer() {
		return (((ZaltatoApplication) mActivity.getApplication())
				.getDataLayerInstance());
	}
	/**
	 * Reads the SubmitScore bundle. A null bundle or a bad cast resets submitScore to false.
	 */
	public void fetchData(Bundle data){
		try{
			submitScore = data.getBoolean("SubmitScore");
			winningsHashMap = Funcs.castObjectToHashMap(data.getSerializable("Winnings"));
			exerciseSession = (ExerciseSession) data.getSerializable("ExerciseSession");
		}catch(Exception e){
			submitScore = false;
		}
	}

	
	/**
	 * Shared list owned by the application. ReadGoogleFitData clears it before reading and fills
	 * it in the background.
	 */
	public ArrayList<Fitobject> getGoogleFitActivityList() {

		return (((ZaltatoApplication) mActivity.getApplication())
				.getGoogleFitActivityList());
	}




	/**
	 * Posts the AndroidWear reward once: only when the wearable achievement is stored, no reward
	 * is recorded yet and mPoints are enabled.
	 */
	public void giveMpointsForWearable() {
		  boolean wearableAchieved = PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "achievements", "AchievementWearable", false);
		  boolean wearableRewardReceived = PreferenceHelper.getBooleanPreference(mContext.getApplicationContext(), "achievements", "AchievementWearableReceived", false);
		  if(wearableAchieved && !wearableRewardReceived && PreferenceHelper.getBooleanPreference(mContext, "displayPrefs", "mPoints")){
		  mNxrManager.postEvent("AndroidWear");
		  PreferenceHelper.getBooleanPreference(mActivity.getApplicationContext(), "achievements", "AchievementWearableReceived", true);
		  }
		 }


	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1111){
			FlurryHelper.endSession(mActivity);
		}else if(requestCode==13 && resultCode==333){
			checkTutorial = false;
			try {
				homeList.setAdapter(timeLineFeedAdapter);
				timeLineFeedAdapter.notifyDataSetChanged();
			} catch (Exception e) {}
		}else if(requestCode==REQUESTCODE_EXERCISE_DIALOG && resultCode==Activity.RESULT_OK){

			// The picked exercise replaces the track card preset. The list is refreshed so the
			// card shows the new name.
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
			// OK from the Google Fit screen closes the track menu and opens the self-report page.
			if(resultCode==Activity.RESULT_OK){
				if(quickAction != null){
					quickAction.dismiss();
				}
				((ContainerActivity)mActivity).navigateToSelfReport();
			}
		}else{
			if(data!=null){
				Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode,data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity already returns the attached activity here. mContext, context and mActivity
		// all refer to it.
		mContext = getActivity();
		context =  getActivity();
		mActivity = (FragmentActivity) activity;

		Log.e("","-----> onAttach");
	}




	/**
	 * Binds list and refresh views from mainView, so it needs onCreateView's inflation first. It
	 * also prepares image options: large images without placeholders, avatars falling back to
	 * no_avatar_image, and medals falling back to no_image_medal_small.
	 */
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
				// A pull refresh first marks the user cache invalid. It then loads the feed only
				// when online and no action bar progress is showing.
				CacheConstants.makeUserCacheInvaid();

				if (Funcs.isInternetReachable(mContext)) {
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

		// While the finger is down the action bar shows the pull-down message. On release it goes
		// back to the Home title.
		refreshLayout.setOnActionDown(showPullDownRunnable);
		refreshLayout.setOnActionUp(hidePullDownRunnable);

		try{
			Log.e("", "---> mainFragemnt initcomponent");
			// Billing is set up only until the inventory has been queried once, because the
			// inventory listener then stores queryInventory.
			if(!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "queryInventory", false)){
				Log.e("", "---> PREF_KEY_INAPP_QUERY_INVENTORY");
				
				String base64EncodedPublicKey = InAppConstants.INAPP_PURCHASE_KEY;
				mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
				
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				   public void onIabSetupFinished(IabResult result) {
				      if (result.isSuccess()) {
				    	  Log.e("", "---> onIabSetupFinished");
				          // The inventory is queried only after a successful setup. A failed setup
				          // leaves queryInventory false, so setup is tried again next time.
				          mHelper.queryInventoryAsync(mGotInventoryListener);
				      }
				      if (mHelper == null) return;
				    }
				});
				
				mHelper.enableDebugLogging(false);
			}

		}catch(Exception e){}
	}



	/**
	 * Logs in to Facebook for reading. A session that is neither opened nor closed is opened with
	 * the read permissions. Otherwise openActiveSession is called with the login UI allowed. Both
	 * use SessionStatusCallback.
	 */
	public void initFaceBookLogin() {
		try{
			Session session = Session.getActiveSession();
			if (session == null) {
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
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

		// Borrows the container's action bar helper. avatarImageView must be set before
		// initProfile and refreshActionBarAvatar use it.
		mActionBarHelper = ((ContainerActivity) mActivity).mActionBarHelper;
		avatarImageView = mActionBarHelper.getAvatarImageView();
	}

	/**
	 * Binds the header: refreshes the user, sets the action bar avatar and the sticky header
	 * listeners. It then handles the one-shot requests from the arguments.
	 */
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
				
				// Runs one second later. track_image is looked up in the icon row that the adapter
				// inflates. If the lookup or the menu fails, the exception is swallowed.
				new Handler().postDelayed(new Runnable() {
					public void run() {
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
				// The connect menu opens only while overlayflag is false, using the icon row's
				// connect image as the anchor.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(open_Connect && overlayflag==false){
							open_Connect=false;
							View v = (View) mainView.findViewById(R.id.connect_image);
						onShowConnectOptions(v);
						}
					}
				}, 1000);
				
				
				
				try{
					if(doShowTutorial){
					checkTutorial = true;
					}else checkTutorial = false;
				// Binds the three header rows first. GetTimeLineFeedTask later replaces this
				// adapter with the full feed.
				timeLineFeedAdapter = new MyPinnedSectionListAdapter(mActivity,
						android.R.layout.simple_list_item_1, android.R.id.text1,
						prepareItemsProfile());
				
				homeList.setAdapter(timeLineFeedAdapter);
				
				
				}catch(Exception e){}
				if(doShowTutorial){
					displayDialog();
					doShowTutorial = false;
				}
				if(open_Earn){
					open_Earn = false;
					openEarnPage();
				}
	}



	/**
	 * Counts today's workouts in winningsDetails/count. A new day resets the count to 1. For
	 * example, the third call on the same day stores 3 and sets maxMPoints to true.
	 */
	public void maxActivityCountCheck() {
		String todayDate = Funcs.convertStringFromDate(new Date());
		String lastSavedDate = PreferenceHelper.getStringPreference(mActivity, "winningsDetails", "last_saved_date", "");
		int countValue = PreferenceHelper.getIntPreference(mActivity, "winningsDetails", "count",1);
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

	/**
	 * Works out the mPoints earned by the latest workout as the SessionM unclaimed value minus the
	 * stored last_mpoints. For example, 120 unclaimed and 100 stored give 20. A result of zero or
	 * below is read once more, and a still negative result becomes 0.
	 */
	public void getUnclaimedAchivement(Activity activity) {
		
		if(PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints")){
			unclamiedMpoints = PreferenceHelper.getIntPreference(
					activity,
					"winningsDetails",
					"last_mpoints", 0);
		if (mSessionmUser != null) {
			achivementValue = mSessionmUser.getUnclaimedAchievementValue();
			mPoints = achivementValue - unclamiedMpoints;
			achivementCout = mSessionmUser.getUnclaimedAchievementCount();
			balance=mSessionmUser.getPointBalance();
			if (mPoints == 0) {
				unclamiedMpoints = PreferenceHelper.getIntPreference(
						activity,
						"winningsDetails",
						"last_mpoints", 0);
				achivementValue = mSessionmUser.getUnclaimedAchievementValue();
				mPoints = achivementValue - unclamiedMpoints;
			}
			if (mPoints < 0) {
				unclamiedMpoints = PreferenceHelper.getIntPreference(
						activity,
						"winningsDetails",
						"last_mpoints", 0);
				achivementValue = mSessionmUser.getUnclaimedAchievementValue();
				mPoints = achivementValue - unclamiedMpoints;
				if (mPoints < 0) {
					mPoints = 0;
				}
			}

		} else {

			// With no SessionM user, the manager is created again, and again if nothing was
			// earned, before the values are read.
			reinitSessionM();

			if (mPoints == 0||mPoints<0) {
				reinitSessionM();
				unclamiedMpoints = PreferenceHelper.getIntPreference(
						activity,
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
								activity,
								"winningsDetails",
								"last_mpoints", 0);
						achivementValue = mSessionmUser
								.getUnclaimedAchievementValue();
						mPoints = achivementValue - unclamiedMpoints;
					}
					if (mPoints < 0) {
						unclamiedMpoints = PreferenceHelper.getIntPreference(
								activity,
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
		

		

		// Testers with nothing earned start MpointsCheckService, with shouldPublish set first.
		if (isTester) {
			if(mPoints==0){
			MpointsCheckService.shouldPublish=true;
			mActivity.startService(new Intent(mActivity,MpointsCheckService.class));
			}
		}
		if (achivementValue > 0) {
			PreferenceHelper
					.putIntPPreference(
							activity,
							"winningsDetails",
							"achievementvalue",
							achivementValue);

		}
		}
		
		// Stored whether or not mPoints are on. The winnings card reads last_saved_mpoints when it
		// binds.
		PreferenceHelper.putIntPPreference(mActivity, "winningsDetails", "last_saved_mpoints", mPoints);
		setUnclaimedAchivement(mActivity);
		
	}

    /**
     * Registered with ContainerActivity in onCreateView, so the back key reaches onBackPressed
     * here.
     */
    public class BaseBackPressedListener implements OnBackPressedListener {
        @Override
        public void doBack() {
            onBackPressed();
        }
    }
    
    /**
     * Stops MpointsCheckService. While an activity is in progress, it asks before discarding. Yes
     * clears the exercise data, the saved activity, the notifications and background tracking,
     * then finishes the container. No only closes the dialog.
     */
    public void onBackPressed() {
    	try {
    		mActivity.stopService(new Intent(mActivity, MpointsCheckService.class));
		} catch (Exception e) {
		}
        if(savedActivitiesController != null && savedActivitiesController.isActivityInProgress()){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(MessagesConstants.ACTIVITY_DISCARD_DIALOG_TEXT)
                    .setCancelable(true)
                    .setPositiveButton(MessagesConstants.YES, new DialogInterface.OnClickListener() {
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

        // The layout is inflated without a parent. The sticky header and mPoints button belong to
        // the hosting activity, not to this view.
        mainView =inflater.inflate(R.layout.main_new, null);
        arguments = getArguments();
        ((ContainerActivity) getActivity()).setOnBackPressedHome(new BaseBackPressedListener());
        sticky_header=(LinearLayout) getActivity().findViewById(R.id.sticky_header);
        mPointsImage=(ImageButton) getActivity().findViewById(R.id.mPointsImage);
        // A submitted score resets the level-up state, so the next refresh can detect and show a
        // new level once.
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
	    // Prepares the tick sound from the assets once. Any failure is ignored.
	    try {
	    	descriptor2 = getActivity().getAssets().openFd("bigappause_27_37.mp3");
	    	long startOffset = descriptor2.getStartOffset();
	    	long length = descriptor2.getLength();
	        mediaPlayer2 = new MediaPlayer();
	        mediaPlayer2.setDataSource(descriptor2.getFileDescriptor(), startOffset, length);
	        mediaPlayer2.prepare();
		} catch (Exception e) {
		}
	    // initComponents must come before fetchAndLoadDataOnUIThread and initProfile, because they
	    // use homeList and refreshLayout.
	    initComponents();
	    winning = getWinningDetails();
	    initNavigationDrawerMenu();
	    // Exercise data is reset only when no workout is running, so an active workout keeps its
	    // state.
	    if(!ZaltatoApplication.isExercising){
	    	ZaltatoApplication zaltatoApplication = 
	    	(ZaltatoApplication)getActivity().getApplication();
	        zaltatoApplication.getExerciseDataInstance().initializeExerciseData();
	    }
	    fetchAndLoadDataOnUIThread();
	    // From here on, arguments is used without a null check, so the fragment needs a non-null
	    // arguments bundle.
	    if(arguments.containsKey("showTutorial")){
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
		// The corporate email lookup runs only while the checkCorporateEmail flag is unset.
		boolean isCEmailCheckOneTime = mPrefs.getBoolean("checkCorporateEmail", false);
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
		
		// The rewards manager reports back through the fragment handler. A visit event is posted
		// when mPoints are enabled.
		mNxrManager = new NXRRewardsManager(mContext);
		mNxrManager.setCallBackHandler(handler);
        mSessionmUser = mNxrManager.getSessionUser();
		if(PreferenceHelper.getBooleanPreference(mContext, "displayPrefs", "mPoints")){
			mNxrManager.postEvent("visit");
		}
		
		// LaunchUsingWidget is posted only when the m_points argument is true and mPoints are
		// enabled.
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
     * Schedules AlarmReceiver to run 24 hours from now and then every day, waking the device.
     * Request code 0 and flags 0 give the same PendingIntent for the same Intent, so a later call
     * replaces the earlier schedule.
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
     * Creates a fresh rewards manager bound to the fragment handler and fetches the SessionM user
     * again.
     */
    public void reinitSessionM() {
		mNxrManager = new NXRRewardsManager(mContext);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
	}

	@Override
    public void onDestroy() {
		// These views belong to the hosting activity, so they are hidden when the fragment goes
		// away. The saved-activities controller is also told to write its crash state.
		sticky_header.setVisibility(View.GONE);
	    avatarImageView.setVisibility(View.INVISIBLE);
	    mPointsImage.setVisibility(View.GONE);
	    SavedActivitiesController.getInstance(mActivity).writeActivityCrashed();
		// Native ads of FBAd entries are destroyed to release them.
		if(activityFeedList!=null){
			for (int i = 0; i < activityFeedList.size(); i++) {
				ActivityFeed  activityFeed =activityFeedList.get(i);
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

        // Refresh: closes the menu, marks the user cache invalid and reloads the feed when online
        // and no action bar progress is showing.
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
            // The receiver may not be registered, for example when onResume failed before
            // registering it. The exception is swallowed.
            mActivity.unregisterReceiver(receiver);
        }catch(Exception e){
            //already unregistered
        }
        FlurryHelper.endSession(mActivity);
        // Turns off the level-up task's flag, so a task finishing while paused skips its list
        // updates.
        unregisterForUpdate();
        super.onPause();
    }
    /**
     * Handles everything that completed while the fragment was away: pending mPoints animation, an
     * exercise to resume, edited or deleted activities, bonus flags and the level-up refresh. It
     * then re-registers the receiver and loads the saved-activities controller off the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(showMpointAnimation){
        	showMpointAnimation = false;
        	setCustomUnclaimedAchivement(ContainerActivity.activityGarmeza);
        }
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
        mActivity.registerReceiver(receiver, new IntentFilter("com.zaltato.client.android.services"));
        isFrndActivityOpen = false;
        if (UserPreferencesConstants.MEDIA_BRIX_INVITE_FRIEND){
            UserPreferencesConstants.MEDIA_BRIX_INVITE_FRIEND = false;
        }
        // An edited or deleted activity invalidates the cache and reloads the feed. Both flags are
        // cleared even when offline.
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
        if(winnigsViewShownOneTime){

            initNavigationDrawerMenu();
            Factory.killExerciseListActivity = false;
            // The level-up refresh runs after a submitted score. registerForUpdate runs right
            // after execute, so the flag is already set when onPostExecute runs later on the UI
            // thread.
            dbThread = new DatabaseUpdateAsyncTaskLevelUp();
            dbThread.execute();
            registerForUpdate();
        }
        try{
            // The track menu stays open when performClick is pending, or once after the invite
            // bonus, and that second case clears isMediaBrixShown.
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
        // getInstance runs off the UI thread. The handler receives SAVED_ACTIVITY_CONTROLLER_READY
        // whether or not it succeeded.
        new Thread(new Runnable() {
            public void run() {
            	try {
            	    savedActivitiesController = SavedActivitiesController.getInstance(mActivity);
				} catch (Exception e) {
				}
            	handler.sendEmptyMessage(SAVED_ACTIVITY_CONTROLLER_READY);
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
        // Stores the active Facebook session in the saved state.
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
    
    /**
     * Wraps the object URL as the level of the achieve action.
     */
    protected void populateOGAction(OpenGraphAction action,String RunUrl) {
 	   AchieveAction run = action.cast(AchieveAction.class);
 	   NXRLevelGraphObject runningPlace = GraphObject.Factory.create(NXRLevelGraphObject.class);
         runningPlace.setUrl(RunUrl);
         run.setLevel(runningPlace);
       }

    /**
     * Posts the level to Facebook only when the server reports a level change and it has not been
     * posted yet.
     */
    public void postLevelUp(){
    	if(user.getUserInfo().userLevelJustChanged && !levelPostedToFB){
    		postLevelChangedToFacebook();
    	}
    }

    /**
     * Shows the profile picture URL from Factory when one exists. Otherwise ProfilePictureLoader
     * fills the avatar.
     */
    public void refreshActionBarAvatar(){
    	if(avatarImageView != null){
    		if (Factory.getProfilePicUrl() != null) {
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
     * Before the first level-up task exists, dbThread is null and the exception is swallowed.
     */
    public void registerForUpdate() {
        try {
            dbThread.activityIsRegistered = true;
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the adapter from activityFeedList and installs the list listeners. homeList must be
     * a LoadMoreListView. Any exception is printed and leaves the previous state.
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
                    // Load more does nothing while a LoadDataTask is running. From API 11 on, it
                    // uses the thread pool executor so that it does not wait behind other
                    // AsyncTasks.
                    if (!isLoadDataTaskInProgress) {
                        isLoadDataTaskInProgress = true;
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
                	// Swipe refresh is enabled only when row 0 is at the very top. Any other
                	// position disables it so that scrolling up does not trigger a refresh.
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
                	
        			// Rows 2 and 3 at the top show the sticky header and the avatar. Row 1 shows
        			// only the header, and row 0 hides both.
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
	/**
	 * Reads the last week of Google Fit activity and two years of height data, converts them into
	 * Fitobject entries and opens the connect screen when any entries were found.
	 */
	class ReadGoogleFitData extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Copies the fields of each data point into the Fitobject. Each point replaces the arrays,
		 * so the last point's fields remain. Duration, steps and distance also go into their own
		 * fields.
		 */
		private Fitobject dumpDataSet(DataSet dataSet,Fitobject fitobject) {

			for (DataPoint dp : dataSet.getDataPoints()) {
				fitobject.Field = new String[dp.getDataType().getFields()
						.size()];
				fitobject.Value = new Value[dp.getDataType().getFields()
						.size()];
				int counter = 0;

				for (Field field : dp.getDataType().getFields()) {

					fitobject.Field[counter] = field.getName();
					fitobject.Value[counter] = dp.getValue(field);
					try {
						if (field.getName().equals(
								Field.FIELD_DURATION.getName())) {

							fitobject.exerciseDuartionMillis = fitobject.Value[counter]
									.asInt();
							Log.d(TAG, "------>exerciseDuartionMillis"
									+ fitobject.exerciseDuartionMillis);
							// Converts milliseconds to whole seconds. For example, 125000 ms gives
							// 125.
							fitobject.secondsExercised = (int) (fitobject.exerciseDuartionMillis / 1000L);
							Log.d(TAG, "------>secondsExercised"
									+ fitobject.secondsExercised);
						}
						if (field.getName()
								.equals(Field.FIELD_STEPS.getName())) {
							fitobject.stepCount = fitobject.Value[counter]
									.asInt();
						}
						if (field.getName().equals(
								Field.FIELD_DISTANCE.getName())) {

							fitobject.distanceInMeters = fitobject.Value[counter]
									.asInt();
						}
						Log.i(TAG, "----->\tType: " + fitobject.Field[counter]
								+ ":values :" + fitobject.Value[counter]);
					} catch (Exception e) {
						Log.d(TAG,
								"------>Error getting step" + e.getMessage());

					}

					counter++;

				}
			}

			return fitobject;

		}

		/**
		 * Builds both requests and waits for their results on this background thread. If building
		 * or reading fails, it shows a toast on the UI thread and returns.
		 */
		private void readData() {
			
			SimpleDateFormat format;
			DataReadResult fitActivitiesResult;
			DataReadResult fitHeightResult;
			try {
				Calendar activitiesCalendar = Calendar.getInstance();
				Calendar heightCalendar = Calendar.getInstance();
				activitiesCalendar.setTime(new Date());
				long endTime = activitiesCalendar.getTimeInMillis();
				// activities of the last seven days, height readings of the last two years
				activitiesCalendar.add(Calendar.DAY_OF_MONTH, -7);
				heightCalendar.add(Calendar.YEAR, -2);
				long activitiesStartTime = activitiesCalendar.getTimeInMillis();
				long heightStartTime = heightCalendar.getTimeInMillis();

				// Aggregates activity summary, steps and distance per activity segment, counting
				// only segments of at least 2 minutes.
				DataReadRequest activitiesRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_ACTIVITY_SEGMENT,
								DataType.AGGREGATE_ACTIVITY_SUMMARY)
						.aggregate(DataType.TYPE_STEP_COUNT_DELTA,
								DataType.AGGREGATE_STEP_COUNT_DELTA)
						.aggregate(DataType.TYPE_DISTANCE_DELTA,
								DataType.AGGREGATE_DISTANCE_DELTA)
						.bucketByActivitySegment(2, TimeUnit.MINUTES)
						.setTimeRange(activitiesStartTime, endTime,
								TimeUnit.MILLISECONDS).build();
				DataReadRequest heightRequest = new DataReadRequest.Builder()
						.read(DataType.TYPE_HEIGHT)
						.setTimeRange(heightStartTime, endTime,
								TimeUnit.MILLISECONDS).build();

				format = new SimpleDateFormat(
						GoogleFitConstants.DATE_FORMAT);
				fitActivitiesResult = Fitness.HistoryApi
						.readData(GoogleFitConstants.mClient, activitiesRequest)
						.await();
				fitHeightResult = Fitness.HistoryApi
						.readData(GoogleFitConstants.mClient, heightRequest)
						.await();

			} catch (Exception e) {

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity.getApplicationContext(),
								"Sorry we cannot read your data", Toast.LENGTH_LONG)
								.show();
					}
				});
				return;

			}

			try {

				if (fitHeightResult.getDataSet(DataType.TYPE_HEIGHT) != null) {

					Log.i(TAG, "----> Height not null "
							+ fitHeightResult.getDataSet(DataType.TYPE_HEIGHT));
					// Takes the last height data point in the result.
					int iHeightData = (fitHeightResult.getDataSet(
							DataType.TYPE_HEIGHT).getDataPoints().size()) - 1;
					Log.i(TAG,
							"----> Height not null "
									+ (fitHeightResult
											.getDataSet(DataType.TYPE_HEIGHT)
											.getDataPoints()
											.get(iHeightData)
											.getValue(Field.FIELD_HEIGHT)));

					height = Double.valueOf(""
							+ (fitHeightResult
									.getDataSet(DataType.TYPE_HEIGHT)
									.getDataPoints().get(iHeightData)
									.getValue(Field.FIELD_HEIGHT)));
					// Height is stored as a string, read back and converted to feet and inches for
					// display.
					savePreferences("displayPrefs", "googleFitDataHeight", height + "");
					String heightInMeterStr = PreferenceHelper
							.getStringPreference(mActivity, "displayPrefs",
									"googleFitDataHeight", "");
					float height = Float.parseFloat(heightInMeterStr + "");

					if (heightInMeterStr != null
							&& !heightInMeterStr.equalsIgnoreCase("")) {
						String heightInFtInc = convertMetersToFeetInchesString(height);
						savePreferences("displayPrefs", "googleFitDataHeightFtInches",
								heightInFtInc);
					}

				}
			} catch (Exception e) {

			}
			try {
				if (fitActivitiesResult.getBuckets()
						.size() > 0) {
					for (Bucket bucket : fitActivitiesResult
							.getBuckets()) {

						Fitobject fitobject = new Fitobject();
						fitobject.ActivityCode = -1;

						try{
							fitobject.Activityname = bucket.getActivity();

							Log.i(TAG, "---->\tgetActivity: " + bucket.getActivity());
						}catch (Exception e){
							e.printStackTrace();
						}

						// Start and end times are kept as milliseconds and as text in
						// GoogleFitConstants.DATE_FORMAT.
						fitobject.startTimeInMillis = bucket.getStartTime(TimeUnit.MILLISECONDS);
						fitobject.endTimeInMillis = bucket.getEndTime(TimeUnit.MILLISECONDS);
						fitobject.startTime = format.format(bucket.getStartTime(TimeUnit.MILLISECONDS));
						fitobject.endTime = format.format(bucket.getEndTime(TimeUnit.MILLISECONDS));

						Log.i(TAG, "---->\tActivityName: " + fitobject.Activityname);
						// idle and driving segments are not imported
						if("still".equals(fitobject.Activityname) || "unknown".equals(fitobject.Activityname) || "in_vehicle".equals(fitobject.Activityname)){
							continue;
						}
						for (DataSet dataSet : bucket.getDataSets()) {

							if (dataSet.getDataPoints().size() > 0) {

								fitobject = dumpDataSet(dataSet,fitobject);

							}

						}



						// Each remaining bucket becomes one entry in the shared application list.
						getGoogleFitActivityList().add(fitobject);
					}

				}
			} catch (Exception e) {
				try {
					Log.e(TAG, "----->Error " + e.getMessage());

				} catch (Exception e1) {

					Toast.makeText(mActivity.getApplicationContext(),
							"Sorry we cannot read your data", Toast.LENGTH_LONG)
							.show();

				}

			}

		}

		@Override
		protected Boolean doInBackground(String... params) {

			readData();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The connect screen opens with permission and the number of activities found. It
			// stays closed when none were found.
			if (getGoogleFitActivityList() != null && getGoogleFitActivityList().size() > 0) {
				int iCount = getGoogleFitActivityList().size();
				ShowGoogleFitConnectActivity(true, iCount);
				Log.i(TAG, "---->tActivityList size: "
						+ getGoogleFitActivityList().size());
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The shared list is cleared on the UI thread before the read starts.
			getGoogleFitActivityList().clear();
			super.onPreExecute();
		}
	}

	/**
	 * Plays the tick animation on the current day of the profile row's pager. It needs mAdapter
	 * from initProfileRow and the duplicate view from the profile row. If either is missing, the
	 * card is marked for reveal, the list scrolls to the card and showcard is cleared. Exceptions
	 * are swallowed.
	 */
	public void start_tickanimation() {
		try {
			mAdapter.getAnimatedView();

			if (ViewPageAdapter.animatorDuplicate == null) {

			}

			if (mAdapter.View_animator == null) {
			}

			if (mAdapter.View_animator != null
					&& ViewPageAdapter.animatorDuplicate != null) {

				ViewPageAdapter.animatorDuplicate
						.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) ViewPageAdapter.animatorDuplicate
						.getLayoutParams();
				int[] viewPosition = new int[2];
				mAdapter.View_animator
						.getLocationOnScreen(viewPosition);
				int[] dupViewPosition = new int[2];
				ViewPageAdapter.animatorDuplicate
						.getLocationOnScreen(dupViewPosition);

				// place the duplicate exactly over the animated view
				mParams.setMargins(
						(viewPosition[0] - dupViewPosition[0]),
						(viewPosition[1] - dupViewPosition[1])
								+ 1, 1, 1);
				ViewPageAdapter.animatorDuplicate.setLayoutParams(mParams);

				Animation tickscale = AnimationUtils.loadAnimation(context,
						R.anim.week_tick_scale_anim);
				tickscale.setAnimationListener(new tickanimation(
						mAdapter.View_animator));
				// Cleared here, so a later checkLevelUp(Bundle) no longer requests a reveal.
				cardAnimationGuard = false;

				ViewPageAdapter.animatorDuplicate.startAnimation(tickscale);

			} else {
				istLoading = true;
				timeLineFeedAdapter.notifyDataSetChanged();
				homeList.smoothScrollToPosition(3);
				showcard = false;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Wires the sticky header buttons to the same actions as the section header: track menu,
	 * rewards page and connect menu.
	 */
	public void setButtonListeners() {

		((TextView) sticky_header.findViewById(R.id.track_sticky))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						showQAVertical(v);

					}

				});

		((TextView) sticky_header.findViewById(R.id.earn_sticky))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						homeList.setSelection(0);
						try {
							getDataLayer().getWeightList().size();
						} catch (Exception e) {

						}

						((ContainerActivity) mActivity)
								.navigateToRewardPage();
					}

				});
		((TextView) sticky_header.findViewById(R.id.share_sticky))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onShowConnectOptions(v);

					}

				});

	}

	/**
	 * Like setUnclaimedAchivement, but also plays the mPoints button animation. mSessionmUser must
	 * not be null here. From API 11 on, the options menu is invalidated so it can redraw the
	 * count.
	 */
	public void setCustomUnclaimedAchivement(Activity context) {
		boolean displayMpoints = PreferenceHelper.getBooleanPreference(context, "displayPrefs", "mPoints");

		if (displayMpoints) {

			int unclaimedCount = mSessionmUser
					.getUnclaimedAchievementCount();
			if (unclaimedCount > 0) {
				showMPointsAnimation();
				try {
					savePreference("displayPrefs", "mPointsCount",
							unclaimedCount);
					txtUnclaimedAchivements.setVisibility(View.VISIBLE);
					txtUnclaimedAchivements.setText(unclaimedCount + "");
				} catch (Exception e) {
				}
			}

		} else {
			try {
				txtUnclaimedAchivements.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}

		}

		if (Build.VERSION.SDK_INT >= 11) {
			context.invalidateOptionsMenu();
		}
	}

	/**
	 * Owning the ad-removal SKU stores InAppPurchase and removeAds, and also turns off
	 * kippRewards.
	 */
	public void setInstantRewardPreference(boolean status) {
		savePreferences("displayPrefs", "InAppPurchase", status);
		savePreferences("displayPrefs", "removeAds", status);
		if (status) {

			savePreferences("displayPrefs", "kippRewards", false);
		}
	}

	public void setSleepModulePreference(boolean status) {
		savePreferences("displayPrefs", "sleepInApp", status);
	}

	/**
	 * Updates the badge from the SessionM unclaimed count and stores it as mPointsCount. A count
	 * of 0 leaves the badge unchanged. With mPoints off, the badge is hidden. The onResume request
	 * flag is cleared either way.
	 */
	public void setUnclaimedAchivement(Activity context) {
		boolean displayMpoints = PreferenceHelper.getBooleanPreference(
				context, "displayPrefs", "mPoints");
		if (displayMpoints) {
			int unclaimedCount = 0;
			if (mSessionmUser != null)
				unclaimedCount = mSessionmUser.getUnclaimedAchievementCount();
			if (unclaimedCount > 0) {

				try {
					savePreference("displayPrefs", "mPointsCount",
							unclaimedCount);
					txtUnclaimedAchivements.setVisibility(View.VISIBLE);
					txtUnclaimedAchivements.setText(unclaimedCount + "");
				} catch (Exception e) {
				}
			}

		} else {
			try {
				txtUnclaimedAchivements.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}

		}

		callsetUnclaimedAchivement = false;

	}

	/**
	 * Refreshes the shared user from the data layer and publishes it to Factory. The existing
	 * instance is reused, so every holder sees the new info.
	 */
	public void setUser() {
		{

			Factory.setCurrentActivity(mActivity);

			DataLayer datalayer = getDataLayer();
			if (user == null) {
				user = new com.zaltato.client.android.entities.User();

			}
			user.setUserInfo(datalayer.getUserInfo());
			user.setLevelInfo(datalayer.getLevelInfo());
			
			Factory.setUser(user);

		}

	}

	/**
	 * Reads the profile picture size used for Facebook avatar URLs. Failures leave both values at
	 * 0.
	 */
	public void setUserAvatarWidthAndHeight() {
		try {
			int[] dimensions = Funcs.getProfilePicResolution(mActivity);
			avatarImageWidth = dimensions[0];
			avatarImageHeight = dimensions[1];

		} catch (Exception e) {
		}

	}

	public void setWaterIntakePreference(boolean status) {
		savePreferences("displayPrefs", "waterIntakeInApp", status);
	}

	public void unregisterForUpdate() {
		try {
			dbThread.activityIsRegistered = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Runs in the level-up task's background thread. It refreshes user and level info from the
	 * server for the stored uuid, rebuilds the user, stores the week workout string and this
	 * week's XP, then broadcasts to MyWidgetProvider so the widget can redraw.
	 */
	public void updateLevelUpQueries() {

		profileForUserId = showProfileForUserId();

		getDataLayer().updateUserInfo(profileForUserId);
		getDataLayer().updateLevelInfo(profileForUserId);

		DataLayer datalayer = getDataLayer();
		if (user == null) {
			user = new com.zaltato.client.android.entities.User();
		}
		user.setUserInfo(datalayer.getUserInfo());
		user.setLevelInfo(datalayer.getLevelInfo());

		PreferenceHelper.putStringPreference(context,
				"UserPreferences",
				UserPreferencesConstants.WEEK_WORKOUT_STRING,
				user.getUserInfo().weekWorkoutString);

		PreferenceHelper.putIntPPreference(context,
				"UserPreferences",
				UserPreferencesConstants.LAST_WEEK_XP,
				user.getLevelInfo().thisWeekXP);

		Intent intent = new Intent(context, MyWidgetProvider.class);

		mActivity.sendBroadcast(intent);

	}

	// The developer payload is read but not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	/**
	 * Builds only the debug text mPointsMsg. It appears later in the testers' mPoints dialog.
	 * Nothing is shown here.
	 */
	public void writeAchivementsDetails(Activity context) {
		boolean displayMpoints = PreferenceHelper.getBooleanPreference(
				context, "displayPrefs", "mPoints");
		if (displayMpoints)
			if (mSessionmUser != null) {
				String sessionMUserStatus = mNxrManager
						.getSessionMUserStatus();

				if (delay == 0) {
					mPointsMsg = "post-submit-unclaimed-mpoints: "
							+ achivementValue
							+ " \n\npre-submit-unclaimed-mpoints: "
							+ unclamiedMpoints
							+ " \n\ncard-displayed-mpoints: "
							+ mPoints
							+ " \n\nsessionM-state: "
							+ sessionMUserStatus
							+ " \n\nsessionM-state: " + sessionMUserStatus;
				}

				else {
					mPointsMsg = "post-submit-unclaimed-mpoints: "
							+ achivementValue
							+ " \n\npre-submit-unclaimed-mpoints: "
							+ unclamiedMpoints
							+ " \n\ncard-displayed-mpoints: "
							+ mPoints
							+ " \n\nsessionM-state: "
							+ sessionMUserStatus
							+ " \n\ndelay: " + delay;
				}
			}

	}


    /**
     * Animation listener for the tick. At the start it plays the sound and clears the day image.
     * At the end it places the tick mark, triggers the card reveal and fires three particle
     * bursts.
     */
    class tickanimation implements Animation.AnimationListener {
        public View view;

        tickanimation(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            mAdapter.animatorDuplicate.setVisibility(View.GONE);
            ((ImageView) view)
                    .setImageDrawable(context.getResources().getDrawable(
                            R.drawable.ic_tick_mark));
            // Setting istLoading before notifying makes getView start the card reveal animation.
            istLoading = true;
            timeLineFeedAdapter.notifyDataSetChanged();
            showcard = false;
            // Each system allows up to 200 particles living 10 seconds and emits 25 per second for
            // 2 seconds. The left, center and right angle ranges are 0 to 90, 45 to 135 and 90 to
            // 180 degrees, so the three sprays cross toward the middle.
            rightp = new ParticleSystem(getActivity(), 200, R.drawable.blue_particle, 10000);
            rightp.setSpeedModuleAndAngleRange(0f, 0.3f, 90, 180);
            rightp.setRotationSpeed(144);
            rightp.setAcceleration(0.00005f, 90);
            rightp.emit(getActivity().findViewById(R.id.emiter_top_right), 25, 2000);


            centerp = new ParticleSystem(getActivity(), 200, R.drawable.green_particle, 10000);
            centerp.setSpeedModuleAndAngleRange(0f, 0.3f, 45, 135);
            centerp.setRotationSpeed(144);
            centerp.setAcceleration(0.00005f, 90);
            centerp.emit(getActivity().findViewById(R.id.emiter_top_center), 25, 2000);


            leftp = new ParticleSystem(getActivity(), 200, R.drawable.orange_particle, 10000);
            leftp.setSpeedModuleAndAngleRange(0f, 0.3f, 0, 90);
            leftp.setRotationSpeed(144);
            leftp.setAcceleration(0.00005f, 90);
            leftp.emit(getActivity().findViewById(R.id.emiter_top_left), 25, 2000);

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {
            // The sound plays when showsounds is on (it defaults to true) or when keySound forces
            // it.
            if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs",
                    "showsounds", true) || keySound) {
                mediaPlayer2.start();

            }
            ((ImageView) view).setImageDrawable(null);
            mAdapter.animatorDuplicate.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches the user's email addresses. A corporate address stores EmailCoworkers and
     * ShowCoworkersActivity, which the connect menu uses for the coworker leaderboard.
     */
    protected class GetEmailAddressListAsyncTask extends AsyncTask<Void, Void, ArrayList<EmailAddress>> {
        boolean showCompanyLeaderBoard = false;

        @Override
        protected ArrayList<EmailAddress> doInBackground(Void... params) {
            return new Model(mActivity).getEmailPreferenceList();
        }

        @Override
        protected void onPostExecute(ArrayList<EmailAddress> result) {
            if (result != null) {
                try {
                    savePreferences("checkedCorporateEmail", true);
                    for (int i = 0; i < result.size(); i++) {
                        EmailAddress email = result.get(i);
                        if (email.isCorporation) {
                            savePreferences("EmailCoworkers", email.emailAddress);
                            savePreferences("ShowCoworkersActivity", true);
                            showCompanyLeaderBoard = true;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Orders feed entries by id text.
     */
    public class BannerComparator implements Comparator<ActivityFeed> {


        @Override
        public int compare(ActivityFeed lhs, ActivityFeed rhs) {
            return lhs.id.compareTo(rhs.id);
        }
    }


    /**
     * Appends the page of activities older than lastActivityStartTime. Activities already present
     * (same exerciseId) and banners already present (same id) are skipped, and other types in the
     * page are ignored.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        int feedSizeBefore = 0;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String uuid = PreferenceHelper.getStringPreference(mActivity,
                        "UserPreferences",
                        "uuid", "");

                boolean isProfilePicUpdated = PreferenceHelper.getBooleanPreference(
                        mActivity, "Socialize", "profilePicUpdated", false);

                boolean mPoint = PreferenceHelper.getBooleanPreference(mActivity,
                        "displayPrefs", "mPoints");
                // ViewTimelinePast is posted only when mPoints are enabled.
                if (mPoint) {
                    mNxrManager.postEvent("ViewTimelinePast");
                }
                if (lastActivityStartTime == null)
                    lastActivityStartTime = getLastStartTime();

                unixTime = Funcs.convertDateToUnixTimeStamp(lastActivityStartTime);

                String json = getDataLayer().getActivityFeedList(uuid, unixTime);

                if (isProfilePicUpdated) {
                    try {
                        getDataLayer().updateUserInfoOnly(uuid);
                        setUser();
                    } catch (Exception e) {

                    }
                }


                feedSizeBefore = activityFeedList.size();
                ArrayList<ActivityFeed> tempList = getDataLayer()
                        .parseTimeLineFeed(json);

                Collections.sort(tempList, new CustomComparator());


                try {

                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).type
                                .equals("activity")) {

                            boolean add = true;
                            try {
                                for (ActivityFeed feed : activityFeedList) {
                                    if (tempList.get(i).exerciseId != null && tempList
                                            .get(i).exerciseId.equals(feed.exerciseId)) {
                                        add = false;
                                    }
                                }
                                if (add) {
                                    activityFeedList
                                            .add(tempList.get(i));
                                    // The cursor moves to each newly added activity, so the next
                                    // page starts after the last one added.
                                    lastActivityStartTime = tempList.get(i).startTime;
                                }
                            } catch (Exception e) {


                            }
                        } else if (tempList.get(i).type
                                .equals("banner")) {

                            boolean add = true;
                            try {
                                for (ActivityFeed feed : activityFeedList) {

                                    if (tempList.get(i).id
                                            .equals(feed.id)) {
                                        add = false;
                                    }
                                }
                                if (add) {
                                    activityFeedList
                                            .add(tempList.get(i));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }


            } catch (Exception ex) {
                ex.printStackTrace();

            }
            int newFeedSize = activityFeedList.size();
            // adjust reload threshold to 3/4 (75%) of the newly loaded items
            int currentReloadThreshold = newFeedSize - feedSizeBefore;
            int reloadFactor = currentReloadThreshold / 4;
            currentReloadThreshold = reloadFactor * 3;
            reloadThreshold = feedSizeBefore + currentReloadThreshold;

            // Cleared in the background thread, before onPostExecute rebuilds the adapter.
            isLoadDataTaskInProgress = false;
            if (isCancelled()) {

            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Call onLoadMoreComplete when the LoadMore task, has finished
            ((LoadMoreListView) homeList).onLoadMoreComplete();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is rebuilt only when the list has entries beyond the rows currently
            // shown, which include the three header rows.
            int shownCount = timeLineFeedAdapter.getCount();
            if (activityFeedList.size() + 3 > shownCount) {

                // insert a native ad card every 8 items beyond the ones already shown
                try {
                    int jump = 8;

                    // Ads are inserted only at positions not shown yet. The loop bound is read
                    // again as the list grows. For example, with 43 rows shown and 60 entries,
                    // positions 8 to 40 are skipped and ads go in at 48 and 56.
                    for (int i = 0; i < activityFeedList.size() / 8; i++) {

                        if (jump < shownCount) {
                        } else {
                            ActivityFeed feed = new ActivityFeed();
                            feed.type = "FBAd";
                            feed.exerciseId = "xxxx";
                            feed.firstName = user.getUserInfo().firstName;
                            feed.id = "xxxx";
                            feed.secondsExercised = "600";
                            feed.userId = user.getUserInfo().userID;
                            feed.nativeAd = showNativeAd(feed);
                            activityFeedList.add(jump, feed);
                            Log.d("timeline feed", "------->add POsition" + jump);
                        }

                        jump = jump + 8;
                    }
                } catch (Exception ex) {
                    Log.d("activityFeed ad erro", "------>error comes while add feed=" + ex.getMessage());
                }
                customFeedList = prepareItems();

                timeLineFeedAdapter = new MyPinnedSectionListAdapter(mActivity,
                        android.R.layout.simple_list_item_1, android.R.id.text1,
                        customFeedList);
                homeList.setAdapter(timeLineFeedAdapter);

                // Restores the scroll position after the new adapter is set, keeping the row's top
                // offset when that row is still laid out.
                if (currentVisibleItem > 0) {
                    View view = homeList.getChildAt(currentVisibleItem);

                    int top = (view == null) ? 0 : view.getTop();
                    homeList.setSelectionFromTop(currentVisibleItem, top);

                }

                timeLineFeedAdapter.notifyDataSetChanged();
            }
            ((LoadMoreListView) homeList).onLoadMoreComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the summary card. The response is parsed in the background and again in
     * onPostExecute. On an HTTP error the exception message is returned in its place, and the
     * second parse then fails silently.
     */
    private class GetSummaryCardTask extends AsyncTask<Void, Void, String> {
        String response;


        public GetSummaryCardTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {


                String SUMMARY_API_ENDPOINT = APIConstants.API_ENDPOINT
                        + "timeline/summary";


                try {
                    response = WebServiceHelper.INSTANCE.getFromWebService(
                            SUMMARY_API_ENDPOINT, true);

                    if (response != null) {
                        summaryCard = getDataLayer().parseSummaryCard(response);
                    }


                } catch (HttpResponseException e) {
                    response = e.getMessage();
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.hideActionBarProgress();
                }
            } catch (Exception ex) {

            }

            if (result != null) {
                try {
                    summaryCard = getDataLayer().parseSummaryCard(result);
                } catch (Exception ex) {

                }
            }


        }

        @Override
        protected void onPreExecute() {


        }
    }


    /**
     * Full feed reload. It parses the server feed, puts the local winnings card first and adds
     * prompt cards. onPostExecute then inserts ad cards and rebuilds the list.
     */
    private class GetTimeLineFeedTask extends AsyncTask<Void, Void, Boolean> {

        private int index = 0;
        private int top = 0;

        public GetTimeLineFeedTask() {
        }

        public GetTimeLineFeedTask(int index, int top) {
            this.index = index;
            this.top = top;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {


                String uuid = PreferenceHelper.getStringPreference(mActivity,
                        "UserPreferences",
                        "uuid", "");

                boolean isProfilePicUpdated = PreferenceHelper.getBooleanPreference(
                        mActivity, "Socialize", "profilePicUpdated", false);

                // The pending bonus is awarded only while cardAnimationGuard is set. The flag is
                // cleared first, so it is awarded once.
                if (UserPreferencesConstants.MEDIA_BRIX_BONUS) {
                    if (cardAnimationGuard) {

                        UserPreferencesConstants.MEDIA_BRIX_BONUS = false;

                        bonusPointsForMediaBrixActivity();
                        updateWinning(mediaBrixPoint);
                    }
                }

                String json = getDataLayer().getActivityFeedList(uuid, false);


                // After a profile picture change, user and level info are reloaded before the feed
                // uses the names and images.
                if (isProfilePicUpdated) {
                    try {
                        getDataLayer().updateUserInfoOnly(uuid);
                        setUser();
                        DataLayer dataLayer = getDataLayer();
                        dataLayer.updateUserInfo(uuid);
                        dataLayer.updateLevelInfo(uuid);

                        if (user == null)
                            user = new com.zaltato.client.android.entities.User();
                        user.setUserInfo(dataLayer.getUserInfo());
                        user.setLevelInfo(dataLayer.getLevelInfo());
                    } catch (Exception e) {

                    }
                }

                winning = getWinningDetails();

                activityFeedList = getDataLayer()
                        .parseTimeLineFeed(json);

                Collections.sort(activityFeedList);


                // The server copy of the latest workout is removed and a card built from the
                // stored winnings is put at index 0, marked istFeed, so that workout shows the
                // winnings card.
                if (winning != null) {

                    String exerciseID = winning.exerciseID;

                    // replace the server copy of the latest workout with the local winning details
                    for (ActivityFeed feed : activityFeedList) {
                        if (feed.type.equals("activity") && feed.exerciseId.equals(exerciseID)) {
                            activityFeedList.remove(feed);
                            break;
                        }
                    }

                    if (winning != null) {

                        ActivityFeed feed = new ActivityFeed();

                        feed.endTime = winning.endTime;
                        feed.exerciseActivity = winning.exerciseName;
                        feed.exerciseId = winning.exerciseID;

                        feed.firstName = user.getUserInfo().firstName;
                        feed.id = winning.exerciseID;
                        // Holds the winnings minute count. The winnings card multiplies it by 60
                        // before formatting.
                        feed.secondsExercised = "" + winning.numberOfMinutesExercised;


                        feed.imageLink = user.getUserInfo().fbImageUrl;
                        feed.istFeed = true;
                        feed.startTime = winning.startTime;
                        feed.type = "activity";
                        feed.userId = user.getUserInfo().userID;
                        activityFeedList.add(0, feed);
                    }

                }


                // Prompt cards go in fixed places. The log card at index 3 is added when there are
                // more than 4 entries, and the track card at index 7 when there are more than 8.
                // For example, 10 entries become 12.
                if (activityFeedList.size() > 4) {
                    ActivityFeed feed = new ActivityFeed();
                    feed.type = "newCardLog";
                    feed.exerciseId = "xxxx";
                    feed.firstName = user.getUserInfo().firstName;
                    feed.id = "xxxx";
                    feed.secondsExercised = "600";
                    feed.userId = user.getUserInfo().userID;
                    activityFeedList.add(3, feed);
                }

                if (activityFeedList.size() > 8) {
                    ActivityFeed feed = new ActivityFeed();
                    feed.type = "newCardTrack";
                    feed.exerciseId = "xxxx";
                    feed.firstName = user.getUserInfo().firstName;
                    feed.id = "xxxx";
                    feed.secondsExercised = "600";
                    feed.userId = user.getUserInfo().userID;
                    activityFeedList.add(7, feed);
                }


            } catch (Exception ex) {

            }

            // The summary card is fetched on the same background thread after the feed, even when
            // the feed part failed.
            String SUMMARY_API_ENDPOINT = APIConstants.API_ENDPOINT
                    + "timeline/summary";

            String response = "";
            try {
                response = WebServiceHelper.INSTANCE.getFromWebService(
                        SUMMARY_API_ENDPOINT, true);
                if (response != null) {
                    summaryCard = getDataLayer().parseSummaryCard(response);
                }

            } catch (HttpResponseException e) {
                response = e.getMessage();
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            refreshLayout.setRefreshing(false);
            super.onPostExecute(result);


            // insert a native ad card every 8 items
            int jump = 8;

            try {
                // Ads go in every 8 entries, and the loop bound is read again as ads are added.
                // For example, 12 entries get one ad at 8. 16 entries get ads at 8 and 16.
                for (int i = 0; i < activityFeedList.size() / 8; i++) {

                    Log.e("timeline feed", "------->add added top" + activityFeedList.size() / 8);

                    ActivityFeed feed = new ActivityFeed();
                    feed.type = "FBAd";
                    feed.exerciseId = "xxxx";
                    feed.firstName = user.getUserInfo().firstName;
                    feed.id = "xxxx";
                    feed.secondsExercised = "600";
                    feed.userId = user.getUserInfo().userID;
                    feed.nativeAd = showNativeAd(feed);
                    activityFeedList.add(jump, feed);
                    jump = jump + 8;
                }
            } catch (Exception ex) {

            }
            try {
                populateTimeLineFeed();
                refreshActionBarAvatar();

                // For example, 40 entries give a threshold of 30.
                reloadThreshold = activityFeedList.size() / 4 * 3;

                lastActivityStartTime = getLastStartTime();

                // Without a card to reveal, the previous scroll position comes back. Otherwise the
                // mPoints are computed, the list scrolls to the card and the tick animation is
                // started through the handler.
                if (!showcard) {
                    if (currentVisibleItem > 0) {

                        homeList.setSelection(currentVisibleItem);
                        if (currentVisibleItem > 0) {
                            sticky_header.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    getUnclaimedAchivement(mActivity);
                    homeList.smoothScrollToPosition(2);

                    handler.sendEmptyMessage(STARTANIMATION);
                    currentVisibleItem = 3;
                }

            } catch (Exception ex) {
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            refreshLayout.setRefreshing(true);

            try {
                // The Google Fit or widget prompt check runs on the UI thread before every feed
                // load.
                CheckAndStartConnectGoogleFIt();
            } catch (Exception e) {

            }

        }

    }




    /**
     * Adapter for the home list. Rows 0, 1 and 2 are the icon row, section header and profile row,
     * and every later row binds the feed entry at position - 3. getViewTypeCount returns 5, which
     * covers the largest view type value, 4.
     */
    private class MyPinnedSectionListAdapter extends ArrayAdapter<Item> {

        protected View itemForSectionRow;
        protected View itemForIconRow;

        private static final int TYPE_MAX_COUNT = 5;

        private static final int TYPE_ICON_ROW = 0;
        private static final int TYPE_SECTION_HEADER = 1;
        private static final int TYPE_PROFILE_ROW = 2;
        private static final int TYPE_UPLOAD_PROFILE_PIC = 3;
        private static final int TYPE_ITEM = 4;
        private static final int TYPE_FIRST_IETM = 4;

        private boolean isShowMyFirst = false;
        private final Activity context;
        private final List<Item> list;


        public MyPinnedSectionListAdapter(Activity context,
                                            int resource, int textViewResourceId,List<Item> list) {
            super(context, resource, textViewResourceId,list);

            this.context = context;
            this.list = list;
            isShowMyFirst =false;


        }

        /**
         * Tabs get empty content views. The ViewPager shows the actual pages.
         */
        private void AddTab(Context context, TabHost tabHost, TabHost.TabSpec tabSpec) {

            tabSpec.setContent(new TabFactory(context));
            tabHost.addTab(tabSpec);
        }

        /**
         * Fills the ad card from the loaded native ad. Nothing happens when the ad is missing. The
         * view tags hold the image URLs, so a recycled row does not show another ad's image.
         */
        private void SetFBAdValues(ViewHolder holder, ActivityFeed activityFeed){
            if(activityFeed.nativeAd != null){
                holder.FBAdTxtSocialContext.setText(activityFeed.nativeAd.getAdSocialContext());
                holder.FBAdBtAction.setText(activityFeed.nativeAd.getAdCallToAction());
                holder.FBAdBtAction.setVisibility(View.VISIBLE);
                holder.FBAdTxtTitle.setText(activityFeed.nativeAd.getAdTitle());
                holder.FBAdTxtBody.setText(activityFeed.nativeAd.getAdBody());

                NativeAd.Image adIcon = activityFeed.nativeAd.getAdIcon();

                if (adIcon != null) {
                    holder.FBAdIcon.setTag(adIcon.getUrl());
                }

                ImageLoader.getInstance().displayImage(adIcon.getUrl(), holder.FBAdIcon, largeImageLoaderDefaultOptions);
                ImageLoader.getInstance().loadImage(adIcon.getUrl(), imageLoaderDefaultOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (view.getTag() != null && view.getTag().equals(s) && (view instanceof ImageView)) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                NativeAd.Image adCoverImage = activityFeed.nativeAd.getAdCoverImage();

                int originalWidth = adCoverImage.getWidth();
                int originalHeight = adCoverImage.getHeight();

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();

                display.getMetrics(displayMetrics);

                int screenWidth  = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // Scale the cover to the screen width, capped at a third of the screen height
                int newHeight = (int)((double)(screenWidth)/(double)(originalWidth)*originalHeight);
                newHeight = Math.min(newHeight, screenHeight/3);
                holder.FBAdBannerImageround.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, newHeight));
                holder.FBAdBannerImageround.setTag(adCoverImage.getUrl());

                ImageLoader.getInstance().displayImage(adCoverImage.getUrl(),
                        holder.FBAdBannerImageround,
                        largeImageLoaderDefaultOptions);

                ImageSize targetSize = new ImageSize(screenWidth, newHeight);

                ImageLoader.getInstance().loadImage(adCoverImage.getUrl(), targetSize, largeImageLoaderDefaultOptions,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                               if (view.getTag() != null && view.getTag().equals(s) && (view instanceof ImageView)) {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                            }
                        });

                NativeAd.Rating adStartRating = activityFeed.nativeAd.getAdStarRating();
                if (adStartRating != null) {
                    holder.FBAdRating.setVisibility(View.VISIBLE);
                    holder.FBAdRating.setNumStars((int)adStartRating.getScale());
                    holder.FBAdRating.setRating((float)adStartRating.getValue());
                }else{
                    holder.FBAdRating.setVisibility(View.GONE);
                }
                // Registering the container lets the ad SDK handle taps and impressions on the
                // card.
                activityFeed.nativeAd.registerViewForInteraction(holder.FBAdContainer);

                holder.layoutContainerBanner.setVisibility(View.GONE);
                holder.FBAdContainer.setVisibility(View.VISIBLE);
            }
        }

        private View createTabView(final String text) {
            View tabView = layoutInflater.inflate(R.layout.tab_view, null);
            TextView tv = (TextView) tabView.findViewById(R.id.tab_head);
            tv.setText(text);
            return tabView;
        }

        /**
         * Colored, underlined text over the whole string.
         */
        private SpannableString getSpannedText(String text,
                                               int color) {
            SpannableString spannedText = new SpannableString("" + text);
            spannedText.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(color)), 0, text.length(), 0);
            spannedText.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            return spannedText;
        }

        /**
         * Text size from a dimension resource, the given color and optional bold, all over the
         * whole string.
         */
        private SpannableString getSpannedText(String text,
                                               int color, int size, boolean isBold) {

            SpannableString spannedText = new SpannableString(text);
            if (isBold)
                spannedText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        text.length(), 0);
            spannedText.setSpan(new AbsoluteSizeSpan(context.getResources()
                    .getDimensionPixelSize(size)), 0, text.length(), 0);
            spannedText.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(color)), 0, text.length(), 0);
            return spannedText;
        }

        /**
         * Binds the profile row: name, avatar, XP bar, level, and the week pager with its tabs. It
         * also picks the pager tab of the workout that is about to be revealed.
         */
        private void initProfileRow(Activity context,View currentView) {

            setUser();

            final TextView userName = (TextView) currentView
                    .findViewById(R.id.userName);

            final TextView xpInfo = (TextView)currentView.findViewById(R.id.xpInfo);


            try {
                userName.setText(userInfo.firstName);
            } catch (Exception e) {
                e.printStackTrace();
            }


            ImageButton imgUserAvatar = (ImageButton) currentView
                    .findViewById(R.id.imgUserAvatar);


            if(Factory.getProfilePicUrl() != null){
                imgUserAvatar.setTag(Factory.getProfilePicUrl());

                ImageLoader.getInstance().displayImage(Factory.getProfilePicUrl(), imgUserAvatar, imageLoaderDefaultOptions);

            } else {
                profilePictureLoader.SetUserAvatarImage(imgUserAvatar);
            }

            TextProgressBar mProgressBar1 = (TextProgressBar) currentView
                    .findViewById(R.id.progressBarForExpandableView);
            mProgressBar1.setProgressDrawable(context.getResources()
                    .getDrawable(R.drawable.my_progress));

            int beginVal = 0;
            int endValue = 0;
            int toBoundExp = 0;
            try {
                beginVal = user.getLevelInfo().beginningPointsThisLevel;
                endValue = user.getLevelInfo().beginningPointsNextLevel;
                toBoundExp = user.getLevelInfo().pointsToNextLevel;
            } catch (Exception e) {
                beginVal = 0;
                endValue = 0;
            }
            // The bar spans the current level. For example, a level starting at 1000 XP, a next
            // level at 1500 and 200 still needed give a maximum of 500 and progress of 300.
            final int Maxvalue = endValue - beginVal;
            mProgressBar1.setText("");
            mProgressBar1.setMax(Maxvalue);

            if(animateProgress){

                // After a level up, the label shows the level-up text and pulses at 1.5 times its
                // size, running three times in total.
                if(isUserLevelUp){
                    xpInfo.setText(Funcs.getValueFromString(R.string.MA_YouLeveledUp, mActivity.getApplicationContext()));
                    xpInfo.setTextColor(getResources().getColor(R.color.primary_green));

                    ScaleAnimation anim = new ScaleAnimation(
                            1.0f, 1.5f, // Start and end values for the X axis scaling
                            1.0f, 1.5f, // Start and end values for the Y axis scaling
                            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling


                    anim.setDuration(500);

                    // Set the animation to repeat twice
                    anim.setRepeatCount(2);

                    xpInfo.startAnimation(anim);
                    isUserLevelUp = false;
                }else{
                    xpInfo.setText(Funcs.concactString(setNumber(toBoundExp), Funcs.getValueFromString(R.string.MA_XPtoLevel, mActivity.getApplicationContext())));
                }

                // Animates from the last progress value to the new one over 5 seconds.
                // animateProgress is then cleared, so the next binding draws the bar without
                // animation.
                new ProgressBarAnimation(mProgressBar1, xpInfo, 5000, userLastProgress, user, prevLevel, mActivity.getApplicationContext())
                        .setProgress(Maxvalue - toBoundExp);

                animateProgress = false;

            } else {
                mProgressBar1.setProgress(Maxvalue - toBoundExp);
                // Remembered so that the next animated binding starts from here.
                userLastProgress = Maxvalue - toBoundExp;
                xpInfo.setText(Funcs.concactString(setNumber(toBoundExp), Funcs.getValueFromString(R.string.MA_XPNeedtoLevel, mActivity.getApplicationContext())));
            }

            TextView levelText = (TextView) currentView
                    .findViewById(R.id.levelText);
            try {
                levelText.setText(Funcs.getValueFromString(R.string.PROF_Level, mActivity.getApplicationContext()) + " " + user.getUserInfo().userLevel);
            } catch (Exception e) {
            }

            RelativeLayout profileRow = (RelativeLayout) currentView
                    .findViewById(R.id.profileRow);


            profileRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putInt("state", 0);
                    args.putString("entered_from", "Timeline");
                    ((ContainerActivity)mActivity).navigateToProfilePage(args);

                }
            });

            // A new pager adapter is created on each binding. start_tickanimation uses this latest
            // one.
            mAdapter = new ViewPageAdapter(context,
                    MainFragment.this.user, MainFragment.this.summaryCard, mActivity);

            final TabHost mTabHost = (TabHost) currentView
                    .findViewById(android.R.id.tabhost);

            final ViewPager pager = (ViewPager) currentView
                    .findViewById(R.id.myViewPager);

            pager.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.widget_main_week_page_height);

            pager.setAdapter(mAdapter);

            initialiseTabHost(context,mTabHost,pager);
            mTabHost.setCurrentTab(currentTab);

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    mTabHost.setCurrentTab(arg0);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            try {
                winning = getWinningDetails();
                // If the workout's weekday is earlier than today's, or it falls on the same day of
                // the month, the pager shows tab 2 (this week). Otherwise it shows tab 1 (last
                // week). For example, a Tuesday workout seen on Thursday shows this week.
                if(showcard && winning != null){
                    mAdapter.winningDate = winning.startTime;
                    Date thisDate = MainFragment.getStartDate(winning.startTime);
                    int weekNumber = thisDate.getDay();
                    Calendar calendar = Calendar.getInstance();
                    String month = (calendar.get(Calendar.MONTH) + 1) + "";
                    if ((calendar.get(Calendar.MONTH) + 1) < 10)
                        month = "0" + (calendar.get(Calendar.MONTH) + 1);
                    String date = calendar.get(Calendar.YEAR) + "-" + month
                            + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " "
                            + calendar.get(Calendar.HOUR) + ":"
                            + calendar.get(Calendar.MINUTE) + ":"
                            + calendar.get(Calendar.SECOND);
                    Date currWeek = MainFragment.getStartDate(date);
                    if (weekNumber < currWeek.getDay() || currWeek.getDate() == thisDate.getDate()) {
                        if(currentTab != 2){
                            currentTab = 2;
                            pager.setCurrentItem(currentTab);
                        }
                    }else{
                        if(currentTab != 1){
                            currentTab = 1;
                            pager.setCurrentItem(currentTab);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

        /**
         * Tabs in pager order: last month, last week, this week, this month. Choosing a tab moves
         * the pager, and paging selects the tab.
         */
        private void initialiseTabHost(Context context,
                                       final TabHost mTabHost, final ViewPager pager) {
            mTabHost.setup();

            AddTab(context, mTabHost,
                    mTabHost.newTabSpec("Tab1").setIndicator(createTabView(Funcs.getValueFromString(R.string.MA_LASTMONTH, mActivity.getApplicationContext()))));
            AddTab(context, mTabHost,
                    mTabHost.newTabSpec("Tab2").setIndicator(createTabView(Funcs.getValueFromString(R.string.MA_LASTWEEK, mActivity.getApplicationContext()))));
            AddTab(context, mTabHost,
                    mTabHost.newTabSpec("Tab3").setIndicator(createTabView(Funcs.getValueFromString(R.string.MA_THISWEEK, mActivity.getApplicationContext()))));
            AddTab(context, mTabHost,
                    mTabHost.newTabSpec("Tab4").setIndicator(createTabView(Funcs.getValueFromString(R.string.MA_THISMONTH, mActivity.getApplicationContext()))));

            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String arg0) {
                    currentTab = mTabHost.getCurrentTab();
                    pager.setCurrentItem(currentTab);
                }
            });
        }

        /**
         * Opens AddProfilePictureActivity when the view is tapped.
         */
        private void setLayoutClickListener(Activity context,
                                            View currentView) {

            currentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent goToAddProfile = new Intent(MyPinnedSectionListAdapter.this.context,AddProfilePictureActivity.class);
                    startActivity(goToAddProfile);
                }
            });

            }


        /**
         * Formats with grouping separators, for example 12345 as "12,345" in an English locale.
         */
        private String setNumber(int number)
        {
            String ret=number+"";
            try{
                ret=String.format("%,d", number);
            }catch(Exception e)
            {
                ret=number+"";
            }
            return ret;
        }

        /**
         * Positions 0, 1 and 2 are the fixed rows, and every later position is a feed card.
         */
        public int getItemViewType(int position) {
            if(position ==0)
                return TYPE_ICON_ROW;
            else if(position ==1)
                return TYPE_SECTION_HEADER;
            else if(position ==2)
                return TYPE_PROFILE_ROW;
            return TYPE_ITEM;
        }



		/**
		 * Binds one row by view type. A TYPE_ITEM row inflates every card layout at once, and binding
		 * shows only the one matching ActivityFeed.type. Each branch must reset the visibility of
		 * all containers, because a recycled row may have shown a different card.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = null;
			int itemViewType = getItemViewType(position);
			ViewHolder viewHolder;
			// Recycle views
			if (convertView == null) {
			
				viewHolder = new ViewHolder();

			
				switch (itemViewType) {
				
				
				case TYPE_ICON_ROW:
					if (Build.VERSION.SDK_INT < 11) {
						rowView = layoutInflater.inflate(
								R.layout.icon_row_ginger_bread, parent, false);
					} else {
						rowView = layoutInflater.inflate(R.layout.icon_row,
								parent, false);
					}
					// The static badge points to the latest icon row, and the badge is refreshed
					// unless the user has no lifetime XP.
					txtUnclaimedAchivements = (TextView) rowView
							.findViewById(R.id.unclaimedAchivements);

					setIconListeners(context, rowView);
					if (!zeroLifeTimeXP())
						setUnclaimedAchivement(context);
					break;
			
					
					
				case TYPE_SECTION_HEADER:
					rowView = layoutInflater.inflate(R.layout.section_row_header, parent, false);

					setButtonListeners(context, rowView);

					break;
					
					
					
					
				case TYPE_PROFILE_ROW:
					rowView = layoutInflater.inflate(R.layout.profile_row, parent, false);
					// The profile row's animation view becomes the duplicate that
					// start_tickanimation moves onto the current day.
					ViewPageAdapter.animatorDuplicate = rowView.findViewById(R.id.img_animation_view);

					initProfileRow(context, rowView);

					break;

				
				case TYPE_UPLOAD_PROFILE_PIC:
					break;
				// A feed row inflates every card layout at once. Binding later shows only the one
				// that matches the entry type.
				case TYPE_ITEM:
					rowView = layoutInflater.inflate(
							R.layout.main_activity_feed_list, null, false);
					viewHolder.layoutContainerFeed = (RelativeLayout) rowView
							.findViewById(R.id.layoutContainerFeed);
					viewHolder.layoutContainerBanner = (RelativeLayout) rowView
							.findViewById(R.id.layoutContainerBanner);
					viewHolder.layoutCardBanner2 = (LinearLayout) rowView
							.findViewById(R.id.cardBanner2);
					viewHolder.layoutContainerIstFeed = (LinearLayout) rowView
							.findViewById(R.id.layoutContainerIstFeed);
					viewHolder.istFeedContens = (LinearLayout) rowView
							.findViewById(R.id.istFeedContents);
					viewHolder.layoutNewCardLog = (LinearLayout) rowView
							.findViewById(R.id.NewCardLog);
					viewHolder.mPointsMsgLayout = (LinearLayout) rowView
							.findViewById(R.id.mPointsMsgLayout); 
					viewHolder.layoutNewCardTrack = (LinearLayout) rowView
							.findViewById(R.id.NewCardTrack);

					viewHolder.imgUserIcon = (ImageButton) rowView
							.findViewById(R.id.imgUserIcon);
					viewHolder.bannerImage = (ImageView) rowView
							.findViewById(R.id.bannerImage);
					viewHolder.bannerImage2 = (ImageView) rowView
							.findViewById(R.id.bannerImageround);
					viewHolder.btnLike = (CheckBox) rowView
							.findViewById(R.id.btnCustomCheckBoxLike);
					viewHolder.btnComment = (CheckBox) rowView
							.findViewById(R.id.btnComment);

					viewHolder.txtFeedTitle = (TextView) rowView
							.findViewById(R.id.txtFeedTitle);
					viewHolder.txtLikeCount = (TextView) rowView
							.findViewById(R.id.txtLikeCount);
					viewHolder.txtTimeExercised = (TextView) rowView
							.findViewById(R.id.txtTimeExercised);
					viewHolder.txtCommentCount = (TextView) rowView
							.findViewById(R.id.txtCommentCount);
					viewHolder.txtMinutesAgo = (TextView) rowView
							.findViewById(R.id.txtMinutesAgo);
					viewHolder.bannerText = (TextView) rowView
							.findViewById(R.id.bannerText);
					viewHolder.noImageText = (TextView) rowView
							.findViewById(R.id.noImageText);
					viewHolder.noImageText2 = (TextView) rowView
							.findViewById(R.id.noImageText2);

					viewHolder.txtIstFeedTitle = (TextView) rowView
							.findViewById(R.id.txtIstFeedTitle);
					viewHolder.txtIstFeedUserXp = (TextView) rowView
							.findViewById(R.id.txtIstFeedUserXp);
					viewHolder.txtIstFeedMpoints = (TextView) rowView
							.findViewById(R.id.txtIstFeedMPoints);
					viewHolder.txtMpointsMsg = (TextView) rowView
							.findViewById(R.id.txtMpointsMsg);

					viewHolder.txtIstFeedNoofMedals = (TextView) rowView
							.findViewById(R.id.txtIstFeedMedal);
					viewHolder.istFeedGvMedals = (CustomGridView) rowView
							.findViewById(R.id.gv_medals);
					viewHolder.txtIstFeedMinutesAgo = (TextView) rowView
							.findViewById(R.id.txtIstFeedMinutesAgo);
					viewHolder.txtIstFeedMpoints = (TextView) rowView
							.findViewById(R.id.txtIstFeedMPoints);
					viewHolder.btnIstFeedLike = (CheckBox) rowView
							.findViewById(R.id.btnIStFeedCustomCheckBoxLike);
					viewHolder.txtIstFeedLikeCount = (TextView) rowView
							.findViewById(R.id.txtIstFeedLikeCount);
					viewHolder.btnIstFeedComment = (CheckBox) rowView
							.findViewById(R.id.btnIstFeedComment);
					viewHolder.txtIstFeedCommentCount = (TextView) rowView
							.findViewById(R.id.txtIstFeedCommentCount);

					viewHolder.ivFeedShare = (ImageView) rowView
							.findViewById(R.id.ivFeedShare);

					// newCardLog
					viewHolder.txtIWalked = (TextView) rowView
							.findViewById(R.id.txtIWalked);
					viewHolder.txtIRan = (TextView) rowView
							.findViewById(R.id.txtIRan);
					viewHolder.txtPlayed = (TextView) rowView
							.findViewById(R.id.txtPlayed);
					viewHolder.txtIDidSome = (TextView) rowView
							.findViewById(R.id.txtIDidSome);
					// newCardTrack
					viewHolder.txtWalking = (TextView) rowView
							.findViewById(R.id.txtWalking);
					viewHolder.btStartTrack = (Button) rowView
							.findViewById(R.id.btnTrackStart);
					// FB ADs
					viewHolder.FBAdContainer = (LinearLayout) rowView
							.findViewById(R.id.FBAd_NativeLayout);
					viewHolder.FBAdBannerImageround = (ImageView) rowView
							.findViewById(R.id.nativeAdImage);
					viewHolder.FBAdBtAction = (TextView) rowView
							.findViewById(R.id.nativeAdCallToAction);
					viewHolder.FBAdIcon = (ImageView) rowView
							.findViewById(R.id.nativeAdIcon);
					viewHolder.FBAdTxtTitle = (TextView) rowView
							.findViewById(R.id.nativeAdTitle);
					viewHolder.FBAdTxtBody = (TextView) rowView
							.findViewById(R.id.nativeAdBody);
					viewHolder.FBAdTxtSocialContext = (TextView) rowView
							.findViewById(R.id.nativeAdSocialContext);
					viewHolder.FBAdRating = (RatingBar) rowView
							.findViewById(R.id.nativeAdStarRating);
					break;
				}
				rowView.setTag(viewHolder);
				
				// The like buttons carry the feed entry for this position, both on creation and on
				// reuse. The click handlers and TopicGetListener read the entry from them.
				if (itemViewType == TYPE_ITEM) {
					try {
						viewHolder.btnLike.setTag(activityFeedList
								.get(position - 3));
						viewHolder.btnIstFeedLike.setTag(activityFeedList
								.get(position - 3));
					} catch (Exception ex) {
					}
				}
				

			} else {
				rowView = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
				if (itemViewType == TYPE_ITEM) {
					try {
						viewHolder.btnLike.setTag(activityFeedList
								.get(position - 3));
						viewHolder.btnIstFeedLike.setTag(activityFeedList
								.get(position - 3));
					} catch (Exception ex) {
					}
				}
				

			}
			// The ad container is hidden first. Only the FBAd branch shows it again.
			if (viewHolder.FBAdContainer != null)
				viewHolder.FBAdContainer.setVisibility(View.GONE);

			if (itemViewType == TYPE_ITEM) {

				ActivityFeed activityFeed;
				try {

					activityFeed = activityFeedList.get(position - 3);

					viewHolder.position = position;

					// A banner with a label uses the labelled layout. An empty label uses the
					// round banner layout.
					if (activityFeed.type.equals("banner")) {

						if (!activityFeed.label.equals("")) {
							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerBanner
									.setVisibility(View.VISIBLE);

							viewHolder.bannerImage = (ImageView) rowView
									.findViewById(R.id.bannerImage);
							// The image URL is the settings image base plus the entry's image
							// link.
							String imageUrl = Factory.getApplicationSettings().webLocationOfImages
									+ activityFeed.imageLink;

							try {
									viewHolder.bannerText.setText(activityFeed.label);
									viewHolder.bannerImage.setTag(imageUrl);
                                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.bannerImage, largeImageLoaderDefaultOptions);
									final ViewHolder holder = viewHolder;
									ImageLoader.getInstance().loadImage(imageUrl,new ImageSize(requiredImageWidth, requiredImageHeight) ,largeImageLoaderDefaultOptions,new
												SimpleImageLoadingListener(){

													@Override
													public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage){
														// The loaded image is shown only if the view's tag
														// still holds this URL. Otherwise the no-image text
														// shows in its place.
														if (holder.bannerImage.getTag()!= null && holder.bannerImage.getTag().equals(imageUri)) {
															holder.noImageText.setVisibility(View.GONE);
															holder.bannerImage.setImageBitmap(loadedImage);
															holder.bannerImage.setVisibility(View.VISIBLE);
														}
														else {
															holder.bannerImage.setVisibility(View.GONE);
															holder.noImageText.setVisibility(View.VISIBLE);
														}
													}
												});

								viewHolder.layoutContainerBanner
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												final String linkURL = activityFeed.linkURL;

												if (!FlurryHelper
														.isSessionActive()) {
													FlurryHelper.startSession(mActivity);
												}
												Map<String, String> event = new HashMap<String, String>();
												event.put("type", "Banner ");
												event.put("URL", linkURL);
												FlurryHelper.logEvent("A:TimelineElementTapped", event);

												// Click routing is checked in order: Play Store
												// links, the second store link, any other http link,
												// then invitefriends and tutorial keywords. Because
												// http is checked before the keywords, keywords
												// apply only to links that are not http.
												if (linkURL
														.contains("https://play.google.com/")
														|| linkURL
																.contains("http://play.google.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													launchGPlayApp(linkURL);
												}

												else if (linkURL
														.contains("http://www.amazon.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													Funcs.openUrl(
															mActivity,
															linkURL);
												}

												else if (linkURL
														.contains("http")) {

									 Funcs.openUrl(mActivity, linkURL);

												} else if (linkURL
														.toLowerCase()
														.contains("invitefriends")) {
													
													// The invite dialog re-checks the bonus flags when
													// dismissed, so bonuses for invites sent from it are
													// awarded right away.
													inviteFriendsDialog = new InviteFriendsDialog(
															mActivity,
															handler,
															userInfo,
															new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(
																		DialogInterface dialog) {
																	checkForPostsAndBonusPointsToBeGiven();
																}
															});
													inviteFriendsDialog.activity = mActivity;
													inviteFriendsDialog.show();
												}

												else if (linkURL
														.toLowerCase()
														.contains("tutorial"))
													displayDialog();

											}
										});

							} catch (Exception ex) {

							}

						}

						else {

							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2
									.setVisibility(View.VISIBLE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);

							viewHolder.bannerImage2 = (ImageView) rowView
									.findViewById(R.id.bannerImageround);

							String imageUrl = Factory.getApplicationSettings().webLocationOfImages
									+ activityFeed.imageLink;

							try {
								viewHolder.bannerImage2.setTag(imageUrl);
								ImageLoader.getInstance().displayImage(imageUrl, viewHolder.bannerImage2,largeImageLoaderDefaultOptions);

								final ViewHolder holder = viewHolder;
								ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(requiredImageWidth, requiredImageHeight),largeImageLoaderDefaultOptions,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
												if (holder.bannerImage2 .getTag() != null && holder.bannerImage2.getTag().equals(imageUri)) {
													holder.noImageText2.setVisibility(View.GONE);
													holder.bannerImage2.setImageBitmap(loadedImage);
													holder.bannerImage2.setVisibility(View.VISIBLE);
												} else {
													holder.bannerImage2.setVisibility(View.GONE);
													holder.noImageText2.setVisibility(View.VISIBLE);

												}
											}
										});

								viewHolder.layoutCardBanner2
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												final String linkURL = activityFeed.linkURL;

												if (!FlurryHelper
														.isSessionActive()) {
													FlurryHelper.startSession(mActivity);
												}
												Map<String, String> event = new HashMap<String, String>();
												event.put("type", "Banner ");
												event.put("URL", linkURL);
												FlurryHelper.logEvent("A:TimelineElementTapped", event);

												if (linkURL
														.contains("https://play.google.com/")
														|| linkURL
																.contains("http://play.google.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													launchGPlayApp(linkURL);
												}

												else if (linkURL
														.contains("http://www.amazon.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													Funcs.openUrl(
															mActivity,
															linkURL);
												}

												else if (linkURL
														.contains("http")) {
												Funcs.openUrl(mActivity, linkURL);
												} else if (linkURL
														.toLowerCase()
														.contains(
																"invitefriends")) {
													inviteFriendsDialog = new InviteFriendsDialog(
															mActivity,
															handler,
															userInfo,
															new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(
																		DialogInterface dialog) {
																	checkForPostsAndBonusPointsToBeGiven();
																}
															});
													inviteFriendsDialog.activity = mActivity;
													inviteFriendsDialog.show();
												}

										else if (linkURL.toLowerCase().contains("tutorial"))
											displayDialog();

											}
										});

							} catch (Exception ex) {

							}

						}

					} else {
						// The winnings card, which GetTimeLineFeedTask put first. It reads the
						// winning field, which must be loaded.
						if (activityFeed.istFeed) {

							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.VISIBLE);
							viewHolder.layoutContainerBanner
									.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);

							final ViewHolder holder = viewHolder;

							// The shared animation reveals the card contents. At the end it counts
							// today's workouts and sets the mPoints message and amount.
							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									viewHolder.istFeedContens
											.setVisibility(View.VISIBLE);
									istLoading = false;
									homeList.smoothScrollToPosition(3);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									maxActivityCountCheck();

									viewHolder.istFeedContens
											.setVisibility(View.VISIBLE);
									istLoading = false;

									if (maxMPoints) {
                                       if(  !mSessionmUser.isRegistered()) {
										viewHolder.txtMpointsMsg
												.setVisibility(View.VISIBLE);
                                           viewHolder.mPointsMsgLayout.setVisibility(View.VISIBLE);
									}else {
                                           viewHolder.txtMpointsMsg
                                                   .setVisibility(View.GONE);
                                           viewHolder.mPointsMsgLayout.setVisibility(View.GONE);
                                       }


								}else{

										viewHolder.txtMpointsMsg
												.setVisibility(View.GONE);
                                       viewHolder.mPointsMsgLayout.setVisibility(View.GONE);

								}

									// MPoints check
									if (isTester || isVisibleforall){

										if (isTester)
											;
										if (isTester || isVisibleforall) {

											// An amount from 5 to 75 is shown as a number.
											// Anything else shows "*" with the label.
											if (mPoints <= 75 && mPoints >= 5)
										viewHolder.txtIstFeedMpoints
										.setText(getSpannedText(
												mPoints+ " "
												+ Funcs.getValueFromString(
														R.string.MA_mPOINTS,
														mActivity
																.getApplicationContext()),
												R.color.primary_green));
										else
											viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													"* "
													+ Funcs.getValueFromString(
															R.string.MA_mPOINTS,
															mActivity
																	.getApplicationContext()),
													R.color.primary_green));

										}
										else {
											viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													Funcs.getValueFromString(
															R.string.MA_mPOINTS,
															mActivity
																	.getApplicationContext()),
													R.color.primary_green));

										}
									}else {

										writeAchivementsDetails(mActivity);

										viewHolder.txtIstFeedMpoints
												.setText(getSpannedText(
														Funcs.getValueFromString(
																R.string.MA_mPOINTS,
																mActivity
																		.getApplicationContext()),
														R.color.primary_green));

									}


								}
							});

							// While a reveal is pending, the contents stay invisible until the
							// animation starts.
							if (showcard)
								viewHolder.istFeedContens.setVisibility(View.INVISIBLE);

							if (istLoading)
								viewHolder.istFeedContens.startAnimation(animation);
							// The previous entity lookup for this recycled row is cancelled, so
							// its result cannot overwrite this entry.
							if (viewHolder.listener != null)
								viewHolder.listener.cancel();

							String exerciseType = activityFeed.exerciseActivity;
							try {
								viewHolder.txtIstFeedTitle
										.setTag(activityFeed.firstName);
							} catch (Exception ex) {

							}

							if (exerciseType == null || exerciseType.equals(""))
								exerciseType = "Physical Activity";

							// The calories part is added only when showCalories is on and the
							// winnings record nonzero calories.
							if ( PreferenceHelper.getBooleanPreference(mActivity,"displayPrefs", "showCalories") && winning.caloriesBurned!=0.0)
							viewHolder.txtIstFeedTitle.setText(TextUtils
								.concat(
										getSpannedText(
												Funcs.getValueFromString(
														R.string.MA_Congrats,
														mActivity
																.getApplicationContext()),
												R.color.black,
												R.dimen.text_title_xxlarge,
												true),
										Funcs.getValueFromString(
												R.string.MA_Youdid,
												mActivity
														.getApplicationContext()),
										getSpannedText(
												exerciseType,
												R.color.primary_orange,
												R.dimen.text_title_medium,
												true),
										getListDisplayString(Integer
												.parseInt(activityFeed.secondsExercised) * 60),
										","
												+ Funcs.getValueFromString(R.string.MA_burned,
														mActivity
																.getApplicationContext())
												+ getPadValue(winning.caloriesBurned)
												+ Funcs.getValueFromString(R.string.MA_calories,
																mActivity
																		.getApplicationContext())

										,
										","+Funcs.getValueFromString(
												R.string.MA_Andearned,
												mActivity
														.getApplicationContext())));
							else
								viewHolder.txtIstFeedTitle.setText(TextUtils
										.concat(
												getSpannedText(
														Funcs.getValueFromString(
																R.string.MA_Congrats,
																mActivity
																		.getApplicationContext()),
														R.color.black,
														R.dimen.text_title_xxlarge,
														true),
												Funcs.getValueFromString(
														R.string.MA_Youdid,
														mActivity
																.getApplicationContext()),
												getSpannedText(
														exerciseType,
														R.color.primary_orange,
														R.dimen.text_title_medium,
														true),
												getListDisplayString(Integer
														.parseInt(activityFeed.secondsExercised) * 60),
												Funcs.getValueFromString(
														R.string.MA_Andearned,
														mActivity
																.getApplicationContext())));

							
							
							try{
							Date todayDate = new Date();
							Long time = ActivityFeed
									.getEndTime(activityFeed.endTime);
							Long startTime = ActivityFeed
									.getEndTime(activityFeed.startTime);
							if (time != null && time > 0) {
								Long diff = (todayDate.getTime() - time);

								viewHolder.txtIstFeedMinutesAgo
										.setText(ActivityFeed.getTimeString(
												diff, startTime)
												+ " ");
							}
											
							}catch(Exception ex){}

							// Total XP of exercise
							int totalXP = 0;
							// Total XP is the sum of the positive amounts other than the Exercise
							// XP entry, plus the medal bonuses. For example, Exercise XP 100, a 20
							// XP entry and a medal bonus of 10 give 30.
							for (PointsEarned pointEarned : winning.pointsEarnedList) {
								if (pointEarned.shortDescription
										.equals("Exercise XP")) {
									Integer xp = pointEarned.amount;
								}
								else if (pointEarned.amount > 0) 
								 totalXP = totalXP+ pointEarned.amount;
							}
							for (Medal medal : winning.medals) {
								if (medal.bonus != null) {
									totalXP = totalXP + medal.bonus;
								}

							}
								
								
								// The card starts from the last_saved_mpoints value stored by
								// getUnclaimedAchivement.
								int mPointsCount = PreferenceHelper.getIntPreference(mActivity, "winningsDetails", "last_saved_mpoints",0);	
							 mPoints=mPointsCount;
							 if (isTester || isVisibleforall){
					                
					                if (mPoints > 75 ||  mPoints <5)
					                		viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													"* "+Funcs.getValueFromString(R.string.MA_mPOINTS,
															mActivity.getApplicationContext()),
													R.color.primary_green));
					                else{
					                	viewHolder.txtIstFeedMpoints
										.setText(getSpannedText(
												mPoints+" "+Funcs.getValueFromString(R.string.MA_mPOINTS,
														mActivity.getApplicationContext()),
												R.color.primary_green));
					                	
					                	
					                	
					                }
					                }else{

										viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													Funcs.getValueFromString(R.string.MA_mPOINTS,
															mActivity.getApplicationContext()),
													R.color.primary_green));
}
								
							// While the receiver's refresh is active, a higher SessionM unclaimed
							// value recomputes the amount. It is stored only when it exceeds the
							// saved count.
							if (updateMpoints)
								if (mSessionmUser != null){
									 int UnclaimedAchvalue = mSessionmUser.getUnclaimedAchievementValue();
									 
									 if (UnclaimedAchvalue>achivementValue)	{
										 achivementValue = UnclaimedAchvalue;
										 unclamiedMpoints = PreferenceHelper.getIntPreference(mActivity, "winningsDetails", "last_mpoints",0);
										 int newMPoints = achivementValue - unclamiedMpoints;
										
										 if (newMPoints>mPointsCount){
											 mPoints=newMPoints;
											 PreferenceHelper.putIntPPreference(mActivity,"winningsDetails", "last_saved_mpoints",mPoints);
										 }
										 
										 if (isTester || isVisibleforall){

												if (isTester)
													;

													if (mPoints <= 75 && mPoints >= 5)
												viewHolder.txtIstFeedMpoints
												.setText(getSpannedText(
														mPoints+ " "
														+ Funcs.getValueFromString(
																R.string.MA_mPOINTS,
																mActivity
																		.getApplicationContext()),
														R.color.primary_green));
												else
													viewHolder.txtIstFeedMpoints
													.setText(getSpannedText(
															"* "+
															Funcs.getValueFromString(
																	R.string.MA_mPOINTS,
																	mActivity
																			.getApplicationContext()),
															R.color.primary_green));

											}else{

												writeAchivementsDetails(mActivity);

												viewHolder.txtIstFeedMpoints
													.setText(getSpannedText(
															Funcs.getValueFromString(R.string.MA_mPOINTS,
																	mActivity.getApplicationContext()),
															R.color.primary_green));
}

								
										
									 }
									}

							viewHolder.txtIstFeedUserXp.setText(getSpannedText(
									totalXP + " "
											+ Funcs.getValueFromString(
													R.string.General_XP,
													mActivity
															.getApplicationContext()),
									R.color.primary_orange));

							viewHolder.istFeedGvMedals.setExpanded(true);

							IstFeedMedalAdapter istFeedMedalAdapter;

							// Medals earned through points, besides the bonus entries
							int medalCount = 0;

							// Counts entries that carry a medal name other than Bonus. For
							// example, 2 medals plus one such entry give "3 Medals", and a total
							// of 1 gives "1 Medal".
							for (PointsEarned pointEarned : winning.pointsEarnedList) {
								if (pointEarned.medalName != null
										&& !pointEarned.medalName.equals("")
										&& !pointEarned.medalName
												.equals("Bonus")) {
									medalCount++;
								}

							}

							String medalTitle = " Medals";
							if ((winning.medals.size() + medalCount) == 1)
								medalTitle = " Medal";

							viewHolder.txtIstFeedNoofMedals.setText(getSpannedText(
									(winning.medals.size() + medalCount)
											+ medalTitle, R.color.primary_blue));

							istFeedMedalAdapter = new IstFeedMedalAdapter(
									context, winning, webLocationOfImages,
									medalImageLoaderDefaultOptions);

							viewHolder.istFeedGvMedals.setAdapter(istFeedMedalAdapter);

							viewHolder.istFeedGvMedals
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Medal mdl;

											// Grid positions below the medal count are Medal
											// objects. Later positions are PointsEarned entries
											// converted into a Medal for the detail screen.
											if (position < winning.medals.size())
												mdl = (Medal) parent
														.getItemAtPosition(position);
											else {

												mdl = new Medal();
												PointsEarned pointEarned = (PointsEarned) parent
														.getItemAtPosition(position);

												mdl.displayName = pointEarned.displayName;
												mdl.imageLink = pointEarned.imageLink;
												mdl.longDescription = pointEarned.longDescription;
												mdl.name = pointEarned.medalName;
												mdl.shortDescription = pointEarned.shortDescription;
											}

											Intent detailActivity = new Intent(
													mActivity,
													MedalDetailActivity.class);
											detailActivity.putExtra("medal",
													mdl);

											startActivity(detailActivity);

										}
									});

							viewHolder.txtIstFeedTitle
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											if (!FlurryHelper.isSessionActive()) {
												FlurryHelper.startSession(mActivity);
											}
											Map<String, String> event = new HashMap<String, String>();
											event.put("type", "Activity");
											event.put("URL",
													activityFeed.exerciseId);
											FlurryHelper.logEvent("A:TimelineElementTapped", event);

											if (activityFeed.userId == null
													|| activityFeed.exerciseId == null)
												return;

											boolean isLatestExercise = false;

											try {
												// The detail screen is told whether this is the
												// user's latest exercise by comparing the start time
												// with lastExerciseDate.
												isLatestExercise = activityFeed.startTime
														.equals(MainFragment.user
																.getUserInfo()
																.lastExerciseDate);
											} catch (Exception ex) {

											}

											Bundle bundle = new Bundle();
											bundle.putString("exerciseName",activityFeed.exerciseActivity);
											bundle.putString("secondsExercised",activityFeed.secondsExercised);
											bundle.putString("startTime", activityFeed.startTime);
											bundle.putString("endTime", activityFeed.endTime);
											bundle.putBoolean("fromTimeLine", true);
											bundle.putString("imageUrl",activityFeed.imageLink);
											bundle.putString("startTime",activityFeed.startTime);

											Factory.getApplication()
													.showExerciseHistoryDetailAcitivity(
															mActivity,
															activityFeed.userId,
															activityFeed.firstName,
															activityFeed.exerciseId,
															bundle,
															isLatestExercise);
										}
									});

							viewHolder.ivFeedShare
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											
											Gson gson = new Gson();
											getZaltatoApplication().showWinningsActivity(mActivity, exerciseSession, gson.toJson(winning),user.getUserInfo());
									}
									});
							
							viewHolder.txtIstFeedUserXp
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											Intent intent = new Intent(
													mActivity,
													AlertMessageActivity.class);
											intent.putExtra(
													"message",
													"eXercise Points, XP for short, are a universal measure of how you match up against your friends, and co-workers. The more you workout the more XP you gain, and the more you level up! Gain additional XP through medal bonuses.");

											startActivity(intent);

										}
									});

							viewHolder.txtIstFeedNoofMedals
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													mActivity,
													AlertMessageActivity.class);
											intent.putExtra(
													"message",
													"Medals are status symbols that reward you with bonus XP for doing healthy behaviors. Do do things like workout on a rainy day, or with friends to earn cool medals.");
											intent.putExtra("seeAllMedals",
													true);
											startActivity(intent);

										}
									});
							// Add listeners						

							viewHolder.txtMpointsMsg.setOnClickListener( new View.OnClickListener() {
								 @Override
							        public void onClick(View v) {
									 SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
								 }
									});
												
							
							viewHolder.txtIstFeedMpoints
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								mSessionmUser.getPointBalance();
								String balanceText;
								// Testers also see the debug text mPointsMsg after the balance.
								if (isTester)
									balanceText = "You have "+setNumber(mSessionmUser.getUnclaimedAchievementValue())
							            		+" total unclaimed mPOINTS and "+ setNumber(mSessionmUser.getPointBalance())
							            		+" mPOINTS available to spend. \n\n "+mPointsMsg;
								
								
								else
									balanceText = "You have "+setNumber(mSessionmUser.getUnclaimedAchievementValue())
								   		+" total unclaimed mPOINTS and "+ setNumber(mSessionmUser.getPointBalance())
								   		+" mPOINTS available to spend."; 	                   
								
									Intent intent = new Intent(mActivity,
											AlertMessageActivity.class);

									intent.putExtra(
											"message",
											"mPOINTS are a virtual reward currency. You can spend your mPOINTS for gift cards, prizes, sweepstakes entries for larger prizes, or donate them to charities. You have to claim your mPOINTS each time you earn them to be able to spend them. ");
									intent.putExtra("content", balanceText);
									intent.putExtra("showMpoints", true);

									startActivity(intent);

								}
							});

							viewHolder.btnIstFeedComment
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											CommentUtils
													.showCommentView(
															mActivity,
															Funcs.getEntityFromExerciseFeedItem(
																	holder.txtIstFeedTitle
                                                                    .getTag()
                                                                    .toString(),
																	activityFeed));

										}
									});

							final Entity entity = Funcs
									.getEntityFromExerciseFeedItem(
											viewHolder.txtIstFeedTitle.getTag()
                                            .toString(), activityFeed);
							
							viewHolder.btnIstFeedLike
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											final ActivityFeed element = (ActivityFeed) holder.btnIstFeedLike
                                                    .getTag();
											// The like is updated locally first. For example, a
											// count of "3" becomes "4" before the server answers.
											// Only an error is reported back with a toast.
											if (!element.isUserLiked) {
												holder.btnIstFeedLike
														.setButtonDrawable(R.drawable.activity_feed_like_pressed);
												holder.txtIstFeedLikeCount
														.setVisibility(View.VISIBLE);
												if (element.likeCount != null)
												{
													element.likeCount = String
															.valueOf(Integer
																	.parseInt(element.likeCount) + 1);
													holder.txtIstFeedLikeCount
															.setText(element.likeCount);
												} else {
													element.likeCount = "1";
													holder.txtIstFeedLikeCount
															.setText(element.likeCount);
												}

												element.isUserLiked = true;
												element.isLiked = true;

												LikeUtils
														.like(mActivity,
																entity,
																new LikeAddListener() {

																	@Override
																	public void onCreate(
																			Like like) {
																		element.isUserLiked = true;
																		element.isLiked = true;
																	}

																	@Override
																	public void onCancel() {
																	}

																	@Override
																	public void onError(
																			SocializeException error) {
																		Funcs.showShortToast(
																				Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                                                                                mActivity.getApplicationContext()),
																				mActivity);
																	}

																});
											} else {

												// Unliking lowers the count but never below 0. At 0,
												// the like icon and count are reset.
												if (element.likeCount != null) {
													if (Integer
															.parseInt(element.likeCount) > 0)
														element.likeCount = String
																.valueOf(Integer
																		.parseInt(element.likeCount) - 1);

													if (Integer
															.parseInt(element.likeCount) > 0)
														holder.txtIstFeedLikeCount
																.setText(element.likeCount);
													else {
														holder.btnIstFeedLike
																.setButtonDrawable(R.drawable.activity_feed_like);
														holder.txtIstFeedLikeCount
																.setVisibility(View.GONE);
														holder.txtIstFeedLikeCount
																.setText("");
													}
												}

												LikeUtils
														.unlike(mActivity,
																entity.getKey(),
																new LikeDeleteListener() {

																	@Override
																	public void onError(
																			SocializeException error) {

																		Funcs.showShortToast(
																				Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                                                                                mActivity.getApplicationContext()),
																				mActivity);
																	}

																	@Override
																	public void onDelete() {
																		element.isUserLiked = false;

																		try {
																			if (Integer
																					.parseInt(element.likeCount) < 1) {
																				element.isLiked = false;
																			}
																		} catch (Exception ex) {

																		}
																	}
																});
											}

										}
									});

							// The comment and like counts are loaded asynchronously. The entity
							// key is the exercise id converted from hex UUID to base64.
							viewHolder.listener = new TopicGetListener(
									viewHolder);
							String entityId = CustomBase64NXRScheme
									.convertHexUUIDToBase64String(activityFeed.exerciseId);
							EntityUtils.getEntity(mActivity,
									entityId,
									viewHolder.listener);

							// Applies the counts already cached on the entry while the lookup
							// runs.
							final ActivityFeed element = (ActivityFeed) viewHolder.btnIstFeedLike
                                    .getTag();
							if (element != null) {
								if (element.isLiked) {
									viewHolder.btnIstFeedLike
											.setButtonDrawable(R.drawable.activity_feed_like_pressed);
									viewHolder.txtIstFeedLikeCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtIstFeedLikeCount
											.setText(element.likeCount);
								} else {
									viewHolder.btnIstFeedLike
											.setButtonDrawable(R.drawable.activity_feed_like);
									viewHolder.txtIstFeedLikeCount
											.setVisibility(View.GONE);
									viewHolder.txtIstFeedLikeCount.setText("");
								}

								if (element.isCommented) {
									viewHolder.btnIstFeedComment
											.setButtonDrawable(R.drawable.activity_feed_comment_pressed);
									viewHolder.txtIstFeedCommentCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtIstFeedCommentCount
											.setText(element.commentCount);
								} else {
									viewHolder.btnIstFeedComment
											.setButtonDrawable(R.drawable.activity_feed_comment);
									viewHolder.txtIstFeedCommentCount
											.setVisibility(View.GONE);
									viewHolder.txtIstFeedCommentCount.setText("");
								}
							}
						}

						else if (activityFeed.type.equals("activity")) {

							// A regular activity card shows only the standard layout.
							viewHolder.layoutContainerFeed.setVisibility(View.VISIBLE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);

							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);

							if (viewHolder.listener != null)
								viewHolder.listener.cancel();

							try {
								viewHolder.txtFeedTitle.setTag(activityFeed.firstName);
								String displayName = activityFeed.firstName;
								// The viewer's own entries show "You" in place of the first name.
								try {
									if (activityFeed.userId
											.equals(userInfo.userID))
										displayName = "You";
								} catch (Exception ex) {

								}

								String exerciseType = activityFeed.exerciseActivity;
								try {
									exerciseType = getDataLayer()
											.getExerciseDisplayName(activityFeed.exerciseActivity);
								} catch (Exception ex) {

								}

								if (exerciseType == null
										|| exerciseType.equals(""))
									exerciseType = "Physical Activity";

								viewHolder.txtFeedTitle.setText(displayName
										+ Funcs.getValueFromString(R.string.MA_did,
                                         mActivity.getApplicationContext())
										+ exerciseType);
								// Avatar source: the viewer's own profile picture, the entry's
								// image link for users without a Facebook id, or else the Facebook
								// picture URL sized to the avatar dimensions.
								String picUrl = null;
								if (activityFeed.userId
										.equals(userInfo.userID)) {
									picUrl = Factory.getProfilePicUrl();
								} else {

									if (activityFeed.fbID == null)
										picUrl = activityFeed.imageLink;
									else {
										try {
											URL facebookUrl = new URL(
													"https://graph.facebook.com/v2.1/"
															+ activityFeed.fbID
															+ "/picture?width="
															+ avatarImageWidth
															+ "&height="
															+ avatarImageHeight
												);
											picUrl = facebookUrl.toString();
										} catch (MalformedURLException e) {

										}
									}
								}

								viewHolder.imgUserIcon.setTag(picUrl);
								final ViewHolder holder = viewHolder;
								ImageLoader.getInstance().loadImage(picUrl, imageLoaderDefaultOptions,
										new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
												holder.imgUserIcon.setImageResource(R.drawable.no_avatar_image);
											}

											@Override
											public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
												holder.imgUserIcon.setImageResource(R.drawable.no_avatar_image);
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												// A loaded image is applied only when the view's tag
												// still matches its URL. A null tag shows the
												// default avatar.
												if (holder.imgUserIcon.getTag() != null) {
													if (holder.imgUserIcon.getTag().equals(imageUri))
														holder.imgUserIcon.setImageBitmap(loadedImage);
                                                }else
													holder.imgUserIcon.setImageResource(R.drawable.no_avatar_image);

										}

											@Override
											public void onLoadingCancelled(String imageUri,View view) {
											}
										});



							} catch (Exception ex) {

							}

							final ViewHolder holder = viewHolder;
							viewHolder.btnComment.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							CommentUtils
										.showCommentView(
												mActivity,
												Funcs.getEntityFromExerciseFeedItem(
														holder.txtFeedTitle
                                                        .getTag()
                                                        .toString(),
														activityFeed));
											}
						});

							final Entity entity = Funcs
									.getEntityFromExerciseFeedItem(
											viewHolder.txtFeedTitle.getTag()
                                            .toString(), activityFeed);
							viewHolder.btnLike.setOnClickListener(new View.OnClickListener() {

					@Override
				public void onClick(View v) {
					final ActivityFeed element = (ActivityFeed) holder.btnLike
                            .getTag();
					if (!element.isUserLiked) {
						holder.btnLike
                                .setButtonDrawable(R.drawable.activity_feed_like_pressed);
                        holder.txtLikeCount.setVisibility(View.VISIBLE);
                    if (element.likeCount != null)
                    {
                        element.likeCount = String.valueOf(Integer
                        .parseInt(element.likeCount) + 1);
                        holder.txtLikeCount
                        .setText(element.likeCount);
                    } else {
                        element.likeCount = "1";
                        holder.txtLikeCount
                        .setText(element.likeCount);
                    }

                    element.isUserLiked = true;
                    element.isLiked = true;

                    LikeUtils.like(mActivity, entity,
                    new LikeAddListener() {

                    @Override
                    public void onCreate(Like like) {
                    element.isUserLiked = true;
                    element.isLiked = true;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(SocializeException error) {
                    Funcs.showShortToast(
                            Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                    mActivity.getApplicationContext()),
                    mActivity);
                    }

                    });
                    } else {

                    if (element.likeCount != null) {
                    if (Integer.parseInt(element.likeCount) > 0)
                    element.likeCount = String
                    .valueOf(Integer
                    .parseInt(element.likeCount) - 1);

                    if (Integer.parseInt(element.likeCount) > 0)
                    holder.txtLikeCount
                            .setText(element.likeCount);
                    else {
                        holder.btnLike
                                .setButtonDrawable(R.drawable.activity_feed_like);
                        holder.txtLikeCount
                                .setVisibility(View.GONE);
                        holder.txtLikeCount.setText("");
                    }
                    }

                    LikeUtils.unlike(mActivity, entity.getKey(),
                            new LikeDeleteListener() {

                                @Override
                                public void onError(SocializeException error) {

                                    Funcs.showShortToast(
                                            Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                                                    mActivity.getApplicationContext()),
                                            mActivity);
                                }

                                @Override
                                public void onDelete() {
                                    element.isUserLiked = false;
                                    try {
                                        if (Integer.parseInt(element.likeCount) < 1) {
                                            element.isLiked = false;
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                }

            }

            });

							viewHolder.listener = new TopicGetListener(viewHolder);

							String entityId = CustomBase64NXRScheme
									.convertHexUUIDToBase64String(activityFeed.exerciseId);
							
							EntityUtils.getEntity(mActivity,
									entityId, 
									viewHolder.listener); 

							// secondsExercised is passed as it is here, unlike the winnings card.
							viewHolder.txtTimeExercised.setText(getListDisplayString(Integer
									.parseInt(activityFeed.secondsExercised)));

							try {
								Date todayDate = new Date();
								Long time = ActivityFeed
										.getEndTime(activityFeed.endTime);
								Log.i(MainFragment.this.TAG,"---->\tendTime: " + activityFeed.endTime);
								Long startTime = ActivityFeed
										.getEndTime(activityFeed.startTime);
								Log.i(MainFragment.this.TAG,"---->\tstartTime: " + activityFeed.startTime);
								if (time != null && time > 0) {
									Long diff = (todayDate.getTime() - time);
									viewHolder.txtMinutesAgo
											.setText(ActivityFeed.getTimeString(
													diff, startTime)
													+ " ");
								}

							} catch (Exception ex) {

							}

							viewHolder.imgUserIcon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Tapping your own avatar opens your profile page. Any
											// other avatar opens that friend's profile.
											if (activityFeed.userId
													.equals(userInfo.userID)) {
												Bundle args = new Bundle();
												args.putInt("state", 0);
												args.putString("entered_from","Timeline");
												((ContainerActivity) mActivity)
														.navigateToProfilePage(args);
											} else {
												getZaltatoApplication().showFriendProfileActivity(
														mActivity,
														activityFeed.userId,
														1);
											}
										}
									});

							viewHolder.layoutContainerFeed
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											if (!FlurryHelper.isSessionActive()) {
												FlurryHelper
														.startSession(mActivity);
											}

											Map<String, String> event = new HashMap<String, String>();
											event.put("type", "Activity");
											event.put("URL",
													activityFeed.exerciseId);
											FlurryHelper.logEvent(
													"A:TimelineElementTapped",
													event);

											if (activityFeed.userId == null
													|| activityFeed.exerciseId == null)
												return;
											boolean isLatestExercise = false;

											try {
												isLatestExercise = activityFeed.startTime
														.equals(MainFragment.user
																.getUserInfo()
																.lastExerciseDate);
											} catch (Exception ex) {

											}

											Bundle bundle = new Bundle();
											bundle.putString(
													"exerciseName",
													activityFeed.exerciseActivity);
											bundle.putString(
													"secondsExercised",
													activityFeed.secondsExercised);
											bundle.putString("startTime",
													activityFeed.startTime);
											bundle.putString("endTime",
													activityFeed.endTime);
											bundle.putBoolean("fromTimeLine",
													true);

											ImageButton istFeedIngBtn = (ImageButton) v
													.findViewById(R.id.imgUserIcon);

											// The avatar URL shown in the row is passed on when
											// set. Otherwise the entry's image link is used.
											if (istFeedIngBtn.getTag() == null)
												bundle.putString("imageUrl",
														activityFeed.imageLink);
											else
												bundle.putString(
														"imageUrl",
														istFeedIngBtn.getTag()
                                                        .toString());

											bundle.putString("startTime",
													activityFeed.startTime);

											Factory.getApplication()
													.showExerciseHistoryDetailAcitivity(
															mActivity,
															activityFeed.userId,
															activityFeed.firstName,
															activityFeed.exerciseId,
															bundle,
															isLatestExercise);
										}

									});

							final ActivityFeed element = (ActivityFeed) viewHolder.btnLike
                                    .getTag();
							
							if (element != null) {
								if (element.isLiked) {
									viewHolder.btnLike
											.setButtonDrawable(R.drawable.activity_feed_like_pressed);
									viewHolder.txtLikeCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtLikeCount
											.setText(element.likeCount);
								} else {
									viewHolder.btnLike
											.setButtonDrawable(R.drawable.activity_feed_like);
									viewHolder.txtLikeCount
											.setVisibility(View.GONE);
									viewHolder.txtLikeCount.setText("");
								}

								if (element.isCommented) {
									viewHolder.btnComment
											.setButtonDrawable(R.drawable.activity_feed_comment_pressed);
									viewHolder.txtCommentCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtCommentCount
											.setText(element.commentCount);
								} else {
									viewHolder.btnComment
											.setButtonDrawable(R.drawable.activity_feed_comment);
									viewHolder.txtCommentCount
											.setVisibility(View.GONE);
									viewHolder.txtCommentCount.setText("");
								}
							}

						}
						// newCardLog
						else if (activityFeed.type.equals("newCardLog")) {
							
							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);

							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.VISIBLE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);


							// Four shortcuts that open the self-report page. Three of them preset
							// an exercise along with today's day and month.
							viewHolder.txtIWalked.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_Walked,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));
							viewHolder.txtIRan.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_ran,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));
							viewHolder.txtPlayed.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_playedWithKid,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));
							viewHolder.txtIDidSome.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_didSomething,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));

							viewHolder.txtIWalked
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											Bundle bundle = new Bundle();
											bundle.putString("ExerciseName",
													"Walking");
											bundle.putString(
													"ExerciseDisplayName",
													"Walking");
											bundle.putInt("ExerciseDP", 20);
											bundle.putDouble("ExerciseAT", .02);
											bundle.putBoolean(
													"ExerciseIsDistanceBased",
													true);

											Calendar cal = Calendar
													.getInstance(Locale.US);

											bundle.putInt("SelectedDay",
													cal.get(Calendar.DAY_OF_MONTH));
											bundle.putInt(
													"SelectedMonth",
													cal.get(Calendar.MONTH));

											((ContainerActivity) mActivity)
													.navigateToSelfReport(bundle);

										}
									});

							viewHolder.txtIRan
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("ExerciseName",
													"Running");
											bundle.putString(
													"ExerciseDisplayName",
													"Running");
											bundle.putInt("ExerciseDP", 20);
											bundle.putDouble("ExerciseAT", .02);
											bundle.putBoolean(
													"ExerciseIsDistanceBased",
													true);

											Calendar cal = Calendar
													.getInstance(Locale.US);

											bundle.putInt("SelectedDay",
													cal.get(Calendar.DAY_OF_MONTH));
											bundle.putInt(
													"SelectedMonth",
													cal.get(Calendar.MONTH));

											((ContainerActivity) mActivity)
													.navigateToSelfReport(bundle);

										}
									});

							viewHolder.txtPlayed
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("ExerciseName",
													"Playing with kids");
											bundle.putString(
													"ExerciseDisplayName",
													"Playing with kids");
											// Playing with kids uses DP 90 and AT 0.
											bundle.putInt("ExerciseDP", 90);
											bundle.putDouble("ExerciseAT", 0.0);
											bundle.putBoolean(
													"ExerciseIsDistanceBased",
													true);

											Calendar cal = Calendar
													.getInstance(Locale.US);

											bundle.putInt("SelectedDay",
													cal.get(Calendar.DAY_OF_MONTH));
											bundle.putInt(
													"SelectedMonth",
													cal.get(Calendar.MONTH));

											((ContainerActivity) mActivity)
													.navigateToSelfReport(bundle);
										}
									});

							viewHolder.txtIDidSome
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((ContainerActivity) mActivity)
													.navigateToSelfReport();

										}
									});// end NewCardLog

						} // newCardTrack
						else if (activityFeed.type.equals("newCardTrack")) {
						
							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);

							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.VISIBLE);

							// Setting listener
							viewHolder.txtWalking
									.setText(getSpannedText(
											exerciseDisplayName,
                                            R.color.primary_orange)); 
							viewHolder.txtWalking
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

                                            Intent intent = new Intent(mActivity, ExerciseListPopUpActivity.class);
                                            startActivityForResult(intent,REQUESTCODE_EXERCISE_DIALOG);


										}
									});
							viewHolder.btStartTrack
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The start button resumes an activity that is already
											// in progress. Otherwise it starts the preset and
											// records its name as the activity in progress.
											if(savedActivitiesController.isActivityInProgress()){

                                                String activityName = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount", "progressActivityName","");
                                                if (activityName.equals("")) activityName = "Walking";

                                                Exercise exercise = getDataLayer().searchExerciseType(activityName);
                                                startExercise(exercise);


                                            }else {

                                                Bundle extras = new Bundle();
                                                extras.putString("ExerciseName", exerciseName);
                                                extras.putString("ExerciseDisplayName", exerciseDisplayName);
                                                extras.putInt("ExerciseDP", ExerciseDP);
                                                extras.putDouble("ExerciseAT", (double) ExerciseAT);
                                                extras.putBoolean("ExerciseIsDistanceBased", ExerciseIsDistanceBased);
                                                extras.putBoolean("Resume", false);
                                                extras.putBoolean("showExerciseDialog", false);

                                                ((ContainerActivity) mActivity).startExercise(extras);


                                                DisplayConstants.currentActivity = exerciseName;
                                                PreferenceHelper.putStringPreference(mActivity, "exerciseActivityCount", "progressActivityName", exerciseName);

                                            }

										}
									});
						}
						else if (activityFeed.type.equals("FBAd")) {
							// With removeAds on, every container of the row stays hidden.
							boolean removeAds = PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs",
									"removeAds", false);

							if (!removeAds) {
								viewHolder.layoutContainerFeed.setVisibility(View.GONE);
								viewHolder.layoutContainerIstFeed.setVisibility(View.GONE);
								viewHolder.layoutNewCardLog.setVisibility(View.GONE);
								viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
								viewHolder.layoutCardBanner2.setVisibility(View.GONE);
								viewHolder.layoutContainerBanner.setVisibility(View.GONE);

								viewHolder.layoutContainerBanner.setVisibility(View.VISIBLE);
								viewHolder.FBAdContainer.setVisibility(View.GONE);
								SetFBAdValues(viewHolder, activityFeed);

							} else {
								viewHolder.layoutContainerFeed.setVisibility(View.GONE);
								viewHolder.layoutContainerIstFeed.setVisibility(View.GONE);
								viewHolder.layoutNewCardLog.setVisibility(View.GONE);
								viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
								viewHolder.layoutCardBanner2.setVisibility(View.GONE);
								viewHolder.layoutContainerBanner.setVisibility(View.GONE);

								viewHolder.layoutContainerBanner.setVisibility(View.GONE);
								viewHolder.FBAdContainer.setVisibility(View.GONE);

							}
						}
						else {
							// Entries of an unknown type leave the row as it is and only set
							// isShowMyFirst.
							isShowMyFirst = true;
						}
			
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} 

		return rowView;
		}

		/**
		 * Views of one feed row. Only TYPE_ITEM rows fill it, and the header rows keep an empty
		 * holder.
		 */
		private class ViewHolder {
			int position;
			CheckBox btnLike;
			CheckBox btnComment;
			TextView txtCommentCount;
			TextView txtLikeCount;
			/**
			 * Entity lookup for this row. It is cancelled before the row is bound to another
			 * entry.
			 */
			TopicGetListener listener;
			ImageView ivFeedShare;
			TextView txtMinutesAgo;
			TextView txtWalking;
			TextView txtIWalked;
			TextView txtIRan;
			TextView txtFeedTitle;
			TextView txtIDidSome;
			TextView txtPlayed;
			TextView txtTimeExercised;
			ImageButton imgUserIcon;
			RelativeLayout layoutContainerFeed;
			RelativeLayout layoutContainerBanner;
			public LinearLayout layoutCardBanner2;
			ImageView bannerImage;
			ImageView bannerImage2;
			TextView bannerText;
			TextView noImageText;
			TextView noImageText2;

			LinearLayout mPointsMsgLayout;
			TextView txtMpointsMsg;
			LinearLayout layoutContainerIstFeed;
			LinearLayout layoutNewCardTrack;
			LinearLayout layoutNewCardLog;
			CheckBox btnIstFeedLike;
			CheckBox btnIstFeedComment;
			TextView txtIstFeedLikeCount;
			TextView txtIstFeedCommentCount;
			TextView txtIstFeedTitle;
			TextView txtIstFeedTimeExercised;
			TextView txtIstFeedMpoints;
			TextView txtIstFeedUserXp;
			TextView txtIstFeedNoofMedals;
			CustomGridView istFeedGvMedals;
			TextView txtIstFeedMinutesAgo;
			LinearLayout istFeedContens;

			Button btStartTrack;

			LinearLayout FBAdContainer;
			ImageView FBAdBannerImageround;
			ImageView FBAdIcon;
			TextView FBAdTxtTitle;
			TextView FBAdTxtSocialContext;
			RatingBar FBAdRating;
			TextView FBAdTxtBody;
			TextView FBAdBtAction;
			TextView FBAdTxtLoading;

		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Supplies empty tab content views.
		 */
		class TabFactory implements TabHost.TabContentFactory {

			private final Context mContext;

			public TabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}

		}

		/**
		 * Alternate profile binding with the this-week summary. It writes this week's XP and the
		 * week workout string to preferences and broadcasts to MyWidgetProvider.
		 */
		public void initProfile(final Context context, final View view) {
			setUser();
			TextView userName = (TextView) view.findViewById(R.id.userName);
			userName.setText(userInfo.firstName);

			ImageButton avtar = (ImageButton) view
					.findViewById(R.id.imgUserAvatar);
			if (Factory.getProfilePicUrl() != null) {
				avtar.setTag(Factory.getProfilePicUrl());
				ImageLoader.getInstance().displayImage(
						Factory.getProfilePicUrl(), avtar,
						imageLoaderDefaultOptions);
			} else
				profilePictureLoader.SetUserAvatarImage(avtar);

			TextProgressBar progressBar = (TextProgressBar) view
					.findViewById(R.id.progressBarForExpandableView);
			progressBar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.my_progress));
			int beginingXPThisLevel = 0;
			int beginingXPNextLevel = 0;
			int calculatedProgress = 0;
			int levelDiff = 0;
			try {
				beginingXPThisLevel = user.getLevelInfo().beginningPointsThisLevel;
				beginingXPNextLevel = user.getLevelInfo().beginningPointsNextLevel;
				levelDiff = user.getLevelInfo().pointsToNextLevel;
			} catch (Exception ex) {
				beginingXPThisLevel = 0;
				beginingXPNextLevel = 0;
			}
			calculatedProgress = beginingXPNextLevel - beginingXPThisLevel;
			progressBar.setText("");
			progressBar.setMax(calculatedProgress);
			// For example, 1000 and 1500 XP level bounds with 200 to go give a maximum of 500 and
			// progress of 300.
			progressBar.setProgress(calculatedProgress - levelDiff);

			TextView xpInfo = (TextView) view.findViewById(R.id.xpInfo);

			String val = Funcs.concactString(
					String.format("%,d", Integer.valueOf(levelDiff)),
					Funcs.getValueFromString(R.string.MA_XPtoLevel,
							mActivity.getApplicationContext()));
			xpInfo.setText(val);

			TextView levelInfo = (TextView) view.findViewById(R.id.levelText);
			levelInfo.setText(Funcs.getValueFromString(R.string.PROF_Level,
					mActivity.getApplicationContext())
					+ " " + user.getUserInfo().userLevel);
			LinearLayout resuableProfile = (LinearLayout) view
					.findViewById(R.id.profileRow);
			resuableProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Factory.getApplication().showProfileActivity(context, 0,
							"Timeline");
				}
			});

			// This week
			LinearLayout myProgress = (LinearLayout) view
					.findViewById(R.id.linearThisWeek);
			myProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isFrndActivityOpen) {
						isFrndActivityOpen = true;
						Bundle bundle = new Bundle();
						bundle.putString("entered_from", "Timeline");

						ContainerActivity containerActivity = (ContainerActivity) mActivity;
						containerActivity.navigateToFriendsPage(bundle);
					}
				}
			});

			int activeTime = 0;
			int xpTotal = 0;
			try {
				activeTime = user.getLevelInfo().thisWeekActiveSeconds;
				xpTotal = user.getLevelInfo().thisWeekXP;
				PreferenceHelper.putIntPPreference(context,
						"UserPreferences",
						UserPreferencesConstants.LAST_WEEK_XP, xpTotal);

			} catch (Exception e) {
				activeTime = 0;
				xpTotal = 0;
			}
			TextView tvThisWeekXp = (TextView) view.findViewById(R.id.txtXPThisWeek);
			tvThisWeekXp.setText(xpTotal + "");

			TextView tvActiveTime = (TextView) view
					.findViewById(R.id.txtActiveTimeThisWeek);
				// Active seconds are converted to minutes before HH:MM formatting. For example,
				// 5400 seconds gives 90 minutes.
				tvActiveTime
					.setText(Funcs.getMinsInHHMM(activeTime / 60));

			TextView userRank = (TextView) view.findViewById(R.id.txtUserRank);
			Calendar c = Calendar.getInstance();
			// Tiles before today get the calendar background and today gets the border. For
			// example, on Wednesday (DAY_OF_WEEK 4), Sunday to Tuesday are tiled and index 3 is
			// bordered.
			int day = c.get(Calendar.DAY_OF_WEEK);

			// Days before today get the calendar tile, today gets the border
			for (int i = 0; i < day-1; i++) {
				ImageView imgDays = (ImageView) view.findViewById((daysImageArray[i]));
				imgDays.setBackgroundResource(R.drawable.bg_tile_calendar);
			}

			ImageView currentday = (ImageView) view.findViewById((daysImageArray[day -1 ]));
			currentday.setBackgroundResource(R.drawable.rectangle_border);
			
			LinearLayout workoutLayer = (LinearLayout) view
					.findViewById(R.id.weekLayout);
			workoutLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("entered_from", "Profile Page");

					ContainerActivity containerActivity = (ContainerActivity) mActivity;
					containerActivity.navigateToCalendarPage(bundle);
				}
			});
			if (user.getUserInfo().userWeekRank != null) {
				userRank.setText(user.getUserInfo().userWeekRank + "");
			}
			if (user.getUserInfo().weekWorkoutString != null) {
				// Only a seven-character workout string is examined, one character per day.
				if (user.getUserInfo().weekWorkoutString.length() == 7) {
					for (int i = 0; i < 7; i++) {
						ImageView imgDays = (ImageView) view.findViewById((daysImageArray[i]));
						if(i < day){
							if (user.getUserInfo().weekWorkoutString.charAt(i) == 'Y') {
							} 
						}	
					}
				}
				PreferenceHelper.putStringPreference(context, "UserPreferences",
						UserPreferencesConstants.WEEK_WORKOUT_STRING, user
								.getUserInfo().weekWorkoutString);

				Intent updateIntent = new Intent(context,
						MyWidgetProvider.class);
				mActivity.sendBroadcast(updateIntent);

			}
		}

		/**
		 * Wires the section header buttons and colors the sticky earn button green with white
		 * text.
		 */
		public void setButtonListeners(final Context context,
				final View itemForSectionRow) {
			setUser();
			this.itemForSectionRow = itemForSectionRow;

			TextView track = (TextView) itemForSectionRow
					.findViewById(R.id.track);
			TextView earn = (TextView) itemForSectionRow.findViewById(R.id.earn);
			TextView share = (TextView) itemForSectionRow
					.findViewById(R.id.share);

			track.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showQAVertical(v);

				}
			});

			earn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					homeList.setSelection(0);
					try {
						getDataLayer().getWeightList().size();
					} catch (Exception ex) {
					}
					((ContainerActivity) mActivity).navigateToRewardPage();

				}
			});

			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onShowConnectOptions(v);

				}
			});
			TextView earn_sticky = (TextView) sticky_header
					.findViewById(R.id.earn_sticky);
			try {
				getDataLayer().getWeightList().size();
			} catch (Exception ex) {
			}
			earn_sticky.setTextColor(getResources().getColor(R.color.white));
			earn_sticky.setBackgroundResource(R.drawable.color_selector_green);

		}

		/**
		 * Wires the icon row's track, earn and connect images. It also keeps layerOne and the row
		 * view for later use.
		 */
		public void setIconListeners(final Context context,
				final View itemForIconRow) {
			setUser();
			layerOne = (FrameLayout) itemForIconRow.findViewById(R.id.layerOne);
			this.itemForIconRow = itemForIconRow;
			ImageView ivTrack = (ImageView) itemForIconRow
					.findViewById(R.id.track_image);
			ImageView ivEarn = (ImageView) itemForIconRow
					.findViewById(R.id.earn_image);
			ImageView ivConnect = (ImageView) itemForIconRow
					.findViewById(R.id.connect_image);
			try {
				ivTrack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showQAVertical(v);

					}
				});

				ivEarn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						homeList.setSelection(0);
						try {
							getDataLayer().getWeightList().size();
						} catch (Exception ex) {
						}

						((ContainerActivity) mActivity).navigateToRewardPage();

					}
				});

				ivConnect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onShowConnectOptions(v);

					}
				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				getDataLayer().getWeightList().size();
			} catch (Exception ex) {
			}

		}

		/**
		 * Applies the entity's like and comment counts to a row unless it was cancelled. cancel
		 * and onGet are synchronized, so a cancel cannot interleave with an update that is in
		 * progress.
		 */
		private final class TopicGetListener extends EntityGetListener {
			private final ViewHolder mHolder;
			private boolean canceled = false;

			private TopicGetListener(ViewHolder holder) {
				super();
				mHolder = holder;
			}

			public synchronized void cancel() {
				canceled = true;
			}

			@Override
			public synchronized void onGet(Entity entity) {
				if (!canceled) {
					EntityStats entityStats = entity.getEntityStats();

					UserEntityStats userEntityStats = entity
							.getUserEntityStats();
					// The row's entry comes from the btnLike tag, and its like and comment flags
					// and counts are updated along with the views.
					ActivityFeed feed = ((ActivityFeed) mHolder.btnLike
							.getTag());

					if (userEntityStats.isLiked()) {
						feed.isUserLiked = true;

					} else {
						feed.isUserLiked = false;

					}

					if (entityStats.getLikes().intValue() > 0) {
						mHolder.btnLike
								.setButtonDrawable(R.drawable.activity_feed_like_pressed);

						mHolder.txtLikeCount.setVisibility(View.VISIBLE);
						String likeCount = getCountText(entityStats.getLikes());
						mHolder.txtLikeCount.setText(likeCount);
						feed.isLiked = true;
						feed.likeCount = likeCount;

					} else {
						mHolder.btnLike
								.setButtonDrawable(R.drawable.activity_feed_like);

						mHolder.txtLikeCount.setVisibility(View.GONE);
						mHolder.txtLikeCount.setText("");
						feed.isLiked = false;
					}
					if (entityStats.getComments().intValue() > 0) {
						mHolder.btnComment
								.setButtonDrawable(R.drawable.activity_feed_comment_pressed);

						mHolder.txtCommentCount.setVisibility(View.VISIBLE);
						String commentCount = getCountText(entityStats
								.getComments());
						mHolder.txtCommentCount
								.setText(getCountText(entityStats.getComments()));
						feed.isCommented = true;
						feed.commentCount = commentCount;
					} else {
						mHolder.btnComment
								.setButtonDrawable(R.drawable.activity_feed_comment);
						mHolder.txtCommentCount.setVisibility(View.GONE);
						mHolder.txtCommentCount.setText("");
						feed.isCommented = false;
						mHolder.btnComment.setChecked(false);
					}
				}
				if (mActionBarHelper != null) {
				}
			}

			@Override
			public void onError(SocializeException error) {
			}
		}
    }

	/**
	 * Refreshes user and level info in the background after a submitted score. If the fragment is
	 * still registered, it then checks for a level up, rebuilds the feed and posts the level, and
	 * finally reloads the timeline when online.
	 */
	public class DatabaseUpdateAsyncTaskLevelUp extends
			AsyncTask<Void, Void, Boolean> {
		boolean activityIsRegistered = false;

		@Override
		public Boolean doInBackground(Void... params) {

			try {
				updateLevelUpQueries();

			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshLayout.setRefreshing(true);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			doRefreshAfterCheckingLevelup = true;
			// With the fragment paused (unregistered), the level check and list rebuild are
			// skipped, but the timeline reload below still runs.
			if (activityIsRegistered) {
				if (result) {
					if (!isLevelupChecked)
						showLevelUpMessage();
					isLevelupChecked = true;
					populateTimeLineFeed();
					refreshActionBarAvatar();
					postLevelUp();
					winnigsViewShownOneTime = false;
				}
			}

			try {
				if (doRefreshAfterCheckingLevelup) {
					CacheConstants.makeUserCacheInvaid();
					if (Funcs.isInternetReachable(mActivity)
							&& !mActionBarHelper.isProgressShowing()) {
						new GetTimeLineFeedTask().execute();
					}
					doRefreshAfterCheckingLevelup = false;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uploads the SessionM counters to the server: unclaimed count and amount, last claim date as
	 * MM/dd/yyyy, point balance and stored error count. storeSessionM is set during the run and
	 * cleared in onPostExecute.
	 */
	public class StoreSessionMDataAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				storeSessionM = true;
				if (mSessionmUser != null) {
					int achievement = mSessionmUser
							.getUnclaimedAchievementValue();
					int achievementCount = mSessionmUser
							.getUnclaimedAchievementCount();
					int mPoints = mSessionmUser.getPointBalance();
					long timeInMilis = PreferenceHelper.getLongPreference(
							mActivity, "winningsDetails",
							"lastClaimedAchievement", 0L);
					int errorCount = PreferenceHelper.getIntPreference(
							mActivity, "winningsDetails",
							"sessionMErrorCount", 0);

					Date lastClaimedDate = new Date(timeInMilis);
					String dateOfLastClaimedAchievement = Funcs.getFormatedDate(
							lastClaimedDate, "MM/dd/yyyy",
							null);

					String API_MEHTOD_NAME = "sessionM";
					String API_ENDPOINT = APIConstants.API_ENDPOINT
							+ API_MEHTOD_NAME;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("unclaimedAchievementCount", achievementCount);
					jsonObject.put("unclaimedAchievementAmount", achievement);
					jsonObject.put("dateOfLastClaimedAchievement",
							dateOfLastClaimedAchievement);
					jsonObject.put("currentMPoints", mPoints);
					jsonObject.put("errorCount", errorCount);
					String jsonString = jsonObject.toString();
					WebServiceHelper.INSTANCE.postOnWebService(API_ENDPOINT,
							jsonString);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			storeSessionM = false;
		}

	}
}
