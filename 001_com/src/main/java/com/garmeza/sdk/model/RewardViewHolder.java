/*
 * Holds references to the views of one reward list row, plus its position and whether loading its
 * image has started.
 */
package com.garmeza.sdk.model;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardViewHolder {
	public int position;
	public boolean startedImageLoad = false;
	public ImageView i;
	public TextView t;
	public FrameLayout descriptionLayout;
	public LinearLayout redeemLayout;
	public EditText editTextEmail;
	public Button termsAndConditionsButton;
	
	public RewardViewHolder() {
		
	}
}
