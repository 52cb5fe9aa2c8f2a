package com.zaltato.client.android.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;

/**
 * Shows the signed-in user's avatar. The picture comes from the source chosen in Display settings
 * (displayPrefs/imagePreference: "f" Facebook, "g" Google, "s" Socialize); without a choice, or
 * when the chosen source has no picture, the Facebook picture is used. A user without any picture
 * gets the no-avatar image.
 */
public class ProfilePictureLoader {

	private final Activity activity;
	private final boolean friendSize;
	private final DisplayImageOptions options;

	public ProfilePictureLoader(Activity activity) {
		this(activity, false);
	}

	/**
	 * friendSize: the avatar stands among friends' avatars (friend lists, comparisons), so the
	 * Facebook picture is asked for at the friends' size instead of the own-profile size.
	 */
	public ProfilePictureLoader(Activity activity, boolean friendSize) {
		this.activity = activity;
		this.friendSize = friendSize;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_avatar_image)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	public void SetUserAvatarImage(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		String url = getUserAvatarUrl();
		imageView.setTag(url);
		if (url == null) {
			imageView.setImageResource(R.drawable.no_avatar_image);
			return;
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	private String getUserAvatarUrl() {
		UserInfo userInfo = Factory.getUser() != null ? Factory.getUser().getUserInfo() : null;
		if (userInfo == null) {
			return null;
		}
		String preference = PreferenceHelper.getStringPreference(activity, "displayPrefs", "imagePreference");
		String url = null;
		if ("s".equals(preference)) {
			url = userInfo.socializeImageUrl;
		} else if ("g".equals(preference)) {
			url = userInfo.googleImageUrl;
		}
		if (isEmpty(url)) {
			url = getFacebookAvatarUrl(userInfo);
		}
		return isEmpty(url) ? null : url;
	}

	private String getFacebookAvatarUrl(UserInfo userInfo) {
		if (isEmpty(userInfo.fbID)) {
			return userInfo.fbImageUrl;
		}
		int[] size = friendSize ? Funcs.getFriendProfilePicResolution(activity)
				: Funcs.getProfilePicResolution(activity);
		return "https://graph.facebook.com/v2.1/" + userInfo.fbID + "/picture?width=" + size[0]
				+ "&height=" + size[1];
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
