// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the current user
// and user look-ups. The SDK's profile screens are not part of the stand-in: the show* calls open nothing.
package com.lorlanix;

import android.app.Activity;
import android.content.Context;

import com.lorlanix.entity.User;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.user.UserGetListener;
import com.lorlanix.listener.user.UserSaveListener;
import com.lorlanix.ui.profile.UserSettings;

public final class UserUtils {
	private UserUtils() {
	}

	public static User getCurrentUser(Context context) throws SocializeException {
		return SocialStore.getCurrentUser();
	}

	public static void getUser(Context context, long id, UserGetListener listener) {
		User user = SocialStore.getUser(id);
		if (user != null) {
			SocialStore.post(() -> listener.onGet(user));
		} else {
			SocialStore.post(() -> listener.onError(new SocializeException("No user with id " + id)));
		}
	}

	// A copy: changes count once saveUserSettings stores them.
	public static UserSettings getUserSettings(Context context) throws SocializeException {
		return SocialStore.getUserSettings();
	}

	public static void saveUserSettings(Context context, UserSettings settings, UserSaveListener listener) {
		User user = SocialStore.saveUserSettings(settings);
		if (listener != null) {
			SocialStore.post(() -> listener.onUpdate(user));
		}
	}

	public static void showUserProfile(Activity activity, User user) {
	}

	public static void showUserSettingsForResult(Activity activity, int requestCode) {
	}
}
