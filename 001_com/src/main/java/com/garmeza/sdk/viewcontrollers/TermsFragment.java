/*
 * Fragment that inflates the terms layout, resolved by name through RUtil with the application
 * context, and tags its root view "termsFragment"; it adds no other behavior to UpdatableFragment.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.UpdatableFragment;

@TargetApi(11)
public class TermsFragment extends UpdatableFragment
{
	private static String TAG = "Garmeza TermsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{
			Logs.d(TAG, "onCreateView");
		}

		View view = inflater.inflate(RUtil.getLayoutId(getActivity().getApplicationContext(), "com_garmeza_terms_fragment"), container, false);

		view.setTag("termsFragment");

		return view;
	}

}
