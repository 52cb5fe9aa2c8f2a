package com.zaltato.client.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.User;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Logger;

/**
 * Welcome screen shown once after a new account was created (by CreateAccountActivity,
 * FacebookLoginActivity or GooglePlusConnect). Continuing opens SplashActivity with the same
 * "State" and "SHOWTUTORIAL" extras, which syncs the new account and opens the home screen. The
 * first-run screens marked here (the co-workers challenge for the signed-up e-mail address, else
 * the default friends screen) are opened by Splash's first-run routing on a later start.
 */
public class NewUSerSplashActivity extends BaseActivity implements View.OnClickListener {

	TextView txtWelcome, txtEmailAddress;
	Button btnContinue;

	@Override
	public void fetchData() {
	}

	@Override
	public void initComponents() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		setContentView(R.layout.activity_new_user_splash);
		txtWelcome = (TextView) findViewById(R.id.txtWelcome);
		txtEmailAddress = (TextView) findViewById(R.id.txtEmailAddress);
		btnContinue = (Button) findViewById(R.id.btnContinue);
	}

	@Override
	public void setListeners() {
		btnContinue.setOnClickListener(this);
	}

	/**
	 * Greets the new user by first name when the account is known, and shows the sign-up e-mail
	 * address when one was passed.
	 */
	@Override
	public void loadData() {
		User user = Factory.getUser();
		if (user != null && user.getUserInfo() != null && user.getUserInfo().firstName != null)
			txtWelcome.setText(getString(R.string.new_user_splash_welcome_name, user.getUserInfo().firstName));
		else
			txtWelcome.setText(R.string.new_user_splash_welcome);

		DisplayConstants.ShowDefaultFriendScreen = true;
		String email = getIntent().getStringExtra("emailAddress");
		if (email != null && !email.equals("")) {
			PreferenceHelper.putStringPreference(this, "displayPrefs", "confirm_email", email);
			DisplayConstants.ShowChallengeCoworkerPage = true;
			txtEmailAddress.setText(getString(R.string.new_user_splash_email, email));
			txtEmailAddress.setVisibility(View.VISIBLE);
		} else {
			txtEmailAddress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnContinue)
			goToSplash();
	}

	/**
	 * The account already exists, so back also goes on rather than leaving half-way.
	 */
	@Override
	public void onBackPressed() {
		goToSplash();
	}

	private void goToSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra(SplashActivity.STATE,
				getIntent().getIntExtra(SplashActivity.STATE, SplashActivity.STATE_CREATE_NEW_USER));
		if (getIntent().hasExtra("SHOWTUTORIAL"))
			intent.putExtra("SHOWTUTORIAL", getIntent().getStringExtra("SHOWTUTORIAL"));
		startActivity(intent);
		finish();
	}
}
