package com.garmeza.callbacks.handlers;

import com.garmeza.sdk.callbacks.IInitializationCallback;

/**
 * Implementation of initialization callback.
 * 
 * InitCallBackHandler registers the 'IInitializationCallback' interface
 * object passed by the integrating application during initialization. If the
 * callback is not set, this class fails gracefully with a NULL check
 * 
 * 
 */
public class InitCallBackHandler {

	/**
	 * Initialization callback, used during init operations
	 */
	private IInitializationCallback initCallback = null;

	/**
	 * method registers callback
	 * 
	 * @param initCallback
	 */
	public void register(IInitializationCallback initCallback) {
		// Registering again replaces the previous callback. Passing null has the same effect as
		// unregister.
		this.initCallback = initCallback;
	}

	/**
	 * Does nothing when no callback is set, so init results that arrive before register or after
	 * unregister are lost.
	 */
	public void onInitSuccess() {
		if (initCallback != null) {
			initCallback.onInitSuccess();
		}
	}

	public void onInitFailure() {
		if (initCallback != null) {
			initCallback.onInitFailure();
		}
	}

	/**
	 * unregister callback
	 */
	public void unregister() {
		initCallback = null;
	}
}
