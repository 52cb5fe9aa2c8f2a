// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): its push alerts.
// The stand-in sends none, so no broadcast is one of them.
package com.lorlanix;

import android.content.Context;
import android.content.Intent;

public final class SmartAlertUtils {
	private SmartAlertUtils() {
	}

	public static boolean handleBroadcastIntent(Context context, Intent intent) {
		return false;
	}
}
