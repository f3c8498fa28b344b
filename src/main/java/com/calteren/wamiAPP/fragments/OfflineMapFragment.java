package com.calteren.wamiAPP.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.MapManager;
import com.calteren.wamiAPP.interfaces.NavigationOfflineMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.maps.CustomMapView;
import com.calteren.wamiAPP.maps.CustomMarker;
import com.calteren.wamiAPP.maps.Snippet;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.GeoPoint;

import settings.General;

/**
 * The offline map of a screen: the host (a MapManager) gives the points, drawn as markers with a
 * balloon each; an OfflineMapManager host also sets the map up. The map starts on the city and, when the host
 * leaves the centre to it, moves to the first point.
 */
public class OfflineMapFragment extends Fragment implements NavigationOfflineMapControls {

	private static final byte CITY_ZOOM = 14;
	private CustomMapView mapView;

	private MapManager mapHost() {
		return (MapManager) getActivity();
	}

	/**
	 * The host's offline map callbacks, when it has them.
	 */
	private OfflineMapManager getOfflineHost() {
		return getActivity() instanceof OfflineMapManager ? (OfflineMapManager) getActivity() : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		General general = (General) getActivity().getApplication();
		mapView = new CustomMapView(getActivity());
		if (getOfflineHost() != null)
			getOfflineHost().registerMapView(mapView);
		mapView.getMapViewPosition().setZoomLevel(CITY_ZOOM);
		mapView.getMapViewPosition().setCenter(new GeoPoint(general.getDefaultLatitude(), general.getDefaultLongitude()));
		if (getOfflineHost() != null)
			getOfflineHost().onMapLoaded(mapView);
		return mapView;
	}

	/**
	 * The points are read once the host has finished its own creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		notifyMapDataChanged();
	}

	@Override
	public AbsMapView getMapView() {
		return mapView;
	}

	@Override
	public View.OnClickListener getMapListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapHost().onMapClick(v);
			}
		};
	}

	/**
	 * Coming back to the screen, the markers that its launches flushed are drawn again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mapView.getOverlays().isEmpty()) {
			drawMarkers();
			mapView.redrawOverlays();
		}
	}

	/**
	 * Draws a marker for each point that has a position.
	 */
	@Override
	public void notifyMapDataChanged() {
		if (mapView == null || getActivity() == null)
			return;
		GeoPoint first = drawMarkers();
		if (first != null && (getOfflineHost() == null || getOfflineHost().setMapCenter() == 0)) {
			mapView.getMapViewPosition().setCenter(first);
			if (getOfflineHost() != null)
				getOfflineHost().onMapCentered(mapView);
		}
		mapView.redrawOverlays();
		// a linked point opens its balloon once its marker is placed, as each drawing of the markers closes it
		if (first != null && mapHost().hasLinkedMarker()) {
			final GeoPoint linked = first;
			mapView.getMarkerView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if (((ViewGroup) v).getChildCount() == 0)
						return;
					v.removeOnLayoutChangeListener(this);
					v.post(new Runnable() {
						@Override
						public void run() {
							mapView.tap(linked);
						}
					});
				}
			});
		}
	}

	/**
	 * Puts a marker on the map for each point that has a position, and gives the first of them.
	 */
	private GeoPoint drawMarkers() {
		flushMap();
		ArrayList<ItemChildren> points = mapHost().getPointList();
		GeoPoint first = null;
		if (points != null) {
			for (ItemChildren ic : points) {
				if (!ic.hasPosition())
					continue;
				GeoPoint point = new GeoPoint(ic.getExtraFields().getLatitudine(), ic.getExtraFields().getLongitudine());
				if (first == null)
					first = point;
				mapView.getOverlays().add(new CustomMarker(getActivity(), mapView, point, markerOf(ic), new Snippet(ic)));
			}
		}
		return first;
	}

	private Drawable markerOf(ItemChildren ic) {
		Bitmap marker = ic.hasMarkerImage() ? Utilities.retrieveMarker(getActivity(), ic.getMarkerImage()) : null;
		Drawable drawable = marker != null ? new BitmapDrawable(getResources(), marker)
				: getResources().getDrawable(R.drawable.marker_default);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	/**
	 * Removes every marker and balloon.
	 */
	public void flushMap() {
		if (mapView == null)
			return;
		for (Overlay overlay : mapView.getOverlays())
			if (overlay instanceof CustomMarker)
				((CustomMarker) overlay).destroy();
		mapView.getOverlays().clear();
		mapView.getMarkerView().removeAllViews();
	}
}
