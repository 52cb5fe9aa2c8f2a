package com.garmeza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IGetSessionTokens;
import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Static entry point. Every method except setLogLevel forwards to GarmezaManager inside a try
 * block, so an exception from the SDK is logged and swallowed and never reaches the host app.
 */
public class Garmeza {
	
	
	/**
	 * DEFAULT turns location services and the in-game hook window back on; every other value
	 * changes only the one setting it names, in GarmezaEngine.setConfiguration. The lint
	 * suppression covers toLowerCase() using the default locale.
	 */
	@SuppressLint("DefaultLocale")
    public enum GARMEZA_CONFIGURATION {
		DEFAULT,
		ENABLE_GPS,
		ENABLE_IN_GAME_HOOK_WINDOW,
		DISABLE_GPS,
		DISABLE_IN_GAME_HOOK_WINDOW;

		@Override
	    public String toString() {
	        String s = super.toString();
	        // Keeps the first character and lower-cases the rest, underscores included, so
	        // ENABLE_GPS prints as "Enable_gps".
	        return s.substring(0, 1) + s.substring(1).toLowerCase();
	    }
	}
	
	private static final String TAG = "Garmeza Library";
	
	/* Window position */
    public static final String DEFAULT_POSITION 		= "default";
    public static final String TOP_LEFT_POSITION 		= "topLeft";
    public static final String TOP_RIGHT_POSITION 		= "topRight";
    public static final String BOTTOM_LEFT_POSITION 	= "bottomLeft";
    public static final String BOTTOM_RIGHT_POSITION 	= "bottomRight";
    public static final String CENTER_LEFT_POSITION 	= "centerLeft";
    public static final String CENTER_RIGHT_POSITION 	= "centerRight";
	
    /* Screen rendering options */
    public static final int RENDER_PORTRAIT  = 1;
    public static final int RENDER_LANDSCAPE = 2;
    public static final int RENDER_DEFAULT   = 4;
    
	
	/**
	 * Init Garmeza Module.
	 * 
	 * @param app
	 * The application instance.
	 * @param key
	 * The application key.
	 * @param cb
	 * Callback informed about the initialization.
	 */
	public static void init(Application app, String key, IInitializationCallback cb) {
		try {
			GarmezaManager.init(app, key, cb);
			// Reached only when GarmezaManager.init returns without throwing.
			DebugLog("Garmeza has been registered successfully !");
		} catch (Exception e) {
			Logs.e(TAG, "init:Some Unexpected exception during init()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Init Garmeza Module without an initialization callback.
	 * 
	 * @param app
	 * The application instance.
	 * @param key
	 * The application key.
	 */
	public static void init(Application app, String key) {
		try {
			// Same as the three-argument init with a null callback.
			GarmezaManager.init(app, key, null);
			DebugLog("Garmeza has been registered successfully !");
		} catch (Exception e) {
			Logs.e(TAG, "init:Some Unexpected exception during init()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Set log levels for Garmeza.
	 * 
	 * @param level
	 * One of GarmezaGlobals.GARMEZA_LOGGING_LEVEL values.
	 */
	public static void setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL level) {
		// There is no try block here, so an exception from GarmezaManager.setLogLevel reaches the
		// caller.
		GarmezaManager.setLogLevel(level);
	}
	
    /**
     * This method will return whether Garmeza is running or not.
     * 
     * @return <b>true</b> if Garmeza is running, <b>false</b> otherwise or on error. 
     */
    public static boolean isRunning() {
    	// Stays false if GarmezaManager throws, so an error reads the same as not running.
    	boolean isRunning = false;
    	try {
    		isRunning = GarmezaManager.isRunning();
    	} catch (Exception e) {
			Logs.e(TAG, "isRunning:Some Unexpected exception during isRunning()");
			e.printStackTrace();
		}
    	return isRunning;
    }
	

	
	/**
	 * Report a reached achievement with a notification location and a callback.
	 * 
	 * @param activity
	 * The current activity.
	 */
	public static void AchievementReached(Activity activity, String identifier, String location, final IAchievementReached cbHandler) {
		try {
			GarmezaManager.AchievementReached(activity, identifier, location, cbHandler);
		} catch (Exception e) {
			Logs.e(TAG, "ARwithCb:Some Unexpected exception during AchievementReached()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Report a reached achievement.
	 * 
	 * @param activity
	 * The current activity.
	 */
	public static void AchievementReached(Activity activity, String identifier) {
		try {
			GarmezaManager.AchievementReached(activity, identifier);
		} catch (Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception during AchievementReached()");
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Just send the current activity to this function to inform garmeza to change the
	 * garmeza window sizes.
	 * @param activity
	 */
	public static void onConfigurationChanged(Activity activity) {
		try {
			GarmezaManager.onConfigurationChanged(activity);
		} catch (Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception during onConfigurationChanged()");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 
	 * Send the user's email address to Garmeza so he can get garmeza
	 * account.
	 * @param emailId
	 */
	public static void registerUserEmail(String emailId) {
		try {
			GarmezaManager.registerUserEmail(emailId);
		} catch (Exception e) {
			Logs.e(TAG, "registerUserEmail: Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Request the session tokens; the result is delivered to the given callback.
	 */
	public static void getSessionTokens(final IGetSessionTokens cbhandler) {
		try {
			GarmezaManager.getSessionTokens(cbhandler);
		} catch (Exception e) {
			Logs.e(TAG, "getSessionTokens: Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Show the webview.
	 * 
	 * @param activity
	 * The current activity.
	 */
	public static void showWebView(Activity activity) {
		try {
			GarmezaManager.showWebView(activity);
		} catch (Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Show the Garmeza button.
	 * 
	 * @param activity
	 * The current activity.
	 */
	public static void showGarmezaButton(Activity activity) {
		try {
			GarmezaManager.showGarmezaButton(activity);
		} catch (Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Hide the Garmeza button.
	 * 
	 * @param activity
	 * The current activity.
	 */
	public static void hideGarmezaButton(Activity activity) {
		try {
			GarmezaManager.hideGarmezaButton(activity);
		} catch (Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * call this method inside on destroy.
	 */
	public static void onDestroy() {
		try {
			GarmezaManager.onDestroy();
		} catch (Exception e) {
			Logs.e(TAG, "ondestroy:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Set the screen rendering.
	 * This will make the native windows to be always in the
	 * given rendering.
	 * 
	 * Values are RENDER_PORTRAIT, RENDER_LANDSCAPE and RENDER_DEFAULT.
	 */
	public static void setRenderingMode(int value) {
		try {
			GarmezaManager.setRenderingMode(value);
		} catch (Exception e) {
			Logs.e(TAG, "rendering:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * set Configurations to Garmeza module.
	 * 
	 * @param configuration
	 */
	public static void setConfiguration(GARMEZA_CONFIGURATION configuration) {
		try {
			GarmezaManager.setConfiguration(configuration);
		} catch (Exception e) {
			Logs.e(TAG, "rendering:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * msg is a format string even when no params are given, so a literal percent sign in it must
	 * be written as %%. Nothing is formatted unless debugLevel is above zero.
	 */
	private static void DebugLog(String msg, Object... params) {
		if(GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg, params));
		}
	}
	
}
