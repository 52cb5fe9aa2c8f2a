package com.garmeza.parser;

import android.graphics.Typeface;

/**
 * Font of a text element, from the CSS font properties. Style and weight arrive as their CSS
 * keywords ("italic", "bold", "700", ...).
 */
public class CssFont {

	/** CSS "medium", used when no font-size is given. */
	private static final float DEFAULT_FONT_SIZE = 16f;

	private Typeface fontFamily = null;
	private boolean italic = false;
	private boolean bold = false;
	private float fontsize = DEFAULT_FONT_SIZE;
	private float opacity = 1f;

	/**
	 * family is the first family listed, generic the generic family listed (serif, sans-serif,
	 * monospace) or "". The family is used when the system knows it, otherwise the generic one.
	 */
	public void setFontFamily(String family, String generic) {
		Typeface typeface = null;
		if (family != null && family.length() > 0) {
			typeface = Typeface.create(family, Typeface.NORMAL);
		}
		if ((typeface == null || typeface.equals(Typeface.DEFAULT)) && generic != null && generic.length() > 0) {
			typeface = Typeface.create(generic, Typeface.NORMAL);
		}
		fontFamily = typeface;
	}

	/**
	 * Null means the default typeface.
	 */
	public Typeface getFontFamily() {
		return fontFamily;
	}

	/**
	 * "italic" and "oblique" give italic; anything else (normal, inherit, unknown) gives upright.
	 */
	public void setFontStyle(String style) {
		italic = "italic".equalsIgnoreCase(style) || "oblique".equalsIgnoreCase(style);
	}

	/**
	 * "bold", "bolder" and numeric weights of 600 and above give bold.
	 */
	public void setFontWeight(String weight) {
		if ("bold".equalsIgnoreCase(weight) || "bolder".equalsIgnoreCase(weight)) {
			bold = true;
		} else {
			try {
				bold = Integer.parseInt(weight) >= 600;
			} catch (NumberFormatException e) {
				bold = false;
			}
		}
	}

	/**
	 * The Typeface style (NORMAL, BOLD, ITALIC or BOLD_ITALIC) for TextView.setTypeface.
	 */
	public int getFontStyle() {
		if (bold && italic) {
			return Typeface.BOLD_ITALIC;
		}
		if (bold) {
			return Typeface.BOLD;
		}
		if (italic) {
			return Typeface.ITALIC;
		}
		return Typeface.NORMAL;
	}

	public void setFontsize(float fontsize) {
		this.fontsize = fontsize;
	}

	public float getFontsize() {
		return fontsize;
	}

	/**
	 * Opacity of the text, 0 to 1.
	 */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
}
