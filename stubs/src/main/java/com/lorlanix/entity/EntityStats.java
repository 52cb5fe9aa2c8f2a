// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the counts of an entity.
package com.lorlanix.entity;

public class EntityStats {
	private final Integer comments;
	private final Integer likes;
	private final Integer views;

	public EntityStats(int comments, int likes, int views) {
		this.comments = comments;
		this.likes = likes;
		this.views = views;
	}

	public Integer getComments() {
		return comments;
	}

	public Integer getLikes() {
		return likes;
	}

	public Integer getViews() {
		return views;
	}
}
