/*
 * Shows hour and minute wheels prefilled with the exercised time passed in seconds, and returns
 * the chosen hours and minutes as an activity result. The prefilled time also becomes a ceiling: a
 * choice at or below it is returned straight away, while a larger one opens a dialog offering to
 * reset the wheels to it. Whenever either wheel changes, a zero-hour choice under two minutes is
 * raised to two minutes. Cancel or a tap outside the inner panel closes without a result.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltato.client.android.R;
import com.zaltato.client.android.components.NumberPicker;
import com.zaltato.client.android.constants.MessagesConstants;

import java.util.concurrent.TimeUnit;

public class ExercisedTimeUpdateActivity extends ActionBarActivity {
	NumberPicker hourScroller;
	NumberPicker minuteScroller;
	/**
	 * Seconds read from the extras; onCreate converts them into the wheel positions and the
	 * ceiling.
	 */
	int secondsExercised;
    int secondsWarped;
    boolean motionTracked = false;

    /**
     * Ceiling used by the set button; onCreate replaces these initial values with the converted
     * exercised time.
     */
    int hoursDefault = 0;
    int minsDefault = 15;

    /**
     * Keeps the minimum at two minutes: 0 h 1 min becomes 0 h 2 min, while 1 h 0 min is left
     * alone.
     */
    private void resetPositionsIfNeedeed() {
		if (hourScroller.getValue() == 0 && minuteScroller.getValue() < 2)
			minuteScroller.setValue(2); // have at least 2 min..
	}
	
	private void setListeners() {
		((Button) findViewById(R.id.setPicker)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // if entered value is greater than the default time, offer to reset to the default
				if ( (hourScroller.getValue() <= hoursDefault) &&
                     ((hourScroller.getValue() !=  hoursDefault) ||  (minuteScroller.getValue() <=  minsDefault)))  {
                returnResultAndFinish();
                } else {
					String message = MessagesConstants.WHEEL_PICKER_TIME_ADJUST_MESSAGE + hoursDefault + "hr " +  minsDefault + "min!";
					AlertDialog.Builder builder = new AlertDialog.Builder(ExercisedTimeUpdateActivity.this);
					builder.setMessage(message)
						.setCancelable(true)
						.setPositiveButton(MessagesConstants.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
                                   // OK only moves the wheels back to the ceiling; the user has to
                                   // press set again to return it.
                                   hourScroller.setValue(hoursDefault);
                                   minuteScroller.setValue( minsDefault);
                                   dialog.cancel();

							}
						});
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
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
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_report_total_time);
		
		Bundle extras = getIntent().getExtras();
		secondsExercised = extras.getInt("secondsExercised");
        motionTracked = extras.getBoolean("motionTracked",false);

		hourScroller = (NumberPicker) findViewById(R.id.hourScroller);
		hourScroller.setMaxValue(16);
		hourScroller.setMinValue(0);

		hourScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
		hourScroller.setFocusable(true);
		hourScroller.setFocusableInTouchMode(true);

		minuteScroller = (NumberPicker) findViewById(R.id.minuteScroller);
		minuteScroller.setMaxValue(59);
		minuteScroller.setMinValue(0);

		minuteScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
		minuteScroller.setFocusable(true);
		minuteScroller.setFocusableInTouchMode(true);
		
		hourScroller.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				resetPositionsIfNeedeed();
			}
		});
		
		minuteScroller.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				resetPositionsIfNeedeed();
			}
		});	
		
		// Splits the time into whole hours and leftover minutes, dropping seconds: 5430 s gives
		// 5,430,000 ms, 1 hour, then 1,830,000 ms left, which is 30 minutes.
		long millis = secondsExercised * 1000;
		long hours, minutes;
		if (Build.VERSION.SDK_INT >= 9) {
			hours = TimeUnit.MILLISECONDS.toHours(millis);
			millis -= TimeUnit.HOURS.toMillis(hours);
			minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
			millis -= TimeUnit.MINUTES.toMillis(minutes);
		} else {
			// TODO: Improve this to better support older versions?
			hours = (millis / (1000*60*60)) % 24;
			minutes = (millis / (1000*60)) % 60;
		}
		
		hourScroller.setValue((int) hours);
		minuteScroller.setValue((int) minutes);

        hoursDefault = (int) hours;   // exercised time value
        minsDefault =  (int) minutes; // exercised time value


		setListeners();
	}
	
	public void returnResultAndFinish() {
		Intent resultIntent = new Intent();
		// Only the wheel values are returned; leftover seconds are not.
		resultIntent.putExtra("hours", hourScroller.getValue());
	    resultIntent.putExtra("mins", minuteScroller.getValue());
	    setResult(RESULT_OK, resultIntent);
	    finish();
	}
}
