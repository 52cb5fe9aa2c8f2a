// Stand-in for achartengine's LineChart (not served by any registry): draws each series as a line with point marks and an optional fill below it.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer renderer, float yAxisValue, int seriesIndex) {
		float oldWidth = paint.getStrokeWidth();
		int size = points.size();
		Path line = new Path();
		line.moveTo(points.get(0), points.get(1));
		for (int i = 2; i < size; i += 2) {
			line.lineTo(points.get(i), points.get(i + 1));
		}
		if (renderer.isFillBelowLine() && size >= 4) {
			Path fill = new Path(line);
			fill.lineTo(points.get(size - 2), yAxisValue);
			fill.lineTo(points.get(0), yAxisValue);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setColor(renderer.getColor());
		if (size >= 4) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(renderer.getLineWidth());
			canvas.drawPath(line, paint);
		}
		paint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		float pointSize = mRenderer.getPointSize();
		for (int i = 0; i < size; i += 2) {
			if (renderer.getPointStyle() == PointStyle.CIRCLE) {
				canvas.drawCircle(points.get(i), points.get(i + 1), pointSize, paint);
			} else {
				// POINT style still draws one dot per value here, whereas the library's LineChart
				// draws no point marks at all for POINT.
				canvas.drawPoint(points.get(i), points.get(i + 1), paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(oldWidth);
	}
}
