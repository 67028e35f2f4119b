// Stand-in for Google's Places (Places SDK) for local runs and tests.
package com.google.android.gms.location.places;

import android.content.Context;

/**
 * Entry point of the Places API.
 */
public final class Places {

    private Places() {
    }

    /** Returns a new client. The context and options are not used; the app passes null options. */
    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient();
    }
}
