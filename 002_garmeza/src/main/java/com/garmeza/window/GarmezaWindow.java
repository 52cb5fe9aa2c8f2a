/*
 * Shows parsed html and css as a borderless, undimmed dialog over an activity, sized and placed
 * from the parsed body element. A constructor has the running GarmezaManager's NativeRenderManager
 * parse the markup and keeps the resulting NativeRender and window parameters. onCreate then
 * builds a RelativeLayout container, posts the hook rendering to the handler and registers the
 * window with the window manager. startAnimation waits in a background task, for up to about ten
 * seconds, for the render's images and then animates the container. killme is the shared teardown:
 * it stops animations, dismisses, destroys the render manager and sets goDead, which onCreate
 * checks before building anything.
 */
package com.garmeza.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garmeza.Garmeza;
import com.garmeza.GarmezaManager;
import com.garmeza.parser.CssElement;
import com.garmeza.parser.GarmezaWindowParams;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.render.AnimationManager;
import com.garmeza.render.NativeRender;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class GarmezaWindow extends Dialog implements View.OnClickListener{

	private static final String TAG = "DialogWindow";
	/**
	 * Set from getWindow() in createMainWindowContainer and used afterwards by positionThisWindow
	 * and loadWindowSections, so both need onCreate to have built the container first.
	 */
	private Window window;
	/**
	 * Public activity used to build the container, by the animation manager, and to open the web
	 * view on click.
	 */
	public Activity activityContext;
	private NativeRender render;
	private RelativeLayout mainWindowContainer;

	AnimationManager animationManager = null;

	/**
	 * Bound to the looper of the thread that constructs this window; onCreate posts loadWindow to
	 * it so the hooks render in a later message, after onCreate has set the content view.
	 */
	Handler handler = new Handler();
	Runnable loadWindow = new Runnable() {
		@Override
		public void run() {
			loadWindowSections();
		}
	};
	NativeRenderManager renderManager;
	/**
	 * Window parameters from the render manager; they supply the screen edges used by
	 * positionThisWindow and the click function used by onClick.
	 */
	private GarmezaWindowParams lwParams;
	/**
	 * Set true only by killme; when a constructor calls killme, onCreate sees it and dismisses
	 * without building anything. isWindowDead reports it.
	 */
	boolean goDead = false;
	/**
	 * Set by the animation callback's onAnimationStart and cleared by killme; startAnimation
	 * returns early while it is true.
	 */
	private boolean animationStarted = false;

	/**
	 * Parses the html directly. This constructor never calls killme(), so on null or empty html,
	 * or when Garmeza is not running, render stays null. onCreate then fails in
	 * createMainWindowContainer and closes the window.
	 */
	public GarmezaWindow(Activity aContext,String html) {
		super(aContext);
		this.activityContext = aContext;
		if ((html == null) || (html.isEmpty())) {
			Logs.e(TAG, "Input Html is NULL");
		} else {
			if (GarmezaManager.isRunning()) {
				DebugLog("GarmezaWindow: Garmeza running get the parse manager");
				renderManager = GarmezaManager.getInstance().getNativeRenderManager();
				if (renderManager == null) {
					Logs.e(TAG,"GarmezaWindow: Garmeza running get the parse manager");
					return;
				} else {
					renderManager.startParsing(html);
					render = renderManager.getNativeRender();
					lwParams = renderManager.getGarmezaWindowParameters();
					// The animation manager exists only after a successful parse, so otherwise
					// startAnimation logs and does nothing.
					animationManager = new AnimationManager();
				}
			} else {
				Logs.e(TAG, "Garmeza not running");
			}

			DebugLog( "Garmeza window");
		}
	}

	/**
	 * Unlike the html-only constructor, this one hands html and css to the render manager
	 * separately and calls startParsing with null. Every failure path calls killme, which runs
	 * before show, so isShowing is false, dismiss is skipped, and only goDead and the render
	 * manager teardown take effect.
	 */
	public GarmezaWindow(Activity aContext, String html, String css) {
		super(aContext);
		this.activityContext = aContext;
		goDead = false;
		mainWindowContainer = null;
		animationStarted = false;
		if (GarmezaManager.isRunning()) {
			DebugLog("GarmezaWindow: Garmeza running get the parse manager");
			renderManager = GarmezaManager.getInstance().getNativeRenderManager();
			if (renderManager == null) {
				Logs.e(TAG,"Render Manager is not initiated properly, commiting suicide");
				killme();
				return;
			}
			// Only null is rejected here; an empty html or css string goes on to parsing, unlike
			// the other constructor, which also rejects empty html.
			if((css == null) || (html == null)){
				Logs.e(TAG, "CSS and HTML are invalids, Cant go on like this ,So commiting suicide");
				killme();
				return;
			}
			renderManager.setHtml(html);
			renderManager.setCSS(css);
			renderManager.startParsing(null);
			lwParams = renderManager.getGarmezaWindowParameters();
			render = renderManager.getNativeRender();
			animationManager = new AnimationManager();
		}else {
			Logs.e(TAG, "Garmeza not running");
			killme();
		}
		DebugLog("Garmeza window");
	}

	/**
	 * Three checks run in order, each ending in killme and dismiss on failure: goDead set by a
	 * constructor, the container build, and a null container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog("GarmezaWindow: onCreate");
		
		if(goDead){
			//garmeza window has killed itself inside child functions  and has reported that it should not be displayed
			Logs.e(TAG, "GarmezaWindow: onCreate: goDead is true. So dont continue, kill GarmezaWindow");
			killme();
			dismiss();
			return;
		}
	
		if(!createMainWindowContainer()){
			//kill self if main window creation fails
			Logs.e(TAG, "GarmezaWindow: onCreate: can't create main window container. So dont continue, kill GarmezaWindow");
			killme();
			dismiss();
			return;
		}

		//at this point we have successfully created the main window container, which can be displayed to the user        
		DebugLog("Main container window is ready for display");

		if(null == mainWindowContainer){
			Logs.e(TAG, "WTF Main Layout is Null. So dont continue. This shouldnt happen. Some thing is wrong!!");
			killme();
			dismiss();	
			return;
		}

		handler.post(loadWindow);
		mainWindowContainer.setOnClickListener(this);

		// Registering makes this the manager's current window, so the manager's closeWindow and
		// startAnimation act on it.
		GarmezaManager.getInstance().getGarmeza().getLwm().registerWindow(this);
		DebugLog(" oncreate end "+render.getCssElementList().size());

	}

	/**
	 * Runs from the loadWindow runnable; the global banner flag decides which hook the render
	 * draws into the container and window set up by createMainWindowContainer.
	 */
	protected void loadWindowSections() {
		if(GarmezaGlobals.getBannerHook()){
			render.bannerHook(mainWindowContainer,window);	
		}else{
			render.garmezaBadgeHook(mainWindowContainer,window);
		}
        DebugLog("All Lootise Hook layouts are rendered");
	}

	/**
	 * Returns at once while an animation is running. Otherwise it posts to a handler on the
	 * calling thread's looper, which loads the render's animation dictionary into the animation
	 * manager, resets it, and starts WaitForImageLoadTask, whose onPostExecute does the animating.
	 */
	public void startAnimation() {
		DebugLog(" starting Animation");
		if(animationStarted){
			Logs.e(TAG, " startAnimation is in progress");
			return;
		}
		Handler h = new Handler() ;

		h.post(new Runnable() {
			public void run() {
				DebugLog("animation thread");

				if (null == animationManager) {
					Logs.e(TAG, " Animation manager is NULL");
				} else {	
					animationManager.setAnimationDictionary(render.getAnimationDictionary());
					animationManager.resetAnimationState();
					animationManager.setActivityContext(activityContext);
					new WaitForImageLoadTask().execute(new String[]{""});
				}
			}
		});
	}

	private void hideBannerAfterTime(float bannerDisplayTime) {

        DebugLog("GarmezaWindow: hideBannerAfterTime: " + bannerDisplayTime);

        Handler h = new Handler();
        // Seconds become milliseconds with the fraction kept before truncation: 2.5 gives 2500.
        final long aDelayInMillis = (long) (1000 * bannerDisplayTime);

        Runnable r = new Runnable() {
            @Override
            public void run() {
            	killme();
            }
        };

       		h.postDelayed(r, aDelayInMillis);
    }

	/**
	 * Returns false only when render or its body element is missing; otherwise it sizes the dialog
	 * window to the body, positions it, and sets a padded, margined RelativeLayout as its content.
	 */
	private boolean createMainWindowContainer() {
		DebugLog("GarmezaWindow: createMainWindow");
		
		boolean result = false;
		
		// render is null when the constructor stopped early or Garmeza was not running.
		if(null == render){
			Logs.e(TAG, "Render Manager is null , dont run");
			return false;
		}
		
		CssElement bodyElement = render.getWindowParams().getBodyElement();
		if(null == bodyElement){
			Logs.e(TAG, "Body Element is Null. This shouldnt happen.  Blame the parser!");
			return false;
		}
		
		int bodyHeight = bodyElement.getHeight();
		int bodyWidth = bodyElement.getWidth();
		
		// A zero height or width from the parser is replaced with 400 or 600 pixels, the unit
		// setLayout takes.
		if (bodyHeight == 0) {
			bodyHeight = 400;
		}
		if (bodyWidth == 0) {
			bodyWidth = 600;
		}
		
		window = getWindow();
		
		// This runs before setContentView at the end of the method, as Android requires.
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind, and
		// FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// A dim amount of 0 (so no dimming, whatever FLAG_DIM_BEHIND asks) and a transparent
		// background, so only the body container shows over the activity.
		window.setDimAmount(0.0f);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Rect rect = new Rect();
	
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		DebugLog("Body Width :" + bodyWidth + " BodyHeight : " + bodyHeight);
		window.setLayout(bodyWidth, bodyHeight);
		
		//Set window position	
		positionThisWindow(bodyElement);

	    //create a relative layout as mainLayout
		mainWindowContainer = new RelativeLayout(activityContext);
		
		mainWindowContainer.setPadding(bodyElement.getPaddingLeft(), bodyElement.getPaddingTop(), bodyElement.getPaddingRight(), bodyElement.getPaddingBottom());
		
		// The inner layout size subtracts both paddings and both margins from the body size: a 600
		// wide body with 10 padding and 5 margin on each side gives 600-10-10-5-5 = 570.
		int params_w =bodyWidth- bodyElement.getPaddingLeft() - bodyElement.getPaddingRight()
				- bodyElement.getMarginLeft() - bodyElement.getMarginRight(); 
		int params_h=bodyHeight- bodyElement.getPaddingTop() - bodyElement.getPaddingBottom()
				- bodyElement.getMarginTop() - bodyElement.getMarginBottom(); 
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params_w,params_h);
		
		
		layoutParams.setMargins(bodyElement.getMarginLeft(), bodyElement.getMarginTop(), bodyElement.getMarginRight(), bodyElement.getMarginBottom());
		mainWindowContainer.setLayoutParams(layoutParams);
		mainWindowContainer.setBackgroundColor(Color.TRANSPARENT);
		
		window.setContentView(mainWindowContainer);
		result = true;
		
		return result;
	} // End of mainWindow
	
	/**
	 * Gravity comes from which body edges the css set: top wins over bottom and left wins over
	 * right. With neither vertical edge the window centres vertically, and with neither horizontal
	 * edge horizontally. X comes from lwParams' left or right edge and Y from the body's top or
	 * bottom, and both then add the body's left and top padding. For example, with top and right
	 * set, screenRight 20, body top 50 and padding 8 left and 4 top, the result is TOP|RIGHT with
	 * x 28 and y 54.
	 */
	void positionThisWindow(CssElement bodyElement) {
		int screenTop = lwParams.getTop();
		int screenBottom = lwParams.getBottom();
		int screenRight = lwParams.getRight();
		int screenLeft = lwParams.getLeft();
	
		DebugLog("GarmezaWindow: positionThisWindow: Left  " + screenLeft
				+ " Top  " + screenTop + " Right  " + screenRight
				+ " Bottom  " + screenBottom);
	
		// the final answers for gravity and position parameters
		int gravity;
		int positionX;
		int positionY;
	
		// check top to determine gravity TOP
		if (bodyElement.topElementExist()) {
			positionY = bodyElement.getTop();
	
			// now check left and right position
			if (bodyElement.leftElementExist()) {
				gravity = Gravity.TOP | Gravity.LEFT;
				positionX = screenLeft;
				DebugLog("GarmezaWindow: positionThisWindow: top, left x:" + positionX
						+ " y:" + positionY);
			} else if (bodyElement.rightElementExist()) {
				gravity = Gravity.TOP | Gravity.RIGHT;
				positionX = screenRight;
				DebugLog("GarmezaWindow: positionThisWindow: top, right x:" + positionX
						+ " y:" + positionY);
			} else {
				gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				positionX = screenLeft;
				DebugLog("GarmezaWindow: positionThisWindow: top, center x:" + positionX
						+ " y:" + positionY);
			}
		}
	
		// calculate gravity BOTTOM
		else if (bodyElement.bottomElementExist()) {
			positionY = bodyElement.getBottom();
	
			// now check left and right position
			if (bodyElement.leftElementExist()) {
				gravity = Gravity.BOTTOM | Gravity.LEFT;
				positionX = screenLeft;
				DebugLog("GarmezaWindow: positionThisWindow: bottom, left x:" + positionX
						+ " y:" + positionY);
			} else if (bodyElement.rightElementExist()) {
				gravity = Gravity.BOTTOM | Gravity.RIGHT;
				positionX = screenRight;
				DebugLog("GarmezaWindow: positionThisWindow: bottom, right x:" + positionX
						+ " y:" + positionY);
			} else {
				gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				positionX = screenLeft;
				DebugLog("GarmezaWindow: positionThisWindow: bottom, center x:" + positionX
						+ " y:" + positionY);
			}
		}
	
		else {
			// now vertical fix has been taken care of time to check horizontal
			// constraint, here positionY will contain a dummy value
			positionY = bodyElement.getTop();
			
			if (bodyElement.leftElementExist()) {
				gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				positionX = screenLeft;
				DebugLog("GarmezaWindow: positionThisWindow: center, left x:" + positionX
						+ " y:" + positionY);
			} else if (bodyElement.rightElementExist()) {	
				gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				positionX = screenRight;
				DebugLog("GarmezaWindow: positionThisWindow: center, right x:" + positionX
						+ " y:" + positionY);
			} else {
				gravity = Gravity.CENTER;
				positionX = screenLeft;
				DebugLog("GarmezaWindow: positionThisWindow: center, center x:" + positionX
						+ " y:" + positionY);
			}
		}
	
		positionX=positionX+bodyElement.getPaddingLeft();
		positionY=positionY+bodyElement.getPaddingTop();
	
	     // The gravity, x and y are written into the window's attributes object, where x and y act
	     // as offsets from the gravity edges.
	     WindowManager.LayoutParams wmlp = window.getAttributes();

		wmlp.gravity = gravity;
		wmlp.x = positionX; // x position
		wmlp.y = positionY; // y position
	
		return;
	}

	/**
	 * The achievement callback fires first, even when Garmeza is not running. After that, a
	 * non-empty click function runs as JS; otherwise the web view opens.
	 */
	@Override
	public void onClick(View arg0) {
		if (renderManager.getAchievementReachedCBHandler() != null) {
			renderManager.getAchievementReachedCBHandler().onexpand();
		}
		if (GarmezaManager.isRunning() == false) {
			Logs.e(TAG, "Garmeza not running");
		} else {
			if (lwParams.getOnClickFunction() != null
					&& (lwParams.getOnClickFunction().length() > 0)) {
				String js = lwParams.getOnClickFunction();
				DebugLog("GarmezaWindow: onClick: %s", js);
				if (GarmezaGlobals.getSequenceLogging()) {
					GarmezaGlobals.printSequence(TAG, "initrewards ----->");
				}
				GarmezaManager.getInstance().getGarmeza().callJS(js);
			} else {
				DebugLog("GarmezaWindow: onClick: directly calling ");// if no on click
																// JS function
				// exists, just launch the
				// whole tree.
				Garmeza.showWebView(activityContext);
			}
		}
	}
	
		/**
		 * Polls the render once a second off the main thread until no images are left or ten
		 * sleeps have passed. With 3 images pending throughout, it sleeps ten times and stops with
		 * totalTries at 10. onPostExecute then decides by queryAllImagesLoaded, not by the count
		 * the loop last saw. On a timeout, or on any exception from animateAll, the window is
		 * killed.
		 */
		class WaitForImageLoadTask extends AsyncTask<String, Void, String> {
			int totalTries = 0;
			int timeOutTries = 10;
			@Override
			protected String doInBackground(String... arg0) {
				int wait = render.queryImagesLeftToLoad();
				while(totalTries < timeOutTries && wait > 0) {
					DebugLog("GarmezaWindow: WaitForImageLoadTask: waiting for %d images[%d/%d]...", wait, totalTries, timeOutTries);
					try {
						Thread.sleep(1000);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					totalTries++;
					wait = render.queryImagesLeftToLoad();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				AnimationManagerCallback animCB = new AnimationManagerCallback();
				boolean allImagesLoaded = render.queryAllImagesLoaded();
				if(!allImagesLoaded){
					Logs.e(TAG, "GarmezaWindow: WaitForImageLoadTask timeout ERROR!");
					killme();
				}else{
					try{
						animationManager.animateAll(mainWindowContainer, animCB);
                        
					}catch(Exception e){
						e.printStackTrace();
						killme();
					}
				}
			}
			
			/**
			 * onAnimationStart marks the outer window as animating, which blocks further
			 * startAnimation calls; onAnimationFinish tears the window down through killme, so the
			 * window closes when the animation ends.
			 */
			class AnimationManagerCallback implements AnimationManager.IAnimationManagerCallback{
				public void onAnimationStart() {
					animationStarted = true;
				}
	
				public void onAnimationFinish() {
					DebugLog("finished animating !!");
                            killme();
				}
			}
		}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Android calls onStop when the dialog is dismissed, so a dismiss from outside still stops
	 * animations and destroys the render manager.
	 */
	@Override
    protected void onStop() {
        super.onStop();
        killme();
    }

	@Override
    public void onBackPressed() {
		killme();
        super.onBackPressed();
    }


	public boolean isWindowDead() {
		return goDead;
	}
    
    /**
     * animationManager is cleared, so later startAnimation calls only log. renderManager is kept,
     * so each call, including those from onStop, onBackPressed and the animation callback, calls
     * destroy on it again.
     */
    void killme(){
    	if(null != animationManager){
			animationManager.stopAllAnimations();
		}
		if(isShowing()) {
			dismiss();
		}
		if(null != renderManager){
			renderManager.destroy();
		}
        
		goDead = true;
		animationManager = null;
		animationStarted = false;
    }
    
    
    /**
     * Logs only when debugRenderLevel is above zero; every message goes through String.format, so
     * a literal percent sign is read as a format specifier.
     */
    private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugRenderLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}
    
    
}
