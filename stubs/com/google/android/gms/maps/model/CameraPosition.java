// Stand-in for Google's CameraPosition (Maps SDK) for local runs and tests.
package com.google.android.gms.maps.model;

/**
 * Where the map's camera points and how far it is zoomed in.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
