package com.garmeza.sdk.viewcontrollers.base;

/**
 * Keeps every started UpdatableListFragment, each under its own tag, and refreshes them all on
 * request.
 */
public interface IUpdatableListFragment {
	public void setUpdatableListFragment(UpdatableListFragment updatableListFragment, String tag);
	public void unsetUpdatableListFragment(String tag);
	public void updateCurrentListFragment();
}
