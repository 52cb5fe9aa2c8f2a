/*
 * Shows a workout summary card. The launching intent's "cardDetails" extra holds JSON that Gson
 * turns into a Winnings object. Its exercise name, start time, bonus XP, calories and minutes fill
 * the custom_notification layout. getStartTime turns the UTC start timestamp into a local clock
 * time for the headline.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.Winnings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CustomNotification extends Activity{
		
	Winnings winnings;
	TextView txtName,txtTime,txtCalories,txtXP;
	LinearLayout caloriesLayout,xpLayout,timeLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_notification);
		
		String cardDetails=getIntent().getStringExtra("cardDetails");
		
		Gson gson = new Gson();
		// The extra must hold Winnings JSON, because every view filled below reads from this
		// object.
		winnings = gson.fromJson(cardDetails,
				Winnings.class);
		
		txtName=(TextView) findViewById(R.id.txt_name);
		txtTime=(TextView) findViewById(R.id.txt_time);
		txtCalories=(TextView) findViewById(R.id.txt_calories);
		xpLayout=(LinearLayout) findViewById(R.id.ll_xpLayout);
		timeLayout=(LinearLayout) findViewById(R.id.ll_timeLayout); 
		caloriesLayout=(LinearLayout) findViewById(R.id.ll_caloriesLayout); 
		txtXP=(TextView) findViewById(R.id.txt_XP);
		
		txtName.setText(Html.fromHtml("Congrats!!! You did "+String.format("<font color='#F37021'>%s</font>", winnings.exerciseName)+" starting at " +getStartTime(winnings.startTime)));
		
		int bonusXP=0;
		Integer exerciseXP=0;
		
		// The "Exercise XP" entry is kept apart, and only other positive amounts count as bonus;
		// e.g. entries of 50 (Exercise XP), 10 and -5 display 10.
		for(PointsEarned pointsEarned :winnings.pointsEarnedList){
			if(pointsEarned.shortDescription.equals("Exercise XP"))			
				exerciseXP=pointsEarned.amount;
			else if(pointsEarned.amount>0)
					bonusXP=bonusXP+pointsEarned.amount;
			}		
		
		txtXP.setText(bonusXP+"");
		
		// A zero or negative calorie count hides the whole calories row instead of showing 0.
		if(winnings.caloriesBurned>0)
			txtCalories.setText(winnings.caloriesBurned+"");
		else
			caloriesLayout.setVisibility(View.GONE);
		
		txtTime.setText(winnings.numberOfMinutesExercised+"");
	}
	
	public String getStartTime(String startTime) 
	{
		Date date = new Date();
	    // The pattern ends in a space because T and Z are each replaced by a space below. E.g. a
	    // value ending 10:05:00Z is read as GMT and prints as 10:05 AM on a device set to GMT. If
	    // parsing fails, the string comes back with only those replacements.
	    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	    DateFormat dateFormat2 = new SimpleDateFormat("hh:mm a");
	    dateFormat2.setTimeZone(TimeZone.getDefault());
	    startTime = startTime.replace("T", " ");
	    startTime = startTime.replace("Z", " ");
	    try {
			 date = dateFormat.parse(startTime);
			 startTime = dateFormat2.format(date);
		} catch (ParseException e) {
		}
	    return startTime;
	}
}
