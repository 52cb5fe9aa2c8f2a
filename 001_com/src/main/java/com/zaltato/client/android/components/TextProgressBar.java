/*
 * Draws the bar through ProgressBar's own onDraw and then, if the text is not empty, paints it
 * centred over the view with a paint shaped by the three setters. Each setter invalidates, so the
 * change shows on the next draw. The text starts empty, black and 12sp.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * ProgressBar with a line of text drawn centred over the bar.
 */
public class TextProgressBar extends ProgressBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText = "";

	public TextProgressBar(Context context) {
		super(context);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		setTextsize(12);
	}

	public void setText(String text) {
		// Null is stored as empty text, so onDraw can call length() without a null check.
		mText = text == null ? "" : text;
		invalidate();
	}

	/** Size in sp. */
	public void setTextsize(int size) {
		// Scaled pixels follow the user's font scale as well as the screen density.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mText.length() > 0) {
			// Ascent is negative, so subtracting ascent plus descent centres the glyphs vertically
			// in the view's height.
			float y = (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2;
			canvas.drawText(mText, getWidth() / 2f, y, mTextPaint);
		}
	}
}
