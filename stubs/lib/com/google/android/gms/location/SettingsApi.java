// Stand-in for Google Play services location (com.google.android.gms.location.SettingsApi): the
// location settings are satisfied when the device's LocationManager has the GPS or the network
// provider on; otherwise the user is asked to turn one on (Status.startResolutionForResult).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    private static final String TAG = "SettingsApi";

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        int statusCode = enabled ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        Log.i(TAG, "checkLocationSettings " + request + ": status " + statusCode);
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(statusCode)));
    }
}
