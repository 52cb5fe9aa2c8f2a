/*
 * Lets the user pick a total duration on an hour picker (0–16) and a minute picker, seeded from
 * the "hours" and "mins" extras and returned under the same keys with RESULT_OK. Quick-add buttons
 * go through clicker, which adds minutes with carry into the hour. Value-change listeners on both
 * pickers hold the total at two minutes or more whenever the hour is 0. Confirming logs a Flurry
 * event before returning; cancel finishes with no result set.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltato.client.android.R;
import com.zaltato.client.android.components.NumberPicker;
import com.zaltato.client.android.helpers.FlurryHelper;

import java.util.HashMap;
import java.util.Map;

public class SelfReportTotalTimeActivity extends Activity {
	NumberPicker hourScroller;

	NumberPicker minuteScroller;

	/**
	 * Returns {hour, minute} after adding toAdd minutes, without changing the pickers. Going past
	 * 59 carries one hour: 1:50 plus 15 gives 2:05. The carry happens only below 8 hours; at 8:50
	 * plus 15 the current values come back unchanged. Only one hour is ever carried.
	 */
	private int[] AddMinute(int toAdd) {
		int[] temp = new int[2];
		temp[0] = hourScroller.getValue();
		temp[1] = minuteScroller.getValue();

		int currentMinutes = minuteScroller.getValue();
		if (currentMinutes + toAdd < 60) {
			temp[1] = currentMinutes + toAdd;
		} else {
			if (hourScroller.getValue() < 8) {
				temp[0] = hourScroller.getValue() + 1;
				temp[1] = currentMinutes + toAdd - 60;
			}
		}
		return temp;
	}

	/**
	 * Applies the quick-add for whichever duration button was tapped; other views are ignored.
	 */
	public void clicker(View v) {
		int[] temp;
		switch (v.getId()) {
		case R.id.duration_5:
			temp = AddMinute(5);
			hourScroller.setValue(temp[0]);
			minuteScroller.setValue(temp[1]);
			break;
		case R.id.duration_10:
			temp = AddMinute(10);
			hourScroller.setValue(temp[0]);
			minuteScroller.setValue(temp[1]);
			break;
		case R.id.duration_15:
			temp = AddMinute(15);
			hourScroller.setValue(temp[0]);
			minuteScroller.setValue(temp[1]);
			break;
		case R.id.duration_30:
			temp = AddMinute(30);
			hourScroller.setValue(temp[0]);
			minuteScroller.setValue(temp[1]);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_activity_total_time);

		this.hourScroller = ((NumberPicker) findViewById(R.id.hourScroller));
		// The picker allows up to 16 hours, but quick-adds stop carrying at 8.
		this.hourScroller.setMaxValue(16);
		this.hourScroller.setMinValue(0);
		this.hourScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
		this.hourScroller.setFocusable(true);
		this.hourScroller.setFocusableInTouchMode(true);

		this.minuteScroller = ((NumberPicker) findViewById(R.id.minuteScroller));
		this.minuteScroller.setMaxValue(59);
		this.minuteScroller.setMinValue(0);
		this.minuteScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
		this.minuteScroller.setFocusable(true);
		this.minuteScroller.setFocusableInTouchMode(true);

		// Keep the total duration at two minutes or more
		this.hourScroller
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Moving the hour to 0 while minutes are 0, 1 or 2 snaps minutes to 2.
						if (newVal == 0) {
							if (minuteScroller.getValue() <= 2) {
								minuteScroller.setValue(2);
							}
						}
					}
				});

		this.minuteScroller
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Covers minute changes made while the hour is already 0.
						if (hourScroller.getValue() == 0 && newVal <= 2) {
							minuteScroller.setValue(2);
						}
					}
				});

		// Missing extras default to 0 hours and 15 minutes.
		int hour = getIntent().getIntExtra("hours", 0);
		hourScroller.setValue(hour);
		int min = getIntent().getIntExtra("mins", 15);
		minuteScroller.setValue(min);

		setListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {

		// A Flurry session is opened on each resume and closed in onStop.
		FlurryHelper.startSession(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		FlurryHelper.endSession(this);
		super.onStop();
	}

	public void returnResultAndFinish() {
		Intent data = new Intent();
		// Returns the values under the same "hours" and "mins" keys that onCreate reads.
		data.putExtra("hours", this.hourScroller.getValue());
		data.putExtra("mins", this.minuteScroller.getValue());
		this.setResult(Activity.RESULT_OK, data);
		finish();
	}

	public void setListeners() {

		((Button) findViewById(R.id.setPicker))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Opens a Flurry session if none is active, logs the set-length event,
						// then returns the result.
						if (!FlurryHelper.isSessionActive())
							FlurryHelper.startSession(SelfReportTotalTimeActivity.this);
						Map<String, String> params = new HashMap<String, String>();
						params.put("via", "triangle");
						FlurryHelper.logEvent("A:SelfReport.SetLength", params);
						SelfReportTotalTimeActivity.this.returnResultAndFinish();
						
					}
					
				});
		((Button) findViewById(R.id.cancelPicker))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						SelfReportTotalTimeActivity.this.finish();
					}
				});

		((LinearLayout) findViewById(R.id.innerLayout))
				.setOnClickListener(new View.OnClickListener() {

					// Empty handlers make both layouts clickable, so taps on them are consumed.
					public void onClick(View view) {

					}
				});

		((LinearLayout) findViewById(R.id.outerLayout))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {

					}
				});
	}
}
