// Stand-in for achartengine's XYSeries (not served by any registry): keeps the (x, y) points it is given.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String mTitle;
	private final List<Double> mX = new ArrayList<Double>();
	private final List<Double> mY = new ArrayList<Double>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void add(double x, double y) {
		mX.add(x);
		mY.add(y);
	}

	public double getX(int index) {
		return mX.get(index);
	}

	public double getY(int index) {
		return mY.get(index);
	}

	public int getItemCount() {
		return mX.size();
	}

	public double getMinX() {
		return min(mX);
	}

	public double getMaxX() {
		return max(mX);
	}

	public double getMinY() {
		return min(mY);
	}

	public double getMaxY() {
		return max(mY);
	}

	/**
	 * An empty list gives NaN here; the library's XYSeries updates its bounds on each add,
	 * starting from plus or minus Double.MAX_VALUE.
	 */
	private static double min(List<Double> values) {
		double result = Double.NaN;
		for (double v : values) {
			if (Double.isNaN(result) || v < result) {
				result = v;
			}
		}
		return result;
	}

	private static double max(List<Double> values) {
		double result = Double.NaN;
		for (double v : values) {
			if (Double.isNaN(result) || v > result) {
				result = v;
			}
		}
		return result;
	}
}
