package com.dalleno.info.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.TestHost;
import com.google.android.gms.location.places.AutocompletePrediction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static com.dalleno.info.activity.Screens.distance;
import static com.dalleno.info.activity.Screens.km;
import static com.dalleno.info.TestHost.rows;
import static com.dalleno.info.activity.Screens.settle;
import static com.dalleno.info.TestHost.text;
import static org.junit.Assert.assertEquals;

/**
 * The filter dialog of each list screen (jobs.md A4 S4): category terms from the stand-in, "use my
 * address", a place picked from the autocomplete and resolved through place details, then Save.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListFilterTest {
    /** Gulshan Circle in the seed's place list. */
    static final double PLACE_LAT = 23.7808, PLACE_LNG = 90.4163;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                // screen, its category taxonomy, the spinner position picked and the term id it
                // stands for (position 0 is "All", 1 the server's first category), and for banks
                // the same for the bank name
                {Screens.BANK, "bank-types", 1, "1", 4, "14"},
                {Screens.STATION, "filling-station", 1, "21", 0, ""},
                {Screens.FIRE, null, 0, "", 0, ""},
                {Screens.RESTAURANT, "restaurant-type", 1, "31", 0, ""},
                {Screens.STORE, "store-cat", 1, "41", 0, ""}});
    }

    private final Screens kind;
    private final String taxonomy, catId, nameId;
    private final int catPosition, namePosition;

    public ListFilterTest(Screens kind, String taxonomy, int catPosition, String catId, int namePosition, String nameId) {
        this.kind = kind;
        this.taxonomy = taxonomy;
        this.catPosition = catPosition;
        this.catId = catId;
        this.namePosition = namePosition;
        this.nameId = nameId;
    }

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void saveListsTheCategoryNearThePickedPlace() throws Exception {
        if (kind == Screens.BANK) {
            // A bank of the chosen type and name some 300 km away: the server sends it, the
            // screen keeps only places within Constants.DISTANCE (150 km) of the picked place.
            int owner = TestHost.logIn("farbank" + System.nanoTime());
            assertEquals(1, TestHost.post("addpost.php", new JSONObject().put("action", "add_post_bank")
                    .put("userid", "" + owner).put("post_title", "Inani Beach Teller").put("location", "21.2000,92.0300")
                    .put("address", "Inani").put("bank_help_line", "16299").put("bank_name", nameId)
                    .put("categories", catId)).getInt("status"));
        }
        Activity screen = kind.open();
        screen.findViewById(R.id.imgFilter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        Spinner spinner = dialog.findViewById(R.id.spinner);
        assertEquals(terms(taxonomy), names(spinner));
        spinner.setSelection(catPosition);
        if (kind == Screens.BANK) {
            Spinner bankNames = dialog.findViewById(R.id.spinner_bank);
            assertEquals(terms("names"), names(bankNames));
            bankNames.setSelection(namePosition);
        }
        TestHost.idle();

        AutoCompleteTextView place = dialog.findViewById(R.id.autocomplete_places);
        // "use my address" puts the geocoder's address of the device fix in the field; the host's
        // geocoder knows no addresses, so the field is emptied
        place.setText("somewhere");
        dialog.findViewById(R.id.ic_location).performClick();
        assertEquals("", place.getText().toString());

        pick(place, "Gulshan Circle");
        TestHost.waitFor(() -> screen.getClass().getField("newLoc").get(screen) != null);
        dialog.findViewById(R.id.txt_save).performClick();
        settle();

        JSONArray server = TestHost.post("post.php", new JSONObject().put("action", kind.action).put("page", "1")
                .put("cat_id", catId).put("name", nameId).put("limit", -1)
                .put("latitud", "" + PLACE_LAT).put("longitude", "" + PLACE_LNG)).getJSONArray("data");
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        for (int i = 0; i < server.length(); i++) {
            String location = server.getJSONObject(i).getString("location");
            if (distance(location, PLACE_LAT, PLACE_LNG) <= 150) {
                expected.add(server.getJSONObject(i).getString("title") + " | " + km(location, PLACE_LAT, PLACE_LNG));
            }
        }
        for (View row : rows(screen, R.id.recycler_view)) {
            shown.add(text(row, R.id.txtName) + " | " + text(row, R.id.txtdistance));
        }
        assertEquals(expected, shown);
    }

    /** Save before the first fix asks nothing yet; the fix then lists the places around it. */
    @Test
    public void saveBeforeTheFirstFixListsAroundTheFix() throws Exception {
        Activity screen = Robolectric.buildActivity(kind.list, new Intent()).setup().get();
        screen.findViewById(R.id.imgFilter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        settle();
        TestHost.giveFix();
        settle();
        assertEquals(kind.serverRows(TestHost.LAT, TestHost.LNG).length(), rows(screen, R.id.recycler_view).size());
    }

    /** A suggestion whose details the Places service cannot give is told as a failure. */
    @Test
    public void aPlaceWithoutDetailsIsTold() throws Exception {
        Activity screen = kind.open();
        screen.findViewById(R.id.imgFilter).performClick();
        AutoCompleteTextView place = ShadowDialog.getLatestDialog().findViewById(R.id.autocomplete_places);
        AutocompletePrediction gone = (AutocompletePrediction) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AutocompletePrediction.class},
                (proxy, method, args) -> method.getName().equals("getPlaceId") ? "place-closed" : "Closed Market");
        Field predictions = place.getAdapter().getClass().getDeclaredField("resultList");
        predictions.setAccessible(true);
        predictions.set(place.getAdapter(), Collections.singletonList(gone));
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestHost.waitFor(() -> screen.getString(R.string.error_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into the place field, waits for the Places stand-in's prediction and picks it. */
    static void pick(AutoCompleteTextView field, String name) throws Exception {
        field.setText(name.substring(0, 5));
        ListAdapter predictions = field.getAdapter();
        int[] at = {-1};
        TestHost.waitFor(() -> {
            for (at[0] = predictions.getCount() - 1; at[0] >= 0; at[0]--) {
                if (((AutocompletePrediction) predictions.getItem(at[0])).getPrimaryText(null).toString().equals(name)) {
                    return true;
                }
            }
            return false;
        });
        // as the drop-down does when the row is tapped
        field.getOnItemClickListener().onItemClick(null, null, at[0], at[0]);
    }

    /** The term names the stand-in holds for a taxonomy after "All", as a filter spinner lists them. */
    private static List<String> terms(String taxonomy) throws Exception {
        List<String> names = new ArrayList<>();
        names.add("All");
        if (taxonomy != null) {
            JSONArray data = TestHost.post("post.php", new JSONObject().put("action", "get_post_type_categories")
                    .put("post_type", taxonomy)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                names.add(data.getJSONObject(i).getString("name"));
            }
        }
        return names;
    }

    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add(((TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }
}
