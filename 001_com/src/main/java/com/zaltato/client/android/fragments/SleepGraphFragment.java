/*
 * Shows the user's sleep history as a paged chart with five period tabs, offers a button to record
 * or update today's sleep, and runs a one-time reward sequence after a save. onCreateView sets a
 * default six-day date window, wires the views, loads user info, initializes MediaBrix with this
 * fragment as its listener, and starts GetWeightListAsyncTask. When that task finishes,
 * updateGraphAfterFetchingValues stores the list, moves the date window to follow the latest
 * record and rebuilds the pager. A save that comes back with a "showRewards" extra sets
 * showRewards, and the next fetch then runs mPoints and the Kiip/MediaBrix chain once. The Kiip
 * callbacks, the MediaBrix listener methods and executeRewardsFlow pass control between vendors
 * through the shared rewardKeys list and rewardExecutionIndex.
 */
package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AddSleepActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.adapters.ViewPageAdapterSleepGraph;
import com.zaltato.client.android.components.CustomViewPager;
import com.zaltato.client.android.components.MyChartForSleep;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.Sleep;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WaterInTake;
import com.zaltato.client.android.helpers.KiipHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.SessionM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class SleepGraphFragment extends Fragment implements IAdEventsListener {
	/**
	 * Refreshes the sleep list off the main thread and hands it to updateGraphAfterFetchingValues
	 * on the main thread.
	 */
	protected class GetWeightListAsyncTask extends AsyncTask<Void, Void, ArrayList<Sleep>> {

		/**
		 * Tries to update the data layer's sleep records for the stored user uuid, then returns
		 * whatever getSleepList holds, so a failed update still yields the cached list.
		 */
		@Override
		protected ArrayList<Sleep> doInBackground(Void... params) {
            Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask doInBackground");

            // Any exception from the preference read or the update is only logged, so the return
            // below still runs.
            try {
                String uuid = PreferenceHelper.getStringPreference(mActvity, "UserPreferences", "uuid");
                getDataLayer().updateSleep(uuid);
            } catch (Exception ex) {
                Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask exception");
            }
            return getDataLayer().getSleepList();
		}

		/**
		 * Hides the action bar progress (failures ignored), then passes the result on, which may
		 * be null.
		 */
		@Override
		protected void onPostExecute(ArrayList<Sleep> result) {
            Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask onPostExecute");

            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.hideActionBarProgress();
                }
            } catch (Exception ex) {

            }
			updateGraphAfterFetchingValues(result);
		}

		/**
		 * Shows the action bar progress before the background work starts, but only when an action
		 * bar helper is present.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask onPreExecute");

            try {
                if (mActionBarHelper != null) {
                    mActionBarHelper.showActionBarProgress();
                }
            } catch (Exception ex) {

            }
		}

	}

	/**
	 * Static, so every instance shares it; onCreateView resets it to now, and its year, month and
	 * day are what the record button sends to AddSleepActivity.
	 */
	public static Calendar dateCal = Calendar.getInstance();

	/**
	 * Static label kept across instances; updateGraphAfterFetchingValues switches it to "Update
	 * Today's Sleep" once a record for today exists, and setListeners applies it to a new button.
	 */
	public static String sleepBtnText = "Record Today's Sleep";

	/**
	 * Static reference to the current view's record button; onDestroy clears it only when it still
	 * points at this fragment's own button.
	 */
	public static Button btnRecordSleep;
	
	public static double sleep;

    NXRRewardsManager nxr;
    /**
     * Set after the reward sequence has run once, so later fetches and results in this fragment
     * instance do not run it again.
     */
    private boolean isRewardsShown = false;
    /**
     * Copied from the AddSleepActivity result; when true the ad was already shown from
     * onActivityResult and updateGraphAfterFetchingValues skips the vendor chain.
     */
    boolean isMediaBrixLoaded = false;
    /**
     * Vendor order for executeRewardsFlow: 1 means Kiip, 2 means MediaBrix.
     */
    private ArrayList<Integer> rewardKeys = new ArrayList<Integer>();
    /**
     * Position in rewardKeys of the next vendor to try; each vendor advances it before its
     * callbacks fire, and it resets to 0 when the list runs out.
     */
    private int rewardExecutionIndex = 0;

    // Builds the reward vendor order from two-letter codes: "kp" = Kiip (1), "mb" = MediaBrix (2)
    private void addKeysToRewardList() {
        String rewardVendorSequence = PreferenceHelper.getStringPreference(mActvity, "zaltatoRewards",
                "rewardVendorSequence");
        if (rewardVendorSequence != null) {
            int j = 0;
            // Reads two characters per step and skips unknown pairs; for example "kpmb" gives [1,
            // 2] and "mbxxkp" gives [2, 1].
            for (int i = 0; i < rewardVendorSequence.length(); i += 2) {
                String s = rewardVendorSequence.substring(i, i + 2);
                if (s.toLowerCase().equals("kp")) {
                    // j counts only the keys added by this call, so they go in at the front, ahead
                    // of any keys already in the list.
                    rewardKeys.add(j, 1);
                    j++;
                }
                else if (s.toLowerCase().equals("mb")) {
                    rewardKeys.add(j, 2);
                    j++;
                }
            }
        }
    }

	Calendar dateVar;

    /**
     * Chart window in epoch milliseconds: currentDate is the end, startDate the start, and
     * lastRecordSleep the latest recorded day; all three are passed to the pager adapter and the
     * chart.
     */
    long currentDate;
    long startDate, lastRecordSleep;
	ViewPageAdapterSleepGraph mAdapter;
	CustomViewPager pager;
	Button bt1Week, bt6Month, bt1Month, bt3Month, bt1Year;
	View mainView;
	/**
	 * Page index of the selected period tab (0 week, 1 month, 2 three months, 3 six months, 4
	 * year); it is restored when the pager is rebuilt.
	 */
	int currentTabSelected = 0;
	/**
	 * Null until the first fetch completes; the tab buttons do nothing while it is null.
	 */
	ArrayList<Sleep> completeSleepList;
	UserInfo userInfo;
	LinearLayout recordButtonLayout;
	Activity mActvity;

    /* Mediabrix ad display flags */
    boolean doShowMediabrixAd = false;
    /**
     * Set by onAdReady; if executeRewardsFlow reaches MediaBrix before then, it only sets
     * doShowMediabrixAd and onAdReady shows the ad later.
     */
    boolean isMediabrixReadyToShow = false;
    /**
     * Set by onAdRewardConfirmation and checked in onAdClosed to raise the global MediaBrix bonus
     * flag.
     */
    boolean isMediabrixRewardReceived = false;
    /**
     * Set by the Kiip content listener once the user redeems the Kiip reward.
     */
    boolean isKiipRedeemed = false;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;

    List<NXRMenuItem> mCustomMenuList;
    SlideMenuAdapter mCustomMenuAdapter;

    private NxrActionBarMenuHelper mActionBarHelper;
    private Menu mOptionsMenu;
    private DataLayer getDataLayer() {
        return getZaltatoApplication().getDataLayerInstance();
    }

    private ZaltatoApplication getZaltatoApplication() {
        return (ZaltatoApplication) mActvity.getApplication();
    }

    /**
     * Builds the key/value pairs passed when the MediaBrix placement is loaded; for example a
     * MediaBrixBonus of "50" gives rewardText "50 XP", and a null bonus gives "Zaltato Reward".
     */
    private HashMap<String, String> createRewardsMbrixVars() {
        HashMap vars = new HashMap();
        String mediaBrixBonus = ((ZaltatoApplication)mActvity.getApplication()).getDataLayerInstance().getAppSettings().MediaBrixBonus;

        vars.put("achievementText", MessagesConstants.MEDIABRIX_MESSAGE_SLEEP);
        if (mediaBrixBonus != null)
            vars.put("rewardText", mediaBrixBonus + " XP");
        else
            vars.put("rewardText", "Zaltato Reward");
        return vars;
    }

	/**
	 * True when the data layer has at least one sleep entry for today's date, formatted with the
	 * same helper that builds the lookup key.
	 */
	private boolean isSleepedToday() {
		Calendar cal = Calendar.getInstance();
        String currentDate = Funcs.convertToStringFromDateWeightTrackingDay(cal.getTime());
		ArrayList<Sleep> sleepList = getDataLayer().getSleepList(currentDate);
		if (sleepList != null && sleepList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Chooses the Facebook address when preferredEmail equals "fbEmailAddress" and the plain
     * address otherwise; a null userInfo gives null, and a null preferredEmail throws inside the
     * try, which leaves the empty string.
     */
    private String getUserEmailId(UserInfo userInfo) {
        String userEmailId = "";
        if (userInfo != null) {
            try {
                String preferredEmail = userInfo.preferredEmail;
                if (preferredEmail.equals("fbEmailAddress"))
                    userEmailId = userInfo.fbEmailAddress;
                else
                    userEmailId = userInfo.emailAddress;
            } catch (Exception ex) {

            }
        }
        else
            userEmailId = null;
        return userEmailId;
    }

    /**
     * Receives the result of the Kiip leaderboard submission made by executeRewardsFlow.
     */
    public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {

        // The index was already advanced when Kiip was submitted, so this call tries the next
        // vendor in rewardKeys.
        @Override
        public void onFailed(Kiip kiip, Exception exception) {
            executeRewardsFlow(rewardExecutionIndex);
        }

        // Registers a content listener that records redemption, then shows the returned reward
        // dialog.
        @Override
        public void onFinished(Kiip kiip, Poptart poptart) {
            kiip.setOnContentListener(new Kiip.OnContentListener() {
                @Override
                public void onContent(Kiip kiip, String contentId, int quantity, String transactionId,
                                      String signature) {
                    isKiipRedeemed = true;
                }
            });
            // A null poptart means Kiip has nothing to offer, so the chain moves to the next
            // vendor instead.
            if (poptart != null) {
                poptart.show(mActvity);
                poptart.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                    }
                });
                poptart.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
            else
                executeRewardsFlow(rewardExecutionIndex);
        }
    };

    /**
     * Runs the reward vendor at this position in rewardKeys. An index past the end leaves
     * rewardKey at 0, so the default branch resets the index and the chain stops. For keys [1,
     * 2]: call 0 submits to Kiip and the index becomes 1. A Kiip failure then calls 1, which arms
     * MediaBrix and moves the index to 2. If no ad is available, call 2 is out of range and the
     * index goes back to 0.
     */
    public void executeRewardsFlow(int index) {
        if (rewardKeys.size() > 0) {
            int rewardKey = 0;
            try {
                // An out-of-range index is caught here and leaves rewardKey at 0.
                rewardKey = rewardKeys.get(index);
            }
            catch (IndexOutOfBoundsException ex) {

            }

            switch (rewardKey) {
                // Submits a fixed score of 100 for the user's email and advances the index, so
                // mKiipRequestListener resumes at the next key.
                case 1: {
                    String emailId = getUserEmailId(userInfo);
                    KiipHelper.INSTANCE.submitScoreToLeaderBoard(this.mActvity, emailId, "Zaltato", 100.0D, mKiipRequestListener);
                    ++rewardExecutionIndex;
                }
                break;
                // Marks the ad as wanted; it is shown now only if onAdReady has already fired,
                // otherwise onAdReady shows it when it arrives.
                case 2:
                    doShowMediabrixAd = true;
                    ++rewardExecutionIndex;
                    if (isMediabrixReadyToShow) {
                        doShowMediabrixAd = false;
                        showMediabrixAd();
                    }
                    break;
                default: {
                    rewardExecutionIndex = 0;
                }
            }
        }
        else
            rewardExecutionIndex = 0;
    }

    /**
     * Reads the "kippRewards" display preference, which gates every Kiip and MediaBrix reward path
     * here.
     */
    private boolean isInstantRewardsOn() {
        return PreferenceHelper.getBooleanPreference(mActvity, "displayPrefs", "kippRewards");
    }

    /**
     * Metric unless the distance preference is "English", which is also the default when the
     * preference is unset.
     */
    private boolean isMetric() {
        return !PreferenceHelper.getStringPreference(mActvity, "displayPrefs",
                "distance", "English").equals("English");
    }

    String mCountyCode;
    /**
     * Shows the "Android_Rewards" placement only when the country is US or CA, instant rewards are
     * on and the InAppPurchase preference is false; otherwise it does nothing.
     */
    private void showMediabrixAd() {
        boolean instantRewardsOn = this.isInstantRewardsOn();
        String countryCode = mCountyCode;
        if (countryCode != null && (countryCode.equals("US") || countryCode.equals("CA")) && instantRewardsOn && !PreferenceHelper.getBooleanPreference(mActvity, "displayPrefs", "InAppPurchase"))
            MediabrixAPI.getInstance().show(mActvity, "Android_Rewards");
    }

	/**
	 * Caches user info so getUserEmailId can pick the address sent to Kiip.
	 */
	public void loadData() {
        userInfo = getDataLayer().getUserInfo();
	}

	public void fetchData() {
	}

	/**
	 * Builds a new pager adapter from the current list and date window, then selects
	 * currentTabSelected so a refresh keeps the user's period; any exception is swallowed and
	 * leaves the previous pager in place.
	 */
	private void setViewPageAdapter() {
		try {
			// The adapter receives the whole sleep list and all three window values, so
			// getLastRecoredDate must run before this.
			mAdapter = new ViewPageAdapterSleepGraph(mActvity.getApplicationContext(), mActvity, completeSleepList, dateVar, startDate, currentDate, lastRecordSleep);
			pager = (CustomViewPager) mainView.findViewById(R.id.viewPagerCustom);
            pager.setChildId(R.id.graphView);
			pager.setAdapter(mAdapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				// Keeps the tab button styling and currentTabSelected in step with swipes; the
				// page to button mapping matches the click handlers in setListeners.
				@Override
				public void onPageSelected(int position) {
					switch (position) {
					case 0:
						bt1Week.setBackgroundResource(R.drawable.background_stats_tab_selected);
						bt1Week.setTextColor(Color.WHITE);
						bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt1Month.setTextColor(Color.BLACK);
						bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt3Month.setTextColor(Color.BLACK);
						bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt6Month.setTextColor(Color.BLACK);
						bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
						bt1Year.setTextColor(Color.BLACK);

						currentTabSelected = 0;
						break;
					case 1:
						bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
						bt1Week.setTextColor(Color.BLACK);
						bt1Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
						bt1Month.setTextColor(Color.WHITE);
						bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt3Month.setTextColor(Color.BLACK);
						bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt6Month.setTextColor(Color.BLACK);
						bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
						bt1Year.setTextColor(Color.BLACK);

						currentTabSelected = 1;
						break;
					case 2:
						bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
						bt1Week.setTextColor(Color.BLACK);
						bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt1Month.setTextColor(Color.BLACK);
						bt3Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
						bt3Month.setTextColor(Color.WHITE);
						bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt6Month.setTextColor(Color.BLACK);
						bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
						bt1Year.setTextColor(Color.BLACK);

						currentTabSelected = 2;
						break;
					case 3:
						bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
						bt1Week.setTextColor(Color.BLACK);
						bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt1Month.setTextColor(Color.BLACK);
						bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt3Month.setTextColor(Color.BLACK);
						bt6Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
						bt6Month.setTextColor(Color.WHITE);
						bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
						bt1Year.setTextColor(Color.BLACK);

						currentTabSelected = 3;
						break;
					case 4:
						bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
						bt1Week.setTextColor(Color.BLACK);
						bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt1Month.setTextColor(Color.BLACK);
						bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt3Month.setTextColor(Color.BLACK);
						bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
						bt6Month.setTextColor(Color.BLACK);
						bt1Year.setBackgroundResource(R.drawable.background_activities_tab_selected);
						bt1Year.setTextColor(Color.WHITE);

						currentTabSelected = 4;
						break;
					}
				}
			});
			// Restores the previously chosen period after the adapter is replaced.
			pager.setCurrentItem(currentTabSelected);
		} catch (Exception e) {

		}
	}

	/**
	 * Finds the entry with the greatest recordedDate and sets the chart window to end the day
	 * after it and start five days before that end. For a last record on day D, currentDate is D+1
	 * and startDate is D-4. With no dated entries, the current time stands in for the last record.
	 */
	private void getLastRecoredDate() {
        Sleep lastRecord = null;
        for (Sleep s : completeSleepList) {
            // Compares the date strings as text, which matches date order for values in the
            // "yyyy-MM-dd" form used to parse them below; entries without a date are skipped.
            if (s.recordedDate != null && (lastRecord == null || s.recordedDate.compareTo(lastRecord.recordedDate) > 0)) {
                lastRecord = s;
            }
        }
        if (lastRecord != null) {
            lastRecordSleep = Funcs.getFormatedDate(lastRecord.recordedDate, "yyyy-MM-dd").getTime();
        } else {
            lastRecordSleep = new Date().getTime();
        }
		// dateVar is reused as a scratch calendar and is left holding startDate when this method
		// returns.
		dateVar.setTimeInMillis(lastRecordSleep);
		dateVar.add(Calendar.DATE, 1);
		currentDate = dateVar.getTimeInMillis();
        dateVar.setTimeInMillis(currentDate);
		dateVar.add(Calendar.DATE, -5);
		startDate = dateVar.getTimeInMillis();
	}

	/**
	 * Builds a chart view for one pager page from the whole list, using the window set by
	 * getLastRecoredDate; the page number selects the period inside MyChartForSleep.
	 */
	public View getGraphView(int pageNo) {
		String[] date = new String[completeSleepList.size()];
		double[] sleep = new double[completeSleepList.size()];

		int i = 0;
		for (Sleep list : completeSleepList) {
			date[i] = list.recordedDate;
		    // Metric users get rounded hours and others rounded minutes; for example 7.6 hours
		    // plots as 8.0.
		    if(isMetric()) {
		    	sleep[i] = Math.round(list.sleepInHours);
		    } else {
		    	sleep[i] = Math.round(list.sleepInMinutes);		
		    }
			i++;
		}

		MyChartForSleep chart = new MyChartForSleep(mActvity, date, sleep);
		View view = chart.getChartView(startDate, currentDate, pageNo);
		return view;
	}

	/**
	 * Binds the record button and the five period tabs; it must run after initComponents because
	 * it uses the tab button fields.
	 */
	public void setListeners() {
		btnRecordSleep = (Button) mainView.findViewById(R.id.btnRecordSleep);
		btnRecordSleep.setText(sleepBtnText);
		btnRecordSleep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The day sent comes from the static dateCal, which onCreateView sets to the
				// current time.
				Intent intent = new Intent(mActvity, AddSleepActivity.class);
				intent.putExtra("year", dateCal.get(Calendar.YEAR));
				intent.putExtra("month", dateCal.get(Calendar.MONTH));
				intent.putExtra("day", dateCal.get(Calendar.DAY_OF_MONTH));
                intent.putExtra("isWired", true);
				// The result comes back to onActivityResult, which does not check this request
				// code.
				startActivityForResult(intent, 125);
			}
		});
		bt1Week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first fetch there is no pager, so taps are ignored until
				// completeSleepList is set.
				if (completeSleepList != null) {
					pager.setCurrentItem(0);
					currentTabSelected = 0;
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab_selected);
					bt1Week.setTextColor(Color.WHITE);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});
		// The six-month button selects page 3 and the three-month button selects page 2, in line
		// with onPageSelected.
		bt6Month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 3;
					pager.setCurrentItem(3);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
					bt6Month.setTextColor(Color.WHITE);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});
		bt1Month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 1;
					pager.setCurrentItem(1);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
					bt1Month.setTextColor(Color.WHITE);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});
		bt3Month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 2;
					pager.setCurrentItem(2);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab_selected);
					bt3Month.setTextColor(Color.WHITE);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab);
					bt1Year.setTextColor(Color.BLACK);
				}
			}
		});
		bt1Year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (completeSleepList != null) {
					currentTabSelected = 4;
					pager.setCurrentItem(4);
					bt1Week.setBackgroundResource(R.drawable.background_stats_tab);
					bt1Week.setTextColor(Color.BLACK);
					bt1Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt1Month.setTextColor(Color.BLACK);
					bt3Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt3Month.setTextColor(Color.BLACK);
					bt6Month.setBackgroundResource(R.drawable.background_medal_tab);
					bt6Month.setTextColor(Color.BLACK);
					bt1Year.setBackgroundResource(R.drawable.background_activities_tab_selected);
					bt1Year.setTextColor(Color.WHITE);
				}
			}
		});


	}

	/**
	 * After a successful save, arms the reward sequence when the result asks for it and refreshes
	 * the sleep list; a cancelled result does nothing here except call super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.writemPointsLog("", "SleepGraphFragment onActivityResult");

		if (resultCode == Activity.RESULT_OK) {
            // The "showRewards" extra is honoured only once per fragment instance; showRewards
            // makes the next fetch run the reward sequence.
            if(data != null && data.hasExtra("showRewards") && !isRewardsShown) {
                showRewards = true;
                if (isInstantRewardsOn()) {
                    if (data.hasExtra("isMediaBrixLoaded")) {
                        isMediaBrixLoaded = data.getBooleanExtra("isMediaBrixLoaded", false);
                    }

                    // A MediaBrix ad already loaded by AddSleepActivity is shown right away under
                    // the same region and preference checks that showMediabrixAd applies.
                    if (isMediaBrixLoaded) {
                        String countryCode = mCountyCode;
                        boolean instantRewardsOn = isInstantRewardsOn();
                        if (countryCode != null && (countryCode.equals("US") || countryCode.equals("CA")) && instantRewardsOn && !PreferenceHelper.getBooleanPreference(
                                mActvity, "displayPrefs", "InAppPurchase")) {
                            Logger.writemPointsLog("", "SleepGraphFragment onActivityResult showMediabrixAd");
                            showMediabrixAd();
                        }
                    }
                    else {
                        Logger.writemPointsLog("", "SleepGraphFragment onActivityResult else");

                        // Without a loaded ad, MediaBrix is initialized again with this fragment
                        // as its listener, so onStarted loads the placement and onAdReady can show
                        // it later.
                        try {
                            MediabrixAPI.getInstance().initialize(mActvity, "http://mobile15.mediabrix.com/manifest",
                                    "YOUR_MEDIABRIX_APP_ID", this);
                        }
                        catch (Exception ex) {
                        }
                    }
                }
            }

            // The refresh task runs only when the data layer's water intake list is non-null.
            if(getDataLayer().getWaterInTakeList() != null) {
                new GetWeightListAsyncTask().execute();
            }
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Raises the shared MediaBrix bonus flag only if a reward confirmation arrived before the ad
	 * closed.
	 */
	@Override
	public void onAdClosed(String placement) {
        Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask onAdClosed");
        if (isMediabrixRewardReceived) {
            UserPreferencesConstants.MEDIA_BRIX_BONUS_WEIGHT = true;
        }
	}

	/**
	 * Reacts only to the "Android_Rewards" placement; it records readiness and shows the ad at
	 * once if executeRewardsFlow has already asked for it.
	 */
	@Override
	public void onAdReady(String placement){
        Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask onAdReady");

        if ("Android_Rewards".equals(placement)) {
            isMediabrixReadyToShow = true;
            if (doShowMediabrixAd)
                showMediabrixAd();
        }
	}

	/**
	 * When no ad can be shown, under the usual region and preference checks, the chain moves on to
	 * the next vendor at rewardExecutionIndex.
	 */
	@Override
	public void onAdUnavailable(String placement) {
        String countryCode = mCountyCode;
        boolean instantRewardsOn = isInstantRewardsOn();
        if (countryCode != null && (countryCode.equals("US") || countryCode.equals("CA")) && instantRewardsOn && !PreferenceHelper.getBooleanPreference(
                mActvity, "displayPrefs", "InAppPurchase")) {
            Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask onAdUnavailable");
            executeRewardsFlow(this.rewardExecutionIndex);
        }
	}

	/**
	 * Remembered until onAdClosed, which turns it into the bonus flag.
	 */
	@Override
	public void onAdRewardConfirmation(String placement) {
        this.isMediabrixRewardReceived = true;
	}

	/**
	 * Once MediaBrix has started, this loads the reward placement with the text built by
	 * createRewardsMbrixVars; onAdReady or onAdUnavailable follows.
	 */
	@Override
	public void onStarted(String placement) {
        HashMap<String, String> vars = createRewardsMbrixVars();
        MediabrixAPI.getInstance().load(mActvity, "Android_Rewards", vars);
	}

	/**
	 * Finds the tab buttons and record layout, creates the mPoints rewards manager, and caches the
	 * upper-cased country code used by every reward region check.
	 */
	public void initComponents(View mainView) {
        Logger.writemPointsLog("", "SleepGraphFragment initComponents starts");
		recordButtonLayout = (LinearLayout) mainView.findViewById(R.id.ll_record_button_layout);
		bt1Week = (Button) mainView.findViewById(R.id.bt_Sleep_1W);
		bt1Month = (Button) mainView.findViewById(R.id.bt_Sleep_1M);
		bt3Month = (Button) mainView.findViewById(R.id.bt_Sleep_3M);
		bt6Month = (Button) mainView.findViewById(R.id.bt_Sleep_6M);
		bt1Year = (Button) mainView.findViewById(R.id.bt_Sleep_1Y);
        nxr = new NXRRewardsManager(this.getActivity());
		// Upper-casing matches the "US" and "CA" comparisons elsewhere in this class.
		mCountyCode = Funcs.getCountryCode(this.getActivity()).toUpperCase();
        Logger.writemPointsLog("", "SleepGraphFragment initComponents ends");
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// the host must be a ContainerActivity
		ContainerActivity containerActivity = (ContainerActivity) activity;
		// All later calls use ContainerActivity.activityGarmeza as their context, not the activity
		// passed in.
		mActvity = ContainerActivity.activityGarmeza;
	}

	/**
	 * Inflates the layout without a parent and runs the setup steps in a fixed order: dates,
	 * views, listeners, user info, MediaBrix, and then the fetch.
	 */
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.writemPointsLog("", "SleepGraphFragment onCreateView starts");
		mainView = inflater.inflate(R.layout.record_sleep, null);
        dateCal = Calendar.getInstance();

		// Default window before any data arrives: it ends now and starts six days earlier;
		// getLastRecoredDate replaces it once the list is fetched.
		dateVar = Calendar.getInstance();
        currentDate = dateVar.getTimeInMillis();
        lastRecordSleep = currentDate;
        dateVar.add(Calendar.DATE, -6);
		startDate = dateVar.getTimeInMillis();
		
		// initComponents must come before setListeners, which sets listeners on the buttons it
		// assigns.
		initComponents(mainView);
		setListeners();
		loadData();
		fetchData();
        // Registers this fragment for MediaBrix callbacks; a failure is ignored and only means no
        // ad callbacks will arrive.
        try {
            MediabrixAPI.getInstance().initialize(mActvity, "http://mobile15.mediabrix.com/manifest",
                    "YOUR_MEDIABRIX_APP_ID", this);
        }
        catch (Exception ex) {
        }

        // Same condition as in onActivityResult; without it no fetch runs and the graph stays
        // empty.
        if(getDataLayer().getWaterInTakeList() != null) {
            new GetWeightListAsyncTask().execute();
        }

        Logger.writemPointsLog("", "SleepGraphFragment onCreateView ends");
		return mainView;
	}

	/**
	 * Logs the host as finished and releases the static button reference owned by this fragment's
	 * view.
	 */
	@Override
	public void onDestroy() {
        Logger.activityStatusChanged(mActvity.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
		// Comparing against this view's button keeps a newer instance's button in place.
		if (mainView != null && btnRecordSleep == mainView.findViewById(R.id.btnRecordSleep)) {
			btnRecordSleep = null;
		}
	}

	/**
	 * Set in onActivityResult and consumed by the next updateGraphAfterFetchingValues call.
	 */
	boolean showRewards = false;
	/**
	 * Forwards the resume to MediaBrix, ignoring its failures.
	 */
	@Override
	public void onResume() {
		super.onResume();
        try {
            MediabrixAPI.getInstance().onResume(mActvity);
        }
        catch (Exception ex) {
        }
	}

    /**
     * Pauses MediaBrix first (failures ignored) and then reports the pause to SessionM.
     */
    @Override
	public void onPause() {
        try {
            MediabrixAPI.getInstance().onPause(mActvity);
        }
        catch (Exception ex) {
        }
        SessionM.getInstance().onActivityPause(mActvity);
        super.onPause();
	}

	/**
	 * onStart and onStop forward the host lifecycle to SessionM, using the context taken in
	 * onAttach.
	 */
	@Override
	public void onStart() {
	    SessionM.getInstance().onActivityStart(mActvity);
		super.onStart();
	}

	@Override
	public void onStop() {
        SessionM.getInstance().onActivityStop(mActvity);
		super.onStop();
	}

	/**
	 * Applies the fetched list to the button label and the pager, then runs the pending reward
	 * sequence once; a null result leaves the graph as it was but still lets the rewards run.
	 */
	private void updateGraphAfterFetchingValues(ArrayList<Sleep> result) {
        Logger.writemPointsLog("", "SleepGraphFragment GetWeightListAsyncTask updateGraphAfterFetchingValues");
        // After this assignment completeSleepList is non-null, so getLastRecoredDate and
        // setViewPageAdapter run in that order.
        if (result != null) {
			completeSleepList = result;
            if (isSleepedToday()) {
                sleepBtnText = "Update Today's Sleep";
            } else {
                sleepBtnText = "Record Today's Sleep";
            }
			if (btnRecordSleep != null) {
				btnRecordSleep.setText(sleepBtnText);
			}
			if (completeSleepList != null) {
				getLastRecoredDate();
				setViewPageAdapter();
			} else {
				TextView tv_noData = new TextView(mActvity);
				tv_noData.setText("No data found !!!");
				tv_noData.setTextColor(getResources().getColor(R.color.dark_grey));
			}
		}
        // The reward sequence runs once, after the refresh that follows a save that asked for it.
        if (showRewards && !isRewardsShown) {

            // Fills rewardKeys from the vendor sequence preference before executeRewardsFlow reads
            // it.
            addKeysToRewardList();
            // The mPoints event is posted only when the "mPoints" display preference is on; its
            // failures are ignored.
            if (PreferenceHelper.getBooleanPreference(mActvity, "displayPrefs", "mPoints") && nxr != null) {
                try {
                    nxr.postEvent("SleepTracker");
                    nxr.presentActivity();
                } catch (Exception ex) {
                }
            }

            String countryCode = mCountyCode;
            boolean instantRewardsOn = isInstantRewardsOn();

            // The Kiip/MediaBrix chain starts at index 0 only for US or CA users with instant
            // rewards on, no in-app purchase, and no ad already shown from onActivityResult.
            if (((countryCode == null) || (!countryCode.equals("US") && !countryCode.equals("CA"))) || (!instantRewardsOn) || (isMediaBrixLoaded) || (PreferenceHelper.getBooleanPreference(mActvity, "displayPrefs", "InAppPurchase"))) {

            }
            else
                executeRewardsFlow(0);
            // Clearing showRewards and setting isRewardsShown stops later fetches from repeating
            // the sequence.
            showRewards = false;
            isRewardsShown = true;
        }
	}

}
