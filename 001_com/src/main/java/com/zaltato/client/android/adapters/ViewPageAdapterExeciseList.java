/*
 * Supplies three pages for an exercise picker: position 0 is a fast-scroll, letter-indexed list of
 * every exercise, 1 holds the popular exercises and 2 the recently used ones. Picking an exercise
 * on the first two pages records it in RecentExercises and asks the hosting activity to refetch
 * its list. The pick is then returned through returnResultAndFinish, which hands the exercise
 * fields back to the caller and closes the activity. The context is cast to
 * ExerciseListPopUpActivity throughout, so it must be that activity; its isPopularMoreTapped flag
 * is shared with the "more" rows that switch to the full list.
 */
package com.zaltato.client.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ExerciseListPopUpActivity;
import com.zaltato.client.android.components.ExerciseListItem;
import com.zaltato.client.android.components.IndexableListView;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.RecentExercises;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.StringMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewPageAdapterExeciseList extends PagerAdapter {

	Context context;
	Activity activity;
	ArrayList<Exercise> popularExerciseList;
	ArrayList<Exercise> completeExerciseList;
	RecentExercises recentExercises;
	LayoutInflater inflater;
	/**
	 * Initial scroll position applied to the full list.
	 */
	int setSelection=0;

	public ViewPageAdapterExeciseList(Context context, Activity activity,
			ArrayList<Exercise> completeExerciseList,
			RecentExercises recentExercises,
			ArrayList<Exercise> popularExerciseList,int setSelection	) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.activity = activity;
		this.completeExerciseList = completeExerciseList;
		this.recentExercises = recentExercises;
		this.popularExerciseList = popularExerciseList;
		this.setSelection = setSelection;

	}

	@Override
	public int getCount() {

		return 3;// three pages: all, popular and recent exercises
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Every page uses the same layout, and each init method fills only the views it needs.
		View view = inflater.inflate(R.layout.exercise_list_pager_layout, null);
		switch (position) {

		case 0:

			initAllExercises(view);

			break;

		case 1:

			initPopularExercises(view);

			break;
		case 2:

			initRecentExercises(view);

			break;

		default:
			break;
		}

		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}

	private void initRecentExercises(View view) {

		final LinearLayout layoutExerciseList = (LinearLayout) view.findViewById(R.id.layoutExerciseList);

		TextView txtNoDataMessage = (TextView) view.findViewById(R.id.txtNoDataMessage);
		// The empty-state text is always set but is shown only when there are no recent exercises.
		txtNoDataMessage.setText(Funcs.getValueFromString(R.string.exercise_list_no_recent, context.getApplicationContext()));

		if (recentExercises.recentExercises.size() > 0) {
			txtNoDataMessage.setVisibility(View.GONE);

			try {
				// Sorted in place by the elements' natural order; a failure is ignored and
				// building continues.
				Collections.sort(recentExercises.recentExercises);
			} catch (Exception e) {
			}

			for (int i = 0; i < recentExercises.recentExercises.size(); i++) {
				ExerciseListItem item = new ExerciseListItem(context, null, recentExercises.recentExercises.get(i), recentExercises);
				// The tag is the item's index after sorting, which the click uses to fetch the
				// same exercise back.
				item.txtItem.setTag(i);
				item.txtItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("Exercise pop listed", "------>issues clicked");
						// Recent picks return directly, without recording or refetching.
						returnResultAndFinish(recentExercises.recentExercises.get((Integer) v.getTag()));
					}
				});
				layoutExerciseList.addView(item);
			}
			((ExerciseListPopUpActivity)context).isPopularMoreTapped = false;
			// Trailing row that reuses the list-item layout as a "more" link.
			LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View moreView = inflater2.inflate(R.layout.component_exercise_list_item, null, false);
			TextView txtMore = (TextView) moreView.findViewById(R.id.txtItem);
			txtMore.setText(Funcs.getValueFromString(R.string.exercise_list_more,context .getApplicationContext()));
			txtMore.setTextColor(Color.parseColor("#14CEFF"));
			txtMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag stops repeated taps from calling selectAllButton more than once; it
					// is reset to false each time a popular or recent page is built.
					if(!((ExerciseListPopUpActivity)context).isPopularMoreTapped)
					{
						((ExerciseListPopUpActivity)context).isPopularMoreTapped = true;
						((ExerciseListPopUpActivity)context).selectAllButton();
					}

				}
			});
			layoutExerciseList.addView(moreView);
		} else {
			txtNoDataMessage.setVisibility(View.VISIBLE);
		}

	}

	private void initPopularExercises(View view) {
		final LinearLayout layoutExerciseList = (LinearLayout) view.findViewById(R.id.layoutExerciseList);

		// An empty popular list adds nothing, not even the "more" row.
		if (popularExerciseList.size() > 0) {
			for (int i = 0; i < popularExerciseList.size(); i++) {
				ExerciseListItem item = new ExerciseListItem(context, null, popularExerciseList.get(i), recentExercises);
				item.txtItem.setTag(i);
				item.txtItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Records the pick before returning; errors from recording are printed
							// and do not stop the return.
							if (recentExercises != null)
								recentExercises.addRecentExercise(popularExerciseList.get((Integer) v.getTag()));
							recentExercises.finalize();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						((ExerciseListPopUpActivity) context).fetchExerciseList();
						// The activity refetches its list before it is finished with the chosen
						// exercise.
						returnResultAndFinish(popularExerciseList.get((Integer) v.getTag()));
					}
				});
				layoutExerciseList.addView(item);
			}

			((ExerciseListPopUpActivity) context).isPopularMoreTapped = false;
			LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View moreView = inflater2.inflate(R.layout.component_exercise_list_item, null, false);
			TextView txtMore = (TextView) moreView.findViewById(R.id.txtItem);
			txtMore.setText(Funcs.getValueFromString(R.string.exercise_list_more, context.getApplicationContext()));
			txtMore.setTextColor(Color.parseColor("#14CEFF"));
			txtMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!((ExerciseListPopUpActivity) context).isPopularMoreTapped) {
						((ExerciseListPopUpActivity) context).isPopularMoreTapped = true;
						((ExerciseListPopUpActivity) context).selectAllButton();
					}

				}
			});

			layoutExerciseList.addView(moreView);
		}

	}

	/**
	 * Shows display names only; a click maps the row position back into completeExerciseList,
	 * because both lists share the same order.
	 */
	private void initAllExercises(final View view) {
		IndexableListView listViewExercise = (IndexableListView) view.findViewById(R.id.listViewExercise);

		if (completeExerciseList != null) {
			ArrayList<String> listStrExercises = new ArrayList<String>();
			for (int i = 0; i < completeExerciseList.size(); i++) {
				listStrExercises.add(completeExerciseList.get(i).displayName);
			}

			listViewExercise.setAdapter(new ContentAdapter(context, R.layout.item_list_text, listStrExercises));
			listViewExercise.setItemsCanFocus(true);
			listViewExercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position,
						final long id) {
					try {
						if (recentExercises != null)
							recentExercises.addRecentExercise(completeExerciseList.get(position));
						recentExercises.finalize();
					} catch (Throwable e) {
						e.printStackTrace();
					}

					((ExerciseListPopUpActivity) context).fetchExerciseList();
					// Guards the index before returning the exercise.
					if (completeExerciseList.size() > 0 && position < completeExerciseList.size()) {
						returnResultAndFinish(completeExerciseList.get(position));
					}
				}

			});

			listViewExercise.setFastScrollEnabled(true);
			// Scrolls to the position passed to the constructor.
			listViewExercise.setSelection(setSelection);
		}
	}

	/**
	 * Packs name, display name, at, dp and the distance flag into a RESULT_OK intent and finishes
	 * the activity, so the caller receives them in its result callback.
	 */
	public void returnResultAndFinish(Exercise exercise) {
		Intent intentExercise = new Intent();
		intentExercise.putExtra("exerciseName", exercise.name);
		intentExercise.putExtra("ExerciseDisplayName", exercise.displayName);
		intentExercise.putExtra("ExerciseAT", exercise.at);
		intentExercise.putExtra("ExerciseDP", exercise.dp);
		intentExercise.putExtra("ExerciseIsDistanceBased", exercise.distanceBased);
		activity.setResult(Activity.RESULT_OK, intentExercise);
		activity.finish();
	}

	/**
	 * Array adapter over the display names that feeds IndexableListView an index of 27 sections:
	 * '#' for entries starting with a digit, then A to Z.
	 */
	private class ContentAdapter extends ArrayAdapter<String> implements SectionIndexer {

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ContentAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Walks from the requested section back toward '#' and returns the first item whose first
		 * character matches; e.g. for 'D' with no D entries it tries 'C', then 'B'. Returns 0 when
		 * nothing matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			// If there is no item for current section, previous section will be
			// selected
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					// Section 0 is '#', which is matched against the digits 0 to 9.
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(
									String.valueOf(getItem(j).charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(
								String.valueOf(getItem(j).charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Position-to-section lookup always reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// One single-character string for each character of mSections.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}
	}
}
