// Stand-in for achartengine's GraphicalView (not served by any registry): a View that draws its chart and reports the point last touched.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
	private final AbstractChart mChart;
	private boolean mTouched;
	private float mTouchX;
	private float mTouchY;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), new Paint());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (mChart.getRenderer().isClickEnabled()
				&& (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
			mTouched = true;
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The point nearest the last touch, or null when nothing was touched or no point is near. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (!mTouched) {
			return null;
		}
		return mChart.getSeriesAndPointForScreenCoordinate(mTouchX, mTouchY);
	}
}
