// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the subscription kinds the project names.
package com.lorlanix.notifications;

public enum SubscriptionType {
	NEW_COMMENTS
}
