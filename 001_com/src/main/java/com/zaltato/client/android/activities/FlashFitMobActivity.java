/*
 * Static information screen that inflates its layout and fills one TextView with a fixed sentence
 * explaining who counts as part of the FlashFit Mob.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltato.client.android.R;

public class FlashFitMobActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_fit_mob_layout);
		TextView tv=(TextView) findViewById(R.id.tvFlashFitMob);
		tv.setText("People anywhere doing the same activity as you, at the same time, are part of FlashFit Mob.");
	}
}
