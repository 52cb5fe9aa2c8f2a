package com.zaltato.client.android.components;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickActionVertical: an icon and a title, reported to the listener with its
 * action id. A sticky item leaves the popup open when tapped.
 */
public class QuickActionItemVertical {

	final int mActionId;
	final String mTitle;
	final Drawable mIcon;
	boolean mSticky;

	public QuickActionItemVertical(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public void setSticky(boolean sticky) {
		mSticky = sticky;
	}
}
