// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): entity look-up with
// its counts and the current user's like.
package com.lorlanix;

import android.app.Activity;

import com.lorlanix.entity.Entity;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.entity.EntityGetListener;

public final class EntityUtils {
	private EntityUtils() {
	}

	public static void getEntity(Activity activity, String key, EntityGetListener listener) {
		if (key == null) {
			SocialStore.post(() -> listener.onError(new SocializeException("No entity key")));
			return;
		}
		Entity entity = SocialStore.getEntity(key);
		SocialStore.post(() -> listener.onGet(entity));
	}
}
