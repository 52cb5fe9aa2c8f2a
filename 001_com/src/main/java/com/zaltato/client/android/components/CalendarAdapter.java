/*
 * Drives a month calendar grid of day cells that marks days with exercise sessions and days with
 * recorded weights, and fills a second list with the selected day's sessions. The constructor
 * starts UpdatePast30DayListAsyncTask, whose onPostExecute calls launchThread. launchThread starts
 * a background thread that takes the displayed month's sessions from an in-memory map keyed
 * "month:year", or else from the web service or a file cache, then posts the results to the
 * handler. The handler's messages refresh the grid and the day list. nextMonth and prevMonth move
 * the shared MonthDisplayHelper and relaunch the load, while reloadAdapter empties the map and
 * refetches through RefreshExerciseHistoryListAsyncTask.
 */
package com.zaltato.client.android.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.MonthDisplayHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.components.CalendarCell.DayState;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.ExerciseHistoryItem.ExerciseHistroyItemJsonKeys;
import com.zaltato.client.android.entities.MonthlyExerciseSessionCache;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.PointsEarned.PointsEarnedJsonKeys;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.fragments.CalendarFragment;
import com.zaltato.client.android.helpers.GsonHelper;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.interfaces.CalendarPopulateListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * Serves as the grid's adapter, as the click listener of every day cell and as the item listener
 * of the day list. Loaded sessions are shared through its public lists with
 * ExerciseHistoryListAdapter.
 */
public class CalendarAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

	Context context;
	/**
	 * One-based day of the selected cell, starting at today's day of month; cellDate-1 indexes the
	 * bar arrays.
	 */
	public int cellDate=1;
	Activity activity;
	SwipeRefreshLayout refreshLayout;
	
	CalendarPopulateListener calListener;
	Calendar calendar;
	/**
	 * Month shown in the grid, with Sunday as the first column. The same object is handed to the
	 * day list adapter, so moving months affects both.
	 */
	public MonthDisplayHelper date;
	/**
	 * Sessions of the displayed month only, sorted; loadDaysList filters it by day number and it
	 * sets dayBarArray.
	 */
	public ArrayList<ExerciseHistoryItem> monthExerciseHistoryList;
	/**
	 * Element 0 is always a header item that carries only the selected date; the selected day's
	 * sessions follow it.
	 */
	public ArrayList<ExerciseHistoryItem> daysExerciseHistoryList;
	public ExerciseHistoryListAdapter daysExerciseHistoryListAdapter;
	ZaltatoApplication nxrApplication;
	
	/**
	 * Indexed by day-1; 31 entries cover any month. The weight array uses the same layout.
	 */
	boolean[] dayBarArray;
	boolean[] weightBarArray;
	CalendarCell prevSelected;
	
	ArrayList<Weight> completeWeightList;
	
	/**
	 * Cache of parsed sessions per month, keyed with the zero-based month, so January's key begins
	 * with "0:". The background loader and the UI thread both reach it, so every access is inside
	 * synchronized blocks.
	 */
	HashMap< String, ArrayList<ExerciseHistoryItem> > monthsExerciseHistoryListMaps;
	/**
	 * The no-argument Handler is bound to the looper of the thread that runs the constructor.
	 * Message 1 refreshes the grid and stops the spinner, and message 2 refreshes the day list.
	 */
	Handler handler;
	
	String UUID;
	public static int count = 0;
	/**
	 * Load generation counter. Each launchThread call raises it, and a load whose captured value
	 * no longer matches discards its result.
	 */
	int threadId=1;
	/**
	 * The context is cast to Activity, so an Activity must be passed.
	 */
	public CalendarAdapter(Context context, NxrActionBarMenuHelper header,
			String UUID, ZaltatoApplication nxrApplication, CalendarPopulateListener calListener, SwipeRefreshLayout refreshLayout) {
		super();
		this.context = context;
		this.activity = ((Activity)context);
		this.refreshLayout = refreshLayout;
		this.calListener = calListener;
		calendar = Calendar.getInstance();
		date = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), Calendar.SUNDAY);
		cellDate = calendar.get(Calendar.DATE);
		monthExerciseHistoryList = new ArrayList<ExerciseHistoryItem>();
		daysExerciseHistoryList = new ArrayList<ExerciseHistoryItem>();
		daysExerciseHistoryListAdapter = new ExerciseHistoryListAdapter(context, daysExerciseHistoryList, nxrApplication, date);
		this.nxrApplication = nxrApplication;
		dayBarArray = new boolean[31];
		weightBarArray = new boolean[31];
		monthsExerciseHistoryListMaps = new HashMap<String, ArrayList<ExerciseHistoryItem>>();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					notifyDataSetChanged();
					CalendarAdapter.this.refreshLayout.setRefreshing(false);
				}else if(msg.what == 2){
					daysExerciseHistoryListAdapter.notifyDataSetChanged();
				}
				if(CalendarFragment.ShowActivityList){
					CalendarAdapter.this.calListener.onPopulateListener();
				}
			}
			
		};
		this.UUID = UUID;
		// Starts the first load; the month fetch itself begins only when this task finishes and
		// calls launchThread.
		new UpdatePast30DayListAsyncTask().execute();
		// populate exercise history
	}
	/**
	 * The calendar field is fixed at construction, so "today" means the date when the adapter was
	 * built. The result is true only if the displayed month is that month and the day matches.
	 */
	private boolean compareMonthYearDate(int date){
		return ((calendar.get(Calendar.YEAR) == this.date.getYear()) && (calendar.get(Calendar.MONTH) == this.date.getMonth()) && (calendar.get(Calendar.DATE) == date));
	}
	
	

	private DataLayer getDataLayer() {
		return nxrApplication.getDataLayerInstance();
	}
	/**
	 * Builds the request range from the start of the month to the start of the next. For December
	 * (11), the end uses month 12 and year+1.
	 */
	private HashMap<String,String> getHashMapForMonth(int month, int year){
		HashMap<String,String> map = new HashMap<String, String>();
		String startDate = Funcs.getDateInGroovyFormat(month, year);
		String endDate = Funcs.getDateInGroovyFormat(month + 1, year + (month==11?1:0));
		
		// Any positive four-digit offset such as "+0530" is rewritten to "+0000"; negative offsets
		// do not match the pattern.
		startDate=startDate.replaceAll("\\+[0-9][0-9][0-9][0-9]", "+0000");;
		endDate=endDate.replaceAll("\\+[0-9][0-9][0-9][0-9]", "+0000");;
		map.put("startDate", startDate);
		map.put("endDate", endDate);
		return map;
	}
	
	@Override
	public int getCount() {
		// Row 5, column 0 holds a day over 29 only if the month still runs into a sixth row. For
		// example, a 31-day month starting on Saturday puts 31 there and needs 42 cells.
		if(date.getDayAt(5, 0) > 29){
			return 42;
		}else return 35;
	}

	public String getCurrentMonth(){
		return DisplayConstants.MONTH_NAMES[date.getMonth()]+" "+date.getYear();
	}
	/**
	 * Date.getMonth is zero-based and Date.getYear counts from 1900, hence the +1900 below. When
	 * online, the current month is read from the file cache only if the valid flag is set and the
	 * data is within 3*60*1000 = 180000 ms. Otherwise the data comes from the web service, and the
	 * response is stored when it is for the current month. When offline, only the current month
	 * can come from the cache. An empty or unavailable result, or any exception, ends in a null
	 * return.
	 */
	public ArrayList<ExerciseHistoryItem> getExerciseHistoryList(int month, int year, String UUID){
		String result= null;
		MonthlyExerciseSessionCache exerciseSessionCache = new MonthlyExerciseSessionCache(context, UUID);
		int currentMonth=Calendar.getInstance().getTime().getMonth();
		int currentYear=Calendar.getInstance().getTime().getYear();
		try {
			currentYear+=1900;
			if(Funcs.isInternetReachable(context)){
				if((currentMonth==month)&&(currentYear==year)){
					if(CacheConstants.EXERCISE_SESSION_INFO_VALID){
						result=exerciseSessionCache.getDataForAPICall("exerciseSessionmonth",3L*60L*1000L);
					}
				}
				if(result==null){
					String URLToHit = APIConstants.API_ENDPOINT+"listExerciseSessions/"+UUID;
					Object requestJson = JsonCreator.INSTANCE.createJson(this.getHashMapForMonth(month, year));
					result = WebServiceHelper.INSTANCE.putOnWebService(URLToHit, requestJson.toString());
					if((currentMonth==month)&&(currentYear==year)){
						exerciseSessionCache.storeAPIResponseInFile("exerciseSessionmonth",result);
						CacheConstants.EXERCISE_SESSION_INFO_VALID=true;
					}
				}
				if(result.length()>0){
					HashMap<String , Object> map = GsonHelper.INSTANCE.parse(result);
					return parseExerciseHistoryList(map, month);
				}
			}else {
				if((currentMonth==month)&&(currentYear==year)){
					result=exerciseSessionCache.getDataForAPICall("exerciseSessionmonth");
				}
				if(result.length()>0){

					HashMap<String , Object> map = GsonHelper.INSTANCE.parse(result.toString());
					return parseExerciseHistoryList(map, month);
				}
			}
		} catch (Exception e) {
			String s1 = ""+e.getMessage();
		}
		return null;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override 
	public long getItemId(int position) {
		// Returns the grid row, for example position 15 gives 2.
		return position/7;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarCell cell = (CalendarCell) convertView;
		// New cells are configured and given the click listener once; recycled cells keep these
		// settings and only get text, bars and state below.
		if(cell == null){
			cell = new CalendarCell(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height = (int) context.getResources().getDimension(R.dimen.calendar_activity_min_cell_height);
			cell.setLayoutParams(params);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.BLACK);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_title_large));
			cell.setOnClickListener(this);
		}
		// Position maps to a row and column, for example 9 gives row 1, column 2.
		int d = date.getDayAt(position/7, position%7);
		cell.setText(d+"");
		if(date.isWithinCurrentMonth(position/7, position%7)){
			if(dayBarArray[d-1]){
				cell.showBar();
			}else cell.dontShowBar();
			if(weightBarArray[d-1]){
				cell.showWeightBar();
			}else cell.dontShowWeightBar();
			// Every cell of the month that is not today is set to Default, so a recycled cell
			// loses any Selected state on redraw.
			if(compareMonthYearDate(d)){
				cell.setState(DayState.Today);
			}else if((cell.getState() == DayState.PrevMonth) || (cell.getState() == DayState.Selected)){
				cell.setState(DayState.Default);
			}else {
				cell.setState(DayState.Default);
			}
		}else {
			cell.dontShowBar();
			cell.dontShowWeightBar();
			cell.setState(DayState.PrevMonth);
		}
		
		return cell;
	}

	/**
	 * date must move before launchThread, because the background runnable reads the month and year
	 * from it.
	 */
	public void nextMonth(){
		date.nextMonth();
		launchThread();
		notifyDataSetChanged();
		daysExerciseHistoryList.clear();
		daysExerciseHistoryListAdapter.notifyDataSetChanged();
		if(CalendarFragment.ShowActivityList){
			this.calListener.onPopulateListener();
		}
	}
	/**
	 * The previously selected cell is restored to Today or Default by parsing its displayed
	 * number, then the clicked cell becomes Selected.
	 */
	@Override
	public void onClick(View v) {
		if(prevSelected != null){
			if(compareMonthYearDate((Integer.parseInt(prevSelected.getText().toString())))){
				prevSelected.setState(DayState.Today);
			}else prevSelected.setState(DayState.Default);
		}
		CalendarCell cell = (CalendarCell)v;
		cellDate=Integer.parseInt(cell.getText()+"");
		this.calListener.onPopulateBottomListener();
		cell.setState(DayState.Selected);
		prevSelected = cell;
		// populate bottom list
		
		if(dayBarArray[cellDate-1]){
			loadDaysList.run();
		}else {
			daysExerciseHistoryList.clear();
			ExerciseHistoryItem e = new ExerciseHistoryItem();
			e.startDate=cellDate;
			e.startMonth=date.getMonth();
			e.startYear=date.getYear();
			daysExerciseHistoryList.add(e);
			daysExerciseHistoryListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The header item has a null id, so clicking it opens nothing. isLastSession tells the detail
	 * screen whether this is the latest session known to DataLayer. Any exception is caught and
	 * the click does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String lastSession = getDataLayer().getLatestExerciseSession();
		boolean isLastSession = false;
		try{
		if(lastSession.equals(daysExerciseHistoryList.get(position).id))
			isLastSession = true;
		
		if(daysExerciseHistoryList.get(position).id != null){
			nxrApplication.showExerciseHistoryDetailAcitivityFromCalendar(context, daysExerciseHistoryList.get(position), DisplayConstants.MONTH_NAMES[date.getMonth()],isLastSession);
		}
		}catch(Exception e){
			
		}
	}

	public ArrayList<ExerciseHistoryItem> parseExerciseHistoryList(HashMap<String, Object> map){
		return parseExerciseHistoryList(map, date.getMonth());
	}

	/**
	 * Reads the "exerciseList" array and maps each entry to an ExerciseHistoryItem with its
	 * awarded points.
	 */
	private ArrayList<ExerciseHistoryItem> parseExerciseHistoryList(HashMap<String, Object> map, int month){
		ArrayList<HashMap<String , Object>> list = Funcs.castObjectToArrayListOfHashMaps( map.get("exerciseList"));
		ArrayList<ExerciseHistoryItem> resultList = new ArrayList<ExerciseHistoryItem>();
		for(int i=0;i<list.size();i++){
			ExerciseHistoryItem item = new ExerciseHistoryItem();
			HashMap<String , Object> curMap = list.get(i);
			item.distanceInMeters = Funcs.getIntValueFromMap(curMap, ExerciseHistroyItemJsonKeys.DISTANCE.getValue());
			item.endTime = Funcs.getStringValueFromMap(curMap, ExerciseHistroyItemJsonKeys.END_TIME.getValue());
			item.startTime = Funcs.getStringValueFromMap(curMap, ExerciseHistroyItemJsonKeys.START_TIME.getValue());
			item.id = Funcs.getStringValueFromMap(curMap, ExerciseHistroyItemJsonKeys.ID.getValue());
			item.exerciseActivity = Funcs.getStringValueFromMap(curMap, ExerciseHistroyItemJsonKeys.EXERCISE_ACTIVITY.getValue());
			item.exerciseDisplayActivity = getDataLayer().getExerciseDisplayName(item.exerciseActivity);
			item.metricsFile = Funcs.getStringValueFromMap(curMap, ExerciseHistroyItemJsonKeys.METRICS_FILE.getValue());
			item.secondsExercised = Funcs.getIntValueFromMap(curMap, ExerciseHistroyItemJsonKeys.SECONDS_EXERCISED.getValue());
			item.secondsWarped = Funcs.getIntValueFromMap(curMap, ExerciseHistroyItemJsonKeys.SECONDS_WARPED.getValue());
			item.distanceInMeters = Funcs.getIntValueFromMap(curMap, ExerciseHistroyItemJsonKeys.DISTANCE.getValue());
			item.stepCount = Funcs.getIntValueFromMap( curMap, ExerciseHistroyItemJsonKeys.STEP_COUNT.getValue());
			try{
				// If either flag cannot be read, both default to false.
				item.isDistanceBased = Funcs.getBooleanValueFromMap(curMap, ExerciseHistroyItemJsonKeys.DISTANCE_BASED.getValue());
				item.isSelfReported = Funcs.getBooleanValueFromMap(curMap, ExerciseHistroyItemJsonKeys.SELF_REPORTED.getValue());
			}catch(Exception e){
				item.isDistanceBased = false;
				item.isSelfReported = false;
			}
			item.pointsList = parsePointsEarnedFromMap(Funcs.castObjectToArrayListOfHashMaps(curMap.get("pointsAwarded")));
			item.intializeStartDate();
			// month is zero-based, so adding one matches the startMonth set by
			// intializeStartDate. Items from other months in the response are dropped; the year is
			// not compared.
			if((month+1) == item.startMonth){
				resultList.add(item);
			}
		}
		return resultList;
	}

	/**
	 * Mirrors nextMonth: move date first, then relaunch the load and clear the day list.
	 */
	public void prevMonth(){
		date.previousMonth();
		launchThread();
		notifyDataSetChanged();
		daysExerciseHistoryList.clear();
		daysExerciseHistoryListAdapter.notifyDataSetChanged();
		if(CalendarFragment.ShowActivityList){
			this.calListener.onPopulateListener();
		}
	}

	/**
	 * Clearing the map forces a network fetch instead of the cached month. The task's constructor
	 * clears the month list and bars at once, before the notify below.
	 */
	public void reloadAdapter(){
		synchronized(monthsExerciseHistoryListMaps){
			monthsExerciseHistoryListMaps.clear();
		}
		new RefreshExerciseHistoryListAsyncTask(refreshLayout).execute();
		notifyDataSetChanged();
		daysExerciseHistoryList.clear();
		daysExerciseHistoryListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the day list from monthExerciseHistoryList. Only the day number is compared, since
	 * that list holds just the displayed month.
	 */
	Runnable loadDaysList = new Runnable(){
		@Override
		public void run() {
			// Locks the day list while it is rebuilt. This runs on the UI thread.
			synchronized(daysExerciseHistoryList){
				daysExerciseHistoryList.clear();
				ExerciseHistoryItem e = new ExerciseHistoryItem();
				e.startDate=cellDate;
				e.startMonth=date.getMonth();
				e.startYear=date.getYear();
				daysExerciseHistoryList.add(e);
				for(ExerciseHistoryItem item: monthExerciseHistoryList){
					if(item.startDate == cellDate){
						daysExerciseHistoryList.add(item);
					}
				}
			}
			// The adapter is notified through the handler.
			handler.sendEmptyMessage(2);
		}
		
	};
	
	/**
	 * Refetches the displayed month for a pull-to-refresh. Month and year are captured in the
	 * constructor, so a result that arrives after the user has changed month is not applied to the
	 * grid.
	 */
	protected class RefreshExerciseHistoryListAsyncTask extends AsyncTask<String, Void, Boolean>{
		SwipeRefreshLayout refreshLayout;
		ArrayList<ExerciseHistoryItem> loadedItems = null;
		int month;
		int year;
		
		/**
		 * Runs on the caller's thread and clears the month list, weights and bars before the
		 * background work starts.
		 */
		RefreshExerciseHistoryListAsyncTask(SwipeRefreshLayout refreshLayout){
			this.month = date.getMonth();
			this.year = date.getYear();
			this.refreshLayout = refreshLayout;
			monthExerciseHistoryList.clear();
			if(completeWeightList != null) completeWeightList.clear();
			Arrays.fill(dayBarArray, false);
			Arrays.fill(weightBarArray, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try{
				CalendarAdapter.this.getDataLayer().updateWeight(UUID);
			loadedItems = RefreshExerciseHistoryList(month, year, UUID);
			ArrayList<Weight> weightList = CalendarAdapter.this.getDataLayer().getWeightList();
			if(weightList != null) completeWeightList = weightList; 
			}catch(Exception e){
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			refreshLayout.setRefreshing(false);

			if(result){
				// Results are stored and shown only if the grid still displays the captured month.
				if(loadedItems != null && month == date.getMonth() && year == date.getYear()){
					synchronized(monthsExerciseHistoryListMaps){
						monthsExerciseHistoryListMaps.put(month+":"+year, loadedItems);
					}
					monthExerciseHistoryList.addAll(loadedItems);
					Collections.sort(monthExerciseHistoryList);
					for(ExerciseHistoryItem i:monthExerciseHistoryList){
						// Marks each session's day, for example a session on the 7th sets index 6.
						dayBarArray[i.startDate-1]=true;
					}
					{
						// The day list is rebuilt only when the selected day is today in the
						// current month.
						if(compareMonthYearDate(cellDate)){
							loadDaysList.run();
						}
					}
				}
			notifyDataSetChanged();
			daysExerciseHistoryListAdapter.notifyDataSetChanged();
			}
			if(CalendarFragment.ShowActivityList){
				CalendarAdapter.this.calListener.onPopulateListener();
			}
			// Weight bars are set only for the month still on screen.
			if(month == date.getMonth() && year == date.getYear())
				populateWeightBarArray(month, year);
		}
	
		@Override
		protected void onPreExecute() {
			refreshLayout.setRefreshing(true);
		
			super.onPreExecute();
		}
	}
	
	/**
	 * Unlike getExerciseHistoryList, this skips the file cache when online and always calls the
	 * web service. The response for the current month is still written to the cache. Offline, only
	 * the current month is served, and null is returned for any other month or on failure.
	 */
	public ArrayList<ExerciseHistoryItem> RefreshExerciseHistoryList(int month, int year, String UUID) {
		String result;
		MonthlyExerciseSessionCache exerciseSessionCache = new MonthlyExerciseSessionCache(context, UUID);
		int currentMonth=Calendar.getInstance().getTime().getMonth();
		int currentYear=Calendar.getInstance().getTime().getYear();
		try {
			currentYear+=1900;
			if(Funcs.isInternetReachable(context)){
					String URLToHit = APIConstants.API_ENDPOINT+"listExerciseSessions/"+UUID;
					Object requestJson = JsonCreator.INSTANCE.createJson(this.getHashMapForMonth(month, year));
					result = WebServiceHelper.INSTANCE.putOnWebService(URLToHit, requestJson.toString());
					if((currentMonth==month)&&(currentYear==year)){
						exerciseSessionCache.storeAPIResponseInFile("exerciseSessionmonth",result);
						CacheConstants.EXERCISE_SESSION_INFO_VALID=true;
					}
			}else {
				// offline only the current month is available from the cache
				if(!((currentMonth==month)&&(currentYear==year))){
					return null;
				}
				result=exerciseSessionCache.getDataForAPICall("exerciseSessionmonth");
			}
			if(result.length()>0){
				HashMap<String , Object> map = GsonHelper.INSTANCE.parse(result);
				return parseExerciseHistoryList(map, month);
			}
		} catch (Exception e) {
			String s1 = ""+e.getMessage();
		}
		return null;
	}
	/**
	 * Refreshes weights and the past 30 days of sessions through DataLayer, then starts the month
	 * load. doInBackground returns true even on an exception, so onPostExecute always launches the
	 * thread.
	 */
	protected class UpdatePast30DayListAsyncTask extends AsyncTask<String, Void, Boolean>{
		ArrayList<ExerciseHistoryItem> temp = null;
		int month;
		int year;
		UpdatePast30DayListAsyncTask(){
			this.month = date.getMonth();
			this.year = date.getYear();
			monthExerciseHistoryList.clear();
			Arrays.fill(dayBarArray, false);
			Arrays.fill(weightBarArray, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try{
				CalendarAdapter.this.getDataLayer().updateWeight(UUID);
				CalendarAdapter.this.getDataLayer().updateExerciseSessionsForPast30Days(UUID);
				ArrayList<Weight> weightList = CalendarAdapter.this.getDataLayer().getWeightList();
				if(weightList != null) completeWeightList = weightList; 
				}catch(Exception e){
					return true;
				}
				return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The spinner stays on until message 1 from the month load turns it off.
			refreshLayout.setRefreshing(true);
			populateWeightBarArray(month, year);
			launchThread();
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Builds a "year-MM-dd" string for each day, for example month 2 and index 4 give "-03-05"
	 * after the year, and marks the day if a weight's recordedDate contains it. Entries are only
	 * set to true; launchThread and the task constructors clear them.
	 */
	private void populateWeightBarArray(int month, int year) {
		if(completeWeightList != null){
			for(Weight w:completeWeightList){
				String monthText = (month+1)+"";
				if(month+1 < 10) monthText = "0"+monthText;
				
				for(int i=0;i<31;i++){
					String dayText = (i+1)+"";
					if(i+1 < 10) dayText = "0"+dayText;
					String dateText = year+"-"+monthText+"-"+dayText;
					if(w.recordedDate.contains(dateText))
						weightBarArray[i] = true;
					
				}
			}
		}
	}
	
	/**
	 * Raising threadId makes any earlier load still running drop its result. State is cleared on
	 * the calling thread before a new thread starts.
	 */
	private void launchThread(){
		threadId++;
		refreshLayout.setRefreshing(true);
		Arrays.fill(weightBarArray, false);
		Arrays.fill(dayBarArray, false);
		monthExerciseHistoryList.clear();
		new Thread(loadMonthExerciseList).start();
	}
	Runnable loadMonthExerciseList = new Runnable() {
		
		@Override
		public void run() {
			// Locking the month list makes loads run one after another; a queued stale load then
			// finds threadId changed.
			synchronized(monthExerciseHistoryList){
				// myID differs from threadId once a newer month load has been launched
				final int myID = threadId;
				final int month = date.getMonth();
				final int year = date.getYear();
				ArrayList<ExerciseHistoryItem> loadedItems = null;
				boolean cached;
				synchronized(monthsExerciseHistoryListMaps){
					cached = monthsExerciseHistoryListMaps.containsKey(month+":"+year);
					if(cached)
						loadedItems = Funcs.castObjectToArrayListOfExerciseHistoryItem(monthsExerciseHistoryListMaps.get(month+":"+year));
				}
				if(!cached){
					// A load already superseded skips the network call.
					if(myID == threadId)
					{
						loadedItems = getExerciseHistoryList(month, year, UUID);
						if((loadedItems != null)){
							synchronized(monthsExerciseHistoryListMaps){
								monthsExerciseHistoryListMaps.put(month+":"+year, loadedItems);
							}
						}
					}
				}
				final ArrayList<ExerciseHistoryItem> loaded = loadedItems;
				// The lists and bars are changed only on the handler's thread, where they are read.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Results are applied only if the load succeeded and is still the newest.
						if(loaded != null && myID == threadId){
							monthExerciseHistoryList.clear();
							monthExerciseHistoryList.addAll(loaded);
							Collections.sort(monthExerciseHistoryList);
							Arrays.fill(dayBarArray, false);
							for(ExerciseHistoryItem e:monthExerciseHistoryList){
								dayBarArray[e.startDate-1]=true;
							}
							populateWeightBarArray(month, year);
						}
						// Sent even for failed or superseded loads, so the spinner always stops
						// and the grid redraws.
						handler.sendEmptyMessage(1);
						// As in the refresh task, the day list is rebuilt only when the selected
						// day is today in the current month.
						if(loaded != null && myID == threadId && compareMonthYearDate(cellDate)){
							loadDaysList.run();
						}
					}
				});
				}
			
		}
	};
	
	/**
	 * Maps each "pointsAwarded" entry to a PointsEarned. Any exception while reading returns null
	 * instead of a partial list.
	 */
	private ArrayList<PointsEarned> parsePointsEarnedFromMap(
			ArrayList<HashMap<String, Object>> arrayList) {
		{
			try {
				
				ArrayList<PointsEarned> alist = new ArrayList<PointsEarned>();
				for (int i = 0; i < arrayList.size(); i++) {

					HashMap<String, Object> map = Funcs.castObjectToHashMap(arrayList
							.get(i));
					PointsEarned pointsEarned = new PointsEarned();
					pointsEarned.amount = Funcs.getIntValueFromMap(map, PointsEarnedJsonKeys.AMOUNT
							.getValue());
					pointsEarned.shortDescription = Funcs.getStringValueFromMap(map,
							PointsEarnedJsonKeys.SHORT_DESCRIPTION.getValue());

					pointsEarned.displayName = Funcs.getStringValueFromMap(map,
							PointsEarnedJsonKeys.DISPLAY_NAME.getValue());

					pointsEarned.imageLink = Funcs.getStringValueFromMap(map,
							PointsEarnedJsonKeys.IMAGE_LINK.getValue());
					
					pointsEarned.longDescription = Funcs.getStringValueFromMap(map,
							PointsEarnedJsonKeys.LONG_DESCRIPTION.getValue());
					
					pointsEarned.medalName = Funcs.getStringValueFromMap(map,
							PointsEarnedJsonKeys.MEDAL_NAME.getValue());

					alist.add(pointsEarned);
				}
				return alist;
			} catch (Exception e) {
			}
		}
		return null;
	}
}
