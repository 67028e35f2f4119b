// Stand-in for Google's LatLngBounds (Maps SDK) for local runs and tests.
package com.google.android.gms.maps.model;

/**
 * A rectangle given by its south-west and north-east corners. It only holds the two corners.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
