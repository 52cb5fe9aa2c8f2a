/*
 * Gathers facts about the running device from the app context held by the engine and reports them
 * as a JSON object or a map. The constructor fills placeholder defaults and reads the screen size
 * and density at once. build() must then be called to replace the defaults with the model, OS
 * release, locale, ANDROID_ID and Wi-Fi MAC address, because the getters and both representations
 * return only what has been stored so far. Screen width and height are re-read on each getter
 * call, while orientation is worked out fresh from the current display rotation.
 */
package com.garmeza.sdk.device;

import android.annotation.SuppressLint;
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

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @cond
 */

public class Device {

	public static final String TAG = "GarmezaDevice";
	private String platform; // Platform type as android
	private String device;
	private String firmware;
	private String language;
	private String country;
	/**
	 * Holds the ANDROID_ID once build() has run; empty before that.
	 */
	private String idfa;
	/**
	 * Holds the Wi-Fi MAC address once build() has run; empty before that.
	 */
	private String idfv;
	private GarmezaEngine garmezaEngine;
	/**
	 * Pixel size of the default display; both stay 0 where Display.getSize is not called, below
	 * Honeycomb.
	 */
	private int screenWidth;
	private int screenHeight;
	private float deviceDensity;
	private int screenDpi;

	final String PLATFORM_DEFAULT = "Android";
	final String COUNTRY_DEFAULT = "US";
	final String LANGUAGE_DEFAULT = "English";

	public Device(GarmezaEngine engine) {
		this.garmezaEngine = engine;
		// Defaults
		this.platform = PLATFORM_DEFAULT;
		this.device = "";
		this.firmware = "";
		this.language = LANGUAGE_DEFAULT;
		this.country = COUNTRY_DEFAULT;
		this.idfa = "";
		this.idfv = "";
		// This must come after garmezaEngine is assigned, because it reads the app from it.
		setDeviceDimensions();
		// Density values are read once here and never refreshed, unlike width and height.
		this.screenDpi = garmezaEngine.getApp().getResources()
				.getDisplayMetrics().densityDpi;
		this.deviceDensity = garmezaEngine.getApp().getResources()
				.getDisplayMetrics().density;
	}

	private void DebugLog(String fmt, Object... s) {
		if (GarmezaGlobals.debugLevel > 0)
			Logs.v(TAG, String.format(fmt, s));
	}

	/**
	 * Rounds the display density to a bucket: 1.1 becomes 1.0, 1.3 becomes 1.5 and 3.0 becomes
	 * 2.0, while values at or below 0.75 come back unchanged.
	 */
	private float calculateDensity() {
		Context lApp = garmezaEngine.getApp();
		float density = lApp.getResources().getDisplayMetrics().density;
		float newdensityToSend = density;
		if ((density > 0.75) && (density <= 1.0)) {
			newdensityToSend = 1.0F;
		} else if ((density > 1.0) && (density <= 1.25)) {
			newdensityToSend = 1.0F;
		} else if ((density > 1.25) && (density <= 1.5)) {
			newdensityToSend = 1.5F;
		} else if ((density > 1.7) && (density <= 2.0)) {
			newdensityToSend = 2.0F;
		}else if (density >2.0){
			newdensityToSend = 2.0F;
		}
		return newdensityToSend;
	}

	private int calculateScreenDensity() {
		Context lApp = garmezaEngine.getApp();
		int density = lApp.getResources().getDisplayMetrics().densityDpi;
		// Replaces screenDpi with densityDpi times the density scale, so 320 with a scale of 2.0
		// gives 640.
		screenDpi = (int) (density * lApp.getResources().getDisplayMetrics().density);
        DebugLog("Device: Device densityDPI is %d ", density);
	    DebugLog("Device: Device density is  %f", lApp.getResources().getDisplayMetrics().density);
        DebugLog("Device: Screen DPi %d ", screenDpi);

		if(GarmezaGlobals.debugLevel > 0){
		    switch (density) {
		        case DisplayMetrics.DENSITY_HIGH:
		            DebugLog("Device density is HDPI " + density);
		            break;
		        case DisplayMetrics.DENSITY_MEDIUM:
		            DebugLog("Device density is MDPI " + density);
		            break;
		        case DisplayMetrics.DENSITY_LOW:
		            DebugLog("Device density is LDPI " + density);
		            break;
		        case DisplayMetrics.DENSITY_XHIGH:
		            DebugLog("Device density is XHDPI " + density);
		            break;
		        default:
		            density = DisplayMetrics.DENSITY_MEDIUM;
		            DebugLog("Device density is  " + density);
		    }
		}
		return density;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setDeviceDimensions() {
		WindowManager wm = (WindowManager) garmezaEngine.getApp()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Display.getSize exists only from Honeycomb on; on older systems the point stays at 0,0.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			display.getSize(size);
		}
		screenWidth = size.x;
		screenHeight = size.y;
	}

	/**
	 * The flag is only logged; nothing here reads location.
	 */
	public void build(boolean locationSvcEnabled) {
		DebugLog("Device: build: locationSvcEnabled: %s",
				String.valueOf(locationSvcEnabled));
		this.device = android.os.Build.MODEL;
		this.firmware = android.os.Build.VERSION.RELEASE;
		// Language comes from the JVM default locale but country from the resources' configuration
		// locale, so the two can come from different locales.
		this.language = Locale.getDefault().getLanguage();
		this.country = garmezaEngine.getApp().getResources()
				.getConfiguration().locale.getCountry();
		// ANDROID_ID is used as the device identifier
		this.idfa = Settings.Secure.getString(garmezaEngine.getApp()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		WifiManager mManager = (WifiManager) garmezaEngine.getApp()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mManager.getConnectionInfo();
		this.idfv = mWifiInfo.getMacAddress();

	}

	public String getCountry() {
		return country;
	}

	public String getDevice() {
		return device;
	}

	public float getDeviceDensity() {
		return deviceDensity;
	}

	public String getFirmware() {
		return firmware;
	}

	/**
	 * Carries the SDK version plus the platform and locale fields, but leaves out the identifiers
	 * and screen values that the JSON form includes.
	 */
	public HashMap<String, Object> getHashMapRepresentation() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sdk_version", "4.20150515_1800");
		map.put("platform", this.platform);
		map.put("device", this.device);
		map.put("firmware", this.firmware);
		map.put("language", this.language);
		map.put("country", this.country);
		return map;
	}

	public String getIdfa() {
		return idfa;
	}

	public String getIdfv() {
		return idfv;
	}

	public JSONObject getJsonRepresentation() {
		JSONObject json = new JSONObject();
		// A JSONException is logged and the object built so far is returned, so callers can get
		// fewer keys.
		try {
			json.put("country", this.country);
			json.put("platform", this.platform);
			json.put("device", this.device);
			json.put("firmware", this.firmware);
			json.put("language", this.language);
			json.put("country", this.country);
			json.put("idfa", this.idfa);
			json.put("idfv", this.idfv);
			json.put("nativeSDKVersion", "4.20150515_1800");
			json.put("screenwidth", this.screenWidth);
			json.put("screenheight", this.screenHeight);
			json.put("screendpi", this.screenDpi);
			json.put("deviceDensity",this.deviceDensity);
		} catch (JSONException e) {
			Logs.e(TAG, "Device: getJsonRepresentation: json exception: "
					+ e);
		}
		return json;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Always returns an empty string; no location is gathered here.
	 */
	public String getLocation() {
		return "";
	}

	/**
	 * Maps the current rotation and the display's pixel size to an ActivityInfo orientation
	 * constant. A display wider than tall at ROTATION_0 is treated as naturally landscape:
	 * rotation 0 at 1920x1080 gives LANDSCAPE, while rotation 90 at 1080x1920 gives
	 * REVERSE_PORTRAIT.
	 */
	public int getOrientation() {
		WindowManager wm = (WindowManager) garmezaEngine.getApp().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			display.getSize(size);
		}
		int orientation;
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			if (size.x > size.y) {
				DebugLog("We have a tablet");
				if (rotation == Surface.ROTATION_0) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
			} else {
				DebugLog("We have a phone");
				if (rotation == Surface.ROTATION_0) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
			}
		} else {
			if (size.x > size.y) {
				DebugLog("We have a phone");
				if (rotation == Surface.ROTATION_90) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
			} else {
				DebugLog("We have a tablet");
				if (rotation == Surface.ROTATION_90) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}
		}
		return orientation;
	}

	public String getPlatform() {
		return platform;
	}

	public int getScreenDpi() {
		return screenDpi;
	}

	/**
	 * Re-reads the display size first, so the value follows rotation changes.
	 */
	public int getScreenHeight() {
		setDeviceDimensions();
		return screenHeight;
	}

	/**
	 * Returns a Configuration orientation value, unlike getOrientation, which returns ActivityInfo
	 * constants.
	 */
	public int getScreenOrientation() {
		return garmezaEngine.getApp().getResources().getConfiguration().orientation;
	}

	public int getScreenWidth() {
		setDeviceDimensions();
		return screenWidth;
	}
}
/** @endcond */
