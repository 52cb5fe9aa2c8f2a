/*
 * Builds a three-page ViewPager for a profile screen: page 0 shows level and XP statistics, page 1
 * a grid of medals, page 2 a list of past activities grouped by date. Every page inflates the same
 * layout, and its init method shows one of lstStats, grdMedals or lstActivity and hides the
 * others. The pages share fields on this adapter: grdMedals and the expandable stats rows point at
 * the most recently built page, and the medals list feeds both the grid adapter and the grid click
 * handler. Scroll listeners write back into the hosting FriendProfileActivity to toggle
 * pull-to-refresh and to request more activity data.
 */
package com.zaltato.client.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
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
import com.zaltato.client.android.activities.FriendProfileActivity;
import com.zaltato.client.android.activities.MedalDetailActivity;
import com.zaltato.client.android.components.MyScrollView;
import com.zaltato.client.android.components.SectionAdapter;
import com.zaltato.client.android.components.SectionListView;
import com.zaltato.client.android.components.TextProgressBar;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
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

/**
 * Several listeners cast context to FriendProfileActivity, so the adapter must be constructed with
 * that activity as its context.
 */
public class ViewPageAdapterFriends extends PagerAdapter {

	/**
	 * Pager adapter showing the stats, medals and activity pages of a friend's
	 * profile.
	 */

	Context context;
	/**
	 * Created once from context and reused for pages, medal cells and activity rows.
	 */
	LayoutInflater inflater;

	ViewPageAdapter mAdapter;

	/**
	 * Set by the constructor; this instance and its AdapterUtils read the list passed to it.
	 */
	ArrayList<ExerciseHistoryItem> exerciseHistoryList;

	/**
	 * Reassigned by each of the three init methods, so the medal adapter and the large-screen
	 * helper work on whichever page was built last.
	 */
	GridView grdMedals;

	/**
	 * When true, medals and level info come from Factory.getUser() rather than from user.
	 */
	boolean isOwnProfile;

	Activity activity;

	/*
	 * Medals view
	 */
	MedalsGridAdapter medalsGridAdapter;

	/*
	 * Stats View
	 */
	TextView txtTabBarItemMedals;
	TextView txtTabBarItemActivity;
	TextView txtTabBarItemStats;
	TextView txtTabBarItemRewards;

	/**
	 * statsHighlight starts true; each init method calls its highlight helper only when the
	 * matching flag is set.
	 */
	boolean medalsHighlight = false;
	boolean activityHighlight = false;
	boolean statsHighlight = true;
	boolean isGMTTextLoaded = false;

	int currentVisibleItem = 0;

	/**
	 * Filled in the constructor; its widthPixels sizes the medal images in the grid.
	 */
	DisplayMetrics dm = new DisplayMetrics();

	// Expandable stats view
	TableRow tableRowNext1;
	/**
	 * These views belong to this adapter and refer to its most recently built stats page. The
	 * expand and collapse methods throw if called before initProfileStats has set them.
	 */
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

	ImageButton plusNextBtn;
	ImageButton plusBtnTodays;
	ImageButton plusBtnWeekly;
	ImageButton plusMonthlyBtn;

	/**
	 * Prefix joined with each medal's imageLink to form the image URL.
	 */
	String webLocationOfImages;

	/**
	 * May be null for another user's profile; then the medal list stays empty, the GMT text is
	 * skipped and the detail screen builds its UserInfo from friend.
	 */
	User user;
	/**
	 * May be null when passed in; initProfileStats then fills it from Factory.getUser() or user.
	 */
	LevelInfo levelInfo;

	// Medal specific
	DisplayImageOptions medalImageLoaderDefaultOptions;

	/**
	 * Replaced on every medals page build; grid positions index straight into this list after
	 * duplicates are removed.
	 */
	ArrayList<Medal> medals;

	/**
	 * Used only to build a UserInfo for the activity detail screen when user is null.
	 */
	Friend friend;

	/**
	 * Display metrics are read from a's window here, so a must not be null.
	 */
	public ViewPageAdapterFriends(Context c, Activity a, LevelInfo levelInfo, boolean isOwnProfile, User user,
			String webLocationOfImages, Friend friend, ArrayList<ExerciseHistoryItem> exerciseHistoryList) {
		super();
		this.context = c;
		inflater = LayoutInflater.from(this.context);
		this.activity = a;
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.levelInfo = levelInfo;
		this.isOwnProfile = isOwnProfile;
		this.user = user;
		this.webLocationOfImages = webLocationOfImages;
		this.friend = friend;
		this.exerciseHistoryList = exerciseHistoryList;
	}

	/**
	 * Highlight activity tab
	 * 
	 * @param view
	 */
	private void highlightActivityTab(View view) {
		// Only the flags change; this variant does not hide daysCountLayout, which
		// initProfileActivities shows itself.
		medalsHighlight = false;
		activityHighlight = true;
		statsHighlight = false;
	}

	/**
	 * Highlight medals tab
	 * 
	 * @param view
	 */
	private void highlightMedalsTab(View view) {
		medalsHighlight = true;
		activityHighlight = false;
		statsHighlight = false;

		// The day count row belongs to the activity page only, so the medals page hides it.
		LinearLayout daysCountLayout = (LinearLayout) view.findViewById(R.id.daysCountLayout);
		daysCountLayout.setVisibility(View.GONE);
	}

	/**
	 * Highlight stats tab
	 * 
	 * @param view
	 */
	private void highlightStatsTab(View view) {
		medalsHighlight = false;
		activityHighlight = false;
		statsHighlight = true;

		LinearLayout daysCountLayout = (LinearLayout) view.findViewById(R.id.daysCountLayout);
		daysCountLayout.setVisibility(View.GONE);
	}

	/**
	 * object is the page view returned by instantiateItem, so it can be removed directly.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Only rows 2, 4 and 6 are hidden; rows 1, 3 and 5 stay as the summary. The click handler
	 * tests row 2 to pick a direction, so expand and collapse must keep the even rows in step.
	 */
	public void collapseDaily() {

		plusBtnTodays.setImageResource(R.drawable.navigation_expand);
		tableRowToday2.setVisibility(View.GONE);
		tableRowToday4.setVisibility(View.GONE);
		tableRowToday6.setVisibility(View.GONE);
	}

	public void collapseMonthly() {

		plusMonthlyBtn.setImageResource(R.drawable.navigation_expand);
		tableRowMonthly2.setVisibility(View.GONE);
		tableRowMonthly4.setVisibility(View.GONE);
		tableRowMonthly6.setVisibility(View.GONE);
	}

	/**
	 * Unlike the period sections, both rows are hidden here; the click handler tests row 1 to pick
	 * a direction.
	 */
	public void collapseNext() {
		plusNextBtn.setImageResource(R.drawable.navigation_expand);
		tableRowNext1.setVisibility(View.GONE);
		tableRowNext2.setVisibility(View.GONE);
	}

	public void collapseWeekly() {

		plusBtnWeekly.setImageResource(R.drawable.navigation_expand);
		tableRowWeekly2.setVisibility(View.GONE);
		tableRowWeekly4.setVisibility(View.GONE);
		tableRowWeekly6.setVisibility(View.GONE);
	}

	/**
	 * Undoes collapseDaily and switches the button icon to the collapse drawable.
	 */
	public void expandDaily() {

		plusBtnTodays.setImageResource(R.drawable.navigation_collapse);
		tableRowToday2.setVisibility(View.VISIBLE);
		tableRowToday4.setVisibility(View.VISIBLE);
		tableRowToday6.setVisibility(View.VISIBLE);
	}

	public void expandMonthly() {

		plusMonthlyBtn.setImageResource(R.drawable.navigation_collapse);
		tableRowMonthly2.setVisibility(View.VISIBLE);
		tableRowMonthly4.setVisibility(View.VISIBLE);
		tableRowMonthly6.setVisibility(View.VISIBLE);
	}

	public void expandNext() {
		plusNextBtn.setImageResource(R.drawable.navigation_collapse);
		tableRowNext1.setVisibility(View.VISIBLE);
		tableRowNext2.setVisibility(View.VISIBLE);

	}

	public void expandWeekly() {
		plusBtnWeekly.setImageResource(R.drawable.navigation_collapse);
		tableRowWeekly2.setVisibility(View.VISIBLE);
		tableRowWeekly4.setVisibility(View.VISIBLE);
		tableRowWeekly6.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		// The page count is fixed at three no matter what data is present.
		return 3;
	}

	/**
	 * Returns the dataLayerObject
	 * 
	 * @return
	 */
	protected DataLayer getDataLayer() {

		// Requires the activity's Application to be a ZaltatoApplication.
		return ((ZaltatoApplication) activity.getApplication()).getDataLayerInstance();
	}

	/**
	 * Inflates the page for the given position and adds it to the container.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// All pages use one layout; the init method chosen below decides which child is shown.
		View viewLayout = inflater.inflate(R.layout.friends_profile_pager_layout, null);

		// A position outside 0 to 2 would add the layout without setup; getCount keeps positions
		// in range.
		switch (position) {
		case 0:
			initProfileStats(viewLayout);
			break;
		case 1:
			initProfileMedals(viewLayout);
			break;
		case 2:
			initProfileActivities(viewLayout);
			break;
		}

		((ViewPager) container).addView(viewLayout);
		return viewLayout;

	}

	/**
	 * Intialize the listener for profile info button to explain about score
	 * 
	 * @param profileStatsLayout
	 */
	public void setProfileInfoButtonListener(View profileStatsLayout) {
		// Logs an analytics event with source "Friend Profile", then shows the scoring text from
		// the app settings in an OK dialog.
		ImageView profileStatsInfoButton = (ImageView) profileStatsLayout.findViewById(R.id.profile_info);
		profileStatsInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("source", "Friend Profile");
				FlurryHelper.logEvent("A:InformationTapped", flurryParams);
				showInfoDialog(getDataLayer().getAppSettings().ScoringInfo);
			}
		});

	}

	/**
	 * Initializes the activity view
	 * 
	 * @param profileActivitiesLayout
	 */
	private void initProfileActivities(View profileActivitiesLayout) {

		// The activity page: the list is shown when there is history, otherwise a no-data message.
		LinearLayout lstStats = (LinearLayout) profileActivitiesLayout.findViewById(R.id.lstStats);
		grdMedals = (GridView) profileActivitiesLayout.findViewById(R.id.grdMedals);
		SectionListView profileActivitiesList = (SectionListView) profileActivitiesLayout.findViewById(R.id.lstActivity);

		TextView txtNoDataMessage = (TextView) profileActivitiesLayout.findViewById(R.id.txtNoDataMessage);

		try {
			// A null list throws here; the catch below swallows it, so no adapter or listener is
			// attached.
			if (exerciseHistoryList.size() > 0) {
				profileActivitiesList.setAdapter(new AdapterUtils(exerciseHistoryList).createSectionAdapter(activity));

				// Mirrors the first visible index into the activity and enables pull-to-refresh
				// only while the list is at its top.
				profileActivitiesList.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						((FriendProfileActivity) context).currentVisibleItem = firstVisibleItem;
						if (firstVisibleItem == 0) {
							((FriendProfileActivity) context).refreshLayout.setEnabled(true);
						} else {
							((FriendProfileActivity) context).refreshLayout.setEnabled(false);
						}
						// Load more when the end of the list is reached
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							// isLoading stops a second load from starting while one runs, and
							// isDataAvailable stops requests once the activity reports no more
							// data.
							if (!((FriendProfileActivity) context).isLoading) {
								if (((FriendProfileActivity) context).isDataAvailable)
									((FriendProfileActivity) context).callLoadMoreTask();
							}
						}

					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}
				});
			}

			if (exerciseHistoryList != null) {
				// A second AdapterUtils is built over the same list, so its grouping matches the
				// adapter set above.
				profileActivitiesList.setOnItemClickListener(new AdapterUtils(exerciseHistoryList).createOnItemClickListener(context));
			}
		} catch (Exception e) {
		}

		if (activityHighlight) {
			highlightActivityTab(profileActivitiesLayout);
		}

		// The message text is set before the visibility choice so it is ready when the list is
		// empty.
		txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_download_activity, activity.getApplicationContext()));

		grdMedals.setVisibility(View.GONE);
		lstStats.setVisibility(View.GONE);

		try {
			// An empty list still shows daysCountLayout but swaps the list for the message; a null
			// list throws and lands in the catch.
			if (exerciseHistoryList.size() > 0) {
				LinearLayout daysCountLayout = (LinearLayout) profileActivitiesLayout.findViewById(R.id.daysCountLayout);
				daysCountLayout.setVisibility(View.VISIBLE);
				profileActivitiesList.setVisibility(View.VISIBLE);
				txtNoDataMessage.setVisibility(View.GONE);
			} else {
				LinearLayout daysCountLayout = (LinearLayout) profileActivitiesLayout.findViewById(R.id.daysCountLayout);
				daysCountLayout.setVisibility(View.VISIBLE);
				profileActivitiesList.setVisibility(View.GONE);
				txtNoDataMessage.setVisibility(View.VISIBLE);
				txtNoDataMessage.bringToFront();
			}
		} catch (Exception ex) {

			// Reached when exerciseHistoryList is null: the message replaces the list.
			profileActivitiesList.setVisibility(View.GONE);
			txtNoDataMessage.setVisibility(View.VISIBLE);
			txtNoDataMessage.bringToFront();
		}

		// Only the activity page sets up the GMT row.
		setGMTText(profileActivitiesLayout);
	}

	/**
	 * Initializes the medals view
	 * 
	 * @param profileMedalsLayout
	 */
	private void initProfileMedals(View profileMedalsLayout) {

		// The medals page: the grid is shown, the stats and activity views are hidden.
		LinearLayout lstStats = (LinearLayout) profileMedalsLayout.findViewById(R.id.lstStats);
		grdMedals = (GridView) profileMedalsLayout.findViewById(R.id.grdMedals);
		// The listener reads the medals field by position, so it works once the list below is
		// filled.
		grdMedals.setOnItemClickListener(grdMedalsItemClicked);
		SectionListView profileActivitiesList = (SectionListView) profileMedalsLayout.findViewById(R.id.lstActivity);
		lstStats.setVisibility(View.GONE);
		grdMedals.setVisibility(View.VISIBLE);

		profileActivitiesList.setVisibility(View.GONE);

		TextView txtNoDataMessage = (TextView) profileMedalsLayout.findViewById(R.id.txtNoDataMessage);

		// Medal images are cached in memory and on disc, and the small no-image medal is shown for
		// an empty URI or a failed load.
		medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_image_medal_small).showImageOnFail(R.drawable.no_image_medal_small).build();

		// Must run after grdMedals is assigned above, since it sets the column count on that grid.
		if (ScreenHelper.isLargeScreen(context))
			makeAdjustmentsForLargeScreen();

		grdMedals.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while the first cell is visible.
				if (firstVisibleItem == 0) {
					((FriendProfileActivity) context).refreshLayout.setEnabled(true);
				} else {
					((FriendProfileActivity) context).refreshLayout.setEnabled(false);
				}
			}
		});

		// A fresh list on each build, so a rebuilt page reflects the current user data.
		medals = new ArrayList<Medal>();

		// The loading text shows until the medal list is known.
		txtNoDataMessage.setText(Funcs.getValueFromString(R.string.PA_Loadingmedals, context.getApplicationContext()));
		txtNoDataMessage.setVisibility(View.VISIBLE);

		try {
			if (isOwnProfile) {
				medals.addAll(Factory.getUser().getMedals());
			} else {

				// For another user's profile with a null user the list stays empty and the
				// no-medals message is shown below.
				if (user != null) {
					medals = new ArrayList<Medal>();
					medals.addAll(user.getMedals());
				}
			}

			// Load only unique icons: drop consecutive duplicates
			if (medals.size() > 0) {
				txtNoDataMessage.setVisibility(View.GONE);

				// Only neighbours are compared, so [A, A, B, A] becomes [A, B, A]: the second A is
				// removed and i steps back, B differs from A, and the last A differs from B.
				Medal medal = medals.get(0);
				for (int i = 1; i < medals.size(); i++) {
					if (medal.compareTo(medals.get(i)) == 0) {
						medals.remove(i);
						i--;
					} else {
						medal = medals.get(i);
					}
				}
				// Built after deduplication because the adapter reads the medals field directly.
				medalsGridAdapter = new MedalsGridAdapter(activity);
				grdMedals.setAdapter(medalsGridAdapter);
			} else {
				txtNoDataMessage.setVisibility(View.VISIBLE);
				txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_no_medals, activity.getApplicationContext()));
			}

			// The download message replaces the text, but it is only seen when the list is empty,
			// since a non-empty list hides the message below.
			if (medalsHighlight) {
				txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_download_medals, activity.getApplicationContext()));
				highlightMedalsTab(profileMedalsLayout);
			}

			lstStats.setVisibility(View.GONE);
			profileActivitiesList.setVisibility(View.GONE);

			try {
				if (medals.size() > 0) {
					grdMedals.setVisibility(View.VISIBLE);
					txtNoDataMessage.setVisibility(View.GONE);
				} else {
					grdMedals.setVisibility(View.GONE);
					txtNoDataMessage.setVisibility(View.VISIBLE);
					txtNoDataMessage.bringToFront();
				}
			} catch (Exception ex) {

				grdMedals.setVisibility(View.GONE);
				txtNoDataMessage.setVisibility(View.VISIBLE);
				txtNoDataMessage.bringToFront();
			}

		} catch (Exception e) {
			// Any failure while gathering medals falls back to the no-medals message; the grid
			// keeps the visibility set earlier.
			e.printStackTrace();

			if (e != null && e.getMessage() != null)
				Log.e("NexTrack", "" + e.getMessage());

			txtNoDataMessage.setVisibility(View.VISIBLE);
			txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_no_medals, activity.getApplicationContext()));

		}
	}

	/**
	 * Initializes the profile stats view
	 */
	private void initProfileStats(View profileStatsLayout) {

		// The stats page: level progress, next-level estimates and daily, weekly and monthly
		// figures.
		LinearLayout lstStats = (LinearLayout) profileStatsLayout.findViewById(R.id.lstStats);
		grdMedals = (GridView) profileStatsLayout.findViewById(R.id.grdMedals);
		SectionListView profileActivitiesList = (SectionListView) profileStatsLayout.findViewById(R.id.lstActivity);

		TextView txtNoDataMessage = (TextView) profileStatsLayout.findViewById(R.id.txtNoDataMessage);

		try {
			// With levelInfo null, not own profile and user null, this throws; the catch at the
			// end only logs it and the rest of the page is not built.
			if (levelInfo == null) {
				if (isOwnProfile) {
					levelInfo = Factory.getUser().getLevelInfo();
				} else {
					// Get levelInfo from profile info
					levelInfo = user.getLevelInfo();
				}
			}

			// Cleared first so rebuilding the page does not stack a second status view.
			lstStats.removeAllViews();

			final View profileStatus = activity.getLayoutInflater().inflate(R.layout.layout_profile_status, null);
			// Weight 1 with MATCH_PARENT lets the status view fill lstStats.
			profileStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

			MyScrollView scrollView = (MyScrollView) profileStatus.findViewById(R.id.profile_stats_list);
			// Pull-to-refresh is enabled only while the scroll view is at its top.
			scrollView.setOnScrollListener(new MyScrollView.ScrollViewListener() {

				@Override
				public void OnTopReachedListener(boolean isTopReached) {
					if (isTopReached) {
						((FriendProfileActivity) context).refreshLayout.setEnabled(true);
					} else {

						((FriendProfileActivity) context).refreshLayout.setEnabled(false);
					}
				}
			});

			lstStats.addView(profileStatus);

			// These fields are overwritten on each build, so the expand and collapse methods act
			// on the latest stats page.
			tableRowNext1 = (TableRow) profileStatus.findViewById(R.id.tableRowNext1);
			tableRowNext2 = (TableRow) profileStatus.findViewById(R.id.tableRowNext2);

			tableRowToday1 = (TableRow) profileStatus.findViewById(R.id.tableRowToday1);
			tableRowToday2 = (TableRow) profileStatus.findViewById(R.id.tableRowToday2);
			tableRowToday3 = (TableRow) profileStatus.findViewById(R.id.tableRowToday3);
			tableRowToday4 = (TableRow) profileStatus.findViewById(R.id.tableRowToday4);
			tableRowToday5 = (TableRow) profileStatus.findViewById(R.id.tableRowToday5);
			tableRowToday6 = (TableRow) profileStatus.findViewById(R.id.tableRowToday6);

			tableRowWeekly1 = (TableRow) profileStatus.findViewById(R.id.tableRowWeekly1);
			tableRowWeekly2 = (TableRow) profileStatus.findViewById(R.id.tableRowWeekly2);
			tableRowWeekly3 = (TableRow) profileStatus.findViewById(R.id.tableRowWeekly3);
			tableRowWeekly4 = (TableRow) profileStatus.findViewById(R.id.tableRowWeekly4);
			tableRowWeekly5 = (TableRow) profileStatus.findViewById(R.id.tableRowWeekly5);
			tableRowWeekly6 = (TableRow) profileStatus.findViewById(R.id.tableRowWeekly6);

			tableRowMonthly1 = (TableRow) profileStatus.findViewById(R.id.tableRowMonthly1);
			tableRowMonthly2 = (TableRow) profileStatus.findViewById(R.id.tableRowMonthly2);
			tableRowMonthly3 = (TableRow) profileStatus.findViewById(R.id.tableRowMonthly3);
			tableRowMonthly4 = (TableRow) profileStatus.findViewById(R.id.tableRowMonthly4);
			tableRowMonthly5 = (TableRow) profileStatus.findViewById(R.id.tableRowMonthly5);
			tableRowMonthly6 = (TableRow) profileStatus.findViewById(R.id.tableRowMonthly6);

			plusNextBtn = (ImageButton) profileStatus.findViewById(R.id.plusBtnNext);
			// Row 1 decides the direction because the next section hides both of its rows.
			plusNextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tableRowNext1.getVisibility() == View.VISIBLE) {
						collapseNext();
					} else {
						expandNext();
					}

				}
			});

			plusBtnTodays = (ImageButton) profileStatus.findViewById(R.id.plusBtnTodays);
			plusBtnTodays.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row 2 decides the direction because rows 1, 3 and 5 stay visible when
					// collapsed.
					if (tableRowToday2.getVisibility() == View.VISIBLE) {
						collapseDaily();
					} else {
						expandDaily();
					}

				}
			});

			plusBtnWeekly = (ImageButton) profileStatus.findViewById(R.id.plusBtnWeekly);
			plusBtnWeekly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tableRowWeekly2.getVisibility() == View.VISIBLE) {
						collapseWeekly();
					} else {
						expandWeekly();
					}

				}
			});

			plusMonthlyBtn = (ImageButton) profileStatus.findViewById(R.id.plusBtnMonthly);
			plusMonthlyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tableRowMonthly2.getVisibility() == View.VISIBLE) {
						collapseMonthly();
					} else {
						expandMonthly();
					}

				}
			});

			// Wires the scoring info button inside the status view.
			setProfileInfoButtonListener(profileStatus);

			// Collapse the expandable rows
			collapseNext();
			// Starting collapsed means the first tap on each button expands its section.
			collapseDaily();
			collapseWeekly();
			collapseMonthly();

			TextProgressBar progressBar = (TextProgressBar) profileStatus.findViewById(R.id.progressBarForExpandableView);
			// The progress drawable is replaced before any progress is set.
			progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.my_progress));

			// Example: this level begins at 1000, the next at 2500, with 400 points still needed:
			// totalPointsAlloted is 1500 and pointsDone is 1100, shown as "1,100 / 1,500 XP".
			int beginningPointsThisLevel = levelInfo.beginningPointsThisLevel;
			int beginningPointsNextLevel = levelInfo.beginningPointsNextLevel;
			int pointsToNextLevel = levelInfo.pointsToNextLevel;
			int totalPointsAlloted = beginningPointsNextLevel - beginningPointsThisLevel;
			int pointsDone = totalPointsAlloted - pointsToNextLevel;

			// When beginningPointsNextLevel is zero or negative, the bar is drawn full at 100 of
			// 100 with the max-XP message and text size 14 instead of a points ratio.
			if (beginningPointsNextLevel > 0) {

				// %,d applies the default locale's grouping, so 1100 reads "1,100" where a comma
				// is the separator.
				progressBar.setText(Funcs.concactString(String.format("%,d", pointsDone), " / ", String.format("%,d", totalPointsAlloted), " XP"));

				progressBar.setMax(totalPointsAlloted);
				progressBar.setProgress(pointsDone);

			} else {
				progressBar.setText(Funcs.getValueFromString(R.string.friends_profile_max_xp_msg, activity.getApplicationContext()));
				progressBar.setMax(100);
				progressBar.setProgress(100);
				progressBar.setTextsize(14);

			}
			progressBar.setTextColor(Color.WHITE);

			// Initialize text views

			TextView txtNext1 = (TextView) profileStatus.findViewById(R.id.txtNext1);
			TextView txtNext2 = (TextView) profileStatus.findViewById(R.id.txtNext2);

			TextView txtTodaysXP = (TextView) profileStatus.findViewById(R.id.txtTodaysXP);
			TextView txtYesterdaysXP = (TextView) profileStatus.findViewById(R.id.txtYesterdaysXP);

			TextView txtTodaysTimeNexercised = (TextView) profileStatus.findViewById(R.id.txtTodaysTimeNexercised);
			TextView txtYesterdaysTimeNexercised = (TextView) profileStatus.findViewById(R.id.txtYesterdaysTimeNexercised);

			TextView txtTodaysDistanceTravelled = (TextView) profileStatus.findViewById(R.id.txtTodaysDistanceTravelled);
			TextView txtYesterdaysDistanceTravelled = (TextView) profileStatus.findViewById(R.id.txtYesterdaysDistanceTravelled);

			TextView txtThisWeekXP = (TextView) profileStatus.findViewById(R.id.txtThisWeekXP);
			TextView txtLastWeekXP = (TextView) profileStatus.findViewById(R.id.txtLastWeekXP);

			TextView txtThisWeekTimeNexercised = (TextView) profileStatus.findViewById(R.id.txtThisWeekTimeNexercised);
			TextView txtLastWeekTimeNexercised = (TextView) profileStatus.findViewById(R.id.txtLastWeekTimeNexercised);

			TextView txtThisWeekDistanceTravelled = (TextView) profileStatus.findViewById(R.id.txtThisWeekDistanceTravelled);
			TextView txtLastWeekDistanceTravelled = (TextView) profileStatus.findViewById(R.id.txtLastWeekDistanceTravelled);

			TextView txtThisMonthXP = (TextView) profileStatus.findViewById(R.id.txtThisMonthXP);
			TextView txtLastMonthXP = (TextView) profileStatus.findViewById(R.id.txtLastMonthXP);

			TextView txtThisMonthTimeNexercised = (TextView) profileStatus.findViewById(R.id.txtThisMonthTimeNexercised);
			TextView txtLastMonthTimeNexercised = (TextView) profileStatus.findViewById(R.id.txtLastMonthTimeNexercised);

			TextView txtThisMonthDistanceTravelled = (TextView) profileStatus.findViewById(R.id.txtThisMonthDistanceTravelled);
			TextView txtLastMonthDistanceTravelled = (TextView) profileStatus.findViewById(R.id.txtLastMonthDistanceTravelled);

			// A negative estimate is shown as the N/A string rather than a number.
			if (levelInfo.estimatedWorkoutsToNextLevel < 0) {
				txtNext1.setText(Funcs.getValueFromString(R.string.text_na, activity.getApplicationContext()));

			} else {
				setTextOnTextView(txtNext1, levelInfo.estimatedWorkoutsToNextLevel);

			}

			if (levelInfo.averagePointsPerWorkout < 0) {
				txtNext2.setText(Funcs.getValueFromString(R.string.text_na, activity.getApplicationContext()));

			} else {
				setTextOnTextView(txtNext2, levelInfo.averagePointsPerWorkout);

			}

			setTextOnTextView(txtTodaysXP, levelInfo.todayXP);

			setTextOnTextView(txtYesterdaysXP, levelInfo.yesterdayXP);

			// Active seconds are turned into minutes before getMinsInHHMM formats them.
			setTextOnTextView(txtTodaysTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.todayActiveSeconds / 60));

			setTextOnTextView(txtYesterdaysTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.yesterdayActiveSeconds / 60));

			// Only the value "English" selects miles; any other stored value shows kilometres.
			if (PreferenceHelper.getStringPreference(activity, "displayPrefs", "distance")
					.equals("English"))
			/* display preference in mi */
			{

				// Example: 5000 m / 1609.344 is about 3.107, shown as "3.11 mi" by the two-decimal
				// helper.
				setTextOnTextView(txtTodaysDistanceTravelled, (float) (levelInfo.todayDistanceMeters / 1609.344), "mi");

				setTextOnTextView(txtYesterdaysDistanceTravelled, (float) (levelInfo.yesterdayDistanceMeters / 1609.344), "mi");

				setTextOnTextView(txtThisWeekDistanceTravelled, (float) (levelInfo.thisWeekDistanceMeters / 1609.344), "mi");

				setTextOnTextView(txtLastWeekDistanceTravelled, (float) (levelInfo.lastWeekDistanceMeters / 1609.344), "mi");

				setTextOnTextView(txtThisMonthDistanceTravelled, (float) (levelInfo.thisMonthDistanceMeters / 1609.344), "mi");

				setTextOnTextView(txtLastMonthDistanceTravelled, (float) (levelInfo.lastMonthDistanceMeters / 1609.344), "mi");

			} else { // display preference in km
				// Example: 5000 m / 1000.0 gives 5.0, shown as "5.00 km".
				setTextOnTextView(txtTodaysDistanceTravelled, ((float) (levelInfo.todayDistanceMeters / 1000.0)), "km");

				setTextOnTextView(txtYesterdaysDistanceTravelled, ((float) (levelInfo.yesterdayDistanceMeters / 1000.0)), "km");

				setTextOnTextView(txtThisWeekDistanceTravelled, ((float) (levelInfo.thisWeekDistanceMeters / 1000.0)), "km");

				setTextOnTextView(txtLastWeekDistanceTravelled, ((float) (levelInfo.lastWeekDistanceMeters / 1000.0)), "km");

				setTextOnTextView(txtThisMonthDistanceTravelled, ((float) (levelInfo.thisMonthDistanceMeters / 1000.0)), "km");

				setTextOnTextView(txtLastMonthDistanceTravelled, ((float) (levelInfo.lastMonthDistanceMeters / 1000.0)), "km");
			}

			setTextOnTextView(txtThisWeekXP, levelInfo.thisWeekXP);

			setTextOnTextView(txtLastWeekXP, levelInfo.lastWeekXP);

			setTextOnTextView(txtThisWeekTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.thisWeekActiveSeconds / 60));

			setTextOnTextView(txtLastWeekTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.lastWeekActiveSeconds / 60));

			setTextOnTextView(txtThisMonthXP, levelInfo.thisMonthXP);

			setTextOnTextView(txtLastMonthXP, levelInfo.lastMonthXP);

			setTextOnTextView(txtThisMonthTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.thisMonthActiveSeconds / 60));

			setTextOnTextView(txtLastMonthTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.lastMonthActiveSeconds / 60));

			if (statsHighlight) {
				highlightStatsTab(profileStatsLayout);
			}

			// The stats list is shown only if every step above succeeded; an earlier exception
			// leaves the layout's own visibilities.
			lstStats.setVisibility(View.VISIBLE);
			txtNoDataMessage.setVisibility(View.GONE);
			grdMedals.setVisibility(View.GONE);
			profileActivitiesList.setVisibility(View.GONE);

		} catch (Exception e) {
			// Only the message is logged; views already filled stay as they are.
			Log.e("NexTrack", "" + e.getMessage());
		}

	}

	/**
	 * Shows more medal columns on large screens
	 */
	private void makeAdjustmentsForLargeScreen() {
		try {

			// Four columns on large screens; the catch covers a missing grid.
			grdMedals.setNumColumns(4);
		} catch (Exception e) {
		}

	}

	/**
	 * position indexes straight into the deduplicated medals list; an index that is out of range
	 * is only logged.
	 */
	private AdapterView.OnItemClickListener grdMedalsItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			try {
				Medal medal = medals.get(position);
				showMedalDetail(medal);
			} catch (Exception e) {
				Log.e("Zaltato", "" + e.getMessage());
			}
		}
	};

	/**
	 * Opens MedalDetailActivity with the medal under the extra key "medal".
	 */
	private void showMedalDetail(Medal medal) {
		Intent intent = new Intent(context, MedalDetailActivity.class);
		intent.putExtra("medal", medal);
		context.startActivity(intent);
	}

	/**
	 * Reads the outer medals field and inflater; the constructor argument is not kept.
	 */
	public class MedalsGridAdapter extends BaseAdapter {

		public MedalsGridAdapter(Context c) {
		}

		public int getCount() {
			// A null list yields an empty grid instead of an exception.
			return medals != null ? medals.size() : 0;
		}

		public Object getItem(int position) {
			Funcs.showShortToast("Item clicked", activity);
			return null;
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		// create a new view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the grid passes a convertView, so every field below is reset
			// for the new medal.
			Medal medal = medals.get(position);
			View row = null;
			if (convertView == null) {
				// Inflated against grdMedals without attaching so the grid's layout params apply;
				// grdMedals is the grid of the last built page.
				row = inflater.inflate(R.layout.component_medal_item, grdMedals, false);
			} else {
				row = convertView;
			}
			try {
				final ImageView imgItem = (ImageView) row.findViewById(R.id.imgMedalGridItem);
				TextView txtMedal = (TextView) row.findViewById(R.id.txtMedalGridItem);
				TextView txtMedalTimesAwarded = (TextView) row.findViewById(R.id.txtMedalTimeAwarded);
				String medalImageLink = webLocationOfImages + medal.imageLink;
				String medalTitle = medal.displayName;
				// A count of zero or less hides the badge; otherwise the count is shown as text.
				if (medal.timesAwarded <= 0) {
					txtMedalTimesAwarded.setVisibility(View.GONE);
				} else {
					txtMedalTimesAwarded.setText(medal.timesAwarded + "");
					txtMedalTimesAwarded.setVisibility(View.VISIBLE);
				}
				txtMedal.setText(medalTitle);

				Log.d("NexTrack", "Getting: " + medalImageLink);
				// The tag records which URL this ImageView currently wants, for the check in
				// onLoadingComplete.
				imgItem.setTag(medalImageLink); // Add link here to determine
												// which image it belongs to
												// when it finishes
				// Medal Image dynamic load code
				int widthImageToFill = (int) (dm.widthPixels * 0.25f * 0.8f);

				ImageSize targetSize = new ImageSize(widthImageToFill, widthImageToFill);

				// The load is asynchronous and the callbacks update imgItem directly, not the view
				// passed to them.
				ImageLoader.getInstance().loadImage(medalImageLink, targetSize, medalImageLoaderDefaultOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imgItem.setImageResource(R.drawable.loading_image_medal);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						imgItem.setImageResource(R.drawable.no_image_medal_small);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A recycled row may have been retagged for another medal while loading;
						// the bitmap is applied only if the tag still matches this URI.
						if (imgItem.getTag() != null) {
							if (imgItem.getTag().equals(imageUri)) {
								imgItem.setImageBitmap(loadedImage);
							}
						} else {
							// A missing tag falls back to the no-image medal.
							imgItem.setImageResource(R.drawable.no_image_medal_small);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

				// Each cell wraps its content inside the grid.
				row.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
			} catch (Exception e) {
				Log.e("NexTrack", "" + e.getMessage());
			}
			return row;
		}

	}

	/**
	 * Sets value to the GMT hours values
	 * 
	 * @param profileStatsLayout
	 */
	private void setGMTText(final View profileStatsLayout) {
		// Wires the GMT info button and fills the offset text on the given page.
		isGMTTextLoaded = true;

		ImageButton b = (ImageButton) profileStatsLayout.findViewById(R.id.infoGMT);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfoDialog(MessagesConstants.GMT_INFO);
			}
		});

		try {
			// Any exception here, such as user being null, is swallowed and the text keeps its
			// layout value.
			String currentGMTZoneHour = Funcs.getOffsetValue(user.getUserInfo().offset);
			TextView txtGMTViewValue = (TextView) profileStatsLayout.findViewById(R.id.txtGMT);
			txtGMTViewValue.setText(currentGMTZoneHour);
		} catch (Exception e) {
		}

	}

	/**
	 * Private helper to set value of textView
	 * 
	 * @param textView
	 * @param value
	 */
	private void setTextOnTextView(TextView textView, float value, String unit) {
		try {
			// Two fixed decimals: 3.1 becomes "3.10" and 0 becomes "0.00", followed by a space and
			// the unit.
			DecimalFormat df = new DecimalFormat("#0.00");
			textView.setText(df.format(value) + " " + unit);
		} catch (Exception e) {

		}
	}

	/**
	 * Private helper to set value of textView
	 * 
	 * @param textView
	 * @param value
	 */
	private void setTextOnTextView(TextView textView, int value) {
		try {
			// Grouped digits in the default locale, so 12345 reads "12,345" where a comma is the
			// separator.
			textView.setText(String.format("%,d", value));
		} catch (Exception e) {

		}
	}

	/**
	 * Private helper to set value of textView
	 * 
	 * @param textView
	 * @param value
	 */
	private void setTextOnTextView(TextView textView, String value) {
		try {
			textView.setText(value);
		} catch (Exception e) {

		}
	}

	/**
	 * Shows an info dialog with an OK button
	 * 
	 * @param message
	 *            message to be told to the user
	 */
	private void showInfoDialog(String message) {

		// The OK handler does nothing because pressing a positive button already closes the
		// dialog; a back press or an outside touch also closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// just close dialog
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, so identity comparison is enough.
		return view == (View) object;
	}

	// Builds the sectioned adapters for the activity list, grouped by date
	public class AdapterUtils {

		/**
		 * Number of date groups found, one per header row.
		 */
		int groups;
		/**
		 * Holds a leading 0 and then one item count per group, which is why section s reads index
		 * s + 1.
		 */
		ArrayList<Integer> groupChildCount;
		/**
		 * Entry s is the index of the first item of group s; the last entry is the total item
		 * count.
		 */
		ArrayList<Integer> groupChildSumCount;
		/**
		 * One date heading per group, in list order.
		 */
		ArrayList<String> groupDateText;

		public AdapterUtils(ArrayList<ExerciseHistoryItem> exerciseHistoryList) {

			// The -1 sentinels match no real date, so the first item always opens a group.
			int groupYear = -1, groupMonth = -1, groupDate = -1, childCount = 0, sumCount = 0;

			groups = 0;

			groupChildCount = new ArrayList<Integer>();
			groupChildSumCount = new ArrayList<Integer>();
			groupDateText = new ArrayList<String>();

			try {
				for (ExerciseHistoryItem item : exerciseHistoryList) {
					// Only neighbouring items are grouped; the list must be ordered by date for
					// each date to get one header.
					if (item.startYear == groupYear && item.startMonth == groupMonth && item.startDate == groupDate) {
						childCount++;
						sumCount++;
					} else {
						groups++;
						groupYear = item.startYear;
						groupMonth = item.startMonth;
						groupDate = item.startDate;
						// These entries close the previous group: childCount is its size, and
						// sumCount already counts every item before the new group.
						groupChildCount.add(childCount);
						groupChildSumCount.add(sumCount);
						groupDateText.add(item.getDateHeading(""));

						childCount = 1;
						sumCount++;

					}

				}
			} catch (Exception e) {
			}

			// Closes the last group. Example for dates [D1, D1, D2]: groupChildCount becomes [0,
			// 2, 1] and groupChildSumCount [0, 2, 3]. An empty list gives groups 0 and
			// single-entry lists [0] and [0].
			groupChildCount.add(childCount);
			groupChildSumCount.add(sumCount);

		}// AdapterUtils

		/**
		 * Builds the header adapter from the group headings, the same as the one inside the
		 * SectionAdapter below.
		 */
		Adapter createMainSectionAdapter(Context c) {
			List<String> mainSectionList = new ArrayList<String>();
			for (int i = 0; i < groups; i++) {
				mainSectionList.add(groupDateText.get(i)); // Add Date Header

			}
			return new ArrayAdapter<String>(c, R.layout.section, mainSectionList);
		}

		Adapter createSectionAdapter(Context c, int begin, int count) {
			List<String> sectionList = new ArrayList<String>();
			for (int i = begin; i < begin + count; i++) {
				// Reads the outer exerciseHistoryList field, not the constructor argument, so the
				// list must not change between grouping and use.
				sectionList.add(exerciseHistoryList.get(i).getListDisplayString());
			}
			return new ArrayAdapter<String>(c, R.layout.content, sectionList);
		}

		public ListAdapter createSectionAdapter(final Context c) {
			return new SectionAdapter() {

				@Override
				public Adapter createMainSectionAdapter() {
					List<String> mainSectionList = new ArrayList<String>();
					for (int i = 0; i < groups; i++) {
						mainSectionList.add(groupDateText.get(i));
					}
					return new ArrayAdapter<String>(c, R.layout.section, mainSectionList);
				}

				@Override
				public Adapter createSectionAdapter(int section) {
					// Number of activities for each date (first entry is blank)
					int count = groupChildCount.get(section + 1);
					// Index where the activities of each date begin
					int begin = groupChildSumCount.get(section);
					// Example with counts [0, 2, 1] and sums [0, 2, 3]: section 1 gives count 1
					// and begin 2, so it shows item 2 only.
					List<Item> listActivities = new ArrayList<Item>();

					for (int j = begin; j < begin + count; j++) {
						listActivities.add(new Item(exerciseHistoryList.get(j).getListTimeString(), exerciseHistoryList.get(j).getListDurationString(), exerciseHistoryList.get(j)
								.getListActivityString()));
					}

					// The outer activity is used as the context rather than c.
					return new ActivitiesPinnedSectionListAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, listActivities);
				}
			};
		}

		public AdapterView.OnItemClickListener createOnItemClickListener(final Context c) {
			return new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					SectionAdapter adapter = (SectionAdapter) adapterView.getAdapter();
					// Each section adds one header row above its items, so idx + 1 headers come
					// before this row: with rows [H0, a0, a1, H1, a2], position 4 is in section 1
					// and maps to item 4 - 2 = 2.
					int idx = adapter.getSectionIndexAtPosition(position);
					int detail_position = position - (idx + 1);

					ExerciseHistoryItem item = exerciseHistoryList.get(detail_position);

					try {
						// With no user, a UserInfo is built from friend for the detail screen.
						UserInfo userInfoForSend = ((user == null) ? new UserInfo(friend) : user.getUserInfo());
						// startMonth is 1-based here, since it indexes MONTH_NAMES after
						// subtracting one.
						Factory.getApplication().showExerciseHistoryDetailAcitivityFromProfile(c, item, DisplayConstants.MONTH_NAMES[item.startMonth - 1], userInfoForSend, false, false);
					} catch (Exception e) {
					}

				}

			};
		}// #createOnItemClickListener

	} // #AdapterUtils

	/**
	 * Binds time, activity and duration strings into profile_activity_row, keeping the looked-up
	 * views in a ViewHolder tag.
	 */
	class ActivitiesPinnedSectionListAdapter extends ArrayAdapter<Item> {

		private final Context context;
		private final List<Item> list;

		public ActivitiesPinnedSectionListAdapter(Context context, int resource, int textViewResourceId, List<Item> objects) {
			super(context, resource, textViewResourceId, objects);
			this.context = context;
			list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row;
			ViewHolder viewHolder;

			// A new row gets its ViewHolder tag here; a recycled row reuses the tag stored on it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				row = ViewPageAdapterFriends.this.inflater.inflate(R.layout.profile_activity_row, null, false);
				viewHolder.txtTime = (TextView) row.findViewById(R.id.txtTime);
				viewHolder.txtExercise = (TextView) row.findViewById(R.id.txtExercise);
				viewHolder.duration = (TextView) row.findViewById(R.id.duration);

				row.setTag(viewHolder);
			} else {
				row = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Start: Binding the data
			viewHolder.txtTime.setText(list.get(position).time);
			viewHolder.txtExercise.setText(list.get(position).activity);
			String formattedDurationString = list.get(position).duration;
			// Example: "1hr 20min" becomes "1<font color='#000000'>hr</font> 20<font
			// color='#000000'>min</font>", so the units render in black and the numbers keep the
			// row's colour.
			formattedDurationString = formattedDurationString.replace("hr", "<font color='#000000'>hr</font>");
			formattedDurationString = formattedDurationString.replace("min", "<font color='#000000'>min</font>");

			viewHolder.duration.setText(Html.fromHtml(formattedDurationString));

			return row;
		}
	}

	/**
	 * Three display strings for one activity row, taken from an ExerciseHistoryItem.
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
	 * Caches the three row views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView txtTime;
		TextView txtExercise;
		TextView duration;

	}

}
