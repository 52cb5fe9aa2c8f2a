/*
 * Shows a profile screen for the signed-in user or another user: a header with name, level title,
 * lifetime XP and avatar, above a three-page ViewPager (stats, medals, activity) driven by
 * matching tab views. fetchData gathers the data. It reads a "friend" parcel and its levelInfo, or
 * a "userId" extra, then loads the full user record through Model and the exercise history; an
 * empty id means the own profile, served from the cached Factory user. loadData then fills the
 * header and builds a fresh ViewPageAdapterFriends. RefreshTask repeats fetchData on a background
 * thread and then calls loadData, while LoadMoreTask appends an older batch of history before
 * rebuilding. The highlight flags and currentTabSelected keep tab styling, pager page and what
 * fetchData loads in step, while user and exerciseHistoryList are static, shared by every instance
 * until onDestroy clears them.
 */
package com.zaltato.client.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.ViewPageAdapterFriends;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.SessionmConstants;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.Reward;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.FriendDialogUtils;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lorlanix.UserUtils;
import com.lorlanix.entity.User;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.user.UserGetListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class FriendProfileActivity extends BaseActivity {

    /**
     * Message code tested in handler next to the SessionmConstants codes; all case labels in that
     * switch must be distinct constants or the class will not compile.
     */
    private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
    TextView txtUserFirstName, txtUserLastName, txtXPLifetime, txtTitle,
            txtUserLevel, txtTabBarItemStats, txtTabBarItemRewards, txtTabBarItemMedals, txtTabBarItemActivity;
    /**
     * Read by the Activity tab listener: while false, a click on that tab starts a RefreshTask
     * even when history is already loaded.
     */
    boolean isGMTTextLoaded = false;
    ImageView imgUserAvatar;
    RelativeLayout layoutUserOverview;
    RelativeLayout mainLayout;
    LinearLayout layoutTabs;
    LayoutInflater layoutInflater;
    /**
     * Empty string means the own profile, friend.userID when a "friend" parcel was passed,
     * otherwise the "userId" extra; null until fetchData runs.
     */
    String profileForUserId;
    /**
     * When non-null the header shows this parcel's fields, and fetchData only loads the full user
     * record and history when the medals or activity tab asks for them.
     */
    Friend friend;
    private static final int UPDATE_NO_DATA_MESSAGE = 199;
    ArrayList<Medal> medals;
    ArrayList<Reward> rewards;
    /**
     * Static, so it is shared by all instances of this activity; kept in reverse natural order,
     * and LoadMoreTask takes its last element as the point to continue from.
     */
    static ArrayList<ExerciseHistoryItem> exerciseHistoryList;
    /**
     * Static like exerciseHistoryList; on the own profile it may be the same object held by
     * Factory.
     */
    static com.zaltato.client.android.entities.User user;
    private Menu mOptionsMenu;
    private static final String TAG = FriendProfileActivity.class
            .getSimpleName();
    /**
     * Id passed to showDialog from the remove-friend menu item and matched in onCreateDialog.
     */
    protected static final int DIALOG_REMOVE_FRIEND = 0;
    /**
     * Values of the "state" extra read in initComponents: 1 opens page 0 (stats), 2 page 1
     * (medals), 3 page 2 (activity).
     */
    public static final int LOAD_STATS_TAB = 1;
    public static final int LOAD_MEDALS_TAB = 2;
    public static final int LOAD_ACTIVITY_TAB = 3;
    /**
     * Either the parcel sent with "friend" or filled from the user record in populateStats or
     * populateUserOverviewInfo.
     */
    LevelInfo levelInfo;
    Model dataModel;
    com.sessionm.api.User mSessionmUser;
    private NxrActionBarMenuHelper mActionBarHelper;
    ViewPageAdapterFriends mAdapter;
    ViewPager pager;
    public SwipeRefreshLayout refreshLayout;
    DisplayMetrics dm = new DisplayMetrics();
    UserInfo userInfo;
    /**
     * True from LoadMoreTask.onPreExecute until its onPostExecute.
     */
    public boolean isLoading = false;
    /**
     * Cleared when a load-more batch comes back empty; each finished RefreshTask sets it back to
     * true.
     */
    public boolean isDataAvailable = true;
    private NXRRewardsManager mNxrManager;
    public int currentVisibleItem = 0;
    /**
     * Exactly one of these three flags is true, matching currentTabSelected (0 stats, 1 medals, 2
     * activity); fetchData reads the medals and activity flags to decide what to load for a
     * friend.
     */
    boolean medalsHighlight = false;
    boolean activityHighlight = false;
    boolean statsHighlight = true;
    int currentTabSelected = 0;
    /**
     * Date most recently requested by LoadMoreTask; a computed date equal to it is not requested
     * again.
     */
    String lastEndTime;
    ImageButton mPointsImage;
    AnimationDrawable frameAnimation;
    String webLocationOfImages;
    DisplayImageOptions imageLoaderDefaultOptions;
    DisplayImageOptions medalImageLoaderDefaultOptions;
    ImageSize targetSize;


    /**
     * Callback target for NXRRewardsManager. Only SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED has an
     * effect: when the "mPoints" display preference is on, it may start the points animation.
     * The other cases are accepted and ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NO_DATA_MESSAGE:
                    break;
                case SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED:
                    // setUnclaimedAchivement checks this same preference again before counting
                    // unclaimed achievements.
                    if (PreferenceHelper.getBooleanPreference(FriendProfileActivity.this, "displayPrefs", "mPoints")) {
                        setUnclaimedAchivement(FriendProfileActivity.this);
                    }
                    break;
                case SESSIONM_ACHIEVEMENT_UPDATED:
                    if (PreferenceHelper.getBooleanPreference(FriendProfileActivity.this, "displayPrefs", "mPoints")) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call starts a new task; the LoadMoreTask constructor switches the refresh action button
     * on in the calling thread, and this method does not look at isLoading.
     */
    public void callLoadMoreTask() {
        new LoadMoreTask(this).execute();
    }

    private void doUpdateMoreData(String lastDate) {
        loadExerciseHistoryListPast30daysFromGivenDate(lastDate);
    }

    /**
     * Maps a level to a title by ten-level bands: level 0 or 1 gives "Novice", 2 to 9 "Acolyte",
     * 10 to 19 "Agent", 45 "Hero", and 90 or above "Rising Dragon".
     */
    private String getLevelTitle(int nLevel) {
        return (nLevel < 2) ? "Novice"
                : (nLevel < 10) ? "Acolyte"
                : (nLevel < 20) ? "Agent"
                : (nLevel < 30) ? "Captain"
                : (nLevel < 40) ? "Veteran"
                : (nLevel < 50) ? "Hero"
                : (nLevel < 60) ? "Champion"
                : (nLevel < 70) ? "Master"
                : (nLevel < 80) ? "Superhero"
                : (nLevel < 90) ? "Grand Master" : "Rising Dragon";
    }

    /**
     * Selects page 2. currentTabSelected is set before pager.setCurrentItem on purpose: if pager
     * is not built yet (it is first assigned in populateStats), that call throws, the catch
     * swallows it, and populateStats later opens page 2 from currentTabSelected.
     */
    private void highlightActivityTab() {
        try {
            medalsHighlight = false;
            activityHighlight = true;
            statsHighlight = false;

            txtTabBarItemStats
                    .setBackgroundResource(R.drawable.background_stats_tab);
            txtTabBarItemStats
                    .setTextColor(Color.BLACK);
            txtTabBarItemMedals
                    .setBackgroundResource(R.drawable.background_medal_tab);
            txtTabBarItemMedals
                    .setTextColor(Color.BLACK);
            txtTabBarItemActivity
                    .setBackgroundResource(R.drawable.background_activities_tab_selected);
            txtTabBarItemActivity
                    .setTextColor(Color.WHITE);
            currentTabSelected = 2;

            pager.setCurrentItem(2);

        } catch (Exception ex) {

        }
    }

    /**
     * Selects page 1, in the same order as highlightActivityTab so that currentTabSelected
     * survives a pager that does not exist yet.
     */
    private void highlightMedalsTab() {
        try {
            medalsHighlight = true;
            activityHighlight = false;
            statsHighlight = false;

            txtTabBarItemStats
                    .setBackgroundResource(R.drawable.background_stats_tab);
            txtTabBarItemStats
                    .setTextColor(Color.BLACK);
            txtTabBarItemMedals
                    .setBackgroundResource(R.drawable.background_medal_tab_selected);
            txtTabBarItemMedals
                    .setTextColor(Color.WHITE);
            txtTabBarItemActivity
                    .setBackgroundResource(R.drawable.background_activities_tab);
            txtTabBarItemActivity
                    .setTextColor(Color.BLACK);
            currentTabSelected = 1;

            pager.setCurrentItem(1);

        } catch (Exception ex) {

        }
    }

    /**
     * Selects page 0; here currentTabSelected is written after pager.setCurrentItem, so a null
     * pager leaves it at its previous value, which is 0 on a fresh activity.
     */
    private void highlightStatsTab() {
        try {
            medalsHighlight = false;
            activityHighlight = false;
            statsHighlight = true;

            txtTabBarItemStats
                    .setBackgroundResource(R.drawable.background_stats_tab_selected);
            txtTabBarItemStats
                    .setTextColor(Color.WHITE);
            txtTabBarItemMedals
                    .setBackgroundResource(R.drawable.background_medal_tab);
            txtTabBarItemMedals
                    .setTextColor(Color.BLACK);
            txtTabBarItemActivity
                    .setBackgroundResource(R.drawable.background_activities_tab);
            txtTabBarItemActivity
                    .setTextColor(Color.BLACK);
            pager.setCurrentItem(0);

            currentTabSelected = 0;

        } catch (Exception ex) {

        }
    }

    /**
     * True only when profileForUserId is non-null and empty. getUserIdExtra returns "" when
     * no "userId" extra is given, so that case counts as the own profile. A null id (before
     * fetchData runs) gives false.
     */
    private boolean isOwnProfile() {
        boolean value = false;
        try {
            if (profileForUserId != null) {
                value = (profileForUserId.length() == 0);
            }
        } catch (Exception e) {
            value = false;
        }

        return value;
    }

    /**
     * Loads the recent history for profileForUserId using the time offset from the loaded user's
     * info. If user is null, the exception is swallowed and exerciseHistoryList keeps its previous
     * value, which is sorted again.
     */
    private void loadExerciseHistoryList(Model dataModel) {
        try {
            exerciseHistoryList = dataModel.getExerciseHistoryListForPastMonth(profileForUserId, Funcs.getOffsetValue(user.getUserInfo().offset));
        } catch (Exception ex) {

        }
        if (exerciseHistoryList != null) {
            Collections.sort(exerciseHistoryList,
                    Collections.reverseOrder());
        }
    }

    /**
     * Runs on LoadMoreTask's background thread with a date one day before the oldest loaded item.
     * An empty batch clears isDataAvailable.
     */
    private void loadExerciseHistoryListPast30daysFromGivenDate(String lastDate) {
        ArrayList<ExerciseHistoryItem> moreHistoryList = dataModel.getExerciseHistoryListForPastMonthFromGivenDate(profileForUserId, lastDate, Funcs.getOffsetValue(user.getUserInfo().offset));
        Collections.sort(moreHistoryList,
                Collections.reverseOrder());
        if (moreHistoryList != null) {
            if (moreHistoryList.size() == 0) {
                isDataAvailable = false;
            }

            // The merged list is a new object, so the adapter built earlier keeps its old list
            // until LoadMoreTask.onPostExecute calls populateStats. For example 20 loaded items
            // plus a batch of 15 give a 35-item list with the batch at the end.
            ArrayList<ExerciseHistoryItem> updatedList = new ArrayList<>(exerciseHistoryList);
            for (int i = 0; i < moreHistoryList.size(); i++) {
                updatedList.add(moreHistoryList.get(i));
            }
            exerciseHistoryList = updatedList;
        }

        if (!(exerciseHistoryList != null)) {
            return;
        }
    }

    private void makeAdjustmentsForLargeScreen() {

      return;

    }

    /**
     * Picks the image source from friend when one was passed, otherwise from the loaded user's
     * info, then loads it asynchronously into imgUserAvatar.
     */
    private void populateAvatarImage() {
        String imageUrl;
        String fbId;
        if (friend == null) {
            imageUrl = user.getUserInfo().fbImageUrl;
            fbId = user.getUserInfo().fbID;

        }
        else {
            imageUrl = friend.fbImageUrl;
            fbId = friend.fbID;
        }

        // A known social id replaces the stored image URL with a picture request sized to
        // avatarImageWidth by avatarImageHeight; both are 0 if setUserAvatarWidthAndHeight did not
        // set them.
        if (fbId != null) {
            try {
                imageUrl = new URL("https://graph.facebook.com/v2.1/" + fbId + "/picture?width=" + avatarImageWidth + "&height=" + avatarImageHeight).toString();

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
        }

        try {
            // loadImage gets no target view, so the bitmap is placed by hand in onLoadingComplete.
            // Its own try covers a completion that arrives after onDestroy has nulled
            // imgUserAvatar; failed or cancelled loads leave the current image.
            ImageLoader.getInstance().loadImage(imageUrl, imageLoaderDefaultOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try {
                        imgUserAvatar.setImageBitmap(bitmap);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

        } catch (Exception ex) {
            Log.e("Zaltato", "" + ex.getMessage());
        }
    }

    /**
     * Builds a fresh adapter from the current levelInfo, user, friend and exerciseHistoryList on
     * every call, so each refresh or load-more rebuilds all three pages. Any exception, such as a
     * null levelInfo source, leaves the previous pager untouched.
     */
    private void populateStats() {
        try {

            if (levelInfo == null) {
                if (isOwnProfile()) {
                    levelInfo = Factory.getUser().getLevelInfo();
                } else {
                    levelInfo = user.getLevelInfo();
                }
            }

            mAdapter = new ViewPageAdapterFriends(this, this, levelInfo, isOwnProfile(), user, webLocationOfImages, friend, exerciseHistoryList);

            pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setAdapter(mAdapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                public void onPageScrollStateChanged(int arg0) {
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                // Restyles the tabs inline after a swipe; calling the highlight methods instead
                // would also call pager.setCurrentItem from inside this page-change callback.
                public void onPageSelected(int pagePosition) {
                    switch (pagePosition) {
                        case 0:
                            txtTabBarItemStats.setBackgroundResource(R.drawable.background_stats_tab_selected);
                            txtTabBarItemStats.setTextColor(Color.WHITE);
                            txtTabBarItemMedals.setBackgroundResource(R.drawable.background_medal_tab);
                            txtTabBarItemMedals.setTextColor(Color.BLACK);
                            txtTabBarItemActivity.setBackgroundResource(R.drawable.background_activities_tab);
                            txtTabBarItemActivity.setTextColor(Color.BLACK);
                            currentTabSelected = 0;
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
                            currentTabSelected = 1;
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
                            currentTabSelected = 2;
                            medalsHighlight = false;
                            activityHighlight = true;
                            statsHighlight = false;
                            break;
                        default:
                            break;
                    }

                }
            });

            // A newly set adapter starts from the first page, so this reopens the page the tabs
            // last showed, including one chosen by the "state" extra.
            pager.setCurrentItem(currentTabSelected);

        } catch (Exception ex) {

        }
    }

    /**
     * Without a friend, both userInfo and levelInfo come from the Factory user or the loaded user.
     * With a friend, the names and level come from the parcel and lifetime XP from levelInfo, so a
     * null levelInfo throws here, is logged, and skips the avatar load as well.
     */
    private void populateUserOverviewInfo() {
        try {
            if (friend == null) {
                if (isOwnProfile()) {
                    userInfo = Factory.getUser().getUserInfo();
                    levelInfo = Factory.getUser().getLevelInfo();
                } else {
                    userInfo = user.getUserInfo();
                    levelInfo = user.getLevelInfo();
                }

                txtUserFirstName.setText(userInfo.firstName);
                txtUserLastName.setText(userInfo.lastName);
                // intValue drops the fraction before grouping, so 12345.7 XP shows as "12,345".
                setTextOnTextView(txtXPLifetime, levelInfo.lifetimeXP.intValue());
                setTextOnTextView(txtTitle, getLevelTitle(userInfo.userLevel));
                setTextOnTextView(txtUserLevel, userInfo.userLevel);
            } else {
                txtUserFirstName.setText(friend.firstName);
                txtUserLastName.setText(friend.lastName);
                setTextOnTextView(txtXPLifetime, levelInfo.lifetimeXP.intValue());
                setTextOnTextView(txtTitle, getLevelTitle(friend.userLevel));
                setTextOnTextView(txtUserLevel, friend.userLevel);
            }
            populateAvatarImage();
        } catch (Exception ex) {
            Log.e("NexTrack", "" + ex.getMessage());
        }
    }

    /**
     * Two decimals then the suffix, e.g. 3.14159f with "km" gives "3.14 km"; a null view is
     * ignored.
     */
    private void setTextOnTextView(TextView txtView, float value, String suffix) {
        try {
            txtView.setText((new DecimalFormat("#0.00")).format(value) + " " + suffix);
        } catch (Exception ex) {
        }
    }

    /**
     * Groups thousands with the default locale's separator, e.g. 1234567 shows as "1,234,567" in
     * an English locale.
     */
    private void setTextOnTextView(TextView txtView, int value) {
        try {
            txtView.setText(String.format("%,d", value));
        } catch (Exception ex) {
        }
    }

    private void setTextOnTextView(TextView txtView, String text) {
        try {
            txtView.setText(text);
        } catch (Exception ex) {
        }
    }

    /**
     * Cancelable dialog whose OK button does nothing beyond the dismissal AlertDialog buttons
     * perform by default.
     */
    private void showInfoDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Second step of the points animation: starts the frames and schedules mPointsAnimationEndTask
     * 4000 ms later.
     */
    private Runnable mPointsAnimationStartTask = new Runnable() {
        @Override
        public void run() {
            frameAnimation.start();        //start the first frame of animation
            new Handler().postDelayed(mPointsAnimationEndTask, 4000);
        }
    };
    /**
     * Last step: stops the frames and hides the button again, about 4.5 seconds after
     * showMPointsAnimation.
     */
    private Runnable mPointsAnimationEndTask = new Runnable() {
        @Override
        public void run() {
            frameAnimation.stop();
            mPointsImage.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the points button, takes its AnimationDrawable background into frameAnimation and
     * starts it 500 ms later; a second call before the end replaces frameAnimation, so the pending
     * tasks act on the newer drawable.
     */
    private void showMPointsAnimation() {
        try {
            mPointsImage = (ImageButton) findViewById(R.id.mPointsImage);
            mPointsImage.setVisibility(View.VISIBLE);
            mPointsImage.setBackgroundResource(R.drawable.animation_list);
            frameAnimation = (AnimationDrawable) mPointsImage.getBackground();
            new Handler().postDelayed(mPointsAnimationStartTask, 500);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns "" when there are no extras or no "userId" key, which isOwnProfile treats as the own
     * profile; a "userId" key holding null returns null, which isOwnProfile treats as someone
     * else.
     */
    private String getUserIdExtra() {
        String profileForUserId = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("userId")) {
                profileForUserId = extras.getString("userId");
            }
        }
        return profileForUserId;
    }

    /**
     * Called directly and from RefreshTask.doInBackground, so it runs on a background thread and
     * only sets fields, never views. With no extras the exception is swallowed and friend keeps
     * any earlier value.
     */
    @Override
    public void fetchData() {

        Bundle extras = getIntent().getExtras();
        try {
            if (extras.containsKey("friend")) {
                friend = extras.getParcelable("friend");
                levelInfo = extras.getParcelable("levelInfo");
            }
        } catch (Exception e) {
        }
        if (friend == null) {
            profileForUserId = getUserIdExtra();
        } else {
            profileForUserId = friend.userID;
        }

        dataModel = new Model(this);

        // A full user record is fetched when there is no friend, when the medals tab is selected,
        // or when the activity tab is selected and no user is loaded yet; for example a friend on
        // the stats tab loads nothing more.
        if ((friend == null) || (medalsHighlight) || ((activityHighlight) && (user == null))) {

            if (isOwnProfile()) {
                // The own profile reuses the Factory user while the in-memory cache is valid;
                // pull-to-refresh invalidates it first so the record is fetched again.
                if (CacheConstants.USER_INFO_IN_MEMORY_VALID) {
                    user = Factory.getUser();
                }
                if (user == null) {
                    user = dataModel
                            .getUserCompleteInfo(profileForUserId);
                    // Stores the fetched record so later own-profile screens and isOwnProfile
                    // branches read the same object.
                    Factory.setUser(user);
                }
            } else {
                try {
                    user = dataModel
                            .getUserCompleteInfo(profileForUserId);
                } catch (Exception ex) {
                }
            }

        }

        // History is only needed without a friend or when the activity tab is showing.
        if ((friend == null) || (activityHighlight)) {
            loadExerciseHistoryList(dataModel);
        }
    }

    protected DataLayer getDataLayer() {
        return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
    }

    /**
     * Finds the views, builds the avatar and medal image options, and applies the "state" extra
     * and the "friend" parcel; with no extras the exception skips both.
     */
    @Override
    public void initComponents() {
        setContentView(R.layout.friend_profile);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_profile);
        refreshLayout.setColorSchemeResources(R.color.primary_blue,
                R.color.primary_green, R.color.primary_orange,
                R.color.primary_green);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        Logger.activityStatusChanged(this.getLocalClassName(),
                Logger.ACTIVITY_STATUS.STARTED);

        txtUserFirstName = (TextView) findViewById(R.id.txtUserFirstName);
        txtUserLastName = (TextView) findViewById(R.id.txtUserLastName);
        txtXPLifetime = (TextView) findViewById(R.id.txtXPLifetime);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtUserLevel = (TextView) findViewById(R.id.txtUserLevel);
        txtTabBarItemMedals = (TextView) findViewById(R.id.txtTabItemMedals);
        txtTabBarItemStats = (TextView) findViewById(R.id.txtTabItemStats);
        txtTabBarItemActivity = (TextView) findViewById(R.id.txtTabItemActivity);
        imgUserAvatar = (ImageButton) findViewById(R.id.imgUserAvatar);
        layoutUserOverview = (RelativeLayout) findViewById(R.id.layoutUserOverview);
        layoutTabs = (LinearLayout) findViewById(R.id.layoutTabs);
        layoutInflater = LayoutInflater.from(this);

        if (ScreenHelper.isLargeScreen(this)) {
            makeAdjustmentsForLargeScreen();
        }

        setUserAvatarWidthAndHeight();

        imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_avatar_image)
                .showImageOnFail(R.drawable.no_avatar_image)
                .build();
        medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_image_medal_small)
                .showImageOnFail(R.drawable.no_image_medal_small)
                .build();
        // The "state" extra only marks a tab here; the page itself is opened later by
        // populateStats through currentTabSelected.
        Bundle extras = getIntent().getExtras();
        try {
            if (extras.containsKey("state")) {
                int state = extras.getInt("state");
                if (state == LOAD_STATS_TAB) {
                    highlightStatsTab();
                }
                if (state == LOAD_MEDALS_TAB) {
                    highlightMedalsTab();
                }
                if (state == LOAD_ACTIVITY_TAB) {
                    highlightActivityTab();
                }
            }
            if (extras.containsKey("friend")) {
                friend = extras.getParcelable("friend");
                levelInfo = extras.getParcelable("levelInfo");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from onCreate; the header text is set only when the helper provides a header view.
     */
    public void initNavigationDrawerMenu() {
        mActionBarHelper = new NxrActionBarMenuHelper(FriendProfileActivity.this);
        if (mActionBarHelper.getHeaderView() != null) {
            mActionBarHelper.getHeaderView().setText(DisplayConstants.FRIENDS_PROFILE_HEADING);
        }
    }

    /**
     * Shows the header and tabs, then fills the header before building the pager, since
     * populateStats reuses the levelInfo set by populateUserOverviewInfo.
     */
    @Override
    public void loadData() {
        layoutTabs.setVisibility(View.VISIBLE);
        layoutUserOverview.setVisibility(View.VISIBLE);
        populateUserOverviewInfo();
        populateStats();
    }

    /**
     * Registers handler with the rewards manager so achievement updates reach this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        webLocationOfImages = getDataLayer().getAppSettings().webLocationOfImages;
        mNxrManager = new NXRRewardsManager(this);
        mNxrManager.setCallBackHandler(handler);
        mSessionmUser = mNxrManager.getSessionUser();
        initNavigationDrawerMenu();
    }

    /**
     * Dialogs shown through showDialog are created once per id and reused, so the friend id is
     * fixed when the remove dialog is first built. A successful removal takes the menu item away.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_REMOVE_FRIEND:
                String friendId = friend == null ? user.getUserInfo().userID : friend.userID;
                dialog = FriendDialogUtils.getRemoveFriendDialog(this, friendId, new FriendDialogUtils.SimpleFriendCallbacks() {
                    @Override
                    public void onPostExecute(Boolean response) {
                        if (mActionBarHelper != null) {
                            mActionBarHelper.removefromMenuItem(R.id.custom_menu_remove_friend);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * With an "isCorporate" extra no remove item is added; an "isFriend" extra adds it always
     * shown when true and not at all when false; with no "isFriend" key it is added and shown if
     * there is room. The settings menu is inflated after in every case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Bundle extras = getIntent().getExtras();
        if (!getIntent().hasExtra("isCorporate")) {
            if (extras != null && extras.containsKey("isFriend")) {
                if (extras.getBoolean("isFriend")) {
                    MenuItemCompat.setShowAsAction(menu.add(0, R.id.custom_menu_remove_friend, 0, "Remove Friend").setIcon(R.drawable.ic_remove), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                }
            } else {
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.custom_menu_remove_friend, 0, "Remove Friend").setIcon(R.drawable.ic_remove), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        mOptionsMenu = menu;
        if (mActionBarHelper != null)
            mActionBarHelper.setOptionsMenu(mOptionsMenu);
        getMenuInflater().inflate(R.menu.menu_settings, menu);

        return true;
    }

    /**
     * Releases the pager adapter, the views and the data fields before the base class runs.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        Logger.activityStatusChanged(this.getLocalClassName(),
                Logger.ACTIVITY_STATUS.FINISHED);
        try {
            mAdapter = null;
            pager.setAdapter(null);

        } catch (Exception ex) {

        }

        try {
            setContentView(null);
        } catch (Exception ex) {
            Log.e("Mem", "" + ex.getLocalizedMessage());
            Log.e("Mem", "" + ex.getMessage());
        }

        try {
            final View content = findViewById(R.id.mainLayout);
            getWindowManager().removeViewImmediate(content);
        } catch (Exception ex) {
            Log.e("Mem", "" + ex.getLocalizedMessage());
            Log.e("Mem", "" + ex.getMessage());

        }

        progressDialog = null;
        txtUserFirstName = null;
        txtUserLastName = null;
        txtXPLifetime = null;
        txtTitle = null;
        txtUserLevel = null;
        txtTabBarItemStats = null;
        txtTabBarItemRewards = null;
        txtTabBarItemMedals = null;
        txtTabBarItemActivity = null;
        imgUserAvatar = null;
        layoutUserOverview = null;
        layoutTabs = null;
        layoutInflater = null;
        medals = null;
        rewards = null;
        // These two fields are static, so clearing them here also clears them for any other
        // instance of this activity still open.
        exerciseHistoryList = null;
        user = null;
        dm = null;

        // After this, any handler.sendEmptyMessage in this instance would fail, which is why
        // RefreshTask checks isFinishing and layoutTabs first.
        handler = null;
        uiUpdater = null;

        mainLayout.removeAllViews();
        mainLayout = null;
        super.onDestroy();
    }

    /**
     * The remove item opens DIALOG_REMOVE_FRIEND and home finishes the activity; any other item
     * goes to the drawer toggle first and only reaches the base class when the toggle does not
     * handle it.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.custom_menu_remove_friend:
                showDialog(DIALOG_REMOVE_FRIEND);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                if (mActionBarHelper.getDrawerToggle() == null || !mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item))
                    handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Ends the FlurryHelper session that onResume started.
     */
    @Override
    public void onPause() {
        FlurryHelper.endSession(this);
        Logger.activityStatusChanged(this.getLocalClassName(),
                Logger.ACTIVITY_STATUS.PAUSED);
        super.onPause();
    }

    /**
     * Logs a profile view with the shown user's name and id when either is available. Before
     * fetchData has set profileForUserId, isOwnProfile is false, so the data comes from user or is
     * left out.
     */
    @Override
    public void onResume() {
        FlurryHelper.startSession(this);
        Map<String, String> flurryParams = new HashMap<>();
        UserInfo userInfo = null;
        if (isOwnProfile()) {
            userInfo = Factory.getUser().getUserInfo();
        } else if (user != null) {
            userInfo = user.getUserInfo();
        }
        if (userInfo != null) {
            flurryParams.put("displayName", userInfo.firstName + " " + userInfo.lastName);
            flurryParams.put("uuid", userInfo.userID);
        }
        FlurryHelper.logEvent("V:Friends.Details", flurryParams);

        Logger.activityStatusChanged(this.getLocalClassName(),
                Logger.ACTIVITY_STATUS.RESUMED);
        super.onResume();
        // Posts the visit through a new local manager that shadows the field; its callback still
        // arrives at handler and may start the points animation.
        if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "mPoints")) {
            final String action = "VisitFriendProfile";
            final NXRRewardsManager mNxrManager = new NXRRewardsManager(FriendProfileActivity.this);
            mNxrManager.setCallBackHandler(handler);
            mNxrManager.postEvent(action);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Wires pull-to-refresh, the pull-down hint, the avatar tap and the three tabs.
     */
    @Override
    public void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Invalidates the cached user first, so fetchData fetches a new own-profile record
                // instead of reusing Factory's.
                CacheConstants.makeUserCacheInvaid();
                new RefreshTask().execute("");
            }
        });

        // Returns false so SwipeRefreshLayout still receives the gesture; the listener only shows
        // the hint while moving and restores the title on release or cancel.
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mActionBarHelper.showPullDownMessage();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mActionBarHelper.hidePullDownMessage(Funcs.getValueFromString(R.string.MenuHelper_Friends, getApplicationContext()), getResources().getDimension(R.dimen.actionbar_title_text_size));
                }
                return false;
            }
        });

        // Resolves the social id from the loaded user, or from friend when no user is loaded, and
        // asks UserUtils for that user; a null id does nothing and a non-numeric one is ignored.
        imgUserAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    if (user == null) {
                        userInfo = new UserInfo(friend);
                    } else {
                        userInfo = user.getUserInfo();
                    }
                    String socializeId = userInfo.socializeID;
                    long longSocializeId;
                    if (socializeId != null) {
                        longSocializeId = Long.parseLong(socializeId);
                        UserUtils.getUser(FriendProfileActivity.this,
                                longSocializeId, userGetListener);
                    }
                } catch (NumberFormatException e) {
                }
            }
        });

        // Switches the tab, then refreshes only when medals is null or empty.
        txtTabBarItemMedals.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                highlightMedalsTab();

                if ((medals == null) || (medals.size() < 1)) {
                    new RefreshTask().execute("");
                }

            }
        });

        txtTabBarItemStats.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                highlightStatsTab();
            }
        });

        // Refreshes when the history is null or empty, or when isGMTTextLoaded is still false.
        txtTabBarItemActivity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                highlightActivityTab();
                if ((exerciseHistoryList == null)
                        || (exerciseHistoryList != null
                        && exerciseHistoryList.size() < 1) || (!isGMTTextLoaded)) {
                    new RefreshTask().execute("");
                }
            }
        });
    }

    /**
     * Expects v to contain an R.id.profile_info image; a tap logs the source and shows the scoring
     * info from the app settings.
     */
    public void setProfileInfoButtonListener(View v) {
        ((ImageView)v.findViewById(R.id.profile_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> flurryParams = new HashMap<>();
                flurryParams.put("source","Friend Profile");
                FlurryHelper.logEvent("A:InformationTapped", flurryParams);
                showInfoDialog(getDataLayer().getAppSettings().ScoringInfo);
            }
        });
    }

    /**
     * Uses a new rewards manager to read the unclaimed count and shows the points animation only
     * when it is above zero; activity is used only for the preference check.
     */
    public void setUnclaimedAchivement(Activity activity) {
        if (PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints")) {
            if(new NXRRewardsManager(this).getSessionUser().getUnclaimedAchievementCount() > 0){
                showMPointsAnimation();
            }
        }
    }

    /**
     * Funcs.getProfilePicResolution gives width at index 0 and height at index 1; on failure both
     * sizes stay at their current values, 0 by default.
     */
    public void setUserAvatarWidthAndHeight() {
        try {
            int[] imageResolution = Funcs.getProfilePicResolution(this);
            avatarImageWidth = imageResolution[0];
            avatarImageHeight = imageResolution[1];

        } catch (Exception ex) {

        }
    }

    private int avatarImageWidth;
    private int avatarImageHeight;
    /**
     * Opens the profile that UserUtils returns; lookup errors are ignored.
     */
    private final UserGetListener userGetListener = new UserGetListener() {

        public void onError(SocializeException error) {
        }

        public void onGet(User socializeUser) {
            UserUtils.showUserProfile(FriendProfileActivity.this, socializeUser);

        }
    };

    /**
     * Appends an older batch of history in the background and then rebuilds the header and pages.
     */
    public class LoadMoreTask extends AsyncTask<String, Void, String> {

        public LoadMoreTask(Context context) {
            if (mActionBarHelper != null) {
                mActionBarHelper.setRefreshActionButtonState(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                ExerciseHistoryItem firstItem;

                // The last element of the reverse-ordered list is the continuation point; an empty
                // list throws here and the catch ends the task without loading.
                firstItem = exerciseHistoryList.get(exerciseHistoryList.size() - 1);

                String lastDate = firstItem.endTime;

                Calendar cal = Calendar.getInstance();
                // endTime has the form "yyyy-MM-ddTHH:mm:ssZ": the "Z" is removed and "T" becomes
                // a space to match the parse pattern, one day is subtracted, and the result is
                // formatted back with the "T" and "Z".
                Date date = Funcs.getFormatedDate(lastDate.replace("Z", "")
                        .replace("T", " "), "yyyy-MM-dd HH:mm:ss");
                cal.setTime(date);
                cal.add(Calendar.DATE, -1);
                String newDate = Funcs.getFormatedDate(cal.getTime(),
                        "yyyy-MM-dd'T'HH:mm:ss'Z'", null);

                // Requests the same computed date only once, so repeated triggers at the same
                // oldest item do not append the same batch twice.
                if (lastEndTime != null) {
                    if (!(lastEndTime.equals(newDate))) {
                        lastEndTime = newDate;
                        doUpdateMoreData(newDate);
                    }
                } else {
                    lastEndTime = newDate;
                    doUpdateMoreData(newDate);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return "";
        }

        /**
         * Runs on the main thread: switches the button off, clears isLoading and rebuilds the
         * views from the merged list.
         */
        @Override
        protected void onPostExecute(String result) {

            if (mActionBarHelper != null) {
                mActionBarHelper.setRefreshActionButtonState(false);
            }
            isLoading = false;
            populateUserOverviewInfo();
            populateStats();
            // Opens a FlurryHelper session only around this one event and closes it straight
            // after.
            FlurryHelper.startSession(FriendProfileActivity.this);
            FlurryHelper.logEvent("T:load.more.profile.activities.friends");
            FlurryHelper.endSession(FriendProfileActivity.this);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }
    }

    /**
     * Reloads through fetchData on a background thread and rebuilds the views when it completes.
     */
    public class RefreshTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the creating thread, so the spinner shows before doInBackground starts.
         */
        public RefreshTask() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... params) {
            fetchData();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Allows load-more requests again after a full reload.
            isDataAvailable = true;
            refreshLayout.setRefreshing(false);
            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setRefreshActionButtonState(false);
                }
            } catch (Exception e) {
            }

            // The views are not rebuilt once the activity is finishing or destroyed, because
            // onDestroy nulls the views and the handler.
            if (!isFinishing() && layoutTabs != null) {
                loadData();
                if (activityHighlight) {
                    handler.sendEmptyMessage(UPDATE_NO_DATA_MESSAGE);
                }
            }

        }
    }


}
