package com.zaltato.client.android.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that leaves a touch to the page's child with the id given to setChildId (a graph)
 * when the gesture starts on that child, so the child gets taps and drags instead of the pager
 * turning the page.
 */
public class CustomViewPager extends ViewPager {

	private int mChildId;
	private boolean mChildTouched;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildId(int childId) {
		mChildId = childId;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mChildTouched = isOverChild(ev.getRawX(), ev.getRawY());
		}
		if (mChildTouched) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Whether a shown child with the id lies under the point, in screen coordinates. */
	private boolean isOverChild(float rawX, float rawY) {
		if (mChildId == 0) {
			return false;
		}
		int[] location = new int[2];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i).findViewById(mChildId);
			if (child != null && child.isShown()) {
				child.getLocationOnScreen(location);
				if (rawX >= location[0] && rawX < location[0] + child.getWidth()
						&& rawY >= location[1] && rawY < location[1] + child.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}
}
