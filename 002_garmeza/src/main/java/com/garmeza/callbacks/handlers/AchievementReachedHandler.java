/*
 * Holds at most one IAchievementReached listener and forwards failure, success, bar-close and
 * bar-expand events to it. While none is registered, each event is dropped without error. Only
 * failure and success are traced through sequence logging.
 */
package com.garmeza.callbacks.handlers;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class AchievementReachedHandler {

	private static final String TAG = "AchievementReachedHandler";

	IAchievementReached callback = null;

	/**
	 * Replaces any earlier listener; passing null has the same effect as unregister().
	 */
	public void register(IAchievementReached callBack) {
		this.callback = callBack;
	}

	public void onfail() {
		if (GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "achievementFailed <-----");
		}
		if (callback != null)
			callback.onGarmezaFailed();
	}

	public void onclose() {
		if (callback != null)
			callback.onGarmezaBarClosed();
	}

	public void onexpand() {
		if (callback != null)
			callback.onGarmezaBarExpanded();
	}

	public void onSucess() {
		if (GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "achievementConfirmed <-----");
		}

		if (callback != null)
			callback.onGarmezaSuccess();

	}

	public void unregister() {
		callback = null;
	}

}
