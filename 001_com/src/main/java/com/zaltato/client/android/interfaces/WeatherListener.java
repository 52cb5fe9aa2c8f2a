/*
 * Callback that hands a received weather response to the implementer.
 */
package com.zaltato.client.android.interfaces;

import com.zaltato.client.android.entities.WeatherResponse;

public interface WeatherListener {
	public void weatherDetailRecieved(WeatherResponse weatherResponse);
}
