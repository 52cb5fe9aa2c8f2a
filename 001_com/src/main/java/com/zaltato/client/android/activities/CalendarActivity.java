/*
 * Shows a month calendar grid, a list of the selected day's exercise history and a bottom panel of
 * buttons whose choice depends on how far the selected day is from today. A spinner in the action
 * bar switches to a month list grouped by date. initComponents builds the views and one
 * CalendarAdapter, which drives the grid, the day list and the month data. setListeners reads
 * fields that initComponents assigns, so it must run after it. The month and day buttons change
 * the adapter's month and cellDate and then rebuild the bottom panel. The static ShowActivityList
 * and exerciseHistoryList are shared between the populate callback and the section adapters.
 */
package com.zaltato.client.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.CalendarAdapter;
import com.zaltato.client.android.components.SectionAdapter;
import com.zaltato.client.android.components.SectionListView;
import com.zaltato.client.android.components.SlidingUpPanelLayout;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.interfaces.CalendarPopulateListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.fragments.CalendarFragment;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sessionm.api.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the month and day arrows, the callback for the action-bar list
 * spinner and the CalendarPopulateListener passed to the calendar adapter.
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener,
		ActionBar.OnNavigationListener, CalendarPopulateListener {

	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	Button prevMonth;
	Button nextMonth;
	Button btnPrevDay;
	Button btnNextDay;
	/**
	 * The single adapter behind the grid, the day list and the month list; its date and cellDate
	 * fields hold the selected month and day.
	 */
	CalendarAdapter calendar;
	TextView monthDisplay;
	TextView noDataFound;
	TextView tvBottomDate;
	GridView calendarGrid;
	String uuid;
	LinearLayout daysBar;
	LinearLayout mainLayout;
	ListView daysExerciseHistoryListView;
	SwipeRefreshLayout refreshLayout;
	SectionListView lstActivity;
	SlidingUpPanelLayout layout;
	ImageView ivIndecator;
	/**
	 * Tracks whether the sliding panel is collapsed; the panel listener updates it and
	 * onBackPressed reads it to collapse an expanded panel before leaving.
	 */
	protected boolean isCollapse = true;
	/**
	 * Static, so it holds the last spinner choice across instances; populateActivty only swaps to
	 * the list view while it is true.
	 */
	public static boolean ShowActivityList = false;
	LinearLayout monthBar;
	Button btnLogActivityCalendar;
	Button btnTrackActivityCalendar;
	LinearLayout layoutCalendarButton;
	LinearLayout layoutCalendarWeightOnly;
	Button btnRecordWeightCalendar;
	Button btnRecordWeightOnlyCalendar;
	Calendar calObj;
	/**
	 * Defaults to empty when the launching intent has no entered_from extra, so analytics and the
	 * reopen path always get a non-null value.
	 */
	String enteredFrom = "";
	private boolean from_widget;
	/******
	 * Navigation drawer values
	 **********/
	private Menu mOptionsMenu;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	List<NXRMenuItem> mCustomMenuList;
	SlideMenuAdapter mCustomMenuAdapter;
	/******** NXR Actionbar values */
	private NXRRewardsManager mNxrManager;
	private NxrActionBarMenuHelper mActionBarHelper;
	User mSessionmUser;
	private String mCountyCode;
	/**
	 * Static and set to the adapter's month list on every populate, so the section adapters and
	 * the click listener index into the same list that was sorted.
	 */
	static ArrayList<ExerciseHistoryItem> exerciseHistoryList;
	LayoutInflater layoutInflater;

	/*
	 * This Initializes all the components
	 * 
	 * @see com.zaltato.client.android.base.BaseActivity#initComponents()
	 */
	@Override
	public void initComponents() {

		// Order matters here. initNavigationDrawerMenu creates mActionBarHelper before the
		// CalendarAdapter constructor receives it, and it sets the layoutInflater that the
		// row adapters inflate with.
		setContentView(R.layout.calendar_activity);
		calObj = Calendar.getInstance();
		// The uuid preference read here is handed to the calendar adapter below.
		uuid = PreferenceHelper.getStringPreference(CalendarActivity.this, "UserPreferences", "uuid");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_calander);
		refreshLayout.setColorSchemeResources(R.color.primary_blue,R.color.primary_green, R.color.primary_orange,R.color.primary_green);
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		monthBar = (LinearLayout) findViewById(R.id.monthBar);
		nextMonth = (Button) findViewById(R.id.btnNextMonth);
		prevMonth = (Button) findViewById(R.id.btnPrevMonth);
		
		noDataFound = (TextView) findViewById(R.id.txtNoDataMessage);
		noDataFound.setText(Funcs.getValueFromString(R.string.calendar_no_data_msg, getApplicationContext()));

		layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		ivIndecator = (ImageView) findViewById(R.id.iv_Indicator);

		/*******************************************************/
		btnLogActivityCalendar = (Button) findViewById(R.id.btnLogActivityCalendar);
		btnTrackActivityCalendar = (Button) findViewById(R.id.btnTrackActivityCalendar);
		layoutCalendarButton = (LinearLayout) findViewById(R.id.layoutCalendarButton);
		layoutCalendarWeightOnly = (LinearLayout) findViewById(R.id.layoutCalendarWeightOnly);
		btnRecordWeightCalendar = (Button) findViewById(R.id.btnRecordWeightCalendar);
		btnRecordWeightOnlyCalendar = (Button) findViewById(R.id.btnRecordWeightOnlyCalendar);
		/*******************************************************/
		// Text view to display selected day
		tvBottomDate = (TextView) findViewById(R.id.bottom_date);
		// buttons to fetch next or previous selected day
		btnPrevDay = (Button) findViewById(R.id.btnPrevDay);
		btnNextDay = (Button) findViewById(R.id.btnNextDay);

		/******** Navigation drawer initialization methods *******/
		initNavigationDrawerMenu();
		layoutInflater = LayoutInflater.from(this);
		lstActivity = (SectionListView) findViewById(R.id.lstActivity);
		monthDisplay = (TextView) findViewById(R.id.txtMonth);
		// The grid is built in code with seven columns, one per weekday, and added to mainLayout
		// above the day list.
		calendarGrid = new GridView(this);
		calendarGrid.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		calendarGrid.setNumColumns(7);
		daysExerciseHistoryListView = new ListView(this);
		daysExerciseHistoryListView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Receives the drawer helper created in initNavigationDrawerMenu, this activity as its
		// populate listener and the refresh layout.
		calendar = new CalendarAdapter(this, mActionBarHelper, uuid,(ZaltatoApplication) getApplication(), this,refreshLayout);
		mainLayout.addView(calendarGrid);
		mainLayout.addView(daysExerciseHistoryListView);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.time_line_bg));
		calendarGrid.setAdapter(calendar);
		daysExerciseHistoryListView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_grey)));
		daysExerciseHistoryListView.setDividerHeight(2);
		// The day list uses an adapter owned by the calendar adapter, so both views stay in step
		// with the same selection.
		daysExerciseHistoryListView.setAdapter(calendar.daysExerciseHistoryListAdapter);

		// Set the month heading
		monthDisplay.setText(calendar.getCurrentMonth());
		mainLayout.invalidate();
		mNxrManager = new NXRRewardsManager(this);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
		
		if (getIntent().hasExtra("entered_from")) {
			enteredFrom = getIntent().getStringExtra("entered_from");
		}
		if(getIntent().hasExtra("from_widget")){
			from_widget=getIntent().getBooleanExtra("from_widget", false);
		}
		
		// The pre_month extra steps back one month before the bottom panel is built, so the panel
		// reflects that month.
		if(getIntent().hasExtra("pre_month") && getIntent().getBooleanExtra("pre_month",false)){
			calendar.prevMonth();
			monthDisplay.setText(calendar.getCurrentMonth());
		}
		// Builds the bottom panel for the adapter's current month and selected day as soon as the
		// screen opens.
		populateBottumLayout(calendar.date.getYear(),calendar.date.getMonth(),calendar.cellDate);
	}

	// Populate button layout based on the date
	private void populateBottumLayout(int year, int month, int date) {
		// Fresh instances supply today's year, month and date for the range checks below.
		Calendar cal = Calendar.getInstance();

		btnPrevDay.setVisibility(View.VISIBLE);
		btnNextDay.setVisibility(View.VISIBLE);
		// The previous-day arrow hides at day 1. The next-day arrow hides at today's day in the
		// current month and at the last day of the month otherwise.
		if (calendar.cellDate <= 1) {
			btnPrevDay.setVisibility(View.INVISIBLE);
		}
		if (calendar.cellDate >= CalendarFragment.lastReachableDay(year, month)) {
			btnNextDay.setVisibility(View.INVISIBLE);
		}
		tvBottomDate.setText(calendar.cellDate + " " + calendar.getCurrentMonth());

		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);
		int currentDate = cal.get(Calendar.DATE);

		Calendar calToday = Calendar.getInstance();
		Calendar calFix = Calendar.getInstance();
		// calFix keeps the current time of day, so the future-date check compares it against
		// calToday on the day alone.
		calFix.set(year, month, date);

		// Condition to check for todays date
		if ((currentYear == year) && (currentMonth == month)
				&& (currentDate == date)) {
			layoutCalendarButton.setVisibility(View.VISIBLE);
			btnTrackActivityCalendar.setText(Funcs.getValueFromString(R.string.calendar_work_out_now, getApplicationContext()));
			btnTrackActivityCalendar.setVisibility(View.VISIBLE);
			btnLogActivityCalendar.setText(Funcs.getValueFromString(R.string.calendar_log_past_workout, getApplicationContext()));
			btnLogActivityCalendar.setVisibility(View.VISIBLE);
			btnRecordWeightCalendar.setVisibility(View.VISIBLE);
			layoutCalendarWeightOnly.setVisibility(View.GONE);

		} else if ((currentYear == year) && (currentMonth == month)
				&& (date < currentDate) && ((currentDate - 7) <= date)) {
			// Past seven days within the same month: log and weight buttons only. For example,
			// with today the 10th, days 3 to 9 land here.
			layoutCalendarButton.setVisibility(View.VISIBLE);
			btnTrackActivityCalendar.setVisibility(View.GONE);
			btnLogActivityCalendar.setVisibility(View.VISIBLE);
			btnRecordWeightCalendar.setVisibility(View.VISIBLE);
			layoutCalendarWeightOnly.setVisibility(View.GONE);
		} else if ((currentDate < 7)
				&& (currentMonth == ((month + 1) == 12 ? 0 : (month + 1)))
				&& ((7 - currentDate) + (date) >= calFix.getActualMaximum(Calendar.DATE))) {
			// Reached when today is in the first six days and the selected month is the previous
			// one, near its end. For example, today March 3 with a 28-day February gives
			// (7-3)+date >= 28, so February 24 to 28 pass. This inner check confirms the year,
			// including December against the next January.
			if (((((month + 1) == 12) && (currentYear == (year + 1))) || ((currentYear == year)
					&& (currentMonth == (month + 1))))) {
				layoutCalendarButton.setVisibility(View.VISIBLE);
				btnTrackActivityCalendar.setVisibility(View.GONE);
				btnLogActivityCalendar.setVisibility(View.VISIBLE);
				btnRecordWeightCalendar.setVisibility(View.VISIBLE);
				layoutCalendarWeightOnly.setVisibility(View.GONE);
			} else {
				layoutCalendarButton.setVisibility(View.GONE);
				btnTrackActivityCalendar.setVisibility(View.GONE);
				btnLogActivityCalendar.setVisibility(View.GONE);
				layoutCalendarWeightOnly.setVisibility(View.VISIBLE);
			}
		} else if (calFix.compareTo(calToday) == 1) {
			// A selected day after now hides every action.
			layoutCalendarButton.setVisibility(View.GONE);
			btnTrackActivityCalendar.setVisibility(View.GONE);
			btnLogActivityCalendar.setVisibility(View.GONE);
			layoutCalendarWeightOnly.setVisibility(View.GONE);
		} else {
			// Older days offer only the weight-only layout.
			layoutCalendarButton.setVisibility(View.GONE);
			btnTrackActivityCalendar.setVisibility(View.GONE);
			btnLogActivityCalendar.setVisibility(View.GONE);
			layoutCalendarWeightOnly.setVisibility(View.VISIBLE);
		}

		// Each listener captures the year, month and date of this call, so the listeners are
		// replaced every time the panel is rebuilt.
		btnRecordWeightCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Factory.getApplication().showAddWeightActivity(CalendarActivity.this,year,month,date,false);
			}
		});

		btnRecordWeightOnlyCalendar
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Factory.getApplication().showAddWeightActivity(CalendarActivity.this,year,month,date,false);
					}
				});
		btnTrackActivityCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts tracking with the exercise type saved under progressActivityName; when no
				// type matches, it falls back to the walking screen.
				String exerciseName = PreferenceHelper.getStringPreference(CalendarActivity.this,"exerciseActivityCount", "progressActivityName", "");
				Exercise selectedExercise = Factory.getApplication().getDataLayerInstance().searchExerciseType(exerciseName);
				if(selectedExercise != null)
					Factory.getApplication().showExerciseActivity(CalendarActivity.this, selectedExercise, false);
				else
					getZaltatoApplication().showExerciseActivityWalking(CalendarActivity.this, false);
			}
		});
		btnLogActivityCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String exerciseName = PreferenceHelper.getStringPreference(CalendarActivity.this,"exerciseActivityCount", "progressActivityName", "");
				Exercise selectedExercise = Factory.getApplication().getDataLayerInstance().searchExerciseType(exerciseName);
				// The last argument is 7 minus the number of days back. For example, today the
				// 10th and selected day 8 gives 7-(10-8)=5.
				if ((currentDate - date) > 0) {
					Factory.getApplication().showSelfReportActivity(CalendarActivity.this,selectedExercise, 7 - (currentDate - date));
				} else {
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.MONTH, month);
					int maxDaysInMonth = calendar
							.getActualMaximum(Calendar.DATE);
					// Days back across a month boundary: a 28-day month, selected day 26 and today
					// the 3rd give 28-26+3=5, so 2 is passed. Gaps over 7, including today itself
					// where the gap equals the month length, pass 7.
					int dateDifference = (maxDaysInMonth - date + currentDate);
					if (dateDifference <= 7) {
						Factory.getApplication().showSelfReportActivity(CalendarActivity.this,
								selectedExercise, 7 - dateDifference);
					} else {
						Factory.getApplication().showSelfReportActivity(CalendarActivity.this,
								selectedExercise, 7);
					}
				}
			}
		});
	}

	/*
	 * This Initializes all the Listeners
	 * 
	 * @see com.zaltato.client.android.base.BaseActivity#setListeners()
	 */
	@Override
	public void setListeners() {
		// Set listeners
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// A pull to refresh reloads the adapter and month heading only when the network is
			// reachable; otherwise it shows a toast and changes nothing.
			public void onRefresh() {
				if (Funcs.isInternetReachable(CalendarActivity.this) == true) {
					calendar.reloadAdapter();
					monthDisplay.setText(calendar.getCurrentMonth());
				} else {
					Toast toast=Toast.makeText(getApplicationContext(),Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()),Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		/*
		 * While the refresh layout is dragged, switch the action bar to
		 * standard navigation and show the pull-down message; restore the list
		 * navigation once the touch is released
		 */
		refreshLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {

					mActionBarHelper.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					mActionBarHelper.showPullDownMessage();
				} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
					mActionBarHelper.hidePullDownMessage("", 0);

					mActionBarHelper.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

				}
				// Returning false lets the refresh layout still process the gesture after the
				// action bar is switched.
				return false;
			}
		});

		/*
		 * Click listener for previous and next month and day buttons
		 */
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		btnPrevDay.setOnClickListener(this);
		btnNextDay.setOnClickListener(this);

		/*
		 * Attach click listener to the day's exercise list, used to fetch the
		 * details of an entry
		 */
		daysExerciseHistoryListView.setOnItemClickListener(calendar);
		daysExerciseHistoryListView.setItemsCanFocus(true);
		/*
		 * Slider panel listner which smoothly shows the activities for selected
		 * day
		 */
		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelExpanded(View panel) {
				ViewPropertyAnimator.animate(ivIndecator).setDuration(300)
						.rotation(180);
				// The indicator turns 180 degrees while expanded and back to 0 when collapsed; the
				// flag mirrors this for the back key.
				isCollapse = false;
			}

			@Override
			public void onPanelCollapsed(View panel) {
				ViewPropertyAnimator.animate(ivIndecator).setDuration(300)
						.rotation(0);
				isCollapse = true;
			}

			@Override
			public void onPanelAnchored(View panel) {

			}
		});

	}

	@Override
	public void loadData() {
	}

	@Override
	public void fetchData() {
	}

	// Click events on prev and next month and day
	@Override
	public void onClick(View v) {

		// Month arrows only move the adapter and refresh the heading; the day arrows also rebuild
		// the bottom panel for the new cellDate.
		if (v == prevMonth) {
			calendar.prevMonth();
			monthDisplay.setText(calendar.getCurrentMonth());
		}
		if (v == nextMonth) {
			calendar.nextMonth();
			monthDisplay.setText(calendar.getCurrentMonth());
		}
		if (v == btnPrevDay) {
			// Bounds mirror the arrow visibility in populateBottumLayout. Next day stops at
			// today's day in the current month and at the month's last day otherwise.
			if (calendar.cellDate > 0) {
				calendar.cellDate = calendar.cellDate - 1;
				populateBottumLayout(calendar.date.getYear(),calendar.date.getMonth(),calendar.cellDate);
			}
		}
		if (v == btnNextDay) {
			// Uses the same upper limit as the next-day arrow's visibility, so a tap on a hidden
			// arrow's position changes nothing.
			if (calendar.cellDate < CalendarFragment.lastReachableDay(calendar.date.getYear(),calendar.date.getMonth())) {
				calendar.cellDate = calendar.cellDate + 1;
				populateBottumLayout(calendar.date.getYear(),calendar.date.getMonth(),calendar.cellDate);
			}
		}
	}

	// Pause states
	@Override
	public void onPause() {
		// Logs the pause before the superclass call and ends the analytics session after it,
		// pairing with the session start in onResume.
		Logger.activityStatusChanged(getLocalClassName(),Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		FlurryHelper.endSession(this);

	};
	// Resume states
	@Override
	public void onResume() {
		Logger.activityStatusChanged(getLocalClassName(),Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();
		// Each resume starts an analytics session and logs the calendar view event with where the
		// screen was entered from.
		FlurryHelper.startSession(CalendarActivity.this);
		/*
		 * Flurry event for Calendar View is Started
		 */
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("entered_from", enteredFrom);
		FlurryHelper.logEvent("V:Calendar", flurryParams);
	};
	@Override
	public void onStop() {
		super.onStop();
		// Closes the drawer menu so it is not left open when the activity comes back.
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
	}
	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(),Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
	};

	@Override
	public void onBackPressed() {

		// Back closes an open drawer first, then collapses an expanded panel, and leaves the
		// screen only when neither applies.
		if (mActionBarHelper.isMenuOpened() == true) {
			mActionBarHelper.closeMenu();
		}else if(!isCollapse)
		layout.collapsePane();
		else {
			// From the widget, leaving reopens ContainerActivity on top of a cleared stack.
			if(from_widget){
				Intent intent=new Intent(getApplicationContext(),ContainerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				super.onBackPressed();
			}
		}

	}

	/***
	 * ============================================================== Action bar methods
	 **************/
	/*******************************************************************************
	 * Initialize navigation drawer components and values
	 *******************************************************************************/
	public void initNavigationDrawerMenu() {
		// Builds the drawer menu list, the drawer views and the action-bar list spinner; it must
		// run before the CalendarAdapter is built, since that constructor takes mActionBarHelper.
		mActionBarHelper = new NxrActionBarMenuHelper(this);
		mCustomMenuList = mActionBarHelper.getMenuList();
		// The default profile entry is removed and replaced below by a profile entry that carries
		// a submenu.
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_user_profile);
		// Falls back to the no_image marker when no profile picture URL is known.
		String avatarImagUrl = "no_image";
		if (Factory.getProfilePicUrl() != null) {
			avatarImagUrl = Factory.getProfilePicUrl();
		}
		ArrayList<NXRMenuItem> subMenuList = new ArrayList<NXRMenuItem>();
		subMenuList.add(new NXRMenuItem(R.id.custom_menu_user_profile,MenuConstants.MENU_PROFILE, 0, avatarImagUrl,
						new View.OnClickListener() {
							public void onClick(View v) {
								((ZaltatoApplication) getApplication()).showProfileActivity(CalendarActivity.this, 0);

							}
						}));
		subMenuList.add(new NXRMenuItem(R.id.custom_menu_see_history,MenuConstants.MENU_SEE_HISTORY, 1,R.drawable.ic_custom_calendar,new View.OnClickListener() {
					public void onClick(View v) {
						mActionBarHelper.closeMenu();
					}
				}));
		// The submenu holds the profile link and the see-history entry; see-history only closes
		// the menu, since this screen is the history.
		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_user_profile,MenuConstants.MENU_PROFILE, -1, subMenuList));

		// Initialize navigation drawer and lisntner
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
		mDrawerListView.setItemsCanFocus(true);
		mDrawerLayout.setDrawerListener(new ZaltatoDrawerListener());
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,Gravity.START);

		// Initialize action bar helper
		mActionBarHelper.setMenuList(mCustomMenuList);
		mActionBarHelper.setDrawerListView(mDrawerListView);
		mActionBarHelper.setDrawerLayout(mDrawerLayout);
		mActionBarHelper.setDrawerToggle();
		
		mCustomMenuAdapter = new SlideMenuAdapter(this,mCustomMenuList);
		// The list is sorted after the adapter is created; notifyDataSetChanged at the end redraws
		// it in sorted order.
		Collections.sort(mCustomMenuList);
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
			
		}
		
		if(mActionBarHelper.getHeaderView()!=null)
			mActionBarHelper.getHeaderView().setText("");
		
		  ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this,
		  R.array.calendar,R.layout.sherlock_spinner_item);
		  
		  list.setDropDownViewResource(R.layout.spinner_dropdown_item);
		  calArray = this.getResources().getStringArray(R.array.calendar);
		  // List navigation mode with these callbacks makes onNavigationItemSelected fire for the
		  // grid and list spinner entries.
		  mActionBarHelper.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		  getSupportActionBar().setListNavigationCallbacks(list, this);
		  

		// Hands the helper to the base activity as well.
		super.setActionBarMenuHelper(mActionBarHelper);

		mCustomMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Used in navigation drawer helper class
		mOptionsMenu = menu;
		// The helper receives the options menu before the settings menu is inflated into it.
		if (mActionBarHelper != null)
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		getMenuInflater().inflate(R.menu.menu_settings, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh is handled here; any other item goes to the drawer toggle, and only an item
		// neither handles falls through to the superclass.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			handled = true;
			mActionBarHelper.closeMenu();
			if(Funcs.isInternetReachable(this))
			{
				calendar.reloadAdapter();
				monthDisplay.setText(calendar.getCurrentMonth());
			}
			else
			{
				Toast toast=Toast.makeText(getApplicationContext(),Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()),Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		default:
			if (mActionBarHelper.getDrawerToggle() != null&& mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
				handled = true;

			}
		}
		return handled ? handled : super.onOptionsItemSelected(item);
	}
	/**
	 * Forwards each drawer event to the helper's toggle; opening also refreshes the menu entries
	 * for the current session user.
	 */
	private class ZaltatoDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerOpened(View drawerView) {

			mActionBarHelper.getDrawerToggle().onDrawerOpened(drawerView);
			mActionBarHelper.onDrawerOpened();
			
			mActionBarHelper.refreshOnOpen(mSessionmUser,mCustomMenuList,mCustomMenuAdapter);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mActionBarHelper.getDrawerToggle().onDrawerClosed(drawerView);
			mActionBarHelper.onDrawerClosed();

		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mActionBarHelper.getDrawerToggle().onDrawerSlide(drawerView,slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mActionBarHelper.getDrawerToggle().onDrawerStateChanged(newState);
		}
	};
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	
	// Reopen the calendar when the started activity reports back
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the started screen returns request 2 with result 1, a new calendar is opened with
		// the same enteredFrom and this one finishes.
		if (requestCode == 2
				&& resultCode == 1) {
			((ZaltatoApplication) getApplication()).showCalendarAcitivity(CalendarActivity.this, enteredFrom);
			finish();
		}
	}
	

	private String[] calArray;
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		
		// Spinner position 1 shows the month list and position 0 the grid; other positions change
		// nothing but are still reported as handled.
		if (itemPosition == 1) {
			ShowActivityList = true;
			populateActivty();
		}else if (itemPosition == 0){
			ShowActivityList = false;
			calendarActivity();
		}

		return true;

	}

	/**
	 * Fills the month activity list and shows it only when list mode is selected and the month has
	 * workouts. A populate callback while the grid is shown leaves the grid visible. Any exception
	 * leaves the views as they were.
	 */
	private void populateActivty() {
		try {
			// Sorting in place also reorders the adapter's month list, because both fields refer
			// to the same list object.
			exerciseHistoryList = calendar.monthExerciseHistoryList;
			Collections.sort(exerciseHistoryList, Collections.reverseOrder());
			if(exerciseHistoryList.size() > 0){
				ListAdapter adapter = new AdapterUtils(exerciseHistoryList).createSectionAdapter(this);
				lstActivity.setAdapter(adapter);
				lstActivity.setOnItemClickListener(new AdapterUtils(exerciseHistoryList).createOnItemClickListener(this));
				noDataFound.setVisibility(View.INVISIBLE);
				((BaseAdapter) adapter).notifyDataSetChanged();
				
			}else{
				noDataFound.setVisibility(View.VISIBLE);
			}
			
			if(ShowActivityList)
			{
				mainLayout.setVisibility(View.GONE);
				// The list stays invisible when the month has no workouts, leaving the no-data
				// message in its place.
				lstActivity.setVisibility(exerciseHistoryList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}
	private void calendarActivity() {
		//set layout visisbility
		
		mainLayout.setVisibility(View.VISIBLE);
		// Returning to the grid hides both the month list and the no-data message.
		noDataFound.setVisibility(View.INVISIBLE);
		lstActivity.setVisibility(View.INVISIBLE);

	}

	protected DataLayer getDataLayer() {
		// Used by the month-list click handler to fetch the user info passed to the detail screen.
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}
	
	/**
	 * Holds the three display strings of one row in the month list.
	 */
	private static class Item {
		public static final int ITEM = 0;

		String time;
		String duration;
		String activity;

		public Item(String time, String duration, String activity) {
			this.time = time;
			this.duration = duration;
			this.activity = activity;
		}

	}

	/**
	 * Renders one day's workouts in the month list from the activity's layoutInflater.
	 */
	class ActivitiesPinnedSectionListAdapter extends ArrayAdapter<Item> {

		private final Context context;
		private final List<Item> list;

		public ActivitiesPinnedSectionListAdapter(Context context,
				int resource, int textViewResourceId, List<Item> objects) {
			super(context, resource, textViewResourceId, objects);
			this.context = context;
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row and its ViewHolder when one is supplied, so the findViewById
			// lookups run only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.profile_activity_row, null, false);
				holder.txtTime = (TextView) convertView
						.findViewById(R.id.txtTime);
				holder.txtExercise = (TextView) convertView
						.findViewById(R.id.txtExercise);
				holder.duration = (TextView) convertView
						.findViewById(R.id.duration);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtTime.setText(list.get(position).time);
			holder.txtExercise.setText(list.get(position).activity);
			// Wraps each hr and min unit in a black font tag and renders it as HTML, so only the
			// units are recoloured. For example, 1hr 20min keeps its numbers in the view's own
			// colour.
			String durationWithoutColor = list.get(position).duration;
			durationWithoutColor = durationWithoutColor.replace("hr",
					"<font color='#000000'>hr</font>");
			durationWithoutColor = durationWithoutColor.replace("min",
					"<font color='#000000'>min</font>");

			holder.duration.setText(Html.fromHtml(durationWithoutColor));
			return convertView;
		}

		private class ViewHolder {
			TextView txtTime;
			TextView txtExercise;
			TextView duration;

		}
	}

	/**
	 * Splits a date-sorted history list into one section per calendar day and builds the section
	 * adapter and click listener for it.
	 */
	public class AdapterUtils {
		int groups;
		ArrayList<Integer> groupChildCount;
		ArrayList<Integer> groupChildSumCount;
		ArrayList<String> groupDateText;

		public AdapterUtils(ArrayList<ExerciseHistoryItem> exerciseList) {

			// Only adjacent items with the same year, month and day are merged, so the list must
			// already be sorted. For example, dates A, A, B give groupChildCount [0,2,1] and
			// groupChildSumCount [0,2,3].
			int lastDate = -1, lastMonth = -1, lastYear = -1;
			int childCount = 0, childSumCount = 0;
			groups = 0;
			groupChildCount = new ArrayList<Integer>();
			groupChildSumCount = new ArrayList<Integer>();
			groupDateText = new ArrayList<String>();
			for (ExerciseHistoryItem exTemp : exerciseList) {
				if (exTemp.startYear == lastYear
						&& exTemp.startMonth == lastMonth
						&& exTemp.startDate == lastDate) {
					childCount++;
					childSumCount++;
					continue;
				}
				// A new date starts a group: the finished group's size and running total are
				// stored, and the count restarts at 1 for this item.
				groups++;

				lastYear = exTemp.startYear;
				lastMonth = exTemp.startMonth;
				lastDate = exTemp.startDate;
				groupChildCount.add(childCount);
				groupChildSumCount.add(childSumCount);
				groupDateText.add(exTemp.getDateHeading());
				childCount = 1;
				childSumCount++;
			}

			// Stores the size of the last group. The count list therefore has one more entry than
			// there are groups, and its first entry is always 0.
			groupChildCount.add(childCount);
			groupChildSumCount.add(childSumCount);
		}

		public ListAdapter createSectionAdapter(final Context c) {
			return new SectionAdapter() {

				@Override
				public Adapter createMainSectionAdapter() {
					List<String> data = new ArrayList<String>();
					// One header string per group, in list order.
					for (int i = 0; i < AdapterUtils.this.groups; ++i) {
						data.add(AdapterUtils.this.groupDateText.get(i));
					}
					return new ArrayAdapter<String>(c, R.layout.section, data);
				}

				@Override
				public Adapter createSectionAdapter(int sectionId) {
					int groupId = sectionId;

					// Group i takes its size from index i+1 and its start from index i. With the
					// example above, section 1 covers items 2 to 2.
					int childCount = AdapterUtils.this.groupChildCount
							.get(groupId + 1);
					int childSumCount = AdapterUtils.this.groupChildSumCount
							.get(groupId);
					final List<Item> data = new ArrayList<Item>();

					// Rows come from the static exerciseHistoryList, which populateActivty sets to
					// the same list the constructor grouped.
					for (int i = childSumCount; i < childSumCount + childCount; ++i) {
						Item rowItem = new Item(exerciseHistoryList.get(i)
								.getListTimeString(), exerciseHistoryList
								.get(i).getListDurationString(),
								exerciseHistoryList.get(i)
										.getListActivityString());
						data.add(rowItem);
					}

					ActivitiesPinnedSectionListAdapter arrayAdapter = new ActivitiesPinnedSectionListAdapter(
							CalendarActivity.this,
							android.R.layout.simple_list_item_1,
							android.R.id.text1, data);

					return arrayAdapter;
				}
			};
		}

		public AdapterView.OnItemClickListener createOnItemClickListener(
				final Context c) {
			return new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each item lookup goes through the section adapter attached to the clicked
					// list.
					SectionAdapter a = (SectionAdapter) parent.getAdapter();
					Boolean isLastActivity = false;
					// Only position 1 sets the last-activity flag.
					if(position == 1){
						isLastActivity = true;
					}

					// The list index is the row position minus the section index plus one. For
					// example, with sections [A,A] and [B], position 4 in section 1 maps to item
					// 2.
					ExerciseHistoryItem tempItem = exerciseHistoryList.get(position
							- (a.getSectionIndexAtPosition(position) + 1));
					// startMonth is used as a 1-based month, so it is shifted down by one to index
					// MONTH_NAMES.
					Factory.getApplication().showExerciseHistoryDetailWithResultFromProfile(
							c,
							tempItem,
							DisplayConstants.MONTH_NAMES[tempItem.startMonth - 1],
							getDataLayer().getUserInfo(),
							isLastActivity);

				}
			};
		}
	}

	/**
	 * Fills the month list from the adapter's current data.
	 */
	@Override
	public void onPopulateListener() {
		// Populate listview with required lists
		populateActivty();
	}

	@Override
	public void onPopulateBottomListener() {
		// Rebuilds the bottom panel for the adapter's current month and selected day.
		populateBottumLayout(calendar.date.getYear(),calendar.date.getMonth(),calendar.cellDate);
		
	}	
		/**
		 * Used by the track button's walking fallback.
		 */
		private ZaltatoApplication getZaltatoApplication() {
			return (ZaltatoApplication) getApplication();
		}
		
}
