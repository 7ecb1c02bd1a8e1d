// Stand-in for Google Play services push messaging (com.google.android.gms.gcm.GoogleCloudMessaging):
// the scope of a push registration token.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
