/*
 * Scroll container that, on every scroll change, tells an optional listener whether it sits at the
 * very top (scroll offset zero) and logs its height, its first child's top, the offset and a
 * derived value. The listener is optional and is replaced on each setOnScrollListener call; with
 * none set, scrolling only logs.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	// Define a interface

	public interface ScrollViewListener {

		/**
		 * Fires on every scroll change, not only on transitions: true while scrollY is 0, false
		 * otherwise.
		 */
		void OnTopReachedListener(boolean istop);
	}

	// =============================================================================
	// Private members
	// =============================================================================

	private ScrollViewListener scrollViewListener = null;

	// =============================================================================
	// Constructor
	// =============================================================================

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {

		View view = getChildAt(0);
		// Reads the first child, so the view needs one. Height 800, scrollY 200 and child top 0
		// give 1000, the visible bottom edge in child coordinates.
		int diff = (getHeight() + getScrollY() - view.getTop());
		Log.e("getHeight", "...> " + getHeight());
		Log.e("top", "...> " + view.getTop());
		Log.e("getScrollY", "...> " + getScrollY());
		Log.e("diff", "...> " + diff);

		if (getScrollY() == 0) {
			if (scrollViewListener != null)
				scrollViewListener.OnTopReachedListener(true);

		} else if (scrollViewListener != null)
			scrollViewListener.OnTopReachedListener(false);

		super.onScrollChanged(x, y, oldx, oldy);
	}

	public void setOnScrollListener(ScrollViewListener scrollViewlistener) {
		this.scrollViewListener = scrollViewlistener;
	}
}
