/*
 * Holds at most one IGetSessionTokens listener and relays token success, with its ad session id,
 * or failure to it; with no listener registered, both events are dropped.
 */
package com.garmeza.callbacks.handlers;

import com.garmeza.sdk.callbacks.IGetSessionTokens;

public class GetSessionTokensCallbackHandler {

	/**
	 * Session tokens callback
	 */
	private IGetSessionTokens callback = null;

	/**
	 * method registers callback
	 * 
	 * @param callback
	 */
	public void register(IGetSessionTokens callback) {
		// Replaces any earlier listener.
		this.callback = callback;
	}

	public void onGarmezaGetSessionTokensSucess(final String adSessionId) {
		if (callback != null) {
			callback.onGarmezaGetSessionTokensSucess(adSessionId);
		}
	}

	public void onGarmezaGetSessionTokensFailed() {
		if (callback != null) {
			callback.onGarmezaGetSessionTokensFailed();
		}
	}

	/**
	 * unregister callback
	 */
	public void unregister() {
		callback = null;
	}

}
