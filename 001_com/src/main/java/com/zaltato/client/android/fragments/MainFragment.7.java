package com.zaltato.client.android.fragments;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.ViewPageAdapter;
import com.zaltato.client.android.components.LoadMoreListView;
import com.zaltato.client.android.components.MySwipeRefreshLayout;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.EmailAddress;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.SummaryCard;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.plattysoft.leonids.ParticleSystem;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

/**
 * Hosts the timeline list. Feed state, the animation flags and the cached user are static, so
 * every instance shares them.
 */
public class MainFragment extends Fragment {

    private NxrActionBarMenuHelper mActionBarHelper;
    ListView homeList;
    LinearLayout sticky_header;

    Context context;
    FragmentActivity mActivity;
    private NXRRewardsManager mNxrManager;

    ViewPageAdapter mAdapter;

    static com.zaltato.client.android.entities.User user;

    MyPinnedSectionListAdapter timeLineFeedAdapter;

    int currentVisibleItem = 0;
    /**
     * Item count at which the next page should load. Full refreshes and page loads recompute it to
     * three quarters of the way through the data.
     */
    int reloadThreshold = 120;

    /**
     * Set true only when the tick animation ends; it is static so the list adapter can read it.
     */
    public static boolean istLoading = false;
    public static boolean showcard = false;
    public static boolean cardAnimationGuard = false;
    public static boolean keySound = false;
    MediaPlayer mediaPlayer2;
    MySwipeRefreshLayout refreshLayout;

    ParticleSystem rightp;
    ParticleSystem centerp;
    ParticleSystem leftp;

    /**
     * Cleared at the end of LoadDataTask.doInBackground, before its onPostExecute rebuilds the
     * list.
     */
    boolean isLoadDataTaskInProgress = false;

    Winnings winning;
    PointsEarned mediaBrixPoint;
    SummaryCard summaryCard;

    String lastActivityStartTime;
    long unixTime;

    private String exerciseName = "Walking";


    /**
     * Listener for the tick-mark animation. It swaps the icon for the animated duplicate while it
     * runs, then restores the tick and fires confetti.
     */
    class tickanimation implements Animation.AnimationListener {
        public View view;

        tickanimation(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Hide the duplicate first, so only the restored tick is visible once the animation
            // finishes.
            mAdapter.animatorDuplicate.setVisibility(View.GONE);
            ((ImageView) view)
                    .setImageDrawable(context.getResources().getDrawable(
                            R.drawable.ic_tick_mark));
            // Flip the flags before the confetti so the refreshed list no longer shows the card in
            // its animating state.
            istLoading = true;
            timeLineFeedAdapter.notifyDataSetChanged();
            showcard = false;
            // Each emitter sends 25 particles a second for 2000 ms, so about 50 each. That stays
            // well under the 200-particle cap, and each particle lives 10000 ms.
            rightp = new ParticleSystem(getActivity(), 200, R.drawable.blue_particle, 10000);
            // The three emitters split a 0–180 degree fan: right 90–180, centre 45–135, left 0–90.
            rightp.setSpeedModuleAndAngleRange(0f, 0.3f, 90, 180);
            rightp.setRotationSpeed(144);
            rightp.setAcceleration(0.00005f, 90);
            rightp.emit(getActivity().findViewById(R.id.emiter_top_right), 25, 2000);


            centerp = new ParticleSystem(getActivity(), 200, R.drawable.green_particle, 10000);
            centerp.setSpeedModuleAndAngleRange(0f, 0.3f, 45, 135);
            centerp.setRotationSpeed(144);
            centerp.setAcceleration(0.00005f, 90);
            centerp.emit(getActivity().findViewById(R.id.emiter_top_center), 25, 2000);


            leftp = new ParticleSystem(getActivity(), 200, R.drawable.orange_particle, 10000);
            leftp.setSpeedModuleAndAngleRange(0f, 0.3f, 0, 90);
            leftp.setRotationSpeed(144);
            leftp.setAcceleration(0.00005f, 90);
            leftp.emit(getActivity().findViewById(R.id.emiter_top_left), 25, 2000);

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {
            // Sound plays when the sound preference is on (default true) or when keySound forces
            // it.
            if (PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs",
                    "showsounds", true) || keySound) {
                mediaPlayer2.start();

            }
            ((ImageView) view).setImageDrawable(null);
            mAdapter.animatorDuplicate.setVisibility(View.VISIBLE);
        }
    }


    static ArrayList<ActivityFeed> activityFeedList;
    static ArrayList<Item> customFeedList;


    /**
     * Checks once whether the user has a corporate address and stores the coworker settings.
     */
    protected class GetEmailAddressListAsyncTask extends AsyncTask<Void, Void, ArrayList<EmailAddress>> {
        boolean showCompanyLeaderBoard = false;

        @Override
        protected ArrayList<EmailAddress> doInBackground(Void... params) {
            return new Model(mActivity).getEmailPreferenceList();
        }

        @Override
        protected void onPostExecute(ArrayList<EmailAddress> result) {
            // checkedCorporateEmail is stored only when the list arrives, so a null result leaves
            // it unset.
            if (result != null) {
                try {
                    savePreferences("checkedCorporateEmail", true);
                    for (int i = 0; i < result.size(); i++) {
                        EmailAddress email = result.get(i);
                        if (email.isCorporation) {
                            // If several corporate addresses exist, the last one in the list wins.
                            savePreferences("EmailCoworkers", email.emailAddress);
                            savePreferences("ShowCoworkersActivity", true);
                            showCompanyLeaderBoard = true;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Orders by id ascending. A null id on the left side throws NullPointerException.
     */
    public class BannerComparator implements Comparator<ActivityFeed> {


        @Override
        public int compare(ActivityFeed lhs, ActivityFeed rhs) {
            return lhs.id.compareTo(rhs.id);
        }
    }

    // Orders feeds newest first; a missing sort time counts as now
    public class CustomComparator implements Comparator<ActivityFeed> {
        @Override
        public int compare(ActivityFeed object1, ActivityFeed object2) {
            int listCompatare = 0;
            try {

                // A new formatter on every call, because SimpleDateFormat is not thread-safe. The
                // pattern has no zone, so times parse in the device zone.
                SimpleDateFormat formater = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss");


                String valueOne = object1.sortTime;
                String valuetwo = object2.sortTime;

                // A null sort time becomes "now", which puts such entries first in newest-first
                // order.
                if (object1.sortTime == null) {
                    valueOne = formater.format(new Date());
                }

                if (object2.sortTime == null) {
                    valuetwo = formater.format(new Date());
                }

                Date date1 = formater.parse(valueOne);
                Date date2 = formater.parse(valuetwo);
                // Reversed comparison gives newest first. An unparsable time leaves the result 0,
                // so the pair counts as equal.
                listCompatare = date2.compareTo(date1);

            } catch (ParseException e) {
            }
            return listCompatare;
        }
    }


    /**
     * Loads the next page of the timeline, starting at lastActivityStartTime, and appends only
     * entries not already in activityFeedList.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        int feedSizeBefore = 0;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String uuid = PreferenceHelper.getStringPreference(mActivity,
                        "UserPreferences",
                        "uuid", "");

                boolean isProfilePicUpdated = PreferenceHelper.getBooleanPreference(
                        mActivity, "Socialize", "profilePicUpdated", false);

                boolean mPoint = PreferenceHelper.getBooleanPreference(mActivity,
                        "displayPrefs", "mPoints");
                if (mPoint) {
                    mNxrManager.postEvent("ViewTimelinePast");
                }
                // The paging cursor is only seeded here when no earlier page or refresh has set
                // it.
                if (lastActivityStartTime == null)
                    lastActivityStartTime = getLastStartTime();

                unixTime = Funcs.convertDateToUnixTimeStamp(lastActivityStartTime);

                String json = getDataLayer().getActivityFeedList(uuid, unixTime);

                if (isProfilePicUpdated) {
                    try {
                        getDataLayer().updateUserInfoOnly(uuid);
                        setUser();
                    } catch (Exception e) {

                    }
                }


                // Captured before the merge so the threshold below counts only the new entries. If
                // an exception hits earlier, this stays 0 and the whole list counts as new.
                feedSizeBefore = activityFeedList.size();
                ArrayList<ActivityFeed> tempList = getDataLayer()
                        .parseTimeLineFeed(json);

                Collections.sort(tempList, new CustomComparator());


                try {

                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).type
                                .equals("activity")) {

                            // Activities are deduplicated by exerciseId. A null exerciseId never
                            // matches, so such entries are always added.
                            boolean add = true;
                            try {
                                for (ActivityFeed feed : activityFeedList) {
                                    if (tempList.get(i).exerciseId != null && tempList
                                            .get(i).exerciseId.equals(feed.exerciseId)) {
                                        add = false;
                                    }
                                }
                                if (add) {
                                    ((ArrayList<ActivityFeed>) activityFeedList)
                                            .add(tempList.get(i));
                                    // tempList is newest first, so the cursor ends at the oldest
                                    // appended activity. That is where the next page starts.
                                    lastActivityStartTime = tempList.get(i).startTime;
                                }
                            } catch (Exception e) {


                            }
                        } else if (tempList.get(i).type
                                .equals("banner")) {

                            boolean add = true;
                            try {
                                for (ActivityFeed feed : activityFeedList) {

                                    // A banner with a null id throws here, and the inner catch
                                    // drops only that banner. A null type throws outside it and
                                    // ends the whole merge.
                                    if (tempList.get(i).id
                                            .equals(feed.id)) {
                                        add = false;
                                    }
                                }
                                if (add) {
                                    ((ArrayList<ActivityFeed>) activityFeedList)
                                            .add(tempList.get(i));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }


            } catch (Exception ex) {
                ex.printStackTrace();

            }
            int newFeedSize = activityFeedList.size();
            // adjust reload threshold to 3/4 (75%) of the newly loaded items
            int currentReloadThreshold = newFeedSize - feedSizeBefore;
            // Divide first, then multiply. 10 new items on top of 40 give 10/4=2, 2*3=6, threshold
            // 46. Fewer than 4 new items give a threshold equal to the old size.
            int reloadFactor = currentReloadThreshold / 4;
            currentReloadThreshold = reloadFactor * 3;
            reloadThreshold = feedSizeBefore + currentReloadThreshold;

            isLoadDataTaskInProgress = false;
            if (isCancelled()) {

            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Call onLoadMoreComplete when the LoadMore task, has finished
            ((LoadMoreListView) homeList).onLoadMoreComplete();
        }

        @Override
        protected void onPostExecute(Void result) {
            int j = timeLineFeedAdapter.getCount();
            // Rebuild only when the list has grown close to or beyond what the adapter shows.
            // Otherwise just release the footer.
            if (activityFeedList.size() + 3 > j) {

                // insert a native ad card every 8 items beyond the ones already shown
                try {
                    int jump = 8;

                    // size()/8 is re-read each pass, so it includes ads already inserted.
                    for (int i = 0; i < activityFeedList.size() / 8; i++) {

                        // Slots below the current adapter count already had an ad placed on an
                        // earlier load, so they are skipped.
                        if (jump < j) {
                        } else {
                            ActivityFeed feed = new ActivityFeed();
                            feed.type = "FBAd";
                            feed.exerciseId = "xxxx";
                            feed.firstName = user.getUserInfo().firstName;
                            feed.id = "xxxx";
                            feed.secondsExercised = "600";
                            feed.userId = user.getUserInfo().userID;
                            feed.nativeAd = showNativeAd(feed);
                            // jump never exceeds size(), because 8*(i+1) <= size while i < size/8.
                            // An exception still ends the remaining inserts through the catch.
                            activityFeedList.add(jump, feed);
                            Log.d("timeline feed", "------->add POsition" + jump);
                        }

                        jump = jump + 8;
                    }
                } catch (Exception ex) {
                    Log.d("activityFeed ad erro", "------>error comes while add feed=" + ex.getMessage());
                }
                customFeedList = prepareItems();

                timeLineFeedAdapter = new MyPinnedSectionListAdapter(mActivity,
                        android.R.layout.simple_list_item_1, android.R.id.text1,
                        customFeedList);
                homeList.setAdapter(timeLineFeedAdapter);

                if (currentVisibleItem > 0) {
                    // getChildAt indexes the laid-out children, not adapter positions. A missing
                    // child gives null, and the offset falls back to 0.
                    View view = homeList.getChildAt(currentVisibleItem);

                    int top = (view == null) ? 0 : view.getTop();
                    homeList.setSelectionFromTop(currentVisibleItem, top);

                }

                timeLineFeedAdapter.notifyDataSetChanged();
            }
            ((LoadMoreListView) homeList).onLoadMoreComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the timeline summary card. It parses in the background and again on the UI thread,
     * and ignores any failure in either parse.
     */
    private class GetSummaryCardTask extends AsyncTask<Void, Void, String> {
        String response;


        public GetSummaryCardTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {


                String SUMMARY_API_ENDPOINT = APIConstants.API_ENDPOINT
                        + "timeline/summary";


                try {
                    response = WebServiceHelper.INSTANCE.getFromWebService(
                            SUMMARY_API_ENDPOINT, true);

                    if (response != null) {
                        summaryCard = getDataLayer().parseSummaryCard(response);
                    }


                } catch (HttpResponseException e) {
                    // On an HTTP error the message text is returned as the result. It is then
                    // parsed in onPostExecute and the failure is swallowed.
                    response = e.getMessage();
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.hideActionBarProgress();
                }
            } catch (Exception ex) {

            }

            if (result != null) {
                try {
                    summaryCard = getDataLayer().parseSummaryCard(result);
                } catch (Exception ex) {

                }
            }


        }

        @Override
        protected void onPreExecute() {


        }
    }


    /**
     * Full refresh: rebuilds activityFeedList from scratch, puts the local winning entry and the
     * promo cards in place, then fetches the summary.
     */
    private class GetTimeLineFeedTask extends AsyncTask<Void, Void, Boolean> {

        private int index = 0;
        private int top = 0;

        public GetTimeLineFeedTask() {
        }

        public GetTimeLineFeedTask(int index, int top) {
            this.index = index;
            this.top = top;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {


                String uuid = PreferenceHelper.getStringPreference(mActivity,
                        "UserPreferences",
                        "uuid", "");

                boolean isProfilePicUpdated = PreferenceHelper.getBooleanPreference(
                        mActivity, "Socialize", "profilePicUpdated", false);

                if (UserPreferencesConstants.MEDIA_BRIX_BONUS) {
                    if (cardAnimationGuard) {

                        // Cleared before awarding, so the bonus cannot be granted twice even if
                        // the award throws.
                        UserPreferencesConstants.MEDIA_BRIX_BONUS = false;

                        bonusPointsForMediaBrixActivity();
                        updateWinning(mediaBrixPoint);
                    }
                }

                String json = getDataLayer().getActivityFeedList(uuid, false);


                if (isProfilePicUpdated) {
                    try {
                        getDataLayer().updateUserInfoOnly(uuid);
                        setUser();
                        DataLayer dataLayer = getDataLayer();
                        dataLayer.updateUserInfo(uuid);
                        dataLayer.updateLevelInfo(uuid);

                        if (user == null)
                            user = new com.zaltato.client.android.entities.User();
                        user.setUserInfo(dataLayer.getUserInfo());
                        user.setLevelInfo(dataLayer.getLevelInfo());
                    } catch (Exception e) {

                    }
                }

                winning = getWinningDetails();

                activityFeedList = getDataLayer()
                        .parseTimeLineFeed(json);

                // Uses ActivityFeed's own ordering, not CustomComparator.
                Collections.sort(activityFeedList);


                if (winning != null) {

                    String exerciseID = winning.exerciseID;

                    // replace the server copy of the latest workout with the local winning details
                    for (ActivityFeed feed : activityFeedList) {
                        // The loop must break right after remove. Continuing the for-each after
                        // removing would throw ConcurrentModificationException. A null type or
                        // exerciseId throws here, and the outer catch then skips the cards below.
                        if (feed.type.equals("activity") && feed.exerciseId.equals(exerciseID)) {
                            activityFeedList.remove(feed);
                            break;
                        }
                    }

                    if (winning != null) {

                        ActivityFeed feed = new ActivityFeed();

                        feed.endTime = winning.endTime;
                        feed.exerciseActivity = winning.exerciseName;
                        feed.exerciseId = winning.exerciseID;

                        feed.firstName = user.getUserInfo().firstName;
                        feed.id = winning.exerciseID;
                        feed.secondsExercised = "" + winning.numberOfMinutesExercised;


                        feed.imageLink = user.getUserInfo().fbImageUrl;
                        feed.istFeed = true;
                        feed.startTime = winning.startTime;
                        feed.type = "activity";
                        feed.userId = user.getUserInfo().userID;
                        // Index 0 keeps the locally known latest workout at the top.
                        activityFeedList.add(0, feed);
                    }

                }


                // A null user throws on any of these cards. The outer catch then skips the rest
                // without failing the task.
                if (activityFeedList.size() > 4) {
                    ActivityFeed feed = new ActivityFeed();
                    feed.type = "newCardLog";
                    feed.exerciseId = "xxxx";
                    feed.firstName = user.getUserInfo().firstName;
                    feed.id = "xxxx";
                    feed.secondsExercised = "600";
                    feed.userId = user.getUserInfo().userID;
                    activityFeedList.add(3, feed);
                }

                // Checked after the log card went in. With 8 entries the log card makes 9, so the
                // track card also lands at index 7.
                if (activityFeedList.size() > 8) {
                    ActivityFeed feed = new ActivityFeed();
                    feed.type = "newCardTrack";
                    feed.exerciseId = "xxxx";
                    feed.firstName = user.getUserInfo().firstName;
                    feed.id = "xxxx";
                    feed.secondsExercised = "600";
                    feed.userId = user.getUserInfo().userID;
                    activityFeedList.add(7, feed);
                }


            } catch (Exception ex) {

            }

            // Runs even when the feed part failed, and the task always reports true.
            String SUMMARY_API_ENDPOINT = APIConstants.API_ENDPOINT
                    + "timeline/summary";

            String response = "";
            try {
                response = WebServiceHelper.INSTANCE.getFromWebService(
                        SUMMARY_API_ENDPOINT, true);
                if (response != null) {
                    summaryCard = getDataLayer().parseSummaryCard(response);
                }

            } catch (HttpResponseException e) {
                response = e.getMessage();
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            ((MySwipeRefreshLayout) refreshLayout).setRefreshing(false);
            super.onPostExecute(result);


            // insert a native ad card every 8 items
            int jump = 8;

            try {
                // Ads go in every 8 slots of the shifted list. That gives 8 entries before the
                // first ad and 7 between later ones. 16 entries give 2 ads, at 8 and 16.
                for (int i = 0; i < activityFeedList.size() / 8; i++) {

                    Log.e("timeline feed", "------->add added top" + activityFeedList.size() / 8);

                    ActivityFeed feed = new ActivityFeed();
                    feed.type = "FBAd";
                    feed.exerciseId = "xxxx";
                    feed.firstName = user.getUserInfo().firstName;
                    feed.id = "xxxx";
                    feed.secondsExercised = "600";
                    feed.userId = user.getUserInfo().userID;
                    feed.nativeAd = showNativeAd(feed);
                    activityFeedList.add(jump, feed);
                    jump = jump + 8;
                }
            } catch (Exception ex) {

            }
            try {
                populateTimeLineFeed();
                refreshActionBarAvatar();

                // Divide first. 30 entries give 30/4=7, 7*3=21.
                reloadThreshold = activityFeedList.size() / 4 * 3;

                // A full refresh resets the paging cursor, so the next page continues from this
                // feed.
                lastActivityStartTime = getLastStartTime();

                if (!showcard) {
                    if (currentVisibleItem > 0) {

                        homeList.setSelection(currentVisibleItem);
                        if (currentVisibleItem > 0) {
                            // The pinned header is shown only when restoring to a non-top
                            // position.
                            sticky_header.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    getUnclaimedAchivement(mActivity);
                    homeList.smoothScrollToPosition(2);

                    handler.sendEmptyMessage(180);
                    // Reloading from position 3 keeps the card shown after the scroll to 2.
                    currentVisibleItem = 3;
                }

            } catch (Exception ex) {
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ((MySwipeRefreshLayout) refreshLayout).setRefreshing(true);

            try {
                // A failure here is ignored so the refresh itself still starts.
                CheckAndStartConnectGoogleFIt();
            } catch (Exception e) {

            }

        }

    }
}
