package com.garmeza.callbacks;

import com.garmeza.callbacks.handlers.AchievementReachedHandler;
import com.garmeza.callbacks.handlers.GetSessionTokensCallbackHandler;
import com.garmeza.callbacks.handlers.InitCallBackHandler;

/**
 * Owns the engine's three callback handlers: init, achievement reached and session tokens. The
 * getters return null before register() and after destroyAllHandlers().
 */
public class LootiseCallbackManager {

	private InitCallBackHandler initCallBackHandler = null;
	private AchievementReachedHandler achievementReachedHandler = null;
	private GetSessionTokensCallbackHandler sessionTokensCallbackHandler = null;

	/**
	 * Creates the handlers, each with no listener registered yet.
	 */
	public void register() {
		initCallBackHandler = new InitCallBackHandler();
		achievementReachedHandler = new AchievementReachedHandler();
		sessionTokensCallbackHandler = new GetSessionTokensCallbackHandler();
	}

	/**
	 * Drops every listener and the handlers themselves.
	 */
	public void destroyAllHandlers() {
		if (initCallBackHandler != null) {
			initCallBackHandler.unregister();
			initCallBackHandler = null;
		}
		if (achievementReachedHandler != null) {
			achievementReachedHandler.unregister();
			achievementReachedHandler = null;
		}
		if (sessionTokensCallbackHandler != null) {
			sessionTokensCallbackHandler.unregister();
			sessionTokensCallbackHandler = null;
		}
	}

	public InitCallBackHandler getInitCallbackHanlder() {
		return initCallBackHandler;
	}

	public AchievementReachedHandler getAchievementReachedCBHandler() {
		return achievementReachedHandler;
	}

	public GetSessionTokensCallbackHandler getSessionTokensCBHandler() {
		return sessionTokensCallbackHandler;
	}
}
