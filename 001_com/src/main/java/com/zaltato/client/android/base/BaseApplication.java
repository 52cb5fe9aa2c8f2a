package com.zaltato.client.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AndroidRuntimeException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages the detection of application activity state, tracking
 * activity state but not requiring activity lifecycle subclassing.
 * This class will be instantiated inside of a class derived from
 * Application in Manifest.xml,
 */
public class BaseApplication extends Application {
	protected static final String TAG = "Lifecycle";

	private static final boolean DEBUG = false;

	/**
	 * Screen off pauses the app immediately, without the DELAY grace period used for activity
	 * switches.
	 */
	public class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (mActive) {
					mActive = false;
					performPause();
				}
			}

		}
	}

	/**
	 * Handler used to detect sleep.
	 */
	private Handler mMainThreadHandler;

	/**
	 * Used in detecting the calling of the lifecycle methods.
	 */
	private boolean mCalled;

	/**
	 * Whether any {@link Activity} in this {@link Application} has been running
	 * in the last 500 milliseconds.
	 */
	private boolean mActive = false;

	/**
	 * Whether any {@link Activity} in this {@link Application} has been started
	 * in the last 500 milliseconds.
	 */
	private boolean mStarted = false;

	/**
	 * Keeps track of the stack of {@link Activity} instances.
	 */
	private Map<Integer, WeakReference<Activity>> mActivityMap;

	/**
	 * Last {@link Activity} instance on the stack whose
	 * {@link Activity#onStart()} method was called.
	 */
	private int mTopActivity;

	/**
	 * Last-called orientation
	 */
	private int mOrientation;

	/**
	 * Called when the application is created.
	 */
	public void onCreate() {
		// Created on the main thread here, so mPauseRunnable always runs there.
		mMainThreadHandler = new Handler();
		mActivityMap = new HashMap<Integer, WeakReference<Activity>>();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(new ScreenReceiver(), filter);
	}

	/**
	 * Called when the application is gaining user focus: either creating or
	 * resuming.
	 */
	public void onStart() {
		// Each on* hook sets mCalled; the matching perform* method clears it first and throws if
		// an override never called super.
		mCalled = true;
	}

	/**
	 * Called when the application has regained user focus.
	 */
	public void onResume() {
		mCalled = true;
	}

	/**
	 * Called when the application is losing user focus: either pausing or
	 * destroying.
	 */
	public void onPause() {
		mCalled = true;
	}

	/**
	 * Called when the application is stopped.
	 */
	public void onStop() {
		mCalled = true;
	}

	/**
	 * Called when the application is destroyed.
	 */
	public void onDestroy() {
		mCalled = true;
	}

	/**
	 * Determines whether the app still has running activities.
	 */
	private boolean isRunning() {
		// Entries whose activity was garbage-collected without onDestroy are dropped first, so
		// they do not count as running.
		pruneMap(mActivityMap);
		return (mActivityMap.size() > 0);
	}

	private void pruneMap(Map<Integer, WeakReference<Activity>> aMap) {
		// Removal goes through the iterator to avoid ConcurrentModificationException while walking
		// the key set.
		Iterator<Integer> iterator = aMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer i = iterator.next();
			if (aMap.get(i).get() == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Performs teardown of the application, calling {@link #onDestroy()}.
	 */
	private void performDestroy() {
		mCalled = false;
		onDestroy();
		if (!mCalled) {
			throw new SuperNotCalledException("Application "
					+ getClass().toString()
					+ " did not call through to super.onDestroy()");
		}
	}

	/**
	 * 
	 * Performs the application lifecycle initialization by triggering the
	 * {@link BaseApplication#onStart()} method.
	 */
	private void performStart() {
		mCalled = false;
		onStart();
		if (!mCalled) {
			throw new SuperNotCalledException("Application "
					+ getClass().toString()
					+ " did not call through to super.onStart()");
		}
	}

	/**
	 * Performs the resumption of the application, calling
	 * {@link BaseApplication#onResume()}.
	 */
	private void performResume() {
		mCalled = false;

		onResume();

		if (!mCalled) {
			throw new SuperNotCalledException("Application "
					+ getClass().toString()
					+ " did not call through to super.onResume()");
		}

	}

	/**
	 * Performs the pause of the application, calling
	 * {@link BaseApplication#onPause()}.
	 */
	private void performPause() {
		mCalled = false;
		onPause();

		if (!mCalled) {
			throw new SuperNotCalledException("Application "
					+ getClass().toString()
					+ " did not call through to super.onPause()");
		}
	}

	/**
	 * Performs the halting of the application, calling
	 * {@link BaseApplication#onStop()}.
	 */
	private void performStop() {
		mCalled = false;

		onStop();

		if (!mCalled) {
			throw new SuperNotCalledException("Application "
					+ getClass().toString()
					+ " did not call through to super.onStop()");
		}
	}

	/**
	 * Hook inserted into the {@link Activity} onCreate(Bundle) method.
	 * 
	 * @param aActivity
	 *            the {@link Activity} being created
	 */
	protected void onActivityCreate(Activity aActivity) {
		// Activities are keyed by hashCode, so a second create with an equal hash code throws.
		if (mActivityMap.containsKey(aActivity.hashCode())) {
			throw new RuntimeException("Creating duplicate activity");
		}
		mActivityMap.put(aActivity.hashCode(), new WeakReference<Activity>(
				aActivity));
	}

	/**
	 * A delay used to avoid pausing the application when a rapid transition
	 * between Activities is made.
	 */
	private static final int DELAY = 500;

	/**
	 * Called when the {@link Activity} starts, triggered within
	 * {@link Activity#onStart()}.
	 * 
	 * @param aActivity
	 *            the {@link Activity} that is starting
	 */
	protected void onActivityStart(Activity aActivity) {
		int lastOrientation = mOrientation;
		// remember the most recently started Activity
		mTopActivity = aActivity.hashCode();
		mOrientation = getResources().getConfiguration().orientation;
		if (mStarted && lastOrientation != mOrientation) {
			onDidChangeOrientation(lastOrientation);
		}
		// performStart runs only on the not-started to started transition, not for each activity.
		if (!mStarted) {
			mStarted = true;
			performStart();
		}
	}

	/**
	 * Called when the {@link Activity} resumes, triggered within
	 * {@link Activity#onResume()}.
	 * 
	 * @param aActivity
	 *            the {@link Activity} that is resuming
	 */
	protected void onActivityResume(Activity aActivity) {

		// performResume runs only when the app was inactive, and any pause scheduled by the
		// previous activity is cancelled.
		if (!mActive) {
			mActive = true;
			performResume();
		}

		// cancel any pause request
		mMainThreadHandler.removeCallbacks(mPauseRunnable);
	}

	/**
	 * Called when the {@link Activity} pauses, triggered within
	 * {@link Activity#onPause()}.
	 * 
	 * @param aActivity
	 *            the {@link Activity} that is pausing
	 */
	protected void onActivityPause(Activity aActivity) {
		// give other activities some time to resume() before determining that
		// the app has truly gone inactive.
		if (mActive) {
			// The pause is deferred by DELAY. For example, A pauses at 0 ms and B resumes at 120
			// ms: the runnable is removed and no pause happens.
			mMainThreadHandler.postDelayed(mPauseRunnable, DELAY);
		}
	}

	/**
	 * Called when the {@link Activity} stops, triggered within
	 * {@link Activity#onStop()}.
	 * 
	 * @param aActivity
	 *            the {@link Activity} that is stopping
	 */
	protected void onActivityStop(Activity aActivity) {

		// cancel any pause request
		mMainThreadHandler.removeCallbacks(mPauseRunnable);

		// a configuration change recreates the activity; the app keeps running
		if (aActivity.isChangingConfigurations()) {
			int newOrientation = getResources().getConfiguration().orientation;
			if (newOrientation != mOrientation) {
				onWillChangeOrientation(newOrientation);
			}
			return;
		}

		// stopped only when truly stopped, otherwise it's still running
		if (mStarted && mTopActivity == aActivity.hashCode()) {
			mStarted = false;
			if (mActive) {
				mActive = false;
				performPause();
			}
			performStop();
		}
	}

	/**
	 * Called when the {@link Activity} is destroyed, triggered within
	 * {@link Activity#onDestroy()}.
	 * 
	 * @param aActivity
	 *            the {@link Activity} that is being destroyed
	 */
	protected void onActivityDestroy(Activity aActivity) {
		// Destroying an activity that was never registered under its hashCode throws.
		if (!mActivityMap.containsKey(aActivity.hashCode())) {
			throw new RuntimeException("Destroying nonexistent activity");
		}

		mActivityMap.remove(aActivity.hashCode());

	}

	/**
	 * Pauses the application if no {@link Activity} resumed within the delay.
	 */
	private final Runnable mPauseRunnable = new Runnable() {
		public void run() {
			// This is rechecked because a screen-off or stop may already have paused the app.
			if (mActive) {
				mActive = false;
				performPause();
			}
		}
	};

	final class SuperNotCalledException extends AndroidRuntimeException {

		private static final long serialVersionUID = 5327278023630034025L;

		public SuperNotCalledException(String name) {
			super(name);
		}
	}

	/**
	 * Let subclasses know that orientation has changed.
	 */
	public void onDidChangeOrientation(int oldOrientation) {
		// These set mCalled too, but no perform* method calls them.
		mCalled = true;
	}

	/**
	 * Let subclasses know that orientation is about to change.
	 */
	public void onWillChangeOrientation(int newOrientation) {
		mCalled = true;
	}

}
