// Stand-in for Google's PlacesOptions (Places SDK) for local runs and tests.
package com.google.android.gms.location.places;

/**
 * Options for Places.getGeoDataClient. The app passes null, so the stand-in has no options and
 * no way to build any.
 */
public final class PlacesOptions {

    private PlacesOptions() {
    }
}
