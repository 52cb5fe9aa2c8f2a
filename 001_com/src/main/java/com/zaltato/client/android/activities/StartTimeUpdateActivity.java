/*
 * Lets the user pick a day, hour, minute and am/pm, checks the choice against a window around a
 * reference date from the caller, and returns it as the activity result. onCreate reads the
 * extras, sets up the four NumberPickers, builds the day labels through getDaysArray (which also
 * sets diffDays) and wires the buttons. Both the check and the returned date shift by diffDays.
 * The Set button runs resetPositionsIfNeedeedOrSubmit, which either shows an alert whose OK resets
 * the pickers or calls returnResultAndFinish.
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
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.components.NumberPicker;
import com.zaltato.client.android.constants.MessagesConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StartTimeUpdateActivity extends ActionBarActivity  {
	
	NumberPicker amPmScroller;
	TextView txtDone;
	NumberPicker hourScroller;
	NumberPicker minuteScroller;
	int startDate;
	Calendar calendar;
	int startYear;
	int startMonth;
	/**
	 * Chooses the earliest allowed day: 2 days before the reference date when true, 7 when false.
	 */
	boolean motionTracked = false;

	NumberPicker dayScroller;
	int startHours;
	int startMins;
	int startSecs;
	String startTime;
	/**
	 * Reference date from the "endTime" extra, parsed as yyyy-MM-dd; the day list and the allowed
	 * window are centred on it.
	 */
	String actualdate;
	/**
	 * Whole days from today to the reference date, rounded; stays 0 if the date fails to parse.
	 */
	int diffDays;

	/**
	 * The centre index 10 used throughout is daysCount/2 written as a literal, so those literals
	 * must change with this value.
	 */
	private final int daysCount = 20;



	/**
	 * Maps the 24-hour startHours onto the 12-hour pickers (0 shows 12 am, 12 shows 12 pm, 13
	 * shows 1 pm) and selects the reference day.
	 */
	private void resetPositionToDefault() {

		int AMPM = 0;
		if(startHours >= 12){
			AMPM=1;
		}

		this.hourScroller.setValue(startHours % 12 == 0 ? 12 : startHours % 12);
		this.minuteScroller.setValue(startMins);
		this.amPmScroller.setValue(AMPM);
		
		this.dayScroller.setValue(10);
	}

	/**
	 * Builds the chosen moment from now plus the day offset. It accepts that moment only if it is
	 * not later than now, is not before midnight of the earliest allowed day, and is not after
	 * midnight two days past the reference date. Example with diffDays 0: index 5 means 5 days
	 * ago. That passes when motionTracked is false (bound at midnight 7 days ago) but shows the
	 * past alert when it is true (bound at midnight 2 days ago).
	 */
	private void resetPositionsIfNeedeedOrSubmit() {
		Calendar selectedTime=Calendar.getInstance();
		selectedTime.add(Calendar.DAY_OF_YEAR,dayScroller.getValue()-10+diffDays);
		// Calendar.HOUR runs 0 to 11, so picker value 12 becomes 0: 12 am is hour-of-day 0 and 12
		// pm is 12.
		int hours = hourScroller.getValue();
		if(hours==12)
			hours=0;

		selectedTime.set(Calendar.HOUR,hours);
		selectedTime.set(Calendar.AM_PM, this.amPmScroller.getValue());
		selectedTime.set(Calendar.MINUTE, this.minuteScroller.getValue());
		Calendar pastTimeToday = null;

		if(motionTracked){
			 pastTimeToday = Calendar.getInstance();
			 pastTimeToday.add(Calendar.DAY_OF_YEAR,diffDays-2);
			 pastTimeToday.set(Calendar.AM_PM, Calendar.AM);
			 pastTimeToday.set(Calendar.MINUTE, 0);
			 pastTimeToday.set(Calendar.HOUR, 0);
		}else{
			 pastTimeToday = Calendar.getInstance();
			 pastTimeToday.add(Calendar.DAY_OF_YEAR,diffDays-7);
			 pastTimeToday.set(Calendar.AM_PM, Calendar.AM);
			 pastTimeToday.set(Calendar.MINUTE, 0);
			 pastTimeToday.set(Calendar.HOUR, 0);
		}
		
		 Calendar futTimeToday = Calendar.getInstance();
		 futTimeToday.add(Calendar.DAY_OF_YEAR,diffDays+2);
		 futTimeToday.set(Calendar.AM_PM, Calendar.AM);
		 futTimeToday.set(Calendar.MINUTE, 0);
		 futTimeToday.set(Calendar.HOUR, 0);
		
		 // The future check comes first, so a time after now gets the future message even inside
		 // the window.
		 if(selectedTime.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()){
			 showFutureTimeAlert();
		 }else if(selectedTime.getTimeInMillis() < pastTimeToday.getTimeInMillis()){
			 showPastTimeAlert();
		}else if(selectedTime.getTimeInMillis() > futTimeToday.getTimeInMillis()){
			 showPastTimeAlert();			 
		}else {
			returnResultAndFinish();
        }
	}

	/**
	 * Only OK resets the pickers; back or an outside touch closes the dialog and leaves them as
	 * they are.
	 */
	private void showFutureTimeAlert() {
		String msg = MessagesConstants.WHEEL_PICKER_TIME_FUTURE_MESSAGE;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
               .setCancelable(true)
               .setPositiveButton(MessagesConstants.OK, new DialogInterface.OnClickListener() {
           	       public void onClick(DialogInterface dialog, int id) {
           	    	StartTimeUpdateActivity.this.resetPositionToDefault();
           	    	dialog.cancel();
     	          } 
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
	}
	
	private void showPastTimeAlert() {
		String tracked = "from submission date up to 7 days for logged activities!";
		if(motionTracked){
			tracked = "from submission date up to 2 days for tracked activities!";
		}
		String msg = MessagesConstants.WHEEL_PICKER_DATE_ADJUST_MESSAGE + tracked;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
               .setCancelable(true)
               .setPositiveButton(MessagesConstants.OK, new DialogInterface.OnClickListener() {
           	       public void onClick(DialogInterface dialog, int id) {
           	    	   StartTimeUpdateActivity.this.resetPositionToDefault();
           		       dialog.cancel();
      	          } 
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
	}

	/**
	 * Returns one label per index, offset = index - 10 + diffDays from the creation-time calendar,
	 * so index 10 is the reference date. Example: a reference date 3 days ago gives diffDays -3,
	 * and index 13 is offset 0, labelled " Today" (an empty weekday plus a space). Other entries
	 * show weekday, month and day.
	 */
	public String[] getDaysArray(){
		String[] days = new String[this.daysCount];
		for(int index = 0; index < this.daysCount; index++){
			String dayOfWeek;
			String dayOfMonth;
			
			Date today;
			// If parsing throws, the exception is dropped and diffDays keeps its previous value.
			try{
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					//todays date
                    String todayDate = sdf.format(Calendar.getInstance().getTime());
					today = sdf.parse(todayDate);

					//wanted date
                    Date boundary = sdf.parse(actualdate);

                    long diff = (boundary.getTime() - today.getTime());
                    // Rounding rather than truncating absorbs a 23- or 25-hour day across a
                    // daylight-saving change.
                    long diffInDays = Math.round(diff / (double) (1000 * 60 * 60 * 24));
            		this.diffDays = (int)diffInDays;
			} catch (Exception e){
				
            } 
			
			//Adjusting the offset
			int dayOffset = index - this.daysCount/2 + diffDays;
			// Cloned so that the shared calendar, which returnResultAndFinish later shifts, stays
			// unchanged.
			Calendar day = (Calendar) calendar.clone();
			day.add(Calendar.DAY_OF_YEAR, dayOffset);
			
			if(dayOffset == 0){
				dayOfWeek = "";
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("EEE");
			    dayOfWeek = sdf.format(day.getTime());
			}

            if(dayOffset == 0) {
                dayOfMonth = "Today";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
                dayOfMonth =  sdf.format(day.getTime());
            }

            days[index] = dayOfWeek + " " + dayOfMonth;
		}
		
		return days;
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_time_update);
        // The caller must supply extras; without them bundle is null and the reads below throw.
        Bundle bundle = getIntent().getExtras();




        this.actualdate = bundle.getString("endTime");
        this.startTime = bundle.getString("startTime");
        this.startMonth = bundle.getInt("startMonth");
        this.startDate = bundle.getInt("startDate");

        this.startHours = bundle.getInt("startHours");
        this.startMins = bundle.getInt("startMins");
        this.startSecs = bundle.getInt("startSecs");
        this.startYear = bundle.getInt("startYear");
        this.motionTracked = bundle.getBoolean("motionTracked", false);

        this.hourScroller = (NumberPicker) this.findViewById(R.id.hourScroller);
        this.hourScroller.setMaxValue(12);
        this.hourScroller.setMinValue(1);
        this.hourScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
        this.hourScroller.setFocusable(true);
        this.hourScroller.setFocusableInTouchMode(true);


        this.minuteScroller = (NumberPicker) this.findViewById(R.id.minuteScroller);
        this.minuteScroller.setMaxValue(59);
        this.minuteScroller.setMinValue(0);
        this.minuteScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
        this.minuteScroller.setFocusable(true);
        this.minuteScroller.setFocusableInTouchMode(true);


        this.amPmScroller = (NumberPicker) this.findViewById(R.id.amPmScroller);
        this.amPmScroller.setMaxValue(1);
        this.amPmScroller.setMinValue(0);
        this.amPmScroller.setFocusable(true);
        this.amPmScroller.setFocusableInTouchMode(true);

        String amPmValues[] = { "am", "pm"};
        this.amPmScroller.setDisplayedValues(amPmValues);


        // Fixed at creation time; getDaysArray labels days from it and returnResultAndFinish
        // builds the result on it.
        this.calendar = Calendar.getInstance(Locale.US);
        
        this.hourScroller.setValue(startHours % 12 == 0 ? 12 : startHours % 12);
        this.minuteScroller.setValue(startMins);
		int AMPM = 0;
		if(startHours >= 12){
			AMPM=1;
		}
        
        this.amPmScroller.setValue(AMPM);


        this.dayScroller = (NumberPicker) findViewById(R.id.dayScroller);
        this.dayScroller.setMaxValue(daysCount-1);
        this.dayScroller.setMinValue(0);
        this.dayScroller.setFocusable(true);
        this.dayScroller.setFocusableInTouchMode(true);

        // Must run before any validation, since it sets diffDays.
        String days[] = getDaysArray();
      
        this.dayScroller.setDisplayedValues(days);
        this.dayScroller.setValue(10);

        resetPositionToDefault();
        
        setListeners();

    }

    /**
     * Shifts the creation-time calendar by the same day offset as the check, sets the picked time
     * with seconds and milliseconds zeroed, and returns it as "date" millis. The "hours" extra is
     * the raw picker value 1 to 12, and "ampm" is 0 for am and 1 for pm.
     */
    public void returnResultAndFinish() {
    	Intent intent = new Intent();
		
    	calendar.add(Calendar.DAY_OF_YEAR,dayScroller.getValue()-10+diffDays);
        
		calendar.set(Calendar.AM_PM, this.amPmScroller.getValue());
		int hours = hourScroller.getValue();
		if(hours==12)
			hours=0;
    	calendar.set(Calendar.HOUR, hours);
    	calendar.set(Calendar.MINUTE, this.minuteScroller.getValue());
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
    	
    	
        intent.putExtra("date", calendar.getTimeInMillis());
 
        intent.putExtra("mins", this.minuteScroller.getValue());
        intent.putExtra("hours", this.hourScroller.getValue());
        intent.putExtra("ampm", this.amPmScroller.getValue());
        setResult(RESULT_OK, intent);
        finish();

	}

    
    public void setListeners(){
        
        Button setPicker  = (Button)findViewById(R.id.setPicker);
        setPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	StartTimeUpdateActivity.this.resetPositionsIfNeedeedOrSubmit();
            }
        });
        
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        Button cancelPicker  = (Button)findViewById(R.id.cancelPicker);
        cancelPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	StartTimeUpdateActivity.this.finish();
            }
        });

        LinearLayout innerLayout = (LinearLayout)findViewById(R.id.innerLayout);
        innerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// consumes clicks inside the picker so the outer layout does not close it
            }
        });

        // A tap around the picker closes it the same way as Cancel.
        LinearLayout outerLayout = (LinearLayout)findViewById(R.id.outerLayout);
        outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	StartTimeUpdateActivity.this.finish();
            }
        });


    }
    
}
