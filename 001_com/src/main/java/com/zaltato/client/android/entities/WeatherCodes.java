package com.zaltato.client.android.entities;

import java.util.List;

/**
 * The parsed weather condition table, in the order of the XML file.
 */
public class WeatherCodes {

	private List<WeatherCondition> conditions;

	public WeatherCodes() {

	}

	public List<WeatherCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<WeatherCondition> conditions) {
		this.conditions = conditions;
	}
}
