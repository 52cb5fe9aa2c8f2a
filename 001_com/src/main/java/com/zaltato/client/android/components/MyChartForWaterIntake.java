/*
 * Draws dated values as a pannable time chart and passes taps on its points into static fields of
 * WaterInTakeGraphFragment. The constructor keeps parallel "yyyy-MM-dd" strings and values and
 * derives the y bounds once. getChartView parses the strings, sorts the dates and values as pairs,
 * builds the achartengine renderer and returns a GraphicalView around a CustomTimeChart. A tap on
 * a point writes its date to dateCal and its value to waterInTake, then sets the text of
 * btnRecordWeight. A tap elsewhere resets the text and the date. The fragment's static fields must
 * exist before any tap.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.zaltato.client.android.R;
import com.zaltato.client.android.fragments.WaterInTakeGraphFragment;
import com.zaltato.client.android.utils.Funcs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MyChartForWaterIntake {
	
	Context context;
	
	/**
	 * dates[i] and values[i] describe the same point. Because values is sorted in place by
	 * getChartView, the caller's array changes order as well.
	 */
	private String[] dates;
	private double[] values;

	/**
	 * Set only by the constructor, these become the y-axis range passed to setChartSettings.
	 */
	int yMax, yMin;


	public MyChartForWaterIntake(Context context, String[] dates, double[] values) {
		this.context = context;
		
		this.dates = dates;
		this.values = values;
		
		findOutyMin();
		findOutMax();

	}

	/**
	 * It will convert the String to Date
	 * 
	 * @param dateStr
	 * @return Date
	 */
	private Date convertDateFromString(String dateStr) {
		// When parsing fails the exception is swallowed and the current time is kept, so a
		// malformed string plots at "now". Parsed strings give local midnight.
		Date date1 = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date1 = formatter.parse(dateStr);
		} catch (ParseException e) {

		}
		return date1;
	}

	/**
	 * It will calculate an Y Axis max from an Array
	 */
	private void findOutMax() {

		double maxValue = 0;

		if (values.length > 0) {
			maxValue = values[0];
			for (int i = 1; i < values.length; i++) {
				if (values[i] > maxValue) {
					maxValue = values[i];
				}
			}
			// The maximum is the largest value plus 25, cut to int. For {1.5, 2.75} that is (int)
			// 27.75 = 27. No values gives a fixed 450.
			yMax = (int) (maxValue + 25);
		} else
			yMax = 450;

	}

	private void findOutyMin() {
		double minValue = 0;

		if (values.length > 0) {
			minValue = values[0];
			for (int i = 1; i < values.length; i++) {
				if (values[i] < minValue) {
					minValue = values[i];
				}
			}
			// The minimum is the smallest value minus 5, truncated toward zero. For {1.5, 2.75}
			// that is (int) -3.5 = -3. No values gives 0.
			yMin = (int) (minValue - 5);
		}else{
			yMin = 0;
		}

	}

	
	/**
	 * For every index i it scans indexes 0 to length-2 and swaps when array[i] is before array[j].
	 * The same swap is applied to value, so a date and its amount move together. value needs at
	 * least array.length entries.
	 */
	private void sortingValues(Date[] array, double[] value) {
		for (int i = 0; i < array.length; i++) {
			for (int j = 0; j < array.length - 1; j++) {
				if (array[i].before(array[j])) {
					Date temp = array[i];
					array[i] = array[j];
					array[j] = temp;
					
					Double tempValue = value[i];
					value[i] = value[j];
					value[j] = tempValue;
				}
			}
		}
	}
	
	/**
	 * Builds an XY multiple time dataset from the given dates and values,
	 * sorted by date
	 * 
	 * @param title
	 * @param xValues
	 * @param yVlues
	 * 
	 * @return XYMultipleSeriesDataset
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String title,
			Date[] xValues, double[] yVlues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries(title);
		
		// This changes both arrays in place. The date array is local to getChartView, but yVlues
		// is the values field, and it is sorted before any point is added.
		sortingValues(xValues, yVlues);
		
		for (int i = 0; i < xValues.length; i++) {
			series.add(xValues[i], yVlues[i]);
		}
		
		dataset.addSeries(series);
		return dataset;

	}

	/**
	 * Builds an XY multiple renderer
	 * 
	 * @param colors
	 * @param styles
	 * 
	 * @return XYMultipleSeriesRenderer
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * minValue and maxValue bound the x axis in epoch milliseconds. visibility is passed on to
	 * CustomTimeChart.
	 */
	public View getChartView(long minValue, long maxValue,
			int visibility) {
		// Builds a new Date array on each call, and only this array is sorted by buildDateDataset.
		Date[] days = new Date[dates.length];
		for (int i = 0; i < dates.length; i++) {
			days[i] = convertDateFromString(dates[i]);
		}
		int[] colors = new int[] {Color.GREEN };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		setChartSettings(renderer, "Project work status", "Date",
				"Tickets", minValue, maxValue, yMin, yMax, Color.GRAY,
				Color.LTGRAY);
		
		float textSize = context.getResources().getDimension(R.dimen.text_title_medium);

		// Feeds the sorted dataset, named "New tickets", to CustomTimeChart along with visibility
		// and the medium title dimension.
		CustomTimeChart customtimechart = new CustomTimeChart(buildDateDataset("New tickets", days, values), renderer, context, visibility,textSize);
		
		// X tick labels use the day and abbreviated month, for example "21,Nov".
		customtimechart.setDateFormat("dd,MMM");

		final GraphicalView gv = new GraphicalView(context, customtimechart);
		gv.setId(R.id.graphView);
		gv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// Finds the series point nearest the last touch, or null when no point was hit.
				SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
				Log.e("", "----> graph view on click");
				if (seriesSelection != null) {
					// Time series x values are epoch milliseconds, so this recovers the tapped
					// point's date and time.
					long timestamp = (long) seriesSelection.getXValue();
					Date date = new Date(timestamp);
					WaterInTakeGraphFragment.dateCal.setTime(date);
					
					WaterInTakeGraphFragment.waterInTake = seriesSelection.getValue();
					try {
						// Formatting and then parsing as yyyy-MM-dd strips the time, so 09:15 on a
						// day becomes 00:00 of that day. dateCal keeps the untruncated value.
						date =  formatter.parse(formatter.format(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Days strictly earlier than Funcs.getCurrentDateInDate() show
					// MyChart_Updateweight. The same day or a later one shows weightBtnText.
					if(date.before(Funcs.getCurrentDateInDate())) {
						WaterInTakeGraphFragment.btnRecordWeight.setText(Funcs.getValueFromString(R.string.MyChart_Updateweight, context));
					}
					else {
						WaterInTakeGraphFragment.btnRecordWeight.setText(WaterInTakeGraphFragment.weightBtnText);
					}
				}
				else {
					// With no point hit, the button text is restored and dateCal is moved to the
					// current moment.
					WaterInTakeGraphFragment.btnRecordWeight.setText(WaterInTakeGraphFragment.weightBtnText);
					WaterInTakeGraphFragment.dateCal.setTime(new Date());
				}
			}
		});
		
		
		
		return gv;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.LTGRAY);
		
		renderer.setShowLegend(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setPanEnabled(true, true);
		renderer.setClickEnabled(true);
		// Both axes pan, while zoom applies to x only, so the vertical scale from yMin to yMax
		// keeps its size.
		renderer.setZoomEnabled(true,false);
		
		renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.text_title_medium));
		renderer.setPointSize(5f);

		

		// x axis label
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setXLabels(5);
		renderer.setXLabelsPadding(2);

		// Y axis label
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setYLabels(6);
		// White labels for scale 0 on white margins leave the y values unreadable, and the light
		// grey grid alone shows levels.
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(2);
		


	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer,
			int[] colors, PointStyle[] styles) {

		// achartengine reads margins as top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 40, 15, 20 });
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			// Indexes styles with the colors index, so styles must be at least as long as colors.
			// getChartView supplies one each.
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			r.setLineWidth(3f);

			r.setDisplayChartValues(true);
			r.setChartValuesTextSize(context.getResources().getDimension(R.dimen.text_title_small));
			r.setDisplayChartValuesDistance(2);
			// Values are drawn above their points, and the region under the line is shaded light
			// blue.
			r.setFillBelowLine(true);
			r.setFillBelowLineColor(Color.parseColor("#A3E0FF"));
			renderer.addSeriesRenderer(r);
		}
	}



}
