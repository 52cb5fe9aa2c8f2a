// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of a sign-in or account link.
package com.lorlanix.listener;

import com.lorlanix.api.SocializeSession;
import com.lorlanix.error.SocializeException;

public interface SocializeAuthListener {
	void onAuthSuccess(SocializeSession session);

	void onAuthFail(SocializeException error);

	void onError(SocializeException error);

	void onCancel();
}
