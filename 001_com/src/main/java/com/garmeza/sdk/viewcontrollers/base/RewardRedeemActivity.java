/*
 * Activity that only shows the reward redeem layout, the same layout the adapter's popup inflates.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.app.Activity;
import android.os.Bundle;

import com.garmeza.sdk.R;

public class RewardRedeemActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_garmeza_reward_redeem);
	}

}
