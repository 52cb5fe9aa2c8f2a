// Stand-in for achartengine's AbstractChart (not served by any registry): the base of the charts a GraphicalView draws.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;

import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public abstract class AbstractChart {

	/** Draws the chart into the given area of the canvas. */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	public abstract DefaultRenderer getRenderer();

	/** The point drawn nearest the given screen position, or null; charts without selection return null. */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
		return null;
	}

	protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y,
			int width, int height, Paint paint) {
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	/** Draws text that may hold several lines separated by '\n', the first line's baseline at y. */
	protected void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
		if (text == null) {
			return;
		}
		String[] lines = text.split("\n");
		float lineHeight = paint.getTextSize() * 1.2f;
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y + i * lineHeight, paint);
		}
	}

	/** Formats a value with the given format, or with at most two decimals when there is none. */
	protected String getLabel(NumberFormat format, double label) {
		if (format == null) {
			format = NumberFormat.getNumberInstance();
			format.setGroupingUsed(false);
			format.setMaximumFractionDigits(2);
		}
		return format.format(label);
	}
}
