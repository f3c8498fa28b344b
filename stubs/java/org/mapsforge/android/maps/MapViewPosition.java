package org.mapsforge.android.maps;

import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.util.MercatorProjection;

/** Stand-in for mapsforge's MapViewPosition: the centre and zoom level of a map view. */
public class MapViewPosition {

    private final AbsMapView mapView;
    private final MapZoomControls zoomControls;
    private GeoPoint center = new GeoPoint(0, 0);
    private byte zoomLevel = 14;

    public MapViewPosition(AbsMapView mapView, MapZoomControls zoomControls) {
        this.mapView = mapView;
        this.zoomControls = zoomControls;
    }

    public synchronized GeoPoint getCenter() {
        return center;
    }

    public synchronized byte getZoomLevel() {
        return zoomLevel;
    }

    public void setCenter(GeoPoint center) {
        synchronized (this) {
            this.center = center;
        }
        mapView.redrawOverlays();
    }

    public void setZoomLevel(byte zoomLevel) {
        synchronized (this) {
            this.zoomLevel = (byte) Math.max(zoomControls.getZoomLevelMin(), Math.min(zoomControls.getZoomLevelMax(), zoomLevel));
        }
        mapView.redrawOverlays();
    }

    /** Moves the map by the given pixels, so the centre moves the opposite way. */
    public void moveCenter(float moveHorizontal, float moveVertical) {
        synchronized (this) {
            double x = MercatorProjection.longitudeToPixelX(center.longitude, zoomLevel) - moveHorizontal;
            double y = MercatorProjection.latitudeToPixelY(center.latitude, zoomLevel) - moveVertical;
            center = new GeoPoint(MercatorProjection.pixelYToLatitude(y, zoomLevel), MercatorProjection.pixelXToLongitude(x, zoomLevel));
        }
        mapView.redrawOverlays();
    }
}
