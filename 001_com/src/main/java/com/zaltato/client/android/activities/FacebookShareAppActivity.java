package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;

/**
 * Shares the app invite through the Facebook app's share dialog (started for a result with
 * ZaltatoApplication.showFacebookShareAppActivity once the share dialog can be presented). The
 * result always carries the boolean extra "requestSatatus": true with result code
 * RESULT_SHARED (1001) when the post went out, false with RESULT_CANCELED otherwise.
 */
public class FacebookShareAppActivity extends ActionBarActivity {

	public static final int RESULT_SHARED = 1001;

	/**
	 * Shared when the user has no shortened invite link yet.
	 */
	private static final String DEFAULT_LINK = "http://www.zaltato.com";

	private UiLifecycleHelper uiHelper;

	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
		}
	};

	/**
	 * A completed dialog counts as shared unless the user cancelled it.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			boolean shared = FacebookDialog.getNativeDialogDidComplete(data)
					&& !FacebookDialog.COMPLETION_GESTURE_CANCEL.equals(FacebookDialog.getNativeDialogCompletionGesture(data));
			done(shared);
		}

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			done(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_share_app);
		// Callers read the extra from the returned Intent, so even back returns one.
		setResult(RESULT_CANCELED, new Intent().putExtra("requestSatatus", false));

		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			return;

		if (!FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			done(false);
			return;
		}

		String link = PreferenceHelper.getStringPreference(this, "UserPreferences", "shortenedUrl", "");
		if (link == null || link.equals(""))
			link = DEFAULT_LINK;

		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
				.setName(FacebookConstants.ADD_FRIEND_TITLE)
				.setCaption(FacebookConstants.ADD_FRIEND_CAPTION)
				.setDescription(FacebookConstants.ADD_FRIEND_DESCRIPTION)
				.setLink(link)
				.build();
		uiHelper.trackPendingDialogCall(shareDialog.present());
	}

	private void done(boolean shared) {
		setResult(shared ? RESULT_SHARED : RESULT_CANCELED, new Intent().putExtra("requestSatatus", shared));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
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
