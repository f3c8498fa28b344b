package com.calteren.wamiAPP.weather;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads Yahoo's weather.forecast answer (format=xml). The parser is not namespace aware, so the
 * elements keep their "yweather:" prefix.
 */
public class YahooWeatherHelper {

	/**
	 * The city's weather, or null when the answer holds no city (an unknown WOEID).
	 */
	public static YahooWeatherCity parserYahooWeatherInfo(Document doc) {
		Element location = first(doc, "yweather:location");
		Element condition = first(doc, "yweather:condition");
		if (location == null || condition == null)
			return null;
		YahooWeatherCity city = new YahooWeatherCity();
		city.city = location.getAttribute("city");
		city.region = location.getAttribute("region");
		city.country = location.getAttribute("country");
		Element units = first(doc, "yweather:units");
		city.temperatureUnit = units == null ? "" : units.getAttribute("temperature");
		city.temperature = condition.getAttribute("temp");
		city.conditionText = condition.getAttribute("text");
		city.conditionCode = code(condition);
		NodeList forecasts = doc.getElementsByTagName("yweather:forecast");
		for (int i = 0; i < forecasts.getLength(); i++) {
			Element f = (Element) forecasts.item(i);
			YahooWeatherCity.Forecast forecast = new YahooWeatherCity.Forecast();
			forecast.day = f.getAttribute("day");
			forecast.date = f.getAttribute("date");
			forecast.low = f.getAttribute("low");
			forecast.high = f.getAttribute("high");
			forecast.text = f.getAttribute("text");
			forecast.code = code(f);
			city.forecasts.add(forecast);
		}
		return city;
	}

	private static Element first(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	/**
	 * 3200, Yahoo's "not available", when the code is missing.
	 */
	private static int code(Element e) {
		try {
			return Integer.parseInt(e.getAttribute("code"));
		} catch (NumberFormatException ex) {
			return 3200;
		}
	}
}
