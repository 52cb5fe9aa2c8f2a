/*
 * Shows a developer settings screen with production and test API radio buttons, and each time
 * loadData runs it selects production. The action bar helper supplies the heading and home button,
 * and the home button simply closes the screen.
 */
package com.zaltato.client.android.activities;

import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.utils.Logger;

public class DeveloperSettingsActivity extends BaseActivity {
	private NxrActionBarMenuHelper mActionBarHelper;
	RadioButton rdbAPIProd , rdbAPITest;

	@Override
	public void fetchData() {
	}

	@Override
	public void initComponents() {
		// Inflates the developer settings layout and binds both radio buttons before loadData
		// touches them.
		setContentView(R.layout.settings_developer);
		rdbAPIProd = (RadioButton) findViewById(R.id.radioGroupOptionAPIProd);
		rdbAPITest = (RadioButton) findViewById(R.id.radioGroupOptionAPITest);
		mActionBarHelper = new NxrActionBarMenuHelper(
				DeveloperSettingsActivity.this,
				MessagesConstants.NAVIGATION_DEVELOPER_DISPLAY, true, true);
	}

	/**
	 * Unchecks test before checking production, so the screen opens with production selected.
	 */
	@Override
	public void loadData() {
		rdbAPITest.setChecked(false);
		rdbAPIProd.setChecked(true);
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Logs the finished status and empties mainLayout before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(this.getLocalClassName(),
				Logger.ACTIVITY_STATUS.FINISHED);
		((ViewGroup) findViewById(R.id.mainLayout)).removeAllViews();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home just finishes, returning to whichever screen opened this one.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setListeners() {
		rdbAPIProd
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

			}
		});
		
		rdbAPITest
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

					}
				});

		
	}

}
