/*
 * Adapts achievement entries into list rows. Each position gets its own view type, so a recycled
 * row only comes back to the position that built it. getView fills name, description, points and
 * icon on every call. The trophy image switches when the entry is marked reached. updateModel
 * swaps the backing list without notifying the list view, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;

import java.util.List;

public class AchievementArrayAdapter extends ArrayAdapter<AchievementListEntryModel>
{
	static final String 				  TAG = "Garmeza AchievementArrayAdapter";
	private final Context 				  context;
	private List<AchievementListEntryModel> values;
	/**
	 * Background colour for every row, read once from the platform's bright blue.
	 */
	private int							  color;


	static public class ViewHolder
	{
		public ImageView icon;
		public TextView  text;
		public int       position;
	}

	public AchievementArrayAdapter(Context context, List<AchievementListEntryModel> values)
	{
		super(context, RUtil.getLayoutId(context, "com_garmeza_achievement_row"), values);
		this.context = context;
		this.values = values;
		this.color =  this.context.getResources().getColor(android.R.color.holo_blue_bright);
	}

	/**
	 * Formats and logs only when debugLevel is above zero, so the String.format cost is skipped
	 * otherwise.
	 */
	private static void DebugLog(String formatedString, Object... formatArgs)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{
			String text = String.format(formatedString, formatArgs);
			Logs.v(TAG, text);
		}
	}

	// Every row is different
	@Override
	public int getItemViewType(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reuse views
		if (convertView == null)
		{
			// Create a new view

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(RUtil.getLayoutId(this.context,"com_garmeza_achievement_row"), parent, false);
		}

			// Name, description and points are set on every call, so reused rows show the current model.
			AchievementListEntryModel model = this.values.get(position);	 // Get the matching model

			// Child views are looked up by resource name on each call rather than through the
			// holder, so a reused row is always refilled correctly.
			TextView name = (TextView) convertView.findViewById(RUtil.getResourceId(this.context,"achievementName", "id", this.context.getPackageName()));
			name.setText(model.getName().toUpperCase());

			TextView description = (TextView) convertView.findViewById(RUtil.getResourceId(this.context,"achievementDescription", "id", this.context.getPackageName()));
			description.setText(model.getDescription());

			TextView points = (TextView) convertView.findViewById(RUtil.getResourceId(this.context,"achievementPoints", "id", this.context.getPackageName()));
			points.setText(String.valueOf(model.getAchievement().lp) + " LP");

			ImageView image = (ImageView) convertView.findViewById(RUtil.getResourceId(this.context,"achievementIcon", "id", this.context.getPackageName()));
			image.setImageResource(RUtil.getDrawableId(this.context, "trophy"));

			// A new holder is attached on every call and read straight back below, so the tag
			// always matches the current position.
			ViewHolder viewHolder = new ViewHolder();	 // Cache the views
			viewHolder.text = name;
			viewHolder.icon = image;
			viewHolder.position = position;
			convertView.setTag(viewHolder);

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Overrides the plain trophy set above, choosing between completed and plain by the
		// entry's reached flag.
		if (this.values.get(position).isAchievementReached())
		{
			holder.icon.setImageResource(RUtil.getDrawableId(this.context, "trophy_completed"));
		}
		else
		{
			holder.icon.setImageResource(RUtil.getDrawableId(this.context, "trophy"));
		}
		convertView.setBackgroundColor(this.color);
		return convertView;
	}

	// View types == rows. This method returns number of
	// view types
	@Override
	public int getViewTypeCount()
	{
		// The count must be at least 1, so an empty list still reports one view type.
		return Math.max(1, this.values.size());
	}

	@Override
	public int getCount()
	{
		// Keeps the row count within both the current values and the list given to the superclass;
		// for example, 3 values and 5 super items give 3 rows, so getView never indexes past
		// values.
		return Math.min(this.values.size(), super.getCount());
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		DebugLog("notifyDataSetChanged");
	}

	public void updateModel(List<AchievementListEntryModel> model)
	{
		DebugLog("updateModel");
		this.values = model;
	}
}
