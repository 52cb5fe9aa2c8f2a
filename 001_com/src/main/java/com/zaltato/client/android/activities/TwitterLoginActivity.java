/*
 * Signs the user in to Twitter through twitter4j's OAuth flow, showing the authorization page in a
 * WebView. When no login is stored, one background task gets a request token with an app callback
 * URI and loads its authentication URL. The callback comes back through onNewIntent, where a
 * second task exchanges the verifier for an access token, reads the screen name, sends it with the
 * user info to the server, and saves the token. Both tasks share the twitter client and request
 * token fields, so the first must finish before the callback is handled. If the extras ask for it,
 * closing first posts a fixed tweet and reports the outcome in a toast.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.TwitterConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.JsonCreator;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends BaseActivity {
	WebView webView;
	/**
	 * Given consumer credentials in initComponents. twitterRequestToken is set by the loader task
	 * and used by the response task for the exchange.
	 */
	private Twitter twitter;
	private RequestToken twitterRequestToken;
	boolean showSocialNetworksActivityAfterLogin = false;
	boolean submitAddFriendTweetAfterLogin = false;
	/**
	 * Set once the WebView is shown and cleared in onNewIntent. onResume finishes the activity
	 * only while this is true and the WebView has no back history.
	 */
	boolean canFinish = false;// use this to finish activity if not previous page exists for webview

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	/**
	 * Handles web-view response for twitter.
	 */
	private class WebViewLoaderAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog _progressDialog;

		public WebViewLoaderAsyncTask() {
			try {
				_progressDialog = ProgressDialog.show(TwitterLoginActivity.this,
						MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE, MessagesConstants.LOADING);
			} catch (Exception e) {
			}
		}

		/**
		 * Returns the authentication URL, or an empty string when any step throws, because nothing
		 * is appended to the buffer in that case.
		 */
		protected String doInBackground(String... arg) {
			StringBuffer buffer = new StringBuffer();
			try {
				String callbackUrl = "twitterapp://connect";
				twitterRequestToken = twitter.getOAuthRequestToken(callbackUrl);
				buffer.append(twitterRequestToken.getAuthenticationURL());

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Zaltato", "Error: " + e.getMessage());
				Log.d("Zaltato", "HTML CODE: " + buffer);
			}
			return buffer.toString();
		}

		protected void onPostExecute(String result) {
			_progressDialog.dismiss();
			// Connectivity is checked first: when offline, the could-not-connect dialog is shown
			// whatever the result. When online, an empty result means the request-token call
			// failed.
			if (Funcs.isInternetReachable(TwitterLoginActivity.this)) {
				// An empty URL means the request token could not be obtained
				if (result.length() == 0) {
					showClosingDialog(MessagesConstants.ERROR_TWITTER_CLOCK_SYNC);
				}

				else {
					webView = new WebView(TwitterLoginActivity.this);
					webView.requestFocus(View.FOCUS_DOWN);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadUrl(result);
					ZaltatoApplication.isTwitterLoginInProcess = true;
					// The new WebView replaces the whole content view of the activity.
					TwitterLoginActivity.this.setContentView(webView);

					canFinish = true;// use this to finish activity if not previous page exists for webview

				}
			} else {
				showClosingDialog(MessagesConstants.ERROR_TWITTER_COULD_NOT_CONNECT);
			}

		}
	}

	/**
	 * Handles different responses from twitter.
	 */
	private class TwitterResponseAsyncTask extends AsyncTask<Intent, Void, Void> {
		ProgressDialog _progressDialog;
		boolean failed = false;

		public TwitterResponseAsyncTask() {
			try {
				_progressDialog = ProgressDialog.show(TwitterLoginActivity.this,
						MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE, MessagesConstants.LOADING);
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Intent... args) {

			Intent intent = args[0];
			Uri uri = intent.getData();
			// Intents without the callback prefix do no work and leave failed false, so
			// onPostExecute closes as if it had succeeded.
			if (uri != null && uri.toString().startsWith("twitterapp://connect")) {
				String verifier = uri.getQueryParameter("oauth_verifier");
				AccessToken accessToken = null;

				try {

					// The access token must be set on the client before showUser. The screen name
					// is sent to the server with the stored uuid before the token is saved
					// locally. Any exception skips the remaining steps, and an error is shown
					// before the activity closes.
					accessToken = twitter.getOAuthAccessToken(twitterRequestToken, verifier);
					twitter.setOAuthAccessToken(accessToken);
					User user = twitter.showUser(twitter.getId());
					String screenName = user.getScreenName();

					UserInfo userInfo = getDataLayer().getUserInfo();
					userInfo.twitterUserName = screenName;

					String mUUID = PreferenceHelper.getStringPreference(TwitterLoginActivity.this,
							"UserPreferences", "uuid", "");
					new Model(TwitterLoginActivity.this).updateUserInfo(userInfo, mUUID);

					TwitterHelper.saveAccessToken(accessToken, screenName);

				} catch (Exception e) {
					if (e != null && e.getMessage() != null) {
					}
					// Any failure in the chain lands here and sets failed. The dialog in
					// onPostExecute then finishes the activity.
					failed = true;

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The WebView is hidden before the dialog is dismissed. The try covers a WebView
				// that was never created.
				webView.setVisibility(View.GONE);
			} catch (Exception ex) {

			}

			_progressDialog.dismiss();
			if (failed) {
				showClosingDialog(MessagesConstants.ERROR_TWITTER_COULD_NOT_CONNECT);
			} else {
				closeActivity();
			}
		}

	}

	/**
	 * Sends the source InvitedViaTwitter as JSON through Model.bonusPointsCall and returns that
	 * call's string result.
	 */
	protected String bonusPointsForTwitter() {
		Model model = new Model(this);
		HashMap<String, String> hmp = new HashMap<String, String>();
		hmp.put(APIConstants.APIJsonKeys.SOURCE.getValue(), "InvitedViaTwitter");
		return model.bonusPointsCall(JsonCreator.INSTANCE.createJson(hmp).toString());
	}

	private void showClosingDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		// setCancelable(false) here replaces the earlier true. The OK button both cancels the
		// dialog and finishes the activity.
		builder.setMessage(msg).setTitle(MessagesConstants.ERROR_TITLE)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						TwitterLoginActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

	private void startUp() {
		// A stored login skips the web flow and goes straight to closeActivity, which may still
		// post the tweet.
		if (TwitterHelper.isLoggedIn() == false) {
			loginNewUser();

			new WebViewLoaderAsyncTask().execute("");
		} else {
			closeActivity();
		}

	}

	private void closeActivity() {
		// With the tweet flag set, the back handling runs in onPostExecute after the toast rather
		// than at once. The return stops it from also running immediately.
		if (this.submitAddFriendTweetAfterLogin) {
			new AsyncTask<Void, Void, Void>() {
				boolean tweetSent = false;
				boolean isDuplicate = false;

				@Override
				protected Void doInBackground(Void... args) {
					try {
						String tweetText = "Download #NexTrack by #Zaltato (http://fitgame.example) and get rewarded for being active!"
								+ " #fitness #wellness #health";

						TwitterHelper.tweet(tweetText);

						tweetSent = true;
					} catch (Exception e) {
						String str = e.toString();
						String search = "Status is a duplicate.";

						// A duplicate is detected by searching the exception text for the
						// service's duplicate-status message. Any other failure gets the
						// cannot-connect toast.
						isDuplicate = str.contains(search);

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (tweetSent) {
						UserPreferencesConstants.TWEET_SENT = true;
						Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_twitter_posted,
								getApplicationContext()), TwitterLoginActivity.this);
					} else if (isDuplicate) {
						Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_twitter_duplicate,
								getApplicationContext()),
								TwitterLoginActivity.this);
					} else {
						Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_twitter_cannot_connect,
								getApplicationContext()), TwitterLoginActivity.this);
					}
					TwitterLoginActivity.super.onBackPressed();
				}
			}.execute();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void initComponents() {
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		// A new client is created and given the consumer credentials on each start. All WebView
		// cookies are removed so that no earlier web session carries into the sign-in page.
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY, TwitterConstants.CONSUMER_SECRET_KEY);

		// CookieSyncManager must exist before CookieManager is used on older Android versions.
		CookieSyncManager.createInstance(this);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public void setListeners() {

	}

	@Override
	public void fetchData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags are read before startUp, because closeActivity may run from there at once and
		// reads submitAddFriendTweetAfterLogin.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.showSocialNetworksActivityAfterLogin = bundle.getBoolean("ShowSocialNetworksActivityAfterLogin");
			this.submitAddFriendTweetAfterLogin = bundle.getBoolean("SubmitAddFriendTweetAfterLogin");
		}
		startUp();

	}

	private void loginNewUser() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// WebView will finish activity if it does not have previous pages and we do not want that behavior
		this.canFinish = false;
		// The callback intent is handed to the response task. The same activity instance gets it
		// here rather than through a new onCreate.
		new TwitterResponseAsyncTask().execute(intent);

	}

	@Override
	public void loadData() {

	}

	@Override
	public void onPause() {
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
	}

	@Override
	public void onResume() {

		// The check runs before super.onResume. A null WebView, or one with back history, keeps
		// the activity open.
		if ((webView != null && webView.canGoBack() == false) && canFinish) {

			this.finish();
		}

		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.RESUMED);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
	}
}
