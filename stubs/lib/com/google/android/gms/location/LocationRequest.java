// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest):
// the accuracy and rate asked of the fused provider.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority = PRIORITY_HIGH_ACCURACY;
    private long mInterval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest[priority " + mPriority + ", interval " + mInterval + " ms]";
    }
}
