/*
 * Shows the screen that follows a confirmed work e-mail. It displays the address with an inline
 * smile image, a coworker count, up to two rows of coworker avatars, and buttons to invite
 * coworkers or skip ahead. initComponents reads the e-mail and the "arraySize" extra, builds the
 * views, and starts LoadingContactService when DisplayConstants.CONTACT_LIST is null. loadData
 * uses defaultOptions and gvAvathars from initComponents, so it needs to run after it. Loading
 * progress is shared through static DisplayConstants fields, which runnableLoadingContacts polls
 * every 100 ms until CONTACT_LIST is set. The invite button opens InviteCoworkersActivity only
 * from its branch where CONTACT_LIST is already non-null.
 */
package com.zaltato.client.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.CustomGridView;
import com.zaltato.client.android.components.TransparentPanel;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ContactList;
import com.zaltato.client.android.entities.ContactModel;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.services.LoadingContactService;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sessionm.api.SessionM;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Html.ImageGetter so that Html.fromHtml can ask getDrawable for the image in the
 * verified e-mail line.
 */
public class CompanyVerifiedPageActivity extends BaseActivity implements
		Html.ImageGetter {

	/**
	 * Both are loaded in initPopup, and animShow plays whenever the progress popup is made
	 * visible.
	 */
	private Animation animShow, animHide;

	TextView tvEmail;
	/**
	 * Static, filled in loadData from Factory.getCoworkers and handed to the grid adapter.
	 */
	static ArrayList<Coworkers> friends;
	/**
	 * Static so the inner adapter can inflate rows with it; onDestroy clears it only when it still
	 * belongs to this instance.
	 */
	static LayoutInflater layoutInflater;
	/**
	 * Caches avatars in memory and on disc, and shows no_avatar_image both for an empty URI and on
	 * failure.
	 */
	DisplayImageOptions defaultOptions;
	String email;
	AvatarGridAdapter avatharAdapter;
	Button btInviteCoworkers;
	CustomGridView gvAvathars;
	ScrollView scrollView1;
	TextView tvCoworkesCount;
	TextView txtSkip;
	TextView txtMoreCoworkers;
	TransparentPanel popup;
	TextView txtProgressInfo, txtProgressTitle, txtProgressContent;
	ProgressBar progressBarHorizontal;
	ProgressBar pbHeaderProgress;
	/**
	 * Both avatar dimensions come from setUserAvatarWidthAndHeight; they stay 0 if that lookup
	 * throws.
	 */
	private int avatarImageWidth;
	private int avatarImageHeight;

	/**
	 * Raw "arraySize" extra. It is parsed with Integer.valueOf in initComponents and loadData, so
	 * it must hold a decimal integer; only loadData catches a parse failure.
	 */
	String size;
	/**
	 * Chooses the skip destination and is passed on to InviteCoworkersActivity.
	 */
	boolean fromConnect;
	boolean keepWaiting;

	NXRRewardsManager nxr;

	private NxrActionBarMenuHelper mActionBarHelper;

	@Override
	public void initComponents() {
		// The list created here is replaced by getContacts on the next step, so contactList ends
		// up with the three sample entries.
		contactModels = new ArrayList<ContactModel>();
		contactList = new ContactList();

		contactModels = getContacts();
		contactList.setContactList(contactModels);

		DisplayConstants.ShowCompanyVerifiedPage = true;
		// Any exception in this block is swallowed, which leaves email null and fromConnect false.
		try {
			email = PreferenceHelper.getStringPreference(this, "displayPrefs",
					"confirm_email");
			// Copies the confirmed address into the default SharedPreferences under
			// "EmailCoworkers".
			savePreferences("EmailCoworkers", email);
			size = getIntent().getStringExtra("arraySize");
			fromConnect = getIntent().getBooleanExtra("from_connect", false);
			PreferenceHelper.putBooleanPreference(this, "displayPrefs", "from_connect",
					fromConnect);
		} catch (Exception e) {
		}

		setContentView(R.layout.company_verified_page);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(R.drawable.no_avatar_image).showImageOnFail(R.drawable.no_avatar_image)
				.build();
		tvEmail = (TextView) findViewById(R.id.tv_Email);
		tvCoworkesCount = (TextView) findViewById(R.id.tv_coWorkersCount);
		gvAvathars = (CustomGridView) findViewById(R.id.gridAvatar);
		// The grid is expanded to twice the clock_size dimension, which matches the two-row cap in
		// AvatarGridAdapter.getCount.
		gvAvathars.setExpanded(true);
		gvAvathars.setHeight(getResources().getDimensionPixelSize(
				R.dimen.clock_size) * 2);
		layoutInflater = LayoutInflater.from(this);
		btInviteCoworkers = (Button) findViewById(R.id.btnInvite);
		// avatharAdapter has not been created yet at this point, so the grid gets its real adapter
		// only in loadData.
		gvAvathars.setAdapter(avatharAdapter);

		// For example, size "0" shows the no-found message, and size "5" shows msg1 + "5" + msg2.
		if (Integer.valueOf(size) < 1)
			tvCoworkesCount.setText(Funcs.getValueFromString(
					R.string.company_verified_no_found_msg, getApplicationContext()));
		else
			tvCoworkesCount
					.setText(Funcs.getValueFromString(
							R.string.company_verified_count_msg1,
							getApplicationContext())
							+ size
							+ Funcs.getValueFromString(
									R.string.company_verified_count_msg2,
									getApplicationContext()));
		// The src is just the resource id written as a decimal number; getDrawable ignores it and
		// always returns the smile.
		String imgTag = String.format("<img src=\"%s\"/>", R.drawable.smile);
		Spanned html = Html.fromHtml(
				String.format(email + " is verified %s", imgTag), this, null);
		tvEmail.setText(html);
		// Stores the first domain label of the address as the group name.
		saveGroupName(email);

		txtSkip = (TextView) findViewById(R.id.txtSkip);
		String Label = Funcs.getValueFromString(R.string.company_verified_skip_step,
				getApplicationContext());
		SpannableString content = new SpannableString(Label);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		txtSkip.setText(content);

		pbHeaderProgress = (ProgressBar) findViewById(R.id.pbHeaderProgress);
		popup = (TransparentPanel) findViewById(R.id.popup_window);
		txtProgressInfo = (TextView) findViewById(R.id.txtProgressInfo);
		progressBarHorizontal = (ProgressBar) findViewById(R.id.progressBar);

		txtProgressTitle = (TextView) findViewById(R.id.txtProgressTitle);
		txtProgressContent = (TextView) findViewById(R.id.txtProgressContent);

		// The service is started only when no finished contact list exists yet.
		if (DisplayConstants.CONTACT_LIST == null)
			startService(new Intent(this, LoadingContactService.class));

		// Must follow the findViewById calls above, because initPopup uses pbHeaderProgress, popup
		// and txtSkip.
		initPopup();

		mActionBarHelper = new NxrActionBarMenuHelper(this, MessagesConstants.NAVIGATION_COMPANY_VERIFIED_PAGE,
				true, false);

		savePreferences("ShowCoworkersActivity", true);

		nxr = new NXRRewardsManager(this);

		// Must run before loadData builds the avatar URLs, since it sets their pixel size.
		setUserAvatarWidthAndHeight();
	}

	List<ContactModel> contactModels;
	ContactList contactList;

	// Builds a fixed list of three sample contacts.
	private List<ContactModel> getContacts() {
		List<ContactModel> contacts = new ArrayList<ContactModel>();

		for (int i = 0; i < 3; i++) {
			ContactModel con = new ContactModel();
			// i runs from 0 to 2, so names and addresses are numbered 1 to 3, each with an empty
			// number.
			con.setName("android" + (i + 1) + " sample");
			con.setEmail("android" + (i + 1) + "@sample.example");
			con.setNumber("");
			contacts.add(con);
		}
		return contacts;
	}

	/**
	 * Starts with the popup hidden and the "skip" label. If the list is still null and an earlier
	 * load on this page was marked in progress, it shows the popup again with the "continue" label
	 * and restarts polling.
	 */
	private void initPopup() {
		pbHeaderProgress.setVisibility(View.GONE);
		popup.setVisibility(View.GONE);
		String Label = Funcs.getValueFromString(R.string.company_verified_skip_step,
				getApplicationContext());
		SpannableString content = new SpannableString(Label);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		txtSkip.setText(content);
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);

		if (DisplayConstants.CONTACT_LIST == null
				&& DisplayConstants.contactIsLoadingOnCompanyVerifiedPageActivity) {
			pbHeaderProgress.setVisibility(View.VISIBLE);
			popup.setVisibility(View.VISIBLE);
			popup.startAnimation(animShow);

			String Label1 = Funcs.getValueFromString(
					R.string.company_verified_continue, getApplicationContext());
			SpannableString content2 = new SpannableString(Label1);
			content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
			txtSkip.setText(content2);

			handlerContacts.post(runnableLoadingContacts);

		}

	}

	@Override
	public void fetchData() {
	}

	/**
	 * source is never read. The smile is wrapped at level 0, and its bounds are set to its
	 * intrinsic size so the TextView has room to draw it inline.
	 */
	@Override
	public Drawable getDrawable(String source) {

		LevelListDrawable d = new LevelListDrawable();
		Drawable smile = getResources().getDrawable(R.drawable.smile);
		d.addLevel(0, 0, smile);
		d.setBounds(0, 0, smile.getIntrinsicWidth(), smile.getIntrinsicHeight());

		return d;
	}

	@Override
	public void loadData() {
		// The adapter gets the grid itself so getCount can ask it for the column count.
		friends = Factory.getCoworkers();
		avatharAdapter = new AvatarGridAdapter(getApplicationContext(),
				friends, defaultOptions, gvAvathars);
		gvAvathars.setAdapter(avatharAdapter);

		try {
			Log.d("collm numbr", "---> " + avatharAdapter.getCount());
			// For example, size 12 with 8 avatars shown gives "+4 more...". A parse failure or a
			// missing view is caught and logged.
			int more = Integer.valueOf(size).intValue()
					- avatharAdapter.getCount();
			txtMoreCoworkers = (TextView) findViewById(R.id.txtMoreCoworkers);
			if (more > 0) {
				txtMoreCoworkers.setVisibility(View.VISIBLE);
				txtMoreCoworkers.setText("+" + more + " more...");
			}
		} catch (Exception e) {
			Log.e("error", "---> " + e.getMessage());
			e.printStackTrace();
		}

		// All ten identical postings fire about 5000 ms from now, and each one makes the grid
		// redraw.
		for (int i = 0; i < 10; i++) {
			handler.postDelayed(runnable, 5000);
		}

		// The rewards event is sent only when the "mPoints" display preference is true, and its
		// exceptions are ignored.
		if (PreferenceHelper.getBooleanPreference(this, "displayPrefs", "mPoints")) {
			if (nxr != null) {
				try {
					nxr.postEvent("CorpEmailVerified");
					nxr.presentActivity();
				} catch (Exception e) {
				}
			}
		}
	}

	Handler handler = new Handler();

	/**
	 * Redraws the grid so that avatars finishing their load afterwards appear.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			avatharAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Binds coworker first names and avatars into grid cells, loading each avatar separately
	 * through the shared ImageLoader.
	 */
	public class AvatarGridAdapter extends BaseAdapter {

		ArrayList<Coworkers> friendsArray;
		private Context mContext;
		DisplayMetrics dm;
		DisplayImageOptions defaultOptions;
		String imageUrl = "";
		CustomGridView gridView;

		@Override
		public int getCount() {

			// Shows at most two rows of avatars.
			return friendsArray.size() < gridView
					.getNumColumnsCompat(friendsArray.size()) * 2 ? friendsArray
					.size() : gridView.getNumColumnsCompat(friendsArray.size()) * 2;

		}

		@Override
		public Object getItem(int position) {
			return friendsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		public AvatarGridAdapter(Context context,
				ArrayList<Coworkers> friendsArray,
				DisplayImageOptions defaultOptions, CustomGridView gridView) {

			this.mContext = context;
			dm = new DisplayMetrics();

			this.friendsArray = friendsArray;
			this.defaultOptions = defaultOptions;
			this.gridView = gridView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// Reuses a recycled cell when one is given, so its old tag and image may still be
			// present until they are replaced below.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.component_avatar_item,
						null, false);
			} else {
				view = convertView;
			}

			final ImageView imgItem = (ImageView) view
					.findViewById(R.id.imgAvatarGridItem);

			TextView txtFirstName = (TextView) view
					.findViewById(R.id.txtFirstName);
			txtFirstName.setVisibility(View.VISIBLE);
			txtFirstName.setText(friendsArray.get(position).firstName);
			imgItem.setTag(friendsArray.get(position).fbImageUrl);

			ImageSize targetSize = new ImageSize(avatarImageWidth,
					avatarImageHeight);

			// For example, with a 100 x 100 avatar size the URL ends in
			// "/picture?width=100&height=100". A null fbID leaves no URL.
			if (friendsArray.get(position).fbID != null)
				try {
					imageUrl = new URL(
							"https://graph.facebook.com/v2.1/"
									+ friendsArray.get(position).fbID
									+ "/picture?" + "width="
									+ avatarImageWidth + "&height="
									+ avatarImageHeight).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					imageUrl = null;
				}
			else
				imageUrl = null;

			// This tag overwrites the one set above. It records the URL requested for this cell so
			// that onLoadingComplete can drop a bitmap for a cell that has since been recycled.
			imgItem.setTag(imageUrl);
			if (imageUrl != null) {
				ImageLoader.getInstance().loadImage(imageUrl, targetSize,
						defaultOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Shows the placeholder without checking the tag.
								imgItem.setVisibility(View.VISIBLE);
								imgItem.setImageResource(R.drawable.no_avatar_image);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Skips the result when the cell now asks for a different URL.
								if (imageUri == null || !imageUri.equals(imgItem.getTag()))
									return;
								imgItem.setVisibility(View.VISIBLE);
								imgItem.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// With no URL, the placeholder is shown at once and no load is started.
				imgItem.setImageResource(R.drawable.no_avatar_image);
			}

			return view;
		}
	}

	/**
	 * Writes to the default SharedPreferences and commits synchronously.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	@Override
	public void setListeners() {

		// The static showPromptCompanyVerifiedPageActivity flag makes later clicks do nothing
		// until it is cleared again, either on the branch that leaves the page or when polling
		// sees loading finish. Finishing the load does not navigate on its own, so the user has to
		// tap again.
		btInviteCoworkers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isClicked = DisplayConstants.showPromptCompanyVerifiedPageActivity;
				try {
					if (!isClicked) {

						DisplayConstants.showPromptCompanyVerifiedPageActivity = true;
						// While contacts are still loading, the progress popup is shown and
						// polling starts.
						if (DisplayConstants.CONTACT_LIST == null) {
							pbHeaderProgress.setVisibility(View.VISIBLE);

							popup.setVisibility(View.VISIBLE);
							popup.startAnimation(animShow);

							String Label = Funcs.getValueFromString(
									R.string.company_verified_continue,
									getApplicationContext());
							SpannableString content = new SpannableString(Label);
							content.setSpan(new UnderlineSpan(), 0,
									content.length(), 0);
							txtSkip.setText(content);

							// The callback is removed before it is posted, so only one polling
							// chain runs.
							handlerContacts
									.removeCallbacks(runnableLoadingContacts);
							handlerContacts
									.post(runnableLoadingContacts);
						} else {
							pbHeaderProgress.setVisibility(View.GONE);
							popup.setVisibility(View.GONE);

							String Label2 = Funcs
									.getValueFromString(
											R.string.company_verified_skip_step,
											getApplicationContext());
							SpannableString content2 = new SpannableString(
									Label2);
							content2.setSpan(new UnderlineSpan(), 0,
									content2.length(), 0);
							txtSkip.setText(content2);

							try {
								stopService(new Intent(
										CompanyVerifiedPageActivity.this,
										LoadingContactService.class));
							} catch (Exception ex) {
							}
							// Both flags are reset before leaving, and the e-mail and fromConnect
							// travel with the intent.
							DisplayConstants.showPromptCompanyVerifiedPageActivity = false;
							DisplayConstants.ShowConfirmAddCompany = false;

							Intent intent = new Intent(
									CompanyVerifiedPageActivity.this,
									InviteCoworkersActivity.class);
							intent.putExtra("mail_id", email);
							intent.putExtra("from_connect", fromConnect);
							startActivity(intent);
							finish();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// Marks the main screen to be shown and opens ContainerActivity. Without fromConnect it
		// passes performClick=1 and clears the activities above it; with fromConnect it passes
		// open_fragment=3.
		txtSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePreferences("ShowMainActivity", true);
				DisplayConstants.ShowDefaultFriendScreen = false;
				Intent intent = null;
				if (!fromConnect) {
					intent = new Intent(CompanyVerifiedPageActivity.this, ContainerActivity.class);
					intent.putExtra("performClick", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(CompanyVerifiedPageActivity.this, ContainerActivity.class);
					intent.putExtra("open_fragment", 3);
				}

				startActivity(intent);
				finish();
			}
		});
		// Any touch on the scroll view redraws the grid. Returning false leaves the scrolling
		// itself to the ScrollView.
		scrollView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (avatharAdapter != null) {
					avatharAdapter.notifyDataSetChanged();
				}

				return false;
			}
		});
	}

	@Override
	public void onStart() {
		// The SessionM start and stop notices are sent before the superclass calls.
		SessionM.getInstance().onActivityStart(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		SessionM.getInstance().onActivityStop(this);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Call activity pause at the END of onPause.
		SessionM.getInstance().onActivityPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Call activity resume at the END of onResume.
		SessionM.getInstance().onActivityResume(this);
	}

	@Override
	public void onDestroy() {
		// Stops polling so the runnable no longer touches this activity's views once it is
		// destroyed.
		handlerContacts.removeCallbacks(runnableLoadingContacts);
		// Another instance may have replaced the static inflater, so it is cleared only when its
		// context is this activity.
		if (layoutInflater != null && layoutInflater.getContext() == this)
			layoutInflater = null;
		super.onDestroy();
	}

	/*
	 * Extracts the first label of the e-mail's domain and saves it as the
	 * group name for the current user
	 */
	public void saveGroupName(String mail) {
		try {
			String[] splitAt = mail.split("@");
			String[] hostName = splitAt[1].split("\\.");
			savePreferences("GroupName", hostName[0]);
		} catch (Exception ex) {
		}
	}

	/**
	 * Carries the runnableLoadingContacts polling chain, which is started from initPopup and the
	 * invite button and removed in onDestroy.
	 */
	final Handler handlerContacts = new Handler();
	int progress = 0;
	String progressMessage = "";

	/**
	 * Index of the next contact name to display. It is never reset, so names continue from where
	 * the last run stopped.
	 */
	int no = 0;
	int i = 0;
	/**
	 * contactsSize and totalContacts are refreshed from DisplayConstants at the start of each run.
	 */
	long contactsSize = 0;
	long totalContacts = 0;
	boolean loadingComplete = false;

	public Runnable runnableLoadingContacts = new Runnable() {
		@Override
		public void run() {

			// totalContacts is read from the static value in DisplayConstants at the start of
			// every tick.
			totalContacts = DisplayConstants.totalContacts;
			// DisplayConstants.contacts may still be null here, in which case no contacts are
			// counted yet.
			contactsSize = DisplayConstants.contacts != null ? DisplayConstants.contacts.size() : 0;
			if (DisplayConstants.CONTACT_LIST != null) // loading finished in
														// the service
				loadingComplete = true;
			else {
				DisplayConstants.contactIsLoadingOnCompanyVerifiedPageActivity = true;
				// The runnable is reposted until loading completes. Once every known name has
				// been shown, it keeps polling without updating the text.
				if (no < contactsSize) {
					txtProgressInfo.setText(Funcs.getValueFromString(
							R.string.IFA_LoadingContacts, getApplicationContext())
							+ " " + DisplayConstants.contacts.get(no).getName());

					// For example, 50 of 200 contacts gives 25.
					progress = (int) ((contactsSize * 1.0 / totalContacts) * 100);

					progressBarHorizontal.setProgress(progress);
					handlerContacts.postDelayed(runnableLoadingContacts, 100);
					// Advances one name per tick, so at most one name appears every 100 ms.
					no++;
					if (DisplayConstants.contacts.size() > contactsSize)
						contactsSize = DisplayConstants.contacts.size();
				} else {
					handlerContacts.postDelayed(runnableLoadingContacts, 100);
				}
			}

			try {
				// Because nothing is reposted once loading is complete, this tick ends the chain.
				// It hides the popup, restores the "skip" label, stops the service and clears the
				// prompt flag; any exception is ignored.
				if (loadingComplete) {
					DisplayConstants.contactIsLoadingOnCompanyVerifiedPageActivity = false;
					pbHeaderProgress.setVisibility(View.GONE);
					popup.setVisibility(View.GONE);

					String Label2 = Funcs.getValueFromString(
							R.string.company_verified_skip_step,
							getApplicationContext());
					SpannableString content2 = new SpannableString(Label2);
					content2.setSpan(new UnderlineSpan(), 0, content2.length(),
							0);
					txtSkip.setText(content2);
					stopService(new Intent(CompanyVerifiedPageActivity.this,
							LoadingContactService.class));
					DisplayConstants.showPromptCompanyVerifiedPageActivity = false;
				}
			} catch (Exception ex) {
			}
		}
	};
	
	public void setUserAvatarWidthAndHeight()
	{

		try {
			// The first element is used as the width and the second as the height; if the call
			// throws, both stay as they were.
			int widthAndHeight[]=Funcs.getFriendProfilePicResolution(CompanyVerifiedPageActivity.this);
		
			this.avatarImageWidth=widthAndHeight[0];
			this.avatarImageHeight=widthAndHeight[1];
			
		} catch (Exception ex) {

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Returns true so the menu is displayed after the superclass builds it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean defaultAction;

		switch (item.getItemId()) {

		// The home button closes this screen, and every other item goes to the superclass.
		case android.R.id.home:
			finish();
			defaultAction = true;
			break;

		default:
			defaultAction = super.onOptionsItemSelected(item);
			break;
		}

		return defaultAction;
	}

}
