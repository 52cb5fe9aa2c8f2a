// Stand-in for achartengine's DefaultRenderer (not served by any registry): chart-wide settings and the per-series renderers.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds chart-wide settings and the series renderers, in the order they were added. Unlike
 * achartengine, this stub has no setter for labels, so isShowLabels always gives true.
 */
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor = Color.BLACK;
	private int mLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private boolean mShowLabels = true;
	private boolean mShowLegend = true;
	private boolean mShowGridX;
	private boolean mShowGridY;
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private float mStartAngle;
	private boolean mInScroll;
	private boolean mPanEnabled = true;
	private boolean mZoomEnabled = true;
	private boolean mClickEnabled;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	/** Horizontal grid lines, at the y labels. */
	public boolean isShowGridX() {
		return mShowGridX;
	}

	/** Vertical grid lines, at the x labels. */
	public boolean isShowGridY() {
		return mShowGridY;
	}

	public void setShowGrid(boolean show) {
		mShowGridX = show;
		mShowGridY = show;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	/** Top, left, bottom, right. */
	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(float angle) {
		mStartAngle = angle;
	}

	public boolean isInScroll() {
		return mInScroll;
	}

	public void setInScroll(boolean inScroll) {
		mInScroll = inScroll;
	}

	public boolean isPanEnabled() {
		return mPanEnabled;
	}

	public void setPanEnabled(boolean enabled) {
		mPanEnabled = enabled;
	}

	public boolean isZoomEnabled() {
		return mZoomEnabled;
	}

	public void setZoomEnabled(boolean enabled) {
		mZoomEnabled = enabled;
	}

	public boolean isClickEnabled() {
		return mClickEnabled;
	}

	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}
}
