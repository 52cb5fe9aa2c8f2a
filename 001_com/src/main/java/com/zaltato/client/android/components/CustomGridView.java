package com.zaltato.client.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView. When expanded it measures every row instead of
 * scrolling itself; setHeight fixes its height instead.
 */
public class CustomGridView extends GridView {

	private boolean mExpanded;
	private int mFixedHeight;

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
		requestLayout();
	}

	/** Height in pixels; it takes precedence over the expanded measuring. */
	public void setHeight(int height) {
		mFixedHeight = height;
		requestLayout();
	}

	/**
	 * The number of columns once the grid has measured itself. Before that it is not known, and
	 * count is returned, as if all count items fitted on one row.
	 */
	public int getNumColumnsCompat(int count) {
		int columns = getNumColumns();
		return columns > 0 ? columns : count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mFixedHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mFixedHeight, MeasureSpec.EXACTLY);
		} else if (mExpanded) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
