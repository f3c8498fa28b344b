package com.calteren.wamiAPP.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather of one city as Yahoo gives it: the current condition and the forecast of the next
 * days, temperatures in the unit asked for.
 */
public class YahooWeatherCity {

	/**
	 * The forecast of one day.
	 */
	public static class Forecast {
		public String day;
		public String date;
		public String low;
		public String high;
		public String text;
		public int code;
	}

	public String city;
	public String region;
	public String country;
	public String temperatureUnit;
	public String temperature;
	public String conditionText;
	public int conditionCode;
	public List<Forecast> forecasts = new ArrayList<Forecast>();

	@Override
	public String toString() {
		return "YahooWeatherCity [city=" + city + ", temperature=" + temperature + temperatureUnit + ", condition="
				+ conditionText + ", forecasts=" + forecasts.size() + "]";
	}
}
