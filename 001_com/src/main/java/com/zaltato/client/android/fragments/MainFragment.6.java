package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.zaltato.client.android.MyWidgetProvider;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.ViewPageAdapter;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.googlefitdata.Fitobject;
import com.zaltato.client.android.googlefitdata.GoogleFitConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.inapputils.Purchase;
import com.zaltato.client.android.interfaces.OnBackPressedListener;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.User;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Home screen fragment: sticky header actions, unclaimed achievement display,
 * timeline tick animation and the Google Fit activity import.
 */
public class MainFragment extends Fragment {
	public static boolean istLoading = false;
	public static boolean showcard = false;
	FragmentActivity mActivity;
	Context context;
	public static boolean callsetUnclaimedAchivement = false;
	ListView homeList;
	LinearLayout sticky_header;
	private int avatarImageHeight;
	private int avatarImageWidth;
	public static boolean cardAnimationGuard = false;
	public static User mSessionmUser;
	private NXRRewardsManager mNxrManager;
	MyPinnedSectionListAdapter timeLineFeedAdapter;
	int delay = 0;
	static com.zaltato.client.android.entities.User user;
	DatabaseUpdateAsyncTaskLevelUp dbThread;
	String profileForUserId;
	static TextView txtUnclaimedAchivements;
	static ArrayList<ActivityFeed> activityFeedList;
	ViewPageAdapter mAdapter;
	String mPointsMsg = "";
	Animation animation = null;
	int achivementValue = 0;
	int mPoints = 0;
	int unclamiedMpoints = 0;
	double height;
	String TAG = "Google Fit";
	class ReadGoogleFitData extends AsyncTask<String, Integer, Boolean> {

		private Fitobject dumpDataSet(DataSet dataSet,Fitobject fitobject) {

			for (DataPoint dp : dataSet.getDataPoints()) {
				fitobject.Field = new String[dp.getDataType().getFields()
						.size()];
				fitobject.Value = new Value[dp.getDataType().getFields()
						.size()];
				int counter = 0;

				for (Field field : dp.getDataType().getFields()) {

					fitobject.Field[counter] = field.getName();
					fitobject.Value[counter] = dp.getValue(field);
					try {
						if (field.getName().equals(
								Field.FIELD_DURATION.getName())) {

							fitobject.exerciseDuartionMillis = fitobject.Value[counter]
									.asInt();
							Log.d(TAG, "------>exerciseDuartionMillis"
									+ fitobject.exerciseDuartionMillis);
							fitobject.secondsExercised = (int) (fitobject.exerciseDuartionMillis / 1000L);
							Log.d(TAG, "------>secondsExercised"
									+ fitobject.secondsExercised);
						}
						if (field.getName()
								.equals(Field.FIELD_STEPS.getName())) {
							fitobject.stepCount = fitobject.Value[counter]
									.asInt();
						}
						if (field.getName().equals(
								Field.FIELD_DISTANCE.getName())) {

							fitobject.distanceInMeters = fitobject.Value[counter]
									.asInt();
						}
						Log.i(TAG, "----->\tType: " + fitobject.Field[counter]
								+ ":values :" + fitobject.Value[counter]);
					} catch (Exception e) {
						Log.d(TAG,
								"------>Error getting step" + e.getMessage());

					}

					counter++;

				}
			}

			return fitobject;

		}

		private void readData() {
			
			SimpleDateFormat format;
			DataReadResult fitActivitiesResult;
			DataReadResult fitHeightResult;
			try {
				Calendar activitiesCalendar = Calendar.getInstance();
				Calendar heightCalendar = Calendar.getInstance();
				activitiesCalendar.setTime(new Date());
				long endTime = activitiesCalendar.getTimeInMillis();
				// activities of the last seven days, height readings of the last two years
				activitiesCalendar.add(Calendar.DAY_OF_MONTH, -7);
				heightCalendar.add(Calendar.YEAR, -2);
				long activitiesStartTime = activitiesCalendar.getTimeInMillis();
				long heightStartTime = heightCalendar.getTimeInMillis();

				DataReadRequest activitiesRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_ACTIVITY_SEGMENT,
								DataType.AGGREGATE_ACTIVITY_SUMMARY)
						.aggregate(DataType.TYPE_STEP_COUNT_DELTA,
								DataType.AGGREGATE_STEP_COUNT_DELTA)
						.aggregate(DataType.TYPE_DISTANCE_DELTA,
								DataType.AGGREGATE_DISTANCE_DELTA)
						.bucketByActivitySegment(2, TimeUnit.MINUTES)
						.setTimeRange(activitiesStartTime, endTime,
								TimeUnit.MILLISECONDS).build();
				DataReadRequest heightRequest = new DataReadRequest.Builder()
						.read(DataType.TYPE_HEIGHT)
						.setTimeRange(heightStartTime, endTime,
								TimeUnit.MILLISECONDS).build();

				format = new SimpleDateFormat(
						GoogleFitConstants.DATE_FORMAT);
				fitActivitiesResult = Fitness.HistoryApi
						.readData(GoogleFitConstants.mClient, activitiesRequest)
						.await();
				fitHeightResult = Fitness.HistoryApi
						.readData(GoogleFitConstants.mClient, heightRequest)
						.await();

			} catch (Exception e) {

				Toast.makeText(mActivity.getApplicationContext(),
						"Sorry we cannot read your data", Toast.LENGTH_LONG)
						.show();
				return;

			}

			try {

				if (fitHeightResult.getDataSet(DataType.TYPE_HEIGHT) != null) {

					Log.i(TAG, "----> Height not null "
							+ fitHeightResult.getDataSet(DataType.TYPE_HEIGHT));
					int iHeightData = (fitHeightResult.getDataSet(
							DataType.TYPE_HEIGHT).getDataPoints().size()) - 1;
					Log.i(TAG,
							"----> Height not null "
									+ (fitHeightResult
											.getDataSet(DataType.TYPE_HEIGHT)
											.getDataPoints()
											.get(iHeightData)
											.getValue(Field.FIELD_HEIGHT)));

					height = Double.valueOf(""
							+ (fitHeightResult
									.getDataSet(DataType.TYPE_HEIGHT)
									.getDataPoints().get(iHeightData)
									.getValue(Field.FIELD_HEIGHT)));
					savePreferences("displayPrefs", "googleFitDataHeight", height + "");
					String heightInMeterStr = PreferenceHelper
							.getStringPreference(mActivity, "displayPrefs",
									"googleFitDataHeight", "");
					float height = Float.parseFloat(heightInMeterStr + "");

					if (heightInMeterStr != null
							&& !heightInMeterStr.equalsIgnoreCase("")) {
						String heightInFtInc = convertMetersToFeetInchesString(height);
						savePreferences("displayPrefs", "googleFitDataHeightFtInches",
								heightInFtInc);
					}

				}
			} catch (Exception e) {

			}
			try {
				if (fitActivitiesResult.getBuckets()
						.size() > 0) {
					for (Bucket bucket : fitActivitiesResult
							.getBuckets()) {

						Fitobject fitobject = new Fitobject();
						fitobject.ActivityCode = -1;

						try{
							fitobject.Activityname = bucket.getActivity();

							Log.i(TAG, "---->\tgetActivity: " + bucket.getActivity());
						}catch (Exception e){
							e.printStackTrace();
						}

						fitobject.startTimeInMillis = bucket.getStartTime(TimeUnit.MILLISECONDS);
						fitobject.endTimeInMillis = bucket.getEndTime(TimeUnit.MILLISECONDS);
						fitobject.startTime = format.format(bucket.getStartTime(TimeUnit.MILLISECONDS));
						fitobject.endTime = format.format(bucket.getEndTime(TimeUnit.MILLISECONDS));

						Log.i(TAG, "---->\tActivityName: " + fitobject.Activityname);
						// idle and driving segments are not imported
						if("still".equals(fitobject.Activityname) || "unknown".equals(fitobject.Activityname) || "in_vehicle".equals(fitobject.Activityname)){
							continue;
						}
						for (DataSet dataSet : bucket.getDataSets()) {

							if (dataSet.getDataPoints().size() > 0) {

								fitobject = dumpDataSet(dataSet,fitobject);

							}

						}



						getGoogleFitActivityList().add(fitobject);
					}

				}
			} catch (Exception e) {
				try {
					Log.e(TAG, "----->Error " + e.getMessage());

				} catch (Exception e1) {

					Toast.makeText(mActivity.getApplicationContext(),
							"Sorry we cannot read your data", Toast.LENGTH_LONG)
							.show();

				}

			}

		}

		@Override
		protected Boolean doInBackground(String... params) {

			readData();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (getGoogleFitActivityList() != null && getGoogleFitActivityList().size() > 0) {
				int iCount = getGoogleFitActivityList().size();
				ShowGoogleFitConnectActivity(true, iCount);
				Log.i(TAG, "---->tActivityList size: "
						+ getGoogleFitActivityList().size());
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			getGoogleFitActivityList().clear();
			super.onPreExecute();
		}
	}

	public void start_tickanimation() {
		try {
			mAdapter.getAnimatedView();

			if (ViewPageAdapter.animatorDuplicate == null) {

			}

			if (mAdapter.View_animator == null) {
			}

			if (mAdapter.View_animator != null
					&& ViewPageAdapter.animatorDuplicate != null) {

				ViewPageAdapter.animatorDuplicate
						.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) ViewPageAdapter.animatorDuplicate
						.getLayoutParams();
				int[] viewPosition = new int[2];
				mAdapter.View_animator
						.getLocationOnScreen(viewPosition);
				int[] dupViewPosition = new int[2];
				ViewPageAdapter.animatorDuplicate
						.getLocationOnScreen(dupViewPosition);

				// place the duplicate exactly over the animated view
				mParams.setMargins(
						(viewPosition[0] - dupViewPosition[0]),
						(viewPosition[1] - dupViewPosition[1])
								+ 1, 1, 1);
				ViewPageAdapter.animatorDuplicate.setLayoutParams(mParams);

				Animation tickscale = AnimationUtils.loadAnimation(context,
						R.anim.week_tick_scale_anim);
				tickscale.setAnimationListener(new tickanimation(
						mAdapter.View_animator));
				cardAnimationGuard = false;

				ViewPageAdapter.animatorDuplicate.startAnimation(tickscale);

			} else {
				istLoading = true;
				timeLineFeedAdapter.notifyDataSetChanged();
				homeList.smoothScrollToPosition(3);
				showcard = false;
			}
		} catch (Exception e) {
		}

	}

	public void setButtonListeners() {

		((TextView) sticky_header.findViewById(R.id.track_sticky))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						showQAVertical(v);

					}

				});

		((TextView) sticky_header.findViewById(R.id.earn_sticky))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						homeList.setSelection(0);
						try {
							getDataLayer().getWeightList().size();
						} catch (Exception e) {

						}

						((ContainerActivity) mActivity)
								.navigateToRewardPage();
					}

				});
		((TextView) sticky_header.findViewById(R.id.share_sticky))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onShowConnectOptions(v);

					}

				});

	}

	public void setCustomUnclaimedAchivement(Activity context) {
		boolean displayMpoints = PreferenceHelper.getBooleanPreference(context, "displayPrefs", "mPoints");

		if (displayMpoints) {

			int unclaimedCount = mSessionmUser
					.getUnclaimedAchievementCount();
			if (unclaimedCount > 0) {
				showMPointsAnimation();
				try {
					savePreference("displayPrefs", "mPointsCount",
							unclaimedCount);
					txtUnclaimedAchivements.setVisibility(View.VISIBLE);
					txtUnclaimedAchivements.setText(unclaimedCount + "");
				} catch (Exception e) {
				}
			}

		} else {
			try {
				txtUnclaimedAchivements.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}

		}

		if (Build.VERSION.SDK_INT >= 11) {
			context.invalidateOptionsMenu();
		}
	}

	public void setInstantRewardPreference(boolean status) {
		savePreferences("displayPrefs", "InAppPurchase", status);
		savePreferences("displayPrefs", "removeAds", status);
		if (status) {

			savePreferences("displayPrefs", "kippRewards", false);
		}
	}

	public void setSleepModulePreference(boolean status) {
		savePreferences("displayPrefs", "sleepInApp", status);
	}

	public void setUnclaimedAchivement(Activity context) {
		boolean displayMpoints = PreferenceHelper.getBooleanPreference(
				context, "displayPrefs", "mPoints");
		if (displayMpoints) {
			int unclaimedCount = 0;
			if (mSessionmUser != null)
				unclaimedCount = mSessionmUser.getUnclaimedAchievementCount();
			if (unclaimedCount > 0) {

				try {
					savePreference("displayPrefs", "mPointsCount",
							unclaimedCount);
					txtUnclaimedAchivements.setVisibility(View.VISIBLE);
					txtUnclaimedAchivements.setText(unclaimedCount + "");
				} catch (Exception e) {
				}
			}

		} else {
			try {
				txtUnclaimedAchivements.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}

		}

		callsetUnclaimedAchivement = false;

	}

	public void setUser() {
		{

			Factory.setCurrentActivity(mActivity);

			DataLayer datalayer = getDataLayer();
			if (user == null) {
				user = new com.zaltato.client.android.entities.User();

			}
			user.setUserInfo(datalayer.getUserInfo());
			user.setLevelInfo(datalayer.getLevelInfo());
			
			Factory.setUser(user);

		}

	}

	public void setUserAvatarWidthAndHeight() {
		try {
			int[] dimensions = Funcs.getProfilePicResolution(mActivity);
			avatarImageWidth = dimensions[0];
			avatarImageHeight = dimensions[1];

		} catch (Exception e) {
		}

	}

	public void setWaterIntakePreference(boolean status) {
		savePreferences("displayPrefs", "waterIntakeInApp", status);
	}

	public void unregisterForUpdate() {
		try {
			dbThread.activityIsRegistered = false;
		} catch (Exception e) {
		}
	}

	public void updateLevelUpQueries() {

		profileForUserId = showProfileForUserId();

		getDataLayer().updateUserInfo(profileForUserId);
		getDataLayer().updateLevelInfo(profileForUserId);

		DataLayer datalayer = getDataLayer();
		if (user == null) {
			user = new com.zaltato.client.android.entities.User();
		}
		user.setUserInfo(datalayer.getUserInfo());
		user.setLevelInfo(datalayer.getLevelInfo());

		PreferenceHelper.putStringPreference(context,
				"UserPreferences",
				UserPreferencesConstants.WEEK_WORKOUT_STRING,
				user.getUserInfo().weekWorkoutString);

		PreferenceHelper.putIntPPreference(context,
				"UserPreferences",
				UserPreferencesConstants.LAST_WEEK_XP,
				user.getLevelInfo().thisWeekXP);

		Intent intent = new Intent(context, MyWidgetProvider.class);

		mActivity.sendBroadcast(intent);

	}

	// The developer payload is read but not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	public void writeAchivementsDetails(Activity context) {
		boolean displayMpoints = PreferenceHelper.getBooleanPreference(
				context, "displayPrefs", "mPoints");
		if (displayMpoints)
			if (mSessionmUser != null) {
				String sessionMUserStatus = mNxrManager
						.getSessionMUserStatus();

				if (delay == 0) {
					mPointsMsg = "post-submit-unclaimed-mpoints: "
							+ achivementValue
							+ " \n\npre-submit-unclaimed-mpoints: "
							+ unclamiedMpoints
							+ " \n\ncard-displayed-mpoints: "
							+ mPoints
							+ " \n\nsessionM-state: "
							+ sessionMUserStatus
							+ " \n\nsessionM-state: " + sessionMUserStatus;
				}

				else {
					mPointsMsg = "post-submit-unclaimed-mpoints: "
							+ achivementValue
							+ " \n\npre-submit-unclaimed-mpoints: "
							+ unclamiedMpoints
							+ " \n\ncard-displayed-mpoints: "
							+ mPoints
							+ " \n\nsessionM-state: "
							+ sessionMUserStatus
							+ " \n\ndelay: " + delay;
				}
			}

	}

	class adListener implements AdListener {

		ActivityFeed activityFeed;

		public adListener(ActivityFeed aActivityFeed) {
			activityFeed = aActivityFeed;
		}

		public void onAdLoaded(Ad ad) {
			timeLineFeedAdapter.notifyDataSetChanged();
			Log.d("adListener", "------>" + activityFeed.nativeAd.getAdTitle());

		}

		public void onAdClicked(Ad ad) {

		}

		public void onError(Ad ad, AdError error) {
			Log.d("adListener", "------>error=" + error.getErrorMessage());

			try {
				if (error.getErrorCode() == 1001) {
					activityFeedList.remove(activityFeed);
					timeLineFeedAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				Log.d("catch", "------>error=" + e.getMessage());
			}

		}

	}

	public class BaseBackPressedListener implements OnBackPressedListener {

		@Override
		public void doBack() {
			onBackPressed();

		}

	}
	

}
