/*
 * Hosts the search fragment and hands it the query of the launching intent. The fragment pushes
 * its results back through setResults, and getPointList returns that same list to whoever asks for
 * map points. The other map-manager calls do nothing, or answer false or 0, since this screen
 * holds no map view.
 */
package com.calteren.wamiAPP;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.calteren.wamiAPP.fragments.SearchFragment;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import org.mapsforge.android.models.AbsMapView;

/**
 * Search in the guide: the results of the "query" extra, grouped by root category. The screen
 * has no map of its own; a result on the map opens the offline map screen.
 */
public class SearchActivity extends ActionBarActivity implements SearchFragment.SearchFragmentInterface, OfflineMapManager {

	/**
	 * Null until the fragment first calls setResults.
	 */
	private ArrayList<ItemChildren> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		Utilities.configureActionBar(this, getString(R.string.search_hint));
		// The extra is absent when the screen is not opened by a search; the empty string stands
		// in so the fragment always gets a non-null query.
		String query = getIntent().getStringExtra(SearchManager.QUERY);
		// the fragment searches once the activity is created
		((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment))
				.loadFromQuerySearch(query == null ? "" : query);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setResults(ArrayList<ItemChildren> results) {
		this.results = results;
	}

	@Override
	public ArrayList<ItemChildren> getPointList() {
		return results;
	}

	@Override
	public void onMapClick(View view) {
	}

	@Override
	public boolean hasLinkedMarker() {
		return false;
	}

	@Override
	public void mapPointsChanged() {
	}

	@Override
	public boolean showMapIconOnActionBar() {
		return false;
	}

	/**
	 * 0 means no view id: there is no map view to register.
	 */
	@Override
	public int getMapViewId() {
		return 0;
	}

	@Override
	public void registerMapView(AbsMapView mapView) {
	}

	@Override
	public void onMapLoaded(AbsMapView mapView) {
	}

	/**
	 * Returns 0 because there is no map here to center.
	 */
	@Override
	public byte setMapCenter() {
		return 0;
	}

	@Override
	public void onMapCentered(AbsMapView mapView) {
	}
}
