// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): linking the social
// account to Facebook. Nobody signs in here: nothing is ever linked and a link attempt reports an error.
package com.lorlanix.networks.facebook;

import android.app.Activity;

import com.lorlanix.SocialStore;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.SocializeAuthListener;

public final class FacebookUtils {
	private FacebookUtils() {
	}

	public static String getAccessToken(Activity activity) {
		return null;
	}

	public static boolean isLinkedForRead(Activity activity, String... permissions) {
		return false;
	}

	public static boolean isLinkedForWrite(Activity activity, String... permissions) {
		return false;
	}

	public static void linkForRead(Activity activity, String token, boolean verifyPermissions, SocializeAuthListener listener,
			String... permissions) {
		fail(listener);
	}

	public static void linkForWrite(Activity activity, String token, boolean verifyPermissions, SocializeAuthListener listener,
			String... permissions) {
		fail(listener);
	}

	public static void unlink(Activity activity) {
	}

	private static void fail(SocializeAuthListener listener) {
		SocialStore.post(() -> listener.onError(new SocializeException("No sign-in service is available")));
	}
}
