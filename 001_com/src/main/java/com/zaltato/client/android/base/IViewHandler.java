/*
 * Contract for building views, attaching listeners and filling views with data.
 */
package com.zaltato.client.android.base;

public interface IViewHandler {
	public void initComponents();
	public void setListeners();
	public void loadData();
}
