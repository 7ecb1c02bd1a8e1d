// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap): a map that draws nothing but
// keeps its markers, camera, padding, map type and listeners. Camera moves take effect at once and
// their camera-change callbacks, like the loaded callback, are posted to the main looper. The
// projection is worked out from the camera and the map view's size (see Projection).
package com.google.android.gms.maps;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final String TAG = "GoogleMap";
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapFragment mFragment;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private final int[] mPadding = new int[4];
    private Marker mInfoWindowMarker = null;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = MIN_ZOOM;
    private int mMapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter mInfoWindowAdapter = null;
    private OnMapLoadedCallback mOnMapLoadedCallback = null;
    private OnCameraChangeListener mOnCameraChangeListener = null;

    GoogleMap(MapFragment fragment) {
        mFragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        // The real map throws IllegalArgumentException for a marker without a position, but this
        // stub only logs it and adds the marker anyway.
        if (options.getPosition() == null) {
            Log.w(TAG, "addMarker without a position");
        }
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
    }

    public void moveCamera(CameraUpdate update) {
        ApplyCameraUpdate(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // No animation: the camera is at its end at once.
        ApplyCameraUpdate(update);
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * This is empty because camera moves here end at once, whereas the real map cancels a running
     * animation.
     */
    public void stopAnimation() {
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** The callback runs once, posted, as the map is ready by the time it is handed over. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnMapLoadedCallback == callback) {
                    mOnMapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public Projection getProjection() {
        int[] size = GetViewSize();
        return new Projection(mTarget, mZoom, GetDensity(), size[0], size[1], mPadding.clone());
    }

    /** Stand-in accessor: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    /** Stand-in accessor: the marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /** Stand-in glue for Marker.showInfoWindow: one window at a time, drawn by the adapter. */
    public void setInfoWindowMarker(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        mInfoWindowMarker = marker;
        // The adapter's views are asked for but discarded, since this map draws nothing.
        if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null) {
            mInfoWindowAdapter.getInfoContents(marker);
        }
    }

    private void ApplyCameraUpdate(CameraUpdate update) {
        LatLng target;
        float zoom;
        if (update.mBounds != null) {
            // Before layout this falls back to the display's size, whereas the real map throws
            // IllegalStateException for a bounds update on a map whose size is zero.
            int[] size = GetViewSize();
            float density = GetDensity();
            int padding = update.mBoundsPadding;
            double width = Math.max(1, size[0] - mPadding[0] - mPadding[2] - 2 * padding);
            double height = Math.max(1, size[1] - mPadding[1] - mPadding[3] - 2 * padding);
            double west = Projection.MercatorX(update.mBounds.southwest);
            double east = Projection.MercatorX(update.mBounds.northeast);
            double north = Projection.MercatorY(update.mBounds.northeast);
            double south = Projection.MercatorY(update.mBounds.southwest);
            double zoomX = east > west ? Log2(width / (256.0 * density * (east - west))) : MAX_ZOOM;
            double zoomY = south > north ? Log2(height / (256.0 * density * (south - north))) : MAX_ZOOM;
            zoom = (float) Math.min(zoomX, zoomY);
            target = Projection.FromMercator((west + east) / 2, (north + south) / 2);
        } else {
            target = update.mTarget;
            zoom = update.mZoom;
        }
        if (target == null) {
            Log.w(TAG, "camera update without a target: the camera stays at " + mTarget);
            target = mTarget;
        }
        mTarget = target;
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));

        final CameraPosition position = getCameraPosition();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    private static double Log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    /** The map view's size; the display's before the view is laid out. */
    private int[] GetViewSize() {
        View view = mFragment.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        DisplayMetrics metrics = GetResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private float GetDensity() {
        return GetResources().getDisplayMetrics().density;
    }

    private Resources GetResources() {
        Activity activity = mFragment.getActivity();
        return activity != null ? activity.getResources() : Resources.getSystem();
    }
}
