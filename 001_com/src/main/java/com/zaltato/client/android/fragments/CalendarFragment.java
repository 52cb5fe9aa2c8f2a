/*
 * Drives a workout calendar screen made of three parts. A month grid fed by CalendarAdapter sits
 * above a list of the selected day's history. A bottom panel offers start, log or weigh buttons
 * depending on how far the selected day lies from today. The action bar's list navigation switches
 * between that grid and a sectioned list of the month's history, which AdapterUtils groups by day
 * and ActivitiesPinnedSectionListAdapter draws. CalendarAdapter is constructed with this fragment,
 * which implements CalendarPopulateListener; its two callbacks repaint the month list and the
 * bottom panel. onCreateView runs initComponents before setListeners because the listeners attach
 * to views and to the adapter made there, and onResume rebuilds the grid container each time.
 */
package com.zaltato.client.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddWeightActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.components.CalendarAdapter;
import com.zaltato.client.android.components.SectionAdapter;
import com.zaltato.client.android.components.SectionListView;
import com.zaltato.client.android.components.SlidingUpPanelLayout;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.interfaces.CalendarPopulateListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sessionm.api.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen with two modes chosen from the action bar list: a month grid with a per-day panel below
 * it, or a list of the month's workouts grouped by day. The static fields ShowActivityList and
 * exerciseHistoryList are shared by every instance of this class.
 */
public class CalendarFragment extends Fragment implements ActionBar.OnNavigationListener,
		View.OnClickListener, CalendarPopulateListener {
	/**
	 * Supplies the shown month (date), the selected day number (cellDate), the month's history and
	 * the day-list adapter. It is replaced on every resume after the first, so code reads it
	 * through this field each time.
	 */
	CalendarAdapter calendar;
	GridView calendarGrid;
	TextView noDataFound, monthDisplay, tvBottomDate;
	Button nextMonth, prevMonth, btnNextDay, btnPrevDay,
			btnLogActivityCalendar, btnTrackActivityCalendar,
			btnRecordWeightCalendar, btnRecordWeightOnlyCalendar;
	ListView daysExerciseHistoryListView;
	LinearLayout mainLayout, monthBar, daysBar, layoutCalendarButton,
			layoutCalendarWeightOnly;
	ImageView ivIndecator;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mainView;
	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Set by onNavigationItemSelected and read by populateActivty, so a populate callback arriving
	 * in grid mode refreshes the list adapter without hiding the grid.
	 */
	public static boolean ShowActivityList = false;
	Calendar calObj;
	protected boolean isCollapse = true;
	private String[] calArray;
	Bundle arguments;
	private boolean from_widget;
	private NXRRewardsManager mNxrManager;
	User mSessionmUser;
	/**
	 * After populateActivty this is the same list object as calendar.monthExerciseHistoryList,
	 * sorted in place. The section adapters and the click listener index into it by position, so
	 * its order must match the grouping AdapterUtils built from it.
	 */
	static ArrayList<ExerciseHistoryItem> exerciseHistoryList;
	private String mCountyCode;
	private Menu mOptionsMenu;
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	String uuid;
	SlidingUpPanelLayout layout;
	SectionListView lstActivity;
	LayoutInflater layoutInflater;
	SlideMenuAdapter mCustomMenuAdapter;
	List<NXRMenuItem> mCustomMenuList;
	SwipeRefreshLayout refreshLayout;
	String enteredFrom = "";
	/**
	 * True only between initComponents and the first onResume, letting that resume keep the
	 * adapter just built instead of making a second one.
	 */
	private boolean calendarJustBuilt;
	/**
	 * Caches a row's three TextViews in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView txtTime;
		TextView txtExercise;
		TextView duration;
	}

	/**
	 * Display strings for one history row, filled from ExerciseHistoryItem's list strings by the
	 * per-section adapter.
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
	 * Reads the arguments before initComponents, which calls containsKey on them, so the fragment
	 * needs an arguments Bundle set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.calendar_activity, null);
		arguments = getArguments();

		initComponents();
		setListeners();
		return mainView;
	}

	/**
	 * Closes the action bar helper's menu when the screen stops, if a helper has been obtained.
	 */
	@Override
	public void onStop() {

		super.onStop();
		if (mActionBarHelper != null)
			mActionBarHelper.closeMenu();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Position 0 is the grid and 1 the list, following the order of R.array.calendar given to
		// the navigation spinner. The flag is set first because populateActivty checks it. Other
		// positions change nothing but still report the event handled.
		if (itemPosition == 1) {
			ShowActivityList = true;
			populateActivty();
		} else if (itemPosition == 0) {
			ShowActivityList = false;
			calendarActivity();
		}
		return true;
	}

	/**
	 * Only switches visibility back to the grid; the grid shows whatever CalendarAdapter already
	 * holds.
	 */
	private void calendarActivity() {

		mainLayout.setVisibility(LinearLayout.VISIBLE);
		noDataFound.setVisibility(TextView.INVISIBLE);
		lstActivity.setVisibility(TextView.INVISIBLE);

	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getActivity().getApplication();
	}

	private void populateActivty() {
		// Any exception in this block, such as a null month list, is caught and ends the update
		// with no message.
		try {
			exerciseHistoryList = calendar.monthExerciseHistoryList;

			// Sorting places each day's items next to each other, which AdapterUtils needs because
			// it opens a new section whenever the date differs from the previous item. The order
			// is the reverse of ExerciseHistoryItem's natural ordering.
			Collections.sort(exerciseHistoryList, Collections.reverseOrder());

			// With an empty month only the no-data message is shown, and the list keeps its
			// previous adapter.
			if (exerciseHistoryList.size() > 0) {
				ListAdapter adapter = new AdapterUtils(exerciseHistoryList)
						.createSectionAdapter(getActivity());
				lstActivity.setAdapter(adapter);
				// The OnItemClickListener of the SectionListView needs to be
				// created with the same information as the Adapter.
				lstActivity
						.setOnItemClickListener(new AdapterUtils(
								exerciseHistoryList)
								.createOnItemClickListener(getActivity()));

				noDataFound.setVisibility(TextView.INVISIBLE);
				((BaseAdapter) adapter).notifyDataSetChanged();
			} else {
				noDataFound.setVisibility(TextView.VISIBLE);
			}
			// Only list mode hides the grid; the list itself is shown only when the month has
			// items.
			if (ShowActivityList == true) {
				mainLayout.setVisibility(LinearLayout.GONE);
				lstActivity.setVisibility(exerciseHistoryList.size() > 0 ? TextView.VISIBLE : TextView.INVISIBLE);
			}

		} catch (Exception e) {
		}

	}

	/** The last day the day arrows reach: today in the current month, else the month's last day. */
	public static int lastReachableDay(int year, int month) {
		// Example: if today is the 12th of the shown month, this returns 12, so the forward arrow
		// stops at today. For any other month, past or future, it returns that month's length, for
		// example 30.
		Calendar today = Calendar.getInstance();
		if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month) {
			return today.get(Calendar.DAY_OF_MONTH);
		}
		Calendar shown = Calendar.getInstance();
		// Day 1 is set before asking for the maximum so today's day of month cannot roll the date
		// into the next month, as the 31st would in a 30-day month.
		shown.set(year, month, 1);
		return shown.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * load the bottom layout
	 * 
	 * @param year
	 * @param month
	 * @param date
	 */
	private void populateBottumLayout(final int year, final int month,
			final int date) {
		// Sets arrow visibility and the heading from calendar.cellDate, then chooses which action
		// buttons show from the given year, month and day. Fresh click listeners capture those
		// three values. Every caller passes calendar.cellDate as date, so both halves describe the
		// same day.
		Calendar currentDate = Calendar.getInstance();

		btnPrevDay.setVisibility(Button.VISIBLE);
		btnNextDay.setVisibility(Button.VISIBLE);
		// The arrows are bounded by day 1 and by today's day of month in the current month, or
		// by the last day of any other month shown.
		if (calendar.cellDate <= 1) {
			btnPrevDay.setVisibility(Button.INVISIBLE);
		}
		if (calendar.cellDate >= lastReachableDay(year, month)) {
			btnNextDay.setVisibility(Button.INVISIBLE);
		}
		tvBottomDate
				.setText(calendar.cellDate + " " + calendar.getCurrentMonth());

		// current month and date
		int currentMonth = currentDate.get(Calendar.MONTH);
		int currentYear = currentDate.get(Calendar.YEAR);
		final int currentDateOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);

		// Current date
		Calendar nowDate = Calendar.getInstance();

		// Entered date
		Calendar enterDate = Calendar.getInstance();
		enterDate.set(year, month, date);

		// The selected day is today, so the action row shows start-now, log-past and
		// record-weight, with the button texts set here.
		if (currentYear == year && currentMonth == month
				&& currentDateOfMonth == date) {
			layoutCalendarButton.setVisibility(LinearLayout.VISIBLE);

			btnTrackActivityCalendar.setText(Funcs.getValueFromString(
					R.string.calendar_work_out_now, getActivity()
							.getApplicationContext()));
			btnTrackActivityCalendar.setVisibility(Button.VISIBLE);
			btnLogActivityCalendar.setText(Funcs.getValueFromString(
					R.string.calendar_log_past_workout, getActivity()
							.getApplicationContext()));
			btnLogActivityCalendar.setVisibility(Button.VISIBLE);

			btnRecordWeightCalendar.setVisibility(Button.VISIBLE);
			layoutCalendarWeightOnly.setVisibility(LinearLayout.GONE);

		} else if (currentYear == year && currentMonth == month
				&& date < currentDateOfMonth
				&& currentDateOfMonth - 7 <= date) {
			// A day one to seven days back in the current month can be logged or weighed but not
			// started; for example, today the 10th covers days 3 through 9.
			layoutCalendarButton.setVisibility(LinearLayout.VISIBLE);

			btnTrackActivityCalendar.setVisibility(Button.GONE);
			btnLogActivityCalendar.setVisibility(Button.VISIBLE);
			btnRecordWeightCalendar.setVisibility(Button.VISIBLE);
			layoutCalendarWeightOnly.setVisibility(LinearLayout.GONE);

		} else if (currentDateOfMonth < 7
				&& currentMonth == ((month + 1 == 12) ? 0 : month + 1)
				&& ((7 - currentDateOfMonth) + date) >= enterDate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			// Reached when today is within the first six days and the shown month is the previous
			// one, and the day is within seven days back across the month end. For example, today
			// the 3rd and a 31-day previous month give 4 + date >= 31, so days 27 to 31. The year
			// test accepts December of last year or the same year; a wrong-year match gets the
			// weight-only row.
			if (((month + 1) == 12 && currentYear == year + 1)
					|| (currentYear == year && currentMonth == month + 1)) {
				layoutCalendarButton.setVisibility(LinearLayout.VISIBLE);
				btnTrackActivityCalendar.setVisibility(Button.GONE);
				btnLogActivityCalendar.setVisibility(Button.VISIBLE);
				btnRecordWeightCalendar.setVisibility(Button.VISIBLE);
				layoutCalendarWeightOnly.setVisibility(LinearLayout.GONE);

			} else {
				layoutCalendarButton.setVisibility(LinearLayout.GONE);
				btnTrackActivityCalendar.setVisibility(Button.GONE);
				btnLogActivityCalendar.setVisibility(Button.GONE);
				layoutCalendarWeightOnly.setVisibility(LinearLayout.VISIBLE);

			}

		} else if (enterDate.compareTo(nowDate) == 1) {

			// A day later than now hides every action row.
			layoutCalendarButton.setVisibility(LinearLayout.GONE);
			btnTrackActivityCalendar.setVisibility(Button.GONE);
			btnLogActivityCalendar.setVisibility(Button.GONE);
			layoutCalendarWeightOnly.setVisibility(LinearLayout.GONE);

		} else {

			// Days further back than seven only get the weight-only row.
			layoutCalendarButton.setVisibility(LinearLayout.GONE);
			btnTrackActivityCalendar.setVisibility(Button.GONE);
			btnLogActivityCalendar.setVisibility(Button.GONE);
			layoutCalendarWeightOnly.setVisibility(LinearLayout.VISIBLE);

		}

		// Listeners are replaced on every repaint, so a tap always acts on the day last painted.
		// Both weight buttons start AddWeightActivity with the same extras and request code.
		btnRecordWeightCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent addWeightIntent = new Intent(getActivity(),
						AddWeightActivity.class);
				addWeightIntent.putExtra("year", year);
				addWeightIntent.putExtra("month", month);
				addWeightIntent.putExtra("day", date);
				addWeightIntent.putExtra("isWired", false);
				startActivityForResult(addWeightIntent, 125);
			}
		});

		btnRecordWeightOnlyCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent addWeightIntent = new Intent(getActivity(),
						AddWeightActivity.class);
				addWeightIntent.putExtra("year", year);
				addWeightIntent.putExtra("month", month);
				addWeightIntent.putExtra("day", date);
				addWeightIntent.putExtra("isWired", false);
				startActivityForResult(addWeightIntent, 125);

			}
		});

		btnTrackActivityCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Starts the exercise named in the stored preference when the data layer finds it.
				// Otherwise it falls back to a fixed walking bundle with the same keys
				// startExercise writes.
				String activtyName = PreferenceHelper.getStringPreference(
						getActivity(), "exerciseActivityCount",
						"progressActivityName", "");

				Exercise exercise = Factory.getApplication().getDataLayerInstance()
						.searchExerciseType(activtyName);

				if (exercise != null) {
					startExercise(exercise);
				} else {
					Bundle args = new Bundle();
					args.putString("ExerciseName", "Walking");
					args.putString("ExerciseDisplayName", "Walking");
					args.putInt("ExerciseDP", 20);
					args.putDouble("ExerciseAT", 0.02);
					args.putBoolean("ExerciseIsDistanceBased", true);
					args.putBoolean("Resume", false);
					((ContainerActivity) getActivity()).startExercise(args);
				}
			}
		});

		btnLogActivityCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Turns the selected day into a day and month for the self-report screen using
				// day-of-month arithmetic relative to today only.
				String activtyName = PreferenceHelper.getStringPreference(
						getActivity(), "exerciseActivityCount",
						"progressActivityName", "");

				Factory.getApplication().getDataLayerInstance().searchExerciseType(activtyName);

				// Same-month earlier day: the offset (7 - dateSub) - 7 reduces to -dateSub. For
				// example, today the 10th and date 6 give -4, which lands on the 6th.
				if ((currentDateOfMonth - date) > 0) {
					int dateSub = currentDateOfMonth - date;
					Calendar cal = Calendar.getInstance(Locale.US);
					int workOutDate = dateSub;
					int todayDate = 7;
					cal.add(Calendar.DATE, (todayDate - workOutDate) - 7);
					Bundle args = new Bundle();
					args.putInt("SelectedDay", cal.get(Calendar.DAY_OF_MONTH));
					args.putInt("SelectedMonth", cal.get(Calendar.MONTH));
					((ContainerActivity) getActivity()).navigateToSelfReport(args);

				} else {
					// Otherwise the distance is counted across the end of the shown month. Today
					// the 3rd, a 31-day month and date 29 give 31 - 29 + 3 = 5, so the calendar
					// moves back five days to the 29th. When date equals today the sum equals the
					// month's length, at least 28, so today is sent.
					int dateSub = date;
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MONTH, month);

					int daysofMonth = cal.getActualMaximum(Calendar.DATE);
					int workOutDate = daysofMonth - dateSub;
					int finalWorkOutDate = workOutDate + currentDateOfMonth;

					if (finalWorkOutDate <= 7) {
						Calendar backCal = Calendar.getInstance(Locale.US);
						int backWorkDate = finalWorkOutDate;
						int todayDate = 7;
						backCal.add(Calendar.DATE,
								(todayDate - backWorkDate) - 7);
						Bundle args = new Bundle();
						args.putInt("SelectedDay",
								backCal.get(Calendar.DAY_OF_MONTH));
						args.putInt("SelectedMonth", backCal.get(Calendar.MONTH));
						((ContainerActivity) getActivity()).navigateToSelfReport(args);

					} else {
						// A distance over seven days falls back to today's day and month.
						Calendar todayCal = Calendar.getInstance(Locale.US);
						Bundle args = new Bundle();
						args.putInt("SelectedDay",
								todayCal.get(Calendar.DAY_OF_MONTH));
						args.putInt("SelectedMonth", todayCal.get(Calendar.MONTH));
						((ContainerActivity) getActivity()).navigateToSelfReport(args);

					}

				}

			}
		});

	}

	/**
	 * Packs the exercise's fields under the same keys as the walking fallback. The value at passes
	 * through floatValue, so the stored double carries only float precision.
	 */
	private void startExercise(Exercise exercise) {
		Bundle args = new Bundle();
		args.putString("ExerciseName", exercise.name);
		args.putString("ExerciseDisplayName", exercise.displayName);
		args.putInt("ExerciseDP", exercise.dp);
		args.putDouble("ExerciseAT", exercise.at.floatValue());
		args.putBoolean("ExerciseIsDistanceBased", exercise.distanceBased);
		args.putBoolean("Resume", false);
		((ContainerActivity)getActivity()).startExercise(args);
	}

	/**
	 * Reaches the data layer through the hosting activity's application, so the fragment must be
	 * attached.
	 */
	protected DataLayer getDataLayer() {
		ZaltatoApplication app = (ZaltatoApplication) getActivity()
				.getApplication();
		return app.getDataLayerInstance();
	}

	/**
	 * Order matters here. The drawer setup must run before CalendarAdapter is built, because it
	 * sets the mActionBarHelper the adapter receives. Views must also be found before the adapter
	 * and the listeners use them.
	 */
	public void initComponents() {
		calObj = Calendar.getInstance();
		uuid = PreferenceHelper.getStringPreference(getActivity(),
				"UserPreferences", "uuid");
		refreshLayout = (SwipeRefreshLayout) mainView
				.findViewById(R.id.swipe_container_calander);
		refreshLayout.setColorSchemeResources(R.color.primary_blue,
				R.color.primary_green, R.color.primary_orange,
				R.color.primary_green);

		mainLayout = (LinearLayout) mainView.findViewById(R.id.mainLayout);

		monthBar = (LinearLayout) mainView.findViewById(R.id.monthBar);

		nextMonth = (Button) mainView.findViewById(R.id.btnNextMonth);
		prevMonth = (Button) mainView.findViewById(R.id.btnPrevMonth);

		noDataFound = (TextView) mainView.findViewById(R.id.txtNoDataMessage);
		noDataFound.setText(Funcs.getValueFromString(R.string.calendar_no_data_msg, getActivity().getApplicationContext()));
		layout = (SlidingUpPanelLayout) mainView.findViewById(R.id.sliding_layout);
		ivIndecator = (ImageView) mainView.findViewById(R.id.iv_Indicator);

		btnLogActivityCalendar = (Button) mainView.findViewById(R.id.btnLogActivityCalendar);
		btnTrackActivityCalendar = (Button) mainView.findViewById(R.id.btnTrackActivityCalendar);
		layoutCalendarButton = (LinearLayout) mainView.findViewById(R.id.layoutCalendarButton);
		layoutCalendarWeightOnly = (LinearLayout) mainView.findViewById(R.id.layoutCalendarWeightOnly);
		btnRecordWeightCalendar = (Button) mainView.findViewById(R.id.btnRecordWeightCalendar);
		btnRecordWeightOnlyCalendar = (Button) mainView.findViewById(R.id.btnRecordWeightOnlyCalendar);
		tvBottomDate = (TextView) mainView.findViewById(R.id.bottom_date);
		btnPrevDay = (Button) mainView.findViewById(R.id.btnPrevDay);
		btnNextDay = (Button) mainView.findViewById(R.id.btnNextDay);
		
		initNavigationDrawerMenu();
		// Rows in ActivitiesPinnedSectionListAdapter inflate through this field, so it has
		// to be set before any section adapter draws.
		layoutInflater = LayoutInflater.from(getActivity());

		lstActivity = (SectionListView) mainView
				.findViewById(R.id.lstActivity);

		monthDisplay = (TextView) mainView.findViewById(R.id.txtMonth);

		// The grid and day list are created in code and appended to mainLayout; onResume removes
		// and re-adds them.
		calendarGrid = new GridView(getActivity());
		calendarGrid.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		calendarGrid.setNumColumns(7);

		daysExerciseHistoryListView = new ListView(getActivity());
		daysExerciseHistoryListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		calendar = new CalendarAdapter(getActivity(),mActionBarHelper, uuid,(ZaltatoApplication) getActivity().getApplication(),
				CalendarFragment.this,refreshLayout);
		calendarJustBuilt = true;

		mainLayout.addView(calendarGrid);
		mainLayout.addView(daysExerciseHistoryListView);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.time_line_bg));

		calendarGrid.setAdapter(calendar);
		daysExerciseHistoryListView.setDivider(new ColorDrawable(getResources()
				.getColor(R.color.light_grey)));
		daysExerciseHistoryListView.setDividerHeight(2);
		daysExerciseHistoryListView
				.setAdapter(calendar.daysExerciseHistoryListAdapter);
		monthDisplay.setText(calendar.getCurrentMonth());
		mainLayout.invalidate();
		
		
		// The rewards manager is given this fragment's handler field as its callback handler.
		mNxrManager = new NXRRewardsManager(getActivity());
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
		
		if (arguments.containsKey("entered_from")) {
			enteredFrom = arguments.getString("entered_from");
		}

		if (arguments.containsKey("from_widget")) {
			from_widget = arguments.getBoolean("from_widget", false);
		}

		// A true pre_month argument opens the previous month, and the title is refreshed to match.
		if (arguments.containsKey("pre_month")
				&& arguments.getBoolean("pre_month", false)) {
			calendar.prevMonth();
			monthDisplay.setText(calendar.getCurrentMonth());
		}

		// Paints the bottom panel for the adapter's selected day once the month is settled.
		populateBottumLayout(calendar.date.getYear(), calendar.date.getMonth(),
				calendar.cellDate);

	}

	public void initNavigationDrawerMenu() {

		// The host must be a ContainerActivity: its action bar helper is taken here, and the
		// activity is cast again for the themed context.
		mActionBarHelper = ((ContainerActivity) getActivity()).mActionBarHelper;

		final ArrayAdapter<CharSequence> calendarList = ArrayAdapter
				.createFromResource(((ContainerActivity) getActivity())
						.getSupportActionBar().getThemedContext(),
						R.array.calendar, R.layout.spinner_dropdown_item);
		calendarList.setDropDownViewResource(R.layout.spinner_dropdown_item);

		calArray = getResources().getStringArray(R.array.calendar);

		// List navigation with this fragment as callback routes spinner selections to
		// onNavigationItemSelected.
		mActionBarHelper.getActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		mActionBarHelper.getActionBar().setListNavigationCallbacks(
				calendarList, this);

	}

	/**
	 * The month arrows shift the adapter's month and refresh the title. The day arrows move
	 * cellDate by one within its bounds and repaint the bottom panel. For example, in the current
	 * month with today the 12th and cellDate 12, a next-day tap does nothing because 12 is not
	 * below lastReachableDay.
	 */
	@Override
	public void onClick(View v) {

		if (v == prevMonth) {
			calendar.prevMonth();
			monthDisplay.setText(calendar.getCurrentMonth());

		} else if (v == nextMonth) {
			calendar.nextMonth();
			monthDisplay.setText(calendar.getCurrentMonth());

		}
		if (v == btnPrevDay && calendar.cellDate > 0) {
			calendar.cellDate = calendar.cellDate - 1;
			populateBottumLayout(calendar.date.getYear(),
					calendar.date.getMonth(), calendar.cellDate);
		}
		if (v == btnNextDay && calendar.cellDate < lastReachableDay(calendar.date.getYear(),
				calendar.date.getMonth())) {
			calendar.cellDate = calendar.cellDate + 1;
			populateBottumLayout(calendar.date.getYear(),
					calendar.date.getMonth(), calendar.cellDate);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
	  {
		super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
	  }
	/**
	 * Restoring standard mode keeps the list spinner from staying on the activity's action bar
	 * after this screen is gone.
	 */
	@Override
	public void onDestroy() {

		// Set navigation mode back to standard.
		mActionBarHelper.getActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
		
		super.onDestroy();
	}
	
	public void setListeners() {
		// A swipe reloads the adapter only when the network is reachable; otherwise a short toast
		// is shown.
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					public void onRefresh() { // Called on swipe down

						if (Funcs
								.isInternetReachable(getActivity())) {

							calendar.reloadAdapter();
							monthDisplay.setText(calendar.getCurrentMonth());

						} else
							Toast.makeText(
									getActivity()
											.getApplicationContext(),
									Funcs.getValueFromString(
											R.string.Toast_Noconnectionavailable, getActivity()
													.getApplicationContext()),
									Toast.LENGTH_SHORT).show();

					}
				});
		// While dragging, list navigation is swapped for the pull-down message and restored on
		// release or cancel. Returning false leaves the touch for the refresh layout to handle.
		refreshLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mActionBarHelper.getActionBar().setNavigationMode(
							ActionBar.NAVIGATION_MODE_STANDARD);

					mActionBarHelper.showPullDownMessage();

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					mActionBarHelper.hidePullDownMessage("", 0f);

					mActionBarHelper.getActionBar().setNavigationMode(
							ActionBar.NAVIGATION_MODE_LIST);
				}
				return false;
			}
		});
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		btnPrevDay.setOnClickListener(this);
		btnNextDay.setOnClickListener(this);
		// The adapter itself handles taps on the day list; onResume sets it again because the
		// adapter may be replaced.
		daysExerciseHistoryListView.setOnItemClickListener(calendar);
		daysExerciseHistoryListView.setItemsCanFocus(true);

		// The indicator rotates to 180 degrees over 300 ms when the panel opens and back to 0 when
		// it closes, and isCollapse tracks the state.
		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelExpanded(View panel) {

				ViewPropertyAnimator.animate(ivIndecator)
						.setDuration(300).rotation(180);

				isCollapse = false;
			}

			@Override
			public void onPanelCollapsed(View panel) {

				ViewPropertyAnimator.animate(ivIndecator)
						.setDuration(300).rotation(0);

				isCollapse = true;
			}

			@Override
			public void onPanelAnchored(View panel) {

			}

		});

	}

	
	/**
	 * Builds section tables for a history list whose same-day items are adjacent, and hands out a
	 * matching adapter and click listener.
	 */
	public class AdapterUtils {

		ArrayList<String> groupDateText;
		ArrayList<Integer> groupChildSumCount;
		ArrayList<Integer> groupChildCount;
		int groups = 0;

		/**
		 * Creates the Structure for accessing the Adapter.
		 * 
		 * @param items
		 *            The data model.
		 */
		public AdapterUtils(ArrayList<ExerciseHistoryItem> items) {

			// Walks the items once, and a change of year, month or day opens a new section. At
			// each opening groupChildCount receives the previous section's count, so index 0 holds
			// 0 and section i's count sits at i + 1. groupChildSumCount holds section i's start
			// index at index i. For example, dates A, A, B give groupChildCount [0, 2, 1] and
			// groupChildSumCount [0, 2, 3].
			int groups_date_temp = -1;
			int groups_Month_temp = -1;
			int groups_Year_temp = -1;

			int countOfChildDates = 0;
			int totalChildCount = 0;

			groups = 0;
			groupChildCount = new ArrayList<Integer>();
			groupChildSumCount = new ArrayList<Integer>();
			groupDateText = new ArrayList<String>();

			for (ExerciseHistoryItem item : items) {

				if (item.startYear == groups_Year_temp
						&& item.startMonth == groups_Month_temp
						&& item.startDate == groups_date_temp) {

					countOfChildDates++;
					totalChildCount++;
				} else {
					groups++;
					groups_Year_temp = item.startYear;
					groups_Month_temp = item.startMonth;
					groups_date_temp = item.startDate;
					groupChildCount.add(countOfChildDates);
					groupChildSumCount.add(totalChildCount);
					groupDateText.add(item.getDateHeading());
					countOfChildDates = 1;
					totalChildCount++;
				}

			}
			// Closes the last section; an empty list leaves both tables as [0] with no sections.
			groupChildCount.add(countOfChildDates);
			groupChildSumCount.add(totalChildCount);
		}

		/**
		 * Creates a listener for the SectionListViews items.
		 * 
		 * @param context
		 *            The Context.
		 * @return The listener.
		 */
		public AdapterView.OnItemClickListener createOnItemClickListener(
				final Context context) {
			// Maps a tap in the flat list to a history item and opens its detail through the
			// application.
			return new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("", "-----> list click");
					SectionAdapter adapter = (SectionAdapter) parent
							.getAdapter();

					Boolean isFirstExersice = false;

					// Position 1 is the first item under the first header, and only that item is
					// flagged as the first exercise.
					if (position == 1) {
						isFirstExersice = true;
					} else {
						isFirstExersice = false;
					}

					// A tap does nothing unless the list holds at least one item.
					if (exerciseHistoryList.size() > 0) {
						final int section = adapter.getSectionIndexAtPosition(position);
						// Each section up to and including this one has a header row above its
						// items, so section + 1 rows are subtracted. With headers at 0 and 3 for
						// dates A, A, B, position 4 is in section 1 and maps to item 2.
						int pos = position - (section + 1);
						ExerciseHistoryItem mExerciseHistoryItem = exerciseHistoryList
								.get(pos);

						// startMonth is treated as 1-based, since one is subtracted to index
						// MONTH_NAMES.
						Factory.getApplication().showExerciseHistoryDetailWithResultFromProfile(
								context, mExerciseHistoryItem,
								DisplayConstants.MONTH_NAMES[mExerciseHistoryItem.startMonth - 1],
								getDataLayer().getUserInfo(), isFirstExersice);
					}
				}

			};
		}

		/**
		 * Creates an Adapter used by the SectionListView.
		 * 
		 * @param context
		 *            The Context.
		 * @return The Adapter.
		 */
		public ListAdapter createSectionAdapter(final Context context) {
			// The main adapter lists one header per section, and each section adapter copies its
			// slice of the shared list into Item rows.
			return new SectionAdapter() {

				@Override
				public Adapter createMainSectionAdapter() {

					List<String> sections = new ArrayList<String>();
					for (int index = 0; index < groups; index++) {

						sections.add(groupDateText.get(index));
					}
					return new ArrayAdapter<String>(context,
							R.layout.section, sections);
				}

				// Child counts are stored one index ahead of the section index.
				@Override
				public Adapter createSectionAdapter(int sectionIndex) {
					// With the tables above, section 1 reads count groupChildCount[2] = 1 starting
					// at groupChildSumCount[1] = 2, so it holds only item 2.
					int groupCount = groupChildCount.get(sectionIndex + 1);
					int mIndex = groupChildSumCount.get(sectionIndex);
					List<Item> sections = new ArrayList<Item>();
					for (int index = mIndex; index < mIndex + groupCount; index++) {

						sections.add(new Item(exerciseHistoryList.get(index)
								.getListTimeString(), exerciseHistoryList
								.get(index).getListDurationString(),
								exerciseHistoryList.get(index)
										.getListActivityString()));
					}
					return new ActivitiesPinnedSectionListAdapter(
							getActivity(), android.R.layout.simple_list_item_1,
							android.R.id.text1, sections);
				}
			};

		}
	}

	/**
	 * Draws the rows with time, activity and duration, reusing recycled rows through ViewHolder.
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
			View rowView = convertView;

			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();

				rowView = layoutInflater.inflate(
						R.layout.profile_activity_row, null, false);
				
				holder.txtTime = (TextView) rowView.findViewById(R.id.txtTime);
				holder.txtExercise = (TextView) rowView
						.findViewById(R.id.txtExercise);

				holder.duration = (TextView) rowView
						.findViewById(R.id.duration);
				rowView.setTag(holder);
			} else {

				holder = (ViewHolder) rowView.getTag();

			}

			holder.txtTime.setText(list.get(position).time);
			holder.txtExercise.setText(list.get(position).activity);

			// Wraps each hr and min unit in a black font tag, rendered by Html.fromHtml. The hr
			// replacement inserts no "min", so the second pass touches only the original units.
			String dur_second = list.get(position).duration.replace("hr",
					"<font color='#000000'>hr</font>");

			String durationText = dur_second.replace("min",
					"<font color='#000000'>min</font>");
			holder.duration.setText(Html.fromHtml(durationText));

			return rowView;
		}

	

	}

	/**
	 * Passed to the rewards manager in initComponents as its callback handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int msgType = msg.what;

			switch (msgType) {

			}
		}

	};

	/**
	 * Starts the analytics session and logs the screen view with where it was entered from, then
	 * rebuilds the grid container. Adapters, divider and tap listener are set again so a new
	 * adapter is wired to the same views.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Clears the container first because the grid and day list are already its children from
		// initComponents or the previous resume.
		mainLayout.removeAllViews();
		FlurryHelper.startSession(getActivity());
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("entered_from", enteredFrom);

		FlurryHelper.logEvent("V:Calendar", articleParams);
		
		
		// A fresh adapter is built on every resume after the first, so the grid, the day list and
		// the bottom panel all reload. The first resume keeps the one built in initComponents.
		if (calendarJustBuilt) {
			calendarJustBuilt = false;
		} else {
			calendar = new CalendarAdapter(getActivity(),mActionBarHelper,uuid,(ZaltatoApplication) getActivity().getApplication(),
					CalendarFragment.this,refreshLayout);
		}

		mainLayout.addView(calendarGrid);
		mainLayout.addView(daysExerciseHistoryListView);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.time_line_bg));

		calendarGrid.setAdapter(calendar);
		daysExerciseHistoryListView.setDivider(new ColorDrawable(getResources()
				.getColor(R.color.light_grey)));
		daysExerciseHistoryListView.setDividerHeight(2);
		daysExerciseHistoryListView
				.setAdapter(calendar.daysExerciseHistoryListAdapter);
		daysExerciseHistoryListView.setOnItemClickListener(calendar);
		monthDisplay.setText(calendar.getCurrentMonth());
	

		populateBottumLayout(calendar.date.getYear(), calendar.date.getMonth(),
				calendar.cellDate);
		
	}

	/**
	 * Rebuilds the month list from the adapter's current history.
	 */
	@Override
	public void onPopulateListener() {
		populateActivty();

	}

	/**
	 * Repaints the bottom panel for the adapter's selected day.
	 */
	@Override
	public void onPopulateBottomListener() {

		populateBottumLayout(calendar.date.getYear(), calendar.date.getMonth(),
				calendar.cellDate);

	}

	/**
	 * Ends the analytics session started in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		FlurryHelper.endSession(getActivity());
	}
}
