package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionGrid: an icon with a title under it.
 */
public class QuickAction {

	final Drawable mDrawable;
	final CharSequence mTitle;

	public QuickAction(Context ctx, Drawable drawable, int titleId) {
		mDrawable = drawable;
		mTitle = ctx.getResources().getText(titleId);
	}
}
