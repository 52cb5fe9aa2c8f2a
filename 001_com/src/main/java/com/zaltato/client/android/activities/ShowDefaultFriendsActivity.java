/*
 * Shows the user's exercise friends in an avatar grid next to messages built from a friend count,
 * and holds back the invite step until LoadingContactService has built the contact list.
 * initComponents must run before loadData and setListeners, because it finds the views, builds the
 * image options and inflater, starts the service when DisplayConstants.CONTACT_LIST is null and
 * sizes the avatars. runnableLoadingContacts polls static DisplayConstants fields every 100 ms to
 * drive a progress popup, and stops the service once the list exists. The static flags
 * showPromptShowDefaultFriendsActivity and contactIsLoadingOnShowDefaultFriendsActivity carry that
 * state across button clicks and new instances of the screen. AvatarGridAdapter binds each Friend
 * to a grid cell and loads its picture asynchronously with Universal Image Loader.
 */
package com.zaltato.client.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.CustomGridView;
import com.zaltato.client.android.components.TransparentPanel;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.entities.ContactList;
import com.zaltato.client.android.entities.EmailAddress;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.services.LoadingContactService;
import com.zaltato.client.android.utils.Funcs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Screen state is split between instance fields and static DisplayConstants fields. The polling
 * runnable and the click listeners read and write both on the main thread, because both handlers
 * are created when the activity is constructed.
 */
public class ShowDefaultFriendsActivity extends BaseActivity {
	private NxrActionBarMenuHelper mActionBarHelper;
	Button btnInvite, btnChallenge;
	TextView txtSkip;
	CustomGridView avatars;
	AvatarGridAdapter avatarGridAdapter;
	/**
	 * friends is static, so it is shared by every instance. The adapter inflates rows through
	 * layoutInflater, which initComponents sets.
	 */
	static ArrayList<Friend> friends;
	DisplayImageOptions defaultOptions;
	LayoutInflater layoutInflater;
	Handler handler = new Handler();
	/**
	 * Posted only by loadData, after avatarGridAdapter has been assigned, so the notify call
	 * always finds an adapter.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			avatarGridAdapter.notifyDataSetChanged();
		}
	};
	TextView messageContent1, messageContent2,txtOR;
	ProgressBar pbHeaderProgress , progressBarHorizontal;
	TransparentPanel popup;
	TextView txtProgressInfo, txtProgressTitle, txtProgressContent;
	boolean keepWaiting;
	int initCount = 0,secondCount=0 , progress = 0;
	String progressMessage = "";
	ContactList contactList;
	private Animation animShow, animHide;
	private int avatarImageWidth, avatarImageHeight;


	
	/**
	 * Resets the popup to hidden with the skip caption, then reopens it only while a load that an
	 * earlier poll flagged is still unfinished. It reads the popup views, so initComponents calls
	 * it only after looking them up.
	 */
	private void initPopup() {

		pbHeaderProgress.setVisibility(View.GONE);
		popup.setVisibility(View.GONE);

		// Skip content
		String content = Funcs.getValueFromString(R.string.SDFA_Skipthisimportant,
				getApplicationContext());
		SpannableString sString = new SpannableString(content);
		sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
		txtSkip.setText(sString);

		// The invite listener plays animShow too, so a click before this method has run would
		// animate with a null animation.
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);

		// Both tests are needed: the flag alone would reopen the popup after the list already
		// exists, and a null list alone would show the popup before any poll has started.
		if (DisplayConstants.CONTACT_LIST == null  && DisplayConstants.contactIsLoadingOnShowDefaultFriendsActivity) {
			pbHeaderProgress.setVisibility(View.VISIBLE);
			popup.setVisibility(View.VISIBLE);

			// Create SpannableString
			content = Funcs.getValueFromString(R.string.SDFA_Continue,
					getApplicationContext());

			// Add the underline
			sString = new SpannableString(content);
			sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
			txtSkip.setText(sString);

			// Start animation
			popup.startAnimation(animShow);
			
			// The runnable polls until the service has created the contact list.
			handlerContacts.post(runnableLoadingContacts);
		}
	}

	
	/**
	 * Writes a single boolean to the default shared preferences. commit writes synchronously on
	 * the calling thread, and its success result is ignored.
	 */
	private void savePreferences(String key, boolean value) {
		SharedPreferences settings;

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Passes the stored uuid, or an empty string when none is stored, to the data layer together
	 * with this activity.
	 */
	private void updateQueries() {
		String personalId = PreferenceHelper
				.getStringPreference(this, "UserPreferences", "uuid", "");
		getDataLayer().updateNexercisers(personalId, this);
	}

	public void fetchData() {
		updateQueries();
	}

	/**
	 * Every data access goes through the application object, so the cast throws ClassCastException
	 * unless the app runs as ZaltatoApplication.
	 */
	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) this.getApplication()).getDataLayerInstance();
	}
	
	/**
	 * no is the index of the next contact name shown in the popup. It is never reset, so a second
	 * poll picks up where the first one stopped.
	 */
	int no = 0;
	int i = 0;
	long contactsSize = 0;
	long totalContacts = 0; 
	boolean loadingComplete = false;
	
	/********************************************loading contacts*************************************************/
	final Handler handlerContacts = new Handler();
	/**
	 * Polls the contact load every 100 ms while CONTACT_LIST is still null. It re-posts itself
	 * on every run until then, and advances no only while it is below the known contact count.
	 * Once the list exists it tears the popup down and stops the service.
	 */
	public Runnable runnableLoadingContacts = new Runnable() {
		public void run() {
			
				// Both counts are copied fresh on every run because the service keeps growing
				// DisplayConstants.contacts while this runnable waits.
				totalContacts =  DisplayConstants.totalContacts;
				contactsSize = DisplayConstants.contacts != null ? DisplayConstants.contacts.size() : 0;
		        // A non-null CONTACT_LIST is the only signal that loading has finished. In that
		        // case neither branch below posts again, so polling stops after this run.
		        if(DisplayConstants.CONTACT_LIST != null)
				{
					loadingComplete = true;
				}
				else
				{
					    // Setting the flag on each unfinished run lets initPopup reopen the popup
					    // if the screen is rebuilt before the load ends.
					    DisplayConstants.contactIsLoadingOnShowDefaultFriendsActivity = true; 
				    	// When the shown names have caught up with the loaded contacts, this run
				    	// only waits another 100 ms for more to arrive.
				    	if(no >= contactsSize)
				    	{
				    		handlerContacts.postDelayed(runnableLoadingContacts, 100);
				    	}
				    	if(no < contactsSize)
						{
						
						   	txtProgressInfo.setText(Funcs.getValueFromString(R.string.IFA_LoadingContacts,
									getApplicationContext()) +" " + DisplayConstants.contacts.get(no).getName());

							// The bar follows loaded contacts, not shown names. For example, 50 of
							// 200 gives (int)(50 * 1.0 / 200 * 100) = 25. If totalContacts is 0,
							// the quotient is infinite and the int cast yields Integer.MAX_VALUE.
							progress = (int) ((contactsSize * 1.0 / totalContacts * 100));		
							progressBarHorizontal.setProgress(progress);
							
							// Posting before the increment is harmless, because the next run
							// executes on this same thread only after this one returns.
							handlerContacts.postDelayed(runnableLoadingContacts, 100);
							no = no + 1;

							// This only refreshes the field for the rest of the current run; the
							// next run reads it again from DisplayConstants.
							if (DisplayConstants.contacts.size() > contactsSize) {
								contactsSize = DisplayConstants.contacts.size();
							}
				}				
		     }
			
			// Teardown runs once per completed poll. It hides the popup, restores the skip caption
			// and ends the service, and the catch drops any exception raised while doing so.
			try {
				if (loadingComplete) {
					DisplayConstants.contactIsLoadingOnShowDefaultFriendsActivity = false;
					pbHeaderProgress.setVisibility(View.GONE);
					popup.setVisibility(View.GONE);
					
					// Skip content
					String content = Funcs
							.getValueFromString(
									R.string.SDFA_Skipthisimportant,
									getApplicationContext());
					SpannableString sString = new SpannableString(content);
					sString.setSpan(new UnderlineSpan(), 0, sString.length(),
							0);
					txtSkip.setText(sString);
			
					ShowDefaultFriendsActivity.this
							.stopService(new Intent(
									ShowDefaultFriendsActivity.this,
									LoadingContactService.class));
					// Clearing the lock lets the invite button work again. Completion does not
					// open the invite screen itself; the next press finds CONTACT_LIST set and
					// does that.
					DisplayConstants.showPromptShowDefaultFriendsActivity = false;
			
				}

			} catch (Exception e) {
			}
		}
	};

	
	@Override
	public void initComponents() {
		// Builds the screen in a fixed order: layout, image options, the views the messages need,
		// the messages themselves, the popup views, the service start, initPopup, the action bar
		// and the avatar size. Later steps depend on fields that earlier steps set.
		setContentView(R.layout.show_default_friends);
		// Rows without a Facebook id load an empty URI, and a failed load falls back to the same
		// placeholder, so every cell shows either a picture or no_avatar_image.
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(R.drawable.no_avatar_image)
				.showImageOnFail(R.drawable.no_avatar_image).build();
		txtSkip = (TextView) findViewById(R.id.txtSkip);
		layoutInflater = LayoutInflater.from(this);
		btnInvite = (Button) findViewById(R.id.btnInvite);
		btnChallenge = (Button) findViewById(R.id.btnChallenge);
		messageContent1 = (TextView) findViewById(R.id.message_content1);
		messageContent2 = (TextView) findViewById(R.id.message_content2);
		txtOR= (TextView) findViewById(R.id.txtOR);
		
		// Challenge and its separator stay visible only for co-workers.
		// GetEmailAddressListAsyncTask can show them again.
		boolean isCoWorker = PreferenceHelper.getBooleanPreference(this,"displayPrefs", "isCoWorker");
		if(!isCoWorker)
		{
			btnChallenge.setVisibility(View.GONE);
			txtOR.setVisibility(View.GONE);
		}
		
		// The count arrives as a string, and Integer.valueOf parses it further down. A missing or
		// non-numeric extra therefore throws NumberFormatException, so callers must pass a numeric
		// friendsCount.
		String friendsFacebook = "";
		if (getIntent().hasExtra("friendsCount")) {
			friendsFacebook = getIntent().getStringExtra("friendsCount");
		}
		// The contact list is kept both in this instance, for the invite intent, and in a static
		// field for other screens.
		if (getIntent().hasExtra("contacts")) {
		    contactList = (ContactList) getIntent().getSerializableExtra("contacts");
		    DisplayConstants.contactList = contactList;
		}
		
		
		if (FacebookHelper.isLoggedIn(this)) {
			// The target is ten friends. For example, friendsCount "4" with secondCount at its
			// initial 0 gives 10 - 4 = 6, so the message asks for at least 6 more. With 10 or more
			// friends the result is below 1, and the plain suggestion is shown instead.
			int suggestedCount = 10 - (Integer.valueOf(friendsFacebook) + secondCount);
			// Friends left after DisplayConstants.count is subtracted, shown in the "you have"
			// message; for example, 7 friends and count 2 give 5.
			int count = Integer.valueOf(friendsFacebook) - DisplayConstants.count;
			// With no counted Facebook friends, the logged-in branch shows the same "we have"
			// wording as the logged-out branch.
			if (DisplayConstants.count < 1) {

				if (suggestedCount < 1) {
					messageContent1.setText(Funcs.getValueFromString(R.string.SDFA_WeHave,
							getApplicationContext())
							+ friendsFacebook
							+ Funcs.getValueFromString(R.string.SDFA_friendsThe,
									getApplicationContext()));
					messageContent2.setText(Funcs.getValueFromString(R.string.SDFA_WeSuggestThat,
							getApplicationContext()));

				} else {
					messageContent1.setText(Funcs.getValueFromString(R.string.SDFA_WeHave,
							getApplicationContext())
							+ friendsFacebook
							+ Funcs.getValueFromString(R.string.SDFA_friendsThe,
									getApplicationContext()));
					messageContent2.setText(Funcs.getValueFromString(R.string.SDFA_WesuggestthatAtle,
							getApplicationContext())
							+ suggestedCount
							+ Funcs.getValueFromString(R.string.SDFA_morenow,
									getApplicationContext()));
				}

			} else {
				if (suggestedCount < 1) {

					if (DisplayConstants.count == 1) {
						messageContent1
								.setText(Funcs.getValueFromString(R.string.SDFA_YouHave,
										getApplicationContext())
										+ DisplayConstants.count
										+ Funcs.getValueFromString(
												R.string.SDFA_facebookfriendon,
												getApplicationContext())
										+ count
										+ Funcs.getValueFromString(
												R.string.SDFA_creatorsofthisapp,
												getApplicationContext()));
						messageContent2.setText(Funcs
								.getValueFromString(R.string.SDFA_WeSuggestThat,
										getApplicationContext()));
					} else {

						messageContent1
								.setText(Funcs.getValueFromString(R.string.SDFA_YouHave,
										getApplicationContext())
										+ DisplayConstants.count
										+ Funcs.getValueFromString(
												R.string.SDFA_facebookfriendon,
												getApplicationContext())
										+ count
										+ Funcs.getValueFromString(
												R.string.SDFA_creatorsofthisapp,
												getApplicationContext()));
						messageContent2.setText(Funcs
								.getValueFromString(R.string.SDFA_WeSuggestThat,
										getApplicationContext()));
					}
				} else {
					if (DisplayConstants.count == 1) {
						messageContent1
								.setText(Funcs.getValueFromString(R.string.SDFA_YouHave,
										getApplicationContext())
										+ DisplayConstants.count
										+ Funcs.getValueFromString(
												R.string.SDFA_facebookfriendon,
												getApplicationContext())
										+ count
										+ Funcs.getValueFromString(
												R.string.SDFA_creatorsofthisapp,
												getApplicationContext()));
						messageContent2
								.setText(Funcs.getValueFromString(R.string.SDFA_WesuggestthatAtle,
										getApplicationContext())
										+ suggestedCount
										+ Funcs.getValueFromString(
												R.string.SDFA_morenow, getApplicationContext()));
					} else {

						messageContent1
								.setText(Funcs.getValueFromString(R.string.SDFA_YouHave,
										getApplicationContext())
										+ DisplayConstants.count
										+ Funcs.getValueFromString(
												R.string.SDFA_facebookfriendon,
												getApplicationContext())
										+ count
										+ Funcs.getValueFromString(
												R.string.SDFA_creatorsofthisapp,
												getApplicationContext()));
						messageContent2
								.setText(Funcs.getValueFromString(R.string.SDFA_WesuggestthatAtle,
										getApplicationContext())
										+ suggestedCount
										+ Funcs.getValueFromString(
												R.string.SDFA_morenow, getApplicationContext()));
					}
				}
			}

		} else {
			// Same ten-friend target without secondCount: "3" gives 7 more, while "12" gives -2
			// and picks the plain suggestion.
			int suggestedCount = 10 - Integer.valueOf(friendsFacebook);
			if (suggestedCount < 1) {
				messageContent1.setText(Funcs.getValueFromString(R.string.SDFA_WeHave,
						getApplicationContext())
						+ friendsFacebook
						+ Funcs.getValueFromString(R.string.SDFA_friendsThe,
								getApplicationContext()));
				messageContent2.setText(Funcs.getValueFromString(R.string.SDFA_WeSuggestThat,
						getApplicationContext()));

			} else {
				messageContent1.setText(Funcs.getValueFromString(R.string.SDFA_WeHave,
						getApplicationContext())
						+ friendsFacebook
						+ Funcs.getValueFromString(R.string.SDFA_friendsThe,
								getApplicationContext()));
				messageContent2.setText(Funcs.getValueFromString(R.string.SDFA_WesuggestthatAtle,
						getApplicationContext())
						+ suggestedCount
						+ Funcs.getValueFromString(R.string.SDFA_morenow,
								getApplicationContext()));
			}
		}
		avatars = (CustomGridView) findViewById(R.id.gridAvatar);
		avatars.setExpanded(true);

		String content = Funcs.getValueFromString(R.string.SDFA_Skipthisimportant,
				getApplicationContext());
		SpannableString sString = new SpannableString(content);
		sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
		txtSkip.setText(sString);

		// These views must be found before initPopup, which sets their visibility and starts the
		// popup animation.
		pbHeaderProgress = (ProgressBar) findViewById(R.id.pbHeaderProgress);
		popup = (TransparentPanel) findViewById(R.id.popup_window);
		txtProgressInfo = (TextView) findViewById(R.id.txtProgressInfo);
		progressBarHorizontal = (ProgressBar)findViewById(R.id.progressBar);
		txtProgressTitle = (TextView) findViewById(R.id.txtProgressTitle);
		txtProgressContent = (TextView) findViewById(R.id.txtProgressContent);
		
		// The service starts only when no list exists yet; runnableLoadingContacts stops it once
		// the list has been built.
		if(DisplayConstants.CONTACT_LIST == null)
		{
			startService(new Intent(this, LoadingContactService.class));

		}
	
		initPopup();
		
		// The title shows progress toward ten. "12" gives "12 Friends", while "10" and below give,
		// for example, "10 of 10 Friends".
		if(Integer.valueOf(friendsFacebook) > 10)
		{
		  mActionBarHelper = new NxrActionBarMenuHelper(this, friendsFacebook
				+ " Friends", true, false);
		}
		else
		{
		  mActionBarHelper = new NxrActionBarMenuHelper(this, friendsFacebook
					+ " of 10 Friends", true, false);
		}
		
		// Must run before the grid binds any rows, because getView sizes both the request URL and
		// the decode target from these fields. If it fails, both stay 0.
		setUserAvatarWidthAndHeight();
		
	}

	@Override
	public void loadData() {
		// The list is stored in the static friends field, and the adapter gets that same list
		// object.
		friends = getDataLayer().getExerciseFriendsList();
		avatarGridAdapter = new AvatarGridAdapter(getApplicationContext(), friends,
				defaultOptions);
		avatars.setAdapter(avatarGridAdapter);

		// All ten posts carry the same 5000 ms delay, so they fall due together about five seconds
		// later, and each one refreshes the grid.
		for (int i = 0; i < 10; i++) {
			handler.postDelayed(runnable, 5000);
		}

	}

	/**
	 * The action bar's home item closes this screen; any other item goes to the base class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default: {
			result = super.onOptionsItemSelected(item);
			break;
		}
		}
		return result;
	}

	@Override
	public void setListeners() {

		// The static prompt flag works as a lock. While a poll is running, presses do nothing, and
		// the poll clears the flag when it finishes.
		btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				boolean lockButton = DisplayConstants.showPromptShowDefaultFriendsActivity;
				try
				{
					if(!lockButton)
					{
						  DisplayConstants.showPromptShowDefaultFriendsActivity = true;
							// Without a contact list, the press only opens the progress popup and
							// starts polling; the user must press again after loading ends.
							if(DisplayConstants.CONTACT_LIST == null )
							{
								pbHeaderProgress.setVisibility(View.VISIBLE);	
								popup.setVisibility(View.VISIBLE);
								
								// Create SpannableString
								String content = Funcs.getValueFromString(R.string.SDFA_Continue,
										getApplicationContext());

								// Add the underline
								SpannableString sString = new SpannableString(content);
								sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
								txtSkip.setText(sString);

								// Start animation
								popup.startAnimation(animShow);
								
								handlerContacts.post(runnableLoadingContacts);
								
							}
							else
							{
								pbHeaderProgress.setVisibility(View.GONE);
								popup.setVisibility(View.GONE);
								
								// Skip content
								String content = Funcs.getValueFromString(R.string.SDFA_Skipthisimportant,
										getApplicationContext());
								SpannableString sString = new SpannableString(content);
								sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
								txtSkip.setText(sString);
								
								try
								{
									// The service may already have stopped, so any exception from
									// stopService is dropped.
									ShowDefaultFriendsActivity.this.stopService(new Intent(
										ShowDefaultFriendsActivity.this, LoadingContactService.class));
								}
								catch(Exception e)
								{
									
								}
								
								// Cleared before leaving so that a later instance of this screen
								// does not find the invite button locked.
								DisplayConstants.showPromptShowDefaultFriendsActivity = false;
								
							    // Forwards the contact list, a marker naming this screen as the
							    // caller, and the friend count, which falls back to an empty
							    // string.
							    Intent invite = new Intent(ShowDefaultFriendsActivity.this, InviteFriendsActivity.class);
								invite.putExtra("contacts", contactList);
								invite.putExtra("ShowDefaultFriendsActivity", true);
								
								invite.putExtra("friendsCount",
										 ShowDefaultFriendsActivity.this.getIntent().hasExtra("friendsCount") ? ShowDefaultFriendsActivity.this.getIntent().getStringExtra("friendsCount") : "");
									
								ShowDefaultFriendsActivity.this.startActivity(invite);
								finish();
							}
						
					}
				}
				catch(Exception e)
				{
					
				}

			}
		});

		// Opens the company screen without finishing this one, so back returns here.
		btnChallenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			     Intent challenge = new Intent(ShowDefaultFriendsActivity.this,
			     AddCompanyActivity.class);
			     ShowDefaultFriendsActivity.this.startActivity(challenge);
			}
		});

		avatars.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires repeatedly during scrolling, and each call rebinds the visible
				// cells, which issues their image loads again.
				if (avatarGridAdapter != null) {
					avatarGridAdapter.notifyDataSetChanged();
				}
			}
		});
		
		
		// Skipping records in preferences and in a static flag that this screen was passed.
		// CLEAR_TOP brings an existing ContainerActivity forward and clears the screens above it,
		// and performClick 1 goes with it.
		txtSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			    savePreferences("ShowMainActivity", true);
			    DisplayConstants.ShowDefaultFriendScreen = true;
				Intent intent = new Intent(ShowDefaultFriendsActivity.this, ContainerActivity.class);
				intent.putExtra("performClick", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});

	}
	
	/**
	 * Takes the width from index 0 and the height from index 1. Any exception keeps the previous
	 * values, which start at 0.
	 */
	public void setUserAvatarWidthAndHeight(){
		
		try{
		int[] imgWidthAndHeight = Funcs.getFriendProfilePicResolution(ShowDefaultFriendsActivity.this);
		avatarImageWidth = imgWidthAndHeight[0];
		avatarImageHeight = imgWidthAndHeight[1];
		}catch(Exception e){}
	}
	
	

	/**
	 * Reads the friend list passed in, without copying it, so changes to that list appear after
	 * the next notifyDataSetChanged.
	 */
	public class AvatarGridAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<Friend> friendsArray;
		DisplayImageOptions defaultOptions;
		DisplayMetrics dm;
		String imageUrl = "";

		public AvatarGridAdapter(Context c, ArrayList<Friend> friendsArray,
				DisplayImageOptions defaultOptions) {
			mContext = c;
			dm = new DisplayMetrics();
			this.friendsArray = friendsArray;
			this.defaultOptions = defaultOptions;
		}

		public int getCount() {
			return friendsArray.size();
		}

		public Object getItem(int position) {
			return friendsArray.get(position);
		}

		/**
		 * Every item reports id 0, so the ids cannot tell rows apart.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled cells are reused as they are. Each call below resets both icon visibilities
			// and starts a new image request, so nothing from the previous friend survives.
			if (v == null) {
				v = layoutInflater.inflate(R.layout.component_avatar_item, null,
						false);
			}

			ImageView imgItem = (ImageView) v.findViewById(R.id.imgAvatarGridItem);
			ImageView imgNxrIcon = (ImageView) v.findViewById(R.id.imgAvatarGridSubItemNxr);
			ImageView imgFbIcon = (ImageView) v.findViewById(R.id.imgAvatarGridSubItemFb);

			// The default tag holds the friend's stored URL. The request token below is kept under
			// a key, so the two tags never overwrite each other.
			imgItem.setTag(friendsArray.get(position).fbImageUrl);
			ImageSize targetSize = new ImageSize(avatarImageWidth, avatarImageHeight);

	

			// Final icon state: the Facebook icon if the trimmed fbID matches any entry in
			// fbUserIds ignoring case, otherwise the other icon, including when the list is null
			// or empty.
			if (friendsArray.get(position).fbID != null) {
				
				if(DisplayConstants.fbUserIds != null && DisplayConstants.fbUserIds.size() > 0){
					
				// Each pass sets both icons, and the loop stops at the first matching id in
				// fbUserIds.
				for(int j=0;j<DisplayConstants.fbUserIds.size();j++){
				   if(DisplayConstants.fbUserIds.get(j).trim().equalsIgnoreCase(friendsArray.get(position).fbID.trim())){				
					   imgNxrIcon.setVisibility(View.GONE);
					   imgFbIcon.setVisibility(View.VISIBLE);
					   break;
				   }else{
					   imgFbIcon.setVisibility(View.GONE);
					   imgNxrIcon.setVisibility(View.VISIBLE);
				   }
				}
				
				}
				else{
					
					imgFbIcon.setVisibility(View.GONE);
					imgNxrIcon.setVisibility(View.VISIBLE);
				}

				try {
					
					// Builds a Graph API picture request sized to the avatar dimensions, so the
					// server returns an image close to the decode target.
					imageUrl = new URL(
							"https://graph.facebook.com/v2.1/"
									+ friendsArray.get(position).fbID
									+ "/picture?width="
									+ avatarImageWidth
									+ "&height="
									+ avatarImageHeight).toString();

				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			} else {
				// Friends without a Facebook id get an empty URI, which defaultOptions answer with
				// the placeholder avatar.
				imgFbIcon.setVisibility(View.GONE);
				imgNxrIcon.setVisibility(View.VISIBLE);
				imageUrl = "";
			}

			// loadImage does not bind to a view. The listener sets the result on the imgItem
			// captured for this row unless the row has been bound again since, and a failure
			// shows the placeholder avatar.
			final Object request = new Object();
			// Each bind replaces the token, so a callback whose token no longer matches belongs to
			// a cell that has since been given another friend, and it is ignored.
			imgItem.setTag(R.id.imgAvatarGridItem, request);
			ImageLoader.getInstance().loadImage(imageUrl, targetSize,
					defaultOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							if (imgItem.getTag(R.id.imgAvatarGridItem) != request) {
								return;
							}
							imgItem.setVisibility(View.VISIBLE);
							imgItem.setImageResource(R.drawable.no_avatar_image);

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (imgItem.getTag(R.id.imgAvatarGridItem) != request) {
								return;
							}
							imgItem.setVisibility(View.VISIBLE);
							imgItem.setImageBitmap(loadedImage);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

			return v;
		}
	}
	
	


	
	/**
	 * Loads the email preference list off the main thread, then decides again whether the
	 * challenge option is shown. onPreExecute and onPostExecute run on the main thread, which
	 * shows and hides the action bar progress around the work.
	 */
	private class GetEmailAddressListAsyncTask extends
			AsyncTask<Void, Void, ArrayList<EmailAddress>> {

		@Override
		protected ArrayList<EmailAddress> doInBackground(Void... arg0) {
			Model model = new Model(ShowDefaultFriendsActivity.this);
			return model.getEmailPreferenceList();
		}

		@Override
		protected void onPostExecute(ArrayList<EmailAddress> result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception e) {
			}

			// A null result leaves the views unchanged. If any address contains the fixed domain
			// string, the challenge button and its separator are shown again, even after
			// initComponents hid them.
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					if (result.get(i).emailAddress.contains("deleteme.com")) {
						btnChallenge.setVisibility(View.VISIBLE);
						txtOR.setVisibility(View.VISIBLE);
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception e) {
			}

		}
	}


}
