// Stand-in for Google Maps (com.google.android.gms.maps.Projection): turns a point of the map view
// into a latitude and longitude, from the camera at the time it was taken. Web Mercator: the world
// is 256 density-independent pixels wide at zoom 0 and doubles with each zoom level; the camera
// target sits in the middle of the map's padded area.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double mTargetX;
    private final double mTargetY;
    private final double mWorldSize;
    private final float mCenterX;
    private final float mCenterY;

    Projection(LatLng target, float zoom, float density, int width, int height, int[] padding) {
        mWorldSize = WorldSize(zoom, density);
        mTargetX = MercatorX(target) * mWorldSize;
        mTargetY = MercatorY(target) * mWorldSize;
        mCenterX = padding[0] + (width - padding[0] - padding[2]) / 2f;
        mCenterY = padding[1] + (height - padding[1] - padding[3]) / 2f;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (mTargetX + (point.x - mCenterX)) / mWorldSize;
        double y = (mTargetY + (point.y - mCenterY)) / mWorldSize;
        return FromMercator(x, y);
    }

    static double WorldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** 0 at longitude -180, 1 at +180. */
    static double MercatorX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0;
    }

    /** 0 at the top of the world (about 85 degrees north), 1 at the bottom. */
    static double MercatorY(LatLng latLng) {
        double latitude = Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude));
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static LatLng FromMercator(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }
}
