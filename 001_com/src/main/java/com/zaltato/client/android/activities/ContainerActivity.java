/*
 * Hosts every screen of the app as a fragment in one container and routes between them from launch
 * extras, drawer events and calls from fragments. onCreate sets up image options, the rewards
 * manager and the fragment manager before it builds the drawer, then picks the first screen: a
 * wearable start, a wearable action, an open_fragment code, or the home page. Each navigation
 * method follows one pattern: set the static drawerItemId, instantiate the fragment with its
 * arguments, replace the container, register it with the action bar helper under a tag and title,
 * commit, and redraw the drawer list. Back handling reads ZaltatoApplication.fragStack and the
 * static back listeners that fragments install, and the drawer is rebuilt from scratch each time
 * it opens.
 */
package com.zaltato.client.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garmeza.sdk.lootsiehybrid.Garmeza;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseKiipActivity;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.fragments.CalendarFragment;
import com.zaltato.client.android.fragments.ChatterFragment;
import com.zaltato.client.android.fragments.CoworkersFragment;
import com.zaltato.client.android.fragments.ExerciseFragment;
import com.zaltato.client.android.fragments.FindFriendsFragment;
import com.zaltato.client.android.fragments.FriendsFragment;
import com.zaltato.client.android.fragments.MainFragment;
import com.zaltato.client.android.fragments.ProfileFragment;
import com.zaltato.client.android.fragments.RewardSettingsFragment;
import com.zaltato.client.android.fragments.SavedListFragment;
import com.zaltato.client.android.fragments.SelfReportFragment;
import com.zaltato.client.android.fragments.SettingsFragment;
import com.zaltato.client.android.fragments.SleepGraphFragment;
import com.zaltato.client.android.fragments.WaterInTakeGraphFragment;
import com.zaltato.client.android.fragments.WeightTrackingFragment;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.interfaces.DrawerLayoutClickListener;
import com.zaltato.client.android.interfaces.MenuItemChangeListener;
import com.zaltato.client.android.interfaces.OnBackPressedListener;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sessionm.api.User;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Single host activity: every screen is a fragment swapped into R.id.frame_container, and
 * ZaltatoApplication.fragStack holds the fragments that back navigation walks through. The
 * static fields hold whichever instance was created last and stay set after it is destroyed.
 */
public class ContainerActivity extends BaseKiipActivity {

    /**
     * Seconds since the epoch, set each time the drawer opens by whole-number division of the
     * millisecond clock.
     */
    long unixTime;
    /**
     * When not null, this takes over Back whenever fragStack holds more than one entry; being
     * static, it stays installed across instances until it is set to null.
     */
    public static OnBackPressedListener onBackPressedListener = null;
    /**
     * Takes over Back when fragStack holds exactly one entry; when it is null, Back finishes the
     * activity there instead.
     */
    public static OnBackPressedListener onBackPressedHome = null;
    /**
     * Id of the drawer row for the current screen; every navigation method sets it before
     * redrawing the drawer list, and onDrawerOpened checks it against the start-activity row.
     */
    public static int drawerItemId;
    /**
     * Menu rows taken from the helper and sorted in place by NXRMenuItem's natural order; replaced
     * on each drawer rebuild.
     */
    List<NXRMenuItem> mCustomMenuList;
    SlideMenuAdapter mCustomMenuAdapter;
    ImageView avatarImageView;
    ProfilePictureLoader profilePictureLoader;
    /**
     * Set through modifyMenuItems; onDrawerOpened calls it when the start-activity row is current,
     * so it must be set before the drawer opens on that screen.
     */
    MenuItemChangeListener menuItemChangeListener;
    FragmentManager fm;
    /**
     * Session user fetched from the rewards manager in onCreate and handed to refreshOnOpen on
     * each drawer open.
     */
    static User mSessionmUser;
    public static Context containerContext;
    public NxrActionBarMenuHelper mActionBarHelper;
    DisplayImageOptions imageLoaderDefaultOptions;
    /**
     * Read only in initNavigationDrawerMenu, where a value above 3 shows the avatar view.
     */
    int currentVisibleItem = 0;

    private NXRRewardsManager mNxrManager;
    //view objects for the navigation drawer menu
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private boolean startExerciseFromWearable;

    private String actionFromWearable = null;

    /**
     * Latest created instance, passed to Garmeza as its activity context and to
     * MediabrixAPI.onDestroy.
     */
    public static Activity activityGarmeza;

    /**
     * Set while a wear exercise list is awaited after a tap on the exercise text; the wear
     * listener opens the exercise picker when the list arrives and clears both flags.
     */
    public static boolean isLoading = false;
    public static boolean txtClick = false;

    /**
     * Order matters here: the layout, image options, profilePictureLoader and fm must all exist
     * before initNavigationDrawerMenu uses them, and the drawer must be built before routing,
     * since every route calls mActionBarHelper and mCustomMenuAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("", "---> onCreate of container");
        Log.e("", "------> compo name " + new ComponentName(this, MainFragment.class).toString());


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        // These statics point at this instance for code that has no context of its own; a later
        // instance overwrites them.
        Logger.context = this;

        activityGarmeza=this;

        containerContext = this;

        Garmeza.setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL.VERBOSE);

        Garmeza.setActivityContext(activityGarmeza);

        imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_avatar_image)
                .showImageOnFail(R.drawable.no_avatar_image).build();

        mNxrManager = new NXRRewardsManager(this);
        mSessionmUser = mNxrManager.getSessionUser();
        profilePictureLoader = new ProfilePictureLoader(this);


        fm = getSupportFragmentManager();

        initNavigationDrawerMenu();

        // May be null when the intent has no extras; Fragment.instantiate then leaves the fragment
        // without arguments.
        final Bundle start = getIntent().getExtras();

        // The wearable start flag is checked first, then the Action extra, and only then
        // open_fragment, so an intent carrying several of them is routed by the first match.
        startExerciseFromWearable = getIntent().getBooleanExtra("startExerciseFromWearable", false);

        actionFromWearable = getIntent().getStringExtra("Action");

        // if activity is called from wearable, call its function

        if (startExerciseFromWearable)
        {
            Log.e("", "---> start exercise received received on container");

            startExerciseFromWearable(false);
        }
        else if (actionFromWearable != null)
        {
            startExerciseFromWearable(true);
        }
        else
        {
            // Any value not listed, including the default 0 when the extra is absent, falls
            // through to the home page.
            switch (getIntent().getIntExtra("open_fragment", 0)) {

                case 1:
                    //profile
                    navigateToProfilePage(start);
                    break;
                case 2:
                    //startexercise
                    startExercise(start);
                    break;
                case 4:
                    //savedlist
                    navigateToSavedListPage();
                    break;
                case 5:
                    //chatter
                    navigateToChatterPAge();
                    break;
                case 6:
                    //friends
                    navigateToFriendsPage(start);
                    break;
                case 7:
                    //selfreport
                    navigateToSelfReport(start);
                    break;
                default:
                    // Unlike the numbered cases, the home route clears fragStack before
                    // registering its fragment, so history starts fresh.
                    ZaltatoApplication.fragStack.clear();
                    drawerItemId = R.id.custom_menu_home;
                    Fragment f = Fragment.instantiate(this, MainFragment.class.getName(), start);
                    FragmentTransaction transaction = fm.beginTransaction();
                    // Tagged home, the same tag onBackPressed reuses for whatever fragment it
                    // restores.
                    transaction.replace(R.id.frame_container, f, "home");
                    mActionBarHelper.addtoBackStack(f, "home", "Home");
                    transaction.commit();
                    mCustomMenuAdapter.notifyDataSetChanged();

                    break;


            }
        }

    }

    /**
     * Only a true from_background extra does anything, opening the exercise screen with the new
     * intent's extras; setIntent is not called, so getIntent() elsewhere still returns the launch
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("", "----> onNew Intent");
        if (intent.hasExtra("from_background") && intent.getBooleanExtra("from_background", false)) {
            startExercise(intent.getExtras());

        }
    }

    /**
     * initializes the navigation drawer menu
     */

    public void initNavigationDrawerMenu() {

        // Runs in onCreate and again on every drawer open, so each call builds a new helper, list
        // and adapter and replaces the ones held before.
        mActionBarHelper = new NxrActionBarMenuHelper(this, true, fm);

        //creating new set of menu items
        mCustomMenuList = mActionBarHelper.getMenuList();
        //initalizing drawer  layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
        mDrawerListView.setItemsCanFocus(true);

        // Drawer events go to ZaltatoDrawerListener, which forwards them to the helper's toggle
        // and rebuilds this menu when the drawer opens.
        mDrawerLayout.setDrawerListener(new ZaltatoDrawerListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        //setting all menu items in action bar menu helper class
        mActionBarHelper.setMenuList(mCustomMenuList);
        mActionBarHelper.setDrawerListView(mDrawerListView);
        mActionBarHelper.setDrawerLayout(mDrawerLayout);
        mActionBarHelper.setDrawerToggle();

        //setting click listeners on drawer item
        mActionBarHelper.setOnItemClickedListener(new DrawerClickListener());
        //creating custom menu adapter for list with list of menu items
        mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);


        //sort drawer menu list
        Collections.sort(mCustomMenuList);


        // Set the adapter for the list view only if list != null.
        if (mDrawerListView != null) {
            //setting adpater as custommenuadpater
            mDrawerListView.setAdapter(mCustomMenuAdapter);
            // Both scroll settings, like the adapter, apply only when the layout contains the list
            // view.
            mDrawerListView.setFastScrollEnabled(true);
            mDrawerListView.setSmoothScrollbarEnabled(true);

        }


        // The avatar view comes from the helper and may be null; with a profile URL it is tagged
        // with that URL and loaded through the image loader, which shows no_avatar_image for an
        // empty URI or a failed load; otherwise ProfilePictureLoader fills it.
        avatarImageView = mActionBarHelper.getAvatarImageView();
        if (avatarImageView != null) {
            if (Factory.getProfilePicUrl() != null) {
                avatarImageView.setTag(Factory.getProfilePicUrl());
                ImageLoader.getInstance().displayImage(Factory.getProfilePicUrl(), avatarImageView, imageLoaderDefaultOptions);
            } else {
                profilePictureLoader.SetUserAvatarImage(avatarImageView);

            }
        }

        if (currentVisibleItem > 3) {
            avatarImageView.setVisibility(View.VISIBLE);
        }

        super.setActionBarMenuHelper(mActionBarHelper); // for easiness in interaction between ActionBarMenuHelper and Activity

        // This final redraw picks up the in-place sort done after the adapter was built.
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * adds listener for changing items in menu
     */
    public void modifyMenuItems(MenuItemChangeListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        menuItemChangeListener = listener;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Log.e("", "-----> menu in activity");

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The drawer toggle gets the first chance at each item, so a tap on the app icon opens or
     * closes the drawer; every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item))
        {


            return true;
        } else {

            // Handle your other action bar items...

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back first closes an open drawer. With exactly one fragment on fragStack it goes to
     * onBackPressedHome or finishes; with more it goes to onBackPressedListener, or else pops the
     * top and re-shows the one below.
     */
    @Override
    public void onBackPressed() {

        if(mActionBarHelper.isMenuOpened())
        {
            mActionBarHelper.closeMenu();
        }
        else
        {
            if(ZaltatoApplication.fragStack.size()==1)
            {
                if (onBackPressedHome != null) {
                    onBackPressedHome.doBack();
                }
                else
                {
                    finish();
                }

            }
            else
            {
                if(onBackPressedListener !=null)
                {

                    onBackPressedListener.doBack();

                }
                else
                {
                    Log.e("", "----> back called");
                    // Sets the action bar back to standard navigation before the previous screen
                    // returns, and marks home as the current drawer row.
                    mActionBarHelper.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    drawerItemId = R.id.custom_menu_home;

                    // Pop then peek: with [Main, Profile, Settings] this drops Settings and
                    // re-shows Profile, which gets a new empty Bundle as arguments in place of the
                    // one it was created with.
                    ZaltatoApplication.fragStack.pop();
                    Fragment f = ZaltatoApplication.fragStack.peek();
                    Log.e("", "-----> frag " + f.getClass().getName());
                    Bundle b=new Bundle();
                    f.setArguments(b);
                    FragmentTransaction transaction = fm.beginTransaction();
                    // The re-shown fragment is tagged home and the header reads Home, whichever
                    // fragment it is.
                    transaction.replace(R.id.frame_container, f, "home");
                    mActionBarHelper.getHeaderView().setText("Home");
                    transaction.commit();
                    mCustomMenuAdapter.notifyDataSetChanged();

                }

            }

        }

    }

    /**
     * Setting null gives Back its default handling again.
     */
    public void setOnBackPressedListener(OnBackPressedListener l) {
        onBackPressedListener = l;

    }

    public void setOnBackPressedHome(OnBackPressedListener l) {
        onBackPressedHome = l;

    }

    /**
     * Only records the tapped row id and redraws the list; it opens no fragment itself.
     */
    public class DrawerClickListener implements DrawerLayoutClickListener {
        @Override
        public void notifyDrawerList(int itemId) {

            drawerItemId = itemId;

            mCustomMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the calendar flag that navigateToCalendarPage raises, since both pages mark the
     * profile row as current.
     */
    public void navigateToProfilePage(Bundle data) {
        NxrActionBarMenuHelper.isCalenderFragmentActive = false;
        drawerItemId = R.id.custom_menu_user_profile;
        Fragment f = Fragment.instantiate(
                this, ProfileFragment.class.getName(), data);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "profile");
        mActionBarHelper.addtoBackStack(f, "profile", Funcs.getValueFromString(R.string.PA_Profile, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }


    /**
     * Opens self report for today in the US locale; Calendar.MONTH is zero-based, so a day-5 date
     * in the third month gives SelectedDay 5 and SelectedMonth 2.
     */
    public void navigateToSelfReport() {
        drawerItemId = R.id.custom_menu_log_activity;
        final Calendar todayCal = Calendar
                .getInstance(Locale.US);
        Bundle b = new Bundle();
        b.putInt("SelectedDay", todayCal.get(Calendar.DAY_OF_MONTH));
        b.putInt("SelectedMonth", todayCal.get(Calendar.MONTH));
        Fragment f = Fragment.instantiate(this, SelfReportFragment.class.getName(), b);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "self_report");
        mActionBarHelper.addtoBackStack(f, "self_report", Funcs.getValueFromString(R.string.SRA_LogPastWorkout, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Same as the version without arguments, but the caller supplies the bundle and so the day;
     * open_fragment 7 passes the launch extras here.
     */
    public void navigateToSelfReport(Bundle bundle) {
        drawerItemId = R.id.custom_menu_log_activity;


        Fragment f = Fragment.instantiate(this, SelfReportFragment.class.getName(), bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "self_report");
        mActionBarHelper.addtoBackStack(f, "self_report", Funcs.getValueFromString(R.string.SRA_LogPastWorkout, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns home with SubmitScore true and resets fragStack to just this fragment without
     * calling addtoBackStack, so the next Back takes the one-fragment branch of onBackPressed.
     */
    public void submitActivity() {
        drawerItemId = R.id.custom_menu_home;
        Bundle b = new Bundle();
        b.putBoolean("SubmitScore", true);
        Fragment f = Fragment.instantiate(this, MainFragment.class.getName(), b);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "home");


        transaction.commit();
        mActionBarHelper.getHeaderView().setText("Home");
        // fragStack changes at once, while the committed transaction runs later on the main
        // thread.
        ZaltatoApplication.fragStack.clear();
        ZaltatoApplication.fragStack.add(f);

        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * The transaction tag is ExerciseFragment while the helper gets track_exercise, so a
     * findFragmentByTag lookup must use the former.
     */
    public void startExercise(Bundle bundle) {
        drawerItemId = R.id.custom_menu_start_activity;
        Log.e("", "---> start" +
                "Exercise");
        Fragment f = Fragment.instantiate(this, ExerciseFragment.class.getName(), bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "ExerciseFragment");
        mActionBarHelper.addtoBackStack(f, "track_exercise", Funcs.getValueFromString(R.string.page_title_Track, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Like submitActivity but without arguments: fragStack ends with exactly one entry, the new
     * home fragment.
     */
    public void clearAllAndShowMainPage() {

        drawerItemId = R.id.custom_menu_home;
        Fragment f = Fragment.instantiate(this, MainFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "home");

        transaction.commit();
        mActionBarHelper.getHeaderView().setText("Home");
        ZaltatoApplication.fragStack.clear();
        ZaltatoApplication.fragStack.add(f);

        mCustomMenuAdapter.notifyDataSetChanged();


    }

    /**
     * Same reset as the version without arguments, with the caller's bundle as the home fragment's
     * arguments.
     */
    public void clearAllAndShowMainPage(Bundle bundle) {
        drawerItemId = R.id.custom_menu_home;
        Fragment f = Fragment.instantiate(this, MainFragment.class.getName(), bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "home");

        transaction.commit();
        mActionBarHelper.getHeaderView().setText("Home");
        ZaltatoApplication.fragStack.clear();
        ZaltatoApplication.fragStack.add(f);

        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the profile row as current and raises isCalenderFragmentActive, which
     * navigateToProfilePage clears; the helper gets an empty title.
     */
    public void navigateToCalendarPage(Bundle s) {
        NxrActionBarMenuHelper.isCalenderFragmentActive = true;
        drawerItemId = R.id.custom_menu_user_profile;
        Fragment f = Fragment.instantiate(this, CalendarFragment.class.getName(), s);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "calendar");
        mActionBarHelper.addtoBackStack(f, "calendar", "");
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    public void navigateToChatterPAge() {
        drawerItemId = R.id.custom_menu_chatter;
        Fragment f = Fragment.instantiate(this, ChatterFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "chatter");
        mActionBarHelper.addtoBackStack(f, "chatter", Funcs.getValueFromString(R.string.page_title_chatter, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the find-friends flag that navigateToFindFriendsPage raises; both pages mark the
     * friends row as current.
     */
    public void navigateToFriendsPage(Bundle s) {
        NxrActionBarMenuHelper.isFindFriendsFragmentActive = false;
        drawerItemId = R.id.custom_menu_friends;
        Fragment f = Fragment.instantiate(this, FriendsFragment.class.getName(), s);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "friends");
        mActionBarHelper.addtoBackStack(f, "friends", "");
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    public void navigateToFindFriendsPage() {
        NxrActionBarMenuHelper.isFindFriendsFragmentActive = true;
        drawerItemId = R.id.custom_menu_friends;


        Fragment f = Fragment.instantiate(this, FindFriendsFragment.class.getName());

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "find_friends");
        mActionBarHelper.addtoBackStack(f, "find_friends", Funcs.getValueFromString(R.string.page_title_find_frnds, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Registered with an empty title, like the friends and calendar pages.
     */
    public void navigateToCoworkerPage() {
        drawerItemId = R.id.custom_menu_co_worker;


        Fragment f = Fragment.instantiate(this, CoworkersFragment.class.getName());

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "coworker");
        mActionBarHelper.addtoBackStack(f, "coworker", "");
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    public void navigateToSavedListPage() {
        drawerItemId = R.id.custom_menu_saved_activity;
        Fragment f = Fragment.instantiate(this, SavedListFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "saved_list");
        mActionBarHelper.addtoBackStack(f, "saved_list", Funcs.getValueFromString(R.string.SLA_SavedActivities, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    public void navigateToRewardPage() {
        drawerItemId = R.id.custom_menu_earn_rewards;
        Fragment f = Fragment.instantiate(this, RewardSettingsFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "reward_setting");
        mActionBarHelper.addtoBackStack(f, "reward_setting", Funcs.getValueFromString(R.string.RSA_EarnRewards, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    public void navigateToSettingsPage() {
        drawerItemId = R.id.custom_menu_settings;
        Fragment f = Fragment.instantiate(this, SettingsFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "settings");
        mActionBarHelper.addtoBackStack(f, "settings", Funcs.getValueFromString(R.string.SA_Settings, this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * The three graph pages take their titles from MessagesConstants instead of string resources.
     */
    public void navigateToSleepGraph() {
        drawerItemId = R.id.custom_menu_sleep;
        Fragment f = Fragment.instantiate(this, SleepGraphFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "sleep_track");
        mActionBarHelper.addtoBackStack(f, "sleep_track", MessagesConstants.NAVIGATION_SLEEP_GRAPH);
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    public void navigateToWaterGraph() {
        drawerItemId = R.id.custom_menu_water_intake;
        Fragment f = Fragment.instantiate(this, WaterInTakeGraphFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "water_track");
        mActionBarHelper.addtoBackStack(f, "water_track", MessagesConstants.NAVIGATION_WATER_INTAKE_GRAPH);
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    public void navigateToWeightGraph() {
        drawerItemId = R.id.custom_menu_weight_tracking;
        Fragment f = Fragment.instantiate(this, WeightTrackingFragment.class.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "weight_track");
        mActionBarHelper.addtoBackStack(f, "weight_track", MessagesConstants.NAVIGATION_WEIGHT_GRAPH);
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Passes activityGarmeza, the last created instance, to MediabrixAPI; any exception from that
     * call is ignored so destruction carries on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            MediabrixAPI.getInstance().onDestroy(activityGarmeza);
        } catch (Exception e) {
        }
    }


    /**
     * Forwards each drawer event to the helper's toggle so the action bar icon follows the drawer;
     * it reads mActionBarHelper at call time, so after a rebuild events reach the new helper.
     */
    private class ZaltatoDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerClosed(View view) {
            mActionBarHelper.getDrawerToggle().onDrawerClosed(view);
            mActionBarHelper.onDrawerClosed();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // These two calls reach the helper built before the rebuild below.
            mActionBarHelper.getDrawerToggle().onDrawerOpened(drawerView);
            mActionBarHelper.onDrawerOpened();

            // rebuild the drawer menu each time it is opened
            mActionBarHelper.removeAll();
            // After this call mActionBarHelper, mCustomMenuList and mCustomMenuAdapter are new
            // objects, and refreshOnOpen works on those.
            initNavigationDrawerMenu();

            // Integer division drops the milliseconds: 12,345 ms gives 12.
            unixTime = System.currentTimeMillis() / 1000L;

            mActionBarHelper.refreshOnOpen(mSessionmUser, mCustomMenuList, mCustomMenuAdapter);

            Log.e("", "---> onDrawerOpened");
            // On the exercise screen the registered menuItemChangeListener adjusts the menu, which
            // requires modifyMenuItems to have been called first.
            if (drawerItemId == R.id.custom_menu_start_activity)
            {
                menuItemChangeListener.changeMenuItem();
                mCustomMenuAdapter.notifyDataSetChanged();

            }

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Pass the events to the framework's implementation of the
            // ActionBarDrawerToggle, as required when using the ActionBarDrawerToggle.
            mActionBarHelper.getDrawerToggle().onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mActionBarHelper.getDrawerToggle().onDrawerStateChanged(newState);
        }
    }

    /**
     * Builds exercise arguments from the launch intent returned by getIntent, not from one passed
     * to onNewIntent; missing extras give null names, 0 for ExerciseAT and ExerciseDP and false
     * for the flag.
     */
    public void startExerciseFromWearable(boolean hasAction)
    {

        Log.e("", "---> start exercise received received on startExerciseFromWearable func");
        String exerciseName = getIntent().getStringExtra("exerciseName");
        String exerciseDisplayName = getIntent().getStringExtra("ExerciseDisplayName");
        float exerciseAT = getIntent().getFloatExtra("ExerciseAT", 0);
        int ExerciseDP = getIntent().getIntExtra("ExerciseDP", 0);
        boolean ExerciseIsDistanceBased = getIntent().getBooleanExtra("ExerciseIsDistanceBased", false);

        drawerItemId = R.id.custom_menu_start_activity;

        Bundle mBundle2 = new Bundle();
        mBundle2.putString("exerciseName", exerciseName);
        mBundle2.putString("ExerciseDisplayName", exerciseDisplayName);
        mBundle2.putFloat("ExerciseAT", exerciseAT);
        mBundle2.putInt("ExerciseDP", ExerciseDP);
        mBundle2.putBoolean("ExerciseIsDistanceBased", ExerciseIsDistanceBased);
        // Set only for a start; with an action the fragment picks up the running exercise.
        mBundle2.putBoolean("startExerciseFromWearable", !hasAction);
        // With an action, the bundle also carries the Action string, the ExerciseName extra (a
        // separate key from exerciseName) and the Resume, Pause and Stop flags, each false when
        // absent.
        if(hasAction)
        {
            // Re-reads the same extra that onCreate already read, so the field holds this intent's
            // value.
            actionFromWearable = getIntent().getStringExtra("Action");
            mBundle2.putString("Action", actionFromWearable);
            mBundle2.putString("ExerciseName", getIntent().getStringExtra("ExerciseName"));
            mBundle2.putBoolean("Resume", getIntent().getBooleanExtra("Resume", false));
            mBundle2.putBoolean("Pause", getIntent().getBooleanExtra("Pause", false));
            mBundle2.putBoolean("Stop", getIntent().getBooleanExtra("Stop", false));
            mBundle2.putBoolean("Stop", getIntent().getBooleanExtra("Stop", false));

        }

        Fragment f = Fragment.instantiate(this, ExerciseFragment.class.getName(), mBundle2);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "ExerciseFragment");
        mActionBarHelper.addtoBackStack(f, "track_exercise",Funcs.getValueFromString(R.string.page_title_Track,this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();
        Log.e("", "---> start exercise received received on startExerciseFromWearable func done");
    }

    /**
     * Opens the exercise screen with a fixed Walking setup, state 0 and Resume false, without
     * reading any intent.
     */
    public void  trackActivity() {

        drawerItemId = R.id.custom_menu_start_activity;
        Bundle mBundle = new Bundle();
        mBundle.putInt("state", 0);
        mBundle.putString("ExerciseName", "Walking");
        mBundle.putString("ExerciseDisplayName", "Walking");
        mBundle.putInt("ExerciseDP", 20);
        mBundle.putDouble("ExerciseAT", 0.02d);
        mBundle.putBoolean("ExerciseIsDistanceBased", true);
        mBundle.putBoolean("Resume", false);

        Fragment f = Fragment.instantiate(this, ExerciseFragment.class.getName(), mBundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, f, "ExerciseFragment");
        mActionBarHelper.addtoBackStack(f, "track_exercise",Funcs.getValueFromString(R.string.page_title_Track,this));
        transaction.commit();
        mCustomMenuAdapter.notifyDataSetChanged();

    }
}
