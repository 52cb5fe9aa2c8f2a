// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the current user's
// subscriptions to entities, per entity and subscription type. A null listener is allowed.
package com.lorlanix;

import android.app.Activity;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.Subscription;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.subscription.SubscriptionCheckListener;
import com.lorlanix.listener.subscription.SubscriptionResultListener;
import com.lorlanix.notifications.SubscriptionType;

public final class SubscriptionUtils {
	private SubscriptionUtils() {
	}

	public static void subscribe(Activity activity, Entity entity, SubscriptionType type, SubscriptionResultListener listener) {
		set(entity, type, true, listener);
	}

	public static void unsubscribe(Activity activity, Entity entity, SubscriptionType type, SubscriptionResultListener listener) {
		set(entity, type, false, listener);
	}

	public static void isSubscribed(Activity activity, Entity entity, SubscriptionType type, SubscriptionCheckListener listener) {
		if (entity == null || entity.getKey() == null) {
			SocialStore.post(() -> listener.onError(new SocializeException("No entity")));
		} else if (SocialStore.isSubscribed(entity.getKey(), type)) {
			Subscription subscription = new Subscription(entity.getKey(), type, true);
			SocialStore.post(() -> listener.onSubscribed(subscription));
		} else {
			SocialStore.post(() -> listener.onNotSubscribed());
		}
	}

	private static void set(Entity entity, SubscriptionType type, boolean subscribed, SubscriptionResultListener listener) {
		if (entity == null || entity.getKey() == null) {
			if (listener != null) {
				SocialStore.post(() -> listener.onError(new SocializeException("No entity")));
			}
			return;
		}
		SocialStore.setSubscribed(entity.getKey(), type, subscribed);
		if (listener != null) {
			Subscription subscription = new Subscription(entity.getKey(), type, subscribed);
			SocialStore.post(() -> listener.onCreate(subscription));
		}
	}
}
