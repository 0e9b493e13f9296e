/*
 * Stand-in for Google Play services' ConnectionResult (a device service, whose LocationClient
 * generation is not served): only the members the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
