/*
 * Paints a rounded, semi-transparent grey fill and a 1dp white outline, then lets LinearLayout
 * draw its children. Painting in dispatchDraw before the super call keeps the panel behind the
 * children.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout drawn on a translucent dark panel with rounded corners and a light border.
 */
public class TransparentPanel extends LinearLayout {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mRadius;

	public TransparentPanel(Context context) {
		this(context, null);
	}

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 5 * density;
		// Alpha 0xB4 is 180 of 255, about 70% opaque.
		mFillPaint.setColor(0xB4484848);
		mBorderPaint.setColor(0xFFFFFFFF);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The outline is centred on the rectangle's edge, so insetting by half the stroke keeps it
		// from being cut off at the view's bounds.
		float inset = mBorderPaint.getStrokeWidth() / 2;
		mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// The fill goes first so the border is drawn over its edge.
		canvas.drawRoundRect(mRect, mRadius, mRadius, mFillPaint);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
		super.dispatchDraw(canvas);
	}
}
