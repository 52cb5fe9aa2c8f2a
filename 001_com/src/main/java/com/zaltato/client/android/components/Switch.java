/*
 * Draws a toggle entirely in onDraw, with no background or button drawable: a rounded track, a
 * white thumb over one half, and an ON or OFF label centred in the other half. CompoundButton
 * keeps the checked state and toggles it on click. onDraw reads isChecked and isEnabled each time
 * to choose the colours and sides.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state switch: a rounded track with a thumb that sits right and reads ON when checked, left
 * and OFF when not. A click toggles it and tells the CompoundButton.OnCheckedChangeListener.
 */
public class Switch extends CompoundButton {

	/**
	 * One paint and one rectangle serve the track, thumb and text, so onDraw sets the colour again
	 * before each shape.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setFakeBoldText(true);
		setClickable(true);
		setFocusable(true);
		// Clearing both drawables leaves only what onDraw paints.
		setBackgroundDrawable(null);
		setButtonDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 72dp by 30dp plus padding; resolveSize cuts this to the parent's limit when
		// there is one.
		setMeasuredDimension(resolveSize((int) (72 * mDensity) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec), resolveSize((int) (30 * mDensity) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		// Nothing is drawn when the padding leaves no room.
		if (right - left <= 0 || height <= 0) {
			return;
		}
		boolean checked = isChecked();
		// Half the height makes both ends of the track full semicircles.
		float radius = height / 2;

		mRect.set(left, top, right, bottom);
		// Disabled wins over the checked state: the track is light grey either way.
		mPaint.setColor(!isEnabled() ? Color.LTGRAY : checked ? 0xFF83A431 : Color.GRAY);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// The thumb covers half the width, inset 2dp on every side. Example: at density 2.0 a
		// 144px by 60px switch gets a 64px by 52px thumb.
		float inset = 2 * mDensity;
		float thumbWidth = (right - left) / 2;
		float thumbLeft = checked ? right - thumbWidth : left;
		mRect.set(thumbLeft + inset, top + inset, thumbLeft + thumbWidth - inset, bottom - inset);
		mPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(mRect, radius - inset, radius - inset, mPaint);

		// The label sits in the half the thumb leaves free: left when checked, right when not.
		float textCenter = checked ? left + thumbWidth / 2 : right - thumbWidth / 2;
		mPaint.setTextSize(height * 0.4f);
		// Ascent is negative, so subtracting ascent plus descent puts the middle of the glyphs at
		// the vertical centre.
		canvas.drawText(checked ? "ON" : "OFF", textCenter,
				top + (height - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
	}
}
