package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Analog clock face showing a fixed time: a ring with twelve hour ticks and an hour and a
 * minute hand. The time is set by the caller and does not advance.
 */
public class ClockView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mHour;
	private int mMinute;
	private int mSecond;

	public ClockView(Context context) {
		super(context);
	}

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hours run 0-23; the hour hand uses them modulo 12 and moves on with the minutes.
	 */
	public void setTime(int hour, int minute, int second) {
		mHour = hour;
		mMinute = minute;
		mSecond = second;
		invalidate();
	}

	public int getHour() {
		return mHour;
	}

	public int getMinute() {
		return mMinute;
	}

	public void refreshView() {
		invalidate();
	}

	/** Square when a side is free: it follows the fixed side, or 120dp when neither is fixed. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int preferred = (int) (120 * getResources().getDisplayMetrics().density);
		boolean exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		int width = resolveSize(preferred, widthMeasureSpec);
		int height = resolveSize(exactWidth ? width : preferred, heightMeasureSpec);
		if (!exactWidth) {
			width = resolveSize(height, widthMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float stroke = Math.max(2f, radius / 20f);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, radius - stroke / 2, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, radius - stroke / 2, mPaint);

		mPaint.setStrokeWidth(stroke / 2);
		for (int i = 0; i < 12; i++) {
			double angle = Math.toRadians(i * 30);
			float outer = radius - stroke * 2;
			float inner = outer - (i % 3 == 0 ? stroke * 3 : stroke * 1.5f);
			canvas.drawLine(cx + (float) Math.sin(angle) * inner, cy - (float) Math.cos(angle) * inner,
					cx + (float) Math.sin(angle) * outer, cy - (float) Math.cos(angle) * outer, mPaint);
		}

		mPaint.setStrokeCap(Paint.Cap.ROUND);
		float minutes = mMinute + mSecond / 60f;
		drawHand(canvas, cx, cy, (mHour % 12 + minutes / 60f) * 30f, radius * 0.5f, stroke * 1.5f);
		drawHand(canvas, cx, cy, minutes * 6f, radius * 0.75f, stroke);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, stroke * 1.2f, mPaint);
	}

	/** Degrees run clockwise from twelve o'clock. */
	private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float width) {
		double angle = Math.toRadians(degrees);
		mPaint.setStrokeWidth(width);
		canvas.drawLine(cx, cy, cx + (float) Math.sin(angle) * length, cy - (float) Math.cos(angle) * length,
				mPaint);
	}
}
