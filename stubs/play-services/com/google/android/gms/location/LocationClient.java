/*
 * Stand-in for Google Play services' LocationClient (a device service, whose LocationClient
 * generation is not served): it hands on to Android's LocationManager, network provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final LocationManager manager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // failedListener is ignored here, so onConnectionFailed never comes, unlike Play services,
        // which reports failed connections to it.
        this.callbacks = callbacks;
    }

    /** Connects, then calls onConnected on the main thread. */
    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                callbacks.onConnected(null);
            }
        });
    }

    /** Disconnects: a pending onConnected is dropped and the remaining updates are removed. */
    public void disconnect() {
        connected = false;
        for (android.location.LocationListener forward : listeners.values()) {
            manager.removeUpdates(forward);
        }
        listeners.clear();
    }

    public Location getLastLocation() {
        // Reads only the network provider's last fix, whereas Play services returns the best
        // recent fix across providers.
        return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        android.location.LocationListener forward = listener::onLocationChanged;
        listeners.put(listener, forward);
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0f, forward,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }
}
