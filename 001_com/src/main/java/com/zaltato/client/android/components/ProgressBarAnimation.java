/*
 * Animates a text progress bar across one or more level-ups, then writes the points still needed
 * for the next level into a text view. The constructor sets the bar's starting value and a time
 * per progress unit. setProgress picks the target, repeat count and duration, then starts the
 * animation on the bar. The animation acts as its own listener, so each repeat restarts from 1
 * toward the next target.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.utils.Funcs;

public class ProgressBarAnimation extends Animation implements
		Animation.AnimationListener {
	int lastProgress;
	float value;
	int userLevel;
	User user;
	Context context;

	int preLevel;

	private TextProgressBar mProgressBar;
	private int mFrom;
	private int mTo;
	// Controlling animation's speed
	private long mStepDuration;
	TextView tvXp;

	public ProgressBarAnimation(TextProgressBar progressBar, TextView tvXP,
			long duration, int levelProgress, User user, int preLevel,
			Context context) {
		try {
			this.context = context;
			this.mProgressBar = progressBar;
			this.tvXp = tvXP;
			this.mProgressBar.setProgress(levelProgress);
			// Time per progress unit: 2000 ms over a max of 100 gives 20 ms.
			this.mStepDuration = duration / progressBar.getMax();
			userLevel = user.getUserInfo().userLevel;
			this.user = user;
			this.preLevel = preLevel;
		} catch (Exception e) {
		}

	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		// Linear between mFrom and mTo: 60 to 100 at half time gives 80.
		value = mFrom + (mTo - mFrom) * interpolatedTime;
		mProgressBar.setProgress((int) value);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			tvXp.setTextColor(Color.BLACK);
			tvXp.setText(Funcs.concactString(
					String.format("%,d", user.getLevelInfo().pointsToNextLevel),
					" " + Funcs.getValueFromString(R.string.MA_XPtoLevel, context)));
		} catch (Exception e) {
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Advances one level per repeat. The bar fills fully while levels remain and stops at the
		// final target on the last run.
		preLevel++;
		if (preLevel < userLevel)
			mTo = mProgressBar.getMax();
		else
			mTo = lastProgress;

		mFrom = 1;

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	public void setProgress(int progress) {
		// Clamps the target into the bar's range, 0 to max.
		if (progress < 0)
			progress = 0;

		if (progress > mProgressBar.getMax())
			progress = mProgressBar.getMax();

		this.setAnimationListener(this);
		lastProgress = progress;
		// Trace: preLevel 3, userLevel 5, bar at 60, target 40 and step 20 ms give two repeats and
		// 800 ms per run, played as 60 to 100, then 1 to 100, then 1 to 40.
		if (preLevel < userLevel) {
			this.setRepeatCount(userLevel - preLevel);
			mTo = mProgressBar.getMax();
		} else
			mTo = lastProgress;

		mFrom = mProgressBar.getProgress();
		value = mFrom;
		// Calculating animation duration based on progressbar's max value
		this.setDuration(Math.abs(mTo - mFrom) * mStepDuration);
		mProgressBar.startAnimation(this);
	}
}
