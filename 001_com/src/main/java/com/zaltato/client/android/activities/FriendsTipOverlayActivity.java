/*
 * Shows a full-screen tip overlay about friends, which the user dismisses with a close control.
 * onCreate reads optional boolean extras from the starting intent to hide the no-friends panel or
 * the Facebook button and to swap in a co-worker message. It then sets a font from the app assets
 * on the description and wires the close listener last.
 */
package com.zaltato.client.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.utils.Funcs;

public class FriendsTipOverlayActivity extends ActionBarActivity{
	View close_overlay;
	RelativeLayout relativeLayoutNoFriends;
	Button connectWithFacebookButton;
	boolean isNoFriendVisible = false;
	boolean isConnectWithFbVisible = false;

	boolean isFromCoWorker = false;

	private void setListeners(){
		close_overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {


		super.onBackPressed();

		this.finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_overlay);

		Bundle extras = getIntent().getExtras();

		// hasExtra is false when the intent carries no extras, so extras is never dereferenced
		// here while it is null.
		if (getIntent().hasExtra("isNoFriendVisible"))
			isNoFriendVisible = extras.getBoolean("isNoFriendVisible");

		if (getIntent().hasExtra("isConnectWithFbVisible"))
			isConnectWithFbVisible = extras.getBoolean("isConnectWithFbVisible");

		relativeLayoutNoFriends = (RelativeLayout)findViewById(R.id.noFriendsLayout);
		connectWithFacebookButton = (Button)findViewById(R.id.btnConnectWithFacebook);

		// Passing true hides the no-friends layout; INVISIBLE keeps the space the layout takes up.
		if (isNoFriendVisible){

			relativeLayoutNoFriends.setVisibility(View.INVISIBLE);
		}

		// In the same way, true hides the Facebook button.
		if (isConnectWithFbVisible)
			connectWithFacebookButton.setVisibility(View.INVISIBLE);

		TextView descriptionTxt1 = (TextView) (findViewById(R.id.descriptionTxt1));

		Typeface LightCondensed = Typeface.createFromAsset(this.getAssets(),"fonts/another.ttf");
		descriptionTxt1.setTypeface(LightCondensed);

		if (getIntent().hasExtra("isFromCoWorker"))
		{
			isFromCoWorker = extras.getBoolean("isFromCoWorker");
			String friendsTipMsg = Funcs.getValueFromString(R.string.friends_tip_msg, this.getApplicationContext());

			// The co-worker text replaces the layout's default description only when the extra is
			// present and true.
			if (isFromCoWorker)
				descriptionTxt1.setText(friendsTipMsg);
		}

		boolean isFacebookConnected = false;
		if (isFacebookConnected == true)
		{
			Button btnFacebook = (Button)findViewById(R.id.btnConnectWithFacebook);
			btnFacebook.setVisibility(View.INVISIBLE);
		}

		close_overlay = findViewById(R.id.close_overlay);

		// Runs last because the listener needs close_overlay, which is looked up just above.
		setListeners();
	}


}
