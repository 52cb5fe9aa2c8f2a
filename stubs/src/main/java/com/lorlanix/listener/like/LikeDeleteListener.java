// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of LikeUtils.unlike.
package com.lorlanix.listener.like;

import com.lorlanix.error.SocializeException;

public interface LikeDeleteListener {
	void onDelete();

	void onError(SocializeException error);
}
