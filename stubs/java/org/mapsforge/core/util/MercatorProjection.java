package org.mapsforge.core.util;

/** Stand-in for mapsforge's MercatorProjection: spherical Mercator on 256-pixel tiles. */
public final class MercatorProjection {

    public static final int TILE_SIZE = 256;

    private MercatorProjection() {
    }

    public static long getMapSize(byte zoomLevel) {
        return (long) TILE_SIZE << zoomLevel;
    }

    public static double longitudeToPixelX(double longitude, byte zoomLevel) {
        return (longitude + 180) / 360 * getMapSize(zoomLevel);
    }

    public static double latitudeToPixelY(double latitude, byte zoomLevel) {
        double sinLatitude = Math.sin(Math.toRadians(latitude));
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
        return y * getMapSize(zoomLevel);
    }

    public static double pixelXToLongitude(double pixelX, byte zoomLevel) {
        return 360 * (pixelX / getMapSize(zoomLevel) - 0.5);
    }

    public static double pixelYToLatitude(double pixelY, byte zoomLevel) {
        double y = 0.5 - pixelY / getMapSize(zoomLevel);
        return 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
    }
}
