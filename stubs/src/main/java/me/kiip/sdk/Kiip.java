// Stand-in for the Kiip SDK (not served by any registry): only the members this project calls.
// No reward network is reachable here, so a session never brings a reward (no Poptart).
package me.kiip.sdk;

import android.os.Handler;
import android.os.Looper;

public class Kiip {

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    public interface OnContentListener {
        void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature);
    }

    private static Kiip instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnContentListener onContentListener;

    private Kiip() {
    }

    public static synchronized Kiip getInstance() {
        if (instance == null) {
            instance = new Kiip();
        }
        return instance;
    }

    /** Content is only handed out with a reward, so this listener is kept but never called here. */
    public void setOnContentListener(OnContentListener listener) {
        onContentListener = listener;
    }

    public void startSession(Callback callback) {
        finishWithoutReward(callback);
    }

    public void endSession(Callback callback) {
        finishWithoutReward(callback);
    }

    /** Reports, on the main thread, a finished request that brought no Poptart. */
    private void finishWithoutReward(final Callback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(Kiip.this, null);
            }
        });
    }
}
