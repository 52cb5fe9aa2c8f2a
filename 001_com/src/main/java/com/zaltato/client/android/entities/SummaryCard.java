/*
 * Carries this and last week's and month's XP, active seconds, active days, rank and summary-card
 * text as public fields, with an enum of JSON key strings.
 */
package com.zaltato.client.android.entities;

public class SummaryCard {
	
	public int thisWeekXp,lastWeekXp,thisMonthXp,lastMonthXp,thisWeekActiveSeconds,lastWeekActiveSeconds,thisMonthActiveSeconds,lastMonthActiveSeconds,thisMonthActiveDays,lastMonthActiveDays;
	public String thisWeekSummaryCard,lastWeekSummaryCard,thisMonthRank,lastMonthRank,thisWeekRank,lastWeekRank;
	
	/**
	 * The keys name periods and measures separately, such as THIS_WEEK and XP, rather than the
	 * combined field names above.
	 */
	public static enum SummaryCardJsonKeys{
	
		THIS_WEEK("thisWeek"),
		LAST_WEEK("lastWeek"),
		THIS_MONTH("thisMonth"),
		LAST_MONTH("lastMonth"),
		SUMMARY_CARD("summaryCard"),
		ACTIVE_DAYS("activeDays"),
		RANK("rank"),
		XP("xp"),
		ACTIVE_SECONDS("activeSeconds");
		
		
		String value ;
		
		private SummaryCardJsonKeys(String value) {
			this.value = value;
		}
		
		public String getValue(){
			return this.value;
		}
	}
	

}
