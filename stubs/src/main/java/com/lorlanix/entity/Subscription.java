// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): a subscription to an entity (the project only passes it around).
package com.lorlanix.entity;

import com.lorlanix.notifications.SubscriptionType;

public class Subscription {
	private final String entityKey;
	private final SubscriptionType type;
	private final boolean subscribed;

	public Subscription(String entityKey, SubscriptionType type, boolean subscribed) {
		this.entityKey = entityKey;
		this.type = type;
		this.subscribed = subscribed;
	}
}
