// Stand-in for Google's GeoDataClient (Places SDK) for local runs and tests.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Asks a Places web service for autocomplete predictions:
 * GET {base}/autocomplete/json?input={query}, where base is the system property
 * dalleno.places.base (read on every request) or Google's Places API address.
 * A network error, an HTTP status other than 200, unreadable JSON or a status other than OK or
 * ZERO_RESULTS makes the task fail.
 */
public class GeoDataClient {
    private static final String BASE_PROPERTY = "dalleno.places.base";
    private static final String DEFAULT_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final int TIMEOUT_MILLIS = 10000;

    /** Runs each request on its own daemon thread, so a stuck request cannot keep the JVM up. */
    private static final Executor BACKGROUND = new Executor() {
        @Override
        public void execute(Runnable command) {
            Thread thread = new Thread(command, "GeoDataClient");
            thread.setDaemon(true);
            thread.start();
        }
    };

    GeoDataClient() {
    }

    /**
     * The bounds are not sent (Google uses them only as a bias). A non-empty country in filter is
     * sent as components=country:XX.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query,
            LatLngBounds bounds, final AutocompleteFilter filter) {
        return Tasks.call(BACKGROUND, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws IOException, JSONException {
                return new AutocompletePredictionBufferResponse(parse(fetch(query, filter)));
            }
        });
    }

    private static String fetch(String query, AutocompleteFilter filter) throws IOException {
        String base = System.getProperty(BASE_PROPERTY, DEFAULT_BASE);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String url = base + "/autocomplete/json?input=" + encode(query);
        if (filter != null && filter.country != null && !filter.country.isEmpty()) {
            url += "&components=" + encode("country:" + filter.country);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            StringBuilder body = new StringBuilder();
            try (Reader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                char[] buffer = new char[4096];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    body.append(buffer, 0, n);
                }
            }
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }

    /** Form-encodes text, with spaces as %20 so that any query decoder reads them back. */
    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    private static List<AutocompletePrediction> parse(String body)
            throws IOException, JSONException {
        JSONObject json = new JSONObject(body);
        String status = json.optString("status");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if ("ZERO_RESULTS".equals(status)) {
            return predictions;
        }
        if (!"OK".equals(status)) {
            throw new IOException("Places autocomplete status " + status);
        }
        JSONArray items = json.optJSONArray("predictions");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String description = item.optString("description");
            JSONObject formatting = item.optJSONObject("structured_formatting");
            String mainText = description;
            String secondaryText = "";
            if (formatting != null) {
                mainText = formatting.optString("main_text", description);
                secondaryText = formatting.optString("secondary_text");
            }
            predictions.add(new Prediction(item.optString("place_id"), mainText, secondaryText,
                    description));
        }
        return predictions;
    }

    /** A prediction read from the server's JSON. It never changes, so freeze returns itself. */
    private static final class Prediction implements AutocompletePrediction {
        private final String placeId;
        private final String primaryText;
        private final String secondaryText;
        private final String fullText;

        Prediction(String placeId, String primaryText, String secondaryText, String fullText) {
            this.placeId = placeId;
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.fullText = fullText;
        }

        @Override
        public String getPlaceId() {
            return placeId;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return primaryText;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return secondaryText;
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return fullText;
        }

        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public String toString() {
            return fullText;
        }
    }
}
