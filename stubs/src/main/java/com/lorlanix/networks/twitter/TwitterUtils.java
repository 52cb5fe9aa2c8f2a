// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the Twitter link.
// Nobody signs in here, so nothing is ever linked.
package com.lorlanix.networks.twitter;

import android.app.Activity;

public final class TwitterUtils {
	private TwitterUtils() {
	}

	public static boolean isLinked(Activity activity) {
		return false;
	}

	public static void unlink(Activity activity) {
	}
}
