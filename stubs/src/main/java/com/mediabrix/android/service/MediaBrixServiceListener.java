// Stand-in for the MediaBrix SDK (not served by any registry): only the members this project calls.
package com.mediabrix.android.service;

import com.mediabrix.android.service.mdos.network.AdController;

import java.util.HashMap;

public interface MediaBrixServiceListener {
    void onServiceStarted();

    void onServiceStopped();

    void onDeviceInitialized();

    void onControllerCreated(AdController controller);

    void onAdDidLoad(AdController controller);

    void onAdDidFail(AdController controller);

    void onAdClosed(AdController controller, boolean rewardReceived, HashMap<String, String> mbrixVars);

    void onError(int errorCode, String message);
}
