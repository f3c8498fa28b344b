package com.calteren.wamiAPP;

import android.os.Bundle;

import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;

/**
 * The offline map of the places in the "points" extra, under the "title" extra; a single place
 * opens with its balloon.
 */
public class OfflineCustomMapActivity extends CustomMapActivity implements OfflineMapManager {

	private ArrayList<ItemChildren> points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		points = getIntent().getParcelableArrayListExtra(POINTS);
		super.onCreate(savedInstanceState);
		Utilities.configureActionBar(this, getIntent().getStringExtra("title"));
	}

	@Override
	public ArrayList<ItemChildren> getPointList() {
		return points;
	}

	@Override
	public boolean hasLinkedMarker() {
		return points != null && points.size() == 1;
	}

	@Override
	public void mapPointsChanged() {
		OfflineMapFragment map = (OfflineMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		if (map != null)
			map.notifyMapDataChanged();
	}

	@Override
	public int getMapViewId() {
		return 0;
	}

	@Override
	public void registerMapView(AbsMapView mapView) {
		mapView.setMapFile(Utilities.createFileFromInputStream(this,
				getResources().openRawResource(((General) getApplication()).getMapResource())));
		mapView.setRenderTheme(InternalRenderTheme.MAPBOX);
		mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);
		mapView.setClickable(true);
		MapZoomControls controls = mapView.getMapZoomControls();
		controls.setZoomLevelMin((byte) 11);
		controls.setZoomLevelMax((byte) 21);
		mapView.setBuiltInZoomControls(true);
	}

	@Override
	public void onMapLoaded(AbsMapView mapView) {
	}

	@Override
	public byte setMapCenter() {
		return 0;
	}

	@Override
	public void onMapCentered(AbsMapView mapView) {
		mapView.getMapViewPosition().setZoomLevel((byte) 17);
	}
}
