/*
 * Requests GPS fixes from LocationManager and rebroadcasts each one as a BROADCAST_ACTION intent.
 * The intent carries position, altitude, a timestamp, the accuracy when known and the distance
 * from the previous fix. onStart registers the service as listener, onLocationChanged fills and
 * sends one reused intent, and onDestroy unregisters the listener. The static isPause flag
 * suppresses broadcasts while it is set.
 */
package com.zaltato.client.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

public class LocationService extends Service implements LocationListener {

	public static final String BROADCAST_ACTION = "com.zaltato.services.client.android.LocationService.updated";
	LocationManager locManager;
	Intent intent;
	Location lastLocation;
	public static boolean isPause = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e("", "---> Locatn startd");
		intent = new Intent(BROADCAST_ACTION);

		lastLocation = null;

	}

	@Override
	public void onDestroy() {
		Log.e("", "---> onDestroy");
		if (locManager != null) {
			locManager.removeUpdates(this);
			locManager = null;
		}
		lastLocation = null;
		intent = null;
		Logger.serviceStatusChanged("LocationService",
				Logger.SERVICE_STATUS.FINISHED);
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.e("", "---> onLocationChanged");

		if (location != null) {

			try {
				// Paused fixes return before lastLocation is updated, so the first distance after
				// resuming spans the whole pause.
				if (isPause)
					return;

				// The same intent is reused across fixes. Extras persist, so an earlier accuracy
				// is removed when a new fix has none.
				if (intent != null) {
					intent.putExtra("longitude", location.getLongitude());
					intent.putExtra("latitude", location.getLatitude());
					intent.putExtra("altitude", (float) location.getAltitude());
					intent.putExtra("timeStamp",
							(double) (Funcs.getZaltatoSpecificTimestamp()));
					// The first fix after start has no previous location, so its distance is 0.
					float distance = 0;// default
					if (lastLocation != null)
						distance = location.distanceTo(lastLocation);

					if (location.hasAccuracy())
						intent.putExtra("accuracy", location.getAccuracy());
					else
						intent.removeExtra("accuracy");
					intent.putExtra("distance", distance);
				}
				// Updated after the extras are filled, so each distance is measured from the last
				// fix that reached this point.
				lastLocation = location;
				Log.e("", "---> sendBroadcast");
				sendBroadcast(intent);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e("", "---> onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		// GPS updates are requested again here only for distance-based exercises, using the same 0
		// ms and 5 m limits as onStart.
		if (locManager != null && distExtra) {
			if (locManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 5, this);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (intent != null) {
			// When GPS is out of service or temporarily unavailable, the last intent is sent again
			// with its old extras, so receivers get the previous values a second time.
			if (status == LocationProvider.OUT_OF_SERVICE
					|| status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Set from the start intent, and it keeps its value when a later start intent lacks the extra.
	 */
	boolean distExtra = false;
	int sat_count = 0; 

	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startid) {
		Logger.serviceStatusChanged("LocationService",
				Logger.SERVICE_STATUS.RUNNING);
		super.onStart(intent, startid);
		locManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(true);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);
		criteria.setBearingRequired(true);

		locManager.getBestProvider(criteria, false);
		locManager.getBestProvider(criteria, true);

		if (intent != null && intent.hasExtra("ExerciseIsDistanceBased")) {
			distExtra = intent
					.getBooleanExtra(
							"ExerciseIsDistanceBased",
							false);
			Log.e("", "----> location hasExtra");
		} else {
			Log.e("", "----> location no Extra");
		}

		// Both branches request GPS updates when GPS is enabled, with a minimum interval of 0 ms
		// and a minimum distance of 5 m. distExtra only decides whether onProviderEnabled requests
		// again later.
		if (intent != null && distExtra) {
			if (locManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 5, this);
			}
		} else {
			if (locManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 5, this);
				Log.e("", "----> locationManager reqst");
			}
		}

		Log.e("Locationservice", "----->  service startd");

		// Register the listener with the Location Manager to receive location
		// updates
		try {
			// Requested once more without the enabled check, and any exception from this call is
			// ignored.
			locManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 5, this);
			Log.e("", "----> locationManager reqst 2");

		} catch (Exception e) {

		}

	}

}
