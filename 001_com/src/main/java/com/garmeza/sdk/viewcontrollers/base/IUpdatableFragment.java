package com.garmeza.sdk.viewcontrollers.base;

/**
 * Keeps the started UpdatableFragment (null when none) and refreshes it on request.
 */
public interface IUpdatableFragment {
	public void setUpdatableFragment(UpdatableFragment updatable);
	public void updateCurrentFragment();
}
