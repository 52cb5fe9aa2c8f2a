/*
 * Draws a copy of the current section's header over the top of the list after the rows are drawn,
 * so that header stays visible while its section scrolls. dispatchDraw asks the SectionAdapter
 * which section holds the first visible position, binds or reuses one header view for it, and
 * shifts it up when the next section's header row comes close. The data observer and setAdapter
 * reset the cached section number, so the next draw binds the header again.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a SectionAdapter that keeps the header of the topmost visible section pinned at
 * its top. The next section's header pushes the pinned one up as it arrives.
 */
public class SectionListView extends ListView {

	/**
	 * Built by getSectionHeaderView and passed back to it as the view to reuse. It is never added
	 * as a child; dispatchDraw measures, lays out and draws it by hand.
	 */
	private View mPinnedHeader;
	/**
	 * Section that mPinnedHeader was last bound to. -1 means none, so the next draw binds it
	 * again.
	 */
	private int mPinnedSection = -1;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mPinnedSection = -1;
		}

		@Override
		public void onInvalidated() {
			mPinnedSection = -1;
		}
	};

	public SectionListView(Context context) {
		super(context);
	}

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregister from the old adapter before it is replaced, so its later changes no longer
		// reset this view.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mDataObserver);
		}
		// The old header view came from the previous adapter, so it is dropped rather than offered
		// for reuse.
		mPinnedHeader = null;
		mPinnedSection = -1;
		super.setAdapter(adapter);
		if (getAdapter() != null) {
			getAdapter().registerDataSetObserver(mDataObserver);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof SectionAdapter) || getChildCount() == 0) {
			return;
		}
		SectionAdapter adapter = (SectionAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		if (adapter.getSectionCount() == 0 || first >= adapter.getCount()) {
			return;
		}
		int section = adapter.getSectionIndexAtPosition(first);
		// The header row itself is fully in view at the top: nothing to pin over it.
		if (adapter.getSectionHeaderPosition(section) == first && getChildAt(0).getTop() >= 0) {
			return;
		}
		// Binds only when the section changes or after a reset; otherwise the same view is drawn
		// again each frame.
		if (section != mPinnedSection || mPinnedHeader == null) {
			mPinnedHeader = adapter.getSectionHeaderView(section, mPinnedHeader, this);
			mPinnedSection = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Takes exactly the padded width and whatever height the header needs.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, width, height);

		// The offset stays 0 until the next header row is less than one header height from the
		// top. Example: height 48 and next row top 30 give offset -18, so the pinned header is
		// drawn 18px higher, clipped, and looks pushed up.
		int offset = 0;
		if (section + 1 < adapter.getSectionCount()) {
			int next = adapter.getSectionHeaderPosition(section + 1) - first;
			// Only checked while the next header row is one of the attached children.
			if (next < getChildCount()) {
				int nextTop = getChildAt(next).getTop() - getPaddingTop();
				offset = Math.min(0, nextTop - height);
			}
		}
		// Translates by the padding and the offset and clips to the header's box, then restores so
		// the canvas is left as it was.
		int saved = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, width, height);
		mPinnedHeader.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
