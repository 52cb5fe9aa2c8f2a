/*
 * Builds the three pages of the user's own profile pager: a stats page, a medals grid and a
 * day-grouped activity history list. instantiateItem inflates one shared layout for every
 * position, then one init method hides the sections that don't belong to that page and fills the
 * one that does. Each page reports its scroll position to the RefreshLayoutListener so the host's
 * pull-to-refresh is enabled only at the top, and the activity list also asks the host to load
 * more at the bottom. The medals list, the highlight flags and the stats rows and buttons live in
 * fields shared by all pages, and the nested adapters read the outer medals and
 * exerciseHistoryList fields directly. AdapterUtils turns history items into date sections and
 * child ranges, which the section adapter and the row click listener both rely on.
 */
package com.zaltato.client.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ExerciseHistoryDetailActivity;
import com.zaltato.client.android.activities.MedalDetailActivity;
import com.zaltato.client.android.components.MyScrollView;
import com.zaltato.client.android.components.SectionAdapter;
import com.zaltato.client.android.components.SectionListView;
import com.zaltato.client.android.components.TextProgressBar;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.interfaces.RefreshLayoutListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPageAdapterOwn extends PagerAdapter {

	LayoutInflater inflater;
	DisplayImageOptions medalImageLoaderDefaultOptions;
	ViewPageAdapter mAdapter;
	Context context;
	Activity activity;
	/**
	 * Reassigned by every init method, so it refers to the grid of whichever page was built last;
	 * MedalsGridAdapter inflates cells against it and makeAdjustmentsForLargeScreen sets its
	 * columns.
	 */
	GridView grdMedals;
	/**
	 * Filled in initProfileMedals after adjacent duplicates are removed; the grid adapter and the
	 * grid click listener both index into it, so their positions must match this list.
	 */
	ArrayList<Medal> medals;
	User user;
	String webLocationOfImages;
	/**
	 * Static, so every instance shares the list passed to the most recent constructor;
	 * AdapterUtils and its click listener read items from here by flat index.
	 */
	static ArrayList<ExerciseHistoryItem> exerciseHistoryList;

	/**
	 * The highlight methods set all three together so at most one is true. Stats starts true, so
	 * building the stats page hides the days count layout.
	 */
	boolean medalsHighlight = false;
	boolean activityHighlight = false;
	boolean statsHighlight = true;

	boolean isGMTTextLoaded = false;
	RefreshLayoutListener refreshlayoutCallback;

	TextView txtTabBarItemMedals, txtTabBarItemActivity, txtTabBarItemStats, txtTabBarItemRewards;
	
	int currentVisibleItem = 0;
	
	/**
	 * Filled with the window's metrics in the constructor; widthPixels sizes every medal image
	 * request.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	MedalsGridAdapter medalsGridAdapter;
	
	/**
	 * These rows and buttons belong to this adapter instance. Each
	 * initProfileStats call overwrites them, so the toggle listeners and the expand and collapse
	 * methods always act on the most recently built stats page.
	 */
	TableRow tableRowNext1;
	TableRow tableRowNext2;
	TableRow tableRowToday1;
	TableRow tableRowToday2;
	TableRow tableRowToday3;
	TableRow tableRowToday4;
	TableRow tableRowToday5;
	TableRow tableRowToday6;
	TableRow tableRowWeekly1;
	TableRow tableRowWeekly2;
	TableRow tableRowWeekly3;
	TableRow tableRowWeekly4;
	TableRow tableRowWeekly5;
	TableRow tableRowWeekly6;
	TableRow tableRowMonthly1;
	TableRow tableRowMonthly2;
	TableRow tableRowMonthly3;
	TableRow tableRowMonthly4;
	TableRow tableRowMonthly5;
	TableRow tableRowMonthly6;
	
	/**
	 * Toggle buttons for the four collapsible stats groups; their icon switches between the expand
	 * and collapse drawables to mirror the rows' state.
	 */
	ImageButton plusNextBtn;
	ImageButton plusBtnTodays;
	ImageButton plusBtnWeekly;
	ImageButton plusMonthlyBtn;
	
	/**
	 * Reads the display metrics at once, so the activity must already have a window. The history
	 * list goes into the static field, replacing the list of any earlier instance.
	 */
	public ViewPageAdapterOwn(Context context, Activity activity, User user, String webLocationOfImages, ArrayList<ExerciseHistoryItem> exerciseHistoryList, RefreshLayoutListener activityCallback) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.activity = activity;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.user = user;
		this.webLocationOfImages = webLocationOfImages;
		ViewPageAdapterOwn.exerciseHistoryList = exerciseHistoryList;
		this.refreshlayoutCallback = activityCallback;
		Log.e("","---> adapetr constructor");
	}
	
	@Override
	public int getCount() {
		Log.e("","---> adapetr getcount");
		// Fixed at three pages, matching the stats, medals and activity cases in instantiateItem.
		return 3;
	}
	
	/**
	 * Casts the activity's application to ZaltatoApplication; any other Application type throws
	 * ClassCastException.
	 */
	protected DataLayer getDataLayer() {
		ZaltatoApplication zaltato =  ((ZaltatoApplication) activity.getApplication());
		DataLayer dataLayer =  zaltato.getDataLayerInstance();
		return dataLayer;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its inflated root view, so a view matches only the object
		// instantiateItem returned for it.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.e("","---> adapetr instantiateItem");
		// Every page inflates the same layout holding all sections; the init method for the
		// position hides the parts that page doesn't show.
		View itemView = inflater.inflate(R.layout.own_profile_pager_layout, null);
		switch (position) {
		case 0:
			initProfileStats(itemView);
			break;
		case 1:
			initProfileMedals(itemView);
			break;
		case 2:
			initProfileActivities(itemView);
			break;
		default:
			break;
		}

		((ViewPager) container).addView(itemView);
		// Returning the view makes it the page key used by isViewFromObject and destroyItem.
		return itemView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	/**
	 * Fills the activity page with a day-sectioned history list, a no-data message taken from the
	 * host's activity status, and the GMT offset row. An empty list shows the message; a null list
	 * throws inside both try blocks, where the first exception is dropped and the second falls
	 * back to showing the message.
	 */
	private void initProfileActivities(View view) {
		LinearLayout lstStats = (LinearLayout) view.findViewById(R.id.lstStats);
		LinearLayout grdMedalsLayout = (LinearLayout) view.findViewById(R.id.grdMedalsLayout);

		grdMedals = (GridView) view.findViewById(R.id.grdMedals);

		SectionListView lstActivity = (SectionListView) view.findViewById(R.id.lstActivity);

		LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);

		TextView txtNoDataMessage = (TextView) view.findViewById(R.id.txtNoDataMessage);

		TextView txtMedalLink = (TextView) view.findViewById(R.id.txtMedalLink);
		txtMedalLink.setVisibility(View.GONE);
		
		grdMedalsLayout.setVisibility(View.GONE);
		
		 try {
			 if(exerciseHistoryList.size() > 0){
				 // A new AdapterUtils groups the history into date sections each time this page is
				 // built.
				 lstActivity.setAdapter(new AdapterUtils(exerciseHistoryList).createSectionAdapter(activity));
				 
				 	// Reports the first visible row to the host and enables pull-to-refresh only
				 	// when row 0 is at the top.
				 	lstActivity.setOnScrollListener(new AbsListView.OnScrollListener() {
				 		
				 		@Override
				 		public void onScrollStateChanged(AbsListView view, int scrollState) {
				 		}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// When reaching top of scrolling.
							refreshlayoutCallback.setCurrentVisibleItem(firstVisibleItem);
							if(firstVisibleItem == 0){
								refreshlayoutCallback.setEnabled();
							}else{
								refreshlayoutCallback.setDisabled();
							}
							// When reaching bottom of scrolling.
							if(firstVisibleItem + visibleItemCount == totalItemCount && !refreshlayoutCallback.isLoading() && refreshlayoutCallback.isDataAvailable()){
								refreshlayoutCallback.callLoadMoretask();
							}
						}
					});
			}
			 // The click listener maps a flat list position back to a history index through the
			 // list's SectionAdapter, so it needs the section adapter set above.
			 if(exerciseHistoryList != null){
				 lstActivity.setOnItemClickListener(new AdapterUtils(exerciseHistoryList).createOnItemClickListener(context));
			}
		 } catch (Exception e) {
			 
		 }

		if (activityHighlight) {
			highlightActivityTab(view);
		}
		
		// Sets the default status only when the host has none, so a status the host wrote earlier
		// survives a rebuild of this page.
		if(refreshlayoutCallback.getActivityStatus() == null){
			refreshlayoutCallback.setActivityStatus(Funcs.getValueFromString(R.string.PA_Gettingyourhistoryfor, context.getApplicationContext()));
		}

		// Parsed as HTML, so the status text may carry markup.
		txtNoDataMessage.setText(Html.fromHtml(refreshlayoutCallback.getActivityStatus()));

		grdMedals.setVisibility(View.GONE);
		lstStats.setVisibility(View.GONE);
		
		try {
			if(exerciseHistoryList.size() > 0){
				((LinearLayout) view.findViewById(R.id.daysCountLayout)).setVisibility(View.VISIBLE);
				lstActivity.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				txtNoDataMessage.setVisibility(View.GONE);
			}else{
				((LinearLayout) view.findViewById(R.id.daysCountLayout)).setVisibility(View.VISIBLE);
				lstActivity.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				txtNoDataMessage.setVisibility(View.VISIBLE);
				txtNoDataMessage.bringToFront();
			}
		} catch (Exception e) {
			lstActivity.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			txtNoDataMessage.setVisibility(View.VISIBLE);
			txtNoDataMessage.bringToFront();
		}
		
		setGMTText(view);
	}
	
	/**
	 * Builds the medals page: a loading message first, then either a grid of the user's medals
	 * with adjacent duplicates removed, or a no-medals message when the list is empty or reading
	 * it fails. The closing visibility block sets the grid, the medal link and the message once
	 * more from the final medals list.
	 */
	private void initProfileMedals(View view) {
		String loadingmedals = Funcs.getValueFromString(R.string.PA_Loadingmedals, context.getApplicationContext());

		LinearLayout lstStats = (LinearLayout) view.findViewById(R.id.lstStats);
		LinearLayout grdMedalsLayout = (LinearLayout) view.findViewById(R.id.grdMedalsLayout);

		LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);

		grdMedals = (GridView) view.findViewById(R.id.grdMedals);
		grdMedals.setOnItemClickListener(grdMedalsItemClicked);
		SectionListView lstActivity = (SectionListView) view.findViewById(R.id.lstActivity);

		lstStats.setVisibility(View.GONE);
		lstActivity.setVisibility(View.GONE);

		TextView txtNoDataMessage = (TextView) view.findViewById(R.id.txtNoDataMessage);
		// Shown until the medal check below decides between the grid and a message.
		txtNoDataMessage.setText(Funcs.getValueFromString(R.string.PA_Loadingmedals, context.getApplicationContext()));

		noDataLayout.setVisibility(View.VISIBLE);
		txtNoDataMessage.setVisibility(View.VISIBLE);
		txtNoDataMessage.bringToFront();

		TextView txtMedalLink = (TextView) view.findViewById(R.id.txtMedalLink);
		String learnMore = Funcs.getValueFromString(R.string.PA_Learnmoreabout, context.getApplicationContext());
		SpannableString spannablelearnMore = new SpannableString(learnMore);
		// Underlines the whole string, from index 0 to its length, so it reads as a link.
		spannablelearnMore.setSpan(new UnderlineSpan(), 0, learnMore.length(), 0);
		txtMedalLink.setText(spannablelearnMore);

		// Built before the grid adapter is attached below, because getView passes these options to
		// every image load; empty URIs and failed loads both show the small placeholder medal.
		medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.drawable.no_image_medal_small)
				.showImageOnFail(R.drawable.no_image_medal_small).build();

		txtMedalLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the medal page in whatever app handles a view intent for that address.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pinterest.com/sampleapp/medals/"));
				activity.startActivity(browserIntent);
			}
		});

		// Large screens get four grid columns.
		if (ScreenHelper.isLargeScreen(context)) {
			makeAdjustmentsForLargeScreen();
		}

		// The grid only toggles pull-to-refresh; unlike the activity list it never asks for more
		// data.
		grdMedals.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When reaching top of scrolling.
				if(firstVisibleItem == 0){
					refreshlayoutCallback.setEnabled();
				}else{
					refreshlayoutCallback.setDisabled();
				}
			}
		});
		// Starts empty so the size checks below see zero if getMedals throws.
		medals = new ArrayList<Medal>();
		String noMedals = "";
		try {
			medals = user.getMedals();
			// Picked by refresh state; an empty list replaces it with the no-medals text in the
			// branch below.
			if(refreshlayoutCallback.isRefreshing()){
				noMedals = Funcs.getValueFromString(R.string.PA_Loadingmedals, context.getApplicationContext());
			}else{
				noMedals = Funcs.getValueFromString(R.string.PA_Nomedals, context.getApplicationContext());				
			}
			if(medals.size() > 0){
				grdMedalsLayout.setVisibility(View.VISIBLE);
				grdMedals.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				txtNoDataMessage.setVisibility(View.GONE);
				// remove adjacent duplicates
				Medal prevMedal = medals.get(0);
				for (int i = 1; i < medals.size(); i++) {
					if(prevMedal.compareTo(medals.get(i)) == 0){
						medals.remove(i);
						i--;
					}else{
						prevMedal = medals.get(i);
					}
				}
				// Created only after deduplication because the adapter reads the medals field
				// directly.
				medalsGridAdapter = new MedalsGridAdapter(context);
				grdMedals.setAdapter(medalsGridAdapter);
			}else{
				noMedals = Funcs.getValueFromString(R.string.PA_Nomedals, context.getApplicationContext());
				txtNoDataMessage.setText(noMedals);
				noDataLayout.setVisibility(View.VISIBLE);
				txtNoDataMessage.setVisibility(View.VISIBLE);
				txtNoDataMessage.bringToFront();
			}
		} catch (Exception e) {
			// Logs only when the exception carries a message.
			if(e != null && e.getMessage() != null){
				Log.e("NexTrack", "" + e.getMessage());
			}
			noMedals = Funcs.getValueFromString(R.string.PA_Nomedals, context.getApplicationContext());
			noDataLayout.setVisibility(View.VISIBLE);
			txtNoDataMessage.setVisibility(View.VISIBLE);
			txtNoDataMessage.setText(noMedals);
			txtNoDataMessage.bringToFront();
		}

		if (medalsHighlight)
			highlightMedalsTab(view);

		((LinearLayout) view.findViewById(R.id.daysCountLayout)).setVisibility(View.GONE);
		txtNoDataMessage.setText(noMedals);
		lstStats.setVisibility(View.GONE);
		lstActivity.setVisibility(View.GONE);
		
		// A null medals list throws here too, and the catch hides the grid and link and shows the
		// message.
		try {
			if (medals.size() > 0){
				grdMedals.setVisibility(View.VISIBLE);
				txtMedalLink.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				txtNoDataMessage.setVisibility(View.GONE);
			} else {
				grdMedals.setVisibility(View.GONE);
				txtMedalLink.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				txtNoDataMessage.setVisibility(View.VISIBLE);
				txtNoDataMessage.bringToFront();
			}
		} catch (Exception e) {
			grdMedals.setVisibility(View.GONE);
			txtMedalLink.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			txtNoDataMessage.setVisibility(View.VISIBLE);
			txtNoDataMessage.bringToFront();
		}
	}
	
	/**
	 * Builds the stats page: inflates the status layout into lstStats, wires the four expand and
	 * collapse toggles, starts every group collapsed, then fills the level progress bar and the
	 * daily, weekly and monthly figures from the user's LevelInfo. Any exception is logged and
	 * leaves the page as far as it got.
	 */
	private void initProfileStats(View view) {
		Log.e("", "---> initProfileStats ");
		LinearLayout lstStats = (LinearLayout) view.findViewById(R.id.lstStats);
		LinearLayout grdMedalsLayout = (LinearLayout) view.findViewById(R.id.grdMedalsLayout);
		grdMedals = (GridView) view.findViewById(R.id.grdMedals);
		SectionListView lstActivity = (SectionListView) view.findViewById(R.id.lstActivity);
		LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
		TextView txtNoDataMessage = (TextView) view.findViewById(R.id.txtNoDataMessage);

		TextView txtMedalLink = (TextView) view.findViewById(R.id.txtMedalLink);
		txtMedalLink.setVisibility(View.GONE);

		grdMedalsLayout.setVisibility(View.GONE);

		try {
			LevelInfo levelInfo = user.getLevelInfo();
			// Clears earlier content so rebuilding this page doesn't stack a second status layout.
			lstStats.removeAllViews();
			Log.e("", "---> initProfileStats stage 1");
			LayoutInflater inflater = activity.getLayoutInflater();
			View addLayout = inflater.inflate(R.layout.layout_profile_status, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			addLayout.setLayoutParams(params);

			MyScrollView addedScroll = (MyScrollView) addLayout.findViewById(R.id.profile_stats_list);
			// MyScrollView reports whether it sits at its top; pull-to-refresh is enabled only
			// then.
			addedScroll.setOnScrollListener(new MyScrollView.ScrollViewListener()
			{

				@Override
				public void OnTopReachedListener(boolean flag) {
					if(flag){
						refreshlayoutCallback.setEnabled();
					}else{
						refreshlayoutCallback.setDisabled();
					}
				}
			});
			lstStats.addView(addLayout);

			tableRowNext1 = (TableRow) addLayout.findViewById(R.id.tableRowNext1);
			tableRowNext2 = (TableRow) addLayout.findViewById(R.id.tableRowNext2);
			tableRowToday1 = (TableRow) addLayout.findViewById(R.id.tableRowToday1);
			tableRowToday2 = (TableRow) addLayout.findViewById(R.id.tableRowToday2);
			tableRowToday3 = (TableRow) addLayout.findViewById(R.id.tableRowToday3);
			tableRowToday4 = (TableRow) addLayout.findViewById(R.id.tableRowToday4);
			tableRowToday5 = (TableRow) addLayout.findViewById(R.id.tableRowToday5);
			tableRowToday6 = (TableRow) addLayout.findViewById(R.id.tableRowToday6);
			tableRowWeekly1 = (TableRow) addLayout.findViewById(R.id.tableRowWeekly1);
			tableRowWeekly2 = (TableRow) addLayout.findViewById(R.id.tableRowWeekly2);
			tableRowWeekly3 = (TableRow) addLayout.findViewById(R.id.tableRowWeekly3);
			tableRowWeekly4 = (TableRow) addLayout.findViewById(R.id.tableRowWeekly4);
			tableRowWeekly5 = (TableRow) addLayout.findViewById(R.id.tableRowWeekly5);
			tableRowWeekly6 = (TableRow) addLayout.findViewById(R.id.tableRowWeekly6);
			tableRowMonthly1 = (TableRow) addLayout.findViewById(R.id.tableRowMonthly1);
			tableRowMonthly2 = (TableRow) addLayout.findViewById(R.id.tableRowMonthly2);
			tableRowMonthly3 = (TableRow) addLayout.findViewById(R.id.tableRowMonthly3);
			tableRowMonthly4 = (TableRow) addLayout.findViewById(R.id.tableRowMonthly4);
			tableRowMonthly5 = (TableRow) addLayout.findViewById(R.id.tableRowMonthly5);
			tableRowMonthly6 = (TableRow) addLayout.findViewById(R.id.tableRowMonthly6);

			plusNextBtn = (ImageButton) addLayout.findViewById(R.id.plusBtnNext);
			plusNextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The next group is judged by its first row, while the other groups use their
					// second row, since their collapse hides only the even rows.
					if(tableRowNext1.getVisibility() == View.VISIBLE){
						collapseNext();
					}else{
						expandNext();
					}
				}
			});
			plusBtnTodays = (ImageButton) addLayout.findViewById(R.id.plusBtnTodays);
			plusBtnTodays.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(tableRowToday2.getVisibility() == View.VISIBLE){
						collapseDaily();
					}else{
						expandDaily();
					}
				}
			});
			plusBtnWeekly = (ImageButton) addLayout.findViewById(R.id.plusBtnWeekly);
			plusBtnWeekly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(tableRowWeekly2.getVisibility() == View.VISIBLE){
						collapseWeekly();
					}else{
						expandWeekly();
					}
				}
			});

			plusMonthlyBtn = (ImageButton) addLayout.findViewById(R.id.plusBtnMonthly);
			plusMonthlyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(tableRowMonthly2.getVisibility() == View.VISIBLE){
						collapseMonthly();
					}else{
						expandMonthly();
					}
				}
			});
			setProfileInfoButtonListener(addLayout);

			// Runs after all rows and buttons are assigned, since each collapse method uses them;
			// the page always opens with every group collapsed.
			collapseNext();
			collapseDaily();
			collapseWeekly();
			collapseMonthly();

			TextProgressBar progressBar = (TextProgressBar) addLayout.findViewById(R.id.progressBarForExpandableView);
			Drawable customDrawable = context.getResources().getDrawable(R.drawable.my_progress);
			progressBar.setProgressDrawable(customDrawable);

			// pointsToThisLevel is the width of the current level and the progress is how much of
			// it is done. Example: a level from 1,000 to 2,500 with 400 still needed gives a width
			// of 1,500, progress 1,100 and the text 1,100 / 1,500 XP.
			int thisLevel = levelInfo.beginningPointsThisLevel;
			int nextLevel = levelInfo.beginningPointsNextLevel;
			int pointsToNextLevel = levelInfo.pointsToNextLevel;
			int pointsToThisLevel = nextLevel - thisLevel;

			// A next-level start of zero or less is treated as the last level: a full bar out of
			// 100 and the max-level text.
			if(nextLevel > 0){
				progressBar.setText(Funcs.concactString(String.format("%,d", (pointsToThisLevel - pointsToNextLevel))," / ", String.format("%,d", pointsToThisLevel), " XP"));
				progressBar.setMax(pointsToThisLevel);
				progressBar.setProgress(pointsToThisLevel - pointsToNextLevel);
			}else{ //user is on the last level
				progressBar.setText(Funcs.getValueFromString(R.string.PA_MAxLevel, context.getApplicationContext()));
				progressBar.setMax(100);
				progressBar.setProgress(100);
				progressBar.setTextsize(14);
			}

			progressBar.setTextColor(Color.WHITE);

			TextView txtNext1 = (TextView) addLayout.findViewById(R.id.txtNext1);
			TextView txtNext2 = (TextView) addLayout.findViewById(R.id.txtNext2);
			TextView txtTodaysXP = (TextView) addLayout.findViewById(R.id.txtTodaysXP);
			TextView txtYesterdaysXP = (TextView) addLayout.findViewById(R.id.txtYesterdaysXP);
			TextView txtTodaysTimeNexercised = (TextView) addLayout.findViewById(R.id.txtTodaysTimeNexercised);
			TextView txtYesterdaysTimeNexercised = (TextView) addLayout.findViewById(R.id.txtYesterdaysTimeNexercised);
			TextView txtTodaysDistanceTravelled = (TextView) addLayout.findViewById(R.id.txtTodaysDistanceTravelled);
			TextView txtYesterdaysDistanceTravelled = (TextView) addLayout.findViewById(R.id.txtYesterdaysDistanceTravelled);
			TextView txtThisWeekXP = (TextView) addLayout.findViewById(R.id.txtThisWeekXP);
			TextView txtLastWeekXP = (TextView) addLayout.findViewById(R.id.txtLastWeekXP);
			TextView txtThisWeekTimeNexercised = (TextView) addLayout.findViewById(R.id.txtThisWeekTimeNexercised);
			TextView txtLastWeekTimeNexercised = (TextView) addLayout.findViewById(R.id.txtLastWeekTimeNexercised);
			TextView txtThisWeekDistanceTravelled = (TextView) addLayout.findViewById(R.id.txtThisWeekDistanceTravelled);
			TextView txtLastWeekDistanceTravelled = (TextView) addLayout.findViewById(R.id.txtLastWeekDistanceTravelled);
			TextView txtThisMonthXP = (TextView) addLayout.findViewById(R.id.txtThisMonthXP);
			TextView txtLastMonthXP = (TextView) addLayout.findViewById(R.id.txtLastMonthXP);
			TextView txtThisMonthTimeNexercised = (TextView) addLayout.findViewById(R.id.txtThisMonthTimeNexercised);
			TextView txtLastMonthTimeNexercised = (TextView) addLayout.findViewById(R.id.txtLastMonthTimeNexercised);
			TextView txtThisMonthDistanceTravelled = (TextView) addLayout.findViewById(R.id.txtThisMonthDistanceTravelled);
			TextView txtLastMonthDistanceTravelled = (TextView) addLayout.findViewById(R.id.txtLastMonthDistanceTravelled);

			// A negative estimate or average shows the not-available text instead of a number.
			if(levelInfo.estimatedWorkoutsToNextLevel.intValue() < 0){
				txtNext1.setText(Funcs.getValueFromString(R.string.General_NA, context.getApplicationContext()));
			}else{
				setTextOnTextView(txtNext1, levelInfo.estimatedWorkoutsToNextLevel.intValue());
			}
			if(levelInfo.averagePointsPerWorkout.intValue() < 0){
				txtNext2.setText(Funcs.getValueFromString(R.string.General_NA, context.getApplicationContext()));
			}else{
				setTextOnTextView(txtNext2, levelInfo.averagePointsPerWorkout.intValue());
			}
			setTextOnTextView(txtTodaysXP, levelInfo.todayXP.intValue());
			setTextOnTextView(txtYesterdaysXP, levelInfo.yesterdayXP.intValue());
			// Active seconds become whole minutes by integer division before formatting, so 150
			// seconds is passed as 2.
			setTextOnTextView(txtTodaysTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.todayActiveSeconds.intValue() / 60));
			setTextOnTextView(txtYesterdaysTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.yesterdayActiveSeconds.intValue() / 60));

			// The English preference shows miles at 1609.344 meters each; any other value shows
			// kilometers. Example: 5,000 meters gives 3.11 mi or 5.00 km.
			if(PreferenceHelper.getStringPreference(context, "displayPrefs", "distance").equals("English")){
				setTextOnTextView(txtTodaysDistanceTravelled, (float) ((double) levelInfo.todayDistanceMeters.intValue() / 1609.344), "mi");
				setTextOnTextView(txtYesterdaysDistanceTravelled, (float) ((double) levelInfo.yesterdayDistanceMeters.intValue() / 1609.344), "mi");
				setTextOnTextView(txtThisWeekDistanceTravelled, (float) ((double) levelInfo.thisWeekDistanceMeters.intValue() / 1609.344), "mi");
				setTextOnTextView(txtLastWeekDistanceTravelled, (float) ((double) levelInfo.lastWeekDistanceMeters.intValue() / 1609.344), "mi");
				setTextOnTextView(txtThisMonthDistanceTravelled, (float) ((double) levelInfo.thisMonthDistanceMeters.intValue() / 1609.344), "mi");
				setTextOnTextView(txtLastMonthDistanceTravelled, (float) ((double) levelInfo.lastMonthDistanceMeters.intValue() / 1609.344), "mi");
			}else{
				setTextOnTextView(txtTodaysDistanceTravelled, (float) ((double) levelInfo.todayDistanceMeters.intValue() / 1000.0), "km");
				setTextOnTextView(txtYesterdaysDistanceTravelled, (float) ((double) levelInfo.yesterdayDistanceMeters.intValue() / 1000.0), "km");
				setTextOnTextView(txtThisWeekDistanceTravelled, (float) ((double) levelInfo.thisWeekDistanceMeters.intValue() / 1000.0), "km");
				setTextOnTextView(txtLastWeekDistanceTravelled, (float) ((double) levelInfo.lastWeekDistanceMeters.intValue() / 1000.0), "km");
				setTextOnTextView(txtThisMonthDistanceTravelled, (float) ((double) levelInfo.thisMonthDistanceMeters.intValue() / 1000.0), "km");
				setTextOnTextView(txtLastMonthDistanceTravelled, (float) ((double) levelInfo.lastMonthDistanceMeters.intValue() / 1000.0), "km");
			}

			setTextOnTextView(txtThisWeekXP, levelInfo.thisWeekXP.intValue());
			setTextOnTextView(txtLastWeekXP, levelInfo.lastWeekXP.intValue());
			setTextOnTextView(txtThisWeekTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.thisWeekActiveSeconds.intValue() / 60));
			setTextOnTextView(txtLastWeekTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.lastWeekActiveSeconds.intValue() / 60));

			setTextOnTextView(txtThisMonthXP, levelInfo.thisMonthXP.intValue());
			setTextOnTextView(txtLastMonthXP, levelInfo.lastMonthXP.intValue());
			setTextOnTextView(txtThisMonthTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.thisMonthActiveSeconds.intValue() / 60));
			setTextOnTextView(txtLastMonthTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.lastMonthActiveSeconds.intValue() / 60));

			// Keeps the stats flags set and hides the days count row on this page.
			if (statsHighlight){
				highlightStatsTab(view);
			}

			Log.e("", "---> initProfileStats stage 2");
			// On success only the stats list stays visible among the page sections.
			lstStats.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			txtNoDataMessage.setVisibility(View.GONE);
			grdMedals.setVisibility(View.GONE);
			lstActivity.setVisibility(View.GONE);

		} catch (Exception e) {
			Log.e("NexTrack", "" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Any failure is ignored, so the grid keeps its layout's column count.
	 */
	private void makeAdjustmentsForLargeScreen() {
		try {
			grdMedals.setNumColumns(4);
		} catch (Exception e) {
		}
	}

	/**
	 * Wires the GMT info button to a dialog and shows the user's offset; if reading the offset
	 * throws, the text view keeps its layout text.
	 */
	private void setGMTText(View view) {
		isGMTTextLoaded = true;
		ImageButton infoGMT = (ImageButton) view.findViewById(R.id.infoGMT);
		infoGMT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoDialog(MessagesConstants.GMT_INFO);
			}
		});
		try {
			TextView txtGMT = (TextView) view.findViewById(R.id.txtGMT);
			txtGMT.setText(Funcs.getOffsetValue(user.getUserInfo().offset));
		} catch (Exception e) {
		}
	}

	/**
	 * Two decimals with at least one integer digit, so 0.5 shows as 0.50, then a space and the
	 * unit.
	 */
	private void setTextOnTextView(TextView textViewById, float f, String unit) {
		try {
			DecimalFormat form = new DecimalFormat("#0.00");
			textViewById.setText(form.format(f) + " " + unit);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the default locale's grouping separator, so 12345 shows as 12,345 in an English locale.
	 */
	private void setTextOnTextView(TextView textViewById, int value) {
		try {
			textViewById.setText(String.format("%,d", value));
		} catch (Exception e) {
		}
	}

	private void setTextOnTextView(TextView textViewById, String value) {
		try {
			textViewById.setText(value);
		} catch (Exception e) {
		}
	}

	/**
	 * Logs an analytics event for the tap, then shows the scoring text as a dialog.
	 */
	public void setProfileInfoButtonListener(View view) {
		ImageView infoButton = (ImageView) view.findViewById(R.id.profile_info);
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("source", "Friend Profile");
				FlurryHelper.logEvent("A:InformationTapped", flurryParams);
				// The scoring text is read from the data layer's app settings at tap time, not
				// when the listener is set.
				showInfoDialog(getDataLayer().getAppSettings().ScoringInfo);
			}
		});
	}

	/**
	 * The OK handler does nothing beyond the dialog's own dismissal; back and touches outside also
	 * close it.
	 */
	private void showInfoDialog(String message) {
		AlertDialog alertDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * The three highlight methods keep the flags mutually exclusive; stats and medals also hide
	 * the days count row.
	 */
	private void highlightStatsTab(View view) {
		this.medalsHighlight = false;
		this.activityHighlight = false;
		this.statsHighlight = true;
		((LinearLayout) view.findViewById(R.id.daysCountLayout)).setVisibility(View.GONE);
	}

	/**
	 * Leaves the days count row alone, since the activity page shows it.
	 */
	private void highlightActivityTab(View view) {
		this.medalsHighlight = false;
		this.activityHighlight = true;
		this.statsHighlight = false;
	}

	private void highlightMedalsTab(View view) {
		this.medalsHighlight = true;
		this.activityHighlight = false;
		this.statsHighlight = false;
		((LinearLayout) view.findViewById(R.id.daysCountLayout)).setVisibility(View.GONE);
	}

	/**
	 * Grid adapter over the outer medals list, with a count of zero for a null list. Each cell
	 * shows the medal name, a times-awarded badge when above zero, and an image loaded
	 * asynchronously.
	 */
	public class MedalsGridAdapter extends BaseAdapter{

		public MedalsGridAdapter(Context c) {}

		@Override
		public int getCount() {
			if(medals != null){
				return medals.size();	
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_ItemClicked, context.getApplicationContext()), context);
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View cellView = view;
			Medal medal = medals.get(position);
			if (cellView == null) {
				// Inflated against the grid without attaching, so the cell gets grid layout
				// params; recycled cells are reused as they are.
				cellView = inflater.inflate(R.layout.component_medal_item, grdMedals, false);
			}
			try {
				final ImageView imgItem = (ImageView) cellView.findViewById(R.id.imgMedalGridItem);
				TextView txtItem = (TextView) cellView.findViewById(R.id.txtMedalGridItem);
				final TextView numAwarded = (TextView) cellView.findViewById(R.id.txtMedalTimeAwarded);
				String imageURL = webLocationOfImages + medal.imageLink;
				String label = medal.displayName;

				// INVISIBLE keeps the badge's space so cells stay aligned whether or not it shows.
				if(medal.timesAwarded.intValue() <= 0){
					numAwarded.setVisibility(View.INVISIBLE);
				}else{
					numAwarded.setText(medal.timesAwarded+"");
					numAwarded.setVisibility(View.VISIBLE);
				}
				txtItem.setText(label);

				Log.d("NexTrack", "Getting: " + imageURL);
				// The URL tag lets the load callback tell whether this possibly recycled cell
				// still shows the same medal.
				imgItem.setTag(imageURL);

				// Requests a square 80 percent of a quarter of the screen width. Example: 1080
				// pixels wide gives 1080 × 0.25 × 0.8 = 216 pixels.
				int medalWidthAndHeight = (int) (dm.widthPixels * 0.25f * 0.8f);
				ImageSize imageSize = new ImageSize(medalWidthAndHeight, medalWidthAndHeight);

				ImageLoader.getInstance().loadImage(imageURL, imageSize, medalImageLoaderDefaultOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUrl, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
						// The bitmap is applied only if the tag still equals the loaded URL, so a
						// cell reused for another medal in the meantime keeps its own image.
						if(imgItem.getTag() != null){
							String tag = imgItem.getTag().toString();
							if(tag.equals(imageUrl)){
								imgItem.setImageBitmap(loadedImage);
							}
						}else{
							imgItem.setImageResource(R.drawable.no_image_medal_small);
						}
					}

					@Override
					public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
						imgItem.setImageResource(R.drawable.no_image_medal_small);
					}

					@Override
					public void onLoadingStarted(String imageUrl, View view) {
						// Shows the loading placeholder until the callback above or below replaces
						// it.
						imgItem.setImageResource(R.drawable.loading_image_medal);
					}
				});

				cellView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
			} catch (Exception e) {
				Log.e("NexTrack", "" + e.getMessage());
			}
			return cellView;
		}
	}
	
	/**
	 * Grid positions index the deduplicated medals list directly; an out-of-range position or null
	 * list is caught and logged.
	 */
	private AdapterView.OnItemClickListener grdMedalsItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Medal medal = medals.get(position);
				showMedalDetail(medal);
			} catch (Exception e) {
				Log.e("Zaltato", "" + e.getMessage());
			}
		}
	};

	/**
	 * The medal travels as an intent extra, so Medal must be Serializable or Parcelable for this
	 * overload to compile.
	 */
	private void showMedalDetail(Medal item) {
		Intent intent = new Intent(activity, MedalDetailActivity.class);
		intent.putExtra("medal", item);
		activity.startActivity(intent);
	}

	/**
	 * Splits a date-ordered history list into day sections. groupChildCount starts with a zero
	 * placeholder, so section s has groupChildCount[s + 1] items from flat index
	 * groupChildSumCount[s]. Example: days D1, D1, D2 give two groups, counts 0, 2, 1, sums 0, 2,
	 * 3 and date texts for D1 and D2.
	 */
	public class AdapterUtils {
		int groups;

		ArrayList<Integer> groupChildCount;
		ArrayList<Integer> groupChildSumCount;
		ArrayList<String> groupDateText;

		public AdapterUtils(ArrayList<ExerciseHistoryItem> items) {
			int childCount = 0;
			int cumChildCount = 0;

			// Start at -1 so the first item always opens a group.
			int yr = -1;
			int mo = -1;
			int day = -1;

			groups = 0;

			groupChildCount = new ArrayList<Integer>();
			groupChildSumCount = new ArrayList<Integer>();
			groupDateText = new ArrayList<String>();

			for (ExerciseHistoryItem item : items) {
				// Only consecutive items are compared, so the list must be ordered by date to get
				// one header per day.
				if (item.startYear != yr || item.startMonth != mo || item.startDate != day) {
					// a new date
					groups += 1;
					yr = item.startYear;
					mo = item.startMonth;
					day = item.startDate;

					// Records the size of the group just closed and the running total before this
					// item; for the first item this adds the zero placeholder.
					groupChildCount.add(childCount);
					groupChildSumCount.add(cumChildCount);

					groupDateText.add(item.getDateHeading());

					childCount = 1;
					cumChildCount += 1;

				} else {
					childCount += 1;
					cumChildCount += 1;
				}
			}

			// Closes the last group. An empty list leaves zero groups with counts and sums each
			// holding one zero.
			groupChildCount.add(childCount);
			groupChildSumCount.add(cumChildCount);
		}

		public ListAdapter createSectionAdapter(final Context c) {
			return new SectionAdapter() {

				@Override
				public Adapter createMainSectionAdapter() {
					// One header string per group, in group order.
					List<String> itemList = new ArrayList<String>();
					for (int i = 0; i < groups; i++) {
						itemList.add(groupDateText.get(i));
					}

					return new ArrayAdapter<String>(c, R.layout.section, itemList);
				}

				@Override
				public Adapter createSectionAdapter(int section) {
					// Uses the plus-one offset for the count because of the leading placeholder.
					// Example: section 1 of D1, D1, D2 gets count 1 from index 2 and start 2, so
					// it holds history item 2.
					int childNum = groupChildCount.get(section + 1);
					int childStart = groupChildSumCount.get(section);

					List<Item> itemList = new ArrayList<Item>();

					for (int i = childStart; i < childStart + childNum; i++) {
						// Rows are built from the static history list, by the same flat indices
						// the grouping counted.
						itemList.add(new Item(exerciseHistoryList.get(i).getListTimeString(), exerciseHistoryList.get(i).getListDurationString(), exerciseHistoryList.get(i).getListActivityString()));
					}

					return new ActivitiesPinnedSectionListAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, itemList);
				}
			};

		}

		public AdapterView.OnItemClickListener createOnItemClickListener(final Context context) {
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Subtracting sectionIndex + 1 removes the header rows at or before this
					// position. Example: rows header, item 0, item 1, header, item 2 put position
					// 4 in section 1, giving 4 - 2 = 2.
					SectionAdapter sectionAdapter = (SectionAdapter) parent.getAdapter();
					Boolean isLast = false;
					// Position 1 is the row right below the first header.
					if(position == 1)isLast = true;
					int sectionIndex = sectionAdapter.getSectionIndexAtPosition(position);
					int listIndex = position - (sectionIndex + 1);
					ExerciseHistoryItem item = exerciseHistoryList.get(listIndex);
					Intent intent = new Intent(activity, ExerciseHistoryDetailActivity.class);
					intent.putExtra("item", item);
					// Month names are indexed from startMonth - 1, so months are 1-based here and
					// a month of 0 would throw.
					intent.putExtra("month", DisplayConstants.MONTH_NAMES[item.startMonth - 1]);
					intent.putExtra("userInfo", user.getUserInfo());
					intent.putExtra("islastActivity", isLast);
					intent.putExtra("isProfile", true);
					intent.putExtra("fromProfile", true);

					// Request code 4 identifies this detail screen in the host's result handling.
					activity.startActivityForResult(intent, 4);
				}
			};
		}
	}

	/**
	 * Row adapter for one day section, using a view holder so recycled rows skip the findViewById
	 * lookups.
	 */
	class ActivitiesPinnedSectionListAdapter extends ArrayAdapter<Item> {

		private final Context context;
		private final List<Item> list;

		public ActivitiesPinnedSectionListAdapter(Context context, int resource, int textViewResourceId, List<Item> objects) {
			super(context, resource, textViewResourceId, objects);

			this.context = context;
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				// Inflates the profile row layout with the outer inflater instead of the resource
				// given to the constructor.
				convertView = inflater.inflate(R.layout.profile_activity_row, null, false);

				holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
				holder.txtExercise = (TextView) convertView.findViewById(R.id.txtExercise);
				holder.duration = (TextView) convertView.findViewById(R.id.duration);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtTime.setText(list.get(position).time);
			holder.txtExercise.setText(list.get(position).activity);
			// Wraps each hr and min unit in a black font tag and renders it as HTML, so only the
			// units change colour.
			String duration = list.get(position).duration.replace("hr", "<font color='#000000'>hr</font>").replace("min", "<font color='#000000'>min</font>");
			holder.duration.setText(Html.fromHtml(duration));

			return convertView;
		}
	}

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
	 * Holds a row's three text views in the row's tag for reuse.
	 */
	private class ViewHolder {
		TextView txtTime;
		TextView txtExercise;
		TextView duration;
	}
	
	/**
	 * Depends on initProfileStats having assigned the rows and button first; before that,
	 * this throws NullPointerException.
	 */
	public void collapseNext(){
		plusNextBtn.setImageResource(R.drawable.navigation_expand);
		tableRowNext1.setVisibility(View.GONE);
		tableRowNext2.setVisibility(View.GONE);
	}
	
	/**
	 * Hides only the even rows, leaving rows 1, 3 and 5 as the group's always-visible summary.
	 */
	public void collapseDaily(){
		plusBtnTodays.setImageResource(R.drawable.navigation_expand);
		tableRowToday2.setVisibility(View.GONE);
		tableRowToday4.setVisibility(View.GONE);
		tableRowToday6.setVisibility(View.GONE);
	}

	/**
	 * Shows the weekly even rows and swaps the button to the collapse icon.
	 */
	public void expandWeekly(){
		plusBtnWeekly.setImageResource(R.drawable.navigation_collapse);
		tableRowWeekly2.setVisibility(View.VISIBLE);
		tableRowWeekly4.setVisibility(View.VISIBLE);
		tableRowWeekly6.setVisibility(View.VISIBLE);
	}
	
	public void collapseWeekly(){
		plusBtnWeekly.setImageResource(R.drawable.navigation_expand);
		tableRowWeekly2.setVisibility(View.GONE);
		tableRowWeekly4.setVisibility(View.GONE);
		tableRowWeekly6.setVisibility(View.GONE);
	}
	/**
	 * Shows the monthly even rows and swaps the button to the collapse icon.
	 */
	public void expandMonthly(){
		plusMonthlyBtn.setImageResource(R.drawable.navigation_collapse);
		tableRowMonthly2.setVisibility(View.VISIBLE);
		tableRowMonthly4.setVisibility(View.VISIBLE);
		tableRowMonthly6.setVisibility(View.VISIBLE);
	}

	public void collapseMonthly(){
		plusMonthlyBtn.setImageResource(R.drawable.navigation_expand);
		tableRowMonthly2.setVisibility(View.GONE);
		tableRowMonthly4.setVisibility(View.GONE);
		tableRowMonthly6.setVisibility(View.GONE);
	}

	/**
	 * Unlike the other groups, both next-level rows are toggled, so the group is judged by its
	 * first row.
	 */
	public void expandNext(){
		plusNextBtn.setImageResource(R.drawable.navigation_collapse);
		tableRowNext1.setVisibility(View.VISIBLE);
		tableRowNext2.setVisibility(View.VISIBLE);
	}

	public void expandDaily(){
		plusBtnTodays.setImageResource(R.drawable.navigation_collapse);
		tableRowToday2.setVisibility(View.VISIBLE);
		tableRowToday4.setVisibility(View.VISIBLE);
		tableRowToday6.setVisibility(View.VISIBLE);
	}

}
