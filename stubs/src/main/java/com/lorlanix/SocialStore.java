// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the service's data,
// kept in memory for the life of the process: one local current user, and entities by key with their
// comments, likes, views and subscriptions. Results reach the listeners on the main thread.
package com.lorlanix;

import android.os.Handler;
import android.os.Looper;

import com.lorlanix.entity.Comment;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;
import com.lorlanix.entity.Like;
import com.lorlanix.entity.User;
import com.lorlanix.entity.UserEntityStats;
import com.lorlanix.notifications.SubscriptionType;
import com.lorlanix.ui.profile.UserSettings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SocialStore {
	private static final long CURRENT_USER_ID = 1L;

	private static final class Record {
		final List<Comment> comments = new ArrayList<Comment>();
		final Set<SubscriptionType> subscriptions = EnumSet.noneOf(SubscriptionType.class);
		int likes;
		boolean likedByCurrentUser;
		int views;
	}

	private static final Map<String, Record> ENTITIES = new HashMap<String, Record>();
	private static final UserSettings SETTINGS = new UserSettings();

	private SocialStore() {
	}

	public static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	public static synchronized User getCurrentUser() {
		return new User(CURRENT_USER_ID, SETTINGS.getFirstName(), null);
	}

	// null when no user has this id.
	public static synchronized User getUser(long id) {
		return id == CURRENT_USER_ID ? getCurrentUser() : null;
	}

	public static synchronized UserSettings getUserSettings() {
		UserSettings copy = new UserSettings();
		copy.setFirstName(SETTINGS.getFirstName());
		copy.setLastName(SETTINGS.getLastName());
		copy.setMetaData(SETTINGS.getMetaData());
		return copy;
	}

	public static synchronized User saveUserSettings(UserSettings settings) {
		SETTINGS.setFirstName(settings.getFirstName());
		SETTINGS.setLastName(settings.getLastName());
		SETTINGS.setMetaData(settings.getMetaData());
		return getCurrentUser();
	}

	// A key seen for the first time starts an entity with no activity, as the service does for a new key.
	public static synchronized Entity getEntity(String key) {
		Record record = record(key);
		return new Entity(key, null, new EntityStats(record.comments.size(), record.likes, record.views),
				new UserEntityStats(record.likedByCurrentUser));
	}

	public static synchronized Comment addComment(String key, String text) {
		Comment comment = new Comment(key, CURRENT_USER_ID, text);
		record(key).comments.add(comment);
		return comment;
	}

	public static synchronized List<Comment> getComments(String key) {
		return new ArrayList<Comment>(record(key).comments);
	}

	// Liking twice counts once.
	public static synchronized Like like(String key) {
		Record record = record(key);
		if (!record.likedByCurrentUser) {
			record.likedByCurrentUser = true;
			record.likes++;
		}
		return new Like(key, CURRENT_USER_ID);
	}

	// false when the current user has no like on this entity.
	public static synchronized boolean unlike(String key) {
		Record record = ENTITIES.get(key);
		if (record == null || !record.likedByCurrentUser) {
			return false;
		}
		record.likedByCurrentUser = false;
		record.likes--;
		return true;
	}

	public static synchronized void view(String key) {
		record(key).views++;
	}

	public static synchronized void setSubscribed(String key, SubscriptionType type, boolean subscribed) {
		if (subscribed) {
			record(key).subscriptions.add(type);
		} else {
			record(key).subscriptions.remove(type);
		}
	}

	public static synchronized boolean isSubscribed(String key, SubscriptionType type) {
		Record record = ENTITIES.get(key);
		return record != null && record.subscriptions.contains(type);
	}

	private static Record record(String key) {
		Record record = ENTITIES.get(key);
		if (record == null) {
			record = new Record();
			ENTITIES.put(key, record);
		}
		return record;
	}
}
