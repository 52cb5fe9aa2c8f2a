/*
 * Single no-argument callback signalling that a menu item should change.
 */
package com.zaltato.client.android.interfaces;

public interface MenuItemChangeListener 
{
	public void changeMenuItem();
}
