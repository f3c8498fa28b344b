package com.calteren.wamiAPP.weather;

/**
 * A city of app_weathers.json, named by its Yahoo WOEID.
 */
public class WeatherCityJson {

	private String name;
	private String city_id;

	public String getCityId() {
		return city_id;
	}

	@Override
	public String toString() {
		return "WeatherCityJson [name=" + name + ", city_id=" + city_id + "]";
	}
}
