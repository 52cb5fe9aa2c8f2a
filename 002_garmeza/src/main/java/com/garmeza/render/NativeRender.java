/*
 * Builds an Android view tree from parsed CSS elements inside a caller-supplied RelativeLayout
 * container. createWindowParamsFromCssElement must run first: it records the body element and
 * sizes the window. garmezaBadgeHook then renders the body background and turns each section into
 * a LinearLayout, with its own background image and text, placed by CSS offsets or by floating
 * rules. Every AnimationView is keyed by its view's integer tag so the longest animation can be
 * found later. Each background image gets an ImageRender, and the query methods count how many of
 * those have finished loading.
 */
package com.garmeza.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jknack.css.RuleCSSParameters;
import com.garmeza.GarmezaEngine;
import com.garmeza.parser.CssBackground;
import com.garmeza.parser.CssColor;
import com.garmeza.parser.CssElement;
import com.garmeza.parser.CssFont;
import com.garmeza.parser.CssText;
import com.garmeza.parser.GarmezaWindowParams;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.render.custom.BannerHookRender;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeRender{
    public Context activityContext;
    private static final String TAG = "Native Render"; 
    public GarmezaWindowParams windowParams;
    /**
     * Sections are laid out in this list's order, so the order decides both the floating positions
     * and the tags 100, 200, 300 and so on.
     */
    List<CssElement> cssElementList;
    
    private CssElement bodyElement = null;
    /**
     * Keys are view tags: 0 for the container and 100, 200, ... for the sections; the annotation
     * silences lint's suggestion to use a SparseArray for integer keys.
     */
    @SuppressLint("UseSparseArrays") 
    Map<Integer, AnimationView> animationDictionary = new HashMap<Integer, AnimationView>();
    
    //Image renders created for the background images
    private List<ImageRender> imgRenderList = new ArrayList<ImageRender>();
    
    /**
     * Holds the rule parameters passed with the body element; setBodyCSSParameters replaces them.
     */
    RuleCSSParameters bodyCssParameters = null;
    List<RuleCSSParameters>cssParametersList = new ArrayList<RuleCSSParameters>();
    
    /**
     * May be preset through setBodyAnimationView; otherwise garmezaBadgeHook creates an empty one
     * and fills in the container, window and body element.
     */
    private AnimationView bodyAnimView = null;
    /**
     * Created anew, sized to the window, on each garmezaBadgeHook call, so floating offsets build
     * up only across the sections of that one call.
     */
    NativeFloating floatingRender;
    
    BannerHookRender sRender; 
    private NativeRenderManager nativeRenderManager;
    
    public NativeRender(NativeRenderManager nativeRenderManager, GarmezaWindowParams windowParams) {
        this.nativeRenderManager = nativeRenderManager;
    	// Every TextView, ImageView and LinearLayout this class creates is built with this
    	// context.
    	activityContext = nativeRenderManager.getContext();	
        this.windowParams = windowParams;
        this.cssElementList = windowParams.getCssElementList();
        DebugLog("NAtive Render started successfully");
    }
    
    /**
     * Must run before garmezaBadgeHook, which needs the body element set here.
     */
    public void createWindowParamsFromCssElement(CssElement bodyCssElement, RuleCSSParameters cssParameters){
    	bodyElement = bodyCssElement;
    	// The window width and height set here later size floatingRender and drive the forced top
    	// offset.
    	windowParams.setWindowDimensions(bodyCssElement, cssParameters);
        setBodyCSSParameters( cssParameters);
    }
    
    public GarmezaWindowParams getWindowParams(){
    	return windowParams;
    }
    
    public List<CssElement> getCssElementList(){
    	return cssElementList;
    }
    
    public void setBodyCSSParameters(RuleCSSParameters bodyParams){
    	this.bodyCssParameters = bodyParams;
    }
    
    public void setBodyAnimationView(AnimationView animView){
    	bodyAnimView = animView;
    }

    public Map<Integer, AnimationView> getAnimationDictionary() {
        return animationDictionary;
    }

	public void bannerHook(RelativeLayout conainerWindow, Window window){
		if(conainerWindow == null){
			Logs.e(TAG, "This should not happen. Container cannot be empty!!");
		}else{
			// Each call replaces the previous BannerHookRender and starts the new one on the given
			// window.
			sRender = new BannerHookRender(this, conainerWindow);
			sRender.start(window);
		}
			
	}
    
	public void garmezaBadgeHook(RelativeLayout conainerWindow, Window window)
	{
		// The body background's ImageView takes tag 0; each section then adds 100 to this counter.
		int sectionTag = 0;
		if(conainerWindow!=null)
		{
		    floatingRender = new NativeFloating(windowParams.getWidth(), windowParams.getHeight());
			// bodyElement is dereferenced here, so createWindowParamsFromCssElement must have set
			// it beforehand.
			if(bodyElement.getBackground() != null)
			{
				// Setting the container as the body's parent makes renderBackground color the
				// container and add the background ImageView to it.
				bodyElement.setParentLayout(conainerWindow);
				CssElement gameWindow = bodyElement;
				DebugLog("========================================");
				DebugLog("\t Mainwindow (%s) width: %d height: %d LinearLayout: Tag[%d]", gameWindow.getName(), gameWindow.getWidth(), gameWindow.getHeight(), sectionTag);
				DebugLog("========================================");
				renderBackground(gameWindow, sectionTag);
			}
	        for(CssElement section : cssElementList) {
	            // The increment comes before use, so the first section is tagged 100, the second
	            // 200.
	            sectionTag = sectionTag + 100;
	            DebugLog("========================================");
	            DebugLog("\t LayoutWindowSections (%s) width: %d height: %d LinearLayout: Tag[%d]", section.getName(), section.getWidth(), section.getHeight(), sectionTag);
	            DebugLog("========================================");
	            LinearLayout linear =  createLinearLayoutFromCSSElement(section, sectionTag);
	            AnimationView animView = section.getAnimationView();
	            if(animView != null){
	            	animView.view = linear;
	            	animView.cssElement = section;
	            	// The key is the section tag stored on the layout, for example 100 for the
	            	// first section.
	            	animationDictionary.put((Integer)linear.getTag(), animView);
	            }
	            // RelativeLayout draws later children over earlier ones, so later sections in the
	            // list paint on top.
	            conainerWindow.addView(linear);
	        }
	        
	        DebugLog("Container width and height %d %d", windowParams.getWidth(),windowParams.getHeight());
	        // Tag 0 is the dictionary key for the whole-body animation entry added just below.
	        conainerWindow.setTag(0);
	        if(bodyAnimView == null){
	        	bodyAnimView = new AnimationView();
	        }
	        bodyAnimView.view = conainerWindow;
	        bodyAnimView.window = window;
	        bodyAnimView.cssElement = bodyElement;
	        animationDictionary.put((Integer)conainerWindow.getTag(), bodyAnimView);
	        /** Show Container Contents **/
	       if(GarmezaGlobals.debugRenderLevel > 0)
	    	   printContainerContents(conainerWindow, 0);
	    
	        
	    }else{
	    	Logs.e(TAG, "This should not happen. Container cannot be empty!!");
	    }
	}

    
    
    /**
     * Walks the view tree and logs each child with its index and integer tag, indenting one tab
     * per level. Only LinearLayout children are descended into; other ViewGroups are logged as
     * unknown without recursion.
     */
    public void printContainerContents(View view, int tab) {
    	 String tabString = "";
    	 
    	 if(tab > 0) {
    		 for(int i = 0; i < tab; i++) {
    			 tabString += "\t";		 
    		 }
    	 }
    	 
    	 // The root view itself is logged only on the outermost call; deeper calls log only
    	 // children, since the parent already logged that layout.
    	 if(tab == 0) {
    		 if(view instanceof RelativeLayout) {
    			DebugLog("%sRelativeLayout: Tag[%d]", tabString, view.getTag());
    		 } else if(view instanceof LinearLayout) {
    			DebugLog("%sLinearLayout: Tag[%d]", tabString, view.getTag());
    		 } else {
    			DebugLog("%s(unknown view type): Tag[%d]", tabString, view.getTag());	 
    		 }
    	 }
    	 
    	 if(view instanceof ViewGroup) {
    		 ViewGroup vGroup = (ViewGroup) view;
    		 
	    	 if(vGroup != null) {
	    		
	    		 for(int i = 0; i < vGroup.getChildCount(); i++) {
	    			 View child = vGroup.getChildAt(i);
	    			 
		    		if(child instanceof LinearLayout) {
		    			 LinearLayout linear = (LinearLayout) child; 
		    			 
		    			 if(linear.getTag() instanceof Integer) 
		    				 DebugLog("%s[%d]LinearLayout: Tag[%d]", tabString, i, linear.getTag());
		    			 else
		    				 DebugLog("%s[%d]LinearLayout:", tabString, i);
		    			 	
		    			 printContainerContents(child, tab+1);
		    		 } else if(child instanceof TextView) {
		    			 TextView textView = (TextView) child;
		    			 
		    			 if(textView.getTag() instanceof Integer) 
		    				 DebugLog("%s[%d]TextView: Tag[%d] %s", tabString, i, textView.getTag(), textView.getText());
		    			 else
		    				 DebugLog("%s[%d]TextView: %s", tabString, i, textView.getText());
		    		 } else if(child instanceof ImageView) {
		    			 ImageView imageView = (ImageView) child;
		    			 
		    			 if(imageView.getTag() instanceof Integer) 
		    				 DebugLog("%s[%d]ImageView: Tag[%d]", tabString, i, imageView.getTag());
		    			 else
		    				 DebugLog("%s[%d]ImageView:", tabString, i);
		    		 } else {
		    			 DebugLog("%s[%d](unknown view type):", tabString, i);
		    		 }	
	    		 }
	    	 }
    	 }
    }
    
    

    
    
    /**
     * Makes one section's LinearLayout, sized to the CSS box minus padding and margins and offset
     * by top and left. It then links the layout as the element's parent before its background and
     * text are rendered into it.
     */
    private LinearLayout createLinearLayoutFromCSSElement(final CssElement cssElement, int tag)
    {
    	int left = cssElement.getLeft();
    	int top = cssElement.getTop();
        // For example, width 300 with 10 padding on each side and 5 margin on each side gives 300
        // - 10 - 10 - 5 - 5 = 270.
        int width = cssElement.getWidth() - cssElement.getPaddingLeft() - 
        			cssElement.getPaddingRight() - cssElement.getMarginLeft() - 
        			cssElement.getMarginRight();
        int height = cssElement.getHeight() - cssElement.getPaddingTop() -
        			 cssElement.getPaddingBottom() - cssElement.getMarginTop() - 
        			 cssElement.getMarginBottom();
        
        // Floating sections take their top and left from floatingRender instead of the CSS values.
        // floatingRender exists only after garmezaBadgeHook has created it, and getCssFloat must
        // not return null.
        if(cssElement.getCssFloat().equalsIgnoreCase("left")){
        	/*
        	 * Update top as per floating logic
        	 * */
	        	floatingRender.handleLeftFloating(cssElement);
	        	// The float handler has already advanced its state for this element, so these
	        	// getters return this section's position.
	        	top = floatingRender.getUpdatedTop();
	        	left = floatingRender.getUpdatedLeft();
        }    
        else if(cssElement.getCssFloat().equalsIgnoreCase("right")){
        	floatingRender.handleRightFloating(cssElement);
        	top = floatingRender.getUpdatedTop();
        	 // For right floats, the horizontal position comes from getUpdatedRight but is still
        	 // applied as a left offset.
        	 left = floatingRender.getUpdatedRight();
        }
        
        LinearLayout linear = new LinearLayout(activityContext);
        linear.setTag(tag);
        // renderBackground and renderText read this parent link, so it must be set before they are
        // called below.
        cssElement.setParentLayout(linear);

        /*
         * Sections with text are pushed down to at least 60% of the
         * window height when the top offset is forced.
         * */
        
        if((cssElement.getTextElementList().size())>0){
        	if(GarmezaGlobals.GARMEZA_FORCE_TOP_OFFSET){
        		// Text sections shorter than 10 pixels get half the window height instead.
        		if(cssElement.getHeight() < 10){
        			height = windowParams.getHeight()/2;
        		}
		        int maxTopOffset = 60;
	        	// Integer division truncates first: a 950-pixel window gives 950/100 = 9, times 60
	        	// = 540, not 570.
	        	int newLastTop = (windowParams.getHeight()/100) * maxTopOffset;
	        	int currentTop = cssElement.getTop();
	        	// The top only ever moves down; a section already below the line keeps its own
	        	// top.
	        	if(currentTop < newLastTop){
	        		DebugLog("%s Top margin starts at  %d", cssElement.getName(), top);
	        		top = newLastTop;
	        	}
	        	DebugLog("%s New top %d", cssElement.getName(), top);
        	}
        }
       
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(cssElement.getMarginLeft(), cssElement.getMarginTop(), 
        		cssElement.getMarginRight(), cssElement.getMarginBottom());
        // This overwrites the top margin set just above; for example, top 240 with padding 10 and
        // margin 5 gives 255. Right and bottom margins keep their values from setMargins.
        layoutParams.topMargin = top+ cssElement.getPaddingTop()  + cssElement.getMarginTop();
        layoutParams.leftMargin = left + cssElement.getPaddingLeft()  
        		+ cssElement.getMarginLeft();
        linear.setLayoutParams(layoutParams);
        linear.setPadding(cssElement.getPaddingLeft(), 
        		cssElement.getPaddingTop(), 
        		cssElement.getPaddingRight(), cssElement.getPaddingBottom());
        // Child views of section 100 get tag 110.
        int newTag = tag + 10;
        if(cssElement.getBackground() != null) 
        	renderBackground(cssElement, newTag);

        
        if(cssElement.getTextElementList().size() > 0) {
        	DebugLog("text element exist for %s", cssElement.getName());
            // Text gets the same tag + 10 as the background ImageView of this section.
            renderText(cssElement, tag + 10);
        }
        
        DebugLog("NativeRender: createLinearLayoutFromCSSElement[%s]: LayoutParams width:%d height:%d leftMargin:%d topMargin:%d", cssElement.getName(), layoutParams.width, layoutParams.height, layoutParams.leftMargin, layoutParams.topMargin);
        return linear;
    }
    
   
    /** Create text Element **/
    @SuppressLint("NewApi") 
    private void renderText(CssElement cssElement, int tag) {
    	// The cast holds because createLinearLayoutFromCSSElement sets a LinearLayout as parent
    	// before calling this.
    	LinearLayout parentLayout = (LinearLayout) cssElement.getParentLayout();  //if this is text, then the parent will always be linearLayout.
    	if(parentLayout == null) {
    		Logs.e(TAG, "Layout is still not created..");
    		return;
    	}
    		
    	// Only the first text element is rendered; the list is non-empty because callers check its
    	// size first.
    	CssText currentText = cssElement.getTextElementList().get(0);
    	CssFont font = currentText.getFont();
    	
    	TextView textView = new TextView(activityContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);      
    	if(GarmezaGlobals.GARMEZA_FORCE_TOP_OFFSET){
    		 int maxTopOffset = 60;
	        	// Applies the 60% line again to the TextView inside the section, comparing against
	        	// the element's CSS top rather than the adjusted section top.
	        	int newLastTop = (windowParams.getHeight()/100) * maxTopOffset;
	        	int currentTop = cssElement.getTop();
	        	if(currentTop < newLastTop){
	        		DebugLog("%s Top margin starts at  %d", cssElement.getName(), currentTop);
	        		layoutParams.topMargin = newLastTop;
	        		DebugLog("%s New top %d", cssElement.getName(), layoutParams.topMargin);
	        	}
    	}
        
        textView.setLayoutParams(layoutParams);
        // The element keeps a reference to its TextView in addition to the view tree holding it.
        cssElement.addTextView(textView);        
    	parentLayout.addView(textView);
    	textView.setTag(tag);
    	
    	// On API 17 and later, text alignment is set to follow gravity, so the gravity set next
    	// decides placement on every version.
    	if (android.os.Build.VERSION.SDK_INT >= 17) {
    		DebugLog("NativeRender: calling text allignment ");
    		textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
    		textView.setGravity(currentText.getAlign());
    	}else{
    		textView.setGravity(currentText.getAlign());
    	}
    
    	if(font != null) {
			textView.setTypeface(font.getFontFamily(), font.getFontStyle());
			// The font size is read as density-independent pixels, not scaled sp.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getFontsize()); 
    	}
    	
    	textView.setText(currentText.getText());
    			    	
    	CssColor color = currentText.getColor();
    	if(color != null) {
    		 // The color is applied as a packed ARGB int.
    		 int currentColor = color.getArgb();
    		 textView.setTextColor(currentColor);
    	}
    }
    
    @SuppressWarnings("deprecation")
	private void renderBackground(CssElement cssElement, int tag) {
    	// For the body this is the container RelativeLayout; for sections it is their
    	// LinearLayout.
    	ViewGroup parentLayout = cssElement.getParentLayout();
    	if(parentLayout == null) {
    		DebugLog("NativeRender: renderBackground[" + cssElement.getName() + "]: Layout is still not created..");
    		return;
    	}
 
    	CssBackground bg = cssElement.getBackground();
    	CssColor cssColor = bg.getColor();
    	if(cssColor != null) {
    		// A color marked as not existing means transparent. That is handled only for
    		// LinearLayout parents; a RelativeLayout parent keeps its current background.
    		if(!cssColor.isColorExist()) { // this is transparent color
    			if(parentLayout instanceof LinearLayout) {
    				LinearLayout linearLayout = (LinearLayout) parentLayout;
    				setTransparentBackground(linearLayout);
    			}
    		} else  
    			parentLayout.setBackgroundColor(cssColor.getArgb());
    	}
    	
    	// The ImageView is created and set on the element even when no URL exists, but it is added
    	// to the layout only in the branches below.
    	ImageView imageView = new ImageView(activityContext);
    	cssElement.setImageView(imageView);
    	
    	// All three URL branches do the same thing; any background with an image URL, a mask URL
    	// or both gets a tagged ImageView and an ImageRender.
    	if(bg.getImageUrl() != null && bg.getMaskUrl() != null) {
    		DebugLog("NativeRender: renderBackground[" + cssElement.getName() + "]: bg url & maskUrl exist, so download and render");
    		imageView.setTag(tag);
    		parentLayout.addView(imageView);
	    	cssElement.setImageView(imageView);
	    	renderImage(cssElement); 
    	} else if(bg.getImageUrl()!= null) {
    		DebugLog("NativeRender: renderBackground[" + cssElement.getName() + "]: Only bg url exist so download and render");
    		imageView.setTag(tag);
    		parentLayout.addView(imageView);
	    	cssElement.setImageView(imageView);
	    	renderImage(cssElement);
	    } else if(bg.getMaskUrl() != null) {
	    	DebugLog("NativeRender: renderBackground[" + cssElement.getName() + "]: Only mask url exist so download and render");
	    	imageView.setTag(tag);			
			parentLayout.addView(imageView);
	    	cssElement.setImageView(imageView);
	    	renderImage(cssElement);
    	} else 
    		DebugLog("NativeRender: renderBackground[" + cssElement.getName() + "]: no bg url or mask url exist");
    }
	
    private void renderImage(final CssElement cssElement) {
    	//Add each image render to the list so its loading can be queried
    	ImageRender imgRender = new ImageRender(cssElement,this);
    	// The query methods iterate this list, so every background image rendered becomes part of
    	// the load-state checks.
    	imgRenderList.add(imgRender);
    }
    
    public boolean queryAllImagesLoaded(){
    	boolean allLoaded = true;
    	// An empty list reports true, meaning nothing is waiting to load.
    	if(imgRenderList.size()!= 0){
    		for(ImageRender imgRender: imgRenderList){
    			if(imgRender.queryImagesLoaded()== false){
    				allLoaded =  false;
    				break;
    			}
    		}
    	}
    	return allLoaded;    	
    }
    
    /**
     * Counts the ImageRenders not yet loaded; an empty list gives 0.
     */
    public int queryImagesLeftToLoad(){
    	int totalImagesLeftToLoad = 0;
    	if(imgRenderList.size()!= 0){
    		for(ImageRender imgRender: imgRenderList){
    			if(imgRender.queryImagesLoaded()== false){
    				totalImagesLeftToLoad++;
    			}
    		}
    	}
    	return totalImagesLeftToLoad; 
    }
    
    /**
     * Asks every AnimationView for its total duration and returns the largest. With no entries the
     * result is 0, and negative totals cannot lower it below 0.
     */
    public float calculateAnimationDuration() {
    	float duration = 0, tmpDur = 0;
    	for (Map.Entry<Integer,AnimationView> e : animationDictionary.entrySet()) {
    		Integer tag = e.getKey();
    		tmpDur = e.getValue().calculateAnimationDurationTotal();
    		DebugLog1("NativeRender: calculateAnimationDuration: %d duration: %f", tag, tmpDur);
    		duration = Math.max(duration, tmpDur);
    	}
    	DebugLog1("NativeRender: calculateAnimationDuration: max duration: %f", duration);
    	return duration;
    }
    
    public NativeRenderManager getNativeRenderManager() {
        return nativeRenderManager;
    }

    public void setNativeRenderManager(NativeRenderManager renderManager) {
        this.nativeRenderManager = renderManager;
    }
    
    @SuppressLint("NewApi") public void setTransparentBackground(LinearLayout linearLayout) {
    	// Below API 11 this method leaves the layout unchanged.
    	if (android.os.Build.VERSION.SDK_INT >= 11) {
			 try {
			        // Forcing a software layer is wrapped so that a platform lacking setLayerType
			        // throws NoSuchMethodError here without stopping the background clearing
			        // below.
			        linearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
			    } catch (NoSuchMethodError e) {
			        // Too bad, the running Android platform doesn't support this
			    }
			 // The color, the drawable and the resource are all cleared so no earlier background
			 // source remains.
			 linearLayout.setBackgroundColor(0x00000000);
			 if (android.os.Build.VERSION.SDK_INT < 16) {
				    linearLayout.setBackgroundDrawable(null);
			  } else {
				    linearLayout.setBackground(null);
			  }
			 linearLayout.setBackgroundResource(0);
		}
    }
    
    /**
     * Formatting and logging happen only when debugRenderLevel is above 0, although the arguments
     * are still evaluated by the caller.
     */
    private void DebugLog(String format, Object... params) {
		if(GarmezaGlobals.debugRenderLevel > 0)
			Logs.v(TAG, String.format(format, params));
	}
    
    /**
     * Logs only at debugRenderLevel above 1, for detail such as per-animation durations.
     */
    private void DebugLog1(String format, Object... params) {
		if(GarmezaGlobals.debugRenderLevel > 1)
			Logs.v(TAG, String.format(format, params));
	}

	public AnimationView getBodyAnimView() {
		return bodyAnimView;
	}

	public void setBodyAnimView(AnimationView bodyAnimView) {
		this.bodyAnimView = bodyAnimView;
	}

	public CssElement getBodyElement() {
		return bodyElement;
	}

	public void setBodyElement(CssElement bodyElement) {
		this.bodyElement = bodyElement;
	}
	
	public List<ImageRender> getImgRenderList() {
		return imgRenderList;
	}

	public void setImgRenderList(List<ImageRender> imgRenderList) {
		this.imgRenderList = imgRenderList;
	}
	
	/**
	 * Delegates to the current manager, which setNativeRenderManager may have replaced after
	 * construction.
	 */
	public GarmezaEngine getGarmeza() {
        NativeRenderManager nativeRenderManager = getNativeRenderManager();
		return nativeRenderManager.getGarmeza();
    }
}
