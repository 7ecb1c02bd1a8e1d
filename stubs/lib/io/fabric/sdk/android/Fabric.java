// Stand-in for Fabric (io.fabric.sdk.android.Fabric), a crash-report service: starting it is only
// logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric sInstance = null;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }
}
