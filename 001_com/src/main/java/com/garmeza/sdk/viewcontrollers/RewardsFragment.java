/*
 * Fragment that shows the rewards list with a welcome line and the user's point total.
 * onCreateView inflates the layout and installs the adapter when the model has entries. onResume
 * and updateFragment both call updateEntries, which sets the greeting from the account manager's
 * user and writes DataModel.user.totalLp into the points view.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeza.sdk.R;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BaseRewardsFragment;
import com.garmeza.sdk.viewcontrollers.base.RewardArrayAdapter;

import java.util.List;

@TargetApi(11)
public class RewardsFragment extends BaseRewardsFragment
{
	private static String TAG = "Garmeza RewardsFragment";
	private TextView tvName;
	private TextView rewardPoints = null;
	private RewardArrayAdapter adapter = null;
	View view;

	private static void DebugLog(String message, Object... args)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{
			String debugString = String.format(message, args);
			Logs.v(TAG, debugString);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateEntries()
	{
		// The points view is searched for in the hosting activity's view tree, not the fragment's,
		// and is cached once found.
		if (rewardPoints == null)
			rewardPoints = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "rewardPageUserPoints"));

		// view is set in onCreateView, so updateEntries must run after it, as in onResume.
		tvName = (TextView) view.findViewById(R.id.textView);

		GarmezaAccountManager accountManager = new GarmezaAccountManager(getActivity());

		// A named user needs both names non-null. First "A" and last "B" give "Welcome, A B";
		// otherwise the greeting text is left unchanged.
		if (accountManager.getUser().isGuest)
		{
			tvName.setText("Welcome, Guest");
		}
		else
		{
			if ( (accountManager.getUser().firstName != null) && (accountManager.getUser().lastName != null) )
			{
				tvName.setText("Welcome, " + accountManager.getUser().firstName + " " + accountManager.getUser().lastName );
			}
		}

		if (rewardPoints != null)
		{
			rewardPoints.setText(String.valueOf(DataModel.user.totalLp) + " LP");
			rewardPoints.invalidate();
		}
		else
		{
			Logs.e(TAG, "updateEntries: rewardPoints not found!");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (GarmezaGlobals.debugLevel > 0)
		{
			Logs.d(TAG, "onCreateView");
		}

		view = inflater.inflate(RUtil.getLayoutId(getActivity().getApplicationContext(), "com_garmeza_rewards_fragment"), container, false);

		List<RewardListEntryModel> rewardsList = this.getModel();

		// An empty model leaves the list without an adapter.
		if (rewardsList.size() > 0)
		{
			adapter = new RewardArrayAdapter(getActivity(), rewardsList);
			setListAdapter(adapter);
		}

		view.setTag("rewardsFragment");

		return view;
	}


	@Override
	public void onResume()
	{
		super.onResume();

		if (GarmezaGlobals.debugLevel > 0)
		{
			Logs.d(TAG, "onResume");
		}

		updateEntries();
	}

	@Override
	public void updateFragment()
	{
		if (GarmezaGlobals.debugLevel > 0)
		{
			Logs.d(TAG, "updateFragment: " + String.valueOf(DataModel.user.totalLp) + " LP");
		}

		updateEntries();
	}
}
