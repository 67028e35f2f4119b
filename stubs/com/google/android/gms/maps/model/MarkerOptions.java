// Stand-in for Google's MarkerOptions (Maps SDK) for local runs and tests.
package com.google.android.gms.maps.model;

/**
 * What a marker should look like before it is added to a map. The setters return this for
 * chaining.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
