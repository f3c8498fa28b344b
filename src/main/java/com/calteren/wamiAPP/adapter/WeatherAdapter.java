/*
 * Fills each row from a YahooWeatherCity, inflating the row layout passed in or reusing a recycled
 * row. Up to five forecast days are shown on a phone and up to three on a tablet, one per line.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.weather.YahooWeatherCity;

import java.util.ArrayList;

/**
 * A city's weather per row: name, current condition and temperature, and the next days' lows and
 * highs (fewer days on a tablet's horizontal strip).
 */
public class WeatherAdapter extends ArrayAdapter<YahooWeatherCity> {

	private final int resource;
	private final boolean isTablet;

	public WeatherAdapter(Context context, int resource, ArrayList<YahooWeatherCity> cities, boolean isTablet) {
		super(context, resource, cities);
		this.resource = resource;
		this.isTablet = isTablet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field of the row is set again below.
		View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		YahooWeatherCity city = getItem(position);
		((TextView) v.findViewById(R.id.weather_city)).setText(city.city);
		((TextView) v.findViewById(R.id.weather_condition)).setText(city.conditionText);
		((TextView) v.findViewById(R.id.weather_temperature)).setText(city.temperature + "\u00b0" + city.temperatureUnit);
		StringBuilder forecast = new StringBuilder();
		// The smaller of the available days and the limit. Four forecasts show four lines on a
		// phone and three on a tablet.
		int days = Math.min(city.forecasts.size(), isTablet ? 3 : 5);
		for (int i = 0; i < days; i++) {
			YahooWeatherCity.Forecast f = city.forecasts.get(i);
			if (i > 0)
				forecast.append("\n");
			// Each line reads "day: low° / high° text".
			forecast.append(f.day).append(": ").append(f.low).append("\u00b0 / ").append(f.high).append("\u00b0 ").append(f.text);
		}
		((TextView) v.findViewById(R.id.weather_forecast)).setText(forecast);
		return v;
	}
}
