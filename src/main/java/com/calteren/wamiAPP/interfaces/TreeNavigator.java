package com.calteren.wamiAPP.interfaces;

import android.widget.AbsListView;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

import org.mapsforge.core.model.GeoPoint;

/**
 * Host of a walk through the category tree: the route is the stack of category ids from the root
 * to the level shown.
 */
public interface TreeNavigator {

	boolean isEmptied();

	TreeNavigator getNavigator();

	boolean addToRoute(Integer child);

	boolean setRoute(ArrayList<Integer> route);

	ArrayList<Integer> getRoute();

	boolean removeAll();

	Integer removeFromRoute(int index);

	boolean removeFromRoute(Integer child);

	int getCurrentPosition();

	boolean pop();

	void onListChanged();

	void onListSetup(AbsListView listView);

	void openMapAndFocusMarker(GeoPoint geoPoint, ItemChildren itemChildren);

	boolean getIsFavourite();
}
