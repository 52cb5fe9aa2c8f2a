/*
 * Builds and drives the navigation drawer and custom action bar for an ActionBarActivity host. The
 * slide-menu constructors inflate a custom bar whose title toggles the drawer. They then fill
 * menuList with the top-level drawer rows through addBaseMenu. expandTheMenuItems,
 * collapseMenuItems and setExerciseStatus each clear that list and rebuild it in the same fixed
 * order. The host hands in the DrawerLayout and ListView through setters and then calls
 * setDrawerToggle; row taps reach DrawerItemClickListener, which swaps a fragment into
 * R.id.frame_container, records it with addtoBackStack (which also retitles the header) and
 * reports the id to the static onItemClickedListener. Public static flags (expand state,
 * in-progress exercise, calendar and find-friends screens) are shared by all instances, so a
 * helper created on a later screen rebuilds the menu and title in the current state.
 */
package com.zaltato.client.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.fragments.CalendarFragment;
import com.zaltato.client.android.fragments.ChatterFragment;
import com.zaltato.client.android.fragments.CoworkersFragment;
import com.zaltato.client.android.fragments.ExerciseFragment;
import com.zaltato.client.android.fragments.FindFriendsFragment;
import com.zaltato.client.android.fragments.FriendsFragment;
import com.zaltato.client.android.fragments.HelpFragment;
import com.zaltato.client.android.fragments.MainFragment;
import com.zaltato.client.android.fragments.ProfileFragment;
import com.zaltato.client.android.fragments.RewardSettingsFragment;
import com.zaltato.client.android.fragments.SavedListFragment;
import com.zaltato.client.android.fragments.SelfReportFragment;
import com.zaltato.client.android.fragments.SettingsFragment;
import com.zaltato.client.android.fragments.SleepGraphFragment;
import com.zaltato.client.android.fragments.WaterInTakeGraphFragment;
import com.zaltato.client.android.fragments.WeightTrackingFragment;
import com.zaltato.client.android.interfaces.DrawerLayoutClickListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;
import com.sessionm.api.SessionM;
import com.sessionm.api.SessionM.ActivityType;
import com.sessionm.api.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Instance fields hold the views and lists of one host activity. The public static fields outlive
 * any one instance and carry state between screens that each create their own helper.
 */
public class NxrActionBarMenuHelper{
	
	private ActionBar mActionBar;
	/**
	 * Header title view and pull-refresh message view, taken from the inflated custom bar. Both
	 * stay null when the activity has no support action bar, and only initSlideMenuHelper looks up
	 * txtpullRefreshMsg.
	 */
	TextView textTimeLine, txtpullRefreshMsg;
	
	/**
	 * Static, so setOnItemClickedListener on any instance replaces it for every instance.
	 * DrawerItemClickListener calls it without a null check after each handled click.
	 */
	public static DrawerLayoutClickListener onItemClickedListener = null;
	
	/* Action bar drawer layout variables */
	private  DrawerLayout mDrawerLayout;
	/**
	 * The drawer views are not created here; the host hands them in through setDrawerLayout and
	 * setDrawerListView. Until then the header tap, isMenuOpened and closeMenu do nothing.
	 */
	private  ListView mDrawerListView;
	/**
	 * Stays null until setDrawerToggle runs with a drawer layout already set.
	 * ZaltatoDrawerListener calls it on every drawer event.
	 */
	private  ActionBarDrawerToggle mDrawerToggle;
	ActionBarActivity mActivity;
	private Menu mOptionsMenu;
	
	/**
	 * Top-level drawer rows in insertion order. Group rows carry their children inside the item,
	 * so lookups on this list (getmenuName, removefromMenuItem) only see top-level ids. Only the
	 * slide-menu constructors allocate it; the title-only constructors leave it and
	 * expandableMenuList null, which the add and clear helpers check for.
	 */
	List<NXRMenuItem> menuList;
	List<NXRMenuItem> expandableMenuList;
	/**
	 * Static expand state of the log section. It survives re-creation of the helper, so
	 * addBaseMenu on a new instance rebuilds the section expanded or collapsed, as it was last
	 * toggled.
	 */
	public static boolean subMenuItemsExpanded;
	/**
	 * Found in the inflated custom bar and null without an action bar; showProgressbar and
	 * hideProgressBar use it with no null check.
	 */
	ProgressBar mProgressBar;
	
	private String mCountyCode;
	/**
	 * Read only in the constructors, because the field is private and set nowhere else.
	 * addProfileMenu runs only when it is non-null, and rebuilds reuse this cached value.
	 */
	private UserInfo mUserInfo;
	/**
	 * Shared click handler attached to most rows. Each init method creates a new one, so rows
	 * built before a re-init keep the earlier instance.
	 */
	DrawerItemClickListener drawerItemClickListener;
	ImageView avatarImageView;
	/**
	 * Static in-progress state. setExerciseStatus sets it and addBaseMenu clears it.
	 * expandTheMenuItems and collapseMenuItems fall back to it when SavedActivitiesController
	 * reports no activity in progress.
	 */
	public static boolean isActivityProgressing;
	/**
	 * Set by icon taps on the profile and friends rows and cleared by plain row taps on them.
	 * getmenuName reads them to choose the header title for those two ids.
	 */
	public static boolean isCalenderFragmentActive = false, isFindFriendsFragmentActive = false;
	/**
	 * Tracks whether a progress indicator is showing. showProgressbar and
	 * showActionBarProgress(true) set it; the hide methods clear it.
	 */
	private boolean isProgressShowing = false;
	public  static String activityProgressing =null;
	/**
	 * Fragment manager used for every transaction here. It comes from the three-argument
	 * constructor or is looked up lazily by the click handler. trackWalkingActivity and
	 * startExercise use it without a check.
	 */
	protected FragmentManager fm;
	
	/**
	 * Slide-menu constructor. The casts require an ActionBarActivity. User info is read before
	 * initSlideMenuHelper because addBaseMenu adds the profile group only when mUserInfo is set.
	 */
	public NxrActionBarMenuHelper(Context context){				
		mActivity = (ActionBarActivity) context;		
		menuList = new ArrayList<NXRMenuItem>();
		expandableMenuList = new ArrayList<NXRMenuItem>();
		mUserInfo = getUserInfo();			
		// toUpperCase is called directly on the result, so Funcs.getCountryCode must not return
		// null here.
		mCountyCode = Funcs.getCountryCode(mActivity).toUpperCase();
		initSlideMenuHelper(false);
	}
	
	/**
	 * Title-only constructors build the custom bar without drawer rows. menuList stays null on
	 * these instances, so only the null-guarded list methods can be called on them.
	 */
	public NxrActionBarMenuHelper(Context context,String title){
		mActivity = (ActionBarActivity) context;
		initActionBarWithoutActionItems(title, false);
	
	}
	
	public NxrActionBarMenuHelper(Context context,String title, boolean showActionBar){
		mActivity = (ActionBarActivity) context;				
		initActionBarWithoutActionItems(title, showActionBar);
	}
	
	/**
	 * isSettings selects the settings layout for the custom bar; with false it behaves like the
	 * (title, showActionBar) constructor.
	 */
	public NxrActionBarMenuHelper(Context context,String title, boolean showActionBar, boolean isSettings){
		mActivity = (ActionBarActivity) context;				
		if(isSettings)
		initActionBarWithoutActionItemsSettings(title, showActionBar);
		else
		initActionBarWithoutActionItems(title, showActionBar);
	}
	
	/**
	 * Like the single-argument constructor, but it forwards isHome to initSlideMenuHelper. fm
	 * stays null until the click handler looks it up.
	 */
	public NxrActionBarMenuHelper(Context context,boolean isHome){
		
		mActivity = (ActionBarActivity) context;
		menuList = new ArrayList<NXRMenuItem>();
		expandableMenuList = new ArrayList<NXRMenuItem>();
		mCountyCode = Funcs.getCountryCode(mActivity).toUpperCase();
		mUserInfo = getUserInfo();	
		initSlideMenuHelper(isHome);
		
	}
	/**
	 * Passing fm here lets clicks navigate even when the host layout has no R.id.frame_container,
	 * which the click handler's own lookup needs.
	 */
	public NxrActionBarMenuHelper(Context context,boolean isHome, FragmentManager fm){
		
		this.fm = fm;
		mActivity = (ActionBarActivity) context;
		menuList = new ArrayList<NXRMenuItem>();
		expandableMenuList = new ArrayList<NXRMenuItem>();
		mCountyCode = Funcs.getCountryCode(mActivity).toUpperCase();
		mUserInfo = getUserInfo();	
		initSlideMenuHelper(isHome);
		
	}
	
	/**
	 * Settings variant: the same steps as initActionBarWithoutActionItems, but it inflates
	 * actionbar_custom_top_bar_settings. showActionBar controls both the up affordance and whether
	 * the home button is clickable. Without a support action bar the inflated view is never
	 * attached, and textTimeLine and mProgressBar stay null.
	 */
	public void initActionBarWithoutActionItemsSettings(String title, boolean showActionBar) {		
		
		
		mActionBar = mActivity.getSupportActionBar();
		
		drawerItemClickListener = new DrawerItemClickListener();	
		
		@SuppressWarnings("unused")
		DrawerLayout.LayoutParams drawerparams = new DrawerLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		

		// Inflated with a null parent, so layout attributes on the root of the XML are not
		// applied; setCustomView attaches the view afterwards.
		LayoutInflater inflater = LayoutInflater.from(mActivity);		
		View customView = inflater.inflate( R.layout.actionbar_custom_top_bar_settings, null);		
		
		
		if(mActionBar != null){
			mActionBar.setCustomView(customView);		
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(showActionBar);			
			mActionBar.setHomeButtonEnabled(showActionBar);
			mActionBar.setIcon(R.drawable.zaltato_action_bar_icon);
			
			textTimeLine = (TextView) customView.findViewById(R.id.textTimeLine);
			// Tapping the title toggles the drawer. Until both drawer views have been handed in,
			// the tap does nothing.
			textTimeLine.setOnClickListener(new OnClickListener() {				
				
				@Override
				public void onClick(View v) {
					
					if (isMenuOpened()) {
						getDrawerLayout().closeDrawer(getDrawerListView());
					} else if(getDrawerLayout()!=null && getDrawerListView()!=null){
						getDrawerLayout().openDrawer(getDrawerListView());
					}
				}
			});
			
			mProgressBar = (ProgressBar)customView.findViewById(R.id.progress);
			
			Log.e("", "-----> title2 "+title);
			
			textTimeLine.setText(title);
			
		}
		
	}
	
	/**
	 * Plain title bar with no drawer rows; it mirrors the settings variant using the standard
	 * layout.
	 */
	public void initActionBarWithoutActionItems(String title, boolean showActionBar) {		
		
		
		mActionBar = mActivity.getSupportActionBar();
		
		drawerItemClickListener = new DrawerItemClickListener();	
		
		@SuppressWarnings("unused")
		DrawerLayout.LayoutParams drawerparams = new DrawerLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		

		LayoutInflater inflater = LayoutInflater.from(mActivity);		
		View customView = inflater.inflate( R.layout.actionbar_custom_top_bar, null);		
		
		
		if(mActionBar != null){
			mActionBar.setCustomView(customView);		
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(showActionBar);			
			mActionBar.setHomeButtonEnabled(showActionBar);
			mActionBar.setIcon(R.drawable.zaltato_action_bar_icon);
			
			textTimeLine = (TextView) customView.findViewById(R.id.textTimeLine);
			textTimeLine.setOnClickListener(new OnClickListener() {				
				
				@Override
				public void onClick(View v) {
					
					if (isMenuOpened()) {
						getDrawerLayout().closeDrawer(getDrawerListView());
					} else if(getDrawerLayout()!=null && getDrawerListView()!=null){
						getDrawerLayout().openDrawer(getDrawerListView());
					}
				}
			});
			
			mProgressBar = (ProgressBar)customView.findViewById(R.id.progress);
			
			Log.e("", "-----> title "+title);
			
			textTimeLine.setText(title);
			
		}
		
	}
	
	/**
	 * Sets up the custom bar, rebuilds menuList from empty, then titles the header from
	 * ContainerActivity.drawerItemId. The menu has to exist before the title lookup, because
	 * getmenuName searches menuList.
	 */
	public void initSlideMenuHelper(boolean isHome) {
				
		
		mActionBar = mActivity.getSupportActionBar();
		
		drawerItemClickListener = new DrawerItemClickListener();	
		
		@SuppressWarnings("unused")
		DrawerLayout.LayoutParams drawerparams = new DrawerLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		

		LayoutInflater inflater = LayoutInflater.from(mActivity);		
		View customView = inflater.inflate( R.layout.actionbar_custom_top_bar, null);		
		
		
		if(mActionBar != null){
			mActionBar.setCustomView(customView);		
			mActionBar.setDisplayShowCustomEnabled(true);
			// Up and home are always enabled here, unlike the title-only variants, where
			// showActionBar decides.
			mActionBar.setDisplayHomeAsUpEnabled(true);			
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setIcon(R.drawable.zaltato_action_bar_icon);
			
			// Only this path sets the avatar view; the host reaches it through getAvatarImageView.
			avatarImageView = (ImageView)customView.findViewById(R.id.avatar);
			
			textTimeLine = (TextView) customView.findViewById(R.id.textTimeLine);
			txtpullRefreshMsg= (TextView) customView.findViewById(R.id.pullRefreshMsg);
			
			
			
			textTimeLine.setOnClickListener(new OnClickListener() {				
				
				@Override
				public void onClick(View v) {
					
					
					
					if (isMenuOpened()) {
						getDrawerLayout().closeDrawer(getDrawerListView());
					} else if(getDrawerLayout()!=null && getDrawerListView()!=null){
						getDrawerLayout().openDrawer(getDrawerListView());
					}
				}
			});
			
			mProgressBar = (ProgressBar)customView.findViewById(R.id.progress);
			
		}
		
		// Clearing first means a repeated init replaces the rows instead of appending a second
		// copy of each.
		removeAll();
		
		if(isHome)
			addBaseMenu(true);
		else
			addBaseMenu(false);
		
		// Example: when drawerItemId is custom_menu_chatter, the header shows the chatter row's
		// name. When the id matches no top-level row, the lookup returns "" and the layout's own
		// text stays.
		String menuName = getmenuName(ContainerActivity.drawerItemId);
		
		// The calendar flag forces the write, so the "" that getmenuName returns for the profile
		// id while the calendar shows blanks the header instead of leaving a stale title.
		if(!menuName.equals("") || isCalenderFragmentActive)
		{
			textTimeLine.setText(menuName);
		}
		
				
				
	}	
	
	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}
	
	public List<NXRMenuItem> getExpandableMenuList() {
		return expandableMenuList;
	}

	public void setExpandableMenuList(List<NXRMenuItem> expandableMenuList) {
		this.expandableMenuList = expandableMenuList;
	}
	
	/**
	 * Finds the header title for a drawer id by a linear search of the top-level rows; the first
	 * match wins. Three ids are special. The exercise row always gives EXERCISE_HEADING rather
	 * than its "(in progress)" label. The profile row gives "" while the calendar flag is set. The
	 * friends row gives FIND_FRIENDS while the find-friends flag is set. Ids that exist only
	 * inside a group (see history, find friends, sessionm) are never found and give "".
	 */
	public String getmenuName(int menuId) {
		
		if(menuList.size()>0){
			for(NXRMenuItem menu : menuList){
				if(menu.getId() == menuId){
					Log.e("", "---> getmenuName "+menu.getId());
					if(menu.getId() == R.id.custom_menu_start_activity)
						return DisplayConstants.EXERCISE_HEADING;
					else if(menu.getId() == R.id.custom_menu_user_profile){
						
						return isCalenderFragmentActive ? "" : menu.getMenuName() ;
					}
					else if(menu.getId() == R.id.custom_menu_friends){
						return isFindFriendsFragmentActive ? DisplayConstants.FIND_FRIENDS : menu.getMenuName();
					}
					else
						return menu.getMenuName();
				}
			}
		}		
		return "";
	}

	public List<NXRMenuItem> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<NXRMenuItem> menuList) {
		this.menuList = menuList;
	}

	/**
	 * Does nothing on instances from the title-only constructors, where the list is null.
	 */
	public void addtoMenuList(NXRMenuItem menuItem){
		
		if(menuList!=null)
			menuList.add(menuItem);
	}
	
	
	public void addtoExpandableMenuList(NXRMenuItem menuItem){
		
		if(expandableMenuList!=null)
			expandableMenuList.add(menuItem);
	}
	

	/**
	 * Read through the application's DataLayer; getDataLayer's cast requires the application
	 * object to be a ZaltatoApplication.
	 */
	public UserInfo getUserInfo() {
		return getDataLayer().getUserInfo();
		}
	
	
	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) mActivity.getApplication()).getDataLayerInstance();
	
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public void setProgressBar(ProgressBar mProgressBar) {
		this.mProgressBar = mProgressBar;
	}
	
	public ActionBar getActionBar() {
		return mActionBar;
	}
	
	public ImageView getAvatarImageView() {
		return avatarImageView;
	}
	
	/**
	 * Sets the static field, so the latest call from any helper wins for all of them.
	 */
	public void setOnItemClickedListener(DrawerLayoutClickListener callback){
		onItemClickedListener = callback;
	}
	
	public Menu getOptionsMenu() {
		return mOptionsMenu;
	}

	public void setOptionsMenu(Menu mOptionsMenu) {
		this.mOptionsMenu = mOptionsMenu;
	}
	
	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		mDrawerLayout = drawerLayout;				
	}
	
	public ListView getDrawerListView() {
		return mDrawerListView;
	}
	
	public void setDrawerListView(ListView drawerListView) {
		mDrawerListView = drawerListView;		
	}

	/**
	 * Call this after setDrawerLayout, otherwise mDrawerToggle stays null. syncState aligns the
	 * indicator with the drawer's current open state. This method does not register the toggle on
	 * the layout; ZaltatoDrawerListener forwards drawer events to it.
	 */
	public void setDrawerToggle() {		
		if(mActivity!=null && mDrawerLayout!=null){
			mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout,
					R.drawable.ic_navigation_drawer, 
					R.string.drawer_open,
					R.string.drawer_close) ;
			
			mDrawerToggle.syncState();
		}
		
	}	
	
	public TextView getHeaderView() {
		return textTimeLine;
	}
	public boolean isProgressShowing() {
		return isProgressShowing;
	}
	
	/**
	 * Returns false when either drawer view is missing, so callers use it as the guard before
	 * closeDrawer.
	 */
	public boolean isMenuOpened(){
		return getDrawerLayout() != null && getDrawerListView() != null
				&& getDrawerLayout().isDrawerOpen(getDrawerListView());
	}
	
	/**
	 * Appends the full drawer in a fixed order: home, profile group, log section, exercise row,
	 * saved row, rewards group, chatter, friends group, coworker, blank spacer, settings, help,
	 * Google+. It does not clear the list, so two calls in a row double every row;
	 * initSlideMenuHelper clears first. It resets the static in-progress fields, so an exercise
	 * announced by setExerciseStatus appears here only if SavedActivitiesController still reports
	 * it.
	 */
	public void addBaseMenu(boolean isHome){
		isActivityProgressing = false;
		activityProgressing = null;
		if(menuList!=null){
			menuList.add(new NXRMenuItem(
					R.id.custom_menu_home,
					MenuConstants.MENU_HOME,
					-1,
					R.drawable.ic_icon_home,drawerItemClickListener));
			if(mUserInfo!=null)						
				addProfileMenu(false);
			// Looked up on every build, so the in-progress and saved-count checks reflect the
			// current state.
			SavedActivitiesController savedActivities = SavedActivitiesController.getInstance(mActivity);
			if(savedActivities!=null && savedActivities.isActivityInProgress()){
				
				// The name comes from preference file exerciseActivityCount, key
				// progressActivityName; when that is "", DisplayConstants.currentActivity is used
				// instead. Example: a preference of "" and a currentActivity of "Cycling" give the
				// label "Cycling \n(in progress)". If both are empty, the label is " \n(in
				// progress)".
				String InProgressActivityName = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount", "progressActivityName", "");
				
				if(InProgressActivityName.equals("")){
					if(DisplayConstants.currentActivity!=null){
						InProgressActivityName = DisplayConstants.currentActivity;
						
					}
				}
				// The log section is added before the exercise row in both branches, so the toggle
				// and its graph rows come before that row in the list.
				if(subMenuItemsExpanded)
					expandLogItems();
				else
					collapseLogItems();
				
				getDataLayer().searchExerciseType(InProgressActivityName);
				
				// The in-progress row keeps the start-activity id, so tapping it takes the resume
				// path in the click handler.
				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,InProgressActivityName+" \n(in progress)", 1, R.drawable.ic_custom_track,drawerItemClickListener));
				
			}
			else{
				if(subMenuItemsExpanded)
					expandLogItems();
				else
					collapseLogItems();
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,MenuConstants.MENU_START_ACTIVITY, 1,R.drawable.ic_custom_track,drawerItemClickListener));
				
				// Added only when one or more saved activities exist.
				if(savedActivities.getNoOfSavedActivities()>0)
					menuList.add(new NXRMenuItem(R.id.custom_menu_saved_activity,MenuConstants.MENU_VIEW_SAVED, 1, R.drawable.ic_custom_save,drawerItemClickListener));
			}			
			
			// Group row built from a children list. Its own id, custom_menu_earn_rewards, is the
			// one the click handler and refreshOnOpen match.
			ArrayList<NXRMenuItem> list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_EARN_REWARDS, 1, R.drawable.ic_menu_earn,drawerItemClickListener));
			
			// The mPoints child appears only when the displayPrefs flag mPoints is true. Its own
			// listener opens the SessionM portal and closes the drawer, bypassing
			// DrawerItemClickListener, and it shares the id custom_menu_sessionm with the first
			// child.
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))						
				list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_MPOINTS, 2, R.drawable.ic_custom_menu_sessionm,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SessionM.getInstance().presentActivity(ActivityType.PORTAL);
						closeMenu();
						
					}
				}));															
			
			menuList.add(new NXRMenuItem(R.id.custom_menu_earn_rewards,MenuConstants.MENU_EARN_REWARDS, 2,list));
			menuList.add(new NXRMenuItem(R.id.custom_menu_chatter,MenuConstants.MENU_CHATTER, 3,R.drawable.ic_custom_chatter_icon,drawerItemClickListener));
			
			 // A new list is needed here, because the previous one now belongs to the rewards
			 // group item.
			 list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,R.drawable.ic_custom_friends_icon,drawerItemClickListener));
			list.add(new NXRMenuItem(R.id.custom_menu_find_friends,MenuConstants.MENU_FIND_FRIENDS, 4,R.drawable.ic_custom_add_friend_icon,drawerItemClickListener));						
			
			// The friends group shares its id with its first child. The click handler separates a
			// row tap from an icon tap to choose between the friends list and find friends.
			menuList.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,list));
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "isCoWorker"))
				menuList.add(new NXRMenuItem(R.id.custom_menu_co_worker,MenuConstants.MENU_CO_WORKER, 9,R.drawable.ic_custom_coworker,drawerItemClickListener));
				
			// Spacer row with an empty listener instead of the shared handler, so a tap on it runs
			// no navigation code.
			menuList.add(new NXRMenuItem(R.id.custom_menu_blank_row,MenuConstants.MENU_BLANK, 10,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}));	
			menuList.add(new NXRMenuItem(R.id.custom_menu_settings,MenuConstants.MENU_SETTINGS, 11,R.drawable.ic_custom_menu_settings,drawerItemClickListener));
			menuList.add(new NXRMenuItem(R.id.custom_menu_help_center,MenuConstants.MENU_HELP_CENTER, 12,R.drawable.ic_custom_faq,drawerItemClickListener));
			
			// The Google+ row appears only when Play Services reports SUCCESS; any other status
			// omits it. The click switch has no case for its id, so a tap on it reaches the
			// default branch, or only closes the drawer while fm is null.
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity)== ConnectionResult.SUCCESS){
				menuList.add(new NXRMenuItem(R.id.custom_menu_gplus, MenuConstants.MENU_GPLUS, 17, drawerItemClickListener));
			}
							
		}
	}
	
	/**
	 * Rebuilds the whole drawer with the log section expanded and records that in the static flag.
	 * Unlike addBaseMenu, it keeps isActivityProgressing, so an exercise announced through
	 * setExerciseStatus stays listed. The expanded rows are written out here rather than added
	 * through expandLogItems.
	 */
	public void expandTheMenuItems(){
		subMenuItemsExpanded = true;
		removeAll();
		if(menuList!=null){
			menuList.add(new NXRMenuItem(
					R.id.custom_menu_home,
					MenuConstants.MENU_HOME,
					-1,
					R.drawable.ic_icon_home,drawerItemClickListener));
			if(mUserInfo!=null)						
				addProfileMenu(false);
			SavedActivitiesController savedActivities = SavedActivitiesController.getInstance(mActivity);
			// Branch order: a persisted in-progress activity comes first, then the static
			// activityProgressing, then the plain start and saved rows.
			if(savedActivities!=null && savedActivities.isActivityInProgress()){
				
				String InProgressActivityName = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount", "progressActivityName", "");
				
				if(InProgressActivityName.equals("")){
					if(DisplayConstants.currentActivity!=null){
						InProgressActivityName = DisplayConstants.currentActivity;
						
					}
				}
				// While an activity is in progress there is no log-past-activity row, which
				// matches expandLogItems.
				menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_collapse,drawerItemClickListener));
				
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_weight_tracking,"Weight Graph", 1, R.drawable.ic_menu_weight,drawerItemClickListener,true));
				menuList.add(new NXRMenuItem(R.id.custom_menu_water_intake,"Water Graph", 1,R.drawable.ic_menu_record_water_dark,drawerItemClickListener,true));
				menuList.add(new NXRMenuItem(R.id.custom_menu_sleep,"Sleep Graph", 1,R.drawable.ic_menu_sleep_dark,drawerItemClickListener,true));
				
				Exercise currentExercise = getDataLayer().searchExerciseType(InProgressActivityName);

				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,InProgressActivityName+" \n(in progress)", 1, R.drawable.ic_custom_track,drawerItemClickListener));
				
			}
			
			else if(isActivityProgressing){
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_collapse,drawerItemClickListener));
				
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_weight_tracking,"Weight Graph", 1, R.drawable.ic_menu_weight,drawerItemClickListener,true));
				menuList.add(new NXRMenuItem(R.id.custom_menu_water_intake,"Water Graph", 1,R.drawable.ic_menu_record_water_dark,drawerItemClickListener,true));
				menuList.add(new NXRMenuItem(R.id.custom_menu_sleep,"Sleep Graph", 1,R.drawable.ic_menu_sleep_dark,drawerItemClickListener,true));
				
				if(activityProgressing!=null)
					{
					menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,activityProgressing+" \n(in progress)", 1, R.drawable.ic_custom_track,drawerItemClickListener));
				}
				
			}
			else{
				
				// Expanded section with no activity running: the toggle, log past activity and the
				// three graph rows, in the same order expandLogItems uses.
				menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_collapse,drawerItemClickListener));
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_log_activity,MenuConstants.MENU_LOG_PAST_ACTIVITY, 1,R.drawable.ic_custom_past_activity,drawerItemClickListener,true));
				menuList.add(new NXRMenuItem(R.id.custom_menu_weight_tracking,"Weight Graph", 1,R.drawable.ic_menu_weight,drawerItemClickListener,true));
				menuList.add(new NXRMenuItem(R.id.custom_menu_water_intake,"Water Graph", 1,R.drawable.ic_menu_record_water_dark,drawerItemClickListener,true));
				menuList.add(new NXRMenuItem(R.id.custom_menu_sleep,"Sleep Graph", 1,R.drawable.ic_menu_sleep_dark,drawerItemClickListener,true));
				
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,MenuConstants.MENU_START_ACTIVITY, 1,R.drawable.ic_custom_track,drawerItemClickListener));
				
				if(savedActivities.getNoOfSavedActivities()>0)
					menuList.add(new NXRMenuItem(R.id.custom_menu_saved_activity,MenuConstants.MENU_VIEW_SAVED, 1, R.drawable.ic_custom_save,drawerItemClickListener));
			}			
			
			ArrayList<NXRMenuItem> list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_EARN_REWARDS, 1, R.drawable.ic_menu_earn,drawerItemClickListener));
			
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))						
				list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_MPOINTS, 2, R.drawable.ic_custom_menu_sessionm,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SessionM.getInstance().presentActivity(ActivityType.PORTAL);
						closeMenu();
						
					}
				}));															
			
			menuList.add(new NXRMenuItem(R.id.custom_menu_earn_rewards,MenuConstants.MENU_EARN_REWARDS, 2,list));
			menuList.add(new NXRMenuItem(R.id.custom_menu_chatter,MenuConstants.MENU_CHATTER, 3,R.drawable.ic_custom_chatter_icon,drawerItemClickListener));
			
			 list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,R.drawable.ic_custom_friends_icon,drawerItemClickListener));
			list.add(new NXRMenuItem(R.id.custom_menu_find_friends,MenuConstants.MENU_FIND_FRIENDS, 4,R.drawable.ic_custom_add_friend_icon,drawerItemClickListener));						
			
			menuList.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,list));
			
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "isCoWorker"))
				menuList.add(new NXRMenuItem(R.id.custom_menu_co_worker,MenuConstants.MENU_CO_WORKER, 9,R.drawable.ic_custom_coworker,drawerItemClickListener));
				
			menuList.add(new NXRMenuItem(R.id.custom_menu_blank_row,MenuConstants.MENU_BLANK, 10,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}));	
			menuList.add(new NXRMenuItem(R.id.custom_menu_settings,MenuConstants.MENU_SETTINGS, 11,R.drawable.ic_custom_menu_settings,drawerItemClickListener));
			menuList.add(new NXRMenuItem(R.id.custom_menu_help_center,MenuConstants.MENU_HELP_CENTER, 12,R.drawable.ic_custom_faq,drawerItemClickListener));
			
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity)== ConnectionResult.SUCCESS){
				menuList.add(new NXRMenuItem(R.id.custom_menu_gplus, MenuConstants.MENU_GPLUS, 17, drawerItemClickListener));
			}
							
		}
		
		
	}
	
	
	/**
	 * Mirror of expandTheMenuItems with only the toggle row in the log section. The toggle uses
	 * navigation_expand here and navigation_collapse when expanded, under the same id, so one
	 * click case handles both states.
	 */
	public void collapseMenuItems(){
		subMenuItemsExpanded = false;
		removeAll();
		if(menuList!=null){
			menuList.add(new NXRMenuItem(
					R.id.custom_menu_home,
					MenuConstants.MENU_HOME,
					-1,
					R.drawable.ic_icon_home,drawerItemClickListener));
			if(mUserInfo!=null)						
				addProfileMenu(false);
			SavedActivitiesController savedActivities = SavedActivitiesController.getInstance(mActivity);			
			
			if(savedActivities!=null && savedActivities.isActivityInProgress()){
				String InProgressActivityName = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount", "progressActivityName", "");
				
				if(InProgressActivityName.equals("")){
					if(DisplayConstants.currentActivity!=null){
						InProgressActivityName = DisplayConstants.currentActivity;
						
					}
				}
				menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_expand,drawerItemClickListener));
				
				Exercise currentExercise = getDataLayer().searchExerciseType(InProgressActivityName);

				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,InProgressActivityName+" \n(in progress)", 1, R.drawable.ic_custom_track,drawerItemClickListener));
				
			}
			
			else if(isActivityProgressing){								
				
				// Same fallback as in expandTheMenuItems: with activityProgressing null, only the
				// toggle is added and no exercise row follows.
				menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_expand,drawerItemClickListener));
				if(activityProgressing!=null)
					menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,activityProgressing+" \n(in progress)", 1, R.drawable.ic_custom_track,drawerItemClickListener));
				
			}
			else{
				
				
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_expand,drawerItemClickListener));
				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,MenuConstants.MENU_START_ACTIVITY, 1,R.drawable.ic_custom_track,drawerItemClickListener));
				
				if(savedActivities.getNoOfSavedActivities()>0 )
					menuList.add(new NXRMenuItem(R.id.custom_menu_saved_activity,MenuConstants.MENU_VIEW_SAVED, 1, R.drawable.ic_custom_save,drawerItemClickListener));
			}			
			
			ArrayList<NXRMenuItem> list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_EARN_REWARDS, 1, R.drawable.ic_menu_earn,drawerItemClickListener));
			
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))						
				list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_MPOINTS, 2, R.drawable.ic_custom_menu_sessionm,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SessionM.getInstance().presentActivity(ActivityType.PORTAL);
						closeMenu();
						
					}
				}));															
			
			menuList.add(new NXRMenuItem(R.id.custom_menu_earn_rewards,MenuConstants.MENU_EARN_REWARDS, 2,list));
			menuList.add(new NXRMenuItem(R.id.custom_menu_chatter,MenuConstants.MENU_CHATTER, 3,R.drawable.ic_custom_chatter_icon,drawerItemClickListener));
			
			 list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,R.drawable.ic_custom_friends_icon,drawerItemClickListener));
			list.add(new NXRMenuItem(R.id.custom_menu_find_friends,MenuConstants.MENU_FIND_FRIENDS, 4,R.drawable.ic_custom_add_friend_icon,drawerItemClickListener));						
			
			menuList.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,list));
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "isCoWorker"))
				menuList.add(new NXRMenuItem(R.id.custom_menu_co_worker,MenuConstants.MENU_CO_WORKER, 9,R.drawable.ic_custom_coworker,drawerItemClickListener));
				
			menuList.add(new NXRMenuItem(R.id.custom_menu_blank_row,MenuConstants.MENU_BLANK, 10,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}));	
			menuList.add(new NXRMenuItem(R.id.custom_menu_settings,MenuConstants.MENU_SETTINGS, 11,R.drawable.ic_custom_menu_settings,drawerItemClickListener));
			menuList.add(new NXRMenuItem(R.id.custom_menu_help_center,MenuConstants.MENU_HELP_CENTER, 12,R.drawable.ic_custom_faq,drawerItemClickListener));
					
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity)== ConnectionResult.SUCCESS){
				menuList.add(new NXRMenuItem(R.id.custom_menu_gplus, MenuConstants.MENU_GPLUS, 17, drawerItemClickListener));
			}
		}
		
		
		
	}
	
	/**
	 * Appends only the toggle row; callers place it between the profile group and the exercise
	 * row.
	 */
	public void collapseLogItems(){
		
		menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_expand,drawerItemClickListener));
	}
	
	/**
	 * Appends the toggle and the log rows. Log past activity is added only when no activity is in
	 * progress or the controller is unavailable; the weight, water and sleep graph rows follow in
	 * that order.
	 */
	public void expandLogItems(){
		
		menuList.add(new NXRMenuItem(R.id.custom_menu_collapse_log,MenuConstants.MENU_COLLAPSE_LOG, 1, R.drawable.navigation_collapse,drawerItemClickListener));
		
		SavedActivitiesController savedActivities = SavedActivitiesController.getInstance(mActivity);
		
		if(savedActivities!=null){
			if(!savedActivities.isActivityInProgress())
				menuList.add(new NXRMenuItem(R.id.custom_menu_log_activity,MenuConstants.MENU_LOG_PAST_ACTIVITY, 1,R.drawable.ic_custom_past_activity,drawerItemClickListener,true));
		}
		else
			menuList.add(new NXRMenuItem(R.id.custom_menu_log_activity,MenuConstants.MENU_LOG_PAST_ACTIVITY, 1,R.drawable.ic_custom_past_activity,drawerItemClickListener,true));
		
		menuList.add(new NXRMenuItem(R.id.custom_menu_weight_tracking,"Weight Graph", 1,R.drawable.ic_menu_weight,drawerItemClickListener,true));
		menuList.add(new NXRMenuItem(R.id.custom_menu_water_intake,"Water Graph", 1,R.drawable.ic_menu_record_water_dark,drawerItemClickListener,true));
		menuList.add(new NXRMenuItem(R.id.custom_menu_sleep,"Sleep Graph", 1,R.drawable.ic_menu_sleep_dark,drawerItemClickListener,true));
	}
	
	/**
	 * Announces an exercise by name. It stores the name in the static fields so later expand or
	 * collapse rebuilds keep showing it, then rebuilds the drawer. A persisted in-progress
	 * activity still wins over activityName. Passing null falls through to the start and saved
	 * rows but leaves isActivityProgressing true, so a later expand or collapse shows no exercise
	 * row.
	 */
	public void setExerciseStatus(String activityName){
		
		isActivityProgressing =true;
		activityProgressing = activityName;
		removeAll();
		if(menuList!=null){
			menuList.add(new NXRMenuItem(
					R.id.custom_menu_home,
					MenuConstants.MENU_HOME,
					-1,
					R.drawable.ic_icon_home,drawerItemClickListener));
			if(mUserInfo!=null)						
				addProfileMenu(false);
			SavedActivitiesController savedActivities = SavedActivitiesController.getInstance(mActivity);
			if(savedActivities!=null && savedActivities.isActivityInProgress()){
				
				String InProgressActivityName = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount", "progressActivityName", "");
				
				if(InProgressActivityName.equals("")){
					if(DisplayConstants.currentActivity!=null){
						InProgressActivityName = DisplayConstants.currentActivity;
						
					}
				}
				if(subMenuItemsExpanded)
					expandLogItems();
				else
					collapseLogItems();
				
				Exercise currentExercise = getDataLayer().searchExerciseType(InProgressActivityName);

				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,InProgressActivityName+" \n(in progress)", 1, R.drawable.ic_custom_track,drawerItemClickListener));
				
			}
			
			else if(activityName!=null){
				// With no persisted activity, the given name labels the row, for example "Rowing"
				// gives "Rowing \n(in progress)".
				if(subMenuItemsExpanded)
					expandLogItems();
				else
					collapseLogItems();
				Exercise currentExercise = getDataLayer().searchExerciseType(activityName);

				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,activityName+" \n(in progress)", 1, R.drawable.ic_custom_track,drawerItemClickListener));
				
			}
			else{
				if(subMenuItemsExpanded)
					expandLogItems();
				else
					collapseLogItems();
				
				menuList.add(new NXRMenuItem(R.id.custom_menu_start_activity,MenuConstants.MENU_START_ACTIVITY, 1,R.drawable.ic_custom_track,drawerItemClickListener));
				
				if(savedActivities.getNoOfSavedActivities()>0)
					menuList.add(new NXRMenuItem(R.id.custom_menu_saved_activity,MenuConstants.MENU_VIEW_SAVED, 1, R.drawable.ic_custom_save,drawerItemClickListener));
			}			
			
			ArrayList<NXRMenuItem> list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_EARN_REWARDS, 1, R.drawable.ic_menu_earn,drawerItemClickListener));
			
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))						
				list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_MPOINTS, 2, R.drawable.ic_custom_menu_sessionm,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SessionM.getInstance().presentActivity(ActivityType.PORTAL);
						closeMenu();
						
					}
				}));															
			
			menuList.add(new NXRMenuItem(R.id.custom_menu_earn_rewards,MenuConstants.MENU_EARN_REWARDS, 2,list));
			menuList.add(new NXRMenuItem(R.id.custom_menu_chatter,MenuConstants.MENU_CHATTER, 3,R.drawable.ic_custom_chatter_icon,drawerItemClickListener));
			
			 list = new ArrayList<NXRMenuItem>();			
			
			list.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,R.drawable.ic_custom_friends_icon,drawerItemClickListener));
			list.add(new NXRMenuItem(R.id.custom_menu_find_friends,MenuConstants.MENU_FIND_FRIENDS, 4,R.drawable.ic_custom_add_friend_icon,drawerItemClickListener));						
			
			menuList.add(new NXRMenuItem(R.id.custom_menu_friends,MenuConstants.MENU_FRIENDS, 4,list));
			if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "isCoWorker"))
				menuList.add(new NXRMenuItem(R.id.custom_menu_co_worker,MenuConstants.MENU_CO_WORKER, 9,R.drawable.ic_custom_coworker,drawerItemClickListener));
				
			menuList.add(new NXRMenuItem(R.id.custom_menu_blank_row,MenuConstants.MENU_BLANK, 10,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}));	
			menuList.add(new NXRMenuItem(R.id.custom_menu_settings,MenuConstants.MENU_SETTINGS, 11,R.drawable.ic_custom_menu_settings,drawerItemClickListener));
			menuList.add(new NXRMenuItem(R.id.custom_menu_help_center,MenuConstants.MENU_HELP_CENTER, 12,R.drawable.ic_custom_faq,drawerItemClickListener));
			
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity)== ConnectionResult.SUCCESS){
				menuList.add(new NXRMenuItem(R.id.custom_menu_gplus, MenuConstants.MENU_GPLUS, 17, drawerItemClickListener));
			}
							
		}
		
		
	}
	
	
	/**
	 * Adds the profile group: a profile row with the "no_image" image string and a see-history
	 * row. The group reuses the profile row's id, so removefromMenuItem(custom_menu_user_profile)
	 * drops the whole group, and the click handler uses isIconClicked to choose between profile
	 * and calendar.
	 */
	private void addProfileMenu(boolean isMenuAction){
		
		ArrayList<NXRMenuItem> list = new ArrayList<NXRMenuItem>();	
		list.add(new NXRMenuItem(R.id.custom_menu_user_profile,MenuConstants.MENU_PROFILE, 0, "no_image",drawerItemClickListener));
		list.add(new NXRMenuItem(R.id.custom_menu_see_history,MenuConstants.MENU_SEE_HISTORY, 1,R.drawable.ic_custom_calendar,drawerItemClickListener));
		menuList.add(new NXRMenuItem(R.id.custom_menu_user_profile,MenuConstants.MENU_PROFILE, -1,list));
		
	}
	
	/**
	 * Limits the shared fragStack. When it holds exactly two entries, one is popped before the new
	 * fragment is added, so a stack that reaches two through here stays at two; at any other size
	 * the fragment is just added. The header then takes the title. An empty title blanks it, and
	 * the calendar, friends and coworker screens use that.
	 */
	public void addtoBackStack(Fragment fragment,String tag,String title){
		if(ZaltatoApplication.fragStack.size()==2){
			ZaltatoApplication.fragStack.pop();
			
			ZaltatoApplication.fragStack.add(fragment);
		}
		else 
			ZaltatoApplication.fragStack.add(fragment);
		
		if(getHeaderView()!=null)
			getHeaderView().setText(title);
	}

	/**
	 * Hook that ZaltatoDrawerListener calls after the toggle has handled the open event.
	 */
	public void onDrawerOpened() {
		Log.e("", "-----> drawr opnd");
		
	}

	public void onDrawerClosed() {
		
	}
		
	
	/**
	 * Drawer listener for the host to register on the DrawerLayout. Each event goes first to the
	 * outer helper's mDrawerToggle, so setDrawerToggle must already have run. Open and close
	 * events then go to the helper passed in, which can be a different instance from the outer
	 * one.
	 */
	public  class ZaltatoDrawerListener implements DrawerLayout.DrawerListener{

		private NxrActionBarMenuHelper mActionBarHelper;
		
		public ZaltatoDrawerListener(NxrActionBarMenuHelper actionBarHelper) {
			mActionBarHelper = actionBarHelper;
			
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			
			mDrawerToggle.onDrawerClosed(drawerView);	
			mActionBarHelper.onDrawerClosed();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			mDrawerToggle.onDrawerOpened(drawerView);	
			mActionBarHelper.onDrawerOpened();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
			
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mDrawerToggle.onDrawerStateChanged(newState);
		}
		
	}
	
	
	/**
	 * Does nothing when the drawer is closed or its views have not been set yet.
	 */
	public void closeMenu(){
		if (isMenuOpened()) {
			getDrawerLayout().closeDrawer(getDrawerListView());
		} 
	}
	
	/**
	 * With no options menu, the progress bar in the custom view shows progress. Once the menu
	 * exists, that bar is hidden and the refresh item's action view becomes the spinner. The false
	 * call in the first branch has no effect, because setRefreshActionButtonState also needs the
	 * menu.
	 */
	public void showActionBarProgress() {			
		
		if(getOptionsMenu()==null){
			showProgressbar();
			setRefreshActionButtonState(false);
		}
		else{
			hideProgressBar();
			setRefreshActionButtonState(true);
		}
	}
	
	/**
	 * Acts only when isMenuVisible is true; false leaves both the flag and the menu untouched.
	 */
	public void showActionBarProgress(boolean isMenuVisible) {
		
		if(isMenuVisible){
			isProgressShowing = true;
			setRefreshActionButtonState(true);
		}
		
	}
	
	/**
	 * Clears the refresh spinner and the flag whatever the argument is; the progress bar in the
	 * custom view is left as it is.
	 */
	public void hideActionBarProgress(boolean isMenuVisible) {
		
		setRefreshActionButtonState(false);	
		
		isProgressShowing = false;
	}
	
	/**
	 * Hides both indicators. It uses mProgressBar directly, so it needs an instance whose action
	 * bar existed at construction.
	 */
	public void hideActionBarProgress() {
		
		hideProgressBar();
		setRefreshActionButtonState(false);
	}
	
	
	/**
	 * Switches the refresh item's action view between the indeterminate progress layout and none.
	 * Without an options menu or a menu_refresh item it does nothing, so setOptionsMenu has to be
	 * called before any progress shows in the menu.
	 */
	public void setRefreshActionButtonState(final boolean refreshing) {
	    if (getOptionsMenu() != null) {
	        final MenuItem refreshItem = getOptionsMenu().findItem(R.id.menu_refresh);
	        if (refreshItem != null) {
	            if (refreshing) {
	                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	            } else {
	                refreshItem.setActionView(null);
	            }
	        }
	    }
	}
	
	public void showProgressbar(){
		isProgressShowing = true;
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar(){
		isProgressShowing = false;
		// INVISIBLE rather than GONE keeps the bar's space in the custom view, so hiding it does
		// not reflow the layout.
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	
	
	
	/**
	 * Shared row handler. It finds the tapped row's NXRMenuItem from the view tag, makes sure a
	 * fragment manager is available, then switches on the item id. Ids with no case, including 0
	 * when no holder was found, end in the default branch.
	 */
	private class DrawerItemClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			NXRMenuItem menuItem = null;
			int id = 0;			
			boolean isIconClicked = false;
			Log.e("", "----> clicked "+v.getTag()+" --- 2131492877");
			// A tagged view is the row itself. The icon path below sets isIconClicked, which the
			// profile and friends cases use to open the calendar or find-friends screen instead.
			if(v.getTag()==null){
				// an icon click carries the row's holder on its parent view
				if(v instanceof ImageView){
					View view = (View) v.getParent();
					if(view.getTag()!=null){
						isIconClicked = true;
						ViewHolder holder = (ViewHolder) view.getTag();
						menuItem = holder.menu;
					}
				}
				
			}
			else{
				ViewHolder holder = (ViewHolder) v.getTag();
				menuItem = holder.menu;
			}
			// Any other untagged view leaves menuItem null and id 0.
			if(menuItem!=null)
				id = menuItem.getId();
			Log.e("", "---> value "+id+" value R.id "+R.id.custom_menu_earn_rewards);
			// Fallback lookup: the activity's manager is used only when the host actually contains
			// R.id.frame_container, the container every transaction here replaces.
			if(fm == null && mActivity.findViewById(R.id.frame_container) != null)
				fm = mActivity.getSupportFragmentManager();
			// Example: with fm still null, a tap on chatter only closes the drawer and returns,
			// and the listener is not notified.
			if(fm == null && id != R.id.custom_menu_collapse_log && id != R.id.custom_menu_co_worker){
				closeMenu();
				return;
			}
			// Every handled case ends with onItemClickedListener.notifyDrawerList(id), so the
			// static listener must be set before the first handled click. Every case uses fm as
			// held; when no constructor supplied it, the activity's fragment manager is
			// taken above if the host has R.id.frame_container; otherwise only collapse and the
			// add-company path run.
			switch (id) {
			case R.id.custom_menu_home:{
				Log.e("", "----> clicked custom_menu_home");
				// Each navigation case runs in the same order: instantiate, begin a transaction,
				// replace frame_container, record with addtoBackStack (which also sets the
				// header), commit, close the drawer. No FragmentTransaction.addToBackStack call is
				// made; the only record is ZaltatoApplication.fragStack.
				Fragment home = Fragment.instantiate(mActivity, MainFragment.class.getName(),new Bundle());
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container, home,"home");				
				addtoBackStack(home, "home", Funcs.getValueFromString(R.string.strng_home, mActivity));				
				ft.commit();
				closeMenu();							
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			// Rebuilds menuList in the opposite expand state. Unlike the navigation cases, it does
			// not close the drawer.
			case R.id.custom_menu_collapse_log:{
				
				if(subMenuItemsExpanded)
					collapseMenuItems();
				else
					expandTheMenuItems();
				onItemClickedListener.notifyDrawerList(id);
								
				break;
				
			}
			case R.id.custom_menu_user_profile:{
				Log.e("", "----> clicked custom_menu_user_profile");
				// An icon tap opens the calendar with an empty header and sets the calendar flag,
				// which makes getmenuName return "" for the profile id. A row tap clears the flag
				// and opens the profile with state 0.
				if(isIconClicked){
					
					isCalenderFragmentActive = true;
					Bundle bundle = new Bundle();				
					bundle.putString("entered_from", "Drawer Menu");
					Fragment calendarfrag = Fragment.instantiate(mActivity, CalendarFragment.class.getName(),bundle);
					
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container, calendarfrag,"calendar");
					addtoBackStack(calendarfrag, "calendar", "");
					ft.commit();
					closeMenu();
				}else{
					isCalenderFragmentActive = false;
					Bundle bundle = new Bundle();
					bundle.putInt("state", 0);
					bundle.putString("entered_from", "Drawer Menu");
					Fragment profile = Fragment.instantiate(mActivity, ProfileFragment.class.getName(),bundle);
					// fm is already set here, from the constructor or from the fallback above.
					if(fm == null) fm = mActivity.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container, profile, "profile");
					addtoBackStack(profile, "profile", Funcs.getValueFromString(R.string.PA_Profile, mActivity));
					ft.commit();
					closeMenu();
				}	
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			case R.id.custom_menu_earn_rewards: {
				Log.e("", "---> clicked custom_menu_sessionm");
				// Handles a tap on the group row itself. Its children have their own id or their
				// own listener.
				Fragment rewardsetting = Fragment.instantiate(mActivity, RewardSettingsFragment.class.getName());
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container,rewardsetting, "reward_setting");
				addtoBackStack(rewardsetting, "reward_setting", Funcs.getValueFromString(R.string.RSA_EarnRewards, mActivity));
				ft.commit();
				closeMenu();	
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			case R.id.custom_menu_chatter: {

				Fragment chatter = Fragment.instantiate(mActivity, ChatterFragment.class.getName());
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container,chatter, "chatter");
				addtoBackStack(chatter, "chatter", Funcs.getValueFromString(R.string.page_title_chatter, mActivity));
				ft.commit();
				closeMenu();
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			case R.id.custom_menu_log_activity: {
				Log.e("", "----> clicked custom_menu_log_activity");
				// Needs connectivity. Offline it only shows a toast, leaves the drawer open and
				// still notifies the listener.
				if (Funcs.isInternetReachable(mActivity)) {
					// Passes today's date. DATE is the day of the month and MONTH is zero-based,
					// so 5 March gives SelectedDay 5 and SelectedMonth 2.
					Calendar cal = Calendar.getInstance(Locale.US);
					Bundle bundle = new Bundle();
					bundle.putInt("SelectedDay", cal.get(Calendar.DATE));
					bundle.putInt("SelectedMonth", cal.get(Calendar.MONTH));
					Fragment calendarFrag = Fragment.instantiate(mActivity,	SelfReportFragment.class.getName(), bundle);
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container, calendarFrag,	"self_report");
					addtoBackStack(calendarFrag, "self_report", Funcs.getValueFromString(R.string.SRA_LogPastWorkout, mActivity));
					ft.commit();
					closeMenu();
				} else {
					Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_InternetNotAvailabel, mActivity),	mActivity);
				}
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			
			// Resumes the persisted exercise when one is in progress, otherwise starts a new
			// walking session. The name is resolved the same way as in addBaseMenu. If
			// searchExerciseType returns null, startExercise does nothing and the drawer stays
			// open.
			case R.id.custom_menu_start_activity:{
				Log.e("", "----> clicked custom_menu_start_activity");
				SavedActivitiesController savedActivities = SavedActivitiesController.getInstance(mActivity);
				
				if(savedActivities!=null && savedActivities.isActivityInProgress()){
					String InProgressActivityName = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount", "progressActivityName", "");
					
					if(InProgressActivityName.equals("")){
						if(DisplayConstants.currentActivity!=null){
							InProgressActivityName = DisplayConstants.currentActivity;
							
						}
					}					
					
					Exercise currentExercise = getDataLayer().searchExerciseType(InProgressActivityName);			
					startExercise(currentExercise);
					
				}					
				else{
					trackWalkingActivity();
				}
					
				onItemClickedListener.notifyDrawerList(id);
				break;
				
			}
			
			case R.id.custom_menu_weight_tracking:{
				Fragment weightTrack = Fragment.instantiate(mActivity,WeightTrackingFragment.class.getName());
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container,weightTrack,"weight_track");
				addtoBackStack(weightTrack,"weight_track", MessagesConstants.NAVIGATION_WEIGHT_GRAPH);
				ft.commit();	
				closeMenu();
				
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			case R.id.custom_menu_water_intake:{
				
				// The water and sleep screens are gated by purchase flags that default to false.
				// Without the flag, the in-app purchase flow opens instead and the drawer stays
				// open.
				if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "waterIntakeInApp",false)){
					Fragment waterInTakeGraph = Fragment.instantiate(mActivity,WaterInTakeGraphFragment.class.getName());
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container,waterInTakeGraph,"water_track");
					addtoBackStack(waterInTakeGraph,"water_track",MessagesConstants.NAVIGATION_WATER_INTAKE_GRAPH);
					ft.commit();	
					closeMenu();
				}
				else{
					InAppPurchaseForWaterIntake();					
				}
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			case  R.id.custom_menu_sleep:{
				
				if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "sleepInApp", false)) {
					Fragment sleepTrack = Fragment.instantiate(mActivity,SleepGraphFragment.class.getName());
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container,sleepTrack,"sleep_track");
					addtoBackStack(sleepTrack,"sleep_track", MessagesConstants.NAVIGATION_SLEEP_GRAPH);				
					ft.commit();	
					closeMenu();
				} else {
					InAppPurchaseForSleepModule();
				}
				onItemClickedListener.notifyDrawerList(id);
				break;		
				
			}

			case R.id.custom_menu_saved_activity: {

				Fragment savedList = Fragment.instantiate(mActivity,SavedListFragment.class.getName());
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container,savedList,"saved_list");
				addtoBackStack(savedList, "saved_list", Funcs.getValueFromString(R.string.SLA_SavedActivities, mActivity));				
				ft.commit();	
				closeMenu();
				onItemClickedListener.notifyDrawerList(id);
				break;

			}
			case R.id.custom_menu_friends: {

				Log.e("", "----> clicked custom_menu_friends");
				
				// Same icon or row split as the profile case. The icon opens find friends and sets
				// the flag that makes getmenuName show FIND_FRIENDS; the row clears it and opens
				// the friends list with an empty header.
				if (isIconClicked) {
					isFindFriendsFragmentActive = true;
					Fragment findFreind = Fragment.instantiate(mActivity,
							FindFriendsFragment.class.getName());
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container, findFreind, "find_friends");				
					addtoBackStack(findFreind, "find_friends", Funcs.getValueFromString(R.string.page_title_find_frnds, mActivity));									
					ft.commit();
					closeMenu();
				} else {
					
					isFindFriendsFragmentActive = false;
					Bundle bundle = new Bundle();
					bundle.putString("entered_from", "Drawer Menu");
					
					Fragment friends = Fragment.instantiate(mActivity,
							FriendsFragment.class.getName(), bundle);				
					
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container, friends, "friends");				
					addtoBackStack(friends, "friends", "");
					ft.commit();
					closeMenu();
				}
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			
			case R.id.custom_menu_co_worker:{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
				boolean isLoggedIN = prefs .getBoolean("ShowCoworkersActivity",false);
				// The coworkers screen opens only when ShowCoworkersActivity is true and fm is set.
				// Otherwise the add-company flow runs and the drawer stays open.
				if(isLoggedIN && fm != null){
					Fragment coworkers = Fragment.instantiate(mActivity,	CoworkersFragment.class.getName());
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container,coworkers,"coworker");
					addtoBackStack(coworkers, "coworker", "");
					ft.commit();
					// Closes through the fields directly rather than closeMenu, so this path needs
					// the drawer views to be set.
					mDrawerLayout.closeDrawer(mDrawerListView);
				}else{
					((ZaltatoApplication)mActivity.getApplication()).showAddCompanyActivity(mActivity,"Connect menu", false);
				}
				
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			
						
			case R.id.custom_menu_help_center: {
				Fragment help = Fragment.instantiate(mActivity,HelpFragment.class.getName());
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container,help,"help");
				addtoBackStack(help, "help", Funcs.getValueFromString(R.string.page_title_help, mActivity));				
				ft.commit();	
				closeMenu();	
				onItemClickedListener.notifyDrawerList(id);
				break;
			}
			case R.id.custom_menu_settings: {
				Fragment setting = Fragment.instantiate(mActivity,SettingsFragment.class.getName());
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container,setting,"settings");
				addtoBackStack(setting,"settings",  Funcs.getValueFromString(R.string.SA_Settings, mActivity));				
				ft.commit();	
				closeMenu();
				onItemClickedListener.notifyDrawerList(id);				
				break;
			}
			default:
				break;
			}
		}
		
	}
	 
	 /**
	  * Starts a new exercise session with fixed Walking values under the same bundle keys that
	  * startExercise fills from an Exercise, with Resume false. fm is non-null here, because the
	  * click handler returns early without a manager for every id except collapse and coworker.
	  */
	 private void trackWalkingActivity() {
		 Bundle bundle = new Bundle();
			bundle.putInt("state", 0);
			bundle.putString("ExerciseName", "Walking");
			bundle.putString("ExerciseDisplayName", "Walking");
			bundle.putInt("ExerciseDP",20);
			bundle.putDouble("ExerciseAT", 0.02);
			bundle.putBoolean("ExerciseIsDistanceBased", true);
			bundle.putBoolean("Resume", false);
			
			Fragment track = Fragment.instantiate(mActivity, ExerciseFragment.class.getName(),bundle);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frame_container, track, "ExerciseFragment");

			addtoBackStack(track, "track_exercise", Funcs.getValueFromString(R.string.page_title_Track, mActivity));					
			ft.commit();
			closeMenu();
		}
	 /**
	  * Hands the purchase screen to the application object; the sleep purchase and tracking
	  * helpers below follow the same pattern.
	  */
	 private void InAppPurchaseForWaterIntake() {
			((ZaltatoApplication) mActivity.getApplication()).showInAppPurchaseForWaterTrackingActivity(mActivity);
		}

		private void launchSelfReport() {
			Intent selfReport = new Intent(mActivity, SelfReportFragment.class);
			Calendar cal = Calendar.getInstance(Locale.US);
			selfReport.putExtra("SelectedDay", cal.get(Calendar.DATE));
			selfReport.putExtra("SelectedMonth", cal.get(Calendar.MONTH));
			mActivity.startActivity(selfReport);
		}

		/**
		 * Builds the exercise bundle from the Exercise fields. at is narrowed to float before
		 * being stored as a double. A null exercise opens nothing and leaves the drawer as it is.
		 */
		private void startExercise(Exercise exercise) {

			if (exercise != null) {
												
				Bundle bundle = new Bundle();
				bundle.putString("ExerciseName", exercise.name);
				bundle.putString("ExerciseDisplayName",exercise.displayName);
				bundle.putInt("ExerciseDP", exercise.dp);
				bundle.putDouble("ExerciseAT", exercise.at.floatValue());
				bundle.putBoolean("ExerciseIsDistanceBased",exercise.distanceBased);
				bundle.putBoolean("Resume", false);
				
				Fragment track = Fragment.instantiate(mActivity, ExerciseFragment.class.getName(),bundle);
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.frame_container, track, "ExerciseFragment");
				
				addtoBackStack(track, "track_exercise", Funcs.getValueFromString(R.string.page_title_Track, mActivity));				
				ft.commit();
				closeMenu();

			}
		}

		private void startSleepTracking() {
			((ZaltatoApplication) mActivity.getApplication())
					.showSleepTrackingActivity(mActivity);

		}

		

		private void startWaterTracking() {
			((ZaltatoApplication) mActivity.getApplication())
					.showWaterTrackingActivity(mActivity);
		}

		private void InAppPurchaseForSleepModule() {
			((ZaltatoApplication) mActivity.getApplication())
					.showInAppPurchaseForSleepTrackingActivity(mActivity);
		}

		private void startWeightTracking() {
			((ZaltatoApplication) mActivity.getApplication())
					.showWeightTrackingActivity(mActivity);
		}
		
		
		/**
		 * Rebuilds the rewards group so the mPoints child follows the current preference, makes
		 * data the helper's menuList, sorts it by NXRMenuItem's natural order and notifies the
		 * adapter. The old group is removed from the list the helper held before the call, so data
		 * loses it only when it is that same list. Null data does nothing.
		 */
		public void refreshOnOpen(User sessionM, List<NXRMenuItem> data, SlideMenuAdapter adapter){
			
			if(data!=null){
				removefromMenuItem(R.id.custom_menu_earn_rewards);
				ArrayList<NXRMenuItem> list = new ArrayList<NXRMenuItem>();			
				
				list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_EARN_REWARDS, 1, R.drawable.ic_menu_earn,drawerItemClickListener));
				
				if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))						
					list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_MPOINTS, 2, R.drawable.ic_custom_menu_sessionm,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SessionM.getInstance().presentActivity(ActivityType.PORTAL);
							closeMenu();										
						}
					}));															
				
				// Appended at the end; the sort that follows moves it into its ordered position.
				data.add(new NXRMenuItem(R.id.custom_menu_earn_rewards,MenuConstants.MENU_EARN_REWARDS, 2,list));
				
				// After this the helper and the caller share one list object, so later rebuilds
				// through removeAll also clear the caller's list.
				setMenuList(data);
				Collections.sort(data);
				adapter.notifyDataSetChanged();
			}
				
		}

		/**
		 * Same steps as the overload that also takes a SessionM user.
		 */
		public void refreshOnOpen(List<NXRMenuItem> data,SlideMenuAdapter adapter) {
			if(data!=null){
				removefromMenuItem(R.id.custom_menu_earn_rewards);
				ArrayList<NXRMenuItem> list = new ArrayList<NXRMenuItem>();			
				
				list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_EARN_REWARDS, 1, R.drawable.ic_menu_earn,drawerItemClickListener));
				
				if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints"))						
					list.add(new NXRMenuItem(R.id.custom_menu_sessionm,MenuConstants.MENU_MPOINTS, 2, R.drawable.ic_custom_menu_sessionm,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SessionM.getInstance().presentActivity(ActivityType.PORTAL);
							closeMenu();										
						}
					}));															
				
				data.add(new NXRMenuItem(R.id.custom_menu_earn_rewards,MenuConstants.MENU_EARN_REWARDS, 2,list));
				
				setMenuList(data);
				Collections.sort(data);
				adapter.notifyDataSetChanged();
			}
			
		}
		
		
		/**
		 * When the profile changed, the profile group is removed and rebuilt on the current
		 * menuList before the rewards refresh. addProfileMenu appends it, and the sort in
		 * refreshOnOpen then moves it into order.
		 */
		public void refreshOnOpen(User sessionM, List<NXRMenuItem> data, SlideMenuAdapter adapter, boolean ProfileChanged){
			
			if(ProfileChanged){				
				removefromMenuItem(R.id.custom_menu_user_profile);
				addProfileMenu(true);
			}
			
			refreshOnOpen(sessionM, data, adapter);
				
		}
		
		/**
		 * Clears in place, so any adapter holding this same list object sees it empty until a
		 * rebuild fills it.
		 */
		public void removeAll(){
			if(menuList!=null){
				menuList.clear();
			}			
		}
		
		/**
		 * Removes every top-level row with the id, not just the first; Iterator.remove avoids a
		 * ConcurrentModificationException during the scan. Children inside groups are never
		 * matched, but removing custom_menu_user_profile drops the whole profile group, including
		 * see history.
		 */
		public void removefromMenuItem(int menuId)
		{			
			if(menuList.size()>0)
			{
				Iterator<NXRMenuItem> iterator = menuList.iterator();
				while(iterator.hasNext())
				{
					NXRMenuItem item = iterator.next();
					
					if(item.getId() ==menuId){
						iterator.remove();						
					}						
				}
			}	
			
		}
		
		/**
		 * One full scan of menuList per id. Ids with no match are ignored, and a repeated id only
		 * scans again.
		 */
		public void removeMultipleMenuItems(int[] menuId)
		{		
			for(int id : menuId)
			{
				Iterator<NXRMenuItem> iterator = menuList.iterator();
				while(iterator.hasNext())
				{
					NXRMenuItem item = iterator.next();
					
					if(item.getId() ==id){
						iterator.remove();						
					}						
				}
			}			
			
		}
		
		/**
		 * Replaces the header with any message at the given size; dimension is in pixels, not sp.
		 */
		public void hidePullDownMessage(String message, float dimension){
			textTimeLine.setText(message);
			
			
				
			textTimeLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
		}
		
		/**
		 * Restores the pull-down prompt. getDimension already converts text_title_large to pixels,
		 * which matches COMPLEX_UNIT_PX.
		 */
		public void showPullDownMessage(){
			textTimeLine.setText(	Funcs.getValueFromString(R.string.General_PullDown, mActivity.getApplicationContext()));
			 textTimeLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.text_title_large));
		}
}
