// Stand-in for the MediaBrix SDK (not served by any registry): only the members this project calls.
package com.mediabrix.android.api;

public interface IAdEventsListener {
    void onStarted(String target);

    void onAdReady(String target);

    void onAdUnavailable(String target);

    void onAdRewardConfirmation(String target);

    void onAdClosed(String target);
}
