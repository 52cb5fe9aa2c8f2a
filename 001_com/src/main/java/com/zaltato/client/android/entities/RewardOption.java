/*
 * Plain holder for one reward option, with public fields filled directly and RewardOptionJsonKeys
 * mapping each field to its JSON key; the key for rewardId is spelled rewardID. Options sort by
 * displayIndex in ascending order.
 */
package com.zaltato.client.android.entities;

public class RewardOption implements Comparable<RewardOption>{
	
	public static enum RewardOptionJsonKeys
	{
		DISPLAY_NAME("displayName"),
		ID("id"),
		IMAGE_LINK("imageLink"),
		MORE_DETAILS_URL("moreDetailsUrl"),
		MORE_DISPLAY_INFO("moreDisplayInfo"),
		REWARD_TYPE("rewardType"),
		NAME("name"),
		REWARD_BONUS_POINTS("rewardBonusPoints"),
		REWARD_ID("rewardID"),
		DISPLAY_INDEX("displayIndex"),
		PREVIEW_LABEL("previewLabel"),
		;
		
		String value;
		
		private RewardOptionJsonKeys(String value)
		{
			this.value = value;
		}
		
		public String getValue()
		{
			return this.value;
		}
	}

	public String displayName;
	public String id;
	public String imageLink;
	public String moreDetailsUrl;
	public String moreDisplayInfo;
	public String rewardType;
	public String name;
	public String previewLabel;
	public Integer rewardBonusPoints;
	public String rewardId;
	public Integer displayIndex;

	@Override
	public int compareTo(RewardOption another) {
		// A lower displayIndex sorts earlier, so 1 comes before 3, and equal indices return 0.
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
