/*
 * Shows a tip overlay built around an exercise name and closes with result code RESULT_START (1),
 * whether it is dismissed through the close view or the back key. onCreate fills in the text,
 * applies a font bundled in assets, then wires the close view.
 */
package com.zaltato.client.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.utils.Funcs;

public class SelfReportTipOverlayActivity extends ActionBarActivity{
	
	ImageView track_image;
	View close_overlay;
	TextView track;
	final int RESULT_START = 1;
	final int RESULT_START_AND_OPEN_POP_UP = 2;
	/**
	 * Used when the launching intent carries no "activityName" extra.
	 */
	String exerciseName = "Walking";
	
	private void setListeners(){
		
		close_overlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_START);			
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed, which finishes the activity and
		// delivers whatever result is set by then.
		setResult(RESULT_START);			
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_report_overlay);
		Bundle bundle = getIntent().getExtras();
		if(getIntent().hasExtra("activityName"))
		exerciseName = bundle.getString("activityName");
		TextView descTxt2= ((TextView) findViewById(R.id.descriptionTxt2));
		
		descTxt2.setText(Funcs.getValueFromString(R.string.SRTOA_Didntdo, getApplicationContext())+exerciseName+Funcs.getValueFromString(R.string.SRTOA_recentlyPickanother, getApplicationContext()));
		
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/another.ttf");
		descTxt2.setTypeface(typeface);
		((TextView) findViewById(R.id.descriptionTxt1)).setTypeface(typeface);
		((TextView) findViewById(R.id.descriptionTxt3)).setTypeface(typeface);
		// Looked up before setListeners, which attaches the click handler to it.
		close_overlay = findViewById(R.id.close_overlay);
		setListeners();
	}
	
}
