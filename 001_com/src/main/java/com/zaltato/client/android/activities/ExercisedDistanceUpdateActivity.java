/*
 * Shows wheel pickers for a distance as whole units plus one decimal digit, with a third wheel
 * choosing miles or kilometres, and returns the choice to the caller as an activity result. The
 * starting whole and decimal values come from the launching intent's extras. Changing the unit
 * wheel writes the distance display preference at once, and the meters conversion reads that same
 * preference when set is pressed, so the unit last chosen on the wheel decides how the result is
 * converted. Cancel or a tap outside the inner panel closes without a result.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltato.client.android.R;
import com.zaltato.client.android.components.NumberPicker;
import com.zaltato.client.android.helpers.PreferenceHelper;

public class ExercisedDistanceUpdateActivity extends ActionBarActivity {
	/**
	 * Whole-unit wheel; its maximum depends on the unit stored when the screen opens.
	 */
	NumberPicker distanceTensScroller;
	NumberPicker distanceDecimalScroller;
	NumberPicker milesKmScroller;

    int distanceTens;
    int distanceDecimals;


	/**
	 * Any stored value other than "English", such as the "Metric" written by the unit wheel, means
	 * kilometres; an unset preference counts as miles.
	 */
	private boolean isDistanceIsInMiles() {
		return PreferenceHelper.getStringPreference(this, "displayPrefs", "distance", "English").contentEquals("English");
	}
	
	/**
	 * Converts the wheel values to whole meters. Miles are divided by the miles-per-meter factor
	 * and rounded up, e.g. 1.0 mile gives about 1609.34 and returns 1610. Kilometres use integer
	 * tenths, e.g. 3 and 5 give (30 + 5) * 100 = 3500, so no float rounding enters that branch.
	 */
	private long getCurrentDistance() {
		float distance = distanceTensScroller.getValue() + (distanceDecimalScroller.getValue() / 10.0f);

		if (isDistanceIsInMiles())
			return (long) Math.ceil(distance / 0.000621371192); // mile to meter
		else
			return (distanceTensScroller.getValue() * 10L + distanceDecimalScroller.getValue()) * 100L; // km to meter
	}
	
	private void savePreferences(String preferenceName, String preferenceKey, String value) {
		PreferenceHelper.putStringPreference(this, preferenceName, preferenceKey, value);
	}

	private void setListeners() {
		((Button) findViewById(R.id.setPicker)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnResultAndFinish();
			}
		});
		
		((Button) findViewById(R.id.cancelPicker)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		((LinearLayout) findViewById(R.id.innerLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { }
		});
		
		((LinearLayout) findViewById(R.id.outerLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { finish(); }
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_self_report_distance);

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
		String[] scrollerValues = new String[] { "Miles", "Km" };
		milesKmScroller.setDisplayedValues(scrollerValues);
		
		// Store the chosen distance unit as display preference
		milesKmScroller.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Index 0 is "Miles" in the displayed values, matching the "English" preference.
				if (newVal == 0)
					savePreferences("displayPrefs", "distance", "English");
				else
					savePreferences("displayPrefs", "distance", "Metric");
			}
		});	
		
		// The unit wheel and the whole-unit range are set here, before the values from the extras
		// are applied below.
		boolean useMiles = isDistanceIsInMiles();
		
		if (useMiles) {
			milesKmScroller.setValue(0);
			distanceTensScroller.setMaxValue(300);
		} else {
			milesKmScroller.setValue(1);
			distanceTensScroller.setMaxValue(500);
		}
		
		setListeners();
		// The intent must carry extras; a missing key reads as 0.
		Bundle extras = getIntent().getExtras();
        distanceTens = extras.getInt("distanceTens");
        distanceDecimals = extras.getInt("distanceDecimals");

        distanceTensScroller.setValue(distanceTens);
        distanceDecimalScroller.setValue(distanceDecimals);
	}

	public void returnResultAndFinish() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("distanceDecimals", distanceDecimalScroller.getValue());
		resultIntent.putExtra("distanceTens", distanceTensScroller.getValue());
		// The raw wheel values go back under the same keys this activity reads on start, alongside
		// the converted meters.
		resultIntent.putExtra("distanceInMeters", getCurrentDistance());
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
