/*
 * Builds achievement list entries for a fragment the same way as the activity variant. Entries are
 * matched to user achievements by id and logged when reached. The first entry is marked selected
 * whenever the list is non-empty.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.annotation.TargetApi;

import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Garmeza SDK base fragment implementation
 */
@TargetApi(11)
public class BaseAchievementsFragment extends UpdatableListFragment
{
	private static String TAG = "Garmeza BaseAchievementsFragment";

	/**
	 * The message is formatted only when debugLevel is above zero.
	 */
	private static void DebugLog(String formatedString, Object... formatArgs)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{
			String text = String.format(formatedString, formatArgs);
			Logs.v(TAG, text);
		}
	}

	/**
	 * Returns the current model (list of items for display)
	 * @return Model
	 */
	protected List<AchievementListEntryModel> getModel()
	{
		List<AchievementListEntryModel> model = new ArrayList<AchievementListEntryModel>();

		// A null app list yields an empty model rather than an error.
		if (DataModel.app.achievements == null)
		{
			Logs.e(TAG, "AchievementsActivity: app achievements is null!");
		}
		else
		{
    		if (GarmezaGlobals.debugLevel > 0)
    			Logs.d(TAG, "getModel achievments: " + DataModel.app.achievements.size());

			// With duplicate app ids, the map keeps only the last entry, so only that entry can be
			// marked reached.
			HashMap<String, AchievementListEntryModel> achMap = new HashMap<String, AchievementListEntryModel>();

			for (int i = 0; i < DataModel.app.achievements.size(); i++)
			{
				Achievement achievement = DataModel.app.achievements.get(i);

				AchievementListEntryModel achievementListEntryModel = new AchievementListEntryModel(achievement);
				model.add(achievementListEntryModel);
				achMap.put(achievement.id, achievementListEntryModel);
			}

			// User achievements are assumed non-null. Only ids present in the app list change
			// anything.
			for (int i = 0; i < DataModel.user.achievements.size(); i++)
			{
				Achievement achievement = DataModel.user.achievements.get(i);
				if (achMap.containsKey(achievement.id))
				{
					achMap.get(achievement.id).setAchievementReached(true);
					DebugLog("Achievement reached: %s", achievement.id);
				}
			}

			// Unlike the activity variant, this selects index 0 whenever at least one entry
			// exists.
			if (model.size() > 0)
				model.get(0).setSelected(true);
		}

		return model;
	}
}
