/*
 * Holds the background settings of one parsed element: image and mask, each as a URL string and a
 * loaded bitmap, a colour, an optional position offset, the parent's size, a renderer reference,
 * and separate image and text opacities. Every member is a plain getter or setter with no
 * validation, so callers fill and read the fields in any order. The position axes are kept
 * nullable so an unset offset can be told apart from an explicit zero.
 */
package com.garmeza.parser;

import android.graphics.Bitmap;

import com.garmeza.render.ImageRender;
import com.garmeza.sdk.utils.Logs;

public class CssBackground {
    public static final String TAG = CssBackground.class.getName();

    private String imageUrl = null;
    private CssColor color = null;
    private Bitmap image = null;
    private Bitmap maskImage = null;
    private String maskUrl = null;
    /**
     * Null means the axis was never set; the getters fall back to 0, while
     * hasBackgroundPositionOffset still tells unset apart from an explicit 0.
     */
    private Integer backgroundPositionX = null, backgroundPositionY = null;
    /**
     * Both stay 0 until their setters are called, so readers get 0 for an unknown parent size.
     */
    private int parentWidth = 0,  parentHeight = 0;
    private ImageRender imageRender = null;
    /**
     * Image opacity starts fully opaque, but textOpacity has no initializer and reads as 0 until
     * setTextOpacity runs.
     */
    private float imageOpacity = 1f;
    private float textOpacity;

    /**
     * Package-private, so instances are created only within com.garmeza.parser.
     */
    CssBackground() {
    }

    public String getImageUrl() {
        return imageUrl;
    }
    
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public CssColor getColor() {
        return color;
    }

    public void setColor(CssColor color) {
        this.color = color;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Writes the same field as setImage but logs at error level first; whichever of the two runs
     * last decides the stored bitmap.
     */
    void setDrawable(Bitmap bitmap) {
        Logs.e(TAG, "Setting image ");
        this.image = bitmap;
    }
    
    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public String getMaskUrl() {
        return maskUrl;
    }

    public void setMaskUrl(String maskUrl) {
        this.maskUrl = maskUrl;
    }

    public Bitmap getMaskImage() {
        return maskImage;
    }

    public void setMaskImage(Bitmap maskImage) {
        this.maskImage = maskImage;
    }

    public void setBackgroundPositionX(int x) {
        this.backgroundPositionX = x;
    }

    /**
     * With only Y set to 10, this returns 0 and getBackgroundPositionY returns 10.
     */
    public int getBackgroundPositionX() {
        return backgroundPositionX != null ? backgroundPositionX : 0;
    }

    public void setBackgroundPositionY(int y) {
        this.backgroundPositionY = y;
    }

    public int getBackgroundPositionY() {
        return backgroundPositionY != null ? backgroundPositionY : 0;
    }

    /**
     * True once either axis has been set, even to 0; false only while both are still null.
     */
    public boolean hasBackgroundPositionOffset() {
        return backgroundPositionX != null || backgroundPositionY != null;
    }

    public void setParentWidth(int width) {
        this.parentWidth = width;
    }

    public void setParentHeight(int height) {
        this.parentHeight = height;
    }

    public int getParentWidth() {
        return this.parentWidth;
    }

    public int getParentHeight() {
        return this.parentHeight;
    }

    public void setImageRender(ImageRender imageRender) {
        this.imageRender = imageRender;
    }

    public ImageRender getImageRender() {
        return imageRender;
    }

    public float getImageOpacity() {
        return imageOpacity;
    }

    public void setImageOpacity(float imageOpacity) {
        this.imageOpacity = imageOpacity;
    }

	public void setTextOpacity(float textOpacity) {
		this.textOpacity = textOpacity;
	}
	public float getTextOpacity() {
		return textOpacity;
	}
}
