/*
 * Builds the three pages of a coworker profile pager: stats at position 0, medals at 1 and
 * activity history at 2. Each page is a fresh copy of one layout, and only one of its content
 * views is shown. instantiateItem picks an init method by position. Each init method writes shared
 * fields (grdMedals, medals, the stats rows and buttons), so the expand and collapse methods and
 * the inner grid adapter act on the page built most recently. The activity page groups exercise
 * history into day sections through AdapterUtils, and its scroll listener asks the hosting
 * CoworkerProfileActivity for more data. The scroll listeners enable that activity's refresh
 * layout only while their list is at its top, and medal images load asynchronously through
 * Universal Image Loader.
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
import com.zaltato.client.android.activities.CoworkerProfileActivity;
import com.zaltato.client.android.activities.MedalDetailActivity;
import com.zaltato.client.android.components.MyScrollView;
import com.zaltato.client.android.components.SectionAdapter;
import com.zaltato.client.android.components.SectionListView;
import com.zaltato.client.android.components.TextProgressBar;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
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
 * Most fields are filled by the page init methods rather than the constructor, so they stay null
 * until the matching page has been instantiated. For example, the expand and collapse methods need
 * the stats page at position 0 to exist first.
 */
public class ViewPageAdapterCoworkers extends PagerAdapter {

    /**
     * These rows and buttons belong to this adapter instance. expand and collapse always act on
     * its most recently built stats page.
     */
    TableRow tableRowNext2;
    ImageButton plusBtnTodays;
    TableRow tableRowToday2;
    TableRow tableRowToday4;
    TableRow tableRowToday6;
    ImageButton plusBtnWeekly;
    TableRow tableRowWeekly2;
    TableRow tableRowWeekly4;
    TableRow tableRowWeekly6;
    ImageButton plusMonthlyBtn;
    TableRow tableRowMonthly2;
    TableRow tableRowMonthly4;
    TableRow tableRowMonthly6;
    /**
     * Set by the constructor. Section indexes and click lookups in this instance read the list
     * passed to it.
     */
    ArrayList<ExerciseHistoryItem> exerciseHistoryList;
    TableRow tableRowNext1;
    TableRow tableRowToday1;
    TableRow tableRowToday3;
    TableRow tableRowToday5;
    TableRow tableRowWeekly1;
    TableRow tableRowWeekly3;
    TableRow tableRowWeekly5;
    TableRow tableRowMonthly1;
    TableRow tableRowMonthly3;
    TableRow tableRowMonthly5;
    ImageButton plusNextBtn;
    ViewPageAdapter mAdapter;
    MedalsGridAdapter medalsGridAdapter;
    ArrayList<Medal> medals;
    GridView grdMedals;
    Context context;
    LevelInfo levelInfo;
    /**
     * Built in initProfileMedals before the grid adapter is created there, so the grid's getView
     * finds these options already set.
     */
    DisplayImageOptions medalImageLoaderDefaultOptions;
    User user;
    TextView txtTabBarItemMedals;
    TextView txtTabBarItemActivity;
    TextView txtTabBarItemStats;
    TextView txtTabBarItemRewards;
    Coworkers friend;
    String webLocationOfImages;
    Activity activity;
    /**
     * Only statsHighlight starts true. In this class each flag changes only inside its matching
     * highlight method, and that method is called only when its flag is already true.
     */
    boolean medalsHighlight = false;
    boolean activityHighlight = false;
    boolean statsHighlight = true;
    boolean isGMTTextLoaded = false;
    boolean isOwnProfile;
    int currentVisibleItem = 0;
    /**
     * Filled once in the constructor from the activity's default display; getView sizes medal
     * images from its widthPixels.
     */
    DisplayMetrics dm = new DisplayMetrics();
    LayoutInflater inflater;
    /**
     * Click handler for the medal grid. The row indexes the medals field directly, because
     * MedalsGridAdapter.getItem returns null. An out-of-range row throws, and the exception is
     * logged instead of opening the detail screen.
     */
    private AdapterView.OnItemClickListener grdMedalsItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int row, long arg3) {
            try {
                Medal medal = medals.get(row);
                showMedalDetail(medal);
            } catch (Exception ex) {
                Log.e("Zaltato", "" + ex.getMessage());
            }
        }
    };

    /**
     * Display metrics are read once here, so image sizing later uses the width at construction
     * time. The activity supplies the window manager here and later the inflater, resources and
     * application. The scroll listeners separately cast the Context to CoworkerProfileActivity, so
     * the Context must be that activity.
     */
    public ViewPageAdapterCoworkers(Context c, Activity activity, LevelInfo levelInfo, boolean isOwnProfile, User user, String webLocationOfImages, Coworkers friend, ArrayList<ExerciseHistoryItem> exerciseHistoryList) {
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.levelInfo = levelInfo;
        this.isOwnProfile = isOwnProfile;
        this.user = user;
        this.webLocationOfImages = webLocationOfImages;
        this.friend = friend;
        this.exerciseHistoryList = exerciseHistoryList;
    }

    /**
     * Only updates the flags. Unlike the other two highlight methods it leaves daysCountLayout
     * alone, and initProfileActivities makes that row visible right after this call.
     */
    private void highlightActivityTab(View v) {

        medalsHighlight = false;
        activityHighlight = true;
        statsHighlight = false;
    }

    /**
     * Hides the days count row, which only the activity page shows. The view passed in must be a
     * page layout that contains daysCountLayout, or the lookup yields null and the call throws.
     */
    private void highlightMedalsTab(View v) {

        medalsHighlight = true;
        activityHighlight = false;
        statsHighlight = false;

        LinearLayout daysCountLayout = (LinearLayout) v.findViewById(R.id.daysCountLayout);
        daysCountLayout.setVisibility(View.GONE);

    }

    /**
     * Same as highlightMedalsTab apart from the flags it sets. It is called near the end of
     * initProfileStats, inside that method's try block.
     */
    private void highlightStatsTab(View v) {

        medalsHighlight = false;
        activityHighlight = false;
        statsHighlight = true;

        LinearLayout daysCountLayout = (LinearLayout) v.findViewById(R.id.daysCountLayout);
        daysCountLayout.setVisibility(View.GONE);

    }

    /**
     * Sets up the activity page. A null history list throws on size(); the first catch swallows
     * this, so no adapter or click listener is set, and the second catch then shows the no-data
     * message.
     */
    private void initProfileActivities(View v) {


        LinearLayout lstStats = (LinearLayout) v.findViewById(R.id.lstStats);
        grdMedals = (GridView) v.findViewById(R.id.grdMedals);
        SectionListView lstActivity = (SectionListView) v.findViewById(R.id.lstActivity);

        TextView txtNoDataMessage = (TextView) v.findViewById(R.id.txtNoDataMessage);

        try {

            // An empty list gets no section adapter, so the scroll listener that drives loading
            // more is not attached either.
            if (exerciseHistoryList.size() > 0) {
                lstActivity.setAdapter(new AdapterUtils(exerciseHistoryList).createSectionAdapter(activity));
                lstActivity.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView listView, int scrollState) {

                    }

                    // Copies the first visible row into the host activity and enables its refresh
                    // layout only when row 0 is first. It requests the next page when the last row
                    // is on screen, e.g. first 10 + 5 visible == 15 total. The isLoading and
                    // isDataAvailable checks stop repeated scroll events from starting a second
                    // load.
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        ((CoworkerProfileActivity) context).currentVisibleItem = firstVisibleItem;

                        if (firstVisibleItem == 0) {
                            ((CoworkerProfileActivity) context).refreshLayout.setEnabled(true);
                        } else {
                            ((CoworkerProfileActivity) context).refreshLayout.setEnabled(false);
                        }

                        // load the next page once the end of the list is visible
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !((CoworkerProfileActivity) context).isLoading && ((CoworkerProfileActivity) context).isDataAvailable) {
                            ((CoworkerProfileActivity) context).callLoadMoreTask();
                        }

                    }
                });
            }

            // A second AdapterUtils is built over the same list and recomputes the same grouping.
            // Its listener maps positions back to exerciseHistoryList indexes.
            if (exerciseHistoryList != null) {
                lstActivity.setOnItemClickListener(new AdapterUtils(exerciseHistoryList).createOnItemClickListener(context));
            }
        } catch (Exception ex) {
            //No Activity Present to display
        }


        if (this.activityHighlight) {
            highlightActivityTab(v);
        }

        // The text is set before the visibility decision below, so it is seen only when the list
        // is empty or an exception occurs.
        txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_download_activity, this.activity.getApplicationContext()));
        grdMedals.setVisibility(View.GONE);
        lstStats.setVisibility(View.GONE);

        try {

            if (exerciseHistoryList.size() > 0) {

                // Both branches show the days count row; only the list and the no-data message
                // trade places.
                LinearLayout daysCountLayout = (LinearLayout) v.findViewById(R.id.daysCountLayout);
                daysCountLayout.setVisibility(View.VISIBLE);

                lstActivity.setVisibility(View.VISIBLE);
                txtNoDataMessage.setVisibility(View.GONE);
            } else {

                LinearLayout daysCountLayout = (LinearLayout) v.findViewById(R.id.daysCountLayout);
                daysCountLayout.setVisibility(View.VISIBLE);


                lstActivity.setVisibility(View.GONE);
                txtNoDataMessage.setVisibility(View.VISIBLE);
                txtNoDataMessage.bringToFront();
            }
        } catch (Exception ex) {
            // Reached when exerciseHistoryList is null, since size() throws on it.
            lstActivity.setVisibility(View.GONE);
            txtNoDataMessage.setVisibility(View.VISIBLE);
            txtNoDataMessage.bringToFront();
        }

        // Runs after both try blocks, so the GMT button and offset are set up even when there is
        // no history.
        setGMTText(v);
    }

    /**
     * Shows the grid with a loading message, then replaces the message once the medal list is
     * known. On the own profile the medals come from Factory.getUser(); otherwise they come from
     * the user given to the constructor. With neither, the list stays empty and the no-medals text
     * shows.
     */
    private void initProfileMedals(View v) {

        LinearLayout lstStats = (LinearLayout) v.findViewById(R.id.lstStats);
        grdMedals = (GridView) v.findViewById(R.id.grdMedals);
        grdMedals.setOnItemClickListener(grdMedalsItemClicked);

        SectionListView lstActivity = (SectionListView) v.findViewById(R.id.lstActivity);
        lstStats.setVisibility(View.GONE);
        grdMedals.setVisibility(View.VISIBLE);
        lstActivity.setVisibility(View.GONE);
        TextView txtNoDataMessage = (TextView) v.findViewById(R.id.txtNoDataMessage);

        // Cached in memory and on disk; an empty URI or a failed load shows the small no-image
        // medal.
        this.medalImageLoaderDefaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_image_medal_small)
                .showImageOnFail(R.drawable.no_image_medal_small)
                .build();

        // Must follow the grdMedals assignment above, because makeAdjustmentsForLargeScreen works
        // on that field.
        if (ScreenHelper.isLargeScreen(context)) {
            makeAdjustmentsForLargeScreen();
        }


        // The grid loads no extra pages; its listener only limits the refresh layout to the moment
        // the first row is at the top.
        grdMedals.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem == 0) {
                    ((CoworkerProfileActivity) context).refreshLayout.setEnabled(true);
                } else {
                    ((CoworkerProfileActivity) context).refreshLayout.setEnabled(false);
                }

            }
        });
        // A fresh list on each build, so medals from an earlier build are dropped. The grid
        // adapter and the click handler both read this field.
        medals = new ArrayList<Medal>();
        txtNoDataMessage.setText(Funcs.getValueFromString(R.string.PA_Loadingmedals, context.getApplicationContext()));

        txtNoDataMessage.setVisibility(View.VISIBLE);


        try {

            if (isOwnProfile == true) {
                medals.addAll(Factory.getUser().getMedals());
            } else if (user != null) {
                medals = new ArrayList<Medal>();
                medals.addAll(user.getMedals());
            }

            if (medals.size() > 0) {
                txtNoDataMessage.setVisibility(View.GONE);
                // drop adjacent duplicate medals
                Medal previousMedal = medals.get(0);
                // A medal is removed only when compareTo reports it equal to the last one kept, so
                // only runs of equal neighbours collapse. j steps back after a removal so the
                // element shifted into slot j is checked too. Example: A, A, B, A becomes A, B, A,
                // because the last A is compared with B.
                for (int j = 1; j < medals.size(); j++) {
                    if (previousMedal.compareTo(medals.get(j)) == 0) {
                        medals.remove(j);
                        j--;
                    } else {
                        previousMedal = medals.get(j);
                    }
                }

                // MedalsGridAdapter ignores its Context argument; it reads medals, grdMedals,
                // inflater and the image options from this outer instance.
                medalsGridAdapter = new MedalsGridAdapter(this.activity);
                grdMedals.setAdapter(medalsGridAdapter);

            } else {

                txtNoDataMessage.setVisibility(View.VISIBLE);
                txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_no_medals, this.activity.getApplicationContext()));

            }

            // When this runs, the download text replaces whichever message was set above, and the
            // days count row is hidden.
            if (this.medalsHighlight) {
                txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_download_medals, this.activity.getApplicationContext()));
                highlightMedalsTab(v);
            }


            lstStats.setVisibility(View.GONE);
            lstActivity.setVisibility(View.GONE);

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
        } catch (Exception ex) {
            // Reached when loading the medals throws, for example when addAll receives a null
            // collection. The message then switches to the no-medals text.
            if (ex != null) {
                if (ex.getMessage() != null) {
                    Log.e("NexTrack", "" + ex.getMessage());
                }
            }

            txtNoDataMessage.setVisibility(View.VISIBLE);
            txtNoDataMessage.setText(Funcs.getValueFromString(R.string.friends_profile_no_medals, this.activity.getApplicationContext()));
        }
    }

    /**
     * Rebuilds the stats block: lstStats is emptied, a fresh layout_profile_status is added, and
     * its rows and buttons are stored in fields for the expand and collapse methods. The values
     * come from levelInfo. Any exception is logged and skips every remaining step, including the
     * visibility switch at the end.
     */
    private void initProfileStats(View view) {

        LinearLayout lstStats = (LinearLayout) view.findViewById(R.id.lstStats);
        grdMedals = (GridView) view.findViewById(R.id.grdMedals);
        SectionListView lstActivity = (SectionListView) view.findViewById(R.id.lstActivity);
        TextView txtNoDataMessage = (TextView) view.findViewById(R.id.txtNoDataMessage);

        try {

            // The LevelInfo loaded here stays in the field, so later stats pages reuse it without
            // reading the user again. If this is not the own profile and user is null, this throws
            // and the catch logs it.
            if (levelInfo == null) {
                if (isOwnProfile) {
                    levelInfo = Factory.getUser().getLevelInfo();
                } else {
                    levelInfo = user.getLevelInfo();
                }
            }

            // Emptied so the status layout added below is its only child.
            lstStats.removeAllViews();

            // display the progress bar

            LayoutInflater layoutInflater = activity.getLayoutInflater();
            final View layout = layoutInflater.inflate(R.layout.layout_profile_status, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            final MyScrollView myScrollView = (MyScrollView) layout.findViewById(R.id.profile_stats_list);
            // MyScrollView reports whether it is at its top; only then is the host's refresh
            // layout enabled. The cast requires the context to be a CoworkerProfileActivity.
            myScrollView.setOnScrollListener(new MyScrollView.ScrollViewListener() {

                @Override
                public void OnTopReachedListener(boolean isTop) {

                    if (isTop)
                        ((CoworkerProfileActivity) context).refreshLayout.setEnabled(true);
                    else
                        ((CoworkerProfileActivity) context).refreshLayout.setEnabled(false);
                }
            });
            lstStats.addView(layout);


            tableRowNext1 = (TableRow) layout.findViewById(R.id.tableRowNext1);
            tableRowNext2 = (TableRow) layout.findViewById(R.id.tableRowNext2);


            tableRowToday1 = (TableRow) layout.findViewById(R.id.tableRowToday1);
            tableRowToday2 = (TableRow) layout.findViewById(R.id.tableRowToday2);
            tableRowToday3 = (TableRow) layout.findViewById(R.id.tableRowToday3);
            tableRowToday4 = (TableRow) layout.findViewById(R.id.tableRowToday4);
            tableRowToday5 = (TableRow) layout.findViewById(R.id.tableRowToday5);
            tableRowToday6 = (TableRow) layout.findViewById(R.id.tableRowToday6);

            tableRowWeekly1 = (TableRow) layout.findViewById(R.id.tableRowWeekly1);
            tableRowWeekly2 = (TableRow) layout.findViewById(R.id.tableRowWeekly2);
            tableRowWeekly3 = (TableRow) layout.findViewById(R.id.tableRowWeekly3);
            tableRowWeekly4 = (TableRow) layout.findViewById(R.id.tableRowWeekly4);
            tableRowWeekly5 = (TableRow) layout.findViewById(R.id.tableRowWeekly5);
            tableRowWeekly6 = (TableRow) layout.findViewById(R.id.tableRowWeekly6);

            tableRowMonthly1 = (TableRow) layout.findViewById(R.id.tableRowMonthly1);
            tableRowMonthly2 = (TableRow) layout.findViewById(R.id.tableRowMonthly2);
            tableRowMonthly3 = (TableRow) layout.findViewById(R.id.tableRowMonthly3);
            tableRowMonthly4 = (TableRow) layout.findViewById(R.id.tableRowMonthly4);
            tableRowMonthly5 = (TableRow) layout.findViewById(R.id.tableRowMonthly5);
            tableRowMonthly6 = (TableRow) layout.findViewById(R.id.tableRowMonthly6);


            // Each plus button decides by checking one row of its group: Next checks row 1, and
            // the other three check row 2. Rows 1, 3 and 5 of the today, weekly and monthly groups
            // are never hidden by this class.
            plusNextBtn = (ImageButton) layout.findViewById(R.id.plusBtnNext);
            plusNextBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (tableRowNext1.getVisibility() == View.VISIBLE) {
                        collapseNext();
                    } else {
                        expandNext();
                    }
                }
            });

            plusBtnTodays = (ImageButton) layout.findViewById(R.id.plusBtnTodays);
            plusBtnTodays.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (tableRowToday2.getVisibility() == View.VISIBLE) {
                        collapseDaily();
                    } else {
                        expandDaily();
                    }
                }

            });

            plusBtnWeekly = (ImageButton) layout.findViewById(R.id.plusBtnWeekly);
            plusBtnWeekly.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (tableRowWeekly2.getVisibility() == View.VISIBLE) {
                        collapseWeekly();
                    } else {

                        expandWeekly();
                    }
                }

            });


            plusMonthlyBtn = (ImageButton) layout.findViewById(R.id.plusBtnMonthly);
            plusMonthlyBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (tableRowMonthly2.getVisibility() == View.VISIBLE) {
                        collapseMonthly();
                    } else {

                        expandMonthly();
                    }
                }

            });

            setProfileInfoButtonListener(layout);

            // Must run after every row and button above is looked up, because each collapse method
            // dereferences them. Every section therefore starts collapsed with the expand icon.
            collapseNext();
            collapseDaily();
            collapseWeekly();
            collapseMonthly();


            TextProgressBar progress = (TextProgressBar) layout.findViewById(R.id.progressBarForExpandableView);
            progress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.my_progress));

            int beginningPointsThisLevel = levelInfo.beginningPointsThisLevel;
            int beginningPointsNextLevel = levelInfo.beginningPointsNextLevel;

            int pointsToNextLevel = levelInfo.pointsToNextLevel;


            // Example: this level starts at 1000 and the next at 2500, with 400 points still
            // needed. max is 1500 and progress is 1100, shown as "1,100 / 1,500 XP".
            int max = beginningPointsNextLevel -
                    beginningPointsThisLevel;
            // A next-level start of 0 or below is treated as the top level, so the bar is shown
            // full at 100 of 100 with the max-XP message.
            if (beginningPointsNextLevel > 0) {

                // %,d groups digits by the default locale, e.g. 1,100 in English.
                progress.setText(Funcs.concactString(String.format("%,d", (max - pointsToNextLevel)), " / ",
                        String.format("%,d", (max)), " XP"));
                progress.setMax(max);
                progress.setProgress(max - pointsToNextLevel);
            } else {
                progress.setText(Funcs.getValueFromString(R.string.friends_profile_max_xp_msg, this.activity.getApplicationContext()));
                progress.setMax(100);
                progress.setProgress(100);
                progress.setTextsize(14);
            }

            progress.setTextColor(Color.WHITE);
            TextView txtNext1 = (TextView) layout
                    .findViewById(R.id.txtNext1);
            TextView txtNext2 = (TextView) layout
                    .findViewById(R.id.txtNext2);


            TextView txtTodaysXP = (TextView) layout.findViewById(R.id.txtTodaysXP);
            TextView txtYesterdaysXP = (TextView) layout.findViewById(R.id.txtYesterdaysXP);
            TextView txtTodaysTimeNexercised = (TextView) layout.findViewById(R.id.txtTodaysTimeNexercised);
            TextView txtYesterdaysTimeNexercised = (TextView) layout.findViewById(R.id.txtYesterdaysTimeNexercised);
            TextView txtTodaysDistanceTravelled = (TextView) layout.findViewById(R.id.txtTodaysDistanceTravelled);
            TextView txtYesterdaysDistanceTravelled = (TextView) layout.findViewById(R.id.txtYesterdaysDistanceTravelled);

            TextView txtThisWeekXP = (TextView) layout.findViewById(R.id.txtThisWeekXP);
            TextView txtLastWeekXP = (TextView) layout.findViewById(R.id.txtLastWeekXP);
            TextView txtThisWeekTimeNexercised = (TextView) layout.findViewById(R.id.txtThisWeekTimeNexercised);
            TextView txtLastWeekTimeNexercised = (TextView) layout.findViewById(R.id.txtLastWeekTimeNexercised);
            TextView txtThisWeekDistanceTravelled = (TextView) layout.findViewById(R.id.txtThisWeekDistanceTravelled);
            TextView txtLastWeekDistanceTravelled = (TextView) layout.findViewById(R.id.txtLastWeekDistanceTravelled);

            TextView txtThisMonthXP = (TextView) layout.findViewById(R.id.txtThisMonthXP);
            TextView txtLastMonthXP = (TextView) layout.findViewById(R.id.txtLastMonthXP);
            TextView txtThisMonthTimeNexercised = (TextView) layout.findViewById(R.id.txtThisMonthTimeNexercised);
            TextView txtLastMonthTimeNexercised = (TextView) layout.findViewById(R.id.txtLastMonthTimeNexercised);
            TextView txtThisMonthDistanceTravelled = (TextView) layout.findViewById(R.id.txtThisMonthDistanceTravelled);
            TextView txtLastMonthDistanceTravelled = (TextView) layout.findViewById(R.id.txtLastMonthDistanceTravelled);

            // Negative estimates show the N/A text instead of a number.
            if (levelInfo.estimatedWorkoutsToNextLevel < 0) {
                txtNext1.setText(Funcs.getValueFromString(R.string.text_na, this.activity.getApplicationContext()));
            } else {
                setTextOnTextView(txtNext1, levelInfo.estimatedWorkoutsToNextLevel);
            }

            if (levelInfo.averagePointsPerWorkout < 0) {
                txtNext2.setText(Funcs.getValueFromString(R.string.text_na, this.activity.getApplicationContext()));
            } else {
                setTextOnTextView(txtNext2, levelInfo.averagePointsPerWorkout);
            }

            setTextOnTextView(txtTodaysXP, levelInfo.todayXP);
            setTextOnTextView(txtYesterdaysXP, levelInfo.yesterdayXP);
            // Seconds are divided by 60 before getMinsInHHMM formats them. The String overload of
            // setTextOnTextView is chosen because that result is a String.
            setTextOnTextView(txtTodaysTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.todayActiveSeconds / 60));
            setTextOnTextView(txtYesterdaysTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.yesterdayActiveSeconds / 60));

            // Only the exact value English selects miles; any other value selects kilometres.
            String distance = PreferenceHelper.getStringPreference(activity, "displayPrefs",
                    "distance");

            if (distance.equals("English")) {

                // 1609.344 metres per mile. Example: 5000 m shows as 3.11 mi here, or as 5.00 km
                // in the branch below.
                setTextOnTextView(txtTodaysDistanceTravelled, (float) (levelInfo.todayDistanceMeters / 1609.344), "mi");
                setTextOnTextView(txtYesterdaysDistanceTravelled, (float) (levelInfo.yesterdayDistanceMeters / 1609.344), "mi");
                setTextOnTextView(txtThisWeekDistanceTravelled, (float) (levelInfo.thisWeekDistanceMeters / 1609.344), "mi");
                setTextOnTextView(txtLastWeekDistanceTravelled, (float) (levelInfo.lastWeekDistanceMeters / 1609.344), "mi");
                setTextOnTextView(txtThisMonthDistanceTravelled, (float) (levelInfo.thisMonthDistanceMeters / 1609.344), "mi");
                setTextOnTextView(txtLastMonthDistanceTravelled, (float) (levelInfo.lastMonthDistanceMeters / 1609.344), "mi");

            } else {

                setTextOnTextView(txtTodaysDistanceTravelled, (float) (levelInfo.todayDistanceMeters / 1000.0), "km");
                setTextOnTextView(txtYesterdaysDistanceTravelled, (float) (levelInfo.yesterdayDistanceMeters / 1000.0), "km");
                setTextOnTextView(txtThisWeekDistanceTravelled, (float) (levelInfo.thisWeekDistanceMeters / 1000.0), "km");
                setTextOnTextView(txtLastWeekDistanceTravelled, (float) (levelInfo.lastWeekDistanceMeters / 1000.0), "km");
                setTextOnTextView(txtThisMonthDistanceTravelled, (float) (levelInfo.thisMonthDistanceMeters / 1000.0), "km");
                setTextOnTextView(txtLastMonthDistanceTravelled, (float) (levelInfo.lastMonthDistanceMeters / 1000.0), "km");
            }


            setTextOnTextView(txtThisWeekXP, levelInfo.thisWeekXP);
            setTextOnTextView(txtLastWeekXP, levelInfo.lastWeekXP);
            setTextOnTextView(txtThisWeekTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.thisWeekActiveSeconds / 60));
            setTextOnTextView(txtLastWeekTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.lastWeekActiveSeconds / 60));

            setTextOnTextView(txtThisMonthXP, levelInfo.thisMonthXP);
            setTextOnTextView(txtLastMonthXP, levelInfo.lastMonthXP);
            setTextOnTextView(txtThisMonthTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.thisMonthActiveSeconds / 60));
            setTextOnTextView(txtLastMonthTimeNexercised, levelInfo.getMinsInHHMM(levelInfo.lastMonthActiveSeconds / 60));


            // statsHighlight starts true, so unless it has been changed this hides the days count
            // row on the stats page.
            if (this.statsHighlight) {
                highlightStatsTab(view);
            }


            // Reached only when nothing above has thrown. After an exception, every view keeps the
            // visibility it had at that point.
            lstStats.setVisibility(View.VISIBLE);
            txtNoDataMessage.setVisibility(View.GONE);
            grdMedals.setVisibility(View.GONE);
            lstActivity.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e("NexTrack", "" + ex.getMessage());

        }

    }

    /**
     * Four medal columns on large screens. A failure, such as grdMedals still being null, is
     * swallowed and the layout's column count stays.
     */
    private void makeAdjustmentsForLargeScreen() {
        try {
            grdMedals.setNumColumns(4);
        } catch (Exception ex) {

        }
    }

    /**
     * Wires the GMT info button to a dialog and fills txtGMT from the user's offset.
     */
    private void setGMTText(View v) {
        isGMTTextLoaded = true;
        ImageButton imgBtnFriendGMT = (ImageButton) v.findViewById(R.id.infoGMT);
        imgBtnFriendGMT.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                showInfoDialog(MessagesConstants.GMT_INFO);

            }
        });

        try {
            TextView txtGMT = (TextView) v.findViewById(R.id.txtGMT);
            // Any exception here, for example from a null user, leaves txtGMT with its layout
            // text.
            txtGMT.setText(Funcs.getOffsetValue(user.getUserInfo().offset));

        } catch (Exception e) {

        }

    }


    /**
     * Two decimals plus the unit, e.g. 3.1069 with "mi" becomes "3.11 mi" and 0 with "km" becomes
     * "0.00 km". Exceptions, such as a null TextView, are swallowed.
     */
    private void setTextOnTextView(TextView textView, float value, String unit) {
        try {
            DecimalFormat df = new DecimalFormat("#0.00");
            textView.setText(df.format(value) + " " + unit);
        } catch (Exception e) {
        }
    }

    /**
     * Grouped by the default locale, e.g. 12345 shows as "12,345" in English.
     */
    private void setTextOnTextView(TextView textView, int value) {
        try {
            textView.setText(String.format("%,d", value));

        } catch (Exception e) {
        }
    }

    private void setTextOnTextView(TextView textView, String value) {
        try {
            textView.setText(value);

        } catch (Exception e) {
        }
    }

    /**
     * Shared by the GMT and scoring info buttons. The dialog closes through its OK button, the
     * back key or a touch outside it.
     */
    private void showInfoDialog(String body) {

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity);
        aBuilder.setCancelable(true);
        aBuilder.setMessage(body);
        aBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dlg = aBuilder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * putExtra accepts Medal only because it is Parcelable or Serializable; the receiving activity
     * has to read it under the same "medal" key.
     */
    private void showMedalDetail(Medal medal) {

        Intent intent = new Intent(context, MedalDetailActivity.class);
        intent.putExtra("medal", medal);
        context.startActivity(intent);
    }

    /**
     * Hides the even rows and shows the expand icon. Like the other collapse and expand methods,
     * this throws on null fields if called before initProfileStats has run.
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
     * Next differs from the other groups: both of its rows hide, so its button checks row 1 to
     * decide.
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
     * The object is the View that instantiateItem returned, so it can be removed from the pager
     * directly.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }

    /**
     * Inverse of collapseDaily: shows the even rows and switches to the collapse icon.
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

    /**
     * Matches the three positions instantiateItem handles.
     */
    @Override
    public int getCount() {
        return 3;
    }

    protected DataLayer getDataLayer() {
        // The cast requires the activity's Application to be a ZaltatoApplication.
        return ((ZaltatoApplication) activity.getApplication()).getDataLayerInstance();
    }

    /**
     * Each position gets a freshly inflated copy of the same layout; the init method hides the
     * content views that page does not use. The view is both added to the pager and returned as
     * the key for isViewFromObject.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;

        v = inflater.inflate(R.layout.friends_profile_pager_layout, null);
        switch (position) {
            case 0:
                initProfileStats(v);
                break;
            case 1:
                initProfileMedals(v);
                break;
            case 2:
                initProfileActivities(v);
                break;
        }
        ((ViewPager) container).addView(v);
        return v;
    }

    /**
     * Identity check, since instantiateItem returns the page view itself as its key.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((View) arg1);
    }

    /**
     * Logs an analytics event tagged with the profile source, then shows the scoring text from the
     * data layer's app settings.
     */
    public void setProfileInfoButtonListener(View layout) {
        ((ImageView) layout.findViewById(R.id.profile_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HashMap<String, String> dataDictionary = new HashMap<String, String>();
                dataDictionary.put("source", "Friend Profile");
                FlurryHelper.logEvent("A:InformationTapped", dataDictionary);
                showInfoDialog(getDataLayer().getAppSettings().ScoringInfo);
            }
        });

    }

    /**
     * Grid adapter over the outer medals list. Each cell shows a medal image, its name, and an
     * award count when the count is positive.
     */
    public class MedalsGridAdapter extends BaseAdapter {

        public MedalsGridAdapter(Context c) {

        }

        @Override
        public int getCount() {
            return medals != null ? medals.size() : 0;
        }

        /**
         * Returns null and shows a short toast. grdMedalsItemClicked indexes medals itself and
         * does not call this.
         */
        @Override
        public Object getItem(int position) {

            Funcs.showShortToast("Item clicked", activity);

            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses convertView when given. The ImageView tag records which picture link the cell
         * currently wants, so late image loads can be matched to it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            final Medal medal = medals.get(position);
            if (view == null) {
                view = inflater.inflate(R.layout.component_medal_item, grdMedals, false);
            }

            try {

                final ImageView imgItem = (ImageView) view.findViewById(R.id.imgMedalGridItem);
                TextView txtItem = (TextView) view.findViewById(R.id.txtMedalGridItem);
                TextView txtItemCount = (TextView) view.findViewById(R.id.txtMedalTimeAwarded);
                // The base location and the image link are joined with no separator, so any slash
                // has to come from one of them.
                String pictureLink = webLocationOfImages + medal.imageLink;
                String itemHeading = medal.displayName;

                // A count of zero or below hides the badge. Because recycled cells can keep an old
                // badge, every call sets its visibility explicitly.
                if (medal.timesAwarded <= 0) {
                    txtItemCount.setVisibility(View.GONE);
                } else {
                    txtItemCount.setText(medal.timesAwarded + "");
                    txtItemCount.setVisibility(View.VISIBLE);
                }
                txtItem.setText(itemHeading);
                Log.d("NexTrack", "Getting: " + pictureLink);
                imgItem.setTag(pictureLink);


                // a quarter of the screen width, scaled down a little
                int sideLengthOfPicture = (int) ((dm.widthPixels * 0.25F) * 0.8F);
                // On a 1080-pixel-wide display the side is 1080 * 0.25 * 0.8 = 216 pixels,
                // requested as a square.
                ImageSize sizeOfPicture = new ImageSize(sideLengthOfPicture,
                                                               sideLengthOfPicture);
                // The load is asynchronous, and its callbacks update imgItem, which may have been
                // recycled for another medal in the meantime.
                ImageLoader.getInstance().loadImage(pictureLink, sizeOfPicture, medalImageLoaderDefaultOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                        // only apply the bitmap if the view still shows this medal
                        if (imgItem.getTag() != null) {
                            // A recycled cell gets a new tag in getView, so a finished load for an
                            // older link no longer matches and is dropped.
                            if (imgItem.getTag().equals(arg0)) {
                                imgItem.setImageBitmap(arg2);

                            }
                        } else {
                            // A cell with no tag falls back to the no-image medal.
                            imgItem.setImageResource(R.drawable.no_image_medal_small);
                        }

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                        imgItem.setImageResource(R.drawable.no_image_medal_small);

                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                        // A loading placeholder appears until the bitmap or the failure image
                        // replaces it.
                        imgItem.setImageResource(R.drawable.loading_image_medal);

                    }
                });


                // Wrap-content cell parameters, so the grid sizes each cell from its contents.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                      ViewGroup.LayoutParams.WRAP_CONTENT));

            } catch (Exception ex) {
                Log.e("NexTrack", "" + ex.getMessage());
            }

            return view;
        }
    }

    /**
     * Row adapter for one day section of the activity list. Rows are inflated with the outer
     * inflater, and their three TextViews are cached in a ViewHolder stored as the row's tag.
     */
    class ActivitiesPinnedSectionListAdapter extends ArrayAdapter<Item> {

        private final Context context;
        private final List<Item> list;

        public ActivitiesPinnedSectionListAdapter(Context context, int resource, int textViewResourceId, List<Item> list) {
            super(context, resource, textViewResourceId, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder viewHolder = null;

            if (rowView == null) {
                viewHolder = new ViewHolder();
                rowView = inflater.inflate(R.layout.profile_activity_row, null, false);
                viewHolder.txtTime = (TextView) rowView.findViewById(R.id.txtTime);
                viewHolder.txtExercise = (TextView) rowView.findViewById(R.id.txtExercise);
                viewHolder.duration = (TextView) rowView.findViewById(R.id.duration);
                rowView.setTag(viewHolder);
            } else {
                // A recycled row already carries its ViewHolder, so the lookups are skipped.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtTime.setText(list.get(position).time);
            viewHolder.txtExercise.setText((list.get(position).activity));

            // Wraps each hr and min unit in black font tags and renders the result with
            // Html.fromHtml. For example, "1hr 20min" shows the numbers in the row's own colour
            // and the units in black.
            String duration = list.get(position).duration.replace("hr", "<font color='#000000'>hr</font>").replace("min", "<font color='#000000'>min</font>");
            viewHolder.duration.setText(Html.fromHtml(duration));

            return rowView;
        }

        private class ViewHolder {

            TextView txtTime;
            TextView txtExercise;
            TextView duration;
        }
    }

    /**
     * Splits the history into sections of consecutive items that share a start day. Example: dates
     * D1, D1, D2 give groups 2, groupChildCount [0, 2, 1], groupChildSumCount [0, 2, 3] and
     * groupDateText [D1, D2]. Items with the same day that are not next to each other form
     * separate sections.
     */
    public class AdapterUtils {

        /**
         * Number of sections, which is also the number of headers.
         */
        int groups;
        /**
         * Shifted by one: index 0 holds a leading 0, and index s + 1 holds the item count of
         * section s.
         */
        ArrayList<Integer> groupChildCount;
        /**
         * Index s holds the list index where section s starts.
         */
        ArrayList<Integer> groupChildSumCount;
        ArrayList<String> groupDateText;

        // groups consecutive items by their start day
        public AdapterUtils(ArrayList<ExerciseHistoryItem> masterList) {

            // The -1 sentinels make the first item open a new group, unless its start fields are
            // also -1. An empty list leaves groups at 0, with [0] in both count lists.
            int currentHeaderYear = -1;
            int currentHeaderMonth = -1;
            int currentHeaderDate = -1;
            int currentChildCount = 0;
            int currentChildSumCount = 0;
            groups = 0;

            groupChildCount = new ArrayList<Integer>();
            groupChildSumCount = new ArrayList<Integer>();
            groupDateText = new ArrayList<String>();

            try {
                for (ExerciseHistoryItem item : masterList) {
                    int year = item.startYear;
                    int month = item.startMonth;
                    int dayOfMonth = item.startDate;

                    if ((year == currentHeaderYear) && (month == currentHeaderMonth) && (dayOfMonth == currentHeaderDate)) {
                        ++currentChildCount;
                        ++currentChildSumCount;
                    } else {
                        // Opening a new group records the previous group's count and running total
                        // first, which produces the leading 0 and 0 entries.
                        ++groups;
                        currentHeaderYear = year;
                        currentHeaderMonth = month;
                        currentHeaderDate = dayOfMonth;
                        groupChildCount.add(currentChildCount);
                        groupChildSumCount.add(currentChildSumCount);
                        groupDateText.add(item.getDateHeading(""));
                        currentChildCount = 1;
                        ++currentChildSumCount;
                    }

                }
            } catch (Exception ex) {

            }

            // Closes the last group after the loop; this also runs when the loop stopped early on
            // an exception, leaving the groups found up to that point.
            groupChildCount.add(currentChildCount);
            groupChildSumCount.add(currentChildSumCount);
        }

        /**
         * One header string per section, in list order, shown with the section layout.
         */
        Adapter createMainSectionAdapter(Context context) {

            List<String> groupList = new ArrayList<String>();

            for (int i = 0; i < groups; i++) {
                groupList.add(groupDateText.get(i));
            }
            return new ArrayAdapter<String>(context, R.layout.section, groupList);
        }

        public AdapterView.OnItemClickListener createOnItemClickListener(final Context context) {

            return new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Each section adds one header row before its items, so the subtraction
                    // removes sectionIndex + 1 header rows. Example with D1, D1, D2: position 4 is
                    // in section 1, giving 4 - 2 = item 2.
                    SectionAdapter adapter = (SectionAdapter) parent.getAdapter();
                    int sectionIndex = adapter.getSectionIndexAtPosition(position);
                    ExerciseHistoryItem itemSelected = exerciseHistoryList.get(position - (sectionIndex + 1));
                    try {
                        UserInfo userInfo;
                        // With no user, a UserInfo is built from the friend instead.
                        if (user == null) {
                            userInfo = new UserInfo(friend, "");
                        } else {
                            userInfo = user.getUserInfo();
                        }
                        // startMonth is treated as 1-based, so January reads MONTH_NAMES[0]. An
                        // out-of-range month throws inside the try, and nothing opens.
                        Factory.getApplication().showExerciseHistoryDetailAcitivityFromProfile(context,
                                itemSelected, DisplayConstants.MONTH_NAMES[itemSelected.startMonth - 1], userInfo, false, false);
                    } catch (Exception ex) {

                    }
                }
            };
        }

        /**
         * Takes count entries starting at index start, so start + count must not pass the end of
         * the list.
         */
        Adapter createSectionAdapter(Context context, int start, int count) {

            List<Object> subjectList = new ArrayList<Object>();

            for (int i = start; i < start + count; i++) {
                subjectList.add(exerciseHistoryList.get(i).getListDisplayString());
            }
            return new ArrayAdapter<Object>(context, R.layout.content, subjectList);
        }

        public ListAdapter createSectionAdapter(final Context context) {


            return new SectionAdapter() {

                @Override
                public Adapter createMainSectionAdapter() {

                    return AdapterUtils.this.createMainSectionAdapter(context);
                }

                @Override
                public Adapter createSectionAdapter(int section) {


                    // With D1, D1, D2, section 1 reads count groupChildCount[2] = 1 and start
                    // groupChildSumCount[1] = 2, which selects item 2.
                    int itemCount = groupChildCount.get(section + 1).intValue();
                    int start = groupChildSumCount.get(section).intValue();

                    List<Item> subjectList = new ArrayList<Item>();

                    for (int i = start; i < start + itemCount; i++) {
                        subjectList.add(new Item(exerciseHistoryList.get(i).getListTimeString(), exerciseHistoryList.get(i).getListDurationString(), exerciseHistoryList.get(i).getListActivityString()));
                    }

                    // The rows come from ActivitiesPinnedSectionListAdapter.getView, which
                    // inflates its own row layout rather than the resource ids passed here.
                    return new ActivitiesPinnedSectionListAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, subjectList);

                }


            };
        }

    }

    /**
     * Holds the three display strings for one activity row, already formatted by
     * ExerciseHistoryItem.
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

}
