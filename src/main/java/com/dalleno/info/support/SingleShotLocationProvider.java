/*
 * Asks Android for a single location fix and turns it into a plain latitude and longitude pair for
 * the caller. requestSingleUpdate picks a provider, registers a one-time listener on the main
 * looper, and returns at once. The callback runs later, on the main thread, only if a fix arrives.
 * GPSCoordinates is the value passed to that callback.
 */
package com.dalleno.info.support;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Gets one location fix and hands it over once, on the main thread.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * Uses the network provider when it is on, else GPS. Nothing is delivered while neither is on
     * or the location permission is missing.
     */
    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is preferred when enabled; otherwise GPS is tried.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // When GPS is also off the method returns silently and the callback is never called, so
        // callers must not block waiting for it.
        if (!locationManager.isProviderEnabled(provider)) {
            return;
        }
        try {
            // requestSingleUpdate delivers at most one fix and then drops the listener, so nothing
            // has to unregister it.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Only this method acts; provider status changes are ignored.
                    callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // A missing location permission is only logged; the callback is never called.
            Log.e("Location", "no location permission", e);
        }
    }

    public static class GPSCoordinates {
        public double latitude;
        public double longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            // Gives the "latitude,longitude" form the backend requires for a post's location, e.g.
            // 23.79 and 90.41 give "23.79,90.41".
            return latitude + "," + longitude;
        }
    }
}
