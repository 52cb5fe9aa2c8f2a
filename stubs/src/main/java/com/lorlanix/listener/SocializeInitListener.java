// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of Socialize.initAsync.
package com.lorlanix.listener;

import android.content.Context;

import com.lorlanix.android.ioc.IOCContainer;
import com.lorlanix.error.SocializeException;

public interface SocializeInitListener {
	void onInit(Context context, IOCContainer container);

	void onError(SocializeException error);
}
