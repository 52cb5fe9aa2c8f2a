// Stand-in for Google+ sign-in from play-services-plus (not served by any registry): only the
// members this project calls. Nobody signs in here: connect never connects, it reports a
// connection failure (sign-in required, with no resolution) on the main thread.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {

    public static class Builder {

        private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            this.failedListener = failedListener;
        }

        public Builder setAccountName(String accountName) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(failedListener);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
    private boolean connecting;

    private PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect before this runs cancels the attempt.
                if (!connecting) {
                    return;
                }
                connecting = false;
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    public void disconnect() {
        connecting = false;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** No account is signed in. */
    public String getAccountName() {
        return null;
    }

    /** No one is signed in. */
    public Person getCurrentPerson() {
        return null;
    }

    public void clearDefaultAccount() {
    }
}
