/*
 * Shows the current activity's name, distance and speed, copied once in onCreate from static
 * ListenerService fields, so the screen does not change if those fields update while it is open.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.services.ListenerService;

public class DetailsPage extends Activity {

	TextView tvName;
	TextView tvDist;
	TextView tvSpeed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_layout);
		tvName=(TextView) findViewById(R.id.tv_Name);
		tvDist=(TextView) findViewById(R.id.tv_Distance);
		tvSpeed=(TextView) findViewById(R.id.tv_Speed);
		// The name is wrapped in an HTML font tag so it renders in an accent color.
		tvName.setText(Html.fromHtml(String.format("<font color='#F37021'>%s</font>", ListenerService.ActivityName)));
		tvDist.setText(ListenerService.distance);
		tvSpeed.setText(ListenerService.speed);
	}
}
