/*
 * Base for the version info fragment. Its constructor stores the engine's device in a static field
 * that subclasses read, and each new instance overwrites it.
 */
package com.garmeza.sdk.viewcontrollers.base;

import com.garmeza.sdk.device.Device;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;

public class BaseVersionInfoFragment extends UpdatableFragment
{
	private static String            TAG = "Garmeza BaseVersionInfoFragment";
	protected static Device			 device = null;

	public BaseVersionInfoFragment()
	{
		Logs.d(TAG, "BaseVersionInfoFragment");
		device = GarmezaEngine.getInstance().getDevice();
	}
}
