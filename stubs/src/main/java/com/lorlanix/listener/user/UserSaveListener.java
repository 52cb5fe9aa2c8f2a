// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of UserUtils.saveUserSettings.
package com.lorlanix.listener.user;

import com.lorlanix.entity.User;
import com.lorlanix.error.SocializeException;

public interface UserSaveListener {
	void onUpdate(User user);

	void onError(SocializeException error);
}
