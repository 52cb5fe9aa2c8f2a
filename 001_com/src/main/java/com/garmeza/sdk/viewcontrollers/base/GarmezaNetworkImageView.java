package com.garmeza.sdk.viewcontrollers.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garmeza.sdk.utils.RUtil;

public class GarmezaNetworkImageView extends ImageView 
{
	/** The URL of the network image to load */
	private String mUrl;

	/**
	 * Resource ID of the image to be used as a placeholder until the network image is loaded.
	 */
	private int mDefaultImageId;

	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	private int mErrorImageId;

	/** Local copy of the ImageLoader. */
	private ImageLoader mImageLoader;

	/** Current ImageContainer. (either in-flight or finished) */
	private ImageLoader.ImageContainer mImageContainer;

	public GarmezaNetworkImageView(Context context)
	{
		this(context, null);
	}

	/**
	 * Constructor
	 *
	 * @param context The {@link Context} that will be used to access resources.
	 * @param attrs   The attribute set from the XML that was used to inflate this View.
	 */
	public GarmezaNetworkImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Normal instantiation when a widget is created from XML instance.
	 */
	public GarmezaNetworkImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Loads the image only once the view has a size and setImageUrl has supplied a URL and loader.
	 * isInLayoutPass is true only from onLayout, and decides whether an immediate response must be
	 * deferred.
	 */
	private void loadImageIfNecessary(final boolean isInLayoutPass) 
	{
		int width = getWidth();
		int height = getHeight();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) 
		{
			wrapWidth = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		// if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
		// view, hold off on loading the image.
		boolean isFullyWrapContent = wrapWidth && wrapHeight;
		// A view with no size yet waits for the layout pass, where onLayout calls this again.
		if (width == 0 && height == 0 && !isFullyWrapContent) return;

		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(mUrl)) 
		{
			// An empty URL (including the literal "null" from setImageUrl) cancels any pending
			// load. It shows the default image, or the SDK logo when no default resource is set.
			if (mImageContainer != null)
			{
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			if (mDefaultImageId == 0)
				setImageResource(RUtil.getDrawableId(this.getContext(), "com_garmeza_garmeza_logo_small"));
			else
				setImageResource(mDefaultImageId);

			return;
		}

		// if there was an old request in this view, check if it needs to be canceled.
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) 
		{
			// The same URL already in flight or loaded returns early, so repeated layout passes
			// don't restart the request.
			if (mImageContainer.getRequestUrl().equals(mUrl)) 
			{
				// if the request is from the same URL, return.
				return;
			} 
			else 
			{
				// if there is a pre-existing request, cancel it if it's fetching a different URL.
				mImageContainer.cancelRequest();
				// Clears the old URL's bitmap so it is not shown while the new one loads.
				setImageBitmap(null);
			}
		}


		// Shows the loading drawable with a stepped animation: 10 steps over 1000 ms. Only an
		// error or a non-null bitmap clears it.
		setAnimation(10, 1000);

		// The pre-existing content of this view didn't match the current URL. Load the new image
		// from the network.
		ImageLoader.ImageContainer newContainer = mImageLoader.get(mUrl,
				new ImageLoader.ImageListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				GarmezaNetworkImageView.this.clearAnimation();
				// With no error resource set, the loading drawable stays after clearAnimation.
				if (mErrorImageId != 0)
				{
					setImageResource(mErrorImageId);
				} 
				
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate)
			{
				// If this was an immediate response that was delivered inside of a layout
				// pass do not set the image immediately as it will trigger a requestLayout
				// inside of a layout. Instead, defer setting the image by posting back to
				// the main thread.
				if (isImmediate && isInLayoutPass)
				{
					// The posted call passes isImmediate=false, so it sets the image on the next
					// main-thread turn instead of posting again.
					post(new Runnable()
					{
						@Override 
						public void run() 
						{ 
							onResponse(response, false); 
						}
					});
					return;
				}
				// Volley reports a cache miss as an immediate response with a null bitmap. The
				// loading animation keeps running until the real bitmap arrives.
				if (response.getBitmap() != null) 
				{
					GarmezaNetworkImageView.this.clearAnimation();
					setImageBitmap(response.getBitmap());
				}

			}
		});

		// update the ImageContainer to be the new bitmap container.
		mImageContainer = newContainer;
	}

	@Override 
	protected void drawableStateChanged() 
	{
		super.drawableStateChanged();
		// Redraws so state-dependent drawables reflect the new state.
		invalidate();
	}

	@Override 
	protected void onDetachedFromWindow() 
	{
		// Dropping the container means the same-URL check can't short-circuit, so reattaching
		// reloads the image.
		if (mImageContainer != null) 
		{
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			mImageContainer.cancelRequest();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if necessary.
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override 
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The size is known from here on, so a load deferred for lack of bounds can start.
		loadImageIfNecessary(true);
	}

	/**
	 * The interpolator snaps progress to frameCount equal steps. With frameCount 10, input 0.37
	 * gives t=3.7, floored to 3, returning 0.3.
	 */
	public void setAnimation(final int frameCount, int duration) 
	{
		setImageResource(RUtil.getDrawableId(this.getContext(), "com_garmeza_loading"));
		Animation a = AnimationUtils.loadAnimation(this.getContext(), RUtil.getAnim(this.getContext(), "com_garmeza_progress_anim"));
		a.setDuration(duration);
		a.setInterpolator(new Interpolator() 
		{
			@Override
			public float getInterpolation(float input) 
			{
				float t = input * frameCount;    
				return ((float) Math.floor(t)) / frameCount;
			}
		});
		startAnimation(a);

	}

	/**
	 * Sets the default image resource ID to be used for this view until the attempt to load it
	 * completes.
	 */
	public void setDefaultImageResId(int defaultImage) 
	{
		mDefaultImageId = defaultImage;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event that the image
	 * requested fails to load.
	 */
	public void setErrorImageResId(int errorImage) 
	{
		mErrorImageId = errorImage;
	}

	/**
	 * Sets URL of the image that should be loaded into this view. Note that calling this will
	 * immediately either set the cached image (if available) or the default image specified by
	 * {@link #setDefaultImageResId(int)} on the view.
	 *
	 * NOTE: If applicable, {@link #setDefaultImageResId(int)} and
	 * {@link #setErrorImageResId(int)} should be called prior to calling
	 * this function.
	 *
	 * @param url The URL that should be loaded into this ImageView.
	 * @param imageLoader ImageLoader that will be used to make the request.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader)
	{
		// The literal string "null" is treated as no URL, which shows the default image.
		mUrl = "null".equals(url) ? null: url;
		mImageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		loadImageIfNecessary(false);
	}
	
	

}
