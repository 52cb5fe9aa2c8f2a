// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): what the current user did to an entity.
package com.lorlanix.entity;

public class UserEntityStats {
	private final boolean liked;

	public UserEntityStats(boolean liked) {
		this.liked = liked;
	}

	public boolean isLiked() {
		return liked;
	}
}
