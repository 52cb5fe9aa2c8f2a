/*
 * Bundles one on-demand network request as a single value: a command type from a fixed set of two,
 * an achievement id and a callback, all public and changeable after construction.
 */
package com.garmeza.sdk.netutil;

import android.annotation.SuppressLint;

import com.garmeza.sdk.callbacks.IAchievementReached;

public class NetworkCommand {

	/**
	 * These are the list of COMMAND TYPES that we will allow for on demand network requests
	 */
	public static enum GARMEZA_COMMAND_TYPE {
        ACHIEVEMENT_REACHED, SESSION_METRIC;
        
        /**
         * Keeps the first character of the constant name and lower-cases the rest, so
         * ACHIEVEMENT_REACHED prints as Achievement_reached; toLowerCase uses the default locale,
         * which the annotation tells lint to accept.
         */
        @SuppressLint("DefaultLocale")
		@Override
        public String toString() {
        	String labelstr = super.toString();
        	return labelstr.substring(0, 1) + labelstr.substring(1).toLowerCase();
        }
    }
	
	public GARMEZA_COMMAND_TYPE commandType = null;
	public String achievementId = null;
	public IAchievementReached callback = null;

	public NetworkCommand(GARMEZA_COMMAND_TYPE commandType,
			String achievementId, IAchievementReached callback) {
		super();
		this.commandType = commandType;
		this.achievementId = achievementId;
		this.callback = callback;
	}
	
}
