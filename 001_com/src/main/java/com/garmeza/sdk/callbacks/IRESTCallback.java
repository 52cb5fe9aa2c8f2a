package com.garmeza.sdk.callbacks;

import com.garmeza.sdk.netutil.RestResult;

/**
 * Receives the result of a REST*Task once the request has finished.
 */
public interface IRESTCallback {
	public void restResult(RestResult result);
}
