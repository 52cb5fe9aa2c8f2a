/*
 * Builds the settings list and routes taps to the matching settings screen. onCreateView fills two
 * parallel lists through addItem: the screen ids in the items field and the row titles that the
 * ArrayAdapter shows. The click listener uses the tapped row's position to look up the screen id
 * in items, and openSettings passes that id to the matching ZaltatoApplication launcher. The two
 * lists must stay the same length and in the same order.
 */
package com.zaltato.client.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.ZaltatoApplication;

import java.util.ArrayList;

/**
 * The drawer's Settings page (created by name from ContainerActivity and NxrActionBarMenuHelper):
 * a list of the settings screens, each opened through its ZaltatoApplication launcher. The
 * developer settings are listed only for testers and developers (MainFragment.isTester).
 */
public class SettingsFragment extends Fragment {

	/**
	 * These ids are only keys for openSettings. Clicks reach them through items, not through the
	 * row position, so a row can be left out without shifting what the other rows open.
	 */
	private static final int PROFILE = 0;
	private static final int SOCIAL_NETWORKS = 1;
	private static final int DISPLAY = 2;
	private static final int NOTIFICATIONS = 3;
	private static final int FRIENDS_AND_CHATTER = 4;
	private static final int REWARD_PREFERENCES = 5;
	private static final int RULES_AND_REGULATIONS = 6;
	private static final int DEVELOPER = 7;

	/**
	 * The screen ids in list order, parallel to the row titles.
	 */
	private ArrayList<Integer> items = new ArrayList<Integer>();

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		ListView listSettings = (ListView) rootView.findViewById(R.id.listSettings);

		// The fragment instance, and with it this field, can outlive its view, so onCreateView may
		// run again. Clearing first keeps one id per row of the new titles; otherwise ids from the
		// earlier view would stay at the front.
		items.clear();
		ArrayList<String> titles = new ArrayList<String>();
		addItem(titles, PROFILE, R.string.settings_profile);
		addItem(titles, SOCIAL_NETWORKS, R.string.settings_social_networks);
		addItem(titles, DISPLAY, R.string.settings_display);
		addItem(titles, NOTIFICATIONS, R.string.settings_notifications);
		addItem(titles, FRIENDS_AND_CHATTER, R.string.settings_friends_and_chatter);
		addItem(titles, REWARD_PREFERENCES, R.string.settings_reward_preferences);
		addItem(titles, RULES_AND_REGULATIONS, R.string.settings_rules_and_regulations);
		if (MainFragment.isTester)
			addItem(titles, DEVELOPER, R.string.settings_developer);

		listSettings.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_list_settings, titles));
		listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is the row's index in titles, and addItem appends to both lists
				// together, so it is also the index of the matching id. For example, with all
				// eight rows shown, position 7 gives DEVELOPER.
				openSettings(items.get(position));
			}
		});
		return rootView;
	}

	/**
	 * Keep this as the only place that adds rows, so ids and titles cannot drift apart.
	 */
	private void addItem(ArrayList<String> titles, int screen, int titleId) {
		items.add(screen);
		titles.add(getString(titleId));
	}

	private void openSettings(int screen) {
		ZaltatoApplication application = getZaltatoApplication();
		switch (screen) {
		case PROFILE:
			application.showProfileSettingsActivity(getActivity());
			break;
		case SOCIAL_NETWORKS:
			application.showSocialNetworkSettingsActivity(getActivity());
			break;
		case DISPLAY:
			application.showDisplaySettingsActivity(getActivity());
			break;
		case NOTIFICATIONS:
			application.showNotificationSettingsActivity(getActivity());
			break;
		case FRIENDS_AND_CHATTER:
			application.showFriendsAndChatterSettingsActivity(getActivity());
			break;
		case REWARD_PREFERENCES:
			application.showRewardPreferenceSettingsActivity(getActivity());
			break;
		case RULES_AND_REGULATIONS:
			application.showRulesAndRegulationsActivity(getActivity());
			break;
		case DEVELOPER:
			application.showDeveloperSettingsActivity(getActivity());
			break;
		// An id without a case opens nothing.
		default:
			break;
		}
	}
}
