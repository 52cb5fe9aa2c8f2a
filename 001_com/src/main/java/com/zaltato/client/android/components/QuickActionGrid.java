/*
 * Collects actions in add order, and on each show builds a fresh grid of item views from them and
 * places it with QuickActionWidget.showNear, centred on the anchor. Each item's click closes the
 * popup and passes the item's index to onQuickActionClicked, which forwards it to the listener if
 * one is set.
 */
package com.zaltato.client.android.components;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quick-action popup laying its actions out in rows of up to three, each an icon over its
 * title. A tap reports the action's position (order of addQuickAction) and closes the popup.
 */
public class QuickActionGrid extends QuickActionWidget {

	private static final int COLUMNS = 3;

	private final List<QuickAction> mActions = new ArrayList<QuickAction>();

	public QuickActionGrid(Context context) {
		super(context);
	}

	public void addQuickAction(QuickAction action) {
		mActions.add(action);
	}

	@Override
	public void show(View anchor) {
		int padding = dp(mContext, 8);
		LinearLayout grid = new LinearLayout(mContext);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(padding, padding, padding, padding);
		grid.setBackgroundDrawable(panelBackground(mContext));

		LinearLayout row = null;
		for (int i = 0; i < mActions.size(); i++) {
			// A new row starts at every third index. Seven actions give rows of 3, 3 and 1. Index
			// 0 always starts a row, so row is set before the first addView.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			row.addView(createItemView(mActions.get(i), i));
		}
		// The content must be set first, because showNear measures popup.getContentView() to place
		// it.
		setContentView(grid);
		showNear(this, anchor, false);
	}

	private View createItemView(QuickAction action, final int position) {
		int padding = dp(mContext, 8);
		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.setPadding(padding, padding, padding, padding);
		item.setMinimumWidth(dp(mContext, 72));

		ImageView icon = new ImageView(mContext);
		icon.setImageDrawable(action.mDrawable);
		item.addView(icon, new LinearLayout.LayoutParams(dp(mContext, 40), dp(mContext, 40)));

		TextView title = new TextView(mContext);
		title.setText(action.mTitle);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		item.addView(title);

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is already dismissed by the time the listener runs.
				dismiss();
				onQuickActionClicked(position);
			}
		});
		return item;
	}
}
