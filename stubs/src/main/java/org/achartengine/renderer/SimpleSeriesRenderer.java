// Stand-in for achartengine's SimpleSeriesRenderer (not served by any registry): the drawing settings of one series or slice.
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;

/**
 * Holds the drawing settings of one series. Unlike achartengine, which has setChartValuesSpacing
 * and setChartValuesFormat, this stub has neither, so the spacing stays 5 and the format stays
 * null.
 */
public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;
	private boolean mGradientEnabled;
	private double mGradientStartValue;
	private int mGradientStartColor;
	private double mGradientStopValue;
	private int mGradientStopColor;
	private boolean mDisplayChartValues;
	private int mDisplayChartValuesDistance = 100;
	private float mChartValuesTextSize = 10;
	private float mChartValuesSpacing = 5f;
	private NumberFormat mChartValuesFormat;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public boolean isGradientEnabled() {
		return mGradientEnabled;
	}

	public void setGradientEnabled(boolean enabled) {
		mGradientEnabled = enabled;
	}

	public double getGradientStartValue() {
		return mGradientStartValue;
	}

	public int getGradientStartColor() {
		return mGradientStartColor;
	}

	public void setGradientStart(double value, int color) {
		mGradientStartValue = value;
		mGradientStartColor = color;
	}

	public double getGradientStopValue() {
		return mGradientStopValue;
	}

	public int getGradientStopColor() {
		return mGradientStopColor;
	}

	public void setGradientStop(double value, int color) {
		mGradientStopValue = value;
		mGradientStopColor = color;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public int getDisplayChartValuesDistance() {
		return mDisplayChartValuesDistance;
	}

	public void setDisplayChartValuesDistance(int distance) {
		mDisplayChartValuesDistance = distance;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}

	public float getChartValuesSpacing() {
		return mChartValuesSpacing;
	}

	public NumberFormat getChartValuesFormat() {
		return mChartValuesFormat;
	}
}
