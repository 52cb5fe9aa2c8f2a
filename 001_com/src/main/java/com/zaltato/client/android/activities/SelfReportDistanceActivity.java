/*
 * A picker screen for entering a distance as a whole part, a tenths digit and a unit, which it
 * returns to the caller as a result. onCreate reads the saved unit preference to set the unit
 * picker and the whole-part maximum, then loads the starting values from the intent extras.
 * Quick-add buttons routed through clicker raise the whole part. The set button returns both
 * picker values plus the distance in meters. The unit picker writes its choice straight to
 * preferences, and that preference is read again at return time to pick the conversion.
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
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class SelfReportDistanceActivity extends Activity {

	NumberPicker distanceTensScroller;
	NumberPicker distanceDecimalScroller;
	NumberPicker milesKmScroller;

	int distanceDecimals;
	int distanceTens;

	/**
	 * Returns the new {whole, tenths} pair without changing the pickers. The increment is applied
	 * only while the sum stays under 300, whatever the unit; otherwise the whole part comes back
	 * unchanged. For example, 290 plus 5 gives 295, but 290 plus 25 gives 290. The tenths digit
	 * always passes through as it is.
	 */
	private int[] AddDistance(int increment) {
		int[] retVal = { distanceTensScroller.getValue(),
				distanceDecimalScroller.getValue() };

		int currentVal = distanceTensScroller.getValue();
		if (currentVal + increment < 300) {
			retVal[0] = currentVal + increment;
		}

		return retVal;
	}

	private long getCurrentDistance() {
		// Miles use the float sum of both pickers (2 and 5 give 2.5). Kilometers use integer
		// arithmetic on the two picker values.
		float decimalVal = distanceDecimalScroller.getValue() / 10.0f;
		float field = (float) distanceTensScroller.getValue();
		field = field + decimalVal;

		// Converts to meters. Miles are rounded up: 1 mile / 0.000621371192 is about 1609.34, giving
		// 1610. Kilometers are counted in whole tenths: 2 km gives 2000.
		long meters = isDistanceIsInMiles() == true ? (long) Math.ceil(field / 0.000621371192) : (distanceTensScroller.getValue() * 10L + distanceDecimalScroller.getValue()) * 100L;
		return meters;
	}
	
	private boolean isDistanceIsInMiles() {	
		// An unset preference defaults to "English", so miles are the default unit. Any other
		// stored value means kilometers.
		return PreferenceHelper.getStringPreference(SelfReportDistanceActivity.this, "displayPrefs", "distance", "English").contentEquals("English");
	}
	
	private void savePreferences(String category, String key, String value) {		
		PreferenceHelper.putStringPreference(SelfReportDistanceActivity.this, category, key, value);
	}
	
	/**
	 * Handles the four quick-add buttons by view id, and an unknown id changes nothing. Each case
	 * writes both values back, so the tenths picker is set to its own current value.
	 */
	public void clicker(View view) {
		int[] retVal; 

		switch (view.getId()) {
		case R.id.distance_1:
			retVal = AddDistance(1);
			distanceTensScroller.setValue(retVal[0]);
			distanceDecimalScroller.setValue(retVal[1]);
			break;
		case R.id.distance_5:
			retVal = AddDistance(5);
			distanceTensScroller.setValue(retVal[0]);
			distanceDecimalScroller.setValue(retVal[1]);
			break;
		case R.id.distance_10:
			retVal = AddDistance(10);
			distanceTensScroller.setValue(retVal[0]);
			distanceDecimalScroller.setValue(retVal[1]);
			break;
		case R.id.distance_25:
			retVal = AddDistance(25);
			distanceTensScroller.setValue(retVal[0]);
			distanceDecimalScroller.setValue(retVal[1]);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_activity_distance);
		
		// BEGIN DISTANCE PICKER SCROLLER CODE
		distanceTensScroller = (NumberPicker) findViewById(R.id.distanceTensScroller);
		distanceTensScroller.setMinValue(0);
		distanceTensScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
		distanceTensScroller.setFocusable(true);
		distanceTensScroller.setFocusableInTouchMode(true);

		distanceDecimalScroller = (NumberPicker) findViewById(R.id.distanceDecimalScroller);
		distanceDecimalScroller.setMaxValue(9);
		distanceDecimalScroller.setMinValue(0);
		distanceDecimalScroller.setFocusable(true);
		distanceDecimalScroller.setFocusableInTouchMode(true);

		milesKmScroller = (NumberPicker) findViewById(R.id.milesKmScroller);
		milesKmScroller.setMaxValue(1);
		milesKmScroller.setMinValue(0);
		milesKmScroller.setFocusable(true);
		milesKmScroller.setFocusableInTouchMode(true);

		String[] nums = new String[2];
		nums[0] = "Miles";
		nums[1] = "Km";

		milesKmScroller.setDisplayedValues(nums);

		milesKmScroller.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Position 0 is Miles and 1 is Km, matching the displayed names. Only the
				// preference changes here: the whole-part maximum set below stays as it was, and
				// the picker values are not converted.
				if(newVal==0)
					savePreferences("displayPrefs", "distance", "English");
				else
					savePreferences("displayPrefs", "distance", "Metric");					
			}
		});
		
		// Miles allow up to 300 whole units and kilometers up to 500. The maximum is set before
		// the incoming value is applied.
		if (isDistanceIsInMiles() == true) {
			milesKmScroller.setValue(0);
			distanceTensScroller.setMaxValue(300);
		}
		else {
			milesKmScroller.setValue(1);
			distanceTensScroller.setMaxValue(500);
		}

		// END DISTANCE PICKER SCROLLER CODE

		setListeners();

		// The caller must start this activity with extras. A missing key reads as 0.
		Bundle extras = getIntent().getExtras();
		distanceTens = extras.getInt("distanceTens");
		distanceDecimals = extras.getInt("distanceDecimals");

		distanceTensScroller.setValue(distanceTens);
		distanceDecimalScroller.setValue(distanceDecimals);

	}

	@Override
	public void onResume() {
		FlurryHelper.startSession(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		FlurryHelper.endSession(SelfReportDistanceActivity.this);
		super.onStop();
	}

	public void returnResultAndFinish() {
		// onStop ends the analytics session, so one is started here if none is active before the
		// event is logged.
		if (!FlurryHelper.isSessionActive())
			FlurryHelper.startSession(this);

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("via", "triangle");
		FlurryHelper.logEvent("A:SelfReport.SetDistance", flurryParams);
		
		Intent intent = new Intent();
		// The raw picker values go back under the same keys that onCreate reads, alongside the
		// meter value from getCurrentDistance.
		intent.putExtra("distanceDecimals", distanceDecimalScroller.getValue());
		intent.putExtra("distanceTens", distanceTensScroller.getValue());
		intent.putExtra("distanceInMeters", getCurrentDistance());

		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	public void setListeners() {
		((Button) findViewById(R.id.setPicker)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				returnResultAndFinish();
			}
		});

		((Button) findViewById(R.id.cancelPicker)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		((LinearLayout) findViewById(R.id.innerLayout)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View view) {
				}
			}
		);

		((LinearLayout) findViewById(R.id.outerLayout)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View view) {
				}
			}
		);
	}
}
