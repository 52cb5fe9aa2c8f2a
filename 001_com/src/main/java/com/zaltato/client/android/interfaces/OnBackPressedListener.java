/*
 * Single no-argument callback that implementers use to handle a back press.
 */
package com.zaltato.client.android.interfaces;

public interface OnBackPressedListener {
	public void doBack();
}
