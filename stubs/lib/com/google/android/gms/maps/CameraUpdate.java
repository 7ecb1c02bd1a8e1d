// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate): a camera move, either to a
// point at a zoom or to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;
    final LatLngBounds mBounds;
    final int mBoundsPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int boundsPadding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mBoundsPadding = boundsPadding;
    }
}
