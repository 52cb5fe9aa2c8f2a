// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the service object
// Socialize.getSocialize returns, with the sign-in members the project calls.
package com.lorlanix;

import android.app.Activity;

import com.lorlanix.auth.AuthProviderType;
import com.lorlanix.listener.SocializeAuthListener;

public interface SocializeService {
	void authenticateForWrite(Activity activity, AuthProviderType type, SocializeAuthListener listener);

	boolean isAuthenticatedForRead(AuthProviderType type, String... permissions);

	boolean isAuthenticatedForWrite(AuthProviderType type, String... permissions);
}
