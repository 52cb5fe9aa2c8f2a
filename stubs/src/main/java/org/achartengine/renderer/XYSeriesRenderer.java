// Stand-in for achartengine's XYSeriesRenderer (not served by any registry): line, point and fill settings of one XY series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Keeps one series' line width, point style and fill settings as plain fields, each getter
 * returning what its setter stored.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float mLineWidth = 1;
	private PointStyle mPointStyle = PointStyle.POINT;
	private boolean mFillPoints;
	private boolean mFillBelowLine;
	private int mFillBelowLineColor;

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillBelowLine() {
		return mFillBelowLine;
	}

	public void setFillBelowLine(boolean fill) {
		mFillBelowLine = fill;
	}

	public int getFillBelowLineColor() {
		return mFillBelowLineColor;
	}

	public void setFillBelowLineColor(int color) {
		mFillBelowLineColor = color;
	}
}
