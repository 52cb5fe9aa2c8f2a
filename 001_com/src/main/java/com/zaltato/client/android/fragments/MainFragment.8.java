package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.facebook.ads.NativeAd;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddProfilePictureActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.ViewPageAdapter;
import com.zaltato.client.android.components.ProgressBarAnimation;
import com.zaltato.client.android.components.TextProgressBar;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.SummaryCard;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainFragment extends Fragment {

    /**
     * These are static, so every MainFragment instance shares the same inflater, user and user
     * info.
     */
    static LayoutInflater layoutInflater;
    static com.zaltato.client.android.entities.User user;
    static UserInfo userInfo;
    public static boolean showcard = false;
    Context context;
    double height;
    DisplayImageOptions imageLoaderDefaultOptions;
    DisplayImageOptions largeImageLoaderDefaultOptions;
    FragmentActivity mActivity;
    ViewPageAdapter mAdapter;
    ProfilePictureLoader profilePictureLoader;
    SummaryCard summaryCard;
    public int currentTab = 2;

    Animation animation = null;
    public boolean animateProgress = false;
    public boolean isUserLevelUp = false;
    public int userLastProgress = 0;
    public int prevLevel = 0;

    Winnings winning;




    /**
     * List adapter whose first three positions are fixed rows, followed by items.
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

        class TabFactory implements TabHost.TabContentFactory {

            private final Context mContext;

            public TabFactory(Context context) {
                mContext = context;
            }

            /**
             * Tabs act only as indicators. The ViewPager shows the pages, so each tab's content is
             * an empty view of zero size.
             */
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        private void AddTab(Context context, TabHost tabHost, TabHost.TabSpec tabSpec) {

            tabSpec.setContent(new TabFactory(context));
            tabHost.addTab(tabSpec);
        }

        /**
         * Fills an ad row from the feed item's native ad and does nothing when there is none.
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
                        // Draw the bitmap only if the view's tag still equals the loaded URL, so a
                        // late result can't overwrite a recycled row that now shows a different
                        // ad.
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
                // The double division keeps the width ratio, which int division would cut to 0 for
                // any cover wider than the screen. Example: a 1200x628 cover on a 1080x1920 screen
                // gives 1080/1200*628 = 565, under the 1920/3 = 640 cap, so 565 is kept.
                newHeight = Math.min(newHeight, screenHeight/3);
                holder.FBAdBannerImageround.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, newHeight));
                // The URL tag is set before loading so the listener below can tell whether this
                // view still wants this cover.
                holder.FBAdBannerImageround.setTag(adCoverImage.getUrl());

                ImageLoader.getInstance().displayImage(adCoverImage.getUrl(),
                        holder.FBAdBannerImageround,
                        largeImageLoaderDefaultOptions);

                // Decode the cover at the same size as the layout box set above.
                ImageSize targetSize = new ImageSize(screenWidth, newHeight);

                // This second load draws the sized bitmap over the one displayImage set, but only
                // while the tag still matches.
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
                    // The scale is cast to int for the star count, so a scale of 5.0 shows 5
                    // stars.
                    holder.FBAdRating.setNumStars((int)adStartRating.getScale());
                    holder.FBAdRating.setRating((float)adStartRating.getValue());
                }else{
                    holder.FBAdRating.setVisibility(View.GONE);
                }
                // Lets the ad handle taps on the whole container.
                activityFeed.nativeAd.registerViewForInteraction(holder.FBAdContainer);

                // The ad container replaces the banner, so only one of the two is visible.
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

        private SpannableString getSpannedText(String text,
                                               int color) {
            SpannableString spannedText = new SpannableString("" + text);
            spannedText.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(color)), 0, text.length(), 0);
            spannedText.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            return spannedText;
        }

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
         * Binds the profile row: name, avatar, level progress, level text and the tabbed
         * week/month pager.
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


            // A profile picture URL is used when present. Otherwise ProfilePictureLoader sets the
            // avatar.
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
            // The bar spans the current level and progress is the points earned inside it.
            // Example: level starts at 1000, next at 2500, 400 to go gives max 1500 and progress
            // 1100. If reading the level info throws, the start and end stay 0, so the max is 0.
            final int Maxvalue = endValue - beginVal;
            // The bar shows no text of its own. The XP message goes to xpInfo.
            mProgressBar1.setText("");
            mProgressBar1.setMax(Maxvalue);

            // animateProgress works once: it is cleared after the animation starts, so later
            // rebinds of this row draw the bar without animating.
            if(animateProgress){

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

                    // With two repeats the scale runs three times, about 1.5 s in all.
                    xpInfo.startAnimation(anim);
                    // Cleared so the level-up message and its animation play only once.
                    isUserLevelUp = false;
                }else{
                    xpInfo.setText(Funcs.concactString(setNumber(toBoundExp), Funcs.getValueFromString(R.string.MA_XPtoLevel, mActivity.getApplicationContext())));
                }

                // Animates over 5000 ms from userLastProgress to the new value. prevLevel is
                // passed along so the animation can take a level change into account.
                new ProgressBarAnimation(mProgressBar1, xpInfo, 5000, userLastProgress, user, prevLevel, mActivity.getApplicationContext())
                        .setProgress(Maxvalue - toBoundExp);

                animateProgress = false;

            } else {
                mProgressBar1.setProgress(Maxvalue - toBoundExp);
                // Remember what is shown now, so the next animated update starts from this value.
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
                    // State 0 and the "Timeline" origin are passed to the profile page.
                    args.putInt("state", 0);
                    args.putString("entered_from", "Timeline");
                    ((ContainerActivity)mActivity).navigateToProfilePage(args);

                }
            });

            // A new adapter is built each time the profile row is set up, with the current user
            // and summary card.
            mAdapter = new ViewPageAdapter(context,
                    MainFragment.this.user, MainFragment.this.summaryCard, mActivity);

            final TabHost mTabHost = (TabHost) currentView
                    .findViewById(android.R.id.tabhost);

            final ViewPager pager = (ViewPager) currentView
                    .findViewById(R.id.myViewPager);

            // The pager height comes from a fixed dimension rather than from its pages.
            pager.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.widget_main_week_page_height);

            pager.setAdapter(mAdapter);

            // Tabs must exist before setCurrentTab. Index 2 is "this week", the default of
            // currentTab.
            initialiseTabHost(context,mTabHost,pager);
            mTabHost.setCurrentTab(currentTab);

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    // Keep the tab strip in step when the user swipes pages.
                    mTabHost.setCurrentTab(arg0);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Any failure while reading or parsing the winning dates leaves currentTab as it was.
            try {
                winning = getWinningDetails();
                if(showcard && winning != null){
                    mAdapter.winningDate = winning.startTime;
                    Date thisDate = MainFragment.getStartDate(winning.startTime);
                    // getDay is the day of the week, 0 for Sunday to 6 for Saturday, not a week
                    // number.
                    int weekNumber = thisDate.getDay();
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, hence +1. It is padded to two digits, so March
                    // becomes "03".
                    String month = (calendar.get(Calendar.MONTH) + 1) + "";
                    if ((calendar.get(Calendar.MONTH) + 1) < 10)
                        month = "0" + (calendar.get(Calendar.MONTH) + 1);
                    String date = calendar.get(Calendar.YEAR) + "-" + month
                            + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " "
                            + calendar.get(Calendar.HOUR) + ":"
                            + calendar.get(Calendar.MINUTE) + ":"
                            + calendar.get(Calendar.SECOND);
                    Date currWeek = MainFragment.getStartDate(date);
                    // If the winning fell on an earlier weekday than today, or on the same day of
                    // the month, it is in this week (tab 2). Otherwise it is in last week (tab 1).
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

        private void initialiseTabHost(Context context,
                                       final TabHost mTabHost, final ViewPager pager) {
            mTabHost.setup();

            // Tab order is the page order: 0 last month, 1 last week, 2 this week, 3 this month.
            // The two listeners move tab and pager by the same index.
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
                    // Kept in the field so the chosen tab is restored the next time the row is
                    // built.
                    currentTab = mTabHost.getCurrentTab();
                    pager.setCurrentItem(currentTab);
                }
            });
        }

        private void setLayoutClickListener(Activity context,
                                            View currentView) {

            currentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap on this row opens the screen for adding a profile picture.
                    Intent goToAddProfile = new Intent(MyPinnedSectionListAdapter.this.context,AddProfilePictureActivity.class);
                    startActivity(goToAddProfile);
                }
            });

            }


        /**
         * Adds grouping separators for the default locale, e.g. 12345 becomes "12,345" in English.
         * If formatting throws, plain digits are used.
         */
        private String setNumber(int alpha)
        {
            String ret=alpha+"";
            try{
                ret=String.format("%,d", alpha);
            }catch(Exception e)
            {
                ret=alpha+"";
            }
            return ret;
        }

        /**
         * Positions 0 to 2 are fixed rows: icon row, section header, then profile row. Every later
         * position is a plain item.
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


    }

    private static class Item {
        public static final int ITEM = 0;
        public Item(int section,String header) {

        }
    }
}
