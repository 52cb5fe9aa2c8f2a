/*
 * Shows the shared GarmezaWebView full screen inside a vertical LinearLayout and ties it to this
 * activity's lifecycle. onCreate fetches the webview from GarmezaManager, adds it to the layout
 * and registers the activity with the manager. onResume resumes the webview through WebviewManager
 * and re-renders it, and onPause pauses it. onDestroy either destroys the webview or only detaches
 * it, chosen by a global flag, so a detached webview can be shown again later. Back first walks
 * the webview's history, and several extra key codes are remapped to D-pad directions.
 */
package com.garmeza.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.garmeza.GarmezaManager;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class WebviewActivity extends Activity {
    private static final String TAG = "WebviewActivity";
    LinearLayout layout;
    GarmezaWebView webview;
    /**
     * Both fields are resolved when the activity object is constructed, before onCreate, so
     * GarmezaManager's instance and its engine must already exist by then.
     */
    GarmezaManager lm = GarmezaManager.getInstance();

    WebviewManager wm = lm.getGarmeza().getWebviewManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog("WebviewActivity: onCreate");
        super.onCreate(savedInstanceState);

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        // requestFeature has to run before setContentView below, because Android rejects window
        // features requested after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        webview = null;
        DebugLog("WebviewActivity created with webview ");

        // Without a running manager there is no webview to show, so the activity closes itself;
        // the isFinishing check avoids calling finish a second time.
        if (!GarmezaManager.isRunning()) {
            // Second verification to see if we are running
            Logs.e(TAG, "Garmeza is not running. No way it can happen, display for user to restart the app and return");
            if(!this.isFinishing()){
                this.finish();
            }
            return;
        }

        try {
            webview = lm.getWebview();

            if (webview != null) {
                layout.addView(webview);
            } else {
                Logs.e(TAG, "WebviewActivity: webview is uninitialized!");

                // finish() does not end onCreate here: the empty layout is still set as content
                // and the activity still registers itself with the manager below.
                this.finish(); // avoids running with a null webview
            }

            setContentView(layout);
        } catch (Exception e) {
            Logs.e(TAG, "Webview NULL Exception");
            e.printStackTrace();
        }

        lm.saveWebviewActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is kept across this change, so the engine re-renders the webview into this
        // same activity.
        lm.getGarmeza().renderWebviewWith(this);
    }

    /**
     * Fetches the webview from GarmezaManager again if onCreate ended without one, then asks the
     * engine to render into this activity; a failing lookup is only logged.
     */
    private void display() {
        if (webview == null) {
            Logs.e(TAG, "Webview NULL");
            try {
                webview = lm.getWebview();
            } catch (Exception e) {
                Logs.e(TAG, "Webview NULL Exception");
                e.printStackTrace();
            }
        }

        lm.getGarmeza().renderWebviewWith(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog("WebviewActivity: onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    public void onRetoreInstanceState(Bundle savedState) {
        DebugLog("WebviewActivity: onRetoreInstanceState");
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onPause() {
        super.onPause();
        wm.onPause();
        DebugLog("WebviewActivity: onPause");
    }

    @Override
    public void onResume() {
        DebugLog("WebviewActivity: onResume");
        super.onResume();
        wm.onResume();
        display();
    }

    @Override
    public void onDestroy() {
        DebugLog("WebviewActivity: onDestroy");
        DebugLog("WebviewActivity: onDestroy: layout children: %d", layout.getChildCount());

        // In detach mode the webview outlives the activity: it is hidden and removed from its
        // parent, and the layout is emptied so the webview can be added to a later activity;
        // otherwise the whole webview is destroyed.
        if (!GarmezaGlobals.webview_activity_detach_mode) {
            lm.destroyWebview();
        } else {
            lm.detachWebview();
            layout.removeAllViews();
        }

        super.onDestroy();

        DebugLog("WebviewActivity: onDestroy: layout children: %d", layout.getChildCount());
        DebugLog("WebviewActivity: onDestroy completed");
    }

    @Override
    public void onBackPressed() {
        DebugLog("WebviewActivity: onBackPressed");

        // Back steps through the webview's page history first; only when there is none does the
        // engine close the webview activity and this activity finish.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            lm.getGarmeza().closeWebviewActivity();
            super.onBackPressed();
            finish();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog("Web KEY: %d", keyCode);
        int action = 0;
        boolean ret = false;

        // Each case pairs a numeric key code with a D-pad code, and both become that D-pad
        // direction; any other key keeps action at 0 and is passed on unchanged.
        switch (keyCode) {
            case (50):
            case (KeyEvent.KEYCODE_DPAD_UP): {
                action = KeyEvent.KEYCODE_DPAD_UP;
                break;
            }

            case (83):
            case (KeyEvent.KEYCODE_DPAD_DOWN): {
                action = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            }

            case (81):
            case (KeyEvent.KEYCODE_DPAD_LEFT): {
                action = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            }

            case (69):
            case (KeyEvent.KEYCODE_DPAD_RIGHT): {
                action = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            }
        }

        if (action != 0) { // Remap the key to a D-pad direction
            // The replacement event carries only ACTION_DOWN and the new code, so the original
            // key's timing, repeat count and meta state are not passed on.
            event = new KeyEvent(KeyEvent.ACTION_DOWN, action);
            DebugLog("action key %d", event.getKeyCode());
            ret = super.onKeyDown(action, event);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // ---------- Global debug ----------
    private void DebugLog(String msg, Object... args) {
        // Debug logs only if global debug enabled
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
