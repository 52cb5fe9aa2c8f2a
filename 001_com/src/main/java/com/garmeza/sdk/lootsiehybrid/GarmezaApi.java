package com.garmeza.sdk.lootsiehybrid;

/**
 * The rewards API endpoints. RestClient has no base URL of its own, so getUri() gives the full
 * address: BASE_API_URL followed by the endpoint's path. toString() is the constant's name, used
 * as the key of the network statistics and caches.
 */
public enum GarmezaApi {
	INIT_API_SESSION_URL("session"),
	SETTINGS_URL("settings"),
	SIGN_IN_GUEST_URL("user/session/guest"),
	USER_SESSION_EMAIL_ONLY_URL("user/session/email"),
	SIGN_OUT_URL("user/session"),
	INIT_APP_URL("app"),
	USER_ACHIEVEMENTS_URL("user/achievements"),
	USER_ACCOUNT_URL("user/account"),
	REWARD_URL("user/rewards"),
	USER_REWARD_EMAIL_REDEMPTION_URL("user/redemptions"),
	USER_LOCATION_URL("user/location"),
	USER_ACTIVITY_URL("user/activity");

	/**
	 * Base address of the API, ending in '/'. Set with the system property garmeza.api.base; the
	 * default is a server on this device's loopback.
	 */
	public static final String BASE_API_URL = withSlash(System.getProperty("garmeza.api.base", "http://127.0.0.1:8181/v1/"));

	private final String path;

	GarmezaApi(String path) {
		this.path = path;
	}

	public String getUri() {
		return BASE_API_URL + path;
	}

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
