/*
 * Tracks device connectivity and reacts to connectivity broadcasts by restarting GarmezaManager,
 * refreshing its network status or marking it disconnected. The context lives in a static field,
 * so the most recently constructed instance's context serves all instances, while activeNetwork
 * and connected belong to each instance. isInternetAvailable refreshes activeNetwork from
 * ConnectivityManager first, whereas isConnected only reads the cached value.
 * registerNetworkReceiver must run before unRegisterNetworkReceiver, because Android throws
 * IllegalArgumentException when unregistering a receiver that was never registered.
 */
package com.garmeza.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garmeza.GarmezaManager;
import com.garmeza.sdk.utils.Logs;

public class NetworkChecker {
	protected static final String TAG 		= "NetWork Checker";
	private  static Context 	 appCtx		= null;

	private NetworkInfo activeNetwork 		= null;
	private boolean connected;

	public NetworkChecker(Context app_ctx) { 
		appCtx 		   = app_ctx;
		activeNetwork  = null;
		connected 	   = false;
	}

	/**
	 * Only a broadcast reporting neither lost connectivity nor failover triggers a fresh check. A
	 * connected result restarts a stopped manager or updates a running one, and a disconnected
	 * result changes nothing.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity 		= intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			boolean isFailover 			= intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
			if (!noConnectivity && !isFailover) {
				boolean internetAvailability = isInternetAvailable();
				Logs.i(TAG, "Recieved Network event with status :"+internetAvailability);
				if(internetAvailability == true) { 
					if(!GarmezaManager.isRunning()) {
						Logs.i(TAG, "Restarting Garmeza");
						GarmezaManager.restart();
					} else {
						GarmezaManager.getInstance().updateNetWorkStatus();
					}
				}
			} else {
				Logs.i(TAG, "Recieved noconnectivity: "+noConnectivity);
				Logs.i(TAG, "Recieved isfailover: "+isFailover);
				GarmezaManager.setConnected(false);
			}
		}
	};
	//Network Receivers
	public void registerNetworkReceiver() { 	 
		if(appCtx != null)
			appCtx.registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unRegisterNetworkReceiver() {
		if(appCtx != null && mConnReceiver != null)
			appCtx.unregisterReceiver(mConnReceiver);
	}

	public void updateActiveNetwork() {
		// Without the ACCESS_NETWORK_STATE permission the query is skipped and activeNetwork keeps
		// its previous value, which is null until the first successful refresh.
		if(appCtx != null && 
				appCtx.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", appCtx.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager connectivityManager = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

			activeNetwork = connectivityManager.getActiveNetworkInfo();

		}
	}

	public NetworkInfo getActiveNetwork() {
		return activeNetwork;
	}

	public final boolean isInternetAvailable() {
		updateActiveNetwork();
		return activeNetwork != null && activeNetwork.isConnected();
	}
	/**
	 * Does not refresh first, so the result reflects the last updateActiveNetwork call, or false
	 * if none has succeeded.
	 */
	public final boolean isConnected() { 
		connected  = ((activeNetwork != null) && activeNetwork.isConnected());
		return connected;
	}
}
