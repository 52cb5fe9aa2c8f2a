/*
 * Shows a tip naming the current exercise, taken from the "activityName" extra with "Walking" as
 * the default. All three tip texts use a font loaded from the app's assets. Tapping the close view
 * or pressing back sets result code RESULT_START (1) and finishes.
 */
package com.zaltato.client.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.client.android.R;

public class TrackTipOverlayActivity extends ActionBarActivity {
	
	final int RESULT_START = 1;
	final int RESULT_START_AND_OPEN_POP_UP = 2;
	
    private void setListeners(){
    	close_overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_START);
				finish();
				
			}
		});
    }
	

	TextView txtExerciseName ;


	ImageView track_image;
	TextView track;
	String exerciseName = "Walking";
	
	/**
	 * setResult comes before super.onBackPressed because the default handling finishes the
	 * activity, and a result set after that point is not delivered.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_START);
		super.onBackPressed();
		finish();	}
	
	View close_overlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_overlay);
		
		Bundle bundle = getIntent().getExtras();
		// hasExtra guards the read, so a null bundle from an intent without extras is never
		// touched.
		if(getIntent().hasExtra("activityName")){
			exerciseName =  bundle.getString("activityName");
		}
	
		TextView trackTipText = (TextView) findViewById(R.id.trackTipText1);
		 trackTipText.setText("Not planning on " + exerciseName + "? Choose a different activity here. ");
		 
		 Typeface type = Typeface.createFromAsset(getAssets(),"fonts/another.ttf"); 
		 trackTipText.setTypeface(type);
		 ((TextView) findViewById(R.id.trackTipText2)).setTypeface(type);
		 ((TextView) findViewById(R.id.trackTipText3)).setTypeface(type);
		 

		 
		 close_overlay = findViewById(R.id.close_overlay);
		 
		 setListeners();
		 
  }
}
