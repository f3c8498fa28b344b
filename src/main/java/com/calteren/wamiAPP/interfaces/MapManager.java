package com.calteren.wamiAPP.interfaces;

import android.view.View;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

/**
 * Host of a map: it gives the points to draw and hears the clicks on the map.
 */
public interface MapManager {

	void onMapClick(View view);

	boolean hasLinkedMarker();

	ArrayList<ItemChildren> getPointList();

	void mapPointsChanged();

	boolean showMapIconOnActionBar();
}
