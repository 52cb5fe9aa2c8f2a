/*
 * Shows the chatter topics kept by DataLayer in a swipe-to-refresh list, and opens a comment view
 * for the topic that is tapped. onCreateView looks up the views and wires the listeners, turns the
 * refresh spinner on, and starts a worker thread that refreshes the topics for the stored uuid. It
 * then posts uiUpdater to handler, and postInit reads, sorts and rebinds the topics and stops the
 * spinner. A pull-down gesture runs the same refresh-then-reload through
 * RefreshChatteTopicsAsyncTask. mTopics is the list that both reload paths replace and that the
 * unsubscribe listener iterates over.
 */
package com.zaltato.client.android.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.NXRTopicAdapter;
import com.zaltato.client.android.entities.Friend;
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

public class ChatterFragment extends Fragment implements AdapterView.OnItemClickListener {

	// Data structures
	List<NXRTopic> mTopics = new ArrayList<NXRTopic>();

	// UI components
	ListView mList;
	View mainView;

	/**
	 * Each reload replaces this with a new NXRTopicAdapter; the existing one is not updated in
	 * place.
	 */
	BaseAdapter mAdapter;

	// ------ SessionM variables ----------//
	private NXRRewardsManager mNxrManager;
	private Menu mOptionsMenu;
	User mSessionmUser;
	ArrayList<Friend> friends;
	ImageView infoChatter;
	/**
	 * The only code that handler's switch names, and its case just breaks, so handleMessage
	 * changes nothing for any message.
	 */
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	private NxrActionBarMenuHelper mActionBarHelper;

	// ----- Refresh variables -----//
	SwipeRefreshLayout refreshLayout;
	protected static final int DIALOG_UNSUBSCRIBE = 0;
	/**
	 * Stays empty unless the host activity's intent carries an entered_from extra; onResume sends
	 * it as the entered_from parameter of the V:Chatter event.
	 */
	String enteredFrom = "";

	protected ProgressDialog progressDialog = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so uiUpdater posted from the
	 * worker thread runs there; NXRRewardsManager also receives it as its callback handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = msg.what;
			switch (i) {
			case SESSIONM_ACHIEVEMENT_UPDATED:
				break;
			}
		}
	};

	// Reloads the list on the UI thread
	protected Runnable uiUpdater = new Runnable() {
		@Override
		public void run() {
			postInit();
		}
	};

	// helper function to spawn future async expensive operations
	private void startExpensiveOperation() {
		// The fetch runs on a plain thread, but the reload touches views, so it is posted to
		// handler rather than run here; the post happens even when the fetch failed.
		new Thread() {
			@Override
			public void run() {
				fetchData();
				handler.post(uiUpdater);
			}
		}.start();
	}

	/**
	 * Any exception is swallowed, so the reload that follows simply shows whatever topics
	 * DataLayer already holds.
	 */
	public void fetchData() {
		try {
			String _uuid = PreferenceHelper.getStringPreference(getActivity(),
					"UserPreferences", "uuid");
			getDataLayer().updateNexerciserChatterTopics(_uuid);
		} catch (Exception e) {
		}
	}

	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) getActivity().getApplication())
				.getDataLayerInstance();
	}

	/**
	 * Must run before setListeners and showDialog, because they use refreshLayout, mList and
	 * infoChatter, which are looked up here.
	 */
	public void initComponents(View view) {
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container_chatter);
		refreshLayout
				.setColorSchemeResources(R.color.primary_blue,
						R.color.primary_green, R.color.primary_orange,
						R.color.primary_green);
		mList = (ListView) view.findViewById(R.id.list_view);
		infoChatter = (ImageView) view.findViewById(R.id.infoChatter);
		// sessionm
		mNxrManager = new NXRRewardsManager(getActivity());
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();

		initNavigationDrawerMenu();
		// Flurry
		if (getActivity().getIntent().hasExtra("entered_from")) {
			enteredFrom = getActivity().getIntent().getStringExtra(
					"entered_from");
		}
	}

	public void initNavigationDrawerMenu() {
		// Casts the host to ContainerActivity, so any other host activity throws
		// ClassCastException here.
		mActionBarHelper = ((ContainerActivity) getActivity()).mActionBarHelper;
	}

	/**
	 * Sorts twice: first by NXRTopic's natural order, then by groupBasedSort. Collections.sort is
	 * stable, so topics that groupBasedSort ranks equal keep their order from the first pass. If
	 * the read throws, mTopics keeps its previous list and the adapter is rebuilt from that.
	 */
	public void loadData() {
		Log.e("", "-----> load data");

		try {
			mTopics = getDataLayer().getChatterTopics();
			Log.e("", "-----> mTopics" + mTopics.size());

			Collections.sort(mTopics);
			Collections.sort(mTopics, NXRTopic.groupBasedSort);
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A new adapter is bound on each call so the list uses the mTopics reference that was just
		// read.
		mAdapter = new NXRTopicAdapter(getActivity(), mTopics);
		mList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.chatter_activity, null);
		initComponents(mainView);
		setListeners();
		showDialog();
		startExpensiveOperation();
		return mainView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter, so position indexes the sorted list bound at the latest
		// reload.
		NXRTopic topic = (NXRTopic) parent.getItemAtPosition(position);
		CommentUtils.showCommentView(getActivity(), topic.getEntity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs the visit only while the fragment is attached, because getActivity() returns null
		// otherwise.
		if (this.isAdded()) {
			FlurryHelper.startSession(getActivity());
			Map<String, String> params = new HashMap<String, String>();
			params.put("entered_from", enteredFrom);
			FlurryHelper.logEvent("V:Chatter", params);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Null if onCreateView never ran, so the guard avoids a NullPointerException.
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
	}

	protected void postInit() {
		loadData();
		try {
			refreshLayout.setRefreshing(false);
		} catch (Exception e) {
		}
	}

	public void setListeners() {

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				if (Funcs.isInternetReachable(getActivity())) {
					RefreshChatteTopicsAsyncTask task = new RefreshChatteTopicsAsyncTask();
					task.execute();
				} else {
					Toast.makeText(
							getActivity().getApplicationContext(),
							Funcs.getValueFromString(
									R.string.Toast_Noconnectionavailable,
									getActivity().getApplicationContext()),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Shows the pull-down message while a finger moves, and restores the Chatter title at the
		// action bar title size on release or cancel. Returning false leaves the event unconsumed,
		// so SwipeRefreshLayout still handles the gesture.
		refreshLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mActionBarHelper.showPullDownMessage();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mActionBarHelper
							.hidePullDownMessage(
									Funcs.getValueFromString(
											R.string.MenuHelper_Chatter,
											getActivity().getApplicationContext()), getResources()
											.getDimension(
													R.dimen.actionbar_title_text_size));
				}
				return false;
			}
		});

		mList.setOnItemClickListener(this);

		infoChatter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Funcs.openUrl(getActivity(),
						"https://faq.example/android-mobile-faq.html#chatter");

			}
		});

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only while row 0 is the first visible row, so a
				// downward drag further down the list scrolls instead of refreshing.
				if (firstVisibleItem == 0) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}

			}
		});

	}

	// -- App dialog box helper
	public void showDialog() {
		try {
			refreshLayout.setRefreshing(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the same fetch as fetchData. doInBackground returns success or exception, and
	 * onPostExecute, on the UI thread, re-reads, re-sorts and rebinds the topics only on success;
	 * otherwise it shows an error alert.
	 */
	protected class RefreshChatteTopicsAsyncTask extends
			AsyncTask<String, Void, String> {
		String status;

		@Override
		protected String doInBackground(String... params) {
			try {

				String _uuid = PreferenceHelper.getStringPreference(
						getActivity(), "UserPreferences",
						"uuid");
				getDataLayer().updateNexerciserChatterTopics(_uuid);
				status = "success";
			} catch (Exception e) {
				status = "exception";
			}

			return status;

		}

		@Override
		protected void onPostExecute(String status) {

			// The spinner stops in both outcomes, before the reload or the alert.
			refreshLayout.setRefreshing(false);

			if (!status.equals("exception")) {

				try {
					mTopics = getDataLayer().getChatterTopics();
					Collections.sort(mTopics);
					Collections.sort(mTopics, NXRTopic.groupBasedSort);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAdapter = new NXRTopicAdapter(getActivity(), mTopics);
				mList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

			} else {
				try {

					Funcs.showAlertDialog(
							"An error occured.Please try again later", "Error",
							getActivity()); // TODO:translate "Error"
				} catch (Exception e) {
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshLayout.setRefreshing(true);
		}
	}

	/**
	 * On click, whatever the button, unsubscribes from new-comment notifications for each topic in
	 * mTopics on a background thread, then shows a success or failure toast. The first exception
	 * ends the loop with false, so topics already processed stay unsubscribed and the rest are
	 * skipped.
	 */
	private DialogInterface.OnClickListener clearAllConfirmedClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						for (NXRTopic topic : mTopics) {
							SubscriptionUtils.unsubscribe(getActivity(),
									topic.getEntity(),
									SubscriptionType.NEW_COMMENTS, null);
						}
						return true;
					} catch (Exception e) {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {

					if (result) {

						Toast.makeText(
								getActivity(),
								Funcs.getValueFromString(
										R.string.Toast_unsubscribe,
										getActivity().getApplicationContext()),
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(
								getActivity(),
								Funcs.getValueFromString(
										R.string.Toast_SomethingWentWrong,
										getActivity().getApplicationContext()),
								Toast.LENGTH_SHORT).show();
					}

				}
			}.execute();
		}
	};
}
