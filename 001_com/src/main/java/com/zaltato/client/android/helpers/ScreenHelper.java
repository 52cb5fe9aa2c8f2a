package com.zaltato.client.android.helpers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size class and width, for picking image and avatar sizes.
 */
public class ScreenHelper {

	/**
	 * True for large and extra-large screens.
	 */
	public static boolean isLargeScreen(Context context) {
		return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isExtraLargeScreen(Context context) {
		return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * The width of the display in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static int getScreenSize(Context context) {
		return context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
