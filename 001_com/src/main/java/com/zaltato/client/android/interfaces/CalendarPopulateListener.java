/*
 * Callback with two no-argument notifications, a general populate event and a bottom-specific one.
 */
package com.zaltato.client.android.interfaces;

public interface CalendarPopulateListener 
{
	public void onPopulateListener();
	
	public void onPopulateBottomListener();
	
}
