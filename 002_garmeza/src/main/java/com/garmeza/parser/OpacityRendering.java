/*
 * Applies one opacity value to a CssElement through applywith, which runs the layout, text and
 * image steps in that order. The layout step clears the parent layout's background color, drawable
 * and resource when both the layout and a background exist. The text step rebuilds each text color
 * with the opacity. The image step hands the value to the ImageRender read from the background
 * once, in the constructor, which re-renders the bitmap.
 */
package com.garmeza.parser;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeza.render.ImageRender;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.List;

public class OpacityRendering {

	CssElement css = null;
	ImageRender imageRender = null;
	private static final String TAG = OpacityRendering.class.getName();

	OpacityRendering(CssElement css_) {

		css = css_;

		// Without a background, imageRender stays null and renderImageOpacity skips the image
		// step.
		if (css.getBackground() != null ){
			imageRender =css.getBackground().getImageRender();
		}
	}

	public void applywith(float opacity) {

		renderLayoutOpacity(opacity);
		renderTextOpacity(opacity);
		renderImageOpacity(opacity);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void renderLayoutOpacity(float opacity) {

		ViewGroup parentLayout = css.getParentLayout();
		CssBackground bg = css.getBackground();

		if ((parentLayout == null) || (bg == null)) {
			DebugLog("OpacityRendering: This Div Element doesnt have Background element");
			return;
		}

		// clear
		parentLayout.setBackgroundColor(0);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable; the
		// TargetApi annotation keeps lint from flagging the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			parentLayout.setBackgroundDrawable(null);
		} else {
			parentLayout.setBackground(null);
		}
		parentLayout.setBackgroundResource(0);

	}

	public void renderTextOpacity(float opacity) {

		List<TextView> textViewList = css.getTextViewList();

		if (textViewList.size() == 0) {
			DebugLog("OpacityRendering: This Div Element doesnt have Text view");
			return;
		}

		List<CssText> textElementList = css.getTextElementList();

		// The i-th CssText pairs with the i-th TextView by position.
		for (int i = 0; i < textElementList.size(); i++) {
			TextView textView = textViewList.get(i);
			CssText text = textElementList.get(i);

			CssColor color = text.getColor();
			// A missing color becomes a new CssColor so the text still gets the opacity.
			if (color == null) {
				color = new CssColor();
			}
			// setting opacity
			color.setOpacity(opacity);

			textView.setTextColor(color.getArgb());
		}

	}

	public void renderImageOpacity(float opacity) {
		/*
        *
        * the View Layer ( in this Object)
        * renders the image opacity on top of the View
        * via ImageRender.updateBackgroundOpacity() method
        *
        */
		if( imageRender != null) {
			imageRender.updateBackgroundOpacity(opacity);
		}
	}

	private void DebugLog(String format, Object... args) {

		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}

}
