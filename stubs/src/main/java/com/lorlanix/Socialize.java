// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): start-up and the
// sign-in service. Start-up always works (the data is local); nobody signs in.
package com.lorlanix;

import android.app.Activity;
import android.content.Context;

import com.lorlanix.android.ioc.IOCContainer;
import com.lorlanix.auth.AuthProviderType;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.SocializeAuthListener;
import com.lorlanix.listener.SocializeInitListener;

public final class Socialize {
	private static final IOCContainer CONTAINER = new IOCContainer();

	private static final SocializeService SERVICE = new SocializeService() {
		@Override
		public void authenticateForWrite(Activity activity, AuthProviderType type, SocializeAuthListener listener) {
			SocialStore.post(() -> listener.onError(new SocializeException("No sign-in service is available")));
		}

		@Override
		public boolean isAuthenticatedForRead(AuthProviderType type, String... permissions) {
			return false;
		}

		@Override
		public boolean isAuthenticatedForWrite(AuthProviderType type, String... permissions) {
			return false;
		}
	};

	private Socialize() {
	}

	public static void initAsync(Context context, SocializeInitListener listener) {
		SocialStore.post(() -> listener.onInit(context, CONTAINER));
	}

	public static SocializeService getSocialize() {
		return SERVICE;
	}
}
