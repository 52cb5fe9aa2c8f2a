/*
 * Shows a title and description from intent extras in a window that lets outside touches reach the
 * windows behind it and closes on such a touch. Each resume starts a Flurry session and logs
 * "A:InformationTapped" with source WinningsView, and pause ends the session.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.helpers.FlurryHelper;

import java.util.HashMap;
import java.util.Map;

public class DialogueActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window pass to whatever lies behind it instead of being blocked.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Makes the system report outside touches as ACTION_OUTSIDE, which onTouchEvent uses to
		// close.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_dialogue);
		TextView titleTV = (TextView) findViewById(R.id.dialogueTitle);
		TextView descriptionTV = (TextView) findViewById(R.id.dialogueDescription);
		// The intent must carry extras; getExtras returns null otherwise and this line would
		// throw.
		titleTV.setText(getIntent().getExtras().getString("title"));
		descriptionTV.setText(getIntent().getExtras().getString("description"));
	}

	@Override
	public void onPause() {
		FlurryHelper.endSession(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		FlurryHelper.startSession(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("source", "WinningsView");
		FlurryHelper.logEvent("A:InformationTapped", params);
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An outside touch closes the dialogue and is consumed; all other events go to the default
		// handling.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
