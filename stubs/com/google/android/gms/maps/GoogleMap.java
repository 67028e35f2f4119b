// Stand-in for Google's GoogleMap (Maps SDK) for local runs and tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing. It keeps the markers added to it and the last camera move, so that
 * tests can read what the app did. Only SupportMapFragment creates it.
 */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    /** Until the first moveCamera, the camera points at 0,0 with zoom 0. */
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0f);

    GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = CameraPosition.fromLatLngZoom(update.target, update.zoom);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The markers added so far, oldest first. This accessor is the stand-in's own (Google's map has
     * no such method); it lets tests see what the app put on the map.
     */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
