// Stand-in for Google Play services' ConnectionResult: the status code of Play services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
