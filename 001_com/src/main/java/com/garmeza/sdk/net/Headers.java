package com.garmeza.sdk.net;

/**
 * Holds the HTTP header names for the app secret and the two session tokens.
 */
public final class Headers {
	public static final String APP_SECRET = "X-Garmeza-App-Secret";
	public static final String SESSION_TOKEN = "X-Garmeza-API-Session-Token";
	public static final String USER_TOKEN = "X-Garmeza-User-Session-Token";
}
