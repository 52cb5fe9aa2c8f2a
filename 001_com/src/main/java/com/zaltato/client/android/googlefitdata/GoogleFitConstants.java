package com.zaltato.client.android.googlefitdata;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Shared Google Fit state.
 */
public class GoogleFitConstants {

	/**
	 * The one Fit API client of the process. Null until MainFragment or GoogleFitConnectActivity
	 * builds it; both reuse it while it is connected, and rebuild it otherwise.
	 */
	public static GoogleApiClient mClient;

	/**
	 * Format of Fitobject.startTime and endTime. It is the format Funcs.convertDateFromString
	 * parses, e.g. "03/14/2015 09:26:53 -0700".
	 */
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss Z";
}
