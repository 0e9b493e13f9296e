/*
 * Stand-in for Google Play services' LocationRequest: holds the interval that LocationClient
 * hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The network provider has one accuracy, so the priority changes nothing here. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
