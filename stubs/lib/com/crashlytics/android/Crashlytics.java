// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-report service: the user
// identifier is only logged.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "user identifier " + identifier);
    }
}
