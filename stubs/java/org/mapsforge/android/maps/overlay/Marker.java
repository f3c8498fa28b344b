package org.mapsforge.android.maps.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

/**
 * Stand-in for the fork's Marker, a view group holding one drawable at one position: it draws
 * the drawable with its bottom centre on the position and passes taps to {@link #notifyTap}.
 */
public class Marker extends ViewGroup implements Overlay {

    private final GeoPoint geoPoint;
    private final Drawable drawable;

    public Marker(Context context, GeoPoint geoPoint, Drawable drawable) {
        super(context);
        this.geoPoint = geoPoint;
        this.drawable = drawable;
    }

    @Override
    public synchronized boolean draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point canvasPosition) {
        if (geoPoint == null || drawable == null) {
            return false;
        }
        int x = (int) (MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel) - canvasPosition.x);
        int y = (int) (MercatorProjection.latitudeToPixelY(geoPoint.latitude, zoomLevel) - canvasPosition.y);
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        drawable.setBounds(x - w / 2, y - h, x + w / 2, y);
        drawable.draw(canvas);
        return true;
    }

    @Override
    public boolean onTap(GeoPoint tapPoint, MapView mapView) {
        notifyTap(tapPoint);
        return tapPoint.equals(geoPoint);
    }

    /** Called for every tap on the map; subclasses decide whether it hit them. */
    public void notifyTap(GeoPoint tapPoint) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
