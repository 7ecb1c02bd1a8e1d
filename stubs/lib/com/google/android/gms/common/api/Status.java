// Stand-in for Google Play services (com.google.android.gms.common.api.Status): a status code and,
// when the user must change a setting, its resolution. The location settings resolution opens the
// system's location source settings for result.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status implements Result {

    // Same value as LocationSettingsStatusCodes.RESOLUTION_REQUIRED.
    private static final int RESOLUTION_REQUIRED = 6;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    private boolean hasResolution() {
        return mStatusCode == RESOLUTION_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
