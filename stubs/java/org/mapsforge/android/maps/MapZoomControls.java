package org.mapsforge.android.maps;

/** Stand-in for mapsforge's zoom controls: the allowed zoom range and whether they show. */
public class MapZoomControls {

    private byte zoomLevelMin = 0;
    private byte zoomLevelMax = 22;
    /**
     * Only a flag here: no zoom buttons are made or shown.
     */
    private boolean showMapZoomControls = true;

    public byte getZoomLevelMin() {
        return zoomLevelMin;
    }

    public void setZoomLevelMin(byte zoomLevelMin) {
        this.zoomLevelMin = zoomLevelMin;
    }

    public byte getZoomLevelMax() {
        return zoomLevelMax;
    }

    public void setZoomLevelMax(byte zoomLevelMax) {
        this.zoomLevelMax = zoomLevelMax;
    }

    public boolean isShowMapZoomControls() {
        return showMapZoomControls;
    }

    public void setShowMapZoomControls(boolean showMapZoomControls) {
        this.showMapZoomControls = showMapZoomControls;
    }
}
