/*
 * Shows and edits display settings: three on/off switches plus radio choices for distance units,
 * weight units, ranking period and profile image source, all stored under the "displayPrefs"
 * preference category. populateSettings reads the views found in initComponents and the userInfo
 * set by fetchData, so both must run before loadData. Each listener writes its choice straight to
 * preferences and, for the switches and the ranking period, mirrors it into the user's enabled
 * feature flags, where a present flag means the option is off (or, for ranking, monthly). Each
 * time the screen pauses, the user info with these flag changes is handed to an
 * UpdatePreferencesOnServer task.
 */
package com.zaltato.client.android.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.Switch;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.fragments.MainFragment;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.task.UpdatePreferencesOnServer;
import com.zaltato.client.android.utils.Logger;

public class DisplaySettingsActivity extends BaseActivity {


	Switch coWorkerSwitch;

	Switch caloriesSwitch;

	Switch soundSwitch;

	RadioButton rdbEnglish;

	RadioButton rdbMetric;

	RadioButton rdbWeekly;

	RadioButton rdbMonthly;

	RadioButton rdbPounds;

	RadioButton rdbKilograms;

	RadioButton radioGroupOptionFacebook;

	RadioButton radioGroupOptionGplus;

	RadioButton radioGroupOptionSocialize;

	// action bar helper
	private NxrActionBarMenuHelper mActionBarHelper;

	/**
	 * User record from the data layer, set in fetchData and then read by populateSettings, by
	 * every switch and ranking listener, and by onPause when it is sent to the server.
	 */
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData() {
		populateSettings();
	}

	/*
	 * Populates the settings from the preferences
	 */
	private void populateSettings() {
		// Each read falls back to a default when nothing is stored: all three switches default to
		// on, distance to "English", ranking to "Weekly" and weight to "Pounds".
		coWorkerSwitch
				.setChecked(PreferenceHelper.getBooleanPreference(this,
						"displayPrefs",
						"coworker",
						true));

		caloriesSwitch.setChecked(PreferenceHelper.getBooleanPreference(this,
				"displayPrefs",
				"showCalories",
				true));

		soundSwitch.setChecked(PreferenceHelper.getBooleanPreference(this,
				"displayPrefs",
				"showsounds",
				true));

		String distance = PreferenceHelper.getStringPreference(this,
				"displayPrefs",
				"distance",
				"English");
		String rankBy = PreferenceHelper.getStringPreference(this,
				"displayPrefs",
				"xpRankBy",
				"Weekly");
		String weight = PreferenceHelper.getStringPreference(this,
				"displayPrefs",
				"weight",
				"Pounds");

		// Only the exact strings "English" and "Metric" change the buttons; any other stored value
		// leaves both as the layout set them, and the same holds for the weight and ranking pairs
		// below.
		if (distance.equals("English")) {
			rdbEnglish.setChecked(true);
			rdbMetric.setChecked(false);
		} else if (distance
				.equals("Metric")) {
			rdbEnglish.setChecked(false);
			rdbMetric.setChecked(true);
		}

		if (weight.equals("Pounds")) {
			rdbPounds.setChecked(true);
			rdbKilograms.setChecked(false);
		} else if (weight
				.equals("Kilograms")) {
			rdbPounds.setChecked(false);
			rdbKilograms.setChecked(true);
		}

		if (rankBy.equals("Weekly")) {
			rdbWeekly.setChecked(true);
			rdbMonthly.setChecked(false);
		} else if (rankBy
				.equals("Monthly")) {
			rdbWeekly.setChecked(false);
			rdbMonthly.setChecked(true);
		}

		String imagePref = PreferenceHelper.getStringPreference(this,
				"displayPrefs",
				"imagePreference",
				"");
		// Image choice is stored as a one-letter code: "f" checks Facebook, "g" Google and "s"
		// Socialize, while the empty default or any other value checks none of the three.
		if (imagePref.equals("f")) {
			radioGroupOptionFacebook.setChecked(true);
			radioGroupOptionGplus.setChecked(false);
			radioGroupOptionSocialize.setChecked(false);
		}

		else if (imagePref
				.equals("g")) {
			radioGroupOptionFacebook.setChecked(false);
			radioGroupOptionGplus.setChecked(true);
			radioGroupOptionSocialize.setChecked(false);
		}

		else if (imagePref
				.equals("s")) {
			radioGroupOptionFacebook.setChecked(false);
			radioGroupOptionGplus.setChecked(false);
			radioGroupOptionSocialize.setChecked(true);
		}

		// Hide the image options for accounts the user doesn't have

		if (this.userInfo.fbID == null)
			radioGroupOptionFacebook.setVisibility(View.GONE);
		if (this.userInfo.googleImageUrl == null)
			radioGroupOptionGplus.setVisibility(View.GONE);
		if (this.userInfo.socializeID == null)
			radioGroupOptionSocialize.setVisibility(View.GONE);

		// If preferences are empty. check if fb or google entry is present
		// check socialize first and then fb
		if (imagePref.equals("")) {
			// With no stored image choice, Socialize is preferred over Facebook and Google is
			// never chosen automatically; if neither ID is present nothing is saved and the
			// preference stays empty. Saving here does not check a radio button in this pass, so
			// the saved choice only shows the next time settings are populated.
			if (this.userInfo.socializeID != null) {
				Factory.setProfilePicUrl(null);
				savePreferences("displayPrefs",
						"imagePreference",
						"s");
			} else if (this.userInfo.fbID != null) {
				// for fb image
				Factory.setProfilePicUrl(null);
				savePreferences("displayPrefs",
						"imagePreference",
						"f");
			}
		}
	}

	/**
	 * Saves a string preference
	 */
	private void savePreferences(String category, String key, String value) {
		PreferenceHelper.putStringPreference(this, category, key, value);
	}

	/**
	 * Saves a boolean preference
	 */
	private void savePreferences(String category, String key, boolean value) {
		PreferenceHelper.putBooleanPreference(this, category, key, value);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home item closes this screen; every other item goes to the base
			// class.
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session opened here is closed in onPause, so each visible period of the
		// screen is logged as one session with the "V:Settings.Units" view event.
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Settings.Units");
	}

	@Override
	public void onPause() {
		FlurryHelper.endSession(this);
		Logger.activityStatusChanged(getLocalClassName(),
				Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		// Runs after super.onPause on every pause, not only when leaving, so each trip to the
		// background sends the current userInfo, including the flag changes made by the listeners.
		new UpdatePreferencesOnServer(this, userInfo).execute();
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(getLocalClassName(),
				Logger.ACTIVITY_STATUS.FINISHED);
		((ViewGroup) this.findViewById(R.id.mainLayout)).removeAllViews();
		// The main layout's children are removed before the base class is destroyed.
		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void initComponents() {
		// The layout must be set before the findViewById calls below, since otherwise they find no
		// views and return null.
		setContentView(R.layout.settings_display);
		coWorkerSwitch = (Switch) findViewById(R.id.btnCoWorkers);
		caloriesSwitch = (Switch) findViewById(R.id.btnCalories);
		soundSwitch = (Switch) findViewById(R.id.btnSoundEffect);

		rdbEnglish = (RadioButton) findViewById(R.id.radioGroupOptionEnglish);
		rdbMetric = (RadioButton) findViewById(R.id.radioGroupOptionMetric);

		rdbWeekly = (RadioButton) findViewById(R.id.radioGroupOptionWeekly);
		rdbMonthly = (RadioButton) findViewById(R.id.radioGroupOptionMonthly);

		rdbPounds = (RadioButton) findViewById(R.id.radioGroupOptionPounds);
		rdbKilograms = (RadioButton) findViewById(R.id.radioGroupOptionKilograms);

		radioGroupOptionFacebook = (RadioButton) findViewById(R.id.radioGroupOptionFacebook);
		radioGroupOptionGplus = (RadioButton) findViewById(R.id.radioGroupOptionGplus);
		radioGroupOptionSocialize = (RadioButton) findViewById(R.id.radioGroupOptionSocialize);
		// Reads a different key from the "coworker" key that holds the switch state, and passes no
		// default; this flag only decides whether the co-worker option is shown at all.
		boolean isCoworker = PreferenceHelper.getBooleanPreference(this,
				"displayPrefs",
				"isCoWorker");

		// Hiding the co-worker option unless the co-worker flag is set
		if (!isCoworker) {
			((LinearLayout) findViewById(R.id.layoutCoworkers))
					.setVisibility(View.GONE);
			// The divider line is hidden together with the row so no stray separator remains.
			findViewById(R.id.lineCoworkers).setVisibility(View.GONE);
		}

		// initializing the actionbar
		mActionBarHelper = new NxrActionBarMenuHelper(this,
				MessagesConstants.NAVIGATION_DISPLAY, true, true);
	}

	@Override
	public void setListeners() {
		// CompoundButton.setChecked notifies an attached listener when the state changes, so if
		// these listeners are attached before populateSettings runs, populating writes the same
		// values back to preferences and adjusts the feature flags again.
		coWorkerSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						savePreferences(
								"displayPrefs",
								"coworker",
								isChecked);
						// The flag marks the option as off: checking the switch removes
						// USERPREF_COWORKER and unchecking adds it back.
						if (isChecked)
							userInfo.enabledFeaturesFlags
									.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER);
						else
							userInfo.enabledFeaturesFlags
									.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER);
					}
				});

		caloriesSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						savePreferences(
								"displayPrefs",
								"showCalories",
								isChecked);
						// Same inverted mapping as the co-worker switch, for USERPREF_CALORIES;
						// each change is also written to the error log.
						if (isChecked) {
							userInfo.enabledFeaturesFlags
									.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_CALORIES);
							Log.e("", "------> calory Saved as true");
						} else {
							userInfo.enabledFeaturesFlags
									.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_CALORIES);
							Log.e("", "------> calorySaved as false");
						}
					}
				});

		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences(
						"displayPrefs",
						"showsounds",
						isChecked);
				if (isChecked) {
					// Besides the preference and the USERPREF_SOUNDS flag, the static
					// MainFragment.keySound field is set to match the switch.
					MainFragment.keySound = true;
					userInfo.enabledFeaturesFlags
							.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_SOUNDS);
				} else {
					MainFragment.keySound = false;
					userInfo.enabledFeaturesFlags
							.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_SOUNDS);
				}
			}
		});

		rdbEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each radio listener acts only when its button becomes checked, so the partner
				// button's unchecked callback does nothing and one change produces a single write.
				if (isChecked)
					savePreferences(
							"displayPrefs",
							"distance",
							"English");
			}
		});

		rdbMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					savePreferences(
							"displayPrefs",
							"distance",
							"Metric");
			}
		});

		rdbPounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					savePreferences(
							"displayPrefs",
							"weight",
							"Pounds");
			}
		});

		rdbKilograms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					savePreferences(
							"displayPrefs",
							"weight",
							"Kilograms");
			}
		});

		rdbWeekly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Weekly removes USERPREF_RANKING and Monthly adds it, so the flag's presence
				// means monthly ranking.
				if (isChecked) {
					savePreferences(
							"displayPrefs",
							"xpRankBy",
							"Weekly");
					userInfo.enabledFeaturesFlags
							.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_RANKING);
				}
			}
		});

		rdbMonthly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					savePreferences(
							"displayPrefs",
							"xpRankBy",
							"Monthly");
					userInfo.enabledFeaturesFlags
							.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_RANKING);
				}
			}
		});

		// Listeners added for Facebook and Google Plus radio options

		radioGroupOptionFacebook
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Every image listener passes null to Factory.setProfilePicUrl and
							// then stores its code ("f" here, "g" and "s" below), matching the
							// codes populateSettings reads and the automatic choice it makes.
							Factory.setProfilePicUrl(null);
							savePreferences(
									"displayPrefs",
									"imagePreference",
									"f");
						}
					}
				});

		radioGroupOptionGplus
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Factory.setProfilePicUrl(null);
							savePreferences(
									"displayPrefs",
									"imagePreference",
									"g");
						}
					}
				});
		// Listener added for Socialize radio option
		radioGroupOptionSocialize
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Factory.setProfilePicUrl(null);
							savePreferences(
									"displayPrefs",
									"imagePreference",
									"s");
						}
					}
				});

	}

	/**
	 * Returns the Data layer instance
	 */
	private DataLayer getDataLayer() {
		// The cast requires the running Application to be a ZaltatoApplication; any other class
		// would throw ClassCastException.
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	@Override
	public void fetchData() {
		// populateSettings and the listeners dereference userInfo, so this must return a non-null
		// user before loadData runs.
		userInfo = getDataLayer().getUserInfo();
		Log.e("", "------> " + userInfo.userSettings);
	}
}
