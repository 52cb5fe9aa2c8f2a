package com.garmeza.sdk.model;

/**
 * UI state for one row of the achievement list: the app achievement and whether this user has
 * reached it. The name is copied when the object is built and is never null.
 */
public class AchievementListEntryModel {
	private Achievement achievement;
	private String name;
	private boolean selected;
	private boolean achievementReached;

	public AchievementListEntryModel(Achievement achievement) {
		this.achievement = achievement;
		this.name = (achievement.name != null) ? achievement.name : "";
		this.selected = false;
		this.achievementReached = false;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return achievement.description;
	}

	public Achievement getAchievement() {
		return achievement;
	}

	public boolean isAchievementReached() {
		return achievementReached;
	}

	public void setAchievementReached(boolean achievementReached) {
		this.achievementReached = achievementReached;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
