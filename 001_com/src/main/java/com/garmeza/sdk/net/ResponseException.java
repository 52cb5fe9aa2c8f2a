package com.garmeza.sdk.net;

/**
 * Checked exception declared by the RestClient.do* requests.
 */
public class ResponseException extends Exception {
}
