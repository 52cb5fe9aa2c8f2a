/*
 * Time chart that draws each value label as a coloured bubble bitmap with an arrow beneath it, and
 * X labels as dates formatted by the time span shown. drawChartValuesText walks the screen points
 * as x,y pairs, picks which labels to draw by the visibility setting, and passes each to
 * drawTexForBubble. drawTexForBubble rotates the canvas for the renderer orientation and calls
 * drawStringForBubble. That method builds the bubble through ProcessingBitmap, which sizes a blank
 * bitmap with textAsBitmap, fills a rounded rectangle and writes the text, then draws bubble and
 * arrow above the point. The last point uses the positive colour and arrow, every other point the
 * alternate pair.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.zaltato.client.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CustomTimeChart extends TimeChart {

	/**
	 * Pattern set by setDateFormat; when null or rejected by SimpleDateFormat, getDateFormat falls
	 * back to a choice by time span.
	 */
	private String mDateFormat;

	int textColor = Color.WHITE;

	Paint textPaint;
	/**
	 * View visibility constant: VISIBLE labels every point, any other value only the first and
	 * last.
	 */
	int visibility;
	/**
	 * Shared across loop iterations; true only for the final x,y pair, and passed on as the
	 * positive flag.
	 */
	boolean lastPoint = false;

	Context context;
	/**
	 * Text size applied to the X-axis labels in drawXLabels.
	 */
	float textSize;

	public CustomTimeChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, Context context, int visibility,
			float textSize) {
		super(dataset, renderer);
		this.context = context;
		this.visibility = visibility;
		textPaint = new Paint();
		textPaint.setColor(textColor);
		this.textSize = textSize;
	}

	private Bitmap ProcessingBitmap(String text, Paint paint, boolean positive) {

		Bitmap arrow = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.green_bubble_arrow);

		// textPaint is replaced on each call with a copy of the incoming paint, recoloured to
		// textColor and centre-aligned.
		textPaint = new Paint(paint);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Bitmap bubble = textAsBitmap(text, paint.getTextSize(), Color.BLACK, arrow);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		float w = bubble.getWidth();
		float h = bubble.getHeight();
		// The radius is a quarter of the shorter side and only offsets the rectangle's top-left
		// corner; drawRoundRect itself uses a fixed radius of 25.
		float corner_radius = 0.0f;
		if (w > h) {
			corner_radius = (h) / 4.0f;
		} else {
			corner_radius = (w) / 4.0f;
		}
		Paint backgroundPaint = new Paint();
		if (positive) {
			backgroundPaint.setColor(Color.parseColor("#56b204")); // green
		} else {
			backgroundPaint.setColor(Color.parseColor("#7e7e7e"));
		}
		backgroundPaint.setStrokeWidth(5);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);

		RectF rect = new RectF();
		// Example: a 100×40 bubble gives radius 10, so the rectangle runs from (15, 0) to (100,
		// 40).
		rect.set((w / 4.0f - corner_radius), (h / 4.0f - corner_radius),
				bubble.getWidth(), bubble.getHeight());

		Canvas canvas = new Canvas(bubble);
		canvas.drawRoundRect(rect, 25.0f, 25.0f, backgroundPaint);

		// Text is centred horizontally, with its baseline half the text height below the middle,
		// e.g. bitmap height 40 and bounds height 12 give y 26.
		int xPos = (bubble.getWidth() / 2);
		int yPos = (bubble.getHeight() + bounds.height()) / 2;

		// drawing text to bitmap object
		canvas.drawText(text, xPos + 2, yPos, textPaint);
		canvas.drawBitmap(arrow, xPos - 2, bubble.getHeight(), null);
		return bubble;
	}

	/**
	 * Fallback by span in milliseconds: over one day and under five days gives short date and
	 * time, under one day medium time, otherwise medium date; exactly one day falls to medium
	 * date.
	 */
	private DateFormat getDateFormat(double start, double end) {
		if (mDateFormat != null) {
			try {
				return new SimpleDateFormat(mDateFormat);
			} catch (Exception e) {

			}
		}
		DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		double diff = end - start;
		if (diff > 24 * 60 * 60 * 1000 && diff < 5 * 24 * 60 * 60 * 1000) {
			format = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.SHORT);
		} else if (diff < 24 * 60 * 60 * 1000) {
			format = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM);
		}
		return format;
	}

	private Bitmap textAsBitmap(String text, float textSize, int textColor,
			Bitmap icon) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
		// The baseline is the ascent rounded, and the width is fixed by a sample string, so every
		// bubble has the same size whatever its text, padded by 12 horizontally and 20 vertically.
		float baseline = (int) (-paint.ascent() + 0.5f); // ascent() is
		// negative
		int width = (int) (paint.measureText("9999.999") + 0.5f); // round
		int height = (int) (baseline + paint.descent());

		Bitmap image = Bitmap.createBitmap(width + 3 * 4, height + 5 * 4,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(image);
		// Returns a blank bitmap; ProcessingBitmap draws the background and text onto it.
		return image;
	}

	public void chartValueTextColor(int textColor) {
		this.textColor = textColor;
	}

	protected void drawChartValuesText(Canvas canvas, XYSeries series,
			SimpleSeriesRenderer renderer, Paint paint, List<Float> points,
			int seriesIndex, int startIndex) {
		paint.setColor(Color.BLACK);
		// Points hold x,y pairs, and pair index i/2 + startIndex maps back to the series entry,
		// e.g. i = 4 with startIndex 10 reads entry 12.
		if (points.size() > 1) {
			if (visibility == View.VISIBLE) {
				// display whole chart
				for (int i = 0; i < points.size(); i += 2) {
					if (i >= points.size() - 2) {
						lastPoint = true;
					} else {
						lastPoint = false;
					}
					drawTexForBubble(canvas,
							getLabel(renderer.getChartValuesFormat(),
									series.getY(i / 2 + startIndex)),
							points.get(i), points.get(i + 1)
									- renderer.getChartValuesSpacing(), paint,
							0, lastPoint);
				}
			} else {
				// show only the first and last labels
				for (int i = 0; i < points.size(); i += 2) {
					if (i >= points.size() - 2) {
						lastPoint = true;
					} else {
						lastPoint = false;
					}
					// Pairs between the first and last are skipped, e.g. with 5 points (size 10)
					// only i = 0 and i = 8 draw.
					if (i >= 2 && i < points.size() - 2) {

					} else {
						drawTexForBubble(canvas,
								getLabel(renderer.getChartValuesFormat(),
										series.getY(i / 2 + startIndex)),
								points.get(i), points.get(i + 1)
										- renderer.getChartValuesSpacing(),
								paint, 0, lastPoint);
					}
				}
			}
		}

	}

	protected void drawStringForBubble(android.graphics.Canvas canvas,
			String text, float x, float y, android.graphics.Paint paint,
			boolean positive) {
		Bitmap arrow = null;
		if (positive) {
			arrow = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.green_bubble_arrow);
		} else {
			arrow = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.grey_bubble_arrow);
		}

		// Null text draws nothing, though the arrow bitmap has already been decoded.
		if (text != null) {
			
			Bitmap bubble = ProcessingBitmap(text, paint, positive);

			// The bubble is centred on x and stacked above the arrow, whose bottom rests at y.
			canvas.drawBitmap(bubble, x - bubble.getWidth() / 2, y - bubble.getHeight()
					- arrow.getHeight(), null);
			canvas.drawBitmap(arrow, x - 1, y - arrow.getHeight(), null);

		}
	}

	protected void drawTexForBubble(Canvas canvas, String text, float x,
			float y, Paint paint, float extraAngle, boolean positive) {
		// The rotation is undone after drawing so later drawing is unaffected; callers here pass
		// extraAngle 0.
		float angle = -mRenderer.getOrientation().getAngle() + extraAngle;
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		drawStringForBubble(canvas, text, x, y, paint, positive);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

	/**
	 * The graphical representation of the labels on the X axis.
	 * 
	 * @param xLabels
	 *            the X labels values
	 * @param xTextLabels
	 *            the X text labels values
	 * @param canvas
	 *            the canvas
	 * @param paint
	 *            the paint
	 * @param left
	 *            the left value of the labels area
	 * @param top
	 *            the top value of the labels area
	 * @param bottom
	 *            the bottom value of the labels area
	 * @param xPixelsPerUnit
	 *            the amount of pixels per one unit in the chart labels
	 * @param minX
	 *            the minimum value on the X axis in the chart
	 * @param maxX
	 *            the maximum value on the X axis in the chart
	 */
	@Override
	protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels,
			Canvas canvas, Paint paint, int left, int top, int bottom,
			double xPixelsPerUnit, double minX, double maxX) {
		int length = xLabels.size();
		paint.setTextSize(textSize);
		if (length > 0) {
			boolean showLabels = mRenderer.isShowLabels();
			boolean showGrid = mRenderer.isShowGridY();
			DateFormat format = getDateFormat(xLabels.get(0),
					xLabels.get(length - 1));
			for (int i = 0; i < length; i++) {
				// Labels are epoch milliseconds rounded to long and placed at left + pixelsPerUnit
				// × (label − minX), e.g. 0.0001 per ms and 3,600,000 ms past minX lands 360 right
				// of left.
				long label = Math.round(xLabels.get(i));
				float xLabel = (float) (left + xPixelsPerUnit * (label - minX));
				if (showLabels) {
					paint.setColor(mRenderer.getXLabelsColor());
					// The tick reaches a third of the label text size below the axis, and the date
					// text sits four thirds of it plus padding below.
					canvas.drawLine(xLabel, bottom, xLabel, bottom
							+ mRenderer.getLabelsTextSize() / 3, paint);
					drawText(canvas, format.format(new Date(label)), xLabel,
							bottom + mRenderer.getLabelsTextSize() * 4 / 3
									+ mRenderer.getXLabelsPadding(), paint,
							mRenderer.getXLabelsAngle());
				}
				if (showGrid) {
					paint.setColor(mRenderer.getGridColor());
					canvas.drawLine(xLabel, bottom, xLabel, top, paint);
				}
			}
		}
		// Text labels are drawn even when there are no numeric labels.
		drawXTextLabels(xTextLabels, canvas, paint, true, left, top, bottom,
				xPixelsPerUnit, minX, maxX);
	}

	public void setDateFormat(String format) {
		mDateFormat = format;
	}

}
