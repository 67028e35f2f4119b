/*
 * Checks the view-all list screens reached from Home's strips, and MoreActivity reached from
 * Home's grid. viewAll taps a strip's button, checks the intent's target and "TITLE" extra, then
 * builds the list screen from that intent; showsTheStrip compares the "DATA" extra with the rows
 * shown and with Home's strip. Rating goes through each row's imgRate dialog and is checked
 * against the backend's ratings_users and ratings_average. Rating needs a logged-in user, so the
 * rating tests log in before Home is built, and the logged-out test expects only a toast.
 */
package com.dalleno.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalleno.info.activity.BankListActivity;
import com.dalleno.info.activity.FeturedListActivity;
import com.dalleno.info.activity.FillingStationListActivity;
import com.dalleno.info.activity.FireServiceListActivity;
import com.dalleno.info.activity.HomeActivity;
import com.dalleno.info.activity.MoreActivity;
import com.dalleno.info.activity.PopularRestoListActivity;
import com.dalleno.info.activity.PopularStoreListActivity;
import com.dalleno.info.activity.RestaurantActivity;
import com.dalleno.info.activity.RestaurantListActivity;
import com.dalleno.info.activity.StoreActivity;
import com.dalleno.info.activity.StoreListActivity;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.model.StoreModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static com.dalleno.info.TestHost.count;
import static com.dalleno.info.TestHost.next;
import static com.dalleno.info.HomeActivityTest.row;
import static com.dalleno.info.HomeActivityTest.target;
import static com.dalleno.info.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The view-all lists as Home's "View all" opens them, and MoreActivity as the grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class ViewAllListsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** Taps a strip's "View all" and starts the list screen from the intent Home gives. */
    private static Activity viewAll(HomeActivity home, int button, Class<? extends Activity> screen, int title) {
        home.findViewById(button).performClick();
        Intent intent = next(home);
        assertEquals(screen.getName(), target(intent));
        assertEquals(home.getString(title), intent.getStringExtra("TITLE"));
        // Built from Home's own intent, so the "DATA" list and "TITLE" reach the screen as in the
        // app.
        Activity list = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(home.getString(title), ((TextView) list.findViewById(R.id.txtTitle)).getText().toString());
        return list;
    }

    /** The list shows every place it was given, in order, starting with the strip's rows. */
    private static void showsTheStrip(HomeActivity home, int strip, Activity list) {
        // The list must show every entry of "DATA" and hold at least the strip's rows, which come
        // first in the same order; e.g. a five-row strip and eight entries compare only the first
        // five names.
        List<?> given = (List<?>) list.getIntent().getSerializableExtra("DATA");
        assertEquals(given.size(), count(list, R.id.recycler_view));
        assertTrue(given.size() >= count(home, strip));
        for (int i = 0; i < count(home, strip); i++) {
            assertEquals(text(row(home, strip, i), R.id.txtName), text(row(list, R.id.recycler_view, i), R.id.txtName));
        }
    }

    private static Object firstGiven(Activity list) {
        // Callers need at least one entry in "DATA"; an empty list throws
        // IndexOutOfBoundsException.
        return ((List<?>) list.getIntent().getSerializableExtra("DATA")).get(0);
    }

    /** The stand-in's current row for a post, from the list action of its type. */
    private static JSONObject place(String action, int id) throws Exception {
        // Queried again on each call, so values read after rating include the new vote.
        JSONArray rows = HomeActivityTest.serverData(new JSONObject().put("action", action).put("page", "1")
                .put("cat_id", "").put("latitud", "").put("longitude", "").put("limit", "50"));
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        // A post beyond the 50-row limit also ends here.
        throw new AssertionError("no post " + id);
    }

    /** Rates the first row 4 stars; its row then shows the new vote count and average. */
    private static void rateFirstRow(Activity list, String action, int id) throws Exception {
        // Votes before rating, with empty counting as 0; e.g. "3" means the row must then show 4
        // followed by the txt_votes string in parentheses.
        String users = place(action, id).getString("ratings_users");
        int votes = (users.isEmpty() ? 0 : Integer.parseInt(users)) + 1;
        row(list, R.id.recycler_view, 0).findViewById(R.id.imgRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialRatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4f);
        dialog.findViewById(R.id.txt_save).performClick();
        String shown = "(" + votes + " " + list.getString(R.string.txt_votes) + ")";
        // The rating reply comes from another thread, so the vote text is polled until the new
        // count appears.
        TestHost.waitFor(() -> shown.equals(text(row(list, R.id.recycler_view, 0), R.id.txtRate)));
        MaterialRatingBar stars = row(list, R.id.recycler_view, 0).findViewById(R.id.rating_bar);
        // The shown stars must equal the backend's new average within one step of the bar.
        assertEquals(Float.parseFloat(place(action, id).getString("ratings_average")), stars.getRating(), stars.getStepSize());
    }

    @Test
    public void featuredListsShowTheirPlacesOpenByTypeAndRate() throws Exception {
        // Logging in before Home is built lets the imgRate tap open the rating dialog.
        TestHost.logIn("featured" + System.nanoTime());
        HomeActivity home = HomeActivityTest.homeWithStrips();
        Activity restaurants = viewAll(home, R.id.txtViewAllFetureResto, FeturedListActivity.class, R.string.txt_feture_restaurant);
        showsTheStrip(home, R.id.recycler_view_fetured, restaurants);
        Activity stores = viewAll(home, R.id.txtViewAllFetureStore, FeturedListActivity.class, R.string.txt_feture_store);
        showsTheStrip(home, R.id.recycler_view_fetured_store, stores);

        // Each row opens its detail screen by post type.
        Activity[] lists = {restaurants, stores};
        Class<?>[] details = {RestaurantActivity.class, StoreActivity.class};
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < count(lists[s], R.id.recycler_view); i++) {
                // Every row is opened, not just the first; featured rows are tapped on card_view
                // and pass a FeturedModel under "CLASS_POPULAR".
                row(lists[s], R.id.recycler_view, i).findViewById(R.id.card_view).performClick();
                Intent detail = next(lists[s]);
                assertEquals(details[s].getName(), target(detail));
                assertEquals(text(row(lists[s], R.id.recycler_view, i), R.id.txtName),
                        ((FeturedModel) detail.getSerializableExtra("CLASS_POPULAR")).getTitle());
            }
        }
        // The id comes from the first "DATA" model, the post behind row 0.
        rateFirstRow(restaurants, "get_restaurant_post_data", ((FeturedModel) firstGiven(restaurants)).getId());
    }

    @Test
    public void popularListsShowTheirPlacesOpenAndRate() throws Exception {
        TestHost.logIn("popular" + System.nanoTime());
        HomeActivity home = HomeActivityTest.homeWithStrips();
        Activity restaurants = viewAll(home, R.id.txtViewAllPopularResto, PopularRestoListActivity.class, R.string.txt_popular_restaurant);
        showsTheStrip(home, R.id.recycler_view_popular, restaurants);
        Activity stores = viewAll(home, R.id.txtViewAllPopularStore, PopularStoreListActivity.class, R.string.txt_popular_store);
        showsTheStrip(home, R.id.recycler_view_popular_store, stores);

        // Popular rows are tapped on linLay and pass a typed model under "CLASS"; row 1 needs at
        // least two rows in each list.
        row(restaurants, R.id.recycler_view, 1).findViewById(R.id.linLay).performClick();
        Intent detail = next(restaurants);
        assertEquals(RestaurantActivity.class.getName(), target(detail));
        assertEquals(text(row(restaurants, R.id.recycler_view, 1), R.id.txtName), ((RestaurantModel) detail.getSerializableExtra("CLASS")).getTitle());
        row(stores, R.id.recycler_view, 1).findViewById(R.id.linLay).performClick();
        detail = next(stores);
        assertEquals(StoreActivity.class.getName(), target(detail));
        assertEquals(text(row(stores, R.id.recycler_view, 1), R.id.txtName), ((StoreModel) detail.getSerializableExtra("CLASS")).getTitle());

        // Both popular lists are rated, each against its own list action.
        rateFirstRow(restaurants, "get_restaurant_post_data", ((RestaurantModel) firstGiven(restaurants)).getId());
        rateFirstRow(stores, "get_store_post_data", ((StoreModel) firstGiven(stores)).getId());
    }

    @Test
    public void ratingLoggedOutAsksToLogInFirst() throws Exception {
        // No logIn here, so every list is used logged out.
        HomeActivity home = HomeActivityTest.homeWithStrips();
        Activity[] lists = {
                viewAll(home, R.id.txtViewAllFetureResto, FeturedListActivity.class, R.string.txt_feture_restaurant),
                viewAll(home, R.id.txtViewAllPopularResto, PopularRestoListActivity.class, R.string.txt_popular_restaurant),
                viewAll(home, R.id.txtViewAllPopularStore, PopularStoreListActivity.class, R.string.txt_popular_store)};
        for (Activity list : lists) {
            row(list, R.id.recycler_view, 0).findViewById(R.id.imgRate).performClick();
            // Each logged-out tap only shows this toast.
            assertEquals("Please login first for give Rate", ShadowToast.getTextOfLatestToast());
        }
        // No rating dialog was shown on any of the three lists.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreOpensEachListScreen() throws Exception {
        HomeActivity home = HomeActivityTest.startHome().get();
        // Tile 5, the sixth, is More.
        row(home, R.id.recycler_view, 5).findViewById(R.id.layCat).performClick();
        Intent intent = next(home);
        assertEquals(MoreActivity.class.getName(), target(intent));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        Class<?>[] lists = {BankListActivity.class, FillingStationListActivity.class, FireServiceListActivity.class,
                RestaurantListActivity.class, StoreListActivity.class};
        // More lists the five list screens in the grid's order.
        assertEquals(5, count(more, R.id.recycler_view));
        for (int i = 0; i < 5; i++) {
            View row = row(more, R.id.recycler_view, i);
            row.findViewById(R.id.layCat).performClick();
            assertEquals(lists[i].getName(), target(next(more)));
        }
        // The back button finishes MoreActivity.
        more.findViewById(R.id.back_btn).performClick();
        assertTrue(more.isFinishing());
    }
}
