package com.zaltato.client.android.entities;

/**
 * One entry of the weather condition table (assets/weatherConditionCodes.xml): the numeric code
 * the weather service reports, its text and the names of its day and night icons. All values are
 * kept as the text read from the XML.
 */
public class WeatherCondition {

	private String code;
	private String description;
	private String day_icon;
	private String night_icon;

	public WeatherCondition() {

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDay_icon(String day_icon) {
		this.day_icon = day_icon;
	}

	public void setNight_icon(String night_icon) {
		this.night_icon = night_icon;
	}
}
