package com.zaltato.client.android.inapputils;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the user owns, as the billing service listed them, by SKU.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {

	}

	/**
	 * The purchase of the SKU, or null when the user does not own it.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
