// Stand-in for achartengine's TimeChart (not served by any registry): a line chart whose x values are dates in epoch milliseconds.
package org.achartengine.chart;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TimeChart extends LineChart {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	/** Spans of a day or more get labels at whole days from the first midnight in range. */
	@Override
	protected List<Double> getXLabels(double min, double max, int count) {
		if (count < 2 || (max - min) / (count - 1) < DAY) {
			return super.getXLabels(min, max, count);
		}
		long step = Math.round((max - min) / (count - 1) / DAY) * DAY;
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis((long) Math.ceil(min));
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (day.getTimeInMillis() < min) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		List<Double> labels = new ArrayList<Double>();
		for (double label = day.getTimeInMillis(); label <= max; label += step) {
			labels.add(label);
		}
		return labels;
	}

	/** Dates for spans over a day, times of day otherwise. */
	@Override
	protected String formatXLabel(double label, double span) {
		DateFormat format = span > DAY ? DateFormat.getDateInstance(DateFormat.MEDIUM)
				: DateFormat.getTimeInstance(DateFormat.SHORT);
		return format.format(new Date(Math.round(label)));
	}
}
