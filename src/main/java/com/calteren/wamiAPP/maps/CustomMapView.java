package com.calteren.wamiAPP.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.mapsforge.android.maps.MapView;

/**
 * The offline map with a layer on top for the markers' views and their balloons.
 */
public class CustomMapView extends MapView {

	private final RelativeLayout markerView;

	public CustomMapView(Context context) {
		this(context, null);
	}

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerView = new RelativeLayout(context);
		addView(markerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ViewGroup getMarkerView() {
		return markerView;
	}
}
