package org.mapsforge.core.model;

/** Stand-in for mapsforge's Point: a position in pixels. */
public class Point {

    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
