package com.zaltato.client.android.socialize.SocializeListner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zaltato.client.android.R;
import com.lorlanix.ui.actionbar.ActionBarListener;
import com.lorlanix.ui.actionbar.ActionBarView;

/**
 * The one listener given to every Socialize action bar (views, comments, likes) of the medal and
 * workout detail screens, with the screen that registered itself last. That screen's handler
 * takes message 121 (ask for Facebook publish permission, result 202); once the permission is
 * granted the screen refreshes getActionBarView() and clicks its like button again.
 * <p>
 * The Socialize action bar reports no events to its listener, so nothing is posted to the
 * handler from here.
 */
public class SocializeActionBarListner {

	private static final ActionBarListener actionBarListener = new ActionBarListener() {
	};

	private static Handler callBackHandler;
	private static Context context;

	public static ActionBarListener getActionBarListener() {
		return actionBarListener;
	}

	/**
	 * The action bar (R.id.socializeActionBar) of the screen last given to setContext, or null
	 * when there is none.
	 */
	public static ActionBarView getActionBarView() {
		if (!(context instanceof Activity))
			return null;
		View view = ((Activity) context).findViewById(R.id.socializeActionBar);
		if (view instanceof ActionBarView)
			return (ActionBarView) view;
		return null;
	}

	public static void setCallBackHandler(Handler handler) {
		callBackHandler = handler;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
