package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.AlertMessageActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.ExerciseListPopUpActivity;
import com.zaltato.client.android.activities.MedalDetailActivity;
import com.zaltato.client.android.adapters.IstFeedMedalAdapter;
import com.zaltato.client.android.adapters.ViewPageAdapter;
import com.zaltato.client.android.components.CustomGridView;
import com.zaltato.client.android.components.InviteFriendsDialog;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;
import com.lorlanix.CommentUtils;
import com.lorlanix.EntityUtils;
import com.lorlanix.LikeUtils;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.Like;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.like.LikeAddListener;
import com.lorlanix.listener.like.LikeDeleteListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment for the home list. Feed cards come from the static activityFeedList, offset by three
 * list positions.
 */
public class MainFragment extends Fragment{

	/**
	 * isTester and isVisibleforall decide whether the first feed card shows a numeric mPOINTS
	 * figure. Since isVisibleforall starts true, the plain label is used only when both are false.
	 * isTester also appends mPointsMsg to the balance text.
	 */
	public static boolean isTester = false;
	public static boolean isVisibleforall = true;
	
	/**
	 * When true, the first feed card plays the shared entry animation. It is cleared when that
	 * animation starts and again when it ends, so the animation runs once per request.
	 */
	public static boolean istLoading = false;
	/**
	 * When true, the first feed card's contents start INVISIBLE, keeping their space, and the
	 * animation listener makes them visible.
	 */
	public static boolean showcard = false;
	/**
	 * When set, the mPOINTS message row appears after the animation, but only if the SessionM user
	 * is not registered.
	 */
	public static boolean maxMPoints = false;
	/**
	 * Enables re-reading the live unclaimed SessionM value each time the first feed card is bound.
	 */
	public static boolean updateMpoints = false;
	ListView homeList;
	/**
	 * Static state shared by every instance. The adapter inflates rows with layoutInflater, so it
	 * must be assigned before the list is first drawn.
	 */
	static com.zaltato.client.android.entities.User user;
	static ArrayList<ActivityFeed> activityFeedList;
	static UserInfo userInfo;
	static LayoutInflater layoutInflater;
	
	public static User mSessionmUser;

	ExerciseSession exerciseSession;
	/**
	 * Results of the latest exercise. The first feed card takes its calories, XP, medals and share
	 * payload from here, not from its ActivityFeed entry.
	 */
	Winnings winning;
	SavedActivitiesController savedActivitiesController;
	DisplayImageOptions largeImageLoaderDefaultOptions;
	DisplayImageOptions imageLoaderDefaultOptions;
	DisplayImageOptions medalImageLoaderDefaultOptions;
	private String webLocationOfImages;
	Context context;	
	InviteFriendsDialog inviteFriendsDialog;
	
	private int avatarImageWidth;
	private int avatarImageHeight;
	
	/**
	 * Static handle to the unclaimed-achievements badge. It is replaced each time an icon row is
	 * inflated.
	 */
	static TextView txtUnclaimedAchivements;

	FragmentActivity mActivity;
	/**
	 * Target decode size passed to the image loader for banner images.
	 */
	int requiredImageWidth = 480;
	int requiredImageHeight = 300;
	String mPointsMsg = "";
/**
 * Exercise currently chosen on the track card. The Walking values apply until another exercise is
 * picked. ExerciseAT is widened to double when put into the start bundle.
 */
private String exerciseDisplayName = "Walking";
    private String exerciseName = "Walking";
    private int ExerciseDP = 20;
    private float ExerciseAT = (float) 0.02;
    private boolean ExerciseIsDistanceBased = true;
    /**
     * Request code for the exercise picker opened by tapping the track card's exercise name.
     */
    public int REQUESTCODE_EXERCISE_DIALOG = 44;
    String TAG = "Google Fit";
    
  
	/**
	 * A single shared Animation. Each bind of a first feed card replaces its listener, so only the
	 * most recently bound card reacts to it.
	 */
	Animation animation = null;
	/**
	 * Highest unclaimed SessionM value seen so far. A new mPoints figure is computed only when the
	 * live value exceeds it.
	 */
	int achivementValue = 0;
	int mPoints=0;
	int unclamiedMpoints=0;
	
	/**
	 * Placeholder item whose constructor stores nothing. ITEM is view type 0, the icon row.
	 */
	private static class Item {
		public static final int ITEM = 0;
		public Item(int sectionPosition, String listPosition) {
			
		}
		

	}

	/**
	 * Adapter for the home list. Feed rows (view type 4) show activityFeedList.get(position - 3),
	 * so list position 3 maps to entry 0.
	 */
	private class MyPinnedSectionListAdapter extends ArrayAdapter<Item> {
		private final Activity context;
		/**
		 * Set when a feed entry has a type this adapter does not render.
		 */
		private boolean isShowMyFirst = false;

		/**
		 * Binds one row by view type. A type 4 row inflates every card layout at once, and binding
		 * shows only the one matching ActivityFeed.type. Each branch must reset the visibility of
		 * all containers, because a recycled row may have shown a different card.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = null;
			int itemViewType = getItemViewType(position);
			ViewHolder viewHolder;
			// Recycle views
			if (convertView == null) {
			
				viewHolder = new ViewHolder();

			
				switch (itemViewType) {
				
				
				case Item.ITEM:
					// API levels below 11 use a separate icon row layout.
					if (Build.VERSION.SDK_INT < 11) {
						rowView = layoutInflater.inflate(
								R.layout.icon_row_ginger_bread, parent, false);
					} else {
						rowView = layoutInflater.inflate(R.layout.icon_row,
								parent, false);
					}
					// The static badge reference moves to the newest icon row.
					txtUnclaimedAchivements = (TextView) rowView
							.findViewById(R.id.unclaimedAchivements);

					setIconListeners(context, rowView);
					// Unclaimed achievements are shown only once the user has lifetime XP.
					if (!zeroLifeTimeXP())
						setUnclaimedAchivement(context);
					break;
			
					
					
				case 1:
					rowView = layoutInflater.inflate(R.layout.section_row_header, parent, false);

					setButtonListeners(context, rowView);

					break;
					
					
					
					
				case 2:
					rowView = layoutInflater.inflate(R.layout.profile_row, parent, false);
					// The profile row's animation view is published to ViewPageAdapter through a
					// static field.
					ViewPageAdapter.animatorDuplicate = rowView.findViewById(R.id.img_animation_view);

					initProfileRow(context, rowView);

					break;

				
				case 3:
					break;
				case 4:
					rowView = layoutInflater.inflate(
							R.layout.main_activity_feed_list, null, false);
					viewHolder.layoutContainerFeed = (RelativeLayout) rowView
							.findViewById(R.id.layoutContainerFeed);
					viewHolder.layoutContainerBanner = (RelativeLayout) rowView
							.findViewById(R.id.layoutContainerBanner);
					viewHolder.layoutCardBanner2 = (LinearLayout) rowView
							.findViewById(R.id.cardBanner2);
					viewHolder.layoutContainerIstFeed = (LinearLayout) rowView
							.findViewById(R.id.layoutContainerIstFeed);
					viewHolder.istFeedContens = (LinearLayout) rowView
							.findViewById(R.id.istFeedContents);
					viewHolder.layoutNewCardLog = (LinearLayout) rowView
							.findViewById(R.id.NewCardLog);
					viewHolder.mPointsMsgLayout = (LinearLayout) rowView
							.findViewById(R.id.mPointsMsgLayout); 
					viewHolder.layoutNewCardTrack = (LinearLayout) rowView
							.findViewById(R.id.NewCardTrack);

					viewHolder.imgUserIcon = (ImageButton) rowView
							.findViewById(R.id.imgUserIcon);
					viewHolder.bannerImage = (ImageView) rowView
							.findViewById(R.id.bannerImage);
					viewHolder.bannerImage2 = (ImageView) rowView
							.findViewById(R.id.bannerImageround);
					viewHolder.btnLike = (CheckBox) rowView
							.findViewById(R.id.btnCustomCheckBoxLike);
					viewHolder.btnComment = (CheckBox) rowView
							.findViewById(R.id.btnComment);

					viewHolder.txtFeedTitle = (TextView) rowView
							.findViewById(R.id.txtFeedTitle);
					viewHolder.txtLikeCount = (TextView) rowView
							.findViewById(R.id.txtLikeCount);
					viewHolder.txtTimeExercised = (TextView) rowView
							.findViewById(R.id.txtTimeExercised);
					viewHolder.txtCommentCount = (TextView) rowView
							.findViewById(R.id.txtCommentCount);
					viewHolder.txtMinutesAgo = (TextView) rowView
							.findViewById(R.id.txtMinutesAgo);
					viewHolder.bannerText = (TextView) rowView
							.findViewById(R.id.bannerText);
					viewHolder.noImageText = (TextView) rowView
							.findViewById(R.id.noImageText);
					viewHolder.noImageText2 = (TextView) rowView
							.findViewById(R.id.noImageText2);

					viewHolder.txtIstFeedTitle = (TextView) rowView
							.findViewById(R.id.txtIstFeedTitle);
					viewHolder.txtIstFeedUserXp = (TextView) rowView
							.findViewById(R.id.txtIstFeedUserXp);
					viewHolder.txtIstFeedMpoints = (TextView) rowView
							.findViewById(R.id.txtIstFeedMPoints);
					viewHolder.txtMpointsMsg = (TextView) rowView
							.findViewById(R.id.txtMpointsMsg);

					viewHolder.txtIstFeedNoofMedals = (TextView) rowView
							.findViewById(R.id.txtIstFeedMedal);
					viewHolder.istFeedGvMedals = (CustomGridView) rowView
							.findViewById(R.id.gv_medals);
					viewHolder.txtIstFeedMinutesAgo = (TextView) rowView
							.findViewById(R.id.txtIstFeedMinutesAgo);
					viewHolder.txtIstFeedMpoints = (TextView) rowView
							.findViewById(R.id.txtIstFeedMPoints);
					viewHolder.btnIstFeedLike = (CheckBox) rowView
							.findViewById(R.id.btnIStFeedCustomCheckBoxLike);
					viewHolder.txtIstFeedLikeCount = (TextView) rowView
							.findViewById(R.id.txtIstFeedLikeCount);
					viewHolder.btnIstFeedComment = (CheckBox) rowView
							.findViewById(R.id.btnIstFeedComment);
					viewHolder.txtIstFeedCommentCount = (TextView) rowView
							.findViewById(R.id.txtIstFeedCommentCount);

					viewHolder.ivFeedShare = (ImageView) rowView
							.findViewById(R.id.ivFeedShare);

					// newCardLog
					viewHolder.txtIWalked = (TextView) rowView
							.findViewById(R.id.txtIWalked);
					viewHolder.txtIRan = (TextView) rowView
							.findViewById(R.id.txtIRan);
					viewHolder.txtPlayed = (TextView) rowView
							.findViewById(R.id.txtPlayed);
					viewHolder.txtIDidSome = (TextView) rowView
							.findViewById(R.id.txtIDidSome);
					// newCardTrack
					viewHolder.txtWalking = (TextView) rowView
							.findViewById(R.id.txtWalking);
					viewHolder.btStartTrack = (Button) rowView
							.findViewById(R.id.btnTrackStart);
					// FB ADs
					viewHolder.FBAdContainer = (LinearLayout) rowView
							.findViewById(R.id.FBAd_NativeLayout);
					viewHolder.FBAdBannerImageround = (ImageView) rowView
							.findViewById(R.id.nativeAdImage);
					viewHolder.FBAdBtAction = (TextView) rowView
							.findViewById(R.id.nativeAdCallToAction);
					viewHolder.FBAdIcon = (ImageView) rowView
							.findViewById(R.id.nativeAdIcon);
					viewHolder.FBAdTxtTitle = (TextView) rowView
							.findViewById(R.id.nativeAdTitle);
					viewHolder.FBAdTxtBody = (TextView) rowView
							.findViewById(R.id.nativeAdBody);
					viewHolder.FBAdTxtSocialContext = (TextView) rowView
							.findViewById(R.id.nativeAdSocialContext);
					viewHolder.FBAdRating = (RatingBar) rowView
							.findViewById(R.id.nativeAdStarRating);
					break;
				}
				// The holder is attached to the view, so a recycled view hands back the same
				// holder.
				rowView.setTag(viewHolder);
				
				// Both like buttons carry this position's feed item, and the like handlers read it
				// from the tag at click time. An out-of-range index or missing list is swallowed,
				// leaving the old tag in place.
				if (itemViewType == 4) {
					try {
						viewHolder.btnLike.setTag(activityFeedList
								.get(position - 3));
						viewHolder.btnIstFeedLike.setTag(activityFeedList
								.get(position - 3));
					} catch (Exception ex) {
					}
				}
				

			} else {
				rowView = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
				// Recycled rows get the tag refreshed as well. Otherwise a click would act on the
				// item the view was first built for.
				if (itemViewType == 4) {
					try {
						viewHolder.btnLike.setTag(activityFeedList
								.get(position - 3));
						viewHolder.btnIstFeedLike.setTag(activityFeedList
								.get(position - 3));
					} catch (Exception ex) {
					}
				}
				

			}
			// The ad container is hidden on every bind. Only an FBAd entry fills it, through
			// SetFBAdValues.
			if (viewHolder.FBAdContainer != null)
				viewHolder.FBAdContainer.setVisibility(View.GONE);

			if (itemViewType == 4) {

				ActivityFeed activityFeed;
				try {

					// Any exception in the rest of this binding, including a missing entry or a
					// null type, is caught at the end and leaves the row partly bound.
					activityFeed = activityFeedList.get(position - 3);

					viewHolder.position = position;

					// A banner with a label uses the wide banner layout. An empty label uses the
					// second layout with the round image.
					if (activityFeed.type.equals("banner")) {

						if (!activityFeed.label.equals("")) {
							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerBanner
									.setVisibility(View.VISIBLE);

							viewHolder.bannerImage = (ImageView) rowView
									.findViewById(R.id.bannerImage);
							// Image links are relative to webLocationOfImages.
							String imageUrl = Factory.getApplicationSettings().webLocationOfImages
									+ activityFeed.imageLink;

							try {
									viewHolder.bannerText.setText(activityFeed.label);
									// The URL tag marks which image this row expects. The load
									// callback compares against it, so a late load for a recycled
									// row does not overwrite the current one.
									viewHolder.bannerImage.setTag(imageUrl);
                                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.bannerImage, largeImageLoaderDefaultOptions);
									final ViewHolder holder = viewHolder;
									// This second load is decoded at 480x300 by default. Its
									// callback chooses between the bitmap and the no-image text; a
									// tag mismatch shows the no-image text.
									ImageLoader.getInstance().loadImage(imageUrl,new ImageSize(requiredImageWidth, requiredImageHeight) ,largeImageLoaderDefaultOptions,new
												SimpleImageLoadingListener(){

													@Override
													public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage){
														if (holder.bannerImage.getTag()!= null && holder.bannerImage.getTag().equals(imageUri)) {
															holder.noImageText.setVisibility(View.GONE);
															holder.bannerImage.setImageBitmap(loadedImage);
															holder.bannerImage.setVisibility(View.VISIBLE);
														}
														else {
															holder.bannerImage.setVisibility(View.GONE);
															holder.noImageText.setVisibility(View.VISIBLE);
														}
													}
												});

								viewHolder.layoutContainerBanner
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												final String linkURL = activityFeed.linkURL;

												// An analytics session is started if none is active,
												// so the tap event below is recorded.
												if (!FlurryHelper
														.isSessionActive()) {
													FlurryHelper.startSession(mActivity);
												}
												Map<String, String> event = new HashMap<String, String>();
												event.put("type", "Banner ");
												event.put("URL", linkURL);
												FlurryHelper.logEvent("A:TimelineElementTapped", event);

												// The branch order matters. Store links set
												// RATED_APP, and any other link containing http
												// opens as a URL. Only links without http reach the
												// invitefriends and tutorial checks. The http checks
												// are case-sensitive, while the action checks
												// lowercase the link.
												if (linkURL
														.contains("https://play.google.com/")
														|| linkURL
																.contains("http://play.google.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													launchGPlayApp(linkURL);
												}

												else if (linkURL
														.contains("http://www.amazon.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													Funcs.openUrl(
															mActivity,
															linkURL);
												}

												else if (linkURL
														.contains("http")) {

									 Funcs.openUrl(mActivity, linkURL);

												} else if (linkURL
														.toLowerCase()
														.contains("invitefriends")) {
													
													// Dismissing the invite dialog triggers
													// checkForPostsAndBonusPointsToBeGiven.
													inviteFriendsDialog = new InviteFriendsDialog(
															mActivity,
															handler,
															userInfo,
															new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(
																		DialogInterface dialog) {
																	checkForPostsAndBonusPointsToBeGiven();
																}
															});
													inviteFriendsDialog.activity = mActivity;
													inviteFriendsDialog.show();
												}

												else if (linkURL
														.toLowerCase()
														.contains("tutorial"))
													displayDialog();

											}
										});

							} catch (Exception ex) {

							}

						}

						else {

							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2
									.setVisibility(View.VISIBLE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);

							viewHolder.bannerImage2 = (ImageView) rowView
									.findViewById(R.id.bannerImageround);

							String imageUrl = Factory.getApplicationSettings().webLocationOfImages
									+ activityFeed.imageLink;

							try {
								viewHolder.bannerImage2.setTag(imageUrl);
								ImageLoader.getInstance().displayImage(imageUrl, viewHolder.bannerImage2,largeImageLoaderDefaultOptions);

								final ViewHolder holder = viewHolder;
								ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(requiredImageWidth, requiredImageHeight),largeImageLoaderDefaultOptions,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
												if (holder.bannerImage2 .getTag() != null && holder.bannerImage2.getTag().equals(imageUri)) {
													holder.noImageText2.setVisibility(View.GONE);
													holder.bannerImage2.setImageBitmap(loadedImage);
													holder.bannerImage2.setVisibility(View.VISIBLE);
												} else {
													holder.bannerImage2.setVisibility(View.GONE);
													holder.noImageText2.setVisibility(View.VISIBLE);

												}
											}
										});

								// Same link routing as the labelled banner.
								viewHolder.layoutCardBanner2
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												final String linkURL = activityFeed.linkURL;

												if (!FlurryHelper
														.isSessionActive()) {
													FlurryHelper.startSession(mActivity);
												}
												Map<String, String> event = new HashMap<String, String>();
												event.put("type", "Banner ");
												event.put("URL", linkURL);
												FlurryHelper.logEvent("A:TimelineElementTapped", event);

												if (linkURL
														.contains("https://play.google.com/")
														|| linkURL
																.contains("http://play.google.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													launchGPlayApp(linkURL);
												}

												else if (linkURL
														.contains("http://www.amazon.com/")) {
													UserPreferencesConstants.RATED_APP = true;
													Funcs.openUrl(
															mActivity,
															linkURL);
												}

												else if (linkURL
														.contains("http")) {
												Funcs.openUrl(mActivity, linkURL);
												} else if (linkURL
														.toLowerCase()
														.contains(
																"invitefriends")) {
													inviteFriendsDialog = new InviteFriendsDialog(
															mActivity,
															handler,
															userInfo,
															new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(
																		DialogInterface dialog) {
																	checkForPostsAndBonusPointsToBeGiven();
																}
															});
													inviteFriendsDialog.activity = mActivity;
													inviteFriendsDialog.show();
												}

										else if (linkURL.toLowerCase().contains("tutorial"))
											displayDialog();

											}
										});

							} catch (Exception ex) {

							}

						}

					} else {
						// First feed card: a summary of the latest exercise, built from winning
						// and the SessionM state rather than from the feed entry's own fields.
						if (activityFeed.istFeed) {

							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.VISIBLE);
							viewHolder.layoutContainerBanner
									.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);

							final ViewHolder holder = viewHolder;

							// The shared animation's listener is replaced here and refers to this
							// row's holder.
							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									viewHolder.istFeedContens
											.setVisibility(View.VISIBLE);
									istLoading = false;
									// Scrolls so the first feed row, at list position 3, is in
									// view as the animation begins.
									homeList.smoothScrollToPosition(3);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									maxActivityCountCheck();

									viewHolder.istFeedContens
											.setVisibility(View.VISIBLE);
									istLoading = false;

									if (maxMPoints) {
                                       if(  !mSessionmUser.isRegistered()) {
										viewHolder.txtMpointsMsg
												.setVisibility(View.VISIBLE);
                                           viewHolder.mPointsMsgLayout.setVisibility(View.VISIBLE);
									}else {
                                           viewHolder.txtMpointsMsg
                                                   .setVisibility(View.GONE);
                                           viewHolder.mPointsMsgLayout.setVisibility(View.GONE);
                                       }


								}else{

										viewHolder.txtMpointsMsg
												.setVisibility(View.GONE);
                                       viewHolder.mPointsMsgLayout.setVisibility(View.GONE);

								}

									// MPoints check
									if (isTester || isVisibleforall){

										if (isTester)
											;
										if (isTester || isVisibleforall) {

											// The count is shown only from 5 to 75 inclusive.
											// Outside that range, for example 0 or 120, the label
											// reads "* mPOINTS".
											if (mPoints <= 75 && mPoints >= 5)
										viewHolder.txtIstFeedMpoints
										.setText(getSpannedText(
												mPoints+ " "
												+ Funcs.getValueFromString(
														R.string.MA_mPOINTS,
														mActivity
																.getApplicationContext()),
												R.color.primary_green));
										else
											viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													"* "
													+ Funcs.getValueFromString(
															R.string.MA_mPOINTS,
															mActivity
																	.getApplicationContext()),
													R.color.primary_green));

										}
										else {
											viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													Funcs.getValueFromString(
															R.string.MA_mPOINTS,
															mActivity
																	.getApplicationContext()),
													R.color.primary_green));

										}
									}else {

										writeAchivementsDetails(mActivity);

										viewHolder.txtIstFeedMpoints
												.setText(getSpannedText(
														Funcs.getValueFromString(
																R.string.MA_mPOINTS,
																mActivity
																		.getApplicationContext()),
														R.color.primary_green));

									}


								}
							});

							// Contents start INVISIBLE when showcard is set and are revealed by
							// the animation listener. The animation itself runs only while
							// istLoading is true.
							if (showcard)
								viewHolder.istFeedContens.setVisibility(View.INVISIBLE);

							if (istLoading)
								viewHolder.istFeedContens.startAnimation(animation);
							// Cancels the entity lookup left over from this holder's previous
							// binding before a new one is started below.
							if (viewHolder.listener != null)
								viewHolder.listener.cancel();

							String exerciseType = activityFeed.exerciseActivity;
							try {
								// The title's tag holds firstName, and the comment and like
								// entities below are built from it. A null firstName makes
								// getTag().toString() throw, which ends this row's binding.
								viewHolder.txtIstFeedTitle
										.setTag(activityFeed.firstName);
							} catch (Exception ex) {

							}

							if (exerciseType == null || exerciseType.equals(""))
								exerciseType = "Physical Activity";

							// The calories clause is added only when the showCalories preference
							// is on and caloriesBurned is nonzero. In both branches
							// secondsExercised is parsed as an int and multiplied by 60 before
							// formatting; a non-numeric value throws.
							if ( PreferenceHelper.getBooleanPreference(mActivity,"displayPrefs", "showCalories") && winning.caloriesBurned!=0.0)
							viewHolder.txtIstFeedTitle.setText(TextUtils
								.concat(
										getSpannedText(
												Funcs.getValueFromString(
														R.string.MA_Congrats,
														mActivity
																.getApplicationContext()),
												R.color.black,
												R.dimen.text_title_xxlarge,
												true),
										Funcs.getValueFromString(
												R.string.MA_Youdid,
												mActivity
														.getApplicationContext()),
										getSpannedText(
												exerciseType,
												R.color.primary_orange,
												R.dimen.text_title_medium,
												true),
										getListDisplayString(Integer
												.parseInt(activityFeed.secondsExercised) * 60),
										","
												+ Funcs.getValueFromString(R.string.MA_burned,
														mActivity
																.getApplicationContext())
												+ getPadValue(winning.caloriesBurned)
												+ Funcs.getValueFromString(R.string.MA_calories,
																mActivity
																		.getApplicationContext())

										,
										","+Funcs.getValueFromString(
												R.string.MA_Andearned,
												mActivity
														.getApplicationContext())));
							else
								viewHolder.txtIstFeedTitle.setText(TextUtils
										.concat(
												getSpannedText(
														Funcs.getValueFromString(
																R.string.MA_Congrats,
																mActivity
																		.getApplicationContext()),
														R.color.black,
														R.dimen.text_title_xxlarge,
														true),
												Funcs.getValueFromString(
														R.string.MA_Youdid,
														mActivity
																.getApplicationContext()),
												getSpannedText(
														exerciseType,
														R.color.primary_orange,
														R.dimen.text_title_medium,
														true),
												getListDisplayString(Integer
														.parseInt(activityFeed.secondsExercised) * 60),
												Funcs.getValueFromString(
														R.string.MA_Andearned,
														mActivity
																.getApplicationContext())));

							
							
							try{
							Date todayDate = new Date();
							// The elapsed time is now minus the parsed end time, in milliseconds.
							// Nothing is written when the end time comes back null or not
							// positive, and failures are ignored.
							Long time = ActivityFeed
									.getEndTime(activityFeed.endTime);
							Long startTime = ActivityFeed
									.getEndTime(activityFeed.startTime);
							if (time != null && time > 0) {
								Long diff = (todayDate.getTime() - time);

								viewHolder.txtIstFeedMinutesAgo
										.setText(ActivityFeed.getTimeString(
												diff, startTime)
												+ " ");
							}
											
							}catch(Exception ex){}

							// Total XP of exercise
							int totalXP = 0;
							// Total XP skips "Exercise XP" entries and non-positive amounts, then
							// adds every medal bonus. Example: Exercise XP 50, other entries 10
							// and -5, and one medal bonus of 25 give 35.
							for (PointsEarned pointEarned : winning.pointsEarnedList) {
								if (pointEarned.shortDescription
										.equals("Exercise XP")) {
									Integer xp = pointEarned.amount;
								}
								else if (pointEarned.amount > 0) 
								 totalXP = totalXP+ pointEarned.amount;
							}
							for (Medal medal : winning.medals) {
								if (medal.bonus != null) {
									totalXP = totalXP + medal.bonus;
								}

							}
								
								
								// Starts from the last saved mPoints value, defaulting to 0.
								int mPointsCount = PreferenceHelper.getIntPreference(mActivity, "winningsDetails", "last_saved_mpoints",0);	
							 mPoints=mPointsCount;
							 if (isTester || isVisibleforall){
					                
					                if (mPoints > 75 ||  mPoints <5)
					                		viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													"* "+Funcs.getValueFromString(R.string.MA_mPOINTS,
															mActivity.getApplicationContext()),
													R.color.primary_green));
					                else{
					                	viewHolder.txtIstFeedMpoints
										.setText(getSpannedText(
												mPoints+" "+Funcs.getValueFromString(R.string.MA_mPOINTS,
														mActivity.getApplicationContext()),
												R.color.primary_green));
					                	
					                	
					                	
					                }
					                }else{

										viewHolder.txtIstFeedMpoints
											.setText(getSpannedText(
													Funcs.getValueFromString(R.string.MA_mPOINTS,
															mActivity.getApplicationContext()),
													R.color.primary_green));
}
								
							// Runs only when the live unclaimed value exceeds the last one seen.
							// The new mPoints value is the unclaimed value minus last_mpoints, and
							// it is stored only if larger than the saved figure. Example:
							// unclaimed 120 and last_mpoints 80 give 40; with 30 saved, 40 is
							// shown and saved.
							if (updateMpoints)
								if (mSessionmUser != null){
									 int UnclaimedAchvalue = mSessionmUser.getUnclaimedAchievementValue();
									 
									 if (UnclaimedAchvalue>achivementValue)	{
										 achivementValue = UnclaimedAchvalue;
										 unclamiedMpoints = PreferenceHelper.getIntPreference(mActivity, "winningsDetails", "last_mpoints",0);
										 int newMPoints = achivementValue - unclamiedMpoints;
										
										 if (newMPoints>mPointsCount){
											 mPoints=newMPoints;
											 PreferenceHelper.putIntPPreference(mActivity,"winningsDetails", "last_saved_mpoints",mPoints);
										 }
										 
										 if (isTester || isVisibleforall){

												if (isTester)
													;

													if (mPoints <= 75 && mPoints >= 5)
												viewHolder.txtIstFeedMpoints
												.setText(getSpannedText(
														mPoints+ " "
														+ Funcs.getValueFromString(
																R.string.MA_mPOINTS,
																mActivity
																		.getApplicationContext()),
														R.color.primary_green));
												else
													viewHolder.txtIstFeedMpoints
													.setText(getSpannedText(
															"* "+
															Funcs.getValueFromString(
																	R.string.MA_mPOINTS,
																	mActivity
																			.getApplicationContext()),
															R.color.primary_green));

											}else{

												writeAchivementsDetails(mActivity);

												viewHolder.txtIstFeedMpoints
													.setText(getSpannedText(
															Funcs.getValueFromString(R.string.MA_mPOINTS,
																	mActivity.getApplicationContext()),
															R.color.primary_green));
}

								
										
									 }
									}

							viewHolder.txtIstFeedUserXp.setText(getSpannedText(
									totalXP + " "
											+ Funcs.getValueFromString(
													R.string.General_XP,
													mActivity
															.getApplicationContext()),
									R.color.primary_orange));

							viewHolder.istFeedGvMedals.setExpanded(true);

							IstFeedMedalAdapter istFeedMedalAdapter;

							// Medals earned through points, besides the bonus entries
							int medalCount = 0;

							// A points entry counts as a medal when medalName is non-empty and not
							// "Bonus". The shown count is winning.medals.size() plus this, and
							// exactly 1 uses the singular.
							for (PointsEarned pointEarned : winning.pointsEarnedList) {
								if (pointEarned.medalName != null
										&& !pointEarned.medalName.equals("")
										&& !pointEarned.medalName
												.equals("Bonus")) {
									medalCount++;
								}

							}

							String medalTitle = " Medals";
							if ((winning.medals.size() + medalCount) == 1)
								medalTitle = " Medal";

							viewHolder.txtIstFeedNoofMedals.setText(getSpannedText(
									(winning.medals.size() + medalCount)
											+ medalTitle, R.color.primary_blue));

							// The grid's click handler below relies on this adapter listing
							// winning.medals first, then the PointsEarned items.
							istFeedMedalAdapter = new IstFeedMedalAdapter(
									context, winning, webLocationOfImages,
									medalImageLoaderDefaultOptions);

							viewHolder.istFeedGvMedals.setAdapter(istFeedMedalAdapter);

							viewHolder.istFeedGvMedals
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Medal mdl;

											// Positions below winning.medals.size() hold Medal
											// objects. Later positions hold PointsEarned, copied
											// into a new Medal for the detail screen.
											if (position < winning.medals.size())
												mdl = (Medal) parent
														.getItemAtPosition(position);
											else {

												mdl = new Medal();
												PointsEarned pointEarned = (PointsEarned) parent
														.getItemAtPosition(position);

												mdl.displayName = pointEarned.displayName;
												mdl.imageLink = pointEarned.imageLink;
												mdl.longDescription = pointEarned.longDescription;
												mdl.name = pointEarned.medalName;
												mdl.shortDescription = pointEarned.shortDescription;
											}

											Intent detailActivity = new Intent(
													mActivity,
													MedalDetailActivity.class);
											detailActivity.putExtra("medal",
													mdl);

											startActivity(detailActivity);

										}
									});

							viewHolder.txtIstFeedTitle
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											if (!FlurryHelper.isSessionActive()) {
												FlurryHelper.startSession(mActivity);
											}
											Map<String, String> event = new HashMap<String, String>();
											event.put("type", "Activity");
											event.put("URL",
													activityFeed.exerciseId);
											FlurryHelper.logEvent("A:TimelineElementTapped", event);

											// The tap is logged before this check, so taps on
											// entries without a user or exercise id are still
											// counted.
											if (activityFeed.userId == null
													|| activityFeed.exerciseId == null)
												return;

											boolean isLatestExercise = false;

											// An entry counts as the latest exercise when its
											// startTime equals the user's lastExerciseDate. Any
											// failure leaves it false.
											try {
												isLatestExercise = activityFeed.startTime
														.equals(MainFragment.user
																.getUserInfo()
																.lastExerciseDate);
											} catch (Exception ex) {

											}

											Bundle bundle = new Bundle();
											bundle.putString("exerciseName",activityFeed.exerciseActivity);
											bundle.putString("secondsExercised",activityFeed.secondsExercised);
											bundle.putString("startTime", activityFeed.startTime);
											bundle.putString("endTime", activityFeed.endTime);
											bundle.putBoolean("fromTimeLine", true);
											bundle.putString("imageUrl",activityFeed.imageLink);
											bundle.putString("startTime",activityFeed.startTime);

											Factory.getApplication()
													.showExerciseHistoryDetailAcitivity(
															mActivity,
															activityFeed.userId,
															activityFeed.firstName,
															activityFeed.exerciseId,
															bundle,
															isLatestExercise);
										}
									});

							viewHolder.ivFeedShare
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											
											Gson gson = new Gson();
											// winning is serialized to JSON with Gson for the
											// winnings screen.
											getZaltatoApplication().showWinningsActivity(mActivity, exerciseSession, gson.toJson(winning),user.getUserInfo());
									}
									});
							
							viewHolder.txtIstFeedUserXp
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											Intent intent = new Intent(
													mActivity,
													AlertMessageActivity.class);
											intent.putExtra(
													"message",
													"eXercise Points, XP for short, are a universal measure of how you match up against your friends, and co-workers. The more you workout the more XP you gain, and the more you level up! Gain additional XP through medal bonuses.");

											startActivity(intent);

										}
									});

							viewHolder.txtIstFeedNoofMedals
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													mActivity,
													AlertMessageActivity.class);
											intent.putExtra(
													"message",
													"Medals are status symbols that reward you with bonus XP for doing healthy behaviors. Do do things like workout on a rainy day, or with friends to earn cool medals.");
											intent.putExtra("seeAllMedals",
													true);
											startActivity(intent);

										}
									});
							// Add listeners						

							viewHolder.txtMpointsMsg.setOnClickListener( new View.OnClickListener() {
								 @Override
							        public void onClick(View v) {
									 // Opens the SessionM portal, where the points message leads.
									 SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
								 }
									});
												
							
							viewHolder.txtIstFeedMpoints
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								mSessionmUser.getPointBalance();
								String mystring;
								// Testers also see mPointsMsg appended to the balance text.
								if (isTester)
									mystring = "You have "+setNumber(mSessionmUser.getUnclaimedAchievementValue())
							            		+" total unclaimed mPOINTS and "+ setNumber(mSessionmUser.getPointBalance())
							            		+" mPOINTS available to spend. \n\n "+mPointsMsg;
								
								
								else
									mystring = "You have "+setNumber(mSessionmUser.getUnclaimedAchievementValue())
								   		+" total unclaimed mPOINTS and "+ setNumber(mSessionmUser.getPointBalance())
								   		+" mPOINTS available to spend."; 	                   
								
									Intent intent = new Intent(mActivity,
											AlertMessageActivity.class);

									intent.putExtra(
											"message",
											"mPOINTS are a virtual reward currency. You can spend your mPOINTS for gift cards, prizes, sweepstakes entries for larger prizes, or donate them to charities. You have to claim your mPOINTS each time you earn them to be able to spend them. ");
									intent.putExtra("content", mystring);
									intent.putExtra("showMpoints", true);

									startActivity(intent);

								}
							});

							viewHolder.btnIstFeedComment
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											CommentUtils
													.showCommentView(
															mActivity,
															Funcs.getEntityFromExerciseFeedItem(
																	holder.txtIstFeedTitle
                                                                    .getTag()
                                                                    .toString(),
																	activityFeed));

										}
									});

							// The entity is built once per bind from the title tag, and the like
							// and unlike calls use it.
							final Entity entity = Funcs
									.getEntityFromExerciseFeedItem(
											viewHolder.txtIstFeedTitle.getTag()
                                            .toString(), activityFeed);
							
							viewHolder.btnIstFeedLike
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Like handling is optimistic: the count and flags
											// change before the request, and an error only shows a
											// toast. A null likeCount starts at 1. Unliking never
											// goes below 0 and hides the count at 0. isUserLiked
											// is cleared only in onDelete, and isLiked too when
											// the count is below 1.
											final ActivityFeed element = (ActivityFeed) holder.btnIstFeedLike
                                                    .getTag();
											if (!element.isUserLiked) {
												holder.btnIstFeedLike
														.setButtonDrawable(R.drawable.activity_feed_like_pressed);
												holder.txtIstFeedLikeCount
														.setVisibility(View.VISIBLE);
												if (element.likeCount != null)
												{
													element.likeCount = String
															.valueOf(Integer
																	.parseInt(element.likeCount) + 1);
													holder.txtIstFeedLikeCount
															.setText(element.likeCount);
												} else {
													element.likeCount = "1";
													holder.txtIstFeedLikeCount
															.setText(element.likeCount);
												}

												element.isUserLiked = true;
												element.isLiked = true;

												LikeUtils
														.like(mActivity,
																entity,
																new LikeAddListener() {

																	@Override
																	public void onCreate(
																			Like like) {
																		element.isUserLiked = true;
																		element.isLiked = true;
																	}

																	@Override
																	public void onCancel() {
																	}

																	@Override
																	public void onError(
																			SocializeException error) {
																		Funcs.showShortToast(
																				Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                                                                                mActivity.getApplicationContext()),
																				mActivity);
																	}

																});
											} else {

												if (element.likeCount != null) {
													if (Integer
															.parseInt(element.likeCount) > 0)
														element.likeCount = String
																.valueOf(Integer
																		.parseInt(element.likeCount) - 1);

													if (Integer
															.parseInt(element.likeCount) > 0)
														holder.txtIstFeedLikeCount
																.setText(element.likeCount);
													else {
														holder.btnIstFeedLike
																.setButtonDrawable(R.drawable.activity_feed_like);
														holder.txtIstFeedLikeCount
																.setVisibility(View.GONE);
														holder.txtIstFeedLikeCount
																.setText("");
													}
												}

												LikeUtils
														.unlike(mActivity,
																entity.getKey(),
																new LikeDeleteListener() {

																	@Override
																	public void onError(
																			SocializeException error) {

																		Funcs.showShortToast(
																				Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                                                                                mActivity.getApplicationContext()),
																				mActivity);
																	}

																	@Override
																	public void onDelete() {
																		element.isUserLiked = false;

																		try {
																			if (Integer
																					.parseInt(element.likeCount) < 1) {
																				element.isLiked = false;
																			}
																		} catch (Exception ex) {

																		}
																	}
																});
											}

										}
									});

							// A fresh lookup for this entry replaces the cancelled one.
							viewHolder.listener = new TopicGetListener(
									viewHolder);
							// The entity id is the hex exerciseId converted to base64 by
							// CustomBase64NXRScheme.
							String entityId = CustomBase64NXRScheme
									.convertHexUUIDToBase64String(activityFeed.exerciseId);
							EntityUtils.getEntity(mActivity,
									entityId,
									viewHolder.listener);

							// Like and comment state come from the tagged element, which is this
							// position's feed item whenever the tag was set above.
							final ActivityFeed element = (ActivityFeed) viewHolder.btnIstFeedLike
                                    .getTag();
							if (element != null) {
								if (element.isLiked) {
									viewHolder.btnIstFeedLike
											.setButtonDrawable(R.drawable.activity_feed_like_pressed);
									viewHolder.txtIstFeedLikeCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtIstFeedLikeCount
											.setText(element.likeCount);
								} else {
									viewHolder.btnIstFeedLike
											.setButtonDrawable(R.drawable.activity_feed_like);
									viewHolder.txtIstFeedLikeCount
											.setVisibility(View.GONE);
									viewHolder.txtIstFeedLikeCount.setText("");
								}

								if (element.isCommented) {
									viewHolder.btnIstFeedComment
											.setButtonDrawable(R.drawable.activity_feed_comment_pressed);
									viewHolder.txtIstFeedCommentCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtIstFeedCommentCount
											.setText(element.commentCount);
								} else {
									viewHolder.btnIstFeedComment
											.setButtonDrawable(R.drawable.activity_feed_comment);
									viewHolder.txtIstFeedCommentCount
											.setVisibility(View.GONE);
									viewHolder.txtIstFeedCommentCount.setText("");
								}
							}
						}

						else if (activityFeed.type.equals("activity")) {

							viewHolder.layoutContainerFeed.setVisibility(View.VISIBLE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);
							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);

							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);

							if (viewHolder.listener != null)
								viewHolder.listener.cancel();

							try {
								viewHolder.txtFeedTitle.setTag(activityFeed.firstName);
								String displayName = activityFeed.firstName;
								// Own entries are titled "You". If userInfo or userId is null,
								// firstName is kept.
								try {
									if (activityFeed.userId
											.equals(userInfo.userID))
										displayName = "You";
								} catch (Exception ex) {

								}

								String exerciseType = activityFeed.exerciseActivity;
								// Falls back to the raw exerciseActivity when no display name is
								// found; empty or null becomes "Physical Activity".
								try {
									exerciseType = getDataLayer()
											.getExerciseDisplayName(activityFeed.exerciseActivity);
								} catch (Exception ex) {

								}

								if (exerciseType == null
										|| exerciseType.equals(""))
									exerciseType = "Physical Activity";

								viewHolder.txtFeedTitle.setText(displayName
										+ Funcs.getValueFromString(R.string.MA_did,
                                         mActivity.getApplicationContext())
										+ exerciseType);
								String picUrl = null;
								// The avatar is the own profile picture, else imageLink when the
								// entry has no fbID, else the Graph API picture at the avatar
								// size. Example: fbID 123 at 100x100 gives
								// .../123/picture?width=100&height=100.
								if (activityFeed.userId
										.equals(userInfo.userID)) {
									picUrl = Factory.getProfilePicUrl();
								} else {

									if (activityFeed.fbID == null)
										picUrl = activityFeed.imageLink;
									else {
										try {
											URL facebookUrl = new URL(
													"https://graph.facebook.com/v2.1/"
															+ activityFeed.fbID
															+ "/picture?width="
															+ avatarImageWidth
															+ "&height="
															+ avatarImageHeight
												);
											picUrl = facebookUrl.toString();
										} catch (MalformedURLException e) {

										}
									}
								}

								viewHolder.imgUserIcon.setTag(picUrl);
								final ViewHolder holder = viewHolder;
								// The placeholder shows while loading or on failure. The bitmap is
								// applied only when the tag still equals the loaded URL, so a
								// recycled row keeps its newer avatar.
								ImageLoader.getInstance().loadImage(picUrl, imageLoaderDefaultOptions,
										new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
												holder.imgUserIcon.setImageResource(R.drawable.no_avatar_image);
											}

											@Override
											public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
												holder.imgUserIcon.setImageResource(R.drawable.no_avatar_image);
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												if (holder.imgUserIcon.getTag() != null) {
													if (holder.imgUserIcon.getTag().equals(imageUri))
														holder.imgUserIcon.setImageBitmap(loadedImage);
                                                }else
													holder.imgUserIcon.setImageResource(R.drawable.no_avatar_image);

										}

											@Override
											public void onLoadingCancelled(String imageUri,View view) {
											}
										});



							} catch (Exception ex) {

							}

							final ViewHolder holder = viewHolder;
							viewHolder.btnComment.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							CommentUtils
										.showCommentView(
												mActivity,
												Funcs.getEntityFromExerciseFeedItem(
														holder.txtFeedTitle
                                                        .getTag()
                                                        .toString(),
														activityFeed));
											}
						});

							final Entity entity = Funcs
									.getEntityFromExerciseFeedItem(
											viewHolder.txtFeedTitle.getTag()
                                            .toString(), activityFeed);
							viewHolder.btnLike.setOnClickListener(new View.OnClickListener() {

					@Override
				public void onClick(View v) {
					final ActivityFeed element = (ActivityFeed) holder.btnLike
                            .getTag();
					// Same optimistic like rules as the first card, applied to the activity row's
					// views.
					if (!element.isUserLiked) {
						holder.btnLike
                                .setButtonDrawable(R.drawable.activity_feed_like_pressed);
                        holder.txtLikeCount.setVisibility(View.VISIBLE);
                    if (element.likeCount != null)
                    {
                        element.likeCount = String.valueOf(Integer
                        .parseInt(element.likeCount) + 1);
                        holder.txtLikeCount
                        .setText(element.likeCount);
                    } else {
                        element.likeCount = "1";
                        holder.txtLikeCount
                        .setText(element.likeCount);
                    }

                    element.isUserLiked = true;
                    element.isLiked = true;

                    LikeUtils.like(mActivity, entity,
                    new LikeAddListener() {

                    @Override
                    public void onCreate(Like like) {
                    element.isUserLiked = true;
                    element.isLiked = true;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(SocializeException error) {
                    Funcs.showShortToast(
                            Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                    mActivity.getApplicationContext()),
                    mActivity);
                    }

                    });
                    } else {

                    if (element.likeCount != null) {
                    if (Integer.parseInt(element.likeCount) > 0)
                    element.likeCount = String
                    .valueOf(Integer
                    .parseInt(element.likeCount) - 1);

                    if (Integer.parseInt(element.likeCount) > 0)
                    holder.txtLikeCount
                            .setText(element.likeCount);
                    else {
                        holder.btnLike
                                .setButtonDrawable(R.drawable.activity_feed_like);
                        holder.txtLikeCount
                                .setVisibility(View.GONE);
                        holder.txtLikeCount.setText("");
                    }
                    }

                    LikeUtils.unlike(mActivity, entity.getKey(),
                            new LikeDeleteListener() {

                                @Override
                                public void onError(SocializeException error) {

                                    Funcs.showShortToast(
                                            Funcs.getValueFromString(R.string.Toast_OopsAnerroroccurred,
                                                    mActivity.getApplicationContext()),
                                            mActivity);
                                }

                                @Override
                                public void onDelete() {
                                    element.isUserLiked = false;
                                    try {
                                        if (Integer.parseInt(element.likeCount) < 1) {
                                            element.isLiked = false;
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                }

            }

            });

							viewHolder.listener = new TopicGetListener(viewHolder);

							String entityId = CustomBase64NXRScheme
									.convertHexUUIDToBase64String(activityFeed.exerciseId);
							
							EntityUtils.getEntity(mActivity,
									entityId, 
									viewHolder.listener); 

							// Here secondsExercised is formatted unscaled. A non-numeric value
							// throws and skips the rest of this binding.
							viewHolder.txtTimeExercised.setText(getListDisplayString(Integer
									.parseInt(activityFeed.secondsExercised)));

							try {
								Date todayDate = new Date();
								Long time = ActivityFeed
										.getEndTime(activityFeed.endTime);
								Log.i(MainFragment.this.TAG,"---->\tendTime: " + activityFeed.endTime);
								Long startTime = ActivityFeed
										.getEndTime(activityFeed.startTime);
								Log.i(MainFragment.this.TAG,"---->\tstartTime: " + activityFeed.startTime);
								if (time != null && time > 0) {
									Long diff = (todayDate.getTime() - time);
									viewHolder.txtMinutesAgo
											.setText(ActivityFeed.getTimeString(
													diff, startTime)
													+ " ");
								}

							} catch (Exception ex) {

							}

							viewHolder.imgUserIcon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Your own avatar opens the profile tab, with Timeline
											// recorded as the entry point; other avatars open the
											// friend profile.
											if (activityFeed.userId
													.equals(userInfo.userID)) {
												Bundle args = new Bundle();
												args.putInt("state", 0);
												args.putString("entered_from","Timeline");
												((ContainerActivity) mActivity)
														.navigateToProfilePage(args);
											} else {
												getZaltatoApplication().showFriendProfileActivity(
														mActivity,
														activityFeed.userId,
														1);
											}
										}
									});

							viewHolder.layoutContainerFeed
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											if (!FlurryHelper.isSessionActive()) {
												FlurryHelper
														.startSession(mActivity);
											}

											Map<String, String> event = new HashMap<String, String>();
											event.put("type", "Activity");
											event.put("URL",
													activityFeed.exerciseId);
											FlurryHelper.logEvent(
													"A:TimelineElementTapped",
													event);

											if (activityFeed.userId == null
													|| activityFeed.exerciseId == null)
												return;
											boolean isLatestExercise = false;

											try {
												isLatestExercise = activityFeed.startTime
														.equals(MainFragment.user
																.getUserInfo()
																.lastExerciseDate);
											} catch (Exception ex) {

											}

											Bundle bundle = new Bundle();
											bundle.putString(
													"exerciseName",
													activityFeed.exerciseActivity);
											bundle.putString(
													"secondsExercised",
													activityFeed.secondsExercised);
											bundle.putString("startTime",
													activityFeed.startTime);
											bundle.putString("endTime",
													activityFeed.endTime);
											bundle.putBoolean("fromTimeLine",
													true);

											// Prefers the resolved avatar URL from the icon's tag
											// and falls back to imageLink.
											ImageButton istFeedIngBtn = (ImageButton) v
													.findViewById(R.id.imgUserIcon);

											if (istFeedIngBtn.getTag() == null)
												bundle.putString("imageUrl",
														activityFeed.imageLink);
											else
												bundle.putString(
														"imageUrl",
														istFeedIngBtn.getTag()
                                                        .toString());

											bundle.putString("startTime",
													activityFeed.startTime);

											Factory.getApplication()
													.showExerciseHistoryDetailAcitivity(
															mActivity,
															activityFeed.userId,
															activityFeed.firstName,
															activityFeed.exerciseId,
															bundle,
															isLatestExercise);
										}

									});

							final ActivityFeed element = (ActivityFeed) viewHolder.btnLike
                                    .getTag();
							
							if (element != null) {
								if (element.isLiked) {
									viewHolder.btnLike
											.setButtonDrawable(R.drawable.activity_feed_like_pressed);
									viewHolder.txtLikeCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtLikeCount
											.setText(element.likeCount);
								} else {
									viewHolder.btnLike
											.setButtonDrawable(R.drawable.activity_feed_like);
									viewHolder.txtLikeCount
											.setVisibility(View.GONE);
									viewHolder.txtLikeCount.setText("");
								}

								if (element.isCommented) {
									viewHolder.btnComment
											.setButtonDrawable(R.drawable.activity_feed_comment_pressed);
									viewHolder.txtCommentCount
											.setVisibility(View.VISIBLE);
									viewHolder.txtCommentCount
											.setText(element.commentCount);
								} else {
									viewHolder.btnComment
											.setButtonDrawable(R.drawable.activity_feed_comment);
									viewHolder.txtCommentCount
											.setVisibility(View.GONE);
									viewHolder.txtCommentCount.setText("");
								}
							}

						}
						// newCardLog
						else if (activityFeed.type.equals("newCardLog")) {
							
							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);

							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.VISIBLE);
							viewHolder.layoutNewCardTrack.setVisibility(View.GONE);


							viewHolder.txtIWalked.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_Walked,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));
							viewHolder.txtIRan.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_ran,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));
							viewHolder.txtPlayed.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_playedWithKid,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));
							viewHolder.txtIDidSome.setText(getSpannedText(
									Funcs.getValueFromString(R.string.MAFL_didSomething,
                                    mActivity.getApplicationContext()),
									R.color.primary_orange));

							viewHolder.txtIWalked
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											Bundle bundle = new Bundle();
											// Self-report presets: Walking and Running use DP 20
											// and AT 0.02, and Playing with kids uses DP 90 and AT
											// 0. SelectedMonth comes from Calendar.MONTH, which is
											// zero-based (January is 0).
											bundle.putString("ExerciseName",
													"Walking");
											bundle.putString(
													"ExerciseDisplayName",
													"Walking");
											bundle.putInt("ExerciseDP", 20);
											bundle.putDouble("ExerciseAT", .02);
											bundle.putBoolean(
													"ExerciseIsDistanceBased",
													true);

											Calendar cal = Calendar
													.getInstance(Locale.US);

											bundle.putInt("SelectedDay",
													cal.get(Calendar.DAY_OF_MONTH));
											bundle.putInt(
													"SelectedMonth",
													cal.get(Calendar.MONTH));

											((ContainerActivity) mActivity)
													.navigateToSelfReport(bundle);

										}
									});

							viewHolder.txtIRan
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("ExerciseName",
													"Running");
											bundle.putString(
													"ExerciseDisplayName",
													"Running");
											bundle.putInt("ExerciseDP", 20);
											bundle.putDouble("ExerciseAT", .02);
											bundle.putBoolean(
													"ExerciseIsDistanceBased",
													true);

											Calendar cal = Calendar
													.getInstance(Locale.US);

											bundle.putInt("SelectedDay",
													cal.get(Calendar.DAY_OF_MONTH));
											bundle.putInt(
													"SelectedMonth",
													cal.get(Calendar.MONTH));

											((ContainerActivity) mActivity)
													.navigateToSelfReport(bundle);

										}
									});

							viewHolder.txtPlayed
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("ExerciseName",
													"Playing with kids");
											bundle.putString(
													"ExerciseDisplayName",
													"Playing with kids");
											bundle.putInt("ExerciseDP", 90);
											bundle.putDouble("ExerciseAT", 0.0);
											bundle.putBoolean(
													"ExerciseIsDistanceBased",
													true);

											Calendar cal = Calendar
													.getInstance(Locale.US);

											bundle.putInt("SelectedDay",
													cal.get(Calendar.DAY_OF_MONTH));
											bundle.putInt(
													"SelectedMonth",
													cal.get(Calendar.MONTH));

											((ContainerActivity) mActivity)
													.navigateToSelfReport(bundle);
										}
									});

							viewHolder.txtIDidSome
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((ContainerActivity) mActivity)
													.navigateToSelfReport();

										}
									});// end NewCardLog

						} // newCardTrack
						else if (activityFeed.type.equals("newCardTrack")) {
						
							viewHolder.layoutContainerFeed.setVisibility(View.GONE);
							viewHolder.layoutContainerBanner.setVisibility(View.GONE);

							viewHolder.layoutCardBanner2.setVisibility(View.GONE);
							viewHolder.layoutContainerIstFeed
									.setVisibility(View.GONE);
							viewHolder.layoutNewCardLog.setVisibility(View.GONE);
							viewHolder.layoutNewCardTrack.setVisibility(View.VISIBLE);

							// Setting listener
							viewHolder.txtWalking
									.setText(getSpannedText(
											exerciseDisplayName,
                                            R.color.primary_orange)); 
							viewHolder.txtWalking
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

                                            Intent intent = new Intent(mActivity, ExerciseListPopUpActivity.class);
                                            // The chosen exercise comes back with
                                            // REQUESTCODE_EXERCISE_DIALOG.
                                            startActivityForResult(intent,REQUESTCODE_EXERCISE_DIALOG);


										}
									});
							viewHolder.btStartTrack
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// With an activity in progress, the saved activity
											// name is resumed (Walking when empty) instead of
											// starting the card's exercise.
											if(savedActivitiesController.isActivityInProgress()){

                                                String activityName = PreferenceHelper.getStringPreference(mActivity, "exerciseActivityCount", "progressActivityName","");
                                                if (activityName.equals("")) activityName = "Walking";

                                                Exercise exercise = getDataLayer().searchExerciseType(activityName);
                                                startExercise(exercise);


                                            }else {

                                                Bundle extras = new Bundle();
                                                extras.putString("ExerciseName", exerciseName);
                                                extras.putString("ExerciseDisplayName", exerciseDisplayName);
                                                extras.putInt("ExerciseDP", ExerciseDP);
                                                extras.putDouble("ExerciseAT", (double) ExerciseAT);
                                                extras.putBoolean("ExerciseIsDistanceBased", ExerciseIsDistanceBased);
                                                extras.putBoolean("Resume", false);
                                                extras.putBoolean("showExerciseDialog", false);

                                                ((ContainerActivity) mActivity).startExercise(extras);


                                                // The name is saved so that a later tap while the
                                                // activity is in progress resumes the same exercise.
                                                DisplayConstants.currentActivity = exerciseName;
                                                PreferenceHelper.putStringPreference(mActivity, "exerciseActivityCount", "progressActivityName", exerciseName);

                                            }

										}
									});
						}
						else if (activityFeed.type.equals("FBAd")) {
							// removeAds defaults to false, so ads show unless the preference turns
							// them off.
							boolean removeAds = PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs",
									"removeAds", false);

							if (!removeAds) {
								viewHolder.layoutContainerFeed.setVisibility(View.GONE);
								viewHolder.layoutContainerIstFeed.setVisibility(View.GONE);
								viewHolder.layoutNewCardLog.setVisibility(View.GONE);
								viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
								viewHolder.layoutCardBanner2.setVisibility(View.GONE);
								viewHolder.layoutContainerBanner.setVisibility(View.GONE);

								// The banner container ends up visible and the ad container
								// hidden, and SetFBAdValues fills in the ad content.
								viewHolder.layoutContainerBanner.setVisibility(View.VISIBLE);
								viewHolder.FBAdContainer.setVisibility(View.GONE);
								SetFBAdValues(viewHolder, activityFeed);

							} else {
								viewHolder.layoutContainerFeed.setVisibility(View.GONE);
								viewHolder.layoutContainerIstFeed.setVisibility(View.GONE);
								viewHolder.layoutNewCardLog.setVisibility(View.GONE);
								viewHolder.layoutNewCardTrack.setVisibility(View.GONE);
								viewHolder.layoutCardBanner2.setVisibility(View.GONE);
								viewHolder.layoutContainerBanner.setVisibility(View.GONE);

								viewHolder.layoutContainerBanner.setVisibility(View.GONE);
								viewHolder.FBAdContainer.setVisibility(View.GONE);

							}
						}
						else {
							// Unknown types change no visibility, so the row keeps whichever card
							// the recycled view last showed.
							isShowMyFirst = true;
						}
			
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} 

		// Returned even after a caught exception, so a failed bind shows a partly filled row.
		return rowView;
		}
		
	}

}
