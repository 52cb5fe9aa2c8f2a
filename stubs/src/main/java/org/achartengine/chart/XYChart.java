// Stand-in for achartengine's XYChart (not served by any registry): scales the series into the area inside the margins and draws grid, labels, series and values.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class XYChart extends AbstractChart {
	/** How far, in pixels, a touch may be from a point and still select it. */
	private static final float SELECT_RADIUS = 30;

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;

	private final List<SeriesSelection> mDrawnPoints = new ArrayList<SeriesSelection>();
	private final List<float[]> mDrawnPositions = new ArrayList<float[]>();

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	/** Draws one series from its screen points, given as x, y pairs. */
	protected abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer renderer, float yAxisValue, int seriesIndex);

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		int[] margins = mRenderer.getMargins();
		int left = x + margins[1];
		int top = y + margins[0];
		int right = x + width - margins[3];
		int bottom = y + height - margins[2];
		mDrawnPoints.clear();
		mDrawnPositions.clear();
		if (right <= left || bottom <= top) {
			return;
		}
		drawBackground(mRenderer, canvas, x, y, width, height, paint);
		if (Color.alpha(mRenderer.getMarginsColor()) != 0) {
			paint.setColor(mRenderer.getMarginsColor());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + width, top, paint);
			canvas.drawRect(x, bottom, x + width, y + height, paint);
			canvas.drawRect(x, top, left, bottom, paint);
			canvas.drawRect(right, top, x + width, bottom, paint);
		}

		double minX = mRenderer.getXAxisMin();
		double maxX = mRenderer.getXAxisMax();
		double minY = mRenderer.getYAxisMin();
		double maxY = mRenderer.getYAxisMax();
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			if (series.getItemCount() == 0) {
				continue;
			}
			if (Double.isNaN(mRenderer.getXAxisMin())) {
				minX = Double.isNaN(minX) ? series.getMinX() : Math.min(minX, series.getMinX());
			}
			if (Double.isNaN(mRenderer.getXAxisMax())) {
				maxX = Double.isNaN(maxX) ? series.getMaxX() : Math.max(maxX, series.getMaxX());
			}
			if (Double.isNaN(mRenderer.getYAxisMin())) {
				minY = Double.isNaN(minY) ? series.getMinY() : Math.min(minY, series.getMinY());
			}
			if (Double.isNaN(mRenderer.getYAxisMax())) {
				maxY = Double.isNaN(maxY) ? series.getMaxY() : Math.max(maxY, series.getMaxY());
			}
		}
		if (Double.isNaN(minX)) {
			minX = 0;
		}
		if (Double.isNaN(minY)) {
			minY = 0;
		}
		if (Double.isNaN(maxX) || maxX <= minX) {
			maxX = minX + 1;
		}
		if (Double.isNaN(maxY) || maxY <= minY) {
			maxY = minY + 1;
		}
		double xPixelsPerUnit = (right - left) / (maxX - minX);
		double yPixelsPerUnit = (bottom - top) / (maxY - minY);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(mRenderer.getLabelsTextSize());
		drawYLabels(canvas, paint, left, top, right, bottom, yPixelsPerUnit, minY, maxY);
		paint.setTextAlign(Paint.Align.CENTER);
		// An empty array is passed here, so no custom x text labels are drawn; the library's
		// XYChart passes the renderer's x text label locations.
		drawXLabels(getXLabels(minX, maxX, mRenderer.getXLabels()), new Double[0], canvas, paint,
				left, top, bottom, xPixelsPerUnit, minX, maxX);

		// The axes are always light grey and always drawn here; the library's XYChart uses the
		// renderer's axes colour and leaves the axes out when they are switched off.
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		for (int i = 0; i < mDataset.getSeriesCount() && mRenderer.getSeriesRendererCount() > 0; i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			XYSeriesRenderer renderer = (XYSeriesRenderer) mRenderer.getSeriesRendererAt(
					Math.min(i, mRenderer.getSeriesRendererCount() - 1));
			int count = series.getItemCount();
			int startIndex = 0;
			while (startIndex < count && series.getX(startIndex) < minX) {
				startIndex++;
			}
			List<Float> points = new ArrayList<Float>();
			for (int k = startIndex; k < count && series.getX(k) <= maxX; k++) {
				float px = (float) (left + xPixelsPerUnit * (series.getX(k) - minX));
				float py = (float) (bottom - yPixelsPerUnit * (series.getY(k) - minY));
				points.add(px);
				points.add(py);
				mDrawnPoints.add(new SeriesSelection(i, k, series.getX(k), series.getY(k)));
				mDrawnPositions.add(new float[] { px, py });
			}
			if (points.isEmpty()) {
				continue;
			}
			// The bottom edge is passed as the y axis value, so a fill below the line reaches the
			// bottom of the plot; the library's XYChart passes the screen position of y = 0, kept
			// no lower than the bottom edge.
			drawSeries(canvas, paint, points, renderer, bottom, i);
			if (renderer.isDisplayChartValues()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(renderer.getColor());
				paint.setTextSize(renderer.getChartValuesTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
				drawChartValuesText(canvas, series, renderer, paint, points, i, startIndex);
			}
		}
	}

	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
		// Selection uses a fixed 30 pixel radius, or twice the point size if that is larger; the
		// library's XYChart uses the renderer's selectable buffer instead.
		float radius = Math.max(SELECT_RADIUS, mRenderer.getPointSize() * 2);
		float best = radius * radius;
		SeriesSelection selection = null;
		for (int i = 0; i < mDrawnPositions.size(); i++) {
			float dx = mDrawnPositions.get(i)[0] - x;
			float dy = mDrawnPositions.get(i)[1] - y;
			float distance = dx * dx + dy * dy;
			if (distance <= best) {
				best = distance;
				selection = mDrawnPoints.get(i);
			}
		}
		return selection;
	}

	/** count label values spread evenly from min to max. */
	protected List<Double> getXLabels(double min, double max, int count) {
		List<Double> labels = new ArrayList<Double>();
		if (count < 2) {
			labels.add(min);
			return labels;
		}
		for (int i = 0; i < count; i++) {
			labels.add(min + i * (max - min) / (count - 1));
		}
		return labels;
	}

	/** The text of one x label; span is the distance from the first label to the last. */
	protected String formatXLabel(double label, double span) {
		return getLabel(null, label);
	}

	protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas,
			Paint paint, int left, int top, int bottom, double xPixelsPerUnit, double minX,
			double maxX) {
		int length = xLabels.size();
		double span = length > 0 ? xLabels.get(length - 1) - xLabels.get(0) : 0;
		for (int i = 0; i < length; i++) {
			double label = xLabels.get(i);
			drawXLabel(canvas, paint, formatXLabel(label, span), mRenderer.isShowLabels(),
					(float) (left + xPixelsPerUnit * (label - minX)), top, bottom);
		}
		drawXTextLabels(xTextLabelLocations, canvas, paint, mRenderer.isShowLabels(), left, top,
				bottom, xPixelsPerUnit, minX, maxX);
	}

	/** Draws labels at extra x locations inside the range, each showing its value. */
	protected void drawXTextLabels(Double[] xTextLabelLocations, Canvas canvas, Paint paint,
			boolean showLabels, int left, int top, int bottom, double xPixelsPerUnit, double minX,
			double maxX) {
		if (xTextLabelLocations == null) {
			return;
		}
		for (Double location : xTextLabelLocations) {
			if (location >= minX && location <= maxX) {
				drawXLabel(canvas, paint, getLabel(null, location), showLabels,
						(float) (left + xPixelsPerUnit * (location - minX)), top, bottom);
			}
		}
	}

	private void drawXLabel(Canvas canvas, Paint paint, String text, boolean showLabels,
			float xLabel, int top, int bottom) {
		if (showLabels) {
			paint.setColor(mRenderer.getXLabelsColor());
			canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
			drawText(canvas, text, xLabel, bottom + mRenderer.getLabelsTextSize() * 4 / 3
					+ mRenderer.getXLabelsPadding(), paint, mRenderer.getXLabelsAngle());
		}
		if (mRenderer.isShowGridY()) {
			paint.setColor(mRenderer.getGridColor());
			canvas.drawLine(xLabel, bottom, xLabel, top, paint);
		}
	}

	private void drawYLabels(Canvas canvas, Paint paint, int left, int top, int right, int bottom,
			double yPixelsPerUnit, double minY, double maxY) {
		paint.setTextAlign(mRenderer.getYLabelsAlign());
		// Y labels are evenly spaced raw values from getXLabels; the library's XYChart rounds its
		// axis labels to tidy steps.
		List<Double> labels = getXLabels(minY, maxY, mRenderer.getYLabels());
		for (double label : labels) {
			float yLabel = (float) (bottom - yPixelsPerUnit * (label - minY));
			if (mRenderer.isShowLabels()) {
				paint.setColor(mRenderer.getYLabelsColor(0));
				canvas.drawLine(left - mRenderer.getLabelsTextSize() / 4, yLabel, left, yLabel, paint);
				drawText(canvas, getLabel(null, label), left - mRenderer.getYLabelsPadding(),
						yLabel + mRenderer.getLabelsTextSize() / 3, paint, 0);
			}
			if (mRenderer.isShowGridX()) {
				paint.setColor(mRenderer.getGridColor());
				canvas.drawLine(left, yLabel, right, yLabel, paint);
			}
		}
	}

	/** Draws each value above its point, skipping values closer than the renderer's distance to the last one drawn. */
	protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer,
			Paint paint, List<Float> points, int seriesIndex, int startIndex) {
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < points.size(); i += 2) {
			float px = points.get(i);
			float py = points.get(i + 1);
			if (i == 0 || Math.hypot(px - lastX, py - lastY) > renderer.getDisplayChartValuesDistance()) {
				drawText(canvas, getLabel(renderer.getChartValuesFormat(), series.getY(i / 2 + startIndex)),
						px, py - renderer.getChartValuesSpacing(), paint, 0);
				lastX = px;
				lastY = py;
			}
		}
	}

	/** Draws text turned against the chart orientation plus extraAngle around (x, y). */
	protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
		float angle = -mRenderer.getOrientation().getAngle() + extraAngle;
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		drawString(canvas, text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}
}
