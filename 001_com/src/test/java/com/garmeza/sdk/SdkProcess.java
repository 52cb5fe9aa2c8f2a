/*
 * Resets the native SDK's static state by reaching private static fields through reflection and
 * assigning public ones directly. fresh first stops the engine's command queue and Volley request
 * queue while they are still referenced. It then clears the pending command list, nulls or
 * restores the other fields, clears the data model's session fields and removes the three Garmeza
 * headers from the REST client. The test classes call it after starting the servers and after each
 * test, so each test begins with no engine instance and no session.
 */
package com.garmeza.sdk;

import com.android.volley.RequestQueue;
import com.garmeza.sdk.lootsiehybrid.GARMEZA_NOTIFICATION_CONFIGURATION;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.lootsiehybrid.sequences.AchievementReachedSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.InitSequence;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.netutil.NetworkCommandQueue;
import com.garmeza.sdk.utils.image.ImageCacheManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The native SDK keeps its state in statics, which a real process starts afresh but Robolectric keeps
 * from test to test. Putting them back to their start values lets the next Application's
 * Garmeza.init run its whole chain again, as on a new app start.
 */
public final class SdkProcess {

	private SdkProcess() {
	}

	/**
	 * Order matters: each queue is read and shut down before its field is set to null, because
	 * once the field is cleared nothing can reach the old queue to stop it.
	 */
	public static void fresh() {
		try {
			// Either queue can be null when init never ran, such as in a class's first call from
			// @BeforeClass.
			NetworkCommandQueue queue = (NetworkCommandQueue) get(GarmezaEngine.class, "runnableQueue");
			if (queue != null) {
				queue.finishQueue();
			}
			RequestQueue requests = (RequestQueue) get(GarmezaEngine.class, "mRequestQueue");
			if (requests != null) {
				requests.stop();
			}
			((List<?>) get(GarmezaEngine.class, "commandQueue")).clear();
			set(GarmezaEngine.class, "mRequestQueue", null);
			set(GarmezaEngine.class, "runnableQueue", null);
			set(GarmezaEngine.class, "commandThread", null);
			set(GarmezaEngine.class, "garmezaEngineInstance", null);
			set(GarmezaEngine.class, "sdkInitialized", false);
			set(GarmezaEngine.class, "achievementCB", null);
			set(GarmezaEngine.class, "garmezaActivityContext", null);
			set(GarmezaEngine.class, "locationStr", "");
			set(GarmezaEngine.class, "cacheDuration", 300);
			set(GarmezaEngine.class, "notificationConfiguration", GARMEZA_NOTIFICATION_CONFIGURATION.notify_to_rewardsPage);
			set(InitSequence.class, "locationJsonStr", null);
			set(AchievementReachedSequence.class, "notificationManager", null);
			set(GarmezaAccountManager.class, "account", null);
			set(DataModel.class, "networkStats", null);
			set(ImageCacheManager.class, "instance", null);
		} catch (ReflectiveOperationException e) {
			// A field that getDeclaredField cannot find, or cannot access, ends the test here as
			// an unchecked failure rather than letting it run on leftover state.
			throw new IllegalStateException(e);
		}
		// These are public static fields, so they are assigned directly; networkCacheEnabled goes
		// back to true rather than to null.
		DataModel.apiSessionToken = null;
		DataModel.userSessionToken = null;
		DataModel.app = null;
		DataModel.user = null;
		DataModel.userRewards = null;
		DataModel.networkCacheEnabled = true;
		// Drops the app secret and both session-token headers, so requests in the next test carry
		// none from this one.
		RestClient.removeHeader("X-Garmeza-App-Secret");
		RestClient.removeHeader("X-Garmeza-API-Session-Token");
		RestClient.removeHeader("X-Garmeza-User-Session-Token");
	}

	/**
	 * Reads a static field of any visibility; getDeclaredField sees only fields declared on that
	 * exact class, and null is the receiver for a static.
	 */
	private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Writes a static field the same way; a primitive such as sdkInitialized receives a boxed
	 * value, which Field.set unboxes.
	 */
	private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
