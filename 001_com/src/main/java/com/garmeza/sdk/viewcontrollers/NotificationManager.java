/*
 * Shows banner popups at the top of the current activity's content view. Each showNotification
 * variant inflates a layout, fills in its text and colours, and hands it to showPopup. showPopup
 * reads the display size, wraps the popup in a RelativeLayout pinned to the top, adds that wrapper
 * to android.R.id.content, records both views in the two static queues and starts a bounce
 * animation. A delayed callback or a click then starts a slide-out animation, and when it ends
 * removePopup detaches the oldest queued pair. The queues and display sizes are static, so they
 * are shared by every instance, and the stored context must be an Activity by the time a
 * notification is shown.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GARMEZA_NOTIFICATION_CONFIGURATION;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.FontUtil;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BaseNotificationManager;

import java.util.ArrayList;

public class NotificationManager extends BaseNotificationManager
{
	private static String TAG = "Garmeza NotificationManager";
	private static final String ERROR_CONTEXTNOTACTIVITY = "The Context that you passed was not an Activity!";
	/**
	 * Parallel FIFO lists: entry i of mViewQueue is the popup placed inside entry i of
	 * mViewGroupQueue. Both are appended together on the UI thread and removed together in
	 * removePopup.
	 */
	private static ArrayList<View> mViewQueue = new ArrayList<View>();
	private static ArrayList<ViewGroup> mViewGroupQueue = new ArrayList<ViewGroup>();
	/**
	 * Overwritten by each showPopup, so new popups attach to the content view captured most
	 * recently.
	 */
	private static ViewGroup activityViewGroup = null;
	/**
	 * Rewritten from the display size on each showPopup call; mWidth sizes both the wrapper and
	 * the popup, and mHeight is only logged.
	 */
	static private int mWidth = 0;
	static private int mHeight = 0;

	/**
	 * The context can be any Context here, but showPopup throws IllegalArgumentException unless it
	 * is an Activity; updateContext replaces it later.
	 */
	public NotificationManager(Context ctx)
	{
		super();

		this.mContext = ctx;
	} 

	/**
	 * Formats only when debugLevel is above zero, so String.format costs nothing in normal runs;
	 * args must match the format specifiers.
	 */
	private static void DebugLog(String message, Object... args)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{
			String debugString = String.format(message, args);
			Logs.v(TAG, debugString);
		}
	}

	/**
	 * Display.getRectSize exists from API 11, and showPopup reaches this method only when SDK_INT
	 * is at least 11; the annotations let it compile against older targets.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	private static void getDisplayDimensions_HoneyComb(Display display)
	{
		Rect r = new Rect();
		display.getRectSize(r);

		mWidth = r.width();
		mHeight = r.height();
	}

	/**
	 * Always takes index 0 of both queues, and does nothing unless both are non-empty. The popup
	 * is removed from its wrapper only while it is shown, but the wrapper is detached from the
	 * content view either way, so no empty wrappers stay behind. Any exception is logged and
	 * swallowed.
	 */
	private static void removePopup()
	{
		try
		{
			DebugLog("removePopup: mViewQueue: %d mViewGroupQueue: %d", mViewQueue.size(), mViewGroupQueue.size());

			if ((mViewQueue.size() > 0) && (mViewGroupQueue.size() > 0))
			{
				ViewGroup mViewGroup = mViewGroupQueue.get(0);
				mViewGroupQueue.remove(0);
				View mViewDialog = mViewQueue.get(0);
				mViewQueue.remove(0);

				if ((mViewDialog != null) && mViewDialog.isShown()) 
					mViewGroup.removeView(mViewDialog);

				ViewGroup parent = (ViewGroup) mViewGroup.getParent();
				if (parent != null)
					parent.removeView(mViewGroup);
			}
		}
		catch (Exception e)
		{
			Logs.e(TAG, "PopupViewManager: removePopup: removeView: exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * A null context is logged and ignored, while a non-Activity context throws, because the
	 * window manager, findViewById and runOnUiThread all need an Activity.
	 */
	private static void showPopup(final Context ctx, final View pop, final View.OnClickListener listener)
	{
		if (ctx == null)
		{
			Logs.e(TAG, "showPopup: invalid context!");
			return;
		}

		if (!(ctx instanceof Activity))
		{
			throw new IllegalArgumentException(ERROR_CONTEXTNOTACTIVITY);
		}

		DebugLog("showPopup");

		// determine phone size
		Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();

		// Below API 11 the display size comes from the deprecated getWidth and getHeight calls
		// instead of getRectSize.
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			getDisplayDimensions_HoneyComb(display);
		}
		else
		{
			mWidth = display.getWidth();
			mHeight = display.getHeight();
		}

		activityViewGroup =  (ViewGroup) ((Activity)ctx).findViewById(android.R.id.content);

		if (GarmezaGlobals.debugLevel > 0)
		{		
			Logs.v(TAG, "NotificationManager: showPopup: activityViewGroup: " + activityViewGroup.toString());
			Logs.v(TAG, "NotificationManager: showPopup: activity: " + ((Activity)ctx).getTitle());
			Logs.v(TAG, "NotificationManager: showPopup: width: " + mWidth + " height: " + mHeight);

			if(activityViewGroup instanceof RelativeLayout) 
				Logs.v(TAG, "NotificationManager: showPopup: activity: instanceof RelativeLayout");
			else if(activityViewGroup instanceof TableLayout)
				Logs.v(TAG, "NotificationManager: showPopup: activity: instanceof TableLayout");
			else if(activityViewGroup instanceof LinearLayout)
				Logs.v(TAG, "NotificationManager: showPopup: activity: instanceof LinearLayout");
			else if(activityViewGroup instanceof FrameLayout)
				Logs.v(TAG, "NotificationManager: showPopup: activity: instanceof FrameLayout");
		}

		// slide the popup view out when it is dismissed
		final Animation animDisappear = AnimationUtils.loadAnimation(ctx, RUtil.getAnim(ctx, "com_garmeza_slide_out_top"));

		// When the slide-out finishes, the oldest queued pair is removed. That pair belongs to
		// this popup when it is the only one queued.
		animDisappear.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				DebugLog("animationListener: onAnimationEnd");
				removePopup();
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				DebugLog("animationListener: onAnimationRepeat");
			}

			@Override
			public void onAnimationStart(Animation animation) 
			{
				DebugLog("animationListener: onAnimationStart");
			}
		});

		// If a popup is already queued, removal of the oldest one is handed to runOnUiThread
		// before the add below. That keeps the removal ahead of the add, whether both run at once
		// on the UI thread or are posted from another thread.
		if (mViewQueue.size() > 0)
		{
			((Activity)ctx).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DebugLog("NotificationManager: removeView:");
					removePopup();
				}
			});
		}

		try
		{
			((Activity)ctx).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// add the popup to the activity's content view
						DebugLog("showPopup: addView: mWidth: %d", mWidth);

						// The wrapper is mWidth wide, wraps its content in height and is pinned to
						// the top, left and right of the parent; the same params are reused when
						// it is added to the content view.
						RelativeLayout mViewGroup = new RelativeLayout(ctx);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						mViewGroup.setLayoutParams(params);

						RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramsView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						paramsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						paramsView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						pop.setLayoutParams(paramsView);

						// The minimum width keeps the popup at the full display width even when
						// its contents are narrower.
						pop.setMinimumWidth(mWidth);

						mViewGroup.addView(pop);

						activityViewGroup.addView(mViewGroup, params);

						// add it to the list
						mViewGroupQueue.add(mViewGroup);
						mViewQueue.add(pop);

						// bounce the popup view
						final Animation bounceAnim = AnimationUtils.loadAnimation(ctx, RUtil.getAnim(ctx, "com_garmeza_bounce"));
						pop.startAnimation(bounceAnim);
					}
					catch (Exception e)
					{
						Logs.e(TAG, "NotificationManager: showPopup: addView: exception: " + e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			Logs.e(TAG, "NotificationManager: showPopup: addView: exception: " + e.getMessage());
			e.printStackTrace();
		}

		// set handler to dismiss after 3 seconds
		final Handler handler = new Handler();

		// new Handler() binds to the calling thread's Looper, so showPopup must be called on a
		// thread that has one, such as the UI thread. The getParent check skips the slide-out when
		// the popup was already removed, for example by a newer popup.
		final Runnable animDisappearCallback = new Runnable()
		{
			@Override
			public void run()
			{
				((Activity)ctx).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (pop.getParent() != null)
						{
							pop.startAnimation(animDisappear);
						}
					}
				});
			}
		};

		handler.postDelayed(animDisappearCallback, 3000);

		try
		{
			// The caller's listener runs first, then the pending timeout is cancelled so the
			// slide-out is not started a second time by the timer.
			pop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (GarmezaGlobals.debugLevel > 0)
					{	
						Logs.v(TAG, "NotificationManager: showPopup: onClick");
					}

					if (listener != null)
					{
						listener.onClick(v);
					}

					handler.removeCallbacks(animDisappearCallback);

					if (pop.getParent() != null)
					{
						pop.startAnimation(animDisappear);
					}
				}
			});
		}
		catch (Exception e)
		{
			Logs.e(TAG, "NotificationManager: showPopup: setOnClickListener: exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the points line from rewardedPoints, so 25 gives "You've earned 25 Garmeza Points".
	 * Missing image, title or text views are logged and skipped. A click opens the rewards page
	 * using the engine's activity context rather than mContext.
	 */
	@Override
	public void showNotification(Achievement achievement, final int rewardedPoints)
	{
		DebugLog("showNotification: achievement: %s", achievement.name);

		View achievementDialog = LayoutInflater.from(mContext).inflate(RUtil.getLayoutId(mContext, "com_garmeza_notification"), null);            


		// apply the font to the inflated layout
		FontUtil.applyFont(achievementDialog, mContext);

		ImageView leftImage = (ImageView) achievementDialog.findViewById(RUtil.getId(mContext, "ianLeftImage"));

		if (leftImage != null)
		{
			leftImage.setBackgroundColor(DataModel.app.background_color);
		}
		else
		{
			Logs.e(TAG, "showNotification: ianLeftImage not found!");
		}

		TextView titleView = (TextView)achievementDialog.findViewById(RUtil.getId(mContext, "title"));

		if (titleView != null)
		{
			titleView.setText("You've earned " + rewardedPoints + " Garmeza Points");
			titleView.setTextColor(DataModel.app.text_color);
		}
		else
		{
			Logs.e(TAG, "showNotification: ian title not found!");
		}

		// Logging of screen density and size only; nothing here changes the layout.
		if (GarmezaGlobals.debugLevel > 0)
		{
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			int dpi = metrics.densityDpi;

			switch (dpi)
			{
				case DisplayMetrics.DENSITY_HIGH:
					Logs.v(TAG, "showNotification: high density screen");
					break;
				case DisplayMetrics.DENSITY_LOW:
					Logs.v(TAG, "showNotification: low density screen");
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					Logs.v(TAG, "showNotification: medium density screen");
					break;
				default:
					break;
			}		
			Configuration config = Resources.getSystem().getConfiguration();

			if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				Logs.v(TAG, "showNotification: screen layout size XLARGE");
			}
			else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				Logs.v(TAG, "showNotification: screen layout size LARGE");
			}
			else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				Logs.v(TAG, "showNotification: screen layout size NORMAL");
			}
			else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				Logs.v(TAG, "showNotification: screen layout size SMALL");
			}
		}

		mContext.getResources();

		TextView textView = (TextView)achievementDialog.findViewById(RUtil.getId(mContext, "text"));

		if (textView != null)
		{
			textView.setVisibility(View.VISIBLE);
			textView.setText(achievement.name);
			textView.setTextColor(DataModel.app.text_color);
			// The cast requires the text view's parent in the layout to be a LinearLayout;
			// setMargins takes pixels, so the top margin is 10 px.
			LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
			mParams.setMargins(0, 10, 0, 0);
			textView.setLayoutParams(mParams);
		}
		else
		{
			Logs.e(TAG, "showNotification: ian text not found!");
		}

		showPopup(mContext, achievementDialog, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DebugLog("showPopup: OnClickListener");
				GarmezaEngine.getInstance().getCallback().onGarmezaBarExpanded();
				GarmezaEngine.showRewardsPage((Activity)GarmezaEngine.getInstance().getActivityContext());
			}
		});
	}

	/**
	 * Unlike the achievement variant, the title and text views are used without null checks, so
	 * the layout must contain both ids. A click starts GarmezaPageBorderActivity with the
	 * configuration's toString() value as an extra.
	 */
	@Override
	public void showNotification(String title, String subtitle) 
	{
		DebugLog("showNotification: title: %s message: %s", title, subtitle);

		View notificationView = LayoutInflater.from(mContext).inflate(RUtil.getLayoutId(mContext, "com_garmeza_notification"), null);

		// apply the font to the inflated layout
		FontUtil.applyFont(notificationView, mContext);

		TextView mTvTitle = (TextView) notificationView.findViewById(RUtil.getId(mContext, "title"));
		mTvTitle.setText(title);

		TextView mTvText = (TextView) notificationView.findViewById(RUtil.getId(mContext, "text"));
		mTvText.setVisibility(View.VISIBLE);
		mTvText.setText(subtitle);
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)mTvText.getLayoutParams();
		mParams.setMargins(0, 10, 0, 0);
		mTvText.setLayoutParams(mParams);

		showPopup(mContext, notificationView, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DebugLog("showPopup: OnClickListener");
				GarmezaEngine.getInstance().getCallback().onGarmezaBarExpanded();

				GARMEZA_NOTIFICATION_CONFIGURATION config = GarmezaEngine.getInstance().getNotificationConfiguration();
				DebugLog("showPopup: OnClickListener: GARMEZA_NOTIFICATION_CONFIGURATION: %s", config.toString());

				Intent intent = new Intent(mContext, GarmezaPageBorderActivity.class);
				intent.putExtra("GARMEZA_NOTIFICATION_CONFIGURATION", config.toString());

				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Later notifications inflate with, and attach to, this context, so it must be an Activity
	 * before the next showNotification.
	 */
	@Override
	public void updateContext(Context context)
	{
		this.mContext = context;
	}

}
