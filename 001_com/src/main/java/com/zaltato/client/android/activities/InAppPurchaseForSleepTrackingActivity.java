/*
 * Sells the sleep-tracking module as a one-time in-app product and stores the unlock as the
 * displayPrefs/sleepInApp flag. onCreate runs initComponents first, which shows the progress bar
 * and starts billing setup, and the setup callback hides it again. The upgrade button first
 * queries the inventory. If the product is already owned it stores the flag, shows the
 * confirmation and closes. Otherwise it launches the purchase flow, and onActivityResult passes
 * the result to the helper, whose purchase callback stores the flag and closes. onDestroy disposes
 * the helper and nulls it, which the callbacks check before doing anything.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.InAppConstants;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.inapputils.IabHelper;
import com.zaltato.client.android.inapputils.IabResult;
import com.zaltato.client.android.inapputils.Inventory;
import com.zaltato.client.android.inapputils.Purchase;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;

/**
 * purchasing sleep tracking
 */
public class InAppPurchaseForSleepTrackingActivity extends ActionBarActivity implements View.OnClickListener {
	
	/**
	 * Product id queried in the inventory and bought in the purchase flow; both places must use
	 * the same value.
	 */
	static final String SKU_PREMIUM = "sleep_module";		
	/**
	 * Request code handed to launchPurchaseFlow, which the helper later matches in
	 * handleActivityResult.
	 */
	static final int RC_REQUEST = 10001; // request code
	
	// UI elements
	Button btnInappPurchase;
	Button btnCancel;
	ProgressBar progress;
	UserInfo userInfo;
	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}
	private void savePreferences(String prefName, String key, boolean enabled) {
		PreferenceHelper.putBooleanPreference(this, prefName,
				key, enabled);

	}
	public void fetchData() {
		userInfo = getDataLayer().getUserInfo();
	}
	public void initComponents() {
		
		setContentView(R.layout.activity_in_app_purchase_for_sleep_tracking);
		btnInappPurchase=(Button) findViewById(R.id.btnUpgrade);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		progress = (ProgressBar) findViewById(R.id.progress);
	
		btnInappPurchase.setOnClickListener(this);	
		btnCancel.setOnClickListener(this);
		// The bar stays visible until setup reports back, and onClick ignores the upgrade button
		// while it is visible.
		setProgress(true);

		// Create the helper, passing it the public key
		String base64EncodedPublicKey = "";

		// Instantiate the helper
		base64EncodedPublicKey = InAppConstants.INAPP_PURCHASE_KEY;
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Both outcomes hide the bar, and a failure is remembered so the upgrade button
				// shows a toast instead of querying.
				if (result.isSuccess()) {
					setProgress(false);
				} else {
					IabSetupProblem = true;
					setProgress(false);
				}

				try {
					if (mHelper != null)
						;
				} catch (IllegalStateException ex) {

				} catch (Exception ex) {

				}
			}
		});
		mHelper.enableDebugLogging(false);

	}
	IabHelper mHelper; // helper
	boolean mIsPremium = false;
	boolean doUpdate = false;
	boolean IabSetupProblem = false;
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {

		// The helper consumes results for its own purchase request, and any other result goes to
		// the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpgrade:
			if (mHelper != null) {
				try {
					// A visible bar means setup or a query is still running, so taps during that
					// time do nothing.
					if (progress.getVisibility() == View.GONE) {

						if (!IabSetupProblem) {
							setProgress(true);
							mHelper.queryInventoryAsync(mGotInventoryListener);

						} else {
							Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_SomethingWentWrongTryAgain, getApplicationContext()), InAppPurchaseForSleepTrackingActivity.this);

						}


					}
				} catch (IllegalStateException ex) {

				} catch (Exception ex) {

				}
			}
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// A failed inventory query still goes on to the purchase flow rather than stopping.
			if (result.isFailure()) {
				mHelper.launchPurchaseFlow(InAppPurchaseForSleepTrackingActivity.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener,"");
			} else {
				Purchase premiumPurchase = null;
				premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
				mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

				// An already owned product is restored without charging again: the flag is stored
				// and the screen closes.
				if (mIsPremium) {
					setpremimumpurchase(mIsPremium);
					Funcs.showPurchaseConfirmationDialog(InAppPurchaseForSleepTrackingActivity.this,false,true);
					finish();
				} else {

					mHelper.launchPurchaseFlow(InAppPurchaseForSleepTrackingActivity.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener,"");
				}

				// Runs after both branches, so the bar is hidden even when the purchase flow was
				// just launched.
				updateUi();
				setProgress(false);
			}
		}
	};

	private void updateUi() {


	}

	/**
	 * Keeps the field and the stored preference in step.
	 */
	private void setpremimumpurchase(boolean isDone) {
		mIsPremium = isDone;
		setSleepModulePreference(isDone);
	}
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener  mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return; 
			// On a failed or cancelled purchase only the bar is hidden, and the screen stays open
			// so the user can try again.
			if (result.isFailure()) {
				setProgress(false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				setProgress(false);
				return;
			}

			// Only a purchase of this product unlocks the module; any other SKU leaves the screen
			// as it is.
			if (purchase.getSku().equals(SKU_PREMIUM)) {
				updateUi();
				setProgress(false);
				setpremimumpurchase(true);
				Funcs.showPurchaseConfirmationDialog(InAppPurchaseForSleepTrackingActivity.this,false,true);
				finish();
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null)
				return; // if we were disposed of in the meantime, quit.
			if (result.isSuccess()) {
			}
			updateUi();
			setProgress(false);
		}
	};

	// The developer payload is read but every purchase is accepted
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		initComponents();
		fetchData();
		
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Disposal errors are swallowed so that mHelper is still set to null, which the callbacks
		// read as "quit".
		try  {
			if (mHelper != null)
				mHelper.dispose();
		} catch (IllegalStateException ex) {
		} catch (Exception ex) {
		}

		mHelper = null;
	}
	@Override
	public void onPause() {

		super.onPause();

		// The server update runs on its own thread so pausing does not block the main thread, and
		// only when doUpdate is set; a result of 1 then refreshes the stored user info.
		new Thread() {
			public void run() {
				String token = PreferenceHelper.getStringPreference(InAppPurchaseForSleepTrackingActivity.this, "UserPreferences", "uuid");
				if (doUpdate == true) {
					int result = new Model().updateUserInfo(userInfo, token);
					if (result == 1) {
						getDataLayer().updateUserInfoOnly(token);
					}
					doUpdate = false;
				}
			}
		}.start();
	}
	
	public void setProgress(boolean onOff) {
		if (onOff) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Stored under displayPrefs/sleepInApp as a boolean.
	 */
	public void setSleepModulePreference(boolean enabled) {
		savePreferences("displayPrefs", "sleepInApp", enabled);
	}
	

}
