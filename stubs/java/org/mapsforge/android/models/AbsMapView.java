package org.mapsforge.android.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.MapViewPosition;
import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's mapsforge fork (not served): a map renderer is not rebuilt, so this view
 * paints a plain background, keeps the map file, position, zoom and overlays, and hands its
 * visible area to the overlays with real Mercator math whenever the position or size changes.
 */
public abstract class AbsMapView extends FrameLayout {

    private final MapZoomControls mapZoomControls = new MapZoomControls();
    private final MapViewPosition mapViewPosition = new MapViewPosition(this, mapZoomControls);
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private File mapFile;
    private InternalRenderTheme renderTheme;
    private float textScale = 1;
    private boolean builtInZoomControls;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            drawOverlays();
        }
    };

    public AbsMapView(Context context) {
        this(context, null);
    }

    public AbsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(236, 232, 222));
    }

    /**
     * Only stores the file and redraws the overlays; no map data is read from it.
     */
    public void setMapFile(File mapFile) {
        this.mapFile = mapFile;
        redrawOverlays();
    }

    public File getMapFile() {
        return mapFile;
    }

    /**
     * Kept only for the getter, since no rendering here uses the theme; the same holds for the
     * text scale and the built-in zoom controls.
     */
    public void setRenderTheme(InternalRenderTheme renderTheme) {
        this.renderTheme = renderTheme;
    }

    public InternalRenderTheme getRenderTheme() {
        return renderTheme;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public float getTextScale() {
        return textScale;
    }

    public MapZoomControls getMapZoomControls() {
        return mapZoomControls;
    }

    public void setBuiltInZoomControls(boolean builtInZoomControls) {
        this.builtInZoomControls = builtInZoomControls;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public MapViewPosition getMapViewPosition() {
        return mapViewPosition;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** The top-left corner of the view, in map pixels at the current zoom. */
    public Point getCanvasPosition() {
        byte zoom = mapViewPosition.getZoomLevel();
        GeoPoint center = mapViewPosition.getCenter();
        return new Point(MercatorProjection.longitudeToPixelX(center.longitude, zoom) - getWidth() / 2.0,
                MercatorProjection.latitudeToPixelY(center.latitude, zoom) - getHeight() / 2.0);
    }

    public GeoPoint fromPixels(float x, float y) {
        byte zoom = mapViewPosition.getZoomLevel();
        Point origin = getCanvasPosition();
        return new GeoPoint(MercatorProjection.pixelYToLatitude(origin.y + y, zoom),
                MercatorProjection.pixelXToLongitude(origin.x + x, zoom));
    }

    public BoundingBox getBoundingBox() {
        GeoPoint topLeft = fromPixels(0, 0);
        GeoPoint bottomRight = fromPixels(getWidth(), getHeight());
        return new BoundingBox(bottomRight.latitude, topLeft.longitude, topLeft.latitude, bottomRight.longitude);
    }

    /** Asks every overlay to place itself again, after the current event. */
    public void redrawOverlays() {
        removeCallbacks(redraw);
        post(redraw);
    }

    private void drawOverlays() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        BoundingBox box = getBoundingBox();
        Point origin = getCanvasPosition();
        // This canvas has no bitmap, so overlays are placed on the map but nothing they draw
        // appears on screen.
        Canvas canvas = new Canvas();
        for (Overlay overlay : overlays) {
            overlay.draw(box, mapViewPosition.getZoomLevel(), canvas, origin);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        redrawOverlays();
    }

    /** Tells every overlay about a tap at the given point. */
    public void tap(GeoPoint point) {
        for (Overlay overlay : overlays) {
            overlay.onTap(point, (MapView) this);
        }
    }
}
