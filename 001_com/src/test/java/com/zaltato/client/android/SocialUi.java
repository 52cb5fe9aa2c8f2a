package com.zaltato.client.android;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.constants.DisplayConstants;

import java.lang.reflect.Field;

/** Taps and typing on the friends, co-workers, company and chatter screens, as a user does them. */
public final class SocialUi {

	private SocialUi() {
	}

	/**
	 * What a new process starts with: no onboarding step pending and no contacts loaded. These
	 * statics outlive a test in Robolectric, so tests that pass through those screens call this.
	 */
	public static void freshProcess() {
		DisplayConstants.ShowChallengeCoworkerPage = false;
		DisplayConstants.ShowDefaultFriendScreen = false;
		DisplayConstants.ShowConfirmAddCompany = false;
		DisplayConstants.ShowCompanyVerifiedPage = false;
		DisplayConstants.CONTACT_LIST = null;
		DisplayConstants.showPrompt = false;
		DisplayConstants.showPromptCoworkerActivity = false;
		DisplayConstants.showPromptCompanyVerifiedPageActivity = false;
		DisplayConstants.showPromptShowDefaultFriendsActivity = false;
	}

	/** From the launcher: the splash syncs the signed-in user and the home screen comes up. */
	public static ContainerActivity home() {
		AppHost.start(AppHost.launcher());
		ContainerActivity home = (ContainerActivity) AppHost.next(20000);
		AppHost.settle(3000);
		return home;
	}

	/** Opens the drawer from the title and taps the row with this title. */
	public static void drawer(ContainerActivity home, String title) {
		drawerRow(home, title).performClick();
		AppHost.settle(3000);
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

	/** The shown view whose text is exactly this, or null. */
	public static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown text, or the clickable view around it, and lets the app work. */
	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows '" + text + "'");
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				// a row of a list: the list handles the tap
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				AppHost.settle(2000);
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		AppHost.settle(2000);
	}

	public static void tap(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		AppHost.settle(2000);
	}

	/** The first shown view of this type, in layout order, or null. */
	public static <T extends View> T first(View view, Class<T> type) {
		if (!view.isShown()) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = first(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Pulls the list down as a user does to refresh it. */
	public static void pullToRefresh(SwipeRefreshLayout layout) {
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		AppHost.settle(3000);
	}

	public static void type(Activity activity, int fieldId, String text) {
		((EditText) activity.findViewById(fieldId)).setText(text);
	}
}
