/*
 * Shows the user's chatter topics in a pull-to-refresh list, with a navigation drawer and an
 * option to unsubscribe from every topic at once. initComponents inflates the layout and builds
 * the drawer helper (mActionBarHelper), which setListeners and the later callbacks rely on, so it
 * has to run first. loadData reads the stored topics from the application's DataLayer, sorts them
 * and binds a fresh NXRTopicAdapter. A pull-down runs RefreshChatteTopicsAsyncTask, which updates
 * the topics on a background thread and then repeats the same read, sort and bind. The
 * unsubscribe-all task walks the same shared mTopics list.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.NXRTopicAdapter;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.NXRTopic;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.User;
import com.lorlanix.CommentUtils;
import com.lorlanix.SubscriptionUtils;
import com.lorlanix.notifications.SubscriptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own list item listener, so tapping a row calls onItemClick below.
 */
public class ChatterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	/**
	 * A new adapter is built on every load and refresh instead of updating this one in place.
	 */
	BaseAdapter mAdapter;

	/**
	 * Passed to showDialog and matched in onCreateDialog to build the unsubscribe prompt.
	 */
	protected static final int DIALOG_UNSUBSCRIBE = 0;

	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;

	ListView mList;
	/**
	 * Replaced as a whole by each load or refresh and read by the unsubscribe-all loop; it starts
	 * empty, so if the first read fails the list shows nothing and unsubscribe-all does nothing.
	 */
	List<NXRTopic> mTopics = new ArrayList<NXRTopic>();
	ArrayList<Friend> friends;
	ImageView infoChatter;
	/**
	 * Stays empty when the intent has no "entered_from" extra, so the Flurry event still gets a
	 * value.
	 */
	String enteredFrom = "";
	private Menu mOptionsMenu;
	User mSessionmUser;
	SwipeRefreshLayout refreshLayout ;

	// Callback handler for the rewards manager; no messages are handled.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}

	};
	private NXRRewardsManager mNxrManager;

	@Override
	public void initComponents() {
		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(R.layout.chatter_activity);
		// get SwipeRefreshLayout
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_chatter);
		refreshLayout.setColorSchemeResources(R.color.primary_blue,
				R.color.primary_green, R.color.primary_orange, R.color.primary_green);
		mList = (ListView) findViewById(R.id.list_view);
		infoChatter = (ImageView) findViewById(R.id.infoChatter);
		mNxrManager = new NXRRewardsManager(this);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
		// Creates mActionBarHelper, which the touch listener, loadData and the menu handlers use,
		// so this must run before them.
		initNavigationDrawerMenu();
		if (getIntent().hasExtra("entered_from")) {
			enteredFrom = getIntent().getStringExtra("entered_from");
		}
	}

	@Override
	public void setListeners() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a connection only a toast is shown and no task starts.
				if (Funcs.isInternetReachable(ChatterActivity.this)) {
					// Execute the asynctask
					ChatterActivity.RefreshChatteTopicsAsyncTask chatterThread = new ChatterActivity.RefreshChatteTopicsAsyncTask();
					chatterThread.execute();
				} else {
					Toast.makeText(getApplicationContext(), 
							Funcs.getValueFromString(R.string.Toast_Noconnectionavailable, getApplicationContext()),
							Toast.LENGTH_SHORT).show();
				}// End if else
			}// End of onRefresh
		});// End of refreshLayout.setOnRefreshListener

		refreshLayout.setOnTouchListener( new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the finger moves, a pull-down hint replaces the title; on release or
				// cancel the chatter title comes back at the action bar text size.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mActionBarHelper.showPullDownMessage();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mActionBarHelper.hidePullDownMessage(Funcs.getValueFromString(R.string.MenuHelper_Chatter, getApplicationContext()), 
							getResources().getDimension(R.dimen.actionbar_title_text_size));
				}
				
				// Returning false leaves the event unconsumed, so SwipeRefreshLayout still sees
				// the gesture.
				return false;
			}
		});// End of refreshLayout.setOnTouchListener
		
		// When the user selects an item from the list, enter that topic
		mList.setOnItemClickListener(this);
		// Open the chatter FAQ page
		infoChatter.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	            Funcs.openUrl(ChatterActivity.this, "https://faq.example/android-mobile-faq.html#chatter");
	          }
	        });
		
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is on only while the first row is the top visible row; with
				// firstVisibleItem at 5, a downward swipe scrolls the list instead of refreshing.
				if (firstVisibleItem == 0) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});
	}// End of setListeners

	@SuppressWarnings("deprecation")
	@Override
	public void loadData() {
		try {
			mTopics = getDataLayer().getChatterTopics();
			// Sorts by NXRTopic's natural order first; because Collections.sort is stable, the
			// group sort next keeps that order among topics in the same group.
			Collections.sort(mTopics);
			Collections.sort(mTopics, NXRTopic.groupBasedSort);

			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter = new NXRTopicAdapter(this, mTopics);
		mList.setAdapter(mAdapter);
		if(mActionBarHelper != null ) {
			mActionBarHelper.hideActionBarProgress();
		}

		mAdapter.notifyDataSetChanged();
	}// End of loadData

	@Override
	public void fetchData() {
		try {
			// Uses the user id saved under "uuid" in the "UserPreferences" preferences; any
			// failure is ignored, and the list is not reloaded here.
			String userId = PreferenceHelper.getStringPreference(this,
					"UserPreferences",
					"uuid");
			getDataLayer().updateNexerciserChatterTopics(userId);

		} catch (Exception othEx) {
		}// ENd of exception

	}// End of fetchData

	// Handle clicks on the List
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// Opens the comment view for the tapped topic's entity.
		NXRTopic t = (NXRTopic) adapter.getItemAtPosition(position);
		CommentUtils.showCommentView(this, t.getEntity());
	}// End of onItemClick

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_UNSUBSCRIBE:
			// Its positive button starts the unsubscribe-all task; Cancel only closes the dialog.
			dialog = new AlertDialog.Builder(this)
					.setTitle("Too many notifications?")
					.setMessage(
							"Unsubscribe from individual topics by visiting that topic and tapping the notification icon in the bottom left.")
					.setPositiveButton("Unsubscribe All",
							clearAllConfirmedClickListener)
					.setNegativeButton("Cancel", null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;

		}

		return dialog;
	}// End of onCreateDialog

	@Override
	public void onResume() {
		super.onResume();
		// A Flurry session starts on every resume, and the view event records where the user came
		// from; the session is ended in onBackPressed.
		FlurryHelper.startSession(this);
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("entered_from", enteredFrom);
		FlurryHelper.logEvent("V:Chatter",flurryParams);
	}// End of onResume

	@Override
	public void onStop() {
		super.onStop();
		// Closes the drawer so it is not left open when the user comes back.
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
	}

	protected DataLayer getDataLayer() {

		// One DataLayer is held by the application and used for every read and update here.
		return ((ZaltatoApplication) this.getApplication())
				.getDataLayerInstance();
	}

	private DialogInterface.OnClickListener clearAllConfirmedClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			try {
				// A failure while showing the progress bar is ignored, so the unsubscribe still
				// runs.
				if(mActionBarHelper != null ) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception e) {
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			AsyncTask unsubscribeAllTask = new AsyncTask() {
				
				@Override
				protected Object doInBackground(Object... params) {

					try {
						// The first failure stops the loop and returns false; topics already
						// handled stay unsubscribed.
						for (final NXRTopic t : mTopics) {
							SubscriptionUtils.unsubscribe(ChatterActivity.this, t.getEntity(), SubscriptionType.NEW_COMMENTS, null);
						}// End of for loop

						return true;
					} catch (Exception rtnEx) {
						return false;
					}

				}// End of doInBackground

				@SuppressWarnings({ "unchecked" })
				protected void onPostExecute(Object opResult) {
					if(mActionBarHelper != null ) {
						mActionBarHelper.hideActionBarProgress();
					}
					// doInBackground always returns a Boolean, so this cast holds.
					if ((Boolean) opResult) {
						Toast.makeText(ChatterActivity.this, 
								Funcs.getValueFromString(R.string.Toast_unsubscribe, getApplicationContext()),
								Toast.LENGTH_SHORT).show();
					} else {// End if
						Toast.makeText(ChatterActivity.this, 
								Funcs.getValueFromString(R.string.Toast_SomethingWentWrong, getApplicationContext()),
								Toast.LENGTH_SHORT).show();
					}// End if else
				}// End of onPostExecute

			};// End of unsubscribeAllTask

			// Runs on a background thread because each unsubscribe call is made there.
			unsubscribeAllTask.execute(new Void[0]);
		}// ENd of onClick
	};// ENd of clearAllConfirmedClickListener

	
	protected class RefreshChatteTopicsAsyncTask extends
			AsyncTask<String, Void, String> {
		
		/**
		 * Set to "success" or "exception" and compared in onPostExecute.
		 */
		String status;

		@Override
		protected void onPreExecute() { // just before calling the doInBackground
			// Display progress bar before fetching content,
			// once the data is loaded it will hide progressBar
			super.onPreExecute();
			// The spinner is turned on here too, so it also shows if the task is started other
			// than by a swipe.
			refreshLayout.setRefreshing(true);
			try {
				if(mActionBarHelper != null ) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Update the user's chatter topics
			try {
				String userId = PreferenceHelper.getStringPreference(
						ChatterActivity.this,
						"UserPreferences",
						"uuid");
				// Runs off the UI thread; any exception becomes the "exception" status instead of
				// crashing the task.
				getDataLayer().updateNexerciserChatterTopics(userId);
				status = "success";
			} catch (Exception othEx) {
				status = "exception";
			}// ENd of exception

			return status;
		}// End of doInBackground

		@Override
		protected void onPostExecute(String result) {
			// Stop the refresh indicator and reload the topics
			refreshLayout.setRefreshing(false);
			// Both branches hide the action bar progress, so it never stays visible after a
			// refresh.
			if (!result.equals("exception")) {

				if(mActionBarHelper != null ) {
					mActionBarHelper.hideActionBarProgress();
				}
				try {
					// Repeats loadData's read, double sort and rebind so the refreshed topics
					// appear in the same order.
					mTopics = getDataLayer().getChatterTopics();
					Collections.sort(mTopics);
					Collections.sort(mTopics, NXRTopic.groupBasedSort);

					
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAdapter = new NXRTopicAdapter(ChatterActivity.this, mTopics);
				mList.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();
			} else {
					
					if(mActionBarHelper != null ) {
						mActionBarHelper.hideActionBarProgress();
					}
					// On failure the old list stays in place and only an error dialog is shown.
					Funcs.showAlertDialog(
							"An error occured.Please try again later", "Error",
							 ChatterActivity.this);

			}// End if else

		}// End of onPostExecute
	}// End of RefreshChatteTopicsAsyncTask
	
	@Override
	public void onBackPressed() {
		// The first back press closes an open drawer; the next one leaves the activity and ends
		// the Flurry session.
		if(mActionBarHelper.isMenuOpened()) {
			mActionBarHelper.closeMenu();
		} else {
			super.onBackPressed();
			FlurryHelper.endSession(ChatterActivity.this);
		}
	}

	List<NXRMenuItem> mCustomMenuList;
	SlideMenuAdapter mCustomMenuAdapter;
	private NxrActionBarMenuHelper mActionBarHelper;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerListView;

	public void initNavigationDrawerMenu() {
		mActionBarHelper = new NxrActionBarMenuHelper(this);
		mCustomMenuList = mActionBarHelper.getMenuList();
		
		// The usual chatter entry is replaced by one whose click only closes the drawer, since
		// this screen is already showing chatter; the chatter settings entry is removed.
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_chatter);
		mCustomMenuList.add(new NXRMenuItem(R.id.custom_menu_chatter,
				MenuConstants.MENU_CHATTER, 3, R.drawable.ic_custom_chatter_icon,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mActionBarHelper.closeMenu();
						
					}
				}));
		mActionBarHelper.removefromMenuItem(R.id.custom_menu_chatter_settings);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);
		mDrawerListView.setItemsCanFocus(true);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mActionBarHelper.setMenuList(mCustomMenuList);
		mActionBarHelper.setDrawerListView(mDrawerListView);
		mActionBarHelper.setDrawerLayout(mDrawerLayout);
		mActionBarHelper.setDrawerToggle();
		// The listener is an inner class of the helper, so it is created through that helper
		// instance.
		mDrawerLayout.setDrawerListener(mActionBarHelper.new ZaltatoDrawerListener(
				mActionBarHelper));
		mCustomMenuAdapter = new SlideMenuAdapter( ChatterActivity.this, mCustomMenuList);
		

		// The menu list is sorted before it is bound to the drawer and refreshed by
		// notifyDataSetChanged at the end.
		Collections.sort(mCustomMenuList);
		if (mDrawerListView != null) {

			mDrawerListView.setAdapter(mCustomMenuAdapter);

			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}// End of initializing the slider Menu list values
		
		if(mActionBarHelper.getHeaderView()!=null) {
			mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(R.string.page_title_chatter, getApplicationContext()));
		}
		// Gives the same helper to BaseActivity so that both use one drawer state.
		super.setActionBarMenuHelper(mActionBarHelper);
		mCustomMenuAdapter.notifyDataSetChanged();
	}// End of initNavigationDrawerMenu
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The drawer is closed first; showDialog then gets the dialog from onCreateDialog with
		// DIALOG_UNSUBSCRIBE.
		case R.id.menu_unsubscribe:
				mActionBarHelper.closeMenu();
				showDialog(DIALOG_UNSUBSCRIBE);
				break;
		default:
			// Lets the drawer toggle handle the home button before falling back to the base
			// handling.
			if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle()
					.onOptionsItemSelected(item)) {
	            return true;
	         }
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is stored and passed to the helper before the chatter menu is inflated into it.
		mOptionsMenu = menu;
		if (mActionBarHelper != null) {
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		}
		getMenuInflater().inflate(R.menu.menu_chatter, menu);
		return true;
	}

}// End of ChatterActivity class
