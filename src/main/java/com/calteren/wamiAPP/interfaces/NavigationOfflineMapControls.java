package com.calteren.wamiAPP.interfaces;

import org.mapsforge.android.models.AbsMapView;

/**
 * An offline (mapsforge) map shown behind a list.
 */
public interface NavigationOfflineMapControls extends NavigationMapControls {

	AbsMapView getMapView();
}
