/*
 * Builds the four swipeable pages of a profile activity summary: position 0 is last month, 1 last
 * week, 2 this week and 3 this month, and each is inflated from the same profile_week_row layout.
 * instantiateItem takes the figures from the SummaryCard when one was given. Without one, the
 * month pages fall back to a days-in-month message and the current week uses the User's own weekly
 * data. Month pages hide the weekday tile row and show a coloured sentence, while week pages fill
 * the seven day tiles and tick the days with workouts. The last-week and this-week views are kept
 * in fields so getAnimatedView can clear the tile of winningDate's weekday once this week's page
 * exists.
 */
package com.zaltato.client.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.MyWidgetProvider;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.SummaryCard;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.fragments.MainFragment;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.utils.Funcs;

import java.util.Calendar;
import java.util.Date;

public class ViewPageAdapter extends PagerAdapter {

	public static View animatorDuplicate = null;
	/**
	 * Tile picked by getAnimatedView for the winning weekday; its image is cleared there.
	 */
	public View View_animator = null;
	/**
	 * Set only when page 2 is built from a SummaryCard; getAnimatedView does nothing while it is
	 * null.
	 */
	public View weekpage = null;
	/**
	 * Set when page 1 is built from a SummaryCard; getAnimatedView takes the tile from it when the
	 * winning day falls in last week.
	 */
	public View lastWeekpage = null;
	
	User user;
	SummaryCard summaryCard;
	Context context;
	LayoutInflater inflater;
	FragmentActivity parentActivity;

	/**
	 * Static, so every adapter instance shares it; a non-null value, together with
	 * MainFragment.showcard and a built this-week page, lets getAnimatedView act.
	 */
	public static String winningDate = null;
	public ViewPageAdapter(Context context, User user, SummaryCard summaryCard, FragmentActivity parentActivity) {
		this.parentActivity = parentActivity;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.user = user;
		this.summaryCard = summaryCard;

	}

	@Override
	public int getCount() {

		// Fixed page count matching the four cases in instantiateItem: last month, last week, this
		// week, this month.
		return 4;
	}

	/**
	 * Tile ids ordered Sunday first, so Calendar.DAY_OF_WEEK minus one (1 for Sunday to 7 for
	 * Saturday) and Date.getDay (0 for Sunday) both index it directly.
	 */
	int[] daysImageArray = { R.id.img_sunday, R.id.img_monday, R.id.img_tuesday, R.id.img_wednesday, R.id.img_thursday, R.id.img_friday, R.id.img_saturday };


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent; it is attached to the pager only after the page is filled.
		View view = inflater.inflate(R.layout.profile_week_row, null);
		switch (position) {
		case 0:

			if (summaryCard != null) {
				// Any exception while filling the page is swallowed, leaving the page as inflated.
				try {
					initMonthPage(context, view, summaryCard.lastMonthActiveDays, summaryCard.lastMonthRank, summaryCard.lastMonthXp, summaryCard.lastMonthActiveSeconds, true);
				} catch (Exception ex) {

				}
			} else {
				final LinearLayout weekLayout = (LinearLayout) view.findViewById(R.id.weekLayout);
				final TextView txtMonthInfo = (TextView) view.findViewById(R.id.monthInfo);

				weekLayout.setVisibility(View.GONE);
				txtMonthInfo.setVisibility(View.VISIBLE);
				Calendar cal = Calendar.getInstance();
				// add() crosses year boundaries, so January rolls into December of the previous
				// year, and the day is clamped to the shorter month.
				cal.add(Calendar.MONTH, -1);
				// For example, in March this yields February's 28 or 29.
				int daysInLastMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				// Swaps the REPLACE placeholder in the resource text for the day count.
				txtMonthInfo.setText(TextUtils.concat(Funcs.getValueFromString(R.string.VPA_YourNexercse, context).replace("REPLACE", "" + daysInLastMonth)));

			}
			break;

		case 1:

			if (summaryCard != null) {
				try {
					// Stored before filling, so getAnimatedView can find last week's tiles even if
					// initWeekPage throws.
					lastWeekpage = view;
					initWeekPage(context, view, summaryCard.lastWeekSummaryCard, summaryCard.lastWeekRank, summaryCard.lastWeekXp, summaryCard.lastWeekActiveSeconds, false);
				} catch (Exception ex) {

				}
			} else {
				final LinearLayout weekLayout = (LinearLayout) view.findViewById(R.id.weekLayout);
				final TextView txtMonthInfo = (TextView) view.findViewById(R.id.monthInfo);

				// Without a SummaryCard, last week shows only the bare tile row, with no ticks or
				// figures.
				weekLayout.setVisibility(View.VISIBLE);
				txtMonthInfo.setVisibility(View.GONE);
			}

			break;

		case 2:

			if (summaryCard != null) {
				try {
					weekpage = view;
					// true marks this as the current week, so its XP and workout string are also
					// saved to preferences.
					initWeekPage(context, view, summaryCard.thisWeekSummaryCard, summaryCard.thisWeekRank, summaryCard.thisWeekXp, summaryCard.thisWeekActiveSeconds, true);
				} catch (Exception ex) {

				}
			} else {
				try {
					// Fallback reads this week's data from the User; any exception leaves the page
					// unfilled.
					initWeekPage(context, view, user.getUserInfo().weekWorkoutString, user.getUserInfo().userWeekRank, user.getLevelInfo().thisWeekXP, user.getLevelInfo().thisWeekActiveSeconds, true);
				} catch (Exception ex) {

				}
			}

			break;
		case 3:
			if (summaryCard != null) {
				try {
					initMonthPage(context, view, summaryCard.thisMonthActiveDays, summaryCard.thisMonthRank, summaryCard.thisMonthXp, summaryCard.thisMonthActiveSeconds, false);
				} catch (Exception ex) {

				}
			} else {
				final LinearLayout weekLayout = (LinearLayout) view.findViewById(R.id.weekLayout);
				final TextView txtMonthInfo = (TextView) view.findViewById(R.id.monthInfo);

				weekLayout.setVisibility(View.GONE);
				txtMonthInfo.setVisibility(View.VISIBLE);

				Calendar cal = Calendar.getInstance();
				// Unlike case 0, this uses the current month, e.g. 31 in July.
				int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				txtMonthInfo.setText(TextUtils.concat(Funcs.getValueFromString(R.string.VPA_YourNexercse, context).replace("REPLACE", "" + daysInMonth)));

			}
			break;

		default:
			break;
		}

		// Runs after every page build but only acts once weekpage is set, which happens when page
		// 2 is built from a SummaryCard.
		getAnimatedView();
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Fills a month page: the sentence comparing active days with a day total, plus XP, active
	 * time and the weekday tiles. lastMonth picks the total: the full length of the previous
	 * month, or today's day of month for the current month.
	 */
	private void initMonthPage(final Context context, View view, int activeDayCount, String userRank, int xp, int activeSeconds, final boolean lastMonth) {
		final LinearLayout weekLayout = (LinearLayout) view.findViewById(R.id.weekLayout);
		TextView txtMonthInfo = (TextView) view.findViewById(R.id.monthInfo);

		weekLayout.setVisibility(View.GONE);
		txtMonthInfo.setVisibility(View.VISIBLE);
		txtMonthInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (lastMonth) {
					Bundle navData = new Bundle();
					navData.putString("entered_from", "Profile Page");

					((ContainerActivity) parentActivity).navigateToCalendarPage(navData);
				} else {
					Bundle navData = new Bundle();
					navData.putString("entered_from", "Profile Page");

					((ContainerActivity) parentActivity).navigateToCalendarPage(navData);
				}
			}
		});

		// Both numbers are coloured primary_orange across their whole length.
		SpannableString text1 = new SpannableString(activeDayCount + "");
		text1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_orange)), 0, text1.length(), 0);

		Calendar cal = Calendar.getInstance();
		SpannableString text2;
		// E.g. on 10 May, this month shows 10 and last month shows 30, the length of April.
		if (lastMonth) {
			cal.add(Calendar.MONTH, -1);
			text2 = new SpannableString(cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "");
		} else {
			text2 = new SpannableString(cal.get(Calendar.DAY_OF_MONTH) + "");
		}
		text2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_orange)), 0, text2.length(), 0);

		// Joins the resource strings and the two coloured spans into one CharSequence while
		// keeping the spans.
		txtMonthInfo.setText(TextUtils.concat(Funcs.getValueFromString(R.string.VPA_YouNexercised, context) + " ", text1, Funcs.getValueFromString(R.string.VPA_outofthe, context), text2, " " + Funcs.getValueFromString(R.string.General_days, context)));

		LinearLayout linearFriends = (LinearLayout) view.findViewById(R.id.linearThisWeek);
		linearFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle navData = new Bundle();
				navData.putString("entered_from", "Timeline");

				((ContainerActivity) parentActivity).navigateToFriendsPage(navData);

			}
		});

		((TextView) view.findViewById(R.id.txtXPThisWeek)).setText(xp + "");
		((TextView) view.findViewById(R.id.txtActiveTimeThisWeek)).setText(Funcs.getMinsInHHMM(activeSeconds / 60));

		// The tiles are filled even though the week row was hidden above.
		Calendar calendar = Calendar.getInstance();
		int currentDayIndex = calendar.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs 1 (Sunday) to 7; on a Wednesday (4), tiles 0 to 2 get the past-day
		// background and tile 3 gets today's border.
		for (int i = 0; i < (currentDayIndex - 1); i++) {
			ImageView image = (ImageView) view.findViewById(daysImageArray[i]);
			image.setBackgroundResource(R.drawable.bg_tile_calendar);
		}
		ImageView todayDayImage = (ImageView) view.findViewById(daysImageArray[currentDayIndex - 1]);
		todayDayImage.setBackgroundResource(R.drawable.rectangle_border);

		TextView userRankTv = (TextView) view.findViewById(R.id.txtUserRank);
		// A null rank leaves the layout's default text.
		if (userRank != null) {
			userRankTv.setText(userRank + "");
		}
	}

	/**
	 * Fills a week page. currentDate true means this week: XP and the workout string are saved to
	 * UserPreferences and a widget broadcast is sent, and only the days before today are shaded,
	 * with today bordered. false shades all seven tiles as past.
	 */
	private void initWeekPage(final Context context, View view, String weekWorkoutString, String userRank, int thisWeekXP, int thisWeekActiveSec, final boolean currentDate) {
		LinearLayout linearFriends = (LinearLayout) view.findViewById(R.id.linearThisWeek);
		linearFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle navData = new Bundle();
				navData.putString("entered_from", "Timeline");
				((ContainerActivity) parentActivity).navigateToFriendsPage(navData);
			}
		});
		if (currentDate) {
			// Only the current week is persisted; the last-week page passes false.
			PreferenceHelper.putIntPPreference(context, "UserPreferences", UserPreferencesConstants.LAST_WEEK_XP, thisWeekXP);
		}
		((TextView) view.findViewById(R.id.txtXPThisWeek)).setText(thisWeekXP + "");
		((TextView) view.findViewById(R.id.txtActiveTimeThisWeek)).setText(Funcs.getMinsInHHMM(thisWeekActiveSec / 60));

		Calendar calendar = Calendar.getInstance();
		int currentDayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		if (currentDate) {
			for (int i = 0; i < (currentDayIndex - 1); i++) {
				ImageView image = (ImageView) view.findViewById(daysImageArray[i]);
				image.setBackgroundResource(R.drawable.bg_tile_calendar);
			}
		} else {
			// A past week has no today, so every tile gets the past-day background.
			for (int i = 0; i < 7; i++) {
				ImageView image = (ImageView) view.findViewById(daysImageArray[i]);
				image.setBackgroundResource(R.drawable.bg_tile_calendar);
			}
		}

		if (currentDate) {
			ImageView todayDayImage = (ImageView) view.findViewById(daysImageArray[currentDayIndex - 1]);
			todayDayImage.setBackgroundResource(R.drawable.rectangle_border);
		}

		final LinearLayout weekLayout = (LinearLayout) view.findViewById(R.id.weekLayout);

		weekLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle navData = new Bundle();
				navData.putString("entered_from", "Profile Page");
				((ContainerActivity) parentActivity).navigateToCalendarPage(navData);

			}
		});
		TextView userRankTv = (TextView) view.findViewById(R.id.txtUserRank);

		if (userRank != null) {
			userRankTv.setText(userRank + "");
		}

		if (weekWorkoutString != null) {
			// Each of the 7 characters maps to a tile starting from Sunday, and 'Y' adds a tick,
			// e.g. "YNNYNNN" ticks Sunday and Wednesday. A string of any other length adds no
			// ticks.
			if (weekWorkoutString.length() == 7) {

				for (int i = 0; i < 7; i++) {
					ImageView image = (ImageView) view.findViewById(daysImageArray[i]);
					if (weekWorkoutString.charAt(i) == 'Y') {
						image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_mark));
					}
				}
			}

			// workout string should only be saved for this week.
			if (currentDate) {
				PreferenceHelper.putStringPreference(context, "UserPreferences", UserPreferencesConstants.WEEK_WORKOUT_STRING, weekWorkoutString);
				// Broadcasts an intent aimed at MyWidgetProvider right after the string is saved.
				Intent refreshWidget = new Intent(context, MyWidgetProvider.class);
				context.sendBroadcast(refreshWidget);
			}
		}
	}

	/**
	 * Finds the tile for winningDate's weekday, clears its image and keeps it in View_animator.
	 * The tile comes from last week's page when the winning weekday is not earlier than today's
	 * and the day of month differs, and from this week's page otherwise. E.g. a Friday (5) winning
	 * date seen on a Tuesday (2) picks last week's tile 5, while a win dated today picks this
	 * week's tile.
	 */
	public void getAnimatedView() {
		if (winningDate != null && weekpage != null && MainFragment.showcard == true) {
			Date startDate = MainFragment.getStartDate(winningDate);
			int num = startDate.getDay();
			Calendar calendar = Calendar.getInstance();
			int y = calendar.get(Calendar.YEAR);

			// Calendar months are 0-based, so one is added and the result is padded to two digits;
			// day, hour, minute and second are not padded.
			String mm = (calendar.get(Calendar.MONTH) + 1) + "";
			if (calendar.get(Calendar.MONTH) + 1 < 10) {
				mm = "0" + (calendar.get(Calendar.MONTH) + 1);
			}

			int d = calendar.get(Calendar.DATE);
			// HOUR is the 12-hour field.
			int h = calendar.get(Calendar.HOUR);

			int m = calendar.get(Calendar.MINUTE);
			int s = calendar.get(Calendar.SECOND);
			String date = y + "-" + mm + "-" + d + " " + h + ":" + m + ":" + s;
			Date crntdate = MainFragment.getStartDate(date);
			// getDay gives 0 for Sunday to 6 for Saturday, the same indexing as daysImageArray.
			int crntnum = crntdate.getDay();

			if (num >= crntnum && (crntdate.getDate() != startDate.getDate())) {
				View_animator = (ImageView) lastWeekpage.findViewById(daysImageArray[num]);
				((ImageView) View_animator).setImageDrawable(null);

			} else {
				View_animator = (ImageView) weekpage.findViewById(daysImageArray[num]);
				((ImageView) View_animator).setImageDrawable(null);

			}
		}
	}

}
