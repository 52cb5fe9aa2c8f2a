package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the quick-action popups: a PopupWindow on a dark rounded panel, shown next to an
 * anchor view and closed by a tap outside it. Subclasses build the content in show.
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	protected final Context mContext;
	private OnQuickActionClickListener mOnQuickActionClickListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setupPopup(this);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mOnQuickActionClickListener = listener;
	}

	protected void onQuickActionClicked(int position) {
		if (mOnQuickActionClickListener != null) {
			mOnQuickActionClickListener.onQuickActionClicked(this, position);
		}
	}

	public abstract void show(View anchor);

	static void setupPopup(PopupWindow popup) {
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
	}

	/** The panel behind the items. */
	static GradientDrawable panelBackground(Context context) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xE0222222);
		background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
		return background;
	}

	static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Shows the popup below the anchor, or above it when there is more room above. It is
	 * centred on the anchor, or lined up with the anchor's right edge when alignRight is set,
	 * and kept on the screen.
	 */
	static void showNear(PopupWindow popup, View anchor, boolean alignRight) {
		View content = popup.getContentView();
		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
		content.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
		int width = content.getMeasuredWidth();
		int height = content.getMeasuredHeight();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		int x = alignRight ? rect.right - width : rect.centerX() - width / 2;
		x = Math.max(0, Math.min(metrics.widthPixels - width, x));
		int spaceAbove = rect.top;
		int spaceBelow = metrics.heightPixels - rect.bottom;
		int y = spaceBelow >= height || spaceBelow >= spaceAbove ? rect.bottom : rect.top - height;
		y = Math.max(0, y);
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
