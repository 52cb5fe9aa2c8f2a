/*
 * Watch toggle button: a frame holding a progress spinner beneath an image whose drawable shows
 * the current watched state. A click starts a background task that asks the registered
 * ToggleCallbacks to switch to the opposite state for the stored user id. While the task runs, the
 * image is hidden and the spinner is shown. When it finishes, the watched flag flips only on
 * success, the views are restored, the callbacks hear the outcome and the image is redrawn.
 * Callers set the initial state with setIsWatched, and set the callbacks and user id before the
 * first click.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltato.client.android.R;

public class NotificationButton extends FrameLayout {

	// =============================================================================
	// Private static constants
	// =============================================================================

	private static final int NOT_WATCHED_RES_ID = R.drawable.notification_button_normal;
	private static final int WATCHED_RES_ID = R.drawable.notification_button_enabled;

	// =============================================================================
	// Private members
	// =============================================================================

	private ImageView button;
	private ProgressBar progressBar;
	/**
	 * Current watched state, set directly by setIsWatched and flipped only after a toggle that
	 * reports success.
	 */
	private boolean watch = false;

	private String watchUserId;

	private ToggleCallbacks toggleCallbacks;

	// =============================================================================
	// Public constructor
	// =============================================================================

	public NotificationButton(Context context) {
		super(context);
		init(context);
	}

	public NotificationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NotificationButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	// =============================================================================
	// Init
	// =============================================================================

	private void init(Context context) {

		// add progressbar
		progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressBar.setVisibility(View.GONE);

		// add image
		button = new ImageView(context);
		button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Must come after the image is created because it sets the drawable on it. With watch
		// still false, the normal drawable shows first.
		updateButtonBackground();
		button.setOnClickListener(toggleClickListener);

		// Added in this order so the image lies above the spinner in the frame.
		addView(progressBar);
		addView(button);
	}

	// =============================================================================
	// Life cycle
	// =============================================================================

	private void updateButtonBackground() {
		button.setImageResource(watch ? WATCHED_RES_ID : NOT_WATCHED_RES_ID);
	}

	public void setIsWatched(boolean watched) {
		this.watch = watched;
		updateButtonBackground();
	}

	public void setToggleCallbacks(ToggleCallbacks callbacks) {
		this.toggleCallbacks = callbacks;
	}

	public void setWatchUserId(String userId) {
		this.watchUserId = userId;
	}

	// =============================================================================
	// Inner classes
	// =============================================================================

	private OnClickListener toggleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new task per click, since an AsyncTask instance can execute only once.
			AsyncToggleTask task = new AsyncToggleTask();
			task.execute();
		}
	};

	private class AsyncToggleTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread, so toggle may block. It asks for the opposite of the current
			// state. With no callbacks the result is false and nothing changes.
			return toggleCallbacks != null ? toggleCallbacks.toggle(!watch, watchUserId) : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// update isWatched
			if (result)
				watch = !watch;

			// restore image/progress bar visibility
			button.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			// callback
			if (toggleCallbacks != null)
				toggleCallbacks.onPostToggled(result, watch);

			// update background
			updateButtonBackground();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// hide image, show progress bar
			button.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			if (toggleCallbacks != null)
				toggleCallbacks.onPreToggled();
		}

	};

	/**
	 * toggle runs on a background thread and returns true when the change took effect.
	 * onPreToggled and onPostToggled run on the UI thread. In onPostToggled, newState is the
	 * watched value after the update, so it is unchanged on failure.
	 */
	public interface ToggleCallbacks {
		boolean toggle(boolean newState,String userId);
		void onPreToggled();
		void onPostToggled(boolean result, boolean newState);
	}
}
