// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): how an action bar looks.
package com.lorlanix.ui.actionbar;

public class ActionBarOptions {
	private Integer backgroundColor;

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	Integer getBackgroundColor() {
		return backgroundColor;
	}
}
