/*
 * Checks each list adapter's search filter. A query keeps only rows whose title starts with it,
 * ignoring case: "ci" keeps "City Corner" and "Citadel". Each search starts again from all places
 * rather than from the last result, and an empty query brings all three back. The list handed to
 * the adapter keeps its size. Rows are read by creating and binding a view holder for each
 * position and reading its name text, so the check goes through the adapter's own binding.
 */
package com.dalleno.info.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.Filterable;

import com.dalleno.info.R;
import com.dalleno.info.TestHost;
import com.dalleno.info.model.BankModel;
import com.dalleno.info.model.FillingStationModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.model.StoreModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The search filter of each list adapter, run as getFilter().filter runs it. */
@RunWith(RobolectricTestRunner.class)
public class AdapterFilterTest {
    /**
     * "ci" starts two of these but only sits inside "Axis City", so a substring match would
     * wrongly keep it; "ax" starts only one.
     */
    private static final List<String> TITLES = Arrays.asList("City Corner", "Axis City", "Citadel");

    /**
     * Gson builds each model from a JSON object holding only a title, so every other field keeps
     * its default.
     */
    private static <T> List<T> places(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (String title : TITLES) {
            list.add(new Gson().fromJson("{\"title\":\"" + title + "\"}", type));
        }
        return list;
    }

    /** Runs the adapter's filter to its end and returns the titles of the rows it then shows. */
    private static List<String> filter(RecyclerView.Adapter adapter, String text) throws Exception {
        // The filter publishes its results asynchronously; the listener runs after they are
        // applied and sets this flag, which waitFor polls, so getItemCount is read only after
        // that.
        final boolean[] done = {false};
        ((Filterable) adapter).getFilter().filter(text, count -> done[0] = true);
        TestHost.waitFor(() -> done[0]);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A detached FrameLayout serves as the parent for each holder created with view type
            // 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(TestHost.text(holder.itemView, R.id.txtName));
        }
        return titles;
    }

    /**
     * A search shows only the titles it starts, the next one searches every place again, and the
     * places given stay whole.
     */
    private static void searches(RecyclerView.Adapter adapter, List<?> given) throws Exception {
        assertEquals(Arrays.asList("City Corner", "Citadel"), filter(adapter, "ci"));
        // Right after "ci" narrowed the list to two rows, finding Axis City proves that the filter
        // searches every place again.
        assertEquals(Arrays.asList("Axis City"), filter(adapter, "ax"));
        assertEquals(TITLES, filter(adapter, ""));
        // The given list still holds all three places, so filtering did not remove items from it.
        assertEquals(TITLES.size(), given.size());
    }

    @Test
    public void searchNarrowsTheRowsAndKeepsThePlaces() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<BankModel> banks = places(BankModel.class);
        searches(new BankAdapter(context, banks, null), banks);
        List<FillingStationModel> stations = places(FillingStationModel.class);
        searches(new FillingStationAdapter(context, stations, null), stations);
        List<RestaurantModel> restaurants = places(RestaurantModel.class);
        searches(new RestaurantAdapter(context, restaurants, null), restaurants);
        // Each popular adapter gets its own fresh three places rather than the list the previous
        // adapter was given.
        restaurants = places(RestaurantModel.class);
        searches(new RestaurantPopularAdapter(context, restaurants, null), restaurants);
        List<StoreModel> stores = places(StoreModel.class);
        searches(new StoreAdapter(context, stores, null), stores);
        stores = places(StoreModel.class);
        searches(new StorePopularAdapter(context, stores, null), stores);
    }
}
