// Stand-in for Google Play services location (com.google.android.gms.location.LocationListener):
// receives the fused provider's location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
