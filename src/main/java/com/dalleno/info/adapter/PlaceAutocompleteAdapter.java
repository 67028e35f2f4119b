package com.dalleno.info.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Place suggestions for the filter dialogs' AutoCompleteTextView. Each typed text is sent to the
 * GeoDataClient from the filter's background thread; a row shows a prediction's primary text over
 * its secondary text, and picking one puts its full text in the field.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocomplete";
    /** How long one lookup may take before the suggestions are cleared. */
    private static final long PREDICTION_TIMEOUT_SECONDS = 30;

    private final GeoDataClient geoDataClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /** Only read and replaced on the main thread; publishResults swaps in a new list. */
    private List<AutocompletePrediction> resultList = new ArrayList<>();
    private Filter mFilter;

    /**
     * @param context       activity context
     * @param geoDataClient client the predictions are asked from
     * @param bounds        area the predictions are biased to
     * @param filter        filter passed with every request, may be null
     */
    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient, LatLngBounds bounds,
                                    AutocompleteFilter filter) {
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        AutocompletePrediction item = getItem(position);
        TextView textView1 = row.findViewById(android.R.id.text1);
        TextView textView2 = row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(null));
        textView2.setText(item.getSecondaryText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new PlaceFilter();
        }
        return mFilter;
    }

    /**
     * Asks for the predictions of one text and waits for them. Runs on the filter's background
     * thread. Any failure or timeout is logged and gives an empty list.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Task<AutocompletePredictionBufferResponse> task =
                geoDataClient.getAutocompletePredictions(constraint.toString(), bounds, placeFilter);
        try {
            Tasks.await(task, PREDICTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException e) {
            Log.e(TAG, "Getting predictions for '" + constraint + "' failed", e);
            return Collections.emptyList();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Collections.emptyList();
        }
        if (!task.isSuccessful()) {
            return Collections.emptyList();
        }
        AutocompletePredictionBufferResponse buffer = task.getResult();
        List<AutocompletePrediction> predictions = new ArrayList<>();
        // Items of a released buffer are no longer valid, so frozen copies are kept.
        for (AutocompletePrediction prediction : buffer) {
            predictions.add(prediction.freeze());
        }
        buffer.release();
        return predictions;
    }

    private class PlaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Null or empty text clears the suggestions without a request.
            List<AutocompletePrediction> predictions = TextUtils.isEmpty(constraint)
                    ? Collections.<AutocompletePrediction>emptyList()
                    : getAutocomplete(constraint);
            FilterResults results = new FilterResults();
            results.values = predictions;
            results.count = predictions.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            resultList = results.values != null
                    ? (List<AutocompletePrediction>) results.values
                    : new ArrayList<AutocompletePrediction>();
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The picked prediction's full text is what the field shows.
            if (resultValue instanceof AutocompletePrediction) {
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
            return super.convertResultToString(resultValue);
        }
    }
}
