/*
 * Reads a workout's results from intent extras and shows them as a summary. The Winnings arrive as
 * JSON and are parsed with Gson, while the session and user info arrive as Serializable extras.
 * When the Winnings can't be read the screen closes before anything is drawn. The share button
 * builds one text line from the same helpers the display uses, so the shared numbers always match
 * what is shown.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Winnings;

/**
 * Summary of what a workout earned, opened from the share icon of the home feed
 * (ZaltatoApplication.showWinningsActivity). Extras: "Winnings" (the Winnings as JSON),
 * "ExerciseSession" and "userInfo". Shows the exercise, minutes, calories, XP and new medals, and
 * can share that summary through the apps that take text.
 */
public class WinningsDialogActivity extends ActionBarActivity implements View.OnClickListener {

	TextView txtExerciseName, txtMinutes, txtCalories, txtPoints, txtMedals;
	Button btnShare, btnClose;

	private Winnings winning;
	private ExerciseSession exerciseSession;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winnings_dialog);

		txtExerciseName = (TextView) findViewById(R.id.txtExerciseName);
		txtMinutes = (TextView) findViewById(R.id.txtMinutes);
		txtCalories = (TextView) findViewById(R.id.txtCalories);
		txtPoints = (TextView) findViewById(R.id.txtPoints);
		txtMedals = (TextView) findViewById(R.id.txtMedals);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnShare.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		try {
			// Gson returns null for a missing extra and throws on malformed JSON, and both cases
			// end up as null here.
			winning = new Gson().fromJson(getIntent().getStringExtra("Winnings"), Winnings.class);
		} catch (Exception e) {
			winning = null;
		}
		exerciseSession = (ExerciseSession) getIntent().getSerializableExtra("ExerciseSession");
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

		// Every helper below reads winning without a null check, so this early finish must stay
		// ahead of showWinnings.
		if (winning == null) {
			finish();
			return;
		}
		showWinnings();
	}

	private String getExerciseName() {
		// The session's display name is preferred when it is present and not empty; otherwise the
		// name in the Winnings is used, or "" when that is missing too.
		if (exerciseSession != null && exerciseSession.exerciseDisplayActivity != null
				&& !exerciseSession.exerciseDisplayActivity.equals(""))
			return exerciseSession.exerciseDisplayActivity;
		return winning.exerciseName != null ? winning.exerciseName : "";
	}

	private int getTotalPoints() {
		int total = 0;
		// Entries without an amount are skipped, so amounts 10, null and 5 add up to 15.
		if (winning.pointsEarnedList != null) {
			for (PointsEarned points : winning.pointsEarnedList) {
				if (points.amount != null)
					total += points.amount;
			}
		}
		return total;
	}

	private String getMedalNames() {
		StringBuilder names = new StringBuilder();
		if (winning.medals != null) {
			for (Medal medal : winning.medals) {
				if (names.length() > 0)
					names.append(", ");
				// A medal without a display name falls back to its internal name, and entries are
				// joined as "Gold, Streak".
				names.append(medal.displayName != null ? medal.displayName : medal.name);
			}
		}
		return names.toString();
	}

	private void showWinnings() {
		txtExerciseName.setText(getExerciseName());
		txtMinutes.setText(getString(R.string.winnings_minutes, winning.numberOfMinutesExercised));
		// Calories are rounded to a whole number, so 152.6 shows as 153.
		txtCalories.setText(getString(R.string.winnings_calories, Math.round(winning.caloriesBurned)));
		txtPoints.setText(getString(R.string.winnings_points, getTotalPoints()));
		String medals = getMedalNames();
		// With no medals the medals line is hidden rather than shown empty.
		if (medals.equals("")) {
			txtMedals.setVisibility(View.GONE);
		} else {
			txtMedals.setText(getString(R.string.winnings_medals, medals));
			txtMedals.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShare:
			// A missing user or first name leaves that part of the shared text empty.
			String firstName = userInfo != null && userInfo.firstName != null ? userInfo.firstName : "";
			String text = getString(R.string.winnings_share_text, firstName, getExerciseName(),
					winning.numberOfMinutesExercised, getTotalPoints());
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser lists every app that accepts plain text and does not set a default app.
			startActivity(Intent.createChooser(share, getString(R.string.winnings_share)));
			break;
		case R.id.btnClose:
			finish();
			break;
		default:
			break;
		}
	}
}
