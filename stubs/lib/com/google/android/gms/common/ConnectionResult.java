// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): the outcome
// of a services check or a connection.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
