/*
 * Requests one location fix and publishes it. getCurrentLocation() picks the network provider, or
 * GPS when network is off, and registers a listener. The first onLocationChanged stores the
 * coordinates, sends them to GarmezaManager.setLocation() and removes the listener. getLocation()
 * then formats the stored fix for Device's JSON.
 */
package com.garmeza.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garmeza.GarmezaManager;
import com.garmeza.sdk.utils.Logs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdates {
	/**
	 * Static and reset to -1 by each constructor, so a new instance clears coordinates that
	 * another instance has already stored.
	 */
	private static double longitude;
	private static double latitude;
	private LocationListener locationListener;
	private static final String TAG = LocationUpdates.class.getName();
	/**
	 * 2 × 60 × 1000 = 120000 ms, passed as the minimum time between updates, together with a
	 * 10-metre minimum distance.
	 */
	public static final int LOCATION_REQUEST_MS = 2 * 60 * 1000;
	LocationManager lm;
	private boolean locationSent = false;

	public LocationUpdates() {
		latitude = -1d;
		longitude = -1d;
	}

	/**
	 * Returns null until the first fix arrives. Coordinates are formatted with Locale.US.
	 */
	public String getLocation() {
		if (locationSent) {
			return String.format(Locale.US, "%f,%f", latitude,
					longitude);
		} else {
			return null;
		}
	}

	private void sendLocation() {
		JSONObject locationReturn = new JSONObject();
		try {
			locationReturn.put("location", String.format(Locale.US,
					"%f,%f", latitude, longitude));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GarmezaManager.getInstance().setLocation(locationReturn);
	}

	/**
	 * Get current location after checking all the service providers
	 */
	void getCurrentLocation() {
		// Any exception, such as a SecurityException when requesting updates without location
		// permission, is caught and printed, leaving no fix.
		try {
			this.lm = (LocationManager) GarmezaManager.getApp()
					.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				Logs.e(TAG,
						"LocationUpdates: LocationManager NULL , return");
				return;
			}
			boolean network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!network_enabled && !gps_enabled) {
				Logs.e(TAG,
						"LocationUpdates: Location Service Providers are DISABLED");
				return;
			}

			if (network_enabled) {
				getLocationFixes(LocationManager.NETWORK_PROVIDER);
			} else {
				getLocationFixes(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void getLocationFixes(String service) {

		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				sendLocation();
				// removeUpdates() uses lm, so it must run before lm is cleared; removing the
				// listener limits reporting to one fix. locationSent becomes true only here, so
				// getLocation() returns null until then.
				removeUpdates();
				locationSent = true;
				lm = null;
			}
		};
		lm.requestLocationUpdates(service, LOCATION_REQUEST_MS,
				10, locationListener);
	}

	private void removeUpdates() {
		lm.removeUpdates(locationListener);
	}
}
