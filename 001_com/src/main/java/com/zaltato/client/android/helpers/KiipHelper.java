package com.zaltato.client.android.helpers;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import me.kiip.sdk.Kiip;

/**
 * Kiip rewards. ZaltatoApplication loads this class by name, calls the static getinstance() and
 * then initializeKiipManager(Application) on the result.
 */
public enum KiipHelper {

	INSTANCE;

	private static final String TAG = "KiipHelper";

	private Application application;

	public static KiipHelper getinstance() {
		return INSTANCE;
	}

	public void initializeKiipManager(Application application) {
		this.application = application;
		Kiip.getInstance();
		Log.d(TAG, "Kiip manager initialized");
	}

	/**
	 * Saves a moment of the given value for the user and reports on the main thread whether it
	 * brought a reward. The Kiip SDK here has no reward network (see me.kiip.sdk.Kiip), so a
	 * moment never brings a Poptart: the callback gets onFinished with none, and callers move on
	 * to their next reward vendor. Before initializeKiipManager the callback gets onFailed.
	 */
	public void submitScoreToLeaderBoard(Context context, String email, String momentId, double value,
			final Kiip.Callback callback) {
		Log.d(TAG, "moment " + momentId + " value " + value);
		if (callback == null) {
			return;
		}
		final Kiip kiip = Kiip.getInstance();
		final boolean initialized = application != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (initialized) {
					callback.onFinished(kiip, null);
				} else {
					callback.onFailed(kiip, new IllegalStateException("Kiip manager not initialized"));
				}
			}
		});
	}
}
