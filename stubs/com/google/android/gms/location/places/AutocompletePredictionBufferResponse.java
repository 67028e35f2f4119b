// Stand-in for Google's AutocompletePredictionBufferResponse (Places SDK) for local runs and tests.
package com.google.android.gms.location.places;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The predictions returned by GeoDataClient.getAutocompletePredictions, in the server's order.
 */
public class AutocompletePredictionBufferResponse implements Iterable<AutocompletePrediction> {
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return Collections.unmodifiableList(predictions).iterator();
    }

    /** Nothing to free in the stand-in; kept so callers can release the buffer as they must. */
    public void release() {
    }
}
