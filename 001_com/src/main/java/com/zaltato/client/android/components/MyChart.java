package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.zaltato.client.android.R;
import com.zaltato.client.android.fragments.WeightTrackingFragment;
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

/**
 * 
 * Custom chart using achartengine
 * 
 *
 */
public class MyChart {

	Context context;
	private String[] dates;
	private double[] values;

	int yMax, yMin;


	/**
	 * dates and values are parallel: values[i] belongs to dates[i], and values needs at least
	 * dates.length entries. The y range is fixed here, so later changes to values don't move the
	 * axis.
	 */
	public MyChart(Context context, String[] dates, double[] values) {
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
		// If parsing fails, the current time is returned, so a malformed date is plotted at now
		// instead of being skipped.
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
			// Pads 25 above the highest value and truncates, e.g. a max of 180.4 gives yMax 205.
			// With no values the axis tops out at 450.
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
			// Pads 5 below the lowest value and the int cast truncates toward zero, e.g. 150.7
			// gives 145 and -2.3 gives -7. With no values the axis starts at 0.
			yMin = (int) (minValue - 5);
		}else{
			yMin = 0;
		}

	}
	
	/**
	 * Swaps the dates at i and j whenever i's is earlier, and swaps the values at the same indices
	 * so each value stays with its date. Both arrays are changed in place.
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
	 * It will generate a MultipleDataset object from date format
	 * @param title
	 * @param x represent date in an array.
	 * @param values
	 * @return
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String title,
			Date[] x, double[] values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries(title);
		
		// This reorders the passed arrays in place. From getChartView that is the values field,
		// the same array the caller handed in.
		sortingValues(x, values);
		
		for (int i = 0; i < x.length; i++) {
			series.add(x[i], values[i]);
		}
		
		dataset.addSeries(series);
		return dataset;

	}

	/**
	 * It will generate a MultipleRenderer object
	 * @param colors
	 * @param styles
	 * @return
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * It will generate a view with TimeChart specially design for date with X axis data
	 * 
	 * @param minValue = Its need a min value for x axis as date in a type long
	 * @param maxValue = Its need a max value for x axis as date in a type long
	 * @param visibility = passed on to CustomTimeChart
	 * @return 
	 */
	public View getChartView(long minValue, long maxValue, int visibility) {
		// Each entry in dates is expected as yyyy-MM-dd.
		Date[] days = new Date[dates.length];
		for (int i = 0; i < dates.length; i++) {
			days[i] = convertDateFromString(dates[i]);
		}
		int[] colors = new int[] {Color.GREEN };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// minValue and maxValue bound the x axis in epoch milliseconds, the same unit as the Date
		// x values. yMin and yMax come from the constructor.
		setChartSettings(renderer, "Project work status", "Date",
				"Tickets", minValue, maxValue, yMin, yMax, Color.GRAY,
				Color.LTGRAY);

		float textSize = context.getResources().getDimension(R.dimen.text_title_medium);

		CustomTimeChart customtimechart = new CustomTimeChart(buildDateDataset("New tickets", days, values), renderer, context, visibility,textSize);
		
		customtimechart.setDateFormat("dd,MMM");

		final GraphicalView graphView = new GraphicalView(context, customtimechart);
		graphView.setId(R.id.graphView);
		graphView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				SeriesSelection seriesSelection = graphView.getCurrentSeriesAndPoint();
				Log.e("", "----> graph view on click");
				if (seriesSelection != null) {
					// The x value is the point's time in epoch milliseconds, because the series
					// holds Dates.
					long timestamp = (long) seriesSelection.getXValue();
					Date date = new Date(timestamp);
					// The tapped point's date and weight are stored in WeightTrackingFragment's
					// static fields.
					WeightTrackingFragment.dateCal.setTime(date);
					WeightTrackingFragment.weight = seriesSelection.getValue();
					try {
						date =  formatter.parse(formatter.format(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Points before today get the update label, and today or later gets the
					// default button text.
					if(date.before(Funcs.getCurrentDateInDate())) {
						WeightTrackingFragment.btnRecordWeight.setText(Funcs.getValueFromString(R.string.MyChart_Updateweight, context));
					}
					else {
						WeightTrackingFragment.btnRecordWeight.setText(WeightTrackingFragment.weightBtnText);
					}
				}
				else {
					// A tap that hits no point resets the date to now and restores the default
					// button text.
					WeightTrackingFragment.btnRecordWeight.setText(WeightTrackingFragment.weightBtnText);
					WeightTrackingFragment.dateCal.setTime(new Date());
				}
			}
		});
		

		return graphView;



	}

	/**
	 * General method for charts
	 * @param renderer
	 * @param title
	 * @param xTitle
	 * @param yTitle
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 * @param axesColor
	 * @param labelsColor
	 */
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
		// Turns on point selection, which the click listener in getChartView reads.
		renderer.setClickEnabled(true);
		// Zoom works along x only.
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
		// White y labels on a white background, so the y values don't show.
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(2);
		


	}

	/**
	 * General method for charts renderer
	 * @param renderer
	 * @param colors
	 * @param styles
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer,
			int[] colors, PointStyle[] styles) {

		// Margins are given in top, left, bottom, right order.
		renderer.setMargins(new int[] { 20, 40, 15, 20 });
		// styles needs at least as many entries as colors.
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			r.setLineWidth(3f);
			r.setDisplayChartValues(true);
			r.setChartValuesTextSize(context.getResources().getDimension(R.dimen.text_title_small));
			r.setDisplayChartValuesDistance(2);
			r.setFillBelowLine(true);
			r.setFillBelowLineColor(Color.parseColor("#A3E0FF"));
			renderer.addSeriesRenderer(r);
		}
	}



	
}
