package com.zaltato.client.android.constants;

/**
 * Addresses of the app's REST backend and the JSON keys of the user records sent to it.
 */
public class APIConstants {

	/**
	 * Base URL of the backend, always ending in "/". It is read once, when this class loads, from
	 * the system property zaltato.api.endpoint, so a test or the start command can point the app at
	 * a local server by setting the property before the app starts. Without the property the app
	 * talks to a server on this machine's loopback.
	 */
	public static final String API_ENDPOINT = readApiEndpoint();

	/**
	 * Each URL below ends where the caller appends a user id (USER_URL, WATCH_URL,
	 * SOCIAL_BEFRIEND_URL) or is used as it is (CHATTER_URL, NOTIFICATION_TRACKER).
	 */
	public static final String USER_URL = API_ENDPOINT + "user/";
	public static final String WATCH_URL = API_ENDPOINT + "watch/";
	public static final String SOCIAL_BEFRIEND_URL = API_ENDPOINT + "socialBefriend/";
	public static final String CHATTER_URL = API_ENDPOINT + "chatterTopics";
	public static final String NOTIFICATION_TRACKER = API_ENDPOINT + "notificationTracker";

	private static String readApiEndpoint() {
		String endpoint = System.getProperty("zaltato.api.endpoint", "http://127.0.0.1:8080/api/");
		if (!endpoint.endsWith("/")) {
			endpoint = endpoint + "/";
		}
		return endpoint;
	}

	/**
	 * Keys of the user fields sent to the backend. getValue() gives the key as it appears in the
	 * JSON; GENDER's key is also the one the Facebook and Google+ profiles use.
	 */
	public static enum APIJsonKeys {
		ACTION("action"),
		APID("apids"),
		CLIENT_APPLICATION_SETTINGS("clientApplicationSettings"),
		CLIENT_VERSION("clientVersion"),
		DEVICE_MODEL("deviceModel"),
		EMAIL_ADDRESS("emailAddress"),
		FB_EMAIL_ADDRESS("fbEmailAddress"),
		FB_ID("fbID"),
		FB_IMAGE_URL("fbImageUrl"),
		FIRST_NAME("firstName"),
		GENDER("gender"),
		LAST_NAME("lastName"),
		LOCALE("locale"),
		OS_VERSION("osVersion"),
		PREFERRED_EMAIL("preferredEmail"),
		REWARD_OPTIONS("rewardOptions"),
		SOURCE("source");

		String value;

		private APIJsonKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
