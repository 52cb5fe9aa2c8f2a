/*
 * Runs on its own thread and destroys the WebviewManager once no webview event has been seen for
 * more than 15 seconds. WebviewManager starts it, pushes the deadline back with resetTimeout on
 * each JS response, suspends it while the webview is displayed, and stops it with finishMonitor on
 * destroy. The timeout is checked once a second, and the teardown itself is posted to the main
 * thread through an AsyncTask.
 */
package com.garmeza.webview;

import android.os.AsyncTask;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;

/**
 * Timeout monitor for webview responses
 */
public class WebviewMonitor implements Runnable {

    private final String TAG = WebviewMonitor.class.getName();

    private WebviewManager wvm = null;
    /**
     * These fields are static, so every instance shares the timestamp and flags, and constructing
     * a monitor resets them for all instances.
     */
    private static long lastEventTimeMs = 0;
    private static volatile boolean suspended = false, finished = false;

    public WebviewMonitor() {
        lastEventTimeMs = System.currentTimeMillis();

        suspended = false;
        finished = false;
        DebugLog("WebviewMonitor:");
    }

    public void setWebviewManager(WebviewManager wvm) {
        this.wvm = wvm;
    }

    public void resetTimeout() {
        lastEventTimeMs = System.currentTimeMillis();
    }

    public void suspendMonitor() {
        DebugLog("WebviewMonitor: suspendMonitor");
        suspended = true;
    }

    /**
     * Restarts the timer on resume, so time spent suspended does not count toward the timeout.
     */
    public void resumeMonitor() {
        DebugLog("WebviewMonitor: resumeMonitor");
        lastEventTimeMs = System.currentTimeMillis();
        suspended = false;
    }

    public void finishMonitor() {
        DebugLog("WebviewMonitor: finishMonitor");
        lastEventTimeMs = System.currentTimeMillis();
        finished = true;
    }

    @Override
    public void run() {
        while (!Thread.interrupted() && !finished) {
            try {
                if (!suspended) {
                    long currentTimeMs = System.currentTimeMillis();
                    long diffMs = (currentTimeMs - lastEventTimeMs);
                    long diffSec = diffMs / 1000;

                    // Whole seconds: 15999 ms gives 15 and does not trip, while 16000 ms gives 16
                    // and does, so with one-second polling the teardown comes roughly 16 to 17 s
                    // after the last event.
                    boolean exceeded = diffSec > 15L;

                    if (exceeded) {
                        DebugLog("WebviewMonitor: timeout after %d seconds", diffSec);

                        // Set before destroying, so the loop exits after its sleep and the destroy
                        // is posted only once.
                        finished = true;

                        if (wvm != null) {
                            destroyWebViewManager();
                        }
                    }
                }

                Thread.sleep(1000); // Check every 1sec
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception ie) {
                Logs.e(TAG, "WebviewMonitor: run exception " + ie.getMessage());

                ie.printStackTrace();
            }
        }
    }

    private void destroyWebViewManager() {
        // Destroys the manager on the main thread
        class DestroyWebviewManagerTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... thisID) {
                // No background work is done; the task exists only so that onPostExecute runs
                // wvm.destroy on the main thread.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                DebugLog("WebviewMonitor: destroyWebViewManager(inner): " + Utilities.getThreadSignature());
                wvm.destroy();
            }
        }

        new DestroyWebviewManagerTask().execute("");
    }

    private void DebugLog(String msg, Object... args) {
        // Debug logs only if global debug enabled
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
