// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): a comment on an entity (the project only passes it around).
package com.lorlanix.entity;

public class Comment {
	private final String entityKey;
	private final Long userId;
	private final String text;

	public Comment(String entityKey, Long userId, String text) {
		this.entityKey = entityKey;
		this.userId = userId;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
