// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the current user's likes.
package com.lorlanix;

import android.app.Activity;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.Like;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.like.LikeAddListener;
import com.lorlanix.listener.like.LikeDeleteListener;

public final class LikeUtils {
	private LikeUtils() {
	}

	public static void like(Activity activity, Entity entity, LikeAddListener listener) {
		if (entity == null || entity.getKey() == null) {
			SocialStore.post(() -> listener.onError(new SocializeException("No entity to like")));
			return;
		}
		Like like = SocialStore.like(entity.getKey());
		SocialStore.post(() -> listener.onCreate(like));
	}

	public static void unlike(Activity activity, String key, LikeDeleteListener listener) {
		if (key != null && SocialStore.unlike(key)) {
			SocialStore.post(() -> listener.onDelete());
		} else {
			SocialStore.post(() -> listener.onError(new SocializeException("No like to delete")));
		}
	}
}
