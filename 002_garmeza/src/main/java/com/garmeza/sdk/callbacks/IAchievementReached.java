/*
 * Callbacks for the bar expanding and closing, success, failure, and notification data passed as a
 * string.
 */
package com.garmeza.sdk.callbacks;

public interface IAchievementReached {
    public void onGarmezaBarExpanded();
    public void onGarmezaSuccess();
    public void onGarmezaFailed();
    public void onGarmezaBarClosed();
    public void onNotificationData(String data);
}
