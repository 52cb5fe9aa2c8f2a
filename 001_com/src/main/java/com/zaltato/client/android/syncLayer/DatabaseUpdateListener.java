/*
 * Callback contract reporting whether a database update succeeded or failed.
 */
package com.zaltato.client.android.syncLayer;

public interface DatabaseUpdateListener {
	public void onUpdateSuccesful();
	public void onUpdateUnSuccesful();
	
}
