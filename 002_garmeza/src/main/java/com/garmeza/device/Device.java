/*
 * Collects device facts for a JSON payload. The constructor sets defaults plus screen size, dpi
 * and density; build() then fills model, OS release, locale, ANDROID_ID and Wi-Fi MAC, and can
 * start a location request. getJsonRepresentation() serialises whatever the fields hold at that
 * moment, so calling it before build() yields the defaults. The orientation helpers query the live
 * display on each call instead of using cached fields.
 */
package com.garmeza.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

	public static final String TAG = "Device";
	final String PLATFORM_DEFAULT = "Android";
	final String COUNTRY_DEFAULT = "US";
	final String LANGUAGE_DEFAULT = "English";

	private GarmezaEngine garmeza;

	private String platform;
	private String device;
	private String firmware;
	private String language;
	private String country;
	private String idfa;
	private String idfv;
	private int screenWidth;
	private int screenHeight;
	private int screenDpi;
	private float deviceDensity;
	/**
	 * Stays null unless build(true) runs; getJsonRepresentation() uses it to choose between a real
	 * fix and the -1.0,-1.0 placeholder.
	 */
	private LocationUpdates location = null;

	public Device(GarmezaEngine engine) {

		garmeza = engine;

		this.platform = PLATFORM_DEFAULT;
		this.device = "";
		this.firmware = "";
		this.language = LANGUAGE_DEFAULT;
		this.country = COUNTRY_DEFAULT;
		this.idfa = "";
		this.idfv = "";
		// Display size is read through GarmezaManager.getApp(), not the passed engine, so the
		// manager's app must be available before construction.
		setDeviceDimensions();
		// Dpi and density are captured once here and never refreshed, unlike width and height,
		// which the getters re-read.
		screenDpi = garmeza.getApp().getResources().getDisplayMetrics().densityDpi;
		deviceDensity = garmeza.getApp().getResources().getDisplayMetrics().density;
		location = null;
	}

	/**
	 * Calculate Density in following range
	 * 
	 * 0.75 - 1 1 
	 * 
	 * 1.0 - 1.25 1
	 * 
	 * 1.25 - 1.5 1.5
	 * 
	 * 1.7 - 2.0 2
	 * 
	 * @return density
	 */
	private float calculateDensity() {
		// Buckets the raw density: 1.1 becomes 1, 1.3 becomes 1.5 and 2.625 becomes 2.0. Values at
		// or below 0.75, and those above 1.5 up to 1.7, match no branch and are returned
		// unchanged, so 1.6 stays 1.6.
		float density = garmeza.getApp().getResources().getDisplayMetrics().density;

		if (density > 0.75 && density <= 1) {
			density = 1;
		} else if (density > 1 && density <= 1.25) {
			density = 1;
		} else if (density > 1.25 && density <= 1.5) {
			density = 1.5f;
		} else if (density > 1.7 && density <= 2.0) {
			density = 2;
		} else if (density > 2) {
			density = 2.0f;
		}

		return density;
	}

	public void build(boolean locationService) {

		DebugLog("Device: build: locationSvcEnabled: %s",
				String.valueOf(locationService));

		// The location object is created only when enabled, and it reports nothing until its first
		// fix arrives asynchronously.
		if (locationService) {
			location = new LocationUpdates();
			
		}

		device = Build.MODEL;
		firmware = Build.VERSION.RELEASE;
		language = Locale.getDefault().getLanguage();
		// Country comes from the app's configuration locale while language comes from the JVM
		// default locale, so the two can disagree.
		country = GarmezaManager.getApp().getResources().getConfiguration().locale
				.getCountry();

		idfa = Settings.Secure.getString(GarmezaManager.getApp().getContentResolver(),
				Settings.Secure.ANDROID_ID);


		WifiManager wifiMan = (WifiManager) GarmezaManager.getApp()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// The MAC address reported by WifiManager is stored in the idfv field.
		idfv = wifiInf.getMacAddress();
		if (location != null) {
			location.getCurrentLocation();
		}
	}

	private void setDeviceDimensions() {
		Display display = ((WindowManager) GarmezaManager.getApp()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

	}

	public int getScreenWidth() {
		// Re-reads the display so the value follows rotation; this also refreshes screenHeight,
		// which the JSON then reports.
		setDeviceDimensions();
		return screenWidth;
	}

	public int getScreenDpi() {
		return screenDpi;
	}

	public float getDeviceDensity() {
		return deviceDensity;
	}

	public int getScreenHeight() {
		setDeviceDimensions();
		return screenHeight;
	}

	private int calculateScreenDensity() {
		Context context = GarmezaManager.getApp();
		int pixelDensity = context.getResources().getDisplayMetrics().densityDpi;
		// Multiplies density by densityDpi, e.g. 2.0 × 320 = 640, overwriting the screenDpi set in
		// the constructor.
		float scaleFactor = context.getResources().getDisplayMetrics().density * pixelDensity;
		screenDpi = (int) scaleFactor;

		DebugLog("Device: Device densityDPI is %d ", pixelDensity);
		DebugLog("Device: Device density is  %f",
				context.getResources().getDisplayMetrics().density);
		DebugLog("Device: Screen DPi %d ", screenDpi);

		// The switch runs only when debugLevel is above zero, so an unlisted dpi such as 480 is
		// returned as DENSITY_DEFAULT in debug mode but as 480 otherwise.
		if (GarmezaGlobals.debugLevel > 0) {
			switch (pixelDensity) {
			case DisplayMetrics.DENSITY_LOW:
				DebugLog("Device density is LDPI " + pixelDensity);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				DebugLog("Device density is MDPI " + pixelDensity);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				DebugLog("Device density is HDPI " + pixelDensity);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				DebugLog("Device density is XHDPI " + pixelDensity);
				break;
			default:
				pixelDensity = DisplayMetrics.DENSITY_DEFAULT;
				DebugLog("Device density is  " + pixelDensity);
				break;
			}
		}

		return pixelDensity;
	}

	public JSONObject getJsonRepresentation() {
		JSONObject device = new JSONObject();
		try {
			device.put("country", country);
			// With location enabled but no fix yet, getLocation() returns null; org.json's put
			// removes a key given null, so the payload then has no location entry at all rather
			// than the placeholder.
			if (location != null) {
				device.put("location", location.getLocation());
			} else {
				device.put("location", "-1.0,-1.0");
			}
			device.put("platform", platform);
			device.put("device", this.device);

			device.put("firmware", firmware);
			device.put("language", language);
			device.put("country", country);
			device.put("idfa", idfa);
			device.put("idfv", idfv);
			device.put("nativeSDKVersion", "2.2.20141111");
			// Width and height are whatever the last setDeviceDimensions() call saw, in the
			// constructor or in a getter.
			device.put("screenwidth", screenWidth);
			device.put("screenheight", screenHeight);
			device.put("screendpi", screenDpi);
			device.put("deviceDensity", deviceDensity);
		} catch (JSONException e) {
			Logs.e(TAG, "Device: getJsonRepresentation: json exception: " + e);
		}
		return device;
	}

	private void DebugLog(String string, java.lang.Object... args) {
		// Formatting is skipped entirely at debug level zero or below, so the arguments cost
		// nothing then.
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(string, args));
		}
	}

	public int getScreenOrientation() {
		return GarmezaManager.getApp().getResources().getConfiguration().orientation;
	}

	public int getOrientation() {

		int orientation = 0;

		Display display = ((WindowManager) GarmezaManager.getApp()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Infers the natural orientation from rotation plus current size. For example, a phone
		// showing 1080×1920 at ROTATION_0 is taller than wide, giving PORTRAIT; at ROTATION_180 it
		// gives REVERSE_PORTRAIT.
		int rotation = display.getRotation();

		int width = 0;
		int height = 0;

		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;

		// rotated by 0 or 180 degrees
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			if (width > height) {
				DebugLog("We have a tablet");
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				}
			} else {
				DebugLog("We have a phone");
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				}
			}
		} else {
			// At 90 or 270 degrees the size test is inverted: a phone at ROTATION_90 reports
			// 1920×1080 and maps to LANDSCAPE, while a taller-than-wide display at ROTATION_90
			// maps to REVERSE_PORTRAIT.
			if (width > height) {
				DebugLog("We have a phone");
				switch (rotation) {
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				}
			} else {
				DebugLog("We have a tablet");
				switch (rotation) {
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
			}
		}

		return orientation;
	}
}
