/*
 * Inflates a single-text row layout into this LinearLayout and shows either an exercise's display
 * name or a supplied string. The three constructors differ in what they store: the exercise alone,
 * the exercise plus a recent-exercises list, or an index. A click on the text adds the exercise to
 * the recent list when one was supplied, then calls openExerciseActivity.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.RecentExercises;

public class ExerciseListItem extends LinearLayout {
public int index;
public Exercise exercise;
public TextView txtItem;
RecentExercises recentExercises;
public ExerciseListItem(Context context, AttributeSet attrs, Exercise exercise) {
	super(context, attrs);
	LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.component_exercise_list_item, this);

	this.exercise = exercise;

	// initComponents must run before setListeners and setText, because both use txtItem.
	initComponents();
	setListeners();

	txtItem.setText(exercise.displayName);
}
public ExerciseListItem(Context context, AttributeSet attrs, Exercise exercise, RecentExercises recentExercises) {
	super(context, attrs);
	LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.component_exercise_list_item, this);


	initComponents();
	setListeners();
	// Assigning these after the listener is attached is enough, since the listener reads them only
	// when a click happens.
	this.exercise = exercise;
	txtItem.setText(exercise.displayName);
	this.recentExercises=recentExercises;
}
public ExerciseListItem(Context context, AttributeSet attrs, String display,
		int index) {
	super(context, attrs);
	LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.component_exercise_list_item, this);

	initComponents();
	setListeners();

	// This constructor leaves exercise and recentExercises null, so a click skips the recent-list
	// update.
	this.index = index;
	txtItem.setText(display);
}

public void initComponents() {
	txtItem = (TextView) findViewById(R.id.txtItem);
}

private void openExerciseActivity() {
}

public void setListeners() {
	txtItem.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("Exerciselist", "------>issues clicked");
			if (recentExercises != null) {
				recentExercises.addRecentExercise(exercise);
			}
			openExerciseActivity();
		}
	});
}
}
