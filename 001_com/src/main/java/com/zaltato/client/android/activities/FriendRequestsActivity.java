/*
 * Shows the user's pending friend requests as a list with Accept and Ignore buttons on each row.
 * fetchData refreshes the local table from the server when online, then reads it, so an offline
 * start still shows the stored requests. loadData wraps that list in the adapter, and each button
 * starts an AnswerRequestTask. The task calls the server off the main thread and then drops the
 * row from the local table. Back on the main thread it removes the request from the adapter and
 * updates the empty-list text.
 */
package com.zaltato.client.android.activities;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.CacheConstants;
import com.zaltato.client.android.entities.FriendRequest;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.DataLayerQueryBuilder;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pending friend requests (started for a result by the friends and co-workers screens, which
 * reload their lists when it returns). The list is refreshed from friendRequest/{uuid} into the
 * exerciseFriendRequests table. Accept befriends the requester (POST friend/{uuid} with
 * friendID); Ignore deletes the request (DELETE friendRequest/{uuid}/{requesterId}). Tapping a
 * request opens the requester's profile.
 */
public class FriendRequestsActivity extends BaseActivity {

	ListView listFriendRequests;
	TextView txtNoRequests;
	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Backing list of the adapter: ArrayAdapter keeps the list it is given, so adapter.remove also
	 * removes the request from here.
	 */
	private ArrayList<FriendRequest> requests = new ArrayList<FriendRequest>();
	private FriendRequestAdapter adapter;

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private String getUuid() {
		return PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid");
	}

	@Override
	public void fetchData() {
		// The server refresh is skipped offline, but the local table is read either way, so the
		// list falls back to what was stored last.
		if (Funcs.isInternetReachable(this))
			getDataLayer().updateNexerciserFriendRequests(getUuid());
		requests = getDataLayer().getExerciseFriendRequestsList();
	}

	@Override
	public void initComponents() {
		Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
		setContentView(R.layout.activity_friend_requests);
		listFriendRequests = (ListView) findViewById(R.id.listFriendRequests);
		txtNoRequests = (TextView) findViewById(R.id.txtNoRequests);
		mActionBarHelper = new NxrActionBarMenuHelper(this, getString(R.string.friend_requests_heading), true);
	}

	@Override
	public void setListeners() {
		listFriendRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built in loadData, so a tap can only reach this once the list has
				// rows from it.
				FriendRequest request = adapter.getItem(position);
				getZaltatoApplication().showFriendProfileActivityFromPendingRequest(FriendRequestsActivity.this,
						request.requesterId, FriendProfileActivity.LOAD_STATS_TAB);
			}
		});
	}

	@Override
	public void loadData() {
		// Built here rather than at construction because requests is replaced by fetchData.
		adapter = new FriendRequestAdapter(requests);
		listFriendRequests.setAdapter(adapter);
		showEmptyText();
	}

	private void showEmptyText() {
		// Needs the adapter, so it only works after loadData; it is called again after each
		// removal so the empty text appears when the last request is answered.
		txtNoRequests.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private class FriendRequestAdapter extends ArrayAdapter<FriendRequest> {

		FriendRequestAdapter(ArrayList<FriendRequest> items) {
			super(FriendRequestsActivity.this, R.layout.item_friend_request, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row keeps its views, and only a new one is inflated; the text and both
			// listeners are set again below so a reused row acts on its current request.
			if (row == null)
				row = LayoutInflater.from(getContext()).inflate(R.layout.item_friend_request, parent, false);

			final FriendRequest request = getItem(position);
			TextView txtName = (TextView) row.findViewById(R.id.txtRequesterName);
			Button btnAccept = (Button) row.findViewById(R.id.btnAccept);
			Button btnIgnore = (Button) row.findViewById(R.id.btnIgnore);

			// Missing name parts become empty strings, so firstName "Ann" with no last name shows
			// "Ann " rather than "Ann null".
			String lastName = request.lastName != null ? request.lastName : "";
			txtName.setText((request.firstName != null ? request.firstName : "") + " " + lastName);
			// Each click starts a separate task bound to this row's request.
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AnswerRequestTask(request, true).execute();
				}
			});
			btnIgnore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AnswerRequestTask(request, false).execute();
				}
			});
			return row;
		}
	}

	/**
	 * Sends the answer; on success the request leaves the table and the list.
	 */
	private class AnswerRequestTask extends AsyncTask<Void, Void, Boolean> {
		FriendRequest request;
		boolean accept;

		AnswerRequestTask(FriendRequest request, boolean accept) {
			this.request = request;
			this.accept = accept;
		}

		@Override
		protected void onPreExecute() {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.showProgressbar();
			} catch (Exception e) {
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String uuid = getUuid();
			try {
				// Accept POSTs {"friendID": requesterId} to friend/{uuid}; Ignore sends a DELETE
				// to the friend-request URL with the requester id appended.
				if (accept) {
					JSONObject body = new JSONObject();
					body.put("friendID", request.requesterId);
					WebServiceHelper.INSTANCE.postOnWebService(Model.getWebserviceCallUrl("friend") + "/" + uuid,
							body.toString(), uuid);
				} else {
					WebServiceHelper.INSTANCE.deleteFromWebService(
							DataLayerQueryBuilder.getNxercisersFriendRequestsWebCall(uuid) + "/" + request.requesterId, uuid);
				}
				// Reached only when the web call returned without throwing, so a failed call keeps
				// the local row and the request stays listed.
				getDataLayer().deleteFriendRequest(request.requesterId);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {
				if (mActionBarHelper != null)
					mActionBarHelper.hideProgressBar();
			} catch (Exception e) {
			}
			if (success) {
				// Only an accept changes the friend list, so only then is the cached user data
				// marked invalid.
				if (accept)
					CacheConstants.makeUserCacheInvaid();
				// Runs on the main thread, so the adapter and its backing list change where the
				// ListView reads them.
				adapter.remove(request);
				showEmptyText();
			} else {
				Funcs.showShortToast(getString(R.string.Toast_SomethingWentWrongTryAgain), FriendRequestsActivity.this);
			}
		}
	}
}
