/*
 * Builds the Android view tree for a banner from the CSS elements that a NativeRender has already
 * parsed. start makes a floating-position helper sized to the window, paints the body element's
 * background onto the RelativeLayout container, then adds one vertical LinearLayout per CSS
 * element, positioned through margins. A bordered element gets a nested inner layout, so the outer
 * layout shows the border colour and the inner one holds the background and the text. Each section
 * layout and the container are stored in the animation map under their view tags. Background
 * images are only queued on the NativeRender as ImageRender entries, not drawn here.
 */
package com.garmeza.render.custom;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmeza.device.Device;
import com.garmeza.parser.CssBackground;
import com.garmeza.parser.CssColor;
import com.garmeza.parser.CssElement;
import com.garmeza.parser.CssFont;
import com.garmeza.parser.CssText;
import com.garmeza.render.AnimationView;
import com.garmeza.render.ImageRender;
import com.garmeza.render.NativeFloating;
import com.garmeza.render.NativeRender;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.List;
import java.util.Map;

public class BannerHookRender {
	private static final String TAG = "BannerHookRender";
	private static final String FLOAT_LEFT = "left";
	private static final String FLOAT_RIGHT = "right";
	private NativeRender nativeRender;
	private RelativeLayout container;
	private AnimationView bodyAnimView;
	private List<CssElement> cssElementList;
	private Map<Integer, AnimationView> animationDictionary;
	private CssElement bodyElement;
	
	/**
	 * Keeps the references that nativeRender's getters return at construction time, so the same
	 * animation map and element list are read and written by both objects.
	 */
	public BannerHookRender(NativeRender nativeRender,
			RelativeLayout container) {
		this.nativeRender = nativeRender;
		this.container = container;
		this.bodyAnimView = nativeRender.getBodyAnimView();
		this.cssElementList = nativeRender.getCssElementList();
		this.animationDictionary = nativeRender.getAnimationDictionary();
		this.bodyElement = nativeRender.getBodyElement();
	}
	/**
	 * Stays null until start runs, and createLinearLayoutFromCSSElement calls it whenever an
	 * element floats, so section building must come after start.
	 */
	private NativeFloating floatingRender;
	
	/**
	 * MainWindow gets layout for the whole screen. It is equivalent to the popupWindow.
	 * @param initialTag
	 */
	private void mainWindowlayout(int initialTag){
		// Without a background the method returns before the container is set as the body's parent
		// layout, so the body keeps whatever parent layout it had.
		if (bodyElement.getBackground()==null) {
			return ;
		}
		//The container serves as the base area for the body element
		bodyElement.setParentLayout(container);
		
		CssElement el = bodyElement;
		DebugLog("========================================");
		DebugLog("	 Mainwindow (%s) width: %d height: %d LinearLayout: Tag[%d]",
				el.getName(), el.getWidth(), el.getHeight(), initialTag);
		
		DebugLog("========================================");
		//render Background/color of container
		renderBackground(el, initialTag, el.getParentLayout());
		
	}
	/**
	 * LayoutWindowSections get layout of individual section and it adds them to the main window layout
	 * @param window
	 */
	private void innerWindowLayout(Window window, final int initialTag){
		// Each section adds 100 before use, so with an initial tag of 0 the sections get tags 100,
		// 200, 300 and so on. Their backgrounds and texts get the section tag plus 10, for example
		// 110 and 210.
		int tag=initialTag;
		for(CssElement el:cssElementList){
			tag += 100;
			
			DebugLog("========================================");
			DebugLog("	 LayoutWindowSections (%s) width: %d height: %d LinearLayout: Tag[%d]",
					el.getName(), el.getWidth(), el.getHeight(), tag);
			DebugLog("========================================");
			
			//section layout to place the contents inside it
			LinearLayout sectionLayout = createLinearLayoutFromCSSElement(el, tag);
			AnimationView animView = el.getAnimationView();
			if (animView!=null) {
				animView.view=sectionLayout;
				animView.cssElement=el;
				// The key is the section tag, which was set from an int and comes back boxed as an
				// Integer, so the cast holds. A later section with the same tag would replace the
				// earlier entry.
				this.animationDictionary.put((Integer) sectionLayout.getTag(), animView);
			}
			//add to the base container
			container.addView(sectionLayout);
		}
		DebugLog("Container width and height %d %d", nativeRender.windowParams.getWidth(), nativeRender.windowParams.getHeight());
		
		// Tag 0 keeps the container apart from the section keys, which start at 100.
		container.setTag(0);
		//for base container animation
		if (bodyAnimView == null) {
			// A new AnimationView is made when none came from the NativeRender, so the container
			// is registered under key 0 every time this method runs.
			bodyAnimView = new AnimationView();
		}
		bodyAnimView.view = container;
		bodyAnimView.window = window;
		bodyAnimView.cssElement=bodyElement;
		this.animationDictionary.put((Integer) container.getTag(),bodyAnimView);
	
	}

	/**
	 * Returns the outer layout, with the inner layout already nested in it when the element has a
	 * border. Example: a width of 300 with margins of 10 on each side gives an outer width of 280.
	 * A border of 2 and padding of 5 on each side then gives an inner width of 280 - 10 - 4 = 266.
	 */
	private LinearLayout createLinearLayoutFromCSSElement(CssElement el, int tag) {
		RelativeLayout.LayoutParams params = null;
		RelativeLayout.LayoutParams innerLayoutParams = null;
		LinearLayout mainLayout = null;
		LinearLayout innerLayout = null;
		
		int renderWidth = updatedCssWidth(el);	
		int renderHeight = updatedCssHeight(el);
		
		//for margins we would not like to add anything.
		int finalWidthOuter = renderWidth - el.getMarginLeft() - el.getMarginRight();
		int finalHeightOuter = renderHeight - el.getMarginTop() - el.getMarginBottom();
		
		int finalWidthInner = renderWidth;
		int finalHeightInner = renderHeight;
		// With no border the inner sizes keep the render size, but no inner layout is made, so
		// they go unused.
		if (el.getBorderWidth() > 0) {
			
			//inner area excludes the padding and the border on both sides
			finalWidthInner = finalWidthOuter - el.getPaddingLeft() - el.getPaddingRight() - (2 * el.getBorderWidth());
			finalHeightInner = finalHeightOuter - el.getPaddingTop() - el.getPaddingBottom() - (2 * el.getBorderWidth());

		} 
		
		int top = el.getTop();
		int left = el.getLeft();

		// getCssFloat must not return null here. A left or right float takes its position from the
		// floating helper instead of the element's own top and left.
		if (el.getCssFloat().equalsIgnoreCase(FLOAT_LEFT)) {

			floatingRender.handleLeftFloating(el);
			top = floatingRender.getUpdatedTop();
			left = floatingRender.getUpdatedLeft();

		} else if (el.getCssFloat().equalsIgnoreCase(FLOAT_RIGHT)) {

			floatingRender.handleRightFloating(el);
			top = floatingRender.getUpdatedTop();
			// For a right float, twice the border width is taken off the helper's right edge.
			left = floatingRender.getUpdatedRight() - (2 * el.getBorderWidth());

		}
		mainLayout = new LinearLayout(
				nativeRender.activityContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setTag(tag);
		
		if (el.getBorderWidth() > 0) {
			innerLayout = new LinearLayout(nativeRender.activityContext);
			innerLayout.setOrientation(LinearLayout.VERTICAL);
			innerLayout.setTag(tag);

		} 
		
		el.setParentLayout(mainLayout);
	
		// setMargins stores all four margins, then top and left are overwritten with the position
		// plus the margin. For example, top 40 and marginTop 10 give a topMargin of 50, while the
		// right and bottom margins stay as set.
		params = new RelativeLayout.LayoutParams(finalWidthOuter, finalHeightOuter);
		params.setMargins(el.getMarginLeft(), el.getMarginTop(),
				el.getMarginRight(), el.getMarginBottom());
		params.topMargin = top + el.getMarginTop();
		params.leftMargin = left + el.getMarginLeft();
		
		mainLayout.setLayoutParams(params);
		
		mainLayout.setPadding(el.getPaddingLeft(), el.getPaddingTop(),
				el.getPaddingRight(), el.getPaddingBottom());
		
		if (el.getBorderWidth() > 0) {
			
			// Centre gravity places the smaller inner layout in the middle of the outer one.
			mainLayout.setGravity(Gravity.CENTER);
			
			innerLayoutParams = new RelativeLayout.LayoutParams(finalWidthInner, finalHeightInner);
					
			// The inner layout starts past the border and the padding, which
			// leaves a ring of the outer background showing as the border.
			innerLayoutParams.topMargin = el.getBorderWidth()+el.getPaddingTop();
			innerLayoutParams.leftMargin = el.getBorderWidth()+el.getPaddingLeft();
			
			innerLayout.setLayoutParams(innerLayoutParams);
			
			innerLayout.setPadding(el.getPaddingLeft(), el.getPaddingTop(),
					el.getPaddingRight(), el.getPaddingBottom());
		}
		
		// The background image and every text view of this element share this single tag.
		int tag_t = tag+10;
		
		//render Background/color & picture of container 
		if (el.getBackground() != null) {
			
			int tagBg = tag_t;
			
			if (el.getBorderWidth() > 0) {
				
				// With a border, the outer layout is filled with the border colour and the inner
				// layout gets the real background. The inset of the inner layout leaves the border
				// colour visible around it.
				renderBackgroundOuter(el, tagBg, mainLayout);
				
				renderBackground(el, tagBg, innerLayout);
				
			}else{
				
				renderBackground(el, tagBg, mainLayout);
			}
			
		}
		
		// TEXT for the container inside the text is found inside layout tag
		if (el.getTextElementList().size() > 0) {
			
			DebugLog("BannerHookRender: Text element exist for %s", el.getName());
			
			int tagText = tag_t;
			
			if (el.getBorderWidth() > 0) {
				
				renderText(el, tagText, innerLayout);
				
			}else{
				
				renderText(el, tagText, mainLayout);
				
			}
			
		}
					
		DebugLog("BannerHookRender: createLinearLayoutFromCSSElement[%s]: LayoutParamsOuter width:%d height:%d leftMargin:%d topMargin:%d"
	 			, el.getName(), params.width, params.height, params.leftMargin, params.topMargin);
		
		if (el.getBorderWidth() > 0) {
			
			DebugLog("BannerHookRender: createLinearLayoutFromCSSElement[%s]: LayoutParamsInner width:%d height:%d leftMargin:%d topMargin:%d"
		 			, el.getName(), innerLayoutParams.width, innerLayoutParams.height, innerLayoutParams.leftMargin, innerLayoutParams.topMargin);
			
			// The inner layout is added to the outer one only after its background and text
			// children have been filled in.
			mainLayout.addView(innerLayout);
			
		}

		return mainLayout;
	}
	
	/**
	 * Uses the element's width, then the parent element's width, then the window width, moving on
	 * whenever the value is 0. For example, 0, a parent of 0 and a window of 720 give 720.
	 */
	private int updatedCssWidth(CssElement cssElement) {
		int renderWidth = cssElement.getWidth();
		
		if (renderWidth == 0 && cssElement.getParentCSS() != null) {
			renderWidth = cssElement.getParentCSS().getWidth();
		}
		
		if (renderWidth == 0) {
			renderWidth = nativeRender.windowParams.getWidth();
		}
		
		return renderWidth;
	}
	
	/**
	 * Same fallback as for the width: the element's height, then the parent's height, then the
	 * window height.
	 */
	private int updatedCssHeight(CssElement cssElement) {
		int renderHeight = cssElement.getHeight();
		
		if (renderHeight == 0 && cssElement.getParentCSS() != null) {
			renderHeight = cssElement.getParentCSS().getHeight();
		}
		
		if (renderHeight == 0) {
			renderHeight = nativeRender.windowParams.getHeight();
		}
		
		return renderHeight;
	}
	
	@SuppressLint("NewApi")
	private void renderText(CssElement el, int tagText, LinearLayout parentlayout) {
		TextView mTextView = null;
		
		if(parentlayout == null){
			Logs.e(TAG, "Layout is still not created..");
			return;
		}
		List<CssText> cssTextList = el.getTextElementList();
		// Each CssText becomes its own wrap-content TextView, stacked in order by the vertical
		// parent layout.
		for(int i=0;i<cssTextList.size();i++){
			CssText ct = cssTextList.get(i);
			CssFont font = ct.getFont();	
			
			mTextView = new TextView(nativeRender.activityContext);
			mTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			//tag for container's text
			// Every text view of one element shares the same tag.
			mTextView.setTag(tagText);				

			//Set the text alignment of the content
			if(Build.VERSION.SDK_INT >= 17){ 
				DebugLog("BannerHookRender: renderText: calling text allignment ");
				// On API 17 and above the alignment is told to follow gravity, so the gravity set
				// from the CSS align value decides where the text sits.
				mTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
				mTextView.setGravity(ct.getAlign());
			}else{
				mTextView.setGravity(ct.getAlign());
			}
			
			if(font!=null){
				mTextView.setTypeface(font.getFontFamily(), font.getFontStyle());
				Device device = nativeRender.getGarmeza().getDevice();
				DebugLog("ScreenDpi :%s", device.getScreenDpi());
				DebugLog("deviceDensity :%s", device.getDeviceDensity());
				DebugLog("Font size :%s", font.getFontsize());
				// The font size is applied as raw pixels, so no density scaling is done here.
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontsize());
				
			}
			mTextView.setText(ct.getText());
			
			//Color of the font
			CssColor textColor = ct.getColor();
			if(textColor!=null){
				mTextView.setTextColor(textColor.getArgb());
			}
			
			DebugLog("BannerHookRender: renderText: Textview %dx%d",mTextView.getWidth(),mTextView.getHeight());
			// The view is recorded on the element and also added to the layout.
			el.addTextView(mTextView);
			parentlayout.addView(mTextView);
		}
	}
	
	@SuppressLint("NewApi")
	void renderBackgroundOuter(CssElement el, int layoutTag, ViewGroup parentLayout){
		if (parentLayout == null) {
			Logs.e(TAG,"BannerHookRender: renderBackground["+el.getName()+"]: Layout is still not created..");
			return;
		}

		CssColor color = el.getBorderColor();
		if(color != null){
			 if(color.isColorExist()){
				
				 //every corner uses the border radius
				 float[] radii = new float[]{0,0,0,0,0,0,0,0};
				for (int i = 0; i < 8; i++) {
					radii[i] = el.getBorderRadius();
				}
				
				RoundRectShape rr = new RoundRectShape(radii, null, null);
				ShapeDrawable sd = new ShapeDrawable(rr);
				
				// The SRC colour filter replaces the shape's paint colour with the border's RGB
				// value.
				sd.setColorFilter(new PorterDuffColorFilter(color.getRgb(), PorterDuff.Mode.SRC));
				if(Build.VERSION.SDK_INT >= 16){
					parentLayout.setBackground(sd);
				}else{
					parentLayout.setBackgroundDrawable(sd);
				}
				
				DebugLog("BannerHookRender: renderBackground["+el.getName()+"]: set background color of "+color.toString());
				
			 }else if(parentLayout instanceof LinearLayout){
	        	
				 setTransparentBackground((LinearLayout)parentLayout);
	        }
		}
	}

	/**
	 * el.getBackground() must not be null here. Both callers check it before calling this method.
	 */
	@SuppressLint("NewApi")
	void renderBackground(CssElement el, int layoutTag, ViewGroup parentLayout){
		
		if (parentLayout == null) {
			Logs.e(TAG,"BannerHookRender: renderBackground["+el.getName()+"]: Layout is still not created..");
			return;
		}

		CssBackground cssbackground = el.getBackground();

		//handling bg color. 
		CssColor color = cssbackground.getColor();
		if(color != null){
			 if(color.isColorExist()){
				
				 parentLayout.setBackgroundColor(color.getArgb());
				 
				 DebugLog("BannerHookRender: renderBackground["+el.getName()+"]: set background color of "+color.toString());
				 
			 }else if(parentLayout instanceof LinearLayout){
	        	
				 setTransparentBackground((LinearLayout)parentLayout);
	        }
		}
		
		//bg picture handling. 
		ImageView image = new ImageView(nativeRender.activityContext);
		el.setImageView(image);
		
		if (cssbackground.getImageUrl() != null
				&& cssbackground.getMaskUrl() != null) {
			DebugLog("BannerHookRender: renderBackground["+el.getName()+"]: bg url & maskUrl exist, so download and render");
			
			image.setTag(layoutTag);
			parentLayout.addView(image);
			
			el.setImageView(image);
			
			renderImage(el);
		} else if (cssbackground.getImageUrl() != null) {
			DebugLog("BannerHookRender: renderBackground["+el.getName()+"]: Only bg url exist so download and render");
			
			image.setTag(layoutTag);
			parentLayout.addView(image);
			el.setImageView(image);
			renderImage(el);
		} else if (cssbackground.getMaskUrl() != null) {
			DebugLog("BannerHookRender: renderBackground["+el.getName()+"]: Only mask url exist so download and render");
			
			image.setTag(layoutTag);
			parentLayout.addView(image);
			el.setImageView(image);
			renderImage(el);
		}else{
			DebugLog("BannerHookRender: renderBackground["+el.getName()+"]: no bg url or mask url exist");
			
		}
	}
	/**
	 * Only adds the element to the NativeRender's image list. The download and drawing happen
	 * wherever that list is processed.
	 */
	private void renderImage(CssElement el){	
		//queue the image of the element for rendering
		ImageRender imageRender = new ImageRender(el,this.nativeRender);
		nativeRender.getImgRenderList().add(imageRender);
	}
	@SuppressLint("NewApi")
	public void setTransparentBackground(LinearLayout linearLayout){
         // Below API 11 the method does nothing, so the layout keeps its current background.
         if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
                    // Function setLayerType requires level 11.
           		try {
           			// A software layer is requested, and a NoSuchMethodError is ignored so that
           			// clearing the background still goes ahead.
           			linearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
           		}catch(NoSuchMethodError nsm){
           		}

                    linearLayout.setBackgroundColor(0x00000000);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        linearLayout.setBackgroundDrawable(null);
                    } else {
                        linearLayout.setBackground(null);
                    }
                    // The colour, the drawable and the resource are all cleared, so no earlier
                    // background source is left on the layout.
                    linearLayout.setBackgroundResource(0);
         }
	}
	
	/**
	 * The string is formatted only when the debug render level is above 0. The arguments must
	 * match the format, for example %d needs an integer.
	 */
	private void DebugLog(String string, Object ...objects) {
		if (GarmezaGlobals.debugRenderLevel > 0)
		Logs.v(TAG, String.format(string, objects));	
	}

	/**
	 * The order matters: the floating helper must exist before sections are built, and the body
	 * background is painted before the section layouts are added on top of the container.
	 */
	public void start(Window window) {
		floatingRender = new NativeFloating(nativeRender.windowParams.getWidth(), nativeRender.windowParams.getHeight());
		mainWindowlayout(0);
		innerWindowLayout(window, 0);
	}

	// Returns the font size to use for the text, in pixels.
	private float getRightTextSize(String text, int width, int height) {
	    Paint myPaint = new Paint();
	    
        myPaint.setTextSize((int)(width / myPaint.measureText(text) * myPaint.getTextSize()));
        // This measures with the size already set on the line above, so the ratio is close to 1
        // and the result stays near that size, cut to a whole number.
        float textSize= (int)(width / myPaint.measureText(text) * myPaint.getTextSize());
        myPaint.setTextSize(textSize);

        final Paint.FontMetricsInt myFontMetrics = myPaint.getFontMetricsInt();
        float textHeight = myFontMetrics.descent - myFontMetrics.ascent;    
        // scale down so the text fits vertically
        if(textHeight > height)
        {
            // When the line height (descent minus ascent) is taller than the box, the size shrinks
            // by height over line height. For example, 60 with a line height of 80 in a height of
            // 40 gives 30.
            textSize =  (int)(textSize * (height / textHeight));
            myPaint.setTextSize(textSize);
        }
        return textSize;
	}


}
