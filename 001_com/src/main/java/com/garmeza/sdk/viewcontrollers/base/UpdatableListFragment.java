/*
 * Base list fragment that registers with GarmezaEngine from onStart to onStop under its toString
 * key, so several can be registered at once. Background code calls updateFragmentFromBgThread,
 * which posts the overridable updateFragment onto the activity's UI thread.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.annotation.TargetApi;
import android.app.ListFragment;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;

@TargetApi(11)
public class UpdatableListFragment extends ListFragment
{
	private String TAG = "Garmeza BaseRewardsActivity";
	
	@Override
	public void onStart() 
	{
		super.onStart();
		GarmezaEngine.getInstance().setUpdatableListFragment(this, this.toString());
	}

	@Override
	public void onStop() 
	{
		GarmezaEngine.getInstance().unsetUpdatableListFragment(this.toString());
		super.onStop();
	}

	// Override to refresh the data views and lists
	public void updateFragment()
	{
		Logs.d(TAG, "updateFragment");
	}

	// Do not override this
	public final void updateFragmentFromBgThread() 
	{
		getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				updateFragment();
			}
		});
	}

}
