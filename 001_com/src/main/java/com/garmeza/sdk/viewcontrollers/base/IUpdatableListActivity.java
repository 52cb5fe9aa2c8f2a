package com.garmeza.sdk.viewcontrollers.base;

/**
 * Keeps the started UpdatableListActivity (null when none) and refreshes it on request.
 */
public interface IUpdatableListActivity {
	public void setUpdatableListActivity(UpdatableListActivity updatableListActivity);
	public void updateCurrentListActivity();
}
