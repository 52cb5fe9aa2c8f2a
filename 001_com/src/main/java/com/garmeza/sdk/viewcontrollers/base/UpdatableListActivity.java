/*
 * Base list activity that registers with GarmezaEngine while started, so background code can call
 * updateActivityFromBgThread to run the subclass's updateActivity on the UI thread.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.app.ListActivity;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;

public abstract class UpdatableListActivity extends ListActivity
{
	private static UpdatableListActivity sRegistered;

	@Override
	protected void onStart()
	{
		super.onStart();
		sRegistered = this;
		GarmezaEngine.getInstance().setUpdatableListActivity(this);
	}

	@Override
	protected void onStop() 
	{
		// Only the most recently started instance clears the engine's reference, so an older
		// activity stopping after a newer one started leaves the newer registration in place.
		if (sRegistered == this)
		{
			sRegistered = null;
			GarmezaEngine.getInstance().setUpdatableListActivity(null);
		}
		super.onStop();
	}

	// Override to refresh the data views and lists
	abstract public void updateActivity();
	
	// Do not override this
	public final void updateActivityFromBgThread() 
	{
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
