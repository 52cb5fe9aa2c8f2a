/*
 * Calendar day button that paints its background from a DayState and overlays two optional marks:
 * a horizontal bar near the bottom and a small triangle in the top-right corner. Setters change
 * the flags or state and invalidate, and onDraw reads them on the next pass. The PrevMonth state
 * also disables the button.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Button;

import com.zaltato.client.android.R;

public class CalendarCell extends Button {
	/**
	 * Inset of the corner triangle: 3 dp scaled by density, e.g. 6 px at density 2.0.
	 */
	int margin;
	public enum DayState {
		Today(R.drawable.background_cell_today), PrevMonth(
				R.drawable.background_cell_disabled), Selected(
				R.drawable.background_cell_selected), Default(
				R.drawable.background_cell_default);

		/**
		 * Drawable resource id used as the cell background.
		 */
		int value;

		DayState(int id) {
			value = id;
		}

		public int getValue() {
			return value;
		}
	};

	/**
	 * The bar is drawn by default; the triangle stays hidden until showWeightBar.
	 */
	private boolean drawBar = true;
	private boolean drawWeightBar = false;
	private final int barColor = Color.parseColor("#ff8614");
	private final int barShadowColor = Color.BLACK;
	private DayState dayState = DayState.Default;
	private Paint barPaint;
	private Paint weightBarPaint;
	private Path path;
	public CalendarCell(Context context) {
		super(context);
		barPaint = new Paint();
		barPaint.setColor(barColor);
		barPaint.setShadowLayer(0.2f, 1, 1, Color.BLACK);
		weightBarPaint = new Paint();
		weightBarPaint.setStrokeWidth(4);
		weightBarPaint.setColor(barColor);
		weightBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		weightBarPaint.setAntiAlias(true);
		
		path = new Path();
		
		final float scale = context.getResources().getDisplayMetrics().density;
		margin = (int) (3 * scale);
	}

	protected void dontShowBar() {
		drawBar = false;
		invalidate();
	}

	protected void dontShowWeightBar() {
		drawWeightBar = false;
		invalidate();
	}

	protected DayState getState() {
		return dayState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		super.onDraw(canvas);
		canvas.restore();
		// redraw background
		setBackgroundResource(dayState.getValue());

		if (drawBar) {
			canvas.save();
			int w = this.getWidth();
			int h = this.getHeight();
			// The bar spans the middle 60% of the width and 74% to 85% of the height; a 100×80
			// cell gives x 20 to 80, y 59 to 68.
			int left = (int) (w * .20f);
			int right = (int) (w * .80f);
			int top = (int) (h * .74f);
			int bottom = (int) (h * .85f);

			canvas.drawRect(left, top, right, bottom, barPaint);
			canvas.restore();
		}
		if (drawWeightBar) {
			canvas.save();
			int w = this.getWidth();
			int h = this.getHeight();
			
			// start from an empty path so repeated draws don't stack triangles
			path.reset();
			// The triangle has corners (80% width, margin), (width − margin, margin) and (width −
			// margin, 20% height); at 100×80 with margin 6 that is (80,6), (94,6), (94,16).
			path.moveTo((int) (w * .80f), margin);
			path.setFillType(Path.FillType.EVEN_ODD);
			path.lineTo(w - margin, margin);
			path.lineTo(w - margin, (int) (h * .20f));
			path.lineTo((int) (w * .80f), margin);
			path.close();
			canvas.drawPath(path, weightBarPaint);
			canvas.restore();
		}
	}

	protected void setState(DayState state) {
		dayState = state;
		if (state == DayState.PrevMonth) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
		this.invalidate();
	}

	protected void showBar() {
		drawBar = true;
		invalidate();
	}

	protected void showWeightBar() {
		drawWeightBar = true;
		invalidate();
	}

}
