// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): a like of an entity (the project only passes it around).
package com.lorlanix.entity;

public class Like {
	private final String entityKey;
	private final Long userId;

	public Like(String entityKey, Long userId) {
		this.entityKey = entityKey;
		this.userId = userId;
	}
}
