package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.zaltato.client.android.R;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.utils.Funcs;

import java.util.Arrays;

/**
 * Connects the signed-in user's Facebook account: opens a Facebook session with the read
 * permissions, then runs ConnectToFacebook with its token. With postInvite set, ConnectToFacebook
 * also posts the invite to the user's wall (and clears the flag); the friends, co-workers, find
 * friends and home screens also pick up a set flag when they resume. The screen closes when the
 * connection reports back or the Facebook login fails.
 */
public class FacebookConnectActivity extends ActionBarActivity {

	/**
	 * Set by the invite dialog and ZaltatoApplication.showFacebookConnectActivityAndPostInvite;
	 * cleared by whoever posts the invite.
	 */
	public static boolean postInvite = false;

	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private boolean connectStarted = false;

	/**
	 * ConnectToFacebook reports with a "ToastMessage"; that ends this screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String toastMessage = msg.getData().getString("ToastMessage");
			if (toastMessage != null && !toastMessage.equals(""))
				Funcs.showShortToast(toastMessage, getApplicationContext());
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_connect);
		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);

		if (!Funcs.isInternetReachable(getApplicationContext())) {
			Funcs.showShortToast(getString(R.string.Toast_Noconnectionavailable), getApplicationContext());
			finish();
			return;
		}

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
			connect(session.getAccessToken());
		else
			Session.openActiveSession(this, true, Arrays.asList(FacebookConstants.READ_PERMISSIONS), statusCallback);
	}

	private void connect(String accessToken) {
		if (connectStarted)
			return;
		connectStarted = true;
		new ConnectToFacebook(this, ((ZaltatoApplication) getApplication()).getDataLayerInstance().getUserInfo(),
				handler, accessToken, postInvite, MessagesConstants.USER_RECONNECT_TO_FACEBOOK).execute();
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				connect(session.getAccessToken());
			} else if (state.isClosed() || exception != null) {
				if (exception != null && !(exception instanceof FacebookOperationCanceledException))
					Funcs.showShortToast(exception.getMessage(), getApplicationContext());
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
