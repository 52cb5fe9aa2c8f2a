// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of SubscriptionUtils.subscribe and unsubscribe.
package com.lorlanix.listener.subscription;

import com.lorlanix.entity.Subscription;
import com.lorlanix.error.SocializeException;

public interface SubscriptionResultListener {
	void onCreate(Subscription subscription);

	void onError(SocializeException error);
}
