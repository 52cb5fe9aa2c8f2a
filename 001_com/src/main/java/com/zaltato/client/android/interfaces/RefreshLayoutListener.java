/*
 * Contract for a refreshable list host: it tracks the visible item, a status string and the
 * enabled state, triggers load-more, and answers refreshing, loading and data-availability
 * queries.
 */
package com.zaltato.client.android.interfaces;

public interface RefreshLayoutListener {

	public void setCurrentVisibleItem(int itemPosition);

	public void setActivityStatus(String validity);

	public String getActivityStatus();

	public void setEnabled();

	public void setDisabled();

	public void callLoadMoretask();

	public boolean isRefreshing();

	public boolean isLoading();

	public boolean isDataAvailable();

}
