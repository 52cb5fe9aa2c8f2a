package com.garmeza.callbacks.model;

/**
 * Receives the value a web app JavaScript function returned, already unquoted.
 */
public interface IGarmezaWebappResponse {
	public void onResponse(String response);
}
