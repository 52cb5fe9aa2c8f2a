package com.garmeza.sdk.callbacks;

/**
 * Result of the SDK initialization. Both SDKs take it in their init(Application, String,
 * IInitializationCallback).
 */
public interface IInitializationCallback {
    public void onInitSuccess();
    public void onInitFailure();
}
