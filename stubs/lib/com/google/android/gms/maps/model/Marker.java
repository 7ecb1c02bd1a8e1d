// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a pin on a GoogleMap. Its
// info window is shown through the map (one at a time, drawn by the map's InfoWindowAdapter).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private final boolean mVisible;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
        mVisible = options.isVisible();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The marker's image (stand-in accessor). */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void showInfoWindow() {
        mMap.setInfoWindowMarker(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    @Override
    public String toString() {
        return "Marker{title=" + mTitle + ", position=" + mPosition + ", icon=" + mIcon + "}";
    }
}
