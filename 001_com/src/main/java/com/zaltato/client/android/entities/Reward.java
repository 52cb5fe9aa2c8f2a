/*
 * Plain holder for one reward's fields, which are public so they can be filled directly, with
 * RewardJsonKeys giving the JSON key string for each. Rewards sort by displayIndex in ascending
 * order through compareTo.
 */
package com.zaltato.client.android.entities;

public class Reward implements Comparable<Reward>{

	public static enum RewardJsonKeys
	{
		BUSINESS_NAME("businessName"),
		DESCRIPTION("description"),
		DISCOUNT_STRING("discountString"),
		DISPLAY_INDEX("displayIndex"),
		EXPIRE_ON_DATE("expireOnDate"),
		EXPIRE_X_HOURS_AFTER_CHOSEN("expireXHoursAfterChosen"),
		FLAGS("flags"),
		ID("id"),
		IMAGE_LINK("imageLink"),
		IS_LIVE("isLive"),
		MORE_DETAILS_URL("moreDetailsUrl"),
		MORE_DISPLAY_INFO("moreDisplayInfo"),
		NAME("name"),
		PREVIEW_LABEL("previewLabel"),
		REAL_OR_FAKE("realOrFake"),
		REWARD_BONUS_POINTS("rewardBonusPoints"),
		REWARD_LEVEL("rewardLevel"),
		REWARD_REDEEMED_BONUS_POINTS("rewardRedeemedBonusPoints"),
		REWARD_TYPE("rewardType"),
		/**
		 * The trailing comma before the semicolon is legal Java, so new keys can be added above it
		 * without editing this line.
		 */
		;

		String value;

		private RewardJsonKeys(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return this.value;
		}
	}

	public String businessName;
	public String description;
	public String discountString;
	public Integer displayIndex;
	public String displayName;
	public String expireOnDate;
	public Integer expireXHoursAfterChosen;
	public Integer flags;
	public String id;
	public String imageLink;
	public Boolean isLive;
	public String moreDetailsUrl;
	public String moreDisplayInfo;
	public String name;
	public String previewLabel;
	public String realOrFake;
	public Integer rewardBonusPoints;
	public Integer rewardLevel;
	public Integer rewardRedeemedBonusPoints;
	public String rewardType;

	@Override
	public int compareTo(Reward another) {
		// Compares the unboxed indices: 2 and 5 give -1, so index 2 comes first. Equal indices
		// give 0 and keep their relative order in a stable sort such as Collections.sort.
		if (this.displayIndex < another.displayIndex)
		{
			return -1;
		}
		else if (this.displayIndex > another.displayIndex)
		{
			return 1;
		}
		else
			return 0;
	}
}
