/*
 * Lays out up to two children. The first fills the padded area minus the collapsed strip. The
 * second is placed with its top one strip height above the bottom padding, raised by mSlideOffset
 * times its slide range. Touches go to a ViewDragHelper whose callback lets only the panel move,
 * clamps it between its collapsed and expanded tops, turns each new top into mSlideOffset, reports
 * it and settles the panel on release. mExpanded changes, and the listener hears expanded or
 * collapsed, only when the helper goes idle at an end. computeScroll keeps the settle animation
 * running frame by frame.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout of two children: the first is the main content, the second a panel that lies along
 * the bottom edge showing only its top strip (68dp) when collapsed and slides up over the main
 * content to its full height when expanded. The panel is dragged by hand or toggled by a tap
 * on it, and the listener follows the slide.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		/** slideOffset runs from 0 (collapsed) to 1 (expanded). */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		/** Part of the interface; this layout has no anchor point, so it is never called. */
		void onPanelAnchored(View panel);
	}

	/**
	 * Height of the part of the panel that stays visible when collapsed, converted to pixels once
	 * in the constructor.
	 */
	private static final int PANEL_HEIGHT_DP = 68;

	private final int mPanelHeight;
	private final ViewDragHelper mDragHelper;
	private PanelSlideListener mPanelSlideListener;
	/**
	 * Last offset worked out from the panel's top. onLayout uses it, so a new layout keeps the
	 * panel where it was left.
	 */
	private float mSlideOffset;
	/**
	 * Whether the listener was last told expanded; a tap uses it to pick the direction to slide.
	 */
	private boolean mExpanded;
	/**
	 * Point of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private float mDownX;
	private float mDownY;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 68 × 1.33 = 90.44 gives 90.
		mPanelHeight = (int) (PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	/** Slides the panel down to its collapsed strip. */
	public void collapsePane() {
		smoothSlideTo(0f);
	}

	/**
	 * The panel is the second child; with fewer than two children there is no panel and touches
	 * are passed on.
	 */
	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getSlideRange(View panel) {
		// How far the panel can travel. Example: a 600px panel with a 102px strip gives 498px; a
		// panel no taller than the strip gives 0 and cannot move.
		return Math.max(0, panel.getMeasuredHeight() - mPanelHeight);
	}

	private int getPanelTop(View panel, float slideOffset) {
		// Offset 0 leaves only the strip above the bottom padding, and offset 1 raises the panel
		// by the whole range. Example: height 1000, no padding, strip 102, range 498 gives 898
		// collapsed and 400 expanded.
		return getMeasuredHeight() - getPaddingBottom() - mPanelHeight
				- (int) (slideOffset * getSlideRange(panel));
	}

	private void smoothSlideTo(float slideOffset) {
		View panel = getPanel();
		if (panel == null) {
			return;
		}
		// smoothSlideViewTo returns true while motion remains; the invalidate starts the
		// computeScroll cycle that carries it out.
		if (mDragHelper.smoothSlideViewTo(panel, panel.getLeft(), getPanelTop(panel, slideOffset))) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		int innerHeight = height - getPaddingTop() - getPaddingBottom();
		// Children beyond the second are never measured or laid out.
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			// Only the main content is shortened by the strip, so the collapsed strip never covers
			// it. The panel, or a lone child, gets the full inner height.
			int childHeight = i == 0 && getChildCount() > 1 ? innerHeight - mPanelHeight : innerHeight;
			child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			int top = i == 0 ? getPaddingTop() : getPanelTop(child, mSlideOffset);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a panel nothing is intercepted, so the children get every touch.
		return getPanel() != null && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View panel = getPanel();
		if (panel == null) {
			return super.onTouchEvent(ev);
		}
		// The helper sees every event first so it can capture and drag the panel.
		mDragHelper.processTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (action == MotionEvent.ACTION_UP) {
			// A tap on the panel that did not turn into a drag toggles it.
			float slop = mDragHelper.getTouchSlop();
			// A tap counts only if movement stayed under the touch slop on both axes and the down
			// point lay within the panel's vertical span.
			if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop
					&& mDownY >= panel.getTop() && mDownY < panel.getBottom()) {
				smoothSlideTo(mExpanded ? 0f : 1f);
			}
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void computeScroll() {
		// Each call moves the panel one step; another frame is requested until the helper reports
		// it has settled.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == getPanel();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return getSlideRange(child);
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int collapsedTop = getPanelTop(child, 0f);
			int expandedTop = getPanelTop(child, 1f);
			// Keeps the top between the expanded top, which is the smaller y, and the collapsed
			// top.
			return Math.min(collapsedTop, Math.max(expandedTop, top));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			int range = getSlideRange(changedView);
			// The offset is how far the top sits above the collapsed top, as a share of the range.
			// Example: top 649, collapsed 898, range 498 gives 0.5. A zero range gives 0 instead
			// of dividing by zero.
			mSlideOffset = range == 0 ? 0f : (float) (getPanelTop(changedView, 0f) - top) / range;
			if (mPanelSlideListener != null) {
				mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
			}
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// An upward fling (negative y velocity) expands and any downward fling collapses. With
			// no velocity the nearer end wins, and exactly 0.5 collapses.
			boolean expand = yvel < 0 || (yvel == 0 && mSlideOffset > 0.5f);
			int top = getPanelTop(releasedChild, expand ? 1f : 0f);
			mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			View panel = getPanel();
			// Only an idle helper ends a move; dragging and settling states are ignored.
			if (state != ViewDragHelper.STATE_IDLE || panel == null) {
				return;
			}
			// Comparing with mExpanded sends each callback once per change of end, not on every
			// idle.
			if (mSlideOffset >= 1f && !mExpanded) {
				mExpanded = true;
				if (mPanelSlideListener != null) {
					mPanelSlideListener.onPanelExpanded(panel);
				}
			} else if (mSlideOffset <= 0f && mExpanded) {
				mExpanded = false;
				if (mPanelSlideListener != null) {
					mPanelSlideListener.onPanelCollapsed(panel);
				}
			}
		}
	}
}
