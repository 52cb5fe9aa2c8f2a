/*
 * Shows three reward switches and stores each toggle as a local boolean under "displayPrefs". When
 * user info is loaded, each toggle also adds or removes a flag in that user's
 * enabledFeaturesFlags. fetchData loads the UserInfo from the data layer, initComponents binds the
 * views, loadData sets the switches from local preferences, and setListeners wires the toggles and
 * the info icons. Toggles set doUpdate. When the screen pauses, a background thread reads doUpdate
 * and userInfo and sends the changed user info to the server.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class RewardPreferenceSettingsActivity extends BaseActivity {
	
	/**
	 * Each switch state mirrors one local boolean under "displayPrefs": mPoints, kippRewards and
	 * showGarmeza.
	 */
	Switch btnmPointsPreference; 		
	Switch btnInstantRewardPreference; 
	Switch btnGarmeza; 	
	LinearLayout layoutGarmeza;
	
	private NxrActionBarMenuHelper mActionBarHelper; 
	/**
	 * Filled by fetchData from the data layer. While it is null, toggles still save local
	 * preferences but change no feature flags, and onPause sends nothing.
	 */
	UserInfo userInfo = null;
	/**
	 * Set by any toggle and read by the thread started in onPause. UserInfo is sent to the server
	 * only when this is true.
	 */
	boolean doUpdate = false; 
	
	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	/**
	 * Reads each switch state from local preferences rather than from userInfo, so the screen
	 * shows what was last saved on this device.
	 */
	private void populateSettings() {
		
		btnmPointsPreference.setChecked(PreferenceHelper.getBooleanPreference(RewardPreferenceSettingsActivity.this, "displayPrefs", "mPoints"));
		btnInstantRewardPreference.setChecked(PreferenceHelper.getBooleanPreference(RewardPreferenceSettingsActivity.this, "displayPrefs", "kippRewards"));
		btnGarmeza.setChecked(PreferenceHelper.getBooleanPreference(RewardPreferenceSettingsActivity.this, "displayPrefs", "showGarmeza"));
	}
	
	private void savePreferences(String category, String key, boolean value) {		
		PreferenceHelper.putBooleanPreference(RewardPreferenceSettingsActivity.this, category, key, value);
	}
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}
	
	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		((ViewGroup) findViewById(R.id.mainLayout)).removeAllViews(); 
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false; 

		switch (item.getItemId()) {
		// The action bar home button closes the screen. onPause still runs as the activity
		// finishes, so any pending change is still pushed.
		case android.R.id.home:
			finish();
			retVal = true; 
			break; 
		default:
			retVal = super.onOptionsItemSelected(item); 
			break; 
		}

		return retVal;
	}
	
	@Override
	public void onPause() {
		FlurryHelper.endSession(this);
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();		
		// Push changed reward preferences to the server off the UI thread
		Thread t = new Thread() {
			public void run() {
				// The uuid is read on the worker thread and sent with userInfo. Only when
				// updateUserInfo returns 1 is the data layer asked to reload user info for that
				// uuid.
				String uuid = PreferenceHelper.getStringPreference(RewardPreferenceSettingsActivity.this, "UserPreferences", "uuid");
				if(doUpdate && userInfo != null){					
					Log.e("onPause", "---> usersettings " + userInfo.userSettings);				
					Model m = new Model();
					if (m.updateUserInfo(userInfo, uuid) == 1) {
						getDataLayer().updateUserInfoOnly(uuid);						
					}
				}
			}
		};
		t.start();
	}
	
	@Override
	public void onResume() {		
		super.onResume();		
	}

	@Override
	public void onStop() {
		super.onStop();
	}	
	
	@Override
	public void fetchData() {		
		// The listeners edit this object's enabledFeaturesFlags in place, and onPause sends this
		// same object.
		userInfo = getDataLayer().getUserInfo();
	}
	
	@Override
	public void initComponents() {	
		
		setContentView(R.layout.settings_reward_preference);
		
		layoutGarmeza = (LinearLayout)findViewById(R.id.layoutGarmeza);
		btnmPointsPreference = (Switch)findViewById(R.id.btnmPointsPreference);		
		btnInstantRewardPreference = (Switch)findViewById(R.id.btnInstantRewardPreference);
		btnGarmeza = (Switch)findViewById(R.id.btnGarmeza); 
		
		// The Garmeza row is shown only on API 17 and above. On older devices it is hidden, but
		// btnGarmeza is still bound and still gets its listener.
		if(Build.VERSION.SDK_INT > 16)
			layoutGarmeza.setVisibility(View.VISIBLE);
		else
			layoutGarmeza.setVisibility(View.GONE);
		
		mActionBarHelper = new NxrActionBarMenuHelper(this, MessagesConstants.NAVIGATION_REWARDS_SETTINGS,true,true); 
	}
	
	@Override
	public void loadData()
	{	    
		populateSettings();
	}	
	
	@Override
	public void setListeners() {
		// Every switch follows one pattern: save the local boolean, remove the matching flag when
		// checked or add it when unchecked, then set doUpdate. For example, turning mPoints off
		// stores false and adds USERPREF_DISABLE_MPOINTS.
		btnmPointsPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				savePreferences("displayPrefs", "mPoints", isChecked);				
				if(userInfo!=null){
					if(isChecked){
						userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MPOINTS);
					}else{
						userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MPOINTS);
					}
				}
				doUpdate = true;
			}
		});
		
		btnInstantRewardPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				savePreferences("displayPrefs", "kippRewards", isChecked);	
				if(userInfo!=null){
					if(isChecked){
						// Turning instant rewards on also sets the local InAppPurchase preference
						// to false, but only when userInfo is loaded. Turning it off leaves
						// InAppPurchase as it was.
						savePreferences("displayPrefs", "InAppPurchase", false);
						userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_KIIP_REWARDS);
					}else{
						userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_KIIP_REWARDS);
					}
				}			
				doUpdate = true; 
			}
		});			
		
		btnGarmeza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				savePreferences("displayPrefs", "showGarmeza", isChecked);	
				if(userInfo!=null){
					if(isChecked){						
						// This switch keeps the same polarity as the other two: checked removes
						// USERPREF_GARMEZA and unchecked adds it.
						userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GARMEZA);
					}else{
						userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_GARMEZA);
					}
				}			
				doUpdate = true;
			}
		});
		
		// Each info icon opens the same kind of dialog, with a different title constant from
		// MessagesConstants as its message.
		View.OnClickListener instantRewardsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    showInfoDialog(MessagesConstants.INSTANT_REWARDS_TITLE);
			}
		};	
		
		View.OnClickListener rewardsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    showInfoDialog(MessagesConstants.REWARDS_TITLE);
			}
		};
		
		View.OnClickListener garmezaListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    showInfoDialog(MessagesConstants.GARMEZA_REWARDS_TITLE);
			}
		};		
		
		ImageView instantRewardIcon = (ImageView) findViewById(R.id.infoInstantReward);	
		ImageView rewardsIcon = (ImageView) findViewById(R.id.infoReward);	
		ImageView garmezaIcon = (ImageView) findViewById(R.id.infoGarmeza);			
		
		rewardsIcon.setOnClickListener(rewardsListener);
		instantRewardIcon.setOnClickListener(instantRewardsListener);
		garmezaIcon.setOnClickListener(garmezaListener);		
	}
	
	/**
	 * Builds a one-button dialog that the back key, a touch outside, or OK can dismiss. The OK
	 * handler is empty because an AlertDialog button dismisses the dialog on its own.
	 */
	private void showInfoDialog(String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
