/*
 * Registers the activity with GarmezaEngine while started, so the engine can refresh it;
 * updateActivityFromBgThread queues updateActivity on the UI thread.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.app.Activity;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;

public abstract class UpdatableActivity extends Activity
{

	@Override
	protected void onStart()
	{
		super.onStart();
		GarmezaEngine.getInstance().setUpdatable(this);
	}

	@Override
	protected void onStop()
	{
		GarmezaEngine.getInstance().setUpdatable(null);
		super.onStop();
	}

	// Override to refresh the data views and lists
	abstract public void updateActivity();

	// Do not override this
	public final void updateActivityFromBgThread()
	{
		// Views may only be touched on the UI thread, so background callers post the refresh
		// there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateActivity();
			}
		});
	}

}
