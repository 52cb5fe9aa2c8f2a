package com.garmeza.sdk.viewcontrollers.base;

/**
 * Keeps the started UpdatableActivity (null when none) and refreshes it on request.
 */
public interface IUpdatableActivity {
	public void setUpdatable(UpdatableActivity updatable);
	public void updateCurrentActivity();
}
