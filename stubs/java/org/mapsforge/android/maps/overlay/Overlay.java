package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;

/** Stand-in for the fork's overlay: drawn with the visible area, told about taps. */
public interface Overlay {

    boolean draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point canvasPosition);

    boolean onTap(GeoPoint geoPoint, MapView mapView);
}
