package com.zaltato.client.android.activities;

import android.content.Intent;
import android.widget.ListView;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;

/**
 * The settings tests' way in: from the app's start through the drawer to the Settings page and one
 * of its rows. The drawer lists all its rows on a tall screen (qualifiers w400dp-h1200dp).
 */
public final class SettingsPage {

	private SettingsPage() {
	}

	/** Starts the app from the launcher and opens the Settings page from the home screen's drawer. */
	public static ListView list() {
		ContainerActivity home = SocialUi.home();
		SocialUi.drawerRow(home, "Settings").performClick();
		AppHost.settle(1000);
		return (ListView) home.findViewById(R.id.listSettings);
	}

	/** Taps the row with this title and returns the intent of the screen it starts. */
	public static Intent open(String title) {
		ListView list = list();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return AppHost.nextIntent(3000);
			}
		}
		throw new AssertionError("no settings row " + title);
	}
}
