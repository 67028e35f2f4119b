package com.dalleno.info.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.TestHost;
import com.dalleno.info.network.AppRestClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;
import static com.dalleno.info.TestHost.*;

/**
 * The five list screens with what the seed puts in them, and the steps the list and detail tests
 * share: open a screen as Home does, wait for the app's replies, read and tap bound rows.
 */
enum Screens {
    // list screen, detail screen, list action, row type key, ad on open (its detail or null), ad after Save
    BANK(BankListActivity.class, BankActivity.class, "get_bank_post_data", "post_categories",
            "Padma Commercial Bank - Gulshan Branch", BankActivity.class, "Meghna Islami Bank - Banani Branch"),
    STATION(FillingStationListActivity.class, FillingStationActivity.class, "get_gas_filling_station", "service",
            "Meghna Fuel Point", FillingStationActivity.class, "Mohakhali CNG Station"),
    FIRE(FireServiceListActivity.class, FireStationActivity.class, "get_fire_service_post_data", "station_contact",
            "Gulshan Fire Station", FireStationActivity.class, "Tejgaon Fire Station"),
    RESTAURANT(RestaurantListActivity.class, RestaurantActivity.class, "get_restaurant_post_data", "post_categories",
            "Kacchi Ghor", RestaurantActivity.class, "Golden Dragon Chinese"),
    STORE(StoreListActivity.class, StoreActivity.class, "get_store_post_data", "post_categories",
            "Fresh Basket Super Shop", StoreActivity.class, "Nakshi Fashion House");

    final Class<? extends Activity> list, detail, adDetail;
    final String action, typeKey, adOnOpen, adAfterSave;

    Screens(Class<? extends Activity> list, Class<? extends Activity> detail, String action, String typeKey,
            String adOnOpen, Class<? extends Activity> adDetail, String adAfterSave) {
        this.list = list;
        this.detail = detail;
        this.action = action;
        this.typeKey = typeKey;
        this.adOnOpen = adOnOpen;
        this.adDetail = adDetail;
        this.adAfterSave = adAfterSave;
    }

    /** The place the detail tests open: the screen's ad on opening. */
    String detailPlace() {
        return adOnOpen;
    }

    /** Starts the list screen as Home does, gives the fix and waits for its first replies. */
    Activity open(double lat, double lng) throws Exception {
        Activity screen = Robolectric.buildActivity(list, new Intent()).setup().get();
        TestHost.giveFix(lat, lng);
        settle();
        return screen;
    }

    Activity open() throws Exception {
        return open(TestHost.LAT, TestHost.LNG);
    }

    /** The stand-in's rows for this screen's list action near a point, by title. */
    JSONObject serverRows(double lat, double lng) throws Exception {
        JSONObject body = new JSONObject().put("action", action).put("page", "1").put("cat_id", "")
                .put("name", "").put("limit", -1).put("latitud", "" + lat).put("longitude", "" + lng);
        JSONArray data = TestHost.post("post.php", body).getJSONArray("data");
        JSONObject byTitle = new JSONObject();
        for (int i = 0; i < data.length(); i++) {
            byTitle.put(data.getJSONObject(i).getString("title"), data.getJSONObject(i));
        }
        return byTitle;
    }

    /** The stand-in's row for a place of any type, by title. */
    static JSONObject place(String title) throws Exception {
        for (Screens kind : values()) {
            JSONObject rows = kind.serverRows(TestHost.LAT, TestHost.LNG);
            if (rows.has(title)) {
                return rows.getJSONObject(title);
            }
        }
        throw new AssertionError("no place " + title);
    }

    /** Idles the main looper until every request the app sent has been answered and handled. */
    static void settle() throws Exception {
        Field field = AppRestClient.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        final OkHttpClient client = (OkHttpClient) field.get(null);
        Callable<Boolean> done = () -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0;
        do {
            TestHost.waitFor(done);
            TestHost.idle(); // the replies' handlers may send more requests
        } while (!done.call());
    }

    static List<String> titles(Activity screen, int listId) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(screen, listId)) {
            titles.add(text(row, R.id.txtName));
        }
        return titles;
    }

    static View row(Activity screen, int listId, String title) {
        for (View row : rows(screen, listId)) {
            if (text(row, R.id.txtName).equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title + " is not shown in " + titles(screen, listId));
    }

    /** The distance in km from a point to a place "lat,lng", as the screens measure it. */
    static float distance(String location, double lat, double lng) {
        String[] ll = location.split(",");
        Location from = new Location("");
        from.setLatitude(lat);
        from.setLongitude(lng);
        Location to = new Location("");
        to.setLatitude(Double.parseDouble(ll[0]));
        to.setLongitude(Double.parseDouble(ll[1]));
        return from.distanceTo(to) / 1000f;
    }

    /** A row's distance label, e.g. "1.53 km". */
    static String km(String location, double lat, double lng) {
        return String.format(Locale.getDefault(), "%.2f", distance(location, lat, lng)) + " km";
    }
}
