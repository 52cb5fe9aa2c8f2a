package com.garmeza.sdk.viewcontrollers.base;

import android.annotation.TargetApi;
import android.app.Fragment;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;

/**
 * Registered with the engine only between onStart and onStop, so background updates reach only a
 * started fragment.
 */
@TargetApi(11)
public class UpdatableFragment extends Fragment
{
	private String TAG = "Garmeza UpdatableFragment";

	private static UpdatableFragment sRegisteredFragment;

	@Override
	public void onStart() 
	{
		super.onStart();
		sRegisteredFragment = this;
		GarmezaEngine.getInstance().setUpdatableFragment(this);
	}

	@Override
	public void onStop() 
	{
		// Unregisters, if still registered, before super.onStop so the engine stops pushing updates first.
		if (sRegisteredFragment == this)
		{
			sRegisteredFragment = null;
			GarmezaEngine.getInstance().setUpdatableFragment(null);
		}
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
		// Must be called only while attached; getActivity() is null otherwise. Runs updateFragment
		// on the UI thread.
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
