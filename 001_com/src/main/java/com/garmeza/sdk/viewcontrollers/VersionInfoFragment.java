/*
 * Fills a diagnostics screen with app, user, device, network and API details. onCreateView
 * inflates a layout found by name and takes the engine's current device, and onResume then calls
 * updateEntries to fill the screen. updateEntries finds each view by resource name, writes a
 * labelled value into it, and logs an error when a view is missing. The view fields are static, so
 * all instances share them. rewardPoints is looked up once and cached until onDestroyView clears
 * it. The other views are looked up again on every update.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeza.sdk.R;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BaseVersionInfoFragment;

import java.util.ArrayList;

@TargetApi(11)
public class VersionInfoFragment extends BaseVersionInfoFragment
{
	private static String            TAG = "Garmeza VersionInfoFragment";

	/**
	 * Root view inflated in onCreateView. updateEntries reads tvName from it, so onCreateView must
	 * have run before onResume calls updateEntries.
	 */
	View view;

	/**
	 * Static, so it is shared by every instance. It is looked up only while still null, and after
	 * the first successful lookup later calls reuse that view until onDestroyView clears it.
	 */
	static TextView rewardPoints = null;

	/**
	 * Unlike rewardPoints, each of these views is replaced with a fresh lookup on every
	 * updateEntries call, so no stale reference carries over.
	 */
	static TextView applicationText = null;
	static TextView platformText    = null;
	static TextView deviceText      = null;
	static TextView firmwareText    = null;
	static TextView languageText    = null;
	static TextView countryText     = null;
	static TextView locationText    = null;
	static TextView idfaText        = null;
	static TextView idfvText        = null;
	static TextView nativeSDKVersionText = null;
	static TextView dataCachedText  = null;
	static TextView apiURLText      = null;
	static ListView versionInfoListView = null;

	private TextView tvName;

	public VersionInfoFragment()
	{
	}


	/**
	 * Looks up every field view through the activity's whole view hierarchy, except tvName, which
	 * comes from this fragment's own view. A missing view is logged and skipped, so one absent id
	 * does not stop the other fields from filling.
	 */
	private void updateEntries()
	{
		// A fragment that is not attached has no activity, and every lookup below needs one.
		if(this.getActivity() == null)
		{
			Logs.d(TAG, "updateEntries: activity is null!");
			return;
		}

		// Access resources by name instead of by resource id.
		if (rewardPoints == null)
		{
			Context applicationContext = getActivity().getApplicationContext();
			int resId  = RUtil.getResourceId(applicationContext, "versionInfoPageUserPoints", "id", getActivity().getPackageName());

			rewardPoints = (TextView) this.getActivity().findViewById(resId);

		}
		tvName = (TextView) view.findViewById(R.id.textView);
		GarmezaAccountManager accountManager = new GarmezaAccountManager(getActivity());
		// A guest gets a fixed greeting. A named user gets a greeting only when both first and
		// last name are non-null; otherwise the label keeps the text from the layout.
		if (accountManager.getUser().isGuest) {
			tvName.setText("Welcome, Guest");
		} else
		{
			if (accountManager.getUser().firstName != null && accountManager.getUser().lastName != null)
			{
				tvName.setText("Welcome, " + accountManager.getUser().firstName + " " + accountManager.getUser().lastName);
			}
		}

		// A failed lookup leaves the cache null, so the next updateEntries call tries the lookup
		// again.
		if (rewardPoints != null)
		{
			rewardPoints.setText(String.valueOf(DataModel.user.totalLp) + " LP");
		}
		else
		{
			Logs.e(TAG, "updateEntries: rewardPoints not found!");
		}

		applicationText = (TextView) this.getActivity().findViewById(RUtil.getResourceId(this.getActivity().getApplicationContext(), "applicationText", "id", this.getActivity().getPackageName()) );
		if (applicationText != null)
		{
			applicationText.setText("Application: " + DataModel.app.name);
		}
		else
		{
			Logs.e(TAG, "updateEntries: applicationText not found!");
		}

		// Same name-based lookup as above, through the shorter id helper.
		platformText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "platformText"));
		if (platformText != null)
		{
			platformText.setText("Platform: " + device.getPlatform());
		}
		else
		{
			Logs.e(TAG, "updateEntries: platformText not found!");
		}

		deviceText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "deviceText"));
		if (deviceText != null)
		{
			deviceText.setText("Device: " + device.getDevice());
		}
		else
		{
			Logs.e(TAG, "updateEntries: deviceText not found!");
		}

		firmwareText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "firmwareText"));
		if (firmwareText != null)
		{
			firmwareText.setText("Firmware: " + device.getFirmware());
		}
		else
		{
			Logs.e(TAG, "updateEntries: firmwareText not found!");
		}

		languageText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "languageText"));
		if (languageText != null)
		{
			languageText.setText("Language: " + device.getLanguage());
		}
		else
		{
			Logs.e(TAG, "updateEntries: languageText not found!");
		}

		countryText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "countryText"));
		if (countryText != null)
		{
			countryText.setText("Country: " + device.getCountry());
		}
		else
		{
			Logs.e(TAG, "updateEntries: countryText not found!");
		}

		locationText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "locationText"));
		if (locationText != null)
		{
			// Location text comes from the engine, not from the device object that supplies the
			// other device fields.
			locationText.setText("Location: " + GarmezaEngine.getInstance().getLocationStr());
		}
		else
		{
			Logs.e(TAG, "updateEntries: locationText not found!");
		}

		idfaText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "idfaText"));
		if (idfaText != null)
		{
			idfaText.setText("idfa: " + device.getIdfa());
		}
		else
		{
			Logs.e(TAG, "updateEntries: idfaText not found!");
		}

		idfvText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "idfvText"));
		if (idfvText != null)
		{
			idfvText.setText("idfv: " + device.getIdfv());
		}
		else
		{
			Logs.e(TAG, "updateEntries: idfvText not found!");
		}

		nativeSDKVersionText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "nativeSDKVersionText"));
		if (nativeSDKVersionText != null)
		{
			nativeSDKVersionText.setText("NativeSDKVersion: 4.20150515_1800");
		}
		else
		{
			Logs.e(TAG, "updateEntries: nativeSDKVersionText not found!");
		}

		dataCachedText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "dataCachedText"));
		if (dataCachedText != null)
		{
			// Shows the cache flag and the cache duration separated by " : ", for example
			// "dataCached: true : 60".
			dataCachedText.setText("dataCached: " + String.valueOf(DataModel.networkCacheEnabled) + " : " + String.valueOf(GarmezaEngine.getInstance().getCacheDuration()) );
		}
		else
		{
			Logs.e(TAG, "updateEntries: dataCachedText not found!");
		}

		apiURLText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "apiURLText"));
		if (apiURLText != null)
		{
			apiURLText.setText("API URL: " + GarmezaApi.BASE_API_URL);
		}
		else
		{
			Logs.e(TAG, "updateEntries: apiURLText not found!");
		}

		// The list is optional; unlike the text fields, a missing list view is not logged.
		versionInfoListView = (ListView) getActivity().findViewById(RUtil.getId(getActivity(), "versionInfoListView"));
		if (versionInfoListView != null)
		{
			// A new adapter over the current network stats is built on each resume, so the list
			// reflects stats as of that moment.
			ArrayList<String> list = DataModel.getNetworkStats();
	        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, list);
	        versionInfoListView.setAdapter(itemsAdapter);
		}

	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	if (GarmezaGlobals.debugLevel > 0)
    		Logs.d(TAG, "onCreateView");

    	// getActivity is assumed non-null here because the fragment is attached by the time its
    	// view is created.
    	Context applicationContext = this.getActivity().getApplicationContext();
    	view = inflater.inflate(RUtil.getLayoutId(applicationContext,"com_garmeza_versioninfo_fragment"), container, false);
		// Replaces the device that the base constructor stored, so the screen uses the engine's
		// device as of view creation.
		device = GarmezaEngine.getInstance().getDevice();
		// Tags the root view so other code can find this fragment's view with a tag lookup.
		view.setTag("versionInfoFragment");
        return view;
	}


	@Override
	public void onResume()
	{
		super.onResume();
    	if (GarmezaGlobals.debugLevel > 0)
    		Logs.d(TAG, "onResume");

    	updateEntries();
	}

	@Override
	public void onDestroyView()
	{
		// Clearing the cached view before the view is torn down forces a new lookup after the view
		// is recreated, instead of writing to a detached view.
		rewardPoints = null;
		super.onDestroyView();
	}


}
