// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of LikeUtils.like.
package com.lorlanix.listener.like;

import com.lorlanix.entity.Like;
import com.lorlanix.error.SocializeException;

public interface LikeAddListener {
	void onCreate(Like like);

	void onError(SocializeException error);

	void onCancel();
}
