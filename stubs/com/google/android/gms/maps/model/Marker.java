// Stand-in for Google's Marker (Maps SDK) for local runs and tests.
package com.google.android.gms.maps.model;

/**
 * A marker that has been added to a map. It keeps the position and title of its options.
 */
public final class Marker {
    private final LatLng position;
    private final String title;

    /** Built by the stand-in GoogleMap's addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
