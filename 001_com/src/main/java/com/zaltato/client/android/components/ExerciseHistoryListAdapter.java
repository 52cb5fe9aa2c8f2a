/*
 * Feeds a list view from a list of exercise history items. Position 0 is drawn as a day header and
 * every later position is drawn as an activity row. The weight list is loaded once in the
 * constructor. On each getView call the adapter reads the weight-unit preference and builds a
 * year-month-day key from the MonthDisplayHelper's month and the item's start day. It then looks
 * that key up in the weight list, and the header shows the weight found, if any. Row views are
 * recycled through a ViewHolder stored as the view tag.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.text.Html;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class ExerciseHistoryListAdapter extends BaseAdapter {

	int currentDate = 1;
	private static final int TYPE_BUTTON_ROW = 0;
	private static final int TYPE_ACTIVITY_HEADER = 1;
	private static final int TYPE_HISTORY_ITEM = 2;
	/**
	 * Three view types are reported, but getItemViewType only ever returns the header type or the
	 * history-item type.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_HISTORY_ITEM + 1;
	Calendar calendar;
	boolean hasWeight = false;
	ZaltatoApplication nxrApplication;
	MonthDisplayHelper date;
	boolean weighInPounds = false;
	LayoutInflater layoutInflater;
	Context context;
	ArrayList<Weight> completeWeightList;

	ArrayList<ExerciseHistoryItem> list;

	public ExerciseHistoryListAdapter(Context context,
			ArrayList<ExerciseHistoryItem> list,
			ZaltatoApplication application, MonthDisplayHelper date) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		calendar = Calendar.getInstance();
		currentDate = calendar.get(Calendar.DAY_OF_MONTH);
		this.date = date;
		this.nxrApplication = application;
		// The weight list is fetched once, so weights recorded after the adapter is built are not
		// seen until a new adapter is created.
		this.completeWeightList = getDataLayer().getWeightList();
	}

	private DataLayer getDataLayer() {
		return nxrApplication.getDataLayerInstance();
	}

	/**
	 * Returns a short English day name and the full month name from the default locale. The month
	 * is a zero-based Calendar month and date is the day of the month.
	 */
	private String[] getDayofWeek(int year, int month, int date) {
		String[] s = new String[2];
		Calendar c = Calendar.getInstance();
		c.set(year, month, date);
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			s[0] = "Sun";
			break;
		case Calendar.MONDAY:
			s[0] = "Mon";
			break;
		case Calendar.TUESDAY:
			s[0] = "Tue";
			break;
		case Calendar.WEDNESDAY:
			s[0] = "Wed";
			break;
		case Calendar.THURSDAY:
			s[0] = "Thu";
			break;
		case Calendar.FRIDAY:
			s[0] = "Fri";
			break;
		case Calendar.SATURDAY:
			s[0] = "Sat";
			break;
		default:
			s[0] = "Sun";
			break;
		}
		// The month indexes the DateFormatSymbols month array, so it must be 0 to 11; for example,
		// 0 gives the first month's name.
		s[1] = new DateFormatSymbols().getMonths()[month].toString();
		return s;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		// Whatever item sits at index 0 becomes the header, and its start date supplies the
		// header's date text.
		return position == 0 ? TYPE_ACTIVITY_HEADER : TYPE_HISTORY_ITEM;
	}

	private class ViewHolder {
		TextView txtTime;
		TextView txtExercise;
		Button btnRecordWeightCalendar;
		Button btnTrackActivityCalendar;
		Button btnRecordWeightOnlyCalendar;
		LinearLayout layoutCalendarButton;
		LinearLayout layoutCalendarWeightOnly;
		ImageView WeightIcon;
		LinearLayout weightLayout;
		Button btnLogActivityCalendar;
		TextView duration;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		 final ViewHolder holder;
		 
		View v = null;
		int viewType = getItemViewType(position);
		int weight = 0;

				// The unit is re-read on every call and defaults to Pounds. A value other than
				// Pounds or Kilograms keeps the previous weighInPounds value.
				String wight = PreferenceHelper.getStringPreference(context,
						"displayPrefs",
						"weight",
						"Pounds");

				if (wight != null) {
					if (wight.equals("Pounds")) {
						weighInPounds = true;
					} else if (wight
							.equals("Kilograms")) {
						weighInPounds = false;
					}
				}

				// MonthDisplayHelper months are zero-based, hence the +1. Month and day are
				// zero-padded, so month 2 with startDate 7 gives the key Y-03-07.
				String month = "";
				if ((date.getMonth() + 1) < 10) {
					month = "0" + (date.getMonth() + 1);
				} else {
					month = "" + (date.getMonth() + 1);
				}
				String day = "";
				if (list.get(position).startDate < 10) {
					day = "0" + list.get(position).startDate;
				} else {
					day = "" + list.get(position).startDate;
				}
				String dateKey = date.getYear() + "-" + month + "-" + day;
				// The first weight whose recordedDate contains the key wins. In kilogram mode the
				// grams are integer-divided, so 72500 gives 72. The lookup runs for every row, but
				// only the header uses the result.
				for (Weight w : completeWeightList) {
					if (!w.recordedDate.contains(dateKey)) {
						hasWeight = false;
					} else {

						if (weighInPounds) {

							weight = w.weightInPounds;
						} else {
							try {
								weight = w.weightInGrams / 1000;
							} catch (Exception e) {
								weight = w.weightInPounds;
								weighInPounds = false;
							}

						}
						hasWeight = true;
						break;
					}
				}

		
		
		
		
		
		// Because view types are reported, the list only passes back a convertView of the same
		// type, so the cast tag holds the fields this branch needs.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (viewType) {
			 case TYPE_ACTIVITY_HEADER:
			 v = layoutInflater.inflate(R.layout.calender_activity_history_header,
			 null, false);
			 holder.weightLayout = (LinearLayout) v
			 .findViewById(R.id.weightLayout);
			 holder.weightLayout.setVisibility(View.VISIBLE);

			 holder.txtTime = (TextView) v.findViewById(R.id.activity_header);
			 holder.txtExercise = (TextView) v
			 .findViewById(R.id.weight_txt);
			 holder.WeightIcon = (ImageView) v
			 .findViewById(R.id.weightIcon);
			 break;
			case TYPE_HISTORY_ITEM:
				v = layoutInflater.inflate(R.layout.profile_activity_row, null,
						false);
				holder.txtTime = (TextView) v.findViewById(R.id.txtTime);
				holder.txtExercise = (TextView) v
						.findViewById(R.id.txtExercise);
				holder.duration = (TextView) v.findViewById(R.id.duration);

				break;
			default:
				break;
			}

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) convertView.getTag();

		}
		// The words hr and min in the duration string are wrapped in black font tags and rendered
		// through Html.fromHtml, so "1 hr 20 min" shows both unit words in black.
		if (viewType == TYPE_HISTORY_ITEM) {
			holder.txtTime.setText(list.get(position).getListTimeString());
			holder.txtExercise.setText(list.get(position).getListActivityString());
			String s=list.get(position).getListDurationString();
			s=s.replace("hr", "<font color='#000000'>hr</font>");
			s= s.replace("min", "<font color='#000000'>min</font>");
			holder.duration.setText(Html.fromHtml(s));
			
		}

		 /**
		 * TYPE-ACTIVITY-HEADER
		 */
		 if (viewType == TYPE_ACTIVITY_HEADER) {
		 ExerciseHistoryItem item = list.get(position);
		 
								 
					// Produces header text such as "Mon, March 7 Y" from the item's own start
					// year, month and day.
					String[] dayOfWeek = getDayofWeek(item.startYear, item.startMonth,
							item.startDate);
					
		 
		 String date = dayOfWeek[0] + ", " + dayOfWeek[1] + " " + item.startDate
		 + " " + item.startYear;
		 
		 // A weight of zero, meaning none was found or it is below one unit, hides both the text
		 // and the icon. Both branches set visibility because recycled views keep their old state.
		 if (weight > 0) {
					if (weighInPounds == true) {
						holder.txtExercise.setText(weight
								+ " "
								+ Funcs.getValueFromString(R.string.General_Pounds,
										context));
					} else {
						holder.txtExercise.setText(weight
								+ " "
								+ Funcs.getValueFromString(R.string.General_KiloGrams,
										context));
					}
					holder.txtExercise.setVisibility(View.VISIBLE);
					holder.WeightIcon.setVisibility(View.VISIBLE);
				} else {
					holder.txtExercise.setVisibility(View.GONE);
					holder.WeightIcon.setVisibility(View.GONE);

				}
		 holder.txtTime.setText(date);
		 }
			
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

}
