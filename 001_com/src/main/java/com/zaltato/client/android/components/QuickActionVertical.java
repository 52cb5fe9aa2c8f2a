package com.zaltato.client.android.components;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup menu of QuickActionItemVertical rows (icon and title), shown next to an anchor view.
 * A tap reports the row's position and action id; the popup then closes unless the item is
 * sticky.
 */
public class QuickActionVertical extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickActionVertical source, int pos, int actionId);
	}

	private final Context mContext;
	private final int mOrientation;
	private final boolean mAlignRight;
	private final List<QuickActionItemVertical> mItems = new ArrayList<QuickActionItemVertical>();
	private OnActionItemClickListener mListener;

	/**
	 * @param orientation
	 *            the LinearLayout orientation of the items: VERTICAL (1) lists them one
	 *            under the other
	 * @param alignRight
	 *            line the popup up with the anchor's right edge instead of centring it
	 */
	public QuickActionVertical(Context context, int orientation, boolean alignRight) {
		super(context);
		mContext = context;
		mOrientation = orientation;
		mAlignRight = alignRight;
		QuickActionWidget.setupPopup(this);
	}

	public void addActionItem(QuickActionItemVertical item) {
		mItems.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		int padding = QuickActionWidget.dp(mContext, 4);
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(mOrientation);
		list.setPadding(padding, padding, padding, padding);
		list.setBackgroundDrawable(QuickActionWidget.panelBackground(mContext));
		for (int i = 0; i < mItems.size(); i++) {
			list.addView(createItemView(mItems.get(i), i));
		}
		setContentView(list);
		QuickActionWidget.showNear(this, anchor, mAlignRight);
	}

	private View createItemView(final QuickActionItemVertical item, final int position) {
		int padding = QuickActionWidget.dp(mContext, 10);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding * 2, padding);

		ImageView icon = new ImageView(mContext);
		icon.setImageDrawable(item.mIcon);
		int size = QuickActionWidget.dp(mContext, 32);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
		iconParams.rightMargin = padding;
		row.addView(icon, iconParams);

		TextView title = new TextView(mContext);
		title.setText(item.mTitle);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		row.addView(title);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickActionVertical.this, position, item.mActionId);
				}
				if (!item.mSticky) {
					dismiss();
				}
			}
		});
		return row;
	}
}
