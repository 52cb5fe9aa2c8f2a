package com.zaltato.client.android.components;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout that runs one Runnable when a finger goes down on it and another when the
 * gesture ends (finger up or gesture cancelled), before the touch is handled as usual.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private Runnable mOnActionDown;
	private Runnable mOnActionUp;

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnActionDown(Runnable onActionDown) {
		mOnActionDown = onActionDown;
	}

	public void setOnActionUp(Runnable onActionUp) {
		mOnActionUp = onActionUp;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && mOnActionDown != null) {
			mOnActionDown.run();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mOnActionUp != null) {
			mOnActionUp.run();
		}
		return super.dispatchTouchEvent(ev);
	}
}
