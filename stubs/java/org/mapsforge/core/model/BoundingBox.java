package org.mapsforge.core.model;

/** Stand-in for mapsforge's BoundingBox: the area a map view shows. */
public class BoundingBox {

    public final double minLatitude;
    public final double minLongitude;
    public final double maxLatitude;
    public final double maxLongitude;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
    }

    public boolean contains(GeoPoint point) {
        return point.latitude >= minLatitude && point.latitude <= maxLatitude
                && point.longitude >= minLongitude && point.longitude <= maxLongitude;
    }
}
