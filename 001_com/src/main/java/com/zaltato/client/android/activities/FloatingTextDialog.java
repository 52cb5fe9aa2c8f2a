/*
 * Shows the intent's "message" extra in bold colored text and closes itself after a delay or when
 * the text is tapped. Inline tags in the message pick the color and delay and are stripped before
 * display. Pausing cancels the close timer, and each resume sets a rotate animation on the text
 * created in onCreate.
 */
package com.zaltato.client.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingTextDialog extends ActionBarActivity {
	TextView txt;

	Timer timer;
	int color = R.color.green;
	long delay = 5000;
	String message;
	
	/**
	 * Tags are checked red, then blue, then green, so when several appear the last match wins; an
	 * untagged message keeps the green default. Every tag found is removed, even one that is
	 * overridden.
	 */
	private void decideColorFromMessage() {
		if (message.contains("#red#")) {
			message = message.replace("#red#", "");
			color = R.color.red;
		}
		if (message.contains("#blue#")) {
			message = message.replace("#blue#", "");
			color = R.color.blue;
		}
		if (message.contains("#green#")) {
			message = message.replace("#green#", "");
			color = R.color.dark_green;
		}
	}
	
	/**
	 * Same pattern for the close delay in milliseconds; an untagged message keeps 5000.
	 */
	private void decideDurationFromMessage() {
		if (message.contains("#4000#")) {
			message = message.replace("#4000#", "");
			delay = 4000;
		}
		if (message.contains("#5000#")) {
			message = message.replace("#5000#", "");
			delay = 5000;
		}
		if (message.contains("#6000#")) {
			message = message.replace("#6000#", "");
			delay = 6000;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_showmessage);

		message = getIntent().getStringExtra("message");

		decideColorFromMessage();
		decideDurationFromMessage();
		
		txt = (TextView) findViewById(R.id.txtMessage);
		txt.setTextColor(getResources().getColor(color));
		txt.setTypeface(null, Typeface.BOLD);
		txt.setText(message);
		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancels the pending close so the timer does not call finish a second time.
				if (timer != null)
					timer.cancel();
				finish();
			}
		});
		
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		}, delay);
	}

	@Override
	public void onPause() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		if (timer != null)
			timer.cancel();
	};
	
	@Override
	public void onResume() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();
		Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_text_message);
		animRotate.setFillAfter(true); // Needed to keep the result of the animation
		txt.setAnimation(animRotate);
	}
}
