// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): one text button of
// an action bar.
package com.lorlanix.ui.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ActionBarButton extends TextView {
	public ActionBarButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setClickable(true);
	}
}
