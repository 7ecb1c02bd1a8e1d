// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi):
// the last location and the updates come from the device's android.location.LocationManager (GPS
// and network providers), so a run sets the device's position there. Updates stop once the client
// that asked for them is disconnected.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    private final List<Forwarder> mForwarders = new ArrayList<Forwarder>();

    FusedLocationProviderApi() {
    }

    /** The newest last known location of the enabled providers, or null; without location permission it throws, as the service does. */
    public Location getLastLocation(GoogleApiClient client) {
        if (client.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && client.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        LocationManager locationManager = getLocationManager(client);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "getLastLocation without location permission");
            return null;
        }
        Log.i(TAG, "getLastLocation: " + best);
        return best;
    }

    /**
     * No check is made that the client is connected, unlike the service, which throws
     * IllegalStateException for an unconnected client.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = getLocationManager(client);
        if (locationManager == null) {
            return;
        }
        synchronized (mForwarders) {
            // A new request for the same listener replaces the earlier one; those of disconnected
            // clients are dropped.
            for (Forwarder forwarder : new ArrayList<Forwarder>(mForwarders)) {
                if (forwarder.mListener == listener || !forwarder.mClient.isConnected()) {
                    forwarder.Stop();
                }
            }
            Forwarder forwarder = new Forwarder(client, locationManager, listener);
            mForwarders.add(forwarder);
            List<String> providers = locationManager.getAllProviders();
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (providers.contains(provider)) {
                        // Unlike the service, the request's priority and interval are only logged,
                        // and every GPS and network update is forwarded with no minimum time or
                        // distance.
                        locationManager.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
                    }
                }
                Log.i(TAG, "requestLocationUpdates " + request);
            } catch (SecurityException e) {
                // The service throws SecurityException here, but this stub only logs and drops the
                // request.
                Log.w(TAG, "requestLocationUpdates without location permission");
                forwarder.Stop();
            }
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Passes the LocationManager's updates on while its client stays connected. */
    private class Forwarder implements android.location.LocationListener {
        private final GoogleApiClient mClient;
        private final LocationManager mLocationManager;
        private final LocationListener mListener;

        Forwarder(GoogleApiClient client, LocationManager locationManager, LocationListener listener) {
            mClient = client;
            mLocationManager = locationManager;
            mListener = listener;
        }

        void Stop() {
            mLocationManager.removeUpdates(this);
            synchronized (mForwarders) {
                mForwarders.remove(this);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!mClient.isConnected()) {
                Stop();
                return;
            }
            mListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
