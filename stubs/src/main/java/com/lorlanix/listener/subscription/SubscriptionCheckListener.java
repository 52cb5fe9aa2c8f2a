// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of SubscriptionUtils.isSubscribed.
package com.lorlanix.listener.subscription;

import com.lorlanix.entity.Subscription;
import com.lorlanix.error.SocializeException;

public interface SubscriptionCheckListener {
	void onSubscribed(Subscription subscription);

	void onNotSubscribed();

	void onError(SocializeException error);
}
