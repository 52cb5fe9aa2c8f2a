/*
 * Wraps a Reward, or just a name, with selection and visibility flags and a link to its
 * RewardViewHolder for a reward list.
 */
package com.garmeza.sdk.model;

public class RewardListEntryModel {
	private Reward reward;
	private String name;
	private boolean selected;
	public boolean detailsVisible = false;
	public boolean redeemVisible = false;
	public RewardViewHolder rewardViewHolder = null;

	public RewardListEntryModel(Reward reward) {
		this.reward = reward;
		this.name = this.reward.name;
		this.selected = false;
	}

	/**
	 * Leaves reward null, so getReward returns null for entries built this way.
	 */
	public RewardListEntryModel(String name) {
		this.name = name;
		this.selected = false;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Reward getReward() {
		return this.reward;
	}
}
