package com.zaltato.client.android.inapputils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import stubs.billing.BillingStore;

/**
 * Google Play in-app billing (v3) for the app: set up, list the products the user owns, buy one.
 * The billing service is BillingStore. Every answer reaches its listener later on the main thread,
 * never inside the call that asked for it, and not at all once the helper is disposed.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static final String TAG = "IabHelper";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;

	/**
	 * @param base64PublicKey the app's licence key from the Play console
	 *            (InAppConstants.INAPP_PURCHASE_KEY). The Play Store signs purchase data for this
	 *            key; BillingStore hands over no signed data, so nothing is verified with it here.
	 */
	public IabHelper(Context context, String base64PublicKey) {

	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Connects to the billing service and checks that in-app billing is supported. Must be called
	 * once, before any other operation.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupDone)
			throw new IllegalStateException("IAB helper is already set up.");

		final int response = BillingStore.isBillingSupported();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed)
					return;
				IabResult result;
				if (response == BILLING_RESPONSE_RESULT_OK) {
					mSetupDone = true;
					result = new IabResult(response, "Setup successful.");
				} else {
					result = new IabResult(response, "Error checking for billing v3 support.");
				}
				logDebug(result.getMessage());
				if (listener != null)
					listener.onIabSetupFinished(result);
			}
		});
	}

	/**
	 * Lists the products the user owns.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("queryInventory");

		final Inventory inventory = new Inventory();
		for (String sku : BillingStore.getPurchases()) {
			inventory.addPurchase(new Purchase(sku, ""));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed)
					return;
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				logDebug(result.getMessage());
				if (listener != null)
					listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/**
	 * Asks the billing service to sell the SKU to the user. The listener gets the purchase when
	 * it was completed, otherwise a failure and no purchase.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");

		final int response = BillingStore.buy(sku);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed)
					return;
				IabResult result;
				Purchase purchase = null;
				if (response == BILLING_RESPONSE_RESULT_OK) {
					purchase = new Purchase(sku, extraData);
					result = new IabResult(response, "Success");
				} else {
					result = new IabResult(response, "Purchase of " + sku + " not completed.");
				}
				logDebug(result.getMessage());
				if (listener != null)
					listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/**
	 * Returns true when the activity result belongs to a purchase flow and was handled here.
	 * launchPurchaseFlow starts no purchase screen whose result comes back through the activity,
	 * so no result is ever one of ours.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Ends the helper. Listeners still waiting are not called, and later calls throw
	 * IllegalStateException.
	 */
	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void checkNotDisposed() {
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void logDebug(String message) {
		if (mDebugLog)
			Log.d(TAG, message);
	}

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
