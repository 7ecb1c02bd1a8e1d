// Stand-in for Google Maps (com.google.android.gms.maps.UiSettings): the map's on-screen controls,
// only recorded, since the stand-in map draws none.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled = false;
    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{zoomControls=" + mZoomControlsEnabled + ", mapToolbar=" + mMapToolbarEnabled + "}";
    }
}
