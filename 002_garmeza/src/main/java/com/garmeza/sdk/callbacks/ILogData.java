package com.garmeza.sdk.callbacks;

/**
 * Receives every message that Logs writes to its buffer (see Logs.setLogCallback).
 */
public interface ILogData {
    public void onLogEvent(String logMessage);
}
