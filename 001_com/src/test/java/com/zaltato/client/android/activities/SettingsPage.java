package com.zaltato.client.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;

/**
 * The settings tests' way in: from the app's start through the drawer to the Settings page and one
 * of its rows. The drawer lists all its rows on a tall screen (qualifiers w400dp-h1200dp).
 */
public final class SettingsPage {

	private SettingsPage() {
	}

	/** Starts the app from the launcher and opens the Settings page from the home screen's drawer. */
	public static ListView list() {
		ContainerActivity home = home();
		drawerRow(home, "Settings").performClick();
		AppHost.settle(1000);
		return (ListView) home.findViewById(R.id.listSettings);
	}

	/** The home screen, reached from the launcher. */
	public static ContainerActivity home() {
		AppHost.start(AppHost.launcher());
		ContainerActivity home = (ContainerActivity) AppHost.next(20000);
		AppHost.settle(3000);
		return home;
	}

	/** Opens the drawer from the title, as a user does, and finds the row showing the title. */
	public static View drawerRow(ContainerActivity home, String title) {
		home.mActionBarHelper.getHeaderView().performClick();
		AppHost.settle(300);
		ListView list = (ListView) home.findViewById(R.id.list_view_drawer_menu);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.row_title);
			if (text.getVisibility() == View.VISIBLE && title.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no drawer row " + title);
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
