package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.utils.Funcs;

import java.util.Arrays;

/**
 * Asks Facebook for the publish permission (started for a result by the screens that post to
 * Facebook). It opens the Facebook session first when none is open. The result always carries the
 * boolean extra "requestSatatus": true with result code RESULT_PERMISSION_GRANTED (1001) once the
 * session holds publish_actions, false with RESULT_CANCELED otherwise.
 */
public class FacebookPermissionRequestActivity extends ActionBarActivity {

	public static final int RESULT_PERMISSION_GRANTED = 1001;

	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private boolean permissionRequested = false;
	private boolean resultSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_permission_request);
		// Callers read the extra from the returned Intent, so even back returns one.
		setResult(RESULT_CANCELED, new Intent().putExtra("requestSatatus", false));

		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			permissionRequested = savedInstanceState.getBoolean("permissionRequested", false);

		if (!Funcs.isInternetReachable(getApplicationContext())) {
			Funcs.showShortToast(getString(R.string.Toast_Noconnectionavailable), getApplicationContext());
			done(false);
			return;
		}

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			if (!permissionRequested)
				checkPermission(session);
		} else
			Session.openActiveSession(this, true, Arrays.asList(FacebookConstants.READ_PERMISSIONS), statusCallback);
	}

	/**
	 * Granted ends the screen; otherwise the permission is asked for once, and a second answer
	 * without it ends the screen as refused.
	 */
	private void checkPermission(Session session) {
		if (session.getPermissions().contains("publish_actions")) {
			FacebookHelper.saveAccessToken(this, session.getAccessToken());
			done(true);
		} else if (!permissionRequested) {
			permissionRequested = true;
			session.requestNewPublishPermissions(
					new Session.NewPermissionsRequest(this, Arrays.asList(FacebookConstants.PUBLISH_PERMISSIONS)));
		} else {
			done(false);
		}
	}

	private void done(boolean granted) {
		if (resultSet)
			return;
		resultSet = true;
		setResult(granted ? RESULT_PERMISSION_GRANTED : RESULT_CANCELED, new Intent().putExtra("requestSatatus", granted));
		finish();
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null) {
				if (!(exception instanceof FacebookOperationCanceledException))
					Funcs.showShortToast(exception.getMessage(), getApplicationContext());
				done(false);
			} else if (state == SessionState.OPENED && !permissionRequested) {
				checkPermission(session);
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				checkPermission(session);
			} else if (state.isClosed()) {
				done(false);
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
		outState.putBoolean("permissionRequested", permissionRequested);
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
