/*
 * Replaces the typeface of each text view in a view tree with one of two fonts loaded from the
 * app's assets, keeping bold text bold. applyFont loads both fonts and hands them to setFont,
 * which walks the tree recursively.
 */
package com.garmeza.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtil {

    public static void applyFont(View root, Context context) {
		// Both fonts are created from assets on every call, so applying fonts to many roots
		// repeats the loading.
		Typeface regFont = Typeface.createFromAsset(context.getAssets(), "fonts/Bariol_Regular.otf");
		Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Bariol_Bold.otf");
		setFont(root, regFont, boldFont);
    }
    
    private static void setFont(View root, Typeface regFont, Typeface boldFont) {
        if (root != null) {
        	if (root instanceof ViewGroup) {
                ViewGroup grp = ((ViewGroup) root);
                int childCount = grp.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = grp.getChildAt(i);
                    if (child instanceof TextView) {
                    	TextView textView = (TextView) child;
                    	// Only a style of exactly Typeface.BOLD picks the bold font. Bold italic,
                    	// any other style or a null typeface gets the regular font.
                    	if ((textView.getTypeface() != null) && (textView.getTypeface().getStyle() == Typeface.BOLD)) {
                    		textView.setTypeface(boldFont);
                    	} else {
                    		textView.setTypeface(regFont);
                    	}
                    } else if (child instanceof ViewGroup) {
                    	setFont(child, regFont, boldFont);
                    }
                }
            } else if (root instanceof TextView) {
            	TextView textView = (TextView) root;
            	if ((textView.getTypeface() != null) && (textView.getTypeface().getStyle() == Typeface.BOLD)) {
            		textView.setTypeface(boldFont);
            	} else {
            		textView.setTypeface(regFont);
            	}
            }
        }
    }
}
