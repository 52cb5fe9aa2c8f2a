/*
 * Lets the user choose whether others may send friend requests through Chatter and whether they
 * can be found by email, name or Twitter. initComponents binds the views and the action bar
 * helper, fetchData takes the user record from the application's DataLayer, and loadData copies
 * the stored values into the controls, so the first two must have run before loadData. The
 * listeners write each change into the shared userInfo and raise doUpdate. onPause then sends the
 * record to the server on a background thread and, when that succeeds, refreshes the DataLayer.
 */
package com.zaltato.client.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.Switch;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Logger;

public class FriendsAndChatterSettingsActivity extends BaseActivity {

	/**
	 * Shared by the listeners and the upload in onPause; the edits made to this object are what
	 * gets sent to the server.
	 */
	UserInfo userInfo;
	/**
	 * Set to true by any control change and never cleared, so every later pause of the same
	 * activity instance uploads userInfo again.
	 */
	boolean doUpdate = false;

	Switch btnChatterFriendRequestSettings;
	CheckBox checkTwitter, checkEmail, checkName;

	private NxrActionBarMenuHelper mActionBarHelper;


    private DataLayer getDataLayer() {
        return ((ZaltatoApplication)getApplication()).getDataLayerInstance();
    }

    private void populateSettings() {

		// Populate the Chatter settings
		boolean bFriendRequestsAllowed = PreferenceHelper.getBooleanPreference(
				this, "zaltatoFriendRequestPrefs", "allowFriendRequests", true);
		btnChatterFriendRequestSettings.setChecked(bFriendRequestsAllowed);

		// Search permissions are stored as ints: only 1 checks a box, so 0 or any other value
		// leaves it unchecked. If the listeners are already attached, a change of state here fires
		// them and sets doUpdate.
		if (userInfo.allowsSearchByEmail == 1) {
			checkEmail.setChecked(true);
		} else {
			checkEmail.setChecked(false);
		}
		if (userInfo.allowsSearchByName == 1) {
			checkName.setChecked(true);
		} else {
			checkName.setChecked(false);
		}
		if (userInfo.allowsSearchByTwitter == 1) {
			checkTwitter.setChecked(true);
		} else {
			checkTwitter.setChecked(false);
		}
    }

    private void savePreferences(String prefsName, String prefKey, boolean prefValue) {
		PreferenceHelper.putBooleanPreference(this, prefsName, prefKey, prefValue);
	}

    @Override
    public void initComponents() {
    	this.setContentView(R.layout.settings_friends_and_chatter);

    	btnChatterFriendRequestSettings = (Switch) findViewById(R.id.btnChatterFriendRequestSettings);
		checkEmail = (CheckBox) findViewById(R.id.checkEmail);
		checkTwitter = (CheckBox) findViewById(R.id.checkTwitter);
		checkName = (CheckBox) findViewById(R.id.checkName);


		mActionBarHelper = new NxrActionBarMenuHelper(this, MessagesConstants.NAVIGATION_FRIENDS_AND_CHATTER, true, true);
    }

    @Override
    public void fetchData() {
        // Must run before loadData and before any listener fires, since both dereference userInfo.
        userInfo = getDataLayer().getUserInfo();
    }


    @Override
    public void setListeners() {
    	
    	btnChatterFriendRequestSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		      // Keeps two stores in step: the local preference that populateSettings reads, and a
		      // disable flag in userInfo that goes to the server. Checked removes
		      // USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS and unchecked adds it, so the flag means
		      // the opposite of the switch.
		      savePreferences("zaltatoFriendRequestPrefs", "allowFriendRequests", isChecked);
		      if (isChecked) {
		    	  userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS);
		      }
		      else {
		    	  userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_CHATTER_FRIEND_REQUESTS);
		      }
				doUpdate = true;
		    }
		});  	

    	checkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Maps the box to 1 or 0, the same encoding populateSettings reads back.
					userInfo.allowsSearchByEmail = 1;
				} else {
					userInfo.allowsSearchByEmail = 0;

				}
				doUpdate = true;
			}
    	});
    	
    	checkTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					userInfo.allowsSearchByTwitter = 1;
				} else {
					userInfo.allowsSearchByTwitter = 0;

				}
				doUpdate = true;
			}
    	});    	

    	checkName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					userInfo.allowsSearchByName = 1;
				} else {
					userInfo.allowsSearchByName = 0;

				}
				doUpdate = true;
			}
    	});    
    	
    }

    @Override
    public void loadData() {
        populateSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
    	super.onStop();

    }
    
    @Override
    public void onDestroy() {
        Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
        ((ViewGroup) findViewById(R.id.mainLayout)).removeAllViews();
		super.onDestroy();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The action bar's home button closes this screen instead of passing the item to the
			// superclass.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onPause()
    {
        FlurryHelper.endSession(this);
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);

		super.onPause();

		// The upload runs off the UI thread, and onPause returns without waiting for it. The
		// thread reads userInfo and doUpdate as they stand when it runs, not as they were when it
		// was started.
		new Thread() {
			@Override
			public void run() {
				String uuid = PreferenceHelper.getStringPreference(FriendsAndChatterSettingsActivity.this, "UserPreferences", "uuid");
				if (doUpdate) {
					Model model = new Model();
					int iStatus = model.updateUserInfo(userInfo, uuid);

					// Only a status of 1 refreshes the DataLayer copy for this uuid. Any other
					// result leaves the local data unchanged, and the failure is not shown to the
					// user.
					if (iStatus == 1)
					{  
						DataLayer dataLayer = getDataLayer();
						dataLayer.updateUserInfoOnly(uuid);
					}
				}
			}
		}.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session opened here is closed in onPause, so each resume is paired with a
        // pause.
        FlurryHelper.startSession(this);
        FlurryHelper.logEvent("V:Settings.Units");

    }

}
