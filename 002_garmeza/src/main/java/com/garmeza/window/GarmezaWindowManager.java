/*
 * Keeps the current GarmezaWindow and rebuilds it from stored per-orientation html and css.
 * Callers store the portrait and landscape pairs and set the activity.
 * prepareShowInAppNotification picks a pair by device orientation, and showInAppNotification
 * closes any current window and builds a new one on the main thread, either directly or through
 * runOnUiThread. The window registers itself back from its onCreate, and closeWindow dismisses,
 * kills and forgets it.
 */
package com.garmeza.window;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.garmeza.GarmezaManager;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;

/**
 * Holds at most one GarmezaWindow, plus the html and css for each orientation to rebuild it.
 */
public class GarmezaWindowManager {

    private final String TAG = "GarmezaWindowManager";
    /**
     * Checked only by prepareShowInAppNotification; showInAppNotification and showTestingHooks do
     * not look at it.
     */
    private boolean enabled = true;
	/**
	 * Set by setActivityContext or showTestingHooks; onConfigurationChanged acts only for this
	 * same activity, compared by reference.
	 */
	private Activity activityContext = null;
	private GarmezaWindow garmezaWindow = null;
    private String htmlPortraitStr = null;
    private String cssPortraitStr = null;
    private String htmlLandscapeStr = null;
    private String cssLandscapeStr = null;
    /**
     * Last combined string given to showTestingHooks, replayed on configuration change while the
     * test-banner flag is set.
     */
    private String htmlCssStr = null;

	public GarmezaWindowManager() {

	}

    public boolean isEnabled() {
        return enabled;
    }

    public void disableLWM() {
        enabled = false;
    }

    public void enableLWM() {
        enabled = true;
    }

	/**
	 * Rebuilds when there is no window or the current one is showing; an existing window that is
	 * hidden is left alone. With the test-banner flag on, the test string is replayed; otherwise
	 * the stored pair for the current orientation is shown.
	 */
	public void onConfigurationChanged(Activity activityContext){
        if (activityContext != this.activityContext) {
            Logs.e(TAG, "Garmeza IAN is not running under this banner ");
            return;
        }
		 DebugLog("Lootise window will be delivered according to the orientation changes");
		 if (garmezaWindow == null || garmezaWindow.isShowing()) {
			 if (GarmezaGlobals.getTestBanner()) {
				 Logs.e(TAG, "TEST IAN on configuration changes ");
				 showTestingHooks(activityContext, htmlCssStr);
			 } else {
					prepareShowInAppNotification();
			 }
		 } else {
			 Logs.e(TAG, "Garmeza IAN is not running,so ignore configuration changes ");
		 }
	}

    public void prepareShowInAppNotification() {
        if (!isEnabled()) {
            Logs.e(TAG, "GarmezaWindowManager: prepareShowInAppNotification LWM is disabled! So dont show IAN");
            return;
        }
        int orientation = GarmezaManager.getInstance().getGarmeza().getDevice().getOrientation();
        // Anything but the two portrait orientations is treated as landscape
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            DebugLog("HTML Landscape HTML\n %s", this.htmlLandscapeStr);
            DebugLog("HTML Landscape CSS \n %s", this.cssLandscapeStr);

            showInAppNotification(this.htmlLandscapeStr, this.cssLandscapeStr);
        } else {
            DebugLog("HTML Portrait HTML\n %s", this.htmlPortraitStr);
            DebugLog("HTML Portrait CSS \n %s", this.cssPortraitStr);

            showInAppNotification(this.htmlPortraitStr, this.cssPortraitStr);
        }
    }

	/**
	 * Also hands the activity to the web view manager, and getActivityContext returns that
	 * manager's value rather than this field.
	 */
	public void setActivityContext(Activity activityContext) {
		this.activityContext = activityContext;
		GarmezaManager.getInstance().getWebviewManager().setWebviewActivity(activityContext);
	}

    public Activity getActivityContext() {
        return GarmezaManager.getInstance().getWebviewManager().getWebviewActivity();
    }

	public void showTestingHooks(final Activity dialogActivity, final String htmlCss) {
        this.activityContext = dialogActivity;
        this.htmlCssStr = htmlCss;
		closeWindow();
		DebugLog("Testing Garmeza hook is gonna start");
		// Setting the flag makes later onConfigurationChanged calls replay htmlCss instead of the
		// stored pairs.
		GarmezaGlobals.setTestBanner(true);

        // -- start test banner )Used mainly in the debug mode)
        if(Looper.getMainLooper().equals(Looper.myLooper())) {
            garmezaWindow = new GarmezaWindow(activityContext, htmlCss);
            garmezaWindow.show();
        } else {
            DebugLog("GarmezaWindowManager: showWindow called from non ui thread: %s", Utilities.getThreadSignature());

            // garmezaWindow is assigned only when this runs, so until then it stays null after
            // closeWindow.
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logs.e(TAG, "GarmezaWindowManager: showWindow called from thread: " + Utilities.getThreadSignature());
                    closeWindow();
                    garmezaWindow = new GarmezaWindow(activityContext, htmlCss);
                    garmezaWindow.show();
                }
            });
        }
	}

	/**
	 * Called from GarmezaWindow.onCreate with the window being created.
	 */
	public void registerWindow(GarmezaWindow garmezaWindow){
        DebugLog("GarmezaWindowManager: registerWindow");
		this.garmezaWindow=garmezaWindow;
	}

    public void storePortraitParameters(String htmlStr, String cssStr) {
        this.htmlPortraitStr = htmlStr;
        this.cssPortraitStr = cssStr;
    }

    public void storeLandscapeParameters(String htmlStr, String cssStr) {
        this.htmlLandscapeStr = htmlStr;
        this.cssLandscapeStr = cssStr;
    }

	public void showInAppNotification(final String html, final String css) {
		// Only null is rejected; empty strings go on to the window constructor.
		if ((html==null)||(css==null)) {
			Logs.e(TAG, "Html or css is empty so in app hook wont be displayed");
            return;
  	    }

		closeWindow();
        //Display the Windows in the UI thread
        DebugLog("Garmeza hook is gonna start");

        if(Looper.getMainLooper().equals(Looper.myLooper())) {
            garmezaWindow = new GarmezaWindow(activityContext, html, css);
            garmezaWindow.show();
        } else {
            DebugLog("GarmezaWindowManager: showWindow called from non ui thread: %s", Utilities.getThreadSignature());

            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugLog("GarmezaWindowManager: showWindow called from thread: %s", Utilities.getThreadSignature());

                    closeWindow();
                    garmezaWindow = new GarmezaWindow(activityContext, html, css);
                    garmezaWindow.show();
                }
            });
        }
	}

	public void startAnimation() {
		if(this.garmezaWindow==null) {
			Logs.e(TAG, "Garmeza hook is not running, So no point in running animation!");
			return;
		}
		garmezaWindow.startAnimation();
	}

    /**
     * Dismisses before killme, so killme's own isShowing check finds the window already hidden;
     * the field is cleared in every case.
     */
    public void closeWindow(){
        {
            if (garmezaWindow != null) {
                if (garmezaWindow.isShowing())
                    garmezaWindow.dismiss();
                garmezaWindow.killme();
                DebugLog("killed garmeza window");
            }
        }
        garmezaWindow = null;
    }

    /**
     * Uses its own threshold, debugLevel above 1, separate from the window's debugRenderLevel.
     */
    private void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 1) {
			Logs.v(TAG, String.format(format, args));
		}
	}
}
