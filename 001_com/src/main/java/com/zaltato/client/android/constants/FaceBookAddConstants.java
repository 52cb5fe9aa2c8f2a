/*
 * Holds two ad placement ID strings and a numeric banner ID as compile-time constants.
 */
package com.zaltato.client.android.constants;

public class FaceBookAddConstants {
	public static final String PLACEMENTID_BANNER = "YOUR_BANNER_PLACEMENT_ID";
	public static final String PLACEMENTID_NATIVEAPI = "YOUR_NATIVE_PLACEMENT_ID";
	public static final int BANNERID = 871898;
}
