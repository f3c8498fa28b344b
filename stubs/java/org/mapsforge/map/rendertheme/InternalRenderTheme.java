package org.mapsforge.map.rendertheme;

/** Stand-in for the fork's built-in render themes; the stand-in map view draws no map. */
public enum InternalRenderTheme {
    OSMARENDER, MAPBOX
}
