/*
 * Stores one colour as red, green and blue channels plus alpha, with a flag that records whether
 * any channel was set. Alpha starts at 255, fully opaque. Opacity can be given either as 0-255 or
 * as 0..1, and both forms are stored in the same alpha value. No input is clamped.
 */
package com.garmeza.parser;

import android.graphics.Color;

public class CssColor {
    private int red, green, blue;
    private int alpha;
    /**
     * Becomes true on any channel setter, even with 0; opacity setters leave it unchanged.
     */
    private boolean colorExist = false;

    CssColor() {
        this.alpha = 255;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.colorExist = true;
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.colorExist = true;
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.colorExist = true;
        this.blue = blue;
    }

    /**
     * Alpha is not passed, so the result is always opaque; getArgb includes it.
     */
    public int getRgb() {
        return Color.rgb(red, green, blue);
    }

    public int getAlpha() {
        return alpha;
    }

    //0-255
    public void setOpacity(int opacity) {
        this.alpha = opacity;
    }

    //0..1
    public float getOpacity() {
        return alpha*1f/255f;
    }

    /**
     * Scales and rounds, for example 0.5 gives round(127.5) = 128, and getOpacity then returns
     * 128/255, about 0.502.
     */
    public void setOpacity(float opacity) {
        this.alpha = Math.round(opacity * 255);
    }

    public int getArgb() {
        return Color.argb(alpha, red, green, blue);
    }

    public boolean isColorExist() {
        return colorExist;
    }

    public void setColorExist(boolean colorExist) {
        this.colorExist = colorExist;
    }
    @Override
	public String toString() {

		return "rgb("+red+","+green+","+blue +")";
	}

}
