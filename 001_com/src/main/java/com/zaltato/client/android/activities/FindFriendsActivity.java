/*
 * Lets a user search for other users by email, Twitter name or first and last name, and invite
 * people by email, SMS, Twitter, Facebook or from the device contacts. Typed fields flow through
 * validateSearch into SearchFriendAsyncTask, which fetches and parses the server response and then
 * builds result rows in the list. The email, SMS and Facebook invites first pass through
 * CreateBitlyUrlTask, which builds or reuses a cached shortened invite link before handing it to
 * the chosen channel; Twitter posts a fixed tweet through PostToTwitterAsyncTask. State is shared
 * through static flags: the "sent" flags in UserPreferencesConstants are raised after each invite
 * and consumed by checkForPostsAndBonusPointsToBeGiven, and DisplayConstants holds the contact
 * list, which a background service fills while runnable polls it. The invite buttons work only
 * after DatabaseUpdateAsyncTask, run from onResume, has loaded userInfo.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseKiipActivity;
import com.zaltato.client.android.components.InviteFriendsDialog;
import com.zaltato.client.android.components.TransparentPanel;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.FacebookConstants;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.constants.SessionmConstants;
import com.zaltato.client.android.constants.UserPreferencesConstants;
import com.zaltato.client.android.entities.FriendSearch;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.TwitterHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.LoadingContactService;
import com.zaltato.client.android.task.ConnectToFacebook;
import com.zaltato.client.android.utils.CustomBase64NXRScheme;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sessionm.api.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are bound in initcomponents and must be set before initPopup and setListeners use
 * them, which onCreate guarantees by calling the three in that order. Fields below are written by
 * AsyncTask callbacks and read by click listeners, all on the UI thread except the doInBackground
 * bodies.
 */
public class FindFriendsActivity extends BaseKiipActivity {

	/**
	 * Loaded in initPopup; animShow plays when the contact-loading popup appears.
	 */
	private Animation animShow, animHide;

	private ListView mDrawerListView;

	private DrawerLayout mDrawerLayout;

	private NxrActionBarMenuHelper mActionBarHelper;

	/**
	 * Starts as the helper's default menu; initNavigationDrawerMenu swaps its friends entry for a
	 * group, and the adapter holds this same list object.
	 */
	List<NXRMenuItem> mCustomMenuList;

	SlideMenuAdapter mCustomMenuAdapter;

	Button searchFriendButton;
	Button inviteContactsBtn;
	Button inviteTextBtn;
	Button inviteEmailBtn;
	Button inviteTwitterBtn;
	Button inviteFacebookBtn;
	
	EditText textEmailAddress;
	EditText textTwitterName;
	EditText textFirstName;
	EditText textLastName;
	ImageView searchInfo;

	TextView txtResultCount;
	ImageView mPointsImage;	
	LinearLayout linearResult;
	Button searchAgainButton;
	TableLayout tableSearch;
	LinearLayout linearSearchList;
	InviteFriendsDialog inviteFriendsDialog;
	boolean keepWaiting;
	/**
	 * Time in milliseconds of the last userInfo load; onResume compares it with the current time
	 * to decide whether to reload.
	 */
	private long dbUpdateTime;
	boolean posted = true;
	/**
	 * Passed to every Facebook session open in initFaceBookLogin, so all login outcomes end up in
	 * SessionStatusCallback.call.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Target avatar size from setUserAvatarWidthAndHeight, used both in the Facebook picture URL
	 * and as the image loader's decode size; both stay 0 if that lookup throws.
	 */
	private int avatarImageWidth, avatarImageHeight;
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;

	/**
	 * Built once in initcomponents: memory and disk cached, with no_avatar_image shown for an
	 * empty URI, on failure and while loading.
	 */
	DisplayImageOptions imageLoaderDefaultOptions;

	/**
	 * Loaded by DatabaseUpdateAsyncTask; each invite button ignores taps while it is null, and
	 * CreateBitlyUrlTask reads its first name and Facebook image URL.
	 */
	UserInfo userInfo;

	/**
	 * Runs on every Facebook session state change. Once the session is open it either opens the
	 * permission screen, whose answer returns to onActivityResult under request code 202, or, when
	 * publish permission is already held, reconnects the account through ConnectToFacebook, whose
	 * messages arrive on handler.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			// The opened check and the exception check are independent, so a single call can do
			// both.
			if (state.isOpened()) {
				try {
					String accessToken = session.getAccessToken();
					if (!hasPublishPermission()) {
						getZaltatoApplication()
								.showFacebookPermissionRequestActivity(
										FindFriendsActivity.this, 202);
					} else {
						new ConnectToFacebook(FindFriendsActivity.this,
								getDataLayer().getUserInfo(), handler,
								accessToken, true,
								MessagesConstants.USER_RECONNECT_TO_FACEBOOK)
								.execute();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are shown as a short toast of the exception's localized text; any error
			// while showing it is swallowed.
			if (exception != null) {
				exception.printStackTrace();

				try {
					String error = exception.getLocalizedMessage();
					Funcs.showShortToast(error, FindFriendsActivity.this);
				} catch (Exception e) {
				}

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initcomponents sets the layout and binds every view that initPopup and
		// setListeners then touch.
		super.onCreate(savedInstanceState);
		initcomponents();
		initPopup();
		setListeners();

	}

	@Override
	public void onStop() {
		// The analytics session is ended before super.onStop, and the drawer is closed so it is
		// not open when the user returns.
		FlurryHelper.endSession(this);
		super.onStop();
		if (mActionBarHelper != null)
			mActionBarHelper.closeMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:FindFriends");
		// Threshold is 6 * 60 * 1000 = 360,000 ms, so userInfo is reloaded on resume only when the
		// last load finished more than six minutes ago.
		if (System.currentTimeMillis() - dbUpdateTime > (6 * 60 * 1000)) {
			DatabaseUpdateAsyncTask dbThread = new DatabaseUpdateAsyncTask();
			dbThread.execute();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initPopup() {
		// Popup and header spinner start hidden and are shown again only when the contact list is
		// still null while DisplayConstants.contactIsLoading is set.
		pbHeaderProgress.setVisibility(View.GONE);
		popup.setVisibility(View.GONE);

		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);

		if (DisplayConstants.CONTACT_LIST == null
				&& DisplayConstants.contactIsLoading) {

			pbHeaderProgress.setVisibility(View.VISIBLE);
			popup.setVisibility(View.VISIBLE);
			popup.startAnimation(animShow);

			// Polling resumes only if some contacts have already been read; with none yet the
			// popup stays up until something else posts runnable, such as the invite-contacts
			// button.
			if (DisplayConstants.contacts != null) {
				handlerContacts.post(runnable);
			}
		}

	}

	private void initcomponents() {
		// 1000 * 13 * 10000 = 130,000,000 ms, far below any current epoch time, so the first
		// onResume always finds more than six minutes elapsed and loads userInfo.
		dbUpdateTime = 1000 * 13 * 10000;
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.find_friends);

		// Computed before any search result so avatar requests already have a target size.
		setUserAvatarWidthAndHeight();

		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image)
				.showStubImage(R.drawable.no_avatar_image).build();

		searchFriendButton = (Button) findViewById(R.id.searchFriendButton);
		inviteContactsBtn = (Button) findViewById(R.id.inviteContactsBtn);
		inviteTextBtn = (Button) findViewById(R.id.inviteTextBtn);
		inviteEmailBtn = (Button) findViewById(R.id.inviteEmailBtn);
		inviteTwitterBtn = (Button) findViewById(R.id.inviteTwitterBtn);
		inviteFacebookBtn = (Button) findViewById(R.id.inviteFacebookBtn);
		
		textEmailAddress = (EditText) findViewById(R.id.textEmailAddress);
		textTwitterName = (EditText) findViewById(R.id.textTwitterName);
		textFirstName = (EditText) findViewById(R.id.textFirstName);
		textLastName = (EditText) findViewById(R.id.textLastName);
		searchInfo = (ImageView) findViewById(R.id.searchInfo);

		txtResultCount = (TextView) findViewById(R.id.txtResultCount);
		linearResult = (LinearLayout) findViewById(R.id.linearResult);
		searchAgainButton = (Button) findViewById(R.id.searchAgainButton);
		tableSearch = (TableLayout) findViewById(R.id.tableSearch);
		linearSearchList = (LinearLayout) findViewById(R.id.linearSearchList);

		pbHeaderProgress = (ProgressBar) findViewById(R.id.pbHeaderProgress);
		popup = (TransparentPanel) findViewById(R.id.popup_window);
		txtProgressInfo = (TextView) findViewById(R.id.txtProgressInfo);
		progressBarHorizontal = (ProgressBar) findViewById(R.id.progressBar);
		txtProgressTitle = (TextView) findViewById(R.id.txtProgressTitle);
		txtProgressContent = (TextView) findViewById(R.id.txtProgressContent);

		// The contact list is cached in DisplayConstants across screens; the loading service
		// starts only when none exists, and runnable stops it once CONTACT_LIST is set.
		if (DisplayConstants.CONTACT_LIST == null) {
			Intent serviceIntent = new Intent(this, LoadingContactService.class);
			startService(serviceIntent);
		}
		// Built last because it looks up the drawer views in the layout set above.
		initNavigationDrawerMenu();

	}

	private void setListeners() {
		// All four search fields run the same validation on the keyboard's search action;
		// returning true consumes that action, and any other action returns false so the default
		// handling applies.
		textEmailAddress
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							validateSearch();

							return true;
						}
						return false;
					}
				});
		textTwitterName.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					validateSearch();

					return true;
				}
				return false;
			}
		});
		textFirstName.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					validateSearch();

					return true;
				}
				return false;
			}
		});
		textLastName.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					validateSearch();

					return true;
				}
				return false;
			}
		});

		// Returns to the search form: shows the input table and search button, hides the result
		// count bar and removes all result rows.
		searchAgainButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				tableSearch.setVisibility(View.VISIBLE);
				searchFriendButton.setVisibility(View.VISIBLE);
				linearResult.setVisibility(View.GONE);
				linearSearchList.removeAllViews();
			}
		});
		searchFriendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				validateSearch();
			}
		});
		searchInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfoDialog(MessagesConstants.FIND_FRIEND_INFO);
			}
		});
		inviteContactsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// showPrompt acts as a busy flag: once set, further taps are ignored until
				// runnable clears it on completion, or until the direct path below clears it
				// before opening the invite screen.
				boolean showPrompt = DisplayConstants.showPrompt;
				try {
					if (!showPrompt) {
						DisplayConstants.showPrompt = true;
						if (DisplayConstants.CONTACT_LIST == null) {
							pbHeaderProgress.setVisibility(View.VISIBLE);
							popup.setVisibility(View.VISIBLE);
							popup.startAnimation(animShow);

							// Polling restarts even before the contact list exists. The runnable
							// waits for it on every tick.
							handlerContacts.post(runnable);
						} else {
							// The list is already cached, so the loading service is stopped and
							// the contacts invite screen opens straight away.
							pbHeaderProgress.setVisibility(View.GONE);
							popup.setVisibility(View.GONE);
							try {
								Intent serviceIntent = new Intent(FindFriendsActivity.this, LoadingContactService.class);
								stopService(serviceIntent);
							} catch (Exception e) {
							}

							DisplayConstants.showPrompt = false;
							Intent intent = new Intent(FindFriendsActivity.this,InviteContactFriendsInappActivity.class);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
				}
			}
		});

		inviteTextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the other invite buttons, this logs the channel and this activity's class
				// name, then ends the analytics session before handing off.
				if (userInfo != null) {

					// Invite Friends via text Analytics

					Map<String, String> flurryParams = new HashMap<String, String>();

					flurryParams.put("channel", "TextMessage");
					try {
						flurryParams.put("source", getLocalClassName());
					} catch (Exception ex) {

					}
					FlurryHelper.logEvent("A:InviteFriends", flurryParams);
					FlurryHelper.endSession(FindFriendsActivity.this);
					// Option 1 is sent to openSmsIntent by CreateBitlyUrlTask.onPostExecute once
					// the link is ready.
					inviteFriends(1);
				}
			}
		});
		inviteEmailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userInfo != null) {

					// Invite Friends with Email Analytics

					Map<String, String> flurryParams = new HashMap<String, String>();

					flurryParams.put("channel", "Email");
					try {
						flurryParams.put("source", getLocalClassName());
					} catch (Exception ex) {

					}
					FlurryHelper.logEvent("A:InviteFriends", flurryParams);
					FlurryHelper.endSession(FindFriendsActivity.this);
					// Option 0 opens the mail composer with the link and raises EMAIL_SENT.
					inviteFriends(0);
				}
			}
		});
		inviteTwitterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userInfo != null) {

					// Invite Friends via Twitter Analytics

					Map<String, String> flurryParams = new HashMap<String, String>();

					flurryParams.put("channel", "Twitter");
					try {
						flurryParams.put("source", getLocalClassName());
					} catch (Exception ex) {

					}
					FlurryHelper.logEvent("A:InviteFriends", flurryParams);
					FlurryHelper.endSession(FindFriendsActivity.this);
					// Twitter skips the shortened-link task; the tweet text is fixed in
					// PostToTwitterAsyncTask.
					postToTwitter();
				}
			}
		});
		inviteFacebookBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userInfo != null) {

					// Invite Friends via Facebook Analytics

					Map<String, String> flurryParams = new HashMap<String, String>();

					flurryParams.put("channel", "Facebook");
					try {
						flurryParams.put("source", getLocalClassName());
					} catch (Exception ex) {

					}
					FlurryHelper.logEvent("A:InviteFriends", flurryParams);
					FlurryHelper.endSession(FindFriendsActivity.this);
					// Option 2 passes the shortened link to postToFacebook.
					inviteFriends(2);
				}
			}
		});
	}

	/**
	 * Logs the tap, then shows a cancellable dialog with the given text; the OK listener is empty,
	 * so OK and touches outside only dismiss it.
	 */
	private void showInfoDialog(String info) {

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("source", "Find Friends");
		FlurryHelper.logEvent("A:InformationTapped", flurryParams);
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(true);
		builder.setMessage(info);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Application-wide data layer, used from the UI thread and from doInBackground of the tasks
	 * below.
	 */
	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	/**
	 * Every non-empty field must be at least 2 characters, and the email must contain "@". Valid
	 * fields are joined as key=value pairs with "&" in the order email, Twitter, first name, last
	 * name. For example, first "Ann" and last "Lee" give "firstName=Ann&lastName=Lee". Values are
	 * URL encoded before they are appended.
	 */
	private void validateSearch() {
		// resultVal ends as the outcome of the last non-empty field checked: PEOPLE_FOUND if that
		// field passed, its invalid message if not. With every field empty it stays
		// NO_RESULT_FOUND and valide stays true, so the list is cleared and no search runs.
		String searchValue = "";
		String resultVal = MessagesConstants.FIND_FRIEND_NO_RESULT_FOUND;
		boolean valide = true;
		// For example, "a" fails the length check, "ab" fails because it lacks "@", and "a@b" is
		// accepted.
		if (!textEmailAddress.getText().toString().equals("")) {
			if (textEmailAddress.getText().toString().length() < 2) {
				resultVal = MessagesConstants.FIND_FRIEND_INVALID_EMAIL;
				// setError also requests focus, so when several fields fail, focus ends on the
				// last failing one in the order email, Twitter, first name, last name.
				setError(textEmailAddress, resultVal);
				valide = false;
			} else if (textEmailAddress.getText().toString().indexOf("@") >= 0) {
				resultVal = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
				searchValue += "emailAddress="
						+ encodeSearchValue(textEmailAddress.getText().toString());
				removeError(textEmailAddress);
			} else {
				resultVal = MessagesConstants.FIND_FRIEND_INVALID_EMAIL;
				setError(textEmailAddress, resultVal);
				valide = false;
			}

		}

		if (!textTwitterName.getText().toString().equals("")) {
			if (textTwitterName.getText().toString().length() < 2) {
				resultVal = MessagesConstants.FIND_FRIEND_INVALID_TWITTER_NAME;

				setError(textTwitterName, resultVal);
				valide = false;
			} else {
				resultVal = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
				if (!searchValue.equals(""))
					searchValue += "&";
				searchValue += "twitterName="
						+ encodeSearchValue(textTwitterName.getText().toString());
				removeError(textTwitterName);
			}

		}

		if (!textFirstName.getText().toString().equals("")) {
			if (textFirstName.getText().toString().length() < 2) {

				resultVal = MessagesConstants.FIND_FRIEND_INVALID_FIRST_NAME;

				setError(textFirstName, resultVal);
				valide = false;
			} else {
				resultVal = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
				if (!searchValue.equals(""))
					searchValue += "&";
				searchValue += "firstName=" + encodeSearchValue(textFirstName.getText().toString());
				removeError(textFirstName);
			}

		}

		if (!textLastName.getText().toString().equals("")) {
			if (textLastName.getText().toString().length() < 2) {

				resultVal = MessagesConstants.FIND_FRIEND_INVALID_LAST_NAME;

				setError(textLastName, resultVal);
				valide = false;
			} else {
				resultVal = MessagesConstants.FIND_FRIEND_PEOPLE_FOUND;
				if (!searchValue.equals(""))
					searchValue += "&";
				searchValue += "lastName=" + encodeSearchValue(textLastName.getText().toString());
				removeError(textLastName);
			}

		}
		// Earlier rows are cleared before either a new search or the error text.
		linearSearchList.removeAllViews();
		if (valide) {
			// A search starts only when every filled field passed and at least one was filled; an
			// earlier failure with a later valid field still goes to the error branch because
			// valide is false.
			if (resultVal.equals(MessagesConstants.FIND_FRIEND_PEOPLE_FOUND)) {
				SearchFriendAsyncTask searchFriend = new SearchFriendAsyncTask(
						searchValue);
				searchFriend.execute();

			}

		} else {
			// Any invalid field replaces the results with one "no result" text, sized in pixels
			// from text_title_large.
			TextView resultText = new TextView(this);
			resultText.setText(Funcs.getValueFromString(
					R.string.find_frnds_no_result, getApplicationContext()));
			resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.text_title_large));
			resultText.setTextColor(getResources().getColor(
					R.color.dark_grey));
			linearSearchList.addView(resultText);
		}
	}

	/**
	 * Form-encodes one value for the query string: "Ann Lee" becomes "Ann+Lee" and "a@b" becomes
	 * "a%40b". UTF-8 support is required on every Java platform, so the raw-value fallback is not
	 * reached in practice.
	 */
	private String encodeSearchValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Sends the query built by validateSearch to the data layer off the UI thread, parses the JSON
	 * into not-yet-friends and existing friends, and renders them in onPostExecute. Its fields are
	 * written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
	 * UI thread.
	 */
	protected class SearchFriendAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		String searchValue = "";
		ArrayList<FriendSearch> friendList = null;
		ArrayList<FriendSearch> existingFriendList = null;
		String errorText = null;

		SearchFriendAsyncTask(String searchValue) {
			this.searchValue = searchValue;
		}

		@Override
		protected void onPreExecute() {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String response = getDataLayer().getFriendSearchList(
						searchValue);
				// Both keys are optional; a missing key leaves its list null, which onPostExecute
				// treats as nothing to show.
				JSONObject searchResponse = new JSONObject(response);

				if (searchResponse.has("notYetFriends")) {
					JSONArray jsonArr = searchResponse
							.getJSONArray("notYetFriends");
					friendList = getDataLayer().parseSearchFriend(jsonArr);
				}

				if (searchResponse.has("existingFriends")) {
					JSONArray jsonArr = searchResponse
							.getJSONArray("existingFriends");
					existingFriendList = getDataLayer().parseExistingFriend(
							jsonArr);
				}
				// Only status code 555 together with an errorMessage sets errorText; any other
				// error object is ignored and whatever lists were parsed are shown normally.
				if (searchResponse.has("error")) {
					JSONObject error = searchResponse.getJSONObject("error");
					if (error.has("statusCode")) {
						int statusCode = error.getInt("statusCode");
						if (error.has("errorMessage")) {
							String errorMessage = error
									.getString("errorMessage");
							if (statusCode == 555 && errorMessage != null) {
								errorText = errorMessage;
							}
						}
					}
				}

			} catch (Exception e) {
				// Any exception, from the request or the JSON parsing, ends with errorText set, so
				// the no-results panel is shown.
				errorText = MessagesConstants.FIND_FRIEND_NO_RESULT_FOUND;
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
				// Hides the keyboard; getCurrentFocus returns null when nothing has focus, and
				// that exception is swallowed with the spinner's.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
			}
			linearSearchList.removeAllViews();
			if (friendList != null) {

				// Each not-yet-friend row gets an invite button that opens the confirmation dialog
				// for that row; friend is a fresh final per iteration, so each listener keeps its
				// own friend id.
				for (int j = 0; j < friendList.size(); j++) {
					final FriendSearch friend = friendList.get(j);
					View item = ((LayoutInflater) FindFriendsActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.item_friend_search, null, false);

					TextView textName = (TextView) item
							.findViewById(R.id.textName);
					textName.setText(friend.firstName + " " + friend.lastName);

					ImageView friendImage = (ImageView) item
							.findViewById(R.id.friendImage);

					populateAvatarImage(friend.imageUrl, friendImage,
							friend.fbID);

					Button inviteButton = (Button) item
							.findViewById(R.id.inviteButton);

					inviteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Dialog invieDialog = getInviteFriendDialog(
									FindFriendsActivity.this, friend.id);
							invieDialog.setCanceledOnTouchOutside(true);
							invieDialog.show();
						}
					});

					linearSearchList.addView(item);

				}

			}
			// Existing friends follow, under a header that appears only when there is at least
			// one; their invite button is hidden and tapping the row opens that friend's profile.
			if (existingFriendList != null) {
				if (existingFriendList.size() > 0) {
					TextView resultText = new TextView(FindFriendsActivity.this);
					resultText.setText(Funcs.getValueFromString(
							R.string.find_frnds_exist_frnds,
							getApplicationContext()));
					LayoutParams Params = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					Params.setMargins(0, 5, 0, 0);
					resultText.setLayoutParams(Params);
					resultText.setTextColor(getResources().getColor(
							R.color.dark_grey));
					resultText.setBackgroundColor(getResources().getColor(
							R.color.off_white));
					resultText.setPadding(10, 10, 10, 10);
					resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
							R.dimen.text_large));
					linearSearchList.addView(resultText);
				}
				for (int j = 0; j < existingFriendList.size(); j++) {
					final FriendSearch friend = existingFriendList.get(j);
					View item = ((LayoutInflater) FindFriendsActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.item_friend_search, null, false);

					TextView textName = (TextView) item
							.findViewById(R.id.textName);
					textName.setText(friend.firstName + " " + friend.lastName);

					ImageView friendImage = (ImageView) item
							.findViewById(R.id.friendImage);

					populateAvatarImage(friend.imageUrl, friendImage,
							friend.fbID);
					Button inviteButton = (Button) item
							.findViewById(R.id.inviteButton);
					inviteButton.setVisibility(View.GONE);

					item.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							getZaltatoApplication().showFriendProfileActivity(
									FindFriendsActivity.this, friend.id, 1);
						}
					});

					linearSearchList.addView(item);

				}
			}
			// errorText takes precedence over the count: the search form is hidden and a
			// no-results panel is appended, keeping its layout's default message unless the server
			// text contains "Too many results". Rows already added above stay above the panel.
			if (errorText != null) {
				View item = ((LayoutInflater) FindFriendsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_no_results_found, null, false);
				TextView textMessage = (TextView) item
						.findViewById(R.id.textMessage);
				if (errorText.contains("Too many results")) {
					textMessage.setText(errorText);
				}
				Button inviteButton = (Button) item
						.findViewById(R.id.inviteButton);
				Button searchAgainBtn = (Button) item
						.findViewById(R.id.searchAgainBtn);
				// Clears all four fields and opens the contacts invite screen with request code
				// 999, which onActivityResult answers by resetting the form.
				inviteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						textEmailAddress.getText().clear();
						textTwitterName.getText().clear();
						textFirstName.getText().clear();
						textLastName.getText().clear();
						Intent intent = new Intent(FindFriendsActivity.this,
								InviteContactFriendsInappActivity.class);
						startActivityForResult(intent, 999);
					}
				});
				searchAgainBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						tableSearch.setVisibility(View.VISIBLE);
						searchFriendButton.setVisibility(View.VISIBLE);
						linearResult.setVisibility(View.GONE);
						linearSearchList.removeAllViews();
					}
				});
				tableSearch.setVisibility(View.GONE);
				searchFriendButton.setVisibility(View.GONE);
				linearSearchList.addView(item);
			} else {
				// The count is existing plus not-yet friends, so 2 existing and 3 new give "5
				// results"; a null list adds 0.
				int count = 0;
				try {
					linearResult.setVisibility(View.VISIBLE);
					tableSearch.setVisibility(View.GONE);
					if (existingFriendList != null)
						count += existingFriendList.size();
					if (friendList != null)
						count += friendList.size();

				} catch (Exception e) {
				}

				searchFriendButton.setVisibility(View.GONE);
				txtResultCount.setText(count + " results");
			}

		}

	}

	/**
	 * Shows the error icon and message on the field and moves focus to it.
	 */
	private void setError(TextView field, String errorMsg) {
		field.setError(errorMsg);
		field.requestFocus();

	}

	private void removeError(TextView field) {
		field.setError(null);

	}

	/**
	 * Consumes the static "sent" flags raised after each invite channel. Each flag is cleared
	 * before its event, so one flag yields at most one "InviteFriend" rewards event, and only when
	 * the mPoints display preference is on; the flag is cleared either way. Four raised flags give
	 * four events in one call. Called when a Twitter post task is created and after a successful
	 * Facebook share.
	 */
	private void checkForPostsAndBonusPointsToBeGiven() {
		if (UserPreferencesConstants.EMAIL_SENT == true) {
			UserPreferencesConstants.EMAIL_SENT = false;
			if(PreferenceHelper.getBooleanPreference(FindFriendsActivity.this, "displayPrefs", "mPoints")){
				NXRRewardsManager nxr = new NXRRewardsManager(FindFriendsActivity.this);
				// Rewards results come back on handler, where SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED
				// can start the points animation.
				nxr.setCallBackHandler(handler);
				nxr.postEvent("InviteFriend");
			}
		}

		if (UserPreferencesConstants.SMS_SENT == true) {
			UserPreferencesConstants.SMS_SENT = false;
			if(PreferenceHelper.getBooleanPreference(FindFriendsActivity.this, "displayPrefs", "mPoints")){
			NXRRewardsManager nxr = new NXRRewardsManager(FindFriendsActivity.this);
			nxr.setCallBackHandler(handler);
			nxr.postEvent("InviteFriend");
			}
		}

		if (UserPreferencesConstants.TWEET_SENT == true) {
			UserPreferencesConstants.TWEET_SENT = false;
			if(PreferenceHelper.getBooleanPreference(FindFriendsActivity.this, "displayPrefs", "mPoints")){
			NXRRewardsManager nxr = new NXRRewardsManager(FindFriendsActivity.this);
			nxr.setCallBackHandler(handler);
			nxr.postEvent("InviteFriend");
			}
		}

		if (UserPreferencesConstants.FACEBOOK_SENT == true) {
			UserPreferencesConstants.FACEBOOK_SENT = false;
			if(PreferenceHelper.getBooleanPreference(FindFriendsActivity.this, "displayPrefs", "mPoints")){
			NXRRewardsManager nxr = new NXRRewardsManager(FindFriendsActivity.this);
			nxr.setCallBackHandler(handler);
			nxr.postEvent("InviteFriend");
			}
		}
		// A pending invite flag from FacebookConnectActivity is cleared and starts the connect
		// flow.
		if (FacebookConnectActivity.postInvite) {
			FacebookConnectActivity.postInvite = false;
			connectToFacebookAndPostInvite();
		}

	}

	/**
	 * Without network only a toast is shown. When logged out it starts login, and the status
	 * callback then asks for permission or reconnects; when logged in without publish permission
	 * it opens the permission screen (202); with both, nothing happens here.
	 */
	private void connectToFacebookAndPostInvite() {
		if (Funcs.isInternetReachable(this)) {
			if (!FacebookHelper.isLoggedIn(FindFriendsActivity.this)) {
				initFaceBookLogin();
			} else if (!hasPublishPermission()) {
				getZaltatoApplication()
						.showFacebookPermissionRequestActivity(this, 202);
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					Funcs.getValueFromString(
							R.string.Toast_Noconnectionavailable,
							getApplicationContext()), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Reuses the active session or creates one and makes it active. A session neither opened nor
	 * closed is opened for reading with FacebookConstants.READ_PERMISSIONS; otherwise
	 * openActiveSession is called with the login UI allowed. Both paths report to statusCallback,
	 * and exceptions are only printed.
	 */
	@SuppressWarnings("deprecation")
	public void initFaceBookLogin() {
		try {
			Session session = Session.getActiveSession();
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);

			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this)

				.setCallback(statusCallback)
						.setPermissions(Arrays.asList(FacebookConstants.READ_PERMISSIONS)));

			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ZaltatoApplication getZaltatoApplication() {
		return ((ZaltatoApplication) getApplication());

	}

	/**
	 * No active session counts as no permission; otherwise the session's permission list must
	 * contain "publish_actions".
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only a press with the drawer closed leaves the screen
		// and ends the analytics session.
		if (mActionBarHelper.isMenuOpened()) {
			mActionBarHelper.closeMenu();

		} else {
			super.onBackPressed();
			FlurryHelper.endSession(this);
		}
	}

	/**
	 * Starts from the helper's default menu and swaps the friends entry for a group of two
	 * sub-items, then wires drawer layout, list view and toggle into the helper and registers it
	 * with the base activity. The Find Friends sub-item only closes the drawer, since this screen
	 * is already showing.
	 */
	public void initNavigationDrawerMenu() {

		// initialize UI components and listeners
		mActionBarHelper = new NxrActionBarMenuHelper(this);

		mCustomMenuList = mActionBarHelper.getMenuList();
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_friends);

		ArrayList<NXRMenuItem> subMenuListFriends = new ArrayList<NXRMenuItem>();
		subMenuListFriends.add(new NXRMenuItem(R.id.custom_menu_friends,
				MenuConstants.MENU_FRIENDS, 4, R.drawable.ic_custom_friends_icon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Factory.getApplication().showFriendsActivity(
								FindFriendsActivity.this, "Drawer Menu");
					}
				}));
		subMenuListFriends.add(new NXRMenuItem(R.id.custom_menu_find_friends,
				MenuConstants.MENU_FIND_FRIENDS, 4, R.drawable.ic_custom_add_friend_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActionBarHelper.closeMenu();
					}

				}));
		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_friends,
				MenuConstants.MENU_FRIENDS, 4, subMenuListFriends));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);

		mDrawerListView.setItemsCanFocus(true);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mActionBarHelper.setMenuList(mCustomMenuList);

		mActionBarHelper.setDrawerListView(mDrawerListView);

		mActionBarHelper.setDrawerLayout(mDrawerLayout);

		mActionBarHelper.setDrawerToggle();

		mDrawerLayout.setDrawerListener(mActionBarHelper.new ZaltatoDrawerListener(
				mActionBarHelper));

		// The adapter receives the same list object that is sorted next; notifyDataSetChanged at
		// the end makes it show the sorted order.
		mCustomMenuAdapter = new SlideMenuAdapter(FindFriendsActivity.this,
				mCustomMenuList);

		// Sorted by NXRMenuItem's own ordering.
		Collections.sort(mCustomMenuList);

		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}

		// change header title
		if (mActionBarHelper.getHeaderView() != null)
			mActionBarHelper.getHeaderView().setText(
					Funcs.getValueFromString(R.string.page_title_find_frnds,
							getApplicationContext()));
		// The base activity needs the helper for the action bar and menu handling it does itself.
		super.setActionBarMenuHelper(mActionBarHelper);

		mCustomMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mActionBarHelper.getDrawerToggle() != null) {

			// The drawer toggle gets the tap first; if it consumes the app-icon tap, nothing else
			// handles it.
			if (mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true lets the options menu display.
		return true;
	}

	/**
	 * With a Facebook id the given URL is replaced by the Graph picture URL at avatar size, e.g.
	 * id "42" and 120 × 120 give ".../42/picture?width=120&height=120". The image loads
	 * asynchronously and is applied only if the view's tag still equals the loaded URI, so a view
	 * that has since been given another URL keeps that one. The placeholder shows while loading
	 * and on failure.
	 */
	private void populateAvatarImage(String imageUrl,
			final ImageView imageView, String FBID) {

		if (FBID != null) {
            try {
                imageUrl = new URL("https://graph.facebook.com/v2.1/"
                        + FBID + "/picture?width=" + avatarImageWidth + "&height="
                        + avatarImageHeight).toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        try {
            // The tag records which URL this view now expects and is compared in
            // onLoadingComplete.
            imageView.setTag(imageUrl);
            ImageSize targetSize = new ImageSize(avatarImageWidth,
                    avatarImageHeight);
            ImageLoader.getInstance().loadImage(imageUrl, targetSize,
                    imageLoaderDefaultOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (imageView.getTag() != null) {
						if (imageView.getTag().equals(imageUri)) {
							imageView.setImageBitmap(loadedImage);
						}
					} else {
						// A view whose tag has been cleared gets the placeholder instead of the
						// bitmap.
						imageView.setImageResource(R.drawable.no_avatar_image);
					}

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					imageView.setImageResource(R.drawable.no_avatar_image);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imageView.setImageResource(R.drawable.no_avatar_image);
				}
			});
        } catch (Exception e) {
        }

    }

	/**
	 * Reads width and height from Funcs.getFriendProfilePicResolution; on any exception both stay
	 * 0.
	 */
	public void setUserAvatarWidthAndHeight() {
		try {
			int[] screenResolution = Funcs
					.getFriendProfilePicResolution(FindFriendsActivity.this);
			avatarImageWidth = screenResolution[0];
			avatarImageHeight = screenResolution[1];
		} catch (Exception e) {
		}
	}

	/**
	 * Builds but does not show a confirmation dialog; the caller shows it. Send Request starts
	 * InviteFriendTask for friendId; Cancel has no listener, so it only dismisses.
	 */
	public Dialog getInviteFriendDialog(final Activity activity,
			final String friendId) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				InviteFriendTask task = new InviteFriendTask(activity, friendId);
				task.execute();
			}
		};

		AlertDialog dlog = new AlertDialog.Builder(activity).setCancelable(true)
				.setTitle("Add friend?")
				.setMessage(
						"Are you sure you want to send a friend request to this user? "
								+ "Upon confirmation you will see them in your friends list.")
				.setPositiveButton("Send Request", listener)
				.setNegativeButton("Cancel", null).create();

		return dlog;
	}

	// Update mPoint if Unclaimed achievement count is greater than 0
	public void setUnclaimedAchivement(Activity activity) {
		// The preference is read through the passed activity, while the rewards manager is always
		// built on this activity; the animation runs only when at least one achievement is
		// unclaimed.
		if (PreferenceHelper.getBooleanPreference(activity, "displayPrefs", "mPoints")) {
			NXRRewardsManager nxr = new NXRRewardsManager(FindFriendsActivity.this);
			User sessionUser = nxr.getSessionUser();
			int achivementCount = sessionUser.getUnclaimedAchievementCount();
			if (achivementCount > 0) {
				// Display mPointsPopup
				showMPointsAnimation();

			}

		}
	}

	/**
	 * The frame animation starts after 500 ms, runs for 5000 ms, then the image is hidden, so the
	 * badge is visible for about 5.5 seconds. frameAnimation is taken from the background just
	 * set, before either runnable reads it.
	 */
	private void showMPointsAnimation() {
		mPointsImage = (ImageView) findViewById(R.id.mPointsImage);

		mPointsImage.setVisibility(View.VISIBLE);
		mPointsImage.setBackgroundResource(R.drawable.animation_list);
		frameAnimation = (AnimationDrawable) mPointsImage.getBackground();
		Handler startHandler = new Handler();
		startHandler.postDelayed(mPointsAnimationStartTask, 500);

	}

	/**
	 * Option 0 is email, 1 SMS and 2 Facebook; any other value only builds and caches the link.
	 */
	private void inviteFriends(int option) {

		CreateBitlyUrlTask task = new CreateBitlyUrlTask();
		task.execute(option);

	}

	private void postToFacebook(String inviteLink) {

		if (Funcs.isInternetReachable(this)) {
			// When the native share dialog is available the share screen opens with request code
			// 302; onActivityResult then raises FACEBOOK_SENT and runs the reward check.
			if (FacebookDialog
					.canPresentShareDialog(getApplicationContext(),
							FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				getZaltatoApplication()
						.showFacebookShareAppActivity(this, 302);

			} else {
				// Otherwise a direct feed post needs login and publish permission; without them
				// the connect flow runs instead and this link is not posted.
				if (FacebookHelper.isLoggedIn(this) && hasPublishPermission()) {

					if (mActionBarHelper != null) {
						mActionBarHelper.showProgressbar();
					}
					posted = true;

					// Feed parameters: fixed title, caption and description, an empty message, the
					// shortened link and a fixed picture URL.
					Bundle bundle = new Bundle();

					String userMessage = "";
					bundle.putString("name", FacebookConstants.ADD_FRIEND_TITLE);
					bundle.putString("caption", FacebookConstants.ADD_FRIEND_CAPTION);
					bundle.putString("description", FacebookConstants.ADD_FRIEND_DESCRIPTION);
					bundle.putString("message", userMessage);
					bundle.putString("link", inviteLink);
					bundle.putString(
							"picture",
							"https://images.example/app_icon_250x250.png");

					try {
						Request.Callback callback = new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (mActionBarHelper != null) {
									mActionBarHelper.hideProgressBar();
								}
								// On failure the toast appends the error text from the request to
								// the generic failure message.
								FacebookRequestError error = response.getError();
								if (error != null) {
									posted = false;
									Funcs.showShortToast(Funcs.getValueFromString(
											R.string.Toast_Couldnotpost,
											getApplicationContext())
											+ error.getErrorMessage(),
											FindFriendsActivity.this);

								} else {

									// `posted` is set to true before each direct post and is
									// cleared only when that post fails.
									if (posted) {
										UserPreferencesConstants.FACEBOOK_SENT = true;
										Funcs.showShortToast(Funcs.getValueFromString(
												R.string.Toast_PostedFacebook,
												getApplicationContext()),
												FindFriendsActivity.this);

									}

								}
							}

						};

						Session session = Session.getActiveSession();
						if (session != null) {

							// POSTs the bundle to the "me/feed" Graph path of the active session;
							// the callback above handles the result.
							Request request = new Request(session, "me/feed", bundle,
									HttpMethod.POST, callback);

							RequestAsyncTask task = new RequestAsyncTask(request);
							task.execute();

						}
					} catch (Exception e) {
						posted = false;
						Funcs.showShortToast(
								Funcs.getValueFromString(R.string.Toast_Couldnotpost,
										getApplicationContext()) + e.getMessage(),
								FindFriendsActivity.this);
					}

				} else {

					connectToFacebookAndPostInvite();

				}
			}

		} else {
			Funcs.showShortToast(Funcs.getValueFromString(
					R.string.Toast_CouldnotconnectFacebook, getApplicationContext()),
					FindFriendsActivity.this);
		}

	}

	private void openSmsIntent(String inviteLink) {

		String uuid = PreferenceHelper.getStringPreference(FindFriendsActivity.this,
				"UserPreferences", "uuid");
		String base64UUID = null;
		try {
			base64UUID = CustomBase64NXRScheme.convertHexUUIDToBase64String(uuid);
		} catch (IOException e) {
		}
		if (base64UUID != null)
			base64UUID.replace("=", "%3D");

		// The SMS body is the localized invite text, a space, then the link.
		String message = Funcs.getValueFromString(R.string.APPC_ZALTATO_SMS_TEXT,
				getApplicationContext()) + " " + inviteLink;
		// Opens the messaging app through ACTION_VIEW with the mms-sms type and the body in the
		// "sms_body" extra. If no app handles it, startActivity throws, a long toast is shown and
		// SMS_SENT stays false.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", message);
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(sendIntent);
		} catch (Exception e) {
			Toast.makeText(
					this,
					Funcs.getValueFromString(
							R.string.Toast_SMSapplicationnotavailable,
							getApplicationContext()), Toast.LENGTH_LONG).show();
			return;
		}
		// Raised as soon as the composer opens, not when a message is actually sent.
		UserPreferencesConstants.SMS_SENT = true;

	}

	private void postToTwitter() {
		// Stores this activity in TwitterHelper's static field before any Twitter call.
		TwitterHelper.activity = this;

		if (Funcs.isInternetReachable(this)) {

			// Logged in: the fixed tweet is posted in the background. Otherwise the Twitter login
			// screen opens, and this tap does not post.
			if (TwitterHelper.isLoggedIn()) {
				PostToTwitterAsyncTask task = new PostToTwitterAsyncTask();
				task.execute();

			} else {
				((ZaltatoApplication) getApplication())
						.showTwitterLoginActivity(this, false, true);

			}
		} else {
			Funcs.showShortToast(Funcs.getValueFromString(
					R.string.Toast_CouldnotconnecttoTwitter, getApplicationContext()),
					FindFriendsActivity.this);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 202 is the Facebook permission request, 302 the share activity and 999 the contact
		// invite screen. Both Facebook cases act only on their success result code and the
		// "requestSatatus" extra is true.
		if (requestCode == 202) {

			boolean key = data.getBooleanExtra("requestSatatus", false);

			// Permission granted: the account is reconnected with the current access token,
			// reporting to handler.
			if (resultCode == FacebookPermissionRequestActivity.RESULT_PERMISSION_GRANTED && key) {
				try {
					String accessToken = FacebookHelper.getAccessToken(this);
					new ConnectToFacebook(this, getDataLayer().getUserInfo(),
							handler, accessToken, true,
							MessagesConstants.USER_RECONNECT_TO_FACEBOOK).execute();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else if (requestCode == 302) {
			boolean key = data.getBooleanExtra("requestSatatus", false);

			if (resultCode == FacebookShareAppActivity.RESULT_SHARED && key) {
				Funcs.showShortToast(MessagesConstants.POSTED_ON_FACEBOOK, this);

				UserPreferencesConstants.FACEBOOK_SENT = true;
				checkForPostsAndBonusPointsToBeGiven();

			}

		} else if (requestCode == 999) {
			// The contacts invite screen resets the search form whatever its result code.
			tableSearch.setVisibility(View.VISIBLE);
			searchFriendButton.setVisibility(View.VISIBLE);
			linearResult.setVisibility(View.GONE);
			linearSearchList.removeAllViews();
		}

		// Every returning result hides the action-bar progress.
		if (mActionBarHelper != null) {
			mActionBarHelper.hideActionBarProgress();
		}

	}

	/**
	 * The constructor runs on the caller's thread, shows a blocking progress dialog and runs the
	 * reward check; doInBackground posts the tweet and onPostExecute dismisses the dialog and
	 * shows one of three toasts. TWEET_SENT raised here is consumed by a later call of
	 * checkForPostsAndBonusPointsToBeGiven, because this task's own check runs before the tweet.
	 */
	private class PostToTwitterAsyncTask extends AsyncTask<Void, Void, String> {

		/**
		 * tweeted starts true and is cleared by any failure in the constructor or in the tweet;
		 * isDuplicate picks out the duplicate-status failure by its exception text.
		 */
		boolean tweeted = true;
		boolean isDuplicate = false;
		ProgressDialog _progressDialog;

		public PostToTwitterAsyncTask() {

			try {

				_progressDialog = ProgressDialog.show(
						FindFriendsActivity.this,
						MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE,
						MessagesConstants.LOADING);
	
				checkForPostsAndBonusPointsToBeGiven();
			} catch (Exception e) {
				tweeted = false;
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				TwitterHelper
						.tweet("Download #NexTrack by #Zaltato (http://short.example/fitgame) and get rewarded for being active! #fitness #wellness #health");

			} catch (Exception e) {
				tweeted = false;
				if (e.toString().contains("Status is a duplicate.")) {
					isDuplicate = true;
				}
			}
			if (tweeted) {
				UserPreferencesConstants.TWEET_SENT = true;

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			_progressDialog.dismiss();
			if (tweeted) {
				Funcs.showShortToast(
						Funcs.getValueFromString(R.string.Toast_PostedonTwitter,
								getApplicationContext()), FindFriendsActivity.this);

			} else if (isDuplicate) {
				Funcs.showShortToast(
						Funcs.getValueFromString(R.string.Toast_Statusduplicate,
								getApplicationContext()), FindFriendsActivity.this);

			} else {
				Funcs.showShortToast(
						Funcs.getValueFromString(
								R.string.Toast_CouldnotconnecttoTwitter,
								getApplicationContext()), FindFriendsActivity.this);
			}

		}

	}

	private class InviteFriendTask extends AsyncTask<Void, Void, String> {
		protected final String userId;
		private final String friendId;
		String response;

		public InviteFriendTask(Activity activity, String friendId) {
			this.friendId = friendId;
			// The stored user uuid is read when the task is created, on the UI thread.
			userId = PreferenceHelper.getStringPreference(
					FindFriendsActivity.this,
					"UserPreferences", "uuid");
		}

		@Override
		protected void onPreExecute() {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(Void... args) {

			// Friend Add Analytics
			Map<String, String> flurryParams = new HashMap<String, String>();

			flurryParams.put("channel", "Search result");
			try {
				flurryParams.put("source", "FindFriends screen");
			} catch (Exception ex) {

			}
			FlurryHelper.logEvent("A:InviteFriends", flurryParams);

			try {
				String url = APIConstants.SOCIAL_BEFRIEND_URL + "123456789";
				JSONObject json = new JSONObject();
				// Request body: "url" holds a befriend link carrying the uuid in the custom base64
				// form, and "friendID" the chosen user. Any exception, including a failed uuid
				// conversion, makes the response "".
				json.put("url",
						"nxr://appUser/befriend#uuid="
								+ CustomBase64NXRScheme
										.convertHexUUIDToBase64String(userId));
				json.put("friendID", friendId);
				response = WebServiceHelper.INSTANCE.postOnWebService(url,
						json.toString(), userId);
			} catch (Exception ex) {
				response = "";
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception e) {
			}
			// An empty or null response shows the failure toast; otherwise the server's "message"
			// is shown if present, and an unparsable reply shows nothing.
			if (result != null && !result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("message")) {
						Funcs.showLongToast(json.getString("message"),
								FindFriendsActivity.this);
					}
				} catch (JSONException ex) {
				}

			} else {
				Funcs.showLongToast(
						Funcs.getValueFromString(R.string.Toast_Friendrequestfailed,
								getApplicationContext()), FindFriendsActivity.this);
			}

		}
	}

	/**
	 * Produces the invite link for email, SMS and Facebook. It reuses the shortened link cached in
	 * preferences, or builds a fresh one from the link template and stores it, and onPostExecute
	 * routes the result to the channel chosen by option.
	 */
	private class CreateBitlyUrlTask extends AsyncTask<Integer, Void, String> {
		int option = 0;
		protected ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = Funcs.getProgressDialog(FindFriendsActivity.this);
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(Integer... options) {
			// option comes from the first execute argument and is read again in onPostExecute.
			option = options[0];
			String uuid = PreferenceHelper.getStringPreference(
					FindFriendsActivity.this, "UserPreferences",
					"uuid");
			String shortenedUrl = PreferenceHelper.getStringPreference(
					FindFriendsActivity.this, "UserPreferences",
					"shortenedUrl");
			String link = Funcs.getValueFromString(R.string.EmailC_ADD_FRIEND_LINK,
					getApplicationContext());

			// The cached link is reused only when imageUrlChanged is false; that flag is static
			// and starts true, so the first invite after the class loads always asks for a new
			// link.
			if ((shortenedUrl != null && !shortenedUrl.equals(""))
					&& !imageUrlChanged) {
				link = shortenedUrl;
			} else {
				String base64UUID = null;
				try {
					base64UUID = CustomBase64NXRScheme
							.convertHexUUIDToBase64String(uuid);
				} catch (IOException e) {
				}
				// Without a converted uuid no request is made: the cached link is returned if
				// there is one, else the raw template.
				if (base64UUID == null)
					return (shortenedUrl == null || shortenedUrl.equals("")) ? link : shortenedUrl;
				// Base64 padding is percent-encoded, so "abc=" becomes "abc%3D".
				base64UUID = base64UUID.replace("=", "%3D");

				link = link.replace("#Base64UUID#", base64UUID);
				String imageLink = "";
				if (userInfo != null) {
					if (userInfo.firstName != null) {
						link = link.replace("#firstName#", userInfo.firstName);
					}
					if (userInfo.fbImageUrl != null) {
						try {
							// Encoded twice: "a b" becomes "a+b" and then "a%2Bb".
							imageLink = URLEncoder.encode(URLEncoder.encode(
									userInfo.fbImageUrl, "UTF-8"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				}
				try {
					String response;
					Model model = new Model(FindFriendsActivity.this);
					// The JSON reply's "link" is cached in preferences and imageUrlChanged
					// cleared; on any failure the link stays the template with the substitutions
					// made above.
					response = model.getBitlyUrl(base64UUID,
							userInfo.firstName, imageLink);
					JSONObject jsonObj = new JSONObject(response);
					link = jsonObj.getString("link");
					PreferenceHelper.putStringPreference(FindFriendsActivity.this,
							"UserPreferences",
							"shortenedUrl", link);
					imageUrlChanged = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return link;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// progressDialog is null if it could not be created; that exception is swallowed.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (option == 0) {
				Funcs.openMailComposer(FindFriendsActivity.this, "", Funcs
						.getValueFromString(R.string.EmailC_ADD_FRIEND_SUBJECT,
								getApplicationContext()), Funcs.getValueFromString(
						R.string.EmailC_ADD_FRIEND_BODY, getApplicationContext())
						+ result);

				// Raised as soon as the composer opens, for the next reward check.
				UserPreferencesConstants.EMAIL_SENT = true;

			} else if (option == 1) {
				openSmsIntent(result);
			} else if (option == 2) {
				postToFacebook(result);
			}
		}

	}

	/**
	 * State of the contact-loading popup, changed only by runnable.
	 */
	int progress = 0;
	ProgressBar pbHeaderProgress;
	ProgressBar progressBarHorizontal;
	TransparentPanel popup;
	TextView txtProgressTitle, txtProgressContent, txtProgressInfo;
	String progressMessage = "";
	/**
	 * no is the index of the next contact name runnable will show.
	 */
	int no = 0, i = 0;

	long contactsSize = 0;
	long totalContacts = 0;
	boolean loadingComplete = false;
	/**
	 * Created with the activity on the UI thread, so runnable's views are updated on that thread.
	 */
	final Handler handlerContacts = new Handler();
	public Runnable runnable = new Runnable() {
		public void run() {

			// Both counts are reread from DisplayConstants on every tick, since the loading
			// service keeps adding contacts.
			totalContacts = DisplayConstants.totalContacts;
			// A contact list that does not exist yet counts as 0 loaded contacts.
			contactsSize = DisplayConstants.contacts == null ? 0
					: DisplayConstants.contacts.size();
			// Once CONTACT_LIST is set the tick does not reschedule, which ends the polling.
			if (DisplayConstants.CONTACT_LIST != null) {
				loadingComplete = true;
			} else {
				DisplayConstants.contactIsLoading = true;
				// Shows one contact name per tick while unshown names remain and reschedules
				// every 100 ms until CONTACT_LIST has been set.
				if (no < contactsSize) {
					txtProgressInfo
							.setText(Funcs.getValueFromString(
									R.string.IFA_LoadingContacts,
									getApplicationContext())
									+ " "
									+ DisplayConstants.contacts.get(no).getName());
					// Progress is loaded over expected contacts as a percentage: 50 of 200 gives
					// 25.
					progress = (int) ((1.0 * contactsSize) / totalContacts * 100.0);
					progressBarHorizontal.setProgress(progress);
					no++;
					if (DisplayConstants.contacts.size() > contactsSize)
						contactsSize = DisplayConstants.contacts.size();
				}
				handlerContacts.postDelayed(runnable, 100);
			}

			try {
				// Completion hides the popup, stops the loading service and clears both flags, so
				// the invite-contacts button works again.
				if (loadingComplete) {
					DisplayConstants.contactIsLoading = false;
					pbHeaderProgress.setVisibility(View.GONE);
					popup.setVisibility(View.GONE);
					stopService(new Intent(FindFriendsActivity.this,
							LoadingContactService.class));
					DisplayConstants.showPrompt = false;
				}
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * Messages sent by ConnectToFacebook and NXRRewardsManager. 4 shows floating text, 5 a toast,
	 * and SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED checks unclaimed achievements. SESSIONM_ACHIEVEMENT_UPDATED
	 * currently does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				((ZaltatoApplication) getApplication()).showFloatingTextActivity(
						FindFriendsActivity.this, msg.getData().getString("ToastMessage"));
				break;
			case 5:
				Toast.makeText(FindFriendsActivity.this,
						msg.getData().getString("ToastMessage"), Toast.LENGTH_SHORT)
						.show();
				break;
			case SESSIONM_ACHIEVEMENT_UPDATED:
				if (PreferenceHelper.getBooleanPreference(FindFriendsActivity.this, "displayPrefs", "mPoints"))
				{
				}
				break;
			case SessionmConstants.SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED:
				if (PreferenceHelper.getBooleanPreference(FindFriendsActivity.this, "displayPrefs", "mPoints")) {
					// Display mPointsPopup
					setUnclaimedAchivement(FindFriendsActivity.this);

				}
				break;

			}
		}
	};

	/**
	 * Set by showMPointsAnimation before either runnable below runs.
	 */
	AnimationDrawable frameAnimation;
	private Runnable mPointsAnimationStartTask = new Runnable() {
		@Override
		public void run() {
			// The stop is queued 5000 ms after the start.
			frameAnimation.start();
			Handler delayhandler = new Handler();
			delayhandler.postDelayed(mPointsAnimationEndTask, 5000);

		}
	};

	private Runnable mPointsAnimationEndTask = new Runnable() {

		@Override
		public void run() {
			frameAnimation.stop();
			// After stopping, the badge is hidden until the next unclaimed achievement.
			mPointsImage.setVisibility(View.GONE);

		}
	};
	/**
	 * Static, so shared by every instance; cleared after a successful link fetch, which lets later
	 * invites reuse the cached link.
	 */
	static boolean imageUrlChanged = true;

	/**
	 * Loads userInfo off the UI thread. dbUpdateTime is updated in onPostExecute even when the
	 * load failed, so the next try also waits six minutes.
	 */
	protected class DatabaseUpdateAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				userInfo = getDataLayer().getUserInfo();

			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dbUpdateTime = System.currentTimeMillis();
		}
	}

}
