package com.zaltato.client.android.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position without asking for a new fix.
 */
public class LocationHelper {

	private final Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * The most recent of the last fixes the GPS, network and passive providers hold, or null when
	 * none has one (or location access is not granted).
	 */
	public Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return null;

		Location best = null;
		for (String provider : locationManager.getProviders(false)) {
			Location location;
			try {
				location = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				location = null;
			} catch (IllegalArgumentException e) {
				location = null;
			}
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}
}
