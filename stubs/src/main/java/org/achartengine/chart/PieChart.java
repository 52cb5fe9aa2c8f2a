// Stand-in for achartengine's PieChart (not served by any registry): draws one slice per category by its share of the total.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChart extends AbstractChart {
	protected CategorySeries mDataset;
	protected DefaultRenderer mRenderer;

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	public DefaultRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * Slices run clockwise from the renderer's start angle, slice i taking renderer i (the last
	 * one when there are fewer). A gradient renderer shades its slice from the start colour at
	 * the top of the pie to the stop colour at the bottom.
	 */
	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		drawBackground(mRenderer, canvas, x, y, width, height, paint);
		int count = mDataset.getItemCount();
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += mDataset.getValue(i);
		}
		if (total <= 0 || mRenderer.getSeriesRendererCount() == 0) {
			return;
		}
		int[] margins = mRenderer.getMargins();
		int left = x + margins[1];
		int top = y + margins[0];
		int right = x + width - margins[3];
		int bottom = y + height - margins[2];
		boolean showLabels = mRenderer.isShowLabels();
		float radius = Math.min(right - left, bottom - top) * (showLabels ? 0.35f : 0.5f);
		if (radius <= 0) {
			return;
		}
		float cx = (left + right) / 2f;
		float cy = (top + bottom) / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float angle = mRenderer.getStartAngle();
		for (int i = 0; i < count; i++) {
			SimpleSeriesRenderer renderer = mRenderer.getSeriesRendererAt(
					Math.min(i, mRenderer.getSeriesRendererCount() - 1));
			float sweep = (float) (mDataset.getValue(i) / total * 360);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getColor());
			if (renderer.isGradientEnabled()) {
				paint.setShader(new LinearGradient(0, oval.top, 0, oval.bottom,
						renderer.getGradientStartColor(), renderer.getGradientStopColor(),
						Shader.TileMode.CLAMP));
			}
			canvas.drawArc(oval, angle, sweep, true, paint);
			paint.setShader(null);
			if (showLabels) {
				drawLabel(canvas, mDataset.getCategory(i), cx, cy, radius, angle + sweep / 2, paint);
			}
			angle += sweep;
		}
	}

	/** Draws a short line out from the slice's middle and the category text beyond it. */
	private void drawLabel(Canvas canvas, String text, float cx, float cy, float radius,
			float angle, Paint paint) {
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		float lx = cx + radius * 1.15f * cos;
		float ly = cy + radius * 1.15f * sin;
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextSize(mRenderer.getLabelsTextSize());
		canvas.drawLine(cx + radius * cos, cy + radius * sin, lx, ly, paint);
		paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
		int lines = text.split("\n").length;
		float lineHeight = paint.getTextSize() * 1.2f;
		float firstBaseline = ly - lines * lineHeight / 2 + paint.getTextSize();
		drawString(canvas, text, lx + (cos >= 0 ? 4 : -4), firstBaseline, paint);
	}
}
