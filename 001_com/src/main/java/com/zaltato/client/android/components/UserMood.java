/*
 * A compound view that inflates its own layout and shows a mood icon, a line of text and an info
 * icon. setContent fills all three and stores the ranking mode, which picks the explanation dialog
 * shown when the info icon is tapped.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.utils.Funcs;

public class UserMood extends LinearLayout {

	ImageView imgUserMood;
	ImageView imgUserMoodInfo;
	TextView txtUserMood;
	String rankBy = "";
	Context context;
	
	/**
	 * Inflating with this view as the root attaches the layout's children directly under it, so
	 * initComponents must run afterwards to find them.
	 */
	public UserMood(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.component_user_mood, this);
		initComponents();
	}

	private void initComponents(){
		imgUserMood = (ImageView) findViewById(R.id.imgUserMood);
		imgUserMoodInfo = (ImageView) findViewById(R.id.imgUserMoodInformation);
		txtUserMood = (TextView) findViewById(R.id.txtUserMood);
	}

	/**
	 * The listener reads the rankBy field at click time, so the most recent setContent value
	 * decides the dialog.
	 */
	private void setListeners(){
		imgUserMoodInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an exact, case-sensitive "Monthly" picks the monthly text; any other value,
				// including the empty default, gets the 30-day text.
				if(rankBy.equals("Monthly")){
					Funcs.showAlertDialog(MessagesConstants.HOW_AM_I_RANKED_MONTHLY_INFO_DESCRIPTION,
							MessagesConstants.HOW_AM_I_RANKED_MONTHLY_INFO_TITLE, getContext());
				}
				else {
					Funcs.showAlertDialog(MessagesConstants.HOW_AM_I_RANKED_30_DAY_INFO_DESCRIPTION,
							MessagesConstants.HOW_AM_I_RANKED_30_DAY_INFO_TITLE, getContext());
				}
			}
		});
	}

	/**
	 * The info icon has no click handler until this runs, and each call replaces the previous one.
	 */
	public void setContent(int ratio, String mood, String rankBy){
		imgUserMood.setImageResource(R.drawable.smiley_glowing);
		txtUserMood.setText(Funcs.getValueFromString(R.string.UserMood_seeyouand, context));
		imgUserMoodInfo.setImageResource(R.drawable.info_icon);
		this.rankBy = rankBy;
		setListeners();
	}
}
