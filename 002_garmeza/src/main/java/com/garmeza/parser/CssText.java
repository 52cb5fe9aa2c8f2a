package com.garmeza.parser;

import android.view.Gravity;

/**
 * One text of an element (a p inside a div): its content, alignment, color and font.
 */
public class CssText {

	private String text = "";
	private int align = Gravity.LEFT;
	private CssColor color = null;
	private CssFont font = null;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Takes the CSS text-align keyword (left, right, center, justify, start, end, inherit) and
	 * keeps it as horizontal Gravity; unknown keywords, justify and inherit give LEFT.
	 */
	public void setAlign(String textAlign) {
		if ("center".equalsIgnoreCase(textAlign)) {
			align = Gravity.CENTER_HORIZONTAL;
		} else if ("right".equalsIgnoreCase(textAlign)) {
			align = Gravity.RIGHT;
		} else if ("start".equalsIgnoreCase(textAlign)) {
			align = Gravity.START;
		} else if ("end".equalsIgnoreCase(textAlign)) {
			align = Gravity.END;
		} else {
			align = Gravity.LEFT;
		}
	}

	/**
	 * The Gravity for TextView.setGravity.
	 */
	public int getAlign() {
		return align;
	}

	/**
	 * Null when the CSS gives no color.
	 */
	public CssColor getColor() {
		return color;
	}

	public void setColor(CssColor color) {
		this.color = color;
	}

	public CssFont getFont() {
		return font;
	}

	public void setFont(CssFont font) {
		this.font = font;
	}
}
