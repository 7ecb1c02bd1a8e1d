// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker's image,
// here the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource of the image (stand-in accessor, for a run or test to tell pins apart). */
    public int getResourceId() {
        return mResourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource=0x" + Integer.toHexString(mResourceId) + "}";
    }
}
