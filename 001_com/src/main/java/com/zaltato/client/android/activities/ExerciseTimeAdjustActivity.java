/*
 * Lets the user lower an exercise duration, in hours and minutes, below a default taken from the
 * launching Intent's "hours" and "mins" extras. The two pickers are linked so that a zero-hour
 * time stays at two minutes or more. The set button either returns the chosen values under the
 * same extra keys with RESULT_OK, or, if the choice exceeds the default, warns and restores the
 * default. Cancel, or a tap outside the inner layout, finishes without setting a result.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltato.client.android.R;
import com.zaltato.client.android.components.NumberPicker;
import com.zaltato.client.android.constants.MessagesConstants;

public class ExerciseTimeAdjustActivity extends ActionBarActivity{
	/**
	 * Upper bound for the chosen time; onCreate overwrites both fields from the Intent extras,
	 * whose fallbacks repeat these values.
	 */
	int hoursDefault = 0;
	int minsDefault = 15;
	
	NumberPicker hourScroller;
	NumberPicker minuteScroller;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_report_total_time);
		
		// Setting up the hourScroller
		hourScroller = (NumberPicker) findViewById(R.id.hourScroller);
		// Hours run 0 to 8, so the widest selectable time is 08:59, though the set button still
		// rejects anything above the default.
		hourScroller.setMaxValue(8);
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
		
		// Setting initial values
		hoursDefault = getIntent().getIntExtra("hours", 0);
		hourScroller.setValue(hoursDefault);
		minsDefault = getIntent().getIntExtra("mins", 15);
		minuteScroller.setValue(minsDefault);
		
		// Setting allowed values on hour vs minuteScroller viewers
		
		hourScroller.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps a minimum of two minutes when hours drop to zero: going from 1h 01min to 0
				// hours moves minutes to 2, giving 00:02.
				if (newVal == 0)
				{
					if (minuteScroller.getValue() <= 2)
					{
						minuteScroller.setValue(2);
					}
				}
			}
		});
		
		minuteScroller.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (hourScroller.getValue() == 0)
				{
					// Applies the same two-minute floor from the minute side; a value of exactly 2
					// is simply set again.
					if (newVal <= 2)
						minuteScroller.setValue(2);
				}
			}
		});
		
		setListeners();
	}
	
	public void returnResultAndFinish()
	{
		Intent intent = new Intent();
		intent.putExtra("hours", hourScroller.getValue());
		intent.putExtra("mins",  minuteScroller.getValue());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void setListeners()
	{
		Button setPickerButton = (Button) findViewById(R.id.setPicker);
		setPickerButton.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Compares hours first, then minutes: with a default of 1h 15min, 1h 20min and 2h
				// 00min are rejected, while 0h 59min and exactly 1h 15min are accepted.
				if (hourScroller.getValue() > hoursDefault ||
						(hourScroller.getValue() == hoursDefault && minuteScroller.getValue() > minsDefault))
				{
					// Time was raised above the default -- alert the user and reset the values
					String alertMessage =  MessagesConstants.WHEEL_PICKER_TIME_ADJUST_MESSAGE + 
							hoursDefault + "hr " + minsDefault + "min!";
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseTimeAdjustActivity.this);
					builder.setMessage(alertMessage)
					       .setCancelable(true)
					       .setPositiveButton(MessagesConstants.OK, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) 
					           {
					                // Pressing OK only restores the default values; the user has
					                // to press set again to return a result.
					                hourScroller.setValue(hoursDefault);
					                minuteScroller.setValue(minsDefault);
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
				else
				{
					returnResultAndFinish();
				}
			}
		});
		
		Button cancelPickerButton = (Button) findViewById(R.id.cancelPicker);
		cancelPickerButton.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		LinearLayout innerLayout = (LinearLayout) findViewById(R.id.innerLayout);
		innerLayout.setOnClickListener(new LinearLayout.OnClickListener()
		{
			// This empty listener consumes taps inside the inner layout so they do not reach the
			// outer layout's listener, which would close the screen.
			@Override
			public void onClick(View v) {}
		});
		LinearLayout outerLayout = (LinearLayout) findViewById(R.id.outerLayout);
		outerLayout.setOnClickListener(new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A tap on the area around the inner layout dismisses the picker the same way as
				// cancel.
				finish();
			}
		});
	}
}
