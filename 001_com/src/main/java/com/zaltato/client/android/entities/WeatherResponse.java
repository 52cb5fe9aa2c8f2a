package com.zaltato.client.android.entities;

/**
 * The current weather at one place: the weather service's condition code, the condition text
 * looked up for that code, and the temperature in degrees Fahrenheit, all as text.
 */
public class WeatherResponse {

	private String code;
	private String condition;
	private String temperature;

	public WeatherResponse() {

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
}
