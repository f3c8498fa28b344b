/*
 * Shows the weather list fragment, with the optional "itemChildren" extra setting the action bar's
 * title and color. The fragment is looked up once in onCreate. onStart then downloads only when it
 * holds no data yet, so coming back to the screen does not fetch again. A tapped city opens a
 * dialog with its forecast.
 */
package com.calteren.wamiAPP;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.fragments.WeatherListFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;
import com.calteren.wamiAPP.weather.YahooWeatherCity;

/**
 * The weather of the guide's cities; a city shows its forecast.
 */
public class WeatherActivity extends ActionBarActivity implements WeatherListFragment.OnWeatherCityClickListener {

	private WeatherListFragment weather;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_activity);
		ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
		// Without the extra the title falls back to the generic weather string and the bar keeps
		// its default color.
		Utilities.configureActionBar(this, ic != null ? ic.getTitle() : getString(R.string.weather));
		if (ic != null)
			Utilities.setActionBarColor(getSupportActionBar(), ic.getColor());
		weather = (WeatherListFragment) getSupportFragmentManager().findFragmentById(R.id.weather_list_fragment);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment keeps its data across stop and start, so it downloads only on the first
		// start or after an earlier attempt left it empty.
		if (!weather.hasWeatherData())
			weather.downloadWeather();
	}

	@Override
	public void onWeatherCityClick(YahooWeatherCity city) {
		if (city == null)
			return;
		// Builds one line per forecast day as "day date: text, low° / high°". trim() drops the
		// newline after the last line.
		StringBuilder forecast = new StringBuilder();
		for (YahooWeatherCity.Forecast f : city.forecasts)
			forecast.append(f.day).append(' ').append(f.date).append(": ").append(f.text).append(", ")
					.append(f.low).append("\u00b0 / ").append(f.high).append('\u00b0').append('\n');
		new AlertDialog.Builder(this).setTitle(city.city).setMessage(forecast.toString().trim())
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
