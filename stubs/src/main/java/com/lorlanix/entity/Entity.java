// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): a thing people comment on and like, identified by its key.
package com.lorlanix.entity;

public class Entity {
	private final String key;
	private final String name;
	private final EntityStats entityStats;
	private final UserEntityStats userEntityStats;

	// A locally made entity carries no stats; EntityUtils.getEntity returns one that does.
	public Entity(String key, String name) {
		this(key, name, null, null);
	}

	public Entity(String key, String name, EntityStats entityStats, UserEntityStats userEntityStats) {
		this.key = key;
		this.name = name;
		this.entityStats = entityStats;
		this.userEntityStats = userEntityStats;
	}

	public static Entity newInstance(String key, String name) {
		return new Entity(key, name);
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public EntityStats getEntityStats() {
		return entityStats;
	}

	public UserEntityStats getUserEntityStats() {
		return userEntityStats;
	}
}
