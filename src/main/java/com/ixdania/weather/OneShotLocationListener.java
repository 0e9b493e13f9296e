/*
 * Passes the first location fix to the activity's nearest-region loader, then unregisters from the
 * activity's location client so that no later fix arrives.
 */
package com.ixdania.weather;

import android.location.Location;

class OneShotLocationListener implements com.google.android.gms.location.LocationListener {

    final MainActivity activity;

    OneShotLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location startingLocation) {
        activity.loadNearestRegion(startingLocation);
        activity.locationClient.removeLocationUpdates(this);
    }
}
