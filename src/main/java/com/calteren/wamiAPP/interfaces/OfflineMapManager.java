package com.calteren.wamiAPP.interfaces;

import org.mapsforge.android.models.AbsMapView;

/**
 * Host of an offline (mapsforge) map: it sets up each map view the map fragment creates and hears
 * when the map is loaded and centred.
 */
public interface OfflineMapManager extends MapManager {

	int getMapViewId();

	void registerMapView(AbsMapView mapView);

	void onMapLoaded(AbsMapView mapView);

	/**
	 * 0 lets the map fragment centre the map on its points.
	 */
	byte setMapCenter();

	void onMapCentered(AbsMapView mapView);
}
