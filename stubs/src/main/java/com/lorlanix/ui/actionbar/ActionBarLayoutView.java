// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the row inside an
// ActionBarView that holds its ActionBarButtons.
package com.lorlanix.ui.actionbar;

import android.content.Context;
import android.widget.LinearLayout;

public class ActionBarLayoutView extends LinearLayout {
	public ActionBarLayoutView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
}
