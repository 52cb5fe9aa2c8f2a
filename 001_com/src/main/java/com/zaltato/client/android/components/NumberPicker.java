package com.zaltato.client.android.components;

import java.util.Locale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Vertical number picker in three rows: the previous value, the current value between two
 * lines, and the next value. Tapping the top row steps down and the bottom row steps up;
 * dragging steps one value per row height. Values wrap round when there are more than three.
 * Only changes made by the user reach the OnValueChangeListener. The picker handles its own
 * touches, so an OnTouchListener set on it sees every event first.
 */
public class NumberPicker extends View {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface OnScrollListener {
		/** scrollState is 0 when idle and 1 while the user drags. */
		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	public interface Formatter {
		String format(int value);
	}

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;

	private static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final int mTouchSlop;
	private int mMinValue;
	private int mMaxValue;
	private int mValue;
	private String[] mDisplayedValues;
	private Formatter mFormatter;
	private OnValueChangeListener mOnValueChangeListener;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = SCROLL_STATE_IDLE;
	private float mDownY;
	private float mLastStepY;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		setClickable(true);
	}

	public static Formatter getTwoDigitFormatter() {
		return TWO_DIGIT_FORMATTER;
	}

	public int getValue() {
		return mValue;
	}

	/** Values outside min..max wrap round when the values do, else they are clamped. The listener is not told. */
	public void setValue(int value) {
		clamp(wraps() ? wrapped(value) : value);
	}

	private void clamp(int value) {
		mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
		invalidate();
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mMaxValue < minValue) {
			mMaxValue = minValue;
		}
		clamp(mValue);
		requestLayout();
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > maxValue) {
			mMinValue = maxValue;
		}
		clamp(mValue);
		requestLayout();
	}

	/** Labels shown in place of the numbers: entry 0 for the min value, and so on. */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		requestLayout();
		invalidate();
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		invalidate();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	private String label(int value) {
		int index = value - mMinValue;
		if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
			return mDisplayedValues[index];
		}
		return mFormatter != null ? mFormatter.format(value) : String.valueOf(value);
	}

	private boolean wraps() {
		return mMaxValue - mMinValue + 1 > 3;
	}

	/** The value steps away from the current one, or null past an end that does not wrap. */
	private Integer neighbour(int steps) {
		int value = mValue + steps;
		if (value >= mMinValue && value <= mMaxValue) {
			return value;
		}
		return wraps() ? wrapped(value) : null;
	}

	/** The value in min..max that value comes to when the values wrap round. */
	private int wrapped(int value) {
		int count = mMaxValue - mMinValue + 1;
		return mMinValue + ((value - mMinValue) % count + count) % count;
	}

	/** Moves by steps values and tells the listener when the value changed. */
	private void step(int steps) {
		Integer next = neighbour(steps);
		if (next == null) {
			next = steps < 0 ? mMinValue : mMaxValue;
		}
		int old = mValue;
		mValue = next;
		invalidate();
		if (old != mValue && mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, old, mValue);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChange(this, state);
			}
		}
	}

	private float rowHeight() {
		return getHeight() / 3f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = mPaint.measureText("00");
		for (int value = mMinValue; value <= mMaxValue && value - mMinValue < 100; value++) {
			widest = Math.max(widest, mPaint.measureText(label(value)));
		}
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		int row = (int) (metrics.descent - metrics.ascent + 16 * mDensity);
		int width = (int) widest + (int) (32 * mDensity) + getPaddingLeft() + getPaddingRight();
		int height = row * 3 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = rowHeight();
		float cx = getWidth() / 2f;
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = -1; i <= 1; i++) {
			Integer value = neighbour(i);
			if (value != null) {
				mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(label(value), cx, row * (i + 1) + row / 2 + textOffset, mPaint);
			}
		}
		mPaint.setColor(0xFF33B5E5);
		mPaint.setStrokeWidth(2 * mDensity);
		canvas.drawLine(0, row, getWidth(), row, mPaint);
		canvas.drawLine(0, row * 2, getWidth(), row * 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mLastStepY = mDownY;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mScrollState == SCROLL_STATE_IDLE && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				setScrollState(SCROLL_STATE_TOUCH_SCROLL);
			}
			if (mScrollState == SCROLL_STATE_TOUCH_SCROLL) {
				// Dragging down brings the values above into the middle.
				float row = rowHeight();
				while (row > 0 && event.getY() - mLastStepY >= row) {
					step(-1);
					mLastStepY += row;
				}
				while (row > 0 && mLastStepY - event.getY() >= row) {
					step(1);
					mLastStepY -= row;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mScrollState == SCROLL_STATE_IDLE) {
				float row = rowHeight();
				if (event.getY() < row) {
					step(-1);
				} else if (event.getY() > row * 2) {
					step(1);
				}
				performClick();
			}
			setScrollState(SCROLL_STATE_IDLE);
			return true;
		case MotionEvent.ACTION_CANCEL:
			setScrollState(SCROLL_STATE_IDLE);
			return true;
		default:
			return true;
		}
	}
}
