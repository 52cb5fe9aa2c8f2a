/*
 * Shows a dialog-style message built from intent extras: a required message text, optional content
 * text, and one link button. The button label and what the button does depend on two boolean
 * extras. setListeners reads views and flags that initComponents assigns, so initComponents has to
 * run first.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.utils.Funcs;
import com.sessionm.api.SessionM;

public class AlertMessageActivity extends BaseActivity {

	ImageView closeBtn;
	TextView tvMessage, tvContent;
	Button btShowMedals;
	View view;
	private Uri mImageCaptureUri;
	boolean showLink, showMPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		setContentView(R.layout.alert_message_layout);
		closeBtn = (ImageView) findViewById(R.id.ivClose);
		tvMessage = (TextView) findViewById(R.id.alert_message);
		tvContent = (TextView) findViewById(R.id.alert_message_content);
		btShowMedals = (Button) findViewById(R.id.linkButton);
		view = findViewById(R.id.view);
		String message = "";
		String content = "";

		// A missing "message" key gives null, which the TextView shows as empty text.
		message = getIntent().getExtras().getString("message");

		// The divider view and the content text are shown only when the "content" key is present.
		// Otherwise both are hidden entirely.
		if (getIntent().hasExtra("content")) {
			content = getIntent().getExtras().getString("content");
			view.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			tvContent.setVisibility(View.GONE);
		}

		// getBoolean returns false when the key is missing, so the button stays in its
		// layout-defined state unless a flag is passed.
		showLink = getIntent().getExtras().getBoolean("seeAllMedals");

		showMPoints = getIntent().getExtras().getBoolean("showMpoints");
		
		if (showLink) {
			btShowMedals.setText(Funcs.getValueFromString(R.string.alert_msg_all_medals, getApplicationContext()));
			btShowMedals.setVisibility(View.VISIBLE);
		}
		
		// If both flags are set, the mPoints label wins because it is applied second, yet a click
		// still runs both actions.
		if(showMPoints){
			btShowMedals.setText(Funcs.getValueFromString(R.string.alert_msg_claim_mpoints, getApplicationContext()));
			btShowMedals.setVisibility(View.VISIBLE);
		}

		tvMessage.setText(message);
		tvContent.setText(content);

	}

	@Override
	public void loadData() {

	}

	@Override
	public void setListeners() {
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btShowMedals.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// The two checks are independent, so the portal and the external link can both
					// open from one click.
					if(showMPoints){
						SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
					}
					
					if(showLink){
						// ACTION_VIEW hands the link to whichever app handles web URLs.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pinterest.com/fitapp/medals/"));
						startActivity(intent);
					}

			}
		});
	}

	@Override
	public void fetchData() {

	}

}
