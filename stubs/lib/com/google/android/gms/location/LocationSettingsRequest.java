// Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsRequest):
// the location requests whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {

    public static final class Builder {
        private final List<LocationRequest> mRequests = new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mRequests);
        }
    }

    private final List<LocationRequest> mRequests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        mRequests = new ArrayList<LocationRequest>(requests);
    }

    @Override
    public String toString() {
        return "LocationSettingsRequest" + mRequests;
    }
}
