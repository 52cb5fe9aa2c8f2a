/*
 * Callback reporting which drawer list position was clicked, as an integer index.
 */
package com.zaltato.client.android.interfaces;

public interface DrawerLayoutClickListener {

	public void notifyDrawerList(int position);
}
