package com.zaltato.client.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zaltato.client.android.MyWidgetProvider;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.components.CustomGridView;
import com.zaltato.client.android.components.MySwipeRefreshLayout;
import com.zaltato.client.android.components.TextProgressBar;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.ProfilePictureLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sessionm.api.User;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;
import com.lorlanix.entity.UserEntityStats;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.entity.EntityGetListener;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

public class MainFragment extends Fragment {

	Context mContext;

	ProfilePictureLoader profilePictureLoader;

	/**
	 * Shared by all instances. initProfile, setButtonListeners and setIconListeners call setUser()
	 * before reading these.
	 */
	static UserInfo userInfo;

	DisplayImageOptions imageLoaderDefaultOptions;

	static com.zaltato.client.android.entities.User user;

	/**
	 * Static and public; StoreSessionMDataAsyncTask reads it off the UI thread.
	 */
	public static User mSessionmUser = null;

	private static boolean storeSessionM = false;

	FragmentActivity mActivity;

	ListView homeList;

	MySwipeRefreshLayout refreshLayout;

	private NxrActionBarMenuHelper mActionBarHelper;

	FrameLayout layerOne;

	LinearLayout sticky_header;

	public static boolean isFrndActivityOpen = false;

	boolean winnigsViewShownOneTime = false;

	boolean isLevelupChecked = false;

	boolean doRefreshAfterCheckingLevelup = false;

	/**
	 * Order follows Calendar.DAY_OF_WEEK, which runs Sunday=1 to Saturday=7, so a day's view is at
	 * index DAY_OF_WEEK - 1.
	 */
	int[] daysImageArray = { R.id.img_sunday, R.id.img_monday,  R.id.img_tuesday,
			R.id.img_wednesday, R.id.img_thursday,  R.id.img_friday,R.id.img_saturday };

	private class MyPinnedSectionListAdapter extends ArrayAdapter<Item> {
		protected View itemForIconRow;

		protected View itemForSectionRow;

		private class ViewHolder {
			int position;
			CheckBox btnLike;
			CheckBox btnComment;
			TextView txtCommentCount;
			TextView txtLikeCount;
			TopicGetListener listener;
			ImageView ivFeedShare;
			TextView txtMinutesAgo;
			TextView txtWalking;
			TextView txtIWalked;
			TextView txtIRan;
			TextView txtFeedTitle;
			TextView txtIDidSome;
			TextView txtPlayed;
			TextView txtTimeExercised;
			ImageButton imgUserIcon;
			RelativeLayout layoutContainerFeed;
			RelativeLayout layoutContainerBanner;
			public LinearLayout layoutCardBanner2;
			ImageView bannerImage;
			ImageView bannerImage2;
			TextView bannerText;
			TextView noImageText;
			TextView noImageText2;

			LinearLayout mPointsMsgLayout;
			TextView txtMpointsMsg;
			LinearLayout layoutContainerIstFeed;
			LinearLayout layoutNewCardTrack;
			LinearLayout layoutNewCardLog;
			CheckBox btnIstFeedLike;
			CheckBox btnIstFeedComment;
			TextView txtIstFeedLikeCount;
			TextView txtIstFeedCommentCount;
			TextView txtIstFeedTitle;
			TextView txtIstFeedTimeExercised;
			TextView txtIstFeedMpoints;
			TextView txtIstFeedUserXp;
			TextView txtIstFeedNoofMedals;
			CustomGridView istFeedGvMedals;
			TextView txtIstFeedMinutesAgo;
			LinearLayout istFeedContens;

			Button btStartTrack;

			LinearLayout FBAdContainer;
			ImageView FBAdBannerImageround;
			ImageView FBAdIcon;
			TextView FBAdTxtTitle;
			TextView FBAdTxtSocialContext;
			RatingBar FBAdRating;
			TextView FBAdTxtBody;
			TextView FBAdBtAction;
			TextView FBAdTxtLoading;

		}

		/**
		 * ListView requires each item's view type to fall in 0..4 for this count.
		 */
		@Override
		public int getViewTypeCount() {
			return 5;
		}

		class TabFactory implements TabHost.TabContentFactory {

			private final Context mContext;

			public TabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				// Every tab gets the same zero-size empty view, whatever the tag.
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}

		}

		public void initProfile(final Context context, final View view) {
			setUser();
			TextView userName = (TextView) view.findViewById(R.id.userName);
			userName.setText(userInfo.firstName);

			ImageButton avtar = (ImageButton) view
					.findViewById(R.id.imgUserAvatar);
			// The URL is stored as the view's tag before loading. Without a URL the avatar comes
			// from profilePictureLoader.
			if (Factory.getProfilePicUrl() != null) {
				avtar.setTag(Factory.getProfilePicUrl());
				ImageLoader.getInstance().displayImage(
						Factory.getProfilePicUrl(), avtar,
						imageLoaderDefaultOptions);
			} else
				profilePictureLoader.SetUserAvatarImage(avtar);

			TextProgressBar progressBar = (TextProgressBar) view
					.findViewById(R.id.progressBarForExpandableView);
			progressBar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.my_progress));
			int beginingXPThisLevel = 0;
			int beginingXPNextLevel = 0;
			int calculatedProgress = 0;
			int levelDiff = 0;
			try {
				beginingXPThisLevel = user.getLevelInfo().beginningPointsThisLevel;
				beginingXPNextLevel = user.getLevelInfo().beginningPointsNextLevel;
				levelDiff = user.getLevelInfo().pointsToNextLevel;
			} catch (Exception ex) {
				beginingXPThisLevel = 0;
				beginingXPNextLevel = 0;
			}
			// The bar spans one level and is filled by XP already earned in it. With 1000 and 1500
			// as level bounds and 200 points left, max is 500 and progress is 300. If the level
			// info can't be read, both bounds are 0 and max becomes 0.
			calculatedProgress = beginingXPNextLevel - beginingXPThisLevel;
			progressBar.setText("");
			progressBar.setMax(calculatedProgress);
			progressBar.setProgress(calculatedProgress - levelDiff);

			TextView xpInfo = (TextView) view.findViewById(R.id.xpInfo);

			// "%,d" groups digits by the default locale, so 12345 shows as "12,345" in English.
			String val = Funcs.concactString(
					String.format("%,d", Integer.valueOf(levelDiff)),
					Funcs.getValueFromString(R.string.MA_XPtoLevel,
							mActivity.getApplicationContext()));
			xpInfo.setText(val);

			TextView levelInfo = (TextView) view.findViewById(R.id.levelText);
			levelInfo.setText(Funcs.getValueFromString(R.string.PROF_Level,
					mActivity.getApplicationContext())
					+ " " + user.getUserInfo().userLevel);
			LinearLayout resuableProfile = (LinearLayout) view
					.findViewById(R.id.profileRow);
			resuableProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Factory.getApplication().showProfileActivity(context, 0,
							"Timeline");
				}
			});

			// This week
			LinearLayout myProgress = (LinearLayout) view
					.findViewById(R.id.linearThisWeek);
			myProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A static flag blocks repeated taps from opening the friends page twice.
					// Nothing in this class sets it back to false.
					if (!isFrndActivityOpen) {
						isFrndActivityOpen = true;
						Bundle bundle = new Bundle();
						bundle.putString("entered_from", "Timeline");

						ContainerActivity containerActivity = (ContainerActivity) mActivity;
						containerActivity.navigateToFriendsPage(bundle);
					}
				}
			});

			int activeTime = 0;
			int xpTotal = 0;
			// LAST_WEEK_XP is stored only when both weekly values are read; on failure the saved
			// preference keeps its old value while the view shows 0.
			try {
				activeTime = user.getLevelInfo().thisWeekActiveSeconds;
				xpTotal = user.getLevelInfo().thisWeekXP;
				PreferenceHelper.putIntPPreference(context,
						"UserPreferences",
						UserPreferencesConstants.LAST_WEEK_XP, xpTotal);

			} catch (Exception e) {
				activeTime = 0;
				xpTotal = 0;
			}
			TextView tvThisWeekXp = (TextView) view.findViewById(R.id.txtXPThisWeek);
			tvThisWeekXp.setText(xpTotal + "");

			TextView tvActiveTime = (TextView) view
					.findViewById(R.id.txtActiveTimeThisWeek);
				tvActiveTime
					.setText(Funcs.getMinsInHHMM((int) (activeTime / 60)));

			TextView userRank = (TextView) view.findViewById(R.id.txtUserRank);
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_WEEK);

			// Days before today get the calendar tile, today gets the border
			for (int i = 0; i < day-1; i++) {
				ImageView imgDays = (ImageView) view.findViewById((daysImageArray[i]));
				imgDays.setBackgroundResource(R.drawable.bg_tile_calendar);
			}

			ImageView currentday = (ImageView) view.findViewById((daysImageArray[day -1 ]));
			currentday.setBackgroundResource(R.drawable.rectangle_border);
			
			LinearLayout workoutLayer = (LinearLayout) view
					.findViewById(R.id.weekLayout);
			workoutLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("entered_from", "Profile Page");

					ContainerActivity containerActivity = (ContainerActivity) mActivity;
					containerActivity.navigateToCalendarPage(bundle);
				}
			});
			// Rank may be null; the view then keeps its previous text.
			if (user.getUserInfo().userWeekRank != null) {
				userRank.setText(user.getUserInfo().userWeekRank + "");
			}
			if (user.getUserInfo().weekWorkoutString != null) {
				// Only a seven-character string, one per day from Sunday, is walked.
				if (user.getUserInfo().weekWorkoutString.length() == 7) {
					for (int i = 0; i < 7; i++) {
						ImageView imgDays = (ImageView) view.findViewById((daysImageArray[i]));
						if(i < day){
							if (user.getUserInfo().weekWorkoutString.charAt(i) == 'Y') {
							} 
						}	
					}
				}
				// The workout string is saved and the widget broadcast sent only when the server
				// returned one.
				PreferenceHelper.putStringPreference(context, "UserPreferences",
						UserPreferencesConstants.WEEK_WORKOUT_STRING, user
								.getUserInfo().weekWorkoutString);

				// An explicit intent to MyWidgetProvider, so only that receiver gets the update.
				Intent updateIntent = new Intent(context,
						MyWidgetProvider.class);
				mActivity.sendBroadcast(updateIntent);

			}
		}

		public void setButtonListeners(final Context context,
				final View itemForSectionRow) {
			setUser();
			// Kept so the adapter can reach the section row later; each call replaces the previous
			// one.
			this.itemForSectionRow = itemForSectionRow;

			TextView track = (TextView) itemForSectionRow
					.findViewById(R.id.track);
			TextView earn = (TextView) itemForSectionRow.findViewById(R.id.earn);
			TextView share = (TextView) itemForSectionRow
					.findViewById(R.id.share);

			track.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showQAVertical(v);

				}
			});

			earn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The list scrolls back to the top before leaving for the rewards page.
					homeList.setSelection(0);
					try {
						getDataLayer().getWeightList().size();
					} catch (Exception ex) {
					}
					((ContainerActivity) mActivity).navigateToRewardPage();

				}
			});

			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onShowConnectOptions(v);

				}
			});
			TextView earn_sticky = (TextView) sticky_header
					.findViewById(R.id.earn_sticky);
			try {
				getDataLayer().getWeightList().size();
			} catch (Exception ex) {
			}
			earn_sticky.setTextColor(getResources().getColor(R.color.white));
			earn_sticky.setBackgroundResource(R.drawable.color_selector_green);

		}

		public void setIconListeners(final Context context,
				final View itemForIconRow) {
			setUser();
			// layerOne is a fragment field, so the latest icon row bound here replaces any earlier
			// one.
			layerOne = (FrameLayout) itemForIconRow.findViewById(R.id.layerOne);
			this.itemForIconRow = itemForIconRow;
			ImageView ivTrack = (ImageView) itemForIconRow
					.findViewById(R.id.track_image);
			ImageView ivEarn = (ImageView) itemForIconRow
					.findViewById(R.id.earn_image);
			ImageView ivConnect = (ImageView) itemForIconRow
					.findViewById(R.id.connect_image);
			try {
				ivTrack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showQAVertical(v);

					}
				});

				ivEarn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						homeList.setSelection(0);
						try {
							getDataLayer().getWeightList().size();
						} catch (Exception ex) {
						}

						((ContainerActivity) mActivity).navigateToRewardPage();

					}
				});

				ivConnect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onShowConnectOptions(v);

					}
				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				getDataLayer().getWeightList().size();
			} catch (Exception ex) {
			}

		}

		/**
		 * Applies Socialize like/comment stats to a recycled row. cancel() and onGet() are
		 * synchronized, so once cancel() returns, a late result no longer changes the holder's
		 * views or its feed.
		 */
		private final class TopicGetListener extends EntityGetListener {
			private final ViewHolder mHolder;
			private boolean canceled = false;

			private TopicGetListener(ViewHolder holder) {
				super();
				mHolder = holder;
			}

			public synchronized void cancel() {
				canceled = true;
			}

			@Override
			public synchronized void onGet(Entity entity) {
				if (!canceled) {
					EntityStats entityStats = entity.getEntityStats();

					UserEntityStats userEntityStats = entity
							.getUserEntityStats();
					// The row's ActivityFeed must be set as btnLike's tag before the request; its
					// flags and counts are updated alongside the views.
					ActivityFeed feed = ((ActivityFeed) mHolder.btnLike
							.getTag());

					if (userEntityStats.isLiked()) {
						feed.isUserLiked = true;

					} else {
						feed.isUserLiked = false;

					}

					// A zero count hides the number and uses the unpressed drawable; any positive
					// count shows the text and the pressed drawable.
					if (entityStats.getLikes().intValue() > 0) {
						mHolder.btnLike
								.setButtonDrawable(R.drawable.activity_feed_like_pressed);

						mHolder.txtLikeCount.setVisibility(View.VISIBLE);
						String likeCount = getCountText(entityStats.getLikes());
						mHolder.txtLikeCount.setText(likeCount);
						feed.isLiked = true;
						feed.likeCount = likeCount;

					} else {
						mHolder.btnLike
								.setButtonDrawable(R.drawable.activity_feed_like);

						mHolder.txtLikeCount.setVisibility(View.GONE);
						mHolder.txtLikeCount.setText("");
						feed.isLiked = false;
					}
					if (entityStats.getComments().intValue() > 0) {
						mHolder.btnComment
								.setButtonDrawable(R.drawable.activity_feed_comment_pressed);

						mHolder.txtCommentCount.setVisibility(View.VISIBLE);
						String commentCount = getCountText(entityStats
								.getComments());
						mHolder.txtCommentCount
								.setText(getCountText(entityStats.getComments()));
						feed.isCommented = true;
						feed.commentCount = commentCount;
					} else {
						mHolder.btnComment
								.setButtonDrawable(R.drawable.activity_feed_comment);
						mHolder.txtCommentCount.setVisibility(View.GONE);
						mHolder.txtCommentCount.setText("");
						feed.isCommented = false;
						mHolder.btnComment.setChecked(false);
					}
				}
				if (mActionBarHelper != null) {
				}
			}

			@Override
			public void onError(SocializeException error) {
			}
		}

	}

	private static class Item {
		public static final int ITEM = 0;

		public Item(int section, String text) {
		}

	}

	/**
	 * The level-up block runs only when activityIsRegistered was set true before execution; it
	 * defaults to false.
	 */
	public class DatabaseUpdateAsyncTaskLevelUp extends
			AsyncTask<Void, Void, Boolean> {
		boolean activityIsRegistered = false;

		@Override
		public Boolean doInBackground(Void... params) {

			try {
				updateLevelUpQueries();

			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The swipe-refresh spinner starts before the background update; the task itself never
			// stops it.
			refreshLayout.setRefreshing(true);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// This flag is set on every completion, so the cache reset and feed refresh below run
			// whether or not the update succeeded.
			doRefreshAfterCheckingLevelup = true;
			if (activityIsRegistered) {
				if (result) {
					// isLevelupChecked limits the level-up message to once per fragment instance.
					if (!isLevelupChecked)
						showLevelUpMessage();
					isLevelupChecked = true;
					populateTimeLineFeed();
					refreshActionBarAvatar();
					postLevelUp();
					winnigsViewShownOneTime = false;
				}
			}

			try {
				if (doRefreshAfterCheckingLevelup) {
					CacheConstants.makeUserCacheInvaid();
					// A new feed fetch starts only when online and the action bar is not already
					// showing progress, so two fetches don't overlap.
					if (Funcs.isInternetReachable(mActivity)
							&& !mActionBarHelper.isProgressShowing()) {
						new GetTimeLineFeedTask().execute();
					}
					doRefreshAfterCheckingLevelup = false;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both branches can run in one call: an opened session starts the Facebook connect with its
	 * access token, and any exception is shown as a toast.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(final Session session, final SessionState state,
				final Exception exception) {
			if (state.isOpened()) {
				try {
					final String accessToken = session.getAccessToken();
					new ConnectToFacebook(getCurrentActivity(),
							getDataLayer().getUserInfo(), handler, accessToken,
							false).execute();
				} catch (Exception e) {
					// Setup failures are logged and otherwise ignored; the session stays open.
					e.printStackTrace();
				}
			}
			if (exception != null) {
				try {
					Funcs.showShortToast(exception.getMessage(),
							getCurrentActivity());
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * storeSessionM is true while the post is in flight and cleared in onPostExecute on the UI
	 * thread, whatever the result.
	 */
	public class StoreSessionMDataAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				storeSessionM = true;
				// With no SessionM user nothing is posted, yet the task still returns true.
				if (mSessionmUser != null) {
					int achievement = mSessionmUser
							.getUnclaimedAchievementValue();
					int achievementCount = mSessionmUser
							.getUnclaimedAchievementCount();
					int mPoints = mSessionmUser.getPointBalance();
					// If no claim was ever stored, 0 is used and the date sent is the epoch day.
					long timeInMilis = PreferenceHelper.getLongPreference(
							mActivity, "winningsDetails",
							"lastClaimedAchievement", 0L);
					int errorCount = PreferenceHelper.getIntPreference(
							mActivity, "winningsDetails",
							"sessionMErrorCount", 0);

					Date lastClaimedDate = new Date(timeInMilis);
					String dateOfLastClaimedAchievement = Funcs.getFormatedDate(
							lastClaimedDate, "MM/dd/yyyy",
							null);

					String API_MEHTOD_NAME = "sessionM";
					String API_ENDPOINT = APIConstants.API_ENDPOINT
							+ API_MEHTOD_NAME;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("unclaimedAchievementCount", achievementCount);
					jsonObject.put("unclaimedAchievementAmount", achievement);
					jsonObject.put("dateOfLastClaimedAchievement",
							dateOfLastClaimedAchievement);
					jsonObject.put("currentMPoints", mPoints);
					// The error count is read from preferences and sent as-is; this task never
					// changes it.
					jsonObject.put("errorCount", errorCount);
					String jsonString = jsonObject.toString();
					WebServiceHelper.INSTANCE.postOnWebService(API_ENDPOINT,
							jsonString);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			storeSessionM = false;
		}

	}
	

}
