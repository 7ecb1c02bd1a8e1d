// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): the application context, taken from the
// platform, since the real SDK starts itself from a manifest provider that is not created here.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.e("FacebookSdk", "no application context", e);
            return null;
        }
    }
}
