/*
 * Loads a background image and an optional mask image for a CSS element with Picasso, then
 * composes the result and shows it in the element's ImageView. The constructor reads both URLs
 * from the element's CssBackground and starts each download on the main thread, posting to the
 * view when called from another thread. Each load callback stores its bitmap in a field. Once the
 * bitmaps that are needed are present, startBitMapRendering masks with DST_IN, slices by
 * background position, applies opacity and posts the bitmap to the view. The update methods change
 * the background's position or opacity and re-run the same pipeline from the cached bitmaps.
 */
package com.garmeza.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garmeza.parser.CssBackground;
import com.garmeza.parser.CssElement;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageRender {
	private final String TAG = "ImageRender";
				  
	private ImageView  view = null;
	private CssElement css = null;
	
	boolean bgexist = true;
	boolean maskexist = true;
	private CssBackground bg = null;
	private Bitmap image=null;
	private Bitmap maskImage=null;
	private String imageurl = null;
	private String maskurl = null;
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Supplies the Context in the constructor and, in coinSpriteBitMapRendering, the window
	 * manager whose animation is started.
	 */
	private NativeRender parentNativeRender;

	private Context ctx = null;
	
	
	public ImageRender(CssElement css_,NativeRender render) {
			
      this.parentNativeRender =render;
	  ctx = render.getNativeRenderManager().getContext();

	  image = null;
	  maskImage = null;
    css = css_;
    
    view = css.getImageView();
    bg = css.getBackground();
	imageurl =bg.getImageUrl();
	maskurl = bg.getMaskUrl();
	// Each flag is true when its URL is non-null; with bgexist false neither render path below
	// ever draws.
	bgexist = bg.getImageUrl() == null ? false : true ;
	maskexist = bg.getMaskUrl() == null ? false : true ;
	
	
	if (bgexist) {
		DebugLog("Downloading %s  Image from %s", css.getName(), imageurl);

		// Comparing the main Looper with the calling thread's Looper tells whether this is the UI
		// thread.
		if(Looper.getMainLooper().equals(Looper.myLooper())) {
			DebugLog("ImageRender() called on ui thread: " );
			Picasso.with(ctx)
				.load(imageurl)
				.into(imageBMTarget);
		}
		else {
			DebugLog("ImageRender() called from non ui thread: %s", Utilities.getThreadSignature());
			// Picasso has to be reached from the ui thread, so post to the view
			// when called from any other thread
			view.post(new Runnable() {
				@Override
				public void run() {
					Picasso.with(ctx)
							.load(imageurl)
							.into(imageBMTarget);
				}
			});
		}
	}
	
	
		// The mask download runs alongside the image download, so the two callbacks may arrive in
		// either order.
		if (maskexist){

		 DebugLog("Downloading %s Mask Image from %s", css.getName(), maskurl);
		 
		 if(Looper.getMainLooper().equals(Looper.myLooper())) {
			 Picasso.with(ctx)
			 		.load(maskurl)
			 		.into(maskBMTarget);
		 }
		 else {
			 DebugLog ("ImageRender called from non ui thread: %s", Utilities.getThreadSignature());
			 view.post(new Runnable() {
				 @Override
				 public void run() {
					 Picasso.with(ctx)
							 .load(maskurl)
							 .into(maskBMTarget);
				 }
			 });
		 }
	}
	
	// Registers this render on the background object.
	bg.setImageRender(this);
	}
	
	
	
	/**
	 * Java runs field initializers before the constructor body, so both targets exist when the
	 * constructor hands them to Picasso.
	 */
	private Target imageBMTarget = new Target() {
		  @Override
		  public void onBitmapLoaded(final Bitmap   bm, Picasso.LoadedFrom from) {

		  	// called async on ui thread for each calls

			  DebugLog("onBitmapLoaded:" + css.getName() + " Image w:%d h:%d", bm.getWidth(), bm.getHeight());
			  image = bm;
			// The unmasked case renders here and starts the window animation. Masked output
			// comes from startBitMapRendering.
			coinSpriteBitMapRendering();
			// startBitMapRendering needs both bitmaps in the masked case, so whichever download
			// finishes last produces the render; this call covers the image arriving after the
			// mask.
			if (maskexist) startBitMapRendering();
		  }

		  @Override
		  public void onBitmapFailed(Drawable errorDrawable) {
			  // Failures only log; image stays null, so queryImagesLoaded keeps returning false
			  // and no render happens.
			  Logs.e(TAG, "Orig Bitmap failure !!!!");
			  if(errorDrawable==null)
				  Logs.e(TAG, "Orig Bitmap null !!!!");
		  }

		  @Override
		  public void onPrepareLoad(Drawable placeHolderDrawable) {
		  }
		};
		
	private Target maskBMTarget = new Target() {
		  @Override
		  public void onBitmapLoaded(final Bitmap bm, Picasso.LoadedFrom from) {

			  DebugLog("onBitmapLoaded(maskImage): w:%d h:%d", bm.getWidth(), bm.getHeight());
			  maskImage = bm;
			  // Covers the mask arriving after the image; if the image is still missing,
			  // startBitMapRendering does nothing yet.
			  startBitMapRendering();
		  }

		  @Override
		  public void onBitmapFailed(Drawable errorDrawable) {
			  Logs.e(TAG, "Mask Bitmap failure !!!!");
		  }

		  @Override
		  public void onPrepareLoad(Drawable placeHolderDrawable) {
		  }
		};
		
		/**
		 * Opacity, the ImageView update and storing the result on the element all happen on the UI
		 * thread in the posted task, after this method has returned.
		 */
		private void render(final Bitmap bm) {

			// views may only be updated from the main thread, so post to the view
			view.post(new Runnable() {
	        @Override
	        public void run() {

				Bitmap mutable = drawImageOpacity(bm);
	          	view.setImageBitmap(mutable);
				css.setRenderedBitmap(mutable);
	           if (mutable == null) {
	        	   Logs.e(TAG, "Couldnt Render Image not loaded ?? ");
	            }
	        }
	    });

			
		}
		
	    /**
	     * Without a mask the loaded image is rendered; with a mask the masked image is rendered;
	     * either is sliced when a position offset is set. With the mask not yet loaded, or no
	     * background URL, it returns without rendering.
	     */
	    private void startBitMapRendering()
		{
		 if(!(maskexist) &&  bgexist && image!=null)
			{
				if(bg.hasBackgroundPositionOffset())
				{
					Bitmap slicedBitmap = slice(image);
					render(slicedBitmap);
					DebugLog("sliced bg rended ");
				}
				else {
					render(image);
					DebugLog ("bg image Rendered  ");
				}
			}

			else if ( maskexist && bgexist && image != null && maskImage !=null)
			 {
				 DebugLog("ImageRender[%s]: start: bg image will be rendered WITH mask", imageurl);
				 Bitmap maskedBitMap = applyMaskImage();
				 if(bg.hasBackgroundPositionOffset())
				 {
					 Bitmap slicedBitmap = slice(maskedBitMap);
					 render(slicedBitmap);
					 DebugLog ("masked Rendered slicedBitmap ");
				 }
				 else
				 {
					 render(maskedBitMap);
					 DebugLog ("masked bg image Rendered  ");
				 }
			 }
		}

	 //for animation rotation
		private void coinSpriteBitMapRendering()
		{
		 if(!(maskexist) && bgexist && image!=null)
			{
				DebugLog("coinSpriteBitMapRendering: bg image will be rendered without mask");
				if(bg.hasBackgroundPositionOffset())
				{
					Bitmap slicedBitmap = slice(image);
					render(slicedBitmap);
					DebugLog ("coinSpriteBitMapRendering:bg Rendered slicedBitmap ");
				}
				else {
					render(image);
					DebugLog ("coinSpriteBitMapRendering:bg wholeimage Rendered  ");
				}

				// render only posts its work, so the animation starts before the bitmap is set on
				// the view.
				this.parentNativeRender.getNativeRenderManager().getLootiseWindowManager().startAnimation();
			}

		}
	
	    /**
	     * Returns the image with the mask's alpha and the background opacity baked in.
	     */
	    private Bitmap applyMaskImage() {

			// mask is applied with Canvas and PorterDuff.Mode
		 DebugLog1("ImageRender: merge");

		 BitmapFactory.Options options = new BitmapFactory.Options();
		 options.inMutable = true;
		 options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap image_ = image;

			// Canvas can only draw into a mutable bitmap. When image is already mutable and no
			// scaling occurs below, the canvas draws into the cached image itself.
			if( !image.isMutable() ){

				// image original may not be mutable like when its directly from resource
				image_ = image.copy(Bitmap.Config.ARGB_8888, true );
			}

		 // The result needs an alpha channel for DST_IN to leave transparent pixels.
		 image_.setHasAlpha(true);

		 Bitmap maskImage_ = maskImage;

		 // resize if it either width or height exceeds that of Div block
		 DebugLog1("ImageRender: css:%dx%d image: %dx%d maskImage: %dx%d",
				 css.getWidth(), css.getHeight(),
				 image_.getWidth(), image_.getHeight(),
				 maskImage_.getWidth(), maskImage_.getHeight());

		 // Scaling is skipped when an offset is set, since slice then reads a window from the
		 // full-size image. Otherwise a 200x100 image in a 100x80 element is scaled to exactly
		 // 100x80, without keeping the aspect ratio.
		 if( !bg.hasBackgroundPositionOffset() ) {
			 if( (image_.getWidth() > css.getWidth()) || (image_.getHeight() > css.getHeight() )) {
				 image_ = Bitmap.createScaledBitmap(image_, css.getWidth(), css.getHeight(), false);
			 }

			 if( (maskImage_.getWidth() > css.getWidth()) || (maskImage_.getHeight() > css.getHeight() )) {
				 maskImage_ = Bitmap.createScaledBitmap(maskImage_, css.getWidth(), css.getHeight(), false);
			 }
		 }
		 Canvas canvas = new Canvas(image_);

			// dst_in : keeps the portion of the image that lies under the mask, leaving transparent area.
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// The paint alpha scales the mask's alpha, so opacity 0.5 gives Math.round(127.5) =
			// 128 and halves the alpha of the kept pixels; at 1.0 the paint's default full alpha
			// stays.
			if( bg.getImageOpacity() != 1.0f) {
				paint.setAlpha(Math.round(255.0f * bg.getImageOpacity()));
			}

	    canvas.drawBitmap(maskImage_, 0, 0, paint );
			DebugLog("applyMaskImage: Successful masking");

		 return image_;
		}


		
		/**
		 * Copies a parent-sized window of the bitmap, starting at the background position, into a
		 * new ARGB bitmap. With position (50, 0) and a 100x100 parent, source rect (50, 0, 150,
		 * 100) is drawn into (0, 0, 100, 100).
		 */
		private Bitmap slice(Bitmap oldImage)
	    {			      
	        int x = bg.getBackgroundPositionX();
	        int y = bg.getBackgroundPositionY();  
	        int width = bg.getParentWidth();
	        int height = bg.getParentHeight();
			DebugLog("slice: width:%d height:%d", width, height);
	        Bitmap slicedImage =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas canvasSliced = new Canvas(slicedImage);
	        canvasSliced.drawBitmap(oldImage, new Rect(x,y,x+width,y+height), new Rect(0,0,width,height), null);
	        return slicedImage;
	    }


		/**
		 * Each update writes the new value into the background and re-runs startBitMapRendering
		 * from the cached bitmaps without a new download; nothing renders until the bitmaps have
		 * loaded.
		 */
		public void updateBackgroundOffset(int x ,int y) {
			
			bg.setBackgroundPositionX(x);
			bg.setBackgroundPositionY(y);
			startBitMapRendering();
		}
		
		public void updateBackgroundOffsetX(int x ) {
			
			bg.setBackgroundPositionX(x);
			startBitMapRendering();
		}
		
		public void updateBackgroundOffsetY(int y ) {
			bg.setBackgroundPositionY(y);
			startBitMapRendering();
		}
		
		
		/**
		 * The new opacity reaches the bitmap in applyMaskImage for masked images and in
		 * drawImageOpacity otherwise.
		 */
		public void updateBackgroundOpacity(float opacity) {
			
			bg.setImageOpacity(opacity);			
			startBitMapRendering();
		}
		
		/**
		 * Only stores the bitmap; rendering waits until a callback or an update method runs
		 * startBitMapRendering.
		 */
		public void setImage(Bitmap image_) {
			image = image_;
		}

		public void setMaskImage(Bitmap maskImage_) {
			maskImage = maskImage_;
		}
	
		/**
		 * The background is checked first, so a missing mask is reported only once the image has
		 * loaded; with neither URL set this returns true.
		 */
		public boolean queryImagesLoaded()
		{
			boolean loaded = true ;
			if(bgexist && image == null)
			{
				loaded = false;
				DebugLog( " queryImagesLoaded: waiting for bg image: %s",imageurl);
			}
			 else if (maskexist && maskImage == null)
			 {
				 loaded = false;
				 DebugLog ( " queryImagesLoaded: waiting for mask image: %s",maskurl);
			 }
	
			return loaded ;
		}
	
	

	private Bitmap drawImageOpacity(Bitmap orgImg) {

		int widthOrg = orgImg.getWidth();
		int heightOrg = orgImg.getHeight();

		// because Last operation of applying mask uses PorterDuff.Mode.DST_IN on the final image
		// the opacity of a masked image is already applied while masking
		if ( maskImage == null ) {

			DebugLog1(" drawImageOpacity: %f", bg.getImageOpacity());

			// create a mutable bitmap and a canvas to draw on
			Bitmap mutable = Bitmap.createBitmap(widthOrg, heightOrg, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(mutable);
			canvas.drawARGB(0, 0, 0, 0);
			Paint paint = new Paint();
			// Opacity 0.25 gives alpha 64. Drawing into a fresh bitmap leaves the cached source
			// unchanged, so repeated opacity updates do not compound.
			paint.setAlpha(Math.round(255.0f * bg.getImageOpacity()));
			canvas.drawBitmap(orgImg, 0, 0, paint);
			orgImg = mutable;

			DebugLog("drawImageOpacity : returning masked bg image");
		}else {

			DebugLog("drawImageOpacity : returning non-masked bg image");
		}

		return orgImg;

	}
		 
	
	/**
	 * Decodes a resource and scales it to exactly the given size with a filtered matrix; a 200x100
	 * resource resized to 100x100 gets scale factors 0.5 and 1.0.
	 */
	public Bitmap resizeImage (Context context, int resourcesId, int newWidth, int newHeight) {
		
	    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourcesId );
	 	    
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	 
	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();

	    // resize the bitmap
	    matrix.postScale( ((float) newWidth / width), ((float) newHeight / height) ); 	    
	 
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true );
	    
	    return resizedBitmap; 
	 
	}
		
		/**
		 * Formats and logs only when debugRenderLevel is above 0; DebugLog1 below needs a level
		 * above 1.
		 */
		private void DebugLog(String format, Object... args) {
        
       	 if (GarmezaGlobals.debugRenderLevel > 0 ) {
       		 
       		 Logs.v(TAG, String.format( format,  args)); 
       	
       	 }
    }
		
	private void DebugLog1(String format, Object... args) {
        
       	 if (GarmezaGlobals.debugRenderLevel > 1){
       		 
       		 Logs.v(TAG, String.format( format,  args)); 
       	
       	 }
    }
	

 }
