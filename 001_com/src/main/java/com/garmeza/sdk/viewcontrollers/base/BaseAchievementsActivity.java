/*
 * Builds achievement list entries from the app's achievements for an activity. Entries whose ids
 * appear among the user's achievements are marked reached. When there is more than one entry, the
 * second is marked selected.
 */
package com.garmeza.sdk.viewcontrollers.base;

import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseAchievementsActivity extends UpdatableListActivity
{
	private String TAG = "Garmeza BaseAchievementsActivity";

	protected List<AchievementListEntryModel> getModel()
	{
		List<AchievementListEntryModel> model = new ArrayList<AchievementListEntryModel>();

		if (DataModel.app.achievements == null)
		{
			Logs.e(TAG, "AchievementsActivity: app achievements is null!");
		}
		else
		{
			Logs.d(TAG, "getModel achievments: " + DataModel.app.achievements.size());

			// Maps id to entry so each user achievement is matched in one lookup. With duplicate
			// app ids, only the last entry for that id can be marked.
			HashMap<String, AchievementListEntryModel> achMap = new HashMap<String, AchievementListEntryModel>();

			for (int i = 0; i < DataModel.app.achievements.size(); i++)
			{
				Achievement achievement = DataModel.app.achievements.get(i);

				AchievementListEntryModel achievementListEntryModel = new AchievementListEntryModel(achievement);
				model.add(achievementListEntryModel);
				achMap.put(achievement.id, achievementListEntryModel);
			}

			// User achievements are assumed non-null here. Ids that are not in the app's list are
			// ignored.
			for (int i = 0; i < DataModel.user.achievements.size(); i++)
			{
				Achievement achievement = DataModel.user.achievements.get(i);
				if (achMap.containsKey(achievement.id))
				{
					achMap.get(achievement.id).setAchievementReached(true);
				}
			}

			// Needs at least two entries; with 0 or 1, nothing is selected.
			if (model.size() > 1)
				model.get(1).setSelected(true);
		}

		return model;
	}

	@Override
	public void updateActivity()
	{
		Logs.d(TAG, "updateActivity:");
	}
}
