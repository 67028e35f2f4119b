// Stand-in for Google's OnMapReadyCallback (Maps SDK) for local runs and tests.
package com.google.android.gms.maps;

/**
 * Receives the map of a SupportMapFragment once it can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
